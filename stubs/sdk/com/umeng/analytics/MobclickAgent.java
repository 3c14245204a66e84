/*
 * Stand-in for MobclickAgent of the Umeng analytics SDK (com.umeng.analytics). Analytics are not
 * collected: every call does nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void setSessionContinueMillis(long millis) {
    }

    public static void onError(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
