/*
 * Shows the user's messages in three tabs (invites, comments, system notifications), each a paged
 * list filled through the inherited cache manager. setupData registers a request keyed by a
 * per-tab cache id. onCacheSuccess parses the reply, shows at most one page and keeps the rest in
 * that tab's preload buffer, then stores the offset for the next request. A load-more event posts
 * to mPreHandler, which moves up to a page from the buffer into view and requests the next batch.
 * mCurrentList, mCurrentPreLoadList, mListAdapter and mListView are shared pointers that each
 * callback first re-aims at the tab it is handling. A stored start index of 0 marks a tab that has
 * not loaded yet.
 */
package com.sohu.gamecenter.player;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sohu.gamecenter.Constants;
import com.sohu.gamecenter.R;
import com.sohu.gamecenter.api.ApiParser;
import com.sohu.gamecenter.api.RequestInfoFactory;
import com.sohu.gamecenter.cache.RequestInfo;
import com.sohu.gamecenter.cache.ResType;
import com.sohu.gamecenter.cache.exception.CacheException;
import com.sohu.gamecenter.model.IDataItem;
import com.sohu.gamecenter.player.model.SystemNotification;
import com.sohu.gamecenter.player.model.UserComment;
import com.sohu.gamecenter.ui.AbsEnhanceListActivity;
import com.sohu.gamecenter.ui.FuncGuide;
import com.sohu.gamecenter.ui.MainActivity;
import com.sohu.gamecenter.ui.util.NotificationUtil;
import com.sohu.gamecenter.ui.view.EnhanceListView;
import com.sohu.gamecenter.ui.view.HorizonScrollTabWidget;
import com.sohu.gamecenter.util.NetworkUtil;

import java.util.ArrayList;

/**
 * Receives tab changes through onScrollToTab. The cache callbacks, mCacheManager, mListAdapter,
 * mListView, mListHandler and mInScroll are not declared here, so they come from
 * AbsEnhanceListActivity.
 */
public final class MessageMainActivity extends AbsEnhanceListActivity
        implements HorizonScrollTabWidget.OnScrollListenner {
    /**
     * Set from the "isNotification" extra. When true, onDestroy starts MainActivity as this screen
     * closes.
     */
    private boolean isNotifi;
    /**
     * Set from the "type" extra: 1 selects notifications, 2 comments and 4 invites. Any other
     * value, including 0 when no extras arrive, selects the tab from the unread counts.
     */
    private int nType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call comes before the
        // layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.new_activity_manager);
        // Fills the static UserInfoUtil.userInfo. The tab choice below and every request read its
        // mId and unread counts.
        UserInfoUtil.getUserInfo(getApplicationContext());
        mTabWidget = (HorizonScrollTabWidget) findViewById(R.id.horizon_scroll_tab_widget);
        // The titles come from a string array whose positions must match INDEX_TAB_INVITE,
        // INDEX_TAB_COMMENT and INDEX_TAB_NOTIFICATION.
        mTabWidget.initTabViews(getResources().getStringArray(R.array.tab_user_info_message));
        mTabWidget.setOnScrollListenner(this);
        // Each tab gets its own inflated copy of activity_list. The lookups in the setUp*Views
        // methods therefore find that tab's own list, progress frame, message text and error area.
        mTabWidget.setContentViewToTab(R.layout.activity_list, INDEX_TAB_INVITE);
        mTabWidget.setContentViewToTab(R.layout.activity_list, INDEX_TAB_COMMENT);
        mTabWidget.setContentViewToTab(R.layout.activity_list, INDEX_TAB_NOTIFICATION);

        // Extras are read only when some exist. Otherwise isNotifi stays false and nType stays 0,
        // which leads to the default branch below.
        if (getIntent().getExtras() != null) {
            isNotifi = getIntent().getBooleanExtra("isNotification", false);
            // When any extras are sent, "type" is expected as an Integer, because the value is
            // cast and unboxed into an int.
            nType = (Integer) getIntent().getExtras().get("type");
            Log.i("b364", "MessageMainActivity onCreate nType : " + String.valueOf(nType));

        }

        // mPageSize and the views from setupViews must exist before a tab is selected, because
        // selecting a tab leads to requests that read them.
        mPageSize = getPageSize();
        setupViews();
        // With no explicit type, the first tab with unread items wins, checked in the order
        // invite, comment, notification. If nothing is unread, the invite tab is used. For
        // example, 0 new invites, 3 new comments and 5 new notices open the comment tab.
        switch (nType) {
            case 1: {
                mTabWidget.setCurrentTab(INDEX_TAB_NOTIFICATION);
            }
            break;
            case 2: {
                mTabWidget.setCurrentTab(INDEX_TAB_COMMENT);
            }
            break;
            case 4: {
                mTabWidget.setCurrentTab(INDEX_TAB_INVITE);
            }
            break;
            default:
                if (UserInfoUtil.userInfo.mNewInviteNum > 0) {
                    mTabWidget.setCurrentTab(INDEX_TAB_INVITE);
                } else if (UserInfoUtil.userInfo.mNewCommNum > 0) {
                    mTabWidget.setCurrentTab(INDEX_TAB_COMMENT);
                } else if (UserInfoUtil.userInfo.mNewNoticeNum > 0) {
                    mTabWidget.setCurrentTab(INDEX_TAB_NOTIFICATION);
                } else {
                    mTabWidget.setCurrentTab(INDEX_TAB_INVITE);
                }
                break;
        }

        // Called after the tab is chosen, so the unread counts read above are those from before
        // this screen opened.
        NotificationUtil.clearMessage(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the comment and notification rows from their current lists each time the
        // activity returns to the foreground. No new request is made.
        if (mCommentAdapter != null) {
            mCommentAdapter.notifyDataSetChanged();
        }
        if (mNotificationAdapter != null) {
            mNotificationAdapter.notifyDataSetChanged();
        }
    }


    @Override
    protected void onDestroy() {
        // When the screen was opened from a notification, MainActivity is started as it is
        // destroyed, so closing it lands on the main screen.
        if (isNotifi) {
            Intent intent = new Intent(getActivity(), MainActivity.class);
            startActivity(intent);
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getExtras() != null) {
            isNotifi = intent.getBooleanExtra("isNotification", false);
            nType = (Integer) intent.getExtras().get("type");
            Log.i("b364", "MessageMainActivity onNewIntent nType : " + String.valueOf(nType));
        }
        // For a known type, that tab is reset to "not loaded": start index 0, lists emptied,
        // progress shown. If the tab is already showing, onScrollToTab is called directly because
        // no tab change will occur. Otherwise switching tabs leads there. Either way the start
        // index of 0 makes onScrollToTab issue a fresh first-page request.
        switch (nType) {
            case 1: {
                setStartIndexByTabId(INDEX_TAB_NOTIFICATION, 0);
                mNotificationAdapter.clear();
                mNotificationList.clear();
                mPreLoadNotificationList.clear();
                changeContentViewStateByTabId(true, INDEX_TAB_NOTIFICATION);
                if (INDEX_TAB_NOTIFICATION == mTabWidget.getCurrentTabIndex()) {
                    onScrollToTab(INDEX_TAB_NOTIFICATION);
                } else {
                    mTabWidget.setCurrentTab(INDEX_TAB_NOTIFICATION);
                }
            }
            break;
            case 2: {
                setStartIndexByTabId(INDEX_TAB_COMMENT, 0);
                mCommentAdapter.clear();
                mCommentList.clear();
                mPreLoadCommentList.clear();
                changeContentViewStateByTabId(true, INDEX_TAB_COMMENT);
                if (INDEX_TAB_COMMENT == mTabWidget.getCurrentTabIndex()) {
                    onScrollToTab(INDEX_TAB_COMMENT);
                } else {
                    mTabWidget.setCurrentTab(INDEX_TAB_COMMENT);
                }
            }
            break;
            case 4: {
                setStartIndexByTabId(INDEX_TAB_INVITE, 0);
                mInviteList.clear();
                mPreLoadInviteList.clear();
                changeContentViewStateByTabId(true, INDEX_TAB_INVITE);
                if (mTabWidget.getCurrentTabIndex() == INDEX_TAB_INVITE) {
                    onScrollToTab(INDEX_TAB_INVITE);
                } else {
                    mTabWidget.setCurrentTab(INDEX_TAB_INVITE);
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Hosts the three tab pages. getTabContentByIndex gives each page's root view.
     */
    private HorizonScrollTabWidget mTabWidget;

    /**
     * Tab positions, used both as widget indices and as keys for every per-tab getter and setter
     * below.
     */
    private final int INDEX_TAB_INVITE = 0;
    private final int INDEX_TAB_COMMENT = 1;
    private final int INDEX_TAB_NOTIFICATION = 2;

    /**
     * Ids passed to mCacheManager.register that come back as notifyID in onCacheSuccess and
     * onCacheFailed. getTabIdByReqId maps them to tabs; their values match the tab indices.
     */
    private final int CACHE_INVITE_LIST_ID = 0;
    private final int CACHE_COMMENT_LIST_ID = 1;
    private final int CACHE_NOTIFICATION_LIST_ID = 2;

    /**
     * Scratch pointers to one tab's visible list and preload buffer, re-aimed at the start of
     * mPreHandler and onCacheSuccess. They carry no meaning between calls.
     */
    private ArrayList<IDataItem> mCurrentList;
    private ArrayList<IDataItem> mCurrentPreLoadList;
    /**
     * Per-tab request offsets, set after each reply to the visible count plus the buffered count.
     * Zero means the tab has not received data, and it is the only case in which onScrollToTab
     * issues a request.
     */
    private int mInviteStartIndex = 0;
    private int mCommentStartIndex = 0;
    private int mNotificationStartIndex = 0;

    /**
     * Per-tab snapshot of the buffer size, taken by mPreHandler just before it moves a page. The
     * next onCacheSuccess for that tab uses it to decide how many new items go straight into view.
     */
    private int mInvitePreLoadSize = 0;
    private int mCommentPreLoadSize = 0;
    private int mNotificationPreLoadSize = 0;

    /**
     * Last offset computed in onCacheSuccess. onCacheFailed also uses it to hold the failing tab's
     * offset.
     */
    private int mCurrentStartIndex = 0;

    /**
     * Items shown per page, re-read from getPageSize() before most requests.
     */
    private int mPageSize;

    /**
     * Tab last passed to onScrollToTab. setupData picks its request from this value, not from the
     * widget.
     */
    private int mCurrentIndex;

    /**
     * Message codes for mPreHandler, one per tab, with values 1, 2 and 3.
     */
    private final int MSG_PRELOAD_INVITE = 1;
    private final int MSG_PRELOAD_COMMENT = MSG_PRELOAD_INVITE + 1;
    private final int MSG_PRELOAD_NOTIFICATION = MSG_PRELOAD_COMMENT + 1;

    /**
     * Each tab keeps a parallel set: the list backing its adapter, its preload buffer, adapter,
     * list view, progress frame, empty-state text and full-screen error area.
     */
    private ArrayList<IDataItem> mInviteList;
    private ArrayList<IDataItem> mPreLoadInviteList;
    private InviteListAdapter mInviteAdapter;
    private EnhanceListView mInviteListView;
    private View mInviteProgressView;
    private TextView mInviteMessageText;
    private View mInviteFullscreenErrorView;

    private ArrayList<IDataItem> mCommentList;
    private ArrayList<IDataItem> mPreLoadCommentList;
    private CommentListAdapter mCommentAdapter;
    private EnhanceListView mCommentListView;
    private View mCommentProgressView;
    private TextView mCommentMessageText;
    private View mCommentFullscreenErrorView;

    private ArrayList<IDataItem> mNotificationList;
    private ArrayList<IDataItem> mPreLoadNotificationList;
    private NotificationListAdapter mNotificationAdapter;
    private EnhanceListView mNotificationListView;
    private View mNotificationProgressView;
    private TextView mNotificationMessageText;
    private View mNotificationFullscreenErrorView;

    /**
     * Load-more path for one tab. It snapshots the buffer size, moves up to one page from the
     * buffer into the visible list (only with network available) and then requests the next batch.
     * With a page of 10, a buffer of 15 moves 10 and leaves 5, and a buffer of 6 moves all 6.
     */
    private Handler mPreHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Unknown message codes keep -1 and are ignored.
            int tabId = -1;
            if (msg.what == MSG_PRELOAD_INVITE) {
                tabId = INDEX_TAB_INVITE;
            } else if (msg.what == MSG_PRELOAD_COMMENT) {
                tabId = INDEX_TAB_COMMENT;
            } else if (msg.what == MSG_PRELOAD_NOTIFICATION) {
                tabId = INDEX_TAB_NOTIFICATION;
            }

            if (tabId != -1) {
                mCurrentList = getCurrentDataList(tabId);
                mCurrentPreLoadList = getCurrentPreLoadDataList(tabId);
                mListAdapter = getCurrentListAdapter(tabId);
                mPageSize = getPageSize();

                // Visible size before the move. The removal loop uses start + j to find exactly
                // the items just appended.
                int start = mCurrentList.size();
                int i = 0;
                int psize = mCurrentPreLoadList.size();
                // The snapshot is stored before the move. With a page of 10 and 15 buffered, it
                // stores 15, so the next reply is appended wholly to the buffer.
                setPreLoadSizeByTabId(tabId, psize);

                if (psize > 0) {
                    // Without network the buffer is left as is, but the request below is still
                    // registered.
                    if (NetworkUtil.isNetworkAvailable(MessageMainActivity.this)) {
                        if (psize < mPageSize) {
                            mCurrentList.addAll(mCurrentPreLoadList);
                            mCurrentPreLoadList.clear();
                            mListAdapter.notifyDataSetChanged();
                        } else {
                            // Copies the first mPageSize buffered items into view, then removes
                            // each of those same items from the buffer. remove(Object) drops the
                            // first equal element.
                            for (i = 0; i < mPageSize; i++) {
                                mCurrentList.add(mCurrentPreLoadList.get(i));
                            }
                            for (int j = 0; j < mPageSize; j++) {
                                mCurrentPreLoadList.remove(mCurrentList.get(start + j));
                            }
                            mListAdapter.notifyDataSetChanged();
                        }
                    }
                }

                // Always requests the next batch from the tab's stored offset, even when the
                // buffer was empty or nothing was moved.
                setupData(MessageMainActivity.this.getStartIndexByTabId(tabId));
            }
        }
    };

    /**
     * Returns the tab last reported to onScrollToTab. The retry listener and doExecutory use it.
     */
    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    /**
     * Re-aims the shared list and adapter at the new tab. A tab with offset 0 gets its first
     * request; a loaded tab is only redrawn. The request offset comes from getDataStartIndex,
     * which reads the widget's current tab.
     */
    @Override
    public void onScrollToTab(int index) {
        mCurrentIndex = index;
        mCurrentList = getCurrentDataList(index);
        mListAdapter = getCurrentListAdapter(index);
        int currentStartIndex = getStartIndexByTabId(index);
        if (currentStartIndex == 0) {
            mPageSize = getPageSize();
            setupData(getDataStartIndex());
        } else {
            mListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Requests data for tab mCurrentIndex from startIndex. The first load asks for two pages, so
     * onCacheSuccess can show one and buffer the other. With a page of 10, the first request is 20
     * items from 0 and later ones are 10 items each. The reply arrives in onCacheSuccess or
     * onCacheFailed under the cache id used here.
     */
    protected void setupData(int startIndex) {
        int request_num = mPageSize;
        if (startIndex == 0) {
            request_num = mPageSize * 2;
        }

        // For any other mCurrentIndex value, nothing is registered.
        switch (mCurrentIndex) {
            case INDEX_TAB_INVITE:
                RequestInfo requestInfo = RequestInfoFactory.getInviteListRequest(this,
                        UserInfoUtil.userInfo.mId, startIndex, request_num);
                mCacheManager.register(CACHE_INVITE_LIST_ID, requestInfo, this);
                break;
            case INDEX_TAB_COMMENT:
                requestInfo = RequestInfoFactory.getCommentListRequest(this,
                        UserInfoUtil.userInfo.mId, startIndex, request_num);
                mCacheManager.register(CACHE_COMMENT_LIST_ID, requestInfo, this);
                break;
            case INDEX_TAB_NOTIFICATION:
                requestInfo = RequestInfoFactory.getSystemMessageListRequest(this,
                        UserInfoUtil.userInfo.mId, startIndex, request_num);
                mCacheManager.register(CACHE_NOTIFICATION_LIST_ID, requestInfo, this);
                break;
        }
    }

    /**
     * Cache ids other than those for comments and notifications map to the invite tab. This
     * includes ids the base class handles.
     */
    public int getTabIdByReqId(int req_id) {
        int tabId = INDEX_TAB_INVITE;
        switch (req_id) {
            case CACHE_COMMENT_LIST_ID:
                tabId = INDEX_TAB_COMMENT;
                break;
            case CACHE_NOTIFICATION_LIST_ID:
                tabId = INDEX_TAB_NOTIFICATION;
                break;
        }
        return tabId;
    }

    /**
     * An unknown tab yields the invite list view. getCurrentListViewByTabId returns null for an
     * unknown tab instead.
     */
    public EnhanceListView getListViewByTabId(int tabId) {
        EnhanceListView result = mInviteListView;
        switch (tabId) {
            case INDEX_TAB_INVITE:
                result = mInviteListView;
                break;
            case INDEX_TAB_COMMENT:
                result = mCommentListView;
                break;
            case INDEX_TAB_NOTIFICATION:
                result = mNotificationListView;
                break;
        }
        return result;
    }

    /**
     * An unknown tab falls back to the invite list rather than null.
     */
    public ArrayList<IDataItem> getCurrentDataList(int tabId) {
        ArrayList<IDataItem> result = mInviteList;
        switch (tabId) {
            case INDEX_TAB_INVITE:
                result = mInviteList;
                break;
            case INDEX_TAB_COMMENT:
                result = mCommentList;
                break;
            case INDEX_TAB_NOTIFICATION:
                result = mNotificationList;
                break;
        }
        return result;
    }

    /**
     * Returns null for an unknown tab. Callers in this class pass only 0, 1 or 2.
     */
    public ArrayList<IDataItem> getCurrentPreLoadDataList(int tabId) {
        ArrayList<IDataItem> result = null;
        switch (tabId) {
            case INDEX_TAB_INVITE:
                result = mPreLoadInviteList;
                break;
            case INDEX_TAB_COMMENT:
                result = mPreLoadCommentList;
                break;
            case INDEX_TAB_NOTIFICATION:
                result = mPreLoadNotificationList;
                break;
        }
        return result;
    }

    /**
     * Returns null for an unknown tab. The value becomes mListAdapter.
     */
    public BaseAdapter getCurrentListAdapter(int tabId) {
        BaseAdapter result = null;
        switch (tabId) {
            case INDEX_TAB_INVITE:
                result = mInviteAdapter;
                break;
            case INDEX_TAB_COMMENT:
                result = mCommentAdapter;
                break;
            case INDEX_TAB_NOTIFICATION:
                result = mNotificationAdapter;
                break;
        }

        return result;
    }

    /**
     * Returns null for an unknown tab. The view-state methods below null-check its result.
     */
    public EnhanceListView getCurrentListViewByTabId(int tabId) {
        EnhanceListView result = null;
        switch (tabId) {
            case INDEX_TAB_INVITE:
                result = mInviteListView;
                break;
            case INDEX_TAB_COMMENT:
                result = mCommentListView;
                break;
            case INDEX_TAB_NOTIFICATION:
                result = mNotificationListView;
                break;
        }
        return result;
    }

    /**
     * An unknown tab changes nothing. Setting 0 marks a tab as not loaded for onScrollToTab.
     */
    public void setStartIndexByTabId(int tabId, int startIndex) {
        switch (tabId) {
            case INDEX_TAB_INVITE:
                mInviteStartIndex = startIndex;
                break;
            case INDEX_TAB_COMMENT:
                mCommentStartIndex = startIndex;
                break;
            case INDEX_TAB_NOTIFICATION:
                mNotificationStartIndex = startIndex;
                break;
        }
    }

    /**
     * An unknown tab yields 0.
     */
    public int getStartIndexByTabId(int index) {
        int startIndex = 0;
        switch (index) {
            case INDEX_TAB_INVITE: {
                startIndex = mInviteStartIndex;
                break;
            }
            case INDEX_TAB_COMMENT: {
                startIndex = mCommentStartIndex;
                break;
            }
            case INDEX_TAB_NOTIFICATION: {
                startIndex = mNotificationStartIndex;
                break;
            }
        }
        return startIndex;
    }

    /**
     * Reads the tab from the widget rather than mCurrentIndex, and returns -1 for an index outside
     * the three tabs.
     */
    public int getDataStartIndex() {
        int index = mTabWidget.getCurrentTabIndex();
        int startIndex = -1;
        switch (index) {
            case INDEX_TAB_INVITE: {
                startIndex = mInviteStartIndex;
                break;
            }
            case INDEX_TAB_COMMENT: {
                startIndex = mCommentStartIndex;
                break;
            }
            case INDEX_TAB_NOTIFICATION: {
                startIndex = mNotificationStartIndex;
                break;
            }
        }
        return startIndex;
    }

    /**
     * The returned frame is shown or hidden through FuncGuide; an unknown tab yields null.
     */
    public View getProgressViewByTabId(int tabId) {
        View result = null;
        switch (tabId) {
            case INDEX_TAB_INVITE:
                result = mInviteProgressView;
                break;
            case INDEX_TAB_COMMENT:
                result = mCommentProgressView;
                break;
            case INDEX_TAB_NOTIFICATION:
                result = mNotificationProgressView;
                break;
        }
        return result;
    }

    /**
     * The same view is also the retry click target set up in setUp*Views. An unknown tab yields
     * null.
     */
    public View getFullscreenErrorViewByTabId(int tabId) {
        View result = null;
        switch (tabId) {
            case INDEX_TAB_INVITE:
                result = mInviteFullscreenErrorView;
                break;
            case INDEX_TAB_COMMENT:
                result = mCommentFullscreenErrorView;
                break;
            case INDEX_TAB_NOTIFICATION:
                result = mNotificationFullscreenErrorView;
                break;
        }
        return result;
    }

    /**
     * Returns the snapshot written by mPreHandler; an unknown tab yields 0.
     */
    public int getPreLoadSizeByTabId(int tabId) {
        int result = 0;
        switch (tabId) {
            case INDEX_TAB_INVITE:
                result = mInvitePreLoadSize;
                break;
            case INDEX_TAB_COMMENT:
                result = mCommentPreLoadSize;
                break;
            case INDEX_TAB_NOTIFICATION:
                result = mNotificationPreLoadSize;
                break;
        }

        return result;
    }

    /**
     * Only mPreHandler writes this.
     */
    public void setPreLoadSizeByTabId(int tabId, int preLoadSize) {
        switch (tabId) {
            case INDEX_TAB_INVITE:
                mInvitePreLoadSize = preLoadSize;
                break;
            case INDEX_TAB_COMMENT:
                mCommentPreLoadSize = preLoadSize;
                break;
            case INDEX_TAB_NOTIFICATION:
                mNotificationPreLoadSize = preLoadSize;
                break;
        }
    }

    /**
     * true puts the tab in loading state (progress shown, list gone). false shows content
     * (progress hidden, list visible). The error area is not touched.
     */
    protected void changeContentViewStateByTabId(boolean hideContent, int tabId) {
        View currentProgressView = getProgressViewByTabId(tabId);
        EnhanceListView currentListView = getCurrentListViewByTabId(tabId);

        if (hideContent) {
            if (currentProgressView != null) {
                FuncGuide.show(currentProgressView);
            }
            if (currentListView != null) {
                currentListView.setVisibility(View.GONE);
            }
        } else {
            if (currentProgressView != null) {
                FuncGuide.hide(currentProgressView);
            }
            if (currentListView != null) {
                currentListView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * true leaves the error for a retry: error hidden, progress shown. false shows the full-screen
     * error with progress hidden. The list is gone in both cases and returns only through
     * changeContentViewStateByTabId(false), which onCacheSuccess calls when the tab's visible list
     * is empty.
     */
    protected void changeNetworkErrorStateByTabId(boolean hideError, int tabId) {
        View currentProgressView = getProgressViewByTabId(tabId);
        View currentFullErrorView = getFullscreenErrorViewByTabId(tabId);
        EnhanceListView currentListView = getCurrentListViewByTabId(tabId);
        if (hideError) {
            if (currentFullErrorView != null) {
                currentFullErrorView.setVisibility(View.GONE);
            }
            if (currentProgressView != null) {
                FuncGuide.show(currentProgressView);
            }
            if (currentListView != null) {
                currentListView.setVisibility(View.GONE);
            }
        } else {
            if (currentFullErrorView != null) {
                currentFullErrorView.setVisibility(View.VISIBLE);
            }
            if (currentProgressView != null) {
                FuncGuide.hide(currentProgressView);
            }
            if (currentListView != null) {
                currentListView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Attached to each tab's error area. A tap puts the current tab back into loading state and
     * re-requests it through doExecutory(2001), from the tab's stored offset.
     */
    public View.OnClickListener mClickListenner = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            changeNetworkErrorStateByTabId(true, getCurrentIndex());
            doExecutory(2001);
        }
    };

    /**
     * The title bar is inflated from its ViewStub first, so the title and back-button lookups that
     * follow can find their views. The three tabs are then built, each starting in loading state.
     */
    @Override
    protected void setupViews() {
        super.setupViews();
        ((ViewStub) findViewById(R.id.title_bar_viewstub)).inflate();
        ((TextView) findViewById(android.R.id.title)).setText("我的消息");

        View backBtn = findViewById(R.id.title_left_button);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setUpInviteViews();
        setUpCommentViews();
        setUpSysNotifyViews();
    }

    /**
     * Invite list scrolling: while moving, the adapter is told it is scrolling and mInScroll is
     * set. On idle both are cleared and message 1000 is posted to mListHandler, after removing any
     * pending one so only one is queued.
     */
    private AbsListView.OnScrollListener mInviteScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                mInviteAdapter.setScrollState(true);
                mInScroll = true;
            } else {
                mInviteAdapter.setScrollState(false);
                mInScroll = false;
                mListHandler.removeMessages(1000);
                mListHandler.sendEmptyMessage(1000);
            }

            // hide the soft keyboard while the list scrolls
            InputMethodManager inputManager = (InputMethodManager) getBaseContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // hideSoftInputFromWindow needs a window token from a focused view; getCurrentFocus is
            // null when nothing has focus.
            if (MessageMainActivity.this.getWindow().getCurrentFocus() != null) {
                inputManager.hideSoftInputFromWindow(MessageMainActivity.this.getWindow()
                        .getCurrentFocus().getWindowToken(), 0);
            }
        }

    };

    /**
     * Same scheme as the invite listener, but tied to mCommentAdapter and set on the comment list.
     */
    private AbsListView.OnScrollListener mAllScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                mCommentAdapter.setScrollState(true);
                mInScroll = true;
            } else {
                mCommentAdapter.setScrollState(false);
                mInScroll = false;
                mListHandler.removeMessages(1000);
                mListHandler.sendEmptyMessage(1000);
            }

            // hide the soft keyboard while the list scrolls
            InputMethodManager inputManager = (InputMethodManager) getBaseContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (MessageMainActivity.this.getWindow().getCurrentFocus() != null) {
                inputManager.hideSoftInputFromWindow(MessageMainActivity.this.getWindow()
                        .getCurrentFocus().getWindowToken(), 0);
            }
        }

    };

    /**
     * Same scheme, tied to mNotificationAdapter and set on the notification list.
     */
    private AbsListView.OnScrollListener mAppScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                mNotificationAdapter.setScrollState(true);
                mInScroll = true;
            } else {
                mNotificationAdapter.setScrollState(false);
                mInScroll = false;
                mListHandler.removeMessages(1000);
                mListHandler.sendEmptyMessage(1000);
            }

            // hide the soft keyboard while the list scrolls
            InputMethodManager inputManager = (InputMethodManager) getBaseContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (MessageMainActivity.this.getWindow().getCurrentFocus() != null) {
                inputManager.hideSoftInputFromWindow(MessageMainActivity.this.getWindow()
                        .getCurrentFocus().getWindowToken(), 0);
            }
        }

    };

    /**
     * Builds the invite tab from its own page. Item clicks go to this activity, and load-more
     * posts MSG_PRELOAD_INVITE to mPreHandler after 100 ms. Each load-more event queues its own
     * message.
     */
    public void setUpInviteViews() {
        mInviteListView = (EnhanceListView) mTabWidget.getTabContentByIndex(INDEX_TAB_INVITE)
                .findViewById(android.R.id.list);
        mInviteListView.setDividerHeight(0);
        mInviteListView.setDivider(null);
        mInviteListView.setOnItemClickListener(this);
        mInviteListView.setOnScrollListener(mInviteScrollListener);
        mInviteListView.setOnLoadMoreListener(new EnhanceListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Reads the launching intent, because onNewIntent does not call setIntent. When
                // the extra is true, Constants.isLoadMore is set and never cleared here.
                boolean load_more = MessageMainActivity.this.getIntent().getBooleanExtra("load_mose", false);
                if (load_more) {
                    Constants.isLoadMore = true;
                }
                mPreHandler.sendEmptyMessageDelayed(MSG_PRELOAD_INVITE, 100);
            }
        });
        mInviteList = new ArrayList<>();
        mPreLoadInviteList = new ArrayList<>();
        // The adapter is built over mInviteList, the list that mPreHandler and onCacheSuccess fill
        // before calling notifyDataSetChanged.
        mInviteAdapter = new InviteListAdapter(this, mInviteList, mIconLoadCompleteListener);
        mInviteListView.setAdapter(mInviteAdapter);
        mInviteProgressView = mTabWidget.getTabContentByIndex(INDEX_TAB_INVITE).findViewById(
                R.id.func_guide_frame);
        mInviteFullscreenErrorView = mTabWidget.getTabContentByIndex(INDEX_TAB_INVITE)
                .findViewById(R.id.fullscreen_error_area);
        mInviteMessageText = (TextView) mTabWidget.getTabContentByIndex(INDEX_TAB_INVITE)
                .findViewById(R.id.message_txt);
        // The error area itself is the retry target, so a tap anywhere on it runs mClickListenner.
        View retryBtn = mTabWidget.getTabContentByIndex(INDEX_TAB_INVITE).findViewById(
                R.id.fullscreen_error_area);
        if (retryBtn != null) {
            retryBtn.setOnClickListener(mClickListenner);
        }

        changeContentViewStateByTabId(true, INDEX_TAB_INVITE);
    }

    /**
     * Builds the comment tab the same way as the invite tab. The adapter also receives the user
     * id, and load-more posts MSG_PRELOAD_COMMENT.
     */
    public void setUpCommentViews() {
        mCommentListView = (EnhanceListView) mTabWidget.getTabContentByIndex(INDEX_TAB_COMMENT)
                .findViewById(android.R.id.list);
        mCommentListView.setOnItemClickListener(this);
        mCommentListView.setOnScrollListener(mAllScrollListener);
        mCommentListView.setDivider(null);
        mCommentListView.setOnLoadMoreListener(new EnhanceListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                boolean load_more = MessageMainActivity.this.getIntent().getBooleanExtra("load_mose", false);
                if (load_more) {
                    Constants.isLoadMore = true;
                }
                mPreHandler.sendEmptyMessageDelayed(MSG_PRELOAD_COMMENT, 100);
            }
        });
        mCommentList = new ArrayList<>();
        mPreLoadCommentList = new ArrayList<>();
        mCommentAdapter = new CommentListAdapter(this, mCommentList, mIconLoadCompleteListener,
                UserInfoUtil.userInfo.mId);
        mCommentListView.setAdapter(mCommentAdapter);
        mCommentProgressView = mTabWidget.getTabContentByIndex(INDEX_TAB_COMMENT).findViewById(
                R.id.func_guide_frame);
        mCommentFullscreenErrorView = mTabWidget.getTabContentByIndex(INDEX_TAB_COMMENT)
                .findViewById(R.id.fullscreen_error_area);
        mCommentMessageText = (TextView) mTabWidget.getTabContentByIndex(INDEX_TAB_COMMENT)
                .findViewById(R.id.message_txt);
        View retryBtn = mTabWidget.getTabContentByIndex(INDEX_TAB_COMMENT).findViewById(
                R.id.fullscreen_error_area);
        if (retryBtn != null) {
            retryBtn.setOnClickListener(mClickListenner);
        }

        changeContentViewStateByTabId(true, INDEX_TAB_COMMENT);
    }

    /**
     * Builds the notification tab the same way, posting MSG_PRELOAD_NOTIFICATION on load-more. Its
     * adapter also receives the user id.
     */
    public void setUpSysNotifyViews() {
        mNotificationListView = (EnhanceListView) mTabWidget.getTabContentByIndex(
                INDEX_TAB_NOTIFICATION).findViewById(android.R.id.list);
        mNotificationListView.setOnItemClickListener(this);
        mNotificationListView.setDivider(null);
        mNotificationListView.setOnScrollListener(mAppScrollListener);
        mNotificationListView.setOnLoadMoreListener(new EnhanceListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                boolean load_more = MessageMainActivity.this.getIntent().getBooleanExtra("load_mose", false);
                if (load_more) {
                    Constants.isLoadMore = true;
                }
                mPreHandler.sendEmptyMessageDelayed(MSG_PRELOAD_NOTIFICATION, 100);
            }
        });
        mNotificationList = new ArrayList<>();
        mPreLoadNotificationList = new ArrayList<>();
        mNotificationAdapter = new NotificationListAdapter(this, mNotificationList,
                mIconLoadCompleteListener, UserInfoUtil.userInfo.mId);
        mNotificationListView.setAdapter(mNotificationAdapter);
        mNotificationProgressView = mTabWidget.getTabContentByIndex(INDEX_TAB_NOTIFICATION)
                .findViewById(R.id.func_guide_frame);
        mNotificationFullscreenErrorView = mTabWidget.getTabContentByIndex(
                INDEX_TAB_NOTIFICATION).findViewById(R.id.fullscreen_error_area);
        mNotificationMessageText = (TextView) mTabWidget.getTabContentByIndex(
                INDEX_TAB_NOTIFICATION).findViewById(R.id.message_txt);
        View retryBtn = mTabWidget.getTabContentByIndex(INDEX_TAB_NOTIFICATION).findViewById(
                R.id.fullscreen_error_area);
        if (retryBtn != null) {
            retryBtn.setOnClickListener(mClickListenner);
        }

        changeContentViewStateByTabId(true, INDEX_TAB_NOTIFICATION);
    }

    /**
     * Handles a reply for one tab. On the first reply (visible list empty), one page is shown and
     * the rest buffered; an empty reply shows the empty-state text and hides the list. On later
     * replies, a buffer snapshot of at least a page sends everything to the buffer. Otherwise the
     * visible list is topped up to a full page and the rest is buffered. Then buffered icons are
     * preloaded, the next offset is stored and the tab's unread count is reset.
     */
    @Override
    public void onCacheSuccess(int notifyID, final RequestInfo requestInfo, Object response) {
        int tabId = getTabIdByReqId(notifyID);
        mCurrentList = getCurrentDataList(tabId);
        mCurrentPreLoadList = getCurrentPreLoadDataList(tabId);
        mListAdapter = getCurrentListAdapter(tabId);
        mListView = getCurrentListViewByTabId(tabId);

        switch (notifyID) {
            case CACHE_INVITE_LIST_ID: {
                // The reply is expected to be the raw response text, hence the String cast.
                final ArrayList<IDataItem> inviteList = ApiParser.getInviteList((String) response,
                        this);
                // An empty visible list marks the tab's first reply, either at startup or after an
                // onNewIntent reset.
                if (mCurrentList.size() == 0) {
                    changeContentViewStateByTabId(false, tabId);
                    int i = 0;
                    // With a page of 10 and a 20-item reply, 10 go into view and 10 into the
                    // buffer. A reply of 10 or fewer is shown whole.
                    if (inviteList.size() <= mPageSize) {
                        mCurrentList.addAll(inviteList);
                    } else {
                        for (i = 0; i < mPageSize; i++) {
                            mCurrentList.add(inviteList.get(i));
                        }
                        for (int j = mPageSize; j < inviteList.size(); j++) {
                            mCurrentPreLoadList.add(inviteList.get(j));
                        }
                    }
                    mListAdapter.notifyDataSetChanged();
                    if (inviteList.size() == 0) {
                        mInviteMessageText.setVisibility(View.VISIBLE);
                        mInviteMessageText.setText("暂无邀请呦~");
                        mListView.setVisibility(View.GONE);
                    }
                } else {
                    if (inviteList != null && inviteList.size() > 0) {
                        int i = 0;
                        int psize = getPreLoadSizeByTabId(tabId);
                        // psize is the buffer size mPreHandler saw before moving a page. With a
                        // page of 10 and psize 4, those 4 were moved, so 6 new items fill the page
                        // and the remainder is buffered.
                        if (psize >= mPageSize) {
                            mCurrentPreLoadList.addAll(inviteList);
                        } else {
                            if (inviteList.size() >= mPageSize - psize) {
                                for (i = 0; i < mPageSize - psize; i++) {
                                    mCurrentList.add(inviteList.get(i));
                                }
                                for (int j = mPageSize - psize; j < inviteList.size(); j++) {
                                    mCurrentPreLoadList.add(inviteList.get(j));
                                }
                            } else {
                                mCurrentList.addAll(inviteList);
                            }
                        }
                        mListView.onLoadComplete();
                    }
                }

                // Warms the icon cache for every buffered item off the main thread, pausing 50 ms
                // between items. Invite items are cast to UserComment; any exception, a failed
                // cast included, ends the loop and is logged.
                AsyncTask<Void, Void, Void> preLoadTask = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            for (int i = 0; i < mCurrentPreLoadList.size(); i++) {
                                UserComment item = (UserComment) mCurrentPreLoadList.get(i);
                                preLoadIconCachedDrawable(item.mIconUrl);
                                Thread.sleep(50);
                            }
                        } catch (Exception e) {
                            Log.e("call onCacheSuccess in MessageMainActivity.java", e.getMessage());
                        }
                        return null;
                    }
                };
                preLoadTask.execute();

                // The next offset is the visible count (via the adapter) plus the buffered count.
                // 10 shown and 10 buffered make the next request start at 20.
                mCurrentStartIndex = mListAdapter.getCount() + mCurrentPreLoadList.size();
                setStartIndexByTabId(tabId, mCurrentStartIndex);
                // With nothing buffered, the list is told loading has finished.
                if (mCurrentList == null || mCurrentPreLoadList.size() == 0) {
                    mListView.onLoadFinish(true);
                }
                // Clears the stored count of new invites now that they have been fetched.
                UserInfoUtil.setNewInviteNum(this, 0);
            }
            break;
            // Same scheme as invites, for comments. The empty-state text goes to the comment tab,
            // and the unread comment count is reset.
            case CACHE_COMMENT_LIST_ID: {
                final ArrayList<IDataItem> commentList = ApiParser.getCommentList((String) response,
                        this);
                if (mCurrentList.size() == 0) {
                    changeContentViewStateByTabId(false, tabId);
                    int i = 0;
                    if (commentList.size() <= mPageSize) {
                        mCurrentList.addAll(commentList);
                    } else {
                        for (i = 0; i < mPageSize; i++) {
                            mCurrentList.add(commentList.get(i));
                        }
                        for (int j = mPageSize; j < commentList.size(); j++) {
                            mCurrentPreLoadList.add(commentList.get(j));
                        }
                    }
                    mListAdapter.notifyDataSetChanged();
                    if (commentList.size() == 0) {
                        mCommentMessageText.setVisibility(View.VISIBLE);
                        mCommentMessageText.setText("暂无评论呦~");
                        mListView.setVisibility(View.GONE);
                    }
                } else {
                    if (commentList != null && commentList.size() > 0) {
                        int i = 0;
                        int psize = getPreLoadSizeByTabId(tabId);
                        if (psize >= mPageSize) {
                            mCurrentPreLoadList.addAll(commentList);
                        } else {
                            if (commentList.size() >= mPageSize - psize) {
                                for (i = 0; i < mPageSize - psize; i++) {
                                    mCurrentList.add(commentList.get(i));
                                }
                                for (int j = mPageSize - psize; j < commentList.size(); j++) {
                                    mCurrentPreLoadList.add(commentList.get(j));
                                }
                            } else {
                                mCurrentList.addAll(commentList);
                            }
                        }
                        mListView.onLoadComplete();
                    }
                }

                // Buffered comment items are cast to UserComment for their icon URL.
                AsyncTask<Void, Void, Void> preLoadTask = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            for (int i = 0; i < mCurrentPreLoadList.size(); i++) {
                                UserComment item = (UserComment) mCurrentPreLoadList.get(i);
                                preLoadIconCachedDrawable(item.mIconUrl);
                                Thread.sleep(50);
                            }
                        } catch (Exception e) {
                            Log.e("call onCacheSuccess in MessageMainActivity.java", e.getMessage());
                        }
                        return null;
                    }
                };
                preLoadTask.execute();

                mCurrentStartIndex = mListAdapter.getCount() + mCurrentPreLoadList.size();
                setStartIndexByTabId(tabId, mCurrentStartIndex);
                if (mCurrentList == null || mCurrentPreLoadList.size() == 0) {
                    mListView.onLoadFinish(true);
                }
                UserInfoUtil.setNewCommNum(this, 0);
            }
            break;
            // Same scheme again, for system notifications. Buffered items here are cast to
            // SystemNotification.
            case CACHE_NOTIFICATION_LIST_ID: {
                final ArrayList<IDataItem> notificationList = ApiParser.getSystemNotificationList(
                        (String) response, this);
                if (mCurrentList.size() == 0) {
                    changeContentViewStateByTabId(false, tabId);
                    int i = 0;
                    if (notificationList.size() <= mPageSize) {
                        mCurrentList.addAll(notificationList);
                    } else {
                        for (i = 0; i < mPageSize; i++) {
                            mCurrentList.add(notificationList.get(i));
                        }
                        for (int j = mPageSize; j < notificationList.size(); j++) {
                            mCurrentPreLoadList.add(notificationList.get(j));
                        }
                    }
                    mListAdapter.notifyDataSetChanged();
                    if (notificationList.size() == 0) {
                        mNotificationMessageText.setVisibility(View.VISIBLE);
                        mNotificationMessageText.setText("暂无系统消息呦~");
                        mListView.setVisibility(View.GONE);
                    }
                } else {
                    if (notificationList != null && notificationList.size() > 0) {
                        int i = 0;
                        int psize = getPreLoadSizeByTabId(tabId);
                        if (psize >= mPageSize) {
                            mCurrentPreLoadList.addAll(notificationList);
                        } else {
                            if (notificationList.size() >= mPageSize - psize) {
                                for (i = 0; i < mPageSize - psize; i++) {
                                    mCurrentList.add(notificationList.get(i));
                                }
                                for (int j = mPageSize - psize; j < notificationList.size(); j++) {
                                    mCurrentPreLoadList.add(notificationList.get(j));
                                }
                            } else {
                                mCurrentList.addAll(notificationList);
                            }
                        }
                        mListView.onLoadComplete();
                    }
                }
                AsyncTask<Void, Void, Void> preLoadTask = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            for (int i = 0; i < mCurrentPreLoadList.size(); i++) {
                                SystemNotification item = (SystemNotification) mCurrentPreLoadList
                                        .get(i);
                                preLoadIconCachedDrawable(item.mIconUrl);
                                Thread.sleep(50);
                            }
                        } catch (Exception e) {
                            Log.e("call onCacheSuccess in MessageMainActivity.java", e.getMessage());
                        }
                        return null;
                    }
                };
                preLoadTask.execute();
                mCurrentStartIndex = mListAdapter.getCount() + mCurrentPreLoadList.size();
                setStartIndexByTabId(tabId, mCurrentStartIndex);
                if (mCurrentList == null || mCurrentPreLoadList.size() == 0) {
                    mListView.onLoadFinish(true);
                }
                // Clears the stored count of new system notices.
                UserInfoUtil.setNewNoticeNum(this, 0);
            }
            break;
            // Cache ids not registered by this screen go to the base class.
            default:
                super.onCacheSuccess(notifyID, requestInfo, response);
                break;

        }
    }

    /**
     * Handles a failed request. For this screen's ids, error code 30002 only decides between
     * onLoadComplete and onLoadFinish. Other errors show a footer error if the tab already holds
     * data, or a full-screen error for api requests on a first load. Other ids show the
     * full-screen error for api requests on the tab getTabIdByReqId chooses, which is the invite
     * tab.
     */
    @Override
    public void onCacheFailed(int notifyID, final RequestInfo requestInfo, CacheException error) {
        int tabId = getTabIdByReqId(notifyID);
        mListView = getCurrentListViewByTabId(tabId);

        mCurrentStartIndex = getStartIndexByTabId(tabId);
        if (notifyID == CACHE_INVITE_LIST_ID || notifyID == CACHE_COMMENT_LIST_ID
                || notifyID == CACHE_NOTIFICATION_LIST_ID) {
            // With error 30002, the choice rests only on whether the tab still has buffered items:
            // onLoadComplete if so, onLoadFinish if not.
            if (error.getErrorCode() == 30002) {
                // The preload buffer is looked up for tabId here.
                if (getCurrentPreLoadDataList(tabId).size() != 0) {
                    mListView.onLoadComplete();
                } else {
                    mListView.onLoadFinish();
                }
            } else {
                // An offset above 0 means the tab already received data, so the failure goes to
                // the list's onLoadError instead of replacing the list with the error area.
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

    /**
     * Only result code 2001 is acted on; it comes from the retry listener. The banner refresh
     * depends on the launching intent's "extra_show_banner" extra.
     */
    @Override
    public void doExecutory(int resultCode) {
        if (resultCode == 2001) {
            boolean show_banner = getIntent().getBooleanExtra("extra_show_banner", false);
            if (show_banner) {
                setupBannerData();
            }
            int currentTabId = getCurrentIndex();
            mPageSize = getPageSize();
            // Retries from the tab's stored offset. Before any success that offset is 0, giving a
            // two-page request; afterwards it starts past the shown and buffered items.
            setupData(getStartIndexByTabId(currentTabId));
        }
    }
}
