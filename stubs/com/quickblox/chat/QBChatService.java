// Stands for the QuickBlox SDK's QBChatService: the chat connection, its joined dialogs and a 1 s poller for their new messages.
package com.quickblox.chat;

import com.quickblox.auth.session.QBSessionManager;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.server.Performer;
import com.quickblox.users.model.QBUser;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class QBChatService {
    private static final QBChatService INSTANCE = new QBChatService();
    private final Map<String, QBChatDialog> joined = new ConcurrentHashMap<>();
    private volatile Integer userId;
    private Thread poller;

    private static class Login { String token; Integer userId; }

    public static QBChatService getInstance() { return INSTANCE; }

    public boolean isLoggedIn() { return userId != null; }

    public Integer getUserId() { return userId; }

    /** The user's id with the account password or the user's session token. */
    public void login(QBUser user, QBEntityCallback callback) {
        new Performer<Object>(() -> {
            Login r = Performer.chat("/chat/login", user, Login.class);
            QBSessionManager.getInstance().setToken(r.token);
            userId = r.userId;
            startPolling();
            return null;
        }).performAsync(callback);
    }

    public void logout(QBEntityCallback<Void> callback) {
        new Performer<Void>(() -> {
            Performer.chat("/chat/logout", new HashMap<>(), Object.class);
            disconnect();
            return null;
        }).performAsync(callback);
    }

    /** Forgets the connection and the joined dialogs; the poller stops. */
    public void disconnect() {
        userId = null;
        joined.clear();
    }

    /** Called by a dialog once joined; a new join of the same dialog replaces the old one. */
    public void joined(QBChatDialog dialog) { joined.put(dialog.getDialogId(), dialog); }

    private synchronized void startPolling() {
        if (poller != null) return;
        poller = new Thread(() -> {
            while (true) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
                synchronized (this) {
                    if (!isLoggedIn()) {
                        poller = null;
                        return;
                    }
                }
                for (QBChatDialog d : joined.values()) d.fetchNewMessages();
            }
        });
        poller.setDaemon(true);
        poller.start();
    }
}
