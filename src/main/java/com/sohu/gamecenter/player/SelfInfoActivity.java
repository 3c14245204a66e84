/*
 * Runs the user's own profile screen, swapping one of four inflated layouts (login form, profile,
 * progress, retry error) into the root ScrollView. The choice depends on the logout flag read
 * through UserInfoUtil and on whether the shared UserInfoUtil.userInfo has a nonzero id. Login,
 * auto-registration, profile fetch, status uploads and game sync are registered with the cache
 * manager under integer notify IDs. Their results return to onCacheSuccess or onCacheFailed, which
 * dispatch on that ID, persist user data, swap views and broadcast login-state changes. In-app
 * broadcasts trigger refreshes and cropped-image uploads, which are posted directly with an async
 * HTTP client.
 */
package com.sohu.gamecenter.player;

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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.sohu.gamecenter.player.db.NativeGameDao;
import com.sohu.gamecenter.player.model.UserInfo;
import com.sohu.gamecenter.ui.AbsEnhanceListActivity;
import com.sohu.gamecenter.ui.CollectedAppListActivity;
import com.sohu.gamecenter.ui.FuncGuide;
import com.sohu.gamecenter.ui.MainActivity;
import com.sohu.gamecenter.ui.util.NotificationMessage;
import com.sohu.gamecenter.ui.util.NotificationUtil;
import com.sohu.gamecenter.ui.view.FrameItem;
import com.sohu.gamecenter.util.AdaptiveUtil;
import com.sohu.gamecenter.util.FileUtil;
import com.sohu.gamecenter.util.GlobalUtil;
import com.sohu.gamecenter.util.IconCache;
import com.sohu.gamecenter.util.ImageUtil;
import com.sohu.gamecenter.util.NetUtil;
import com.sohu.gamecenter.util.NetworkUtil;
import com.sohu.gamecenter.util.StringUtil;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.client.HttpResponseException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the login button is routed through this class's own onClick(View); every other clickable
 * view gets its own anonymous listener in initView.
 */
public final class SelfInfoActivity extends AbsEnhanceListActivity implements OnClickListener{
	private LayoutInflater inflater;
	/**
	 * Activity request code for the signature editor. Its value 0 is also the literal notify ID
	 * used in updateUserInfo, which neither cache callback handles by ID.
	 */
	private final int REQUEST_USER_DEC = 0;
	/**
	 * Cache notify ID shared by the password login request and the profile fetch in getUserInfo.
	 * Both results are handled by the same branch of the callbacks.
	 */
	private final int CACHE_SELF_INFO_ID = 1;
	private final int CACHE_ID_UPLOAD_OTA_BAND_STATUS = 2;//上传OTA手机与用户的绑定关系
	private final int CACHE_ID_REGIST_USERINFO = 3;//注册用户信息
	private final int CACHE_ID_UPLOAD_GAMECENTER_STATUS = 4; //上传在线状态
	
	/**
	 * Root view passed to setContentView. A ScrollView holds one direct child, so every view swap
	 * calls removeAllViews before addView.
	 */
	private ScrollView contentView;
	private ScrollView loginView;
	private LinearLayout userView;
	
	private UserView userHoldView;
	
	private LinearLayout processView;
	private LinearLayout errorProcessView;
	private LinearLayout processLL;
	
	
	private EditText loginUserNameEdit;
	private EditText loginPswEdit;
	private Button loginBtn;
	
	/** 用户信息对象*/
    private UserInfo userInfo;
    
    /**
     * Tags stored on the FrameItem rows and switched on in mFramClickListener. The values must
     * stay distinct or two rows would open the same screen.
     */
    private final int VIEW_FLAG_INFO = 1;
    private final int VIEW_FLAG_COLLECT = 2;
    private final int VIEW_FLAG_DOWNLOAD = 3;
    private final int VIEW_FLAG_UPDATE = 4;
    private final int VIEW_FLAG_SETPASS = 5;
    private final int VIEW_FLAG_BIND = 6;
    private FrameItem mMyInfo; // 我的消息item
    private FrameItem mMyCollect; // 我的收藏
    private FrameItem mSetPass;// 设置密码
    private FrameItem mMyDownload; // 下载管理
    private FrameItem mMyUpdate; // 更新提醒
	private FrameItem mMyAccountBind; // 帐号绑定
    
	private Button mEditButton;
	private Button mActionButton;
	private Button mAttentionButton;
	private Button mFunButton;
	private Button mExitButton;
    
    /**圆形用户头像*/
    private Bitmap roundBitmap;
    
    //默认用户背景
    private Drawable defaultUserBgImage;
    
    //保存数据库信息
    private NativeGameDao dao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView adds content, which is why this
		// comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Loads the stored user into the static UserInfoUtil.userInfo, which checkUserView reads a
		// few steps later.
		UserInfoUtil.getUserInfo(this);
		inflater = LayoutInflater.from(this);
		
		contentView = (ScrollView) inflater.inflate(R.layout.activity_self_info, null);
		loginView = (ScrollView) inflater.inflate(R.layout.user_login, null);
		userView = (LinearLayout) inflater.inflate(R.layout.self_info, null);
		// Only the func_guide_frame child is kept in processLL, because FuncGuide.show and hide
		// are called on it.
		processView = (LinearLayout) inflater.inflate(R.layout.func_guide, null);
		processLL = (LinearLayout) processView.findViewById(R.id.func_guide_frame);
		errorProcessView = (LinearLayout) inflater.inflate(R.layout.fullscreen_error_area, null);
		setContentView(contentView);
		
		defaultUserBgImage = IconCache.getDrawableByResource(this, R.drawable.user_bg_default);
		
		// initView must run before checkUserView, because checkUserView may call initData, which
		// writes into the userHoldView fields created here.
		initView();
		checkUserView();
		
		dao = new NativeGameDao(getActivity());
		
		// Paired with unregisterReceiver in onDestroy.
		registerBoradcastReceiver();
	}

	/**
     * 初始化控件
     */
    private void initView() {

    	// Fills one holder with every profile widget, so later code refers to views without
    	// repeated lookups.
    	userHoldView = new UserView();
    	userHoldView.userIconIv = (ImageView) userView.findViewById(R.id.user_icon);
    	userHoldView.userIconProcessIv = (ProgressBar) userView.findViewById(R.id.user_icon_process);
    	// The avatar and background spinners stay hidden until an upload starts in
    	// getUpdateUserIconRequest or getUpdateUserBgRequest.
    	userHoldView.userIconProcessIv.setVisibility(View.GONE);
    	userHoldView.userBg = (ImageView) userView.findViewById(R.id.user_photo_bg);
    	userHoldView.userBgProcessIv = (ProgressBar) userView.findViewById(R.id.user_bg_process);
    	userHoldView.userBgProcessIv.setVisibility(View.GONE);
    	userHoldView.userGender = (ImageView) userView.findViewById(R.id.profile_gender_icon);
    	userHoldView.userName = (TextView) userView.findViewById(R.id.user_name);
    	userHoldView.useraddress = (TextView) userView.findViewById(R.id.user_info_address);
    	userHoldView.userAge = (TextView) userView.findViewById(R.id.user_info_age);
    	userHoldView.userGrade = (TextView) userView.findViewById(R.id.user_info_grade_text);
    	userHoldView.userGrade.setVisibility(View.GONE);
		userHoldView.userSign = (TextView) userView.findViewById(R.id.user_info_sign_text);
		userHoldView.userSign.setHint(R.string.user_sign_hint_tx);
		//设置签名
		userHoldView.userSign.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intentDes = new Intent(SelfInfoActivity.this, EditUserDecActivity.class);
				intentDes.putExtra("userDes", UserInfoUtil.userInfo.mSign);
				startActivityForResult(intentDes, REQUEST_USER_DEC);
			}
			
		});
		
    	userHoldView.userActionTx = (TextView) userView.findViewById(R.id.user_info_action_text);
    	userHoldView.userAttention = (TextView) userView.findViewById(R.id.user_info_attention_text);
    	userHoldView.userFunTx = (TextView) userView.findViewById(R.id.user_info_fun_text);
    	userHoldView.userNewFunsTx = (TextView) userView.findViewById(R.id.user_info_new_fans_textview);
        
    	AdaptiveUtil.setUserBgAdaptive(this, userHoldView.userBg, userHoldView.userIconIv);
    	
    	
    	
    	// All six rows share mFramClickListener, which tells them apart only by the Integer tag
    	// set here.
    	mMyInfo = (FrameItem) userView.findViewById(R.id.user_info_message);
    	mMyInfo.setTag(new Integer(VIEW_FLAG_INFO));
    	mMyInfo.setOnClickListener(mFramClickListener);
        
    	mMyCollect = (FrameItem) userView.findViewById(R.id.user_info_collect);
    	mMyCollect.setTag(new Integer(VIEW_FLAG_COLLECT));
    	mMyCollect.setOnClickListener(mFramClickListener);
    	
    	mSetPass = (FrameItem) userView.findViewById(R.id.user_info_setpass);
    	mSetPass.setTag(new Integer(VIEW_FLAG_SETPASS));
    	mSetPass.setOnClickListener(mFramClickListener);
    	
    	mMyDownload = (FrameItem) userView.findViewById(R.id.user_info_download);
    	mMyDownload.setTag(new Integer(VIEW_FLAG_DOWNLOAD));
    	mMyDownload.setOnClickListener(mFramClickListener);
    	
    	mMyUpdate = (FrameItem) userView.findViewById(R.id.user_info_update);
    	mMyUpdate.setTag(new Integer(VIEW_FLAG_UPDATE));
    	mMyUpdate.setOnClickListener(mFramClickListener);
    	
    	mMyAccountBind = (FrameItem) userView.findViewById(R.id.user_info_bind);
    	mMyAccountBind.setTag(new Integer(VIEW_FLAG_BIND));
    	mMyAccountBind.setOnClickListener(mFramClickListener);
    	
    	mEditButton = (Button) userView.findViewById(R.id.user_info_operate_button);
    	mEditButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SelfInfoActivity.this, EditSelfInfoActivity.class));
			}
		});
    	
    	// The fans, actions and attention buttons read the user id from the static userInfo at
    	// click time, not at setup time, so a later login is picked up.
    	mFunButton = (Button) userView.findViewById(R.id.user_info_fun_btn);
    	mFunButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SelfInfoActivity.this, FunListActivity.class);
				intent.putExtra("user_id", UserInfoUtil.userInfo.mId);
				intent.putExtra("extra_title", "我的粉丝");
				startActivity(intent);
			}
		});
    	
    	mActionButton = (Button) userView.findViewById(R.id.user_info_action_btn);
    	mActionButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SelfInfoActivity.this, ActionListActivity.class);
				intent.putExtra("user_id", UserInfoUtil.userInfo.mId);
				intent.putExtra("extra_title", "我的动态");
				// Only the actions screen receives this extra marking the list as the user's own.
				intent.putExtra("action_self", true);
				startActivity(intent);
			}
		});
    	
    	mAttentionButton = (Button) userView.findViewById(R.id.user_info_attention_btn);
    	mAttentionButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SelfInfoActivity.this, AttentionListActivity.class);
				intent.putExtra("user_id", UserInfoUtil.userInfo.mId);
				intent.putExtra("extra_title", "我的关注");
				startActivity(intent);
			}
		});
    	
    	mExitButton = (Button) userView.findViewById(R.id.self_info_exit_button);
    	mExitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				loginOut();
			}
		});
    	
        loginUserNameEdit = (EditText) loginView.findViewById(R.id.user_login_username_et);
        loginPswEdit = (EditText) loginView.findViewById(R.id.user_login_psw_et);
        loginBtn = (Button) loginView.findViewById(R.id.user_login_btn);
        Button loginForgetPwBtn = (Button) loginView.findViewById(R.id.user_login_forget_pw_btn);
        
        loginForgetPwBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				toAmendPassword(2);//0:退出时设置密码，1：用户界面设置密码，2：登录界面找回密码
				
			}
        	
        });
        
        // Routed to onClick(View), which calls login for this button's id.
        loginBtn.setOnClickListener(this);
        
        // The error view acts as a retry. It shows the progress view, reloads the stored user,
        // then registers a new user when the id is 0, or refetches the profile otherwise.
        errorProcessView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				contentView.removeAllViews();
        		contentView.addView(processView);
        		FuncGuide.show(processLL);
        		UserInfoUtil.getUserInfo(getApplicationContext());
        		if (UserInfoUtil.userInfo.mId == 0) {
        			// Setting isLoading makes onResume keep the progress view instead of
        			// re-evaluating login state while registration is pending.
        			UserInfoUtil.userInfo.isLoading = true;
        			RequestInfo requestInfo = 
            			RequestInfoFactory.getRegistUserInfo(getApplicationContext());
        			mCacheManager.register(CACHE_ID_REGIST_USERINFO, requestInfo, SelfInfoActivity.this);
        		} else {
        			UserInfoUtil.userInfo.isLoading = false;
        			getUserInfo(UserInfoUtil.userInfo);
        		}
			}
		});
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the signature editor result is handled, and only when it returns RESULT_OK.
        switch (requestCode) {
        case REQUEST_USER_DEC:// 返回签名
            if (resultCode == RESULT_OK) {
                makeEditUserDes(data);
            }
            break;
        default:
            break;
        }
    }
    
    private void makeEditUserDes(Intent data) {
        // A cancelled or empty result leaves the current sign untouched.
        if (data == null || data.getExtras() == null) {
            return;
        }
        String editUserDes = (String) data.getExtras().get("userDes");
        userHoldView.userSign.setText(editUserDes);
        // The sign is persisted first, so the reload in updateUserInfo sends the new text.
        UserInfoUtil.setDec(getApplicationContext(), editUserDes);
        updateUserInfo();
    }
    
    private void updateUserInfo() {
        CacheManager cacheManager = CacheManager.getInstance(getApplicationContext());
        // Reloads userInfo so the update request carries the sign just saved by setDec.
        UserInfoUtil.getUserInfo(getApplicationContext());
        RequestInfo requestInfo = RequestInfoFactory.getUpdateSelfInfoRequest(getApplicationContext(),
        		UserInfoUtil.userInfo);
        // Notify ID 0 matches none of the handled IDs. Its result only resets loginLoading and
        // dismisses any progress dialog.
        cacheManager.register(0, requestInfo, this);
    }
    
	/**
     * 检查用户是否已退出，退出了则显示登陆界面，否则显示用户信息界面
     */
    private void checkUserView() {
    	
    	// A flag value of 2 marks an explicit logout. Any other value falls through to the id
    	// check.
    	int isLoginout = UserInfoUtil.getIsLoginout(getApplicationContext());
    	if(2 == isLoginout) {//退出了
    		showLoginView(contentView); 
    	} else {//如果没有退出，就去拿这个userInfo信息。
    		// With no stored id the login form is shown here, whereas onResume shows the retry
    		// error view for the same case.
    		if(UserInfoUtil.userInfo.mId != 0) {//如果UserInfo获取到了，就显示用户界面。
    			contentView.removeAllViews();
    			contentView.addView(userView);//userView：显示用户信息界面。
        		initData();
    		} else {
    			showLoginView(contentView);
    		}
    	}
    }
    
    /**
     * 主要用于显示登陆界面
     */
    public ScrollView showLoginView(ScrollView contentView) {
        contentView.removeAllViews();
        contentView.addView(loginView);
        // Each display of the form also broadcasts a logged-out state, including the first one at
        // startup.
        sendLoginMessage(true, null);
        return contentView;
        
    }
    
    /**
     * 初始化用户数据
     */
    private void initData() {
    	// Re-entered from onCreate, onResume, the receiver and a successful login, so it must
    	// tolerate running repeatedly.
    	UserInfoUtil.getUserInfo(this);
    	userInfo = UserInfoUtil.userInfo;
    	// Avatar lookup order: the "self" key stored after a successful upload, then the plain URL
    	// key, then an IconCache load whose late result arrives through mImageGetCompleteListener,
    	// then the default resource.
    	Drawable user_icon = IconCache.getIcon(this,userInfo.mIconUrl + "self", true);
		if(user_icon == null){
			user_icon = IconCache.getIcon(this,userInfo.mIconUrl, true);
			if(user_icon == null){
				user_icon = getIconCachedDrawable(userInfo.mIconUrl); 
			}
			if(user_icon == null) {
				user_icon = IconCache.getDrawableByResource(this, R.drawable.user_icon_default);
			}
		}
		if(user_icon != null){
    		// The previous round bitmap is recycled before a new one replaces it, because this
    		// method runs many times during the activity's life.
    		if(roundBitmap!=null){
    	    		roundBitmap.recycle();
    	    		roundBitmap = null;
    	    		System.gc();
    	    }
    		// The cast requires every avatar source above to yield a BitmapDrawable.
    		BitmapDrawable bm = (BitmapDrawable)user_icon;
    		Bitmap temp = bm.getBitmap();
    		roundBitmap = ImageUtil.toRoundBitmap(temp);
    		userHoldView.userIconIv.setImageBitmap(roundBitmap);
    		// Clears the drawable's callback after its bitmap has been copied into a rounded one.
    		user_icon.setCallback(null);
    	}
    	// The background uses the same key order as the avatar, but without a resource fallback. A
    	// null result is handled just below with defaultUserBgImage.
    	Drawable user_bg = IconCache.getIcon(this,userInfo.mBgPicUrl + "self", true);
    	if(user_bg == null){
    		user_bg = IconCache.getIcon(this,userInfo.mBgPicUrl, true);
    		if(user_bg == null){
    			user_bg = getIconCachedDrawable(userInfo.mBgPicUrl); 
    		}
    	}
    	if(user_bg == null){
    		userHoldView.userBg.setImageDrawable(defaultUserBgImage);
    		defaultUserBgImage.setCallback(null);
    	} else {
    	    userHoldView.userBg.setImageDrawable(user_bg);
    	    user_bg.setCallback(null);
    	}
    	
    	userHoldView.userName.setText(userInfo.mNickName);
    	// Sex 0 shows the male icon, and every other value shows the female icon.
    	if(userInfo.mSex == 0) {
    		userHoldView.userGender.setImageResource(R.drawable.social_sex_man);
    	} else {
    	    userHoldView.userGender.setImageResource(R.drawable.social_sex_female);
    	}
    	
    	userHoldView.userActionTx.setText(String.valueOf(userInfo.mTrendNum));
    	userHoldView.userAttention.setText(String.valueOf(userInfo.mAtteNum));
    	userHoldView.userFunTx.setText(String.valueOf(userInfo.mFansNum));
    	// The new-fans badge appears only for positive counts. Zero or a negative value hides it.
    	if (userInfo.mNewFansNum > 0) {
    		userHoldView.userNewFunsTx.setVisibility(View.VISIBLE);
    		userHoldView.userNewFunsTx.setText(String.valueOf(userInfo.mNewFansNum));
    	} else {
    		userHoldView.userNewFunsTx.setVisibility(View.GONE);
    	}
    	userHoldView.useraddress.setText(userInfo.mAreaName);
    	// Non-positive ages display as 0. For example, mAge = -1 gives "0岁".
    	userHoldView.userAge.setText(String.valueOf(userInfo.mAge > 0 ? userInfo.mAge : 0) + "岁");
    	userHoldView.userGrade.setText(String.valueOf(userInfo.mScore));
    	userHoldView.userGrade.setVisibility(View.GONE);
    	userHoldView.userSign.setText(userInfo.mSign);
    	
    	// A value of 1 means a password is already set, so the set-password row is hidden.
    	if(userInfo.mSetpass == 1) {
    		mSetPass.setVisibility(View.GONE);
    	} else {
    		mSetPass.setVisibility(View.VISIBLE);
    	}
    	
		// The message badge sums three counters. For example, 2 invites + 1 comment + 0 notices
		// gives 3.
		mMyInfo.setNum(userInfo.mNewInviteNum + userInfo.mNewCommNum + userInfo.mNewNoticeNum);
		mMyUpdate.setNum(MainActivity.mUpdateNum);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();

    	
    	UserInfoUtil.getUserInfo(getApplicationContext());
    	// While registration is pending (isLoading), only the progress view is shown and login
    	// state is not re-evaluated.
    	if (!UserInfoUtil.userInfo.isLoading) {
    		int isLoginout = UserInfoUtil.getIsLoginout(getApplicationContext());
        	if(2 == isLoginout) {//退出了
        		// The stored user is cleared whenever the screen resumes in the logged-out state.
        		UserInfoUtil.deleteUserInfo(getApplicationContext());
        		showLoginView(contentView); 
        	} else {
        		if(UserInfoUtil.userInfo.mId != 0) {
        			contentView.removeAllViews();
        			contentView.addView(userView);
            		initData();
        		} else {
        			// With no id and no pending registration, the retry error view is shown.
        			// Clicking it restarts registration or the profile fetch.
        			contentView.removeAllViews();
            		contentView.addView(errorProcessView);
        			errorProcessView.setVisibility(View.VISIBLE);
        		}	
        	}
        	FuncGuide.hide(processLL);
    	} else {
    		contentView.removeAllViews();
    		contentView.addView(processView);
    		FuncGuide.show(processLL);
    	}
    	
    	
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    }
    
    @Override
	protected void onDestroy() {
    	// Frees the rounded avatar before teardown.
    	if(roundBitmap!=null){
    		roundBitmap.recycle();
    		roundBitmap = null;
    		System.gc();
    	}
    	
    	super.onDestroy();
    	// Matches the registration in onCreate, so the receiver does not outlive the activity.
    	unregisterReceiver(mBroadcastReceiver);
    }

	/**退出登陆*/
    private void loginOut() {
    	UserInfoUtil.getUserInfo(getApplicationContext());
    	// A user without a password is sent to the password screen in mode 0 instead of being
    	// logged out. The flag is set to 0, not 2.
    	if(UserInfoUtil.userInfo.mSetpass == 0) { //说明未设置密码，当用户退出时，转到密码界面。
    		toAmendPassword(0);
    		UserInfoUtil.setIsLoginout(getApplicationContext(), 0);
    	} else {
    		UserInfoUtil.deleteUserInfo(getApplicationContext());
	    	contentView.removeAllViews();
	    	contentView.addView(loginView);
	    	// Flag 2 is the value checkUserView, onResume and onCacheFailed treat as logged out.
	    	UserInfoUtil.setIsLoginout(getApplicationContext(), 2);
	    	UserInfoUtil.deleteUserInfo(getApplicationContext());
	    	sendLoginMessage(true, null);
	    	// Reports the user offline (status 0). Its result is handled under
	    	// CACHE_ID_UPLOAD_GAMECENTER_STATUS.
	    	RequestInfo requestUnloadInfo = RequestInfoFactory.uploadGameCenterStatus(
	    			getApplicationContext(), UserInfoUtil.userInfo.mId, 0); // 用户下线
	    	mCacheManager.register(CACHE_ID_UPLOAD_GAMECENTER_STATUS, requestUnloadInfo, this);
	    	// 上传OTA绑定关系
			sendOATBandStatusReq(UserInfoUtil.userInfo.mId, 2);
			OTAUtil.setOnLineStatus(0);// 用户下线
    	}
    	
    }
    

	/**修改密码*/
	private void toAmendPassword(int isLoginOut){
		Intent intent = new Intent(this, UserInfoAmendPasswordActivity.class);
		intent.putExtra("loginOut",isLoginOut);
    	startActivity(intent);
	}
    
	/**帐号绑定*/
	private void toBindActivity(){
		Intent intent = new Intent(this, WeiboBindActivity.class);
		startActivity(intent);
	}
    
    private void sendLoginMessage(boolean isLoginout, UserInfo userInfo) {
    	Intent intent = new Intent("sohu.intent.action.ACTION_CHANGED_USER");
    	// Restricting the broadcast to this package keeps it inside the app.
    	intent.setPackage(getPackageName());
    	// A logout broadcast carries only the flag. A login broadcast adds the user object when
    	// one is given.
    	if(isLoginout) {
    		intent.putExtra("isLoginout", true);
    	} else {
            intent.putExtra("isLoginout", false);
           if(userInfo != null) {
        	   intent.putExtra("userInfo", userInfo);
           }
    	}
    	sendBroadcast(intent);
    }
    
    public void registerBoradcastReceiver(){
	     IntentFilter myIntentFilter = new IntentFilter();
	     myIntentFilter.addAction("sohu.intent.action.ACTION_REFRESH_MESSAGE_NUM");
	     myIntentFilter.addAction("sohu.intent.action.CUTIMAGE");
	     myIntentFilter.addAction("sohu.intent.action.getUserInfo");
	     myIntentFilter.addAction("sohu.intent.action.ACTION_SELF_INFO_CHANGE");
	     //注册广播        
	     if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
	    	 registerReceiver(mBroadcastReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
	     } else {
	    	 registerReceiver(mBroadcastReceiver, myIntentFilter);
	     }
    }
    
    private View.OnClickListener mFramClickListener = new OnClickListener(){
		@Override
    	public void onClick(View v) {
			Intent intent ;
			// Unboxes the Integer tag. Every row given this listener has a tag from initView.
			int tag = (Integer) v.getTag();
			switch (tag) {
			case VIEW_FLAG_INFO:
				startActivity(new Intent(SelfInfoActivity.this,MessageMainActivity.class));
				break;
			case VIEW_FLAG_BIND:
				toBindActivity();
				break;
			case VIEW_FLAG_COLLECT:
				intent = new Intent(SelfInfoActivity.this, CollectedAppListActivity.class);
				startActivity(intent);
				break;
			case VIEW_FLAG_SETPASS:
				toAmendPassword(1);
				break;
			case VIEW_FLAG_DOWNLOAD:
				startActivity(new Intent(SelfInfoActivity.this,DownLoadManageActivity.class));
				break;
			case VIEW_FLAG_UPDATE:
				startActivity(new Intent(SelfInfoActivity.this,UpdateManagerActivity.class));
				break;
			// Unknown tags are ignored.
			default:
				break;
			}
		};
    	
    };
    
    public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) { 
			String action = intent.getAction(); 
			// A message-count refresh replays the onResume logic to rebuild whichever view
			// applies.
			if (action.equals("sohu.intent.action.ACTION_REFRESH_MESSAGE_NUM")) {
				onResume();
			} 
			//update user icon or background
			else if(action.equals("sohu.intent.action.CUTIMAGE")){
				// A crop result is for the avatar when isChangedIcon is true, and for the
				// background otherwise. The bitmap comes in the "data" extra in both cases.
				boolean isChangedIcon = intent.getBooleanExtra("isChangedIcon", false);
				if(isChangedIcon){
					Bitmap bm = (Bitmap) intent.getExtras().getParcelable("data");
					updateUserIcon(bm);
					// The icon path also announces the changed user through the login broadcast.
					userHeadIcon = new BitmapDrawable(bm);
					sendLoginMessage(false, userInfo);
				} else {
					Bitmap bm = (Bitmap) intent.getExtras().getParcelable("data");
					updateUserBg(bm);
				}
			}
			else if(action.equals("sohu.intent.action.getUserInfo")){
				// Profile fields are redrawn only when the sender sets update to true.
				boolean update = intent.getBooleanExtra("update", false);
				if(update){
					initData();
				}
			}else if(action.equals("sohu.intent.action.ACTION_SELF_INFO_CHANGE")) {
				// Refetches the profile from the server. The result is handled like a login under
				// CACHE_SELF_INFO_ID.
				getUserInfo(UserInfoUtil.userInfo);
			}

		} 
	}; 
    
    private void getUserInfo(UserInfo userInfo) {
		// Ids of 0 or below send nothing.
		if(userInfo.mId > 0) {
			RequestInfo requestInfo = RequestInfoFactory.getRegSelfInfoRequest(getApplicationContext(),
					userInfo);
	    	mCacheManager.register(CACHE_SELF_INFO_ID, requestInfo, SelfInfoActivity.this);
		}
	}
    
    /**
     * 通知OTA变更与用户的绑定关系
     * @param uid
     * @param is_band  1：绑定2：解除绑定
     */
    private void sendOATBandStatusReq(long uid, int is_band) {
    	// Reports bind (1) or unbind (2) for the given user. Neither callback handles this notify
    	// ID beyond dismissing the dialog.
    	RequestInfo requestInfo = RequestInfoFactory.uploadOTABandStatus(
    			getApplicationContext(), uid, is_band);
    	mCacheManager.register(CACHE_ID_UPLOAD_OTA_BAND_STATUS, requestInfo, SelfInfoActivity.this);
    }
    
    /**
     * Guards against a second login while one is in flight. login clears it, and it is restored on
     * empty input and at the start of both callbacks' handling.
     */
    boolean loginLoading = true;
	@Override
	public void onClick(View v) {
		 switch (v.getId()) {
         case R.id.user_login_btn:
         	login();
             break;
         default:
             break;
		 }
	}

	private ProgressDialog processDialog = null;
	private void login() {
		if(loginLoading) {
			loginLoading = false;
			// The username is trimmed but the password is taken exactly as typed.
			String userName = loginUserNameEdit.getText().toString().trim();
			String passWord = loginPswEdit.getText().toString();
			
			// Empty input re-arms the guard at once, because no request is sent.
			if(StringUtil.isEmpty(userName) || StringUtil.isEmpty(passWord)) {
				Toast.makeText(getApplicationContext(), "请输入您的账号和密码。", Toast.LENGTH_LONG).show();
				loginLoading = true;
			} else {
				showProcessDialog();
				RequestInfo requestInfo = RequestInfoFactory.
						getLoginSelfInfoRequest(getApplicationContext(), userName, passWord);
				mCacheManager.register(CACHE_SELF_INFO_ID, requestInfo, this);
			}
			
		}
		
	}
	
	
	private void showProcessDialog() {
		// Kept in a field so either cache callback can dismiss it.
		processDialog = ProgressDialog.show(this, "", "正在登陆...");
	}
	@Override
	public void onCacheFailed(int notifyID, RequestInfo requestInfo, CacheException error) {
		// A failed CACHE_SELF_INFO_ID request while logged out was a login attempt, so the user
		// gets a toast. The toast text depends on whether the network is available.
		if(CACHE_SELF_INFO_ID == notifyID) {
			UserInfoUtil.userInfo.isLoading = false;
			loginLoading = true;
			if(2 == UserInfoUtil.getIsLoginout(getApplicationContext())) {//退出了
				if (!NetworkUtil.isNetworkAvailable(this)) {
					Toast.makeText(getApplicationContext(), "登陆失败,请检查网络连接!", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), "登陆失败,请检查用户名和密码是否正确!", Toast.LENGTH_SHORT).show();
				}
			} else {
				// Otherwise it was a background profile fetch, and the retry error view replaces
				// the content.
				contentView.removeAllViews();
				contentView.addView(errorProcessView);
			}
			GlobalUtil.setOnlineStatus(this, false);
		} else if (CACHE_ID_REGIST_USERINFO == notifyID) {
			UserInfoUtil.userInfo.isLoading = false;
			GlobalUtil.setOnlineStatus(this, false);
			contentView.removeAllViews();
    		contentView.addView(errorProcessView);
    		loginLoading = true;
		} else if(CACHE_ID_UPLOAD_GAMECENTER_STATUS == notifyID) {
			// A failed offline upload sets the online status to true, the opposite of the success
			// branch.
			GlobalUtil.setOnlineStatus(this, true);
		}
		// The dialog is dismissed after a failure for any notify ID.
		if(processDialog != null) {
			processDialog.dismiss();
		}
		
	}
	@Override
	public void onCacheSuccess(int notifyID, RequestInfo requestInfo, Object response) {
		// The guard is re-armed for every notify ID, not just login.
		loginLoading = true;
		if(CACHE_SELF_INFO_ID == notifyID) {
			// A null result means the response did not describe a user, and the error message is
			// read from the raw JSON below.
			UserInfo info = ApiParser.getSelfInfo((String)response, this, true);
			if(info != null) {
				UserInfoUtil.saveUserInfo(getApplicationContext(), info);
				// The key is stored only when it is neither "" nor "0".
				if (!"".equals(info.mKey) && !"0".equals(info.mKey) ) {
					UserInfoUtil.setKey(getApplicationContext(), info.mId, info.mKey);
				}
				// Flag 1 marks a logged-in user, leaving the logged-out value 2 used by
				// checkUserView and onResume.
				UserInfoUtil.setIsLoginout(getApplicationContext(), 1);
				if(UserInfoUtil.userInfo.mId != 0) {
	    			contentView.removeAllViews();
	    			contentView.addView(userView);
	    		}
	    		initData();
	    		// Login success order: view swap, profile redraw, login broadcast, overlays
	    		// hidden, game sync, online status, bind report with value 1.
	    		sendLoginMessage(false, info);
	    		FuncGuide.hide(processView);
	    		FuncGuide.hide(errorProcessView);
	    		updateUserGames(info);
	    		GlobalUtil.setOnlineStatus(this, true);
	    		//通知OTA用户已登陆
	    		sendOATBandStatusReq(info.mId, 1);
	    		
	    		OTAUtil.setOnLineStatus(1);// 用户上线
			} else {
				try {
					// JSONObject.get throws JSONException when "errmsg" is absent or the body is
					// not JSON, which lands in the catch below.
					String erroMessage = (String) new JSONObject((String)response).get("errmsg");
					// An empty errmsg falls back to a generic failure toast. Otherwise the server
					// text is shown.
					if("".equals(erroMessage)){
						Toast.makeText(getApplicationContext(), "登陆失败", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(), erroMessage, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(getApplicationContext(), "登陆失败！", Toast.LENGTH_SHORT).show();
				}
				GlobalUtil.setOnlineStatus(this, false);
			}
		} else if (CACHE_ID_REGIST_USERINFO == notifyID) {
			// A successful registration stores the new key, then fetches the full profile. That
			// result returns under CACHE_SELF_INFO_ID and follows the login-success path.
			UserInfo registInfo = ApiParser.getRegistInfo((String)response, this);
			if(registInfo != null) {
				UserInfoUtil.setKey(getApplicationContext(), registInfo.mId, registInfo.mKey);
				getUserInfo(registInfo);
				NotificationMessage message = new NotificationMessage();
        	 	 message.nTypeId = 1; 
        	 	 // The new user's sign is used as the notification text, and the notification is
        	 	 // sent only when that text is non-null.
        	 	 message.nMessage = registInfo.mSign;
        	 	 message.nTittle = "系统通知";
        	 	 if(message.nMessage != null) { //如果message里面有内容，就去发送消息通知。
        	 		NotificationUtil.sendNitification(getApplication(), message);
        	 	 }
				GlobalUtil.setOnlineStatus(this, true);
			} else {
				Toast.makeText(getApplicationContext(), "自动注册失败", Toast.LENGTH_LONG).show();
				GlobalUtil.setOnlineStatus(this, false);
			}
		} else if(REQUEST_MY_GAMES == notifyID) {
			// A null or empty list leaves the stored games untouched.
			ArrayList<App> myPhoneGames = ApiParser.getMyPhoneGames((String)response, this);
			if(myPhoneGames != null && myPhoneGames.size() != 0) {
				dao.saveAllMyGames(myPhoneGames);
			}
		} else if(CACHE_ID_UPLOAD_GAMECENTER_STATUS == notifyID) {
			// A successful offline upload marks the user offline.
			GlobalUtil.setOnlineStatus(this, false);
		}
		// The dialog is dismissed after a success for any notify ID.
		if(processDialog != null) {
			processDialog.dismiss();
		}
		
	}
	
	
	/**
	 * Notify ID for the game sync started in updateUserGames, handled in onCacheSuccess.
	 */
	public final int REQUEST_MY_GAMES = 10036;
	/**
	 * Returns without a request when there is no network or the user id is 0.
	 */
	private void updateUserGames(final UserInfo info) {
		if(!NetUtil.checkNet(getApplicationContext())) {
			return;
		}
		
		if(info.mId == 0) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				// Copies the new id into the static userInfo before the request is built from that
				// object.
				UserInfoUtil.userInfo.mId = info.mId;
				RequestInfo requestInfo = RequestInfoFactory.getMyGamesApp(getApplicationContext(), 
						UserInfoUtil.userInfo, 0, 500);
				mCacheManager.register(REQUEST_MY_GAMES, requestInfo, SelfInfoActivity.this);
			}
		}.start();
	}
	
	
	/**
	 * Holder filled once in initView. Its fields are later written by initData, the upload
	 * callbacks and mImageGetCompleteListener.
	 */
	class UserView {
    	public ImageView userIconIv;//用户头像
    	public ProgressBar userIconProcessIv;
    	public ImageView userBg; // 用户背景view
    	public ProgressBar userBgProcessIv;
    	public ImageView userGender; // 用户性别view
    	public TextView userName;// 用户昵称textview
    	public TextView useraddress;// 用户地址textview
    	public TextView userAge;// 用户年龄
    	public TextView userGrade;// 用户积分
    	public TextView userSign; // 用户签名
    	
    	public TextView userActionTx;
    	public TextView userAttention;
    	public TextView userFunTx;
    	public TextView userNewFunsTx;
    }
	
	Drawable userHeadIcon = null;
	Drawable bg = null;
	
	public Drawable getIconCachedDrawable(String iconUrl) {
		// Null or empty URLs return null without touching the cache. Otherwise the drawable may
		// arrive later through mImageGetCompleteListener.
		return TextUtils.isEmpty(iconUrl) ? null : IconCache.get(this, iconUrl, mImageGetCompleteListener, true);
	}
	
	private void updateUserIcon(Bitmap bm){
		// A null crop result is ignored. Otherwise the bitmap is saved under a name built from the
		// id, for example id 42 gives "42icon.png", and then uploaded.
		if(bm != null){ 
			File dir = FileUtil.getDir(UserInfoUtil.userInfo.mId + "icon.png");
			FileUtil.saveBitmap2File(bm, dir.getAbsolutePath());
			getUpdateUserIconRequest(this, bm);
		}
	}
	
	private void updateUserBg(Bitmap bm){
		if(bm != null){ 
			// Builds the file name the same way, for example "42bg.png" for id 42.
			File dir = FileUtil.getFile(UserInfoUtil.userInfo.mId + "bg.png");
			FileUtil.saveBitmap2File(bm, dir.getAbsolutePath());
			getUpdateUserBgRequest(this, bm);
		}
	}
	/**
	 * 上传用户头像
	 * @param context
	 * @param bm
	 */
	public void getUpdateUserIconRequest(Activity context, Bitmap bm) {
		RequestParams params = new RequestParams();
       	// Multipart fields: the user id as text and the bitmap as the file.
       	params.put("uid", String.valueOf(UserInfoUtil.userInfo.mId));
       	params.put("file", bm);
       	// The spinner is shown before the network check. The offline branch hides it again through
       	// changeIserIconProcessError.
       	userHoldView.userIconProcessIv.setVisibility(View.VISIBLE);
       	if(NetUtil.checkNet(getApplicationContext())) {
       		HttpClient httpClient = HttpClient.getInstance(context);
           	httpClient.post(context, getURL (context, "user/userinfo/headpic"), params, new AsyncHttpResponseHandler() {
        		@Override
        		public void onSuccess(Object content) {
        			super.onSuccess(content);
        			Toast.makeText(getApplicationContext(), "头像更新成功", Toast.LENGTH_LONG).show();
        			userHoldView.userIconProcessIv.setVisibility(View.GONE);
        			// Replaces the "self" cache entry with the uploaded bitmap, so the next
        			// initData finds it first in its lookup order.
        			IconCache.delete(SelfInfoActivity.this, UserInfoUtil.userInfo.mIconUrl + "self");
        			IconCache.put(UserInfoUtil.userInfo.mIconUrl + "self", new BitmapDrawable(bm));
        		}
        		
        		@Override
        		public void onFailure(HttpResponseException error, String content) {
        			changeIserIconProcessError();
        		}
           	});
           	
       	} else {
       		changeIserIconProcessError();
       	}
    }
	private void changeIserIconProcessError(){
		// Hides the spinner and drops the "self" entry, so initData falls back to the URL-keyed
		// avatar. The current user is then re-broadcast.
		Toast.makeText(getApplicationContext(), "头像上传失败", Toast.LENGTH_LONG).show();
		userHoldView.userIconProcessIv.setVisibility(View.GONE);
		IconCache.delete(getApplicationContext(), UserInfoUtil.userInfo.mIconUrl + "self");
		sendLoginMessage(false, UserInfoUtil.userInfo);
	}
	public String getURL(Context context, String php_name) {
        // Appends the path to the base service string resource, for example base +
        // "user/userinfo/headpic".
        return context.getString(R.string.sohu_store_service_string) + php_name;
    }

	public void getUpdateUserBgRequest(Activity context, Bitmap bm) {
		RequestParams params = new RequestParams();
       	params.put("uid", String.valueOf(UserInfoUtil.userInfo.mId));
       	params.put("file", bm);
       	if(NetUtil.checkNet(getApplicationContext())) {
       		// Unlike the avatar upload, this spinner appears only when the network is available.
       		userHoldView.userBgProcessIv.setVisibility(View.VISIBLE);
       		HttpClient httpClient = HttpClient.getInstance(context);
           	httpClient.post(context, getURL (context, "user/userinfo/bgpic"), params, new AsyncHttpResponseHandler() {
        		@Override
        		public void onSuccess(Object content) {
        			super.onSuccess(content);
        			Toast.makeText(getApplicationContext(), "背景更新成功", Toast.LENGTH_LONG).show();
        			userHoldView.userBgProcessIv.setVisibility(View.GONE);
        			// Swaps the background's "self" cache entry for the uploaded bitmap.
        			IconCache.delete(SelfInfoActivity.this, UserInfoUtil.userInfo.mBgPicUrl + "self");
        			IconCache.put(UserInfoUtil.userInfo.mBgPicUrl + "self", new BitmapDrawable(bm));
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
	
	private void changeUserBgProcessError(){
		// Clears the "self" background entry, so the URL-keyed image is used again, and
		// re-broadcasts the user.
		Toast.makeText(getApplicationContext(), "背景上传失败", Toast.LENGTH_LONG).show();
		userHoldView.userBgProcessIv.setVisibility(View.GONE);
		IconCache.delete(getApplicationContext(), UserInfoUtil.userInfo.mBgPicUrl + "self");
		sendLoginMessage(false, UserInfoUtil.userInfo);
	}
	
	/**
	 * Handles deferred IconCache loads started by initData, which also sets the userInfo field
	 * this listener reads.
	 */
	protected final IconCache.OnIconLoadCompleteListener mImageGetCompleteListener = new IconCache.OnIconLoadCompleteListener() {
        @Override
        public void onLoadComplete(String iconUrl, boolean success, Drawable icon) {
            if (success) {
            	// The URL is matched against the avatar first and then the background. Any other
            	// URL is ignored.
            	if(userInfo.mIconUrl.equals(iconUrl)){
	            	if (icon != null) {
	            		BitmapDrawable bm = (BitmapDrawable)icon;
	            		// The avatar is rounded before display, as in initData.
	            		Bitmap b = ImageUtil.toRoundBitmap(bm.getBitmap());
	            		userHoldView.userIconIv.setImageBitmap(b);
	            		icon.setCallback(null);
	            	}
	            	
            	}else if(userInfo.mBgPicUrl.equals(iconUrl)) {
            		if (icon != null) {
	            		userHoldView.userBg.setImageDrawable(icon);
	            		icon.setCallback(null);
	            	}
            	}
            } else {
            	// A failed load only logs the URL, leaving whatever image initData already set.
            	GlobalUtil.logV("icon drawable load failure: " + iconUrl);
            }
        }
	};
}
