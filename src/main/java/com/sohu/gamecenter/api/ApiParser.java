/*
 * Converts JSON response strings from the game-center server into the app's model objects: apps,
 * categories, users, comments, notifications, gifts and score records. Each method builds a
 * JSONObject from the text, reads one named array or object, copies fields into new model
 * instances and returns them, sometimes after filtering out entries that lack a package name or a
 * positive id. Parse failures are caught inside each method, so callers get an empty or partial
 * list, a default value or null rather than an exception. A Context is passed where installed
 * version details are looked up, and checkUserPassState also saves user data through UserInfoUtil.
 * getRecommendAppInfo reuses getAppDetail for each array entry.
 */
package com.sohu.gamecenter.api;

import android.content.Context;
import android.util.Log;

import com.sohu.gamecenter.model.App;
import com.sohu.gamecenter.model.Category;
import com.sohu.gamecenter.model.Classify;
import com.sohu.gamecenter.model.Comment;
import com.sohu.gamecenter.model.GetCardPswResultInfo;
import com.sohu.gamecenter.model.GetScoreResult;
import com.sohu.gamecenter.model.GiftInfo;
import com.sohu.gamecenter.model.GiftRobResultInfo;
import com.sohu.gamecenter.model.IDataItem;
import com.sohu.gamecenter.model.RecommendTopic;
import com.sohu.gamecenter.model.ScoreInfo;
import com.sohu.gamecenter.model.ScoreRule;
import com.sohu.gamecenter.model.ScoreRuleInfo;
import com.sohu.gamecenter.model.SignInResult;
import com.sohu.gamecenter.model.Update;
import com.sohu.gamecenter.model.UserCursor;
import com.sohu.gamecenter.player.PersonalInfo.UserInfoUtil;
import com.sohu.gamecenter.player.model.ActionInfo;
import com.sohu.gamecenter.player.model.FriendInfo;
import com.sohu.gamecenter.player.model.InviteInfo;
import com.sohu.gamecenter.player.model.PBInfo;
import com.sohu.gamecenter.player.model.PlayerTypeCateItem;
import com.sohu.gamecenter.player.model.SystemNotification;
import com.sohu.gamecenter.player.model.UserComment;
import com.sohu.gamecenter.player.model.UserGameListItem;
import com.sohu.gamecenter.player.model.UserGetGold;
import com.sohu.gamecenter.player.model.UserInfo;
import com.sohu.gamecenter.ui.util.NotificationMessage;
import com.sohu.gamecenter.util.ApkUtil;
import com.sohu.gamecenter.util.DateUtil;
import com.sohu.gamecenter.util.FileUtil;
import com.sohu.gamecenter.util.GlobalUtil;
import com.sohu.gamecenter.util.NumberUtil;
import com.sohu.gamecenter.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static methods and no fields, so calls share no state with each other.
 */
public class ApiParser {

	/**
	 * Reads the "appinfo" array into App items. Keys fetched with getString or getInt outside an
	 * inner try are required: a missing one throws, ends the loop and leaves the entries added so
	 * far. Keys inside inner try blocks are optional and leave their fields unset. The Context is
	 * used to look up the version code and name installed on the device for each package. The
	 * result is an empty list on failure, never null.
	 */
	public static ArrayList<IDataItem> getAppList(String jsonResult,
			Context context) {
		ArrayList<IDataItem> list = new ArrayList<IDataItem>();
		try {
			JSONObject json = new JSONObject(jsonResult);
			JSONArray jsonArray = json.getJSONArray("appinfo");
			int size = jsonArray.length();
			for (int i = 0; i < size; i++) {
				JSONObject appJson = jsonArray.getJSONObject(i);
				App app = new App();
				app.mId = appJson.getString("appid");
				app.mName = appJson.getString("app_name");
				app.mPackageName = appJson.getString("app_pkg_name");
				// The version code arrives as text and is converted with 0 as the fallback value.
				app.mVersionCode = NumberUtil.toInt(
						appJson.getString("app_ver_code"), 0);
				app.mVersionName = GlobalUtil.formatVersionName(appJson
						.getString("app_ver_name"));
				app.mIconUrl = appJson.getString("icon_url");
				app.mFileUrl = appJson.getString("file_url");
				// The star value is halved, so "7" becomes 3.5 and "10" becomes 5.0.
				app.mRating = NumberUtil.toFloat(appJson.getString("star"),
						0) / 2;
				app.mShortDescription = appJson.getString("keyword");
				app.mSize = NumberUtil.toLong(appJson.getString("size"));
				app.mSizeText = FileUtil.formatFileSize(app.mSize);
				app.mCurVersionCode = GlobalUtil.getVersionCode(context,
						app.mPackageName);
				app.mCurVersionName = GlobalUtil.getVersionName(context,
						app.mPackageName);

				// Both keys share one try, so if "gift_show_way" is missing, "score" is not read
				// even when present, and mDLScore keeps its default.
				try {
					app.mGiftState = appJson.getInt("gift_show_way");
					app.mDLScore = appJson.getInt("score");
				} catch (JSONException e) {
				}
				try {
					app.mCategoryName = appJson.getString("app_type");
				} catch (JSONException e) {

				}
				try {
					app.mDownloadNum = appJson.getString("downloadnum");
				} catch (JSONException e) {

				}
				try {
					app.mUpdateDesc = appJson.getString("update_desc");
				} catch (JSONException e) {

				}
				try {
					app.mLastUpdateDate = appJson.getLong("last_up_time");
				} catch (JSONException e) {

				}
				// Entries with an empty or blank package name are parsed fully but not added.
				if (!StringUtil.isEmptyOrWhitespace(app.mPackageName)) {
					list.add(app);
				}
			}
		} catch (Exception e) {
			// The raw response is logged first, then the exception and its message.
			GlobalUtil.logV("parse json error:" + jsonResult);
			GlobalUtil.logE(e.getMessage(), e);
		}
		return list;
	}

	/**
	 * Counts the entries in "appinfo" without building any objects, and returns 0 when parsing
	 * fails. The count includes entries that getAppList would drop for a blank package name, so
	 * the two results can differ.
	 */
	public static int getAppListSize(String jsonResult) {
		int i = 0;
		try {
			JSONObject json = new JSONObject(jsonResult);
			JSONArray jsonArray = json.getJSONArray("appinfo");
			i = jsonArray.length();
			
		} catch (Exception e) {
			GlobalUtil.logV("parse json error:" + jsonResult);
			GlobalUtil.logE(e.getMessage(), e);
		}
		return i;
	}

	/**
	 * Parses "appinfo" with the same required fields as getAppList but without its optional keys,
	 * and stores each App under its package name. If two entries share a package name, the later
	 * one replaces the earlier. Blank package names are skipped, and an unreadable response gives
	 * an empty map.
	 */
	public static HashMap<String, IDataItem> getAppMap(String jsonResult,
			Context context) {
		HashMap<String, IDataItem> map = new HashMap<String, IDataItem>();
		try {
			JSONObject json = new JSONObject(jsonResult);
			JSONArray jsonArray = json.getJSONArray("appinfo");
			int size = jsonArray.length();
			for (int i = 0; i < size; i++) {
				JSONObject appJson = jsonArray.getJSONObject(i);
				App app = new App();
				app.mId = appJson.getString("appid");
				app.mName = appJson.getString("app_name");
				app.mPackageName = appJson.getString("app_pkg_name");
				app.mVersionCode = NumberUtil.toInt(
						appJson.getString("app_ver_code"), 0);
				app.mVersionName = GlobalUtil.formatVersionName(appJson
						.getString("app_ver_name"));
				app.mIconUrl = appJson.getString("icon_url");
				app.mFileUrl = appJson.getString("file_url");
				app.mRating = NumberUtil.toFloat(appJson.getString("star"),
						0) / 2;
				app.mShortDescription = appJson.getString("keyword");
				app.mSize = NumberUtil.toLong(appJson.getString("size"));
				app.mSizeText = FileUtil.formatFileSize(app.mSize);
				app.mCurVersionCode = GlobalUtil.getVersionCode(context,
						app.mPackageName);
				app.mCurVersionName = GlobalUtil.getVersionName(context,
						app.mPackageName);
				if (!StringUtil.isEmptyOrWhitespace(app.mPackageName)) {
					map.put(app.mPackageName, app);
				}
			}
		} catch (Exception e) {
			GlobalUtil.logV("parse json error:" + jsonResult);
			GlobalUtil.logE(e.getMessage(), e);
		}
		return map;
	}

	/**
	 * Reads the "menu" array into Category items and keeps only those with a positive menu_id. A
	 * missing key in any entry stops the loop, and the entries added before it are still returned.
	 */
	public static ArrayList<IDataItem> getCategoryList(String jsonResult,
			Context context) {
		ArrayList<IDataItem> list = new ArrayList<IDataItem>();
		try {
			JSONObject json = new JSONObject(jsonResult);
			JSONArray jsonArray = json.getJSONArray("menu");
			int size = jsonArray.length();
			for (int i = 0; i < size; i++) {
				JSONObject catJson = jsonArray.getJSONObject(i);
				Category cat = new Category();
				cat.mId = catJson.getInt("menu_id");
				cat.mName = catJson.getString("menu_name");
				cat.mIconUrl = catJson.getString("icon_url");
				cat.mDescription = catJson.getString("keyword");
				if (cat.mId > 0) {
					list.add(cat);
				}
			}
		} catch (Exception e) {
			GlobalUtil.logV("parse json error:" + jsonResult);
			GlobalUtil.logE(e.getMessage(), e);
		}
		return list;
	}

	/**
	 * Pairs consecutive "data" entries into one Classify item, left then right, so the loop index
	 * moves forward twice on each pass. Four entries give two items, first with second and third
	 * with fourth. With an odd count, the final getJSONObject(++i) throws, and the list keeps only
	 * the pairs completed before it. A pair is added only when both ids are positive.
	 */
	public static ArrayList<IDataItem> getClassifyList(String jsonResult,
			Context context) {
		ArrayList<IDataItem> list = new ArrayList<IDataItem>();
		try {
			JSONObject json = new JSONObject(jsonResult);
			JSONArray jsonArray = json.getJSONArray("data");
			int size = jsonArray.length();
			for (int i = 0; i < size; i++) {
				Classify clf = new Classify();
				JSONObject catJson = jsonArray.getJSONObject(i);
				clf.mLeftId = catJson.getInt("cid");
				clf.mLeftName = catJson.getString("cname");
				clf.mLeftIconUrl = catJson.getString("icon_url");
				catJson = jsonArray.getJSONObject(++i);
				clf.mRightId = catJson.getInt("cid");
				clf.mRightName = catJson.getString("cname");
				clf.mRightIconUrl = catJson.getString("icon_url");
				if (clf.mLeftId > 0 && clf.mRightId > 0) {
					list.add(clf);
				}
			}
		} catch (Exception e) {
			GlobalUtil.logV("parse json error:" + jsonResult);
			GlobalUtil.logE(e.getMessage(), e);
		}
		return list;
	}

	/**
	 * Returns the "devid" string from the top level, or null if the text cannot be parsed or has
	 * no such key.
	 */
	public static String getUserIdentity(String jsonResult) {
		String devId = null;
		try {
			JSONObject json = new JSONObject(jsonResult);
			devId = json.getString("devid");
		} catch (Exception e) {
			GlobalUtil.logV("parse json error:" + jsonResult);
			GlobalUtil.logE(e.getMessage(), e);
		}
		return devId;
	}

	/**
	 * Serializes each "appinfo" entry back to text and parses it with getAppDetail. Each entry
	 * must therefore carry the data.gameinfo nesting that getAppDetail reads. getAppDetail returns
	 * null when that nesting is absent, and the value is added to the list as returned.
	 */
	public static ArrayList<IDataItem> getRecommendAppInfo(String jsonResult,
			Context context) {
		ArrayList<IDataItem> list = new ArrayList<IDataItem>();
		try {
			JSONObject json = new JSONObject(jsonResult);
			JSONArray jsonArray = json.getJSONArray("appinfo");
			int size = jsonArray.length();
			for (int i = 0; i < size; i++) {
				JSONObject infoJson = jsonArray.getJSONObject(i);
				App app = new App();
				app = getAppDetail(infoJson.toString(), context);
				list.add(app);
			}
		} catch (Exception e) {
			GlobalUtil.logV("parse json error:" + jsonResult);
			GlobalUtil.logE(e.getMessage(), e);
		}
		return list;
	}

	/**
	 * Reads "topic_info" into RecommendTopic items with no filtering. menu_id is read as text and
	 * converted with 0 as the fallback.
	 */
	public static ArrayList<IDataItem> getRecommendTopicInfo(String jsonResult,
			Context context) {
		ArrayList<IDataItem> list = new ArrayList<IDataItem>();
		try {
			JSONObject json = new JSONObject(jsonResult);
			JSONArray jsonArray = json.getJSONArray("topic_info");
			int size = jsonArray.length();
			for (int i = 0; i < size; i++) {
				JSONObject infoJson = jsonArray.getJSONObject(i);
				RecommendTopic topicinfo = new RecommendTopic();
				topicinfo.mMenuId = NumberUtil.toInt(
						infoJson.getString("menu_id"), 0);
				topicinfo.mMenuName = infoJson.getString("menu_name");
				topicinfo.mIconUrl = infoJson.getString("icon_url");
				topicinfo.mKeyword = infoJson.getString("keyword");
				list.add(topicinfo);
			}
		} catch (Exception e) {
			GlobalUtil.logV("parse json error:" + jsonResult);
			GlobalUtil.logE(e.getMessage(), e);
		}
		return list;
	}

	/**
	 * Reads a follower list from "data". The top-level "count" is read once and copied into every
	 * item's mFansNum, so with count 57 and ten entries, all ten hold 57. Each entry's "fid"
	 * becomes the user id. A missing "count" aborts before any entry is read.
	 */
	public static ArrayList<UserInfo> getFunList(String jsonResult,
			Context context) {
		ArrayList<UserInfo> list = new ArrayList<UserInfo>();
		try {
			JSONObject json = new JSONObject(jsonResult);
			int count = json.getInt("count");
			JSONArray jsonArray = json.getJSONArray("data");
			int size = jsonArray.length();
			for (int i = 0; i < size; i++) {
				JSONObject appJson = jsonArray.getJSONObject(i);
				UserInfo info = new UserInfo();
				info.mFansNum = count;
				info.mId = appJson.getLong("fid");
				info.mName = appJson.getString("username");
				info.mNickName = appJson.getString("nickname");
				info.mSex = appJson.getInt("gender");
				info.mIconUrl = appJson.getString("headpic_url");
				info.mSign = appJson.getString("signature");
				info.mAtte = appJson.getInt("attention_status");
				list.add(info);
			}

		} catch (Exception e) {
			GlobalUtil.logV("parse json error:" + jsonResult);
			GlobalUtil.logE(e.getMessage(), e);
		}
		return list;
	}

	/**
	 * Same shape as getFunList, but the top-level "count" goes into mAtteNum, the id comes from
	 * "aid", and "flag" is stored in mState.
	 */
	public static ArrayList<UserInfo> getAttentionList(String jsonResult,
			Context context) {
		ArrayList<UserInfo> list = new ArrayList<UserInfo>();
		try {
			JSONObject json = new JSONObject(jsonResult);
			int count = json.getInt("count");
			JSONArray jsonArray = json.getJSONArray("data");
			int size = jsonArray.length();
			for (int i = 0; i < size; i++) {
				JSONObject appJson = jsonArray.getJSONObject(i);
				UserInfo info = new UserInfo();
				info.mAtteNum = count;
				info.mId = appJson.getLong("aid");
				info.mName = appJson.getString("username");
				info.mNickName = appJson.getString("nickname");
				info.mSign = appJson.getString("signature");
				info.mSex = appJson.getInt("gender");
				info.mIconUrl = appJson.getString("headpic_url");
				info.mState = appJson.getInt("flag");
				info.mAtte = appJson.getInt("attention_status");
				list.add(info);
			}

		} catch (Exception e) {
			GlobalUtil.logV("parse json error:" + jsonResult);
			GlobalUtil.logE(e.getMessage(), e);
		}
		return list;
	}

	/**
	 * Packs the "data" games two per row: the entry at i fills leftApp, then i is advanced and the
	 * next entry fills rightApp. The loop's own increment then moves to the start of the next
	 * pair. Five entries give three rows, and the last row has only leftApp filled. A row is added
	 * even when its right slot is empty.
	 */
	public static ArrayList<UserGameListItem> getUserPhoneGames(
			String jsonResult, Context context) {
		ArrayList<UserGameListItem> list = new ArrayList<UserGameListItem>();
		try {
			JSONObject json = new JSONObject(jsonResult);
			JSONArray jsonArray = json.getJSONArray("data");
			int size = jsonArray.length();
			for (int i = 0; i < size; i++) {
				UserGameListItem item = new UserGameListItem();
				JSONObject appJson = jsonArray.getJSONObject(i);
				// The leftApp and rightApp objects are written to directly, so they must already
				// exist when UserGameListItem is constructed.
				item.leftApp.mGameId = appJson.getInt("gid");
				item.leftApp.mName = appJson.getString("gname");
				item.leftApp.mPackageName = appJson.getString("apk_pkg_name");
				item.leftApp.mSortGrade = appJson.getInt("rank");
				item.leftApp.mPlayNum = appJson.getInt("play_num");
				item.leftApp.mStartData = appJson.getLong("record_time");
				item.leftApp.mIconUrl = appJson.getString("icon_url");
				item.leftApp.mDetailUrl = appJson.getString("game_detail_url");
				i++;
				if (i < size) {
					appJson = jsonArray.getJSONObject(i);
					if (appJson != null) {
						item.rightApp.mGameId = appJson.getInt("gid");
						item.rightApp.mName = appJson.getString("gname");
						item.rightApp.mPackageName = appJson
								.getString("apk_pkg_name");
						item.rightApp.mSortGrade = appJson.getInt("rank");
						item.rightApp.mPlayNum = appJson.getInt("play_num");
						item.rightApp.mStartData = appJson
								.getLong("record_time");
						item.rightApp.mIconUrl = appJson.getString("icon_url");
						item.rightApp.mDetailUrl = appJson
								.getString("game_detail_url");
					}
				}
				list.add(item);
			}

		} catch (Exception e) {
			GlobalUtil.logV("parse json error:" + jsonResult);
			GlobalUtil.logE(e.getMessage(), e);
		}
		return list;
	}

	/**
	 * Reads the user's games from "data" and keeps only those ApkUtil reports as installed on this
	 * device. Unlike getAppList, the rating is taken as an integer and not halved. The installed
	 * version code and name are looked up for every entry, including those that end up dropped.
	 */
	public static ArrayList<App> getMyPhoneGames(
			String jsonResult, Context context) {
		ArrayList<App> list = new ArrayList<App>();
		try {
			JSONObject json = new JSONObject(jsonResult);
			JSONArray jsonArray = json.getJSONArray("data");
			int size = jsonArray.length();
			for (int i = 0; i < size; i++) {
				App item = new App();
				JSONObject appJson = jsonArray.getJSONObject(i);
				item.mGameId = appJson.getInt("gid");
				item.mName = appJson.getString("gname");
				item.mPackageName = appJson.getString("apk_pkg_name");
				item.mSortGrade = appJson.getInt("rank");
				item.mPlayNum = appJson.getInt("play_num");
				item.mStartData = appJson.getLong("record_time");
				item.mIconUrl = appJson.getString("icon_url");
				item.mDetailUrl = appJson.getString("game_detail_url");
				item.mRating = appJson.getInt("rating");
				item.mDownloadNum = appJson.getString("downloads");
				item.mSize = appJson.getLong("file_size");
				item.mSizeText = FileUtil.formatFileSize(item.mSize);
				item.mCategoryName = appJson.getString("cname");
				item.mVersionCode = NumberUtil.toInt(
						appJson.getString("apk_ver_code"), 0);
				item.mVersionName = GlobalUtil.formatVersionName(appJson
						.getString("apk_ver_name"));
				item.mCurVersionCode = GlobalUtil.getVersionCode(context,
						item.mPackageName);
				item.mCurVersionName = GlobalUtil.getVersionName(context,
						item.mPackageName);
				// A GiftInfo is attached before any gift key is read, so every item has one. If
				// "strategy" is missing, the gift keys after it are skipped and the GiftInfo keeps
				// its defaults.
				try {
					item.giftInfo = new GiftInfo();
					item.mStrategyUrl = appJson.getString("strategy");
					item.giftInfo.giftShowState = appJson.getInt("gift_show_way");
					// The gift id and name are read only when the show state is 1.
					if(item.giftInfo.giftShowState == 1) {
						item.giftInfo.mId = appJson.getInt("gift_id");
						item.giftInfo.name = appJson.getString("gift_name");
					}
				} catch (Exception e) {

				}
				boolean installed = ApkUtil.isAppInstalled(context, item.mPackageName);
				if (installed) {
					list.add(item);
				}
			}

		} catch (Exception e) {
			GlobalUtil.logV("parse json error:" + jsonResult);
			GlobalUtil.logE(e.getMessage(), e);
		}
		return list;
	}

	/**
	 * Reads promotion entries from "data". Entries with subject_type 1 get only an id from "sid",
	 * a name and a picture URL. Any other type is read as a full game, with download, package and
	 * version fields plus the installed-version lookup. No entry is filtered out. A missing key
	 * for its branch stops the loop.
	 */
	public static ArrayList<App> getSpreadData(String jsonResult,
			Context context) {
		ArrayList<App> list = new ArrayList<App>();
		try {
			JSONObject json = new JSONObject(jsonResult);
			JSONArray jsonArray = json.getJSONArray("data");
			int size = jsonArray.length();
			for (int i = 0; i < size; i++) {
				JSONObject appJson = jsonArray.getJSONObject(i);
				App app = new App();
				app.mType = appJson.getInt("subject_type");
				if (app.mType == 1) {
					app.mGameId = appJson.getInt("sid");
					app.mName = appJson.getString("subject_name");
					app.mCommIconUrl = appJson.getString("pic_url");
				} else {
					app.mGameId = appJson.getInt("gid");
					app.mName = appJson.getString("gname");
					app.mCategoryName = appJson.getString("cname");
					app.mCommIconUrl = appJson.getString("pic_url");
					app.mIconUrl = appJson.getString("icon_url");
					app.mDetailUrl = appJson.getString("game_detail_url");
					app.mRating = appJson.getInt("rating");
					app.mDownloadNum = appJson.getString("downloads");
					app.mFileUrl = appJson.getString("apk_url");
					// file_size is read with getInt, so the size must fit in an int even though
					// mSize can hold more.
					app.mSize = appJson.getInt("file_size");
					app.mSizeText = FileUtil.formatFileSize(app.mSize);
					app.mPackageName = appJson.getString("apk_pkg_name");
					app.mVersionCode = NumberUtil.toInt(
							appJson.getString("apk_ver_code"), 0);
					app.mVersionName = GlobalUtil.formatVersionName(appJson
							.getString("apk_ver_name"));
					app.mCurVersionCode = GlobalUtil.getVersionCode(context,
							app.mPackageName);
					app.mCurVersionName = GlobalUtil.getVersionName(context,
							app.mPackageName);
				}
				list.add(app);
			}
		} catch (Exception e) {
			GlobalUtil.logV("parse json error:" + jsonResult);
			GlobalUtil.logE(e.getMessage(), e);
		}
		return list;
	}

	/**
	 * Returns the game described under "data" when "is_game" is "y", or null otherwise. A failure
	 * is logged but does not reset the result. A response that cannot be parsed returns an empty
	 * App, and a missing key after the check returns an App filled up to that key.
	 */
	public static App parserInstallAppData(String jsonResult) {
		App app = new App();
		try {
			JSONObject jsonObject = new JSONObject(jsonResult);
			jsonObject = jsonObject.getJSONObject("data");
			String isGame = jsonObject.getString("is_game");
			if ("y".equals(isGame)) {
				app.mGameId = jsonObject.getInt("gid");
				app.mPackageName = jsonObject.getString("apk_pkg_name");
				app.mName = jsonObject.getString("gname");
				app.mSortGrade = jsonObject.getInt("ranking");
				app.mPlayNum = jsonObject.getInt("playnum");
			} else {
				app = null;
			}
		} catch (Exception e) {
			GlobalUtil.logV("parse json error:" + jsonResult);
			GlobalUtil.logE(e.getMessage(), e);
		}
		return app;
	}

	/**
	 * Reads the ranking categories from "data" into App objects that carry only an id, a name and
	 * an icon URL.
	 */
	public static ArrayList<App> getPlayerRankingList(String jsonResult,
			Context context) {
		ArrayList<App> list = new ArrayList<App>();
		try {
			JSONObject json = new JSONObject(jsonResult);
			JSONArray jsonArray = json.getJSONArray("data");
			int size = jsonArray.length();
			for (int i = 0; i < size; i++) {
				JSONObject appJson = jsonArray.getJSONObject(i);
				App info = new App();
				info.mId = appJson.getString("rank_id");
				info.mName = appJson.getString("rank_name");
				info.mIconUrl = appJson.getString("rank_icon");
				list.add(info);
			}

		} catch (Exception e) {
			GlobalUtil.logV("parse json error:" + jsonResult);
			GlobalUtil.logE(e.getMessage(), e);
		}
		return list;
	}

	/**
	 * Returns null when the text or its "data" object cannot be read. Otherwise it returns a list,
	 * possibly empty. The "me" entry is parsed in its own try, so a missing "me" still lets the
	 * "other" entries load. When present, it comes first with mIsMe true. Entries in "other" also
	 * carry an attention status, which "me" does not. A bad "other" entry keeps the ones before
	 * it.
	 */
	public static ArrayList<UserInfo> getPlayerRankingInfo(String jsonResult,
			Context context) {
		ArrayList<UserInfo> list = null;
		JSONObject jsonObject = null;
		try {
			JSONObject json = new JSONObject(jsonResult);
			jsonObject = json.getJSONObject("data");
			list = new ArrayList<UserInfo>();
		} catch (Exception e) {

			return list;
		}
		try {
			JSONObject meObject = jsonObject.getJSONObject("me");
			UserInfo userInfo = new UserInfo();
			userInfo.mIsMe = true;
			userInfo.mId = meObject.getLong("uid");
			userInfo.mSort = meObject.getInt("position");
			userInfo.mNickName = meObject.getString("nickname");
			userInfo.mSex = meObject.getInt("gender");
			userInfo.mIconUrl = meObject.getString("user_headpic");
			userInfo.mSign = meObject.getString("signature");
			userInfo.mDes = meObject.getString("detail_desc");
			list.add(userInfo);
		} catch (Exception e) {

		}

		try {
			JSONArray otherjsonArray = jsonObject.getJSONArray("other");
			int size = otherjsonArray.length();
			for (int i = 0; i < size; i++) {
				JSONObject appJson = otherjsonArray.getJSONObject(i);
				UserInfo info = new UserInfo();
				info.mIsMe = false;
				info.mId = appJson.getLong("uid");
				info.mSort = appJson.getInt("position");
				info.mNickName = appJson.getString("nickname");
				info.mSex = appJson.getInt("gender");
				info.mIconUrl = appJson.getString("user_headpic");
				info.mSign = appJson.getString("signature");
				info.mAtte = appJson.getInt("attention_status");
				info.mDes = appJson.getString("detail_desc");
				list.add(info);
			}
		} catch (Exception e) {

		}
		return list;
	}

	/**
	 * The list is created only after the text parses, so the result is null for unparseable text
	 * and an empty list when "data" is missing. Each user's "detail_desc" goes into mDes.
	 */
	public static ArrayList<UserInfo> getPlayerInterestList(String jsonResult,
			Context context) {
		ArrayList<UserInfo> list = null;
		try {
			JSONObject json = new JSONObject(jsonResult);
			list = new ArrayList<UserInfo>();
			JSONArray otherjsonArray = json.getJSONArray("data");
			int size = otherjsonArray.length();
			for (int i = 0; i < size; i++) {
				JSONObject appJson = otherjsonArray.getJSONObject(i);
				UserInfo info = new UserInfo();
				info.mId = appJson.getLong("uid");
				info.mNickName = appJson.getString("nickname");
				info.mSex = appJson.getInt("gender");
				info.mIconUrl = appJson.getString("user_headpic");
				info.mSign = appJson.getString("signature");
				info.mAtte = appJson.getInt("attention_status");
				info.mDes = appJson.getString("detail_desc");
				list.add(info);
			}
		} catch (Exception e) {
			GlobalUtil.logV("parse json error:" + jsonResult);
			GlobalUtil.logE(e.getMessage(), e);
		}
		return list;
	}

	/**
	 * Reads invitations from "data", each with the inviting user and a nested App built from the
	 * same entry's game fields. A missing "content" only logs that entry and leaves the message
	 * unset, while any other missing key ends the loop. Only invitations with a positive invite_id
	 * are added.
	 */
	public static ArrayList<IDataItem> getInviteList(String jsonResult,
			Context context) {
		ArrayList<IDataItem> list = new ArrayList<IDataItem>();
		try {
			JSONObject json = new JSONObject(jsonResult);
			JSONArray jsonArray = json.getJSONArray("data");
			int size = jsonArray.length();
			for (int i = 0; i < size; i++) {
				JSONObject appJson = jsonArray.getJSONObject(i);
				InviteInfo info = new InviteInfo();
				info.mIId = appJson.getInt("invite_id");
				info.mUId = appJson.getInt("send_uid");
				info.mNickName = appJson.getString("nickname");
				info.mIconUrl = appJson.getString("user_headpic");
				try {
					info.mMessage = appJson.getString("content");
				} catch (Exception e) {
					GlobalUtil.logV("parse json error:" + appJson);
				}

				info.mGameInfo = new App();
				info.mGameInfo.mGameId = appJson.getInt("gid");
				info.mGameInfo.mName = appJson.getString("gname");
				info.mGameInfo.mIconUrl = appJson.getString("icon_url");
				info.mGameInfo.mDetailUrl = appJson.getString("game_detail_url");
				info.mGameInfo.mRating = appJson.getInt("rating");
				info.mGameInfo.mDownloadNum = appJson.getString("downloads");
				info.mGameInfo.mSize = appJson.getLong("file_size");
				info.mGameInfo.mSizeText = FileUtil
						.formatFileSize(info.mGameInfo.mSize);
				info.mGameInfo.mCategoryName = appJson.getString("cname");
				info.mGameInfo.mFileUrl = appJson.getString("apk_url");
				info.mGameInfo.mPackageName = appJson.getString("apk_pkg_name");
				// Here the version code is read with getInt, so a non-numeric value ends the parse
				// instead of falling back to 0.
				info.mGameInfo.mVersionCode = appJson.getInt("apk_ver_code");
				info.mGameInfo.mVersionName = appJson.getString("apk_ver_name");
				info.mGameInfo.mCurVersionCode = GlobalUtil.getVersionCode(
						context, info.mGameInfo.mPackageName);
				info.mGameInfo.mCurVersionName = GlobalUtil.getVersionName(
						context, info.mGameInfo.mPackageName);
				info.mTime = appJson.getLong("record_time");
				info.mState = appJson.getInt("status");
				if (info.mIId > 0) {
					list.add(info);
				}
			}
		} catch (Exception e) {
			GlobalUtil.logV("parse json error:" + jsonResult);
			GlobalUtil.logE(e.getMessage(), e);
		}
		return list;
	}

	/**
	 * Reads comments on the user's posts from "data". Each entry's top-level fields describe the
	 * commenter, and the nested "trendinfo" object describes the post that was commented on.
	 */
	public static ArrayList<IDataItem> getCommentList(String jsonResult,
			Context context) {
		ArrayList<IDataItem> list = new ArrayList<IDataItem>();
		try {
			JSONObject json = new JSONObject(jsonResult);
			JSONArray jsonArray = json.getJSONArray("data");
			int size = jsonArray.length();
			for (int i = 0; i < size; i++) {
				JSONObject appJson = jsonArray.getJSONObject(i);
				UserComment info = new UserComment();
				info.mTId = appJson.getInt("tid");
				info.mUserId = appJson.getInt("uid");
				info.mType = appJson.getInt("type");
				info.mNickName = appJson.getString("nickname");
				info.mIconUrl = appJson.getString("user_headpic");
				info.mTime = appJson.getLong("record_time");
				info.mState = appJson.getInt("status");
				// appJson now points to the nested object, so the uid and nickname below belong to
				// the post's author, not the commenter.
				appJson = appJson.getJSONObject("trendinfo");
				info.mTendUserId = appJson.getInt("uid");
				info.mTendNickName = appJson.getString("nickname");
				info.mTendGameId = appJson.getInt("gid");
				info.mTendGameName = appJson.getString("gname");
				info.mTendGameContent = appJson.getString("content");
				info.mTendGamePkgName = appJson.getString("apk_pkg_name");
				info.mTendGameVerCode = appJson.getInt("apk_ver_code");
				info.mTendGameVerName = appJson.getString("apk_ver_name");
				info.mTendType = appJson.getInt("trend_type");
				list.add(info);
			}
		} catch (Exception e) {
			GlobalUtil.logV("parse json error:" + jsonResult);
			GlobalUtil.logE(e.getMessage(), e);
		}
		return list;
	}

	/**
	 * Reads system notices from "data" and keeps those with a positive nid.
	 */
	public static ArrayList<IDataItem> getSystemNotificationList(
			String jsonResult, Context context) {
		ArrayList<IDataItem> list = new ArrayList<IDataItem>();
		try {
			JSONObject json = new JSONObject(jsonResult);
			JSONArray jsonArray = json.getJSONArray("data");
			int size = jsonArray.length();
			for (int i = 0; i < size; i++) {
				JSONObject appJson = jsonArray.getJSONObject(i);
				SystemNotification info = new SystemNotification();
				info.mId = appJson.getInt("nid");
				info.mUserId = appJson.getInt("send_uid");
				info.mName = appJson.getString("nickname");
				info.mIconUrl = appJson.getString("user_headpic");
				info.mDec = appJson.getString("content");
				info.mTime = appJson.getLong("record_time");
				info.mState = appJson.getInt("status");
				if (info.mId > 0) {
					list.add(info);
				}
			}
		} catch (Exception e) {
			GlobalUtil.logV("parse json error:" + jsonResult);
			GlobalUtil.logE(e.getMessage(), e);
		}
		return list;
	}

	/**
	 * Returns the server's "proc_status", or 0 when anything fails to parse. When the status is 1
	 * and a non-empty "skey" is present, the key is written into the caller's userInfo and that
	 * object is saved through UserInfoUtil. The caller's object is changed in place, and the save
	 * is skipped when userInfo is null.
	 */
	public static int checkUserPassState(String jsonResult, Context context,
			UserInfo userInfo) {
		int i = 0;
		try {
			JSONObject json = new JSONObject(jsonResult);
			json = json.getJSONObject("data");
			i = json.getInt("proc_status");
			if (1 == i) {
				String skey = json.getString("skey");
				if (skey != null && !skey.equals("") && (userInfo != null)) {
					userInfo.mKey = skey;
					UserInfoUtil.saveUserInfo(context, userInfo);
				}

			}
		} catch (Exception e) {
			// the response may carry the session key, so it is not logged
			GlobalUtil.logV("parse json error");
			GlobalUtil.logE(e.getMessage(), e);
			i = 0;
		}
		return i;
	}

	/**
	 * Returns null when "data", "uid" or "skey" is missing, so a non-null result always has an id
	 * and key set. The "sysmsg" block is optional: its "nickname" and "message" fill mNickName and
	 * mSign, and a missing block leaves them unset.
	 */
	public static UserInfo getRegistInfo(String jsonResult, Context context) {
		UserInfo info = new UserInfo();
		JSONObject json = null;
		try {
			JSONObject jsonR = new JSONObject(jsonResult);
			json = jsonR.getJSONObject("data");
			info.mId = json.getLong("uid");
			info.mKey = json.getString("skey");
		} catch (Exception e) {
			// the response may carry the session key, so it is not logged
			GlobalUtil.logV("parse json error");
			GlobalUtil.logE(e.getMessage(), e);
			return null;
		}
		try {
			JSONObject msgJson = json.getJSONObject("sysmsg");
			info.mNickName = msgJson.getString("nickname");
			info.mSign = msgJson.getString("message");
		} catch (Exception e) {

		}

		return info;
	}

	/**
	 * Builds the signed-in user's profile from "data". The result is null when "data" is an empty
	 * array or when any required field is missing. isLogin chooses where the session key comes
	 * from: the response's "skey" on login, otherwise the origin_key passed in.
	 */
	public static UserInfo getSelfInfo(final String jsonResult,
			final Context context, final boolean isLogin, String origin_key) {
		UserInfo info = new UserInfo();
		try {
			JSONObject jsonAll = new JSONObject(jsonResult);
			// An empty JSON array prints as "[]", so this check detects an empty result before
			// getJSONObject would throw on it. The method then returns null without logging an
			// error.
			String emptyData = jsonAll.get("data").toString();
			if ("[]".equals(emptyData)) {
				info = null;
			} else {
				JSONObject json = jsonAll.getJSONObject("data");
				info.mId = json.getLong("uid");
				// The key lookup has its own try, so a missing "skey" during login leaves mKey
				// unset and the rest of the profile still parses.
				try {
					if (isLogin) {
						info.mKey = json.getString("skey");
					} else {
						info.mKey = origin_key;
					}
				} catch (Exception e) {

				}

				info.mName = json.getString("username");
				info.mBirthDay = json.getString("birthday");
				info.mNickName = json.getString("nickname");
				info.mSex = json.getInt("gender");
				info.mAge = json.getInt("age");
				info.mAreaName = json.getString("area_name");
				info.mScore = json.getInt("score");
				info.mSign = json.getString("signature");
				info.mTrendNum = json.getInt("trend_num");
				info.mAtteNum = json.getInt("atte_num");
				info.mFansNum = json.getInt("fans_num");
				info.mIconUrl = json.getString("headpic_url");
				info.mBgPicUrl = json.getString("bgpic_url");
				info.mMsgNum = json.getInt("msg_num");
				info.mAppNum = json.getInt("app_num");
				info.mSetpass = json.getInt("is_setpass");
				info.mNewFansNum = json.getInt("new_fans_num");
				info.mNewInviteNum = json.getInt("new_invite_num");
				info.mNewCommNum = json.getInt("new_comm_num");
				info.mNewNoticeNum = json.getInt("new_notice_num");
				info.is_sign_pop = json.getInt("is_pop");
				info.dailyGot = json.getInt("daily_score");
				info.scoreMax = json.getInt("limit_score");

				// "score_info" is required. Each entry records a score operation id, its score and
				// whether it has been collected.
				JSONArray jsonArray = json.getJSONArray("score_info");
				info.userGetScoreList = new ArrayList<UserGetGold>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject j = jsonArray.getJSONObject(i);
					UserGetGold u = new UserGetGold();
					u.opt_id = j.getInt("opt_id");
					u.score = j.getInt("score");
					u.is_get=j.getInt("is_get");
					info.userGetScoreList.add(u);
				}

			}
		} catch (Exception e) {
			// the response may carry the session key, so it is not logged
			GlobalUtil.logV("parse json error");
			GlobalUtil.logE(e.getMessage(), e);
			info = null;
		}
		return info;
	}

	/**
	 * Parses another user's profile from "data", including the viewer's attention status and the
	 * account type. Any missing field makes the result null rather than a partly filled object.
	 */
	public static UserInfo getUserInfo(String jsonResult, Context context) {
		UserInfo info = new UserInfo();
		try {
			JSONObject jsonAll = new JSONObject(jsonResult);
			JSONObject json = jsonAll.getJSONObject("data");
			info.mId = json.getLong("uid");
			info.mName = json.getString("username");
			info.mNickName = json.getString("nickname");
			info.mSex = json.getInt("gender");
			info.mAge = json.getInt("age");
			info.mAreaName = json.getString("area_name");
			info.mScore = json.getInt("score");
			info.mSign = json.getString("signature");
			info.mTrendNum = json.getInt("trend_num");
			info.mAtteNum = json.getInt("atte_num");
			info.mFansNum = json.getInt("fans_num");
			info.mIconUrl = json.getString("headpic_url");
			info.mBgPicUrl = json.getString("bgpic_url");
			info.mAtte = json.getInt("attention_status");
			info.mType = json.getInt("account_type");
		} catch (Exception e) {
			GlobalUtil.logV("parse json error:" + jsonResult);
			GlobalUtil.logE(e.getMessage(), e);
			info = null;
		}
		return info;
	}

	/**
	 * Parses the same mixed entries as getSpreadData, also reading the optional gift show state
	 * and score for game entries. Its parameters are in the reverse order, Context first.
	 */
	public static ArrayList<App> getDownloadBannerList(Context context,
			String jsonResult) {
		ArrayList<App> list = new ArrayList<App>();
		try {
			JSONObject json = new JSONObject(jsonResult);
			JSONArray jsonArray = json.getJSONArray("data");
			int size = jsonArray.length();
			for (int i = 0; i < size; i++) {
				JSONObject appJson = jsonArray.getJSONObject(i);
				App app = new App();
				app.mType = appJson.getInt("subject_type");
				if (app.mType == 1) {
					app.mGameId = appJson.getInt("sid");
					app.mName = appJson.getString("subject_name");
					app.mCommIconUrl = appJson.getString("pic_url");
				} else {
					app.mGameId = appJson.getInt("gid");
					app.mName = appJson.getString("gname");
					app.mCategoryName = appJson.getString("cname");
					app.mCommIconUrl = appJson.getString("pic_url");
					app.mIconUrl = appJson.getString("icon_url");
					app.mDetailUrl = appJson.getString("game_detail_url");
					app.mRating = appJson.getInt("rating");
					app.mDownloadNum = appJson.getString("downloads");
					app.mFileUrl = appJson.getString("apk_url");
					app.mSize = appJson.getInt("file_size");
					app.mSizeText = FileUtil.formatFileSize(app.mSize);
					app.mPackageName = appJson.getString("apk_pkg_name");
					app.mVersionCode = NumberUtil.toInt(
							appJson.getString("apk_ver_code"), 0);
					app.mVersionName = GlobalUtil.formatVersionName(appJson
							.getString("apk_ver_name"));
					// A missing "gift_show_way" also skips "score", since both are in one try.
					try {
						app.mGiftState = appJson.getInt("gift_show_way");
						app.mDLScore = appJson.getInt("score");
					} catch (JSONException e) {
					}
					app.mCurVersionCode = GlobalUtil.getVersionCode(context,
							app.mPackageName);
					app.mCurVersionName = GlobalUtil.getVersionName(context,
							app.mPackageName);
				}
				list.add(app);
			}

		} catch (Exception e) {
			GlobalUtil.logV("parse json error:" + jsonResult);
			GlobalUtil.logE(e.getMessage(), e);
		}
		return list;
	}

	/**
	 * Reads game entries from "data", halving the rating text so "9" gives 4.5. Only entries with
	 * a non-blank package name and a positive gid are added.
	 */
	public static ArrayList<IDataItem> getBannerAppList(String jsonResult,
			Context context) {
		ArrayList<IDataItem> list = new ArrayList<IDataItem>();
		try {
			JSONObject json = new JSONObject(jsonResult);
			JSONArray jsonArray = json.getJSONArray("data");
			int size = jsonArray.length();
			for (int i = 0; i < size; i++) {
				JSONObject appJson = jsonArray.getJSONObject(i);
				App app = new App();
				app.mGameId = appJson.getInt("gid");
				app.mName = appJson.getString("gname");
				app.mIconUrl = appJson.getString("icon_url");
				app.mDetailUrl = appJson.getString("game_detail_url");
				app.mRating = NumberUtil.toFloat(
						appJson.getString("rating"), 0) / 2;
				app.mDownloadNum = appJson.getString("downloads");
				app.mPackageName = appJson.getString("apk_pkg_name");
				app.mVersionCode = NumberUtil.toInt(
						appJson.getString("apk_ver_code"), 0);
				app.mVersionName = GlobalUtil.formatVersionName(appJson
						.getString("apk_ver_name"));
				app.mFileUrl = appJson.getString("apk_url");
				app.mSize = appJson.getInt("file_size");
				app.mSizeText = FileUtil.formatFileSize(app.mSize);
				app.mCurVersionCode = GlobalUtil.getVersionCode(context,
						app.mPackageName);
				app.mCurVersionName = GlobalUtil.getVersionName(context,
						app.mPackageName);
				if (!StringUtil.isEmptyOrWhitespace(app.mPackageName)
						&& app.mGameId > 0) {
					list.add(app);
				}
			}
		} catch (Exception e) {
			GlobalUtil.logV("parse json error:" + jsonResult);
			GlobalUtil.logE(e.getMessage(), e);
		}
		return list;
	}

	/**
	 * Same fields and filter as getBannerAppList, plus a required category name and an optional
	 * recommendation text from "rcmd_desc".
	 */
	public static ArrayList<IDataItem> getNewRecommendList(String jsonResult,
			Context context) {
		ArrayList<IDataItem> list = new ArrayList<IDataItem>();
		try {
			JSONObject json = new JSONObject(jsonResult);
			JSONArray jsonArray = json.getJSONArray("data");
			int size = jsonArray.length();
			for (int i = 0; i < size; i++) {
				JSONObject appJson = jsonArray.getJSONObject(i);
				App app = new App();
				app.mGameId = appJson.getInt("gid");
				app.mName = appJson.getString("gname");
				app.mIconUrl = appJson.getString("icon_url");
				app.mDetailUrl = appJson.getString("game_detail_url");
				app.mRating = NumberUtil.toFloat(
						appJson.getString("rating"), 0) / 2;
				app.mDownloadNum = appJson.getString("downloads");
				app.mPackageName = appJson.getString("apk_pkg_name");
				app.mVersionCode = NumberUtil.toInt(
						appJson.getString("apk_ver_code"), 0);
				app.mVersionName = GlobalUtil.formatVersionName(appJson
						.getString("apk_ver_name"));
				app.mFileUrl = appJson.getString("apk_url");
				app.mCategoryName = appJson.getString("cname");
				app.mSize = appJson.getInt("file_size");
				app.mSizeText = FileUtil.formatFileSize(app.mSize);
				try {
					app.mGiftState = appJson.getInt("gift_show_way");
					app.mDLScore = appJson.getInt("score");
				} catch (JSONException e) {
				}
				try {
					app.mDescription = appJson.getString("rcmd_desc");
				} catch (JSONException e) {
				}
				app.mCurVersionCode = GlobalUtil.getVersionCode(context,
						app.mPackageName);
				app.mCurVersionName = GlobalUtil.getVersionName(context,
						app.mPackageName);
				if (!StringUtil.isEmptyOrWhitespace(app.mPackageName)
						&& app.mGameId > 0) {
					list.add(app);
				}
			}
		} catch (Exception e) {
			GlobalUtil.logV("parse json error:" + jsonResult);
			GlobalUtil.logE(e.getMessage(), e);
		}
		return list;
	}

	/**
	 * Same parsing and filter as getBannerAppList, plus the optional gift show state and score.
	 */
	public static ArrayList<IDataItem> getCategoryAppList(String jsonResult,
			Context context) {
		ArrayList<IDataItem> list = new ArrayList<IDataItem>();
		try {
			JSONObject json = new JSONObject(jsonResult);
			JSONArray jsonArray = json.getJSONArray("data");
			int size = jsonArray.length();
			for (int i = 0; i < size; i++) {
				JSONObject appJson = jsonArray.getJSONObject(i);
				App app = new App();
				app.mGameId = appJson.getInt("gid");
				app.mName = appJson.getString("gname");
				app.mIconUrl = appJson.getString("icon_url");
				app.mDetailUrl = appJson.getString("game_detail_url");
				app.mRating = NumberUtil.toFloat(
						appJson.getString("rating"), 0) / 2;
				app.mDownloadNum = appJson.getString("downloads");
				app.mPackageName = appJson.getString("apk_pkg_name");
				app.mVersionCode = NumberUtil.toInt(
						appJson.getString("apk_ver_code"), 0);
				app.mVersionName = GlobalUtil.formatVersionName(appJson
						.getString("apk_ver_name"));
				app.mFileUrl = appJson.getString("apk_url");
				app.mSize = appJson.getInt("file_size");
				app.mSizeText = FileUtil.formatFileSize(app.mSize);
				try {
					app.mGiftState = appJson.getInt("gift_show_way");
					app.mDLScore = appJson.getInt("score");
				} catch (JSONException e) {
				}
				app.mCurVersionCode = GlobalUtil.getVersionCode(context,
						app.mPackageName);
				app.mCurVersionName = GlobalUtil.getVersionName(context,
						app.mPackageName);
				if (!StringUtil.isEmptyOrWhitespace(app.mPackageName)
						&& app.mGameId > 0) {
					list.add(app);
				}
			}
		} catch (Exception e) {
			GlobalUtil.logV("parse json error:" + jsonResult);
			GlobalUtil.logE(e.getMessage(), e);
		}
		return list;
	}

	/**
	 * Like getCategoryAppList, but the rating is read as an integer and stored unhalved, so 8
	 * stays 8.0.
	 */
	public static ArrayList<IDataItem> getRankAppList(String jsonResult,
			Context context) {
		ArrayList<IDataItem> list = new ArrayList<IDataItem>();
		try {
			JSONObject json = new JSONObject(jsonResult);
			JSONArray jsonArray = json.getJSONArray("data");
			int size = jsonArray.length();
			for (int i = 0; i < size; i++) {
				JSONObject appJson = jsonArray.getJSONObject(i);
				App app = new App();
				app.mGameId = appJson.getInt("gid");
				app.mName = appJson.getString("gname");
				app.mIconUrl = appJson.getString("icon_url");
				app.mDetailUrl = appJson.getString("game_detail_url");
				app.mRating = appJson.getInt("rating");
				app.mDownloadNum = appJson.getString("downloads");
				app.mFileUrl = appJson.getString("apk_url");
				app.mPackageName = appJson.getString("apk_pkg_name");
				app.mVersionName = GlobalUtil.formatVersionName(appJson
						.getString("apk_ver_name"));
				app.mVersionCode = NumberUtil.toInt(
						appJson.getString("apk_ver_code"), 0);
				app.mCategoryName = appJson.getString("cname");
				app.mSize = appJson.getInt("file_size");
				app.mSizeText = FileUtil.formatFileSize(app.mSize);
				try {
					app.mGiftState = appJson.getInt("gift_show_way");
					app.mDLScore = appJson.getInt("score");
				} catch (JSONException e) {
				}
				app.mCurVersionCode = GlobalUtil.getVersionCode(context,
						app.mPackageName);
				app.mCurVersionName = GlobalUtil.getVersionName(context,
						app.mPackageName);
				if (!StringUtil.isEmptyOrWhitespace(app.mPackageName)
						&& app.mGameId > 0) {
					list.add(app);
				}
			}
		} catch (Exception e) {
			GlobalUtil.logV("parse json error:" + jsonResult);
			GlobalUtil.logE(e.getMessage(), e);
		}
		return list;
	}

	/**
	 * Reads game categories from "data" into PlayerTypeCateItem entries that hold only an id, a
	 * name and an icon URL.
	 */
	public static ArrayList<IDataItem> getPlayerTypeCate(String jsonResult,
			Context context) {
		ArrayList<IDataItem> list = new ArrayList<IDataItem>();
		try {
			JSONObject json = new JSONObject(jsonResult);
			JSONArray jsonArray = json.getJSONArray("data");
			int size = jsonArray.length();
			for (int i = 0; i < size; i++) {
				JSONObject appJson = jsonArray.getJSONObject(i);
				PlayerTypeCateItem info = new PlayerTypeCateItem();
				info.mId = appJson.getInt("gid");
				info.mName = appJson.getString("gname");
				info.mIconUrl = appJson.getString("icon_url");
				list.add(info);
			}
		} catch (Exception e) {
			GlobalUtil.logV("parse json error:" + jsonResult);
			GlobalUtil.logE(e.getMessage(), e);
		}
		return list;
	}

	/**
	 * Reads activity posts from "data", each with its author, a nested App for the game and up to
	 * twelve supporters. The top-level "count" is copied into every item. Only posts with a
	 * positive uid are added, and a missing required key ends the loop.
	 */
	public static ArrayList<ActionInfo> getActionList(String jsonResult,
			Context context) {
		ArrayList<ActionInfo> list = new ArrayList<ActionInfo>();
		try {
			JSONObject json = new JSONObject(jsonResult);
			JSONArray jsonArray = json.getJSONArray("data");
			int count = json.getInt("count");
			int size = jsonArray.length();
			for (int i = 0; i < size; i++) {
				JSONObject appJson = jsonArray.getJSONObject(i);
				ActionInfo info = new ActionInfo();
				info.mCount = count;
				info.mTId = appJson.getInt("tid");
				info.mUId = appJson.getLong("uid");
				info.mNickName = appJson.getString("nickname");
				info.mIconUrl = appJson.getString("user_headpic");
				info.mGender = appJson.getInt("gender");
				info.mContent = appJson.getString("content");
				info.mActionType = appJson.getInt("trend_type");
				info.mLocation = appJson.getString("city");
				info.mPhoneName = appJson.getString("mtype");
				info.mTime = appJson.getLong("record_time");

				info.mGameInfo = new App();
				info.mGameInfo.mGameId = appJson.getInt("gid");
				info.mGameInfo.mName = appJson.getString("gname");
				info.mGameInfo.mIconUrl = appJson.getString("icon_url");
				info.mGameInfo.mDetailUrl = appJson.getString("game_detail_url");
				info.mGameInfo.mRating = appJson.getInt("rating");
				info.mGameInfo.mDownloadNum = appJson.getString("downloads");
				// An empty file_size gives 0. Other text is read with getLong, and anything it
				// cannot read also gives 0. So "" and "abc" give 0, while "2048" gives 2048.
				String fileSize = appJson.getString("file_size");
				if ("".equals(fileSize)) {
					info.mGameInfo.mSize = 0;
				} else {
					try {
						info.mGameInfo.mSize = appJson.getLong("file_size");
					} catch (Exception e) {
						info.mGameInfo.mSize = 0;
					}
				}
				info.mGameInfo.mSizeText = FileUtil
						.formatFileSize(info.mGameInfo.mSize);
				info.mGameInfo.mCategoryName = appJson.getString("cname");
				info.mGameInfo.mPackageName = appJson.getString("apk_pkg_name");
				info.mGameInfo.mVersionCode = appJson.getInt("apk_ver_code");
				info.mGameInfo.mVersionName = appJson.getString("apk_ver_name");
				info.mGameInfo.mCurVersionCode = GlobalUtil.getVersionCode(
						context, info.mGameInfo.mPackageName);
				info.mGameInfo.mCurVersionName = GlobalUtil.getVersionName(
						context, info.mGameInfo.mPackageName);
				info.mSupportNum = appJson.getInt("lovetime");
				// The stored support count is capped at 12, so a count of 30 becomes 12. The
				// supporter array is read only when the count is positive, and all its entries are
				// read regardless of the cap.
				if (info.mSupportNum > 0) {
					if (info.mSupportNum > 12) {
						info.mSupportNum = 12;
					}
					info.mFriendList = new ArrayList<FriendInfo>();
					JSONArray jsonLoveArray = appJson
							.getJSONArray("loveinfo");
					for (int m = 0; m < jsonLoveArray.length(); m++) {
						JSONObject loveJson = jsonLoveArray.getJSONObject(m);
						FriendInfo loveInfo = new FriendInfo();
						loveInfo.uid = loveJson.getLong("uid");
						loveInfo.icon_url = loveJson.getString("user_headpic");
						// Supporters without a positive uid are skipped.
						if (loveInfo.uid > 0) {
							info.mFriendList.add(loveInfo);
						}
					}
				}
				if (info.mUId > 0) {
					list.add(info);
				}
			}
		} catch (Exception e) {
			GlobalUtil.logV("parse json error:" + jsonResult);
			GlobalUtil.logE(e.getMessage(), e);
		}
		return list;
	}

	/**
	 * Reads app comments from "data". Numeric fields arrive as text and are converted with
	 * NumberUtil.toInt. Every parsed comment is added, without filtering.
	 */
	public static ArrayList<IDataItem> getCommentInfoList(String jsonResult,
			Context context) {
		ArrayList<IDataItem> list = new ArrayList<IDataItem>();
		try {
			JSONObject json = new JSONObject(jsonResult);
			JSONArray jsonArray = json.getJSONArray("data");
			int size = jsonArray.length();
			for (int i = 0; i < size; i++) {
				JSONObject commentJson = jsonArray.getJSONObject(i);
				Comment comment = new Comment();
				comment.mId = NumberUtil.toInt(commentJson.getString("commid"));
				comment.mUserId = NumberUtil.toInt(commentJson.getString("uid"));
				comment.mNickName = commentJson.getString("nickname");
				comment.mContent = commentJson.getString("content");
				comment.mSupport = NumberUtil.toInt(commentJson
						.getString("top_time"));
				comment.mStar = NumberUtil.toInt(commentJson.getString("star"));
				comment.mAppVerName = GlobalUtil.formatVersionName(commentJson
						.getString("apk_ver_name"));
				// "record_time" is optional and formatted by DateUtil when present. When it is
				// absent, mTime stays unset and the comment is still added.
				try {
					comment.mTime = DateUtil.formatDate(commentJson
							.getLong("record_time"));
				} catch (Exception e) {

				}
				list.add(comment);
			}
		} catch (Exception e) {
			GlobalUtil.logV("parse json error:" + jsonResult);
			GlobalUtil.logE(e.getMessage(), e);
		}
		return list;
	}

	/**
	 * Collects the "search_key" values from "data" in their original order, dropping repeats.
	 * ["a", "b", "a"] gives ["a", "b"]. Each contains check scans the list, so the cost grows with
	 * the square of the entry count.
	 */
	public static ArrayList<String> getSearchHotWordList(String jsonResult) {
		ArrayList<String> list = new ArrayList<String>();
		try {
			JSONObject json = new JSONObject(jsonResult);
			JSONArray jsonArray = json.getJSONArray("data");
			int size = jsonArray.length();
			for (int i = 0; i < size; i++) {
				JSONObject wordJson = jsonArray.getJSONObject(i);
				if (!list.contains(wordJson.getString("search_key"))) {
					list.add(wordJson.getString("search_key"));
				}
			}
		} catch (Exception e) {
			GlobalUtil.logV("parse json error:" + jsonResult);
			GlobalUtil.logE(e.getMessage(), e);
		}
		return list;
	}

	/**
	 * Reads suggested users from "data" with only id, nickname, gender and avatar URL.
	 */
	public static ArrayList<UserInfo> getUserSearchHotWordList(String jsonResult) {
		ArrayList<UserInfo> list = new ArrayList<UserInfo>();
		try {
			JSONObject json = new JSONObject(jsonResult);
			JSONArray jsonArray = json.getJSONArray("data");
			int size = jsonArray.length();
			for (int i = 0; i < size; i++) {
				JSONObject appJson = jsonArray.getJSONObject(i);
				UserInfo info = new UserInfo();
				info.mId = appJson.getLong("uid");
				info.mNickName = appJson.getString("nickname");
				info.mSex = appJson.getInt("gender");
				info.mIconUrl = appJson.getString("headpic_url");
				list.add(info);
			}
		} catch (Exception e) {
			GlobalUtil.logV("parse json error:" + jsonResult);
			GlobalUtil.logE(e.getMessage(), e);
		}
		return list;
	}

	/**
	 * Returns a two-slot array: slot 0 holds the list of games and slot 1 holds the top-level
	 * "count" as an Integer. The list is placed in slot 0 before parsing, so slot 0 is never null.
	 * Only games with a positive gid are added. On failure, slot 1 becomes 0 even if some games
	 * were already added.
	 */
	public static Object[] getSearchAppList(String jsonResult, Context context) {
		Object[] val = new Object[2];
		ArrayList<IDataItem> list = new ArrayList<IDataItem>();
		val[0] = list;
		try {
			JSONObject json = new JSONObject(jsonResult);
			// The count comes from the server, not from the list, so it can differ from the list's
			// size. For example, it may be 120 while one page holds 20 games.
			val[1] = json.getInt("count");
			JSONArray jsonArray = json.getJSONArray("data");
			int size = jsonArray.length();
			for (int i = 0; i < size; i++) {
				App item = new App();
				JSONObject appJson = jsonArray.getJSONObject(i);
				item.mGameId = appJson.getInt("gid");
				item.mName = appJson.getString("gname");
				item.mIconUrl = appJson.getString("icon_url");
				item.mDetailUrl = appJson.getString("game_detail_url");
				item.mRating = appJson.getInt("rating");
				item.mDownloadNum = appJson.getString("downloads");
				item.mFileUrl = appJson.getString("apk_url");
				item.mSize = appJson.getInt("file_size");
				item.mSizeText = FileUtil.formatFileSize(item.mSize);
				item.mPackageName = appJson.getString("apk_pkg_name");
				item.mVersionCode = appJson.getInt("apk_ver_code");
				item.mVersionName = appJson.getString("apk_ver_name");
				try {
					item.mGiftState = appJson.getInt("gift_show_way");
					item.mDLScore = appJson.getInt("score");
				} catch (Exception e) {
				
				}
				item.mCurVersionCode = GlobalUtil.getVersionCode(context,
						item.mPackageName);
				item.mCurVersionName = GlobalUtil.getVersionName(context,
						item.mPackageName);
				if (item.mGameId > 0) {
					list.add(item);
				}
			}

		} catch (Exception e) {
			GlobalUtil.logV("parse json error:" + jsonResult);
			GlobalUtil.logE(e.getMessage(), e);
			val[1] = 0;
		}
		return val;
	}

	/**
	 * Same two-slot array as getSearchAppList, with slot 0 holding UserInfo items and no filtering
	 * of entries.
	 */
	public static Object[] getSearchUserList(String jsonResult, Context context) {
		Object[] val = new Object[2];
		ArrayList<IDataItem> list = new ArrayList<IDataItem>();
		val[0] = list;
		try {
			JSONObject json = new JSONObject(jsonResult);
			val[1] = json.getInt("count");
			JSONArray jsonArray = json.getJSONArray("data");
			int size = jsonArray.length();
			for (int i = 0; i < size; i++) {
				UserInfo item = new UserInfo();
				JSONObject appJson = jsonArray.getJSONObject(i);
				item.mNickName = appJson.getString("nickname");
				item.mId = appJson.getLong("uid");
				item.mName = appJson.getString("username");
				item.mSex = appJson.getInt("gender");
				item.mIconUrl = appJson.getString("headpic_url");
				item.mSign = appJson.getString("signature");
				item.mAtte = appJson.getInt("attention_status");
				list.add(item);
			}

		} catch (Exception e) {
			GlobalUtil.logV("parse json error:" + jsonResult);
			GlobalUtil.logE(e.getMessage(), e);
			val[1] = 0;
		}
		return val;
	}

	/**
	 * Reads contacts from "data". Attention status, uid and nickname are read only when
	 * "is_member" is 1, so other entries keep only id, sort key and name. Its parameters are in
	 * the reverse order, Context first.
	 */
	public static ArrayList<IDataItem> getPhoneBookList(Context context,
			String jsonResult) {
		ArrayList<IDataItem> list = new ArrayList<IDataItem>();
		try {
			JSONObject json = new JSONObject(jsonResult);
			JSONArray jsonArray = json.getJSONArray("data");
			int size = jsonArray.length();
			for (int i = 0; i < size; i++) {
				JSONObject infoJson = jsonArray.getJSONObject(i);
				PBInfo info = new PBInfo();
				info.mId = infoJson.getInt("id");
				info.mSortAlpha = infoJson.getString("sort");
				info.mName = infoJson.getString("name");
				info.mIsMember = infoJson.getInt("is_member");
				if (1 == info.mIsMember) {
					info.mAttendType = infoJson.getInt("attention_status");
					info.mUserId = infoJson.getLong("uid");
					info.mNickName = infoJson.getString("nickname");
				}
				list.add(info);
			}
		} catch (Exception e) {
			GlobalUtil.logV("parse json error:" + jsonResult);
			GlobalUtil.logE(e.getMessage(), e);
		}
		return list;
	}

	/**
	 * Reads games that have updates from "data" and keeps those with a non-blank package name. The
	 * size, date, change log and score keys are optional. The last update date comes from
	 * "publish_time" here, while getAppList reads "last_up_time".
	 */
	public static ArrayList<IDataItem> getUpdateAppList(String jsonResult,
			Context context) {
		ArrayList<IDataItem> list = new ArrayList<IDataItem>();
		try {
			JSONObject json = new JSONObject(jsonResult);
			JSONArray jsonArray = json.getJSONArray("data");
			int size = jsonArray.length();
			for (int i = 0; i < size; i++) {
				JSONObject appJson = jsonArray.getJSONObject(i);
				App app = new App();
				app.mGameId = appJson.getInt("gid");
				app.mName = appJson.getString("gname");
				app.mIconUrl = appJson.getString("icon_url");
				app.mDetailUrl = appJson.getString("game_detail_url");
				app.mRating = appJson.getInt("rating");
				app.mDownloadNum = appJson.getString("downloads");
				app.mFileUrl = appJson.getString("apk_url");
				app.mPackageName = appJson.getString("apk_pkg_name");
				app.mVersionName = appJson.getString("apk_ver_name");
				app.mVersionCode = appJson.getInt("apk_ver_code");
				app.mSize = appJson.getInt("file_size");
				app.mSizeText = FileUtil.formatFileSize(app.mSize);
				app.mCategoryName = appJson.getString("cname");
				app.mCurVersionCode = GlobalUtil.getVersionCode(context,
						app.mPackageName);
				app.mCurVersionName = GlobalUtil.getVersionName(context,
						app.mPackageName);
				try {
					app.mDLScore = appJson.getInt("score");
				} catch (JSONException e) {
				}
				// The three upgrade fields share one try, so a missing "upgrade_pkg_size" leaves
				// the URL set but the size and size text unset.
				try {
					app.mUpgradePkgUrl = appJson.getString("upgrade_pkg_url");
					app.mUpgradePkgSize = appJson.getInt("upgrade_pkg_size");
					app.mUpgradePkgSizeText = FileUtil
							.formatFileSize(app.mUpgradePkgSize);
				} catch (Exception e) {

				}
				try {
					app.mLastUpdateDate = appJson.getLong("publish_time");
				} catch (Exception e) {

				}

				try {
					app.mUpdateDesc = appJson.getString("changelog");
				} catch (Exception e) {

				}

				if (!StringUtil.isEmptyOrWhitespace(app.mPackageName)) {
					list.add(app);
				}
			}
		} catch (Exception e) {
			GlobalUtil.logV("parse json error:" + jsonResult);
			GlobalUtil.logE(e.getMessage(), e);
		}
		return list;
	}

	/**
	 * Leaves the reading of fields to Update.create. Returns null when the text is not valid JSON,
	 * or when create throws.
	 */
	public static Update getClientUpdate(String jsonResult) {
		Update update = null;
		try {
			JSONObject json = new JSONObject(jsonResult);
			update = Update.create(json);
		} catch (Exception e) {
			GlobalUtil.logV("parse json error:" + jsonResult);
			GlobalUtil.logE(e.getMessage(), e);
		}
		return update;
	}

	/**
	 * Parses the game detail under data.gameinfo, with screenshots from data.imageinfo. The result
	 * is null only when the text, "data" or "gameinfo" cannot be read. After the App is created, a
	 * later missing key is logged and a partly filled App is returned. For example, a missing
	 * "gift_show_way" leaves giftInfo unset.
	 */
	public static App getAppDetail(String jsonResult, Context context) {
		App app = null;
		try {
			JSONObject json = new JSONObject(jsonResult);
			JSONObject jsonGameInfo = json.getJSONObject("data");
			json = jsonGameInfo.getJSONObject("gameinfo");
			app = new App();
			app.mGameId = json.getInt("gid");
			app.mName = json.getString("gname");
			app.mIconUrl = json.getString("icon_url");
			app.mRating = json.getInt("rating");
			app.mDownloadNum = json.getString("downloads");
			app.mSize = NumberUtil.toLong(json.getString("file_size"));
			app.mSizeText = FileUtil.formatFileSize(app.mSize);
			app.mCategoryName = json.getString("cname");
			app.mDescription = json.getString("description");
			app.mUpdateDesc = json.getString("changelog");
			app.mAuthor = json.getString("developer_name");
			try {
				app.mLastUpdateDate = json.getLong("last_up_time");
			} catch (Exception e) {

			}
			app.mFeeCode = json.getString("feecode");
			app.mSafeType = json.getInt("safe_status");
			app.mFileUrl = json.getString("apk_url");
			app.mPackageName = json.getString("apk_pkg_name");
			app.mVersionCode = NumberUtil.toInt(
					json.getString("apk_ver_code"), 0);
			app.mVersionName = GlobalUtil.formatVersionName(json
					.getString("apk_ver_name"));
			app.mCurVersionCode = GlobalUtil.getVersionCode(context,
					app.mPackageName);
			try {
				app.mDLScore = json.getInt("score");
			} catch (JSONException e) {
			}
			try {
				app.mStrategyUrl = json.getString("strategy");
			} catch (Exception e) {

			}
			try {
				JSONArray jsonArray = jsonGameInfo.getJSONArray("imageinfo");
				// At most four screenshots are kept, so six images give four. An empty array gives
				// empty arrays with no fallback.
				int size = Math.min(jsonArray.length(), 4);
				app.mSmallPicUrl = new String[size];
				app.mScreenshotUrls = new String[size];
				for (int i = 0; i < size; i++) {
					JSONObject picUrlJson = jsonArray.getJSONObject(i);
					app.mSmallPicUrl[i] = picUrlJson.getString("pic_url_small");
					app.mScreenshotUrls[i] = picUrlJson.getString("pic_url_big");
				}
			} catch (Exception e) {
				// The fallback runs only on an exception, such as a missing "imageinfo". It fills
				// two slots with the literal text "null".
				app.mSmallPicUrl = new String[2];
				app.mScreenshotUrls = new String[2];
				for (int i = 0; i < 2; i++) {
					app.mSmallPicUrl[i] = "null";
					app.mScreenshotUrls[i] = "null";
				}
			}
			GiftInfo giftInfo = new GiftInfo();
			giftInfo.giftShowState = json.getInt("gift_show_way");
			// As in getMyPhoneGames, the gift id and name are read only for show state 1.
			if(giftInfo.giftShowState == 1) {
				giftInfo.mId = json.getInt("gift_id");
				giftInfo.name = json.getString("gift_name");
			}
			
			app.giftInfo = giftInfo;
		} catch (Exception e) {
			GlobalUtil.logV("parse json error:" + jsonResult);
			GlobalUtil.logE(e.getMessage(), e);
		}
		return app;
	}

	/**
	 * Reads a game's player ranking from "data". Returns null if the text or the array cannot be
	 * read. After that, a bad entry keeps the users already added.
	 */
	public static ArrayList<IDataItem> getGameRankList(String jsonResult,
			Context context) {
		ArrayList<IDataItem> list = null;
		JSONObject json = null;
		try {
			json = new JSONObject(jsonResult);
			JSONArray jsonObject = json.getJSONArray("data");
			list = new ArrayList<IDataItem>();
			int size = jsonObject.length();
			for (int i = 0; i < size; i++) {
				JSONObject appJson = jsonObject.getJSONObject(i);
				UserInfo info = new UserInfo();
				info.mId = appJson.getLong("uid");
				info.mNickName = appJson.getString("nickname");
				info.mSex = appJson.getInt("gender");
				info.mIconUrl = appJson.getString("user_headpic");
				info.mSort = appJson.getInt("rank");
				info.mPlayTime = appJson.getInt("playnum");
				info.mPhoneType = appJson.getString("mtype");
				info.mAreaName = appJson.getString("city");
				info.mAtte = appJson.getInt("attention_status");
				list.add(info);
			}

		} catch (Exception e) {
			GlobalUtil.logV("parse json error:" + jsonResult);
			GlobalUtil.logE(e.getMessage(), e);
		}
		return list;
	}

	/**
	 * Reads push messages from "data", logging each type with Log.i. Unlike most methods here, any
	 * failure returns null, even after some messages were parsed.
	 */
	public static ArrayList<NotificationMessage> parserPushMessage(
			String jsonResult) {
		ArrayList<NotificationMessage> list = null;
		try {
			list = new ArrayList<NotificationMessage>();
			JSONArray jsonArray = new JSONObject(jsonResult)
					.getJSONArray("data");
			int size = jsonArray.length();
			for (int i = 0; i < size; i++) {
				JSONObject date = jsonArray.getJSONObject(i);
				NotificationMessage nMessage = new NotificationMessage();
				nMessage.nTypeId = date.getInt("type");
				nMessage.nTittle = date.getString("title");
				nMessage.nMessage = date.getString("content");
				Log.i("b364",
						"parserPushMessage type : "
								+ String.valueOf(nMessage.nTypeId));
				list.add(nMessage);
			}
		} catch (Exception e) {
			GlobalUtil.logV("parse json error:" + jsonResult);
			GlobalUtil.logE(e.getMessage(), e);
			list = null;
		}
		return list;
	}

	/**
	 * Reads game entries from "data" with the installed-version lookup. Every entry is added, and
	 * the rating is stored unhalved.
	 */
	public static ArrayList<IDataItem> getRecommendList(String jsonResult,
			Context context) {
		ArrayList<IDataItem> list = new ArrayList<IDataItem>();
		try {
			JSONObject json = new JSONObject(jsonResult);
			JSONArray jsonArray = json.getJSONArray("data");
			int size = jsonArray.length();
			for (int i = 0; i < size; i++) {
				JSONObject appJson = jsonArray.getJSONObject(i);
				App app = new App();
				app.mGameId = appJson.getInt("gid");
				app.mName = appJson.getString("gname");
				app.mIconUrl = appJson.getString("icon_url");
				app.mRating = appJson.getInt("rating");
				app.mDownloadNum = appJson.getString("downloads");
				app.mSize = appJson.getInt("file_size");
				app.mDetailUrl = appJson.getString("game_detail_url");
				app.mFileUrl = appJson.getString("apk_url");
				app.mPackageName = appJson.getString("apk_pkg_name");
				app.mVersionCode = NumberUtil.toInt(
						appJson.getString("apk_ver_code"), 0);
				app.mVersionName = GlobalUtil.formatVersionName(appJson
						.getString("apk_ver_name"));
				app.mCurVersionCode = GlobalUtil.getVersionCode(context,
						app.mPackageName);
				app.mCurVersionName = GlobalUtil.getVersionName(context,
						app.mPackageName);
				list.add(app);
			}

		} catch (Exception e) {
			GlobalUtil.logV("parse json error:" + jsonResult);
			GlobalUtil.logE(e.getMessage(), e);
		}
		return list;
	}

	/**
	 * Returns true only when "is_exist" is 0. A response that cannot be parsed also gives false,
	 * the same as a name that is already taken.
	 */
	public static boolean getCheckNameState(String jsonResult, Context context) {
		boolean state = false;
		try {
			JSONObject json = new JSONObject(jsonResult);
			json = json.getJSONObject("data");
			int flag = json.getInt("is_exist");
			if (flag == 0) {
				state = true;
			}
		} catch (Exception e) {
			GlobalUtil.logV("parse json error:" + jsonResult);
			GlobalUtil.logE(e.getMessage(), e);
		}
		return state;
	}

	/**
	 * Same rule as getCheckNameState: true only for "is_exist" 0, false on any failure.
	 */
	public static boolean getCheckNickNameState(String jsonResult,
			Context context) {
		boolean state = false;
		try {
			JSONObject json = new JSONObject(jsonResult);
			json = json.getJSONObject("data");
			int flag = json.getInt("is_exist");
			if (flag == 0) {
				state = true;
			}
		} catch (Exception e) {
			GlobalUtil.logV("parse json error:" + jsonResult);
			GlobalUtil.logE(e.getMessage(), e);
		}
		return state;
	}

	/**
	 * Returns data.spcode, or null when it cannot be read.
	 */
	public static String getSmsCode(String jsonResult, Context context) {
		String code = null;
		JSONObject json;
		try {

			json = new JSONObject(jsonResult);
			json = json.getJSONObject("data");
			code = json.getString("spcode");
		} catch (Exception e) {
			GlobalUtil.logV("parse json error:" + jsonResult);
			GlobalUtil.logE(e.getMessage(), e);
		}
		return code;
	}

	/**
	 * Reads nearby users from "data", storing the "distance" text in mDes. Returns null only when
	 * the text itself is not valid JSON, and an empty list when "data" is missing.
	 */
	public static ArrayList<UserInfo> getPlayerNearList(String jsonResult,
			Context context) {
		ArrayList<UserInfo> list = null;
		try {
			JSONObject json = new JSONObject(jsonResult);
			list = new ArrayList<UserInfo>();
			JSONArray otherjsonArray = json.getJSONArray("data");
			int size = otherjsonArray.length();
			for (int i = 0; i < size; i++) {
				JSONObject appJson = otherjsonArray.getJSONObject(i);
				UserInfo info = new UserInfo();
				info.mId = appJson.getLong("uid");
				info.mNickName = appJson.getString("nickname");
				info.mSex = appJson.getInt("gender");
				info.mIconUrl = appJson.getString("user_headpic");
				info.mSign = appJson.getString("signature");
				info.mAtte = appJson.getInt("attention_status");
				info.mAge = appJson.getInt("age");
				info.mDes = appJson.getString("distance");
				list.add(info);
			}
		} catch (Exception e) {
			GlobalUtil.logV("parse json error:" + jsonResult);
			GlobalUtil.logE(e.getMessage(), e);
		}
		return list;
	}

	/**
	 * Parses the Sina Weibo friend list JSON.
	 */
	public static UserCursor getSinaWeiBoFriends(String json) {
		// Builds a UserCursor from the "users" array and "total_number". Any JSONException,
		// including one partway through the array, discards the users already read and returns
		// null.
		UserCursor userCursor = null;
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONArray array = jsonObject.getJSONArray("users");
			userCursor = new UserCursor();
			userCursor.userList = new ArrayList<UserInfo>();
			userCursor.totalNumber = jsonObject.getInt("total_number");
			for (int i = 0; i < array.length(); i++) {
				UserInfo user = new UserInfo();
				JSONObject object = array.getJSONObject(i);
				user.openId = object.getString("id");
				user.mNickName = object.getString("name");
				user.mIconUrl = object.getString("profile_image_url");
				String gender = object.getString("gender");
				// Gender "m" maps to 0, and any other value, such as "f", maps to 1.
				user.mSex = "m".equals(gender) ? 0 : 1;
				userCursor.userList.add(user);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			userCursor = null;
		}

		return userCursor;
	}

	/**
	 * Parses the Tencent Weibo friend list JSON.
	 */
	public static UserCursor getTencentWeiBoFriends(String json) {
		// Returns a cursor only when "msg" is "ok", and null otherwise or on any parse error. The
		// next start position from the response is kept in nextCursor, for requesting the
		// following page.
		UserCursor cursor = null;
		try {
			JSONObject jsonObject = new JSONObject(json);
			String msg = jsonObject.getString("msg");
			if ("ok".equals(msg)) {
				cursor = new UserCursor();
				JSONObject jsonData = jsonObject.getJSONObject("data");
				cursor.totalNumber = jsonData.getInt("totalnum");
				cursor.nextCursor = jsonData.getInt("nextstartpos");
				JSONArray jsonArray = jsonData.getJSONArray("info");
				ArrayList<UserInfo> usArrayList = new ArrayList<UserInfo>();
				for (int i = 0; i < jsonArray.length(); i++) {
					UserInfo userInfo = new UserInfo();
					JSONObject userJsonObject = jsonArray.getJSONObject(i);
					String headUrl = userJsonObject.getString("headurl");
					// "".endsWith(headUrl) is true only when headUrl is empty, in which case a
					// fixed default avatar address is used. Otherwise "/50" is appended, so "x"
					// becomes "x/50".
					if ("".endsWith(headUrl)) {
						userInfo.mIconUrl = "http://mat1.gtimg.com/www/mb/img/p1/head_normal_50.png";
					} else {
						userInfo.mIconUrl = headUrl + "/50";
					}
					userInfo.mNickName = userJsonObject.getString("nick");
					userInfo.mName = userJsonObject.getString("name");
					userInfo.openId = userJsonObject.getString("openid");
					usArrayList.add(userInfo);
				}
				cursor.userList = usArrayList;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			cursor = null;
		}
		return cursor;
	}

	/**
	 * Marks the Weibo friends in the given list who already use the app.
	 */
	public static ArrayList<UserInfo> getWeiBoInstallFriends(String json, ArrayList<UserInfo> userList) {
		// Updates the given userList in place and returns that same list. Each response entry is
		// matched to local users by openId, and matches are marked as installed and get the
		// server's uid, attention status and a labelled name. Each entry scans the whole list, so
		// the cost is entries times users. On failure, matches made so far stay applied.
		try {
			JSONObject jsonObject = new JSONObject(json);
			String msg = jsonObject.getString("status");
			if ("ok".equals(msg)) {
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject object = jsonArray.getJSONObject(i);
					String openId = object.getString("openid");
					Long uid = object.getLong("uid");
					// The server nickname plus a fixed suffix is stored in mName, while mNickName
					// is left as it was.
					String nickName = object.getString("nickname")
							+ "   \u6b63\u5728\u4f7f\u7528\u641c\u72d0\u6e38\u620f\u4e2d\u5fc3";
					int attType = object.getInt("attention_status");
					for (UserInfo userInfo : userList) {
						if (userInfo.openId.equals(openId)) {
							userInfo.mInstallSoft = true;
							userInfo.mId = uid;
							userInfo.mName = nickName;
							userInfo.mAtte = attType;
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return userList;
	}

	/**
	 * Returns null when the JSON cannot be parsed or a required key is missing. Returns an empty
	 * list when "status" is not "ok". Gifts from this list are tagged with type 0.
	 */
	public static ArrayList<GiftInfo> parserGiftList(String json) {
		ArrayList<GiftInfo> list = null;
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(json);
			list = new ArrayList<GiftInfo>();
			String msg = jsonObject.getString("status");
			if ("ok".equals(msg)) {
				JSONObject jsonObjectData = jsonObject.getJSONObject("data");
				JSONArray array = jsonObjectData.getJSONArray("gift_info");
				for (int i = 0; i < array.length(); i++) {
					GiftInfo giftInfo = new GiftInfo();
					// The account score sits beside the gift array, and only the first gift
					// carries it. Later gifts keep the default.
					if(i == 0)
						giftInfo.score = jsonObjectData.getInt("score");
					JSONObject object = array.getJSONObject(i);
					giftInfo.mId = object.getInt("gift_id");
					giftInfo.name = object.getString("gift_name");
					giftInfo.iconUrl = object.getString("gift_icon");
					giftInfo.declare = object.getString("instruction");
					giftInfo.sum = object.getInt("total_num");
					giftInfo.surplus = object.getInt("remain_num");
					// The start and end times are multiplied by 1000 before being formatted by
					// DateUtil.
					giftInfo.startTime = DateUtil.giftEndTime(object.getLong("start_time") * 1000);
					giftInfo.endTime = DateUtil.giftEndTime(object.getLong("end_time") * 1000);
					giftInfo.state = object.getInt("gift_status");
					giftInfo.original = object.getInt("original_price");
					giftInfo.current = object.getInt("current_price");
					giftInfo.type = 0;
					// A GameInfo App is attached before its keys are read, so every gift has one.
					// A missing package or game name only leaves those fields empty.
					try {
						giftInfo.gameInfo = new App();
						giftInfo.gameInfo.mPackageName = object.getString("apk_pkg_name");
						giftInfo.gameInfo.mName = object.getString("gname");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					list.add(giftInfo);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}

	public static GiftRobResultInfo getRobGiftResult(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			String msg = jsonObject.getString("status");
			if ("ok".equals(msg)) {
				GiftRobResultInfo result = new GiftRobResultInfo();
				result.resultCode = jsonObject.getInt("code");
				result.resultStr = jsonObject.getString("errmsg");
				return result;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same parsing as parserGiftList without the game fields. Items are tagged with type 1, so
	 * callers can tell the two lists apart.
	 */
	public static ArrayList<GiftInfo> parserPrepaidList(String json) {
		ArrayList<GiftInfo> list = null;
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(json);
			list = new ArrayList<GiftInfo>();
			String msg = jsonObject.getString("status");
			if ("ok".equals(msg)) {
				JSONObject jsonObjectData = jsonObject.getJSONObject("data");
				JSONArray array = jsonObjectData.getJSONArray("gift_info");
				for (int i = 0; i < array.length(); i++) {
					GiftInfo giftInfo = new GiftInfo();
					if(i == 0)
						giftInfo.score = jsonObjectData.getInt("score");
					JSONObject object = array.getJSONObject(i);
					giftInfo.mId = object.getInt("gift_id");
					giftInfo.name = object.getString("gift_name");
					giftInfo.iconUrl = object.getString("gift_icon");
					giftInfo.declare = object.getString("instruction");
					giftInfo.sum = object.getInt("total_num");
					giftInfo.surplus = object.getInt("remain_num");
					giftInfo.startTime = DateUtil.giftEndTime(object.getLong("start_time") * 1000);
					giftInfo.endTime = DateUtil.giftEndTime(object.getLong("end_time") * 1000);
					giftInfo.state = object.getInt("gift_status");
					giftInfo.original = object.getInt("original_price");
					giftInfo.current = object.getInt("current_price");
					giftInfo.type = 1;
					list.add(giftInfo);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}

	/**
	 * Reads gifts the user already owns from "data". Returns null on a missing required key, which
	 * drops any items parsed before it.
	 */
	public static ArrayList<GiftInfo> parserMyTreasureList(String json) {
		ArrayList<GiftInfo> list = null;
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(json);
			list = new ArrayList<GiftInfo>();
			JSONArray array = jsonObject.getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				GiftInfo treasureInfo = new GiftInfo();
				JSONObject object = array.getJSONObject(i);
				treasureInfo.mId = object.getInt("gift_id");
				treasureInfo.flowId = object.getInt("flow_id");
				treasureInfo.name = object.getString("gift_name");
				treasureInfo.iconUrl = object.getString("gift_icon");
				treasureInfo.type = object.getInt("treasure_type");
				// Type 1 stores the "active_code" in number. Any other type stores the
				// "receive_phone" value there instead.
				if(treasureInfo.type == 1) {
					treasureInfo.number = object.getString("active_code");
				} else {
					treasureInfo.number = object.getString("receive_phone");
				}
				treasureInfo.gotTime = DateUtil.giftEndTime(object.getLong("get_time") * 1000);
				list.add(treasureInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}

	/**
	 * Returns null on a missing required key or bad JSON. When "status" is not "ok", it returns an
	 * empty GiftInfo rather than null. The gift comes from data.giftinfo and its game from
	 * data.gameinfo, along with the installed version found through the Context.
	 */
	public static GiftInfo getGiftDetailInfo(String jsonResult,
			Context context ) {
		JSONObject jsonObject = null;
		GiftInfo info = new GiftInfo();
		try {
			jsonObject = new JSONObject(jsonResult);
			String msg = jsonObject.getString("status");
			if ("ok".equals(msg)) {
				JSONObject jsonData = jsonObject.getJSONObject("data");
				JSONObject jsonGift = jsonData.getJSONObject("giftinfo");
				info.mId =  jsonGift.getInt("gift_id");
				info.name = jsonGift.getString("gift_name");
				info.declare = jsonGift.getString("instruction");
				info.iconUrl = jsonGift.getString("gift_icon");
				info.sum = jsonGift.getInt("total_num");
				info.surplus = jsonGift.getInt("remain_num");
				info.startTime = DateUtil.giftEndTime(jsonGift.getLong("start_time") * 1000);
				info.endTime = DateUtil.giftEndTime(jsonGift.getLong("end_time") * 1000);
				info.state = jsonGift.getInt("gift_status");
				info.content = jsonGift.getString("gift_desc");
				info.note = jsonGift.getString("info");
				// The two prices are optional, and a missing original price also skips the current
				// one.
				try {
					info.original = jsonGift.getInt("original_price");
					info.current = jsonGift.getInt("current_price");
				} catch (Exception e) {
					
				}
				JSONObject jsonGame = jsonData.getJSONObject("gameinfo");
				info.gameInfo = new App();
				info.gameInfo.mGameId = jsonGame.getInt("gid");
				info.gameInfo.mName = jsonGame.getString("gname");
				info.gameInfo.mPackageName = jsonGame.getString("apk_pkg_name");
				info.gameInfo.mIconUrl = jsonGame.getString("icon_url");
				info.gameInfo.mRating = jsonGame.getInt("rating");
				info.gameInfo.mDownloadNum = jsonGame.getString("downloads");
				info.gameInfo.mFileUrl = jsonGame.getString("apk_url");
				info.gameInfo.mDetailUrl = jsonGame.getString("game_detail_url");
				info.gameInfo.mPackageName = jsonGame.getString("apk_pkg_name");
				info.gameInfo.mVersionName = jsonGame.getString("apk_ver_name");
				info.gameInfo.mVersionCode = jsonGame.getInt("apk_ver_code");
				info.gameInfo.mSize = jsonGame.getInt("file_size");
				info.gameInfo.mSizeText = FileUtil.formatFileSize(info.gameInfo.mSize);
				info.gameInfo.mCategoryName = jsonGame.getString("cname");
				info.gameInfo.mFeeCode = jsonGame.getString("feecode");
				info.gameInfo.mSafeType = jsonGame.getInt("safe_status");
				info.gameInfo.mAuthor = jsonGame.getString("developer_name");
				info.gameInfo.mDescription = jsonGame.getString("description");
				try {
					info.gameInfo.mDLScore = jsonGame.getInt("score");
				} catch (JSONException e) {
					
				}
				info.gameInfo.mCurVersionCode = GlobalUtil.getVersionCode(context, info.gameInfo.mPackageName);
				info.gameInfo.mCurVersionName = GlobalUtil.getVersionName(context, info.gameInfo.mPackageName);
				
				try {
					info.gameInfo.mUpgradePkgUrl = jsonGame.getString("upgrade_pkg_url");
				} catch (Exception e) {

				}

				try {
					info.gameInfo.mLastUpdateDate = jsonGame.getLong("publish_time");
				} catch (Exception e) {

				}

				try {
					info.gameInfo.mUpdateDesc = jsonGame.getString("changelog");
				} catch (Exception e) {

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return info;
	}

	/**
	 * Like getGiftDetailInfo, but the gift fields sit directly under "data" and no game is read.
	 * An empty GiftInfo is returned when "status" is not "ok".
	 */
	public static GiftInfo getGiftCardDetailInfo(String jsonResult,
			Context context) {
		JSONObject jsonObject = null;
		GiftInfo info = new GiftInfo();
		try {
			jsonObject = new JSONObject(jsonResult);
			String msg = jsonObject.getString("status");
			if ("ok".equals(msg)) {
				JSONObject jsonGift = jsonObject.getJSONObject("data");
				info.mId = jsonGift.getInt("gift_id");
				info.name = jsonGift.getString("gift_name");
				info.declare = jsonGift.getString("instruction");
				info.iconUrl = jsonGift.getString("gift_icon");
				info.sum = jsonGift.getInt("total_num");
				info.surplus = jsonGift.getInt("remain_num");
				info.startTime = DateUtil.giftEndTime(jsonGift.getLong("start_time") * 1000);
				info.endTime = DateUtil.giftEndTime(jsonGift.getLong("end_time") * 1000);
				info.state = jsonGift.getInt("gift_status");
				info.content = jsonGift.getString("gift_desc");
				info.note = jsonGift.getString("info");
				try {
					info.original = jsonGift.getInt("original_price");
					info.current = jsonGift.getInt("current_price");
				} catch (Exception e) {

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return info;
	}

	/**
	 * Reads the sign-in reward from "data". The "pop_title" value is stored as loginDays, and each
	 * "score_info" entry records a score, its description and its collection status. Any missing
	 * key returns null.
	 */
	public static SignInResult getSignInScore(String jsonResult) {
		SignInResult result = null;
		try {
			JSONObject jsonData = new JSONObject(jsonResult)
					.getJSONObject("data");
			result = new SignInResult();
			result.loginDays = jsonData.getInt("pop_title");
			result.status = jsonData.getInt("status_code");
			result.scoreList = new ArrayList<ScoreInfo>();
			JSONArray jsonArray = jsonData.getJSONArray("score_info");
			for (int i = 0; i < jsonArray.length(); i++) {
				ScoreInfo scoreInfo = new ScoreInfo();
				JSONObject object = jsonArray.getJSONObject(i);
				scoreInfo.score = object.getInt("score");
				scoreInfo.desc = object.getString("score_desc");
				scoreInfo.getStatus = object.getInt("get_status");
				result.scoreList.add(scoreInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result = null;
		}

		return result;
	}

	/**
	 * Reads the status code, granted score and message from the top level, not from "data".
	 * Returns null if any of the three is missing.
	 */
	public static GetScoreResult getScoreResult(String jsonResult) {
		GetScoreResult result = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonResult);
			result = new GetScoreResult();
			result.status = jsonObject.getInt("status_code");
			result.got_score = jsonObject.getInt("real_score");
			result.desc = jsonObject.getString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * Starts from a fixed fallback message, which is kept when the text cannot be parsed or has no
	 * "msg".
	 */
	public static String getScoreResultDesc(String jsonResult) {
		String message = "\u9886\u53d6\u79ef\u5206\u5931\u8d25";
		try {
			JSONObject jsonObject = new JSONObject(jsonResult);
			message = jsonObject.getString("msg");
		} catch (JSONException e) {
			e.printStackTrace();

		}
		return message;
	}

	/**
	 * Returns the top-level status code and message, or null if either is missing.
	 */
	public static GetCardPswResultInfo parserCardAndPassword(String jsonResult) {
		GetCardPswResultInfo result = null;
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(jsonResult);
			result = new GetCardPswResultInfo();
			result.statusCode = jsonObject.getInt("status_code");
			result.message = jsonObject.getString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * Reads the user's score, the expiry date and the upper limit from "data", plus the list of
	 * score rules. The expiry value is multiplied by 1000 and formatted with DateUtil.ysdf. Any
	 * missing key returns null.
	 */
	public static ScoreRuleInfo parserScoreRule(String jsonResult) {
		ScoreRuleInfo scoreRule = null;
		try {
			JSONObject jsonData = new JSONObject(jsonResult)
					.getJSONObject("data");
			scoreRule = new ScoreRuleInfo();
			scoreRule.myScore = jsonData.getInt("score");
			scoreRule.expiryDate = DateUtil.ysdf.format(jsonData
					.getLong("expiry_date") * 1000);
			scoreRule.scoreLimit = jsonData.getInt("upper_limit");
			JSONArray jsonArray = jsonData.getJSONArray("score_info");
			scoreRule.scoreRuleList = new ArrayList<ScoreRule>();
			for (int i = 0; i < jsonArray.length(); i++) {
				ScoreRule scoreInfo = new ScoreRule();
				JSONObject object = jsonArray.getJSONObject(i);
				scoreInfo.score = object.getInt("score");
				scoreInfo.description = object.getString("opt_desc");
				scoreInfo.type = object.getInt("opt_type");
				scoreRule.scoreRuleList.add(scoreInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			scoreRule = null;
		}

		return scoreRule;
	}

	/**
	 * Returns data.score, or 0 when it cannot be read, so a failed parse looks the same as a zero
	 * score.
	 */
	public static int parserDownloadGetScore(String jsonResult) {
		int score = 0;
		try {
			JSONObject jsonObject = new JSONObject(jsonResult);
			jsonObject = jsonObject.getJSONObject("data");
			score = jsonObject.getInt("score");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return score;
	}
}
