/*
 * Robolectric tests of the settings screen, each opened from a fresh start through
 * Screens.openSettings. One taps every preference once and reads the results back through
 * SettingManager. One taps clean_cache and expects the cached response files, listed before the
 * tap, to be deleted. One clears the stored update version code, runs the update check, accepts
 * the AlertDialog offer and waits for the download to finish.
 */
package com.sohu.gamecenter.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.sohu.gamecenter.AppRunner;
import com.sohu.gamecenter.R;
import com.sohu.gamecenter.ui.MainActivity;
import com.sohu.gamecenter.ui.SettingActivity;
import com.sohu.gamecenter.ui.util.SettingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.sohu.gamecenter.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** The settings screen that the slide menu opens: its switches, clearing the cache, the update check. */
@RunWith(AppTestRunner.class)
public class SettingsTest {

    @Test
    public void eachSettingReachesTheCodeThatReadsIt() {
        SettingActivity settings = Screens.openSettings(AppRunner.startApp());
        // Each key is tapped exactly once. The assertions below give the value each setting must
        // hold after that single tap.
        for (String key : new String[] {"nowifi_hide_icon", "nowifi_warn_download", "download_complete_play_sound",
                "download_complete_start_install", "install_complete_delete_apk", "check_get_location", "phonebook_match"}) {
            Screens.clickPreference(settings, key);
        }
        Screens.clickPreference(settings, "download_path");
        // Picks the second entry (position 1) of the download-path choice list, which the last
        // assertion expects to be read back as "phone".
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);

        SettingManager manager = SettingManager.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(manager.isNoWifiHideIcon());
        assertTrue(manager.isNoWifiWarnDownload());
        assertTrue(manager.isDownloadCompletePlaySound());
        assertFalse(manager.isDownloadCompleteStartInstall());
        assertTrue(manager.isInstallCompleteDeleteApk());
        assertFalse(manager.isCheckGetLocation());
        assertTrue(manager.isPhonebookMatch());
        assertEquals("phone", manager.getDownloadPath());
    }

    @Test
    public void clearCacheDeletesTheStoredAnswers() {
        SettingActivity settings = Screens.openSettings(AppRunner.startApp());
        List<File> stored = Screens.files(Screens.answers());
        // The start must have cached responses, or the deletion check below would pass on nothing.
        assertFalse(stored.isEmpty());
        Screens.clickPreference(settings, "clean_cache");
        AppRunner.until(() -> ShadowToast.showedToast(settings.getString(R.string.toast_clear_cache_success)));
        // Only the files that existed before the tap are checked, each by its path.
        for (File answer : stored) {
            assertFalse(answer.getPath(), answer.exists());
        }
    }

    @Test
    public void checkUpdateOffersTheNewerClient() {
        SettingActivity settings = Screens.openSettings(AppRunner.startApp());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
        prefs.edit().remove("client_update_version_code").commit();
        Screens.clickPreference(settings, "check_update");
        AlertDialog offer = Screens.showing(AlertDialog.class, settings.getString(R.string.dialog_check_update_available_title));
        assertEquals(settings.getString(R.string.dialog_check_update_available_message),
                ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        assertEquals(2, prefs.getInt("client_update_version_code", 0));
        // Accepting the offer queues the version 2 download, which then has to finish.
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.awaitDownloadOf("com.sohu.gamecenter", 2);
    }
}
