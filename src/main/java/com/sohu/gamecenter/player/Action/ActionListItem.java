/*
 * Row view for the action feed: each constructor inflates a layout into this RelativeLayout, so
 * that layout's views become its children.
 */
package com.sohu.gamecenter.player.Action;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.sohu.gamecenter.R;

public class ActionListItem extends RelativeLayout {

	public ActionListItem(Context context) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.list_item_action, this);
	}

	/**
	 * Same as the first constructor, but inflates the layout resource the caller passes.
	 */
	public ActionListItem(Context context, int resource) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(resource, this);
	}

}
