package com.sohu.gamecenter.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sohu.gamecenter.AppRunner;
import com.sohu.gamecenter.R;
import com.sohu.gamecenter.player.Action.ActionListActivity;
import com.sohu.gamecenter.player.PersonalInfo.UserInfoUtil;
import com.sohu.gamecenter.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.sohu.gamecenter.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The dynamic tab: the friends' feed, likes and paging; one player's posts; players nearby. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = Community.SCREEN)
public class FeedTest {

    /** Liking a friend's post counts once, at the stand-in too. */
    @Test
    public void likeAPostInTheFeed() {
        Activity feed = Community.tab(Community.startAsXiaoming(), 3);
        TextView likes = Community.row(feed, "三国群英").findViewById(R.id.action_support_num_text);
        assertEquals("0", likes.getText().toString());
        likes.performClick();
        assertEquals("你赞了这条动态！", ShadowToast.getTextOfLatestToast());
        // The toast comes at once but the server changes later, so the test waits for the stored
        // like before checking the shown count of 1.
        AppRunner.until(() -> liked(10003));
        assertEquals("1", likes.getText().toString());
        // A second tap gets a different toast and leaves the count at 1, so a like counts only
        // once.
        likes.performClick();
        assertEquals("你已经赞了这条动态！", ShadowToast.getTextOfLatestToast());
        assertEquals("1", likes.getText().toString());
    }

    /** Logged out, the feed asks to log in, and its button leads to the me tab. */
    @Test
    public void loggedOutFeedLeadsToLogin() {
        // The logged-out flag is set before the app starts, so the feed opens with the login panel
        // shown and the list gone.
        UserInfoUtil.setIsLoginout(RuntimeEnvironment.getApplication(), 2);
        MainActivity main = AppRunner.startApp();
        Activity feed = Community.tab(main, 3);
        View login = feed.findViewById(R.id.action_login_ll);
        assertEquals(View.VISIBLE, login.getVisibility());
        assertEquals(View.GONE, feed.findViewById(R.id.action_listview).getVisibility());
        login.findViewById(R.id.gift_login_btn).performClick();
        AppRunner.until(() -> main.getTabHost().getCurrentTab() == 4);
    }

    /** A second page of the feed comes with a tap on the list's end. */
    @Test
    public void feedLoadsTheNextPage() {
        // Fifteen extra posts by player 10005 are added through the API before start, so the first
        // page fills to 17 entries, the last at position 16.
        for (int gid = 1; gid <= 15; gid++) {
            AppRunner.api("msg/trend/share", "{\"uid\":10005,\"gid\":" + gid + ",\"content\":\"racer share " + gid + "\"}");
        }
        Activity feed = Community.tab(Community.startAsXiaoming(), 3);
        ListView list = feed.findViewById(R.id.action_listview);
        AppRunner.until(() -> list.getAdapter().getCount() == 17);
        Community.waitText(feed, "racer share");
        list.setSelection(16);
        AppRunner.until(() -> list.getLastVisiblePosition() == 16);
        // The last child is the list's end row; tapping it asks for the next page, after which the
        // count grows past 17.
        list.getChildAt(list.getChildCount() - 1).performClick();
        AppRunner.until(() -> list.getAdapter().getCount() > 17);
        list.setSelection(list.getAdapter().getCount() - 1);
        Community.waitText(feed, "坦克大作战双人模式来了");
    }

    /** My own posts, from the me tab; the count is kept. */
    @Test
    public void myPostsFromTheMeTab() {
        MainActivity main = Community.startAsXiaoming();
        Community.tab(main, 4).findViewById(R.id.user_info_action_btn).performClick();
        Activity mine = Community.next();
        assertTrue(mine instanceof ActionListActivity);
        Community.waitText(mine, "坦克大作战双人模式来了");
        // The other post must not be listed among mine, and the stored user info keeps a post
        // count of 1.
        assertEquals(null, Community.find(mine.getWindow().getDecorView(), "消灭星星太上瘾了"));
        assertEquals(1, UserInfoUtil.getUserInfo(RuntimeEnvironment.getApplication()).mTrendNum);
    }

    /** Players near the place the phone reports, nearest first. */
    @Test
    public void playersNearby() {
        Activity feed = Community.tab(Community.startAsXiaoming(), 3);
        // The coordinates are given as a GPS fix only once the nearby page is shown and a listener
        // is registered.
        View near = Community.nearby(feed, 31.2310, 121.4740);
        View nearest = Community.waitText(feed, near, "飙车达人");
        View row = Community.rowOf(nearest);
        assertEquals("73m", ((TextView) row.findViewById(R.id.user_distance)).getText().toString());
        // The nearest player's row sits at position 1 of its list.
        assertEquals(1, ((ListView) row.getParent()).getPositionForView(row));
        String state = AppRunner.serverState(Community.XIAOMING);
        // The reported latitude was also stored on the server for xiaoming; the state text serves
        // as the failure message.
        assertTrue(state, state.contains("\"latitude\":31.231"));
    }

    private static boolean liked(long author) {
        // Fetches the author's posts and looks for a like time of 1 in the raw JSON text.
        return AppRunner.api("msg/trend/trendlist", "{\"uid\":" + author + ",\"type\":0}").contains("\"lovetime\":1");
    }
}
