/*
 * Stand-in for VgoMsg of the Vgo push SDK (com.sohu.vgo.item): one push message, whose data is the
 * text the sender pushed.
 */
package com.sohu.vgo.item;

public class VgoMsg {

    private final String mMsgData;

    public VgoMsg(String msgData) {
        mMsgData = msgData;
    }

    public String getMsgData() {
        return mMsgData;
    }

    @Override
    public String toString() {
        return "VgoMsg[" + mMsgData + "]";
    }
}
