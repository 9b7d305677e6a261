// Stands for the QuickBlox SDK's QBChatDialog: a dialog's fields; joining, sending and listening once joined.
package com.quickblox.chat.model;

import android.os.Bundle;
import com.google.gson.reflect.TypeToken;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.exception.QBChatException;
import com.quickblox.chat.listeners.QBChatDialogMessageListener;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.server.Performer;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smackx.muc.DiscussionHistory;

/**
 * Talks to the chat endpoint over HTTP instead of the SDK's XMPP connection. join records how many
 * messages are already stored and then calls chatService.joined. fetchNewMessages then asks only
 * for messages past that count and passes on, on the main thread, those sent by other users. The
 * history argument of join is ignored, so no message stored before joining reaches the listeners;
 * the SDK instead hands it to the room join to choose how many past messages arrive.
 */
public class QBChatDialog {
    private static final Type MESSAGES = new TypeToken<ArrayList<QBChatMessage>>() {}.getType();
    private static final Type IDS = new TypeToken<ArrayList<Integer>>() {}.getType();
    private String dialogId, name;
    private Integer id;
    private QBDialogType type;
    private List<Integer> occupantsIds;
    private QBDialogCustomData customData;
    private transient List<QBChatDialogMessageListener> listeners = new CopyOnWriteArrayList<>();
    private transient QBChatService chatService = QBChatService.getInstance();
    private transient int seen;

    public String getDialogId() { return dialogId; }
    public Integer getId() { return id; }
    public void setId(Integer id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public QBDialogType getType() { return type; }
    public void setType(QBDialogType type) { this.type = type; }
    public List<Integer> getOccupantsIds() { return occupantsIds; }
    public void setOccupantsIds(List<Integer> occupantsIds) { this.occupantsIds = occupantsIds; }
    public QBDialogCustomData getCustomData() { return customData; }
    public void setCustomData(QBDialogCustomData customData) { this.customData = customData; }

    public void initForChat(QBChatService chatService) { this.chatService = chatService; }

    public void addMessageListener(QBChatDialogMessageListener listener) { listeners.add(listener); }

    public void removeMessageListrener(QBChatDialogMessageListener listener) { listeners.remove(listener); }

    /** Enters the dialog; from then on the listeners get the messages sent to it. Past messages come from history. */
    public void join(DiscussionHistory history, QBEntityCallback callback) {
        new Performer<Object>(() -> {
            if (!chatService.isLoggedIn()) throw new QBResponseException(0, "not logged in to chat");
            Map<?, ?> r = Performer.chat("/chat/dialogs/join", key(), Map.class);
            seen = ((Number) r.get("count")).intValue();
            chatService.joined(this);
            return null;
        }).performAsync(callback);
    }

    /** Sends in the background; the stored message reaches the listeners, or processError when refused. */
    public void sendMessage(QBChatMessage message) throws SmackException.NotConnectedException {
        if (!chatService.isLoggedIn()) throw new SmackException.NotConnectedException();
        message.setDialogId(dialogId);
        new Performer<QBChatMessage>(() -> Performer.chat("/chat/messages/send", message, QBChatMessage.class))
            .performAsync(new QBEntityCallback<QBChatMessage>() {
                public void onSuccess(QBChatMessage sent, Bundle params) { deliver(sent); }

                public void onError(QBResponseException e) {
                    for (QBChatDialogMessageListener l : listeners)
                        l.processError(dialogId, new QBChatException(e.getMessage()), message, chatService.getUserId());
                }
            });
    }

    /** Called by the chat service's poller: delivers what others sent since the last call. */
    public void fetchNewMessages() {
        try {
            Map<String, Object> query = key();
            query.put("skip", seen);
            query.put("live", true);
            ArrayList<QBChatMessage> list = Performer.chat("/chat/messages/list", query, MESSAGES);
            seen += list.size();
            for (QBChatMessage m : list)
                if (!m.getSenderId().equals(chatService.getUserId())) Performer.onMain(() -> deliver(m));
        } catch (Exception e) {
            // tried again at the next poll
        }
    }

    /** The occupants now in the dialog; blocks the caller. */
    public Collection<Integer> requestOnlineUsers() throws SmackException.NotConnectedException {
        if (!chatService.isLoggedIn()) throw new SmackException.NotConnectedException();
        FutureTask<ArrayList<Integer>> task = new FutureTask<>(() -> Performer.chat("/chat/dialogs/online", key(), IDS));
        new Thread(task).start();
        try {
            return task.get();
        } catch (Exception e) {
            throw new SmackException.NotConnectedException(String.valueOf(e.getCause()));
        }
    }

    private void deliver(QBChatMessage m) {
        for (QBChatDialogMessageListener l : listeners) l.processMessage(dialogId, m, m.getSenderId());
    }

    private Map<String, Object> key() {
        Map<String, Object> key = new HashMap<>();
        key.put("dialogId", dialogId);
        return key;
    }
}
