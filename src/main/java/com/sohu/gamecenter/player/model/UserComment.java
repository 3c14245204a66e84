package com.sohu.gamecenter.player.model;

import com.sohu.gamecenter.model.IDataItem;

/**
 * A comment in the message box, with the trend (mTend*) it answers.
 */
public class UserComment implements IDataItem {

    private static final long serialVersionUID = 1L;

    public int mTId;

    /**
     * Commenter's id; goes into the "userId" extra that is read back as a Long
     */
    public long mUserId;

    public int mType;

    public String mNickName;

    public String mIconUrl;

    public long mTime;

    /**
     * 1 when read
     */
    public int mState;

    public int mTendUserId;

    public String mTendNickName;

    public int mTendGameId;

    public String mTendGameName;

    public String mTendGameContent;

    public String mTendGamePkgName;

    public int mTendGameVerCode;

    public String mTendGameVerName;

    public int mTendType;
}
