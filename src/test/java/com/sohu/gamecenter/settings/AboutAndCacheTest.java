/*
 * Tests of the slide menu's clear-cache and about items, and of the about screen opened from the
 * list screen's options menu. The cache test lists the stored answer files before clearing and
 * checks that each is gone after the success toast. Both about tests expect the name and a version
 * built from about_version, "V1.0_" and the channel_id integer.
 */
package com.sohu.gamecenter.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.sohu.gamecenter.AppRunner;
import com.sohu.gamecenter.R;
import com.sohu.gamecenter.ui.AboutActivity;
import com.sohu.gamecenter.ui.AppListActivity;
import com.sohu.gamecenter.ui.MainActivity;
import com.sohu.gamecenter.ui.dialog.AboutDialog;
import com.sohu.gamecenter.ui.util.MenuHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.sohu.gamecenter.AppTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** The slide menu's clear cache and about, and the about screen of the list screen's options menu. */
@RunWith(AppTestRunner.class)
public class AboutAndCacheTest {

    @Test
    public void clearCacheFromTheSlideMenu() {
        MainActivity main = AppRunner.startApp();
        // The files are listed before the click, as they cannot be found afterwards; the list must
        // be non-empty or the loop below would prove nothing.
        List<File> stored = Screens.files(Screens.answers());
        assertFalse(stored.isEmpty());
        main.findViewById(R.id.slidemenu_more_clear_cache).performClick();
        AppRunner.until(() -> ShadowToast.showedToast(main.getString(R.string.toast_clear_cache_success)));
        for (File answer : stored) {
            assertFalse(answer.getPath(), answer.exists());
        }
    }

    @Test
    public void aboutDialogShowsTheVersionAndChannel() {
        MainActivity main = AppRunner.startApp();
        main.findViewById(R.id.slidemenu_more_about).performClick();
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about instanceof AboutDialog && about.isShowing());
        assertEquals(main.getString(R.string.app_name), text(about.findViewById(R.id.name)));
        assertEquals(main.getString(R.string.about_version) + "V1.0_" + main.getResources().getInteger(R.integer.channel_id),
                text(about.findViewById(R.id.version)));
    }

    @Test
    public void aboutScreenFromTheOptionsMenu() {
        AppRunner.startApp();
        // The list screen is launched directly with the extras that give it a header and a title.
        Activity list = AppRunner.launch(new Intent().setClassName("com.sohu.gamecenter", AppListActivity.class.getName())
                .putExtra("extra_show_header", true).putExtra("extra_title", "list"));
        shadowOf(list).clickMenuItem(MenuHandler.MI_ABOUT);
        // A started activity is only recorded as an intent, so the about screen is launched here
        // from that intent.
        Intent next = AppRunner.nextStarted();
        assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());
        Activity about = AppRunner.launch(next);
        assertEquals(about.getString(R.string.app_name), text(about.findViewById(R.id.name)));
        assertEquals(about.getString(R.string.about_version) + "V1.0_" + about.getResources().getInteger(R.integer.channel_id),
                text(about.findViewById(R.id.version)));
    }

    /**
     * Casts to TextView; an id that points at another kind of view fails with ClassCastException.
     */
    private static String text(Object view) {
        return ((TextView) view).getText().toString();
    }
}
