package com.sohu.gamecenter.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.sohu.gamecenter.AppRunner;
import com.sohu.gamecenter.R;
import com.sohu.gamecenter.download.Downloads;
import com.sohu.gamecenter.provider.PackageInfo;
import com.sohu.gamecenter.provider.PackageState;
import com.sohu.gamecenter.ui.AppDetailActivity;
import com.sohu.gamecenter.ui.MainActivity;
import com.sohu.gamecenter.ui.view.TextProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.sohu.gamecenter.AppTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

/** The download button of the home list rows and of the detail page. */
@RunWith(AppTestRunner.class)
@Config(shadows = PhonePackageManager.class)
public class DownloadButtonTest {

    private static final String HERO = "org.example.game.herolegend";

    /** A list row downloads the game, shows the progress state, and hands the APK to the installer. */
    @Test
    public void listRowDownloadsAndStartsTheInstaller() {
        MainActivity main = AppRunner.startApp();
        Activity home = main.getLocalActivityManager().getCurrentActivity();
        home.findViewById(R.id.operation_button).performClick();

        // The game earns points and the new device user has no password: the prompt to set one.
        assertNotNull(Phone.dialogShowing(Phone.string(R.string.download_password_prom_string)));
        AppRunner.untilWithServices(() -> Phone.shows(home, Phone.string(R.string.btn_downloading)));

        Intent installer = Phone.awaitStarted();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals(HERO, installer.getStringExtra("extra_package_name"));
        assertTrue(new File(installer.getData().getPath()).isFile());
        assertEquals(PackageState.INSTALL_WAIT, PackageInfo.getPackageState(home, HERO, 12));
    }

    /** With the setting on and no Wi-Fi, a dialog asks first; cancel downloads nothing. */
    @Test
    public void noWifiWarningAsksBeforeDownloading() {
        MainActivity main = AppRunner.startApp();
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("nowifi_warn_download", true).commit();
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        View row = main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.operation_button);
        String warning = Phone.string(R.string.dialog_no_wifi_download_message);

        row.performClick();
        Phone.dialogShowing(warning).findViewById(R.id.button2).performClick();
        AppRunner.until(() -> Phone.dialogShowing(warning) == null);
        assertEquals(0, Phone.count(Downloads.CONTENT_URI, null));

        row.performClick();
        Phone.dialogShowing(warning).findViewById(R.id.button1).performClick();
        AppRunner.until(() -> Phone.count(Downloads.CONTENT_URI, "package_name = ?", HERO) == 1);
    }

    /** Fifty downloads waiting or running are the most; the next is refused with a dialog. */
    @Test
    public void fullDownloadListRefusesAnother() {
        MainActivity main = AppRunner.startApp();
        for (int i = 0; i < 50; i++) {
            ContentValues queued = new ContentValues();
            queued.put(Downloads.COLUMN_PACKAGE_NAME, "org.example.queued" + i);
            queued.put(Downloads.COLUMN_STATUS, Downloads.STATUS_QUEUED);
            Phone.resolver().insert(Downloads.CONTENT_URI, queued);
        }
        main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.operation_button).performClick();
        assertNotNull(Phone.dialogShowing(Phone.string(R.string.toast_download_max_number)));
        assertEquals(0, Phone.count(Downloads.CONTENT_URI, "package_name = ?", HERO));
    }

    /** With an older version on the phone, the detail page's download is stored as an update. */
    @Test
    public void detailDownloadOfAnOlderVersionIsAnUpdate() {
        Phone.add(HERO, 11, "勇者传说", null, android.content.pm.PackageInfo.INSTALL_LOCATION_AUTO, false);
        MainActivity main = AppRunner.startApp();
        ListView list = (ListView) main.getLocalActivityManager().getCurrentActivity().findViewById(android.R.id.list);
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        Activity page = AppRunner.launch(AppRunner.nextStarted());
        View operate = page.findViewById(R.id.button_operate);
        AppRunner.until(() -> Phone.shows(operate, "+20"));
        operate.performClick();
        Phone.awaitStarted();
        assertEquals(PackageState.UPDATE_WAIT, PackageInfo.getPackageState(page, HERO, 12));
    }

    /** The detail page downloads with progress, installs, then offers to open the game. */
    @Test
    public void detailDownloadsInstallsAndOpens() {
        MainActivity main = AppRunner.startApp();
        Activity home = main.getLocalActivityManager().getCurrentActivity();
        ListView list = (ListView) home.findViewById(android.R.id.list);
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        ActivityController<AppDetailActivity> detail = Robolectric.buildActivity(AppDetailActivity.class,
                AppRunner.nextStarted()).setup();
        Activity page = detail.get();
        View operate = page.findViewById(R.id.button_operate);
        TextProgressBar progress = (TextProgressBar) page.findViewById(R.id.downloading_progressbar);
        AppRunner.until(() -> Phone.shows(operate, "+20"));

        // Queued, then running until the file is there: the progress area offers to pause.
        operate.performClick();
        AppRunner.until(() -> Phone.shows(page, Phone.string(R.string.btn_pause)) && "0%".equals(progress.getText()));
        Intent installer = Phone.awaitStarted();
        AppRunner.untilWithServices(() -> Phone.shows(operate, Phone.string(R.string.btn_install)) && "100%".equals(progress.getText()));
        assertEquals(HERO, installer.getStringExtra("extra_package_name"));

        // Installed, the installer's last screen is left and the game is there to open.
        Phone.install(HERO, 12, "勇者传说", new File(installer.getData().getPath()));
        AppRunner.untilWithServices(() -> PackageInfo.getPackageState(page, HERO, 12) == PackageState.INSTALLED);
        detail.pause().resume();
        AppRunner.until(() -> Phone.shows(operate, Phone.string(R.string.btn_launch)));
        operate.performClick();
        assertEquals(HERO, AppRunner.nextStarted().getComponent().getPackageName());
    }
}
