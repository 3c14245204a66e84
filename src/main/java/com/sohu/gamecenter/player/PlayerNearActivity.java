/*
 * Shows players near the device: setup first asks LocationUtil for a position, and only once the
 * application object holds non-empty coordinates does setupData request a page of players. The
 * request is registered with the cache manager under PLAY_NEAR_LIST, and results come back through
 * onCacheSuccess, which fills the adapter and ends paging, or onCacheFailed, which shows a retry
 * area that restarts location. onResume sets isClear after a location was obtained, so the next
 * request starts at offset 0 and the next success empties the adapter first. mListHandler defers
 * adapter refreshes while the list scrolls; icon loads and the scroll-idle event post to it.
 */
package com.sohu.gamecenter.player;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.sohu.gamecenter.R;
import com.sohu.gamecenter.SohuApplication;
import com.sohu.gamecenter.api.ApiParser;
import com.sohu.gamecenter.api.RequestInfoFactory;
import com.sohu.gamecenter.cache.RequestInfo;
import com.sohu.gamecenter.cache.exception.CacheException;
import com.sohu.gamecenter.player.model.UserInfo;
import com.sohu.gamecenter.ui.AbsEnhanceListActivity;
import com.sohu.gamecenter.ui.FuncGuide;
import com.sohu.gamecenter.util.CacheManeger;
import com.sohu.gamecenter.util.GlobalUtil;
import com.sohu.gamecenter.util.IconCache;
import com.sohu.gamecenter.util.LocationUtil;

import java.util.ArrayList;

public class PlayerNearActivity extends AbsEnhanceListActivity {
	/**
	 * Notify ID used both to register the request and to filter the cache callbacks.
	 */
	private static final int PLAY_NEAR_LIST = 0;
	private TextView messageText;
	private PlayerNearAdapter mAdapter;
	private String titleName;
	private LinearLayout processView;
	private LinearLayout errorProcessView;
	private LocationUtil mLocationUtil;
	/**
	 * Becomes true only in onFinish with non-empty coordinates; onResume and the 30-second timer
	 * both read it.
	 */
	private boolean mIsGetLocation = false;
	/**
	 * Makes setupData use offset 0 and makes the next success clear the adapter before adding
	 * rows.
	 */
	private Boolean isClear = false;
	/**
	 * A response with fewer rows than this ends paging.
	 */
	private int mPageSize;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player_interest);
		titleName = getResources().getString(R.string.player_near);
		setupViews();
	}

	@Override
	protected void setupViews() {
		super.setupViews();
		// title bar
		ViewStub stub = (ViewStub) findViewById(R.id.title_bar_viewstub);
		View inflate = stub.inflate();
		TextView title = (TextView) inflate.findViewById(android.R.id.title);
		title.setText(titleName); // title
		/* 返回键 */
		View backBtn = findViewById(R.id.title_left_button);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		processView = (LinearLayout) this.findViewById(R.id.func_guide_frame);
		errorProcessView = (LinearLayout) this
				.findViewById(R.id.fullscreen_error_area);

		// list
		mListView.setOnScrollListener(mScrollListener);
		mAdapter = new PlayerNearAdapter(this, mIconLoadCompleteListener,
				mListView, titleName);
		mListView.setAdapter(mAdapter);
		mPageSize = getPageSize();
		messageText = (TextView) this.findViewById(R.id.message_txt);
		messageText.setVisibility(View.GONE);
		// No data request is made here; setupData runs only from the location callback or from
		// onResume after a location was obtained.
		getLocation();
	}

	@Override
	protected void setupData() {
		// The offset is the number of rows already listed, so with 20 rows shown the next request
		// asks for rows starting at 20.
		int offset = mAdapter.getCount();
		if (isClear) {
			offset = 0;
		}
		// getUserInfo is called before UserInfoUtil.userInfo is read here and later by the
		// adapter's own-user checks.
		UserInfoUtil.getUserInfo(getApplicationContext());
		RequestInfo requestInfo = RequestInfoFactory.getPlayerNearList(
				getApplicationContext(), UserInfoUtil.userInfo, offset,
				mPageSize);
		// The result arrives in onCacheSuccess or onCacheFailed with this notify ID.
		mCacheManager.register(PLAY_NEAR_LIST, requestInfo, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first onResume after onCreate comes before the location callback, so it skips this
		// reload.
		if (mIsGetLocation) {
			FuncGuide.show(processView);
			mListView.setVisibility(View.GONE);
			isClear = true;
			setupData();
		}
	}

	@Override
	public void onCacheSuccess(int notifyID, RequestInfo requestInfo,
			Object response) {
		if (notifyID == PLAY_NEAR_LIST){
			ArrayList<UserInfo> playerNearInfo = ApiParser.getPlayerNearList(
					response.toString(), getApplicationContext());
			// setData(null) swaps in an empty list, so a reload replaces rows instead of appending
			// to them.
			if (isClear) {
				mAdapter.setData(null);
				isClear = false;
			}
			if (playerNearInfo!=null && playerNearInfo.size() > 0) {
				mAdapter.setData(playerNearInfo);
				// For example, with a page size of 20 and 12 rows returned, no further pages are
				// requested.
				if (playerNearInfo.size() < mPageSize) {
					mListView.onLoadFinish(true);
				} else {
					mListView.onLoadComplete();
				}
				// Only this page's rows are saved, not the whole adapter list.
				CacheManeger.saveToFile(getActivity(), playerNearInfo, titleName);
				messageText.setVisibility(View.GONE);
			} else {
				// An empty or unparsable response also ends paging, and shows the no-players
				// message only when no rows are listed.
				mListView.onLoadFinish(true);
				messageText.setVisibility(mAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
				messageText.setText("附近暂无玩家");
			}
			FuncGuide.hide(processView);
			errorProcessView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCacheFailed(int notifyID, RequestInfo requestInfo,
			CacheException error) {
		if (notifyID == PLAY_NEAR_LIST) {
			mListView.setVisibility(View.GONE);
			FuncGuide.hide(processView);
			errorProcessView.setVisibility(View.VISIBLE);
			// A retry goes back through getLocation, not just setupData.
			errorProcessView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					errorProcessView.setVisibility(View.GONE);
					getLocation();
				}
			});
		}
	}

	// 1000: icon loaded, 1001: list update
	protected Handler mListHandler = new Handler() {
		// While scrolling, each message is removed and reposted 200 ms later, so at most one
		// refresh is pending and it runs only once scrolling stops.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				if (mInScroll) {
					this.removeMessages(1000);
					this.sendEmptyMessageDelayed(1000,
							200);
				} else if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				break;
			case 1001:
				if (mInScroll) {
					this.removeMessages(1001);
					this.sendEmptyMessageDelayed(1001,
							200);
				} else if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};

	/**
	 * Written by the scroll listener and read by mListHandler.
	 */
	protected boolean mInScroll;
	private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Any non-idle state puts the adapter in scrolling mode; returning to idle clears it
			// and queues one immediate refresh so visible rows rebind.
			if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				mAdapter.setScrollState(true);
				mInScroll = true;
			} else {
				mAdapter.setScrollState(false);
				mInScroll = false;
				mListHandler
						.removeMessages(1000);
				mListHandler
						.sendEmptyMessage(1000);
			}
			// On every scroll-state change the soft keyboard is hidden if a view holds focus.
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

	protected final IconCache.OnIconLoadCompleteListener mIconLoadCompleteListener = new IconCache.OnIconLoadCompleteListener() {
		@Override
		public void onLoadComplete(String url, boolean successed,
				Drawable drawable) {
			// Removing before sending collapses bursts of icon loads into a single pending
			// refresh.
			if (successed) {
				mListHandler.removeMessages(1000);
				mListHandler.sendEmptyMessage(1000);
			} else {
				GlobalUtil.logV("icon drawable load failure: " + url);
			}
		}
	};

	public void getLocation() {
		FuncGuide.show(processView);
		mListView.setVisibility(View.GONE);
		// The timer also checks this shared flag, so an earlier success cannot suppress a timeout
		// for this attempt.
		mIsGetLocation = false;
		mLocationUtil = new LocationUtil(PlayerNearActivity.this);
		mLocationUtil
				.setRequestLocationListener(new LocationUtil.OnRequestLocationListener() {
					@Override
					public void onStart() {
						/*
						 * 30秒没有获取到位置 就停止获取 提示搜索不到
						 */
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								// The failure path shows a toast and closes the activity 3 seconds
								// later.
								if (!mIsGetLocation) {
									FuncGuide.hide(processView);
									mListView.setVisibility(View.VISIBLE);
									GlobalUtil
											.newtoast(
													PlayerNearActivity.this
															.getApplicationContext(),
													PlayerNearActivity.this
															.getApplicationContext()
															.getString(
																	R.string.player_near_get_loc_fail),
													PlayerNearActivity.this
															.getApplicationContext()
															.getResources()
															.getDrawable(
																	R.drawable.ic_exclamation),
													1);
									new Handler().postDelayed(new Runnable() {
										public void run() {
											PlayerNearActivity.this.finish();
										}
									}, 3000);
								}
							}
						}, 30000);
					}

					@Override
					public void onFinish(BDLocation location) {
						// With a null location, the coordinates already held by the application
						// are kept, and the check below can still succeed on them.
						if (location != null) {
							// Latitude is stored as X and longitude as Y.
							getSohuApplication().setCoordX(
									String.valueOf(location.getLatitude()));// 将收到的坐标放到application中保存
							getSohuApplication().setCoordY(
									String.valueOf(location.getLongitude()));// 将收到的坐标放到application中保存
							getSohuApplication().setCityCode(
									location.getCityCode());
							getSohuApplication().setCityName(
									location.getCity());
						}
						String x = ((SohuApplication) getApplicationContext())
								.getCoordX();
						String y = ((SohuApplication) getApplicationContext())
								.getCoordY();
						// Missing or empty coordinates are handled like the timeout: a toast, then
						// finish after 3 seconds.
						if (x == null || x.equals("") || y == null
								|| y.equals("")) {
							FuncGuide.hide(processView);
							mListView.setVisibility(View.VISIBLE);
							GlobalUtil
									.newtoast(
											PlayerNearActivity.this
													.getApplicationContext(),
											PlayerNearActivity.this
													.getApplicationContext()
													.getString(
															R.string.player_near_get_loc_fail),
											PlayerNearActivity.this
													.getApplicationContext()
													.getResources()
													.getDrawable(
															R.drawable.ic_exclamation),
											1);
							new Handler().postDelayed(new Runnable() {
								public void run() {
									PlayerNearActivity.this.finish();
								}
							}, 3000);
						} else {
							// Set before requesting data so the pending 30-second timer no longer
							// reports failure.
							mIsGetLocation = true;
							setupData();
						}
					}
				});
		// The listener is registered only after its callback is set.
		mLocationUtil.regeistLoctionLintener();
	}
}
