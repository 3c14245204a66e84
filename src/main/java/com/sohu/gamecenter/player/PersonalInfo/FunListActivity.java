/*
 * Shows a paged list of a user's fans. onCreate reads the viewed user's id and the title from the
 * intent and loads the stored logged-in user, or a placeholder with id 0. It then builds the views
 * and calls setupData, which registers a fan-list request with the cache manager; onCacheSuccess
 * or onCacheFailed receives the reply. The isClear flag links onResume to the next success:
 * onResume sets it and requests again from 0, and the success handler empties the adapter once
 * before appending. When the list is the logged-in user's own, each success also updates the
 * stored fan counters.
 */
package com.sohu.gamecenter.player.PersonalInfo;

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

/*******************************************************************************
 * 粉丝/关注
 * 
 */
public final class FunListActivity extends AbsEnhanceListActivity {
    /**
     * Notify id that ties the request from setupData to its branches in onCacheSuccess and
     * onCacheFailed; other ids go to the superclass.
     */
    private static final int CACHE_USER_FUN_LIST = 2;

    private RequestInfo requestInfo;
    private LinearLayout processView;
    private LinearLayout errorProcessView;
    private int pageSize;
    private UserInfo userInfo;
    private long userId;

    /**
     * While true, setupData passes 0 rows, and the next successful reply empties the adapter
     * before adding rows and then resets the flag.
     */
    private Boolean isClear = false;

    private TextView messageText; // 返回结果
    private boolean isNotifi; // 是否是通知栏

    private String tittle;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_user_fans);

        // The intent must carry "user_id" as a Long; a missing extra unboxes null and throws.
        userId = (Long) getIntent().getExtras().get("user_id");
        tittle = (String) getIntent().getExtras().get("extra_title");
        // With no stored user, id 0 is compared against userId in the self checks below.
        userInfo = UserInfoUtil.getUserInfo(this);
        if (userInfo == null) {
            userInfo = new UserInfo();
            userInfo.mId = 0;
        }

        // True when opened from the notification bar; onDestroy then starts MainActivity.
        isNotifi = getIntent().getBooleanExtra("isNotification", false);
        setupViews();

        // The list stays hidden behind the progress frame until onCacheSuccess or onCacheFailed
        // swaps them.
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
            @Override
            public void onClick(final View v) {
                finish();
            }
        });

        // This view key is not the attention-list key, so the adapter shows follow buttons on
        // every row except the logged-in user's; "fans_list_self" is passed on as the cache name
        // used when a follow state changes.
        mListAdapter = new FunListAdapter(this, "relation/attention/fanslist",
                mListView, "fans_list_self", imageLoader);
        mListView.setAdapter(mListAdapter);
        
        processView = (LinearLayout) findViewById(R.id.func_guide_frame);
        errorProcessView = (LinearLayout) findViewById(R.id.fullscreen_error_area);
        messageText = (TextView) findViewById(R.id.message_txt);
        messageText.setVisibility(View.GONE);
    }

    @Override
    protected void setupData() {
        pageSize = getPageSize();

        // The count passed to the request is the number of rows already listed, or 0 when isClear
        // is set. For example, with 20 rows listed it is 20, but after onResume it is 0.
        int count = mListAdapter.getCount();
        if (isClear) {
            count = 0;
        }

        if (userId == userInfo.mId) {
            requestInfo = RequestInfoFactory.getFunListRequest(this,
                    userInfo.mId, userInfo.mId, count, pageSize);
        } else {
            requestInfo = RequestInfoFactory.getFunListRequest(this,
                    userInfo.mId, userId, count, pageSize);
        }

        // Registers this activity as the listener, so the reply arrives in onCacheSuccess or
        // onCacheFailed with CACHE_USER_FUN_LIST.
        mCacheManager.register(CACHE_USER_FUN_LIST, requestInfo, this);
    }

    @Override
    public void onCacheSuccess(final int notifyID, final RequestInfo request,
            final Object result) {
        ArrayList<UserInfo> list;
        switch (notifyID) {
        case CACHE_USER_FUN_LIST:
            list = ApiParser.getFunList((String) result, this);
            // The flag is cleared only when the reply comes, so empty-then-append happens once per
            // refresh.
            if (isClear) {
                ((FunListAdapter) mListAdapter).setData(null);
                isClear = false;
            }

            if (list != null && list.size() > 0) {
                ((FunListAdapter) mListAdapter).setData(list);
                // A short page marks the end. With pageSize 20, a page of 13 calls
                // onLoadFinish(true), while a full page of 20 leaves loading open.
                if (list.size() < pageSize) {
                    // 显示列表底部提示信息
                    mListView.onLoadFinish(true);
                } else {
                    mListView.onLoadComplete();
                }
                messageText.setVisibility(View.GONE);
            } else {
                // A null or empty page ends loading; the "no fans" text shows only when no rows are
                // listed, e.g. after a refresh that returns nothing.
                mListView.onLoadFinish(true);
                messageText.setVisibility(mListAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
                messageText.setText("暂无粉丝");
            }

            // Saves only the page just received, not the whole adapter list.
            CacheManeger.saveToFile(getActivity(), list, "fans_list_self");

            FuncGuide.hide(processView);
            mListView.setVisibility(View.VISIBLE);
            errorProcessView.setVisibility(View.GONE);
            // Counters are kept only for the logged-in user's own list. New fans reset to 0, and
            // the total comes from the first row's mFansNum; it is set to 0 for an empty page and
            // left unchanged when parsing gave null.
            if (userId == userInfo.mId) {
                userInfo.mNewFansNum = 0;
                if (list != null && list.size() > 0) {
                    userInfo.mFansNum = list.get(0).mFansNum;
                } else if (list != null && list.size() == 0) {
                    userInfo.mFansNum = 0;
                }
                UserInfoUtil.saveUserInfo(this, userInfo);
            }
            break;
        default:
            super.onCacheSuccess(notifyID, request, result);
            break;
        }
    }

    @Override
    public void onCacheFailed(final int notifyID, final RequestInfo request,
            final CacheException exception) {
        changeContentViewState(false);
        if (notifyID == CACHE_USER_FUN_LIST) {
            mListView.setVisibility(View.GONE);
            FuncGuide.hide(processView);
            errorProcessView.setVisibility(View.VISIBLE);
            // Tapping the error area shows the progress frame again and repeats setupData with the
            // current isClear and row count.
            errorProcessView.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View arg0) {
                    FuncGuide.show(processView);
                    mListView.setVisibility(View.GONE);
                    setupData();
                }
            });
        } else {
            super.onCacheFailed(notifyID, request, exception);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Consumes every menu selection without acting on it.
        return true;
    }

    @Override
    protected void onDestroy() {
        // When opened from a notification, MainActivity is started on the way out.
        if (isNotifi) {
            Intent intent = new Intent(getActivity(), MainActivity.class);
            startActivity(intent);
        }
        super.onDestroy();

    }
}
