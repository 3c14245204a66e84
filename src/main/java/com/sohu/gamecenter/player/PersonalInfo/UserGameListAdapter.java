/*
 * Lists game categories from an IDataItem list shared with the ArrayAdapter superclass.
 * setNotifyOnChange(false) means changes made through the adapter appear only once
 * notifyDataSetChanged is called. getView reuses rows through ViewHolder, stripes them with two
 * background selectors by position parity, and fills icon, name and description from each item,
 * which must be a Category.
 */
package com.sohu.gamecenter.player.PersonalInfo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.model.Category;
import com.sohu.gamecenter.model.IDataItem;
import com.sohu.imageloader.core.ImageLoader;

import java.util.ArrayList;

public class UserGameListAdapter extends ArrayAdapter<IDataItem> {
    private Context mContext;
    private ArrayList<IDataItem> mItems;
    private LayoutInflater mLayoutInflater;
    private ImageLoader imageLoader;
    private Drawable mDefaultDrawable;
    
    //scrolling object
    private boolean SCROLLING = false ;
    
    public UserGameListAdapter(final Context context,
	    final ArrayList<IDataItem> items, final ImageLoader imageLoader) {
	super(context, 0, items);
	mContext = context;
	// With auto-notify off, add or remove calls on the adapter do not redraw the list until
	// notifyDataSetChanged is called.
	setNotifyOnChange(false);
	mItems = items;
	this.imageLoader = imageLoader;
	mLayoutInflater = LayoutInflater.from(context);	
	mDefaultDrawable = context.getResources().getDrawable(R.drawable.ic_default);
        
    }
    
    //- - - - - - - - - - - - - - - - - - - - - - - -
    // Public Steps
    //- - - - - - - - - - - - - - - - - - - - - - - -    
    public void setScrollState(final boolean scrolling){
	SCROLLING = scrolling;
    }

    /**
     * Clears the scrolling flag before the refresh.
     */
    public void notifyDataSetChanged() {
	if (SCROLLING){
	    SCROLLING = false ;
	}
	super.notifyDataSetChanged();
    }


    public int getCount() {
	// Counts from mItems, the same list given to super, and returns 0 when it is null.
	return mItems == null ? 0 : mItems.size();
    }

    public View getView(final int position, View convertView,
	    final ViewGroup parent) {
	ViewHolder vHolder;
	if (convertView == null) {
	    convertView = mLayoutInflater.inflate(R.layout.list_item_category,
		    null);
	    vHolder = new ViewHolder();
	    vHolder.iconImageView = (ImageView) convertView
		    .findViewById(R.id.icon);
	    vHolder.titleTextView = (TextView) convertView
		    .findViewById(R.id.title);
	    vHolder.descriptionView = (TextView) convertView
		    .findViewById(R.id.description);
	    convertView.setTag(vHolder);
	} else {
	    vHolder = (ViewHolder) convertView.getTag();
	}
	// 设置间隔颜色
	if (position % 2 == 0) {
	    // Even positions (0, 2, …) take this selector and odd ones the other, giving striped rows.
	    convertView.setBackgroundResource(R.drawable.list_item_bg_event_selector);
	} else {
	    convertView.setBackgroundResource(R.drawable.list_item_bg_odd_selector);
	}
	
	// Every item must be a Category; any other IDataItem makes this cast throw.
	Category cat = (Category) getItem(position);
	imageLoader.displayImage(cat.mIconUrl, vHolder.iconImageView);
	vHolder.titleTextView.setText(cat.mName);
	vHolder.descriptionView.setText(cat.mDescription);
	return convertView;
    }

    private static class ViewHolder {
	ImageView iconImageView;
	TextView titleTextView;
	TextView descriptionView;
    }

}
