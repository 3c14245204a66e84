/*
 * Screen for finding and inviting friends: on creation it loads the current user, or a placeholder
 * with id 0 when none is stored, and builds a list. The list gets a header with interest-based and
 * nearby player entries and a footer with invite entries, then it asks the cache manager for the
 * player ranking list. While that request runs, a progress frame is shown and the list is hidden;
 * onCacheSuccess fills the adapter and reveals the list, and onCacheFailed shows an error area
 * whose tap repeats the request. One click listener routes each header or footer entry by view id,
 * and the activity itself is the Sina Weibo authorization listener, fed through onActivityResult.
 */
package com.sohu.gamecenter.player.PlayerRel;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sohu.gamecenter.Constants;
import com.sohu.gamecenter.R;
import com.sohu.gamecenter.api.ApiParser;
import com.sohu.gamecenter.api.RequestInfoFactory;
import com.sohu.gamecenter.cache.RequestInfo;
import com.sohu.gamecenter.cache.exception.CacheException;
import com.sohu.gamecenter.model.App;
import com.sohu.gamecenter.player.PersonalInfo.UserInfoUtil;
import com.sohu.gamecenter.player.model.UserInfo;
import com.sohu.gamecenter.ui.AbsEnhanceListActivity;
import com.sohu.gamecenter.ui.FuncGuide;
import com.sohu.gamecenter.ui.SearchPlayerActivity;
import com.sohu.gamecenter.ui.dialog.WarnDialog;
import com.sohu.gamecenter.ui.util.SettingManager;
import com.sohu.gamecenter.util.AccessTokenKeeperSina;
import com.sohu.gamecenter.util.DialogUtil;
import com.sohu.gamecenter.util.GlobalUtil;
import com.sohu.gamecenter.util.WeiboSinaUtil;
import com.sohu.gamecenter.util.WeiboTencentUtil;
import com.sohu.gamecenter.wxapi.WeChatManager;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.sso.SsoHandler;

import java.util.ArrayList;

public final class PlayerActivity extends AbsEnhanceListActivity implements
		WeiboAuthListener {

	/**
	 * Notify id given to the cache manager for the ranking request; both cache callbacks compare
	 * against it, so callbacks carrying any other id are ignored.
	 */
	private final int PLAY_RANKING_LIST = 0;

	// 创建微博实例
	private Weibo mWeibo;

	/**
	 * Created only when Sina authorization has to start; onActivityResult forwards results to it
	 * only once it is non-null.
	 */
	private SsoHandler mSsoHandler;
	/** 新浪微博的访问令牌 */
	private Oauth2AccessToken accessToken;

	private ListView mPlayerListView;
	protected PlayerTypeCateListAdapter mListAdapter;
	private UserInfo userInfo;
	private LinearLayout processView;
	private LinearLayout errorProcessView;
	/** 同好推荐,附近同好,手机通讯录好友,新浪微博好友,腾讯微博好友,微信好友 **/
	private LinearLayout mSameinterestsPlayer;

	private LinearLayout mNearPlayer;

	private LinearLayout mInventFriendByPhonebook;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_player);
		userInfo = UserInfoUtil.getUserInfo(this);

		// With no stored user a placeholder with id 0 is used; the click handler treats id 0 as
		// not logged in and shows a login prompt instead of opening the screens that need a user.
		if (userInfo == null) {
			userInfo = new UserInfo();
			userInfo.mId = 0;
		}
		setupViews();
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
		super.onDestroy();

	}

	@Override
	public void setupViews() {

		// A ViewStub can be inflated once and is then replaced in the hierarchy, so this method
		// must run only once per activity instance.
		View titleBarView = ((ViewStub) findViewById(R.id.title_bar_viewstub))
				.inflate();
		String titleName = getResources().getString(R.string.add_friends);
		((TextView) titleBarView.findViewById(android.R.id.title))
				.setText(titleName);

		View backBtn = findViewById(R.id.title_left_button);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				PlayerActivity.this.finish();
			}
		});

		processView = (LinearLayout) findViewById(R.id.func_guide_frame);
		errorProcessView = (LinearLayout) findViewById(R.id.fullscreen_error_area);
		// Header and footer are inflated without a parent because the list attaches them itself
		// through addHeaderView and addFooterView.
		LayoutInflater listContainer = LayoutInflater
				.from(getApplicationContext());

		// 头部顶部同好推荐
		View headView = listContainer.inflate(R.layout.player_head_same_hobbies,
				null);
				
		mSameinterestsPlayer = (LinearLayout) headView
				.findViewById(R.id.list_item_play_type_frameitem);
		// All six entries share mFramClickListener, which dispatches on the clicked view's id.
		mSameinterestsPlayer.setOnClickListener(mFramClickListener);

		// 附近同好
		mNearPlayer = (LinearLayout) headView
				.findViewById(R.id.list_item_play_near_frameitem);
		mNearPlayer.setOnClickListener(mFramClickListener);

		// 底部大的邀请朋友
		View footView = listContainer.inflate(
				R.layout.player_foot_adress_invite, null);
		// 手机通讯录好友
		mInventFriendByPhonebook = (LinearLayout) footView
				.findViewById(R.id.list_item_play_invite_frameitem);
		mInventFriendByPhonebook.setOnClickListener(mFramClickListener);

		// 新浪微博好友
		LinearLayout mInventFriendBySinaWeibo = (LinearLayout) footView
				.findViewById(R.id.list_item_sina_weibo_invite_frameitem);
		mInventFriendBySinaWeibo.setOnClickListener(mFramClickListener);

		// 腾讯微博好友
		LinearLayout mInventFriendByTencentWeibo = (LinearLayout) footView
				.findViewById(R.id.list_item_tecent_weibo_invite_frameitem);
		mInventFriendByTencentWeibo.setOnClickListener(mFramClickListener);

		// 微信好友
		LinearLayout mInventFriendByTencentWeixin = (LinearLayout) footView
				.findViewById(R.id.list_item_tencent_weixin_frameitem);
		mInventFriendByTencentWeixin.setOnClickListener(mFramClickListener);

		mPlayerListView = (ListView) findViewById(R.id.player_listView);
		// Header and footer are added only when the list has no header yet, so rows are never
		// duplicated, and they are added before setAdapter, which older Android versions require.
		if (mPlayerListView.getHeaderViewsCount() < 1) {
			mPlayerListView.addHeaderView(headView);
			mPlayerListView.addFooterView(footView);
		}

		// imageLoader and mCacheManager are inherited from the base activity.
		mListAdapter = new PlayerTypeCateListAdapter(this, imageLoader);
		mPlayerListView.setAdapter(mListAdapter);
		// A transparent cache color hint keeps the list from painting a solid color behind its
		// rows while scrolling.
		mPlayerListView.setCacheColorHint(0);
		getData();

	}

	/**
	 * Registers the ranking request with this activity as callback, then shows the progress frame
	 * and hides the list until one of the cache callbacks picks the view to show; the error area
	 * also uses this as its retry action.
	 */
	private void getData() {
		RequestInfo requestInfo = RequestInfoFactory.getPlayerRankingList(
				getApplicationContext(), userInfo);
		mCacheManager.register(PLAY_RANKING_LIST, requestInfo, this);

		FuncGuide.show(processView);
		mPlayerListView.setVisibility(View.GONE);
	}

	@Override
	public void onCacheSuccess(int notifyID, RequestInfo requestInfo,
			Object response) {
		if (notifyID == PLAY_RANKING_LIST) {

			ArrayList<App> typeList = ApiParser.getPlayerRankingList(
					response.toString(), getApplicationContext());

			// An empty or unparsable result leaves the adapter's earlier data in place, but the
			// list is still shown so the header and footer entries stay usable.
			if (typeList != null && typeList.size() > 0) {

				mListAdapter.setData(typeList);
			}
			FuncGuide.hide(processView);
			errorProcessView.setVisibility(View.GONE);
			mPlayerListView.setVisibility(View.VISIBLE);

		}

	}

	private View.OnClickListener mFramClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			// 同好推荐
			case R.id.list_item_play_type_frameitem:
				if (userInfo.mId != 0) {
					startActivity(new Intent(PlayerActivity.this,
							PlayerInterestsActivity.class));
				} else {
					Toast.makeText(getApplicationContext(),
							R.string.please_login, Toast.LENGTH_LONG).show();
				}

				break;
			// 手机邀请朋友
			case R.id.list_item_play_invite_frameitem:
				if (userInfo.mId != 0) {
					// Whether phonebook matching was already enabled decides between opening the
					// phonebook screen directly and first asking through a dialog.
					boolean isMatch = SettingManager.getInstance(
							getApplicationContext()).isPhonebookMatch();
					if (isMatch) {

						startActivity(new Intent(PlayerActivity.this,
								PlayerPhoneBookActivity.class));
					} else {
						WarnDialog inviteDialog = new WarnDialog(
								PlayerActivity.this);
						inviteDialog.setIcon(R.drawable.ic_dialog_question);
						inviteDialog.setTitle(R.string.invite_by_phonebook);
						inviteDialog
								.setMessage(getString(R.string.invite_by_phonebook_dec));
						inviteDialog.setPositiveButton(R.string.btn_open,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Enabling matching and starting the screen run inside one
										// try, so any exception is logged instead of leaving the
										// dialog callback.
										try {
											SettingManager
													.getInstance(
															PlayerActivity.this)
													.openPhonebookMatch();
											startActivity(new Intent(
													PlayerActivity.this,
													PlayerPhoneBookActivity.class));
										} catch (Exception e) {
											GlobalUtil
													.logE(e.getMessage(), e);
										}
									}
								});
						inviteDialog.setNegativeButton(R.string.btn_cancel,
								null);
						inviteDialog.show();
					}
				} else {
					Toast.makeText(getApplicationContext(),
							R.string.please_login, Toast.LENGTH_LONG).show();
				}
				break;
			// 新浪微博
			case R.id.list_item_sina_weibo_invite_frameitem:
				// A stored token is read and checked first; only when the check fails does the SSO
				// flow start, and its result comes back through onActivityResult to onComplete or
				// one of this activity's error callbacks.
				accessToken = AccessTokenKeeperSina.readAccessToken(PlayerActivity.this);
				boolean checkSSO = WeiboSinaUtil.checkSSO(accessToken,PlayerActivity.this);
				if(!checkSSO){
					// 对sdk进行初始化，参数依次为 consumer_key, redirect_url
					Weibo mWeibo = Weibo.getInstance(
							"YOUR_SINA_APP_KEY", "http://api.mgame.example/gameapi");	
					mSsoHandler = new SsoHandler(PlayerActivity.this,
							mWeibo);
					// 执行认证，参数是WeiboAuthListener,可以是自身，也可以是其他的。
					mSsoHandler.authorize(PlayerActivity.this);	
				}else{
					startActivity(new Intent(PlayerActivity.this,SinaWeiboInviteFriendsListActivity.class));
				}		
				break;
			// 腾讯微博
			case R.id.list_item_tecent_weibo_invite_frameitem:
				// Tencent authorization is left entirely to the helper; no result is handled in
				// this activity.
				WeiboTencentUtil weiBoUtil = new WeiboTencentUtil();
				weiBoUtil.auth(PlayerActivity.this);
				break;
			// 微信好友
			case R.id.list_item_tencent_weixin_frameitem:
				// The two WeChat callbacks differ only in the last argument to sendUrl, 1 for the
				// friend choice and 2 for the moment choice, and both pass the same generated text
				// as their first two arguments.
				DialogUtil.createWXAlertDialog(PlayerActivity.this, new DialogUtil.OnWXShareToFriend() {

					@Override
					public void onClick() {
						WeChatManager
								.get(PlayerActivity.this)
								.sendUrl(
										Constants.getSendText(PlayerActivity.this, null, false),
										Constants.getSendText(PlayerActivity.this, null, false),
										"http://api.mgame.example/gameapi/res/gamedetail/detail?gid=62206&qq-pf-to=pcqq.c2c",
										null,
										1);
						
					}
				},new DialogUtil.OnWXShareToMoment() {
	
					@Override
					public void onClick() {
						WeChatManager
						.get(PlayerActivity.this)
						.sendUrl(
								Constants.getSendText(PlayerActivity.this, null, false),
								Constants.getSendText(PlayerActivity.this, null, false),
								"http://api.mgame.example/gameapi/res/gamedetail/detail?gid=62206&qq-pf-to=pcqq.c2c",
								null,
								2);
						
						
					}
				});
				break;
			// 附近同好
			case R.id.list_item_play_near_frameitem:
				// Unlike the interest and phonebook entries, the nearby entry opens its screen
				// without checking for a logged-in user.
				startActivity(new Intent(PlayerActivity.this,
						SearchPlayerActivity.class));
				break;

			}
		}

	};

	@Override
	public void onCacheFailed(int notifyID, RequestInfo requestInfo,
			CacheException error) {
		// Replaces the progress frame with the error area; tapping it calls getData, which hides
		// the list and shows progress again, and each failure installs a fresh listener.
		if (notifyID == PLAY_RANKING_LIST) {
			mPlayerListView.setVisibility(View.GONE);
			FuncGuide.hide(processView);
			errorProcessView.setVisibility(View.VISIBLE);
			errorProcessView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getData();
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Required for Sina SSO, whose authorization result reaches mSsoHandler only through this
		// forward.
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCancel() {
		WeiboSinaUtil.onCancel(this);
	}

	@Override
	public void onComplete(Bundle values) {
		// After authorization succeeds, the helper stores the login and the user goes to the Sina
		// invite list, the same screen opened when a stored token already passes the check.
		WeiboSinaUtil.loginFinish(values, this);
		Toast.makeText(this, R.string.bind_sucess, Toast.LENGTH_SHORT).show();
		startActivity(new Intent(PlayerActivity.this,SinaWeiboInviteFriendsListActivity.class));
	}

	@Override
	public void onError(WeiboDialogError error) {
		WeiboSinaUtil.onError(this, error);
	}

	@Override
	public void onWeiboException(WeiboException e) {
		WeiboSinaUtil.onWeiboException(this, e);
	}
}
