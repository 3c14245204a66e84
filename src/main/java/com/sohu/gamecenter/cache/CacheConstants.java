package com.sohu.gamecenter.cache;

/**
 * Constants of the request cache.
 */
public interface CacheConstants {

    /**
     * Error codes made on this side; the server's own codes (error_code) are positive.
     * -1 is the illegal answer of Util.checkResponse.
     */
    int ERROR_ILLEGAL_RESPONSE = -1;

    /** The server could not be reached or the connection broke */
    int ERROR_NETWORK = -2;

    /** The server answered with an HTTP status other than 2xx */
    int ERROR_HTTP_STATUS = -3;

    /** The stored answer could not be read or translated */
    int ERROR_NO_DATA = -4;

    int CONNECT_TIMEOUT = 15 * 1000;

    int READ_TIMEOUT = 30 * 1000;

    /** Folder under the app's cache dir that holds the stored answers, one sub folder a ResType */
    String CACHE_DIR = "cachefiles";
}
