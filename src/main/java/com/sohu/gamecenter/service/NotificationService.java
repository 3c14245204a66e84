/*
 * Fetches the update list once and posts an update notification when it is non-empty. onCreate
 * hands an update request to CacheManager under id 1 with mOnCacheListener. On success the
 * listener counts the apps in the response, posts the notification and stores the current time
 * under last_notification_date. Both callbacks stop the service, so it ends after one response.
 */
package com.sohu.gamecenter.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.sohu.gamecenter.SohuNotification;
import com.sohu.gamecenter.api.ApiParser;
import com.sohu.gamecenter.api.RequestInfoFactory;
import com.sohu.gamecenter.cache.CacheManager;
import com.sohu.gamecenter.cache.OnCacheListener;
import com.sohu.gamecenter.cache.RequestInfo;
import com.sohu.gamecenter.cache.exception.CacheException;
import com.sohu.gamecenter.util.GlobalUtil;
import com.sohu.gamecenter.util.PreferenceUtil;

public class NotificationService extends Service {

	private final int CACHE_ID_UPDATE = 1;

	private OnCacheListener mOnCacheListener = new OnCacheListener() {

		@Override
		public void onCacheSuccess(int notifyID, RequestInfo requestInfo,
				Object cacheResponse) {
			// The response is cast to String; a count of zero or less posts nothing and leaves the
			// stored date unchanged.
			int data = ApiParser.getAppListSize((String) cacheResponse);
			if (data > 0) {
				SohuNotification.postUpdateNotification(
						NotificationService.this, data);
				PreferenceUtil.getInstance(getApplicationContext())
						.putSharedLong(
								"last_notification_date",
								System.currentTimeMillis());
			}
			NotificationService.this.stopSelf();
		}

		@Override
		public void onCacheFailed(int notifyID, RequestInfo requestInfo,
				CacheException error) {
			NotificationService.this.stopSelf();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		GlobalUtil.logV("NotificationService onCreate");
		CacheManager.getInstance(getApplicationContext()).register(
				CACHE_ID_UPDATE,
				RequestInfoFactory.getUpdateRequest(NotificationService.this),
				mOnCacheListener);
	}

	@Override
	public IBinder onBind(final Intent intent) {
		// Binding always throws, so this service can only be started, not bound.
		throw new UnsupportedOperationException(
				"Cannot bind to NotificationService");
	}
}
