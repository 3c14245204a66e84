/*
 * Adapter for a list of user activity entries, each shown as a row with the user's avatar, the
 * action type and time, a game card, the device and location, and a row of avatars of users who
 * liked it. getView reuses rows through a ViewHolder and hands each row to bindData, which fills
 * the text and icons and attaches click handlers. Tapping the like button updates the entry in
 * memory and refreshes the list first, then sends the request through the CacheManager, and undoes
 * the change if the request fails. The scroll flag set from outside chooses how icons are fetched.
 */
package com.sohu.gamecenter.player;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.api.RequestInfoFactory;
import com.sohu.gamecenter.cache.CacheManager;
import com.sohu.gamecenter.cache.OnCacheListener;
import com.sohu.gamecenter.cache.RequestInfo;
import com.sohu.gamecenter.cache.exception.CacheException;
import com.sohu.gamecenter.model.IDataItem;
import com.sohu.gamecenter.player.model.ActionInfo;
import com.sohu.gamecenter.player.model.FriendInfo;
import com.sohu.gamecenter.util.DateUtil;
import com.sohu.gamecenter.util.GlobalUtil;
import com.sohu.gamecenter.util.IconCache;
import com.sohu.gamecenter.util.ImageUtil;
import com.sohu.gamecenter.util.LogTag;
import com.sohu.gamecenter.util.NetUtil;

import java.util.ArrayList;

public class ActionListAdapter extends ArrayAdapter<IDataItem> {

	private CacheManager mCacheManager;
	/**
	 * Notify id passed with every like request; each request gets its own anonymous listener, so
	 * the id does not tell requests apart.
	 */
	private final int CACHE_ID_SEND_ACTION_SUPPORT = 1;
	private Context mContext;
	/**
	 * Set through setScrollState; while true, setImageview fetches icons without passing the
	 * load-complete listener.
	 */
	private boolean SCROLLING = false;
	private Drawable gameDefaultIcon;
	private Drawable userDefaultIcon;
	private Drawable userDefaultSupportIcon;

	
	//icon loading listener
	private IconCache.OnIconLoadCompleteListener mIconListener;
	
	
	/**
	 * The backing list for getCount and getItem. The adapter reads this field rather than the list
	 * held by ArrayAdapter.
	 */
	ArrayList<IDataItem> mList = null;

	
	
	public ActionListAdapter(Context c, ArrayList<IDataItem> items, IconCache.OnIconLoadCompleteListener listener) {
		super(c, 0, items);
		mContext = c;
		mList = items;
		mIconListener = listener;
		
		mCacheManager = CacheManager.getInstance(mContext);
		Resources resource = c.getResources();
		gameDefaultIcon = resource.getDrawable(R.drawable.ic_app_default);
		userDefaultIcon = resource.getDrawable(R.drawable.user_icon_default);
		userDefaultSupportIcon = resource.getDrawable(R.drawable.user_support_icon_default);
	}
	
	public void setScrollState(boolean scrolling) {
		SCROLLING = scrolling;
	}
	
	/**
	 * With isClear, the current list is cleared in place and then replaced by the given list. That
	 * cleared list is also the one given to the constructor. Without isClear, each new item is
	 * appended, which suits paging. A null list leaves the data unchanged and sends no
	 * notification.
	 */
	public void setData(ArrayList<IDataItem> list, boolean isClear) {
		if (list != null) {
			if (isClear) {
				mList.clear();
				mList = list;
			} else {
				for (int i = 0; i < list.size(); i++) {
					mList.add(list.get(i));
				}
			}
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public IDataItem getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids are not stable when items are inserted or
		// removed.
		return position;
	}
	
	private class ViewHolder {
		ImageView headIconImageView;
		TextView userNameTextView;
		TextView actionTypeTextView;
		TextView actionTimeTextView;
		TextView actionDecTextView;
		
		View gameInfoView;
		ImageView gameIconImageView;
		TextView gameNameTextView;
		RatingBar gameRatingBar;
		TextView gameTypeTextView;
		TextView gameSizeTextView;
		TextView gameDLTextView;
		
		TextView phoneTypeTextView;
		TextView locationTextView;
		Button supportTimeTextView;
		
		LinearLayout friendListInfoView;
		LinearLayout friendHeadGridView;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder = null;
		// Child views are looked up once per new row and cached in the tag; recycled rows reuse
		// that holder, so bindData must reset every field it touches.
		if (convertView == null) {
			convertView = new ActionListItem(mContext);
			vHolder = new ViewHolder();
			vHolder.headIconImageView = (ImageView) convertView.findViewById(R.id.head_icon);
			vHolder.userNameTextView = (TextView) convertView.findViewById(R.id.action_user_name_text);
			vHolder.actionTypeTextView = (TextView) convertView.findViewById(R.id.action_type_text);
			vHolder.actionTimeTextView = (TextView) convertView.findViewById(R.id.action_time_text);
			vHolder.actionDecTextView = (TextView) convertView.findViewById(R.id.action_dec);
			
			vHolder.gameInfoView = convertView.findViewById(R.id.action_game_info);
			vHolder.gameIconImageView = (ImageView) convertView.findViewById(R.id.game_icon);
			vHolder.gameNameTextView = (TextView) convertView.findViewById(R.id.action_game_name_text);
			vHolder.gameRatingBar = (RatingBar) convertView.findViewById(R.id.action_game_rating);
			vHolder.gameTypeTextView = (TextView) convertView.findViewById(R.id.action_game_type_text);
			vHolder.gameSizeTextView = (TextView) convertView.findViewById(R.id.action_game_size_text);
			vHolder.gameDLTextView = (TextView) convertView.findViewById(R.id.action_game_download_text);
			
			vHolder.phoneTypeTextView = (TextView) convertView.findViewById(R.id.action_phone_text);
			vHolder.locationTextView = (TextView) convertView.findViewById(R.id.action_location_text);
			vHolder.supportTimeTextView = (Button) convertView.findViewById(R.id.action_support_num_text);
			
			vHolder.friendListInfoView = (LinearLayout) convertView.findViewById(R.id.action_friend_info);
			vHolder.friendHeadGridView = (LinearLayout) convertView.findViewById(R.id.action_friend_linear);
			
			vHolder.friendListInfoView.setVisibility(View.VISIBLE);
			
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		bindData(convertView, position, vHolder);
		return convertView;
	}

	private void bindData(View view, final int position, ViewHolder vHolder) {
		// Each item is cast to ActionInfo, so the list must hold only ActionInfo entries or this
		// throws ClassCastException.
		final ActionInfo info = (ActionInfo) mList.get(position);
		LogTag.showTAG_e("action adpter ", info.mTId + info.mNickName);
		setImageview(position, vHolder, info);
		
		vHolder.userNameTextView.setText(info.mNickName);
		
		// action types: 1 share, 2 install, 3 collect, 4 play
		String typeContent = "";
		switch (info.mActionType) {
		case 1:
			typeContent = mContext.getString(R.string.action_game_share).toString();
			break;
			
		case 2:
			typeContent = mContext.getString(R.string.action_game_install).toString();
			break;
			
		case 3:
			typeContent = mContext.getString(R.string.action_game_collect).toString();
			break;
			
		case 4:
			typeContent = mContext.getString(R.string.action_game_play).toString();
			break;

		// Unknown types leave the label empty, so a recycled row never keeps the previous row's
		// label.
		default:
			break;
		}
		vHolder.actionTypeTextView.setText(typeContent);
		String formatDate = DateUtil.formatDate(info.mTime);
		vHolder.actionTimeTextView.setText(formatDate);
		vHolder.actionDecTextView.setText(info.mContent);
		
		vHolder.gameNameTextView.setText(info.mGameInfo.mName);
		vHolder.gameRatingBar.setRating(info.mGameInfo.mRating);
		vHolder.gameTypeTextView.setText(info.mGameInfo.mCategoryName);
		vHolder.gameSizeTextView.setText(info.mGameInfo.mSizeText);
		vHolder.gameDLTextView.setText(info.mGameInfo.mDownloadNum+"下载");
		
		vHolder.phoneTypeTextView.setText(info.mPhoneName);
		vHolder.locationTextView.setText(info.mLocation);
		vHolder.supportTimeTextView.setText(String.valueOf(info.mSupportNum));
		
		setSupportImageView(view, vHolder, info, position);
		
		vHolder.supportTimeTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing changes locally when there is no network, so no like is shown that could
				// never be sent.
				if(!NetUtil.checkNet(mContext)){
					Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_LONG).show();
					return;
				}
				final FriendInfo friendInfo = new FriendInfo();
				friendInfo.icon_url = UserInfoUtil.userInfo.mIconUrl;
				friendInfo.uid = UserInfoUtil.userInfo.mId;
				
				// The entry is read again by position when the click happens, so it binds to
				// whatever entry holds that position now.
				final ActionInfo info = (ActionInfo) mList.get(position);
				LogTag.showTAG_e("onclick action adpter ", info.mTId + info.mNickName);
				if (info.mFriendList == null) {
					info.mFriendList = new ArrayList<FriendInfo>();
					info.mFriendList.add(friendInfo);
					info.mSupportNum++;
					Toast.makeText(mContext, "你赞了这条动态！", Toast.LENGTH_SHORT).show();
				} else {
					boolean isOnclick = false;
					ArrayList<FriendInfo> list = info.mFriendList;
					// A user counts as having liked the entry if any avatar in the list has the
					// current user's uid. Example: uids [5, 9] and current uid 9 gives the
					// "already liked" toast and no request.
					for (FriendInfo friend : list) {
						if (friendInfo.uid == friend.uid) {
							isOnclick = true;
						}
					}
					
					if (isOnclick) {
						Toast.makeText(mContext, "你已经赞了这条动态！", Toast.LENGTH_SHORT).show();
						return;
					} else {
						// The new like goes to the front so the current user's avatar shows in the
						// first slot.
						info.mFriendList.add(0, friendInfo);
						info.mSupportNum++;
						Toast.makeText(mContext, "你赞了这条动态！", Toast.LENGTH_SHORT).show();
					}
				}
				// The count and avatar change before the request is sent. If the request fails,
				// both are restored.
				notifyDataSetChanged();
				RequestInfo req_info = RequestInfoFactory.sendActionSupportRequest(mContext, info.mTId);
				mCacheManager.register(CACHE_ID_SEND_ACTION_SUPPORT, req_info, new OnCacheListener() {

					@Override
					public void onCacheSuccess(int notifyID,
							RequestInfo requestInfo, Object response) {
						
					}

					@Override
					public void onCacheFailed(int notifyID,
							RequestInfo requestInfo, CacheException error) {
						// The rollback removes the same friendInfo object that was added and
						// lowers the count only when that removal succeeds, so the count cannot be
						// lowered twice.
						if (info.mFriendList != null && info.mFriendList.remove(friendInfo)) {
							info.mSupportNum--;
							notifyDataSetChanged();
						}
					}
					
				});
			}
		});
		
		vHolder.headIconImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActionInfo info = (ActionInfo) mList.get(position);
				// Tapping your own avatar does nothing; other users open their profile page.
				if (info.mUId != UserInfoUtil.userInfo.mId) {
					Intent intent = new Intent(mContext, UserInfoActivity.class);
					intent.putExtra("userId", info.mUId);
					intent.putExtra("userName", info.mNickName);
					mContext.startActivity(intent);
				}
			}
		});
		
		vHolder.gameInfoView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActionInfo info = (ActionInfo) mList.get(position);
				GlobalUtil.startAppDetailActivity(mContext, info.mGameInfo, 0, "",0,"",0,"",2);
			}
		});
	}

	/**
	 * These three lookups compute view ids by adding the index to the id of the first slot, so the
	 * layout's slot ids must be consecutive resource ids.
	 */
	private View getSupportView(View view, int index) {
		return view.findViewById(R.id.friend_head_show_one + index);
	}
	
	private ImageView getSupportImageView(View view, int position) {
		return (ImageView) view.findViewById(R.id.friend_icon_one + position);
	}
	
	private ImageView getSupportCoverImageView(View view, int position) {
		return (ImageView) view.findViewById(R.id.friend_head_cover_one + position);
	}
	
	private void setSupportImageView(View view, ViewHolder vHolder, ActionInfo info, final int position) {
		// A count of zero hides the whole avatar area. Otherwise the avatars come from
		// mFriendList, so a nonzero count needs a non-null list.
		if (info.mSupportNum == 0) {
			vHolder.friendListInfoView.setVisibility(View.GONE);
		} else {
			vHolder.friendListInfoView.setVisibility(View.VISIBLE);
			for (int i=0; i < info.mFriendList.size(); i++) {
				// Slots 0 to 10 get an avatar, the uid as tag and a profile click handler. Slot 11
				// is only made visible, with no icon or handler, and only when there are at least
				// 12 likers.
				if (i < 11) {
					View item_v = getSupportView(view, i);
					if (item_v != null) {
						
						item_v.setVisibility(View.VISIBLE);
						item_v.setTag(info.mFriendList.get(i).uid);
						item_v.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// The uid comes from the tag rather than the loop variable, so the
								// shared handler always reads the value set for this slot in the
								// current binding.
								long uid = (Long) v.getTag();
								
								if (uid != UserInfoUtil.userInfo.mId) {
									Intent intent = new Intent(ActionListAdapter.this.getContext(), UserInfoActivity.class);
									intent.putExtra("userId", uid);
									ActionListAdapter.this.getContext().startActivity(intent);
								}
							}
						});
					}
					
					ImageView item = getSupportImageView(view, i);
					if (item != null) {
						ImageUtil.setView(item, info.mFriendList.get(i).icon_url, mContext, userDefaultSupportIcon, true, mIconListener);
					}
	
				} else if (i == 11) {
					View item_v = getSupportView(view, i);
					if (item_v != null) {
						item_v.setVisibility(View.VISIBLE);
					}
				}
			}
			// Hides the slots left over from a longer earlier binding. Example: 3 likers hides
			// slots 3 to 11. With more than 11 likers the start is 12, so the loop does not run.
			for (int i= (info.mFriendList.size()) > 11 ? 12 : info.mFriendList.size(); i<=11; i++) {
				View v = getSupportView(view, i);
				if (v != null) {
					v.setVisibility(View.GONE);
				}
			}
		}
	}

	private void setImageview(int position, ViewHolder vHolder, ActionInfo info) {
		Drawable user_icon = null;
		// While scrolling, IconCache.getIcon is called without the listener. Otherwise
		// getIconCachedDrawable passes mIconListener so a finished load can be reported back. A
		// null result shows the default icon.
		if (SCROLLING) {
			user_icon = IconCache.getIcon(getContext().getApplicationContext(), info.mIconUrl, true);
		} else {
			user_icon = getIconCachedDrawable(info.mIconUrl);
		}
		if (user_icon == null) {
			vHolder.headIconImageView.setImageDrawable(userDefaultIcon);
			// The same default drawable is shared by every row. Clearing its callback right after
			// it is set stops it from keeping a reference to the last ImageView it was given.
			userDefaultIcon.setCallback(null);
		} else {
			vHolder.headIconImageView.setImageDrawable(user_icon);
			user_icon.setCallback(null);
		}
		
		
		Drawable game_icon = null;
		if (SCROLLING) {
			game_icon = IconCache.getIcon(getContext().getApplicationContext(), info.mGameInfo.mIconUrl, true);
		} else {
			game_icon = getIconCachedDrawable(info.mGameInfo.mIconUrl);
		}
		if (game_icon == null) {
			vHolder.gameIconImageView.setImageDrawable(gameDefaultIcon);
			gameDefaultIcon.setCallback(null);
		} else {
			vHolder.gameIconImageView.setImageDrawable(game_icon);
			game_icon.setCallback(null);
		}
	}
	
	/**
	 * Empty or null URLs skip the cache and return null, which makes the caller use the default
	 * icon.
	 */
	public Drawable getIconCachedDrawable(String url) {
		return TextUtils.isEmpty(url) ? null : IconCache.get(
				getContext().getApplicationContext(), url, mIconListener, true);
	}
}
