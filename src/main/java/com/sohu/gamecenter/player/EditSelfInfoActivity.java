/*
 * Lets the signed-in user edit their own profile: head portrait, topic background, name, nickname,
 * signature, sex and birthday. Each row is a FrameItem whose Integer tag selects a branch in
 * mFramClickListener. Text fields are edited in separate activities and come back through
 * onActivityResult, while sex and birthday are picked in dialogs shown here. Pictures go from
 * camera or gallery to the system crop activity and then to getImageToView, which broadcasts the
 * crop and caches it in IconCache under the picture URL plus "self". Each change goes straight to
 * a UserInfoUtil setter, and the full UserInfoUtil.userInfo is submitted through mCacheManager
 * only when the user leaves by the back key or the title back button.
 */
package com.sohu.gamecenter.player;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.api.RequestInfoFactory;
import com.sohu.gamecenter.cache.RequestInfo;
import com.sohu.gamecenter.cache.exception.CacheException;
import com.sohu.gamecenter.player.model.UserInfo;
import com.sohu.gamecenter.ui.AbsEnhanceListActivity;
import com.sohu.gamecenter.ui.dialog.SingleChoiceDialog;
import com.sohu.gamecenter.ui.view.FrameItem;
import com.sohu.gamecenter.util.IconCache;
import com.sohu.gamecenter.util.ImageUtil;
import com.sohu.gamecenter.util.LogTag;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Acts as the click listener for the title back button, and receives the update request's outcome
 * through the overridden onCacheSuccess and onCacheFailed.
 */
public final class EditSelfInfoActivity extends AbsEnhanceListActivity implements
		View.OnClickListener {

	/**
	 * Values for mChiceType, which records which picture the user chose to change.
	 */
	private static final int PHOTO_TYPE_HEAD_PORTRAIT = 0; // 头像
	private static final int PHOTO_TYPE_TOPIC_BACKGROUND = 1; // 话题背景
	private static final int PHOTO_HEAD_PORTRAIT_WIDTH = 300; // 头像 宽
	private static final int PHOTO_HEAD_PORTRAIT_HEIGHT = 300; // 头像 高

	/**
	 * Request codes 1 to 9 are all distinct, so onActivityResult can route every returning result
	 * by requestCode alone.
	 */
	private static final int PHOTO_REQUEST_TAKEPHOTO_USERICON = 1;// 拍照修改头像
	private static final int PHOTO_REQUEST_GALLERY_USERICON = 2;// 相册中选取修改头像

	private static final int PHOTO_REQUEST_TAKEPHOTO_USERBG = 3;// 拍照修改话题背景
	private static final int PHOTO_REQUEST_GALLERY_USERBG = 4;// 相册中选取修改话题背景

	private static final int PHOTO_REQUEST_USERICON_CUT = 5;// 修改用户图像剪切
	private static final int PHOTO_REQUEST_USERBG_CUT = 6;// 修改背景图像剪切

	/**
	 * Codes 7 to 9 are the request codes of the name, nickname and signature edit activities
	 * started from mFramClickListener.
	 */
	protected static final int REQUEST_NAME_CODE = 7; // 请求修改用户姓名
	protected static final int REQUEST_NICK_NAME = 8; // 请求修改用户昵称
	protected static final int REQUEST_USER_DEC = 9; // 请求修改用户签名

	private ImageButton backButton;
	File file;
	private TextView tittleText;
	private Button saveButton;
	private FrameItem mChangeHeadPortrait;
	private FrameItem mChangeTopicBackground;
	private FrameItem mUserName;
	private FrameItem mUserNickName;
	private FrameItem mUserDec;
	private FrameItem mUserSex;
	private FrameItem mUserBirthday;

	private Drawable userDefaultIcon;

	/**
	 * Holds the last cropped head-portrait bitmap, taken from the crop result's "data" extra.
	 */
	private Bitmap userIcon;

	/**
	 * Holds the circular bitmap shown in the head-portrait row. It is recycled before being
	 * replaced in setUserIcon and again in onDestroy.
	 */
	private Bitmap roundBitmap;

	/**
	 * Tags are stored as Integer objects on each FrameItem in initView and unboxed by
	 * mFramClickListener to choose an action.
	 */
	private final int VIEW_FLAG_CHANGE_HEAD_PORTRAIT = 1;
	private final int VIEW_FLAG_CHANGE_TOPIC_BACKGROUND = 2;
	private final int VIEW_FLAG_USER_NAME = 3;// 用户姓名
	private final int VIEW_FLAG_USER_NICK_NAME = 4; // 昵称
	private final int VIEW_FLAG_USER_DEC = 5;// 描述
	private final int VIEW_FLAG_USER_SEX = 6; // 性别
	private final int VIEW_FLAG_USER_BIRTHDAY = 7; // 生日

	/**
	 * The notify ID given to mCacheManager.register, so the cache callbacks can tell this update
	 * apart from other requests.
	 */
	private final static int CACHE_UPDATE_USER_INFO_ID = 10; // 更新用户资料的缓存ID

	// 用来保存头像和主题背景图片。
	File tempFile = new File(Environment.getExternalStorageDirectory(),
			"/.mSohu" + getPhotoFileName());
	/**
	 * Set by mFramClickListener before the picture dialog opens. It chooses the dialog title and
	 * lets only head-portrait selections continue to cropping in onActivityResult.
	 */
	private int mChiceType;

	/**
	 * 该方法用来初始化控件。
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_edit_self_info);
		userDefaultIcon = getResources().getDrawable(
				R.drawable.user_icon_default);
		initView();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs before initData so the static userInfo that initData reads is loaded again each
		// time the screen returns to the foreground.
		UserInfoUtil.getUserInfo(getApplicationContext());
		initData();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		// Frees the native pixels of the last round avatar, since the view holding it is being
		// torn down.
		if (roundBitmap != null) {
			roundBitmap.recycle();
			roundBitmap = null;
			System.gc();
		}
		super.onDestroy();
	}

	/**
	 * 该方法用来初始化title和各编辑项控件。
	 */
	private void initView() {
		backButton = (ImageButton) findViewById(R.id.title_back_button);
		tittleText = (TextView) findViewById(R.id.text_view_title);
		saveButton = (Button) findViewById(R.id.title_save_button);
		backButton.setOnClickListener(this);

		tittleText.setText("编辑用户资料");
		// No explicit save step exists: edits are stored field by field and uploaded when the user
		// leaves the screen.
		saveButton.setVisibility(View.GONE);
		mChangeHeadPortrait = (FrameItem) findViewById(R.id.change_head_portrait);
		mChangeHeadPortrait.setTag(new Integer(VIEW_FLAG_CHANGE_HEAD_PORTRAIT));
		mChangeHeadPortrait.setOnClickListener(mFramClickListener);
		mChangeHeadPortrait.setImageIconHide();
		// Assumes UserInfoUtil.userInfo is already non-null here, since the getUserInfo call in
		// onResume only runs after onCreate.
		setUserIcon(UserInfoUtil.userInfo, mChangeHeadPortrait.getUserIcon());
		mChangeTopicBackground = (FrameItem) findViewById(R.id.change_topic_background);
		mChangeTopicBackground
				.setTag(new Integer(VIEW_FLAG_CHANGE_TOPIC_BACKGROUND));
		mChangeTopicBackground.setOnClickListener(mFramClickListener);
		mChangeTopicBackground.setImageIconHide();
		setUserbg(UserInfoUtil.userInfo, mChangeTopicBackground.getUserBg());

		mUserName = (FrameItem) findViewById(R.id.user_name);
		mUserName.setTag(new Integer(VIEW_FLAG_USER_NAME));
		mUserName.setOnClickListener(mFramClickListener);

		mUserNickName = (FrameItem) findViewById(R.id.user_nick_name);
		mUserNickName.setTag(new Integer(VIEW_FLAG_USER_NICK_NAME));
		mUserNickName.setOnClickListener(mFramClickListener);

		mUserDec = (FrameItem) findViewById(R.id.user_dec);
		mUserDec.setTag(new Integer(VIEW_FLAG_USER_DEC));
		mUserDec.setOnClickListener(mFramClickListener);

		mUserSex = (FrameItem) findViewById(R.id.user_sex);
		mUserSex.setTag(new Integer(VIEW_FLAG_USER_SEX));
		mUserSex.setOnClickListener(mFramClickListener);

		mUserBirthday = (FrameItem) findViewById(R.id.user_birthday);
		mUserBirthday.setTag(new Integer(VIEW_FLAG_USER_BIRTHDAY));
		mUserBirthday.setOnClickListener(mFramClickListener);

	}

	/**
	 * Looks for the avatar in this order: the locally cropped copy keyed by URL plus "self", the
	 * cache entry for the plain URL, a possibly asynchronous load through getIconCachedDrawable,
	 * and finally the bundled default icon. The result must be a BitmapDrawable for the cast
	 * below, and it is shown as a circular bitmap.
	 */
	private void setUserIcon(UserInfo userInfo, ImageView imageView) {
		Drawable user_icon = IconCache.getIcon(this, userInfo.mIconUrl
				+ "self", true);
		if (user_icon == null) {
			user_icon = IconCache.getIcon(this, userInfo.mIconUrl, true);
			if (user_icon == null) {
				user_icon = getIconCachedDrawable(userInfo.mIconUrl);
			}
			if (user_icon == null) {
				user_icon = getResources().getDrawable(
						R.drawable.user_icon_default);
			}
		}
		if (user_icon != null) {
			// Recycles the previous round bitmap before the field is overwritten, so its pixels
			// are not left unreferenced.
			if (roundBitmap != null) {
				roundBitmap.recycle();
				roundBitmap = null;
				System.gc();
			}
			BitmapDrawable bm = (BitmapDrawable) user_icon;
			roundBitmap = ImageUtil.toRoundBitmap(bm.getBitmap());
			imageView.setImageBitmap(roundBitmap);
			// Detaches the drawable's callback, because the view only uses the extracted bitmap,
			// not the drawable itself.
			user_icon.setCallback(null);
		}
	}

	/**
	 * Uses the same cropped, cached, then loaded lookup as setUserIcon but with no default image.
	 * When nothing is found the view keeps whatever it already shows.
	 */
	private void setUserbg(UserInfo userInfo, ImageView imageView) {
		Drawable user_bg = IconCache
				.getIcon(this, userInfo.mBgPicUrl + "self", true);
		if (user_bg == null) {
			user_bg = IconCache.getIcon(this, userInfo.mBgPicUrl, true);
			if (user_bg == null) {
				user_bg = getIconCachedDrawable(userInfo.mBgPicUrl);
			}
		}
		if (user_bg != null) {
			imageView.setImageDrawable(user_bg);
			user_bg.setCallback(null);
		}
	}

	private void initData() {
		mUserName.setResultText(UserInfoUtil.userInfo.mName);
		mUserNickName.setResultText(UserInfoUtil.userInfo.mNickName);
		mUserDec.setResultText(UserInfoUtil.userInfo.mSign);
		// A stored sex of 0 displays "男". Any other value, not just 1, displays "女".
		mUserSex.setResultText(UserInfoUtil.userInfo.mSex == 0 ? "男" : "女");
		mUserBirthday.setResultText(UserInfoUtil.userInfo.mBirthDay);
		// Seeds the pending gender choice from the stored value, so the dialog's OK button has a
		// valid index even before any tap.
		mSelectedCacheIndex = UserInfoUtil.userInfo.mSex;

	}

	/**
	 * 该方法用来创建更换头像的选择对话框。
	 * 
	 * @param isChangedUserIcon
	 *            ： 当该参数为true时改变的是头像，为false时改变的是主题背景。
	 */
	private void createChangeHeadPortraitDialog(final boolean isChangedUserIcon) {
		int itemsId = R.array.change_head_portrait_operate;
		SingleChoiceDialog dialog = new SingleChoiceDialog(this);
		// The title follows mChiceType while the request codes below follow isChangedUserIcon.
		// Callers set both together, so they agree.
		if (mChiceType == PHOTO_TYPE_HEAD_PORTRAIT) {
			dialog.setTitle("更换头像");
		} else {
			dialog.setTitle("更换主题背景");
		}
		dialog.setItems(itemsId, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					// The camera writes the full-size shot to tempFile through EXTRA_OUTPUT, so
					// the result Intent carries no image. This path is refused with a toast when
					// external storage is not mounted.
					Intent cameraintent = new Intent(
							"android.media.action.IMAGE_CAPTURE");
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						cameraintent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(tempFile));
						if (isChangedUserIcon) {
							startActivityForResult(cameraintent,
									PHOTO_REQUEST_TAKEPHOTO_USERICON);
						} else {
							startActivityForResult(cameraintent,
									PHOTO_REQUEST_TAKEPHOTO_USERBG);
						}
					} else {
						Toast.makeText(EditSelfInfoActivity.this,
								"sdcard无效或没有插入!", Toast.LENGTH_SHORT).show();
					}
					break;
				case 1:
					// The gallery picker returns the chosen image's Uri in the result Intent,
					// which is why the gallery cases in onActivityResult test data rather than
					// resultCode.
					Intent cameraintent2 = new Intent();
					cameraintent2.setType("image/*");
					cameraintent2.setAction(Intent.ACTION_GET_CONTENT);
					
					if (isChangedUserIcon) {
						startActivityForResult(cameraintent2,
								PHOTO_REQUEST_GALLERY_USERICON);
					} else {
						startActivityForResult(cameraintent2,
								PHOTO_REQUEST_GALLERY_USERBG);
					}
					break;
				default:
					break;
				}
			}
		});
		dialog.show();
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// Camera results go on to cropping tempFile only when the shot succeeded. The
		// head-portrait cases also require mChiceType to still say head portrait.
		case PHOTO_REQUEST_TAKEPHOTO_USERICON:
			if (resultCode == RESULT_OK && mChiceType == PHOTO_TYPE_HEAD_PORTRAIT) {
				startPhotoZoom(Uri.fromFile(tempFile), true);
			}
			break;
		case PHOTO_REQUEST_GALLERY_USERICON:
			if (data != null && mChiceType == PHOTO_TYPE_HEAD_PORTRAIT) {
				startPhotoZoom(data.getData(), true);
			}
			break;
		case PHOTO_REQUEST_TAKEPHOTO_USERBG:
			if (resultCode == RESULT_OK) {
				startPhotoZoom(Uri.fromFile(tempFile), false);
			}
			break;
		case PHOTO_REQUEST_GALLERY_USERBG:
			if (data != null) {
				startPhotoZoom(data.getData(), false);
			}
			break;
		// Crop results are handled whenever data is present, with no resultCode test.
		// getImageToView then also requires the extras bundle.
		case PHOTO_REQUEST_USERICON_CUT:
			if (data != null) {
				getImageToView(data, true);
			}
			break;
		case PHOTO_REQUEST_USERBG_CUT:
			if (data != null) {
				getImageToView(data, false);
			}
			break;
		case REQUEST_NAME_CODE:
			// A cancelled edit activity returns a code other than RESULT_OK, so the displayed and
			// stored value stays unchanged.
			if (resultCode == RESULT_OK) {
				makeEditUserName(data);
			}
			break;
		case REQUEST_NICK_NAME:
			if (resultCode == RESULT_OK) {
				makeEditUserNickName(data);
			}
			break;
		case REQUEST_USER_DEC:
			if (resultCode == RESULT_OK) {
				makeEditUserDes(data);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Both crops ask for a 300 wide output, with the cropped bitmap returned inline under the
	 * "data" extra that getImageToView reads. The head portrait is 1:1 at 300 by 300, the topic
	 * background 2:1 at 300 by 150.
	 */
	private void startPhotoZoom(Uri uri, boolean isUserIcon) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");

		intent.putExtra("crop", "true");
		// 输出图片的宽高
		intent.putExtra("outputX", PHOTO_HEAD_PORTRAIT_WIDTH);
		intent.putExtra("outputY", PHOTO_HEAD_PORTRAIT_HEIGHT);

		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);

		// aspectY is always 1, and aspectX becomes 1 or 2 below, which gives the 1:1 or 2:1 ratio.
		// For the background, the later outputY extra replaces the earlier 300 with 300 / 2 = 150,
		// because extras are keyed by name.
		intent.putExtra("aspectY", 1);

		if (isUserIcon) {
			intent.putExtra("aspectX", 1);
			startActivityForResult(intent, PHOTO_REQUEST_USERICON_CUT);
		} else {
			intent.putExtra("aspectX", 2);
			intent.putExtra("outputY", PHOTO_HEAD_PORTRAIT_HEIGHT / 2);
			startActivityForResult(intent, PHOTO_REQUEST_USERBG_CUT);
		}
	}

	// 保存图片裁剪和的图片。

	private void getImageToView(final Intent data, boolean isUserIco) {
		// The "data" extra in the crop result is the inline bitmap that return-data requested. All
		// crop extras are copied into a CUTIMAGE broadcast, limited to this package and flagged
		// with isChangedIcon, and the bitmap is then read back from that broadcast's own extras.
		Bundle extras = data.getExtras();
		if (extras != null) {
			Intent intent = new Intent("sohu.intent.action.CUTIMAGE");
			intent.setPackage(getPackageName());
			intent.putExtra("isChangedIcon", isUserIco);
			intent.putExtras(extras);
			sendBroadcast(intent);
			if (isUserIco) {
				userIcon = (Bitmap) intent.getExtras().getParcelable("data");
				// This local variable hides the roundBitmap field, so the bitmap made here is not
				// recycled by setUserIcon or onDestroy.
				Bitmap roundBitmap = ImageUtil.toRoundBitmap(userIcon);

				BitmapDrawable bd = new BitmapDrawable(roundBitmap);
				mChangeHeadPortrait.setUserIcon(bd);
				// Replaces the "self" cache entry, so setUserIcon or setUserbg finds the new crop
				// first the next time this screen builds its views.
				IconCache
						.delete(this, UserInfoUtil.userInfo.mIconUrl + "self");
				IconCache.put(UserInfoUtil.userInfo.mIconUrl + "self", bd);
			} else {
				Bitmap bm = (Bitmap) intent.getExtras().getParcelable("data");
				BitmapDrawable bd = new BitmapDrawable(bm);
				mChangeTopicBackground.setUserBg(bd);
				IconCache
						.delete(this, UserInfoUtil.userInfo.mBgPicUrl + "self");
				IconCache.put(UserInfoUtil.userInfo.mBgPicUrl + "self", bd);
			}
			
		}
	}

	/**
	 * 该方法用来选择性别
	 * 
	 * @param mGender
	 */
	private int mSelectedCacheIndex = 1;

	/**
	 * Maps the stored sex to a list position: 0 and 1 map to themselves, and any other value falls
	 * back to position 0.
	 */
	private void showSelectGenderDialog(int mGender) {
		int select = 0;
		if (mGender == 0) {
			select = 0;
		} else if (mGender == 1) {
			select = 1;
		}
		mSelectedCacheIndex = select;
		new AlertDialog.Builder(this)
				.setTitle("性别")
				.setSingleChoiceItems(new String[] { "男", "女" }, select,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								mSelectedCacheIndex = which;
								LogTag.showTAG_e("tag", which);
							}
						})
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					int gender;
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Index 0 stores 0 and displays "男". Any other index stores 1.
						if (mSelectedCacheIndex == 0) {
							mUserSex.setResultText("男");
							gender = 0;
						} else {
							mUserSex.setResultText("女");
							gender = 1;
						}
						UserInfoUtil.setSex(EditSelfInfoActivity.this, gender);
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * 该方法用来点击用户名编辑框之后会得到相应的用户名来显示在用户名编辑框中。
	 * 
	 * @param data
	 */
	private void makeEditUserName(final Intent data) {
		// The name screen is started with the extra "name" but answers under "username". The
		// nickname and signature screens use the same key in both directions.
		Log.e("tag", "--");
		if (data != null && data.getExtras() != null) {
			Log.e("tag", data.toString() + "");
			String editUserName = (String) data.getExtras().get("username");
			mUserName.setResultText(editUserName);
			
			UserInfoUtil.setName(getApplicationContext(), editUserName);
			
		}
	}

	/**
	 * 该方法用来点击昵称编辑框之后会得到相应的昵称来显示在昵称编辑框中。
	 * 
	 * @param data
	 */
	private void makeEditUserNickName(final Intent data) {
		if (data != null && data.getExtras() != null) {
			String editUserNickName = (String) data.getExtras().get("nickName");
			mUserNickName.setResultText(editUserNickName);
			UserInfoUtil.setNickName(getApplicationContext(), editUserNickName);
			
			// Sent after setNickName with the current UserInfoUtil.userInfo, so receivers of
			// ACTION_CHANGED_USER get the user object as it stands after the setter runs.
			sendLoginMessage(false, UserInfoUtil.userInfo);
			
		}
	}

	/**
	 * 该方法用来点击用户描述编辑框之后会得到相应的用户描述来显示在用户描述编辑框中。
	 * 
	 * @param data
	 */
	private void makeEditUserDes(final Intent data) {
		if (data != null && data.getExtras() != null) {
			String editUserDes = (String) data.getExtras().get("userDes");
			mUserDec.setResultText(editUserDes);
			UserInfoUtil.setDec(getApplicationContext(), editUserDes);
		}
	}

	/**
	 * 
	 * 按返回键时提交用户资料的更新。
	 */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Submits the update and then still returns the default handling, so the back key goes on
		// to do its usual work. The request completes asynchronously through the cache callbacks.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			updateUserInfo();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Reloads userInfo so the request is built from everything the setters stored while the screen
	 * was open. Registering with this as the listener routes the outcome to onCacheSuccess or
	 * onCacheFailed under ID 10.
	 */
	private void updateUserInfo() {
		UserInfoUtil.getUserInfo(getApplicationContext());
		RequestInfo requestInfo = RequestInfoFactory.getUpdateSelfInfoRequest(
				getApplicationContext(), UserInfoUtil.userInfo);
		mCacheManager.register(CACHE_UPDATE_USER_INFO_ID, requestInfo, this);
	}

	@Override
	public void onCacheFailed(final int notifyID, final RequestInfo requestInfo,
			final CacheException error) {
		if (CACHE_UPDATE_USER_INFO_ID == notifyID) {
			changeNetworkErrorState(false);
		}
	}

	@Override
	public void onCacheSuccess(final int notifyID,
			final RequestInfo requestInfo, final Object response) {
		if (CACHE_UPDATE_USER_INFO_ID == notifyID) {
			Log.e("tag", response.toString());
			// Announces the completed update to receivers inside this package only, because
			// setPackage limits delivery.
			Intent intent = new Intent("sohu.intent.action.ACTION_SELF_INFO_CHANGE");
			intent.setPackage(getPackageName());
			sendBroadcast(intent);

            
		}
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.title_back_button:
			// Submits the update and then closes the screen. Like the back key, it does not wait
			// for the upload to finish.
			updateUserInfo();
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 该方法根据出生日期计算年龄
	 * 
	 * @param birth
	 *            Calendar 出生日期
	 * @return 对应的实际年龄
	 * @throws Exception
	 */
	public int getAge(final Calendar birth) throws Exception {
		// Subtracts the birth year from the current year, then subtracts one more if this year's
		// birthday has not come yet. Example: a year difference of 34 with the birthday at month 7
		// day 15 and today at month 2 gives 34 - 1 = 33.
		Calendar cal = Calendar.getInstance();
		// A birth moment later than now returns 0 straight away.
		if (cal.before(birth)) {
			return 0;
		}
		int birthYear = birth.get(Calendar.YEAR);
		int currentYear = cal.get(Calendar.YEAR);
		int age = currentYear - birthYear;
		if (cal.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
				|| (cal.get(Calendar.MONTH) == birth.get(Calendar.MONTH) && cal
						.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
			age--;
		}
		// Clamps the result so it is never negative.
		if (age <= 0) {
			age = 0;
		}
		return age;
	}

	/**
	 * Builds a name from the current time with the pattern 'IMG'_yyyyMMdd_HHmmss plus ".jpg". It
	 * is called once when tempFile is initialised, so each activity instance reuses one file for
	 * both camera flows.
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	private View.OnClickListener mFramClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// Every FrameItem wired to this listener gets an Integer tag in initView, so this
			// unboxing needs no null check.
			int tag = ((Integer) v.getTag()).intValue();
			switch (tag) {
			case VIEW_FLAG_CHANGE_HEAD_PORTRAIT:// 更换头像
				mChiceType = PHOTO_TYPE_HEAD_PORTRAIT;
				createChangeHeadPortraitDialog(true);
				break;

			case VIEW_FLAG_CHANGE_TOPIC_BACKGROUND:// 更换话题背景
				mChiceType = PHOTO_TYPE_TOPIC_BACKGROUND;
				createChangeHeadPortraitDialog(false);
				break;

			case VIEW_FLAG_USER_NAME: // 姓名
				Intent intentName = new Intent(EditSelfInfoActivity.this,
						EditNameActivity.class);
				intentName.putExtra("name", UserInfoUtil.userInfo.mName);
				startActivityForResult(intentName, REQUEST_NAME_CODE);
				break;
			case VIEW_FLAG_USER_SEX: // 性别
				showSelectGenderDialog(UserInfoUtil.userInfo.mSex);
				break;
			case VIEW_FLAG_USER_NICK_NAME:// 昵称
				Intent intentNickName = new Intent(EditSelfInfoActivity.this,
						EditNickNameActivity.class);
				intentNickName.putExtra("nickName",
						UserInfoUtil.userInfo.mNickName);
				startActivityForResult(intentNickName, REQUEST_NICK_NAME);
				break;
			case VIEW_FLAG_USER_DEC:// 描述
				Intent intentDes = new Intent(EditSelfInfoActivity.this,
						EditUserDecActivity.class);
				intentDes.putExtra("userDes", UserInfoUtil.userInfo.mSign);
				startActivityForResult(intentDes, REQUEST_USER_DEC);
				break;
			case VIEW_FLAG_USER_BIRTHDAY:
			    // Prefills the picker from mBirthDay, parsed as yyyy-MM-dd. Calendar.MONTH is
			    // zero-based, which is the convention DatePickerDialog expects. Any failure, such
			    // as a null or badly formatted string, lands in the catch block and opens the
			    // picker at fixed start values instead.
			    try {
			        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    Date date = simpleDateFormat.parse(UserInfoUtil.userInfo.mBirthDay);
                    Calendar c = Calendar.getInstance();
                    c.setTime(date);
                    int year = c.get(Calendar.YEAR);
                    int monthOfYear = c.get(Calendar.MONTH);
                    int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
                    new DatePickerDialog(EditSelfInfoActivity.this,
                            mDateSetListener, year, monthOfYear, dayOfMonth).show();
                } catch (Exception e) {
                    new DatePickerDialog(EditSelfInfoActivity.this,
                            mDateSetListener, 1990, 1, 1).show();
                }
			    break;
			default:
				break;
			}
		}
	};

	/**
	 * Rebuilds the picked day on top of the current time of day. A day after now is rejected with
	 * a toast, and the previously stored birthday is re-saved and shown again. Otherwise the day
	 * is stored as yyyy-MM-dd and the age from getAge is saved as well.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(final DatePicker view, final int year,
				final int monthOfYear, final int dayOfMonth) {
			Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, monthOfYear);
            cal.set(Calendar.DATE, dayOfMonth);
            
            Calendar nowCal = Calendar.getInstance();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            if (cal.after(nowCal)) {
                simpleDateFormat.format(nowCal.getTime());
                UserInfoUtil.setBirthday(EditSelfInfoActivity.this, UserInfoUtil.userInfo.mBirthDay);
                Toast.makeText(EditSelfInfoActivity.this, "请设置正确的出生日期哦~", Toast.LENGTH_SHORT).show();
                mUserBirthday.setResultText(UserInfoUtil.userInfo.mBirthDay);
            } else {
                String str = simpleDateFormat.format(cal.getTime());
                mUserBirthday.setResultText(str);
                UserInfoUtil.setBirthday(EditSelfInfoActivity.this, str);
                try {
                    int age = getAge(cal);
                    // Any exception from getAge is swallowed, so the birthday stays saved even
                    // when no age is stored.
                    UserInfoUtil.setAge(EditSelfInfoActivity.this, age);
                } catch (Exception e) {
                    
                }
            }
		}
	};

	/**
	 * Returns null for a null or empty URL without touching the cache. Otherwise it asks
	 * IconCache, passing the inherited mIconLoadCompleteListener, which is told when an
	 * asynchronous load finishes.
	 */
	public Drawable getIconCachedDrawable(String iconUrl) {
		return TextUtils.isEmpty(iconUrl) ? null : IconCache.get(
				EditSelfInfoActivity.this, iconUrl, mIconLoadCompleteListener,
				true);
	}
	/**
	 * Broadcasts ACTION_CHANGED_USER inside this package only. A logout carries just the flag,
	 * while a change also attaches userInfo when it is non-null. In this file it is only called
	 * with isLoginout set to false.
	 */
	private void sendLoginMessage(boolean isLoginout, UserInfo userInfo) {
        Intent intent = new Intent("sohu.intent.action.ACTION_CHANGED_USER");
        intent.setPackage(getPackageName());
        if (isLoginout) {
            intent.putExtra("isLoginout", true);
        } else {
            intent.putExtra("isLoginout", false);
            if (userInfo != null) {
                intent.putExtra("userInfo", userInfo);
            }
        }
        
        sendBroadcast(intent);
    }
}
