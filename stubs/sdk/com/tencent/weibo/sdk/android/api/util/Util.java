/*
 * Stand-in for Util of the Tencent Weibo Android SDK (com.tencent.weibo.sdk.android.api.util): the
 * SDK's configuration and the values it keeps in shared preferences. The configuration that the
 * SDK read from its jar is fixed here: APP_KEY "0" (numeric, as callers parse it) and an empty
 * APP_KEY_SEC. Values keep the type they were saved with: getSharePersistentLong on a value saved
 * as a String throws ClassCastException, and getSharePersistent on a long throws it too.
 */
package com.tencent.weibo.sdk.android.api.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Properties;

public class Util {

    private static final String PREFERENCES_NAME = "ANDROID_SDK";

    public static Properties getConfig() {
        Properties config = new Properties();
        config.setProperty("APP_KEY", "0");
        config.setProperty("APP_KEY_SEC", "");
        return config;
    }

    /**
     * "" when nothing is saved under key.
     */
    public static String getSharePersistent(Context context, String key) {
        return preferences(context).getString(key, "");
    }

    /**
     * 0 when nothing is saved under key.
     */
    public static long getSharePersistentLong(Context context, String key) {
        return preferences(context).getLong(key, 0L);
    }

    public static void saveSharePersistent(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).commit();
    }

    public static void saveSharePersistent(Context context, String key, long value) {
        preferences(context).edit().putLong(key, value).commit();
    }

    /**
     * Removes every value the SDK keeps.
     */
    public static void clearSharePersistent(Context context) {
        preferences(context).edit().clear().commit();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
