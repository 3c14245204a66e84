/*
 * Works the download manager reached from the slide menu. Each test queues the hero game from the
 * home list's row, opens the menu's download entry and launches the manager. It then acts on rows
 * through their long-click menu and their operation button. The first test pauses, resumes and
 * installs the game. Automatic install is turned off, so the finished file waits in the downloaded
 * group. The second inserts two running downloads, each with bytes arriving, and checks that
 * resuming a third is refused into the queue with a toast.
 */
package com.sohu.gamecenter.apps;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ExpandableListView;

import com.sohu.gamecenter.AppRunner;
import com.sohu.gamecenter.R;
import com.sohu.gamecenter.download.Downloads;
import com.sohu.gamecenter.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.sohu.gamecenter.AppTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The download manager of the slide menu. */
@RunWith(AppTestRunner.class)
public class DownloadManageTest {

    private static final String HERO = "org.example.game.herolegend";

    @Test
    public void queuedDownloadIsPausedResumedAndInstalledFromTheManager() {
        MainActivity main = AppRunner.startApp();
        // With automatic install off, the finished download stays in the downloaded group, where
        // the last step installs it.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("download_complete_start_install", false).commit();
        main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.operation_button).performClick();
        main.findViewById(R.id.main_title_more_button).performClick();
        main.findViewById(R.id.slidemenu_more_download).performClick();
        Activity manager = AppRunner.launch(AppRunner.nextStarted());
        ExpandableListView list = (ExpandableListView) manager.findViewById(android.R.id.list);
        // Both the title and the queued status must show before the row can be paused.
        AppRunner.until(() -> Phone.shows(manager, "勇者传说") && Phone.shows(manager, Phone.string(R.string.download_queued)));

        // The row's menu: pause.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 0);
        // The dialog is found by its "Pause" text, and its first item pauses.
        Dialog menu = Phone.dialogShowing("Pause");
        menu.findViewById(R.id.dialog_item1).performClick();
        AppRunner.until(() -> Phone.shows(manager, Phone.string(R.string.download_pause)));
        // The column is read back as text, so the expected status is turned into a string.
        assertEquals(String.valueOf(Downloads.STATUS_PAUSED_BY_APP),
                Phone.value(Downloads.CONTENT_URI, Downloads.COLUMN_STATUS, "package_name = ?", HERO));

        // The row's button resumes it; it finishes into the downloaded group, which installs it.
        list.getChildAt(1).findViewById(R.id.operation_button).performClick();
        // The wait covers both group headers: nothing left downloading, and one item in the
        // downloaded group.
        AppRunner.untilWithServices(() -> Phone.shows(manager, Phone.string(R.string.download_manage_group_no_downloading))
                && Phone.shows(manager, Phone.string(R.string.download_manage_group_downloaded) + " (1)"));
        // The installer starts from the downloaded group's row, not by itself, because automatic
        // install is off.
        manager.findViewById(R.id.downloaded_item).findViewById(R.id.operation_button).performClick();
        Intent installer = AppRunner.nextStarted();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals(HERO, installer.getStringExtra("extra_package_name"));
    }

    /** A download resumed while two others run with bytes arriving waits in the queue. */
    @Test
    public void resumeWhileTwoRunWaitsItsTurn() {
        MainActivity main = AppRunner.startApp();
        // Each inserted row is half done, 1000 of 2000 bytes, and marked running.
        for (int i = 0; i < 2; i++) {
            ContentValues running = new ContentValues();
            running.put(Downloads.COLUMN_TITLE, "running" + i);
            running.put(Downloads.COLUMN_STATUS, Downloads.STATUS_RUNNING);
            running.put(Downloads.COLUMN_CURRENT_BYTES, 1000);
            running.put(Downloads.COLUMN_TOTAL_BYTES, 2000);
            Phone.resolver().insert(Downloads.CONTENT_URI, running);
        }
        main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.operation_button).performClick();
        main.findViewById(R.id.main_title_more_button).performClick();
        main.findViewById(R.id.slidemenu_more_download).performClick();
        Activity manager = AppRunner.launch(AppRunner.nextStarted());
        ExpandableListView list = (ExpandableListView) manager.findViewById(android.R.id.list);
        AppRunner.until(() -> Phone.shows(manager, "勇者传说"));
        // The test relies on the hero row being child 3, behind the two inserted running
        // downloads.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(3), 3, 0);
        Phone.dialogShowing("Pause").findViewById(R.id.dialog_item1).performClick();
        // The Continue label confirms the row is paused before it is resumed.
        AppRunner.until(() -> Phone.shows(list.getChildAt(3), Phone.string(R.string.btn_continue)));

        // With two downloads running, the resume gives the two-running toast instead of starting
        // the download.
        list.getChildAt(3).findViewById(R.id.operation_button).performClick();
        assertEquals(Phone.string(R.string.toast_download_two_download_running), ShadowToast.getTextOfLatestToast());
        // The hero row is left queued rather than running, so it waits its turn.
        assertEquals(String.valueOf(Downloads.STATUS_QUEUED),
                Phone.value(Downloads.CONTENT_URI, Downloads.COLUMN_STATUS, "package_name = ?", HERO));
    }
}
