/*
 * Splash screen that installs a launcher shortcut once, starts the local service, then waits for
 * device-id loading and a client update check before moving to the guide or main screen. setupData
 * sets the two readiness flags, either at once when there is no network or as the work finishes.
 * onCacheSuccess and onCacheFailed set the update flag when the check request returns. Each path
 * calls startMainActivity, which posts MSG_SKIP to mHandler. The handler re-posts itself every 500
 * ms until MIN_STAY_TIME has passed and either both flags are set or MAX_STAY_TIME has run out.
 */
package com.sohu.gamecenter.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.sohu.gamecenter.Constants;
import com.sohu.gamecenter.R;
import com.sohu.gamecenter.api.ApiParser;
import com.sohu.gamecenter.api.RequestInfoFactory;
import com.sohu.gamecenter.cache.RequestInfo;
import com.sohu.gamecenter.cache.exception.CacheException;
import com.sohu.gamecenter.local.LocalService;
import com.sohu.gamecenter.model.Update;
import com.sohu.gamecenter.util.DateUtil;
import com.sohu.gamecenter.util.GlobalUtil;
import com.sohu.gamecenter.util.NetworkUtil;
import com.sohu.gamecenter.util.PreferenceUtil;

public final class WelcomeActivity extends AbsEnhanceActivity {

    /**
     * Upper bound of 20 000 ms; once it is exceeded, the handler moves on even if the update check
     * has not answered.
     */
    private final long MAX_STAY_TIME = 20 * 1000;
    /**
     * Lower bound of 1000 ms for the splash; a MSG_SKIP handled earlier than this only reschedules
     * itself.
     */
    private final long MIN_STAY_TIME = 1000;

    private final int PROGRESS_INCREASE_DURATION = 20;

    /**
     * Key passed to GlobalUtil.isFirstStart, whose answer chooses GuideViewActivity over
     * MainActivity.
     */
    private final String WEL_VERSION_KEY = "WEL_VERSION_KEY";

    private Drawable mWelcome;

    private long mEnterTime;

    /**
     * Readiness flags read by the MSG_SKIP handler. When online, both must be true, or the maximum
     * wait must have expired, before the splash leaves.
     */
    private boolean mLoadedDevId, mCheckedUpdate;

    private PreferenceUtil mPreferenceUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the launched flag is already set, finish() is requested so this splash closes;
        // finish() does not return, so the rest of onCreate still executes.
        if (Constants.APP_IS_LAUNCHED) {
            finish();
        }

        addShortcut();
        // LocalService receives type 100 in its extras; what that value selects is decided inside
        // the service.
        Intent startServiceIntent = new Intent(this, LocalService.class);
        startServiceIntent.putExtra("type", 100);
        startService(startServiceIntent);
        // requestWindowFeature must precede setContentView, or Android throws when the feature is
        // requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_welcome);
        mPreferenceUtil = PreferenceUtil.getInstance(getApplicationContext());
        // Reference time for the MIN_STAY_TIME and MAX_STAY_TIME checks in the handler.
        mEnterTime = System.currentTimeMillis();
        getSohuApplication().setGameCenterExistReceiveMessageStatus(true);
        setupViews();
        setupData();
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    protected void onStop() {

        // Drops the drawable reference when the splash is no longer visible.
        mWelcome = null;
        System.gc();
        super.onStop();
    }

    /**
     * Broadcasts the launcher install intent only while the preference flag read by hasShortcut is
     * false, then writes that flag so later launches skip it.
     */
    private void addShortcut() {
        if (!hasShortcut()) {
            Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

            // 快捷方式名称
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
            shortcut.putExtra("duplicate", false); // 不允许重复创建

            Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
            // The shortcut relaunches this same activity class.
            shortcutIntent.setClassName(this, getClass().getName());

            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

            // 快捷方式的图标
            Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_launcher);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);

            sendBroadcast(shortcut);

            SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = preference.edit();
            editor.putBoolean("shotcut_created", true);
            // commit writes synchronously, so the flag is stored before the method returns.
            editor.commit();

        }
    }

    private boolean hasShortcut() {

        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
        return preference.getBoolean("shotcut_created", false);

    }

    @Override
    protected View getContentView() {

        return null;
    }

    @Override
    protected void setupViews() {

        super.setupViews();
    }

    /**
     * Offline, both flags are set and MSG_SKIP is sent at once. Online, the device id is
     * requested, and the update check is registered only when a day has passed; otherwise the
     * update flag is set immediately. startMainActivity then starts the polling.
     */
    @Override
    protected void setupData() {

        super.setupData();
        increaseProgress(60, 1200);

        if (!NetworkUtil.isNetworkAvailable(this)) {
            mLoadedDevId = true;
            mCheckedUpdate = true;
            mHandler.sendEmptyMessage(MSG_SKIP);

        } else {
            getSohuApplication().getDevId();

            increaseProgress(20, 400);
            mLoadedDevId = true;

            if (isNeedToCheckClientUpdate()) {
                // The result comes back through onCacheSuccess or onCacheFailed with this id.
                mCacheManager.register(CACHE_ID_CLIENT_CHECK_UPDATE, RequestInfoFactory.getClientCheckUpdateRequest(this),
                        this);
                increaseProgress(10, 200);
            } else {
                mCheckedUpdate = true;
                increaseProgress(20, 400);
            }

            startMainActivity();
        }
    }

    // 距上次检查更新超过一天时才重新检查
    private boolean isNeedToCheckClientUpdate() {
        // The default of -1 makes the first run always check. If the stored time is 1 000 000, no
        // recheck happens until the clock passes 87 400 000.
        long checkTime = mPreferenceUtil.getSharedLong("client_update_checktime", -1);
        return System.currentTimeMillis() > checkTime + 86400000L;
    }

    /**
     * Records the check time and parses the response. The update flag is set even when parsing
     * returns null, in which case stored update info is left as it was.
     */
    @Override
    public void onCacheSuccess(int id, RequestInfo requestInfo, Object data) {
        if (id == CACHE_ID_CLIENT_CHECK_UPDATE) {
            increaseProgress(10, 200);
            mPreferenceUtil.putSharedLongAsyn("client_update_checktime", System.currentTimeMillis());
            Update update = ApiParser.getClientUpdate((String) data);
            if (update != null) {
                // A server version code of 12 against an installed 11 saves the details; 11 or
                // lower clears them.
                if (update.mApp.mVersionCode > GlobalUtil.getVersionCode(this)) {
                    saveUpdateInfo(update);
                } else {
                    deleteUpdateInfo();
                }
            }
            mCheckedUpdate = true;
        }
        startMainActivity();
    }

    private void saveUpdateInfo(Update update) {
        mPreferenceUtil.putSharedString("client_update_version_name", update.mApp.mVersionName);
        mPreferenceUtil.putSharedInt("client_update_version_code", update.mApp.mVersionCode);
        // The last-update date is stored as yyyy-MM-dd text, not as a number.
        mPreferenceUtil.putSharedString("client_update_date", DateUtil.format(update.mApp.mLastUpdateDate, "yyyy-MM-dd"));
        mPreferenceUtil.putSharedString("client_update_message", update.mApp.mDescription);
        mPreferenceUtil.putSharedString("client_update_uri", update.mApp.mFileUrl);
        mPreferenceUtil.putSharedLong("client_update_size", update.mApp.mSize);
        mPreferenceUtil.putSharedString("client_update_icon_uri", update.mApp.mIconUrl);
    }

    private void deleteUpdateInfo() {
        mPreferenceUtil.removeShare("client_update_version_name", "client_update_version_code", "client_update_date",
                "client_update_message", "client_update_uri", "client_update_size", "client_update_icon_uri");
    }

    @Override
    public void onCacheFailed(int id, RequestInfo requestInfo, CacheException e) {
        if (id == CACHE_ID_CLIENT_CHECK_UPDATE) {
            increaseProgress(10, 200);
            mCheckedUpdate = true;
        }
        startMainActivity();
    }

    /**
     * Removes any pending MSG_SKIP first, so repeated calls from setupData and the cache callbacks
     * collapse into one immediate evaluation.
     */
    public void startMainActivity() {
        if (mHandler.hasMessages(MSG_SKIP)) {
            mHandler.removeMessages(MSG_SKIP);
        }
        mHandler.sendEmptyMessage(MSG_SKIP);
    }

    private final int MSG_SKIP = 1;
    private final int MSG_SET_PROGRESS = 2;
    private final int MSG_PROGRESS_INCREASE = 3;

    private final int CACHE_ID_CLIENT_CHECK_UPDATE = 1;

    /**
     * Created with the no-argument Handler constructor, so messages run on the thread that built
     * the activity, which is the main thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_SKIP:
                long curTime = System.currentTimeMillis();
                // For example, entering at t=0 and handling the message at t=600 reschedules it to
                // about t=1100, which passes the 1000 ms minimum.
                if ((mEnterTime + MIN_STAY_TIME) < curTime) {

                    GlobalUtil.logD("WelcomeActivity state: Loaded DevId=" + mLoadedDevId + ", Checked Update="
                            + mCheckedUpdate);

                    // Without a network, the flags are ignored and only the first-start check
                    // picks the next screen.
                    if (!NetworkUtil.isNetworkAvailable(WelcomeActivity.this)) {
                        if (GlobalUtil.isFirstStart(WelcomeActivity.this, WEL_VERSION_KEY, true)) {
                            GlobalUtil.startActivity(WelcomeActivity.this, GuideViewActivity.class);
                        } else {
                            GlobalUtil.startActivity(WelcomeActivity.this, MainActivity.class);
                        }
                        finish();
                    } else if ((mLoadedDevId && mCheckedUpdate) || (mEnterTime + MAX_STAY_TIME) < curTime) {
                        // A coop_apk_name resource of four or more characters skips the guide and
                        // always opens MainActivity.
                        String coopApkName = getResources().getString(R.string.coop_apk_name);
                        if (coopApkName.length() >= 4) {
                            GlobalUtil.startActivity(WelcomeActivity.this, MainActivity.class);
                        } else if (GlobalUtil.isFirstStart(WelcomeActivity.this, WEL_VERSION_KEY, true)) {
                            GlobalUtil.startActivity(WelcomeActivity.this, GuideViewActivity.class);
                        } else {
                            GlobalUtil.startActivity(WelcomeActivity.this, MainActivity.class);
                        }
                        finish();
                    } else {
                        // Not ready yet, so the handler polls again in 500 ms, keeping a single
                        // queued message.
                        if (hasMessages(MSG_SKIP)) {
                            removeMessages(MSG_SKIP);
                        }
                        sendEmptyMessageDelayed(MSG_SKIP, 500);
                    }
                } else {
                    if (hasMessages(MSG_SKIP)) {
                        removeMessages(MSG_SKIP);
                    }
                    sendEmptyMessageDelayed(MSG_SKIP, 500);
                }
                break;
            default:
                break;
            }
        }
    };

    public void increaseProgress(int progress, int increaseTime) {
    }

    /**
     * The empty override swallows back presses while the splash is shown.
     */
    @Override
    public void onBackPressed() {
    }

}
