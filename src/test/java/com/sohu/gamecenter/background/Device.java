package com.sohu.gamecenter.background;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.sohu.gamecenter.AppRunner;
import com.sohu.gamecenter.player.PersonalInfo.UserInfoUtil;
import com.sohu.gamecenter.player.model.UserInfo;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.GameServer;

/** The phone around the app in these tests: the services it runs, the packages it has, the server's records. */
final class Device {

    private static final Map<String, Service> sServices = new HashMap<String, Service>();
    private static Application sApp;

    private Device() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Creates (once) and starts each service the app asked to start; Robolectric only records them. */
    @SuppressWarnings("unchecked")
    static void runServices() {
        if (sApp != app()) {
            sApp = app();
            sServices.clear();
        }
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            try {
                Service service = sServices.get(name);
                if (service == null) {
                    service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create().get();
                    sServices.put(name, service);
                }
                service.onStartCommand(intent, 0, 1);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** AppRunner.until, with the services the app starts running. */
    static void until(BooleanSupplier condition) {
        AppRunner.until(() -> {
            runServices();
            return condition.getAsBoolean();
        });
    }

    /** A game installed at the version, as the package manager lists it. */
    static void install(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.versionName = versionCode + ".0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.sourceDir = "/data/app/" + packageName + ".apk";
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /** The device account, once the app has registered it. */
    static UserInfo awaitUser() {
        AppRunner.until(() -> UserInfoUtil.getUserInfo(app()) != null && UserInfoUtil.getUserInfo(app()).mId > 0);
        return UserInfoUtil.getUserInfo(app());
    }

    /** The stand-in server's record of the user (/standin/state). */
    static JSONObject serverUser(long uid) {
        try {
            return new JSONObject(serverState(uid)).getJSONObject("user");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** What the stand-in server stored (/standin/state), as its JSON text. */
    static String serverState() {
        return serverState(0);
    }

    private static String serverState(long uid) {
        try (InputStream in = new URL("http://localhost:" + GameServer.PORT + "/standin/state?uid=" + uid).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
