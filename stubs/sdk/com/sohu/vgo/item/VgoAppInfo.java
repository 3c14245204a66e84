/*
 * Stand-in for VgoAppInfo of the Vgo push SDK (com.sohu.vgo.item): what the app tells the SDK
 * about itself when it starts it.
 */
package com.sohu.vgo.item;

import android.content.Context;

public class VgoAppInfo {

    private Context mCtx;

    public VgoAppInfo() {
    }

    public void setCtx(Context ctx) {
        mCtx = ctx;
    }

    public Context getCtx() {
        return mCtx;
    }
}
