package com.sohu.gamecenter.cache;

import android.content.Context;

import com.sohu.gamecenter.cache.exception.CacheError;
import com.sohu.gamecenter.cache.exception.CacheException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Fetches one request on a pool thread: posts the completed JSON body (or gets the url), stores
 * the answer as the request's file, checks an API answer and translates the file. Everyone who
 * registered the same request while it runs waits on this one task.
 */
public class DownloadTask implements Callable<Object>, CacheConstants {

    /**
     * A notify id, the listener registered under it and the request it registered.
     */
    static class Receiver {
        final int mNotifyId;
        final OnCacheListener mListener;
        final RequestInfo mRequest;

        Receiver(int notifyId, OnCacheListener listener, RequestInfo request) {
            mNotifyId = notifyId;
            mListener = listener;
            mRequest = request;
        }
    }

    public final RequestInfo mTaskInfo;

    final String mKey;

    final CacheManager mManager;

    /** The body as it was when the request was registered */
    private final String mPostText;

    /** Guarded by mManager */
    final ArrayList<Receiver> mReceivers = new ArrayList<Receiver>();

    CacheFutureTask<Object> mFuture;

    DownloadTask(CacheManager manager, RequestInfo taskInfo, String key) {
        mManager = manager;
        mTaskInfo = taskInfo;
        mKey = key;
        mPostText = taskInfo.mPostValues == null ? null : taskInfo.mPostValues.toString();
    }

    @Override
    public Object call() throws Exception {
        Context context = mManager.getContext();
        File file = CacheFiles.getCacheFile(context, mTaskInfo.mType, mKey);
        download(context, file);

        if (mTaskInfo.mType == ResType.api) {
            String response = CacheFiles.readText(file);
            try {
                Util.checkResponse(response);
            } catch (CacheException e) {
                // an error answer is no answer to keep
                file.delete();
                throw e;
            }
        }

        Object data = mManager.translate(mTaskInfo, file);
        if (data == null) {
            throw new CacheException(new CacheError(ERROR_NO_DATA, "No data: " + mTaskInfo.mUri, null));
        }
        return data;
    }

    private void download(Context context, File file) throws CacheException {
        IUrlTranslator urlTranslator = mManager.getUrlTranslator();
        String url = mTaskInfo.mUri;
        byte[] body = null;
        if (mTaskInfo.mMethod == ResMethod.post) {
            // the translator adds to a copy, so the caller's body stays as it built it
            JSONObject postValues;
            try {
                postValues = mPostText == null ? new JSONObject() : new JSONObject(mPostText);
            } catch (JSONException e) {
                postValues = new JSONObject();
            }
            if (urlTranslator != null) {
                urlTranslator.decodePostUrl(context, postValues, mTaskInfo.mAuthLevel);
            }
            try {
                body = postValues.toString().getBytes("UTF-8");
            } catch (IOException e) {
                body = postValues.toString().getBytes();
            }
        } else if (urlTranslator != null) {
            url = urlTranslator.decodeGetUrl(context, url, mTaskInfo.mAuthLevel);
        }

        HttpURLConnection conn = null;
        File tmp = new File(file.getPath() + ".tmp");
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            int status = conn.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new CacheException(new CacheError(ERROR_HTTP_STATUS, "HTTP " + status + ": " + url, null));
            }
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buf = new byte[8192];
                int count;
                while ((count = in.read(buf)) != -1) {
                    out.write(buf, 0, count);
                }
            } finally {
                out.close();
                in.close();
            }
            // the stored file is only ever complete
            if (file.exists()) {
                file.delete();
            }
            if (!tmp.renameTo(file)) {
                throw new IOException("Cannot store " + file);
            }
        } catch (IOException e) {
            throw new CacheException(new CacheError(ERROR_NETWORK, e.toString(), null));
        } catch (RuntimeException e) {
            // a malformed url, or a url of a scheme that is no http
            throw new CacheException(new CacheError(ERROR_NETWORK, e.toString(), null));
        } finally {
            tmp.delete();
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
