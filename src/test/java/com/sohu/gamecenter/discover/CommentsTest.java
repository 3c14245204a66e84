/*
 * Tests for the comments tab, index 1, of a game's detail page. openComments opens the page from
 * the home tab and waits for the first comments. send types into the comment box and taps send.
 * install adds a bare PackageInfo to the shadow package manager, because posting requires the game
 * to be installed. The tests cover paging to the end, posting, the checks for installed game,
 * blank text and length, and applauding. The applause is checked against the server's comment
 * list.
 */
package com.sohu.gamecenter.discover;

import static com.sohu.gamecenter.discover.Screens.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.sohu.gamecenter.AppRunner;
import com.sohu.gamecenter.R;
import com.sohu.gamecenter.model.Comment;
import com.sohu.gamecenter.player.PersonalInfo.UserInfoUtil;
import com.sohu.gamecenter.ui.AppDetailActivity;
import com.sohu.gamecenter.ui.view.HorizonScrollTabWidget;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.sohu.gamecenter.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The comments tab of a game's detail page: reading, posting and applauding. */
@RunWith(AppTestRunner.class)
public class CommentsTest {

    private AppDetailActivity mDetail;
    private ListView mList;

    /** Opens the game's detail page from the home tab and shows its comments. */
    private void openComments(int gid) {
        // Stores the page and its list in fields for send and the tests to use.
        mDetail = DetailTest.openFromHome(gid);
        Screens.tapTab(mDetail, 1);
        HorizonScrollTabWidget tabs = (HorizonScrollTabWidget) mDetail.findViewById(R.id.horizon_scroll_tab_widget);
        mList = (ListView) tabs.getTabContentByIndex(1).findViewById(android.R.id.list);
        // Waits until at least one comment row is shown, so the tests can read item 0 at once.
        Screens.until(mDetail, () -> rows(mList) > 0);
    }

    private void send(String text) {
        ((EditText) mDetail.findViewById(R.id.discuss_edit)).setText(text);
        mDetail.findViewById(R.id.discuss_send).performClick();
    }

    private static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void commentsPageAtTheEnd() {
        openComments(9);
        // The first page holds 15 comments. After load-more there are 18, and getCount is 19
        // because the footer row is counted too.
        assertEquals(15, rows(mList));
        assertEquals("道具有点贵", ((Comment) mList.getItemAtPosition(0)).mContent);
        Screens.tapLoadMore(mList);
        AppRunner.until(() -> rows(mList) == 18);
        assertEquals(19, mList.getCount());
        assertEquals(mDetail.getString(R.string.load_no_more), Screens.footerText(mList));
    }

    @Test
    public void postACommentOnAnInstalledGame() {
        install("org.example.game.tankbattle");
        openComments(1);
        String text = "周末和朋友一起通关了";
        send(text);
        AppRunner.until(() -> text.equals(((Comment) mList.getItemAtPosition(0)).mContent));
        assertTrue(ShadowToast.showedToast(mDetail.getString(R.string.toast_feedback_success)));
        assertEquals(UserInfoUtil.getUserInfo(mDetail).mNickName, ((Comment) mList.getItemAtPosition(0)).mNickName);
        // The new comment joins the three already listed, making 4.
        assertEquals(4, rows(mList));
    }

    @Test
    public void commentNeedsTheGameInstalledAndAShortText() {
        openComments(3);
        send("好玩");
        assertEquals(mDetail.getString(R.string.toast_no_install), ShadowToast.getTextOfLatestToast());

        // Once the game is installed, the install check passes and the blank text is rejected
        // instead.
        install("org.example.game.herolegend");
        send("   ");
        assertEquals(mDetail.getString(R.string.toast_no_discuss_content), ShadowToast.getTextOfLatestToast());

        EditText edit = (EditText) mDetail.findViewById(R.id.discuss_edit);
        // Fills the box with 140 characters, then appends one more. The length stays 140, so the
        // extra character was refused and the toast names the limit.
        edit.setText(new String(new char[140]).replace('\0', '好'));
        edit.append("玩");
        assertEquals(140, edit.length());
        assertEquals(mDetail.getString(R.string.toast_discuss_character_max, 140), ShadowToast.getTextOfLatestToast());
        // None of the rejected attempts added a comment; the list still shows its 2.
        assertEquals(2, rows(mList));
    }

    @Test
    public void applaudAComment() throws Exception {
        openComments(3);
        Comment first = (Comment) mList.getItemAtPosition(0);
        int before = first.mSupport;
        mList.getAdapter().getView(0, null, mList).findViewById(R.id.support_area).performClick();
        AppRunner.until(() -> ShadowToast.showedToast(mDetail.getString(R.string.support_successful)));
        // The same Comment object read before the click is checked, so its count must have risen
        // by one in place.
        assertEquals(before + 1, first.mSupport);
        JSONArray stored = new JSONObject(AppRunner.api("res/gamecomm/commlist", "{\"gid\": 3}")).getJSONArray("data");
        // top stays at -1 when no stored comment has this id, which fails the check below. The
        // server is expected to keep the applause count in top_time.
        int top = -1;
        for (int i = 0; i < stored.length(); i++) {
            if (stored.getJSONObject(i).getInt("commid") == first.mId) {
                top = stored.getJSONObject(i).getInt("top_time");
            }
        }
        assertEquals(before + 1, top);
    }
}
