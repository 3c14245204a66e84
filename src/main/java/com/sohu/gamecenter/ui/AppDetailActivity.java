/*
 * Shows one game's detail page in three swipeable tabs: details with download and install
 * controls, user comments, and a player ranking. Each tab fetches its data through mCacheManager
 * under its own CACHE_ID_* notify id, and onCacheSuccess and onCacheFailed send each reply back to
 * that tab's views. The operate buttons carry Integer tags that onClick switches on.
 * setupButtonStatus recomputes those tags and the visible panel from the Collects and download
 * providers and from the installed version, and it runs again after download, delete, pause and
 * resume actions. Download progress flows from a ContentObserver through mDetailHandler to
 * updateProgress. mApp must be non-null and have a package name or a game id, or onCreate finishes
 * at once.
 */
package com.sohu.gamecenter.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.SohuApplication;
import com.sohu.gamecenter.api.ApiParser;
import com.sohu.gamecenter.api.RequestInfoFactory;
import com.sohu.gamecenter.cache.RequestInfo;
import com.sohu.gamecenter.cache.exception.CacheException;
import com.sohu.gamecenter.download.Collects;
import com.sohu.gamecenter.download.DownloadManager;
import com.sohu.gamecenter.download.Downloads;
import com.sohu.gamecenter.model.App;
import com.sohu.gamecenter.model.Comment;
import com.sohu.gamecenter.model.GiftInfo;
import com.sohu.gamecenter.model.IDataItem;
import com.sohu.gamecenter.player.PersonalInfo.UserInfoActivity;
import com.sohu.gamecenter.player.PersonalInfo.UserInfoUtil;
import com.sohu.gamecenter.player.model.UserInfo;
import com.sohu.gamecenter.provider.PackageInfo;
import com.sohu.gamecenter.provider.PackageState;
import com.sohu.gamecenter.ui.dialog.WaitDialog;
import com.sohu.gamecenter.ui.dialog.WarnDialog;
import com.sohu.gamecenter.ui.util.SettingManager;
import com.sohu.gamecenter.ui.view.ControlledHorizontalScrollView;
import com.sohu.gamecenter.ui.view.EnhanceListView;
import com.sohu.gamecenter.ui.view.FlatGallery;
import com.sohu.gamecenter.ui.view.HorizonScrollTabWidget;
import com.sohu.gamecenter.ui.view.StatusButton;
import com.sohu.gamecenter.ui.view.TextProgressBar;
import com.sohu.gamecenter.util.ApkUtil;
import com.sohu.gamecenter.util.DeviceUtil;
import com.sohu.gamecenter.util.GlobalUtil;
import com.sohu.gamecenter.util.NetUtil;
import com.sohu.gamecenter.util.NetworkUtil;
import com.sohu.gamecenter.util.RecommendAppInfoList;
import com.sohu.gamecenter.util.StringUtil;
import com.sohu.imageloader.core.ImageLoader;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Random;

public final class AppDetailActivity extends AbsEnhanceActivity implements View.OnClickListener,
        HorizonScrollTabWidget.OnScrollListenner {
    /**
     * Notify ids passed to mCacheManager.register. The two cache callbacks tell replies apart only
     * by this number, so each id must stay distinct from the others and from any id left to the
     * superclass's default branch.
     */
    private static final int CACHE_ID_APP_DETAIL = 0x1;
    private static final int CACHE_ID_APP_DISCUSS = 0x2;
    private static final int CACHE_ID_APP_DISCUSS_SEND = 0x4;
    private static final int CACHE_ID_APP_DISCUSS_SUPPORT = 0x5;
    private static final int CACHE_ID_CHECK_ATTENTION = 0x6;
    private static final int CACHE_ID_GET_RECOMMEND_APPS = 0x7;
    private static final int CACHE_ID_APP_RANK = 0x3;

    private static final int CACHE_ID_SEND_COLLECT_INFO = 8;
    
    /**
     * Message ids for mDetailHandler. MSG_UPDATE_PROGRESS also comes from
     * DownloadProgressObserver. The handler also handles 1001, sent by mReceiver, and
     * LOAD_RECOMMEN_APP.
     */
    private static final int MSG_UPDATE_PROGRESS = 0x1;
    private static final int MSG_DISMISS = 1004;
    
    /** 读取下载进度所用的列 */
    private static final String[] DOWNLOAD_PROJECTION = new String[] { "_id", "current_bytes",
            "total_bytes", null, null };

    public static final int IDENTIFY_TYPE_SAFE = 1;
    public static final int IDENTIFY_TYPE_NOT = 2;
    public static final int IDENTIFY_TYPE_NOT_SUPPORT = 3;
    public static final int IDENTIFY_TYPE_CHECKING = 4;
    public static final int IDENTIFY_TYPE_CAUTIOUS = 5;
    public static final int IDENTIFY_TYPE_DANGER = 6;
    public static final int IDENTIFY_TYPE_TROJAN = 7;
    
    private int TEXT_COLOR_FOCUS;
    private int TEXT_COLOR_NORMAL;
    /** 默认显示最多字符 */
    private int mDescMaxWords;
    
    private Button mNetErrorButton;
    private LinearLayout mRecomAppList;
    private LinearLayout mLoading;
    private Button mChangeButton;

    /**
     * Horizontal scroller that holds the operate panel and the downloading panel, each sized to
     * the screen width in setupViews. setupButtonStatus scrolls to x 0 or to the scroller's own
     * width to choose which panel shows. DISLIDEABLE stops the user from dragging between them.
     */
    private ControlledHorizontalScrollView mButtonArea;
    private LinearLayout mDownloadingArea;
    private LinearLayout mOperateArea;
    private StatusButton mDownloadingOperate;
    private StatusButton mDownloadDelete;
    private StatusButton mBottomCollect;
    private StatusButton mBottomShare;
    
    private TextProgressBar mDownloadingProgressBar;
    private TextView mDownloadingText;
    private StatusButton mOperateButton;
    private ImageView mIconImageView;
    private TextView mNameTextView;
    private TextView mVersionTextView;
    private TextView mSizeTextView;
    private Button mStrategyButton;
    private TextView mCategoryTextView;
    private TextView mDownloadNumTextView;
    private RatingBar mScoreRatingBar;
    private TextView mDescTitleTextView;
    private TextView mDescTextView;
    private TextView mUpdateTitleTextView;
    private TextView mUpdateTextView;
    private TextView mDescMoreButton;
    private TextView mUpdateMoreButton;
    private ImageView mDescMoreImage;
    private TextView mAuthorTextView;
    private View mScreenshotArea;
    private FlatGallery mScreenshotGallery;
    private View mScreenshotIndicator;
    private ScrollView mContentView;
    private ImageView mGiftIv;

    private EditText mDiscussEdit;
    /**
     * Backing list shared with mDiscussListAdapter. onCacheSuccess appends pages to it or replaces
     * it, and then notifies the adapter, because the adapter does not notify itself.
     */
    private ArrayList<IDataItem> mDiscussArrayList;
    private int mDiscussMaxLength;
    private Button mDiscussButton;
    private RatingBar mDiscussRatingBar;
    private LinearLayout mNoDiscuss;
    private View mDiscussLoading;
    private LinearLayout mDiscussListViewArea;
    private EnhanceListView mDiscussListView;
    private AppDiscussListAdapter mDiscussListAdapter;
    /**
     * True while the rank list is being dragged or flung. mRankListHandler postpones adapter
     * refreshes until it turns false again.
     */
    protected boolean mRankInScroll;

    /**
     * Progress dialog shared by comment sending and comment support. The matching cache callbacks
     * dismiss it.
     */
    private WaitDialog mDiscussDialog;
    private WaitDialog mShareDialog;
    private int mScreenWidth;
    private int mScreenHeight;
    
    private HorizonScrollTabWidget mTabWidget;
    private ScreenshotAdapter mScreenshotAdapter;
    /**
     * Download record for this package, reloaded by every setupButtonStatus call. Null when the
     * provider has no record, which the code treats as state UNKNOW. The pause, resume, delete and
     * install branches of onClick act on it.
     */
    private PackageInfo mPackageInfo;
    /**
     * At most one observer exists at a time. updateProgress creates or replaces it, onStart
     * re-registers it, and onStop unregisters it and drops it.
     */
    private DownloadProgressObserver mDownloadObserver;
    /**
     * Navigation context from the launching intent. These values are passed on to downloadFile.
     * mTwoTabId also decides isFromManageTab and which fields copyApp keeps.
     */
    private int mOneTabId;
    private String mOneTabName;
    private int mTwoTabId;
    private String mTwoTabName;
    private int mMenuId;
    private String mMenuName;
    private int mQueryChannel;

    /**
     * The app being shown. copyApp merges server detail into this same object, so click handlers
     * and onSaveInstanceState keep using one reference.
     */
    private App mApp;

    /**
     * True when the page was opened from the collection list. Uncollecting then closes the page
     * after one second.
     */
    private boolean mIsCollectEnter;
    
    private boolean mIsPause;
    
    private final int LOAD_RECOMMEN_APP = 1002;
    
    /**
     * The value of whether share request is sending.
     */
    private boolean mShareSending = false;

    /**
     * Positions of the three tab pages, given to setContentViewToTab in onCreate and compared with
     * the tab id in onScrollToTab.
     */
    private final int INDEX_TAB_DETAIL = 0;
    private final int INDEX_TAB_DISCUSS = 1;
    private final int INDEX_TAB_RANK = 2;

    /**
     * Offset for the next comment page, equal to the number of comments held. It stays 0 until
     * comments have been loaded, and onScrollToTab uses that to trigger the first fetch.
     */
    private int mAppDiscussStart = 0;
    /**
     * Offset of the comment request most recently sent. A value of 0 makes a non-empty reply
     * replace the list instead of extending it.
     */
    private int mAppDiscussCurrentIndex = 0;
    
    /**
     * Tab selected at the end of onCreate. It is saved and restored with the instance state but is
     * never updated by later tab changes.
     */
    private int mStartWithIndex = 0;
    
    /**
     * The logged-in user, or a placeholder with id 0. Login checks throughout the class compare
     * mId with 0.
     */
    private UserInfo userInfo;

    /**
     * Main-thread handler for this page. It handles progress refreshes from the observer, the
     * button reset after a finished download, the delayed display of recommendations and the
     * delayed close after uncollecting.
     */
    private Handler mDetailHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_UPDATE_PROGRESS:
                updateProgress(mPackageInfo, mDownloadingProgressBar);
                break;
            // Sent by mReceiver when this package's download finishes. It scrolls back to the
            // first panel and locks it before setupButtonStatus picks the new state.
            case 1001:
                mButtonArea.smoothScrollTo(0, 0);
                mButtonArea.setScrollState(ControlledHorizontalScrollView.Scroll.DISLIDEABLE);
                setupButtonStatus();
                break;
            case LOAD_RECOMMEN_APP:
                // When offline, checkedNetworkAvaliable shows the network error button instead and
                // the list stays hidden.
                boolean isNetAvaliable = checkedNetworkAvaliable();
                if(isNetAvaliable){
                    showRecomAppList();
                }
                break;
            case MSG_DISMISS:
                finish();
                break;
            }
        };

    };
    /**
     * Registered in onResume and unregistered in onPause, so broadcasts that arrive while paused
     * are not seen. onResume's own setupButtonStatus call picks up any change made meanwhile.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            GlobalUtil.logV("receive broadcast:" + intent.getAction());
            if (TextUtils.equals(action, "sohu.intent.action.DOWNLOAD_FINISH")) {
                String packageName = intent.getStringExtra("extra_package_name");
                if (TextUtils.equals(mApp.mPackageName, packageName)) {
                    // Any pending refresh is removed first, so a burst of broadcasts leads to a
                    // single button refresh.
                    mDetailHandler.removeMessages(1001);
                    mDetailHandler.sendEmptyMessage(1001);
                }
            }
        }
    };

    /**
     * A false state for this page's package is treated as a removal: the page closes once that
     * package is confirmed to be no longer installed.
     */
    private final SohuApplication.OnAppInstallStateChangeListener mOnInstallStateChangeListener = new SohuApplication.OnAppInstallStateChangeListener() {

        @Override
        public void onChange(boolean state, String pkgName, boolean isPush) {
            if (!state) {
                if (mApp != null && TextUtils.equals(mApp.mPackageName, pkgName)) {
                    boolean isAppInstalled = ApkUtil.isAppInstalled(AppDetailActivity.this, mApp.mPackageName);
                    if (!isAppInstalled) {
                        finish();
                    }
                }
            }
        }
    };

    /** 推荐列表本次显示的起始位置 */
    private int mRecomStartIndex = 0;
    /**
     * Shared click handler for the recommendation strip. A tapped AppIconItem opens that app's own
     * detail page. The change button shows the next set after 500 ms. The error button either
     * refetches the list or, when data is already held, shows it again after one second.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // 应用推荐中的每一个图标时间
            if (v instanceof AppIconItem) {
                AppIconItem itemView = (AppIconItem) v;
                /**
                 * 通过AppIconItem保存到相信的app对象, 然后把这个对象需要putExtra传递到下个页面
                 */
                GlobalUtil.startAppDetailActivity(AppDetailActivity.this, itemView.getApp(), 0, "", 0, "", 0, "", 1);
            } else {
                if (v.getId() == R.id.bt_detail_app_change) {
                    // 改变推荐数据
                    loadingRecomenAppList(500);
                }
                if (v.getId() == R.id.bt_network_error) {
                    // An empty list means no recommendations have been stored yet, so the request
                    // is registered again. The error button's text switches to the loading string
                    // while the spinner replaces the strip.
                    if (mRecomlist.size() == 0) {
                        mNetErrorButton.setText(R.string.toast_loading);
                        mCacheManager.register(CACHE_ID_GET_RECOMMEND_APPS, RequestInfoFactory.getRelationAppsRequest(AppDetailActivity.this, mApp.mGameId),
                                AppDetailActivity.this);
                        hideRecomContentView(true);
                    } else {
                        loadingRecomenAppList(1000);
                    }
                }
            }
        }
    };

    /** 应用的推荐列表 */
    private ArrayList<IDataItem> mRecomlist;

    /**
     * Builds the three tabs, then takes the navigation extras and the app from the launching
     * intent or from saved state. It then wires the views, starts the detail request, registers
     * the install listener and selects the starting tab.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.new_activity_manager);
        
        // A missing login is replaced by a placeholder with id 0. Several click handlers read
        // userInfo.mId without a null check, so the field must not stay null.
        userInfo = UserInfoUtil.getUserInfo(AppDetailActivity.this);
        // 如果没有登陆的用户为（0）;
        if (userInfo == null) {
            userInfo = new UserInfo();
            userInfo.mId = 0;
        }
        
        mTabWidget = (HorizonScrollTabWidget) findViewById(R.id.horizon_scroll_tab_widget);
        // Tab titles come from this array in order, while the three content layouts are attached
        // at the INDEX_TAB_* positions. Both orders must agree.
        mTabWidget.initTabViews(this.getResources().getStringArray(R.array.tab_detail_discuss));
        mTabWidget.setOnScrollListenner(this);
        mTabWidget.setContentViewToTab(R.layout.activity_app_new_detail, INDEX_TAB_DETAIL);
        mTabWidget.setContentViewToTab(R.layout.activity_discuss, INDEX_TAB_DISCUSS);
        mTabWidget.setContentViewToTab(R.layout.activity_detail_rank, INDEX_TAB_RANK);
        // A fresh launch reads the intent extras, and a re-created activity reads the same keys
        // that onSaveInstanceState wrote. The query channel default differs: 0 from the intent, 2
        // from saved state.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            mOneTabId = intent.getIntExtra("extra_onetabid", 0);
            mOneTabName = intent.getStringExtra("extra_onetabname");
            mTwoTabId = intent.getIntExtra("extra_twotabid", 0);
            mTwoTabName = intent.getStringExtra("extra_twotabname");
            mMenuId = intent.getIntExtra("extra_menuid", 0);
            mMenuName = intent.getStringExtra("extra_menuname");
            mQueryChannel = intent.getIntExtra("extra_query_channel", 0);
            mApp = (App) intent.getSerializableExtra("extra_app");
            mIsCollectEnter = intent.getBooleanExtra("extra_is_collect_enter",false);
            mStartWithIndex = intent.getIntExtra("extra_start_tab_id", 0);
        } else {
            mOneTabId = savedInstanceState.getInt("extra_onetabid", 0);
            mOneTabName = savedInstanceState.getString("extra_onetabname");
            mTwoTabId = savedInstanceState.getInt("extra_twotabid", 0);
            mTwoTabName = savedInstanceState.getString("extra_twotabname");
            mMenuId = savedInstanceState.getInt("extra_menuid", 0);
            mMenuName = savedInstanceState.getString("extra_menuname");
            mQueryChannel = savedInstanceState.getInt("extra_query_channel", 2);
            mApp = (App) savedInstanceState.getSerializable("extra_app");
            mIsCollectEnter = savedInstanceState.getBoolean("extra_is_collect_enter");
            mStartWithIndex = savedInstanceState.getInt("extra_start_tab_id", 0);
        }
        
        // With no app, or with neither a package name nor a game id, no detail request can be
        // built. The page closes before any view is wired, and the early return also skips
        // registering the install listener.
        if(mApp == null || (TextUtils.isEmpty(mApp.mPackageName) && mApp.mGameId == 0)){
            finish();
            return;
        }

        ((ViewStub) findViewById(R.id.title_bar_viewstub)).inflate();
        TextView titleTextView = (TextView) findViewById(android.R.id.title);
        titleTextView.setText(mApp.mName);
        View titleLeftButton = (View) findViewById(R.id.title_left_button);
        titleLeftButton.setVisibility(View.VISIBLE);
        titleLeftButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                finish();
            }
        });
        
        TEXT_COLOR_NORMAL = R.color.app_status_text;
        TEXT_COLOR_FOCUS = R.color.app_list_item_text_focus;
        mDescMaxWords = this.getResources().getInteger(R.integer.desc_default_words);
        
        // The screen size feeds the screenshot indicator width in setupAppDetailInfo and the
        // gallery item size in ScreenshotAdapter.
        Rect rect = DeviceUtil.getScreenRect(AppDetailActivity.this);
        mScreenWidth = rect.right;
        mScreenHeight = rect.bottom;

        // 设置activity 的view
        setupViews();
        // setupViews must run first, because setupData shows the loading state and the detail
        // reply fills views that setupViews looks up.
        setupData();
        // 注册应用安装监听
        getSohuApplication().registerOnAppInstallStateChangeListener(mOnInstallStateChangeListener);
        
        // The discuss and rank views are built before the starting tab is selected, because
        // onScrollToTab uses mDiscussListView and mRankListView without null checks.
        setUpDiscussViews();
        setUpRankViews();
        mTabWidget.setCurrentTab(mStartWithIndex);
    }
    
    /**
     * Called when the user lands on a tab. It hides the keyboard, loads that tab's data lazily,
     * and sets which child views keep horizontal swipes for themselves.
     */
    @Override
    public void onScrollToTab(int tabId) {
        // 隐藏输入法
        InputMethodManager imm = (InputMethodManager) getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(getWindow().getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
        }
        // Comments are fetched on the first visit to the tab, and again on later visits while no
        // comments are held. Otherwise the loaded list is kept.
        if(tabId == INDEX_TAB_DISCUSS && mAppDiscussStart == 0) {
            mDiscussListView.setFocusable(true);
            setupDiscussData(0);
        }
        if(tabId == INDEX_TAB_RANK){
            mRankListView.setFocusable(true);
            // setupRankData skips the request when rank data is already held.
            setupRankData();
        }
        if(tabId == INDEX_TAB_DETAIL) {
            // On the detail tab, horizontal drags that start in the button scroller or the
            // screenshot gallery go to those views instead of switching tabs. The other two tabs
            // have no such areas.
            if(mButtonArea != null) {
                mTabWidget.setNotScrollArea(mButtonArea);
            }
            if(mScreenshotGallery != null) {
                mTabWidget.setNotScrollArea(mScreenshotGallery);
            }
        } else if(tabId == INDEX_TAB_DISCUSS) {
            mTabWidget.clearNotScrollArea();
        } else if(tabId == INDEX_TAB_RANK){
            mTabWidget.clearNotScrollArea();
        }
    }

    /**
     * 按新传入的应用重新加载详情、评论和排行
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The old app's screenshot adapter is released before the new app's detail arrives and
        // builds a new one.
        if (mScreenshotAdapter != null) {
            mScreenshotAdapter.recycle();
            mScreenshotAdapter = null;
            System.gc();
        }
        
        mOneTabId = intent.getIntExtra("extra_onetabid", 0);
        mOneTabName = intent.getStringExtra("extra_onetabname");
        mTwoTabId = intent.getIntExtra("extra_twotabid", 0);
        mTwoTabName = intent.getStringExtra("extra_twotabname");
        mMenuId = intent.getIntExtra("extra_menuid", 0);
        mMenuName = intent.getStringExtra("extra_menuname");
        // Unlike onCreate, this does not read mIsCollectEnter or mStartWithIndex, so they keep
        // their earlier values.
        mQueryChannel = intent.getIntExtra("extra_query_channel", 2);
        mApp = (App) intent.getSerializableExtra("extra_app");
        setupData();
        
        // 将索引初始为0
        mAppDiscussStart = 0;
        // Clearing the list before the request makes the reply take the empty-list branch in
        // onCacheSuccess. Without it, the new app's comments would be appended to the old app's
        // comments.
        mDiscussArrayList.clear();
        mDiscussListAdapter.notifyDataSetChanged();
        setupDiscussData(0);

        // Forcing the flag to false makes setupRankData request again, even though the previous
        // app's ranking is still held.
        mIsGetRankData = false;
        setupRankData();
    }

    /**
     * Writes exactly the keys that onCreate reads back when the activity is re-created. The App is
     * stored as a Serializable, including everything copyApp merged into it.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("extra_onetabid", mOneTabId);
        outState.putString("extra_onetabname", mOneTabName);
        outState.putInt("extra_twotabid", mTwoTabId);
        outState.putString("extra_twotabname", mTwoTabName);
        outState.putInt("extra_menuid", mMenuId);
        outState.putString("extra_menuname", mMenuName);
        outState.putInt("extra_query_channel", mQueryChannel);
        outState.putSerializable("extra_app", mApp);
        outState.putBoolean("extra_is_collect_enter", mIsCollectEnter);
        outState.putInt("extra_start_tab_id", mStartWithIndex);
        super.onSaveInstanceState(outState);
    }

    /**
     * Refreshes everything that can change while the page is hidden: the recommendation strip, the
     * button state, the title, and the registration of the download-finish receiver.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // mRecomlist数据为空再加载
        registerRecomenAppList();
    
        if(mDiscussEdit != null) {
            // 显示顶部页面时讨论界面输入框不获取焦点
            mDiscussEdit.clearFocus();
        }
        
        mIsPause = false;
        if (mApp != null) {
            // Installs, uninstalls and downloads made elsewhere show up here, because
            // setupButtonStatus rereads the providers and the installed version code.
            setupButtonStatus();
            TextView titleTextView = (TextView) findViewById(android.R.id.title);
            titleTextView.setText(mApp.mName);
            
            if(StringUtil.isNotEmpty(mApp.mDescription)) {
                setAppDetailIcon();
            }
        }

        if (mScreenshotAdapter != null) {
            mScreenshotAdapter.notifyDataSetChanged();
        }
        
        // 显示推荐应用
        showRecomAppList();

        // 监听下载完成广播
        registerIntentReceivers();

        // 当页卡显示上一次排行榜界面
        if (INDEX_TAB_RANK == mTabWidget.getCurrentTabIndex() && !mIsGetingRankData) {
            // If the rank tab was left open, its data is fetched again on return, unless
            // mIsGetingRankData shows that a request is already in flight.
            mIsGetRankData = false;
            setupRankData();
        }
    }

    /**
     * Pairs with registerIntentReceivers in onResume. unregisterReceiver throws for a receiver
     * that is not registered, so the two calls must stay paired.
     */
    @Override
    protected void onPause() {
        mIsPause = true;
        unregisterIntentReceivers();
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStop drops the observer, so after a stop this usually finds null. The next
        // updateProgress call then creates and registers a fresh one.
        if (mDownloadObserver != null) {
            mDownloadObserver.register();
        }
    }

    /**
     * Both dialogs are dismissed and cleared before the activity finishes. An
     * IllegalStateException from dismiss is caught so that finishing still goes ahead.
     */
    @Override
    public void finish() {
       if(mDiscussDialog != null) {
           try {
               mDiscussDialog.dismiss();
           }catch(IllegalStateException e) {
               mDiscussDialog = null;
               System.gc();
           }
           mDiscussDialog = null;
       }
       if(mShareDialog != null) {
           try {
               mShareDialog.dismiss();
           }catch(IllegalStateException e) {
               mShareDialog = null;
               System.gc();
           }
           mShareDialog = null;
       }
       GlobalUtil.hideKeyboard(getActivity());
       super.finish();
    }
    
    @Override
    protected void onStop() {
        super.onStop();

        // Stops progress notifications while the page is not visible. Setting the field to null
        // lets updateProgress build a new observer later.
        if (mDownloadObserver != null) {
            mDownloadObserver.unregister();
            mDownloadObserver = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener registered in onCreate, because the application object outlives
        // this activity.
        getSohuApplication().removeOnAppInstallStateChangeListener(mOnInstallStateChangeListener);
        if (mScreenshotAdapter != null) {
            mScreenshotAdapter.recycle();
            mScreenshotAdapter = null;
        }
    }

    /**
     * Listens only for the download-finish action. mReceiver itself checks that the broadcast is
     * for this page's package.
     */
    private void registerIntentReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("sohu.intent.action.DOWNLOAD_FINISH");
        registerReceiver(mReceiver, filter);
    }

    private void unregisterIntentReceivers() {
        unregisterReceiver(mReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }

    /**
     * Shows the loading spinner now and has mDetailHandler show the strip after duration
     * milliseconds. A duration of 0 still goes through the handler, so the strip appears only
     * after the current call returns.
     */
    private void loadingRecomenAppList(long duration) {
        hideRecomContentView(true);
        mDetailHandler.sendEmptyMessageDelayed(LOAD_RECOMMEN_APP, duration);
    }

    /** 随机打乱后的推荐列表下标 */
    private int[] mRandArray = new int[200];

    /** 把 0 到 num-1 随机排列后存入 mRandArray */
    private void randoms(int num) {
        // The Random instance is created on every call, and mRandArray receives num entries from
        // index 0.
        Random random = new Random();
        int[] s = new int[num];
        int len = s.length;
        for (int i = 0; i < num; i++) {
            s[i] = i;
        }
        // Each index is drawn from the part of s not used yet. The pick is swapped to the end and
        // len shrinks, so no index repeats. Example with num 3 and draws 1, 0, 0: pick 1 leaves s
        // [0,2,1], pick 0 leaves s [2,0,1], pick 2, giving the order 1, 0, 2.
        for (int i = 0; i < num; i++) {
            int rd = Math.abs(random.nextInt()) % len;
            mRandArray[i] = s[rd];
            int temp = s[rd];
            s[rd] = s[len - 1];
            s[len - 1] = temp;
            --len;
        }
    }

    /**
     * Shows a window of up to four recommended apps in shuffled order, starting at mRecomStartIndex, and
     * leaves mRecomStartIndex at the start of the next window. Clicking the change button
     * therefore steps through the whole list four at a time.
     */
    private void showRecomAppList() {
        // The previous icons are always removed, so an empty list leaves the strip blank behind
        // the error button.
        mRecomAppList.removeAllViews();
        if (mRecomlist == null || mRecomlist.size() == 0) {
            showNetErrorButton();
            return;
        }
        int showMaxIndex = 0;
        // 把mRecomlist的数据打乱,在进行全部显示
        if (mRecomStartIndex == 0) {
            // A new shuffle is drawn only when a pass starts at 0, so the windows within one pass
            // follow one fixed order.
            randoms(mRecomlist.size());
        }
        // With fewer than four apps the window is the whole list. For example, 3 apps show
        // positions 0 to 2, and the next start wraps to 0.
        showMaxIndex = Math.min(4, mRecomlist.size());
        showMaxIndex = (showMaxIndex + mRecomStartIndex);
        int i = mRecomStartIndex;
        for (i = mRecomStartIndex; i < showMaxIndex; i++) {
            // Running past the end reshuffles and wraps to 0 to fill the rest of the four slots.
            // With 6 apps and a start of 4, positions 4 and 5 are shown, showMaxIndex becomes 4 -
            // 2 = 2, and positions 0 and 1 of the new order complete the row. The next start is 2.
            if (i >= mRecomlist.size()) {
                randoms(mRecomlist.size());
                showMaxIndex = 4 - (i - mRecomStartIndex);
                i = 0;
            }
            // mRandArray maps a window position to an index in mRecomlist.
            App app = (App) mRecomlist.get(mRandArray[i]);
            AppIconItem appItemView = new AppIconItem(AppDetailActivity.this);
            appItemView.setAppIcon(app.mIconUrl, imageLoader);
            appItemView.setText(app.mName);
            appItemView.setApp(app);
            appItemView.setOnClickListener(mOnClickListener);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1F);
            mRecomAppList.addView(appItemView, layoutParams);
        }
        // The end of the window becomes the next start. It wraps to 0 when it reaches the list
        // size, which also causes a fresh shuffle on the next call.
        i = showMaxIndex;
        if (i >= mRecomlist.size()) {
            i = 0;
        }
        mRecomStartIndex = i;
    }

    /**
     * 判断当前网络是否可用
     * 
     * @return 网络可用时返回true
     */
    private boolean checkedNetworkAvaliable() {
        // Also sets the strip's visibility. When online it shows the list and sets the error
        // button's text to the retry string. When offline it hides the list and shows the network
        // error button.
        if (NetworkUtil.isNetworkAvailable(this)) {
            mNetErrorButton.setVisibility(View.GONE);
            mLoading.setVisibility(View.GONE);
            mNetErrorButton.setText(R.string.download_fail_retry_pls);
            mRecomAppList.setVisibility(View.VISIBLE);
            return true;
        } else {
            mRecomAppList.setVisibility(View.GONE);
            mLoading.setVisibility(View.GONE);
            mNetErrorButton.setText(R.string.network_error_message);
            mNetErrorButton.setVisibility(View.VISIBLE);
            return false;
        }
    }

    /**
     * 显示网络连接失败按钮
     **/
    private void showNetErrorButton() {
        mRecomAppList.setVisibility(View.GONE);
        mLoading.setVisibility(View.GONE);
        mNetErrorButton.setText(R.string.network_error_message);
        mNetErrorButton.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏错误信息,显示进度条
     */
    private void hideRecomContentView(boolean isShowLoading) {
        if (isShowLoading) {
            mRecomAppList.setVisibility(View.GONE);
            mNetErrorButton.setVisibility(View.GONE);
            mLoading.setVisibility(View.VISIBLE);
        } else {
            // With false, the list shows and both the spinner and the error button are hidden.
            mRecomAppList.setVisibility(View.VISIBLE);
            mNetErrorButton.setVisibility(View.GONE);
            mLoading.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化详情页的控件
     */
    @Override
    protected void setupViews() {
        // Looks up the detail tab's views and attaches their click handlers. The starting states
        // set here are overwritten by setupButtonStatus once data is known.
        super.setupViews();
        mContentView = (ScrollView) findViewById(R.id.content_area);
        // 应用推荐
        mRecomAppList = (LinearLayout) findViewById(R.id.app_list);
        mLoading = (LinearLayout) findViewById(R.id.detail_loading);
        mChangeButton = (Button) findViewById(R.id.bt_detail_app_change);
        mChangeButton.setOnClickListener(mOnClickListener);
        mNetErrorButton = (Button) findViewById(R.id.bt_network_error);
        mNetErrorButton.setOnClickListener(mOnClickListener);
        
        // Starts from the list held by the RecommendAppInfoList singleton, which onCacheSuccess
        // fills. A list fetched on an earlier detail page is therefore shown again without a new
        // request.
        mRecomlist = RecommendAppInfoList.getInstance(this).getAppList();
        
        mButtonArea = (ControlledHorizontalScrollView) findViewById(R.id.button_area);
        mButtonArea.setScrollState(ControlledHorizontalScrollView.Scroll.SLIDEABLE);
        // Swipes that start in the button scroller scroll the scroller instead of changing tabs.
        mTabWidget.setNotScrollArea(mButtonArea);

        mDownloadingArea = (LinearLayout) findViewById(R.id.button_area_downloading);
        // Both panels are as wide as the screen, so scrolling mButtonArea by its own width swaps
        // one whole panel for the other.
        ViewGroup.LayoutParams layoutParams = mDownloadingArea.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        mDownloadingArea.setLayoutParams(layoutParams);
        mDownloadingText = (TextView) mDownloadingArea.findViewById(R.id.button_downloading_status_text);
        mDownloadingProgressBar = (TextProgressBar) mDownloadingArea.findViewById(R.id.downloading_progressbar);
        mDownloadingOperate = (StatusButton) mDownloadingArea.findViewById(R.id.downloading_left_operate);
        mDownloadingOperate.setOnClickListener(this);
        mDownloadDelete = (StatusButton) mDownloadingArea.findViewById(R.id.downloading_delete);
        mDownloadDelete.setOnClickListener(this);

        mOperateArea = (LinearLayout) findViewById(R.id.operate_area);
        layoutParams = mOperateArea.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        mOperateArea.setLayoutParams(layoutParams);
        mOperateButton = (StatusButton) findViewById(R.id.button_operate);
        mOperateButton.setOnClickListener(this);

        mBottomCollect = (StatusButton) findViewById(R.id.button_collect);
        // Starts with the tag that onClick's collect branch handles. setupButtonStatus then sets
        // the text and tag from the Collects provider.
        mBottomCollect.setTag(Integer.valueOf(2130706449));
        mBottomCollect.setOnClickListener(this);

        mBottomShare = (StatusButton) findViewById(R.id.button_share);
        // The share button keeps this tag. onClick's share branch only checks for a login.
        mBottomShare.setTag(Integer.valueOf(2130706451));
        mBottomShare.setOnClickListener(this);

        mIconImageView = (ImageView) findViewById(R.id.icon_image);
        mNameTextView = (TextView) findViewById(R.id.name_txt);
        mVersionTextView = (TextView) findViewById(R.id.version_txt);
        mSizeTextView = (TextView) findViewById(R.id.size_txt);
        mStrategyButton = (Button) findViewById(R.id.strateg_button);
        mCategoryTextView = (TextView) findViewById(R.id.category_txt);
        mDownloadNumTextView = (TextView) findViewById(R.id.download_num_text);
        mAuthorTextView = (TextView) findViewById(R.id.author_text);
        mScoreRatingBar = (RatingBar) findViewById(R.id.score_ratingbar);
        mScreenshotArea = (View) findViewById(R.id.screenshot_area);
        mScreenshotIndicator = (View) findViewById(R.id.screenshot_indicator);
        mScreenshotGallery = (FlatGallery) findViewById(R.id.screenshot_gallery);
        //要屏蔽相册的横向滑动但是不能屏蔽纵向滑动,否则页面点是点动,就把它做为不可滑动区域
        mTabWidget.setNotScrollArea(mScreenshotGallery);
        
        // The description text and its more button toggle the same expansion, and so do the update
        // text and its button.
        View.OnClickListener onDescMoreClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDetailTextExpand();
            }
        };
        
        View.OnClickListener onUpdateMoreClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleUpdateTextExpand();
            }
        };
        
        mDescTitleTextView = (TextView) findViewById(R.id.desc_title);
        mDescTextView = (TextView) findViewById(R.id.desc_txt);
        mDescTextView.setOnClickListener(onDescMoreClickListener);
        mDescMoreImage = (ImageView) findViewById(R.id.desc_more_image);
        mDescMoreButton = (TextView) findViewById(R.id.desc_more_button);
        mDescMoreButton.setOnClickListener(onDescMoreClickListener);
        
        mUpdateTitleTextView = (TextView) findViewById(R.id.desc_title);
        mUpdateTextView = (TextView) findViewById(R.id.update_txt);
        mUpdateTextView.setOnClickListener(onUpdateMoreClickListener);
        mUpdateMoreButton = (TextView) findViewById(R.id.update_more_button);
        mUpdateMoreButton.setOnClickListener(onUpdateMoreClickListener);
    
        mGiftIv = (ImageView) findViewById(R.id.app_detail_gift_iv);
        // A giftShowState of 1 opens a single gift's page, and 2 opens the gift list for the
        // package when it has a name. Any other value, or no gift info, ignores the tap.
        mGiftIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mApp != null) {
                    if(mApp.giftInfo != null && mApp.giftInfo.giftShowState == 1) {
                        GlobalUtil.startGiftDetailActivity(AppDetailActivity.this, mApp.giftInfo.mId, mApp.giftInfo.name);
                    } else if(mApp.giftInfo != null && mApp.giftInfo.giftShowState == 2){
                        if(!StringUtil.isEmpty(mApp.mPackageName)) {
                            GlobalUtil.startGiftListActivity(AppDetailActivity.this, mApp.mPackageName);
                        }
                    }
                }
            }
        });
    }

    /**
     * 加载推荐应用列表: 已有数据时直接显示, 否则向服务器请求
     */
    private void registerRecomenAppList() {
        // A held list is shown again after 500 ms. Otherwise the reply arrives in onCacheSuccess,
        // which stores the list and shows it with no delay.
        if (mRecomlist != null && mRecomlist.size() != 0) {
            loadingRecomenAppList(500);
        } else {
            // 没有数据 立马显示进度条
            mNetErrorButton.setText(R.string.toast_loading);
            mCacheManager.register(CACHE_ID_GET_RECOMMEND_APPS, RequestInfoFactory.getRelationAppsRequest(AppDetailActivity.this, mApp.mGameId), this);
            hideRecomContentView(true);
        }
    }

    /**
     * set up common button status
     */
    private void setupButtonStatus() {
        // collect button status
        String where = "package_name = ?";
        // The collect button shows collected only when exactly one Collects row has this package
        // name. Zero rows, or more than one, leave it in the not-collected state with the collect
        // tag.
        String[] whereArgs = new String[] { String.valueOf(mApp.mPackageName) };
        Cursor cursor = getContentResolver().query(Collects.CONTENT_URI, null, where, whereArgs, null);
        if (cursor != null && cursor.getCount() == 1) {
            mBottomCollect.setText(R.string.btn_collected);
            mBottomCollect.setTag(Integer.valueOf(2130706450));
        } else {
            mBottomCollect.setText(R.string.btn_collect);
            mBottomCollect.setTag(Integer.valueOf(2130706449));
        }
        cursor.close();

        // Defaults set before the state branches: operate button enabled, sliding allowed, both
        // panels visible. Each branch below changes only what differs from these.
        mButtonArea.setScrollState(ControlledHorizontalScrollView.Scroll.SLIDEABLE);
        mOperateButton.setEnabled(true);
        mOperateButton.setTextColor(TEXT_COLOR_NORMAL);
        setVisibility(mOperateArea, true);
        setVisibility(mDownloadingArea, true);

        if (mApp != null && mApp.mPackageName != null) {
            // Looks up the download record for this package and the server's version code. A
            // missing record is treated as UNKNOW in the branches below.
            mPackageInfo = PackageInfo.getPackageInfo(getContentResolver(), mApp.mPackageName, mApp.mVersionCode);
            PackageState state = null;
            if (mPackageInfo == null) {
                state = PackageState.UNKNOW;
            } else {
                state = mPackageInfo.getState();
            }
            // Active download: the downloading panel offers pause and delete, the main button is
            // disabled with the downloading label, and progress tracking starts.
            if (PackageInfo.isStatusDownloading(state)) {
                setVisibility(mDownloadingArea, true);
                setVisibility(mOperateArea, true);
                mButtonArea.setScrollState(ControlledHorizontalScrollView.Scroll.SLIDEABLE);
                mButtonArea.smoothScrollTo(mButtonArea.getWidth(), 0);
                mDownloadingText.setText(R.string.btn_downloading);
                mDownloadingOperate.setTag(Integer.valueOf(2130706439));
                mDownloadingOperate.setText(R.string.btn_pause);
                mDownloadingOperate.setImageIcon(R.drawable.app_item_status_paused_selector);
                mDownloadDelete.setTag(Integer.valueOf(2130706434));
                mOperateButton.setText(R.string.btn_downloading);
                mOperateButton.setTextColor(TEXT_COLOR_FOCUS);
                mOperateButton.setImageIcon(R.drawable.app_item_detail_status_downloading);
                mOperateButton.setGoldIconvisibility(false);
                mOperateButton.setEnabled(false);
                updateProgress(mPackageInfo, mDownloadingProgressBar);
            } else if (PackageInfo.isStatusDownloadPaused(state)) {
                // The provider's paused state alone does not choose the label. The download row's
                // status column is read, and a queued download still shows the downloading text
                // with a pause action, while anything else shows suspended with continue.
                mButtonArea.setScrollState(ControlledHorizontalScrollView.Scroll.SLIDEABLE);
                mButtonArea.smoothScrollTo(mButtonArea.getWidth(), 0);
                Uri uri = mPackageInfo.getDownloadUri();
                String[] columns = new String[] { "status" };
                Cursor cur = getContentResolver().query(uri, columns, null, null, null);
                cur.moveToFirst();
                int downloadStatus = cur.getInt(cur.getColumnIndexOrThrow("status"));
                cur.close();
                if (DownloadManager.isDownloadQueue(downloadStatus)) {
                    mDownloadingText.setText(R.string.btn_downloading);
                    mDownloadingOperate.setTag(Integer.valueOf(2130706439));
                    mDownloadingOperate.setText(R.string.btn_pause);
                    mDownloadingOperate.setImageIcon(R.drawable.app_item_status_paused_selector);
                    mDownloadDelete.setTag(Integer.valueOf(2130706434));
                } else {
                    mDownloadingText.setText(R.string.btn_suspended);
                    mDownloadingOperate.setText(R.string.btn_continue);
                    mDownloadingOperate.setImageIcon(R.drawable.app_item_status_continue_selector);
                    mDownloadingOperate.setTag(Integer.valueOf(2130706448));
                    mDownloadDelete.setTag(Integer.valueOf(2130706434));
                }
                mOperateButton.setText(R.string.btn_downloading);
                mOperateButton.setTextColor(TEXT_COLOR_FOCUS);
                mOperateButton.setImageIcon(R.drawable.app_item_detail_status_downloading);
                mOperateButton.setGoldIconvisibility(false);
                mOperateButton.setEnabled(false);

                setVisibility(mDownloadingArea, true);
                setVisibility(mOperateArea, true);
                updateProgress(mPackageInfo, mDownloadingProgressBar);
            } else if (PackageInfo.isStatusCanInstall(state)) {
                // A finished download. If its file still exists, both panels offer install at 100
                // percent. If the file is gone, the main button falls back to download.
                mButtonArea.smoothScrollTo(0, 0);
                mButtonArea.setScrollState(ControlledHorizontalScrollView.Scroll.DISLIDEABLE);
                File file = mPackageInfo.getDownloadedFile(getContentResolver());
                if (file != null && file.exists()) {
                    mDownloadingText.setText(R.string.btn_downloaded);
                    mDownloadingProgressBar.setText("100%");
                    mDownloadingProgressBar.setProgress(100);
                    mDownloadingOperate.setText(R.string.btn_install);
                    mDownloadingOperate.setImageIcon(R.drawable.app_item_detail_status_install_selector);
                    mDownloadingOperate.setTag(Integer.valueOf(2130706436));
                    mDownloadDelete.setTag(Integer.valueOf(2130706434));
                    setVisibility(mOperateArea, true);

                    mButtonArea.smoothScrollTo(0, 0);
                    mOperateButton.setText(R.string.btn_install);
                    mOperateButton.setImageIcon(R.drawable.app_item_detail_status_install_selector);
                    mOperateButton.setGoldIconvisibility(false);
                    mOperateButton.setTag(Integer.valueOf(2130706436));
                } else {
                    setOperateButtonDownloadState(mOperateButton, mApp.mDLScore);
                    setVisibility(mOperateArea, true);
                }
            } else {
                // No download is active or ready, so the installed version code is compared with
                // the server's. A value above 0 is handled as installed.
                mButtonArea.smoothScrollTo(0, 0);
                int appVersionCode = GlobalUtil.getVersionCode(AppDetailActivity.this, mApp.mPackageName);
                if (appVersionCode > 0) {
                    // The server's version is newer, for example installed 10 and server 12. The
                    // button offers update, or install when the record is INSTALLED and its
                    // downloaded file still exists.
                    if (mApp.mVersionCode > appVersionCode) {
                        setVisibility(mOperateArea, true);
                        if (state == PackageState.INSTALLED) {
                            File file = mPackageInfo.getDownloadedFile(getContentResolver());

                            // Downloaded file is
                            // exists.
                            if (file != null && file.exists()) {
                                mOperateButton.setText(R.string.btn_install);
                                mOperateButton.setTag(Integer.valueOf(2130706436));
                                mOperateButton.setImageIcon(R.drawable.app_item_detail_status_install_selector);
                                mOperateButton.setGoldIconvisibility(false);
                            }
                        } else {
                            mButtonArea.setScrollState(ControlledHorizontalScrollView.Scroll.DISLIDEABLE);
                            mOperateButton.setTag(Integer.valueOf(2130706440));
                            setOperateButtonUpdateState(mOperateButton, mApp.mDLScore);
                        }
                    } else if (mApp.mVersionCode < appVersionCode) {
                        // The installed version is newer than the server's. From the manage tabs
                        // the local file is offered for install. Otherwise a failed download shows
                        // retry, and if there is no failure the main button offers download.
                        if (isFromManageTab()) {
                            mDownloadingText.setText(R.string.btn_downloaded);
                            mDownloadingOperate.setText(R.string.btn_install);
                            mDownloadingOperate.setImageIcon(R.drawable.app_item_detail_status_install_selector);
                            mDownloadingOperate.setTag(Integer.valueOf(2130706436));
                            mDownloadingProgressBar.setText("100%");
                            mDownloadingProgressBar.setProgress(100);
                            mDownloadDelete.setTag(Integer.valueOf(2130706434));
                            setVisibility(mOperateArea, true);

                            mOperateButton.setText(R.string.btn_install);
                            mOperateButton.setImageIcon(R.drawable.app_item_detail_status_install_selector);
                            mOperateButton.setGoldIconvisibility(false);
                            mOperateButton.setTag(Integer.valueOf(2130706436));
                        } else {
                            if (mPackageInfo != null) {
                                // check if download error
                                Uri uri = mPackageInfo.getDownloadUri();
                                String[] columns = new String[] { "status" };
                                Cursor cur = getContentResolver().query(uri, columns, null, null, null);
                                // A failed download shows the retry state on the downloading panel
                                // and returns early, which skips the download-button setup below.
                                if (cur.moveToFirst()) {
                                    int downloadStatus = cur.getInt(cur.getColumnIndexOrThrow("status"));
                                    if (DownloadManager.isDownloadError(downloadStatus)) {
                                        mDownloadingText.setText(R.string.download_error);
                                        mDownloadingOperate.setText(R.string.btn_retry);
                                        mDownloadingOperate.setImageIcon(R.drawable.app_item_status_retry_selector);
                                        mDownloadingOperate.setTag(Integer.valueOf(2130706440));
                                        setVisibility(mDownloadingArea, true);
                                        cur.close();
                                        return;
                                    }
                                }
                                cur.close();
                            }
                            setOperateButtonDownloadState(mOperateButton, mApp.mDLScore);
                            mButtonArea.setScrollState(ControlledHorizontalScrollView.Scroll.DISLIDEABLE);
                            setVisibility(mOperateArea, true);
                        }
                    } else {
                        // The same version is installed, so the only action offered is launch.
                        if (appVersionCode > 0) {
                            setVisibility(mOperateArea, true);
                            mButtonArea.smoothScrollTo(0, 0);
                            mButtonArea.setScrollState(ControlledHorizontalScrollView.Scroll.DISLIDEABLE);
                            mOperateButton.setText(R.string.btn_launch);
                            mOperateButton.setImageIcon(R.drawable.app_item_status_luanch_selector);
                            mOperateButton.setGoldIconvisibility(false);
                            mOperateButton.setTag(Integer.valueOf(2130706435));
                            setVisibility(mOperateArea, true);
                        }
                    }
                } else {
                    // Not installed. The manage-tab case offers the local file for install.
                    // Otherwise the same download-error check as above runs before falling back to
                    // download.
                    mButtonArea.smoothScrollTo(0, 0);
                    if (isFromManageTab()) {
                        mButtonArea.setScrollState(ControlledHorizontalScrollView.Scroll.DISLIDEABLE);
                        mDownloadingText.setText(R.string.btn_downloaded);
                        mDownloadingOperate.setText(R.string.btn_install);
                        mDownloadingOperate.setImageIcon(R.drawable.app_item_detail_status_install_selector);
                        mDownloadingOperate.setTag(Integer.valueOf(2130706436));
                        mDownloadingProgressBar.setText("100%");
                        mDownloadingProgressBar.setProgress(100);
                        setVisibility(mDownloadingArea, true);
                        mDownloadDelete.setTag(Integer.valueOf(2130706434));
                        setVisibility(mOperateArea, true);

                        mOperateButton.setText(R.string.btn_install);
                        mOperateButton.setImageIcon(R.drawable.app_item_detail_status_install_selector);
                        mOperateButton.setGoldIconvisibility(false);
                        mOperateButton.setTag(Integer.valueOf(2130706436));
                    } else {
                        if (mPackageInfo != null) {
                            // check if download error
                            Uri uri = mPackageInfo.getDownloadUri();
                            String[] columns = new String[] { "status" };
                            Cursor cur = getContentResolver().query(uri, columns, null, null, null);
                            if (cur.moveToFirst()) {
                                int downloadStatus = cur.getInt(cur.getColumnIndexOrThrow("status"));
                                if (DownloadManager.isDownloadError(downloadStatus)) {
                                    mDownloadingText.setText(R.string.download_error);
                                    mDownloadingOperate.setText(R.string.btn_retry);
                                    mDownloadingOperate.setImageIcon(R.drawable.app_item_status_retry_selector);
                                    mDownloadingOperate.setTag(Integer.valueOf(2130706440));
                                    setVisibility(mDownloadingArea, true);
                                    cur.close();
                                    return;
                                }
                            }
                            cur.close();
                        }
                        mButtonArea.setScrollState(ControlledHorizontalScrollView.Scroll.DISLIDEABLE);
                        setOperateButtonDownloadState(mOperateButton, mApp.mDLScore);
                        setVisibility(mOperateArea, true);
                    }
                }
            }
        }
    }

    /**
     * Download label: a positive score replaces the text, so mDLScore 5 shows +5 next to the gold
     * icon. Otherwise the plain download string shows. The tag is one that onClick's download
     * branch handles.
     */
    private void setOperateButtonDownloadState(StatusButton opButton, int gold) {
        if (gold > 0) {
            opButton.setGoldIconvisibility(true);
            opButton.setText("+" + String.valueOf(gold));
        } else {
            opButton.setGoldIconvisibility(false);
            opButton.setText(R.string.btn_download);
        }
        opButton.setImageIcon(R.drawable.app_item_status_download_selector);
        opButton.setTag(Integer.valueOf(2130706440));
    }

    /**
     * Same as the download state, but with the update icon and update text. Its tag goes to the
     * same download branch in onClick.
     */
    private void setOperateButtonUpdateState(StatusButton opButton, int gold) {
        if (gold > 0) {
            opButton.setGoldIconvisibility(true);
            opButton.setText("+" + String.valueOf(gold));
        } else {
            opButton.setGoldIconvisibility(false);
            opButton.setText(R.string.btn_update);
        }
        opButton.setImageIcon(R.drawable.app_item_detail_status_update_selector);
        opButton.setTag(Integer.valueOf(2130706438));
    }

    /**
     * update progress
     * 
     * @param info
     *            the package information
     * @param progressBar
     *            the progress bar view
     */
    private void updateProgress(PackageInfo info, TextProgressBar progressBar) {
        if (progressBar != null) {
            PackageState state = null;
            if (info == null) {
                state = PackageState.UNKNOW;
            } else {
                state = info.getState();
            }
            int mDownloadId = -1;
            // Only the four downloading states have a download row to read. For every other state,
            // mDownloadId stays -1.
            switch (state) {
            case INSTALL_DOWNLOADING:
            case UPDATE_DOWNLOADING:
            case INSTALL_DOWNLOADING_PAUSED:
            case UPDATE_DOWNLOADING_PAUSED:
                Uri uri = info.getDownloadUri();
                // Columns are read by position: 0 is _id, 1 is current_bytes and 2 is total_bytes,
                // matching the first three entries of DOWNLOAD_PROJECTION.
                Cursor cursor = getContentResolver().query(uri, DOWNLOAD_PROJECTION, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        mDownloadId = cursor.getInt(0);
                        long currentBytes = cursor.getLong(1);
                        long totalBytes = cursor.getLong(2);
                        // Whole percent: 2,500,000 of 10,000,000 bytes gives 25. A total of 0 or
                        // less shows 0 and avoids dividing by zero.
                        int progress = totalBytes <= 0 ? 0 : (int) (currentBytes * 100 / totalBytes);
                        progressBar.setText(progress + "%");
                        progressBar.setProgress(progress);
                    }
                    cursor.close();
                }
                break;
            default:
                break;
            }
            // The observer is created when none exists and a download id was read. It is replaced
            // when the id just read differs from the one being observed.
            if (mDownloadObserver == null && mDownloadId >= 0) {
                mDownloadObserver = new DownloadProgressObserver(this, mDetailHandler, mDownloadId);
                mDownloadObserver.register();
            } else if (mDownloadObserver != null && mDownloadObserver.mDownloadId != mDownloadId) {
                mDownloadObserver.unregister();
                mDownloadObserver = null;
                mDownloadObserver = new DownloadProgressObserver(this, mDetailHandler, mDownloadId);
                mDownloadObserver.register();
            }
        }
    }

    /**
     * Watches one row of the Downloads provider and turns each change into MSG_UPDATE_PROGRESS on
     * the activity's handler, where updateProgress reads the row again. The class is static and
     * takes the context explicitly, and the activity controls its lifetime through register and
     * unregister.
     */
    private static class DownloadProgressObserver extends ContentObserver {

        private final Context mContext;
        private final Handler mHandler;
        private final int mDownloadId;
        private boolean mHasRegister;

        public DownloadProgressObserver(Context context, Handler handler, int downloadId) {
            // Change callbacks run on a Handler bound to the constructing thread and are then
            // forwarded to the activity's handler.
            super(new Handler());
            mContext = context;
            mHandler = handler;
            mDownloadId = downloadId;
        }

        @Override
        public void onChange(boolean selfChange) {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
            }
        }

        /**
         * Repeated calls are ignored through mHasRegister, so onStart and updateProgress can both
         * call this. Changes to descendant URIs of the row are observed as well.
         */
        private void register() {
            if (mHasRegister) {
                GlobalUtil.logV("download id " + mDownloadId + " has register progress observer.");
                return;
            }
            Uri uri = ContentUris.withAppendedId(Downloads.CONTENT_URI, mDownloadId);
            mContext.getContentResolver().registerContentObserver(uri, true, this);
            mHasRegister = true;
            GlobalUtil.logV("register download id " + mDownloadId + " progress observer.");
        }

        private void unregister() {
            mContext.getContentResolver().unregisterContentObserver(this);
            mHasRegister = false;
            GlobalUtil.logV("unregister download id " + mDownloadId + " progress observer.");
        }
    }

    /**
     * A null view is ignored. false means GONE, not INVISIBLE, so hidden panels take no space.
     */
    protected void setVisibility(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Shows the loading state and asks for the app's detail. The reply arrives under
     * CACHE_ID_APP_DETAIL. Called from onCreate and onNewIntent.
     */
    @Override
    protected void setupData() {
        changeContentViewState(true);
        mCacheManager.register(CACHE_ID_APP_DETAIL, RequestInfoFactory.getAppDetailRequest(getApplication(), mApp.mGameId, mApp.mPackageName, mApp.mVersionCode, mApp.mVersionName),
                this);
    }

    /**
     * Copies server detail into the existing App object field by field. mFilePath is not assigned
     * here, so a local file path supplied by the caller survives. giftInfo is replaced only when
     * the server sends one.
     */
    private void copyApp(App source, App destination) {
        destination.mId = source.mId;
        destination.mGameId = source.mGameId;
        destination.mPackageName = source.mPackageName;
        destination.mIconUrl = source.mIconUrl;
        destination.mFileUrl = source.mFileUrl;
        destination.mRating = source.mRating;
        destination.mDownloadNum = source.mDownloadNum;
        destination.mVersionCode = source.mVersionCode;
        destination.mCategoryName = source.mCategoryName;
        destination.mFeeCode = source.mFeeCode;
        destination.mDescription = source.mDescription;
        destination.mAuthor = source.mAuthor;
        destination.mStrategyUrl = source.mStrategyUrl;
        destination.mLastUpdateDate = source.mLastUpdateDate;
        destination.mSmallPicUrl = source.mSmallPicUrl;
        destination.mScreenshotUrls = source.mScreenshotUrls;
        destination.mShortDescription = source.mShortDescription;
        destination.mDLScore = source.mDLScore;
        
        if(source.giftInfo != null) {
            destination.giftInfo = new GiftInfo();
            destination.giftInfo.giftShowState = source.giftInfo.giftShowState;
            destination.giftInfo.mId = source.giftInfo.mId;
            destination.giftInfo.name = source.giftInfo.name;
        }
        
        destination.mCurVersionCode = source.mCurVersionCode;
        destination.mCurVersionName = source.mCurVersionName;

        // When mTwoTabId is 110, the name, version name and size keep the caller's values instead
        // of the server's.
        if (mTwoTabId != 110) {
            destination.mName = source.mName;
            destination.mVersionName = source.mVersionName;
            destination.mSize = source.mSize;
            destination.mSizeText = source.mSizeText;
        }
    }

    /**
     * The more button's current text holds the state. If it shows the more string, the text is
     * collapsed and a tap expands it to the full description; any other text collapses it again.
     * Nothing happens while the button is hidden.
     */
    private void toggleDetailTextExpand() {
        if(mDescMoreButton.getVisibility() == View.GONE) {
            return;
        }
        if (TextUtils.equals(mDescMoreButton.getText(), getString(R.string.btn_desc_more))) {
            mDescTextView.setText(mApp.mDescription);
            mDescMoreButton.setText(R.string.btn_desc_less);
            mDescMoreImage.setBackgroundResource(R.drawable.back_more_button);
        } else {
            mDescTextView.setText(getDetailCollapseText());
            mDescMoreButton.setText(R.string.btn_desc_more);
            mDescMoreImage.setBackgroundResource(R.drawable.desc_more_button);
        }
    }
    
    /**
     * Same toggle as toggleDetailTextExpand, applied to the update notes. It changes no image
     * because the update section has none.
     */
    private void toggleUpdateTextExpand() {
        if(mUpdateMoreButton.getVisibility() == View.GONE) {
            return;
        }
        if (TextUtils.equals(mUpdateMoreButton.getText(), getString(R.string.btn_desc_more))) {
            mUpdateTextView.setText(mApp.mUpdateDesc);
            mUpdateMoreButton.setText(R.string.btn_desc_less);
        } else {
            mUpdateTextView.setText(getUpdateCollapseText());
            mUpdateMoreButton.setText(R.string.btn_desc_more);
        }
    }
    
    /**
     * Cuts at mDescMaxWords characters and appends an ellipsis. With a limit of 100, a
     * 250-character description shows its first 100 characters. Shorter text and null are returned
     * unchanged.
     */
    private String getDetailCollapseText() {
        return mApp.mDescription != null && mApp.mDescription.length() >= mDescMaxWords ? mApp.mDescription.substring(0, mDescMaxWords) + "..." : mApp.mDescription;
    }

    private String getUpdateCollapseText() {
        return mApp.mUpdateDesc != null && mApp.mUpdateDesc.length() >= mDescMaxWords ? mApp.mUpdateDesc.substring(0, mDescMaxWords) + "..." : mApp.mUpdateDesc;
    }

    /**
     * Starts the download through the superclass's downloadFile, passing the navigation context.
     * On success it slides to the downloading panel. The buttons are recomputed in every case. A
     * false isPromptFlag suppresses the queued toast.
     */
    void detailDownLoadFile(final boolean isPromptFlag){
        downloadFile(mApp, new AbsEnhanceActivity.OnDownloadFileListener() {

            @Override
            public void onDownload(long downloadId, int errorCode) {
                if (errorCode == 0 && downloadId >= 0) {
                    mButtonArea.smoothScrollTo(mButtonArea.getWidth(), 0);
                    mButtonArea.setScrollState(ControlledHorizontalScrollView.Scroll.SLIDEABLE);
                    if(isPromptFlag)
                        GlobalUtil.shortToast(AppDetailActivity.this, R.string.toast_download_queue, getResources().getDrawable(R.drawable.ic_yes));
                } else {
                    System.out.println("downloadId: " + downloadId);
                    System.out.println("status: " + errorCode);
                }

                setupButtonStatus();
            }
        }, String.valueOf(mOneTabId), mOneTabName, String.valueOf(mTwoTabId), mTwoTabName, String.valueOf(mMenuId), mMenuName, mQueryChannel);
    }
    
    /**
     * Dispatches on the Integer tag that setupViews and setupButtonStatus put on each button, and
     * ignores views without a tag. One view carries different tags over time, so the tag, not the
     * view id, chooses the action.
     */
    @Override
    public void onClick(View view) {
        Integer actionTag = (Integer) view.getTag();
        if (actionTag == null) {
            return;
        }
        
        switch (actionTag) {

        // 更新 / 下载
        case 2130706438:
        case 2130706440:
            // The queued toast is skipped when the download earns a score and a user is logged in.
            boolean isPromptFlag = true;
            if(mApp.mDLScore > 0){
                if(userInfo != null && userInfo.mId > 0){
                    isPromptFlag = false;
                }
            }
            detailDownLoadFile(isPromptFlag);
            break;

        // 删除
        case 2130706434:
            // Runs only after the user confirms in the warning dialog built below.
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ContentResolver contentResolver = getContentResolver();
                    // From the manage tabs the page shows a local file. The record is deleted only
                    // when its file path matches mApp.mFilePath; otherwise the file itself is
                    // removed, and the page closes after one second. Elsewhere an existing record
                    // is deleted and the buttons are recomputed. Both paths broadcast
                    // ACTION_DELETE with refresh_flag.
                    if (isFromManageTab()) {
                        boolean deleted = false;
                        if (mPackageInfo != null) {
                            File file = mPackageInfo.getDownloadedFile(contentResolver);
                            if (file != null && TextUtils.equals(file.getAbsolutePath(), mApp.mFilePath)) {
                                mPackageInfo.deletePackageInfo(contentResolver);
                                deleted = true;
                            }
                        }
                        if (!deleted) {
                            new File(mApp.mFilePath).delete();
                        }
                        mApp.mFilePath = null;
                        GlobalUtil.shortToast(AppDetailActivity.this, getString(R.string.toast_delete_success, mApp.mName), getResources()
                                .getDrawable(R.drawable.ic_yes));
                        Intent intent = new Intent("sohu.intent.action.ACTION_DELETE");
                        intent.putExtra("refresh_flag", true);
                        sendBroadcast(intent);
                        
                        finishWaitToast(0);
                    } else {
                        if (mPackageInfo != null) {
                            mPackageInfo.deletePackageInfo(contentResolver);
                            GlobalUtil.shortToast(AppDetailActivity.this, getString(R.string.toast_delete_success, mApp.mName), getResources()
                                    .getDrawable(R.drawable.ic_yes));
                            mButtonArea.smoothScrollTo(0, 0);
                            mButtonArea.setScrollState(ControlledHorizontalScrollView.Scroll.DISLIDEABLE);
                            setupButtonStatus();

                            Intent intent = new Intent("sohu.intent.action.ACTION_DELETE");
                            intent.putExtra("refresh_flag", true);
                            sendBroadcast(intent);
                        }
                    }
                }
            };

            // Any exception while building or showing the dialog is logged and the tap is dropped.
            try {
                WarnDialog builder = new WarnDialog(this);
                builder.setIcon(R.drawable.ic_dialog_question);
                builder.setTitle(R.string.dialog_delete_title);
                builder.setMessage(getString(R.string.dialog_delete_message, mApp.mName));
                builder.setPositiveButton(R.string.btn_delete, listener);
                builder.setNegativeButton(R.string.btn_cancel, null);
                builder.show();
            } catch (Exception e) {
                GlobalUtil.logE(e.toString(), e);
            }

            break;
        // 启动
        case 2130706435:
            GlobalUtil.launchApp(this, mApp.mPackageName, mApp.mName);
            break;
        // 安装
        case 2130706436:
            // A record in an installable state goes through GlobalUtil.startApkInstall. Otherwise
            // the APK comes from mApp.mFilePath on the manage tabs, or from the record's
            // downloaded file elsewhere.
            if (mPackageInfo != null && PackageInfo.isStatusCanInstall(mPackageInfo.getState())) {
                GlobalUtil.startApkInstall(this, mPackageInfo);
            } else {
                if (isFromManageTab()) {
                    GlobalUtil.startApkInstallActivity(AppDetailActivity.this, mApp.mPackageName, mApp.mVersionCode, Uri.fromFile(new File(mApp.mFilePath)));
                } else {
                    File file = mPackageInfo.getDownloadedFile(getContentResolver());
                    GlobalUtil.startApkInstallActivity(AppDetailActivity.this, mApp.mPackageName, mApp.mVersionCode, Uri.fromFile(file));
                }
            }
            break;
        // 卸载
        case 2130706437:
            GlobalUtil.startUninstallActivity(AppDetailActivity.this, mApp.mPackageName, mApp.mVersionCode);
            break;
        // 收藏
        case 2130706449:
            // Requires a login. The values copy mApp into the Collects provider: a row is inserted
            // when none exists for the package, and a single existing row is updated. The button
            // then switches to collected, and the server is told. Both cache callbacks ignore
            // CACHE_ID_SEND_COLLECT_INFO replies.
            if(0 == userInfo.mId) {
                Toast.makeText(this, R.string.please_login, Toast.LENGTH_LONG).show();
            } else {
                ContentValues values = new ContentValues();
                values.put("gid", mApp.mGameId);
                values.put("package_name", mApp.mPackageName);
                values.put("version_name", mApp.mVersionName);
                values.put("version_code", mApp.mVersionCode);
                values.put("uri", mApp.mFileUrl);
                values.put("title", mApp.mName);
                values.put("icon_uri", mApp.mIconUrl);
                values.put("detail_url", mApp.mDetailUrl);
                values.put("category", mApp.mCategoryName);
                values.put("download_count", mApp.mDownloadNum);
                values.put("star", mApp.mRating);
                values.put("status", 400);
                values.put("total_bytes", mApp.mSizeText);
                values.put("gift_state", mApp.mGiftState);
                values.put("download_score", mApp.mDLScore);

                String where = "package_name = ?";
                String[] whereArgs = new String[] { String.valueOf(mApp.mPackageName) };
                Cursor cursor = getContentResolver().query(Collects.CONTENT_URI, null, where, whereArgs, null);
                StatusButton bt = (StatusButton) view;
                if (cursor != null && cursor.getCount() == 0) {
                    Uri uri = getContentResolver().insert(Collects.CONTENT_URI, values);
                    // The insert counts as done only when the returned URI lies under
                    // Collects.CONTENT_URI.
                    if (uri != null && uri.toString().startsWith(Collects.CONTENT_URI.toString())) {
                        bt.setText(R.string.btn_collected);
                        bt.setTag(Integer.valueOf(2130706450));
                        GlobalUtil.shortToast(this, R.string.toast_collect_succeful, getResources().getDrawable(R.drawable.ic_dialog_yes));
                    }
                } else if (cursor != null && cursor.getCount() == 1) {
                    getContentResolver().update(Collects.CONTENT_URI, values, where, whereArgs);

                    bt.setText(R.string.btn_collected);
                    bt.setTag(Integer.valueOf(2130706450));
                    GlobalUtil.shortToast(this, R.string.toast_collect_succeful, getResources().getDrawable(R.drawable.ic_dialog_yes));
                }
                cursor.close();
                
                mCacheManager.register(CACHE_ID_SEND_COLLECT_INFO, RequestInfoFactory.sendCollectInfoRequest(getApplication(), mApp.mGameId), this);
            }
            break;
        // 取消收藏
        case 2130706450:
            // When exactly one row exists for the package, it is deleted by its _id and the button
            // switches back to collect.
            String where = "package_name = ?";
            String[] whereArgs = new String[] { String.valueOf(mApp.mPackageName) };
            String[] projection = { "_id" };
            Cursor cursor = getContentResolver().query(Collects.CONTENT_URI, projection, where, whereArgs, null);
            if (cursor != null && cursor.getCount() == 1) {
                cursor.moveToFirst();
                long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                getContentResolver().delete(ContentUris.withAppendedId(Collects.CONTENT_URI, id), null, null);

                StatusButton bt = (StatusButton) view;
                bt.setText(R.string.btn_collect);
                bt.setTag(Integer.valueOf(2130706449));
                GlobalUtil.shortToast(this, R.string.toast_collect_cancel, getResources().getDrawable(R.drawable.ic_dialog_yes));
            }
            cursor.close();
            
            // A page opened from the collection list closes one second after uncollecting, through
            // MSG_DISMISS.
            if(mIsCollectEnter) {
                mDetailHandler.sendEmptyMessageDelayed(MSG_DISMISS, 1000);
            }
            break;
        // 暂停下载
        case 2130706439:
            // Pause and resume act on the current record and then recompute the buttons, which
            // moves the downloading panel between its pause and continue labels.
            if (mPackageInfo != null) {
                mPackageInfo.pauseDownload(this);
                setupButtonStatus();
            }
            break;
        // 继续下载
        case 2130706448:
            if (mPackageInfo != null) {
                isNetworkAndSDCardAvailable();
                mPackageInfo.resumeDownload(this);
                setupButtonStatus();
            }
            break;
        // 分享
        case 2130706451:
            // Sharing needs a login, and the share dialog is shown over the content area.
            if (0 == userInfo.mId) {
                Toast.makeText(this, R.string.please_login, Toast.LENGTH_LONG).show();
            } else {
                new ShareUtil(mApp, this, findViewById(R.id.content_area)).showDialog();
            }
            break;
        }
    }

    /**
     * Checks run in order: network, then a mounted card when the download path setting is sdcard,
     * then the number of downloads matching the status query. The first failing check shows its
     * toast and makes the result false.
     */
    private boolean isNetworkAndSDCardAvailable() {
        boolean isAvailable = true;
        if (!NetworkUtil.isNetworkAvailable(this)) {
            GlobalUtil.shortToast(this, R.string.toast_download_no_network, getResources().getDrawable(R.drawable.ic_exclamation));
            isAvailable = false;
        } else if (StringUtil.equals("sdcard", mSettingManager.getDownloadPath()) && !GlobalUtil.isExternalMediaMounted()) {
            isAvailable = false;
            GlobalUtil.shortToast(this, R.string.toast_download_no_sdcard, getResources().getDrawable(R.drawable.ic_exclamation));
        } else {
            String where = "status = '192' AND current_bytes > '0'";
            // 已有两个任务在下载时, 把当前任务放回等待队列
            Cursor cursor = getContentResolver().query(Downloads.CONTENT_URI, null, where, null, null);
            // With two or more matches, this download's row is updated to status 198 through
            // mPackageInfo's download URI.
            if (cursor != null && cursor.getCount() >= 2) {
                isAvailable = false;
                GlobalUtil.shortToast(this, R.string.toast_download_two_download_running, getResources().getDrawable(R.drawable.ic_exclamation));
                cursor.close();
                ContentValues values = new ContentValues();
                values.put("status", 198);
                getContentResolver().update(mPackageInfo.getDownloadUri(), values, null, null);
            } else if (cursor != null) {
                cursor.close();
            }
        }

        return isAvailable;
    }

    /**
     * finish Activity in a seconds.
     * 
     * @param time
     *            0 for a short delay, 1 for a long delay.
     */
    private void finishWaitToast(int time) {
        // Any time other than 0 or 1 also waits 1000 ms.
        int delay = 1000;
        switch (time) {
        case 0:
            delay = 1000;
            break;
        case 1:
            delay = 3000;
            break;
        }
        // A separate Handler is used, so removing messages from mDetailHandler does not cancel a
        // pending close.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, delay);
    }

    /**
     * True only when the app has a local file path and mTwoTabId is 111 or 110. In that case
     * install and delete act on mApp.mFilePath instead of on the download record.
     */
    private boolean isFromManageTab() {
        return !TextUtils.isEmpty(mApp.mFilePath) && (mTwoTabId == 111 || mTwoTabId == 110);
    }

    /**
     * Fills the detail tab from mApp after the detail reply has been merged, then recomputes the
     * buttons and the visibility of the gift icon.
     */
    private void setupAppDetailInfo() {
        setAppDetailIcon();
        mNameTextView.setText(mApp.mName);
        mVersionTextView.setText(getString(R.string.version) + mApp.mVersionName);
        mSizeTextView.setText(getString(R.string.size) + mApp.mSizeText);
        // The strategy button appears only for a non-empty URL, and it opens that URL with
        // ACTION_VIEW.
        if (mApp.mStrategyUrl != null && mApp.mStrategyUrl.length() > 0) {
            mStrategyButton.setVisibility(View.VISIBLE);
            mStrategyButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(mApp.mStrategyUrl);
                    intent.setData(content_url);
                    startActivity(intent);
                }
            });
        } else {
            mStrategyButton.setVisibility(View.GONE);
        }
        mCategoryTextView.setText(getString(R.string.category) + mApp.mCategoryName);
        mDownloadNumTextView.setText(getString(R.string.player) + mApp.mDownloadNum);
        mScoreRatingBar.setRating(mApp.mRating);
        if(mApp.mAuthor != null && mApp.mAuthor.length() > 0) {
            mAuthorTextView.setText(getString(R.string.author) + mApp.mAuthor);
            mAuthorTextView.setVisibility(View.VISIBLE);
        }else {
            mAuthorTextView.setVisibility(View.GONE);
        }

        // Notes longer than mDescMaxWords start collapsed with a more button. A note of exactly
        // mDescMaxWords characters is shown whole, because this test uses > while
        // getUpdateCollapseText cuts at >=. An empty note hides the note views.
        if (!TextUtils.isEmpty(mApp.mUpdateDesc)) {
            if(mApp.mUpdateDesc.length() > mDescMaxWords) {
                mUpdateTextView.setText(getUpdateCollapseText());
                mUpdateMoreButton.setVisibility(View.VISIBLE);
            }else {
                mUpdateTextView.setText(mApp.mUpdateDesc);
                mUpdateMoreButton.setVisibility(View.GONE);
            }
        } else {
            mUpdateMoreButton.setVisibility(View.GONE);
            mUpdateTitleTextView.setVisibility(View.GONE);
            mUpdateTextView.setVisibility(View.GONE);
        }

        // The description follows the same rule: collapsed with the more button and arrow when
        // long, shown whole when short, and with its title hidden when empty.
        if (!TextUtils.isEmpty(mApp.mDescription)) {
            if(mApp.mDescription.length() > mDescMaxWords) {
                mDescTextView.setText(getDetailCollapseText());
                mDescMoreButton.setVisibility(View.VISIBLE);
                mDescMoreImage.setVisibility(View.VISIBLE);
            }else {
                mDescTextView.setText(mApp.mDescription);
                mDescMoreButton.setVisibility(View.GONE);
                mDescMoreImage.setVisibility(View.GONE);
            }
        } else {
            mDescMoreButton.setVisibility(View.GONE);
            mDescMoreImage.setVisibility(View.GONE);
            mDescTitleTextView.setVisibility(View.GONE);
            mDescTextView.setVisibility(View.GONE);
        }
        
        // The gallery shows the small URLs, and a tap hands the full mScreenshotUrls to
        // AppScreenshotActivity.
        if (mApp.mSmallPicUrl != null && mApp.mSmallPicUrl.length > 0) {
            mScreenshotArea.setVisibility(View.VISIBLE);
            mScreenshotAdapter = new ScreenshotAdapter(AppDetailActivity.this, mApp.mSmallPicUrl);
            mScreenshotAdapter.setImageLoader(imageLoader, animateFirstDisplayListener);
            mScreenshotGallery.setOnScrollChangeListener(new FlatGallery.OnScrollChangeListener() {
                
                @Override
                public void onScrollChanged(int curScroll, int maxScroll) {
                    if (mScreenshotAdapter != null) {
                        int count = mScreenshotAdapter.getCount();
                        // The indicator is twice one screenshot's share of the screen plus 2 px
                        // wide, and its offset follows the scroll fraction. On a 720 px screen
                        // with 4 shots the bar is 362 px wide, and at scroll 150 of 300 its left
                        // margin is 360 px.
                        float width = ((float) mScreenWidth / count) * 2f + 2f;
                        int height = mScreenshotIndicator.getHeight();
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)width, height);
                        lp.leftMargin = mScreenWidth * curScroll / maxScroll;
                        mScreenshotIndicator.setLayoutParams(lp);
                    }
                }
            });
            mScreenshotGallery.setAdapter(mScreenshotAdapter);
            mScreenshotGallery.setOnItemClickListener(new FlatGallery.OnItemClickListener() {
                
                @Override
                public void onItemClick(FlatGallery parent, View view, int position) {
                    // Both branches open AppScreenshotActivity at the tapped position. The second
                    // branch, taken when images are hidden off Wi-Fi and Wi-Fi is down, also
                    // requires mSmallPicUrl to be non-null.
                    if (!(SettingManager.getInstance(getApplicationContext()).isNoWifiHideIcon() && !NetworkUtil.isWifiNetworkAvailable(AppDetailActivity.this))) {
                        Intent intent = new Intent(AppDetailActivity.this, AppScreenshotActivity.class);
                        intent.putExtra("extra_pos", position);
                        intent.putExtra("extra_screenshot_urls", mApp.mScreenshotUrls);
                        startActivity(intent);
                    } else {
                        if(mApp.mSmallPicUrl != null) {
                            String ss = mApp.mSmallPicUrl[position];
                            Intent intent = new Intent(AppDetailActivity.this, AppScreenshotActivity.class);
                            intent.putExtra("extra_pos", position);
                            intent.putExtra("extra_screenshot_urls", mApp.mScreenshotUrls);
                            startActivity(intent);
                        }
                    };
                }
            });
            // FlatGallery.onLayout runs on the gallery 100 ms after the adapter is attached.
            mScreenshotGallery.postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    FlatGallery.onLayout(mScreenshotGallery);
                }
            }, 100);
        }

        setupButtonStatus();
        if(mApp != null) {
            // The gift icon shows for any giftShowState other than 0, while its click handler in
            // setupViews acts only on 1 and 2.
            if(mApp.giftInfo != null && mApp.giftInfo.giftShowState != 0) {
                mGiftIv.setVisibility(View.VISIBLE);
            }else {
                mGiftIv.setVisibility(View.GONE);
            }
        }
    }

    private void setAppDetailIcon() {
        imageLoader.displayImage(mApp.mIconUrl, mIconImageView);
    }

    /**
     * Returns the detail tab's scroll view to the superclass.
     */
    @Override
    protected View getContentView() {
        return mContentView;
    }

    /**
     * Sends each successful reply to its tab by notify id. Ids not handled here go to the
     * superclass.
     */
    @Override
    public void onCacheSuccess(int notifyID, RequestInfo request, Object obj) {
        switch (notifyID) {
        case CACHE_ID_GET_RECOMMEND_APPS:
            // The parsed list is also stored in the RecommendAppInfoList singleton, where
            // setupViews on later detail pages picks it up.
            mRecomlist = ApiParser.getRecommendList((String) obj, AppDetailActivity.this);
            RecommendAppInfoList.getInstance(this).setAppList(mRecomlist);
            loadingRecomenAppList(0);
            break;
        case CACHE_ID_APP_DETAIL:
            changeContentViewState(false);
            // A reply that parses to null closes the page after a toast and a one-second delay.
            // Otherwise the reply is merged into mApp and shown.
            App app = ApiParser.getAppDetail((String) obj, this);
            if (app != null) {
                copyApp(app, mApp);
                setupAppDetailInfo();
            } else {
                GlobalUtil.shortToast(this, R.string.toast_not_app_detail, getResources().getDrawable(R.drawable.ic_exclamation));
                finishWaitToast(0);
            }
            setupButtonStatus();
            break;
        case CACHE_ID_APP_DISCUSS:
            // Merges one page of comments. The first page fills an empty list. A non-empty page
            // replaces the list when it answers a request from offset 0, such as the reload after
            // sending, and is appended otherwise.
            boolean isStartFromHead = false;
            changeDiscussContentViewState(false);
            ArrayList<IDataItem> newDiscusull = ApiParser.getCommentInfoList((String) obj, AppDetailActivity.this);
            if(mDiscussArrayList.size() == 0) {
                if (newDiscusull != null) {
                    mDiscussArrayList.addAll(newDiscusull);
                }
            } else {
                if(newDiscusull != null && newDiscusull.size() > 0) {
                    if(mAppDiscussCurrentIndex == 0) {
                        mDiscussArrayList.clear();
                        isStartFromHead = true;
                    }
                    
                    mDiscussArrayList.addAll(newDiscusull);
                    // A full page means more comments may follow, so the list is told that loading
                    // completed and it can ask for the next page.
                    if(newDiscusull.size() >= getDiscussItemContOnePage()) {
                        mDiscussListView.onLoadComplete();
                    }
                }
            }
            mDiscussListAdapter.notifyDataSetChanged();
            if(true == isStartFromHead) {
                mDiscussListView.setSelection(0);
            }
            // The next request starts after the comments now held. With a page size of 15, 7 new
            // comments on top of 15 call onLoadFinish(), 7 comments alone call onLoadFinish(true),
            // and an empty reply with nothing held shows the no-comments view.
            mAppDiscussStart = mDiscussListAdapter.getCount();
            if(newDiscusull == null || newDiscusull.size() == 0 || newDiscusull.size() < getDiscussItemContOnePage()) {
                if (newDiscusull != null && newDiscusull.size() != 0) {
                    if(mAppDiscussStart > getDiscussItemContOnePage()) {
                        mDiscussListView.onLoadFinish();
                    } else {
                        mDiscussListView.onLoadFinish(true);
                    }
                } else {
                    if(mAppDiscussStart > 0) {
                        mDiscussListView.onLoadFinish();
                    }else {
                        showNoDiscuss(true);
                    }
                }
            } 
            break;
        // After a comment is sent, the list area shows, a toast confirms, the input is cleared,
        // and mLoadDiscussHandler reloads from offset 0 one second later.
        case CACHE_ID_APP_DISCUSS_SEND:
            if(mDiscussArrayList.size() == 0) {
                mDiscussListView.onLoadFinish(true);
            }
            showNoDiscuss(false);
            if(mDiscussDialog != null && mDiscussDialog.isShowing()) {
                mDiscussDialog.dismiss();
                GlobalUtil.longToast(this, R.string.toast_feedback_success, getResources().getDrawable(R.drawable.ic_yes));
            }
            changeDiscussContentViewState(true);
            mDiscussEdit.setText("");
            mLoadDiscussHandler.sendEmptyMessageDelayed(LOAD_DISCUSS, 1000);
            break;
        // Releases the support lock and redraws the list. mSupportListener already raised the
        // count when the area was tapped.
        case CACHE_ID_APP_DISCUSS_SUPPORT:
            mDiscussSending = false;
            if(mDiscussDialog != null && mDiscussDialog.isShowing()) {
                mDiscussDialog.dismiss();
            }
            GlobalUtil.shortToast(this, R.string.support_successful);
            mDiscussListAdapter.notifyDataSetChanged();
            break;
        // Each reply builds a new adapter over the parsed list. An empty or unparsable reply shows
        // the list's error state instead.
        case CACHE_ID_APP_RANK:
            mIsGetingRankData = false;
            changeRankContentViewState(false);
            changeRankFullErrorViewState(false);
            mRankArrayList = ApiParser.getGameRankList((String) obj, this);
            if (mRankArrayList != null && mRankArrayList.size() > 0) {
                mRankAdapter = new RankListAdapter(this, mRankArrayList);
                mRankListView.setAdapter(mRankAdapter);
                mRankListView.onLoadFinish(true);
                mRankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    public void onItemClick(AdapterView<?> adapterview, View view, int index, long l) {
                        // Tapping another player's row opens their profile, while the viewer's own
                        // row ignores the tap.
                        if (index < mRankAdapter.getCount()) {
                            UserInfo userInfo = (UserInfo) mRankAdapter.getItem(index);
                            if (userInfo.mId != AppDetailActivity.this.userInfo.mId) {
                                Intent intent = new Intent(AppDetailActivity.this, UserInfoActivity.class);
                                intent.putExtra("userId", userInfo.mId);
                                intent.putExtra("userName", userInfo.mNickName);
                                AppDetailActivity.this.startActivity(intent);
                            }
                        }
                    }
                });
            } else {
                mRankListView.onLoadError();
            }

            break;
        case CACHE_ID_SEND_COLLECT_INFO:
            break;
        default:
            super.onCacheSuccess(notifyID, request, obj);
        }
    }

    /**
     * Failure counterpart of onCacheSuccess, using the same notify ids.
     */
    @Override
    public void onCacheFailed(int notifyID, RequestInfo request, CacheException exception) {
        switch (notifyID) {
        case CACHE_ID_GET_RECOMMEND_APPS:
            showNetErrorButton();
            break;
        case CACHE_ID_APP_DETAIL:
            // Error code 30002 is handled like a missing detail: a toast, then the page closes
            // after one second. Any other failure shows the superclass's network error state.
            if (exception.getErrorCode() == 30002) {
                GlobalUtil.shortToast(this, R.string.toast_not_app_detail, getResources().getDrawable(R.drawable.ic_exclamation));
                finishWaitToast(0);
            } else {
                changeNetworkErrorState(false);
            }
            break;
        case CACHE_ID_APP_DISCUSS:
            changeDiscussContentViewState(false);
            // A failure while offline shows the list's error state. A failure while online shows
            // the no-comments view when nothing is held, or ends loading when some comments are
            // already shown.
            if(mDiscussListAdapter.getCount() == 0) {
                if(!NetUtil.checkNet(this)) {
                    mDiscussListView.onLoadError();
                } else {
                    showNoDiscuss(true);
                }
            } else {
                if(!NetUtil.checkNet(this)) {
                    mDiscussListView.onLoadError();
                } else {
                    mDiscussListView.onLoadFinish();
                }
            }
            break;
        case CACHE_ID_APP_DISCUSS_SEND:
            // The dialog is closed either way. The offline case gets a no-network toast, and the
            // online case gets the feedback-failure toast only if the dialog was still showing.
            if(!NetworkUtil.isNetworkAvailable(this)) {
                GlobalUtil.shortToast(this, R.string.toast_check_update_latest_no_network, getResources().getDrawable(R.drawable.ic_info));
                if(mDiscussDialog != null && mDiscussDialog.isShowing()) {
                    mDiscussDialog.dismiss();
                }
            }else {
                if(mDiscussDialog != null && mDiscussDialog.isShowing()) {
                    mDiscussDialog.dismiss();
                    GlobalUtil.longToast(this, R.string.toast_feedback_failure, getResources().getDrawable(R.drawable.ic_no));
                }
            }
            break;
        case CACHE_ID_APP_DISCUSS_SUPPORT:
            // Releases the lock so that another support tap can be sent.
            mDiscussSending = false;
            if(mDiscussDialog != null && mDiscussDialog.isShowing()) {
                mDiscussDialog.dismiss();
            }
            if(!NetworkUtil.isNetworkAvailable(this)) {
                GlobalUtil.shortToast(this, R.string.toast_check_update_latest_no_network, getResources().getDrawable(R.drawable.ic_info));
            }else {
               GlobalUtil.shortToast(this, R.string.support_failed);
            }
            break;
        case CACHE_ID_APP_RANK:
            // The full-screen error view is clickable and retries through mRankOnClickListener.
            mIsGetingRankData = false;
            changeRankFullErrorViewState(true);
            break;
        case CACHE_ID_SEND_COLLECT_INFO:
            break;
        default:
            super.onCacheFailed(notifyID, request, exception);
        }
    }

    /**
     * Adapter over the ranking list from the rank reply. Automatic notification is turned off, and
     * mRankListHandler calls notifyDataSetChanged once scrolling has stopped.
     */
    private class RankListAdapter extends ArrayAdapter<IDataItem> {
        private LayoutInflater mLayoutInflater;
        private Context mContext;
        private Drawable mDefaultDrawable;
        private boolean SCROLLING = false;

        private ArrayList<IDataItem> mItems;

        public RankListAdapter(Context context, ArrayList<IDataItem> items) {
            super(context, 0, items);
            setNotifyOnChange(false);
            mItems = items;
            mLayoutInflater = LayoutInflater.from(context);
            mContext = context;
            mDefaultDrawable = mContext.getResources().getDrawable(R.drawable.user_icon_default);
        }

        public void setScrollState(boolean isScroll) {
            SCROLLING = isScroll;
        }

        @Override
        public void notifyDataSetChanged() {

            // The scroll flag is only cleared here, and getView does not read it.
            if (SCROLLING) {
                SCROLLING = false;
            }
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // General ListView optimization code.
            ViewHolder view;
            if (convertView == null) {
                view = new ViewHolder();
                convertView = mLayoutInflater.inflate(R.layout.list_item_game_player_ranking, null);
                view.sort = (TextView) convertView.findViewById(R.id.player_ranking_sort);
                view.icon = (ImageView) convertView.findViewById(R.id.user_fans_nick_icon_iv);
                view.nickName = (TextView) convertView.findViewById(R.id.user_fans_nick_name_tx);
                view.gender = (ImageView) convertView.findViewById(R.id.user_fans_gender_iv);
                view.attentionIv = (ImageView) convertView.findViewById(R.id.user_fans_attention_btn);
                view.playtimetx = (TextView) convertView.findViewById(R.id.user_playtime_tx);
                view.playtimes = (TextView) convertView.findViewById(R.id.user_playtimes);
                view.phonetypetx = (TextView) convertView.findViewById(R.id.user_phohotype_tx);
                view.loaction = (TextView) convertView.findViewById(R.id.user_location_tx);
                convertView.setTag(view);
            } else {
                view = (ViewHolder) convertView.getTag();
            }

            // The default icon is set before loading, because a recycled row would otherwise show
            // the previous player's image until the new one arrives.
            view.icon.setImageResource(R.drawable.user_icon_default);
            final UserInfo userInfo = (UserInfo) mItems.get(position);
            imageLoader.displayImage(userInfo.mIconUrl, view.icon);
            view.nickName.setText(userInfo.mNickName);
            // Ranks 1 to 3 use medal backgrounds with no text, ranks up to 1000 show the number,
            // and anything above 1000 shows 1000+. The background is reset to 0 for rows recycled
            // from a medal row.
            if(userInfo.mSort <= 1000) {
                switch(userInfo.mSort) {
                case 1:
                    view.sort.setText("");
                    view.sort.setBackgroundResource(R.drawable.ranking_first);
                    break;
                case 2:
                    view.sort.setText("");
                    view.sort.setBackgroundResource(R.drawable.ranking_second);
                    break;
                case 3:
                    view.sort.setText("");
                    view.sort.setBackgroundResource(R.drawable.ranking_thired);
                    break;
                default:
                    view.sort.setBackgroundResource(0);
                    view.sort.setText("" + userInfo.mSort);
                    break;
                }
            }else {
                view.sort.setBackgroundResource(0);
                view.sort.setText("1000+");
            }
            
            String playTime = String.valueOf(userInfo.mPlayTime) + getString(R.string.playtimes);
            view.playtimes.setText(playTime);
            view.phonetypetx.setText(userInfo.mPhoneType);
            view.loaction.setText(userInfo.mAreaName);
            // An mSex of 0 selects the male icon, and every other value selects the female icon.
            if (userInfo.mSex == 0) {
                view.gender.setImageResource(R.drawable.social_sex_man);
            } else {
                view.gender.setImageResource(R.drawable.social_sex_female);
            }

            // The follow button is hidden on the viewer's own row.
            if (userInfo.mId == AppDetailActivity.this.userInfo.mId) {
                view.attentionIv.setVisibility(View.GONE);
            } else {
                view.attentionIv.setVisibility(View.VISIBLE);
            }

            // mAtte selects one of three icons, with 2 and 3 sharing one. Values outside 0 to 3
            // keep whatever icon the recycled row already had.
            switch (userInfo.mAtte) {
            case 0:
                view.attentionIv.setImageResource(R.drawable.user_fans_off_atten);
                break;
            case 1:
                view.attentionIv.setImageResource(R.drawable.user_fans_attens);
                break;
            case 2:
                view.attentionIv.setImageResource(R.drawable.user_fans_n_attens);
                break;
            case 3:
                view.attentionIv.setImageResource(R.drawable.user_fans_n_attens);
                break;
            }

            final ViewHolder holder = view;
            view.attentionIv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Only mAtte values 2 and 3 react to a tap: 2 becomes 1 and 3 becomes 0, and
                    // the icon changes at once. The addAttention request is sent with no callback,
                    // the viewer's mAtteNum is raised and saved, and the change is broadcast. A
                    // user who is not logged in gets a login toast.
                    switch (userInfo.mAtte) {
                    case 2:
                        if(0L == AppDetailActivity.this.userInfo.mId) {
                            Toast.makeText(mContext,R.string.please_login, Toast.LENGTH_LONG).show();
                        } else {
                            userInfo.mAtte = 1;
                            holder.attentionIv.setImageResource(R.drawable.user_fans_attens);
                            RequestInfo requestInfo = RequestInfoFactory.addAttention(mContext, AppDetailActivity.this.userInfo.mId, userInfo.mId);
                            mCacheManager.register(CACHE_ID_CHECK_ATTENTION, requestInfo, null);
                            AppDetailActivity.this.userInfo.mAtteNum++;
                            UserInfoUtil.saveUserInfo(mContext, AppDetailActivity.this.userInfo);
                            GlobalUtil.broadcastAtteStateChange(AppDetailActivity.this, userInfo.mId, userInfo.mAtte);
                        }
                        break;
                    case 3:
                        if(0L == AppDetailActivity.this.userInfo.mId) {
                            Toast.makeText(mContext, R.string.please_login, Toast.LENGTH_LONG).show();
                        } else {
                            userInfo.mAtte = 0;
                            holder.attentionIv.setImageResource(R.drawable.user_fans_off_atten);
                            RequestInfo requestInfo = RequestInfoFactory.addAttention(mContext, AppDetailActivity.this.userInfo.mId, userInfo.mId);
                            mCacheManager.register(CACHE_ID_CHECK_ATTENTION, requestInfo, null);
                            AppDetailActivity.this.userInfo.mAtteNum++;
                            UserInfoUtil.saveUserInfo(mContext, AppDetailActivity.this.userInfo);
                            GlobalUtil.broadcastAtteStateChange(AppDetailActivity.this, userInfo.mId, userInfo.mAtte);
                        }
                        break;
                    }
                }
            });
            return convertView;
        }

        private class ViewHolder {
            public ImageView attentionIv;

            public ImageView gender;

            public ImageView icon;

            public TextView loaction;

            public TextView nickName;
            public TextView phonetypetx;
            public TextView playtimes;
            public TextView playtimetx;

            public TextView sort;

        }
    }

    /**
     * Delays the comment reload after sending. LOAD_DISCUSS shows the loading frame and requests
     * from offset 0, so onCacheSuccess replaces the list.
     */
    private Handler mLoadDiscussHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case LOAD_DISCUSS:
                changeDiscussContentViewState(true);
                setupDiscussData(0);
                break;
            }
        }
    };
    private RankListAdapter mRankAdapter;
    private final int LOAD_DISCUSS = 1001;
    /**
     * True while a support request is in flight. mSupportListener sends no second request until a
     * cache callback clears it.
     */
    private boolean mDiscussSending = false;
    /**
     * Checks run in order: a login, the app installed on this device, and non-blank text. The
     * rating is then truncated to an int, so 3.5 stars sends 3, and it is sent with the text in a
     * single request.
     */
    private View.OnClickListener mSendListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //没有用户登录
            if(0L == userInfo.mId) {
                Toast.makeText(AppDetailActivity.this, R.string.please_login, Toast.LENGTH_LONG).show();
                return;
            }
            
            boolean isAppInstall = ApkUtil.isAppInstalled(AppDetailActivity.this, mApp.mPackageName);
            if(!isAppInstall){
                GlobalUtil.shortToast(AppDetailActivity.this,R.string.toast_no_install,getResources().getDrawable(R.drawable.ic_exclamation));
                return;
            }
            
            int rating = (int) mDiscussRatingBar.getRating();
            String discussContent = mDiscussEdit.getText().toString();
            if (discussContent != null && (discussContent.length() == 0 || StringUtil.isEmptyOrWhitespace(discussContent))) {
                GlobalUtil.shortToast(AppDetailActivity.this, R.string.toast_no_discuss_content, getResources().getDrawable(R.drawable.ic_exclamation));
                return;
            } else {
                // 发送信息
                mDiscussDialog.showProgress();
                RequestInfo requestInfo = RequestInfoFactory.getCommentSendRequest(getApplication(), 
                        mApp.mGameId, mApp.mName, mApp.mPackageName, 
                        mApp.mVersionCode, mApp.mVersionName, rating, discussContent);
                mCacheManager.register(CACHE_ID_APP_DISCUSS_SEND, requestInfo, AppDetailActivity.this);
            }
        }};

    /**
     * Builds the comment tab from its tab content frame and leaves it in the loading state. Data
     * is fetched later by onScrollToTab or onNewIntent.
     */
    private void setUpDiscussViews() {
        // When this activity is hosted inside a parent activity, the dialog is created on the
        // parent.
        Activity activity = AppDetailActivity.this.getParent();
        if(activity == null) {
            activity = AppDetailActivity.this;
        }
        mDiscussDialog = new WaitDialog(activity);
        mDiscussDialog.setMessage(R.string.dialog_sending_message);
        mDiscussDialog.setProgressVisibility(true);
        
        mNoDiscuss = (LinearLayout) findViewById(R.id.no_discuss_area);
        FrameLayout fl = mTabWidget.getTabContentByIndex(INDEX_TAB_DISCUSS);
        mDiscussRatingBar = (RatingBar) fl.findViewById(R.id.discuss_ratingbar);
        mDiscussEdit = (EditText) fl.findViewById(R.id.discuss_edit);
        mDiscussMaxLength = this.getResources().getInteger(R.integer.discuss_max_words);
        // Input is capped at the discuss_max_words resource by LengthFilter, which shows a toast
        // when the cap is reached.
        mDiscussEdit.setFilters(new InputFilter[]{new LengthFilter(mDiscussMaxLength)});
        mDiscussButton= (Button) fl.findViewById(R.id.discuss_send);
        mDiscussButton.setOnClickListener(mSendListener);
        mDiscussListViewArea = (LinearLayout) fl.findViewById(R.id.listview_area);
        mDiscussListView = (EnhanceListView) mDiscussListViewArea.findViewById(android.R.id.list);
        mDiscussListView.setBackgroundColor(Color.WHITE);
        ((LinearLayout)mDiscussListView.findViewById(R.id.load_item_hack)).setBackgroundResource(R.drawable.list_app_discuss_item);
        // Load-more requests the page that starts after the comments already held.
        mDiscussListView.setOnLoadMoreListener(new EnhanceListView.OnLoadMoreListener() {
            
            @Override
            public void onLoadMore() {
                setupDiscussData(mAppDiscussStart);
                
            }
        });
        
        mDiscussLoading = (LinearLayout) fl.findViewById(R.id.func_guide_frame);
        mDiscussArrayList = new ArrayList<IDataItem>();
        mDiscussListAdapter = new AppDiscussListAdapter(AppDetailActivity.this, mDiscussArrayList);
        mDiscussListView.setAdapter(mDiscussListAdapter);
        changeDiscussContentViewState(true);
    }

    /**
     * Records the requested offset, so onCacheSuccess can tell a reload from offset 0 apart from a
     * next page.
     */
    private void setupDiscussData(int start) {
        mAppDiscussCurrentIndex = start;
        changeDiscussContentViewState(true);
        mCacheManager.register(CACHE_ID_APP_DISCUSS, RequestInfoFactory.getCommentInfoRequest(getApplication(), 
                mApp.mGameId, mApp.mName, mApp.mPackageName, 
                mApp.mVersionCode, mApp.mVersionName, start, getDiscussItemContOnePage()), this);
    }
    
    /**
     * @return 每次向服务器请求的评论条数
     */
    private int getDiscussItemContOnePage() {
        // 15 comments per page, or 30 when NetworkUtil.getNetworkType returns 2. The same value
        // decides in onCacheSuccess whether a page was full.
        int count = 15;
        switch (NetworkUtil.getNetworkType(AppDetailActivity.this)) {
        case 2:
            count = 30;
            break;
        }
        return count;
    }
    
    /**
     * Caps the whole text at mMax characters and cuts an insertion down to what still fits.
     */
    private class LengthFilter implements InputFilter {
        private int mMax;

        public LengthFilter(int max) {
            mMax = max;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // keep is the room left once the replaced range is removed. With mMax 140 and 138
            // characters present, typing 5 gives keep 2, so only the first 2 are inserted. At 0 or
            // below the whole insertion is dropped and a toast appears.
            int keep = mMax - (dest.length() - (dend - dstart));
            if (keep <= 0) {
                GlobalUtil.shortToast(AppDetailActivity.this, getString(R.string.toast_discuss_character_max,mMax), getResources().getDrawable(R.drawable.ic_exclamation));
                return "";
            } else if (keep >= end - start) {
                return null; // keep original
            } else {
                return source.subSequence(start, start + keep);
            }
        }
    }
    
    /**
     * Swaps between the loading frame and the comment list. Either view may be null, in which case
     * it is skipped.
     */
    protected void changeDiscussContentViewState(boolean isShowLoading) {
        if (isShowLoading) {
            if (mDiscussLoading != null) {
                FuncGuide.show(mDiscussLoading);
            }
            if (mDiscussListView != null) {
                mDiscussListView.setVisibility(View.GONE);
            }
        } else {
            if (mDiscussLoading != null) {
                FuncGuide.hide(mDiscussLoading);
            }
            if (mDiscussListView != null) {
                mDiscussListView.setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * Shows either the no-comments area or the list area, never both at once.
     */
    protected void showNoDiscuss(boolean isShowNoDiscuss){
        if(isShowNoDiscuss) {
            mNoDiscuss.setVisibility(View.VISIBLE);
            mDiscussListViewArea.setVisibility(View.GONE);
        } else {
            mDiscussListViewArea.setVisibility(View.VISIBLE);
            mNoDiscuss.setVisibility(View.GONE);
        }
    }

    /**
     * Adapter over mDiscussArrayList with automatic notification turned off, so every change to
     * the list is followed by an explicit notifyDataSetChanged.
     */
    private class AppDiscussListAdapter extends ArrayAdapter<IDataItem> {
        private ArrayList<IDataItem> mItems;
        private LayoutInflater mLayoutInflater;
        
        public AppDiscussListAdapter(Context context, ArrayList<IDataItem> items) {
            this(context, items, null);
        }
        
        public AppDiscussListAdapter(Context context, ArrayList<IDataItem> items, View.OnClickListener listener) {
            super(context, 0, items);
            setNotifyOnChange(false);
            mItems = items;
            mLayoutInflater = LayoutInflater.from(context);
        }
        
        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }
        
        @Override
        public int getPosition(IDataItem item) {
            return super.getPosition(item);
        }

        private String getDate(Date date) {
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String date1 = sDateFormat.format(date);
            return date1;
        }

        private String getTime(Date date) {
            SimpleDateFormat sDateFormat = new SimpleDateFormat(" hh:mm:ss");
            String date1 = sDateFormat.format(date);
            return date1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DiscussViewHolder vHolder;
            if (convertView != null) {
                vHolder = (DiscussViewHolder) convertView.getTag();
            } else {
                convertView = mLayoutInflater.inflate(R.layout.list_discuss_item, null);
                vHolder = new DiscussViewHolder();
                vHolder.name = (TextView) convertView.findViewById(R.id.name);
                vHolder.time = (TextView) convertView.findViewById(R.id.time);
                vHolder.content = (TextView) convertView.findViewById(R.id.content);
                vHolder.RatingBar = (RatingBar) convertView.findViewById(R.id.rating);
                vHolder.version = (TextView) convertView.findViewById(R.id.version);
                vHolder.supportArea = (LinearLayout) convertView.findViewById(R.id.support_area);
                vHolder.supportArea.setOnClickListener(mSupportListener);
                vHolder.support = (TextView) vHolder.supportArea.findViewById(R.id.support);
                convertView.setTag(vHolder);
            }
            
            // The comment is stored as the support area's tag for mSupportListener. The area is
            // enabled again because a recycled row may have been disabled by an earlier tap.
            final Comment cmt = (Comment) getItem(position);
            vHolder.supportArea.setEnabled(true);
            vHolder.supportArea.setTag(cmt);
            vHolder.name.setText(cmt.mNickName);
            vHolder.time.setText(cmt.mTime);
            vHolder.content.setText(cmt.mContent);
            vHolder.RatingBar.setProgress(cmt.mStar);
            // The version name is shown after a fixed label prefix.
            vHolder.version.setText("版本" + cmt.mAppVerName);
            vHolder.support.setText(String.valueOf(cmt.mSupport));
            
            return convertView;
        }
    }
    
    private static class DiscussViewHolder {
        TextView name;
        TextView time;
        TextView content;
        TextView version;
        RatingBar RatingBar;
        TextView support;
        LinearLayout supportArea;
    }
    
    /**
     * Disables the tapped area first, so the same row cannot be tapped twice. When no other
     * support request is in flight, it raises the shown count locally, sends the request and shows
     * the dialog. While one is in flight, a tap only disables the area.
     */
    private View.OnClickListener mSupportListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            
            if(0L == userInfo.mId) {
                Toast.makeText(AppDetailActivity.this, R.string.please_login, Toast.LENGTH_LONG).show();
                return;
            }
            
            view.setEnabled(false);
            if(!mDiscussSending) {
                Comment cmt = (Comment) view.getTag();
                cmt.mSupport += 1;
                RequestInfo requestInfo = RequestInfoFactory.getCommentApplaudRequest(getApplication(), cmt.mId);
                mCacheManager.register(CACHE_ID_APP_DISCUSS_SUPPORT, requestInfo, AppDetailActivity.this);
                mDiscussSending = true;
                
                if(mDiscussDialog != null) {
                    if (!mDiscussDialog.isShowing()) {
                        mDiscussDialog.showProgress();
                    } else {
                        mDiscussDialog.updateForToast(R.string.dialog_sending_message, 0);
                    }
                }
            }
            
        }
    };
    
    /**
     * mIsGetRankData means rank data has been requested or is held, so setupRankData skips the
     * request. mIsGetingRankData means a request is in flight, and both cache callbacks clear it.
     */
    private boolean mIsGetRankData = false;
    private boolean mIsGetingRankData = false;
    private EnhanceListView mRankListView;
    private ArrayList<IDataItem> mRankArrayList;
    private View mRankProgressView;
    private View mRankFullscreenErrorView;
    
    /**
     * Swaps between the rank progress frame and the rank list. Either view may be null, in which
     * case it is skipped.
     */
    protected void changeRankContentViewState(boolean isShowLoading) {
        if (isShowLoading) {
            if (mRankProgressView != null) {
                FuncGuide.show(mRankProgressView);
            }
            if (mRankListView != null) {
                mRankListView.setVisibility(View.GONE);
            }
        } else {
            if (mRankProgressView != null) {
                FuncGuide.hide(mRankProgressView);
            }
            if (mRankListView != null) {
                mRankListView.setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * Always hides the progress frame, then shows either the full-screen error view or the list.
     */
    protected void changeRankFullErrorViewState(boolean isShow) {
        if (mRankProgressView != null) {
            FuncGuide.hide(mRankProgressView);
        }
        if (isShow) {
            if (mRankFullscreenErrorView != null) {
                mRankFullscreenErrorView.setVisibility(View.VISIBLE);
            }
            if (mRankListView != null) {
                mRankListView.setVisibility(View.GONE);
            }
        } else {
            if (mRankFullscreenErrorView != null) {
                mRankFullscreenErrorView.setVisibility(View.GONE);
            }
            if (mRankListView != null) {
                mRankListView.setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * Refreshes the rank adapter once scrolling has stopped, and checks again every 200 ms while
     * it has not. Removing the pending message first keeps only one retry queued.
     */
    protected Handler mRankListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
            case 1000:
                if (mRankInScroll) {
                    removeMessages(1000);
                    sendEmptyMessageDelayed(1000, 200);
                } else {
                    if (mRankAdapter != null) {
                        mRankAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case 1001:
                if (mRankInScroll) {
                    removeMessages(1001);
                    sendEmptyMessageDelayed(1001, 200);
                } else {
                    if (mRankAdapter != null) {
                        mRankAdapter.notifyDataSetChanged();
                    }
                }
                break;
            }
        }
    };
    
    protected final View.OnClickListener mRankOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            mIsGetRankData = false;
            setupRankData();
        }
    };

    
    /**
     * Finds the rank tab's list, progress frame and error view, and starts with loading shown and
     * the error view hidden. Data comes later from setupRankData.
     */
    public void setUpRankViews() {
        FrameLayout fl = mTabWidget.getTabContentByIndex(INDEX_TAB_RANK);
        mRankListView = (EnhanceListView) fl.findViewById(android.R.id.list);
        
        mRankListView.setOnScrollListener(mRankScrollListener);
        
        mRankProgressView = fl.findViewById(R.id.func_guide_frame);
        
        mRankFullscreenErrorView = fl.findViewById(R.id.fullscreen_error_area);
        if (mRankFullscreenErrorView != null) {
            mRankFullscreenErrorView.setOnClickListener(mRankOnClickListener);
        }
        
        changeRankContentViewState(true);
        changeRankFullErrorViewState(false);
        
    }

    /**
     * 显示排行榜的列表和数据
     */
    private void setupRankData() {
        // 如果列表的话, 再一次的判断数据是不是已经加载了
        if (null == mRankArrayList || mRankArrayList.size() == 0) {
            // An empty or missing list always allows a new request, even if one was made before.
            mIsGetRankData = false;
        }
        // Both flags are set before registering, so a second call before the reply does nothing
        // and onResume does not fetch again.
        if (!mIsGetRankData) {
            mIsGetRankData = true;
            mIsGetingRankData = true;
            changeRankContentViewState(true);
            mRankFullscreenErrorView.setVisibility(View.GONE);
            mCacheManager.register(CACHE_ID_APP_RANK, RequestInfoFactory.getGamePlayerRankRequest(getApplication(), mApp.mGameId), this);
        }
    }

    /** 监听列表的滚动动作 */
    private AbsListView.OnScrollListener mRankScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView paramAbsListView, int paramInt1, int paramInt2, int paramInt3) {

        }
        
        // Any state other than idle marks the list as scrolling. Returning to idle clears the mark
        // and queues one refresh. Every state change also hides the soft keyboard.
        @Override
        public void onScrollStateChanged(AbsListView arg0, int scrollState) {
            if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                mRankAdapter.setScrollState(true);
                mRankInScroll = true;
            } else {
                mRankAdapter.setScrollState(false);
                mRankInScroll = false;
                mRankListHandler.removeMessages(1000);
                mRankListHandler.sendEmptyMessage(1000);
            }
            InputMethodManager imm = (InputMethodManager) getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if(getWindow().getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        }
    };
    
    /**
     * Adapter for the screenshot gallery. Every item gets the same fixed size, computed once in
     * the constructor.
     */
    private class ScreenshotAdapter extends ArrayAdapter<String> {

        private String[] mItems;
        private LayoutInflater mInflater;
        private Drawable mDefaultDrawable;
        private Gallery.LayoutParams params;
        private ImageLoader imageLoader;
        private AbsEnhanceActivity.AnimateFirstDisplayListener animateFirstDisplayListener;

        public ScreenshotAdapter(Context context, String[] items) {
            super(context, 0, items);
            mItems = items;
            mInflater = LayoutInflater.from(context);
           
            Resources res = context.getResources();
            
            // The item width fits two items and three gaps on the screen, and the height keeps the
            // screen's aspect. On a 720 by 1280 screen with a 10 px gap, the width is (720 - 30) /
            // 2 + 1 = 346 px and the height is 615 px.
            int space = 3;
            int width = (int)(mScreenWidth - res.getDimension(R.dimen.screenshot_gallery_space) * space) / (space - 1) + 1;
            int height = (int)(mScreenHeight * ((float)width/mScreenWidth));
            
            params = new Gallery.LayoutParams(width, height);
        }

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.length;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolderScreen vHolder;
            if (convertView != null) {
                vHolder = (ViewHolderScreen) convertView.getTag();
            } else {
                vHolder = new ViewHolderScreen();
                convertView = mInflater.inflate(R.layout.list_item_app_detail_screenshot, null);
                vHolder.defaultImageView = (ImageView) convertView.findViewById(R.id.screenshot_image);
                vHolder.defaultImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                convertView.setLayoutParams(params);
                convertView.setTag(vHolder);
            }
            String url = (String) getItem(position);

            // 有网加载网络数据
            vHolder.defaultImageView.setBackgroundResource(R.drawable.recomment_default_big);
            // The placeholder background is already set, and the image is loaded over it unless
            // images are hidden off Wi-Fi and Wi-Fi is down.
            if(!(SettingManager.getInstance(getContext().getApplicationContext()).isNoWifiHideIcon() && !NetworkUtil.isWifiNetworkAvailable(getContext()))) {
                if (imageLoader != null) {
                    imageLoader.displayImage(url, vHolder.defaultImageView, animateFirstDisplayListener);
                }
            }
            return convertView;
        }
        
        /**
         * Without this call, getView shows only the placeholder backgrounds.
         */
        public void setImageLoader(ImageLoader imageLoader, AbsEnhanceActivity.AnimateFirstDisplayListener listener) {
            this.imageLoader = imageLoader;
            animateFirstDisplayListener = listener;
        }

        private class ViewHolderScreen {
            ImageView defaultImageView;
        }

        /**
         * Called from onNewIntent and onDestroy before the adapter reference is dropped.
         */
        public void recycle() {
            if (mDefaultDrawable != null) {
                mDefaultDrawable = null;
                System.gc();
            }
        }
    }
    
    
}
