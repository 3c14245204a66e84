/*
 * Tests of points: the rules screen reached from the gifts tab's header, and the daily sign-in
 * board shown after the app starts. The sign-in tests first call loggedInEarlier, which runs the
 * app's own login request through CacheManager against the GameServer, saves the parsed profile
 * and clears SignInBoard's static flag, so startApp meets a saved login as a new process would.
 * board() then polls the shown dialogs until the board is up. Points are read from the server
 * before and after each action and compared with the app's user object.
 */
package com.sohu.gamecenter.gifts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sohu.gamecenter.AppRunner;
import com.sohu.gamecenter.R;
import com.sohu.gamecenter.api.ApiParser;
import com.sohu.gamecenter.api.RequestInfoFactory;
import com.sohu.gamecenter.cache.CacheManager;
import com.sohu.gamecenter.cache.OnCacheListener;
import com.sohu.gamecenter.cache.RequestInfo;
import com.sohu.gamecenter.cache.exception.CacheException;
import com.sohu.gamecenter.player.PersonalInfo.UserInfoUtil;
import com.sohu.gamecenter.ui.MainActivity;
import com.sohu.gamecenter.ui.util.SignInBoard;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.sohu.gamecenter.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import standin.GameServer;

/** Points: the rules screen, and the daily sign-in board after the profile refresh at start. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = Gifts.SCREEN)
public class PointsTest {

    /** The rules from the gifts tab's header: the user's points and the rules by kind. */
    @Test
    public void showsThePointRules() {
        MainActivity main = Gifts.startAsXiaoming();
        ListView list = GiftsTabTest.page(main, 0);
        Gifts.row(list, 101);
        list.findViewById(R.id.gift_head_score_button).performClick();
        ScoreRuleActivity rules = Gifts.follow(ScoreRuleActivity.class);
        // The text checks below run only once the scroll view shows; before that the fields may
        // not be filled yet.
        AppRunner.until(() -> rules.findViewById(R.id.scroll_view).isShown());

        // The expected score is read from the server, so the screen must show the server's current
        // points, not an older copy.
        assertEquals(rules.getString(R.string.my_score, Gifts.serverScore(Gifts.XIAOMING)),
                Gifts.text(rules, R.id.my_score));
        assertEquals(rules.getString(R.string.score_limit, 300), Gifts.text(rules, R.id.score_limit));
        ViewGroup groups = (ViewGroup) rules.findViewById(R.id.linear_view);
        // Only children 3 to 5 are examined below; the first three are counted here but not
        // opened.
        assertEquals(3 + 3, groups.getChildCount());
        assertEquals(6, ((ViewGroup) groups.getChildAt(3)).getChildCount());
        assertEquals(6, ((ViewGroup) groups.getChildAt(4)).getChildCount());
        assertEquals(1, ((ViewGroup) groups.getChildAt(5)).getChildCount());
    }

    /**
     * The phone as the user left it: logged in earlier through the app's login request, whose
     * answer the app stored; and, as in a new process, no board up.
     */
    static void loggedInEarlier(String name, String password) throws Exception {
        // The server must be running before the login request is registered, or the request cannot
        // be answered.
        GameServer.ensureStarted();
        android.app.Application app = RuntimeEnvironment.getApplication();
        RequestInfo login = RequestInfoFactory.getLoginSelfInfoRequest(app, name, password);
        // A one-element array, because the anonymous listener can only capture an effectively
        // final local yet must report that it ran.
        boolean[] done = new boolean[1];
        CacheManager.getInstance(app).register(0, login, new OnCacheListener() {
            @Override
            public void onCacheSuccess(int notifyID, RequestInfo requestInfo, Object response) {
                UserInfoUtil.saveUserInfo(app, ApiParser.getSelfInfo((String) response, app, true, null));
                // State 1 marks the saved user as logged in; GrabChecksTest sets 2 for a
                // logged-out start.
                UserInfoUtil.setIsLoginout(app, 1);
                done[0] = true;
            }

            @Override
            public void onCacheFailed(int notifyID, RequestInfo requestInfo, CacheException error) {
                // A failed login throws out of the callback rather than leaving done false and the
                // wait below running on.
                throw new AssertionError(error);
            }
        });
        // Without this wait startApp could begin before the profile is saved and show no board.
        AppRunner.until(() -> done[0]);
        // The flag is static, so it outlives the previous test in the same JVM; setting it to
        // false through reflection restores the state a new process would have.
        Field flag = SignInBoard.class.getDeclaredField("flag");
        flag.setAccessible(true);
        flag.setBoolean(null, false);
    }

    static Dialog board() {
        Dialog[] found = new Dialog[1];
        AppRunner.until(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // The board is recognised by its get_score view, not by its class; if several
                // match, the last one found is returned.
                if (d.isShowing() && d.findViewById(R.id.get_score) != null) {
                    found[0] = d;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The board after the start's profile refresh; the day's points taken. */
    @Test
    public void takesTheDaysPointsOnTheBoard() throws Exception {
        loggedInEarlier("laozhang", "zhang1970");
        // Read before the start so the gain from the board can be checked as a difference.
        int score = Gifts.serverScore(10006);
        MainActivity main = AppRunner.startApp();
        Dialog board = board();

        assertEquals("1", Gifts.text(board.getWindow().getDecorView(), R.id.continue_login_days));
        View first = board.findViewById(R.id.first_circle);
        assertEquals("5", Gifts.text(first, R.id.score));
        assertEquals("第1天", Gifts.text(first, R.id.days_count));
        assertEquals("30", Gifts.text(board.findViewById(R.id.sixth_circle), R.id.score));
        board.findViewById(R.id.get_score).performClick();

        AppRunner.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("+5"));
        assertTrue(!board.isShowing());
        // Both the server and the app's user gain the day's 5 points, for example 120 becoming
        // 125.
        assertEquals(score + 5, Gifts.serverScore(10006));
        assertEquals(score + 5, Gifts.user().mScore);

        // Opened again from the me tab's sign-in item, the day shows as taken.
        Gifts.tab(main, 4).findViewById(R.id.user_info_signin).performClick();
        // board() finds the newly opened dialog: the first board is no longer showing, so the
        // isShowing check passes it over.
        assertEquals("已领取", Gifts.text(board().getWindow().getDecorView(), R.id.get_score));
    }

    /** Closing the board tells the server, which shows it no more that day. */
    @Test
    public void closesTheBoardForTheDay() throws Exception {
        loggedInEarlier("ninja", "shadow77");
        AppRunner.startApp();
        Dialog board = board();
        board.findViewById(R.id.close_btn).performClick();

        assertTrue(!board.isShowing());
        // Polled, because the close reaches the server asynchronously after the dialog has gone.
        AppRunner.until(() -> AppRunner.serverUser(10007).optBoolean("sign_board_closed"));
    }
}
