package com.sohu.gamecenter.model;

/**
 * Category bean
 */
public class Classify implements IDataItem{

    /**
     * Category id such as 1
     */
    public int mLeftId;

    /**
     * Category id such as 1
     */
    public int mRightId;
    
    /**
     * Category name such as 角色扮演
     */
    public String mLeftName;
    
    /**
     * Category icon url such as http://xxx/xxx.jpg
     */
    public String mLeftIconUrl;
    
    /**
     * Category name such as 角色扮演
     */
    public String mRightName;
    
    /**
     * Category icon url such as http://xxx/xxx.jpg
     */
    public String mRightIconUrl;

    /**
     * Holds two categories, left and right, as one item. The printed label is "Category", the same
     * as Category.toString(), so log lines from both look alike.
     */
    @Override
    public String toString() {
        return "Category [mLeftId=" + mLeftId + ",mRightId=" + mRightId + ", mLeftName=" + mLeftName + ", mLeftIconUrl=" + mLeftIconUrl+", mRightName=" + mRightName + ", mRightIconUrl=" + mRightIconUrl + "]";
    }
}
