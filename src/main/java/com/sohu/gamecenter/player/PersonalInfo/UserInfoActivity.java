/*
 * Shows another user's profile header above a pageable list of that user's games, with a follow
 * toggle. onCreate reads the target id, name and ranking-list name from the intent extras and
 * builds the header and list in setupViews. getData then sends the profile request (only for a
 * positive id) and the games request through mCacheManager, and both replies return in
 * onCacheSuccess or onCacheFailed, told apart by notify ids 9 and 10. The profile reply fills the
 * header through initData and attaches the adapter, while games replies feed the adapter and
 * decide whether paging has ended. onNewIntent repeats the whole load for a new user with a fresh
 * adapter.
 */
package com.sohu.gamecenter.player.PersonalInfo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.api.ApiParser;
import com.sohu.gamecenter.api.RequestInfoFactory;
import com.sohu.gamecenter.cache.RequestInfo;
import com.sohu.gamecenter.cache.exception.CacheException;
import com.sohu.gamecenter.player.Action.ActionListActivity;
import com.sohu.gamecenter.player.model.UserGameListItem;
import com.sohu.gamecenter.player.model.UserInfo;
import com.sohu.gamecenter.ui.AbsEnhanceListActivity;
import com.sohu.gamecenter.ui.FuncGuide;
import com.sohu.gamecenter.util.AdaptiveUtil;
import com.sohu.gamecenter.util.GlobalUtil;
import com.sohu.gamecenter.util.LogTag;
import com.sohu.imageloader.core.DisplayImageOptions;
import com.sohu.imageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

/**
 * 简述:用户详细资料显示
 */
public final class UserInfoActivity extends AbsEnhanceListActivity implements OnClickListener {
	/**
	 * Notify ids that tell the two cache callbacks apart: 9 is the profile reply and 10 is a games
	 * page.
	 */
	private final int CACHE_SELF_INFO_ID = 9;
	private final int CACHE_REQUEST_GAMES_ID = 10;
	/**
	 * Page size sent with every games request; onCacheSuccess compares twice the returned item
	 * count against it to detect the last page.
	 */
	private final int MAX_REQUEST_GAMES_COUNT = 100;
	/**
	 * The logged-in user, or a placeholder with mId 0 when none is stored; an id of 0 makes the
	 * follow actions show a login prompt instead of sending a request.
	 */
	private UserInfo userInfo;
	private Bitmap roundBitmap;
	private UserView mUserHoldView;
	/**
	 * Read from the "ranKingName" extra; it picks which cached list GlobalUtil updates when the
	 * follow state changes.
	 */
	private String rankingName;
	private Drawable UserBgImage;
	private Drawable defaultUserBgImage;
	private ImageView addAttenIv;

	/**
	 * 处理视图 包括：错误处理视图 处理中视图
	 */
	private LinearLayout errorProcessView, processView;

	// / the data area of "other" hasnot game
	private LinearLayout noArea;

	private Button mFunButton;

	private Button mActionButton;

	private Button mAttentionButton;

	/**
	 * Id of the user being viewed; only a value above 0 triggers the profile request.
	 */
	private long mUserId;

	/** 用户名字 */
	private String mUserName;

	private ProgressBar loadingGameView;

	/**
	 * Profile of the viewed user parsed from the reply; kept separate from userInfo, which is the
	 * viewer.
	 */
	private UserInfo mUserInfo;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_user_info);

		// A missing stored user is replaced by a placeholder so that later reads of userInfo.mId
		// never meet null.
		userInfo = UserInfoUtil.getUserInfo(this);
		if (userInfo == null) {
			userInfo = new UserInfo();
			userInfo.mId = 0;
		}

		Intent intent = getIntent();
		// The cast unboxes into a long, so the intent must carry "userId" as a Long; a missing
		// extra throws a NullPointerException here.
		mUserId = (Long) intent.getExtras().get("userId");
		mUserName = (String) intent.getExtras().get("userName");
		rankingName = (String) intent.getExtras().get("ranKingName");

		// setupViews must run before getData because getData and the requests use processView,
		// errorProcessView and mListAdapter, which it assigns.
		setupViews();
		getData();

	}
	
	@Override
	protected void initImageUtil() {
		// Options used only for the avatar: a default stub icon while loading, corners rounded
		// with radius 200, and caching in memory and on disk.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.user_icon_default)
		.displayer(new RoundedBitmapDisplayer(200))
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
	}
	
	/**
	 * 获取所有数据
	 */
	private void getData() {
		// Shared entry point for onCreate, onNewIntent and the tap on the error area, so a retry
		// first hides the error view and shows the progress frame.
		errorProcessView.setVisibility(View.GONE);
		FuncGuide.show(processView);

		requestUserData();
		setupData();
	}


	private void requestUserData() {
		// The profile request is skipped for a non-positive id, but setupData still requests
		// games. In that case the progress view from getData is hidden and the games list
		// attached here.
		if (mUserId > 0) {
			RequestInfo requestInfo = RequestInfoFactory.getUserInfoRequest(getApplicationContext(), userInfo.mId, mUserId);
			mCacheManager.register(CACHE_SELF_INFO_ID, requestInfo, this);

		} else {
			FuncGuide.hide(processView);
			mListView.setAdapter((UserInfoGamesAdapter) mListAdapter);
		}
	}

	private int count = 0;

	@Override
	protected void setupData() {
		if (mListAdapter != null) {
			// The games offset is twice the adapter's item count, for example 10 loaded items give
			// an offset of 20 with page size 100. When the adapter is null, count keeps its last
			// value.
			count = ((UserInfoGamesAdapter)mListAdapter).getCount() * 2;
		}
		
		RequestInfo requestMyGames = RequestInfoFactory.getUserGamesApp(getApplicationContext(), mUserId, count, MAX_REQUEST_GAMES_COUNT);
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

		// Recycles the bitmap, if one is set, before the superclass teardown.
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

		// rankingName is taken from the new intent as well.
		mUserId = (Long) intent.getExtras().get("userId");
		mUserName = (String) intent.getExtras().get("userName");
		rankingName = (String) intent.getExtras().get("ranKingName");
		((TextView) findViewById(android.R.id.title)).setText(mUserName);
		
		// The old adapter is dropped and a new empty one is made, so count becomes 0 again in
		// setupData and the games list restarts from the first page.
		if (mListAdapter != null) {
			mListAdapter = null;
			System.gc();
		}
		
		mListAdapter = new UserInfoGamesAdapter(getApplicationContext(), imageLoader);
		getData();
	}

	@Override
	protected void setupViews() {
		super.setupViews();

		ViewStub viewStub = (ViewStub) findViewById(R.id.title_bar_viewstub);
		// The title-bar stub is inflated once here; later title updates find the view by
		// android.R.id.title instead. The intent's user name is shown until initData replaces it
		// with the nickname.
		TextView title = (TextView) viewStub.inflate().findViewById(android.R.id.title);
		title.setText(mUserName);

		View backBtn = findViewById(R.id.title_left_button);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// 处理视图
		processView = (LinearLayout) findViewById(R.id.func_guide_frame);

		// 错误处理视图
		errorProcessView = (LinearLayout) findViewById(R.id.fullscreen_error_area);
		// Retry path: tapping the full-screen error area repeats both requests.
		errorProcessView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getData();
			}
		});

		// Holder for the header's views; initData writes the profile fields into it.
		mUserHoldView = new UserView();
		View headView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.userinfo_list_head, null);

		noArea = (LinearLayout) headView.findViewById(R.id.no_game_area);
		noArea.setVisibility(View.GONE);
		loadingGameView = (ProgressBar) headView.findViewById(R.id.load_progress);
		loadingGameView.setVisibility(View.VISIBLE);

		mUserHoldView.userIconIv = (ImageView) headView.findViewById(R.id.user_icon);
		mUserHoldView.userBg = (ImageView) headView.findViewById(R.id.user_photo_bg);
		AdaptiveUtil.setUserBgAdaptive(this, mUserHoldView.userBg, mUserHoldView.userIconIv);
		
		mUserHoldView.userGender = (ImageView) headView.findViewById(R.id.profile_gender_icon);
		mUserHoldView.userName = (TextView) headView.findViewById(R.id.user_name);
		mUserHoldView.useraddress = (TextView) headView.findViewById(R.id.user_info_address);
		mUserHoldView.userAge = (TextView) headView.findViewById(R.id.user_info_age);
		mUserHoldView.userGold = (TextView) headView.findViewById(R.id.user_info_gold_text);
		mUserHoldView.userSign = (TextView) headView.findViewById(R.id.user_info_sign_text);
		mUserHoldView.userActionTx = (TextView) headView.findViewById(R.id.user_info_action_text);
		mUserHoldView.userAttention = (TextView) headView.findViewById(R.id.user_info_attention_text);
		mUserHoldView.userFunTx = (TextView) headView.findViewById(R.id.user_info_fun_text);
		mUserHoldView.gameListTittle = (TextView) headView.findViewById(R.id.user_info_game_list_title);

		RelativeLayout mEditButton = (RelativeLayout) headView
				.findViewById(R.id.user_info_operate_button);
		// The edit control is hidden and the follow icon shown; initData hides the follow icon
		// again when the profile's mType is 1.
		mEditButton.setVisibility(View.GONE);
		addAttenIv = (ImageView) headView.findViewById(R.id.user_head_add_atten_iv);
		addAttenIv.setVisibility(View.VISIBLE);

		mFunButton = (Button) headView.findViewById(R.id.user_info_fun_btn);
		mActionButton = (Button) headView.findViewById(R.id.user_info_action_btn);
		mAttentionButton = (Button) headView.findViewById(R.id.user_info_attention_btn);


		mListView.setOnScrollListener(new ListViewOnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The idle state tells the adapter and mInScroll that scrolling stopped; every
				// other state counts as scrolling.
				switch (scrollState) {
				// 当不滚动时
				case OnScrollListener.SCROLL_STATE_IDLE:
					if (mListAdapter != null) {
						((UserInfoGamesAdapter) mListAdapter).setScrollState(false);
					}
					mInScroll = false;
					break;
				// 正在滚动时
				default:
					if (mListAdapter != null) {
						((UserInfoGamesAdapter) mListAdapter).setScrollState(true);
					}
					mInScroll = true;
					break;
				}

				// On every scroll-state change the soft keyboard is hidden if some view in the
				// window has focus.
				InputMethodManager inputManager = (InputMethodManager) UserInfoActivity.this.getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
				if((getWindow().getCurrentFocus())!=null)
				inputManager.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);

			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

			}

		});
		// The header is added here, and the adapter is attached once the profile reply arrives
		// (or in requestUserData when none is requested), so the header is in place before
		// setAdapter.
		mListView.addHeaderView(headView);
		// Created after the header is added but only attached later, once the profile reply
		// arrives or when no profile is requested.
		mListAdapter = new UserInfoGamesAdapter(getApplicationContext(), imageLoader);

	}

	private void initData(final UserInfo mUserInfo) {
		((TextView) findViewById(android.R.id.title)).setText(mUserInfo.mNickName);
		// The avatar uses the rounded options, while the background image is loaded with the image
		// loader's defaults.
		imageLoader.displayImage(mUserInfo.mIconUrl, mUserHoldView.userIconIv, options);
		imageLoader.displayImage(mUserInfo.mBgPicUrl, mUserHoldView.userBg);

		mUserHoldView.userName.setText(mUserInfo.mNickName);
		// An mSex of 0 shows the male icon and any other value shows the female icon.
		if (mUserInfo.mSex == 0) {
			mUserHoldView.userGender.setImageResource(R.drawable.social_sex_man);
		} else {
			mUserHoldView.userGender.setImageResource(R.drawable.social_sex_female);
		}

		mUserHoldView.userActionTx.setText(String.valueOf(mUserInfo.mTrendNum));
		mUserHoldView.userAttention.setText(String.valueOf(mUserInfo.mAtteNum));
		mUserHoldView.userFunTx.setText(String.valueOf(mUserInfo.mFansNum));
		mUserHoldView.useraddress.setText(mUserInfo.mAreaName);
		// The age is shown with a Chinese "years old" suffix; the hint appears only while the
		// signature text is empty.
		mUserHoldView.userAge.setText(String.valueOf(mUserInfo.mAge) + "岁");
		mUserHoldView.userGold.setText(String.valueOf(mUserInfo.mScore));
		mUserHoldView.userSign.setHint("暂无个人介绍哦");
		mUserHoldView.userSign.setText(mUserInfo.mSign);
		// A profile with mType 1 gets no follow icon and no click handler; otherwise the icon
		// reflects mAtte, where 0 and 1 share one drawable and 2 and 3 share the other.
		if (1 == mUserInfo.mType) {
			addAttenIv.setVisibility(View.GONE);
		} else {
			addAttenIv.setVisibility(View.VISIBLE);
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
			default:
				break;
			}

			addAttenIv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping flips mAtte in pairs, 0 to 3 and 1 to 2 with a remove request, and 2
					// to 1 and 3 to 0 with an add request. The add cases first require a logged-in
					// viewer. The icon and mAtte change at once, without waiting for the server
					// reply.
					switch (mUserInfo.mAtte) {
					case 0:
						mUserInfo.mAtte = 3;
						addAttenIv.setImageResource(R.drawable.user_fans_n_attens);

						RequestInfo removeAttention = RequestInfoFactory.removeAttention(UserInfoActivity.this, mUserInfo.mId, userInfo);
						// Registered with id 0 and a null listener, so this request is not tied to
						// either notify id used in onCacheSuccess.
						mCacheManager.register(0, removeAttention, null);

						// Updates the cached copies of the lists: the list named by rankingName,
						// the viewer's own follow list when the screen came from
						// "attion_list_user", and the fans list with the new mAtte.
						GlobalUtil.changedUserAtten(getActivity(), rankingName, mUserInfo);
						if ("attion_list_user".equals(rankingName)) {
							GlobalUtil.deleteCacheData(getActivity(), "attion_list_self", mUserInfo);
						}

						GlobalUtil.changedFansData(getActivity(), "fans_list_self", mUserInfo, mUserInfo.mAtte);
						break;
					case 1:
						addAttenIv.setImageResource(R.drawable.user_fans_n_attens);

						mUserInfo.mAtte = 2;
						addAttenIv.setImageResource(R.drawable.user_fans_n_attens);

						RequestInfo removeAttentionm = RequestInfoFactory.removeAttention(UserInfoActivity.this, mUserInfo.mId, userInfo);
						mCacheManager.register(0, removeAttentionm, null);

						GlobalUtil.changedUserAtten(getActivity(), rankingName, mUserInfo);
						if ("attion_list_user".equals(rankingName)) {
							GlobalUtil.deleteCacheData(getActivity(), "attion_list_self", mUserInfo);
						}

						GlobalUtil.changedFansData(getActivity(), "fans_list_self", mUserInfo, mUserInfo.mAtte);
						break;
					case 2:
						if (0L == userInfo.mId) {
							Toast.makeText(UserInfoActivity.this, R.string.please_login, Toast.LENGTH_LONG).show();
							break;
						}
						mUserInfo.mAtte = 1;
						addAttenIv.setImageResource(R.drawable.user_fans_off_cancel);


						RequestInfo requestInfo = RequestInfoFactory.addAttention(UserInfoActivity.this, userInfo.mId, mUserInfo.mId);
						mCacheManager.register(0, requestInfo, null);

						GlobalUtil.changedUserAtten(getActivity(), rankingName, mUserInfo);
						if ("attion_list_user".equals(rankingName)) {
							GlobalUtil.addCacheData(getActivity(), "attion_list_self", mUserInfo);
						}

						GlobalUtil.changedFansData(getActivity(), "fans_list_self", mUserInfo, mUserInfo.mAtte);
						break;
					case 3:
						if (0L == userInfo.mId) {
							Toast.makeText(UserInfoActivity.this, R.string.please_login, Toast.LENGTH_LONG).show();
							break;
						}
						mUserInfo.mAtte = 0;
						addAttenIv.setImageResource(R.drawable.user_fans_off_cancel);


						RequestInfo requestInfom = RequestInfoFactory.addAttention(UserInfoActivity.this, userInfo.mId, mUserInfo.mId);
						mCacheManager.register(0, requestInfom, null);

						GlobalUtil.changedUserAtten(getActivity(), rankingName, mUserInfo);
						if ("attion_list_user".equals(rankingName)) {
							GlobalUtil.addCacheData(getActivity(), "attion_list_self", mUserInfo);
						}

						GlobalUtil.changedFansData(getActivity(), "fans_list_self", mUserInfo, mUserInfo.mAtte);
						break;
					default:
						break;
					}

					// Runs after every tap, including the login-prompt and default cases, where it
					// broadcasts the unchanged mAtte.
					GlobalUtil.broadcastAtteStateChange(UserInfoActivity.this, mUserInfo.mId, mUserInfo.mAtte);
				}
			});
		}

		// The list title is the nickname followed by a Chinese "'s games" suffix.
		mUserHoldView.gameListTittle.setText(mUserInfo.mNickName + "的游戏");

		mFunButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Each header button opens a list screen for this profile, passing its id as
				// "user_id" and a title made from the nickname; the activity-list screen also gets
				// "action_self" set to true.
				Intent intent = new Intent(UserInfoActivity.this, FunListActivity.class);
				intent.putExtra("user_id", mUserInfo.mId);
				intent.putExtra("extra_title", mUserInfo.mNickName + "的粉丝");
				startActivity(intent);
			}
		});

		mActionButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(UserInfoActivity.this, ActionListActivity.class);
				intent.putExtra("user_id", mUserInfo.mId);
				intent.putExtra("extra_title", mUserInfo.mNickName + "的动态");
				intent.putExtra("action_self", true);
				startActivity(intent);
			}
		});

		mAttentionButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				Intent intent = new Intent(UserInfoActivity.this, AttentionListActivity.class);
				intent.putExtra("user_id", mUserInfo.mId);
				intent.putExtra("extra_title", mUserInfo.mNickName + "的关注");
				startActivity(intent);
			}
		});
	}

	@Override
	public void onCacheSuccess(int notifyID, RequestInfo requestInfo, final Object response) {
		// Logs the raw response of every successful request, profile and games alike.
		LogTag.showTAG_e("tag", "-------------my games ---" + response.toString());

		/**
		 * 解析用户头部信息数据
		 */
		if (CACHE_SELF_INFO_ID == notifyID) {
			// A parse result of null shows a load-failed toast and closes the screen.
			mUserInfo = ApiParser.getUserInfo((String) response, this);
			if (mUserInfo != null) {
				initData(mUserInfo);
				FuncGuide.hide(processView);
			} else {
				Toast.makeText(getActivity(), "加载失败！", Toast.LENGTH_LONG).show();
				finish();
			}
			FuncGuide.hide(processView);
			// When a profile is requested, the adapter is attached only after its reply. Games that
			// arrive earlier are held in the adapter until then.
			mListView.setAdapter((UserInfoGamesAdapter) mListAdapter);
		}

		/**
		 * 解析用户游戏列表数据
		 */
		if (CACHE_REQUEST_GAMES_ID == notifyID) {
			// The header's loading spinner is hidden once any games reply arrives.
			loadingGameView.setVisibility(View.GONE);

			ArrayList<UserGameListItem> myPhoneGames = ApiParser.getUserPhoneGames((String) response, this);
			if (myPhoneGames != null) {
				((UserInfoGamesAdapter) mListAdapter).setData(myPhoneGames);
				
				// Fewer than 50 items marks the list as fully loaded, for example 30 items give 60
				// < 100. At 50 or more, paging stays open through onLoadComplete.
				if (myPhoneGames.size() * 2 < MAX_REQUEST_GAMES_COUNT) {
					mListView.onLoadFinish(true);
				} else {
					mListView.onLoadComplete();
				}
				
				// When the request used a non-zero offset, the list jumps to the position equal to
				// the adapter's new item count.
				if (count > 0) {
					mListView.setSelection(((UserInfoGamesAdapter)mListAdapter).getCount());
				}
			} else {
				// An unparsable games reply also ends paging.
				mListView.onLoadFinish(true);
			}
			
			// The "no games" area in the header follows the adapter's item count after every games
			// reply, including a failed parse.
			if (((UserInfoGamesAdapter) mListAdapter).getCount() > 0) {
				noArea.setVisibility(View.GONE);
			} else {
				noArea.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onCacheFailed(int notifyID, RequestInfo requestInfo, CacheException error) {
		// Any failure removes the progress frame, whichever request failed.
		FuncGuide.hide(processView);
		// Only a profile failure shows the full-screen error area. Tapping it re-runs getData. A
		// games failure hides the header progress bar and stops further paging.
		if (CACHE_SELF_INFO_ID == notifyID) {
			errorProcessView.setVisibility(View.VISIBLE);
		} else if (CACHE_REQUEST_GAMES_ID == notifyID) {
			loadingGameView.setVisibility(View.GONE);
			mListView.onLoadFinish(true);
		}
	}

	@Override
	public void onClick(View v) {
		// Only title_back_button is handled here, by closing the activity; any other id is
		// ignored.
		switch (v.getId()) {
		case R.id.title_back_button:
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * Plain holder for the header's views, filled once in setupViews and written by initData each
	 * time a profile reply arrives.
	 */
	class UserView {
		public ImageView userIconIv;
		// 性别
		public ImageView userGender;
		/** 用户背景 */
		public ImageView userBg;
		/** 用户名字 */
		public TextView userName;

		// 地址
		public TextView useraddress;

		// 年龄
		public TextView userAge;

		// 金币
		public TextView userGold;
		// 个性签名
		public TextView userSign;

		// 游戏动态个数
		public TextView userActionTx;

		// 关注个数
		public TextView userAttention;

		// 粉丝个数
		public TextView userFunTx;

		/**
		 * 用户游戏列表标题
		 */
		public TextView gameListTittle;

	}

}
