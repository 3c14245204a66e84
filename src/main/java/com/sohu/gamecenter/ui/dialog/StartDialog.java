/*
 * Popup for a game with four touchable rows: comment, invite friends, share and sort. setApp and
 * setLocView supply the game and the anchor view, and showDialog applies the window animation
 * before showing. onCreate loads the logged-in user once. The comment, invite and share rows need
 * a user with a nonzero id; otherwise they show a please-login toast. onTouch recolours each row's
 * icon and label as press feedback and returns false, so onClick still fires.
 */
package com.sohu.gamecenter.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.model.App;
import com.sohu.gamecenter.player.PersonalInfo.UserInfoUtil;
import com.sohu.gamecenter.player.PlayerRel.InviteFriendsListActivity;
import com.sohu.gamecenter.player.model.UserInfo;
import com.sohu.gamecenter.ui.ShareUtil;
import com.sohu.gamecenter.util.GlobalUtil;

public class StartDialog extends Dialog implements View.OnClickListener, View.OnTouchListener {
	private RelativeLayout mInvite;
	private App mApp;
	private Window window = null;
	private Context mContext;
	private UserInfo userInfo;
	private View mLocView;

	/**
	 * The context is kept separately because ShareUtil is built from it.
	 */
	public StartDialog(Context context) {
		super(context);
		mContext = context;
	}

	public StartDialog(Context context, int attre) {
		super(context, attre);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_more_dialog);
		// Read once when the dialog is first created, so the login state stays fixed for this
		// instance's content.
		userInfo = UserInfoUtil.getUserInfo(getContext());
		initView();

	}

	public void showDialog() {
		windowDeploy();
		show();
	}

	/**
	 * Sets the window animation before show() so the animation applies when the dialog appears.
	 */
	public void windowDeploy() {
		window = getWindow(); // 得到对话框的窗口
		window.setWindowAnimations(R.style.StartDialogAnimation); // 添加动画
		WindowManager.LayoutParams wl = window.getAttributes();
		window.setAttributes(wl);
	}

	private void initView() {
		mInvite = (RelativeLayout) findViewById(R.id.start_more_dialog_invite_rl);
		RelativeLayout comment = (RelativeLayout) findViewById(R.id.start_dialog_comment);
		RelativeLayout share = (RelativeLayout) findViewById(R.id.start_more_dialog_share_rl);
		RelativeLayout sort = (RelativeLayout) findViewById(R.id.start_more_dialog_sort_rl);
		mInvite.setOnTouchListener(this);
		comment.setOnTouchListener(this);
		share.setOnTouchListener(this);
		sort.setOnTouchListener(this);

		mInvite.setOnClickListener(this);
		comment.setOnClickListener(this);
		share.setOnClickListener(this);
		sort.setOnClickListener(this);
	}

	/**
	 * A null argument is ignored and keeps the previous app. The click handlers read mApp, so set
	 * it before showing.
	 */
	public void setApp(App app) {
		if (app != null) {
			mApp = app;
		}
	}

	public void setLocView(View view) {
		if (view != null) {
			mLocView = view;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.start_dialog_comment:
			// A missing user, or a user with id 0, counts as logged out.
			if (userInfo == null || (userInfo != null && 0 == userInfo.mId)) {
				Toast.makeText(getContext(), R.string.please_login, Toast.LENGTH_LONG).show();
			} else {
				// This call differs from the sort row's call only in its last argument: 1 here, 2
				// there.
				GlobalUtil.startAppDetailActivity(getContext(), mApp, 0, "", 0, "", 0, "", 2, false, 1);
				dismiss();
			}
			break;
		case R.id.start_more_dialog_invite_rl:
			if (userInfo == null || (userInfo != null && 0 == userInfo.mId)) {
				Toast.makeText(getContext(), R.string.please_login, Toast.LENGTH_LONG).show();
			} else {
				Intent intent = new Intent(getContext(), InviteFriendsListActivity.class);
				// NEW_TASK lets startActivity work even when the context is not an Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("extra_cid", mApp.mGameId);
				getContext().startActivity(intent);
			}
			// Invite dismisses in both branches. Comment and share stay open after the login
			// toast.
			dismiss();
			break;
		case R.id.start_more_dialog_share_rl:
			if (userInfo == null|| (userInfo != null && 0 == userInfo.mId)) {
				Toast.makeText(getContext(), R.string.please_login, Toast.LENGTH_LONG).show();
			} else {
				ShareUtil share = new ShareUtil(mApp, mContext, mLocView);
				share.showDialog();
				dismiss();
			}
			break;
		// Sort needs no login.
		case R.id.start_more_dialog_sort_rl:
			GlobalUtil.startAppDetailActivity(getContext(), mApp, 0, "", 0, "", 0, "", 2, false, 2);
			dismiss();
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Assumes each row's first child is an ImageView and its second a TextView; any other
		// layout fails the casts.
		ImageView iv = (ImageView) ((RelativeLayout) v).getChildAt(0);
		TextView text = (TextView) ((RelativeLayout) v).getChildAt(1);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			iv.setPressed(true);
			text.setTextColor(getContext().getResources().getColor(R.color.start_yellow));
			break;
		case MotionEvent.ACTION_MOVE:
			iv.setPressed(true);
			text.setTextColor(getContext().getResources().getColor(R.color.start_yellow));
			break;
		// UP, CANCEL and any other action restore the white label and unpressed icon.
		default:
			text.setTextColor(Color.WHITE);
			iv.setPressed(false);
			break;
		}
		// Returning false leaves the event unconsumed, so the click listener still receives it.
		return false;
	}

}
