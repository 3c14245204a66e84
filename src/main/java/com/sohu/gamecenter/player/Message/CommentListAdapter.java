/*
 * Binds user comment items to list rows. getView builds a CommentListItem only when no recycled
 * row is given, and keeps its child views in a ViewHolder stored as the row's tag. It then fills
 * the row: the avatar through the shared ImageLoader, the nickname, a formatted time, an action
 * title chosen by mTendType, the optional game content and a state badge. Tapping the avatar opens
 * UserInfoActivity for any commenter whose id differs from the id given to the constructor. Every
 * item must be a UserComment, because getView casts each item without checking.
 */
package com.sohu.gamecenter.player.Message;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.model.IDataItem;
import com.sohu.gamecenter.player.PersonalInfo.UserInfoActivity;
import com.sohu.gamecenter.player.model.UserComment;
import com.sohu.gamecenter.util.DateUtil;
import com.sohu.imageloader.core.ImageLoader;

import java.util.ArrayList;

public final class CommentListAdapter extends ArrayAdapter<IDataItem> {
	/**
	 * Holds the child views found once per inflated row, so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		ImageView iconImageView;
		ImageView stateImageView;
		TextView nameTextView;
		TextView timeTextView;
		TextView contentTextView;
		TextView gameTitleTextView;
		TextView gameContentTextView;
	}

	private boolean SCROLLING = false;
	private final int Mask = 1;
	private Context mContext;
	private ArrayList<IDataItem> mItems;
	private ImageLoader imageLoader;
	/**
	 * The id that suppresses the avatar click action; the click handler unboxes it, so a null here
	 * throws when an avatar is tapped.
	 */
	private Long mUserId;

	public CommentListAdapter(Context context,ArrayList<IDataItem> items,ImageLoader loader,Long userId) {
		super(context, 0, items);
		mContext = context;
		// With auto-notify off, ArrayAdapter's add, remove and clear calls don't refresh the list;
		// callers must call notifyDataSetChanged themselves.
		setNotifyOnChange(false);
		// The caller's list is kept by reference, so getCount and getItem see the caller's later
		// edits once the adapter is notified.
		mItems = items;	
		this.imageLoader=loader;
		mUserId = userId;
	}

	public void setScrollState(boolean scrolling) {
		SCROLLING = scrolling;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so getView is never asked for a position.
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		if (convertView == null) {
			convertView = new CommentListItem(getContext());
			vHolder = new ViewHolder();
			vHolder.iconImageView = (ImageView) convertView
					.findViewById(R.id.comment_icon_image_view);
			vHolder.stateImageView = (ImageView) convertView
					.findViewById(R.id.comment_state_image_view);
			vHolder.nameTextView = (TextView) convertView
					.findViewById(R.id.comment_name_text_view);
			vHolder.contentTextView = (TextView) convertView
					.findViewById(R.id.comment_content_text_view);
			vHolder.timeTextView = (TextView) convertView
					.findViewById(R.id.comment_time_text_view);

			vHolder.gameTitleTextView = (TextView) convertView
					.findViewById(R.id.comment_game_title);
			vHolder.gameContentTextView = (TextView) convertView
					.findViewById(R.id.comment_game_content);

			convertView.setTag(vHolder);
		} else {
			 vHolder = (ViewHolder) convertView.getTag();
		}

		final UserComment info = (UserComment) this.getItem(position);

		this.imageLoader.displayImage(info.mIconUrl, vHolder.iconImageView);

		vHolder.nameTextView.setText(info.mNickName);

		String strTime = DateUtil.formatDate(info.mTime);
		vHolder.timeTextView.setText(strTime);
		String typeContent = "";
		// Type 1 is share, 2 is install, 3 is collect and 4 is play; any other value leaves the
		// verb empty, so the title reads nickname + " : " + game name.
		switch (info.mTendType) {
		case 1:
			typeContent = mContext.getString(R.string.action_game_share)
					.toString();
			break;
		case 2:
			typeContent = mContext.getString(R.string.action_game_install)
					.toString();
			break;
		case 3:
			typeContent = mContext.getString(R.string.action_game_collect)
					.toString();
			break;
		case 4:
			typeContent = mContext.getString(R.string.action_game_play)
					.toString();
			break;
		default:
			break;
		}

		// For example, nickname "A", type 2 and game "G" give "A" + the install string + " : G".
		String strDec = info.mTendNickName + typeContent + " : "
				+ info.mTendGameName;
		vHolder.gameTitleTextView.setText(strDec);

		// Both a null and an empty string hide the content view, and GONE also drops the space it
		// takes up.
		if (info.mTendGameContent != null
				&& !TextUtils.isEmpty(info.mTendGameContent)) {
			vHolder.gameContentTextView.setText(info.mTendGameContent);
			// a recycled row may have hidden this view
			vHolder.gameContentTextView.setVisibility(View.VISIBLE);
		} else {
			vHolder.gameContentTextView.setVisibility(View.GONE);
		}

		// The listener is replaced on every bind, so a recycled row's avatar acts on the current
		// item rather than the item it first showed.
		vHolder.iconImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping one's own avatar does nothing; any other id opens that user's profile
				// with their id and nickname.
				if (info.mUserId != mUserId.longValue()) {
					Intent intent = new Intent(mContext, UserInfoActivity.class);
					intent.putExtra("userId", info.mUserId);
					intent.putExtra("userName", info.mNickName);
					mContext.startActivity(intent);
				}
			}
		});

		// Only state 1 shows the badge; every other value hides it, which also clears a badge left
		// on a recycled row.
		if (info.mState == 1) {
			vHolder.stateImageView.setVisibility(View.VISIBLE);
		} else {
			vHolder.stateImageView.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Always returns null.
	 */
	public Drawable getIconDefaultDrawable(String iconUrl) {
		return null;
	}
}
