package com.sohu.gamecenter.account;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.sohu.gamecenter.AppRunner;
import com.sohu.gamecenter.player.PersonalInfo.SelfInfoActivity;
import com.sohu.gamecenter.player.PersonalInfo.UserInfoUtil;
import com.sohu.gamecenter.player.model.UserInfo;
import com.sohu.gamecenter.ui.MainActivity;

import org.robolectric.RuntimeEnvironment;

/** What the account tests share: the me tab, the saved user and the stand-in server's side. */
final class Account {

    private Account() {
    }

    /** The main screen of a phone whose user logged out earlier. */
    static MainActivity startLoggedOut() {
        UserInfoUtil.setIsLoginout(RuntimeEnvironment.getApplication(), 2);
        return AppRunner.startApp();
    }

    /** The main screen once the device account is registered and its profile fetched. */
    static MainActivity startWithDeviceAccount() {
        MainActivity main = AppRunner.startApp();
        AppRunner.until(() -> saved() != null && saved().mName != null);
        return main;
    }

    /** Switches to the me tab. */
    static SelfInfoActivity meTab(MainActivity main) {
        main.getTabHost().setCurrentTab(4);
        AppRunner.until(() -> true);
        return (SelfInfoActivity) main.getLocalActivityManager().getCurrentActivity();
    }

    /** A screen comes back to the front, as when a screen started from it finishes. */
    static void comeBack(Activity screen) {
        Instrumentation system = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
        system.callActivityOnPause(screen);
        system.callActivityOnResume(screen);
        AppRunner.until(() -> true);
    }

    static UserInfo saved() {
        return UserInfoUtil.getUserInfo(RuntimeEnvironment.getApplication());
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static boolean shows(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    /** Waits for the next screen the app starts, checks its class and launches it. */
    static <T extends Activity> T follow(Class<T> cls) {
        Intent[] next = new Intent[1];
        AppRunner.until(() -> (next[0] = AppRunner.nextStarted()) != null);
        if (!cls.getName().equals(next[0].getComponent().getClassName())) {
            throw new AssertionError("started " + next[0]);
        }
        return cls.cast(AppRunner.launch(next[0]));
    }
}
