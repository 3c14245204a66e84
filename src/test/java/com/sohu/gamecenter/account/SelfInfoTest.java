/*
 * Checks the me tab of SelfInfoActivity against the server's user record and the locally saved
 * account. It then clicks each entry and checks which activity the click started. Each started
 * intent is launched before the next click, so a target screen that fails to start also fails the
 * test.
 */
package com.sohu.gamecenter.account;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.sohu.gamecenter.AppRunner;
import com.sohu.gamecenter.R;
import com.sohu.gamecenter.player.Action.ActionListActivity;
import com.sohu.gamecenter.player.Message.MessageMainActivity;
import com.sohu.gamecenter.player.PersonalInfo.AttentionListActivity;
import com.sohu.gamecenter.player.PersonalInfo.DownLoadManageActivity;
import com.sohu.gamecenter.player.PersonalInfo.EditSelfInfoActivity;
import com.sohu.gamecenter.player.PersonalInfo.FunListActivity;
import com.sohu.gamecenter.player.PersonalInfo.SelfInfoActivity;
import com.sohu.gamecenter.player.PersonalInfo.UpdateManagerActivity;
import com.sohu.gamecenter.player.PersonalInfo.WeiboBindActivity;
import com.sohu.gamecenter.player.model.UserInfo;
import com.sohu.gamecenter.ui.CollectedAppListActivity;
import com.sohu.gamecenter.ui.MainActivity;
import com.sohu.gamecenter.ui.TreasureListActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.sohu.gamecenter.AppTestRunner;

/** My profile, the me tab: what it shows and where its entries lead. */
@RunWith(AppTestRunner.class)
public class SelfInfoTest {

    @Test
    public void meTabShowsTheProfileAndItsEntriesOpenTheirScreens() throws Exception {
        MainActivity main = Account.startWithDeviceAccount();
        SelfInfoActivity me = Account.meTab(main);
        UserInfo user = Account.saved();
        // The server record is looked up by the saved account's id, so both describe the same
        // user.
        JSONObject server = AppRunner.serverUser(user.mId);

        assertEquals(server.getString("nickname"), Account.text(me, R.id.user_name));
        assertEquals(String.valueOf(server.getInt("score")), Account.text(me, R.id.user_info_gold_text));
        // The attention count shown equals the length of the server's follows array.
        assertEquals(String.valueOf(server.getJSONArray("follows").length()), Account.text(me, R.id.user_info_attention_text));
        // The badge is the sum of three counts from the saved account: for example 2 invites, 1
        // comment and 0 notices show "3".
        assertEquals(String.valueOf(user.mNewInviteNum + user.mNewCommNum + user.mNewNoticeNum),
                Account.text(me, R.id.frame_num_text));

        // Each row pairs a view id with the activity class a click on it must start.
        Object[][] entries = {
            {R.id.user_info_message, MessageMainActivity.class},
            {R.id.user_info_treasure, TreasureListActivity.class},
            {R.id.user_info_collect, CollectedAppListActivity.class},
            {R.id.user_info_download, DownLoadManageActivity.class},
            {R.id.user_info_update, UpdateManagerActivity.class},
            {R.id.user_info_bind, WeiboBindActivity.class},
            {R.id.user_info_operate_button, EditSelfInfoActivity.class},
            {R.id.user_info_fun_btn, FunListActivity.class},
            {R.id.user_info_attention_btn, AttentionListActivity.class},
            {R.id.user_info_action_btn, ActionListActivity.class},
        };
        for (Object[] entry : entries) {
            // The casts are needed because the table holds its ids and classes as Object.
            me.findViewById((Integer) entry[0]).performClick();
            Intent started = AppRunner.nextStarted();
            // Compared by name, because the intent's component holds class names, not classes.
            assertEquals(((Class<?>) entry[1]).getName(), started.getComponent().getClassName());
            AppRunner.launch(started);
        }
    }

    @Test
    public void pointsLeadToTheGiftsTab() {
        MainActivity main = Account.startWithDeviceAccount();
        Account.meTab(main).findViewById(R.id.user_info_grade).performClick();
        // Tab index 1 is taken to be the gifts tab; the switch is awaited rather than asserted at
        // once.
        AppRunner.until(() -> main.getTabHost().getCurrentTab() == 1);
    }
}
