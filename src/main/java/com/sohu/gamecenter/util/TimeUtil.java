/*
 * Helpers for formatting file dates and for checking whether saved login tokens are still within
 * their expiry.
 */
package com.sohu.gamecenter.util;

import android.content.Context;

import com.tencent.weibo.sdk.android.api.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

	public static String getApkFileTime(long modiytime) {
		Date date = new Date(modiytime);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:MM");
		// Dates in the current year show only month and day, and other years keep the year; the
		// pattern built above is always replaced.
		if (date.getYear() == new Date().getYear()) {
			sdf = new SimpleDateFormat("MM月dd日");
		} else {
			sdf = new SimpleDateFormat("yyyy年MM月dd日 ");
		}
		String dd = sdf.format(date);
		return dd;
	}
	
	public static boolean isValidToken(long tokenExpires){
		// Zero means no expiry was stored, so it counts as invalid.
		return tokenExpires != 0 && (System.currentTimeMillis() <= tokenExpires);
	}

	public static Boolean isTencentWeiboToken(Context mContext) {
		Long expiresIn = 0L;
		try {
			expiresIn = Util.getSharePersistentLong(mContext, "EXPIRES_IN");
		} catch (Exception e) {
			expiresIn = Long.parseLong(Util.getSharePersistent(mContext, "EXPIRES_IN"));
		}
		long authorizeTime = Long.parseLong(Util.getSharePersistent(mContext, "AUTHORIZETIME"));
		long curTime = System.currentTimeMillis();
		// authorizeTime is scaled by 1000, as seconds to milliseconds, before it is subtracted
		// from the current time.
		long time = (long) (curTime - (authorizeTime * 1000));
		if (time > expiresIn)
			return false;
		else
			return true;
		
	}
	

}
