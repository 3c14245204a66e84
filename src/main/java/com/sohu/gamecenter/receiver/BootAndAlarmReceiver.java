package com.sohu.gamecenter.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sohu.gamecenter.service.NotificationService;
import com.sohu.gamecenter.util.NetUtil;
import com.sohu.gamecenter.util.PreferenceUtil;

/**
 * Registered by SohuApplication for TIME_TICK, SCREEN_ON and SCREEN_OFF, and in the manifest for
 * BOOT_COMPLETED. Once a day, while the network is up, it starts NotificationService, which asks
 * for the update list and posts the update notification (and stores "last_notification_date"
 * when it did).
 */
public class BootAndAlarmReceiver extends BroadcastReceiver {

    private static final long CHECK_INTERVAL = 24L * 60 * 60 * 1000;

    /**
     * When this receiver (registered once by the application) last started the check, so a day
     * without updates is not asked each minute.
     */
    private long mLastCheck;

    @Override
    public void onReceive(Context context, Intent intent) {
        long now = System.currentTimeMillis();
        long lastNotification = PreferenceUtil.getInstance(context.getApplicationContext())
                .getSharedLong("last_notification_date", 0);
        if (now - lastNotification < CHECK_INTERVAL || now - mLastCheck < CHECK_INTERVAL
                || !NetUtil.checkNet(context)) {
            return;
        }
        mLastCheck = now;
        context.startService(new Intent(context, NotificationService.class));
    }
}
