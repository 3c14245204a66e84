/*
 * Shows the apps of one category as a paged list, fetching batches through the cache manager and
 * keeping up to a page ahead in a preload buffer. onCreate reads the category id and title from
 * the intent or saved state, builds the adapter over mAppList and calls setupData. setupData moves
 * up to a page from the buffer into the visible list and then requests more. onCacheSuccess splits
 * each response between the visible list and the buffer and advances mStartIndex. Install events
 * from the application object refresh the rows; the listener is registered in onCreate and removed
 * in onDestroy.
 */
package com.sohu.gamecenter.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.SohuApplication;
import com.sohu.gamecenter.api.ApiParser;
import com.sohu.gamecenter.api.RequestInfoFactory;
import com.sohu.gamecenter.cache.RequestInfo;
import com.sohu.gamecenter.cache.exception.CacheException;
import com.sohu.gamecenter.model.App;
import com.sohu.gamecenter.model.IDataItem;
import com.sohu.gamecenter.util.GlobalUtil;
import com.sohu.gamecenter.util.NetworkUtil;

import java.util.ArrayList;

public final class NewCategoryAppListActivity extends AbsEnhanceListActivity {

	
	/**
	 * mAppList backs the adapter; mPreLoadAppList holds fetched items that are not yet shown.
	 */
	private ArrayList<IDataItem> mAppList;
	private ArrayList<IDataItem> mPreLoadAppList;
	/**
	 * Snapshot of the buffer size taken in setupData before each request. onCacheSuccess uses it
	 * to decide how much of the response fills the visible page.
	 */
	private int mPreLoadSize = 0;

	private int mPageSize;

	private boolean mListLoaded;

	private boolean mReachEnd;
	/**
	 * Offset for the next request, equal to the shown items plus the buffered ones.
	 */
	private int mStartIndex;

	private int mCid;
	private String mTitle;
	private boolean mShowHeader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_list);

		// Initialization
		if (savedInstanceState == null) {
			Intent intent = getIntent();
			mCid = intent.getIntExtra("extra_cid", 0);
			mTitle = intent.getStringExtra("extra_title");
		} else {
			mCid = savedInstanceState.getInt("extra_cid");
			mTitle = savedInstanceState.getString("extra_title");
		}

		mPageSize = getPageSize();
		mAppList = new ArrayList<IDataItem>();
		mPreLoadAppList = new ArrayList<IDataItem>();
		mListAdapter = new NewCategoryAppListAdapter(this, mAppList, imageLoader);

		setupViews();
		setupData();

		// Paired with the removal in onDestroy so the application object does not keep a listener
		// from a destroyed activity.
		getSohuApplication().registerOnAppInstallStateChangeListener(mOnInstallStateChangeListener);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("extra_show_header", mShowHeader);
		outState.putInt("extra_cid", mCid);
		outState.putString("extra_title", mTitle);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Redraws the rows so that install or download changes made while the activity was paused
		// show up.
		if (mListAdapter != null) {
			mListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		getSohuApplication().removeOnAppInstallStateChangeListener(mOnInstallStateChangeListener);

		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void setupViews() {

		super.setupViews();

		if (mShowHeader) {
			((ViewStub) findViewById(R.id.title_bar_viewstub)).inflate();

			((TextView) findViewById(android.R.id.title)).setText(mTitle);

			View view = findViewById(R.id.title_left_button);
			view.setVisibility(View.VISIBLE);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}

		((ViewStub) findViewById(R.id.title_bar_viewstub)).inflate();

		((TextView) findViewById(android.R.id.title)).setText(mTitle);

		View view = findViewById(R.id.title_left_button);
		view.setVisibility(View.VISIBLE);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mListView.setAdapter(mListAdapter);
		// 加载内容View
		changeContentViewState(true);
	}

	@Override
	protected void setupData() {
		// Once the end is reached, no items are moved and no requests are sent.
		if (!mReachEnd) {
			mPageSize = getPageSize();
			int startallsize = mAppList.size();

			mPreLoadSize = mPreLoadAppList.size();
			if (mPreLoadSize > 0 && NetworkUtil.isNetworkAvailable(this)) {
				// With a page size of 10 and 6 items buffered, all 6 are moved. With 15 buffered,
				// the first 10 are appended and then removed from the buffer by matching each
				// moved object.
				if (mPreLoadSize < mPageSize) {
					mAppList.addAll(mPreLoadAppList);
					mPreLoadAppList.clear();
					mListAdapter.notifyDataSetChanged();

				} else {
					for (int index = 0; index < mPageSize; index++) {
						mAppList.add(mPreLoadAppList.get(index));
					}

					for (int index = 0; index < mPageSize; index++) {
						mPreLoadAppList.remove(mAppList.get(startallsize + index));
					}

					mListAdapter.notifyDataSetChanged();
				}
			}

			setupAppListData();
		}
	}

	protected void setupAppListData() {
		// the first request also fetches a page to preload
		int request_num = mPageSize;
		// The first request asks for two pages, for example 20 items from index 0 with a page size
		// of 10, so one page can be shown and one buffered.
		if (mStartIndex == 0) {
			request_num = mPageSize * 2;	
		}		
		RequestInfo request = RequestInfoFactory.getCategoryAppListRequest(this, mCid, mStartIndex, request_num);
		// The id 1000 is what onCacheSuccess and onCacheFailed switch on to recognise this
		// request.
		mCacheManager.register(1000, request, this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		App app = (App) parent.getAdapter().getItem(position);
		if (app != null) {
			GlobalUtil.startAppDetailActivity(this,	app, 0, "",
					0, "",
					0, "",
					2);
		}

	}

	@Override
	public void onCacheSuccess(int notifyID, RequestInfo request, Object result) {
		switch (notifyID) {
		case 1000: {
			ArrayList<IDataItem> appList = ApiParser
					.getCategoryAppList((String) result, this);
			// First response: one page is shown and the rest is buffered. For example, 20 items
			// with a page size of 10 gives 10 shown and 10 buffered.
			if (mAppList.size() == 0) {
				// 加载内容View
				changeContentViewState(false);
				if (appList.size() <= mPageSize) {
					mAppList.addAll(appList);
				} else {
					for (int index = 0; index < mPageSize; index++) {
						mAppList.add(appList.get(index));
					}

					for (int index = mPageSize; index < appList.size(); index++) {
						mPreLoadAppList.add(appList.get(index));
					}
				}

				mListAdapter.notifyDataSetChanged();

			} else if (appList != null && appList.size() > 0) {

				// Later responses fill whatever part of the page setupData could not fill from the
				// buffer. With a page size of 10 and a snapshot of 6, 6 were already shown, so 4
				// of a 10-item response are shown and 6 are buffered.
				if (mPreLoadSize >= mPageSize) {
					mPreLoadAppList.addAll(appList);
				} else {
					if (appList.size() >= (mPageSize - mPreLoadSize)) {
						for (int index = 0; index < (mPageSize - mPreLoadSize); index++) {
							mAppList.add(appList.get(index));
						}

						for (int index = (mPageSize - mPreLoadSize); index < appList.size(); index++) {
							mPreLoadAppList.add(appList.get(index));
						}
					} else {
						mAppList.addAll(appList);
					}
				}

				mListAdapter.notifyDataSetChanged();
				mListView.onLoadComplete();
			}

			// For example, 10 shown plus 10 buffered gives a next request offset of 20.
			mStartIndex = mListAdapter.getCount() + mPreLoadAppList.size();
			

			// An empty buffer after a response is taken to mean no more data, so paging stops.
			if (appList == null || mPreLoadAppList.size() == 0) {
				mReachEnd = true;
				// Remove footer
				mListView.onLoadFinish(true);
			}

		}
			break;
		default:
			super.onCacheSuccess(notifyID, request, result);
			break;
		}
	}

	@Override
	public void onCacheFailed(int notifyID, RequestInfo request, CacheException error) {
		// 加载内容View
		changeContentViewState(false);
		if (notifyID == 1000) {
			// For error code 30002, the footer is completed if buffered items remain, otherwise
			// loading is marked finished.
			if (error.getErrorCode() == 30002) {
				if (mPreLoadAppList.size() != 0) {
					mListView.onLoadComplete();
				} else {
					mListView.onLoadFinish();
				}
			} else if (mStartIndex > 0) {
				mListView.onLoadError();
			} else {
				super.onCacheFailed(notifyID, request, error);
			}
		} else {
			super.onCacheFailed(notifyID, request, error);
		}

	}

	private final SohuApplication.OnAppInstallStateChangeListener mOnInstallStateChangeListener = new SohuApplication.OnAppInstallStateChangeListener() {

		@Override
		public void onChange(boolean add, String packageName, boolean replace) {
			GlobalUtil.logV("call OnAppInstallStateChangeListener in NewAppListActivity");
			// Only installs (add is true) trigger a refresh; removals are ignored here.
			if (add && mListAdapter != null) {
				mListAdapter.notifyDataSetChanged();
			}
		}
	};
}
