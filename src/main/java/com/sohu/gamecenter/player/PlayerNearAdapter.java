/*
 * Holds an appended list of UserInfo rows and binds each one with an icon, nickname, age, distance
 * text, signature, gender and a follow icon. Icons come from IconCache: during scrolling without
 * the load listener, otherwise through getIconCachedDrawable with the activity's listener, which
 * triggers a later refresh. Tapping the follow icon toggles mAtte from 2 to 1 or from 3 to 0,
 * updates the image, registers an addAttention request with no callback and calls
 * GlobalUtil.changedUserAtten. For the current user's own row the follow icon is hidden and row
 * clicks open nothing.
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
import android.widget.BaseAdapter;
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

public class PlayerNearAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private Context context;
	private String rankingName;
	private IconCache.OnIconLoadCompleteListener mIconListener;
	private ArrayList<UserInfo> mItems;
	private Drawable mDefaultDrawable;
	/**
	 * Set by the activity's scroll listener; cleared by notifyDataSetChanged so rows rebound after
	 * a refresh use the listener-backed icon path.
	 */
	private boolean SCROLLING = false;
	private CacheManager mCacheManager;
	private Context mContext;
	private ListView mListView;

	public PlayerNearAdapter(Context context,
			IconCache.OnIconLoadCompleteListener iconListener,
			ListView mListView, String titleName) {
		mIconListener = iconListener;
		mLayoutInflater = LayoutInflater.from(context);
		mContext = context;
		this.context = context;
		this.mListView = mListView;
		this.rankingName = titleName;
		// mItems is always null here, so a new empty list is always created.
		if (mItems == null) {
			mItems = new ArrayList<UserInfo>();
		}
		mDefaultDrawable = context.getResources().getDrawable(
				R.drawable.user_icon_default);
		mCacheManager = CacheManager.getInstance(mContext);
	}

	public void setScrollState(boolean inScroll) {
		SCROLLING = inScroll;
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
		return (mItems == null ? 0 : mItems.size());
	}

	/**
	 * Null resets the list to empty; any other list is appended in order, with duplicates kept.
	 */
	public void setData(ArrayList<UserInfo> list) {
		if (list == null) {
			mItems = new ArrayList<UserInfo>();
		} else {
			for (UserInfo newinfo : list) {
				mItems.add(newinfo);
			}
		}
		notifyDataSetChanged();
	}

	private class ViewHolder {
		public ImageView icon;
		public TextView nickName, age, distance;
		public ImageView gender;
		public TextView signaturetx;
		public ImageView attentionIv;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(
					R.layout.list_item_player_near, null);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.user_fans_nick_icon_iv);
			holder.nickName = (TextView) convertView
					.findViewById(R.id.user_fans_nick_name_tx);
			holder.gender = (ImageView) convertView
					.findViewById(R.id.user_fans_gender_iv);
			holder.attentionIv = (ImageView) convertView
					.findViewById(R.id.user_fans_attention_btn);
			holder.age = (TextView) convertView.findViewById(R.id.user_age);
			holder.distance = (TextView) convertView
					.findViewById(R.id.user_distance);
			holder.signaturetx = (TextView) convertView
					.findViewById(R.id.user_fans_signature_tx);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Drawable d = null;
		UserInfo info = mItems.get(position);
		// The scrolling path calls getIcon without the load listener, so it triggers no refresh
		// callback and skips the empty-URL check.
		if (SCROLLING) {
			d = IconCache.getIcon(context.getApplicationContext(),
					info.mIconUrl, true);
		} else {
			d = getIconCachedDrawable(info.mIconUrl);
		}
		if (d == null) {
			holder.icon.setImageDrawable(mDefaultDrawable);
			// The default drawable is one shared instance across all rows.
			mDefaultDrawable.setCallback(null);
		} else {
			holder.icon.setImageDrawable(d);
			d.setCallback(null);
		}

		holder.nickName.setText(info.mNickName);
		holder.age.setText(String.valueOf(info.mAge) + "岁");
		holder.distance.setText(info.mDes);
		holder.signaturetx.setText(info.mSign);
		if (info.mSex == 0) {
			holder.gender.setImageResource(R.drawable.social_sex_man);
		} else {
			holder.gender.setImageResource(R.drawable.social_sex_female);
		}
		// Needs UserInfoUtil.userInfo to be loaded; the activity calls getUserInfo in setupData
		// before any rows exist.
		if (info.mId == UserInfoUtil.userInfo.mId) {
			holder.attentionIv.setVisibility(View.GONE);
		} else {
			holder.attentionIv.setVisibility(View.VISIBLE);
		}
		// 0 shows the off icon and 1 the followed icon; 2 and 3 share one icon but toggle to
		// different states on tap.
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
		}

		final ViewHolder finalholder = holder;
		// The listener is replaced on each bind and acts on the row at the position captured here.
		holder.attentionIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only states 2 and 3 react; both send the same addAttention request.
				switch (mItems.get(position).mAtte) {
				case 2:
					mItems.get(position).mAtte = 1;;
					finalholder.attentionIv
							.setImageResource(R.drawable.user_fans_attens);
					RequestInfo requestInfo = RequestInfoFactory.addAttention(
							mContext, UserInfoUtil.userInfo.mId,
							mItems.get(position).mId);
					// Notify ID 0 with a null listener means the response is not handled here.
					mCacheManager.register(0, requestInfo, null);
					GlobalUtil.changedUserAtten(mContext, rankingName,
							mItems.get(position));
					break;
				case 3:
					mItems.get(position).mAtte = 0;
					finalholder.attentionIv
							.setImageResource(R.drawable.user_fans_off_atten);
					RequestInfo requestInfom = RequestInfoFactory
							.addAttention(mContext,
									UserInfoUtil.userInfo.mId,
									mItems.get(position).mId);
					mCacheManager.register(0, requestInfom, null);
					GlobalUtil.changedUserAtten(mContext, rankingName,
							mItems.get(position));
					break;

				}
			}
		});
		// Every bind sets a new item-click listener on the whole list; each replaces the previous
		// one with the same behaviour.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mItems.get(position).mId != UserInfoUtil.userInfo.mId) {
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
	 * A null or empty URL gives null, so the row shows the default icon.
	 */
	public Drawable getIconCachedDrawable(String url) {
		return TextUtils.isEmpty(url) ? null : IconCache.get(
				context.getApplicationContext(), url, mIconListener, true);
	}

	@Override
	public Object getItem(int index) {
		return mItems.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The item ID is just the position.
		return index;
	}
}
