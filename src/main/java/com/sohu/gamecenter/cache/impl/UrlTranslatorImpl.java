/*
 * Adds device and client details to outgoing requests whose authLevel is above zero. For GET URLs
 * the URL is only parsed and rebuilt through Uri.Builder, because the builder overload of
 * appendOprationInfo adds nothing. For POST bodies the JSONObject is filled in place. It gets
 * identifiers, screen size, version, network and location fields read from DeviceUtil, GlobalUtil,
 * NetworkUtil and the SohuApplication instance. The values are read again on every call.
 */
package com.sohu.gamecenter.cache.impl;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.sohu.gamecenter.SohuApplication;
import com.sohu.gamecenter.cache.CacheConstants;
import com.sohu.gamecenter.cache.IUrlTranslator;
import com.sohu.gamecenter.util.DeviceUtil;
import com.sohu.gamecenter.util.GlobalUtil;
import com.sohu.gamecenter.util.NetworkUtil;

import org.json.JSONObject;

public class UrlTranslatorImpl implements IUrlTranslator, CacheConstants {
    /** 设备ID（国际移动设备  标识）*/
    private static final String PARAM_IMEI = "imei";

    /** 国际移动用户识别号 */
    private static final String PARAM_IMSI = "imsi";

    private static final String PARAM_IMSI2 = "imsi2";

    /** 设备ID*/
    private static final String PARAM_DEV_ID = "devid";

    private static final String PARAM_CLIENT_VERSION_CODE = "client_ver";

    private static final String PARAM_CLIENT_VERSION_NAME = "client_ver_name";

    private static final String PARAM_VENDOR = "vendor";

    private static final String PARAM_RESO = "reso";

    private static final String PARAM_MTYPE = "mtype";

    private static final String PARAM_SDK_VERSOIN_CODE = "ad_ver_code";

    private static final String PARAM_SDK_VERSOIN_NAME = "ad_ver_name";

    private static final String PARAM_PIXELS = "pixels";

    private static final String PARAM_CHANNEL = "channel";

    private static final String PARAM_CHANNEL_CHILD = "channel_child";

    private static final String PARAM_USER_IDENTITY = "ustr";

    private static final String PARAM_PHONE = "phone";

    private static final String PARAM_SMC = "smc";

    private static final String PARAM_NET = "net";
    
    private static final String PARAM_COORD = "coord";

    @Override
    public String decodeGetUrl(Context context, String url, int authLevel) {
        // A null url returns null. Otherwise the result is the url as re-serialized by Uri, with
        // nothing appended.
        return appendUriParamater(context, url, authLevel);
    }

    @Override
    public void decodePostUrl(Context context, JSONObject jobj, int authLevel) {
        if(jobj == null){
            jobj = new JSONObject();
        }
        // Fields are added to the passed object in place; an authLevel of zero or below leaves it
        // untouched.
        if(authLevel > 0){
            appendOprationInfo(context,jobj);
        }
    }

    private static String appendUriParamater(Context context, String url, int authLevel) {
        String newUrl = url;
        if (url == null) return null;
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon();
        if (authLevel > 0) {
            builder = appendOprationInfo(context, builder);
        }
        newUrl = builder.toString();
        return newUrl;
    }

    /**
     * 请求的url目前不添加设备信息，原样返回
     */
    private static Uri.Builder appendOprationInfo(Context context, Uri.Builder builder) {
        return builder;
    }

    /**
     * 请求的postData添加设备信息
     */
    private static void appendOprationInfo(Context context, JSONObject jobj) {
        if (jobj != null) {
            try {
                Rect rect = DeviceUtil.getScreenRect(context);
                // Swaps the values so right holds the shorter side, which makes reso the same in
                // either orientation: a 1920 by 1080 landscape rect is sent as 1080*1920. right
                // and bottom serve as width and height.
                if (rect.right > rect.bottom) {
                    int temp = rect.right;
                    rect.right = rect.bottom;
                    rect.bottom = temp;
                }
                // Android's JSONObject.put removes the key when the value is null, so a getter
                // returning null leaves that field out instead of writing null. Any exception,
                // such as a failed SohuApplication cast, stops the chain and is logged, and fields
                // already put stay in jobj.
                jobj.put(PARAM_IMSI, DeviceUtil.getIMSI(context))
                        .put(PARAM_IMSI2, DeviceUtil.getIMSI2(context))
                        .put(PARAM_IMEI, DeviceUtil.getIMEI(context))
                        .put(PARAM_VENDOR, getVendor())
                        .put(PARAM_MTYPE, getMType())
                        .put(PARAM_RESO, rect.right + "*" + rect.bottom)
                        .put(PARAM_SDK_VERSOIN_CODE, DeviceUtil.getSDKVersion())
                        .put(PARAM_SDK_VERSOIN_NAME, DeviceUtil.getSDKVerName())
                        .put(PARAM_CLIENT_VERSION_CODE, String.valueOf(GlobalUtil.getVersionCode(context)))
                        .put(PARAM_CLIENT_VERSION_NAME, String.valueOf(GlobalUtil.getVersionName(context)))
                        .put(PARAM_PIXELS, String.valueOf(DeviceUtil.getScreenDensityDpi(context)))
                        .put(PARAM_PHONE, DeviceUtil.getPhoneNumber(context))
						.put(PARAM_SMC, getSMC())
                        .put(PARAM_NET, String.valueOf(NetworkUtil.getNetworkType(context)))
                        .put(PARAM_DEV_ID, ((SohuApplication)context.getApplicationContext()).getDevId());
                
                // Coordinates go in a nested object holding float x and y; a null or empty value
                // is sent as 0.
                JSONObject coord = new JSONObject();
                String x = ((SohuApplication)context.getApplicationContext()).getCoordX();
                String y = ((SohuApplication)context.getApplicationContext()).getCoordY();
                if(null == x || x.equals("")){
                	x = "0";
                }
                if(null == y || y.equals("")){
                	y = "0";
                }
                // A non-numeric value throws NumberFormatException here, which the catch below
                // logs, so coord is left out while the device fields already added remain.
                coord.put("x", Float.parseFloat(x));
                coord.put("y", Float.parseFloat(y));
                jobj.put(PARAM_COORD,coord);
                
            } catch (Exception e) {
                GlobalUtil.logE(e.getMessage(), e);
            }
        }
    }

    /**
     * 获取手机厂商名称
     */
    private static String getVendor() {
        String vendor = Build.MANUFACTURER;
        // Never returns null; a null or empty Build.MANUFACTURER gives an empty string.
        if (TextUtils.isEmpty(vendor)) vendor = "";
        return vendor;
    }

    /**
     * 获取手机型号
     */
    private static String getMType() {
        String model = Build.MODEL;
        // Like getVendor, this never returns null.
        if (TextUtils.isEmpty(model)) model = "";
        return model;
    }

	/**
	 * 运营商代码，目前固定为空
	 */
	private static String getSMC(){
		// Always empty, so smc is always sent as an empty string.
		String smc="";
		return smc;
	}
	
}
