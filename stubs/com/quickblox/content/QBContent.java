// Stands for the QuickBlox SDK's QBContent: file upload with progress.
package com.quickblox.content;

import com.quickblox.auth.session.QBSettings;
import com.quickblox.content.model.QBFile;
import com.quickblox.core.QBProgressCallback;
import com.quickblox.core.server.Performer;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

/**
 * Sends the file's raw bytes in one POST. The tags argument is ignored here, while the SDK stores
 * the tags with the uploaded file.
 */
public class QBContent {
    /** The service gives the file its content type from the name (else the bytes). */
    public static Performer<QBFile> uploadFileTask(File file, boolean publicAccess, String tags, QBProgressCallback progress) {
        return new Performer<>(() -> {
            HttpURLConnection c = Performer.open(QBSettings.getInstance().getApiEndpoint(),
                "/chat/files?public=" + publicAccess + "&name=" + URLEncoder.encode(file.getName(), "UTF-8"), "application/octet-stream");
            long size = file.length(), sent = 0;
            c.setFixedLengthStreamingMode(size);
            try (InputStream in = new FileInputStream(file); OutputStream out = c.getOutputStream()) {
                byte[] b = new byte[8192];
                for (int n, last = -1; (n = in.read(b)) > 0; ) {
                    out.write(b, 0, n);
                    sent += n;
                    final int percent = (int) (sent * 100 / size);
                    if (progress != null && percent != last) Performer.onMain(() -> progress.onProgressUpdate(percent));
                    last = percent;
                }
            }
            return Performer.reply(c, QBFile.class);
        });
    }
}
