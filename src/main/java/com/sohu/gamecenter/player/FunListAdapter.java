/*
 * List adapter for user rows showing an icon, nickname, signature, gender and follow button.
 * setData appends rows, and a null argument empties the list. getView reuses row views through
 * ViewHolder, and bindData fills them: icon lookup depends on the scroll state, and the follow
 * button is hidden on the "relation/attention/attelist" view and on the signed-in user's own row.
 * Tapping the button in follow states 2 or 3 changes the row's state locally, sends an
 * addAttention request and updates cached lists through GlobalUtil. Each bind also resets the
 * list's item-click listener, which opens UserInfoActivity for other users.
 */
package com.sohu.gamecenter.player;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.api.RequestInfoFactory;
import com.sohu.gamecenter.cache.CacheManager;
import com.sohu.gamecenter.cache.RequestInfo;
import com.sohu.gamecenter.player.model.UserInfo;
import com.sohu.gamecenter.ui.view.EnhanceListView;
import com.sohu.gamecenter.util.GlobalUtil;
import com.sohu.gamecenter.util.IconCache;
import com.sohu.gamecenter.util.IconCache.OnIconLoadCompleteListener;

import java.util.ArrayList;

public final class FunListAdapter extends BaseAdapter {
	public int CHECK_ATTENTION = 10;
	private Context context;
	private LayoutInflater listContainer;
	private ArrayList<UserInfo> userlist;
	private Drawable defaultImageResource;
	private OnIconLoadCompleteListener onCachelistener;
	private EnhanceListView listView;
	private String rankingName;
	private String isFansView;
	private CacheManager mCacheManager;
	/**
	 * While true, icons are looked up with IconCache.getIcon and no load listener; otherwise
	 * getIconCachedDrawable passes onCachelistener, so a finished load can be reported.
	 */
	private boolean SCROLLING = false;
	private boolean searchTag;

	public FunListAdapter(Context context,String isFansView,EnhanceListView listView,String rankingName,OnIconLoadCompleteListener onCachelistener) {
		this.context = context;
		this.listView = listView;
		this.onCachelistener = onCachelistener;
		listContainer = LayoutInflater.from(context);
		if (userlist == null) {
			userlist = new ArrayList<UserInfo>();
		}
		this.rankingName = rankingName;
		this.isFansView = isFansView;
		mCacheManager = CacheManager.getInstance(context);
		this.defaultImageResource = context.getResources().getDrawable(R.drawable.user_icon_default);
	}

	public void setScrollState(boolean isScrolling) {
		SCROLLING = isScrolling;
	}

	/**
	 * Rows are appended, not replaced: 20 held plus a page of 20 gives 40. Passing null swaps in a
	 * new empty list, which is how the activity clears before a refresh.
	 */
	public void setData(ArrayList<UserInfo> userlist) {
		if (userlist == null) {
			this.userlist = new ArrayList<UserInfo>();
		} else {
			for (UserInfo userInfo : userlist) {
				this.userlist.add(userInfo);
			}
		}
		notifyDataSetChanged();
	}

	private static class ViewHolder {
		ImageView iconImageView;
		TextView nickNameTextView;
		TextView signTextView;
		ImageView operateButton;
		ImageView sexImageView;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder vHolder;
		// A null convertView means a new row is inflated and its child views are found once and
		// kept in the tag; a recycled row reuses that holder.
		if (convertView == null) {
			vHolder = new ViewHolder();
			convertView = listContainer.inflate(R.layout.list_item_user_fans, null);
			vHolder.iconImageView = (ImageView) convertView.findViewById(R.id.user_fans_nick_icon_iv);
			vHolder.nickNameTextView = (TextView) convertView.findViewById(R.id.user_fans_nick_name_tx);
			vHolder.signTextView = (TextView) convertView.findViewById(R.id.user_fans_signature_tx);
			vHolder.operateButton = (ImageView) convertView.findViewById(R.id.user_fans_attention_btn);
			vHolder.sexImageView = (ImageView) convertView.findViewById(R.id.user_fans_gender_iv);

			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		bindData(position, vHolder);
		return convertView;
	}

	private void bindData(final int position, final ViewHolder vHolder) {
		final UserInfo userInfo = userlist.get(position);
		Drawable user_icon;
		if (SCROLLING) {
			user_icon = IconCache.getIcon(context.getApplicationContext(), userlist.get(position).mIconUrl, true);
		} else {
			user_icon = getIconCachedDrawable(userlist.get(position).mIconUrl, context, onCachelistener);
		}
		// Without an icon the shared default drawable is shown. setImageDrawable makes the view
		// the drawable's callback, and clearing it afterwards leaves a drawable shared by several
		// rows tied to none of them.
		if (user_icon == null) {
			vHolder.iconImageView.setImageDrawable(defaultImageResource);
			defaultImageResource.setCallback(null);
		} else {
			vHolder.iconImageView.setImageDrawable(user_icon);
			user_icon.setCallback(null);
		}
		// The button appears only outside the "relation/attention/attelist" view and never on the
		// signed-in user's own row.
		if (!"relation/attention/attelist".equals(isFansView)&& userInfo.mId != UserInfoUtil.userInfo.mId) {
			vHolder.operateButton.setVisibility(View.VISIBLE);
			// States 0 and 1 each have their own image, and 2 and 3 share one; any other value
			// leaves the image a recycled row already had.
			switch (userInfo.mAtte) {
			case 0:
				vHolder.operateButton.setImageResource(R.drawable.user_fans_off_atten);
				break;
			case 1:
				vHolder.operateButton.setImageResource(R.drawable.user_fans_attens);
				break;
			case 2:
				vHolder.operateButton.setImageResource(R.drawable.user_fans_n_attens);
				break;
			case 3:
				vHolder.operateButton.setImageResource(R.drawable.user_fans_n_attens);
				break;
			}
			// The handler reads mAtte from the list at tap time rather than from the bound
			// userInfo, so a change made by an earlier tap is seen.
			vHolder.operateButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					switch (userlist.get(position).mAtte) {
					// State 2 becomes 1 and state 3 becomes 0; both send addAttention with the
					// viewer's and the row's ids. The request is registered with id 0 and no
					// listener, so its reply is not handled here. States 0 and 1 do nothing when
					// tapped.
					case 2:
						userlist.get(position).mAtte = 1;// 修改单项状态
						vHolder.operateButton.setImageResource(R.drawable.user_fans_attens);
						RequestInfo requestInfo = RequestInfoFactory
								.addAttention(context, UserInfoUtil.userInfo.mId, userlist.get(position).mId);
						mCacheManager.register(0,requestInfo,null);
						GlobalUtil.changedUserAtten(context,rankingName,userlist.get(position));
						GlobalUtil.addCacheData(context, "attion_list_self",userlist.get(position));
						GlobalUtil.changedFansData(context, "fans_list_self",userlist.get(position),userlist.get(position).mAtte);
						break;
					case 3:
						userlist.get(position).mAtte = 0;// 修改单项状态
						vHolder.operateButton.setImageResource(R.drawable.user_fans_off_atten);
						RequestInfo requestInfom = RequestInfoFactory
								.addAttention(context, UserInfoUtil.userInfo.mId, userlist.get(position).mId);
						mCacheManager.register(0,requestInfom,null);
						GlobalUtil.changedUserAtten(context,rankingName,userlist.get(position));
						GlobalUtil.addCacheData(context, "attion_list_self",userlist.get(position));
						GlobalUtil.changedFansData(context, "fans_list_self",userlist.get(position),userlist.get(position).mAtte);
						break;
					}
				}
			});
		}else {
			vHolder.operateButton.setVisibility(View.GONE);
		}
		vHolder.nickNameTextView.setText(userInfo.mNickName);
		vHolder.signTextView.setText(userInfo.mSign);
		if (userInfo.mSex == 0) {
			vHolder.sexImageView.setImageResource(R.drawable.social_sex_man);
		} else {
			vHolder.sexImageView.setImageResource(R.drawable.social_sex_female);
		}
		// The listener is replaced on every bind, and it uses the tapped position, not the bound
		// one. With searchTag set the index is shifted down by one, so tapping list position 3
		// opens row 2. Taps whose index reaches past the list, such as a footer, are ignored.
		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if ((searchTag ? position - 1 : position) < userlist.size()) {
					int positionTag=position;
					if(searchTag){
						positionTag=position-1;
					}
					// Tapping the signed-in user's own row opens nothing.
					if (userlist.get(positionTag).mId != UserInfoUtil.userInfo.mId) {
						Intent intent = new Intent(context,UserInfoActivity.class);
						intent.putExtra("userId",userlist.get(positionTag).mId);
						intent.putExtra("userName", userlist.get(positionTag).mNickName);
						intent.putExtra("ranKingName", rankingName);
						context.startActivity(intent);
					}
				}
			}
		});

	}

	public int getCount() {
		return userlist.size();
	}

	public Object getItem(int arg0) {
		return userlist.get(arg0);
	}

	/**
	 * The item id is simply the row's position.
	 */
	public long getItemId(int arg0) {
		return arg0;
	}

	public Drawable getIconCachedDrawable(String iconUrl, Context context,OnIconLoadCompleteListener listener) {
		// A null or empty URL yields null, so bindData shows the default icon.
		return TextUtils.isEmpty(iconUrl) ? null	: IconCache.get(context.getApplicationContext(), iconUrl, listener, true);
	}

	/**
	 * Set when the list has one extra row at its top, so item clicks are shifted by one.
	 */
	public void setSearchTag(boolean searchTag) {
		this.searchTag = searchTag;
	}
}
