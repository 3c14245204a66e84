/*
 * Shows a list of categories, each row holding an icon loaded by URL through the ImageLoader, a
 * name and a description. Row backgrounds alternate between even and odd rows. Rows are inflated
 * once and reused through a tag holder. Automatic refresh after list edits is switched off, so
 * changes appear only when notifyDataSetChanged is called, which also clears the flag set by
 * setScrollState.
 */
package com.sohu.gamecenter.ui;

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

/**
 * Display category listView. Each item displays the category's icon, name
 * and description.
 */
public class CategoryListAdapter extends ArrayAdapter<IDataItem> {
    private ArrayList<IDataItem> mItems;
    private LayoutInflater mLayoutInflater;
    private Drawable mDefaultDrawable;
    private boolean SCROLLING = false;
    private ImageLoader imageLoader;

    public CategoryListAdapter(Context context,
            ArrayList<IDataItem> items, ImageLoader imageLoader) {
        super(context, 0, items);
        // With this off, ArrayAdapter's add, insert and remove don't refresh the view by
        // themselves, so callers must call notifyDataSetChanged afterwards.
        setNotifyOnChange(false);

        mItems = items;
        this.imageLoader = imageLoader;
        mLayoutInflater = LayoutInflater.from(context);
        mDefaultDrawable = context.getResources().getDrawable(
                R.drawable.ic_default);
    }

    public void setScrollState(boolean scrolling) {
        SCROLLING = scrolling;
    }

    @Override
    public void notifyDataSetChanged() {
        if (SCROLLING) {
            SCROLLING = false;
        }

        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Counts the list given at construction, and a null list yields zero rows.
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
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

        // Even positions get the even selector and odd positions the odd one; for example,
        // position 3 gives 3 % 2 = 1, which picks the odd selector. The background is set on every
        // call because a recycled row may come from a position of the other parity.
        if (position % 2 == 0) {
            convertView
                    .setBackgroundResource(R.drawable.list_item_bg_event_selector);
        } else
            convertView
                    .setBackgroundResource(R.drawable.list_item_bg_odd_selector);

        // The cast requires every item in the list to be a Category; any other IDataItem throws
        // ClassCastException here.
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
