/*
 * Shows the installed apps recorded in the AppInfo content provider as an uninstall list, with
 * phone and SD card usage bars above it. onResume and install-state changes bump a load generation
 * and call setupInstallAppData, which starts an InstallAppLoadThread; that thread filters and
 * prunes the provider rows and posts its list to mHandler. mHandler applies the list only if its
 * generation still matches, sorts it with mCurrentComparator and binds UninstallListAdapter. A
 * sort order picked in the popup arrives as message 1002, re-sorts the list and is saved in
 * default SharedPreferences, where onCreate and the popup read it back. Download and media
 * broadcasts only refresh the rows and the storage bars.
 */
package com.sohu.gamecenter.ui;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sohu.gamecenter.Constants;
import com.sohu.gamecenter.R;
import com.sohu.gamecenter.SohuApplication;
import com.sohu.gamecenter.local.AppInfo;
import com.sohu.gamecenter.model.App;
import com.sohu.gamecenter.model.IDataItem;
import com.sohu.gamecenter.ui.dialog.SingleChoiceDialog;
import com.sohu.gamecenter.ui.view.TextProgressBar;
import com.sohu.gamecenter.util.ApkUtil;
import com.sohu.gamecenter.util.GlobalUtil;
import com.sohu.gamecenter.util.ImageUtil;
import com.sohu.gamecenter.util.NumberUtil;
import com.sohu.gamecenter.util.StorageUtil;
import com.sohu.gamecenter.util.TimeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Activity for uninstall manage
 */
public final class UninstallManageActivity extends AbsManageActivity implements View.OnClickListener {

    /**
     * What value of the message that carries a loader result; the same value is re-posted without
     * a result to redisplay the current list.
     */
    private final int MSG_LOADED = 1;

    /**
     * Preference key holding the 1-based sort order; readers fall back to order 1 when nothing is
     * stored.
     */
    private final String UNINSTALL_CURRENT_COMPARATOR_WAY = "uninstall_current_comparator_way";

    /**
     * Tag put on the "more" button in setupTitleBar and matched in onClick to open the operate
     * window.
     */
    private final int ACTION_SHOW_OPERATE = 1005;

    protected TextView mTitleTextView;

    protected ImageButton mTitleLeftButton;

    private TextView mSdCardTextView;

    private TextView mMobileTextView;

    private TextProgressBar mSdCardProgress;

    private TextProgressBar mMobileProgress;

    /**
     * The adapter keeps this same list object, so a new load clears and refills it in place
     * instead of replacing it; a new list would leave the adapter showing old data.
     */
    private ArrayList<App> mInstalledAppList;

    /**
     * Set only after a current-generation result is applied, and cleared by onResume and install
     * changes; onClick and setupInstallAppData check it before using the list.
     */
    private boolean mInstalledLoaded;

    /**
     * Raised on every reset; each loader copies the value when it is constructed, and mHandler
     * compares that copy with this field.
     */
    private int mLoadGeneration;

    /**
     * Non-null while a loader is running; the loader sets it back to null itself just before
     * posting its result.
     */
    private InstallAppLoadThread mInstallAppLoadThread;

    private UninstallListAdapter mUninstallAdapter;

    private ListView mUninstallListView;

    /**
     * A Handler built without a looper binds to the thread constructing it, which is the
     * activity's main thread, so loader results are handled there.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // A load result is applied only if it comes from the current load generation: a reset
            // by onResume() or an install change bumps the generation, so an older result is
            // dropped and a new load requested. A re-posted message without a result is shown only
            // when the loaded flag is set.
            if (msg.what == MSG_LOADED) {
                if (msg.obj != null) {
                    // A result from a load that started before the last reset is dropped and a
                    // new load is requested.
                    if (msg.arg1 != mLoadGeneration) {
                        setupInstallAppData();
                        return;
                    }
                    // obj is the ArrayList that InstallAppLoadThread built; it is copied into
                    // mInstalledAppList, not kept.
                    ArrayList<App> installedApp = (ArrayList<App>) msg.obj;
                    if (mInstalledAppList == null) {
                        mInstalledAppList = new ArrayList<App>();
                    } else {
                        mInstalledAppList.clear();
                    }
                    mInstalledAppList.addAll(installedApp);
                    mInstalledAppList.trimToSize();
                    // The loader always sorts with order 1, so the list is sorted again here with
                    // the order the user currently has selected.
                    Collections.sort(mInstalledAppList, mCurrentComparator);
                    mInstalledLoaded = true;
                }
                if (mInstalledLoaded) {
                    if (mInstalledAppList.size() > 0) {
                        // The adapter is created only once, on the first non-empty result; later
                        // loads refill the shared list and rely on the refresh message below.
                        if (mUninstallAdapter == null) {
                            mUninstallAdapter = new UninstallListAdapter(UninstallManageActivity.this,
                                    mInstalledAppList);
                            mBaseAdapter = mUninstallAdapter;
                            mAdapter = null;
                            mUninstallListView.setAdapter(mUninstallAdapter);
                        }
                        // ask the base activity to refresh the visible items
                        mManageHandler.removeMessages(1000);
                        mManageHandler.sendEmptyMessage(1000);
                    } else {
                        // With no apps the shared list has just been cleared, so an existing
                        // adapter is notified to drop the rows it still shows.
                        if (mUninstallAdapter != null) {
                            mUninstallAdapter.notifyDataSetChanged();
                        }
                    }
                    // Runs for empty and non-empty results alike; onCreate passes true before any
                    // load has finished.
                    changeContentViewState(false);
                }
            }
            // sort order chosen in the operate window
            if (msg.what == 1002) {
                // arg1 is the 1-based order from the popup, e.g. the second popup row gives order
                // 2.
                int order = msg.arg1;
                Comparator<App> newComparator = getComparator(order);
                mCurrentComparator = newComparator;
                // Sorting the shared list in place and notifying is enough, because the adapter
                // reads the same list object.
                Collections.sort(mInstalledAppList, newComparator);
                mUninstallAdapter.notifyDataSetChanged();
                SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(UninstallManageActivity.this);
                SharedPreferences.Editor editor = preference.edit();
                editor.putInt(UNINSTALL_CURRENT_COMPARATOR_WAY, order);
                // commit writes synchronously, so the next innitPopupContent or onCreate reads the
                // new order.
                editor.commit();
            }
        }

    };

    @Override
    protected View getContentView() {
        // The base activity gets the list view through this method.
        return mUninstallListView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_uninstallmanage);
        // Starts with an empty list so later code can clear and refill it without a null check.
        mInstalledAppList = new ArrayList<App>();
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
        // Restores the saved sort order, order 1 if none was saved, before any data is loaded.
        int order = preference.getInt(UNINSTALL_CURRENT_COMPARATOR_WAY, 1);
        mCurrentComparator = getComparator(order);
        setupTitleBar();
        mSdCardTextView = (TextView) findViewById(R.id.sdcard_title);
        mSdCardProgress = (TextProgressBar) findViewById(R.id.sdcard_capacity_progressbar);
        // Without an SD card its title and bar are hidden; setupMobileAndSDcardCapacity checks the
        // card again before filling them.
        if (StorageUtil.isExistSdCard()) {
            mSdCardTextView.setText(R.string.sdcard);
        } else {
            mSdCardTextView.setVisibility(View.GONE);
            mSdCardProgress.setVisibility(View.GONE);
        }
        mMobileTextView = (TextView) findViewById(R.id.mobile_title);
        mMobileTextView.setText(R.string.mobile);
        mMobileProgress = (TextProgressBar) findViewById(R.id.mobile_capacity_progressbar);
        setupViews();
        // Puts the content view in its not-yet-loaded state; mHandler switches it with false once
        // a result is applied.
        changeContentViewState(true);
        // Registered here and removed in onDestroy, together with the broadcast receiver, so both
        // last as long as the activity.
        getSohuApplication().registerOnAppInstallStateChangeListener(mOnInstallStateChangeListener);
        registerIntentReceivers();
    }

    private void setupTitleBar() {
        // The title views are looked up once and cached in the protected fields.
        View v = (View) findViewById(R.id.title_bar_area);
        if (mTitleTextView == null) {
            mTitleTextView = (TextView) v.findViewById(android.R.id.title);
        }
        mTitleTextView.setText(R.string.local_manage_group_uninstall);
        if (mTitleLeftButton == null) {
            mTitleLeftButton = (ImageButton) v.findViewById(R.id.title_left_button);
        }
        ImageButton operateMoreButton = (ImageButton) findViewById(R.id.apk_manager_more);
        // onClick reads this Integer tag to decide which action to take.
        operateMoreButton.setTag(Integer.valueOf(ACTION_SHOW_OPERATE));
        operateMoreButton.setOnClickListener(this);

        mTitleLeftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }

        });
    }

    @Override
    protected void onResume() {
        // Clearing the flag and raising the generation makes any load still in flight stale, so
        // each resume ends in a fresh list read from the provider.
        mInstalledLoaded = false;
        mLoadGeneration++;
        setupData();
        // Storage figures are recomputed on each resume because installs and removals made
        // elsewhere change them.
        setupMobileAndSDcardCapacity();
        if (mUninstallAdapter != null) {
            mUninstallAdapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void setupMobileAndSDcardCapacity() {
        // Used percent is 100 * (1 - available / total), truncated by the int cast: total
        // 8000000000 and available 2000000000 bytes give 75. A total of 0 or less gives 0% and
        // shows the total as the available amount.
        long sizeTotal = StorageUtil.getMobileTotalSize();
        long sizeAvailaleTotal = sizeTotal;
        int totalPercent = 0;
        if (sizeTotal <= 0) {
            totalPercent = 0;
        } else {
            sizeAvailaleTotal = StorageUtil.getMobileAvailableSize();
            totalPercent = (int) (100 * (1 - sizeAvailaleTotal * 1.0 / sizeTotal));
        }
        String strLeft = getString(R.string.used_capacity).toString() + " " + totalPercent + "%";
        // Divides bytes by 1048576 (2^20) for MB with two decimals: 2000000000 bytes shows as
        // 1907.35MB. String.format uses the default locale, so the decimal separator may differ.
        String valueTemp = String.format("%.2f", sizeAvailaleTotal / 1048576.0d);
        String strRight = getString(R.string.usable_capacity).toString() + " " + valueTemp + "MB";
        mMobileProgress.setLeftText(strLeft);
        mMobileProgress.setRightText(strRight);
        mMobileProgress.setProgress(totalPercent);
        // Same calculation for the SD card, done only when a card is present, because its views
        // were hidden in onCreate otherwise.
        if (StorageUtil.isExistSdCard()) {
            sizeTotal = StorageUtil.getSdCardTotalSize();
            sizeAvailaleTotal = sizeTotal;
            totalPercent = 0;
            if (sizeTotal <= 0) {
                totalPercent = 0;
            } else {
                sizeAvailaleTotal = StorageUtil.getSdCardAvailaleSize();
                totalPercent = (int) (100 * (1 - sizeAvailaleTotal * 1.0 / sizeTotal));
            }
            strLeft = getString(R.string.used_capacity).toString() + " " + totalPercent + "%";
            valueTemp = String.format("%.2f", sizeAvailaleTotal / 1048576.0d);
            strRight = getString(R.string.usable_capacity).toString() + " " + valueTemp + "MB";
            mSdCardProgress.setLeftText(strLeft);
            mSdCardProgress.setRightText(strRight);
            mSdCardProgress.setProgress(totalPercent);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onClick(View v) {
        // Only the "more" button registers this listener, so the tag is always the Integer set in
        // setupTitleBar.
        int action = ((Integer) v.getTag()).intValue();
        switch (action) {
        case ACTION_SHOW_OPERATE:
            // The popup sorts mInstalledAppList and notifies mUninstallAdapter, so it is only
            // offered once both exist; before that a loading toast is shown.
            if (mInstalledLoaded && (mUninstallAdapter != null)) {
                showOperateWindow(this, v);
            } else {
                GlobalUtil.shortToast(this, R.string.toast_loading);
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes both registrations made in onCreate before the base class tears down.
        getSohuApplication().removeOnAppInstallStateChangeListener(mOnInstallStateChangeListener);
        unregisterIntentReceivers();
        super.onDestroy();
    }

    /**
     * initialize view components
     */
    @Override
    protected void setupViews() {
        super.setupViews();
        mUninstallListView = (ListView) findViewById(R.id.uninstall_list);
        if (mUninstallListView != null) {
            mUninstallListView.setOnScrollListener(new ListViewOnScrollListener() {

                /**
                 * onScrollStateChanged callback, marks the list as scrolling
                 * while not idle and refreshes the items once idle
                 */
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Any non-idle state marks the list as scrolling; reaching idle clears the
                    // flags and queues exactly one refresh message 1000, after removing any that
                    // are pending.
                    if (scrollState != ListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        mUninstallAdapter.setScrolling(true);
                        mInScroll = true;
                    } else {
                        mUninstallAdapter.setScrolling(false);
                        mInScroll = false;
                        mManageHandler.removeMessages(1000);
                        mManageHandler.sendEmptyMessage(1000);
                    }
                    // Every scroll state change also hides the soft keyboard if a view in the
                    // window has focus.
                    InputMethodManager inputManager = (InputMethodManager) getBaseContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    if (getWindow().getCurrentFocus() != null) {
                        inputManager.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }

            });
        }
        if (mUninstallListView != null) {
            mUninstallListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                    boolean ret = true;
                    // getItem reads straight from the shared list, so the position must be in
                    // range.
                    final App item = (App) mUninstallAdapter.getItem(position);
                    if (item == null) {
                        ret = false;
                    } else {
                        int menuArray = R.array.dialog_localmanage_installed;
                        SingleChoiceDialog dlg = new SingleChoiceDialog(UninstallManageActivity.this);
                        dlg.setTitle(item.mName);
                        // open app, uninstall
                        final int[] cmds = { 2130706435, 2130706437 };
                        dlg.setItems(menuArray, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                int cmd = cmds[which];
                                if (2130706437 == cmd) {
                                    GlobalUtil.startUninstallActivity(UninstallManageActivity.this,
                                            item.mPackageName, item.mVersionCode);
                                } else if (2130706435 == cmd) {
                                    GlobalUtil.launchApp(UninstallManageActivity.this, item.mPackageName, item.mName);
                                }
                            }
                        });
                        dlg.show();
                    }
                    // Returning true consumes the long press so no click follows; false is
                    // returned only when there is no item.
                    return ret;
                }

            });
        }
    }

    /**
     * load or define the local data
     */
    @Override
    protected void setupData() {
        // The base class sets up its data first; then the installed-app load is started.
        super.setupData();
        setupInstallAppData();
    }

    private void registerIntentReceivers() {
        // Two filters are registered on the same receiver; the single unregisterReceiver call in
        // onDestroy removes both.
        IntentFilter filter = new IntentFilter();
        filter.addAction("sohu.intent.action.DOWNLOAD_SUCCESS");
        filter.addAction("sohu.intent.action.DOWNLOAD_FINISH");
        registerReceiver(mReceiver, filter);
        IntentFilter sdFilter = new IntentFilter();
        sdFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        sdFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        // Media mount and eject intents carry a file-scheme data URI, so the filter needs this
        // scheme to match them.
        sdFilter.addDataScheme("file");
        registerReceiver(mReceiver, sdFilter);
    }

    private void unregisterIntentReceivers() {
        unregisterReceiver(mReceiver);
    }

    // load all installed application
    private void setupInstallAppData() {
        // At most one load runs at a time. If a load is still running, this call does nothing; that
        // load's result is then found stale and a new load follows. If the last load finished and
        // is still valid, MSG_LOADED is just re-posted. Otherwise a new thread is started.
        if (mInstallAppLoadThread == null) {
            try {
                mInstallAppLoadThread = new InstallAppLoadThread();
                mInstallAppLoadThread.start();
            } catch (Exception ex) {
                GlobalUtil.logE(ex.getMessage(), ex);
            }
        } else if (!mInstallAppLoadThread.isAlive()) {
            if (mInstalledLoaded) {
                // The list is still valid, so a message without obj makes mHandler only redisplay
                // it.
                mHandler.sendEmptyMessage(MSG_LOADED);
            } else {
                try {
                    mInstallAppLoadThread = new InstallAppLoadThread();
                    mInstallAppLoadThread.start();
                } catch (Exception ex) {
                    GlobalUtil.logE(ex.getMessage(), ex);
                }
            }
        }
    }

    /**
     * Background loader for the installed-app list. It reads every AppInfo row, keeps rows whose
     * package is still installed, and deletes the rest. Success and failure both end by clearing
     * mInstallAppLoadThread and posting the result with its load generation in MSG_LOADED. The
     * handler applies it and marks the list loaded only if it is from the current generation,
     * otherwise it drops it and starts a new load.
     */
    private class InstallAppLoadThread extends Thread {

        /**
         * Captured on the main thread when the loader is constructed, so a reset between
         * construction and completion makes the result stale.
         */
        private final int mGeneration = mLoadGeneration;

        @Override
        public void run() {
            try {
                ArrayList<App> installedApp = new ArrayList<App>();
                // Reads every row of the provider; each row becomes an App or is deleted.
                Cursor cursor = getContentResolver().query(AppInfo.CONTENT_URI, null, null, null,
                        null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        String packageName = cursor
                                .getString(cursor.getColumnIndexOrThrow("package_name"));
                        boolean isExist = ApkUtil.isAppInstalled(getApplicationContext(), packageName);
                        // The app's own package is skipped even when installed, so its row goes to
                        // the delete branch below.
                        if (isExist && !packageName.equals(Constants.PACKAGE_NAME)) {
                            App item = new App();
                            item.mName = cursor.getString(cursor.getColumnIndexOrThrow("app_name"));
                            item.mPackageName = packageName;
                            // Both mSize and mMemorySize come from the memory_size column; the row
                            // shows mMemorySizeText.
                            item.mSize = cursor.getLong(cursor.getColumnIndexOrThrow("memory_size"));
                            item.mSizeText = cursor.getString(cursor
                                    .getColumnIndexOrThrow("size_text"));
                            item.mMemorySize = cursor.getLong(cursor
                                    .getColumnIndexOrThrow("memory_size"));
                            item.mMemorySizeText = cursor.getString(cursor
                                    .getColumnIndexOrThrow("memory_size_text"));
                            item.mVersionCode = cursor.getInt(cursor
                                    .getColumnIndexOrThrow("app_ver_code"));
                            item.mVersionName = cursor.getString(cursor
                                    .getColumnIndexOrThrow("app_ver_name"));
                            item.mFileTime = cursor.getLong(cursor
                                    .getColumnIndexOrThrow("installed_time"));
                            installedApp.add(item);
                        } else {
                            // drop records of apps that are no longer installed
                            long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                            Uri uri = ContentUris.withAppendedId(AppInfo.CONTENT_URI, id);
                            // Deletes the row by its _id, so a later load no longer sees this
                            // package.
                            getContentResolver().delete(uri, null, null);
                        }
                    } while (cursor.moveToNext());
                }
                if (cursor != null) {
                    cursor.close();
                }
                // Sorted with order 1 here; mHandler re-sorts with the order currently chosen.
                Collections.sort(installedApp, getComparator(1));
                // Cleared before posting, so when mHandler finds the result stale and calls
                // setupInstallAppData, a new loader is started instead of the call being ignored.
                mInstallAppLoadThread = null;
                mHandler.obtainMessage(MSG_LOADED, mGeneration, 0, installedApp).sendToTarget();
            } catch (Exception ex) {
                GlobalUtil.logE(ex.getMessage(), ex);
                mInstallAppLoadThread = null;
                // On failure an empty list with this loader's generation is posted, so a current
                // failure shows as an empty, loaded list.
                mHandler.obtainMessage(MSG_LOADED, mGeneration, 0, new ArrayList<App>()).sendToTarget();
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void innitPopupContent(Context context, PopupWindow operateWindow) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        // The saved 1-based order picks the row to preselect: order 2 selects position 1.
        int currentOrder = preference.getInt(UNINSTALL_CURRENT_COMPARATOR_WAY, 1);
        LayoutInflater inflater = LayoutInflater.from(context);
        ListView listview = (ListView) inflater.inflate(R.layout.apk_manager_operate_listview, null);
        if (listview != null) {
            listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The tapped row becomes the checked one before the popup closes.
                    SingleChoiceAdapter adapter = (SingleChoiceAdapter) parent.getAdapter();
                    adapter.setCurrentPosition(position);
                    adapter.notifyDataSetChanged();
                    if (mOperateWindow != null) {
                        mOperateWindow.dismiss();
                    }
                    // sort orders are 1-based
                    Message msg = Message.obtain(mHandler);
                    // Position 0 becomes order 1, matching what getComparator and the preference
                    // use.
                    msg.arg1 = position + 1;
                    msg.what = 1002;
                    msg.sendToTarget();
                }
            });
            String[] items = getResources().getStringArray(R.array.uninstall_manager_operate);
            SingleChoiceAdapter adapter = new SingleChoiceAdapter(this, items);
            adapter.setCurrentPosition(currentOrder - 1);
            listview.setAdapter(adapter);
            operateWindow.setContentView(listview);
        }
    }

    /**
     * Adapter over the activity's shared app list; ArrayAdapter gets no items of its own, and
     * getCount, getItem and getView read mAppList directly.
     */
    public class UninstallListAdapter extends ArrayAdapter<IDataItem> {

        private ArrayList<App> mAppList;

        private Context mContext;

        private Drawable mDefaultIcon;

        public UninstallListAdapter(Context context, ArrayList<App> data) {
            super(context, 0);
            mContext = context;
            mAppList = data;
            // Shown for any app whose installed icon cannot be loaded.
            mDefaultIcon = (Drawable) (context.getResources().getDrawable(R.drawable.ic_default));
        }

        /**
         * Set from the list's scroll listener through setScrolling.
         */
        public boolean SCROLLING = false;

        public void setScrolling(boolean scrolling) {
            SCROLLING = scrolling;
        }

        @Override
        public int getCount() {
            // A null or empty list gives a count of 0, so the list shows no rows.
            int count = 0;
            if (mAppList != null && mAppList.size() > 0) {
                count = mAppList.size();
            }
            return count;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public IDataItem getItem(int position) {
            return mAppList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, because App rows have no stable id here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Null is returned for a missing or empty list, an out-of-range position, or any
            // exception while binding.
            View view = null;
            try {
                if (mAppList == null) {
                    return view;
                }
                if (mAppList.size() == 0) {
                    return view;
                }
                if (mAppList.size() <= position) {
                    return view;
                }
                ViewHolder vHolder = null;
                // A holder is built once per new row view and stored as its tag; recycled views
                // reuse it.
                if (convertView == null) {
                    convertView = new AppListItem(getContext(), R.layout.list_item_local_uninstall_manage);
                    vHolder = new ViewHolder();
                    vHolder.iconImageView = (ImageView) convertView.findViewById(R.id.icon);
                    vHolder.nameTextView = (TextView) convertView.findViewById(R.id.title);
                    vHolder.sizeTextView = (TextView) convertView.findViewById(R.id.size);
                    vHolder.versionTextView = (TextView) convertView.findViewById(R.id.version);
                    vHolder.installTimeTextView = (TextView) convertView.findViewById(R.id.time);
                    vHolder.operateButton = convertView.findViewById(R.id.operation_button);
                    // Both buttons share one listener that decodes the position and command from
                    // the button's tag.
                    vHolder.operateButton.setOnClickListener(mOperateButtonClickListener);
                    vHolder.operateIcon = (ImageView) convertView.findViewById(R.id.operation_status_icon);
                    vHolder.operateText = (TextView) convertView.findViewById(R.id.operation_status_text);
                    vHolder.operateButton2 = (Button) convertView.findViewById(R.id.operation_button2);
                    vHolder.operateButton2.setOnClickListener(mOperateButtonClickListener);
                    convertView.setTag(vHolder);
                } else {
                    vHolder = (ViewHolder) convertView.getTag();
                }

                // Rows alternate backgrounds by parity: position 0 gets the even selector and
                // position 1 the odd one.
                if (position % 2 == 0) {
                    convertView.setBackgroundResource(R.drawable.list_item_bg_event_selector);
                } else {
                    convertView.setBackgroundResource(R.drawable.list_item_bg_odd_selector);
                }
                App item = mAppList.get(position);
                Drawable tempIcon = ImageUtil.getInstalledAppIcon(mContext.getApplicationContext(), item.mPackageName,
                        true);
                if (tempIcon == null) {
                    tempIcon = mDefaultIcon;
                }
                vHolder.iconImageView.setImageDrawable(tempIcon);
                tempIcon.setCallback(null);
                vHolder.nameTextView.setText(item.mName);
                vHolder.versionTextView.setText(item.mVersionName);
                vHolder.sizeTextView.setText(item.mMemorySizeText);
                vHolder.installTimeTextView.setText(TimeUtil.getApkFileTime(item.mFileTime));
                vHolder.operateButton.setEnabled(true);
                // The second button is always hidden, so only the uninstall button is shown.
                vHolder.operateButton2.setVisibility(View.GONE);
                vHolder.operateText.setText(R.string.btn_uninstall);
                vHolder.operateIcon.setImageResource(R.drawable.app_item_status_delete_selector);
                // uninstall command
                int cmd = 2130706437;
                // Builds the tag as "position-command", so row 3 becomes "3-2130706437".
                vHolder.operateButton.setTag(position + "-" + cmd);
            } catch (Exception e) {
                GlobalUtil.logE(e.getMessage(), e);
                convertView = null;
            }
            view = convertView;
            return view;
        }

        // tag format is "position-command"
        private View.OnClickListener mOperateButtonClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String tag = (String) v.getTag();
                if (tag != null) {
                    // A tag yields exactly two parts only when the position has no minus sign, so
                    // any other shape is ignored.
                    String[] cmdArray = tag.split("-");
                    if (cmdArray.length == 2) {
                        int pos = NumberUtil.toInt(cmdArray[0]);
                        int cmd = NumberUtil.toInt(cmdArray[1]);
                        // The position comes from the tag set at bind time, so it refers to the
                        // list as it was when the row was last bound.
                        App item = mAppList.get(pos);
                        if (null == item) {
                            return;
                        }
                        // Only this command value does anything here; other values fall through.
                        if (cmd == 2130706437) {
                            GlobalUtil.startUninstallActivity(v.getContext(), item.mPackageName, item.mVersionCode);
                        }
                    }
                }
            }
        };

    }

    /**
     * Holds the row's child views so getView skips findViewById on recycled rows.
     */
    private static class ViewHolder {

        ImageView iconImageView;

        TextView nameTextView;

        TextView sizeTextView;

        TextView versionTextView;

        TextView installTimeTextView;

        View operateButton;

        ImageView operateIcon;

        TextView operateText;

        Button operateButton2;

    }

    /**
     * Registered in onCreate and removed in onDestroy.
     */
    private final SohuApplication.OnAppInstallStateChangeListener mOnInstallStateChangeListener = new SohuApplication.OnAppInstallStateChangeListener() {

        @Override
        public void onChange(boolean isInstall, String packageName, boolean isUpdate) {
            // Any install, update or removal invalidates the list and triggers a reload. If a load
            // is already running, a new one starts once it finishes.
            mInstalledLoaded = false;
            mLoadGeneration++;
            setupInstallAppData();
        }
    };

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Download and media actions are handled the same way: an existing adapter is told to
            // redraw its rows.
            String action = intent.getAction();
            GlobalUtil.logV("receive broadcast:" + action);
            if (TextUtils.equals(action, "sohu.intent.action.DOWNLOAD_SUCCESS")) {
                if (mUninstallAdapter != null) {
                    mUninstallAdapter.notifyDataSetChanged();
                }
            } else if (TextUtils.equals(action, "sohu.intent.action.DOWNLOAD_FINISH")) {
                if (mUninstallAdapter != null) {
                    mUninstallAdapter.notifyDataSetChanged();
                }
            } else if (TextUtils.equals(action, Intent.ACTION_MEDIA_EJECT)) {
                if (mUninstallAdapter != null) {
                    mUninstallAdapter.notifyDataSetChanged();
                }
            } else if (TextUtils.equals(action, Intent.ACTION_MEDIA_MOUNTED)) {
                if (mUninstallAdapter != null) {
                    mUninstallAdapter.notifyDataSetChanged();
                }
            }
            // Runs for every received broadcast, so a mounted or ejected card updates the storage
            // bars right away.
            setupMobileAndSDcardCapacity();
        }
    };

}
