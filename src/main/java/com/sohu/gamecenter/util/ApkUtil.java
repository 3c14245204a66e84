/*
 * Reads package data through PackageManager, both for APK archives on disk and for installed
 * packages, and fills App objects with names, versions, sizes, times, install state and install
 * location. Install state compares an installed versionCode with a given one and maps the result
 * to the APK_STATE_* values, which also index the apk_install_state string array. The
 * installed-list methods collect apps first and then pass the list to getpkginfo. getpkginfo calls
 * the hidden getPackageSizeInfo on each package through reflection and blocks until every
 * asynchronous callback has reported. updateInstalledAppList passes refreshed data to
 * AppInfo.updateApp, or calls AppInfo.deleteApp for packages that are gone. Most lookups swallow
 * failures and return null, 0, false or the unchanged input.
 */
package com.sohu.gamecenter.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.PackageStats;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.os.RemoteException;
import android.os.StatFs;
import android.text.format.Formatter;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.local.AppInfo;
import com.sohu.gamecenter.model.App;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * APK management utilities.
 */
public final class ApkUtil {
    /// is not installed
    public static final int APK_STATE_NO_INSTALL = 0;
    /// has installed
    public static final int APK_STATE_INSTALLED = 1;
    /// has installed latest version
    public static final int APK_STATE_HAS_LATEST = 2;
    /// has damaged
    public static final int APK_STATE_HAS_DAMAGED = 3;

    /**
     * Threshold compared with Build.VERSION.SDK_INT. At or above it, install time comes from the
     * reflected firstInstallTime field; below it, install time is the APK file's modification
     * time.
     */
    public static final int SDK_23 = 9;

    /**
     * Observer whose callback does nothing. getpkginfo overrides onGetStatsCompleted in an
     * anonymous subclass and passes that to getPackageSizeInfo.
     */
    public static class PkgSizeObserver extends IPackageStatsObserver.Stub {
        @Override
        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded)
                throws RemoteException {
        }
    }

    /**
     * Returns true only when PackageManager can parse the file as an archive, so a missing or
     * unparsable file gives false.
     */
    public static boolean isApkFileAvailable(Context context, String apkFilePath) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo info = packageManager.getPackageArchiveInfo(apkFilePath, 0);
        if (info != null) {
            return true;
        }
        return false;
    }

    /**
     * Reads the package information of an APK file.
     * Returns a damaged entry when the file cannot be parsed and isCheckDamaged is set, otherwise null.
     */
    public static App getApkFileInfo(Context context, File file, boolean isCheckDamaged) {
        PackageManager pm = context.getPackageManager();
        String path = file.getAbsolutePath();
        App app = new App();
        try {
            // GET_META_DATA also loads the manifest meta-data bundle, though only basic fields are
            // read here.
            PackageInfo info = pm.getPackageArchiveInfo(path, PackageManager.GET_META_DATA);
            if (info != null) {
                ApplicationInfo appInfo = info.applicationInfo;
                // Archive info carries no install paths. Pointing sourceDir and publicSourceDir at
                // the file lets the label be loaded from this archive's resources.
                appInfo.sourceDir = path;
                appInfo.publicSourceDir = path;
                app.mFilePath = path;
                app.mName = pm.getApplicationLabel(appInfo).toString();
                app.mPackageName = appInfo.packageName;
                app.mVersionCode = info.versionCode;
                app.mVersionName = GlobalUtil.formatVersionName(info.versionName);
                app.mSize = file.length();
                app.mSizeText = FileUtil.formatFileSize(app.mSize);
                app.mFileTime = file.lastModified();
                // The state string compares the archive's versionCode with any installed copy of
                // the same package.
                app.mFileState = getApkInstallStringState(context, app.mPackageName, app.mVersionCode);
            } else {
                if (isCheckDamaged) {
                    app.mFilePath = path;
                    app.mName = file.getName();
                    app.mSize = file.length();
                    app.mSizeText = FileUtil.formatFileSize(app.mSize);
                    app.mFileTime = file.lastModified();
                    app.mPackageName = "";
                    app.mVersionCode = 0;
                    app.mVersionName = "";
                    app.mFileDamaged = true;
                    // The damaged entry uses index 3 of the same string array, so
                    // apk_install_state needs at least four entries.
                    app.mFileState = context.getResources().getStringArray(R.array.apk_install_state)[APK_STATE_HAS_DAMAGED];
                } else {
                    app = null;
                }
            }
        } catch (Exception e) {
            // Any exception, including a failing label or string lookup, gives null whatever
            // isCheckDamaged says.
            app = null;
        }
        return app;
    }

    /**
     * Uses the same path setup as getApkFileInfo so the icon is read from the archive. Returns
     * null when parsing fails or any step throws.
     */
    public static Drawable getApkFileIcon(Context context, String apkPath) {
        Drawable icon = null;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_META_DATA);
            if (info != null) {
                ApplicationInfo appInfo = info.applicationInfo;
                appInfo.sourceDir = apkPath;
                appInfo.publicSourceDir = apkPath;
                icon = pm.getApplicationIcon(appInfo);
            }
        } catch (Exception e) {
        }
        return icon;
    }

    /**
     * An unknown package throws NameNotFoundException, which becomes a null icon.
     */
    public static Drawable getInstalledAppIcon(Context ctx, String packageName) {
        PackageManager pm = ctx.getPackageManager();
        Drawable icon = null;
        try {
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            icon = info.applicationInfo.loadIcon(pm);
        } catch (Exception e) {
            icon = null;
        }
        return icon;
    }

    /**
     * True when the package is installed at any version; NameNotFoundException gives false.
     */
    public static boolean isAppInstalled(Context ctx, String packageName) {
        PackageManager manager = ctx.getPackageManager();
        boolean result = false;
        try {
            PackageInfo info = manager.getPackageInfo(packageName, 0);
            result = info != null;
        } catch (NameNotFoundException e) {
        }
        return result;

    }

    /**
     * True only when the installed versionCode equals the given one exactly, so a newer or older
     * install gives false.
     */
    public static boolean isApkInstalled(Context ctx, String packageName, int versionCode) {
        PackageManager manager = ctx.getPackageManager();
        boolean result = false;
        try {
            PackageInfo info = manager.getPackageInfo(packageName, 0);
            if (info != null) {
                result = info.versionCode == versionCode;
            }
        } catch (NameNotFoundException e) {
        }
        return result;
    }

    /**
     * Equal versionCodes give INSTALLED, a greater installed one gives HAS_LATEST, and an older or
     * absent install stays NO_INSTALL. For example, installed 7 against 5 gives HAS_LATEST, and
     * installed 3 against 5 gives NO_INSTALL.
     */
    public static int getApkInstallState(Context ctx, String packageName, int apk_versioncode) {
        PackageManager manager = ctx.getPackageManager();
        int Result = APK_STATE_NO_INSTALL;
        try {
            PackageInfo info = manager.getPackageInfo(packageName, 0);
            if (info != null) {
                if (info.versionCode >= apk_versioncode) {
                    if (info.versionCode == apk_versioncode) {
                        Result = APK_STATE_INSTALLED;
                    } else if (info.versionCode > apk_versioncode) {
                        Result = APK_STATE_HAS_LATEST;
                    }

                }
            }
        } catch (NameNotFoundException e) {
        }
        return Result;
    }

    /**
     * Same mapping as getApkInstallState, but returns the matching apk_install_state string, and
     * every fall-through path returns the NO_INSTALL string.
     */
    public static String getApkInstallStringState(Context ctx, String packageName, int apk_versioncode) {
        PackageManager manager = ctx.getPackageManager();
        String[] installStateArray = ctx.getResources().getStringArray(R.array.apk_install_state);
        try {
            PackageInfo info = manager.getPackageInfo(packageName, 0);
            if (info != null) {
                if (info.versionCode < apk_versioncode) {
                    return installStateArray[APK_STATE_NO_INSTALL];
                } else {
                    if (info.versionCode == apk_versioncode) {
                        return installStateArray[APK_STATE_INSTALLED];
                    } else if (info.versionCode > apk_versioncode) {
                        return installStateArray[APK_STATE_HAS_LATEST];
                    }
                }
            } else {
                return installStateArray[APK_STATE_NO_INSTALL];
            }
        } catch (NameNotFoundException e) {
            return installStateArray[APK_STATE_NO_INSTALL];
        }
        return installStateArray[APK_STATE_NO_INSTALL];
    }

    /**
     * Tests the FLAG_SYSTEM bit; comparing the masked value with 1 works because that flag is the
     * lowest bit.
     */
    public static boolean isSystemApp(ApplicationInfo appInfo) {
        return ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1);
    }

    /**
     * Returns a new list holding only the apps whose size query succeeded, each with mMemorySize
     * set, in the order the callbacks arrive. Blocks the calling thread until every callback has
     * reported.
     */
    public static ArrayList<App> getpkginfo(Context ctx, ArrayList<App> appArray) {
        PackageManager pm = ctx.getPackageManager();
        Class<?> cPackageManager;
        final ArrayList<App> newAppArray = new ArrayList<App>();
        try {
            cPackageManager = pm.getClass();
            // hidden PackageManager.getPackageSizeInfo, reached through reflection
            final Method mGetPackageSizeInfo = cPackageManager.getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
            // Counts reported callbacks. It is a one-element array so the anonymous observers can
            // increment it, and it is guarded by the newAppArray lock.
            final int[] reported = new int[1];
            for (final App app : appArray) {
                // The call returns before the size is known, and the result arrives later through
                // onGetStatsCompleted.
                mGetPackageSizeInfo.invoke(pm, app.mPackageName, new PkgSizeObserver() {
                    @Override
                    public void onGetStatsCompleted(PackageStats pStats,
                                                    boolean succeeded) throws RemoteException {
                        // Callbacks may run alongside each other and the waiting thread, so the
                        // list change and the count update happen under the lock the wait loop
                        // uses.
                        synchronized (newAppArray) {
                            if (succeeded) {
                                // Code plus data only: for example, 3 MB of code and 2 MB of data
                                // store 5 MB, and cache size is not counted.
                                long size = pStats.codeSize + pStats.dataSize;
                                app.mMemorySize = size;
                                app.mMemorySizeText = Formatter.formatFileSize(ctx, app.mMemorySize);
                                newAppArray.add(app);
                            }
                            reported[0]++;
                            // Wakes the waiting loop so it rechecks the count.
                            newAppArray.notifyAll();
                        }
                    }
                });
            }
            // wait until every asynchronous size callback has reported
            synchronized (newAppArray) {
                while (true) {
                    // Exits once every callback has reported, whether or not it succeeded. A failed
                    // callback adds nothing. An empty input exits at once.
                    if (reported[0] == appArray.size()) {
                        break;
                    }
                    // wait releases the lock so callbacks can enter, and the loop rechecks the
                    // count after each wake.
                    newAppArray.wait();
                }
            }
        } catch (Exception e) {
            // A reflection or invocation failure ends the wait early, and the list returns as
            // filled so far.
            e.printStackTrace();
        }
        return newAppArray;
    }

    /**
     * Builds App entries for installed applications, skipping system apps unless bSystem is set.
     * Then it replaces the list with getpkginfo's result, so apps whose size query fails are
     * dropped.
     */
    public static ArrayList<App> getInstalledAppList(Context ctx, boolean bSystem, boolean bGetInstallTime) {
        ArrayList<App> Result = new ArrayList<App>();
        PackageManager pm = ctx.getPackageManager();
        List<ApplicationInfo> installedList = pm.getInstalledApplications(0);
        if (installedList != null) {
            for (ApplicationInfo it : installedList) {
                if (bSystem || !isSystemApp(it)) {
                    App app = new App();
                    try {
                        PackageInfo pInfo = pm.getPackageInfo(it.packageName, 0);
                        app.mName = it.loadLabel(pm).toString();
                        app.mPackageName = it.packageName;
                        app.mVersionCode = pInfo.versionCode;
                        app.mVersionName = GlobalUtil.formatVersionName(pInfo.versionName);
                        File apkFile = new File(it.sourceDir);
                        // This size is the installed APK file's length, separate from the code
                        // plus data size that getpkginfo adds.
                        app.mSize = (int) apkFile.length();
                        app.mSizeText = FileUtil.formatFileSize(app.mSize);
                        if (bGetInstallTime) {
                            // At or above SDK_23, install time comes from the reflected
                            // firstInstallTime; otherwise it is the APK file's modification time.
                            // This overload stores the time in mFileTime, and a failure leaves
                            // that field unchanged.
                            if (Build.VERSION.SDK_INT >= SDK_23) {
                                try {
                                    Field f = pInfo.getClass().getField("firstInstallTime");
                                    app.mFileTime = (Long) (f.get(pInfo));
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
                                if (!StringUtil.isEmpty(it.sourceDir)) {
                                    File fe = new File(it.sourceDir);
                                    if (fe != null && fe.exists()) {
                                        app.mFileTime = fe.lastModified();
                                    }
                                }
                            }
                        }
                        Result.add(app);
                    } catch (NameNotFoundException e) {
                        // A package that disappears between listing and lookup is logged and left
                        // out.
                        GlobalUtil.logE(e.getLocalizedMessage(), e);
                    }
                }
            }
            // Only reached when the installed list is non-null; otherwise an empty list returns.
            Result = getpkginfo(ctx, Result);
        }
        return Result;
    }

    /**
     * Returns the basic information of an installed, non-system app by package name, or null.
     */
    public static App getInstalledAppList(Context ctx, String packageName, boolean bGetInstallTime) {
        // Builds a one-element list so the same getpkginfo path fills in the size. A system app or
        // any failure returns null.
        ArrayList<App> Result = new ArrayList<App>();
        PackageManager pm = ctx.getPackageManager();
        ApplicationInfo it = null;
        try {
            it = pm.getApplicationInfo(packageName, 0);
            if (it != null && !isSystemApp(it)) {
                App app = new App();
                PackageInfo pInfo = pm.getPackageInfo(it.packageName, 0);
                app.mName = it.loadLabel(pm).toString();
                app.mPackageName = it.packageName;
                app.mVersionCode = pInfo.versionCode;
                app.mVersionName = GlobalUtil.formatVersionName(pInfo.versionName);
                File apkFile = new File(it.sourceDir);
                app.mSize = (int) apkFile.length();
                app.mSizeText = FileUtil.formatFileSize(app.mSize);
                if (bGetInstallTime) {
                    if (Build.VERSION.SDK_INT >= SDK_23) {
                        try {
                            Field f = pInfo.getClass().getField("firstInstallTime");
                            // Unlike the list overload, install time goes to mInstallTime here.
                            app.mInstallTime = (Long) (f.get(pInfo));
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
                        if (!StringUtil.isEmpty(it.sourceDir)) {
                            File fe = new File(it.sourceDir);
                            if (fe != null && fe.exists()) {
                                app.mInstallTime = fe.lastModified();
                            }
                        }
                    }
                }
                // install location
                try {
                    // mInstallLocation is 1 when the app sits on external storage, 2 when its
                    // declared installLocation is auto or prefer external, and 0 otherwise. If the
                    // installLocation field is missing, the lookup throws and leaves the value
                    // unchanged.
                    if ((it.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
                        app.mInstallLocation = 1;
                    } else {
                        Field f = it.getClass().getField("installLocation");
                        int loc = (Integer) f.get(it);
                        if (loc == PackageInfo.INSTALL_LOCATION_AUTO || loc == PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL) {
                            app.mInstallLocation = 2;
                        } else {
                            app.mInstallLocation = 0;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Result.add(app);
                Result = getpkginfo(ctx, Result);
                // If the size callback failed, getpkginfo returns an empty list, so get(0) throws
                // and the outer catch logs it and returns null.
                return Result.get(0);
            }
        } catch (Exception e) {
            GlobalUtil.logE(e.getLocalizedMessage(), e);
        }
        return null;
    }

    /**
     * Refreshes the stored information of the given apps; apps no longer installed are removed from the table.
     */
    public static void updateInstalledAppList(Context ctx, ArrayList<App> appArray, boolean bGetInstallTime) {
        // Updates each App in place, and entries with a null package name are skipped.
        PackageManager pm = ctx.getPackageManager();
        for (App app : appArray) {
            if (app.mPackageName != null) {
                try {
                    // NameNotFoundException here means the package is not installed, and the catch
                    // below then deletes its entry.
                    PackageInfo pInfo = pm.getPackageInfo(app.mPackageName, 0);
                    ApplicationInfo info = pInfo.applicationInfo;
                    if (pInfo != null) {
                        app.mName = info.loadLabel(pm).toString();
                        app.mPackageName = info.packageName;
                        app.mVersionCode = pInfo.versionCode;
                        app.mVersionName = GlobalUtil.formatVersionName(pInfo.versionName);
                        File apkFile = new File(info.sourceDir);
                        app.mSize = (int) apkFile.length();
                        app.mSizeText = FileUtil.formatFileSize(app.mSize);
                        if (bGetInstallTime) {
                            if (Build.VERSION.SDK_INT >= SDK_23) {
                                try {
                                    Field f = pInfo.getClass().getField("firstInstallTime");
                                    app.mInstallTime = (Long) (f.get(pInfo));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                if (!StringUtil.isEmpty(info.sourceDir)) {
                                    File fe = new File(info.sourceDir);
                                    if (fe != null && fe.exists()) {
                                        app.mInstallTime = fe.lastModified();
                                    }
                                }
                            }
                        }
                        // install location
                        try {
                            if ((info.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
                                app.mInstallLocation = 1;
                            } else {
                                Field f = info.getClass().getField("installLocation");
                                int loc = (Integer) f.get(info);
                                if (loc == PackageInfo.INSTALL_LOCATION_AUTO || loc == PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL) {
                                    app.mInstallLocation = 2;
                                } else {
                                    app.mInstallLocation = 0;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Queries AppInfo rows by package name, projecting only _id. updateApp
                        // runs whenever the query returns a cursor, which is then closed.
                        String selection = "package_name = ?";
                        String[] selectionArgs = new String[]{app.mPackageName};
                        String[] projection = new String[]{"_id"};
                        Cursor cursor = ctx.getContentResolver()
                                .query(AppInfo.CONTENT_URI, projection,
                                        selection, selectionArgs, null);
                        if (cursor != null) {// existing package, update it
                            AppInfo.updateApp(ctx, app);
                            cursor.close();
                        }
                    }
                } catch (NameNotFoundException e) {
                    AppInfo.deleteApp(ctx, app);// package no longer installed, remove it from the table
                    e.printStackTrace();
                } catch (Exception e) {
                    // Other failures are printed, and the app keeps whatever fields were already
                    // refreshed.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns package name and version of all installed non-system packages.
     */
    public static List<App> getAllAPP(Context ctx) {
        // Flag 0 lists only packages that are currently installed.
        List<PackageInfo> pcInfos = ctx.getPackageManager().getInstalledPackages(0);
        List<App> appNames = new ArrayList<App>();
        for (PackageInfo pkInfo : pcInfos) {
            ApplicationInfo appInfo = pkInfo.applicationInfo;
            // A zero FLAG_SYSTEM bit keeps the package, and versionName is stored raw rather than
            // passed through formatVersionName as elsewhere.
            if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                App gameInfo = new App();
                gameInfo.mPackageName = pkInfo.packageName;
                gameInfo.mVersionCode = pkInfo.versionCode;
                gameInfo.mVersionName = pkInfo.versionName;
                appNames.add(gameInfo);
            }
        }
        return appNames;
    }

    /**
     * Fills in the installed version code and version name of the given app.
     */
    public static App getVersionInfo(Context ctx, App mApp) {
        // Updates the given object in place and returns it; for an unknown package its version
        // fields keep their old values.
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(mApp.mPackageName, 0);
            mApp.mVersionCode = pi.versionCode;
            mApp.mVersionName = pi.versionName;
        } catch (NameNotFoundException e) {

        }
        return mApp;
    }

    /**
     * SD card space: [0] total, [1] available.
     */
    public static String[] getSDCardAvailable() {
        // Both entries stay null when external storage is not mounted.
        String[] sdCardInfo = new String[2];
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            long bSize = sf.getBlockSize();
            long bCount = sf.getBlockCount();
            long availBlocks = sf.getAvailableBlocks();
            // Converts bytes to whole megabytes with truncating division: block size 4096 times
            // 262144 blocks is 1073741824 bytes, which gives 1024MB.
            sdCardInfo[0] = bSize * bCount / 1024 / 1024 + "MB";// total space
            sdCardInfo[1] = bSize * availBlocks / 1024 / 1024 + "MB";  // available space
        }
        return sdCardInfo;
    }

    /**
     * Returns the label of an installed app by package name.
     */
    public static String getInstalledAppName(Context ctx, String mPackageName) {
        // Any failure, including an unknown package, returns null.
        PackageManager manager = ctx.getPackageManager();
        String appname = null;
        try {
            PackageInfo pinfo = manager.getPackageInfo(mPackageName, 0);
            appname = pinfo.applicationInfo.loadLabel(ctx.getPackageManager()).toString();
        } catch (Exception e) {
            appname = null;
        }
        return appname;
    }

    /**
     * Returns the version name of an installed app.
     */
    public static String getInstalledAppVersionName(Context ctx, String mPackageName) {
        // Null when the package is not installed or the lookup throws.
        PackageManager manager = ctx.getPackageManager();
        String ventionname = null;
        try {
            ventionname = manager.getPackageInfo(mPackageName, 0).versionName;
        } catch (Exception e) {

        }
        return ventionname;
    }

    /**
     * Returns the version code of an installed app.
     */
    public static int getInstalledAppVersionCode(Context ctx, String mPackageName) {
        // Returns 0 when the package is not installed or the lookup throws, so 0 cannot tell a
        // missing app from one whose versionCode is 0.
        PackageManager manager = ctx.getPackageManager();
        int ventionCode = 0;
        try {
            ventionCode = manager.getPackageInfo(mPackageName, 0).versionCode;
        } catch (Exception e) {

        }
        return ventionCode;
    }

}
