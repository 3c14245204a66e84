package com.sohu.gamecenter.cache;

import android.content.Context;

import org.json.JSONObject;

/**
 * Completes a request before it is sent: the url of a get, the JSON body of a post.
 */
public interface IUrlTranslator {

    /**
     * @return the url to get
     */
    String decodeGetUrl(Context context, String url, int authLevel);

    /**
     * Adds to the body in place.
     */
    void decodePostUrl(Context context, JSONObject jobj, int authLevel);
}
