/*
 * Records a package name with a start count and a last-time value, all set through the one
 * constructor. toString prints all three.
 */
package com.sohu.gamecenter.model;

public class ManageGameItem implements IDataItem {
	
	/**
	 * package name for game
	 */
	public String mPacName;
	
	/**
	 *  start game count
	 */
	public int mStartCount;
	
	public long mLasttime;
	
	/**
	 * Stores the arguments as given, without checks, so a null package name is kept as null.
	 */
	public ManageGameItem (String pacName, int startCount, long lastTime){
		mPacName = pacName;
		mStartCount = startCount;
		mLasttime = lastTime;
	}

    @Override
    public String toString() {
        return "ManageGameItem [mPacName=" + mPacName + ", mStartCount="
                + mStartCount + ", mLasttime=" + mLasttime + "]";
    }
}
