/*
 * Keeps the app's download and install records in step with system and in-app broadcasts. When a
 * download completes, it reads the status and file path from the download row and advances the
 * matching PackageInfo state. If the download is a patch, it merges the patch on a worker thread
 * before recording the APK. It then posts messages to mHandler, which start the installer and send
 * success and finish broadcasts. On package added or removed it rewrites the installed-app table,
 * package state and start-games records, and registers server reports with CacheManager;
 * onCacheSuccess and onCacheFailed handle their results. View and delete intents fill the static
 * mFileMap and mVersionCode, which the later added and removed handling reads.
 */
package com.sohu.gamecenter.receiver;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.sohu.gamecenter.Constants;
import com.sohu.gamecenter.R;
import com.sohu.gamecenter.SohuApplication;
import com.sohu.gamecenter.api.ApiParser;
import com.sohu.gamecenter.api.RequestInfoFactory;
import com.sohu.gamecenter.cache.CacheManager;
import com.sohu.gamecenter.cache.OnCacheListener;
import com.sohu.gamecenter.cache.RequestInfo;
import com.sohu.gamecenter.cache.exception.CacheException;
import com.sohu.gamecenter.download.Downloads;
import com.sohu.gamecenter.local.ApkInfo;
import com.sohu.gamecenter.local.AppInfo;
import com.sohu.gamecenter.log.DownloadLog;
import com.sohu.gamecenter.model.App;
import com.sohu.gamecenter.patch.FileUtil;
import com.sohu.gamecenter.player.PersonalInfo.UserInfoUtil;
import com.sohu.gamecenter.player.db.NativeGameDao;
import com.sohu.gamecenter.player.model.UserInfo;
import com.sohu.gamecenter.provider.PackageInfo;
import com.sohu.gamecenter.provider.PackageState;
import com.sohu.gamecenter.ui.WelcomeActivity;
import com.sohu.gamecenter.ui.util.SettingManager;
import com.sohu.gamecenter.util.ApkUtil;
import com.sohu.gamecenter.util.GlobalUtil;
import com.sohu.gamecenter.util.LogTag;
import com.sohu.gamecenter.util.LogUtil;
import com.sohu.gamecenter.util.StringUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//apk文件安装信息回执，启动
public class SohuReceiver extends BroadcastReceiver implements OnCacheListener {

    /**
     * Created on the first onReceive; updataStartGamesDataMove and onCacheSuccess use it, so they
     * depend on onReceive having run on this instance first.
     */
    private NativeGameDao dao;

    /**
     * Result codes for handleInstallResult: success advances the package state, while the two
     * error codes delete the download row and package record and show a toast.
     */
    private static final int INSTALL_SUCCESS = 1;

    private static final int INSTALL_ERROR_FILE_NOT_EXIST = 2;

    private static final int INSTALL_ERROR_FILE_INVALID = 3;

    /**
     * Notify IDs passed to CacheManager.register and matched in onCacheSuccess and onCacheFailed;
     * they share numbers with the Handler codes below, but the two sets are separate channels.
     */
    private final int CACHE_DOWNLOAD_LOG = 1000;

    private final int CACHE_INSTALL_LOG = 1001;

    /**
     * Set at the start of every onReceive and read later by the handler, the patch callbacks and
     * the cache callbacks after onReceive has returned.
     */
    private Context mContext;

    /**
     * Static, so it holds the last version code written by a view intent or a delete intent across
     * receiver instances; package-removed handling uses it to find the PackageInfo row, and -1 is
     * the default when nothing was supplied.
     */
    private static int mVersionCode = -1;

    /**
     * Maps a package name to the file URI of an APK opened through a view intent, so
     * deleteViewedApk can remove that file after install when no download record owns it.
     */
    private static final Map<String, Uri> mFileMap = new HashMap<String, Uri>();

    /**
     * Handler codes: MESSAGE_INSTALL launches the installer, and MESSAGE_BROADCAST_INSTALL sends
     * the success and finish broadcasts for a download id.
     */
    private static final int MESSAGE_BROADCAST_INSTALL = 1001;

    private static final int MESSAGE_INSTALL = 1002;

    /**
     * Both install-related branches use this zero delay, so the broadcast message is queued right
     * after the install message and the handler processes the install first.
     */
    private static final int MESSAGE_NO_DELAY_TIME = 0;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this receiver, so
     * messages from the patch thread are handled on that thread instead of the worker.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_INSTALL: {
                    // The obj field carries the PackageInfo and the data Bundle carries the path
                    // of the APK to install, either the merged file or the downloaded file.
                    PackageInfo packageInfo = (PackageInfo) msg.obj;
                    Bundle bundle = msg.getData();
                    String fileDir = bundle.getString("fileDir");
                    //安装
                    installPackage(mContext, packageInfo, fileDir);
                    break;
                }
                // Sends two broadcasts, limited to the app's own package with setPackage: a
                // success broadcast with the download id, then a finish broadcast with state true;
                // the failure paths send only the finish broadcast.
                case MESSAGE_BROADCAST_INSTALL: {
                    Bundle bundle = msg.getData();
                    long donwloadId = bundle.getLong("download_id");
                    String packageName = bundle.getString("extra_package_name");

                    Intent intentDownloadSuccess = new Intent("sohu.intent.action.DOWNLOAD_SUCCESS");
                    intentDownloadSuccess.setPackage(Constants.PACKAGE_NAME);
                    intentDownloadSuccess.putExtra("download_id", donwloadId);
                    intentDownloadSuccess.putExtra("extra_package_name", packageName);
                    mContext.sendBroadcast(intentDownloadSuccess);
                    Intent intentDownloadFinish = new Intent("sohu.intent.action.DOWNLOAD_FINISH");
                    intentDownloadFinish.setPackage(Constants.PACKAGE_NAME);
                    intentDownloadFinish.putExtra("extra_package_name", packageName);
                    intentDownloadFinish.putExtra("extra_download_finish_state", true);
                    mContext.sendBroadcast(intentDownloadFinish);
                }
                    break;
                default:
                    break;
            }
        };
    };

    // 安装游戏上传服务器
    private static final int UPDATE_INSTALL_GAME = 15;

    private static final int UPDATE_UNINSTALL_GAME = 16;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // The context is kept in a field because the handler and the asynchronous callbacks need
        // it after this call returns.
        mContext = context;
        // 安装和卸载游戏上传服务器说所需的dao
        if (dao == null) {
            dao = new NativeGameDao(context);
        }

        String action = intent.getAction();
        // Records a viewed APK only for default-category intents with a file URI; the package name
        // and URI go into mFileMap and the version code into mVersionCode, with Bundle.getInt
        // giving 0 if the extra is absent.
        if (action.equals(Intent.ACTION_VIEW)) {
            boolean categories = intent.getCategories().contains(Intent.CATEGORY_DEFAULT);
            boolean isFile = intent.getData().getScheme().equals("file");
            if (categories && isFile) {
                Bundle bundle = intent.getExtras();
                String packageName = bundle.getString("extra_package_name");
                mVersionCode = bundle.getInt("extra_version_code");
                Uri filePath = intent.getData();
                if (packageName != null) {
                    mFileMap.put(packageName, filePath);
                }
            }
        }
        // The download-completed intent carries the URI of the download row; this starts the
        // if/else chain, separate from the view check above.
        if (action.equals("sohu.intent.action.DOWNLOAD_COMPLETED")) {
            Uri uri = intent.getData();
            if (uri != null) {
                ContentResolver contentResolver = context.getContentResolver();
                // Only the first row is read; if the cursor has no rows, status stays -1 and
                // fileDir stays null.
                String[] projection = new String[] { "status", "_data" };
                Cursor cursor = contentResolver.query(uri, projection, null, null, null);
                if (cursor != null) {
                    int status = -1;
                    String fileDir = null;
                    if (cursor.moveToFirst()) {
                        status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
                        fileDir = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                    }
                    cursor.close();
                    // The package record is looked up by download URI; when none exists, the
                    // completed download is ignored here.
                    PackageInfo packageInfo = PackageInfo.getPackageInfoByDownload(contentResolver, uri);
                    if (packageInfo != null) {
                        if (Downloads.isStatusSuccess(status) && StringUtil.isNotEmpty(fileDir)) {//下载成功
                        	
                            if (SettingManager.getInstance(context.getApplicationContext()).isDownloadCompletePlaySound()) {
                                SohuApplication application = (SohuApplication) context.getApplicationContext();
                                application.playDownloadCompleteSound();
                            }
                            // toNextState returns null when no transition applies; in that case a
                            // download that finished while marked paused is moved to the matching
                            // waiting state so it can still be installed.
                            PackageState packageState = packageInfo.toNextState();
                            if (packageState == null) {
                                if (packageInfo.getState() == PackageState.INSTALL_DOWNLOADING_PAUSED) {
                                    packageInfo.setState(PackageState.INSTALL_WAIT);
                                } else if (packageInfo.getState() == PackageState.UPDATE_DOWNLOADING_PAUSED) {
                                    packageInfo.setState(PackageState.UPDATE_WAIT);
                                }
                            }
                            // Splits the stored path at the last '/', e.g. "/sdcard/dl/game.apk"
                            // gives dir "/sdcard/dl" and filename "game.apk", so the merged output
                            // becomes "/sdcard/dl/game.apk_attach.apk".
                            String downloadDir = packageInfo.getDownloadedFileDir(context.getContentResolver());
                            int index = downloadDir.lastIndexOf('/');
                            final String dir = downloadDir.substring(0, index);
                            final String filename = downloadDir.substring(index+1);
                            filename.lastIndexOf('.');
                            final String patchUrl = packageInfo.getApkUpgradeUrl();
                            final long patchSize = packageInfo.getApkUpgradeSize();
                            // The patch branch runs only when the upgrade URL is longer than 4
                            // characters and the patch size is positive; otherwise the downloaded
                            // file is treated as a full APK.
                            if (patchUrl!=null && patchUrl.length()>4 && patchSize > 0) {
                                // 增量包：与已安装版本合成新的apk
                                final String newFile = dir + "/" + filename +"_attach.apk";
                                final Context attachContext = context;
                                final String attachFileDir = fileDir;
                                // The merge runs on a new thread; installing and broadcasting are
                                // sent back through mHandler rather than done on this thread.
                                Thread attachThread = new Thread(){
                                    @Override
                                    public void run() {
                                        FileUtil.updateAppByPatch(attachContext, packageInfo.getPackageName(), attachFileDir,newFile, new FileUtil.OnPatchListenner() {
                                            
                                            @Override
                                            public void onStartPatch(String newfile) {
                                                
                                            }
                                            
                                            @Override
                                            public void onPatchSuccess(String newfile) {
                                                // After a successful merge, the downloaded patch
                                                // file is deleted and the package record is pointed
                                                // at the merged APK before that APK is parsed into
                                                // the local APK table.
                                                File attachFile = new File(attachFileDir);
                                                if (attachFile !=null && attachFile.exists()) {
                                                    attachFile.delete();
                                                }

                                                //合成成功
                                                packageInfo.setDownloadedFileDir(mContext.getContentResolver(), newfile);
                                                File newApkfile = new File(newfile);
                                                if (newApkfile !=null && newApkfile.exists()) {
                                                    App newApkApp = ApkUtil.getApkFileInfo(mContext, newApkfile, false);
                                                    if (newApkApp !=null) {
                                                        ApkInfo.insertApk(mContext, newApkApp);
                                                    }
                                                }
                                                // The state chosen before the merge is persisted
                                                // before any install message is queued.
                                                packageInfo.commitChange(contentResolver);
                                                int MESSAGE_DELAY_TIME;
                                                if (SettingManager.getInstance(mContext.getApplicationContext())
                                                        .isDownloadCompleteStartInstall()) {
                                                    Message message = new Message();
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("fileDir", newfile);
                                                    message.obj = packageInfo;
                                                    message.setData(bundle);
                                                    message.what = MESSAGE_INSTALL;
                                                    // 不需要延迟，立即安装
                                                    MESSAGE_DELAY_TIME = MESSAGE_NO_DELAY_TIME;
                                                    mHandler.sendMessage(message);
                                                } else {
                                                    MESSAGE_DELAY_TIME = MESSAGE_NO_DELAY_TIME;
                                                }
                                                Bundle bundle = new Bundle();
                                                // The download id is the numeric id at the end of
                                                // the package's download URI, which the success
                                                // broadcast carries.
                                                bundle.putLong("download_id",
                                                        ContentUris.parseId(packageInfo.getDownloadUri()));
                                                bundle.putString("extra_package_name", packageInfo.getPackageName());
                                                Message message = new Message();
                                                message.setData(bundle);
                                                message.what = MESSAGE_BROADCAST_INSTALL;
                                                mHandler.sendMessageDelayed(message, MESSAGE_DELAY_TIME);
                                            }
                                            
                                            @Override
                                            public void onNotFoundPacakge() {
                                                // When the installed package is missing or the patch
                                                // check fails, the record is marked failed and a
                                                // finish broadcast is sent without the finish-state
                                                // extra.
                                                packageInfo.toFailedState();
                                                packageInfo.commitChange(mContext.getContentResolver());
                                                Intent intentDownloadSuccess = new Intent("sohu.intent.action.DOWNLOAD_FINISH");
                                                intentDownloadSuccess.setPackage(Constants.PACKAGE_NAME);
                                                intentDownloadSuccess.putExtra("extra_package_name", packageInfo.getPackageName());
                                                mContext.sendBroadcast(intentDownloadSuccess);
                                            }
                                            
                                            @Override
                                            public void onCheckedError(com.sohu.gamecenter.patch.State state) {
                                                packageInfo.toFailedState();
                                                packageInfo.commitChange(mContext.getContentResolver());
                                                Intent intentDownloadSuccess = new Intent("sohu.intent.action.DOWNLOAD_FINISH");
                                                intentDownloadSuccess.setPackage(Constants.PACKAGE_NAME);
                                                intentDownloadSuccess.putExtra("extra_package_name", packageInfo.getPackageName());
                                                mContext.sendBroadcast(intentDownloadSuccess);
                                            }
                                        });
                                    }
                                };
                                attachThread.start();
                            } else {
                                
                                // Full-APK path: the file is parsed into the APK table when it
                                // parses, the state is persisted, and the same
                                // install-then-broadcast messages are queued; here the download id
                                // comes from the received URI.
                                File file = new File(fileDir);
                                 if (file !=null && file.exists()) {
                                     App app = ApkUtil.getApkFileInfo(context, file, false);
                                     if (app !=null) {
                                         ApkInfo.insertApk(context, app);
                                     }
                                 }
                                 packageInfo.commitChange(contentResolver);
                                 int MESSAGE_DELAY_TIME;
                                 if (SettingManager.getInstance(context.getApplicationContext())
                                         .isDownloadCompleteStartInstall()) {
                                     Message message = new Message();
                                     Bundle bundle = new Bundle();
                                     bundle.putString("fileDir", fileDir);
                                     message.obj = packageInfo;
                                     message.setData(bundle);
                                     message.what = MESSAGE_INSTALL;
                                     // 不需要延迟，立即安装
                                     MESSAGE_DELAY_TIME = MESSAGE_NO_DELAY_TIME;
                                     mHandler.sendMessage(message);
                                 } else {
                                     MESSAGE_DELAY_TIME = MESSAGE_NO_DELAY_TIME;
                                 }
                                 Bundle bundle = new Bundle();
                                 bundle.putLong("download_id", ContentUris.parseId(uri));
                                 bundle.putString("extra_package_name", packageInfo.getPackageName());
                                 Message message = new Message();
                                 message.setData(bundle);
                                 message.what = MESSAGE_BROADCAST_INSTALL;
                                 mHandler.sendMessageDelayed(message, MESSAGE_DELAY_TIME);
                            }
                          
                            // 下载完成上报
                            logDownload(context, packageInfo.getInt("app_id"), 
                                    packageInfo.getPackageName(), packageInfo.getString("app_name"),
                                    packageInfo.getString("app_ver_name"),
                                    packageInfo.getInt("app_ver_code"),
                                    packageInfo.getLong("pakage_size"),
                                    packageInfo.getLong("download_start_time"),
                                    packageInfo.getLong("download_end_time"));
                        } else {
                            // For an unsuccessful status or an empty path, the record goes to its
                            // failed state and a finish broadcast with state false is sent.
                            packageInfo.toFailedState();
                            packageInfo.commitChange(contentResolver);
                            Intent intentDownloadSuccess = new Intent("sohu.intent.action.DOWNLOAD_FINISH");
                            intentDownloadSuccess.setPackage(Constants.PACKAGE_NAME);
                            intentDownloadSuccess.putExtra("extra_package_name", packageInfo.getPackageName());
                            intentDownloadSuccess.putExtra("extra_download_finish_state", false);
                            context.sendBroadcast(intentDownloadSuccess);
                        }
                        GlobalUtil.logD("download total time of " + packageInfo.getDownloadEndTime() + " ms.");
                    }
                }
            }
        } else if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
            // For package broadcasts, the data URI's scheme-specific part is the package name.
            String packageName = intent.getData().getEncodedSchemeSpecificPart();
            // The installed version code selects the PackageInfo row for exactly that version.
            int localVersionCode = GlobalUtil.getVersionCode(context, packageName);
            // 重新修改安装表中的数据
            App app = ApkUtil.getInstalledAppList(mContext, packageName, true);
            if(app != null){
            	//根据包名进行查询
            	String selection = "package_name = ?";
            	Cursor cursor = mContext.getContentResolver().query(AppInfo.CONTENT_URI, null, selection,
            	        new String[] { app.mPackageName }, null);
            	if(cursor != null && cursor.getCount() == 1){
            		try {
            			AppInfo.updateApp(mContext, app);
            		} catch (Exception e) {
            			e.printStackTrace();
            		}
            	}else{
            		try {
            			AppInfo.insertApp(mContext, app);
            		} catch (Exception e) {
            			e.printStackTrace();
            		}
            	}
            	if(cursor != null){
            		cursor.close();
            	}
                // For a package with a download record, the install counts as a success and its
                // state advances.
                PackageInfo packageInfo = PackageInfo.getPackageInfo(context.getContentResolver(), packageName, localVersionCode);
                if (packageInfo != null) {
              	          handleInstallResult(context, INSTALL_SUCCESS, packageInfo);
                    // When the delete-after-install setting is on, the record is deleted if its
                    // file still exists; otherwise the APK remembered from a view intent is tried.
                    if (SettingManager.getInstance(context.getApplicationContext()).isInstallCompleteDeleteApk()) {
                        File file = packageInfo.getDownloadedFile(context.getContentResolver());
                        if (file != null && file.exists()) {
                        	packageInfo.deletePackageInfo(context.getContentResolver());
                        } else {
                            deleteViewedApk(context, packageName);
                        }
                        //安装完成并且删除了安装包，直接调用删除包接口刷新已下载列表
                        Intent intent1 = new Intent("sohu.intent.action.ACTION_DELETE");
                        intent1.putExtra("refresh_flag", true);// 是否刷新界面的标识
                        context.sendBroadcast(intent1);
                    }
                } else {
                    // Installs with no download record can still clean up an APK that was opened
                    // through a view intent.
                    if (SettingManager.getInstance(context.getApplicationContext()).isInstallCompleteDeleteApk()) {
                        deleteViewedApk(context, packageName);
                      //安装完成并且删除了安装包，直接调用删除包接口刷新已下载列表
                        Intent intent1 = new Intent("sohu.intent.action.ACTION_DELETE");
                        intent1.putExtra("refresh_flag", true);// 是否刷新界面的标识
                        context.sendBroadcast(intent1);
                    }
                }
                // 游戏安装完更新主页数据
                SohuApplication mSohuApplication = (SohuApplication) context.getApplicationContext();
                if (mSohuApplication != null && packageName != null) {
                    mSohuApplication.onAppInstallStateChange(true, packageName);
                }
                // 安装上报
                logInstall(context, packageName, ApkUtil.getInstalledAppName(context, packageName),
                        ApkUtil.getInstalledAppVersionName(context, packageName),
                        ApkUtil.getInstalledAppVersionCode(context, packageName));
                
                // 游戏安装上报
                if (packageInfo != null) {
                    GlobalUtil.gameInstallStatistics(context.getApplicationContext(), packageName,
                            ApkUtil.getInstalledAppName(context, packageName));
                }
                // Starts the installed-game upload, which is stored in the dao when it succeeds.
                updataStartGamesDataAdd(context,app);
            }
        } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
            // On removal, the installed-app row is deleted and the application is notified before
            // the download record is adjusted.
            String packageName = intent.getData().getEncodedSchemeSpecificPart();
            // 重新修改安装表中的数据
            String where = "package_name = ?";
        	mContext.getContentResolver().delete(AppInfo.CONTENT_URI, where, new String[] { packageName });
            SohuApplication mSohuApplication = (SohuApplication) context.getApplicationContext();
            if(mSohuApplication != null){
               mSohuApplication.onAppInstallStateChange(false, packageName); 
            }  
            // The lookup uses mVersionCode from the last view or delete intent, not the removed
            // package's version, which the system no longer reports.
            PackageInfo packageInfo = PackageInfo.getPackageInfo(context.getContentResolver(), packageName, mVersionCode);
            if (packageInfo != null) {
                ContentResolver contentResolver = context.getContentResolver();
                PackageState ps = packageInfo.getState();
                // If a download is still in progress, an update download becomes an install
                // download because no installed copy remains; other downloading states are left
                // unchanged.
                if (null != ps && PackageInfo.isStatusDownloading(ps)) {// 下载过程中卸载游戏，游戏状态更新为下载中
                    if (ps == PackageState.UPDATE_DOWNLOADING) {// 更新的时候，手动删除游戏，自动变为安装的状态
                        packageInfo.setState(PackageState.INSTALL_DOWNLOADING);
                    }

                } else {
                    // With no download running, a remaining APK file sets the state to wait for
                    // update (from UPDATED) or wait for install; with no file, the record is
                    // deleted.
                    File file = packageInfo.getDownloadedFile(contentResolver);
                    if (file != null && file.exists()) {// 安装包仍存在，变为等待更新或等待安装
                        PackageState packageState = packageInfo.getState();
                        if (packageState != null && packageState == PackageState.UPDATED) {
                            packageInfo.setState(PackageState.UPDATE_WAIT);
                        } else {
                        	
                            packageInfo.setState(PackageState.INSTALL_WAIT);
                        }
                    } else {
                        packageInfo.setState(PackageState.UNKNOW);
                        packageInfo.deletePackageInfo(mContext.getContentResolver());
                    }
                }
                packageInfo.commitChange(contentResolver);
            }
            
            // Removes the local start-games record and, for a logged-in user, reports the
            // uninstall.
            updataStartGamesDataMove(context, packageName);
        } else if (action.equals("sohu.intent.action.SYNC_INSTALL")) {
            // The intent URI identifies the package record; a null fileDir makes installPackage
            // use the record's stored downloaded file.
            Uri uri = intent.getData();
            PackageInfo packageInfo = PackageInfo.getPackageInfo(context.getContentResolver(), uri);
            if (packageInfo != null) {
                installPackage(context, packageInfo, null);
            }
        } else if (action.equals("sohu.intent.action.NOTIFICATION")) {

        } else if (action.equals("sohu.intent.action.LAUNCH")) {
            // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an activity.
            Intent activityIntent = new Intent(context, WelcomeActivity.class);
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(activityIntent);
        } else if(action.equals(Intent.ACTION_DELETE)){
        	// Saves the version code, defaulting to -1, for the package-removed lookup that
        	// follows.
        	mVersionCode = intent.getIntExtra("extra_version_code", -1);
        	Log.v("sohu_test: call onReceive in SohuReceiver.java Intent.ACTION_DELETE", "mVersionCode=" + mVersionCode);
        }
    }

    /************* 游戏卸载接口 ***************/
    /**
     * 卸载游戏数据上传服务器
     * @param context
     * @param mPackageName
     */
    private void updataStartGamesDataMove(Context context, String mPackageName) {
        // The local record is always deleted, but the server request is registered only when user
        // info exists with a nonzero id.
        UserInfo userInfo = UserInfoUtil.getUserInfo(context);
        // 删除本地记录
        dao.deleteCheckGame(mPackageName);
        CacheManager mCacheManager = CacheManager.getInstance(context);
        if (userInfo != null && userInfo.mId != 0) {// 已经登录并且保存了本地的
            RequestInfo requestInfo = RequestInfoFactory.uninstallGameUpdata(context, mPackageName);
            mCacheManager.register(UPDATE_UNINSTALL_GAME, requestInfo, this);
        }
        
    }

 
    /**
     * 安装游戏数据上传服务器
     * @param context
     * @param app
     */
    private void updataStartGamesDataAdd(Context context, App app) {
        // 将安装的游戏写入服务器
        UserInfo userInfo = UserInfoUtil.getUserInfo(context);
        // Registers the upload whenever user info exists, without the id check used for
        // uninstalls.
        CacheManager mCacheManager = CacheManager.getInstance(context);
        if (userInfo != null) {
            RequestInfo requestInfo = RequestInfoFactory.installGameUpdata(context, app.mPackageName);
            mCacheManager.register(UPDATE_INSTALL_GAME, requestInfo, this);
        }
        
    }

    /**
     * 删除已记录的安装包（仅当该文件是对应包名的apk时）
     * @param context
     * @param packageName
     */
    private static void deleteViewedApk(Context context, String packageName) {
        // The map entry is removed before any checks, so each viewed file is tried at most once.
        Uri filePath = mFileMap.remove(packageName);
        if (filePath == null || filePath.getPath() == null) {
            return;
        }
        File apkFile = new File(filePath.getPath());
        if (!apkFile.isFile()) {
            return;
        }
        App apkApp = ApkUtil.getApkFileInfo(context, apkFile, false);
        // The file is deleted only when it parses as an APK of the same package, so a path that
        // now holds another file is kept.
        if (apkApp != null && packageName.equals(apkApp.mPackageName)) {
            apkFile.delete();
        }
    }

    private void installPackage(Context context, PackageInfo packageInfo, String fileDir) {
        File file;
        // A null or empty fileDir means the path stored in the package record is used.
        if (TextUtils.isEmpty(fileDir)) {
            file = packageInfo.getDownloadedFile(context.getContentResolver());
        } else {
            file = new File(fileDir);
        }
        if (file != null && file.exists()) {
            // This only opens the system installer; the outcome comes back later as a
            // package-added broadcast.
            GlobalUtil.startApkInstallActivity(context, packageInfo.getPackageName(), packageInfo.getVerCode(), Uri.fromFile(file));
        } else {
        	//handle install result when there is no file to install
            handleInstallResult(context, INSTALL_ERROR_FILE_NOT_EXIST, packageInfo);
        }
    }

    private void handleInstallResult(Context context, int result, PackageInfo packageInfo) {
        ContentResolver contentResolver = context.getContentResolver();
        // On error, the download row and the package record for this package and version are
        // removed before the toast is shown.
        if (result == INSTALL_ERROR_FILE_INVALID || result == INSTALL_ERROR_FILE_NOT_EXIST) {
            Uri downloadUri = packageInfo.getDownloadUri();
            if (downloadUri != null) {
                contentResolver.delete(downloadUri, null, null);
            }
            PackageInfo.deletePackageInfo(contentResolver, packageInfo.getPackageName(), packageInfo.getVerCode());
            if (result == INSTALL_ERROR_FILE_INVALID) {
            	String invalid =context.getString(R.string.toast_apk_invalid);
                GlobalUtil.newtoast(context,invalid, null, 0);
           
            } else {
            	String not_exist = context.getString(R.string.toast_apk_not_exist);
                GlobalUtil.newtoast(context, not_exist, null, 0);
            }
        } else if (result == INSTALL_SUCCESS) {
            // On success, the state advances and is persisted through the same content resolver.
            packageInfo.toNextState();
            packageInfo.commitChange(contentResolver);
        }
    }
    
    /************* 安装游戏上报接口 ***************/
    /**
     * 安装上报
     * @param context
     * @param app_pkg_name
     * @param app_name
     * @param app_ver_name
     * @param app_ver_code
     */
    private void logInstall(Context context, final String app_pkg_name, final String app_name,
            final String app_ver_name, final int app_ver_code) {
        // The install log is registered with a null listener, unlike the download log, which
        // passes this receiver.
        CacheManager cache = CacheManager.getInstance(context.getApplicationContext());
        cache.register(CACHE_INSTALL_LOG, RequestInfoFactory.getAppInstallLogRequest(
                context, app_pkg_name, app_name, app_ver_name, app_ver_code), null);
    }
    
    /**
     *  下载上报到服务器
     * @param context
     * @param gid
     * @param app_pkg_name
     * @param app_name
     * @param app_ver_name
     * @param app_ver_code
     * @param size
     * @param starttime
     * @param endtime
     */
    private void logDownload(Context context, int gid, final String app_pkg_name, final String app_name,
            final String app_ver_name, final int app_ver_code, long size, long starttime, long endtime) {
        CacheManager cache = CacheManager.getInstance(context.getApplicationContext());
        // Registered with this receiver as listener, so a failure is stored as a local DownloadLog
        // and a success can award score.
        cache.register(CACHE_DOWNLOAD_LOG, RequestInfoFactory.getDownloadLogRequest(context,
                gid, app_pkg_name, app_name, app_ver_name, app_ver_code, size, starttime, endtime), this);
        
        // 下载上报
        GlobalUtil.clickDownLoadSuccessStatistics(context.getApplicationContext(), app_pkg_name, app_name);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCacheFailed(int notifyID, RequestInfo requestInfo, CacheException error) {
        // Only download-log failures are handled: fields are read back from the posted JSON
        // "condition" object, and a DownloadLog row is created if none exists yet for that package
        // and version.
        if (notifyID == CACHE_DOWNLOAD_LOG) {
            ContentResolver contentResolver = mContext.getContentResolver();
            JSONObject json = requestInfo.getPostValues();
            try {
                JSONObject json_download = json.getJSONObject("condition");
                String app_pkg_name = json_download.getString("apk_pkg_name");
                int app_ver_code = json_download.getInt("apk_ver_code");
                DownloadLog log = DownloadLog.getDownloadLog(contentResolver, app_pkg_name, app_ver_code);
                if (log == null) {
                    String current_app_ver_name = "";
                    // The current-version fields of a saved log start as "" and -1; JSON errors
                    // are only printed, so no row is written then.
                    int current_app_ver_code = -1;
                    int gid = json_download.getInt("gid");
                    String app_name = json_download.getString("app_name");
                    String app_ver_name = json_download.getString("apk_ver_name");
                    long size = json_download.getLong("file_size");
                    long starttime = json_download.getLong("start_time");
                    long endtime = json_download.getLong("end_time");
                    DownloadLog.createNew(contentResolver, gid, app_pkg_name, app_name, app_ver_name, app_ver_code,
                            current_app_ver_name, current_app_ver_code, size, starttime, endtime);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCacheSuccess(int notifyID, RequestInfo requestInfo, Object response) {
        if (notifyID == CACHE_DOWNLOAD_LOG) {
            // The response string is parsed for a score; only a positive score updates the stored
            // user score and broadcasts the new value.
            int score = ApiParser.parserDownloadGetScore((String) response);
            if (score > 0) {
                // 更新用户信息
                int newScore = UserInfoUtil.changeUserScore(mContext, 1, score);
                // 发送最新积分值
                UserInfoUtil.sendUserScoreChangeMsg(mContext, newScore);
            }
        }
        else if (notifyID == CACHE_INSTALL_LOG) {
            // 安装上报接口
            LogTag.showTAG_e("tag", response.toString());
        } else if (UPDATE_INSTALL_GAME == notifyID) {
        	// 安装游戏上传服务器
        	 App app = ApiParser.parserInstallAppData(response.toString());
        	 if (app != null) {
        		 // 获取当前系统时间 秒
                 app.mStartData = System.currentTimeMillis() / 1000;
                 dao.insert(app);
        	}
        } else if (UPDATE_UNINSTALL_GAME == notifyID) {
            // 卸载游戏上传服务器
            LogUtil.showTAG_e("tag", "卸载上传成功===" + response.toString());
        }
        
        
    }
}
