package com.sohu.gamecenter.player.model;

import com.sohu.gamecenter.model.App;
import com.sohu.gamecenter.model.IDataItem;

/**
 * A game invitation from another player.
 */
public class InviteInfo implements IDataItem {

    private static final long serialVersionUID = 1L;

    /**
     * Invite id
     */
    public int mIId;

    /**
     * Sender's id; goes into the "userId" extra that is read back as a Long
     */
    public long mUId;

    public String mNickName;

    public String mIconUrl;

    public String mMessage;

    public App mGameInfo;

    public long mTime;

    public int mState;
}
