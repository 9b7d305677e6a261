// Stands for the QuickBlox SDK's QBSessionManager: the signed-in user's session token.
package com.quickblox.auth.session;

public class QBSessionManager {
    private static final QBSessionManager INSTANCE = new QBSessionManager();
    private volatile String token;

    public static QBSessionManager getInstance() { return INSTANCE; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
}
