package com.sohu.gamecenter.cache;

/**
 * Kind of resource a request fetches. ThreadManager runs api requests first, then raw, image and
 * unknow.
 */
public enum ResType {
    /** A server API answer (JSON text) */
    api,
    /** A file handed on as it is */
    raw,
    /** An image, decoded by the data translator */
    image,
    unknow
}
