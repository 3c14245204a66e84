/*
 * Lists installed apps in three groups (phone storage, SD card, and apps that cannot be moved) in
 * an expandable list with pinned group headers, above usage bars for phone and SD card storage.
 * Each app's button opens the system details page for that package, where the user can move it.
 * onCreate creates the three groups, and each onResume refreshes the storage bars and starts a
 * background ApplicationLoadThread. That thread reads the AppInfo content provider, deletes rows
 * for packages that are no longer installed, splits the rest by install location and sorts them by
 * name. It posts the lists to the main thread, where MSG_LOADED copies them into the groups and
 * creates or refreshes GroupAdapter. Apps whose details page was opened are kept in mList and
 * passed to ApkUtil.updateInstalledAppList on the next resume.
 */
package com.sohu.gamecenter.ui;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.cache.RequestInfo;
import com.sohu.gamecenter.cache.exception.CacheException;
import com.sohu.gamecenter.local.AppInfo;
import com.sohu.gamecenter.model.App;
import com.sohu.gamecenter.model.Group;
import com.sohu.gamecenter.ui.util.ComparatorFactory;
import com.sohu.gamecenter.ui.view.PinnedExpandableListView;
import com.sohu.gamecenter.ui.view.TextProgressBar;
import com.sohu.gamecenter.util.ApkUtil;
import com.sohu.gamecenter.util.GlobalUtil;
import com.sohu.gamecenter.util.ImageUtil;
import com.sohu.gamecenter.util.StorageUtil;
import com.sohu.gamecenter.util.TimeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 应用搬家
 */
public class ApplicationMoveActivity extends AbsManageActivity {
    
    /**
     * URI scheme for the data sent with the details-settings action on API 9 and above:
     * Uri.fromParts builds a package URI from this scheme and the app's package name, with no
     * fragment.
     */
    private static final String SCHEME = "package";  
    
    /**
     * Extra key that carries the package name when the settings details class is started directly
     * on API levels below 8; API 8 uses APP_PKG_NAME_22 instead.
     */
    private static final String APP_PKG_NAME_21 = "com.android.settings.ApplicationPkgName";  
    /** 
     * 调用系统InstalledAppDetails界面所需的Extra名称(用于Android 2.2) 
     */  
    private static final String APP_PKG_NAME_22 = "pkg";  
    /** 
     * InstalledAppDetails所在包名 
     */  
    private static final String APP_DETAILS_PACKAGE_NAME = "com.android.settings";  
    /** 
     * InstalledAppDetails类名 
     */  
    private static final String APP_DETAILS_CLASS_NAME = "com.android.settings.InstalledAppDetails";  
    /**调用 InstalledAppDetails 界面的 Action **/
    private static final String ACTION_APPLICATION_DETAILS_SETTINGS = "android.settings.APPLICATION_DETAILS_SETTINGS";
    
    private LayoutInflater mLayoutInflater;
    
    /**
     * Orders each of the three loaded lists by app name; the loader thread uses it after the
     * cursor is read, so it must be set in onCreate before onResume starts a load.
     */
    private Comparator<App> mNameComparator;
    
    /**
     * Group positions follow the order setupData adds the groups: phone at 0, SD card at 1, not
     * movable at 2; the accessors and getChildView rely on the same literal positions.
     */
    private final int GROUP_ID_PHONE = 0;
    
    private final int GROUP_ID_SDCARD = 1;
    
    private final int GROUP_ID_NOTREMOVE = 2;
    
    /**
     * The adapter is given this same list object, so status and app changes made here appear after
     * notifyDataSetChanged without creating a new adapter.
     */
    private ArrayList<Group> mGroupList;
    
    private TextView mMobileTextView;
    
    private TextView mSdCardTextView;
    
    private TextProgressBar mMobileProgress;
    
    private TextProgressBar mSdCardProgress;
    
    /**加载APP列表的线程**/
    private ApplicationLoadThread mAppLoadThread;
    
    /**手机存储上的Application**/    
    private ArrayList<App> mPhoneAppList;
    
    /**SDCARD存储上的Application**/    
    private ArrayList<App> mSDAppList;
    
    /**不可移动的Application**/    
    private ArrayList<App> mNoMoveAppList;
    
    /**
     * The only message code the handler acts on; any other code returns before the content view
     * state is changed.
     */
    private final int MSG_LOADED = 1;
    
    /**
     * Apps whose system details page was opened from the move button; onResume passes them to
     * ApkUtil.updateInstalledAppList and then empties the list, so each opened app is handed over
     * once after the user returns.
     */
    private ArrayList<App> mList = new ArrayList<App>();
    
    /** 程序是否读取完毕 **/
    private boolean mLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView adds content, or the
        // platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_application_remove);
        
        mLayoutInflater = getLayoutInflater();
        mNameComparator = ComparatorFactory.createNameComparator(1);
        // Groups and app lists are created before setupViews and setupData run, because setupData
        // appends to mGroupList and the loader's publish step writes into the three app lists.
        mGroupList = new ArrayList<Group>();
        mPhoneAppList = new ArrayList<App>();
        mSDAppList = new ArrayList<App>();
        mNoMoveAppList = new ArrayList<App>();
        
        // The order matters: setupViews uses mLayoutInflater set above, and setupData must add the
        // three groups before the first MSG_LOADED, or the group accessors return null and the
        // handler stops early.
        setupTitleBar();
        setupViews();
        setupData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //检查应用的状态
        if (mList.size() > 0){
            // Runs only after the user has opened at least one details page; the list is cleared
            // afterwards so the same apps are not passed again on a later resume.
            ApkUtil.updateInstalledAppList(this, mList, true);
            mList.clear();
        }
        // mAdapter stays null until the first MSG_LOADED creates it, so the first resume skips
        // this refresh.
        if(mAdapter != null){
            mAdapter.notifyDataSetChanged();
        }
        // Storage figures are recomputed on every resume, so a move made in the system settings
        // shows up in the bars when the user comes back.
        setupMobileAndSDCardCapacity();
        //设置数据
        setupApplicationData();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        //清空数据
        mList.clear();
        // Empties every list this activity fills, including mGroupList, which the adapter shares.
        mGroupList.clear();
        mPhoneAppList.clear();
        mSDAppList.clear();
        mNoMoveAppList.clear();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    
    @Override
    protected void setupViews() {
        super.setupViews();
        // The pinned header is inflated from the same layout as group rows, so
        // configurePinnedHeader can fill it with getGroupView; the cast requires mListView to be a
        // PinnedExpandableListView.
        View header = mLayoutInflater.inflate(R.layout.list_item_group, mListView, false);
        ((PinnedExpandableListView) mListView).setPinnedHeaderView(header);
        // Called with true here and with false by the handler once the groups have been filled.
        changeContentViewState(true);
    }
    
    private void setupTitleBar() {
        View titleBar = super.findViewById(R.id.title_bar_area);
        TextView titleTextView = (TextView) titleBar.findViewById(android.R.id.title);
        titleTextView.setText(R.string.local_manage_appliction_move);

        // The title bar's left button closes the activity.
        ImageButton backButton = (ImageButton)titleBar.findViewById(R.id.title_left_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setupMobileAndSDCardCapacity() {
        if (mMobileTextView == null) {
            mMobileTextView = (TextView)super.findViewById(R.id.mobile_title);
        }
        mMobileTextView.setText(R.string.mobile);
    	
        if (mMobileProgress == null) {
            mMobileProgress = (TextProgressBar)findViewById(R.id.mobile_capacity_progressbar);
        }
        
        // When the total is 0 or negative, available stays equal to the total and the bar shows
        // 0%; otherwise the used share is derived from the available size.
        long total = StorageUtil.getMobileTotalSize();
        int percentage = 0;
        long available = total;
        if (total <= 0) {
            percentage = 0;
        } else {
            available = StorageUtil.getMobileAvailableSize();
            // Example: total 1000 MB and available 250 MB give 100 * (1.0 - 0.25) = 75, so the bar
            // reads 75%; the int cast truncates, so 74.9 shows as 74.
            percentage = (int)(100 * (1.0 - (1.0 * available)/total));
        }
        String leftText = getString(R.string.used_capacity).toString() + " " + percentage + "%";
        // Bytes are divided by 1024 * 1024 and shown with two decimals, e.g. 262144000 bytes
        // becomes "250.00" followed by MB.
        double dAvailable = available / (1024 * 1024 * 1.0);
        String rightValue = String.format("%.2f", dAvailable);
        String rightText = getString(R.string.usable_capacity).toString() + " " + rightValue + "MB";
        mMobileProgress.setLeftText(leftText);
        mMobileProgress.setRightText(rightText);
        mMobileProgress.setProgress(percentage);
        
        
        // Same calculation for the SD card, reusing the same locals; views are looked up lazily
        // and cached in fields across resumes.
        if (StorageUtil.isExistSdCard()) {
            if (mSdCardTextView == null) {
                mSdCardTextView = (TextView)super.findViewById(R.id.sdcard_title);
            }
            mSdCardTextView.setText(R.string.sdcard);
            if (mSdCardProgress == null) {
                mSdCardProgress = (TextProgressBar)findViewById(R.id.sdcard_capacity_progressbar);
            }
            
            total = StorageUtil.getSdCardTotalSize();
            available = total;
            if (total <= 0) {
                percentage = 0;
            } else {
                available = StorageUtil.getSdCardAvailaleSize();
                percentage = (int) (100 * (1.0 - (1.0 * available)/total));
            }
            leftText = getString(R.string.used_capacity).toString() + " " + percentage + "%";
            dAvailable = available / (1024 * 1024 * 1.0);
            rightValue = String.format("%.2f", dAvailable);
            rightText = getString(R.string.usable_capacity).toString() + " " + rightValue + "MB";
            mSdCardProgress.setLeftText(leftText);
            mSdCardProgress.setRightText(rightText);
            mSdCardProgress.setProgress(percentage);
        }else{
            // Without an SD card both the title and its bar are hidden instead of showing empty
            // figures.
            if (mSdCardTextView == null) {
                mSdCardTextView = (TextView)super.findViewById(R.id.sdcard_title);
            }
            mSdCardTextView.setVisibility(View.GONE);
            if (mSdCardProgress == null) {
                mSdCardProgress = (TextProgressBar)findViewById(R.id.sdcard_capacity_progressbar);
            }
            mSdCardProgress.setVisibility(View.GONE);
        }
    }

    @Override
    protected View getContentView() {
        return mListView;
    }

    @Override
    protected void setupBannerData() {
        super.setupBannerData();
    }

    @Override
    protected void setupData() {
        super.setupData();

        // Three groups are added in a fixed order that the accessors and getChildView depend on;
        // status 0 means not loaded yet.
        Group group = new Group();
        group.mTitle = getString(R.string.application_move_group_phone);
        group.mStatus = 0;
        mGroupList.add(group);
        
        group = new Group();
        group.mTitle = getString(R.string.application_move_group_sdcard);
        // Status 2 marks an unavailable SD card; because it is neither 1 nor 3, the group shows a
        // bare title and no children until a load sets 1 or 3.
        if(!GlobalUtil.isExternalMediaMounted()){
            // SD卡不可用
            group.mStatus = 2;
        }else{
            group.mStatus = 0;
        }
        mGroupList.add(group);
        
        // The not-movable group is given no status here, so it keeps whatever value Group starts
        // with until the first load.
        group = new Group();
        group.mTitle = getString(R.string.application_move_group_no_move);
        mGroupList.add(group);
    }

    
    private Group getPhoneGroup(){
        // Each accessor returns null when mGroupList holds too few entries, e.g. after onDestroy
        // has cleared it; the handler stops when it gets null.
        if(mGroupList == null || mGroupList.size() <= 0){
            return null;
        }
        
        return mGroupList.get(0);
    }
    
    private Group getSDCardGroup(){
        if(mGroupList == null || mGroupList.size() <= 1){
            return null;
        }
        
        return mGroupList.get(1);
    }
    
    private Group getNotMoveGroup(){
        if(mGroupList == null || mGroupList.size() <= 2){
            return null;
        }
        
        return mGroupList.get(2);
    }
    
    @Override
    public void onCacheSuccess(int notifyID, RequestInfo requestInfo, Object response) {
        super.onCacheSuccess(notifyID, requestInfo, response);
    }

    @Override
    public void onCacheFailed(int notifyID, RequestInfo requestInfo, CacheException error) {
        super.onCacheFailed(notifyID, requestInfo, error);
    }

    private void ensureGroupExpand(){
        // Posted to the list view so that expansion runs after setAdapter has been processed; each
        // group is then expanded, so all three open on first display.
        mListView.post(new Runnable() {
            @Override
            public void run() {
               if(mAdapter.getGroupCount() == 0){
                   return;
               }
               for(int i=0 ; i<mAdapter.getGroupCount(); i++){
                   mListView.expandGroup(i);
               }
            }
        });
    }
    
    /**
     * 加载手机上安装的APP
     */
    private void setupApplicationData(){
        //读取程序
        if(mAppLoadThread == null){
            // First load: the thread is created and started here and clears mAppLoadThread itself
            // when it finishes, so a later resume normally takes this branch again and reloads.
            try{
                mAppLoadThread = new ApplicationLoadThread();
                mAppLoadThread.start();
            }catch (Exception e) {
                GlobalUtil.logE(e.getMessage(), e);
            }
        }else{
            // A thread that is still running is left alone, so two loads never run at the same
            // time.
            if(!mAppLoadThread.isAlive()){
                // A finished thread that was not cleared but has results only resends MSG_LOADED,
                // which rebuilds the groups from the lists already published; without results a
                // new load is started.
                if(mLoaded){
                    mHandler.sendEmptyMessage(MSG_LOADED);
                }else{
                    try{
                        mAppLoadThread = new ApplicationLoadThread();
                        mAppLoadThread.start();    
                    }catch (Exception e) {
                        GlobalUtil.logE(e.getMessage(), e);
                    }
                }
                
            }
        }
    }
    
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread, so the groups, the shared lists and the adapter are only
            // changed here or in publish's runnable.
            int what = msg.what;
            switch (what) {
            case MSG_LOADED:
                try{
                    // 状态: 1 已加载, 3 无数据
                    Group group = getPhoneGroup();
                    // Returning early here also skips changeContentViewState(false) at the end.
                    if(group == null){
                        return;
                    }
                    // Each group gets a copy of the shared list's contents rather than the list
                    // itself, so a later publish does not change what the adapter shows until the
                    // next MSG_LOADED.
                    group.mAppList.clear();
                    group.mAppList.addAll(mPhoneAppList);
                    // An empty group gets status 3, which getGroupView shows as "(0)"; a filled
                    // group gets status 1, which is the only status for which getChildrenCount
                    // reports children.
                    if(group.mAppList.size() == 0){
                        group.mStatus = 3;
                    }else{
                        group.mStatus = 1;
                    }
                    
                    group = getSDCardGroup();
                    if(group == null){
                        return;
                    }
                    group.mAppList.clear();
                    group.mAppList.addAll(mSDAppList);
                    if(group.mAppList.size() == 0){
                        group.mStatus = 3;
                    }else{
                        group.mStatus = 1;
                    }
                    
                    group = getNotMoveGroup();
                    if(group == null){
                        return;
                    }
                    group.mAppList.clear();
                    group.mAppList.addAll(mNoMoveAppList);
                    if(group.mAppList.size() == 0){
                        group.mStatus = 3;
                    }else{
                        group.mStatus = 1;
                    }
                    
                    // The first message creates the adapter and expands all groups; later messages
                    // only refresh the existing adapter, so groups the user collapsed stay
                    // collapsed.
                    if(mAdapter == null){
                        mAdapter = new GroupAdapter(ApplicationMoveActivity.this, mGroupList);
                        mListView.setAdapter(mAdapter);
                        ensureGroupExpand();
                    }else{
                        mAdapter.notifyDataSetChanged();
                    }
                    
                    
                }catch(Exception e){
                    GlobalUtil.logE(e.getMessage(), e);
                }
                break;
            default:
                // Any message other than MSG_LOADED leaves the content view state unchanged.
                return;
            }
            // Reached after MSG_LOADED even if an exception was logged, so the content view state
            // still changes to false.
            changeContentViewState(false);
        }
        
    };
    /**
     * Adapter over the shared group list: each Group is a header row, and its mAppList provides
     * the child rows when its status is 1; it also fills the pinned header.
     */
    private class GroupAdapter extends BaseExpandableListAdapter implements PinnedExpandableListView.PinnedHeaderAdapter{
        private Context mContext;

        private ArrayList<Group> mItems;
        
        private Drawable mDefaultIcon;
        
        private LayoutInflater mLayoutInflater;

        public GroupAdapter(Context context, ArrayList<Group> items) {
            mContext = context;
            mItems = items;
            mLayoutInflater = LayoutInflater.from(context);
            // Fallback icon used when no installed icon can be loaded for a package.
            mDefaultIcon = context.getResources().getDrawable(R.drawable.ic_default);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Returns null for an empty group; otherwise childPosition must be inside the list.
            ArrayList<App> childList = mItems.get(groupPosition).mAppList;
            if(childList.size() == 0){
                return null;
            }
            return childList.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Child and group ids are their positions, so an id changes when a list is reloaded in
            // a different order.
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            try {
                ViewHolder vHolder;
                // A recycled view is reused only if it is an app row (id app_area); any other view
                // passed in is replaced by a freshly inflated row with a new ViewHolder in its
                // tag.
                if (convertView == null || convertView.getId() != R.id.app_area) {
                    convertView = mLayoutInflater.inflate(R.layout.list_item_local_app_move, parent, false);
                    vHolder = new ViewHolder();
                    vHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
                    vHolder.name = (TextView) convertView.findViewById(R.id.title);
                    vHolder.size = (TextView) convertView.findViewById(R.id.size);
                    vHolder.version = (TextView) convertView.findViewById(R.id.version);
                    vHolder.installTime = (TextView) convertView.findViewById(R.id.time);
                    vHolder.operateButton = convertView.findViewById(R.id.operation_button);
                    vHolder.operateButton.setOnClickListener(mOperateButtonClickListener);
                    vHolder.operateTextView = (TextView)convertView.findViewById(R.id.operation_status_text);
                    vHolder.operateImageView = (ImageView)convertView.findViewById(R.id.operation_status_icon);
                    vHolder.rightDevider = (ImageView)convertView.findViewById(R.id.devider_right);
                    convertView.setTag(vHolder);
                } else {
                    vHolder = (ViewHolder)convertView.getTag();
                }
                //初始化background
                if(childPosition%2 == 0){
                    // Rows alternate between even and odd backgrounds, and the last row of a group
                    // gets the bottom variant; e.g. with 3 children, positions 0, 1, 2 get even,
                    // odd and even-bottom.
                    if(childPosition == getChildrenCount(groupPosition)-1){
                        convertView.setBackgroundResource(R.drawable.list_item_bg_event_bottom_selector);
                    }else{
                        convertView.setBackgroundResource(R.drawable.list_item_bg_event_selector);
                    }
                }else{
                    if(childPosition == getChildrenCount(groupPosition)-1){
                        convertView.setBackgroundResource(R.drawable.list_item_bg_odd_bottom_selector);
                    }else{
                        convertView.setBackgroundResource(R.drawable.list_item_bg_odd_selector);
                    }
                }
    
                App app = (App)getChild(groupPosition, childPosition);
                Drawable icon = mDefaultIcon;
                // The installed icon is looked up on every bind; a null result falls back to the
                // default icon.
                icon = ImageUtil.getInstalledAppIcon(getApplicationContext(), app.mPackageName, true);
                if(icon == null){
                    icon = mDefaultIcon;
                }
                vHolder.icon.setImageDrawable(icon);
                icon.setCallback(null);
                vHolder.name.setText(app.mName);
                vHolder.version.setText(app.mVersionName);
                vHolder.size.setText(app.mSizeText);
                vHolder.installTime.setText(TimeUtil.getApkFileTime(app.mFileTime));
                
                vHolder.operateButton.setVisibility(View.VISIBLE);
                vHolder.rightDevider.setVisibility(View.VISIBLE);
                
                // Phone apps get a "move to SD card" button and SD card apps a "move to phone"
                // button; the not-movable group hides the button and divider, and INVISIBLE keeps
                // their space so rows stay aligned.
                if(groupPosition == 0){
                    vHolder.operateImageView.setImageResource(R.drawable.application_move_to_sdcard);
                    vHolder.operateTextView.setText(R.string.application_move_to_sdcard);
                }else if(groupPosition == 1){
                    vHolder.operateImageView.setImageResource(R.drawable.application_move_to_phone);
                    vHolder.operateTextView.setText(R.string.application_move_to_phone);
                }else{
                    vHolder.operateButton.setVisibility(View.INVISIBLE);
                    vHolder.rightDevider.setVisibility(View.INVISIBLE);
                }
                
                // The App is stored on the button so the shared click listener knows which package
                // to open.
                vHolder.operateButton.setTag(app);
                
            }catch (Exception e) {
                GlobalUtil.logE(e.getMessage(), e);
                // On any failure while binding, null is returned instead of a half-filled row.
                convertView = null;
            }
            return convertView;
        }

        private View.OnClickListener mOperateButtonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Buttons without an App tag, or an App without a package name, are ignored.
                App app = (App)v.getTag();
                if(app == null || app.mPackageName == null){
                    return;
                }
                // Recorded before the details page opens, so onResume can pass this app to
                // ApkUtil.updateInstalledAppList when the user returns.
                mList.add(app);
                Intent intent = new Intent();
                final int apiLevel = Build.VERSION.SDK_INT;  
                // API 9 and above use the public details-settings action with a package URI; older
                // levels start the settings details class directly with the package name in an
                // extra.
                if (apiLevel >= 9) {  
                    intent.setAction(ACTION_APPLICATION_DETAILS_SETTINGS);  
                    Uri uri = Uri.fromParts(SCHEME, app.mPackageName, null);  
                    intent.setData(uri);  
                } else {  
                    // The extra key depends on the level: API 8 uses APP_PKG_NAME_22 and anything
                    // lower uses APP_PKG_NAME_21.
                    final String appDetailsPackageName = (apiLevel == 8 ? APP_PKG_NAME_22  
                            : APP_PKG_NAME_21);  
  
                    intent.setAction(Intent.ACTION_VIEW);   
                    intent.setClassName(APP_DETAILS_PACKAGE_NAME,  
                            APP_DETAILS_CLASS_NAME);  
                    intent.putExtra(appDetailsPackageName, app.mPackageName);  
                }  
                mContext.startActivity(intent); 
            }
        };
        
        @Override
        public int getChildrenCount(int groupPosition) {
            // Reports children only for status 1, so groups that are not loaded, empty or
            // unavailable (0, 3, 2) show no rows even if their list has entries.
            Group group = mItems.get(groupPosition);
            if (group.mStatus != 1) {
                return 0;
            } else {
                return mItems.get(groupPosition).mAppList.size();
            }
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mItems.get(groupPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.list_item_group, parent, false);
            }

            TextView titleTextView = (TextView)convertView.findViewById(R.id.title);
            Group group = (Group)getGroup(groupPosition);            
            // Status 1 shows the title with the app count, e.g. "Phone (12)"; status 3 shows
            // "(0)"; any other status shows the bare title.
            if (group.mStatus == 1) {
                titleTextView.setText(group.mTitle + " (" + group.mAppList.size() + ")");
            } else if (group.mStatus == 3) {
                titleTextView.setText(group.mTitle + " (" + 0 + ")");
            } else {
                titleTextView.setText(group.mTitle);
            }

            return convertView;
        }

        @Override
        public int getGroupCount() {
            return mItems.size();
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
        
        @Override
        public void configurePinnedHeader(View header, int groupPosition, int childPosition) {
            // Reuses getGroupView to write the current group's title into the pinned header view;
            // the header is passed in as the convertView, so no new view is inflated.
            getGroupView(groupPosition, mListView.isGroupExpanded(groupPosition), header, null);
        }

        @Override
        public int getPinnedHeaderState(int groupPosition, int childPosition) {
            // State 2 when the visible row is the group's last child, so the header is being
            // pushed up; 0 on the header of a collapsed group (childPosition -1); otherwise 1. For
            // a group with no children, count - 1 is -1, so its own header row also returns 2.
            int count = getChildrenCount(groupPosition);
            if (childPosition == count - 1) {
                // 被推上
                return 2;
            } else if (childPosition == -1 && !mListView.isGroupExpanded(groupPosition)) {
                // 隐藏
                return 0;
            } else {
                // 显示
                return 1;
            }
        }       
        
    }
    
    /**
     * Caches the row's child views once per inflated row so that rebinding avoids repeated
     * findViewById calls.
     */
    private static class ViewHolder {
        ImageView icon;
        TextView name;
        TextView size;
        TextView version;
        TextView installTime;
        View operateButton;
        TextView operateTextView;
        ImageView operateImageView;
        ImageView rightDevider;
    }

    /**
     * 加载应用
     */
    private class ApplicationLoadThread extends Thread {

        /**
         * Hands the loader's finished lists to the main thread; the runnable replaces the shared
         * lists' contents, so the loader never writes to lists the handler reads.
         */
        private void publish(final ArrayList<App> phone, final ArrayList<App> sd, final ArrayList<App> noMove) {
            // Posted ahead of the MSG_LOADED sent right after it, so the copy runs first on the main thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mPhoneAppList.clear();
                    mPhoneAppList.addAll(phone);
                    mSDAppList.clear();
                    mSDAppList.addAll(sd);
                    mNoMoveAppList.clear();
                    mNoMoveAppList.addAll(noMove);
                }
            });
        }

        @Override
        public void run() {
            // Every run builds its own lists; only publish's runnable copies them into the shared
            // fields.
            final ArrayList<App> sdList = new ArrayList<App>();
            final ArrayList<App> phoneList = new ArrayList<App>();
            final ArrayList<App> noMoveList = new ArrayList<App>();
            try {
                // The loader fills its own lists while it runs. They are copied into the shared
                // lists on the main thread, and the handler copies those into the groups after MSG_LOADED.
                
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                // Reads every row of the AppInfo provider; a null or empty cursor skips the loop
                // and publishes three empty lists.
                Cursor cursor = getContentResolver().query(AppInfo.CONTENT_URI, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        String packageName = cursor.getString(cursor.getColumnIndexOrThrow("package_name"));
                        // Rows whose package is no longer installed are deleted from the provider
                        // by their _id instead of being listed, so uninstalled apps are dropped
                        // from the stored data as well.
                        boolean installed = ApkUtil.isAppInstalled(getApplicationContext(), packageName);
                        if (installed == false) {
                            //将未安装的数据进行删除
                            long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                            Uri uri = ContentUris.withAppendedId(AppInfo.CONTENT_URI, id);
                            getContentResolver().delete(uri, null, null);
                        } else {
                            App app = new App();
                            app.mName = cursor.getString(cursor.getColumnIndexOrThrow("app_name"));
                            app.mPackageName = packageName;
                            app.mSize = cursor.getLong(cursor.getColumnIndexOrThrow("pakage_size"));
                            app.mSizeText = cursor.getString(cursor.getColumnIndexOrThrow("size_text"));
                            app.mVersionCode = cursor.getInt(cursor.getColumnIndexOrThrow("app_ver_code"));
                            app.mVersionName = cursor.getString(cursor.getColumnIndexOrThrow("app_ver_name"));
                            app.mFileTime = cursor.getLong(cursor.getColumnIndexOrThrow("installed_time"));
                            app.mInstallLocation = cursor.getInt(cursor.getColumnIndexOrThrow("app_install_location"));
                            
                            // Install location 1 goes to the SD card group, 2 to the phone group
                            // and 0 to the not-movable group; a row with any other value is read
                            // but placed in no group.
                            if(app.mInstallLocation == 1){
                                sdList.add(app);
                            }
                            
                            if(app.mInstallLocation == 2){
                                phoneList.add(app);
                            }
                            
                            if(app.mInstallLocation == 0){
                                noMoveList.add(app);
                            }
                        }
                    }while(cursor.moveToNext());
                }
                if(cursor != null){
                    cursor.close();
                }
                // Each list is sorted by name before it is published, so the adapter shows apps in
                // that order; trimToSize drops spare capacity.
                Collections.sort(phoneList, mNameComparator);
                phoneList.trimToSize();
                Collections.sort(sdList, mNameComparator);
                sdList.trimToSize();
                Collections.sort(noMoveList, mNameComparator);
                noMoveList.trimToSize();
                
                // mLoaded is set before results are published, so setupApplicationData can resend
                // MSG_LOADED for a thread that has finished.
                mLoaded = true;
                publish(phoneList, sdList, noMoveList);
                mHandler.sendEmptyMessage(MSG_LOADED);
                // Clearing the field lets the next setupApplicationData start a fresh load.
                mAppLoadThread = null;
            }catch(Exception e){
                GlobalUtil.logE(e.getMessage(), e);
                // On failure, empty lists are published and MSG_LOADED is still sent, so every
                // group ends with status 3 and the content view state still changes instead of
                // waiting.
                phoneList.clear();
                sdList.clear();
                noMoveList.clear();
                publish(phoneList, sdList, noMoveList);
                
                mLoaded = true;
                mHandler.sendEmptyMessage(MSG_LOADED);
                mAppLoadThread = null;
            }
        }
       
    }
}
