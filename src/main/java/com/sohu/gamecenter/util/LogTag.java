package com.sohu.gamecenter.util;

import android.util.Log;
import android.view.MotionEvent;

public class LogTag {

	/**
	 * 调试信息输出，使用 tag = "other"
	 * 
	 * @param msg
	 */
	public static void tag(String msg) {
		Log.i("other", msg);
	}

	/**
	 * 错误信息输出
	 * 
	 * @param methodName
	 * @param msg
	 */
	public static void showTAG_e(String methodName, Object msg) {
		// Logs at verbose level and wraps the message in '=' markers.
		Log.v(methodName, "========" + msg + "=============");
	}

	/**
	 * Info输出
	 * 
	 * @param methodName
	 * @param str
	 */
	public static void showTAG_i(String methodName, String str) {
		Log.i(methodName, "========" + str + "=============");
	}

	/**
	 * Warning输出
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void showTAG_w(String tag, String msg) {
		Log.w(tag, "========" + msg + "=============");
	}

	/**
	 * 调试信息输出 exception
	 * 
	 * @param e
	 */
	public static void sysout(Throwable e) {
		// A null throwable is ignored.
		if (e != null) {
			e.printStackTrace();
		}
	}

	public static void debugMotionEvent(String tag, MotionEvent ev) {
		// Masking strips the pointer index bits, so multi-touch pointer events match these cases.
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_POINTER_DOWN:
			ev.getActionIndex();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			ev.getActionIndex();
			break;
		default:
			break;
		}
	}

}
