/*
 * Robolectric tests of the sliding menu, with real draw traversals switched on around each test so
 * the menu's scrolling advances frame by frame. openMenu taps the title-bar button and waits until
 * the scroll offset equals menuWidth. The first test fakes the phone and SD-card storage
 * statistics and checks the user header, the rounded avatar and both capacity bars. It also checks
 * that the header and a tap on the uncovered strip close the menu. The second test checks that
 * each entry starts its declared activity and that the about, clear-cache and update-check entries
 * react.
 */
package com.sohu.gamecenter.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sohu.gamecenter.AppRunner;
import com.sohu.gamecenter.R;
import com.sohu.gamecenter.player.PersonalInfo.DownLoadManageActivity;
import com.sohu.gamecenter.player.PersonalInfo.UpdateManagerActivity;
import com.sohu.gamecenter.player.PersonalInfo.UserInfoUtil;
import com.sohu.gamecenter.slidemenu.SlidingMenuView;
import com.sohu.gamecenter.ui.ApkManageActivity;
import com.sohu.gamecenter.ui.ApplicationMoveActivity;
import com.sohu.gamecenter.ui.FeedbackActivity;
import com.sohu.gamecenter.ui.MainActivity;
import com.sohu.gamecenter.ui.SettingActivity;
import com.sohu.gamecenter.ui.UninstallManageActivity;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.sohu.gamecenter.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

/** The slide menu behind the title bar's "more" button. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlideMenuTest {

    private final Context mApp = RuntimeEnvironment.getApplication();

    @Before
    public void drawFrames() {
        // the menu slides in as the frames are drawn
        ShadowView.setUseRealDrawTraversals(true);
    }

    @After
    public void stopDrawingFrames() {
        ShadowView.setUseRealDrawTraversals(false);
    }

    private static int menuWidth(SlidingMenuView menu) {
        // The open offset leaves a fifth of the width uncovered, with integer division. For
        // example, a width of 480 gives 480 - 96 = 384.
        return menu.getWidth() - menu.getWidth() / 5;
    }

    private static SlidingMenuView openMenu(MainActivity main) {
        SlidingMenuView menu = (SlidingMenuView) main.findViewById(R.id.sliding_menu_view);
        main.findViewById(R.id.main_title_more_button).performClick();
        // The menu counts as open only once the animated scroll reaches its full offset.
        AppRunner.until(() -> menu.getScrollX() == menuWidth(menu));
        return menu;
    }

    @Test
    public void menuShowsTheUserAndTheStorage() {
        // phone: 1000 blocks, 250 free; SD card: 1000 blocks, 600 free
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 250, 250);
        // The card must count as mounted, or its bar and label are not shown.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 600, 600);
        MainActivity main = AppRunner.startApp();
        SlidingMenuView menu = openMenu(main);

        TextView name = (TextView) main.findViewById(R.id.main_more_top_text);
        ImageView avatar = (ImageView) main.findViewById(R.id.main_more_icon_iv);
        AppRunner.until(() -> UserInfoUtil.getUserInfo(mApp) != null
                && UserInfoUtil.getUserInfo(mApp).mNickName.equals(name.getText().toString()));
        // the avatar from the stand-in, rounded by the image loader
        AppRunner.until(() -> avatar.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
        assertEquals(75, ((ProgressBar) main.findViewById(R.id.mobile_capacity_progressbar)).getProgress());
        assertEquals(40, ((ProgressBar) main.findViewById(R.id.sdcard_capacity_progressbar)).getProgress());
        // The SD-card label shows only because the card was mounted above.
        assertTrue(Screens.shows(main, mApp.getString(R.string.sdcard)));

        // the header opens the "me" tab and closes the menu
        main.findViewById(R.id.main_more_top_back).performClick();
        AppRunner.until(() -> menu.getScrollX() == 0);
        assertEquals(4, main.getTabHost().getCurrentTab());

        // a tap on the uncovered left fifth closes the menu too
        openMenu(main);
        long t = SystemClock.uptimeMillis();
        // x = 10 lies inside the left fifth that the open menu leaves uncovered.
        main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
        AppRunner.until(() -> menu.getScrollX() == 0);
    }

    @Test
    public void eachEntryOpensItsScreen() {
        MainActivity main = AppRunner.startApp();
        openMenu(main);
        // no SD card: only the phone's bar
        assertFalse(Screens.shows(main, mApp.getString(R.string.sdcard)));
        // This array and screens run in the same order: entry i must start screens[i].
        int[] entries = { R.id.slidemenu_more_download, R.id.slidemenu_more_update, R.id.slidemenu_more_uninstall,
                R.id.slidemenu_more_apk_manager, R.id.slidemenu_more_application_rm, R.id.slidemenu_more_settings,
                R.id.slidemenu_more_feedback };
        Class<?>[] screens = { DownLoadManageActivity.class, UpdateManagerActivity.class, UninstallManageActivity.class,
                ApkManageActivity.class, ApplicationMoveActivity.class, SettingActivity.class, FeedbackActivity.class };
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            Intent started = AppRunner.nextStarted();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // the manifest declares it
            assertNotNull(mApp.getPackageManager().resolveActivity(started, 0));
        }

        main.findViewById(R.id.slidemenu_more_about).performClick();
        assertNotNull(Screens.dialogShowing(mApp.getString(R.string.menu_about)));

        main.findViewById(R.id.slidemenu_more_clear_cache).performClick();
        String cleared = mApp.getString(R.string.toast_clear_cache_success);
        AppRunner.until(() -> cleared.equals(ShadowToast.getTextOfLatestToast()));

        // the stand-in has a newer client: the check ends in the update offer
        main.findViewById(R.id.slidemenu_more_check_update).performClick();
        String waiting = mApp.getString(R.string.dialog_check_update_wait_message);
        assertNotNull(Screens.dialogShowing(waiting));
        String available = mApp.getString(R.string.dialog_check_update_available_message);
        // The waiting dialog must give way to the offer: the offer is showing and the waiting one
        // no longer is.
        AppRunner.until(() -> Screens.dialogShowing(available) != null && Screens.dialogShowing(waiting) == null);
    }
}
