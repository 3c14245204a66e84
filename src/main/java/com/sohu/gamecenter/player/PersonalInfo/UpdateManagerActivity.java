/*
 * Shows the installed games that have newer versions and lets the user update, install, resume or
 * ignore each one, or update them all at once. Data comes from the application-wide update list in
 * SohuApplication, or from a cache request when that list is empty or a retry forces one; the
 * request's callbacks then fill mUpdateAppList. Loads that end with data, or with the no-data
 * error, post MSG_LOADED to mHandler, which chooses between the list and the empty-state text and
 * creates the adapter only once. UpdateListAdapter binds each App to a recycled row, writes the
 * row's action into the operate button's tag, and reads it back in one shared click listener.
 * Install-state changes and download broadcasts trigger reloads or row redraws while the activity
 * is alive.
 */
package com.sohu.gamecenter.player.PersonalInfo;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.SohuApplication;
import com.sohu.gamecenter.api.ApiParser;
import com.sohu.gamecenter.api.RequestInfoFactory;
import com.sohu.gamecenter.cache.RequestInfo;
import com.sohu.gamecenter.cache.exception.CacheException;
import com.sohu.gamecenter.download.DownloadManager;
import com.sohu.gamecenter.download.Downloads;
import com.sohu.gamecenter.download.Ignores;
import com.sohu.gamecenter.model.App;
import com.sohu.gamecenter.model.IDataItem;
import com.sohu.gamecenter.player.model.UserInfo;
import com.sohu.gamecenter.provider.PackageInfo;
import com.sohu.gamecenter.provider.PackageState;
import com.sohu.gamecenter.ui.AbsEnhanceActivity;
import com.sohu.gamecenter.ui.AbsManageActivity;
import com.sohu.gamecenter.ui.FuncGuide;
import com.sohu.gamecenter.ui.IgnoredAppListActivity;
import com.sohu.gamecenter.ui.dialog.WarnDialog;
import com.sohu.gamecenter.ui.util.ComparatorFactory;
import com.sohu.gamecenter.ui.view.CustomLineTextView;
import com.sohu.gamecenter.ui.view.LinethroughTextView;
import com.sohu.gamecenter.util.ApkUtil;
import com.sohu.gamecenter.util.DateUtil;
import com.sohu.gamecenter.util.GlobalUtil;
import com.sohu.gamecenter.util.NetworkUtil;
import com.sohu.gamecenter.util.NumberUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

public final class UpdateManagerActivity extends AbsManageActivity {

    /**
     * Notify ID given when the update request is registered with the cache manager; both cache
     * callbacks compare against it so only this request is handled here, while every ID is still
     * forwarded to the superclass.
     */
    private final int CACHE_ID_UPDATE = 1;
    /**
     * Message code the all-update button posts to mHandler; it has to differ from MSG_LOADED so
     * handleMessage can tell the two apart.
     */
    private final int MSG_UPDATE_ALL = 0x65;
    
    private ListView mUpdateListView;
    private UpdateListAdapter mUpdateAdapter;
    private TextView mTextView;

    protected BaseExpandableListAdapter mLocalAdapter;

    /**
     * Backing list shared by reference with UpdateListAdapter; the loaders clear and refill it in
     * place instead of replacing it, because the adapter keeps the instance it was created with.
     * It is created lazily in setupUpdateAppData.
     */
    private ArrayList<App> mUpdateAppList;
    private Comparator<App> mNameComparator;
    //更新失败
    private View mUpdateFullscreenErrorView;
    /**
     * Set to true by each load path right before MSG_LOADED is posted and reset by install-state
     * changes; the handler ignores MSG_LOADED while it is false.
     */
    private boolean mUpdateLoaded;

    private DownloadManager mDownloadManager;

    //用户信息
    private UserInfo userInfo = null;

    //描述超出行数限制的应用
    private ArrayList<App> mBeyondList = new ArrayList<App>();
    //描述已展开的应用
    private ArrayList<App> mSpreadList = new ArrayList<App>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, otherwise Android throws; the
        // screen draws its own title bar from title_bar_area instead.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_updatemanage);
        View v = findViewById(R.id.title_bar_area);
        TextView textView = (TextView) v.findViewById(android.R.id.title);
        textView.setText(R.string.local_manage_group_update);
        ImageButton buttonBack = (ImageButton) v.findViewById(R.id.title_left_button);
        buttonBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //用户信息
        userInfo = UserInfoUtil.getUserInfo(UpdateManagerActivity.this);

        // Name ordering used for every sort of mUpdateAppList in this class.
        mNameComparator = ComparatorFactory.createNameComparator(1);
        mDownloadManager = DownloadManager.getInstance(getApplicationContext());
        
        // Builds the views and may start the first load, so mNameComparator and mDownloadManager
        // must already be set; the install listener and receivers are registered only afterwards.
        setupUpdateViews();
        //注册监听
        getSohuApplication().registerOnAppInstallStateChangeListener(mOnInstallStateChangeListener);
        //注册广播
        registerIntentReceivers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rows query package state at bind time, so redrawing on resume picks up downloads or
        // installs that finished while another screen was in front; the adapter stays null until
        // the first MSG_LOADED.
        if (mUpdateAdapter != null) {
            mUpdateAdapter.notifyDataSetChanged();
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    protected void onDestroy() {
        
        // Removing the install listener keeps onChange from reloading data into a destroyed
        // activity.
        getSohuApplication().removeOnAppInstallStateChangeListener(mOnInstallStateChangeListener);
        //反注册,注意顺序
        unregisterIntentReceivers();        
        super.onDestroy();
    }

    @Override
    protected View getContentView() {
        // The list is the view that the error and hint helpers hide or show as this screen's
        // content area.
        return mUpdateListView;
    }

    @Override
    public void onCacheSuccess(int notifyID, RequestInfo requestInfo, Object responseObj) {
        // Only the update request is handled here; every notify ID, including this one, still
        // reaches super.onCacheSuccess afterwards.
        if (CACHE_ID_UPDATE == notifyID) {
            
            // The response is a raw string parsed into items; each item is cast to App below, so
            // the parser must yield App instances.
            ArrayList<IDataItem> list = ApiParser.getUpdateAppList((String) responseObj,
                    UpdateManagerActivity.this);
            
            // The application-wide list is replaced first and the loading flag cleared, so later
            // non-forced loads in setupUpdateAppData copy from it instead of requesting again.
            getSohuApplication().clearAllUpdateApp();
            getSohuApplication().addUpdateApp(list);
            getSohuApplication().setUpdateAppLoading(false);

            // Refilled in place rather than reassigned because UpdateListAdapter holds this same
            // list instance.
            mUpdateAppList.clear();
            for(IDataItem item : list) {
                mUpdateAppList.add((App)item);
            }
            Collections.sort(this.mUpdateAppList, mNameComparator);
            // The count-refresh broadcast is sent only when at least one update exists; an empty
            // result sends none.
            if (mUpdateAppList.size() > 0) {
                sendBroadcast(new Intent("sohu.intent.action.ACTION_REFRESH_UPDATE_NUM"));
            }


            mUpdateLoaded = true;
            // View changes are deferred to mHandler, which reads mUpdateLoaded and the sorted
            // list.
            mHandler.sendEmptyMessage(MSG_LOADED);
        } 
        super.onCacheSuccess(notifyID, requestInfo, responseObj);
    }


    @Override
    public void onCacheFailed(int notifyID, RequestInfo requestInfo, CacheException exception) {
        if (CACHE_ID_UPDATE == notifyID) {
            getSohuApplication().setUpdateAppLoading(false);
            // Cleared on every failure, so a later MSG_LOADED cannot show stale rows; only the
            // no-data code becomes an empty result, and any other error shows the full-screen
            // error view without posting MSG_LOADED.
            mUpdateAppList.clear();
            // 30002: 没有数据，按空列表处理
            if (30002 == exception.getErrorCode()) {
                mUpdateLoaded = true;
                mHandler.sendEmptyMessage(MSG_LOADED);
            } else {
                changeNetworkErrorState(false);
            }
        }
        super.onCacheFailed(notifyID, requestInfo, exception);
    }
    
    //注册广播
    private void registerIntentReceivers() {
        // Download broadcasts and media broadcasts reach the same mReceiver through two filters;
        // the media filter needs the file data scheme because those intents carry a path URI and
        // would not match without it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("sohu.intent.action.DOWNLOAD_SUCCESS");
        intentFilter.addAction("sohu.intent.action.DOWNLOAD_FINISH");
        intentFilter.addAction("sohu.intent.action.ACTION_DELETE");
        registerReceiver(mReceiver, intentFilter);

        IntentFilter sdcardFilter = new IntentFilter();
        sdcardFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        sdcardFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        sdcardFilter.addDataScheme("file");
        registerReceiver(mReceiver, sdcardFilter);
    }

    //反注册
    private void unregisterIntentReceivers() {
        // One unregisterReceiver call removes mReceiver from both filters registered in
        // registerIntentReceivers.
        unregisterReceiver(mReceiver);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent data) {
            String action = data.getAction();
            GlobalUtil.logV("receive broadcast in UpdateManagerActivity:" + action);
            // Only DOWNLOAD_FINISH has an effect: it redraws rows so their status buttons reflect
            // the finished download; the other registered actions are just logged.
            if (TextUtils.equals(action, "sohu.intent.action.DOWNLOAD_FINISH")) {
                if(mUpdateAdapter != null)
                    mUpdateAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * 安装状态在改变之后的回调方法
     */
    private final SohuApplication.OnAppInstallStateChangeListener mOnInstallStateChangeListener = new SohuApplication.OnAppInstallStateChangeListener() {

        @Override
        public void onChange(boolean isInstall, String packageName, boolean updateChange) {
            GlobalUtil.logV("OnAppInstallStateChangeListener in UpdateManagerActivity: updateChange= " + updateChange);
            // The arguments are ignored; any install change marks the data unloaded and reloads
            // without forcing, which copies the application-wide list unless isUpdateAppNull is
            // true, in which case a new request starts.
            mUpdateLoaded = false;
            setupUpdateAppData(false);
        }

    };
    
    
    private void setupUpdateViews() {
    	
        // Base view setup runs first, before this screen's list and buttons are looked up.
        super.setupViews();
        
        mUpdateListView = (ListView) findViewById(R.id.list);
        //更新文字提示
        mTextView = (TextView) findViewById(R.id.message_txt);
        //显示忽略更新
        Button showBtn = (Button) findViewById(R.id.show_ignore);
        // Both buttons and the error area share mClickListenner, which switches on the clicked
        // view's id.
        showBtn.setOnClickListener(mClickListenner);
        //全部更新
        Button updateBtn = (Button) findViewById(R.id.all_update);
        updateBtn.setOnClickListener(mClickListenner);
        
        mUpdateListView.setOnScrollListener(new AbsManageActivity.ListViewOnScrollListener());
        
        mUpdateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // getItem reads straight from mUpdateAppList, so the position maps to the sorted
                // list on screen.
                App app = mUpdateAdapter.getItem(position);

                if (app != null) {

                    GlobalUtil.startAppDetailActivity(UpdateManagerActivity.this, app,
                            5,
                            getString(R.string.menu_manager), 
                            110,
                            getString(R.string.menu_local_manage), 
                            0,
                            "",
                            2);
                }
            }
        });
        // The same id is looked up twice; the field is used by the state helpers, the local only
        // to attach the retry click.
        mUpdateFullscreenErrorView = findViewById(R.id.fullscreen_error_area);
        View errorArea = findViewById(R.id.fullscreen_error_area);
        if (errorArea != null) {
            errorArea.setOnClickListener(mClickListenner);
        }
        
        //如果没有网络，提示网络错误
        if (!NetworkUtil.isNetworkAvailable(this)) {
            // With no network the error view is shown and no load starts; tapping it later forces
            // a reload.
            changeNetworkErrorState(false);
        } else {
            // Otherwise the content state is set and a non-forced load runs, which may reuse the
            // application-wide list.
            changeContentViewState(true);
            setupUpdateAppData(false);
        }
    }

    
    public View.OnClickListener mClickListenner = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            switch (viewId) {
                case R.id.fullscreen_error_area:
                    // Retry first hides the error and shows progress, then forces a fresh request
                    // even if a list is already cached.
                    changeNetworkErrorState(true);
                    setupUpdateAppData(true);
                    break;
                //显示忽略更新
                case R.id.show_ignore:
                    Intent intent = new Intent(UpdateManagerActivity.this, IgnoredAppListActivity.class);
                    startActivity(intent);
                    break;
                
                //全部更新
                case R.id.all_update:
                    // Routed through mHandler, so updateAllApp runs in a later message rather than
                    // inside the click.
                    mHandler.sendEmptyMessage(MSG_UPDATE_ALL);
                    break;
            default:
                break;
            }
        }
    };
    
    
    /**
     * 网络错误时调整界面显示
     * @param bRetry
     */
    @Override
    protected void changeNetworkErrorState(boolean bRetry) {
        // Both branches hide the list; retry swaps the error view for the progress indicator, and
        // failure does the reverse.
        if (bRetry) {
            if (mUpdateFullscreenErrorView != null) {
                mUpdateFullscreenErrorView.setVisibility(View.GONE);
            }
            if (mProgressView != null) {
                FuncGuide.show(mProgressView);
            }
            if (getContentView() != null) {
                getContentView().setVisibility(View.GONE);
            }
            
        } else {
            if (mUpdateFullscreenErrorView != null)
                mUpdateFullscreenErrorView.setVisibility(View.VISIBLE);
            if (mProgressView != null)
                FuncGuide.hide(mProgressView);
            if (getContentView() != null) {
                getContentView().setVisibility(View.GONE);
            }
        }
    }
    
    
    private void setupUpdateAppData(boolean bForce) {
        // Created here because this is the first place the list is needed, before the adapter
        // exists.
        if (mUpdateAppList == null) {
            mUpdateAppList = new ArrayList<App>();
        }
        // 1. 在获取数据之前,先判断是否正在加载
        if (getSohuApplication().isUpdateAppLoading()) {
            // While a request is already in flight, whatever mUpdateAppList holds now is shown and
            // no second request is started.
            mUpdateLoaded = true;    
            mHandler.sendEmptyMessage(MSG_LOADED);       
        } else if (getSohuApplication().isUpdateAppNull() || true == bForce) {
            // 2. 没有数据或强制刷新时重新请求
            getSohuApplication().setUpdateAppLoading(true);
            // The loading flag is set before the task runs, so a call arriving meanwhile takes the
            // first branch instead of sending a duplicate request. The request is built off the
            // main thread and registered on it in onPostExecute; its result comes back through
            // onCacheSuccess or onCacheFailed under CACHE_ID_UPDATE.
            new AsyncTask<Void, Void, RequestInfo>() {

                @Override
                protected RequestInfo doInBackground(Void... params) {
                    Log.v("SOHU_TEST:IN setupUpdateAppData", "call getUpdateRequest");
                    return RequestInfoFactory.getUpdateRequest(UpdateManagerActivity.this);
                }

                @Override
                protected void onPostExecute(RequestInfo info) {
                    mCacheManager.register(CACHE_ID_UPDATE, info, UpdateManagerActivity.this);
                }

            }.execute();
        } else {
            // Cached path: the application-wide list is copied and sorted by name; a null
            // collection yields an empty list and so the no-update text.
            Collection<App> orginalList = getSohuApplication().getUpdateAppList();

            if (null != orginalList) {
                mUpdateAppList.clear();
                mUpdateAppList.addAll(orginalList);
            } else {
                mUpdateAppList.clear();
            }
            Collections.sort(this.mUpdateAppList, mNameComparator);
            mUpdateLoaded = true;
            mHandler.sendEmptyMessage(MSG_LOADED);
        }
    }
    
    
    
    private void setupUpdateHintText(int type) {
        // Everything is hidden first so exactly one of the message text and the list ends up
        // visible; type 3 shows the message and any other value shows the list, e.g. the handler
        // passes 1 when two apps are pending.
        mUpdateListView.setVisibility(View.GONE);
        changeProgressViewState(View.GONE);
        if (mUpdateFullscreenErrorView != null) {
            mUpdateFullscreenErrorView.setVisibility(View.GONE);
        }

        // 3: 没有可更新的应用
        if (type == 3) {
            mTextView.setVisibility(View.VISIBLE);
        } else {
            mTextView.setVisibility(View.GONE);
            mUpdateListView.setVisibility(View.VISIBLE);
        }
    }
    
    
    
    /**
     * Row adapter over the activity's update list; it also picks each row's action from the
     * package state and handles every click inside a row.
     */
    private class UpdateListAdapter extends ArrayAdapter<App> {
            
        private ArrayList<App> mItems;
        private Context mContext;
        private Drawable mDefaultIcon;
            
        public UpdateListAdapter(Context context, ArrayList<App> items) {
            // Passing no backing objects to ArrayAdapter works here because getCount, getItem and
            // getItemId are overridden to use mItems instead.
            super(context, 0);
            this.mContext = context;
            // mItems is the activity's mUpdateAppList itself, so in-place changes there appear on
            // the next notifyDataSetChanged.
            this.mItems = items;
            this.mDefaultIcon = context.getResources().getDrawable(R.drawable.ic_default);
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public App getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, so ids shift when the list is resorted or an app is removed.
            return position;
        }

      //收起和展开
        private View.OnClickListener mOperateButtonClickListener = new View.OnClickListener() {

            public void onClick(View v) {
                // Description, arrow and ignore button carry a ViewHolder tag, while the operate
                // button carries a position-type string, so the case decides how the tag is read.
                int viewId = v.getId();
                switch (viewId) {
                    //收起和展开
                    case R.id.description:
                    case R.id.arrow:
                        ViewHolder vHolder = (ViewHolder) v.getTag();
                        // Toggling applies only to apps whose text overflowed the line limit;
                        // mSpreadList records which ones are expanded so getView can restore that
                        // on recycled rows. Both lookups use indexOf, so membership follows
                        // App.equals.
                        if (mBeyondList.indexOf(vHolder.mApp) >= 0) {
                            if (mSpreadList.indexOf(vHolder.mApp) < 0) {
                                vHolder.mText.setMaxLines(Integer.MAX_VALUE);
                                mSpreadList.add(vHolder.mApp);
                                vHolder.mArrow.setImageResource(R.drawable.ic_arrow_up);
                            } else {
                                // Collapsing returns to the same four-line limit that getView
                                // applies.
                                vHolder.mText.setMaxLines(4);
                                mSpreadList.remove(vHolder.mApp);
                                vHolder.mArrow.setImageResource(R.drawable.ic_arrow_down);
                            }
                            vHolder.mText.invalidate();
                        }
                        break;
                    //忽略更新
                    case R.id.ignore:
                        ViewHolder vHolder_ig = (ViewHolder) v.getTag();
                        App app = vHolder_ig.mApp;

                        ignoreUpdateApp(app);
                        break;
                    default:
                        // 从tag上取出type和position,根据type和position进行对应的操作,多按钮可以共享同一个onclick
                        String posType = (String) v.getTag();
                        if (null == posType) {
                            return;
                        }
                        String[] pos_type_arr = posType.split("-");
                        // Any tag that does not split into exactly two parts is ignored.
                        if (pos_type_arr.length != 2)
                            break;
                        int position = NumberUtil.toInt(pos_type_arr[0]);
                        int type = NumberUtil.toInt(pos_type_arr[1]);
                        //取本对象的item实例
                        App app1 = mItems.get(position);
                        if(null == app1) {
                            return;
                        }
                        // Package record for the listed version; install and resume need it,
                        // update does not.
                        PackageInfo packageInfo = PackageInfo.getPackageInfo(getContentResolver(), app1.mPackageName, app1.mVersionCode);
                        switch (type) {
                            case 0x7F000004: // 安装
                                if (packageInfo == null) {
                                    break;
                                }
                                // Installs the already downloaded file for this version.
                                File downloadedFile = packageInfo.getDownloadedFile(getContentResolver());
                                GlobalUtil.startApkInstallActivity(getContext(), app1.mPackageName,
                                        app1.mVersionCode, Uri
                                                .fromFile(downloadedFile));
                                break;
                            // Goes through downloadFilePromt, which decides whether a toast
                            // confirms the queued download.
                            case 0x7F000006: // 更新
                                //预判断消耗游币更新
                                downloadFilePromt(app1);
                                break;
                            case 0x7F000010: // 继续下载
                                if (packageInfo == null) {
                                    break;
                                }
                                Uri downloaduri = packageInfo.getDownloadUri();
                                // The download id is the numeric last path segment of the download
                                // URI, as ContentUris.parseId reads it; notifyDataSetChanged then
                                // redraws the row with its new state.
                                resumeDownload(ContentUris.parseId(downloaduri), packageInfo);
                                notifyDataSetChanged();
                                break;
                        }
                        break;
                }
            }
        };
        /**
         * Called by CustomLineTextView with the description view, whose tag getView set to the
         * row's ViewHolder.
         */
        public CustomLineTextView.OnLineCountObsever mLineCountObserver = new CustomLineTextView.OnLineCountObsever() {

            public void onLineBeyondLimit(TextView textview, int linecount) {
                ViewHolder vHolder = (ViewHolder)textview.getTag();
                // Recording the app makes later binds show the arrow and honour the expand state,
                // even after the row is recycled.
                mBeyondList.add(vHolder.mApp);
                mBeyondList.trimToSize();
                vHolder.mArrow.setVisibility(View.VISIBLE);
            }

            public void onLineinLimit(TextView textview, int linecount) {
                ViewHolder vHolder = (ViewHolder)textview.getTag();
                // The text fits within the limit, so the arrow is hidden; mBeyondList is left
                // unchanged.
                vHolder.mArrow.setVisibility(View.GONE);
            }
        };
            
            
            
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
           ViewUpdateHolder holder;
            // A recycled view is reused only if it is this row layout; otherwise a new row is
            // inflated and its holder built once, with every clickable part wired to the shared
            // listener.
            if (convertView == null || convertView.getId() != R.id.app_area) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_update_manage, null);

                holder = new ViewUpdateHolder();
                //应用图标
                holder.iconImageView = (ImageView) convertView.findViewById(R.id.icon);
                //应用标题
                holder.nameTextView = (TextView) convertView.findViewById(R.id.title);
                //差量更新时的显示size
                holder.diffSizeTextView = (LinethroughTextView) convertView.findViewById(R.id.diff_size);
                //默认显示size
                holder.sizeTextView = (TextView) convertView.findViewById(R.id.size);
                //差量更新时，升级文件大小
                holder.upgradeTextView = (TextView) convertView.findViewById(R.id.upgrade_size);
                //应用版本号
                holder.versionTextView = (TextView) convertView.findViewById(R.id.version);
                //更新日期
                holder.dateTextView = (TextView) convertView.findViewById(R.id.datetext);
                
                //operation
                holder.operateButton = convertView.findViewById(R.id.operation_button);
                holder.operateButton.setOnClickListener(mOperateButtonClickListener);
                holder.operateIcon = (ImageView) convertView.findViewById(R.id.operation_status_icon);
                holder.operateText = (TextView) convertView.findViewById(R.id.operation_status_text);
                //operation2
                holder.operateButton2 = (Button) convertView.findViewById(R.id.operation_button2);
                holder.operateButton2.setOnClickListener(mOperateButtonClickListener);
                holder.operateGold = (LinearLayout) convertView.findViewById(R.id.list_item_gold);
                holder.operateScoreText = (TextView) convertView.findViewById(R.id.score_text);
                holder.description = (CustomLineTextView)convertView.findViewById(R.id.description);
                holder.description.setOnLineCountObsever(mLineCountObserver);
                holder.description.setOnClickListener(mOperateButtonClickListener);
                holder.ignore = (Button)convertView.findViewById(R.id.ignore);
                holder.ignore.setOnClickListener(mOperateButtonClickListener);
                holder.arrow = (ImageView)convertView.findViewById(R.id.arrow);
                holder.arrow.setOnClickListener(mOperateButtonClickListener);
                // These tags are overwritten on every bind with the row's ViewHolder below, which
                // is what the listeners read.
                holder.description.setTag(holder.arrow);
                holder.arrow.setTag(holder.description);
                convertView.setTag(holder);
            } else {
                holder = (ViewUpdateHolder) convertView.getTag();
            }
            // Backgrounds alternate by position: 0, 2 and 4 use the even selector, 1, 3 and 5 the
            // odd one.
            if (position % 2 == 0) {
                convertView.setBackgroundResource(R.drawable.list_item_bg_event_selector);
            } else {
                convertView.setBackgroundResource(R.drawable.list_item_bg_odd_selector);
            }
            
            App app = mItems.get(position);

            // A null or empty description falls back to a fixed string, so the line-count observer
            // always has text to measure.
            if(null != app.mUpdateDesc && 0 != app.mUpdateDesc.length())
                holder.description.setText(app.mUpdateDesc);
            else
                holder.description.setText(R.string.update_no_description);
            // A new ViewHolder per bind ties the current App to the description, arrow and ignore
            // button, since a recycled view may have shown another app.
            ViewHolder vHolder = new ViewHolder();
            vHolder.mApp = app;
            vHolder.mArrow = holder.arrow;
            vHolder.mText = holder.description;
            holder.description.setTag(vHolder);
            holder.arrow.setTag(vHolder);
            holder.ignore.setTag(vHolder);
            // Restores the collapse state from the two lists; apps not known to overflow get the
            // four-line limit and no arrow.
            if(mBeyondList.indexOf(app)>=0){
                if(mSpreadList.indexOf(app)>=0){
                    holder.arrow.setImageResource(R.drawable.ic_arrow_up);
                    holder.description.setMaxLines(Integer.MAX_VALUE);
                }else{
                    holder.arrow.setImageResource(R.drawable.ic_arrow_down);
                    holder.description.setMaxLines(4);
                }
                holder.arrow.setVisibility(View.VISIBLE);
            }else{
                holder.description.setMaxLines(4);
                holder.arrow.setVisibility(View.GONE);
            }
            //app图标
            imageLoader.displayImage(app.mIconUrl, holder.iconImageView);
            //app名字
            holder.nameTextView.setText(app.mName);
            //app版本号
            holder.versionTextView.setText(app.mVersionName);
            
            //设置差量更新大小值
            if(null != app.mUpgradePkgUrl && 4 < app.mUpgradePkgUrl.length() && 0 < app.mUpgradePkgSize) {
                // The patch layout applies only when the upgrade URL is longer than four
                // characters and its size is positive; then the full size is shown struck through
                // and the patch size follows the prefix, otherwise only the full size appears.
                holder.diffSizeTextView.setText(app.mSizeText);
                holder.upgradeTextView.setText("只需" + app.mUpgradePkgSizeText);
                holder.diffSizeTextView.setVisibility(View.VISIBLE);
                holder.sizeTextView.setVisibility(View.GONE);
            } else {
                holder.sizeTextView.setText(app.mSizeText);
                holder.upgradeTextView.setText("");
                holder.diffSizeTextView.setVisibility(View.GONE);
                holder.sizeTextView.setVisibility(View.VISIBLE);
            }
            //app更新日期
            if (0l != app.mLastUpdateDate) {
                // The stored time is multiplied by 1000, so it is treated as seconds and formatted
                // as milliseconds; 0 leaves the date blank.
                holder.dateTextView.setText(DateUtil.format(app.mLastUpdateDate * 1000, "yyyy-MM-dd"));
            } else {
                holder.dateTextView.setText("");
            }
            
            holder.operateButton.setEnabled(true);
            holder.operateButton2.setVisibility(View.GONE);
            
            // 按钮点击时执行的操作, 0 表示无操作
            int buttonType = 0;
            // buttonType is the code the click listener acts on; it stays 0 for downloading rows,
            // so their clicks do nothing. A null state is treated as UNKNOW and falls through to
            // the update branch.
            PackageState state = PackageInfo.getPackageState(mContext, app.mPackageName, app.mVersionCode);
            if (state == null) {
                state = PackageState.UNKNOW;
            }
            int currentVersionCode = -1;
            holder.operateText.setVisibility(View.VISIBLE);
            holder.operateGold.setVisibility(View.GONE);
            /**
             * operation
             */
            if (PackageInfo.isStatusDownloading(state)) {
                holder.operateText.setTextColor(mContext.getResources().getColor(
                        R.color.app_list_item_text_focus));
                setIconStatus(holder.operateButton, holder.operateIcon, holder.operateText,
                        R.drawable.app_item_status_downloading, R.string.btn_downloading, position);

                // A running download also disables the operate button.
                holder.operateButton.setEnabled(false);
            } else if (PackageInfo.isStatusCanInstall(state)) {
                setIconStatus(holder.operateButton, holder.operateIcon, holder.operateText,
                        R.drawable.app_item_status_install_selector, R.string.btn_install, position);

                buttonType = 0x7F000004;
                holder.operateButton.setEnabled(true);
            } else if (PackageInfo.isStatusDownloadPaused(state)) {
                setIconStatus(holder.operateButton, holder.operateIcon, holder.operateText,
                        R.drawable.app_item_status_continue_selector, R.string.btn_continue,
                        position);

                buttonType = 0x7F000010;
                holder.operateButton.setEnabled(true);
            } else {
                boolean bShowUpadte = true;
                // An installed package can still have a downloaded APK at or above the listed
                // version; the version read from that file decides between install and update. For
                // example, a cached file at version 12 against a listed 11 gives install.
                if (state == PackageState.INSTALLED) {
                    PackageInfo pi = PackageInfo.getPackageInfo(getContentResolver(),
                            app.mPackageName, app.mVersionCode);
                    File file = pi == null ? null : pi.getDownloadedFile(getContentResolver());
                    if (file != null && file.exists()) {// 应用已经安装，检查缓存中是否存在安装文件
                        currentVersionCode = ApkUtil.getApkFileInfo(UpdateManagerActivity.this, file, false).mVersionCode;
                        if (currentVersionCode >= app.mVersionCode) {// 缓存中有安装文件
                                                                     // ，就显示安装
                            setIconStatus(holder.operateButton, holder.operateIcon,
                                    holder.operateText, R.drawable.app_item_status_install_selector,
                                    R.string.btn_install, position);
                            buttonType = 0x7F000004;
                            bShowUpadte = false;
                        }
                    }
                }
                if (bShowUpadte) {
                    // A positive mDLScore replaces the text label with the gold layout, and the
                    // score goes into score_text; for example, 20 shows "+20".
                    if (app.mDLScore > 0) {
                        //设置请参看setIconStatus
                        holder.operateText.setVisibility(View.GONE);
                        holder.operateGold.setVisibility(View.VISIBLE);
                        setIconStatus(holder.operateButton, holder.operateIcon,
                        		holder.operateScoreText, R.drawable.app_item_status_update_selector, 
                                "+" + String.valueOf(app.mDLScore), position);
                    } else {
                        setIconStatus(holder.operateButton, holder.operateIcon,
                                holder.operateText, R.drawable.app_item_status_update_selector,
                                R.string.btn_update, position);
                    }
                    buttonType = 0x7F000006;
                }
            }

            // Must run after every setIconStatus call, which sets this same tag to an Integer; the
            // click listener casts it to String and splits it on the dash, e.g. position 2 with no
            // action gives "2-0".
            holder.operateButton.setTag(position + "-" + buttonType);


            return convertView;
        }
        
        /**
         * 状态显示
         * @param operateButton 
         * @param operateIcon 
         * @param operateText
         * @param statusIcon
         * @param statusText
         * @param position
         */
        private void setIconStatus(View operateButton, ImageView operateIcon,
                TextView operateText, int statusIcon, int statusText, int position) {
            // Sets the status icon and label; the position tag it puts on the operate button is
            // temporary, as getView replaces it afterwards.
            operateIcon.setBackgroundResource(statusIcon);
            operateText.setText(statusText);
            operateIcon.setTag(Integer.valueOf(position));
            operateButton.setTag(Integer.valueOf(position));
        }
        
        /**
         * 状态显示
         * @param operateButton 
         * @param operateIcon 
         * @param operateText
         * @param statusIcon
         * @param statusText
         * @param position
         */
        private void setIconStatus(View operateButton, ImageView operateIcon,
                TextView operateText, int statusIcon, String statusText, int position) {
            // Same as the other overload but takes literal text, which the score label needs.
            operateIcon.setBackgroundResource(statusIcon);
            operateText.setText(statusText);
            operateIcon.setTag(Integer.valueOf(position));
            operateButton.setTag(Integer.valueOf(position));
        }

        /**
         * 恢复下载
         * @param id 下载id
         * @param packageInfo
         */
        private void resumeDownload(long id, PackageInfo packageInfo) {

            // With no package record the download manager resumes by id alone; otherwise the
            // package record resumes its own download.
            if (packageInfo == null) {
                mDownloadManager.resumeDownload(id);
            } else {
                packageInfo.resumeDownload(mContext, id);
            }
        }
    }

    /**
     * Per-bind link between a row's app and the views the expand toggle changes; set as the tag of
     * the description, arrow and ignore button.
     */
    private static class ViewHolder {
        App mApp;
        ImageView mArrow;
        TextView mText;
    }
    
    /**
     * Row view cache, built once per inflated row and stored as that row's tag.
     */
    private static class ViewUpdateHolder {
        ImageView iconImageView;
        TextView nameTextView;
        LinethroughTextView diffSizeTextView;
        TextView sizeTextView;
        TextView upgradeTextView;
        TextView versionTextView;
        TextView dateTextView;
        View operateButton;
        ImageView operateIcon;
        TextView operateText;
        Button operateButton2;
        LinearLayout operateGold;
        TextView operateScoreText;
        CustomLineTextView description;
        Button ignore;
        ImageView arrow;
    }
    /**
     * Message code posted when a load ends with data or with an empty result.
     */
    private final int MSG_LOADED = 0x01;
    
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOADED:
                    // Ignored unless a load has marked the data ready; onChange clears the flag
                    // before reloading.
                    if (mUpdateLoaded) {
                        int hintType = -1;
                        // 1: 有可更新的应用, 3: 没有可更新的应用
                        if (mUpdateAppList.size() > 0) {

                            hintType = 1;
                        } else {
                            hintType = 3;
                        }

                        setupUpdateHintText(hintType);

                        if (mUpdateAppList.size() >= 0) {

                            // The adapter is created once over mUpdateAppList and also stored in
                            // the inherited mBaseAdapter; later loads only notify it, since they
                            // refill the same list.
                            if (mUpdateAdapter == null) {

                                mBaseAdapter = mUpdateAdapter = new UpdateListAdapter(UpdateManagerActivity.this, mUpdateAppList);
                                mUpdateListView.setAdapter(mUpdateAdapter);
                            }
                            
                            mUpdateAdapter.notifyDataSetChanged();
                        }

                    }
                    break;
                case MSG_UPDATE_ALL:
                    updateAllApp();
                    break;
            }
        }
    };
    /**
     * on 全部更新
     */
    private void updateAllApp() {
        // Iterates the application-wide list, not the sorted local copy; a missing or empty list
        // does nothing.
        Collection<App> updateApps = getSohuApplication().getUpdateAppList();
        if(null == updateApps || 0 == updateApps.size())
            return;
        for(App app : updateApps) {
            // Each app gets its own download request and callback; a toast is shown for each one
            // queued with error 0 and a non-negative id, and rows are redrawn whatever the error.
            this.downloadFile(app, new AbsEnhanceActivity.OnDownloadFileListener() {

                @Override
                public void onDownload(long downloadId, int error) {
                    switch (error) {
                        case 0:
                            if(downloadId >= 0)
                                GlobalUtil.shortToast(UpdateManagerActivity.this,
                                        R.string.toast_download_queue, getResources().getDrawable(R.drawable.ic_yes));
                            
                            break;
                    }
                    if(mUpdateAdapter != null)
                        mUpdateAdapter.notifyDataSetChanged();
                }
            }, String.valueOf(5),
                    getString(R.string.menu_manager), 
                    String.valueOf(110),
                    getString(R.string.menu_local_manage), 
                    String.valueOf(110),
                    getString(R.string.local_manage_my_collect),
                    2);
            
        }
    }
    /**
     *  预判断是否需要消耗游币  on更新
     */
    private void downloadFilePromt(App app) {
        // The toast after queuing is skipped only when the update costs points and a user with a
        // positive id is loaded; e.g. a score of 10 with no user info still shows it.
        boolean is_promt_flag = true;
        if (app.mDLScore > 0 && userInfo != null && userInfo.mId > 0) {
            //  已登录且需要消耗游币时不提示
            is_promt_flag = false;
        }
        downloadUpdateFile(app, is_promt_flag);
    }
    
    /**
     * on更新
     * @param app
     */
    private void downloadUpdateFile(final App app, final boolean is_promt) {
        // 正在下载或等待下载的任务
        String where = "status = '192' OR status = '198'";
        // Counts download rows in the two statuses named in the where clause; below 50 the
        // download starts, and at 50 or more a warning dialog appears instead. The cursor is
        // closed in both branches before going on.
        Cursor cursor = getContentResolver().query(Downloads.CONTENT_URI,
                new String[] {"title"}, where, null, null);
        if (cursor.getCount() < 50) {
            cursor.close();
            downloadFile(app, new AbsEnhanceActivity.OnDownloadFileListener() {

                @Override
                public void onDownload(long downloadId, int error) {
                    switch (error) {
                        case 0:
                            if (downloadId >= 0 && is_promt) {
                                GlobalUtil.shortToast(UpdateManagerActivity.this, R.string.toast_download_queue,
                                        getResources().getDrawable(R.drawable.ic_yes));
                            }
                            break;
                    }
                    // Redraws rows after any result so this app's row picks up its new package
                    // state.
                    mUpdateAdapter.notifyDataSetChanged();
                }

            }, String.valueOf(5), getString(R.string.menu_manager), 
                String.valueOf(110), getString(R.string.menu_local_manage),
                "0", 
                "",
                2);
        } else {
             cursor.close();
             // The dialog only informs; its single button dismisses it and nothing is queued.
             final WarnDialog warnDialog = new WarnDialog(UpdateManagerActivity.this);
             warnDialog.setIcon(R.drawable.ic_dialog_exclamation);
             warnDialog.setTitle(R.string.dialog_download_title);
             warnDialog.setMessage(R.string.toast_download_max_number);
             warnDialog.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {

                 @Override
                 public void onClick(DialogInterface dialog, int which) {
                     warnDialog.dismiss();
                 }

             });
             warnDialog.show();
        }
    }
    /**
     * on忽略更新
     * @param app
     */
    private void ignoreUpdateApp(App app) {
        // Apps missing a package name, file URL or name are not ignored at all.
        if(null == app || null == app.mPackageName 
                || null == app.mFileUrl 
                || null == app.mName)
            return;
        // Removed from both the application-wide list and the local list, so a later non-forced
        // load does not bring it back; when the last one goes, the no-update text replaces the
        // list.
        getSohuApplication().removeUpdateApp(String.valueOf(app.mPackageName));
        getSohuApplication().notifyUpdateAppChanged();
        mUpdateAppList.remove(app);
        mUpdateAdapter.notifyDataSetChanged();
        if(mUpdateAppList.size() == 0){
            setupUpdateHintText(3);
        }
        // The full app record is stored in the Ignores provider, including the patch and score
        // fields.
        ContentValues values = new ContentValues();
        values.put("gid", app.mGameId);
        values.put("uri", app.mFileUrl);
        values.put("title", app.mName);
        values.put("package_name", app.mPackageName);
        values.put("version_name", app.mVersionName);
        values.put("version_code", app.mVersionCode);
        values.put("icon_uri", app.mIconUrl);
        values.put("detail_url", app.mDetailUrl);
        values.put("description", app.mUpdateDesc);
        values.put("star", app.mRating);
        values.put("size_name", app.mSizeText);
        values.put("total_bytes", app.mSize);
        values.put("update_time", app.mLastUpdateDate);//save update time
        values.put("update_apk_url", app.mUpgradePkgUrl);//save update_apk url
        values.put("update_size", app.mUpgradePkgSize);//save update_apk size
        values.put("update_size_text", app.mUpgradePkgSizeText);//save update_apk sizetext
        values.put("update_dlscore", app.mDLScore);//save dlscore
        //insert into db
        getContentResolver().insert(Ignores.CONTENT_URI, values);
    }
}
