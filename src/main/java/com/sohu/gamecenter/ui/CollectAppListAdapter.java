/*
 * Binds rows of a cursor of collected games to list items, each showing icon, title, rating, size,
 * category, download count, a gift marker and an operation button whose icon and label depend on
 * the package's download or install state and on the installed version. bindView caches child
 * views in a ViewHolder and tags the button with the row position. The shared click listener reads
 * that tag back, moves the cursor to the row, and then installs, resumes or starts a download. New
 * downloads go through downloadFile, which counts active download rows and refuses at 50,
 * otherwise handing an App to the host activity, whose callback refreshes the list. The context
 * must be an AbsEnhanceActivity for downloading and for refreshData.
 */
package com.sohu.gamecenter.ui;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.download.DownloadManager;
import com.sohu.gamecenter.download.Downloads;
import com.sohu.gamecenter.model.App;
import com.sohu.gamecenter.player.PersonalInfo.UserInfoUtil;
import com.sohu.gamecenter.player.model.UserInfo;
import com.sohu.gamecenter.provider.PackageInfo;
import com.sohu.gamecenter.provider.PackageState;
import com.sohu.gamecenter.ui.dialog.WarnDialog;
import com.sohu.gamecenter.util.GlobalUtil;
import com.sohu.imageloader.core.ImageLoader;

import java.io.File;

/**
 * 收藏游戏列表适配器
 */
public class CollectAppListAdapter extends CursorAdapter {
	private Context mContext;
	/**
	 * In bindView every field except the icon URI is read through this field, as are all reads in
	 * the click listener, getItem and refreshData, so those calls move its position.
	 */
	private Cursor mCursor;
	private DownloadManager mDownloadManager;
	/**
	 * Column indexes are looked up once in the constructor and reused for every row, so they only
	 * fit cursors with the same projection.
	 */
	private int mColumnUriIndex;
	private int mColumnGidIndex;
	private int mColumnTitleIndex;
	private int mColumnIconUriIndex;
	private int mColumnDetailUrlIndex;
	private int mColumnPackageNameIndex;
	private int mColumnCategory;
	private int mColumnDownloadcount;
	private int mColumnStarIndex;
	private int mColumnTotalSizeIndex;
	private int mColumnVersionCodeIndex;
	private int mColumnVersionNameIndex;
	private int mColumnGiftStateIndex;
	private int mColumnDownloadScoreIndex;

	/**
	 * These hold color resource ids, not resolved color values.
	 */
	private int TEXT_COLOR_NORMAL;
	private int TEXT_COLOR_FOCUS;

	private Resources mResources;
	private Drawable mIconDefaultDrawable;
    private boolean SCROLLING = false;
	private ImageLoader imageLoader;
	/**
	 * Fetched once at construction and not refreshed in this class; downloadFilePromt uses it to
	 * decide whether the queued toast is shown.
	 */
	private UserInfo userInfo;

	public CollectAppListAdapter(Context context, Cursor cursor, ImageLoader imageLoader) {
		super(context, cursor);

		mContext = context;
		mCursor = cursor;
		this.imageLoader = imageLoader;
		userInfo = UserInfoUtil.getUserInfo(context);
		mResources = mContext.getResources();
		mDownloadManager = DownloadManager.getInstance(mContext);
		mIconDefaultDrawable = mResources.getDrawable(R.drawable.ic_default);
		// getColumnIndexOrThrow throws IllegalArgumentException if any of these fourteen columns
		// is missing from the cursor, so the query must project all of them.
		mColumnUriIndex = cursor.getColumnIndexOrThrow("uri");
		mColumnGidIndex = cursor.getColumnIndexOrThrow("gid");
		mColumnTitleIndex = cursor.getColumnIndexOrThrow("title");
		mColumnIconUriIndex = cursor.getColumnIndexOrThrow("icon_uri");
		mColumnDetailUrlIndex = cursor.getColumnIndexOrThrow("detail_url");
		mColumnPackageNameIndex = cursor.getColumnIndexOrThrow("package_name");
		mColumnCategory = cursor.getColumnIndexOrThrow("category");
		mColumnDownloadcount = cursor.getColumnIndexOrThrow("download_count");
		mColumnStarIndex = cursor.getColumnIndexOrThrow("star");
		mColumnTotalSizeIndex = cursor.getColumnIndexOrThrow("total_bytes");
		mColumnVersionCodeIndex = cursor.getColumnIndexOrThrow("version_code");
		mColumnVersionNameIndex = cursor.getColumnIndexOrThrow("version_name");
		mColumnGiftStateIndex = cursor.getColumnIndexOrThrow("gift_state");
		mColumnDownloadScoreIndex = cursor.getColumnIndexOrThrow("download_score");

		TEXT_COLOR_NORMAL = R.color.app_item_status_text_selector;
		TEXT_COLOR_FOCUS = R.color.app_list_item_text_focus;
	}
	
	public void setScrollState(boolean state) {
		this.SCROLLING = state;
	}

	/**
	 * Caches the child views of one list item so findViewById runs only on the first bind of each
	 * inflated view; it is stored as that view's tag.
	 */
	private static class ViewHolder {
		ImageView iconImageView;
		TextView titleTextView;
		TextView sizeTextView;
		RatingBar scoreRatingBar;
		View operateButton;
		ImageView operateIcon;
		TextView operateText;
		LinearLayout operateGold;
		TextView operateScoreText;
		TextView operateFocusText;
		TextView categoryTextView;
		TextView downlaodcountTextView;
		TextView dateTextView;
		ImageView giftIcon;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// newView returns a bare view, so the holder is built lazily on the first bind and
		// attached as the tag, and later binds of a recycled view reuse it.
		ViewHolder vHolder = (ViewHolder) view.getTag();
		if (vHolder == null) {
			vHolder = new ViewHolder();
			vHolder.iconImageView = (ImageView) view
					.findViewById(R.id.icon);
			vHolder.titleTextView = (TextView) view
					.findViewById(R.id.title);
			vHolder.sizeTextView = (TextView) view
					.findViewById(R.id.size);
			vHolder.scoreRatingBar = (RatingBar) view
					.findViewById(R.id.rating);
			vHolder.operateButton = view
					.findViewById(R.id.operation_button);
			// One listener instance serves every row; it finds the row through the position tag
			// set further down in this method.
			vHolder.operateButton
					.setOnClickListener(mOperateButtonClickListener);
			vHolder.operateIcon = (ImageView) view
					.findViewById(R.id.operation_status_icon);
			vHolder.operateText = (TextView) view
					.findViewById(R.id.operation_status_text);
			vHolder.operateGold = (LinearLayout) view
					.findViewById(R.id.list_item_gold);
			vHolder.operateScoreText = (TextView) view
					.findViewById(R.id.score_text);
			vHolder.operateFocusText = (TextView) view
					.findViewById(R.id.operation_status_focus_text);
			vHolder.categoryTextView = (TextView) view
					.findViewById(R.id.category);
			vHolder.downlaodcountTextView = (TextView) view
					.findViewById(R.id.downloadcount);
			vHolder.dateTextView = (TextView) view
					.findViewById(R.id.datetext);
			vHolder.giftIcon = (ImageView) view
					.findViewById(R.id.gift_icon);
			

			view.setTag(vHolder);
		}

		// 设置图标
			String iconPath = cursor.getString(mColumnIconUriIndex);
			imageLoader.displayImage(iconPath, vHolder.iconImageView);

		// 设置标题
		vHolder.titleTextView.setText(mCursor.getString(mColumnTitleIndex));

		// 设置评分
		int score = mCursor.getInt(mColumnStarIndex);
		// The integer star value is used directly as the rating.
		vHolder.scoreRatingBar.setRating(score);

		// 设置大小
		vHolder.sizeTextView.setText(mCursor.getString(mColumnTotalSizeIndex));

		// 设置分类
		vHolder.categoryTextView.setText(mCursor
				.getString(mColumnCategory));

		// 设置下载次数
		vHolder.downlaodcountTextView.setText(mCursor
				.getString(mColumnDownloadcount)
				+ " "
				+ mContext.getString(R.string.player_count));

		final String pkgName = mCursor.getString(mColumnPackageNameIndex);
		final int versioncode = mCursor.getInt(mColumnVersionCodeIndex);
		// Captured before the branches so each of them can tag the button and icon with this row's
		// position.
		final int position = this.mCursor.getPosition();

		// 设置礼包状态
		int giftState = mCursor.getInt(mColumnGiftStateIndex);
		// Zero hides the gift icon; any other value shows it.
		if (giftState == 0) {
			vHolder.giftIcon.setVisibility(View.GONE);
		} else {
			vHolder.giftIcon.setVisibility(View.VISIBLE);
		}
		PackageState packageState = PackageInfo.getPackageState(mContext,
				pkgName);
		// A null state is replaced with UNKNOW so the status checks below never receive null.
		if (packageState == null) {
			packageState = PackageState.UNKNOW;
		}

		// Recycled views keep their earlier state, so the button is re-enabled here and every
		// branch sets the visibility of the text, gold and focus views itself; only the
		// downloading and installed branches disable it again.
		vHolder.operateButton.setEnabled(true);
		// 下载中
		if (PackageInfo.isStatusDownloading(packageState)) {
			vHolder.operateButton.setEnabled(false);
			vHolder.operateText.setVisibility(View.GONE);
			vHolder.operateGold.setVisibility(View.GONE);
			vHolder.operateFocusText.setVisibility(View.VISIBLE);
			// 下载中获得焦点文字颜色
			vHolder.operateFocusText.setTextColor((mContext.getResources()
					.getColor(R.color.app_list_item_downloading_text_focus)));
			setIconStatus(vHolder.operateButton, vHolder.operateIcon,
					vHolder.operateFocusText,
					R.drawable.app_item_status_downloading_selector,
					R.string.btn_downloading, position);
		} else if (PackageInfo.isStatusCanInstall(packageState)) {
			vHolder.operateText.setVisibility(View.GONE);
			vHolder.operateGold.setVisibility(View.GONE);
			vHolder.operateFocusText.setVisibility(View.VISIBLE);
			// 安装颜色
			vHolder.operateFocusText.setTextColor((mContext.getResources()
					.getColor(R.color.app_list_item_other_text_focus)));
			setIconStatus(vHolder.operateButton, vHolder.operateIcon,
					vHolder.operateFocusText,
					R.drawable.app_item_status_install_selector,
					R.string.btn_install, position);
		} else if (PackageInfo.isStatusDownloadPaused(packageState)) {
			vHolder.operateText.setVisibility(View.VISIBLE);
			vHolder.operateFocusText.setVisibility(View.GONE);
			vHolder.operateGold.setVisibility(View.GONE);
			// 继续
			setIconStatus(vHolder.operateButton, vHolder.operateIcon,
					vHolder.operateText,
					R.drawable.app_item_status_continue_selector,
					R.string.btn_continue, position);
		} else {
			// 动态获取积分数
			final int dlScore = this.mCursor.getInt(mColumnDownloadScoreIndex);
			// 比较版本号
			final int local_version_code = GlobalUtil.getVersionCode(
					mContext, pkgName);
			// A local version code of 0 or less goes to the else branch, which offers a plain
			// download like an uninstalled package.
			if (local_version_code > 0) {
				// The listed version is newer than the installed one, for example 12 against an
				// installed 10, so the row offers an update.
				if (versioncode > local_version_code) {
					if (dlScore <= 0) {
						vHolder.operateText.setVisibility(View.GONE);
						vHolder.operateGold.setVisibility(View.GONE);
						vHolder.operateFocusText.setVisibility(View.VISIBLE);
						// 安装颜色
						vHolder.operateFocusText
								.setTextColor((mContext
										.getResources()
										.getColor(
												R.color.app_list_item_other_text_focus)));
						setIconStatus(vHolder.operateButton,
								vHolder.operateIcon, vHolder.operateFocusText,
								R.drawable.app_item_status_update_selector,
								R.string.btn_can_update, position);
					} else {
						vHolder.operateText.setVisibility(View.GONE);
						vHolder.operateGold.setVisibility(View.VISIBLE);
						vHolder.operateFocusText.setVisibility(View.GONE);
						setIconStatus(vHolder.operateButton,
								vHolder.operateIcon, vHolder.operateScoreText,
								R.drawable.app_item_status_update_selector, "+"
										+ String.valueOf(dlScore), position);
					}
				} else if (versioncode < local_version_code) {
					// The installed version is newer than the listed one, so the row offers a
					// download of the listed version.
					vHolder.operateFocusText.setVisibility(View.GONE);
					if (dlScore <= 0) {
						vHolder.operateText.setVisibility(View.VISIBLE);
						vHolder.operateGold.setVisibility(View.GONE);
						setIconStatus(vHolder.operateButton,
								vHolder.operateIcon, vHolder.operateText,
								R.drawable.app_item_status_download_selector,
								R.string.btn_download, position);
					} else {
						vHolder.operateText.setVisibility(View.GONE);
						vHolder.operateGold.setVisibility(View.VISIBLE);
						setIconStatus(vHolder.operateButton,
								vHolder.operateIcon, vHolder.operateScoreText,
								R.drawable.app_item_status_download_selector, "+"
										+ String.valueOf(dlScore), position);
					}

					vHolder.operateIcon.setTag(position);
					vHolder.operateButton.setTag(position);
				} else {
					// 已安装
					vHolder.operateButton.setEnabled(false);
					vHolder.operateText.setVisibility(View.GONE);
					vHolder.operateGold.setVisibility(View.GONE);
					vHolder.operateFocusText.setVisibility(View.VISIBLE);
					vHolder.operateFocusText
							.setTextColor((mContext
									.getResources()
									.getColor(
											R.color.app_list_item_other_text_focus)));
					setIconStatus(vHolder.operateButton, vHolder.operateIcon,
							vHolder.operateFocusText,
							R.drawable.app_item_status_installed_selector,
							R.string.btn_installed, position);
				}
			} else {
				vHolder.operateFocusText.setVisibility(View.GONE);
				if (dlScore <= 0) {
					vHolder.operateText.setVisibility(View.VISIBLE);
					vHolder.operateGold.setVisibility(View.GONE);
					setIconStatus(vHolder.operateButton, vHolder.operateIcon,
							vHolder.operateText,
							R.drawable.app_item_status_download_selector,
							R.string.btn_download, position);
				} else {
					vHolder.operateText.setVisibility(View.GONE);
					vHolder.operateGold.setVisibility(View.VISIBLE);
					setIconStatus(vHolder.operateButton, vHolder.operateIcon,
							vHolder.operateScoreText,
							R.drawable.app_item_status_download_selector, "+"
									+ String.valueOf(dlScore), position);
				}

				vHolder.operateIcon.setTag(position);
				vHolder.operateButton.setTag(position);
			}
		}
	}

	private View.OnClickListener mOperateButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the Integer position set by setIconStatus; a missing tag or a cursor that
			// cannot move to that position ends the click.
			Integer childPosition = (Integer) v.getTag();

			if (childPosition == null
					|| !moveCursorToChildPosition(childPosition)) {
				return;
			}

			final String pkgName = mCursor
					.getString(mColumnPackageNameIndex);
			final int versionCode = mCursor.getInt(mColumnVersionCodeIndex);
			final App item = new App();
			item.mPackageName = pkgName;
			item.mVersionCode = versionCode;

			item.mGameId = mCursor.getInt(mColumnGidIndex);
			item.mIconUrl = mCursor.getString(mColumnIconUriIndex);
			item.mFileUrl = mCursor.getString(mColumnUriIndex);
			item.mName = mCursor.getString(mColumnTitleIndex);
			item.mDLScore = mCursor.getInt(mColumnDownloadScoreIndex);

			final ContentResolver resolver = v.getContext()
					.getContentResolver();
			// Unlike bindView, which asks for the state by package name only, this lookup also
			// passes the listed version code.
			PackageInfo packageInfo = PackageInfo.getPackageInfo(resolver,
					pkgName, versionCode);

			PackageState packageState;
			if (packageInfo != null) {
				packageState = packageInfo.getState();
			} else {
				packageState = PackageState.UNKNOW;
			}

			// 下载中不做处理
			if (!PackageInfo.isStatusDownloading(packageState)) {
				if (PackageInfo.isStatusCanInstall(packageState)) {
					// 安装
					File file = packageInfo.getDownloadedFile(resolver);
					GlobalUtil.startApkInstallActivity(
							mContext, pkgName, versionCode, Uri
									.fromFile(file));

				} else if (PackageInfo.isStatusDownloadPaused(packageState)) {
					// 继续下载
					Uri uri = packageInfo.getDownloadUri();
					// ContentUris.parseId takes the download id from the last path segment of the
					// download URI; notifyDataSetChanged then rebinds the rows so the button
					// reflects the new state.
					long downloadId = ContentUris.parseId(uri);
					resumeDownload(downloadId, packageInfo);
					notifyDataSetChanged();
				} else {
					// 没有下载文件或者需要更新
					final int local_version_code = GlobalUtil
							.getVersionCode(mContext, pkgName);
					// This is the same comparison as in bindView. A newer listed version, or no
					// local install, goes through downloadFilePromt; an older listed version
					// downloads with the toast enabled; equal versions do nothing.
					if (local_version_code > 0) {
						if (versionCode > local_version_code) {
							// 需要更新
							downloadFilePromt(v, item);
						} else if (versionCode < local_version_code) {
							// 下载
							downloadFile(v, item, true);
						}
					} else {
						// 下载
						downloadFilePromt(v, item);
					}
				}
			}
		}
	};

	/**
	 * Sets the button's icon and label and tags both the button and the icon with the row position
	 * that the click listener reads back; this overload takes a string resource id.
	 */
	private void setIconStatus(View button, ImageView imageView,
			TextView textView, int drawableId, int stringId, int position) {
		imageView.setImageResource(drawableId);
		textView.setText(stringId);

		imageView.setTag(position);
		button.setTag(position);
	}

	/**
	 * Same as the overload above but takes literal text, used for the "+score" label.
	 */
	private void setIconStatus(View button, ImageView imageView,
			TextView textView, int drawableId, String string, int position) {
		imageView.setImageResource(drawableId);
		textView.setText(string);

		imageView.setTag(position);
		button.setTag(position);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Inflating with a null parent means the root's layout params are not applied by the
		// inflater; ViewHolder setup is left to bindView.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.list_item_app, null);
		return view;
	}

	/**
	 * Returns false without moving when the cursor is closed or the position is at or past the
	 * count, and a CursorIndexOutOfBoundsException from the move is caught and also yields false.
	 * On success mCursor stays on that row.
	 */
	public boolean moveCursorToPosition(int position) {
		boolean result = false;

		if (!mCursor.isClosed() && position < mCursor.getCount()) {
			try {
				result = mCursor.moveToPosition(position);
			} catch (CursorIndexOutOfBoundsException e) {
				// 查询不到指定游标位置的数据
			}
		}

		return result;
	}

	/**
	 * Builds an App from the row at position, or returns null when the cursor cannot move there;
	 * afterwards mCursor stays at that row, so later reads through it see this row.
	 */
	public Object getItem(int position) {
		Object item;

		if (moveCursorToPosition(position)) {

			final App app = new App();
			app.mGameId = mCursor.getInt(mColumnGidIndex);
			app.mPackageName = mCursor
					.getString(mColumnPackageNameIndex);
			app.mVersionCode = mCursor.getInt(mColumnVersionCodeIndex);
			app.mVersionName = mCursor
					.getString(mColumnVersionNameIndex);
			app.mSizeText = mCursor.getString(mColumnTotalSizeIndex);
			app.mRating = mCursor.getInt(mColumnStarIndex);
			app.mFileUrl = mCursor.getString(mColumnUriIndex);
			app.mDetailUrl = mCursor
					.getString(mColumnDetailUrlIndex);
			app.mName = mCursor.getString(mColumnTitleIndex);
			app.mGiftState = mCursor.getInt(mColumnGiftStateIndex);
			app.mDLScore = this.mCursor.getInt(mColumnDownloadScoreIndex);

			item = app;
		} else {
			item = null;
		}

		return item;
	}

	public long getItemId(int position) {
		return super.getItemId(position);
	}

	/**
	 * Unlike moveCursorToPosition there is no count check and no catch; the result is just whether
	 * the cursor is open and moveToPosition succeeds.
	 */
	boolean moveCursorToChildPosition(int childPosition) {
		return !mCursor.isClosed()
				&& mCursor.moveToPosition(childPosition) ? true : false;
	}

	/**
	 * With package info the pause is delegated to it together with the context; without it, the
	 * DownloadManager pauses by id alone.
	 */
	private void pauseDownload(long downloadId, PackageInfo packageInfo) {
		if (packageInfo == null) {
			mDownloadManager.pauseDownload(downloadId);
		} else {
			packageInfo.pauseDownload(mContext, downloadId);
		}
	}

	/**
	 * Works like pauseDownload: it resumes through PackageInfo when present, otherwise through the
	 * DownloadManager by id.
	 */
	private void resumeDownload(long downloadId, PackageInfo packageInfo) {
		if (packageInfo == null) {
			mDownloadManager.resumeDownload(downloadId);
		} else {
			packageInfo.resumeDownload(mContext, downloadId);
		}
	}

	private void downloadFilePromt(View v, App item) {
		// The queued toast is suppressed only when the item awards a score and a user with a
		// positive id is known. For example, mDLScore 15 with user id 7 gives false, while
		// mDLScore 0 or no user gives true.
		final boolean is_promt = (item.mDLScore > 0 && userInfo!=null && userInfo.mId > 0)?false:true;
		downloadFile(v, item, is_promt);
		notifyDataSetChanged();
	}

	/**
	 * 下载文件，下载任务数达到上限时弹出提示
	 */
	private void downloadFile(final View v, final App item, final boolean is_promt) {
		// 如果下载列表中达到50，则提示
		String selection = "status = '192' OR status = '198'";
		Cursor cursor = this.mContext.getContentResolver().query(
				Downloads.CONTENT_URI, new String[] { "title" },
				selection, null, null);

		if(cursor.getCount() >= 50){
			// The count cursor is closed on both paths before the dialog or the download starts.
			cursor.close();
			final WarnDialog warnDialog = new WarnDialog(mContext);
			warnDialog.setIcon(R.drawable.ic_dialog_exclamation);
			warnDialog.setTitle(R.string.dialog_download_title);
			warnDialog.setMessage(R.string.toast_download_max_number);
			warnDialog.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					warnDialog.dismiss();
				}
			});
			warnDialog.show();
		}else{
			cursor.close();
			
			((AbsEnhanceActivity)this.mContext).downloadFile(item, new AbsEnhanceActivity.OnDownloadFileListener() {
				@Override
				public void onDownload(long downloadID, int contentType) {
					// The toast appears only for content type 0, a non-negative download id and
					// is_promt true, but the list is refreshed on every callback.
					if(contentType == 0 && downloadID >= 0 && is_promt){
						GlobalUtil.shortToast(mContext, R.string.toast_download_queue, v.getContext().getResources().getDrawable(R.drawable.ic_yes));
					}
					
					notifyDataSetChanged();
				}
			}, String.valueOf(5), this.mContext.getString(R.string.menu_manager), 
        			String.valueOf(110), this.mContext.getString(R.string.menu_local_manage), 
        			String.valueOf(110), this.mContext.getString(R.string.local_manage_my_collect), 2);
		}
	}
	
	/**
	 * 刷新表格数据
	 */
	public void refreshData(){
		// requery reruns the query on the same cursor object, so the column indexes from the
		// constructor stay in use; when no rows come back, the host activity is told to show the
		// no-collection text.
		if(!mCursor.isClosed()){
			mCursor.requery();
			
			if(mCursor.getCount() == 0){
				((AbsEnhanceActivity)this.mContext).showFullText(true);
				((AbsEnhanceActivity)this.mContext).setFullText(R.string.local_manage_group_no_collect);
			}
		}
	}
}
