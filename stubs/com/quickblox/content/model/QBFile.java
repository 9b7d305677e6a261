// Stands for the QuickBlox SDK's QBFile: an uploaded file, downloadable at its public URL.
package com.quickblox.content.model;

import com.quickblox.auth.session.QBSettings;

public class QBFile {
    private Integer id;
    private String uid, name, contentType;
    private long size;
    private boolean isPublic;

    public Integer getId() { return id; }
    public String getUid() { return uid; }
    public String getName() { return name; }
    public String getContentType() { return contentType; }

    public String getPublicUrl() {
        return QBSettings.getInstance().getApiEndpoint().replaceAll("/+$", "") + "/api.quickblox.com/" + uid;
    }
}
