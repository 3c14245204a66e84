/*
 * Lists the APK files recorded in the ApkInfo content provider and shows phone and SD-card
 * capacity bars. The user can sort the list, install entries, and delete them one at a time or as
 * a ticked batch. A background ApkLoadThread reads the provider, drops rows whose file is gone,
 * and sorts the rest. It refills the shared mApkAppList on the main thread and posts
 * MSG_APK_LOADED to mHandler, which creates ApkListAdapter on the first non-empty load and
 * otherwise just redraws. Broadcasts, provider changes, popup picks and button taps are mostly
 * turned into mHandler messages that perform sorting, batch-mode switches, select-all and the
 * timed batch delete over mCheckedList.
 */
package com.sohu.gamecenter.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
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

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.local.ApkInfo;
import com.sohu.gamecenter.local.LocalService;
import com.sohu.gamecenter.model.App;
import com.sohu.gamecenter.model.IDataItem;
import com.sohu.gamecenter.provider.PackageInfo;
import com.sohu.gamecenter.ui.dialog.WarnDialog;
import com.sohu.gamecenter.ui.util.ComparatorFactory;
import com.sohu.gamecenter.ui.view.StatusButton;
import com.sohu.gamecenter.ui.view.TextProgressBar;
import com.sohu.gamecenter.util.ApkUtil;
import com.sohu.gamecenter.util.GlobalUtil;
import com.sohu.gamecenter.util.ImageUtil;
import com.sohu.gamecenter.util.NumberUtil;
import com.sohu.gamecenter.util.StorageUtil;
import com.sohu.gamecenter.util.TimeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public final class ApkManageActivity extends AbsManageActivity implements View.OnClickListener {

    /**
     * Message codes for mHandler. Each what value is distinct, so the independent if blocks in
     * handleMessage match at most one of them.
     */
    private final int MSG_APK_LOADED = 2;
    private final int MSG_APK_RELOADED = 8;
    private final int MSG_APK_COMPARATOR = 3;
    private final int MSG_APK_BATCH_DELET = 4;
    private final int MSG_APK_NORMAL_DELET = 5;
    private final int MSG_APK_ALL = 6;
    private final int MSG_APK_DELETE = 7;
    private final int MSG_DELAY_TIME = 1000;
    /**
     * arg1 values for MSG_APK_ALL, choosing whether mCheckedList is filled with every listed APK
     * or emptied.
     */
    private final int MSG_ARG_SELECT_ALL = 101;
    private final int MSG_ARG_CANCEL_ALL = 102;
    /**
     * arg1 values for MSG_APK_LOADED. A Message's arg1 defaults to 0, so a message sent with
     * sendEmptyMessage is treated as MSG_FIRST.
     */
    private final int MSG_FIRST = 0;
    private final int MSG_NOT_FIRST = 1;

    /**
     * View tags read back in onClick, which casts each tag to Integer, so every button wired to
     * that listener must carry one of these.
     */
    private final int ACTION_BACk = 1000;
    private final int ACTION_CANCEL = 1001;
    private final int ACTION_SELECT_ALL = 1002;
    private final int ACTION_CANCEL_ALL = 1003;
    private final int ACTION_DELETE = 1004;
    private final int ACTION_SHOW_OPERATE = 1005;

    /**
     * Sort choices. The numbers match rows 1 to 3 of the operate popup, whose row 0 starts batch
     * delete, and the chosen one is stored under CURRENT_COMPARATOR_WAY.
     */
    private final int COMPARATOR_NAME = 1;
    private final int COMPARATOR_SIZE = 2;
    private final int COMPARATOR_TIME = 3;

    private final String CURRENT_COMPARATOR_WAY = "current_comparator_way";

    /**
     * Entries shown by the list. ApkListAdapter holds this same object, so loads refill it in
     * place and deletes remove from it directly.
     */
    private ArrayList<App> mApkAppList;
    /**
     * True once a load has completed. It is also set after the SD card is ejected so the empty
     * state is shown. False makes setupApkData start a new load.
     */
    private boolean mApkLoaded;

    /**
     * Current loader, or null. setupApkData starts a new one only if this is null or no longer
     * alive.
     */
    private ApkLoadThread mApkLoadThread;

    private ListView mApkListView;
    private ApkListAdapter mApkAdapter;

    private TextView mTitleTextView;
    private TextView mMobileTextView;
    private TextView mSdCardTextView;

    private TextProgressBar mMobileProgress;
    private TextProgressBar mSdCardProgress;
    private View mOperateContainer;
    private ImageButton mTitleBackButton;
    private ImageButton mOperateMoreButton;
    private Button mCacelButton;
    private Button mAllButton;
    private Button mDeleteButton;

    /**
     * Comparator the loader uses to sort fresh data. It is restored from preferences in onCreate
     * and replaced by MSG_APK_COMPARATOR.
     */
    private Comparator<App> mCurrentComparator;
    private Comparator<App> mNameComparator;
    private Comparator<App> mSizeComparator;
    private Comparator<App> mTimeComparator;

    /**
     * Items ticked in batch mode. It holds the same App objects as mApkAppList, and membership is
     * tested with indexOf and remove, so it follows whatever equals App defines.
     */
    private ArrayList<App> mCheckedList = new ArrayList<App>();

    private Handler mHandler;
    private BroadcastReceiver mReceiver;
    private ContentObserver ApkContentObsevor;

    public ApkManageActivity() {
        super();

        // Main-thread handler for the load, reload, sort, delete-mode, select-all and batch-delete
        // steps. It is also the handler the ContentObserver delivers on.
        mHandler = new Handler() {

            @Override
            public void handleMessage(final Message msg) {

                if (msg.what == MSG_APK_LOADED) {
                    final int first = msg.arg1;

                    // First load, or any MSG_APK_LOADED sent without arg1. The adapter is created
                    // only when the list is non-empty. With an empty list it stays null, and the
                    // hint text reports that no APK exists.
                    if (first == MSG_FIRST) {

                        if (mApkAppList.size() > 0) {

                            if (null == mApkAdapter) {

                                mApkAdapter = new ApkListAdapter(ApkManageActivity.this, mApkAppList);

                                mApkListView.setAdapter(mApkAdapter);

                                mBaseAdapter = mApkAdapter;
                            }
                            mApkAdapter.notifyDataSetChanged();
                        }
                        // Starts LocalService with a type extra of 101 after every first-path
                        // load.
                        Intent intent = new Intent(ApkManageActivity.this, LocalService.class);
                        intent.putExtra("type", 101);
                        startService(intent);
                        setupHintText();
                        changeContentViewState(false);
                    }

                    // Later loads reuse the existing adapter, which already points at mApkAppList,
                    // and show the hint once the last entry is gone.
                    if (first == MSG_NOT_FIRST) {

                        if (null != mApkAdapter) {
                            mApkAdapter.notifyDataSetChanged();
                            // 如果是该安装包被删光了，不能显示列表了.
                            if (mApkAdapter.getCount() == 0) {
                                setupHintText();
                            }
                        }
                    }
                }
                if (msg.what == MSG_APK_RELOADED) {

                    // A reload is deferred while the list is scrolling, or, when no adapter was
                    // created yet because the list came back empty, while a load still runs. A
                    // single pending retry is kept (removeMessages first) and fires every 200 ms.
                    if (null == mApkAdapter ? mApkLoaded : !mApkAdapter.isScrolling()) {

                        mApkLoaded = false;
                        setupApkData();

                    } else if (!mApkLoaded) {
                        removeMessages(MSG_APK_RELOADED);
                        // 清空队列，再次发送消息命令
                        sendEmptyMessageDelayed(MSG_APK_RELOADED, 200);
                    }
                }
                // arg1 is the popup row picked, 1 to 3, and getComparator falls back to the name
                // order for any other value. The list is sorted in place and the choice is
                // persisted so the next onCreate and popup reuse it. The popup opens only when
                // mApkAdapter is non-null, which the unguarded redraw here relies on.
                if (msg.what == MSG_APK_COMPARATOR) {
                    final int position = msg.arg1;
                    final Comparator<App> comparator = getComparator(position);
                    mCurrentComparator = comparator;
                    // 通知adapter排序
                    Collections.sort(mApkAppList, comparator);
                    mApkAdapter.notifyDataSetChanged();
                    // 写入配置文件
                    final SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(ApkManageActivity.this);
                    final SharedPreferences.Editor editor = preference.edit();
                    editor.putInt(CURRENT_COMPARATOR_WAY, position);
                    editor.commit();

                }

                // Batch mode makes getView hide the per-row buttons and show check boxes, and
                // normal mode reverses that. Both only redraw when an adapter exists.
                if (msg.what == MSG_APK_BATCH_DELET) {

                    if (null != mApkAdapter) {

                        mApkAdapter.setDeleteMode(Delete.BATCH);
                        mApkAdapter.notifyDataSetChanged();

                    }

                }
                if (msg.what == MSG_APK_NORMAL_DELET) {

                    if (null != mApkAdapter) {

                        mApkAdapter.setDeleteMode(Delete.NORMAL);
                        mApkAdapter.notifyDataSetChanged();

                    }
                }

                // Select all copies every current entry into mCheckedList, and cancel empties it.
                // getView reads mCheckedList to draw each check box, so a redraw is all that is
                // needed.
                if (msg.what == MSG_APK_ALL) {

                    if (msg.arg1 == MSG_ARG_SELECT_ALL) {

                        mCheckedList.clear();
                        mCheckedList.addAll(mApkAppList);
                        if (null != mApkAdapter) {
                            mApkAdapter.notifyDataSetChanged();
                        }
                    }

                    if (msg.arg1 == MSG_ARG_CANCEL_ALL) {
                        mCheckedList.clear();
                        if (null != mApkAdapter) {
                            mApkAdapter.notifyDataSetChanged();
                        }
                    }

                }

                // Timed batch delete. Each run removes the first checked item without a prompt,
                // then reposts itself one second later until mCheckedList is empty, when batch
                // mode is left. Example: three ticked files are deleted at about 0, 1 and 2
                // seconds, and the fourth run switches the mode back.
                if (msg.what == MSG_APK_DELETE) {

                    if (mCheckedList.size() > 0) {

                        // The position is looked up in mApkAppList at this moment, so earlier
                        // removals in the loop do not leave it stale. indexOf gives -1 if the item
                        // is no longer listed, and the delete listener then skips the list
                        // removal.
                        final App item = mCheckedList.get(0);

                        deleteListApkFile(item, mApkAppList.indexOf(item), false);
                        mCheckedList.remove(0);

                        if (null != mApkAdapter) {

                            // 主动更新数据
                            mApkListView.requestLayout();
                            mApkAdapter.notifyDataSetChanged();
                        }
                        sendEmptyMessageDelayed(MSG_APK_DELETE, 1000);
                    } else {

                        showOperateViews(false);
                        mHandler.sendEmptyMessage(MSG_APK_NORMAL_DELET);

                    }
                }
            }
        };

        // Runs on the main thread for the download, delete and media broadcasts registered in
        // registerIntentReceivers. Both capacity bars are refreshed after any of them.
        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(final Context context, final Intent intent) {

                final String action = intent.getAction();

                GlobalUtil.logV("receive broadcast:" + action);

                // A finished download invalidates the loaded list. A missing or non-positive
                // download_id stops before the reload is posted, but mApkLoaded is already
                // cleared, so the next setupApkData call reloads.
                if (TextUtils.equals(action, "sohu.intent.action.DOWNLOAD_SUCCESS")) {
                    mApkLoaded = false;
                    final long downID = intent.getLongExtra("download_id", -1);

                    if (downID <= 0) {
                        return;
                    }
                    mHandler.sendEmptyMessage(MSG_APK_RELOADED);

                    if (null != mApkAdapter) {

                        mApkAdapter.notifyDataSetChanged();
                    }
                }

                // A download that ends this way only redraws the rows. No reload is started.
                if (TextUtils.equals(action, "sohu.intent.action.DOWNLOAD_FINISH")) {
                    if (null != mApkAdapter) {
                        // 下载完成，更新列表界面
                        mApkAdapter.notifyDataSetChanged();
                    }
                }

                // This class's own delete listener sends this with refresh_flag false, in which
                // case the receiver just redraws. A true flag forces a full reload first.
                if (TextUtils.equals(action, "sohu.intent.action.ACTION_DELETE")) {

                    final boolean refresh = intent.getBooleanExtra("refresh_flag", false);
                    if (refresh) {
                        mApkLoaded = false;
                        setupApkData();

                    }

                    mApkListView.requestLayout();
                    if (null != mApkAdapter) {
                        mApkAdapter.notifyDataSetChanged();
                    }
                }

                // On eject the loader is interrupted and forgotten, and the list is emptied but
                // marked loaded, so the screen shows an empty result instead of waiting for a
                // load.
                if (TextUtils.equals(action, Intent.ACTION_MEDIA_EJECT)) {

                    // 停止加载线程
                    if (mApkLoadThread != null) {
                        if (mApkLoadThread.isAlive()) {
                            try {
                                mApkLoadThread.interrupt();
                            } catch (final Exception e) {}

                        }
                        mApkLoadThread = null;
                    }
                    mApkLoaded = true;
                    if (null != mApkAppList) {
                        mApkAppList.clear();
                    }
                    if (null != mApkAdapter) {
                        // 强制将数据及ListView清空，刷新。
                        mApkListView.requestLayout();
                        mApkAdapter.notifyDataSetChanged();

                    }
                }

                // After mount, the reference to any old loader is dropped, so setupApkData starts
                // a fresh one even if the old thread is still alive.
                if (TextUtils.equals(action, Intent.ACTION_MEDIA_MOUNTED)) {
                    mApkLoaded = false;
                    mApkLoadThread = null;
                    setupApkData();
                }

                setupMobileAndSDcardCapacity();
            }
        };

        // Bound to mHandler, so onChange runs on the main thread. Any change reported under
        // ApkInfo.CONTENT_URI or its descendants posts a reload, which MSG_APK_RELOADED may defer.
        ApkContentObsevor = new ContentObserver(mHandler) {

            @Override
            public boolean deliverSelfNotifications() {
                return super.deliverSelfNotifications();
            }

            @Override
            public void onChange(final boolean selfChange) {
                mHandler.sendEmptyMessage(MSG_APK_RELOADED);
            }
        };
    }

    /**
     * Chooses between the list, the full-screen message and the function guide. The list is hidden
     * first and made visible only when a load has finished with at least one item. With no SD card
     * the no-card text is shown. When loaded and empty, the no-APK text is shown. When not yet
     * loaded, the guide is shown and the list stays hidden.
     */
    private void setupHintText() {

        mApkListView.setVisibility(View.GONE);
        final View func_guide = this.findViewById(R.id.func_guide_frame);
        final View full_screen = this.findViewById(R.id.fullscreen_area);
        final TextView textView = (TextView) this.findViewById(R.id.message_txt);
        if (!StorageUtil.isExistSdCard()) {
            changeProgressViewState(View.GONE);
            textView.setText(R.string.manage_no_sdcard);
            full_screen.setVisibility(View.VISIBLE);
        } else if (mApkLoaded && mApkAppList.size() == 0) {
            // 设置没有数据的情况
            changeProgressViewState(View.GONE);
            textView.setText(R.string.local_manage_group_no_apk);
            full_screen.setVisibility(View.VISIBLE);
        } else {

            full_screen.setVisibility(View.GONE);
        }

        // 已加载
        if (mApkLoaded && mApkAppList.size() > 0) {
            if (null != func_guide) {
                FuncGuide.hide(func_guide);
            }
            full_screen.setVisibility(View.GONE);
            mApkListView.setVisibility(View.VISIBLE);
        }
        // 没有加载
        else if (!mApkLoaded) {

            if (null != func_guide) {
                FuncGuide.show(func_guide);
            }

        } else if (mApkLoaded) {
            changeProgressViewState(View.GONE);
            textView.setText(R.string.local_manage_group_no_apk);
            full_screen.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The comparators are built before the saved sort position is read, because getComparator
     * returns these fields. The receiver and content observer registered here are removed in
     * onDestroy.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_apkmanage);
        mApkAppList = new ArrayList<App>();

        mNameComparator = ComparatorFactory.createNameComparator(COMPARATOR_NAME);
        mSizeComparator = ComparatorFactory.createSizeComparator(COMPARATOR_NAME);
        mTimeComparator = ComparatorFactory.createTimeComparator(COMPARATOR_NAME);

        final SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
        final int currentComparator = preference.getInt(CURRENT_COMPARATOR_WAY, COMPARATOR_NAME);
        mCurrentComparator = getComparator(currentComparator);

        setupTitleBar();
        setupViews();
        registerIntentReceivers();
        getContentResolver().registerContentObserver(ApkInfo.CONTENT_URI, true, ApkContentObsevor);
    }

    /**
     * Each button gets an Integer tag from the ACTION_ constants and this activity as its click
     * listener, and onClick dispatches on the tag.
     */
    private void setupTitleBar() {

        final View view = this.findViewById(R.id.title_bar_area);
        mTitleTextView = (TextView) view.findViewById(android.R.id.title);
        mTitleTextView.setText(R.string.local_manage_group_apk);

        mTitleBackButton = (ImageButton) view.findViewById(R.id.title_left_button);
        mTitleBackButton.setTag(ACTION_BACk);
        mTitleBackButton.setOnClickListener(this);
        mOperateMoreButton = (ImageButton) this.findViewById(R.id.apk_manager_more);
        mOperateMoreButton.setTag(ACTION_SHOW_OPERATE);
        mOperateMoreButton.setOnClickListener(this);

        mCacelButton = (Button) this.findViewById(R.id.apk_manager_cancel_button);
        mCacelButton.setTag(ACTION_CANCEL);
        mCacelButton.setOnClickListener(this);
        mOperateContainer = this.findViewById(R.id.apk_manager_cancel_container);
        mAllButton = (Button) mOperateContainer.findViewById(R.id.apk_manager_select_all);
        mAllButton.setTag(ACTION_SELECT_ALL);
        mAllButton.setOnClickListener(this);
        mDeleteButton = (Button) mOperateContainer.findViewById(R.id.apk_manager_delete);
        mDeleteButton.setTag(ACTION_DELETE);
        mDeleteButton.setOnClickListener(this);

    }

    /**
     * Swaps the title bar between normal mode (back, title, more) and batch mode (cancel plus
     * select-all and delete). The two sets are never visible together.
     */
    private void showOperateViews(final boolean show) {

        if (show) {

            mTitleBackButton.setVisibility(View.GONE);
            mTitleTextView.setVisibility(View.GONE);
            mOperateMoreButton.setVisibility(View.GONE);
            mCacelButton.setVisibility(View.VISIBLE);
            mOperateContainer.setVisibility(View.VISIBLE);
        } else {

            mCacelButton.setVisibility(View.GONE);
            mOperateContainer.setVisibility(View.GONE);
            mTitleBackButton.setVisibility(View.VISIBLE);
            mTitleTextView.setVisibility(View.VISIBLE);
            mOperateMoreButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Fills the phone bar and, if an SD card exists, the SD bar. Without a card the SD title and
     * bar are hidden. Views are looked up once and cached in fields.
     */
    private void setupMobileAndSDcardCapacity() {

        int percent = 0;
        long total = 0;
        long available = 0;

        String progressLeftText = null;
        String progressRightText = null;

        String usedString = null;
        String usableString = null;

        if (mMobileTextView == null) {

            mMobileTextView = (TextView) this.findViewById(R.id.mobile_title);
        }

        mMobileTextView.setText(R.string.mobile);

        if (null == mMobileProgress) {
            mMobileProgress = (TextProgressBar) this.findViewById(R.id.mobile_capacity_progressbar);

        }

        total = StorageUtil.getMobileTotalSize();
        available = total;

        // When the total is zero or negative, the used percentage is 0 and the available text
        // shows the total value, so no division by zero happens.
        if (total <= 0) {
            percent = 0;
        } else {
            available = StorageUtil.getMobileAvailableSize();

            final double dAvailable = available * 1.0;
            final double dTotal = total * 1.0;
            // Used percentage, truncated to an int. Example: a total of 8000 MB with 2000 MB
            // available gives (1 - 0.25) * 100 = 75.
            final double dTemp = (1 - dAvailable / dTotal) * 100;

            percent = (int) dTemp;
        }
        usedString = getString(R.string.used_capacity).toString() + " " + percent + "%";

        // Bytes to megabytes at 1048576 per MB with two decimals, so 524288000 bytes shows as
        // 500.00. The default locale decides the decimal separator.
        final String availableMb = String.format("%.2f", available / 1048576.0);

        usableString = getString(R.string.usable_capacity).toString() + " " + availableMb + "MB";

        progressLeftText = usedString;
        progressRightText = usableString;

        mMobileProgress.setLeftText(progressLeftText);
        mMobileProgress.setRightText(progressRightText);
        mMobileProgress.setProgress(percent);

        if (StorageUtil.isExistSdCard()) {

            percent = 0;
            total = 0;
            available = 0;
            if (mSdCardTextView == null) {

                mSdCardTextView = (TextView) this.findViewById(R.id.sdcard_title);
            }

            mSdCardTextView.setText(R.string.sdcard);

            if (null == mSdCardProgress) {
                mSdCardProgress = (TextProgressBar) this.findViewById(R.id.sdcard_capacity_progressbar);

            }

            total = StorageUtil.getSdCardTotalSize();
            available = total;

            // Same calculation as for phone storage, using the SD card sizes.
            if (total <= 0) {
                percent = 0;
            } else {
                available = StorageUtil.getSdCardAvailaleSize();

                final double dAvailable = available * 1.0;
                final double dTotal = total * 1.0;
                final double dTemp = (1 - dAvailable / dTotal) * 100;

                percent = (int) dTemp;
            }

            usedString = getString(R.string.used_capacity).toString() + " " + percent + "%";

            final String sdAvailableMb = String.format("%.2f", available / 1048576.0);

            usableString = getString(R.string.usable_capacity).toString() + " " + sdAvailableMb + "MB";

            progressLeftText = usedString;
            progressRightText = usableString;

            mSdCardProgress.setLeftText(progressLeftText);
            mSdCardProgress.setRightText(progressRightText);
            mSdCardProgress.setProgress(percent);
        }

        else {

            // 没有SD卡时不显示容量条
            if (null == mSdCardTextView) {

                mSdCardTextView = (TextView) this.findViewById(R.id.sdcard_title);
            }

            mSdCardTextView.setVisibility(View.GONE);

            if (null == mSdCardProgress) {

                mSdCardProgress = (TextProgressBar) this.findViewById(R.id.sdcard_capacity_progressbar);

            }
            mSdCardProgress.setVisibility(View.GONE);

        }

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    /**
     * setupData re-sends MSG_APK_LOADED if a load already finished, or otherwise starts a loader.
     * When loaded, refreshApkAppList then drops entries whose files vanished while the activity
     * was away.
     */
    @Override
    protected void onResume() {
        setupData();
        setupMobileAndSDcardCapacity();
        if (null != mApkAdapter) {
            mApkAdapter.notifyDataSetChanged();
        }
        if (mApkLoaded) {

            refreshApkAppList();
        }
        setupHintText();
        super.onResume();

    }

    /**
     * Removes the receiver and observer registered in onCreate, then clears both lists.
     */
    @Override
    protected void onDestroy() {

        unregisterIntentReceivers();

        getContentResolver().unregisterContentObserver(ApkContentObsevor);
        mApkAppList.clear();
        mCheckedList.clear();

        super.onDestroy();
    }

    @Override
    protected void setupViews() {

        super.setupViews();

        mApkListView = (ListView) this.findViewById(R.id.list);
        mApkListView.setOnScrollListener(new ListViewOnScrollListener() {

            @Override
            public void onScrollStateChanged(final AbsListView view, final int scrollState) {

                // A non-zero state means the list is moving by touch or fling. The adapter flag is
                // passed to ImageUtil.getApkFileIcon in getView and also makes MSG_APK_RELOADED
                // wait.
                if (scrollState != 0) {

                    if (null != mApkAdapter) {
                        mApkAdapter.setScrollState(true);

                    }

                    mInScroll = true;

                } else {

                    if (null != mApkAdapter) {
                        mApkAdapter.setScrollState(false);

                    }

                    // When scrolling stops, one message 1000 is queued on the inherited
                    // mManageHandler, and any pending one is removed first so they do not pile up.
                    mInScroll = false;
                    mManageHandler.removeMessages(1000);
                    mManageHandler.sendEmptyMessage(1000);
                }

                // Every scroll-state change also hides the soft keyboard if a view in the window
                // has focus.
                final InputMethodManager inputManager = (InputMethodManager) getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);

                if (null != getWindow().getCurrentFocus()) {
                    inputManager.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                }
            }

            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {

            }
        });

        changeContentViewState(true);

    }

    @Override
    protected void setupData() {
        super.setupData();
        setupApkData();

    }

    /**
     * Two filters are needed. The media actions carry a file: data URI and match only a filter
     * with that scheme, while a filter with a scheme would not match the custom actions, which
     * carry no data. The same receiver serves both.
     */
    private void registerIntentReceivers() {
        IntentFilter filter = new IntentFilter();

        filter.addAction("sohu.intent.action.DOWNLOAD_SUCCESS");
        filter.addAction("sohu.intent.action.DOWNLOAD_FINISH");
        filter.addAction("sohu.intent.action.ACTION_DELETE");

        registerReceiver(mReceiver, filter);

        filter = new IntentFilter();

        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);

        filter.addDataScheme("file");

        registerReceiver(mReceiver, filter);

    }

    /**
     * unregisterReceiver removes every filter registered for mReceiver, so one call undoes both
     * registrations.
     */
    private void unregisterIntentReceivers() {
        unregisterReceiver(mReceiver);

    }

    /**
     * Removes entries whose file no longer exists, and redraws only when the size changed.
     */
    private void refreshApkAppList() {
        if (mApkAppList != null) {
            int curSize = mApkAppList.size();
            for (Iterator<App> iter = mApkAppList.iterator(); iter.hasNext();) {
                App app = iter.next();
                if (!new File(app.mFilePath).exists()) {
                    iter.remove();
                }
            }

            if (curSize != mApkAppList.size()) {
                mApkAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * If a load already finished, the result is re-announced with an empty MSG_APK_LOADED, whose
     * arg1 of 0 takes the first-load path. Otherwise a new loader starts unless one is still
     * running, so repeated calls do not start parallel loads.
     */
    private void setupApkData() {

        if (mApkLoaded) {

            mHandler.sendEmptyMessage(MSG_APK_LOADED);
        } else if (mApkLoadThread == null || !mApkLoadThread.isAlive()) {

            try {
                mApkLoadThread = new ApkLoadThread();
                mApkLoadThread.start();
            } catch (final Exception e) {

                GlobalUtil.logE(e.getMessage(), e);
            }

        }

    }

    /**
     * Wraps deleteApkFile with a listener that runs once the file is removed. The listener drops
     * the entry at position (skipped when negative), deletes provider rows with the same file_path
     * and shows a toast. It then broadcasts ACTION_DELETE with refresh_flag false, so the receiver
     * only redraws.
     */
    private void deleteListApkFile(final App item, final int position, final boolean prompt) {

        final OnDeleteApkFileListener listener = new OnDeleteApkFileListener() {

            @Override
            public void onComplete() {

                try {
                    if (position >= 0) {
                        mApkAppList.remove(position);
                    }
                    final String where = "file_path = ?";
                    getContentResolver().delete(ApkInfo.CONTENT_URI, where, new String[] { item.mFilePath });

                    GlobalUtil.shortToast(ApkManageActivity.this, getString(R.string.toast_delete_success, item.mName),
                        getResources().getDrawable(R.drawable.ic_yes));

                    final Intent intent = new Intent("sohu.intent.action.ACTION_DELETE");
                    intent.putExtra("refresh_flag", false);
                    sendBroadcast(intent);

                } catch (Exception e) {
                    GlobalUtil.logE(e.toString(), e);
                }

            }
        };

        deleteApkFile(item, position, listener, prompt);
    }

    /**
     * Deletes in one of two ways. If a PackageInfo record exists for the package and version, and
     * its downloaded file has the same absolute path as the item, deletePackageInfo is used;
     * otherwise the file is deleted directly. With prompt true, either way waits for the warning
     * dialog's delete button and runs the listener only then, while cancel does nothing.
     */
    protected void deleteApkFile(final App item, final int position, final OnDeleteApkFileListener listener, final boolean prompt) {
        try {

            // Stays false when no record matches or reading the record's file throws, so the
            // direct-delete path below still runs.
            boolean handled = false;

            final ContentResolver contentResolver = getContentResolver();
            final PackageInfo packageInfo = PackageInfo.getPackageInfo(contentResolver, item.mPackageName, item.mVersionCode);

            if (packageInfo != null) {

                try {
                    final File downloadFile = packageInfo.getDownloadedFile(contentResolver);

                    if (downloadFile != null && TextUtils.equals(downloadFile.getAbsolutePath(), item.mFilePath)) {
                        if (prompt) {
                            final WarnDialog warnDialog = new WarnDialog(this);
                            warnDialog.setIcon(R.drawable.ic_dialog_question);
                            warnDialog.setTitle(R.string.dialog_delete_title);
                            warnDialog.setMessage(getString(R.string.dialog_delete_message, item.mName));
                            warnDialog.setNegativeButton(R.string.btn_cancel, null);
                            warnDialog.setPositiveButton(R.string.btn_delete, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    warnDialog.dismiss();
                                    packageInfo.deletePackageInfo(contentResolver);
                                    if (listener != null) {
                                        listener.onComplete();
                                    }
                                }
                            });

                            warnDialog.show();
                            handled = true;
                        } else {
                            packageInfo.deletePackageInfo(contentResolver);
                            if (listener != null) {
                                listener.onComplete();
                            }
                            handled = true;
                        }
                    }

                } catch (Exception e) {
                    GlobalUtil.logE(e.toString(), e);

                }
            }
            // Direct path: the file at mFilePath is removed with File.delete, and the listener
            // runs after that call whatever it returns.
            if (!handled) {

                if (prompt) {
                    try {
                        final WarnDialog warnDialog = new WarnDialog(this);
                        warnDialog.setIcon(R.drawable.ic_dialog_question);
                        warnDialog.setTitle(R.string.dialog_delete_title);
                        warnDialog.setMessage(getString(R.string.dialog_delete_message, item.mName));
                        warnDialog.setNegativeButton(R.string.btn_cancel, null);
                        warnDialog.setPositiveButton(R.string.btn_delete, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                warnDialog.dismiss();
                                new File(item.mFilePath).delete();
                                if (listener != null) {
                                    listener.onComplete();
                                }
                            }
                        });

                        warnDialog.show();
                    } catch (Exception e) {
                        GlobalUtil.logE(e.toString(), e);
                    }
                } else {
                    new File(item.mFilePath).delete();
                    if (listener != null) {
                        listener.onComplete();
                    }
                }
            }

        } catch (Exception e) {

            GlobalUtil.logE(e.getMessage(), e);
        }

    }

    /**
     * The inherited content-state handling works on the APK list view.
     */
    @Override
    protected View getContentView() {
        return mApkListView;
    }

    /**
     * On key-up, Menu is consumed here and never reaches the superclass. Back in batch mode leaves
     * batch mode and is consumed. Back in normal mode, every other key and all key-down events go
     * to the superclass.
     */
    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        boolean bRet = true;
        if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MENU:
                return bRet;

            case KeyEvent.KEYCODE_BACK:
                if (null != mApkAdapter && mApkAdapter.mDelet_State == Delete.BATCH) {
                    showOperateViews(false);
                    final Message message = Message.obtain(mHandler);
                    message.what = MSG_APK_NORMAL_DELET;
                    message.sendToTarget();
                    return true;
                }
                break;
            default: {
            }
                break;
            }
        }

        bRet = super.dispatchKeyEvent(event);
        return bRet;
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {

        return super.dispatchTouchEvent(event);
    }

    /**
     * Dispatches on the Integer tag set in setupTitleBar. The select-all button flips its tag
     * between ACTION_SELECT_ALL and ACTION_CANCEL_ALL on each tap.
     */
    @Override
    public void onClick(final View view) {
        final int tag = (Integer) view.getTag();

        switch (tag) {
        case ACTION_BACk:
            finish();
            break;
        // Cancel leaves batch mode and clears all ticks. The two messages are handled in the order
        // sent.
        case ACTION_CANCEL: {
            showOperateViews(false);
            Message message = Message.obtain(mHandler);
            message.what = MSG_APK_NORMAL_DELET;
            message.sendToTarget();
            final Message message_cancel = Message.obtain(mHandler);
            message_cancel.what = MSG_APK_ALL;
            message_cancel.arg1 = MSG_ARG_CANCEL_ALL;
            message_cancel.sendToTarget();
        }
            break;
        case ACTION_SELECT_ALL: {

            mAllButton.setText(R.string.btn_select_all);
            mAllButton.setTag(ACTION_CANCEL_ALL);
            final Message message_all = Message.obtain(mHandler);
            message_all.what = MSG_APK_ALL;
            message_all.arg1 = MSG_ARG_SELECT_ALL;
            message_all.sendToTarget();

        }
            break;
        case ACTION_CANCEL_ALL: {
            mAllButton.setText(R.string.btn_select_all);
            mAllButton.setTag(ACTION_SELECT_ALL);
            final Message message_cancel_all = Message.obtain(mHandler);
            message_cancel_all.what = MSG_APK_ALL;
            message_cancel_all.arg1 = MSG_ARG_CANCEL_ALL;
            message_cancel_all.sendToTarget();
        }
            break;
        // With nothing ticked, a toast is shown and nothing else happens. Otherwise the dialog
        // text depends on the counts: every entry ticked gives the delete-all text, one of several
        // gives that item's name, and several give the count. The confirm button starts the timed
        // MSG_APK_DELETE loop.
        case ACTION_DELETE: {

            if (mCheckedList.size() == 0) {

                GlobalUtil.shortToast(this, R.string.toast_no_selected);

                return;
            }
            // The dialog is attached to the parent activity when this one is hosted inside
            // another, and to getActivity() otherwise.
            final Activity activity;
            if (getParent() == null) {
                activity = getActivity();
            } else {
                activity = getParent();
            }

            String dialog_message = "";
            if (mApkAppList.size() == mCheckedList.size()) {
                dialog_message = getString(R.string.dialog_delete_all_message);
            } else if (mApkAppList.size() > mCheckedList.size()) {
                if (mCheckedList.size() == 1) {

                    dialog_message = getString(R.string.dialog_delete_message, mCheckedList.get(0).mName);
                } else if (mCheckedList.size() > 0) {
                    dialog_message = getString(R.string.dialog_delete_batch_message, mCheckedList.size());
                }
            }

            final WarnDialog warnDialog = new WarnDialog(activity);
            warnDialog.setIcon(R.drawable.ic_dialog_question);
            warnDialog.setTitle(R.string.dialog_delete_title);
            warnDialog.setMessage(dialog_message);
            warnDialog.setPositiveButton(R.string.btn_delete, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    final Message message_delete = Message.obtain(mHandler);
                    message_delete.what = MSG_APK_DELETE;
                    message_delete.sendToTarget();
                }
            });
            warnDialog.setNegativeButton(R.string.btn_cancel, null);

            warnDialog.show();

        }
            break;
        // The popup is refused with a loading toast until a load has finished and an adapter
        // exists.
        case ACTION_SHOW_OPERATE:
            if (mApkLoaded && mApkAdapter != null) {
                showOperateWindow(this, view);
            } else {

                GlobalUtil.shortToast(this, R.string.toast_loading);

            }
            break;

        }

    }

    /**
     * Builds the operate popup as a single-choice list from the apk_manager_operate array, with
     * the saved sort position checked. Row 0 enters batch mode. Any other row becomes the checked
     * row and is posted as the sort position.
     */
    @Override
    protected void innitPopupContent(final Context context, final PopupWindow window) {
        final SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        final int currentPosition = preference.getInt(CURRENT_COMPARATOR_WAY, COMPARATOR_NAME);

        final ListView listview = (ListView) LayoutInflater.from(context).inflate(R.layout.apk_manager_operate_listview, null);

        listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

                if (position == 0) {

                    showOperateViews(true);
                    final Message message = Message.obtain(mHandler);
                    message.what = MSG_APK_BATCH_DELET;
                    message.sendToTarget();

                    if (mOperateWindow != null) {
                        mOperateWindow.dismiss();
                    }
                }
                if (position != 0) {
                    final SingleChoiceAdapter adapter = (SingleChoiceAdapter) parent.getAdapter();
                    adapter.setCurrentPosition(position);
                    adapter.notifyDataSetChanged();

                    if (mOperateWindow != null) {
                        mOperateWindow.dismiss();
                    }
                    final Message message = Message.obtain(mHandler);
                    // The row position doubles as the COMPARATOR_ value, since sort rows start at
                    // 1.
                    message.arg1 = position;
                    message.what = MSG_APK_COMPARATOR;
                    message.sendToTarget();
                }

            }
        });

        final String[] operateArray = getResources().getStringArray(R.array.apk_manager_operate);
        final SingleChoiceAdapter adapter = new SingleChoiceAdapter(this, operateArray);

        adapter.setCurrentPosition(currentPosition);
        listview.setAdapter(adapter);

        window.setContentView(listview);

    }

    /**
     * Maps a stored or picked position to a comparator. Unknown values, including the popup's row
     * 0, fall back to the name comparator.
     */
    @Override
    public Comparator<App> getComparator(final int position) {
        Comparator<App> comparator;
        switch (position) {
        case COMPARATOR_NAME:
            comparator = mNameComparator;
            break;
        case COMPARATOR_SIZE:
            comparator = mSizeComparator;
            break;
        case COMPARATOR_TIME:
            comparator = mTimeComparator;
            break;
        default:
            comparator = mNameComparator;
            break;
        }
        return comparator;
    }

    /**
     * Adapter over the activity's mApkAppList. Count and items come from mItems rather than
     * ArrayAdapter's own storage, and rows are inflated in getView, so the layout id 0 passed to
     * super is not used for rows.
     */
    public class ApkListAdapter extends ArrayAdapter<IDataItem> {

        /**
         * True while the list view scrolls; set by the scroll listener.
         */
        private boolean SCROLLING = false;

        /**
         * Status labels indexed by ApkUtil.getApkInstallState. Indexes 2 and 3 get the highlight
         * colour, and damaged files always show index 3.
         */
        private String[] FILESTATE;

        /**
         * NORMAL shows each row's delete and install buttons, while BATCH hides them and shows the
         * check box. dispatchKeyEvent reads it too.
         */
        private Delete mDelet_State = Delete.NORMAL;

        private Context mContext;

        private ArrayList<App> mItems;

        private Drawable mDefaultIcon;

        /**
         * Shared by all three row buttons. Each tag has the form position-action, for example
         * 4-2130706434 for the delete button of the fifth row. Tags that are missing, split into
         * other than two parts, or point past the list end are ignored.
         */
        private View.OnClickListener mOperateButtonClickListener = new View.OnClickListener() {

            @Override
            public void onClick(final View view) {

                final String tag = (String) view.getTag();
                if (tag == null) {
                    return;
                }

                final String[] array = tag.split("-");
                if (array.length != 2) {
                    return;
                }

                final int position = NumberUtil.toInt(array[0]);
                final int action = NumberUtil.toInt(array[1]);

                if (mItems == null || mItems.size() == 0 || mItems.size() <= position) {
                    return;
                }

                final App item = mItems.get(position);

                if (item == null) {
                    return;
                }

                // ImageButton taps toggle the item in mCheckedList and update the image at once,
                // whatever action the tag carries. Other buttons go by the action: 2130706434
                // deletes with a prompt, and 2130706436 opens the installer for the file.
                if (view instanceof ImageButton) {
                    final ImageButton button = (ImageButton) view;
                    // 执行多选逻辑，
                    if (mCheckedList.indexOf(item) >= 0) {

                        mCheckedList.remove(item);

                        button.setImageResource(R.drawable.apk_manager_check_normal);

                    } else {

                        mCheckedList.add(item);

                        final ImageButton btn = (ImageButton) view;
                        btn.setImageResource(R.drawable.apk_manager_checked);
                    }

                } else if (action == 2130706434) {

                    deleteListApkFile(item, position, true);

                } else if (action == 2130706436) {

                    GlobalUtil.startApkInstallActivity(view.getContext(), item.mPackageName, item.mVersionCode, Uri.fromFile(new File(item.mFilePath)));

                }

            }
        };

        /**
         * items is kept by reference, so changes to the activity's list show on the next
         * notifyDataSetChanged.
         */
        public ApkListAdapter(final Context context, final ArrayList<App> items) {

            super(context, 0);

            mContext = context;
            mItems = items;

            mDefaultIcon = context.getResources().getDrawable(R.drawable.ic_default);

            FILESTATE = context.getResources().getStringArray(R.array.apk_install_state);

        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public IDataItem getItem(final int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        public void setScrollState(final boolean scroll) {
            SCROLLING = scroll;
        }

        public boolean isScrolling() {
            return SCROLLING;
        }

        public void setDeleteMode(final Delete mode) {
            mDelet_State = mode;
        }

        /**
         * Fills a new or recycled row from mItems. An out-of-range position returns null, and so
         * does any exception thrown during binding.
         */
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            try {

                // 数据异常的处理
                if (mItems == null || mItems.size() == 0 || mItems.size() <= position) {
                    return null;
                }

                ViewHolder vHolder;
                // A new row builds its ViewHolder and wires all three buttons to the shared
                // listener once. Recycled rows reuse the holder stored in their tag.
                if (convertView == null) {

                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_local_apk_manage, null);

                    vHolder = new ViewHolder();

                    vHolder.iconImageView = (ImageView) convertView.findViewById(R.id.icon);
                    vHolder.nameTextView = (TextView) convertView.findViewById(R.id.title);
                    vHolder.sizeTextView = (TextView) convertView.findViewById(R.id.size);
                    vHolder.versionTextView = (TextView) convertView.findViewById(R.id.version);
                    vHolder.statusTextView = (TextView) convertView.findViewById(R.id.status);
                    vHolder.timeTextView = (TextView) convertView.findViewById(R.id.time);
                    vHolder.operateButton = (StatusButton) convertView.findViewById(R.id.operation_button);
                    vHolder.operateButton.setOnClickListener(mOperateButtonClickListener);
                    vHolder.operateButton2 = (Button) convertView.findViewById(R.id.operation_button2);
                    vHolder.operateButton2.setOnClickListener(mOperateButtonClickListener);
                    vHolder.checkedButton = (ImageButton) convertView.findViewById(R.id.checked);
                    vHolder.checkedButton.setOnClickListener(mOperateButtonClickListener);
                    convertView.setTag(vHolder);
                } else {
                    vHolder = (ViewHolder) convertView.getTag();
                }
                // Backgrounds alternate by position parity.
                if (position % 2 == 0) {
                    convertView.setBackgroundResource(R.drawable.list_item_bg_event_selector);
                } else {
                    convertView.setBackgroundResource(R.drawable.list_item_bg_odd_selector);
                }
                Drawable icon;
                final App item = mItems.get(position);

                // 正常逻辑，显示buttons
                if (!item.mFileDamaged) {
                    // The scroll flag is passed to the icon loader, and a null icon falls back to
                    // the default. setImageDrawable makes the ImageView the drawable's callback,
                    // and setCallback(null) then clears that link.
                    icon = ImageUtil.getApkFileIcon(mContext, item.mFilePath, true, SCROLLING);
                    if (icon == null) {
                        icon = mDefaultIcon;
                    }
                    vHolder.iconImageView.setImageDrawable(icon);
                    icon.setCallback(null);
                    final int stateIndex = ApkUtil.getApkInstallState(mContext, item.mPackageName, item.mVersionCode);
                    vHolder.statusTextView.setText(FILESTATE[stateIndex]);
                    if (stateIndex == 2 || stateIndex == 3) {
                        vHolder.statusTextView.setTextColor(mContext.getResources().getColor(R.color.new_ver_installed_color));

                    } else {

                        vHolder.statusTextView.setTextColor(mContext.getResources().getColor(R.color.list_item_subtitle_text));
                    }
                    vHolder.timeTextView.setText(TimeUtil.getApkFileTime(item.mFileTime));
                    vHolder.nameTextView.setText(item.mName);
                    vHolder.versionTextView.setText(item.mVersionName);
                    vHolder.sizeTextView.setText(item.mSizeText);
                    vHolder.operateButton2.setVisibility(View.GONE);
                }
                // 破损逻辑，不显示安装按钮
                else {
                    // Damaged files get the default icon and status label 3, with no install
                    // button.
                    icon = mDefaultIcon;
                    vHolder.iconImageView.setImageDrawable(icon);
                    icon.setCallback(null);
                    vHolder.nameTextView.setText(item.mName);
                    vHolder.sizeTextView.setText(item.mSizeText);
                    vHolder.versionTextView.setText(item.mVersionName);
                    vHolder.timeTextView.setText(TimeUtil.getApkFileTime(item.mFileTime));
                    vHolder.statusTextView.setTextColor(mContext.getResources().getColor(R.color.new_ver_installed_color));
                    vHolder.statusTextView.setText(FILESTATE[3]);
                    vHolder.operateButton2.setVisibility(View.GONE);
                }
                // The first button is always the delete button, and its tag is written at the end
                // of this method.
                vHolder.operateButton.setText(R.string.btn_delete);
                vHolder.operateButton.setImageIcon(R.drawable.app_item_status_delete_selector);

                // Action code for the first button. It is never reassigned, so that button always
                // maps to delete.
                int action = 2130706434;
                if (!item.mFileDamaged) {
                    final int appVersionCode = GlobalUtil.getVersionCode(ApkManageActivity.this, item.mPackageName);

                    // A negative version code is handled here as "not installed", so the install
                    // button is shown. It is also shown when the installed version is older than
                    // the file. When the installed version is newer it is hidden and disabled (a
                    // recycled row is enabled again first), and when they are equal it keeps the
                    // GONE set above.
                    vHolder.operateButton2.setEnabled(true);
                    if (appVersionCode < 0) {
                        vHolder.operateButton2.setTextColor(mContext.getResources().getColor(R.color.install_color));
                        vHolder.operateButton2.setText(R.string.btn_install2);
                        vHolder.operateButton2.setVisibility(View.VISIBLE);
                        vHolder.operateButton2.setTag(position + "-2130706436");
                    } else if (appVersionCode > item.mVersionCode) {
                        vHolder.operateButton2.setVisibility(View.GONE);
                        vHolder.operateButton2.setEnabled(false);
                    } else if (appVersionCode < item.mVersionCode) {

                        vHolder.operateButton2.setTextColor(mContext.getResources().getColor(R.color.install_color));
                        vHolder.operateButton2.setText(R.string.btn_install2);
                        vHolder.operateButton2.setVisibility(View.VISIBLE);
                        vHolder.operateButton2.setTag(position + "-2130706436");
                    }
                }

                // Batch mode hides both action buttons after they were set up above and shows the
                // check box, ticked when the item is in mCheckedList.
                if (mDelet_State == Delete.BATCH) {
                    vHolder.operateButton.setVisibility(View.GONE);
                    vHolder.operateButton2.setVisibility(View.GONE);
                    vHolder.checkedButton.setVisibility(View.VISIBLE);

                    if (mCheckedList.indexOf(item) >= 0) {

                        vHolder.checkedButton.setImageResource(R.drawable.apk_manager_checked);

                    } else {

                        vHolder.checkedButton.setImageResource(R.drawable.apk_manager_check_normal);
                    }

                    // The check box tag carries the install code, but the listener handles
                    // ImageButtons before it looks at the action.
                    vHolder.checkedButton.setTag(position + "-2130706436");

                } else {
                    vHolder.operateButton.setVisibility(View.VISIBLE);
                    vHolder.checkedButton.setVisibility(View.GONE);
                }

                // Written on every bind, so a recycled row always points at its current position.
                vHolder.operateButton.setTag(position + "-" + action);

            } catch (final Exception e) {

                // Binding errors make this row return null.
                convertView = null;
            }
            return convertView;
        }

    }

    /**
     * Caches a row's child views in its tag so rebinding skips findViewById.
     */
    private static class ViewHolder {
        ImageView iconImageView;

        TextView nameTextView;

        TextView sizeTextView;

        TextView versionTextView;

        TextView timeTextView;

        TextView statusTextView;

        StatusButton operateButton;

        Button operateButton2;

        ImageButton checkedButton;

    }

    /**
     * Adapter mode switched by MSG_APK_BATCH_DELET and MSG_APK_NORMAL_DELET.
     */
    private enum Delete {
        NORMAL, BATCH
    }

    /**
     * Loads the list from the ApkInfo provider on a background-priority thread. Rows whose file
     * exists become App entries, and rows whose file is missing are deleted from the provider. The
     * result is sorted with the current comparator before it is handed to the main thread. If the
     * query returns null, nothing is published: mApkLoaded stays false and mApkLoadThread keeps
     * this finished thread, which setupApkData replaces because it is no longer alive.
     */
    private class ApkLoadThread extends Thread {

        @Override
        public void run() {

            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

            final Cursor cursor = getContentResolver().query(ApkInfo.CONTENT_URI, null, null, null, null);

            final ArrayList<App> appList = new ArrayList<App>();
            if (cursor != null) {

                if (cursor.moveToFirst()) {
                    do {
                        final App app = new App();
                        final String filepath = cursor.getString(cursor.getColumnIndexOrThrow("file_path"));
                        final File file = new File(filepath);

                        // 文件存在
                        if (file != null && file.exists()) {
                            app.mFilePath = filepath;

                            app.mName = cursor.getString(cursor.getColumnIndexOrThrow("app_name"));
                            app.mPackageName = cursor.getString(cursor.getColumnIndexOrThrow("package_name"));
                            app.mSize = cursor.getLong(cursor.getColumnIndexOrThrow("pakage_size"));
                            app.mSizeText = cursor.getString(cursor.getColumnIndexOrThrow("size_text"));
                            app.mVersionCode = cursor.getInt(cursor.getColumnIndexOrThrow("app_ver_code"));
                            app.mVersionName = cursor.getString(cursor.getColumnIndexOrThrow("app_ver_name"));
                            app.mFileTime = cursor.getLong(cursor.getColumnIndexOrThrow("download_time"));
                            // file_damaged is stored as an int, and any non-zero value marks the
                            // file damaged.
                            final int damaged = cursor.getInt(cursor.getColumnIndexOrThrow("file_damaged"));
                            app.mFileState = cursor.getString(cursor.getColumnIndexOrThrow("apk_state"));
                            app.mFileDamaged = damaged != 0;
                            appList.add(app);
                        }

                        /** 数据库有记录，但是本地文件不存在，删除数据库记录 */
                        else {
                            // Deleting by _id removes just this stale row.
                            final long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                            final Uri uri = ContentUris.withAppendedId(ApkInfo.CONTENT_URI, id);
                            getContentResolver().delete(uri, null, null);
                        }

                    } while (cursor.moveToNext());
                }

                cursor.close();

                if (appList.size() > 0) {
                    // 按当前方式排序
                    Collections.sort(appList, mCurrentComparator);
                }

                // The list is refilled in place rather than replaced, because ApkListAdapter keeps
                // a reference to this same list object. Assigning a new list here would leave the
                // adapter showing the old one. It is refilled on the main thread, which the list
                // view reads it on, ahead of the message below.
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (null == mApkAppList) {

                            mApkAppList = new ArrayList<App>();
                        } else {
                            mApkAppList.clear();
                        }
                        mApkAppList.addAll(appList);
                        mApkAppList.trimToSize();
                    }
                });
                // Marks loading done before the message is posted.
                mApkLoaded = true;

                Message message = Message.obtain(mHandler);
                message.what = MSG_APK_LOADED;
                // MSG_FIRST is chosen whenever no adapter exists, including after earlier loads
                // that came back empty, so the adapter is created on the first non-empty result.
                if (null == mApkAdapter) {
                    message.arg1 = MSG_FIRST;

                } else {
                    message.arg1 = MSG_NOT_FIRST;
                }
                message.sendToTarget();

                // Cleared so setupApkData can start a new loader later.
                mApkLoadThread = null;
            }
        }

    }
}
