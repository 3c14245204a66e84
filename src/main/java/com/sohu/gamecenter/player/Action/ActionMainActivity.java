/*
 * Hosts a two-tab screen: the first tab pages through an action list for the signed-in user, and
 * the second pages through nearby players once a location fix exists. Each tab keeps its own list,
 * adapter, start index and clear/end flags. setupData registers a paged request with mCacheManager
 * under the tab's notify id, and onCacheSuccess or onCacheFailed then updates that tab's list and
 * views. Tab switches, pull-to-refresh, load-more, retry clicks and broadcasts all lead into
 * setupData or, for the nearby tab, into getLocation, which calls setupData once coordinates are
 * stored. A shared handler holds back adapter refreshes while a list is scrolling.
 */
package com.sohu.gamecenter.player.Action;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.sohu.gamecenter.Constants;
import com.sohu.gamecenter.R;
import com.sohu.gamecenter.SohuApplication;
import com.sohu.gamecenter.api.ApiParser;
import com.sohu.gamecenter.api.RequestInfoFactory;
import com.sohu.gamecenter.cache.RequestInfo;
import com.sohu.gamecenter.cache.exception.CacheException;
import com.sohu.gamecenter.model.IDataItem;
import com.sohu.gamecenter.player.PersonalInfo.UserInfoUtil;
import com.sohu.gamecenter.player.PlayerRel.PlayerNearAdapter;
import com.sohu.gamecenter.player.model.ActionInfo;
import com.sohu.gamecenter.player.model.UserInfo;
import com.sohu.gamecenter.ui.AbsEnhanceListActivity;
import com.sohu.gamecenter.ui.FuncGuide;
import com.sohu.gamecenter.ui.view.ActionListView;
import com.sohu.gamecenter.ui.view.HorizonScrollTabWidget;
import com.sohu.gamecenter.util.CacheManeger;
import com.sohu.gamecenter.util.GlobalUtil;
import com.sohu.gamecenter.util.LocationUtil;
import com.sohu.gamecenter.util.NetUtil;

import java.util.ArrayList;

/**
 * Receives tab switches from the tab widget and pull-to-refresh from both lists; item clicks and
 * cache callbacks are wired through the base list activity.
 */
public final class ActionMainActivity extends AbsEnhanceListActivity implements
		HorizonScrollTabWidget.OnScrollListenner, ActionListView.OnRefreshListener {

	private HorizonScrollTabWidget mTabWidget;
	/**
	 * Tab positions, matching the order in which onCreate attaches the two content layouts;
	 * setupData, the cache callbacks and the scroll listener all branch on them.
	 */
	private final int INDEX_TAB_ACTION = 0;
	private final int INDEX_TAB_NEAR = 1;
	
	/**
	 * Notify ids handed to mCacheManager; the cache callbacks switch on them to tell the two tabs'
	 * responses apart.
	 */
	private final int CACHE_ID_GET_ACTION_LIST = 0; 
	private final int CACHE_PLAY_NEAR_LIST_ID = 1;
	
	// near
	private PlayerNearAdapter mNearAdapter;
	private ActionListView mNearListView;
	private View mNearProgressView;
	private TextView mNearMessageText;
	private ArrayList<IDataItem> mNearList;
	private Button mNearLoginBtn;
	private TextView mNearLoginText;
	private LinearLayout mNearLoginLL;
	private View mNearFullscreenErrorView;
	
	// action
	private int mActionStartIndex = 0;
	private ActionListAdapter mActionAdapter;
	private ActionListView mActionListView;
	private View mActionProgressView;
	private TextView mActionMessageText;
	private ArrayList<IDataItem> mActionList;
	private Button mLoginBtn;
	private TextView mLoginText;
	private LinearLayout mLoginLL;
	private View mActionFullscreenErrorView;
	
	/**
	 * Rows per request; also the threshold below which a returned page is treated as the last one.
	 */
	private int mPageSize;
	
	/**
	 * Offset of the next nearby page, set to the list size after each successful load; 0 means the
	 * tab has shown nothing yet, so onScrollToTab loads it.
	 */
	private int mNearStartIndex = 0;
	/**
	 * When true, the next response replaces the list instead of being appended; setupData sets the
	 * flag whenever it is called with offset 0.
	 */
	private boolean mActionIsClear = true;
	/**
	 * Set just before a request is registered and cleared by its success or failure callback, so
	 * it marks a request in flight; onRefresh declines to refresh while it is set.
	 */
	private boolean mActionIsEnd = false;
	private boolean mNearIsClear = false;
	private boolean mNearIsEnd = false;
	private LocationUtil mLocationUtil;
	/**
	 * Becomes true once usable coordinates are stored; it stops onScrollToTab from starting
	 * another location request on later tab switches.
	 */
	private boolean mIsGetLocation = false;
	/**
	 * Passed as the name argument when nearby results are saved through CacheManeger.saveToFile.
	 */
	private String mNearTitleName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_action_main);

		mTabWidget = (HorizonScrollTabWidget) findViewById(R.id.action_horizon_scroll_tab_widget);
		mTabWidget.initTabViews(getResources().getStringArray(
				R.array.tab_action_main));
		mTabWidget.setOnScrollListenner(this);
		// Tab contents must be attached before setupViews, because each tab's views are looked up
		// inside its content view.
		mTabWidget.setContentViewToTab(R.layout.activity_action_list,
				INDEX_TAB_ACTION);
		mTabWidget.setContentViewToTab(R.layout.activity_player_near,
				INDEX_TAB_NEAR);

		mNearTitleName = getResources().getString(R.string.player_near);
		
		// The page size is read again on each first-time tab load in onScrollToTab.
		mPageSize = getPageSize();
		setupViews();
		mTabWidget.setCurrentTab(0);
		
		// The receiver stays registered until onDestroy unregisters it.
		registerIntentReceivers();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		unregisterIntentReceivers();
		super.onDestroy();
	}

	@Override
	public void onScrollToTab(int index) {
		// A start index of 0 means the tab has never loaded rows, so a fresh load begins;
		// otherwise only the adapter is redrawn.
		int currentStartIndex = getStartIndexByTabId(index);
		if (currentStartIndex == 0) {
			mPageSize = getPageSize();

			if (index ==  INDEX_TAB_NEAR) {
				// The nearby tab loads through getLocation, which calls setupData on success; once
				// a fix has been taken, switching back to a still-empty nearby tab starts nothing.
				if(!mIsGetLocation){
					getLocation();
				}
			}else {
				// The offset comes from the widget's current tab, not from the index argument.
				setupData(index, getDataStartIndex());
			}

		} else {
			if (index == INDEX_TAB_ACTION) {
				mActionAdapter.notifyDataSetChanged();
			}else{
				mNearAdapter.notifyDataSetChanged();
			}
		}
	}

	private void registerIntentReceivers() {
		IntentFilter filter = new IntentFilter();
		// Custom broadcasts handled by mActionMainReceiver: download finished, user changed, and
		// follow state changed.
		filter.addAction("sohu.intent.action.DOWNLOAD_FINISH");
		filter.addAction("sohu.intent.action.ACTION_CHANGED_USER");
		filter.addAction("sohu.intent.action.ACTION_ATTE_STATE_CHANGE");
		registerReceiver(mActionMainReceiver, filter);
	}
	
	private void unregisterIntentReceivers() {
		unregisterReceiver(mActionMainReceiver);
	}
	
	/**
	 * Starts a page request for the given tab at startIndex, or shows the login panel when no
	 * signed-in user (null or id 0) exists; offset 0 marks the next response as a replacement of
	 * the list.
	 */
	protected void setupData(int tabId, int startIndex) {
		UserInfo userInfo = UserInfoUtil.getUserInfo(getApplicationContext());
		switch (tabId) {
		case INDEX_TAB_ACTION:
			if (startIndex ==  0) {
				mActionIsClear = true;
			}
			if (userInfo != null) {
				mActionMessageText.setText(R.string.action_empty_please_att);
				mActionMessageText.setVisibility(View.GONE);
				mActionFullscreenErrorView.setVisibility(View.GONE);
				// The progress frame is shown only when nothing is listed yet, so a load-more
				// request leaves the existing rows visible.
				if (mActionAdapter.getCount() == 0) {
					mActionListView.setVisibility(View.GONE);
					FuncGuide.show(mActionProgressView);
				} else {
					mActionListView.setVisibility(View.VISIBLE);
					FuncGuide.hide(mActionProgressView);
				}
                mActionIsEnd = true;
				RequestInfo requestInfo = RequestInfoFactory
						.getActionListRequest(this, userInfo.mId, startIndex, mPageSize, 1);
				mCacheManager.register(CACHE_ID_GET_ACTION_LIST, requestInfo,
						this);
				mLoginLL.setVisibility(View.GONE);
			}
			// The login panel replaces the list only on a fresh load, so a logged-out load-more
			// leaves the rows already shown in place.
			if(userInfo == null || userInfo.mId == 0){
				if(mActionIsClear){
					FuncGuide.hide(mActionProgressView);
					mActionListView.setVisibility(View.GONE);
					mActionFullscreenErrorView.setVisibility(View.GONE);
					mLoginLL.setVisibility(View.VISIBLE);
				}
			}
			
			break;
		case INDEX_TAB_NEAR:
			if (startIndex ==  0) {
				mNearIsClear = true;
			}
            // The nearby flag is set before the login check, so it stays set if no request is
            // made.
            mNearIsEnd = true;
			
			if (userInfo == null || userInfo.mId == 0) {
				
				FuncGuide.hide(mNearProgressView);
				mNearListView.setVisibility(View.GONE);
				mNearFullscreenErrorView.setVisibility(View.GONE);
				mNearLoginLL.setVisibility(View.VISIBLE);
			} else {
				UserInfoUtil.getUserInfo(getApplicationContext());
				RequestInfo requestInfo = RequestInfoFactory
						.getPlayerNearList(getApplicationContext(), userInfo, startIndex, mPageSize);
				mCacheManager.register(CACHE_PLAY_NEAR_LIST_ID, requestInfo, ActionMainActivity.this);
				
				mNearLoginLL.setVisibility(View.GONE);
			}
			
			break;
		default:
			break;
		}
		
	}

	/**
	 * Returns the stored offset for the given tab, or 0 for any other index.
	 */
	public int getStartIndexByTabId(int index) {
		int startIndex = 0;
		switch (index) {
		case INDEX_TAB_ACTION:
			startIndex = mActionStartIndex;
			break;
		case INDEX_TAB_NEAR:
			startIndex = mNearStartIndex;
			break;
		default:
			break;
		}
		return startIndex;
	}

	/**
	 * Returns the offset for the widget's current tab, or -1 when that index is neither tab.
	 */
	public int getDataStartIndex() {
		int tabIndex = -1;
		int currentTabIndex = mTabWidget.getCurrentTabIndex();
		switch (currentTabIndex) {
		case INDEX_TAB_ACTION:
			tabIndex = mActionStartIndex;
			break;
		case INDEX_TAB_NEAR:
			tabIndex = mNearStartIndex;
			break;
		default:
			break;
		}
		return tabIndex;
	}
	
	@Override
	protected void setupViews() {
		setUpActionViews();
		setUpNearViews();
		
	}
	
	/**
	 * Written by mActionMainScrollListener; true from the first non-idle scroll state until the
	 * list comes to rest.
	 */
	protected boolean mActionMainInScroll = false;
	/**
	 * Refreshes the visible tab's adapter, deferring while a list scrolls; message 1000 comes from
	 * the scroll listener going idle and 1001 from the download-finished broadcast.
	 */
	protected Handler mActionMainListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				if (mActionMainInScroll) { // 如果还在fling，则跳过此次刷新操作
					// Removing before re-sending keeps at most one pending message of this kind,
					// which is checked again every 200 ms until scrolling stops.
					mActionMainListHandler.removeMessages(1000);
					mActionMainListHandler.sendEmptyMessageDelayed(1000, 200);
				} else {
					// Only the adapter of the tab on screen is refreshed.
					if(mTabWidget.getCurrentTabIndex() == INDEX_TAB_ACTION){
						mActionAdapter.notifyDataSetChanged();
					}else{
						mNearAdapter.notifyDataSetChanged();
					}
				}
				break;
			case 1001:
				if (mActionMainInScroll) { // 如果还在fling，则跳过此次刷新操作
					mActionMainListHandler.removeMessages(1001);
					mActionMainListHandler.sendEmptyMessageDelayed(1001, 200);
				} else {
					if(mTabWidget.getCurrentTabIndex() == INDEX_TAB_ACTION){
						mActionAdapter.notifyDataSetChanged();
					}else{
						mNearAdapter.notifyDataSetChanged();
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	private BroadcastReceiver mActionMainReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			GlobalUtil.logV("receive broadcast:" + intent.getAction());
			if (TextUtils.equals(action, "sohu.intent.action.DOWNLOAD_FINISH")) {
				// Coalesces repeated download notices into one pending refresh.
				mActionMainListHandler.removeMessages(1001);
				mActionMainListHandler.sendEmptyMessage(1001);
			} else if (TextUtils.equals(action, "sohu.intent.action.ACTION_CHANGED_USER")) {
				// Reloads both tabs from offset 0 so that rows fetched for the previous user are
				// replaced.
				setupData(0, 0);
				setupData(1, 0);
			} else if (TextUtils.equals(action, "sohu.intent.action.ACTION_ATTE_STATE_CHANGE")) {
				// Nothing to update until nearby players have been listed.
				if (mNearList == null) {
					return ;
				}
				if (mNearList.size() <= 0) {
					return ;
				}
				// An id of 0, which is also the default when the extra is absent, is ignored.
				long userId = intent.getLongExtra("user_id", 0L);
				int state = intent.getIntExtra("atte_state", 0);
				if (0L == userId) {
					return ;
				}
				// Items are cast to UserInfo; only the first row with the matching id gets the new
				// follow state.
				for (IDataItem item : mNearList) {
					if (((UserInfo)item).mId == userId) {
						((UserInfo)item).mAtte = state;
						if (null != mNearAdapter) {
							mNearAdapter.notifyDataSetChanged();
						}
						break;
					}
				}
			}
		}
	};
	
	/**
	 * Binds the action tab's list, load-more, retry and login views, and creates its adapter over
	 * mActionList, which onCacheSuccess fills.
	 */
	public void setUpActionViews(){
		mActionListView = (ActionListView) mTabWidget.getTabContentByIndex(INDEX_TAB_ACTION)
				.findViewById(R.id.action_listview);
		mActionListView.setDividerHeight(0);
		mActionListView.setonRefreshListener(this);
		mActionListView.setDivider(null);
		mActionListView.setOnItemClickListener(this);
		mActionListView.setOnScrollListener(mActionMainScrollListener);
		mActionListView.setOnLoadMoreListener(new ActionListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				UserInfo userInfo = UserInfoUtil.getUserInfo(getApplicationContext());
				// Reads a boolean extra from the intent that started this activity and, when it is
				// true, sets the global load-more flag; this method only ever sets it to true.
				boolean load_more = getIntent().getBooleanExtra("load_mose", false);
				if(load_more){
					Constants.isLoadMore = true;
				}
				
				UserInfoUtil.getUserInfo(getApplicationContext());
				
				// The adapter's row count is the next offset: with 20 rows shown, the request
				// starts at 20 and its rows are appended.
				if (userInfo != null && userInfo.mId != 0) {
					int count = mActionAdapter.getCount();
					mActionIsClear = false;
					setupData(INDEX_TAB_ACTION, count);
				} else {
					// With no signed-in user, paging is marked finished and a login prompt is
					// shown instead of a request.
					mActionListView.onLoadFinish(true);
					Toast.makeText(ActionMainActivity.this, R.string.please_login,
							Toast.LENGTH_LONG).show();
				}
				
			}
		});
		mActionList = new ArrayList<IDataItem>();
		mActionAdapter = new ActionListAdapter(this, mActionList, imageLoader,options);
		mActionListView.setAdapter(mActionAdapter);
		mActionProgressView = mTabWidget.getTabContentByIndex(INDEX_TAB_ACTION).findViewById(R.id.func_guide_frame);
		mActionFullscreenErrorView = mTabWidget.getTabContentByIndex(INDEX_TAB_ACTION).findViewById(R.id.fullscreen_error_area);
		mActionMessageText = (TextView) mTabWidget.getTabContentByIndex(INDEX_TAB_ACTION).findViewById(R.id.message_txt);
		
		// The retry target is the fullscreen error area itself; clicking it reloads the first page
		// only for a signed-in user.
		View retryBtn = mTabWidget.getTabContentByIndex(INDEX_TAB_ACTION).findViewById(R.id.fullscreen_error_area);
		if (retryBtn != null) {
			retryBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					UserInfo userInfo = UserInfoUtil.getUserInfo(getApplicationContext());
					if (userInfo != null && userInfo.mId !=  0) {
						setupData(0, 0);
					} 
				}
			});
		}
		
		mActionMessageText.setVisibility(View.GONE);
		mActionMessageText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserInfo userInfo = UserInfoUtil.getUserInfo(getApplicationContext());
				if (userInfo != null && userInfo.mId != 0) {
					setupData(0, 0);
				}
			}
		});
		
		mLoginLL = (LinearLayout) mTabWidget.getTabContentByIndex(INDEX_TAB_ACTION).findViewById(R.id.action_login_ll);
		mLoginText = (TextView) mTabWidget.getTabContentByIndex(INDEX_TAB_ACTION).findViewById(R.id.gift_login_text);
		mLoginText.setText(R.string.action_login);
		mLoginBtn = (Button) mTabWidget.getTabContentByIndex(INDEX_TAB_ACTION).findViewById(R.id.gift_login_btn);
		mLoginBtn.setText(R.string.user_login_btn);
		// Asks for login by broadcast; this activity itself does not handle that action.
		mLoginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction("gift_to_login");
				sendBroadcast(intent);
			}
		});
	}
	
	/**
	 * Binds the nearby tab's views; load-more and retry work like the action tab's, except that
	 * retry goes through getLocation.
	 */
	public void setUpNearViews(){
		mNearListView = (ActionListView) mTabWidget.getTabContentByIndex(INDEX_TAB_NEAR)
				.findViewById(R.id.action_listview);
		mNearListView.setDividerHeight(0);
		mNearListView.setonRefreshListener(this);
		mNearListView.setOnItemClickListener(this);
		mNearListView.setDivider(null);
		mNearListView.setOnScrollListener(mActionMainScrollListener);
		mNearListView.setOnLoadMoreListener(new ActionListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Appends from the current row count; unlike the action tab, no login check is
				// made here, as setupData performs it.
				int count = mNearAdapter.getCount();
				mNearIsClear = false;
				setupData(INDEX_TAB_NEAR, count);
			}

		});
		mNearList = new ArrayList<IDataItem>();
		mNearAdapter = new PlayerNearAdapter(this, mNearList, imageLoader,
				mNearListView,"");
		mNearListView.setAdapter(mNearAdapter);
		mNearProgressView = mTabWidget.getTabContentByIndex(INDEX_TAB_NEAR).findViewById(R.id.func_guide_frame);
		mNearFullscreenErrorView = mTabWidget.getTabContentByIndex(INDEX_TAB_NEAR).findViewById(R.id.fullscreen_error_area);

		View retryBtn = mTabWidget.getTabContentByIndex(INDEX_TAB_NEAR).findViewById(R.id.fullscreen_error_area);
		if (retryBtn != null) {
			retryBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					FuncGuide.show(mNearProgressView);
					mNearListView.setVisibility(View.GONE);
					getLocation();
				}
			});
		}

		mNearMessageText = (TextView) mTabWidget.getTabContentByIndex(INDEX_TAB_NEAR).findViewById(R.id.message_txt);
		
		mNearLoginLL = (LinearLayout) mTabWidget.getTabContentByIndex(INDEX_TAB_NEAR).findViewById(R.id.near_login_ll);
		mNearLoginText = (TextView) mTabWidget.getTabContentByIndex(INDEX_TAB_NEAR).findViewById(R.id.gift_login_text);
		mNearLoginText.setText(R.string.action_login);
		mNearLoginBtn = (Button) mTabWidget.getTabContentByIndex(INDEX_TAB_NEAR).findViewById(R.id.gift_login_btn);
		mNearLoginBtn.setText(R.string.user_login_btn);
		mNearLoginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction("gift_to_login");
				sendBroadcast(intent);
			}
		});
		
		// The nearby tab starts in its progress state because its data waits on a location fix.
		FuncGuide.show(mNearProgressView);
		mNearListView.setVisibility(View.GONE);
	}
	
	
	/**
	 * Parses the response for the matching tab, replaces or appends rows according to the clear
	 * flag, moves the start index to the new list size, and decides whether paging can continue.
	 */
	@Override
	public void onCacheSuccess(int notifyID, RequestInfo requestInfo, Object response) {
		switch (notifyID) {
		case CACHE_ID_GET_ACTION_LIST:
			mActionIsEnd = false;
			boolean flag = false;
			mActionListView.onRefreshComplete();
			// The action response is cast to String, while the nearby branch uses toString.
			ArrayList<ActionInfo> ActionInfoList = ApiParser.getActionList(
					(String) response, this);
			if (true == mActionIsClear) {
				mActionList.clear();
				flag = true;
			}
			mActionList.addAll(ActionInfoList);
			
			mActionAdapter.notifyDataSetChanged();
			
			// The next offset equals the number of rows held: after pages of 20 and 20 it is 40.
			mActionStartIndex = mActionList.size();
			if(flag){
				mActionListView.setSelection(0);
			}
			mActionListView.invalidate();
			// Paging stops on an empty or short page, or when the first item's mCount equals
			// mPageSize; with mPageSize 20, a page of 15 stops it, while a page of 20 whose mCount
			// is 35 lets load-more continue.
			if (ActionInfoList == null || ActionInfoList.size() == 0 || ActionInfoList.size() < mPageSize || ActionInfoList.get(0).mCount == mPageSize) {
				mActionListView.onLoadFinish(true);
			} else {
				mActionListView.onLoadComplete();
			}
			if(mActionFullscreenErrorView != null){
				mActionFullscreenErrorView.setVisibility(View.GONE);
			}
			mActionListView.setVisibility(View.VISIBLE);
			FuncGuide.hide(mActionProgressView);
			// Switches to the empty message when no rows are listed, and to the list otherwise.
			checkActionView();
			break;
		case CACHE_PLAY_NEAR_LIST_ID:
			boolean near_flag = false;
			mNearIsEnd = false;
			FuncGuide.hide(mNearProgressView);
			mNearFullscreenErrorView.setVisibility(View.GONE);
			mNearListView.setVisibility(View.VISIBLE);
			mNearListView.onRefreshComplete();
			// Nearby rows are parsed into UserInfo items, which the follow-state broadcast later
			// updates.
			ArrayList<UserInfo> playerNearInfo = ApiParser.getPlayerNearList(
					response.toString(), getApplicationContext());
			
			if (mNearIsClear) {
				mNearList.clear();
				near_flag = true;
			}
			mNearList.addAll(playerNearInfo);
			
			mNearAdapter.notifyDataSetChanged();
			
			mNearStartIndex  = mNearList.size();
			if(near_flag){
				mNearListView.setSelection(0);
			}
			mNearListView.invalidate();
			// Resetting here makes responses that follow append unless another offset-0 load sets
			// the flag again.
			mNearIsClear = false;
			// An empty page ends paging and shows the no-players text when no rows are listed.
			if(playerNearInfo == null || playerNearInfo.size() <= 0){
				mNearListView.onLoadFinish(true);
				mNearMessageText.setVisibility(mNearList.size() > 0 ? View.GONE : View.VISIBLE);
				mNearMessageText.setText("附近暂无玩家");
			}else{
				// With mPageSize 20, a page of 12 marks the end and a full page of 20 keeps
				// load-more enabled.
				if (playerNearInfo.size() < mPageSize) {
					mNearListView.onLoadFinish(true);
				} else {
					mNearListView.onLoadComplete();
				}
				// Only non-empty nearby pages are saved.
				CacheManeger.saveToFile(getActivity(), playerNearInfo, mNearTitleName);
				mNearMessageText.setVisibility(View.GONE);
			}
			break;
		default:
			super.onCacheSuccess(notifyID, requestInfo, response);
			break;
		}
	}

	/**
	 * Clears the in-flight flag and ends the refresh for the failing tab; the action tab shows the
	 * fullscreen error only when there is no network, while the nearby tab always shows it with a
	 * retry that starts again from location.
	 */
	@Override
	public void onCacheFailed(int notifyID, RequestInfo requestInfo, CacheException error) {
		if (notifyID == CACHE_ID_GET_ACTION_LIST) {
			FuncGuide.hide(mActionProgressView);
			// With a network present, the failure leaves the list on screen instead of showing the
			// error area.
			if (!NetUtil.checkNet(this)) {
				mActionListView.setVisibility(View.GONE);
				mActionFullscreenErrorView.setVisibility(View.VISIBLE);
				mActionFullscreenErrorView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						mActionMessageText.setText(R.string.action_empty_please_att);
						mActionMessageText.setVisibility(View.GONE);
						mActionFullscreenErrorView.setVisibility(View.GONE);
						if (mActionAdapter.getCount() == 0) {
							mActionListView.setVisibility(View.GONE);
							FuncGuide.show(mActionProgressView);
						} else {
							mActionListView.setVisibility(View.VISIBLE);
							FuncGuide.hide(mActionProgressView);
						}

		                mActionIsEnd = true;
						UserInfo userInfo = UserInfoUtil.getUserInfo(getApplicationContext());
						RequestInfo requestInfo = RequestInfoFactory
								.getActionListRequest(ActionMainActivity.this, userInfo == null ? 0 : userInfo.mId, 0, mPageSize, 1);
						mCacheManager.register(CACHE_ID_GET_ACTION_LIST,
								requestInfo, ActionMainActivity.this);
						mLoginLL.setVisibility(View.GONE);
					}
				});
			} else {
				mActionFullscreenErrorView
						.setVisibility(View.GONE);
				mActionListView.setVisibility(View.VISIBLE);
			}
		    // Cleared whichever branch ran, so pull-to-refresh is accepted again.
		    mActionIsEnd = false;
			mActionListView.onRefreshComplete();
			mActionListView.onLoadFinish();
		}else if(notifyID == CACHE_PLAY_NEAR_LIST_ID){
			// Unlike the action tab, the nearby failure always replaces the list with the error
			// area.
			mNearIsEnd = false;
			mNearFullscreenErrorView.setVisibility(View.VISIBLE);
			FuncGuide.hide(mNearProgressView);
			mNearListView.setVisibility(View.GONE);
			mNearListView.onRefreshComplete();
			mNearMessageText.setVisibility(View.GONE);
			mNearFullscreenErrorView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					FuncGuide.show(mNearProgressView);
					mNearListView.setVisibility(View.GONE);
					getLocation();
				}
			});
		}
	}
	
	/**
	 * Shared by both lists; it marks scroll state on the current tab's adapter and drives the
	 * deferred refresh in mActionMainListHandler.
	 */
	private AbsListView.OnScrollListener mActionMainScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				if(mTabWidget.getCurrentTabIndex() == INDEX_TAB_ACTION){
					mActionAdapter.setScrollState(true);
				}else{
					mNearAdapter.setScrollState(true);
				}
				mActionMainInScroll = true;
			} else {
				if(mTabWidget.getCurrentTabIndex() == INDEX_TAB_ACTION){
					mActionAdapter.setScrollState(false);
				}else{
					mNearAdapter.setScrollState(false);
				}
				mActionMainInScroll = false;
				mActionMainListHandler.removeMessages(1000);
				// Reaching idle posts one immediate refresh, replacing any that was waiting.
				mActionMainListHandler.sendEmptyMessage(1000);
			}
			// Every scroll state change also hides the soft keyboard when a view holds focus.
			InputMethodManager inputManager = (InputMethodManager) getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (getWindow().getCurrentFocus() != null) {
				
				inputManager.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
			}
		}
	};
	
	/**
	 * Shows the empty message in place of the list when the adapter has no rows; the error area is
	 * hidden either way.
	 */
	private void checkActionView(){
		if(mActionAdapter.getCount() == 0){
			mActionMessageText.setVisibility(View.VISIBLE);
			mActionFullscreenErrorView.setVisibility(View.GONE);
			mActionListView.setVisibility(View.GONE);
		}else{
			mActionMessageText.setVisibility(View.GONE);
			mActionFullscreenErrorView.setVisibility(View.GONE);
			mActionListView.setVisibility(View.VISIBLE);
		}
	}

	
	/**
	 * Requests a location fix and, once coordinates are stored in the application, loads the first
	 * nearby page; a 30-second timer reports failure if no usable fix has arrived by then.
	 */
	public void getLocation() {
		
		UserInfo userInfo = UserInfoUtil.getUserInfo(getApplicationContext());
		// The login panel is shown here, but the location request below still goes ahead.
		if (userInfo == null || 0 == userInfo.mId) {
			FuncGuide.hide(mNearProgressView);
			mNearLoginLL.setVisibility(View.VISIBLE);
			mNearListView.onRefreshComplete();
		}
		// Reset so that the timeout from this attempt can tell whether this request succeeded.
		mIsGetLocation = false;
		// A new LocationUtil and listener are created on every call, including each retry.
		mLocationUtil = new LocationUtil(getApplicationContext());

		mLocationUtil
				.setRequestLocationListener(new LocationUtil.OnRequestLocationListener() {

					@Override
					public void onStart() {
						// report a location failure if no fix arrives within 30 seconds
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								// Still false after 30 seconds means no usable fix was stored, so
								// the failure text is shown and clicking it retries.
								if (!mIsGetLocation) {
									FuncGuide.hide(mNearProgressView);
									mNearListView.onRefreshComplete();
									mNearListView.setVisibility(View.GONE);
									mNearFullscreenErrorView
											.setVisibility(View.GONE);
									GlobalUtil
											.newtoast(
													getApplicationContext(),
													getApplicationContext()
															.getString(
																	R.string.player_near_get_loc_fail),
													getApplicationContext()
															.getResources()
															.getDrawable(
																	R.drawable.ic_exclamation),
													Toast.LENGTH_LONG);
									mNearMessageText.setVisibility(View.VISIBLE);
									mNearMessageText.setText(getApplicationContext()
											.getString(
													R.string.player_near_get_loc_fail));
									mNearMessageText.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View arg0) {
											FuncGuide.show(mNearProgressView);
											mNearListView.setVisibility(View.GONE);
											getLocation();
										}
									});
									
								}
							}
						}, 30000);

					}

					@Override
					public void onFinish(BDLocation location) {

						// Latitude is stored as the X coordinate and longitude as Y, together with
						// the city code and name.
						if (location != null) {
							getSohuApplication().setCoordX(
									String.valueOf(location.getLatitude()));
							getSohuApplication().setCoordY(
									String.valueOf(location.getLongitude()));
							getSohuApplication().setCityCode(
									location.getCityCode());
							getSohuApplication().setCityName(
									location.getCity());
						}

						// Coordinates are read back from the application, so values stored earlier
						// are used when this fix is null.
						String coorX = ((SohuApplication) getApplicationContext())
								.getCoordX();
						String coorY = ((SohuApplication) getApplicationContext())
								.getCoordY();
						if ((coorX != null && !coorX.equals(""))
								&& (coorY != null && !coorY.equals(""))) {
							mIsGetLocation = true;
							// Both coordinates are non-empty, so the first nearby page is
							// requested and the list is replaced.
							setupData(1, 0);
							
						}else{
							FuncGuide.hide(mNearProgressView);
							mNearListView.onRefreshComplete();
							mNearListView.setVisibility(View.GONE);
							mNearFullscreenErrorView
									.setVisibility(View.GONE);
							GlobalUtil
									.newtoast(
											getApplicationContext(),
											getApplicationContext()
													.getString(
															R.string.player_near_get_loc_fail),
											getApplicationContext()
													.getResources()
													.getDrawable(
															R.drawable.ic_exclamation),
											Toast.LENGTH_LONG);
							mNearMessageText.setVisibility(View.VISIBLE);
							mNearMessageText.setText(getApplicationContext()
									.getString(
											R.string.player_near_get_loc_fail));
							mNearMessageText.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									FuncGuide.show(mNearProgressView);
									mNearListView.setVisibility(View.GONE);
									getLocation();
								}
							});
						}

					}
				});
		// Starts the location request whose callbacks are set above.
		mLocationUtil.regeistLoctionLintener();
	}
	
	/**
	 * Pull-to-refresh handler: reloads the current tab from offset 0 unless a request is already
	 * in flight or, on the action tab, no user is signed in.
	 */
	@Override
	public void onRefresh() {
		UserInfo userInfo = UserInfoUtil.getUserInfo(getApplicationContext());
		if(mTabWidget.getCurrentTabIndex() == INDEX_TAB_ACTION){
			
			// A request in flight also leads to the login prompt, and refresh and paging are ended
			// in either case.
			if(userInfo == null || userInfo.mId == 0 || mActionIsEnd){
				Toast.makeText(ActionMainActivity.this, R.string.please_login,
						Toast.LENGTH_LONG).show();
				mActionListView.onRefreshComplete();
				mActionListView.onLoadFinish();
			}else{
				
				mActionIsClear = true;
				setupData(0, 0);
			}
			
		}else{
			// A nearby request is already in flight, so the refresh just ends.
			if(mNearIsEnd){
				mNearListView.onRefreshComplete();
				mNearListView.onLoadFinish();
			}else{
				// The list will be replaced once getLocation obtains a fix and calls setupData.
				mNearIsClear = true;
				getLocation();
			}
		}
	}
}
