/*
 * Opens game 3's detail page from home, switches to its players tab and waits for the list, using
 * Screens.until so the tab's scroll is drawn to its end. It checks the order of players, follows
 * the first one and confirms the follow on both the server and the local user's following count.
 * It then taps that player's row and checks that the profile screen gets the player's id.
 */
package com.sohu.gamecenter.discover;

import static com.sohu.gamecenter.discover.Screens.rows;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.sohu.gamecenter.AppRunner;
import com.sohu.gamecenter.R;
import com.sohu.gamecenter.player.PersonalInfo.UserInfoActivity;
import com.sohu.gamecenter.player.PersonalInfo.UserInfoUtil;
import com.sohu.gamecenter.player.model.UserInfo;
import com.sohu.gamecenter.ui.AppDetailActivity;
import com.sohu.gamecenter.ui.view.HorizonScrollTabWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.sohu.gamecenter.AppTestRunner;

/** The players tab of a game's detail page: who plays it, following one, opening a profile. */
@RunWith(AppTestRunner.class)
public class GamePlayersTest {

    @Test
    public void playersOfTheGameAndFollowingOne() {
        AppDetailActivity detail = DetailTest.openFromHome(3);
        // Tab index 2 is the players page; its list is looked up after the tap.
        Screens.tapTab(detail, 2);
        HorizonScrollTabWidget tabs = (HorizonScrollTabWidget) detail.findViewById(R.id.horizon_scroll_tab_widget);
        ListView list = (ListView) tabs.getTabContentByIndex(2).findViewById(android.R.id.list);
        // Screens.until draws a frame on each turn, so the tab's scroll animation finishes while
        // the list loads.
        Screens.until(detail, () -> rows(list) > 0);
        // Most plays first.
        UserInfo first = (UserInfo) list.getItemAtPosition(0);
        assertEquals("大伟", first.mNickName);
        assertEquals("小魔女", ((UserInfo) list.getItemAtPosition(1)).mNickName);

        // The local user's id and following count are read before the follow, so the change can be
        // checked against them.
        long uid = Screens.uid();
        int following = UserInfoUtil.getUserInfo(detail).mAtteNum;
        // The row view is built through the adapter, so its follow button can be clicked without
        // the list laying out on screen.
        list.getAdapter().getView(0, null, list).findViewById(R.id.user_fans_attention_btn).performClick();
        // The follow is sent to the server asynchronously; the wait ends once the server lists the
        // player among this user's follows.
        AppRunner.until(() -> Screens.stored(uid, "follows").contains(first.mId));
        assertEquals(following + 1, UserInfoUtil.getUserInfo(detail).mAtteNum);

        // This list has no header, so position 0 is the first player.
        Screens.tapRow(list, 0);
        Intent profile = Screens.started(UserInfoActivity.class);
        assertEquals(first.mId, profile.getLongExtra("userId", 0));
    }
}
