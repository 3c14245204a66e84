/*
 * Stand-in for ShowMessageFromWX of the old WeChat Open SDK (libammsdk, com.tencent.mm.sdk.openapi): WeChat asking the app to show the content of a message.
 */
package com.tencent.mm.sdk.openapi;

public final class ShowMessageFromWX {

    private ShowMessageFromWX() {
    }

    public static class Req extends BaseReq {

        public WXMediaMessage message;

        public Req() {
        }

        @Override
        public int getType() {
            return WXApiImpl.COMMAND_SHOWMESSAGE_FROM_WX;
        }
    }
}
