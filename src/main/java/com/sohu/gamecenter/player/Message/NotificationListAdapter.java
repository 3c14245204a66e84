package com.sohu.gamecenter.player.Message;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.model.IDataItem;
import com.sohu.gamecenter.player.model.SystemNotification;
import com.sohu.gamecenter.util.DateUtil;
import com.sohu.imageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Binds system notifications to list rows. Every item is cast to SystemNotification, so the list
 * must hold only that type.
 */
public final class NotificationListAdapter extends ArrayAdapter<IDataItem> {
	private static class ViewHolder {
		ImageView iconImageView;
		ImageView stateImageView;
		TextView officeAccountsTextView;
		TextView timeTextView;
		TextView contentTextView;
	}
	
	private ArrayList<IDataItem> mItems;
	private ImageLoader imageLoader;

	public NotificationListAdapter(Context context,ArrayList<IDataItem> items,ImageLoader loader,Long userId) {
		super(context, 0, items);
		// Changes made through the adapter do not refresh the list, so callers must call
		// notifyDataSetChanged after editing it.
		setNotifyOnChange(false);
		mItems = items;	
		this.imageLoader=loader;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list shows no rows. Otherwise the list passed in is counted directly.
		return mItems==null?0:mItems.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		// Child views are looked up once per new row and cached in its tag. Recycled rows reuse
		// that holder.
		if (convertView == null) {
			convertView = new NotificationListItem(getContext());
			vHolder = new ViewHolder();
			vHolder.iconImageView = (ImageView) convertView.findViewById(R.id.notification_icon_image_view);
			vHolder.stateImageView = (ImageView) convertView.findViewById(R.id.notification_state_image_view);
			vHolder.officeAccountsTextView = (TextView) convertView.findViewById(R.id.official_accounts_text_view);
			vHolder.timeTextView = (TextView) convertView.findViewById(R.id.notification_time_text_view);
			vHolder.contentTextView = (TextView) convertView.findViewById(R.id.notification_content_text_view);
			
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		
		SystemNotification info = (SystemNotification)this.getItem(position);
		
		this.imageLoader.displayImage(info.mIconUrl,vHolder.iconImageView );

		vHolder.officeAccountsTextView.setText(info.mName);
		
		String strTime = DateUtil.formatDate(info.mTime);
		vHolder.timeTextView.setText(strTime);
		vHolder.contentTextView.setText(info.mDec);
		
		if(info.mState == 1){
			vHolder.stateImageView.setVisibility(View.VISIBLE);
		} else {
			vHolder.stateImageView.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	public Drawable getIconDefaultDrawable(String iconUrl) {
		return null;
	}
}
