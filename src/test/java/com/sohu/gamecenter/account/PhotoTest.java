/*
 * Changes the avatar and the cover photo from EditSelfInfoActivity. A click opens a dialog whose
 * items pick camera or gallery. The helper answer then plays the system screens' results back in
 * the order the app starts them: first the picked or captured picture, then the cropped bitmap.
 * Each test waits until the server's user record flags the upload. For the camera path,
 * MediaStoreProvider is registered under the MediaStore authority to give the picture file a
 * content address and to record the path it was handed.
 */
package com.sohu.gamecenter.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.sohu.gamecenter.AppRunner;
import com.sohu.gamecenter.R;
import com.sohu.gamecenter.player.PersonalInfo.EditSelfInfoActivity;
import com.sohu.gamecenter.player.PersonalInfo.SelfInfoActivity;
import com.sohu.gamecenter.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.sohu.gamecenter.AppTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The avatar and the cover photo: picked, cropped, uploaded and shown. */
@RunWith(AppTestRunner.class)
public class PhotoTest {

    /** The system's screen started for result hands back its answer. */
    private static Intent answer(Activity caller, String action, Intent result) {
        // This takes the next start-for-result recorded by the shadow, so the calls to answer must
        // follow the app's order of starting screens.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        // Checking the action makes an answer given out of order fail here, instead of feeding a
        // result to the wrong request.
        assertEquals(action, started.intent.getAction());
        // The result is matched to the original intent, so the activity's onActivityResult gets it
        // with RESULT_OK.
        shadowOf(caller).receiveResult(started.intent, Activity.RESULT_OK, result);
        // The request is returned so the caller can check what the app passed on, such as the
        // crop's input.
        return started.intent;
    }

    @Test
    public void avatarFromTheGalleryIsCroppedUploadedAndShown() {
        MainActivity main = Account.startWithDeviceAccount();
        long uid = Account.saved().mId;
        SelfInfoActivity me = Account.meTab(main);
        me.findViewById(R.id.user_info_operate_button).performClick();
        EditSelfInfoActivity edit = Account.follow(EditSelfInfoActivity.class);
        edit.findViewById(R.id.change_head_portrait).performClick();
        // dialog_item2 picks the gallery here, which is why the next answer expects
        // ACTION_GET_CONTENT.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_item2).performClick();

        Uri picture = Uri.parse("content://media/external/images/media/7");
        answer(edit, Intent.ACTION_GET_CONTENT, new Intent().setData(picture));
        // The 300 by 300 size comes back at the end as the width of the shown icon.
        Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        Intent crop = answer(edit, "com.android.camera.action.CROP", new Intent().putExtra("data", cropped));
        // The server flag is awaited first and the toast second, because the toast carries the
        // points the upload earned.
        AppRunner.until(() -> AppRunner.serverUser(uid).optBoolean("has_head"));
        AppRunner.until(() -> ShadowToast.getLatestToast() != null);

        assertEquals(picture, crop.getData());
        // The reward appears as the toast's ending "+20", and the server score of 20 confirms the
        // same points.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith("+20"));
        assertEquals(20, AppRunner.serverUser(uid).optInt("score"));
        Account.comeBack(main);
        // A width of 300 ties the picture on the me tab to the cropped bitmap returned above.
        Bitmap shown = ((BitmapDrawable) ((ImageView) me.findViewById(R.id.user_icon)).getDrawable()).getBitmap();
        assertEquals(300, shown.getWidth());
    }

    /** The phone's media store as far as a camera intent needs it: the picture file gets a content address. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static, so the test can read the argument after the provider instance has handled call;
         * it stays null until call runs.
         */
        static String sScanned;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Whatever method is called, the argument is recorded and the same content address is
            // returned.
            sScanned = arg;
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        @Override
        public boolean onCreate() {
            // Returning true makes the provider usable once it is set up.
            return true;
        }

        /**
         * The remaining operations return null or zero; the tests here rely only on call.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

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

    @Test
    public void coverFromTheCameraIsCroppedAndUploaded() {
        // Mounted external storage lets the camera path create its picture file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The provider is registered before the app starts, so the app's media store calls reach
        // it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        MainActivity main = Account.startWithDeviceAccount();
        long uid = Account.saved().mId;
        Account.meTab(main).findViewById(R.id.user_info_operate_button).performClick();
        EditSelfInfoActivity edit = Account.follow(EditSelfInfoActivity.class);
        edit.findViewById(R.id.change_topic_background).performClick();
        // dialog_item1 picks the camera here, which is why the next answer expects
        // ACTION_IMAGE_CAPTURE.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_item1).performClick();

        // A null result follows the camera's way of writing to the file it was given instead of
        // returning data.
        answer(edit, MediaStore.ACTION_IMAGE_CAPTURE, null);
        Intent crop = answer(edit, "com.android.camera.action.CROP",
                new Intent().putExtra("data", Bitmap.createBitmap(300, 150, Bitmap.Config.ARGB_8888)));
        AppRunner.until(() -> AppRunner.serverUser(uid).optBoolean("has_bg"));

        // The crop receives the file address of the path handed to the provider's call, not the
        // content address the provider returned.
        assertEquals(Uri.fromFile(new File(MediaStoreProvider.sScanned)), crop.getData());
    }
}
