/*
 * Runs the daily sign-in flow for the stored user. A sign-in request goes out through
 * CacheManager, and on success the parsed result is shown in a system-alert dialog with the
 * login-day count, up to six score slots and a claim button. The static flag blocks a new request
 * from any instance while a request is pending or a board is showing. It is cleared on a failed or
 * unparseable response and on every way of closing the board. Claiming sends a score request that
 * toasts the outcome and updates the local score; closing by button or back key sends a close
 * request.
 */
package com.sohu.gamecenter.ui.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.api.ApiParser;
import com.sohu.gamecenter.api.RequestInfoFactory;
import com.sohu.gamecenter.cache.CacheManager;
import com.sohu.gamecenter.cache.OnCacheListener;
import com.sohu.gamecenter.cache.RequestInfo;
import com.sohu.gamecenter.cache.exception.CacheException;
import com.sohu.gamecenter.model.GetScoreResult;
import com.sohu.gamecenter.model.ScoreInfo;
import com.sohu.gamecenter.model.SignInResult;
import com.sohu.gamecenter.player.PersonalInfo.UserInfoUtil;
import com.sohu.gamecenter.player.model.UserInfo;
import com.sohu.gamecenter.ui.dialog.WaitDialog;
import com.sohu.gamecenter.util.DensityUtil;
import com.sohu.gamecenter.util.DeviceUtil;
import com.sohu.gamecenter.util.GlobalUtil;
import com.sohu.gamecenter.util.NetUtil;

import java.util.ArrayList;

public class SignInBoard {

	private WaitDialog mDialog;
	private Context mContext;
	private CacheManager mCacheManager;
	private UserInfo userInfo;
	/**
	 * Static, so one pending request or open board blocks signInRequest on every SignInBoard
	 * instance.
	 */
	private static boolean flag = false;
	
	/**
	 * The user is read once here, so a login that happens after construction is not seen by this
	 * instance.
	 */
	public SignInBoard(Context context) {
		mContext = context;
		userInfo = UserInfoUtil.getUserInfo(context);
		mCacheManager = CacheManager.getInstance(context);
	}
	
	/**
	 * Does nothing when there is no user, the user id is 0, or the flag is already set. isShowTip
	 * only controls whether a wait dialog is shown while the request runs.
	 */
	public void signInRequest(boolean isShowTip) {
		if (null != userInfo && 0 != userInfo.mId && !flag) {
			flag = true;
			if(isShowTip) {
				mDialog = new WaitDialog(mContext);
				mDialog.setMessage("请稍等");
				mDialog.setProgressVisibility(true);
				mDialog.show();
			}
			
			RequestInfo requestInfo = RequestInfoFactory.signInRequest(mContext, userInfo.mId);
			mCacheManager.register(0, requestInfo, new OnCacheListener() {
				
				@Override
				public void onCacheSuccess(int notifyID, RequestInfo requestInfo, Object response) {
					if(null != mDialog){
						mDialog.dismiss();
					}

					// An unparseable response clears the flag so a later call can retry. On
					// success the flag stays set until the board is closed.
					SignInResult resultInfo = ApiParser.getSignInScore((String) response);
					if(null != resultInfo){
						showSignInBoard(resultInfo.loginDays, resultInfo.scoreList, resultInfo.status);
					} else {
						flag = false;
					}
				}
				
				@Override
				public void onCacheFailed(int notifyID, RequestInfo requestInfo, CacheException error) {
					if(null != mDialog){
						mDialog.dismiss();
					}
					// The flag is cleared on every failure. A toast appears only when the network
					// is down, so other failures pass silently.
					flag = false;
					if(!NetUtil.checkNet(mContext)) {
						GlobalUtil.shortToast(mContext, R.string.toast_check_update_latest_no_network, mContext.getResources().getDrawable(R.drawable.ic_no));
					}
				}
			});		
		}	
	}

	private void showSignInBoard(int loginDays, ArrayList<ScoreInfo> scoreList, int status){
		// Uses the application context with TYPE_SYSTEM_ALERT so the dialog does not need an
		// activity window. The window type is set before show, and the content after show, so the
		// custom layout replaces the one AlertDialog installs when first shown.
		final AlertDialog dlg = new AlertDialog.Builder(mContext.getApplicationContext()).create();
		Window window = dlg.getWindow();
		window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dlg.show();
		window.setContentView(R.layout.sign_in_board);
	
		TextView boardTitleDays = (TextView) window.findViewById(R.id.continue_login_days);
		boardTitleDays.setText(String.valueOf(loginDays));
	
		// Clears the flag however the dialog ends, including dismissals from the button and key
		// handlers below.
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				flag = false;;
			}
		});
		
		ImageButton closeBtn = (ImageButton) window.findViewById(R.id.close_btn);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				flag = false;
				closeSignInBoard();
			}
		});
		
		// Entry j of scoreList fills the slot ids[j]. Slots with no matching entry keep whatever
		// the layout defines.
		int[] ids = new int[]{R.id.first_circle, R.id.second_circle, R.id.third_circle, R.id.fourth_circle, R.id.fifth_circle, R.id.sixth_circle};
		if(null != scoreList) {
			for(int j=0; j<scoreList.size(); ++j) {
				View scoreItem = window.findViewById(ids[j]);
				ScoreInfo scoreInfo = scoreList.get(j);
								
				TextView score = (TextView) scoreItem.findViewById(R.id.score);
				score.setText(scoreInfo.score.toString());
				
				ImageView itemIcon  = (ImageView) scoreItem.findViewById(R.id.score_circle); 
				// getStatus 1 uses the past style, 2 the current style, and any other value the
				// future style.
				if(1 == scoreInfo.getStatus) {
					itemIcon.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.signin_past));
					score.setTextColor(mContext.getResources().getColor(R.color.signin_score_past));
				} else if(2 == scoreInfo.getStatus) {
					itemIcon.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.signin_now));
					score.setTextColor(mContext.getResources().getColor(R.color.signin_score_now));
					// getDimension returns pixels, and dividing by the screen density gives the
					// value setTextSize reads as sp. For example, 68 px at density 2.0 gives a
					// size of 34.
					score.setTextSize(mContext.getResources().getDimension(R.dimen.text_size_34) / DeviceUtil.getScreenDensity(mContext));
					
					// Replaces the score text's layout params to center it, with a 7 dp bottom
					// margin that lifts it above the circle's center.
					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
					lp.bottomMargin = DensityUtil.dip2px(mContext, 7.0F);
					lp.gravity = Gravity.CENTER;
					score.setLayoutParams(lp);
				} else {
					itemIcon.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.signin_future));
					score.setTextColor(mContext.getResources().getColor(R.color.signin_score_future));
				}
				
				TextView itemDays = (TextView) scoreItem.findViewById(R.id.days_count);
				itemDays.setText(scoreInfo.desc);	
				
			}
		}
	
		Button getScoreBtn = (Button) window.findViewById(R.id.get_score);
		// Status 1 makes the button claim the score and close the board, without sending the close
		// request. Status 2 only relabels it. Any other status leaves the layout's text and no
		// click handler.
		if(status == 1) {
			getScoreBtn.setText("领取积分");;
			getScoreBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getScoreRequest();
					dlg.dismiss();
					flag = false;
				}
			});
		} else if(status == 2) {
			getScoreBtn.setText("已领取");
		}
		
		// Returns true for every key, so the dialog consumes all key presses. Only back closes it,
		// and that also sends the close request.
		dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			       if (keyCode == KeyEvent.KEYCODE_BACK) {
			               dlg.dismiss();
							flag = false;
							closeSignInBoard();
			        }
			        return true;
			}
		});
	}
	
	/**
	 * Checks only for a user, not for a nonzero id. A failed request is reported with a toast.
	 */
	private void getScoreRequest(){
		if(null != userInfo) {
			RequestInfo requestInfo = RequestInfoFactory.getScores(mContext, userInfo.mId, userInfo.mKey);
			mCacheManager.register(0, requestInfo, new OnCacheListener() {
				
				@Override
				public void onCacheSuccess(int notifyID, RequestInfo requestInfo, Object response) {
					GetScoreResult resultInfo = ApiParser.getScoreResult((String) response);
					if(null != resultInfo){
						// Status 1 shows a success toast with the gained score, 2 a warning toast
						// with the score, and anything else a plain failure toast with the
						// description only.
						if(1 == resultInfo.status) {
							GlobalUtil.shortToastWithGold(mContext, resultInfo.desc, resultInfo.got_score, mContext.getResources().getDrawable(R.drawable.ic_yes));
						} else if(2 == resultInfo.status) {
							GlobalUtil.shortToastWithGold(mContext, resultInfo.desc, resultInfo.got_score, mContext.getResources().getDrawable(R.drawable.ic_exclamation));
						} else {
							GlobalUtil.shortToast(mContext, resultInfo.desc, mContext.getResources().getDrawable(R.drawable.ic_no));
						}
						
						//resultInfo.got_score为获得的积分
						int newScore = UserInfoUtil.changeUserScore(mContext,1,resultInfo.got_score);
						// Runs for every parsed result, whatever its status, so got_score is
						// applied locally and the new total is broadcast.
						UserInfoUtil.sendUserScoreChangeMsg(mContext,newScore);
					}
				}
				
				@Override
				public void onCacheFailed(int notifyID, RequestInfo requestInfo, CacheException error) {
					// A failure toast says no network when the device is offline, and shows a
					// generic claim-failed message otherwise.
					if(!NetUtil.checkNet(mContext)) {
						GlobalUtil.shortToast(mContext, R.string.toast_check_update_latest_no_network, mContext.getResources().getDrawable(R.drawable.ic_no));
					} else {
						GlobalUtil.shortToast(mContext, "领取积分失败", mContext.getResources().getDrawable(R.drawable.ic_no));
					}
				}
			});
		}		
	}
	
	/**
	 * Fire-and-forget: with a null listener the response is never handled. It uses the same user
	 * and nonzero-id check as signInRequest.
	 */
	private void closeSignInBoard() {
		if(null != userInfo && 0 != userInfo.mId) {
			RequestInfo requestInfo = RequestInfoFactory.closeSignInBoard(mContext, userInfo.mId);
			mCacheManager.register(0, requestInfo, null);		
		}
	}
}
