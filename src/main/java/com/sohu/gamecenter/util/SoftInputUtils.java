/*
 * Shows or hides the on-screen keyboard for an EditText through the system input method service.
 */
package com.sohu.gamecenter.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.Timer;
import java.util.TimerTask;

public class SoftInputUtils {
	/**
	 * 打开键盘
	 * @param ctx
	 * @param etx
	 */
	public static void openInput(final Context ctx,EditText etx) {
		etx.requestFocus();
		// The toggle runs on a timer thread 100 ms after focus is requested, which gives the field
		// time to take focus first.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) ctx
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}, 100);
	}
	
	/**
	 * 关闭键盘
	 * @param ctx
	 * @param etx
	 */
	public static void closeInput(Context ctx,EditText etx) {
		InputMethodManager imm = (InputMethodManager) ctx
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etx.getWindowToken(), 0);
		// Clearing the hint leaves the field blank once the keyboard is closed.
		etx.setHint("");
	}
}
