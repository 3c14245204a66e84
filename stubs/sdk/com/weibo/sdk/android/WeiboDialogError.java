/*
 * Stand-in for WeiboDialogError of the Sina Weibo Android SDK 2.x (com.weibo.sdk.android): an error
 * of the authorization web dialog. The stand-in has no such dialog, so it never raises one.
 */
package com.weibo.sdk.android;

public class WeiboDialogError extends Throwable {

    private static final long serialVersionUID = 1L;
}
