package com.sohu.gamecenter.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.weibo.sdk.android.Oauth2AccessToken;

/**
 * Keeps the Sina Weibo access token, its expiry time and the user's Weibo uid in preferences.
 */
public class AccessTokenKeeperSina {

    private static final String PREFERENCES_NAME = "com_weibo_sdk_android";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_EXPIRES_TIME = "expiresTime";
    private static final String KEY_UID = "uid";

    /**
     * Saves the token and its expiry time. A new token may belong to another account, so the
     * saved uid is dropped and gets looked up again.
     */
    public static void keepAccessToken(Context context, Oauth2AccessToken token) {
        getPreferences(context).edit()
                .putString(KEY_TOKEN, token.getToken())
                .putLong(KEY_EXPIRES_TIME, token.getExpiresTime())
                .remove(KEY_UID)
                .commit();
    }

    /**
     * The saved token; without one, an empty token that is not valid.
     */
    public static Oauth2AccessToken readAccessToken(Context context) {
        SharedPreferences preferences = getPreferences(context);
        Oauth2AccessToken token = new Oauth2AccessToken();
        token.setToken(preferences.getString(KEY_TOKEN, ""));
        token.setExpiresTime(preferences.getLong(KEY_EXPIRES_TIME, 0));
        return token;
    }

    /**
     * Forgets the token and the uid.
     */
    public static void clear(Context context) {
        getPreferences(context).edit().clear().commit();
    }

    public static void keepUid(Context context, Long uid) {
        getPreferences(context).edit().putLong(KEY_UID, uid == null ? 0L : uid.longValue()).commit();
    }

    /**
     * The saved Weibo uid, 0 when it is not known yet.
     */
    public static Long readUid(Context context) {
        return Long.valueOf(getPreferences(context).getLong(KEY_UID, 0L));
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
