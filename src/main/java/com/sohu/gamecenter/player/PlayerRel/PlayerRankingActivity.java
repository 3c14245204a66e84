/*
 * Shows one player ranking, whose id and title come from the launching intent's extras. Each call
 * to getData registers a request for the list and shows the loading frame while it runs. A success
 * saves the parsed list to a file and fills the adapter. A failure shows an error area, and
 * tapping it calls getData again. While the list scrolls, adapter refreshes are postponed until it
 * is idle.
 */
package com.sohu.gamecenter.player.PlayerRel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.api.ApiParser;
import com.sohu.gamecenter.api.RequestInfoFactory;
import com.sohu.gamecenter.cache.RequestInfo;
import com.sohu.gamecenter.cache.exception.CacheException;
import com.sohu.gamecenter.player.PersonalInfo.UserInfoUtil;
import com.sohu.gamecenter.player.model.UserInfo;
import com.sohu.gamecenter.ui.AbsEnhanceListActivity;
import com.sohu.gamecenter.ui.FuncGuide;
import com.sohu.gamecenter.ui.view.EnhanceListView;
import com.sohu.gamecenter.util.CacheManeger;

import java.util.ArrayList;

public final class PlayerRankingActivity extends AbsEnhanceListActivity implements View.OnClickListener {

	private EnhanceListView mTypeCateListView;
	private String rankingId;
	private String ranKingName;
	private LinearLayout processView;
	private LinearLayout errorProcessView;

	/**
	 * Notify ID for the ranking request. The other two values are matched against view tags in
	 * mFramClickListener.
	 */
	private final int PLAY_RANKING_LIST = 0;
	private final int PLAYER_SAME_INTERESTS = 1;
	private final int PLAYER_INVENT_BY_PHONEBOOK = 2;

	/** 滚动的时候不刷新, 滚动的时候将背景图片掐掉 */
	protected PlayerRankingListAdapter mAdapter;
	protected boolean mInScroll;
	/**
	 * Messages 1000 and 1001 behave the same way. While scrolling, each replaces its pending copy
	 * with one posted 200 ms later, so notifyDataSetChanged runs only once the list stops.
	 */
	protected Handler mListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				if (mInScroll) {
					removeMessages(1000);
					sendEmptyMessageDelayed(1000, 200);
				} else {
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
				}
				break;
			case 1001:
				if (mInScroll) {
					removeMessages(1001);
					sendEmptyMessageDelayed(1001, 200);
				} else {
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
				}
				break;
			}
		}
	};

	private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
		// Any non-idle state marks the adapter as scrolling. Going idle clears that flag and posts
		// an immediate refresh. Every state change also hides the soft keyboard if a view has
		// focus.
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				mAdapter.setScrollState(true);
				mInScroll = true;
			} else {
				mAdapter.setScrollState(false);
				mInScroll = false;
				mListHandler.removeMessages(1000);
				mListHandler.sendEmptyMessage(1000);
			}
			InputMethodManager inputManager = (InputMethodManager) getBaseContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (getWindow().getCurrentFocus() != null) {
				inputManager.hideSoftInputFromWindow(getWindow().getCurrentFocus()
						.getWindowToken(), 0);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {

		}
	};

	private View.OnClickListener mFramClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			// Views using this listener must carry an Integer tag, because the tag is unboxed
			// directly.
			int viewTag = (Integer) view.getTag();
			
			switch (viewTag) {
			case PLAYER_SAME_INTERESTS:
				startActivity(new Intent(PlayerRankingActivity.this, PlayerInterestsActivity.class));
				break;
			case PLAYER_INVENT_BY_PHONEBOOK:
				startActivity(new Intent(PlayerRankingActivity.this, PlayerPhoneBookActivity.class));
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player_ranking_info);

		Intent intent = getIntent();
		// The activity must be started with extras holding the String values rankingId and
		// rankingName.
		rankingId = (String) intent.getExtras().get("rankingId");
		ranKingName = (String) intent.getExtras().get("rankingName");
		setUpViews();
		getData();
	}

	@Override
	protected void onResume() {
		// getData also runs on every resume. On first start onResume follows onCreate, so the
		// request is registered twice.
		getData();
		super.onResume();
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
	public void onClick(View arg0) {
		
	}

	public void setUpViews() {
		// 标题
		ViewStub viewStub = (ViewStub) findViewById(R.id.title_bar_viewstub);
		View titleView = viewStub.inflate();

		TextView tv = (TextView) titleView.findViewById(android.R.id.title);
		tv.setText(ranKingName);

		View backBtn = (View) findViewById(R.id.title_left_button);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTypeCateListView = (EnhanceListView) findViewById(R.id.player_ranking_listView);
	    mTypeCateListView.setOnScrollListener(mScrollListener);
	}

	private void getData() {
		UserInfo userInfo = UserInfoUtil.getUserInfo(getApplicationContext());
		// Always asks with the fixed arguments 0 and 10, and this activity has no code that loads
		// further pages.
		RequestInfo requestInfo = RequestInfoFactory.getPlayerRankingInfo(getApplicationContext(),
				userInfo, rankingId, 0, 10);
		mCacheManager.register(PLAY_RANKING_LIST, requestInfo, this);
		processView = (LinearLayout) findViewById(R.id.func_guide_frame);
		errorProcessView = (LinearLayout) findViewById(R.id.fullscreen_error_area);
		// While loading, only the guide frame is visible: the list and the error area are hidden.
		FuncGuide.show(processView);
		errorProcessView.setVisibility(View.GONE);
		mTypeCateListView.setVisibility(View.GONE);
	}

	@Override
	public void onCacheSuccess(final int notifyID, RequestInfo requestInfo, Object response) {
		if (notifyID == PLAY_RANKING_LIST) {
			ArrayList<UserInfo> userInfoList = ApiParser.getPlayerRankingInfo(response.toString(),
					getApplicationContext());
			// The parsed list is saved under the ranking name before it is checked for null or
			// emptiness.
			CacheManeger.saveToFile(getActivity(), userInfoList, ranKingName);
			// An empty result keeps whatever adapter was already set, and the list is still made
			// visible.
			if (userInfoList != null && userInfoList.size() > 0) {
				mAdapter = new PlayerRankingListAdapter(this, userInfoList, imageLoader, ranKingName, mTypeCateListView);
				mTypeCateListView.setAdapter(mAdapter);
				mTypeCateListView.onLoadFinish(true);
			}
			FuncGuide.hide(processView);
			mTypeCateListView.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onCacheFailed(int notifyID, RequestInfo requestInfo, CacheException error) {
		if (notifyID == PLAY_RANKING_LIST) {
			// On failure only the error area is shown, and tapping it retries through getData.
			mTypeCateListView.setVisibility(View.GONE);
			FuncGuide.hide(processView);
			errorProcessView.setVisibility(View.VISIBLE);
			errorProcessView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getData();
				}
			});
		}
	}
}
