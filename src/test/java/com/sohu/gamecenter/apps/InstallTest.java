/*
 * Drives one game through a full install and uninstall and checks that each step reaches the app's
 * local tables and the server's record of the user. The test turns on deleting the APK after
 * install and taps the operation button to get the installer intent. Phone then installs that APK
 * and later removes the package as the system would, sending the matching broadcast. Each step
 * waits with services running, because the tables and the server update asynchronously.
 */
package com.sohu.gamecenter.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.sohu.gamecenter.AppRunner;
import com.sohu.gamecenter.R;
import com.sohu.gamecenter.local.AppInfo;
import com.sohu.gamecenter.player.db.NativeGameDao;
import com.sohu.gamecenter.provider.PackageInfo;
import com.sohu.gamecenter.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.sohu.gamecenter.AppTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/** Install and uninstall as the phone reports them. */
@RunWith(AppTestRunner.class)
@Config(shadows = PhonePackageManager.class)
public class InstallTest {

    private static final String HERO = "org.example.game.herolegend";
    /**
     * HERO_GID is the number the server's games array holds for HERO, so the server side is
     * checked by this id and not by package name.
     */
    private static final int HERO_GID = 3;

    @Test
    public void installAndUninstallReachTheTablesAndTheServer() {
        MainActivity main = AppRunner.startApp();
        // This is set before the install so that handling PACKAGE_ADDED goes down the delete path,
        // which the file and package-state checks below rely on.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("install_complete_delete_apk", true).commit();
        main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.operation_button).performClick();
        Intent installer = Phone.awaitStarted();
        // The installer intent's data path names the APK file on disk, and Phone.install later
        // installs that same file.
        File apk = new File(installer.getData().getPath());
        NativeGameDao games = new NativeGameDao(main);

        Phone.install(HERO, 12, "勇者传说", apk);
        // Both conditions are awaited together because each side updates on its own, so checking
        // only one could pass before the other catches up.
        AppRunner.untilWithServices(() -> games.query(HERO) != null && Phone.has(Phone.serverUser().optJSONArray("games"), HERO_GID));
        assertEquals(1, Phone.count(AppInfo.CONTENT_URI, "package_name = ?", HERO));
        // The setting deletes the installed APK and its download record.
        assertFalse(apk.exists());
        assertNull(PackageInfo.getPackageState(main, HERO, 12));

        Phone.uninstall(HERO);
        // Only the server's removal is awaited; the AppInfo and NativeGameDao rows are asserted
        // once that point is reached.
        AppRunner.untilWithServices(() -> !Phone.has(Phone.serverUser().optJSONArray("games"), HERO_GID));
        assertEquals(0, Phone.count(AppInfo.CONTENT_URI, "package_name = ?", HERO));
        assertNull(games.query(HERO));
    }
}
