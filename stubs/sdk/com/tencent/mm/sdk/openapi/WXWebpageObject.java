/*
 * Stand-in for WXWebpageObject of the old WeChat Open SDK (libammsdk, com.tencent.mm.sdk.openapi): a web page to share.
 */
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;

    public WXWebpageObject() {
    }
}
