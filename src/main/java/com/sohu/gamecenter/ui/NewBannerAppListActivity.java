/*
 * Shows a paged list of banner apps for the category id mCid, which is taken from the launching
 * intent or from saved state. Each page is requested through mCacheManager under notify id 1000,
 * and the result arrives in onCacheSuccess or onCacheFailed. Two lists work together: mAppList is
 * shown by the adapter, while mPreLoadAppList holds items already fetched but not yet shown.
 * setupData moves up to one page from the preload list into view and then requests more.
 * onCacheSuccess splits each response between the two lists, advances mStartIndex and sets
 * mReachEnd when nothing is left over.
 */
package com.sohu.gamecenter.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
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

public final class NewBannerAppListActivity extends AbsEnhanceListActivity {
    /**
     * The adapter wraps this same list instance, so every add must be followed by
     * notifyDataSetChanged.
     */
    private ArrayList<IDataItem> mAppList;
    private ArrayList<IDataItem> mPreLoadAppList;
    /**
     * The preload count is taken at the start of setupData. onCacheSuccess uses it to work out how
     * many incoming items are still needed to fill the visible page.
     */
    private int mPreLoadSize = 0;
    /**
     * mStartIndex is the offset for the next request, equal to the shown count plus the preloaded
     * count.
     */
    private int mCid, mPageSize, mStartIndex;
	private String mTitle;
    private boolean mListLoaded,mReachEnd;
    private boolean mShowHeader;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_list);
        // A null bundle means a fresh launch, so the extras are read from the intent (cid defaults
        // to 0). Otherwise they come from the state saved in onSaveInstanceState.
        if (icicle == null) {
            Intent intent = getIntent();
            mCid = intent.getIntExtra("extra_cid", 0);
            mTitle = intent.getStringExtra("extra_title");
            
        } else {
        	mCid = icicle.getInt("extra_cid");
            mTitle = icicle.getString("extra_title");
        }
        
        mPageSize = getPageSize();
        mAppList = new ArrayList<IDataItem>();
        mPreLoadAppList = new ArrayList<IDataItem>();
        // The adapter is created before setupViews, because setupViews sets it on mListView.
        mListAdapter =new NewBannerAppListAdapter(this, mAppList,imageLoader);
        setupViews();
        setupData();
        getSohuApplication().registerOnAppInstallStateChangeListener(mOnInstallStateChangeListener);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the cid and the title are read back in onCreate.
        outState.putBoolean("extra_show_header", mShowHeader);
		outState.putString("extra_title", mTitle);
		outState.putInt("extra_cid", mCid);

        super.onSaveInstanceState(outState);
    }

    /**
     * @see android.app.Activity#onResume
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mListAdapter != null) {
        	mListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * @see android.app.Activity#onPause
     */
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

    /**
     * @see android.app.Activity#dispatchKeyEvent
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret = super.dispatchKeyEvent(event);
        return ret;
    }

    /**
     * @see android.app.Activity#dispatchTouchEvent
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
            return super.dispatchTouchEvent(event);
    }

    @Override
    protected void setupViews() {
    	super.setupViews();
        
    	if (mShowHeader) {
            ((ViewStub)findViewById(R.id.title_bar_viewstub)).inflate();
            
            ((TextView) findViewById(android.R.id.title)).setText(mTitle);
            
            View backBtn = findViewById(R.id.title_left_button);
            backBtn.setVisibility(View.VISIBLE);
            backBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                	finish();
                }
            });
    	}
        ((ViewStub)findViewById(R.id.title_bar_viewstub)).inflate();
        ((TextView) findViewById(android.R.id.title)).setText(mTitle);
        View backBtn = findViewById(R.id.title_left_button);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
            	finish();
            }
        });
        mListView.setAdapter(mListAdapter);
        // Switched back with false when the first page arrives or when any request fails.
        changeContentViewState(true);
    }

    @Override
    protected void setupData() {
    	// Once the end is reached, further load requests do nothing.
    	if (mReachEnd)
    		return;
    	mPageSize = getPageSize();
    	// start is the index where moved preload items begin, used below to remove those same
    	// items from the preload list.
    	int start = mAppList.size();
        mPreLoadSize = mPreLoadAppList.size();
        
        // Preloaded items are moved into view only while the network is available. Otherwise the
        // list waits for the request below.
        if(mPreLoadSize > 0 && NetworkUtil.isNetworkAvailable(this)) {
        	// With fewer than a page preloaded, all of them move. For example, with a page of 10
        	// and 4 preloaded, 4 move and the preload list empties.
        	if(mPreLoadSize<mPageSize) {
        		mAppList.addAll(mPreLoadAppList);
        		mPreLoadAppList.clear();
        		mListAdapter.notifyDataSetChanged();
        	}
        	else {
        		// With a page of 10 and 25 preloaded, the first 10 are shown. List.remove(Object)
        		// then drops them by equals, so 15 stay preloaded.
        		for(int i=0; i<mPageSize; i++) {
        			mAppList.add(mPreLoadAppList.get(i));
            	}
            	for(int i=0; i<mPageSize; i++) {
            		mPreLoadAppList.remove(mAppList.get(start + i));
            	}
            	
            	mListAdapter.notifyDataSetChanged();
        	}
        }
    	
        // A new request is sent on every call that passes the end check, even when the preloaded
        // items already filled a page.
        setupAppListData();
    	
    }
    
    protected void setupAppListData() {     	
    	int request_num = mPageSize;
    	// the first request also fetches a page to preload
    	if(mStartIndex == 0) 
    		request_num = mPageSize*2;
        RequestInfo requestInfo = RequestInfoFactory.getBannerAppListRequest(
        		NewBannerAppListActivity.this, mCid, mStartIndex,request_num);
        // The result comes back through onCacheSuccess or onCacheFailed with notify id 1000 and
        // this activity as the callback.
        mCacheManager.register(1000, requestInfo, this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        App app = (App) parent.getAdapter().getItem(position);
        if (app != null) {
            GlobalUtil.startAppDetailActivity(this, app, 0, "", 0, "", 0, "", 2);
        }
    }

    @Override
    public void onCacheSuccess(int notifyID, RequestInfo requestInfo, Object response) {
        switch (notifyID) {
            case 1000: {
            	final ArrayList<IDataItem> appList = ApiParser.getBannerAppList((String)response,this);
            	// For the first load, up to one page is shown and the surplus is preloaded. For
            	// example, 20 items with a page of 10 gives 10 shown and 10 preloaded.
            	if (mAppList.size() == 0) {
            		changeContentViewState(false);
            		if(appList.size()<=mPageSize) 
                		mAppList.addAll(appList);
                	else {
                		for(int i=0; i<mPageSize; i++)  
                			mAppList.add(appList.get(i));
                		for(int i=mPageSize; i<appList.size(); i++)
                			mPreLoadAppList.add(appList.get(i));
                	}
            		
                    mListAdapter.notifyDataSetChanged();
                    
                } else {
                	if (appList != null && appList.size() > 0) {
                		// If setupData already moved a full page, all new items are preloaded.
                		// Otherwise only the gap is filled: with a page of 10 and 4 moved, 6 are
                		// shown and the rest are preloaded. Fewer than 6 are all shown.
                		if(mPreLoadSize >= mPageSize)
                    		mPreLoadAppList.addAll(appList);
                    	else 
                    	{
                    		if(appList.size()>=(mPageSize-mPreLoadSize)) {
                    			for(int i=0; i<(mPageSize-mPreLoadSize); i++)
                        			mAppList.add(appList.get(i));
                    			for(int i=(mPageSize-mPreLoadSize); i<appList.size(); i++)
                        			mPreLoadAppList.add(appList.get(i));
                    		}
                    		else {
                    			mAppList.addAll(appList);
                    		}
                    	}
                        mListAdapter.notifyDataSetChanged();
                        mListView.onLoadComplete();
                	}
                	
                }
            	
            	new AsyncTask<Void, Void, Void>() 
				{
				@Override
				protected Void doInBackground(Void... voids) {
					try {
						App tmpAppInfo;
						for(int i=0;i<mPreLoadAppList.size();i++){
							tmpAppInfo = (App) mPreLoadAppList.get(i);
							Thread.sleep(50);
						}
					} catch (Exception e) {
						Log.e("call onCacheSuccess",e.getMessage());
					}
					
					return null;
				}

			}.execute();
            	
                // This uses the adapter's count plus the preload size. After a first load of 10
                // shown and 10 preloaded, the next request starts at 20.
                mStartIndex = mListAdapter.getCount()+mPreLoadAppList.size();
                // If a response leaves nothing preloaded, no further pages are requested. For
                // example, a first load of 7 items with a page of 10 shows all 7 and ends paging.
                if (appList == null || mPreLoadAppList.size() == 0) {
                	mReachEnd = true;
                    mListView.onLoadFinish();
                }
                break;
            }
            default:
            	super.onCacheSuccess(notifyID, requestInfo, response);
                break;
        }
    }

    @Override
    public void onCacheFailed(int notifyID, RequestInfo requestInfo, CacheException error) {
    	// This runs for every failure, whatever the notify id.
    	changeContentViewState(false);
        switch (notifyID) {
            case 1000: {
            	if (((CacheException) error).getErrorCode() == 30002) {
            		// For error code 30002, the list is marked complete while preloaded items
            		// remain to serve another page, and finished when none remain.
            		if(mPreLoadAppList.size()!=0)
	                    mListView.onLoadComplete();
            		else
            			mListView.onLoadFinish();
	            } else {
	            	// Other errors after the first request show the list's load error. On the
	            	// first load, the superclass handles them.
	            	if(mStartIndex > 0 )
	            		mListView.onLoadError(); 
	            	else
	            		super.onCacheFailed(notifyID, requestInfo, error);
	            }
            	break;
            }
            default:
            	super.onCacheFailed(notifyID, requestInfo, error);
                break;
        }
    }

    /**
     * Only installs refresh the list; uninstalls and updates are ignored. It is registered in
     * onCreate and removed in onDestroy.
     */
    private final SohuApplication.OnAppInstallStateChangeListener mOnInstallStateChangeListener = 
    				new SohuApplication.OnAppInstallStateChangeListener() {

        @Override
        public void onChange(boolean isInstall, String packageName, boolean updateChange) {
        	GlobalUtil.logV("call OnAppInstallStateChangeListener in NewAppListActivity");
            if (isInstall) {
                if (mListAdapter != null) {
                    mListAdapter.notifyDataSetChanged();
                }
            }
        }
    };
}
