/*
 * Controls a screen's slide-in menu panel: it shows and hides a FrameLayout with animations,
 * reports the panel's on-screen bounds for touch handling, and opens the exit confirmation and
 * about dialogs. Each instance holds the activity and panel it was built with until recycle clears
 * them. After that, show and hide do nothing, while setVisibility, getVisibility and
 * getMenuRectPos use the panel without a check.
 */
package com.sohu.gamecenter.ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.ui.FeedbackActivity;
import com.sohu.gamecenter.ui.MainActivity;
import com.sohu.gamecenter.ui.SettingActivity;
import com.sohu.gamecenter.ui.dialog.AboutDialog;
import com.sohu.gamecenter.ui.dialog.WarnDialog;

/**
 * MainActivity侧滑使用的menu的消息处理函数
 * 
 */

public class NewMenuHandler {
	public static final int MI_SETTING 	= 1;
	public static final int MI_FEEDBACK = 2;
	public static final int MI_ABOUT 	= 3;
	public static final int MI_EXIT 	= 4;
	/**
	 * Click ids for the listener below; they share the values 1 to 4 with the MI_ constants.
	 */
	private static final int MENU_SETTINGS = 1;
	private static final int MENU_FEED_BACK = 2;
	private static final int MENU_ABOUT = 3;
	private static final int MENU_BACK = 4;
	
	private Activity mActivity;
	private FrameLayout mMenu;
	private static NewMenuHandler sInstance = null;
	
	public NewMenuHandler(Activity activity, FrameLayout menu) {
	    mActivity = activity;
	    mMenu = menu;
	}
	
	/**
	 * Builds a new handler on every call and replaces the stored static instance, so no earlier
	 * handler is reused.
	 */
	public static NewMenuHandler getInstance(Activity activity, FrameLayout menu){
		sInstance = new NewMenuHandler(activity,  menu);
		return sInstance;
	}
	
	/**
	 * Drops the references to the activity and panel, then asks the runtime to run garbage
	 * collection.
	 */
	public void recycle(){
	    mActivity = null;
	    mMenu = null;
	    System.gc();
	}

	public boolean onCreateOptionsMenu() {

		return false;
	}
	
	public void menuExit(){
	    if(mMenu!=null){
	        Animation bck = AnimationUtils.loadAnimation(mActivity, R.anim.slide_top_to_bottom);
	        mMenu.startAnimation(bck);
	        mMenu.setVisibility(View.GONE);
	    }
	}
	
	public void showMenu(){
	    if(mMenu!=null){
	        mMenu.setVisibility(View.VISIBLE);
	        // startLayoutAnimation replays the panel's layout animation on its children after it
	        // becomes visible.
	        mMenu.startLayoutAnimation();
	    }
	}
	
	public void setVisibility(int visibility){
	    mMenu.setVisibility(visibility);
	}
	
	public int getVisibility(){
	    return mMenu.getVisibility();
	}
	
	// Listener
	private View.OnClickListener mMenuClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Settings and feedback open their screens directly, about shows the about dialog and
			// back asks for exit confirmation.
			switch (v.getId()) {
			case MENU_SETTINGS:
				mActivity.startActivity(new Intent(mActivity, SettingActivity.class));
				break;
			case MENU_FEED_BACK:
				mActivity.startActivity(new Intent(mActivity, FeedbackActivity.class));
				break;
			case MENU_ABOUT:
                menuAboutHandle(mActivity);
				break;
			case MENU_BACK:
				menuBackHandle();
				break;
			}
		}
	};

	/**
	 * 该函数用于退出MainActivity
	 */
	public void menuBackHandle() {
		WarnDialog warnDialog = new WarnDialog(mActivity);
		warnDialog.setIcon(R.drawable.ic_dialog_question);
		warnDialog.setTitle(R.string.dialog_exit_title);
		String appName = mActivity.getString(R.string.app_name);
		// The exit message is formatted with the app name as its argument.
		warnDialog.setMessage(mActivity.getString(R.string.dialog_exit_message, appName));
		warnDialog.setPositiveButton(R.string.btn_exit, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirmed exit finishes MainActivity directly; from other screens it brings
				// MainActivity forward with CLEAR_TOP and extra_exit set to true.
				if(mActivity instanceof MainActivity) {
					// finish MainActivity and cause onDestroy called
					mActivity.finish();
				}else {
					Intent intent = new Intent(mActivity, MainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("extra_exit", true);
					mActivity.startActivity(intent);
				}
			}
		});
		warnDialog.setNegativeButton(R.string.btn_cancel, null);
		warnDialog.show();
	}
	
	/**
	 * 该函数用于在menu中 点击about后进行的处理逻辑。
	 */
	static public void menuAboutHandle(Context context){
		AboutDialog aboutDialog = new AboutDialog(context);
		aboutDialog.setTitle(R.string.menu_about);
		aboutDialog.setIcon(R.drawable.ic_launcher);

		aboutDialog.setAppName(R.string.app_name);
		aboutDialog.show();
	}
	
	/**
	 * 该函数用于获取menu显示的完整矩形位置以便于设置touch事件
	 */
	public Rect getMenuRectPos(){
	    // Bounds come from getGlobalVisibleRect, so they are in global coordinates and cover only
	    // the visible part of the panel.
	    Rect mRect = new Rect();
	    mMenu.getGlobalVisibleRect(mRect);
	    return mRect;
	}
	
		
}
