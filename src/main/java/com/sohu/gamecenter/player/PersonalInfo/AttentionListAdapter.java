/*
 * Renders UserInfo items as list rows for the follow list. getView builds a UserListItem once per
 * row, caches its child views in a ViewHolder tag, then binds icon, nickname and signature on
 * every call. getCount reads the list reference kept by the constructor, and notifyOnChange is
 * off, so whoever changes the items must call notifyDataSetChanged.
 */
package com.sohu.gamecenter.player.PersonalInfo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.model.IDataItem;
import com.sohu.gamecenter.player.model.UserInfo;
import com.sohu.imageloader.core.ImageLoader;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public final class AttentionListAdapter extends ArrayAdapter<IDataItem> {

	private ArrayList<IDataItem> mItems;// 数据源
	/**
	 * Masks the lowest bit of the position to pick the even or odd row background.
	 */
	private final int Mask = 1;
	private ImageLoader imageLoader;

	public AttentionListAdapter(Context context, ArrayList<IDataItem> items,
			ImageLoader imageLoader, int userId) {
		// Layout id 0 is passed because getView builds its own row views.
		super(context, 0, items);
		// 设置 setNotifyOnChange 为 false 避免 add(e) 连续调用 notifyDataSetChanged 反复绘制
		setNotifyOnChange(false);
		mItems = items;
		this.imageLoader = imageLoader;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null item list yields zero rows.
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder vHolder = null;
		// A new row is built only when there is no recycled view; recycled rows reuse the holder
		// stored in their tag.
		if (convertView == null) {
			convertView = new UserListItem(getContext());
			vHolder = new ViewHolder();
			vHolder.iconImageView = (ImageView) convertView
					.findViewById(R.id.icon_image_view);
			vHolder.nickNameTextView = (TextView) convertView
					.findViewById(R.id.nick_name_text_view);
			vHolder.signTextView = (TextView) convertView
					.findViewById(R.id.sign_text_view);
			vHolder.sexImageView = (ImageView) convertView
					.findViewById(R.id.sex_image_view);
			vHolder.operateButton = (Button) convertView
					.findViewById(R.id.operation_button);

			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}

		// For example position 4 gives 4 & 1 = 0 and the even drawable, position 5 gives 1 and the
		// odd one.
		if ((position & Mask) == 0) {
			convertView
					.setBackgroundResource(R.drawable.list_item_bg_event_selector);
		} else {
			convertView
					.setBackgroundResource(R.drawable.list_item_bg_odd_selector);
		}
		// Every item must be a UserInfo, otherwise the cast throws.
		UserInfo userInfo = (UserInfo) getItem(position);

		imageLoader.displayImage(userInfo.mIconUrl, vHolder.iconImageView);
		vHolder.nickNameTextView.setText(userInfo.mNickName);
		vHolder.signTextView.setText(userInfo.mSign);
		// The button is hidden on each bind, so recycled rows never show it.
		vHolder.operateButton.setVisibility(View.GONE);
		return convertView;
	}

	/**
	 * Sets the button image and label from resource ids and tags both the button and the row with
	 * the same state value.
	 */
	private void setIconStatus(View view, ImageView operateButton,
			TextView text, int id, int tid, int state) {
		operateButton.setImageResource(id);
		text.setText(tid);
		operateButton.setTag(state);
		view.setTag(state);
	}

	private static class ViewHolder {
		ImageView iconImageView;
		TextView nickNameTextView;
		TextView signTextView;
		ImageView sexImageView;
		Button operateButton;
	}

	/**
	 * Reads the row position from the clicked view's tag and looks up that item; a view without a
	 * tag is ignored.
	 */
	private View.OnClickListener mOperateButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Integer position = (Integer) view.getTag();
			if (position != null) {
				UserInfo item = (UserInfo) getItem(position);
			}
		}
	};
}
