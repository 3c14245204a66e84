/*
 * A RelativeLayout row for user lists that inflates either the fixed list_item_user layout or a
 * caller-given layout id directly into itself.
 */
package com.sohu.gamecenter.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.sohu.gamecenter.R;

public class UserListItem extends RelativeLayout {
	
	
	/**
	 * Inflates nothing, so the row has only the children its declaring XML gives it.
	 */
	public UserListItem(Context context,AttributeSet statuesAttr) {
		super(context,statuesAttr);
	}

	public UserListItem(Context context) {
		super(context);
		LayoutInflater vi = LayoutInflater.from(context);
		vi.inflate(R.layout.list_item_user, this);
	}
	
	public UserListItem(Context context, int layoutId) {
		super(context);
		LayoutInflater vi = LayoutInflater.from(context);
		vi.inflate(layoutId, this);
	}
	
}
