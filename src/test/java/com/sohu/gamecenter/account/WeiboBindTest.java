/*
 * Binds and unbinds Sina and Tencent Weibo on WeiboBindActivity. The helper bindScreen starts the
 * app and opens that screen from the me tab, and label reads a row's text. The tests check the
 * label against the bind and unbind strings and read each service's token store:
 * AccessTokenKeeperSina for Sina and the SDK's shared persistent value for Tencent. The
 * expired-token test writes its token before calling bindScreen, so the screen meets it on
 * opening.
 */
package com.sohu.gamecenter.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sohu.gamecenter.AppRunner;
import com.sohu.gamecenter.R;
import com.sohu.gamecenter.player.PersonalInfo.AuthorizeTencentActivity;
import com.sohu.gamecenter.player.PersonalInfo.WeiboBindActivity;
import com.sohu.gamecenter.ui.MainActivity;
import com.sohu.gamecenter.util.AccessTokenKeeperSina;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.weibo.sdk.android.Oauth2AccessToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.sohu.gamecenter.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Binding and unbinding Sina and Tencent Weibo from the me tab. */
@RunWith(AppTestRunner.class)
public class WeiboBindTest {

    /**
     * Each call starts MainActivity again with the device account, so a test calls this once.
     */
    private static WeiboBindActivity bindScreen() {
        MainActivity main = Account.startWithDeviceAccount();
        Account.meTab(main).findViewById(R.id.user_info_bind).performClick();
        return Account.follow(WeiboBindActivity.class);
    }

    /**
     * Both rows hold their label under the same id, bind_tx, so the lookup is scoped to the given
     * row.
     */
    private static String label(WeiboBindActivity screen, int row) {
        return Account.text(screen.findViewById(row), R.id.bind_tx);
    }

    @Test
    public void sinaIsBoundBySsoAndUnboundAfterConfirming() {
        WeiboBindActivity screen = bindScreen();
        assertEquals(screen.getString(R.string.bind), label(screen, R.id.user_info_bind_sina));

        screen.findViewById(R.id.user_info_bind_sina).performClick();
        // Binding finishes later than the click, so the test waits for the label to turn into
        // unbind.
        AppRunner.until(() -> screen.getString(R.string.unbind).equals(label(screen, R.id.user_info_bind_sina)));
        assertTrue(AccessTokenKeeperSina.readAccessToken(screen).isSessionValid());
        assertEquals(screen.getString(R.string.bind_sucess), ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.user_info_bind_sina).performClick();
        // button1 confirms the unbinding dialog; without it the row keeps its bound state.
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        AppRunner.until(() -> screen.getString(R.string.bind).equals(label(screen, R.id.user_info_bind_sina)));
        // After unbinding, the stored Sina token reads back as an empty string.
        assertEquals("", AccessTokenKeeperSina.readAccessToken(screen).getToken());
    }

    @Test
    public void tencentWithoutItsClientIsBoundOnTheWebPage() {
        WeiboBindActivity screen = bindScreen();
        screen.findViewById(R.id.user_info_bind_tencent).performClick();
        AuthorizeTencentActivity web = Account.follow(AuthorizeTencentActivity.class);
        // The web page finishes by itself after authorizing; returning to the bind screen makes it
        // show the new state.
        AppRunner.until(web::isFinishing);
        Account.comeBack(screen);

        assertEquals(screen.getString(R.string.unbind), label(screen, R.id.user_info_bind_tencent));
        assertFalse(Util.getSharePersistent(screen, "ACCESS_TOKEN").isEmpty());
    }

    @Test
    public void anExpiredSinaTokenShowsAsNotBound() {
        // The expiry time set on the next line overrides the one derived from "60", leaving an
        // expiry one second in the past.
        Oauth2AccessToken expired = new Oauth2AccessToken("sina-old", "60");
        expired.setExpiresTime(System.currentTimeMillis() - 1000);
        AccessTokenKeeperSina.keepAccessToken(RuntimeEnvironment.getApplication(), expired);
        WeiboBindActivity screen = bindScreen();

        assertEquals(screen.getString(R.string.bind), label(screen, R.id.user_info_bind_sina));
    }
}
