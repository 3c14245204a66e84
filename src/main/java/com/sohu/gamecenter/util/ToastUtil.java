/*
 * Shows the app's toasts through one reused Toast whose view is a plain TextView, so a new message
 * replaces the text of that toast instead of stacking a new one. The first getInstance call
 * creates it with that call's context. Each show overload sets the text and duration and shows the
 * toast, swallowing any exception; only the int overload logs it.
 */
package com.sohu.gamecenter.util;

import android.content.Context;
import android.text.Spanned;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

public class ToastUtil {
	private static ToastUtil sInstance;
	private Toast mToast;
	private TextView textView;
	/**
	 * 0 and 1 are the values of Toast.LENGTH_SHORT and Toast.LENGTH_LONG, so these can be passed
	 * as durations.
	 */
	public static int SHORT = 0;
	public static int LONG = 1;

	public static ToastUtil getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ToastUtil(context);
		}
		return sInstance;
	}

	private ToastUtil(Context context) {
		mToast = makeToast(context);
	}

	/**
	 * The toast is built only once; when mToast is already set, it is returned unchanged and the
	 * context is not used.
	 */
	public Toast makeToast(Context context) {
		if (mToast == null) {
			mToast = new Toast(context);
			textView = new TextView(context);
			mToast.setView(textView);
			mToast.setDuration(Toast.LENGTH_LONG);
			// 设置toast显示的位置,这里是显示在下方
			mToast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 100);


		}
		return mToast;
	}
	
	public void show(int content , int durationTime) {
		try {
			textView.setText(content);
			mToast.setDuration(durationTime);
			mToast.show();
		} catch (Exception e) {
			LogTag.sysout(e);
		}
	}

	public void show(Spanned content , int duration) {
		try {
			textView.setText(content);
			mToast.setDuration(duration);
			mToast.show();
		} catch (Exception e) {
		}
	}
	public void show(String content , int duration) {
		try {
			textView.setText(content);
			mToast.setDuration(duration);
			mToast.show();
		} catch (Exception e) {
		}
	}

}
