package com.sohu.gamecenter.gifts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sohu.gamecenter.AppRunner;
import com.sohu.gamecenter.R;
import com.sohu.gamecenter.model.GiftInfo;
import com.sohu.gamecenter.player.PersonalInfo.UserInfoUtil;
import com.sohu.gamecenter.player.model.UserInfo;
import com.sohu.gamecenter.ui.MainActivity;
import com.sohu.gamecenter.ui.dialog.WarnDialog;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What the gift tests share: a user's start, the tabs, list rows, dialogs and the server's side. */
final class Gifts {

    static final long XIAOMING = 10001;
    /** A tall phone, so that the lists show all their rows. */
    static final String SCREEN = "w360dp-h1600dp";

    private Gifts() {
    }

    static MainActivity startAsXiaoming() {
        return AppRunner.startAs("xiaoming", "ming123", XIAOMING);
    }

    static UserInfo user() {
        return UserInfoUtil.getUserInfo(RuntimeEnvironment.getApplication());
    }

    /** Switches the main screen to the tab and gives its activity. */
    static Activity tab(MainActivity main, int index) {
        main.getTabHost().setCurrentTab(index);
        AppRunner.until(() -> true);
        return main.getLocalActivityManager().getCurrentActivity();
    }
    /** Waits until the list shows the gift's row, and gives that row. */
    static View row(ListView list, int giftId) {
        View[] found = new View[1];
        AppRunner.until(() -> (found[0] = shownRow(list, giftId)) != null);
        return found[0];
    }

    private static View shownRow(ListView list, int giftId) {
        Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof GiftInfo && ((GiftInfo) item).mId == giftId) {
                return list.getChildAt(i - list.getFirstVisiblePosition());
            }
        }
        return null;
    }

    /** Taps the list's row of the gift. */
    static void tapRow(ListView list, int giftId) {
        View row = row(list, giftId);
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Waits for the question dialog with the message, and gives it. */
    static WarnDialog warnDialog(int messageId) {
        String message = RuntimeEnvironment.getApplication().getString(messageId);
        WarnDialog[] found = new WarnDialog[1];
        AppRunner.until(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof WarnDialog && d.isShowing()
                        && message.equals(text(d.getWindow().getDecorView(), R.id.message))) {
                    found[0] = (WarnDialog) d;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Presses the dialog's positive button. */
    static void confirm(Dialog dialog) {
        dialog.findViewById(R.id.button1).performClick();
        AppRunner.until(() -> !dialog.isShowing());
    }

    /** Waits for the next screen the app starts, checks its class and launches it. */
    static <T extends Activity> T follow(Class<T> cls) {
        Intent[] next = new Intent[1];
        AppRunner.until(() -> (next[0] = AppRunner.nextStarted()) != null);
        assertNotNull(next[0]);
        assertEquals(cls.getName(), next[0].getComponent().getClassName());
        return cls.cast(AppRunner.launch(next[0]));
    }

    /** The stand-in server's stored user. */
    static int serverScore(long uid) {
        return AppRunner.serverUser(uid).optInt("score");
    }
}
