/*
 * Drives the password screen, UserInfoAmendPasswordActivity, which sets or recovers a password by
 * an SMS the phone sends. The tests reach that screen from three entries: the me tab's
 * set-password item, its logout button and the login view's forgot-password button. The helper
 * send types the password and clicks, then fires the message's sent report and posts its text to
 * the server's sms/uplink endpoint, as the network would. Each test then waits for the screen to
 * finish and checks the toast, the locally saved account, the logout flag from UserInfoUtil and
 * the server's user record.
 */
package com.sohu.gamecenter.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.sohu.gamecenter.AppRunner;
import com.sohu.gamecenter.R;
import com.sohu.gamecenter.player.PersonalInfo.SelfInfoActivity;
import com.sohu.gamecenter.player.PersonalInfo.UserInfoAmendPasswordActivity;
import com.sohu.gamecenter.player.PersonalInfo.UserInfoUtil;
import com.sohu.gamecenter.ui.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.sohu.gamecenter.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** Setting and recovering the password by SMS, and the logout that waits for it. */
@RunWith(AppTestRunner.class)
public class PasswordTest {

    /** Types the password and sends; the phone reports the SMS sent and the network hands it to the stand-in. */
    private static ShadowSmsManager.TextSmsParams send(UserInfoAmendPasswordActivity screen, String password)
            throws Exception {
        ((EditText) screen.findViewById(R.id.user_amend_edit)).setText(password);
        // The click must come first: if the screen refuses the password no message is recorded, so
        // sms is null and the next line fails.
        screen.findViewById(R.id.user_amend_btn).performClick();
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        // The SmsManager shadow only records the message, so firing its sent PendingIntent with
        // RESULT_OK is what tells the app the SMS went out.
        sms.getSentIntent().send(screen, Activity.RESULT_OK, null);
        // The condition already holds, so this call is only a pass through AppRunner.until, placed
        // between the sent report and the uplink so the app handles them in that order.
        AppRunner.until(() -> true);
        // Destination and body go to the server unchanged, so the server receives the same spcode
        // number and text the app composed.
        String answer = AppRunner.call("POST", "sms/uplink?to=" + sms.getDestinationAddress(), sms.getText());
        // The server's reply is the failure message, so a refused uplink shows what the server
        // said.
        assertTrue(answer, answer.contains("\"ok\""));
        return sms;
    }

    @Test
    public void passwordIsSetBySmsFromTheMeTab() throws Exception {
        MainActivity main = Account.startWithDeviceAccount();
        long uid = Account.saved().mId;
        SelfInfoActivity me = Account.meTab(main);
        me.findViewById(R.id.user_info_setpass).performClick();
        UserInfoAmendPasswordActivity screen = Account.follow(UserInfoAmendPasswordActivity.class);
        // The spcode is read from the server's API, so the assertion ties the button label to the
        // number the server expects the SMS at.
        String spcode = new JSONObject(AppRunner.api("user/check/getspcode", "{}")).getJSONObject("data").getString("spcode");
        assertEquals(spcode, Account.text(screen, R.id.user_amend_btn));

        // "abc123" mixes letters and digits, which the screen accepts; the last test here shows a
        // hyphen is refused.
        ShadowSmsManager.TextSmsParams sms = send(screen, "abc123");
        AppRunner.until(screen::isFinishing);

        assertEquals(spcode, sms.getDestinationAddress());
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // From this entry the flag from getIsLoginout stays 0; only the logout entry below moves
        // it to 2.
        assertEquals(1, Account.saved().mSetpass);
        assertEquals(0, UserInfoUtil.getIsLoginout(RuntimeEnvironment.getApplication()));
        assertEquals(1, AppRunner.serverUser(uid).getInt("is_setpass"));
        // getJSONObject throws when the login answer has no data object, so this line fails the
        // test if the new password does not log in.
        new JSONObject(AppRunner.api("user/userinfo/login", "{\"loginname\":\"" + uid + "\",\"passwd\":\"abc123\"}"))
                .getJSONObject("data");
    }

    @Test
    public void aPasswordOfOtherCharactersIsRefusedBeforeAnySms() {
        MainActivity main = Account.startWithDeviceAccount();
        Account.meTab(main).findViewById(R.id.user_info_setpass).performClick();
        UserInfoAmendPasswordActivity screen = Account.follow(UserInfoAmendPasswordActivity.class);
        ((EditText) screen.findViewById(R.id.user_amend_edit)).setText("ab-12");
        screen.findViewById(R.id.user_amend_btn).performClick();

        assertEquals(screen.getString(R.string.user_amend_letter), ShadowToast.getTextOfLatestToast());
        // Null means the screen rejected the input before composing any SMS.
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
    }

    @Test
    public void logoutWithoutPasswordSetsOneBySmsThenShowsTheLoginView() throws Exception {
        MainActivity main = Account.startWithDeviceAccount();
        SelfInfoActivity me = Account.meTab(main);
        me.findViewById(R.id.self_info_exit_button).performClick();
        UserInfoAmendPasswordActivity screen = Account.follow(UserInfoAmendPasswordActivity.class);
        // The default -1 tells a missing extra apart from the 0 this entry passes.
        assertEquals(0, screen.getIntent().getIntExtra("loginOut", -1));
        assertEquals(0, UserInfoUtil.getIsLoginout(RuntimeEnvironment.getApplication()));

        send(screen, "pass1234");
        AppRunner.until(screen::isFinishing);
        Account.comeBack(main);

        // After the SMS the flag becomes 2 and the me tab switches to its login view.
        assertEquals(2, UserInfoUtil.getIsLoginout(RuntimeEnvironment.getApplication()));
        assertTrue(Account.shows(me, R.id.user_login_btn));
    }

    @Test
    public void forgottenPasswordIsRecoveredBySmsFromTheLoginView() throws Exception {
        // The device id is set before registering, so the server account created below matches
        // this phone.
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setDeviceId("356938035643809");
        long uid = new JSONObject(AppRunner.api("user/device/register",
                "{\"deviceinfo\":{\"imei\":\"356938035643809\"}}")).getJSONObject("data").getLong("uid");
        // The user is registered only on the server and the app starts logged out, so this
        // password is recovered rather than set.
        MainActivity main = Account.startLoggedOut();
        SelfInfoActivity me = Account.meTab(main);
        me.findViewById(R.id.user_login_forget_pw_btn).performClick();
        UserInfoAmendPasswordActivity screen = Account.follow(UserInfoAmendPasswordActivity.class);

        send(screen, "found1234");
        AppRunner.until(screen::isFinishing);

        assertEquals("密码已找回，请重新登陆！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, AppRunner.serverUser(uid).getInt("is_setpass"));
    }
}
