/*
 * Keeps one process-wide list of recommended app items, replaced whenever a cache request succeeds
 * and its string response is parsed. The single instance is built on the first getInstance call
 * and keeps that call's context, so contexts passed later are ignored.
 */
package com.sohu.gamecenter.util;

import android.content.Context;

import com.sohu.gamecenter.api.ApiParser;
import com.sohu.gamecenter.cache.OnCacheListener;
import com.sohu.gamecenter.cache.RequestInfo;
import com.sohu.gamecenter.cache.exception.CacheException;
import com.sohu.gamecenter.model.IDataItem;

import java.util.ArrayList;

public class RecommendAppInfoList implements OnCacheListener {

	private static RecommendAppInfoList mInstance = null;
	private static ArrayList<IDataItem> sRecommendAppList = new ArrayList<IDataItem>();
	private Context mContext;

	private RecommendAppInfoList(Context context) {
		mContext = context;
	}

	public static RecommendAppInfoList getInstance(Context context) {
		if (mInstance == null)
			mInstance = new RecommendAppInfoList(context);
		return mInstance;
	}

	@Override
	public void onCacheFailed(int notifyID, RequestInfo requestInfo, CacheException error) {}

	@Override
	public void onCacheSuccess(int notifyID, RequestInfo requestInfo, Object response) {
		// Swaps in a new list rather than appending to the old one; before any success, callers
		// see the empty list created at class load.
		sRecommendAppList = ApiParser.getRecommendList((String) response,mContext);
	}
	
	public ArrayList<IDataItem> getAppList(){
		return sRecommendAppList;
	}
	
	public void setAppList(ArrayList<IDataItem> list){
		sRecommendAppList = list;
	}

}
