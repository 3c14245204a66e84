/*
 * Tests the gift and card detail screens opened from the gifts tab's two pages. Each test taps a
 * row, follows the started intent with Gifts.follow, and waits for the detail's views. The tests
 * check the game button (launch or download), the login prompt, and grabbing or redeeming. After a
 * grab, a test compares the server's points and the remaining count shown on the detail and on the
 * list row with the values read beforehand.
 */
package com.sohu.gamecenter.gifts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.sohu.gamecenter.AppRunner;
import com.sohu.gamecenter.R;
import com.sohu.gamecenter.player.PersonalInfo.UserInfoUtil;
import com.sohu.gamecenter.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.sohu.gamecenter.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The gift and card detail screens, opened from the gifts tab's rows. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = Gifts.SCREEN)
public class GiftDetailsTest {

    /**
     * Reads the remaining count shown on an open detail screen.
     */
    static int left(Activity activity) {
        return left(activity.getWindow().getDecorView());
    }

    static int left(View parent) {
        // All non-digits are stripped, so the text must hold one number: "12 left" gives 12; text
        // with no digits makes parseInt throw.
        return Integer.parseInt(Gifts.text(parent, R.id.gifts_bag_surplus).replaceAll("\\D", ""));
    }

    /** Grabs the detail's gift after the confirmation; the list's row follows. */
    static void grab(Activity detail) {
        // The rob button is only pressed once the detail's name area is shown.
        AppRunner.until(() -> detail.findViewById(R.id.gift_detail_name_area).isShown());
        detail.findViewById(R.id.gifts_bag_rob).performClick();
        // Gifts.warnDialog waits for the dialog asking about points, and confirm presses button1
        // and waits until the dialog closes.
        Gifts.confirm(Gifts.warnDialog(R.string.dialog_score_message));
        // Only waits for the success dialog to show; it is left open.
        Gifts.warnDialog(R.string.dialog_rob_success_message);
    }

    /** The gift's detail with its game's button, and a grab there. */
    @Test
    public void grabsFromTheGiftDetail() {
        MainActivity main = Gifts.startAsXiaoming();
        // With the game installed, the detail's button reads launch instead of download.
        AppRunner.install("org.example.game.threekingdoms", 31);
        ListView list = GiftsTabTest.page(main, 0);
        // Count and points are read before the tap, so the asserts can compare against them.
        int before = left(Gifts.row(list, 104));
        int score = Gifts.serverScore(Gifts.XIAOMING);
        Gifts.tapRow(list, 104);
        GiftDetailActivity detail = Gifts.follow(GiftDetailActivity.class);

        AppRunner.until(() -> detail.findViewById(R.id.game_info_area).isShown());
        assertEquals("三国群英", Gifts.text(detail, R.id.game_name_text));
        assertEquals(detail.getString(R.string.btn_launch), Gifts.text(detail, R.id.game_operation_status_focus_text));
        detail.findViewById(R.id.game_operation_button).performClick();
        // Pressing the button starts the installed package.
        assertEquals("org.example.game.threekingdoms", AppRunner.nextStarted().getComponent().getPackageName());
        grab(detail);

        // Grabbing gift 104 costs 30 points on the server.
        assertEquals(score - 30, Gifts.serverScore(Gifts.XIAOMING));
        assertEquals(before - 1, left(detail));
        // After the grab, the rob button is hidden on both the detail and the list row.
        assertFalse(detail.findViewById(R.id.gifts_bag_rob).isShown());
        View row = Gifts.row(list, 104);
        assertFalse(row.findViewById(R.id.gifts_bag_rob).isShown());
    }

    /** The detail's game button downloads a missing game; dawei, whose points no test counts. */
    @Test
    public void downloadsTheGameFromTheGiftDetail() {
        // A second account is used here, so spending does not touch any score that another test
        // checks.
        MainActivity main = AppRunner.startAs("dawei", "dawei888", 10003);
        Gifts.tapRow(GiftsTabTest.page(main, 0), 101);
        GiftDetailActivity detail = Gifts.follow(GiftDetailActivity.class);
        AppRunner.until(() -> detail.findViewById(R.id.game_info_area).isShown());
        detail.findViewById(R.id.game_operation_button).performClick();

        String downloading = detail.getString(R.string.btn_downloading);
        String install = detail.getString(R.string.btn_install);
        // Either label passes, because the download may already have finished by the time the text
        // is read.
        AppRunner.until(() -> {
            String shown = Gifts.text(detail, R.id.game_operation_status_focus_text);
            return shown.equals(downloading) || shown.equals(install);
        });
    }

    /** Logged out, the card's detail asks to log in first. */
    @Test
    public void asksALoggedOutUserToLogIn() throws Exception {
        // The login flag is stored before the app starts, so the card detail opens with no user.
        UserInfoUtil.setIsLoginout(RuntimeEnvironment.getApplication(), 2);
        MainActivity main = AppRunner.startApp();
        Gifts.tapRow(GiftsTabTest.page(main, 1), 203);
        GiftCardDetailActivity detail = Gifts.follow(GiftCardDetailActivity.class);
        AppRunner.until(() -> detail.findViewById(R.id.gift_detail_name_area).isShown());
        detail.findViewById(R.id.gifts_bag_rob).performClick();
        assertEquals(detail.getString(R.string.please_login), ShadowToast.getTextOfLatestToast());

        // Logged in meanwhile, the grab on the open screen is the new user's.
        int score = Gifts.serverScore(Gifts.XIAOMING);
        // Logging in while the detail stays open; the grab below must be charged to the new user,
        // costing 50 points.
        PointsTest.loggedInEarlier("xiaoming", "ming123");
        grab(detail);
        assertEquals(score - 50, Gifts.serverScore(Gifts.XIAOMING));
    }

    /** The card's detail, redeemed there; the cards page counts one fewer. */
    @Test
    public void redeemsFromTheCardDetail() {
        MainActivity main = Gifts.startAsXiaoming();
        ListView list = GiftsTabTest.page(main, 1);
        int before = left(Gifts.row(list, 203));
        int score = Gifts.serverScore(Gifts.XIAOMING);
        Gifts.tapRow(list, 203);
        GiftCardDetailActivity detail = Gifts.follow(GiftCardDetailActivity.class);

        AppRunner.until(() -> detail.findViewById(R.id.gift_card_content_area).isShown());
        // The card's price shown on the detail is 50 points, the amount the later score check
        // subtracts.
        assertEquals("50 积分", Gifts.text(detail, R.id.gift_card_content_cur_price));
        grab(detail);

        assertEquals(score - 50, Gifts.serverScore(Gifts.XIAOMING));
        assertEquals(before - 1, left(detail));
        // The list row on the cards page also shows one fewer.
        assertEquals(before - 1, left(Gifts.row(list, 203)));
    }
}
