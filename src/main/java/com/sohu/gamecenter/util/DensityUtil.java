package com.sohu.gamecenter.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * dp / px conversion and the display width that the layouts switch on (720, 800, 1080, 1280...).
 */
public class DensityUtil {

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, int pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/** Width of the display in pixels. */
	public static int getDisplay(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}
}
