/*
 * Tests for collecting a game. The @Before method collects game 3 from the home tab's detail page
 * and closes the page, so each test starts with herolegend collected. collected() counts that
 * package's rows in the Collects content provider. openCollected opens the collected list from the
 * me tab. The tests then check the stored and listed game, the long-press menu and uncollecting
 * from a detail page opened from the list.
 */
package com.sohu.gamecenter.discover;

import static com.sohu.gamecenter.discover.Screens.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import com.sohu.gamecenter.AppRunner;
import com.sohu.gamecenter.R;
import com.sohu.gamecenter.download.Collects;
import com.sohu.gamecenter.ui.AppDetailActivity;
import com.sohu.gamecenter.ui.CollectedAppListActivity;
import com.sohu.gamecenter.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.sohu.gamecenter.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Collecting a game on its detail page, and the collected games under the me tab. */
@RunWith(AppTestRunner.class)
public class CollectTest {

    private MainActivity mMain;

    @Before
    public void collectAGame() {
        mMain = AppRunner.startApp();
        AppDetailActivity detail = DetailTest.openFromHome(mMain, 3);
        detail.findViewById(R.id.button_collect).performClick();
        // The button text changes to the collected label at once, on the click itself.
        assertEquals(detail.getString(R.string.btn_collected), buttonText(detail));
        detail.finish();
    }

    private static String buttonText(Activity detail) {
        return ((TextView) detail.findViewById(R.id.button_collect).findViewById(R.id.app_status_button_text))
                .getText().toString();
    }

    static int collected(String pkg) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Collects.CONTENT_URI, null,
                "package_name = ?", new String[] {pkg}, null)) {
            return c.getCount();
        }
    }

    /** The collected games, from the me tab. */
    private ListView openCollected() {
        mMain.getTabHost().setCurrentTab(4);
        // The me tab's activity may not yet hold the collect entry right after the tab switch, so
        // this waits for it before clicking.
        AppRunner.until(() -> mMain.getLocalActivityManager().getCurrentActivity().findViewById(R.id.user_info_collect) != null);
        mMain.getLocalActivityManager().getCurrentActivity().findViewById(R.id.user_info_collect).performClick();
        // The list activity is launched from the intent it was started with, because started
        // activities are not created on their own here.
        Activity list = AppRunner.launch(Screens.started(CollectedAppListActivity.class));
        return (ListView) list.findViewById(android.R.id.list);
    }

    @Test
    public void collectedGameIsStoredAndListed() {
        assertEquals(1, collected("org.example.game.herolegend"));
        long uid = Screens.uid();
        // Waits for the server's collects for this user to include game id 3, as a long.
        AppRunner.until(() -> Screens.stored(uid, "collects").contains(3L));
        ListView list = openCollected();
        assertEquals(1, rows(list));
        assertEquals("勇者传说", Screens.game(list, 0).mName);
    }

    @Test
    public void longPressRemovesItOrOpensItsDetails() {
        ListView list = openCollected();
        Screens.longPressRow(list, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_item2).performClick();
        // Menu item 2 opens the detail page for the same game, id 3.
        assertEquals(3, Screens.startedGame(Screens.started(AppDetailActivity.class)).mGameId);

        Screens.longPressRow(list, 0);
        // Menu item 1 uncollects the game, shows the cancel toast and empties the list and the
        // provider.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_item1).performClick();
        assertEquals(list.getContext().getString(R.string.toast_collect_cancel), ShadowToast.getTextOfLatestToast());
        AppRunner.until(() -> rows(list) == 0);
        assertEquals(0, collected("org.example.game.herolegend"));
    }

    @Test
    public void uncollectOnTheDetailPageOpenedFromTheListClosesIt() {
        ListView list = openCollected();
        Screens.tapRow(list, 0);
        Intent intent = Screens.started(AppDetailActivity.class);
        // The flag marks a detail page entered from the collected list; only such a page closes
        // itself after uncollecting.
        assertTrue(intent.getBooleanExtra("extra_is_collect_enter", false));
        AppDetailActivity detail = (AppDetailActivity) AppRunner.launch(intent);
        AppRunner.until(() -> buttonText(detail).equals(detail.getString(R.string.btn_collected)));
        detail.findViewById(R.id.button_collect).performClick();
        assertEquals(detail.getString(R.string.btn_collect), buttonText(detail));
        assertEquals(0, collected("org.example.game.herolegend"));
        AppRunner.until(detail::isFinishing);
    }
}
