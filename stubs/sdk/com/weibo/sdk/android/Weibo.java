/*
 * Stand-in for Weibo, the entry object of the Sina Weibo Android SDK 2.x (com.weibo.sdk.android):
 * it keeps the app key and redirect address that an authorization is made for.
 */
package com.weibo.sdk.android;

public class Weibo {

    private static Weibo sInstance;

    String mAppKey;
    String mRedirectUrl;

    private Weibo() {
    }

    public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
        if (sInstance == null) {
            sInstance = new Weibo();
        }
        sInstance.mAppKey = appKey;
        sInstance.mRedirectUrl = redirectUrl;
        return sInstance;
    }
}
