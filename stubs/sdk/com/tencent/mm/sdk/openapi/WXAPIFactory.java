/*
 * Stand-in for WXAPIFactory of the old WeChat Open SDK (libammsdk, com.tencent.mm.sdk.openapi).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApiImpl(context, appId);
    }
}
