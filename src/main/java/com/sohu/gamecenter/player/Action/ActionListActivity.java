/*
 * Shows a paged list of a user's actions loaded through the cache manager. onCreate reads the user
 * id, title and self flag from the intent, builds the views and calls setupData. Each setupData
 * call requests one page starting at the adapter's current count, so calling it again loads the
 * next page. onCacheSuccess appends the parsed items, ends paging on a short page and switches
 * between the list and the empty message. For the signed-in user's own list it also stores the
 * first item's count as the trend number. Failures either finish loading, show the network-error
 * state, or toast for a support send.
 */
package com.sohu.gamecenter.player.Action;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.api.ApiParser;
import com.sohu.gamecenter.api.RequestInfoFactory;
import com.sohu.gamecenter.cache.RequestInfo;
import com.sohu.gamecenter.cache.exception.CacheException;
import com.sohu.gamecenter.model.IDataItem;
import com.sohu.gamecenter.player.PersonalInfo.UserInfoUtil;
import com.sohu.gamecenter.player.model.ActionInfo;
import com.sohu.gamecenter.player.model.UserInfo;
import com.sohu.gamecenter.ui.AbsEnhanceListActivity;
import com.sohu.gamecenter.ui.FuncGuide;
import com.sohu.gamecenter.ui.dialog.WaitDialog;
import com.sohu.gamecenter.util.GlobalUtil;
import com.sohu.gamecenter.util.NetworkUtil;

import java.util.ArrayList;

public final class ActionListActivity extends AbsEnhanceListActivity {
    /**
     * Notify ids that route cache callbacks; the support id is only handled in the callbacks here.
     */
    private final int CACHE_ID_GET_ACTION_LIST = 0;
    private final int CACHE_ID_SEND_ACTION_SUPPORT = 1;
    private String mTitle;
    private TextView messageText;
    private LinearLayout processLL;
    private ArrayList<IDataItem> mList;
    private int mPageSize;
    private long mUserId;
    /**
     * Chooses the request type: 0 is sent for the user's own list, 1 otherwise.
     */
    private boolean mIsSelf = false;
    /**
     * True when the last request started at position 0; a failed first page then hides the list
     * instead of showing a load error row.
     */
    private boolean isClear = true;
    /**
     * Set true when a page request is registered and false once it succeeds or fails.
     */
    private boolean isEnd = false;
    private UserInfo userInfo;
    private WaitDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_action_list_other);

        mUserId = getIntent().getLongExtra("user_id", 0);
        mTitle = getIntent().getStringExtra("extra_title");
        mIsSelf = getIntent().getBooleanExtra("action_self", false);

        mList = new ArrayList<IDataItem>();
        mPageSize = getPageSize();
        setupViews();
        setupData();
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
        // For the own list, a new intent restarts the screen: this instance finishes and a fresh
        // one starts with the new extras, so the list is reloaded from position 0.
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
        super.setupViews();
        // The title bar and back button exist only when a title extra was passed.
        if (mTitle != null) {
            ((ViewStub) findViewById(R.id.title_bar_viewstub)).inflate();
            ((TextView) findViewById(android.R.id.title)).setText(mTitle);
            View backBtn = findViewById(R.id.title_left_button);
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
        // Tapping the full-screen error retries from the current adapter count.
        mFullscreenErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setupData();
            }
        });
        mDialog = new WaitDialog(this);
        mDialog.setMessage(R.string.dialog_sending_message);
        mDialog.setProgressVisibility(true);
        mListAdapter = new ActionListAdapter(this, mList, imageLoader, options);
        mListView.setAdapter(mListAdapter);
        mListView.setVisibility(View.GONE);
        messageText = (TextView) findViewById(R.id.message_txt);
        messageText.setText(R.string.action_empty);
        messageText.setVisibility(View.GONE);
        messageText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retries only when a user is signed in; userInfo is set by setupData, which
                // onCreate runs right after this method.
                if (userInfo.mId != 0) {
                    setupData();
                }
            }
        });
    }

    @Override
    protected void setupData() {
        // With no stored user, a placeholder with id 0 is used so later id comparisons need no
        // null check.
        userInfo = UserInfoUtil.getUserInfo(ActionListActivity.this);
        if (userInfo == null) {
            userInfo = new UserInfo();
            userInfo.mId = 0;
        }
        // Example: with 20 items loaded and a page size of 20, the next request starts at 20 and
        // isClear becomes false.
        int start = mListAdapter.getCount();
        isClear = start == 0;
        if (start == 0) {
            // The guide frame shows only while the first page loads.
            FuncGuide.show(processLL);
        }

        isEnd = true;
        if (mIsSelf) {
            RequestInfo request = RequestInfoFactory.getActionListRequest(this, mUserId, start, mPageSize, 0);
            mCacheManager.register(CACHE_ID_GET_ACTION_LIST, request, this);
        } else {
            RequestInfo request = RequestInfoFactory.getActionListRequest(this, mUserId, start, mPageSize, 1);
            mCacheManager.register(CACHE_ID_GET_ACTION_LIST, request, this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onCacheSuccess(int notifyID, RequestInfo requestInfo, Object response) {
        switch (notifyID) {
            case CACHE_ID_GET_ACTION_LIST:
                isEnd = false;
                // Items are appended, never replaced, so each page extends the list.
                ArrayList<ActionInfo> ActionInfoList = ApiParser.getActionList((String) response, this);
                if (ActionInfoList != null) {
                    mList.addAll(ActionInfoList);
                }
                mListAdapter.notifyDataSetChanged();
                mListView.setVisibility(View.VISIBLE);
                FuncGuide.hide(processLL);
                // Example: page size 20 and 12 items returned, or a null parse, ends paging so no
                // further page is requested.
                if (ActionInfoList == null || ActionInfoList.size() < mPageSize) {
                    mListView.onLoadFinish(true);
                }
                checkActionView();
                // Only when viewing the signed-in user's own list, the first item's count is
                // compared with the stored trend number and saved only when it differs.
                if (mIsSelf && mUserId == userInfo.mId) {
                    if (ActionInfoList != null && ActionInfoList.size() > 0) {
                        int newCount = ActionInfoList.get(0).mCount;
                        if(newCount != userInfo.mTrendNum){
                            userInfo.mTrendNum = newCount;
                            UserInfoUtil.saveUserInfo(this, userInfo);
                        }
                    }
                }
                break;
            case CACHE_ID_SEND_ACTION_SUPPORT:
                // The wait dialog shown for a support send is closed before the list is refreshed.
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                mListAdapter.notifyDataSetChanged();
                break;
            default:
                // Unknown ids finish loading and are passed to the parent class.
                mListView.onLoadFinish(true);
                super.onCacheSuccess(notifyID, requestInfo, response);
                break;
        }
    }

    private void checkActionView() {
        // Shows the empty message instead of the list when the adapter holds no items.
        if (mListAdapter.getCount() == 0) {
            messageText.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            messageText.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCacheFailed(int notifyID, RequestInfo requestInfo, CacheException error) {
        // Applied to every failure before the id is checked.
        changeContentViewState(false);
        isEnd = false;
        if (notifyID == CACHE_ID_GET_ACTION_LIST) {
            // For error code 30002 only the guide is hidden and loading finished, without the
            // network-error state.
            if (error.getErrorCode() == 30002) {
                FuncGuide.hide(processLL);
                mListView.onLoadFinish();
            } else {
                FuncGuide.hide(processLL);
                changeNetworkErrorState(false);
                // On the first page the list is hidden; on later pages the items stay and the list
                // shows a load error.
                if (isClear) {
                    mListView.setVisibility(View.GONE);
                } else {
                    mListView.onLoadError();
                }
            }
        }else if(notifyID == CACHE_ID_SEND_ACTION_SUPPORT) {
            // With no network a short toast explains it; otherwise the failure toast appears only
            // if the wait dialog was still showing.
            if(!NetworkUtil.isNetworkAvailable(this)) {
                GlobalUtil.shortToast(ActionListActivity.this, R.string.toast_check_update_latest_no_network, getResources().getDrawable(R.drawable.ic_info));
                if(mDialog != null && mDialog.isShowing()){
                    mDialog.dismiss();
                }
            } else {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                    GlobalUtil.longToast(ActionListActivity.this, R.string.toast_feedback_failure, getResources().getDrawable(R.drawable.ic_no));
                }
            }
        }else {
            super.onCacheFailed(notifyID, requestInfo, error);
        }
    }
}
