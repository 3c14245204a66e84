package com.sohu.gamecenter.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.sohu.gamecenter.AppRunner;
import com.sohu.gamecenter.R;
import com.sohu.gamecenter.player.PersonalInfo.EditNameActivity;
import com.sohu.gamecenter.player.PersonalInfo.EditNickNameActivity;
import com.sohu.gamecenter.player.PersonalInfo.EditSelfInfoActivity;
import com.sohu.gamecenter.player.PersonalInfo.EditUserDecActivity;
import com.sohu.gamecenter.player.PersonalInfo.SelfInfoActivity;
import com.sohu.gamecenter.ui.MainActivity;
import com.sohu.gamecenter.ui.dialog.WaitDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.sohu.gamecenter.AppTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Editing the profile from the me tab: names checked at the server, signature, gender, birthday. */
@RunWith(AppTestRunner.class)
public class EditProfileTest {

    /**
     * Set by editScreen, so they hold values only in tests that call it first.
     */
    private MainActivity mMain;
    private long mUid;

    private EditSelfInfoActivity editScreen() {
        mMain = Account.startWithDeviceAccount();
        mUid = Account.saved().mId;
        // The operate button on the me tab starts the edit screen; follow checks the started class
        // and launches it.
        Account.meTab(mMain).findViewById(R.id.user_info_operate_button).performClick();
        return Account.follow(EditSelfInfoActivity.class);
    }

    /** Opens an item's editor, types the value and saves. */
    private static <T extends Activity> T type(EditSelfInfoActivity edit, int item, Class<T> editor, int field, String value) {
        // Returns without waiting: a refused value leaves the editor open, and callers check
        // toasts and isFinishing themselves.
        edit.findViewById(item).performClick();
        T screen = Account.follow(editor);
        ((EditText) screen.findViewById(field)).setText(value);
        screen.findViewById(R.id.title_save_button).performClick();
        return screen;
    }

    /** The editor's result goes back to the edit screen, as the system hands it on. */
    private static void returnResult(EditSelfInfoActivity edit, Activity screen) {
        // Waits until the editor has called finish, so its result code and intent are set;
        // receiveResult then hands them to the edit screen's onActivityResult, with the editor's
        // intent as the request.
        AppRunner.until(screen::isFinishing);
        shadowOf(edit).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private static String shown(Activity screen, int item) {
        // Each profile item is a row holding a frametext_result view, and the value shown is read
        // from that child.
        return ((TextView) screen.findViewById(item).findViewById(R.id.frametext_result)).getText().toString();
    }

    @Test
    public void aFreeNicknameIsSavedWithItsReward() {
        EditSelfInfoActivity edit = editScreen();
        // The suffix is the user id modulo 100000, e.g. id 1234567 gives 昵称34567.
        String nick = "昵称" + (mUid % 100000);
        returnResult(edit, type(edit, R.id.user_nick_name, EditNickNameActivity.class, R.id.nick_name_edit, nick));
        // Waits on the server first, so the displayed value and the reward checks below come after
        // the app's save completed.
        AppRunner.until(() -> nick.equals(AppRunner.serverUser(mUid).optString("nickname")));

        assertEquals(nick, shown(edit, R.id.user_nick_name));
        // Waits for the app to handle the reward's reply: a toast of the start (a location
        // failure, say) may already be there.
        AppRunner.until(() -> Account.saved().mScore != 0);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith("+10"));
        assertEquals(10, Account.saved().mScore);
        assertEquals(nick, Account.text(mMain, R.id.main_more_top_text));
    }

    @Test
    public void aTakenUserNameIsRefusedAndTheScreenStays() {
        EditSelfInfoActivity edit = editScreen();
        EditNameActivity screen = type(edit, R.id.user_name, EditNameActivity.class, R.id.name_edit, "xiaoming");
        AppRunner.until(() -> ShadowToast.getLatestToast() != null);

        assertEquals(screen.getString(R.string.check_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // The server's username stays empty: nothing was saved for this user.
        assertEquals("", AppRunner.serverUser(mUid).optString("username"));
    }

    @Test
    public void aMalformedUserNameIsRefusedBeforeAnyCheck() {
        EditSelfInfoActivity edit = editScreen();
        // 1ab is refused on the phone: the toast is there at once without waiting, and the latest
        // dialog is not a WaitDialog, so no check was shown as running.
        EditNameActivity screen = type(edit, R.id.user_name, EditNameActivity.class, R.id.name_edit, "1ab");

        assertEquals("请检查您输入的用户名！", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog() instanceof WaitDialog);
    }

    @Test
    public void aNewUserNameIsSaved() {
        EditSelfInfoActivity edit = editScreen();
        // Appending the user id gives a name that no other user holds, e.g. player10003.
        String name = "player" + mUid;
        returnResult(edit, type(edit, R.id.user_name, EditNameActivity.class, R.id.name_edit, name));
        AppRunner.until(() -> name.equals(AppRunner.serverUser(mUid).optString("username")));

        assertEquals(name, shown(edit, R.id.user_name));
        // The saved user's mName follows the new user name too.
        assertEquals(name, Account.saved().mName);
    }

    @Test
    public void theSignatureIsEditedStraightFromTheMeTab() {
        MainActivity main = Account.startWithDeviceAccount();
        long uid = Account.saved().mId;
        SelfInfoActivity me = Account.meTab(main);
        me.findViewById(R.id.user_info_sign_text).performClick();
        EditUserDecActivity screen = Account.follow(EditUserDecActivity.class);
        ((EditText) screen.findViewById(R.id.user_dec_edit)).setText("周末组队");
        screen.findViewById(R.id.title_save_button).performClick();
        // Here the editor's result goes straight to the me tab, which started it, without waiting
        // for the editor to finish.
        shadowOf(me).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        AppRunner.until(() -> "周末组队".equals(AppRunner.serverUser(uid).optString("signature")));

        assertEquals("周末组队", Account.text(me, R.id.user_info_sign_text));
        // The signature edit also earns points; the test waits until the saved score reaches
        // exactly 10.
        AppRunner.until(() -> Account.saved().mScore == 10);
    }

    @Test
    public void signatureGenderAndBirthdayAreSaved() throws Exception {
        EditSelfInfoActivity edit = editScreen();
        returnResult(edit, type(edit, R.id.user_dec, EditUserDecActivity.class, R.id.user_dec_edit, "只玩坦克"));

        edit.findViewById(R.id.user_sex).performClick();
        AlertDialog gender = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 is 女, which the server stores as gender 1.
        shadowOf(gender).clickOnItem(1);
        gender.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A choice that was cancelled is forgotten: OK on the reopened dialog keeps 女.
        AppRunner.until(() -> "女".equals(shown(edit, R.id.user_sex)));
        edit.findViewById(R.id.user_sex).performClick();
        AlertDialog cancelled = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 is picked and then cancelled, so it must not replace the confirmed 女.
        shadowOf(cancelled).clickOnItem(0);
        cancelled.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRunner.until(() -> !cancelled.isShowing());
        edit.findViewById(R.id.user_sex).performClick();
        // OK with no new pick must keep the last confirmed value.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        edit.findViewById(R.id.user_birthday).performClick();
        DatePickerDialog birthday = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, so 4 is May and the server stores 2001-05-09.
        birthday.updateDate(2001, 4, 9);
        birthday.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The birthday is the last change made, so the checks below start once it has reached the
        // server.
        AppRunner.until(() -> "2001-05-09".equals(AppRunner.serverUser(mUid).optString("birthday")));

        assertEquals("只玩坦克", AppRunner.serverUser(mUid).getString("signature"));
        assertEquals(1, AppRunner.serverUser(mUid).getInt("gender"));
        assertEquals("女", shown(edit, R.id.user_sex));
        assertEquals("2001-05-09", shown(edit, R.id.user_birthday));
    }
}
