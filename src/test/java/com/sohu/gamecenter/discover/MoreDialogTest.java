/*
 * Tests the more dialog of the play tab. A popstar package is installed in the shadow package
 * manager before the app starts, so the play tab lists it as the user's game. more(row) taps that
 * game, waits until a StartDialog is showing and clicks the given dialog row. The tests then check
 * that the comment and sort rows start the detail page on the right tab, that invite starts the
 * friends list for the game, and that share shows a popup and closes the dialog.
 */
package com.sohu.gamecenter.discover;

import static com.sohu.gamecenter.discover.Screens.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.ListView;

import com.sohu.gamecenter.AppRunner;
import com.sohu.gamecenter.R;
import com.sohu.gamecenter.player.PlayerRel.InviteFriendsListActivity;
import com.sohu.gamecenter.ui.AppDetailActivity;
import com.sohu.gamecenter.ui.MainActivity;
import com.sohu.gamecenter.ui.dialog.StartDialog;
import com.sohu.gamecenter.ui.view.HorizonScrollTabWidget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.sohu.gamecenter.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The "more" dialog of a game in the play tab: comment, invite, share, sort. */
@RunWith(AppTestRunner.class)
public class MoreDialogTest {

    /**
     * The play tab's list of installed games, which the app fills after it starts.
     */
    private ListView mGames;

    @Before
    public void showMyGames() {
        // The package must be installed before startApp, so the play tab finds it when it first
        // loads.
        PackageInfo info = new PackageInfo();
        info.packageName = "org.example.game.popstar";
        info.versionCode = 14;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        // A source path is set for the package's application info, as it would be for an installed
        // app.
        info.applicationInfo.sourceDir = "/data/app/" + info.packageName + ".apk";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        MainActivity main = AppRunner.startApp();
        // Tab 2 of the main tab host is the play tab.
        main.getTabHost().setCurrentTab(2);
        Activity play = main.getLocalActivityManager().getCurrentActivity();
        mGames = (ListView) play.findViewById(R.id.start_listView);
        AppRunner.until(() -> rows(mGames) > 0);
    }

    /** Taps the game in the play tab and taps the dialog's row. */
    private void more(int row) {
        Screens.tapRow(mGames, 1);
        // the start's own dialogs (update offer, sign-in board) may come after it
        AppRunner.until(() -> startDialog() != null);
        startDialog().findViewById(row).performClick();
    }

    /**
     * Returns the first StartDialog that is still showing, or null; dialogs that have been shown
     * and dismissed are skipped.
     */
    private static Dialog startDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof StartDialog && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void commentAndSortOpenTheGamesCommentsAndPlayers() {
        more(R.id.start_dialog_comment);
        Intent comment = Screens.started(AppDetailActivity.class);
        // The installed package's game is id 9 on the server.
        assertEquals(9, Screens.startedGame(comment).mGameId);
        AppDetailActivity detail = (AppDetailActivity) AppRunner.launch(comment);
        HorizonScrollTabWidget tabs = (HorizonScrollTabWidget) detail.findViewById(R.id.horizon_scroll_tab_widget);
        // The comment row opens the detail page on tab 1, the comments.
        assertEquals(1, tabs.getCurrentTabIndex());
        ListView comments = (ListView) tabs.getTabContentByIndex(1).findViewById(android.R.id.list);
        AppRunner.until(() -> rows(comments) > 0);

        // Each more call taps the game and waits for the dialog again, because the earlier row's
        // tap started another screen.
        more(R.id.start_more_dialog_sort_rl);
        // The sort row asks for tab 2 through the extra; the default of 0 makes a missing extra
        // fail.
        assertEquals(2, Screens.started(AppDetailActivity.class).getIntExtra("extra_start_tab_id", 0));
    }

    @Test
    public void inviteAndShare() {
        more(R.id.start_more_dialog_invite_rl);
        // The invite screen gets the game id 9 as its extra_cid.
        assertEquals(9, Screens.started(InviteFriendsListActivity.class).getIntExtra("extra_cid", 0));

        more(R.id.start_more_dialog_share_rl);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        // Share shows a popup and also closes the dialog, so no StartDialog is showing afterward.
        assertTrue(startDialog() == null);
    }
}
