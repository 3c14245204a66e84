package com.sohu.gamecenter.apps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sohu.gamecenter.AppRunner;
import com.sohu.gamecenter.player.PersonalInfo.UserInfoUtil;
import com.sohu.gamecenter.ui.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.GameServer;

/**
 * What the phone does around the app in these tests: runs the services the app starts, and
 * installs and removes packages as the system installer would, with the broadcasts it sends.
 */
final class Phone {

    private static final Map<String, Service> sServices = new HashMap<String, Service>();
    private static Application sApp;

    private Phone() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static ContentResolver resolver() {
        return app().getContentResolver();
    }

    /**
     * Starts the app to its main screen. Robolectric registers each manifest receiver with its
     * actions only; here it gets the manifest's intent filters whole, data schemes and types
     * included, so that broadcasts with data (package:, content:, file:) reach it as on a phone.
     */
    static MainActivity start() {
        MainActivity main = AppRunner.startApp();
        Application app = app();
        for (ShadowApplication.Wrapper w : new ArrayList<ShadowApplication.Wrapper>(shadowOf(app).getRegisteredReceivers())) {
            BroadcastReceiver receiver = w.broadcastReceiver;
            ComponentName component = new ComponentName(app, receiver.getClass());
            try {
                app.getPackageManager().getReceiverInfo(component, 0);
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }
            app.unregisterReceiver(receiver);
            for (IntentFilter filter : shadowOf(app.getPackageManager()).getIntentFiltersForReceiver(component)) {
                app.registerReceiver(receiver, filter);
            }
        }
        return main;
    }

    /** Creates (once) and starts each service the app asked to start. */
    @SuppressWarnings("unchecked")
    static void runServices() {
        if (sApp != app()) {
            sApp = app();
            sServices.clear();
        }
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            Service service = sServices.get(name);
            try {
                if (service == null) {
                    service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent)
                            .create().get();
                    sServices.put(name, service);
                }
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            service.onStartCommand(intent, 0, 1);
        }
    }

    /** AppRunner.until, with the started services running. */
    static void until(BooleanSupplier condition) {
        AppRunner.until(() -> {
            runServices();
            return condition.getAsBoolean();
        });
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
        until(() -> (next[0] = AppRunner.nextStarted()) != null);
        return next[0];
    }

    /** The stand-in server's record of the signed-in user (/standin/state). */
    static JSONObject serverUser() {
        return serverState(UserInfoUtil.getUserInfo(app()).mId).optJSONObject("user");
    }

    static JSONObject serverState(long uid) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:18080/standin/state?uid=" + uid)
                    .openConnection();
            try (InputStream in = c.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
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

    /** Takes the server's API out of reach (its paths answer 503), or back. */
    static void serverReachable(boolean reachable) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:18080/standin/unreachable?on="
                    + !reachable).openConnection();
            c.getInputStream().close();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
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
