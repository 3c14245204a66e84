/*
 * Stand-in for the IWXAPI implementation of the old WeChat Open SDK (libammsdk,
 * com.tencent.mm.sdk.openapi), with a stand-in for WeChat behind it:
 * - isWXAppInstalled and isWXAppSupportAPI: whether the package com.tencent.mm is installed.
 * - sendReq: without WeChat it returns false. With it, WeChat takes the message and, as after the
 *   user has shared it, comes back to the app's <package>.wxapi.WXEntryActivity with the answer
 *   (SendMessageToWX.Resp, errCode 0, the request's transaction).
 * - handleIntent: hands the request or answer that an intent from WeChat carries to the handler.
 *   The intent's extras are WeChat's: "_wxapi_command_type" (int: 2 answer to a sent message,
 *   3 GetMessageFromWX.Req, 4 ShowMessageFromWX.Req); for an answer "_wxapi_baseresp_errcode"
 *   (int) and "_wxapi_baseresp_transaction"; for a request "_wxapi_basereq_transaction" and its
 *   message "_wxobject_title", "_wxobject_description" and "_wxappextendobject_extInfo" (the
 *   message's WXAppExtendObject).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

final class WXApiImpl implements IWXAPI {

    static final int COMMAND_SENDMESSAGE_TO_WX = 2;
    static final int COMMAND_GETMESSAGE_FROM_WX = 3;
    static final int COMMAND_SHOWMESSAGE_FROM_WX = 4;

    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";
    private static final String EXTRA_REQ_TRANSACTION = "_wxapi_basereq_transaction";
    private static final String EXTRA_RESP_ERRCODE = "_wxapi_baseresp_errcode";
    private static final String EXTRA_RESP_TRANSACTION = "_wxapi_baseresp_transaction";
    private static final String EXTRA_TITLE = "_wxobject_title";
    private static final String EXTRA_DESCRIPTION = "_wxobject_description";
    private static final String EXTRA_EXT_INFO = "_wxappextendobject_extInfo";

    private final Context mContext;
    private final String mAppId;

    WXApiImpl(Context context, String appId) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mAppId = appId;
    }

    @Override
    public boolean registerApp(String appId) {
        return isWXAppInstalled();
    }

    @Override
    public boolean isWXAppInstalled() {
        try {
            mContext.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean isWXAppSupportAPI() {
        return isWXAppInstalled();
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (req == null || !isWXAppInstalled() || req.getType() != COMMAND_SENDMESSAGE_TO_WX) {
            return false;
        }
        Intent intent = new Intent();
        intent.setClassName(mContext.getPackageName(), mContext.getPackageName() + ".wxapi.WXEntryActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_COMMAND_TYPE, COMMAND_SENDMESSAGE_TO_WX);
        intent.putExtra(EXTRA_RESP_ERRCODE, 0);
        intent.putExtra(EXTRA_RESP_TRANSACTION, req.transaction);
        try {
            mContext.startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null || handler == null) {
            return false;
        }
        switch (extras.getInt(EXTRA_COMMAND_TYPE, 0)) {
        case COMMAND_SENDMESSAGE_TO_WX: {
            SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
            resp.errCode = extras.getInt(EXTRA_RESP_ERRCODE, 0);
            resp.transaction = extras.getString(EXTRA_RESP_TRANSACTION);
            handler.onResp(resp);
            return true;
        }
        case COMMAND_GETMESSAGE_FROM_WX: {
            GetMessageFromWX.Req req = new GetMessageFromWX.Req();
            req.transaction = extras.getString(EXTRA_REQ_TRANSACTION);
            handler.onReq(req);
            return true;
        }
        case COMMAND_SHOWMESSAGE_FROM_WX: {
            ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
            req.transaction = extras.getString(EXTRA_REQ_TRANSACTION);
            WXAppExtendObject object = new WXAppExtendObject();
            object.extInfo = extras.getString(EXTRA_EXT_INFO);
            req.message = new WXMediaMessage(object);
            req.message.title = extras.getString(EXTRA_TITLE);
            req.message.description = extras.getString(EXTRA_DESCRIPTION);
            handler.onReq(req);
            return true;
        }
        default:
            return false;
        }
    }
}
