/*
 * Base for activities that load data through CacheManager and switch between a loading indicator,
 * a content view supplied by getContentView, a full-screen error area and a message text. onCreate
 * prepares the image loader, display options and the cache and setting managers. setupViews finds
 * the standard views. Loading starts through doExecutory(2001), which the retry area calls again
 * after returning to the loading state. A failed api request switches to the error state.
 * downloadFile checks Wi-Fi, storage, network and free space before handing an App to
 * DownloadManager.
 */
package com.sohu.gamecenter.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.SohuApplication;
import com.sohu.gamecenter.cache.CacheManager;
import com.sohu.gamecenter.cache.OnCacheListener;
import com.sohu.gamecenter.cache.RequestInfo;
import com.sohu.gamecenter.cache.ResType;
import com.sohu.gamecenter.cache.exception.CacheException;
import com.sohu.gamecenter.download.DownloadManager;
import com.sohu.gamecenter.download.Helpers;
import com.sohu.gamecenter.model.App;
import com.sohu.gamecenter.player.PersonalInfo.UserInfoAmendPasswordActivity;
import com.sohu.gamecenter.player.PersonalInfo.UserInfoUtil;
import com.sohu.gamecenter.player.model.UserInfo;
import com.sohu.gamecenter.ui.dialog.WarnDialog;
import com.sohu.gamecenter.ui.util.SettingManager;
import com.sohu.gamecenter.util.GlobalUtil;
import com.sohu.gamecenter.util.LogTag;
import com.sohu.gamecenter.util.NetworkUtil;
import com.sohu.gamecenter.util.StringUtil;
import com.sohu.imageloader.core.DisplayImageOptions;
import com.sohu.imageloader.core.ImageLoader;
import com.sohu.imageloader.core.ImageLoaderConfiguration;
import com.sohu.imageloader.core.assist.SimpleImageLoadingListener;

public abstract class AbsEnhanceActivity extends Activity implements
		IEnhanceActivity, OnCacheListener {

	/**
	 * Both are set in onCreate and stay null until it has run.
	 */
	protected CacheManager mCacheManager;
	protected SettingManager mSettingManager;

	/**
	 * Found by setupViews and null if the layout lacks the id; changeContentViewState and
	 * changeNetworkErrorState check them for null before use.
	 */
	protected View mProgressView;
	protected TextView mFullTextView;
	protected View mFullscreenErrorView;

	protected ImageLoader imageLoader;
	protected DisplayImageOptions options;
	protected AnimateFirstDisplayListener animateFirstDisplayListener;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This runs for each activity created. The application object is cast to SohuApplication,
		// so the cast throws if the app's Application class is any other type.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this),
				(SohuApplication) getApplication());

		initImageUtil();
		mCacheManager = CacheManager.getInstance(getApplicationContext());
		mSettingManager = SettingManager.getInstance(getApplicationContext());
	}

	protected void initImageUtil() {
		// An empty image URI shows the default app icon, and loaded images are cached both in
		// memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_app_default)
				.cacheInMemory(true).cacheOnDisc(true).build();
		animateFirstDisplayListener = new AnimateFirstDisplayListener();
	}

	protected void setupViews() {

		// The progress view is shown and hidden through FuncGuide, not with setVisibility.
		mProgressView = findViewById(R.id.func_guide_frame);
		mFullscreenErrorView = findViewById(R.id.fullscreen_error_area);
		mFullTextView = (TextView) findViewById(R.id.message_txt);
		// The retry target is the error area itself. A tap anywhere on it hides the error, shows
		// progress and reloads through doExecutory(2001).
		View retryBtn = findViewById(R.id.fullscreen_error_area);
		if (retryBtn != null) {
			retryBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					changeNetworkErrorState(true);
					doExecutory(2001);
				}
			});
		}
	}

	protected abstract View getContentView();

	/**
	 * Hook for subclasses. doExecutory calls it only when the launching intent has
	 * extra_show_banner set to true, and before setupData.
	 */
	protected void setupBannerData() {

	}

	/**
	 * Subclasses override this to load their data. It is called from doExecutory(2001) and, in
	 * AbsEnhanceListActivity, on load-more.
	 */
	protected void setupData() {
		LogTag.showTAG_e(" abs enhance activity ", "stupbannerdata");
	}

	/**
	 * true hides the content and shows progress, and false does the reverse. The error area is
	 * left as it was in both cases.
	 */
	protected void changeContentViewState(final boolean loading) {
		if (loading) {
			if (mProgressView != null) {
				FuncGuide.show(mProgressView);
			}
			if (getContentView() != null) {
				getContentView().setVisibility(View.GONE);
			}
		} else {
			if (mProgressView != null) {
				FuncGuide.hide(mProgressView);
			}
			if (getContentView() != null) {
				getContentView().setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * Any value other than View.VISIBLE hides the progress view, so INVISIBLE and GONE act the
	 * same.
	 */
	protected void changeProgressViewState(final int visibility) {
		if (mProgressView != null) {
			if (visibility == View.VISIBLE) {
				FuncGuide.show(mProgressView);
			} else {
				FuncGuide.hide(mProgressView);
			}
		}
	}

	protected void setFullText(final int resId) {
		String text = getString(resId);
		setFullText(text);
	}

	/**
	 * A null view or an empty text changes nothing, so the previous message stays.
	 */
	protected void setFullText(final String text) {
		if (mFullTextView != null && !StringUtil.isEmpty(text)) {
			mFullTextView.setText(text);
		}
	}

	/**
	 * These views are used without null checks. With show true, setupViews must have found the
	 * text, error and progress views, and getContentView must return non-null. With false, only
	 * the text is hidden.
	 */
	protected void showFullText(final boolean show) {
		if (show) {
			mFullTextView.setVisibility(View.VISIBLE);
			mFullscreenErrorView.setVisibility(View.GONE);
			FuncGuide.hide(mProgressView);
			getContentView().setVisibility(View.GONE);
		} else {
			mFullTextView.setVisibility(View.GONE);
		}
	}

	/**
	 * true gives the loading state: error hidden, progress shown. false gives the error state:
	 * error shown, progress hidden. The content view is hidden in both.
	 */
	protected void changeNetworkErrorState(final boolean load) {
		if (load) {
			if (mFullscreenErrorView != null) {
				mFullscreenErrorView.setVisibility(View.GONE);
			}
			if (mProgressView != null) {
				FuncGuide.show(mProgressView);
			}
			if (getContentView() != null) {
				getContentView().setVisibility(View.GONE);
			}
		} else {
			if (mFullscreenErrorView != null) {
				mFullscreenErrorView.setVisibility(View.VISIBLE);
			}
			if (mProgressView != null) {
				FuncGuide.hide(mProgressView);
			}
			if (getContentView() != null) {
				getContentView().setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onCacheSuccess(final int notifyID, final RequestInfo requestInfo,
			Object cacheResponse) {

	}

	/**
	 * Only failures of api-type requests switch to the error screen; other request types leave the
	 * current state.
	 */
	@Override
	public void onCacheFailed(final int notifyID, final RequestInfo requestInfo,
			final CacheException error) {
		if (requestInfo.mType == ResType.api) {
			changeNetworkErrorState(false);
		}
	}

	@Override
	public Activity getActivity() {
		// As a child activity this returns the parent; otherwise it returns this activity.
		return isChild() ? getParent() : this;
	}

	@Override
	public void doExecutory(final int executeType) {

		// 2001 is the only code handled; any other value does nothing.
		if (executeType == 2001) {
			boolean show_banner = getIntent().getBooleanExtra(
					"extra_show_banner", false);
			if (show_banner)
				setupBannerData();

			setupData();
		}

	}

	protected SohuApplication getSohuApplication() {
		return ((SohuApplication) getApplication());
	}

	public static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		@Override
		public void onLoadingComplete(final String imageUri, final View view,
				final Bitmap loadedImage) {

		}
	}

	/**
	 * Status codes passed to onDownload. When the no-Wi-Fi dialog is cancelled, the id reported is
	 * -1 with STATUS_DOWNLOAD_CANCEL.
	 */
	public interface OnDownloadFileListener {
		int STATUS_NORMAL = 0;
		int STATUS_DOWNLOAD_CANCEL = 1;
		int STATUS_SDCARD_NOT_ENOUGH = 2;
		int STATUS_NO_NETWORK = 3;
		int STATUS_NO_SDCARD = 4;

		void onDownload(long downloadId, int localStatus);
	}

	protected void downloadFile(final App item,
			final OnDownloadFileListener listener, final String oneTabId,
			final String oneTabName, final String twoTabId,
			final String twoTabName, final String menuId,
			final String menuName, final int queryChannel) {
		// When the setting asks for a warning and Wi-Fi is unavailable, a dialog opens on the
		// parent activity, or on this one if there is none. Download continues with
		// downloadFileInternal, and Cancel reports -1 with STATUS_DOWNLOAD_CANCEL. Otherwise the
		// download starts at once.
		if (mSettingManager.isNoWifiWarnDownload()
				&& !NetworkUtil.isWifiNetworkAvailable(this)) {
			Activity activity = getParent();
			if (activity == null) {
				activity = this;
			}
			WarnDialog warnDialog = new WarnDialog(activity);
			warnDialog.setIcon(R.drawable.ic_dialog_question);
			warnDialog.setTitle(R.string.dialog_no_wifi_download_title);
			warnDialog.setMessage(R.string.dialog_no_wifi_download_message);
			warnDialog.setPositiveButton(R.string.btn_download,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog,
								final int which) {
							downloadFileInternal(item, listener, oneTabId,
									oneTabName, twoTabId, twoTabName, menuId,
									menuName, queryChannel);
						}
					});
			warnDialog.setNegativeButton(R.string.btn_cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog,
								final int which) {
							if (listener != null) {
								listener.onDownload(-1,
										OnDownloadFileListener.STATUS_DOWNLOAD_CANCEL);
							}
						}
					});
			warnDialog.show();
		} else {
			downloadFileInternal(item, listener, oneTabId, oneTabName,
					twoTabId, twoTabName, menuId, menuName, queryChannel);
		}
	}

	protected void downloadFileInternal(final App item,
			final OnDownloadFileListener listener, final String oneTabId,
			final String oneTabName, final String twoTabId,
			final String twoTabName, final String menuId,
			final String menuName, final int queryChannel) {

		Activity activity = getParent();
		if (activity == null) {
			activity = this;
		}
		// Nothing below changes this value, so DownloadManager and the listener both receive
		// STATUS_NORMAL.
		int downloadStatus = OnDownloadFileListener.STATUS_NORMAL;
		// Checks run in order: an sdcard path without mounted media, then no network, then the
		// space check. The first two only show a toast, and the listener is not called. If the
		// space check fails, this method does nothing more.
		if (StringUtil.equals("sdcard", mSettingManager
				.getDownloadPath()) && !Helpers.isExternalMediaMounted()) {
			GlobalUtil.shortToast(this, R.string.toast_download_no_sdcard,
					getResources().getDrawable(R.drawable.ic_exclamation));
		} else if (!NetworkUtil.isNetworkAvailable(this)) {
			GlobalUtil.shortToast(this, R.string.toast_download_no_network,
					getResources().getDrawable(R.drawable.ic_exclamation));
		} else if (DownloadManager.getInstance(this)
				.isHasEnoughSpaceDownload(activity, item.mSize)) {
			// For items with a positive download score, a logged-in user (mId > 0) with mSetpass 0
			// gets a dialog offering to set a password; other logged-in users get a toast. The
			// download below starts in either case, because the dialog does not block.
			if (item.mDLScore > 0) {
				UserInfo userInfo = UserInfoUtil.getUserInfo(activity);
				if (userInfo != null && userInfo.mId > 0) {
					if (userInfo.mSetpass == 0) {
						final WarnDialog warnDialog = new WarnDialog(activity);
						warnDialog.setIcon(R.drawable.ic_dialog_info);
						warnDialog.setTitle(R.string.score_prom_string);
						warnDialog
								.setMessage(getString(R.string.download_password_prom_string));
						warnDialog.setNegativeButton(R.string.btn_cancel, null);
						warnDialog.setPositiveButton(
								R.string.user_amend_change_password,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											final DialogInterface dialog,
											final int which) {
										warnDialog.dismiss();
										Activity activity_ = getParent();
										if (activity_ == null) {
											activity_ = AbsEnhanceActivity.this;
										}
										Intent intent = new Intent(activity_,
												UserInfoAmendPasswordActivity.class);
										intent.putExtra("loginOut", 1);
										startActivity(intent);
									}
								});
						warnDialog.show();
					} else {
						GlobalUtil.shortToast(
								this,
								R.string.download_success_prom_string,
								getResources()
										.getDrawable(R.drawable.ic_yes));
					}
				}
			}
			// The rating is truncated to long. The returned id goes to the listener together with
			// the status.
			long id = DownloadManager.getInstance(this).downloadFile(activity,
					listener, downloadStatus, item.mGameId, item.mFileUrl,
					item.mName, item.mPackageName, item.mSize, (long) item.mRating,
					item.mIconUrl, item.mVersionCode, item.mVersionName,
					item.mCurVersionCode, item.mCurVersionName,
					oneTabId, oneTabName,
					twoTabId, twoTabName, menuId, menuName,
					item.mUpgradePkgUrl, item.mUpgradePkgSize, queryChannel);
			if (listener != null) {
				listener.onDownload(id, downloadStatus);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// An embedded activity passes Back to its parent, so the container handles it.
		if (getParent() != null) {
			getParent().onBackPressed();
		} else {
			super.onBackPressed();
		}
	}
}
