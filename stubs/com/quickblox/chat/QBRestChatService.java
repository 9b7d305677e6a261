// Stands for the QuickBlox SDK's QBRestChatService: dialogs and their history over REST.
package com.quickblox.chat;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.chat.request.QBMessageGetBuilder;
import com.quickblox.core.request.QBRequestGetBuilder;
import com.quickblox.core.server.Performer;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class QBRestChatService {
    private static final Type DIALOGS = new TypeToken<ArrayList<QBChatDialog>>() {}.getType();
    private static final Type MESSAGES = new TypeToken<ArrayList<QBChatMessage>>() {}.getType();

    public static Performer<QBChatDialog> createChatDialog(QBChatDialog dialog) {
        return new Performer<>(() -> Performer.api("/chat/dialogs/create", dialog, QBChatDialog.class));
    }

    /** Public groups and the dialogs listing the user, matching every rule ("eq" on Name, ID, type, data[field]). */
    public static Performer<ArrayList<QBChatDialog>> getChatDialogs(QBDialogType type, QBRequestGetBuilder builder) {
        if (type != null) builder.addRule("type", "eq", type);
        return new Performer<>(() -> Performer.api("/chat/dialogs/list", builder, DIALOGS));
    }

    /** The dialog's saved messages, oldest first (at most 100 unless the builder says). */
    public static Performer<ArrayList<QBChatMessage>> getDialogMessages(QBChatDialog dialog, QBMessageGetBuilder builder) {
        JsonObject query = Performer.GSON.toJsonTree(builder).getAsJsonObject();
        query.addProperty("dialogId", dialog.getDialogId());
        return new Performer<>(() -> Performer.api("/chat/messages/list", query, MESSAGES));
    }
}
