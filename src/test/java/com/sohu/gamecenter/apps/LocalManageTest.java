/*
 * Tests the slide menu's installed-apps screen, APK-file screen and move screen. Each test seeds
 * packages through Phone.add or APK files through Phone.fetch, then starts the app. It opens a
 * screen with open and waits with AppRunner.until or untilWithServices for the asynchronous scans
 * before it taps rows. The PhonePackageManager shadow answers size queries at once, so the start
 * scan can store a memory size for each package. The helpers read titles from visible rows and
 * names from expandable-list children.
 */
package com.sohu.gamecenter.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sohu.gamecenter.AppRunner;
import com.sohu.gamecenter.R;
import com.sohu.gamecenter.local.ApkInfo;
import com.sohu.gamecenter.local.AppInfo;
import com.sohu.gamecenter.model.App;
import com.sohu.gamecenter.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.sohu.gamecenter.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;

/** The installed-apps, APK-file and move managers of the slide menu. */
@RunWith(AppTestRunner.class)
@Config(shadows = PhonePackageManager.class)
public class LocalManageTest {

    /**
     * The APK files are named from these package names plus a version, for example FRUIT plus
     * "-7.apk".
     */
    private static final String FRUIT = "org.example.game.fruitlink";
    private static final String POP = "org.example.game.popstar";
    private static final String TANK = "org.example.game.tankbattle";

    /** Opens a screen of the slide menu. */
    private static Activity open(MainActivity main, int item) {
        // The title's more button opens the slide menu first, because its items are clicked only
        // after it is shown.
        main.findViewById(R.id.main_title_more_button).performClick();
        main.findViewById(item).performClick();
        // The item click only records a started intent; launch then creates that activity, so the
        // returned screen runs its own loading.
        return AppRunner.launch(AppRunner.nextStarted());
    }

    private static String firstTitle(ListView list) {
        // getChildAt counts laid-out rows, so callers first wait for the labels to show before
        // reading row 0.
        return ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString();
    }

    private static String name(ExpandableListView list, int group, int child) {
        // The indexes are adapter positions (group, child), not visible rows, and each child is an
        // App.
        return ((App) list.getExpandableListAdapter().getChild(group, child)).mName;
    }

    /** Whether the start's scan recorded the package with its size. */
    private static boolean scanned(String packageName) {
        // memory_size > 0 shows that the size query answered, and comparing with exactly 1 also
        // rejects duplicate rows for the package.
        return Phone.count(AppInfo.CONTENT_URI, "package_name = ? AND memory_size > 0", packageName) == 1;
    }

    @Test
    public void installedAppsAreListedSortedAndUninstalled() {
        // Both packages are added before start and without a broadcast, so the app finds them only
        // through its start scan, and each code size is the fetched APK's length.
        Phone.add(FRUIT, 7, "水果连连看", Phone.fetch("files/apk/" + FRUIT + "-7.apk"), PackageInfo.INSTALL_LOCATION_AUTO, false);
        Phone.add(POP, 14, "消灭星星", Phone.fetch("files/apk/" + POP + "-14.apk"), PackageInfo.INSTALL_LOCATION_AUTO, false);
        // The data directory gets 1000 blocks with 250 free and 250 available, so 750 of 1000 are
        // used, which the capacity bars show as 75.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 250, 250);
        MainActivity main = AppRunner.startApp();
        AppRunner.untilWithServices(() -> scanned(FRUIT) && scanned(POP));
        assertEquals(75, ((ProgressBar) main.findViewById(R.id.mobile_capacity_progressbar)).getProgress());

        Activity manager = open(main, R.id.slidemenu_more_uninstall);
        ListView list = (ListView) manager.findViewById(R.id.uninstall_list);
        AppRunner.until(() -> Phone.shows(manager, "水果连连看") && Phone.shows(manager, "消灭星星"));
        assertEquals("水果连连看", firstTitle(list));
        assertEquals(75, ((ProgressBar) manager.findViewById(R.id.mobile_capacity_progressbar)).getProgress());

        // Sorted by size, the bigger game comes first, and the choice is kept.
        manager.findViewById(R.id.apk_manager_more).performClick();
        // The more button shows a popup whose content view is the ListView of sort choices, read
        // back through the application's latest popup.
        ListView sorts = (ListView) shadowOf(Phone.app()).getLatestPopupWindow().getContentView();
        // Row 1 of the popup is the size sort, but the stored preference is 2, so the stored value
        // is not the row index.
        sorts.performItemClick(sorts.getChildAt(1), 1, 1);
        AppRunner.until(() -> "消灭星星".equals(firstTitle(list)));
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(manager).getInt("uninstall_current_comparator_way", 0));

        // Row 0 now holds the larger game, so its button asks to delete that package; the intent
        // only asks, and Phone.uninstall plays the system's part afterwards.
        list.getChildAt(0).findViewById(R.id.operation_button).performClick();
        Intent uninstaller = AppRunner.nextStarted();
        assertEquals(Intent.ACTION_DELETE, uninstaller.getAction());
        assertEquals("package:" + POP, uninstaller.getDataString());
        Phone.uninstall(POP);
        // The row leaves only after the PACKAGE_REMOVED broadcast is handled, while the other game
        // stays listed.
        AppRunner.until(() -> !Phone.shows(manager, "消灭星星"));
        assertTrue(Phone.shows(manager, "水果连连看"));
    }

    @Test
    public void apkFilesAreListedInstalledAndDeleted() {
        // A mounted state makes the external storage directory usable, so the fetched files are
        // found there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File sd = Environment.getExternalStorageDirectory();
        File fruitApk = Phone.fetch("files/apk/" + FRUIT + "-7.apk", sd);
        File tankApk = Phone.fetch("files/apk/" + TANK + "-4.apk", sd);
        // Only the tank game is installed, so its file and the fruit file carry different install
        // states, and both states are expected on screen.
        Phone.add(TANK, 4, "坦克大作战", tankApk, PackageInfo.INSTALL_LOCATION_AUTO, false);
        MainActivity main = AppRunner.startApp();
        Activity manager = open(main, R.id.slidemenu_more_apk_manager);
        AppRunner.untilWithServices(() -> Phone.shows(manager, "水果连连看") && Phone.shows(manager, "坦克大作战"));
        String[] states = manager.getResources().getStringArray(R.array.apk_install_state);
        assertTrue(Phone.shows(manager, states[0]) && Phone.shows(manager, states[1]));

        ListView list = (ListView) manager.findViewById(R.id.list);
        // The order of the two files is not fixed here, so the fruit row is found by its title and
        // the tank row is the other one, 1 - fruitRow.
        int fruitRow = "水果连连看".equals(firstTitle(list)) ? 0 : 1;
        // On the uninstalled file's row, operation_button2 starts an ACTION_VIEW intent on that
        // file's path.
        list.getChildAt(fruitRow).findViewById(R.id.operation_button2).performClick();
        Intent installer = AppRunner.nextStarted();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals(fruitApk.getPath(), installer.getData().getPath());

        list.getChildAt(1 - fruitRow).findViewById(R.id.operation_button).performClick();
        // The confirm dialog is found by its message formatted with the game's label, and button1
        // confirms the deletion.
        Phone.dialogShowing(Phone.string(R.string.dialog_delete_message, "坦克大作战")).findViewById(R.id.button1).performClick();
        AppRunner.until(() -> !Phone.shows(manager, "坦克大作战"));
        assertFalse(tankApk.exists());
        // The file and its ApkInfo row both go, while the fruit APK is left in place.
        assertEquals(0, Phone.count(ApkInfo.CONTENT_URI, "file_path = ?", tankApk.getPath()));
        assertTrue(fruitApk.exists());
    }

    /** An APK file older than the installed game offers its install again once the game is gone. */
    @Test
    public void olderApkFileOffersItsInstallOnceTheGameIsGone() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Phone.fetch("files/apk/" + FRUIT + "-7.apk", Environment.getExternalStorageDirectory());
        // Version 8 is installed and the file on storage is version 7, so the file is older and
        // its row hides the install button at first.
        Phone.add(FRUIT, 8, "水果连连看", null, PackageInfo.INSTALL_LOCATION_AUTO, false);
        MainActivity main = AppRunner.startApp();
        Activity manager = open(main, R.id.slidemenu_more_apk_manager);
        ListView list = (ListView) manager.findViewById(R.id.list);
        AppRunner.untilWithServices(() -> Phone.shows(manager, "水果连连看"));
        assertFalse(list.getChildAt(0).findViewById(R.id.operation_button2).isShown());

        Phone.uninstall(FRUIT);
        // Instrumentation from the activity thread runs the screen's pause and resume callbacks as
        // if the user had returned to it.
        Instrumentation system = ReflectionHelpers.callInstanceMethod(RuntimeEnvironment.getActivityThread(),
                "getInstrumentation");
        system.callActivityOnPause(manager);
        system.callActivityOnResume(manager);
        // After the resume, row 0's install button must come back both shown and enabled.
        AppRunner.until(() -> list.getChildAt(0).findViewById(R.id.operation_button2).isShown());
        assertTrue(list.getChildAt(0).findViewById(R.id.operation_button2).isEnabled());
    }

    /** A game installed while no APK file is listed: the refresh that deleting its APK asks for keeps the screen up. */
    @Test
    public void installWhileNoApkFileIsListed() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = AppRunner.startApp();
        // The setting is switched on after start but before the APK screen opens, so the install
        // below takes the delete path while that screen is up.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("install_complete_delete_apk", true).commit();
        Activity manager = open(main, R.id.slidemenu_more_apk_manager);
        // With nothing fetched onto the mounted storage, the empty-group text is the screen's
        // starting state.
        AppRunner.untilWithServices(() -> Phone.shows(manager, Phone.string(R.string.local_manage_group_no_apk)));
        Phone.install(FRUIT, 7, "水果连连看", null);
        // Waiting for the AppInfo row means the PACKAGE_ADDED broadcast has been handled, and the
        // screen must still show its empty group.
        AppRunner.untilWithServices(() -> Phone.count(AppInfo.CONTENT_URI, "package_name = ?", FRUIT) == 1);
        assertTrue(Phone.shows(manager, Phone.string(R.string.local_manage_group_no_apk)));
    }

    @Test
    public void selectedApkFilesAreDeletedTogether() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File sd = Environment.getExternalStorageDirectory();
        File fruitApk = Phone.fetch("files/apk/" + FRUIT + "-7.apk", sd);
        File popApk = Phone.fetch("files/apk/" + POP + "-14.apk", sd);
        MainActivity main = AppRunner.startApp();
        Activity manager = open(main, R.id.slidemenu_more_apk_manager);
        AppRunner.untilWithServices(() -> Phone.shows(manager, "水果连连看") && Phone.shows(manager, "消灭星星"));

        // while the list reloads (the scan still updates its rows) the menu is refused with a
        // "loading" toast, and the user taps again
        AppRunner.untilWithServices(() -> {
            manager.findViewById(R.id.apk_manager_more).performClick();
            return shadowOf(Phone.app()).getLatestPopupWindow() != null;
        });
        // Item 0 of the operations popup turns on selection, which shows itself when the
        // select-all button appears.
        ListView operations = (ListView) shadowOf(Phone.app()).getLatestPopupWindow().getContentView();
        operations.performItemClick(operations.getChildAt(0), 0, 0);
        AppRunner.until(() -> manager.findViewById(R.id.apk_manager_select_all).isShown());
        manager.findViewById(R.id.apk_manager_select_all).performClick();
        // This wait's condition is already true, so it only gives queued work a turn after
        // select-all, before delete is tapped.
        AppRunner.until(() -> true);
        manager.findViewById(R.id.apk_manager_delete).performClick();
        Phone.dialogShowing(Phone.string(R.string.dialog_delete_all_message)).findViewById(R.id.button1).performClick();
        // The empty-group text returns only when both selected files have been removed.
        AppRunner.until(() -> Phone.shows(manager, Phone.string(R.string.local_manage_group_no_apk)));
        assertFalse(fruitApk.exists() || popApk.exists());
    }

    @Test
    public void appsAreGroupedByWhereTheyCanMoveAndOpenTheirSettings() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The three packages differ in where they sit and can go: auto location in phone memory,
        // auto location flagged as on the SD card, and internal-only.
        Phone.add(FRUIT, 7, "水果连连看", null, PackageInfo.INSTALL_LOCATION_AUTO, false);
        Phone.add(POP, 14, "消灭星星", null, PackageInfo.INSTALL_LOCATION_AUTO, true);
        Phone.add(TANK, 4, "坦克大作战", null, PackageInfo.INSTALL_LOCATION_INTERNAL_ONLY, false);
        MainActivity main = AppRunner.startApp();
        // The wait uses >= rather than == because other rows may also carry an install location.
        AppRunner.untilWithServices(() -> Phone.count(AppInfo.CONTENT_URI, "app_install_location IS NOT NULL") >= 3);
        Activity move = open(main, R.id.slidemenu_more_application_rm);
        ExpandableListView list = (ExpandableListView) move.findViewById(android.R.id.list);
        // Each of the phone and SD card headers shows a count of (1), one app in each.
        AppRunner.until(() -> Phone.shows(move, Phone.string(R.string.application_move_group_phone) + " (1)")
                && Phone.shows(move, Phone.string(R.string.application_move_group_sdcard) + " (1)"));
        assertEquals(Arrays.asList("水果连连看", "消灭星星"), Arrays.asList(name(list, 0, 0), name(list, 1, 0)));
        // The tank game sits in group 2 at position 0 or 1, because that group may hold other apps
        // too.
        assertTrue(name(list, 2, 0).equals("坦克大作战") || name(list, 2, 1).equals("坦克大作战"));

        // Row 1 is the first of the phone group, under its header.
        list.getChildAt(1).findViewById(R.id.operation_button).performClick();
        Intent settings = AppRunner.nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + FRUIT, settings.getDataString());

        // Back from the settings, the app keeps its install date.
        Instrumentation system = ReflectionHelpers.callInstanceMethod(RuntimeEnvironment.getActivityThread(),
                "getInstrumentation");
        system.callActivityOnPause(move);
        system.callActivityOnResume(move);
        // value reads the column as text, so firstInstallTime in milliseconds is compared as a
        // string.
        assertEquals(String.valueOf(Phone.app().getPackageManager().getPackageInfo(FRUIT, 0).firstInstallTime),
                Phone.value(AppInfo.CONTENT_URI, "installed_time", "package_name = ?", FRUIT));
    }
}
