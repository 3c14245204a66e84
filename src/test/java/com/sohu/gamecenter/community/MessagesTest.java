/*
 * Seeds fourteen invites from user 10005 to user 10001 through the test server API, then starts
 * the app as Xiaoming and reads the unread total from stored user info. It checks that the me
 * tab's message view shows that total, then opens the message box. There it pages the invite list
 * to its end and visits the comments and notifications tabs. It finishes by checking that the
 * stored unread counts sum to zero and that the badge is gone after the main screen resumes. Each
 * step relies on the state left by the one before, so the order matters.
 */
package com.sohu.gamecenter.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.view.View;
import android.widget.ListView;

import com.sohu.gamecenter.AppRunner;
import com.sohu.gamecenter.R;
import com.sohu.gamecenter.player.Message.MessageMainActivity;
import com.sohu.gamecenter.player.PersonalInfo.UserInfoUtil;
import com.sohu.gamecenter.player.model.UserInfo;
import com.sohu.gamecenter.ui.MainActivity;
import com.sohu.gamecenter.ui.view.HorizonScrollTabWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.sohu.gamecenter.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** My messages: invites in pages, likes, notices, and the counts on the me tab. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = Community.SCREEN)
public class MessagesTest {

    /** The three kinds of messages; once read, their count on the me tab goes. */
    @Test
    public void readMyMessages() {
        // Game ids 1 through 14 make fourteen separate invites, with contents "race 1" to "race
        // 14". They are sent before the app starts, so the counts read after login already include
        // them.
        for (int gid = 1; gid <= 14; gid++) {
            AppRunner.api("msg/invite/batchsend", "{\"uid\":10005,\"gid\":" + gid
                    + ",\"content\":\"race " + gid + "\",\"receive_uids\":[{\"receive_uid\":10001}]}");
        }
        MainActivity main = Community.startAsXiaoming();
        Activity me = Community.tab(main, 4);
        UserInfo user = UserInfoUtil.getUserInfo(RuntimeEnvironment.getApplication());
        int unread = user.mNewInviteNum + user.mNewCommNum + user.mNewNoticeNum;
        // This is a lower bound, not an exact count, because the stored number may include invites
        // other than the fourteen sent above.
        assertTrue(user.mNewInviteNum >= 16);
        View messages = me.findViewById(R.id.user_info_message);
        // The wait only returns once the view shows the total. Comparing its text with the total
        // then confirms the exact string, for example "20" for 16 invites plus 4 others.
        assertEquals(String.valueOf(unread), Community.waitText(me, messages, String.valueOf(unread)).getText().toString());

        messages.performClick();
        Activity box = Community.next();
        assertTrue(box instanceof MessageMainActivity);
        HorizonScrollTabWidget tabs = box.findViewById(R.id.horizon_scroll_tab_widget);
        View invites = tabs.getTabContentByIndex(0);
        Community.waitText(box, invites, "三国国战缺人，快来");
        ListView list = invites.findViewById(android.R.id.list);
        // Before the list is paged, the oldest invite's text is not yet in the list.
        assertEquals(null, Community.find(invites, "一起来玩消灭星星吧"));
        // Scrolling to the last row and waiting until it is laid out ensures that getChildAt finds
        // it among the visible children.
        list.setSelection(list.getCount() - 1);
        AppRunner.until(() -> list.getLastVisiblePosition() == list.getCount() - 1);
        // Clicking the last visible row brings in the next page, and the older invite's text then
        // appears.
        list.getChildAt(list.getChildCount() - 1).performClick();
        Community.waitText(box, invites, "一起来玩消灭星星吧");

        // The tabs are switched by their titles. untilDrawn then waits until tab content 1 or 2
        // holds the row text.
        Community.tap(Community.waitText(box, "Comments"));
        Community.untilDrawn(box, () -> Community.find(tabs.getTabContentByIndex(1), "坦克大作战双人模式来了") != null);
        Community.tap(Community.waitText(box, "Notifications"));
        Community.untilDrawn(box, () -> Community.find(tabs.getTabContentByIndex(2), "本周前十") != null);

        // User info is read again after all three kinds have been viewed. A zero sum shows that
        // viewing each kind cleared its own count.
        user = UserInfoUtil.getUserInfo(RuntimeEnvironment.getApplication());
        assertEquals(0, user.mNewInviteNum + user.mNewCommNum + user.mNewNoticeNum);
        box.finish();
        // Back on the main screen, as the system resumes it.
        Instrumentation system = ReflectionHelpers.callInstanceMethod(RuntimeEnvironment.getActivityThread(),
                "getInstrumentation");
        // Pausing and then resuming main through the Instrumentation runs its onResume, which
        // rereads the counts; without it the old badge text would stay on screen.
        system.callActivityOnPause(main);
        system.callActivityOnResume(main);
        // The message view must no longer contain the total it showed before.
        assertEquals(null, Community.find(messages, String.valueOf(unread)));
    }
}
