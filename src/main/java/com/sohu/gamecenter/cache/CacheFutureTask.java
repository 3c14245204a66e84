package com.sohu.gamecenter.cache;

import com.sohu.gamecenter.cache.exception.CacheError;
import com.sohu.gamecenter.cache.exception.CacheException;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * The future of a DownloadTask in ThreadManager's pool; the pool orders tasks by the type of their
 * request. When the task ends (and was not cancelled) its result or error goes to CacheManager.
 */
public class CacheFutureTask<T> extends FutureTask<T> {

    private final DownloadTask mTask;

    @SuppressWarnings("unchecked")
    public CacheFutureTask(DownloadTask task) {
        super((Callable<T>) task);
        mTask = task;
    }

    public DownloadTask getTask() {
        return mTask;
    }

    @Override
    protected void done() {
        if (isCancelled()) {
            return;
        }
        Object result = null;
        CacheException error = null;
        try {
            result = get();
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof CacheException) {
                error = (CacheException) cause;
            } else {
                error = new CacheException(new CacheError(CacheConstants.ERROR_NO_DATA,
                        String.valueOf(cause), null));
            }
        } catch (InterruptedException e) {
            error = new CacheException(new CacheError(CacheConstants.ERROR_NETWORK,
                    String.valueOf(e), null));
        } catch (CancellationException e) {
            return;
        }
        mTask.mManager.onTaskDone(mTask, result, error);
    }
}
