// Stands for the QuickBlox SDK's QBAttachment: a file (by URL) sent with a chat message.
package com.quickblox.chat.model;

public class QBAttachment {
    private String type, url;
    private int duration;

    public QBAttachment(String type) { this.type = type; }

    public String getType() { return type; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public int getDuration() { return duration; }
    public void setDuration(int duration) { this.duration = duration; }
}
