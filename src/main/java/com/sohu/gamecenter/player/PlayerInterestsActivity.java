/*
 * Shows a paged list of players the user may be interested in, backed by PlayerInterestAdapter.
 * onResume sets isClear and calls setupData, which shows the progress frame, hides the list and
 * registers a request for one page. onCacheSuccess parses the reply, clears the adapter once if
 * isClear is set, appends the rows, and either ends paging or keeps it open depending on the page
 * size. A failed request shows an error area that retries on tap. Icon loads and scroll-idle
 * events both post message 1000, and the handler holds the refresh back while the list is
 * scrolling.
 */
package com.sohu.gamecenter.player;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.sohu.gamecenter.player.model.UserInfo;
import com.sohu.gamecenter.ui.AbsEnhanceListActivity;
import com.sohu.gamecenter.ui.FuncGuide;
import com.sohu.gamecenter.util.CacheManeger;
import com.sohu.gamecenter.util.GlobalUtil;
import com.sohu.gamecenter.util.IconCache;

import java.util.ArrayList;

public class PlayerInterestsActivity extends AbsEnhanceListActivity {
	/**
	 * Notify id that tells this list's responses apart in the cache callbacks.
	 */
	private static final int PLAY_INTEREST_LIST = 0x0c;
	private PlayerInterestAdapter mAdapter; // list的适配器
	private int mPageSize; // 每页大小
	private TextView messageText; // 消息提示
	private LinearLayout processView;
	private LinearLayout errorProcessView;// 出错显示
	private String titleName;// 显示标题名称
	/**
	 * Set by onResume and cleared after the first successful reply. While true, setupData requests
	 * from offset 0 and the reply replaces the rows instead of being appended to them.
	 */
	private Boolean isClear = false;
	/**
	 * Written by the scroll listener and read by mListHandler to hold back refreshes.
	 */
	protected boolean mInScroll;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player_interest);
		titleName = (getResources().getString(R.string.player_interest_fm));
		setupViews();
	}

	@Override
	protected void setupViews() {
		super.setupViews();
		// 标题
		TextView bartitletx;
		ViewStub viewStub = (ViewStub) findViewById(R.id.title_bar_viewstub);
		View v = viewStub.inflate();
		bartitletx = (TextView) v.findViewById(android.R.id.title);
		bartitletx.setText(titleName);
		final View backBtn = findViewById(R.id.title_left_button);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		processView = (LinearLayout) findViewById(R.id.func_guide_frame);
		errorProcessView = (LinearLayout) findViewById(R.id.fullscreen_error_area);
		mListView.setOnScrollListener(mScrollListener);
		mAdapter = new PlayerInterestAdapter(this, mIconLoadCompleteListener,
				mListView, titleName);
		mListView.setAdapter(mAdapter);
		mPageSize = getPageSize();
		messageText = (TextView) findViewById(R.id.message_txt);
		messageText.setVisibility(View.GONE);
	}

	@Override
	protected void setupData() {
		// The offset is the number of rows already loaded. With 20 rows and a page size of 20 the
		// next request starts at 20, and with isClear it starts at 0.
		int nIndex = mAdapter.getCount();
		if (isClear) {
			nIndex = 0;
		}
		FuncGuide.show(processView);
		mListView.setVisibility(View.GONE);
		// Runs just before UserInfoUtil.userInfo is passed into the request.
		UserInfoUtil.getUserInfo(getApplicationContext());
		RequestInfo requestInfo = RequestInfoFactory
				.getPlayerInterestList(getApplicationContext(),
						UserInfoUtil.userInfo, nIndex, mPageSize);
		// Passing this routes the reply to onCacheSuccess or onCacheFailed under
		// PLAY_INTEREST_LIST.
		mCacheManager.register(PLAY_INTEREST_LIST, requestInfo, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isClear = true;
		setupData();
	}

	@Override
	public void onCacheSuccess(int notifyID, RequestInfo requestInfo,
							   Object response) {
		if (PLAY_INTEREST_LIST == notifyID) {
			ArrayList<UserInfo> playerInterestInfo = ApiParser
					.getPlayerInterestList(response.toString(),
							getApplicationContext());
			// Empties the old rows only when this reply is the first page after a resume.
			if (isClear) {
				mAdapter.setData(null);
				isClear = false;
			}
			if (playerInterestInfo != null && playerInterestInfo.size() > 0) {
				mAdapter.setData(playerInterestInfo);
				// 判断返回数目，从而决定是否提示以修改样式
				if (playerInterestInfo.size() < mPageSize) {
					// 没有数据可加载了
					mListView.onLoadFinish(true);
				} else {
					// A full page may have more behind it, so paging stays open. With a page size
					// of 20, a reply of 20 lands here and a reply of 12 takes onLoadFinish(true)
					// instead.
					mListView.onLoadComplete();
				}
				// 写入本地缓存
				CacheManeger.saveToFile(getActivity(), playerInterestInfo,
						titleName);
				messageText.setVisibility(View.GONE);
			}else {
				// An empty or unparsable reply also stops paging, and shows the empty message when no rows are loaded.
				mListView.onLoadFinish(true);
				messageText.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
				messageText.setText("暂没有找到可能感兴趣的玩家");
			}
			FuncGuide.hide(processView);
			errorProcessView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCacheFailed(int notifyID, RequestInfo requestInfo,
			CacheException error) {
		if (PLAY_INTEREST_LIST == notifyID) {
			// Retrying by tap leaves isClear as it was, so a failed first load retries from offset
			// 0.
			mListView.setVisibility(View.GONE);
			FuncGuide.hide(processView);
			errorProcessView.setVisibility(View.VISIBLE);
			errorProcessView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setupData();
				}
			});
		}
	}

	/**
	 * 列表加载图标的完成监听
	 */
	protected final IconCache.OnIconLoadCompleteListener mIconLoadCompleteListener = new IconCache.OnIconLoadCompleteListener() {

		@Override
		public void onLoadComplete(String url, boolean success,
                                   Drawable drawable) {
			if (success) {
				// Removing before sending merges a burst of completed icon loads into one pending
				// refresh.
				mListHandler.removeMessages(1000);
				mListHandler.sendEmptyMessage(1000);
			} else {
				GlobalUtil.logV("icon drawable load failure: " + url);
			}
		}
	};
	/**
	 * 刷新列表的handle
	 */
	protected Handler mListHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				// While scrolling, the refresh is pushed back 200 ms and repeats until scrolling
				// stops.
				if (mInScroll) {
					removeMessages(1000);
					sendEmptyMessageDelayed(1000, 200);
				} else {
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
				}
				break;
			// Handled the same way as 1000.
			case 1001:
				if (mInScroll) {
					removeMessages(1001);
					sendEmptyMessageDelayed(
							1001, 200);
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

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Any non-idle state, such as a touch scroll or a fling, counts as scrolling.
			if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				mAdapter.setScrollState(true);
				mInScroll = true;
			} else {
				mAdapter.setScrollState(false);
				mInScroll = false;
				// On idle, an immediate refresh redraws the rows so their icons go through the
				// listener-backed lookup.
				mListHandler.removeMessages(1000);
				mListHandler.sendEmptyMessage(1000);
			}
			// 滑动隐藏软键盘
			InputMethodManager inputManager = (InputMethodManager) getBaseContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Only hides the keyboard when some view has focus, because the window token comes
			// from the focused view.
			if (getWindow().getCurrentFocus() != null) {
				inputManager.hideSoftInputFromWindow(getWindow()
						.getCurrentFocus().getWindowToken(), 0);
			}

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};

}
