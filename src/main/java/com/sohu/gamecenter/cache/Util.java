/*
 * Checks a server response string before use, and turns a body that is not a JSON object, or one
 * with a top-level error_code field, into a CacheException carrying a CacheError.
 */
package com.sohu.gamecenter.cache;

import com.sohu.gamecenter.cache.exception.CacheError;
import com.sohu.gamecenter.cache.exception.CacheException;
import com.sohu.gamecenter.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Util {
    /**检查返回数据，数据不合法或含有错误信息时抛出CacheException*/
    public static void checkResponse(String response) throws CacheException {
        // A null response passes without error.
        if (response != null) {
            response = StringUtil.strip(response);
            // Only the outer braces are checked. A body such as [1] fails here with code -1 and
            // the stripped text.
            if (!response.startsWith("{") || !response.endsWith("}")) {
                throw new CacheException(
                        new CacheError(
                                -1,
                                "Ilegal http response.",
                                response));
            }
            // The substring test is a cheap filter, and parseJson then confirms the key exists at
            // the top level, so {"msg":"error_code"} passes.
            if (response.indexOf("error_code") >= 0) {
                CacheError cacheError = parseJson(response);
                if (cacheError != null) {
                    throw new CacheException(cacheError);
                }
            }
        }
    }
    private static CacheError parseJson(String responseJson) {
        CacheError apiError = null;
        try {
            JSONObject json = new JSONObject(responseJson);
            if (!json.has("error_code")) {
                return null;
            }
            int code = json.getInt("error_code");
            String msg = json.getString("error");
            apiError = new CacheError(code, msg, responseJson);
        } catch (JSONException e) {
            // A missing "error" field surfaces as an unchecked RuntimeException,
            // not a CacheException.
            throw new RuntimeException(e.getMessage(), e);
        }
        // Null only when error_code is absent, which lets checkResponse return normally.
        return apiError;
    }

}
