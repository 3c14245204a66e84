/*
 * Feeds an expandable list of download groups: group 0 shows in-progress downloads read row by row
 * from a Cursor through a DownloadingAdapter delegate, and later groups show the App lists held in
 * each Group. Each Group's mStatus decides what its children look like: 0 a loading row, 2 and 3 a
 * message row, 1 the real items. List observers are kept in this class's own Vector. After
 * registerContentObserver, a content change requeries the cursor, and the cursor's resulting
 * change is relayed to those observers. The class also supplies the pinned header view and its
 * state.
 */
package com.sohu.gamecenter.ui.download;

import android.app.Activity;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.provider.BaseColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.model.App;
import com.sohu.gamecenter.model.Group;
import com.sohu.gamecenter.provider.PackageInfo;
import com.sohu.gamecenter.ui.view.PinnedExpandableListView;
import com.sohu.gamecenter.util.GlobalUtil;
import com.sohu.gamecenter.util.ImageUtil;
import com.sohu.imageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

public class DownloadGroupAdapter extends BaseExpandableListAdapter implements PinnedExpandableListView.PinnedHeaderAdapter {

	private Context mContext;
	private ArrayList<Group> mItems;
	private LayoutInflater mLayoutInflater;

	private Cursor mCursor;
	private DownloadingAdapter mDelegate;
	/**
	 * Index of the _ID column, resolved once here; getChildId reads it for group 0 rows.
	 */
	private int mIdIndex;

	private ChangeObserver mChangeObserver;

	private Drawable mDefaultIcon;
	private ImageLoader imageLoader;

	/**
	 * Because registerDataSetObserver is overridden, list observers live only in this Vector, so
	 * every notification must walk it.
	 */
	private Vector<DataSetObserver> mDataSetObservable;
	private ExpandableListView mListView;
	private MyDataSetObserver mMyDataSetObserver;

	public DownloadGroupAdapter(Activity context, ArrayList<Group> items, Cursor cursor, ImageLoader imageLoader,
			ExpandableListView listview) {
		this.mContext = context;
		this.mItems = items;
		this.mCursor = cursor;
		this.imageLoader = imageLoader;
		this.mListView = listview;
		mDataSetObservable = new Vector<DataSetObserver>();

		// The delegate gets the same Cursor object, so moveCursorToChildPosition positions this
		// shared cursor before mDelegate.bindView runs.
		mDelegate = new DownloadingAdapter(context, cursor, imageLoader);
		mLayoutInflater = LayoutInflater.from(context);

		mDefaultIcon = context.getResources().getDrawable(R.drawable.ic_default);
		mChangeObserver = new ChangeObserver();
		mMyDataSetObserver = new MyDataSetObserver();

		// getColumnIndexOrThrow throws IllegalArgumentException when the cursor has no _ID column,
		// so such a cursor fails here.
		mIdIndex = cursor.getColumnIndexOrThrow(BaseColumns._ID);
	}

	/**
	 * 获取数据项中数据实体
	 * 
	 * @param groupPosition
	 *            父视图位置
	 * @param childPosition
	 *            子视图位置
	 * @return 数据实体
	 */
	public Object getChild(int groupPosition, int childPosition) {
		// Group 0 is cursor-backed and yields null; other groups yield null only when their list
		// is empty, and a childPosition past the end throws IndexOutOfBoundsException.
		Object object = null;
		if (groupPosition > 0) {
			ArrayList<App> apps = mItems.get(groupPosition).mAppList;
			object = apps.size() == 0 ? null : (App) apps.get(childPosition);
		}
		return object;
	}

	/**
	 * 获取数据项Id
	 * 
	 * @param groupPosition
	 *            父视图位置
	 * @param childPosition
	 *            子视图位置
	 * @return 数据项Id
	 */
	public long getChildId(int groupPosition, int childPosition) {
		// Downloaded groups use the child position as id, e.g. group 1 child 3 gives 3; group 0
		// uses the row's _ID, 0 when the move fails, or -1 when getLong's read throws.
		return groupPosition > 0 ? childPosition : moveCursorToChildPosition(groupPosition, childPosition) ? getLong(mIdIndex) : 0;
	}

	/**
	 * groupPosition is not used; the move is skipped when the cursor is closed or the position is
	 * not below getCount, and an out-of-bounds exception is swallowed as false.
	 */
	public boolean moveCursorToChildPosition(int groupPosition, int childPosition) {
		boolean isForward = false;
		if (!mCursor.isClosed() && childPosition < mCursor.getCount()) {
			try {
				isForward = mCursor.moveToPosition(childPosition);
			} catch (CursorIndexOutOfBoundsException e) {
			}
		}
		return isForward;
	}

	/**
	 * requery reloads the cursor in place and fires its DataSetObservers, which reaches
	 * MyDataSetObserver and then the list.
	 */
	void refreshData() {
		if (!mCursor.isClosed()) {
			mCursor.requery();
		}
	}

	/**
	 * 获取View组件
	 * 
	 * @param groupPosition
	 *            父视图位置
	 * @param childPosition
	 *            子视图位置
	 * @param isLastChild
	 *            是否为最后一个子视图
	 * @param convertView
	 *            组件视图
	 * @param parent
	 *            父视图
	 * @return 已填充的视图
	 */
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// Clamps the group into range; with two groups, position 5 becomes 1. An empty mItems
		// gives -1, and getGroup then throws.
		if (groupPosition < 0) {
			groupPosition = 0;
		}
		if (groupPosition >= mItems.size()) {
			groupPosition = mItems.size() - 1;
		}
		Group group = (Group) getGroup(groupPosition);
		// Loading and message rows are inflated anew each time; the recycled convertView is
		// discarded.
		if (group.mStatus != 1) {
			if (group.mStatus == 0) {
				convertView = mLayoutInflater.inflate(R.layout.list_item_loading, parent, false);
			} else if (group.mStatus == 2) {
				convertView = mLayoutInflater.inflate(R.layout.list_item_message, parent, false);
				TextView tv = (TextView) convertView.findViewById(R.id.message_txt);
				tv.setText(R.string.manage_no_sdcard);
			} else if (group.mStatus == 3) {
				convertView = mLayoutInflater.inflate(R.layout.list_item_message, parent, false);
				TextView tv = (TextView) convertView.findViewById(R.id.message_txt);
				// Status 3 means the group is empty, and the text depends on whether it is the
				// downloading group (0) or a downloaded one.
				if (groupPosition == 0) {
					tv.setText(R.string.download_manage_group_no_downloading);
				} else {
					tv.setText(R.string.download_manage_group_no_downloaded);
				}
			}
		} else {
			// 当前位置为0时，使用DownloadingAdapter为parent填充view数据项
			if (groupPosition == 0) {
				// A recycled view is reused only if it is a DownloadItem, so a message or
				// downloaded row is never bound as a downloading row.
				if (convertView == null || !(convertView instanceof DownloadItem)) {
					convertView = mDelegate.newView();
				}
				// 设置数据项背景颜色
				if (childPosition % 2 == 0) {
					convertView.setBackgroundResource(R.drawable.list_item_bg_event_selector);
				} else {
					convertView.setBackgroundResource(R.drawable.list_item_bg_odd_selector);
				}
				// Binding happens only when the cursor reaches the row; otherwise the view keeps
				// whatever it showed before.
				if (moveCursorToChildPosition(groupPosition, childPosition)) {
					mDelegate.bindView(convertView, childPosition);
				}
			} else {
				ViewHolder vHolder;
				// Reuse relies on the downloaded layout's root having id downloaded_item and a
				// ViewHolder tag; any other recycled view is replaced.
				if (convertView == null || convertView.getId() != R.id.downloaded_item) {
					convertView = mLayoutInflater.inflate(R.layout.list_item_downloaded, parent, false);
					vHolder = new ViewHolder();
					vHolder.iconImageView = (ImageView) convertView.findViewById(R.id.icon);
					vHolder.nameTextView = (TextView) convertView.findViewById(R.id.title);
					vHolder.versionTextView = (TextView) convertView.findViewById(R.id.version);
					vHolder.scoreRatingBar = (RatingBar) convertView.findViewById(R.id.rating);
					vHolder.operateButton = convertView.findViewById(R.id.operation_button);
					vHolder.operateButton.setOnClickListener(mOperateButtonClickListener);
					vHolder.operateIcon = (ImageView) convertView.findViewById(R.id.operation_status_icon);
					vHolder.operateText = (TextView) convertView.findViewById(R.id.operation_status_text);
					convertView.setTag(vHolder);
				} else {
					vHolder = (ViewHolder) convertView.getTag();
				}
				// 设置数据项背景颜色
				if (childPosition % 2 == 0) {
					convertView.setBackgroundResource(R.drawable.list_item_bg_event_selector);
				} else {
					convertView.setBackgroundResource(R.drawable.list_item_bg_odd_selector);
				}
				// getChildrenCount reports 1 for an empty ready group, so that single row lands
				// here as null and becomes a message row.
				App app = (App) getChild(groupPosition, childPosition);
				if (app == null) {
					convertView = mLayoutInflater.inflate(R.layout.list_item_message, parent, false);
					TextView tv = (TextView) convertView.findViewById(R.id.message_txt);
					tv.setText(R.string.download_manage_group_no_downloaded);
					return convertView;
				}
				// 获取程序的包信息
				PackageInfo packageInfo = PackageInfo.getPackageInfo(mContext.getContentResolver(), app.mPackageName, app.mVersionCode);
				// 获取应用的评分
				if (packageInfo != null) {
					app.mRating = packageInfo.getAppRating();
				}
				// 获取文件图标
				Drawable icon = ImageUtil.getApkFileIcon(mContext, app.mFilePath, true, false);
				if (icon == null) {
					icon = mDefaultIcon;
				}
				vHolder.iconImageView.setImageDrawable(icon);
				icon.setCallback(null);
				// 应用的名称
				vHolder.nameTextView.setText(app.mName);
				// 应用的版本号
				vHolder.versionTextView.setText(app.mVersionName);
				// 评分
				vHolder.scoreRatingBar.setRating(app.mRating);
				vHolder.operateIcon.setImageResource(R.drawable.app_item_status_install_selector);
				vHolder.operateText.setText(R.string.btn_install);
				// The position stored here is what mOperateButtonClickListener uses to pick the
				// App.
				vHolder.operateButton.setTag(childPosition);
			}
		}
		return convertView;
	}

	public int getChildrenCount(int groupPosition) {
		// Non-ready groups have one row for their loading or message view; ready groups report at
		// least 1, e.g. group 1 with no apps gives 1.
		int count = 1;
		Group group = mItems.get(groupPosition);
		if (group.mStatus == 1) {
			count = groupPosition == 0 ? mDelegate.getCount() : group.mAppList.size();
			// 避免出现总数是0的情况
			count = Math.max(count, 1);
		}
		return count;
	}

	public Object getGroup(int groupPosition) {
		return mItems.get(groupPosition);
	}

	public int getGroupCount() {
		return mItems.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.list_item_group, parent, false);
		}
		TextView titleTextView = (TextView) convertView.findViewById(R.id.title);
		Group group = (Group) getGroup(groupPosition);
		// 显示总数
		if (group.mStatus == 1) {
			// The shown count is getChildrenCount, so a ready group with no apps reads "(1)" while
			// a status-3 group reads "(0)".
			titleTextView.setText(group.mTitle + " (" + getChildrenCount(groupPosition) + ")");
		} else if (group.mStatus == 3) {
			titleTextView.setText(group.mTitle + " (0)");
		} else {
			titleTextView.setText(group.mTitle);
		}
		return convertView;
	}

	/**
	 * Ids come from getChildId: positions for downloaded groups, the _ID column for group 0.
	 */
	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private class ViewHolder {
		ImageView iconImageView;
		TextView nameTextView;
		TextView versionTextView;
		RatingBar scoreRatingBar;
		View operateButton;
		ImageView operateIcon;
		TextView operateText;
	}

	/**
	 * Looks the App up in group 1's list only, using the position tag set in getChildView, and
	 * asks the system to install the file at its path.
	 */
	private View.OnClickListener mOperateButtonClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			Integer tag = (Integer) v.getTag();
			if (tag != null) {
				App app = (App) mItems.get(1).mAppList.get(tag);
				// 提示安装
				GlobalUtil.startApkInstallActivity(mContext, app.mPackageName, app.mVersionCode, Uri.fromFile(new File(app.mFilePath)));
			}
		}
	};

	/**
	 * Fills the pinned header by reusing getGroupView on the given header view, with no parent.
	 */
	public void configurePinnedHeader(View header, int groupPosition, int childPosition) {
		getGroupView(groupPosition, mListView.isGroupExpanded(groupPosition), header, null);
	}

	/**
	 * Returns 2 on a group's last row, 1 on other rows or on an expanded group's header
	 * (childPosition -1), else 0; a group with three rows gives 2 at child 2.
	 */
	public int getPinnedHeaderState(int groupPosition, int childPosition) {
		int state = 0;
		if (groupPosition >= 0) {
			int lastChildPosition = getChildrenCount(groupPosition) - 1;
			if (childPosition == lastChildPosition) {
				state = 2;
			} else if (childPosition != -1 || mListView.isGroupExpanded(groupPosition)) {
				state = 1;
			}
		}
		return state;
	}

	int getInt(int cursorIndex) {
		return mCursor.getInt(cursorIndex);
	}

	/**
	 * Yields -1 instead of throwing when the read fails, e.g. on a bad index or cursor position.
	 */
	long getLong(int cursorIndex) {
		long value = -1;
		try {
			value = mCursor.getLong(cursorIndex);
		} catch (Exception e) {
		}
		return value;
	}

	String getString(int cursorIndex) {
		return mCursor.getString(cursorIndex);
	}

	/**
	 * Adding the same observer twice puts it in the Vector twice, so it is then notified twice.
	 */
	public void registerDataSetObserver(DataSetObserver observer) {
		mDataSetObservable.add(observer);
	}

	public void unregisterDataSetObserver(DataSetObserver observer) {
		mDataSetObservable.remove(observer);
	}

	/**
	 * Must be paired with unregisterContentObserver; the cursor's observables throw
	 * IllegalStateException on double registration or on removing an observer that is not
	 * registered.
	 */
	public void registerContentObserver() {
		mCursor.registerContentObserver(mChangeObserver);
		mCursor.registerDataSetObserver(mMyDataSetObserver);
	}

	public void unregisterContentObserver() {
		mCursor.unregisterContentObserver(mChangeObserver);
		mCursor.unregisterDataSetObserver(mMyDataSetObserver);
	}

	/**
	 * Relays only onChanged from the cursor; onInvalidated is not forwarded.
	 */
	private class MyDataSetObserver extends DataSetObserver {
		public void onChanged() {
			for (DataSetObserver observer : mDataSetObservable) {
				observer.onChanged();
			}
		}
	}

	private class ChangeObserver extends ContentObserver {
		public ChangeObserver() {
			// The Handler binds to the thread that builds the adapter, which must have a Looper;
			// onChange runs on that thread.
			super(new Handler());
		}

		@Override
		public boolean deliverSelfNotifications() {
			return true;
		}

		@Override
		public void onChange(boolean selfChange) {
			refreshData();
		}
	}

	/**
	 * Walks this class's own Vector rather than the superclass's observable, which never gets
	 * registrations here.
	 */
	public void notifyDataSetChanged() {
		for (DataSetObserver observer : mDataSetObservable) {
			observer.onChanged();
		}
	}
}
