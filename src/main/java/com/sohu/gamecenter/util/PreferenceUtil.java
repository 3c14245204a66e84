package com.sohu.gamecenter.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Wrapper of the app's default SharedPreferences, the file that SettingManager and DialogHandler
 * read too. The instance form getShared / putShared writes at once (commit), the *Asyn forms write
 * in the background (apply). The static forms are the same for one-off callers.
 */
public class PreferenceUtil {

	private static PreferenceUtil sInstance;

	private final Context mContext;

	private final SharedPreferences mPreferences;

	private PreferenceUtil(Context context) {
		mContext = context;
		mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/** One instance for the application; a new application (process) gets a new one. */
	public static synchronized PreferenceUtil getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		if (appContext == null) {
			appContext = context;
		}
		if (sInstance == null || sInstance.mContext != appContext) {
			sInstance = new PreferenceUtil(appContext);
		}
		return sInstance;
	}

	/** A value stored under the key with another type gives the default. */
	public String getSharedString(String key, String defValue) {
		try {
			return mPreferences.getString(key, defValue);
		} catch (ClassCastException e) {
			return defValue;
		}
	}

	public int getSharedInt(String key, int defValue) {
		try {
			return mPreferences.getInt(key, defValue);
		} catch (ClassCastException e) {
			return defValue;
		}
	}

	public long getSharedLong(String key, long defValue) {
		try {
			return mPreferences.getLong(key, defValue);
		} catch (ClassCastException e) {
			return defValue;
		}
	}

	public void putSharedString(String key, String value) {
		mPreferences.edit().putString(key, value).commit();
	}

	public void putSharedStringAsyn(String key, String value) {
		mPreferences.edit().putString(key, value).apply();
	}

	public void putSharedInt(String key, int value) {
		mPreferences.edit().putInt(key, value).commit();
	}

	public void putSharedLong(String key, long value) {
		mPreferences.edit().putLong(key, value).commit();
	}

	public void putSharedLongAsyn(String key, long value) {
		mPreferences.edit().putLong(key, value).apply();
	}

	public void putSharedBoolean(String key, boolean value) {
		mPreferences.edit().putBoolean(key, value).commit();
	}

	/** Removes every key given. */
	public void removeShare(String... keys) {
		SharedPreferences.Editor editor = mPreferences.edit();
		for (String key : keys) {
			editor.remove(key);
		}
		editor.commit();
	}

	public static String getString(Context context, String key, String defValue) {
		return getInstance(context).getSharedString(key, defValue);
	}

	public static void putStringAsyn(Context context, String key, String value) {
		getInstance(context).putSharedStringAsyn(key, value);
	}

	public static void removeAsyn(Context context, String key) {
		getInstance(context).mPreferences.edit().remove(key).apply();
	}
}
