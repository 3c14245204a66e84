package com.sohu.gamecenter.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * File helpers: SD card check, size texts, the app's folder on external storage, listing files by
 * suffix and saving a bitmap.
 */
public class FileUtil {

	/** The app's folder on external storage; downloads go to its "download" sub-folder. */
	private static final String APP_DIR = "sohu.gamecenter";

	/** Sub-folder for the user's own pictures (head picture, background). */
	private static final String IMAGE_DIR = "image";

	/** True when external storage is mounted writable. */
	public static boolean checkSDcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Size text such as "512B", "3.50K", "12.34M", "1.20G". */
	public static String formatFileSize(long size) {
		if (size < 0) {
			size = 0;
		}
		if (size < 1024L) {
			return size + "B";
		}
		if (size < 1024L * 1024L) {
			return String.format(Locale.US, "%.2fK", size / 1024f);
		}
		if (size < 1024L * 1024L * 1024L) {
			return String.format(Locale.US, "%.2fM", size / (1024f * 1024f));
		}
		return String.format(Locale.US, "%.2fG", size / (1024f * 1024f * 1024f));
	}

	/**
	 * The file of that name in the app's image folder; the folder is made when missing.
	 */
	public static File getDir(String name) {
		File dir = new File(new File(Environment.getExternalStorageDirectory(), APP_DIR), IMAGE_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, name);
	}

	/**
	 * Like getDir, and also makes the (empty) file when it is missing.
	 */
	public static File getFile(String name) {
		File file = getDir(name);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				GlobalUtil.logE("create file " + file, e);
			}
		}
		return file;
	}

	/**
	 * Files in dir whose names end with suffix (case ignored), with sub-folders when recursive.
	 * Never null: a missing folder gives an empty list.
	 */
	public static ArrayList<File> getFiles(File dir, String suffix, boolean recursive) {
		ArrayList<File> result = new ArrayList<File>();
		addFiles(dir, suffix == null ? "" : suffix.toLowerCase(Locale.US), recursive, result);
		return result;
	}

	private static void addFiles(File dir, String suffix, boolean recursive, ArrayList<File> result) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				if (recursive) {
					addFiles(file, suffix, true, result);
				}
			} else if (file.getName().toLowerCase(Locale.US).endsWith(suffix)) {
				result.add(file);
			}
		}
	}

	/** Closes the stream or file, if any, ignoring a failure to close. */
	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// nothing left to do with it
			}
		}
	}

	/** Writes the bitmap as PNG to path, replacing the file. */
	public static void saveBitmap2File(Bitmap bitmap, String path) {
		if (bitmap == null || path == null) {
			return;
		}
		FileOutputStream out = null;
		try {
			File file = new File(path);
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} catch (IOException e) {
			GlobalUtil.logE("save bitmap to " + path, e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
