/*
 * Shows classifies two per row, as a left and a right image button, each with a name beneath it
 * and an icon loaded by URL through the ImageLoader. Each button carries its classify's id and
 * name as tags and gets the one click listener passed in. Rows are inflated once and reused
 * through a tag holder, and each bind resets the layout params of both halves: a fixed height, a
 * bottom margin and, for the first row only, a top margin. Automatic refresh after list edits is
 * off, so changes appear only through notifyDataSetChanged, which also clears the scrolling flag.
 */
package com.sohu.gamecenter.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.model.Classify;
import com.sohu.gamecenter.model.IDataItem;
import com.sohu.gamecenter.util.DensityUtil;
import com.sohu.imageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Display classify listView. Each item shows two classifies, each with its
 * icon and name; the id and name are kept as tags on the icon.
 */
public class ClassifyListAdapter extends ArrayAdapter<IDataItem> {
    /**
     * Six view types make the list recycle a row only into positions with the same remainder
     * modulo 6.
     */
    private static final int ITEM_TYPE_COUNT = 6;
    private ArrayList<IDataItem> mItems;
    private LayoutInflater mLayoutInflater;
    private Drawable mDefaultDrawable;
    private boolean SCROLLING = false;
    private ImageLoader imageLoader;
    private View.OnClickListener mOnClickListener;
    private int height;
    private Activity context;

    public ClassifyListAdapter(Activity context,
                               ArrayList<IDataItem> items, ImageLoader imageLoader,
                               View.OnClickListener onClickListener, int height) {
        super(context, 0, items);
        // Edits made through ArrayAdapter's add, insert or remove won't refresh the list until
        // notifyDataSetChanged is called.
        setNotifyOnChange(false);

        mItems = items;
        this.height = height;
        this.imageLoader = imageLoader;
        mLayoutInflater = LayoutInflater.from(context);
        mOnClickListener = onClickListener;
        this.context = context;
        mDefaultDrawable = context.getResources().getDrawable(
                R.drawable.game_category_default);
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
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public int getViewTypeCount() {
        return ITEM_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 7 maps to type 1, so its row can come only from a view released by positions 1,
        // 13 and so on.
        return position % ITEM_TYPE_COUNT;
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so ids don't stay tied to an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vHolder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(
                    R.layout.list_item_two_image, null);
            vHolder = new ViewHolder();

            vHolder.leftImageView = (ImageButton) convertView
                    .findViewById(R.id.list_item_left_image);
            vHolder.leftTextView = (TextView) convertView
                    .findViewById(R.id.list_item_left_text);
            vHolder.rightImageView = (ImageButton) convertView
                    .findViewById(R.id.list_item_right_image);
            vHolder.rightTextView = (TextView) convertView
                    .findViewById(R.id.list_item_right_text);

            RelativeLayout rlrt = (RelativeLayout) convertView
                    .findViewById(R.id.down_cata_rl_rt);
            RelativeLayout rlLt = (RelativeLayout) convertView
                    .findViewById(R.id.down_cata_rl_lt);

            // Margins are applied when the row is first inflated and again when it is recycled,
            // so a reused row does not keep the margins of the position it was created for.
            setThisViewAdaptive(rlrt, rlLt, position);

            convertView.setTag(vHolder);
        } else {
            vHolder = (ViewHolder) convertView.getTag();
            setThisViewAdaptive((RelativeLayout) convertView.findViewById(R.id.down_cata_rl_rt),
                    (RelativeLayout) convertView.findViewById(R.id.down_cata_rl_lt), position);
        }

        // Each item must be a Classify holding both halves of the row; any other IDataItem type
        // throws ClassCastException here.
        Classify clf = (Classify) getItem(position);

        vHolder.leftImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        vHolder.rightImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageLoader.displayImage(clf.mLeftIconUrl, vHolder.leftImageView);
        imageLoader.displayImage(clf.mRightIconUrl, vHolder.rightImageView);

        vHolder.leftTextView.setText(clf.mLeftName);
        vHolder.rightTextView.setText(clf.mRightName);

        // The id and name are stored on the button itself under two resource-keyed tags, because
        // the same listener is set on both buttons of every row.
        vHolder.leftImageView.setTag(R.string.tag_first, clf.mLeftId);
        vHolder.leftImageView.setTag(R.string.tag_second, clf.mLeftName);
        vHolder.leftImageView.setOnClickListener(mOnClickListener);

        vHolder.rightImageView.setTag(R.string.tag_first, clf.mRightId);
        vHolder.rightImageView.setTag(R.string.tag_second, clf.mRightName);
        vHolder.rightImageView.setOnClickListener(mOnClickListener);
        return convertView;
    }

    private static class ViewHolder {
        ImageButton leftImageView;
        TextView leftTextView;
        ImageButton rightImageView;
        TextView rightTextView;
    }

    /**
     * 根据是第几个item来确定是否设置margin-top
     */
    private void setThisViewAdaptive(RelativeLayout rlrt, RelativeLayout rlLt,
                                     int position) {
        // Width is MATCH_PARENT with weight 1, and the height is the value passed in at
        // construction. One params object is shared by both halves, so they always get identical
        // size and margins.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, height, 1);
        // 10 dp is converted to pixels for the current screen density.
        layoutParams.bottomMargin = DensityUtil.dip2px(context, 10);
        // Only position 0 gets a top margin, which leaves a gap above the first row. Each call
        // builds a fresh params object, so a recycled row from position 0 loses that margin when
        // it is bound elsewhere.
        if (position == 0) {
            layoutParams.topMargin = DensityUtil.dip2px(context, 10);
        }
        rlrt.setLayoutParams(layoutParams);
        rlLt.setLayoutParams(layoutParams);
    }
}
