/*
 * Tests the update screen with the tank game installed at version 3. The shared helper installs
 * the game through Phone after start, waits for it to be recorded and opens the update manager
 * from the slide menu. One test taps update and checks that the app produces the version 4 APK
 * byte for byte from what it downloads. The other ignores the update, restores it from the ignored
 * list and checks that the Ignores table ends up empty.
 */
package com.sohu.gamecenter.apps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.sohu.gamecenter.AppRunner;
import com.sohu.gamecenter.R;
import com.sohu.gamecenter.SohuApplication;
import com.sohu.gamecenter.download.Ignores;
import com.sohu.gamecenter.player.db.NativeGameDao;
import com.sohu.gamecenter.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.sohu.gamecenter.AppTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

/** The update manager, the ignored updates and the patch path of an update. */
@RunWith(AppTestRunner.class)
@Config(shadows = PhonePackageManager.class)
public class UpdateTest {

    private static final String TANK = "org.example.game.tankbattle";

    /**
     * Installs version 3 of the tank game as the phone would; then, on this first start, the slide
     * menu opens the update manager, which asks for the updates itself.
     */
    private static Activity updatesWithOldTankInstalled() {
        // External storage is mounted before start so that the app can write the files it produces
        // for the update.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = AppRunner.startApp();
        // The install comes after start, so the running app gets the PACKAGE_ADDED broadcast, and
        // the wait below makes sure the game is recorded before updates are asked for.
        Phone.install(TANK, 3, "坦克大作战", Phone.fetch("files/apk/" + TANK + "-3.apk"));
        AppRunner.untilWithServices(() -> new NativeGameDao(main).query(TANK) != null);
        main.findViewById(R.id.main_title_more_button).performClick();
        main.findViewById(R.id.slidemenu_more_update).performClick();
        Activity updates = AppRunner.launch(AppRunner.nextStarted());
        AppRunner.until(() -> Phone.shows(updates, "坦克大作战"));
        return updates;
    }

    @Test
    public void updateComesAsAPatchThatMakesTheNewApk() throws Exception {
        Activity updates = updatesWithOldTankInstalled();
        // awaitStarted waits with services running, because producing the new APK runs in the
        // background before the installer intent appears.
        updates.findViewById(R.id.operation_button).performClick();

        Intent installer = Phone.awaitStarted();
        assertEquals(TANK, installer.getStringExtra("extra_package_name"));
        assertEquals(4, installer.getIntExtra("extra_version_code", 0));
        File made = new File(installer.getData().getPath());
        // Comparing bytes with the served version 4 APK shows that the made file is exactly the
        // new version.
        assertArrayEquals(Files.readAllBytes(Phone.fetch("files/apk/" + TANK + "-4.apk").toPath()),
                Files.readAllBytes(made.toPath()));

        // Installed, version 4 is no longer offered.
        Phone.install(TANK, 4, "坦克大作战", made);
        AppRunner.untilWithServices(() -> Phone.shows(updates, Phone.string(R.string.local_manage_group_no_update)));
        // After version 4 is installed, the application's count of updates drops to 0 along with
        // the list.
        assertEquals(0, ((SohuApplication) updates.getApplication()).getUpdateAppSize());
    }

    @Test
    public void ignoredUpdateLeavesTheListUntilItIsOfferedAgain() {
        Activity updates = updatesWithOldTankInstalled();
        updates.findViewById(R.id.ignore).performClick();
        // The Ignores row is checked right after the click, while the row's removal from the list
        // is awaited.
        assertEquals(1, Phone.count(Ignores.CONTENT_URI, "package_name = ?", TANK));
        AppRunner.until(() -> Phone.shows(updates, Phone.string(R.string.local_manage_group_no_update)));

        updates.findViewById(R.id.show_ignore).performClick();
        Activity ignored = AppRunner.launch(AppRunner.nextStarted());
        AppRunner.until(() -> Phone.shows(ignored, "坦克大作战"));
        // operation_button2 on the ignored screen restores the update, which empties that screen
        // and brings the game back to the update list.
        ignored.findViewById(R.id.operation_button2).performClick();
        AppRunner.until(() -> Phone.shows(ignored, Phone.string(R.string.full_text_no_ignored_app))
                && Phone.shows(updates, "坦克大作战"));
        // A null selection counts every row, so no ignored update is left for any package.
        assertEquals(0, Phone.count(Ignores.CONTENT_URI, null));
    }
}
