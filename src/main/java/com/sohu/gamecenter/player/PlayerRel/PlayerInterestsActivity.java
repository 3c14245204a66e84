/*
 * Shows a paged list of players the user may be interested in, fetched through the cache manager.
 * onResume sets isClear and calls setupData, which works out the request offset, shows the loading
 * view and registers a request under PLAY_INTEREST_LIST. The result comes back through
 * onCacheSuccess or onCacheFailed. Success fills the adapter and decides whether more pages can
 * load; failure shows an error area whose click retries. While the list scrolls, the scroll
 * listener and mListHandler hold off adapter refreshes.
 */
package com.sohu.gamecenter.player.PlayerRel;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.api.ApiParser;
import com.sohu.gamecenter.api.RequestInfoFactory;
import com.sohu.gamecenter.cache.RequestInfo;
import com.sohu.gamecenter.cache.exception.CacheException;
import com.sohu.gamecenter.player.PersonalInfo.UserInfoUtil;
import com.sohu.gamecenter.player.model.UserInfo;
import com.sohu.gamecenter.ui.AbsEnhanceListActivity;
import com.sohu.gamecenter.ui.FuncGuide;
import com.sohu.gamecenter.util.CacheManeger;

import java.util.ArrayList;

/**
 * 可能感兴趣的玩家列表
 */
public class PlayerInterestsActivity extends AbsEnhanceListActivity {

	/**
	 * Notify id that links the registered request to its callbacks; both callbacks ignore any
	 * other id.
	 */
	private static final int		PLAY_INTEREST_LIST		= 12;

	private PlayerInterestAdapter	mAdapter;
	/**
	 * True from onResume until the next successful response, so the request starts at offset 0 and
	 * the old rows are dropped. onCacheFailed leaves it set, so a retry also starts at offset 0.
	 */
	private Boolean					isClear					= false;
	/**
	 * Written by mScrollListener and read by mListHandler to postpone refreshes while the list
	 * moves.
	 */
	protected boolean				mInScroll;
	private String					titleName;
	private LinearLayout			processView;				// 加载中效果
	private LinearLayout			errorProcessView;			// 加载失败效果
	private TextView				messageText;
	private int						mPageSize;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player_interest);
		titleName = getResources().getString(R.string.player_interest_fm);
		setupViews();
	};

	@Override
	protected void setupViews() {
		super.setupViews();
		TextView titleText = (TextView) ((ViewStub) findViewById(R.id.title_bar_viewstub)).inflate().findViewById(
				android.R.id.title);
		titleText.setText(titleName);
		View backBtn = findViewById(R.id.title_left_button);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		processView = (LinearLayout) findViewById(R.id.func_guide_frame);
		errorProcessView = (LinearLayout) findViewById(R.id.fullscreen_error_area);
		mListView.setOnScrollListener(mScrollListener);
		mAdapter = new PlayerInterestAdapter(this, imageLoader, mListView, titleName);
		mListView.setAdapter(mAdapter);
		// Used both as the request size and, in onCacheSuccess, to detect the last page.
		mPageSize = getPageSize();
		messageText = (TextView) findViewById(R.id.message_txt);
		messageText.setVisibility(View.GONE);
	};

	@Override
	protected void setupData() {
		// The offset is the number of rows already loaded. For example, 20 rows with isClear false
		// requests from 20, while isClear forces 0.
		int nRankCount = mAdapter.getCount();
		if (isClear) {
			nRankCount = 0;
		}
		// The list stays hidden behind the loading view until one of the callbacks runs.
		FuncGuide.show(processView);
		mListView.setVisibility(View.GONE);
		UserInfo mUserInfo = UserInfoUtil.getUserInfo(getApplicationContext());
		RequestInfo info = RequestInfoFactory
				.getPlayerInterestList(getApplicationContext(), mUserInfo, nRankCount, mPageSize);
		mCacheManager.register(PLAY_INTEREST_LIST, info, this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every return to the screen reloads from the first page.
		isClear = true;
		setupData();
	}

	protected Handler	mListHandler	= new Handler() {
											@Override
											public void handleMessage(Message msg) {
												// For both 1000 and 1001, while scrolling the
												// handler drops pending copies and reposts the
												// message 200 ms later, so one refresh stays queued
												// until scrolling stops.
												switch (msg.what) {
												case 1000:
													if (mInScroll) {
														removeMessages(1000);
														sendEmptyMessageDelayed(1000, 200);
														break;
													}

													if (mAdapter != null) {
														mAdapter.notifyDataSetChanged();
													}
													break;
												case 1001:
													if (mInScroll) {
														removeMessages(1001);
														sendEmptyMessageDelayed(1001, 200);
														break;
													}
													if (mAdapter != null) {
														mAdapter.notifyDataSetChanged();
													}
													break;
												default:
													break;
												}
											}
										};

	private AbsListView.OnScrollListener	mScrollListener	= new AbsListView.OnScrollListener() {

													@Override
													public void onScrollStateChanged(AbsListView view, int scrollState) {
														// Any non-idle state, touch or fling, counts as
														// scrolling.
														if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
															mAdapter.setScrollState(true);
															mInScroll = true;
														}
														else {
															mAdapter.setScrollState(false);
															mInScroll = false;
															// On reaching idle, any pending refresh is replaced
															// by an immediate one so the rows redraw.
															mListHandler.removeMessages(1000);
															mListHandler.sendEmptyMessage(1000);
														}
														// Each scroll state change also hides the soft
														// keyboard if a view has focus.
														InputMethodManager inputManager = (InputMethodManager) getBaseContext()
																.getSystemService(Context.INPUT_METHOD_SERVICE);
														if (getWindow().getCurrentFocus() != null) {
															inputManager.hideSoftInputFromWindow(getWindow()
																	.getCurrentFocus().getWindowToken(), 0);
														}
													}

													@Override
													public void onScroll(AbsListView view, int firstVisibleItem,
															int visibleItemCount, int totalItemCount) {

													}
												};

	@Override
	public void onCacheSuccess(int notifyID, RequestInfo requestInfo, Object response) {
		if (PLAY_INTEREST_LIST == notifyID) {
			ArrayList<UserInfo> mPlayerInterestInfoList = ApiParser.getPlayerInterestList(response.toString(),
					getApplicationContext());
			if (isClear) {
				// setData(null) is called only on the first response after a reload, before the
				// new page is added.
				mAdapter.setData(null);
				isClear = false;
			}
			if (mPlayerInterestInfoList != null && mPlayerInterestInfoList.size() > 0) {
				mAdapter.setData(mPlayerInterestInfoList);
				// A short page marks the end. With a page size of 20, 12 results call
				// onLoadFinish(true), while 20 results call onLoadComplete so another page can
				// load.
				if (mPlayerInterestInfoList.size() < mPageSize) {
					mListView.onLoadFinish(true);
				}
				else {
					mListView.onLoadComplete();
				}
				// Only a non-empty page is saved, under the title string.
				CacheManeger.saveToFile(getActivity(), mPlayerInterestInfoList, titleName);
				messageText.setVisibility(View.GONE);
			}
			else {
				// An empty or unparsed response also ends paging; the empty message appears only
				// if the adapter holds no rows at all.
				mListView.onLoadFinish(true);
				if (mAdapter.getCount() == 0) {
					messageText.setVisibility(View.VISIBLE);
					messageText.setText("暂没有找到可能感兴趣的玩家");
				}
			}
			// Every successful response, empty or not, hides the loading and error views and shows
			// the list.
			FuncGuide.hide(processView);
			errorProcessView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCacheFailed(int notifyID, RequestInfo requestInfo, CacheException error) {
		if (PLAY_INTEREST_LIST == notifyID) {
			mListView.setVisibility(View.GONE);
			FuncGuide.hide(processView);
			errorProcessView.setVisibility(View.VISIBLE);
			// The retry reuses setupData, so the offset again comes from isClear and the current
			// row count.
			errorProcessView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setupData();
				}
			});
		}
	}

}
