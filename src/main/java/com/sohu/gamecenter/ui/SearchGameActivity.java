/*
 * Runs the game search screen: it fetches hot words, shows a random set of them two per row, and
 * turns a tapped word or typed query into paged result requests. Answers for both requests come
 * back through onCacheSuccess and onCacheFailed, told apart by notify ID: CACHE_ID_SEARCH_HOT for
 * hot words and 1000 for result pages. The mFinishSearch flag lets only one result request run at
 * a time. mGameListAdapter being null marks the next answer as a first page, and its row count
 * sets the next page's offset.
 */
package com.sohu.gamecenter.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.api.ApiParser;
import com.sohu.gamecenter.api.RequestInfoFactory;
import com.sohu.gamecenter.cache.RequestInfo;
import com.sohu.gamecenter.cache.exception.CacheException;
import com.sohu.gamecenter.model.App;
import com.sohu.gamecenter.model.IDataItem;
import com.sohu.gamecenter.util.GlobalUtil;
import com.sohu.gamecenter.util.StringUtil;
import com.sohu.imageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Random;

/**
 * 
 * <p>
 * Title: SearchGameActivity.java
 * </p>
 * <p>
 * Description:游戏搜索
 * </p>
 */
public final class SearchGameActivity extends SearchMainActivity {

	/**
	 * Notify ID of the hot-word request; showErrorView also takes it as its retry type, where it
	 * has the same value, 0, as SEARCH_TYPE_GAME_HOT.
	 */
	private final int		CACHE_ID_SEARCH_HOT		= 0;	 
	
	private final int 		SEARCH_TYPE_GAME_HOT	= 0;
	private final int 		SEARCH_TYPE_GAME_LIST	= 1;


	 
	/**
	 * Gate for list requests: setupData only starts one while this is true, and every success or
	 * failure of a request sets it back, and so does a new search, which drops the pending one.
	 */
	private boolean 		mFinishSearch;
	/**
	 * Kept so clearSearchResult can unregister the request that is still pending.
	 */
	private RequestInfo		mGameListRequest;

	private BaseAdapter			mListAdapter;				 
	/**
	 * Null until the first result page arrives, and null again after clearSearchResult or an error
	 * retry, so the next answer rebuilds the list.
	 */
	private AppListAdapter		mGameListAdapter;
	 
	/**
	 * Every hot word from the server; mHotWordAppearList holds the random distinct subset on
	 * screen and backs mListAdapter.
	 */
	private ArrayList<String>	mHotWordList;
	private ArrayList<String>	mHotWordAppearList;

	 
	private Random				mRandom;

	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.initImageUtil();
		mHotWordAppearList = new ArrayList<String>();
		mListAdapter = new searchGameAdapter(this, mHotWordAppearList);
		
		mKeywordView.setAdapter(mListAdapter);
		
		// The seed is the current milliseconds modulo 100, so it is one of only 100 values from 0
		// to 99.
		mRandom = new Random(System.currentTimeMillis() % 100);
		
		

		// 获取默认游戏数据，进行展示
		getDefautGamesData();
		// Set after the hot-word request is registered, because that request does not use the
		// gate; the first search can then start.
		mFinishSearch = true;
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Rows already loaded are redrawn each time the screen comes back to the front.
		if(mGameListAdapter != null && mGameListAdapter.getCount() > 0) {
			mGameListAdapter.notifyDataSetChanged();
		}
	}

	private void getDefautGamesData() {
		mHotKeyAeraView.setVisibility(View.GONE);
		FuncGuide.show(mLabelView);
		mErrorView.setVisibility(View.GONE);
		 
		// The answer arrives in onCacheSuccess or onCacheFailed under CACHE_ID_SEARCH_HOT.
		mCacheManager.register(CACHE_ID_SEARCH_HOT, RequestInfoFactory.getGameSearchHotWordRequest(this), this);
	}

	private void requestGameList() {
		int from = 0;
		if(mGameListAdapter == null) {
			FuncGuide.show(mLabelView);
		} else {
			// Offset for the next page is the row count so far: with 20 rows loaded the next
			// request asks from 20; a fresh list asks from 0.
			from = mGameListAdapter.getCount();
		}
		mGameListRequest = RequestInfoFactory.getSearchAppList(this, mSearch, from, getPageCount());
		// 搜索结果列表的请求 ID
		mCacheManager.register(1000, mGameListRequest, this);
		mHotKeyAeraView.setVisibility(View.GONE);
	}
	
	
	@Override
	protected View getContentView() {
		return null;
	}


	@SuppressWarnings("unchecked")
	public void onCacheSuccess(int notifyID, RequestInfo requestInfo, Object response) {
		FuncGuide.hide(mLabelView);
		// Any success hides the loading guide and the error view, whichever request it answers.
		mErrorView.setVisibility(View.GONE);
		switch (notifyID) {
		case CACHE_ID_SEARCH_HOT:
			mHotWordList = ApiParser.getSearchHotWordList((String) response);
			mHotKeyAeraView.setVisibility(View.VISIBLE);
			setupGameHotWord();
			break;
		case 1000: {
			mSearchResultAearView.setVisibility(View.VISIBLE);
			String result = (String) response;
			// Element 0 is the page's item list and element 1 the total match count, which goes
			// into the result text.
			Object[] val = ApiParser.getSearchAppList(result,this);
			ArrayList<IDataItem> appList = (ArrayList<IDataItem>) val[0];
			int resultCount = (Integer)val[1];
			// First page: a count of 0 ends loading at once and shows the recommendation header
			// instead.
			if(mGameListAdapter == null) {
				if(resultCount == 0) {
					mSearchResultView.onLoadFinish(true);
					mSearchResultTextView.setText(this.getString(R.string.search_no_result));
					mRecommendTextView.setText(R.string.title_good_recommend);
					mRecommendGameHeaderView.setVisibility(View.VISIBLE);
				} else {
					mSearchResultTextView.setText(this.getString(R.string.search_has_result, resultCount));
					mSearchResultView.onLoadComplete();
					mRecommendGameHeaderView.setVisibility(View.GONE);
				}
				mGameListAdapter = new AppListAdapter(this, appList, imageLoader, options, 4, this.getString(R.string.menu_search), 42, this.getString(R.string.menu_search), 0, "",animateFirstDisplayListener);
				mSearchResultView.setAdapter(mGameListAdapter);
				mGameListAdapter.notifyDataSetChanged();
			} else {
				// Later pages are appended; an empty page changes nothing here.
				if(appList != null && appList.size() > 0) {
					int size = appList.size();
					for (int i=0; i< size; i++) { 
						mGameListAdapter.add(appList.get(i));
					}  
					mSearchResultView.onLoadComplete();
					mGameListAdapter.notifyDataSetChanged();
				}
			}
			// A short page ends paging: with a page size of 10, a page of 7 items stops further
			// loads.
			if(appList == null || appList.size() == 0 || appList.size() < this.getPageCount()) {
				mSearchResultView.onLoadFinish(true);
			}
			// Reopens the gate so setupData can start the next page.
			mFinishSearch = true;
			break;
		}
		default:
			super.onCacheSuccess(notifyID, requestInfo, response);
			
			break;
		}
	}


	public void onCacheFailed(int notifyID, RequestInfo requestInfo, CacheException error) {
		// Any failure reopens the gate, so the user can search again.
		mFinishSearch = true;
		switch (notifyID) {
		case CACHE_ID_SEARCH_HOT:
			FuncGuide.hide(mLabelView);
			showErrorView(mErrorView, CACHE_ID_SEARCH_HOT);
			break;
		case 1000:
			FuncGuide.hide(mLabelView);
			showErrorView(mErrorView, SEARCH_TYPE_GAME_LIST);
			break;
		default:
			break;
		}
	}
	
	/** 热词列表适配类 */

	public class searchGameAdapter extends BaseAdapter {

		private ArrayList<String>	mItems;

		public searchGameAdapter(Context context, ArrayList<String> items) {
			mItems = items;
			
		}

		/**
		 * With 7 words this gives 3 rows, and the seventh word is not shown.
		 */
		public int getCount() {
			// 每行显示两个热词
			return (mItems == null) ? 0 : mItems.size() / 2;
		}

		public String getItem(int pos) {
			return (getCount() > pos / 2) ? mItems.get(pos) : null;
		}

		public long getItemId(int pos) {
			return pos;
		}

		public View getView(int pos, View convertView, ViewGroup parent) {
			ViewHolder vHolder = null;

			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.search_game_item, null);
				vHolder = new ViewHolder();
				convertView.setTag(vHolder);
			} else {
				vHolder = (ViewHolder) convertView.getTag();
			}

			if (mHotWordAppearList != null) {
				vHolder.leftGameNameView = (TextView) convertView.findViewById(R.id.hot_word_left);
				// Row pos shows words 2·pos and 2·pos+1, each with a random color from
				// getRandomColor.
				vHolder.leftGameNameView.setText(getItem(pos * 2));
				vHolder.leftGameNameView.setBackgroundColor(getRandomColor());
				// Tapping either word starts a search for it.
				vHolder.leftGameNameView.setOnClickListener(mOnTextViewClickListener);
				vHolder.rightGameNameView = (TextView) convertView.findViewById(R.id.hot_word_right);
				vHolder.rightGameNameView.setText(getItem(pos * 2 + 1));
				vHolder.rightGameNameView.setBackgroundColor(getRandomColor());
				vHolder.rightGameNameView.setOnClickListener(mOnTextViewClickListener);
			}
			return convertView;
		}
	}

	/** 视图容器 */
	private static class ViewHolder {
		TextView	leftGameNameView;
		TextView	rightGameNameView;
	}
	
	private View.OnClickListener	mOnTextViewClickListener	= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			TextView item = (TextView) v;
			// The tapped word, trimmed, becomes the query and is copied into the search box.
			mSearch = item.getText().toString().trim();
			if (!StringUtil.isEmptyOrWhitespace(mSearch)) {
				mSearchEdit.setText(mSearch);
				mHotKeyAeraView.setVisibility(View.GONE);
				FuncGuide.show(mLabelView);
				mErrorView.setVisibility(View.GONE);
				// clearSearchResult reopens the gate, so setupData after it always starts a
				// request.
				clearSearchResult();
				setupData();
			}
		}
	};
	
	protected void setupGameHotWord() {
		if (mHotWordList != null) {
			mHotWordAppearList.clear();
			// Capped by the number of distinct words, so the retry loop below can finish: 12
			// distinct words give 8, 5 give 5.
			int mMaxCount = Math.min(MAX_SHOW_KEYWORDS, new HashSet<String>(mHotWordList).size());
			for (int i = 0; i < mMaxCount; i++) {
				String content = getRandomText();
				if (!mHotWordAppearList.contains(content)) {
					mHotWordAppearList.add(content);
				} else {
					// A repeat is drawn again without counting, so the list ends with mMaxCount
					// distinct words.
					i--;
				}
			}
			 
			mListAdapter.notifyDataSetChanged();
		}
	}


	private String getRandomText() {
		return mHotWordList.get(Math.abs(mRandom.nextInt()) % mHotWordList.size());
	}

	private int getRandomColor() {
		int mColor;
		// nextInt(5) returns 0 to 4, one per color; the default case is never reached.
		switch (mRandom.nextInt(5)) {
		case 0:
			mColor = getResources().getColor(R.color.search_color_1);
			break;
		case 1:
			mColor = getResources().getColor(R.color.search_color_2);
			break;
		case 2:
			mColor = getResources().getColor(R.color.search_color_3);
			break;
		case 3:
			mColor = getResources().getColor(R.color.search_color_4);
			break;
		case 4:
			mColor = getResources().getColor(R.color.search_color_5);
			break;
		default:
			mColor = getResources().getColor(R.color.search_color_1);
			break;
		}

		return mColor;
	}
	
	
	public void showErrorView(View errorView, final int type) {

		FuncGuide.show(errorView);
		// Each call sets a new click listener on the view, so a retry repeats the request that
		// failed last.
		errorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (type == CACHE_ID_SEARCH_HOT) {
					getDefautGamesData();
				} else if (SEARCH_TYPE_GAME_LIST  == type) {
					if(mGameListAdapter != null) {
						mGameListAdapter.clear();
						mGameListAdapter = null;
					}
					// Sets the gate closed directly and calls requestGameList, so the retry goes
					// around setupData; with the adapter dropped it asks from offset 0.
					mFinishSearch = false;
					requestGameList();
				}
			}
		});
	}
	
	


	@Override
	protected void setupData() {
		// A request is already running while the flag is false, and the call then does nothing.
		if(mFinishSearch) {
			mFinishSearch = false;
			requestGameList();
			GlobalUtil.hideKeyboard(this.getActivity());
		}
	}


	@Override
	protected void refreshHotWordView() {
		setupGameHotWord();
	}


	@Override
	protected void clickListItem(int position) {
		// Position 0 is the header that SearchMainActivity adds to the list, so the adapter index
		// is position − 1.
		if(position  > 0 ) {
			App item = (App)mGameListAdapter.getItem(position-1);
			if(item != null ) {
				GlobalUtil.startAppDetailActivity(this.getActivity(), item, 5, this.getString(R.string.menu_manager), 110, this.getString(R.string.menu_local_manage), 0, "", 2);
			}
		}
	}


	@Override
	protected void clearSearchResult() {
		// Any adapter is dropped, so the next request builds a new list from offset 0. A request
		// still pending is for the old words: its answer is no longer taken.
		if(mGameListAdapter != null) {
			mGameListAdapter.clear();
			mGameListAdapter = null;
		}
		// The old query's pending answer is no longer delivered here, so it cannot reach the new
		// list.
		mCacheManager.unregister(1000, mGameListRequest, this, true);
		mFinishSearch = true;
	}


	@Override
	protected void initImageUtil() {
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_app_default).showStubImage(R.drawable.ic_app_default).cacheInMemory(true).cacheOnDisc(true).build();
	}
}
