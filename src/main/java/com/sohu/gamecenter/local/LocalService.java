/*
 * Copies installed non-system apps and .apk files on storage into the provider's app and apk
 * tables. onStartCommand turns the intent's type into which scan threads to start, and a thread
 * already running is not started again. Each scan queries the provider by package name or file
 * path first and inserts only missing rows, so repeated scans add no duplicates but also do not
 * refresh existing rows. The thread fields and loaded flags are shared under the service's
 * monitor.
 */
package com.sohu.gamecenter.local;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.database.Cursor;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.format.Formatter;

import com.sohu.gamecenter.model.App;
import com.sohu.gamecenter.util.ApkUtil;
import com.sohu.gamecenter.util.FileUtil;
import com.sohu.gamecenter.util.GlobalUtil;
import com.sohu.gamecenter.util.StringUtil;

import java.io.File;
import java.io.FileFilter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Started service that scans installed apps and .apk files into LocalProvider on one or two
 * worker threads. It stops itself once every thread it started has finished. Binding is refused.
 */
public class LocalService extends Service {
	/**
	 * Compared against the lowercased file name, so it must stay lowercase.
	 */
	private String subfix = ".apk";
	/**
	 * Non-null while the matching scan runs; each thread clears its own field at the end, letting
	 * a later start command launch a new scan.
	 */
	private ApkThread mApkThread;
	private AppThread mAppThread;

	/**
	 * Set by a thread that finishes while the other still runs; the constructors reset them to
	 * false.
	 */
	private boolean mLoadedApk = false;
	private boolean mLoadedApp = false;

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent scans everything. An intent without the extra yields 0, which is below ALL
		// (100) and throws, so callers must pass 100, 101 or 102.
		int type = Constants.ALL;
		if (intent != null) {
			type = intent.getIntExtra(Constants.TYPE, 0);
			if ((type < Constants.ALL) || (type > Constants.APP)) {
				throw new IllegalArgumentException("wrong type: " + type);
			}
		}
		updateApkProvider(LocalService.this, type);

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException(
				"Cannot bind to Download Manager Service");
	}

	private void updateApkProvider(Context context, int type) {
		// Holds the same monitor the threads take when finishing, so checking a field and starting
		// a thread cannot interleave with a thread clearing it. Example: type 101 (APK) starts
		// only ApkThread, and 100 starts whichever of the two is not running.
		synchronized (this) {
			if ((type == Constants.ALL || type == Constants.APK)
					&& mApkThread == null) {
				mApkThread = new ApkThread(context);
				mApkThread.start();
			}

			if ((type == Constants.ALL || type == Constants.APP)
					&& mAppThread == null) {
				mAppThread = new AppThread(context);
				mAppThread.start();
			}
		}
	}

	private class AppThread extends Thread {
		private ContentResolver mResolver;
		private Context mContext;

		public AppThread(Context context) {
			mContext = context;
			mResolver = context.getContentResolver();
			mLoadedApp = false;
		}

		@Override
		public void run() {
			PackageManager pm = mContext.getPackageManager();
			List<ApplicationInfo> installedList = pm.getInstalledApplications(0);
			if (installedList != null) {
				for (ApplicationInfo appInfo : installedList) {
					if (ApkUtil.isSystemApp(appInfo)) {
						continue;
					}

					final App app = new App();
					ApkUtil.PkgSizeObserver mStatsObserver;
					try {
						PackageInfo packageInfo = pm.getPackageInfo(appInfo.packageName, 0);
						app.mName = appInfo.loadLabel(pm).toString();
						app.mPackageName = appInfo.packageName;
						app.mVersionCode = packageInfo.versionCode;
						app.mVersionName = GlobalUtil.formatVersionName(packageInfo.versionName);
						app.mSize = (int) (new File(appInfo.sourceDir).length());
						app.mSizeText = FileUtil.formatFileSize(app.mSize);
						
						//安装时间
						if (Build.VERSION.SDK_INT >= 9) {
							try {
								Field field = packageInfo.getClass().getField("firstInstallTime");
								Long fileTime = (Long) field.get(packageInfo);
								app.mInstallTime = fileTime;
							} catch (SecurityException e) {
								e.printStackTrace();
							} catch (NoSuchFieldException e) {
								e.printStackTrace();
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (IllegalAccessException e) {
								e.printStackTrace();
							}
						} else {
							if (!StringUtil.isEmpty(appInfo.sourceDir)) {
								File file = new File(appInfo.sourceDir);
								if (file != null && file.exists()) {
									app.mInstallTime = file.lastModified();
								}
							}
						}
										
						//安装位置
						try {
							// Example: an app on external storage gets 1, an internal app whose
							// installLocation field is auto or prefer-external gets 2, and any
							// other value gets 0. A reflection failure leaves the App default.
							if ((appInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
								app.mInstallLocation = 1;
							} else {
								Field field = appInfo.getClass().getField("installLocation");
								int installLocation = (Integer) field.get(appInfo);
								if (installLocation == PackageInfo.INSTALL_LOCATION_AUTO
										|| installLocation == PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL) {
									app.mInstallLocation = 2;
								} else {
									app.mInstallLocation = 0;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						//存入数据库
						try {
							// Inserts only when no row has this package name; an existing row
							// keeps its old version and size values.
							String selection = AppInfo.COLUMN_PACKAGE_NAME + " = ?";
							Cursor cursor = mResolver.query(AppInfo.CONTENT_URI, null, selection,
									new String[] { app.mPackageName }, null);
							if (cursor == null || cursor.getCount() == 0) {
								AppInfo.insertApp(mContext, app);
							}

							if (cursor != null) {
								cursor.close();
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}

						//获取内存大小
						try {
							// getPackageSizeInfo is looked up by reflection, and its callback may
							// run after this loop or this thread ends. On success it stores
							// codeSize + dataSize into the row inserted above; for example, 5 MB
							// of code and 2 MB of data give 7 MB.
							Method method = pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
							mStatsObserver = new ApkUtil.PkgSizeObserver() {
								@Override
								public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {
									if (succeeded) {
										long memorysize = pStats.codeSize	+ pStats.dataSize;
										app.mMemorySize = memorysize;
										app.mMemorySizeText = Formatter.formatFileSize(mContext, memorysize);
										
										String where = AppInfo.COLUMN_PACKAGE_NAME + " = ?";
										ContentValues values = new ContentValues();
										values.put(AppInfo.COLUMN_MEMORY_SIZE, app.mMemorySize);
										values.put(AppInfo.COLUMN_MEMORY_SIZE_TEXT,	app.mMemorySizeText);
										mResolver.update(AppInfo.CONTENT_URI, values, where,
												new String[] { app.mPackageName });
									}
								}
							};

							method.invoke(pm, app.mPackageName, mStatsObserver);
						} catch (Exception e) {
							e.printStackTrace();
						}

					} catch (PackageManager.NameNotFoundException e) {
						GlobalUtil.logE(e.getLocalizedMessage(), e);
					}
				}
			}

			// Whichever thread finishes second, or alone when the other was never started, sees
			// the other's flag already set or its thread absent and calls stopSelf. The first
			// thread to finish only sets its own flag.
			synchronized (LocalService.this) {
				mAppThread = null;
				if (mLoadedApk || mApkThread == null) {
					LocalService.this.stopSelf();
				} else {
					mLoadedApp = true;
				}
			}
		}
	}

	private class ApkThread extends Thread {
		private ContentResolver mResolver;
		private Context mContext;

		public ApkThread(Context context) {
			mContext = context;
			mResolver = context.getContentResolver();
			mLoadedApk = false;
		}

		@Override
		public void run() {
			// Scans external storage's root and this service's private files directory; listFiles
			// returns null without an exception for a directory it cannot read.
			File dir = Environment.getExternalStorageDirectory();
			File dirInternal = getFilesDir();
			// All work happens inside accept: .apk files are looked up by absolute path and
			// inserted if new, and directories are walked by calling listFiles with this same
			// filter. It returns false so no result arrays accumulate.
			FileFilter ff = new FileFilter() {
				@Override
				public boolean accept(File f) {
					if (f.isFile()) {
						if (f.getName().toLowerCase().endsWith(subfix)) {

							String selection = ApkInfo.COLUMN_FILE_PATH + " = ?";
							Cursor cursor = mResolver.query(ApkInfo.CONTENT_URI, null, selection,
									new String[] { f.getAbsolutePath() }, null);
							if (cursor == null || cursor.getCount() == 0) {
								// insertApk skips the file if the parsed App has no file path.
								App app = ApkUtil.getApkFileInfo(mContext, f, true);
								ApkInfo.insertApk(mContext, (App) app);
							}
							if (cursor != null) {
								cursor.close();
							}
						}
					} else if (f.isDirectory()) {
						f.listFiles(this);
					}

					return false;
				}
			};

			if (ff != null) {
				dir.listFiles(ff);
				dirInternal.listFiles(ff);
			}

			synchronized (LocalService.this) {
				mApkThread = null;
				if (mLoadedApp || mAppThread == null) {
					LocalService.this.stopSelf();
				} else {
					mLoadedApk = true;
				}
			}
		}
	}
}
