/*
 * Shows a ranking screen with three swipeable tabs, each with its own visible list, preload
 * buffer, adapter, list view, progress view and error view, found by tab source id 104, 105 or 106
 * through the switch-based getters, while tab index 0, 1, 2 maps to those ids. A tab's first
 * request asks for two pages, and onCacheSuccess shows one page and keeps the rest in the preload
 * buffer. Each load-more posts a delayed message whose handler moves up to a page from the buffer
 * into the visible list and then requests the next page from the tab's stored start index, so
 * fetched rows arrive before they are needed. The shared fields mCurrentAppList,
 * mCurrentPreLoadAppList, mListAdapter and mListView are pointed at one tab at the start of each
 * callback and only hold for that tab until the next callback.
 */
package com.sohu.gamecenter.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;

import com.sohu.gamecenter.Constants;
import com.sohu.gamecenter.R;
import com.sohu.gamecenter.SohuApplication;
import com.sohu.gamecenter.api.ApiParser;
import com.sohu.gamecenter.api.RequestInfoFactory;
import com.sohu.gamecenter.cache.RequestInfo;
import com.sohu.gamecenter.cache.ResType;
import com.sohu.gamecenter.cache.exception.CacheException;
import com.sohu.gamecenter.model.App;
import com.sohu.gamecenter.model.IDataItem;
import com.sohu.gamecenter.ui.view.EnhanceListView;
import com.sohu.gamecenter.ui.view.HorizonScrollTabWidget;
import com.sohu.gamecenter.util.GlobalUtil;
import com.sohu.gamecenter.util.NetworkUtil;
import com.sohu.imageloader.core.DisplayImageOptions;

import java.util.ArrayList;

/**
 * Receives tab changes from the tab widget through onScrollToTab.
 */
public final class NewRankMainActivity extends AbsEnhanceListActivity implements HorizonScrollTabWidget.OnScrollListenner {

    /**
     * Page positions in the tab widget; getTabIdByIndex maps them to source ids 104, 105 and 106.
     */
    private final int INDEX_TAB_ALL = 0;
    private final int INDEX_TAB_APP = 1;
    private final int INDEX_TAB_GAME = 2;
    private HorizonScrollTabWidget mTabWidget;
    /**
     * Index of the selected tab, changed only by onScrollToTab.
     */
    private int mCurrentIndex;
    /**
     * Per-tab offset for the next request, equal to rows shown plus rows buffered after the last
     * success; 0 means the tab has not loaded yet, which onScrollToTab and setupData both test.
     */
    private int mAllStartIndex = 0;
    private int mAppStartIndex = 0;
    private int mGameStartIndex = 0;
    /**
     * Per-tab buffer size, recorded by the handler before it moves rows out; onCacheSuccess uses
     * it to decide how much of the next response goes to the visible list.
     */
    private int mAllPreLoadSize = 0;
    private int mAppPreLoadSize = 0;
    private int mGamePreLoadSize = 0;
    /**
     * Scratch value for the start index computed or read in the cache callbacks.
     */
    private int mCurrentStartIndex = 0;
    /**
     * Handler message codes, one per tab, each mapped back to its tab id in mRankHandler.
     */
    private final int MSG_PRELOAD_ALL_APP = 1;
    private final int MSG_PRELOAD_APP_APP = 2;
    private final int MSG_PRELOAD_GAME_APP = 3;
    private ArrayList<IDataItem> mCurrentAppList;// 用以根据TabId绑定对应的数据集合
    private ArrayList<IDataItem> mCurrentPreLoadAppList;// 用以根据TabId绑定对应的预加载数据集合
    /**
     * Read again from getPageSize before every request and page move, so a changed page size
     * applies from the next load.
     */
    private int mPageSize; // 加载多条数据，主要用于预加载数据

    private ArrayList<IDataItem> mAllAppList; // 全部排行列表
    private ArrayList<IDataItem> mPreLoadAllAppList; // 用以预加载的全部排行列表
    private AppListAdapter mAllAdapter;
    private EnhanceListView mAllListView;
    private View mAllProgressView, mAllFullscreenErrorView;

    private ArrayList<IDataItem> mAppAppList; // 应用排行列表
    private ArrayList<IDataItem> mPreLoadAppAppList; // 用以预加载的应用排行列表
    private AppListAdapter mAppAdapter;
    private EnhanceListView mAppListView;
    private View mAppProgressView, mAppFullscreenErrorView;

    private ArrayList<IDataItem> mGameAppList; // 游戏排行列表
    private ArrayList<IDataItem> mPreLoadGameAppList; // 用以预加载的游戏排行列表
    private AppListAdapter mGameAdapter;
    private EnhanceListView mGameListView;
    private View mGameProgressView, mGameFullscreenErrorView;

    /**
     * Refreshes only the selected tab's adapter when a package is installed; removals are ignored.
     * Registered in onCreate and removed in onDestroy.
     */
    private final SohuApplication.OnAppInstallStateChangeListener mOnInstallStateChangeListener = new SohuApplication.OnAppInstallStateChangeListener() {
        public void onChange(final boolean isInstall, final String packageName,final boolean isDeleteData) {
            GlobalUtil.logV("call OnAppInstallStateChangeListener in NewRankMainActivity");
            if (isInstall) {
                final int currentId = getCurrentTabId();
                mListAdapter = getCurrentListAdapter(currentId);
                mListAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_manager);
        initImageUtil();
        mTabWidget = (HorizonScrollTabWidget) findViewById(R.id.horizon_scroll_tab_widget);
        mTabWidget.initTabViews(getResources().getStringArray(R.array.tab_rank));
        mTabWidget.setOnScrollListenner(this);
        // Each tab gets its own copy of the list layout, so views must be found inside that tab's
        // content rather than in the activity.
        mTabWidget.setContentViewToTab(R.layout.activity_list, INDEX_TAB_ALL);
        mTabWidget.setContentViewToTab(R.layout.activity_list, INDEX_TAB_APP);
        mTabWidget.setContentViewToTab(R.layout.activity_list, INDEX_TAB_GAME);
        mPageSize = getPageSize();
        // Runs before the first tab is selected, so the lists, adapters and buffers that
        // onScrollToTab looks up already exist.
        setupViews();
        mTabWidget.setCurrentTab(INDEX_TAB_ALL);
        getSohuApplication().registerOnAppInstallStateChangeListener(mOnInstallStateChangeListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // All three tabs are refreshed, not only the visible one, since install state can change
        // while the screen is paused.
        if (mAllAdapter != null)
            mAllAdapter.notifyDataSetChanged();
        if (mAppAdapter != null)
            mAppAdapter.notifyDataSetChanged();
        if (mGameAdapter != null)
            mGameAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so the application stops calling back into this
        // activity.
        getSohuApplication().removeOnAppInstallStateChangeListener(mOnInstallStateChangeListener);
        super.onDestroy();
    }

    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    private int getCurrentTabId() {
        return getTabIdByIndex(mCurrentIndex);
    }

    private String getCurrentTabName() {
        return getTabNameByIndex(mCurrentIndex);
    }

    /**
     * Called by the tab widget on a tab change. A start index of 0 means the tab has no successful
     * load yet, so the first double page is requested; otherwise its data is already held and only
     * the adapter is refreshed. The offset passed to setupData comes from getDataStartIndex, which
     * reads the widget's current tab rather than index.
     */
    public void onScrollToTab(int index) {
        mCurrentIndex = index;
        mCurrentAppList = getCurrentDataList(getTabIdByIndex(index));
        mListAdapter = getCurrentListAdapter(getTabIdByIndex(index));
        int currentStartIndex = getStartIndexByTabId(getTabIdByIndex(index));
        if (currentStartIndex == 0) {
            mPageSize = getPageSize();
            setupData(getTabIdByIndex(mCurrentIndex), getTabNameByIndex(mCurrentIndex),
                    getDataStartIndex());
        } else {
            mListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs 100 ms after a list asks for more. It points the shared fields at the tab named by
     * msg.what, moves buffered rows into the visible list, then always requests the next page from
     * the tab's stored start index. Unknown message codes do nothing.
     */
    private final Handler mRankHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            int tabSourceId = -1;
            String tabSourceName = "";
            if (msg.what == MSG_PRELOAD_ALL_APP) {
                tabSourceId = 104;
                tabSourceName = getString(R.string.menu_rank_all);
            } else if (msg.what == MSG_PRELOAD_APP_APP) {
                tabSourceId = 105;
                tabSourceName = getString(R.string.menu_rank_app);
            } else if (msg.what == MSG_PRELOAD_GAME_APP) {
                tabSourceId = 106;
                tabSourceName = getString(R.string.menu_rank_game);
            }

            if (tabSourceId != -1) {
                mCurrentAppList = getCurrentDataList(tabSourceId);
                mCurrentPreLoadAppList = getCurrentPreLoadDataList(tabSourceId);
                mListAdapter = getCurrentListAdapter(tabSourceId);
                mPageSize = getPageSize();
                // start is where the moved rows begin in the visible list; the removal loop below
                // relies on it.
                int start = mCurrentAppList.size();
                int preLoadsize = mCurrentPreLoadAppList.size();
                // Recorded before any rows move, so onCacheSuccess can tell whether this step
                // moved a full page or emptied a partial buffer.
                setPreLoadSizeByTabId(tabSourceId, preLoadsize);
                // With no network or an empty buffer nothing moves here, but the request below is
                // still sent.
                if (preLoadsize > 0 && NetworkUtil.isNetworkAvailable(NewRankMainActivity.this)) {

                    // Less than a page buffered: show all of it and let the next response fill the
                    // rest of the page. Example with a page of 20 and 8 buffered: visible grows by
                    // 8, the buffer empties, and 8 was recorded.
                    if (preLoadsize < mPageSize) {
                        mCurrentAppList.addAll(mCurrentPreLoadAppList);
                        mCurrentPreLoadAppList.clear();
                        mListAdapter.notifyDataSetChanged();
                    } else {

                        // Buffer holds at least a page: move exactly one page to the visible list
                        // and refresh the adapter.
                        for (int i = 0; i < mPageSize; i++) {
                            mCurrentAppList.add(mCurrentPreLoadAppList.get(i));
                        }
                        // Removes by object, using the items just appended at start to start +
                        // mPageSize - 1, which are the buffer's first mPageSize entries.
                        for (int i = 0; i < mPageSize; i++) {
                            mCurrentPreLoadAppList.remove(mCurrentAppList.get(start + i));
                        }

                        mListAdapter.notifyDataSetChanged();
                    }

                }
                // The offset is visible plus buffered rows from the last success, so rows already
                // held are not requested again.
                setupData(tabSourceId, tabSourceName,
                        getStartIndexByTabId(tabSourceId));
            }
        }
    };

    /**
     * Sends one ranking request for the tab through mCacheManager under notify id 1000; the result
     * arrives in onCacheSuccess or onCacheFailed, which find the tab again from the request.
     * Example with a page of 20: start 0 asks for 40 rows, start 40 asks for 20.
     */
    protected void setupData(int tabSourceId, String tabSourceName, int startIndex) {
        int request_num = mPageSize;
        // 首次加载时多请求一页用于预加载
        if (startIndex == 0) {
            request_num = mPageSize * 2;
        }
        RequestInfo requestInfo = RequestInfoFactory.getAppListRequest(this, 2,
                getString(R.string.menu_rank), tabSourceId, tabSourceName, 0, "", startIndex,
                request_num);
        mCacheManager.register(1000, requestInfo, this);
    }

    /**
     * Any index outside the three tabs gives -1, which none of the id-based getters match.
     */
    public int getTabIdByIndex(int index) {
        int tabSourceId = -1;
        switch (index) {
            case INDEX_TAB_ALL:
                tabSourceId = 104;
                break;
            case INDEX_TAB_APP:
                tabSourceId = 105;
                break;
            case INDEX_TAB_GAME:
                tabSourceId = 106;
                break;
            default:
                break;
        }
        return tabSourceId;
    }

    /**
     * Any index outside the three tabs gives an empty name.
     */
    public String getTabNameByIndex(int index) {
        String tabSourceName = "";
        switch (index) {
            case INDEX_TAB_ALL:
                tabSourceName = getString(R.string.menu_rank_all);
                break;
            case INDEX_TAB_APP:
                tabSourceName = getString(R.string.menu_rank_app);
                break;
            case INDEX_TAB_GAME:
                tabSourceName = getString(R.string.menu_rank_game);
                break;
            default:
                break;
        }
        return tabSourceName;
    }

    /**
     * Unknown ids give null, as in the other id-based getters.
     */
    public EnhanceListView getListViewByTabId(int id) {
        EnhanceListView listView = null;
        switch (id) {
            case 104:
                listView = mAllListView;
                break;
            case 105:
                listView = mAppListView;
                break;
            case 106:
                listView = mGameListView;
                break;
            default:
                break;
        }
        return listView;
    }

    /**
     * Returns the list the tab's adapter was built on, so rows appear by adding to it and then
     * calling notifyDataSetChanged.
     */
    public ArrayList<IDataItem> getCurrentDataList(int tabId) {
        ArrayList<IDataItem> appList = null;
        switch (tabId) {
            case 104:
                appList = mAllAppList;
                break;
            case 105:
                appList = mAppAppList;
                break;
            case 106:
                appList = mGameAppList;
                break;
            default:
                break;
        }
        return appList;
    }

    /**
     * Rows fetched ahead but not yet shown for the tab.
     */
    public ArrayList<IDataItem> getCurrentPreLoadDataList(int tabId) {
        ArrayList<IDataItem> appList = null;
        switch (tabId) {
            case 104:
                appList = mPreLoadAllAppList;
                break;
            case 105:
                appList = mPreLoadAppAppList;
                break;
            case 106:
                appList = mPreLoadGameAppList;
                break;
            default:
                break;
        }
        return appList;
    }

    public AppListAdapter getCurrentListAdapter(int id) {
        AppListAdapter curListAdapter = null;
        switch (id) {
            case 104:
                curListAdapter = mAllAdapter;
                break;
            case 105:
                curListAdapter = mAppAdapter;
                break;
            case 106:
                curListAdapter = mGameAdapter;
                break;
            default:
                break;
        }
        return curListAdapter;
    }

    /**
     * Same mapping as getListViewByTabId; the state and cache methods use this one.
     */
    public EnhanceListView getCurrentListViewByTabId(int id) {
        EnhanceListView listView = null;
        switch (id) {
            case 104:
                listView = mAllListView;
                break;
            case 105:
                listView = mAppListView;
                break;
            case 106:
                listView = mGameListView;
                break;
            default:
                break;
        }
        return listView;
    }

    /**
     * Unknown ids are ignored.
     */
    public void setStartIndexByTabId(int id, int index) {
        switch (id) {
            case 104:
                mAllStartIndex = index;
                break;
            case 105:
                mAppStartIndex = index;
                break;
            case 106:
                mGameStartIndex = index;
                break;
            default:
                break;
        }
    }

    /**
     * Unknown ids read as 0, which onScrollToTab would treat as an unloaded tab.
     */
    public int getStartIndexByTabId(int id) {
        int index = 0;
        switch (id) {
            case 104:
                index = mAllStartIndex;
                break;
            case 105:
                index = mAppStartIndex;
                break;
            case 106:
                index = mGameStartIndex;
                break;
            default:
                break;
        }
        return index;
    }

    /**
     * Reads the widget's selected tab, not mCurrentIndex; an unexpected index gives -1.
     */
    public int getDataStartIndex() {

        int startIndex = -1;
        int curPage = mTabWidget.getCurrentTabIndex();
        switch (curPage) {
            case INDEX_TAB_ALL:
                startIndex = mAllStartIndex;
                break;
            case INDEX_TAB_APP:
                startIndex = mAppStartIndex;
                break;
            case INDEX_TAB_GAME:
                startIndex = mGameStartIndex;
                break;
            default:
                break;
        }
        return startIndex;
    }

    public View getProgressViewByTabId(int id) {
        View view = null;
        switch (id) {
            case 104:
                view = mAllProgressView;
                break;
            case 105:
                view = mAppProgressView;
                break;
            case 106:
                view = mGameProgressView;
                break;
            default:
                break;
        }
        return view;
    }

    public View getFullscreenErrorViewByTabId(int id) {
        View view = null;
        switch (id) {
            case 104:
                view = mAllFullscreenErrorView;
                break;
            case 105:
                view = mAppFullscreenErrorView;
                break;
            case 106:
                view = mGameFullscreenErrorView;
                break;
            default:
                break;
        }
        return view;
    }

    /**
     * Unknown ids read as 0.
     */
    public int getPreLoadSizeByTabId(int id) {
        int preLoadSize = 0;
        switch (id) {
            case 104:
                preLoadSize = mAllPreLoadSize;
                break;
            case 105:
                preLoadSize = mAppPreLoadSize;
                break;
            case 106:
                preLoadSize = mGamePreLoadSize;
                break;
            default:
                break;
        }
        return preLoadSize;
    }

    public void setPreLoadSizeByTabId(int id, int preLoadsize) {
        switch (id) {
            case 104:
                mAllPreLoadSize = preLoadsize;
                break;
            case 105:
                mAppPreLoadSize = preLoadsize;
                break;
            case 106:
                mGamePreLoadSize = preLoadsize;
                break;
            default:
                break;
        }
    }

    /**
     * true shows the progress frame and hides the list, as during a first load; false does the
     * reverse once data arrives. Views not found are skipped.
     */
    protected void changeContentViewStateByTabId(boolean hideContent, int id) {
        View progressView = getProgressViewByTabId(id);
        EnhanceListView listView = getCurrentListViewByTabId(id);
        if (hideContent) {
            if (progressView != null) {
                FuncGuide.show(progressView);
            }
            if (listView != null) {
                listView.setVisibility(View.GONE);
            }
        } else {
            if (progressView != null) {
                FuncGuide.hide(progressView);
            }
            if (listView != null) {
                listView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * true hides the error area and shows progress for a retry; false shows the error area and
     * hides progress. The list stays hidden in both cases and reappears only when a first-page
     * success calls changeContentViewStateByTabId with false.
     */
    protected void changeNetworkErrorStateByTabId(boolean tryRegain, int id) {
        View mProgressView = getProgressViewByTabId(id);
        View mFullscreenErrorView = getFullscreenErrorViewByTabId(id);
        EnhanceListView mCurrentListView = getCurrentListViewByTabId(id);
        if (tryRegain) {
            if (mFullscreenErrorView != null) {
                mFullscreenErrorView.setVisibility(View.GONE);
            }
            if (mProgressView != null) {
                FuncGuide.show(mProgressView);
            }
            if (mCurrentListView != null) {
                mCurrentListView.setVisibility(View.GONE);
            }
        } else {
            if (mFullscreenErrorView != null) {
                mFullscreenErrorView.setVisibility(View.VISIBLE);
            }
            if (mProgressView != null) {
                FuncGuide.hide(mProgressView);
            }
            if (mCurrentListView != null) {
                mCurrentListView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void setupViews() {
        setUpAllViews();
        setUpAppViews();
        setUpGameViews();
    }

    /**
     * Wires the first tab: item and scroll listeners, a load-more hook that posts
     * MSG_PRELOAD_ALL_APP, the adapter over mAllAppList, and the progress and error views; it ends
     * in the loading state.
     */
    public void setUpAllViews() {
        mAllListView = (EnhanceListView) mTabWidget.getTabContentByIndex(INDEX_TAB_ALL)
                .findViewById(android.R.id.list);
        mAllListView.setOnItemClickListener(this);
        mAllListView.setOnScrollListener(mAllScrollListener);
        mAllListView.setOnLoadMoreListener(new EnhanceListView.OnLoadMoreListener() {

            public void onLoadMore() {
                // When the launching intent carries this extra, the global load-more flag is set
                // before the preload message is posted.
                boolean load_more = getIntent().getBooleanExtra("load_mose", false);
                if (load_more) {
                    Constants.isLoadMore = true;
                }
                // Posted with a 100 ms delay instead of running inline; the handler moves buffered
                // rows and sends the next request.
                mRankHandler.sendEmptyMessageDelayed(MSG_PRELOAD_ALL_APP, 100);
            }
        });
        mAllAppList = new ArrayList<IDataItem>();
        mPreLoadAllAppList = new ArrayList<IDataItem>();
        mAllAdapter = new AppListAdapter(this, mAllAppList, imageLoader,
                options, 3,
                getString(R.string.menu_rank), 104,
                getString(R.string.menu_rank_all), 0, "", animateFirstDisplayListener);
        mAllListView.setAdapter(mAllAdapter);
        mAllProgressView = mTabWidget.getTabContentByIndex(INDEX_TAB_ALL).findViewById(
                R.id.func_guide_frame);
        mAllFullscreenErrorView = mTabWidget.getTabContentByIndex(INDEX_TAB_ALL).findViewById(
                R.id.fullscreen_error_area);
        // Found with the same id as the error area, so a tap anywhere on that area retries.
        View mRetryBtn = mTabWidget.getTabContentByIndex(INDEX_TAB_ALL).findViewById(
                R.id.fullscreen_error_area);
        if (mRetryBtn != null) {
            mRetryBtn.setOnClickListener(mClickListenner);
        }
        // Stays behind the progress frame until the first response arrives.
        changeContentViewStateByTabId(true, 104);
    }

    @Override
    protected void initImageUtil() {

        // Shared by all three adapters; the default icon shows while loading and for empty image
        // URIs, and images are cached in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_app_default)
                .showStubImage(R.drawable.ic_app_default).cacheInMemory(true)
                .cacheOnDisc(true).build();
    }

    /**
     * Same wiring as setUpAllViews for the app tab, source id 105, posting MSG_PRELOAD_APP_APP on
     * load-more.
     */
    public void setUpAppViews() {
        mAppListView = (EnhanceListView) mTabWidget.getTabContentByIndex(INDEX_TAB_APP)
                .findViewById(android.R.id.list);
        mAppListView.setOnItemClickListener(this);
        mAppListView.setOnScrollListener(mAppScrollListener);
        mAppListView.setOnLoadMoreListener(new EnhanceListView.OnLoadMoreListener() {

            public void onLoadMore() {
                boolean load_more = getIntent().getBooleanExtra("load_mose", false);
                if (load_more) {
                    Constants.isLoadMore = true;
                }
                mRankHandler.sendEmptyMessageDelayed(MSG_PRELOAD_APP_APP, 100);
            }
        });
        mAppAppList = new ArrayList<IDataItem>();
        mPreLoadAppAppList = new ArrayList<IDataItem>();
        mAppAdapter = new AppListAdapter(this, mAppAppList, imageLoader, options,
                3,
                getString(R.string.menu_rank), 105,
                getString(R.string.menu_rank_app), 0, "", animateFirstDisplayListener);
        mAppListView.setAdapter(mAppAdapter);
        mAppProgressView = mTabWidget.getTabContentByIndex(INDEX_TAB_APP).findViewById(
                R.id.func_guide_frame);
        mAppFullscreenErrorView = mTabWidget.getTabContentByIndex(INDEX_TAB_APP).findViewById(
                R.id.fullscreen_error_area);
        View mRetryBtn = mTabWidget.getTabContentByIndex(INDEX_TAB_APP).findViewById(
                R.id.fullscreen_error_area);
        if (mRetryBtn != null) {
            mRetryBtn.setOnClickListener(mClickListenner);
        }
        changeContentViewStateByTabId(true, 105);
    }

    /**
     * Same wiring for the game tab, source id 106, posting MSG_PRELOAD_GAME_APP on load-more.
     */
    public void setUpGameViews() {
        mGameListView = (EnhanceListView) mTabWidget.getTabContentByIndex(INDEX_TAB_GAME)
                .findViewById(android.R.id.list);
        mGameListView.setOnItemClickListener(this);
        mGameListView.setOnScrollListener(mGameScrollListener);
        mGameListView.setOnLoadMoreListener(new EnhanceListView.OnLoadMoreListener() {

            public void onLoadMore() {
                boolean load_more = getIntent().getBooleanExtra("load_mose", false);
                if (load_more) {
                    Constants.isLoadMore = true;
                }
                mRankHandler.sendEmptyMessageDelayed(MSG_PRELOAD_GAME_APP, 100);
            }
        });
        mGameAppList = new ArrayList<IDataItem>();
        mPreLoadGameAppList = new ArrayList<IDataItem>();
        mGameAdapter = new AppListAdapter(this, mGameAppList, imageLoader, options,
                3,
                getString(R.string.menu_rank), 106,
                getString(R.string.menu_rank_game), 0, "", animateFirstDisplayListener);
        mGameListView.setAdapter(mGameAdapter);
        mGameProgressView = mTabWidget.getTabContentByIndex(INDEX_TAB_GAME).findViewById(
                R.id.func_guide_frame);
        mGameFullscreenErrorView = mTabWidget.getTabContentByIndex(INDEX_TAB_GAME).findViewById(
                R.id.fullscreen_error_area);
        View mRetryBtn = mTabWidget.getTabContentByIndex(INDEX_TAB_GAME).findViewById(
                R.id.fullscreen_error_area);
        if (mRetryBtn != null) {
            mRetryBtn.setOnClickListener(mClickListenner);
        }
        changeContentViewStateByTabId(true, 106);
    }

    /**
     * Retry for whichever tab is selected: switches its error area to progress, then reloads
     * through doExecutory.
     */
    public OnClickListener mClickListenner = new OnClickListener() {

        public void onClick(View arg0) {
            changeNetworkErrorStateByTabId(true, getCurrentTabId());
            doExecutory(2001);
        }
    };

    /**
     * Opens the detail screen for the tapped row, tagged with the selected tab's id and name; a
     * null item does nothing.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        App app = (App) parent.getAdapter().getItem(position);
        if (app != null) {
            GlobalUtil.startAppDetailActivity(this, app, 2,
                    getString(R.string.menu_rank),
                    getTabIdByIndex(mTabWidget.getCurrentTabIndex()),
                    getTabNameByIndex(mTabWidget.getCurrentTabIndex()), 0, "",
                    2);
        }
    }

    @Override
    public void onCacheSuccess(int notifyID, RequestInfo requestInfo, Object response) {

    	int tabId = RequestInfoFactory.getTabIdByRequestInfo(requestInfo);
    	if (tabId != -1) {
    		mCurrentAppList = getCurrentDataList(tabId);
    		mCurrentPreLoadAppList = getCurrentPreLoadDataList(tabId);
    		mListAdapter = getCurrentListAdapter(tabId);
    		mListView = getCurrentListViewByTabId(tabId);
    		switch (notifyID) {
    		case 1000: {
    			ArrayList<IDataItem> listRaw = ApiParser.getAppList((String) response, NewRankMainActivity.this);
    			if (mCurrentAppList.size() == 0) {
                    changeContentViewStateByTabId(false, tabId);
                    // First-load example with a page of 20: a 40-row response shows rows 0 to 19
                    // and buffers rows 20 to 39; a 15-row response is shown whole.
                    if (listRaw.size() <= mPageSize) {
                        mCurrentAppList.addAll(listRaw);
                    } else {
                        for (int i=0; i<mPageSize; i++) {
                            mCurrentAppList.add(listRaw.get(i));
                        }
                        for (int i=mPageSize; i<listRaw.size(); i++) {
                            mCurrentPreLoadAppList.add(listRaw.get(i));
                        }
                    }
                    mListAdapter.notifyDataSetChanged();

                } else {
                    if (listRaw != null && listRaw.size() > 0) {
                        // Example with a page of 20: if the handler recorded 20, it already moved
                        // a full page, so the whole response is buffered; if it recorded 8, it
                        // moved only 8, so the first 12 rows here are shown and the rest buffered,
                        // and visible still grows by 20.
                        int preLoadSize = getPreLoadSizeByTabId(tabId);
                        if (preLoadSize >= mPageSize) {
                            mCurrentPreLoadAppList.addAll(listRaw);
                        } else {
                            if (listRaw.size() >= mPageSize - preLoadSize) {
                                for (int i=0; i<mPageSize - preLoadSize; i++) {
                                    mCurrentAppList.add(listRaw.get(i));
                                }
                                for (int i=mPageSize - preLoadSize; i<listRaw.size(); i++) {
                                    mCurrentPreLoadAppList.add(listRaw.get(i));
                                }
                            } else {
                                // Too few rows to finish the page: all are shown and the buffer
                                // stays empty.
                                mCurrentAppList.addAll(listRaw);
                            }
                        }

                        mListAdapter.notifyDataSetChanged();
                        mListView.onLoadComplete();
                    }
                }
    			// Offset for the next request: rows in the adapter plus rows buffered.
    			mCurrentStartIndex = mListAdapter.getCount() + mCurrentPreLoadAppList.size();
    			setStartIndexByTabId(tabId, mCurrentStartIndex);
    			// With nothing buffered after a success, the list is told through onLoadFinish
    			// that loading has ended.
    			if (mCurrentAppList == null || mCurrentPreLoadAppList.size() == 0) {
    				mListView.onLoadFinish();
    			}
    			break;
    		}
    		default:
    			super.onCacheSuccess(notifyID, requestInfo, response);
    		}
    	}
    }

    @Override
    public void onCacheFailed(int notifyID, RequestInfo requestInfo, CacheException error) {

    	int tabId = RequestInfoFactory.getTabIdByRequestInfo(requestInfo);
    	if (tabId != -1) {
    		mListView = getCurrentListViewByTabId(tabId);
    		mCurrentStartIndex = getStartIndexByTabId(tabId);
    		mCurrentPreLoadAppList = getCurrentPreLoadDataList(tabId);
            if (notifyID == 1000) {
            	if (error.getErrorCode() == 30002) {
            		if (mCurrentPreLoadAppList.size() != 0) {
                        mListView.onLoadComplete();
                    } else {
                        mListView.onLoadFinish();
                    }
            	} else {
            		if (mCurrentStartIndex > 0) {
            			mListView.onLoadError();
            		} else if (requestInfo.mType == ResType.api) {
            			changeNetworkErrorStateByTabId(false, tabId);
            		}
            	}
            } else {
            	if (requestInfo.mType == ResType.api) {
                    changeNetworkErrorStateByTabId(false, tabId);
                }
            }
    	}
    }

    /**
     * Code 2001 is the retry path: loads the banner when the intent asks for it, then requests the
     * selected tab again from its stored start index.
     */
    public void doExecutory(int code) {
        if (code == 2001) {
            boolean showBanner = getIntent().getBooleanExtra("extra_show_banner", false);
            if (showBanner) {
                setupBannerData();
            }
            int currentTabId = getCurrentTabId();
            String currentTabName = getCurrentTabName();
            mPageSize = getPageSize();
            setupData(currentTabId, currentTabName, getStartIndexByTabId(currentTabId));
        }
    }

    /**
     * While the list moves, the adapter is flagged as scrolling; when it stops, the flag clears
     * and message 1000 is sent to mListHandler once, replacing any queued copy. Every scroll state
     * change also hides the soft keyboard when a view has focus.
     */
    private OnScrollListener mAllScrollListener = new OnScrollListener() {

        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState != OnScrollListener.SCROLL_STATE_IDLE) {
                mAllAdapter.setScrollState(true);
                mInScroll = true;
            } else {
                mAllAdapter.setScrollState(false);
                mInScroll = false;
                mListHandler.removeMessages(1000);
                mListHandler.sendEmptyMessage(1000);
            }

            InputMethodManager imm =
                    (InputMethodManager) getBaseContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (getWindow().getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        }

        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
        }
    };

    /**
     * Same behaviour as mAllScrollListener for the app tab's adapter.
     */
    private OnScrollListener mAppScrollListener = new OnScrollListener() {

        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState != OnScrollListener.SCROLL_STATE_IDLE) {
                mAppAdapter.setScrollState(true);
                mInScroll = true;
            } else {
                mAppAdapter.setScrollState(false);
                mInScroll = false;
                mListHandler.removeMessages(1000);
                mListHandler.sendEmptyMessage(1000);
            }

            InputMethodManager imm =
                    (InputMethodManager) getBaseContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (getWindow().getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        }

        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
        }
    };

    /**
     * Same behaviour as mAllScrollListener for the game tab's adapter.
     */
    private OnScrollListener mGameScrollListener = new OnScrollListener() {

        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState != OnScrollListener.SCROLL_STATE_IDLE) {
                mGameAdapter.setScrollState(true);
                mInScroll = true;
            } else {
                mGameAdapter.setScrollState(false);
                mInScroll = false;
                mListHandler.removeMessages(1000);
                mListHandler.sendEmptyMessage(1000);
            }

            InputMethodManager imm =
                    (InputMethodManager) getBaseContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (getWindow().getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        }

        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
        }
    };
}
