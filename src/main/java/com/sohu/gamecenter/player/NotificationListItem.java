/*
 * Inflates a layout straight into this RelativeLayout, so the inflated views become its children:
 * the one-argument constructor always uses the notification list item layout, and the other takes
 * any layout resource id.
 */
package com.sohu.gamecenter.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.sohu.gamecenter.R;

/**
 * 通知中心 ListItem
 */
public class NotificationListItem extends RelativeLayout {
	public NotificationListItem(Context context) {
		super(context);
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		layoutInflater.inflate(R.layout.list_item_notification, this);
	}

	public NotificationListItem(Context context, int layoutResourceId) {
		super(context);
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		layoutInflater.inflate(layoutResourceId, this);
	}
}
