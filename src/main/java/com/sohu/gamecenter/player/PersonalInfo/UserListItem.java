/*
 * A RelativeLayout that inflates a layout resource into itself as its children: list_item_user by
 * default, or whatever layout id the caller passes.
 */
package com.sohu.gamecenter.player.PersonalInfo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.sohu.gamecenter.R;

public class UserListItem extends RelativeLayout {

	/**
	 * Used when the view comes from XML; unlike the other two constructors, it inflates no layout
	 * of its own.
	 */
	public UserListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UserListItem(Context context) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.list_item_user,this);


	}

	public UserListItem(Context context, int id){
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(id,this);
	}
}
