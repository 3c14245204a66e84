package com.sohu.gamecenter.cache;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.sohu.gamecenter.cache.exception.CacheException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Runs the app's requests. A caller registers a RequestInfo under a notify id with a listener; the
 * request runs on ThreadManager's pool (see DownloadTask), and the listener gets the translated
 * answer or the error on the main thread. Registering a request that is running already only
 * adds the listener to it.
 */
public class CacheManager {

    private static CacheManager sInstance;

    private Context mContext;

    private IUrlTranslator mUrlTranslator;

    private IDataTranslator mDataTranslator;

    /** Requests that run or wait for their answer to be handed out, by key */
    private final HashMap<String, DownloadTask> mTasks = new HashMap<String, DownloadTask>();

    private CacheManager(Context context) {
        mContext = context;
    }

    public static synchronized CacheManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            appContext = context;
        }
        if (sInstance == null) {
            sInstance = new CacheManager(appContext);
        } else if (sInstance.mContext != appContext) {
            // the process has one application; a new one replaces it (the app started again in
            // the same process)
            sInstance.mContext = appContext;
        }
        return sInstance;
    }

    public void setUrlTranslator(IUrlTranslator urlTranslator) {
        mUrlTranslator = urlTranslator;
    }

    public void setDataTranslator(IDataTranslator dataTranslator) {
        mDataTranslator = dataTranslator;
    }

    Context getContext() {
        return mContext;
    }

    IUrlTranslator getUrlTranslator() {
        return mUrlTranslator;
    }

    /**
     * Starts the request, or joins the same request if it runs already.
     *
     * @param listener may be null when nobody waits for the answer
     */
    public void register(int notifyId, RequestInfo request, OnCacheListener listener) {
        if (request == null) {
            return;
        }
        String key = CacheFiles.getKey(request);
        DownloadTask task;
        boolean start = false;
        synchronized (this) {
            task = mTasks.get(key);
            if (task == null) {
                task = new DownloadTask(this, request, key);
                task.mFuture = new CacheFutureTask<Object>(task);
                mTasks.put(key, task);
                start = true;
            }
            boolean known = false;
            for (DownloadTask.Receiver receiver : task.mReceivers) {
                if (receiver.mNotifyId == notifyId && receiver.mListener == listener) {
                    known = true;
                    break;
                }
            }
            if (!known) {
                task.mReceivers.add(new DownloadTask.Receiver(notifyId, listener, request));
            }
        }
        if (start) {
            ThreadManager.exec(task.mFuture);
        }
    }

    /**
     * The listener no longer gets the answer of the request under that notify id.
     *
     * @param cancel whether to stop the request when nobody else waits for it
     */
    public void unregister(int notifyId, RequestInfo request, OnCacheListener listener, boolean cancel) {
        if (request == null) {
            return;
        }
        String key = CacheFiles.getKey(request);
        synchronized (this) {
            DownloadTask task = mTasks.get(key);
            if (task == null) {
                return;
            }
            Iterator<DownloadTask.Receiver> it = task.mReceivers.iterator();
            while (it.hasNext()) {
                DownloadTask.Receiver receiver = it.next();
                if (receiver.mNotifyId == notifyId && receiver.mListener == listener) {
                    it.remove();
                }
            }
            if (cancel && task.mReceivers.isEmpty()) {
                mTasks.remove(key);
                task.mFuture.cancel(true);
            }
        }
    }

    /**
     * Deletes stored answers.
     *
     * @param type    only answers of this type; null for every type
     * @param request only the answer of this request; null for every request
     */
    public void cleanCache(ResType type, RequestInfo request) {
        if (request != null) {
            CacheFiles.getCacheFile(mContext, request).delete();
        } else if (type != null) {
            CacheFiles.deleteDir(CacheFiles.getCacheDir(mContext, type));
        } else {
            CacheFiles.deleteDir(CacheFiles.getCacheDir(mContext));
        }
    }

    /**
     * What the data translator makes of a stored answer; without a translator, the file's uri.
     */
    Object translate(RequestInfo request, File file) {
        Uri uri = Uri.fromFile(file);
        IDataTranslator translator = mDataTranslator;
        return translator == null ? uri : translator.translator(mContext, request, uri);
    }

    /**
     * Hands the answer to everyone registered for the task, on the main thread.
     */
    void onTaskDone(final DownloadTask task, final Object result, final CacheException error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ArrayList<DownloadTask.Receiver> receivers;
                synchronized (CacheManager.this) {
                    if (mTasks.get(task.mKey) == task) {
                        mTasks.remove(task.mKey);
                    }
                    receivers = new ArrayList<DownloadTask.Receiver>(task.mReceivers);
                    task.mReceivers.clear();
                }
                for (DownloadTask.Receiver receiver : receivers) {
                    if (receiver.mListener == null) {
                        continue;
                    }
                    if (error == null) {
                        receiver.mListener.onCacheSuccess(receiver.mNotifyId, receiver.mRequest, result);
                    } else {
                        receiver.mListener.onCacheFailed(receiver.mNotifyId, receiver.mRequest, error);
                    }
                }
            }
        });
    }
}
