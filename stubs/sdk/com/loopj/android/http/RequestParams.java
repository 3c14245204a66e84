/*
 * Stand-in for RequestParams of the app's variant of loopj android-async-http
 * (com.loopj.android.http): the string parameters of a request, plus bitmaps that HttpClient.post
 * uploads as PNG file parts of a multipart/form-data body.
 */
package com.loopj.android.http;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {

    private final Map<String, String> mParams = new LinkedHashMap<String, String>();
    private final Map<String, Bitmap> mBitmaps = new LinkedHashMap<String, Bitmap>();

    public RequestParams() {
    }

    /**
     * A later value for the same key replaces the earlier one.
     */
    public void put(String key, String value) {
        if (key != null && value != null) {
            mParams.put(key, value);
        }
    }

    /**
     * Uploaded as the file part key, named key + ".png".
     */
    public void put(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            mBitmaps.put(key, bitmap);
        }
    }

    boolean hasFiles() {
        return !mBitmaps.isEmpty();
    }

    /**
     * The string parameters as application/x-www-form-urlencoded text (UTF-8).
     */
    String getParamString() {
        StringBuilder builder = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : mParams.entrySet()) {
                if (builder.length() > 0) {
                    builder.append('&');
                }
                builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return builder.toString();
    }

    /**
     * The parameters and bitmaps as a multipart/form-data body with the given boundary.
     */
    byte[] getMultipartBody(String boundary) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            for (Map.Entry<String, String> entry : mParams.entrySet()) {
                out.write(("--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n"
                        + "Content-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes("UTF-8"));
                out.write(entry.getValue().getBytes("UTF-8"));
                out.write("\r\n".getBytes("UTF-8"));
            }
            for (Map.Entry<String, Bitmap> entry : mBitmaps.entrySet()) {
                out.write(("--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"" + entry.getKey()
                        + "\"; filename=\"" + entry.getKey() + ".png\"\r\n"
                        + "Content-Type: image/png\r\n\r\n").getBytes("UTF-8"));
                entry.getValue().compress(Bitmap.CompressFormat.PNG, 100, out);
                out.write("\r\n".getBytes("UTF-8"));
            }
            out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
