/*
 * Shows a list of games, each row an icon and a name, with a framed background chosen by the row's
 * place in the list. setData swaps in the list and refreshes, and getView reuses rows through a
 * ViewHolder. Tapping a row checks the stored login at that moment. It then either opens
 * PlayerRankingActivity with the game's id and name or shows a login toast.
 */
package com.sohu.gamecenter.player.PlayerRel;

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
import com.sohu.gamecenter.player.PersonalInfo.UserInfoUtil;
import com.sohu.gamecenter.player.model.UserInfo;
import com.sohu.imageloader.core.ImageLoader;

import java.util.ArrayList;

public final class PlayerTypeCateListAdapter extends ArrayAdapter<IDataItem> {

    private ArrayList<App> mItems;

    private ImageLoader imageLoader;
    private Context context;

    private LayoutInflater mInflater;

    private Drawable mDefaultDrawable;

    public PlayerTypeCateListAdapter(Context pContext, ImageLoader imageLoader) {
        // The superclass is given no items, so the count and the rows come from mItems alone.
        super(pContext, 0);
        context = pContext;
        setNotifyOnChange(false);
        this.imageLoader = imageLoader;
        mInflater = LayoutInflater.from(pContext);
        mDefaultDrawable = pContext.getResources().getDrawable(R.drawable.ic_default);
    }

    /**
     * Keeps the caller's list reference itself, so later changes to that list show on the next
     * notify.
     */
    public void setData(ArrayList<App> pItems) {
        this.mItems = pItems;
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // mItems is null until setData is called, and the count of 0 keeps getView from being
        // asked for rows.
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vHolder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_player_type, null);
            vHolder = new ViewHolder();
            vHolder.frame_item = (LinearLayout) convertView.findViewById(R.id.list_item_play_type_frameitem);
            vHolder.playerIcon = (ImageView) convertView.findViewById(R.id.player_items_iv);
            vHolder.playerText = (TextView) convertView.findViewById(R.id.player_itmes_text);
            convertView.setTag(vHolder);
        } else {
            vHolder = (ViewHolder) convertView.getTag();
        }
        // A lone row gets the single frame. Otherwise the first row gets the top frame, the last
        // gets the bottom frame and the rest get the middle one. For 3 items, positions 0, 1 and 2
        // get top, middle and bottom. The size check comes first so a one-item list is not drawn
        // as a top row.
        if (mItems.size()==1) {
        	vHolder.frame_item.setBackgroundResource(R.drawable.frame_layout_single_selector);
		} else if (position == 0) {
			vHolder.frame_item.setBackgroundResource(R.drawable.frame_layout_top_selector);
		}else if (mItems.size() == position+1) {
			vHolder.frame_item.setBackgroundResource(R.drawable.frame_layout_bottom_selector);
		}else {
			vHolder.frame_item.setBackgroundResource(R.drawable.frame_layout_mid_selector);
		}
        
        final App info = mItems.get(position);
        // The default icon is set first so a reused row does not show the previous game's icon
        // while the new one loads.
        vHolder.playerIcon.setImageResource(R.drawable.ic_default); // 暂时加载默认图标
        imageLoader.displayImage(info.mIconUrl, vHolder.playerIcon);
        vHolder.playerText.setText(info.mName);
        
        vHolder.frame_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Login is read at click time, so logging in after the list was drawn takes effect
				// without a refresh. A null user or id 0 counts as logged out.
				UserInfo userInfo = UserInfoUtil.getUserInfo(context);
				if (userInfo != null && userInfo.mId != 0L) {
					Intent intent = new Intent(context, PlayerRankingActivity.class);
					intent.putExtra("rankingId", info.mId);
					intent.putExtra("rankingName", info.mName);
					context.startActivity(intent);
				}else {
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
