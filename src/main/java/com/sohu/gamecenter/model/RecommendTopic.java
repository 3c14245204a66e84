/*
 * Carries a menu id, menu name, icon URL and keyword string. There is no logic beyond toString.
 */
package com.sohu.gamecenter.model;

/**
 * AdverTopicInfo bean
 */
public class RecommendTopic implements IDataItem{

    /**
     * Menu Id
     */
    public int mMenuId;
    
    /**
     * Menu name
     */
    public String mMenuName;
    
    /**
     * Icon Url
     */
    public String mIconUrl;
    
    /**
     *Pass keyword 
     */
    public String mKeyword;

    @Override
    public String toString() {
        // Output is labelled AdverTopicInfo rather than RecommendTopic, so search logs for that
        // label.
        return "AdverTopicInfo [mMenuId=" + mMenuId + ", mMenuName=" + mMenuName + ", mIconUrl=" + mIconUrl + ", mKeyword=" + mKeyword + "]";
    }
}
