/*
 * Binds a list of App items to reusable AppListItem rows that show the icon, name, size and
 * rating, plus an operation button whose icon and label follow the package's download or install
 * state. getView takes the state from PackageInfo and, when no download state applies, compares
 * the listed version code with the installed one. The click listener repeats the same decision
 * order, reading the row position from the button's tag. Depending on the state, it installs the
 * downloaded file, resumes a paused download, or starts a download through the hosting
 * AbsEnhanceActivity. Download callbacks call notifyDataSetChanged so the rows redraw with their
 * new state. The adapter's context must be an AbsEnhanceActivity, or the casts in the download
 * branches throw ClassCastException.
 */
package com.sohu.gamecenter.ui;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.download.DownloadManager;
import com.sohu.gamecenter.download.Downloads;
import com.sohu.gamecenter.model.App;
import com.sohu.gamecenter.model.IDataItem;
import com.sohu.gamecenter.provider.PackageInfo;
import com.sohu.gamecenter.provider.PackageState;
import com.sohu.gamecenter.ui.dialog.WarnDialog;
import com.sohu.gamecenter.util.GlobalUtil;
import com.sohu.imageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public final class NewBannerAppListAdapter extends ArrayAdapter<IDataItem> {

	private Context mContext;
	private DownloadManager mDownloadManager;

	private Drawable mDefaultDrawable;

	private int TEXT_COLOR_NORMAL;
	private int TEXT_COLOR_FOCUS;
	private ArrayList<IDataItem> mItems;
	private ImageLoader imageLoader;
	private boolean SCROLLING = false;

	public void setScrollState(boolean sCROLLING) {
		SCROLLING = sCROLLING;
	}

	public NewBannerAppListAdapter(Context context, ArrayList<IDataItem> items, ImageLoader imageLoader) {
		super(context, 0, items);

		this.mContext = context;
		this.mDownloadManager = DownloadManager.getInstance(mContext);

		TEXT_COLOR_NORMAL = context.getResources().getColor(R.color.app_item_status_text_selector);
		TEXT_COLOR_FOCUS = context.getResources().getColor(R.color.app_list_item_text_focus);
		// ArrayAdapter's own add or remove calls will no longer refresh the list by themselves, so
		// whoever changes the items must call notifyDataSetChanged.
		setNotifyOnChange(false);

		// The caller's list is kept by reference and read by getCount and getItem, so outside
		// changes to it show up on the next notifyDataSetChanged.
		mItems = items;
		this.imageLoader = imageLoader;
		mDefaultDrawable = context.getResources().getDrawable(R.drawable.ic_default);
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so the list shows no rows instead of failing.
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder vHolder;
		// Child views are looked up only once, when a row is first created, and cached in the tag.
		// The click listener is also attached only then, which works because it finds the item
		// through the position tag rather than through a captured position.
		if (convertView == null) {
			convertView = new AppListItem(getContext());

			vHolder = new ViewHolder();
			vHolder.iconImageView = (ImageView) convertView.findViewById(R.id.icon);
			vHolder.titleTextView = (TextView) convertView.findViewById(R.id.title);
			vHolder.sizeTextView = (TextView) convertView.findViewById(R.id.size);
			vHolder.scoreRatingBar = (RatingBar) convertView.findViewById(R.id.rating);
			vHolder.operateButton = convertView.findViewById(R.id.operation_button);
			vHolder.operateButton.setOnClickListener(mOperateButtonClickListener);

			vHolder.operateIcon = (ImageView) convertView.findViewById(R.id.operation_status_icon);
			vHolder.operateText = (TextView) convertView.findViewById(R.id.operation_status_text);
			vHolder.operateFocusText = (TextView) convertView.findViewById(R.id.operation_status_focus_text);

			vHolder.categoryTextView = (TextView) convertView.findViewById(R.id.category);
			vHolder.downlaodcountTextView = (TextView) convertView.findViewById(R.id.downloadcount);
			vHolder.dateTextView = (TextView) convertView.findViewById(R.id.datetext);

			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}

		// Only the lowest bit of the position is tested, so position 4 (4 & 1 = 0) gets the even
		// background and position 5 (5 & 1 = 1) gets the odd one.
		if ((position & Mask) == 0) {
			convertView.setBackgroundResource(R.drawable.list_item_bg_event_selector);
		} else {
			convertView.setBackgroundResource(R.drawable.list_item_bg_odd_selector);
		}

		// Every item must be an App, or this cast throws.
		App app = (App) getItem(position);
		imageLoader.displayImage(app.mCommIconUrl, vHolder.iconImageView);

		vHolder.titleTextView.setText(app.mName);
		vHolder.sizeTextView.setText(app.mSizeText);
		vHolder.scoreRatingBar.setRating(app.mRating);
		
		// These fields are hidden on every bind because a recycled row may still show them from an
		// earlier use.
		vHolder.downlaodcountTextView.setVisibility(View.GONE);
		vHolder.dateTextView.setVisibility(View.GONE);
		vHolder.categoryTextView.setVisibility(View.GONE);

		// A null state is replaced with UNKNOW so that it falls through to the version comparison
		// below.
		PackageState state = PackageInfo.getPackageState(getContext(), app.mPackageName, app.mVersionCode);
		if (state == null) {
			state = PackageState.UNKNOW;
		}

		// The button is reset to enabled with normal text before the state checks, because a
		// recycled row may still be disabled or showing the focus text from its previous item.
		vHolder.operateButton.setEnabled(true);
		vHolder.operateText.setVisibility(View.VISIBLE);
		vHolder.operateFocusText.setVisibility(View.GONE);
		if (PackageInfo.isStatusDownloading(state)) {
			vHolder.operateButton.setEnabled(false);
			vHolder.operateText.setVisibility(View.GONE);
			vHolder.operateFocusText.setVisibility(View.VISIBLE);
			vHolder.operateFocusText.setTextColor(TEXT_COLOR_FOCUS);
			setIconStatus(vHolder.operateButton, vHolder.operateIcon, vHolder.operateFocusText,
					R.drawable.app_item_status_downloading, R.string.btn_downloading, position);
		} else if (PackageInfo.isStatusCanInstall(state)) {
			// app install
			setIconStatus(vHolder.operateButton, vHolder.operateIcon, vHolder.operateText, R.drawable.app_item_status_install_selector, R.string.btn_install, position);
		} else if (PackageInfo.isStatusDownloadPaused(state)) {
			// continue download
			setIconStatus(vHolder.operateButton, vHolder.operateIcon, vHolder.operateText, R.drawable.app_item_status_continue_selector, R.string.btn_continue, position);
		} else {
			// A result above 0 is treated as the installed version. For example, listed 12 against
			// installed 10 shows update, listed 9 against installed 10 shows download, and equal
			// versions show a disabled installed button.
			int versionCode = GlobalUtil.getVersionCode(getContext(), app.mPackageName);
			if (versionCode > 0) {
				// can update
				if (app.mVersionCode > versionCode) {
					setIconStatus(vHolder.operateButton, vHolder.operateIcon, vHolder.operateText, R.drawable.app_item_status_update_selector, R.string.btn_can_update, position);
				} else if (app.mVersionCode < versionCode) {
					// download
					setIconStatus(vHolder.operateButton, vHolder.operateIcon, vHolder.operateText, R.drawable.app_item_status_download_selector, R.string.btn_download, position);
					vHolder.operateIcon.setTag(position);
					vHolder.operateButton.setTag(position);
				} else {
					// installed
					vHolder.operateButton.setEnabled(false);
					vHolder.operateText.setVisibility(View.GONE);
					vHolder.operateFocusText.setVisibility(View.VISIBLE);
					vHolder.operateFocusText.setTextColor(TEXT_COLOR_FOCUS);
					setIconStatus(vHolder.operateButton, vHolder.operateIcon, vHolder.operateFocusText, R.drawable.app_item_status_installed_pressed, R.string.btn_installed, position);
				}
			} else {
				setIconStatus(vHolder.operateButton, vHolder.operateIcon, vHolder.operateText, R.drawable.app_item_status_download_selector, R.string.btn_download, position);
				vHolder.operateIcon.setTag(position);
				vHolder.operateButton.setTag(position);
			}

		}

		return convertView;
	}

	/**
	 * Sets the status icon and label, and tags both the icon and the clicked view with the row
	 * position so that the click listener can find the item.
	 */
	private void setIconStatus(View view, ImageView icon, TextView text, int resId,
			int strId, int position) {
		icon.setImageResource(resId);
		text.setText(strId);
		icon.setTag(position);
		view.setTag(position);
	}

	public Drawable getIconDefaultDrawable(String iconUrl) {
		return null;
	}

	/**
	 * Without a PackageInfo the download manager is called directly; otherwise the PackageInfo
	 * does the pausing.
	 */
	private void pauseDownload(long downloadId, PackageInfo info) {
		if (info == null) {
			mDownloadManager.pauseDownload(downloadId);
		} else {
			info.pauseDownload(mContext, downloadId);
		}
	}

	/**
	 * Resumes a download in the same way as pauseDownload: directly through the download manager
	 * when there is no PackageInfo, otherwise through the PackageInfo.
	 */
	private void resumeDownload(long downloadId, PackageInfo info) {
		if (info == null) {
			mDownloadManager.resumeDownload(downloadId);
		} else {
			info.resumeDownload(mContext, downloadId);
		}
	}

	private final View.OnClickListener mOperateButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Clicks on a view with no position tag are ignored.
			Integer position = (Integer) v.getTag();

			if (position != null) {

				App app = (App) getItem(position);
				if (app == null) {
					return;
				}

				ContentResolver resolver = v.getContext().getContentResolver();
				// The state is queried again at click time rather than reused from getView, so the
				// action matches the current download state.
				PackageInfo info = PackageInfo.getPackageInfo(resolver, app.mPackageName, app.mVersionCode);
				PackageState state = PackageState.UNKNOW;
				if (info != null) {
					state = info.getState();
				}

				// A download already in progress is left alone; getView also disables the button
				// for this state.
				if (PackageInfo.isStatusDownloading(state)) {
					return;
				} else if (PackageInfo.isStatusCanInstall(state)) {
					// app install
					File file = info.getDownloadedFile(resolver);
					GlobalUtil.startApkInstallActivity(getContext(), app.mPackageName, app.mVersionCode, Uri.fromFile(file));
				} else if (PackageInfo.isStatusDownloadPaused(state)) {
					// download continue
					Uri downloadUri = info.getDownloadUri();
					// The download id is parsed from the last path segment of the stored download
					// URI.
					resumeDownload(ContentUris.parseId(downloadUri), info);
					notifyDataSetChanged();
				} else {
					// Uses the same version comparison as getView. When the listed and installed
					// versions are equal, the click does nothing.
					int versionCode = GlobalUtil.getVersionCode(getContext(), app.mPackageName);
					if (versionCode > 0) {
						// can update
						if (app.mVersionCode > versionCode) {
							 ((AbsEnhanceActivity) getContext()).downloadFile(app, 
										new AbsEnhanceActivity.OnDownloadFileListener() {

											@Override
											public void onDownload(long downId, int result) {
												// The queued toast appears only when the result is 0
												// and a valid id (0 or more) came back. The list is
												// refreshed whatever the result.
												if (result == 0) {
													if (downId >= 0) {
														GlobalUtil.shortToast(getContext(),R.string.toast_download_queue, getContext().getResources().getDrawable(R.drawable.ic_yes));
													}
												}
												notifyDataSetChanged();
											}
										}, String.valueOf(5), mContext.getString(R.string.menu_manager),
										String.valueOf(110), mContext.getString(R.string.menu_local_manage),
										String.valueOf(0), "", 2);
						} else if (app.mVersionCode < versionCode) {
							// download
							downloadFile(v, app);
						}
					} else {
						// download
						downloadFile(v, app);
					}
				}
			}

		}
	};

	/**
	 * Counts the download rows that match the status selection. At 50 or more it shows a warning
	 * dialog instead of starting a new download. The cursor is closed on both branches before
	 * either path continues.
	 */
	private void downloadFile(final View v, App app) {

		String selection = "status = '192' OR status = '198'";
		Cursor cursor = mContext.getContentResolver().query(Downloads.CONTENT_URI,
				new String[] { "title" }, selection, null, null);
		if (cursor.getCount() >= 50) {
			cursor.close();
			final WarnDialog wnDialog = new WarnDialog(mContext);
			wnDialog.setIcon(R.drawable.ic_dialog_exclamation);
			wnDialog.setTitle(R.string.dialog_download_title);
			wnDialog.setMessage(R.string.toast_download_max_number);
			wnDialog.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					wnDialog.dismiss();					
				}
			});
			wnDialog.show();		
		} else {
			cursor.close();
			((AbsEnhanceActivity) getContext()).downloadFile(app, 
					new AbsEnhanceActivity.OnDownloadFileListener() {

						@Override
						public void onDownload(long downId, int result) {
							if (result == 0) {
								if (downId >= 0) {
									GlobalUtil.shortToast(getContext(),
											R.string.toast_download_queue, v.getContext().getResources().getDrawable(R.drawable.ic_yes));
								}
							}
							notifyDataSetChanged();
						}
					},
					"1",
					"1",
					"2",
					"2",
					"3",
					"3",
					2);
		}

	}

	/**
	 * Caches each row's child views so that a recycled row does not need findViewById on every
	 * bind.
	 */
	private static class ViewHolder {
		ImageView iconImageView;
		TextView titleTextView;
		TextView sizeTextView;
		RatingBar scoreRatingBar;
		View operateButton;
		ImageView operateIcon;
		TextView operateText;
		TextView operateFocusText;

		TextView categoryTextView;
		TextView downlaodcountTextView;
		TextView dateTextView;
	}

	// alternates the row background for even and odd positions
	private final int Mask = 0x1;

}
