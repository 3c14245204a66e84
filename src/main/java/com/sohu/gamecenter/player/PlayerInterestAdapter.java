/*
 * Fills a ListView with user rows showing icon, nickname, signature, source description, gender
 * and a follow button. Rows are appended through setData, and setData(null) empties the list.
 * Icons are looked up in one of two ways, chosen by the SCROLLING flag, which setScrollState sets
 * and notifyDataSetChanged clears. Clicking the follow button flips the row's mAtte value,
 * registers an addAttention request with the CacheManager and reports the change through
 * GlobalUtil. Each getView call also replaces the ListView's item click listener, which opens
 * UserInfoActivity for any row that is not the current user.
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

public class PlayerInterestAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private Context mContext;
	private IconCache.OnIconLoadCompleteListener mIconListener;
	private ArrayList<UserInfo> mItems;
	private Drawable mDefaultDrawable; // 图标默认drawable
	private CacheManager mCacheManager;// 缓存管理器
	/**
	 * Picks the icon path in getView: true uses the plain IconCache lookup with no listener, and
	 * false goes through getIconCachedDrawable with mIconListener.
	 */
	private boolean SCROLLING = false; // 列表是否在滚动时停止加载图标信息
	private ListView mListView;
	private String rankingName;// 榜单名称

	public PlayerInterestAdapter(Context context, IconCache.OnIconLoadCompleteListener iconListenter,
								 ListView listView, String rankingName) {
		this.mIconListener = iconListenter;
		mLayoutInflater = LayoutInflater.from(context);
		mContext = context;
		mListView = listView;
		this.rankingName = rankingName;
		// A new instance starts with mItems null, so this creates the empty list that setData
		// appends to.
		if (mItems == null) {
			mItems = new ArrayList<UserInfo>();
		}
		mDefaultDrawable = context.getResources().getDrawable(R.drawable.user_icon_default);
		mCacheManager = CacheManager.getInstance(mContext);
	}

	public void setScrollState(boolean scrolling) {
		this.SCROLLING = scrolling;
	}

	@Override
	public void notifyDataSetChanged() {
		// Any refresh drops the scrolling flag, so rows rebuilt by this refresh take the
		// listener-backed icon path until setScrollState(true) is called again.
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
	 * Appends rather than replaces. Loading 3 users and then 2 gives 5 rows, and null resets the
	 * list to 0 rows, so replacing takes setData(null) followed by setData(list).
	 */
	public void setData(ArrayList<UserInfo> userlist) {
		if (userlist == null) {
			mItems = new ArrayList<UserInfo>();
		} else {
			for (UserInfo i : userlist) {
				mItems.add(i);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Only a freshly inflated row runs findViewById; a recycled row gets its views back from
		// the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.list_item_player_interest, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.user_fans_nick_icon_iv);
			holder.nickName = (TextView) convertView.findViewById(R.id.user_fans_nick_name_tx);
			holder.gender = (ImageView) convertView.findViewById(R.id.user_fans_gender_iv);
			// 关注按钮
			holder.attentionIv = (ImageView) convertView.findViewById(R.id.user_fans_attention_btn);
			holder.signaturetx = (TextView) convertView.findViewById(R.id.user_fans_signature_tx);
			holder.dectx = (TextView) convertView.findViewById(R.id.player_ranking_des);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		UserInfo o = mItems.get(position);

		// 图标
		Drawable iconDrawable = null;
		// The non-scrolling path passes mIconListener, so a load that finishes later can trigger a
		// list refresh.
		if (SCROLLING) {
			iconDrawable = IconCache.getIcon(mContext.getApplicationContext(),
					o.mIconUrl, true);
		} else {
			iconDrawable = getIconCachedDrawable(o.mIconUrl);
		}
		// A null result from either lookup shows the shared default icon; setCallback(null)
		// detaches the drawable from any view callback.
		if (iconDrawable == null) {
			holder.icon.setImageDrawable(mDefaultDrawable);
			mDefaultDrawable.setCallback(null);
		} else {
			holder.icon.setImageDrawable(iconDrawable);
			iconDrawable.setCallback(null);
		}

		// 昵称
		holder.nickName.setText(o.mNickName);
		// 签名
		holder.signaturetx.setText(o.mSign);

		//榜单来源描述
		holder.dectx.setText(o.mDes);

		// 性别
		if (o.mSex == 0) {
			// An mSex of 0 shows the male icon, and every other value shows the female one.
			holder.gender.setImageResource(R.drawable.social_sex_man);
		} else {
			holder.gender.setImageResource(R.drawable.social_sex_female);
		}

		// 关注
		if (o.mId == UserInfoUtil.userInfo.mId) {
			holder.attentionIv.setVisibility(View.GONE);
		} else {
			holder.attentionIv.setVisibility(View.VISIBLE);
		}
		// mAtte 2 and 3 share one image. A value outside 0 to 3 sets no image, so a recycled row
		// keeps its previous image.
		switch (o.mAtte) {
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
		holder.attentionIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RequestInfo requestInfo;
				// Reads mAtte at click time: 2 becomes 1 and 3 becomes 0, while 0, 1 and other
				// values do nothing. Both handled cases send addAttention from the current user to
				// the row's user under notify id 0 with a null callback, so the reply is not
				// handled here.
				switch (mItems.get(position).mAtte) {
					case 2:
						mItems.get(position).mAtte = 1;
						holder.attentionIv.setImageResource(R.drawable.user_fans_attens);
						requestInfo = RequestInfoFactory.addAttention(
								mContext,
								UserInfoUtil.userInfo.mId,
								mItems.get(position).mId);
						mCacheManager.register(0, requestInfo,
								null);
						GlobalUtil.changedUserAtten(mContext, rankingName, mItems.get(position));
						break;
					case 3:
						mItems.get(position).mAtte = 0;
						holder.attentionIv.setImageResource(R.drawable.user_fans_off_atten);
						requestInfo = RequestInfoFactory.addAttention(
								mContext,
								UserInfoUtil.userInfo.mId,
								mItems.get(position).mId);
						mCacheManager.register(0, requestInfo,
								null);
						GlobalUtil.changedUserAtten(mContext, rankingName, mItems.get(position));
						break;
				}
			}
		});
		// Uses the clicked position1 rather than the captured position, so the listener set by the
		// latest getView call serves every row.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position1, long id) {
				if (mItems.get(position1).mId != UserInfoUtil.userInfo.mId) {
					Intent intent = new Intent(mContext, UserInfoActivity.class);
					intent.putExtra("userId", mItems.get(position1).mId);
					intent.putExtra("userName", mItems.get(position1).mNickName);
					intent.putExtra("ranKingName", rankingName);
					mContext.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	public Drawable getIconCachedDrawable(String iconUrl) {
		// A null or empty URL returns null, which getView turns into the default icon.
		if (TextUtils.isEmpty(iconUrl))
			return null;
		Drawable drawable = IconCache.get(
				mContext.getApplicationContext(), iconUrl,
				mIconListener, true);
		return drawable;
	}

	private class ViewHolder {
		public ImageView icon;
		public TextView nickName;
		public TextView signaturetx;
		public TextView dectx;
		public ImageView gender;
		public ImageView attentionIv;
	}

}
