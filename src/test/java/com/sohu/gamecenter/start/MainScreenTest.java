/*
 * Robolectric tests of the main screen, using clickTab and shows from this package's Screens. They
 * check the activity behind each of the five tabs and the first server data it shows, and where
 * the title-bar button leads from each tab. They also check that the fifth tab's badge turns
 * visible for unread notices, and that Back exits only when pressed twice within the app's window.
 * pressBack idles the main looper after each key pair so that posted toasts and finish calls have
 * run before the assertions.
 */
package com.sohu.gamecenter.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.sohu.gamecenter.AppRunner;
import com.sohu.gamecenter.R;
import com.sohu.gamecenter.gifts.GiftsActivity;
import com.sohu.gamecenter.player.Action.ActionMainActivity;
import com.sohu.gamecenter.player.PersonalInfo.SelfInfoActivity;
import com.sohu.gamecenter.player.PersonalInfo.UserInfoUtil;
import com.sohu.gamecenter.player.PlayerRel.PlayerActivity;
import com.sohu.gamecenter.player.Start.StartActivity;
import com.sohu.gamecenter.ui.DownLoadMainActivity;
import com.sohu.gamecenter.ui.MainActivity;
import com.sohu.gamecenter.ui.SearchGameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.sohu.gamecenter.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The main screen: its five tabs, the title bar's button, the badge of the "me" tab, and exit. */
@RunWith(AppTestRunner.class)
public class MainScreenTest {

    private final Context mApp = RuntimeEnvironment.getApplication();

    /**
     * Polls until the text appears somewhere in the tab activity's window.
     */
    private static void awaitShown(Activity tab, String text) {
        AppRunner.until(() -> Screens.shows(tab, text));
    }

    @Test
    public void eachTabShowsItsFirstDataFromTheServer() {
        MainActivity main = AppRunner.startApp();
        // the first start opens on the home tab; names from stubs/server/data
        Activity home = Screens.clickTab(main, 0);
        assertTrue(home instanceof DownLoadMainActivity);
        // The name must match the data the test server returns.
        awaitShown(home, "勇者传说");

        Activity gifts = Screens.clickTab(main, 1);
        assertTrue(gifts instanceof GiftsActivity);
        awaitShown(gifts, "坦克大作战新手礼包");

        Activity play = Screens.clickTab(main, 2);
        assertTrue(play instanceof StartActivity);
        AdapterView<?> banner = (AdapterView<?>) play.findViewById(R.id.banner_gallery);
        // The banner is filled asynchronously, so this waits for at least one item before checking
        // the page text.
        AppRunner.until(() -> banner.getAdapter() != null && banner.getAdapter().getCount() > 0);
        awaitShown(play, "暂未检测到已安装的游戏哦~");

        // a new account follows nobody yet
        Activity dynamic = Screens.clickTab(main, 3);
        assertTrue(dynamic instanceof ActionMainActivity);
        awaitShown(dynamic, mApp.getString(R.string.action_empty_please_att));

        Activity me = Screens.clickTab(main, 4);
        assertTrue(me instanceof SelfInfoActivity);
        // The user info loads asynchronously, so this waits for it before reading the nickname.
        AppRunner.until(() -> UserInfoUtil.getUserInfo(mApp) != null);
        awaitShown(me, UserInfoUtil.getUserInfo(mApp).mNickName);
    }

    @Test
    public void titleBarSearchesGamesOrAddsPlayers() {
        MainActivity main = AppRunner.startApp();
        View button = main.findViewById(R.id.main_title_search_button);
        int[] tabs = { 0, 1, 2, 3, 4 };
        for (int tab : tabs) {
            Screens.clickTab(main, tab);
            button.performClick();
            // Tabs 0 to 2 open the game search, and tabs 3 and 4 open the player screen.
            Class<?> expected = tab < 3 ? SearchGameActivity.class : PlayerActivity.class;
            // Assumes that each click starts exactly one activity, read off the started queue in
            // order.
            assertEquals(expected.getName(), AppRunner.nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void meTabBadgeShowsWhatIsNew() {
        MainActivity main = AppRunner.startApp();
        ViewGroup meTab = (ViewGroup) main.getTabHost().getTabWidget().getChildTabViewAt(4);
        // The badge is taken to be the second child of the fifth tab's view.
        View badge = meTab.getChildAt(1);
        // the stand-in has notices a new account has not read
        AppRunner.until(() -> badge.getVisibility() == View.VISIBLE);
        assertTrue(UserInfoUtil.getUserInfo(mApp).mNewNoticeNum > 0);
    }

    private static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Runs what the key handling posted, such as the toast or the exit, before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        MainActivity main = AppRunner.startApp();
        String again = mApp.getString(R.string.dialog_exit_new_message);

        pressBack(main);
        assertEquals(again, ShadowToast.getTextOfLatestToast());
        // a second press after two seconds only warns again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        // Cleared so that the next assertion sees only the toast of the second press.
        ShadowToast.reset();
        pressBack(main);
        assertEquals(again, ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        pressBack(main);
        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(mApp).getBoolean("gamecenter_receive_message", true));
    }
}
