/*
 * Holds one process-wide LruCache of drawables keyed by int code, created by the first getInstance
 * call. Its budget comes from the memory class and DEFAULT_MP, and sizeOf charges each entry by
 * bitmap bytes or pixel count.
 */
package com.sohu.gamecenter.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;

import java.util.Map;

public class ImageLoader {

	private static ImageLoader mLoader = null;

	/**
	 * Read only when the singleton is built; getMemCachePercentSize throws for values outside 0.05
	 * to 0.8.
	 */
	public static float DEFAULT_MP = 0.2f;

	private LruCache<Integer, Drawable> mCache = null;

	private ImageLoader(Context context) {
		if (mCache == null) {
			int memClass = getMemCachePercentSize(context, DEFAULT_MP);
			mCache = new LruCache<Integer, Drawable>(memClass) {
				@Override
				protected int sizeOf(Integer key, Drawable drawable) {
					// Bitmap entries are measured by their byte size; others by
					// their pixel count rather than as a single item.
					if (drawable instanceof BitmapDrawable) {
						Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
						if (bitmap != null) {
							return bitmap.getRowBytes() * bitmap.getHeight();
						}
					}
					return drawable.getIntrinsicHeight() * drawable.getIntrinsicWidth();
				}
			};
		}
	}

	public static int getMemCachePercentSize(Context context, float percent) {
		if (percent < 0.05f || percent > 0.8f) {
			throw new IllegalArgumentException("setMemCacheSizePercent - percent must be " + "between 0.05 and " +
					"0.8 " + "(inclusive)");
		}
		// Capped at 8 MB worth: memory class 64 gives min(12.8, 8) × 1048576 = 8388608. Because
		// sizeOf counts bitmap bytes (and pixels for other drawables), this limit is in bytes for
		// bitmap entries.
		return (int) (Math.min(getMemoryClass(context) * percent, 8.0f) * 1024 * 1024);
	}

	/**
	 * Per-app heap limit in megabytes, as reported by ActivityManager.
	 */
	private static int getMemoryClass(Context context) {
		return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
	}

	/**
	 * Later calls ignore their context, so the first caller's context fixes the budget.
	 */
	public static ImageLoader getInstance(Context context) {
		if (mLoader == null) {
			mLoader = new ImageLoader(context);
		}
		return mLoader;
	}

	public void addDrawable(int code, Drawable drawable) {
		if (mCache != null) {
			mCache.put(code, drawable);
		}
	}

	public Drawable getDrawable(int code) {
		Drawable drawable = null;
		if (mCache != null) {
			// LruCache.get also marks the entry as most recently used.
			drawable = mCache.get(code);
		}
		return drawable;
	}

	public void clear() {
		// evictAll runs only when the cache holds something.
		if (mCache != null && mCache.size() > 0) {
			mCache.evictAll();
		}
	}

	public Drawable remove(int code) {
		Drawable drawable = null;
		if (mCache != null) {
			drawable = mCache.remove(code);
		}
		return drawable;
	}

	/**
	 * Checks a snapshot copy, so unlike getDrawable it does not change the eviction order.
	 */
	public boolean containsKey(int code) {
		boolean contain = false;
		if (mCache != null) {
			Map<Integer, ?> map = mCache.snapshot();
			contain = map.containsKey(code);
		}
		return contain;
	}

}
