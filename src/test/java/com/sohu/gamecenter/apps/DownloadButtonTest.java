package com.sohu.gamecenter.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.provider.PackageInfo;
import com.sohu.gamecenter.provider.PackageState;
import com.sohu.gamecenter.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The download button of the home list rows and of the detail page (J10-J13). */
@RunWith(RobolectricTestRunner.class)
public class DownloadButtonTest {

    private static final String HERO = "org.example.game.herolegend";

    /** J12: a list row downloads the game, shows the progress state, and hands the APK to the installer. */
    @Test
    public void listRowDownloadsAndStartsTheInstaller() {
        MainActivity main = Phone.start();
        Activity home = main.getLocalActivityManager().getCurrentActivity();
        home.findViewById(R.id.operation_button).performClick();

        // The game earns points and the new device user has no password: the prompt to set one.
        assertNotNull(Phone.dialogShowing(Phone.string(R.string.download_password_prom_string)));
        Phone.until(() -> Phone.shows(home, Phone.string(R.string.btn_downloading)));

        Intent installer = Phone.awaitStarted();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals(HERO, installer.getStringExtra("extra_package_name"));
        assertTrue(new File(installer.getData().getPath()).isFile());
        assertEquals(PackageState.INSTALL_WAIT, PackageInfo.getPackageState(home, HERO, 12));
    }
}
