/*
 * Stand-in for StatusesAPI of the Sina Weibo Android SDK 2.x (com.weibo.sdk.android.api): posting
 * a status, POST <API server>/statuses/update.json with access_token, status, lat and long.
 */
package com.weibo.sdk.android.api;

import android.text.TextUtils;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

import java.util.LinkedHashMap;
import java.util.Map;

public class StatusesAPI extends WeiboAPI {

    public StatusesAPI(Oauth2AccessToken accessToken) {
        super(accessToken);
    }

    /**
     * Posts the text content; lat and lon are left out when empty.
     */
    public void update(String content, String lat, String lon, RequestListener listener) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("status", content);
        if (!TextUtils.isEmpty(lon)) {
            params.put("long", lon);
        }
        if (!TextUtils.isEmpty(lat)) {
            params.put("lat", lat);
        }
        request(getApiServer() + "/statuses/update.json", params, listener);
    }
}
