package com.sohu.gamecenter.cache.exception;

/**
 * A failed request, handed to OnCacheListener.onCacheFailed.
 */
public class CacheException extends Exception {

    private static final long serialVersionUID = 1L;

    private final CacheError mError;

    public CacheException(CacheError error) {
        super(error == null ? null : error.toString());
        mError = error;
    }

    /**
     * @return the server's error_code (30002: no such data), or a negative code of
     *         CacheConstants for a failure on this side
     */
    public int getErrorCode() {
        return mError == null ? 0 : mError.getErrorCode();
    }

    public CacheError getError() {
        return mError;
    }
}
