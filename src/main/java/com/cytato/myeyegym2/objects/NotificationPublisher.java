/*
 * Broadcast receiver that the alarms from NotificationController target; it takes the prebuilt
 * Notification and its id from the intent and posts it.
 */
package com.cytato.myeyegym2.objects;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationPublisher extends BroadcastReceiver {

    /**
     * Extra keys shared with NotificationController, which writes both values.
     */
    public static String NOTIFICATION_ID = "notification_id";
    public static String NOTIFICATION = "notification";

    @Override
    public void onReceive(Context context, Intent intent) {
        // extract the notification
        Notification notification = intent.getParcelableExtra(NOTIFICATION);
        // extract the notification ID
        int id = intent.getIntExtra(NOTIFICATION_ID, 0);
        // publish notification
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // Posting with an id already in use replaces that notification, so each daily or
            // weekly firing shows one entry rather than a growing stack.
            notificationManager.notify(id, notification);
        }
    }
}
