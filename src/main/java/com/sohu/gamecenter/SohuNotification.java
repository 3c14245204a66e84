package com.sohu.gamecenter;

import android.content.Context;

public final class SohuNotification {
    /**
     * The id comes from generated resources, so its numeric value can differ between builds.
     */
    public static final int NI_UPDATE = R.id.gamecenter_notification_update;

    public static void postUpdateNotification(Context context,
            int updateCount) {
    }
}
