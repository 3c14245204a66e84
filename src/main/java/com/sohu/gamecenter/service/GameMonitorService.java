package com.sohu.gamecenter.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.sohu.gamecenter.cache.CacheManager;
import com.sohu.gamecenter.receiver.GameMonitorAlarmReceiver;
import com.sohu.gamecenter.util.LogTag;
import com.sohu.gamecenter.util.LogUtil;
import com.sohu.gamecenter.util.NetUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs a repeating background check that broadcasts to GameMonitorAlarmReceiver while the network
 * is reachable.
 */
public class GameMonitorService extends Service {

	private TimerTask task;

	CacheManager mCacheManager = null;
	public static final String TYPE_TAG = "syn_type";
	public static final int SYN_ALL_APP = 3;

	private final Timer timer = new Timer();

	public static int TimeMonitor = 0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogTag.showTAG_e("game monitor service ",
				"GameMonitorService : create");
		if (mCacheManager == null) {
			mCacheManager = CacheManager.getInstance(this);
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		LogTag.showTAG_e("game monitor service ",
				"GameMonitorService : start");

		if (task != null) {
			task.cancel();
		}
		// every 3 seconds, while the network is up, notify the monitor receiver
		task = new TimerTask() {

			@Override
			public void run() {

				// The catch matters: an uncaught exception would end the Timer's thread, and every
				// later run would stop with it.
				try {

					if (NetUtil.checkNet(getApplicationContext())) {

						LogUtil.showTAG_e("threads", Thread.currentThread()
								.getName());// name of the current thread

						Intent broadcastIntent = new Intent(
								getApplicationContext(),
								GameMonitorAlarmReceiver.class);
						broadcastIntent
								.setAction("com.sohu.gamecenter.GAME_MONITOR_ACTION");
						sendBroadcast(broadcastIntent);
					}

				} catch (Exception e) {
				LogUtil.showTAG_e("erorr", e.toString());
				}

			}
		};
		// Runs at once, then every 3000 ms on the Timer's own thread. Each onStart call replaces
		// the previous task on this timer, and the current one runs until onDestroy.
		timer.schedule(task, 0, 3000);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A cancelled Timer takes no new tasks. A new service instance gets a fresh one from the
		// field initializer.
		timer.cancel();
	}

}
