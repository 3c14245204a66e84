/*
 * A RelativeLayout row that inflates the comment item layout into itself on construction, or any
 * layout id given to the second constructor, so adapters can find its children by id.
 */
package com.sohu.gamecenter.player.Message;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.sohu.gamecenter.R;

public class CommentListItem extends RelativeLayout {

	public CommentListItem(Context context) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.list_item_comment, this);
	}

	public CommentListItem(Context context, int commentLayoutId) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(commentLayoutId, this);
	}

}
