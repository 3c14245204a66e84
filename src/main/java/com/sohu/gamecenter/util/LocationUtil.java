/*
 * Wraps a Baidu LocationClient for a one-shot position request. regeistLoctionLintener starts the
 * client, arms a 20-second stop timer and asks for a fix. The inner listener then reports the
 * result to the registered OnRequestLocationListener and stops the client. The client and the
 * timer handler are created on the first request and reused afterwards. A network-error result
 * while the network is still reachable starts a fresh request instead of stopping.
 */
package com.sohu.gamecenter.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationUtil {

	private Context mContext;
	/**
	 * 定位客户端
	 */
	private LocationClient mLocationClient;

	/**
	 * 延时取消定位
	 */
	private Handler handler = null;
	private Runnable stopRunnable = new Runnable() {

		@Override
		public void run() {
			unregeistLocationLintener();
		}
	};

	/**
	 * 获取位置信息的监听器
	 */
	private OnRequestLocationListener listener;

	public LocationUtil(Context context) {
		this.mContext = context;
	}

	/**
	 * 注册定位监听器并请求定位
	 */
	public void regeistLoctionLintener() {
		// MainActivity asks from a pool thread, which has no Looper: the timeout runs on the main
		// thread.
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		// 20秒后取消定位
		handler.removeCallbacks(stopRunnable);
		handler.postDelayed(stopRunnable, 20 * 1000);

		// Created once, so the result listener is registered only once however many requests are
		// made.
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(this.mContext);
			mLocationClient.registerLocationListener(new MyLocationListenner());
		}

		if (!mLocationClient.isStarted()) {
			mLocationClient.start();
		}
		// 设置参数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setAddrType("all");
		// 设置为百度经纬度坐标
		option.setCoorType("bd09ll");
		// 设置定位间隔
		option.setScanSpan(5000);
		// 设置是否使用cache
		option.disableCache(true);
		// 设置POI结果数目
		option.setPoiNumber(5);
		// 设置POI检索范围
		option.setPoiDistance(1000);
		// 返回详细地址
		option.setPoiExtraInfo(true);
		option.setPriority(2);
		mLocationClient.setLocOption(option);
		mLocationClient.requestLocation();
		if (listener != null) {
			listener.onStart();
		}
	}

	/**
	 * 取消注册定位监听器
	 */
	public void unregeistLocationLintener() {
		// May run several times for one request: from the timer, from the result handler, or from
		// a caller. It does nothing when the client was never started.
		if (handler != null) {
			handler.removeCallbacks(stopRunnable);
		}
		if ((mLocationClient != null) && mLocationClient.isStarted()) {
			mLocationClient.stop();
		}
	}

	/**
	 * 设置监听器
	 * 
	 * @param linstener
	 *            OnRequestLocationListener
	 */
	public void setRequestLocationListener(OnRequestLocationListener linstener) {
		this.listener = linstener;
	}

	/**
	 * 定位后结果 listenner
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				return;
			}
			int locType = location.getLocType();
			boolean restarted = false;
			if ((locType >= 162 && locType <= 167) || (locType == 62)) {
				ToastUtil.getInstance(mContext).show("定位失败", Toast.LENGTH_SHORT);
				// 定位失败 取消注册
				unregeistLocationLintener();
			} else if (locType == 63) {
				// 网络异常 取消本次定位请求
				unregeistLocationLintener();
				if (NetUtil.checkNet(mContext)) {
					// 可以访问网络 重新请求定位
					regeistLoctionLintener();
					// Marks the fresh request so the final stop below does not cancel the client
					// and timer just started. For example, type 63 with the network up ends with
					// the client running, while type 62 ends with it stopped.
					restarted = true;
				}
			}
			// 通知定位 回调注册者
			if (listener != null) {
				listener.onFinish(location);
			}
			if (!restarted) {
				unregeistLocationLintener();
			}
		}

		@Override
		public void onReceivePoi(BDLocation location) {
			LogTag.showTAG_i(getClass().getSimpleName(), "onReceivePoi  "
					+ location);
		}

	}

	/**
	 * 定位结果 回调接口
	 */
	public interface OnRequestLocationListener {
		/**
		 * 开始定位
		 */
		void onStart();

		/**
		 * 定位结束
		 * 
		 * @param location
		 */
		void onFinish(BDLocation location);
	}
}
