// Stands for the QuickBlox SDK's QBUsers: sign-up and sign-in, each opening a session for the user.
package com.quickblox.users;

import com.quickblox.auth.session.QBSessionManager;
import com.quickblox.core.server.Performer;
import com.quickblox.users.model.QBUser;

public class QBUsers {
    private static class Session { String token; QBUser user; }

    public static Performer<QBUser> signUp(QBUser user) { return session("/chat/users", user); }

    /** The user is found by id, else login, else email; a wrong password or no such user gives 401. */
    public static Performer<QBUser> signIn(QBUser user) { return session("/chat/session", user); }

    private static Performer<QBUser> session(String path, QBUser user) {
        return new Performer<>(() -> {
            Session s = Performer.api(path, user, Session.class);
            QBSessionManager.getInstance().setToken(s.token);
            return s.user;
        });
    }
}
