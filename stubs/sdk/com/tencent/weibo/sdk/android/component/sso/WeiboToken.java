/*
 * Stand-in for WeiboToken of the Tencent Weibo Android SDK (com.tencent.weibo.sdk.android.component.sso):
 * the token an authorization hands back. expiresIn is its lifetime in seconds.
 */
package com.tencent.weibo.sdk.android.component.sso;

public class WeiboToken {

    public String accessToken;
    public long expiresIn;
    public String openID;
    public String refreshToken;
    public String omasKey;

    public WeiboToken() {
    }
}
