/*
 * Lets the signed-in user edit their profile (icon, theme background, name, nickname, signature,
 * gender, birthday) from a list of FrameItem rows that each carry an integer tag. A row click
 * either opens a picker dialog or starts an editor activity, and onActivityResult sends each
 * result to the matching handler. Image changes go camera or gallery, then the system crop
 * activity, then getImageToView. Text, gender and birthday changes update the shared userInfo,
 * save it locally through UserInfoUtil and call updateUserInfo, which registers a server request
 * whose reply arrives in onCacheSuccess or onCacheFailed.
 */
package com.sohu.gamecenter.player.PersonalInfo;

import android.app.Activity;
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
import android.util.Log;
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
import com.sohu.gamecenter.player.model.UserGetGold;
import com.sohu.gamecenter.player.model.UserInfo;
import com.sohu.gamecenter.ui.AbsEnhanceListActivity;
import com.sohu.gamecenter.ui.dialog.SingleChoiceDialog;
import com.sohu.gamecenter.ui.view.FrameItem;
import com.sohu.gamecenter.util.GlobalUtil;
import com.sohu.gamecenter.util.ImageUtil;
import com.sohu.gamecenter.util.LogTag;
import com.sohu.imageloader.core.DisplayImageOptions;
import com.sohu.imageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息编辑
 */
public final class EditSelfInfoActivity extends AbsEnhanceListActivity implements
		View.OnClickListener {
    /**
     * Request codes 1 to 6 cover the photo flow, and 7 to 9 below cover the text editors, so every
     * code stays distinct inside onActivityResult's single switch.
     */
    private static final int PHOTO_REQUEST_TAKEPHOTO_USERICON = 1;
    private static final int PHOTO_REQUEST_GALLERY_USERICON = 2;
	private static final int PHOTO_REQUEST_TAKEPHOTO_USERBG = 3;
	private static final int PHOTO_REQUEST_GALLERY_USERBG = 4;
	private static final int PHOTO_REQUEST_USERICON_CUT = 5;
	private static final int PHOTO_REQUEST_USERBG_CUT = 6;

	/**
	 * Side length sent to the crop activity; the background crop halves it for its height.
	 */
	private static final int PHOTO_HEAD_PORTRAIT_WIDTH = 300;
	private static final int PHOTO_HEAD_PORTRAIT_HEIGHT = 300;

	/**
	 * Values for mChiceType, which records whether the current photo flow targets the icon or the
	 * background.
	 */
	private static final int PHOTO_TYPE_HEAD_PORTRAIT = 0;
	private static final int PHOTO_TYPE_TOPIC_BACKGROUND = 1;


	/**
	 * Row tags read back in mFramClickListener; as final fields with constant initializers they
	 * count as constant expressions, so they can serve as case labels.
	 */
	private final int VIEW_FLAG_CHANGE_HEAD_PORTRAIT = 1;
	private final int VIEW_FLAG_CHANGE_TOPIC_BACKGROUND = 2;
	private final int VIEW_FLAG_USER_NAME = 3;
	private final int VIEW_FLAG_USER_NICK_NAME = 4;
	private final int VIEW_FLAG_USER_DEC = 5;

	private final int VIEW_FLAG_USER_SEX = 6;
	private final int VIEW_FLAG_USER_BIRTHDAY = 7;

	/**
	 * Local copy of the profile, loaded in onCreate and changed in place by every edit before each
	 * save.
	 */
	private UserInfo userInfo;

	private Bitmap roundBitmap;

	private TextView tittleText;
	private ImageButton backButton;
	private Button saveButton;
	private FrameItem mChangeHeadPortrait;
	private FrameItem mChangeTopicBackground;

	private FrameItem mUserName;
	private FrameItem mUserNickName;
	private FrameItem mUserDec;

	private FrameItem mUserSex;
	private FrameItem mUserBirthday;

	/**
	 * Request codes for the name, nickname and signature editor activities.
	 */
	protected static final int REQUEST_NAME_CODE = 7;
	protected static final int REQUEST_NICK_NAME = 8;
	protected static final int REQUEST_USER_DEC = 9;

	/**
	 * Notify ID for the profile-update request; both cache callbacks ignore other IDs.
	 */
	private static final int CACHE_UPDATE_USER_INFO_ID = 10;

	private Bitmap userIcon;
	private Drawable userDefaultIcon;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, or the window rejects
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_edit_self_info);

		// userInfo must be loaded before initView, which reads its image URLs and score list.
		userInfo = UserInfoUtil.getUserInfo(this);

		options = new DisplayImageOptions.Builder()
				.displayer(new RoundedBitmapDisplayer(200))
				.cacheInMemory(true).cacheOnDisc(true).build();
		userDefaultIcon = getResources().getDrawable(R.drawable.user_icon_default);	

		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the row texts from userInfo each time the screen comes back to the front.
		initData();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if(roundBitmap != null) {
			roundBitmap.recycle();
			roundBitmap = null;
			System.gc();
		}
		super.onDestroy();
	}

	/**
	 * Binds the title bar and each row, tags each row for the shared click listener, and passes
	 * setFrameScore the row's fixed index in the score list: 0 name, 1 nickname, 2 signature, 3
	 * icon, 4 background.
	 */
	private void initView() {
		backButton = (ImageButton) findViewById(R.id.title_back_button);
		backButton.setOnClickListener(this);
		tittleText = (TextView) findViewById(R.id.text_view_title);
		saveButton = (Button) findViewById(R.id.title_save_button);
	
		tittleText.setText("编辑用户资料");
		saveButton.setVisibility(android.view.View.GONE);

		mChangeHeadPortrait = (FrameItem) findViewById(R.id.change_head_portrait);
		mChangeHeadPortrait.setTag(new Integer(VIEW_FLAG_CHANGE_HEAD_PORTRAIT));
		mChangeHeadPortrait.setOnClickListener(mFramClickListener);
		mChangeHeadPortrait.setImageIconHide();
		setUserIcon(userInfo, mChangeHeadPortrait.getUserIcon());
		setFrameScore(mChangeHeadPortrait, 3);
		

		mChangeTopicBackground = (FrameItem) findViewById(R.id.change_topic_background);
		mChangeTopicBackground
				.setTag(new Integer(VIEW_FLAG_CHANGE_TOPIC_BACKGROUND));
		mChangeTopicBackground.setOnClickListener(mFramClickListener);
		mChangeTopicBackground.setImageIconHide();
		setUserbg(userInfo, mChangeTopicBackground.getUserBg());
		setFrameScore(mChangeTopicBackground, 4);

		mUserName = (FrameItem) findViewById(R.id.user_name);
		mUserName.setTag(new Integer(VIEW_FLAG_USER_NAME));
		mUserName.setOnClickListener(mFramClickListener);
		setFrameScore(mUserName, 0);
		
		mUserNickName = (FrameItem) findViewById(R.id.user_nick_name);
		mUserNickName.setTag(new Integer(VIEW_FLAG_USER_NICK_NAME));
		mUserNickName.setOnClickListener(mFramClickListener);
		setFrameScore(mUserNickName, 1);

		mUserDec = (FrameItem) findViewById(R.id.user_dec);
		mUserDec.setTag(new Integer(VIEW_FLAG_USER_DEC));
		mUserDec.setOnClickListener(mFramClickListener);
		setFrameScore(mUserDec, 2);

		mUserSex = (FrameItem) findViewById(R.id.user_sex);
		mUserSex.setTag(new Integer(VIEW_FLAG_USER_SEX));
		mUserSex.setOnClickListener(mFramClickListener);

		mUserBirthday = (FrameItem) findViewById(R.id.user_birthday);
		mUserBirthday.setTag(new Integer(VIEW_FLAG_USER_BIRTHDAY));
		mUserBirthday.setOnClickListener(mFramClickListener);

	}

	/**
	 * Shows the reward badge while the entry at index type has is_get 0; for example, a score of
	 * 10 shows "+10". Once is_get is set, the badge is hidden.
	 */
	private void setFrameScore(FrameItem frameItem, int type) {
		if (userInfo.userGetScoreList.get(type).is_get == 0) {
			frameItem.showGoldView("+" + userInfo.userGetScoreList.get(type).score);
		} else {
			frameItem.setGoldViewHide();
		}
	}

	private void setUserIcon(UserInfo userInfo, ImageView imageView) {
    	// A locally cropped icon is cached under the URL plus "self" by getImageToView, so a fresh
    	// crop wins over the server image; on a cache miss the rounded display options load the
    	// URL.
    	Bitmap bm = imageLoader.getCacheImage(userInfo.mIconUrl + "self", imageView);
    	if(bm == null) {
    		imageLoader.displayImage(userInfo.mIconUrl, imageView, options);
    	} else {
    		Bitmap bmRound = ImageUtil.toRoundBitmap(bm);
    		imageView.setImageBitmap(bmRound);
    	}
    }
	
	private void setUserbg(UserInfo userInfo, ImageView imageView) {
    	// Same lookup as setUserIcon, but the background keeps its rectangular shape and loads
    	// without the rounded options.
    	Bitmap bm = imageLoader.getCacheImage(userInfo.mBgPicUrl + "self", imageView);
    	if(bm == null) {
    		imageLoader.displayImage(userInfo.mBgPicUrl, imageView);
    	} else {
    		imageView.setImageBitmap(bm);
    	}
    }

	private void initData() {
		mUserName.setResultText(userInfo.mName);
		mUserNickName.setResultText(userInfo.mNickName);
		mUserDec.setResultText(userInfo.mSign);

		// Sex 0 reads 男 and any other value reads 女.
		mUserSex.setResultText(userInfo.mSex == 0 ? "男" : "女");
		mUserBirthday.setResultText(userInfo.mBirthDay);

		// Seeds the gender dialog's pending choice with the stored value.
		mSelectedCacheIndex = userInfo.mSex;
	}
	
	
	private View.OnClickListener mFramClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int tag = (Integer) v.getTag();
			switch (tag) {
			case VIEW_FLAG_CHANGE_HEAD_PORTRAIT:
				mChiceType = PHOTO_TYPE_HEAD_PORTRAIT;
				createChangeHeadPortraitDialog(true);
				break;
			case VIEW_FLAG_CHANGE_TOPIC_BACKGROUND:
				mChiceType = PHOTO_TYPE_TOPIC_BACKGROUND;
				createChangeHeadPortraitDialog(false);
				break;
			case VIEW_FLAG_USER_NAME:
				Intent intentName = new Intent(EditSelfInfoActivity.this,
						EditNameActivity.class);
				intentName.putExtra("name", userInfo.mName);
				startActivityForResult(intentName, REQUEST_NAME_CODE);
				break;
			case VIEW_FLAG_USER_NICK_NAME:
				Intent intentNickName = new Intent(EditSelfInfoActivity.this,
						EditNickNameActivity.class);
				intentNickName.putExtra("nickName", userInfo.mNickName);
				startActivityForResult(intentNickName, REQUEST_NICK_NAME);
				break;
			case VIEW_FLAG_USER_DEC:
				Intent intentDes = new Intent(EditSelfInfoActivity.this,
						EditUserDecActivity.class);
				intentDes.putExtra("userDes", userInfo.mSign);
				startActivityForResult(intentDes, REQUEST_USER_DEC);
				break;
			case VIEW_FLAG_USER_SEX:
				showSelectGenderDialog(userInfo.mSex);
				break;
			case VIEW_FLAG_USER_BIRTHDAY:
				// The birthday is stored as yyyy-MM-dd; parsing it gives the picker its start
				// date.
				try {
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
							"yyyy-MM-dd");
					Date date = simpleDateFormat.parse(userInfo.mBirthDay);
					Calendar c = Calendar.getInstance();
					c.setTime(date);
					int year = c.get(Calendar.YEAR);
					int monthOfYear = c.get(Calendar.MONTH);
					int dayOfMonth = c.get(Calendar.DATE);
					new DatePickerDialog(EditSelfInfoActivity.this,
							mDateSetListener, year, monthOfYear, dayOfMonth)
							.show();
				} catch (Exception e) {
					new DatePickerDialog(EditSelfInfoActivity.this,
							mDateSetListener, 1990, 1, 1).show();
				}
				break;
			}
		}
	};
    /**
     * One capture file per activity instance, on external storage, named with the time of
     * construction; every camera capture in this screen writes to it, and the crop step reads it
     * back.
     */
    File tempFile = new File(Environment.getExternalStorageDirectory(),
            "/.mSohu" + getPhotoFileName());

    private int mChiceType = PHOTO_TYPE_HEAD_PORTRAIT;

    /**
     * The isChangedUserIcon flag only picks the request code, so the result arrives at the icon or
     * background branch; the list item index picks camera (0) or gallery (1).
     */
    private void createChangeHeadPortraitDialog(final boolean isChangedUserIcon) {
        int itemsId = R.array.change_head_portrait_operate;
        SingleChoiceDialog dialog = new SingleChoiceDialog(EditSelfInfoActivity.this);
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
                    Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Only the camera path checks storage, since its output goes to tempFile on
                    // external storage; the gallery returns a content URI.
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        //输出文件的存放路径，摄像头拍摄的照片就会存放到指定路径下的文件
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
                                "sdcard无效或没有插入!", Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;
                case 1:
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
                }
            }
        });
        dialog.show();
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case PHOTO_REQUEST_TAKEPHOTO_USERICON:
            // Camera results are only accepted with RESULT_OK, while gallery results are accepted
            // whenever data is present; the icon branches also require mChiceType to still mark
            // the head portrait.
            if (resultCode == Activity.RESULT_OK && mChiceType == PHOTO_TYPE_HEAD_PORTRAIT) {
                startPhotoZoom(Uri.fromFile(tempFile), true);
            }
            break;
        case PHOTO_REQUEST_GALLERY_USERICON:
            if (data != null && mChiceType == PHOTO_TYPE_HEAD_PORTRAIT) {
                startPhotoZoom(data.getData(), true);
            }
            break;
        case PHOTO_REQUEST_TAKEPHOTO_USERBG:
            if (resultCode == Activity.RESULT_OK) {
                startPhotoZoom(Uri.fromFile(tempFile), false);
            }
            break;
        case PHOTO_REQUEST_GALLERY_USERBG:
            if (data != null) {
                startPhotoZoom(data.getData(), false);
            }
            break;
        // Crop results carry the bitmap in their extras, so only a non-null intent is needed.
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
			if (resultCode == Activity.RESULT_OK) {
				makeEditUserName(data);
			}
			break;
		case REQUEST_NICK_NAME:
			if (resultCode == Activity.RESULT_OK) {
				makeEditUserNickName(data);
			}
			break;
		case REQUEST_USER_DEC:
			if (resultCode == Activity.RESULT_OK) {
				makeEditUserDes(data);
			}
			break;
        }
    }

	
	/**
	 * Sends the chosen image to the platform crop action. The icon gets a 1:1 box at 300x300 and
	 * returns under PHOTO_REQUEST_USERICON_CUT.
	 */
	private void startPhotoZoom(Uri uri, boolean isUserIcon) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		//下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
		intent.putExtra("crop", "true");
		intent.putExtra("outputX", PHOTO_HEAD_PORTRAIT_WIDTH);
		intent.putExtra("outputY", PHOTO_HEAD_PORTRAIT_HEIGHT);
		// return-data makes the crop activity hand back the bitmap in the "data" extra, which
		// getImageToView reads; the head portrait requests a 300x300 output.
		intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true);

		if (isUserIcon) {
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			startActivityForResult(intent, PHOTO_REQUEST_USERICON_CUT);
		} else {
			// The background uses a 2:1 crop box and a matching 2:1 output.
			intent.putExtra("aspectX", 2);
			intent.putExtra("aspectY", 1);
			// Overrides the earlier outputY, so the background comes out 300x150.
			intent.putExtra("outputY", PHOTO_HEAD_PORTRAIT_WIDTH / 2);
			startActivityForResult(intent, PHOTO_REQUEST_USERBG_CUT);
		}

	}

	/**
	 * Rebroadcasts the crop extras inside this package, tagged with isChangedIcon, then reads the
	 * cropped bitmap from the "data" extra. It shows the image, caches it under the URL plus
	 * "self" so setUserIcon and setUserbg pick it up, and marks score entry 3 or 4 as collected
	 * locally.
	 */
	private void getImageToView(Intent data, boolean isUserIco) {
		Bundle extras = data.getExtras();	
		if (extras != null) {
			Intent intent = new Intent("sohu.intent.action.CUTIMAGE");
			// Limiting the broadcast to this package keeps the cropped image from reaching
			// receivers in other apps.
			intent.setPackage(getPackageName());
			intent.putExtra("isChangedIcon", isUserIco);
			intent.putExtras(extras);
			sendBroadcast(intent);
            if (isUserIco) {
            	userIcon = (Bitmap)intent.getExtras().getParcelable("data");
            	// The icon is rounded before display and caching, so the cached copy is already
            	// round.
            	Bitmap roundBitmap = ImageUtil.toRoundBitmap(userIcon);
            	BitmapDrawable bd = new BitmapDrawable(roundBitmap);
    			mChangeHeadPortrait.setUserIcon(bd);
    			imageLoader.putCacheImage(userInfo.mIconUrl + "self", bd.getBitmap(), new ImageView(this));
    			
    			userInfo.userGetScoreList.get(3).is_get = 1;
    			UserInfoUtil.saveUserInfo(EditSelfInfoActivity.this, userInfo);
    			setFrameScore(mChangeHeadPortrait, 3);
            } else {
            	Bitmap bm = (Bitmap)intent.getExtras().getParcelable("data");
            	BitmapDrawable bd = new BitmapDrawable(bm);
    			mChangeTopicBackground.setUserBg(bd);
    			imageLoader.putCacheImage(userInfo.mBgPicUrl + "self", bd.getBitmap(), new ImageView(this));
            	
    			userInfo.userGetScoreList.get(4).is_get = 1;
    			UserInfoUtil.saveUserInfo(EditSelfInfoActivity.this, userInfo);
    			setFrameScore(mChangeTopicBackground, 4);
            }
		}
	}

	/**
	 * Gender index pending in the dialog; 0 is 男 and 1 is 女. Reset from userInfo in initData and
	 * again each time the dialog opens.
	 */
	private int mSelectedCacheIndex = 1;
	/**
	 * A date after now is replaced by today, saved locally and flagged with a toast, and no server
	 * update is sent. A valid date is formatted, saved, sent as update type 5, and used to store a
	 * recomputed age.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, monthOfYear);
			cal.set(Calendar.DATE, dayOfMonth);

			Calendar nowCal = Calendar.getInstance();
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			
			String str;

			// Calendar.getInstance carries the current time of day, so a picked date later today
			// also compares as after nowCal.
			if (cal.after(nowCal)) {
				str = simpleDateFormat.format(nowCal.getTime());
				userInfo.mBirthDay = str;
				UserInfoUtil.saveUserInfo(EditSelfInfoActivity.this, userInfo);
				GlobalUtil.shortToast(EditSelfInfoActivity.this, "请设置正确的出生日期哦~");
				mUserBirthday.setResultText(userInfo.mBirthDay);
			} else {
				str = simpleDateFormat.format(cal.getTime());
				mUserBirthday.setResultText(str);
				userInfo.mBirthDay = str;
				UserInfoUtil.saveUserInfo(EditSelfInfoActivity.this, userInfo);
				updateUserInfo(5);
				
				try {
					int age = getAge(cal);
					userInfo.mAge = age;
					UserInfoUtil.saveUserInfo(EditSelfInfoActivity.this, userInfo);
				} catch(Exception e) {
				}
			}
		}
	};

	/**
	 * Any stored value other than 0 or 1 preselects index 0. Only the positive button commits the
	 * change, as update type 4; cancelling drops the pending index.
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
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// 选择后执行的命令
								int gender = 0;
								// Index 0 maps to 男 and 1 to 女; the cached index starts at the
								// choice shown.
								if (mSelectedCacheIndex == 0) {
									mUserSex.setResultText("男");
									gender = 0;
								} else {
									mUserSex.setResultText("女");
									gender = 1;
								}
								userInfo.mSex = gender;
								UserInfoUtil.saveUserInfo(EditSelfInfoActivity.this, userInfo);
								updateUserInfo(4);
							}

						}).setNegativeButton("取消", null).show();
	}

	
	/**
	 * Reads the "username" extra from the editor's result and sends it as update type 1;
	 * updateUserInfo does the local save.
	 */
	private void makeEditUserName(Intent data) {
		Log.e("tag", "--");
		if (data != null && data.getExtras() != null) {
			Log.e("tag", data + "");
			String editUserName = (String) data.getExtras().get("username");
			mUserName.setResultText(editUserName);
			userInfo.mName = editUserName;
			updateUserInfo(1);
		}
	}

	/**
	 * Besides update type 2, the nickname change is broadcast with the whole userInfo so other
	 * screens can refresh.
	 */
	private void makeEditUserNickName(Intent data) {
		if (data != null && data.getExtras() != null) {
			String editUserNickName = (String) data.getExtras().get("nickName");
			mUserNickName.setResultText(editUserNickName);
			userInfo.mNickName = editUserNickName;
			sendLoginMessage(false, userInfo);
			updateUserInfo(2);

		}
	}

	/**
	 * Reads the "userDes" extra and sends it as update type 3.
	 */
	private void makeEditUserDes(Intent data) {
		if (data != null && data.getExtras() != null) {
			String editUserDes = (String) data.getExtras().get("userDes");
			mUserDec.setResultText(editUserDes);
			userInfo.mSign = editUserDes;
			updateUserInfo(3);

		}
	}

	/**
	 * Type codes: 1 name, 2 nickname, 3 signature, 4 gender, 5 birthday. The request is registered
	 * under CACHE_UPDATE_USER_INFO_ID with this activity as callback, so the reply comes to
	 * onCacheSuccess or onCacheFailed.
	 */
	private void updateUserInfo(int type){
		RequestInfo requestInfo = RequestInfoFactory.getUpdateSelfInfoRequest(getApplicationContext(), userInfo, type);
		mCacheManager.register(CACHE_UPDATE_USER_INFO_ID, requestInfo, this);
		// 姓名、昵称、签名的修改可获得积分
		if (type < 4) {
			// Every score entry whose opt_id equals the type is marked collected, so the same
			// reward badge is not offered again.
			for (UserGetGold usGetGold : userInfo.userGetScoreList) {
				if (usGetGold.opt_id == type) {
					usGetGold.is_get = 1;
				}
			}
		  	switch (type) {
		  	case 1:mUserName.setGoldViewHide();
		  		break;
		  	case 2:mUserNickName.setGoldViewHide();
	  			break;
		  	case 3:mUserDec.setGoldViewHide();
	  			break; 
		  	}
		}
		// Saves even for types 4 and 5, which change no score entry here.
		UserInfoUtil.saveUserInfo(EditSelfInfoActivity.this, userInfo);
	}

	@Override
	public void onCacheFailed(int notifyID, RequestInfo requestInfo,
			CacheException error) {
		if (CACHE_UPDATE_USER_INFO_ID == notifyID) {
			// A failed update only changes the network error state; the local edits already saved
			// stay as they are.
			changeNetworkErrorState(false);
		}
	}

	@Override
	public void onCacheSuccess(int notifyID, RequestInfo requestInfo,
			Object response) {
		if (CACHE_UPDATE_USER_INFO_ID == notifyID) {
			Log.e("tag", response.toString());
			
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(response.toString());
					// getInt throws JSONException when a key is missing, so a reply lacking
					// status_code, real_score, theory_score or msg skips the whole update and
					// nothing is saved.
					int satusCode = jsonObject.getInt("status_code");
					int realScore = jsonObject.getInt("real_score");
                    jsonObject.getInt("theory_score");
                    String msg = jsonObject.getString("msg");
                    
                    // The operation type comes from the request's own posted condition, so each
                    // reply is matched to the edit that sent it, even when several updates
                    // overlap.
                    int optType = (Integer)requestInfo.mPostValues.getJSONObject("condition").get("opt_type");
                    if (optType < 4) {
                    	// For types 1 to 3, a status code above 2 shows only the message.
                    	// Otherwise the toast carries the gold amount. realScore is added to the
                    	// local score either way.
                    	if (satusCode > 2) {
						    GlobalUtil.shortToast(this, msg);
						} else {
							GlobalUtil.shortToastWithGold(this, msg, realScore, getResources().getDrawable(R.drawable.ic_yes));
						}
						userInfo.mScore += realScore;
                    } else {
                    	GlobalUtil.shortToast(this, msg);
                    }
					
					UserInfoUtil.saveUserInfo(this, userInfo);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

		}
	}


	/**
	 * 计算出生日期的年龄
	 * 
	 * @param birth
	 * @return 年龄，出生日期晚于当前日期时为0
	 */
	public int getAge(Calendar birth) throws Exception {
		int age = 0;

		Calendar cal = Calendar.getInstance();

		// A birth date after now leaves age at 0.
		if (!cal.before(birth)) {
			// Years apart, less one while this year's birthday is still ahead.
			int birthYear = birth.get(Calendar.YEAR); // 出生日期的年
			int currentYear = cal.get(Calendar.YEAR); // 当前日期的年
			// For example, birth month 5 day 15 and today month 5 day 10 with the years 24 apart:
			// months are equal and 10 < 15, so the age is 23.
			age = currentYear - birthYear;
			if (cal.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
					|| (cal.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
					&& cal.get(Calendar.DATE) < birth.get(Calendar.DATE))) {
				age--;
			}
			// Keeps the result non-negative.
			if (age <= 0) {
				age = 0;
			}
		}

		return age;
	}

    /**
     * The quoted IMG is a literal, so the name is IMG_ followed by date and time down to the
     * second, plus ".jpg".
     */
    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }

	/**
	 * Package-scoped broadcast of a user change. With isLoginout false it also carries the user
	 * object when one is given.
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


	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.title_back_button:
			finish();
			break;
		}
	}

}
