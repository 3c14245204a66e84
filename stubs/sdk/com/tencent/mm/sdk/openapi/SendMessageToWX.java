/*
 * Stand-in for SendMessageToWX of the old WeChat Open SDK (libammsdk, com.tencent.mm.sdk.openapi): sharing a message to a WeChat chat (scene WXSceneSession) or to the timeline (WXSceneTimeline).
 */
package com.tencent.mm.sdk.openapi;

public final class SendMessageToWX {

    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {

        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene = WXSceneSession;

        public Req() {
        }

        @Override
        public int getType() {
            return WXApiImpl.COMMAND_SENDMESSAGE_TO_WX;
        }
    }

    public static class Resp extends BaseResp {

        public Resp() {
        }

        @Override
        public int getType() {
            return WXApiImpl.COMMAND_SENDMESSAGE_TO_WX;
        }
    }
}
