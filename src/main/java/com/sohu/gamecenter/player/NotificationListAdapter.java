package com.sohu.gamecenter.player;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.model.IDataItem;
import com.sohu.gamecenter.player.model.SystemNotification;
import com.sohu.gamecenter.util.DateUtil;
import com.sohu.gamecenter.util.IconCache;

import java.util.ArrayList;

/**
 * 系统通知适配器
 * @ClassName: NotificationListAdapter
 */
public final class NotificationListAdapter extends ArrayAdapter<IDataItem> {
	private Context mContext;// 执行构造函数的上下文
	private ArrayList<IDataItem> mItems;
	private IconCache.OnIconLoadCompleteListener mIconListener;
	private Drawable mDefaultDrawable;
	private boolean SCROLLING = false;
	private final int Mask = 0x00000001;
	private Long mUserId;
	private ListView mListView;

	/**
	 * True makes getView look icons up without passing mIconListener, so no load-complete callback
	 * is requested while the list scrolls.
	 */
	public void setScrollState(boolean state) {
		SCROLLING = state;
	}

	public NotificationListAdapter(Context context, ArrayList<IDataItem> items,
			IconCache.OnIconLoadCompleteListener listener, Long userId) {
		super(context, 0, items);
		this.mContext = context;
		// Changes to the list through the ArrayAdapter methods no longer refresh the view on their
		// own, so callers must call notifyDataSetChanged after editing it.
		setNotifyOnChange(false);
		this.mItems = items;
		this.mIconListener = listener;
		this.mUserId = userId;
		// 默认图片
		mDefaultDrawable = context.getResources().getDrawable(
				R.drawable.user_icon_default);
	}

	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	public int getCount() {
		// Reads mItems directly, so a null list shows zero rows.
		return mItems == null ? 0 : mItems.size();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View rootView = null;
		ViewHolder vHolder = null;
		// A row and its holder are built only on first use; recycled rows get their holder back
		// from the tag, which saves repeating findViewById.
		if (convertView == null) {
			rootView = new NotificationListItem(getContext());
			vHolder = new ViewHolder();
			vHolder.iconImageView = (ImageView) rootView
					.findViewById(R.id.notification_icon_image_view);
			vHolder.stateImageView = (ImageView) rootView
					.findViewById(R.id.notification_state_image_view);
			vHolder.officeAccountsTextView = (TextView) rootView
					.findViewById(R.id.official_accounts_text_view);
			vHolder.timeTextView = (TextView) rootView
					.findViewById(R.id.notification_time_text_view);
			vHolder.contentTextView = (TextView) rootView
					.findViewById(R.id.notification_content_text_view);
			rootView.setTag(vHolder);
		} else {
			rootView = convertView;
			vHolder = (ViewHolder) rootView.getTag();
		}
		/** 获取条目 */
		SystemNotification info = (SystemNotification) getItem(position);
		Drawable icon;
		// While scrolling, no listener is passed; when idle, mIconListener is passed so a finished
		// load can be reported.
		if (SCROLLING) {
			icon = IconCache.getIcon(getContext().getApplicationContext(),
					info.mIconUrl, true);
		} else {
			icon = getIconCachedDrawable(info.mIconUrl);
		}

		// A missing icon or an empty URL falls back to the single default drawable that all rows
		// share.
		if (icon == null) {
			vHolder.iconImageView.setImageDrawable(mDefaultDrawable);
			mDefaultDrawable.setCallback(null);
		} else {
			vHolder.iconImageView.setImageDrawable(icon);
			icon.setCallback(null);
		}

		vHolder.officeAccountsTextView.setText(info.mName);
		String strTime = DateUtil.formatDate(info.mTime);
		vHolder.timeTextView.setText(strTime);
		vHolder.contentTextView.setText(info.mDec);
		// Only state 1 shows the unread marker.
		if (info.mState == 1) {
			// 未读
			vHolder.stateImageView.setVisibility(View.VISIBLE);
		} else {
			vHolder.stateImageView.setVisibility(View.GONE);
		}
		return rootView;
	}

	/**
	 * 获取图片，有缓存
	 */
	public Drawable getIconCachedDrawable(String iconUrl) {
		// Null or empty URLs skip the cache and yield the default icon in getView.
		if (TextUtils.isEmpty(iconUrl)) {
			return null;
		}
		return IconCache.get(getContext().getApplicationContext(), iconUrl,
				mIconListener, true);
	}

	/**
	 * 获取图片，无缓存
	 */
	public Drawable getIconDefaultDrawable(String iconUrl) {
		return null;
	}

	/** 列表项视图缓存 */
	private static class ViewHolder {
		ImageView iconImageView;
		ImageView stateImageView;
		TextView officeAccountsTextView;
		TextView timeTextView;
		TextView contentTextView;
	}
}
