/*
 * Answers connectivity questions from platform system services: whether a network, Wi-Fi or a
 * roaming mobile link is active, the Wi-Fi SSID, and a coarse 2G/3G/Wi-Fi class. Each method
 * fetches the service it needs on every call. When a service or the network info is missing, it
 * falls back to false, an empty string or NETWORK_UNKNOW, and some paths log the reason through
 * GlobalUtil.
 */
package com.sohu.gamecenter.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public final class NetworkUtil {

	/**
	 * Codes returned by getNetworkType; they are this class's own values, not Android network type
	 * constants.
	 */
	public static final int NETWORK_2G = 0;
	public static final int NETWORK_3G = 1;
	public static final int NETWORK_WIFI = 2;
	public static final int NETWORK_UNKNOW = 3;

	/**
	 * 是否有可用网络
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
			GlobalUtil.logV("couldn't get connectivity manager");
			return false;
		}
		// Only requires that an active network is reported; unlike the Wi-Fi check, it does not
		// test isConnected.
		NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
		if (networkInfo == null) {
			GlobalUtil.logV("network is not available");
			return false;
		}
		return true;
	}

	/**
	 * 检测网络是否在漫游
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNetworkRoaming(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			GlobalUtil.logV("couldn't get connectivity manager");
			return false;
		}
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// Roaming is reported only when the active network is mobile, so on Wi-Fi this returns
		// false even if the cellular link is roaming.
		if ((networkInfo != null)
				&& (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)) {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null && tm.isNetworkRoaming()) {
				GlobalUtil.logV("network is roaming");
				return true;
			}
		}
		return false;
	}

	/**
	 * 是否连接WIFI
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isWifiNetworkAvailable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
			GlobalUtil.logV("couldn't get connectivity manager");
			return false;
		}
		NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()
				&& networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		}
		return false;
	}

	/**
	 * 返回wifi连接的SSID
	 * 
	 * @param context
	 * @return
	 */
	public static String getWifiName(Context context) {
		// Stays empty when the Wi-Fi service or its connection info is unavailable.
		String wifiName = "";

		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager == null) {
			GlobalUtil.logV("couldn't get wifi manager");
		} else {
			// 获得SSID
			WifiInfo wInfo = wifiManager.getConnectionInfo();
			if (wInfo != null) {
				wifiName = wInfo.getSSID();
			}
		}
		return wifiName;
	}

	/**
	 * 返回网络类型
	 * 
	 * @param context
	 * @return
	 */
	public static int getNetworkType(Context context) {
		// 返回那种网络状态
		if (NetworkUtil.isWifiNetworkAvailable(context)) {
			// Checked first, so a connected Wi-Fi is reported even when a cellular network type is
			// also present.
			return NETWORK_WIFI;
		} else {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				// Any type not listed, such as LTE or an unknown type, leaves the switch and ends
				// as NETWORK_UNKNOW; for example, HSPA maps to NETWORK_3G.
				switch (tm.getNetworkType()) {
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_IDEN:// 2G网络
					return NETWORK_2G;

				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_UMTS:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:// 3G网络
					return NETWORK_3G;
				}
			}
		}
		return NETWORK_UNKNOW;
	}

}
