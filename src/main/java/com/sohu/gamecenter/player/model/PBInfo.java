package com.sohu.gamecenter.player.model;

import com.sohu.gamecenter.model.IDataItem;

import java.util.ArrayList;

/**
 * A phone book contact, matched against the players.
 */
public class PBInfo implements IDataItem {

    private static final long serialVersionUID = 1L;

    /**
     * Running index of the contact in the list
     */
    public int mId;

    public String mName;

    /**
     * Letter the list is sorted and grouped by
     */
    public String mSortAlpha;

    public ArrayList<String> mNumberList;

    /**
     * 1 when the contact is a player
     */
    public int mIsMember;

    /**
     * Attention state with that player
     */
    public int mAttendType;

    public long mUserId;

    public String mNickName;
}
