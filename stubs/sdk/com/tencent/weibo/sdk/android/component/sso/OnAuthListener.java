/*
 * Stand-in for OnAuthListener of the Tencent Weibo Android SDK (com.tencent.weibo.sdk.android.component.sso):
 * the outcome of a single sign-on through the Tencent Weibo client.
 */
package com.tencent.weibo.sdk.android.component.sso;

public interface OnAuthListener {

    void onAuthFail(int result, String err);

    void onAuthPassed(String name, WeiboToken token);

    void onWeiBoNotInstalled();

    void onWeiboVersionMisMatch();
}
