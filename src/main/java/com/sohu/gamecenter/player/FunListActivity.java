/*
 * Shows a paged list of one user's fans, using the shared FunListAdapter. onCreate reads the user
 * id, title and notification flag, shows the loading guide with the list hidden, and asks for a
 * page. onResume sets isClear and asks again from offset 0, so the list is rebuilt each time the
 * screen returns; on first launch both onCreate and onResume send a request. setupData registers
 * the request with the cache manager under CACHE_USER_FUN_LIST. onCacheSuccess parses and appends
 * rows, decides whether paging has ended and, for the signed-in user's own list, stores the fan
 * counts; onCacheFailed shows an error area that retries when tapped.
 */
package com.sohu.gamecenter.player;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.api.ApiParser;
import com.sohu.gamecenter.api.RequestInfoFactory;
import com.sohu.gamecenter.cache.RequestInfo;
import com.sohu.gamecenter.cache.exception.CacheException;
import com.sohu.gamecenter.player.model.UserInfo;
import com.sohu.gamecenter.ui.AbsEnhanceListActivity;
import com.sohu.gamecenter.ui.FuncGuide;
import com.sohu.gamecenter.ui.MainActivity;
import com.sohu.gamecenter.util.CacheManeger;

import java.util.ArrayList;

/**
 * 社交——用户粉丝列表Activity页面设置
 */
public final class FunListActivity extends AbsEnhanceListActivity {
    private long userId;
    private String tittle;
    /**
     * Notify id that tags the fan-list request, so the cache callbacks can tell its replies from
     * those the base class handles.
     */
    private static final int CACHE_USER_FUN_LIST = 2;
    private TextView messageText;
    private RequestInfo requestInfo;
    private int pageSize;
    private LinearLayout processView;
    private LinearLayout errorProcessView;
    /**
     * While true, the next request starts at offset 0 and the next successful reply empties the
     * adapter before adding rows; it is reset to false once that clearing is done.
     */
    private Boolean isClear = false;
    /**
     * Set from the "isNotification" extra; when true, onDestroy opens MainActivity.
     */
    private boolean isNotifi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 1.去掉窗口的标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 2.将布局layout绑定到activity中
        setContentView(R.layout.activity_user_fans);
        // 3.初始化
        userId = (Long) getIntent().getExtras().get("user_id");
        tittle = (String) getIntent().getExtras().get("extra_title");
        isNotifi = getIntent().getBooleanExtra("isNotification", false);
        setupViews();
        // The loading guide stays up, with the list hidden, until a reply arrives or the request
        // fails.
        FuncGuide.show(processView);
        mListView.setVisibility(View.GONE);
        setupData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isClear = true;
        setupData();
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        ((ViewStub) findViewById(R.id.title_bar_viewstub)).inflate();
        TextView tittleText = (TextView) findViewById(android.R.id.title);
        tittleText.setText(tittle);
        View backBtn = findViewById(R.id.title_left_button);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FunListActivity.this.finish();
            }
        });
        // Passing "relation/attention/fanslist" as the view kind makes the adapter show follow
        // buttons; "fans_list_self" is the cache key the adapter updates when a follow state
        // changes.
        mListAdapter = new FunListAdapter(this, "relation/attention/fanslist", mListView, "fans_list_self",
                this.mIconLoadCompleteListener);
        mListView.setAdapter(mListAdapter);
        processView = (LinearLayout) findViewById(R.id.func_guide_frame);
        errorProcessView = (LinearLayout) findViewById(R.id.fullscreen_error_area);
        messageText = (TextView) findViewById(R.id.message_txt);
        messageText.setVisibility(View.GONE);
    }

    @Override
    protected void setupData() {
        // The start offset is the number of rows already held, so paging continues where the list
        // ends; with 20 rows loaded the next page starts at 20, or at 0 after onResume sets
        // isClear.
        pageSize = getPageSize();
        int start = mListAdapter.getCount();
        if (isClear) {
            start = 0;
        }
        if (userId == UserInfoUtil.userInfo.mId) {
            requestInfo = RequestInfoFactory.getFunListRequest(this, UserInfoUtil.userInfo.mId,
                    UserInfoUtil.userInfo.mId, start, pageSize);
        } else {
            requestInfo = RequestInfoFactory.getFunListRequest(this, UserInfoUtil.userInfo.mId, userId, start, pageSize);
        }
        mCacheManager.register(CACHE_USER_FUN_LIST, requestInfo, FunListActivity.this);
    }

    @Override
    public void onCacheSuccess(int notifyID, RequestInfo requestInfo, Object response) {
        switch (notifyID) {
            case CACHE_USER_FUN_LIST:
                final ArrayList<UserInfo> funsList = ApiParser.getFunList((String) response, this);
                // Old rows are removed only when the new reply arrives, so they stay visible while
                // the request runs.
                if (isClear) {
                    ((FunListAdapter) mListAdapter).setData(null);
                    isClear = false;
                }
                if (funsList != null && funsList.size() > 0) {
                    ((FunListAdapter) mListAdapter).setData(funsList);
                    // A page shorter than pageSize is taken as the last one: with pageSize 20, a
                    // reply of 12 rows ends paging, while exactly 20 rows leaves the list ready to
                    // load more.
                    if (funsList.size() < pageSize) {
                        mListView.onLoadFinish(true);
                    } else {
                        mListView.onLoadComplete();
                    }
                    messageText.setVisibility(View.GONE);
                } else {
                    // A null or empty result also ends paging. The empty message shows only when no
                    // rows are listed.
                    mListView.onLoadFinish(true);
                    messageText.setVisibility(mListAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
                    messageText.setText("暂无粉丝");
                }
                // The page just parsed, which may be null, is saved under the "fans_list_self" key
                // whichever user's list is shown.
                CacheManeger.saveToFile(getActivity(), funsList, "fans_list_self");
                FuncGuide.hide(processView);
                mListView.setVisibility(View.VISIBLE);
                errorProcessView.setVisibility(View.GONE);
                // Only for the signed-in user's own list: the fan count is taken from the first
                // row's mFansNum, an empty list sets it to 0, a null list leaves it unchanged, and
                // the new-fan count is reset to 0 in every case.
                if (userId == UserInfoUtil.userInfo.mId) {
                    if (funsList != null && funsList.size() > 0) {
                        UserInfoUtil.setFansNum(this, funsList.get(0).mFansNum);
                    } else if (funsList != null && funsList.size() == 0) {
                        UserInfoUtil.setFansNum(this, 0);
                    }
                    UserInfoUtil.setNewFanNum(this, 0);
                }
                break;
            default:
                super.onCacheSuccess(notifyID, requestInfo, response);
        }
    }

    @Override
    public void onCacheFailed(int notifyID, RequestInfo requestInfo, CacheException error) {
        // This runs for every failed request, before the id is checked.
        changeContentViewState(false);
        if (notifyID == CACHE_USER_FUN_LIST) {
            mListView.setVisibility(View.GONE);
            FuncGuide.hide(processView);
            errorProcessView.setVisibility(View.VISIBLE);
            // A tap on the error area shows the loading guide again and re-requests; isClear is
            // not changed, so the offset is again the current row count.
            errorProcessView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    FuncGuide.show(processView);
                    mListView.setVisibility(View.GONE);
                    setupData();
                }
            });
        } else {
            super.onCacheFailed(notifyID, requestInfo, error);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return true;
    }

    @Override
    protected void onDestroy() {
        // A screen opened from a notification brings up MainActivity as it closes.
        if (isNotifi) {
            Intent intent = new Intent(getActivity(), MainActivity.class);
            startActivity(intent);
        }
        super.onDestroy();
    }
}
