/*
 * Stand-in for Oauth2AccessToken of the Sina Weibo Android SDK 2.x (com.weibo.sdk.android): an
 * access token and the time it expires, with the SDK's rule of validity.
 */
package com.weibo.sdk.android;

import android.text.TextUtils;

public class Oauth2AccessToken {

    private String mToken = "";
    /**
     * Milliseconds since the epoch; 0 means no expiry is known.
     */
    private long mExpiresTime = 0;

    public Oauth2AccessToken() {
    }

    /**
     * expiresIn is the lifetime in seconds, as the authorization answer gives it.
     */
    public Oauth2AccessToken(String token, String expiresIn) {
        mToken = token;
        if (expiresIn != null && !"0".equals(expiresIn)) {
            mExpiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
        }
    }

    /**
     * A token is valid when it is not empty and has not expired.
     */
    public boolean isSessionValid() {
        return !TextUtils.isEmpty(mToken)
                && (mExpiresTime == 0 || System.currentTimeMillis() < mExpiresTime);
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public long getExpiresTime() {
        return mExpiresTime;
    }

    public void setExpiresTime(long expiresTime) {
        mExpiresTime = expiresTime;
    }
}
