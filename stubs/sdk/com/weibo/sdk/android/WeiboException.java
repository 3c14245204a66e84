/*
 * Stand-in for WeiboException of the Sina Weibo Android SDK 2.x (com.weibo.sdk.android): an error
 * answer of the Weibo API, with its HTTP status.
 */
package com.weibo.sdk.android;

public class WeiboException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int mStatusCode;

    public WeiboException(String message, int statusCode) {
        super(message);
        mStatusCode = statusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}
