// Stands for the QuickBlox SDK's Performer: runs a request off the main thread; also the SDK's HTTP transport.
package com.quickblox.core.server;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import com.google.gson.Gson;
import com.quickblox.auth.session.QBSessionManager;
import com.quickblox.auth.session.QBSettings;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;

public class Performer<T> {
    public interface Task<T> { T run() throws Exception; }

    public static final Gson GSON = new Gson();
    private final Task<T> task;

    public Performer(Task<T> task) { this.task = task; }

    public T perform() throws QBResponseException {
        try {
            return task.run();
        } catch (QBResponseException e) {
            throw e;
        } catch (Exception e) {
            throw new QBResponseException(0, String.valueOf(e));
        }
    }

    public void performAsync(final QBEntityCallback<T> callback) {
        new Thread(() -> {
            try {
                T result = perform();
                onMain(() -> callback.onSuccess(result, new Bundle()));
            } catch (QBResponseException e) {
                onMain(() -> callback.onError(e));
            }
        }).start();
    }

    public static void onMain(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

    public static <R> R api(String path, Object body, Type type) throws IOException, QBResponseException {
        return post(QBSettings.getInstance().getApiEndpoint(), path, body, type);
    }

    public static <R> R chat(String path, Object body, Type type) throws IOException, QBResponseException {
        return post(QBSettings.getInstance().getChatEndpoint(), path, body, type);
    }

    /** POSTs body as JSON with the session token and reads the JSON reply as type. */
    private static <R> R post(String base, String path, Object body, Type type) throws IOException, QBResponseException {
        HttpURLConnection c = open(base, path, "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(GSON.toJson(body).getBytes("UTF-8"));
        }
        return reply(c, type);
    }

    public static HttpURLConnection open(String base, String path, String contentType) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(base.replaceAll("/+$", "") + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", contentType);
        String token = QBSessionManager.getInstance().getToken();
        if (token != null) c.setRequestProperty("QB-Token", token);
        return c;
    }

    public static <R> R reply(HttpURLConnection c, Type type) throws IOException, QBResponseException {
        int code = c.getResponseCode();
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
            byte[] b = new byte[8192];
            for (int n; in != null && (n = in.read(b)) > 0; ) text.write(b, 0, n);
        }
        if (code >= 400) throw new QBResponseException(code, text.toString("UTF-8"));
        return GSON.fromJson(text.toString("UTF-8"), type);
    }
}
