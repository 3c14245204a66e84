/*
 * Lists Category items as rows with an icon, a name and a description, alternating two background
 * selectors. A scrolling flag chooses how icons are fetched from IconCache: during a scroll the
 * lookup is made without the load listener, otherwise with it. Automatic refresh on change is
 * turned off, so callers must call notifyDataSetChanged after changing the list, and that call
 * also clears the scrolling flag.
 */
package com.sohu.gamecenter.player;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.model.Category;
import com.sohu.gamecenter.model.IDataItem;
import com.sohu.gamecenter.util.IconCache;

import java.util.ArrayList;

public class UserGameListAdapter extends ArrayAdapter<IDataItem> {

	private boolean SCROLLING = false;
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private IconCache.OnIconLoadCompleteListener mIconListener;
	private ArrayList<IDataItem> mItems;
	private Drawable mDefaultDrawable;

	public UserGameListAdapter(Context context,
			ArrayList<IDataItem> categories,
			IconCache.OnIconLoadCompleteListener listener) {
		super(context, 0, categories);
		mContext = context;
		// Changes to the shared list are not announced automatically.
		setNotifyOnChange(false);
		// Keeps the caller's list, and getCount reads it directly, so changes the caller makes to
		// it show up on the next refresh.
		mItems = categories;
		mIconListener = listener;
		mLayoutInflater = LayoutInflater.from(context);
		mDefaultDrawable = context.getResources().getDrawable(R.drawable.ic_default);
	}

	public void setScrollState(boolean scroll) {
		SCROLLING = scroll;
	}
	
	@Override
	public void notifyDataSetChanged() {
		// A refresh always ends scrolling mode, so the rows redrawn next fetch icons with the
		// listener.
		if(SCROLLING){
			SCROLLING = false;
		}
		super.notifyDataSetChanged();
	}

	
	@Override
	public int getCount() {
		return (mItems == null) ? 0 : mItems.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.list_item_category, null);
			
			vHolder = new ViewHolder();
			vHolder.iconImageView = (ImageView) convertView.findViewById(R.id.icon);
			vHolder.titleTextView = (TextView) convertView.findViewById(R.id.title);
			vHolder.descriptionView = (TextView) convertView.findViewById(R.id.description);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		
		// Even rows get one selector and odd rows the other, e.g. row 0 uses the even background
		// and row 3 the odd one.
		if (position % 2 == 0) {
			convertView.setBackgroundResource(R.drawable.list_item_bg_event_selector);
		} else {
			convertView.setBackgroundResource(R.drawable.list_item_bg_odd_selector);
		}
		
		// Every item must be a Category, or this cast throws.
		Category cat = (Category) getItem(position);
		Drawable iconDrawable = null;
		if(SCROLLING){
			iconDrawable = IconCache.get(mContext, cat.mIconUrl);
		}else{
			iconDrawable = getIconCachedDrawable(cat.mIconUrl);
		}
		
		// A missing or empty URL, or an icon not yet loaded, falls back to the shared default
		// drawable.
		if (iconDrawable == null) {
			vHolder.iconImageView.setImageDrawable(mDefaultDrawable);
			mDefaultDrawable.setCallback(null);
		} else {
			vHolder.iconImageView.setImageDrawable(iconDrawable);
			iconDrawable.setCallback(null);
		}
		
		vHolder.titleTextView.setText(cat.mName);
		vHolder.descriptionView.setText(cat.mDescription);
		
		return convertView;
	}
	
	private static class ViewHolder {
		ImageView iconImageView;
		TextView titleTextView;
		TextView descriptionView;
	}
	
	public Drawable getIconCachedDrawable(String iconUrl) {
		// An empty URL returns null without touching the cache; otherwise the registered listener
		// is passed along with the lookup.
		return TextUtils.isEmpty(iconUrl) ? null : IconCache.get(getContext().getApplicationContext(),
				iconUrl, mIconListener, true);
	}
}
