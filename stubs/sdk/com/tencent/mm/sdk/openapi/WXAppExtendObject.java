/*
 * Stand-in for WXAppExtendObject of the old WeChat Open SDK (libammsdk, com.tencent.mm.sdk.openapi): app-defined data (extInfo) that WeChat hands back to the app.
 */
package com.tencent.mm.sdk.openapi;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {

    public String extInfo;

    public WXAppExtendObject() {
    }
}
