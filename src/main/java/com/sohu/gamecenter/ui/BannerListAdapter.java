/*
 * Supplies a banner with app images and reports a huge count, so the same few apps repeat as the
 * banner scrolls. getView inflates a row or reuses one through its tag holder. bindData maps the
 * large position onto the real list with a modulo and then loads that app's icon URL through the
 * shared ImageLoader. setData swaps in a new list, treating null as empty, and triggers a refresh.
 */
package com.sohu.gamecenter.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.model.App;
import com.sohu.gamecenter.util.DensityUtil;
import com.sohu.imageloader.core.DisplayImageOptions;
import com.sohu.imageloader.core.ImageLoader;
import com.sohu.imageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;

public final class BannerListAdapter extends ArrayAdapter<App> {
    private Activity activity;
    private ArrayList<App> mItems;
    private LayoutInflater listContainer;
    private ImageLoadingListener imageLoadingListener;
    private DisplayImageOptions options;
    private int height;
    private int width;
    private ImageLoader imageLoader;

    public BannerListAdapter(Activity context, ArrayList<App> items,
                             int height, ImageLoader imageLoader) {
        super(context, 0, items);
        activity = context;
        mItems = items;
        this.height = height;

        // This width is read once here, so every banner image keeps it for the adapter's lifetime.
        width = DensityUtil.getDisplay(activity);
        listContainer = LayoutInflater.from(context);
        this.imageLoader = imageLoader;
    }

    public void setData(ArrayList<App> apps) {
        if (apps == null) {
            // Null becomes an empty list so that getItemCount and getCount report zero instead of
            // failing.
            mItems = new ArrayList<App>();
        } else {
            mItems = apps;
        }
        notifyDataSetChanged();
    }

    public int getItemCount() {
        return mItems != null ? mItems.size() : 0;
    }

    /**
     * Reports a practically endless count so the banner can scroll in a loop, or zero when
     * there are no apps.
     */
    @Override
    public int getCount() {
        return getItemCount() == 0 ? 0 : Integer.MAX_VALUE;
    }

    /**
     * Reads the apps that setData last gave, not the list the adapter was built with.
     */
    @Override
    public App getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vHolder = null;

        if (convertView == null) {
            vHolder = new ViewHolder();
            convertView = listContainer.inflate(R.layout.list_item_start_banner_iv, null);
            vHolder.imageView = (ImageView) convertView
                    .findViewById(R.id.start_gallery_iv);

            convertView.setTag(vHolder);
        } else {
            vHolder = (ViewHolder) convertView.getTag();
        }
        bindData(position, vHolder);

        return convertView;
    }

    private void bindData(int position, ViewHolder vHolder) {
        // The modulo folds the virtual position onto the real list: with 3 apps, position 7 gives
        // 7 % 3 = 1, which is the second app. getCount reports zero for an empty list, so no rows
        // are requested then.
        App app = mItems.get(position % getItemCount());
        // Size is set on every bind to the stored width and the given height. FIT_XY then
        // stretches the image to fill that box regardless of its aspect ratio.
        vHolder.imageView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        vHolder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageLoader.displayImage(app.mCommIconUrl, vHolder.imageView);
    }

    class ViewHolder {
        public ImageView imageView;
    }
}
