/*
 * Holds an App list that the constructor prefills with six blank App objects, so slots 0 to 5
 * exist at once.
 */
package com.sohu.gamecenter.model;

import java.util.ArrayList;

/**
 * 热门推荐内容
 */
public class RecommendItem implements IDataItem {
	
	public ArrayList<App> mItems = new ArrayList<App>();
	
	public RecommendItem() {
		for (int i = 0; i < 6; i++) {
			App item = new App();
			mItems.add(item);
		}
	}

	@Override
    public String toString() {
		return null;
    }
}
