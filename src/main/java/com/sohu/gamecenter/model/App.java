package com.sohu.gamecenter.model;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Content bean
 */
public class App implements IDataItem ,Serializable{

    /**
     * Changing this value makes App objects stored under the current value unreadable;
     * deserializing them throws InvalidClassException.
     */
    private static final long serialVersionUID = -5326784640044208705L;

    /**
     * Starts false, and nothing in this class sets it.
     */
    public boolean mFileDamaged = false;

    /**
     * 版本修复显示信息
     */
    public Long mStartData;

    /**
     * 版本修复显示信息
     */
    public long mEndData;

    /**
     * 安装位置,参考Application中的常量
     */
    public int mInstallLocation;

    /**
     * Install time
     */
    public long mInstallTime;

    /**
     * Passed contents id
     */
    public int mGameId;

    /**
     * Type
     */
    public int mType;

    /**
     * Cotent id md5
     */
    public String mId;

    /**
     * Content name
     */
    public String mName;

    /**
     * Game strategy url
     */
    public String mStrategyUrl;

    /**
     * Detail url
     */
    public String mDetailUrl;

    /**
     * Icon file url's string value.
     */
    public String mIconUrl;

    /**
     * Update.create fills this from the "cname" field.
     */
    public String mCategoryName;
    /**
     * Content package name
     */
    public String mPackageName;

    /**
     * Current Version such as "1.0.1"
     */
    public String mCurVersionName;

    /**
     * Current Version code such as 3
     */
    public int mCurVersionCode;

    /**
     * Content url, need encode, such as http://xxx/file/abc%20abc.apk
     */
    public String mFileUrl;
    
    /**
     * Content url, need encode, such as file/abc%20abc.apk
     */
    public String mFilePath;

    /**
     * Content file create time
     */
    public long mFileTime;

    /**
     * File Info
     */
    public String mFileState;

    /**
     *  Content version name. such as 2.0.1
     */
    public String mVersionName;
    
    /**
     * Update.create reads rating with getInt, so values from that path are whole numbers.
     */
    public float mRating;

    /**
     * content version code. such as 2
     */
    public int mVersionCode;

    /**
     * Content size such as 12287
     */
    public long mSize;
    
    /**
     * Content memory size such as 12287
     */
    public long mMemorySize;

    /**
     * Content file size text, such as 12.0KB, can own allocate
     */
    public String mSizeText;
    
    /**
     * current inner memory size text
     */
    public String mMemorySizeText;

    /**
     * downloaded counter such as 123
     */
    public String mDownloadNum;
    
    /**
     * user counter such as 123
     */
    public int mUserNum;
    
    /**
     * playedNumber counter such as 123
     */
    public int mPlayNum;

    /**
     * Content dscription short information
     */
    public String mShortDescription;

    /**
     * Content dscription content
     */
    public String mDescription;

    /**
     * Charge code.
     */
    public String mFeeCode;

    /**
     * Content author
     */
    public String mAuthor;
    /**
     * Content last update time
     */
    public long mLastUpdateDate;
    
    public String mCommIconUrl;

    /**
     * Commendation(推荐) small picture array such as {"http://xxx/aa.jpg","oo/bb.jpg", oo/cc.jpg}
     */
    public String[] mSmallPicUrl;

    /**
     * Screenshot array such as {"http://xxx/aa.jpg","oo/bb.jpg", oo/cc.jpg}, 
     * Content screenshot url needn't encode, need HTTP header, for example http://xxx/aa.jpg.
     */
    public String[] mScreenshotUrls;
    
    /**
     * Game update old version pakeage size
     */
    public int mUpgradePkgSize;
    
    /**
     * Game update old version package text
     */
    public String mUpgradePkgSizeText;
    
    /**
     * Game update old version pakeage url
     */
    public String mUpgradePkgUrl;
    
    /**
     * Game update description
     */
    public String mUpdateDesc;
    
    /**
     * safe type
     */
    public int mSafeType;
    
    /**
     * download mScore
     */
    public int mDLScore;
    
    
    /**
     * 游戏分类字段
     */
    public int mSortGrade;

    
    /**
     * GiftInfo must stay Serializable, or serializing an App fails. GiftInfo.gameInfo can point
     * back to an App, and Java serialization writes a shared reference once, so such a cycle still
     * serializes.
     */
    public GiftInfo giftInfo;
    
    public int mGiftState;
    @Override
    public String toString() {
        // Prints only some of the fields. The arrays go through Arrays.toString so their elements
        // show, and a null array prints "null".
        return "App [mId=" + mId + ", mName=" + mName + ", mIconUrl=" + mIconUrl + ", mFileUrl=" + mFileUrl + ", mPackageName=" + mPackageName + ", mVersionName=" + mVersionName + ", mVersionCode="
                + mVersionCode + ", mRating=" + mRating + ", mSize=" + mSize + ", mSizeText=" + mSizeText + ", mDownloadNum=" + mDownloadNum + ", mShortDescription=" + mShortDescription + ", mDescription="
                + mDescription + ", mFeeCode=" + mFeeCode + ", mAuthor=" + mAuthor + ", mCategoryName=" + mCategoryName + ", mLastUpdateDate=" + mLastUpdateDate + ", mSmallPicUrl=" + Arrays.toString(mSmallPicUrl)
                + ", mScreenshotUrls=" + Arrays.toString(mScreenshotUrls) + ", mFilePath=" + mFilePath + "]";
    }
}
