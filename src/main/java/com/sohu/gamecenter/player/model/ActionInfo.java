package com.sohu.gamecenter.player.model;

import com.sohu.gamecenter.model.App;
import com.sohu.gamecenter.model.IDataItem;

import java.util.ArrayList;

/**
 * One item of a player's activity feed.
 */
public class ActionInfo implements IDataItem {

    private static final long serialVersionUID = 1L;

    /**
     * Total count of the list this item came in
     */
    public int mCount;

    /**
     * Trend id
     */
    public int mTId;

    public long mUId;

    public String mNickName;

    public String mIconUrl;

    public int mGender;

    public String mContent;

    /**
     * 1 share, 2 install, 3 collect, 4 play
     */
    public int mActionType;

    /**
     * City
     */
    public String mLocation;

    /**
     * Phone model
     */
    public String mPhoneName;

    public long mTime;

    public App mGameInfo;

    public int mSupportNum;

    public ArrayList<FriendInfo> mFriendList;
}
