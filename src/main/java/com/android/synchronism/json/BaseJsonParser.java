/*
 * Builds the JSON request bodies for registration and library-update checks, and reads the
 * server's replies: a library list into BaseLibItem objects and a registration status into a
 * client id. The builders never throw: a failed put is logged and the partly filled object is
 * still serialized. The parsers return null when a reply cannot be read.
 */
package com.android.synchronism.json;

import android.content.Context;

import com.android.synchronism.BasePhoneInfo;
import com.sohu.vgo.VgoLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseJsonParser {

	private static final String request = "request";
	private static final String user_id = "user_id";
	private static final String app_id = "app_id";
	private static final String channel = "channel";
	private static final String channel_id = "channel";
	private static final String phone_info = "phone_info";
	private static final String base_lib_version = "base_lib_version";
	private static final String status = "status";
	private static final String client_id = "client_id";
	private static final String error = "error";
	private static final String libs = "libs";
	private static final String lib_name = "lib_name";
	private static final String version = "version";
	private static final String url = "url";
	private static final String crc32 = "crc32";

	/**
	 * Request code 110 marks a check that also sends phone info, and 111 marks one without it.
	 * Each entry of lib adds only its name and version, and a null lib gives an empty libs array.
	 */
	public static String genUpdateJson(Context context, String appId,
			BaseLibItem[] lib, boolean resetCount) {
		JSONObject postValues = new JSONObject();
		JSONArray array = new JSONArray();

		try {
			if (resetCount) {
				postValues.put(request, 110);
				JSONObject json = BasePhoneInfo.getUpdatePhoneInfoJson(context);
				postValues.put(phone_info, json);
			} else {
				postValues.put(request, 111);
			}
			postValues.put(base_lib_version, "1.2.0");
			postValues.put(client_id, appId);
			postValues.put(channel, "sohu-wre");

			for (int i = 0; lib != null && i < lib.length; i++) {
				JSONObject values = new JSONObject();
				values.put(lib_name, lib[i].getLibName());
				values.put(version, lib[i].getLibVersion());
				array.put(values);
			}
			postValues.put(libs, array);
		} catch (Exception e) {
			e.printStackTrace();
		}

		String ret = postValues.toString();

		return ret;
	}

	/**
	 * Request code 100 marks a registration. key is sent under user_id and appId under app_id.
	 */
	public static String genRegJson(Context context, String appId, String key) {
		JSONObject postValues = new JSONObject();

		try {
			postValues.put(request, 100);
			JSONObject json = BasePhoneInfo.getRegPhoneInfoJson(context);
			postValues.put(phone_info, json);
			postValues.put(channel, "sohu-wre");
			postValues.put(app_id, appId);
			postValues.put(user_id, key);
		} catch (JSONException e) {
			VgoLog.e("msgBase", e.getLocalizedMessage());
		}

		String s = postValues.toString();

		return s;
	}

	/**
	 * Every entry must carry lib_name, version, url and a numeric crc32. One missing or mistyped
	 * field makes the whole result null, while an empty libs array gives a zero-length array.
	 */
	public static BaseLibItem[] parseJson(String str) {
		JSONObject jsonObj;
		BaseLibItem[] item = null;
		try {
			jsonObj = new JSONObject(str);
			JSONArray jArray = jsonObj.getJSONArray(libs);
			int n = jArray.length();
			item = new BaseLibItem[n];
			for (int i = 0; i < n; i++) {
				item[i] = new BaseLibItem(
						jArray.getJSONObject(i).getString(lib_name), jArray
								.getJSONObject(i).getString(version), jArray
								.getJSONObject(i).getString(url), jArray
								.getJSONObject(i).getLong(crc32));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			item = null;
		}

		return item;
	}

	/**
	 * Status 100 returns the client_id field, 101 logs the server's error text, and any other
	 * status logs an unknown failure. Both failures and unreadable replies return null.
	 */
	public static String parseClientId(String result) {
		String clientId = null;
		try {
			JSONObject json = new JSONObject(result);
			int s = json.getInt(status);
			if (s == 100) {
				clientId = json.getString(client_id);
			} else if (s == 101) {
				VgoLog.e("msgBase",
						"regedit failed:" + json.getString(error));
			} else {
				VgoLog.e("msgBase", "regedit failed:unknown");
			}
		} catch (Exception e) {
			VgoLog.e("msgBase", "parse json error:" + result);
			VgoLog.e("msgBase", e.getMessage());
		}
		// An empty client id is turned into null, so callers only need one check.
		if (clientId != null && clientId.equals("")) {
			clientId = null;
		}
		return clientId;
	}
}
