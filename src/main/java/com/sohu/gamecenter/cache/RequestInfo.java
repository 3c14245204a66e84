package com.sohu.gamecenter.cache;

import org.json.JSONObject;

/**
 * One request for CacheManager: what it fetches, how, from where, and the JSON body of a post.
 * Two requests with the same type, method, url and body are the same request.
 */
public class RequestInfo {

    public ResType mType;

    public ResMethod mMethod;

    public String mUri;

    /**
     * Above 0 the url translator adds the device fields to the request.
     */
    public int mAuthLevel;

    /**
     * How long the stored answer may stand in for the server. Callers pass -2 for API requests
     * and 0 for images; either way CacheManager asks the server on each register (icons look at
     * the stored file themselves first, through CacheFiles).
     */
    public int mCacheTime;

    /**
     * Whatever the caller wants back with the answer (e.g. the package name an update check is
     * about).
     */
    public Object mObject;

    /**
     * Body of a post, before the url translator adds to it.
     */
    public JSONObject mPostValues;

    /**
     * A get of uri.
     */
    public RequestInfo(ResType type, String uri, int authLevel) {
        this(type, ResMethod.get, uri, authLevel, 0, null, null);
    }

    public RequestInfo(ResType type, ResMethod method, String uri, int authLevel, int cacheTime,
            Object object, JSONObject postValues) {
        mType = type;
        mMethod = method;
        mUri = uri;
        mAuthLevel = authLevel;
        mCacheTime = cacheTime;
        mObject = object;
        mPostValues = postValues;
    }

    public JSONObject getPostValues() {
        return mPostValues;
    }

    @Override
    public String toString() {
        return "RequestInfo [type=" + mType + ", method=" + mMethod + ", uri=" + mUri + "]";
    }
}
