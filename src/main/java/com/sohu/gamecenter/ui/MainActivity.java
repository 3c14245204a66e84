/*
 * Hosts the game center's main screen: a five-tab host with a sliding side menu, a search/add
 * title button and a badge on the last tab. During creation it wires views and receivers, starts
 * background services, restores or registers the user, and queues server requests through a shared
 * CacheManager. Every reply comes back through onCacheSuccess or onCacheFailed and is routed by
 * its numeric request id. Shared state (user info, update count, start/end times, preferences) is
 * read and written through the application object and utility classes. Leaving the screen ends by
 * killing the process, either through finish() or a double back press.
 */
package com.sohu.gamecenter.ui;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.sohu.gamecenter.Constants;
import com.sohu.gamecenter.R;
import com.sohu.gamecenter.SohuApplication;
import com.sohu.gamecenter.api.ApiParser;
import com.sohu.gamecenter.api.RequestInfoFactory;
import com.sohu.gamecenter.cache.CacheManager;
import com.sohu.gamecenter.cache.OnCacheListener;
import com.sohu.gamecenter.cache.RequestInfo;
import com.sohu.gamecenter.cache.exception.CacheException;
import com.sohu.gamecenter.download.DownloadManager;
import com.sohu.gamecenter.download.DownloadReceiver;
import com.sohu.gamecenter.download.DownloadService;
import com.sohu.gamecenter.download.Downloads;
import com.sohu.gamecenter.gifts.GiftsActivity;
import com.sohu.gamecenter.location.OnGetLocationListener;
import com.sohu.gamecenter.location.SohuLocationManager;
import com.sohu.gamecenter.model.App;
import com.sohu.gamecenter.model.Update;
import com.sohu.gamecenter.ota.OTAUtil;
import com.sohu.gamecenter.player.Action.ActionMainActivity;
import com.sohu.gamecenter.player.PersonalInfo.DownLoadManageActivity;
import com.sohu.gamecenter.player.PersonalInfo.SelfInfoActivity;
import com.sohu.gamecenter.player.PersonalInfo.UpdateManagerActivity;
import com.sohu.gamecenter.player.PersonalInfo.UserInfoUtil;
import com.sohu.gamecenter.player.PlayerRel.PlayerActivity;
import com.sohu.gamecenter.player.Start.StartActivity;
import com.sohu.gamecenter.player.model.UserInfo;
import com.sohu.gamecenter.provider.PackageInfo;
import com.sohu.gamecenter.provider.PackageState;
import com.sohu.gamecenter.receiver.SohuReceiver;
import com.sohu.gamecenter.slidemenu.SlidingMenuView;
import com.sohu.gamecenter.ui.dialog.WaitDialog;
import com.sohu.gamecenter.ui.util.DialogHandler;
import com.sohu.gamecenter.ui.util.NewMenuHandler;
import com.sohu.gamecenter.ui.util.NotificationMessage;
import com.sohu.gamecenter.ui.util.NotificationUtil;
import com.sohu.gamecenter.ui.util.SettingManager;
import com.sohu.gamecenter.ui.util.SignInBoard;
import com.sohu.gamecenter.ui.view.FrameItem;
import com.sohu.gamecenter.ui.view.TextProgressBar;
import com.sohu.gamecenter.util.DateUtil;
import com.sohu.gamecenter.util.DensityUtil;
import com.sohu.gamecenter.util.DeviceUtil;
import com.sohu.gamecenter.util.FileUtil;
import com.sohu.gamecenter.util.GlobalUtil;
import com.sohu.gamecenter.util.ImageUtil;
import com.sohu.gamecenter.util.LocationUtil;
import com.sohu.gamecenter.util.LogTag;
import com.sohu.gamecenter.util.NetworkUtil;
import com.sohu.gamecenter.util.PreferenceUtil;
import com.sohu.gamecenter.util.StorageUtil;
import com.sohu.gamecenter.util.ThreadPoolExecutorTaskUtil;
import com.sohu.vgo.VgoPlatform;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for every CacheManager request it registers. Each request is tagged with
 * one of the CACHE_ID_* values below, and the callbacks branch on that id.
 */
public final class MainActivity extends AbsEnhanceTabActivity implements TabHost.OnTabChangeListener, OnCacheListener
{
    /**
     * Tab ids passed to newTabSpec. Their order in setupTabViews fixes the indices 0 to 4 that the
     * rest of the class uses as bare numbers.
     */
    private static final String    TAB_DOWNLOAD          = "download";
    private static final String    TAB_GIFTS             = "gifts";
    private static final String    TAB_PLAY              = "play";
    private static final String    TAB_DYNAMIC           = "dynamic";
    private static final String    TAB_ME                = "me";
    /**
     * Set in onCreate before anything registers a request; requestUserData and getUserInfo use it
     * without a null check.
     */
    private CacheManager mCacheManager;
    /**
     * Preference key used with GlobalUtil.isFirstStart to pick the first tab shown at startup.
     */
    private final String           MAIN_VERSION_KEY      = "MAIN_VERSION_KEY";
    /**
     * Request ids given to CacheManager.register. The callbacks compare notifyID against these,
     * and in two places against the literals 4 and 6, which equal CACHE_ID_START_ID and
     * CACHE_ID_GET_SMS_CODE.
     */
    private final int              CACHE_ID_UPDATE       = 1;
    private final int              CACHE_ID_MANAGEGAME   = 2;
    private final int              CACHE_ID_UPLOAD_LOC   = 3;
    private final int              CACHE_ID_START_ID     = 4;
    private final int              CACHE_ID_CHECK_UPDATE = 5;
    private final int              CACHE_ID_GET_SMS_CODE = 6;
    private final int              CACHE_ID_GET_COOP_APP_DETAIL = 7;
    private final int              CACHE_ID_REGIST_USERINFO        = 8;
    private final int              CACHE_ID_SELF_INFO_ID        = 9;
    private final int              CACHE_ID_UPLOAD_OTA_BAND_STATUS = 10;
    /**
     * Timeout in milliseconds (30 s) after which getLocationPosition stops waiting for a network
     * fix and reports null.
     */
    private final long             LOCATION_LISTEN_NETWORK_WAIT_TIME=30000;
    /**
     * Guards uploadLocation so that the location lookup and upload run at most once per activity
     * instance, even though onResume calls it on every resume.
     */
    private boolean                mIsDevIdReq = false;
    /**
     * Guards storeStartReq the same way: the start/end report and timestamp reset run only on the
     * first resume.
     */
    private boolean                mIsStartReq = false;
    private SohuLocationManager    mSohuLocationManager;
    private LocationListener       mLocationListener;
    private Handler                mLocationHandler;
    private Runnable               mHandlerCallback;
    private LocationUtil           mLocationUtil;
    /**
     * Number of installed apps with an available update, taken from the application object. It is
     * static, and setUpdateNum adds it to the user's message counts to decide whether the badge
     * shows.
     */
    public static int         mUpdateNum = 0;
    /**
     * Any message posted here clears the back-press flag. onBackPressed posts one 2000 ms after
     * the first press, which closes the double-press window.
     */
    private final Handler          mHandler              = new Handler() {
                                                             @Override
                                                             public void handleMessage(Message msg)
                                                             {
                                                                 reFlagForExist();
                                                             }
                                                         };
    /**
     * Created only when the self-info reply asks for a sign-in prompt.
     */
    private SignInBoard            mSignInBoard;

    /**
     * 监听APK应用安装状态改变
     */
    private final SohuApplication.OnAppInstallStateChangeListener mOnAppInstallStateChangeListener = new SohuApplication.OnAppInstallStateChangeListener() {
                                                                                       // Only changes that affect updates refresh the
                                                                                       // count. Plain installs and removals with
                                                                                       // updateChange false are ignored.
                                                                                       @Override
                                                                                       public void onChange(boolean isInstall, String packageName, boolean updateChange)
                                                                                       {
                                                                                           if(updateChange){
                                                                                               mUpdateNum = getSohuApplication().getUpdateAppSize();
                                                                                               setUpdateNum();
                                                                                           }
                                                                                       }
                                                                                   };

    /**
     * 广播相关操作
     */
    private BroadcastReceiver      mReceiver             = new BroadcastReceiver()
                                                          {
                                                              // Handles the two refresh actions registered in
                                                              // registerRefresUpdateNumReceivers. Both end in
                                                              // setUpdateNum, which re-reads the stored user's
                                                              // message counters.
                                                              public void onReceive(Context context, Intent intent)
                                                              {
                                                                  final String action = intent.getAction();
                                                                  GlobalUtil.logV("receive broadcast in MainActivity:" + action);

                                                                  // Re-reads the update count before redrawing the
                                                                  // badge. The message-count action below only redraws
                                                                  // with the counters already stored in user info.
                                                                  if (TextUtils.equals(action, "sohu.intent.action.ACTION_REFRESH_UPDATE_NUM"))
                                                                  {
                                                                      mUpdateNum = getSohuApplication().getUpdateAppSize();
                                                                      setUpdateNum();
                                                                  }
                                                                  else if (TextUtils.equals(action, "sohu.intent.action.ACTION_REFRESH_MESSAGE_NUM"))
                                                                  {
                                                                      setUpdateNum();
                                                                  }
                                                              }

                                                          };

    /**
     * Reacts to a login/logout broadcast by redrawing the side-menu header. A logout passes null,
     * which makes setMainMoreUserInfo show the default icon and login prompt.
     */
    private BroadcastReceiver      mBroadcastReceiver    = new BroadcastReceiver()
                                                          {

                                                              @Override
                                                              public void onReceive(Context context, Intent intent)
                                                              {
                                                                  if (TextUtils.equals(intent.getAction(), "sohu.intent.action.ACTION_CHANGED_USER"))
                                                                  {
                                                                      // The boolean extra is unboxed directly, so senders
                                                                      // of this action are expected to always include
                                                                      // isLoginout.
                                                                      boolean isLoginout = (Boolean) intent.getExtras().get("isLoginout");
                                                                      if (isLoginout)
                                                                      {
                                                                          setMainMoreUserInfo(null);
                                                                      }
                                                                      else
                                                                      {
                                                                          UserInfo userInfo = (UserInfo) intent.getExtras().get("userInfo");
                                                                          setMainMoreUserInfo(userInfo);
                                                                      }
                                                                  }
                                                              }
                                                          };
    /**
     * True while the side menu is open. The more button, the menu key, the touch handler and
     * onResume all read it, and showSlideMenu and hideSlideMenu are the only methods shown that
     * set it.
     */
    boolean                        mIsSlideMenuShow      = false;
    private SlidingMenuView        mSlideMenuView;
    private ImageView	mUpdateNumTextView;
    private TextView               mSlideMenuTitleTextView;
    private RelativeLayout         mSlideMenuTitleBackRl;
    private ImageView              userIcon;
    private TextProgressBar        mSdCardProgress;
    private TextProgressBar        mMobileProgress;

    private Button                 mButtonSearch;
    /**
     * Back-press state: 0 means the next press only warns, 1 means the next press exits.
     * reFlagForExist resets it to 0 on tab taps, the home key and the delayed mHandler message.
     */
    private int                    exist_flag            = 0;
    private Bitmap                 roundBitmap;
    /**
     * Shared by every tab icon; the icon's tag holds its tab index, set in addTab.
     */
    private final View.OnClickListener mTabIconClickListener = new View.OnClickListener()
                                                          {
                                                              @Override
                                                              public void onClick(View v)
                                                              {
                                                                  // A tab tap cancels a pending exit so that a later
                                                                  // back press warns again instead of quitting.
                                                                  reFlagForExist();
                                                                  v.clearFocus();
                                                                  int index = (Integer) v.getTag();
                                                                  // setCurrentTab must run before mTabHost changes
                                                                  // tab, because it reads the tab host's current index
                                                                  // to reset the old icon to its normal image.
                                                                  setCurrentTab(index);
                                                                  mTabHost.setCurrentTab(index);
                                                                  mTabWidget.setCurrentTab(index);
                                                                  // Clicking the widget's child view lets the
                                                                  // TabWidget run its own indicator click handling for
                                                                  // the chosen tab as well.
                                                                  mTabWidget.getChildAt(index).performClick();
                                                              }
                                                          };
    /**
     * Row i holds the normal and pressed backgrounds for tab i: column 0 is used when the tab is
     * not selected, column 1 when it is. The row order must match the addTab positions.
     */
    private int[][]                mTabIconArray         = new int[][] {
                                                             { R.drawable.main_tab_download_normal, R.drawable.main_tab_download_press },
                                                             { R.drawable.main_tab_gifts_normal, R.drawable.main_tab_gifts_press },
                                                             { R.drawable.main_tab_play_normal, R.drawable.main_tab_play_press },
                                                             { R.drawable.main_tab_action_normal, R.drawable.main_tab_action_press },
                                                             { R.drawable.main_tab_me_normal, R.drawable.main_tab_me_press } };

    /**
     * Tags placed on side-menu items in setSlideMenuView and switched on in mFramClickListener. A
     * new item needs both a tag here and a case there.
     */
    private final int              VIEW_FLAG_DOWNLOAD    = 0;
    private final int              VIEW_FLAG_UPDATE      = 1;
    private final int              VIEW_FLAG_UNINSTALL   = 2;
    private final int              VIEW_FLAG_APK   = 3;
    private final int              VIEW_FLAG_APPLICATION_REMOVE = 4;
    private final int              VIEW_FLAG_SETTINGS    = 5;
    private final int              VIEW_FLAG_CHECK       = 6;
    private final int              VIEW_FLAG_CLEAR       = 7;
    private final int              VIEW_FLAG_FEEDBACK    = 8;
    private final int              VIEW_FLAG_ABOUT       = 9;

    /**
     * Dialog id for the wait dialog shown during a manual update check. Every other id goes to
     * mDialogHandler in onCreateDialog.
     */
    private final int              DIALOG_CHECK_UPDATE   = 1;

    // main more  slidemenu
    private ImageView mDownload;
    /**
     * Side-menu entries. Each is bound to mFramClickListener with one VIEW_FLAG_* tag in
     * setSlideMenuView.
     */
    private ImageView mUpdate;
    private ImageView         mUninstall;
    private ImageView         mApkManager;
    private ImageView         mAppMove;
    private FrameItem         mSetting;
    private FrameItem         mCheck;
    private FrameItem         mClear;
    private FrameItem         mFeedBack;
    private FrameItem         mAbout;

    // Check update from the server
    private String                                     mCoopApkname;
    /**
     * Builds every dialog except the update-check wait dialog, including the one shown at startup
     * with id 3001.
     */
    private DialogHandler                              mDialogHandler;
    /**
     * Set when the user cancels the update-check wait dialog. Both cache callbacks then ignore the
     * check-update reply.
     */
    private boolean                                    mCancelUpdate;
    /**
     * Kept so that the cancel listener can unregister exactly the request that checkSelfUpdate
     * registered.
     */
    private RequestInfo                                mClientCheckUpdateRequestInfo;

    /**
     * Routes side-menu taps by the Integer tag on the tapped view. Most cases open a management
     * screen; check, clear and about run actions in place.
     */
    private View.OnClickListener mFramClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The cast assumes every view using this listener got an Integer tag in
            // setSlideMenuView. Any other view would throw here.
            int tag = (Integer)v.getTag();
            switch(tag){
                case VIEW_FLAG_DOWNLOAD:
                    startActivity(new Intent(MainActivity.this, DownLoadManageActivity.class));
                    break;
                case VIEW_FLAG_UPDATE:
                    startActivity(new Intent(MainActivity.this, UpdateManagerActivity.class));
                    break;
                case VIEW_FLAG_UNINSTALL:
                    startActivity(new Intent(MainActivity.this, UninstallManageActivity.class));
                    break;
                case VIEW_FLAG_APK:
                    startActivity(new Intent(MainActivity.this, ApkManageActivity.class));
                    break;
                case VIEW_FLAG_APPLICATION_REMOVE:
                    startActivity(new Intent(MainActivity.this, ApplicationMoveActivity.class));
                    break;
                case VIEW_FLAG_SETTINGS:
                    startActivity(new Intent(MainActivity.this,SettingActivity.class));
                    break;
                case VIEW_FLAG_CHECK:
                    checkSelfUpdate();
                    break;
                case VIEW_FLAG_CLEAR:
                    // Clearing is done on an AsyncTask background thread and the toast is shown in
                    // onPostExecute, so the UI is not blocked while files are deleted.
                    new AsyncTask<Void, Void, Void>(){
                        @Override
                        protected Void doInBackground(Void... params)
                        {
                            // Clears the shared request cache first, then removes the entries
                            // directly under the app cache directory. File.delete does not
                            // recurse, so non-empty subdirectories stay in place.
                            CacheManager.getInstance(getApplicationContext()).cleanCache(null, null);
                            File[] files = getCacheDir().listFiles();
                            // listFiles returns null when the directory cannot be read, so the
                            // loop is skipped in that case.
                            if(files != null && files.length > 0){
                                for(File file : files){
                                    file.delete();
                                }
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result)
                        {
                            GlobalUtil.shortToast(MainActivity.this, R.string.toast_clear_cache_success, getResources().getDrawable(R.drawable.ic_yes));
                        }
                    }.execute();
                    break;
                case VIEW_FLAG_FEEDBACK:
                    startActivity(new Intent(MainActivity.this,FeedbackActivity.class));
                    break;
                case VIEW_FLAG_ABOUT:
                    NewMenuHandler.menuAboutHandle(MainActivity.this);
                    break;
            }
        }
    };


    /**
     * Lets other screens switch tabs by broadcast: gift_to_login opens tab 4 (me), main_to_gift
     * opens tab 1 (gifts). As in other places, setCurrentTab swaps the icons before the tab host
     * moves.
     */
    BroadcastReceiver TabChangeBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Calls equals on the action, so the broadcast must carry an action. Both actions this
            // receiver is registered for do.
            if(intent.getAction().equals("gift_to_login")) {
                setCurrentTab(4);
                mTabHost.setCurrentTab(4);
            } else if(intent.getAction().equals("main_to_gift")){
                setCurrentTab(1);
                mTabHost.setCurrentTab(1);
            }
        }
    };
    /**
     * Registers both refresh receivers together. unregisterRefreshUpdateNumReceivers removes both
     * in onDestroy, so the two calls must stay paired.
     */
    private void registerRefresUpdateNumReceivers()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction("sohu.intent.action.ACTION_REFRESH_UPDATE_NUM");
        filter.addAction("sohu.intent.action.ACTION_REFRESH_MESSAGE_NUM");
        registerReceiver(mReceiver, filter);
        // The user-change receiver is registered here as well, which is why the matching
        // unregister method also removes mBroadcastReceiver.
        registerBoradcastReceiver();
    }

    /**
     * Called once from onDestroy. Unregistering a receiver that was never registered throws
     * IllegalArgumentException, so this relies on onCreate having run
     * registerRefresUpdateNumReceivers.
     */
    private void unregisterRefreshUpdateNumReceivers()
    {
        unregisterReceiver(mReceiver);
        unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Subscribes mBroadcastReceiver to user-change broadcasts so that the side-menu header follows
     * logins and logouts made on other screens.
     */
    public void registerBoradcastReceiver(){  
        IntentFilter myIntentFilter = new IntentFilter();  
        myIntentFilter.addAction("sohu.intent.action.ACTION_CHANGED_USER");
        //注册广播        
        registerReceiver(mBroadcastReceiver, myIntentFilter);  
    }
    /**
     * Builds the screen, then decides the opening tab and starts the background work. The order
     * matters: mCacheManager and mDialogHandler are set before setupViews, init and
     * requestUserData, which use them, and views exist before any tab index is set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Session continuation window for the analytics agent: 1000 * 60 * 3 = 180000 ms, i.e.
        // three minutes.
        MobclickAgent.setSessionContinueMillis(1000 * 60 * 3);
        setContentView(R.layout.activity_main);
        MobclickAgent.onError(this);
        // Process-wide flag that other components can read to see whether this main screen has
        // been launched.
        Constants.APP_IS_LAUNCHED = true;

        mCacheManager = CacheManager.getInstance(getApplicationContext());
        mDialogHandler = new DialogHandler(this);
        // Inflates the title bar and tabs and builds the side menu. setMainMoreUserInfo runs
        // inside it, so the header views must be found before any user broadcast arrives.
        setupViews();
        getSohuApplication().registerOnAppInstallStateChangeListener(mOnAppInstallStateChangeListener);
        // Enables the receivers and starts DownloadService on a pool thread, so onCreate does not
        // wait for them.
        init();
        // Either restores the stored user and refreshes its info, or registers a new user with the
        // server.
        requestUserData();
        
        // Network-dependent requests run only when a network is available. Offline, the play tab
        // (index 2) is shown and none of these requests are made.
        if (NetworkUtil.isNetworkAvailable(this))
        {
            // In startup, check update from the server if needed
            boolean result = checkUpdata();
            // checkUpdata returns true only when a newer version than the installed one was saved
            // by an earlier check and its download is not already running, queued or paused. Id
            // 3001 is not DIALOG_CHECK_UPDATE, so onCreateDialog builds it through mDialogHandler.
            if(result){
                showDialog(3001);
            }
            // The SMS code reply is parsed and saved to preferences under "sms_code" in
            // onCacheSuccess.
            RequestInfo requestInfo = RequestInfoFactory.getSmsCodeRequest(this);
            mCacheManager.register(CACHE_ID_GET_SMS_CODE, requestInfo, this);
            // On the first start recorded under MAIN_VERSION_KEY the download tab (0) opens; on
            // later starts the play tab (2) opens.
            if (!GlobalUtil.isFirstStart(this, MAIN_VERSION_KEY, true))
            {
                setCurrentTab(2);
                mTabHost.setCurrentTab(2);
            }
            else
            {
                setCurrentTab(0);
                mTabHost.setCurrentTab(0);
            }
        }
        else
        {
            // Offline starts always open the play tab.
            setCurrentTab(2);
            mTabHost.setCurrentTab(2);

        }
        // 注册广播
        registerRefresUpdateNumReceivers();
        
        //OTA客户端
        OTAUtil.startOTA(getApplicationContext());
        
        // 合作方
        mCoopApkname = getResources().getString(R.string.coop_apk_name);
        // The cooperating package name comes from a string resource. Names shorter than four
        // characters skip the cooperation download entirely.
        if (mCoopApkname.length() >= 4)
        {
            // Runs only while this name is still marked as a first start. After a successful
            // download onCacheSuccess calls restoreFirstStart with the same key.
            if (GlobalUtil.isFirstStart(this, mCoopApkname, false))
            {
                RequestInfo requestInfo = RequestInfoFactory.getAppDetailByApkNameRequest(getApplication(), mCoopApkname);
                mCacheManager.register(CACHE_ID_GET_COOP_APP_DETAIL, requestInfo, this);
            }
        }
        // Marks the game center as running. finish() has a call that sets this status back to
        // true.
        GlobalUtil.setGameCenterExitStatus(this,false);
        
        //如果SD卡不存在就设置下载路径为手机内存
        if(!FileUtil.checkSDcard()){
            // With no SD card present, downloads are pointed at phone storage before any download
            // can start.
            SettingManager.getInstance(getApplicationContext()).setDownloadPath("phone");
        }
        
        // Registered here and removed in onDestroy. Both tab-change actions go to the same
        // receiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("gift_to_login");
        intentFilter.addAction("main_to_gift");
        registerReceiver(TabChangeBroadcastReceiver, intentFilter);
        
        // Only screen-on events are listened for; mScreenReceiver refreshes the user info when the
        // screen lights up while this app is on top.
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(mScreenReceiver, screenFilter);
    }
    
    /**
     * Decides whether the startup update dialog is needed. Example: with no saved version the
     * default -1 is not above any installed version code, so false is returned. With a saved
     * version 12 and installed 10, it goes on to check the download state.
     */
    private boolean checkUpdata(){
        
        // This key is written by saveUpdateInfo after a manual check finds a newer build, and
        // cleared by deleteUpdateInfo.
        int version = PreferenceUtil.getInstance(getApplicationContext()).getSharedInt("client_update_version_code", -1);
        if(version <=GlobalUtil.getVersionCode(this)){
            return false;
        }
        
        // A record for the app's own package in the download table means that a download of it may
        // already exist.
        PackageInfo packageInfo = PackageInfo.getPackageInfo(getContentResolver(), Constants.PACKAGE_NAME);
        if(packageInfo != null){
            int downloadStatus = packageInfo.getDownloadState(this);
            // A running, queued or paused download means the update is already in progress, so the
            // dialog would only duplicate it.
            if(DownloadManager.isDownloadRunning(downloadStatus)||DownloadManager.isDownloadQueue(downloadStatus)||
                    DownloadManager.isDownloadPause(downloadStatus)){
                return false;
            }
        }
        return true;
    }

    /**
     * Reads the stored login state: 0 (logged in) and 1 (first login) continue, any other value is
     * treated as logged out, and the stored user is deleted.
     */
    private void requestUserData()
    {
        int isloginout = UserInfoUtil.getIsLoginout(getApplicationContext());
        if (isloginout == 0 || 1 == isloginout)
        {
            // 0是登陆状态、1是初次登陆状态 走底下的
        }
        else
        {// 是退出状态
            UserInfoUtil.deleteUserInfo(getApplicationContext());
            return;
        }

        // From here the state is forced to 0, so a first login (1) is treated as a normal login on
        // later starts.
        UserInfoUtil.setIsLoginout(getApplicationContext(), 0);
        UserInfo userInfo = UserInfoUtil.getUserInfo(getApplicationContext());
        // With no stored user, a registration request creates one; its reply is handled under
        // CACHE_ID_REGIST_USERINFO. With a stored user, only its info is refreshed.
        if (userInfo == null)
        {
            RequestInfo requestInfo = RequestInfoFactory.getRegistUserInfo(getApplicationContext());
            mCacheManager.register(CACHE_ID_REGIST_USERINFO, requestInfo, this);
        }
        else
        {
            getUserInfo(userInfo);
        }
    }

    /**
     * Reports the previous session's start and end times once, then opens a new session. Example:
     * start 1000 and end 0 gives end 1000, equal to start, so nothing is sent. Start 1000 and end
     * 5000 with a user id other than 0 sends the pair. A start of 0 forces end to 0, which is also
     * skipped.
     */
    public void storeStartReq()
    {
        // Runs from onResume on a pool thread, so this flag is what keeps the report to one per
        // activity instance.
        if (!mIsStartReq)
        {//没请求
            mIsStartReq = true;
            long starttime = getSohuApplication().getGameCenterStartTime();
            long endtime = getSohuApplication().getGameCenterEndTime();

            // An end time of 0 with a known start means the previous session never recorded an
            // end; copying start makes the pair equal, so it is skipped below.
            if (0 != starttime)
            {//第一次登录时 endtime == 0
                if (0 == endtime)
                {
                    endtime = starttime;
                }
            }
            else
            {
                endtime = 0;
            }
            // Only a stored user with a nonzero id has sessions reported.
            UserInfo userInfo = UserInfoUtil.getUserInfo(getApplicationContext());
            // start不为零 end不为零 userid不为零 start与end时间不相等
            if (0 != starttime && 0 != endtime && userInfo != null && 0 != userInfo.mId && starttime != endtime)
            {
                RequestInfo requestInfo = RequestInfoFactory.getStoreStartInfoRequest(getApplicationContext(), starttime, endtime);
                mCacheManager.register(CACHE_ID_START_ID, requestInfo, this);
            }
            // Starts the new session now with end 0. finish() later sets the end time, and that
            // value is read on the next launch.
            getSohuApplication().setGameCenterStartTime(System.currentTimeMillis());
            getSohuApplication().setGameCenterEndTime((long) 0);
        }
    }
    /**
     * Queues the resume work onto the shared thread pool, so intent handling, location upload and
     * the session report run off the main thread.
     */
    @Override
    protected void onResume()
    {
        MobclickAgent.onResume(this);
        // getIntent() here reads the latest intent because onNewIntent calls setIntent. The extra
        // is cleared after use so that a later resume does not reopen the download manager.
        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                // 需要时打开下载管理页面
                if (getIntent().getBooleanExtra("extra_download_list", false))
                {
                    startActivity(new Intent(MainActivity.this, DownLoadManageActivity.class));
                    getIntent().putExtra("extra_download_list", false);
                }

                uploadLocation();

                storeStartReq();
                // The capacity bars are views: they are set on the main thread.
                if (mIsSlideMenuShow)
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            setupMobileAndSDcardCapacity();
                        }
                    });
                
            }
        };
        // The runnable may still be running after super.onResume returns; nothing here waits for
        // it.
        ThreadPoolExecutorTaskUtil executorTask = ThreadPoolExecutorTaskUtil.getInstance();
        executorTask.setTask(runnable);
        super.onResume();
        
        
    }

    /**
     * Paired with MobclickAgent.onResume so that the analytics session covers only the time this
     * screen is in the foreground.
     */
    @Override
    protected void onPause()
    {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    /**
     * Runs only when the user allows location and no lookup has been started yet in this activity.
     * The listener fires on the location fix, and the upload is registered whether or not a fix
     * was obtained.
     */
    public void uploadLocation()
    {
        if (SettingManager.getInstance(getApplicationContext()).isCheckGetLocation() && !mIsDevIdReq)
        {// 接受获取位置信息打开 && 无请求
            // The flag is set before the lookup starts, so a failed lookup is not retried until a
            // new activity instance is created.
            mIsDevIdReq = true;
        	//使用百度定位功能
        	mLocationUtil = new LocationUtil(this);
        	// onStart is left empty; all the work happens in onFinish.
        	mLocationUtil.setRequestLocationListener(new LocationUtil.OnRequestLocationListener() {
				@Override
				public void onStart() {
					
				}
				@Override
				public void onFinish(BDLocation location) {
					// A null location leaves the previously stored coordinates, city code and city
					// name unchanged on the application object; the upload then sends whatever is
					// stored.
					if (location != null)
                	{
						getSohuApplication().setCoordX(String.valueOf(location.getLatitude()));
	                    getSohuApplication().setCoordY(String.valueOf(location.getLongitude()));
	                    getSohuApplication().setCityCode(location.getCityCode());
	                    getSohuApplication().setCityName(location.getCity());
                	}
                	// The request is built after the coordinates are stored, so the factory can
                	// read the new values from the application object. The reply id
                	// CACHE_ID_UPLOAD_LOC is ignored on both success and failure.
                	RequestInfo requestInfo = RequestInfoFactory.uploadLocationRequest(getApplicationContext());
                    mCacheManager.register(CACHE_ID_UPLOAD_LOC, requestInfo, MainActivity.this);
				}
			});
        	// Starts the lookup; onDestroy unregisters the listener when mLocationUtil was
        	// created.
        	mLocationUtil.regeistLoctionLintener();
        	
        }
    }
    /**
     * Adapts platform location callbacks to an OnGetLocationListener. Every terminal event first
     * calls endListenForLocation, which removes the updates and the timeout, so at most one of the
     * fix, the outage or the timeout ends the wait.
     */
    private class LocationListenerImpl implements LocationListener
    {

        /**
         * May be null; every call on it is guarded.
         */
        public OnGetLocationListener mListener;

        public LocationListenerImpl(OnGetLocationListener listener)
        {
            mListener = listener;
        }

        /**
         * Only OUT_OF_SERVICE ends the wait. Other status values are just logged.
         */
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras)
        {
            GlobalUtil.logD("Status changed to " + status);
            switch (status)
            {
                case LocationProvider.OUT_OF_SERVICE:
                    endListenForLocation("Location provider OUT OF SERVICE, unable to determine location at the current time.");
                    if (mListener != null)
                    {
                        mListener.onGetLocation(null);
                    }
                    break;
            }
        }

        @Override
        public void onProviderEnabled(String provider)
        {

        }

        /**
         * Stops listening but does not notify mListener. The caller hears nothing unless some
         * other path reports later, and the timeout callback is removed here too.
         */
        @Override
        public void onProviderDisabled(String provider)
        {
            endListenForLocation("Location provider disabled, unable to determine location at the current time.");
        }

        /**
         * A null location is still forwarded to the listener, so callers must accept null as a
         * result.
         */
        @Override
        public void onLocationChanged(Location loc)
        {
            GlobalUtil.logD("Location changed to " + loc);
            if (loc == null)
            {
                endListenForLocation("Current location (taken from on location changed event): null / null");

            }
            else
            {
                endListenForLocation("Current location (taken from on location changed event): " + loc.getLatitude() + " / " + loc.getLongitude());
            }
            // The listener is told after listening has stopped, so it can safely start another
            // lookup.
            if (mListener != null)
            {
                mListener.onGetLocation(loc);
            }
        }
    }
    /**
     * Tries three sources in turn: the last known network fix, then a CDMA base-station position,
     * then live network updates with a 30 s timeout. Any exception along the way is logged and
     * reported to the listener as null.
     */
    private void getLocationPosition(OnGetLocationListener listener)
    {
        mSohuLocationManager = SohuLocationManager.getInstance(getApplicationContext());
        try
        {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // A cached fix is returned at once, without starting any listening.
            Location loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (loc != null)
            {
                if (listener != null)
                {
                    listener.onGetLocation(loc);
                }
            }
            else
            {
                // Only CDMA-family network types give a base-station position. On other networks
                // the code goes straight to live updates.
                TelephonyManager manager = (TelephonyManager) this.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                int netType = manager.getNetworkType();
                if (netType == TelephonyManager.NETWORK_TYPE_CDMA || netType == TelephonyManager.NETWORK_TYPE_EVDO_0 || netType == TelephonyManager.NETWORK_TYPE_EVDO_A
                        || netType == TelephonyManager.NETWORK_TYPE_1xRTT)
                {
                    TelephonyManager manager_location = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
                    CdmaCellLocation myCDMACellLoc = (CdmaCellLocation) manager_location.getCellLocation();
                    // Divides the raw base-station coordinates by 14400.0 before storing them as
                    // latitude and longitude. For example, a raw value of 14400 becomes 1.0.
                    double x = myCDMACellLoc.getBaseStationLatitude() / 14400.0;
                    double y = myCDMACellLoc.getBaseStationLongitude() / 14400.0;
                    loc = new Location(LocationManager.NETWORK_PROVIDER);
                    loc.setLatitude(x);
                    loc.setLongitude(y);
                    if (listener != null)
                    {
                        listener.onGetLocation(loc);
                    }
                }
                // Reached only when no cached fix exists and the network is not CDMA. The CDMA
                // branch always leaves loc set.
                if (loc == null)
                {
                    if (loc == null)
                    {
                        // These three fields are what endListenForLocation uses to cancel, so they
                        // must be set before updates are requested.
                        mLocationListener = new LocationListenerImpl(listener);
                        // 对timer处理，防止Provider长时间检测不到
                        mLocationHandler = new Handler();
                        // The timeout path reports null after LOCATION_LISTEN_NETWORK_WAIT_TIME if
                        // no provider callback has ended the wait first.
                        mHandlerCallback = new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                endListenForLocation("Unable to determine current location.");
                                if (listener != null)
                                {
                                    listener.onGetLocation(null);
                                }
                            }
                        };
                        // A minimum time of 0 and a minimum distance of 0 ask for the first
                        // available update; the listener stops itself after it.
                        mSohuLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.0F, mLocationListener);
                        // The Handler was created on the calling thread, so the timeout runs on
                        // that thread's looper.
                        mLocationHandler.postDelayed(mHandlerCallback, LOCATION_LISTEN_NETWORK_WAIT_TIME);
                    } 
                }
                else
                {
                     // Reached when the CDMA branch produced a location.
                     if (listener != null)
                                 {
                                    listener.onGetLocation(loc);
                                 }
                }
            }

        }
        catch (Exception e)
        {
            // A ClassCastException from the CDMA cell cast or a missing system service lands here,
            // and the listener gets null.
            GlobalUtil.logE(e.toString(), e);
            if (listener != null)
            {
                listener.onGetLocation(null);
            }
        }
    }
    /**
     * Stops whatever lookup is active: it removes the provider listener and cancels the pending
     * timeout. The string is only logged. Both steps check their fields for null, so it is
     * harmless before any lookup has started.
     */
    public void endListenForLocation(String id)
    {
        GlobalUtil.logD(id);
        // Both fields are only set in getLocationPosition; otherwise nothing is removed.
        if (mSohuLocationManager != null && mLocationListener != null)
        {
            mSohuLocationManager.removeUpdates(mLocationListener);
        }
        // Cancelling the timeout here stops it from later reporting null after a real fix has
        // already been delivered.
        if (mLocationHandler != null && mHandlerCallback != null)
        {
            mLocationHandler.removeCallbacks(mHandlerCallback);
        }
    }
    /**
     * Shuts the app down, not just this screen: it records the session end, stops the download
     * service, touches the download table, clears notifications and kills the process.
     */
    @Override
    public void finish()
    {
        // The end time read by storeStartReq on the next launch is written here.
        getSohuApplication().setGameCenterEndTime(System.currentTimeMillis());
        
        getSohuApplication().setGameCenterExistReceiveMessageStatus(false);
        Intent intent = new Intent(this, DownloadService.class);
        stopService(intent);
        
        // Updates every download row whose status is 198, setting status to 198 again through the
        // content resolver.
        ContentValues values = new ContentValues();
        values.put("status", Integer.valueOf(198));
        String where = "status = '198'";
        getContentResolver().update(Downloads.CONTENT_URI, values, where, null);
        
        // Clears every notification this app has posted, including download progress.
        NotificationManager nm = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        
        // killProcess follows right after, so code placed after it in this method cannot be relied
        // on to run.
        super.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        
        GlobalUtil.setGameCenterExitStatus(this,true);
    }

    /**
     * Undoes the registrations made in onCreate and uploadLocation. Each receiver registered in
     * onCreate must be unregistered exactly once here.
     */
    @Override
    protected void onDestroy()
    {
        // The listener is also removed in onBackPressed before exiting. This call handles the
        // paths that end the activity without the back button.
        getSohuApplication().removeOnAppInstallStateChangeListener(mOnAppInstallStateChangeListener);
        unregisterRefreshUpdateNumReceivers();
        if(mLocationUtil != null){
        	mLocationUtil.unregeistLocationLintener();
        }
        unregisterReceiver(TabChangeBroadcastReceiver);
        unregisterReceiver(mScreenReceiver);
        super.onDestroy();
    }

    /**
     * Builds the title bar, the five tabs, the search and more buttons, the badge and the side
     * menu. The badge lookup uses mTabViews index 4, so setupTabViews must run first.
     */
    @Override
    protected void setupViews()
    {
        super.setupViews();
        // The title bar lives in a ViewStub and must be inflated before its title and buttons can
        // be found.
        ViewStub barViewStub = (ViewStub) findViewById(R.id.main_bar_viewstub);
        barViewStub.inflate();
        ((TextView) findViewById(android.R.id.title)).setText(R.string.app_name);
        
        setupTabViews();

        // Starts as the search button; onTabChanged later swaps its image and action depending on
        // the selected tab.
        mButtonSearch = (Button)this.findViewById(R.id.main_title_search_button);
        mButtonSearch.setBackgroundResource(R.drawable.title_search_selector);
        mButtonSearch.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(MainActivity.this, SearchGameActivity.class));
            }
        });
        // The more button toggles the side menu, just as the menu key does in dispatchKeyEvent.
        Button buttomMore = (Button)this.findViewById(R.id.main_title_more_button);
        buttomMore.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Both branches keep mIsSlideMenuShow in step, because hideSlideMenu and
                // showSlideMenu set it.
                if (mIsSlideMenuShow)
                {
                    hideSlideMenu();
                }
                else
                {
                    showOperateWindow();
                }

            }
        });
        // "我"标签上的数量标识
        mUpdateNumTextView = (ImageView) ((ViewStub) mTabViews.get(4).findViewById(R.id.update_num_viewstub)).inflate();

        // 加载slidemenu界面
        setSlideMenuView();
        // Runs after the tabs exist, because it resizes mTabWidget and pads mTabContent.
        setTableAdaptiveViews();
    }

    /**
     * 不同的分辨率中，TabHost里面部分控件调整的方法是不一样的, 这里设置不同分辨率下底部Tab栏的大小和LinearLayout距离Top的边距
     */
    private void setTableAdaptiveViews()
    {
        // The bar height is picked from the value DensityUtil.getDisplay returns. Example: 1080
        // falls through to the 800 case and gives dip2px(58). A value above 1280 not listed here,
        // such as 1440, gives 61 dip. Any other unlisted value gives 50 dip.
        int height = 0;
        int dispaly = DensityUtil.getDisplay(this);
        switch (dispaly)
        {
            case 720:
                height = DensityUtil.dip2px(this, 55.0F);
                break;
            case 1080:
            case 800:
                height = DensityUtil.dip2px(this, 58.0F);
                break;
            case 1280:
                height = DensityUtil.dip2px(this, 61.0F);
                break;
            default:
                if (dispaly > 1280)
                {
                    height = DensityUtil.dip2px(this, 61.0F);
                }
                else
                {
                    height = DensityUtil.dip2px(this, 50.0F);
                }
                break;
        }
        // The content is padded at the top by the same height as the tab bar, so tab content
        // starts below it.
        mTabContent.setPadding(0, height, 0, 0);
        mTabWidget.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));

    }
    private void setupTabViews()
    {
        // 五个标签，每个对应一个Activity
        addTab(0, TAB_DOWNLOAD, new Intent(this, DownLoadMainActivity.class));
        // The index given to addTab must match the row of mTabIconArray and the order in which the
        // tab is added, because it is also the icon tag and the mTabViews index.
        addTab(1, TAB_GIFTS, new Intent(this, GiftsActivity.class));
        addTab(2, TAB_PLAY, new Intent(this, StartActivity.class));
        addTab(3, TAB_DYNAMIC, new Intent(this, ActionMainActivity.class));
        addTab(4, TAB_ME, new Intent(this, SelfInfoActivity.class));

        // Set after all tabs are added; onTabChanged relies on mButtonSearch, which setupViews
        // finds right after this returns.
        mTabHost.setOnTabChangedListener(this);
    }
    /*
     * 显示“我的”数量标识
     */
    private void setUpdateNum()
    {
        // Without a stored user with a nonzero id the badge is left as it is, even when updates
        // are pending.
        UserInfo userInfo = UserInfoUtil.getUserInfo(getApplicationContext());
        if (userInfo == null || 0 == userInfo.mId)
        {
            return;
        }

        // The badge combines the static update count with the user's new fans, invites, comments
        // and notices. Example: 2 updates + 1 fan + 0 + 3 + 0 = 6, so it shows.
        int num = mUpdateNum + userInfo.mNewFansNum + userInfo.mNewInviteNum + userInfo.mNewCommNum+ userInfo.mNewNoticeNum;

        // The badge shows no number; it is only made visible or hidden.
        if (num <= 0)
            mUpdateNumTextView.setVisibility(View.GONE);
        else{
        	 RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)mUpdateNumTextView.getLayoutParams();
        	 Rect rect = DeviceUtil.getScreenRect(this); 
        	 // Integer arithmetic on the screen width. Example: 720 / 5 = 144, * 2 = 288, / 5 =
        	 // 57, - 5 = 52. The left margin becomes -52, which pulls the badge left inside the
        	 // last tab.
        	 int leftMargin =rect.width()/5*2/5-5;
        	  params.leftMargin=0-leftMargin; 
        	  mUpdateNumTextView.setLayoutParams(params);
        	  mUpdateNumTextView.setVisibility(View.VISIBLE);
        }
       
    }
    /**
     * Puts back-press handling into its warning state, so the next back press only shows the exit
     * toast.
     */
    public void reFlagForExist()
    {
        exist_flag = 0;
    }
    /**
     * A first back press shows a toast and opens a 2000 ms window; a second press inside it exits.
     * Example: presses at 0 s and 1.5 s exit. At 0 s and 2.5 s the handler has already reset the
     * flag, so the second press warns again.
     */
    @Override
    public void onBackPressed()
    {
        if (exist_flag == 0)
        {
            exist_flag = 1;
            GlobalUtil.shortToast(this, getResources().getString(R.string.dialog_exit_new_message), getResources().getDrawable(R.drawable.ic_exit));
            // The message content does not matter; mHandler resets the flag for any message.
            mHandler.sendEmptyMessageDelayed(0, 2000);
        }
        else if (exist_flag == 1)
        {
            // The flag is cleared before finish(), which in this class kills the process.
            reFlagForExist();
            getSohuApplication().onTerminate();
            getSohuApplication().removeOnAppInstallStateChangeListener(mOnAppInstallStateChangeListener);
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
    /**
     * Handles key-down events for home, search and menu before normal dispatch. Search is
     * consumed; home and menu still go on to the superclass.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        
        // Only ACTION_DOWN is checked, so each physical press triggers at most one of these
        // actions.
        if (event.getAction() == KeyEvent.ACTION_DOWN)
        {
            switch (event.getKeyCode())
            {
                case KeyEvent.KEYCODE_HOME:
                {
                    reFlagForExist();
                    break;
                }
                case KeyEvent.KEYCODE_SEARCH:
                {
                    // Tabs 0 to 2 use game search and tabs 3 and 4 use PlayerActivity, matching
                    // the title button set in onTabChanged.
                    if (mTabHost.getCurrentTab() < 3)
                    {
                        startActivity(new Intent(this, SearchGameActivity.class));
                    }
                    else
                    {
                        startActivity(new Intent(this, PlayerActivity.class));
                    }
                    return true;
                }
                // After toggling the side menu this case breaks instead of returning, so the event
                // still reaches the superclass.
                case KeyEvent.KEYCODE_MENU:
                {
                    if (mIsSlideMenuShow)
                    {
                        hideSlideMenu();
                    }
                    else
                    {
                        showOperateWindow();
                    }
                    break;
                }
            }
        }
        
        // Any exception from the superclass dispatch is caught, and the event is reported as not
        // handled.
        boolean isDispatch = false;
        try
        {
            isDispatch = super.dispatchKeyEvent(event);
        }
        catch (Exception e)
        {
        }

        return isDispatch;
    }
    /**
     * While the side menu is open, a touch in the left strip of the sliding view closes the menu
     * and is consumed. Other touches dispatch normally, with any exception caught as in
     * dispatchKeyEvent.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        boolean isDispatch = false;
        try
        {
            if (mSlideMenuView != null)
            {
                // The strip runs from the view's left edge to one fifth of its right coordinate.
                // Example: left 0 and right 720 gives x from 0 up to 144, across the full height.
                Rect rect = new Rect(mSlideMenuView.getLeft(), mSlideMenuView.getTop(), Math.abs(mSlideMenuView.getRight()/5), Math.abs(mSlideMenuView.getBottom()));
               
                // Touch coordinates are relative to the window, so this matches the view's own
                // left/top only when the view sits at the window origin.
                if (rect.contains((int) event.getX(), (int) event.getY()) && mIsSlideMenuShow)
                {
                    hideSlideMenu();
                    return true;
                }
            }
            
            // When the menu is closed, or the touch is outside the strip, normal dispatch goes on.
            isDispatch = super.dispatchTouchEvent(event);
            
        }
        catch (Exception e)
        {
        }

        return isDispatch;
    }
    /**
     * Returns true without adding items. onPrepareOptionsMenu returns false, so the platform never
     * shows an options menu, and the menu key instead toggles the side menu in dispatchKeyEvent.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return true;
    }

    /**
     * Returning false tells the platform not to display the options menu.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return false;
    }

    /**
     * Handles every successful reply, chosen by the id it was registered with. The response is
     * assumed to be a String, and each branch casts it before parsing.
     */
    @Override
    public void onCacheSuccess(int notifyID, RequestInfo requestInfo, Object response)
    {

        // Update, manage-game and location-upload replies need no action.
        if (notifyID == CACHE_ID_UPDATE || CACHE_ID_MANAGEGAME == notifyID || CACHE_ID_UPLOAD_LOC == notifyID)
        {

        }
        else if(CACHE_ID_REGIST_USERINFO==notifyID){//注册户信息
            
            //获取远处的数据
           UserInfo  loginUser = ApiParser.getRegistInfo((String) response,this);
           //如果为空，这为无效的登陆，
           if(loginUser!= null){//说明初次登陆成功
               // The user is saved before getUserInfo, so the self-info reply can later read the
               // stored key through UserInfoUtil.getUserInfo.
               UserInfoUtil.saveUserInfo(this, loginUser);
               //获取“我的”的初始信息
               getUserInfo(loginUser);
               //初次登陆发消息
               NotificationMessage notifyMessage = new NotificationMessage();
               // The welcome notification uses the user's sign text as its body and is only sent
               // when that text is not null.
               notifyMessage.nTypeId = 1;
               notifyMessage.nMessage = loginUser.mSign;
               notifyMessage.nTittle = "系统通知";
               // A null sign skips the notification; online status and push binding below still
               // happen.
               if(notifyMessage.nMessage!=null){
                   NotificationUtil.sendNitification(getApplication(), notifyMessage);
               }
               
               // Login success is followed by the online flag, the push-binding upload (bound = 1)
               // and the OTA online status; the self-info success branch below repeats the same
               // three steps.
               GlobalUtil.setOnlineStatus(this, true);
               sendOATBandStatusReq(loginUser.mId, 1);
               
               /**
                * 用户登陆后，设置OTA在线状态
                */
               OTAUtil.setOnLineStatus(1);
           }else{
               // On a failed registration nothing is retried in this class; the user stays offline
               // until the next launch.
               Toast.makeText(getApplicationContext(), "自动注册失败",Toast.LENGTH_LONG).show();
               // 用户注册失败后，做相应的注销动作
               GlobalUtil.setOnlineStatus(this, false);
           }
        }
        else if (CACHE_ID_SELF_INFO_ID == notifyID)
        {
            // Requires a stored user, since its key is passed to the parser. getUserInfo only
            // sends this request for a user with a positive id, and that user has been saved
            // first.
            UserInfo userPreInfo = UserInfoUtil.getUserInfo(this);
            //获取新的用户信息
            UserInfo userInfo = ApiParser.getSelfInfo((String) response, this, false,userPreInfo.mKey);
            //如果返回null 说明信息获取失败
            if (userInfo != null)
            {
                // The refreshed user replaces the stored one before the side menu, the me screen
                // and the badge are updated, so all three read the same data.
                UserInfoUtil.saveUserInfo(getApplicationContext(), userInfo);
                setMainMoreUserInfo(userInfo);

                // 更新我的界面
                Intent intent = new Intent("sohu.intent.action.getUserInfo");
                // Tells the me screen that new data is available; the failure path below sends the
                // same action with update false.
                intent.putExtra("update", true);
                sendBroadcast(intent);
                setUpdateNum();

                GlobalUtil.setOnlineStatus(this, true);
                sendOATBandStatusReq(userInfo.mId, 1);
                
                /**
                 * 用户登陆后，设置OTA在线状态
                 */
                OTAUtil.setOnLineStatus(1);
                // 签到
                if (userInfo.is_sign_pop == 1 && userInfo.dailyGot < userInfo.scoreMax)
                {
                    // The sign-in prompt appears only when the server asks for it (is_sign_pop ==
                    // 1) and the daily score has not reached its cap. Example: dailyGot 10 and
                    // scoreMax 20 prompts; 20 and 20 does not.
                    mSignInBoard = new SignInBoard(this);
                    mSignInBoard.signInRequest(false);
                }
            }else{
                // The error text is read but not shown. A toast appears only when the body is not
                // valid JSON or lacks a string errmsg.
                try
                {
                    JSONObject jsonAll = new JSONObject((String) response);
                    //判断是那种错误

                    String msg =(String) jsonAll.get("errmsg");

                }
                catch (JSONException e)
                {
                    // Note that a JSONException is also thrown when errmsg is missing.
                    Toast.makeText(getApplicationContext(), "登陆失败！", Toast.LENGTH_LONG).show();
                }
                
                // The me screen is told that no new data arrived, and the user is marked offline.
                Intent intent = new Intent("sohu.intent.action.getUserInfo");
                intent.putExtra("update", false);
                sendBroadcast(intent);
                
                GlobalUtil.setOnlineStatus(this, false);
               
           }
        }
        else if (4 == notifyID)
        {

        }
        else if (CACHE_ID_CHECK_UPDATE == notifyID)
        {
            // A cancelled check ignores its reply completely: the wait dialog, the check time and
            // the saved info are left as they are.
            if (!mCancelUpdate)
            {
                // The wait dialog is dismissed before anything else, so the result dialog or toast
                // does not appear behind it.
                GlobalUtil.safeDismissDialog(this, DIALOG_CHECK_UPDATE);
                PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(getApplicationContext());
                // The time of the last successful check is stored whether or not a newer version
                // is found.
                preferenceUtil.putSharedLongAsyn("client_update_checktime", System.currentTimeMillis());
                // A null parse result counts as "already latest" in the else branch below, just
                // like a same or older version.
                final Update update = ApiParser.getClientUpdate((String) response);
                // Only a strictly higher version code counts as an update. Example: server 11
                // against installed 10 offers it; 10 against 10 clears the saved info.
                if (update != null && update.mApp.mVersionCode > GlobalUtil.getVersionCode(this))
                {
                    // Save update info
                    saveUpdateInfo(preferenceUtil, update);

                    // Show dialog
                    new AlertDialog.Builder(this).setIcon(R.drawable.ic_dialog_question).setTitle(R.string.dialog_check_update_available_title).setMessage(R.string.dialog_check_update_available_message).setPositiveButton(R.string.btn_update_client, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // This local state is computed but the decision below uses a separate
                            // PackageInfo.getPackageState lookup.
                            PackageState packageState = PackageState.UNKNOW;
                            PackageInfo packageInfo = PackageInfo.getPackageInfo(getApplicationContext().getContentResolver(),
                                    Constants.PACKAGE_NAME, update.mApp.mVersionCode);
                            if (packageInfo != null)
                            {
                                packageState = packageInfo.getState();
                            }
                            else{
                                packageState = PackageState.UNKNOW;
                            }

                            // When the matching version is already downloaded, the file path is
                            // looked up again from the download table each time, then passed to
                            // the installer. Otherwise a new download starts if there is room.
                            if (PackageInfo.isStatusCanInstall(PackageInfo.getPackageState(getApplicationContext(), Constants.PACKAGE_NAME, update.mApp.mVersionCode)))
                            {
                                // 每次都重新去取安装包的地址
                                File file = packageInfo.getDownloadedFile(getApplicationContext().getContentResolver());
                                GlobalUtil.startApkInstallActivity(getApplicationContext(), Constants.PACKAGE_NAME, update.mApp.mVersionCode, Uri.fromFile(file));
                            }
                            else
                            {
                                // When there is not enough space the tap does nothing; no message
                                // is shown in this branch.
                                boolean flag = DownloadManager.getInstance(getApplicationContext()).isHasEnoughSpaceDownload(getApplicationContext(), update.mApp.mSize);
                                if(flag){
                                    DownloadManager.getInstance(getApplicationContext()).downloadFile(
                                            getApplicationContext(), null, 0, update.mApp.mGameId, update.mApp.mFileUrl,
                                            MainActivity.this.getString(R.string.app_name), Constants.PACKAGE_NAME, update.mApp.mSize, 0L, update.mApp.mIconUrl,
                                            update.mApp.mVersionCode, update.mApp.mVersionName,
                                            GlobalUtil.getVersionCode(MainActivity.this, Constants.PACKAGE_NAME),
                                            GlobalUtil.getVersionName(MainActivity.this, Constants.PACKAGE_NAME), String.valueOf(5),
                                            String.valueOf(R.string.menu_manager), String.valueOf(200),
                                            String.valueOf(R.string.local_manage_group_update), "0", "",
                                            update.mApp.mUpgradePkgUrl, update.mApp.mUpgradePkgSize, 2);
                                }
                            }
                        }
                    }).setNegativeButton(R.string.btn_cancel, null).show();
                }
                else
                {
                    // An up-to-date result removes all saved update keys, so checkUpdata will no
                    // longer trigger the startup dialog.
                    deleteUpdateInfo(preferenceUtil);
                    GlobalUtil.shortToast(this, R.string.toast_check_update_latest_message, getResources().getDrawable(R.drawable.ic_info));
                }
            }
        }
        else if (CACHE_ID_GET_SMS_CODE == notifyID)
        {
            // An empty or null parsed code is not stored, which keeps any code saved earlier.
            String smsInfo = (String) response;
            String smsCode = ApiParser.getSmsCode(smsInfo,this) ; 
            if(smsCode != null && smsCode.length() > 0)
            {
                PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(getApplicationContext());
                preferenceUtil.putSharedString("sms_code", smsCode);
            }
        } 
        else if (CACHE_ID_GET_COOP_APP_DETAIL == notifyID)
        {
            // The parsed app is the cooperating package the build is set up to download.
            String strResult = (String) response;
            App removeApp = ApiParser.getAppDetail(strResult, this);
            // A parse failure shows the same message as a network failure in onCacheFailed.
            if (null == removeApp)
            {
                String coop_name = getString(R.string.coop_app_name);
                String message = getString(R.string.coop_dl_get_app_info_failed, coop_name);
                GlobalUtil.longToast(this, message, getResources().getDrawable(R.drawable.ic_exclamation));
            }
            else
            {
                // Space is checked against the app's reported size before a download is queued.
                boolean isHasEnoughSpace = DownloadManager.getInstance(
                        getApplicationContext()).isHasEnoughSpaceDownload(getApplicationContext(),
                        removeApp.mSize);
                if (isHasEnoughSpace)
                {
                    // downloadFile returns -1 when it does not queue the download. In that case no
                    // message appears and the first-start flag stays set, so the request is made
                    // again on the next launch.
                    if (-1 != (DownloadManager.getInstance(getApplicationContext())).downloadFile(
                            getApplicationContext(), null, 0, removeApp.mGameId,
                            removeApp.mFileUrl, removeApp.mName, removeApp.mPackageName,
                            removeApp.mSize, 0L, removeApp.mIconUrl,
                            removeApp.mVersionCode, removeApp.mVersionName,
                            GlobalUtil.getVersionCode(this, removeApp.mPackageName),
                            GlobalUtil.getVersionName(this, removeApp.mPackageName),
                            String.valueOf(5),
                            String.valueOf(R.string.menu_manager),
                            String.valueOf(110),
                            String.valueOf(R.string.menu_local_manage), "0", "",
                            removeApp.mUpgradePkgUrl, removeApp.mUpgradePkgSize,
                            2))
                    {
                        String message = getString(R.string.coop_dl_success, removeApp.mName);
                        GlobalUtil.longToast(this, message, getResources().getDrawable(R.drawable.ic_exclamation));
                        // Clears the first-start mark for this package name, so onCreate does not
                        // request this app again.
                        GlobalUtil.restoreFirstStart(this, mCoopApkname);
                        
                        //3秒后跳转到下载管理页面
                        new Handler().postDelayed(new Runnable(){
                            @Override
                            public void run()
                            {
                                startActivity(new Intent(MainActivity.this, DownLoadManageActivity.class));
                            }
                        }, 3000);
                    }
                }
                else
                {
                    String message = getString(R.string.coop_dl_not_enough_space, removeApp.mName);
                    GlobalUtil.longToast(this, message, getResources().getDrawable(R.drawable.ic_exclamation));
                }
            }
        }
    }

    /**
     * Requests fresh info only for a user with a positive id. The reply is handled under
     * CACHE_ID_SELF_INFO_ID, which updates the side menu, the me screen and the badge.
     */
    private void getUserInfo(UserInfo userInfo)
    {
        // 用户信息请求
        if (userInfo != null && userInfo.mId > 0)
        {
            // Called from requestUserData, after registration, and on screen-on, so several
            // refreshes can be in flight; each reply is handled on its own.
            RequestInfo requestInfo = RequestInfoFactory.getRegSelfInfoRequest(getApplicationContext(), userInfo);
            mCacheManager.register(CACHE_ID_SELF_INFO_ID, requestInfo, this);
        }
    }

    /**
     * Uploads whether this user is bound to the push client. Without a client id yet, it retries
     * every 3 seconds with no limit until one appears.
     */
    private void sendOATBandStatusReq(final long uid, final int is_band)
    {
        /**
         * 只有在已获取远程推送的客户端ID时才上传绑定状态
         */
        String clitentId = VgoPlatform.getInstance().vgoGetClitentId();
        // An empty id is treated the same as null and leads to the delayed retry.
        if(clitentId !=null && clitentId.length() > 0){
            RequestInfo requestInfo = RequestInfoFactory.uploadOTABandStatus(getApplicationContext(),uid, is_band);
            mCacheManager.register(CACHE_ID_UPLOAD_OTA_BAND_STATUS, requestInfo, this);
        }else{//如果没有获取远程推送的客户端ID，延迟重试
            // Each retry creates a new Handler on the calling thread, which here is the main
            // thread of the cache callback.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    sendOATBandStatusReq(uid, is_band);
                }
            }, 3*1000);
        }
    }
    /**
     * Logs every failure, then reacts only where the user needs feedback or the online state must
     * change. Failures of other ids are only logged.
     */
    @Override
    public void onCacheFailed(int notifyID, RequestInfo requestInfo, CacheException error)
    {
        LogTag.showTAG_e("main", error);
        // Location-upload and start-report failures are silent.
        if (CACHE_ID_UPLOAD_LOC == notifyID || 4 == notifyID)
        {

        }
        else if (CACHE_ID_CHECK_UPDATE == notifyID)
        {
            // As on success, a cancelled check produces no feedback. A failed check shows the same
            // "already latest" toast as a real up-to-date result.
            if (!mCancelUpdate)
            {
                GlobalUtil.safeDismissDialog(this, DIALOG_CHECK_UPDATE);
                GlobalUtil.shortToast(this, R.string.toast_check_update_latest_message, getResources().getDrawable(R.drawable.ic_info));
            }
        }
        else if (6 == notifyID)
        {
            //不作处理
        }
        else if(CACHE_ID_GET_COOP_APP_DETAIL == notifyID)
        {
            // Same message as the null parse in onCacheSuccess. The first-start mark stays, so the
            // request repeats on the next launch.
            String coop_name = getString(R.string.coop_app_name);
            String message = getString(R.string.coop_dl_get_app_info_failed, coop_name);
            GlobalUtil.longToast(this, message, getResources().getDrawable(R.drawable.ic_exclamation));
        }
        else if (CACHE_ID_REGIST_USERINFO == notifyID)
        {
            // A failed registration leaves the user offline, as the null-result case in
            // onCacheSuccess does.
            GlobalUtil.setOnlineStatus(this, false);
        }
        
    }

    /**
     * Enables the two receivers and starts DownloadService on a pool thread. finish() stops the
     * same service on exit.
     */
    private void init(){
        Runnable runnable = new Runnable()
        {
             @Override
             public void run()
             {
                 GlobalUtil.enableReceiver(MainActivity.this,
                         DownloadReceiver.class.getName());
                 GlobalUtil.enableReceiver(MainActivity.this,
                         SohuReceiver.class.getName());
                 startService(new Intent(MainActivity.this,
                         DownloadService.class));
            }
       };
       // Uses the same shared pool as onResume; the tasks are not ordered against each other.
       ThreadPoolExecutorTaskUtil executorTask = ThreadPoolExecutorTaskUtil.getInstance();
       executorTask.setTask(runnable);
    }
    /**
     * An intent with extra_exit closes the app through finish(), which kills the process. Any
     * other intent replaces the stored one, so the next onResume can act on its
     * extra_download_list flag.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        // 检测是否需要退出
        if (intent.getBooleanExtra("extra_exit", false))
        {
            // super.onNewIntent and setIntent are skipped on this path, since the process is about
            // to end.
            finish();
        }
        else
        {
            super.onNewIntent(intent);
            // Without setIntent, getIntent() in onResume would still return the launch intent and
            // miss the new extras.
            setIntent(intent);
        }
    }

    /**
     * Builds the update-check wait dialog itself and hands every other id to mDialogHandler, then
     * to the superclass if the handler returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        // The wait dialog is created once by showDialog and then reused by the platform's
        // managed-dialog cache for later checks.
        if (id == DIALOG_CHECK_UPDATE)
        {
            dialog = new WaitDialog(this);
            ((WaitDialog) dialog).setTitle(R.string.dialog_check_update_title);
            ((WaitDialog) dialog).setMessage(getString(R.string.dialog_check_update_wait_message));
            ((WaitDialog) dialog).setProgressVisibility(true);

            // Cancelling marks the check as cancelled and unregisters the exact request, so a
            // reply that still arrives is ignored by both cache callbacks.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {

                @Override
                public void onCancel(DialogInterface dialog)
                {
                    // checkSelfUpdate clears this flag before the next check.
                    mCancelUpdate = true;
                    CacheManager.getInstance(getApplicationContext()).unregister(CACHE_ID_CHECK_UPDATE, mClientCheckUpdateRequestInfo, MainActivity.this, true);
                }
            });
        }
        else
        {
            // Startup passes id 3001 here; the handler decides what that dialog shows.
            dialog = mDialogHandler.createDialog(id);
            if (dialog == null)
            {
                dialog = super.onCreateDialog(id);
            }
        }
        return dialog;
    }
    /**
     * Builds one tab indicator and adds the tab. The position becomes the icon tag, the
     * mTabIconArray row and the mTabViews index, so tabs must be added in ascending position order
     * starting at 0.
     */
    protected void addTab(int position, String tabId, Intent intent)
    {
        View tabView = mLayoutInflater.inflate(R.layout.tab_main_indicator, mTabWidget, false);
        ImageView imageView = (ImageView) tabView.findViewById(R.id.tab_icon);
        // mTabIconClickListener reads this tag to know which tab was tapped.
        imageView.setTag(position);
        imageView.setImageResource(R.drawable.main_navigation_selector);
        // Each tab starts with its normal background; setCurrentTab later swaps in the pressed one
        // for the selected tab.
        imageView.setBackgroundDrawable(getResources().getDrawable(mTabIconArray[position][0]));
        imageView.setOnClickListener(mTabIconClickListener);
        imageView.setSoundEffectsEnabled(false);

        // Weight 1 with MATCH_PARENT width splits the bar evenly: five tabs each take one fifth.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        tabView.setLayoutParams(layoutParams);
        // setCurrentTab and setupViews look tab views up by index here, so the list order must
        // follow the positions.
        mTabViews.add(tabView);

        // The intent set as content means the tab host runs that activity as the tab's content.
        final TabHost.TabSpec tab = mTabHost.newTabSpec(tabId);
        tab.setIndicator(tabView);
        tab.setContent(intent);
        mTabHost.addTab(tab);
    }
    /**
     * On every tab change, closes the soft keyboard and sets the title button: search for tabs 0
     * to 2, add-player for tabs 3 and 4.
     */
    @Override
    public void onTabChanged(String tabId)
    {
        // The keyboard is hidden only when the window has a focused view, since its token is
        // needed for hiding.
        InputMethodManager imManager = (InputMethodManager) getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(getWindow().getCurrentFocus() != null){
            imManager.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
        }
        
        // Each change installs a fresh click listener, replacing the previous one, so the button
        // always matches the current tab.
        if (mTabHost.getCurrentTab() < 3)
        {
            mButtonSearch.setBackgroundResource(R.drawable.title_search_selector);
            mButtonSearch.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                { 
                   startActivity(new Intent(MainActivity.this,SearchGameActivity.class)); 
                }
            });
        }
        else
        {
            mButtonSearch.setBackgroundResource(R.drawable.title_add_selector);
            mButtonSearch.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    startActivity(new Intent(MainActivity.this, PlayerActivity.class));
                }
            });
        }

    }

    /**
     * Only swaps the icon backgrounds; the caller must then select the tab on mTabHost. It reads
     * the tab host's current index first, so it has to run before that change, otherwise the old
     * tab keeps its pressed icon.
     */
    @Override
    protected void setCurrentTab(int index)
    {
        // When index equals the current tab, the same icon is first set to normal and then to
        // pressed, so it ends pressed.
        int currenttab = mTabHost.getCurrentTab();
        ImageView currentView = (ImageView) mTabViews.get(currenttab).findViewById(R.id.tab_icon);
            
        ImageView focusView = (ImageView) mTabViews.get(index).findViewById(R.id.tab_icon);
        
        // The old tab gets column 0 (normal) and the new one gets column 1 (pressed) of
        // mTabIconArray.
        currentView.setBackgroundDrawable(getResources().getDrawable(mTabIconArray[currenttab][0]));
            
        focusView.setBackgroundDrawable(getResources().getDrawable(mTabIconArray[index][1]));
       
    }

    /**
     * Finds the side-menu views, fills the header from the stored user, sets up the storage bars
     * and tags each entry for mFramClickListener. The header views must be assigned before
     * setMainMoreUserInfo runs.
     */
    private void setSlideMenuView()
    {

        // setting slide menu view
        mSlideMenuView = (SlidingMenuView) findViewById(R.id.sliding_menu_view);
        // setting top bar
        mSlideMenuTitleTextView = (TextView) findViewById(R.id.main_more_top_text);
        // userIcon and the title view must be set here before the first setMainMoreUserInfo call
        // and before any user-change broadcast arrives.
        userIcon = (ImageView) findViewById(R.id.main_more_icon_iv);  

        // set user information
        UserInfo userInfo = UserInfoUtil.getUserInfo(getApplicationContext());
        setMainMoreUserInfo(userInfo);

        // Tapping the header closes the menu and opens the me tab (index 4), swapping icons before
        // moving the tab host.
        mSlideMenuTitleBackRl = (RelativeLayout) findViewById(R.id.main_more_top_back);
        mSlideMenuTitleBackRl.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                hideSlideMenu();
                //此为个人界面
                setCurrentTab(4);
                mTabHost.setCurrentTab(4);
                
            }
        });
        
        // setting sd card capacity
        TextView mSdCardTextView = (TextView) findViewById(R.id.sdcard_title);
        mSdCardProgress = (TextProgressBar) findViewById(R.id.sdcard_capacity_progressbar);

        // Without an SD card both the SD title and its bar are hidden, and
        // setupMobileAndSDcardCapacity skips the SD part.
        if (StorageUtil.isExistSdCard())
        {
            mSdCardTextView.setText(R.string.sdcard);
        }
        else
        {
            mSdCardTextView.setVisibility(View.GONE);
            mSdCardProgress.setVisibility(View.GONE);
        }
        
        // setting mobile capacity
        TextView mobileTextView = (TextView) findViewById(R.id.mobile_title);
        mobileTextView.setText(R.string.mobile);
        mMobileProgress = (TextProgressBar) findViewById(R.id.mobile_capacity_progressbar);

        // Filled once here and again from onResume while the menu is open, so the numbers refresh
        // when the user comes back.
        setupMobileAndSDcardCapacity();
        
        //正在下载游戏
        mDownload = (ImageView) findViewById(R.id.slidemenu_more_download);
        // Each tag must be one of the VIEW_FLAG_* cases; mFramClickListener casts it to Integer.
        mDownload.setTag(new Integer(VIEW_FLAG_DOWNLOAD));
        mDownload.setOnClickListener(mFramClickListener);
        
        //升级游戏
        mUpdate = (ImageView) findViewById(R.id.slidemenu_more_update);
        mUpdate.setTag(new Integer(VIEW_FLAG_UPDATE));
        mUpdate.setOnClickListener(mFramClickListener);

        //卸载游戏
        mUninstall = (ImageView) findViewById(R.id.slidemenu_more_uninstall);
        mUninstall.setTag(new Integer(VIEW_FLAG_UNINSTALL));
        mUninstall.setOnClickListener(mFramClickListener);
        
        // APK管理
        mApkManager = (ImageView) findViewById(R.id.slidemenu_more_apk_manager);
        mApkManager.setTag(new Integer(VIEW_FLAG_APK));
        mApkManager.setOnClickListener(mFramClickListener);
        
        //应用搬移
        mAppMove = (ImageView) findViewById(R.id.slidemenu_more_application_rm);
        mAppMove.setTag(new Integer(VIEW_FLAG_APPLICATION_REMOVE));
        mAppMove.setOnClickListener(mFramClickListener);
        
        //设置
        mSetting = (FrameItem) findViewById(R.id.slidemenu_more_settings);
        mSetting.setTag(new Integer(VIEW_FLAG_SETTINGS));
        mSetting.setOnClickListener(mFramClickListener);
        
        //升级检测
        mCheck = (FrameItem) findViewById(R.id.slidemenu_more_check_update);
        mCheck.setTag(new Integer(VIEW_FLAG_CHECK));
        // Check-update and clear-cache run in place without opening a screen, so their trailing
        // "more" hint is hidden.
        mCheck.setHideMore(true);
        mCheck.setOnClickListener(mFramClickListener);
        
        //清理缓存
        mClear = (FrameItem) findViewById(R.id.slidemenu_more_clear_cache);
        mClear.setTag(new Integer(VIEW_FLAG_CLEAR));
        mClear.setHideMore(true);
        mClear.setOnClickListener(mFramClickListener);
        
        //意见反馈
        mFeedBack = (FrameItem) findViewById(R.id.slidemenu_more_feedback);
        mFeedBack.setTag(new Integer(VIEW_FLAG_FEEDBACK));
        mFeedBack.setOnClickListener(mFramClickListener);
        
        //关于
        mAbout = (FrameItem) findViewById(R.id.slidemenu_more_about);
        mAbout.setTag(new Integer(VIEW_FLAG_ABOUT));
        mAbout.setOnClickListener(mFramClickListener);
    }

    // 设置侧滑栏顶部左上角用户信息
    private void setMainMoreUserInfo(UserInfo userInfo)
    {
        // A null user or a user id of 0 both count as logged out: the header shows the rounded
        // default icon and the login prompt.
        if ((userInfo == null || 0 == userInfo.mId))
        { // userInfo为null 或者 userId为 0 都当成
            // 退出或者是注销
            Drawable drawable = getResources().getDrawable(R.drawable.user_icon_default);
			BitmapDrawable bm = (BitmapDrawable) drawable;
			
			Bitmap roundBitmap =ImageUtil.toRoundBitmap(bm.getBitmap());
            userIcon.setImageBitmap(roundBitmap);
            mSlideMenuTitleTextView.setText(R.string.please_login);
        }
        else
        {

            // This stored copy is read but not used below; the header is drawn from the userInfo
            // argument.
            UserInfo preUserInfo = UserInfoUtil.getUserInfo(getApplicationContext());
            mSlideMenuTitleTextView.setText(userInfo.mNickName);
            userIcon.setVisibility(View.VISIBLE);
            // When the user chose to hide icons off wifi and wifi is unavailable, the default icon
            // is shown instead of loading the user's icon.
            if(SettingManager.getInstance(this).isNoWifiHideIcon() &&!NetworkUtil.isWifiNetworkAvailable(this)){
				Drawable drawable = getResources().getDrawable(R.drawable.user_icon_default);
				BitmapDrawable bm = (BitmapDrawable) drawable;
				Bitmap roundBitmap =ImageUtil.toRoundBitmap(bm.getBitmap());
				userIcon.setImageBitmap(roundBitmap);
			}else{
				 // icon
		        Bitmap userIconBitmap = imageLoader.getCacheImage(userInfo.mIconUrl + "self", userIcon);
		        // First tries a cache entry keyed by the icon URL with "self" appended, then the
		        // plain URL. Only when both miss does it load asynchronously, and in that case the
		        // image is shown through the loader's display options instead of being rounded
		        // here.
		        if (userIconBitmap == null)
		        {
		            // A cached image is rounded before display, just like the default icon.
		            userIconBitmap = imageLoader.getCacheImage(userInfo.mIconUrl, userIcon);
		            if (userIconBitmap == null)
		            {
		                // The asynchronous load fills userIcon later; the view keeps its current
		                // image until then.
		                imageLoader.displayImage(userInfo.mIconUrl, userIcon, options);
		            }else{
		                userIconBitmap =ImageUtil.toRoundBitmap(userIconBitmap);
		                userIcon.setImageBitmap(userIconBitmap);
		            }
		        } else {
	                userIconBitmap =ImageUtil.toRoundBitmap(userIconBitmap);
	                userIcon.setImageBitmap(userIconBitmap);
		        }
			}
           
        }
    }
    // 显示slidemenu中的内容
    private void showOperateWindow()
    {

        // Opens the side menu; the more button and the menu key both come here when the menu is
        // closed.
        showSlideMenu();
        
    }

    /**
     * Closes the side menu: it hides the keyboard, sets the flag, snaps the sliding view to screen
     * 0 and broadcasts a hide action for other screens that listen for it.
     */
    public void hideSlideMenu()
    {
        InputMethodManager imManager = (InputMethodManager) getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(getWindow().getCurrentFocus() != null){
            imManager.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
        }
        mIsSlideMenuShow = false;
        // Screen 0 is the content position; showSlideMenu uses screen 1 for the menu.
        mSlideMenuView.snapToScreen(0);
        // The broadcast goes out on every hide, including when the menu was already closed.
        Intent intent = new Intent("sohu.intent.action.ACTION_SLIDEMENU_HIDE");
        sendBroadcast(intent);
    }

    /**
     * Opens the side menu by snapping to screen 1. Unlike hideSlideMenu, no broadcast is sent.
     */
    public void showSlideMenu()
    {
        InputMethodManager imManager = (InputMethodManager) getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(getWindow().getCurrentFocus() != null){
            imManager.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
        }
        
        mIsSlideMenuShow = true;
        // The flag is set before the snap so that touch and key handlers see the menu as open
        // right away.
        mSlideMenuView.snapToScreen(1);
    }

    /**
     * Fills the two storage bars with used percent and free megabytes. A total of 0 or less shows
     * 0% used, with the free value taken as that total. The SD bar is only filled when a card is
     * present.
     */
    private void setupMobileAndSDcardCapacity()
    {
        // setting mobile capacity
        long mobileTotal = StorageUtil.getMobileTotalSize();
        long mobileAvailable = mobileTotal;
        int mobileUsedPercent;
        // Guards the division below against a zero total.
        if (mobileTotal <= 0)
        {
            mobileUsedPercent = 0;
        }
        else
        {
            mobileAvailable = StorageUtil.getMobileAvailableSize();
            // Example: total 1000 and available 250 gives 100 * (1 - 0.25) = 75%. The cast
            // truncates, so 74.9 shows as 74.
            mobileUsedPercent = (int) (100 * (1 - 1.0 * mobileAvailable / mobileTotal));
        }
        String mobileUsedCapacity = getString(R.string.used_capacity).toString() + " " + mobileUsedPercent + "%";
        // Bytes divided by 1024 twice give megabytes with two decimals. Example: 524288000 bytes
        // shows as 500.00MB. String.format uses the default locale, so the decimal separator can
        // vary.
        String mobileAvailableCapacity = String.format("%.2f", (double) mobileAvailable / 1024 / 1024);
        String mobileUsableCapacity = getString(R.string.usable_capacity).toString() + " " + mobileAvailableCapacity + "MB";
        mMobileProgress.setLeftText(mobileUsedCapacity);
        mMobileProgress.setRightText(mobileUsableCapacity);
        mMobileProgress.setProgress(mobileUsedPercent);

        // setting sd card capacity
        if (StorageUtil.isExistSdCard())
        {
            // Same calculation as the phone bar, using the SD-card sizes.
            long sdCardTotal = StorageUtil.getSdCardTotalSize();
            long sdCardAvailable = sdCardTotal;
            int sdCardUsedPercent;
            if (sdCardTotal <= 0)
            {
                sdCardUsedPercent = 0;
            }
            else
            {
                sdCardAvailable = StorageUtil.getSdCardAvailaleSize();
                sdCardUsedPercent = (int) (100 * (1 - 1.0 * sdCardAvailable / sdCardTotal));
            }
            String sdCardUsedCapacity = getString(R.string.used_capacity).toString() + " " + sdCardUsedPercent + "%";
            String sdCardAvailableCapacity = String.format("%.2f", (double) sdCardAvailable / 1024 / 1024);
            String sdCardUsableCapacity = getString(R.string.usable_capacity).toString() + " " + sdCardAvailableCapacity + "MB";
            mSdCardProgress.setLeftText(sdCardUsedCapacity);
            mSdCardProgress.setRightText(sdCardUsableCapacity);
            mSdCardProgress.setProgress(sdCardUsedPercent);
        }
    }

    /*
     * 检查升级
     */
    private void checkSelfUpdate()
    {
        // Without a network the check ends with a toast, and no dialog or request is made.
        if (!NetworkUtil.isNetworkAvailable(this))
        {
            GlobalUtil.shortToast(this, R.string.toast_check_update_latest_no_network, getResources().getDrawable(R.drawable.ic_info));
            return;
        }
        else
        {
            // Clears any earlier cancellation, so the reply of this check is handled.
            mCancelUpdate = false;
            ContentResolver cr = getContentResolver();
            // A download of the app's own package that is running, queued or paused stops the
            // check; the toast tells the user which case applies.
            PackageInfo packageInfo = PackageInfo.getPackageInfo(cr, Constants.PACKAGE_NAME);
            boolean hasInDownloadQueue = false;
            if (packageInfo != null)
            {
                int downloadState = packageInfo.getDownloadState(this);
                // Running and queued share one message; paused uses a message about continuing the
                // download.
                if (DownloadManager.isDownloadRunning(downloadState) || DownloadManager.isDownloadQueue(downloadState))
                {
                    GlobalUtil.shortToast(this, R.string.toast_new_verson_client_in_download_queue, getResources().getDrawable(R.drawable.ic_info));
                    hasInDownloadQueue = true;
                }
                else if (DownloadManager.isDownloadPause(downloadState))
                {
                    GlobalUtil.shortToast(this, R.string.toast_new_verson_client_in_download_queue_continue, getResources().getDrawable(R.drawable.ic_info));
                    hasInDownloadQueue = true;
                }
            }
            // The wait dialog is shown before the request is registered, so a reply cannot try to
            // dismiss a dialog that does not exist yet.
            if (!hasInDownloadQueue)
            {
                // The dialog comes from onCreateDialog; cancelling it unregisters the request
                // stored just below.
                showDialog(DIALOG_CHECK_UPDATE);
                mClientCheckUpdateRequestInfo = RequestInfoFactory.getClientCheckUpdateRequest(this);
                CacheManager.getInstance(getApplicationContext()).register(CACHE_ID_CHECK_UPDATE, mClientCheckUpdateRequestInfo, this);
            }
        }
    }
    
    /**
     * Stores the details of a newer version found by a manual check. checkUpdata later reads the
     * version code from these keys to decide on the startup dialog. deleteUpdateInfo removes the
     * same keys, so both methods must stay in step.
     */
    private void saveUpdateInfo(PreferenceUtil preferenceUtil, Update update)
    {
        // Save update info
        preferenceUtil.putSharedString("client_update_version_name", update.mApp.mVersionName);
        preferenceUtil.putSharedInt("client_update_version_code", update.mApp.mVersionCode);
        preferenceUtil.putSharedString("client_update_date", DateUtil.format(update.mApp.mLastUpdateDate, "yyyy-MM-dd"));
        preferenceUtil.putSharedString("client_update_message", update.mApp.mDescription);
        preferenceUtil.putSharedString("client_update_uri", update.mApp.mFileUrl);
        preferenceUtil.putSharedLong("client_update_size", update.mApp.mSize);
        preferenceUtil.putSharedString("client_update_icon_uri", update.mApp.mIconUrl);
    }

    /**
     * Removes every key that saveUpdateInfo writes, so no stale version code can trigger the
     * startup dialog.
     */
    private void deleteUpdateInfo(PreferenceUtil preferenceUtil)
    {
        // Delete update info
        preferenceUtil.removeShare("client_update_version_name", "client_update_version_code",
                "client_update_date", "client_update_message", "client_update_uri",
                "client_update_size", "client_update_icon_uri");
    }

    
    /**
     * Copies the bundled asset "1.apk" into the app's files directory the first time, sets its
     * permissions to 644 and opens it with the system package installer. The copy is skipped when
     * the file already exists, and the install intent is started even when copying or chmod
     * failed.
     */
    public static void InstallAssertApk(Context c, String apkFileName)
    {
        Intent intent = new Intent();
        // The path is built from the package name, and openFileOutput below writes to the app
        // files directory under the same file name.
        File destDir2 = new File("/data/data/" + c.getPackageName() + "/files");
        File tmpFile = new File(destDir2, "1.apk");
        try
        {
            InputStream is = c.getAssets().open("1.apk");
            // 仅在文件不存在时从assets复制
            if (!tmpFile.exists())
            {
                // The file is created before openFileOutput writes it, so an interrupted copy
                // leaves a partial file that later calls will not copy over.
                tmpFile.createNewFile();

                // Copies in 512-byte chunks until read returns 0 or -1. The streams are closed
                // only on this path; when the file already exists, the asset stream is left open.
                FileOutputStream os = c.openFileOutput(tmpFile.getName(), Context.MODE_WORLD_READABLE);
                int i = 0;
                byte[] buffer = new byte[512];
                // The loop stops when read returns 0 or less.
                while ((i = is.read(buffer)) > 0)
                {
                    os.write(buffer, 0, i);
                }
                os.close();
                is.close();
            }

            String command = null;
            String a = "644";
            try
            {
                // Runs chmod as a separate process and does not wait for it, so the permission
                // change may finish after the installer has started.
                command = "chmod " + a + " " + destDir2 + "/1.apk";
                Runtime runtime = Runtime.getRuntime();
                runtime.exec(command);
            }
            catch (IOException e2)
            {
                e2.printStackTrace();
            }
        }
        catch (Exception e2)
        {
        }
        // A VIEW intent with the package-archive MIME type opens the installer.
        // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an activity.
        intent.setAction("android.intent.action.VIEW");
        intent.setDataAndType(Uri.fromFile(tmpFile), "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        c.startActivity(intent);
    }
    
    /**
     * On screen-on, refreshes the user's info when this app's package is at the top of the running
     * task list, so counters and the header are current when the user returns to the app.
     */
    BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
		 
			ActivityManager activityManager = 
            	(ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        	// getRunningTasks(1) asks for just the most recent task, and get(0) assumes the list
        	// is not empty.
        	List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
	
	        // The user is read before the action check; getUserInfo ignores a null user or one
	        // without a positive id.
	        String packageName = runningTaskInfos.get(0).topActivity.getPackageName();
	        UserInfo userInfo = UserInfoUtil.getUserInfo(getApplicationContext());
			// Only ACTION_SCREEN_ON is registered for this receiver, and the package test
			// restricts the refresh to when this app is in front.
			if(action.equals(Intent.ACTION_SCREEN_ON) && packageName.equals(Constants.PACKAGE_NAME)){
				 getUserInfo(userInfo);
			 }	 		 
       }
    };
}
