/*
 * Checks profiles and follow state as xiaoming, starting from the feed or from the me tab's fans
 * and following lists. Each follow or unfollow is tapped on screen. AppRunner.until then polls
 * follows, which reads xiaoming's follow list from the server state text. The stored follow count
 * mAtteNum is compared with the value read before the change.
 */
package com.sohu.gamecenter.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sohu.gamecenter.AppRunner;
import com.sohu.gamecenter.R;
import com.sohu.gamecenter.player.PersonalInfo.AttentionListActivity;
import com.sohu.gamecenter.player.PersonalInfo.FunListActivity;
import com.sohu.gamecenter.player.PersonalInfo.UserInfoActivity;
import com.sohu.gamecenter.player.PersonalInfo.UserInfoUtil;
import com.sohu.gamecenter.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.sohu.gamecenter.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Other players' profiles, following and unfollowing, the fans and the following lists. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = Community.SCREEN)
public class FollowTest {

    /** A feed author's head opens his profile with his games. */
    @Test
    public void profileFromTheFeedShowsThePlayerAndHisGames() {
        MainActivity main = Community.startAsXiaoming();
        Activity feed = Community.tab(main, 3);
        // Tapping the author's head in the row, not the row itself, opens his profile.
        Community.row(feed, "大伟").findViewById(R.id.head_icon).performClick();
        Activity profile = Community.next();
        assertTrue(profile instanceof UserInfoActivity);
        Community.waitText(profile, "天津");
        Community.waitText(profile, "大伟的游戏");
        Community.waitText(profile, "三国群英");
        Community.waitText(profile, "勇者传说");
    }

    /** My fans; following a fan back from the list, unfollowing him on his profile. */
    @Test
    public void followAFanBackAndUnfollowHimOnHisProfile() {
        MainActivity main = Community.startAsXiaoming();
        Activity me = Community.tab(main, 4);
        me.findViewById(R.id.user_info_fun_btn).performClick();
        Activity fans = Community.next();
        assertTrue(fans instanceof FunListActivity);
        Community.waitText(fans, "莉莉");
        // The count is read before the follow, so the test can check +1 after following and the
        // same value after unfollowing.
        int follows = UserInfoUtil.getUserInfo(RuntimeEnvironment.getApplication()).mAtteNum;
        Community.row(fans, "影之忍").findViewById(R.id.user_fans_attention_btn).performClick();
        // Player 10007 is the fan tapped; the wait ends when the server lists him among xiaoming's
        // follows.
        AppRunner.until(() -> follows(10007));
        assertEquals(follows + 1, UserInfoUtil.getUserInfo(RuntimeEnvironment.getApplication()).mAtteNum);

        Community.clickRow(fans, "影之忍");
        Activity profile = Community.next();
        Community.waitText(profile, "跑酷从未失手");
        // On a profile already followed, the same add button unfollows.
        profile.findViewById(R.id.user_head_add_atten_iv).performClick();
        AppRunner.until(() -> !follows(10007));
        assertEquals(follows, UserInfoUtil.getUserInfo(RuntimeEnvironment.getApplication()).mAtteNum);
    }

    /** The players I follow. */
    @Test
    public void followingListShowsWhomIFollow() {
        MainActivity main = Community.startAsXiaoming();
        Community.tab(main, 4).findViewById(R.id.user_info_attention_btn).performClick();
        Activity list = Community.next();
        assertTrue(list instanceof AttentionListActivity);
        Community.waitText(list, "飙车达人");
        Community.waitText(list, "莉莉");
        // No shown text view may hold that name.
        assertFalse(Community.find(list.getWindow().getDecorView(), "老张") != null);
    }

    private static boolean follows(long uid) {
        String s = AppRunner.serverState(Community.XIAOMING);
        // Cuts the state text from the follows key to the first ']' after it. For
        // "follows":[10002,10007] this leaves "follows":[10002,10007, which contains "10007", so
        // follows(10007) is true.
        String follows = s.substring(s.indexOf("\"follows\""));
        return follows.substring(0, follows.indexOf(']')).contains(String.valueOf(uid));
    }
}
