package com.sohu.gamecenter.background;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.sohu.gamecenter.AppRunner;
import com.sohu.gamecenter.player.PersonalInfo.UserInfoUtil;
import com.sohu.gamecenter.player.model.UserInfo;

import org.robolectric.RuntimeEnvironment;

/** The phone around the app in these tests: the packages it has and its device account. */
final class Device {

    private Device() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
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
}
