/*
 * Turns each incoming Firebase message into a system notification that opens MainActivity. The
 * click action picks the intent: OPEN_INVITES adds the "invites" extra that MainActivity reads to
 * open the invites screen, OPEN_TEAM and NO_ACTION open it plainly, and a missing action opens it
 * with the new-task flag. showNotification wraps the intent in a back stack and posts it under one
 * fixed id.
 */
package com.lorrolia.footballization;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    String TAG = "FIREBASE";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        Log.d(TAG, "Notification Message Body: " + remoteMessage.getNotification().getBody());
        // A click action outside the three known values matches no branch, and no notification is
        // shown.
        if (remoteMessage.getNotification().getClickAction() != null) {

            if (remoteMessage.getNotification().getClickAction().contentEquals("OPEN_INVITES")) {
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // MainActivity compares this extra with "invites" once its token check succeeds.
                i.putExtra("fragmentName", "invites");
                showNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), i);

            }
            else if (remoteMessage.getNotification().getClickAction().contentEquals("OPEN_TEAM")) {
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                showNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), i);

            }
            else if (remoteMessage.getNotification().getClickAction().contentEquals("NO_ACTION")) {
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                showNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), i);

            }
        } else {
            Intent i = new Intent(getApplicationContext(), MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            showNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), i);
        }

    }

    //to show a notification :
    private void showNotification(String title, String body, Intent i) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(title)
                        .setContentText(body);

        // The stack builder object will contain an artificial back stack for the
        // started Activity.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        // Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(MainActivity.class);
        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(i);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras, so a tap delivers the latest notification's intent, with or without the invites
        // extra.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Fixed id 0 means each new notification replaces the previous one instead of stacking.
        mNotificationManager.notify(0, mBuilder.build());

    }

    @Override
    public void onMessageSent(String s) {
        super.onMessageSent(s);
        // Only logs the id passed in; no other handling.
        Log.d(TAG, s);

    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
        // Only logs that messages were deleted; nothing is resynced.
        Log.d(TAG, "delete message: ");

    }
}
