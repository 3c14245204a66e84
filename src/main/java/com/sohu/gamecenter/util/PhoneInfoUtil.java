/*
 * Gathers device facts: installed non-system packages as App records, external storage sizes,
 * screen dpi and total RAM. Each method is static and independent, reading one platform source per
 * call: PackageManager, StatFs, DisplayMetrics or /proc/meminfo.
 */
package com.sohu.gamecenter.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;

import com.sohu.gamecenter.model.App;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * @description 手机信息工具类
 * 
 */
public class PhoneInfoUtil {

	/**
	 * 获取已经安装的所有非系统应用对象集合
	 * 
	 * @param context
	 * @return List<App>
	 */
	public static List<App> getAllAPP(Context context) {
		PackageManager pm = context.getPackageManager();
		// Flag 0 lists only packages that are currently installed.
		List<PackageInfo> pcInfos = pm.getInstalledPackages(0);
		List<App> appNames = new ArrayList<App>();
		for (PackageInfo pkInfo : pcInfos) {
			// Keeps a package only when FLAG_SYSTEM is clear, so preinstalled system apps are
			// skipped; a null versionName becomes an empty string.
			if (!(((pkInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0))) {
				// 过滤系统App
				App gameInfo = new App();
				gameInfo.mPackageName = pkInfo.packageName; // 包名
				gameInfo.mVersionCode = pkInfo.versionCode; // 版本 code
				gameInfo.mVersionName = pkInfo.versionName == null ? ""
						: pkInfo.versionName; // 版本 name
				gameInfo.mName = pkInfo.applicationInfo.name; // app name
				appNames.add(gameInfo);
			}
		}
		return appNames;
	}

	/**
	 * @return 返回sd卡大小 和剩余空间
	 */
	public static String[] getSDCardAvailable() {
		// Both slots stay null when external storage is not mounted.
		String[] sdCardInfo = new String[2];
		String sDcString = Environment.getExternalStorageState();

		if (sDcString.equals(Environment.MEDIA_MOUNTED)) {
			File pathFile = Environment.getExternalStorageDirectory();

			StatFs statfs = new StatFs(pathFile.getPath());

			// 获取SDCard上BLOCK总数
			long nTotalBlocks = statfs.getBlockCount();

			// 获取SDCard上每个block的SIZE
			long nBlocSize = statfs.getBlockSize();

			// 获取可供程序使用的Block的数量
			long nAvailaBlock = statfs.getAvailableBlocks();

			// The products are long and the divisions truncate: 1,000,000 blocks of 4096 bytes is
			// 4,096,000,000 bytes, which gives "3906MB".
			sdCardInfo[0] = nTotalBlocks * nBlocSize / 1024 / 1024 + "MB";

			sdCardInfo[1] = nAvailaBlock * nBlocSize / 1024 / 1024 + "MB";
		}
		return sdCardInfo;
	}

	/**
	 * 返回屏幕横纵向dpi
	 * 
	 * @param context
	 * @return
	 */
	public static String getScreenType(Context context) {
		String screenType = null;
		DisplayMetrics dm = new DisplayMetrics();
		dm = context.getResources().getDisplayMetrics();
		if (dm != null) {
			// Densities are truncated to int, so 320.9 and 319.5 dpi give "320*319".
			screenType = (int) dm.xdpi + "*" + (int) dm.ydpi;
		}
		return screenType;
	}

	/**
	 * @return 手机总内存大小
	 */
	public static String getMemoryTotalSize() {
		String str1 = "/proc/meminfo";
		String str2 = null;
		String res = null;
		try {
			FileReader fr = new FileReader(str1);
			BufferedReader localBufferedReader = new BufferedReader(fr, 8192);
			try {
				// Only the first line is read, in a form like "MemTotal: 1024000 kB", which yields
				// "1024000 kB". The result stays null for an empty file or a read error.
				str2 = localBufferedReader.readLine();
			} finally {
				localBufferedReader.close();
			}
			if (str2 != null) {
				res = (str2.split(":"))[1].trim();
			}
		} catch (IOException e) {
			LogUtil.sysout(e);
		}
		return res;
	}
}
