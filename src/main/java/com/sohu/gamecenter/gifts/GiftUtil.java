/*
 * Static helpers used by the gift screens. checkGiftState turns a gift's state code and prices
 * into the visible claim button, price label and status badge. resultGiftState and parserCardPass
 * apply a claim outcome to a GiftInfo, and on success deduct the price from the user's saved score
 * and lower the remaining count. showRobResultDialog, showDialog and showNotEnoughDialog present
 * the outcomes. showDialog reads the CHECK_STATE flag from CacheManeger to choose between a short
 * toast and a dialog linking to TreasureListActivity.
 */
package com.sohu.gamecenter.gifts;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.model.GiftInfo;
import com.sohu.gamecenter.model.GiftRobResultInfo;
import com.sohu.gamecenter.player.PersonalInfo.UserInfoUtil;
import com.sohu.gamecenter.player.model.UserInfo;
import com.sohu.gamecenter.ui.TreasureListActivity;
import com.sohu.gamecenter.ui.dialog.WarnDialog;
import com.sohu.gamecenter.util.CacheManeger;
import com.sohu.gamecenter.util.GlobalUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftUtil {
	
	/**
	 * Cache key for a Boolean flag. When it holds true, a successful claim shows only a toast
	 * instead of the dialog.
	 */
	private static final String CHECK_STATE = "CHECK_STATE";

	public static void showRobResultDialog(Context context, GiftRobResultInfo result){
		// Code 1 shows nothing here, codes 2 and 3 use the ic_no icon, code 5 the question icon,
		// and every other code the info icon.
		switch (result.resultCode) {
			case 1:
				break;
			case 2:
				GlobalUtil.longToast(context, result.resultStr, context.getResources().getDrawable(R.drawable.ic_no));
				break;
			case 3:
				GlobalUtil.longToast(context, result.resultStr, context.getResources().getDrawable(R.drawable.ic_no));
				break;
			case 4:
				GlobalUtil.longToast(context, result.resultStr, context.getResources().getDrawable(R.drawable.ic_info));
				break;
			case 5:
				GlobalUtil.longToast(context, result.resultStr, context.getResources().getDrawable(R.drawable.ic_question));
				break;
			case 6:
				GlobalUtil.longToast(context, result.resultStr, context.getResources().getDrawable(R.drawable.ic_info));
				break;
			default:
				GlobalUtil.longToast(context, result.resultStr,  context.getResources().getDrawable(R.drawable.ic_info));
				break;
		}	
	}
	
	public static void checkGiftState(UserInfo userInfo, Button btn, ImageView imageView, GiftInfo giftInfo, TextView surplus, TextView endTime, GfitTextView scoreText){
		// State 1 shows the claim button. States 2, 3 and 4 each show their own badge, and any
		// other value shows the end badge.
		if (giftInfo.state == 1) {
			btn.setVisibility(View.VISIBLE);
			if(scoreText != null){
				scoreText.setVisibility(View.VISIBLE);
				// The prices pick the label. Both zero gives "免费" with no icon. original 50 with
				// current 30 shows both values on the discount background. Equal nonzero prices
				// show one value. Any other pair, such as original 0 with current 20, shows the
				// current price. With a null scoreText, the button background is left as it was.
				if (giftInfo.original == 0 && giftInfo.current == 0) {
					scoreText.setText("免费");
					scoreText.setCompoundDrawables(null, null, null, null);
				} else if (giftInfo.original > giftInfo.current) {
					scoreText.setText(giftInfo.original, giftInfo.current);
					btn.setBackgroundResource(R.drawable.app_detail_strategy_discount_selector);
				} else if (giftInfo.original == giftInfo.current && giftInfo.original != 0) {
					scoreText.setText(String.valueOf(giftInfo.original));
					// A null user is not greyed out; the normal background is used.
					if (userInfo != null && userInfo.mScore < giftInfo.current) {
						btn.setBackgroundResource(R.drawable.app_detail_strategy_gray_selector);
					} else {
						btn.setBackgroundResource(R.drawable.gift_items_rob_selector);
					}
				} else {
					scoreText.setText(String.valueOf(giftInfo.current));
					btn.setBackgroundResource(R.drawable.gift_items_rob_selector);
				}
			}
			imageView.setVisibility(View.GONE);
		} else if (giftInfo.state == 2) {
			btn.setVisibility(View.GONE);
			if(scoreText != null) scoreText.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);
			imageView.setBackgroundResource(R.drawable.gift_active_already_empty);
		} else if (giftInfo.state == 3) {
			btn.setVisibility(View.GONE);
			if(scoreText != null) scoreText.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);
			imageView.setBackgroundResource(R.drawable.gift_active_already_rob);
		} else if (giftInfo.state == 4) {
			btn.setVisibility(View.GONE);
			if(scoreText != null) scoreText.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);
			imageView.setBackgroundResource(R.drawable.gift_active_expect);
			// For a gift that has not started, e.g. sum 200 shows "总数:200个", and the end-time line
			// becomes the start time.
			surplus.setText("总数:" + giftInfo.sum + "个");
			endTime.setText("开始:" + giftInfo.startTime);
		} else {
			btn.setVisibility(View.GONE);
			if(scoreText != null) scoreText.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);
			imageView.setBackgroundResource(R.drawable.gift_active_end);
		}
	}
	
	/**
	 * Maps a result code to a state: 1 and 4 give 3, 2 gives 2, 3 gives 5, and every other code
	 * gives 1. Only code 1 changes the score or the count.
	 */
	public static void resultGiftState(UserInfo userInfo, Context ctx, GiftRobResultInfo robGiftResult, GiftInfo mGiftInfo){
		switch (robGiftResult.resultCode) {
			case 1:
				mGiftInfo.state = 3;
				if (mGiftInfo.current != 0) {
					// The deduction happens only when the score covers the price. For example,
					// score 100 with price 30 saves 70, while score 20 with price 30 is left
					// unchanged.
					if (userInfo.mScore >= mGiftInfo.current) {
						userInfo.mScore -= mGiftInfo.current;
						UserInfoUtil.saveUserInfo(ctx, userInfo);
					}
				}
				// The count is lowered only while positive, so it never goes below 0.
				if (mGiftInfo.surplus > 0)
					mGiftInfo.surplus--;
				showDialog(ctx, robGiftResult.resultStr, userInfo.mScore);
				break;
			case 2:
				mGiftInfo.state = 2;
				break;
			case 3:
				mGiftInfo.state = 5;
				break;
			case 4:
				mGiftInfo.state = 3;
				break;
			case 5:
				mGiftInfo.state = 1;
				break;
			case 6:
				mGiftInfo.state = 1;
				break;
			default:
				mGiftInfo.state = 1;
				break;
		}
	}

	private static void showDialog(final Context ctx, String msg, int score) {
		// A missing entry comes back null and leads to the dialog branch.
		Boolean objFromCache = (Boolean) CacheManeger.getObjFromCache(ctx, Boolean.class, CHECK_STATE);
		if(objFromCache!=null&&objFromCache){
			GlobalUtil.longToast(ctx, msg, ctx.getResources().getDrawable(R.drawable.ic_yes));
		}else{
			final WarnDialog warnDialog = new WarnDialog(ctx);
			warnDialog.setIcon(R.drawable.ic_dialog_question);
			warnDialog.setTitle(R.string.dialog_score_title);
			warnDialog.setMessage(ctx.getString(R.string.dialog_rob_success_message));
			warnDialog.setNegativeButton(R.string.btn_cancel, null);
			warnDialog.setPositiveButton(R.string.btn_check, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					warnDialog.dismiss();
					GlobalUtil.startActivity(ctx, TreasureListActivity.class);
				}
			});
			warnDialog.show();
			warnDialog.setCheckBoxVisible();
		}
		// The new score is announced in both branches.
		UserInfoUtil.sendUserScoreChangeMsg(ctx, score);
	}

	/**
	 * Expects JSON with an int "code" and a string "errmsg". Every code sets the state to 1. Code
	 * 1 also deducts the price and lowers the count in the same way as resultGiftState. A missing
	 * key or a non-JSON reply is caught, and then nothing is changed and no message is shown.
	 */
	public static void parserCardPass(final UserInfo userInfo, final Context context, Object response, GiftInfo giftInfo) {
		try {
			JSONObject jsonObject = new JSONObject(response.toString());
			int state = jsonObject.getInt("code");
			String msg = jsonObject.getString("errmsg");
			switch (state) {
				case 1:
					giftInfo.state = 1;
					if (giftInfo.current != 0) {
						if (userInfo.mScore >= giftInfo.current) {
							userInfo.mScore -= giftInfo.current;
							UserInfoUtil.saveUserInfo(context, userInfo);
						}
					}
					if (giftInfo.surplus > 0)
						giftInfo.surplus--;
					showDialog(context, msg, userInfo.mScore);
					break;
				case 2:
					giftInfo.state = 1;
					GlobalUtil.longToast(context, msg, context.getResources().getDrawable(R.drawable.ic_question));
					break;
				default:
					giftInfo.state = 1;
					GlobalUtil.longToast(context, msg, context.getResources().getDrawable(R.drawable.ic_question));
					break;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The positive button opens ScoreRuleActivity through the given context; cancel only closes
	 * the dialog.
	 */
	public static void showNotEnoughDialog(final Context context){
		final WarnDialog warnDialog = new WarnDialog(context);
		warnDialog.setIcon(R.drawable.ic_dialog_question);
		warnDialog.setTitle(R.string.score_prom_string);
		warnDialog.setMessage(context.getString(R.string.score_not_enough));
		warnDialog.setNegativeButton(R.string.btn_cancel, null);
		warnDialog.setPositiveButton(R.string.btn_check, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				warnDialog.dismiss();
				Intent intent = new Intent(context, ScoreRuleActivity.class);
				context.startActivity(intent);
			}
		});
		warnDialog.show();
	}
}
