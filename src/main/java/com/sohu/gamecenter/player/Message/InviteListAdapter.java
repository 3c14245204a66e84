/*
 * Binds invitation items to list rows. getView creates an InviteListItem only for non-recycled
 * rows and keeps the row's children in a ViewHolder stored as its tag. It then fills the inviter's
 * avatar, name, time and message, plus a game summary: icon, name, rating, category, size and
 * download count. The current user's info is read once in the constructor and checked when an
 * avatar is tapped: one's own avatar opens SelfInfoActivity and anyone else's opens
 * UserInfoActivity. Tapping the game block launches the game if its package is installed,
 * otherwise it opens the game's detail page. Every item must be an InviteInfo with non-null
 * mGameInfo and mMessage.
 */
package com.sohu.gamecenter.player.Message;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.model.IDataItem;
import com.sohu.gamecenter.player.PersonalInfo.SelfInfoActivity;
import com.sohu.gamecenter.player.PersonalInfo.UserInfoActivity;
import com.sohu.gamecenter.player.PersonalInfo.UserInfoUtil;
import com.sohu.gamecenter.player.model.InviteInfo;
import com.sohu.gamecenter.player.model.UserInfo;
import com.sohu.gamecenter.util.ApkUtil;
import com.sohu.gamecenter.util.DateUtil;
import com.sohu.gamecenter.util.GlobalUtil;
import com.sohu.imageloader.core.ImageLoader;

import java.util.ArrayList;

public class InviteListAdapter extends ArrayAdapter<IDataItem>{

	/**
	 * Caches the row's children so that findViewById runs once per inflated row.
	 */
	private class ViewHolder {
		ImageView headIconImageView;
		ImageView stateIconImageView;
		TextView userNameTextView;
		TextView actionTypeTextView;
		TextView actionTimeTextView;
		
		TextView invateMsgTextView;
		View gameInfoView;
		ImageView gameIconImageView;
		TextView gameNameTextView;
		RatingBar gameRatingBar;
		TextView gameTypeTextView;
		TextView gameSizeTextView;
		TextView gameDLTextView;
	}
	
	private boolean SCROLLING = false;
	private Context mContext;
	private ArrayList<IDataItem> mItems;
	private ImageLoader imageLoader;

	/**
	 * Read once at construction and never reassigned, so a later change of user is not seen by
	 * this adapter.
	 */
	private UserInfo userInfo;

	private Drawable mDefaultGameDrawable;

	private Drawable mDefaultDrawable;

	
	public InviteListAdapter(final Context context,
			ArrayList<IDataItem> items,ImageLoader loader) {
		super(context, 0, items);

		mContext = context;
		// Auto-notify is off; callers must call notifyDataSetChanged after changing the list.
		setNotifyOnChange(false);
		mItems = items;
		this.imageLoader=loader;
		this.userInfo=UserInfoUtil.getUserInfo(context);
	}

	public void setScrollState(boolean scrolling) {
		SCROLLING = scrolling;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// A null list gives zero rows.
		return mItems==null?0:mItems.size();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		if (convertView == null) {
			convertView = new InviteListItem(getContext());
			vHolder = new ViewHolder();
			vHolder.headIconImageView = (ImageView) convertView.findViewById(R.id.invite_icon_image_view);
			vHolder.stateIconImageView = (ImageView) convertView.findViewById(R.id.invite_state_image_view);
			vHolder.userNameTextView = (TextView) convertView.findViewById(R.id.invite_name_text_view);
			vHolder.actionTypeTextView = (TextView) convertView.findViewById(R.id.invite_content_text_view);
			vHolder.actionTimeTextView = (TextView) convertView.findViewById(R.id.invite_time_text_view);
			
			vHolder.invateMsgTextView = (TextView) convertView.findViewById(R.id.invite_message_text_view);
			vHolder.gameInfoView = convertView.findViewById(R.id.invite_game_info);
			
			vHolder.gameIconImageView= (ImageView) convertView.findViewById(R.id.invite_game_icon);
			vHolder.gameNameTextView = (TextView) convertView.findViewById(R.id.invite_game_name_text);
			vHolder.gameRatingBar = (RatingBar) convertView.findViewById(R.id.invite_game_rating);
			vHolder.gameTypeTextView = (TextView) convertView.findViewById(R.id.invite_game_type_text);
			vHolder.gameSizeTextView = (TextView) convertView.findViewById(R.id.invite_game_size_text);
			vHolder.gameDLTextView = (TextView) convertView.findViewById(R.id.invite_game_download_text);
			
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		
		final InviteInfo info = (InviteInfo)this.getItem(position);
		
		this.imageLoader.displayImage(info.mIconUrl,vHolder.headIconImageView );
		
		// mGameInfo is dereferenced here and below with no null check.
		this.imageLoader.displayImage(info.mGameInfo.mIconUrl,vHolder.gameIconImageView );
		
		vHolder.userNameTextView.setText(info.mNickName);
		vHolder.actionTypeTextView.setText(mContext.getString(R.string.invite_play_game).toString());
		
		String strTime = DateUtil.formatDate(info.mTime);
		vHolder.actionTimeTextView.setText(strTime);
		
		// The empty branch still sets text so that a recycled row's old message is cleared; a null
		// mMessage would throw on length().
		if(info.mMessage.length() >0 ){
			vHolder.invateMsgTextView.setText(info.mMessage);
		} else {
			vHolder.invateMsgTextView.setText("");
		}
		vHolder.gameNameTextView.setText(info.mGameInfo.mName);
		vHolder.gameRatingBar.setRating(info.mGameInfo.mRating);
		vHolder.gameTypeTextView.setText(info.mGameInfo.mCategoryName);
		vHolder.gameSizeTextView.setText(info.mGameInfo.mSizeText);
		// The count is concatenated with a fixed suffix, for example 1200 becomes "1200" followed
		// by the suffix.
		vHolder.gameDLTextView.setText(info.mGameInfo.mDownloadNum+"下载");
		
		// Only state 1 shows the badge; otherwise it is hidden, which resets recycled rows.
		if(info.mState == 1){
			vHolder.stateIconImageView.setVisibility(View.VISIBLE);
		} else {
			vHolder.stateIconImageView.setVisibility(View.GONE);
		}
		
		// Rebound on every bind so the click acts on the item currently shown in this row.
		vHolder.headIconImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A match with the stored user's id opens the own-profile screen with no extras.
				if(info.mUId == userInfo.mId){
					Intent activityIntent = new Intent(mContext,
							SelfInfoActivity.class);
					// FLAG_ACTIVITY_NEW_TASK lets startActivity succeed even when mContext is not
					// an Activity context.
					activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(activityIntent);
				}
				else{
					Intent activityIntent = new Intent(mContext,
							UserInfoActivity.class);
					activityIntent.putExtra("userId", info.mUId);
					activityIntent.putExtra("userName", info.mNickName);
					activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(activityIntent);
				}
			}
		});
		
		
		vHolder.gameInfoView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean installed = ApkUtil.isAppInstalled(mContext, info.mGameInfo.mPackageName);
				if(installed)
				{
					// Any exception from launching is swallowed, so a failed launch leaves the tap
					// with no visible effect.
					try
					{
						GlobalUtil.launchApp(mContext, info.mGameInfo.mPackageName, info.mGameInfo.mName);
					}catch(Exception e)
					{
					}	
				}else
				{
					// A package that is not installed leads to the game's detail screen; the
					// trailing arguments are fixed values.
					GlobalUtil.startAppDetailActivity(mContext, info.mGameInfo, 0, "", 0, "", 0, "", 2);
				}
			}
		});
		
		return convertView;
	}

	/**
	 * Always returns null.
	 */
	public Drawable getIconDefaultDrawable(String iconUrl) {
		return null;
	}
}
