/*
 * Stand-in for WeiboAPI, the base of the API classes of the Sina Weibo Android SDK 2.x
 * (com.weibo.sdk.android.api). The API server is a setting, not a fixed host: the running app's
 * string resource "sina_weibo_api_string" (ending in "/"; without it http://localhost:18080/, the
 * stand-in server) followed by "2", as in the real https://api.weibo.com/2. A call is an HTTP
 * form POST made on a background thread; its listener is called once, on the main thread.
 */
package com.weibo.sdk.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Each request copies the caller's params and sets access_token, replacing any the caller passed
 * and empty when there is no token. It then sends them URL-encoded as UTF-8 from a new thread. A
 * status other than 200 becomes a WeiboException that carries the error body, or "" when there is
 * none, and that status; an IOException reaches onIOException. getApiServer asks the running
 * application for the resource on every call, through ActivityThread.currentApplication found by
 * reflection, and keeps the default when that fails or the resource is missing.
 */
public abstract class WeiboAPI {

    private static final String API_BASE_RESOURCE = "sina_weibo_api_string";
    private static final String DEFAULT_API_BASE = "http://localhost:18080/";

    private static final int TIMEOUT_MS = 20 * 1000;

    protected final Oauth2AccessToken mAccessToken;

    public WeiboAPI(Oauth2AccessToken accessToken) {
        mAccessToken = accessToken;
    }

    /**
     * The API server address, e.g. http://localhost:18080/weibo/sina/2 (no "/" at the end).
     */
    protected static String getApiServer() {
        String base = DEFAULT_API_BASE;
        try {
            Context context = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (context != null) {
                int id = context.getResources().getIdentifier(API_BASE_RESOURCE, "string", context.getPackageName());
                if (id != 0) {
                    base = context.getString(id);
                }
            }
        } catch (Exception e) {
            // No application to ask: the default stands.
        }
        return base + "2";
    }

    /**
     * POSTs params and the access token to url.
     */
    protected void request(final String url, final Map<String, String> params, final RequestListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        final Map<String, String> form = new LinkedHashMap<String, String>(params);
        form.put("access_token", mAccessToken == null ? "" : mAccessToken.getToken());
        new Thread("weibo-api") {
            @Override
            public void run() {
                try {
                    final String response = post(url, form);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onComplete(response);
                        }
                    });
                } catch (final WeiboException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(e);
                        }
                    });
                } catch (final IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onIOException(e);
                        }
                    });
                }
            }
        }.start();
    }

    private static String post(String url, Map<String, String> form) throws IOException, WeiboException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : form.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        byte[] bytes = body.toString().getBytes("UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            connection.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            int status = connection.getResponseCode();
            String response = read(status == HttpURLConnection.HTTP_OK
                    ? connection.getInputStream() : connection.getErrorStream());
            if (status != HttpURLConnection.HTTP_OK) {
                throw new WeiboException(response, status);
            }
            return response;
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toString("UTF-8");
    }
}
