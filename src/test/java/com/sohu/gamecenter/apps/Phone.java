package com.sohu.gamecenter.apps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.IntentFilter;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import com.sohu.gamecenter.AppRunner;
import com.sohu.gamecenter.player.PersonalInfo.UserInfoUtil;
import com.sohu.gamecenter.ui.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import standin.GameServer;

/**
 * What the phone does around the app in these tests: installs and removes packages as the system
 * installer would, with the broadcasts it sends.
 */
final class Phone {

    private Phone() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static ContentResolver resolver() {
        return app().getContentResolver();
    }

    /** The number of rows of the query. */
    static int count(Uri uri, String selection, String... args) {
        Cursor c = resolver().query(uri, null, selection, args.length == 0 ? null : args, null);
        try {
            return c == null ? 0 : c.getCount();
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /** One column of the first row the query gives, or null. */
    static String value(Uri uri, String column, String selection, String... args) {
        Cursor c = resolver().query(uri, new String[] {column}, selection, args.length == 0 ? null : args, null);
        try {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    static boolean shows(View view, String text) {
        return AppRunner.shows(view, text);
    }

    static boolean shows(Activity activity, String text) {
        return AppRunner.shows(activity.getWindow().getDecorView(), text);
    }

    static Dialog dialogShowing(String text) {
        return AppRunner.dialogShowing(text);
    }

    static String string(int resId, Object... args) {
        return app().getString(resId, args);
    }

    /** The next activity the app started, waited for. */
    static Intent awaitStarted() {
        final Intent[] next = new Intent[1];
        AppRunner.untilWithServices(() -> (next[0] = AppRunner.nextStarted()) != null);
        return next[0];
    }

    /** The stand-in server's record of the signed-in user (/standin/state). */
    static JSONObject serverUser() {
        return AppRunner.serverUser(UserInfoUtil.getUserInfo(app()).mId);
    }

    /** A file the stand-in server serves (path under http://localhost:18080/), saved in the cache folder. */
    static File fetch(String path) {
        return fetch(path, app().getCacheDir());
    }

    /** As fetch(path), into the folder. */
    static File fetch(String path, File dir) {
        GameServer.ensureStarted();
        dir.mkdirs();
        File file = new File(dir, path.substring(path.lastIndexOf('/') + 1));
        try (InputStream in = new URL("http://localhost:18080/" + path).openStream()) {
            java.nio.file.Files.copy(in, file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return file;
    }

    /** Whether the JSON array holds the number. */
    static boolean has(JSONArray array, long value) {
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.optLong(i) == value) {
                return true;
            }
        }
        return false;
    }

    /** Installs the package as the system installer would, then sends PACKAGE_ADDED. */
    static void install(String packageName, int versionCode, String label, File apk) {
        add(packageName, versionCode, label, apk, PackageInfo.INSTALL_LOCATION_AUTO, false);
        app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
    }

    /**
     * A package on the phone (before the app was there, when no broadcast follows), with its APK,
     * the install location its manifest asks for and whether it sits on the SD card.
     */
    static void add(String packageName, int versionCode, String label, File apk, int installLocation, boolean onSdCard) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.versionName = String.valueOf(versionCode);
        info.installLocation = installLocation;
        info.firstInstallTime = System.currentTimeMillis();
        info.lastUpdateTime = info.firstInstallTime;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.name = label;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.installLocation = installLocation;
        info.applicationInfo.flags = onSdCard ? ApplicationInfo.FLAG_EXTERNAL_STORAGE : 0;
        info.applicationInfo.sourceDir = apk == null ? "/data/app/" + packageName + ".apk" : apk.getPath();
        info.applicationInfo.publicSourceDir = info.applicationInfo.sourceDir;
        shadowOf(app().getPackageManager()).installPackage(info);
        ComponentName launcher = new ComponentName(packageName, packageName + ".MainActivity");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    /** Removes the package as the system uninstaller would, then sends PACKAGE_REMOVED. */
    static void uninstall(String packageName) {
        shadowOf(app().getPackageManager()).removePackage(packageName);
        app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + packageName)));
    }
}
