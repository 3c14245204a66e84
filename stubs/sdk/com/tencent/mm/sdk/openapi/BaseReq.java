/*
 * Stand-in for BaseReq of the old WeChat Open SDK (libammsdk, com.tencent.mm.sdk.openapi): a request between WeChat and the app.
 */
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {

    public String transaction;

    /**
     * The command: 2 send a message to WeChat, 3 WeChat asks the app for content, 4 WeChat asks
     * the app to show content.
     */
    public abstract int getType();
}
