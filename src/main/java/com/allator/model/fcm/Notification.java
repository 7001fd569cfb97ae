/*
 * Static helper that asks the system notification service to cancel every notification this app
 * has posted.
 */
package com.allator.model.fcm;

import android.app.NotificationManager;
import android.content.Context;

public class Notification {

    /**
     * Removes every notification the app shows.
     */
    public static void clearAllNotification(Context context) {
        // The NOTIFICATION_SERVICE name returns a NotificationManager, so this cast holds.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }
}
