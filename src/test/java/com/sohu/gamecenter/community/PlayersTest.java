/*
 * Tests for the add-friends hub, PlayerActivity, reached through the title search button after
 * switching to tab 3. Each test opens one of the hub's entries: a ranking, the players with the
 * same games, the player search, or the phone book. The phone book test registers PhoneBook under
 * the contacts authority. This gives the app three fixed contacts to match against players, to
 * follow or to invite by SMS. It also checks the nearby list before and after a follow to see the
 * change spread.
 */
package com.sohu.gamecenter.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.sohu.gamecenter.AppRunner;
import com.sohu.gamecenter.R;
import com.sohu.gamecenter.player.PersonalInfo.UserInfoActivity;
import com.sohu.gamecenter.player.PlayerRel.PlayerActivity;
import com.sohu.gamecenter.player.PlayerRel.PlayerInterestsActivity;
import com.sohu.gamecenter.player.PlayerRel.PlayerRankingActivity;
import com.sohu.gamecenter.ui.MainActivity;
import com.sohu.gamecenter.ui.SearchPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.sohu.gamecenter.AppTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Add friends: the rankings, players with the same games, the player search. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = Community.SCREEN)
public class PlayersTest {

    /**
     * Starts as Xiaoming, switches to tab 3 and opens the hub from the title search button. Each
     * test here starts from this hub.
     */
    static Activity addFriends() {
        MainActivity main = Community.startAsXiaoming();
        Community.tab(main, 3);
        main.findViewById(R.id.main_title_search_button).performClick();
        Activity hub = Community.next();
        assertTrue(hub instanceof PlayerActivity);
        return hub;
    }

    /** The ranking kinds; a ranking lists me first, then the players by score. */
    @Test
    public void scoreRanking() {
        Activity hub = addFriends();
        // waitText waits until the ranking kind's label is drawn; tapping it opens that ranking.
        Community.tap(Community.waitText(hub, "积分达人"));
        Activity ranking = Community.next();
        assertTrue(ranking instanceof PlayerRankingActivity);
        View me = Community.row(ranking, "小明");
        View top = Community.row(ranking, "大伟");
        // Both rows belong to the same ListView, so their positions can be compared: me first at
        // 0, the top scorer at 1.
        ListView list = (ListView) me.getParent();
        assertEquals(0, list.getPositionForView(me));
        assertEquals(1, list.getPositionForView(top));
        assertEquals("3300积分", ((android.widget.TextView) top.findViewById(R.id.player_ranking_des)).getText().toString());
    }

    /** Players who play my games. */
    @Test
    public void playersWithTheSameGames() {
        Activity hub = addFriends();
        hub.findViewById(R.id.list_item_play_type_frameitem).performClick();
        Activity same = Community.next();
        assertTrue(same instanceof PlayerInterestsActivity);
        Community.waitText(same, "影之忍");
        Community.waitText(same, "1款共同游戏");
        // A player who shares none of my games must not appear in the list.
        assertEquals(null, Community.find(same.getWindow().getDecorView(), "老张"));
    }

    /** The hot players, a nickname search, a found player's profile. */
    @Test
    public void searchPlayersByNickname() {
        Activity hub = addFriends();
        hub.findViewById(R.id.list_item_play_near_frameitem).performClick();
        Activity search = Community.next();
        assertTrue(search instanceof SearchPlayerActivity);
        AppRunner.until(() -> ((ListView) search.findViewById(R.id.hot_keyword_listView)).getChildCount() > 0);
        EditText edit = search.findViewById(R.id.search_edit);
        // A query of only spaces is ignored, and the result area stays hidden.
        edit.setText("  ");
        search.findViewById(R.id.search_btn).performClick();
        assertEquals(View.GONE, search.findViewById(R.id.search_result_aera).getVisibility());
        // a new search while one is still on its way takes its place
        edit.setText("大伟");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        edit.setText("魔女");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Only the second query can produce the "小魔女" row, which shows that the first search was
        // replaced.
        Community.clickRow(search, "小魔女");
        Activity profile = Community.next();
        assertTrue(profile instanceof UserInfoActivity);
        Community.waitText(profile, "魔法学院首批学员");
    }

    /**
     * The phone book, after the consent; a contact who plays is followed (and the nearby list
     * learns it), one who doesn't is invited by SMS.
     */
    @Test
    public void phoneBookFriends() {
        // The provider must be registered before the app starts, so that its contacts queries
        // reach PhoneBook.
        Robolectric.setupContentProvider(PhoneBook.class, "com.android.contacts");
        MainActivity main = Community.startAsXiaoming();
        Activity dynamic = Community.tab(main, 3);
        View near = Community.nearby(dynamic, 23.13, 113.26);
        // Before the follow, the nearby row's button shows the not-yet-followed drawable.
        View mageNear = Community.rowOf(Community.waitText(dynamic, near, "小魔女"));
        assertEquals(R.drawable.user_fans_n_attens, Community.image(mageNear.findViewById(R.id.user_fans_attention_btn)));
        main.findViewById(R.id.main_title_search_button).performClick();
        Activity hub = Community.next();
        hub.findViewById(R.id.list_item_play_invite_frameitem).performClick();
        // button1 is the consent dialog's confirm button; the phone book opens only after it.
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        AppRunner.until(() -> true);
        Activity book = Community.next();

        // "Mage" is the contact's name in the phone book; the player nickname "小魔女" appears once
        // the app matches the number to a player.
        View mage = Community.row(book, "Mage");
        Community.waitText(book, "小魔女");
        mage.findViewById(R.id.pb_operate_imageview).performClick();
        // Following from the phone book must also change the button drawable on the nearby row
        // found earlier.
        AppRunner.until(() -> Community.image(mageNear.findViewById(R.id.user_fans_attention_btn)) == R.drawable.user_fans_attens);
        AppRunner.until(() -> AppRunner.serverState(Community.XIAOMING).contains("10008]"));

        Community.clickRow(book, "Zhang San");
        Intent sms = AppRunner.nextStarted();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The contact's number is used exactly as the provider gives it.
        assertEquals("smsto:13912345678", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains("http://"));
    }

    /** The phone's contacts: one number a row, as the data/phones table gives them. */
    public static class PhoneBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Every query gets the same three rows, whatever the URI, selection or order.
         * MatrixCursor.addRow throws IllegalArgumentException unless the projection has exactly
         * four columns, matching the id, name, number and key order of each row.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[] {1, "Lily", "13800000002", "lily"});
            c.addRow(new Object[] {2, "Mage", "+8613800000008", "mage"});
            c.addRow(new Object[] {3, "Zhang San", "13912345678", "zhang san"});
            return c;
        }

        /**
         * Only queries are supported; the remaining operations return null or 0.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
