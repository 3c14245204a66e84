/*
 * A RelativeLayout row that inflates the invite message layout into itself, or a caller-supplied
 * layout id, so InviteListAdapter can find its children by id.
 */
package com.sohu.gamecenter.player.Message;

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

	public InviteListItem(Context context, int inviteLayoutId) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(inviteLayoutId, this);
	}

}
