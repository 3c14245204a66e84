/*
 * Binds the rows of the user's played-games list, two games per row. Each UserGameListItem holds a
 * leftApp and an optional rightApp; getView reuses row views through a ViewHolder, and bindData
 * fills both halves. Each half shows the name, the play count, the last-played date when the count
 * is positive, and an icon loaded by the supplied ImageLoader. Clicking a half opens
 * AppDetailActivity with that app. When the right game is missing or has no positive id, the right
 * half is hidden and the left half is laid out as a single centred item.
 */
package com.sohu.gamecenter.player.PersonalInfo;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.player.model.UserGameListItem;
import com.sohu.gamecenter.ui.AppDetailActivity;
import com.sohu.gamecenter.ui.view.UserGamesListItemsLL;
import com.sohu.gamecenter.util.DateUtil;
import com.sohu.imageloader.core.ImageLoader;

import java.util.ArrayList;

public class UserInfoGamesAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<UserGameListItem> appList;
	private ImageLoader imageLoader;
	private LayoutInflater listContainer;
	/**
	 * Right margin in pixels, read once from the dimension resource; applied to the left half only
	 * when the row shows a single game.
	 */
	private final int rightMargin;
	private Drawable gameDefaultIcon;
	private boolean SCROLLING = false;

	public UserInfoGamesAdapter(Context context, ImageLoader imageLoader) {
		this.context = context;
		rightMargin = (int) this.context.getResources().getDimension(R.dimen.userInfo_listitem_margin);
		if (this.appList == null) {
			appList = new ArrayList<UserGameListItem>();

		}
		this.imageLoader = imageLoader;
		listContainer = LayoutInflater.from(this.context);
	}

	/**
	 * Appends to the existing list rather than replacing it, so passing the same items twice shows
	 * them twice; null is ignored and triggers no refresh.
	 */
	public void setData(ArrayList<UserGameListItem> appList) {
		
		if (appList != null) {
			for (UserGameListItem app : appList) {
				this.appList.add(app);
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * List 滚动时置为true，滚动停止后置为false
	 */
	public void setScrollState(boolean b) {
		this.SCROLLING = b;
	}

	@Override
	public int getCount() {
		return appList.size();
	}

	@Override
	public Object getItem(int position) {
		return appList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder vHolder;
		// Views are inflated and looked up only for a new row; a recycled convertView already
		// carries its ViewHolder as a tag.
		if (convertView == null) {
			vHolder = new ViewHolder();
			convertView = listContainer.inflate(R.layout.list_item_user_games, null);
			// 左侧布局
			vHolder.leftIv = (ImageView) convertView.findViewById(R.id.user_game_left_iv);
			vHolder.leftLL = (UserGamesListItemsLL) convertView.findViewById(R.id.user_info_games_ll_ll);
			vHolder.leftName = (TextView) convertView.findViewById(R.id.user_games_lt_name);
			vHolder.leftTimes = (TextView) convertView.findViewById(R.id.user_games_lt_times);
			vHolder.leftNums = (TextView) convertView.findViewById(R.id.user_games_lt_num);

			// 右边布局
			vHolder.rightIv = (ImageView) convertView.findViewById(R.id.user_game_right_iv);
			vHolder.rightLL = (UserGamesListItemsLL) convertView.findViewById(R.id.user_info_games_rl_ll);
			vHolder.rightName = (TextView) convertView.findViewById(R.id.user_games_rt_name);
			vHolder.rightTimes = (TextView) convertView.findViewById(R.id.user_games_rt_times);
			vHolder.rightNums = (TextView) convertView.findViewById(R.id.user_games_rt_num);

			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		bindData(position, vHolder);

		return convertView;
	}

	private void bindData(final int position, ViewHolder vHolder) {

		// The layout params are edited in place and set back below, because a recycled row may
		// still carry the margin from a previous single or paired binding.
		ViewGroup.MarginLayoutParams leftParams = (ViewGroup.MarginLayoutParams) vHolder.leftLL.getLayoutParams();
		// 设置左边的icon和点击事件
		final UserGameListItem item = appList.get(position);
		vHolder.leftName.setText(item.leftApp.mName);
		// The last-played date is shown only when the game was played at least once, and
		// mStartData is read only in that case.
		if (item.leftApp.mPlayNum > 0) {
			vHolder.leftTimes.setVisibility(View.VISIBLE);
			vHolder.leftTimes.setText("上次玩：" + DateUtil.formatDate(item.leftApp.mStartData.longValue()));
		} else {
			vHolder.leftTimes.setVisibility(View.GONE);
		}
		vHolder.leftNums.setText("玩过" + String.valueOf(item.leftApp.mPlayNum) + "次");
		vHolder.leftLL.setDirection(UserGamesListItemsLL.Direction.LEFT);
		vHolder.leftLL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AppDetailActivity.class);
				// The app is looked up again at click time by the captured position.
				// FLAG_ACTIVITY_NEW_TASK lets the start work when context is not an Activity.
				intent.putExtra("extra_app", appList.get(position).leftApp);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);

			}
		});

		imageLoader.displayImage(item.leftApp.mIconUrl, vHolder.leftIv);

		// 设置右边的icon和点击事件
		vHolder.rightLL.setVisibility(View.INVISIBLE);
		vHolder.rightLL.setDirection(UserGamesListItemsLL.Direction.RIGHT);

		// A right game counts only when it is present and its mGameId is above 0; the left half
		// then drops its right margin so the two halves sit side by side.
		if (item.rightApp != null && item.rightApp.mGameId > 0) { // 对于单个游戏来说右边的icon不需要显示
			leftParams.rightMargin = 0;
			vHolder.leftLL.setLayoutParams(leftParams);
			vHolder.rightLL.setVisibility(View.VISIBLE);

			vHolder.rightName.setText(item.rightApp.mName);
			if (item.rightApp.mPlayNum > 0) {
				vHolder.rightTimes.setVisibility(View.VISIBLE);
				vHolder.rightTimes.setText("上次玩：" + DateUtil.formatDate(item.rightApp.mStartData.longValue()));
			} else {
				vHolder.rightTimes.setVisibility(View.GONE);
			}
			vHolder.rightNums.setText("玩过" + String.valueOf(item.rightApp.mPlayNum) + "次");
			imageLoader.displayImage(item.rightApp.mIconUrl, vHolder.rightIv);

			vHolder.rightLL.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, AppDetailActivity.class);
					intent.putExtra("extra_app", appList.get(position).rightApp);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);

				}
			});
		} else {
			// Single-game row: the left half switches to the MID direction and takes the extra
			// right margin and the middle background.
			vHolder.rightLL.setVisibility(View.GONE);
			vHolder.leftLL.setDirection(UserGamesListItemsLL.Direction.MID);
			leftParams.rightMargin = rightMargin;
			vHolder.leftLL.setBackgroundResource(R.drawable.user_games_list_mid_nor);
			vHolder.leftLL.setLayoutParams(leftParams);
		}

	}

	private static 	class ViewHolder {
		public ImageView leftIv;
		public UserGamesListItemsLL leftLL;
		public TextView leftName;
		public TextView leftTimes;
		public TextView leftNums;
		
		public ImageView rightIv;
		public UserGamesListItemsLL rightLL;
		public TextView rightName;
		public TextView rightTimes;
		public TextView rightNums;
	}
}
