/*
 * Builds a new APK by applying a patch file to the installed APK of a given package, through the
 * native patch function from the "native" library. The path-string overload of updateAppByPatch
 * splits the target path into directory and file name and calls the directory overload. That
 * overload finds the installed APK through PackageManager, then checks that external storage is
 * mounted, the APK is readable and the target directory is writable. It stops at the first failed
 * check and reports it to the optional listener. When every check passes it calls onStartPatch and
 * runs the patch on a PatchThread; copyFileToSDCard is a separate copy helper that returns a
 * State.
 */
package com.sohu.gamecenter.patch;

import static com.sohu.gamecenter.util.FileUtil.closeQuietly;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
	/**
	 * Returned by getApkPathByPackageName in place of a path when the package is not installed, so
	 * callers must compare with equals before using the result as a file path.
	 */
	public static final String PACKAGE_NOT_FOUND = "package_not_found";

	static {
		// Loads the library behind patch() when the class is initialised; if the library cannot be
		// loaded, class initialisation fails and no method here can be used.
		System.loadLibrary("native");
	}

	/**
	 * 根据包名/补丁文件生成新文件
	 * 
	 * @param context
	 * @param packageName : 原文件包名
	 * @param patchfile ：补丁文件全路径
	 * @param file : 新文件全路径
	 * @param listenner
	 */
	public synchronized static void updateAppByPatch(Context context,
			String packageName, String patchfile, String file,
			OnPatchListenner listenner) {
		if (isEmpty(file)) {
			return;
		}

		// Example: "/sdcard/a/new.apk" gives i = 9, name "new.apk" and path "/sdcard/a"; "/x.apk"
		// gives i = 0, so the path stays "" and the Downloads default applies; a path with no
		// slash or a trailing slash leaves the name "".
		int i = file.lastIndexOf("/");
		String newFileName = "";
		if (i != -1 && i + 1 <= file.length() - 1) {
			newFileName = file.substring(i + 1, file.length());
		}

		String path = "";
		if (i != -1 && i > 0)
			path = file.substring(0, i);

		updateAppByPatch(context, packageName, patchfile, path, newFileName, listenner);
	}

	/**
	 * 根据包名/补丁文件生成新文件
	 * @param context
	 * @param packageName : 原文件包名
	 * @param patchfile ：补丁文件全路径
	 * @param dir : 新文件所在目录
	 * @param newfileName ：新文件名称
	 */
	public synchronized static void updateAppByPatch(Context context,
			String packageName, String patchfile, String dir,
			String newfileName, OnPatchListenner listenner) {
		// 获取原应用的apk源文件位置
		String apkfile = getApkPathByPackageName(context, packageName);
		
		// A null result means the package name was empty; this case returns without telling the
		// listener.
		if (isEmpty(apkfile)) {
			return;
		} else if (PACKAGE_NOT_FOUND.equals(apkfile)) {
			if (listenner != null)
				listenner.onNotFoundPacakge();
			return;
		}

		// 检查sd卡情况
		if (!isExistSdCard()) {
			if (listenner != null) {
				listenner.onCheckedError(State.ERROR_SD_UNMOUNTED);
			}
			return;
		}

		// 检查源文件是否可读
		if (!fileCanRead(apkfile)) {
			// 不可读
			if (listenner != null) {
				listenner.onCheckedError(State.FILE_ERROR_NOT_READ);
			}
			return;
		}

		// 检查新文件存放路径，未指定时以Downloads作为新文件存放目录
		if (isEmpty(dir)) {
			// An empty directory, including the i = 0 case of the other overload, falls back to
			// the public Downloads directory.
			dir = Environment
					.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
		}
		File apkDir = new File(dir);

		if (apkDir != null && !apkDir.exists()) {
			// The result of mkdirs is not checked here; a directory that could not be made fails
			// the canWrite check below, because canWrite is false for a missing file.
			apkDir.mkdirs();
		}

		if (!fileCanWrite(dir)) {
			if (listenner != null) {
				listenner.onCheckedError(State.FILE_ERROR_NOT_WRITE);
			}
			return;
		}

		if (listenner != null) {
			// The path passed here is built the same way as the one given to the thread, so the
			// start and success callbacks report the same file.
			listenner.onStartPatch(apkDir + "/" + newfileName);
		}
		
		// The synchronized lock covers only the checks; the patch itself runs on the new thread
		// after this method returns, so two calls can patch at the same time.
		new PatchThread(apkfile, patchfile, apkDir + "/" + newfileName, listenner).start();
	}

	/**
	 * 获取某应用程序的APK包路径
	 * 
	 * @param context
	 * @param packageName
	 * @return
	 */
	public static String getApkPathByPackageName(Context context,
			String packageName) {
		if (isEmpty(packageName)) {
			return null;
		}

		PackageManager pm = context.getPackageManager();

		// 获取源文件路径
		PackageInfo pi;

		try {
			// sourceDir of the returned ApplicationInfo is the path of the installed APK, which is
			// the old file the patch is applied to.
			pi = pm.getPackageInfo(packageName,
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			return PACKAGE_NOT_FOUND;
		}

		return pi != null ? pi.applicationInfo.sourceDir : PACKAGE_NOT_FOUND;
	}

	/**
	 * 复制文件到sd卡
	 * 
	 * @param fileName
	 *            文件名，包含全路径
	 * @param path
	 *            SD卡上的目标路径，只能是目录
	 */
	public synchronized static State copyFileToSDCard(String fileName,
			String path, String newFileName) {
		// newFileName is not checked, so an empty name makes the target the directory path
		// followed by "/".
		if (isEmpty(fileName) || isEmpty(path)) {
			return State.ERROR_FILE_NULL;
		}

		File patchDir = new File(path);

		if (patchDir != null && !patchDir.exists()) {
			patchDir.mkdirs();
		}

		File patchFile = new File(path + "/" + newFileName);

		// An existing target is kept and then truncated by FileOutputStream, so its old contents
		// are overwritten.
		if (patchFile != null && !patchFile.exists()) {
			try {
				patchFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return State.ERROR_CREATE_NEW_FILE;
			}
		}

		FileInputStream fis;
		try {
			fis = new FileInputStream(fileName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return State.EROOR_OPEN_INPUT;
		}

		FileOutputStream fos;
		try {
			fos = new FileOutputStream(patchFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			closeQuietly(fis);
			return State.ERROR_OPEN_OUTPUT;
		}

		// Copies in 1024-byte chunks, writing only the i bytes each read returned, so the last
		// partial chunk is not padded.
		byte[] temp = new byte[1024];
		try {
			int i = 0;
			while ((i = fis.read(temp)) != -1) {
				fos.write(temp, 0, i);
			}

			fis.close();
			fos.flush();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
			closeQuietly(fis);
			closeQuietly(fos);
			return State.ERROR_TRANSFER;
		}
		return State.SUCCES;
	}

	public static interface OnPatchListenner {
		/**
		 * 开始更新补丁
		 * 
		 * @param filePath
		 */
		public void onStartPatch(String filePath);

		/**
		 * 找不到对应包名的应用
		 */
		public void onNotFoundPacakge();

		/**
		 * 补丁更新成功
		 * 
		 * @param newFilePath
		 */
		public void onPatchSuccess(String newFilePath);

		/**
		 * 检测信息异常
		 * 
		 * @param state
		 */
		public void onCheckedError(State state);
	}
	
	private static class PatchThread extends Thread {
		String mApkFile;
		String mPatchFile;
		String mNewFile;
		OnPatchListenner mListenner;
		
		public PatchThread(String apkFile, String patchfile, String newFile, OnPatchListenner listenner) {
			mApkFile = apkFile;
			mPatchFile = patchfile;
			mNewFile = newFile;
			mListenner = listenner;
		}
		
		@Override
		public synchronized void run() {
			// The native call takes old, new, patch in that order, while the constructor takes
			// apk, patch, new; keep the arguments matched when changing either.
			int result = patch(mApkFile, mNewFile, mPatchFile);
			
			// Runs on the worker thread, so the listener must switch threads itself before
			// touching views. Only a result of 0 made the new file.
			if (mListenner != null) {
				if (result == 0) {
					mListenner.onPatchSuccess(mNewFile);
				} else {
					mListenner.onCheckedError(com.sohu.gamecenter.patch.State.ERROR_CREATE_NEW_FILE);
				}
			}
		}
	}

	/**
	 * 判断SD卡是否已挂载
	 * 
	 * @return
	 */
	public static boolean isExistSdCard() {
		// Only MEDIA_MOUNTED counts as present; a read-only mount returns false.
		String sd = Environment.getExternalStorageState();

		return sd.equals(Environment.MEDIA_MOUNTED);
	}

	public static boolean isEmpty(String string) {
		return (string == null || string.length() == 0);
	}

	public static boolean fileCanRead(String filePath) {
		if (isEmpty(filePath)) {
			return false;
		}

		return fileCanRead(new File(filePath));
	}

	public static boolean fileCanRead(File file) {
		boolean ret = file.canRead();
		return ret;
	}

	public static boolean fileCanWrite(String filePath) {
		if (isEmpty(filePath)) {
			return false;
		}

		return fileCanWrite(new File(filePath));
	}

	public static boolean fileCanWrite(File file) {
		boolean ret = file.canWrite();
		return ret;
	}

	/**
	 * 此方法为JNI入口
	 * 
	 * @param oldPath
	 *            apk包路径
	 * @param newPath
	 *            生成的新文件路径
	 * @param patchPath
	 *            补丁文件路径
	 * @return 结果状态
	 */
	public static native int patch(String oldPath, String newPath,
			String patchPath);
}
