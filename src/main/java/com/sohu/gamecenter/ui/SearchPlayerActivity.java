/*
 * Runs the player search screen on top of SearchMainActivity: it shows up to eight randomly picked
 * hot players in pairs and pages through search results for the typed words. Both requests go
 * through mCacheManager with the notify ids CACHE_ID_USER_SEARCH_HOT and SEARCH_PEOPLE. The
 * replies come back to onCacheSuccess or onCacheFailed, which switch on those ids. Result pages
 * feed a FunListAdapter that is created on the first page and dropped by clearSearchResult or a
 * retry, so the next request starts at offset 0. The flag mFinishSearch lets setupData send only
 * one search at a time.
 */
package com.sohu.gamecenter.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.api.ApiParser;
import com.sohu.gamecenter.api.RequestInfoFactory;
import com.sohu.gamecenter.cache.RequestInfo;
import com.sohu.gamecenter.cache.exception.CacheException;
import com.sohu.gamecenter.player.PersonalInfo.FunListAdapter;
import com.sohu.gamecenter.player.PersonalInfo.UserInfoActivity;
import com.sohu.gamecenter.player.PersonalInfo.UserInfoUtil;
import com.sohu.gamecenter.player.model.UserInfo;
import com.sohu.gamecenter.util.CacheManeger;
import com.sohu.gamecenter.util.GlobalUtil;

import java.util.ArrayList;
import java.util.Random;

public final class SearchPlayerActivity extends SearchMainActivity {
	/**********************************************
	 *        局部变量
	 **********************************************/
	private final int SEARCH_TYPE_USER_HOT = 0; // 查询热门玩家
	private final int SEARCH_TYPE_USER_LIST = 1;// 查询玩家列表

	/**
	 * This one name serves as the file each result page is saved to and as the name handed to
	 * FunListAdapter.
	 */
	private final String RANKING_NAME = "search_data";// 搜索结果缓存文件名
	/**********************************************
	 *        CacheId
	 **********************************************/
	private final int CACHE_ID_USER_SEARCH_HOT = 0; // 热门玩家
	/**
	 * The two notify ids are passed to register and matched in both cache callbacks. They must
	 * stay distinct, or a reply would run the other branch.
	 */
	private final int SEARCH_PEOPLE = 1;//查询玩家列表
	
	/**
	 * Stops setupData from sending another search while one is pending. It is set back to true on
	 * both success and failure, and by a new search, which drops the pending one.
	 */
	private boolean mFinishSearch;
	/**
	 * The latest search request is kept so clearSearchResult can unregister it with the same
	 * object.
	 */
	private RequestInfo mUserListRequest;
	/**
	 * The signed-in user, read once at creation; openUserInfoActivity compares ids against it.
	 */
	private UserInfo userInfo;
	/**********************************************
	 *   初始化
	 **********************************************/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The adapter holds this same list object, and setupHotPlayer refills it in place, so a
		// notifyDataSetChanged is enough to redraw it.
		mHotPlayersAppearList = new ArrayList<UserInfo>();
		mListAdapter = new searchPlayerAdapter(this, mHotPlayersAppearList);
		mKeywordView.setAdapter(mListAdapter);

		userInfo = UserInfoUtil.getUserInfo(this);
		mRandom = new Random(System.currentTimeMillis() % 100); //比100小
		getDefautPlayersData();
		// Set after the hot-player request is registered, so the first setupData call is allowed
		// to search.
		mFinishSearch = true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Rows are refreshed on return only when a result adapter exists and holds items.
		if(mUserListAdapter != null && mUserListAdapter.getCount() > 0){
			mUserListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 获取热门用户
	 */
	private void getDefautPlayersData() {
		// The hot area stays hidden until its reply arrives and onCacheSuccess shows it.
		mHotKeyAeraView.setVisibility(View.GONE);

		FuncGuide.show(mLabelView);
		mErrorView.setVisibility(View.GONE);

		mCacheManager.register(CACHE_ID_USER_SEARCH_HOT,
				RequestInfoFactory.getUserSearchHotWordRequest(this), this);
	}

	/**
	 * The paging offset is the number of rows already in the result adapter. Without an adapter
	 * the offset is 0 and the loading guide is shown.
	 */
	private void requestUserList() {
		int from = 0;
		if (mUserListAdapter == null) {
			FuncGuide.show(mLabelView);
		} else {
			// For example, an adapter holding 20 users makes the next request ask for users from
			// offset 20.
			from = mUserListAdapter.getCount();
		}

		mUserListRequest = RequestInfoFactory.getSearchPeople(this,
				mSearch, from, getPageCount());
		mCacheManager.register(SEARCH_PEOPLE, mUserListRequest, this);
		mHotKeyAeraView.setVisibility(View.GONE);
	}
	
	/**********************************************
	 *   实现OnCacheListener接口方法声明
	 **********************************************/

	@SuppressWarnings("unchecked")
	@Override
	public void onCacheSuccess(final int notifyID,
			final RequestInfo requestInfo, final Object response) {

		FuncGuide.hide(mLabelView);// 关闭func提示
		mErrorView.setVisibility(View.GONE);// 关闭错误提示
		switch (notifyID) {
		case CACHE_ID_USER_SEARCH_HOT:
			// 获取玩家热门搜索
			mHotPlayersList = ApiParser.getUserSearchHotWordList((String) response);
			mHotKeyAeraView.setVisibility(View.VISIBLE);
			setupHotPlayer();
			break;
		case SEARCH_PEOPLE:
			//查询玩家
			mSearchResultAearView.setVisibility(View.VISIBLE);
			Object[] result = ApiParser.getSearchUserList(
					(String) response, this);
			// The parser returns the page's users at index 0 and the total match count at index 1.
			ArrayList<UserInfo> list = (ArrayList<UserInfo>) result[0];
			int count = (Integer) result[1];
			// This header setup runs only for the first page, while no adapter exists yet. A total
			// of 0 shows the no-result text and the recommendation header.
			if (mUserListAdapter == null) {
				if (count == 0) {
					mSearchResultView.onLoadFinish(true);
					mSearchResultTextView.setText(getString(R.string.search_no_result));
					mRecommendTextView.setText(R.string.title_user_recommend);
					mRecommendGameHeaderView.setVisibility(View.VISIBLE);
					
				} else {
					mSearchResultTextView.setText(getString(R.string.search_has_result,count));
					mSearchResultView.onLoadComplete();
					mRecommendGameHeaderView.setVisibility(View.GONE);
					
				}
				mUserListAdapter = new FunListAdapter(getActivity(),"User/Userinfo/getuserinfo", mSearchResultView, RANKING_NAME, imageLoader);
				mSearchResultView.setAdapter(mUserListAdapter);
				mUserListAdapter.setSearchTag(true);
				mUserListAdapter.notifyDataSetChanged();
			}
			if(count != 0){
				if (list != null && list.size() > 0) {
					mSearchResultView.onLoadComplete();
					mUserListAdapter.notifyDataSetChanged();
				}
			}
			// The page is handed over even when it is null or empty.
			mUserListAdapter.setData(list);
			// With a page size of 20, a page of 7 users ends paging, and so does an empty one.
			if (list == null || list.size() == 0 || list.size() < getPageCount()) { // 不满一页则读取完毕
				mSearchResultView.onLoadFinish(true);
			}
			// The next setupData call may search again.
			mFinishSearch = true;
			CacheManeger.saveToFile(getActivity(), list, RANKING_NAME);
			break;
		default:
			super.onCacheSuccess(notifyID, requestInfo, response);
			break;
		}
	}

	@Override
	public void onCacheFailed(final int notifyID, final RequestInfo requestInfo,
			final CacheException error) {
		// Clearing the flag on failure keeps search from being blocked after an error.
		mFinishSearch = true;
		switch (notifyID) {
		case CACHE_ID_USER_SEARCH_HOT:
			FuncGuide.hide(mLabelView);// 关闭func提示
			// Type 0 makes a tap on the error view retry the hot players; type 1 retries the
			// search.
			showErrorView(mErrorView, 0);
			break;
		case SEARCH_PEOPLE:
			FuncGuide.hide(mLabelView);
			showErrorView(mErrorView, 1);
			break;
		default:
			break;
		}
	}

	/**
	 * 设置错误状态显示，点击后重新请求
	 */
	public void showErrorView(View view,final int type) {
		// The listener is replaced on each call, so only the latest failure type decides what a
		// tap retries.
		FuncGuide.show(view);
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(type == 0){
					getDefautPlayersData();
				}else if(1 == type){
					// Dropping the adapter restarts the search from offset 0 with a fresh header.
					// The flag is cleared first so setupData cannot send a second request
					// meanwhile.
					if(mUserListAdapter != null){
						mUserListAdapter.clear();
						mUserListAdapter = null;
					}
					mFinishSearch = false;
					requestUserList();
				}
			}
		});
	}

	/**********************************************
	 *        private functinon
	 **********************************************/

	/**
	 * 热门玩家列表
	 */
	private ArrayList<UserInfo> mHotPlayersList;
	
	private ArrayList<UserInfo> mHotPlayersAppearList;
	
	private FunListAdapter mUserListAdapter;

	/**
	 * Holds the views of one row, which shows two users side by side.
	 */
	private static class ViewHolder {
		FrameLayout userViewLeft;
		TextView userNameViewLeft;
		ImageView userIconViewLeft;
		ImageView genderLeft;

		FrameLayout userViewRight;
		TextView userNameViewRight;
		ImageView userIconViewRight;
		ImageView genderRight;
	}

	/**
	 * Each row binds two consecutive users from mHotPlayersAppearList, the same list this adapter
	 * was given.
	 */
	public class searchPlayerAdapter extends BaseAdapter {
		private ArrayList<UserInfo> mItems;
		private Context mContext;

		public searchPlayerAdapter(Context context, ArrayList<UserInfo> items) {
			super();
			mContext = context;
			mItems = items;
		}

		@Override
		public int getCount() {
			// Rows are items divided by two, rounded down: 8 users make 4 rows, and with 5 users
			// the fifth is not shown.
			return mItems == null ? 0 : mItems.size() / 2;
		}

		@Override
		public UserInfo getItem(int position) {
			return getCount() > position / 2 ? mItems.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vHolder = null;
			// A recycled row reuses the holder stored in its tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.search_player_item, null);
				vHolder = new ViewHolder();
				convertView.setTag(vHolder);
			} else {
				vHolder = (ViewHolder) convertView.getTag();
			}
			// The child views are looked up again on every bind, not only when the row is
			// inflated.
			if (mHotPlayersAppearList != null) {
				vHolder.userViewLeft = (FrameLayout) convertView.findViewById(R.id.search_user_left);
				vHolder.userNameViewLeft = (TextView) convertView.findViewById(R.id.hot_user_name_left);
				vHolder.userIconViewLeft = (ImageView) convertView.findViewById(R.id.hot_user_image_left);
				vHolder.genderLeft = (ImageView)convertView.findViewById(R.id.hot_user_gender_left);
				// 绑定数据
				getResources().getDrawable(R.drawable.user_icon_default);
				// Row n binds items 2n and 2n+1, so row 1 shows items 2 and 3.
				final UserInfo userInfoLeft = mHotPlayersAppearList.get(position * 2);
				if (userInfoLeft != null) {
					vHolder.userNameViewLeft.setText(userInfoLeft.mNickName);
					// A sex of 0 gets the man icon, and any other value gets the women icon.
					if(userInfoLeft.mSex == 0){
						vHolder.genderLeft.setImageResource(R.drawable.search_user_man);
					}else{
						vHolder.genderLeft.setImageResource(R.drawable.search_user_women);
					}
					imageLoader.displayImage(userInfoLeft.mIconUrl,vHolder.userIconViewLeft);
					vHolder.userViewLeft.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (userInfoLeft != null) {
								openUserInfoActivity(userInfoLeft);
							}
						}
					});
				}

				vHolder.userViewRight = (FrameLayout) convertView.findViewById(R.id.search_user_right);
				vHolder.userNameViewRight = (TextView) convertView.findViewById(R.id.hot_user_name_right);
				vHolder.userIconViewRight = (ImageView) convertView.findViewById(R.id.hot_user_image_right);
				vHolder.genderRight = (ImageView)convertView.findViewById(R.id.hot_user_gender_right);
				final UserInfo userInfoRight = mHotPlayersAppearList.get(position * 2 + 1);
				if (userInfoRight != null) {
					vHolder.userNameViewRight.setText(userInfoRight.mNickName);
					if(userInfoRight.mSex == 0){
						vHolder.genderRight.setImageResource(R.drawable.search_user_man);
					}else{
						vHolder.genderRight.setImageResource(R.drawable.search_user_women);
					}
					imageLoader.displayImage(userInfoRight.mIconUrl,vHolder.userIconViewRight);
					vHolder.userViewRight.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (userInfoRight != null) {
								openUserInfoActivity(userInfoRight);
							}
						}
					});
				}
			}
			return convertView;
		}
	}

	/**
	 * The index is the absolute random value modulo the pool size; a value of 13 with 5 players
	 * picks index 3.
	 */
	private UserInfo getRandomPlayer() {
		return mHotPlayersList.get(Math.abs(mRandom.nextInt())
				% mHotPlayersList.size());
	}

	private void setupHotPlayer() {
		if (mHotPlayersList != null) {
			mHotPlayersAppearList.clear();
			int i = 0;
			// The loop draws at most eight players, fewer when the pool is smaller. It keeps
			// drawing until that many distinct ones, by equals, have been added.
			int maxCount = Math.min(8, mHotPlayersList.size());
			while (i < maxCount) {
				UserInfo randomInfo = getRandomPlayer();
				if (!mHotPlayersAppearList.contains(randomInfo)) {
					mHotPlayersAppearList.add(randomInfo);
					i++;
				}
			}
			// The loop refills the shared list in place, so this call is what makes the adapter
			// redraw.
			mListAdapter.notifyDataSetChanged();
		}
	}

	private Random mRandom;

	public void openUserInfoActivity(final UserInfo user) {
		// An id of 0 never counts as a match, so a user without an id always opens the profile
		// screen.
		if (userInfo != null && 0 != userInfo.mId
				&& user.mId == userInfo.mId) {
			Toast.makeText(getApplicationContext(), "这是你自己噢，可以到\"我\"的界面查看自己的信息噢！",
					Toast.LENGTH_LONG).show();
		} else {
			Intent userIntent = new Intent(getActivity(), UserInfoActivity.class);
			// The profile screen receives the user's id and nickname as the extras "userId" and
			// "userName".
			userIntent.putExtra("userId", user.mId);
			userIntent.putExtra("userName", user.mNickName);
			getActivity().startActivity(userIntent);
		}
	}

	@Override
	protected void setupData() {
		// This stops a second request while one is pending. The flag is cleared before the request
		// goes out.
		if(mFinishSearch){
			mFinishSearch = false;
			requestUserList();
			GlobalUtil.hideKeyboard(getActivity());
		}
	}

	@Override
	protected void refreshHotWordView() {
		// The same pool is kept, so this only draws a new random set of players.
		setupHotPlayer();
	}

	@Override
	protected void clearSearchResult() {
		// Dropping the adapter makes the next request start from offset 0 and rebuild the header.
		// It is dropped even when it holds no items. A request still pending is for the old words:
		// its answer is no longer taken.
		if(mUserListAdapter != null){
			mUserListAdapter.clear();
			mUserListAdapter = null;
		}
		// The pending search is unregistered using the same request object it was registered with.
		mCacheManager.unregister(SEARCH_PEOPLE, mUserListRequest, this, true);
		mFinishSearch = true;
	}
}
