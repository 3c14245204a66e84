/*
 * Turns pushed JSON messages into a system notification. sendMessage parses the status and data
 * fields into a NotificationMessage, and sendNitification picks the screen to open by type, clears
 * earlier notifications and posts one under id 1. When a user with a positive id is signed in, it
 * also requests that user's own info in the background, saves the result and broadcasts a
 * message-count refresh. The static intent field is rebuilt on every call before use.
 */
package com.sohu.gamecenter.ui.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.api.ApiParser;
import com.sohu.gamecenter.api.RequestInfoFactory;
import com.sohu.gamecenter.cache.CacheManager;
import com.sohu.gamecenter.cache.OnCacheListener;
import com.sohu.gamecenter.cache.RequestInfo;
import com.sohu.gamecenter.cache.exception.CacheException;
import com.sohu.gamecenter.player.Message.MessageMainActivity;
import com.sohu.gamecenter.player.PersonalInfo.FunListActivity;
import com.sohu.gamecenter.player.PersonalInfo.UserInfoUtil;
import com.sohu.gamecenter.player.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于离线推送
 *
 */

public class NotificationUtil {
    private static CacheManager mCacheManager;
    private static Intent intent;

    /**
     * 广播显示Notification消息
     * @param ctx 上下文环境
     * @param nm NotificationMessage对象，里面包含Tittle，Message和类型
     */
    public static void sendNitification(final Context ctx,NotificationMessage nm){
        // May be null when nobody is signed in; both the type 3 branch and the info refresh check
        // for that.
        final UserInfo userInfo = UserInfoUtil.getUserInfo(ctx);

        NotificationManager nota_manager = (NotificationManager) ctx
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = new Notification(R.drawable.icon_small_laucher, "通知",
                System.currentTimeMillis());
        // FLAG_AUTO_CANCEL removes the notification once the user taps it.
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        // Type 3 opens the fan list for the current user when one is signed in. Types 1 and 2,
        // any unknown type, and type 3 with no user, open the message screen with the type passed on.
        switch (nm.nTypeId) {
        case 3://my funs
            if (userInfo != null) {
                intent = new Intent(ctx, FunListActivity.class);
                intent.putExtra("user_id", userInfo.mId);
                intent.putExtra("extra_title", "我的粉丝");
                break;
            }
        case 1:
        case 2:
        default:
            intent = new Intent(ctx, MessageMainActivity.class);
            intent.putExtra("type", nm.nTypeId);//给 messageActivity
            Log.i("b364", "sendNitification type : "+String.valueOf(nm.nTypeId));
            break;
        }

        if (userInfo != null && userInfo.mId > 0) {
            mCacheManager = CacheManager.getInstance(ctx);
            RequestInfo requestInfo = RequestInfoFactory.getRegSelfInfoRequest(ctx, userInfo);
            // The response is parsed as a string with the stored user key; only a non-null result
            // is saved and followed by the refresh broadcast, and a failed request does nothing.
            mCacheManager.register(0,
                    requestInfo, new OnCacheListener() {

                        @Override
                        public void onCacheSuccess(int notifyID,
                                RequestInfo requestInfo, Object response) {
                            UserInfo info = ApiParser.getSelfInfo((String)response, ctx, false, userInfo.mKey);
                            if (info != null) {
                                UserInfoUtil.saveUserInfo(ctx, info);
                                Intent update_intent = new Intent("sohu.intent.action.ACTION_REFRESH_MESSAGE_NUM");
                                ctx.sendBroadcast(update_intent);
                            }
                        }

                        @Override
                        public void onCacheFailed(int notifyID,
                                RequestInfo requestInfo,
                                CacheException exception) {
                        }
                    });
        }
        intent.putExtra("isNotification", true);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching pending intent but replaces
        // its extras, so the newest type and user id take effect.
        PendingIntent mIntent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        notification.setLatestEventInfo(ctx, nm.nTittle, nm.nMessage,
                mIntent);
        // Cancelling all first and reusing id 1 keeps only the newest notification of this app
        // showing.
        nota_manager.cancelAll();
        nota_manager.notify(1, notification);
    }

    /**
     * 根据传过来的通知对象，通过Json解析封装为一个Message对象
     * @param message 通知消息
     * @param context 上下文环境
     */
    public static void sendMessage(String message,Context context){
        try {
            JSONObject objectMessage = new JSONObject(message);
            // Expects {"status":"ok","data":{"title","content","type"}}; any other status is
            // ignored, and a missing key throws JSONException, which is printed, so no
            // notification is sent.
            String status = objectMessage.getString("status");
            if("ok".equals(status)){
                NotificationMessage notificationMessage = new NotificationMessage();
                JSONObject jObjDatas = objectMessage.getJSONObject("data");
                notificationMessage.nTittle = jObjDatas.getString("title");
                notificationMessage.nMessage = jObjDatas.getString("content");
                notificationMessage.nTypeId = jObjDatas.getInt("type");
                // Messages whose content is empty are dropped even when the status is ok.
                if(!"".equals(notificationMessage.nMessage)){
                    sendNitification(context, notificationMessage);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Posts a fixed sample message of type 1, which opens the message screen.
     */
    public static void sendMessage(Context context){
        NotificationMessage notificationMessage = new NotificationMessage();
        notificationMessage.nTittle = "tittle";
        notificationMessage.nMessage = "message";
        notificationMessage.nTypeId = 1;
        sendNitification(context, notificationMessage);
    }
    /**
     * Removes every notification this app has posted, including the one from sendNitification.
     */
    public static void clearMessage(final Context ctx){
        NotificationManager nm = (NotificationManager) ctx
        .getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
    }
}
