/*
 * Tests for the home tab's banner, using the activity that the main screen's LocalActivityManager
 * holds as current. The first test waits for the banner's adapter and checks that item 0 shows a
 * downloaded picture. It then advances the main looper's clock by five seconds and expects the
 * selection to move by one. The second test starts with the server unreachable and waits for the
 * loading area to be hidden. The server is restored in a finally block.
 */
package com.sohu.gamecenter.discover;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;

import com.sohu.gamecenter.AppRunner;
import com.sohu.gamecenter.AppTestRunner;
import com.sohu.gamecenter.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.Duration;

/** The home tab's banner: it shows its pictures and turns by itself, and a failed load takes its spinner away. */
@RunWith(AppTestRunner.class)
public class BannerTest {

    @Test
    public void theBannerTurnsEveryFiveSeconds() {
        Activity home = AppRunner.startApp().getLocalActivityManager().getCurrentActivity();
        Gallery banner = (Gallery) home.findViewById(R.id.banner_gallery);
        AppRunner.until(() -> banner.getAdapter() != null);
        // the first banner is a subject's, and shows its picture (no drawable of the app's own)
        ImageView subject = (ImageView) banner.getAdapter().getView(0, null, banner).findViewById(R.id.start_gallery_iv);
        // getCreatedFromResId returns -1 for a drawable not made from a resource, so the picture
        // must have been decoded from loaded data.
        AppRunner.until(() -> subject.getDrawable() instanceof BitmapDrawable
                && shadowOf(subject.getDrawable()).getCreatedFromResId() == -1);
        int shown = banner.getSelectedItemPosition();
        // idleFor moves the main looper's clock forward five seconds and runs the tasks that come
        // due, so a selection of 0 becomes 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(shown + 1, banner.getSelectedItemPosition());
    }

    @Test
    public void aFailedLoadHidesTheBannersSpinner() {
        AppRunner.serverReachable(false);
        try {
            Activity home = AppRunner.startApp().getLocalActivityManager().getCurrentActivity();
            View spinner = home.findViewById(R.id.banner_loading_area);
            // Polls until the failed load sets the spinner's area to GONE.
            AppRunner.until(() -> spinner.getVisibility() == View.GONE);
        } finally {
            AppRunner.serverReachable(true);
        }
    }
}
