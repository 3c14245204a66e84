package com.sohu.gamecenter.community;

import android.app.ApplicationPackageManager;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.os.RemoteException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * A phone's package manager answers the hidden getPackageSizeInfo from its own thread; the app
 * waits for it on the main thread, where Robolectric would post the answer. Here it comes at once.
 */
@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class PhoneSizes extends ShadowApplicationPackageManager {

    @Implementation
    @Override
    protected void getPackageSizeInfoAsUser(String packageName, int userId, Object observer) {
        try {
            ((IPackageStatsObserver) observer).onGetStatsCompleted(new PackageStats(packageName), true);
        } catch (RemoteException e) {
            throw new AssertionError(e);
        }
    }
}
