package com.sohu.gamecenter.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Total and free bytes of the phone's internal storage and of the SD card, for the capacity bars
 * of the manage screens.
 */
public class StorageUtil {

	public static boolean isExistSdCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static long getMobileTotalSize() {
		return getTotalSize(Environment.getDataDirectory());
	}

	public static long getMobileAvailableSize() {
		return getAvailableSize(Environment.getDataDirectory());
	}

	/** 0 when there is no SD card. */
	public static long getSdCardTotalSize() {
		if (!isExistSdCard()) {
			return 0L;
		}
		return getTotalSize(Environment.getExternalStorageDirectory());
	}

	/** 0 when there is no SD card. */
	public static long getSdCardAvailaleSize() {
		if (!isExistSdCard()) {
			return 0L;
		}
		return getAvailableSize(Environment.getExternalStorageDirectory());
	}

	private static long getTotalSize(File path) {
		try {
			StatFs stat = new StatFs(path.getPath());
			return stat.getBlockCountLong() * stat.getBlockSizeLong();
		} catch (Exception e) {
			GlobalUtil.logE("stat " + path, e);
			return 0L;
		}
	}

	private static long getAvailableSize(File path) {
		try {
			StatFs stat = new StatFs(path.getPath());
			return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
		} catch (Exception e) {
			GlobalUtil.logE("stat " + path, e);
			return 0L;
		}
	}
}
