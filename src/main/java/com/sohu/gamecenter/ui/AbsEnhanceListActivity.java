/*
 * Extends the base activity with an EnhanceListView as its content view, paging and deferred list
 * refreshes. Adapter refreshes go through mListHandler messages 1000 and 1001. While the list
 * scrolls, a message is posted again after 200 ms instead of refreshing, so notifyDataSetChanged
 * runs only once scrolling is idle. A download-finish receiver, registered in onResume and
 * unregistered in onPause, posts 1001. Load-more calls setupData again, and the image pause flags
 * survive recreation through the saved state.
 */
package com.sohu.gamecenter.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.sohu.gamecenter.Constants;
import com.sohu.gamecenter.ui.view.EnhanceListView;
import com.sohu.gamecenter.util.GlobalUtil;
import com.sohu.gamecenter.util.NetworkUtil;
import com.sohu.imageloader.core.assist.PauseOnScrollListener;

public abstract class AbsEnhanceListActivity extends AbsEnhanceActivity
		implements AdapterView.OnItemClickListener {
	protected static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";
	protected static final String STATE_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING";
	protected EnhanceListView mListView;
	/**
	 * listView is never assigned here, and applyScrollListener skips it while it is null.
	 */
	protected AbsListView listView;
	protected BaseAdapter mListAdapter;
	// refreshes the list, postponed while the list is scrolling
	protected Handler mListHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			// Pending copies are removed before posting again, so at most one stays queued and
			// repeated requests during a scroll collapse into one refresh.
			case 1000: {
				if (mInScroll) {
					removeMessages(1000);
					sendEmptyMessageDelayed(1000, 200L);
				} else {
					if (mListAdapter != null) {
						mListAdapter.notifyDataSetChanged();
					}
				}
			}
				break;
			case 1001: {
				if (mInScroll) {
					removeMessages(1001);
					sendEmptyMessageDelayed(1001, 200L);
				} else {
					if (mListAdapter != null) {
						mListAdapter.notifyDataSetChanged();
					}
				}
			}
				break;
			}
		}
	};
	/**
	 * Set by ListViewOnScrollListener: true in any non-idle scroll state.
	 */
	protected boolean mInScroll;
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			String action = intent.getAction();
			GlobalUtil.logV("receive broadcast:" + intent.getAction());
			if (TextUtils.equals(action, "sohu.intent.action.DOWNLOAD_FINISH")) {
				// Removing first means several broadcasts in a row queue only one refresh.
				mListHandler.removeMessages(1001);
				mListHandler.sendEmptyMessage(1001);
			}
		}
	};

	/**
	 * Passed to PauseOnScrollListener. With these defaults, image loading continues during a slow
	 * scroll and pauses during a fling.
	 */
	protected boolean pauseOnScroll = false;
	protected boolean pauseOnFling = true;
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registration happens on each resume and unregistration on each pause, so the calls stay
		// balanced. Broadcasts sent while paused are not received.
		applyScrollListener();
		registerIntentReceivers();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterIntentReceivers();
	}

	private void registerIntentReceivers() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("sohu.intent.action.DOWNLOAD_FINISH");
		registerReceiver(mReceiver, filter);
	}

	private void unregisterIntentReceivers() {
		unregisterReceiver(mReceiver);
	}

	@Override
	protected void setupViews() {
		super.setupViews();
		// The layout must have an EnhanceListView with id android.R.id.list. Otherwise the cast
		// fails, or the next line throws on null.
		mListView = (EnhanceListView) findViewById(android.R.id.list);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(new ListViewOnScrollListener());
		mListView
				.setOnLoadMoreListener(new EnhanceListView.OnLoadMoreListener() {
					@Override
					public void onLoadMore() {
						// Constants.isLoadMore is set to true only when the intent's load_mose
						// extra is true; it is never reset here.
						boolean load_more = getIntent().getBooleanExtra(
								"load_mose", false);
						if (load_more) {
							Constants.isLoadMore = true;
						}
						setupData();
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	protected View getContentView() {
		return mListView;
	}

	protected int getPageSize() {
		int pageSize = 15;
		// The page size is 15 by default and 30 when NetworkUtil reports type 2.
		switch (NetworkUtil.getNetworkType(this)) {
		case 2: {
			pageSize = 30;
		}
			break;
		}
		return pageSize;
	}

	private void applyScrollListener() {
		if (listView != null) {
			listView.setOnScrollListener(new PauseOnScrollListener(imageLoader, pauseOnScroll, pauseOnFling));
		}
	}

	public class ListViewOnScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }

        @Override
        public void onScrollStateChanged(final AbsListView view, final int scrollState) {
        	if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
        		mInScroll = true;
			} else {
				mInScroll = false;
			}
        	
            // Any scroll state change also hides the soft keyboard when a view has focus.
            final InputMethodManager inputManager = (InputMethodManager)
                    getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            
            if (getWindow().getCurrentFocus() != null) {
            	inputManager.hideSoftInputFromWindow(getWindow()
                        .getCurrentFocus().getWindowToken(), 0);
			}
        }
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(STATE_PAUSE_ON_SCROLL, pauseOnScroll);
		outState.putBoolean(STATE_PAUSE_ON_FLING, pauseOnFling);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// When a key is missing, the default matches the field's initial value.
		pauseOnScroll = savedInstanceState
				.getBoolean(STATE_PAUSE_ON_SCROLL, false);
		pauseOnFling = savedInstanceState.getBoolean(STATE_PAUSE_ON_FLING,
				true);
	}
	
}
