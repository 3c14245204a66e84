/*
 * Robolectric tests of starting from the launcher intent. They cover the splash's shortcut
 * broadcast, the LocalService start and the daily update check, the five-page first-run guide
 * turned by simulated swipes, and the tab the main screen opens on. They also cover a later start
 * on the same day, the launch broadcast, a check repeated after a day, a failed check, and an
 * offline start. Real draw traversals are on around each test so the guide's pages can animate,
 * and the test server is started where its answers are needed.
 */
package com.sohu.gamecenter.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.sohu.gamecenter.AppRunner;
import com.sohu.gamecenter.R;
import com.sohu.gamecenter.local.LocalService;
import com.sohu.gamecenter.ui.GuideViewActivity;
import com.sohu.gamecenter.ui.MainActivity;
import com.sohu.gamecenter.ui.WelcomeActivity;
import com.sohu.gamecenter.ui.view.HorizonScrollLayout;
import com.sohu.gamecenter.util.GlobalUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.sohu.gamecenter.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowView;

import java.util.List;

import standin.GameServer;

/** The launcher start: splash, the first-run guide, and the main screen. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void drawFrames() {
        // the guide's pages slide as the frames are drawn
        ShadowView.setUseRealDrawTraversals(true);
    }

    @After
    public void stopDrawingFrames() {
        ShadowView.setUseRealDrawTraversals(false);
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(mApp);
    }

    /**
     * Counts the shortcut-install broadcasts recorded so far and checks that each carries the
     * app's name. A second shortcut on a later start would make the count 2.
     */
    private int shortcutBroadcasts() {
        int count = 0;
        for (Intent intent : shadowOf(mApp).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) {
                assertEquals(mApp.getString(R.string.app_name), intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
                count++;
            }
        }
        return count;
    }

    /** Drags the pages from right to left, as a finger turns to the next one. */
    private static void swipeToNext(HorizonScrollLayout pages) {
        long t = SystemClock.uptimeMillis();
        float w = pages.getWidth();
        float y = pages.getHeight() / 2f;
        float[] xs = { w * 0.9f, w * 0.6f, w * 0.1f, w * 0.1f };
        int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
        for (int i = 0; i < xs.length; i++) {
            MotionEvent event = MotionEvent.obtain(t, t + 20 * i, actions[i], xs[i], y, 0);
            pages.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    @Test
    public void firstStartGoesThroughSplashAndGuideToMain() {
        GameServer.ensureStarted();
        AppRunner.launch(Screens.launcher());
        Intent next = Screens.awaitStarted();

        // the splash made the home-screen shortcut, started the local scan and asked the stand-in
        assertEquals(1, shortcutBroadcasts());
        Intent service = shadowOf(mApp).getNextStartedService();
        assertEquals(LocalService.class.getName(), service.getComponent().getClassName());
        // The LocalService intent must carry type 100.
        assertEquals(100, service.getIntExtra("type", 0));
        // The stored version code from the check is above the installed one.
        assertTrue(prefs().getInt("client_update_version_code", -1) > GlobalUtil.getVersionCode(mApp));

        assertEquals(GuideViewActivity.class.getName(), next.getComponent().getClassName());
        Activity guide = AppRunner.launch(next);
        HorizonScrollLayout pages = (HorizonScrollLayout) guide.findViewById(R.id.guidePages);
        assertEquals(5, pages.getChildCount());
        // Four swipes turn pages 0 to 4, and the index is awaited after each so that the next drag
        // starts on a settled page.
        for (int page = 1; page < 5; page++) {
            swipeToNext(pages);
            // An effectively final copy, for use in the lambda.
            final int shown = page;
            AppRunner.until(() -> pages.getCurrentIndex() == shown);
        }
        // The start button lives on the fifth page, which the loop has reached.
        guide.findViewById(R.id.guidview_item05_start_btn).performClick();
        next = Screens.awaitStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(guide.isFinishing());

        // the main screen opens on the home tab, and offers the stand-in's newer client
        MainActivity main = (MainActivity) AppRunner.launch(next);
        assertEquals(0, main.getTabHost().getCurrentTab());
        assertNotNull(Screens.dialogShowing(mApp.getString(R.string.dialog_check_update_available_title)));
    }

    @Test
    public void laterStartGoesStraightToMain() {
        AppRunner.startApp();
        // The first start records when it checked for an update.
        long checkTime = prefs().getLong("client_update_checktime", -1);
        assertTrue(checkTime > 0);

        AppRunner.launch(Screens.launcher());
        Intent next = Screens.awaitStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // one shortcut, and no second update check on the same day
        assertEquals(1, shortcutBroadcasts());
        assertEquals(checkTime, prefs().getLong("client_update_checktime", -1));
        // later starts open on the play tab
        assertEquals(2, ((MainActivity) AppRunner.launch(next)).getTabHost().getCurrentTab());
    }

    @Test
    public void aLaunchBroadcastOpensTheSplash() {
        AppRunner.startApp();
        // Drains the intents of the first start so that awaitStarted sees the one the broadcast
        // causes.
        while (AppRunner.nextStarted() != null) {
            // the screens the start opened
        }
        mApp.sendBroadcast(new Intent("sohu.intent.action.LAUNCH"));
        assertEquals(WelcomeActivity.class.getName(), Screens.awaitStarted().getComponent().getClassName());
    }

    @Test
    public void aDayAfterTheLastCheckTheSplashChecksAgain() {
        AppRunner.startApp();
        // One day plus one millisecond earlier, so a whole day has surely passed.
        long dayAgo = System.currentTimeMillis() - 86400001L;
        prefs().edit().putLong("client_update_checktime", dayAgo).commit();

        AppRunner.launch(Screens.launcher());
        Screens.awaitStarted();
        assertTrue(prefs().getLong("client_update_checktime", -1) > dayAgo);
    }

    @Test
    public void failedCheckGoesOnAndIsTriedAgainNextStart() {
        GameServer.ensureStarted();
        // With the server unreachable, the check fails at once. Reachability is restored in
        // finally for later tests.
        AppRunner.serverReachable(false);
        try {
            // the splash times its stay by the wall clock (the app's own classes see the real one)
            long launched = System.currentTimeMillis();
            AppRunner.launch(Screens.launcher());
            assertEquals(GuideViewActivity.class.getName(), Screens.awaitStarted().getComponent().getClassName());
            // on the failure, not after the splash's 20 s limit
            assertTrue(System.currentTimeMillis() - launched < 20000);
        } finally {
            AppRunner.serverReachable(true);
        }
        // No check time is stored after a failure, so the next start checks again.
        assertFalse(prefs().contains("client_update_checktime"));
    }

    @Test
    public void offlineStartGoesOnWithoutTheCheck() {
        ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network means offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        AppRunner.launch(Screens.launcher());
        Intent next = Screens.awaitStarted();

        assertEquals(GuideViewActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(prefs().contains("client_update_checktime"));
        assertFalse(prefs().contains("client_update_version_code"));
        // offline, the main screen opens on the play tab
        next.setClassName(mApp, MainActivity.class.getName());
        assertEquals(2, ((MainActivity) AppRunner.launch(next)).getTabHost().getCurrentTab());
    }
}
