/*
 * Follows a path from the first gifts page to gift 102's detail, then to its game's detail page
 * and to that game's gift list. The test checks that every gift row in that list belongs to the
 * game and that there are two, then taps gift 103 and checks the screen this starts.
 */
package com.sohu.gamecenter.gifts;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.sohu.gamecenter.AppRunner;
import com.sohu.gamecenter.R;
import com.sohu.gamecenter.model.GiftInfo;
import com.sohu.gamecenter.ui.AppDetailActivity;
import com.sohu.gamecenter.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.sohu.gamecenter.AppTestRunner;
import org.robolectric.annotation.Config;

/** A game's gifts, from the gift icon of the game's detail page. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class GameGiftsTest {

    /** A gift's game opened from its detail; its gift icon lists that game's gifts only. */
    @Test
    public void listsTheGiftsOfOneGame() {
        MainActivity main = Gifts.startAsXiaoming();
        Gifts.tapRow(GiftsTabTest.page(main, 0), 102);
        GiftDetailActivity gift = Gifts.follow(GiftDetailActivity.class);
        // The game area is waited for, not clicked at once, because it is only clicked after it is
        // shown.
        AppRunner.until(() -> gift.findViewById(R.id.game_info_area).isShown());
        gift.findViewById(R.id.game_info_area).performClick();
        AppDetailActivity game = Gifts.follow(AppDetailActivity.class);
        AppRunner.until(() -> game.findViewById(R.id.app_detail_gift_iv).isShown());
        game.findViewById(R.id.app_detail_gift_iv).performClick();
        AppDetailListGiftsActivity gifts = Gifts.follow(AppDetailListGiftsActivity.class);

        ListView list = (ListView) gifts.findViewById(R.id.action_listview);
        // Gifts.row waits until row 103 is shown, so the count below runs on a filled list.
        Gifts.row(list, 103);
        int count = 0;
        for (int i = 0; i < list.getCount(); i++) {
            // List items that are not GiftInfo are skipped and not counted.
            if (list.getItemAtPosition(i) instanceof GiftInfo) {
                assertEquals("勇者传说", ((GiftInfo) list.getItemAtPosition(i)).gameInfo.mName);
                count++;
            }
        }
        assertEquals(2, count);
        Gifts.tapRow(list, 103);
        Intent next = AppRunner.nextStarted();
        assertEquals(GiftDetailActivity.class.getName(), next.getComponent().getClassName());
        // The next detail gets its gift through the "gift_id" extra.
        assertEquals(103, next.getIntExtra("gift_id", 0));
    }
}
