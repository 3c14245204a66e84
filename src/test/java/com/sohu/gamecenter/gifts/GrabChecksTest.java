package com.sohu.gamecenter.gifts;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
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

/** The checks a grab passes in the gifts tab, each refusal with the app's message. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = Gifts.SCREEN)
public class GrabChecksTest {

    static void grab(ListView list, int giftId) {
        Gifts.row(list, giftId).findViewById(R.id.gifts_bag_rob).performClick();
        AppRunner.until(() -> true);
    }

    /** The gift of the list's row, as the list holds it now. */
    static Object item(ListView list, int giftId) {
        return list.getItemAtPosition(list.getPositionForView(Gifts.row(list, giftId)));
    }

    /** Logged out: asked to log in; the header's login leads to the me tab, and then the grab goes. */
    @Test
    public void logsInFromTheHeaderThenGrabs() {
        UserInfoUtil.setIsLoginout(RuntimeEnvironment.getApplication(), 2);
        MainActivity main = AppRunner.startApp();
        AppRunner.install("org.example.game.herolegend", 12);
        ListView list = GiftsTabTest.page(main, 0);
        grab(list, 103);
        assertEquals(main.getString(R.string.please_login), ShadowToast.getTextOfLatestToast());

        Object shown = item(list, 103);
        list.findViewById(R.id.gift_head_score_button).performClick();
        AppRunner.until(() -> main.getTabHost().getCurrentTab() == 4);
        Activity me = main.getLocalActivityManager().getCurrentActivity();
        ((EditText) me.findViewById(R.id.user_login_username_et)).setText("lily");
        ((EditText) me.findViewById(R.id.user_login_psw_et)).setText("lily2013");
        me.findViewById(R.id.user_login_btn).performClick();
        AppRunner.until(() -> Gifts.user() != null && Gifts.user().mNickName != null);
        ListView again = GiftsTabTest.page(main, 0);
        AppRunner.until(() -> item(again, 103) != shown);
        grab(again, 103);

        Gifts.warnDialog(R.string.dialog_rob_success_message);
        View row = Gifts.row(again, 103);
        assertEquals(View.GONE, row.findViewById(R.id.gifts_bag_rob).getVisibility());
    }

    /** A device account without a password is no official user. */
    @Test
    public void refusesTheDeviceAccount() {
        MainActivity main = AppRunner.startApp();
        AppRunner.until(() -> Gifts.user() != null && Gifts.user().mId > 0);
        AppRunner.install("org.example.game.herolegend", 12);
        grab(GiftsTabTest.page(main, 0), 102);
        assertEquals(main.getString(R.string.official_user), ShadowToast.getTextOfLatestToast());
    }

    /** The gift's game must be on the phone. */
    @Test
    public void refusesWithoutTheGame() {
        MainActivity main = AppRunner.startAs("dawei", "dawei888", 10003);
        grab(GiftsTabTest.page(main, 0), 102);
        assertEquals(main.getString(R.string.gifts_please_install_game, "勇者传说"), ShadowToast.getTextOfLatestToast());
    }
}
