/*
 * Sets up the Vgo push platform and turns its messages into notifications. startOTA must run
 * first. It stores the context in a static field, initialises the platform with debug mode and
 * push enabled, and registers a listener. For each message with status code 0, the listener posts
 * the message data through NotificationUtil. setOnLineStatus passes a user state to the same
 * platform singleton. Both methods log any exception instead of throwing it.
 */
package com.sohu.gamecenter.ota;

import android.content.Context;
import android.util.Log;

import com.sohu.gamecenter.ui.util.NotificationUtil;
import com.sohu.gamecenter.util.LogTag;
import com.sohu.vgo.VgoCallbackListener;
import com.sohu.vgo.VgoLog;
import com.sohu.vgo.VgoPlatform;
import com.sohu.vgo.item.VgoAppInfo;
import com.sohu.vgo.item.VgoMsg;

public final class OTAUtil {

		public static VgoCallbackListener<VgoMsg> mOATAMsgListener;
		/**
		 * Read by the listener when a message arrives; each startOTA call replaces it.
		 */
		public static Context mConext;
		
		public static void startOTA(final Context context) {
			try {
				Log.i("b364", "startOTA : 1");
				mConext = context;
				VgoAppInfo vgoAppInfo = new VgoAppInfo();
				vgoAppInfo.setCtx(mConext);
				VgoPlatform.getInstance().vgoInit(vgoAppInfo);
				VgoPlatform.getInstance().vgoSetEnableDebugMode(true);
				VgoPlatform.getInstance().vgoSetEnablePush(true);
				Log.i("b364", "startOTA : 2");
				mOATAMsgListener = new VgoCallbackListener<VgoMsg>() {

					@Override
					public void callback(int statusCode, VgoMsg msg) {
						LogTag.showTAG_e("ota", msg.toString());
						VgoLog.i("msgBase", "mMsgListener status code:" + statusCode);
						// Messages with any nonzero status code are only logged.
						if (statusCode == 0) {
							NotificationUtil.sendMessage(msg.getMsgData(), mConext);
						}
					}
				};
				Log.i("b364", "startOTA : 3 mOATAMsgListener = " + mOATAMsgListener);
				VgoPlatform.getInstance().vgoSetOnMsgListener(mOATAMsgListener);
			} catch (Exception e) {
				LogTag.showTAG_e("tag", e.toString());
			}
		}
		
		public static void setOnLineStatus(int status) {
			try {
			    VgoPlatform.getInstance().vgoSetUserState(status);
			} catch (Exception e) {
				LogTag.showTAG_e("tag", e.toString());
			}
		}
}
