package com.sohu.gamecenter.player.model;

import com.sohu.gamecenter.model.IDataItem;

import java.util.ArrayList;

/**
 * A player's profile: the signed-in user (kept whole by CacheManeger and sent as the Intent extra
 * "userInfo") or any other player in a list.
 */
public class UserInfo implements IDataItem {

    private static final long serialVersionUID = 1L;

    /**
     * User id (uid); compared with == against long ids and passed where a Long is read back, so
     * it stays a primitive long.
     */
    public long mId;

    /**
     * Session key (skey) given at login
     */
    public String mKey;

    /**
     * Login name
     */
    public String mName;

    public String mNickName;

    /**
     * Signature
     */
    public String mSign;

    /**
     * Head picture url
     */
    public String mIconUrl;

    /**
     * Background picture url
     */
    public String mBgPicUrl;

    /**
     * Birthday, yyyy-MM-dd
     */
    public String mBirthDay;

    /**
     * Area or city name
     */
    public String mAreaName;

    /**
     * Detail description; on the near list the distance text
     */
    public String mDes;

    /**
     * Phone model (mtype)
     */
    public String mPhoneType;

    /**
     * Weibo open id
     */
    public String openId;

    /**
     * 0 male, 1 female
     */
    public int mSex;

    public int mAge;

    /**
     * Score (gold)
     */
    public int mScore;

    public int mTrendNum;

    public int mAtteNum;

    public int mFansNum;

    public int mMsgNum;

    public int mAppNum;

    /**
     * 0 when the account has no password yet
     */
    public int mSetpass;

    public int mNewFansNum;

    public int mNewInviteNum;

    public int mNewCommNum;

    public int mNewNoticeNum;

    /**
     * Whether the sign-in board pops up
     */
    public int is_sign_pop;

    /**
     * Score got today by signing in
     */
    public int dailyGot;

    public int scoreMax;

    /**
     * Attention state: 0 none, 1 following, 2 fan, 3 mutual
     */
    public int mAtte;

    public int mState;

    /**
     * Account type; 1 hides the follow button
     */
    public int mType;

    /**
     * Position in a ranking
     */
    public int mSort;

    /**
     * Play count
     */
    public int mPlayTime;

    public boolean mIsMe;

    /**
     * Whether a Weibo friend has the client installed
     */
    public boolean mInstallSoft;

    /**
     * Screen state only, so it is not saved with the profile.
     */
    public transient boolean isLoading;

    /**
     * Score tasks (score_info), read by position: 0 name, 1 nick, 2 sign, 3 head, 4 bg,
     * 5 password.
     */
    public ArrayList<UserGetGold> userGetScoreList;
}
