/*
 * Tests the home tab inside MainActivity: the recommended list with its banner header and
 * load-more footer, the banner's targets, the ranking page and the category grid. Each test starts
 * the app in @Before and keeps the home child activity; page(i) returns the list in tab page i of
 * the home scroll tab widget. Pages other than the first are reached with Screens.tapTab and
 * waited on with Screens.until, which draws frames so the tab scroll completes. Screens that a tap
 * starts are checked through Screens.started and then launched from their intents.
 */
package com.sohu.gamecenter.discover;

import static com.sohu.gamecenter.discover.Screens.game;
import static com.sohu.gamecenter.discover.Screens.rows;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.sohu.gamecenter.AppRunner;
import com.sohu.gamecenter.R;
import com.sohu.gamecenter.ui.AppDetailActivity;
import com.sohu.gamecenter.ui.BannerListAdapter;
import com.sohu.gamecenter.ui.MainActivity;
import com.sohu.gamecenter.ui.NewCategoryAppListActivity;
import com.sohu.gamecenter.ui.view.HorizonScrollTabWidget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.sohu.gamecenter.AppTestRunner;

/** The home tab: recommended games with the banner, the ranking, the categories and a category's games. */
@RunWith(AppTestRunner.class)
public class HomeTest {

    /**
     * The home tab's own activity, which is where the tab widget and the banner live.
     */
    private Activity mHome;

    @Before
    public void startApp() {
        MainActivity main = AppRunner.startApp();
        // The tests need the home child activity, not MainActivity itself.
        mHome = main.getLocalActivityManager().getCurrentActivity();
    }

    private ListView page(int index) {
        HorizonScrollTabWidget widget = (HorizonScrollTabWidget) mHome.findViewById(R.id.download_horizon_scroll_tab_widget);
        // Each tab page has its own content view, and its list uses the framework list id.
        return (ListView) widget.getTabContentByIndex(index).findViewById(android.R.id.list);
    }

    @Test
    public void recommendedGamesLoadMoreAtTheEnd() {
        ListView list = page(0);
        AppRunner.until(() -> rows(list) > 0);
        // One page of the server's 20 recommended games, in its order, below the banner header.
        assertEquals(15, rows(list));
        // Position 1, because position 0 is the banner header.
        assertEquals("勇者传说", game(list, 1).mName);
        Screens.tapLoadMore(list);
        // The wait needs both all 20 rows and the footer showing that there is nothing more,
        // because the footer text changes once the last page arrives.
        AppRunner.until(() -> rows(list) == 20
                && Screens.footerText(list).equals(mHome.getString(R.string.load_no_more)));
        // The list itself was told: the header, 20 rows and the footer.
        assertEquals(22, list.getCount());
        // With the header at position 0, position 20 is the 20th game, the last one.
        assertEquals("跳舞达人", game(list, 20).mName);
    }

    @Test
    public void bannerOpensASubjectsGamesOrAGame() {
        Gallery banner = (Gallery) mHome.findViewById(R.id.banner_gallery);
        AppRunner.until(() -> banner.getAdapter() != null);
        assertEquals(4, ((BannerListAdapter) banner.getAdapter()).getItemCount());
        // The banner's selected position is used as the base, since it may not start at 0.
        int first = banner.getSelectedItemPosition();

        // The first banner item is a subject, so the tap opens a list of games.
        banner.performItemClick(banner.getSelectedView(), first, 0);
        Intent subject = Screens.started(NewCategoryAppListActivity.class);
        Activity subjectList = AppRunner.launch(subject);
        ListView list = (ListView) subjectList.findViewById(android.R.id.list);
        AppRunner.until(() -> rows(list) > 0);
        assertEquals("周末必玩", ((TextView) subjectList.findViewById(android.R.id.title)).getText());
        assertEquals(4, rows(list));

        // The next banner item is a single game, and tapping it opens game 3's detail page.
        banner.performItemClick(null, first + 1, 0);
        assertEquals(3, Screens.startedGame(Screens.started(AppDetailActivity.class)).mGameId);
    }

    @Test
    public void rankingListsTheMostPlayedFirst() {
        Screens.tapTab(mHome, 1);
        ListView list = page(1);
        Screens.until(mHome, () -> rows(list) > 0);
        assertEquals(15, rows(list));
        // The ranking list has no header, so position 0 is its first game.
        assertEquals("欢乐斗地主", game(list, 0).mName);
        assertEquals("消灭星星", game(list, 1).mName);
    }

    @Test
    public void categoryOpensItsGames() {
        Screens.tapTab(mHome, 2);
        ListView grid = page(2);
        Screens.until(mHome, () -> rows(grid) > 0);
        View cell = null;
        // Rows are built through the adapter and searched one by one until a cell tagged with
        // category 7 is found; if none is, cell stays null and the click throws.
        for (int row = 0; row < rows(grid) && cell == null; row++) {
            cell = findTagged((ViewGroup) grid.getAdapter().getView(row, null, grid), 7);
        }
        cell.performClick();

        Intent intent = Screens.started(NewCategoryAppListActivity.class);
        Activity category = AppRunner.launch(intent);
        ListView list = (ListView) category.findViewById(android.R.id.list);
        AppRunner.until(() -> rows(list) > 0);
        assertEquals("音乐节奏", ((TextView) category.findViewById(android.R.id.title)).getText());
        assertEquals(4, rows(list));
        Screens.tapRow(list, 0);
        // Category 7's first game has id 15.
        assertEquals(15, Screens.startedGame(Screens.started(AppDetailActivity.class)).mGameId);
    }

    /** The category cell that carries the category id, as the grid tags it. */
    private static View findTagged(ViewGroup group, int cid) {
        // Searches depth first and returns the first match in child order.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Comparing from Integer.valueOf avoids a null or non-Integer tag throwing.
            if (Integer.valueOf(cid).equals(child.getTag(R.string.tag_first))) {
                return child;
            }
            if (child instanceof ViewGroup) {
                View found = findTagged((ViewGroup) child, cid);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
