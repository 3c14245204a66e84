/*
 * Stand-in for WXMediaMessage of the old WeChat Open SDK (libammsdk, com.tencent.mm.sdk.openapi): a message with a title, a description, a thumbnail and one media object.
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    /**
     * The common type of the media objects.
     */
    public interface IMediaObject {
    }
}
