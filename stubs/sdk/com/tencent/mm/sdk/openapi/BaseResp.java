/*
 * Stand-in for BaseResp of the old WeChat Open SDK (libammsdk, com.tencent.mm.sdk.openapi): WeChat's answer to a request of the app.
 */
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {

    /**
     * 0 done, -2 cancelled by the user, other values failed.
     */
    public int errCode;
    public String transaction;

    public abstract int getType();
}
