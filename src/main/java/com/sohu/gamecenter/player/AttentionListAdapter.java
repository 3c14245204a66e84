/*
 * Binds a list of user entries to ListView rows. getView reuses a UserListItem row through its
 * ViewHolder tag, alternates the background by position parity, and fills in the avatar, nickname
 * and signature. The avatar lookup depends on the flag set by setScrollState: IconCache.getIcon
 * while scrolling, otherwise getIconCachedDrawable, which passes the listener given to the
 * constructor. Automatic change notification is off, so whoever changes the items must call
 * notifyDataSetChanged.
 */
package com.sohu.gamecenter.player;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.model.IDataItem;
import com.sohu.gamecenter.player.model.UserInfo;
import com.sohu.gamecenter.util.IconCache;

import java.util.ArrayList;

public final class AttentionListAdapter extends ArrayAdapter<IDataItem>
{
	/**
	 * The lowest bit of the position: position & Mask is 0 for even rows and 1 for odd rows.
	 */
	private final int Mask = 1;
	/**
	 * Written by setScrollState and read on every getView to choose the icon lookup.
	 */
	private boolean SCROLLING = false;
	private Drawable mDefaultDrawable;
	private Context mContext;
	private ArrayList<IDataItem> mItems;
	private IconCache.OnIconLoadCompleteListener mIconListener;
	private int mUserId;

	public AttentionListAdapter(Context context, ArrayList<IDataItem> items, IconCache.OnIconLoadCompleteListener listener, int userId)
	{
		super(context, 0, items);
		this.mContext = context;
		// With this off, add/remove/clear on the adapter do not redraw the list; the owner calls
		// notifyDataSetChanged after changing items.
		setNotifyOnChange(false);
		this.mItems = items;
		this.mIconListener = listener;
		this.mUserId = userId;

		// One Drawable instance shared by every row that has no icon.
		this.mDefaultDrawable = context.getResources().getDrawable(R.drawable.ic_default);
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
		// Counts from the list kept here instead of the superclass, giving 0 when the constructor
		// received null.
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		final ViewHolder vHolder;

		/** 第一次创建convertView */
		if (convertView == null)
		{
			// Rows are built in code. The findViewById lookups run once per row view; later binds
			// read them back from the tag.
			convertView = new UserListItem(getContext());
			vHolder = new ViewHolder();
			vHolder.iconImageView = (ImageView) convertView.findViewById(R.id.icon_image_view);
			vHolder.nickNameTextView = (TextView) convertView.findViewById(R.id.nick_name_text_view);
			vHolder.signTextView = (TextView) convertView.findViewById(R.id.sign_text_view);
			vHolder.sexImageView = (ImageView) convertView.findViewById(R.id.sex_image_view);
			vHolder.operateButton = (Button) convertView.findViewById(R.id.operation_button);
			convertView.setTag(vHolder);
		} else
		{
			/** 已经被创建过得，取出缓存 */
			vHolder = (ViewHolder) convertView.getTag();
		}

		// 交替行背景
		if ((position & Mask) == 0)
		{
			// Set on every bind because a recycled row may carry the other parity's background:
			// row 0 gets the even selector, row 1 the odd selector, row 2 the even one again.
			convertView.setBackgroundResource(R.drawable.list_item_bg_event_selector);
		} else
		{
			convertView.setBackgroundResource(R.drawable.list_item_bg_odd_selector);
		}

		/** 获取数据 */
		UserInfo info = (UserInfo) getItem(position);

		Drawable icon;
		// 图标
		if (SCROLLING)
		{
			// While scrolling, IconCache.getIcon is passed no listener; when idle,
			// getIconCachedDrawable passes mIconListener.
			icon = IconCache.getIcon(getContext().getApplicationContext(), info.mIconUrl, true);
		} else
		{
			icon = getIconCachedDrawable(info.mIconUrl);
		}

		// The image is always set, so a recycled row never keeps the previous item's avatar.
		if (icon == null)
		{
			vHolder.iconImageView.setImageDrawable(mDefaultDrawable);
			// Clears the callback that setImageDrawable pointed at this image view, so the shared
			// drawable holds no reference back to the view.
			mDefaultDrawable.setCallback(null);
		} else
		{
			vHolder.iconImageView.setImageDrawable(icon);
			icon.setCallback(null);
		}
		// 昵称
		vHolder.nickNameTextView.setText(info.mNickName);
		// 签名
		vHolder.signTextView.setText(info.mSign);

		// Hidden on every bind; nothing in this adapter makes it visible.
		vHolder.operateButton.setVisibility(View.GONE);

		/** 返回行视图 */
		return convertView;
	}

	/**
	 * Kept as the row view's tag so recycled rows skip the child view lookups.
	 */
	private static class ViewHolder
	{
		ImageView iconImageView;
		TextView nickNameTextView;
		TextView signTextView;
		ImageView sexImageView;
		Button operateButton;
	}

	private void setIconStatus(View converView, ImageView iconView, TextView vToast, int drawableId, int textId, int position)
	{
		iconView.setImageResource(drawableId);
		vToast.setText(textId);
		iconView.setTag(position);
		converView.setTag(position);
	}

	public Drawable getIconCachedDrawable(String iconUrl)
	{
		// A null or empty URL yields null, which getView turns into mDefaultDrawable.
		return TextUtils.isEmpty(iconUrl) ? null : IconCache.get(getContext().getApplicationContext(), iconUrl, mIconListener, true);
	}

	public Drawable getIconDefaultDrawable(String iconUrl)
	{
		return null;
	}

	private View.OnClickListener mOperateButtonClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			Integer position = (Integer) v.getTag();
			if (position != null)
			{
				UserInfo info = (UserInfo) getItem(position);
			}
		}
	};
}
