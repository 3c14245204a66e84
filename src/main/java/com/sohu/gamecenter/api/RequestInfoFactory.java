/*
 * Builds RequestInfo objects for the client's server API. Each builder assembles a JSON body and
 * pairs it with a POST to a URL that getURL forms from a string resource base plus an endpoint
 * path; most bodies nest their fields in a "condition" object inside an outer object. Many
 * builders read the stored user through UserInfoUtil and send uid 0 when none exists, and several
 * add device data from DeviceUtil or pass keys and credentials through RsaUtil.encrypt first. JSON
 * failures are logged and swallowed, so a request still comes back with whatever body was built up
 * to the failure. The attention builders also change the locally saved follow count, and
 * getTabIdByRequestInfo reads a tab id back out of an already built request.
 */
package com.sohu.gamecenter.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;

import com.sohu.gamecenter.Constants;
import com.sohu.gamecenter.R;
import com.sohu.gamecenter.SohuApplication;
import com.sohu.gamecenter.cache.RequestInfo;
import com.sohu.gamecenter.cache.ResMethod;
import com.sohu.gamecenter.cache.ResType;
import com.sohu.gamecenter.model.App;
import com.sohu.gamecenter.model.IDataItem;
import com.sohu.gamecenter.player.PersonalInfo.UserInfoUtil;
import com.sohu.gamecenter.player.db.NativeGameDao;
import com.sohu.gamecenter.player.model.PBInfo;
import com.sohu.gamecenter.player.model.UserInfo;
import com.sohu.gamecenter.util.ApkUtil;
import com.sohu.gamecenter.util.DeviceUtil;
import com.sohu.gamecenter.util.FileMd5;
import com.sohu.gamecenter.util.GlobalUtil;
import com.sohu.gamecenter.util.LogUtil;
import com.sohu.gamecenter.util.NetworkUtil;
import com.sohu.gamecenter.util.PhoneInfoUtil;
import com.sohu.gamecenter.util.RsaUtil;
import com.sohu.gamecenter.util.StringUtil;
import com.sohu.vgo.VgoPlatform;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no mutable state of its own: its only fields are key-name constants, and every builder
 * creates fresh JSON objects on each call and hands them to a new RequestInfo.
 */
public class RequestInfoFactory {
	
	//filterkey
	public static final String TAG_ONE_TABID = "one_tabid";
	public static final String TAG_ONE_TAB_NAME = "one_tab_name";
	public static final String TAG_TWO_TABID = "two_tabid";
	public static final String TAG_TWO_TAB_NAME = "two_tab_name";
	public static final String TAG_MENU_ID = "menu_id";
	public static final String TAG_MENU_NAME = "menu_name";
	public static final String TAG_START ="start";
	public static final String TAG_NEXT_NUM = "next_num";
	
	public static final String TAG_TOPIC_TYPE = "topic_type";
	public static final String TAG_ID = "id";
	public static final String TAG_NAME = "name";
	public static final String TAG_DATETIME = "datetime";
	public static final String TAG_CURRENT_APP_VER_CODE = "current_app_ver_code";
	public static final String TAG_CURRENT_APP_VER_NAME = "current_app_ver_name";
	public static final String TAG_APP_NAME = "app_name";
	public static final String TAG_APP_PKG_NAME = "app_pkg_name";
	public static final String TAG_APP_VER_NAME = "app_ver_name";
	public static final String TAG_APP_VER_CODE = "app_ver_code";
	public static final String TAG_SIZE = "size";
	public static final String TAG_DOWN_TIME = "downtime";
	
	
	/**
	 * TAG_APPINFO is the top-level array key used by the package-list builders, while TAG_CONTENT,
	 * TAG_CONTACT and TAG_STAR are written inside the nested condition object of the comment,
	 * feedback, invite and share bodies.
	 */
	public static final String TAG_APPID = "appid";
	public static final String TAG_APPINFO = "appinfo";
	public static final String TAG_KEYWORD = "keyword";
	public static final String TAG_SEARCH_TYPE = "search_type";
	public static final String TAG_LONGTIME = "longtime";
	public static final String TAG_COMMENT_ID = "comment_id";
	public static final String TAG_CONTENT = "content";
	public static final String TAG_STAR = "star";
	public static final String TAG_DOWNLOAD_CHANNEL = "download_channel";
	public static final String TAG_DOWNLOAD = "download";
	public static final String TAG_INSTALL = "install";
	public static final String TAG_QUERY_CHANNEL = "query_channel";
	public static final String TAG_STARTTIME = "starttime";
	public static final String TAG_ENDTIME = "endtime";
	public static final String TAG_CONTACT = "contact";
	
	//请求应用列表
	public static RequestInfo getAppListRequest(Context context, int one_tabid,String one_tab_name, 
			int two_tabid,String two_tab_name, int menu_id, String menu_name,int start, int next_num) {
		// Flat body: the tab, menu and paging keys sit at the top level with no condition wrapper,
		// unlike the path-style endpoints further down. A null tab or menu name is simply left
		// out, because org.json's put with a null value removes the key instead of storing null.
		JSONObject postValues = new JSONObject();
		try {
			postValues.put(TAG_ONE_TABID, one_tabid);
			postValues.put(TAG_ONE_TAB_NAME, one_tab_name);
			postValues.put(TAG_TWO_TABID, two_tabid);
			postValues.put(TAG_TWO_TAB_NAME, two_tab_name);
			postValues.put(TAG_MENU_ID, menu_id);
			postValues.put(TAG_MENU_NAME, menu_name);
			postValues.put(TAG_START, start);
			postValues.put(TAG_NEXT_NUM, next_num);

		} catch (JSONException e) {
			GlobalUtil.logE(e.getLocalizedMessage(), e);
		}
		// Every RequestInfo built in this class is an api-type POST with the same trailing
		// arguments 1, -2 and null; only the URL and the body differ between builders.
		return new RequestInfo(ResType.api, ResMethod.post,getURL(context,"tab_list.php"), 1, -2, null, postValues);
	}
	
	/**
	 * A null array produces an empty body with no appinfo key at all, while an empty array sends
	 * an empty appinfo list. Each entry carries the package name and an empty display name.
	 */
	public static RequestInfo getAppListRequest(Context context, String[] packageNames) {
		JSONObject postValues = new JSONObject();
		if (packageNames != null) {
			JSONArray jsonArray = new JSONArray();
			for (String packageName : packageNames) {
				// The try sits inside the loop, so a failure on one package drops only that entry
				// and the remaining names are still added.
				try {
					JSONObject json = new JSONObject();
					json.put(TAG_NAME, "");
					json.put("pkg_name", packageName);
					jsonArray.put(json);
				} catch (Exception e) {
					GlobalUtil.logE(e.getLocalizedMessage(), e);
				}
			}
			try {
				postValues.put(TAG_APPINFO, jsonArray);
			} catch (JSONException e) {
				GlobalUtil.logE(e.getLocalizedMessage(), e);
			}
		}
		return new RequestInfo(ResType.api, ResMethod.post,
				getURL(context,"getmglist.php"), 1, -2, null, postValues);
	}

	//请求专题列表
	public static RequestInfo getSpecAppListRequest(Context context, int one_tabid,
			String one_tab_name, int two_tabid, String two_tab_name) {
		// Same flat top-level layout as the tab list request, with only the two tab levels and no
		// menu or paging fields.
		JSONObject postValues = new JSONObject();
		try {
			postValues.put(TAG_ONE_TABID, one_tabid);
			postValues.put(TAG_ONE_TAB_NAME, one_tab_name);
			postValues.put(TAG_TWO_TABID, two_tabid);
			postValues.put(TAG_TWO_TAB_NAME,two_tab_name);
		} catch (JSONException e) {
			GlobalUtil.logE(e.getLocalizedMessage(), e);
		}
		return new RequestInfo(ResType.api, ResMethod.post, getURL(context,"topic_list.php"), 1, -2, null, postValues);
	}
	//专题详情
	public static RequestInfo getSpecDetailRequest(Context context, int one_tabid, String one_tab_name,
			int two_tabid, String two_tab_name, String topic_type,String id, String name,int start,int next_num) {
		// Shares the topic_detail.php endpoint with getTopicInfoRequest, but takes topic_type and
		// id as strings and adds the start and next_num paging window.
		JSONObject postValues = new JSONObject();
		try {
			postValues.put(TAG_ONE_TABID, one_tabid);
			postValues.put(TAG_ONE_TAB_NAME, one_tab_name);
			postValues.put(TAG_TWO_TABID, two_tabid);
			postValues.put(TAG_TWO_TAB_NAME,two_tab_name);
			postValues.put(TAG_TOPIC_TYPE, topic_type);
			postValues.put(TAG_ID, id);
			postValues.put(TAG_NAME, name);
			postValues.put(TAG_START, start);
			postValues.put(TAG_NEXT_NUM, next_num);
		} catch (JSONException e) {
			GlobalUtil.logE(e.getLocalizedMessage(), e);
		}
		return new RequestInfo(ResType.api, ResMethod.post, getURL(context,"topic_detail.php"),
				1, -2, null, postValues);
	}
	public static RequestInfo getRegistDevIdRequest(Context context){
		// The body is an empty JSON object, so the endpoint receives no fields from this builder.
		JSONObject postValues = new JSONObject();
		return new RequestInfo(ResType.api, ResMethod.post,
				getURL(context,"reg.php"), 1, -2, null, postValues);
	}
	
	//请求游戏专题
	public static RequestInfo getTopicInfoRequest(Context context, int one_tabid, String one_tab_name
			,int two_tabid, String two_tab_name,int topic_type ,int id ,String name) {
		// Posts to the same endpoint as getSpecDetailRequest, but topic_type and id go out as JSON
		// numbers and no paging window is sent. This one catches any Exception rather than only
		// JSONException.
		JSONObject postValues = new JSONObject();
		try {
			postValues.put(TAG_ONE_TABID, one_tabid);
			postValues.put(TAG_ONE_TAB_NAME, one_tab_name);
			postValues.put(TAG_TWO_TABID, two_tabid);
			postValues.put(TAG_TWO_TAB_NAME, two_tab_name);
			postValues.put(TAG_TOPIC_TYPE, topic_type);
			postValues.put(TAG_ID, id);
			postValues.put(TAG_NAME, name);
		} catch (Exception e) {
			GlobalUtil.logE(e.getLocalizedMessage(), e);
		}

		return new RequestInfo(ResType.api, ResMethod.post,getURL(context,"topic_detail.php"), 1, -2, null, postValues);
	}
	
	public static RequestInfo getClientCheckUpdateRequest(Context context) {
		// Passes the application context, so the version lookups in getUpdateRequestSelf run
		// against it instead of against whatever context the caller holds.
		return getUpdateRequestSelf(context.getApplicationContext());
	}
	private static int getPageNum(int start, int count){
		int pageNum = start/count+1;
		if(start%count>0){
			pageNum++;
		}
		return pageNum;
	}
	
	/**
	 * Recovers the tab id that the recommend, rank and category builders put at the top level next
	 * to condition. getString converts a numeric value to text, so a body {"two_tabid":5} yields
	 * "5" and then 5. A null mPostValues skips the lookup, and a body without the key throws
	 * JSONException, which is logged; both cases return -1.
	 */
	public static int getTabIdByRequestInfo(RequestInfo requestInfo) {
		int tabId = -1;
		try {
			JSONObject jObject = requestInfo.mPostValues;
			if (jObject != null) {
				tabId = Integer.valueOf(jObject.getString(TAG_TWO_TABID));
			}
		} catch (Exception e) {
			GlobalUtil.logV("getTabIdByRequestInfo json error:"+requestInfo.mPostValues);
			GlobalUtil.logE(e.getMessage(), e);
		}
		return tabId;
	}
	
	/**
	 * The path is appended verbatim to the resource string with no separator inserted. Paths here
	 * are either "*.php" names or slash-separated routes such as "res/upgrade/getupgradeapp".
	 */
	public static String getURL(Context context,String php_name){
		String url = context.getString(R.string.sohu_store_service_string)+ php_name;
		return url;
	}

	/**
	 * Collects every installed package that is neither a system app nor this client itself. Each
	 * one is sent with its label, package name and version code and name under appinfo, for the
	 * upgrade endpoint.
	 */
	public static RequestInfo getCanManageGameRequest(Context context) {
		JSONObject postValues = new JSONObject();

		PackageManager pm = context.getPackageManager();
		// Flag 0 asks for no extra metadata, so each kept entry is looked up again with
		// getPackageInfo to obtain its version code and name.
		List<ApplicationInfo> installedList = pm.getInstalledApplications(0);
		if (installedList != null) {
			JSONArray jsonArray = new JSONArray();
			for (ApplicationInfo info : installedList) {
				if (!ApkUtil.isSystemApp(info)
						&& !StringUtil.equals(info.packageName, Constants.PACKAGE_NAME)) {
					try {
						PackageInfo pi = pm.getPackageInfo(info.packageName, 0);

						JSONObject json = new JSONObject();
						json.put(TAG_APP_NAME, info.loadLabel(pm).toString());
						json.put(TAG_APP_PKG_NAME, info.packageName);
						json.put(TAG_APP_VER_CODE, pi.versionCode);
						json.put(TAG_APP_VER_NAME, pi.versionName);
						jsonArray.put(json);
					} catch (PackageManager.NameNotFoundException e) {
						GlobalUtil.logE(e.getLocalizedMessage(), e);
					} catch (Exception e) {
						GlobalUtil.logE(e.getLocalizedMessage(), e);
					}
				}
			}
			// Runs only when the installed list is non-null; otherwise the request goes out with
			// an empty body.
			try {
				postValues.put(TAG_APPINFO, jsonArray);
			} catch (JSONException e) {
				GlobalUtil.logE(e.getLocalizedMessage(), e);
			}
		}
		return new RequestInfo(ResType.api, ResMethod.post,
				getURL(context,"res/upgrade/getupgradeapp"), 1, -2, null, postValues);
	}
	
	/**
	 * Both ids and the paging values go into condition exactly as passed. start is the offset and
	 * number is the page size, following the same start/number pair that the other paged builders
	 * use.
	 */
	public static RequestInfo getFunListRequest(Context context,Long uid,Long otherUid,int start,int num){
		JSONObject postValues = new JSONObject();
		JSONObject dtjson=new JSONObject();
		try {			
			dtjson.put("uid", uid);
			dtjson.put("other_uid", otherUid);
			dtjson.put("start", start);
			dtjson.put("number", num);
			postValues.put("condition", dtjson);
		} catch (Exception e) {
			GlobalUtil.logE(e.getLocalizedMessage(), e);
		}
		return new RequestInfo(ResType.api, ResMethod.post,
				getURL(context,"relation/attention/fanslist"), 1, -2, null, postValues);
	}
	
	/**
	 * Body layout is identical to getFunListRequest; only the endpoint path differs.
	 */
	public static RequestInfo getAttentionListRequest(Context context,Long uid,Long otherUid,int start,int num){
		JSONObject postValues = new JSONObject();
		JSONObject dtjson=new JSONObject();
		try {			
			dtjson.put("uid", uid);
			dtjson.put("other_uid", otherUid);
			dtjson.put("start", start);
			dtjson.put("number", num);
			postValues.put("condition", dtjson);
		} catch (Exception e) {
			GlobalUtil.logE(e.getLocalizedMessage(), e);
		}
		return new RequestInfo(ResType.api, ResMethod.post,
				getURL(context,"relation/attention/attelist"), 1, -2, null, postValues);
	}
	//关注请求接口
	public static RequestInfo addAttention(Context context, Long selfuid,Long attUid){
		
		// Comparing a Long with 0 unboxes it, so a null id throws NullPointerException here. Zero
		// ids return null instead of a request, and callers must check for that.
		if (selfuid==0||attUid==0) {
			return null;
		}
		JSONObject postValues = new JSONObject();
		JSONObject dtjson=new JSONObject();
		try {
			dtjson.put("uid", selfuid);
			dtjson.put("aid", attUid);
			postValues.put("condition", dtjson);
		} catch (Exception e) {
			GlobalUtil.logE(e.getLocalizedMessage(), e);
		}
		
		// The saved follow count goes up as soon as the request is built, before any response
		// arrives. This block sits outside the try, so the stored user must exist or the call
		// throws.
		UserInfo selfInfo=UserInfoUtil.getUserInfo(context);
		selfInfo.mAtteNum++;
		UserInfoUtil.saveUserInfo(context,selfInfo);
		return new RequestInfo(ResType.api, ResMethod.post,
				getURL(context,"relation/attention/addatte"), 1, -2, null, postValues);
		
	
	}
	//取消关注接口
	public static RequestInfo removeAttention(Context context, Long selfuid,UserInfo attUser){
		
		// attUser must be non-null, because its id is read in this guard before any other step.
		if (selfuid==0||attUser.mId==0) {
			return null;
		}
		JSONObject postValues = new JSONObject();
		JSONObject dtjson=new JSONObject();
		try {
			dtjson.put("uid", attUser.mId);
			dtjson.put("skey", RsaUtil.encrypt(attUser.mKey));
			dtjson.put("aid", selfuid);
			
			postValues.put("condition", dtjson);
		} catch (Exception e) {
			GlobalUtil.logE(e.getLocalizedMessage(), e);
		}
		UserInfo selfInfo=UserInfoUtil.getUserInfo(context);
		// Decrements only while the count is positive, so the saved count never goes below zero
		// even when it was already out of step with the server.
		if(selfInfo.mAtteNum>0){
			selfInfo.mAtteNum--;
			UserInfoUtil.saveUserInfo(context,selfInfo);
		}
		
		return new RequestInfo(ResType.api, ResMethod.post,
				getURL(context,"relation/attention/removeatte"), 1, -2, null, postValues);
	}
	
	/**
	 * Asks for messages for one uid, with num fixed at 1.
	 */
	public static RequestInfo getPushMessage(Context context,Long uid){
		JSONObject postValues = new JSONObject();
		JSONObject dtjson=new JSONObject();
		try {			
			dtjson.put("uid", uid);
			dtjson.put("num", 1);
			postValues.put("condition", dtjson);
		} catch (Exception e) {
			GlobalUtil.logE(e.getLocalizedMessage(), e);
		}
		Log.i("b364", "getPushMessage : postValues = " + postValues);
		return new RequestInfo(ResType.api, ResMethod.post,
				getURL(context,"msg/push/getpushmsg"), 1, -2, null, postValues);
	}
	/**
	 * apps must be non-null: a null list throws inside the try and the request goes out without a
	 * condition. Without a stored user, uid 0 and an empty key are used, and each game entry
	 * repeats the same uid.
	 */
	public static RequestInfo synchroNativeAllGames(Context context,List<App> apps,UserInfo userInfo){
		JSONObject postValues = new JSONObject();
		JSONObject dtjson=new JSONObject();
		try {	
			dtjson.put("uid", (userInfo==null)?0:userInfo.mId);
			dtjson.put("skey", RsaUtil.encrypt((userInfo == null) ? "" : userInfo.mKey));
			JSONArray jsonArray = new JSONArray();
			for(App app : apps){
				JSONObject gamesJSon=new JSONObject();
				gamesJSon.put("uid", (userInfo==null)?0:userInfo.mId);
				gamesJSon.put("apk_pkg_name", app.mPackageName);
				gamesJSon.put("apk_ver_name", app.mVersionName);
				gamesJSon.put("apk_ver_code", app.mVersionCode);
				jsonArray.put(gamesJSon);
			}
			dtjson.put("apps", jsonArray);
			postValues.put("condition", dtjson);
		} catch (Exception e) {
			GlobalUtil.logE(e.getLocalizedMessage(), e);
		}
		return new RequestInfo(ResType.api, ResMethod.post,
				getURL(context,"user/userinfo/batchadduserapp"), 1, -2, null, postValues);
	}
	/**
	 * Start and end times are copied from the App fields unchanged; unlike
	 * getStoreStartInfoRequest, no unit conversion is applied here. app must be non-null, or the
	 * first put throws and the body stays empty.
	 */
	public static RequestInfo uploadStartGamesLog(Context context, App app,Long uid){
		JSONObject postValues = new JSONObject();
		JSONObject dtjson=new JSONObject();
		try {	
			dtjson.put("uid", uid);
			dtjson.put("gid", app.mGameId);
			dtjson.put("apk_pkg_name", app.mPackageName);
			dtjson.put("apk_ver_name", app.mVersionName);
			dtjson.put("apk_ver_code", app.mVersionCode);
			dtjson.put("start_time", app.mStartData);
			dtjson.put("end_time", app.mEndData);
			postValues.put("condition", dtjson);
			LogUtil.showTAG_e("uploadStartGamesLog", postValues.toString());
			Log.i("b364", "GameMonitorAlarmReceiver uploadStartGamesLog : "+ postValues.toString());
		} catch (Exception e) {
			GlobalUtil.logE(e.getLocalizedMessage(), e);
		}
		return new RequestInfo(ResType.api, ResMethod.post,
				getURL(context,"log/userlog/addplaylog"), 1, -2, null, postValues);
	}
	/**
	 * Paged by start offset and number of items for the given uid.
	 */
	public static RequestInfo getInviteListRequest(Context context,Long uid,int start,int num){
		JSONObject postValues = new JSONObject();
		JSONObject dtjson=new JSONObject();
		try {	
			dtjson.put("uid", uid);
			dtjson.put("start", start);
			dtjson.put("number", num);
			postValues.put("condition", dtjson);
		} catch (Exception e) {
			GlobalUtil.logE(e.getLocalizedMessage(), e);
		}
		return new RequestInfo(ResType.api, ResMethod.post,
				getURL(context,"msg/invite/getinvite"), 1, -2, null, postValues);
	}
	//赞
	public static RequestInfo getCommentListRequest(Context context,Long uid,int start,int num){
		// Same uid/start/number condition as the invite and notice lists, posted to the trend
		// praise path.
		JSONObject postValues = new JSONObject();
		JSONObject dtjson=new JSONObject();
		try {	
			dtjson.put("uid", uid);
			dtjson.put("start", start);
			dtjson.put("number", num);
			postValues.put("condition", dtjson);
		} catch (Exception e) {
			GlobalUtil.logE(e.getLocalizedMessage(), e);
		}
		return new RequestInfo(ResType.api, ResMethod.post,
				getURL(context,"msg/trend/praise"), 1, -2, null, postValues);
	}
	/**
	 * Same paged condition layout as the invite list, posted to the notice endpoint.
	 */
	public static RequestInfo getSystemMessageListRequest(Context context,Long uid,int start,int num){
		JSONObject postValues = new JSONObject();
		JSONObject dtjson=new JSONObject();
		try {	
			dtjson.put("uid", uid);
			dtjson.put("start", start);
			dtjson.put("number", num);
			postValues.put("condition", dtjson);
		} catch (Exception e) {
			GlobalUtil.logE(e.getLocalizedMessage(), e);
		}
		return new RequestInfo(ResType.api, ResMethod.post,
				getURL(context,"msg/notice/getnotice"), 1, -2, null, postValues);
	}
	/**
	 * Identifies the caller by uid, encrypted key and both device identifiers. Without a stored
	 * user, uid 0 and an empty key string are sent.
	 */
	public static RequestInfo getRegSelfInfoRequest(Context context, UserInfo userInfo) {
		JSONObject postValues = new JSONObject();
		JSONObject dtjson = new JSONObject();
		try {
			dtjson.put("uid", (userInfo == null) ? 0 : userInfo.mId);
			dtjson.put("skey", RsaUtil.encrypt((userInfo == null) ? "" : userInfo.mKey));
			dtjson.put("imei", DeviceUtil.getIMEI(context));
			dtjson.put("imsi", DeviceUtil.getIMSI(context));
			postValues.put("condition", dtjson);
		} catch (Exception e) {
			GlobalUtil.logE(e.getLocalizedMessage(), e);
		}
		return new RequestInfo(ResType.api, ResMethod.post,
				getURL(context, "user/userinfo/getlist"), 1, -2, null,
				postValues);
	}
	
	/**
	 * Builds a device profile and sends it only in encrypted form: the whole profile object is
	 * serialized, encrypted as one string under deviceinfo, and flagged with is_encrypt 1.
	 */
	public static RequestInfo getRegistUserInfo(Context context){
		JSONObject postValues = new JSONObject();
		JSONObject dtjson=new JSONObject();
		// Read before the try, so a failure while reading the screen size propagates to the caller
		// instead of being logged.
		Rect rect = DeviceUtil.getScreenRect(context);
		try {
			dtjson.put("mtype", DeviceUtil.getDeviceModel());
			dtjson.put("ad_ver_name", DeviceUtil.getSDKVerName());
			dtjson.put("ad_ver_code", DeviceUtil.getSDKVersion());
			// Resolution is written as width*height from the rect's right and bottom edges, for
			// example right 720 and bottom 1280 give "720*1280".
			dtjson.put("reso", rect.right+"*"+rect.bottom);
			dtjson.put("imei", DeviceUtil.getIMEI(context));
			dtjson.put("imsi", DeviceUtil.getIMSI(context));
			dtjson.put("client_ver", GlobalUtil.getVersionCode(context));
			dtjson.put("operator", DeviceUtil.getOperatorCode(context));
			dtjson.put("channel_id", DeviceUtil.getChannelId(context));
			dtjson.put("project_id", DeviceUtil.getProjectId(context));
			dtjson.put("is_lock", GlobalUtil.getScreenLockState(context));
			
			JSONObject condjson=new JSONObject();
			condjson.put("deviceinfo", RsaUtil.encrypt(dtjson.toString()));
			condjson.put("is_encrypt",1);
			postValues.put("condition", condjson);
		} catch (Exception e) {
			GlobalUtil.logE(e.getLocalizedMessage(), e);
		}
		return new RequestInfo(ResType.api, ResMethod.post,
				getURL(context,"user/device/register"), 1, -2, null, postValues);
	}
	
	/**
	 * The key comes from the stored user, not from the uid argument, so the uid sent should be
	 * that user's own id. A missing stored user gives an empty key string.
	 */
	public static RequestInfo getUserInfoRequest(Context context,Long uid,Long scene_uid){
		JSONObject postValues = new JSONObject();
		JSONObject dtjson=new JSONObject();
		try {
			UserInfo info=UserInfoUtil.getUserInfo(context);
			dtjson.put("uid", uid);
			dtjson.put("other_uid", scene_uid);
			dtjson.put("skey", RsaUtil.encrypt((info==null)?"":info.mKey));
			postValues.put("condition", dtjson);
		} catch (Exception e) {
			GlobalUtil.logE(e.getLocalizedMessage(), e);
		}
		return new RequestInfo(ResType.api, ResMethod.post,
				getURL(context,"user/userinfo/getother"), 1, -2, null, postValues);
	}
	
	/**
	 * Login name and password are each encrypted separately before entering the body, and
	 * is_encrypt 1 marks the condition as carrying encrypted fields.
	 */
	public static RequestInfo getLoginSelfInfoRequest(Context context, String loginName,
			String loginPass) {
		JSONObject postValues = new JSONObject();
		JSONObject dtjson = new JSONObject();
		try {
			dtjson.put("loginname", RsaUtil.encrypt(loginName));
			dtjson.put("passwd", RsaUtil.encrypt(loginPass));
			dtjson.put("imei", DeviceUtil.getIMEI(context));
			dtjson.put("imsi", DeviceUtil.getIMSI(context));
			dtjson.put("is_encrypt", 1);
			postValues.put("condition", dtjson);
		} catch (Exception e) {
			GlobalUtil.logE(e.getLocalizedMessage(), e);
		}
		return new RequestInfo(ResType.api, ResMethod.post,
				getURL(context,"user/userinfo/login"), 1, -2, null, postValues);
	}
	
	/**
	 * Reads version code and name from the installed package. If the lookup yields nothing, the
	 * dereference throws inside the try and the request goes out without a condition.
	 */
	public static RequestInfo installGameUpdata(Context context, String gamePkgName) {
		JSONObject postValues = new JSONObject();
		JSONObject dtjson = new JSONObject();
		try {
			App installedAppList = ApkUtil.getInstalledAppList(context, gamePkgName, false);
			UserInfo info = UserInfoUtil.getUserInfo(context);
			dtjson.put("uid", (info == null) ? 0 : info.mId);
			dtjson.put("apk_pkg_name", gamePkgName);
			dtjson.put("apk_ver_code",
					installedAppList.mVersionCode);
			dtjson.put("apk_ver_name",
					installedAppList.mVersionName);
			postValues.put("condition", dtjson);
		} catch (Exception e) {
			GlobalUtil.logE(e.getLocalizedMessage(), e);
		}
		return new RequestInfo(ResType.api, ResMethod.post,
				getURL(context,"user/userinfo/adduserapp"), 1, -2, null, postValues);
	}
	
	/**
	 * Sends only the uid and package name, since the package is gone and has no version left to
	 * report.
	 */
	public static RequestInfo uninstallGameUpdata(Context context, String gamePkgName){
		JSONObject postValues = new JSONObject();
		JSONObject dtjson=new JSONObject();
		try {
			UserInfo info = UserInfoUtil.getUserInfo(context);
			dtjson.put("uid", (info == null) ? 0 : info.mId);
			dtjson.put("apk_pkg_name", gamePkgName);
			postValues.put("condition", dtjson);
		} catch (Exception e) {
			GlobalUtil.logE(e.getLocalizedMessage(), e);
		}
		return new RequestInfo(ResType.api, ResMethod.post,
				getURL(context,"user/userinfo/removeuserapp"), 1, -2, null, postValues);
	}
	
	/**
	 * Sends the device's whole app list from PhoneInfoUtil together with paging values, so the
	 * server can pick out the games for this user.
	 */
	public static RequestInfo getMyGamesApp(Context context, UserInfo info, int start,int num) {
		// Runs outside the try, so an exception while listing apps reaches the caller instead of
		// being logged.
		List<App> appList=PhoneInfoUtil.getAllAPP(context);
		JSONObject postValues = new JSONObject();
		JSONObject dtjson = new JSONObject();
		try {
			dtjson.put("uid", (info == null) ? 0 : info.mId);
			dtjson.put("ad_ver_name", Build.VERSION.SDK);
			dtjson.put("ad_ver_code", Build.VERSION.RELEASE);
			dtjson.put("start", start);
			dtjson.put("number", num);
			JSONArray jsonArray = new JSONArray();
			for (App app: appList) {
				
				JSONObject json = new JSONObject();
				json.put("uid", (info == null) ? 0 : info.mId);
				json.put("apk_pkg_name", app.mPackageName);
				// A null version name is replaced by an empty string so that the key stays
				// present; a null value would remove it.
				json.put("apk_ver_name", app.mVersionName==null?"":app.mVersionName);
				json.put("apk_ver_code", app.mVersionCode);
				jsonArray.put(json);
			}
			dtjson.put("apps", jsonArray);
			postValues.put("condition", dtjson);

		} catch (Exception e) {
			GlobalUtil.logE(e.getLocalizedMessage(), e);
		}
		return new RequestInfo(ResType.api, ResMethod.post,
				getURL(context,"user/userinfo/getusergame"), 1, -2, null, postValues);

	}

	//获得启动页广告信息
	public static RequestInfo getStartSpreadList(Context context, UserInfo info){
		// Only the uid is sent; it is 0 when no user is passed.
		JSONObject postValues = new JSONObject();
		JSONObject dtjson = new JSONObject();
		try{
			dtjson.put("uid", (info == null) ? 0 : info.mId);
			postValues.put("condition", dtjson);
		} catch (Exception e){
			GlobalUtil.logE(e.getLocalizedMessage(), e);
		}
		return new RequestInfo(ResType.api, ResMethod.post,
				getURL(context,"res/gamesubject/subjectlist"), 1, -2, null, postValues);
	}
	
	//获得排名数据
	public static RequestInfo getPlayerRankingList(Context context, UserInfo info){
		// Only the uid goes into condition; there is no paging here, unlike the interest and
		// detail ranking requests below.
		JSONObject postValues = new JSONObject();
		JSONObject dtjson = new JSONObject();
		try{
			dtjson.put("uid", (info == null) ? 0 : info.mId);
			postValues.put("condition", dtjson);
		}catch (Exception e){
			GlobalUtil.logE(e.getLocalizedMessage(), e);
		}
		return new RequestInfo(ResType.api, ResMethod.post,
				getURL(context,"user/playerrank/rankinfo"), 1, -2, null, postValues);

	}
	
	//获得用户好友及共同爱好
	public static RequestInfo getPlayerInterestList(Context context, UserInfo info, int start, int number){
		JSONObject postValues = new JSONObject();
		JSONObject dtjson = new JSONObject();
		try{
			dtjson.put("uid", (info == null) ? 0 : info.mId);
			dtjson.put("start", start);
			dtjson.put("number", number);
			postValues.put("condition", dtjson);
		}catch (Exception e){
			GlobalUtil.logE(e.getLocalizedMessage(), e);
		}
		return new RequestInfo(ResType.api, ResMethod.post,
				getURL(context, "user/playerrank/interest"), 1, -2, null, postValues);
	}
	
	// 获得详细排行榜数据
	public static RequestInfo getPlayerRankingInfo(Context context, UserInfo info, String rankingId, int start, int number){
		// rank_id selects which ranking is returned, and start and number page through it.
		JSONObject postValues = new JSONObject();
		JSONObject dtjson = new JSONObject();
		try{
			dtjson.put("uid", (info == null) ? 0 : info.mId);
			dtjson.put("rank_id", rankingId);
			dtjson.put("start", start);
			dtjson.put("number", number);
			postValues.put("condition", dtjson);
		} catch (Exception e) {
			GlobalUtil.logE(e.getLocalizedMessage(), e);
		}
		return new RequestInfo(ResType.api, ResMethod.post, 
				getURL(context, "user/playerrank/rankdetail"),  1, -2, null, postValues);
	}
	
	//更改个人信息
	public static RequestInfo getUpdateSelfInfoRequest(Context context, UserInfo info, int opType){
		// opType picks the one profile field that is sent: 1 username, 2 nickname, 3 signature, 4
		// gender, 5 birthday. Any other value sends only uid, opt_type and the key. With a null
		// info the cases dereference null and throw, and the request then has no condition.
		JSONObject postValues = new JSONObject();
		JSONObject dtjson = new JSONObject();
		try{
			dtjson.put("uid", (info == null) ? 0 : info.mId);
			switch (opType) {
			case 1:
				dtjson.put("username", info.mName);
				break;
			case 2:
				dtjson.put("nickname", info.mNickName);
				break;
			case 3:
				dtjson.put("signature", info.mSign);
				break;
			case 4:
				dtjson.put("gender", info.mSex);
				break;
			case 5:
				dtjson.put("birthday", info.mBirthDay);
				break;
			}
			// opt_type is written for every value, including ones the switch does not match, so
			// the server always sees which change was meant.
			dtjson.put("opt_type", opType);
			dtjson.put("skey", RsaUtil.encrypt((info == null) ? "" : info.mKey));
			postValues.put("condition", dtjson);
			
		}catch (Exception e){
			GlobalUtil.logE(e.getLocalizedMessage(), e);
		}
		
		return new RequestInfo(ResType.api, ResMethod.post,
				getURL(context,"user/score/modiuserinfo"), 1, -2, null, postValues);
	}

	//检查用户校验状态
	public static RequestInfo checkUserPass(Context context, Long uId){
		// Sends only the uid as passed; a null Long is omitted from the JSON.
		JSONObject postValues = new JSONObject();
		JSONObject dtjson = new JSONObject();
		try{
			dtjson.put("uid", uId);
			postValues.put("condition", dtjson);
		}catch (Exception e){
			GlobalUtil.logE(e.getLocalizedMessage(), e);
		}
		return new RequestInfo(ResType.api, ResMethod.post,
				getURL(context,"user/check/getprocstatus"), 1, -2, null, postValues);
	}
	
	/**
	 * tab id is stored at the top level beside condition rather than inside it, which is where
	 * getTabIdByRequestInfo expects to find it when the response is matched to its tab.
	 */
	public static RequestInfo getRecommendListRequest(Context context,int tabId,int start,int num){
		JSONObject postValues = new JSONObject();
		JSONObject dtjson=new JSONObject();
		try{
			UserInfo info=UserInfoUtil.getUserInfo(context);		
			dtjson.put("uid", (info == null) ? 0 : info.mId);
			dtjson.put("ad_ver_name", DeviceUtil.getSDKVerName());
			dtjson.put("ad_ver_code", DeviceUtil.getSDKVersion());
			dtjson.put("start", start);
			dtjson.put("number", num);
			
			postValues.put("condition", dtjson);
			postValues.put(TAG_TWO_TABID, tabId);
		} catch (Exception e) {
			GlobalUtil.logE(e.getLocalizedMessage(), e);
		}
		return new RequestInfo(ResType.api, ResMethod.post,
			getURL(context,"res/gamercmd/gamelist"), 1, -2, null, postValues);
	}
	
	/**
	 * Same layout as the recommend request: paged condition plus the top-level two_tabid, posted
	 * to the hot list path.
	 */
	public static RequestInfo getRankListRequest(Context context,int tabId,int start,int num){
		JSONObject postValues = new JSONObject();
		JSONObject dtjson=new JSONObject();
		try{
			UserInfo info=UserInfoUtil.getUserInfo(context);
			dtjson.put("uid", (info == null) ? 0 : info.mId);
			dtjson.put("ad_ver_name", DeviceUtil.getSDKVerName());
			dtjson.put("ad_ver_code", DeviceUtil.getSDKVersion());
			dtjson.put("start", start);
			dtjson.put("number", num);
			postValues.put("condition", dtjson);
			postValues.put(TAG_TWO_TABID, tabId);
		} catch (Exception e) {
			GlobalUtil.logE(e.getLocalizedMessage(), e);
		}
		return new RequestInfo(ResType.api, ResMethod.post,
				getURL(context,"res/gamehot/getlist"), 1, -2, null, postValues);
	}
	
	/**
	 * Lists categories for a tab with no paging; the tab id again sits at the top level for
	 * getTabIdByRequestInfo.
	 */
	public static RequestInfo getCategoryListRequest(Context context,int tabId){
		JSONObject postValues = new JSONObject();
		JSONObject dtjson=new JSONObject();
		try	{ 
			UserInfo info = UserInfoUtil.getUserInfo(context);
			dtjson.put("uid", (info == null) ? 0 : info.mId);
			postValues.put("condition", dtjson);
			postValues.put(TAG_TWO_TABID, tabId);
		} catch (Exception e) {
			GlobalUtil.logE(e.getLocalizedMessage(), e);
		}
		return new RequestInfo(ResType.api, ResMethod.post,
				getURL(context,"res/gamecate/catelist"), 1, -2, null, postValues);
	}

	/**
	 * cid selects the category, and start and number page through its games; the system version
	 * fields ride along in the same condition.
	 */
	public static RequestInfo getCategoryAppListRequest(Context context, int cid, int start,int next_num) {
		JSONObject postValues = new JSONObject();
		JSONObject dtjson = new JSONObject();
		try {
			UserInfo info=UserInfoUtil.getUserInfo(context);			
			dtjson.put("uid", (info == null) ? 0 : info.mId);	
			dtjson.put("cid", cid);
			dtjson.put("start", start);
			dtjson.put("number", next_num);
			dtjson.put("ad_ver_name", DeviceUtil.getSDKVerName());
			dtjson.put("ad_ver_code", DeviceUtil.getSDKVersion());
			postValues.put("condition", dtjson);
		} catch (Exception e) {
			GlobalUtil.logE(e.getLocalizedMessage(), e);
		}
		return new RequestInfo(ResType.api, ResMethod.post,
				getURL(context,"res/gamecate/gamelist"), 1, -2, null, postValues);
	}
	
	/**
	 * Sends only the stored uid to the category game list path, with no cid or paging fields.
	 */
	public static RequestInfo getPlayerTypeCategoryRequest(Context context){
		JSONObject postValues = new JSONObject();
		JSONObject dtjson = new JSONObject();
		try{
			UserInfo info = UserInfoUtil.getUserInfo(context);
			dtjson.put("uid", (info == null) ? 0 : info.mId);
			postValues.put("condition", dtjson);
		}catch (Exception e){
			GlobalUtil.logE(e.getLocalizedMessage(), e);
		}
		return new RequestInfo(ResType.api, ResMethod.post,
				getURL(context,"res/gamecate/gamelist"), 1, -2, null, postValues);
	}
	
	 //广告位的列表
	 public static RequestInfo getDownloadBannerListRequest(Context context){
		 // Only JSONException is caught here, so a runtime exception from getUserInfo propagates
		 // to the caller.
		 JSONObject postValues = new JSONObject();
		 JSONObject dtjson=new JSONObject();
		 try{
			 UserInfo info = UserInfoUtil.getUserInfo(context); 
			 dtjson.put("uid", (info == null)?0:info.mId);
			 postValues.put("condition", dtjson);
		 }catch(JSONException e){
			 GlobalUtil.logE(e.getLocalizedMessage(), e);
		 }
		 return new RequestInfo(ResType.api, ResMethod.post,
					getURL(context,"res/gamespread/spreadlist"), 1, -2, null, postValues);
	 }
	 //广告位内的游戏列表
	 public static RequestInfo getBannerAppListRequest(Context context,int sid,int start,int next_num){
		 // sid selects the banner slot, and start and number page through its games. The extra
		 // Exception catch also covers failures from the user and device lookups.
		 JSONObject postValues = new JSONObject();
		 JSONObject dtjson=new JSONObject();
		 try{
			 UserInfo info = UserInfoUtil.getUserInfo(context); 
			 dtjson.put("uid", (info == null)?0:info.mId);
			 dtjson.put("sid", sid);
			 dtjson.put("start", start);
			 dtjson.put("number", next_num);
			 dtjson.put("ad_ver_name", DeviceUtil.getSDKVerName());
			 dtjson.put("ad_ver_code", DeviceUtil.getSDKVersion());
			 postValues.put("condition", dtjson);
		 }catch(JSONException e){
			 GlobalUtil.logE(e.getLocalizedMessage(), e);
		 } catch (Exception e) {
				GlobalUtil.logE(e.getLocalizedMessage(), e);
		}
		 return new RequestInfo(ResType.api, ResMethod.post, getURL(context,"res/gamecate/gamelist"), 1, -2, null, postValues);
	 }
	//定位上传接口
	public static RequestInfo uploadLocationRequest(Context context) {
		// Coordinates, area code and city name are read from the application object; the cast
		// requires the application context to be that class, or the ClassCastException is logged
		// and condition is left out.
		JSONObject postValues = new JSONObject();
		JSONObject dtjson = new JSONObject();
		try {
			UserInfo userInfo = UserInfoUtil.getUserInfo(context);
			dtjson.put("uid", (userInfo==null)?0:userInfo.mId);
			dtjson.put("latitude", ((SohuApplication)context.getApplicationContext()).getCoordX());
			dtjson.put("longitude", ((SohuApplication)context.getApplicationContext()).getCoordY());
			dtjson.put("areacode", ((SohuApplication)context.getApplicationContext()).getCityCode());
			dtjson.put("cityname", ((SohuApplication)context.getApplicationContext()).getCityName());
			postValues.put("condition", dtjson);
		} catch (Exception e) {
			GlobalUtil.logE(e.getLocalizedMessage(), e);
		}
		return new RequestInfo(ResType.api, ResMethod.post,getURL(context,"user/userinfo/addposition"), 1, -2, null, postValues);
	}

	//动态列表
	public static RequestInfo getActionListRequest(Context context,Long uid,int start,int num,int type){
		// A uid of 0 means the current user: it is replaced with the stored id, or stays 0 when
		// nothing is stored. A null uid throws here when it is unboxed.
		if(uid==0){
			UserInfo info=UserInfoUtil.getUserInfo(context);
			uid=(info==null)?0:info.mId;
		}
		JSONObject postValues = new JSONObject();
		JSONObject dtjson = new JSONObject();
		try {
			dtjson.put("uid", uid);
			dtjson.put("start", start); 
			dtjson.put("number", num);
			dtjson.put("type", type);
			postValues.put("condition", dtjson);
		} catch (Exception e) {
			GlobalUtil.logE(e.getLocalizedMessage(), e);
		}
		return new RequestInfo(ResType.api, ResMethod.post,
				getURL(context, "msg/trend/trendlist"), 1, -2, null, postValues);
		}

	//动态支持
	public static RequestInfo sendActionSupportRequest(Context context, int act_id) {
		// act_id is sent as tid together with the stored uid.
		JSONObject postValues = new JSONObject();
		JSONObject dtjson = new JSONObject();
		try {
			UserInfo userInfo = UserInfoUtil.getUserInfo(context);
			dtjson.put("uid", (userInfo==null)?0:userInfo.mId);
			dtjson.put("tid", act_id);
			postValues.put("condition", dtjson);
		} catch (Exception e) {
			GlobalUtil.logE(e.getLocalizedMessage(), e);
		}
		return new RequestInfo(ResType.api, ResMethod.post,
				getURL(context, "msg/trend/trendlove"), 1, -2, null, postValues);
	}

	//意见反馈
	public static RequestInfo getFeedbackRequest(Context context, String content,
			String contact) {
		// Adds channel and project ids so the feedback can be tied to a distribution build
		// alongside the free-text content and contact.
		JSONObject postValues = new JSONObject();
		JSONObject dtjson = new JSONObject();
		try {
			UserInfo userInfo = UserInfoUtil.getUserInfo(context);
			dtjson.put("uid", (userInfo==null)?0:userInfo.mId);
			dtjson.put("channel_id", DeviceUtil.getChannelId(context));
			dtjson.put("project_id", DeviceUtil.getProjectId(context));
			dtjson.put(TAG_CONTENT, content);
			dtjson.put(TAG_CONTACT, contact);
			postValues.put("condition", dtjson);
		} catch (Exception e) {
			GlobalUtil.logE(e.getLocalizedMessage(), e);
		}
		return new RequestInfo(ResType.api, ResMethod.post,
				getURL(context, "user/userinfo/addfeed"), 1, -2, null, postValues);
	}

	//发送邀请信息
	public static RequestInfo sendInviteMessage(Context context, int gid, ArrayList<UserInfo> idsArray, String content) {
		// Each recipient becomes an object holding only receive_uid. A null list throws inside the
		// try, and the request then has no condition.
		JSONObject postValues = new JSONObject();
		JSONObject dtjson = new JSONObject();
		try {
			UserInfo userInfo = UserInfoUtil.getUserInfo(context);
			dtjson.put("uid", (userInfo==null)?0:userInfo.mId);
			dtjson.put("gid", gid);
			dtjson.put(TAG_CONTENT, content);
			JSONArray jsonArray = new JSONArray();
			for (UserInfo info : idsArray) {
				JSONObject idsJSon=new JSONObject();
				idsJSon.put("receive_uid", info.mId);
				jsonArray.put(idsJSon);
			}
			dtjson.put("receive_uids", jsonArray);
			postValues.put("condition", dtjson);
		} catch (Exception e) {
			GlobalUtil.logE(e.getLocalizedMessage(), e);
		}
		return new RequestInfo(ResType.api, ResMethod.post,
				getURL(context, "msg/invite/batchsend"), 1, -2, null, postValues);
	}

	/**
	 * Paged comment list for one game, identified both by gid and by package name and version.
	 */
	public static RequestInfo getCommentInfoRequest(Context context, int gid,String app_name,String app_pkg_name,
			int app_ver_code,String app_ver_name,int start,int num) {
		JSONObject postValues = new JSONObject();
		JSONObject dtjson = new JSONObject();
		try {
			UserInfo userInfo = UserInfoUtil.getUserInfo(context);
			dtjson.put("uid", (userInfo==null)?0:userInfo.mId);
			dtjson.put("gid", gid);
			dtjson.put("start", start);
			dtjson.put("number", num);
			dtjson.put(TAG_APP_NAME, app_name);
			dtjson.put(TAG_APP_PKG_NAME, app_pkg_name);
			dtjson.put(TAG_APP_VER_NAME, app_ver_name);
			dtjson.put(TAG_APP_VER_CODE, app_ver_code);
			postValues.put("condition", dtjson);
		} catch (Exception e) {
			GlobalUtil.logE(e.getLocalizedMessage(), e);
		}
		return new RequestInfo(ResType.api, ResMethod.post,
				getURL(context, "res/gamecomm/commlist"), 1, -2, null, postValues);
	}

	/**
	 * The game name is sent under gname here, while getCommentInfoRequest uses the app_name key,
	 * so the two bodies are not interchangeable.
	 */
	public static RequestInfo getCommentSendRequest(Context context, int gid, String app_name, String app_pkg_name,
			int app_ver_code, String app_ver_name, int star, String content) {
		JSONObject postValues = new JSONObject();
		JSONObject dtjson = new JSONObject();
		try {
			UserInfo userInfo = UserInfoUtil.getUserInfo(context);
			dtjson.put("uid", (userInfo==null)?0:userInfo.mId);

			dtjson.put("gid", gid);
			dtjson.put("gname", app_name);
			dtjson.put("apk_pkg_name", app_pkg_name);
			dtjson.put("apk_ver_name", app_ver_name);
			dtjson.put("apk_ver_code", app_ver_code);
			dtjson.put(TAG_CONTENT, content);
			dtjson.put(TAG_STAR, star);

			postValues.put("condition", dtjson);
		} catch (Exception e) {
			GlobalUtil.logE(e.getLocalizedMessage(), e);
		}
		return new RequestInfo(ResType.api, ResMethod.post,
				getURL(context, "res/gamecomm/addcomm"), 1, -2, null, postValues);
	}

	//赞
	public static RequestInfo getCommentApplaudRequest(Context context, int commentId) {
		// commentId goes out as commid with the stored uid.
		JSONObject postValues = new JSONObject();
		JSONObject dtjson = new JSONObject();
		try {
			UserInfo userInfo = UserInfoUtil.getUserInfo(context);
			dtjson.put("uid", (userInfo==null)?0:userInfo.mId);
			dtjson.put("commid", commentId);

			postValues.put("condition", dtjson);
		} catch (Exception e) {
			GlobalUtil.logE(e.getLocalizedMessage(), e);
		}
		return new RequestInfo(ResType.api, ResMethod.post,
				getURL(context, "res/gamecomm/topcomm"), 1, -2, null, postValues);
	}
	
	/**
	 * Dereferences the stored user directly: with no stored user the NullPointerException is
	 * caught and logged, and the body has no condition.
	 */
	public static RequestInfo getGameSearchHotWordRequest(Context mContext) {
		JSONObject postValues = new JSONObject();
		JSONObject dtjson = new JSONObject();
		try {
			dtjson.put("uid", UserInfoUtil.getUserInfo(mContext).mId);
			postValues.put("condition", dtjson);
		} catch (Exception e) {
			GlobalUtil.logE(e.getLocalizedMessage(), e);
		}

		return new RequestInfo(ResType.api, ResMethod.post,
				getURL(mContext,"res/search/gamehotkey"), 1, -2, null,
				postValues);
	}

	/**
	 * condition is an empty object; no user or device fields are sent.
	 */
	public static RequestInfo getUserSearchHotWordRequest(Context mContext) {
		JSONObject postValues = new JSONObject();
		JSONObject dtjson = new JSONObject();
		try {
			postValues.put("condition", dtjson);
		} catch (Exception e) {
			GlobalUtil.logE(e.getLocalizedMessage(), e);
		}

		return new RequestInfo(ResType.api, ResMethod.post,
				getURL(mContext,"user/userinfo/getactivetoplist"), 1, -2, null,
				postValues);
	}
	
	/**
	 * keyword goes out as searchkey; start and number page the results.
	 */
	public static RequestInfo getSearchAppList(Context context,
			String keyword, int start, int pageSize) {
		JSONObject postValues = new JSONObject();
		JSONObject dtjson = new JSONObject();
		try {
			UserInfo userInfo = UserInfoUtil.getUserInfo(context);
			dtjson.put("uid", (userInfo==null)?0:userInfo.mId);
			dtjson.put("searchkey", keyword);
			dtjson.put("start", start); 
			dtjson.put("number", pageSize);
			postValues.put("condition", dtjson);
		} catch (Exception e) {
			GlobalUtil.logE(e.getLocalizedMessage(), e);
		}
		return new RequestInfo(ResType.api, ResMethod.post,
				getURL(context, "res/search/gamelist"), 1, -2, null, postValues);
	}

	/**
	 * The search term is sent as nickname. The path keeps its capitalised segments, because getURL
	 * appends it verbatim.
	 */
	public static RequestInfo getSearchPeople(Context context,
			String keyword, int start, int pageSize) {
		JSONObject postValues = new JSONObject();
		JSONObject dtjson = new JSONObject();
		try {
			UserInfo userInfo = UserInfoUtil.getUserInfo(context);
			dtjson.put("uid", (userInfo==null)?0:userInfo.mId);
			dtjson.put("nickname", keyword);
			dtjson.put("start", start); 
			dtjson.put("number", pageSize);
			postValues.put("condition", dtjson);
		} catch (Exception e) {
			GlobalUtil.logE(e.getLocalizedMessage(), e);
		}
		return new RequestInfo(ResType.api, ResMethod.post,
				getURL(context, "User/Userinfo/getuserinfo"), 1, -2, null, postValues);
	
	}

	/**
	 * Shares a game by gid with free-text content under the stored uid.
	 */
	public static RequestInfo sendShareInfoRequest(Context context, int gid, String content) {
		JSONObject postValues = new JSONObject();
		JSONObject dtjson = new JSONObject();
		try {
			UserInfo userInfo = UserInfoUtil.getUserInfo(context);
			dtjson.put("uid", (userInfo==null)?0:userInfo.mId);
			dtjson.put("gid", gid);
			dtjson.put(TAG_CONTENT, content);
			postValues.put("condition", dtjson);
		} catch (Exception e) {
			GlobalUtil.logE(e.getLocalizedMessage(), e);
		}
		return new RequestInfo(ResType.api, ResMethod.post,
				getURL(context, "msg/trend/share"), 1, -2, null, postValues);
	}

	/**
	 * Every element of idsArray must be a PBInfo; the cast sits outside the inner try, so a wrong
	 * type aborts the whole loop and the request goes out without a condition.
	 */
	public static RequestInfo getPhoneBookListRequest(Context context, ArrayList<IDataItem> idsArray) {
		JSONObject postValues = new JSONObject();
		JSONObject dtjson = new JSONObject();
		try {
			UserInfo userInfo = UserInfoUtil.getUserInfo(context);
			dtjson.put("uid", (userInfo==null)?0:userInfo.mId);
			JSONArray pbjsonArray = new JSONArray();
			for (int i = 0; i < idsArray.size(); i++) {
				PBInfo info = (PBInfo) idsArray.get(i);
				// The inner try covers one contact, so a failure while building it drops only that
				// contact and the rest are still sent.
				try {
					JSONObject json = new JSONObject();
					json.put("uid", (userInfo==null)?0:userInfo.mId);
					json.put("sort", info.mSortAlpha);
					json.put("name", info.mName);
					JSONArray numberArray = new JSONArray();
					for (int m = 0; m < info.mNumberList.size(); m++) {
						JSONObject jsonNum = new JSONObject();
						// Each phone number is replaced by its MD5 digest, so the body carries
						// only the hashes, one object per number under the md5 key.
						jsonNum.put("md5", GlobalUtil.MD5(info.mNumberList.get(m)));
						numberArray.put(jsonNum);
					}
					json.put("phonemd5", numberArray);
					pbjsonArray.put(json);
				} catch (Exception e) {
					GlobalUtil.logE(e.getLocalizedMessage(), e);
				}
			}
			dtjson.put("mobilelist", pbjsonArray);

			postValues.put("condition", dtjson);
		} catch (Exception e) {
			GlobalUtil.logE(e.getLocalizedMessage(), e);
		}
		return new RequestInfo(ResType.api, ResMethod.post,
				getURL(context, "user/userinfo/getaddresslistinfo"), 1, -2, null, postValues);
	}
	
	/**
	 * Combines the download details with a full device and build profile. Size and times are
	 * written as the longs passed in, without conversion.
	 */
	public static RequestInfo getDownloadLogRequest(Context context,int gid,String app_pkg_name,
			String app_name,String app_ver_name,int app_ver_code,long size,long starttime, long endtime){
		JSONObject postValues = new JSONObject();
		JSONObject dtjson=new JSONObject();
		// Read before the try, so a failure in the screen lookup reaches the caller.
		Rect rect=DeviceUtil.getScreenRect(context);
		try{
			UserInfo info=UserInfoUtil.getUserInfo(context);
			dtjson.put("uid", (info == null) ? 0 : info.mId);
			dtjson.put("gid", gid);
			dtjson.put("app_name", app_name);
			dtjson.put("apk_pkg_name", app_pkg_name);
			dtjson.put("apk_ver_name", app_ver_name);
			dtjson.put("apk_ver_code", app_ver_code);
			dtjson.put("file_size", (size));
			dtjson.put("start_time", starttime);
			dtjson.put("end_time", endtime);

			dtjson.put("mtype", DeviceUtil.getDeviceModel());
			dtjson.put("reso", rect.right+"*"+rect.bottom);
			dtjson.put("ad_ver_name", DeviceUtil.getSDKVerName());
			dtjson.put("ad_ver_code", DeviceUtil.getSDKVersion());
			dtjson.put("imsi", DeviceUtil.getIMSI(context));
			dtjson.put("imei", DeviceUtil.getIMEI(context));
			// Network type is included here but not in the install log below.
			dtjson.put("net", NetworkUtil.getNetworkType(context));
			dtjson.put("client_ver", GlobalUtil.getVersionCode(context));
			dtjson.put("operator", DeviceUtil.getOperatorCode(context));
			dtjson.put("channel_id", DeviceUtil.getChannelId(context));
			dtjson.put("project_id", DeviceUtil.getProjectId(context));
			postValues.put("condition", dtjson);
		}catch(Exception e){
			GlobalUtil.logE(e.getLocalizedMessage(), e);
		}
		return new RequestInfo(ResType.api, ResMethod.post,
				getURL(context,"log/userlog/download"), 1, -2, null, postValues);
	}
	
	/**
	 * Same device block as the download log, minus gid, file size, times and network type.
	 */
	public static RequestInfo getAppInstallLogRequest(Context context,String app_pkg_name,
			String app_name,String app_ver_name,int app_ver_code){
		JSONObject postValues = new JSONObject();
		JSONObject dtjson=new JSONObject();
		Rect rect=DeviceUtil.getScreenRect(context);
		try{
			UserInfo info=UserInfoUtil.getUserInfo(context);
			dtjson.put("uid", (info == null) ? 0 : info.mId);
			dtjson.put("app_name", app_name);
			dtjson.put("apk_pkg_name", app_pkg_name);
			dtjson.put("apk_ver_name", app_ver_name);
			dtjson.put("apk_ver_code", app_ver_code);
			
			dtjson.put("mtype", DeviceUtil.getDeviceModel());
			dtjson.put("reso", rect.right+"*"+rect.bottom);
			dtjson.put("ad_ver_name", DeviceUtil.getSDKVerName());
			dtjson.put("ad_ver_code", DeviceUtil.getSDKVersion());
			dtjson.put("imsi", DeviceUtil.getIMSI(context));
			dtjson.put("imei", DeviceUtil.getIMEI(context));
			dtjson.put("client_ver", GlobalUtil.getVersionCode(context));
			dtjson.put("operator", DeviceUtil.getOperatorCode(context));
			dtjson.put("channel_id", DeviceUtil.getChannelId(context));
			dtjson.put("project_id", DeviceUtil.getProjectId(context));
			postValues.put("condition", dtjson);
		}catch(Exception e){
			GlobalUtil.logE(e.getLocalizedMessage(), e);
		}
		return new RequestInfo(ResType.api, ResMethod.post,
				getURL(context,"log/userlog/addinstall"), 1, -2, null, postValues);
	}
	
	/**
	 * Naming is inverted here: jsonValues is the outer body and postValues is the condition
	 * object. The uid appears both in condition and in the single onlineinfo entry.
	 */
	public static RequestInfo getStoreStartInfoRequest(Context context, long startTime, long endTime) {
		JSONObject jsonValues = new JSONObject();
		JSONObject postValues = new JSONObject();

		try {
			UserInfo userInfo = UserInfoUtil.getUserInfo(context);
			postValues.put("uid", (userInfo==null)?0:userInfo.mId);
			JSONArray jarray = new JSONArray();
			
			JSONObject dtjson=new JSONObject();

			dtjson.put("uid", (userInfo==null)?0:userInfo.mId);
			// 时间以秒上报
			dtjson.put("start_time", startTime/1000);
			// Integer division truncates toward zero, so 1234567 ms becomes 1234 s and any partial
			// second is dropped.
			dtjson.put("end_time", endTime/1000);

			// Setting index 0 of an empty array yields a one-element array holding the single
			// session.
			jarray.put(0,dtjson);
			
			postValues.put("onlineinfo", jarray);
			jsonValues.put("condition", postValues);
		} catch (JSONException e) {
			GlobalUtil.logE(e.getLocalizedMessage(), e);
		}
		return new RequestInfo(ResType.api, ResMethod.post,
				getURL(context,"log/userlog/addonline"), 1, -2, null, jsonValues);
	}

	/**
	 * Checks upgrades only for games recorded in NativeGameDao, not for every installed package.
	 * If the DAO returns null, the body stays empty with no condition.
	 */
	public static RequestInfo getUpdateRequest(Context context) {
		JSONObject postValues = new JSONObject();
		JSONObject dtjson=new JSONObject();
        PackageManager pm = context.getPackageManager();
		NativeGameDao ngGameDao=new NativeGameDao(context);
		List<App> gameList=ngGameDao.getAllGame();
		UserInfo info=UserInfoUtil.getUserInfo(context);
		if (gameList!=null) {
			JSONArray jsonArray = new JSONArray();
			for(App app : gameList){
				try {
					// A recorded game that is no longer installed throws NameNotFoundException, so
					// it is logged and left out of the apps list.
					PackageInfo pi = pm.getPackageInfo(app.mPackageName, 0);
					JSONObject json = new JSONObject();

					json.put("uid", (info==null)?0:info.mId);
					json.put("app_name", pi.applicationInfo.loadLabel(context.getPackageManager()).toString());
					json.put("apk_pkg_name", app.mPackageName);
					json.put("apk_ver_code", pi.versionCode);
					json.put("apk_ver_name", pi.versionName);
					// An MD5 of the installed APK file at sourceDir is sent alongside the version,
					// so the server can compare the file itself and not only its version numbers.
					json.put("apk_md5", FileMd5.md5sum(pi.applicationInfo.sourceDir));

					jsonArray.put(json);
				} catch (PackageManager.NameNotFoundException e) {
					GlobalUtil.logE(e.getLocalizedMessage(), e);
				} catch (Exception e) {
					GlobalUtil.logE(e.getLocalizedMessage(), e);
				}
			}
			try {
				dtjson.put("apps", jsonArray);
				dtjson.put("uid", (info==null)?0:info.mId);
				postValues.put("condition", dtjson);
			} catch (JSONException e) {
				GlobalUtil.logE(e.getLocalizedMessage(), e);
			}
		}
		return new RequestInfo(ResType.api, ResMethod.post,
				getURL(context, "res/upgrade/getupgradeapp"), 1, -2, null, postValues);
	}
	/**
	 * Single-package variant of the upgrade check: a one-element apps array built from the version
	 * lookups, posted to the same endpoint as the bulk form. If a lookup throws, apps is sent
	 * empty.
	 */
	public static RequestInfo getUpdateRequest(Context context, String packageName) {
		JSONObject postValues = new JSONObject();
		JSONObject dtjson=new JSONObject();
		JSONArray jsonArray = new JSONArray();
		JSONObject json = new JSONObject();

		UserInfo info=UserInfoUtil.getUserInfo(context);
		try {
				json.put("uid", (info==null)?0:info.mId);
				json.put("apk_pkg_name", packageName);
				json.put("apk_ver_code", GlobalUtil.getVersionCode(context, packageName));
				json.put("apk_ver_name", GlobalUtil.getVersionName(context, packageName));
				jsonArray.put(json);
		} catch (Exception e) {
			GlobalUtil.logE(e.getLocalizedMessage(), e);
		}
		try {
			dtjson.put("apps", jsonArray);
			dtjson.put("uid", (info==null)?0:info.mId);
			postValues.put("condition", dtjson);
		} catch (JSONException e) {
			GlobalUtil.logE(e.getLocalizedMessage(), e);
		}
		return new RequestInfo(ResType.api, ResMethod.post,
				getURL(context,"res/upgrade/getupgradeapp"), 1, -2, null, postValues);
	}
	/**
	 * Checks the client's own package against its own upgrade path; channel and project ids are
	 * added to the entry. The user lookup happens after the app entry is built and falls back to
	 * uid 0.
	 */
	public static RequestInfo getUpdateRequestSelf(Context context) {
		String packageName = Constants.PACKAGE_NAME;
		JSONObject postValues = new JSONObject();
		JSONObject dtjson=new JSONObject();
		JSONArray jsonArray = new JSONArray();
		JSONObject json = new JSONObject();
		try {
				json.put("apk_pkg_name", packageName);
				json.put("apk_ver_code", GlobalUtil.getVersionCode(context, packageName));
				json.put("apk_ver_name", GlobalUtil.getVersionName(context, packageName));
				json.put("channel_id", DeviceUtil.getChannelId(context));
				json.put("project_id", DeviceUtil.getProjectId(context));
				jsonArray.put(json);
		} catch (Exception e) {
			GlobalUtil.logE(e.getLocalizedMessage(), e);
		}
		try {
			dtjson.put("apps", jsonArray);
			UserInfo info = UserInfoUtil.getUserInfo(context);
			dtjson.put("uid", info == null?0:info.mId);
			postValues.put("condition", dtjson);
		} catch (JSONException e) {
			GlobalUtil.logE(e.getLocalizedMessage(), e);
		}
		return new RequestInfo(ResType.api, ResMethod.post,
				getURL(context,"res/upgrade/gamecenter"), 1, -2, null, postValues);
	}
	
	/**
	 * Identifies the game by gid as well as by package name and version, with the stored uid.
	 */
	public static RequestInfo getAppDetailRequest(Context context, int gid,
			String pkgName, int versionCode, String versionName) {
		JSONObject postValues = new JSONObject();
		JSONObject dtjson = new JSONObject();
		try {
			UserInfo userInfo = UserInfoUtil.getUserInfo(context);
			dtjson.put("uid", (userInfo==null)?0:userInfo.mId);

			dtjson.put("gid", gid);
			dtjson.put("apk_pkg_name", pkgName);
			dtjson.put("apk_ver_name", versionName);
			dtjson.put("apk_ver_code", versionCode);

			postValues.put("condition", dtjson);
		} catch (Exception e) {
			GlobalUtil.logE(e.getLocalizedMessage(), e);
		}
		return new RequestInfo(ResType.api, ResMethod.post, getURL(context,"res/gamedetail/getlist"), 1, -2, null, postValues);
	}

	/**
	 * Only the stored uid and gid are sent.
	 */
	public static RequestInfo getGamePlayerRankRequest(Context context, int gid) {
		JSONObject postValues = new JSONObject();
		JSONObject dtjson = new JSONObject();
		try {
			UserInfo userInfo = UserInfoUtil.getUserInfo(context);
			dtjson.put("uid", (userInfo==null)?0:userInfo.mId);

			dtjson.put("gid", gid);
			postValues.put("condition", dtjson);
		} catch (Exception e) {
			GlobalUtil.logE(e.getLocalizedMessage(), e);
		}
		return new RequestInfo(ResType.api, ResMethod.post, getURL(context,"res/rank/getlist"), 1, -2, null, postValues);
	}

	/**
	 * Same uid and gid body as the player rank request, posted to the related-apps path.
	 */
	public static RequestInfo getRelationAppsRequest(Context context, int gid) {
		JSONObject postValues = new JSONObject();
		JSONObject dtjson = new JSONObject();
		try {
			UserInfo userInfo = UserInfoUtil.getUserInfo(context);
			dtjson.put("uid", (userInfo==null)?0:userInfo.mId);

			dtjson.put("gid", gid);
			postValues.put("condition", dtjson);
		} catch (Exception e) {
			GlobalUtil.logE(e.getLocalizedMessage(), e);
		}
		return new RequestInfo(ResType.api, ResMethod.post, getURL(context,"res/gamedetail/relateapp"), 1, -2, null, postValues);
	}

	/**
	 * Same uid and gid body, posted to the collect path.
	 */
	public static RequestInfo sendCollectInfoRequest(Context context, int gid) {
		JSONObject postValues = new JSONObject();
		JSONObject dtjson = new JSONObject();
		try {
			UserInfo userInfo = UserInfoUtil.getUserInfo(context);
			dtjson.put("uid", (userInfo==null)?0:userInfo.mId);

			dtjson.put("gid", gid);
			postValues.put("condition", dtjson);
		} catch (Exception e) {
			GlobalUtil.logE(e.getLocalizedMessage(), e);
		}
		return new RequestInfo(ResType.api, ResMethod.post, getURL(context,"user/gamecollect/addcollect"), 1, -2, null, postValues);
	}
	
	/**
	 * Takes the target uid directly and sends no app list, unlike getMyGamesApp, which uploads the
	 * local installs.
	 */
	public static RequestInfo getUserGamesApp(Context context, Long uid,int start,int num){
		JSONObject postValues = new JSONObject();
		JSONObject dtjson = new JSONObject();
		try {
				dtjson.put("uid", uid);
				dtjson.put("ad_ver_name", Build.VERSION.SDK);
				dtjson.put("ad_ver_code", Build.VERSION.RELEASE);
				dtjson.put("start", start);
				dtjson.put("number", num);
				postValues.put("condition", dtjson);

		} catch (Exception e) {
			GlobalUtil.logE(e.getLocalizedMessage(), e);
		}

		return new RequestInfo(ResType.api, ResMethod.post, getURL(context, "user/userinfo/otherusergame"), 1, -2, null, postValues);

	}

	/**
	 * Sends the candidate user name with the stored uid, or 0 when none is stored.
	 */
	public static RequestInfo checkUserNameRequest(Context context, String userName) {
		JSONObject postValues = new JSONObject();
		JSONObject dtjson = new JSONObject();
		try {
			UserInfo info=UserInfoUtil.getUserInfo(context);
			dtjson.put("uid", (info == null) ? 0 : info.mId);
			dtjson.put("username", userName);
			postValues.put("condition", dtjson);
		} catch (Exception e) {
			GlobalUtil.logE(e.getLocalizedMessage(), e);
		}
		return new RequestInfo(ResType.api, ResMethod.post, getURL(context, "user/check/checkusername"), 1, -2, null, postValues);
	}

	/**
	 * Dereferences the stored user without a null check; if none exists, the error is logged and
	 * the body has no condition.
	 */
	public static RequestInfo checkNickNameRequest(Context context, String nickName) {
		JSONObject postValues = new JSONObject();
		JSONObject dtjson = new JSONObject();
		try {
			dtjson.put("uid", UserInfoUtil.getUserInfo(context).mId);
			dtjson.put("nickname", nickName);
			postValues.put("condition", dtjson);
		} catch (Exception e) {
			GlobalUtil.logE(e.getLocalizedMessage(), e);
		}
		return new RequestInfo(ResType.api, ResMethod.post, getURL(context, "user/check/checknickname"), 1, -2, null, postValues);

	}

	/**
	 * Only the stored uid is sent.
	 */
	public static RequestInfo getSmsCodeRequest(Context context) {
		JSONObject postValues = new JSONObject();
		JSONObject dtjson = new JSONObject();
		try {
			UserInfo info=UserInfoUtil.getUserInfo(context);
			dtjson.put("uid", (info == null) ? 0 : info.mId);
			postValues.put("condition", dtjson);
		} catch (Exception e) {
			GlobalUtil.logE(e.getLocalizedMessage(), e);
		}
		return new RequestInfo(ResType.api, ResMethod.post, getURL(context, "user/check/getspcode"), 1, -2, null, postValues);
	}

	/**
	 * Latitude and longitude come from the application object as in uploadLocationRequest; start
	 * and number page the nearby players.
	 */
	public static RequestInfo getPlayerNearList(Context context, UserInfo info, int start, int number){
		JSONObject postValues = new JSONObject();
		JSONObject dtjson = new JSONObject();
		try{
			dtjson.put("uid", (info == null) ? 0 : info.mId);
			dtjson.put("latitude", ((SohuApplication)context.getApplicationContext()).getCoordX());
			dtjson.put("longitude", ((SohuApplication)context.getApplicationContext()).getCoordY());
			dtjson.put("start", start);
			dtjson.put("number", number);
			postValues.put("condition", dtjson);
		}catch (Exception e){
			GlobalUtil.logE(e.getLocalizedMessage(), e);
		}
		return new RequestInfo(ResType.api, ResMethod.post,
				getURL(context, "user/playerrank/around"), 1, -2, null, postValues);
	}
	
	/**
	 * is_builtin is 1 when the client's own package is installed as a system app and 0 otherwise,
	 * sent with the device identifiers and build ids.
	 */
	public static RequestInfo uploadActivityInfo(Context context,Long Uid) {
		JSONObject postValues = new JSONObject();
		JSONObject dtjson=new JSONObject();
		try {
			dtjson.put("uid", Uid);
			dtjson.put("imei", DeviceUtil.getIMEI(context));
			dtjson.put("imsi", DeviceUtil.getIMSI(context));
			dtjson.put("channel_id", DeviceUtil.getChannelId(context));
			dtjson.put("project_id", DeviceUtil.getProjectId(context));
			if (GlobalUtil.isSystemApp(context, com.sohu.gamecenter.Constants.PACKAGE_NAME)) {
				dtjson.put("is_builtin", 1);
			} else {
				dtjson.put("is_builtin", 0);
			}
			postValues.put("condition", dtjson);
		} catch (Exception e) {
			GlobalUtil.logE(e.getLocalizedMessage(), e);
		}
		return new RequestInfo(ResType.api, ResMethod.post,
				getURL(context,"user/device/active"), 1, -2, null, postValues);
	}
	
	/**
	 * Looks a game up by package name alone, adding channel and project ids.
	 */
	public static RequestInfo getAppDetailByApkNameRequest(Context context, String app_pkg_name){
		JSONObject postValues = new JSONObject();
		JSONObject dtjson=new JSONObject();
		try {
			// on a first start the device account is not registered yet
			UserInfo userInfo = UserInfoUtil.getUserInfo(context);
			dtjson.put("uid", (userInfo==null)?0:userInfo.mId);
			dtjson.put("apk_pkg_name", app_pkg_name);
			dtjson.put("channel_id", DeviceUtil.getChannelId(context));
			dtjson.put("project_id", DeviceUtil.getProjectId(context));
			postValues.put("condition", dtjson);
		} catch (Exception e) {
			GlobalUtil.logE(e.getLocalizedMessage(), e);
		}
		return new RequestInfo(ResType.api, ResMethod.post,
				getURL(context,"res/gamedetail/getdetailbypkg"), 1, -2, null, postValues);
	}
	
	//用户在线状态上报接口
		public static RequestInfo uploadGameCenterStatus(Context context, Long Uid, int status) {
			// status is forwarded unchanged as is_online.
			JSONObject postValues = new JSONObject();
			JSONObject dtjson=new JSONObject();
			try {
				dtjson.put("uid", Uid);
				dtjson.put("is_online", status);
				postValues.put("condition", dtjson);
				Log.i("b364", "uploadGameCenterStatus : " + postValues.toString());
			} catch (Exception e) {
				GlobalUtil.logE(e.getLocalizedMessage(), e);
			}
			return new RequestInfo(ResType.api, ResMethod.post,
					getURL(context,"user/userinfo/updonlinestatus"), 1, -2, null, postValues);
		}
		
	//OTA绑定状态上报接口
		public static RequestInfo uploadOTABandStatus(Context context, Long Uid, int status) {
			// deviceid is the client id read from the VgoPlatform instance, and status is sent as
			// type.
			JSONObject postValues = new JSONObject();
			JSONObject dtjson=new JSONObject();
			try {
				dtjson.put("uid", Uid);
				dtjson.put("deviceid", VgoPlatform.getInstance().vgoGetClitentId());
				dtjson.put("type", status);
				postValues.put("condition", dtjson);
				Log.i("b364", "uploadOTABandStatus : " + postValues.toString());
			} catch (Exception e) {
				GlobalUtil.logE(e.getLocalizedMessage(), e);
			}
			return new RequestInfo(ResType.api, ResMethod.post,
					getURL(context,"msg/aota/bindaota"), 1, -2, null, postValues);
		}
	
	/**
	 * Unlike the other builders, this one returns the bare body instead of a RequestInfo, so the
	 * caller supplies the URL and method. Each friend contributes only its openId, and the stored
	 * user is dereferenced without a null check.
	 */
	public static JSONObject getWeiboFriendIDs(Context mContext, ArrayList<UserInfo> mFriendIds, String openId, int type) {
		JSONObject postValues = new JSONObject();
		JSONObject dtjson = new JSONObject();
		JSONArray dtJsonArray = new JSONArray();
		try {
			dtjson.put("uid", UserInfoUtil.getUserInfo(mContext).mId);
			dtjson.put("openid", openId);
			dtjson.put("type", type);
			for (UserInfo userInfo : mFriendIds) {
				JSONObject userObject = new JSONObject();
				userObject.put("openid", userInfo.openId);
				dtJsonArray.put(userObject);
			}
			dtjson.put("friends", dtJsonArray);
			postValues.put("condition", dtjson);
		} catch (Exception e) {
			GlobalUtil.logE(e.getLocalizedMessage(), e);
		}

		return postValues;
	}
	
	/**
	 * gId is sent as gift_id with the stored uid.
	 */
	public static RequestInfo getGiftDetailRequest(Context context, int gId) {
		JSONObject postValues = new JSONObject();
		JSONObject dtjson = new JSONObject();
		try {
			UserInfo info = UserInfoUtil.getUserInfo(context);
			dtjson.put("uid", (info == null) ? 0 : info.mId);
			dtjson.put("gift_id", gId);
			postValues.put("condition", dtjson);
		} catch (Exception e) {
			GlobalUtil.logE(e.getLocalizedMessage(), e);
		}
		return new RequestInfo(ResType.api, ResMethod.post, getURL(context, "user/gift/detail"), 1, -2, null, postValues);
	}

	/**
	 * Same body as getGiftDetailRequest, posted to the card-detail path.
	 */
	public static RequestInfo getGiftCardDetailRequest(Context context, int gId) {
		JSONObject postValues = new JSONObject();
		JSONObject dtjson = new JSONObject();
		try {
			UserInfo info = UserInfoUtil.getUserInfo(context);
			dtjson.put("uid", (info == null) ? 0 : info.mId);
			dtjson.put("gift_id", gId);
			postValues.put("condition", dtjson);
		} catch (Exception e) {
			GlobalUtil.logE(e.getLocalizedMessage(), e);
		}
		return new RequestInfo(ResType.api, ResMethod.post, getURL(context, "user/gift/carddetail"), 1, -2, null, postValues);
	}
	/**
	 * Pages the gifts for one game package through start and number.
	 */
	public static RequestInfo getRquestGiftList(Context context, int startIndex,int number, String gamePkgName) {
		JSONObject postValues = new JSONObject();
		JSONObject dtjson = new JSONObject();
		try {
			UserInfo info = UserInfoUtil.getUserInfo(context);
			dtjson.put("uid", (info == null) ? 0 : info.mId);
			dtjson.put("apk_pkg_name", gamePkgName);
			dtjson.put("start", startIndex);
			dtjson.put("number", number);
			postValues.put("condition", dtjson);
		} catch (Exception e) {
			GlobalUtil.logE(e.getLocalizedMessage(), e);
		}
		return new RequestInfo(ResType.api, ResMethod.post, getURL(context, "user/gift/giftlist"), 1, -2, null, postValues);
	}
	/**
	 * The caller supplies the raw key, which is encrypted here before being sent with the gift id.
	 */
	public static RequestInfo robGift(Context context, Long uId, int gId, String skey) {
		JSONObject postValues = new JSONObject();
		JSONObject dtjson = new JSONObject();
		try {
			dtjson.put("uid", uId);
			dtjson.put("gift_id", gId);
			dtjson.put("skey", RsaUtil.encrypt(skey));
			postValues.put("condition", dtjson);
		} catch (Exception e) {
			GlobalUtil.logE(e.getLocalizedMessage(), e);
		}
		return new RequestInfo(ResType.api, ResMethod.post, getURL(context, "user/gift/gain"), 1, -2, null, postValues);
	}
	/**
	 * Paged listing for the uid passed in, not the stored user.
	 */
	public static RequestInfo getRquestMyTreasureList(Context context, int startIndex, int number, Long uId) {
		JSONObject postValues = new JSONObject();
		JSONObject dtjson = new JSONObject();
		try {
			dtjson.put("uid", uId);
			dtjson.put("start", startIndex);
			dtjson.put("number", number);
			postValues.put("condition", dtjson);
		} catch (Exception e) {
			GlobalUtil.logE(e.getLocalizedMessage(), e);
		}
		return new RequestInfo(ResType.api, ResMethod.post, getURL(context, "user/gift/mytreasure"), 1, -2, null, postValues);
	}
	/**
	 * A zero uid returns null, so callers must handle a missing request; a null uid throws on
	 * unboxing.
	 */
	public static RequestInfo signInRequest(Context context, Long uId) {
		if (uId == 0) {
			return null;
		}
		JSONObject postValues = new JSONObject();
		JSONObject dtjson=new JSONObject();
		try {
			dtjson.put("uid", uId);
			postValues.put("condition", dtjson);
		} catch (Exception e) {
			GlobalUtil.logE(e.getLocalizedMessage(), e);
		}
		return new RequestInfo(ResType.api, ResMethod.post,
				getURL(context,"user/score/pop"), 1, -2, null, postValues);
	}
	/**
	 * Same zero-uid guard; the caller's key is encrypted into the body.
	 */
	public static RequestInfo getScores(Context context, Long uId, String skey) {
		if (uId == 0) {
			return null;
		}
		JSONObject postValues = new JSONObject();
		JSONObject dtjson = new JSONObject();
		try {
			dtjson.put("uid", uId);
			dtjson.put("skey", RsaUtil.encrypt(skey));
			postValues.put("condition", dtjson);
		} catch (Exception e) {
			GlobalUtil.logE(e.getLocalizedMessage(), e);
		}
		return new RequestInfo(ResType.api, ResMethod.post, getURL(context, "user/score/getscore"), 1, -2, null, postValues);
	}
	/**
	 * Same uid-only body and zero guard as signInRequest, posted to the unpop path.
	 */
	public static RequestInfo closeSignInBoard(Context context, Long uId) {
		if (uId == 0) {
			return null;
		}
		JSONObject postValues = new JSONObject();
		JSONObject dtjson = new JSONObject();
		try {
			dtjson.put("uid", uId);
			postValues.put("condition", dtjson);
		} catch (Exception e) {
			GlobalUtil.logE(e.getLocalizedMessage(), e);
		}
		return new RequestInfo(ResType.api, ResMethod.post,
				getURL(context,"user/score/unpop"), 1, -2, null, postValues);//***************用户签到栏
	}
	/**
	 * Zero uid returns null. Otherwise the gift id and encrypted key are posted to the card path.
	 */
	public static RequestInfo getCardRob(Context context, Long uId,int gId,String skey) {
		if (uId == 0) {
			return null;
		}
		JSONObject postValues = new JSONObject();
		JSONObject dtjson = new JSONObject();
		try {
			dtjson.put("uid", uId);
			dtjson.put("gift_id", gId);
			dtjson.put("skey", RsaUtil.encrypt(skey));
			postValues.put("condition", dtjson);
		} catch (Exception e) {
			GlobalUtil.logE(e.getLocalizedMessage(), e);
		}
		return new RequestInfo(ResType.api, ResMethod.post,
				getURL(context,"user/gift/getcard"), 1, -2, null, postValues);//***************礼品卡抢卡流程
	}
	
	/**
	 * flow_id is sent along with the gift id, so the server can identify which earlier card grant
	 * this lookup refers to.
	 */
	public static RequestInfo getCardAndPswd(Context context, Long uId,int giftId,int flowId,String skey) {
		if (uId == 0) {
			return null;
		}
		JSONObject postValues = new JSONObject();
		JSONObject dtjson = new JSONObject();
		try {
			dtjson.put("uid", uId);
			dtjson.put("gift_id", giftId);
			dtjson.put("flow_id", flowId);
			dtjson.put("skey", RsaUtil.encrypt(skey));
			postValues.put("condition", dtjson);
		} catch (Exception e) {
			GlobalUtil.logE(e.getLocalizedMessage(), e);
		}
		return new RequestInfo(ResType.api, ResMethod.post,
				getURL(context,"user/gift/getcardpass"), 1, -2, null, postValues);//***************背包卡密接口
	}
	
	/**
	 * uid falls back to 0 for a null info, and start and number page the list.
	 */
	public static RequestInfo getRquestPrepaidList(Context context, int startIndex,int number, UserInfo info) {
		JSONObject postValues = new JSONObject();
		JSONObject dtjson = new JSONObject();
		try {
			dtjson.put("uid", (info == null) ? 0 : info.mId);
			dtjson.put("start", startIndex);
			dtjson.put("number", number);
			postValues.put("condition", dtjson);
		} catch (Exception e) {
			GlobalUtil.logE(e.getLocalizedMessage(), e);
		}
		return new RequestInfo(ResType.api, ResMethod.post, getURL(context, "user/gift/cardlist"), 1, -2, null, postValues);
	}
	
	/**
	 * A zero uid returns null; otherwise only the uid is posted.
	 */
	public static RequestInfo getScoreRule(Context context, Long uId) {
		if(uId == 0){
			return null;
		}
		JSONObject postValues = new JSONObject();
		JSONObject dtjson = new JSONObject();
		try {
			dtjson.put("uid", uId);
			postValues.put("condition", dtjson);
		} catch (Exception e) {
			GlobalUtil.logE(e.getLocalizedMessage(), e);
		}
		return new RequestInfo(ResType.api, ResMethod.post,
				getURL(context,"user/option/getlist"), 1, -2, null, postValues);
	}
}
