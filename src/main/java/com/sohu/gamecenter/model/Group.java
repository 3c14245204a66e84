/*
 * Bundles a title and an App list with one of the STATUS_ constants. The list starts empty, not
 * null.
 */
package com.sohu.gamecenter.model;

import java.util.ArrayList;

public class Group {
    public static final int STATUS_LOADING = 0;
    public static final int STATUS_LOADED = 1;
    public static final int STATUS_NO_SDCARD = 2;
    public static final int STATUS_EMPTY = 3;
    
    public String mTitle;

    /**
     * Defaults to 0, which equals STATUS_LOADING.
     */
    public int mStatus;
    public ArrayList<App> mAppList = new ArrayList<App>();

}
