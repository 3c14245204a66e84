package com.sohu.gamecenter.cache;

import com.sohu.gamecenter.cache.exception.CacheException;

/**
 * Answer of a request registered with CacheManager, called on the main thread with the notify id
 * it was registered under.
 */
public interface OnCacheListener {

    /**
     * @param result what the data translator made of the answer (a String for api requests, a
     *               Drawable for images)
     */
    void onCacheSuccess(int notifyId, RequestInfo requestInfo, Object result);

    void onCacheFailed(int notifyId, RequestInfo requestInfo, CacheException exception);
}
