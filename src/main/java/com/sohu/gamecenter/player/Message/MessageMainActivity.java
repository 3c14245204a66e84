/*
 * Shows the signed-in user's messages in three swipeable tabs: invites, comments and system
 * notifications. Each tab has its own list view, adapter, progress view, error area and
 * empty-message text, and its pages come from the server through the inherited cache manager. A
 * tab's first load asks for two pages: the first is shown and the second is parked in a per-tab
 * preload list. Each later load-more moves one page from preload into the visible list and
 * requests one more page. Responses arrive in onCacheSuccess and onCacheFailed under a per-tab
 * cache id, and the shared fields mCurrentList, mCurrentPreLoadList, mListAdapter and mListView
 * are pointed at that tab's objects before each step uses them.
 */
package com.sohu.gamecenter.player.Message;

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
import com.sohu.gamecenter.player.PersonalInfo.UserInfoUtil;
import com.sohu.gamecenter.player.model.SystemNotification;
import com.sohu.gamecenter.player.model.UserComment;
import com.sohu.gamecenter.player.model.UserInfo;
import com.sohu.gamecenter.ui.AbsEnhanceListActivity;
import com.sohu.gamecenter.ui.FuncGuide;
import com.sohu.gamecenter.ui.MainActivity;
import com.sohu.gamecenter.ui.util.NotificationUtil;
import com.sohu.gamecenter.ui.view.EnhanceListView;
import com.sohu.gamecenter.ui.view.HorizonScrollTabWidget;
import com.sohu.gamecenter.util.NetworkUtil;

import java.util.ArrayList;

/**
 * Registers itself with the tab widget in onCreate as its OnScrollListenner, and its onScrollToTab
 * callback either loads the chosen tab or redraws it.
 */
public final class MessageMainActivity extends AbsEnhanceListActivity implements HorizonScrollTabWidget.OnScrollListenner{
	/**
	 * Loaded once in onCreate. Its id scopes every list request, and its unread counters choose
	 * the first tab. Each counter is zeroed and saved after its tab loads successfully.
	 */
	private UserInfo userInfo;
	/**
	 * Tab index last passed to onScrollToTab. setupData picks the request type from it, and the
	 * retry path reads it through getCurrentIndex.
	 */
	private int mCurrentIndex;
	
	private HorizonScrollTabWidget mTabWidget;
	
	/**
	 * Tab positions, in the order the three content layouts are attached in onCreate. The cache
	 * ids below use the same values, 0 to 2, and getTabIdByReqId maps a cache id to its tab.
	 */
	private final int INDEX_TAB_INVITE = 0;
	private final int INDEX_TAB_COMMENT = 1;
	private final int INDEX_TAB_NOTIFICATION = 2;
	
	/**
	 * Cache registration ids, one per tab. Each comes back as notifyID, so the callbacks know
	 * which tab a response belongs to.
	 */
	private final int CACHE_INVITE_LIST_ID = 0;
	private final int CACHE_COMMENT_LIST_ID = 1;
	private final int CACHE_NOTIFICATION_LIST_ID = 2;
	
    /**
     * Per-tab views and data, looked up inside each tab's content by the setUp*Views methods. Each
     * visible list is passed to its adapter when the adapter is built, and the adapter is notified
     * after every change to the list.
     */
    private EnhanceListView mInviteListView;
    private InviteListAdapter mInviteAdapter;
    private ArrayList<IDataItem> mInviteList;
    private View mInviteProgressView;
    private View mInviteFullscreenErrorView;
    private TextView mInviteMessageText;
    private EnhanceListView mCommentListView;
    private CommentListAdapter mCommentAdapter;
    private ArrayList<IDataItem> mCommentList;   
    private View mCommentProgressView;
    private View mCommentFullscreenErrorView;
    private TextView mCommentMessageText;
    private EnhanceListView mNotificationListView;
    private NotificationListAdapter mNotificationAdapter;
    private ArrayList<IDataItem> mNotificationList;     
    private View mNotificationProgressView;
    private View mNotificationFullscreenErrorView;
    private TextView mNotificationMessageText;
    
    /**
     * Offset of each tab's next request, set to the number of items fetched so far (shown plus
     * preloaded). A value of 0 means the tab has not loaded yet, so onScrollToTab fetches it and
     * setupData asks for two pages.
     */
    private int mInviteStartIndex = 0;
    private int mCommentStartIndex = 0;
    private int mNotificationStartIndex = 0;
    
    //预加载列表
    private ArrayList<IDataItem> mPreLoadInviteList;
    /**
     * Preload lists hold items already fetched but not yet shown. Load-more drains one page from
     * them before asking the server for more.
     */
    private ArrayList<IDataItem> mPreLoadCommentList;
    private ArrayList<IDataItem> mPreLoadNotificationList;
    
    //预加载列表的size
    private int mInvitePreLoadSize = 0;
    /**
     * Size of each tab's preload list at the moment load-more ran, captured before any items move.
     * onCacheSuccess uses it to work out how many newly fetched items still belong in the visible
     * page.
     */
    private int mCommentPreLoadSize = 0;
    private int mNotificationPreLoadSize = 0;
    
    //当前显示数据列表
    private ArrayList<IDataItem> mCurrentList;
    /**
     * Aliases for the lists of whichever tab is being handled. The handler and the cache callbacks
     * reassign them; they do not own separate data.
     */
    private ArrayList<IDataItem> mCurrentPreLoadList;
    
    /**
     * Scratch value holding a tab's new offset before setStartIndexByTabId stores it.
     */
    private int mCurrentStartIndex = 0;
    
    private boolean isNotifi;//表示是否从通知跳转过来
    /**
     * Notification type read from the intent's "type" extra. It stays 0 when the intent has no
     * extras, which selects the default tab choice below.
     */
    private int nType;

	private int mPageSize;//每次请求的个数
    
	/**
	 * Tab layouts are attached before setupViews because setupViews looks up each tab's list,
	 * progress and error views inside that content. setupViews runs before any tab is selected, so
	 * lists and adapters exist by the time a tab loads.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.new_activity_manager);
        userInfo = UserInfoUtil.getUserInfo(getApplicationContext());
        
        mTabWidget = (HorizonScrollTabWidget)findViewById(R.id.horizon_scroll_tab_widget);
        mTabWidget.initTabViews(getResources().getStringArray(R.array.tab_user_info_message));
        mTabWidget.setOnScrollListenner(this);
        
		mTabWidget.setContentViewToTab(R.layout.activity_list, INDEX_TAB_INVITE);
		mTabWidget.setContentViewToTab(R.layout.activity_list, INDEX_TAB_COMMENT);
		mTabWidget.setContentViewToTab(R.layout.activity_list, INDEX_TAB_NOTIFICATION);
		
		if (getIntent().getExtras() != null) {
			isNotifi = getIntent().getBooleanExtra("isNotification", false);
			// The cast unboxes the "type" extra, so it relies on that extra being present whenever
			// the intent carries any extras.
			nType = (Integer) getIntent().getExtras().get("type");
			Log.i("b364", "MessageMainActivity onCreate nType : " + String.valueOf(nType));
		}
		mPageSize = getPageSize();
        setupViews();
        
        //根据通知类型选择显示的标签页,否则选择有新消息的标签页
        switch (nType) {
			// Type 1 opens notifications, 2 opens comments and 4 opens invites. Any other value,
			// including the default 0, picks the first tab with unread items in the order invites,
			// comments, notifications, and falls back to invites when none has any.
			case 1:
				mTabWidget.setCurrentTab(INDEX_TAB_NOTIFICATION);
				break;
			case 2:
				mTabWidget.setCurrentTab(INDEX_TAB_COMMENT);
				break;
			case 4:
				mTabWidget.setCurrentTab(INDEX_TAB_INVITE);
				break;
			default:
				if (userInfo.mNewInviteNum > 0) {
					mTabWidget.setCurrentTab(INDEX_TAB_INVITE);
				} else if (userInfo.mNewCommNum > 0) {
					mTabWidget.setCurrentTab(INDEX_TAB_COMMENT);
				} else if (userInfo.mNewNoticeNum > 0) {
					mTabWidget.setCurrentTab(INDEX_TAB_NOTIFICATION);
				} else {
					mTabWidget.setCurrentTab(INDEX_TAB_INVITE);
				}
				break;
		}
		
		//清除通知
		NotificationUtil.clearMessage(this);
    }
	
	/**
	 * Only the comment and notification adapters are refreshed on return. This redraws those lists
	 * from their current data without a new request.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	    
	    if (mCommentAdapter != null) {
	    	mCommentAdapter.notifyDataSetChanged();
	    }
	    if (mNotificationAdapter != null) {
	    	mNotificationAdapter.notifyDataSetChanged();
	    }
	}
	


	/**
	 * When the screen was opened from a notification, closing it starts MainActivity.
	 */
	@Override
	protected void onDestroy() {
		if (isNotifi) {
			Intent intent = new Intent(getActivity(), MainActivity.class);
			startActivity(intent);
		}
		super.onDestroy();
	}

	/**
	 * A new intent of type 1, 2 or 4 resets that tab to its unloaded state: the offset goes back
	 * to 0, the lists are emptied, the progress view is shown and the list is hidden. If that tab
	 * is already current, onScrollToTab is called directly, and its offset of 0 triggers a fresh
	 * two-page request; otherwise the tab is selected through the widget. Other types leave every
	 * tab unchanged, and without extras the previous nType is reused.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		if (intent.getExtras() != null) {
			this.isNotifi = intent.getBooleanExtra("isNotification", false);
			this.nType = (Integer) intent.getExtras().get("type");
			Log.i("b364", "MessageMainActivity onNewIntent nType : " + String.valueOf(nType));
		}
		switch (nType) {
			case 1:
				this.setStartIndexByTabId(INDEX_TAB_NOTIFICATION, 0);
				mNotificationAdapter.clear();
				mNotificationList.clear();
				mPreLoadNotificationList.clear();
				this.changeContentViewStateByTabId(true, INDEX_TAB_NOTIFICATION);
				if (INDEX_TAB_NOTIFICATION == mTabWidget.getCurrentTabIndex()) {
					this.onScrollToTab(INDEX_TAB_NOTIFICATION);
				} else {
					mTabWidget.setCurrentTab(INDEX_TAB_NOTIFICATION);
				}
				break;
			case 2:
				this.setStartIndexByTabId(INDEX_TAB_COMMENT, 0);
				mCommentAdapter.clear();
				mCommentList.clear();
				mPreLoadCommentList.clear();
				this.changeContentViewStateByTabId(true, INDEX_TAB_COMMENT);
				if (INDEX_TAB_COMMENT == mTabWidget.getCurrentTabIndex()) {
					this.onScrollToTab(INDEX_TAB_COMMENT);
				} else {
					mTabWidget.setCurrentTab(INDEX_TAB_COMMENT);
				}
				break;
			case 4:
				this.setStartIndexByTabId(INDEX_TAB_INVITE, 0);
				mInviteList.clear();
				mPreLoadInviteList.clear();
				this.changeContentViewStateByTabId(true, INDEX_TAB_INVITE);
				if (mTabWidget.getCurrentTabIndex() == INDEX_TAB_INVITE) {
					this.onScrollToTab(INDEX_TAB_INVITE);
				} else {
					mTabWidget.setCurrentTab(INDEX_TAB_INVITE);
				}
				break;
		}
	}


	
	public int getCurrentIndex() {
		return mCurrentIndex;
	}
	
	/**
	 * Points the shared list and adapter at the chosen tab. A tab whose offset is still 0 gets its
	 * first fetch with a freshly read page size. A tab that has already loaded is only redrawn, so
	 * it keeps its items and paging position across tab switches.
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
	 * Builds the request for the tab in mCurrentIndex and registers it under that tab's cache id
	 * with this activity as the callback, so the result arrives in onCacheSuccess or
	 * onCacheFailed. With a page size of 10, startIndex 0 asks for 20 items, and any later offset,
	 * such as 20, asks for 10. An index outside the three tabs registers nothing.
	 */
	protected void setupData(int startIndex) {
		//最开始请求两页,以后每次请求一页
		int request_num = mPageSize;
		if (startIndex == 0) {
			request_num = mPageSize * 2;
		}
		RequestInfo requestInfo;
		switch (mCurrentIndex) {
		case INDEX_TAB_INVITE:
			requestInfo = RequestInfoFactory.getInviteListRequest(this, userInfo.mId, startIndex, request_num);
			mCacheManager.register(CACHE_INVITE_LIST_ID, requestInfo, this);
			break;
		case INDEX_TAB_COMMENT:
			requestInfo = RequestInfoFactory.getCommentListRequest(this, userInfo.mId, startIndex, request_num);
			mCacheManager.register(CACHE_COMMENT_LIST_ID, requestInfo, this);
			break;
		case INDEX_TAB_NOTIFICATION:
			requestInfo = RequestInfoFactory.getSystemMessageListRequest(this, userInfo.mId, startIndex, request_num);
			mCacheManager.register(CACHE_NOTIFICATION_LIST_ID, requestInfo, this);
			break;
		}
	}
	
	/**
	 * Maps a cache id back to its tab index. Any unknown id falls through to 0, the invite tab.
	 */
	public int getTabIdByReqId(int req_id) {
		int tabId = 0;
		
		switch (req_id) {
			case CACHE_INVITE_LIST_ID:
				tabId = INDEX_TAB_INVITE;
				break;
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
	 * Unknown tab ids fall back to the invite objects here and in getCurrentDataList. The other
	 * per-tab getters below return null for them, or 0 for the numeric ones, except
	 * getDataStartIndex, which returns -1.
	 */
	public EnhanceListView getListViewByTabId(int tabId) {
		EnhanceListView listView = null;
		
		switch (tabId) {
			case INDEX_TAB_INVITE:
				listView = mInviteListView;
				break;
			case INDEX_TAB_COMMENT:
				listView = mCommentListView;
				break;
			case INDEX_TAB_NOTIFICATION:
				listView = mNotificationListView;
				break;
			default:
				listView = mInviteListView;
				break;
		}
		
		return listView;
	}
	
	public ArrayList<IDataItem> getCurrentDataList(int tabId) {
		ArrayList<IDataItem> currentList = null;
		
		switch(tabId) {
			case INDEX_TAB_INVITE:
				currentList = mInviteList;
				break;
			case INDEX_TAB_COMMENT:
				currentList = mCommentList;
				break;
			case INDEX_TAB_NOTIFICATION:
				currentList = mNotificationList;
				break;
			default:
				currentList = mInviteList;
				break;
		}
		
		return currentList;
	}
	
	/**
	 * Unlike getCurrentDataList, an unknown tab id yields null here, so callers must pass one of
	 * the three tab indexes.
	 */
	public ArrayList<IDataItem> getCurrentPreLoadDataList(int tabId) {
		ArrayList<IDataItem> currentPreList = null;
		
		switch(tabId) {
			case INDEX_TAB_INVITE:
				currentPreList = mPreLoadInviteList;
				break;
			case INDEX_TAB_COMMENT:
				currentPreList = mPreLoadCommentList;
				break;
			case INDEX_TAB_NOTIFICATION:
				currentPreList = mPreLoadNotificationList;
				break;
		}
		
		return currentPreList;
	}
	
	public BaseAdapter getCurrentListAdapter(int tabId) {
		BaseAdapter adapter = null;
		
		switch (tabId) {
			case INDEX_TAB_INVITE:
				adapter = mInviteAdapter;
				break;
			case INDEX_TAB_COMMENT:
				adapter = mCommentAdapter;
				break;
			case INDEX_TAB_NOTIFICATION:
				adapter = mNotificationAdapter;
				break;
		}
		
		return adapter;
	}
	
	public EnhanceListView getCurrentListViewByTabId(int tabId) {
		EnhanceListView currentListView = null;
		
		switch (tabId) {
			case INDEX_TAB_INVITE:
				currentListView = mInviteListView;
				break;
			case INDEX_TAB_COMMENT:
				currentListView = mCommentListView;
				break;
			case INDEX_TAB_NOTIFICATION:
				currentListView = mNotificationListView;
				break;
		}
		
		return currentListView;
	}
	
	/**
	 * This setter and the getter below hold each tab's paging offset. Setting it to 0 marks the
	 * tab as unloaded for onScrollToTab.
	 */
	public void setStartIndexByTabId(int tabId, int startIndex) {
		switch(tabId) {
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
	
	public int getStartIndexByTabId(int index) {
		int startIndex = 0;
		
		switch (index) {
			case INDEX_TAB_INVITE:
				startIndex = mInviteStartIndex;
				break;
			case INDEX_TAB_COMMENT:
				startIndex = mCommentStartIndex;
				break;
			case INDEX_TAB_NOTIFICATION:
				startIndex = mNotificationStartIndex;
				break;
		}
		
		return startIndex;
	}
	
	//获取当前标签页列表分页的起始项
	public int getDataStartIndex() {
		// Reads the tab widget's own current index instead of mCurrentIndex. Returns -1 when that
		// index is none of the three tabs.
		int index = mTabWidget.getCurrentTabIndex();
		int startIndex = -1;
		
		switch (index) {
			case INDEX_TAB_INVITE:
				startIndex = mInviteStartIndex;
				break;
			case INDEX_TAB_COMMENT:
				startIndex = mCommentStartIndex;
				break;
			case INDEX_TAB_NOTIFICATION:
				startIndex = mNotificationStartIndex;
				break;
		}
		
		return startIndex;
	}
	
	public View getProgressViewByTabId(int tabId) {
		View progressView = null;
		
		switch (tabId) {
			case INDEX_TAB_INVITE:
				progressView = mInviteProgressView;
				break;
			case INDEX_TAB_COMMENT:
				progressView = mCommentProgressView;
				break;
			case INDEX_TAB_NOTIFICATION:
				progressView = mNotificationProgressView;
				break;
		}
		
		return progressView;
	}
	
	public View getFullscreenErrorViewByTabId(int tabId) {
		View errorView = null;
		
		switch (tabId) {
			case INDEX_TAB_INVITE:
				errorView = mInviteFullscreenErrorView;
				break;
			case INDEX_TAB_COMMENT:
				errorView = mCommentFullscreenErrorView;
				break;
			case INDEX_TAB_NOTIFICATION:
				errorView = mNotificationFullscreenErrorView;
				break;
		}
		
		return errorView;
	}
	
	/**
	 * Returns the preload size recorded at the tab's last load-more. It is 0 before any load-more
	 * has run and for an unknown id.
	 */
	public int getPreLoadSizeByTabId(int tabId) {
		int preLoadSize = 0;
		switch(tabId) {
			case INDEX_TAB_INVITE:
				preLoadSize = mInvitePreLoadSize;
				break;
			case INDEX_TAB_COMMENT:
				preLoadSize = mCommentPreLoadSize;
				break;
			case INDEX_TAB_NOTIFICATION:
				preLoadSize = mNotificationPreLoadSize;
				break;
		}
		
		return preLoadSize;
	}
	
	public void setPreLoadSizeByTabId(int tabId, int preLoadSize) {
		switch(tabId) {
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
     * With hideContent true, the tab shows its progress view and hides its list (the loading
     * state); with false, it hides progress and shows the list. Null views are skipped, so a tab
     * layout without one of them still works.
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
     * Both branches hide the list. With true, the error area is cleared and the progress view
     * returns before a retry; with false, the error area is shown and progress hidden after a
     * failed first load.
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
     * The title bar stub is inflated before its title and back button are looked up, because those
     * views exist only after inflation. The three per-tab setups rely on the tab contents attached
     * in onCreate.
     */
    @Override
    protected void setupViews() {
        super.setupViews();
        
        ((ViewStub)findViewById(R.id.title_bar_viewstub)).inflate();
        ((TextView)findViewById(android.R.id.title)).setText("我的消息");        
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
     * Wires the invite tab (content index 0): list listeners, new visible and preload lists, the
     * adapter over the visible list, and the progress, error and message views. The fullscreen
     * error area itself receives the retry click listener. The tab starts in its loading state
     * until its first response arrives.
     */
    public void setUpInviteViews() {
        mInviteListView = (EnhanceListView) mTabWidget.getTabContentByIndex(0).findViewById(android.R.id.list);
        
        mInviteListView.setDividerHeight(0);
        mInviteListView.setDivider(null);
        mInviteListView.setOnItemClickListener(this);
        mInviteListView.setOnScrollListener(mInviteScrollListener);
        mInviteListView.setOnLoadMoreListener(new EnhanceListView.OnLoadMoreListener() {
            
            @Override
            public void onLoadMore() {
            	// Load-more first reads the launching intent's "load_mose" flag and, when it is
            	// true, sets the global Constants.isLoadMore. It then posts the page move to
            	// mPreHandler with a 100 ms delay instead of doing it inside the list callback.
            	boolean load_more = getIntent().getBooleanExtra("load_mose", false);
            	if(load_more) {
            		Constants.isLoadMore = true;
            	}
                mPreHandler.sendEmptyMessageDelayed(MSG_PRELOAD_INVITE, 100);
                
            }
        });
        
        mInviteList = new ArrayList<IDataItem>();
        mPreLoadInviteList = new ArrayList<IDataItem>();
        
        mInviteAdapter = new InviteListAdapter(this, mInviteList, imageLoader);
        mInviteListView.setAdapter(mInviteAdapter);
        
        mInviteProgressView = mTabWidget.getTabContentByIndex(0).findViewById(R.id.func_guide_frame);
        mInviteFullscreenErrorView = mTabWidget.getTabContentByIndex(0).findViewById(R.id.fullscreen_error_area);
        mInviteMessageText = (TextView)mTabWidget.getTabContentByIndex(0).findViewById(R.id.message_txt);
        
        View retryBtn = mTabWidget.getTabContentByIndex(0).findViewById(R.id.fullscreen_error_area);
        if (retryBtn != null) {
        	retryBtn.setOnClickListener(mClickListenner);
        }
        
        changeContentViewStateByTabId(true, INDEX_TAB_INVITE);

    }
    
    /**
     * Same wiring as the invite tab, for content index 1. The comment adapter also receives the
     * user id, and the list uses the comment scroll listener.
     */
    public void setUpCommentViews() {
        mCommentListView = (EnhanceListView) mTabWidget.getTabContentByIndex(1).findViewById(android.R.id.list);
        
        mCommentListView.setOnItemClickListener(this);
        mCommentListView.setOnScrollListener(mAllScrollListener);
        mCommentListView.setDivider(null);
        mCommentListView.setOnLoadMoreListener(new EnhanceListView.OnLoadMoreListener() {
            
            @Override
            public void onLoadMore() {
            	boolean load_more = getIntent().getBooleanExtra("load_mose", false);
            	if(load_more) {
            		Constants.isLoadMore = true;
            	}
                mPreHandler.sendEmptyMessageDelayed(MSG_PRELOAD_COMMENT, 100);
                
            }
        });
        mCommentList = new ArrayList<IDataItem>();
        mPreLoadCommentList = new ArrayList<IDataItem>();
        
        mCommentAdapter = new CommentListAdapter(this, mCommentList, imageLoader, userInfo.mId);
        mCommentListView.setAdapter(mCommentAdapter);         
        
        mCommentProgressView = mTabWidget.getTabContentByIndex(1).findViewById(R.id.func_guide_frame);
        mCommentFullscreenErrorView = mTabWidget.getTabContentByIndex(1).findViewById(R.id.fullscreen_error_area);
        mCommentMessageText = (TextView)mTabWidget.getTabContentByIndex(1).findViewById(R.id.message_txt);
        
        View retryBtn = mTabWidget.getTabContentByIndex(1).findViewById(R.id.fullscreen_error_area);
        if (retryBtn != null) {
        	retryBtn.setOnClickListener(mClickListenner);
        }

        changeContentViewStateByTabId(true, INDEX_TAB_COMMENT);
    }
    
    /**
     * Same wiring for content index 2, with the notification adapter and a scroll listener that
     * sets no adapter state.
     */
    public void setUpSysNotifyViews() {
        mNotificationListView = (EnhanceListView) mTabWidget.getTabContentByIndex(2).findViewById(android.R.id.list);
        
        mNotificationListView.setOnItemClickListener(this);
        mNotificationListView.setDivider(null);
        mNotificationListView.setOnScrollListener(mAppScrollListener);
        mNotificationListView.setOnLoadMoreListener(new EnhanceListView.OnLoadMoreListener() {
            
            @Override
            public void onLoadMore() {
            	boolean load_more = getIntent().getBooleanExtra("load_mose", false);
            	if(load_more) {
            		Constants.isLoadMore = true;
            	}
                mPreHandler.sendEmptyMessageDelayed(MSG_PRELOAD_NOTIFICATION, 100);
                
            }
        });
        
        mNotificationList = new ArrayList<IDataItem>();
        mPreLoadNotificationList = new ArrayList<IDataItem>();
        
        mNotificationAdapter = new NotificationListAdapter(this, mNotificationList, imageLoader, userInfo.mId);
        mNotificationListView.setAdapter(mNotificationAdapter);
        
        mNotificationProgressView = mTabWidget.getTabContentByIndex(2).findViewById(R.id.func_guide_frame);
        mNotificationFullscreenErrorView = mTabWidget.getTabContentByIndex(2).findViewById(R.id.fullscreen_error_area);
        mNotificationMessageText = (TextView)mTabWidget.getTabContentByIndex(2).findViewById(R.id.message_txt);
        
        View retryBtn = mTabWidget.getTabContentByIndex(2).findViewById(R.id.fullscreen_error_area);
        if (retryBtn != null) {
        	retryBtn.setOnClickListener(mClickListenner);
        }

        changeContentViewStateByTabId(true, INDEX_TAB_NOTIFICATION);
    }
    
    /**
     * Message codes for mPreHandler, one per tab's load-more.
     */
    private final int MSG_PRELOAD_INVITE = 1;
    private final int MSG_PRELOAD_COMMENT = 2;
    private final int MSG_PRELOAD_NOTIFICATION = 3;
   
    /**
     * Built with the no-argument constructor while the activity is constructed, so its messages
     * are handled on the main thread, where lists and adapters may be changed.
     */
    private Handler mPreHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int tabId = -1;
			if(msg.what == MSG_PRELOAD_INVITE) {
				tabId = INDEX_TAB_INVITE;
			} else if(msg.what == MSG_PRELOAD_COMMENT) {
				tabId = INDEX_TAB_COMMENT;
			} else if(msg.what == MSG_PRELOAD_NOTIFICATION) {
				tabId = INDEX_TAB_NOTIFICATION;
			}
			// Load-more for one tab: record the preload size, move up to one page from preload
			// into the visible list, notify the adapter, then request the next page. With a page
			// size of 10 and 10 preloaded items, all 10 move and preload empties. With 4
			// preloaded, all 4 move, and the recorded 4 tells onCacheSuccess to fill 6 more slots.
			// Nothing moves when preload is empty or the network is down, but the request is still
			// sent.
			if(tabId != -1) {
				mCurrentList = getCurrentDataList(tabId);
				mCurrentPreLoadList = getCurrentPreLoadDataList(tabId);
				mListAdapter = getCurrentListAdapter(tabId);
				mPageSize = getPageSize();
				// Marks where the moved page begins in the visible list, so the second loop can
				// find those same objects again.
				int start = mCurrentList.size();
				int preLoadsize = mCurrentPreLoadList.size();
				setPreLoadSizeByTabId(tabId, preLoadsize);
				if(preLoadsize > 0 && NetworkUtil.isNetworkAvailable(MessageMainActivity.this)) {
					if (preLoadsize < mPageSize) {
						mCurrentList.addAll(mCurrentPreLoadList);
						mCurrentPreLoadList.clear();
						mListAdapter.notifyDataSetChanged();
					} else {
						for (int i = 0; i < mPageSize; i++) {
							mCurrentList.add(mCurrentPreLoadList.get(i));
						}
						
						// Removes each copied item from preload by object, reading them back from
						// the visible list from start onward, so the remaining preload keeps its
						// order.
						for (int i = 0; i < mPageSize; i++) {
							mCurrentPreLoadList.remove(mCurrentList.get(start + i));
						}
						mListAdapter.notifyDataSetChanged();
					}
				}
				// The stored offset counts shown plus preloaded items, so the request continues
				// after everything already fetched, not just after what is visible.
				setupData(getStartIndexByTabId(tabId));
			}
		}
    };
    
    /**
     * Retry click: puts the current tab back into its progress view, then calls doExecutory(2001)
     * to request again from that tab's stored offset.
     */
    public View.OnClickListener mClickListenner = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			changeNetworkErrorStateByTabId(true, getCurrentIndex());
			doExecutory(2001);
		}
	};

    /**
     * Points the shared list, preload list, adapter and list view at the responding tab before
     * parsing. The three cases repeat one scheme. On a first load (visible list empty), up to
     * mPageSize items are shown and the rest preloaded; an empty response shows the tab's empty
     * message and hides the list instead. On a later load, the recorded preload size decides where
     * items go; the offset then becomes the adapter count plus the preload size, and the unread
     * counter is zeroed and saved.
     */
    @Override
    public void onCacheSuccess(int notifyID, RequestInfo requestInfo,
            Object response) {
    	int tabId = getTabIdByReqId(notifyID);
    	mCurrentList = getCurrentDataList(tabId);
    	mCurrentPreLoadList = getCurrentPreLoadDataList(tabId);
    	mListAdapter = getCurrentListAdapter(tabId);
    	mListView = getCurrentListViewByTabId(tabId);
    	
        switch (notifyID) {
            case CACHE_INVITE_LIST_ID: {
            	ArrayList<IDataItem> inviteList = ApiParser.getInviteList((String) response, this);        		
                if (mCurrentList.size() == 0) {
                	// Leaving the loading state first makes the list visible as it fills. An empty
                	// response hides the list again below in favour of the message. For example,
                	// 20 items with a page size of 10 give 10 shown and 10 preloaded.
                	changeContentViewStateByTabId(false, tabId);
                	
                	if (inviteList.size() <= mPageSize) {
        				mCurrentList.addAll(inviteList);
        			} else {
        				for (int i = 0; i < mPageSize; i++) {
        					mCurrentList.add(inviteList.get(i));
        				}
        				
        				for (int i = mPageSize; i < inviteList.size(); i++) {
        					mCurrentPreLoadList.add(inviteList.get(i));
        				}
        			}
                	
                	mListAdapter.notifyDataSetChanged();
                	
                    if (inviteList.size() == 0) {
                    	mInviteMessageText.setVisibility(View.VISIBLE);
                    	mInviteMessageText.setText("暂无邀请呦~");
                    	mListView.setVisibility(View.GONE);
                    }
                } else {
                    // Traced with a page size of 10: if load-more found 10 or more items
                    // preloaded, the visible page is already full and every new item goes to
                    // preload. If it found 4, the first 6 new items complete the page and the rest
                    // go to preload, or all go visible when fewer than 6 arrive. An empty response
                    // changes nothing here.
                    if (inviteList != null && inviteList.size() > 0) {
                    	int preLoadSize = getPreLoadSizeByTabId(tabId);
            			if (preLoadSize >= mPageSize) {
            				mCurrentPreLoadList.addAll(inviteList);
            			} else {
            				if (inviteList.size() >= mPageSize - preLoadSize) {
            					for (int i = 0; i < mPageSize - preLoadSize; i++) {
            						mCurrentList.add(inviteList.get(i));
            					}
            					
            					for (int i = mPageSize - preLoadSize; i < inviteList.size(); i++) {
            						mCurrentPreLoadList.add(inviteList.get(i));
            					}
            				} else {
            					mCurrentList.addAll(inviteList);
            				}
            			}
                        mListAdapter.notifyDataSetChanged();
                        mListView.onLoadComplete();
                    }

                }
                
				// The next offset counts everything fetched; for example, 20 items counted by the
				// adapter and 10 preloaded give 30. When preload holds nothing, the list view is
				// told loading has finished.
				mCurrentStartIndex = mListAdapter.getCount() + mCurrentPreLoadList.size();
                setStartIndexByTabId(tabId, mCurrentStartIndex);
                if (mCurrentList == null || mCurrentPreLoadList.size() == 0) {
                    mListView.onLoadFinish(true);
                }
                
                // Clears the unread invite count once invites have loaded and persists it with the
                // user info.
                userInfo.mNewInviteNum = 0;
                UserInfoUtil.saveUserInfo(this, userInfo);
                break;
            }
            // Same scheme as invites, using the comment parser and the comment empty message.
            case CACHE_COMMENT_LIST_ID: {
            	ArrayList<IDataItem> commentList = ApiParser.getCommentList((String) response, this);   
                if (mCurrentList.size() == 0) {
                	changeContentViewStateByTabId(false, tabId);
                	
                	if (commentList.size() <= mPageSize) {
        				mCurrentList.addAll(commentList);
        			} else {
        				for (int i = 0; i < mPageSize; i++) {
        					mCurrentList.add(commentList.get(i));
        				}
        				
        				for (int i = mPageSize; i < commentList.size(); i++) {
        					mCurrentPreLoadList.add(commentList.get(i));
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
                    	int preLoadSize = getPreLoadSizeByTabId(tabId);
            			if (preLoadSize >= mPageSize) {
            				mCurrentPreLoadList.addAll(commentList);
            			} else {
            				if (commentList.size() >= mPageSize - preLoadSize) {
            					for (int i = 0; i < mPageSize - preLoadSize; i++) {
            						mCurrentList.add(commentList.get(i));
            					}
            					
            					for (int i = mPageSize - preLoadSize; i < commentList.size(); i++) {
            						mCurrentPreLoadList.add(commentList.get(i));
            					}
            				} else {
            					mCurrentList.addAll(commentList);
            				}
            			}
                        mListAdapter.notifyDataSetChanged();
                        mListView.onLoadComplete();
                    }
                }
                    
                AsyncTask<Void, Void, Void> loadReplyTask
                = new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            for (int i = 0; i < mCurrentPreLoadList.size(); i++) {
                                UserComment tmpComment = (UserComment) mCurrentPreLoadList
                                        .get(i);

                                Thread.sleep(50);
                            }
                        } catch(Exception e){
                        	Log.e("call onCacheSuccess in MessageMainActivity.java", e.getMessage());
                        }
                        return null;
                    }

                };
                loadReplyTask.execute();
                
                // Same offset rule as for invites: adapter count plus remaining preload.
                mCurrentStartIndex = mListAdapter.getCount() + mCurrentPreLoadList.size();
                setStartIndexByTabId(tabId, mCurrentStartIndex);
                if (mCurrentList == null || mCurrentPreLoadList.size() == 0) {
                    mListView.onLoadFinish(true);
                }
                
                // Clears the unread comment count and persists it.
                userInfo.mNewCommNum = 0;
                UserInfoUtil.saveUserInfo(this, userInfo);
                break;
            }
            // Same scheme again for system notifications, with their own parser and empty message.
            case CACHE_NOTIFICATION_LIST_ID: {
            	ArrayList<IDataItem> notificationList = ApiParser.getSystemNotificationList((String) response, this);
            	
            	if (mCurrentList.size() == 0) {
            		changeContentViewStateByTabId(false, tabId);
            		
            		if (notificationList.size() <= mPageSize) {
        				mCurrentList.addAll(notificationList);
        			} else {
        				for (int i = 0; i < mPageSize; i++) {
        					mCurrentList.add(notificationList.get(i));
        				}
        				
        				for (int i = mPageSize; i < notificationList.size(); i++) {
        					mCurrentPreLoadList.add(notificationList.get(i));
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
                    	int preLoadSize = getPreLoadSizeByTabId(tabId);
            			if (preLoadSize >= mPageSize) {
            				mCurrentPreLoadList.addAll(notificationList);
            			} else {
            				if (notificationList.size() >= mPageSize - preLoadSize) {
            					for (int i = 0; i < mPageSize - preLoadSize; i++) {
            						mCurrentList.add(notificationList.get(i));
            					}
            					
            					for (int i = mPageSize - preLoadSize; i < notificationList.size(); i++) {
            						mCurrentPreLoadList.add(notificationList.get(i));
            					}
            				} else {
            					mCurrentList.addAll(notificationList);
            				}
            			}
                        mListAdapter.notifyDataSetChanged();
                        mListView.onLoadComplete();
                    }
                }
                    
                AsyncTask<Void, Void, Void> loadReplyTask
                = new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            for (int i = 0; i < mCurrentPreLoadList.size(); i++) {
                                SystemNotification tmpNotification
                                        = (SystemNotification) mCurrentPreLoadList
                                                .get(i);

                                Thread.sleep(50);
                            }
                        } catch(Exception e){
                        	Log.e("call onCacheSuccess in MessageMainActivity.java", e.getMessage());
                        }
                        return null;
                    }

                };
                loadReplyTask.execute();
                
                // Same offset rule: adapter count plus remaining preload.
                mCurrentStartIndex = mListAdapter.getCount() + mCurrentPreLoadList.size();
                setStartIndexByTabId(tabId, mCurrentStartIndex);
                if (mCurrentList == null || mCurrentPreLoadList.size() == 0) {
                    mListView.onLoadFinish(true);
                }
                
                // Clears the unread notification count and persists it.
                userInfo.mNewNoticeNum = 0;
                UserInfoUtil.saveUserInfo(this, userInfo);
                break;
            }
    	    // Responses under any other id are left to the base activity.
    	    default:
    		    super.onCacheSuccess(notifyID, requestInfo, response);
    		    break;
        }
        
    }

    /**
     * Handles failures of the three list requests. For error code 30002, the list view's load
     * completes when preload still holds items and finishes when preload is empty. Any other error
     * on a tab that has already fetched items (offset above 0) is reported as a load error. A
     * failed first load of an api-type request switches the tab to its fullscreen error area,
     * which retries on click.
     */
    @Override
    public void onCacheFailed(int notifyID, RequestInfo requestInfo,
            CacheException error) {
    	int tabId = getTabIdByReqId(notifyID);
    	mListView = getCurrentListViewByTabId(tabId);
    	mCurrentPreLoadList = getCurrentPreLoadDataList(tabId);
    	mCurrentStartIndex = getStartIndexByTabId(tabId);
    	
        switch (notifyID) {
    	    case CACHE_COMMENT_LIST_ID:
    	    case CACHE_INVITE_LIST_ID:
    	    case CACHE_NOTIFICATION_LIST_ID:
    	    	if (error.getErrorCode() == 30002) {
    	    		if (mCurrentPreLoadList.size() != 0) {
    	    			mListView.onLoadComplete();
    	    		} else {
    	    			mListView.onLoadFinish();
    	    		}
                } else if(mCurrentStartIndex > 0){
                	mListView.onLoadError();
                } else {
                	if (requestInfo.mType == ResType.api) {
                		changeNetworkErrorStateByTabId(false, tabId);
                	}
                }
                break;
    	    // For unknown ids, getTabIdByReqId yields the invite tab, so an api-type failure shows
    	    // the invite tab's error area.
    	    default:
    	    	if (requestInfo.mType == ResType.api) {     	     		
                    changeNetworkErrorStateByTabId(false, tabId);
                }
    	    	break;
        }
    }

    
    /**
     * While the invite list moves, its adapter is put into scroll mode and mInScroll is set. On
     * becoming idle, both are cleared and message 1000 is queued on mListHandler after any pending
     * one is removed, so quick successive idles leave only one queued. Every state change also
     * hides the soft keyboard.
     */
    private AbsListView.OnScrollListener mInviteScrollListener = new AbsListView.OnScrollListener() {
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
            
            InputMethodManager inputManager = (InputMethodManager) getBaseContext()
                    .getSystemService(INPUT_METHOD_SERVICE);
            // The keyboard is hidden through the focused view's window token, and only when some
            // view has focus.
            if (getWindow().getCurrentFocus() != null)
                inputManager.hideSoftInputFromWindow(getWindow().getCurrentFocus()
                        .getWindowToken(), 0);
        }

        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };
    
    /**
     * Same handling for the comment list and its adapter.
     */
    private AbsListView.OnScrollListener mAllScrollListener = new AbsListView.OnScrollListener() {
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
            
            InputMethodManager inputManager = (InputMethodManager) getBaseContext()
                    .getSystemService(INPUT_METHOD_SERVICE);
            if (getWindow().getCurrentFocus() != null)
                inputManager.hideSoftInputFromWindow(getWindow().getCurrentFocus()
                        .getWindowToken(), 0);
        }

        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };
    
    /**
     * Same handling for the notification list, with no adapter scroll flag.
     */
    private AbsListView.OnScrollListener mAppScrollListener = new AbsListView.OnScrollListener() {
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                mInScroll = true;
            } else {
                mInScroll = false;

                mListHandler.removeMessages(1000);
                mListHandler.sendEmptyMessage(1000);
            }
            
            InputMethodManager inputManager = (InputMethodManager) getBaseContext()
                    .getSystemService(INPUT_METHOD_SERVICE);
            if (getWindow().getCurrentFocus() != null)
                inputManager.hideSoftInputFromWindow(getWindow().getCurrentFocus()
                        .getWindowToken(), 0);
        }

        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

	/**
	 * Result code 2001 requests the current tab again. The banner is set up first when the
	 * intent's "extra_show_banner" flag is true; then the page size is re-read and setupData
	 * continues from the tab's stored offset, so a tab that never loaded asks for two pages. Other
	 * codes are ignored.
	 */
	@Override
	public void doExecutory(int resultCode) {
		if(resultCode == 2001) {
			boolean show_banner = getIntent().getBooleanExtra("extra_show_banner", false);
    		if(show_banner) {
    			setupBannerData();	//显示Banner
    		}
			int currentTabId = getCurrentIndex();
			mPageSize = getPageSize();
			setupData(getStartIndexByTabId(currentTabId));   				
		}
	}
	
}
