package com.sohu.gamecenter.util;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.model.App;
import com.sohu.gamecenter.player.model.UserInfo;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * App-wide helpers: logging, toasts, version facts, first-start flags, starting the app's screens,
 * installing / uninstalling / launching games, the follow-state broadcast and the cached player
 * lists that follow changes touch.
 */
public class GlobalUtil {

	private static final String TAG = "GameCenter";

	/** Broadcast after a follow or unfollow, read by the player screens. */
	private static final String ACTION_ATTE_STATE_CHANGE = "sohu.intent.action.ACTION_ATTE_STATE_CHANGE";

	private static final String MIME_TYPE_APK = "application/vnd.android.package-archive";

	/** Preference keys of the states kept for the session. */
	private static final String PREF_ONLINE_STATUS = "gamecenter_online_status";
	private static final String PREF_EXIT_STATUS = "gamecenter_exit_status";

	/*
	 * The screens are named by class name, not class literal, so these helpers, which almost every
	 * file uses, build without the screens.
	 */
	private static final String APP_DETAIL_ACTIVITY = "com.sohu.gamecenter.ui.AppDetailActivity";
	private static final String GIFT_DETAIL_ACTIVITY = "com.sohu.gamecenter.gifts.GiftDetailActivity";
	private static final String GIFT_CARD_DETAIL_ACTIVITY = "com.sohu.gamecenter.gifts.GiftCardDetailActivity";
	private static final String GIFT_LIST_ACTIVITY = "com.sohu.gamecenter.gifts.AppDetailListGiftsActivity";

	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

	/** A mobile number (optionally with +86) or a fixed line with area code. */
	private static final Pattern PHONE_NUMBER = Pattern
			.compile("^((\\+?86)?1\\d{10}|0\\d{2,3}-?\\d{7,8})$");

	private static Handler sMainHandler;

	// ------------------------------------------------------------------ logging

	public static void logV(String msg) {
		Log.v(TAG, String.valueOf(msg));
	}

	public static void logD(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void logW(String msg) {
		Log.w(TAG, String.valueOf(msg));
	}

	public static void logE(String msg, Exception e) {
		Log.e(TAG, String.valueOf(msg), e);
	}

	// ------------------------------------------------------------------ toasts

	public static void shortToast(Context context, int resId) {
		showToast(context, context.getString(resId), null, 0, Toast.LENGTH_SHORT);
	}

	public static void shortToast(Context context, String text) {
		showToast(context, text, null, 0, Toast.LENGTH_SHORT);
	}

	/** A short toast with the icon before the text. */
	public static void shortToast(Context context, int resId, Drawable icon) {
		showToast(context, context.getString(resId), icon, 0, Toast.LENGTH_SHORT);
	}

	public static void shortToast(Context context, String text, Drawable icon) {
		showToast(context, text, icon, 0, Toast.LENGTH_SHORT);
	}

	public static void longToast(Context context, int resId, Drawable icon) {
		showToast(context, context.getString(resId), icon, 0, Toast.LENGTH_LONG);
	}

	public static void longToast(Context context, String text, Drawable icon) {
		showToast(context, text, icon, 0, Toast.LENGTH_LONG);
	}

	/** A toast with the icon and the given duration (Toast.LENGTH_SHORT or LENGTH_LONG). */
	public static void newtoast(Context context, String text, Drawable icon, int duration) {
		showToast(context, text, icon, 0, duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
	}

	/** A short toast of the message followed by "+gold" and the gold icon (gold > 0 only). */
	public static void shortToastWithGold(Context context, String text, int gold, Drawable icon) {
		showToast(context, text, icon, gold, Toast.LENGTH_SHORT);
	}

	/**
	 * Shows a system toast whose text view carries the icon on the left and, for gold > 0, the
	 * gold icon on the right. Calls from other threads are posted to the main thread.
	 */
	private static void showToast(final Context context, final String text, final Drawable icon,
			final int gold, final int duration) {
		if (context == null || text == null) {
			return;
		}
		if (Looper.myLooper() != Looper.getMainLooper()) {
			getMainHandler().post(new Runnable() {
				@Override
				public void run() {
					showToast(context, text, icon, gold, duration);
				}
			});
			return;
		}
		Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		String message = gold > 0 ? text + "  +" + gold : text;
		Toast toast = Toast.makeText(appContext, message, duration);
		View view = toast.getView();
		TextView textView = view == null ? null : (TextView) view.findViewById(android.R.id.message);
		if (textView != null && (icon != null || gold > 0)) {
			Drawable goldIcon = gold > 0 ? appContext.getResources().getDrawable(R.drawable.list_item_gold) : null;
			textView.setCompoundDrawablesWithIntrinsicBounds(icon, null, goldIcon, null);
			textView.setCompoundDrawablePadding(DensityUtil.dip2px(appContext, 6));
		}
		toast.show();
	}

	private static synchronized Handler getMainHandler() {
		if (sMainHandler == null) {
			sMainHandler = new Handler(Looper.getMainLooper());
		}
		return sMainHandler;
	}

	// ------------------------------------------------------------------ versions and packages

	/** This app's version code. */
	public static int getVersionCode(Context context) {
		return getVersionCode(context, context.getPackageName());
	}

	/** Version code of an installed package; -1 when it is not installed. */
	public static int getVersionCode(Context context, String packageName) {
		PackageInfo info = getPackageInfo(context, packageName);
		return info == null ? -1 : info.versionCode;
	}

	/** This app's version name. */
	public static String getVersionName(Context context) {
		return getVersionName(context, context.getPackageName());
	}

	/** Version name of an installed package; "" when it is not installed. */
	public static String getVersionName(Context context, String packageName) {
		PackageInfo info = getPackageInfo(context, packageName);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	private static PackageInfo getPackageInfo(Context context, String packageName) {
		if (context == null || StringUtil.isEmpty(packageName)) {
			return null;
		}
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** A version name as shown: trimmed, without a leading "v" or "V"; null gives "". */
	public static String formatVersionName(String versionName) {
		if (versionName == null) {
			return "";
		}
		String name = versionName.trim();
		if (name.length() > 1 && (name.charAt(0) == 'v' || name.charAt(0) == 'V')
				&& Character.isDigit(name.charAt(1))) {
			name = name.substring(1);
		}
		return name;
	}

	/** True when the package is installed as part of the system image. */
	public static boolean isSystemApp(Context context, String packageName) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
			return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Turns on a receiver of this app that the manifest declares disabled. */
	public static void enableReceiver(Context context, String className) {
		try {
			context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, className),
					PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
		} catch (Exception e) {
			logE("enable receiver " + className, e);
		}
	}

	public static boolean isExternalMediaMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** True while the key guard (lock screen) is shown. */
	public static boolean getScreenLockState(Context context) {
		KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		return km != null && km.inKeyguardRestrictedInputMode();
	}

	// ------------------------------------------------------------------ states kept in preferences

	/**
	 * True when the key holds no record of this version, that is on the first start of a new
	 * install or update. With record set, this start is recorded, so the next call gives false.
	 */
	public static boolean isFirstStart(Context context, String key, boolean record) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		int versionCode = getVersionCode(context);
		boolean first;
		try {
			first = preferences.getInt(key, -1) != versionCode;
		} catch (ClassCastException e) {
			first = true;
		}
		if (first && record) {
			preferences.edit().putInt(key, versionCode).commit();
		}
		return first;
	}

	/** Records this version under the key, so isFirstStart gives false from now on. */
	public static void restoreFirstStart(Context context, String key) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putInt(key, getVersionCode(context)).commit();
	}

	/** Whether the signed-in user is online (reported to the server) or not. */
	public static void setOnlineStatus(Context context, boolean online) {
		PreferenceUtil.getInstance(context).putSharedBoolean(PREF_ONLINE_STATUS, online);
	}

	/** Whether the app has been left through its exit, or is running. */
	public static void setGameCenterExitStatus(Context context, boolean exit) {
		PreferenceUtil.getInstance(context).putSharedBoolean(PREF_EXIT_STATUS, exit);
	}

	// ------------------------------------------------------------------ input and dialogs

	/** Dismisses a managed dialog; one that was never shown is ignored. */
	@SuppressWarnings("deprecation")
	public static void safeDismissDialog(Activity activity, int id) {
		try {
			activity.dismissDialog(id);
		} catch (IllegalArgumentException e) {
			// Never shown.
		}
	}

	public static void hideKeyboard(Activity activity) {
		if (activity == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = activity.getCurrentFocus();
		if (imm != null && focus != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	public static boolean isEmail(String text) {
		return text != null && EMAIL.matcher(text.trim()).matches();
	}

	public static boolean isPhoneNumber(String text) {
		return text != null && PHONE_NUMBER.matcher(text.trim()).matches();
	}

	/** Lower-case hex MD5 of the UTF-8 text; null for null. */
	public static String MD5(String text) {
		if (text == null) {
			return null;
		}
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			return FileMd5.toHex(digest.digest(text.getBytes("UTF-8")));
		} catch (Exception e) {
			logE("MD5", e);
			return null;
		}
	}

	// ------------------------------------------------------------------ screens

	public static void startActivity(Context context, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		startActivity(context, intent);
	}

	/** Starts the intent, as a new task when the context is not an activity. */
	private static void startActivity(Context context, Intent intent) {
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			logE("no activity for " + intent, e);
		}
	}

	/**
	 * Opens the game's detail page. The tab and menu ids and names say where it was opened from
	 * (they go with the download and statistics requests); queryChannel says how the detail is
	 * looked up.
	 */
	public static void startAppDetailActivity(Context context, App app, int oneTabId, String oneTabName,
			int twoTabId, String twoTabName, int menuId, String menuName, int queryChannel) {
		startActivity(context, getAppDetailIntent(context, app, oneTabId, oneTabName, twoTabId, twoTabName,
				menuId, menuName, queryChannel));
	}

	/**
	 * As above; isCollectEnter marks an entry from the collection list, startTabId picks the
	 * first tab shown (0 detail, 1 discuss, 2 rank).
	 */
	public static void startAppDetailActivity(Context context, App app, int oneTabId, String oneTabName,
			int twoTabId, String twoTabName, int menuId, String menuName, int queryChannel,
			boolean isCollectEnter, int startTabId) {
		Intent intent = getAppDetailIntent(context, app, oneTabId, oneTabName, twoTabId, twoTabName,
				menuId, menuName, queryChannel);
		intent.putExtra("extra_is_collect_enter", isCollectEnter);
		intent.putExtra("extra_start_tab_id", startTabId);
		startActivity(context, intent);
	}

	private static Intent getAppDetailIntent(Context context, App app, int oneTabId, String oneTabName,
			int twoTabId, String twoTabName, int menuId, String menuName, int queryChannel) {
		Intent intent = new Intent();
		intent.setClassName(context, APP_DETAIL_ACTIVITY);
		intent.putExtra("extra_app", app);
		intent.putExtra("extra_onetabid", oneTabId);
		intent.putExtra("extra_onetabname", oneTabName);
		intent.putExtra("extra_twotabid", twoTabId);
		intent.putExtra("extra_twotabname", twoTabName);
		intent.putExtra("extra_menuid", menuId);
		intent.putExtra("extra_menuname", menuName);
		intent.putExtra("extra_query_channel", queryChannel);
		return intent;
	}

	public static void startGiftDetailActivity(Context context, int giftId, String giftName) {
		Intent intent = new Intent();
		intent.setClassName(context, GIFT_DETAIL_ACTIVITY);
		intent.putExtra("gift_id", giftId);
		intent.putExtra("gift_name", giftName);
		startActivity(context, intent);
	}

	public static void startGiftCardDetailActivity(Activity activity, int giftId, String giftName) {
		Intent intent = new Intent();
		intent.setClassName(activity, GIFT_CARD_DETAIL_ACTIVITY);
		intent.putExtra("gift_id", giftId);
		intent.putExtra("gift_name", giftName);
		startActivity(activity, intent);
	}

	/** The gifts of one game. */
	public static void startGiftListActivity(Context context, String packageName) {
		Intent intent = new Intent();
		intent.setClassName(context, GIFT_LIST_ACTIVITY);
		intent.putExtra("gamePackage", packageName);
		startActivity(context, intent);
	}

	// ------------------------------------------------------------------ install, uninstall, launch

	/**
	 * Installs the downloaded file of the package record; a record whose file is gone gets the
	 * "file not found" toast.
	 */
	public static void startApkInstall(Activity activity, com.sohu.gamecenter.provider.PackageInfo packageInfo) {
		File file = packageInfo.getDownloadedFile(activity.getContentResolver());
		if (file != null && file.exists()) {
			startApkInstallActivity(activity, packageInfo.getPackageName(), packageInfo.getVerCode(),
					Uri.fromFile(file));
		} else {
			shortToast(activity, R.string.toast_apk_not_exist);
		}
	}

	/**
	 * Opens the system installer for the APK file. The same intent also goes to this app's
	 * receiver, which notes the file and version so it can tidy up when the package is added.
	 */
	public static void startApkInstallActivity(Context context, String packageName, int versionCode, Uri uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setDataAndType(uri, MIME_TYPE_APK);
		intent.putExtra("extra_package_name", packageName);
		intent.putExtra("extra_version_code", versionCode);
		sendToOwnReceiver(context, intent);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(context, intent);
	}

	/**
	 * Opens the system uninstaller for the package. The receiver gets the same intent, to know
	 * the version when the package is removed.
	 */
	public static void startUninstallActivity(Context context, String packageName, int versionCode) {
		Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
		intent.putExtra("extra_package_name", packageName);
		intent.putExtra("extra_version_code", versionCode);
		sendToOwnReceiver(context, intent);
		startActivity(context, intent);
	}

	private static void sendToOwnReceiver(Context context, Intent intent) {
		Intent broadcast = new Intent(intent);
		broadcast.setPackage(context.getPackageName());
		context.sendBroadcast(broadcast);
	}

	/** Starts the game's launcher activity; a game that can't be launched gets a toast. */
	public static void launchApp(Context context, String packageName, String appName) {
		Intent intent = StringUtil.isEmpty(packageName) ? null
				: context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null) {
			logW("can't launch " + appName + " (" + packageName + ")");
			shortToast(context, R.string.toast_no_install);
			return;
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(context, intent);
	}

	// ------------------------------------------------------------------ statistics

	/**
	 * Statistics of a banner click (prefix + position). The analytics stand-in takes no events,
	 * so this only logs.
	 */
	public static void clickPoster(Activity activity, App app, String prefix, int position) {
		logV("stat " + prefix + position + ": " + (app == null ? null : app.mName));
	}

	/** Statistics of a finished download; only logged (see clickPoster). */
	public static void clickDownLoadSuccessStatistics(Context context, String packageName, String appName) {
		logV("stat download success: " + appName + " (" + packageName + ")");
	}

	/** Statistics of an installed game; only logged (see clickPoster). */
	public static void gameInstallStatistics(Context context, String packageName, String appName) {
		logV("stat install: " + appName + " (" + packageName + ")");
	}

	// ------------------------------------------------------------------ follows

	/** Tells the open player screens that the follow state of a user changed. */
	public static void broadcastAtteStateChange(Context context, long userId, int atteState) {
		Intent intent = new Intent(ACTION_ATTE_STATE_CHANGE);
		intent.putExtra("user_id", userId);
		intent.putExtra("atte_state", atteState);
		context.sendBroadcast(intent);
	}

	/** Sets the follow state of the user in the cached list listName to the user's mAtte. */
	public static void changedUserAtten(Context context, String listName, UserInfo user) {
		if (user != null) {
			setAtteInList(context, listName, user.mId, user.mAtte);
		}
	}

	/** Sets the follow state of the user in the cached fans list listName to atte. */
	public static void changedFansData(Context context, String listName, UserInfo user, int atte) {
		if (user != null) {
			setAtteInList(context, listName, user.mId, atte);
		}
	}

	/** Adds the user to the cached list listName (replacing an entry of the same id). */
	public static void addCacheData(Context context, String listName, UserInfo user) {
		if (user == null || listName == null) {
			return;
		}
		ArrayList<UserInfo> list = CacheManeger.getListFromFile(context, listName);
		if (list == null) {
			list = new ArrayList<UserInfo>();
		}
		int index = indexOf(list, user.mId);
		if (index >= 0) {
			list.set(index, user);
		} else {
			list.add(0, user);
		}
		CacheManeger.saveToFile(context, list, listName);
	}

	/** Removes the user from the cached list listName. */
	public static void deleteCacheData(Context context, String listName, UserInfo user) {
		if (user == null || listName == null) {
			return;
		}
		ArrayList<UserInfo> list = CacheManeger.getListFromFile(context, listName);
		if (list == null) {
			return;
		}
		int index = indexOf(list, user.mId);
		if (index >= 0) {
			list.remove(index);
			CacheManeger.saveToFile(context, list, listName);
		}
	}

	private static void setAtteInList(Context context, String listName, long userId, int atte) {
		if (listName == null) {
			return;
		}
		ArrayList<UserInfo> list = CacheManeger.getListFromFile(context, listName);
		if (list == null) {
			return;
		}
		int index = indexOf(list, userId);
		if (index >= 0) {
			list.get(index).mAtte = atte;
			CacheManeger.saveToFile(context, list, listName);
		}
	}

	/** Index of the user with that id; the list may hold other item types, which are skipped. */
	private static int indexOf(ArrayList<?> list, long userId) {
		for (int i = 0; i < list.size(); i++) {
			Object item = list.get(i);
			if (item instanceof UserInfo && ((UserInfo) item).mId == userId) {
				return i;
			}
		}
		return -1;
	}
}
