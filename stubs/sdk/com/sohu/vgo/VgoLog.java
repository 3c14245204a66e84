/*
 * Stand-in for VgoLog of the Vgo push SDK (com.sohu.vgo): the SDK's log, written to the Android
 * log.
 */
package com.sohu.vgo;

import android.util.Log;

public class VgoLog {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
