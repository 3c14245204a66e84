package com.sohu.gamecenter.start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.sohu.gamecenter.AppRunner;
import com.sohu.gamecenter.R;
import com.sohu.gamecenter.ui.MainActivity;
import com.sohu.gamecenter.ui.WelcomeActivity;

import org.robolectric.RuntimeEnvironment;


/** What the start tests look at on the screen. */
final class Screens {

    private Screens() {
    }

    /** The launcher's intent, as the home screen sends it. */
    static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), WelcomeActivity.class.getName());
    }

    /** Waits for the next screen the app starts. */
    static Intent awaitStarted() {
        final Intent[] next = new Intent[1];
        AppRunner.until(() -> (next[0] = AppRunner.nextStarted()) != null);
        return next[0];
    }

    static boolean shows(View view, String text) {
        return AppRunner.shows(view, text);
    }

    static boolean shows(Activity activity, String text) {
        return AppRunner.shows(activity.getWindow().getDecorView(), text);
    }

    static Dialog dialogShowing(String text) {
        return AppRunner.dialogShowing(text);
    }

    /** Taps the tab's icon in the bottom bar and gives the tab's activity. */
    static Activity clickTab(MainActivity main, int index) {
        main.getTabHost().getTabWidget().getChildTabViewAt(index).findViewById(R.id.tab_icon).performClick();
        AppRunner.until(() -> main.getTabHost().getCurrentTab() == index);
        return main.getLocalActivityManager().getCurrentActivity();
    }
}
