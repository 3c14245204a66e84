/*
 * Shows one gift's details and lets the user claim it and get its game. The gift id and name come
 * from the launching intent, and a detail request is registered with the inherited cache manager
 * under CACHE_GET_GIFT_DETAIL_ID. onCacheSuccess parses the response into mGiftInfo, fills the
 * title, content and game blocks, and switches from the progress view to the content view. The rob
 * button passes several checks and then registers a rob request under CACHE_REQ_GIFT_ID, whose
 * result redraws the button and broadcasts the new gift state. The game operate button's icon and
 * action both follow the package's download and install state, and a download-finish broadcast
 * triggers a refresh.
 */
package com.sohu.gamecenter.gifts;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.api.ApiParser;
import com.sohu.gamecenter.api.RequestInfoFactory;
import com.sohu.gamecenter.cache.RequestInfo;
import com.sohu.gamecenter.cache.exception.CacheException;
import com.sohu.gamecenter.download.DownloadManager;
import com.sohu.gamecenter.download.Downloads;
import com.sohu.gamecenter.model.App;
import com.sohu.gamecenter.model.GiftInfo;
import com.sohu.gamecenter.model.GiftRobResultInfo;
import com.sohu.gamecenter.player.PersonalInfo.UserInfoUtil;
import com.sohu.gamecenter.player.model.UserInfo;
import com.sohu.gamecenter.provider.PackageInfo;
import com.sohu.gamecenter.provider.PackageState;
import com.sohu.gamecenter.ui.AbsEnhanceActivity;
import com.sohu.gamecenter.ui.FuncGuide;
import com.sohu.gamecenter.ui.dialog.WaitDialog;
import com.sohu.gamecenter.ui.dialog.WarnDialog;
import com.sohu.gamecenter.ui.view.LinethroughTextView;
import com.sohu.gamecenter.util.GlobalUtil;
import com.sohu.gamecenter.util.NetUtil;

import java.io.File;

/**
 * The activity is the cache listener for both of its requests: the notifyID passed to register
 * comes back in onCacheSuccess and onCacheFailed and picks which branch handles the response.
 */
public class GiftDetailActivity extends AbsEnhanceActivity {

	/**
	 * Notify ids for the two requests this screen registers. The callbacks dispatch on them, so
	 * they must stay distinct.
	 */
	private final int CACHE_GET_GIFT_DETAIL_ID = 0;
	private final int CACHE_REQ_GIFT_ID = 1;

	private View mProcessView;
	private View mErrorProcessView;
	private GiftTitleView mGiftTitleView;
	private GiftContentView mGiftContentView;
	private GameInfoView mGameInfoView;
	/**
	 * Stays null until a detail response parses to a non-null value, and is replaced by each later
	 * successful detail response.
	 */
	private GiftInfo mGiftInfo;
	private int mGiftId;
	private String mGiftName;
	/**
	 * Read at creation and read again on every rob click; requestRobAction sends the id and key
	 * from the most recent read.
	 */
	private UserInfo userInfo;
	private WaitDialog mWaitDialog;
	private DownloadManager mDownloadManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_gift_detail);

		mDownloadManager = DownloadManager.getInstance(this);

		// The launching intent must carry extras. A missing gift_id yields 0, and the detail
		// request is built with that id.
		mGiftId = getIntent().getExtras().getInt("gift_id", 0);
		mGiftName = getIntent().getExtras().getString("gift_name");
		userInfo = UserInfoUtil.getUserInfo(this);
		
		mWaitDialog = new WaitDialog(this);
		mWaitDialog.setMessage("小的正在玩命的抢，大侠请骚等。。。");
		mWaitDialog.setProgressVisibility(true);

		// initView must run before showProcessView and the receiver registration, because both
		// later touch views that initView looks up and stores.
		initView();

		registerBoradcastReceiver();

		// The progress view stays up until a success or failure callback arrives for
		// CACHE_GET_GIFT_DETAIL_ID.
		showProcessView();

		RequestInfo requestInfo = RequestInfoFactory
				.getGiftDetailRequest(this, mGiftId);
		mCacheManager.register(CACHE_GET_GIFT_DETAIL_ID, requestInfo, this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Reuses this instance for another gift. The title changes at once, but mGiftInfo keeps
		// the previous gift until the new detail response arrives.
		mGiftId = intent.getExtras().getInt("gift_id", 0);
		mGiftName = intent.getExtras().getString("gift_name");

		TextView title = (TextView) findViewById(android.R.id.title);
		title.setText(mGiftName);
		
		showProcessView();

		RequestInfo requestInfo = RequestInfoFactory
				.getGiftDetailRequest(this, mGiftId);
		mCacheManager.register(CACHE_GET_GIFT_DETAIL_ID, requestInfo, this);
	}

	@Override
	protected void onResume() {
		
		setGiftTitleData();

		if (mGiftInfo != null && mGiftInfo.gameInfo != null) {
			setGameOperateIcon();
		}
		super.onResume();
	}

	@Override
	public void finish() {
		if (mWaitDialog != null) {
			try {
				mWaitDialog.dismiss();
			} catch (IllegalStateException e) {
				mWaitDialog = null;
				System.gc();
			}
			mWaitDialog = null;
		}
		super.finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerBoradcastReceiver in onCreate, which registers this receiver once per
		// instance.
		unregisterReceiver(mBroadcastReceiver);
	}

	/**
	 * Creates the three holders, then inflates the title-bar stub; android.R.id.title and
	 * title_left_button can only be found after that inflation. Every child view is then stored in
	 * a holder, so later methods never look views up again.
	 */
	private void initView() {
		mGiftTitleView = new GiftTitleView();
		mGiftContentView = new GiftContentView();
		mGameInfoView = new GameInfoView();
		
		ViewStub titleViewStub = (ViewStub) this
				.findViewById(R.id.gift_title_bar_viewstub);
		titleViewStub.inflate();
		
		TextView tittleText = (TextView) findViewById(android.R.id.title);
		tittleText.setText(mGiftName);
		
		View backBtn = findViewById(R.id.title_left_button);
		backBtn.setVisibility(View.VISIBLE);
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mGiftTitleView.mGiftTitleView = findViewById(R.id.gift_detail_name_area);

		mGiftTitleView.mName = (TextView) findViewById(R.id.gifts_bag_name);
		mGiftTitleView.mIcon = (ImageView) findViewById(R.id.gifts_bag_icon);
		mGiftTitleView.mDeclare = (TextView) findViewById(R.id.gifts_bag_declare);

		mGiftTitleView.mButton = (Button) findViewById(R.id.gifts_bag_rob);
		mGiftTitleView.mRobText = (GfitTextView) findViewById(R.id.gift_rob_tx);
		mGiftTitleView.robIV = (ImageView) findViewById(R.id.gifts_bag_rob_iv);

		mGiftTitleView.mSurplus = (TextView) findViewById(R.id.gifts_bag_surplus);
		mGiftTitleView.mEndTime = (TextView) findViewById(R.id.gifts_bag_endTime);

		// 游戏礼包内容 begin...
		mGiftContentView.gift_content_area = (ScrollView) findViewById(R.id.gift_content_area);

		mGiftContentView.gift_content_name = (TextView) findViewById(R.id.gift_content_name);
		mGiftContentView.gift_content_content = (TextView) findViewById(R.id.gift_content_content);
		mGiftContentView.gift_content_num = (TextView) findViewById(R.id.gift_content_num);
		mGiftContentView.gift_content_date = (TextView) findViewById(R.id.gift_content_date);
		mGiftContentView.gift_content_note = (TextView) findViewById(R.id.gift_content_note);
		
		mGiftContentView.gift_content_org_price_title = (TextView) findViewById(R.id.gift_content_org_price_title);
		mGiftContentView.gift_content_org_price = (LinethroughTextView) findViewById(R.id.gift_content_org_price);
		mGiftContentView.gift_content_cur_price_title = (TextView) findViewById(R.id.gift_content_cur_price_title);
		mGiftContentView.gift_content_cur_price = (TextView) findViewById(R.id.gift_content_cur_price);

		// gift part end...
		// 游戏部分 begin...
		mGameInfoView.game_info_area = (RelativeLayout) findViewById(R.id.game_info_area);
		// Opens the game's own detail screen. mGiftInfo is read at click time, and the game area
		// only becomes visible through showContentView.
		mGameInfoView.game_info_area.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GlobalUtil.startAppDetailActivity(GiftDetailActivity.this, 
						mGiftInfo.gameInfo, 0, "", 0, "", 0, "", 2);
			}
		});

		mGameInfoView.game_icon_image = (ImageView) findViewById(R.id.game_icon_image);

		mGameInfoView.game_name_text = (TextView) findViewById(R.id.game_name_text);

		mGameInfoView.game_rating = (RatingBar) findViewById(R.id.game_rating);

		mGameInfoView.game_category = (TextView) findViewById(R.id.game_category);
		mGameInfoView.game_size = (TextView) findViewById(R.id.game_size);
		mGameInfoView.game_downloadcount = (TextView) findViewById(R.id.game_downloadcount);

		mGameInfoView.game_operateGold = (LinearLayout) findViewById(R.id.game_operation_gold);
		mGameInfoView.game_operateScoreText = (TextView) findViewById(R.id.game_operation_score_text);

		mGameInfoView.game_operateButton = findViewById(R.id.game_operation_button);
		mGameInfoView.game_operateButton.setOnClickListener(mOperateButtonClickListener);

		mGameInfoView.game_operation_status_icon = (ImageView) findViewById(R.id.game_operation_status_icon);

		mGameInfoView.game_operation_status_text = (TextView) findViewById(R.id.game_operation_status_text);
		mGameInfoView.game_operation_status_focus_text = (TextView) findViewById(R.id.game_operation_status_focus_text);

		// game part end...

		mProcessView = findViewById(R.id.func_guide_frame);
		mErrorProcessView = findViewById(R.id.fullscreen_error_area);
		// Tapping the error area retries the detail request for the current mGiftId and shows the
		// progress view again.
		mErrorProcessView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showProcessView();
				RequestInfo requestInfo = RequestInfoFactory
						.getGiftDetailRequest(GiftDetailActivity.this, mGiftId);
				mCacheManager.register(CACHE_GET_GIFT_DETAIL_ID, requestInfo,
						GiftDetailActivity.this);
			}
		});
	}

	// 游戏 icon item
	static class GameInfoView {
		/**
		 * This holder is static, unlike the other two, so the static setGameOperateIcon can fill
		 * it without an instance of this activity.
		 */
		public RelativeLayout game_info_area;

		public ImageView game_icon_image;

		public TextView game_name_text;

		public RatingBar game_rating;

		public TextView game_category;
		public TextView game_size;
		public TextView game_downloadcount;

		public LinearLayout game_operateGold;
		public TextView game_operateScoreText;
		public View game_operateButton;
		// 图标
		public ImageView game_operation_status_icon;
		// 字
		public TextView game_operation_status_text;
		// 动画下载字
		public TextView game_operation_status_focus_text;
	}

	// 礼包内容显示
	class GiftContentView {
		public ScrollView gift_content_area;
		
		/** 礼包名称 */
		public TextView gift_content_name;
		/** 礼包内容 */
		public TextView gift_content_content;
		/** 数量 */
		public TextView gift_content_num;
		/** 有效期限 */
		public TextView gift_content_date;
		/** 使用说明 */
		public TextView gift_content_note;
		
		public TextView gift_content_org_price_title;
		public LinethroughTextView gift_content_org_price;
		public TextView gift_content_cur_price_title;
		public TextView gift_content_cur_price;
	}

	// 抢到的礼包内容部分
	class GiftTitleView {
		public View mGiftTitleView;

		public TextView mName;// 礼包名字
		public ImageView mIcon;// 图标
		public TextView mDeclare;// 宣言

		public Button mButton;// 获取按钮
		public GfitTextView mRobText;
		public ImageView robIV;

		public TextView mSurplus; // 剩余
		public TextView mEndTime; // 截止
	}

	/**
	 * 设置礼包名称，图标，宣言，按钮状态，数目，截止时间
	 */
	private void setGiftTitleData() {
		// Does nothing until a detail response has set mGiftInfo. onResume calls it on every
		// return to the screen.
		if(mGiftInfo != null) {
			mGiftTitleView.mName.setText(mGiftInfo.name);
			mGiftTitleView.mDeclare.setText(mGiftInfo.declare);
			mGiftTitleView.mSurplus.setText("剩余:" + mGiftInfo.surplus + "个");
			mGiftTitleView.mEndTime.setText("截止:" + mGiftInfo.endTime);
			// The icon is loaded only when the inherited imageLoader exists; the text fields are
			// set either way.
			if (imageLoader != null) {
				imageLoader.displayImage(mGiftInfo.iconUrl,
						mGiftTitleView.mIcon, animateFirstDisplayListener);
			}
	
			// Each call replaces the rob button's click listener, so repeated onResume calls do
			// not pile up listeners.
			bindRobData(mGiftTitleView, mGiftInfo);
		}
	}

	/**
	 * 设置抢按钮的状态
	 * 
	 * @param vHolder
	 * @param giftInfo
	 */
	private void bindRobData(final GiftTitleView vHolder,
			final GiftInfo giftInfo) {
		// The checks run in a fixed order, and each failure ends in a message: logged in, network
		// available, game installed, mSetpass equal to 1, then enough score. For example, a user
		// with 30 points and a gift priced at 50 gets the not-enough dialog. A gift priced at 0
		// skips the confirmation dialog and robs at once.
		vHolder.mButton.setOnClickListener(new View.OnClickListener() {

			/**
			 * 获取按钮的处理逻辑 1 礼包id 得到个性化的信息
			 */
			@Override
			public void onClick(View view) {
				userInfo = UserInfoUtil
						.getUserInfo(GiftDetailActivity.this);
				if (userInfo != null) {
					if (NetUtil.checkNet(GiftDetailActivity.this)) {
						try {
							// getPackageInfo throws when the package is not installed. The catch
							// below turns that into the same install-the-game toast as the null
							// branch.
							if (getPackageManager().getPackageInfo(
									giftInfo.gameInfo.mPackageName, 0) != null) {
								if (userInfo.mSetpass == 1) {
									// 当前用户的积分
									if (userInfo.mScore >= giftInfo.current) {
										// 免费礼包，无需提示
										if (giftInfo.current != 0) {
											final WarnDialog warnDialog = new WarnDialog(
													GiftDetailActivity.this);
											warnDialog
													.setIcon(R.drawable.ic_dialog_question);
											warnDialog
													.setTitle(R.string.dialog_score_title);
											warnDialog
													.setMessage(getString(R.string.dialog_score_message));
											warnDialog.setNegativeButton(
													R.string.btn_cancel, null);
											warnDialog.setPositiveButton(
													R.string.btn_rob,
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															warnDialog
																	.dismiss();
															requestRobAction();
														}
													});
											warnDialog.show();
										} else {
											requestRobAction();
										}

									} else {
										GiftUtil.showNotEnoughDialog(GiftDetailActivity.this);
									}
								} else {
									GlobalUtil.shortToast(GiftDetailActivity.this,
											R.string.official_user);
								}
							} else {
								GlobalUtil.shortToast(GiftDetailActivity.this,
										getString(R.string.gifts_please_install_game, giftInfo.gameInfo.mName));
							}
						} catch (Exception e) {
							GlobalUtil.logE(e.toString(), e);
							GlobalUtil.shortToast(GiftDetailActivity.this,
									getString(R.string.gifts_please_install_game, giftInfo.gameInfo.mName));
						}
					} else {
						GlobalUtil.shortToast(GiftDetailActivity.this,
								R.string.toast_check_update_latest_no_network);
					}
				} else {
					GlobalUtil.shortToast(GiftDetailActivity.this,
							R.string.please_login);
				}
			}
		});

		// 根据Gift的当前状态，设置界面的显示
		GiftUtil.checkGiftState(userInfo, vHolder.mButton, vHolder.robIV, giftInfo,
				vHolder.mSurplus, vHolder.mEndTime, vHolder.mRobText);
	}

	/**
	 * 发送请求到服务端
	 */
	private void requestRobAction() {
		// Checks for the installed game again, because this also runs from the confirm dialog's
		// button. The wait dialog stays up until a rob success or failure callback dismisses it.
		try {
			if (getPackageManager().getPackageInfo(
					mGiftInfo.gameInfo.mPackageName, 0) != null) {
				if (!mWaitDialog.isShowing()) {
					mWaitDialog.showProgress();
				}
				// The request uses mGiftId and the userInfo read on the latest click, not fields
				// taken from mGiftInfo.
				RequestInfo startActivityRequestInfo = RequestInfoFactory
						.robGift(this, userInfo.mId, mGiftId, userInfo.mKey);
				mCacheManager.register(CACHE_REQ_GIFT_ID,
						startActivityRequestInfo, this);
			} else {
				Toast.makeText(this, getString(R.string.gifts_please_install_game, mGiftInfo.gameInfo.mName),
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			GlobalUtil.logE(e.toString(), e);
			Toast.makeText(this, getString(R.string.gifts_please_install_game, mGiftInfo.gameInfo.mName),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 显示内容：名称，内容，数量，有效期限，详情(使用说明)
	 */
	public void setContentData() {
		// Fills both the gift content block and the game block from mGiftInfo in one pass, and
		// picks the operate icon last.
		if(mGiftInfo != null) {
			mGiftContentView.gift_content_name.setText(mGiftInfo.name);
			mGiftContentView.gift_content_content.setText(mGiftInfo.content);
			mGiftContentView.gift_content_num.setText("共"
					+ String.valueOf(mGiftInfo.sum) + "件");
			// 有效期限
			mGiftContentView.gift_content_date.setText(mGiftInfo.startTime
					+ " 至 " + mGiftInfo.endTime);
			// 使用说明
			mGiftContentView.gift_content_note.setText(mGiftInfo.note);
			
			imageLoader.displayImage(mGiftInfo.gameInfo.mIconUrl,
					mGameInfoView.game_icon_image);
			// 游戏名称
			mGameInfoView.game_name_text.setText(mGiftInfo.gameInfo.mName);
			// 评分
			mGameInfoView.game_rating.setRating(mGiftInfo.gameInfo.mRating);
			// 类别
			mGameInfoView.game_category
					.setText(mGiftInfo.gameInfo.mCategoryName);
			// 大小
			mGameInfoView.game_size.setText(mGiftInfo.gameInfo.mSizeText);
			// 下载人数
			mGameInfoView.game_downloadcount.setText(mGiftInfo.gameInfo.mDownloadNum
					+ " " + getString(R.string.player_count));
			// Equal prices hide the original-price row. Original 100 and current 80 show a
			// struck-through 100 and then 80, while 80 and 80 show only 80.
			if(mGiftInfo.original == mGiftInfo.current) {
				mGiftContentView.gift_content_org_price_title.setVisibility(View.GONE);
				mGiftContentView.gift_content_org_price.setVisibility(View.GONE);
				mGiftContentView.gift_content_cur_price.setText(mGiftInfo.current+" 积分");
			}else {
				mGiftContentView.gift_content_org_price_title.setVisibility(View.VISIBLE);
				mGiftContentView.gift_content_org_price.setVisibility(View.VISIBLE);
				mGiftContentView.gift_content_org_price.setText(mGiftInfo.original+" 积分");
				mGiftContentView.gift_content_cur_price.setText(mGiftInfo.current+" 积分");
			}
			setGameOperateIcon();
		}
	}
	
	private void setGameOperateIcon() {
		setGameOperateIcon(this, mGiftInfo, mGameInfoView);
	}

	/**
	 * Views are reused on every call, so each visible part is reset first and each branch then
	 * overrides only what it needs. The order of checks sets the precedence: downloading, then
	 * installable, then paused, then a comparison with the installed version. A null state is
	 * treated as UNKNOW, so it falls through to the version comparison. GiftCardDetailActivity shows
	 * its game by the same rule.
	 */
	static void setGameOperateIcon(Context context, GiftInfo giftInfo, GameInfoView gameInfoView) {
		if (giftInfo != null && giftInfo.gameInfo != null) {
			// The state is looked up by the game's package name together with the version code the
			// server offers.
			PackageState packageState = PackageInfo.getPackageState(context,
					giftInfo.gameInfo.mPackageName, giftInfo.gameInfo.mVersionCode);
			if (packageState == null) {
				packageState = PackageState.UNKNOW;
			}

			gameInfoView.game_operateButton.setEnabled(true);
			gameInfoView.game_operation_status_text.setVisibility(View.VISIBLE);

			gameInfoView.game_operateGold.setVisibility(View.GONE);

			gameInfoView.game_operation_status_focus_text.setVisibility(View.GONE);

			// While a download is running, the operate button is disabled so a tap cannot start a
			// second action.
			if (PackageInfo.isStatusDownloading(packageState)) {
				gameInfoView.game_operateButton.setEnabled(false);
				gameInfoView.game_operation_status_text.setVisibility(View.GONE);

				gameInfoView.game_operation_status_focus_text.setVisibility(View.VISIBLE);
				gameInfoView.game_operation_status_focus_text.setTextColor(context.getResources()
						.getColor(R.color.app_list_item_downloading_text_focus));

				setIconStatus(gameInfoView.game_operateButton,
						gameInfoView.game_operation_status_icon,
						gameInfoView.game_operation_status_focus_text,
						R.drawable.app_item_status_downloading_selector,
						R.string.btn_downloading);
			} else if (PackageInfo.isStatusCanInstall(packageState)) {
					gameInfoView.game_operation_status_text.setVisibility(View.GONE);

					gameInfoView.game_operation_status_focus_text.setVisibility(View.VISIBLE);
					gameInfoView.game_operation_status_focus_text.setTextColor(context.getResources()
							.getColor(R.color.app_list_item_other_text_focus));

					setIconStatus(gameInfoView.game_operateButton,
							gameInfoView.game_operation_status_icon,
							gameInfoView.game_operation_status_focus_text,
							R.drawable.app_item_status_install_selector,
							R.string.btn_install);
			} else if (PackageInfo.isStatusDownloadPaused(packageState)) {
				setIconStatus(gameInfoView.game_operateButton,
						gameInfoView.game_operation_status_icon,
						gameInfoView.game_operation_status_text,
						R.drawable.app_item_status_continue_selector,
						R.string.btn_continue);
			} else {

				// A positive installed version code means the game is on the device; zero or below
				// is treated as not installed.
				int versionCode = GlobalUtil.getVersionCode(context,
						giftInfo.gameInfo.mPackageName);
				if (versionCode > 0) {

					// The offered version is newer than the installed one, so an update is shown.
					// When mDLScore is positive, the gold area shows a bonus instead of the label;
					// mDLScore 5 shows "+5".
					if (giftInfo.gameInfo.mVersionCode > versionCode) {
						if (giftInfo.gameInfo.mDLScore <= 0) {
							gameInfoView.game_operation_status_text.setVisibility(View.GONE);

							gameInfoView.game_operation_status_focus_text.setVisibility(View.VISIBLE);
							gameInfoView.game_operation_status_focus_text.setTextColor(context.getResources()
									.getColor(R.color.app_list_item_other_text_focus));

							setIconStatus(gameInfoView.game_operateButton,
									gameInfoView.game_operation_status_icon,
									gameInfoView.game_operation_status_focus_text,
									R.drawable.app_item_status_update_selector,
									R.string.btn_can_update);
						} else {
							gameInfoView.game_operation_status_text.setVisibility(View.GONE);

							gameInfoView.game_operateGold.setVisibility(View.VISIBLE);

							setIconStatus(gameInfoView.game_operateButton,
									gameInfoView.game_operation_status_icon,
									gameInfoView.game_operateScoreText,
									R.drawable.app_item_status_update_selector,
									"+"+String.valueOf(giftInfo.gameInfo.mDLScore));
						}
					} else if (giftInfo.gameInfo.mVersionCode < versionCode) {
						// 需要判断file是否已下载,不使用packageInfo监听广播
						setIconStatus(gameInfoView.game_operateButton,
								gameInfoView.game_operation_status_icon,
								gameInfoView.game_operation_status_text,
								R.drawable.app_item_status_download_selector,
								R.string.btn_download);
					} else {
						 // The versions are equal, so the button offers to launch the game.
						 gameInfoView.game_operation_status_text.setVisibility(View.GONE);

						 gameInfoView.game_operation_status_focus_text.setVisibility(View.VISIBLE);
						 gameInfoView.game_operation_status_focus_text.setTextColor(context.getResources()
                                 .getColor(R.color.app_item_status_text_selector));

						 setIconStatus(gameInfoView.game_operateButton,
						 gameInfoView.game_operation_status_icon,
						 gameInfoView.game_operation_status_focus_text,
						 R.drawable.app_item_status_luanch_selector,
						 R.string.btn_launch);
					}
				} else {
					// 需要判断file是否已下载
					if (giftInfo.gameInfo.mDLScore <= 0) {
						setIconStatus(gameInfoView.game_operateButton,
								gameInfoView.game_operation_status_icon,
								gameInfoView.game_operation_status_text,
								R.drawable.app_item_status_download_selector,
								R.string.btn_download);
					} else {
						gameInfoView.game_operation_status_text.setVisibility(View.GONE);

						gameInfoView.game_operateGold.setVisibility(View.VISIBLE);

						setIconStatus(gameInfoView.game_operateButton,
								gameInfoView.game_operation_status_icon,
								gameInfoView.game_operateScoreText,
								R.drawable.app_item_status_download_selector,
								"+"+String.valueOf(giftInfo.gameInfo.mDLScore));
					}
				}
			}
		}
	}

	/**
	 * The two overloads differ only in taking a string resource id or a literal string such as
	 * "+5".
	 */
	private static void setIconStatus(final View button, final ImageView icon,
			final TextView text, final int iconRid, final int textRid) {
		icon.setImageResource(iconRid);
		text.setText(textRid);
	}
	
	private static void setIconStatus(final View button, final ImageView icon,
			final TextView text, final int iconRid, final String str) {
		icon.setImageResource(iconRid);
		text.setText(str);
	}

	/**
	 * Listens only for the download-finish action, so the operate icon can change when a download
	 * ends.
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();

		myIntentFilter.addAction("sohu.intent.action.DOWNLOAD_FINISH");
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(
					"sohu.intent.action.DOWNLOAD_FINISH")) {
				// Calls onResume directly to reuse its refresh of the title block and operate
				// icon, rather than waiting for the lifecycle.
				onResume();
			}
		}
	};

	@Override
	protected View getContentView() {
		// Returns null; the layout comes from setContentView in onCreate.
		return null;
	}

	/**
	 * The three show methods form one switch. Only one of progress, error or content is visible,
	 * and the title, content and game areas move together.
	 */
	private void showProcessView() {
		FuncGuide.show(mProcessView);
		mErrorProcessView.setVisibility(View.GONE);
		mGiftTitleView.mGiftTitleView.setVisibility(View.GONE);
		mGiftContentView.gift_content_area.setVisibility(View.GONE);
		mGameInfoView.game_info_area.setVisibility(View.GONE);
	}

	private void showErrorView() {
		FuncGuide.hide(mProcessView);
		mErrorProcessView.setVisibility(View.VISIBLE);
		mGiftTitleView.mGiftTitleView.setVisibility(View.GONE);
		mGiftContentView.gift_content_area.setVisibility(View.GONE);
		mGameInfoView.game_info_area.setVisibility(View.GONE);
	}

	private void showContentView() {
		FuncGuide.hide(mProcessView);
		mErrorProcessView.setVisibility(View.GONE);
		mGiftTitleView.mGiftTitleView.setVisibility(View.VISIBLE);
		mGiftContentView.gift_content_area.setVisibility(View.VISIBLE);
		mGameInfoView.game_info_area.setVisibility(View.VISIBLE);
	}

	@Override
	public void onCacheFailed(int notifyID, RequestInfo requestInfo,
			CacheException error) {
		// A failed detail load shows the retry area. A failed rob dismisses the wait dialog and
		// shows a long failure toast.
		if (notifyID == CACHE_GET_GIFT_DETAIL_ID) {
			showErrorView();
		} else if(CACHE_REQ_GIFT_ID == notifyID) {
			if (mWaitDialog != null && mWaitDialog.isShowing()) {
				mWaitDialog.dismiss();
			}
			GlobalUtil.longToast(this, R.string.gifts_get_fail_string,
					getResources().getDrawable(R.drawable.ic_no));
		}
	}

	@Override
	public void onCacheSuccess(int notifyID, RequestInfo requestInfo,
			Object response) {
		if (notifyID == CACHE_GET_GIFT_DETAIL_ID) {
			// A detail response that parses to null is handled the same way as a failed request.
			mGiftInfo = ApiParser.getGiftDetailInfo(((String) response), this);
			if (mGiftInfo != null) {
				setGiftTitleData();
				setContentData();

				showContentView();
			} else {
				showErrorView();
			}
		} else if (CACHE_REQ_GIFT_ID == notifyID) {
			// The wait dialog is dismissed before the result dialog opens, including when the
			// result cannot be parsed.
			GiftRobResultInfo result = com.sohu.gamecenter.api.ApiParser
					.getRobGiftResult(response.toString());
			if (mWaitDialog != null && mWaitDialog.isShowing()) {
				mWaitDialog.dismiss();
			}

			if (result == null) { // 服务不能用
				GlobalUtil.longToast(this, R.string.gifts_service_error_string,
						getResources().getDrawable(R.drawable.ic_info));
			} else {
			    GiftUtil.showRobResultDialog(this, result);
			    // resultGiftState runs before bindRobData and before mGiftInfo.state and surplus
			    // are read for the broadcast and the count text, so all three reflect whatever it
			    // sets.
			    GiftUtil.resultGiftState(userInfo, this, result, mGiftInfo);
				bindRobData(mGiftTitleView, mGiftInfo);
				
				Intent intent = new Intent("sohu.intent.action.ACTION_GIFT_STATE_CHANGE");
				intent.putExtra("gift_id", mGiftId);
				intent.putExtra("gift_state", mGiftInfo.state);
				// Sends the new state together with the gift id, so receivers elsewhere can update
				// the same gift.
				sendBroadcast(intent);
				
				mGiftTitleView.mSurplus.setText("剩余:" + mGiftInfo.surplus + "个");
			}
		}
	}

	/**
	 * Follows the same precedence as setGameOperateIcon, so the action matches the label shown. A
	 * tap while downloading does nothing; a finished download opens the installer with the
	 * downloaded file. A paused download resumes, and the icon is refreshed. Otherwise the
	 * installed version decides between an update prompt, a download or a launch.
	 */
	private View.OnClickListener mOperateButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
		    ContentResolver cr = v.getContext().getContentResolver();
			PackageInfo packageInfo = PackageInfo.getPackageInfo(cr, 
					mGiftInfo.gameInfo.mPackageName, mGiftInfo.gameInfo.mVersionCode);

			// With no provider record for this package and version, the state stays UNKNOW and the
			// tap reaches the version comparison.
			PackageState packageState = PackageState.UNKNOW;
            if (packageInfo != null) {
                packageState = packageInfo.getState();
            }

			if (!PackageInfo.isStatusDownloading(packageState)) {
				if (PackageInfo.isStatusCanInstall(packageState)) {
					File file = packageInfo.getDownloadedFile(cr);
					GlobalUtil.startApkInstallActivity(GiftDetailActivity.this,
							mGiftInfo.gameInfo.mPackageName, mGiftInfo.gameInfo.mVersionCode,
							Uri.fromFile(file));
				} else if (PackageInfo.isStatusDownloadPaused(packageState)) {
					Uri downloadUri = packageInfo.getDownloadUri();
					// ContentUris.parseId takes the download id from the last path segment of the
					// URI.
					resumeDownload(ContentUris.parseId(downloadUri), packageInfo);
					
					setGameOperateIcon();
				} else {
					
					final int versionCode = GlobalUtil.getVersionCode(GiftDetailActivity.this, 
							mGiftInfo.gameInfo.mPackageName);
					// Not installed falls to the else branch and downloads through
					// downloadFilePromt.
					if (versionCode > 0) {
						if (mGiftInfo.gameInfo.mVersionCode > versionCode) {
							downloadFilePromt(v, mGiftInfo.gameInfo);
						} else if (mGiftInfo.gameInfo.mVersionCode < versionCode) {
							// Installed version newer than the offered one: download with the
							// queued toast forced on.
							downloadFile(v, mGiftInfo.gameInfo, true);
						} else if (versionCode > 0) {
							GlobalUtil.launchApp(GiftDetailActivity.this, 
									mGiftInfo.gameInfo.mPackageName, mGiftInfo.gameInfo.mName);
						}
					} else {
						downloadFilePromt(v, mGiftInfo.gameInfo);
					}
				}
			}
		}

	};

	private void pauseDownload(final long downloadId, final PackageInfo packageInfo) {
		if (packageInfo == null) {
			mDownloadManager.pauseDownload(downloadId);
		} else {
			packageInfo.pauseDownload(GiftDetailActivity.this, downloadId);
		}
	}

	private void resumeDownload(final long downloadId, final PackageInfo packageInfo) {
		if (packageInfo == null) {
			mDownloadManager.resumeDownload(downloadId);
		} else {
			packageInfo.resumeDownload(GiftDetailActivity.this, downloadId);
		}
	}

	/**
	 * The queued toast is suppressed when the game gives a download score and a logged-in user
	 * with a positive id exists. For example, mDLScore 10 with user id 7 downloads without the
	 * toast, while mDLScore 0 shows it once the download is queued.
	 */
	private void downloadFilePromt(final View v, final App item) {
		boolean is_promt_flag = true;
		
		if (item.mDLScore > 0 && userInfo != null && userInfo.mId > 0) {
			is_promt_flag = false;
		}
		
		downloadFile(v, item, is_promt_flag);
	}
	
	/**
	 * Counts download rows whose status matches either value in the selection. At 50 or more, a
	 * warning dialog is shown and no new download starts.
	 */
	private void downloadFile(final View v, final App item, final boolean is_promt_flag) {
		// 只显示正在下载中queue的项目
		String selection = "status = '192' OR status = '198'";
		Cursor cursor = getContentResolver().query(Downloads.CONTENT_URI, 
				new String[] { "title" }, selection, null, null);
		int count = cursor.getCount();
		cursor.close();

		if (count >= 50) {
			final WarnDialog warnDialog = new WarnDialog(GiftDetailActivity.this);
			warnDialog.setIcon(R.drawable.ic_dialog_exclamation);
			warnDialog.setTitle(R.string.dialog_download_title);
			warnDialog.setMessage(R.string.toast_download_max_number);
			warnDialog.setPositiveButton(R.string.btn_ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							warnDialog.dismiss();
						}
					});
			warnDialog.show();
		} else {
			downloadFile(item, new AbsEnhanceActivity.OnDownloadFileListener() {
				
				@Override
				public void onDownload(long downloadId, int status) {
					// The toast needs status 0, a non-negative download id and the prompt flag.
					// The icon refresh runs on every callback, so the button shows the new
					// download state.
					if (status == 0 && downloadId >= 0 && is_promt_flag) {
						GlobalUtil.shortToast(GiftDetailActivity.this, 
						        R.string.toast_download_queue, 
						        v.getContext().getResources().getDrawable(R.drawable.ic_yes));
					}
					
					setGameOperateIcon();
				}
			}, String.valueOf(5), getString(R.string.menu_manager), 
					String.valueOf(110), getString(R.string.menu_local_manage),
					"0", "", 2);
		}
	}
}
