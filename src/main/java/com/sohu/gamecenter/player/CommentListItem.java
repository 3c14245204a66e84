package com.sohu.gamecenter.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.sohu.gamecenter.R;

/**
 * Row view for the comment list. The layout is inflated into this RelativeLayout, so findViewById
 * on the row finds its children.
 */
public class CommentListItem extends RelativeLayout
{
	/**
	 * Inflates the item view from the built-in item view XML.
	 */
	public CommentListItem(Context context)
	{
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.list_item_comment, this);
	}

	/**
	 * Use customized item view to construct the CommentListItem, instead of built-in item XML file.
	 */
	public CommentListItem(Context context, int layoutId)
	{
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		// layoutId must be a layout resource. CommentListAdapter looks up the comment_* ids, so a
		// custom layout used there must define them.
		inflater.inflate(layoutId, this);
	}
}
