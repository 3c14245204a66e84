/*
 * Stand-in for RequestListener of the Sina Weibo Android SDK 2.x (com.weibo.sdk.android.net): the
 * outcome of one Weibo API call, exactly one of the three.
 */
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.WeiboException;

import java.io.IOException;

public interface RequestListener {

    /**
     * The answer body of a call that the server answered with HTTP 200.
     */
    void onComplete(String response);

    void onIOException(IOException e);

    /**
     * The server answered with another HTTP status; the exception carries the body and status.
     */
    void onError(WeiboException e);
}
