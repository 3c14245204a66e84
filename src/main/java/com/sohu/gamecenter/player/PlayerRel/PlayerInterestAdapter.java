/*
 * List adapter that shows players with avatar, nickname, gender icon, signature and description,
 * plus a follow-state button. Rows are recycled through a ViewHolder kept as the view tag, and
 * each bind resets the avatar to the default before handing the icon URL to the supplied image
 * loader. Tapping the follow button changes the item's mAtte locally, sends an addAttention
 * request through the cache manager and broadcasts the change. Tapping a row opens that player's
 * info screen unless it is the current user, who is read once in the constructor and compared by
 * id.
 */
package com.sohu.gamecenter.player.PlayerRel;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.api.RequestInfoFactory;
import com.sohu.gamecenter.cache.CacheManager;
import com.sohu.gamecenter.cache.RequestInfo;
import com.sohu.gamecenter.player.PersonalInfo.UserInfoActivity;
import com.sohu.gamecenter.player.PersonalInfo.UserInfoUtil;
import com.sohu.gamecenter.player.model.UserInfo;
import com.sohu.gamecenter.util.GlobalUtil;
import com.sohu.imageloader.core.ImageLoader;

import java.util.ArrayList;

public class PlayerInterestAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	private ArrayList<UserInfo> mItems;

	private Drawable mDefaultDrawable;
	private ImageLoader imageLoader;
	/**
	 * Set from outside through setScrollState and cleared by every notifyDataSetChanged.
	 */
	private boolean SCROLLING = false;

	private Context mContext; // 上下文
	private CacheManager mCacheManager;
	private UserInfo userInfo;
	private ListView mListView;
	private String rankingName;


	/**
	 * 构造函数 创建一个PlayerInterestAdapter
	 * 
	 * @param context
	 *            ，该列表的上下文;该Adapter的父Activity
	 * @param imageLoader
	 *            ，加载用户头像的图片加载器
	 * @param listView
	 *            ，显示该Adapter的列表
	 * @param rankingName
	 *            ，排行榜名称
	 */
	public PlayerInterestAdapter(Context context,
			ImageLoader imageLoader, ListView listView,String rankingName) {
		this.imageLoader = imageLoader;
		mLayoutInflater = LayoutInflater.from(context);
		mContext = context;
		mListView =listView;
		this.rankingName = rankingName;
		// Starts with an empty list, so getCount and setData work before any data arrives.
		if (mItems == null) {
			mItems = new ArrayList<UserInfo>();
		}
		// The current user is captured once here; getView uses its id to hide the follow button on
		// the user's own row and to gate follow taps behind login.
		userInfo = UserInfoUtil.getUserInfo(context);
		mDefaultDrawable = context.getResources().getDrawable(
				R.drawable.user_icon_default);
		mCacheManager = CacheManager.getInstance(mContext);

	}

	public void setScrollState(boolean s) {
		SCROLLING = s;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.BaseAdapter#notifyDataSetChanged()
	 */
	@Override
	public void notifyDataSetChanged() {
		if (SCROLLING)
			SCROLLING = false;
		super.notifyDataSetChanged();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.size();
	}

	/**
	 * A null list clears the items, while a non-null list is appended to the current ones instead
	 * of replacing them: with 3 items, setData of a 2-item list leaves 5. Either way the list is
	 * refreshed.
	 */
	public void setData(ArrayList<UserInfo> userlist) {
		if (userlist == null) {
			mItems = new ArrayList<UserInfo>();
		} else {
			for (UserInfo userInfo : userlist) {
				mItems.add(userInfo);
			}
		}
		notifyDataSetChanged();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// Position doubles as the id, so ids are not stable when items change.
		return position;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(
					R.layout.list_item_player_interest, null);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.user_fans_nick_icon_iv);
			holder.nickName = (TextView) convertView
					.findViewById(R.id.user_fans_nick_name_tx);
			holder.gender = (ImageView) convertView
					.findViewById(R.id.user_fans_gender_iv);
			holder.attentionIv = (ImageView) convertView
					.findViewById(R.id.user_fans_attention_btn);
			holder.signaturetx = (TextView) convertView
					.findViewById(R.id.user_fans_signature_tx);
			holder.dectx = (TextView) convertView
					.findViewById(R.id.player_ranking_des);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		UserInfo info = mItems.get(position);
		// Resetting to the default first keeps a recycled row from showing the previous player's
		// avatar while the new one loads.
		holder.icon.setImageResource(R.drawable.user_icon_default);
		imageLoader.displayImage(info.mIconUrl, holder.icon);
		holder.nickName.setText(info.mNickName);
		holder.signaturetx.setText(info.mSign);
		holder.dectx.setText(info.mDes);
		
		// mSex 0 shows the male icon; any other value shows the female icon.
		if(info.mSex == 0){
			holder.gender.setImageResource(R.drawable.social_sex_man);
		}else{
			holder.gender.setImageResource(R.drawable.social_sex_female);
		}
		
		if (info.mId == userInfo.mId) {
			holder.attentionIv.setVisibility(View.GONE);
		} else {
			holder.attentionIv.setVisibility(View.VISIBLE);
		}
		
		// States 0 and 1 each have an icon while 2 and 3 share one; any other value keeps whatever
		// icon the recycled view already had.
		switch (info.mAtte) {
		case 0:
			holder.attentionIv.setImageResource(R.drawable.user_fans_off_atten);
			break;
		case 1:
			holder.attentionIv.setImageResource(R.drawable.user_fans_attens);
			break;
		case 2:
			holder.attentionIv.setImageResource(R.drawable.user_fans_n_attens);
			break;
		case 3:
			holder.attentionIv.setImageResource(R.drawable.user_fans_n_attens);
			break;
		default:
			break;
		}
		
		holder.attentionIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {


				// mAtte is read again at click time. Only states 2 and 3 react, and only with a
				// logged-in user: 2 becomes 1 and 3 becomes 0, the icon is swapped, and the same
				// addAttention request is sent in both cases. The change is then recorded under
				// rankingName and broadcast. States 0 and 1 do nothing.
				switch (mItems.get(position).mAtte) {
				case 1:

					break;
				case 2:
					if (0 == userInfo.mId) {
						Toast.makeText(mContext, R.string.please_login,
								Toast.LENGTH_LONG).show();
					} else {
						mItems.get(position).mAtte = 1;
						holder.attentionIv.setImageResource(R.drawable.user_fans_attens);
						RequestInfo requestInfo = RequestInfoFactory
								.addAttention(mContext, userInfo.mId,
										mItems.get(position).mId);
						// Registered with notify id 0 and no listener, so this adapter does
						// nothing with the response.
						mCacheManager.register(0, requestInfo, null);
						GlobalUtil.changedUserAtten(mContext,rankingName,mItems.get(position));
						GlobalUtil.broadcastAtteStateChange(mContext, mItems
								.get(position).mId,mItems
								.get(position).mAtte);
					}
					break;
				case 0:

					break;
				case 3:

					if(0 == userInfo.mId){
						Toast.makeText(mContext, R.string.please_login,
								Toast.LENGTH_LONG).show();
					}else{
					mItems.get(position).mAtte = 0;
					holder.attentionIv.setImageResource(R.drawable.user_fans_off_atten);
					RequestInfo requestInfom = RequestInfoFactory
							.addAttention(mContext, userInfo.mId,
									mItems.get(position).mId);
					mCacheManager.register(0, requestInfom, null);
					GlobalUtil.changedUserAtten(mContext,rankingName,mItems.get(position));
					GlobalUtil.broadcastAtteStateChange(mContext, mItems
							.get(position).mId,mItems
							.get(position).mAtte);
					break;
				}
					break;

				}
			}

		});



		// Installed on the whole list from every getView call; it reads the position passed by the
		// list, not the one bound to this row, and opens UserInfoActivity with id, nickname and
		// ranking name for any player other than the current user.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(mItems.get(position).mId != userInfo.mId){
					Intent intent = new Intent(mContext, UserInfoActivity.class);
					intent.putExtra("userId", mItems.get(position).mId);
					intent.putExtra("userName", mItems.get(position).mNickName);
					intent.putExtra("ranKingName", rankingName);
					mContext.startActivity(intent);
				}
			}


		});
		return convertView;
	}

	/**
	 * Cached child views of one row, stored as the row's tag so that recycled rows skip
	 * findViewById.
	 */
	private class ViewHolder {
		public ImageView icon;
		public TextView nickName;
		public ImageView gender;
		public ImageView attentionIv;
		public TextView signaturetx;
		public TextView dectx;
	}
}
