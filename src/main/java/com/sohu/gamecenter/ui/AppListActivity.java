/*
 * Shows a paged list of apps for a tab, menu or banner topic, with an optional auto-scrolling
 * banner gallery and an optional title bar. Its settings come from the launching Intent, or after
 * recreation from the Bundle that onSaveInstanceState writes under the same keys. setupData moves
 * items from a preload buffer into the visible list and then registers a cache request.
 * onCacheSuccess splits each response between the visible list and the buffer and advances
 * mStartIndex, so a scroll can show buffered items at once while the next page is fetched. A
 * Handler advances the banner every five seconds between onResume and onPause, and an
 * install-state listener redraws rows for as long as the activity lives.
 */
package com.sohu.gamecenter.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.SohuApplication;
import com.sohu.gamecenter.api.ApiParser;
import com.sohu.gamecenter.api.RequestInfoFactory;
import com.sohu.gamecenter.cache.RequestInfo;
import com.sohu.gamecenter.cache.exception.CacheException;
import com.sohu.gamecenter.model.App;
import com.sohu.gamecenter.model.IDataItem;
import com.sohu.gamecenter.ui.util.MenuHandler;
import com.sohu.gamecenter.util.GlobalUtil;
import com.sohu.gamecenter.util.NetworkUtil;
import com.sohu.imageloader.core.DisplayImageOptions;

import java.util.ArrayList;

public final class AppListActivity extends AbsEnhanceListActivity {

	/**
	 * Notify ids passed to mCacheManager.register, so that onCacheSuccess and onCacheFailed can
	 * tell requests apart; the plain app list uses 1000 instead.
	 */
	private static final int CACHE_ID_BANNER_LIST = 1;
	private static final int CACHE_ID_BANNER_APP_LIST = 2;

	private App mApp;
	private int mOneTabId;
	private String mOneTabName;
	private int mTwoTabId;
	private String mTwoTabName;
	private int mMenuId;
	private String mMenuName;
	private String mTitle;
	private int mStartIndex;
	private int mPageSize;
	private int mQueryChannel;
	private boolean mIsCategory;

	private boolean mShowBannerAppList; // "游戏轮播"列表页
	private boolean mShowBanner; // "二级Tag"列表页, 有轮播
	private boolean mShowHeader; // "二级Tag"列表页, 有Header
	private View mBannerView;
	private LinearLayout mBannerIndicatorView;
	private Gallery mBannerGallery;
	private BannerHandler mBannerHandler;
	/**
	 * These two flags let whichever answers last, the banner request or the first list page, hide
	 * the loading view.
	 */
	private boolean mBannerLoaded;
	private boolean mListLoaded;

	/**
	 * Rows handed to the adapter; every change to this list is followed by notifyDataSetChanged.
	 */
	private ArrayList<IDataItem> mAppList;

	/**
	 * Items fetched ahead but not yet shown; setupData moves up to one page from here into
	 * mAppList before each request.
	 */
	private ArrayList<IDataItem> mPreLoadAppList;
	/**
	 * Buffer size sampled in setupData before the move; onCacheSuccess uses it to work out how
	 * many fresh items the visible list still lacks.
	 */
	private int mPreLoadSize = 0;

	/**
	 * Set when a response is null or leaves the buffer empty; setupData then neither moves items
	 * nor sends requests.
	 */
	private boolean mReachEnd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_list);

		initImageUtil();

		// A fresh launch reads Intent extras and a recreated activity reads the saved Bundle;
		// missing ids default to 0 from the Intent but to -1 from the Bundle.
		if (savedInstanceState == null) {
			Intent intent = getIntent();
			mApp = (App) intent.getSerializableExtra("extra_app");
			mOneTabId = intent.getIntExtra("extra_onetabid", 0);
			mOneTabName = intent.getStringExtra("extra_onetabname");
			mTwoTabId = intent.getIntExtra("extra_twotabid", 0);
			mTwoTabName = intent.getStringExtra("extra_twotabname");
			mMenuId = intent.getIntExtra("extra_menuid", 0);
			mMenuName = intent.getStringExtra("extra_menuname");
			mQueryChannel = intent.getIntExtra("extra_query_channel", 2);

			mShowBanner = intent.getBooleanExtra("extra_show_banner", false);
			mShowHeader = intent.getBooleanExtra("extra_show_header", false);
			mShowBannerAppList = intent.getBooleanExtra("extra_show_banner_list", false);
			// In banner-list mode the title is the app's name, so extra_app has to be present
			// then.
			if (mShowBannerAppList) {
				mTitle = mApp.mName;
			} else {
				mTitle = intent.getStringExtra("extra_title");
			}
			mIsCategory = intent.getBooleanExtra("extra_is_category", false);
		} else {
			mApp = (App) savedInstanceState.getSerializable("extra_app");
			mOneTabId = savedInstanceState.getInt("extra_onetabid", -1);
			mOneTabName = savedInstanceState.getString("extra_onetabname");
			mTwoTabId = savedInstanceState.getInt("extra_twotabid", -1);
			mTwoTabName = savedInstanceState.getString("extra_twotabname");
			mMenuId = savedInstanceState.getInt("extra_menuid", -1);
			mMenuName = savedInstanceState.getString("extra_menuname");
			mQueryChannel = savedInstanceState.getInt("extra_query_channel", 2);

			mShowBanner = savedInstanceState.getBoolean("extra_show_banner", false);
			mShowHeader = savedInstanceState.getBoolean("extra_show_header", false);
			mShowBannerAppList = savedInstanceState.getBoolean("extra_show_banner_list", false);
			if (mShowBannerAppList) {
				mTitle = mApp.mName;
			} else {
				mTitle = savedInstanceState.getString("extra_title");
			}
			mIsCategory = savedInstanceState.getBoolean("extra_is_category", false);
		}

		mPageSize = getPageSize();

		mAppList = new ArrayList<IDataItem>();
		mPreLoadAppList = new ArrayList<IDataItem>();

		// Category lists use the longer constructor with three false flags; either way the adapter
		// must exist before setupViews, which sets it on the list view.
		if (mIsCategory) {
			mListAdapter = new AppListAdapter(this, mAppList, imageLoader, options, mOneTabId, mOneTabName, mTwoTabId,
					mTwoTabName, mMenuId, mMenuName, false, false, false, animateFirstDisplayListener);
		} else {
			mListAdapter = new AppListAdapter(this, mAppList, imageLoader, options, mOneTabId, mOneTabName, mTwoTabId,
					mTwoTabName, mMenuId, mMenuName, animateFirstDisplayListener);
		}

		setupViews();

		// The banner request goes out before the first list request; setupViews adds the banner
		// header under the same flag.
		if (mShowBanner) {
			setupBannerData();
		}

		setupData();

		// onResume runs after onCreate, and that is where the first rotation tick is posted to
		// this handler.
		mBannerHandler = new BannerHandler();

		// Paired with the removal in onDestroy, so the application stops calling back once the
		// activity is destroyed.
		getSohuApplication().registerOnAppInstallStateChangeListener(mOnInstallStateChangeListener);
	}

	@Override
	protected void initImageUtil() {
		// 显示选项
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_app_default)//
				.showStubImage(R.drawable.ic_app_default)//
				.cacheInMemory(true)//
				.cacheOnDisc(true)//
				.build();
	}

	/**
	 * Writes every key that onCreate reads back in its Bundle branch; a key added on one side must
	 * also be added on the other.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("extra_onetabid", mOneTabId);
		outState.putInt("extra_twotabid", mTwoTabId);
		outState.putSerializable("extra_app", mApp);
		outState.putString("extra_onetabname", mOneTabName);
		outState.putString("extra_twotabname", mTwoTabName);
		outState.putInt("extra_menuid", mMenuId);
		outState.putString("extra_menuname", mMenuName);
		outState.putBoolean("extra_show_banner_list", mShowBannerAppList);
		outState.putBoolean("extra_is_category", mIsCategory);
		outState.putBoolean("extra_show_banner", mShowBanner);
		outState.putBoolean("extra_show_header", mShowHeader);
		outState.putString("extra_title", mTitle);
		outState.putInt("extra_query_channel", mQueryChannel);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mListAdapter != null) {
			mListAdapter.notifyDataSetChanged();
		}
		// Restarts rotation: the first tick fires 5000 ms later and BannerHandler then reposts
		// itself.
		if (mShowBanner && mBannerHandler != null) {
			mBannerGallery.requestLayout();
			mBannerHandler.sendEmptyMessageDelayed(0, 5000L);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Removing message 0 breaks the self-reposting chain, so the banner does not advance while
		// paused.
		if (mShowBanner && mBannerHandler != null) {
			mBannerHandler.removeMessages(0);
		}
	}

	@Override
	protected void onDestroy() {
		getSohuApplication().removeOnAppInstallStateChangeListener(mOnInstallStateChangeListener);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		return super.dispatchTouchEvent(event);
	}

	@Override
	protected void setupViews() {
		super.setupViews();
		if (mShowBanner) {
			// The banner is a list header, so it scrolls with the rows; it is added here, before
			// setAdapter below.
			mBannerView = LayoutInflater.from(this).inflate(R.layout.banner_area, null);
			mListView.addHeaderView(mBannerView);

			mBannerIndicatorView = (LinearLayout) mBannerView.findViewById(R.id.banner_indicator);
			mBannerGallery = (Gallery) mBannerView.findViewById(R.id.banner_gallery);
			mBannerGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// Gallery positions can run past the number of banners, so the lit dot is
					// position modulo the item count. For example, position 7 with 3 banners
					// lights dot 1, and every other dot is reset to normal.
					int selected = position % ((BannerListAdapter) mBannerGallery.getAdapter()).getItemCount();
					int size = mBannerIndicatorView.getChildCount();
					for (int i = 0; i < size; i++) {
						final ImageView imageView = (ImageView) mBannerIndicatorView.getChildAt(i);
						if (i == selected) {
							imageView.setImageResource(R.drawable.ic_point_checked);
						} else {
							imageView.setImageResource(R.drawable.ic_point_normal);
						}
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					// Ignored
				}

			});
			mBannerGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					final BannerListAdapter adapter = (BannerListAdapter) parent.getAdapter();
					final App item = adapter.getItem(position % adapter.getItemCount());
					// A banner with no package name opens another AppListActivity for a sub-list,
					// with the banner's id as the second tab id and the title bar shown; one with
					// a package name opens that app's detail screen with this list's tab and menu
					// context.
					if (TextUtils.isEmpty(item.mPackageName)) {
						Intent intent = new Intent(AppListActivity.this, AppListActivity.class);
						intent.putExtra("extra_onetabid", mOneTabId);
						intent.putExtra("extra_twotabid", item.mId);
						intent.putExtra("extra_title", item.mName);
						intent.putExtra("extra_channel", 1);
						intent.putExtra("extra_show_header", true);
						intent.putExtra("extra_query_channel", 2);
						startActivity(intent);
					} else {
						GlobalUtil.startAppDetailActivity(AppListActivity.this, item, mOneTabId, mOneTabName, mTwoTabId,
								mTwoTabName, mMenuId, mMenuName, mQueryChannel);
					}
				}
			});
		}

		// The title bar exists only as a stub until it is inflated here, so the title view and the
		// back button are looked up after inflation.
		if (mShowHeader) {
			// Setup TitleBar
			((ViewStub) findViewById(R.id.title_bar_viewstub)).inflate();

			TextView title_tv = (TextView) findViewById(android.R.id.title);
			title_tv.setText(mTitle);

			View back_btn = findViewById(R.id.title_left_button);
			back_btn.setVisibility(View.VISIBLE);
			back_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		mListView.setAdapter(mListAdapter);

		// The true state set here is switched back with false once first data or an error arrives
		// in the cache callbacks.
		changeContentViewState(true);
	}

	/**
	 * Adds count blank dot views spaced by indicator_padding; onItemSelected sets their images
	 * later.
	 */
	private void setupBannerIndicatorView(int count) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = (int) getResources().getDimension(R.dimen.indicator_padding);
		for (int i = 0; i < count; i++) {
			ImageView imageView = new ImageView(this);
			mBannerIndicatorView.addView(imageView, params);
		}
	}

	/**
	 * Called for the first page from onCreate and again for each later page; it shows buffered
	 * items first, then asks for more.
	 */
	@Override
	protected void setupData() {
		if (!mReachEnd) {

			// Page size is read again on each call, and start marks where moved items will begin
			// in mAppList.
			mPageSize = getPageSize();
			int start = mAppList.size();

			mPreLoadSize = mPreLoadAppList.size();
			// Buffered items are moved whenever the buffer holds any.
			if (mPreLoadSize > 0) { //有缓存的时候, 添加到列表中
				// Example with page size 10: a buffer of 4 is appended whole and cleared, and
				// mPreLoadSize stays 4. A buffer of 15 gives its first 10, which the second loop
				// then removes, leaving 5.
				if (mPreLoadSize < mPageSize) {
					mAppList.addAll(mPreLoadAppList);
					mPreLoadAppList.clear();
					mListAdapter.notifyDataSetChanged();
				} else {
					for (int i = 0; i < mPageSize; i++) {
						mAppList.add(mPreLoadAppList.get(i));
					}

					// Removal runs only after all copies are made and finds each moved item again
					// at start + j; removing inside the first loop would shift the indices that
					// get(i) relies on.
					for (int j = 0; j < mPageSize; j++) {
						mPreLoadAppList.remove(mAppList.get(start + j));
					}

					mListAdapter.notifyDataSetChanged();
				}
			}

			// 发送请求
			if (mShowBannerAppList) {
				// The request is sent even when the buffer has just supplied a full page, so the
				// buffer refills ahead of the next scroll.
				setupBannerListData();
			} else {
				setupAppListData();
			}
		}
	}

	/**
	 * The first request (start index 0) asks for two pages, e.g. 20 items for a page size of 10,
	 * so that one page can be shown and one buffered; later requests ask for one page from
	 * mStartIndex.
	 */
	protected void setupAppListData() {
		int request_num = mPageSize;
		if (mStartIndex == 0) {
			request_num = mPageSize * 2;
		}
		RequestInfo requestInfo = RequestInfoFactory.getAppListRequest(this, mOneTabId, mOneTabName, mTwoTabId,
				mTwoTabName, mMenuId, mMenuName, mStartIndex, request_num);
		mCacheManager.register(1000, requestInfo, this);
	}

	@Override
	protected void setupBannerData() {
		RequestInfo requestInfo = RequestInfoFactory.getSpecAppListRequest(this, mOneTabId, mOneTabName, mTwoTabId,
				mTwoTabName);
		mCacheManager.register(CACHE_ID_BANNER_LIST, requestInfo, this);
	}

	/**
	 * Follows the same paging rule as setupAppListData, but builds the request from mApp's
	 * category name, id and name, so mApp must be set.
	 */
	protected void setupBannerListData() {
		int request_num = mPageSize;
		if (mStartIndex == 0) {
			request_num = mPageSize * 2;
		}
		RequestInfo requestInfo = RequestInfoFactory.getSpecDetailRequest(this, mOneTabId, mOneTabName, mTwoTabId,
				mTwoTabName, mApp.mCategoryName, mApp.mId, mApp.mName, mStartIndex, request_num);
		mCacheManager.register(CACHE_ID_BANNER_APP_LIST, requestInfo, this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		App app = (App) parent.getAdapter().getItem(position);
		// Rows whose adapter item is null are ignored; every other row opens the detail screen.
		if (app != null) {
			GlobalUtil.startAppDetailActivity(this, app, mOneTabId, mOneTabName, mTwoTabId, mTwoTabName, mMenuId,
					mMenuName, mQueryChannel);
		}
	}

	@Override
	public void onCacheSuccess(int notifyID, RequestInfo requestInfo, Object response) {
		switch (notifyID) {
		// The banner list itself is not shown by this activity; its answer only counts as the
		// banner loaded, so the loading view hides once the first app page is in too.
		case CACHE_ID_BANNER_LIST:
			// 不做处理
			mBannerLoaded = true;
			if (mListLoaded) {
				changeContentViewState(false);
			}
			break;
		case 1000: {
			ArrayList<IDataItem> appList = ApiParser.getAppList((String) response, this);
			// An empty visible list means this is the first page: at most one page is shown and
			// the rest buffered, so 20 items with a page size of 10 give 10 rows and 10 buffered.
			if (mAppList.size() == 0) {
				// With a banner, the loading view stays until the banner request has also
				// answered.
				if (mShowBanner) {
					mListLoaded = true;
					if (mBannerLoaded) {
						changeContentViewState(false);
					}
				} else {
					changeContentViewState(false);
				}
				if (appList.size() <= mPageSize) {
					mAppList.addAll(appList);
				} else {
					for (int i = 0; i < mPageSize; i++) {
						mAppList.add(appList.get(i));
					}

					for (int j = mPageSize; j < appList.size(); j++) {
						mPreLoadAppList.add(appList.get(j));
					}
				}

				mListAdapter.notifyDataSetChanged();
			} else {
				// For later pages, if the buffer already supplied a full page, the whole response
				// is buffered. Otherwise the list takes the shortfall mPageSize - mPreLoadSize and
				// the rest is buffered: with page 10, a prior buffer of 4 and a response of 12, 6
				// rows are added and 6 buffered.
				if (appList != null && appList.size() > 0) {
					if (mPreLoadSize >= mPageSize) {// 预加载缓存的个数已经大于等于需要显示的个数
						mPreLoadAppList.addAll(appList);
					} else {// 预加载缓存的个数小于要显示的需要
						if (appList.size() >= (mPageSize - mPreLoadSize)) {// 网络请求获取的数据量大于等于(需要显示的-预加载缓存的个数)
							for (int i = 0; i < mPageSize - mPreLoadSize; i++) {
								mAppList.add(appList.get(i));
							}
							for (int j = mPageSize - mPreLoadSize; j < appList.size(); j++) {
								mPreLoadAppList.add(appList.get(j));
							}
						} else {
							mAppList.addAll(appList);
						}
					}
					mListAdapter.notifyDataSetChanged();
					mListView.onLoadComplete();
				}
			}

			// The next request starts after every item received so far, shown or buffered; 10 rows
			// plus 10 buffered gives a start of 20.
			mStartIndex = mListAdapter.getCount() + mPreLoadAppList.size();
			// With no buffered page held back for the next scroll, loading is marked finished and
			// mReachEnd stops further setupData work.
			if (appList == null || mPreLoadAppList.size() == 0) {
				mReachEnd = true;
				mListView.onLoadFinish();
			}
		}
			break;
		// Splits the response just as case 1000 does, but hides the loading view at once because
		// no banner request is waited for.
		case CACHE_ID_BANNER_APP_LIST: {
			ArrayList<IDataItem> appList = ApiParser.getAppList((String) response, this);
			if (mAppList.size() == 0) {

				changeContentViewState(false);
				if (appList.size() <= mPageSize) {
					mAppList.addAll(appList);
				} else {
					for (int i = 0; i < mPageSize; i++) {
						mAppList.add(appList.get(i));
					}

					for (int j = mPageSize; j < appList.size(); j++) {
						mPreLoadAppList.add(appList.get(j));
					}
				}

				mListAdapter.notifyDataSetChanged();

			} else {
				if (appList != null && appList.size() > 0) {
					if (mPreLoadSize >= mPageSize) {// 预加载缓存的个数已经大于等于需要显示的个数
						mPreLoadAppList.addAll(appList);
					} else {// 预加载缓存的个数小于要显示的需要
						if (appList.size() >= (mPageSize - mPreLoadSize)) {// 网络请求获取的数据量大于等于(需要显示的-预加载缓存的个数)
							for (int i = 0; i < mPageSize - mPreLoadSize; i++) {
								mAppList.add(appList.get(i));
							}
							for (int j = mPageSize - mPreLoadSize; j < appList.size(); j++) {
								mPreLoadAppList.add(appList.get(j));
							}
						} else {
							mAppList.addAll(appList);
						}

					}
					mListAdapter.notifyDataSetChanged();
					mListView.onLoadComplete();
				}
			}

			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {

					try {
						for (int i = 0; i < mPreLoadAppList.size(); i++) {
							App app = (App) mPreLoadAppList.get(i);
							Thread.sleep(50);
						}
					} catch (Exception e) {
						Log.e("call onCacheSuccess in AppListActivity.java", e.getMessage());
					}
					return null;
				}
			}.execute();

			mStartIndex = mListAdapter.getCount() + mPreLoadAppList.size();
			if (appList == null || mPreLoadAppList.size() == 0) {
				mReachEnd = true;
				mListView.onLoadFinish();
			}
		}
			break;
		default:
			super.onCacheSuccess(notifyID, requestInfo, response);
			break;
		}
	}

	@Override
	public void onCacheFailed(int notifyID, RequestInfo requestInfo, CacheException error) {
		// The loading state is dropped on every failure, before the per-request handling below.
		changeContentViewState(false);
		switch (notifyID) {
		case 1000:
			// Error code 30002 ends loading quietly: the footer shows complete while buffered
			// items remain to be shown, and finished otherwise.
			if (error.getErrorCode() == 30002) {
				if (mPreLoadAppList.size() != 0) {
					mListView.onLoadComplete();
				} else {
					mListView.onLoadFinish();
				}
			} else {
				// Other errors after the first page put the footer in its error state; a failure
				// of the first page goes to the base class instead.
				if (mStartIndex > 0) {
					mListView.onLoadError();
				} else {
					super.onCacheFailed(notifyID, requestInfo, error);
				}
			}
			break;
		// Banner-list failures follow the same rule, except that code 30002 always finishes
		// loading.
		case CACHE_ID_BANNER_APP_LIST:
			if (error.getErrorCode() == 30002) {
				changeContentViewState(false);
				mListView.onLoadFinish();
			} else {
				if (mStartIndex > 0) {
					changeContentViewState(false);
					mListView.onLoadError();
				} else {
					super.onCacheFailed(notifyID, requestInfo, error);
				}
			}
			break;
		// The banner request and any unknown id are left to the base class.
		default:
			super.onCacheFailed(notifyID, requestInfo, error);
			break;
		}
	}

	/**
	 * Drives banner rotation: each message moves the gallery one position on with animation and
	 * posts the next one 5000 ms later, so the single message from onResume keeps it cycling until
	 * onPause removes it.
	 */
	private class BannerHandler extends Handler {

		@Override
		public void dispatchMessage(Message msg) {
			mBannerGallery.setSelection(mBannerGallery.getSelectedItemPosition() + 1, true);
			msg.getTarget().sendEmptyMessageDelayed(0, 5000L);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// With the title bar shown, menu selections go to MenuHandler; otherwise they go to the
		// base class.
		return (mShowHeader) ? MenuHandler.onOptionsItemSelected(this, item) : super.onOptionsItemSelected(item);
	}

	private final SohuApplication.OnAppInstallStateChangeListener mOnInstallStateChangeListener = new SohuApplication.OnAppInstallStateChangeListener() {
		@Override
		public void onChange(boolean changeIn, String packageName, boolean isPackageOperation) {
			GlobalUtil.logV("call OnAppInstallStateChangeListener in AppListActivity");
			// Only changes with changeIn set redraw the rows; all others are ignored.
			if (changeIn) {
				if (mListAdapter != null) {
					mListAdapter.notifyDataSetChanged();
				}
			}
		}
	};
}
