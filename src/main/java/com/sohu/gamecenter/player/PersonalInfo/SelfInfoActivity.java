/*
 * Shows the signed-in player's profile page, or a login form when no account is active, inside one
 * ScrollView whose single child is swapped between the profile, login, loading-guide and error
 * views. Network requests are registered with the cache manager under numeric ids, and their
 * results arrive in onCacheSuccess or onCacheFailed, which branch on those ids to save the parsed
 * UserInfo, switch the visible view and broadcast the account change. A broadcast receiver
 * registered in onCreate and removed in onDestroy reacts to cropped images, refreshed message
 * counts and profile-change notices. Icon and background uploads go straight through an async HTTP
 * client and add the returned reward score to the locally saved account.
 */
package com.sohu.gamecenter.player.PersonalInfo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.HttpClient;
import com.loopj.android.http.RequestParams;
import com.sohu.gamecenter.R;
import com.sohu.gamecenter.api.ApiParser;
import com.sohu.gamecenter.api.RequestInfoFactory;
import com.sohu.gamecenter.cache.CacheManager;
import com.sohu.gamecenter.cache.RequestInfo;
import com.sohu.gamecenter.cache.exception.CacheException;
import com.sohu.gamecenter.model.App;
import com.sohu.gamecenter.ota.OTAUtil;
import com.sohu.gamecenter.player.Action.ActionListActivity;
import com.sohu.gamecenter.player.Message.MessageMainActivity;
import com.sohu.gamecenter.player.db.NativeGameDao;
import com.sohu.gamecenter.player.model.UserGetGold;
import com.sohu.gamecenter.player.model.UserInfo;
import com.sohu.gamecenter.ui.AbsEnhanceListActivity;
import com.sohu.gamecenter.ui.CollectedAppListActivity;
import com.sohu.gamecenter.ui.FuncGuide;
import com.sohu.gamecenter.ui.MainActivity;
import com.sohu.gamecenter.ui.TreasureListActivity;
import com.sohu.gamecenter.ui.util.NotificationMessage;
import com.sohu.gamecenter.ui.util.NotificationUtil;
import com.sohu.gamecenter.ui.util.SignInBoard;
import com.sohu.gamecenter.ui.view.FrameItem;
import com.sohu.gamecenter.util.AdaptiveUtil;
import com.sohu.gamecenter.util.CacheManeger;
import com.sohu.gamecenter.util.FileUtil;
import com.sohu.gamecenter.util.GlobalUtil;
import com.sohu.gamecenter.util.ImageUtil;
import com.sohu.gamecenter.util.NetUtil;
import com.sohu.gamecenter.util.NetworkUtil;
import com.sohu.gamecenter.util.StringUtil;
import com.sohu.imageloader.core.DisplayImageOptions;
import com.sohu.imageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.client.HttpResponseException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener for the login button only; every other clickable view gets its
 * own listener in initView.
 */
public final class SelfInfoActivity extends AbsEnhanceListActivity implements
		View.OnClickListener {
	/** The user hold view. */
	private UserView userHoldView;
	/**
	 * Current account as read through UserInfoUtil; reloaded on each onResume and replaced after a
	 * login or refresh. A null value or an mId of 0 is treated as "no account" by checkUserView
	 * and by the error-view retry.
	 */
	private UserInfo userInfo;
	private NativeGameDao dao;
	/**
	 * Recreated on every sign-in row click and after a login whose response asks for the sign-in
	 * popup.
	 */
	private SignInBoard mSignInBoard;
	/**
	 * Root view given to setContentView; its one child is swapped among loginView, userView,
	 * processView and errorProcessView by removeAllViews followed by addView.
	 */
	private ScrollView contentView;
	/**
	 * Loading screen shown while an account is loading; processLL is the frame inside it that
	 * FuncGuide.show and FuncGuide.hide animate.
	 */
	private LinearLayout processView;
	private LinearLayout processLL;
	/**
	 * Shown when a profile fetch or auto-registration fails; clicking it retries (see the listener
	 * set in initView).
	 */
	private LinearLayout errorProcessView;
	private LinearLayout userView;
	private ScrollView loginView;
	private LayoutInflater inflater;
	private EditText loginUserNameEdit;
	private EditText loginPswEdit;
	private Button loginBtn;
	/**
	 * Ids under which requests are registered with the cache manager and matched again by notifyID
	 * in the callbacks. The value 0 is also reused as the request code for the signature editor in
	 * startActivityForResult.
	 */
	private static final int CACHE_ID_REQUEST_USER_DEC = 0;
	private static final int CACHE_ID_SELF_INFO = 1;
	private static final int CACHE_ID_UPLOAD_OTA_BAND_STATUS = 2;
	private static final int CACHE_ID_REGIST_USERINFO = 3;
	private static final int CACHE_ID_UPLOAD_GAMECENTER_STATUS = 4;
	/**
	 * Id of the signature update sent by updateUserInfo; its JSON answer carries status_code,
	 * real_score and msg.
	 */
	private static final int CACHE_ID_USER_DEC_SUCESS = 5;

	/**
	 * Tags set on the FrameItem rows in initView and switched on in mFramClickListener; the values
	 * only need to be distinct from each other.
	 */
	private static final int VIEW_FLAG_INFO = 1;
	private static final int VIEW_FLAG_COLLECT = 2;
	private static final int VIEW_FLAG_DOWNLOAD = 3;
	private static final int VIEW_FLAG_UPDATE = 4;
	private static final int VIEW_FLAG_SETPASS = 5;
	private static final int VIEW_FLAG_BIND = 6;
	private static final int VIEW_FLAG_TREASURE = 7;
	private static final int VIEW_FLAG_SIGNIN = 8;

	/**
	 * Id of the my-games list request started in updateUserGames; its response is stored through
	 * the NativeGameDao.
	 */
	public final int REQUEST_MY_GAMES = 10036;

	/**
	 * Set to the cropped icon wrapped as a drawable when the receiver gets a new head image.
	 */
	Drawable userHeadIcon = null;
	Drawable bg = null;

	/**
	 * Rows and buttons of the profile layout, all looked up from userView in initView.
	 */
	private RelativeLayout mEditButton;
	private FrameItem mMyInfo;
	private FrameItem mMyTreasure;
	private FrameItem mMyCollect;
	private FrameItem mSetPass;
	private FrameItem mMySignIn;
	private FrameItem mMyDownload;
	private FrameItem mMyUpdate;
	private FrameItem mMyAccountBind;
	/**
	 * Marker made visible by initData while any reward entry with opt_id below 6 is still
	 * unclaimed.
	 */
	private ImageView scoreView;
	private Button mFunButton;
	private Button mActionButton;
	private Button mAttentionButton;
	private Button mExitButton;

	/**
	 * Shared by all FrameItem rows: the Integer tag set in initView selects the screen to open. A
	 * tag outside 1 to 8 reaches default and does nothing.
	 */
	private View.OnClickListener mFramClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Unboxing cast; works because every view given this listener was tagged with an
			// Integer in initView.
			int frameItemDownTag = (Integer)v.getTag();
			
			switch (frameItemDownTag) {
			case VIEW_FLAG_INFO:
				startActivity(new Intent(SelfInfoActivity.this,MessageMainActivity.class));	
				break;
			case VIEW_FLAG_COLLECT:
				startActivity(new Intent(SelfInfoActivity.this,CollectedAppListActivity.class));
				break;
			case VIEW_FLAG_DOWNLOAD:
				startActivity(new Intent(SelfInfoActivity.this,DownLoadManageActivity.class));
				break;		
			case VIEW_FLAG_UPDATE:
				startActivity(new Intent(SelfInfoActivity.this,UpdateManagerActivity.class));
				break;	
			case VIEW_FLAG_SETPASS:
				// Value 1 goes into the loginOut extra; the forgot-password button passes 2 and
				// logout without a password passes 0.
				toAmendPassword(1);
				break;	
			case VIEW_FLAG_BIND:
				toBindActivity();
				break;	
			case VIEW_FLAG_TREASURE:
				startActivity(new Intent(SelfInfoActivity.this,TreasureListActivity.class));
				break;
			case VIEW_FLAG_SIGNIN:
				/**
				 * 点击签到，弹出签到面板
				 */
				mSignInBoard = new SignInBoard(SelfInfoActivity.this);
				// The true flag marks this user-triggered request; the automatic popup after login
				// passes false.
				mSignInBoard.signInRequest(true);				
				break;
			default:
				break;
			}
			
		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since window features cannot be requested after content
		// is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Builds the image options before initData can use them for the icon load.
		initImageUtil();
		// Loaded before checkUserView, which decides from it whether to show the profile or the
		// login form.
		userInfo = UserInfoUtil.getUserInfo(SelfInfoActivity.this);

		inflater = LayoutInflater.from(this);
		// All four screens are inflated once with no parent so they can later be attached to and
		// detached from contentView freely.
		contentView = (ScrollView) inflater.inflate(
				R.layout.activity_self_info, null);
		loginView = (ScrollView) inflater.inflate(R.layout.user_login, null);
		userView = (LinearLayout) inflater.inflate(R.layout.self_info, null);
		processView = (LinearLayout) inflater.inflate(R.layout.func_guide, null);
		processLL = (LinearLayout) processView
				.findViewById(R.id.func_guide_frame);
		errorProcessView = (LinearLayout) inflater.inflate(
				R.layout.fullscreen_error_area, null);
		setContentView(contentView);
		// Runs before checkUserView because checkUserView may call initData, which writes into the
		// widgets bound here.
		initView();
		checkUserView();
		// The DAO is only needed when the my-games response arrives, so creating it after the
		// first view choice is enough.
		dao = new NativeGameDao(getActivity());
		// Paired with unregisterReceiver in onDestroy.
		registerBoradcastReceiver();

	}

	@Override
	protected void initImageUtil() {
		// Rounds with radius 200 and caches in memory and on disc; only the icon load passes these
		// options, the background loads without them.
		options = new DisplayImageOptions.Builder()
				.displayer(new RoundedBitmapDisplayer(200)).cacheInMemory(true)
				.cacheOnDisc(true).build();
	}

	/**
	 * Holder for the profile widgets, filled once by initView and written by initData and the
	 * upload callbacks.
	 */
	public class UserView {
		/** The user icon iv. */
		public ImageView userIconIv;
		/** The user bg. */
		public ImageView userBg;

		/** The user icon process iv. */
		public ProgressBar userIconProcessIv;

		/** The user bg process iv. */
		public ProgressBar userBgProcessIv;

		public TextView userName;
		public ImageView userGender;
		public TextView useraddress;
		public TextView userAge;
		public TextView userGrade;
		public RelativeLayout userGradeView;
		public TextView userSign;
		public TextView userActionTx;
		public TextView userAttention;
		public TextView userFunTx;
		public TextView userNewFunsTx;
	}

	/**
	 * Binds every widget of userView and loginView once and attaches their listeners. It must run
	 * before initData or any upload, which all write into these widgets.
	 */
	private void initView() {
 
		userHoldView = new UserView();
		userHoldView.userIconIv = (ImageView) userView
				.findViewById(R.id.user_icon);
		userHoldView.userIconProcessIv = (ProgressBar) userView
				.findViewById(R.id.user_icon_process);
		// Upload spinners stay hidden until an icon or background upload starts.
		userHoldView.userIconProcessIv.setVisibility(View.GONE);
		userHoldView.userBg = (ImageView) userView
				.findViewById(R.id.user_photo_bg);
		userHoldView.userBgProcessIv = (ProgressBar) userView
				.findViewById(R.id.user_bg_process);
		userHoldView.userBgProcessIv.setVisibility(View.GONE);

		userHoldView.userGender = (ImageView) userView
				.findViewById(R.id.profile_gender_icon);
		userHoldView.userName = (TextView) userView
				.findViewById(R.id.user_name);
		userHoldView.useraddress = (TextView) userView
				.findViewById(R.id.user_info_address);
		userHoldView.userAge = (TextView) userView
				.findViewById(R.id.user_info_age);
		userHoldView.userGradeView = (RelativeLayout) userView
				.findViewById(R.id.user_info_grade);
		// The grade area sends a bare "main_to_gift" broadcast instead of opening a screen itself.
		userHoldView.userGradeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction("main_to_gift");
				sendBroadcast(intent);
			}
		});
        
		userHoldView.userGrade = (TextView) userView
				.findViewById(R.id.user_info_gold_text);

		userHoldView.userSign = (TextView) userView
				.findViewById(R.id.user_info_sign_text);
		userHoldView.userSign.setHint(R.string.user_sign_hint_tx);
		// Opens the signature editor preloaded with the current sign; the result returns to
		// onActivityResult under CACHE_ID_REQUEST_USER_DEC.
		userHoldView.userSign.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intentDes = new Intent(SelfInfoActivity.this,
						EditUserDecActivity.class);
				intentDes.putExtra("userDes", userInfo.mSign);
				SelfInfoActivity.this.startActivityForResult(intentDes,
						CACHE_ID_REQUEST_USER_DEC);
			}
		});
		userHoldView.userActionTx = (TextView) userView
				.findViewById(R.id.user_info_action_text);
		userHoldView.userAttention = (TextView) userView
				.findViewById(R.id.user_info_attention_text);
		userHoldView.userFunTx = (TextView) userView
				.findViewById(R.id.user_info_fun_text);

		userHoldView.userNewFunsTx = (TextView) userView
				.findViewById(R.id.user_info_new_fans_textview);

		AdaptiveUtil.setUserBgAdaptive(this, userHoldView.userBg,
				userHoldView.userIconIv);
		
		mMyInfo = (FrameItem) userView.findViewById(R.id.user_info_message);
		// Each row's tag is its VIEW_FLAG constant, read back by mFramClickListener.
		mMyInfo.setTag(new Integer(VIEW_FLAG_INFO));
		mMyInfo.setOnClickListener(mFramClickListener);

		mMyTreasure = (FrameItem) userView.findViewById(R.id.user_info_treasure);
		mMyTreasure.setTag(new Integer(VIEW_FLAG_TREASURE));
		mMyTreasure.setOnClickListener(mFramClickListener);
		mMyCollect = (FrameItem) userView.findViewById(R.id.user_info_collect);
		mMyCollect.setTag(new Integer(VIEW_FLAG_COLLECT));
		mMyCollect.setOnClickListener(mFramClickListener);
		mSetPass = (FrameItem)userView.findViewById(R.id.user_info_setpass);
		mSetPass.setTag(new Integer(VIEW_FLAG_SETPASS));
		mSetPass.setOnClickListener(mFramClickListener);
		mMySignIn = (FrameItem)userView.findViewById(R.id.user_info_signin);
		mMySignIn.setTag(new Integer(VIEW_FLAG_SIGNIN));
		mMySignIn.setOnClickListener(mFramClickListener);
		
		mMyDownload = (FrameItem) userView.findViewById(R.id.user_info_download);
		mMyDownload.setTag(new Integer(VIEW_FLAG_DOWNLOAD));
		mMyDownload.setOnClickListener(mFramClickListener);
		mMyUpdate = (FrameItem) userView.findViewById(R.id.user_info_update);
		mMyUpdate.setTag(new Integer(VIEW_FLAG_UPDATE));
		mMyUpdate.setOnClickListener(mFramClickListener);
		mMyAccountBind = (FrameItem) userView.findViewById(R.id.user_info_bind);
		mMyAccountBind.setTag(new Integer(VIEW_FLAG_BIND));
		mMyAccountBind.setOnClickListener(mFramClickListener);	

		mEditButton = (RelativeLayout) userView
				.findViewById(R.id.user_info_operate_button);
		scoreView = (ImageView) userView
				.findViewById(R.id.self_edit_gold_iv);
		mEditButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(SelfInfoActivity.this,
						EditSelfInfoActivity.class);
				startActivity(intent);
			}
		});
		mFunButton = (Button) userView.findViewById(R.id.user_info_fun_btn);
		mFunButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(SelfInfoActivity.this,
						FunListActivity.class);
				// The fans, actions and attention lists all receive the account id and a title
				// extra; the action list also gets action_self set to true.
				intent.putExtra("user_id", userInfo.mId);
				intent.putExtra("extra_title", "我的粉丝");
				startActivity(intent);
			}
		});
		mActionButton = (Button) userView.findViewById(R.id.user_info_action_btn);
		mActionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(SelfInfoActivity.this,
						ActionListActivity.class);
				intent.putExtra("user_id", userInfo.mId);
				intent.putExtra("extra_title", "我的动态");
				intent.putExtra("action_self", true);
				startActivity(intent);
			}
		});
		mAttentionButton = (Button) userView.findViewById(R.id.user_info_attention_btn);
		mAttentionButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(SelfInfoActivity.this,
						AttentionListActivity.class);
				intent.putExtra("user_id", userInfo.mId);
				intent.putExtra("extra_title", "我的关注");
				startActivity(intent);
			}
		});
		mExitButton = (Button) userView.findViewById(R.id.self_info_exit_button);
		mExitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				loginOut();
			}
		});

		/****************** login **********************************************************/
		loginUserNameEdit = (EditText) loginView
				.findViewById(R.id.user_login_username_et);
		loginPswEdit = (EditText) loginView.findViewById(R.id.user_login_psw_et);
		loginBtn = (Button) loginView.findViewById(R.id.user_login_btn);
		Button loginForgetPwBtn = (Button) loginView
				.findViewById(R.id.user_login_forget_pw_btn);
		loginForgetPwBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// Passes 2 in the loginOut extra for the forgot-password path.
				toAmendPassword(2);
			}
		});
		// Handled by the activity's own onClick, which hides the keyboard before logging in.
		loginBtn.setOnClickListener(this);
		// Retry: shows the loading guide again, then either starts auto-registration when there is
		// no account or refetches the profile for the known id.
		errorProcessView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				contentView.removeAllViews();
				contentView.addView(processView);
				FuncGuide.show(processLL);
				if (userInfo == null || userInfo.mId == 0) {
					RequestInfo requestInfo = RequestInfoFactory
							.getRegistUserInfo(getApplicationContext());
					mCacheManager.register(CACHE_ID_REGIST_USERINFO,
							requestInfo, SelfInfoActivity.this);
				} else {
					getUserInfo(userInfo);
				}
			}
		});
	}

	/**
	 * Only the signature editor's result is handled; a result other than RESULT_OK leaves the
	 * signature unchanged.
	 */
	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case CACHE_ID_REQUEST_USER_DEC:
			if (resultCode == RESULT_OK) {
				makeEditUserDes(data);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Applies the edited signature to the view and the cached account, marks reward entries with
	 * opt_id 3 as claimed, saves, and then sends the change to the server with type 3. The local
	 * claim is recorded before the server answers.
	 */
	private void makeEditUserDes(final Intent data) {
		if (data != null && data.getExtras() != null) {
			String editUserDes = (String) data.getExtras().get("userDes");
			userHoldView.userSign.setText(editUserDes);
			userInfo.mSign = editUserDes;
			if (userInfo.userGetScoreList != null) {
				for (UserGetGold usGetGold : userInfo.userGetScoreList) {
					if (usGetGold.opt_id == 3) {
						usGetGold.is_get = 1;
					}
				}
			}

			UserInfoUtil.saveUserInfo(SelfInfoActivity.this, userInfo);
			updateUserInfo(3);
		}

	}

	/**
	 * Uses the CacheManager singleton rather than mCacheManager; the answer still reaches this
	 * activity's onCacheSuccess under CACHE_ID_USER_DEC_SUCESS.
	 */
	private void updateUserInfo(int type) {
		CacheManager cacheManager = CacheManager
				.getInstance(getApplicationContext());
		UserInfoUtil.getUserInfo(getApplicationContext());
		RequestInfo requestInfo = RequestInfoFactory.getUpdateSelfInfoRequest(
				getApplicationContext(), this.userInfo, type);
		cacheManager.register(CACHE_ID_USER_DEC_SUCESS, requestInfo, this);

	}

	/**
	 * Check user view.
	 */
	private void checkUserView() {
		// The value 2 is what loginOut stores after clearing the account, so it forces the login
		// form even if an account is still cached; otherwise the profile is shown only for a
		// non-zero id.
		int isLoginout = UserInfoUtil.getIsLoginout(getApplicationContext());
		if (2 == isLoginout) {
			showLoginView(contentView);
		} else {
			if (userInfo != null
					&& userInfo.mId != 0L) {
				contentView.removeAllViews();
				contentView.addView(userView);
				initData();
			} else {
				showLoginView(contentView);
			}
		}
	}

	/**
	 * Show login view.
	 * 
	 * @return the scroll view
	 */
	public ScrollView showLoginView(ScrollView contentView) {
		// Also broadcasts a logged-out change so listeners reset; returns the same container that
		// was passed in.
		contentView.removeAllViews();
		contentView.addView(loginView);
		sendLoginMessage(true, null);
		return contentView;
	}

	/**
	 * Fills the profile widgets from userInfo; does nothing when userInfo is null.
	 */
	private void initData() {
		if (userInfo != null) {
			// The cache key is the URL plus "self", the same key the upload callbacks store a new
			// bitmap under, so a just-uploaded image is shown before the server URL changes.
			Bitmap userIconBitmap = imageLoader.getCacheImage(userInfo.mIconUrl
					+ "self", userHoldView.userIconIv);
			if (userIconBitmap == null) {
				imageLoader.displayImage(userInfo.mIconUrl,
						userHoldView.userIconIv, options);
			} else {
				// Kept in a field so onDestroy can recycle it; only the most recent rounded copy
				// is held.
				roundBitmap = ImageUtil.toRoundBitmap(userIconBitmap);
				userHoldView.userIconIv.setImageBitmap(roundBitmap);

			}

			Bitmap userBgBitmap = imageLoader.getCacheImage(userInfo.mBgPicUrl
					+ "self", userHoldView.userBg);
			// The background is loaded without options, so it is not rounded.
			if (userBgBitmap == null) {
				imageLoader.displayImage(userInfo.mBgPicUrl,
						userHoldView.userBg);
			} else {
				userHoldView.userBg.setImageBitmap(userBgBitmap);
			}

			userHoldView.userName.setText(userInfo.mNickName);
			// mSex 0 picks one icon and any other value picks the other.
			if (userInfo.mSex == 0) {
				userHoldView.userGender.setImageResource(R.drawable.social_sex_man);
			} else {
				userHoldView.userGender.setImageResource(R.drawable.social_sex_female);
			}
			userHoldView.userActionTx.setText(String
					.valueOf(userInfo.mTrendNum));
			userHoldView.userAttention.setText(String
					.valueOf(userInfo.mAtteNum));
			userHoldView.userFunTx.setText(String.valueOf(userInfo.mFansNum));

			// The new-fans badge is shown only for a positive count; 0 or a negative count hides
			// it.
			if (userInfo.mNewFansNum > 0) {
				// 新增粉丝数为0不显示
				userHoldView.userNewFunsTx.setVisibility(View.VISIBLE);
				userHoldView.userNewFunsTx.setText(String
						.valueOf(userInfo.mNewFansNum));
			} else {
				userHoldView.userNewFunsTx.setVisibility(View.GONE);
			}

			userHoldView.useraddress.setText(userInfo.mAreaName);

			// Negative ages are clamped, e.g. mAge -3 gives 0, shown as "0" plus the age suffix.
			int age = (userInfo.mAge > 0 ? userInfo.mAge : 0);
			userHoldView.userAge.setText(String.valueOf(age) + "岁");
			// Hidden first and then re-shown if any entry qualifies, e.g. entries {opt_id 2,
			// is_get 0} and {opt_id 6, is_get 0}: the first shows it, the second is ignored
			// because 6 is not below 6.
			scoreView.setVisibility(View.GONE);
			//用户是否有未领取的金币
			if (userInfo.userGetScoreList != null) {
				for (UserGetGold getGold : userInfo.userGetScoreList) {
					if (getGold.opt_id < 6 && getGold.is_get == 0) {
						scoreView.setVisibility(View.VISIBLE);
					}
					
				}
			}

			userHoldView.userGrade.setText(String.valueOf(userInfo.mScore));

			userHoldView.userSign.setText(userInfo.mSign);
			
			// 是否完成补充密码奖励积分
			if (userInfo.mSetpass == 1) {
				// An account that already has a password loses the set-password row and its reward
				// badge.
				mSetPass.setGoldViewHide();
				mSetPass.setVisibility(View.GONE);
			} else {
				// Otherwise the reward comes from list index 5, so at least six entries are
				// needed, e.g. index 5 with score 20 shows "+20". With a shorter list the row
				// keeps whatever visibility it had.
				if(userInfo.userGetScoreList != null
						&& userInfo.userGetScoreList.size() > 5) {
					UserGetGold userGetGold = userInfo.userGetScoreList.get(5);
					mSetPass.showGoldView("+"+userGetGold.score);
					mSetPass.setVisibility(View.VISIBLE);
				}
			}

			// The message row's count is the sum of three counters, e.g. 2 invites + 1 comment + 0
			// notices shows 3.
			mMyInfo.setNum(userInfo.mNewInviteNum 
					+ userInfo.mNewCommNum + userInfo.mNewNoticeNum);
			
			// The update count is read from a static field of MainActivity.
			mMyUpdate.setNum(MainActivity.mUpdateNum);
		}
	}

	/**
	 * Re-reads the account on every resume and picks one of three screens: login when the stored
	 * state is 2, the loading guide while there is no account or it is still loading, otherwise
	 * the profile. The receiver and the cache callbacks also call this directly to redraw.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		userInfo = UserInfoUtil.getUserInfo(getApplicationContext());
		int isLoginout = UserInfoUtil.getIsLoginout(getApplicationContext());
		if (2 == isLoginout) {
			// The cached account is deleted before the login form is shown, so a later resume
			// cannot show the old profile.
			UserInfoUtil.deleteUserInfo(getApplicationContext());
			showLoginView(contentView);
		} else if (userInfo == null || userInfo.isLoading) {
			// Hiding before showing restarts the guide animation on the freshly attached view.
			FuncGuide.hide(processLL);
			contentView.removeAllViews();
			contentView.addView(processView);
			FuncGuide.show(processLL);
		} else {
			contentView.removeAllViews();
			contentView.addView(userView);
			initData();
		}
		

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private Bitmap roundBitmap;

	/**
	 * Recycles the rounded icon before teardown; unregistering depends on the registration made in
	 * onCreate, and unregistering a receiver that is not registered throws
	 * IllegalArgumentException.
	 */
	@Override
	protected void onDestroy() {
		if (roundBitmap != null) {
			roundBitmap.recycle();
			roundBitmap = null;
			System.gc();
		}
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
	}

	/**
	 * Handles the four actions added in registerBoradcastReceiver; any other action is ignored.
	 */
	public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			String action = intent.getAction();
			// A message-count refresh simply reruns onResume, which reloads the account and
			// redraws the counts.
			if (action.equals("sohu.intent.action.ACTION_REFRESH_MESSAGE_NUM")) {
				onResume();
			} else if (action.equals("sohu.intent.action.CUTIMAGE")) {
				// The cropped bitmap arrives in the "data" extra; isChangedIcon true routes it to
				// the icon upload and false to the background upload.
				boolean isChangedIcon = intent.getBooleanExtra(
						"isChangedIcon", false);
				if (isChangedIcon) {
					Bitmap bitmap = null;
					bitmap = (Bitmap) intent.getExtras().getParcelable("data");
					updateUserIcon(bitmap);
					userHeadIcon = new BitmapDrawable(bitmap);
					// Tells other listeners about the account right away, before the upload
					// finishes.
					sendLoginMessage(false, userInfo);
				} else {
					Bitmap bitmap = null;
					bitmap = (Bitmap) intent.getExtras().getParcelable("data");
					updateUserBg(bitmap);
				}

			} else if (action.equals("sohu.intent.action.getUserInfo")) {
				// With update true the saved account is re-read and redrawn; otherwise a login
				// error toast is shown and the login form replaces the current view.
				boolean isUpdate = intent.getBooleanExtra("update", false);
				if (isUpdate) {
					userInfo = UserInfoUtil
							.getUserInfo(context);
					initData();
				} else {
					GlobalUtil.shortToast(context,
							R.string.user_login_error);
					if (contentView != null && loginView != null) {
						contentView.removeAllViews();
						contentView.addView(loginView);
					}
				}
			}else if(action.equals("sohu.intent.action.ACTION_SELF_INFO_CHANGE")) {
				// Refetches the profile from the server for the current id; nothing happens when
				// userInfo is null or its id is not positive.
				getUserInfo(userInfo);
			}
		}
	};
	
	
	/**
	 * With no password set (mSetpass 0) the user is sent to the password screen and the stored
	 * state becomes 0. Otherwise the account is cleared, the login form is shown, the state
	 * becomes 2, and the server, the online flag, the caches and the gift screen are all told
	 * about the logout.
	 */
	private void loginOut() {
		UserInfoUtil.getUserInfo(getApplicationContext());
		if (userInfo.mSetpass == 0) {
		
			toAmendPassword(0);
			UserInfoUtil.setIsLoginout(getApplicationContext(), 0);
		} else {
			UserInfoUtil.deleteUserInfo(getApplicationContext());
			contentView.removeAllViews();
			contentView.addView(loginView);
			UserInfoUtil.setIsLoginout(getApplicationContext(), 2);
			UserInfoUtil.deleteUserInfo(getApplicationContext());
			sendLoginMessage(true, null);
			// The userInfo field still holds the old account after deleteUserInfo, so its mId is
			// still available for these logout requests.
			RequestInfo requestUnloadInfo = RequestInfoFactory
					.uploadGameCenterStatus(getApplicationContext(), userInfo.mId,
							0);
			mCacheManager.register(CACHE_ID_UPLOAD_GAMECENTER_STATUS,
					requestUnloadInfo, SelfInfoActivity.this);
			// Band status 2 is sent on logout; login sends 1.
			sendOATBandStatusReq(userInfo.mId, 2);
			// 保存在线检测，用于接收消息;
			OTAUtil.setOnLineStatus(0);
			// 切换用户时清空缓存
			CacheManeger.clearCache(SelfInfoActivity.this);
			// 退出我的礼包登陆
			Intent intent = new Intent("sohu.intent.action.ACTION_MY_GIFT_LOGINOUT");
	        sendBroadcast(intent);

		}
	}
	
	/**
	 * The int becomes the loginOut extra: 0 from logout, 1 from the settings row, 2 from the
	 * forgot-password button.
	 */
	private void toAmendPassword(int isLoginOut) {
		Intent intent = new Intent(SelfInfoActivity.this,
				UserInfoAmendPasswordActivity.class);
		intent.putExtra("loginOut", isLoginOut);
		startActivity(intent);
	}
	
	private void toBindActivity() {
		Intent intent = new Intent(SelfInfoActivity.this,
				WeiboBindActivity.class);
		startActivity(intent);
	}

	/**
	 * Send login message.
	 * 
	 * @param isLoginout
	 *            the is loginout
	 */
	private void sendLoginMessage(boolean isLoginout, UserInfo userInfo) {
		// The userInfo extra is attached only when logging in with a non-null account; a logout
		// carries just isLoginout true.
		Intent intent = new Intent("sohu.intent.action.ACTION_CHANGED_USER");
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

	/**
	 * Register boradcast receiver.
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("sohu.intent.action.ACTION_REFRESH_MESSAGE_NUM");
		myIntentFilter.addAction("sohu.intent.action.CUTIMAGE");
		myIntentFilter.addAction("sohu.intent.action.getUserInfo");
		myIntentFilter.addAction("sohu.intent.action.ACTION_SELF_INFO_CHANGE");
		// 注册广播
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mBroadcastReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mBroadcastReceiver, myIntentFilter);
		}
	}

	/**
	 * Only the login button is routed here. The keyboard is hidden through the focused view's
	 * window token first, and that step is skipped when nothing has focus.
	 */
	@Override
	public void onClick(final View v) {

		switch (v.getId()) {
		case R.id.user_login_btn:
			InputMethodManager inputManager = (InputMethodManager) getBaseContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (getWindow().getCurrentFocus() != null) {

				inputManager.hideSoftInputFromWindow(getWindow()
						.getCurrentFocus().getWindowToken(), 0);
			}

			login();

			break;

		}
	}

	/**
	 * Requests the user info.
	 * 
	 * @param userInfo
	 *            the user info
	 */
	private void getUserInfo(UserInfo userInfo) {
		// Only ids above 0 are fetched; the answer uses CACHE_ID_SELF_INFO, so it goes down the
		// same success path as a login.
		if (userInfo != null && userInfo.mId > 0) {
			RequestInfo requestInfo = RequestInfoFactory
					.getRegSelfInfoRequest(getApplicationContext(), userInfo);
			mCacheManager.register(CACHE_ID_SELF_INFO, requestInfo, this);
		}
	}

	/**
	 * send is OTABand Req
	 * 
	 * @param UID
	 * @param is_band
	 */
	private void sendOATBandStatusReq(long UID, int is_band) {
		// The server's answer to this request is ignored: onCacheSuccess skips
		// CACHE_ID_UPLOAD_OTA_BAND_STATUS.
		RequestInfo requestInfo = RequestInfoFactory.uploadOTABandStatus(
				getApplicationContext(), UID, is_band);
		mCacheManager.register(CACHE_ID_UPLOAD_OTA_BAND_STATUS, requestInfo,
				this);
	}

	/**
	 * Sends the login request at most once at a time, guarded by loginLoading.
	 */
	private void login() {

		// loginLoading is true while no request is in flight; it is cleared here and set again by
		// empty input, by any onCacheSuccess, or by a failed profile or registration request, so
		// double taps do not send twice.
		if (loginLoading) {

			loginLoading = false;
			// The username is trimmed but the password is sent exactly as typed.
			String userName = loginUserNameEdit.getText().toString().trim();
			String passWord = loginPswEdit.getText().toString();

			if (StringUtil.isEmpty(userName) || StringUtil.isEmpty(passWord)) {
				Toast.makeText(getApplicationContext(), "请输入您的账号和密码。",
						Toast.LENGTH_LONG).show();
				loginLoading = true;
			} else {
				showProcessDialog();
				RequestInfo requestInfo = RequestInfoFactory
						.getLoginSelfInfoRequest(getApplicationContext(),
								userName, passWord);
				mCacheManager.register(CACHE_ID_SELF_INFO, requestInfo, this);
			}
		}
	}

	/**
	 * Login guard; see login for who sets and clears it.
	 */
	boolean loginLoading = true;

	/**
	 * Handles failed requests by notifyID; every failure also dismisses the login dialog if one
	 * exists.
	 */
	@Override
	public void onCacheFailed(final int notifyID, final RequestInfo requestInfo,
			final CacheException error) {
		if (CACHE_ID_SELF_INFO == notifyID) {
			loginLoading = true;

			// In the logged-out state (2) the failure came from the login form, so a toast tells
			// network trouble apart from bad credentials; otherwise a profile refresh failed and
			// the error view is shown.
			if (2 == UserInfoUtil
					.getIsLoginout(getApplicationContext())) {
				if (!NetworkUtil.isNetworkAvailable(this)) {
					Toast.makeText(getApplicationContext(), "登陆失败,请检查网络连接!",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(),
							"登陆失败,请检查用户名和密码是否正确!", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				contentView.removeAllViews();
				contentView.addView(errorProcessView);
			}
			GlobalUtil.setOnlineStatus(this, false);
		} else if (CACHE_ID_REGIST_USERINFO == notifyID) {
			GlobalUtil.setOnlineStatus(this, false);
			contentView.removeAllViews();
			contentView.addView(errorProcessView);
			loginLoading = true;
		}else if(CACHE_ID_UPLOAD_GAMECENTER_STATUS == notifyID) {
			GlobalUtil.setOnlineStatus(this, true);
		}
		if (processDialog != null) {
			processDialog.dismiss();
		}

	}

	@Override
	public void onCacheSuccess(final int notifyID, final RequestInfo requestInfo,
			final Object response) {
		// Reset for every notifyID, not only for login answers.
		loginLoading = true;
		if (CACHE_ID_SELF_INFO == notifyID) {

			// A non-null parse means the login or refresh succeeded: the account is saved, the
			// state becomes 1 and the profile is shown.
			UserInfo userInfo = ApiParser.getSelfInfo((String) response,
					SelfInfoActivity.this, true, null);
			if (userInfo != null) {
				UserInfoUtil.saveUserInfo(getApplicationContext(), userInfo);
				UserInfoUtil.setIsLoginout(getApplicationContext(), 1);
				if (userInfo.mId != 0) {
					contentView.removeAllViews();
					contentView.addView(userView);
					// Reruns the resume logic so the screen choice is made again with the account
					// just saved.
					onResume();
				}
				initData();
				sendLoginMessage(false, userInfo);
				FuncGuide.hide(processView);
				FuncGuide.hide(errorProcessView);
				// Downloads the account's game list in the background; skipped when offline or
				// when the id is 0.
				updateUserGames(userInfo);
				GlobalUtil.setOnlineStatus(this, true);
				sendOATBandStatusReq(userInfo.mId, 1);
				// 保存在线检测，用于接收消息;
				OTAUtil.setOnLineStatus(1);
				// 更新我的礼包
                //登陆后更新
				Intent intentUpdata = new Intent("sohu.intent.action.ACTION_MY_GIFT_LOGINTOMYGIFT_UPDATE");
		        sendBroadcast(intentUpdata);
		        
		        // The sign-in popup opens only when the server asks for it and today's gold is
		        // below the limit, e.g. dailyGot 10 with scoreMax 50 opens it, while 50 of 50 does
		        // not.
		        if (userInfo.is_sign_pop == 1) {
		        	if (userInfo.dailyGot < userInfo.scoreMax) {
		        		mSignInBoard = new SignInBoard(this);
		        		mSignInBoard.signInRequest(false);		        		
		        	}
		        }
				 
			} else {

				// A null parse falls back to the response's errmsg: an empty message gives a
				// generic toast, and a missing key or non-JSON body throws JSONException and gives
				// the generic toast as well.
				try {
					JSONObject jsonAll = new JSONObject((String) response);
					String erroMessage = (String) jsonAll.get("errmsg");
					if("".equals(erroMessage)) {
						Toast.makeText(getApplicationContext(), "登陆失败",
								Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(getApplicationContext(), erroMessage,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {

					Toast.makeText(getApplicationContext(), "登陆失败！",
							Toast.LENGTH_SHORT).show();
				}
				GlobalUtil.setOnlineStatus(this, false);

			}
		} else if (CACHE_ID_REGIST_USERINFO == notifyID) {
			// Auto-registration success fetches the full profile for the new id and, when the
			// returned sign text is non-null, posts it as a system notification.
			UserInfo registInfo = ApiParser.getRegistInfo((String) response,
					SelfInfoActivity.this);
			if (registInfo != null) {
				getUserInfo(registInfo);
				NotificationMessage message = new NotificationMessage();
				message.nTypeId = 1;
				message.nMessage = registInfo.mSign;
				message.nTittle = "系统通知";
				if (message.nMessage != null) {
					NotificationUtil.sendNitification(getApplication(), message);
				}
				GlobalUtil.setOnlineStatus(this, true);
			} else {
				Toast.makeText(getApplicationContext(), "自动注册失败",
						Toast.LENGTH_LONG).show();
				GlobalUtil.setOnlineStatus(this, false);
			}
		} else if (REQUEST_MY_GAMES == notifyID) {
            // Only a non-empty list is saved, so an empty answer leaves the stored games
            // untouched.
            ArrayList<App> myPhoneGames = ApiParser.getMyPhoneGames((String) response, SelfInfoActivity.this);
            if(myPhoneGames != null && myPhoneGames.size() != 0) {
                dao.saveAllMyGames(myPhoneGames);
            }
		}else if(CACHE_ID_UPLOAD_GAMECENTER_STATUS == notifyID) {
			GlobalUtil.setOnlineStatus(this, false);
		} else if (CACHE_ID_UPLOAD_OTA_BAND_STATUS != notifyID) {
			if (CACHE_ID_USER_DEC_SUCESS == notifyID) {
				Log.e("tag", response.toString());
				try {
					JSONObject jsonObject = new JSONObject(response.toString());
					// All four keys must be present; a missing one throws JSONException, and then
					// neither the toast nor the score change happens.
					int satusCode = jsonObject.getInt("status_code");
					int realScore = jsonObject.getInt("real_score");
					jsonObject.getInt("theory_score");
					String msg = jsonObject.getString("msg");
				
					// A status code above 2 gives a plain message; 0 to 2 gives the message with
					// the gold icon and the awarded score.
					if (satusCode > 2) {
						GlobalUtil.shortToast(SelfInfoActivity.this, msg);
					} else {
						GlobalUtil.shortToastWithGold(SelfInfoActivity.this,
								msg, realScore, getResources().getDrawable(
										R.drawable.ic_yes));
					}

					// The award is added locally, e.g. mScore 100 and real_score 10 give 110,
					// which is saved and redrawn through onResume.
					userInfo.mScore = userInfo.mScore + realScore;
					UserInfoUtil
							.saveUserInfo(SelfInfoActivity.this, userInfo);
					onResume();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		if (processDialog != null) {
			processDialog.dismiss();
		}
	}

	/**
	 * update UserGames
	 */
	private void updateUserGames(final UserInfo info) {

		// Returns early when there is no network or the account id is 0.
		if (!(NetUtil.checkNet(getApplicationContext())) || info.mId == 0) {
			return;
		}
		
		// The request is registered from a new thread; the id from info is copied into the
		// userInfo field before the request is built from it.
		new Thread() {
			@Override
			public void run() {
				if (userInfo != null) {
					userInfo.mId = info.mId;
					RequestInfo requestInfo = RequestInfoFactory
							.getMyGamesApp(getApplicationContext(), userInfo,
									0, 500);
					mCacheManager.register(REQUEST_MY_GAMES, requestInfo,
							SelfInfoActivity.this);

				}
			}
		}.start();

	}

	/**
	 * Update user icon.
	 */
	private void updateUserIcon(Bitmap bitmap) {

		if (userInfo != null && bitmap != null) {
			// The icon is written under the account id plus "icon.png" through getDir, while the
			// background uses getFile with "bg.png".
			File d = FileUtil.getDir(userInfo.mId + "icon.png");
			FileUtil.saveBitmap2File(bitmap, d.getAbsolutePath());
			getUpdateUserIconRequest(this, bitmap);
		}
	}

	/**
	 * Update user bg.
	 */
	private void updateUserBg(Bitmap bitmap) {
		if (userInfo != null && bitmap != null) {
			File d = FileUtil.getFile(userInfo.mId + "bg.png");
			FileUtil.saveBitmap2File(bitmap, d.getAbsolutePath());
			getUpdateUserBgRequest(this, bitmap);
		}
	}

	/**
	 * Posts the bitmap and uid to the head-picture endpoint. The spinner is shown before the
	 * network check, and both the no-network path and onFailure hide it again through the error
	 * helper.
	 */
	public void getUpdateUserIconRequest(Activity context, final Bitmap bitmap) {
		if (userInfo != null) {

			RequestParams params = new RequestParams();
			params.put("uid", String.valueOf(userInfo.mId));
			params.put("file", bitmap);
			userHoldView.userIconProcessIv.setVisibility(View.VISIBLE);

			if (NetUtil.checkNet(getApplicationContext())) {
				HttpClient.getInstance(context).post(context,
						getURL(context, "user/userinfo/headpic"), params,
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(Object content) {
								super.onSuccess(content);
								userHoldView.userIconProcessIv
										.setVisibility(View.GONE);
								// Stores the uploaded bitmap under the key initData reads, so the
								// next redraw shows it without downloading.
								imageLoader.putCacheImage(userInfo.mIconUrl
										+ "self", bitmap,
										userHoldView.userIconIv);
								try {
									JSONObject jsonObject = new JSONObject(
											content.toString());
									int satusCode = jsonObject
											.getInt("status_code");
									int realScore = jsonObject
											.getInt("real_score");
									jsonObject.getInt("theory_score");
									String msg = jsonObject.getString("msg");
									
									if (satusCode > 2) {
										GlobalUtil.shortToast(
												SelfInfoActivity.this, msg);
									} else {
										GlobalUtil.shortToastWithGold(
												SelfInfoActivity.this, msg,
												realScore, getResources()
														.getDrawable(
																R.drawable.ic_yes));
									}
									userInfo.mScore = userInfo.mScore
											+ realScore;
									// Reward entry 3 is marked claimed only when the list has at
									// least four entries.
									if(userInfo.userGetScoreList != null
											&& userInfo.userGetScoreList.size() > 3) {
										userInfo.userGetScoreList.get(3).is_get = 1;										
									}
									UserInfoUtil.saveUserInfo(
											SelfInfoActivity.this, userInfo);
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}

							@Override
							public void onFailure(HttpResponseException error,
									String content) {
								changeIserIconProcessError();
							}

						});
			} else {
				changeIserIconProcessError();
			}
		}
	}

	private void changeIserIconProcessError() {
		Toast.makeText(getApplicationContext(), "头像上传失败", Toast.LENGTH_LONG)
				.show();
		userHoldView.userIconProcessIv.setVisibility(View.GONE);
		sendLoginMessage(false, userInfo);
	}

	/**
	 * Joins the service base address from resources with the endpoint path, e.g. base plus
	 * "user/userinfo/bgpic".
	 */
	public String getURL(Context context, String php_name) {

		return context.getString(R.string.sohu_store_service_string) + php_name;

	}

	public void getUpdateUserBgRequest(Activity context, final Bitmap bitmap) {
		if (userInfo != null) {

			RequestParams params = new RequestParams();
			params.put("uid", String.valueOf(userInfo.mId));
			params.put("file", bitmap);

			if (NetUtil.checkNet(getApplicationContext())) {
				// Unlike the icon upload, the background spinner is shown only after the network
				// check passes.
				userHoldView.userBgProcessIv.setVisibility(View.VISIBLE);
				HttpClient.getInstance(context).post(context,
						getURL(context, "user/userinfo/bgpic"), params,
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(Object content) {
								super.onSuccess(content);
								userHoldView.userBgProcessIv
										.setVisibility(View.GONE);
								imageLoader.putCacheImage(userInfo.mBgPicUrl
										+ "self", bitmap, userHoldView.userBg);
								try {
									JSONObject jsonObject = new JSONObject(
											content.toString());
									int satusCode = jsonObject
											.getInt("status_code");
									int realScore = jsonObject
											.getInt("real_score");
									jsonObject.getInt("theory_score");
									String msg = jsonObject.getString("msg");
									if (satusCode > 2) {
										GlobalUtil.shortToast(
												SelfInfoActivity.this, msg);
									} else {
										// Same status rule as the icon upload, but the toast uses
										// the gold list-item drawable.
										GlobalUtil
												.shortToastWithGold(
														SelfInfoActivity.this,
														msg,
														realScore,
														getResources()
																.getDrawable(
																		R.drawable.list_item_gold));
									}
									userInfo.mScore = userInfo.mScore
											+ realScore;
									// Reward entry 4 is marked claimed only when the list has at
									// least five entries.
									if (userInfo.userGetScoreList != null
											&& userInfo.userGetScoreList.size() > 4) {
										userInfo.userGetScoreList.get(4).is_get = 1;
									}
									UserInfoUtil.saveUserInfo(
											SelfInfoActivity.this, userInfo);
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}

							@Override
							public void onFailure(Throwable error) {
								changeUserBgProcessError();
							}

						});
			} else {
				changeUserBgProcessError();
			}
		}
	}

	/**
	 * Clears the background spinner and re-broadcasts the current account after a failed or
	 * impossible upload.
	 */
	private void changeUserBgProcessError() {
		Toast.makeText(getApplicationContext(), "背景上传失败", Toast.LENGTH_LONG)
				.show();
		userHoldView.userBgProcessIv.setVisibility(View.GONE);
		sendLoginMessage(false, userInfo);
	}

	/**
	 * Created for each login attempt and dismissed by both cache callbacks for any notifyID.
	 */
	private ProgressDialog processDialog = null;

	private void showProcessDialog() {
		processDialog = ProgressDialog.show(SelfInfoActivity.this, "", "正在登陆...");

	}

}
