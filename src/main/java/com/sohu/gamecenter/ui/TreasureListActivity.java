/*
 * Shows the signed-in user's treasure list of GiftInfo items page by page in a pull-to-refresh
 * ActionListView, loading through the inherited mCacheManager with this activity as the callback.
 * mStartIndex is the server offset, mPageSize the page length, isLoading limits requests to one at
 * a time, and isRefresh marks a response whose rows must replace the old ones. Pull-to-refresh,
 * taps on the error view and load-more all go through requestMyTreasure. onCacheSuccess fills the
 * adapter, advances the offset, caches the list under MY_TREASURE_TAG and resets the flags, while
 * onCacheFailed only resets the list widgets and flags. A user id of 0 means nobody is signed in:
 * no request is sent and onResume hides the list.
 */
package com.sohu.gamecenter.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.api.ApiParser;
import com.sohu.gamecenter.api.RequestInfoFactory;
import com.sohu.gamecenter.cache.RequestInfo;
import com.sohu.gamecenter.cache.exception.CacheException;
import com.sohu.gamecenter.gifts.MyTreasureAdapter;
import com.sohu.gamecenter.model.GiftInfo;
import com.sohu.gamecenter.player.PersonalInfo.UserInfoUtil;
import com.sohu.gamecenter.player.model.UserInfo;
import com.sohu.gamecenter.ui.view.ActionListView;
import com.sohu.gamecenter.util.CacheManeger;
import com.sohu.gamecenter.util.GlobalUtil;
import com.sohu.gamecenter.util.NetUtil;

import java.util.ArrayList;

public class TreasureListActivity extends AbsEnhanceListActivity {

	private MyTreasureAdapter mTreasureAdapter;
	private ActionListView mTreasureListView;
	private LinearLayout mFuncGuideView;
	private LinearLayout mTreasureEmptyView;
	private TextView mEmptyTextView;
	private LinearLayout mErrorView;

	/**
	 * Offset of the next page to request: 0 for the first page and after every refresh, then one
	 * page further after each non-empty response.
	 */
	private int mStartIndex = 0;
	private int mPageSize;
	private static final String MY_TREASURE_TAG="my_treasure_tag";
	private UserInfo userInfo;
	/**
	 * Set when a request is registered and cleared in both callbacks; calls to requestMyTreasure
	 * while it is true send nothing.
	 */
	private boolean isLoading = false;
	private boolean isRefresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_prepaid_listview);
		// Read only here, so a sign-in that happens later is not seen by this activity instance.
		userInfo = UserInfoUtil.getUserInfo(this);
		mPageSize = getPageSize();
		initViews();
		requestMyTreasure();
	}
    
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, hiding the list while no user is signed in.
		checkLoginIn();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void initViews() {
		((ViewStub) findViewById(R.id.title_bar_viewstub)).inflate();
		((TextView) findViewById(android.R.id.title)).setText(R.string.treasure);
		View backBtn = findViewById(R.id.title_left_button);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		mTreasureListView = (ActionListView)findViewById(R.id.action_listview);
		mTreasureListView.setOnItemClickListener(this);
		// With no network the refresh spinner is ended at once; otherwise the offset returns to 0
		// and isRefresh makes the response replace the old rows.
		mTreasureListView.setonRefreshListener(new ActionListView.OnRefreshListener() {
			public void onRefresh() {
				if (NetUtil.checkNet(TreasureListActivity.this)) {
					isRefresh = true;
					mStartIndex = 0;
					requestMyTreasure();
				} else {
					mTreasureListView.onRefreshComplete();
					GlobalUtil.shortToast(TreasureListActivity.this, 
							R.string.toast_check_update_latest_no_network, 
							getResources().getDrawable(R.drawable.ic_no));
				}
			}
		});
		mTreasureAdapter = new MyTreasureAdapter(this, mCacheManager);
		mTreasureListView.setAdapter(mTreasureAdapter);
		// Load-more keeps the current offset, so it asks for the page after the rows already
		// shown.
		mTreasureListView.setOnLoadMoreListener(new ActionListView.OnLoadMoreListener() {
			public void onLoadMore() {
				if (NetUtil.checkNet(TreasureListActivity.this)) {
					requestMyTreasure();
				} else {
					mTreasureListView.onLoadComplete();
					GlobalUtil.shortToast(TreasureListActivity.this, 
							R.string.toast_check_update_latest_no_network, 
							getResources().getDrawable(R.drawable.ic_no));
				}
			}
		});

		mFuncGuideView = (LinearLayout)findViewById(R.id.func_guide_frame);
		mErrorView = (LinearLayout)findViewById(R.id.fullscreen_error_area);
		// Tapping the error view restarts from the first page as a refresh.
		mErrorView.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View view) {
				isRefresh = true;
				mStartIndex = 0;
				requestMyTreasure();
			}
		});
		mTreasureEmptyView = (LinearLayout)findViewById(R.id.gift_empty_ll);
		mEmptyTextView = (TextView)findViewById(R.id.gift_empty_tx);
	}
	
	private void requestMyTreasure() {
		if (userInfo.mId != 0) {
			// The guide is shown only while nothing is listed, and both callbacks hide it again.
			if (mTreasureAdapter == null || mTreasureAdapter.getCount() == 0) {
				FuncGuide.show(mFuncGuideView);
			}
			if (!isLoading) {
				// Requests mPageSize items from offset mStartIndex for this user id, with notify
				// id 0.
				RequestInfo requestInfo = RequestInfoFactory.getRquestMyTreasureList(this, mStartIndex,mPageSize,userInfo.mId);
				mCacheManager.register(0, requestInfo, this);
				isLoading = true;
			}
		}
	}

	/**
	 * Type 1 opens the gift detail screen, and any other type opens the gift card detail screen;
	 * null rows are ignored.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		GiftInfo info = (GiftInfo)parent.getAdapter().getItem(position);
		if (info != null) {
			if (1 == info.type) {
				GlobalUtil.startGiftDetailActivity(this, info.mId, info.name);
			} else {
				GlobalUtil.startGiftCardDetailActivity(this, info.mId, info.name);
			}
		}
	}

	@Override
	public void onCacheSuccess(int notifyID, RequestInfo requestInfo,
			Object response) {

		mTreasureListView.setVisibility(View.VISIBLE);
		// The response is parsed from its string form; null or empty results go to the else branch
		// below.
		ArrayList<GiftInfo> parserTreasureList = ApiParser.parserMyTreasureList(response.toString());
		if(parserTreasureList!=null && parserTreasureList.size() != 0){
			// A refresh replaces the rows. Either way the offset moves one page, e.g. 0 to 20 when
			// mPageSize is 20.
			if (isRefresh)
				mTreasureAdapter.clear();
			mStartIndex += mPageSize;	
			mTreasureAdapter.setSources(parserTreasureList);
			mTreasureAdapter.setImageLoader(imageLoader, animateFirstDisplayListener);
			// A short page means the server has no more rows: e.g. 12 rows with a page size of 20
			// ends load-more, while a full page of 20 leaves it on.
			if(parserTreasureList.size()<mPageSize){
				mTreasureListView.onLoadFinish(true);
			}else{
				mTreasureListView.onLoadComplete();
			}
			// 保存缓存
			ArrayList<GiftInfo> sources = mTreasureAdapter.getSources();
			if (sources != null) {
				CacheManeger.saveToCache(this, sources, MY_TREASURE_TAG);
			}	
			mTreasureEmptyView.setVisibility(View.GONE);
		}else{		
			// An empty refresh response clears the list, shows the empty message and overwrites
			// the cache with that empty or null result.
			if(isRefresh && (parserTreasureList == null || parserTreasureList.size() == 0)){
				mTreasureAdapter.clear();
				mTreasureAdapter.notifyDataSetChanged();
				mTreasureEmptyView.setVisibility(View.VISIBLE);
				mEmptyTextView.setText(getString(R.string.treasure_empty));
				// 保存缓存
				CacheManeger.saveToCache(this, parserTreasureList, MY_TREASURE_TAG);
			}
			// An empty page also ends load-more, since later offsets would return nothing more.
			mTreasureListView.onLoadFinish(true);
			// 仓库为空界面提示
			if(mTreasureAdapter.getCount() == 0){
				mTreasureEmptyView.setVisibility(View.VISIBLE);
				mEmptyTextView.setText(getString(R.string.treasure_empty));
			}
		}
		// Runs for both branches: ends the refresh spinner, clears isRefresh, hides the guide and
		// error view, and clears isLoading so the next request can go out.
		mTreasureListView.onRefreshComplete();
		isRefresh = false;
		FuncGuide.hide(mFuncGuideView);
		mErrorView.setVisibility(View.GONE);
		isLoading = false;
	}

	@Override
	public void onCacheFailed(int notifyID, RequestInfo requestInfo,
			CacheException error) {
		// With the network up, a failure shows no message; without it, the full-screen error view
		// appears only when there are no rows left to show.
		if (!NetUtil.checkNet(this)) {
			if (mTreasureAdapter.getCount() == 0) {
				mErrorView.setVisibility(View.VISIBLE);
			} else {
				mErrorView.setVisibility(View.GONE);
			}
			GlobalUtil.shortToast(this, R.string.toast_check_update_latest_no_network, getResources().getDrawable(R.drawable.ic_no));
		}
		// Ends the load-more and refresh states so the user can try again.
		mTreasureListView.onLoadComplete();
		FuncGuide.hide(mFuncGuideView);
		mTreasureListView.onRefreshComplete();
		isLoading = false;
	}

	private void checkLoginIn() {
		// Hides the guide and the list when nobody is signed in; nothing in this class makes the
		// list visible again except a successful response.
		if (userInfo.mId == 0) {
			FuncGuide.hide(mFuncGuideView);
			if (mTreasureListView != null) {
				mTreasureListView.setVisibility(View.GONE);
			}
		}
	}
}
