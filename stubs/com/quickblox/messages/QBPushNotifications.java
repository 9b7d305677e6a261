// Stands for the QuickBlox SDK's QBPushNotifications: events recorded by the service for their users.
package com.quickblox.messages;

import com.quickblox.core.server.Performer;
import com.quickblox.messages.model.QBEvent;

public class QBPushNotifications {
    public static Performer<QBEvent> createEvent(QBEvent event) {
        return new Performer<>(() -> Performer.api("/chat/events", event, QBEvent.class));
    }
}
