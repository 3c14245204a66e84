/*
 * Keeps decoded icons in memory, keyed by the hashCode of a URI, APK path or package name, and
 * loads misses in the background. Lookups go through get(Context, String), which reads the
 * ImageLoader cache and moves the code to the front of sIcons. A miss can start a load for a URI,
 * an APK file or an installed package. sListeners holds, per code, the listeners awaiting that
 * load, so a second request for a code already loading only adds its listener. handleCallback
 * finishes every load: it stores a successful drawable via put, notifies the waiting listeners and
 * removes the entry. put trims sIcons and the cache once more than MAX_SIZE codes are tracked.
 */
package com.sohu.gamecenter.util;

import static com.sohu.gamecenter.util.FileUtil.closeQuietly;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.sohu.gamecenter.cache.CacheFiles;
import com.sohu.gamecenter.cache.CacheManager;
import com.sohu.gamecenter.cache.OnCacheListener;
import com.sohu.gamecenter.cache.RequestInfo;
import com.sohu.gamecenter.cache.ResType;
import com.sohu.gamecenter.cache.exception.CacheException;
import com.sohu.gamecenter.ui.util.SettingManager;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RejectedExecutionException;

public final class IconCache {
	private static CacheManager cacheManager;
	/**
	 * Once more than MAX_SIZE codes are tracked, put drops the oldest until NORMAL_SIZE remain.
	 */
	private static final int MAX_SIZE = 100;

	private static final int NORMAL_SIZE = 60;

	/**
	 * Created lazily by get(Context, String); its monitor guards the cache and sIcons together.
	 */
	public static ImageLoader sIconMap = null;
	/**
	 * Hash codes ordered most recently used first; the tail is trimmed first.
	 */
	private static final LinkedList<Integer> sIcons = new LinkedList<Integer>();

	/**
	 * Registration id used for every CacheManager request made here, so the unregister in delete
	 * matches them.
	 */
	private static final int CACHE_ID_ICON = -1;

	/**
	 * A code present here means a load is in flight; the set, possibly empty, holds whoever waits
	 * for it.
	 */
	private static final ConcurrentHashMap<Integer, HashSet<OnIconLoadCompleteListener>> sListeners =
        new ConcurrentHashMap<Integer, HashSet<OnIconLoadCompleteListener>>();

	private static final OnCacheListener mOnCacheListener =
        new OnCacheListener() {
            @Override
            public void onCacheSuccess(int cId, RequestInfo requestInfo, Object result) {
                Drawable drawable = (Drawable) result;
                // No entry means delete or release dropped the request in the meantime, so the
                // drawable is neither cached nor delivered; an empty set still counts and leads to
                // caching.
                HashSet<OnIconLoadCompleteListener> listeners = sListeners.get(requestInfo.mUri.hashCode());
                if (listeners == null) {
                    drawable.setCallback(null);
                    System.gc();
                } else {
                    handleCallback(drawable, requestInfo.mUri, true);
                }
            }

            @Override
            public void onCacheFailed(int cId, RequestInfo requestInfo, CacheException ce) {
                handleCallback(null, requestInfo.mUri, false);
            }
        };

	/**
	 * Caching before notifying means any lookup made from a listener already hits. The finally
	 * removes the entry even if a listener throws, so the next request for the code starts a new
	 * load.
	 */
	private static void handleCallback(final Drawable drawable, final String uri, boolean success) {
		if (success && drawable != null) {
			put(uri, drawable);
		}

		int hashcode = uri.hashCode();

		try {
			HashSet<OnIconLoadCompleteListener> l = sListeners.get(hashcode);
			if (l != null) {
				for (OnIconLoadCompleteListener listener : l) {
					if (listener != null) {
						listener.onLoadComplete(uri, success, drawable);
					}
				}
			}
		} catch (Exception e) {
			GlobalUtil.logE(e.toString(), e);
		} finally {
			sListeners.remove(hashcode);
		}
	}

	public static interface OnIconLoadCompleteListener {
		void onLoadComplete(String uri, boolean success, Drawable drawable);
	}

	/**
	 * Same as getWithCheck but ignores the no-Wi-Fi icon setting.
	 */
	public static Drawable getWithOutCheck(Context context, String uri, OnIconLoadCompleteListener listener) {
		return get(context, uri, listener, false);
	}

	public static Drawable getWithCheck(Context context, String uri, OnIconLoadCompleteListener listener) {
		return get(context, uri, listener, true);
	}

	/**
	 * Returns the cached drawable at once, or null. A miss for an http URI starts a background
	 * load, and the listener hears of it later. With needCheckAvailable, if the
	 * hide-icons-without-Wi-Fi setting is on and Wi-Fi is down, it returns null without loading.
	 */
	public static Drawable get(Context context, String uri, OnIconLoadCompleteListener listener, boolean
		needCheckAvailable) {
		if (TextUtils.isEmpty(uri)) {
			return null;
		}

		if (needCheckAvailable && SettingManager.getInstance(context.getApplicationContext()).isNoWifiHideIcon() &&
            !NetworkUtil.isWifiNetworkAvailable(context)) {
			return null;
		}

		Drawable d = null;
		try {
			d = get(context, uri);
			// Only http-prefixed URIs are fetched; other misses just return null.
			if (d == null && (uri.startsWith("http") || uri.startsWith("https")))
            {
				RequestInfo info = new RequestInfo(ResType.image, uri, 0);
                getCacheIconInBackground(context.getApplicationContext(), info, uri, listener);
			}
		} catch (OutOfMemoryError e) {
		}
		// An OutOfMemoryError during the lookup leaves d null, so the caller gets null.
		return d;
	}

	/**
	 * The first request for a code starts one AsyncTask that reads the disk cache file; on a null
	 * result it registers the request with CacheManager, whose answer arrives through
	 * mOnCacheListener. Later requests while that code is pending only add their listener.
	 */
	public static void getCacheIconInBackground(final Context context, final RequestInfo requestInfo,
                                                        final String uri, OnIconLoadCompleteListener listener)
        throws OutOfMemoryError {

        int hashcode = uri.hashCode();

        HashSet<OnIconLoadCompleteListener> l = sListeners.get(hashcode);

        if (l == null) {
            l = new HashSet<OnIconLoadCompleteListener>();
            // Registered before the task starts, so a request arriving meanwhile joins instead of
            // starting a second load.
            sListeners.put(hashcode, l);
            if (listener != null) {
                l.add(listener);
            }
            try {
                new AsyncTask<Object, Void, Drawable>() {
                    @Override
                    protected
                    Drawable doInBackground(Object... params) {
                        Drawable drawable = CacheFiles.getCacheImageFile(context.getApplicationContext(), cacheManager, requestInfo);
                        return drawable;
                    }

                    @Override
                    protected void onPostExecute(Drawable result) {
                        if (result != null) {
                            handleCallback(result, uri, result != null);
                        } else {
                            CacheManager.getInstance(context).register(CACHE_ID_ICON, requestInfo,
                                    mOnCacheListener);
                        }
                    }

                }.execute(context);
            } catch (RejectedExecutionException e) {
                e.getStackTrace();
                // A rejected task is reported as a failure, which also removes the entry so the
                // code can be requested again.
                handleCallback(null, uri, false);
            }
        } else if (listener != null) {
            l.add(listener);
        }
	}

	/**
	 * Same checks as get; while scrolling, a miss returns null without starting a load.
	 */
	public static Drawable getApkFileIcon(Context context, final String filePath, OnIconLoadCompleteListener
        listener,
										  boolean checkSetting, boolean scrolling) {

		if (StringUtil.isEmptyOrWhitespace(filePath)) {
			return null;
		}

		if (checkSetting && !NetworkUtil.isWifiNetworkAvailable(context)
				&& SettingManager.getInstance(context.getApplicationContext()).isNoWifiHideIcon()) {
			return null;
		}

		Drawable d = null;
		try {
			d = get(context, filePath);
			if (d == null && !scrolling) {
				loadApkIconInBackground(context.getApplicationContext(), filePath, listener);
			}
		} catch (OutOfMemoryError e) {
		}

		return d;
	}

	/**
	 * Like getApkFileIcon without the scrolling case; a miss starts or joins a load of the
	 * installed package's icon.
	 */
	public static Drawable getInstalledAppIcon(Context context, final String packageName, OnIconLoadCompleteListener
        listener,
											   boolean checkSetting) {

		if (StringUtil.isEmptyOrWhitespace(packageName)) {
			return null;
		}

		if (checkSetting && !NetworkUtil.isWifiNetworkAvailable(context) &&
            SettingManager.getInstance(context.getApplicationContext()).isNoWifiHideIcon()) {
			return null;
		}

		Drawable d = get(context, packageName);
		if (d == null) {
			loadInstalledAppIconInBackground(context.getApplicationContext(), packageName, listener);
		}

		return d;
	}

	/**
	 * Memory lookup after the same checks; it never starts a load.
	 */
	public static Drawable getCacheIcon(Context context, final String packageName, OnIconLoadCompleteListener
        listner,
										boolean needCheckAvailable) {
		if (StringUtil.isEmptyOrWhitespace(packageName)) {
			return null;
		}

		if (needCheckAvailable && !NetworkUtil.isWifiNetworkAvailable(context) &&
            SettingManager.getInstance(context.getApplicationContext()).isNoWifiHideIcon()) {
			return null;
		}
		return get(context, packageName);
	}

	/**
	 * A hit moves the code to the front of sIcons, and a hit missing from the list is added there,
	 * so recency follows reads as well as writes. Keys with equal hashCode share one entry.
	 */
	public static Drawable get(Context context, String key) {
		if (sIconMap == null) {
			// 内存缓存器
			sIconMap = ImageLoader.getInstance(context);
		}

		Drawable drawable = null;
		synchronized (sIconMap) {
			int hashcode = key.hashCode();
			drawable = sIconMap.getDrawable(hashcode);
			if (drawable != null) {
				int index = sIcons.indexOf(hashcode);
				if (index == -1) {
					sIcons.add(0, hashcode);
				} else if (index > 0) {
					sIcons.remove(index);
					sIcons.add(0, hashcode);
				}
			}
		}
		return drawable;
	}

	/**
	 * Memory-only lookup, used by the adapter's scrolling path; nothing is loaded and no listener
	 * is kept.
	 */
	public static Drawable getIcon(Context context, String uri, boolean needCheckAvailable) {
		if (TextUtils.isEmpty(uri)) {
			return null;
		}
		if (needCheckAvailable && SettingManager.getInstance(context.getApplicationContext()).isNoWifiHideIcon() &&
            !NetworkUtil.isWifiNetworkAvailable(context)) {
			return null;
		}
		return get(context, uri);

	}

	/**
	 * Skips the disk-cache step and registers straight with CacheManager, under the same
	 * join-or-start rule as the other loaders.
	 */
	private static final void loadInBackground(Context context, final String uri,
											   OnIconLoadCompleteListener listener) {

		int hashcode = uri.hashCode();

		HashSet<OnIconLoadCompleteListener> l = sListeners.get(hashcode);
		if (l == null) {
			l = new HashSet<OnIconLoadCompleteListener>();
			sListeners.put(hashcode, l);
			l.add(listener);

			RequestInfo info = new RequestInfo(ResType.image, uri, 0);
			CacheManager.getInstance(context).register(CACHE_ID_ICON, info, mOnCacheListener);
		} else {
			l.add(listener);
		}
	}

	/**
	 * Decodes the icon from the APK file off the main thread; the result, or null, goes to
	 * handleCallback on the main thread.
	 */
	private static final void loadApkIconInBackground(Context context, final String filePath,
													  OnIconLoadCompleteListener listener) {

		int hashcode = filePath.hashCode();

		HashSet<OnIconLoadCompleteListener> l = sListeners.get(hashcode);
		if (l == null) {
			l = new HashSet<OnIconLoadCompleteListener>();
			sListeners.put(hashcode, l);
			l.add(listener);
			try {
				new AsyncTask<Object, Void, Drawable>() {
					@Override
					protected Drawable doInBackground(Object... params) {
						Drawable drawable = ApkUtil.getApkFileIcon((Context) params[0], filePath);
						return drawable;
					}

					@Override
					protected void onPostExecute(Drawable result) {
						handleCallback(result, filePath, result != null);
					}
				}.execute(context);
			} catch (RejectedExecutionException e) {
				e.getStackTrace();
				handleCallback(null, filePath, false);
			}
		} else {
			l.add(listener);
		}
	}

	/**
	 * Same pattern as loadApkIconInBackground, reading the icon of an installed package instead.
	 */
	private static final void loadInstalledAppIconInBackground(Context context, final String packageName,
															   OnIconLoadCompleteListener listener) {
		int hashcode = packageName.hashCode();

		HashSet<OnIconLoadCompleteListener> l = sListeners.get(hashcode);
		if (l == null) {
			l = new HashSet<OnIconLoadCompleteListener>();
			sListeners.put(hashcode, l);
			l.add(listener);

			try {
				new AsyncTask<Object, Void, Drawable>() {
					@Override
					protected Drawable doInBackground(Object... params) {
						Drawable drawable = ApkUtil.getInstalledAppIcon((Context) params[0], packageName);
						return drawable;
					}

					@Override
					protected void onPostExecute(Drawable result) {
						handleCallback(result, packageName, result != null);
					}
				}.execute(context);
			} catch (RejectedExecutionException e) {
				e.getStackTrace();
				handleCallback(null, packageName, false);
			}
		} else {
			l.add(listener);
		}
	}

	/**
	 * Expects the cache to have been created already by get(Context, String). A key already cached
	 * keeps its old drawable, and only its place in sIcons moves to the front.
	 */
	public static void put(String key, Drawable d) {
		if (StringUtil.isEmptyOrWhitespace(key) || d == null) {
			return;
		}

		synchronized (sIconMap) {
			int hashcode = key.hashCode();

			Drawable old = sIconMap.getDrawable(hashcode);

			if (old == null) {
				sIconMap.addDrawable(hashcode, d);
				sIcons.add(0, hashcode);

				// The LruCache also evicts by its own size budget, so the list can contain codes
				// that are no longer cached.
				if (sIcons.size() > MAX_SIZE) {
					try {
						while (sIcons.size() > NORMAL_SIZE) {
							Integer hc = sIcons.remove(sIcons.size() - 1);
							sIconMap.remove(hc);
						}
						System.gc();
					} catch (Exception e) {
					}
				}
			} else {
				int i = sIcons.indexOf(hashcode);
				if (i == -1) {
					sIcons.add(0, hashcode);
				} else if (i > 0) {
					sIcons.remove(i);
					sIcons.add(0, hashcode);
				}
			}
		}
	}

	/**
	 * For a cached key, removes the drawable and its list entry; otherwise cancels its pending
	 * CacheManager request. Dropping the listeners in both cases means a download that still
	 * completes is discarded by mOnCacheListener.
	 */
	public static void delete(Context context, String... keys) {
		if (keys == null) {
			return;
		}
		for (String key : keys) {

			if (StringUtil.isEmptyOrWhitespace(key)) {
				continue;
			}

			synchronized (sIconMap) {
				int hashcode = key.hashCode();

				if (sIconMap.containsKey(hashcode)) {

					Drawable draw = sIconMap.remove(hashcode);
					if (null != draw) {
						System.gc();
					}
					int index = sIcons.indexOf(hashcode);
					sIcons.remove(index);
				} else {
					RequestInfo info = new RequestInfo(ResType.image, key, 0);
					CacheManager.getInstance(context.getApplicationContext()).unregister(CACHE_ID_ICON, info,
							mOnCacheListener, true);
				}
				sListeners.remove(hashcode);
			}
		}
	}

	/**
	 * Clears the cache, the recency list and the waiting listeners together under the cache lock;
	 * does nothing before the cache exists.
	 */
	public static void release() {
		if (sIconMap != null) {
			synchronized (sIconMap) {
				sIconMap.clear();
				sIcons.clear();
				sListeners.clear();
			}
		}
	}

	// 读取一个资源文件，构建一个 Bitmap 对象
	public static Bitmap getBitmapByResource(Context context, int resouces) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 stores two bytes per pixel instead of four for ARGB_8888, at the cost of alpha.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		// Purgeable, input-shareable bitmaps let older platform versions reclaim pixel memory and
		// decode again on demand.
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		InputStream is = context.getResources().openRawResource(resouces);
		try {
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			// The stream is closed even when decoding throws.
			closeQuietly(is);
		}
	}

	// 读取一个资源文件，构建一个 Drawable 对象
	public static Drawable getDrawableByResource(Context context, int resouces) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;

		InputStream is = context.getResources().openRawResource(resouces);
		Bitmap bm;
		try {
			bm = BitmapFactory.decodeStream(is, null, opt);
		} finally {
			closeQuietly(is);
		}

		// Passing the resources lets the drawable take the display density into account.
		return new BitmapDrawable(context.getResources(), bm);
	}

	// 读取一个本地文件，构建一个 Drawable 对象
	public static Drawable getDrawableByFile(String file) {
		BitmapDrawable bd = null;
		try {

			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			opt.inPurgeable = true;
			opt.inInputShareable = true;

			FileInputStream in = new FileInputStream(file);
			try {
				Bitmap bitmap = BitmapFactory.decodeStream(in, null, opt);
				bd = new BitmapDrawable(bitmap);
			} finally {
				closeQuietly(in);
			}

		} catch (FileNotFoundException e) {
			// A missing file is only logged, and null is returned.
			e.printStackTrace();
		}

		return bd;
	}

}
