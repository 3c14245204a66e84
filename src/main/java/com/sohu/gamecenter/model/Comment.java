package com.sohu.gamecenter.model;

/**
 * comment bean
 */
public class Comment implements IDataItem {
    
    /**
     * Comment id
     */
    public int mId;
    
    /**
     * User Id
     */
    public int mUserId;
    
    /**
     * App version name
     */
    public String mAppVerName;
    
    /**
     * Comment time, type is Date
     */
    public String mTime;
    
    /**
     * Star count 
     */
    public int mStar;
    
    /**
     * Nick name
     */
    public String mNickName;
    
    /**
     * Comment content 
     */
    public String mContent;
    
    /**
     * Content support, only used in content detail comment ui
     */
    public int mSupport;

    /**
     * mUserId and mNickName are left out of this output. mTime is kept as raw text, not parsed
     * into a date.
     */
    @Override
    public String toString() {
        return "comment [mId=" + mId + ", mContent=" + mContent + ", mAppVerName=" + mAppVerName + ", mStar=" + mStar + ", mSupport=" + mSupport + ", mTime=" + mTime + "]";
    }
}
