/*
 * Launches the WeChat entry activity with the extras WeChat sends back and checks the app's
 * reaction. A share reply (command type 2) shows a toast chosen by its error code and finishes the
 * entry screen. A type 4 message carries an extInfo string that ends up as the id of a started
 * player screen.
 */
package com.sohu.gamecenter.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.sohu.gamecenter.AppRunner;
import com.sohu.gamecenter.R;
import com.sohu.gamecenter.player.PlayerRel.PlayerActivity;
import com.sohu.gamecenter.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.sohu.gamecenter.AppTestRunner;
import org.robolectric.shadows.ShadowToast;

/** WeChat coming back to the app: a share's answer, and a message from WeChat that asks to show a player. */
@RunWith(AppTestRunner.class)
public class WeChatCallbackTest {

    @Test
    public void aShareAnswerIsToldInAToast() {
        Activity done = fromWeChat(new Intent().putExtra("_wxapi_command_type", 2).putExtra("_wxapi_baseresp_errcode", 0));
        assertEquals(done.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
        assertTrue(done.isFinishing());
        // Each launch makes a new entry activity, and done serves only to read string resources;
        // -2 is checked against the cancel text and -3 against the failed text.
        fromWeChat(new Intent().putExtra("_wxapi_command_type", 2).putExtra("_wxapi_baseresp_errcode", -2));
        assertEquals(done.getString(R.string.share_cancel), ShadowToast.getTextOfLatestToast());
        fromWeChat(new Intent().putExtra("_wxapi_command_type", 2).putExtra("_wxapi_baseresp_errcode", -3));
        assertEquals(done.getString(R.string.share_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMessageFromWeChatOpensThePlayer() {
        Activity entry = fromWeChat(new Intent().putExtra("_wxapi_command_type", 4)
                .putExtra("_wxappextendobject_extInfo", "20001"));
        Intent next = AppRunner.nextStarted();
        // Other screens may be started before the player, so started intents are taken one by one
        // until one names PlayerActivity.
        while (!next.getComponent().getClassName().equals(PlayerActivity.class.getName())) {
            next = AppRunner.nextStarted();
        }
        // The extInfo string "20001" must arrive as the int extra id; the default 0 would show it
        // was missing.
        assertEquals(20001, next.getIntExtra("id", 0));
        assertTrue(entry.isFinishing());
    }

    private static Activity fromWeChat(Intent intent) {
        return AppRunner.launch(intent.setClassName("com.sohu.gamecenter", WXEntryActivity.class.getName()));
    }
}
