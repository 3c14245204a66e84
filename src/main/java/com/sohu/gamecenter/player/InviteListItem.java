/*
 * A RelativeLayout row that inflates list_item_invite_message, or any given layout, into itself,
 * so adapters can construct it directly and look up its child views.
 */
package com.sohu.gamecenter.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.sohu.gamecenter.R;

public class InviteListItem extends RelativeLayout {

	public InviteListItem(Context context) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.list_item_invite_message, this);
	}

	public InviteListItem(Context context, int resource) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(resource, this);
	}
}
