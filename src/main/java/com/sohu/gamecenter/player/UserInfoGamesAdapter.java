/*
 * Feeds a list in which each row shows up to two games side by side, each with name, last-play
 * date, play count and icon, and tapping a game opens its detail screen. setData appends items;
 * getView reuses row views through ViewHolder and bindData fills them. Icons come from IconCache:
 * while scrolling through getIcon, otherwise through get with a listener. The listener calls
 * notifyDataSetChanged after a successful asynchronous load, so rows rebind. A row without a valid
 * right game hides that half and gives the left cell the middle style and a right margin.
 */
package com.sohu.gamecenter.player;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.player.model.UserGameListItem;
import com.sohu.gamecenter.ui.AppDetailActivity;
import com.sohu.gamecenter.ui.view.UserGamesListItemsLL;
import com.sohu.gamecenter.util.DateUtil;
import com.sohu.gamecenter.util.GlobalUtil;
import com.sohu.gamecenter.util.IconCache;

import java.util.ArrayList;

public class UserInfoGamesAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<UserGameListItem> appList;
	private LayoutInflater listContainer;
	private Drawable gameDefaultIcon;
	private final int rightMargin;

	/**
	 * Set only through setScrollState; bindData uses it to pick the icon lookup path.
	 */
	private boolean SCROLLING = false;

	public UserInfoGamesAdapter(Context context) {
		this.context = context;
		// The dimension is in pixels and the cast truncates it.
		rightMargin = (int) context.getResources().getDimension(R.dimen.userInfo_listitem_margin);
		if (appList == null) {
			appList = new ArrayList<UserGameListItem>();
		}
		listContainer = LayoutInflater.from(context);
		gameDefaultIcon = context.getResources().getDrawable(R.drawable.ic_app_default);
	}

	/**
	 * Items are appended and not de-duplicated, so passing the same list twice doubles the rows;
	 * null is ignored and does not trigger a refresh.
	 */
	public void setData(ArrayList<UserGameListItem> g) {
		if (g != null) {
			for (UserGameListItem app : g) {
				appList.add(app);
			}
			notifyDataSetChanged();
		}

	}

	public void setScrollState(boolean isScrolling) {
		SCROLLING = isScrolling;
	}

	@Override
	public int getCount() {
		return appList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return appList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The id is just the position.
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder vHolder;
		if (convertView == null) {
			vHolder = new ViewHolder();
			convertView = listContainer.inflate(R.layout.list_item_user_games, null);
			vHolder.leftIv = (ImageView) convertView.findViewById(R.id.user_game_left_iv);
			vHolder.leftLL = (UserGamesListItemsLL) convertView
					.findViewById(R.id.user_info_games_ll_ll);
			vHolder.leftName = (TextView) convertView.findViewById(R.id.user_games_lt_name);
			vHolder.leftTimes = (TextView) convertView.findViewById(R.id.user_games_lt_times);
			vHolder.leftNums = (TextView) convertView.findViewById(R.id.user_games_lt_num);

			vHolder.rightIv = (ImageView) convertView.findViewById(R.id.user_game_right_iv);
			vHolder.rightLL = (UserGamesListItemsLL) convertView
					.findViewById(R.id.user_info_games_rl_ll);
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

	/**
	 * On success every visible row is rebound, so getIconCachedDrawable runs again for its URL;
	 * failures are only logged.
	 */
	protected final IconCache.OnIconLoadCompleteListener listener = new IconCache.OnIconLoadCompleteListener() {
		@Override
		public void onLoadComplete(String source, boolean success, Drawable drawable) {
			if (success) {
				notifyDataSetChanged();
			} else {
				GlobalUtil.logV("icon drawable load failure: " + source);
			}
		}
	};

	private void bindData(final int position, ViewHolder vHolder) {

		BitmapDrawable bm;
		Drawable user_icon;
		// The same params object is changed and set again in both branches below, so the margin
		// from a previous bind never leaks into a reused row.
		MarginLayoutParams ml = (MarginLayoutParams) vHolder.leftLL.getLayoutParams();

		UserGameListItem userGamesData = appList.get(position);
		vHolder.leftName.setText(userGamesData.leftApp.mName);
		// The last-play date appears only after at least one play, while the count always shows,
		// for example "玩过0次".
		if (userGamesData.leftApp.mPlayNum > 0) {
			vHolder.leftTimes.setVisibility(View.VISIBLE);
			vHolder.leftTimes.setText("上次玩："
					+ DateUtil.formatDate(userGamesData.leftApp.mStartData));
		} else {
			vHolder.leftTimes.setVisibility(View.GONE);
		}
		vHolder.leftNums.setText("玩过" + String.valueOf(userGamesData.leftApp.mPlayNum)
				+ "次");
		vHolder.leftLL.setDirection(UserGamesListItemsLL.Direction.LEFT);
		// The listener is replaced on every bind and reads appList at click time with the captured
		// position.
		vHolder.leftLL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				final Intent intent = new Intent(context, AppDetailActivity.class);

				intent.putExtra("extra_app", appList.get(position).leftApp);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		if (SCROLLING) {
			user_icon = IconCache.getIcon(context.getApplicationContext(),
					userGamesData.leftApp.mIconUrl, true);
		} else {
			user_icon = getIconCachedDrawable(userGamesData.leftApp.mIconUrl, context);

		}
		// A null lookup (empty URL or icon not ready yet) falls back to the default icon; both are
		// cast to BitmapDrawable.
		if (user_icon == null) {
			bm = (BitmapDrawable) gameDefaultIcon;
			vHolder.leftIv.setImageBitmap(bm.getBitmap());
			gameDefaultIcon.setCallback(null);
		} else {
			bm = (BitmapDrawable) user_icon;
			vHolder.leftIv.setImageBitmap(bm.getBitmap());
			user_icon.setCallback(null);
		}
		// The right half starts hidden and is shown only when the check below passes.
		vHolder.rightLL.setVisibility(View.INVISIBLE);
		vHolder.rightLL.setDirection(UserGamesListItemsLL.Direction.RIGHT);
		// A right game counts only if it exists and has an mGameId above 0.
		if (userGamesData.rightApp != null && userGamesData.rightApp.mGameId > 0) {
			// With two games the left cell gets no right margin.
			ml.rightMargin = 0;
			vHolder.leftLL.setLayoutParams(ml);
			vHolder.rightLL.setVisibility(View.VISIBLE);
			vHolder.rightName.setText(userGamesData.rightApp.mName);
			if (userGamesData.rightApp.mPlayNum > 0) {
				vHolder.rightTimes.setVisibility(View.VISIBLE);
				vHolder.rightTimes.setText("上次玩："
						+ DateUtil.formatDate(userGamesData.rightApp.mStartData));
			} else {
				vHolder.rightTimes.setVisibility(View.GONE);
			}
			vHolder.rightNums.setText("玩过" + String.valueOf(userGamesData.rightApp.mPlayNum)
					+ "次");

			Drawable game_rt_icon;
			if (SCROLLING) {
				game_rt_icon = IconCache.getIcon(context.getApplicationContext(),
						userGamesData.rightApp.mIconUrl, true);
			} else {
				game_rt_icon = getIconCachedDrawable(userGamesData.rightApp.mIconUrl, context);
			}
			if (game_rt_icon == null) {
				bm = (BitmapDrawable) gameDefaultIcon;
				vHolder.rightIv.setImageBitmap(bm.getBitmap());
				gameDefaultIcon.setCallback(null);
			} else {
				bm = (BitmapDrawable) game_rt_icon;
				vHolder.rightIv.setImageBitmap(bm.getBitmap());
				game_rt_icon.setCallback(null);
			}
			vHolder.rightLL.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					final Intent intent = new Intent(context, AppDetailActivity.class);
					intent.putExtra("extra_app", appList.get(position).rightApp);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			});

		} else {
			// GONE rather than INVISIBLE removes the right half from layout, so the left cell can
			// take the row with its margin.
			vHolder.rightLL.setVisibility(View.GONE);
			vHolder.leftLL.setDirection(UserGamesListItemsLL.Direction.MID);
			ml.rightMargin = rightMargin;
			vHolder.leftLL.setBackgroundResource(R.drawable.user_games_list_mid_nor);
			vHolder.leftLL.setLayoutParams(ml);
		}
	}

	/**
	 * A null or empty URL returns null without touching the cache, so the caller shows the default
	 * icon.
	 */
	public Drawable getIconCachedDrawable(final String url, final Context context) {
		if (TextUtils.isEmpty(url)) {
			return null;
		} else {
			return IconCache.get(context.getApplicationContext(), url, listener, true);
		}
	}

	/**
	 * Caches the row's views in the row's tag so rebinding needs no findViewById calls.
	 */
	private static class ViewHolder {
		public ImageView leftIv;
		public TextView leftName;
		public TextView leftTimes;
		public TextView leftNums;
		public UserGamesListItemsLL leftLL;

		public ImageView rightIv;
		public TextView rightName;
		public TextView rightTimes;
		public TextView rightNums;
		public UserGamesListItemsLL rightLL;

	}
}
