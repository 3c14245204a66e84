/*
 * Binds a list of UserInfo items into rows showing avatar, nickname, age, the mDes text,
 * signature, a gender icon and an attention button. The attention click changes the item's mAtte
 * in place (2 to 1, 3 to 0), updates the icon, sends an addAttention request through CacheManager
 * with no callback and reports the change to GlobalUtil. Each getView also installs the ListView's
 * item click listener, which opens UserInfoActivity for another user and allows for a header row.
 * setData either replaces or appends to the held list, and setScrollState and notifyDataSetChanged
 * share the scroll flag.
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
import com.sohu.gamecenter.model.IDataItem;
import com.sohu.gamecenter.player.PersonalInfo.UserInfoActivity;
import com.sohu.gamecenter.player.PersonalInfo.UserInfoUtil;
import com.sohu.gamecenter.player.model.UserInfo;
import com.sohu.gamecenter.util.GlobalUtil;
import com.sohu.imageloader.core.ImageLoader;

import java.util.ArrayList;

public class PlayerNearAdapter extends BaseAdapter {

	/**
	 * Holds IDataItem entries, but getView, getItem users and the click handlers cast each one to
	 * UserInfo.
	 */
	private ArrayList<IDataItem>	mItems;
	private LayoutInflater			mLayoutInflater;
	private Context					mContext;
	private Drawable				mDefaultDrawable;
	private ImageLoader				imageLoader;
	/**
	 * Set through setScrollState by the host's scroll listener and cleared on every
	 * notifyDataSetChanged.
	 */
	private boolean					SCROLLING	= false;
	private CacheManager			mCacheManager;
	/**
	 * The logged-in user, read again whenever it is null or has id 0, which the code treats as not
	 * logged in.
	 */
	private UserInfo				userInfo;
	private ListView				mListView;
	private String					rankingName;
	private Context					context;

	private class ViewHolder {
		public ImageView	icon;
		public TextView		nickName;
		public ImageView	gender;
		public ImageView	attentionIv;
		public TextView		age;
		public TextView		distance;
		public TextView		signaturetx;
	}

	public PlayerNearAdapter(Context contexts, ArrayList<IDataItem> items, ImageLoader imageLoader, ListView mListView,
			String rankingName) {
		this.imageLoader = imageLoader;
		// The given list reference is kept as it is, not copied.
		mItems = items;
		mLayoutInflater = LayoutInflater.from(contexts);
		mContext = contexts;
		this.context = contexts;
		this.mListView = mListView;
		this.rankingName = rankingName;
		userInfo = UserInfoUtil.getUserInfo(mContext);
		mDefaultDrawable = mContext.getResources().getDrawable(R.drawable.user_near_icon_default);
		mCacheManager = CacheManager.getInstance(mContext);

	}

	public void setScrollState(boolean scrollState) {
		SCROLLING = scrollState;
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

	/**
	 * Null data is ignored. With clear, the old list is emptied and the new list object becomes
	 * mItems; otherwise each element is appended, so 10 rows plus 5 gives 15. Either path
	 * refreshes the list.
	 */
	public void setData(ArrayList<IDataItem> data, boolean clear) {
		if (null != data) {
			if (clear) {
				mItems.clear();
				mItems = data;
			}
			else {
				for (int i = 0; i < data.size(); i++) {
					mItems.add(data.get(i));
				}
			}
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final ViewHolder vHolder;
		// A new row inflates the layout and stores its views in a tag; a recycled row reuses that
		// holder.
		if (view == null) {
			vHolder = new ViewHolder();
			view = mLayoutInflater.inflate(R.layout.list_item_player_near, null);
			vHolder.icon = (ImageView) view.findViewById(R.id.user_fans_nick_icon_iv);
			vHolder.nickName = (TextView) view.findViewById(R.id.user_fans_nick_name_tx);
			vHolder.gender = (ImageView) view.findViewById(R.id.user_fans_gender_iv);
			vHolder.attentionIv = (ImageView) view.findViewById(R.id.user_fans_attention_btn);
			vHolder.age = (TextView) view.findViewById(R.id.user_age);
			vHolder.distance = (TextView) view.findViewById(R.id.user_distance);
			vHolder.signaturetx = (TextView) view.findViewById(R.id.user_fans_signature_tx);

			view.setTag(vHolder);
		}
		else {
			vHolder = (ViewHolder) view.getTag();
		}
		UserInfo userinfo = (UserInfo) mItems.get(position);
		// A recycled row would otherwise show the previous user's avatar until the new image
		// loads.
		vHolder.icon.setImageResource(R.drawable.user_icon_default);
		// 先设置默认头像，再加载正确的头像
		imageLoader.displayImage(userinfo.mIconUrl ,vHolder.icon);
		
		vHolder.nickName.setText(userinfo.mNickName);
		// For example, mAge 25 shows as "25岁".
		vHolder.age.setText(String.valueOf(userinfo.mAge) + "岁");
		vHolder.distance.setText(userinfo.mDes);
		vHolder.signaturetx.setText(userinfo.mSign);
		if (userinfo.mSex == 0) {
			// 0 为男
			vHolder.gender.setImageResource(R.drawable.social_sex_man);
		}
		else {
			// 其他为女
			vHolder.gender.setImageResource(R.drawable.social_sex_female);
		}

		if (null == userInfo || 0 == userInfo.mId) {
			userInfo = UserInfoUtil.getUserInfo(mContext);
		}
		// The attention button is hidden on the logged-in user's own row.
		if (null != userInfo && userinfo.mId == userInfo.mId) {
			vHolder.attentionIv.setVisibility(View.GONE);
		}
		else {
			vHolder.attentionIv.setVisibility(View.VISIBLE);
		}
		// States 2 and 3 share one icon. Any other value sets no icon, so a recycled row keeps its
		// old one.
		switch (userinfo.mAtte) {
		case 0:
			vHolder.attentionIv.setImageResource(R.drawable.user_fans_off_atten);
			break;
		case 1:
			vHolder.attentionIv.setImageResource(R.drawable.user_fans_attens);
			break;
		case 2:
			vHolder.attentionIv.setImageResource(R.drawable.user_fans_n_attens);
			break;
		case 3:
			vHolder.attentionIv.setImageResource(R.drawable.user_fans_n_attens);
			break;
		default:
			break;
		}
		// The listener captures position and holder and reads mAtte from the item when clicked;
		// states 0 and 1 do nothing.
		vHolder.attentionIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null == userInfo || 0 == userInfo.mId) {
					userInfo = UserInfoUtil.getUserInfo(mContext);
				}
				switch (((UserInfo) mItems.get(position)).mAtte) {
					// State 2 becomes 1 before the request is sent, so the UI changes even if the
					// request fails. Notify id 0 with a null listener means no result is handled
					// here. A missing login shows a toast instead.
					case 2:
						if (null != userInfo && 0 != userInfo.mId) {
							((UserInfo) mItems.get(position)).mAtte = 1;
							vHolder.attentionIv.setImageResource(R.drawable.user_fans_attens);

							RequestInfo requestInfo = RequestInfoFactory.addAttention(mContext, userInfo.mId,
									((UserInfo) mItems.get(position)).mId);
							mCacheManager.register(0, requestInfo, null);

							GlobalUtil.changedUserAtten(mContext, rankingName, (UserInfo) mItems.get(position));

						}
						else {
							Toast.makeText(mContext, R.string.please_login, Toast.LENGTH_LONG).show();
						}
						break;
					// State 3 becomes 0 through the same addAttention request and the same login
					// check.
					case 3:
						if (null != userInfo && 0 != userInfo.mId) {
							((UserInfo) mItems.get(position)).mAtte = 0;
							vHolder.attentionIv.setImageResource(R.drawable.user_fans_off_atten);
							RequestInfo requestInfom = RequestInfoFactory.addAttention(mContext, userInfo.mId,
									((UserInfo) mItems.get(position)).mId);
							mCacheManager.register(0, requestInfom, null);
							GlobalUtil.changedUserAtten(mContext, rankingName, (UserInfo) mItems.get(position));

						}
						else {
							Toast.makeText(mContext, R.string.please_login, Toast.LENGTH_LONG).show();
						}
						break;
				}
			}
		});

		// Called on every getView, so the listener set last replaces the earlier ones.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View itemView, int itemPosition, long id) {
				// List position 0 is the header, so position 1 maps to item 0, and positions past
				// mItems.size() are ignored.
				if (itemPosition > 0 && itemPosition <= mItems.size()) {
					// 列表带有头部，位置需减一
					int pos = itemPosition - 1;
					// Opens no profile when no user is cached or when the row is the user's own.
					if (null != userInfo && ((UserInfo) mItems.get(pos)).mId != userInfo.mId) {
						Intent userInfoIntent = new Intent(mContext, UserInfoActivity.class);
						userInfoIntent.putExtra("userId", ((UserInfo) mItems.get(pos)).mId);
						userInfoIntent.putExtra("userName", ((UserInfo) mItems.get(pos)).mNickName);
						userInfoIntent.putExtra("ranKingName", rankingName);
						mContext.startActivity(userInfoIntent);
					}
				}
			}
		});

		return view;
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just its position.
		return position;
	}
}
