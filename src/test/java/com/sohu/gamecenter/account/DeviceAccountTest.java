package com.sohu.gamecenter.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.sohu.gamecenter.AppRunner;
import com.sohu.gamecenter.R;
import com.sohu.gamecenter.player.PersonalInfo.SelfInfoActivity;
import com.sohu.gamecenter.player.model.UserInfo;
import com.sohu.gamecenter.ui.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.sohu.gamecenter.AppTestRunner;

import java.util.Collections;

/** The device account: registered on the first start, refreshed later. */
@RunWith(AppTestRunner.class)
public class DeviceAccountTest {

    @Test
    public void firstStartRegistersTheDeviceAndPostsTheWelcomeNotice() throws Exception {
        MainActivity main = Account.startWithDeviceAccount();
        UserInfo user = Account.saved();
        // The server's record for the same id: its nickname must match the saved one, and the
        // server must count the user as online.
        JSONObject server = AppRunner.serverUser(user.mId);

        assertEquals(server.getString("nickname"), user.mNickName);
        assertTrue(user.mKey.length() > 0);
        assertTrue(server.getBoolean("online"));
        assertEquals(user.mNickName, Account.text(main, R.id.main_more_top_text));
        NotificationManager notices = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Index 0 is the first notification posted, which must carry the system notice title.
        Notification notice = shadowOf(notices).getAllNotifications().get(0);
        assertEquals("系统通知", notice.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue(notice.extras.getCharSequence(Notification.EXTRA_TEXT).length() > 0);
    }

    @Test
    public void theProfileIsRefreshedWhenTheScreenComesOn() {
        MainActivity main = Account.startWithDeviceAccount();
        long uid = Account.saved().mId;
        SelfInfoActivity me = Account.meTab(main);
        // User 10002 follows this user on the server; nothing on the phone changes until the app
        // asks the server again.
        AppRunner.api("relation/attention/addatte", "{\"uid\":10002,\"aid\":" + uid + "}");

        // The activity manager is made to report one task with MainActivity on top, as when the
        // app is in front as the screen comes on.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(main, MainActivity.class);
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        main.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // the saved profile changes first, then the me tab shows it
        AppRunner.until(() -> Account.saved().mFansNum == 1 && "1".equals(Account.text(me, R.id.user_info_fun_text)));

        // Both the fans count and the new-fans badge read 1, from the single follow added above.
        assertEquals("1", Account.text(me, R.id.user_info_fun_text));
        assertEquals("1", Account.text(me, R.id.user_info_new_fans_textview));
    }
}
