package com.sohu.gamecenter.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.sohu.gamecenter.AppRunner;
import com.sohu.gamecenter.R;
import com.sohu.gamecenter.player.PlayerRel.SinaWeiboInviteFriendsListActivity;
import com.sohu.gamecenter.player.PlayerRel.TencentWeiboInviteFriendsListActivity;
import com.sohu.gamecenter.wxapi.WeChatManager;
import com.sohu.gamecenter.wxapi.WXEntryActivity;
import com.tencent.weibo.sdk.android.api.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.sohu.gamecenter.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Inviting friends from Sina Weibo, Tencent Weibo and WeChat, through their stand-ins. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = Community.SCREEN)
public class InviteTest {

    /** After signing in to Sina, a friend who plays is followed, one who doesn't is invited. */
    @Test
    public void sinaFriends() {
        Activity hub = PlayersTest.addFriends();
        hub.findViewById(R.id.list_item_sina_weibo_invite_frameitem).performClick();
        AppRunner.until(() -> ShadowToast.getLatestToast() != null);
        Activity friends = Community.next();
        assertTrue(friends instanceof SinaWeiboInviteFriendsListActivity);
        // the first friend is listed too
        Community.waitText(friends, "路过的网友");
        View xiaoyu = Community.row(friends, "小雨天晴");
        Community.waitText(friends, "正在使用");
        xiaoyu.findViewById(R.id.user_fans_attention_btn).performClick();
        AppRunner.until(() -> AppRunner.serverState(Community.XIAOMING).matches(".*\"follows\":\\[[^]]*10004.*"));

        Community.row(friends, "爱旅行的猫").findViewById(R.id.user_fans_attention_btn).performClick();
        AppRunner.until(() -> "邀请发送成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(AppRunner.serverState(0).contains("\"to\":\"sina\""));
    }

    /** With the Tencent Weibo client on the phone, a friend who doesn't play is invited. */
    @Test
    public void tencentFriends() {
        AppRunner.install("com.tencent.WBlog", 1);
        Activity hub = PlayersTest.addFriends();
        hub.findViewById(R.id.list_item_tecent_weibo_invite_frameitem).performClick();
        AppRunner.until(() -> true);
        Activity friends = Community.next();
        assertTrue(friends instanceof TencentWeiboInviteFriendsListActivity);
        Community.waitText(friends, "大伟   正在使用");
        Community.row(friends, "路人甲").findViewById(R.id.user_fans_attention_btn).performClick();
        AppRunner.until(() -> "邀请发送成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(AppRunner.serverState(0).contains("\"to\":\"tencent\""));
    }

    /** A week after signing in to Tencent, the expired token is renewed when the friends are opened again. */
    @Test
    public void expiredTencentTokenIsRenewed() {
        AppRunner.install("com.tencent.WBlog", 1);
        Activity hub = PlayersTest.addFriends();
        hub.findViewById(R.id.list_item_tecent_weibo_invite_frameitem).performClick();
        AppRunner.until(() -> !"".equals(Util.getSharePersistent(hub, "ACCESS_TOKEN")));
        String token = Util.getSharePersistent(hub, "ACCESS_TOKEN");
        Util.saveSharePersistent(hub, "AUTHORIZETIME", String.valueOf(System.currentTimeMillis() / 1000 - 8 * 24 * 3600));
        hub.findViewById(R.id.list_item_tecent_weibo_invite_frameitem).performClick();
        AppRunner.until(() -> !token.equals(Util.getSharePersistent(hub, "ACCESS_TOKEN")));
    }

    /** The link sent to a WeChat friend; WeChat comes back to the app with the answer. */
    @Test
    public void weChatFriend() {
        AppRunner.install("com.tencent.mm", 1);
        // A new process: WeChat's holder is made anew.
        ReflectionHelpers.setStaticField(WeChatManager.class, "sInstance", null);
        Activity hub = PlayersTest.addFriends();
        hub.findViewById(R.id.list_item_tencent_weixin_frameitem).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_share_wx_to_friend).performClick();
        Intent back = AppRunner.nextStarted();
        assertEquals(WXEntryActivity.class.getName(), back.getComponent().getClassName());
        AppRunner.launch(back);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.share_success),
                ShadowToast.getTextOfLatestToast());
    }
}
