/*
 * Robolectric tests of the client updating itself. In the first, the start's check stores version
 * code 2 and shows a WarnDialog offer. Accepting it records the package, asking again from the
 * menu only shows an already-queued toast, and the download runs and is handed to an installer
 * VIEW intent. In the second, the installed version is raised to 2 for the test, so the menu check
 * reports the latest version and stores nothing.
 */
package com.sohu.gamecenter.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sohu.gamecenter.AppRunner;
import com.sohu.gamecenter.R;
import com.sohu.gamecenter.ui.MainActivity;
import com.sohu.gamecenter.ui.dialog.WarnDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.sohu.gamecenter.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The client's own update: the splash's daily check and the slide menu's check. */
@RunWith(AppTestRunner.class)
public class SelfUpdateTest {

    @Test
    public void theSplashCheckOffersTheNewVersionAtStartAndItIsDownloadedAndInstalled() {
        MainActivity main = AppRunner.startApp();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        // The check at start stored the newer version code the server offers.
        assertEquals(2, prefs.getInt("client_update_version_code", 0));
        Dialog prompt = Screens.showing(WarnDialog.class, main.getString(R.string.dialog_check_update_available_title));

        // button1 accepts the offer and queues the download.
        prompt.findViewById(R.id.button1).performClick();
        // Waits until the app's package provider holds a record for its own package, meaning the
        // update is in the queue.
        AppRunner.until(() -> com.sohu.gamecenter.provider.PackageInfo.getPackageInfo(main.getContentResolver(),
                "com.sohu.gamecenter") != null);
        // asked again while the new version is on its way, the menu only says so
        main.findViewById(R.id.slidemenu_more_check_update).performClick();
        assertTrue(ShadowToast.showedToast(main.getString(R.string.toast_new_verson_client_in_download_queue)));
        Screens.awaitDownloadOf("com.sohu.gamecenter", 2);
        // the finished download goes to the installer (download_complete_start_install is on)
        AppRunner.until(() -> {
            // Each poll takes one started intent off the queue, so earlier intents are passed over
            // until the installer one comes up.
            Intent next = AppRunner.nextStarted();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction())
                    && "com.sohu.gamecenter".equals(next.getStringExtra("extra_package_name"))
                    && next.getData().getPath().endsWith(".apk");
        });
    }

    @Test
    public void theMenuCheckSaysWhenNothingIsNewer() {
        Application app = RuntimeEnvironment.getApplication();
        // this app at the stand-in's newest version (Robolectric keeps the parsed package between
        // tests, so it is put back)
        android.content.pm.PackageInfo own = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Matches the newest version on the server, so the check finds nothing newer.
        own.versionCode = 2;
        try {
            MainActivity main = AppRunner.startApp();
            main.findViewById(R.id.slidemenu_more_check_update).performClick();
            AppRunner.until(() -> ShadowToast.showedToast(main.getString(R.string.toast_check_update_latest_message)));
            // With nothing newer, no version code is stored.
            assertFalse(PreferenceManager.getDefaultSharedPreferences(main).contains("client_update_version_code"));
        } finally {
            // Restored in finally because the parsed package outlives the test.
            own.versionCode = 1;
        }
    }
}
