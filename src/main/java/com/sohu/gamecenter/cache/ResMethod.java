package com.sohu.gamecenter.cache;

/**
 * HTTP method of a request: API requests post a JSON body, images are fetched with get.
 */
public enum ResMethod {
    get,
    post
}
