/*
 * Shows one gift card's details and lets the user claim it. onCreate reads the gift_id and
 * gift_name extras, binds the view holders, shows the loading view and registers a detail request
 * with mCacheManager. onCacheSuccess parses the response into mGiftInfo, fills the title and
 * content areas and reveals them; a failure shows an error area, and tapping it repeats the
 * request. The claim button checks login, network, account and score, then registers a claim
 * request. A successful reply is applied by GiftUtil.parserCardPass and announced in a broadcast.
 * mGiftInfo is the shared state: the fill methods do nothing while it is null.
 */
package com.sohu.gamecenter.gifts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.api.ApiParser;
import com.sohu.gamecenter.api.RequestInfoFactory;
import com.sohu.gamecenter.cache.RequestInfo;
import com.sohu.gamecenter.cache.exception.CacheException;
import com.sohu.gamecenter.download.DownloadManager;
import com.sohu.gamecenter.model.GiftInfo;
import com.sohu.gamecenter.player.PersonalInfo.UserInfoUtil;
import com.sohu.gamecenter.player.model.UserInfo;
import com.sohu.gamecenter.ui.AbsEnhanceActivity;
import com.sohu.gamecenter.ui.FuncGuide;
import com.sohu.gamecenter.ui.dialog.WaitDialog;
import com.sohu.gamecenter.ui.dialog.WarnDialog;
import com.sohu.gamecenter.ui.view.LinethroughTextView;
import com.sohu.gamecenter.util.GlobalUtil;
import com.sohu.gamecenter.util.NetUtil;

public class GiftCardDetailActivity extends AbsEnhanceActivity {

	private View mProcessView;
	private View mErrorProcessView;
	private String mGiftName;
	private GiftInfo mGiftInfo;
	private GiftTitleView mGiftTitleView;
	private GiftContentView mGiftContentView;
	private GiftDetailActivity.GameInfoView mGameInfoView;
	private DownloadManager mDownloadManager;
	/**
	 * The notify ids tell the shared cache callbacks which request answered: 0 is the detail load
	 * and 1 is the claim.
	 */
	private final int CACHE_GET_GIFT_DETAIL_ID = 0;
	private final int CACHE_REQ_GIFT_ID = 1;
	private int mGiftId;
	/**
	 * Created anew for each claim and dismissed in either cache callback for id 1, so it stays on
	 * screen until the server answers.
	 */
	private WaitDialog waitDialog;
	/**
	 * Read at creation and read again in requestRobAction. checkGiftState uses it to grey the
	 * button, and parserCardPass deducts the price from its score.
	 */
	private UserInfo mUserInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gift_card_detail);
		mDownloadManager = DownloadManager.getInstance(this);
		// The launching intent must carry extras. gift_id falls back to 0 and gift_name to null
		// when either one is absent.
		mGiftId = getIntent().getExtras().getInt("gift_id", 0);
		mGiftName = getIntent().getExtras().getString("gift_name");
		mUserInfo = UserInfoUtil.getUserInfo(this);
		// initView must run before showProcessView, because showProcessView hides holder views
		// that only initView looks up.
		initView();
		// The receiver registered here is unregistered in onDestroy.
		registerBoradcastReceiver();
		showProcessView();
		RequestInfo requestInfo = RequestInfoFactory.getGiftCardDetailRequest(this, mGiftId);
		// Registering under id 0 routes the reply to the detail branch of onCacheSuccess or
		// onCacheFailed.
		mCacheManager.register(CACHE_GET_GIFT_DETAIL_ID, requestInfo, this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// When the activity is reused for another gift, mGiftInfo keeps the previous gift until
		// the new reply arrives. The title and content areas stay hidden meanwhile.
		mGiftId = intent.getExtras().getInt("gift_id", 0);
		mGiftName = intent.getExtras().getString("gift_name");
		((TextView) findViewById(android.R.id.title)).setText(mGiftName);
		showProcessView();
		RequestInfo requestInfo = RequestInfoFactory.getGiftCardDetailRequest(this, mGiftId);
		mCacheManager.register(CACHE_GET_GIFT_DETAIL_ID, requestInfo, this);
	}

	@Override
	protected void onResume() {
		// Rebinds the claim button so a score or login change made on another screen shows on
		// return. Before the first reply, mGiftInfo is null and both calls are skipped.
		setGiftTitleData();
		if (mGiftInfo != null && mGiftInfo.gameInfo != null) {
			setGameOperateIcon();
		}
		super.onResume();
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
	}

	private void initView() {
		mGiftTitleView = new GiftTitleView();
		mGiftContentView = new GiftContentView();
		mGameInfoView = new GiftDetailActivity.GameInfoView();
		// The title bar lives in a stub. It must be inflated before android.R.id.title and
		// title_left_button can be found.
		ViewStub viewStub = (ViewStub) findViewById(R.id.gift_card_title_bar_viewstub);
		viewStub.inflate();
		TextView textView = (TextView) findViewById(android.R.id.title);
		textView.setText(mGiftName);
		View view = findViewById(R.id.title_left_button);
		view.setVisibility(View.VISIBLE);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The holders are filled once here, and later methods rely on these fields being non-null.
		mGiftTitleView.mGiftTitleView = findViewById(R.id.gift_detail_name_area);
		mGiftTitleView.mName = (TextView) findViewById(R.id.gifts_bag_name);
		mGiftTitleView.mIcon = (ImageView) findViewById(R.id.gifts_bag_icon);
		mGiftTitleView.mDeclare = (TextView) findViewById(R.id.gifts_bag_declare);
		mGiftTitleView.mButton = (Button) findViewById(R.id.gifts_bag_rob);
		mGiftTitleView.mRobText = (GfitTextView) findViewById(R.id.gift_rob_tx);
		mGiftTitleView.robIV = (ImageView) findViewById(R.id.gifts_bag_rob_iv);
		mGiftTitleView.mSurplus = (TextView) findViewById(R.id.gifts_bag_surplus);
		mGiftTitleView.mEndTime = (TextView) findViewById(R.id.gifts_bag_endTime);

		mGiftContentView.gift_content_area = (ScrollView) findViewById(R.id.gift_card_content_area);
		mGiftContentView.gift_content_name = (TextView) findViewById(R.id.gift_card_content_name);
		mGiftContentView.gift_content_content = (TextView) findViewById(R.id.gift_card_content_content);
		mGiftContentView.gift_content_num = (TextView) findViewById(R.id.gift_card_content_num);
		mGiftContentView.gift_content_date = (TextView) findViewById(R.id.gift_card_content_date);
		mGiftContentView.gift_content_note = (TextView) findViewById(R.id.gift_card_content_note);
		mGiftContentView.gift_content_org_price_title = (TextView) findViewById(R.id.gift_card_content_org_price_title);
		mGiftContentView.gift_content_org_price = (LinethroughTextView) findViewById(R.id.gift_card_content_org_price);
		mGiftContentView.gift_content_cur_price_title = (TextView) findViewById(R.id.gift_card_content_cur_price_title);
		mGiftContentView.gift_content_cur_price = (TextView) findViewById(R.id.gift_card_content_cur_price);

		mGameInfoView.game_operateGold = (LinearLayout) findViewById(R.id.game_operation_gold);
		mGameInfoView.game_operateScoreText = (TextView) findViewById(R.id.game_operation_score_text);
		mGameInfoView.game_operateButton = findViewById(R.id.game_operation_button);
		mGameInfoView.game_operation_status_icon = (ImageView) findViewById(R.id.game_operation_status_icon);
		mGameInfoView.game_operation_status_text = (TextView) findViewById(R.id.game_operation_status_text);
		mGameInfoView.game_operation_status_focus_text = (TextView) findViewById(R.id.game_operation_status_focus_text);

		mProcessView = findViewById(R.id.func_guide_frame);
		mErrorProcessView = findViewById(R.id.fullscreen_error_area);
		// Tapping the error area shows the loading view again and re-registers the detail request
		// under the same id.
		mErrorProcessView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showProcessView();
				RequestInfo requestInfo = RequestInfoFactory.getGiftCardDetailRequest(
						GiftCardDetailActivity.this, mGiftId);
				mCacheManager.register(CACHE_GET_GIFT_DETAIL_ID, requestInfo,
						GiftCardDetailActivity.this);
			}
		});
	}

	private void setGiftTitleData() {
		if (mGiftInfo != null) {
			mGiftTitleView.mName.setText(mGiftInfo.name);
			mGiftTitleView.mDeclare.setText(mGiftInfo.declare);
			// For example, surplus 5 gives "剩余:5个".
			mGiftTitleView.mSurplus.setText("剩余:" + mGiftInfo.surplus + "个");
			mGiftTitleView.mEndTime.setText("截止:" + mGiftInfo.endTime);
			if (imageLoader != null)
				imageLoader.displayImage(mGiftInfo.iconUrl, mGiftTitleView.mIcon,
						animateFirstDisplayListener);
			// Must come after the texts above. For a not-yet-started gift (state 4),
			// checkGiftState overwrites the surplus and end-time lines with the total and the
			// start time.
			bindRobData(mGiftTitleView, mGiftInfo);
		}
	}

	/**
	 * The click handler checks, in order: logged in (a user with mId != 0), network available, mSetpass == 1,
	 * and score at least the current price. A nonzero price asks for confirmation first, while a
	 * free gift is requested directly.
	 */
	private void bindRobData(GiftTitleView vHolder, final GiftInfo giftInfo) {
		vHolder.mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The user is read at click time rather than from mUserInfo, so a login made after
				// the page opened is honoured.
				final UserInfo userInfo = UserInfoUtil.getUserInfo(GiftCardDetailActivity.this);
				if (userInfo != null && userInfo.mId != 0) {
					if (NetUtil.checkNet(GiftCardDetailActivity.this)) {
						if (userInfo.mSetpass == 1) {
							// For example, a score of 100 against a price of 80 passes, while 60
							// against 80 opens the not-enough dialog.
							if (userInfo.mScore >= giftInfo.current) {
								if (giftInfo.current != 0) {
									final WarnDialog warnDialog = new WarnDialog(
											GiftCardDetailActivity.this);
									warnDialog.setIcon(R.drawable.ic_dialog_question);
									warnDialog.setTitle(R.string.dialog_score_title);
									warnDialog.setMessage(getString(R.string.dialog_score_message));
									warnDialog.setNegativeButton(R.string.btn_cancel, null);
									warnDialog.setPositiveButton(R.string.btn_rob,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog,
														int which) {
													warnDialog.dismiss();
													requestRobAction();
												}
											});
									warnDialog.show();
								} else {
									requestRobAction();
								}
							} else {
								GiftUtil.showNotEnoughDialog(GiftCardDetailActivity.this);
							}
						} else {
							GlobalUtil.shortToast(GiftCardDetailActivity.this,
									R.string.official_user);
						}
					} else {
						Toast.makeText(GiftCardDetailActivity.this,
								R.string.toast_check_update_latest_no_network, Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(GiftCardDetailActivity.this, R.string.please_login,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Sets the button, badge and price visuals from giftInfo.state and the prices, and greys
		// the button when mUserInfo's score is below the price.
		GiftUtil.checkGiftState(mUserInfo, vHolder.mButton, vHolder.robIV, giftInfo,
				vHolder.mSurplus, vHolder.mEndTime, vHolder.mRobText);
	}

	/**
	 * Shows a wait dialog, then registers the claim under id 1. The answer arrives in
	 * onCacheSuccess or onCacheFailed.
	 */
	private void requestRobAction() {
		waitDialog = new WaitDialog(this);
		waitDialog.setMessage("正在玩命抢...");
		waitDialog.setProgressVisibility(true);
		waitDialog.show();
		if (mCacheManager != null) {
			// Re-read so that the id and key sent, and the score later deducted by parserCardPass,
			// belong to the current login.
			mUserInfo = UserInfoUtil.getUserInfo(this);
			// The gift id sent is the one parsed into mGiftInfo, not the mGiftId extra.
			RequestInfo requestInfo = RequestInfoFactory.getCardRob(this, mUserInfo.mId,
					mGiftInfo.mId, mUserInfo.mKey);
			mCacheManager.register(CACHE_REQ_GIFT_ID, requestInfo, this);
		}
	}

	public void setContentData() {
		if (mGiftInfo != null) {
			mGiftContentView.gift_content_name.setText(mGiftInfo.name);
			mGiftContentView.gift_content_content.setText(mGiftInfo.content);
			mGiftContentView.gift_content_num.setText("共" + String.valueOf(mGiftInfo.sum) + "件");
			mGiftContentView.gift_content_date.setText(mGiftInfo.startTime + " 至 "
					+ mGiftInfo.endTime);
			mGiftContentView.gift_content_note.setText(mGiftInfo.note);
			// For equal prices only the current price is shown. For example, original 100 and
			// current 80 shows both "100 积分" and "80 积分", with the original-price row made
			// visible.
			if (mGiftInfo.original == mGiftInfo.current) {
				mGiftContentView.gift_content_org_price_title.setVisibility(View.GONE);
				mGiftContentView.gift_content_org_price.setVisibility(View.GONE);
				mGiftContentView.gift_content_cur_price.setText(mGiftInfo.current + " 积分");
			} else {
				mGiftContentView.gift_content_org_price_title.setVisibility(View.VISIBLE);
				mGiftContentView.gift_content_org_price.setVisibility(View.VISIBLE);
				mGiftContentView.gift_content_org_price.setText(mGiftInfo.original + " 积分");
				mGiftContentView.gift_content_cur_price.setText(mGiftInfo.current + " 积分");
			}
			// setContentData ends with setGameOperateIcon, so the game button appears together
			// with the content.
			setGameOperateIcon();
		}
	}

	/**
	 * The game's download, install or open button, by the same rule as GiftDetailActivity's. A card
	 * whose detail carries no game leaves it as it is.
	 */
	private void setGameOperateIcon() {
		GiftDetailActivity.setGameOperateIcon(this, mGiftInfo, mGameInfoView);
	}

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("sohu.intent.action.DOWNLOAD_FINISH");
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	// Refreshes the gift state when a download finishes
	public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("sohu.intent.action.DOWNLOAD_FINISH")) {
				onResume();
			}
		}
	};

	/**
	 * showProcessView, showErrorView and showContentView each set all four areas. Exactly one of
	 * loading, error or content is visible after any of them.
	 */
	private void showProcessView() {
		FuncGuide.show(mProcessView);
		mErrorProcessView.setVisibility(View.GONE);
		mGiftTitleView.mGiftTitleView.setVisibility(View.GONE);
		mGiftContentView.gift_content_area.setVisibility(View.GONE);
	}

	private void showErrorView() {
		FuncGuide.hide(mProcessView);
		mErrorProcessView.setVisibility(View.VISIBLE);
		mGiftTitleView.mGiftTitleView.setVisibility(View.GONE);
		mGiftContentView.gift_content_area.setVisibility(View.GONE);
	}

	private void showContentView() {
		FuncGuide.hide(mProcessView);
		mErrorProcessView.setVisibility(View.GONE);
		mGiftTitleView.mGiftTitleView.setVisibility(View.VISIBLE);
		mGiftContentView.gift_content_area.setVisibility(View.VISIBLE);
	}

	@Override
	protected View getContentView() {
		// Returns null; the layout is set directly through setContentView in onCreate.
		return null;
	}

	@Override
	public void onCacheFailed(int notifyID, RequestInfo requestInfo, CacheException error) {
		if (notifyID == CACHE_GET_GIFT_DETAIL_ID) {
			// The error view's click listener turns this into a retry.
			showErrorView();
		} else if (CACHE_REQ_GIFT_ID == notifyID) {
			if (waitDialog != null && waitDialog.isShowing())
				waitDialog.dismiss();
			// On a failed claim, only the wait dialog is closed and a toast is shown. mGiftInfo
			// and the score stay unchanged.
			GlobalUtil.longToast(this, R.string.gifts_get_fail_string,
					getResources().getDrawable(R.drawable.ic_no));
		}
	}

	@Override
	public void onCacheSuccess(int notifyID, RequestInfo requestInfo, Object response) {
		if (notifyID == CACHE_GET_GIFT_DETAIL_ID) {
			// A reply the parser cannot turn into a GiftInfo yields null, and the error view is
			// shown instead of the content.
			mGiftInfo = ApiParser.getGiftCardDetailInfo((String) response, this);
			if (mGiftInfo != null) {
				setGiftTitleData();
				setContentData();
				showContentView();
			} else {
				showErrorView();
			}
		} else if (CACHE_REQ_GIFT_ID == notifyID) {
			if (waitDialog != null && waitDialog.isShowing())
				waitDialog.dismiss();
			// Updates mGiftInfo.state and surplus and may lower mUserInfo's saved score. A
			// malformed reply is caught inside, so the broadcast below still goes out with the
			// unchanged state.
			GiftUtil.parserCardPass(mUserInfo, this, response, mGiftInfo);
			// Lets other gift screens update their entry for mGiftId with the new state.
			Intent intent = new Intent("sohu.intent.action.ACTION_MY_GIFT_UPDATE");
			intent.putExtra("gift_id", mGiftId);
			intent.putExtra("gift_state", mGiftInfo.state);
			sendBroadcast(intent);
			// Only the remaining count is refreshed here. This branch does not rebind the button,
			// so it keeps its look until setGiftTitleData runs again, for example from onResume.
			mGiftTitleView.mSurplus.setText("剩余:" + mGiftInfo.surplus + "个");
		}
	}

	/**
	 * Holds the title area's views. They are found once in initView and shared by setGiftTitleData
	 * and bindRobData.
	 */
	class GiftTitleView {
		public View mGiftTitleView;
		public TextView mName;
		public ImageView mIcon;
		public TextView mDeclare;
		public Button mButton;
		public GfitTextView mRobText;
		public ImageView robIV;
		public TextView mSurplus;
		public TextView mEndTime;
	}

	/**
	 * Holds the detail area's views, filled in initView and written by setContentData.
	 */
	class GiftContentView {
		public ScrollView gift_content_area;
		public TextView gift_content_name;
		public TextView gift_content_content;
		public TextView gift_content_num;
		public TextView gift_content_date;
		public TextView gift_content_note;
		public TextView gift_content_org_price_title;
		public LinethroughTextView gift_content_org_price;
		public TextView gift_content_cur_price_title;
		public TextView gift_content_cur_price;
	}
}
