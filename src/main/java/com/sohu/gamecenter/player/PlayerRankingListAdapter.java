/*
 * Renders a ranked list of users as rows showing a rank badge or number, an avatar, the nickname,
 * gender, signature, a description and a follow button. getView inflates or reuses a row through a
 * ViewHolder, and bindData fills it from mItems at that position. setScrollState switches avatar
 * loading between a listener-free IconCache lookup during scrolling and getIconCachedDrawable
 * otherwise; notifyDataSetChanged clears that flag. Tapping the follow icon changes the entry's
 * follow state in place, registers an addAttention request with CacheManager and reports the
 * change through GlobalUtil. Tapping a row for another user opens UserInfoActivity.
 */
package com.sohu.gamecenter.player;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.api.RequestInfoFactory;
import com.sohu.gamecenter.cache.CacheManager;
import com.sohu.gamecenter.cache.RequestInfo;
import com.sohu.gamecenter.player.model.UserInfo;
import com.sohu.gamecenter.util.GlobalUtil;
import com.sohu.gamecenter.util.IconCache;

import java.util.ArrayList;

public class PlayerRankingListAdapter extends ArrayAdapter<UserInfo> {
    /**
     * The same list handed to the ArrayAdapter superclass; count and binding read it, and follow
     * clicks change its entries in place.
     */
    private ArrayList<UserInfo> mItems;

    /**
     * Set by the caller through setScrollState; while true, bindData fetches avatars without the
     * completion listener.
     */
    private boolean SCROLLING = false;

    private Drawable mDefaultDrawable;

    private LayoutInflater mLayoutInflater;

    private Context mContext;

    /**
     * Passed to IconCache only when not scrolling, so the owner is told when an avatar finishes
     * loading.
     */
    private IconCache.OnIconLoadCompleteListener mIconListener;
    private CacheManager mCacheManager;
    /**
     * Shown on the viewer's own row, passed to GlobalUtil.changedUserAtten and sent as an extra to
     * UserInfoActivity.
     */
    private String ranKingName;
    /**
     * bindData installs this list's item click listener.
     */
    private ListView mListView;

    public PlayerRankingListAdapter(Context context, ArrayList<UserInfo> items,
            IconCache.OnIconLoadCompleteListener l, String rank_name, ListView list) {
        super(context, 0, items);
        // Layout id 0 is passed to super because getView inflates its own row. Auto-notify is off,
        // so changes made through ArrayAdapter methods show only after notifyDataSetChanged.
        setNotifyOnChange(false);
        mItems = items;
        mIconListener = l;
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        mListView=list;

        mDefaultDrawable = context.getResources()
                .getDrawable(R.drawable.user_icon_default);
        mCacheManager = CacheManager.getInstance(mContext);
        ranKingName=rank_name;
    }

    public void setScrollState(boolean scrolling) {
        this.SCROLLING = scrolling;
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
        // A null list counts as empty instead of throwing.
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vHolder;
        // New rows look up their child views once and store them in the tag; recycled rows reuse
        // the holder and skip findViewById.
        if (convertView == null) {
            vHolder = new ViewHolder();
            convertView = mLayoutInflater.inflate(
                    R.layout.list_item_player_ranking, null);
            vHolder.sort = (TextView) convertView
                    .findViewById(R.id.player_ranking_sort);
            vHolder.icon = (ImageView) convertView
                    .findViewById(R.id.user_fans_nick_icon_iv);
            vHolder.nickName = (TextView) convertView
                    .findViewById(R.id.user_fans_nick_name_tx);
            vHolder.gender = (ImageView) convertView
                    .findViewById(R.id.user_fans_gender_iv);
            vHolder.attentionIv = (ImageView) convertView
                    .findViewById(R.id.user_fans_attention_btn);
            vHolder.signaturetx = (TextView) convertView
                    .findViewById(R.id.user_fans_signature_tx);
            vHolder.destx = (TextView) convertView
                    .findViewById(R.id.player_ranking_des);
            vHolder.nametx = (TextView) convertView
                    .findViewById(R.id.player_ranking_name);

            convertView.setTag(vHolder);
        } else {
            vHolder = (ViewHolder) convertView.getTag();
        }
        bindData(position, vHolder);
        return convertView;
    }

    private void bindData(final int position, final ViewHolder vHolder) {
        UserInfo info = mItems.get(position);
        Drawable icon = null;
        // During scrolling IconCache.getIcon is called with no listener. Otherwise
        // getIconCachedDrawable returns null for an empty URL and registers mIconListener.
        if (SCROLLING) {
            icon = IconCache.getIcon(getContext().getApplicationContext(),
                    info.mIconUrl, true);
        } else {
            icon = getIconCachedDrawable(info.mIconUrl);
        }
        if (icon == null) {
            vHolder.icon.setImageDrawable(mDefaultDrawable);
            // setImageDrawable sets the ImageView as the drawable's callback; clearing it here
            // leaves the shared default drawable with no reference to this row.
            mDefaultDrawable.setCallback(null);
        } else {
            vHolder.icon.setImageDrawable(icon);
            icon.setCallback(null);
        }
        vHolder.nickName.setText(info.mNickName);

        // Ranks 1 to 3 get medal backgrounds and no text. Other ranks up to 1000, including zero
        // or negative values, print the number; anything above prints a cap. For example mSort 57
        // shows "57" and 1500 shows "1000+".
        if (info.mSort <= 1000) {
            switch (info.mSort) {
                case 1:
                    // The text is cleared because a recycled row may still hold a number from an
                    // earlier binding.
                    vHolder.sort.setText("");
                    vHolder.sort
                            .setBackgroundResource(R.drawable.ranking_first);
                    break;
                case 2:
                    vHolder.sort.setText("");
                    vHolder.sort
                            .setBackgroundResource(R.drawable.ranking_second);
                    break;
                case 3:
                    vHolder.sort.setText("");
                    vHolder.sort
                            .setBackgroundResource(R.drawable.ranking_thired);
                    break;
                default:
                    // The background is reset because a recycled row may still carry a medal.
                    vHolder.sort.setBackgroundResource(0);
                    vHolder.sort.setText("" + info.mSort);
            }

        } else {
            vHolder.sort.setBackgroundResource(0);
            vHolder.sort.setText("1000+");

        }
        vHolder.signaturetx.setText(info.mSign);
        vHolder.destx.setText(info.mDes);
        
        vHolder.nametx.setText(ranKingName);
        // The viewer's own row shows the ranking name and hides the follow button; every other row
        // shows the button and hides the name.
        if ( true == info.mIsMe) {
            vHolder.nametx.setText(ranKingName);
            vHolder.nametx.setVisibility(View.VISIBLE);
            vHolder.attentionIv.setVisibility(View.GONE);
        } else {
            vHolder.attentionIv.setVisibility(View.VISIBLE);
            vHolder.nametx.setVisibility(View.GONE);
        }
        // mSex 0 shows the male icon; any other value shows the female icon.
        if(info.mSex==0){
            vHolder.gender.setImageResource(R.drawable.social_sex_man);
        }else{
            vHolder.gender.setImageResource(R.drawable.social_sex_female);
        }
        // The follow button is also hidden when the row's id matches the logged-in user's id, even
        // if mIsMe is false.
        if(info.mId== UserInfoUtil.userInfo.mId){
            vHolder.attentionIv.setVisibility(View.GONE);
        }
        

        // States 0 and 1 map to not-followed and followed, while 2 and 3 share one icon. Any other
        // value leaves the image from the row's previous binding.
        switch (info.mAtte) {
        case 0:
            vHolder.attentionIv.setImageResource(R.drawable.user_fans_off_atten);
            break;
        case 1:
            vHolder.attentionIv.setImageResource(R.drawable.user_fans_attens);
            break;
        case 2:
            vHolder.attentionIv
                    .setImageResource(R.drawable.user_fans_n_attens);
            break;
        case 3:
            vHolder.attentionIv
                    .setImageResource(R.drawable.user_fans_n_attens);
            break;
        
        }

        // The entry is read at click time. Only state 2 (becomes 1) and state 3 (becomes 0) react;
        // each updates the icon at once and sends the request. Other states ignore the click.
        vHolder.attentionIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                switch (mItems.get(position).mAtte) {
                case 2:
                    mItems.get(position).mAtte = 1;
                    vHolder.attentionIv
                            .setImageResource(R.drawable.user_fans_attens);
                    // The request pairs the logged-in user's id with the target's id. It is
                    // registered under 0 with a null third argument, so no response is handled
                    // here.
                    RequestInfo requestInfo = RequestInfoFactory.addAttention(
                            mContext,
                            UserInfoUtil.userInfo.mId, mItems.get(position).mId);
                    mCacheManager.register(
                            0,
                            requestInfo, null);
                    GlobalUtil.changedUserAtten(mContext, ranKingName,mItems.get(position));
                    break;
                case 3:
                    mItems.get(position).mAtte = 0;
                    vHolder.attentionIv
                            .setImageResource(R.drawable.user_fans_off_atten);
                    RequestInfo requestInfom = RequestInfoFactory.addAttention(
                            mContext, UserInfoUtil.userInfo.mId,
                            mItems.get(position).mId);
                    mCacheManager.register(
                            0,
                            requestInfom, null);
                    GlobalUtil.changedUserAtten(mContext,ranKingName, mItems.get(position));
                    break;
                
                default:
                    break;
                }

            }
        });
        
        // The whole list's listener is replaced on every bind; each copy behaves the same and uses
        // the clicked position, which shadows the bound one.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Tapping the viewer's own entry does nothing.
                if(mItems.get(position).mId != UserInfoUtil.userInfo.mId){
                Intent intent = new Intent(mContext,
                        UserInfoActivity.class);
                intent.putExtra("userId", mItems.get(position).mId);
                intent.putExtra("userName", mItems.get(position).mNickName);
                intent.putExtra("ranKingName", ranKingName);
                mContext.startActivity(intent);
                }
                
            }
            
        });
        
    }

    private class ViewHolder {
        public TextView nametx, sort;

        public ImageView gender;

        public ImageView icon;

        public TextView nickName;

        public TextView signaturetx;
        
        public TextView destx;

        public ImageView attentionIv;
    }

    /**
     * Returns null for a null or empty URL, which makes bindData show the default avatar.
     * Otherwise it asks IconCache with mIconListener.
     */
    public Drawable getIconCachedDrawable(String iconUrl) {
        return TextUtils.isEmpty(iconUrl) ? null : IconCache.get(getContext()
                .getApplicationContext(), iconUrl, mIconListener, true);
    }
}
