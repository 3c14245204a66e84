/*
 * Static helper that turns an update count into a system notification: it builds the title and
 * count message from string resources, attaches an activity PendingIntent and hands the result to
 * NotificationManager.
 */
package com.sohu.gamecenter;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.sohu.gamecenter.player.PersonalInfo.UpdateManagerActivity;

public final class SohuNotification {
    public static final int NI_UPDATE = R.id.gamecenter_notification_update;

    /**
     * Posts (or replaces) the notification that updateCount of the player's games have a newer
     * version; tapping it opens the update manager.
     */
    public static void postUpdateNotification(Context context,
            int updateCount) {
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        String title = context.getString(R.string.notification_update_title);
        Notification notification = new Notification(R.drawable.icon_small_laucher, title,
                System.currentTimeMillis());
        // Auto-cancel removes the notification once it is tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        Intent intent = new Intent(context, UpdateManagerActivity.class);
        // NEW_TASK is needed because the context passed in may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras on each post.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(context, title,
                context.getString(R.string.notification_update_message, updateCount), contentIntent);
        manager.notify(NI_UPDATE, notification);
    }
}
