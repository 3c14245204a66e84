/*
 * Shows the site-wide player ranking in a list whose header offers finding players by interest or
 * nearby, and whose footer offers inviting friends by phonebook, Sina Weibo, Tencent Weibo or
 * WeChat. setupViews builds the list and calls getData, which loads the current user into
 * UserInfoUtil.userInfo and registers a ranking request with the cache manager. The result arrives
 * in onCacheSuccess or onCacheFailed, which switch between the loading guide, the list and a
 * tap-to-retry error area. One shared click listener routes every header and footer tap by view
 * id, and the phonebook, interest and nearby routes require a nonzero user id. Sina login goes
 * through SsoHandler, whose result must be forwarded from onActivityResult and then reaches the
 * WeiboAuthListener methods at the end.
 */
package com.sohu.gamecenter.player;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.sohu.gamecenter.Constants;
import com.sohu.gamecenter.R;
import com.sohu.gamecenter.api.ApiParser;
import com.sohu.gamecenter.api.RequestInfoFactory;
import com.sohu.gamecenter.cache.RequestInfo;
import com.sohu.gamecenter.cache.exception.CacheException;
import com.sohu.gamecenter.model.App;
import com.sohu.gamecenter.ui.AbsEnhanceListActivity;
import com.sohu.gamecenter.ui.FuncGuide;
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

/**
 * 玩家
 */
public final class PlayerActivity extends AbsEnhanceListActivity implements
		WeiboAuthListener {
	// 以列表形式显示玩家
	private ListView mPlayerListView;
	// 玩家的列表项的adapter
	protected PlayerTypeCateListAdapter mListAdapter;
	// 正在请求引导页面
	private LinearLayout processView;

	// 点击重试操作按钮
	private LinearLayout errorProcessView;
	// 全站玩家排行榜
	private final int PLAY_RANKING_LIST = 0;
	// 查找附近的百名玩家
	private LinearLayout mNearPlayer;
	// 根据兴趣和游戏的角色寻找玩家
	private LinearLayout mSameinterestsPlayer;

	// 通过通讯录邀请好友
	private LinearLayout mInventFriendByPhonebook;

	/**
	 * Created only when a Sina Weibo tap finds no usable SSO login, so it stays null until then;
	 * onActivityResult checks for that before forwarding.
	 */
	private SsoHandler mSsoHandler;// sso管理类
	/**
	 * Re-read from saved storage on each Sina Weibo tap and passed to WeiboSinaUtil.checkSSO.
	 */
	private Oauth2AccessToken accessToken;

	private Weibo mWeibo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before setupViews, because setupViews finds every view through
		// findViewById.
		setContentView(R.layout.activity_player);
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// SSO 授权回调
		// 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResult
		if (mSsoHandler != null) {
			// Hands the login result back to the handler, so the SSO flow can finish and report
			// through this activity's listener methods.
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	public void setupViews() {

		// processView holds the loading guide that FuncGuide shows during a request, and
		// errorProcessView is the retry area shown after a failure.
		processView = (LinearLayout) findViewById(R.id.func_guide_frame);
		errorProcessView = (LinearLayout) findViewById(R.id.fullscreen_error_area);
		LayoutInflater listContainer = LayoutInflater
				.from(getApplicationContext());
		// 根据兴趣和游戏角色寻找玩家
		View headView = listContainer.inflate(
				R.layout.player_head_same_hobbies, null);
		// The header is inflated without a parent so it can be added to the ListView, and each
		// clickable frame shares mFramClickListener, which tells them apart by id.
		mSameinterestsPlayer = ((LinearLayout) headView
				.findViewById(R.id.list_item_play_type_frameitem));
		mSameinterestsPlayer.setOnClickListener(mFramClickListener);
		// 附近的百名玩家
		mNearPlayer = ((LinearLayout) headView
				.findViewById(R.id.list_item_play_near_frameitem));
		mNearPlayer.setOnClickListener(mFramClickListener);
		// 定义页脚
		View footView = listContainer.inflate(
				R.layout.player_foot_adress_invite, null);

		// 通讯录邀请
		mInventFriendByPhonebook = (LinearLayout) footView
				.findViewById(R.id.list_item_play_invite_frameitem);
		mInventFriendByPhonebook.setOnClickListener(mFramClickListener);

		// 新浪邀请
		LinearLayout mInventFriendBySinaWeibo = (LinearLayout) footView
				.findViewById(R.id.list_item_sina_weibo_invite_frameitem);
		mInventFriendBySinaWeibo.setOnClickListener(mFramClickListener);
		// 腾讯微信邀请
		LinearLayout mInventFriendByTencentWeixin = (LinearLayout) footView
				.findViewById(R.id.list_item_tencent_weixin_frameitem);
		mInventFriendByTencentWeixin.setOnClickListener(mFramClickListener);
		// 腾讯微博邀请
		LinearLayout mInventFriendByTencentWeibo = (LinearLayout) footView
				.findViewById(R.id.list_item_tecent_weibo_invite_frameitem);
		mInventFriendByTencentWeibo.setOnClickListener(mFramClickListener);

		mPlayerListView = (ListView) findViewById(R.id.player_listView);
		// Header and footer are added only when no header exists yet, so a repeated setupViews
		// call does not stack duplicate rows; both are added before setAdapter.
		if (mPlayerListView.getHeaderViewsCount() < 1) {
			mPlayerListView.addHeaderView(headView);
			mPlayerListView.addFooterView(footView);
		}
		mListAdapter = new PlayerTypeCateListAdapter(this);
		mPlayerListView.setAdapter(mListAdapter);
		// A transparent cache colour hint keeps the list background from being painted over while
		// scrolling.
		mPlayerListView.setCacheColorHint(0);
		getData();
	}

	/**
	 * the http request
	 */
	private void getData() {
		// Must run before the request is built, because the request reads UserInfoUtil.userInfo;
		// the click handlers later read its mId as well.
		UserInfoUtil.getUserInfo(getApplicationContext());
		RequestInfo requestInfo = RequestInfoFactory.getPlayerRankingList(
				getApplicationContext(), UserInfoUtil.userInfo);
		// The response comes back to this activity as onCacheSuccess or onCacheFailed with id
		// PLAY_RANKING_LIST; until then the guide is shown and the list hidden.
		mCacheManager.register(PLAY_RANKING_LIST, requestInfo, this);
		FuncGuide.show(processView);
		mPlayerListView.setVisibility(View.GONE);
	}

	@Override
	public void onCacheSuccess(int notificationId, RequestInfo requestInfo,
			Object data) {
		// Only the ranking id is handled here; callbacks for any other registered id are ignored.
		if (notificationId == PLAY_RANKING_LIST) {// 获取全站玩家排行数据
			ArrayList<App> typeList = ApiParser.getPlayerRankingList(
					data.toString(), getApplicationContext());
			// A null or empty parse result leaves whatever the adapter already held, possibly
			// nothing, yet the list is still shown below; with zero entries only the header and
			// footer rows appear.
			if (null != typeList && typeList.size() > 0) {
				mListAdapter.setData(typeList);
			}
			// 引导页面隐藏
			FuncGuide.hide(processView);
			// Hides the error area in case this success follows a failed attempt.
			errorProcessView.setVisibility(View.GONE);
			mPlayerListView.setVisibility(View.VISIBLE);
		}
	};

	@Override
	public void onCacheFailed(int notificationId, RequestInfo requestInfo,
			CacheException e) {
		if (notificationId == PLAY_RANKING_LIST) {// 获取全站玩家排行信息失败
			mPlayerListView.setVisibility(View.GONE);
			FuncGuide.hide(processView);
			errorProcessView.setVisibility(View.VISIBLE);
			// The retry listener is set again on each failure. A tap reruns getData, which shows
			// the guide again, while the error area stays visible until a success hides it.
			errorProcessView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					getData();
				}
			});
		}
	}

	// 点击事件监听器
	private View.OnClickListener mFramClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The ids match the header and footer frames wired up in setupViews.
			switch (v.getId()) {
			case R.id.list_item_play_invite_frameitem:// 通讯录邀请
				// A nonzero user id counts as logged in; a zero id only shows the please_login
				// toast.
				if (UserInfoUtil.userInfo.mId != 0) {
					SettingManager settingManager = SettingManager
							.getInstance(getApplicationContext());
					// If phonebook matching is already on, the phonebook friend list opens
					// directly without asking.
					if (settingManager.isPhonebookMatch()) {// 如果已经打开通讯录匹配, 直接跳转到通讯录好友列表
						startActivity(new Intent(PlayerActivity.this,
								PlayerPhoneBookActivity.class));
					} else {// 如果没打开，弹出对话框选择打开
						WarnDialog warnDialog = new WarnDialog(PlayerActivity.this);
						warnDialog.setIcon(R.drawable.ic_dialog_question);
						warnDialog.setTitle(R.string.invite_by_phonebook);
						warnDialog.setMessage(getString(R.string.invite_by_phonebook_dec));
						warnDialog.setPositiveButton(
								R.string.btn_open,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Turning the setting on and opening the list share one
										// try block, so a failure is logged instead of escaping
										// the dialog click.
										try {
											// 打开通讯录
											SettingManager.getInstance(PlayerActivity.this).openPhonebookMatch();	
											startActivity(new Intent(PlayerActivity.this, PlayerPhoneBookActivity.class));
										} catch (Exception e) {
											GlobalUtil.logE(e.getMessage(), e);
										}
									}
								});
						// Cancelling leaves the phonebook setting unchanged.
						warnDialog.setNegativeButton(R.string.btn_cancel, null);
						warnDialog.show();
					}
				} else {// 弹出toast提示登陆
					Toast.makeText(getApplicationContext(),
							R.string.please_login, Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.list_item_play_type_frameitem:// 根据兴趣爱好寻找同好
				if (UserInfoUtil.userInfo.mId != 0) {
					// 根据兴趣爱好寻找玩家
					startActivity(new Intent(PlayerActivity.this,
							PlayerInterestsActivity.class));
				} else {// 弹出toast提示登陆
					Toast.makeText(getApplicationContext(),
							R.string.please_login, Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.list_item_play_near_frameitem:// 点击附近的玩家

				// Same pattern as the phonebook case, but it checks the location setting and opens
				// the nearby player list.
				if (UserInfoUtil.userInfo.mId != 0) {
					SettingManager settingManager = SettingManager
							.getInstance(getApplicationContext());
					if (settingManager.isCheckGetLocation()) {// 如果已经打开位置设置, 直接跳转到附近玩家列表
						startActivity(new Intent(PlayerActivity.this,
								PlayerNearActivity.class));
					} else {// 如果没打开，弹出对话框选择打开
						WarnDialog warnDialog = new WarnDialog(PlayerActivity.this);
						warnDialog.setIcon(R.drawable.ic_dialog_question);
						warnDialog.setTitle(R.string.find_near_player);
						warnDialog.setMessage(getString(R.string.find_near_player_dec));
						warnDialog.setPositiveButton(
								R.string.btn_open,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// As above, the setting change and navigation are wrapped
										// so an exception is only logged.
										try {
											// 打开定位设置
											SettingManager.getInstance(PlayerActivity.this).openLocationSet();
											startActivity(new Intent(PlayerActivity.this, PlayerNearActivity.class));
										} catch (Exception e) {
											GlobalUtil.logE(e.getMessage(), e);
										}
									}
								});
						warnDialog.setNegativeButton(R.string.btn_cancel, null);
						warnDialog.show();
					}
				} else {// 弹出toast提示登陆
					Toast.makeText(getApplicationContext(),
							R.string.please_login, Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.list_item_sina_weibo_invite_frameitem:// 新浪微博
				//新浪微博认证登录
				accessToken = AccessTokenKeeperSina
						.readAccessToken(PlayerActivity.this); 
				// A true result skips authorisation and opens the Sina invite list at once; false
				// starts a new SSO login.
				boolean bIsSSO = WeiboSinaUtil.checkSSO(accessToken,PlayerActivity.this);
				if (!bIsSSO){
					Weibo mWeibo = Weibo.getInstance("YOUR_SINA_APP_KEY","http://api.gamecenter.example/gameapi");
					// Kept in the field so onActivityResult can forward the login result to it.
					mSsoHandler = new SsoHandler(PlayerActivity.this, mWeibo);// 创建sso管理类实例
					// This activity is the WeiboAuthListener, so the outcome arrives in
					// onComplete, onCancel, onError or onWeiboException.
					mSsoHandler.authorize(PlayerActivity.this);// 发起sso认证
				} else {
					startActivity(new Intent(PlayerActivity.this,SinaWeiboInviteFriendsListActivity.class));
				}			
				break;	
			case R.id.list_item_tecent_weibo_invite_frameitem:
				// 腾讯微博
				WeiboTencentUtil weiBoUtil = new WeiboTencentUtil();
				weiBoUtil.auth(PlayerActivity.this);
				break;
			case R.id.list_item_tencent_weixin_frameitem:// 微信分享
				// The dialog offers two choices. Both send the same generated text as title and
				// description, plus the same fixed detail link, and differ only in the last
				// argument: 1 or 2.
				DialogUtil.createWXAlertDialog(PlayerActivity.this,
						new DialogUtil.OnWXShareToFriend() {
							@Override
							public void onClick() {
				WeChatManager.get(PlayerActivity.this).sendUrl(
								Constants.getSendText(PlayerActivity.this,
										null, false),
								Constants.getSendText(PlayerActivity.this,
										null, false),
								"http://api.gamecenter.example/gameapi/res/gamedetail/detail?gid=62206&qq-pf-to=pcqq.c2c",
								null,
								1);
							}
						}, new DialogUtil.OnWXShareToMoment() {
							@Override
							public void onClick() {
				WeChatManager.get(PlayerActivity.this).sendUrl(
								Constants.getSendText(PlayerActivity.this,
										null, false),
								Constants.getSendText(PlayerActivity.this,
										null, false),
								"http://api.gamecenter.example/gameapi/res/gamedetail/detail?gid=62206&qq-pf-to=pcqq.c2c",
								null,
								2);
							}
						});
				break;
				default:
				break;
			}
		}
	};

	@Override
	public void onCancel() {
		// Cancel handling is delegated unchanged to WeiboSinaUtil.
		WeiboSinaUtil.onCancel(PlayerActivity.this);

	}

	@Override
	public void onComplete(Bundle values) {
		// The returned bundle is processed first; only then are the success toast shown and the
		// Sina invite list opened.
		WeiboSinaUtil.loginFinish(values, PlayerActivity.this);
		Toast.makeText(this, R.string.bind_sucess,Toast.LENGTH_SHORT).show();
		startActivity(new Intent(this,SinaWeiboInviteFriendsListActivity.class));

	}

	@Override
	public void onError(WeiboDialogError e) {
		// Dialog errors from the Sina login are passed to WeiboSinaUtil with this activity as
		// context.
		WeiboSinaUtil.onError(PlayerActivity.this, e);

	}

	@Override
	public void onWeiboException(WeiboException e) {
		// Exceptions from the Sina login are passed on the same way as dialog errors.
		WeiboSinaUtil.onWeiboException(PlayerActivity.this, e);

	}
}
