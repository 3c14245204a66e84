/*
 * Adds the four options menu entries (settings, feedback, about, exit) and routes a selection,
 * from the options menu or from a custom menu view, to the matching screen or to exit. Exit
 * finishes MainActivity when it is the caller; from any other activity it starts MainActivity with
 * CLEAR_TOP and an extra_exit flag set to true.
 */
package com.sohu.gamecenter.ui.util;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.ui.AboutActivity;
import com.sohu.gamecenter.ui.FeedbackActivity;
import com.sohu.gamecenter.ui.MainActivity;
import com.sohu.gamecenter.ui.SettingActivity;
import com.sohu.gamecenter.util.GlobalUtil;

public class MenuHandler {

	/**
	 * Item ids shared by the options menu and the custom menu views, whose view ids must equal
	 * these values to be routed.
	 */
	public static final int MI_SETTING 	= 1;
	public static final int MI_FEEDBACK = 2;
	public static final int MI_ABOUT 	= 3;
	public static final int MI_EXIT 	= 4;
	
	/**
	 * 创建主菜单
	 */
	public static boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MI_SETTING, Menu.NONE, R.string.menu_setting).setIcon(R.drawable.ic_menu_setting);
		menu.add(Menu.NONE, MI_FEEDBACK, Menu.NONE, R.string.menu_feedback).setIcon(R.drawable.ic_menu_feedback);
		menu.add(Menu.NONE, MI_ABOUT, Menu.NONE, R.string.menu_about).setIcon(R.drawable.ic_menu_about);
		menu.add(Menu.NONE, MI_EXIT, Menu.NONE, R.string.menu_exit).setIcon(R.drawable.ic_menu_exit);
		return true;
	}
	
	/**
	 * 对主菜单的选择进行处理
	 * 
	 * @param activity
	 * @param item
	 */
	public static boolean onOptionsItemSelected(Activity activity, MenuItem item) {
		// Always reports the item as handled, including ids not listed here.
		switch (item.getItemId()) {
		case MI_SETTING:
			GlobalUtil.startActivity(activity, SettingActivity.class);
			break;
		case MI_FEEDBACK:
			GlobalUtil.startActivity(activity, FeedbackActivity.class);
			break;
		case MI_ABOUT:
			GlobalUtil.startActivity(activity, AboutActivity.class);
			break;
		case MI_EXIT:
			if(activity instanceof MainActivity) {
				// finish MainActivity and cause onDestroy called
				activity.finish();
			}else {
				Intent intent = new Intent(activity, MainActivity.class);
				// CLEAR_TOP closes activities stacked above an existing MainActivity in the task.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("extra_exit", true);
				activity.startActivity(intent);
			}
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * 针对我们自定义的NewMenu的处理
	 */
	public static boolean onNewMenuSelected(Activity activity, View v) {
		// Dispatches on the clicked view's id, so it behaves like the options menu for ids 1 to 4
		// and ignores any other view.
		switch (v.getId()) {
		case MI_SETTING:
			GlobalUtil.startActivity(activity, SettingActivity.class);
			break;
		case MI_FEEDBACK:
			GlobalUtil.startActivity(activity, FeedbackActivity.class);
			break;
		case MI_ABOUT:
			GlobalUtil.startActivity(activity, AboutActivity.class);
			break;
		case MI_EXIT:
			if(activity instanceof MainActivity) {
				// finish MainActivity and cause onDestroy called
				activity.finish();
			}else {
				Intent intent = new Intent(activity, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("extra_exit", true);
				activity.startActivity(intent);
			}
			break;
		default:
			break;
		}
		return true;
	}
	
}
