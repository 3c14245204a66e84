/*
 * Builds and immediately shows a share menu anchored to the bottom of the screen, with three
 * buttons: two run the caller's callbacks and then dismiss the dialog, and the third only
 * dismisses it. The two nested interfaces carry those actions. The dialog is returned already
 * showing, or null when the host activity is finishing.
 */
package com.sohu.gamecenter.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.sohu.gamecenter.R;

/**
 * @description 对话框工具类
 */
public class DialogUtil {

	/**
	 * 创建微信分享对话框，从屏幕底部弹出
	 */
	public static Dialog createWXAlertDialog(Context ctx,
			final OnWXShareToFriend onClickFriend,
			final OnWXShareToMoment onClickMoment) {
		Dialog dialog = null;
		// Showing a dialog for an activity that is finishing can fail, so null is returned
		// instead.
		if ((ctx instanceof Activity) && ((Activity) ctx).isFinishing()) {
			return dialog;
		}
		dialog = new Dialog(ctx, R.style.MMTheme_DataSheet);

		LinearLayout layout = (LinearLayout) LayoutInflater.from(ctx).inflate(
				R.layout.dialog_wx_menu_layout, null);
		final Dialog fDialog = dialog;
		layout.findViewById(R.id.btn_share_wx_to_friend).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onClickFriend.onClick();
						fDialog.dismiss();
					}
				});
		layout.findViewById(R.id.btn_share_wx_to_moment).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onClickMoment.onClick();
						fDialog.dismiss();
					}
				});

		layout.findViewById(R.id.btn_share_wx_cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						fDialog.dismiss();
					}
				});
		// Asks for more width than any screen has, so the menu is laid out as wide as the dialog
		// window allows.
		layout.setMinimumWidth(10000);

		Window w = dialog.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		final int cMakeBottom = -1000;
		lp.y = cMakeBottom;
		lp.gravity = Gravity.BOTTOM;
		// Applies the edited attributes so the window sits at the bottom with no horizontal
		// offset.
		dialog.onWindowAttributesChanged(lp);
		dialog.setCanceledOnTouchOutside(true);

		dialog.setContentView(layout);
		dialog.show();
		return dialog;
	}

	// 回调接口
	public interface OnWXShareToFriend {
		void onClick();
	}

	// 回调接口
	public interface OnWXShareToMoment {
		void onClick();
	}
}
