/*
 * Stand-in for IWXAPIEventHandler of the old WeChat Open SDK (libammsdk, com.tencent.mm.sdk.openapi): what the app's WXEntryActivity receives from WeChat through IWXAPI.handleIntent.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {

    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
