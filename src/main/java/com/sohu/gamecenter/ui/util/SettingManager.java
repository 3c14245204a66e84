/*
 * Keeps the app's settings in memory, read from the default SharedPreferences and kept up to date
 * as they change. One shared instance is built on the first getInstance call. Its constructor
 * loads every setting into a field and registers the instance as a change listener. After that,
 * each commit to a known key re-reads just that key into its field. Getters return the cached
 * fields without touching storage, and the few setters write through commit so the listener and
 * the fields stay in step.
 */
package com.sohu.gamecenter.ui.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SettingManager implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * The one shared instance, created lazily under the class lock in getInstance.
	 */
	private static SettingManager sInstance;

	/**
	 * The app's default SharedPreferences; the listener re-reads from this object, not from the
	 * instance passed to the callback.
	 */
	private final SharedPreferences mPreferences;

	/**
	 * Storage keys; only the keys with a cached field below are tracked by sync and the change
	 * listener.
	 */
	public static final String SETTING_KEY_NOWIFI_HIDE_ICON = "nowifi_hide_icon";
	public static final String SETTING_KEY_NOWIFI_WARN_DOWNLOAD = "nowifi_warn_download";
	public static final String SETTING_KEY_DOWNLOAD_PATH = "download_path";
	public static final String SETTING_KEY_DOWNLOAD_COMPLETE_PLAY_SOUND = "download_complete_play_sound";
	public static final String SETTING_KEY_DOWNLOAD_COMPLETE_START_INSTALL = "download_complete_start_install";
	public static final String SETTING_KEY_INSTALL_COMPLETE_DELETE_APK = "install_complete_delete_apk";
	public static final String SETTING_KEY_CLEAN_CACHE = "clean_cache";
	public static final String SETTING_KEY_CHECK_GET_LOCATION = "check_get_location";
	public static final String SETTING_KEY_CHECK_UPDATE = "check_update";
	public static final String SETTING_KEY_PHONEBOOK_MATCH = "phonebook_match";

	public static final boolean SETTING_DEFAULT_NOWIFI_HIDE_ICON = false;
	public static final boolean SETTING_DEFAULT_NOWIFI_WARN_DOWNLOAD = false;
	/**
	 * The default equals SETTING_VALUE_DOWNLOAD_PATH_SDCARD, and setDownloadPath accepts only that
	 * value or SETTING_VALUE_DOWNLOAD_PATH_PHONE.
	 */
	public static final String SETTING_DEFAULT_DOWNLOAD_PATH = "sdcard";
	public static final String SETTING_VALUE_DOWNLOAD_PATH_SDCARD = "sdcard";
	public static final String SETTING_VALUE_DOWNLOAD_PATH_PHONE = "phone";
	public static final boolean SETTING_DEFAULT_DOWNLOAD_COMPLETE_PLAY_SOUND = false;
	public static final boolean SETTING_DEFAULT_DOWNLOAD_COMPLETE_START_INSTALL = true;
	public static final boolean SETTING_DEFAULT_INSTALL_COMPLETE_DELETE_APK = false;
	public static final boolean SETTING_DEFAULT_CHECK_GET_LOCATION = true;
	public static final boolean SETTING_DEFAULT_PHONEBOOK_MATCH = false;

	/**
	 * Cached copies of the stored values; each is filled by sync and then refreshed by
	 * onSharedPreferenceChanged.
	 */
	private boolean mNoWifiHideIcon;
	private boolean mNoWifiWarnDownload;
	private String mDownloadPath;
	private boolean mDownloadCompletePlaySound;
	private boolean mDownloadCompleteStartInstall;
	private boolean mInstallCompleteDeleteApk;
	private boolean mCheckGetLocation;
	private boolean mPhonebookMatch;

	private SettingManager(Context context) {
		mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		sync();
	}

	/**
	 * The context is used only on the first call; later calls return the existing instance and
	 * ignore their argument. The lock makes sure that concurrent first calls build only one
	 * instance.
	 */
	public static SettingManager getInstance(Context context) {
		synchronized (SettingManager.class) {
			if (sInstance == null) {
				sInstance = new SettingManager(context);
			}
		}
		return sInstance;
	}
	
	/**
	 * Runs once, from the constructor, so the listener is registered exactly once. Any key that is
	 * absent yields its SETTING_DEFAULT_ value; for example, a fresh install reports start-install
	 * as true and play-sound as false.
	 */
	private void sync() {
		mPreferences.registerOnSharedPreferenceChangeListener(this);
		
		mNoWifiHideIcon = mPreferences.getBoolean(SETTING_KEY_NOWIFI_HIDE_ICON, SETTING_DEFAULT_NOWIFI_HIDE_ICON);
		mNoWifiWarnDownload = mPreferences.getBoolean(SETTING_KEY_NOWIFI_WARN_DOWNLOAD, SETTING_DEFAULT_NOWIFI_WARN_DOWNLOAD);
		mDownloadPath = mPreferences.getString(SETTING_KEY_DOWNLOAD_PATH, SETTING_DEFAULT_DOWNLOAD_PATH);
		mDownloadCompletePlaySound = mPreferences.getBoolean(SETTING_KEY_DOWNLOAD_COMPLETE_PLAY_SOUND, SETTING_DEFAULT_DOWNLOAD_COMPLETE_PLAY_SOUND);
		mDownloadCompleteStartInstall = mPreferences.getBoolean(SETTING_KEY_DOWNLOAD_COMPLETE_START_INSTALL, SETTING_DEFAULT_DOWNLOAD_COMPLETE_START_INSTALL);
		mInstallCompleteDeleteApk = mPreferences.getBoolean(SETTING_KEY_INSTALL_COMPLETE_DELETE_APK, SETTING_DEFAULT_INSTALL_COMPLETE_DELETE_APK);
		mCheckGetLocation = mPreferences.getBoolean(SETTING_KEY_CHECK_GET_LOCATION, SETTING_DEFAULT_CHECK_GET_LOCATION);
		mPhonebookMatch = mPreferences.getBoolean(SETTING_KEY_PHONEBOOK_MATCH, SETTING_DEFAULT_PHONEBOOK_MATCH);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (SETTING_KEY_NOWIFI_HIDE_ICON.equals(key)) {
			mNoWifiHideIcon = mPreferences.getBoolean(SETTING_KEY_NOWIFI_HIDE_ICON, SETTING_DEFAULT_NOWIFI_HIDE_ICON);
		} else if (SETTING_KEY_NOWIFI_WARN_DOWNLOAD.equals(key)) {
			mNoWifiWarnDownload = mPreferences.getBoolean(SETTING_KEY_NOWIFI_WARN_DOWNLOAD, SETTING_DEFAULT_NOWIFI_WARN_DOWNLOAD);
		} else if (SETTING_KEY_DOWNLOAD_PATH.equals(key)) {
			mDownloadPath = mPreferences.getString(SETTING_KEY_DOWNLOAD_PATH, SETTING_DEFAULT_DOWNLOAD_PATH);
		} else if (SETTING_KEY_DOWNLOAD_COMPLETE_PLAY_SOUND.equals(key)) {
			mDownloadCompletePlaySound = mPreferences.getBoolean(SETTING_KEY_DOWNLOAD_COMPLETE_PLAY_SOUND, SETTING_DEFAULT_DOWNLOAD_COMPLETE_PLAY_SOUND);
		} else if (SETTING_KEY_DOWNLOAD_COMPLETE_START_INSTALL.equals(key)) {
			mDownloadCompleteStartInstall = mPreferences.getBoolean(SETTING_KEY_DOWNLOAD_COMPLETE_START_INSTALL, SETTING_DEFAULT_DOWNLOAD_COMPLETE_START_INSTALL);
		} else if (SETTING_KEY_INSTALL_COMPLETE_DELETE_APK.equals(key)) {
			mInstallCompleteDeleteApk = mPreferences.getBoolean(SETTING_KEY_INSTALL_COMPLETE_DELETE_APK, SETTING_DEFAULT_INSTALL_COMPLETE_DELETE_APK);
		}  else if (SETTING_KEY_CHECK_GET_LOCATION.equals(key)) {
			mCheckGetLocation = mPreferences.getBoolean(SETTING_KEY_CHECK_GET_LOCATION, SETTING_DEFAULT_CHECK_GET_LOCATION);
		}  else if (SETTING_KEY_PHONEBOOK_MATCH.equals(key)) {
			mPhonebookMatch = mPreferences.getBoolean(SETTING_KEY_PHONEBOOK_MATCH, SETTING_DEFAULT_PHONEBOOK_MATCH);
		}
	}

	/**
	 * wlan不在的时候隐藏图标
	 */
	public boolean isNoWifiHideIcon() {
		// Like the other getters, this reads only the cached field and never reads storage.
		return mNoWifiHideIcon;
	}
	
	/**
	 * wlan不在的时候下载警告
	 */
	public boolean isNoWifiWarnDownload() {
		return mNoWifiWarnDownload;
	}
	
	/**
	 * 下载完成时播放声音
	 */
	public boolean isDownloadCompletePlaySound() {
		return mDownloadCompletePlaySound;
	}
	
	/**
	 * 下载完成时开始安装
	 */
	public boolean isDownloadCompleteStartInstall() {
		return mDownloadCompleteStartInstall;
	}
	
	/**
	 * 安装完成后删除APK文件
	 */
	public boolean isInstallCompleteDeleteApk() {
		return mInstallCompleteDeleteApk;
	}
	
	/**
	 * 下载路径
	 */
	public String getDownloadPath() {
		return mDownloadPath;
	}
	
	/**
	 * Returns false and writes nothing unless the value is exactly "sdcard" or "phone". The cached
	 * mDownloadPath is not assigned here; it changes only when the listener receives this commit.
	 */
	public boolean setDownloadPath(String downloadPath) {
		if (downloadPath != null && (SETTING_VALUE_DOWNLOAD_PATH_SDCARD.equals(downloadPath) || SETTING_VALUE_DOWNLOAD_PATH_PHONE.equals(downloadPath))) {
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putString(SETTING_KEY_DOWNLOAD_PATH, downloadPath);
			editor.commit();
			return true;
		}
		
		return false;
	}
	
	/**
	 * 是否获取地理信息
	 */
	public boolean isCheckGetLocation() {
		return mCheckGetLocation;
	}
	
	/**
	 * 通讯录匹配
	 */
	public boolean isPhonebookMatch() {
		return mPhonebookMatch;
	}
	
	/**
	 * 开启通讯录匹配功能
	 */
	public void openPhonebookMatch() {
		// The field is set directly, so the new value shows at once. commit then stores it, and
		// the listener re-reads the same true value.
		this.mPhonebookMatch = true;
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean(SETTING_KEY_PHONEBOOK_MATCH, this.mPhonebookMatch);
		editor.commit();
	}
	
	/**
	 * 开启地理信息
	 */
	public void openLocationSet() {
		// Same pattern as openPhonebookMatch: the field is set first, then the value is stored
		// with commit.
		this.mCheckGetLocation = true;
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean(SETTING_KEY_CHECK_GET_LOCATION, this.mCheckGetLocation);
		editor.commit();
	}
}
