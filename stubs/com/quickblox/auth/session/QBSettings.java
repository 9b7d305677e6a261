// Stands for the QuickBlox SDK's QBSettings: application credentials and the service endpoints.
package com.quickblox.auth.session;

import android.content.Context;
import com.quickblox.chat.QBChatService;
import com.quickblox.core.ServiceZone;

public class QBSettings {
    private static final QBSettings INSTANCE = new QBSettings();
    private String appId, authKey, authSecret;
    private volatile String apiEndpoint, chatEndpoint;
    private ServiceZone zone;

    public static QBSettings getInstance() { return INSTANCE; }

    public QBSettings init(Context context, String appId, String authKey, String authSecret) {
        this.appId = appId;
        this.authKey = authKey;
        this.authSecret = authSecret;
        return this;
    }

    /** A new endpoint ends the session and the chat connection held with the old one. */
    public QBSettings setEndpoints(String apiEndpoint, String chatEndpoint, ServiceZone zone) {
        this.apiEndpoint = apiEndpoint;
        this.chatEndpoint = chatEndpoint;
        this.zone = zone;
        QBSessionManager.getInstance().setToken(null);
        QBChatService.getInstance().disconnect();
        return this;
    }

    public String getApiEndpoint() { return apiEndpoint; }
    public String getChatEndpoint() { return chatEndpoint; }
}
