/*
 * Binds a list of activity-feed entries, held as IDataItem but read as ActionInfo, to recycled
 * ActionListItem rows. getView creates or reuses a row and its ViewHolder, then bindData fills the
 * user, action, game and location views, loads avatar and game icons through the shared
 * ImageLoader, and lays out up to twelve supporter slots. Tapping the support button updates the
 * entry's supporter list and count locally, redraws, and registers a support request with
 * CacheManager. The current user's id, read once at construction, decides when avatar taps open a
 * profile and whether a support is a repeat.
 */
package com.sohu.gamecenter.player.Action;

import android.content.Context;
import android.content.Intent;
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
import com.sohu.gamecenter.player.PersonalInfo.UserInfoActivity;
import com.sohu.gamecenter.player.PersonalInfo.UserInfoUtil;
import com.sohu.gamecenter.player.model.ActionInfo;
import com.sohu.gamecenter.player.model.FriendInfo;
import com.sohu.gamecenter.player.model.UserInfo;
import com.sohu.gamecenter.util.DateUtil;
import com.sohu.gamecenter.util.GlobalUtil;
import com.sohu.gamecenter.util.LogTag;
import com.sohu.gamecenter.util.NetUtil;
import com.sohu.imageloader.core.DisplayImageOptions;
import com.sohu.imageloader.core.ImageLoader;

import java.util.ArrayList;

public class ActionListAdapter extends ArrayAdapter<IDataItem>{
	private DisplayImageOptions options;
	private Context mContext;
	ArrayList<IDataItem> mList;
	private CacheManager mCacheManager;
	private ImageLoader imageLoader;
	private int gameDefaultIcon;
	private int userDefaultIcon;
	private int userDefaultSupportIcon;
	/**
	 * Notify id passed to CacheManager.register for support requests; every tap registers under
	 * this same id.
	 */
	private final int CACHE_ID_SEND_ACTION_SUPPORT = 1;
	private boolean SCROLLING = false;
	private UserInfo userInfo;
	public void setScrollState(boolean b){
		SCROLLING = b;
	}
	public ActionListAdapter(Context context,
			ArrayList<IDataItem> objects,ImageLoader imageLoader,DisplayImageOptions options) {
		super(context, 0, objects);
		this.options = options;
		mContext = context;
		mList = objects;
		mCacheManager = CacheManager.getInstance(mContext);
		this.imageLoader =imageLoader;
		gameDefaultIcon = R.drawable.ic_app_default;
		userDefaultIcon = R.drawable.user_icon_default;
		userDefaultSupportIcon = R.drawable.user_support_icon_default;
		userInfo = UserInfoUtil.getUserInfo(context);
		// Without a stored user, a new UserInfo with id 0 is used, so the id checks in the click
		// handlers still have a value to compare.
		if(userInfo == null){
			userInfo = new UserInfo();
			userInfo.mId = 0;
		}
	}
	
	/**
	 * isClear true replaces the backing list with the given one; false appends each item to the
	 * current list. A null list changes nothing and does not notify.
	 */
	public void setData(ArrayList<IDataItem> list, boolean isClear) {
		if(list != null){
			if(isClear){
				mList.clear();
				mList = list;
			}else{
				for(int i = 0; i < list.size(); i++){
					mList.add(list.get(i));
				}
			}
			notifyDataSetChanged();
		}
	}
	@Override
	public int getCount() {
        // Counts come from mList rather than the superclass's array, so after setData replaces
        // mList the adapter reports the new list's size.
        return mList.size();
	}

	@Override
	public IDataItem getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when items are added or the list is
		// replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		// A new row inflates the layout and caches its child views in a ViewHolder stored as the
		// tag; recycled rows take the holder from the tag instead of searching again.
		if(convertView == null){
			convertView = new ActionListItem(mContext);
			vHolder = new ViewHolder();
			vHolder.headIconImageView = (ImageView)convertView.findViewById(R.id.head_icon);
			vHolder.userNameTextView = (TextView)convertView.findViewById(R.id.action_user_name_text);
			vHolder.actionTypeTextView = (TextView)convertView.findViewById(R.id.action_type_text);
			vHolder.actionTimeTextView = (TextView)convertView.findViewById(R.id.action_time_text);
			vHolder.actionDecTextView = (TextView)convertView.findViewById(R.id.action_dec);
			vHolder.gameInfoView = convertView.findViewById(R.id.action_game_info);
			vHolder.gameIconImageView =(ImageView)convertView.findViewById(R.id.game_icon);
			vHolder.gameNameTextView =(TextView)convertView.findViewById(R.id.action_game_name_text);
			vHolder.gameRatingBar = (RatingBar)convertView.findViewById(R.id.action_game_rating);
			vHolder.gameTypeTextView = (TextView)convertView.findViewById(R.id.action_game_type_text);
			vHolder.gameSizeTextView = (TextView)convertView.findViewById(R.id.action_game_size_text);
			vHolder.gameDLTextView = (TextView)convertView.findViewById(R.id.action_game_download_text);
			vHolder.phoneTypeTextView = (TextView)convertView.findViewById(R.id.action_phone_text);
			vHolder.locationTextView = (TextView)convertView.findViewById(R.id.action_location_text);
			vHolder.supportTimeTextView = (Button)convertView.findViewById(R.id.action_support_num_text);
			vHolder.friendListInfoView = (LinearLayout)convertView.findViewById(R.id.action_friend_info);
			vHolder.friendHeadGridView = (LinearLayout)convertView.findViewById(R.id.action_friend_linear);
			vHolder.friendListInfoView.setVisibility(View.VISIBLE);
			convertView.setTag(vHolder);
		}else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		// Binding runs for new and recycled rows alike and replaces every listener, so handlers
		// from a row's previous position don't carry over.
		bindData(convertView,position, vHolder);
		return convertView;
	}
	private void bindData(View view,final int position,ViewHolder vHolder) {
		
		// The cast requires every item in mList to be an ActionInfo.
		final ActionInfo info = (ActionInfo) mList.get(position);
		LogTag.showTAG_e("action adpter ", info.mTId + info.mNickName);
		setImageview(position,vHolder, info);
		vHolder.userNameTextView.setText(info.mNickName);
		String typeContent = "";
		// Action types 1 to 4 pick the share, install, collect and play strings; any other value
		// leaves the label empty.
		switch(info.mActionType){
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
		}
		vHolder.actionTypeTextView.setText(typeContent);
		String formatDate = DateUtil.formatDate(info.mTime);
		vHolder.actionTimeTextView.setText(formatDate);
		vHolder.actionDecTextView.setText(info.mContent);
		vHolder.gameNameTextView.setText(info.mGameInfo.mName);
		vHolder.gameRatingBar.setRating((float)(info.mGameInfo.mRating));
		vHolder.gameTypeTextView.setText(info.mGameInfo.mCategoryName);
		vHolder.gameSizeTextView.setText(info.mGameInfo.mSizeText);
		vHolder.gameDLTextView.setText(info.mGameInfo.mDownloadNum + "下载");
		vHolder.phoneTypeTextView.setText(info.mPhoneName);
		vHolder.locationTextView.setText(info.mLocation);
		vHolder.supportTimeTextView.setText(String.valueOf(info.mSupportNum));
		setSupportImageView(view,vHolder, info,position);
		// The handler looks the entry up again by position at tap time.
		vHolder.supportTimeTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without a network connection the tap only shows a toast and nothing changes.
				if(!NetUtil.checkNet(mContext)){
					Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_LONG).show();
				}else{
					// Supporter entry for the current user, built from its icon URL and id.
					final FriendInfo friendInfo = new FriendInfo();
					friendInfo.icon_url = userInfo.mIconUrl;
					friendInfo.uid = userInfo.mId;
            		final ActionInfo info = (ActionInfo) mList.get(position);
            		LogTag.showTAG_e("onclick action adpter ", info.mTId + info.mNickName);
             		if(info.mFriendList == null ){
                		info.mFriendList = new ArrayList<FriendInfo>();
                		info.mFriendList.add(friendInfo);
                		info.mSupportNum ++;
                		Toast.makeText(mContext, "你赞了这条动态！", Toast.LENGTH_SHORT).show();
                	}else{
                		boolean isOnclick = false;
                		
                		// Repeats are found by uid, so a second tap by the same user returns
                		// before the count changes or a request is sent.
                		for(FriendInfo friend : info.mFriendList){
                			if(friendInfo.uid == friend.uid){
                				isOnclick = true;
                			}
                		}
                		if(isOnclick){
                    		Toast.makeText(mContext, "你已经赞了这条动态！", Toast.LENGTH_SHORT).show();
                    		return;
                		}else{
                			// Inserted at index 0 so the newest supporter fills the first slot.
                			info.mFriendList.add(0,friendInfo);
                    		info.mSupportNum ++;
                    		Toast.makeText(mContext, "你赞了这条动态！", Toast.LENGTH_SHORT).show();
                		}
                	}
             		// The local count and list change before the request is sent. If the request
             		// fails, both are restored.
             		notifyDataSetChanged();
            		RequestInfo req_info = RequestInfoFactory.sendActionSupportRequest(mContext, info.mTId);
            		// Success needs no work because the local list and count already include the
            		// support.
            		mCacheManager.register(CACHE_ID_SEND_ACTION_SUPPORT, req_info, new OnCacheListener() {
						
						@Override
						public void onCacheSuccess(int notifyID, RequestInfo requestInfo, Object response) {
						}
						
						@Override
						public void onCacheFailed(int notifyID, RequestInfo requestInfo, CacheException error) {
							// remove is given the same FriendInfo instance added above, so only
							// this tap's entry is undone, and the count drops only if that entry
							// was still present.
							if(info.mFriendList != null && info.mFriendList.remove(friendInfo)){
								info.mSupportNum --;
								notifyDataSetChanged();
							}
						}
					});
          }
			}
		});
		vHolder.headIconImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final ActionInfo info = (ActionInfo) mList.get(position);
				// Tapping your own avatar does nothing; another user's opens UserInfoActivity with
				// their id and nickname.
				if(info.mUId != userInfo.mId){
					Intent i = new Intent(mContext, UserInfoActivity.class);
					i.putExtra("userId", info.mUId);
					i.putExtra("userName", info.mNickName);
					mContext.startActivity(i);
				}
			}
		});
		vHolder.gameInfoView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final ActionInfo info = (ActionInfo) mList.get(position);
				// Opens the detail screen for the entry's game, with the same fixed extra
				// arguments for every row.
				GlobalUtil.startAppDetailActivity(mContext, info.mGameInfo, 0, "", 0, "", 0, "", 2);
			}
		});

	}

	// supporter views use consecutive ids, so the index is added to the first id
	private View getSupportView(View v, int i) {
		int j = R.id.heard_icon_1;
		int id = j + i;
		View view = v.findViewById(id);
		return view;
	}
	/**
	 * Same consecutive-id scheme as getSupportView, offset from friend_head_1 to reach the avatar
	 * image of slot i.
	 */
	private ImageView getSupportImageView(View v, int i) {
		int j = R.id.friend_head_1;
		int id = j + i;
		ImageView view = (ImageView) v.findViewById(id);
		return view;
	}
	private ImageView getSupportCoverImageView(View v, int i) {
		int j = R.id.cover_head_1;
		int id = j + i;
		ImageView view = (ImageView) v.findViewById(id);
		return view;
	}
	private void setSupportImageView(View v,ViewHolder vHolder,ActionInfo info,int position) {
		// A count of zero hides the whole supporter strip; any other count reads mFriendList,
		// which must then be non-null.
		if (info.mSupportNum == 0) {
				vHolder.friendListInfoView.setVisibility(View.GONE);
		} else {
			vHolder.friendListInfoView.setVisibility(View.VISIBLE);
			ImageView imageView;
			int i = 0;
			for (i = 0; i < info.mFriendList.size(); i++) {
				// Slots 0 to 10 get an avatar and a profile tap; slot 11 is only made visible.
				// With 15 supporters, slots 0-10 show avatars, slot 11 is shown, and indices 12-14
				// change nothing.
				if (i < 11) {
					View item_v = getSupportView(v, i);
					if (item_v != null) {
						item_v.setVisibility(View.VISIBLE);
						// The uid is kept in the view's tag so the listener can tell which
						// supporter was tapped.
						item_v.setTag(info.mFriendList.get(i).uid);
						item_v.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								long uid = (Long) v.getTag();
								if (uid != userInfo.mId) {
									Intent intent = new Intent(getContext(),
											UserInfoActivity.class);
									intent.putExtra("userId", uid);
									getContext().startActivity(intent);
								}
							}
						});
						
					}

					imageView = getSupportImageView(v, i);
					if (imageView != null) {
							// options is one shared object, so its loading image is set right
							// before each display call.
							options.imageResOnLoading = userDefaultSupportIcon;
						    imageView.setImageResource(R.drawable.user_icon_default);
							imageLoader.displayImage(info.mFriendList.get(i).icon_url,imageView, options);
					}
				}else if(i == 11){
					View item_v = getSupportView(v, i);
					if (item_v != null) {
						item_v.setVisibility(View.VISIBLE);
					}
				}
			}
			// Hides slots from the supporter count up to 11, clearing leftovers in recycled rows;
			// with 3 supporters slots 3-11 are hidden, with 12 or more none are.
			for(i = info.mFriendList.size(); i <= 11; i++){
				View item_v = getSupportView(v, i);
				if (item_v != null) {
					item_v.setVisibility(View.GONE);
				}
			}
		}
	}
	private void setImageview(int position,ViewHolder vHolder,ActionInfo info) {
		// The same options object serves both calls, so its loading image is switched between the
		// user and game defaults before each one.
		options.imageResOnLoading = userDefaultIcon;
		vHolder.headIconImageView.setImageResource(R.drawable.user_icon_default);
        imageLoader.displayImage(info.mIconUrl, vHolder.headIconImageView,options);
        options.imageResOnLoading = gameDefaultIcon;
        imageLoader.displayImage(info.mGameInfo.mIconUrl, vHolder.gameIconImageView,options);
	}
	
	/**
	 * Holds a row's child views, looked up once when getView creates the row.
	 */
	private class ViewHolder{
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
	

}
