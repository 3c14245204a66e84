/*
 * Tests list screens that are launched straight from explicit intents carrying the extras they
 * read, rather than reached by taps. @Before starts the app so each screen has the app running.
 * Each test waits for the rows, then checks the title, the row count, the first game and, for two
 * of the screens, the detail page the first row opens.
 */
package com.sohu.gamecenter.discover;

import static com.sohu.gamecenter.discover.Screens.rows;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.sohu.gamecenter.AppRunner;
import com.sohu.gamecenter.R;
import com.sohu.gamecenter.ui.AppDetailActivity;
import com.sohu.gamecenter.ui.AppListActivity;
import com.sohu.gamecenter.ui.NewBannerAppListActivity;
import com.sohu.gamecenter.ui.NewRankMainActivity;
import com.sohu.gamecenter.ui.view.HorizonScrollTabWidget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.sohu.gamecenter.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The list screens no other screen opens, each started from its intent. */
@RunWith(AppTestRunner.class)
public class OtherListsTest {

    @Before
    public void startServer() {
        // Each screen is launched on top of a running app, not on its own.
        AppRunner.startApp();
    }

    private static Intent intent(Class<? extends Activity> screen) {
        // An explicit intent for the screen class, built from the test application's context.
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    @Test
    public void subjectGames() {
        Activity screen = AppRunner.launch(intent(NewBannerAppListActivity.class)
                .putExtra("extra_cid", 102).putExtra("extra_title", "经典重温"));
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        AppRunner.until(() -> rows(list) > 0);
        assertEquals("经典重温", ((TextView) screen.findViewById(android.R.id.title)).getText());
        assertEquals(3, rows(list));
        // This list has no header, so position 0 is its first game.
        assertEquals("勇者传说", Screens.game(list, 0).mName);
        Screens.tapRow(list, 0);
        assertEquals("勇者传说", Screens.startedGame(Screens.started(AppDetailActivity.class)).mName);
    }

    @Test
    public void tabListOpensAGame() {
        Activity screen = AppRunner.launch(intent(AppListActivity.class).putExtra("extra_onetabid", 1)
                .putExtra("extra_twotabid", 101).putExtra("extra_title", "推荐").putExtra("extra_show_header", true));
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        AppRunner.until(() -> rows(list) > 0);
        assertEquals("推荐", ((TextView) screen.findViewById(android.R.id.title)).getText());
        // One page of 15 rows is shown before any load more.
        assertEquals(15, rows(list));
        assertEquals("勇者传说", Screens.game(list, 0).mName);
        // The legacy list's games carry their package name, by which the detail page finds them.
        Screens.tapRow(list, 0);
        Activity detail = AppRunner.launch(Screens.started(AppDetailActivity.class));
        // Waits for the version text, as openFromHome does, so the name is read only after the
        // details load.
        AppRunner.until(() -> ((TextView) detail.findViewById(R.id.version_txt)).getText().length() > 0);
        assertEquals("勇者传说", ((TextView) detail.findViewById(R.id.name_txt)).getText());
    }

    @Test
    public void rankingByPlayers() {
        // No extras are passed, and the ranking opens on its first tab.
        Activity screen = AppRunner.launch(intent(NewRankMainActivity.class));
        HorizonScrollTabWidget tabs = (HorizonScrollTabWidget) screen.findViewById(R.id.horizon_scroll_tab_widget);
        // Tab 0's list is ordered by players, so the most played game is at its first position.
        ListView list = (ListView) tabs.getTabContentByIndex(0).findViewById(android.R.id.list);
        AppRunner.until(() -> rows(list) > 0);
        assertEquals("欢乐斗地主", Screens.game(list, 0).mName);
    }
}
