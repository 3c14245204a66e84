/*
 * Binds a list of UserInfo rows into a player ranking ListView, one row per entry with rank badge,
 * avatar, nickname, gender, signature, record text and a follow button. getView inflates or reuses
 * a row through a ViewHolder and hands it to bindData, which sets every field so a recycled row
 * keeps nothing from its previous user. The logged-in user read in the constructor is shared by
 * every bind. Its id hides the follow button on the user's own row, blocks follow clicks until
 * login, and stops the list's item click from opening the user's own profile.
 */
package com.sohu.gamecenter.player.PlayerRel;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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

public class PlayerRankingListAdapter extends ArrayAdapter<UserInfo> {
	
	private ArrayList<UserInfo> mItems;
	private boolean SCROLLING = false;
	private LayoutInflater mLayoutInflater;
	private ImageLoader imageLoader;
	private Context mContext;
	private Drawable mDefaultDrawable;
	private CacheManager mCacheManager;
	private UserInfo userInfo;
	private String ranKingName;
	private ListView mListView;
	
	
	public PlayerRankingListAdapter(Context pContext,ArrayList<UserInfo> pItems, ImageLoader pImageLoader,String rank_name,ListView lv) {
		super(pContext, 0, pItems);
		// Auto-notify is off, so changes to the list only appear after notifyDataSetChanged is
		// called.
		setNotifyOnChange(false);
		this.mItems = pItems;
		this.imageLoader = pImageLoader;
		this.mLayoutInflater = LayoutInflater.from(pContext);
		this.mContext = pContext;
		this.mListView = lv;
		
		userInfo = UserInfoUtil.getUserInfo(mContext);
		// When no user is stored, a blank UserInfo with id 0 is used instead, so later id
		// comparisons never meet null and the follow click reads id 0 as not logged in.
		if (null == userInfo) {
			userInfo = new UserInfo();
			userInfo.mId = 0L;
		}
		
		this.mDefaultDrawable = pContext.getResources().getDrawable(
				R.drawable.user_icon_default);
		
		mCacheManager = CacheManager.getInstance(mContext);
		
		this.ranKingName = rank_name;
	}

	public void setScrollState(boolean scroll) {
		SCROLLING = scroll;
	}

	@Override
	public void notifyDataSetChanged() {
		// Any refresh ends the scrolling state set through setScrollState.
		if (SCROLLING) {
			SCROLLING = false;
		}
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The count comes from mItems, so a null list shows as empty.
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		if (convertView == null) {
			vHolder = new ViewHolder();
			convertView = mLayoutInflater.inflate(
					R.layout.list_item_player_ranking, null);
			vHolder.sort = (TextView) convertView.findViewById(R.id.player_ranking_sort);
			vHolder.icon = (ImageView) convertView.findViewById(R.id.user_fans_nick_icon_iv);
			vHolder.nickName = (TextView) convertView.findViewById(R.id.user_fans_nick_name_tx);
			vHolder.gender = (ImageView) convertView.findViewById(R.id.user_fans_gender_iv);
			vHolder.attentionIv = (ImageView) convertView.findViewById(R.id.user_fans_attention_btn);
			vHolder.signaturetx = (TextView) convertView.findViewById(R.id.user_fans_signature_tx);
			vHolder.destx = (TextView) convertView.findViewById(R.id.player_ranking_des);
			vHolder.nametx = (TextView) convertView.findViewById(R.id.player_ranking_name);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		bindData(position, vHolder);
		return convertView;
	}

	private void bindData(final int position, final ViewHolder vHolder) {
		
		final UserInfo info = mItems.get(position);
		// The default avatar is set before the async load so a recycled row does not keep showing
		// the previous user's image.
		vHolder.icon.setImageResource(R.drawable.user_icon_default); // 暂时加载默认头像
		imageLoader.displayImage(info.mIconUrl, vHolder.icon);
		vHolder.nickName.setText(info.mNickName);
		// Ranks 1 to 3 show a medal background with no text. 4 to 1000 show the number with the
		// background cleared, which undoes a medal left on a recycled row. Above 1000 the background
		// is cleared too and the text is "1000+".
		if (info.mSort<=1000) {
			switch (info.mSort) {
			case 1:
				vHolder.sort.setText("");
				vHolder.sort.setBackgroundResource(R.drawable.ranking_first);
				break;
			case 2:
				vHolder.sort.setText("");
				vHolder.sort.setBackgroundResource(R.drawable.ranking_second);
				break;
			case 3:
				vHolder.sort.setText("");
				vHolder.sort.setBackgroundResource(R.drawable.ranking_thired);
				break;
			default:
				vHolder.sort.setBackgroundResource(0);
				vHolder.sort.setText(""+info.mSort);
				break;
			}
		}else {
			vHolder.sort.setBackgroundResource(0);
			vHolder.sort.setText("1000+");
		}
		
        
		vHolder.signaturetx.setText(info.mSign);
		vHolder.destx.setText(info.mDes);
		vHolder.nametx.setText(ranKingName);
		// The row flagged as the current user shows the ranking name and hides the follow button;
		// every other row shows the button and hides the name.
		if (true == info.mIsMe) {
			vHolder.nametx.setText(ranKingName);
			vHolder.nametx.setVisibility(View.VISIBLE);
			vHolder.attentionIv.setVisibility(View.GONE);
		}else {
			vHolder.attentionIv.setVisibility(View.VISIBLE);
			vHolder.nametx.setVisibility(View.GONE);
		}
		
		// Only 0 maps to the male icon; any other value shows the female icon.
		if (info.mSex == 0) {
			vHolder.gender.setImageResource(R.drawable.social_sex_man);
		} else {
			vHolder.gender.setImageResource(R.drawable.social_sex_female);
		}
		
		// This runs after the mIsMe branch, so an entry whose id equals the logged-in id loses its
		// follow button even when it is not flagged mIsMe.
		if (info.mId == userInfo.mId) {
			vHolder.attentionIv.setVisibility(View.GONE);
		}
		
		// Picks the follow icon from mAtte: 1 has its own icon, 2 and 3 share one, and 0 has a
		// third. Any other value leaves whatever icon the recycled row had.
		switch (info.mAtte) {
		case 1:
			vHolder.attentionIv.setImageResource(R.drawable.user_fans_attens);
			break;
		case 2:
			vHolder.attentionIv.setImageResource(R.drawable.user_fans_n_attens);
			break;
		case 3: 
			vHolder.attentionIv.setImageResource(R.drawable.user_fans_n_attens);
			break;
		case 0:
			vHolder.attentionIv.setImageResource(R.drawable.user_fans_off_atten);
			break;	
		default:
			break;
		}
		
		// mAtte is read from mItems at click time, not from the bound copy, and only 2 and 3 act.
		// With user id 0 a login toast shows. Otherwise 2 becomes 1 or 3 becomes 0 and the icon
		// updates at once. The same addAttention request is registered with the cache manager in
		// both cases, then the item goes to GlobalUtil.changedUserAtten and its new state is
		// broadcast.
		vHolder.attentionIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (mItems.get(position).mAtte) {
				case 2:
					if (0L == userInfo.mId) {
						Toast.makeText(mContext, R.string.please_login, Toast.LENGTH_LONG).show();
					}else {
						mItems.get(position).mAtte = 1;
						vHolder.attentionIv.setImageResource(R.drawable.user_fans_attens);
						RequestInfo requestInfo = RequestInfoFactory.addAttention(mContext, userInfo.mId, mItems.get(position).mId);
						mCacheManager.register(0, requestInfo, null);
						GlobalUtil.changedUserAtten(mContext, ranKingName, mItems.get(position));
						GlobalUtil.broadcastAtteStateChange(mContext, mItems.get(position).mId,
								mItems.get(position).mAtte);
					}
					break;
				case 3:
					if (0L == userInfo.mId) {
						Toast.makeText(mContext, R.string.please_login, Toast.LENGTH_LONG).show();
					}else {
						mItems.get(position).mAtte = 0;
						vHolder.attentionIv.setImageResource(R.drawable.user_fans_off_atten);
						RequestInfo requestInfo = RequestInfoFactory.addAttention(mContext, userInfo.mId, mItems.get(position).mId);
						mCacheManager.register(0, requestInfo, null);
						GlobalUtil.changedUserAtten(mContext, ranKingName, mItems.get(position));
						GlobalUtil.broadcastAtteStateChange(mContext, mItems.get(position).mId,
								mItems.get(position).mAtte);
					}
					break;
				}
			}
		});
		
		// Each bind replaces the ListView's single item-click listener. The handler uses the
		// clicked position it receives, not the bound one, and opens UserInfoActivity with id,
		// nickname and ranking name unless that row is the logged-in user.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(mItems.get(position).mId != userInfo.mId){
					Intent intent = new Intent(mContext, UserInfoActivity.class);
					intent.putExtra("userId", mItems.get(position).mId);
					intent.putExtra("userName", mItems.get(position).mNickName);
					intent.putExtra("ranKingName", ranKingName);
			        mContext.startActivity(intent);
				}
			}
		});
	}

	private class ViewHolder {
		public TextView	sort;				// 名次
		public ImageView icon;				// 头像
		public TextView	nickName;			// 昵称
		public ImageView gender;			// 性别
		public ImageView attentionIv;		// 关注按钮		
		public TextView	signaturetx;		// 签名档
		public TextView	destx;				// 战绩描述，通关品数
		public TextView	nametx;			// 具体的战绩名，如：大唐RPG游戏等级榜
	}
}
