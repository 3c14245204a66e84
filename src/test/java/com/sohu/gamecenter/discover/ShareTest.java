/*
 * Tests sharing a game from its detail page through the popup list that the share button opens.
 * Before each test, a plain-text ACTION_SEND handler is registered with the shadow package
 * manager, and the detail page of game 3 is opened. Row 0 of the list leads to the in-app post
 * screen, which the test fills in, saves, and then checks against the server's trend list. Row 1
 * sends an intent straight to the registered app.
 */
package com.sohu.gamecenter.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sohu.gamecenter.AppRunner;
import com.sohu.gamecenter.R;
import com.sohu.gamecenter.ui.AppDetailActivity;
import com.sohu.gamecenter.ui.ShareCustomActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.sohu.gamecenter.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Sharing a game from its detail page: to the in-app feed, or to another app by ACTION_SEND. */
@RunWith(AppTestRunner.class)
public class ShareTest {

    /**
     * Detail page of game 3, opened fresh before each test; the tests tap its share button and
     * resolve strings through it.
     */
    private AppDetailActivity mDetail;

    @Before
    public void openDetail() {
        // A notes app on the phone that takes shared text.
        ResolveInfo notes = new ResolveInfo();
        // The handler needs an ActivityInfo with a package and a class name; the class name is the
        // component that shareToAnotherApp expects.
        notes.activityInfo = new ActivityInfo();
        notes.activityInfo.packageName = "org.example.notes";
        notes.activityInfo.name = "org.example.notes.ShareActivity";
        notes.activityInfo.applicationInfo = new ApplicationInfo();
        notes.activityInfo.applicationInfo.packageName = "org.example.notes";
        // A non-localized label lets ResolveInfo.loadLabel return this text without looking up any
        // resources.
        notes.nonLocalizedLabel = "便签";
        // The handler is registered against an ACTION_SEND intent with the default category and
        // type text/plain, before the screen opens.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).addCategory(Intent.CATEGORY_DEFAULT).setType("text/plain"), notes);
        // Game id 3, the gid that the feed test and the shared URL both check.
        mDetail = DetailTest.openFromHome(3);
    }

    /** Taps share and gives the list of the popup it shows. */
    private ListView shareTargets() {
        mDetail.findViewById(R.id.button_share).performClick();
        // The popup comes from the application's shadow as the most recent one, and the isShowing
        // assert fails if the click showed nothing.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return (ListView) popup.getContentView().findViewById(R.id.share_list);
    }

    @Test
    public void shareToTheFeed() throws Exception {
        ListView targets = shareTargets();
        // Two rows: the in-app feed, plus the single send handler registered in openDetail.
        assertEquals(2, targets.getAdapter().getCount());
        Screens.tapRow(targets, 0);
        // The tap only records a started intent; launching it brings up the post screen.
        Activity share = AppRunner.launch(Screens.started(ShareCustomActivity.class));
        assertEquals("勇者传说", ((TextView) share.findViewById(R.id.game_name_text)).getText());
        ((EditText) share.findViewById(R.id.content_edit)).setText("这个游戏值得一玩");
        share.findViewById(R.id.title_save_button).performClick();
        // Waits until saving closes the screen, and only then checks for the success toast.
        AppRunner.until(share::isFinishing);
        assertTrue(ShadowToast.showedToast(share.getString(R.string.toast_feedback_success)));

        // Asks the server for this user's trends; entry 0 is read as the post just made, carrying
        // its text and game id 3.
        JSONObject trend = new JSONObject(AppRunner.api("msg/trend/trendlist", "{\"uid\": " + Screens.uid() + "}"))
                .getJSONArray("data").getJSONObject(0);
        assertEquals("这个游戏值得一玩", trend.getString("content"));
        assertEquals(3, trend.getInt("gid"));
    }

    @Test
    public void shareTextStopsAtFiftyCharacters() {
        Screens.tapRow(shareTargets(), 0);
        Activity share = AppRunner.launch(Screens.started(ShareCustomActivity.class));
        EditText edit = (EditText) share.findViewById(R.id.content_edit);
        // A new char array holds 50 '\0' chars, and replace turns each one into the same
        // character.
        edit.setText(new String(new char[50]).replace('\0', '好'));
        edit.setSelection(50);
        // With the cursor at the end, inserting a 51st character must be refused, so the length
        // stays 50.
        edit.getText().insert(edit.getSelectionStart(), "玩");
        assertEquals(50, edit.length());
        // The counter shows the characters still allowed: 50 − 50 = 0.
        assertEquals("0", ((TextView) share.findViewById(R.id.content_num)).getText().toString());
    }

    @Test
    public void shareToAnotherApp() {
        ListView targets = shareTargets();
        Screens.tapRow(targets, 1);
        Intent send = AppRunner.nextStarted();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The sent intent names the registered notes activity as its component, rather than
        // leaving the choice of app open.
        assertEquals("org.example.notes.ShareActivity", send.getComponent().getClassName());
        // The extra text must equal the share_message format filled with the app name, the game's
        // name and the detail URL for gid 3.
        assertEquals(mDetail.getString(R.string.share_message, mDetail.getString(R.string.app_name), "勇者传说",
                "http://localhost:18080/gameapi/res/gamedetail/detail?gid=3"), send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
