/*
 * Stand-in for HttpClient, the app-wide client of the app's variant of loopj android-async-http
 * (com.loopj.android.http). A small working client over java.net.HttpURLConnection: each request
 * runs on a background thread and its handler is called back on the main thread.
 * GET adds the parameters to the query string; POST sends the parameters as a form
 * (multipart/form-data when they hold a bitmap), or a JSONObject as a raw
 * application/json body.
 */
package com.loopj.android.http;

import android.content.Context;

import org.apache.http.client.HttpResponseException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class HttpClient {

    private static final int CONNECT_TIMEOUT_MS = 10 * 1000;
    private static final int READ_TIMEOUT_MS = 30 * 1000;

    private static HttpClient sInstance;

    private final ExecutorService mExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "async-http-" + mCount.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    private HttpClient() {
    }

    /**
     * One client for the whole process.
     */
    public static synchronized HttpClient getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new HttpClient();
        }
        return sInstance;
    }

    public void get(Context context, String url, AsyncHttpResponseHandler responseHandler) {
        get(context, url, null, responseHandler);
    }

    public void get(Context context, String url, RequestParams params,
            AsyncHttpResponseHandler responseHandler) {
        String query = params == null ? "" : params.getParamString();
        if (query.length() > 0) {
            url = url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
        }
        send("GET", url, null, null, responseHandler);
    }

    public void post(Context context, String url, RequestParams params,
            AsyncHttpResponseHandler responseHandler) {
        if (params == null) {
            params = new RequestParams();
        }
        try {
            if (params.hasFiles()) {
                String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
                send("POST", url, "multipart/form-data; boundary=" + boundary,
                        params.getMultipartBody(boundary), responseHandler);
            } else {
                send("POST", url, "application/x-www-form-urlencoded; charset=UTF-8",
                        params.getParamString().getBytes("UTF-8"), responseHandler);
            }
        } catch (IOException e) {
            responseHandler.sendFailure(e, null);
        }
    }

    public void post(Context context, String url, JSONObject body,
            AsyncHttpResponseHandler responseHandler) {
        try {
            send("POST", url, "application/json; charset=UTF-8",
                    (body == null ? "" : body.toString()).getBytes("UTF-8"), responseHandler);
        } catch (IOException e) {
            responseHandler.sendFailure(e, null);
        }
    }

    private void send(final String method, final String url, final String contentType,
            final byte[] body, final AsyncHttpResponseHandler responseHandler) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod(method);
                    connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
                    connection.setReadTimeout(READ_TIMEOUT_MS);
                    connection.setUseCaches(false);
                    if (body != null) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", contentType);
                        connection.setFixedLengthStreamingMode(body.length);
                        OutputStream out = connection.getOutputStream();
                        try {
                            out.write(body);
                        } finally {
                            out.close();
                        }
                    }
                    int status = connection.getResponseCode();
                    boolean ok = status >= 200 && status < 300;
                    String content = readBody(ok ? connection.getInputStream() : connection.getErrorStream(),
                            connection.getContentType());
                    if (ok) {
                        responseHandler.sendSuccess(content);
                    } else {
                        responseHandler.sendFailure(
                                new HttpResponseException(status, connection.getResponseMessage()), content);
                    }
                } catch (Exception e) {
                    responseHandler.sendFailure(e, null);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    private static String readBody(InputStream in, String contentType) throws IOException {
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        String charset = "UTF-8";
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.regionMatches(true, 0, "charset=", 0, 8)) {
                    charset = part.substring(8).replace("\"", "").trim();
                }
            }
        }
        return out.toString(charset);
    }
}
