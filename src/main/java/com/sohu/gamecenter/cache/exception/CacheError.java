package com.sohu.gamecenter.cache.exception;

/**
 * Why a request failed: an error code (the server's error_code, or a negative code of
 * CacheConstants), its message and the answer text if there was one.
 */
public class CacheError {

    private final int mErrorCode;

    private final String mErrorMessage;

    private final String mResponse;

    public CacheError(int errorCode, String errorMessage, String response) {
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
        mResponse = response;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public String getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "CacheError [code=" + mErrorCode + ", message=" + mErrorMessage + "]";
    }
}
