/*
 * Shows the apps stored in the Ignores content provider as a list and keeps that list in step with
 * app installs. setupData queries the whole table once and hands the cursor to
 * IgnoreAppListAdapter, which registers a content observer and is refreshed on resume. An
 * install-state listener, registered in onCreate and removed in onDestroy, deletes the changed
 * package's row and refreshes the adapter. Tapping a row opens the app's detail screen.
 */
package com.sohu.gamecenter.ui;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.SohuApplication;
import com.sohu.gamecenter.cache.RequestInfo;
import com.sohu.gamecenter.cache.exception.CacheException;
import com.sohu.gamecenter.download.Ignores;
import com.sohu.gamecenter.model.App;
import com.sohu.gamecenter.util.GlobalUtil;

/**
 * App列表界面
 */
public class IgnoredAppListActivity extends AbsEnhanceListActivity {

    /**
     * Any install-state change, whether an install or an uninstall, deletes the package's ignore
     * row. isInstall and updateChange are never consulted.
     */
    private SohuApplication.OnAppInstallStateChangeListener mInstallListener 
    = new SohuApplication.OnAppInstallStateChangeListener() {

		@Override
		public void onChange(boolean isInstall, String packageName,
				boolean updateChange) {
			String where = "package_name = ?";
			// String.valueOf turns a null package name into the text "null", so that delete
			// matches no real package rather than failing on a null argument.
			getContentResolver().delete(Ignores.CONTENT_URI, where, new String[] { String.valueOf(packageName) });
			if (mListAdapter != null) {
	        	((IgnoreAppListAdapter)mListAdapter).refreshData();
	        }
		}
    	
    };
    
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Window features must be requested before setContentView, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.activity_list);
        // setupData attaches the adapter and listeners to mListView, so the views must be set up
        // first.
        setupViews();
        setupData();
        
        // This is registered after setupData, so the adapter already exists when the listener
        // first runs.
        getSohuApplication().registerOnAppInstallStateChangeListener(mInstallListener);
    }

    /**
     * @see android.app.Activity#onResume
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the cursor on every return to the screen, so rows deleted while the activity
        // was hidden disappear.
        if (mListAdapter != null) {
        	((IgnoreAppListAdapter)mListAdapter).refreshData();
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
    	// The adapter's observer is unregistered and the listener removed before
    	// super.onDestroy(), so neither calls back into a destroyed activity.
    	if (mListAdapter != null) {
    		((IgnoreAppListAdapter)mListAdapter).unregisterContentObserver();
    	}
    	
    	getSohuApplication().removeOnAppInstallStateChangeListener(mInstallListener);
    	
    	super.onDestroy();
    }

    @Override
    protected void setupViews() {
    	super.setupViews();
        
        ((ViewStub)findViewById(R.id.title_bar_viewstub)).inflate();
        
        ((TextView) findViewById(android.R.id.title)).setText(R.string.title_ignore);
        
        View backBtn = findViewById(R.id.title_left_button);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void setupData() {
    	super.setupData();
    	
        // get data from db and load into adapter
        Cursor cursor = getContentResolver().query(
                Ignores.CONTENT_URI, 
                null,
                null, 
                null, 
                null);
        
        // The cursor is handed to the adapter and is not closed in this class.
        mListAdapter = new IgnoreAppListAdapter(this, cursor,imageLoader);
        if (mListAdapter != null) {
        	((IgnoreAppListAdapter)mListAdapter).registerContentObserver();
        }
        
        // The empty message is decided only here, from the row count of the first query.
        if (cursor.getCount() == 0) {
        	showFullText(true);
        	setFullText(R.string.full_text_no_ignored_app);
        }
        
        // The whole table is loaded in one query with no paging, so the list is marked finished at
        // once.
        mListView.onLoadFinish();
        mListView.setOnItemClickListener(this);
        mListView.setAdapter(mListAdapter);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any state other than 0 (idle) means touch-scrolling or flinging. On returning to
				// idle, pending message 1000 copies are removed before a new one is sent, so at
				// most one is queued.
				if (scrollState != 0) {
					((IgnoreAppListAdapter) mListAdapter).setScrollState(true);
					mInScroll = true;
				} else {
					((IgnoreAppListAdapter) mListAdapter).setScrollState(false);
					mInScroll = false;
					mListHandler.removeMessages(1000);	
					mListHandler.sendEmptyMessage(1000);
				}
				
				// Any scroll state change hides the soft keyboard, but only when a view in the
				// window holds focus.
				InputMethodManager inputManager =(InputMethodManager)getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
		        if(getWindow().getCurrentFocus()!=null){
		        	inputManager.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);  
		        }
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        App app = (App) parent.getAdapter().getItem(position);
        // A null item at this position opens nothing.
        if (app != null) {
            GlobalUtil.startAppDetailActivity(this, app,
                    5, getString(R.string.menu_manager),
                    110, getString(R.string.menu_local_manage),
                    110, getString(R.string.local_manage_my_collect),
                    2);
        }
    }

    @Override
    public void onCacheSuccess(int notifyID, RequestInfo requestInfo, Object response) {
        super.onCacheSuccess(notifyID, requestInfo, response);
    }

    @Override
    public void onCacheFailed(int notifyID, RequestInfo requestInfo, CacheException error) {
        super.onCacheFailed(notifyID, requestInfo, error);
    }

}
