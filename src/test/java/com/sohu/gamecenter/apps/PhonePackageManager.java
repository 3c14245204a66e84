package com.sohu.gamecenter.apps;

import android.app.ApplicationPackageManager;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.RemoteException;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.io.File;

/**
 * The package manager of the phones the app was written for (targetSdkVersion 22): the hidden
 * getPackageSizeInfo answers with the package's sizes, here at once on the calling thread, where
 * Robolectric's own posts the answer to the main looper (which the app waits on).
 */
@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class PhonePackageManager extends ShadowApplicationPackageManager {

    @Implementation
    @Override
    protected void getPackageSizeInfoAsUser(String packageName, int userId, Object observer) {
        PackageStats stats = new PackageStats(packageName);
        boolean found;
        try {
            stats.codeSize = new File(RuntimeEnvironment.getApplication().getPackageManager()
                    .getApplicationInfo(packageName, 0).sourceDir).length();
            found = true;
        } catch (PackageManager.NameNotFoundException e) {
            found = false;
        }
        try {
            ((IPackageStatsObserver) observer).onGetStatsCompleted(stats, found);
        } catch (RemoteException e) {
            throw new AssertionError(e);
        }
    }
}
