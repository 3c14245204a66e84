/*
 * Screen listing the users that a given user follows, identified by the user_id extra and titled
 * by extra_title. The list loads in pages through the cache manager; each request asks for
 * pageSize entries starting at the number already shown, or at zero after a refresh.
 * onCacheSuccess parses each page and appends it to the FunListAdapter. It also tells the list
 * whether more pages exist and switches between the loading, error and empty-message views. When
 * the list belongs to the current user, it also stores that user's follow count. Each page is
 * saved to a file cache under the same key the adapter was built with.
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
import com.sohu.gamecenter.util.CacheManeger;

import java.util.ArrayList;

public final class AttentionListActivity extends AbsEnhanceListActivity {

	private static final int CACHE_USER_ATTENTION_LIST = 10023;
	private int mUserId;
	private String tittle;
	
	private LinearLayout processView;
	private LinearLayout errorProcessView;

	//当前活动状态，对象状态
	private int mStartIndex;
	private int pageSize;
	/**
	 * When true, the next request starts at offset 0 and the adapter is emptied before the
	 * response is added; the flag is cleared once a response arrives.
	 */
	public boolean isSelfClear = false;
	private TextView messageText;
	private long userId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_fans);
		
		Intent intent = getIntent();
		// Both extras are read before setupViews, which uses userId to choose the adapter and the
		// title for the title bar. A missing user_id extra makes the unboxing throw.
		userId = (Long) intent.getExtras().get("user_id");
		tittle = (String) intent.getExtras().get("extra_title");
		
		setupViews();
		FuncGuide.show(processView);
		mListView.setVisibility(View.GONE);
		setupData();
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		UserInfoUtil.getUserInfo(getApplicationContext());
		// Every return to the foreground reloads from the first page, and that includes the first
		// start, right after the request made in onCreate.
		isSelfClear = true;
		setupData();
		

	}

	@Override
	protected void setupViews() {
		super.setupViews();
		((ViewStub)findViewById(R.id.title_bar_viewstub)).inflate();
		TextView tittleText = (TextView) findViewById(android.R.id.title);
		tittleText.setText(tittle);
		View backBtn = findViewById(R.id.title_left_button);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The list is the current user's own when userId matches the logged-in id; the adapter key
		// given here matches the file-cache key used in onCacheSuccess.
		if(userId == UserInfoUtil.userInfo.mId){
			mListAdapter = new FunListAdapter(AttentionListActivity.this, "relation/attention/attelist", mListView, "attion_list_self", mIconLoadCompleteListener);
		} else {
			mListAdapter = new FunListAdapter(AttentionListActivity.this, "", mListView, "attion_list_user", mIconLoadCompleteListener);
		}
		messageText = (TextView) findViewById(R.id.message_txt);
		messageText.setVisibility(View.GONE);
		
		mListView.setAdapter(mListAdapter);
		processView = (LinearLayout) findViewById(R.id.func_guide_frame);
		errorProcessView = (LinearLayout) findViewById(R.id.fullscreen_error_area);
		
	}

	@Override
	protected void setupData() {
		pageSize = getPageSize();
		// The offset is the number of rows already loaded. Example: 20 rows loaded and a page size
		// of 20 ask for rows from offset 20.
		int count = mListAdapter.getCount();
		if(isSelfClear){
			count = 0;
		}
		RequestInfo requestInfo;
		if(userId == UserInfoUtil.userInfo.mId){
			requestInfo = RequestInfoFactory.getAttentionListRequest(this, UserInfoUtil.userInfo.mId, UserInfoUtil.userInfo.mId, count, pageSize);
		} else {
			requestInfo = RequestInfoFactory.getAttentionListRequest(this, UserInfoUtil.userInfo.mId, userId, count, pageSize);
		}
		mCacheManager.register(CACHE_USER_ATTENTION_LIST, requestInfo, this);

	}
	@Override
	public void onCacheSuccess(int notifyID, RequestInfo requestInfo,
			Object response) {
		switch (notifyID) {
		case CACHE_USER_ATTENTION_LIST:
			ArrayList<UserInfo> attentionList = null;
			attentionList = ApiParser.getAttentionList((String)response,this);
			if(isSelfClear){
				((FunListAdapter)mListAdapter).setData(null);
				isSelfClear = false;
			}
			// An empty page stops further loading; the empty message shows only if the adapter
			// also holds no rows from earlier pages.
			if(attentionList == null || attentionList.size() <= 0){
				mListView.onLoadFinish(true);
				messageText.setVisibility(mListAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
				messageText.setText("暂无关注");
			} else {
				((FunListAdapter)mListAdapter).setData(attentionList);
				// A page shorter than pageSize means the end was reached. Example: a page size of
				// 20 with 7 results stops loading, while 20 results allow another request.
				if (attentionList.size() < pageSize) {
					mListView.onLoadFinish(true);
				} else {
					mListView.onLoadComplete();
				}
				messageText.setVisibility(View.GONE);
			}
			if(userId == UserInfoUtil.userInfo.mId){
				if(attentionList != null && attentionList.size() > 0){
					// The follow count is taken from the first returned user's mAtteNum, and an
					// empty result sets it to zero. A null result leaves the count unchanged.
					UserInfoUtil.setAttenNum(getApplicationContext(), attentionList.get(0).mAtteNum);
				}else {
					if(attentionList != null && attentionList.size() == 0){
						UserInfoUtil.setAttenNum(this, 0);
					}
				}
				CacheManeger.saveToFile(getActivity(), attentionList, "attion_list_self");
			} else {
				CacheManeger.saveToFile(getActivity(), attentionList, "attion_list_user");
			}
			
			
			FuncGuide.hide(processView);
			mListView.setVisibility(View.VISIBLE);
			errorProcessView.setVisibility(View.GONE);
			break;

		default:
			super.onCacheSuccess(notifyID, requestInfo, response);
			break;
		}
	}
	@Override
	public void onCacheFailed(int notifyID, RequestInfo requestInfo,
			CacheException error) {
		// Called for every failed request id before the check below, so failures of other requests
		// also change the content view state.
		changeContentViewState(false);
		if (notifyID == CACHE_USER_ATTENTION_LIST) {
			mListView.setVisibility(View.GONE);
			FuncGuide.hide(processView);
			errorProcessView.setVisibility(View.VISIBLE);
			// Tapping the error area shows the progress view again and repeats the request with
			// the same offset rules.
			errorProcessView.setOnClickListener(new View.OnClickListener() {	
				
				@Override
				public void onClick(View arg0) {
					FuncGuide.show(processView);
					mListView.setVisibility(View.GONE);
					setupData();
				}
			});
			mListView.onLoadFinish();
		}else {
			super.onCacheFailed(notifyID, requestInfo, error);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true while adding nothing, and consuming every selection, means this screen's
		// menu has no actions.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return true;
	}

}
