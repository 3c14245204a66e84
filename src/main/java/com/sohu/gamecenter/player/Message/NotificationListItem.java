/*
 * A RelativeLayout row that inflates the notification item layout into itself when constructed, or
 * any layout id passed to the second constructor, so its children can be found by id.
 */
package com.sohu.gamecenter.player.Message;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.sohu.gamecenter.R;

public class NotificationListItem extends RelativeLayout {

	public NotificationListItem(Context context) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.list_item_notification, this);
	}

	public NotificationListItem(Context context, int notificationLayoutId) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(notificationLayoutId, this);
	}

}
