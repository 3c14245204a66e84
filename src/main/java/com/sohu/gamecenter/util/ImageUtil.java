package com.sohu.gamecenter.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap and icon helpers: icons of APK files and installed apps (through IconCache), round head
 * pictures, and bitmap bytes for the WeChat thumbnail.
 */
public class ImageUtil {

	/** PNG bytes of the bitmap; null for a null bitmap. */
	public static byte[] bitmap2Data(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * Icon of an APK file from the icon cache. On a miss it returns null and loads the icon in the
	 * background (not while scrolling), so a later rebind of the row shows it.
	 */
	public static Drawable getApkFileIcon(Context context, String filePath, boolean checkSetting,
			boolean scrolling) {
		return IconCache.getApkFileIcon(context, filePath, null, checkSetting, scrolling);
	}

	/**
	 * Icon of an installed app from the icon cache. On a miss it returns null and loads the icon
	 * in the background.
	 */
	public static Drawable getInstalledAppIcon(Context context, String packageName, boolean checkSetting) {
		return IconCache.getInstalledAppIcon(context, packageName, null, checkSetting);
	}

	/** The largest centred circle of the bitmap, on a transparent square. */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int size = Math.min(width, height);
		int left = (width - size) / 2;
		int top = (height - size) / 2;
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect src = new Rect(left, top, left + size, top + size);
		Rect dst = new Rect(0, 0, size, size);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawOval(new RectF(dst), paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);
		return output;
	}
}
