// Stand-in for Firebase's push message: built from the extras the push service delivers
// ("from", "title", "body", "click_action").
package com.google.firebase.messaging;

import android.os.Bundle;

public class RemoteMessage {
    private final Bundle extras;

    public RemoteMessage(Bundle extras) {
        this.extras = extras;
    }

    public String getFrom() {
        return extras.getString("from");
    }

    public Notification getNotification() {
        return new Notification();
    }

    public class Notification {

        public String getTitle() {
            return extras.getString("title");
        }

        public String getBody() {
            return extras.getString("body");
        }

        public String getClickAction() {
            return extras.getString("click_action");
        }
    }
}
