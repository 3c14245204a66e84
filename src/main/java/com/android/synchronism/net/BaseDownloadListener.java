/*
 * Turns download progress callbacks into Handler messages. Each callback posts a Message whose
 * what is one of the three codes and whose data Bundle holds the value under SIZE, PATH or ERROR,
 * then logs it. With a null Handler the callbacks only log.
 */
package com.android.synchronism.net;

import android.os.Handler;
import android.os.Message;

import com.sohu.vgo.VgoLog;

public class BaseDownloadListener {
	/**
	 * Receivers switch on these codes and read the matching key, for example getLong(SIZE) for
	 * DOWNLOAD_SIZE.
	 */
	final public static int DOWNLOAD_SIZE = 0x10;
	final public static int DOWNLOAD_COMPLETE = 0x11;
	final public static int DOWNLOAD_FAIL = 0x12;
	final public static String SIZE = "size";
	final public static String PATH = "path";
	final public static String ERROR = "error";

	Handler mHandler = null;

	public BaseDownloadListener(Handler h) {
		mHandler = h;
	}

	public void onDownloadSize(long size) {
		if (mHandler != null) {
			Message msg = new Message();
			msg.what = DOWNLOAD_SIZE;
			msg.getData().putLong(SIZE, size);
			mHandler.sendMessage(msg);
		}
		VgoLog.d("msgBase", "onDownloadSize, size=" + size);
	}

	public void onDownloadComplete(String path) {
		if (mHandler != null) {
			Message msg = new Message();
			msg.what = DOWNLOAD_COMPLETE;
			msg.getData().putString(PATH, path);
			mHandler.sendMessage(msg);
		}
		VgoLog.d("msgBase", "onDownloadComplete, path=" + path);
	}

	public void onDownloadFail(String error) {
		if (mHandler != null) {
			Message msg = new Message();
			msg.what = DOWNLOAD_FAIL;
			msg.getData().putString(ERROR, error);
			mHandler.sendMessage(msg);
		}
		VgoLog.d("msgBase", "onDownloadFail, error=" + error);
	}
}
