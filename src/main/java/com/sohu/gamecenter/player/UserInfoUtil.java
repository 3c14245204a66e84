/*
 * Keeps the signed-in player's profile in one private SharedPreferences file and mirrors it in the
 * static userInfo object, so other code can read fields without touching storage. getUserInfo
 * loads every stored field into userInfo, each setter commits one key and then updates the
 * matching userInfo field, and saveUserInfo writes a whole profile and then makes it the cached
 * object. deleteUserInfo and deleteUserKey wipe the file and reset the cached id to 0, leaving the
 * other cached fields as they were. The logout flag lives apart in its own preferences file, so
 * clearing the profile does not touch it.
 */
package com.sohu.gamecenter.player;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.sohu.gamecenter.player.model.UserInfo;

public final class UserInfoUtil {
	public final static String USER_INFO_PREFERENCES = "USER_INFO_PREFERENCES";
	public final static String PREFERENCES_ITEM_ID = "UID";
	/**
	 * Private, unlike the other keys; the stored key is written only through setKey and
	 * saveUserInfo and read back only through getUserInfo.
	 */
	private final static String PREFERENCES_ITEM_MKEY = "MKEY";
	public final static String PREFERENCES_ITEM_NAME = "NAME";
	public final static String PREFERENCES_ITEM_NICK_NAME = "NICK_NAME";
	public final static String PREFERENCES_ITEM_DEC = "DEC";
	public final static String PREFERENCES_ITEM_PHOTO = "PHOTO";
	public final static String PREFERENCES_ITEM_TOPIC_BACKGROUND = "TOPIC_BACKGROUND";
	public final static String PREFERENCES_ITEM_SEX = "SEX";
	public final static String PREFERENCES_TREND_NUM = "TREND_NUM";
	public final static String PREFERENCES_FANS_NUM = "FANS_NUM";
	public final static String PREFERENCES_ATTE_NUM = "ATTE_NUM";
	public final static String PREFERENCES_MSG_NUM = "MSG_NUM";
	public final static String PREFERENCES_ITEM_BIRTHDAY = "BIRTHDAY";
	public final static String PREFERENCES_AGE = "AGE";
	public final static String PREFERENCES_SET_PASSWORD = "SET_PASSWORD";
	public final static String PREFERENCES_SCORE = "SCORE";
	public final static String PREFERENCES_AREA_NAME = "AREA_NAME";
	public final static String PREFERENCES_AREA_CODE = "AREA_CODE";
	public final static String PREFERENCES_NEW_COMM_NUM = "NEW_COMM_NUM";
	public final static String PREFERENCES_NEW_FAN_NUM = "NEW_FAN_NUM";
	public final static String PREFERENCES_NEW_INVITE_NUM = "NEW_INVITE_NUM";
	public final static String PREFERENCES_NEW_NOTICE_NUM = "NEW_NOTICE_NUM";
	public final static String PREFERENCES_LOGOUT="IS_LOGIN_OUT";
	
	public final static String BIRTHDAY_FORMAT = "yyyy-MM-dd";
	
	/**
	 * Shared in-memory copy of the profile. It holds UserInfo's own defaults until getUserInfo
	 * runs, and saveUserInfo swaps in a different object, so code holding an earlier reference
	 * stops seeing later updates.
	 */
	public static UserInfo userInfo = new UserInfo();

	/**
	 * Overwrites the cached fields from storage; each missing key yields its default, so on a
	 * cleared file the id reads 0, strings read empty and counts read 0.
	 */
	public static void getUserInfo(Context context)
	{
		// Mode 0 is Context.MODE_PRIVATE; every profile method here opens this same file.
		SharedPreferences settings = context.getSharedPreferences(USER_INFO_PREFERENCES, 0);
		userInfo.mId = settings.getLong(PREFERENCES_ITEM_ID, 0L);
		userInfo.mKey = settings.getString(PREFERENCES_ITEM_MKEY, "");
		userInfo.mName = settings.getString(PREFERENCES_ITEM_NAME, "");
		userInfo.mNickName = settings.getString(PREFERENCES_ITEM_NICK_NAME, "");
		userInfo.mSign = settings.getString(PREFERENCES_ITEM_DEC, "");
		userInfo.mIconUrl = settings.getString(PREFERENCES_ITEM_PHOTO, "");
		userInfo.mBgPicUrl = settings.getString(PREFERENCES_ITEM_TOPIC_BACKGROUND, "");
		userInfo.mSex = settings.getInt(PREFERENCES_ITEM_SEX, 0);
		userInfo.mBirthDay = settings.getString(PREFERENCES_ITEM_BIRTHDAY, "");
		userInfo.mTrendNum = settings.getInt(PREFERENCES_TREND_NUM, 0);
		userInfo.mAtteNum = settings.getInt(PREFERENCES_ATTE_NUM, 0);
		userInfo.mFansNum = settings.getInt(PREFERENCES_FANS_NUM, 0);
		userInfo.mAreaName = settings.getString(PREFERENCES_AREA_NAME, "");
		userInfo.mAreaCode = settings.getInt(PREFERENCES_AREA_CODE, 0);
		userInfo.mMsgNum = settings.getInt(PREFERENCES_MSG_NUM, 0);
		userInfo.mAge = settings.getInt(PREFERENCES_AGE, 0);
		userInfo.mScore = settings.getInt(PREFERENCES_SCORE, 0);
		// Defaults to 1, not 0, when the key is absent, so a cleared file reloads with this flag
		// set.
		userInfo.mSetpass = settings.getInt(PREFERENCES_SET_PASSWORD, 1);
		userInfo.mNewFansNum = settings.getInt(PREFERENCES_NEW_FAN_NUM, 0);
		userInfo.mNewInviteNum = settings.getInt(PREFERENCES_NEW_INVITE_NUM, 0);
		userInfo.mNewCommNum = settings.getInt(PREFERENCES_NEW_COMM_NUM, 0);
		userInfo.mNewNoticeNum = settings.getInt(PREFERENCES_NEW_NOTICE_NUM, 0);
	}
	
	/**
	 * Clears the whole profile file, then calls deleteUserKey, which clears it again. The result
	 * is an empty file and a cached id of 0, while every other cached field, the key included,
	 * stays in memory until getUserInfo reloads.
	 */
	public static void deleteUserInfo(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(USER_INFO_PREFERENCES, 0);
		settings.edit().clear().commit();
		userInfo.mId = 0;
		deleteUserKey(context);
	}
	/**
	 * Despite the name, clears every key in the file, not just the stored key, and resets only the
	 * cached id.
	 */
	public static void deleteUserKey(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(USER_INFO_PREFERENCES, 0);
		settings.edit().clear().commit();
		userInfo.mId = 0;
	}
	
	/**
	 * Commits the id, then mirrors it in the cache; a null id throws on unboxing before anything
	 * is written. The result is always true.
	 */
	public static boolean setId(Context context, Long id)
	{		
		SharedPreferences settings = context.getSharedPreferences(USER_INFO_PREFERENCES, 0);
		settings.edit().putLong(PREFERENCES_ITEM_ID, id).commit();
		userInfo.mId = id;
		return true;
	}
	
	/**
	 * Reads storage directly rather than the cache, returning 0 when no id was ever stored or
	 * after a delete.
	 */
	public static Long getId(Context context){
		SharedPreferences settings = context.getSharedPreferences(USER_INFO_PREFERENCES, 0);
		Long id=settings.getLong(PREFERENCES_ITEM_ID, 0);
		return id;
	}
	/**
	 * 设置关注数
	 */
	public static boolean setAttenNum(Context context,int attenNum){
		SharedPreferences settings = context.getSharedPreferences(USER_INFO_PREFERENCES, 0);
		settings.edit().putInt(PREFERENCES_ATTE_NUM,attenNum).commit();
		userInfo.mAtteNum = attenNum;
		return true;
	}
	
	/**
	 * 设置动态数
	 */
	public static boolean setActionNum(Context context,int actionNum){
		SharedPreferences settings = context.getSharedPreferences(USER_INFO_PREFERENCES, 0);
		settings.edit().putInt(PREFERENCES_TREND_NUM,actionNum).commit();
		userInfo.mTrendNum = actionNum;
		return true;
	}
	
	/**
	 * Commits the key and the id as two separate writes, key first, then updates the cache. A null
	 * id throws after the key is already stored, leaving the cache unchanged.
	 */
	public static boolean setKey(Context context, Long id, String mkey)
	{		
		SharedPreferences settings = context.getSharedPreferences(USER_INFO_PREFERENCES, 0);
		settings.edit().putString(PREFERENCES_ITEM_MKEY, mkey).commit();
		settings.edit().putLong(PREFERENCES_ITEM_ID, id).commit();
		userInfo.mKey = mkey;
		userInfo.mId = id;
		return true;
	}
	
	public static boolean setName(Context context, String name)
	{		
		SharedPreferences settings = context.getSharedPreferences(USER_INFO_PREFERENCES, 0);
		settings.edit().putString(PREFERENCES_ITEM_NAME, name).commit();
		userInfo.mName = name;
		return true;
	}
	
	public static boolean setNickName(Context context, String nickname)
	{		
		SharedPreferences settings = context.getSharedPreferences(USER_INFO_PREFERENCES, 0);
		settings.edit().putString(PREFERENCES_ITEM_NICK_NAME, nickname).commit();
		userInfo.mNickName = nickname;
		return true;
	}
	
	public static boolean setDec(Context context, String dec)
	{		
		SharedPreferences settings = context.getSharedPreferences(USER_INFO_PREFERENCES, 0);
		settings.edit().putString(PREFERENCES_ITEM_DEC, dec).commit();
		userInfo.mSign = dec;
		return true;
	}
	public static boolean setPhotoPath(Context context, String url)
	{		
		SharedPreferences settings = context.getSharedPreferences(USER_INFO_PREFERENCES, 0);
		settings.edit().putString(PREFERENCES_ITEM_PHOTO, url).commit();
		userInfo.mIconUrl = url;
		return true;
	}
	
	
	public static boolean setTopicBackgroundPath(Context context, String url)
	{		
		SharedPreferences settings = context.getSharedPreferences(USER_INFO_PREFERENCES, 0);
		settings.edit().putString(PREFERENCES_ITEM_TOPIC_BACKGROUND, url).commit();
		userInfo.mBgPicUrl = url;
		return true;
	}

	
	public static boolean setSex(Context context, int sex)
	{		
		SharedPreferences settings = context.getSharedPreferences(USER_INFO_PREFERENCES, 0);
		settings.edit().putInt(PREFERENCES_ITEM_SEX, sex).commit();
		userInfo.mSex = sex;
		return true;
	}
	
	public static boolean setBirthday(Context context, String birthday)
	{		
		SharedPreferences settings = context.getSharedPreferences(USER_INFO_PREFERENCES, 0);
		settings.edit().putString(PREFERENCES_ITEM_BIRTHDAY, birthday).commit();
		userInfo.mBirthDay = birthday;
		return true;
	}
	
	public static boolean setAge(Context context, int age)
	{
		SharedPreferences settings = context.getSharedPreferences(USER_INFO_PREFERENCES, 0);
		settings.edit().putInt(PREFERENCES_AGE, age).commit();
		userInfo.mAge = age;
		return true;
	}
	
	public static boolean setSetPass(Context context, int pass)
	{
		SharedPreferences settings = context.getSharedPreferences(USER_INFO_PREFERENCES, 0);
		settings.edit().putInt(PREFERENCES_SET_PASSWORD, pass).commit();
		userInfo.mSetpass = pass;
		return true;
	}
	
	/**
	 * The new-count setters store and cache the count before broadcasting the refresh action, so a
	 * receiver that reads userInfo or the preferences on that broadcast sees the new number.
	 */
	public static boolean setNewFanNum(Context context, int num)
	{
		SharedPreferences settings = context.getSharedPreferences(USER_INFO_PREFERENCES, 0);
		settings.edit().putInt(PREFERENCES_NEW_FAN_NUM, num).commit();
		userInfo.mNewFansNum = num;
		context.sendBroadcast(new Intent("sohu.intent.action.ACTION_REFRESH_UPDATE_NUM"));
		return true;
	}
	
	public static boolean setNewInviteNum(Context context, int num)
	{
		SharedPreferences settings = context.getSharedPreferences(USER_INFO_PREFERENCES, 0);
		settings.edit().putInt(PREFERENCES_NEW_INVITE_NUM, num).commit();
		userInfo.mNewInviteNum = num;
		context.sendBroadcast(new Intent("sohu.intent.action.ACTION_REFRESH_UPDATE_NUM"));
		return true;
	}
	
	public static boolean setNewCommNum(Context context, int num)
	{
		SharedPreferences settings = context.getSharedPreferences(USER_INFO_PREFERENCES, 0);
		settings.edit().putInt(PREFERENCES_NEW_COMM_NUM, num).commit();
		userInfo.mNewCommNum = num;
		context.sendBroadcast(new Intent("sohu.intent.action.ACTION_REFRESH_UPDATE_NUM"));
		return true;
	}
	
	public static boolean setNewNoticeNum(Context context, int num)
	{
		SharedPreferences settings = context.getSharedPreferences(USER_INFO_PREFERENCES, 0);
		settings.edit().putInt(PREFERENCES_NEW_NOTICE_NUM, num).commit();
		userInfo.mNewNoticeNum = num;
		context.sendBroadcast(new Intent("sohu.intent.action.ACTION_REFRESH_UPDATE_NUM"));
		return true;
	}
	
	/**
	 * Writes every profile field of info, each as its own commit, and writes the key last.
	 */
	public static void saveUserInfo(Context context, UserInfo info)
	{		
		SharedPreferences settings = context.getSharedPreferences(USER_INFO_PREFERENCES, 0);
		settings.edit().putLong(PREFERENCES_ITEM_ID, info.mId).commit();
		settings.edit().putString(PREFERENCES_ITEM_NAME, info.mName).commit();
		settings.edit().putString(PREFERENCES_ITEM_NICK_NAME, info.mNickName).commit();
		settings.edit().putString(PREFERENCES_ITEM_DEC, info.mSign).commit();
		settings.edit().putInt(PREFERENCES_ITEM_SEX, info.mSex).commit();
		settings.edit().putString(PREFERENCES_ITEM_BIRTHDAY, info.mBirthDay).commit();
		settings.edit().putString(PREFERENCES_ITEM_PHOTO, info.mIconUrl).commit();
		settings.edit().putString(PREFERENCES_ITEM_TOPIC_BACKGROUND, info.mBgPicUrl).commit();
		settings.edit().putInt(PREFERENCES_AGE, info.mAge).commit();
		settings.edit().putInt(PREFERENCES_AREA_CODE, info.mAreaCode).commit();
		settings.edit().putString(PREFERENCES_AREA_NAME, info.mAreaName).commit();
		settings.edit().putInt(PREFERENCES_SCORE, info.mScore).commit();
		
		settings.edit().putInt(PREFERENCES_TREND_NUM, info.mTrendNum).commit();
		settings.edit().putInt(PREFERENCES_ATTE_NUM, info.mAtteNum).commit();
		settings.edit().putInt(PREFERENCES_FANS_NUM, info.mFansNum).commit();
		settings.edit().putInt(PREFERENCES_MSG_NUM, info.mMsgNum).commit();
		settings.edit().putInt(PREFERENCES_SET_PASSWORD, info.mSetpass).commit();
		
		settings.edit().putInt(PREFERENCES_NEW_FAN_NUM, info.mNewFansNum).commit();
		settings.edit().putInt(PREFERENCES_NEW_INVITE_NUM, info.mNewInviteNum).commit();
		settings.edit().putInt(PREFERENCES_NEW_COMM_NUM, info.mNewCommNum).commit();
		settings.edit().putInt(PREFERENCES_NEW_NOTICE_NUM, info.mNewNoticeNum).commit();
		
		// A null or empty key in info is filled from the current cache before writing, so a
		// profile carrying no key does not erase the one held; for example, info.mKey "" with
		// userInfo.mKey "k1" stores "k1" and also sets info.mKey to "k1".
		if (info.mKey == null || "".equals(info.mKey)) {
			info.mKey = userInfo.mKey;
		}
		settings.edit().putString(PREFERENCES_ITEM_MKEY, info.mKey).commit();
	
		// From here, userInfo is the caller's object. Later changes the caller makes to info show
		// through userInfo, and its mKey is info's key, or the one held before when info carried none.
		userInfo = info;
	}
	
	
	/**
	 * Reads from the separate preferences file named after PREFERENCES_LOGOUT, not the profile
	 * file, and returns 0 if the flag was never set.
	 */
	public static int getIsLoginout(Context context){
		SharedPreferences settings = context.getSharedPreferences(PREFERENCES_LOGOUT, 0);
		int isLoginout=settings.getInt(PREFERENCES_LOGOUT, 0);
		return isLoginout;
	}
	
	/**
	 * Writes to that same separate file, so the clears in deleteUserInfo leave the flag in place;
	 * unlike the profile setters, it updates no cached field.
	 */
	public static void setIsLoginout(Context context ,int  isLoginOut){
		SharedPreferences settings = context.getSharedPreferences(PREFERENCES_LOGOUT, 0);
		settings.edit().putInt(PREFERENCES_LOGOUT, isLoginOut).commit();
		
	}
	
	/**
	 * Same store-then-cache pattern as the other count setters, but with no return value and no
	 * broadcast.
	 */
	public static void setFansNum(Context context, int mFansNum) {
		SharedPreferences settings=context.getSharedPreferences(USER_INFO_PREFERENCES, 0);
		settings.edit().putInt(PREFERENCES_FANS_NUM, mFansNum).commit();
		userInfo.mFansNum=mFansNum;
	}
	
}
