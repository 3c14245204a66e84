/*
 * Stand-in for AuthHelper of the Tencent Weibo Android SDK (com.tencent.weibo.sdk.android.component.sso),
 * the single sign-on through the Tencent Weibo client (package com.tencent.WBlog).
 * auth behaves as the SDK does when the client is missing: it calls the registered listener's
 * onWeiBoNotInstalled at once, and the app then shows its own web sign-in screen. When the client
 * is installed the stand-in signs the user in at once: onAuthPassed follows on the main thread
 * with a new token.
 * authorizeOnWeb stands in for Tencent's OAuth2 web page that the app's sign-in screen shows: it
 * hands back the token that the page's redirect would carry.
 * A token is an opaque access token that lives 7 days; its openID stays the same for this
 * installation, as the user is the same.
 */
package com.tencent.weibo.sdk.android.component.sso;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class AuthHelper {

    private static final String CLIENT_PACKAGE = "com.tencent.WBlog";
    private static final long EXPIRES_IN_SECONDS = 7 * 24 * 60 * 60;
    private static final String PREFERENCES_NAME = "tencent_weibo_user";
    private static final String KEY_OPEN_ID = "open_id";

    private static OnAuthListener sListener;

    /**
     * Keeps the listener that the next auth reports to.
     */
    public static void register(Context context, long appId, String appSecret, OnAuthListener listener) {
        sListener = listener;
    }

    /**
     * Drops the listener that register kept.
     */
    public static void unregister(Context context) {
        sListener = null;
    }

    /**
     * Returns a short description of what was done.
     */
    public static String auth(final Context context, String reserved) {
        final OnAuthListener listener = sListener;
        if (listener == null) {
            return "no listener registered";
        }
        if (!isClientInstalled(context)) {
            listener.onWeiBoNotInstalled();
            return "Tencent Weibo client not installed";
        }
        final WeiboToken token = newToken(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAuthPassed(token.openID, token);
            }
        });
        return "signed in through the Tencent Weibo client";
    }

    public static WeiboToken authorizeOnWeb(Context context, long appId) {
        return newToken(context);
    }

    private static boolean isClientInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(CLIENT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static WeiboToken newToken(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String openId = preferences.getString(KEY_OPEN_ID, null);
        if (openId == null) {
            openId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            preferences.edit().putString(KEY_OPEN_ID, openId).commit();
        }
        WeiboToken token = new WeiboToken();
        token.accessToken = "tencent-" + UUID.randomUUID().toString().replace("-", "");
        token.expiresIn = EXPIRES_IN_SECONDS;
        token.openID = openId;
        token.refreshToken = "tencent-refresh-" + UUID.randomUUID().toString().replace("-", "");
        return token;
    }
}
