/*
 * Shows a paged list of action items for one user, fetched through the inherited mCacheManager and
 * drawn by ActionListAdapter over the shared mList. onCreate reads the intent extras, builds the
 * views in setupViews and then asks for the first page. Pull-to-refresh, load-more, the error area
 * and the message text all call back into setupAppListData with a start index. Results come back
 * through onCacheSuccess and onCacheFailed, keyed by notify ID, and the isClear flag decides
 * whether a page replaces the list or is appended to it. No request is made while
 * UserInfoUtil.userInfo.mId is 0.
 */
package com.sohu.gamecenter.player;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sohu.gamecenter.Constants;
import com.sohu.gamecenter.R;
import com.sohu.gamecenter.api.ApiParser;
import com.sohu.gamecenter.api.RequestInfoFactory;
import com.sohu.gamecenter.cache.RequestInfo;
import com.sohu.gamecenter.cache.exception.CacheException;
import com.sohu.gamecenter.model.IDataItem;
import com.sohu.gamecenter.player.model.ActionInfo;
import com.sohu.gamecenter.ui.AbsEnhanceListActivity;
import com.sohu.gamecenter.ui.FuncGuide;
import com.sohu.gamecenter.ui.dialog.WaitDialog;
import com.sohu.gamecenter.ui.view.ActionListView;
import com.sohu.gamecenter.util.GlobalUtil;
import com.sohu.gamecenter.util.NetworkUtil;

import java.util.ArrayList;

public final class ActionListActivity extends AbsEnhanceListActivity implements ActionListView.OnRefreshListener {
    
    /**
     * Notify IDs given to mCacheManager.register; the cache callbacks switch on them to tell which
     * request answered.
     */
    private final int               CACHE_ID_GET_ACTION_LIST            = 0;
    private final int               CACHE_ID_SEND_ACTION_SUPPORT        = 1;
    
    /**
     * Used both as the request page length and as the threshold for deciding whether more pages
     * remain.
     */
    private int                     mPageSize;
    /**
     * Backing list shared with the adapter; it is changed only in onCacheSuccess, and each change
     * is followed by notifyDataSetChanged.
     */
    private ArrayList<IDataItem>    mList;
    /**
     * A value of 0 means unset; setupAppListData then fills it with the logged-in user's id.
     */
    private long                    mUserId;
    private ActionListView          mListView;
    private String                  mTitle;
    private LinearLayout            processLL;
    /**
     * Picks request type 0 (own list) or 1, gates storing the action count, and enables the
     * relaunch in onNewIntent.
     */
    private boolean                 mIsSelf                 = false;
    private TextView                messageText;
    private WaitDialog              mDialog;  
    /**
     * True when the pending list request started at index 0, so its result replaces mList;
     * load-more sets it to false so the result is appended.
     */
    private boolean                 isClear                 = true;
    /**
     * Both cache callbacks reset this to false; onRefresh reloads only while it is false.
     */
    private boolean                 isEnd                   = false; 
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, so these two lines must stay in
        // this order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_action_list);
        // This call only warns when nobody is logged in and does not stop loading;
        // setupAppListData checks the login again itself.
        isLogin();
        mUserId = getIntent().getLongExtra("user_id", 0);
        mTitle = getIntent().getStringExtra("extra_title");
        mIsSelf = getIntent().getBooleanExtra("action_self", false);
        mList = new ArrayList<IDataItem>();
        mPageSize = getPageSize();
        // setupViews must come before setupAppListData(0), because loading uses messageText,
        // processLL and mListView, which it assigns.
        setupViews();
        setupAppListData(0);
    }
    
    /**
     * Reloads the stored user info and shows a login toast when the id is 0; it returns nothing
     * and blocks nothing.
     */
    private void isLogin(){
        UserInfoUtil.getUserInfo(getApplicationContext());
        if (UserInfoUtil.userInfo.mId == 0) {
            Toast.makeText(getApplicationContext(), R.string.please_login, Toast.LENGTH_LONG).show();
        }
    }
    
    @Override
    protected void onResume() {
        // mListAdapter is created in setupViews during onCreate, so it is already set when
        // getCount is called below.
        super.onResume();
        if (mListAdapter != null) {
            mListAdapter.notifyDataSetChanged();
        }
        UserInfoUtil.getUserInfo(this);
        int isLoginout = UserInfoUtil.getIsLoginout(getApplicationContext());
        // The first page is reloaded only when a user is logged in, the list is empty and the
        // stored logout flag is 1. The flag is reset to 0 before loading, so this happens once per
        // such return.
        if (UserInfoUtil.userInfo.mId != 0 
                && mListAdapter.getCount() == 0
                && isLoginout == 1) {
            UserInfoUtil.setIsLoginout(getApplicationContext(), 0);
            setupAppListData(0);
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only for the user's own list: the activity copies the new extras, finishes and starts
        // itself again, so onCreate rebuilds views and data from scratch. When mIsSelf is false
        // the new intent is ignored.
        if (mIsSelf) {
            mUserId = intent.getLongExtra("user_id", 0);
            mTitle = intent.getStringExtra("extra_title");
            mIsSelf = intent.getBooleanExtra("action_self", false);
            Intent new_intent = new Intent(getApplicationContext(), ActionListActivity.class);
            new_intent.putExtra("user_id", mUserId);
            new_intent.putExtra("extra_title", mTitle);
            new_intent.putExtra("action_self", mIsSelf);
            finish();
            startActivity(new_intent);
        }
    }

    @Override
    protected void setupViews() {
        // The title bar stub is inflated only when a title extra was given; without one, the title
        // and back views are never looked up.
        if (mTitle != null) {
            ((ViewStub)findViewById(R.id.title_bar_viewstub)).inflate();
            final TextView titleText = (TextView) findViewById(android.R.id.title);
            titleText.setText(mTitle);
            final View backBtn = findViewById(R.id.title_left_button);
            backBtn.setVisibility(View.VISIBLE);
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        processLL = (LinearLayout) findViewById(R.id.func_guide_frame);
        mFullscreenErrorView = findViewById(R.id.fullscreen_error_area);
        // Tapping the full-screen error area retries from the first page.
        mFullscreenErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setupAppListData(0);
            }
        });
        // The send-support branches of the cache callbacks dismiss this dialog if it is showing.
        mDialog  = new WaitDialog(this);
        mDialog.setMessage(R.string.dialog_sending_message);
        mDialog.setProgressVisibility(true);
        mListAdapter = new ActionListAdapter(this, mList, mIconLoadCompleteListener);
        mListView = (ActionListView) findViewById(R.id.action_listview);
        mListView.setDividerHeight(0);
        mListView.setonRefreshListener(this);
        mListView.setOnScrollListener(new ListViewOnScrollListener());
        mListView.setAdapter(mListAdapter);
        // This listener is the one that takes effect. On any change of scroll state it hides the
        // soft keyboard, but only if some view in the window has focus.
        mListView.setOnScrollListener(new ListViewOnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {}
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                InputMethodManager inputManager = (InputMethodManager)getBaseContext().getSystemService("input_method");
                if (getWindow().getCurrentFocus() != null) {
                    inputManager.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                }
            }
        });
        // Passes the adapter's current item count as the start index and sets isClear to false, so
        // the next page is appended. For example, with 20 items shown it requests from index 20.
        // When nobody is logged in, it ends the footer and shows a login toast.
        mListView.setOnLoadMoreListener(new ActionListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                boolean load_more = getIntent().getBooleanExtra("load_mose", false);
                if (load_more) {
                    Constants.isLoadMore = true;
                }
                UserInfoUtil.getUserInfo(getApplicationContext());
                if (UserInfoUtil.userInfo.mId != 0) {
                    int count = mListAdapter.getCount();
                    isClear = false;
                    setupAppListData(count);
                } else {
                    mListView.onLoadFinish(true);
                    Toast.makeText(getApplicationContext(), R.string.please_login, Toast.LENGTH_LONG).show();
                }
            }
        });
        mListView.setVisibility(View.GONE);
        // A screen opened with both a title and a user id uses message_txt; any other launch uses
        // the tab variant message_txt_tab.
        if (mTitle != null && mUserId != 0) {
            messageText = (TextView) findViewById(R.id.message_txt);
        } else {
            messageText = (TextView) findViewById(R.id.message_txt_tab);
        }
        messageText.setVisibility(View.GONE);
        // Tapping the message retries from the first page, but only when a user is logged in.
        messageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserInfoUtil.userInfo.mId != 0) {
                    setupAppListData(0);
                }
            }
        });
    }
    
    protected void setupAppListData(int startIndex) {
        // A start index of 0 always means replace. Any other index keeps the isClear value the
        // caller set, which is false for load-more.
        if (startIndex == 0) {
            isClear = true;
        }
        // When logged in, the message is hidden, FuncGuide is shown in processLL while the request
        // runs, and the request is registered. The last argument is 0 for the user's own list and
        // 1 for anyone else's.
        if (UserInfoUtil.userInfo.mId != 0) {
            messageText.setText(R.string.action_empty_please_att);
            messageText.setVisibility(View.GONE);
            FuncGuide.show(processLL);
            if (0 == mUserId) {
                mUserId = UserInfoUtil.userInfo.mId;
            }
            if (mIsSelf) {
                RequestInfo requestInfo = RequestInfoFactory.getActionListRequest(ActionListActivity.this, 
                        mUserId, startIndex, mPageSize, 0);
                mCacheManager.register(CACHE_ID_GET_ACTION_LIST, requestInfo , ActionListActivity.this); 
            } else {
                RequestInfo requestInfo = RequestInfoFactory.getActionListRequest(ActionListActivity.this, 
                        mUserId, startIndex, mPageSize, 1);
                mCacheManager.register(CACHE_ID_GET_ACTION_LIST, requestInfo , ActionListActivity.this);
            }
        }
        // When logged out and not appending, the login prompt takes the place of the list. The
        // load-more path handles the logged-out case itself.
        if (UserInfoUtil.userInfo.mId == 0 && isClear) {
            FuncGuide.hide(processLL);
            mListView.setVisibility(View.GONE);
            messageText.setVisibility(View.VISIBLE);
            messageText.setText(R.string.please_login);
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {}
    
    @SuppressWarnings("unchecked")
    @Override
    public void onCacheSuccess(int notifyID, RequestInfo requestInfo,
            Object response) {
        switch (notifyID) {
            case CACHE_ID_GET_ACTION_LIST:
                isEnd = false;
                boolean flag = false;
                mListView.onRefreshComplete();
                ArrayList<ActionInfo> ActionInfoList = ApiParser
                        .getActionList((String) response, this);
                // flag remembers that this was a replace, so the list can scroll back to the top
                // after the adapter is notified.
                if (true == isClear) {
                    mList.clear();
                    flag = true;
                }
                // For the logged-in user's own list, the mCount of the first returned item is
                // stored through setActionNum.
                if (mIsSelf 
                        && mUserId == UserInfoUtil.userInfo.mId
                        && ActionInfoList != null && ActionInfoList.size() > 0) {
                    UserInfoUtil.setActionNum(getActivity(),ActionInfoList.get(0).mCount);
                }
                if (ActionInfoList != null) {
                    mList.addAll(ActionInfoList);
                }
                mListAdapter.notifyDataSetChanged();
                if (flag) {
                    mListView.setSelection(0);
                }
                mListView.invalidate(); 
                // The success toast appears only when a non-empty page replaced the list.
                if (isClear
                        && ActionInfoList != null 
                        && ActionInfoList.size() != 0) {
                    Toast.makeText(getApplicationContext(), "更新数据成功", Toast.LENGTH_SHORT).show();
                }     
                // Paging stops when the page is null or empty, when it is shorter than mPageSize,
                // or when the first item's mCount equals mPageSize. For example, with mPageSize
                // 20, a page of 12 items ends paging, while 20 items with mCount 57 leave
                // load-more enabled.
                if (ActionInfoList == null || ActionInfoList.size() == 0
                        || ActionInfoList.size() < mPageSize
                        || ActionInfoList.get(0).mCount.intValue() == mPageSize) {
                    mListView.onLoadFinish(true);
                } else {
                    mListView.onLoadComplete();                    
                }
                if (mFullscreenErrorView != null) {
                    mFullscreenErrorView.setVisibility(View.GONE);
                }
                mListView.setVisibility(View.VISIBLE);
                FuncGuide.hide(processLL);
                // Runs last so that an empty result shows the message text instead of the list
                // that was just made visible.
                checkActionView();
                break;
            case CACHE_ID_SEND_ACTION_SUPPORT:
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                mListAdapter.notifyDataSetChanged();
                break;
            default:
                // Any other ID ends both indicators and leaves the response to the base class.
                mListView.onLoadFinish(true);
                mListView.onRefreshComplete();
                super.onCacheSuccess(notifyID, requestInfo, response);
                break;
        }
    }
    
    /**
     * Switches between the empty message and the list based only on the adapter's item count.
     */
    private void checkActionView() {
        if (mListAdapter.getCount() == 0) {
            messageText.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            messageText.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public void onCacheFailed(int notifyID, RequestInfo requestInfo,
            CacheException error) {
        changeContentViewState(false);
        isEnd = false;
        mListView.onRefreshComplete();
        if (notifyID == CACHE_ID_GET_ACTION_LIST) {
            // For error code 30002 on the list request, the refresh and load-more indicators are
            // ended and the network error state is not shown.
            if (error.getErrorCode() == 30002) {
                FuncGuide.hide(processLL);
                mListView.onRefreshComplete();
                mListView.onLoadFinish();
            } else {
                FuncGuide.hide(processLL);
                changeNetworkErrorState(false);
                // For other errors, a replace hides the list, while an append marks the footer as
                // failed so the items already shown stay visible.
                if (isClear) {
                    mListView.setVisibility(View.GONE);
                } else {
                    mListView.onLoadError();
                }
            }
        } else if (notifyID == CACHE_ID_SEND_ACTION_SUPPORT) {
            // When a send-support request fails, the dialog is dismissed. Without a network, a
            // short no-network toast is shown. With a network, the failure toast appears only if
            // the dialog was still showing.
            if (!NetworkUtil.isNetworkAvailable(this)) {
                GlobalUtil.shortToast(this,
                    R.string.toast_check_update_latest_no_network, getResources().getDrawable(
                            R.drawable.ic_info));
               if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
               }
            } else {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                    GlobalUtil.longToast(this, R.string.toast_feedback_failure, 
                            getResources().getDrawable(R.drawable.ic_no));
                }
            }
        } else {
            super.onCacheFailed(notifyID, requestInfo, error);
        }
    }
    
    @Override
    public void onRefresh() {
        UserInfoUtil.getUserInfo(getApplicationContext());
        // A refresh needs a logged-in user and isEnd set to false. Otherwise the login toast is
        // shown and both the refresh and load-more indicators are ended so the list does not stay
        // stuck in a loading state.
        if (UserInfoUtil.userInfo.mId != 0 && !isEnd) {
            isClear = true;
            setupAppListData(0);
        } else {
            Toast.makeText(getApplicationContext(), R.string.please_login, Toast.LENGTH_LONG).show();
            mListView.onRefreshComplete();
            mListView.onLoadFinish();
        }
    }
    
}
