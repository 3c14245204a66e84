/*
 * Tests work the main screen does in the background at start: uploading the location, storing the
 * SMS number, reporting the last session and turning pushes into notifications. Each test starts
 * the app through AppRunner, and most wait for Device.awaitUser before checking the server's
 * record or the app's preferences, since the work is asynchronous. The push helpers send a push
 * broadcast, read the posted notification and launch its saved intent to see which screen and tab
 * it opens.
 */
package com.sohu.gamecenter.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.content.SharedPreferences;

import com.sohu.gamecenter.AppRunner;
import com.sohu.gamecenter.R;
import com.sohu.gamecenter.player.Message.MessageMainActivity;
import com.sohu.gamecenter.player.PersonalInfo.FunListActivity;
import com.sohu.gamecenter.player.model.UserInfo;
import com.sohu.gamecenter.ui.MainActivity;
import com.sohu.gamecenter.ui.view.HorizonScrollTabWidget;
import com.sohu.vgo.VgoPlatform;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.sohu.gamecenter.AppTestRunner;
import org.robolectric.shadows.ShadowNotification;

/** What the main screen does in the background at start and resume. */
@RunWith(AppTestRunner.class)
public class StartWorkTest {

    @Test
    public void theLocationIsUploaded() {
        LocationManager locations = (LocationManager) Device.app().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(39.99);
        here.setLongitude(116.31);
        here.setTime(System.currentTimeMillis());
        // The location is simulated before start so that it is available when the app starts.
        shadowOf(locations).simulateLocation(here);
        AppRunner.startApp();
        long uid = Device.awaitUser().mId;
        // Both coordinates are compared exactly, so the app must pass them on without rounding.
        AppRunner.until(() -> AppRunner.serverUser(uid).optDouble("latitude") == 39.99);
        assertEquals(116.31, AppRunner.serverUser(uid).optDouble("longitude"), 0);
    }

    @Test
    public void theSmsServiceNumberIsStored() {
        MainActivity main = AppRunner.startApp();
        // the stand-in's number (data/accounts.json)
        AppRunner.until(() -> "10690000123456".equals(PreferenceManager.getDefaultSharedPreferences(main)
                .getString("sms_code", null)));
    }

    @Test
    public void theLastSessionsTimeIsReportedAtTheNextStart() throws Exception {
        MainActivity main = AppRunner.startApp();
        long uid = Device.awaitUser().mId;
        // Two back presses end the session, and the start and end times stored in preferences are
        // read afterwards.
        main.onBackPressed();
        main.onBackPressed();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        // The times are kept in milliseconds and reported in seconds, so 1500000000123 becomes
        // 1500000000.
        String session = "\"start_time\":" + prefs.getLong("gamecenter_start_time", 0) / 1000
                + ",\"end_time\":" + prefs.getLong("gamecenter_end_time", 0) / 1000;
        AppRunner.startApp();
        // The server state is searched for this exact JSON text, so field order and the missing
        // spaces must match what the app sends.
        AppRunner.until(() -> AppRunner.serverState(0).contains("\"type\":\"online\",\"body\":{\"uid\":" + uid
                + ",\"onlineinfo\":[{\"uid\":" + uid + "," + session + "}]}"));
    }

    @Test
    public void aPushBecomesANotificationThatOpensItsScreen() throws Exception {
        AppRunner.startApp();
        UserInfo user = Device.awaitUser();
        // the push binding: the server knows this installation's push client
        AppRunner.until(() -> VgoPlatform.getInstance().vgoGetClitentId()
                .equals(AppRunner.serverUser(user.mId).optString("push_device")));

        // after the welcome notice (type 1) posted at registration, each push opens its own tab
        push(2, "Someone commented on your post");
        Notification comment = notification("Someone commented on your post");
        assertEquals(MessageMainActivity.class.getName(), openedBy(comment));
        // A type 2 push opens tab 1 of the messages screen and type 4 opens tab 0, while type 3
        // opens the fans list instead.
        assertEquals(1, shownTab(comment));
        push(4, "Come and play with me");
        assertEquals(0, shownTab(notification("Come and play with me")));
        push(3, "You have a new fan");
        assertEquals(FunListActivity.class.getName(), openedBy(notification("You have a new fan")));
    }

    private static void push(int type, String content) throws Exception {
        // The push carries title, content and type inside data, wrapped with status "ok" and sent
        // as one JSON string extra.
        JSONObject data = new JSONObject().put("title", "Game center").put("content", content).put("type", type);
        Device.app().sendBroadcast(new Intent(VgoPlatform.ACTION_PUSH_MSG)
                .putExtra(VgoPlatform.EXTRA_MSG_DATA, new JSONObject().put("status", "ok").put("data", data).toString()));
        // This wait's condition is already true, so it only gives the broadcast's handling a turn
        // before the notification is read.
        AppRunner.until(() -> true);
    }

    private static Notification notification(String text) {
        NotificationManager manager = (NotificationManager) Device.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Every push is read from notification id 1, so each one replaces the last and only the
        // newest is checked.
        Notification shown = shadowOf(manager).getNotification(1);
        ShadowNotification shadow = shadowOf(shown);
        assertEquals("Game center", shadow.getContentTitle().toString());
        assertEquals(text, shadow.getContentText().toString());
        return shown;
    }

    /** The tab of the messages screen that the notification opens. */
    private static int shownTab(Notification notification) {
        // Launching the saved intent builds the messages screen, and its tab widget shows which
        // tab the intent selected.
        Activity box = AppRunner.launch(shadowOf(notification.contentIntent).getSavedIntent());
        return ((HorizonScrollTabWidget) box.findViewById(R.id.horizon_scroll_tab_widget)).getCurrentTabIndex();
    }

    private static String openedBy(Notification notification) {
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        // Each notification's intent must carry isNotification set to true, or the test fails
        // here.
        assertTrue(opened.getBooleanExtra("isNotification", false));
        return opened.getComponent().getClassName();
    }
}
