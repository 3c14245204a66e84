/*
 * Row view for the activity list, a RelativeLayout that inflates list_item_action or a given
 * layout into itself, so the views inside become its own children.
 */
package com.sohu.gamecenter.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.sohu.gamecenter.R;

public class ActionListItem extends RelativeLayout {

	public ActionListItem(Context c) {
		super(c);
		LayoutInflater inflater = LayoutInflater.from(c);
		inflater.inflate(R.layout.list_item_action, this);
	}

	public ActionListItem(Context c, int layoutResourceId) {
		super(c);
		LayoutInflater inflater = LayoutInflater.from(c);
		inflater.inflate(layoutResourceId, this);
	}

}
