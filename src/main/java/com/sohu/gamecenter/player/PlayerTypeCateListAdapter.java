/*
 * Shows a list of ranking categories as a grouped box of rows, each with an icon and a name.
 * setData replaces the backing list and refreshes. getView picks each row's top, middle, bottom or
 * single background from its position, and loads the icon through IconCache.getWithCheck. A
 * per-row listener applies the icon only if the ImageView's tag still holds that URL. Tapping a
 * row opens PlayerRankingActivity with the category id and name when a user is logged in;
 * otherwise it shows a login toast.
 */
package com.sohu.gamecenter.player;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.model.App;
import com.sohu.gamecenter.model.IDataItem;
import com.sohu.gamecenter.util.IconCache;

import java.util.ArrayList;

/**
 * Rows come from mItems, not from the ArrayAdapter's own list, which the constructor leaves empty.
 */
public final class PlayerTypeCateListAdapter extends ArrayAdapter<IDataItem> {

    private Context context;

    private Drawable mDefaultDrawable;

    private LayoutInflater mInflater;

    /**
     * Set only by setData; until then it is null and getCount returns 0.
     */
    private ArrayList<App> mItems;

    public PlayerTypeCateListAdapter(Context c) {
        super(c, 0);
        context = c;
        setNotifyOnChange(false);
        mInflater = LayoutInflater.from(c);
        mDefaultDrawable = c.getResources().getDrawable(R.drawable.ic_default);
    }

    /**
     * Stores the given list as is and refreshes explicitly, since auto-notify is turned off in the
     * constructor.
     */
    public void setData(ArrayList<App> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_player_type,
                    null);
            vHolder = new ViewHolder();
            vHolder.frame_item = (LinearLayout) convertView
                    .findViewById(R.id.list_item_play_type_frameitem);
            vHolder.playerIcon = (ImageView) convertView
                    .findViewById(R.id.player_items_iv);
            vHolder.playerText = (TextView) convertView
                    .findViewById(R.id.player_itmes_text);
            convertView.setTag(vHolder);
        } else {
            vHolder = (ViewHolder) convertView.getTag();
        }
        // 设置背景
        if (mItems.size() == 1) {
            vHolder.frame_item
                    .setBackgroundResource(R.drawable.frame_layout_single_selector);
        } else {
            if (position == 0) {
                vHolder.frame_item
                        .setBackgroundResource(R.drawable.frame_layout_top_selector);
            } else {
                if (mItems.size() == position + 1) {
                    vHolder.frame_item
                            .setBackgroundResource(R.drawable.frame_layout_bottom_selector);
                } else {
                    vHolder.frame_item
                            .setBackgroundResource(R.drawable.frame_layout_mid_selector);
                }
            }
        }

        final App info = mItems.get(position);
        final ViewHolder holder = vHolder;
        // The URL is tagged on the view so a late load for a recycled row is dropped: the listener
        // checks the tag before setting the icon.
        vHolder.playerIcon.setTag(info.mIconUrl);
        // A null return leaves the default icon in place; the listener may replace it later if the
        // tag still matches.
        Drawable icon = IconCache.getWithCheck(getContext()
                .getApplicationContext(), info.mIconUrl,
                new IconCache.OnIconLoadCompleteListener() {
                    @Override
                    public void onLoadComplete(String iconUrl, boolean success,
                            Drawable icon) {
                        if (success && iconUrl != null
                                && iconUrl.equals(holder.playerIcon.getTag())) {
                            holder.playerIcon.setImageDrawable(icon);
                        }
                    }
                });
        if (icon == null) {
            vHolder.playerIcon.setImageDrawable(mDefaultDrawable);
            mDefaultDrawable.setCallback(null);
        } else {
            vHolder.playerIcon.setImageDrawable(icon);
            // Clears the callback setImageDrawable attached, so the cached drawable keeps no
            // reference to this row.
            icon.setCallback(null);
        }
        vHolder.playerText.setText(info.mName);

        vHolder.frame_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-in user id of 0 is treated as not logged in.
                if(UserInfoUtil.userInfo.mId != 0){
                    Intent it = new Intent(context, PlayerRankingActivity.class);
                    it.putExtra("rankingId", info.mId);
                    it.putExtra("rankingName", info.mName);
                    context.startActivity(it);
                }else{
                    Toast.makeText(context, R.string.please_login, Toast.LENGTH_SHORT).show();
                }
                
            }

        });
        return convertView;
    }

    private static class ViewHolder {
        LinearLayout frame_item;

        ImageView playerIcon;

        TextView playerText;
    }

}
