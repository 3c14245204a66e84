/*
 * Stand-in for SsoHandler of the Sina Weibo Android SDK 2.x (com.weibo.sdk.android.sso), the
 * single sign-on through the Weibo client. The stand-in signs the user in at once: authorize ends,
 * on the main thread, in the listener's onComplete with a new access token ("access_token", an
 * opaque string) that lives 7 days ("expires_in", in seconds). It starts no activity, so
 * authorizeCallBack has no result of its own to take.
 */
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;

import java.util.UUID;

public class SsoHandler {

    private static final String EXPIRES_IN_SECONDS = String.valueOf(7 * 24 * 60 * 60);

    private final Activity mActivity;
    private final Weibo mWeibo;

    public SsoHandler(Activity activity, Weibo weibo) {
        mActivity = activity;
        mWeibo = weibo;
    }

    public void authorize(final WeiboAuthListener listener) {
        final Bundle values = new Bundle();
        values.putString("access_token", "sina-" + UUID.randomUUID().toString().replace("-", ""));
        values.putString("expires_in", EXPIRES_IN_SECONDS);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(values);
            }
        });
    }

    /**
     * Called by the app for every activity result; none of them belongs to this stand-in.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
