/*
 * Shows received game invitations. Each row holds the inviter's avatar and name, a fixed invite
 * text, a formatted time, a game card and a state badge. Items are cast to InviteInfo in getView,
 * so the IDataItem list must hold only InviteInfo. Tapping the avatar opens SelfInfoActivity for
 * the current user and UserInfoActivity for anyone else. Tapping the game card launches the
 * installed game or opens its detail page. Automatic notification is off, so list changes appear
 * only after notifyDataSetChanged is called.
 */
package com.sohu.gamecenter.player;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.model.IDataItem;
import com.sohu.gamecenter.player.model.InviteInfo;
import com.sohu.gamecenter.util.ApkUtil;
import com.sohu.gamecenter.util.DateUtil;
import com.sohu.gamecenter.util.GlobalUtil;
import com.sohu.gamecenter.util.IconCache;

import java.util.ArrayList;

public class InviteListAdapter extends ArrayAdapter<IDataItem> {

	private Context mContext;
	private Drawable mDefaultDrawable;
	private Drawable mDefaultGameDrawable;
	private boolean SCROLLING = false;
	private ArrayList<IDataItem> mItems;
	private IconCache.OnIconLoadCompleteListener mIconListener;

	public InviteListAdapter(Context context, ArrayList<IDataItem> items,
			IconCache.OnIconLoadCompleteListener listener) {
		super(context, 0, items);
		mContext = context;
		setNotifyOnChange(false);
		// The same list goes to the superclass, so getItem and getCount read one set of data. A
		// null list gives a count of zero.
		mItems = items;
		mIconListener = listener;
		Resources r = context.getResources();
		// Separate fallbacks: one for the avatar and one for the game icon.
		mDefaultDrawable = r.getDrawable(R.drawable.user_icon_default);
		mDefaultGameDrawable = r.getDrawable(R.drawable.ic_default);
	}

	public void setScrollState(boolean v) {
		SCROLLING = v;
	}

	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	public int getCount() {
		return mItems == null ? 0 : mItems.size();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder = null;
		if (convertView == null) {
			// InviteListItem inflates list_item_invite_message into itself, so the findViewById
			// calls below search that layout.
			convertView = new InviteListItem(getContext());
			vHolder = new ViewHolder();
			// 用户头像
			vHolder.headIconImageView = (ImageView) convertView
					.findViewById(R.id.invite_icon_image_view);
			// 状态
			vHolder.stateIconImageView = (ImageView) convertView
					.findViewById(R.id.invite_state_image_view);
			// 邀请者
			vHolder.userNameTextView = (TextView) convertView
					.findViewById(R.id.invite_name_text_view);
			// 邀请类型
			vHolder.actionTypeTextView = (TextView) convertView
					.findViewById(R.id.invite_content_text_view);
			// 邀请时间
			vHolder.actionTimeTextView = (TextView) convertView
					.findViewById(R.id.invite_time_text_view);
			// 邀请游戏
			vHolder.gameInfoView = convertView
					.findViewById(R.id.invite_game_info);
			// 游戏头像
			vHolder.gameIconImageView = (ImageView) convertView
					.findViewById(R.id.invite_game_icon);
			// 游戏昵称
			vHolder.gameNameTextView = (TextView) convertView
					.findViewById(R.id.invite_game_name_text);
			// 游戏评分
			vHolder.gameRatingBar = (RatingBar) convertView
					.findViewById(R.id.invite_game_rating);
			// 游戏类型
			vHolder.gameTypeTextView = (TextView) convertView
					.findViewById(R.id.invite_game_type_text);
			// 游戏大小
			vHolder.gameSizeTextView = (TextView) convertView
					.findViewById(R.id.invite_game_size_text);
			// 游戏下载数量
			vHolder.gameDLTextView = (TextView) convertView
					.findViewById(R.id.invite_game_download_text);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		final InviteInfo info = (InviteInfo) getItem(position);
		Drawable user_icon;
		// The scrolling rule applies to both the avatar and the game icon.
		if (SCROLLING) {
			user_icon = IconCache.getIcon(getContext().getApplicationContext(),
					info.mIconUrl, true);
		} else {
			user_icon = getIconCachedDrawable(info.mIconUrl);
		}
		if (user_icon == null) {
			vHolder.headIconImageView.setImageDrawable(mDefaultDrawable);
			mDefaultDrawable.setCallback(null);
		} else {
			vHolder.headIconImageView.setImageDrawable(user_icon);
			user_icon.setCallback(null);
		}

		Drawable game_icon;
		if (SCROLLING) {
			game_icon = IconCache
					.getIcon(getContext().getApplicationContext(),
							info.mGameInfo.mIconUrl, true);
		} else {
			game_icon = getIconCachedDrawable(info.mGameInfo.mIconUrl);
		}
		if (game_icon == null) {
			vHolder.gameIconImageView.setImageDrawable(mDefaultGameDrawable);
			mDefaultGameDrawable.setCallback(null);
		} else {
			vHolder.gameIconImageView.setImageDrawable(game_icon);
			game_icon.setCallback(null);
		}

		vHolder.userNameTextView.setText(info.mNickName);
		vHolder.actionTypeTextView.setText(mContext.getString(
				R.string.invite_play_game).toString());
		String strTime = DateUtil.formatDate(info.mTime);
		vHolder.actionTimeTextView.setText(strTime);

		vHolder.gameNameTextView.setText(info.mGameInfo.mName);
		vHolder.gameRatingBar.setRating(info.mGameInfo.mRating);
		vHolder.gameTypeTextView.setText(info.mGameInfo.mCategoryName);
		vHolder.gameSizeTextView.setText(info.mGameInfo.mSizeText);
		// The download count gets a fixed suffix; for example, 1200 becomes "1200下载".
		vHolder.gameDLTextView.setText(info.mGameInfo.mDownloadNum + "下载");
		// 状态
		if(info.mState == 1){
		// Only state 1 shows the badge. Any other value hides it, which also clears it on recycled
		// rows.
		vHolder.stateIconImageView.setVisibility(View.VISIBLE);
		} else {
		vHolder.stateIconImageView.setVisibility(View.GONE);
		}

		vHolder.headIconImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dereferences UserInfoUtil.userInfo, so a logged-in user must be set before a
				// tap.
				if (info.mUId == UserInfoUtil.userInfo.mId) {
					Intent activityIntent = new Intent(mContext,
							SelfInfoActivity.class);
					// FLAG_ACTIVITY_NEW_TASK is set because mContext is any Context, not
					// necessarily an Activity.
					activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(activityIntent);
				} else {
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
				if (installed) {
					try {
						final PackageManager pm = mContext.getPackageManager();
						Intent intent = pm.getLaunchIntentForPackage(info.mGameInfo.mPackageName);
						// Any exception from looking up or starting the launch intent is caught
						// and ignored, so the tap then does nothing.
						mContext.startActivity(intent);
					} catch (Exception e) {
					}
				} else {
					GlobalUtil.startAppDetailActivity(mContext, info.mGameInfo,
							0, "", 0, "", 0, "", 2);
				}
			}
		});
		return convertView;
	}

	private class ViewHolder {
		ImageView headIconImageView;
		ImageView stateIconImageView;
		TextView userNameTextView;
		TextView actionTypeTextView;
		TextView actionTimeTextView;
		View gameInfoView;
		ImageView gameIconImageView;
		TextView gameNameTextView;
		RatingBar gameRatingBar;
		TextView gameTypeTextView;
		TextView gameSizeTextView;
		TextView gameDLTextView;
	}

	public Drawable getIconCachedDrawable(String iconUrl) {
		return TextUtils.isEmpty(iconUrl) ? null : IconCache.get(
				getContext().getApplicationContext(), iconUrl, mIconListener,
				true);
	}

	/**
	 * Always returns null, whatever the URL.
	 */
	public Drawable getIconDefaultDrawable(String iconUrl) {
		return null;
	}

}
