/*
 * Stand-in for VgoPlatform of the Vgo push SDK (com.sohu.vgo), the app's push platform.
 * vgoInit gives this installation a client id that stays the same (kept in the SDK's preferences)
 * and starts listening for pushes. Pushes reach the stand-in as the broadcast ACTION_PUSH_MSG
 * with the message text in the extra EXTRA_MSG_DATA; while push is enabled each one goes to the
 * message listener the app set, on the main thread, with status 0.
 */
package com.sohu.vgo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.sohu.vgo.item.VgoAppInfo;
import com.sohu.vgo.item.VgoMsg;

import java.util.UUID;

public class VgoPlatform {

    public static final String ACTION_PUSH_MSG = "com.sohu.vgo.action.PUSH_MSG";
    public static final String EXTRA_MSG_DATA = "msg_data";

    private static final String PREFERENCES_NAME = "vgo_platform";
    private static final String KEY_CLIENT_ID = "client_id";

    private static VgoPlatform sInstance;

    private Context mContext;
    private String mClientId;
    private boolean mDebugMode;
    private boolean mPushEnabled;
    private int mUserState;
    private VgoCallbackListener<VgoMsg> mMsgListener;
    private BroadcastReceiver mPushReceiver;

    private VgoPlatform() {
    }

    public static synchronized VgoPlatform getInstance() {
        if (sInstance == null) {
            sInstance = new VgoPlatform();
        }
        return sInstance;
    }

    public synchronized void vgoInit(VgoAppInfo appInfo) {
        Context context = appInfo.getCtx();
        if (context == null) {
            return;
        }
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (appContext != mContext) {
            // a new application (the app started again in the same process) listens anew
            mContext = appContext;
            mPushReceiver = null;
        }
        SharedPreferences preferences = mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        mClientId = preferences.getString(KEY_CLIENT_ID, null);
        if (mClientId == null) {
            mClientId = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString(KEY_CLIENT_ID, mClientId).commit();
        }
        if (mPushReceiver == null) {
            mPushReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    deliver(intent.getStringExtra(EXTRA_MSG_DATA));
                }
            };
            mContext.registerReceiver(mPushReceiver, new IntentFilter(ACTION_PUSH_MSG));
        }
        VgoLog.i("vgo", "init, client id " + mClientId);
    }

    public void vgoSetEnableDebugMode(boolean enable) {
        mDebugMode = enable;
    }

    public void vgoSetEnablePush(boolean enable) {
        mPushEnabled = enable;
    }

    public void vgoSetOnMsgListener(VgoCallbackListener<VgoMsg> listener) {
        mMsgListener = listener;
    }

    /**
     * The user's state as the app reports it (1 online, 0 offline); the stand-in only keeps it.
     */
    public void vgoSetUserState(int state) {
        mUserState = state;
    }

    /**
     * The client id of this installation; null until vgoInit has run.
     */
    public synchronized String vgoGetClitentId() {
        return mClientId;
    }

    private void deliver(String msgData) {
        VgoCallbackListener<VgoMsg> listener = mMsgListener;
        if (mDebugMode) {
            VgoLog.i("vgo", "push " + msgData + (mPushEnabled ? "" : " (push disabled)"));
        }
        if (mPushEnabled && listener != null) {
            listener.callback(0, new VgoMsg(msgData));
        }
    }
}
