/*
 * Stand-in for WXImageObject of the old WeChat Open SDK (libammsdk, com.tencent.mm.sdk.openapi): an image to share.
 */
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

public class WXImageObject implements WXMediaMessage.IMediaObject {

    private final Bitmap mBitmap;

    public WXImageObject(Bitmap bitmap) {
        mBitmap = bitmap;
    }
}
