/*
 * Tests of the my-treasure list reached from a grab's result dialog. newestTreasure taps the row's
 * grab button, confirms the points dialog only for a paid gift, confirms the success dialog,
 * follows to TreasureListActivity and waits until the list's first item is laid out. The tests
 * then check that item's name and number and tap its button: a gift's activation code goes to the
 * clipboard, and a prepaid card's number and password are fetched again.
 */
package com.sohu.gamecenter.gifts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.sohu.gamecenter.AppRunner;
import com.sohu.gamecenter.R;
import com.sohu.gamecenter.ui.MainActivity;
import com.sohu.gamecenter.ui.TreasureListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.sohu.gamecenter.AppTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** My treasure, opened from the result dialog of a grab: the gifts won, newest first. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = Gifts.SCREEN)
public class TreasureTest {

    /** Grabs the row's gift (free gifts need no confirmation), then views my treasure. */
    static View newestTreasure(View row, boolean free) {
        row.findViewById(R.id.gifts_bag_rob).performClick();
        if (!free) {
            Gifts.confirm(Gifts.warnDialog(R.string.dialog_score_message));
        }
        Gifts.confirm(Gifts.warnDialog(R.string.dialog_rob_success_message));
        TreasureListActivity treasure = Gifts.follow(TreasureListActivity.class);
        ListView list = (ListView) treasure.findViewById(R.id.action_listview);
        View[] first = new View[1];
        // The count must exceed headers plus footers, so at least one real item exists; its
        // adapter position is the header count, and getChildAt counts from the first visible
        // position, so with one header and first visible 0 the child index is 1. The assignment
        // inside the condition keeps the view that made the check pass.
        AppRunner.until(() -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()
                && (first[0] = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition())) != null);
        return first[0];
    }

    /** The code of a gift just won, copied from its row. */
    @Test
    public void copiesTheActivationCode() {
        MainActivity main = Gifts.startAsXiaoming();
        AppRunner.install("org.example.game.tankbattle", 4);
        View row = newestTreasure(Gifts.row(GiftsTabTest.page(main, 0), 101), true);

        assertEquals("坦克大作战新手礼包", Gifts.text(row, R.id.gifts_bag_name));
        String number = Gifts.text(row, R.id.treasure_number);
        assertTrue(number, number.matches("激活码：TANK\\d{8}"));
        row.findViewById(R.id.gifts_bag_rob).performClick();
        ClipboardManager clipboard = (ClipboardManager) row.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // substring(4) drops the four-character label that precedes the code in the row, leaving
        // only the code that was copied.
        assertEquals(number.substring(4), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(row.getContext().getString(R.string.treasure_copy_activate_code), ShadowToast.getTextOfLatestToast());
    }

    /** A card's number and password fetched again; the button then waits a minute. */
    @Test
    public void fetchesTheCardPasswordAgain() {
        MainActivity main = Gifts.startAsXiaoming();
        View row = newestTreasure(Gifts.row(GiftsTabTest.page(main, 1), 203), false);

        assertEquals("5元游戏点卡", Gifts.text(row, R.id.gifts_bag_name));
        assertEquals("接收号码：13800000001", Gifts.text(row, R.id.treasure_number));
        row.findViewById(R.id.gifts_bag_rob).performClick();
        AppRunner.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("卡号：6605"));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("密码："));
        // After a fetch the button shows a waiting label instead of its fetch text.
        assertEquals("稍后获取", Gifts.text(row, R.id.gifts_bag_rob));
    }
}
