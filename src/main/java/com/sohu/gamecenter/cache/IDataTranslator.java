package com.sohu.gamecenter.cache;

import android.content.Context;
import android.net.Uri;

/**
 * Turns the stored answer of a request into the object handed to the listener.
 */
public interface IDataTranslator {

    /**
     * @param file the stored answer
     * @return the result, or null when the file cannot be read
     */
    Object translator(Context context, RequestInfo request, Uri file);
}
