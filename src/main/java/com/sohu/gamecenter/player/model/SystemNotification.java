package com.sohu.gamecenter.player.model;

import com.sohu.gamecenter.model.IDataItem;

/**
 * A system notification in the message box.
 */
public class SystemNotification implements IDataItem {

    private static final long serialVersionUID = 1L;

    /**
     * Notification id
     */
    public int mId;

    public int mUserId;

    public String mName;

    public String mIconUrl;

    /**
     * Content
     */
    public String mDec;

    public long mTime;

    /**
     * 1 when read
     */
    public int mState;
}
