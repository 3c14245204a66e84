/*
 * Shows the settings preference screen and handles two of its keys; every other key goes to the
 * superclass. "clean_cache" clears the CacheManager cache and the app cache directory in a
 * background task, then shows a toast. "check_update" first checks the network and whether this
 * app's own package is already downloading. If neither stops it, a wait dialog appears and an
 * update request goes through CacheManager. The reply is ignored once mCancelUpdate is set, which
 * happens when the dialog is cancelled or the activity is destroyed. A newer version code stores
 * the update details in preferences and offers to install or download it. Otherwise the stored
 * details are removed.
 */
package com.sohu.gamecenter.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.Window;

import com.sohu.gamecenter.Constants;
import com.sohu.gamecenter.R;
import com.sohu.gamecenter.api.ApiParser;
import com.sohu.gamecenter.api.RequestInfoFactory;
import com.sohu.gamecenter.cache.CacheManager;
import com.sohu.gamecenter.cache.OnCacheListener;
import com.sohu.gamecenter.cache.RequestInfo;
import com.sohu.gamecenter.cache.exception.CacheException;
import com.sohu.gamecenter.download.DownloadManager;
import com.sohu.gamecenter.model.Update;
import com.sohu.gamecenter.provider.PackageInfo;
import com.sohu.gamecenter.provider.PackageState;
import com.sohu.gamecenter.ui.dialog.WaitDialog;
import com.sohu.gamecenter.util.DateUtil;
import com.sohu.gamecenter.util.GlobalUtil;
import com.sohu.gamecenter.util.NetworkUtil;
import com.sohu.gamecenter.util.PreferenceUtil;
import com.sohu.gamecenter.util.StringUtil;

import java.io.File;

public final class SettingActivity extends PreferenceActivity implements OnCacheListener {
    /**********************************************
     *        constant variable
     **********************************************/
    // cache
    private final int CACHE_ID_CHECK_UPDATE = 1;

    // dialogs
    private final int DIALOG_CHECK_UPDATE = 1;

    /**********************************************
     *        local variable
     **********************************************/
    private RequestInfo mClientCheckUpdateRequestInfo;
    /**
     * Set when the wait dialog is cancelled or the screen is destroyed, so a late reply to the
     * update request is ignored. It is reset before each new check.
     */
    private boolean mCancelUpdate;

    /**********************************************
     *        view
     **********************************************/

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // A window feature has to be requested before content is added, so this line must stay
        // ahead of super.onCreate and addPreferencesFromResource.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.layout.activity_setting);
    }

    @Override
    protected void onDestroy() {
        // The flag is set before unregistering, so a reply already on its way is ignored.
        // Unregistering happens only if a check was ever started.
        mCancelUpdate = true;
        if (mClientCheckUpdateRequestInfo != null) {
            CacheManager.getInstance(getApplicationContext()).unregister(CACHE_ID_CHECK_UPDATE, mClientCheckUpdateRequestInfo,
                    this, true);
        }
        super.onDestroy();
    }

    @Override
    public boolean onPreferenceTreeClick(final PreferenceScreen preferenceScreen, final Preference preference) {
        // Returning true means the click was consumed. It stays true for both handled keys, except
        // when no network is available.
        boolean result = true;
        if (StringUtil.equals("clean_cache", preference.getKey())) {
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(final Void... params) {
                    CacheManager.getInstance(getApplicationContext()).cleanCache(null, null);
                    // Only the direct entries of the cache directory are deleted here. listFiles
                    // gives null when the directory cannot be listed, and that case is skipped.
                    File[] files = getCacheDir().listFiles();
                    if (files != null && files.length > 0) {
                        for (File file : files) {
                            file.delete();
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(final Void result) {
                    // onPostExecute runs on the main thread, so showing the toast here is allowed.
                    GlobalUtil.shortToast(SettingActivity.this, R.string.toast_clear_cache_success, getResources().getDrawable(R.drawable.ic_yes));
                }

            }.execute();
        } else if (StringUtil.equals("check_update", preference.getKey())) {
            if (!NetworkUtil.isNetworkAvailable(this)) {
                GlobalUtil.shortToast(this, R.string.toast_check_update_latest_no_network, getResources().getDrawable(R.drawable.ic_info));
                result = false;
            } else {
                // The flag is reset before each new check, so its reply is accepted.
                mCancelUpdate = false;

                boolean handled = false;
                ContentResolver contentResolver = getContentResolver();
                // If this app's own package is already running, queued or paused in the download
                // manager, a toast is shown and no request is sent.
                PackageInfo packageInfo = PackageInfo.getPackageInfo(contentResolver, Constants.PACKAGE_NAME);
                if (packageInfo != null) {
                    int downloadState = packageInfo.getDownloadState(this);
                    if (DownloadManager.isDownloadRunning(downloadState) || DownloadManager.isDownloadQueue(downloadState)) {
                        GlobalUtil.shortToast(this, R.string.toast_new_verson_client_in_download_queue,
                                getResources().getDrawable(R.drawable.ic_info));
                        handled = true;
                    } else if (DownloadManager.isDownloadPause(downloadState)) {
                        GlobalUtil.shortToast(this, R.string.toast_new_verson_client_in_download_queue_continue,
                                getResources().getDrawable(R.drawable.ic_info));
                        handled = true;
                    }
                }
                if (!handled) {
                    // The wait dialog is shown before the request is registered, so the reply
                    // handlers can dismiss it.
                    showDialog(DIALOG_CHECK_UPDATE);

                    mClientCheckUpdateRequestInfo = RequestInfoFactory.getClientCheckUpdateRequest(this);
                    CacheManager.getInstance(getApplicationContext()).register(CACHE_ID_CHECK_UPDATE, mClientCheckUpdateRequestInfo, this);
                }
            }
        } else {
            result = super.onPreferenceTreeClick(preferenceScreen, preference);
        }

        return result;
    }

    /**********************************************
     *        interface function implement
     **********************************************/

    @Override
    public void onCacheSuccess(final int notifyID, final RequestInfo requestInfo, final Object response) {
        // Replies that come after a cancel or after onDestroy are dropped here.
        if (notifyID == CACHE_ID_CHECK_UPDATE && !mCancelUpdate) {
            GlobalUtil.safeDismissDialog(this, DIALOG_CHECK_UPDATE);

            PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(getApplicationContext());
            // The check time is stored whether or not a newer version is found.
            preferenceUtil.putSharedLongAsyn("client_update_checktime", System.currentTimeMillis());

            final Update update = ApiParser.getClientUpdate((String) response);
            // Only a strictly higher version code counts as an update. For example, a server code
            // of 42 against an installed 41 offers the update, while 41 against 41 counts as
            // already up to date.
            if (update != null && update.mApp.mVersionCode > GlobalUtil.getVersionCode(this)) {
                // 保存更新信息
                saveUpdateInfo(preferenceUtil, update);

                // 提示更新对话框
                new AlertDialog.Builder(this).setIcon(R.drawable.ic_dialog_question).setTitle(R.string.dialog_check_update_available_title)
                        .setMessage(R.string.dialog_check_update_available_message)
                        .setPositiveButton(R.string.btn_update_client, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                PackageState packageState = PackageState.UNKNOW;
                                PackageInfo packageInfo = PackageInfo.getPackageInfo(getApplicationContext().getContentResolver(),
                                        Constants.PACKAGE_NAME, update.mApp.mVersionCode);
                                if (packageInfo != null) {
                                    packageState = packageInfo.getState();
                                }

                                // The choice between install and download uses the package state
                                // for the offered version code.
                                final PackageState finalPackageState = PackageInfo.getPackageState(getApplicationContext(), Constants.PACKAGE_NAME,
                                        update.mApp.mVersionCode);

                                // A package that is already downloaded and installable is
                                // installed from its file. Otherwise a download starts, but only
                                // if there is enough space for the update's size.
                                if (PackageInfo.isStatusCanInstall(finalPackageState)) {
                                    File file = packageInfo.getDownloadedFile(getApplicationContext().getContentResolver());
                                    GlobalUtil.startApkInstallActivity(getApplicationContext(), Constants.PACKAGE_NAME, update.mApp.mVersionCode,
                                            Uri.fromFile(file));
                                } else {
                                    // 存储空间足够时才开始下载
                                    if(DownloadManager.getInstance(getApplicationContext()).isHasEnoughSpaceDownload(getApplicationContext(), update.mApp.mSize)) {
                                            DownloadManager.getInstance(getApplicationContext()).downloadFile(getApplicationContext(), null,
                                                    0, update.mApp.mGameId, update.mApp.mFileUrl,
                                                    getString(R.string.app_name), Constants.PACKAGE_NAME, update.mApp.mSize, 0, update.mApp.mIconUrl,
                                                    update.mApp.mVersionCode, update.mApp.mVersionName,
                                                    GlobalUtil.getVersionCode(SettingActivity.this, Constants.PACKAGE_NAME),
                                                    GlobalUtil.getVersionName(SettingActivity.this, Constants.PACKAGE_NAME),
                                                    String.valueOf(5),
                                                    String.valueOf(R.string.menu_manager), String.valueOf(200),
                                                    String.valueOf(R.string.local_manage_group_update), "0", "", update.mApp.mUpgradePkgUrl,
                                                    update.mApp.mUpgradePkgSize, 2);
                                    }
                                }
                            }
                        }).setNegativeButton(R.string.btn_cancel, null).show();
            } else {
                // When no newer version exists, the previously stored update details are removed.
                deleteUpdateInfo(preferenceUtil);
                GlobalUtil.shortToast(this, R.string.toast_check_update_latest_message, getResources().getDrawable(R.drawable.ic_info));
            }
        }
    }

    /**
     * Seven keys are written here. deleteUpdateInfo removes the same seven, so any key added here
     * must also be added there. The update date is stored as text in the form yyyy-MM-dd.
     */
    private void saveUpdateInfo(PreferenceUtil preferenceUtil, final Update update) {
        preferenceUtil.putSharedString("client_update_version_name", update.mApp.mVersionName);
        preferenceUtil.putSharedInt("client_update_version_code", update.mApp.mVersionCode);
        preferenceUtil.putSharedString("client_update_date", DateUtil.format(update.mApp.mLastUpdateDate, "yyyy-MM-dd"));
        preferenceUtil.putSharedString("client_update_message", update.mApp.mDescription);
        preferenceUtil.putSharedString("client_update_uri", update.mApp.mFileUrl);
        preferenceUtil.putSharedLong("client_update_size", update.mApp.mSize);
        preferenceUtil.putSharedString("client_update_icon_uri", update.mApp.mIconUrl);
    }

    private void deleteUpdateInfo(PreferenceUtil preferenceUtil) {
        preferenceUtil.removeShare("client_update_version_name",
                "client_update_version_code", "client_update_date",
                "client_update_message", "client_update_uri",
                "client_update_size", "client_update_icon_uri");
    }

    @Override
    public void onCacheFailed(final int notifyID, final RequestInfo requestInfo, final CacheException error) {
        // A failed check dismisses the wait dialog and shows the same "latest version" toast as a
        // successful check that finds no newer version.
        if (notifyID == CACHE_ID_CHECK_UPDATE && !mCancelUpdate) {
            GlobalUtil.safeDismissDialog(this, DIALOG_CHECK_UPDATE);
            GlobalUtil.shortToast(this, R.string.toast_check_update_latest_message, getResources().getDrawable(R.drawable.ic_info));
        }
    }

    /**********************************************
     *        callback function
     **********************************************/

    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog result;
        if (id == DIALOG_CHECK_UPDATE) {
            // When this screen is embedded in a parent activity, the dialog is built on that
            // parent; otherwise it is built on this activity.
            Activity activity = getParent();
            if (activity == null) {
                activity = this;
            }
            WaitDialog waitDialog = new WaitDialog(activity);
            result = waitDialog;

            waitDialog.setTitle(R.string.dialog_check_update_title);
            waitDialog.setMessage(getString(R.string.dialog_check_update_wait_message));
            waitDialog.setProgressVisibility(true);
            waitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling the dialog sets the flag before unregistering, so a reply that
                    // still arrives is ignored.
                    mCancelUpdate = true;
                    CacheManager.getInstance(getApplicationContext()).unregister(CACHE_ID_CHECK_UPDATE, mClientCheckUpdateRequestInfo,
                            SettingActivity.this, true);
                }
            });
        } else {
            // Any other dialog id is left to the superclass.
            result = super.onCreateDialog(id);
        }

        return result;
    }
}
