package com.sohu.gamecenter.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.EditText;

import com.sohu.gamecenter.AppRunner;
import com.sohu.gamecenter.R;
import com.sohu.gamecenter.model.App;
import com.sohu.gamecenter.player.PersonalInfo.SelfInfoActivity;
import com.sohu.gamecenter.player.PersonalInfo.UserInfoUtil;
import com.sohu.gamecenter.player.db.NativeGameDao;
import com.sohu.gamecenter.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.sohu.gamecenter.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Logging in with a user name and password on the me tab, and logging out. */
@RunWith(AppTestRunner.class)
public class LoginTest {

    private static SelfInfoActivity login(MainActivity main, String name, String password) {
        SelfInfoActivity me = Account.meTab(main);
        ((EditText) me.findViewById(R.id.user_login_username_et)).setText(name);
        ((EditText) me.findViewById(R.id.user_login_psw_et)).setText(password);
        me.findViewById(R.id.user_login_btn).performClick();
        return me;
    }

    @Test
    public void loginShowsTheProfileAndSavesTheUsersGames() throws Exception {
        // A game installed before the app starts, with only the package name and version; the test
        // expects this package in NativeGameDao after login.
        PackageInfo tank = new PackageInfo();
        tank.packageName = "org.example.game.tankbattle";
        tank.versionCode = 4;
        tank.applicationInfo = new ApplicationInfo();
        tank.applicationInfo.packageName = tank.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(tank);
        MainActivity main = Account.startLoggedOut();

        SelfInfoActivity me = login(main, "xiaoming", "ming123");
        NativeGameDao dao = new NativeGameDao(RuntimeEnvironment.getApplication());
        // Waits for the stored game list, the last thing the test needs filled.
        AppRunner.until(() -> !dao.getAllGame().isEmpty());

        assertEquals(10001, Account.saved().mId);
        assertEquals(1, UserInfoUtil.getIsLoginout(RuntimeEnvironment.getApplication()));
        assertEquals("小明", Account.text(me, R.id.user_name));
        // The gold text shows the score the server holds for the user, read as an int and compared
        // as text.
        assertEquals(String.valueOf(AppRunner.serverUser(10001).getInt("score")), Account.text(me, R.id.user_info_gold_text));
        App game = dao.getAllGame().get(0);
        assertEquals("org.example.game.tankbattle", game.mPackageName);
        assertEquals("小明", Account.text(main, R.id.main_more_top_text));
    }

    @Test
    public void emptyOrWrongPasswordIsRefused() {
        MainActivity main = Account.startLoggedOut();
        // An empty password is refused with a toast before any request, so the assertion needs no
        // waiting.
        login(main, "xiaoming", "");
        assertEquals("请输入您的账号和密码。", ShadowToast.getTextOfLatestToast());

        SelfInfoActivity me = login(main, "xiaoming", "wrong-pass");
        // The wrong password is answered by the server, so the test waits for the toast to change
        // from the empty-field one.
        AppRunner.until(() -> !"请输入您的账号和密码。".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(Account.shows(me, R.id.user_login_btn));
        // The flag stays at 2: the failed login left the phone logged out.
        assertEquals(2, UserInfoUtil.getIsLoginout(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void logoutReturnsToTheLoginView() throws Exception {
        MainActivity main = Account.startLoggedOut();
        SelfInfoActivity me = login(main, "lily", "lily2013");
        // The exit button shows once the profile view has replaced the login view.
        AppRunner.until(() -> Account.shows(me, R.id.self_info_exit_button));

        me.findViewById(R.id.self_info_exit_button).performClick();
        // Logout counts as done when the server marks lily, id 10002, offline.
        AppRunner.until(() -> !AppRunner.serverUser(10002).optBoolean("online"));

        assertTrue(Account.shows(me, R.id.user_login_btn));
        assertEquals(2, UserInfoUtil.getIsLoginout(RuntimeEnvironment.getApplication()));
        // No saved user remains after logout.
        assertEquals(null, Account.saved());
        assertEquals(me.getString(R.string.please_login), Account.text(main, R.id.main_more_top_text));
    }
}
