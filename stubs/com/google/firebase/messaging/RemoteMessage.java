package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for a Firebase push message, read from the extras of the intent that starts the
 * messaging service:
 * getFrom() the sender, extra {@link #FROM};
 * getNotification() the notification part (title, body), present only when the extras hold
 * {@link #NOTIFICATION_TITLE} or {@link #NOTIFICATION_BODY}, else null;
 * getData() the data map: every other string extra.
 */
public class RemoteMessage {

    public static final String FROM = "from";
    public static final String NOTIFICATION_TITLE = "gcm.notification.title";
    public static final String NOTIFICATION_BODY = "gcm.notification.body";

    private final String from;
    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    public RemoteMessage(Bundle extras) {
        String sender = null;
        String title = null;
        String body = null;
        boolean hasNotification = false;
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (!(value instanceof String)) {
                    continue;
                }
                if (FROM.equals(key)) {
                    sender = (String) value;
                } else if (NOTIFICATION_TITLE.equals(key)) {
                    title = (String) value;
                    hasNotification = true;
                } else if (NOTIFICATION_BODY.equals(key)) {
                    body = (String) value;
                    hasNotification = true;
                } else {
                    // Every other string extra lands in the data map here, including other gcm.
                    // and google. keys, which the real RemoteMessage leaves out of getData().
                    data.put(key, (String) value);
                }
            }
        }
        this.from = sender;
        this.notification = hasNotification ? new Notification(title, body) : null;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
