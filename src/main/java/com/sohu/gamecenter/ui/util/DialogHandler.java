/*
 * Builds the dialogs an activity shows by numeric id; only one id is handled, giving a client
 * update prompt. Its update button reads the update details stored in the default shared
 * preferences. It then either opens the installer for an already downloaded package or starts a
 * download when there is enough free space. The activity passed in supplies the dialog context,
 * resources and content resolver.
 */
package com.sohu.gamecenter.ui.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.sohu.gamecenter.Constants;
import com.sohu.gamecenter.R;
import com.sohu.gamecenter.download.DownloadManager;
import com.sohu.gamecenter.provider.PackageInfo;
import com.sohu.gamecenter.provider.PackageState;
import com.sohu.gamecenter.ui.dialog.WarnDialog;
import com.sohu.gamecenter.util.GlobalUtil;

import java.io.File;

/**
 * 每个界面需要使用的Dialog需要一个Handler来统一处理，设置监听以及点击事件处理
 * 这样我们的dialog界面分开来，不比将所有的都写在一个Activity中
 * 
 */

public class DialogHandler {

	private final Activity mActivity;
	private final SharedPreferences mPreferences;
	
	public DialogHandler(Activity activity) {
		mActivity = activity;
		mPreferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
	}
	
	/**
	 * Returns null for any id other than 3001, so callers must handle a missing dialog.
	 */
	public Dialog createDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 3001:	//创建客户端更新dialog
			dialog = createClientUpdateDialog();
			break;
		default:
			break;
		}
		return dialog;
	}
	
	/**
	 * 创建一个客户端更新提示Dialog
	 */
	public Dialog createClientUpdateDialog() {
		WarnDialog dialog = new WarnDialog(mActivity);
		dialog.setIcon(R.drawable.ic_dialog_question);
		dialog.setTitle(R.string.dialog_check_update_available_title);
		dialog.setMessage(R.string.dialog_check_update_available_message);
		dialog.setPositiveButton(R.string.btn_update_client, new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Update details are read at click time, so the latest stored values are used;
				// missing entries fall back to app id 0, size -1, null URIs and version code 0.
				final int appId = mPreferences.getInt("client_update_appId", 0);
				final String uri = mPreferences.getString("client_update_uri", null);
				final long size = mPreferences.getLong("client_update_size", -1l);
				final String iconUrl = mPreferences.getString("client_update_icon_uri", null);
				final int versionCode = mPreferences.getInt("client_update_version_code", 0);
				final String versionName = mPreferences.getString("client_update_version_name", "");
				final String pkgName = Constants.PACKAGE_NAME;
				final String appName = mActivity.getString(R.string.app_name);
				PackageState state = PackageState.UNKNOW;
				
				PackageInfo packageInfo = PackageInfo.getPackageInfo(mActivity.getContentResolver(), pkgName, versionCode);
				if(packageInfo != null) {
					state = packageInfo.getState();
				}
				// The install check uses the package name with the update's version code, so a
				// fully downloaded copy of that version goes straight to the installer instead of
				// downloading again.
				PackageState pkgState = PackageInfo.getPackageState(mActivity, pkgName, versionCode);
				if(PackageInfo.isStatusCanInstall(pkgState)) {
					File _file = packageInfo.getDownloadedFile(mActivity.getContentResolver());
					Uri _uri = Uri.fromFile(_file);
					GlobalUtil.startApkInstallActivity(mActivity, pkgName, versionCode, _uri);
				}else if(DownloadManager.getInstance(mActivity.getApplicationContext()).isHasEnoughSpaceDownload(mActivity, size)){
					DownloadManager.getInstance(mActivity.getApplicationContext()).downloadFile(mActivity.getApplicationContext(), null, 0, appId, uri,
                            appName, pkgName, size, 0, iconUrl, versionCode, versionName,
							GlobalUtil.getVersionCode(mActivity.getApplicationContext(), pkgName),
							GlobalUtil.getVersionName(mActivity.getApplicationContext(), pkgName), 
							"-1", "", "-1", "", "0", "","", 0, 2);
				}
			}
		});
		dialog.setNegativeButton(R.string.btn_cancel, null);
		return dialog;
	}
}
