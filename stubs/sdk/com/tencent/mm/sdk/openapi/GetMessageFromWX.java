/*
 * Stand-in for GetMessageFromWX of the old WeChat Open SDK (libammsdk, com.tencent.mm.sdk.openapi): WeChat asking the app for content to send.
 */
package com.tencent.mm.sdk.openapi;

public final class GetMessageFromWX {

    private GetMessageFromWX() {
    }

    public static class Req extends BaseReq {

        public Req() {
        }

        @Override
        public int getType() {
            return WXApiImpl.COMMAND_GETMESSAGE_FROM_WX;
        }
    }
}
