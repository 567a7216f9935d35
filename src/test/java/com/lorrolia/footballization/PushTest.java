/*
 * Robolectric tests for the two push services. MyFirebaseInstanceIDService sends a refreshed token
 * to the server only for a signed-in user, and it ends the session when the stored login token is
 * one the server never issued. MyFirebaseMessagingService turns data messages into notifications
 * whose tap intent opens MainActivity, pointing it at the invites screen for OPEN_INVITES. The
 * push helper posts one message and reads back the notification and its saved intent.
 */
package com.lorrolia.footballization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import fragments.InviteFragment;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import utilities.SharedPreferencesClass;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends Harness {

    @Test
    public void refreshedTokenIsSentOnlyWhenLoggedIn() throws Exception {
        final MyFirebaseInstanceIDService service = Robolectric.setupService(MyFirebaseInstanceIDService.class);
        final JSONObject account = register("I");
        // A refresh before sign-in must send nothing, so the server keeps no token for the user.
        service.onTokenRefresh();
        idle();
        assertNull(server.users.get(account.getInt("userID")).get("firebase_token"));
        signIn(account);
        service.onTokenRefresh();
        // Once the user is signed in, the server must hold the same token that FirebaseInstanceId
        // returns.
        until(() -> FirebaseInstanceId.getInstance().getToken().equals(server.users.get(account.getInt("userID")).get("firebase_token")));

        final SharedPreferencesClass setting = new SharedPreferencesClass(service);
        // A stored login whose token the server never issued; the refresh must then log the user
        // out.
        setting.seLogin(account.getInt("userID"), account.getString("username"), "I", "ended-token");
        service.onTokenRefresh();
        until(() -> !setting.isLogin());
    }

    /**
     * Builds a RemoteMessage from raw extras, hands it to a new messaging service, and returns the
     * tap intent of the first notification, or null when none was posted.
     */
    private static Intent push(String clickAction) {
        Bundle extras = new Bundle();
        extras.putString("from", "league");
        extras.putString("title", "Falcons");
        extras.putString("body", "You have a new invite");
        extras.putString("click_action", clickAction);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing first makes the first notification read below the one this message posted.
        manager.cancelAll();
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(extras));
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        if (posted.isEmpty()) {
            return null;
        }
        Notification notification = posted.get(0);
        assertEquals("Falcons", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("You have a new invite", notification.extras.getString(Notification.EXTRA_TEXT));
        // The saved intent of the content PendingIntent is what a tap would start.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void pushMessagesPostNotificationsThatOpenTheirScreen() throws Exception {
        // OPEN_TEAM, NO_ACTION and a missing action all open MainActivity with no fragmentName.
        for (String action : new String[]{"OPEN_TEAM", "NO_ACTION", null}) {
            Intent open = push(action);
            assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
            assertNull(open.getStringExtra("fragmentName"));
        }
        // An unknown action posts no notification at all.
        assertNull(push("SOMETHING_ELSE"));
        Intent invites = push("OPEN_INVITES");
        assertEquals("invites", invites.getStringExtra("fragmentName"));
        // Started from a service, the intent must carry FLAG_ACTIVITY_NEW_TASK.
        assertTrue((invites.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        signedIn("I");
        // Building MainActivity from that intent for a signed-in user must land on InviteFragment.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, invites).setup().get();
        until(() -> shown(main) instanceof InviteFragment);
        assertFalse(main.isFinishing());
    }
}
