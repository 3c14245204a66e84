package com.sohu.gamecenter.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Small object store: serializes an object (the signed-in UserInfo, cached gift / banner lists,
 * player lists, flags) to a file named after its key, so screens can show the last data before the
 * server answers. Not the request cache of com.sohu.gamecenter.cache.CacheManager.
 *
 * Objects saved with keep = true (the user) go to the app's files folder, which the system does
 * not clear; the others go to the cache folder. clearCache removes both.
 */
public class CacheManeger {

	private static final String DIR_NAME = "object_cache";

	/** Saves obj under key in the cache folder; a null obj removes the key. */
	public static void saveToCache(Context context, Object obj, String key) {
		saveToCache(context, obj, key, false);
	}

	/**
	 * Saves obj under key, in the files folder when keep is true; a null obj removes the key.
	 * An object that is not Serializable is not saved.
	 */
	public static synchronized void saveToCache(Context context, Object obj, String key, boolean keep) {
		File file = getCacheFile(context, key, keep);
		if (file == null) {
			return;
		}
		if (obj == null) {
			file.delete();
			return;
		}
		if (!(obj instanceof Serializable)) {
			GlobalUtil.logW("not serializable, not cached: " + key);
			return;
		}
		// Written to a temporary file first, so a failed write leaves the old value readable.
		File tmp = new File(file.getPath() + ".tmp");
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(tmp));
			out.writeObject(obj);
			out.close();
			out = null;
			if (!tmp.renameTo(file)) {
				file.delete();
				tmp.renameTo(file);
			}
		} catch (Exception e) {
			GlobalUtil.logE("save cache " + key, e);
			tmp.delete();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Saves a player list (fans, follows, rankings, near, search results) under its list name;
	 * the GlobalUtil follow helpers keep these lists in step with follow changes.
	 */
	public static void saveToFile(Context context, ArrayList<?> list, String key) {
		saveToCache(context, list, key, false);
	}

	/** The object saved under key in the cache folder, or null when there is none of that class. */
	public static <T> T getObjFromCache(Context context, Class<T> clazz, String key) {
		return getObjFromCache(context, clazz, key, false);
	}

	/**
	 * The object saved under key (in the files folder when keep is true), or null when there is
	 * none or it is not of the class asked for.
	 */
	public static synchronized <T> T getObjFromCache(Context context, Class<T> clazz, String key, boolean keep) {
		File file = getCacheFile(context, key, keep);
		if (file == null || !file.exists()) {
			return null;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(file));
			Object obj = in.readObject();
			if (clazz.isInstance(obj)) {
				return clazz.cast(obj);
			}
		} catch (Exception e) {
			// A file left by an older class version can't be read; it is dropped.
			GlobalUtil.logE("read cache " + key, e);
			file.delete();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
		return null;
	}

	/** The list saved by saveToFile under key, or null. */
	@SuppressWarnings("unchecked")
	static <T> ArrayList<T> getListFromFile(Context context, String key) {
		return (ArrayList<T>) getObjFromCache(context, ArrayList.class, key, false);
	}

	/** Removes every saved object, in both folders. */
	public static synchronized void clearCache(Context context) {
		deleteFiles(new File(context.getFilesDir(), DIR_NAME));
		deleteFiles(new File(context.getCacheDir(), DIR_NAME));
	}

	private static void deleteFiles(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	private static File getCacheFile(Context context, String key, boolean keep) {
		if (key == null) {
			return null;
		}
		File dir = new File(keep ? context.getFilesDir() : context.getCacheDir(), DIR_NAME);
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		String name;
		try {
			// List names come from the server (ranking titles) and may hold any character.
			name = URLEncoder.encode(key, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			name = String.valueOf(key.hashCode());
		}
		return new File(dir, name);
	}
}
