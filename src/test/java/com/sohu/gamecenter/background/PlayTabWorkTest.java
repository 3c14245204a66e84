/*
 * Tests background work around the games of the play tab. Each test installs the fruit game
 * through AppRunner, starts the app and waits for the device account. It then opens tab 2 and
 * waits until NativeGameDao records the game. The first test drives the update notification with
 * time-tick, screen-on and boot broadcasts, resetting the stored date in between. The second
 * reports a running task with the game on top and waits for its play count to rise by one.
 */
package com.sohu.gamecenter.background;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.sohu.gamecenter.AppRunner;
import com.sohu.gamecenter.R;
import com.sohu.gamecenter.SohuNotification;
import com.sohu.gamecenter.player.PersonalInfo.UpdateManagerActivity;
import com.sohu.gamecenter.player.db.NativeGameDao;
import com.sohu.gamecenter.service.NotificationService;
import com.sohu.gamecenter.ui.MainActivity;
import com.sohu.gamecenter.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.sohu.gamecenter.AppTestRunner;
import org.robolectric.shadows.ShadowNotification;

import java.util.Collections;

/** The background work around the play tab's games: the daily update notification, after a restart too, and the play counter. */
@RunWith(AppTestRunner.class)
public class PlayTabWorkTest {

    private static final String GAME = "org.example.game.fruitlink";

    @Test
    public void onceADayTheNewVersionsOfMyGamesAreNotified() {
        // Installed at version 1, the game is expected to have a newer version, so the
        // notification counts one game.
        AppRunner.install(GAME, 1);
        openPlayTab();
        // A time tick triggers the day's check, and the notification is then awaited with services
        // running.
        Device.app().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        NotificationManager manager = (NotificationManager) Device.app().getSystemService(Context.NOTIFICATION_SERVICE);
        AppRunner.untilWithServices(() -> shadowOf(manager).getNotification(SohuNotification.NI_UPDATE) != null);

        Notification shown = shadowOf(manager).getNotification(SohuNotification.NI_UPDATE);
        ShadowNotification shadow = shadowOf(shown);
        assertEquals(Device.app().getString(R.string.notification_update_message, 1), shadow.getContentText().toString());
        // Tapping the notification opens the update manager.
        assertEquals(UpdateManagerActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        // later the same day, nothing is asked again
        Device.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // This wait's condition is already true, so it only lets the screen-on broadcast be
        // handled; the loop then drains every started service and fails if any is the notification
        // service.
        AppRunner.until(() -> true);
        Intent started;
        while ((started = shadowOf(Device.app()).getNextStartedService()) != null) {
            assertEquals(false, started.getComponent().getClassName().equals(NotificationService.class.getName()));
        }

        // A day later the phone restarts: the boot starts the check again.
        PreferenceUtil.getInstance(Device.app()).putSharedLong("last_notification_date", 0);
        manager.cancelAll();
        Device.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppRunner.untilWithServices(() -> shadowOf(manager).getNotification(SohuNotification.NI_UPDATE) != null);
    }

    @Test
    public void aGameComingToTheFrontCountsAPlay() {
        AppRunner.install(GAME, 7);
        openPlayTab();
        NativeGameDao games = new NativeGameDao(Device.app());
        // before is read after the play tab has recorded the game, so the check is relative to
        // that count.
        int before = games.query(GAME).mPlayNum;
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // The top activity matches the launcher component that AppRunner.install registers for the
        // game.
        task.topActivity = new ComponentName(GAME, GAME + ".MainActivity");
        ActivityManager am = (ActivityManager) Device.app().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
        // The wait needs exactly one more play, so counting the same task twice would make it
        // fail.
        AppRunner.untilWithServices(() -> games.query(GAME).mPlayNum == before + 1);
    }

    /** Starts the app and opens the play tab, which takes the installed games as the player's. */
    private static MainActivity openPlayTab() {
        MainActivity main = AppRunner.startApp();
        // The account must exist before tab 2, the play tab, is opened.
        Device.awaitUser();
        main.getTabHost().setCurrentTab(2);
        AppRunner.until(() -> new NativeGameDao(Device.app()).query(GAME) != null);
        return main;
    }
}
