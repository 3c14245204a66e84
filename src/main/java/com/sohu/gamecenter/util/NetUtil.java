package com.sohu.gamecenter.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network availability check done before a request that needs the server.
 */
public class NetUtil {

	/** True when a network is connected (or connecting). */
	public static boolean checkNet(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm == null) {
				return false;
			}
			NetworkInfo info = cm.getActiveNetworkInfo();
			return info != null && info.isConnectedOrConnecting();
		} catch (Exception e) {
			GlobalUtil.logE("checkNet", e);
			return false;
		}
	}
}
