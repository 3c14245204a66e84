/*
 * Shows the users that a given user follows, loaded page by page through the cache manager.
 * onCreate reads the viewed user id and title from the intent, loads the stored logged-in user,
 * builds the views, shows the loading frame and calls setupData. setupData registers one request
 * under CACHE_USER_ATTENTION_LIST, and onCacheSuccess or onCacheFailed then fills the list or
 * shows the error area. Whether the viewed id equals the logged-in id picks the adapter's cache
 * name, the request's target id and whether the follow count is saved back. isSelfClear is shared
 * by setupData and onCacheSuccess to restart paging from zero.
 */
package com.sohu.gamecenter.player.PersonalInfo;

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

/**
 * 关注列表
 *
 */
public final class AttentionListActivity extends AbsEnhanceListActivity {

	/**
	 * Notify id used both when registering the request and to route callbacks; callbacks with any
	 * other id go to the superclass.
	 */
	private static final int CACHE_USER_ATTENTION_LIST = 10023; // 关注列表
	private String tittle;
	private long userId;
	/**
	 * When true, setupData asks from position 0 and onCacheSuccess empties the adapter before the
	 * new page, then resets the flag.
	 */
	public boolean isSelfClear = false; // 是否忽略当前 listItem 的数量，清空列表
	private LinearLayout errorProcessView;
	private LinearLayout processView;
	private TextView messageText;
	private int mUserId;
	private int mStartIndex;
	private int pageSize;
	private UserInfo userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_fans);
		// Must be read before setupViews, which compares userId with the stored user; the cast
		// expects the extra to be a Long.
		userId = (Long) getIntent().getExtras().get("user_id");
		tittle = (String) getIntent().getExtras().get("extra_title");
		userInfo = UserInfoUtil.getUserInfo(this);
		// With no stored user an empty UserInfo with id 0 is used, so later userInfo.mId reads
		// never hit null.
		if (userInfo == null) {
			userInfo = new UserInfo();
			userInfo.mId = 0;
		}
		// setupViews assigns processView, so it has to run before FuncGuide.show uses it.
		setupViews();
		FuncGuide.show(processView);
		mListView.setVisibility(View.GONE);
		setupData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void setupViews() {
		super.setupViews();
		ViewStub viewStub = (ViewStub) findViewById(R.id.title_bar_viewstub);
		viewStub.inflate();
		TextView tittleText = (TextView) this.findViewById(android.R.id.title);
		tittleText.setText(tittle);
		View backBtn = this.findViewById(R.id.title_left_button);
		backBtn.setVisibility(View.VISIBLE);

		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The viewed user is the logged-in one: the adapter gets the same cache name that
		// onCacheSuccess saves to for this case.
		if (userId == userInfo.mId) {
			mListAdapter = new FunListAdapter(this,
					"relation/attention/attelist", mListView,
					"attion_list_self", imageLoader);
		} else {
			mListAdapter = new FunListAdapter(this, "", mListView,
					"attion_list_user", imageLoader);
		}
		messageText = (TextView) this.findViewById(R.id.message_txt);
		messageText.setVisibility(View.GONE);
		mListView.setAdapter(mListAdapter);
		processView = (LinearLayout) findViewById(R.id.func_guide_frame);
		errorProcessView = (LinearLayout) findViewById(R.id.fullscreen_error_area);
	}

	@Override
	protected void setupData() {
		pageSize = getPageSize();
		// The adapter's row count is the start position of the next page, so each load continues
		// after the rows already shown.
		int length = mListAdapter.getCount();
		if (isSelfClear) {
			length = 0;
		}
		RequestInfo request = null;
		// For the own list both ids are the logged-in id; otherwise the logged-in id is sent with
		// the viewed user's id.
		if (userId == userInfo.mId) {
			request = RequestInfoFactory.getAttentionListRequest(this,
					userInfo.mId, userInfo.mId, length, pageSize);
		} else {
			request = RequestInfoFactory.getAttentionListRequest(this,
					userInfo.mId, userId, length, pageSize);
		}
		mCacheManager.register(CACHE_USER_ATTENTION_LIST, request, this);
	}

	@Override
	public void onCacheSuccess(int notifyID, RequestInfo requestInfo,
			Object response) {
		switch (notifyID) {
		case CACHE_USER_ATTENTION_LIST: {
			ArrayList<UserInfo> list = ApiParser.getAttentionList(
					(String) response, this);
			// Clears the adapter through setData(null) before the fresh page, and resets the flag
			// so later loads page normally.
			if (isSelfClear) {
				((FunListAdapter) mListAdapter).setData(null);
				isSelfClear = false;
			}
			if (list != null && list.size() > 0) {
				((FunListAdapter) mListAdapter).setData(list);
				// A short page counts as the last one: with pageSize 20, a page of 7 calls
				// onLoadFinish(true), while exactly 20 keeps loading enabled.
				if (list.size() < pageSize) {
					mListView.onLoadFinish(true);
				} else {
					mListView.onLoadComplete();
				}
				messageText.setVisibility(View.GONE);
			} else {
				mListView.onLoadFinish(true);
				// The empty message shows only when the adapter holds no rows, so an empty later
				// page keeps the earlier rows on screen.
				messageText.setVisibility(mListAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
				messageText.setText("暂无关注");
			}
			// For the own list the follow count comes from the first row's mAtteNum, or 0 for an
			// empty list; a null list leaves it unchanged but the user is still saved.
			if (userId == userInfo.mId) {
				if (list != null && list.size() > 0) {
					userInfo.mAtteNum = list.get(0).mAtteNum;
				} else if (list != null && list.size() == 0) {
					userInfo.mAtteNum = 0;
				}
				UserInfoUtil.saveUserInfo(this, userInfo);
				CacheManeger.saveToFile(getActivity(), list,
						"attion_list_self");
			} else {
				CacheManeger.saveToFile(getActivity(), list, "attion_list_user");
			}
			// Leaves the loading state: the list becomes visible and the error area hidden.
			FuncGuide.hide(processView);
			mListView.setVisibility(View.VISIBLE);
			errorProcessView.setVisibility(View.GONE);
		}
			break;
		default:
			super.onCacheSuccess(notifyID, requestInfo, response);
		}

	}

	@Override
	public void onCacheFailed(int notifyID, RequestInfo requestInfo,
			CacheException error) {
		// Runs for every failure, including ids passed on to the superclass.
		changeContentViewState(false);
		if (notifyID == CACHE_USER_ATTENTION_LIST) {
			mListView.setVisibility(View.GONE);
			FuncGuide.hide(processView);
			errorProcessView.setVisibility(View.VISIBLE);
			// Tapping the error area shows the loading frame again and repeats setupData from the
			// same start position.
			errorProcessView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FuncGuide.show(processView);
					mListView.setVisibility(View.GONE);
					setupData();
				}
			});
			mListView.onLoadFinish();
		} else {
			super.onCacheFailed(notifyID, requestInfo, error);
		}

	}

	/**
	 * No items are added to the menu; returning true still reports it as handled.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Every selection is consumed with no action.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return true;
	}

}
