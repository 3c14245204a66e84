/*
 * Shows two paged gift lists in tabs, all gift bags and the signed-in user's own gifts, each
 * loaded through the shared cache manager and answered in onCacheSuccess or onCacheFailed by
 * notify ID. Each list keeps a next-page offset, a one-request gate and a replace flag. Load-more
 * moves the offset forward, while refresh or retry resets it to zero and replaces the list. A
 * failure rolls the offset back one page. Good pages are saved to local cache and shown again on
 * the next create before the network answers. Headers show the score or a login button, kept
 * current by onResume and by broadcasts that also patch item states and reload both lists after a
 * login.
 */
package com.sohu.gamecenter.gifts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.api.ApiParser;
import com.sohu.gamecenter.api.RequestInfoFactory;
import com.sohu.gamecenter.cache.RequestInfo;
import com.sohu.gamecenter.cache.exception.CacheException;
import com.sohu.gamecenter.model.GiftInfo;
import com.sohu.gamecenter.player.PersonalInfo.UserInfoUtil;
import com.sohu.gamecenter.player.model.UserInfo;
import com.sohu.gamecenter.ui.AbsEnhanceListActivity;
import com.sohu.gamecenter.ui.FuncGuide;
import com.sohu.gamecenter.ui.view.ActionListView;
import com.sohu.gamecenter.ui.view.HorizonScrollTabWidget;
import com.sohu.gamecenter.util.CacheManeger;
import com.sohu.gamecenter.util.DensityUtil;
import com.sohu.gamecenter.util.GlobalUtil;
import com.sohu.gamecenter.util.NetUtil;

import java.util.ArrayList;

/**
 * Tab 0 holds the gift-bag list and tab 1 the user's gifts. Each tab has its own list view,
 * header, loading frame and error area, and the two tabs share only the header score texts.
 */
@SuppressWarnings("unchecked")
public class GiftsActivity extends AbsEnhanceListActivity implements
		HorizonScrollTabWidget.OnScrollListenner, AdapterView.OnItemClickListener,
		ActionListView.OnRefreshListener {
	/**
	 * Hosts both tab contents, and every list, frame and error view is found inside the content it
	 * returns for a tab index.
	 */
	private HorizonScrollTabWidget mTabWidget;
	private ActionListView mGiftListView;
	private ActionListView mPrepaidListView;

	private GiftBagAdapter giftBagAdapter; // 礼包数据适配器
	private MyGiftAdapter myGiftAdapter; // 我的礼包适配器

	private final int INDEX_TAB_GIFTBAG = 0; // 礼包索引
	private final int INDEX_TAB_PREPAID = 1; // 我的礼包索引
	/**
	 * Offset of the next gift-bag page to request. It is moved forward when a request is sent, not
	 * when it succeeds.
	 */
	private int giftBagStart = 0; // 正向的g_start开始值
	private int prepaidStart = 0;

	/**
	 * Default only: initData overwrites it with getPageSize() before the first request is sent.
	 */
	private int pageSize = 10; // 每页条数
	/**
	 * Notify IDs that tell the two list responses apart in the cache callbacks, so any other ID
	 * falls through to the superclass.
	 */
	private final static int GIFT_BAG_LIST_TAG = 10; // api,查询礼包列表接口
	private final static int PRIPAID_LIST_TAG = 11; // api,查询我的礼包列表接口
	private LinearLayout giftProcessView;
	private LinearLayout giftErrorProcessView;
	private LinearLayout myGiftProcessView;
	private LinearLayout myGiftErrorProcessView;
	private TextView headLeftScoreTx;
	private Button headLeftScoreBtn;
	private TextView headRightScoreTx;
	private Button headRightScoreBtn;
	private TextView headRightLoginOutTx;
	/**
	 * True means the next non-empty response replaces the list instead of appending. It is set by
	 * refresh and error-area retry, and cleared after every successful response except one dropped
	 * for a pending refresh.
	 */
	private boolean giftBagIsclear = true;
	private boolean prepaidIsclear = true;
	/**
	 * Keys under which each list is saved to and read back from local cache.
	 */
	private final String GIFT_STRING_TAG = "gift_string_tag";
	private final String MY_GIFT_STRING_TAG = "mygift_string_tag";
	/**
	 * Gate, not a loading flag: true means no gift-bag request is in flight and one may be sent.
	 * Only one page request is outstanding at a time.
	 */
	private boolean isLoadingGift = true;
	/** Set when a refresh is asked for while a gift-list request is in flight. */
	private boolean giftBagRefreshPending = false;
	private TextView headLeftLoginOutTx;
	/**
	 * Same gate for the my-gifts list, closed when a request is registered and reopened on success
	 * or failure.
	 */
	private boolean isLoadingMyGift = true;
	/**
	 * Shown when the my-gifts list has nothing to show.
	 */
	private LinearLayout myGiftEmptyLL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gifts);
		// The receiver is registered first and views are built before initData, which fills the
		// adapters. The requests come last so they use the page size initData sets.
		registerBoradcastReceiver();
		setupViews();
		initData();
		requestGiftBagData(); // 进入页面时更新礼包数据
		requestPrepaidData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 页面显示时判断当前页面是否是登录状态，如果是未登录状态则显示登录入口，如果为登录状态则显示金币数
		UserInfo userInfo = UserInfoUtil.getUserInfo(this);
		checkLoginView(userInfo);
		// Redraws rows on return, since broadcasts may have changed item states while another
		// screen was shown.
		if (giftBagAdapter != null) {
			giftBagAdapter.notifyDataSetChanged();
		}
		if (myGiftAdapter != null) {
			myGiftAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void setupViews() {

		mTabWidget = (HorizonScrollTabWidget) findViewById(R.id.gifts_horizon_scroll_tab_widget);

		mTabWidget.initTabViews(getResources().getStringArray(R.array.tab_gifts));

		mTabWidget.setOnScrollListenner(this);
		// The tab content layouts must be set here before initGiftBagView and initPrepaidView look
		// up views inside them.
		mTabWidget.setContentViewToTab(R.layout.activity_gifts_listview, 0);
		mTabWidget.setContentViewToTab(R.layout.activity_prepaid_listview, 1);
		mTabWidget.setCurrentTab(0);

		initGiftBagView();
		initPrepaidView();
	}

	private void initGiftBagView() {
		mGiftListView = (ActionListView) mTabWidget.getTabContentByIndex(
				INDEX_TAB_GIFTBAG).findViewById(R.id.action_listview);
		View giftBagHeadView = LayoutInflater.from(this).inflate(
				R.layout.gift_head_score, null);
		headLeftScoreTx = (TextView) giftBagHeadView
				.findViewById(R.id.gift_head_score_tx);
		headLeftScoreBtn = (Button) giftBagHeadView
				.findViewById(R.id.gift_head_score_button);
		headLeftLoginOutTx = (TextView) giftBagHeadView
				.findViewById(R.id.gift_head_login_out_tx);
		// Stays hidden until checkLoginView picks login text or score text for the current user.
		headLeftLoginOutTx.setVisibility(View.GONE);
		mGiftListView.addHeaderView(giftBagHeadView); // 设置到ListView中
		// Pull-to-refresh on this tab goes to this activity's onRefresh, so refreshes here wait
		// for an in-flight request.
		mGiftListView.setonRefreshListener(this); // 下拉刷新的效果
		mGiftListView.setOnItemClickListener(this); // listView 点击事件
		UserInfo userInfo = UserInfoUtil.getUserInfo(this);
		giftBagAdapter = new GiftBagAdapter(this, userInfo);
		giftBagAdapter.setCacheManager(mCacheManager);
		mGiftListView.setAdapter(giftBagAdapter);
		mGiftListView
				.setOnLoadMoreListener(new ActionListView.OnLoadMoreListener() {
					@Override
					public void onLoadMore() {
						// When offline the footer is closed right away, so the list is not left in
						// a loading state with no request.
						if (NetUtil.checkNet(GiftsActivity.this)) {
							requestGiftBagData();
						} else {
							mGiftListView.onLoadComplete();
							Toast.makeText(
									GiftsActivity.this,
									R.string.toast_check_update_latest_no_network,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		giftProcessView = (LinearLayout) mTabWidget.getTabContentByIndex(
				INDEX_TAB_GIFTBAG).findViewById(R.id.func_guide_frame);
		giftErrorProcessView = (LinearLayout) mTabWidget.getTabContentByIndex(
				INDEX_TAB_GIFTBAG).findViewById(R.id.fullscreen_error_area);
		// Retries from the first page and replaces the list. It calls requestGiftBagData directly,
		// so nothing is sent while a request is in flight.
		giftErrorProcessView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				giftBagIsclear = true;
				giftBagStart = 0;
				requestGiftBagData();
			}
		});
		// Starts with the loading frame visible until the first response or failure hides it.
		FuncGuide.show(giftProcessView);
	}

	private void initPrepaidView() {
		mPrepaidListView = (ActionListView) mTabWidget.getTabContentByIndex(
				INDEX_TAB_PREPAID).findViewById(R.id.action_listview);

		View myGiftHeadView = LayoutInflater.from(this).inflate(
				R.layout.gift_head_score, null);
		headRightScoreTx = (TextView) myGiftHeadView
				.findViewById(R.id.gift_head_score_tx);
		headRightScoreBtn = (Button) myGiftHeadView
				.findViewById(R.id.gift_head_score_button);
		headRightLoginOutTx = (TextView) myGiftHeadView
				.findViewById(R.id.gift_head_login_out_tx);
		headRightLoginOutTx.setVisibility(View.GONE);

		mPrepaidListView.addHeaderView(myGiftHeadView);
		mPrepaidListView.setOnItemClickListener(this);
		// Unlike the gift tab, this refresh has no pending flag: it resets offset and replace
		// flag, and requests only if the gate is open.
		mPrepaidListView
				.setonRefreshListener(new ActionListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						if (NetUtil.checkNet(GiftsActivity.this)) {
							prepaidIsclear = true;
							prepaidStart = 0;
							requestPrepaidData();
						} else {
							mPrepaidListView.onRefreshComplete();
							Toast.makeText(
									GiftsActivity.this,
									R.string.toast_check_update_latest_no_network,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		myGiftAdapter = new MyGiftAdapter(this);
		mPrepaidListView.setAdapter(myGiftAdapter);
		myGiftAdapter.setCacheManager(mCacheManager);
		mPrepaidListView
				.setOnLoadMoreListener(new ActionListView.OnLoadMoreListener() {
					@Override
					public void onLoadMore() {
						if (NetUtil.checkNet(GiftsActivity.this)) {
							requestPrepaidData();
						} else {
							mPrepaidListView.onLoadComplete();
							Toast.makeText(
									GiftsActivity.this,
									R.string.toast_check_update_latest_no_network,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		myGiftProcessView = (LinearLayout) mTabWidget.getTabContentByIndex(
				INDEX_TAB_PREPAID).findViewById(R.id.func_guide_frame);
		myGiftErrorProcessView = (LinearLayout) mTabWidget.getTabContentByIndex(
				INDEX_TAB_PREPAID).findViewById(R.id.fullscreen_error_area);
		myGiftErrorProcessView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				prepaidIsclear = true;
				prepaidStart = 0;
				requestPrepaidData();
			}
		});
		// Shown by onCacheSuccess when a my-gifts response leaves the adapter empty.
		myGiftEmptyLL = (LinearLayout)
				mTabWidget.getTabContentByIndex(
				INDEX_TAB_PREPAID).findViewById(R.id.gift_empty_ll);
	}

	@SuppressWarnings("rawtypes")
	private void initData() {
		UserInfo userInfo = UserInfoUtil.getUserInfo(this);
		// Cached lists from the last good response are shown at once. The network response then
		// replaces them, because the replace flags start as true.
		ArrayList<GiftInfo> giftBagList = (ArrayList<GiftInfo>) CacheManeger
				.getObjFromCache(this, new ArrayList().getClass(),
						GIFT_STRING_TAG);
		if (giftBagList != null) {
			giftBagAdapter.isEmpty();
			giftBagAdapter.setSources(giftBagList);
			giftBagAdapter.setImageLoader(imageLoader,
					animateFirstDisplayListener);
			mGiftListView.onLoadFinish(true);
			if (giftBagList.size() > 0) {
				headLeftScoreTx.setText(String.valueOf(giftBagList.get(0).score));
			}
		}
		// The user's own gifts are restored from cache only while someone is signed in.
		if (null != userInfo) {
			ArrayList<GiftInfo> prepaidList = (ArrayList<GiftInfo>) CacheManeger
					.getObjFromCache(this, new ArrayList().getClass(),
							MY_GIFT_STRING_TAG);
			if (prepaidList != null) {
				myGiftAdapter.isEmpty();
				myGiftAdapter.setSources(prepaidList);
				myGiftAdapter.setImageLoader(imageLoader,
						animateFirstDisplayListener);
				mPrepaidListView.onLoadFinish(true);
				if (prepaidList.size() > 0) {
					// The right header gets a label before the score here, while the response
					// handlers later set the bare number.
					headRightScoreTx.setText(getResources().getString(
							R.string.my_score_gift)
							+ prepaidList.get(0).score);
				}
			}
		}
		// Set after the cache restore and before the first requests in onCreate, so every page
		// uses this size.
		pageSize = getPageSize();
	}

	/**
	 * 请求礼包列表数据
	 */
	protected void requestGiftBagData() {
		// The full loading frame is shown only for an empty list. Load-more on a filled list
		// relies on the list footer instead.
		if (giftBagAdapter.getCount() == 0) {
			FuncGuide.show(giftProcessView); // 显示
		}
		// If a request is in flight nothing is sent, and its own response or failure reopens the
		// gate.
		if (isLoadingGift) {
			if (giftBagStart < 0) {
				giftBagStart = 0;
			}
			RequestInfo mRI = RequestInfoFactory.getRquestGiftList(this,
					giftBagStart, pageSize, "");
			mCacheManager.register(GIFT_BAG_LIST_TAG, mRI, this);
			// With pageSize 10 the first call asks for start 0 and leaves the offset at 10, so the
			// next load-more asks for start 10.
			giftBagStart += pageSize;
			isLoadingGift = false;
		}
	}

	private void requestPrepaidData() {
		// The null check lets this run before the adapter exists, since it only tests the count.
		if (myGiftAdapter == null || myGiftAdapter.getCount() == 0) {
			FuncGuide.show(myGiftProcessView); // 显示
		}
		if (isLoadingMyGift) {
			if (prepaidStart == 0) {
				prepaidStart = 0;
			}
			// The current user is passed with the request, read again on each call so a login or
			// logout is picked up.
			UserInfo userInfo = UserInfoUtil.getUserInfo(this);
			RequestInfo mRI = RequestInfoFactory.getRquestPrepaidList(this,
					prepaidStart, pageSize, userInfo);
			mCacheManager.register(PRIPAID_LIST_TAG, mRI, this);
			prepaidStart += pageSize;
			isLoadingMyGift = false;
		}
	}

	@Override
	public void onScrollToTab(int index) {
	}

	/**
	 * While a request is in flight, the refresh is only marked pending and is sent from that
	 * request's success or failure handler.
	 */
	private void startGiftBagRefresh() {
		if (!isLoadingGift) {
			giftBagRefreshPending = true;
			return;
		}
		giftBagIsclear = true;
		giftBagStart = 0;
		requestGiftBagData();
	}

	/**
	 * Sends the refresh asked for while the last gift-list request was in flight; false if none
	 * was asked for.
	 */
	private boolean sendPendingGiftBagRefresh() {
		if (!giftBagRefreshPending) {
			return false;
		}
		giftBagRefreshPending = false;
		// The gate is reopened first, because startGiftBagRefresh would otherwise just mark the
		// refresh pending again.
		isLoadingGift = true;
		startGiftBagRefresh();
		return true;
	}

	@Override
	public void onRefresh() {
		if (NetUtil.checkNet(this)) {
			startGiftBagRefresh();
		} else {
			mGiftListView.onRefreshComplete();
			Toast.makeText(this, R.string.toast_check_update_latest_no_network,
					Toast.LENGTH_SHORT).show();

		}
	}

	/**
	 * A gift-list page that arrives while a refresh is pending is dropped and the refresh is sent
	 * instead. Otherwise a non-empty page is appended, or replaces the list after a refresh. A page
	 * shorter than pageSize is the last: with pageSize 10, 7 items ends loading. A null or empty
	 * page ends loading, and after a refresh it also empties the list and its cache.
	 */
	@Override
	public void onCacheSuccess(int notifyID, RequestInfo requestInfo,
			Object response) {
		switch (notifyID) {
		case GIFT_BAG_LIST_TAG:
			// Dropping this page leaves loading views, the replace flag and the gate as they are,
			// and the refresh it just sent handles them all.
			if (sendPendingGiftBagRefresh()) {
				break;
			}
			UserInfo userInfo = UserInfoUtil.getUserInfo(GiftsActivity.this);
			// The raw response is parsed from its string form. A null or empty list means nothing
			// more to load.
			ArrayList<GiftInfo> list = ApiParser.parserGiftList(response
					.toString());
			if (list != null && list.size() != 0) {
				if (giftBagIsclear) {
					giftBagAdapter.clear(); // 清除原有数据
				}
				// Each item carries the user's score, so the first item's score is written back to
				// the stored user and handed to the adapter.
				if (userInfo != null) {
					userInfo.mScore = list.get(0).score;
					UserInfoUtil.saveUserInfo(GiftsActivity.this, userInfo);
					giftBagAdapter.setUser(userInfo);
				}
				giftBagAdapter.setSources(list); // 设置数据源
				giftBagAdapter.setImageLoader(imageLoader,
						animateFirstDisplayListener);
				if (list.size() < pageSize) { // 已经到了最后一页，设置成加载结束
					mGiftListView.onLoadFinish(true);
				} else {
					mGiftListView.onLoadComplete(); // 否则还能继续加载
				}
				// The whole merged list is cached, not just this page, so the next create shows
				// every page loaded so far.
				ArrayList<GiftInfo> sources = (ArrayList<GiftInfo>) giftBagAdapter
						.getSources();
				if (sources != null) {
					CacheManeger.saveToCache(GiftsActivity.this, sources,
							GIFT_STRING_TAG);
				}
				if (list.size() > 0) {
					headLeftScoreTx.setText(String.valueOf(list.get(0).score));
					headRightScoreTx.setText(String.valueOf(list.get(0).score));
				}
			} else {
				// A refresh that comes back empty wipes the rows and caches the empty result.
				// Without a refresh, old rows stay and only loading ends.
				if (giftBagIsclear) {
					if (list == null || list.size() == 0) {
						giftBagAdapter.clear();
						giftBagAdapter.notifyDataSetChanged();
						CacheManeger.saveToCache(GiftsActivity.this, list,
								GIFT_STRING_TAG);
					}
				}
				mGiftListView.onLoadFinish(true);
			}
			// Every handled response clears the replace flag, so the next page is appended.
			giftBagIsclear = false;
			FuncGuide.hide(giftProcessView);// 开始隐藏loading界面
			giftErrorProcessView.setVisibility(View.GONE);
			mGiftListView.onRefreshComplete();
			// Reopened last, after the views are settled, so another load-more or refresh can
			// send.
			isLoadingGift = true;
			break;
		case PRIPAID_LIST_TAG:
			// The list is made visible on any my-gifts response, empty or not.
			mPrepaidListView.setVisibility(View.VISIBLE);
			ArrayList<GiftInfo> myGiftList = ApiParser
					.parserPrepaidList(response.toString());
			if (myGiftList != null && myGiftList.size() != 0) {
				if (prepaidIsclear) { // 是否被清空
					myGiftAdapter.clear();
				}

				myGiftAdapter.setSources(myGiftList); // 设置数据源
				myGiftAdapter.setImageLoader(imageLoader,
						animateFirstDisplayListener);
				if (myGiftList.size() < pageSize) { // 已经到了最后一页，设置成加载结束
					mPrepaidListView.onLoadFinish(true);
				} else {
					mPrepaidListView.onLoadComplete(); // 否则还能继续加载
				}
				ArrayList<GiftInfo> sources = (ArrayList<GiftInfo>) myGiftAdapter
						.getSources();
				if (sources != null) {
					CacheManeger.saveToCache(GiftsActivity.this, sources,
							MY_GIFT_STRING_TAG);
				}
				if (myGiftList.size() > 0) {
					headRightScoreTx.setText(String.valueOf(myGiftList.get(0).score));
					headLeftScoreTx.setText(String.valueOf(myGiftList.get(0).score));
				}
				myGiftEmptyLL.setVisibility(View.GONE);
			} else {
				// After a refresh, an empty result clears the list and cache and shows the empty
				// view.
				if (prepaidIsclear) {
					if (myGiftList == null || myGiftList.size() == 0) {
						myGiftAdapter.clear();
						myGiftAdapter.notifyDataSetChanged();
						myGiftEmptyLL.setVisibility(View.VISIBLE);
						CacheManeger.saveToCache(GiftsActivity.this, myGiftList,
								MY_GIFT_STRING_TAG);
					}
				}
				mPrepaidListView.onLoadFinish(true);
				// Without a refresh, the empty view still appears if nothing was ever loaded, for
				// example a first page with no items.
				if (myGiftAdapter.getCount() == 0) {
					myGiftEmptyLL.setVisibility(View.VISIBLE);
				}
			}

			mPrepaidListView.onRefreshComplete();
			// Cleared on success only, so after a failed refresh the next good page still replaces
			// the list.
			prepaidIsclear = false;
			FuncGuide.hide(myGiftProcessView);
			myGiftErrorProcessView.setVisibility(View.GONE);
			isLoadingMyGift = true;
			break;
		default:
			super.onCacheSuccess(notifyID, requestInfo, response);
			break;
		}
	}

	/**
	 * The error area appears only when offline and the list is empty. Any other failure just hides
	 * the loading views and reopens the gate for a retry. A gift-list failure while a refresh is
	 * pending does none of this; the refresh is sent instead.
	 */
	@Override
	public void onCacheFailed(int notifyID, RequestInfo requestInfo,
			CacheException error) {
		// The superclass runs first for every ID, including a gift-bag failure dropped for a
		// pending refresh.
		super.onCacheFailed(notifyID, requestInfo, error);
		switch (notifyID) {
		case GIFT_BAG_LIST_TAG:
			// A pending refresh resets the offset to zero itself, so the rollback below is skipped
			// with no effect lost.
			if (sendPendingGiftBagRefresh()) {
				break;
			}
			// Offline is the only case with a toast. With rows on screen the error area stays
			// hidden so the rows remain usable.
			if (!NetUtil.checkNet(this)) {
				if (giftBagAdapter.getCount() == 0) {
					giftErrorProcessView.setVisibility(View.VISIBLE);
				} else {
					giftErrorProcessView.setVisibility(View.GONE);
				}
				Toast.makeText(this,
						R.string.toast_check_update_latest_no_network,
						Toast.LENGTH_SHORT).show();
			}
			FuncGuide.hide(giftProcessView);
			mGiftListView.onLoadComplete();
			mGiftListView.onRefreshComplete();
			// Example with pageSize 10: a request for start 20 left the offset at 30, the failure
			// sets it back to 20, and the next load-more asks for page 20 again.
			if (giftBagStart > 0) {
				giftBagStart -= pageSize; // 超时未加载出时应将加载计数器退回一页，以免跳过页
			}
			isLoadingGift = true;
			break;
		case PRIPAID_LIST_TAG:
			if (!NetUtil.checkNet(this)) {
				if (myGiftAdapter.getCount() == 0) {
					myGiftErrorProcessView.setVisibility(View.VISIBLE);
				} else {
					myGiftErrorProcessView.setVisibility(View.GONE);
				}
				Toast.makeText(this,
						R.string.toast_check_update_latest_no_network,
						Toast.LENGTH_SHORT).show();
			}
			mPrepaidListView.onLoadComplete();

			FuncGuide.hide(myGiftProcessView);
			mPrepaidListView.onRefreshComplete();
			// The replace flag is left set, so a retried refresh still replaces the list.
			if (prepaidStart > 0) {
				prepaidStart -= pageSize; // 超时未加载出时应将加载计数器退回一页，以免跳过页
			}
			isLoadingMyGift = true;
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view,
			final int position, long id) {
		// The item is taken from the adapter the list view reports, with the position as given. A
		// null item is ignored.
		GiftInfo gi = (GiftInfo) parent.getAdapter().getItem(position);
		if (gi != null) {
			// Type 0 opens the gift detail screen, and any other type opens the card detail
			// screen, both keyed by item ID and name.
			if (gi.type == 0) {
				GlobalUtil
						.startGiftDetailActivity(this, gi.mId, gi.name);
			} else {
				GlobalUtil.startGiftCardDetailActivity(this,
						gi.mId, gi.name);
			}
		}
	}

	private void checkLoginView(UserInfo user) {
		// Base padding is 5 dp in pixels: at density 2 that is 10 px, giving 20 px sides for the
		// score button and 30 px for the login button.
		int padding = DensityUtil.dip2px(this, 5);

		// Both tab headers are updated together, and the null checks skip it all if the views are
		// missing.
		if (null != user) {
			if (headLeftLoginOutTx != null && headRightLoginOutTx != null
					&& headLeftScoreTx != null && headRightScoreTx != null) {
				headLeftLoginOutTx.setVisibility(View.GONE);
				headRightLoginOutTx.setVisibility(View.GONE);
				headLeftScoreTx.setVisibility(View.VISIBLE);
				headRightScoreTx.setVisibility(View.VISIBLE);
				headLeftScoreTx.setText(String.valueOf(user.mScore));
				headRightScoreTx.setText(String.valueOf(user.mScore));
				headLeftScoreBtn.setText(R.string.score_rule);
				headLeftScoreBtn.setPadding(padding * 2, padding, padding * 2, padding);
				headRightScoreBtn.setText(R.string.score_rule);
				headRightScoreBtn.setPadding(padding * 2, padding, padding * 2, padding);
				headLeftScoreBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(GiftsActivity.this,
								ScoreRuleActivity.class));
					}
				});
				headRightScoreBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(GiftsActivity.this,
								ScoreRuleActivity.class));
					}
				});
			}
		} else {
			if (headLeftLoginOutTx != null && headRightLoginOutTx != null
					&& headLeftScoreTx != null && headRightScoreTx != null) {
				headLeftLoginOutTx.setVisibility(View.VISIBLE);
				headRightLoginOutTx.setVisibility(View.VISIBLE);
				headLeftScoreTx.setVisibility(View.GONE);
				headRightScoreTx.setVisibility(View.GONE);
				headLeftScoreBtn.setText(R.string.user_login_btn);
				headLeftScoreBtn.setPadding(padding * 3, padding, padding * 3, padding);
				headRightScoreBtn.setText(R.string.user_login_btn);
				headRightScoreBtn.setPadding(padding * 3, padding, padding * 3, padding);
				headLeftScoreBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent toLoginIntent = new Intent();
						// Login is asked for by broadcast, not by starting a screen, so some
						// receiver outside this activity must act on it.
						toLoginIntent.setAction("gift_to_login");
						sendBroadcast(toLoginIntent);
					}
				});
				headRightScoreBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent toLoginIntent = new Intent();
						toLoginIntent.setAction("gift_to_login");
						sendBroadcast(toLoginIntent);
					}
				});
			}
		}
	}

	/**
	 * 注册广播
	 */
	public void registerBoradcastReceiver() {
		// The same receiver is registered once per action, and onReceive tells them apart by
		// action string.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("sohu.intent.action.ACTION_GIFT_STATE_CHANGE");
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);

		IntentFilter updateIntentFilter = new IntentFilter();
		updateIntentFilter.addAction("sohu.intent.action.ACTION_MY_GIFT_UPDATE");

		// 注册广播
		registerReceiver(mBroadcastReceiver, updateIntentFilter);

		IntentFilter userScoreChangedFilter = new IntentFilter();
		userScoreChangedFilter.addAction("sohu.intent.action.ACTION_SELF_SCORE_CHANGE");
		// 注册广播
		registerReceiver(mBroadcastReceiver, userScoreChangedFilter);

		// Sent by the me tab after a login
		IntentFilter loginFilter = new IntentFilter();
		loginFilter.addAction("sohu.intent.action.ACTION_MY_GIFT_LOGINTOMYGIFT_UPDATE");
		registerReceiver(mBroadcastReceiver, loginFilter);
	}

	/**
	 * 广播接收器
	 */
	public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// 礼包状态更新
			giftDetailUpdataState(intent, action);
			// 我的礼包里面的礼包数量更新
			robUpdataMygiftView(intent, action);
			// 更新用户的金币数
			userScoreChangedFilter(intent, action);
			// After a login both lists are loaded again, for the new user's states and grabs.
			if (action.equals("sohu.intent.action.ACTION_MY_GIFT_LOGINTOMYGIFT_UPDATE")) {
				// The gift list refresh waits if a request is in flight, while the my-gifts reload
				// below is sent only if its gate is open.
				startGiftBagRefresh();
				prepaidIsclear = true;
				prepaidStart = 0;
				requestPrepaidData();
			}
		}
	};

	/**
	 * One unregister call removes the receiver for all four actions it was registered with.
	 */
	@Override
	protected void onDestroy() {
		// 取消注册广播
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	private void userScoreChangedFilter(Intent intent, String action) {
		if (action.equals("sohu.intent.action.ACTION_SELF_SCORE_CHANGE")) {
			// The new score from the broadcast is shown in both headers at once.
			int mScore = intent.getExtras().getInt("score");
			if (headRightScoreTx != null && headLeftScoreTx != null) {
				headRightScoreTx.setText(String.valueOf(mScore));
				headLeftScoreTx.setText(String.valueOf(mScore));
			}
		}
	}

	private void robUpdataMygiftView(Intent intent, String action) {
		if (action.equals("sohu.intent.action.ACTION_MY_GIFT_UPDATE")) {
			int state = intent.getExtras().getInt("gift_state");
			int mId = intent.getExtras().getInt("gift_id");
			if (myGiftAdapter != null) {
				ArrayList<GiftInfo> sources = (ArrayList<GiftInfo>) myGiftAdapter
						.getSources();
				// Every row with the matching ID gets the new state and loses one from surplus,
				// which never drops below zero.
				for (GiftInfo giftInfo : sources) {
					if (giftInfo.mId == mId) {
						giftInfo.state = state;
						if(giftInfo.surplus > 0){
							giftInfo.surplus--;
						}
					}
				}
			}
			myGiftAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 礼包详情界面状态更新广播接收器
	 */
	private void giftDetailUpdataState(Intent intent, String action) {
		if (action.equals("sohu.intent.action.ACTION_GIFT_STATE_CHANGE")) {
			int state = intent.getExtras().getInt("gift_state");
			int mId = intent.getExtras().getInt("gift_id");
			if (giftBagAdapter != null) {
				ArrayList<GiftInfo> sources = (ArrayList<GiftInfo>) giftBagAdapter
						.getSources();
				// Same patch as for my gifts but on the gift-bag rows: matching IDs take the new
				// state and surplus drops by one down to zero.
				for (GiftInfo giftInfo : sources) {
					if (giftInfo.mId == mId) {
						giftInfo.state = state;
						if (giftInfo.surplus > 0) {
							giftInfo.surplus--;
						}
					}
				}
			}
			giftBagAdapter.notifyDataSetChanged();
		}
	}

}
