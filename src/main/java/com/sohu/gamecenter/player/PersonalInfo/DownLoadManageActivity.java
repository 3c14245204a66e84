/*
 * Lists this app's downloads in a two-group expandable list. Group 0 is backed by a
 * download-manager cursor of in-progress entries. Group 1 holds APK files found on disk whose
 * package is not installed or is installed at a lower version code. A background thread scans for
 * those files and then registers cache request 1000 for server data. onCacheSuccess or
 * onCacheFailed marks the data loaded and posts MSG_LOADED, and the handler copies the shared
 * mDownloadedAppList into group 1 on the main thread. A download-success broadcast or an
 * install-state change clears the loaded flag and runs the scan again, while long-clicks open a
 * SingleChoiceDialog whose choices map by index to command ids.
 */
package com.sohu.gamecenter.player.PersonalInfo;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.SohuApplication;
import com.sohu.gamecenter.api.ApiParser;
import com.sohu.gamecenter.api.RequestInfoFactory;
import com.sohu.gamecenter.cache.RequestInfo;
import com.sohu.gamecenter.cache.exception.CacheException;
import com.sohu.gamecenter.download.DownloadManager;
import com.sohu.gamecenter.download.Downloads;
import com.sohu.gamecenter.model.App;
import com.sohu.gamecenter.model.Group;
import com.sohu.gamecenter.model.IDataItem;
import com.sohu.gamecenter.provider.PackageInfo;
import com.sohu.gamecenter.ui.AbsManageActivity;
import com.sohu.gamecenter.ui.dialog.SingleChoiceDialog;
import com.sohu.gamecenter.ui.download.DownloadGroupAdapter;
import com.sohu.gamecenter.ui.util.ComparatorFactory;
import com.sohu.gamecenter.ui.view.PinnedExpandableListView;
import com.sohu.gamecenter.util.ApkUtil;
import com.sohu.gamecenter.util.FileUtil;
import com.sohu.gamecenter.util.GlobalUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

public final class DownLoadManageActivity extends AbsManageActivity {

	private ExpandableListView mDownloadList;
	protected BaseExpandableListAdapter mDownloadAdapter;
	protected BaseExpandableListAdapter mLocalAdapter;
	/**
	 * Holds exactly two groups in a fixed order, downloading at index 0 and downloaded at index 1;
	 * getDownloadingGroup and getDownloadedGroup depend on that order.
	 */
	private ArrayList<Group> mDownloadGroupList;
	private DownloadManager mDownloadManager;
	private Cursor mDownloadingCursor;
	private SingleChoiceDialog mDialog;
	/**
	 * Column indexes are cached once when the cursor is created and read by the long-click handler
	 * after it has moved the cursor to a row.
	 */
	private int mIdColumnId;
	private int mTitleColumnId;
	private int mStatusColumnId;
	
	/**
	 * Set when a scan starts and cleared by the thread itself when it ends, so setupDownloadedData
	 * can tell whether a scan is still running.
	 */
	private DownloadedAppLoadThread mDownloadedAppLoadThread;
	/**
	 * Shared by the loader thread, the main thread and the cache callbacks; every block that
	 * iterates or modifies it locks the list itself.
	 */
	private ArrayList<App> mDownloadedAppList;
	/**
	 * Becomes true once request 1000 has finished, whether it succeeded or failed; while true,
	 * setupDownloadedData reposts MSG_LOADED instead of rescanning.
	 */
	private boolean mDownloadedLoaded;
	private final int MSG_LOADED = 1;
    private MyDataSetObserver mDataSetObserver = new MyDataSetObserver();

	private class DownloadedAppLoadThread extends Thread {
		public void run(){
			//set low priority
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			// Scans the external download directory and the app's private files directory for .apk
			// files and merges the results into one list.
			ArrayList<File> files = FileUtil.getFiles(new File(Environment.getExternalStorageDirectory(), "/sohu.gamecenter/download"), ".apk", false);
			ArrayList<File> cacheFiles = FileUtil.getFiles(getFilesDir(), ".apk", false);
			files.addAll(cacheFiles);
			ArrayList<App> appList = new ArrayList<App>();
			App app;
			// Takes a snapshot, keyed by file path, of the previous results under the lock, so
			// files already parsed reuse their App objects, ratings included, instead of being
			// parsed again.
			HashMap<String, App> appMap = new HashMap<String, App>();
			synchronized (mDownloadedAppList) {
				for (App a : mDownloadedAppList) {
					appMap.put(a.mFilePath, a);
				}
			}
			ArrayList<App> requestappList = new ArrayList<App>();
			for (File file : files) {
				// The lookup uses the absolute path, so a match needs mFilePath to hold an
				// absolute path.
				app = appMap.get(file.getAbsolutePath());
				if (app == null) {
					// Only files parsed for the first time go into requestappList, and they go in
					// even if the version check below leaves them out of the list.
					app = ApkUtil.getApkFileInfo(DownLoadManageActivity.this, file, false);
					// http request
					if (app != null) {
					    requestappList.add(app);
					}
				}
				if (app != null){
					int version = GlobalUtil.getVersionCode(DownLoadManageActivity.this, app.mPackageName);
					// For example, installed version 3 with file version 5 is listed, installed 5
					// with file 5 is dropped, and a package reported as 0 or less is listed.
					if (version <=0 || version < app.mVersionCode) {
						appList.add(app);
					}
				}
			}
			appMap.clear();
			String[] packageNames = new String[requestappList.size()];
			int size = requestappList.size();
			for(int i = 0; i < size; i++){
				packageNames[i] = requestappList.get(i).mPackageName;
			}
			Comparator<App> comparator = ComparatorFactory.createNameComparator(1);
			// The contents are swapped and sorted in one locked block, so readers that lock the
			// list never see it half rebuilt.
			synchronized (mDownloadedAppList) {
				mDownloadedAppList.clear();
				mDownloadedAppList.addAll(appList);
				Collections.sort(mDownloadedAppList, comparator);
			}
			// The request is registered even when packageNames is empty; group 1 is only filled
			// after its callback posts MSG_LOADED.
			mCacheManager.register(1000, RequestInfoFactory.getAppListRequest(DownLoadManageActivity.this, packageNames), DownLoadManageActivity.this);
			// Clearing the reference lets a later setupDownloadedData start a new scan.
			mDownloadedAppLoadThread = null;
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_expandable_list);
		View titleBarButton = findViewById(R.id.title_bar_area);
		TextView title = (TextView) titleBarButton.findViewById(android.R.id.title);
		title.setText(R.string.menu_download_manage);
		ImageButton titleBtn = (ImageButton) titleBarButton.findViewById(R.id.title_left_button);
		titleBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The list view must be found before setupDownloadViews, which casts it and installs
		// listeners on it, and the list must exist before setupDownloadData starts the thread that
		// locks it.
		mDownloadList = (ExpandableListView) findViewById(android.R.id.list);
		mDownloadManager = DownloadManager.getInstance(getApplicationContext());
		mDownloadedAppList = new ArrayList<App>();
		setupDownloadViews();
		
		getSohuApplication().registerOnAppInstallStateChangeListener(mDownloadOnInstallStateChangeListener);
		setupDownloadData();
		// The receiver is registered after the groups and adapter are built, because its handler
		// uses both.
		registerDownloadIntentReceivers();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// When the user arrives from a download notification, the flag is consumed and the list is
		// redrawn.
		if (getSohuApplication().isFromDownloadNotification()) {
			getSohuApplication().setFromDownloadNotification(false);
			if (mDownloadAdapter!= null) {
				mDownloadAdapter.notifyDataSetChanged();
			}
		}
		
    	// Re-attaches the observers that onPause removed, then requeries so changes made while
    	// paused are shown.
    	if (haveCursor()) {
    		mDownloadingCursor.registerDataSetObserver(mDataSetObserver);
    		if (mDownloadAdapter != null) {
    	        ((DownloadGroupAdapter) mDownloadAdapter).registerContentObserver();
    		}
   			refresh();
    	}
    	
    	// Drops downloaded entries whose files were deleted while the activity was in the
    	// background.
    	if (mDownloadedAppList != null && mDownloadedAppList.size() > 0) {
    	    refreshDownloaded();
    	}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
    	// Mirrors onResume so the cursor and adapter observers are attached only while the
    	// activity is in the foreground.
    	if (haveCursor()) {
    		mDownloadingCursor.unregisterDataSetObserver(mDataSetObserver);
    		if (mDownloadAdapter != null) {
    	        ((DownloadGroupAdapter) mDownloadAdapter).unregisterContentObserver();
    		}
    	}
	}
	
	@Override
	protected void onDestroy() {
		// Removes the listener and the receiver that onCreate registered.
		getSohuApplication().removeOnAppInstallStateChangeListener(mDownloadOnInstallStateChangeListener);
		unregisterDownloadIntentReceivers();
		super.onDestroy();
	}
	
	
	@Override
	protected void setupData() {
		super.setupData();
	}
	
	@Override
	protected void setupViews() {
		super.setupViews();
	}
	
	protected void setupDownloadData() {
		
    	// Status 1 is given to group 0 and status 0 to group 1; elsewhere 3 is set when a group
    	// turns out empty and 1 when it has rows.
    	mDownloadGroupList = new ArrayList<Group>();
    	Group group = new Group();
    	group.mTitle = getString(R.string.download_manage_group_downloading);
    	group.mStatus = 1;
    	mDownloadGroupList.add(group);
    	group = new Group();
    	group.mTitle = getString(R.string.download_manage_group_downloaded);
    	group.mStatus = 0;
    	mDownloadGroupList.add(group);
		
		// Downloading data comes first, because it creates mDownloadAdapter, which the downloaded
		// path later notifies.
		setupDownloadingData();
		setupDownloadedData();
		
		changeContentViewState(false);
	}
	
	
	
	
    protected void setupDownloadViews() {
		super.setupViews();

		LayoutInflater inflater = LayoutInflater.from(this);
		View pinnedHeader = inflater.inflate(R.layout.list_item_group, mDownloadList, false);
		((PinnedExpandableListView)mDownloadList).setPinnedHeaderView(pinnedHeader);
		mDownloadList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				
				int index = groupPosition;
				Group group = (Group) mDownloadAdapter.getGroup(groupPosition);
				// Only child clicks in group 0 open details; the method returns true in every
				// case, so every child click is treated as handled.
				if (group.mStatus == 1 && index == 0) {
					Long downloadId = mDownloadAdapter.getChildId(groupPosition, childPosition);
					if (downloadId > 0) {
						// Package info is looked up through the download's content URI; if none
						// exists, a toast is shown instead of opening details.
						PackageInfo packageInfo = PackageInfo.getPackageInfoByDownload(getContentResolver(), ContentUris.withAppendedId(
			                    Downloads.CONTENT_URI, downloadId));
						if (packageInfo == null) {
							GlobalUtil.shortToast(DownLoadManageActivity.this, R.string.toast_not_app_detail);
						}
						else {
							App app = new App();
							app.mPackageName = packageInfo.getPackageName();
							app.mName = packageInfo.getAppName();
							app.mGameId = packageInfo.getAppId();
							app.mVersionCode = packageInfo.getVerCode();
							GlobalUtil.startAppDetailActivity(DownLoadManageActivity.this, app, 5
									, getString(R.string.menu_manager), 111
									, getString(R.string.menu_download_manage), 0, ""
									, 2);
						}
					}
				}
				return true;
			}
		});
		
		mDownloadList.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				// Tracks the inherited mInScroll flag and hides the soft keyboard on every change
				// of scroll state.
				if (scrollState != SCROLL_STATE_IDLE) {
					mInScroll = true;
				}
				else {
					mInScroll = false;
				}
				
				InputMethodManager inputManager = (InputMethodManager) getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				if (getWindow().getCurrentFocus() != null) {
					inputManager.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
				}
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
		});
		
		mDownloadList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(final AdapterView<?> parent, View view, int position, long id) {
				
				ExpandableListView mList = (ExpandableListView) parent;
				// Turns the flat position into a packed position; a child index of -1 means a
				// group header, and returning false leaves that long-click unhandled.
				int currentPosition = ExpandableListView.getPackedPositionChild(mList.getExpandableListPosition(position));
				if (currentPosition == -1) {
					return false;
				}
				
				int groupPosition = ExpandableListView.getPackedPositionGroup(mList.getExpandableListPosition(position));
				if (groupPosition == 0) {
					int itemsId;
					long downloadId;
					String titleString;
					final int[] cmds;
					// The adapter moves the shared cursor to the row, and the values are then read
					// straight from mDownloadingCursor, so the adapter must be built on this same
					// cursor.
					if (((DownloadGroupAdapter) mDownloadAdapter).moveCursorToChildPosition(groupPosition, currentPosition)) {
						downloadId = mDownloadingCursor.getLong(mIdColumnId);
						titleString = mDownloadingCursor.getString(mTitleColumnId);
						int status = mDownloadingCursor.getInt(mStatusColumnId);
						// The order of each cmds array must match the order of items in its string
						// array, because onClick maps the chosen index straight to cmds[which].
						if (DownloadManager.isDownloadRunning(status)) {
							itemsId = R.array.dialog_download_downloading;
							cmds = new int[]{
						            R.id.menu_download_list_pause,
						            R.id.menu_download_list_delete,
						            R.id.menu_download_list_detail
						    };
						}
						else if (DownloadManager.isDownloadError(status)) {
							itemsId = R.array.dialog_download_error;
							cmds = new int[]{
						            R.id.menu_download_list_retry,
						            R.id.menu_download_list_delete,
						            R.id.menu_download_list_detail
						    };
						}
						else if (DownloadManager.isDownloadQueue(status)) {
							itemsId = R.array.dialog_download_queue;
							cmds = new int[]{
						            R.id.menu_download_list_pause,
						            R.id.menu_download_list_delete,
						            R.id.menu_download_list_detail
						    };
						}
						else {
							itemsId = R.array.dialog_download_pause;
							cmds = new int[]{
						            R.id.menu_download_list_resume,
						            R.id.menu_download_list_delete,
						            R.id.menu_download_list_detail
						    };
						}
						
						if (itemsId != -1) {
							
							mDialog = new SingleChoiceDialog(DownLoadManageActivity.this);
							mDialog.setTitle(titleString);
							// The download id is kept on the dialog so the DOWNLOAD_SUCCESS
							// receiver can dismiss it once that download finishes.
							mDialog.setDownloadId(downloadId);
							mDialog.setItems(itemsId, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									int cmd = cmds[which];
									// Package info is looked up again at click time; if it no
									// longer exists, the choice does nothing, delete included.
									PackageInfo packageInfo = PackageInfo.getPackageInfoByDownload(getContentResolver(), ContentUris.withAppendedId(
						                    Downloads.CONTENT_URI, downloadId));

									if (packageInfo == null) {
										return;
									}
									if(cmd == R.id.menu_download_list_resume){
										packageInfo.resumeDownload(DownLoadManageActivity.this, downloadId);
									}else if(cmd == R.id.menu_download_list_retry){
										packageInfo.restartDownload(DownLoadManageActivity.this, downloadId);
									}else if(cmd == R.id.menu_download_list_pause){
										packageInfo.pauseDownload(DownLoadManageActivity.this, downloadId);
									}else if(cmd == R.id.menu_download_list_delete){
										deleteDownloadingListApkFile(titleString, downloadId);
									}else if(cmd == R.id.menu_download_list_detail){

										App app = new App();
										app.mPackageName = packageInfo.getPackageName();
										app.mName = packageInfo.getAppName();
										app.mGameId = packageInfo.getAppId();
										app.mVersionCode = packageInfo.getVerCode();
										GlobalUtil.startAppDetailActivity(DownLoadManageActivity.this, app, 5
												, getString(R.string.menu_manager), 111
												, getString(R.string.menu_download_manage), 0, ""
												, 2);
									}
								}
							});
							mDialog.show();
						}
					}
				}
				else {
					int itemsId;
					final int[] cmds = new int[]{
				            R.id.menu_fragment_download_manage_install,
				            R.id.menu_download_list_delete
				    };
					// Children of group 1 are App objects; a null child leaves the long-click
					// unhandled.
					final App app = (App) mDownloadAdapter.getChild(groupPosition, currentPosition);
					if (app == null) {
						return false;
					}
					else {
						itemsId = R.array.dialog_downloaded;
					}
					mDialog = new SingleChoiceDialog(DownLoadManageActivity.this);
					mDialog.setTitle(app.mName);
					mDialog.setItems(itemsId, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							int cmd = cmds[which];
							if (cmd == R.id.menu_fragment_download_manage_install ) {
								GlobalUtil.startApkInstallActivity(DownLoadManageActivity.this, app.mPackageName, app.mVersionCode, Uri.fromFile(new File(app.mFilePath)));
							}
							else if (cmd == R.id.menu_download_list_delete) {
								// The child position is passed on, and the completion listener
								// removes that index from the group's app list.
								deleteDownloadListApkFile(app, currentPosition);
							}
						}
					});
					mDialog.show();
				}
				return true;
			}
		});
		changeContentViewState(true);
	}
    
    private void setupDownloadingData() {
    	
    	// The query keeps only downloads visible in the downloads UI, applies status filter 55,
    	// orders by _id, and projects the columns the adapter and the long-click handler read.
    	final DownloadManager.Query baseQuery = new DownloadManager.Query().setOnlyIncludeVisibleInDownloadsUi(true);
    	mDownloadingCursor = mDownloadManager.query(baseQuery.setFilterByStatus(55).orderBy(
    			"_id", 1),
                new String[] { "_id", "title", "description",
                "total_bytes", "current_bytes",
                "status" });

    	if (haveCursor()) {
    		
    		// Hands the cursor's lifecycle to the activity.
    		startManagingCursor(mDownloadingCursor);
    		mIdColumnId = mDownloadingCursor.getColumnIndexOrThrow("_id");
    		mTitleColumnId = mDownloadingCursor.getColumnIndexOrThrow("title");
    		mStatusColumnId = mDownloadingCursor.getColumnIndexOrThrow("status");
    		
    		// The same adapter is stored both in the inherited mAdapter and in mDownloadAdapter,
    		// built from the group list and the cursor.
    		mAdapter = mDownloadAdapter = new DownloadGroupAdapter(this, mDownloadGroupList, mDownloadingCursor, imageLoader, mDownloadList);
    		
    		mDownloadList.setAdapter(mDownloadAdapter);
    		ensureDownloadGroupExpand();

    	}
    	
	}

    
    private void setupDownloadedData() {
    	
		// Once loaded, the cached list is only re-posted; otherwise a scan starts unless one is
		// still running, in which case a trigger that arrives mid-scan starts nothing new.
		if (mDownloadedLoaded) {
			mDownloadHandler.sendEmptyMessage(MSG_LOADED);
		}
		else if (mDownloadedAppLoadThread == null || !mDownloadedAppLoadThread.isAlive()) {
			try {
				mDownloadedAppLoadThread = new DownloadedAppLoadThread();
				mDownloadedAppLoadThread.start();
			} catch (Exception e) {
				GlobalUtil.logE(e.getMessage(), e);
			}
			
		}
    	
    	
    }
    
    
    private void deleteDownloadListApkFile(final App app, final int position) {
    	
    	// Runs after the inherited deleteApkFile completes; only the group's list is changed, and
    	// refreshDownloaded later drops the matching entry from mDownloadedAppList once its file
    	// no longer exists.
    	OnDeleteApkFileListener myListener = new OnDeleteApkFileListener() {
			
			@Override
			public void onComplete() {
				Group group = getDownloadedGroup();
				group.mAppList.remove(position);
				if (group.mAppList.size() == 0) {
					group.mStatus = 3;
				}
				GlobalUtil.shortToast(DownLoadManageActivity.this, getString(R.string.toast_delete_success, app.mName)
						, getResources().getDrawable(R.drawable.ic_yes));
				// Announces the deletion with refresh_flag set to false.
				Intent intent = new Intent("sohu.intent.action.ACTION_DELETE");
				intent.putExtra("refresh_flag", false);
				sendBroadcast(intent);
				mDownloadAdapter.notifyDataSetChanged();
			}
		};
		deleteApkFile(app, position, myListener);
    }
    
    
    private void deleteDownloadingListApkFile(final String name, long downloadId) {
    	
    	OnDeleteApkFileListener myListener = new OnDeleteApkFileListener() {
			
			@Override
			public void onComplete() {
				GlobalUtil.shortToast(DownLoadManageActivity.this, getString(R.string.toast_delete_success, name)
						, getResources().getDrawable(R.drawable.ic_yes));
				mDownloadAdapter.notifyDataSetChanged();
			}
		};
		deleteDownloadingApkFile(name, downloadId, myListener);
    }
    

    private Group getDownloadingGroup() {
    	// Returns null before setupDownloadData has built the group list.
    	return mDownloadGroupList != null ? mDownloadGroupList.get(0) : null;
    }
    
    private Group getDownloadedGroup() {
    	return mDownloadGroupList != null ? mDownloadGroupList.get(1) : null;
    }
    
    private boolean haveCursor() {
    	return mDownloadingCursor != null;
    }
    
    private void refresh() {
		mDownloadingCursor.requery();
    }
    
    /**
     * Rebuilds group 1 and redraws only when entries were removed; for example, with four apps and
     * one file deleted, the size goes from 4 to 3 and the group is refilled, while with no
     * deletions nothing is redrawn.
     */
    private void refreshDownloaded() {
    	synchronized (mDownloadedAppList) {
			int oldSize = mDownloadedAppList.size();
			App app;
			for (Iterator<App> iter = mDownloadedAppList.iterator(); iter.hasNext();) {
				app = iter.next();
				if (!new File(app.mFilePath).exists()) {
					iter.remove();
				}
			}
			if (oldSize != mDownloadedAppList.size()) {
				Group group = getDownloadedGroup();
				group.mAppList.clear();
				if (mDownloadedAppList.size() == 0) {
					// An empty list leaves the group cleared and marks it with status 3.
					group.mStatus = 3;
				}
				else {
					group.mAppList.addAll(mDownloadedAppList);
				}
				mDownloadAdapter.notifyDataSetChanged();
			}
		}
	}
    

    private void ensureDownloadGroupExpand() {
    	
    	// Posted so the groups are expanded after the adapter has been attached to the list.
    	mDownloadList.post(new Runnable() {
    		public void run() {
    			if (mDownloadAdapter.getGroupCount() == 0) {
    				return;
    			}
    			for (int i = 0; i < mDownloadAdapter.getGroupCount(); i++) {
    				mDownloadList.expandGroup(i);
    			}
    		}
    	});
    }
    
    private void registerDownloadIntentReceivers() {
    	IntentFilter filter = new IntentFilter();
    	filter.addAction("sohu.intent.action.DOWNLOAD_SUCCESS");
    	registerReceiver(mDownloadReceiver, filter);
    }

    private void unregisterDownloadIntentReceivers(){
    	unregisterReceiver(mDownloadReceiver);
    }
    
    
    /**
     * Clears the loaded flag and empties group 1 at once, so the next setupDownloadedData performs
     * a full rescan.
     */
    private BroadcastReceiver mDownloadReceiver = new BroadcastReceiver() {
    	
    	@Override
		public void onReceive(Context context, Intent intent) {
    		
			GlobalUtil.logD("receive broadcast:" + intent.getAction());
			if (intent.getAction().equals("sohu.intent.action.DOWNLOAD_SUCCESS")) {
				mDownloadedLoaded = false;
				
				Group group = getDownloadedGroup();
				group.mStatus = 0;
				group.mAppList.clear();
				mDownloadAdapter.notifyDataSetChanged();
				
				// Dismisses an open dialog only when it belongs to the finished download; a
				// missing extra defaults to -1.
				long enqueueId = intent.getLongExtra("download_id", -1);
				if (mDialog != null && mDialog.getDownloadId() == enqueueId) {
				    mDialog.dismiss();
				}
				setupDownloadedData();
			}
		}
	};

	/**
	 * On install, removes the first entry with that package from both the shared list and the
	 * group; on install or uninstall alike, it then rescans so an uninstalled package's APK can
	 * reappear.
	 */
	private final SohuApplication.OnAppInstallStateChangeListener mDownloadOnInstallStateChangeListener = new SohuApplication.OnAppInstallStateChangeListener() {
    	
		@Override
		public void onChange(boolean install, String packageName, boolean isSilent) {
			
			if (install) {
				Group group = getDownloadedGroup();
				int index = -1;
				int i = -1;
				synchronized (mDownloadedAppList) {
				for (App app : mDownloadedAppList) {
					i ++;
					if (packageName.equals(app.mPackageName)) {
						index = i;
						break;
					}
				}
				if (index != -1) {
					group.mAppList.clear();
					mDownloadedAppList.remove(index);
					if (mDownloadedAppList.size() == 0) {
						group.mStatus = 3;
					}
					else {
						group.mAppList.addAll(mDownloadedAppList);
					}
					mDownloadAdapter.notifyDataSetChanged();
				}
				}
			}
			mDownloadedLoaded = false;
			setupDownloadedData();
		}
	};
	
	
	/**
	 * Updates only group 0's status from the cursor's row count, 1 when it has rows and 3 when
	 * empty; it does not redraw the list itself.
	 */
	private class MyDataSetObserver extends DataSetObserver {
		@Override
		public void onChanged() {
			if (haveCursor() == false) {
				return;
			}
			if (mDownloadingCursor != null) {
				int count = mDownloadingCursor.getCount();
				if (count > 0) {
					getDownloadingGroup().mStatus = 1;
				}
				else {
					getDownloadingGroup().mStatus = 3;
				}
			}
		}
	}
	
	
	/**
	 * Created along with the activity, so handleMessage runs on the main thread, where the adapter
	 * may be touched.
	 */
	private Handler mDownloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_LOADED) {
				Group group = getDownloadedGroup();
				group.mAppList.clear();
				synchronized (mDownloadedAppList) {
				// Copies the shared list under its lock and marks the group 3 when empty or 1 when
				// filled.
				group.mAppList.addAll(mDownloadedAppList);
				if (mDownloadedAppList.size() == 0) {
					group.mStatus = 3;
				}
				else{
					group.mStatus = 1;
				}
				}
				mDownloadAdapter.notifyDataSetChanged();
			}
		};
	};
	
	
	@Override
	public void onCacheSuccess(int notifyID, RequestInfo requestInfo, Object result) {
		if (notifyID == 1000) {
			// Parses the response into a map keyed by package name and copies only the rating onto
			// the local App objects; apps missing from the response keep their previous rating.
			HashMap<String, IDataItem> appInfos = ApiParser.getAppMap((String)result, this);
			App serverApp;
			synchronized (mDownloadedAppList) {
			for(App app : mDownloadedAppList){
			    serverApp = (App) appInfos.get(app.mPackageName);
			    if (serverApp != null) {
			        app.mRating = serverApp.mRating;
			    }
			}
			Collections.sort(mDownloadedAppList, ComparatorFactory.createNameComparator(1));
			}
			mDownloadedLoaded = true;
			mDownloadHandler.sendEmptyMessage(MSG_LOADED);
		} else {
			super.onCacheSuccess(notifyID, requestInfo, result);
		}
	}
	
	
	@Override
	public void onCacheFailed(int notifyID, RequestInfo requestInfo, CacheException e) {
		if (notifyID == 1000) {
			// A failed request still marks the data loaded and posts MSG_LOADED, so the downloaded
			// list still appears, without new ratings.
			mDownloadedLoaded = true;
			mDownloadHandler.sendEmptyMessage(MSG_LOADED);
		} else {
			super.onCacheFailed(notifyID, requestInfo, e);
		}
	}

}
