// Stands for the QuickBlox SDK's QBChatMessage: one chat message; id and sender are set by the service.
package com.quickblox.chat.model;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class QBChatMessage {
    private String id, dialogId, body;
    private Integer senderId;
    private long dateSent;
    private boolean saveToHistory, markable;
    private Map<String, String> properties = new HashMap<>();
    private Collection<QBAttachment> attachments;

    public String getId() { return id; }
    public Integer getSenderId() { return senderId; }
    public String getDialogId() { return dialogId; }
    public void setDialogId(String dialogId) { this.dialogId = dialogId; }
    public String getBody() { return body; }
    public void setBody(String body) { this.body = body; }
    public long getDateSent() { return dateSent; }
    public void setDateSent(long dateSent) { this.dateSent = dateSent; }
    public boolean isSaveToHistory() { return saveToHistory; }
    public void setSaveToHistory(boolean saveToHistory) { this.saveToHistory = saveToHistory; }
    public boolean isMarkable() { return markable; }
    public void setMarkable(boolean markable) { this.markable = markable; }
    public Object getProperty(String name) { return properties.get(name); }
    public void setProperty(String name, String value) { properties.put(name, value); }
    public Collection<QBAttachment> getAttachments() { return attachments; }
    public void setAttachments(Collection<QBAttachment> attachments) { this.attachments = attachments; }
}
