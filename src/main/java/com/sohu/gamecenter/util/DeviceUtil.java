package com.sohu.gamecenter.util;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.sohu.gamecenter.R;

/**
 * Device, SIM and screen facts sent with the API requests. The SIM values are null where the
 * phone does not give them (no SIM, no permission); org.json then leaves the key out.
 */
public class DeviceUtil {

	/** The build's distribution channel, R.integer.channel_id. */
	public static String getChannelId(Context context) {
		return String.valueOf(context.getResources().getInteger(R.integer.channel_id));
	}

	/** The build's project id, R.integer.project_id. */
	public static String getProjectId(Context context) {
		return String.valueOf(context.getResources().getInteger(R.integer.project_id));
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	/** Android release name, such as "4.0.4". */
	public static String getSDKVerName() {
		return Build.VERSION.RELEASE;
	}

	/** Android API level. */
	public static int getSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	@SuppressWarnings("deprecation")
	public static String getIMEI(Context context) {
		try {
			return getTelephonyManager(context).getDeviceId();
		} catch (Exception e) {
			return null;
		}
	}

	public static String getIMSI(Context context) {
		try {
			return getTelephonyManager(context).getSubscriberId();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * IMSI of a second SIM. The platform has no public call for it, so this is always null.
	 */
	public static String getIMSI2(Context context) {
		return null;
	}

	public static String getPhoneNumber(Context context) {
		try {
			return getTelephonyManager(context).getLine1Number();
		} catch (Exception e) {
			return null;
		}
	}

	/** MCC+MNC of the SIM's operator, such as "46000"; null without a SIM. */
	public static String getOperatorCode(Context context) {
		try {
			String operator = getTelephonyManager(context).getSimOperator();
			return StringUtil.isEmpty(operator) ? null : operator;
		} catch (Exception e) {
			return null;
		}
	}

	/** The screen as a rect from (0, 0) to (width, height) in pixels. */
	public static Rect getScreenRect(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new Rect(0, 0, dm.widthPixels, dm.heightPixels);
	}

	public static float getScreenDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	public static int getScreenDensityDpi(Context context) {
		return context.getResources().getDisplayMetrics().densityDpi;
	}

	private static TelephonyManager getTelephonyManager(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}
}
