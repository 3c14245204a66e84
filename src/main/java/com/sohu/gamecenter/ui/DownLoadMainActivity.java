/*
 * Shows three paged app lists (recommend, rank and category) in a horizontal tab widget, with an
 * auto-turning banner gallery as the header of the recommend list. Each tab is known by an index
 * 0–2 and a tab id 101–103, and a set of switch lookups maps these to that tab's list view,
 * adapter, shown list, buffered preload list, start offset and progress and error views. Requests
 * go through mCacheManager under a notify id, and onCacheSuccess/onCacheFailed read the tab id
 * back from the RequestInfo to route each reply. Paging has two stages: a load-more event moves
 * one page from the preload buffer into the shown list, then requests the next chunk to refill the
 * buffer. On creation it also uploads stored download logs, and each reply either deletes the
 * local record or keeps it.
 */
package com.sohu.gamecenter.ui;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sohu.gamecenter.Constants;
import com.sohu.gamecenter.R;
import com.sohu.gamecenter.SohuApplication;
import com.sohu.gamecenter.api.ApiParser;
import com.sohu.gamecenter.api.RequestInfoFactory;
import com.sohu.gamecenter.cache.CacheManager;
import com.sohu.gamecenter.cache.RequestInfo;
import com.sohu.gamecenter.cache.ResType;
import com.sohu.gamecenter.cache.exception.CacheException;
import com.sohu.gamecenter.location.SohuLocationManager;
import com.sohu.gamecenter.log.DownloadLog;
import com.sohu.gamecenter.model.App;
import com.sohu.gamecenter.model.IDataItem;
import com.sohu.gamecenter.player.PersonalInfo.UserInfoUtil;
import com.sohu.gamecenter.ui.view.EnhanceListView;
import com.sohu.gamecenter.ui.view.HorizonScrollTabWidget;
import com.sohu.gamecenter.ui.view.LowSpeedGallery;
import com.sohu.gamecenter.util.DensityUtil;
import com.sohu.gamecenter.util.GlobalUtil;
import com.sohu.gamecenter.util.NetworkUtil;
import com.sohu.gamecenter.util.NumberUtil;
import com.sohu.gamecenter.util.PreferenceUtil;
import com.sohu.gamecenter.util.StringUtil;
import com.sohu.imageloader.core.DisplayImageOptions;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * application download management activity.<br>
 * We offer you three kinds of application lists:
 * <ul>
 * <li>Recommend Interface.</li>
 * <li>Rank Interface.</li>
 * <li>Category Interface.</li>
 * </ul>
 */
public final class DownLoadMainActivity extends AbsEnhanceListActivity implements HorizonScrollTabWidget.OnScrollListenner {

    /**
     * Notify ids passed to mCacheManager.register; onCacheSuccess and onCacheFailed switch on them
     * to decide which tab or task a reply belongs to.
     */
    private static final int CACHE_ID_RECOMMEND_LIST = 1;

    private static final int CACHE_ID_RANK_LIST = 2;

    private static final int CACHE_ID_CATEGORY_LIST = 3;

    private static final int CACHE_ID_BANNER_LIST = 4;

    /**
     * Reply id for the device identity request; a non-blank identity from it is stored on the
     * application.
     */
    private static final int CACHE_ID_DEV_ID = 5;

    /**
     * Shared by every download-log upload, so handlers tell the uploads apart by the package name
     * and version in the request's post values, not by this id.
     */
    private static final int CACHE_ID_DOWNLOAD_LOG = 6;

	private static final int CACHE_ID_INSTALL_LOG = 7;

    /**
     * Owns the three tab content pages; the list, progress and error views are all looked up
     * inside its tab contents.
     */
    private HorizonScrollTabWidget mTabWidget;

    private EnhanceListView mRecommendListView;

    private AppListAdapter mRecommendAdapter;

    private ArrayList<IDataItem> mRecommendAppList;

    private EnhanceListView mRankListView;

    private AppListAdapter mRankAdapter;

    private ArrayList<IDataItem> mRankAppList;

    private EnhanceListView mCategoryListView;

    private ClassifyListAdapter mCategoryAdapter;

    private ArrayList<IDataItem> mCategoryAppList;

    private PreferenceUtil mPreferenceUtil;

    private View mRecommendProgressView;

    private View mRankProgressView;

    private View mCategoryProgressView;

    private View mRecommendFullscreenErrorView;

    private View mRankFullscreenErrorView;

    private View mCategoryFullscreenErrorView;

    /**
     * The shown list of whichever tab was last switched to or replied; onScrollToTab, the cache
     * callbacks and mRecommendHandler all overwrite it before use.
     */
    private ArrayList<IDataItem> mCurrentAppList;

    /**
     * Tab positions in the widget; getTabIdByIndex maps 0, 1 and 2 to tab ids 101, 102 and 103.
     */
    private final int INDEX_TAB_RECOMMEND = 0;

    private final int INDEX_TAB_RANK = 1;

    private final int INDEX_TAB_CATEGORY = 2;

    /**
     * Set only by onScrollToTab; getCurrentTabId and isTouchBanner read it, while some lookups
     * read the widget's own current index instead.
     */
    private int mCurrentIndex;

    /** 推荐应用列表偏移量 */
    private int mRecommendStartIndex = 0;

    /** 榜单应用列表偏移量 */
    private int mRankStartIndex = 0;

    /** 分类应用列表偏移量 */
    private int mCategoryStartIndex = 0;

    /** 预加载数据的大小 */
    private int mRecommendPreLoadSize = 0;

    /** 预加载数据的大小 */
    private int mRankPreLoadSize = 0;

    /** 预加载数据的大小 */
    private int mCategoryPreLoadSize = 0;

    /**
     * Items per page; recomputed from getPageSize before each request so the split between shown
     * and buffered items uses the current value.
     */
    private int mPageSize;

    /**
     * Scratch value for the offset just computed in a cache callback; the per-tab offsets are the
     * stored state.
     */
    private int mCurrentStartIndex = 0;

    private boolean mIsDevIdReq = false;

    private boolean mIsGetLocInfo = false;

    private LocationListener mLocationListener;

    private Handler mLocationHandler;

    private Runnable mHandlerCallback;

    private SohuLocationManager mSohuLocationManager;

    private ArrayList<IDataItem> mRecomlist;

    /**
     * Per-tab buffers of items already fetched but not yet shown; a load-more event moves items
     * from here into the matching shown list.
     */
    private ArrayList<IDataItem> mPreLoadRecommendAppList;

    private ArrayList<IDataItem> mPreLoadRankAppList;

    private ArrayList<IDataItem> mPreLoadCategoryAppList;

    /**
     * Points at the buffer of the tab whose reply or load-more event is being handled.
     */
    private ArrayList<IDataItem> mCurrentPreLoadAppList;

    /**
     * Makes downloadLogReq upload the stored logs at most once per activity instance.
     */
    private boolean mIsDownloadLogReq = false;

    /**
     * Message codes posted by the three load-more listeners; mRecommendHandler turns each back
     * into its tab id and name.
     */
    private final int MSG_PRELOAD_RECOMMEND_APP = 100010;

    private final int MSG_PRELOAD_RANK_APP = 100011;

    private final int MSG_PRELOAD_CATEGORY_APP = 100012;

    /**
     * Set when a banner request is sent and cleared on success or failure, so setupBannerData
     * never has two banner requests in flight.
     */
    private boolean mIsLoadingBanner = false;

    /** 广告Banner */
    private LowSpeedGallery mBannerGallery;

    /** 广告Banner指示标 */
    private LinearLayout mBannerIndicatorView;

    /** 广告Banner滑动handler */
    private BannerHandler mBannerHandler;

    /**
     * Header view of the recommend list holding the gallery, the indicator strip and the loading
     * area.
     */
    private View mBannerView;

    private View mBannerProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the tab widget and its pages can be found below.
        setContentView(R.layout.activity_download_manager);
        // Builds the display options that the adapters created in setupViews receive, so it has to
        // run before setupViews.
        initImageUtil();

        mTabWidget = (HorizonScrollTabWidget) findViewById(R.id.download_horizon_scroll_tab_widget);
        mTabWidget.initTabViews(getResources().getStringArray(R.array.tab_download));
        mTabWidget.setOnScrollListenner(this);

        // Every tab gets the same list layout; the per-tab views are then found by tab index
        // inside each page.
        mTabWidget.setContentViewToTab(R.layout.activity_list, 0);
        mTabWidget.setContentViewToTab(R.layout.activity_list, 1);
        mTabWidget.setContentViewToTab(R.layout.activity_list, 2);
        mPreferenceUtil = PreferenceUtil.getInstance(getApplicationContext());

        // The page size is read before setupViews, ahead of any request that splits a reply by it.
        mPageSize = getPageSize();
        setupViews();

        mTabWidget.setCurrentTab(0);

        // Created here because onResume, which always follows onCreate, posts to it
        // unconditionally.
        mBannerHandler = new BannerHandler();
        
        // Matched by the removal in onDestroy; install events refresh the current tab's adapter.
        this.getSohuApplication().registerOnAppInstallStateChangeListener(mOnInstallStateChangeListener);
        
        updateData();
        
        // Listens for the slide-menu hide broadcast so the rank list can be redrawn; onDestroy
        // unregisters the receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("sohu.intent.action.ACTION_SLIDEMENU_HIDE");
        registerReceiver(mReceiver, filter);
    }
    
    /**
     * Despite its name, this only starts the upload of stored download logs; list data is loaded
     * when a tab is switched to.
     */
    private void updateData(){
        downloadLogReq();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws lists that already hold items, so button states reflect installs or downloads
        // that changed while the screen was away.
        if (mRankAdapter != null && mRankAdapter.getCount() > 0) {
            mRankAdapter.notifyDataSetChanged();
        }
        if (mRecommendAdapter != null && mRecommendAdapter.getCount() > 0) {
            mRecommendAdapter.notifyDataSetChanged();
        }
        // The banner turns by itself while the screen shows; onPause stops it.
        mBannerHandler.sendEmptyMessageDelayed(0, 5000L);
    }

    @Override
    protected void onPause() {
        // Stops the banner's self-renewing message so the gallery no longer turns while the screen
        // is hidden.
        super.onPause();
        if (mBannerHandler != null) {
            mBannerHandler.removeMessages(0);
        }
    }

    @Override
    protected void onDestroy() {
    	// Unregisters both the listener and the receiver added in onCreate before the activity is
    	// torn down.
    	this.getSohuApplication().removeOnAppInstallStateChangeListener(mOnInstallStateChangeListener);
        unregisterReceiver(mReceiver);
    	super.onDestroy();
    }

    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    private int getCurrentTabId() {
        return getTabIdByIndex(mCurrentIndex);
    }

    /**
     * Gives the label of the tab last switched to, or the empty string for an unknown index.
     */
    private String getCurrentTabName() {
        return getTabNameByIndex(mCurrentIndex);
    }

    @Override
    public void onScrollToTab(int index) {

        // Points the shared list, adapter and view fields at the new tab so later shared code
        // works on it.
        mCurrentIndex = index;

        mCurrentAppList = getCurrentDataList(getTabIdByIndex(index));
        mListAdapter = getCurrentListAdapter(getTabIdByIndex(index));
        mListView = getCurrentListView();
        int currentStartIndex = getStartIndexByTabId(getTabIdByIndex(index));
        // A start offset of 0 means the tab has never received data, so its first page is fetched
        // now; otherwise the adapter only redraws the items it already holds.
        if (currentStartIndex == 0) {
        	// Only the recommend tab carries the banner, so only it loads banner data on first
        	// view.
        	if(index == 0) {
                setupBannerData();
        	}
            mPageSize = getPageSize();
            
            setupData(getTabIdByIndex(mCurrentIndex), getTabNameByIndex(mCurrentIndex), getDataStartIndex());
        } else {
            mListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 设置数据加载
     * 
     * @param tabId
     *            TAB的标识
     * @param tabName
     *            TAB的名称
     * @param startIndex
     *            起始位置
     */

    protected void setupData(int tabId, String tabName, int startIndex) {
        // Sends a list request for one tab and registers it with the cache manager under the tab's
        // notify id, so the reply reaches onCacheSuccess or onCacheFailed.
        RequestInfo requestInfo;
        int request_num = mPageSize;
        // The first request asks for two pages so one can be shown and one buffered; for example,
        // with a page size of 10 the first call asks for 20 items and later calls ask for 10.
        if (startIndex == 0) {
            request_num = 2 * mPageSize;
        }
        switch (tabId) {
            case 101:
                requestInfo = RequestInfoFactory.getRecommendListRequest(getApplicationContext(),
                        101, startIndex, request_num);
                mCacheManager.register(CACHE_ID_RECOMMEND_LIST, requestInfo, this);
                break;
            case 102:
                requestInfo = RequestInfoFactory.getRankListRequest(getApplicationContext(),
                        102, startIndex, request_num);
                mCacheManager.register(CACHE_ID_RANK_LIST, requestInfo, this);
                break;
            // The category request takes no offset or count; the whole category list comes back in
            // one reply and replaces the shown list.
            case 103:
                requestInfo = RequestInfoFactory.getCategoryListRequest(getApplicationContext(),
                        103);

                mCacheManager.register(CACHE_ID_CATEGORY_LIST, requestInfo, this);
                break;
        }
    }

    @SuppressWarnings("boxing")
    public int getTabIdByIndex(int index) {
        int tabId = -1;
        switch (index) {
            case 0:
                tabId = 101;
                break;
            case 1:
                tabId = 102;
                break;
            case 2:
                tabId = 103;
                break;

            default:
                break;
        }
        return tabId;
    }

    /**
     * Turns a tab position into its label from string resources; any other index gives the empty
     * string.
     */
    public String getTabNameByIndex(int index) {
        String tabName = "";
        switch (index) {
            case 0:
                tabName = getString(R.string.menu_recommend);
                break;
            case 1:
                tabName = getString(R.string.menu_rank);
                break;
            case 2:
                tabName = getString(R.string.menu_category);
                break;
            default:
                break;
        }
        return tabName;
    }

    /**
     * Same mapping as getTabIdByIndex, but it reads the widget's current tab index rather than
     * mCurrentIndex.
     */
    public int getRequestTabId(HorizonScrollTabWidget widget) {
        int index = widget.getCurrentTabIndex();
        int tabId = -1;

        switch (index) {
            case 0:
                tabId = 101;
                break;
            case 1:
                tabId = 102;
                break;
            case 2:
                tabId = 103;
                break;

            default:
                break;
        }
        return tabId;

    }

    /**
     * Label for the widget's current tab, used for the detail screen on list clicks; unknown
     * positions give the empty string.
     */
    public String getRequestTabName(HorizonScrollTabWidget widget) {
        int index = widget.getCurrentTabIndex();
        String tabName = "";
        switch (index) {
            case 0:
                tabName = getString(R.string.menu_recommend);
                break;
            case 1:
                tabName = getString(R.string.menu_rank);
                break;
            case 2:
                tabName = getString(R.string.menu_category);
                break;
            default:
                break;
        }
        return tabName;
    }

    /**
     * Chooses the list view by the widget's current index; returns null if that index is outside
     * 0–2.
     */
    public EnhanceListView getCurrentListView() {
        int index = mTabWidget.getCurrentTabIndex();
        EnhanceListView listView = null;
        switch (index) {
            case INDEX_TAB_RECOMMEND:
                listView = mRecommendListView;
                break;
            case INDEX_TAB_RANK:
                listView = mRankListView;
                break;
            case INDEX_TAB_CATEGORY:
                listView = mCategoryListView;
                break;
            default:
                break;
        }
        return listView;
    }

    /**
     * The shown list for a tab id, or null for an id other than 101–103.
     */
    public ArrayList<IDataItem> getCurrentDataList(int tabId) {
        ArrayList<IDataItem> appList = null;
        switch (tabId) {
            case 101:
                appList = mRecommendAppList;
                break;
            case 102:
                appList = mRankAppList;
                break;
            case 103:
                appList = mCategoryAppList;
                break;
            default:
                break;
        }
        return appList;
    }

    /**
     * The preload buffer for a tab id, or null for an unknown id.
     */
    public ArrayList<IDataItem> getCurrentPreLoadDataList(int tabId) {
        ArrayList<IDataItem> preLoadAppList = null;
        switch (tabId) {
            case 101:
                preLoadAppList = mPreLoadRecommendAppList;
                break;
            case 102:
                preLoadAppList = mPreLoadRankAppList;
                break;
            case 103:
                preLoadAppList = mPreLoadCategoryAppList;
                break;
            default:
                break;
        }
        return preLoadAppList;
    }

    /**
     * Returned raw because the recommend and rank tabs use AppListAdapter and the category tab
     * uses ClassifyListAdapter.
     */
    public ArrayAdapter<IDataItem> getCurrentListAdapter(int tabId) {
        ArrayAdapter appadapter = null;
        switch (tabId) {
            case 101:
                appadapter = mRecommendAdapter;
                break;
            case 102:
                appadapter = mRankAdapter;
                break;
            case 103:
                appadapter = mCategoryAdapter;
                break;
            default:
                break;
        }
        return appadapter;
    }

    public EnhanceListView getCurrentListViewByTabId(int tab_Id) {

        EnhanceListView listView = null;

        switch (tab_Id) {
            case 101:
                listView = mRecommendListView;
                break;
            case 102:
                listView = mRankListView;
                break;
            case 103:
                listView = mCategoryListView;
                break;
            default:
                break;
        }
        return listView;

    }

    public View getProgressViewByTabId(int tabId) {
        View view = null;
        switch (tabId) {
            case 101:
                view = mRecommendProgressView;
                break;
            case 102:
                view = mRankProgressView;
                break;
            case 103:
                view = mCategoryProgressView;
                break;
            default:
                break;
        }
        return view;
    }

    public View getFullscreenErrorViewByTabId(int tabId) {
        View view = null;
        switch (tabId) {
            case 101:
                view = mRecommendFullscreenErrorView;
                break;
            case 102:
                view = mRankFullscreenErrorView;
                break;
            case 103:
                view = mCategoryFullscreenErrorView;
                break;
            default:
                break;
        }
        return view;
    }

    /**
     * Next request offset for a tab, or 0 for an unknown id; 0 also marks a tab that has not
     * loaded yet.
     */
    public int getStartIndexByTabId(int tabId) {
        int startIndex = 0;
        switch (tabId) {
            case 101:
                startIndex = mRecommendStartIndex;
                break;
            case 102:
                startIndex = mRankStartIndex;
                break;
            case 103:
                startIndex = mCategoryStartIndex;
                break;
            default:
                break;
        }
        return startIndex;
    }

    /**
     * Buffer size recorded just before the last load-more step; onCacheSuccess uses it to decide
     * how much of the next reply the shown list still needs.
     */
    public int getPreLoadSizeByTabId(int tabId) {
        int preLoadSize = 0;
        switch (tabId) {
            case 101:
                preLoadSize = mRecommendPreLoadSize;
                break;
            case 102:
                preLoadSize = mRankPreLoadSize;
                break;
            case 103:
                preLoadSize = mCategoryPreLoadSize;
                break;
            default:
                break;
        }
        return preLoadSize;
    }

    /**
     * Called by mRecommendHandler before it moves items out of the buffer, so it stores the size
     * they had beforehand.
     */
    public void setPreLoadSizeByTabId(int tabId,int preLoadSize) {
        
        switch (tabId) {
            case 101:
                mRecommendPreLoadSize = preLoadSize;
                break;
            case 102:
                mRankPreLoadSize = preLoadSize;
                break;
            case 103:
                mCategoryPreLoadSize = preLoadSize;
                break;
            default:
                break;
        }
    }
    
    /**
     * Written after each successful reply; unknown ids are ignored.
     */
    public void setStartIndexByTabId(int tabId, int startIndex) {

        switch (tabId) {
            case 101:
                mRecommendStartIndex = startIndex;
                break;
            case 102:
                mRankStartIndex = startIndex;
                break;
            case 103:
                mCategoryStartIndex = startIndex;
                break;
            default:
                break;
        }

    }

    /**
     * Offset of the widget's current tab; unlike getStartIndexByTabId it returns -1 for an unknown
     * index.
     */
    public int getDataStartIndex() {

        int index = mTabWidget.getCurrentTabIndex();

        int startIndex = -1;
        switch (index) {
            case INDEX_TAB_RECOMMEND:
                startIndex = mRecommendStartIndex;
                break;
            case INDEX_TAB_RANK:
                startIndex = mRankStartIndex;
                break;
            case INDEX_TAB_CATEGORY:
                startIndex = mCategoryStartIndex;
                break;
            default:
                break;
        }
        return startIndex;
    }

    /**
     * With true, shows the loading view and hides the list; with false, the reverse. The
     * full-screen error view is left as it is.
     */
    protected void changeContentViewStateByTabId(boolean hideContent, int tabId) {

        View progressbar = getProgressViewByTabId(tabId);
        EnhanceListView listview = getCurrentListViewByTabId(tabId);
        if (hideContent) {
            if (progressbar != null) {
                FuncGuide.show(progressbar);
            }
            if (listview != null) {
                listview.setVisibility(View.GONE);
            }
        } else {
            if (progressbar != null) {
                FuncGuide.hide(progressbar);
            }
            if (listview != null) {
                listview.setVisibility(View.VISIBLE);

            }
        }
    }

    /**
     * With true (a retry starting), hides the error view and shows the progress view; with false
     * (first load failed), shows the error view. The list is hidden in both cases.
     */
    protected void changeNetworkErrorStateByTabId(boolean isGoneError, int tabId) {
        View progressbar = getProgressViewByTabId(tabId);
        View errorView = getFullscreenErrorViewByTabId(tabId);
        EnhanceListView listview = getCurrentListViewByTabId(tabId);
        if (isGoneError) {
            if (errorView != null) {
                errorView.setVisibility(View.GONE);
            }
            if (progressbar != null) {
                progressbar.setVisibility(View.VISIBLE);
            }
            if (listview != null) {
                listview.setVisibility(View.GONE);
            }
        } else {
            if (errorView != null) {
                errorView.setVisibility(View.VISIBLE);
            }
            if (progressbar != null) {
                progressbar.setVisibility(View.GONE);
            }
            if (listview != null) {
                listview.setVisibility(View.GONE);
            }
        }
    }

    /**
     * setup controls of all three tabs.
     */
    @Override
    protected void setupViews() {
        // Builds the recommend, rank and category tabs in turn; each step leaves its tab in the
        // loading state until data arrives.
        setUpAllViews();
        setUpAppViews();
        setUpCategoryViews();
    }

    /** 添加指示标图片 */
    private void setupBannerIndicatorView(int count) {
        // Rebuilds one indicator dot per banner item, clearing dots left from an earlier banner
        // reply.
        mBannerIndicatorView.removeAllViews();
        // One LayoutParams object is shared by all dots; its left and right margins both come from
        // the indicator_padding dimension.
        LinearLayout.LayoutParams marginParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        marginParams.leftMargin = (int) getResources().getDimension(
                R.dimen.indicator_padding);
        marginParams.rightMargin = marginParams.leftMargin;
        for (int i = 0; i < count; i++) {
            // The dots start without an image; onItemSelected sets the checked or normal picture
            // on each.
            ImageView imageView = new ImageView(this);

            mBannerIndicatorView.addView(imageView, marginParams);
        }

    }
    
    
    @Override
    protected void setupBannerData() {
        // Starts a banner request only when none is in flight; the flag is cleared again in both
        // cache callbacks.
        if (!mIsLoadingBanner) {
            // 刷新广告
            mIsLoadingBanner = true;
            RequestInfo requestInfo = RequestInfoFactory
                    .getDownloadBannerListRequest(getApplicationContext());
            mCacheManager.register(CACHE_ID_BANNER_LIST, requestInfo, this);
        }
    }

    /**
     * Builds the recommend tab: its list, load-more and scroll handling, the banner header with
     * its gallery and indicator, and the adapter bound to mRecommendAppList.
     */
    public void setUpAllViews() {
        mRecommendListView = (EnhanceListView) mTabWidget.getTabContentByIndex(0).findViewById(
                android.R.id.list);
        mRecommendListView.setOnItemClickListener(this);
        mRecommendListView.setOnScrollListener(mRecommendScrollListener);
        mRecommendListView.setOnLoadMoreListener(new EnhanceListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Constants.isLoadMore is only set to true here when the launching intent carries
                // a true "load_mose" extra; this code never sets it back.
                boolean load_more = getIntent().getBooleanExtra("load_mose", false);
                if (load_more) {
                    Constants.isLoadMore = true;
                }
                // The paging work runs in mRecommendHandler after 100 ms rather than inside the
                // callback.
                mRecommendHandler.sendEmptyMessageDelayed(MSG_PRELOAD_RECOMMEND_APP, 50 * 2);
            }
        });

        mBannerView = LayoutInflater.from(DownLoadMainActivity.this).inflate(
                R.layout.banner_area, null);
        mBannerView.setBackgroundResource(R.color.background_default);
        mBannerProgress = mBannerView.findViewById(R.id.banner_loading_area);
        // The banner is added as a list header before setAdapter is called on this list further
        // down.
        mRecommendListView.addHeaderView(mBannerView);
        mBannerIndicatorView = (LinearLayout)mBannerView.findViewById(R.id.banner_indicator);
        mBannerGallery = (LowSpeedGallery) mBannerView.findViewById(R.id.banner_gallery);
        // The gallery's height comes from getDownGalleryAdaptive, which steps by the display
        // value.
        mBannerGallery.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                getDownGalleryAdaptive()));
        mBannerGallery
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                        // Gallery positions start far from zero (see the setSelection call in
                        // onCacheSuccess), so the position modulo the banner count gives the dot
                        // to light; for example, position 502 with 5 banners lights dot 2.
                        int pos = position % ((BannerListAdapter) mBannerGallery.getAdapter()).getItemCount();
                        int size = mBannerIndicatorView.getChildCount();
                        for (int i = 0; i < size; i++) {
                            ImageView imageView = (ImageView) mBannerIndicatorView.getChildAt(i);
                            if (i == pos) {
                                imageView.setImageResource(R.drawable.ic_point_checked);
                            } else {
                                imageView.setImageResource(R.drawable.ic_point_normal);
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
        mBannerGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressWarnings("boxing")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BannerListAdapter adapter = (BannerListAdapter)parent.getAdapter();
                // Maps the gallery position back to a real banner item in the same way as
                // onItemSelected.
                int pos = position % adapter.getItemCount();
                App adapterApp = adapter.getItem(pos);
                // Type 2 opens the app detail screen and type 1 opens the category app list; any
                // other type is only counted by clickPoster below.
                if (2 == adapterApp.mType) {// application
                    GlobalUtil.startAppDetailActivity(DownLoadMainActivity.this, adapterApp, 1, //
                            getString(R.string.menu_recommend), 101,  //
                            getString(R.string.menu_recommend), 0, "", 0);
                } else if (1 == adapterApp.mType) {// category
                    Intent intent = new Intent(DownLoadMainActivity.this, NewCategoryAppListActivity.class);
                    intent.putExtra("extra_cid", adapterApp.mGameId);
                    intent.putExtra("extra_show_header", true);
                    intent.putExtra("extra_title", adapterApp.mName);
                    startActivity(intent);
                }
                /** 统计Banner点击量 */
                GlobalUtil.clickPoster(DownLoadMainActivity.this, adapterApp, "recomment_banner_", pos);
            }
        });

        // The adapter keeps the list object passed here, so later additions to mRecommendAppList
        // show after notifyDataSetChanged.
        mRecommendAppList = new ArrayList<IDataItem>();
        mPreLoadRecommendAppList = new ArrayList<IDataItem>();
        mRecommendAdapter = new AppListAdapter(this, mRecommendAppList, // 
                imageLoader, options, 1, getString(R.string.btn_download),//
                101, getString(R.string.menu_recommend),
                0, "", true, false,true, animateFirstDisplayListener);
        mRecommendAdapter.setSimpleDescShow(true);
        mRecommendListView.setAdapter(mRecommendAdapter);
        // Per-tab progress and error views are looked up inside this tab's page; the error view is
        // also fetched again below so a tap on it retries.
        mRecommendProgressView = mTabWidget.getTabContentByIndex(0).findViewById(R.id.func_guide_frame);
        mRecommendFullscreenErrorView = (View)mTabWidget.getTabContentByIndex(0).findViewById(R.id.fullscreen_error_area);
        View errorview = (View) mTabWidget.getTabContentByIndex(0).findViewById(R.id.fullscreen_error_area);
        if (errorview != null) {
            errorview.setOnClickListener(mClickListenner);
        }
        // The recommend tab starts in the loading state until the first reply arrives.
        changeContentViewStateByTabId(true, 101);
        // Registers the banner gallery with the tab widget through setNotScrollArea.
        mTabWidget.setNotScrollArea(mBannerGallery);
    }

    /**
     * setup controls in the rank tab.
     */
    public void setUpAppViews() {
        // Builds the rank tab in the same way as the recommend tab, without a banner and without
        // the simple description flag.
        mRankListView = (EnhanceListView) mTabWidget.getTabContentByIndex(1).findViewById(
                android.R.id.list);

        mRankListView.setOnItemClickListener(this);
        mRankListView.setOnScrollListener(mRankScrollListener);
        mRankListView.setOnLoadMoreListener(new EnhanceListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                boolean load_more = getIntent().getBooleanExtra("load_mose", false);
                if (load_more) {
                    Constants.isLoadMore = true;
                }
                // Posts the rank code to the same handler, which maps it to tab id 102.
                mRecommendHandler.sendEmptyMessageDelayed(MSG_PRELOAD_RANK_APP, 50 * 2);
            }
        });

        mRankAppList = new ArrayList<IDataItem>();
        mPreLoadRankAppList = new ArrayList<IDataItem>();
        mRankAdapter = new AppListAdapter(this, mRankAppList, imageLoader, options, 
                1 , getString(R.string.menu_recommend), //
                102,
                getString(R.string.menu_rank),
                0, "", true, false,true,
                animateFirstDisplayListener);
        mRankListView.setAdapter(mRankAdapter);
        mRankProgressView = mTabWidget.getTabContentByIndex(1).findViewById(R.id.func_guide_frame);
        mRankFullscreenErrorView = (View)mTabWidget.getTabContentByIndex(1).findViewById(R.id.fullscreen_error_area);
        View errorview = (View) mTabWidget.getTabContentByIndex(1).findViewById(R.id.fullscreen_error_area);
        if (errorview != null) {
            errorview.setOnClickListener(mClickListenner);
        }
        changeContentViewStateByTabId(true, 102);
    }

    @Override
    protected void initImageUtil() {
        // Items with an empty image address and items still loading both show the default app
        // icon; images are kept in memory and on disk.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_app_default)
                .showStubImage(R.drawable.ic_app_default).cacheInMemory(true).cacheOnDisc(true)
                .build();
    }

    /**
     * setup controls in the category tab.
     */
    public void setUpCategoryViews() {

        // Builds the category tab; its adapter handles clicks on its own views through
        // mCategroyOnClickListener.
        mCategoryListView = (EnhanceListView) mTabWidget.getTabContentByIndex(2).findViewById(
                android.R.id.list);
        mCategoryListView.setOnItemClickListener(this);
        Context appContext = getApplicationContext();
          // Bottom padding only, taken from the category_margin_tb dimension.
          int topBottomMargin = (int) appContext.getResources().getDimension(
          R.dimen.category_margin_tb);
        mCategoryListView.setPadding(0, 0, 0, topBottomMargin);
        mCategoryListView.setOnScrollListener(mCategoryScrollListener);
        mCategoryListView.setOnLoadMoreListener(new EnhanceListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                boolean load_more = getIntent().getBooleanExtra("load_mose", false);
                if (load_more) {
                    Constants.isLoadMore = true;
                }
                mRecommendHandler.sendEmptyMessageDelayed(MSG_PRELOAD_CATEGORY_APP, 50 * 2);
            }
        });

        mCategoryAppList = new ArrayList<IDataItem>();
        mPreLoadCategoryAppList = new ArrayList<IDataItem>();
        // The category adapter gets the click listener and an item size from getGalleryAdaptive.
        mCategoryAdapter = new ClassifyListAdapter(this, mCategoryAppList, imageLoader,
                mCategroyOnClickListener,  getGalleryAdaptive());
        mCategoryListView.setAdapter(mCategoryAdapter);
        mCategoryProgressView = mTabWidget.getTabContentByIndex(2).findViewById(R.id.func_guide_frame);
        mCategoryFullscreenErrorView = (View)mTabWidget.getTabContentByIndex(2).findViewById(R.id.fullscreen_error_area);
        View errorview = (View) mTabWidget.getTabContentByIndex(2).findViewById(R.id.fullscreen_error_area);
        if (errorview != null) {
            errorview.setOnClickListener(mClickListenner);
        }
        changeContentViewStateByTabId(true, 103);
    }

    /**
     * Picks a size in dp by the value from DensityUtil.getDisplay: 720 gives 95, 1080 gives 101,
     * 1280 and anything larger give 107, and any other value, such as 800, gives 80.
     */
    private int getGalleryAdaptive() {
        int display = DensityUtil.getDisplay(this);
        int result;
        switch (display) {
            case 720:
                result = DensityUtil.dip2px(this, 95);
                break;
            case 1080:
                result = DensityUtil.dip2px(this, 101);
                break;
            case 1280:
                result = DensityUtil.dip2px(this, 107);
                break;
            default:
                if (display > 1280) {
                    result = DensityUtil.dip2px(this, 107);
                } else {
                    result = DensityUtil.dip2px(this, 80);
                }
                break;
        }
        return result;
    }

    /**
     * The click listener of list items on the recommend and rank lists.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Uses the tab last switched to; category rows never reach the detail screen from here.
        int tabId = getCurrentTabId();
        switch (tabId) {
            case 101:
            case 102:
                // The item is taken from the adapter at the clicked position, so a banner header
                // click on the recommend list comes through this same path.
                App downloadApp = (App) parent.getAdapter().getItem(position);
                if (downloadApp != null) {
                    // The source tab id and name come from the widget's current tab.
                    GlobalUtil.startAppDetailActivity(this, downloadApp, 
                            1, getString(R.string.menu_recommend),//
                            getRequestTabId(mTabWidget), getRequestTabName(mTabWidget),
                            0, "", 2);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Category Adapter's click listenner, start NewCategoryAppListActivity and
     * transfer categoryId and categoryName params.
     */
    protected final View.OnClickListener mCategroyOnClickListener = new View.OnClickListener() {
        @SuppressWarnings("boxing")
        @Override
        public void onClick(View v) {
            // The clicked view must carry an Integer under tag_first and a String under
            // tag_second; a missing id tag throws on unboxing.
            int id = (Integer) v.getTag(R.string.tag_first);
            String name = (String) v.getTag(R.string.tag_second);
            Intent intent = new Intent(DownLoadMainActivity.this, NewCategoryAppListActivity.class);
            intent.putExtra("extra_cid", id);
            intent.putExtra("extra_show_header", true);
            intent.putExtra("extra_title", name);
            startActivity(intent);
        }
    };

    @SuppressWarnings("boxing")
    @Override
    public void onCacheSuccess(int notifyID, RequestInfo requestInfo, Object response) {
        // Stays -1 for replies that do not belong to a list tab.
        int tabId = -1;
        // 如果是banner列表的缓存Session则直接重置其状态标识即可
        if (CACHE_ID_BANNER_LIST == notifyID) {
            mIsLoadingBanner = false;
        }

        // For the three list ids, the tab is read from the request itself, so a reply for a tab
        // the user has since left still updates that tab's data.
        if (CACHE_ID_RECOMMEND_LIST == notifyID || //
            CACHE_ID_RANK_LIST == notifyID || CACHE_ID_CATEGORY_LIST == notifyID) {
            tabId = RequestInfoFactory.getTabIdByRequestInfo(requestInfo);
            // A list reply whose request maps to no tab is dropped without touching any view.
            if(tabId == -1){
                return;
            }
            if (tabId != -1) {
                mCurrentAppList = getCurrentDataList(tabId);
                mCurrentPreLoadAppList = getCurrentPreLoadDataList(tabId);
                mListAdapter = getCurrentListAdapter(tabId);
                mListView = getCurrentListViewByTabId(tabId);
            }
        }
        switch (notifyID) {
            case CACHE_ID_RECOMMEND_LIST:
                // Splits the parsed reply between the shown list and the buffer, then stores the
                // next offset.
                String resposneText = (String) response;
                ArrayList<IDataItem> recommendList = ApiParser.getNewRecommendList((String) resposneText, this);
                // An empty shown list means this is the first page: the list is made visible and
                // at most one page is shown, with the rest buffered. For example, with page size
                // 10 and 20 items, 10 are shown and 10 buffered.
                if (mCurrentAppList.size() == 0) {
                    changeContentViewStateByTabId(false, tabId);
                    if (recommendList.size() <= mPageSize) {
                        mCurrentAppList.addAll(recommendList);
                    } else { // 如果第一次数据加载大于预期，一部分填入mCurrentAppList，一部分填入mCurrentPreLoadAppList
                        for (int i = 0; i < mPageSize; i++) {
                            mCurrentAppList.add(recommendList.get(i));
                        }
                        for (int i = mPageSize; i < recommendList.size(); i++) {
                            mCurrentPreLoadAppList.add(recommendList.get(i)); 
                        }
                    }
                    mRecommendAdapter.notifyDataSetChanged();
                } else if (recommendList != null && recommendList.size() > 0) {
                    // A later reply fills whatever the last load-more step left short of a page.
                    // With page size 10 and a recorded buffer of 4, the first 6 of 10 new items
                    // are shown and 4 are buffered; with a recorded buffer of 10 or more, all new
                    // items are buffered.
                    int preLoadSize = getPreLoadSizeByTabId(tabId);
                    if (preLoadSize >= mPageSize) {
                        mCurrentPreLoadAppList.addAll(recommendList);
                    } else {
                        if (recommendList.size() >= (mPageSize - preLoadSize)) {//如果返回数据比不足部分多，部分放入mCurrentAppList，部分放入mCurrentPreLoadAppList
                            for (int i = 0; i < mPageSize - preLoadSize; i++) {
                                mCurrentAppList.add(recommendList.get(i));
                            }
                            for (int i = mPageSize - preLoadSize; i < recommendList.size(); i++) {
                                mCurrentPreLoadAppList.add(recommendList.get(i));
                            }
                        } else {//如果返回数据比不足部分少，全部放入mCurrentAppList,不往mCurrentPreLoadAppList中添加数据
                            mCurrentAppList.addAll(recommendList);
                        }
                    }
                    mRecommendAdapter.notifyDataSetChanged();
                    mRecommendListView.onLoadComplete();
                }
                // The next offset counts shown plus buffered items: after a first reply of 20 it
                // is 20, so the next request starts at item 20.
                mCurrentStartIndex = mRecommendAdapter.getCount()+mCurrentPreLoadAppList.size();
                setStartIndexByTabId(tabId, mCurrentStartIndex);
                // When nothing is buffered, the list footer is told loading has finished, so no
                // further load-more is offered.
                if (mCurrentAppList == null || mCurrentPreLoadAppList.size() == 0) {
                    mRecommendListView.onLoadFinish();
                }
                break;
            case CACHE_ID_RANK_LIST:

                // Same splitting as the recommend case, for the rank tab.
                resposneText = (String) response;
                ArrayList<IDataItem> rankList = ApiParser.getRankAppList(resposneText, this);
                if (mCurrentAppList.size() == 0) {
                    changeContentViewStateByTabId(false, tabId);
                    if (rankList.size() <= mPageSize) {
                        mCurrentAppList.addAll(rankList);
                    } else { // 如果第一次数据加载大于预期，一部分填入mCurrentAppList，一部分填入mCurrentPreLoadAppList

                        for (int i = 0; i < mPageSize; i++) {
                            mCurrentAppList.add(rankList.get(i));
                        }
                        for (int i = mPageSize; i < rankList.size(); i++) {
                            mCurrentPreLoadAppList.add(rankList.get(i));
                        }
                    }
                    mRankAdapter.notifyDataSetChanged();
                } else if (rankList != null && rankList.size() > 0) {
                    int preLoadSize = getPreLoadSizeByTabId(tabId);
                    if (preLoadSize >= mPageSize) {
                        mCurrentPreLoadAppList.addAll(rankList);
                    } else {
                        if (rankList.size() >= (mPageSize - preLoadSize)) {
                            for (int i = 0; i < mPageSize - preLoadSize; i++) {
                                mCurrentAppList.add(rankList.get(i));
                            }
                            for (int i = mPageSize - preLoadSize; i < rankList.size(); i++) {
                                mCurrentPreLoadAppList.add(rankList.get(i));
                            }
                        } else {
                            mCurrentAppList.addAll(rankList);
                        }
                    }
                    mRankAdapter.notifyDataSetChanged();
                    mRankListView.onLoadComplete();
                }

                // Shown plus buffered items, as for the recommend tab.
                mCurrentStartIndex = mRankAdapter.getCount() + mCurrentPreLoadAppList.size();
                setStartIndexByTabId(tabId, mCurrentStartIndex);
                if (mCurrentAppList == null || mCurrentPreLoadAppList.size() == 0) {
                    mRankListView.onLoadFinish();
                }
                break;
            case CACHE_ID_CATEGORY_LIST:
                // The category reply replaces the whole shown list only when it is not empty; an
                // empty or failed parse keeps the old items.
                ArrayList<IDataItem> categoryList = getCurrentDataList(tabId);
                resposneText = (String) response;
                ArrayList<IDataItem> catList = ApiParser.getClassifyList((String) resposneText, this);
                if (catList != null && catList.size() > 0) {
                    categoryList.clear();
                    categoryList.addAll(catList);
                    mCategoryListView.onLoadComplete();
                    mCategoryAdapter.notifyDataSetChanged();
                }
                // The list is shown even when the reply held no categories.
                changeContentViewStateByTabId(false, tabId);
                mCurrentStartIndex = mCategoryAdapter.getCount();
                setStartIndexByTabId(tabId, mCurrentStartIndex);
                // Fewer categories than a page, or none, ends paging for this tab.
                if (catList == null || catList.size() == 0 || catList.size() < mPageSize) {
                    mCategoryListView.onLoadFinish(true);
                }
                break;
            case CACHE_ID_BANNER_LIST: // 获取Banner Adv list
                String response1 = (String) response;
                ArrayList<App> bannerAppList = ApiParser.getDownloadBannerList(this, response1);
                if (bannerAppList != null && bannerAppList.size() > 0) {
                    // Dots are rebuilt to match the new banner count before the adapter changes.
                    setupBannerIndicatorView(bannerAppList.size());
                    BannerListAdapter bannerAdapter = new BannerListAdapter(this,
                            bannerAppList, getDownGalleryAdaptive(), imageLoader);
                    mBannerGallery.setAdapter(bannerAdapter);
                    // Starts at a multiple of the banner count, so the modulo in the listeners
                    // maps it to banner 0 and the gallery can turn a long way in either direction;
                    // with 5 banners the start is position 500.
                    mBannerGallery.setSelection(bannerAppList.size() * 100);// 无限循环
                }
                // Cleared even when the banner list was empty, so a later tap on the empty banner
                // can request it again.
                mIsLoadingBanner = false;
                mBannerProgress.setVisibility(View.GONE);
                break;
            case CACHE_ID_DEV_ID:
                String tempuserIdentity = ApiParser.getUserIdentity((String) response);
                if (!StringUtil.isEmptyOrWhitespace(tempuserIdentity)) {
                    this.getSohuApplication().setDevId(tempuserIdentity);
                }
                break;

            case CACHE_ID_DOWNLOAD_LOG:
                // The request's post values name the package and version that were logged; the
                // local record for them is deleted once the upload succeeds.
                ContentResolver contentResolver = getContentResolver();
                JSONObject json = requestInfo.getPostValues();
                String packageName = "";
                int versionCode = -1;
                try {
                    JSONObject json_download = json.getJSONObject("condition");
                    packageName = json_download.getString("apk_pkg_name");
                    // A missing or unparsable version gives -1, and the delete is still attempted
                    // with that value.
                    versionCode = NumberUtil.toInt(json_download.getString("apk_ver_code"), -1);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                DownloadLog.deleteDownloadLogInfo(contentResolver,
                        packageName, versionCode);

                int score = ApiParser.parserDownloadGetScore((String) response);
                // A positive score from the reply adds to the user's score, and a message with the
                // new total is sent.
                if (score > 0) {
                    // 表明后台日志记录成功，更新用户积分
                    int newScore = UserInfoUtil.changeUserScore(this,
                            1, score);
                    // 发送消息通知页面更新用户积分
                    UserInfoUtil.sendUserScoreChangeMsg(this, newScore);
                }
                break;

            default:
                // Any other id goes to the base class's handling.
                super.onCacheSuccess(notifyID, requestInfo, response);
                break;
        }

    }

    @SuppressWarnings("boxing")
    @Override
    public void onCacheFailed(int notifyID, RequestInfo requestInfo, CacheException error) {
        // Stays -1 for failures of non-list requests.
        int tabId = -1;
        // 如果是banner列表的缓存Session则直接重置其状态标识即可
        if (CACHE_ID_BANNER_LIST == notifyID) {
            mIsLoadingBanner = false;
        }
        if (CACHE_ID_RECOMMEND_LIST == notifyID || CACHE_ID_RANK_LIST == notifyID
                || CACHE_ID_CATEGORY_LIST == notifyID) {
            tabId = RequestInfoFactory.getTabIdByRequestInfo(requestInfo);
            if(tabId == -1){
                return;
            }

        }
        if (tabId != -1) {
            mCurrentAppList = getCurrentDataList(tabId);
            mCurrentPreLoadAppList = getCurrentPreLoadDataList(tabId);
            mListAdapter = getCurrentListAdapter(tabId);
            mListView = getCurrentListViewByTabId(tabId);
            // The stored offset tells a first-load failure (offset 0) from a load-more failure.
            mCurrentStartIndex = getStartIndexByTabId(tabId);
        }
        if (CACHE_ID_RECOMMEND_LIST == notifyID || CACHE_ID_RANK_LIST == notifyID
                || CACHE_ID_CATEGORY_LIST == notifyID) {
            // 30002: 没有更多数据
            if (error.getErrorCode() == 30002) {
                // With items still buffered, the footer is reset to loadable so the buffer can
                // still be paged in; with none, loading is marked finished.
                if (mCurrentPreLoadAppList != null) {
                    if (mCurrentPreLoadAppList.size() != 0) {
                        mListView.onLoadComplete();
                    } else {
                        mListView.onLoadFinish();
                    }
                } else { 
                    mListView.onLoadFinish();
                }
            } else { // 加载异常
                // A failed load-more only marks the footer as failed; a failed first load shows
                // the full-screen error, and only for requests of type ResType.api.
                if (mCurrentStartIndex > 0) { // 下拉加载失败
                    mListView.onLoadError();
                } else { // 首次加载失败
                    if (requestInfo.mType == ResType.api) {
                        changeNetworkErrorStateByTabId(false, tabId);
                    }
                }
            }
        } else if (notifyID == CACHE_ID_BANNER_LIST) {
            // Hides the banner spinner so a later tap on the empty banner can show it again and
            // retry.
            mIsLoadingBanner = false;
            mBannerProgress.setVisibility(View.GONE);
        } else if (notifyID == CACHE_ID_DOWNLOAD_LOG) {
            // On a failed upload, the local record is rebuilt from the request's post values only
            // when it is missing, so a later downloadLogReq finds it again.
            ContentResolver contentResolver = getContentResolver();
            JSONObject json = requestInfo.getPostValues();
            JSONObject json_download;
            try {
                json_download = json.getJSONObject("condition");

                String app_pkg_name = json_download.getString("apk_pkg_name");
                int app_ver_code = json_download.getInt("apk_ver_code");
                DownloadLog downloadLog = DownloadLog.getDownloadLog(contentResolver,
                        app_pkg_name,
                        app_ver_code);
                int gid;
                String app_name, app_ver_name, current_app_ver_name;
                long size, starttime, endtime;
                int current_app_ver_code;
                if (downloadLog == null) {
                    gid = json_download.getInt("gid");
                    app_name = json_download.getString("app_name");
                    app_ver_name = json_download.getString("apk_ver_name");
                    // The current installed version is not known here, so it is stored as the
                    // empty name and code -1.
                    current_app_ver_name = "";
                    current_app_ver_code = -1;
                    size = json_download.getLong("file_size");
                    starttime = json_download.getLong("start_time");
                    endtime = json_download.getLong("end_time");
                    DownloadLog.createNew(contentResolver,
                            gid,
                            app_pkg_name,
                            app_name,
                            app_ver_name,
                            app_ver_code,
                            current_app_ver_name,
                            current_app_ver_code,
                            size,
                            starttime,
                            endtime);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Height of the banner gallery in dp by display value: 720 gives 170, 800 and 1080 give 185,
     * 1280 and larger give 190, and any other smaller value gives 165.
     */
    private int getDownGalleryAdaptive() {
        int display = DensityUtil.getDisplay(this);
        int result;
        switch (display) {
            case 720:
                result = DensityUtil.dip2px(this, 170);
                break;
            case 800:
            case 1080:
                result = DensityUtil.dip2px(this, 185);
                break;
            case 1280:
                result = DensityUtil.dip2px(this, 190);
                break;
            default:
                if (display > 1280) {
                    result = DensityUtil.dip2px(this, 190);
                } else {
                    result = DensityUtil.dip2px(this, 165);
                }
                break;
        }
        return result;
    }

    @SuppressWarnings("boxing")
    private class BannerHandler extends Handler {

        @Override
        public void dispatchMessage(Message msg) {
            // While the gallery reports a touch, the turn is skipped but the next tick is still
            // scheduled.
            if (!mBannerGallery.IS＿TOUCHED) {
                mBannerGallery.setSelection(mBannerGallery.getSelectedItemPosition() + 1, true);
            }
            msg.getTarget().sendEmptyMessageDelayed(0, 5000L);
        }

    }
    /**
     * While scrolling, the adapter is told to hold back work; when scrolling stops, message 1000
     * is reposted on mListHandler after pending copies are removed, so only one is queued.
     */
    private AbsListView.OnScrollListener mRecommendScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                mRecommendAdapter.setScrollState(true);
                mInScroll = true;
            } else {
                mRecommendAdapter.setScrollState(false);
                mInScroll = false;
                mListHandler.removeMessages(1000);
                mListHandler.sendEmptyMessage(1000);
            }
            // Any scroll state change also hides the soft keyboard if a view holds focus.
            InputMethodManager Imm = (InputMethodManager) getBaseContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (getWindow().getCurrentFocus() != null) {
                Imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {

        }
    };
    /**
     * Same handling as the recommend list, for the rank adapter.
     */
    private AbsListView.OnScrollListener mRankScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                mRankAdapter.setScrollState(true);
                mInScroll = true;
            } else {
                mRankAdapter.setScrollState(false);
                mInScroll = false;
                mListHandler.removeMessages(1000);
                mListHandler.sendEmptyMessage(1000);
            }

            // 得到InputMethodManager的实例
            InputMethodManager Imm = (InputMethodManager) getBaseContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (getWindow().getCurrentFocus() != null) {
                // 如果调出来,就把软键盘隐藏掉
                Imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {

        }
    };
    /**
     * Same handling, for the category adapter.
     */
    private AbsListView.OnScrollListener mCategoryScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                mCategoryAdapter.setScrollState(true);
                mInScroll = true;
            } else {
                mCategoryAdapter.setScrollState(false);
                mInScroll = false;
                mListHandler.removeMessages(1000);
                mListHandler.sendEmptyMessage(1000);
            }
            // 得到InputMethodManager的实例
            InputMethodManager Imm = (InputMethodManager) getBaseContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (getWindow().getCurrentFocus() != null) {
                // 如果调出来,就把软键盘隐藏掉
                Imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {

        }
    };

    // 重试时重新请求当前Tab的数据
    public void doExecutory(int resultCode, int tabId) {
        // Only result code 2001 starts a retry; the retry uses the tab last switched to and its
        // stored offset, so a tab that never loaded asks again from 0.
        if (resultCode == 2001) {
            // The banner is also reloaded when the retried tab id is the recommend tab's.
            if (tabId == 101) {
                setupBannerData();
            }
            int currentTabId = getCurrentTabId();
            String currentTabName = getCurrentTabName();
            mPageSize = getPageSize();
            setupData(currentTabId, currentTabName, getStartIndexByTabId(currentTabId));
        }
    }

    private boolean isNeedToCheckLocation() {
        // Reads the last check time; the default -1 makes the first call return true.
        long checkTime = mPreferenceUtil.getSharedLong("location_checktime", -1);
        // 每3小时检查一次
        if (System.currentTimeMillis() > checkTime + 10800000L) {
            return true;
        }
        return false;
    }

    /**
     * Logs the given text, then stops location updates and the pending timeout callback, each only
     * when both its manager and its listener or callback are set.
     */
    public void endListenForLocation(String log) {
        GlobalUtil.logD(log);
        if (mSohuLocationManager != null && mLocationListener != null) {
            mSohuLocationManager.removeUpdates(mLocationListener);
        }
        if (mLocationHandler != null && mHandlerCallback != null) {
            mLocationHandler.removeCallbacks(mHandlerCallback);
        }
    }
    
    public void downloadLogReq(){
        // Registers one upload per stored download log and reports a download-success statistic
        // for each.
        if(!mIsDownloadLogReq){
            DownloadLog downloadLog;
            mIsDownloadLogReq = true;
            DownloadLog[] downloadLogs = DownloadLog.getDownloadLogs(
                    getContentResolver(), null,null);
          if(downloadLogs != null){
              for (int i=0; i<downloadLogs.length; i++) {
                  downloadLog = downloadLogs[i];
                  CacheManager.getInstance(getApplicationContext()).register(
                          CACHE_ID_DOWNLOAD_LOG,
                          RequestInfoFactory.getDownloadLogRequest(
                          getApplicationContext(),
                          downloadLog.getGameId(),
                          downloadLog.getPackageName(),
                          downloadLog.getAppName(),
                          downloadLog.getVerName(),
                          downloadLog.getVerCode(),
                          downloadLog.getPackageSize(),
                          downloadLog.getDownloadStartTime(),
                          downloadLog.getDownloadEndTime()
                         ),DownLoadMainActivity.this);
                  GlobalUtil.clickDownLoadSuccessStatistics(
                          getApplicationContext(),downloadLog.getPackageName(),downloadLog.getAppName());
              }
           }
        }
    }

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// On a finger lift over the banner area while the gallery has no items, shows the banner
		// spinner and requests banner data again; the event is always passed on to the base class.
		if (event.getAction() == MotionEvent.ACTION_UP && mBannerView != null && mBannerGallery != null) {
			if (isTouchBanner(event)) { // 如果触摸点在Banner区域内且Banner无数据则重新加载
				BannerListAdapter adapter = (BannerListAdapter) mBannerGallery.getAdapter();
				// No adapter yet, or an adapter with no items, both count as an empty banner.
				if (adapter == null || (adapter != null && adapter.getItemCount() == 0)) {
					mBannerProgress.setVisibility(View.VISIBLE);
					setupBannerData();
				}
			}
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * True only on the recommend tab and only inside the gallery's visible rectangle minus a
	 * bottom strip as tall as the indicator; for example, a gallery from y 200 to 500 with a
	 * 30-pixel indicator accepts y strictly between 200 and 470.
	 */
	public boolean isTouchBanner(MotionEvent event) {
		if (getCurrentIndex() == 0) {
			Rect bannerRect = new Rect();
			Rect bannerIndicatorRect = new Rect();
			mBannerGallery.getGlobalVisibleRect(bannerRect);
			mBannerIndicatorView.getGlobalVisibleRect(bannerIndicatorRect);

			int x = (int) event.getX();
			int y = (int) event.getY();

			if (x >= bannerRect.left && x <= bannerRect.right && y > bannerRect.top
					&& y < (bannerRect.bottom - bannerIndicatorRect.height())) {
				return true;
			}
		}
		return false;
	}
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
	    
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            GlobalUtil.logV("receive broadcast:" + action);
            // On the slide-menu hide action, redraws the rank list if it holds items.
            if (TextUtils.equals(action, "sohu.intent.action.ACTION_SLIDEMENU_HIDE")) {
                if (mRankAdapter != null && mRankAdapter.getCount() > 0) {
                    mRankAdapter.notifyDataSetChanged();
                }
            }
        }
    };
    
    private final SohuApplication.OnAppInstallStateChangeListener mOnInstallStateChangeListener = new SohuApplication.OnAppInstallStateChangeListener() {
        
        @SuppressWarnings("boxing")
        @Override
        public void onChange(boolean isInstall, String packageName, boolean isUpdate) {
            GlobalUtil.logV("call OnAppInstallStateChangeListener in DownLoadMainActivity");
            // Only installs refresh the current tab's adapter; other changes are logged and
            // ignored.
            if (isInstall) {
            	int tabId = getCurrentTabId();
            	mListAdapter = getCurrentListAdapter(tabId);
            	mListAdapter.notifyDataSetChanged();
            }
        }
    };
    
    /**
     * Handles the load-more messages of all three tabs: it moves up to one page from the tab's
     * buffer into its shown list, then requests the next chunk at the tab's stored offset.
     */
    private Handler mRecommendHandler = new Handler() {

        @SuppressWarnings("boxing")
        @Override
        public void handleMessage(android.os.Message msg) {
            int tabId = -1;
            String tabName = "";
            if (msg.what == MSG_PRELOAD_RECOMMEND_APP) {
                tabId = 101;
                tabName = getString(R.string.menu_recommend);
            } else if (msg.what == MSG_PRELOAD_RANK_APP) {
                tabId = 102;
                tabName = getString(R.string.menu_rank);
            } else if (msg.what == MSG_PRELOAD_CATEGORY_APP) {
                tabId = 103;
                tabName = getString(R.string.menu_category);
            }

            if (tabId != -1) {
                mCurrentAppList = getCurrentDataList(tabId);
                mCurrentPreLoadAppList = getCurrentPreLoadDataList(tabId);
                mListAdapter = getCurrentListAdapter(tabId);
                mPageSize = getPageSize();
                int start = mCurrentAppList.size();
                int preLoadsize = mCurrentPreLoadAppList.size();
                // The size is stored before any items move; onCacheSuccess later uses it to work
                // out how many new items the shown list still needs.
                setPreLoadSizeByTabId(tabId, preLoadsize); // 设置预加载数据的大小

                // Buffered items are only moved while a network is available; the request below is
                // sent in either case.
                if (preLoadsize > 0 && NetworkUtil.isNetworkAvailable(DownLoadMainActivity.this)) {
                    // A buffer smaller than a page is moved whole; for example, 4 items with a
                    // page of 10 leaves the buffer empty.
                    if (preLoadsize < mPageSize) { // 预加载的大小不足一页
                        mCurrentAppList.addAll(mCurrentPreLoadAppList);
                        mCurrentPreLoadAppList.clear();
                        mListAdapter.notifyDataSetChanged();
                    } else {
                        for (int i = 0; i < mPageSize; i++) {
                            mCurrentAppList.add(mCurrentPreLoadAppList.get(i));
                        }
                        // Removes from the buffer each item just appended, looked up by value from
                        // the position the shown list had before the move.
                        for (int i = 0; i < mPageSize; i++) {
                            mCurrentPreLoadAppList.remove(mCurrentAppList.get(start + i));
                        }
                        mListAdapter.notifyDataSetChanged();
                    }
                }
                // Refills the buffer from the offset the last reply stored, which already counts
                // shown and buffered items.
                setupData(tabId, tabName, getStartIndexByTabId(tabId));
            }
        }
    };

    public View.OnClickListener mClickListenner = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        	// A tap on a full-screen error view switches the current tab to its loading state,
        	// then retries through doExecutory with code 2001.
        	changeNetworkErrorStateByTabId(true, getCurrentTabId());
			doExecutory(2001, getCurrentTabId());
        }
    };
}
