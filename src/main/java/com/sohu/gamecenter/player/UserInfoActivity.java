/*
 * Shows another user's profile header above a list of that user's games, and lets the viewer
 * follow or unfollow that user. onCreate reads the user id, name and source-list name from the
 * intent, builds the header and list in setupViews, then getData starts two cache-manager
 * requests. Both answers come back through onCacheSuccess or onCacheFailed, which tell them apart
 * by notify id. The profile answer fills the header through initData and attaches the games
 * adapter. The games answer fills that adapter and updates the list's load-more state. mUserInfo
 * and mListAdapter are shared by the callbacks, click handlers and icon listener.
 */
package com.sohu.gamecenter.player;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.api.ApiParser;
import com.sohu.gamecenter.api.RequestInfoFactory;
import com.sohu.gamecenter.cache.RequestInfo;
import com.sohu.gamecenter.cache.exception.CacheException;
import com.sohu.gamecenter.player.model.UserGameListItem;
import com.sohu.gamecenter.player.model.UserInfo;
import com.sohu.gamecenter.ui.AbsEnhanceListActivity;
import com.sohu.gamecenter.ui.FuncGuide;
import com.sohu.gamecenter.util.AdaptiveUtil;
import com.sohu.gamecenter.util.GlobalUtil;
import com.sohu.gamecenter.util.IconCache;
import com.sohu.gamecenter.util.ImageUtil;
import com.sohu.gamecenter.util.LogTag;

import java.util.ArrayList;

/**
 * Handles the responses for both of its cache requests itself, so notify ids 9 and 10 must stay
 * distinct from any other id this activity registers; follow requests use id 0 with no listener.
 */
public final class UserInfoActivity extends AbsEnhanceListActivity implements View.OnClickListener {
	/** 缓存用户个人资料id */
	private final int CACHE_SELF_INFO_ID = 9;
	/** 缓存用户游戏列表id */
	private final int CACHE_REQUEST_GAMES_ID = 10;
	/** 最大的请求条数 */
	private final int MAX_REQUEST_GAMES_COUNT = 100;
	/** 要加载的游戏列表 */
	private int count = 0;
	/** 当前用户的ID */
	private long mUserId;
	/** 当前用户的个人资料 */
	private UserInfo mUserInfo;
	/** 当前游戏列表用户名称 */
	private String mUserName;
	/** 当前用户来自哪个列表的名称 */
	private String rankingName;
	/** 关注 （按钮） */
	private ImageView addAttenIv;
	/** 功能布局（游戏操作布局） */
	private Button mFunButton, mActionButton, mAttentionButton;
	/** 设置UserInfo头布局 */
	private UserView mUserHoldView;
	/** 没有已安装游戏布局 */
	private LinearLayout noArea;
	/**正在加载游戏布局*/
	private ProgressBar loadingGameView;
	/**画圈后的Bitmap*/
	private Bitmap roundBitmap;
	/** 网络加载时候处于页面中心的加载画面 */
	private LinearLayout processView;
	/**网络数据请求失败时的处理*/
	private LinearLayout errorProcessView;
	//图片部分内容
	private Drawable defaultUserBgImage;
	private Drawable UserBgImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_info);
		Intent intent = getIntent();
		// The intent must carry "userId" as a Long extra, because a missing or differently typed
		// value throws here. The "ranKingName" key is read exactly as spelled.
		mUserId = (Long) intent.getExtras().get("userId");
		mUserName = (String) intent.getExtras().get("userName");
		rankingName = (String) intent.getExtras().get("ranKingName");
		
		// Loaded once and used in the header whenever the user's background URL yields no
		// drawable.
		defaultUserBgImage = IconCache.getDrawableByResource(this, R.drawable.user_bg_default);
		
		// setupViews must come first, because getData uses processView, errorProcessView,
		// mListView and the adapter that setupViews creates.
		setupViews();
		getData();
	}

	/**
	 * Runs on create, on a new intent and on a tap of the error area, so each retry restarts both
	 * requests from a clean state.
	 */
	private void getData() {
		errorProcessView.setVisibility(View.GONE);
		FuncGuide.show(processView);
		requestUserData();
		setupData();
	}

	/**请求用户的个人资料*/
	private void requestUserData() {
		// A profile is requested only when the viewed user's id and the signed-in user's id are
		// both positive. Otherwise the loader is hidden and the adapter is attached at once, so
		// the games can still be shown.
		if (mUserId > 0 && UserInfoUtil.userInfo.mId > 0) {
			RequestInfo requestInfo = RequestInfoFactory.getUserInfoRequest(getApplicationContext(), UserInfoUtil.userInfo.mId, mUserId);
			mCacheManager.register(CACHE_SELF_INFO_ID, requestInfo, this);
		} else {
			FuncGuide.hide(processView);
			mListView.setAdapter((UserInfoGamesAdapter) mListAdapter);
		}
	}

	/**请求用户的游戏列表数据*/
	@Override
	protected void setupData() {
		// The offset is derived from rows already shown: an empty adapter gives 0, and an adapter
		// with 30 rows gives 60.
		if ((UserInfoGamesAdapter) mListAdapter != null) count = ((UserInfoGamesAdapter) mListAdapter).getCount() * 2;
		RequestInfo requestMyGames = RequestInfoFactory.getUserGamesApp(getApplicationContext(), mUserId, count, MAX_REQUEST_GAMES_COUNT);
		// The response arrives in onCacheSuccess or onCacheFailed with notify id 10.
		mCacheManager.register(CACHE_REQUEST_GAMES_ID, requestMyGames, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Releases the rounded avatar bitmap that initData created and set on the icon view.
		if (roundBitmap != null) {
			roundBitmap.recycle();
			roundBitmap = null;
			System.gc();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// userId, userName and rankingName are re-read from the new intent.
		mUserId = (Long) intent.getExtras().get("userId");
		mUserName = (String) intent.getExtras().get("userName");
		rankingName = (String) intent.getExtras().get("ranKingName");
		((TextView) findViewById(android.R.id.title)).setText(mUserName);
		// The old user's games are dropped. The list view keeps showing the previous adapter until
		// the profile response, or requestUserData when no profile is requested, attaches this one.
		if ((UserInfoGamesAdapter) mListAdapter != null) {
			mListAdapter = null;
			System.gc();
		}
		// A new, empty adapter makes setupData compute an offset of 0, so the new user's games
		// load from the first page.
		mListAdapter = new UserInfoGamesAdapter(getApplicationContext());
		getData();
	}

	@Override
	protected void setupViews() {
		super.setupViews();

		// The title bar exists only once this stub is inflated, and initData and onNewIntent later
		// look up android.R.id.title inside it.
		TextView title = (TextView) ((ViewStub) findViewById(R.id.title_bar_viewstub)).inflate().findViewById(android.R.id.title);
		title.setText(mUserName);
		View backBtn = findViewById(R.id.title_left_button);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		processView = (LinearLayout) findViewById(R.id.func_guide_frame);
		errorProcessView = (LinearLayout) findViewById(R.id.fullscreen_error_area);
		// Tapping the error area reruns both requests through getData.
		errorProcessView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getData();
			}
		});

		mUserHoldView = new UserView();
		// Every profile view lives in this header, which becomes the list's header view, so the
		// profile scrolls together with the games.
		View headView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.userinfo_list_head, null);
		noArea = (LinearLayout) headView.findViewById(R.id.no_game_area);
		noArea.setVisibility(View.GONE);
		loadingGameView = (ProgressBar)headView.findViewById(R.id.load_progress);
		loadingGameView.setVisibility(View.VISIBLE);
		mUserHoldView.userIconIv = (ImageView) headView.findViewById(R.id.user_icon);
		
		//背景（头像背景图）
		mUserHoldView.userBg = (ImageView) headView.findViewById(R.id.user_photo_bg);
		//设置顶部背景自适应
		AdaptiveUtil.setUserBgAdaptive(this, mUserHoldView.userBg, mUserHoldView.userIconIv);
		mUserHoldView.userGender = (ImageView) headView.findViewById(R.id.profile_gender_icon);
		mUserHoldView.userName = (TextView) headView.findViewById(R.id.user_name);
		mUserHoldView.useraddress = (TextView) headView.findViewById(R.id.user_info_address);
		mUserHoldView.userAge = (TextView) headView.findViewById(R.id.user_info_age);
		mUserHoldView.userGrade = (TextView) headView.findViewById(R.id.user_info_grade_text);
		mUserHoldView.userSign = (TextView) headView.findViewById(R.id.user_info_sign_text);
		mUserHoldView.userActionTx = (TextView) headView.findViewById(R.id.user_info_action_text);
		mUserHoldView.userAttention = (TextView) headView.findViewById(R.id.user_info_attention_text);
		mUserHoldView.userFunTx = (TextView) headView.findViewById(R.id.user_info_fun_text);
		mUserHoldView.gameListTittle = (TextView) headView.findViewById(R.id.user_info_game_list_title);

		// The edit button stays hidden and the follow icon is shown, since this screen views
		// someone else's profile.
		final Button mEditButton = (Button) headView.findViewById(R.id.user_info_operate_button);
		mEditButton.setVisibility(View.GONE);
		addAttenIv = (ImageView) headView.findViewById(R.id.user_head_add_atten_iv);
		addAttenIv.setVisibility(View.VISIBLE);
		mFunButton = (Button) headView.findViewById(R.id.user_info_fun_btn);
		mActionButton = (Button) headView.findViewById(R.id.user_info_action_btn);
		mAttentionButton = (Button) headView.findViewById(R.id.user_info_attention_btn);

		// Tells the adapter and the inherited mInScroll flag whether the list is moving. On every
		// scroll-state change it also hides the soft keyboard if any view has focus.
		mListView.setOnScrollListener(new ListViewOnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (mListAdapter != null) ((UserInfoGamesAdapter) mListAdapter).setScrollState(true);
					mInScroll = true;
				} else {
					if (mListAdapter != null) ((UserInfoGamesAdapter) mListAdapter).setScrollState(false);
					mInScroll = false;
				}
				InputMethodManager inputManager = (InputMethodManager) getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				if (getWindow().getCurrentFocus() != null) inputManager.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
			}
		});

		// The header is added here, before any setAdapter call, which older platform versions
		// require.
		mListView.addHeaderView(headView);
		// This adapter is created but not attached. onCacheSuccess or requestUserData attaches it.
		mListAdapter = new UserInfoGamesAdapter(getApplicationContext());
	}

	/**
	 * Fills the header from a parsed profile. It can run again after a new intent or a retry, so
	 * it replaces earlier images and listeners.
	 */
	private void initData(final UserInfo mUserInfo) {
		((TextView) findViewById(android.R.id.title)).setText(mUserInfo.mNickName);
		// The avatar is looked up in three steps: IconCache.getIcon, then getIconCachedDrawable
		// (which registers the load listener), then the bundled default icon.
		Drawable user_icon = IconCache.getIcon(this, mUserInfo.mIconUrl, true);
		if(user_icon == null){
			user_icon = getIconCachedDrawable(mUserInfo.mIconUrl);
		}
		if(user_icon == null){
			user_icon = IconCache.getDrawableByResource(this, R.drawable.user_icon_default);
		}
		if (user_icon != null) {
			// A rounded bitmap from an earlier call is released before a new one replaces it.
			if (roundBitmap != null) {
				roundBitmap.recycle();
				roundBitmap = null;
				System.gc();
			}
			// The cast assumes every drawable source above returns a BitmapDrawable.
			BitmapDrawable bm = (BitmapDrawable) user_icon;
			Bitmap temp = bm.getBitmap();
			roundBitmap = ImageUtil.toRoundBitmap(temp);
			mUserHoldView.userIconIv.setImageBitmap(roundBitmap);
			user_icon.setCallback(null);
		}
		
		UserBgImage = IconCache.getIcon(this, mUserInfo.mBgPicUrl, true);
		if(UserBgImage == null){
			UserBgImage = getIconCachedDrawable(mUserInfo.mBgPicUrl);
		}
		if (UserBgImage == null) { //TODO 需重新添加背景图片
			mUserHoldView.userBg.setBackgroundDrawable(defaultUserBgImage);
		}else {
			mUserHoldView.userBg.setBackgroundDrawable(UserBgImage);
		}
		mUserHoldView.userName.setText(mUserInfo.mNickName);
		// An mSex of 0 shows the male icon, and any other value shows the female icon.
		if (mUserInfo.mSex == 0) mUserHoldView.userGender.setImageResource(R.drawable.social_sex_man);
		else mUserHoldView.userGender.setImageResource(R.drawable.social_sex_female);
		mUserHoldView.userActionTx.setText(String.valueOf(mUserInfo.mTrendNum));
		mUserHoldView.userAttention.setText(String.valueOf(mUserInfo.mAtteNum));
		mUserHoldView.userFunTx.setText(String.valueOf(mUserInfo.mFansNum));
		mUserHoldView.useraddress.setText(mUserInfo.mAreaName);
		mUserHoldView.userAge.setText(String.valueOf(mUserInfo.mAge) + "岁");
		mUserHoldView.userGrade.setText(String.valueOf(mUserInfo.mScore));
		mUserHoldView.userSign.setHint("暂无个人介绍哦");
		mUserHoldView.userSign.setText(mUserInfo.mSign);
		
		// States 0 and 1 show one icon and states 2 and 3 show the other. A value outside 0 to 3
		// leaves the icon as laid out.
		switch (mUserInfo.mAtte) {
			case 0:
				addAttenIv.setImageResource(R.drawable.user_fans_off_cancel);
				break;
			case 1:
				addAttenIv.setImageResource(R.drawable.user_fans_off_cancel);
				break;
			case 2:
				addAttenIv.setImageResource(R.drawable.user_fans_n_attens);
				break;
			case 3:
				addAttenIv.setImageResource(R.drawable.user_fans_n_attens);
				break;
		}

		addAttenIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap flips the state locally: 0 becomes 3 and 1 becomes 2, sending
				// removeAttention, while 2 becomes 1 and 3 becomes 0, sending addAttention. For
				// example, mAtte 2 becomes 1, shows the cancel icon and sends an add request. The
				// request uses id 0 and no listener, so its result is not handled here, and the
				// icon and local caches change before it completes.
				switch (mUserInfo.mAtte) {
					case 0:
						mUserInfo.mAtte = 3;
						addAttenIv.setImageResource(R.drawable.user_fans_n_attens);
						// 发送取消关注请求
						RequestInfo requestInfo = RequestInfoFactory.removeAttention(UserInfoActivity.this, mUserInfo.mId, UserInfoUtil.userInfo);
						mCacheManager.register(0, requestInfo, null);
						// 更改本地人物关注数据
						GlobalUtil.changedUserAtten(getActivity(), rankingName, mUserInfo);
						if ("attion_list_user".equals(rankingName)) {
							//我的关注列表，删除关注人的关注自己
							GlobalUtil.deleteCacheData(getActivity(), "attion_list_self", mUserInfo);
						}
						//更改本地FansLis的数据
						GlobalUtil.changedFansData(getActivity(), "fans_list_self", mUserInfo, mUserInfo.mAtte);
						break;
					case 1:
						addAttenIv.setImageResource(R.drawable.user_fans_n_attens);
						mUserInfo.mAtte = 2;
						addAttenIv.setImageResource(R.drawable.user_fans_n_attens);
						RequestInfo requestInfo1 = RequestInfoFactory.removeAttention(UserInfoActivity.this, mUserInfo.mId, UserInfoUtil.userInfo);
						mCacheManager.register(0, requestInfo1, null);
						// 更改本地人物关注数据
						GlobalUtil.changedUserAtten(getActivity(), rankingName, mUserInfo);
						if ("attion_list_user".equals(rankingName)) {
							GlobalUtil.deleteCacheData(getActivity(), "attion_list_self", mUserInfo);
						}
						GlobalUtil.changedFansData(getActivity(), "fans_list_self",mUserInfo, mUserInfo.mAtte);
						break;
					case 2:
						mUserInfo.mAtte = 1;
						addAttenIv.setImageResource(R.drawable.user_fans_off_cancel);
						RequestInfo requestInfo2 = RequestInfoFactory.addAttention(UserInfoActivity.this, UserInfoUtil.userInfo.mId, mUserInfo.mId);
						mCacheManager.register(0, requestInfo2, null);
						// 更改本地人物关注数据
						GlobalUtil.changedUserAtten(getActivity(), rankingName, mUserInfo);
						if ("attion_list_user".equals(rankingName)) {
							//我的关注列表，添加关注人的关注自己
							GlobalUtil.addCacheData(getActivity(), "attion_list_self", mUserInfo);
						}
						//更改本地FansLis的数据
						GlobalUtil.changedFansData(getActivity(), "fans_list_self", mUserInfo, mUserInfo.mAtte);
						break;
					case 3:
						mUserInfo.mAtte = 0;
						addAttenIv.setImageResource(R.drawable.user_fans_off_cancel);
						RequestInfo requestInfo3 = RequestInfoFactory.addAttention(UserInfoActivity.this, UserInfoUtil.userInfo.mId, mUserInfo.mId);
						mCacheManager.register(0, requestInfo3, null);
						// 更改本地人物关注数据
						GlobalUtil.changedUserAtten(getActivity(), rankingName, mUserInfo);
						if ("attion_list_user".equals(rankingName)) {
							//我的关注列表，添加关注人的关注自己
							GlobalUtil.addCacheData(getActivity(), "attion_list_self", mUserInfo);
						}
						//更改本地FansLis的数据
						GlobalUtil.changedFansData(getActivity(), "fans_list_self",mUserInfo, mUserInfo.mAtte);
						break;
				}
			}
		});
		mUserHoldView.gameListTittle.setText(mUserInfo.mNickName + "的游戏");
		// These three buttons get listeners only once a profile has loaded. Each opens a list
		// screen for this user's id, titled from the nickname.
		mFunButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// 处理粉丝点击逻辑
				Intent intent = new Intent(UserInfoActivity.this, FunListActivity.class);
				intent.putExtra("user_id", mUserInfo.mId);
				intent.putExtra("extra_title", mUserInfo.mNickName + "的粉丝");
				startActivity(intent);
			}
		});
		mActionButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// 处理动态点击逻辑
				Intent intent = new Intent(UserInfoActivity.this, ActionListActivity.class);
				intent.putExtra("user_id", mUserInfo.mId);
				intent.putExtra("extra_title", mUserInfo.mNickName + "的动态");
				intent.putExtra("action_self", true);
				
				startActivity(intent);
			}
		});
		mAttentionButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// 处理关注点击逻辑
				Intent intent = new Intent(UserInfoActivity.this, AttentionListActivity.class);
				intent.putExtra("user_id", mUserInfo.mId);
				intent.putExtra("extra_title", mUserInfo.mNickName + "的关注");
				startActivity(intent);
			}
		});
	}

	/**
	 * Holds the header's views, so initData and the icon listener can update them without repeated
	 * lookups.
	 */
	class UserView {
		public TextView userName;
		public ImageView userIconIv;
		public TextView userSign;
		public TextView userFunTx;
		public TextView userAttention;
		public TextView userActionTx;
		public TextView userGrade;
		public TextView useraddress;
		public TextView userAge;
		public ImageView userBg;
		public ImageView userGender;
		public TextView gameListTittle;
	}

	@Override
	public void onCacheSuccess(int notifyID, RequestInfo requestInfo, Object response) {
		// Logs every raw response, whichever request it belongs to.
		LogTag.showTAG_e("tag", "-------------my games ---" + response.toString());
		// The two responses can arrive in either order. A games response that arrives first fills
		// the adapter before this branch attaches it.
		if (CACHE_SELF_INFO_ID == notifyID) {
			// 显示基本用户信息
			mUserInfo = ApiParser.getUserInfo((String) response, this);
			if (mUserInfo != null) {
				initData(mUserInfo);
				FuncGuide.hide(processView);
			} else {
				Toast.makeText(getActivity(), "加载失败！", Toast.LENGTH_LONG).show();
				finish();
			}
			FuncGuide.hide(processView);
			// The adapter is attached here after the profile response, or in requestUserData when no
			// profile is requested. Games parsed earlier
			// fill an adapter that is not yet shown.
			mListView.setAdapter((UserInfoGamesAdapter) mListAdapter);
		}
		if (CACHE_REQUEST_GAMES_ID == notifyID) {
			loadingGameView.setVisibility(View.GONE);
			ArrayList<UserGameListItem> myPhoneGames = ApiParser.getUserPhoneGames((String) response, this);
			if (myPhoneGames != null) {
				((UserInfoGamesAdapter) mListAdapter).setData(myPhoneGames);
				// A page counts as the last one when twice its size is under the page size: 40
				// games gives 80, which ends loading, while 50 games gives 100, which allows more.
				if ((myPhoneGames.size() * 2) < MAX_REQUEST_GAMES_COUNT) {
					mListView.onLoadFinish(true);
				} else {
					mListView.onLoadComplete();
				}
				// When a later page was requested, the list selects the position equal to the
				// adapter's new row count.
				if (count > 0) mListView.setSelection(((UserInfoGamesAdapter) mListAdapter).getCount());
			} else {
				mListView.onLoadFinish(true);
			}
			// The empty-games area is shown whenever the adapter ends up with no rows, including
			// when parsing returned null.
			if(((UserInfoGamesAdapter) mListAdapter).getCount() > 0){
				noArea.setVisibility(View.GONE);
			}else{
				noArea.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onCacheFailed(int notifyID, RequestInfo requestInfo, CacheException error) {
		// A profile failure shows the tap-to-retry area. A games failure ends list loading and
		// hides the games spinner.
		FuncGuide.hide(processView);
		if (CACHE_SELF_INFO_ID == notifyID) {
			errorProcessView.setVisibility(View.VISIBLE);
		}else if (CACHE_REQUEST_GAMES_ID == notifyID) {
			loadingGameView.setVisibility(View.GONE);
			mListView.onLoadFinish(true);
		}
	}

	/**
	 * 页面点击事件操作区
	 */
	@Override
	public void onClick(View v) {
		// Only the back-button id is handled; any other view id does nothing.
		switch (v.getId()) {
		case R.id.title_back_button:
			finish();
			break;
		}

	}
	
	/**
	 * When an image load started through getIconCachedDrawable succeeds, the background is
	 * resolved again through the same two lookups, falling back to the default. The callback is
	 * then cleared from whichever drawable was set. A failed load is only logged.
	 */
	protected final IconCache.OnIconLoadCompleteListener mIconLoadCompleteListener = new IconCache.OnIconLoadCompleteListener() {
		@Override
		public void onLoadComplete(String imageUrl, boolean result, Drawable image) {
			if (result) {
				UserBgImage = IconCache.getIcon(UserInfoActivity.this, mUserInfo.mBgPicUrl, true);
				if(UserBgImage == null){
					UserBgImage = getIconCachedDrawable(mUserInfo.mBgPicUrl);
				}
				if (UserBgImage == null) { //TODO 需重新添加背景图片
					mUserHoldView.userBg.setBackgroundDrawable(defaultUserBgImage);
					defaultUserBgImage.setCallback(null);
				}else {
					mUserHoldView.userBg.setBackgroundDrawable(UserBgImage);
					UserBgImage.setCallback(null);
				}
				
			} else {
				GlobalUtil.logV("icon drawable load failure: " + imageUrl);
			}
		}
	};
	
	/**
	 * Returns null without touching the cache for a null or empty URL. Otherwise it asks IconCache
	 * with mIconLoadCompleteListener, so a later successful load updates the background.
	 */
	public Drawable getIconCachedDrawable(String iconUrl) {
		return TextUtils.isEmpty(iconUrl) ? null : IconCache.get(this, iconUrl, mIconLoadCompleteListener, true);
	}

}
