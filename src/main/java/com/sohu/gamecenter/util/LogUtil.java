/*
 * Writes messages to the Android error log, wrapped in dashes. The exception overloads use the
 * fixed tag "tag" and log only toString(), not the stack trace.
 */
package com.sohu.gamecenter.util;

import android.util.Log;

import java.io.IOException;

/**
 * @description 日志工具类
 * 
 */

public class LogUtil {
	public static void showTAG_e(String methodName, Object msg) {
		Log.e(methodName, "--" + msg + "--");
	}

	public static void sysout(Exception e) {
		Log.e("tag", "--" + e.toString() + "--");
	}

	public static void sysout(IOException e) {
		Log.e("tag", "--" + e.toString() + "--");
	}

}
