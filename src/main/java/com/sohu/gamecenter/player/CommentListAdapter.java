/*
 * Binds user comment entries to ListView rows built as CommentListItem views. Each bind fills the
 * avatar, name, formatted time, an activity line built from the comment's type, optional game
 * content and a state marker. It also attaches an avatar click that opens UserInfoActivity for
 * anyone but the signed-in user. setScrollState switches the avatar lookup between
 * IconCache.getIcon and getIconCachedDrawable, which passes mIconListener. Automatic change
 * notification is off, so callers call notifyDataSetChanged after changing the list.
 */
package com.sohu.gamecenter.player;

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
import com.sohu.gamecenter.player.model.UserComment;
import com.sohu.gamecenter.util.DateUtil;
import com.sohu.gamecenter.util.IconCache;

import java.util.ArrayList;

public final class CommentListAdapter extends ArrayAdapter<IDataItem>
{
	private final int Mask = 1;
	/**
	 * Written by setScrollState and read in getView to choose the icon lookup.
	 */
	private boolean SCROLLING = false;
	private Drawable mDefaultDrawable;
	private Context mContext;
	private ArrayList<IDataItem> mItems;
	private IconCache.OnIconLoadCompleteListener mIconListener;
	private Long mUserId;

	public CommentListAdapter(Context context, ArrayList<IDataItem> items, IconCache.OnIconLoadCompleteListener listener, Long userId)
	{
		super(context, 0, items);
		this.mContext = context;
		// Adapter add/remove/clear will not redraw; the owner must call notifyDataSetChanged.
		setNotifyOnChange(false);
		this.mItems = items;
		this.mIconListener = listener;
		this.mUserId = userId;

		// One Drawable instance shared by every row without an icon.
		this.mDefaultDrawable = context.getResources().getDrawable(R.drawable.user_icon_default);
	}

	public void setScrollState(boolean scrollState)
	{
		this.SCROLLING = scrollState;
	}

	@Override
	public void notifyDataSetChanged()
	{
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		// Uses the list kept here; 0 when the constructor received null.
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		final ViewHolder vHolder;

		/** 第一次创建convertView */
		if (convertView == null)
		{
			// Child views are looked up only when a row is first built, then cached in the tag for
			// reuse.
			convertView = new CommentListItem(getContext());
			vHolder = new ViewHolder();
			vHolder.iconImageView = (ImageView) convertView.findViewById(R.id.comment_icon_image_view);
			vHolder.stateImageView = (ImageView) convertView.findViewById(R.id.comment_state_image_view);
			vHolder.nameTextView = (TextView) convertView.findViewById(R.id.comment_name_text_view);
			vHolder.contentTextView = (TextView) convertView.findViewById(R.id.comment_content_text_view);
			vHolder.timeTextView = (TextView) convertView.findViewById(R.id.comment_time_text_view);
			vHolder.gameTitleTextView = (TextView) convertView.findViewById(R.id.comment_game_title);
			vHolder.gameContentTextView = (TextView) convertView.findViewById(R.id.comment_game_content);
			convertView.setTag(vHolder);
		} else
		{
			/** 已经被创建过得，取出缓存 */
			vHolder = (ViewHolder) convertView.getTag();
		}

		/** 获取数据 */
		final UserComment info = (UserComment) getItem(position);

		Drawable icon;
		// 图标
		if (SCROLLING)
		{
			// While scrolling, no listener is passed to IconCache; when idle,
			// getIconCachedDrawable passes mIconListener.
			icon = IconCache.getIcon(getContext().getApplicationContext(), info.mIconUrl, true);
		} else
		{
			icon = getIconCachedDrawable(info.mIconUrl);
		}

		// Always sets an image, so a recycled row never shows the old item's avatar.
		if (icon == null)
		{
			vHolder.iconImageView.setImageDrawable(mDefaultDrawable);
			// Removes the callback that setImageDrawable pointed at this view, so the shared
			// drawable keeps no link to it.
			mDefaultDrawable.setCallback(null);
		} else
		{
			vHolder.iconImageView.setImageDrawable(icon);
			icon.setCallback(null);
		}
		// 昵称
		vHolder.nameTextView.setText(info.mNickName);
		String strTime = DateUtil.formatDate(info.mTime);
		vHolder.timeTextView.setText(strTime);

		// 描述
		String typeContent = "";
		// Types 1 to 4 pick the share, install, collect and play strings. Any other value leaves
		// typeContent empty, so the title becomes nickname + " : " + game name. For example, type
		// 2 gives the nickname, the install string, " : " and then the game name.
		switch (info.mTendType)
		{
		case 1:
			typeContent = mContext.getString(R.string.action_game_share).toString();
			break;
		case 2:
			typeContent = mContext.getString(R.string.action_game_install).toString();
			break;
		case 3:
			typeContent = mContext.getString(R.string.action_game_collect).toString();
			break;
		case 4:
			typeContent = mContext.getString(R.string.action_game_play).toString();
			break;
		default:
			break;
		}
		
		String strDec = info.mTendNickName + typeContent + " : " + info.mTendGameName;
		vHolder.gameTitleTextView.setText(strDec);
		// The content view is hidden when there is no text, so a recycled row cannot show stale
		// content.
		if (info.mTendGameContent != null && !TextUtils.isEmpty(info.mTendGameContent))
		{
			vHolder.gameContentTextView.setText(info.mTendGameContent);
			vHolder.gameContentTextView.setVisibility(View.VISIBLE);
		} else
		{
			vHolder.gameContentTextView.setVisibility(View.GONE);
		}

		// 头像点击事件
		vHolder.iconImageView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// A click on one's own avatar does nothing; for other users, UserInfoActivity gets
				// the extras "userId" and "userName".
				if(info.mUserId != UserInfoUtil.userInfo.mId)
				{
					Intent intent = new Intent(mContext,
							com.sohu.gamecenter.player.UserInfoActivity.class);
					intent.putExtra("userId", info.mUserId);
					intent.putExtra("userName", info.mNickName);
					mContext.startActivity(intent);
				}
			}
		});
		// 评论状态
		if (info.mState == 1)
		{
			vHolder.stateImageView.setVisibility(View.VISIBLE);
		} else
		{
			vHolder.stateImageView.setVisibility(View.GONE);
		}

		/** 返回行视图 */
		return convertView;
	}

	/**
	 * Stored as the row's tag so recycled rows skip findViewById.
	 */
	private static class ViewHolder
	{
		ImageView iconImageView;
		ImageView stateImageView;
		TextView nameTextView;
		TextView contentTextView;
		TextView timeTextView;
		TextView gameTitleTextView;
		TextView gameContentTextView;
	}

	public Drawable getIconCachedDrawable(String iconUrl)
	{
		// A null or empty URL returns null, and getView falls back to mDefaultDrawable.
		return TextUtils.isEmpty(iconUrl) ? null : IconCache.get(getContext().getApplicationContext(), iconUrl, mIconListener, true);
	}

	public Drawable getIconDefaultDrawable(String iconUrl)
	{
		return null;
	}
}
