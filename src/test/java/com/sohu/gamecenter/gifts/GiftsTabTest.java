package com.sohu.gamecenter.gifts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.sohu.gamecenter.AppRunner;
import com.sohu.gamecenter.R;
import com.sohu.gamecenter.ui.MainActivity;
import com.sohu.gamecenter.ui.dialog.WarnDialog;
import com.sohu.gamecenter.ui.view.HorizonScrollLayout;
import com.sohu.gamecenter.ui.view.HorizonScrollTabWidget;
import com.sohu.gamecenter.util.CacheManeger;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.sohu.gamecenter.AppTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The gifts tab: the gift bags and the prepaid cards, grabbed and redeemed behind their checks. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = Gifts.SCREEN)
public class GiftsTabTest {

    /** The list of the tab's page (0 gift bags, 1 prepaid cards), after tapping the page's title. */
    static ListView page(MainActivity main, int index) {
        HorizonScrollTabWidget widget = (HorizonScrollTabWidget) Gifts.tab(main, 1)
                .findViewById(R.id.gifts_horizon_scroll_tab_widget);
        widget.getTabTextByIndex(index).performClick();
        AppRunner.until(() -> true);
        return (ListView) widget.getTabContentByIndex(index).findViewById(R.id.action_listview);
    }

    /** A bag that costs points, for a game the phone has, after the confirmation. */
    @Test
    public void grabsAGiftBagForPoints() {
        MainActivity main = Gifts.startAsXiaoming();
        AppRunner.install("org.example.game.herolegend", 12);
        // The first page fails; with the server back, "load more" asks that page again.
        AppRunner.serverReachable(false);
        ListView list;
        try {
            list = page(main, 0);
            AppRunner.settle();
        } finally {
            AppRunner.serverReachable(true);
        }
        ((View) list.findViewById(R.id.load_item_hack).getParent()).performClick();
        View row = Gifts.row(list, 102);
        int score = Gifts.serverScore(Gifts.XIAOMING);
        assertEquals(String.valueOf(score), Gifts.text(list, R.id.gift_head_score_tx));
        assertEquals("50 | 100", Gifts.text(row, R.id.gift_rob_tx));
        String left = Gifts.text(row, R.id.gifts_bag_surplus);
        // kept for an offline start
        assertEquals(6, CacheManeger.getObjFromCache(main, ArrayList.class, "gift_string_tag").size());

        row.findViewById(R.id.gifts_bag_rob).performClick();
        Gifts.confirm(Gifts.warnDialog(R.string.dialog_score_message));
        Gifts.warnDialog(R.string.dialog_rob_success_message);

        assertEquals(score - 50, Gifts.serverScore(Gifts.XIAOMING));
        assertEquals(String.valueOf(score - 50), Gifts.text(list, R.id.gift_head_score_tx));
        assertEquals(score - 50, Gifts.user().mScore);
        row = Gifts.row(list, 102);
        assertFalse(row.findViewById(R.id.gifts_bag_rob).isShown());
        assertEquals(Integer.parseInt(left.replaceAll("\\D", "")) - 1,
                Integer.parseInt(Gifts.text(row, R.id.gifts_bag_surplus).replaceAll("\\D", "")));
    }

    /** A prepaid card redeemed with points from the cards page. */
    @Test
    public void redeemsAPrepaidCard() {
        MainActivity main = Gifts.startAsXiaoming();
        ListView list = page(main, 1);
        // The page fills the tabs' content area, no taller, so its last rows show.
        View content = (View) list.getParent();
        while (!(content.getParent() instanceof HorizonScrollLayout)) {
            content = (View) content.getParent();
        }
        assertEquals(((View) content.getParent()).getHeight(), content.getHeight());
        View row = Gifts.row(list, 203);
        int score = Gifts.serverScore(Gifts.XIAOMING);
        String left = Gifts.text(row, R.id.gifts_bag_surplus);

        row.findViewById(R.id.gifts_bag_rob).performClick();
        Gifts.confirm(Gifts.warnDialog(R.string.dialog_score_message));
        Gifts.warnDialog(R.string.dialog_rob_success_message);

        assertEquals(score - 50, Gifts.serverScore(Gifts.XIAOMING));
        assertEquals(String.valueOf(score - 50), Gifts.text(list, R.id.gift_head_score_tx));
        row = Gifts.row(list, 203);
        assertEquals(Integer.parseInt(left.replaceAll("\\D", "")) - 1,
                Integer.parseInt(Gifts.text(row, R.id.gifts_bag_surplus).replaceAll("\\D", "")));
    }

    /** "Don't ask again" ticked on the result dialog: the next redeem only toasts the server's words. */
    @Test
    public void remembersTheResultDialogsCheckBox() {
        MainActivity main = Gifts.startAsXiaoming();
        ListView list = page(main, 1);
        View button = Gifts.row(list, 203).findViewById(R.id.gifts_bag_rob);
        button.performClick();
        Gifts.confirm(Gifts.warnDialog(R.string.dialog_score_message));
        WarnDialog result = Gifts.warnDialog(R.string.dialog_rob_success_message);
        result.findViewById(R.id.dialog_warn_checkbox).performClick();
        result.findViewById(R.id.button2).performClick();

        button.performClick();
        Gifts.confirm(Gifts.warnDialog(R.string.dialog_score_message));
        AppRunner.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("兑换成功，卡号："));
        String success = main.getString(R.string.dialog_rob_success_message);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d != result && d.isShowing() && d instanceof WarnDialog
                    && success.equals(Gifts.text(d.getWindow().getDecorView(), R.id.message)));
        }
    }

    /** A card dearer than the user's points is refused; the dialog leads to the point rules. */
    @Test
    public void refusesACardWithoutEnoughPoints() {
        MainActivity main = Gifts.startAsXiaoming();
        ListView list = page(main, 1);
        int score = Gifts.serverScore(Gifts.XIAOMING);

        Gifts.row(list, 202).findViewById(R.id.gifts_bag_rob).performClick();
        Gifts.confirm(Gifts.warnDialog(R.string.score_not_enough));

        Gifts.follow(ScoreRuleActivity.class);
        assertEquals(score, Gifts.serverScore(Gifts.XIAOMING));
    }
}
