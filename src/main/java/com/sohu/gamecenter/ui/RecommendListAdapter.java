/*
 * Shows recommendation rows in a list, six image buttons per row, each row backed by a
 * RecommendItem whose entries fill the buttons. getView inflates one layout, collects its six
 * buttons into a ViewHolder and sizes them from the screen width value; bindData then fills them
 * on every call. Icons come from IconCache. While setScrollState(true) is in effect only the
 * memory cache is read. Otherwise a miss may start a background load whose result goes to the
 * listener given to the constructor. notifyDataSetChanged clears the scrolling flag first, and
 * every button shares the constructor's click listener.
 */
package com.sohu.gamecenter.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.model.IDataItem;
import com.sohu.gamecenter.model.RecommendItem;
import com.sohu.gamecenter.util.DensityUtil;
import com.sohu.gamecenter.util.IconCache;
import com.sohu.gamecenter.util.LogTag;

import java.util.ArrayList;

public class RecommendListAdapter extends ArrayAdapter<IDataItem> {
    private static final int MASK = 0x01;
    private static final int ITEM_TYPE_COUNT = 4;
    /**
     * Outer and inner spacing in pixels as chosen by setViewWidth; both stay 0 until the first row
     * is inflated.
     */
    private int elevenDp;
    private int sevenDp;
    /**
     * Value from DensityUtil.getDisplay, read once in the constructor; setViewWidth switches on
     * it.
     */
    private int width;
    /**
     * True while the list scrolls; bindData then only reads the memory cache and starts no loads.
     */
    private boolean SCROLLING = false;
    private LayoutInflater mLayoutInflater;
    private ArrayList<IDataItem> mItems;
    private IconCache.OnIconLoadCompleteListener mIconListener;
    private View.OnClickListener mOnClickListener;

    private Drawable mDefaultDrawableBig;
    private Drawable mDefaultDrawableSmall;
    /**
     * Reused across iterations of setViewWidth, but each button normally gets a fresh instance, so
     * margins set for one button do not carry over to the next.
     */
    private LinearLayout.LayoutParams layoutParams;

    private Activity context;

    public RecommendListAdapter(Activity context, ArrayList<IDataItem> items, IconCache.OnIconLoadCompleteListener listener, View.OnClickListener clickListener) {
        super(context, 0, items);
        this.context = context;
        // With auto-notify off, changes to the item list show only after notifyDataSetChanged is
        // called.
        setNotifyOnChange(false);
        // Same list handed to super; getCount and bindData read it directly.
        mItems = items;
        mIconListener = listener;
        mLayoutInflater = LayoutInflater.from(context);
        mOnClickListener = clickListener;

        Resources res = context.getResources();

        mDefaultDrawableBig = res.getDrawable(R.drawable.recomment_default_big);
        mDefaultDrawableSmall = res.getDrawable(R.drawable.recomment_default_small);

        width = DensityUtil.getDisplay(context);


    }

    public void setScrollState(boolean scroll) {
        SCROLLING = scroll;
    }

    @Override
    public void notifyDataSetChanged() {

        // Clearing the flag before notifying makes the rebinding pass use the loading path, so
        // rows drawn while scrolling can still get their icons.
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
        // The recycler keeps a pool per type, so a row only reuses a view last used at a position
        // with the same remainder mod 4; e.g. position 9 reuses views from positions 1, 5 or 13.
        return position % ITEM_TYPE_COUNT;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vHolder = null;
        if (convertView == null) {
            vHolder = new ViewHolder();
            // Inflated without a parent, so no parent layout params are applied to the row root.
            convertView = mLayoutInflater.inflate(
                    R.layout.list_item_recomment_icon, null);

            View imageView01 = convertView.findViewById(R.id.list_item_one_1);
            // The order of these adds fixes the indices used by setViewWidth and bindData: 0 to 2
            // come from the first group, 3 to 5 from the second.
            vHolder.mImageButton.add((ImageButton) imageView01.findViewById(R.id.recomment_item_1_btn));
            vHolder.mImageButton.add((ImageButton) imageView01.findViewById(R.id.recomment_item_2_btn));
            vHolder.mImageButton.add((ImageButton) imageView01.findViewById(R.id.recomment_item_3_btn));

            View imageView02 = convertView.findViewById(R.id.list_item_left_2);
            vHolder.mImageButton.add((ImageButton) imageView02.findViewById(R.id.recomment_item_1_btn));
            vHolder.mImageButton.add((ImageButton) imageView02.findViewById(R.id.recomment_item_2_btn));
            vHolder.mImageButton.add((ImageButton) imageView02.findViewById(R.id.recomment_item_3_btn));

            // Must run before the margin below, since it is what sets sevenDp.
            setViewWidth(vHolder.mImageButton);

            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // E.g. sevenDp 15 gives 45 / 2 = 22 px by integer division; one params object serves
            // both groups.
            llp.topMargin = sevenDp * 3 / 2;
            imageView01.setLayoutParams(llp);
            imageView02.setLayoutParams(llp);
            convertView.setTag(vHolder);

        } else {
            vHolder = (ViewHolder) convertView.getTag();
        }

        bindData(position, vHolder);

        return convertView;
    }

    /**
     * 根据屏幕的宽度来计算线性布局
     */
    private void setViewWidth(ArrayList<ImageButton> mImageButton) {
        LogTag.showTAG_e("recommendListadapter", width);
        // The exact values 720, 800, 1080 and 1280 pick fixed pixel inputs for px2dip; other
        // values above 1280 reuse the 1280 pair, and anything else gets the smallest pair.
        switch (width) {
            case 720:
                elevenDp = DensityUtil.px2dip(context, 17);
                sevenDp = DensityUtil.px2dip(context, 15);

                break;
            case 800:
            case 1080:
                elevenDp = DensityUtil.px2dip(context, 40);
                sevenDp = DensityUtil.px2dip(context, 35);
                break;
            case 1280:
                elevenDp = DensityUtil.px2dip(context, 55);
                sevenDp = DensityUtil.px2dip(context, 40);
                break;
            default:
                if (width > 1280) {
                    elevenDp = DensityUtil.px2dip(context, 55);
                    sevenDp = DensityUtil.px2dip(context, 40);
                } else {
                    elevenDp = DensityUtil.px2dip(context, 11);
                    sevenDp = DensityUtil.px2dip(context, 8);

                }
        }
        // Sizing happens only when all six buttons are present and a nonzero width is known.
        if (null != mImageButton && mImageButton.size() > 5 && width != 0) {
            // Three equal squares share a row with two outer and two inner gaps: if the margins
            // came out as 20 and 15 at width 720, widthView = (720 - 40 - 30) / 3 = 216.
            int widthView = (width - elevenDp * 2 - sevenDp * 2) / 3;

            for (int i = 0; i < mImageButton.size(); i++) {

                if (widthView > 0) {
                    layoutParams = new LinearLayout.LayoutParams(widthView, widthView);
                }

                ImageButton btn = mImageButton.get(i);

                // Buttons 0 to 2 get an outer gap, an inner gap, then an inner and an outer gap,
                // matching the formula above.
                switch (i) {
                    case 0:
                    case 3:
                        layoutParams.leftMargin = elevenDp;
                        layoutParams.rightMargin = 0;

                        break;
                    case 1:

                        layoutParams.leftMargin = sevenDp;
                        layoutParams.rightMargin = 0;
                        break;
                    case 2:
                        layoutParams.leftMargin = sevenDp;
                        layoutParams.rightMargin = elevenDp;
                        break;
                    case 4:
                        layoutParams.leftMargin = elevenDp;

                        // With the numbers above, 720 - 40 - 15 - 648 = 17.
                        layoutParams.topMargin = width - elevenDp * 2 - sevenDp - widthView * 3;

                        break;
                    case 5:
                        // Button 5 takes the width left after two outer gaps, one inner gap and
                        // one small square: 720 - 40 - 15 - 216 = 449 with the numbers above.
                        int widthMaxView = width - elevenDp * 2 - sevenDp - widthView;
                        if (widthView > 0) {
                            layoutParams = new LinearLayout.LayoutParams(widthMaxView, widthMaxView);
                        }
                        layoutParams.leftMargin = sevenDp;
                        layoutParams.rightMargin = elevenDp;


                        break;

                    default:
                        layoutParams.leftMargin = 0;
                        layoutParams.rightMargin = 0;
                        break;
                }
                btn.setLayoutParams(layoutParams);


            }

        }

    }

    /**
     * Hides the buttons past the item's entry count, then for each entry picks an icon or
     * placeholder and stores the entry and a flat index in the button's tags for the shared click
     * listener.
     */
    private void bindData(int position, ViewHolder vHolder) {

        RecommendItem item = ((RecommendItem) mItems.get(position));

        // E.g. an item with 4 entries hides buttons 4 and 5.
        for (int i = item.mItems.size(); i < 6; i++) {

            vHolder.mImageButton.get(i).setVisibility(View.GONE);

        }


        for (int i = 0; i < item.mItems.size(); i++) {

            Drawable defaultDrawable;
            // Button 5 is the large square, so it gets the large placeholder.
            if (i == 5) {
                defaultDrawable = mDefaultDrawableBig;
            } else {
                defaultDrawable = mDefaultDrawableSmall;
            }

            Drawable d = null;
            // While scrolling only the memory cache is checked, and no listener is registered.
            if (SCROLLING) {
                d = IconCache.getIcon(getContext().getApplicationContext(), item.mItems.get(i).mCommIconUrl, true);

            } else {
                d = getIconCachedDrawable(item.mItems.get(i).mCommIconUrl);
            }

            ImageButton btn = vHolder.mImageButton.get(i);
            // a recycled row may have hidden this button for a shorter item
            btn.setVisibility(View.VISIBLE);

            btn.setScaleType(ImageView.ScaleType.FIT_XY);
            // On a null result the button shows the placeholder.
            if (d != null) {
                btn.setImageDrawable(d);
                // Clears the callback that setImageDrawable just installed, so the drawable, which
                // lives on in the shared cache, keeps no link back to this button.
                d.setCallback(null);
            } else {
                btn.setImageDrawable(defaultDrawable);
            }
            btn.setTag(R.string.tag_first, item.mItems.get(i));
            // Flat index across rows: row 2, button 4 gives 2 * 6 + 4 = 16.
            btn.setTag(R.string.tag_second, position * 6 + i);
            btn.setOnClickListener(mOnClickListener);
        }


    }

    public Drawable getIconCachedDrawable(String uri) {
        // Passes true so the no-Wi-Fi icon setting applies; a miss may start a background load
        // reported to mIconListener.
        return TextUtils.isEmpty(uri) ? null : IconCache.get(getContext().getApplicationContext(), uri, mIconListener, true);

    }

    /**
     * Holds the six buttons of one inflated row in the order getView adds them.
     */
    private static class ViewHolder {
        public ArrayList<ImageButton> mImageButton = new ArrayList<ImageButton>();


    }


}
