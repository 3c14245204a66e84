/*
 * Static helpers around the cached UserInfo and a separate login-out flag. The user is saved and
 * loaded through CacheManeger under one tag, and changeUserScore reads it, adjusts it and writes
 * it back. The login-out value lives in its own SharedPreferences file, and score changes can be
 * announced by broadcast.
 */
package com.sohu.gamecenter.player.PersonalInfo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.sohu.gamecenter.player.model.UserInfo;
import com.sohu.gamecenter.util.CacheManeger;

public class UserInfoUtil {

	private static final String SAVEUSERINFO_TAG = "SAVE_USERINFO_TAG";
	public static final String PREFERENCES_LOGOUT = "IS_LOGIN_OUT";
	public static final String BIRTHDAY_FORMAT = "yyyy-MM-dd";

	/**
	 * 存储userinfo
	 * 
	 * @param context
	 * @param userInfo
	 */
	public static void saveUserInfo(Context context, UserInfo userInfo) {
		// getUserInfo must use the same tag and flag to read this back.
		CacheManeger.saveToCache(context, userInfo, SAVEUSERINFO_TAG, true);
	}

	/**
	 * 读取userinfo
	 * 
	 * @param context
	 * @return
	 */
	public static UserInfo getUserInfo(Context context) {
		UserInfo objFromCache = CacheManeger.getObjFromCache(context, UserInfo.class, SAVEUSERINFO_TAG, true);
		return objFromCache;
	}

	/**
	 * 修改用户积分，并返回修改后的积分值
	 * 
	 * @param context
	 * @param type
	 * @param score
	 * @return
	 */
	public static int changeUserScore(Context context, int type, int score) {
		// Type 0 sets the score, 1 adds, 2 subtracts with a floor of 0, and any other type sets.
		// With a stored 30: type 1 with 10 gives 40, type 2 with 10 gives 20, and type 2 with 50
		// gives 0.
		int newScore = 0;
		UserInfo userInfo = getUserInfo(context);
		if (userInfo == null) {
			// With no cached user nothing is saved and 0 is returned.
			return newScore;
		}
		int preScore = userInfo.mScore;
		switch (type) {
		case 0:
			newScore = score;
			break;
		case 1:
			newScore = preScore + score;
			break;
		case 2:
			// A score equal to the stored one also falls to 0 here.
			if (preScore > score) {
				newScore = preScore - score;
			} else {
				newScore = 0;
			}
			break;
		default:
			newScore = score;
			break;
		}
		userInfo.mScore = newScore;
		saveUserInfo(context, userInfo);
		return newScore;
	}

	/**
	 * 发送积分变化通知
	 * 
	 * @param context
	 * @param score
	 */
	public static void sendUserScoreChangeMsg(Context context, int score) {
		// Receivers must listen for this action and read the int extra "score"; the intent names
		// no package, so any matching receiver gets it.
		Intent intent = new Intent("sohu.intent.action.ACTION_SELF_SCORE_CHANGE");
		intent.putExtra("score", score);
		context.sendBroadcast(intent);
	}

	/** 判断用户是否退出 */
	public static int getIsLoginout(Context context) {
		// The preferences file name and the key are both PREFERENCES_LOGOUT; 0 is returned when
		// nothing was stored.
		SharedPreferences settings = context.getSharedPreferences(UserInfoUtil.PREFERENCES_LOGOUT, Context.MODE_PRIVATE);
		return settings.getInt(UserInfoUtil.PREFERENCES_LOGOUT, 0);
	}

	/** 设置登录状态 */
	public static void setIsLoginout(Context context, int isLoginOut) {
		SharedPreferences settings = context.getSharedPreferences(UserInfoUtil.PREFERENCES_LOGOUT, Context.MODE_PRIVATE);
		// commit writes synchronously, so the value is stored before this returns.
		settings.edit().putInt(UserInfoUtil.PREFERENCES_LOGOUT, isLoginOut).commit();
	}

	/**
	 * 清除缓存的用户信息
	 *
	 * @param applicationContext
	 */
	public static void deleteUserInfo(Context applicationContext) {
		// Unlike save and get it passes no tag, so what is cleared is decided by
		// CacheManeger.clearCache; the login-out flag in SharedPreferences is not touched here.
		CacheManeger.clearCache(applicationContext);
	}
}
