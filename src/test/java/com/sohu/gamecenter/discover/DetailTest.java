/*
 * Tests the game detail page under Robolectric by starting the app or launching the page, waiting
 * with AppRunner.until for loaded data, then tapping views and checking texts, toasts and the
 * intents the page starts. openFromHome is the shared way in, and GamePlayersTest uses it too: it
 * finds the home row of a game id, taps it, launches the intent the tap started and waits for the
 * version text, which stays empty until the details arrive. Each tap's started intent is taken in
 * order through AppRunner.nextStarted or Screens.started, so it must be read before the next
 * tap's. The related-games test empties the RecommendAppInfoList singleton first, because it keeps
 * its list from one test to the next.
 */
package com.sohu.gamecenter.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.sohu.gamecenter.AppRunner;
import com.sohu.gamecenter.R;
import com.sohu.gamecenter.model.App;
import com.sohu.gamecenter.model.IDataItem;
import com.sohu.gamecenter.ui.AppDetailActivity;
import com.sohu.gamecenter.ui.AppIconItem;
import com.sohu.gamecenter.ui.AppScreenshotActivity;
import com.sohu.gamecenter.ui.MainActivity;
import com.sohu.gamecenter.util.RecommendAppInfoList;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.sohu.gamecenter.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/** A game's detail page, opened from a row of the home tab's recommended games. */
@RunWith(AppTestRunner.class)
public class DetailTest {

    /** Starts the app, taps the recommended game and shows its detail page once it has loaded. */
    static AppDetailActivity openFromHome(int gid) {
        // Starts a fresh MainActivity for each call; a test that opens two pages in one app run
        // uses the overload below with a shared main.
        return openFromHome(AppRunner.startApp(), gid);
    }

    static AppDetailActivity openFromHome(MainActivity main, int gid) {
        // The home list is in the child activity that the main screen's LocalActivityManager
        // shows, not in the main screen's own view tree.
        ListView list = (ListView) main.getLocalActivityManager().getCurrentActivity().findViewById(android.R.id.list);
        // Screens.rows leaves out the banner header and the footer, so this waits for at least one
        // game row from the server.
        AppRunner.until(() -> Screens.rows(list) > 0);
        // Position 0 is the banner header, as Screens.game counts headers, so the search starts at
        // the first game row. The loop has no bound of its own, so gid must be among the rows
        // already loaded.
        int position = 1;
        while (Screens.game(list, position).mGameId != gid) {
            position++;
        }
        Screens.tapRow(list, position);
        // Screens.started checks that the tap asked for AppDetailActivity, and AppRunner.launch
        // then creates the page from that same intent.
        AppDetailActivity detail = (AppDetailActivity) AppRunner.launch(Screens.started(AppDetailActivity.class));
        // The version text is empty until the details load, so waiting on it keeps the tests from
        // reading empty fields.
        AppRunner.until(() -> ((TextView) detail.findViewById(R.id.version_txt)).getText().length() > 0);
        return detail;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void detailShowsTheGameAndFullScreenScreenshots() {
        AppDetailActivity detail = openFromHome(3);
        assertEquals("勇者传说", text(detail, R.id.name_txt));
        assertEquals("Version: 3.2", text(detail, R.id.version_txt));
        assertEquals("Category: 角色扮演", text(detail, R.id.category_txt));
        assertTrue(text(detail, R.id.desc_txt).startsWith("踏上讨伐魔王的旅程"));

        // The gallery's first child holds one view for each screenshot; game 3 has four.
        ViewGroup shots = (ViewGroup) ((ViewGroup) detail.findViewById(R.id.screenshot_gallery)).getChildAt(0);
        assertEquals(4, shots.getChildCount());
        // Tapping the second thumbnail (index 1) should open the full-screen viewer on that same
        // screenshot.
        shots.getChildAt(1).performClick();
        Intent intent = Screens.started(AppScreenshotActivity.class);
        assertEquals(4, intent.getStringArrayExtra("extra_screenshot_urls").length);

        Activity screenshots = AppRunner.launch(intent);
        Gallery gallery = (Gallery) screenshots.findViewById(R.id.screenshot_gallery);
        // The selected position is taken modulo the four screenshots, so any position of the form
        // 4k+1 passes, for example 9.
        assertEquals(1, gallery.getSelectedItemPosition() % 4);
        assertEquals(4, ((ViewGroup) screenshots.findViewById(R.id.screenshot_indicator)).getChildCount());
        // Tapping the shown image must close the full-screen screen.
        gallery.performItemClick(gallery.getSelectedView(), gallery.getSelectedItemPosition(), 0);
        assertTrue(screenshots.isFinishing());
    }

    @Test
    public void relatedGamesChangeAndOpen() {
        // As in a fresh process: no related games kept from a page an earlier test opened.
        RecommendAppInfoList.getInstance(RuntimeEnvironment.getApplication()).setAppList(new ArrayList<IDataItem>());
        AppDetailActivity detail = openFromHome(3);
        ViewGroup related = (ViewGroup) detail.findViewById(R.id.app_list);
        // The related icons load after the page does, so the test waits for the full set of four.
        AppRunner.until(() -> related.getChildCount() == 4);
        Set<Integer> shown = games(related);
        detail.findViewById(R.id.bt_detail_app_change).performClick();
        // The change reloads asynchronously, so the wait needs both a full row again and a set
        // that differs from the first.
        AppRunner.until(() -> related.getChildCount() == 4 && !games(related).equals(shown));
        // The server relates eight games: the change shows the other four.
        Set<Integer> changed = games(related);
        // retainAll keeps only the ids found in both sets, so an empty result means the two sets
        // of four share no game.
        changed.retainAll(shown);
        assertTrue(changed.isEmpty());

        related.getChildAt(0).performClick();
        // The started detail page must carry the game of the tapped icon, compared by id.
        assertEquals(((AppIconItem) related.getChildAt(0)).getApp().mGameId,
                Screens.startedGame(Screens.started(AppDetailActivity.class)).mGameId);
    }

    /**
     * Builds a set, so the comparison ignores the order of the icons.
     */
    private static Set<Integer> games(ViewGroup related) {
        Set<Integer> gids = new HashSet<Integer>();
        for (int i = 0; i < related.getChildCount(); i++) {
            gids.add(((AppIconItem) related.getChildAt(i)).getApp().mGameId);
        }
        return gids;
    }

    @Test
    public void strategyOpensTheBrowserAndGiftIconTheGameGifts() {
        // One main for both pages, so the second openFromHome runs in the same app and uses the
        // same started-intent queue.
        MainActivity main = AppRunner.startApp();
        AppDetailActivity detail = openFromHome(main, 3);
        detail.findViewById(R.id.strateg_button).performClick();
        Intent browser = AppRunner.nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The URL is the failure message, and it must point at the local server's base address.
        assertTrue(browser.getDataString(), browser.getDataString().startsWith("http://localhost:18080/"));

        // Two gifts: the game's gift list.
        detail.findViewById(R.id.app_detail_gift_iv).performClick();
        Intent gifts = AppRunner.nextStarted();
        assertEquals("com.sohu.gamecenter.gifts.AppDetailListGiftsActivity", gifts.getComponent().getClassName());
        // Game 3's package name, which the gift list uses to find the game.
        assertEquals("org.example.game.herolegend", gifts.getStringExtra("gamePackage"));

        // One gift: that gift.
        AppDetailActivity tank = openFromHome(main, 1);
        tank.findViewById(R.id.app_detail_gift_iv).performClick();
        Intent gift = AppRunner.nextStarted();
        assertEquals("com.sohu.gamecenter.gifts.GiftDetailActivity", gift.getComponent().getClassName());
        // The default of 0 makes a missing extra fail against 101.
        assertEquals(101, gift.getIntExtra("gift_id", 0));
    }

    /** Another game removed from the phone leaves the page of a game that isn't installed open. */
    @Test
    public void anotherGameRemovedLeavesTheDetailOpen() {
        AppDetailActivity detail = openFromHome(3);
        String other = "org.example.game.popstar";
        // The other game is installed and then removed, so the broadcast describes a real removal
        // of a package that is not the page's game.
        AppRunner.install(other, 14);
        shadowOf(detail.getPackageManager()).removePackage(other);
        detail.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + other)));
        // Lets the broadcast be delivered before the page's state is checked.
        AppRunner.settle();
        assertFalse(detail.isFinishing());
    }

    @Test
    public void gameTheServerDoesNotKnowClosesWithAToast() {
        App app = new App();
        // An id the server has no details for, so the page gets nothing to show.
        app.mGameId = 999;
        app.mName = "不存在的游戏";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppDetailActivity.class).putExtra("extra_app", app);
        // The app starts before the page is launched directly, unlike the no-user test below,
        // which only makes sure the server is running.
        AppRunner.startApp();
        Activity detail = AppRunner.launch(intent);
        // The page finishes only after its failed load, so the test waits for that before looking
        // at the toast.
        AppRunner.until(detail::isFinishing);
        assertTrue(ShadowToast.showedToast(detail.getString(R.string.toast_not_app_detail)));
    }

    @Test
    public void collectShareAndCommentNeedAUser() {
        // No user yet on this phone: the page is opened before the app has registered one.
        standin.GameServer.ensureStarted();
        App app = new App();
        app.mGameId = 3;
        // The page is launched without starting MainActivity, so no user has been registered when
        // the buttons are tapped.
        Activity detail = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), AppDetailActivity.class)
                .putExtra("extra_app", app));
        AppRunner.until(() -> ((TextView) detail.findViewById(R.id.version_txt)).getText().length() > 0);
        String login = detail.getString(R.string.please_login);
        detail.findViewById(R.id.button_collect).performClick();
        assertEquals(login, ShadowToast.getTextOfLatestToast());
        // The server's collect count for game 3's package must stay at zero after the refused tap.
        assertEquals(0, CollectTest.collected("org.example.game.herolegend"));
        // Clearing the toasts makes each later check see only the toast shown by that tap, not an
        // earlier one.
        ShadowToast.reset();
        detail.findViewById(R.id.button_share).performClick();
        assertEquals(login, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        detail.findViewById(R.id.discuss_send).performClick();
        assertEquals(login, ShadowToast.getTextOfLatestToast());
    }
}
