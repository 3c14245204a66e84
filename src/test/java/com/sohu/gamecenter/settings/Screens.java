/*
 * Helpers for the settings tests that drive the app through Robolectric and poll with
 * AppRunner.until until the app's asynchronous work shows. openSettings and clickPreference take a
 * test from the main screen's menu to a tapped preference. showing finds a dialog by its type and
 * title. answers and files list the cached response files. awaitDownloadOf queues, runs and waits
 * out one download by reading the download status from the Downloads provider through status.
 */
package com.sohu.gamecenter.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sohu.gamecenter.AppRunner;
import com.sohu.gamecenter.R;
import com.sohu.gamecenter.download.DownloadService;
import com.sohu.gamecenter.download.Downloads;
import com.sohu.gamecenter.ui.MainActivity;
import com.sohu.gamecenter.ui.SettingActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** What the tests of this package do on the app's screens. */
final class Screens {

    private Screens() {
    }

    /**
     * Taps the menu's settings entry and launches the started intent that names SettingActivity,
     * throwing away intents queued before it during the app's start.
     */
    static SettingActivity openSettings(MainActivity main) {
        main.findViewById(R.id.slidemenu_more_settings).performClick();
        Intent next;
        while (!(next = AppRunner.nextStarted()).getComponent().getClassName().equals(SettingActivity.class.getName())) {
            // screens the start opened before
        }
        return (SettingActivity) AppRunner.launch(next);
    }

    /** Taps the preference's row, as the user does. */
    static void clickPreference(PreferenceActivity screen, String key) {
        // The list's adapter can still be null just after the screen opens, so it polls until the
        // preference rows are bound.
        AppRunner.until(() -> screen.getListView().getAdapter() != null);
        ListView list = screen.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                // Clicking through the list with the row's own view goes through the same
                // item-click path as a real tap.
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                return;
            }
        }
        // Reached only when no row's preference has the key.
        throw new AssertionError("no preference " + key);
    }

    /** The showing dialog of the type with the title, once it shows. */
    static <T extends Dialog> T showing(Class<T> type, String title) {
        // A one-element array holds the result, because the lambda cannot assign a local variable.
        final Dialog[] found = new Dialog[1];
        AppRunner.until(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                View text = d.findViewById(R.id.title);
                // AlertDialog titles come from its shadow, and other dialogs from a TextView with
                // id title. A dialog that is no longer showing gives null, so it never matches.
                CharSequence shown = !d.isShowing() ? null : d instanceof AlertDialog
                        ? shadowOf((AlertDialog) d).getTitle() : text instanceof TextView ? ((TextView) text).getText() : null;
                if (type.isInstance(d) && shown != null && title.equals(shown.toString())) {
                    // The loop does not stop at a match, so when several dialogs match, the last
                    // one in the shown list wins.
                    found[0] = d;
                }
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    /** The folder of the answers the app's CacheManager keeps. */
    static File answers() {
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), "cachefiles");
    }

    /** The files under the folder, in its sub-folders too. */
    static List<File> files(File dir) {
        List<File> all = new ArrayList<File>();
        // listFiles gives null for a missing folder, and that is treated as an empty one, so files
        // of a missing folder is an empty list.
        File[] files = dir.listFiles();
        for (File f : files == null ? new File[0] : files) {
            if (f.isDirectory()) {
                all.addAll(files(f));
            } else {
                all.add(f);
            }
        }
        return all;
    }

    /**
     * Waits for the app to queue the package's version, runs the download service the app started
     * (Robolectric only records a started service), and waits for the file to arrive.
     */
    static void awaitDownloadOf(String pkg, int version) {
        Application app = RuntimeEnvironment.getApplication();
        // Status -1 means the provider has no row yet, so this waits until the app has queued the
        // download.
        AppRunner.until(() -> status(pkg, version) != -1);
        Intent service;
        // Skips the other services the app started until the first DownloadService intent.
        while ((service = shadowOf(app).getNextStartedService()) != null
                && !service.getComponent().getClassName().equals(DownloadService.class.getName())) {
            // other services of the start
        }
        // Robolectric does not run the service by itself, so the test creates it with the recorded
        // intent and delivers one start command (flags 0, start id 1).
        Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
        AppRunner.until(() -> status(pkg, version) == Downloads.STATUS_SUCCESS);
        assertEquals(Downloads.STATUS_SUCCESS, status(pkg, version));
    }

    /**
     * Returns the status column of the first Downloads row with this package name and version
     * code, or -1 when there is none. The cursor is closed by try-with-resources.
     */
    private static int status(String pkg, int version) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Downloads.CONTENT_URI,
                new String[] {Downloads.COLUMN_STATUS}, Downloads.COLUMN_PACKAGE_NAME + "=? AND "
                        + Downloads.COLUMN_VERSION_CODE + "=?", new String[] {pkg, String.valueOf(version)}, null)) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }
}
