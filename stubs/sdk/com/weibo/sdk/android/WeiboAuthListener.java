/*
 * Stand-in for WeiboAuthListener of the Sina Weibo Android SDK 2.x (com.weibo.sdk.android): the
 * outcome of an authorization. onComplete gets the answer's values as Strings, among them
 * "access_token" and "expires_in" (seconds).
 */
package com.weibo.sdk.android;

import android.os.Bundle;

public interface WeiboAuthListener {

    void onComplete(Bundle values);

    void onCancel();

    void onError(WeiboDialogError e);

    void onWeiboException(WeiboException e);
}
