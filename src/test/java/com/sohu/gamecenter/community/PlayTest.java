/*
 * Tests for the play tab, tab index 2, which lists the installed games. Each test installs fake
 * packages with AppRunner.install and usually starts as Xiaoming. It then checks the list rows,
 * the banner, the update marker, starting a game through GameMonitorService, the invite flow, and
 * package add and remove broadcasts. The install-and-remove steps are shared through
 * installThenRemoveChess, and myGames reads the server's record of them. The PhoneSizes shadow
 * lets package size queries answer at once. Tests that take the server offline bring it back in a
 * finally block, so a failure cannot leave later tests offline.
 */
package com.sohu.gamecenter.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;

import com.sohu.gamecenter.AppRunner;
import com.sohu.gamecenter.R;
import com.sohu.gamecenter.player.PersonalInfo.UserInfoUtil;
import com.sohu.gamecenter.player.PlayerRel.InviteFriendsListActivity;
import com.sohu.gamecenter.service.GameMonitorService;
import com.sohu.gamecenter.ui.AppDetailActivity;
import com.sohu.gamecenter.ui.MainActivity;
import com.sohu.gamecenter.ui.dialog.StartDialog;
import com.sohu.gamecenter.ui.dialog.WarnDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.sohu.gamecenter.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** The play tab: my games on the phone, the banner, updates, starting a game, inviting fans. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = Community.SCREEN, shadows = PhoneSizes.class)
public class PlayTest {

    /**
     * The same package name is installed and later expected as the target of the game launch.
     */
    private static final String TANK = "org.example.game.tankbattle";

    /**
     * Returns only once both game names are drawn, so callers must have both packages installed.
     */
    private static Activity playTab(MainActivity main) {
        Activity play = Community.tab(main, 2);
        Community.waitText(play, "坦克大作战");
        Community.waitText(play, "消灭星星");
        return play;
    }

    /** My games that are on the phone, the subjects banner, one game with an update. */
    @Test
    public void myGamesBannerAndUpdates() {
        // The tank game is installed with 3 here and with 4 in startAGame; only this test expects
        // an update count of 1.
        AppRunner.install(TANK, 3);
        AppRunner.install("org.example.game.popstar", 14);
        MainActivity main = Community.startAsXiaoming();
        Activity play = playTab(main);
        ListView list = play.findViewById(R.id.start_listView);
        // getCount counts every adapter row, including any header or footer, so 3 is not simply
        // the number of installed games.
        assertEquals(3, list.getCount());
        AppRunner.until(() -> ((android.widget.Gallery) play.findViewById(R.id.banner_gallery)).getCount() > 0);
        // mUpdateNum is a static field, so the loop polls it until the background check sets it.
        AppRunner.until(() -> MainActivity.mUpdateNum == 1);
        View me = main.getTabWidget().getChildTabViewAt(4);
        // The last child of tab 4's indicator becoming visible is the marker that this test
        // expects for the pending update.
        AppRunner.until(() -> ((android.view.ViewGroup) me).getChildAt(((android.view.ViewGroup) me).getChildCount() - 1)
                .getVisibility() == View.VISIBLE);
    }

    /** Offline, the banner is the one kept from the last start, and a tapped game opens. */
    @Test
    public void keptBannerOpensItsGameOffline() {
        // The first start is online, so it has a banner to keep for the offline start below.
        Activity play = Community.tab(AppRunner.startApp(), 2);
        Gallery banner = play.findViewById(R.id.banner_gallery);
        AppRunner.until(() -> banner.getAdapter() != null && banner.getAdapter().getCount() > 0);
        AppRunner.serverReachable(false);
        try {
            Activity again = Community.tab(AppRunner.startApp(), 2);
            Gallery kept = again.findViewById(R.id.banner_gallery);
            AppRunner.until(() -> kept.getAdapter() != null && kept.getAdapter().getCount() > 0);
            // Drains every intent started so far, so the nextStarted call below returns the one
            // caused by the banner tap.
            while (AppRunner.nextStarted() != null) {
            }
            // Clicks the gallery's currently selected item with its own view and position, as a
            // tap on it would.
            kept.performItemClick(kept.getSelectedView(), kept.getSelectedItemPosition(), 0);
            assertEquals(AppDetailActivity.class.getName(), AppRunner.nextStarted().getComponent().getClassName());
        } finally {
            AppRunner.serverReachable(true);
        }
    }

    /** A game started from the list; the monitor counts the play and the game comes first. */
    @Test
    public void startAGame() {
        AppRunner.install(TANK, 4);
        AppRunner.install("org.example.game.popstar", 14);
        MainActivity main = Community.startAsXiaoming();
        Activity play = playTab(main);
        ListView list = play.findViewById(R.id.start_listView);
        // Before any game is played, the popstar game sits at position 1.
        assertEquals(list.getPositionForView(Community.row(play, "消灭星星")), 1);
        Community.row(play, "坦克大作战").findViewById(R.id.start_game_start_img).performClick();
        Intent game = AppRunner.nextStarted();
        assertEquals(TANK, game.getComponent().getPackageName());

        Intent monitor;
        // Services started earlier are skipped until the start intent for GameMonitorService is
        // found.
        do {
            monitor = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!GameMonitorService.class.getName().equals(monitor.getComponent().getClassName()));
        // A fake running task with the tank game's activity on top makes the game look like it is
        // in front when the monitor checks.
        ActivityManager.RunningTaskInfo front = new ActivityManager.RunningTaskInfo();
        front.topActivity = new ComponentName(TANK, TANK + ".Main");
        shadowOf((ActivityManager) play.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(front));
        // Builds the monitor from the captured intent and runs one start command, so it sees the
        // game at the front.
        Robolectric.buildService(GameMonitorService.class, monitor).create().startCommand(0, 1);
        Community.tab(main, 3);
        // Switching to tab 3 and back to tab 2 on each poll makes the list reload. The loop ends
        // once the tank game takes position 1, which popstar held before.
        AppRunner.until(() -> {
            Community.tab(main, 2);
            return list.getPositionForView(Community.row(play, "坦克大作战")) == 1;
        });
    }

    /** A game's more dialog invites fans to play it, with a message. */
    @Test
    public void inviteFansToPlay() {
        AppRunner.install("org.example.game.popstar", 14);
        MainActivity main = Community.startAsXiaoming();
        Activity play = Community.tab(main, 2);
        Community.clickRow(play, "消灭星星");
        // The game row's click opens the more dialog, which shows up asynchronously.
        AppRunner.until(() -> ShadowDialog.getLatestDialog() instanceof StartDialog);
        Dialog more = ShadowDialog.getLatestDialog();
        more.findViewById(R.id.start_more_dialog_invite_rl).performClick();
        Activity invite = Community.next();
        assertTrue(invite instanceof InviteFriendsListActivity);
        Community.waitText(invite, "大伟");
        // Tapping invite with no fan selected must raise a warning dialog and start nothing.
        invite.findViewById(R.id.invite_btn).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof WarnDialog);
        ((CheckBox) Community.row(invite, "大伟").findViewById(R.id.friend_select_checkbox)).setChecked(true);
        ((CheckBox) Community.row(invite, "影之忍").findViewById(R.id.friend_select_checkbox)).setChecked(true);
        invite.findViewById(R.id.invite_btn).performClick();
        Intent editing = AppRunner.nextStarted();
        // The editor is launched from its captured intent, because started activities are not
        // created on their own here.
        Activity edit = AppRunner.launch(editing);
        EditText text = edit.findViewById(R.id.invite_message_edit);
        // Builds a string of 71 identical characters, which the send button must reject with the
        // length toast.
        text.setText(new String(new char[71]).replace('\0', '玩'));
        edit.findViewById(R.id.invite_message_button).performClick();
        assertEquals("超出了字数限制！", ShadowToast.getTextOfLatestToast());
        text.setText("周末一起消灭星星");
        edit.findViewById(R.id.invite_message_button).performClick();
        assertTrue(edit.isFinishing());
        // Hands the editor's result code and intent back to the invite screen, which then sends
        // the invites.
        shadowOf(invite).receiveResult(editing, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        // The server is polled until uid 10007's invites contain the message; uid 10003 is then
        // checked once.
        AppRunner.until(() -> AppRunner.api("msg/invite/getinvite", "{\"uid\":10007}").contains("周末一起消灭星星"));
        assertTrue(AppRunner.api("msg/invite/getinvite", "{\"uid\":10003}").contains("周末一起消灭星星"));
    }

    /** Logged out, the more dialog refuses to invite fans. */
    @Test
    public void inviteNeedsLogin() {
        AppRunner.install("org.example.game.popstar", 14);
        // Stores a logged-out state before the app starts, so the dialog sees no session.
        UserInfoUtil.setIsLoginout(RuntimeEnvironment.getApplication(), 2);
        Activity play = Community.tab(AppRunner.startApp(), 2);
        Community.clickRow(play, "消灭星星");
        AppRunner.until(() -> ShadowDialog.getLatestDialog() instanceof StartDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.start_more_dialog_invite_rl).performClick();
        assertEquals(play.getString(R.string.please_login), ShadowToast.getTextOfLatestToast());
        // A refused invite only shows a toast and starts no screen.
        assertEquals(null, AppRunner.nextStarted());
    }

    /** A game put on the phone or taken off while the app runs joins or leaves my games. */
    @Test
    public void installedGameJoinsMyGames() {
        AppRunner.install("org.example.game.popstar", 14);
        MainActivity main = Community.startAsXiaoming();
        Activity play = Community.tab(main, 2);
        Community.waitText(play, "消灭星星");
        // Runs with the tab loaded normally; tabOpenedOfflineStillRereadsMyGames runs the same
        // steps after an offline load.
        installThenRemoveChess(main, play);
    }

    /** Opened while the server was out of reach, the tab still rereads my games on each return. */
    @Test
    public void tabOpenedOfflineStillRereadsMyGames() {
        AppRunner.install("org.example.game.popstar", 14);
        MainActivity main = Community.startAsXiaoming();
        // Only the tab's first load happens offline. settle lets that pending work finish before
        // the server comes back.
        AppRunner.serverReachable(false);
        Activity play;
        try {
            play = Community.tab(main, 2);
            AppRunner.settle();
        } finally {
            AppRunner.serverReachable(true);
        }
        installThenRemoveChess(main, play);
    }

    /**
     * Installs a game while the tab is open, then removes it. The install is reported to the
     * server while the system's installer is in front, so the tab lists the game once the user is
     * back; after the removal, the next return drops it.
     */
    private static void installThenRemoveChess(MainActivity main, Activity play) {
        String chess = "org.example.game.xiangqi";
        AppRunner.install(chess, 3);
        // The install is announced the way the system announces one, as a package-added broadcast.
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, chess);
        // myGames() holds only the games array text, so this check cannot match elsewhere in the
        // server state.
        AppRunner.until(() -> myGames().contains("11"));
        AppRunner.settle();
        // Leaving for tab 3 and coming back is the return that makes the tab reread my games.
        Community.tab(main, 3);
        Community.tab(main, 2);
        Community.waitText(play, "中国象棋");

        // The package is removed before the broadcast, so any reread after it no longer finds the
        // game.
        shadowOf(play.getPackageManager()).removePackage(chess);
        packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, chess);
        AppRunner.until(() -> !myGames().contains("11"));
        Community.tab(main, 3);
        Community.tab(main, 2);
        Community.waitText(play, "消灭星星");
        assertEquals(null, Community.find(play.getWindow().getDecorView(), "中国象棋"));
    }

    /** The system's broadcast of a package change. */
    private static void packageBroadcast(String action, String pkg) {
        // The data URI has the "package:" scheme with the package name as its scheme-specific
        // part, the form the app receives from real package broadcasts.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action, Uri.parse("package:" + pkg)));
    }

    /**
     * Cuts the state text from the "games" key to the first ']' after it. For example,
     * ..."games":[3,11],"x":1 becomes "games":[3,11. It fails if the key is absent.
     */
    private static String myGames() {
        String s = AppRunner.serverState(Community.XIAOMING);
        s = s.substring(s.indexOf("\"games\""));
        return s.substring(0, s.indexOf(']'));
    }
}
