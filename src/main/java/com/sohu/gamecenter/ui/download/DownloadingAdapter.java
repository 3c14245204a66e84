/*
 * Turns a cursor of download rows into list items, each showing an icon, a title, percentage
 * progress, a status line and one operate button. The constructor caches column indexes. bindView
 * reads the cursor's current row, picks a begin, pause or retry action from the status, and stores
 * "position-action" in the button tag. The one shared click listener parses that tag and moves the
 * same cursor back to that row. Before resuming it checks storage, network, free space and how
 * many transfers already have bytes; pause and retry go through PackageInfo when a package row
 * exists, else through DownloadManager.
 */
package com.sohu.gamecenter.ui.download;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.download.DownloadManager;
import com.sohu.gamecenter.download.Downloads;
import com.sohu.gamecenter.download.Helpers;
import com.sohu.gamecenter.provider.PackageInfo;
import com.sohu.gamecenter.provider.PackageState;
import com.sohu.gamecenter.ui.dialog.WarnDialog;
import com.sohu.gamecenter.ui.util.SettingManager;
import com.sohu.gamecenter.ui.view.TextProgressBar;
import com.sohu.gamecenter.util.GlobalUtil;
import com.sohu.gamecenter.util.NetworkUtil;
import com.sohu.gamecenter.util.NumberUtil;
import com.sohu.gamecenter.util.StorageUtil;
import com.sohu.gamecenter.util.StringUtil;
import com.sohu.imageloader.core.ImageLoader;

/**
 * The constructor casts the cursor it receives to DownloadManager.CursorTranslator, so any other
 * cursor type fails at construction.
 */
public class DownloadingAdapter extends CursorAdapter {
    /**
     * These words are written into button tags after a "-" and matched again in the click
     * listener, so none of them may contain "-", or the split would no longer give exactly two
     * parts.
     */
    private static String ACTION_BEGIN = "begin";
    private static String ACTION_PAUSE = "pause";
    private static String ACTION_RETRY = "retry";

    /**
     * Assigned only in the constructor; both bindView and the click listener read rows through
     * this reference rather than through the cursor the base class passes in.
     */
    private DownloadManager.CursorTranslator mCursor;
    private final Activity mContext;
    private ImageLoader imageLoader;
    /**
     * Column indexes are resolved once, so the cursor must keep the same column layout for the
     * life of the adapter.
     */
    private int mIdColumnId;
    private int mTitleColumnId;
    private int mStatusColumnId;
    private int mCurrentBytesColumnId;
	private int mTotalBytesColumnId;
    private int mIconUrlColumnId;
    private int mReasonColumnId;
    private SettingManager mSettingManager;
    private Drawable mIconDefaultDrawable;
    private Resources mResources;
    private ContentResolver mResolver;

    private DownloadManager mDownloadManager;

    static class ViewHolder {
        ImageView iconImageView;
        ImageView xunleiIconImageView;
        TextView titleTextView;
        TextView statusTextView;
        TextProgressBar downloadProgressBar;
        View operateButton;
        ImageView operateIcon;
        TextView operateText;
    }

    /**
     * autoRequery is false. getColumnIndexOrThrow throws if any of the seven columns is absent, so
     * a wrong projection fails here rather than during binding.
     */
    public DownloadingAdapter(Activity context, Cursor cursor, ImageLoader imageLoader) {
        super(context, cursor, false);
        mContext = context;
        mResolver = context.getContentResolver();
        mCursor = (DownloadManager.CursorTranslator) cursor;
        mResources = mContext.getResources();
        mDownloadManager = DownloadManager.getInstance(context.getApplicationContext());
        mSettingManager = SettingManager.getInstance(context.getApplicationContext());
        this.imageLoader = imageLoader;
        mIconDefaultDrawable = mResources.getDrawable(R.drawable.ic_default);
        mIdColumnId = cursor.getColumnIndexOrThrow("_id");
        mTitleColumnId = cursor.getColumnIndexOrThrow("title");
        mStatusColumnId = cursor.getColumnIndexOrThrow("status");
        mCurrentBytesColumnId = cursor.getColumnIndexOrThrow("current_bytes");
        mTotalBytesColumnId = cursor.getColumnIndexOrThrow("total_size");
        // The icon URL is read from the "description" column, not from a dedicated icon column.
        mIconUrlColumnId = cursor.getColumnIndexOrThrow("description");
        mReasonColumnId = cursor.getColumnIndexOrThrow("reason");
    }

    /**
     * Inflates with no parent. The cast requires the root of list_item_download to be a
     * DownloadItem.
     */
    public View newView() {
        DownloadItem downloadItem = (DownloadItem) LayoutInflater.from(mContext).inflate(R.layout.list_item_download, null);
        return downloadItem;
    }

    /**
     * Reads whatever row mCursor is on now, so callers must position it first; the override below
     * passes cursor.getPosition(). Views that are not DownloadItem are left as they are.
     */
    public void bindView(View downloadItem, final int position) {
        if (!(downloadItem instanceof DownloadItem)) {
            return;
        }

        // The holder is built once per view and reused when the view is recycled, so the click
        // listener is attached only once per view.
        ViewHolder viewHolder = (ViewHolder) downloadItem.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolder();
            viewHolder.iconImageView = (ImageView) downloadItem.findViewById(R.id.icon);
            viewHolder.xunleiIconImageView = (ImageView) downloadItem.findViewById(R.id.xunlei_icon);
            viewHolder.titleTextView = (TextView) downloadItem.findViewById(R.id.title);
            viewHolder.statusTextView = (TextView) downloadItem.findViewById(R.id.status);
            viewHolder.downloadProgressBar = (TextProgressBar) downloadItem.findViewById(R.id.download_progressbar);
            viewHolder.operateButton = (View) downloadItem.findViewById(R.id.operation_button);
            // Every row shares one listener, which learns which row to act on from the button tag
            // set at the end of binding.
            viewHolder.operateButton.setOnClickListener(mOnClickListener);
            viewHolder.operateIcon = (ImageView) downloadItem.findViewById(R.id.operation_status_icon);
            viewHolder.operateText = (TextView) downloadItem.findViewById(R.id.operation_status_text);

            downloadItem.setTag(viewHolder);
        }

        // Any exception while reading columns or setting views is logged. The item then keeps
        // whatever the earlier steps already set.
        try{
            final long downloadId = mCursor.getLong(mIdColumnId);
            ((DownloadItem) downloadItem).setData(downloadId, position);

            imageLoader.displayImage(mCursor.getString(mIconUrlColumnId), viewHolder.iconImageView);
            viewHolder.xunleiIconImageView.setVisibility(View.GONE);

            String title = mCursor.getString(mTitleColumnId);
            if (TextUtils.isEmpty(title)) {
                title = mResources.getString(R.string.missing_title);
            }
            viewHolder.titleTextView.setText(title);

            long totalSize = mCursor.getLong(mTotalBytesColumnId);
			long currentBytes = mCursor.getLong(mCurrentBytesColumnId);
			// Multiplies before dividing to keep integer precision, in long arithmetic: 3,000,000
			// of 12,000,000 bytes gives 300,000,000 / 12,000,000 = 25. A total of zero or less
			// shows 0% instead of dividing by zero.
			int progress = (totalSize <= 0)  ? 0 : (int) (100 * currentBytes / totalSize);
			viewHolder.downloadProgressBar.setText(progress+"%");
            viewHolder.downloadProgressBar.setProgress(progress);

			setStatusTextView(viewHolder.statusTextView, currentBytes);
			
            String action;
            // Checked in order: running, then error, then queued, else begin. Running and queued
            // rows both offer pause, and any other status offers continue.
            int status = mCursor.getInt(mStatusColumnId);
            if (DownloadManager.isDownloadRunning(status)) {
                viewHolder.operateText.setText(R.string.btn_pause);
                viewHolder.operateIcon.setImageResource(R.drawable.app_item_status_paused_selector);
                action = ACTION_PAUSE;
            } else if (DownloadManager.isDownloadError(status)) {
                viewHolder.operateText.setText(R.string.btn_retry);
                viewHolder.operateIcon.setImageResource(R.drawable.app_item_status_retry_selector);
                action = ACTION_RETRY;
		    } else if (DownloadManager.isDownloadQueue(status)) {
                viewHolder.operateText.setText(R.string.btn_pause);
                viewHolder.operateIcon.setImageResource(R.drawable.app_item_status_paused_selector);
                action = ACTION_PAUSE;
            } else {
                viewHolder.operateText.setText(R.string.btn_continue);
                viewHolder.operateIcon.setImageResource(R.drawable.app_item_status_continue_selector);
                action = ACTION_BEGIN;
            }
            
            // When the download path is "sdcard" and no card is present, this overrides the choice
            // above: queued rows keep pause, and every other row, running or failed, offers
            // continue.
            if (SettingManager.getInstance(mContext).getDownloadPath()
        			.equals("sdcard")
        			&& !StorageUtil.isExistSdCard()) {
            	if (DownloadManager.isDownloadQueue(status)) {
                    viewHolder.operateText.setText(R.string.btn_pause);
                    viewHolder.operateIcon.setImageResource(R.drawable.app_item_status_paused_selector);
                    action = ACTION_PAUSE;
                } else {
                    viewHolder.operateText.setText(R.string.btn_continue);
                    viewHolder.operateIcon.setImageResource(R.drawable.app_item_status_continue_selector);
                    action = ACTION_BEGIN;
                }
            }
            
            // tag format: "<position>-<action>", parsed again in mOnClickListener
            viewHolder.operateButton.setTag(position + "-" + action);

        } catch (Exception e){
            GlobalUtil.logW(e.toString());
        }
    }

    /**
     * Chooses text and colour from the current row's raw status. The default is the paused text in
     * subtitle colour. Status 2 shows the running text in highlight colour once any bytes have
     * arrived, and the queued text before that. Statuses 1 and 32 show queued, 16 shows the error
     * text in error colour, and anything else keeps the default.
     */
    private void setStatusTextView(TextView textView, long currentBytes) {
    	int textColor = R.color.list_item_subtitle_text;
    	int textId = R.string.download_pause;
        switch (mCursor.getInt(mStatusColumnId)) {
			case 2:
				if (currentBytes > 0) {
					textId = R.string.download_running;
					textColor = R.color.download_downloading_text;
				} else {
					textId = R.string.download_queued;
				}
				break;
			case 1:
			case 32:
				textId = R.string.download_queued;
				break;

			case 16:
				textId = R.string.download_error;
				textColor = R.color.download_error_text;
				break;
			default:
				break;
		}
		
        // With the "sdcard" path and external storage not mounted, every row shows queued in
        // subtitle colour, overriding even the error case.
        if (SettingManager.getInstance(mContext).getDownloadPath()
    			.equals("sdcard")
    			&& !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
        	textColor = R.color.list_item_subtitle_text;
        	textId = R.string.download_queued;
        }
        
        textView.setText(mResources.getString(textId));
        textView.setTextColor(mResources.getColor(textColor));
	}

	/**
	 * Acts on the row named in the clicked button's tag. Begin runs a chain of checks before
	 * resuming, pause pauses, and retry hands off to handleRestartDownload.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            String actionInfo = (String) v.getTag();
            if (actionInfo != null) {
                // A tag of "3-pause" splits into "3" and "pause". Any tag that does not split into
                // exactly two parts is ignored.
                String[] values = actionInfo.split("-");
                if (values.length == 2) {
                    int position = NumberUtil.toInt(values[0]);
                    String action = values[1];
                    // Repositions the shared cursor. A closed cursor, or a position moveToPosition
                    // rejects, ends the click with no action.
                    if (moveCursorToChildPosition(position)) {
                        long id = mCursor.getLong(mIdColumnId);
                        // Looks up the package row tied to this download's content URI. A null
                        // result makes the later helpers call DownloadManager directly.
                        PackageInfo packageState = PackageInfo.getPackageInfoByDownload(mResolver, ContentUris.withAppendedId(Downloads.CONTENT_URI, id));

                        if (StringUtil.equals(action, ACTION_BEGIN)) {
                        	// Each failed check shows a toast and writes its own status code with
                        	// control 0 to the download row instead of resuming. The checks run in
                        	// order: storage, network, free space, then the count of transfers
                        	// with bytes.
                        	if (StringUtil.equals("sdcard", mSettingManager.getDownloadPath())
                        			&& !GlobalUtil.isExternalMediaMounted()) {
                        		GlobalUtil.shortToast(mContext, R.string.toast_download_no_sdcard, mContext.getResources().getDrawable(R.drawable.ic_exclamation));
                        		ContentValues values1 = new ContentValues();
                        		values1.put("status", 197);
                                values1.put("control", 0);
                                mContext.getContentResolver().update(ContentUris.withAppendedId(Downloads.CONTENT_URI, id), values1, null, null);
                        	} else if (!NetworkUtil.isNetworkAvailable(mContext)) {
                        		GlobalUtil.shortToast(mContext, R.string.toast_download_no_network, mContext.getResources().getDrawable(R.drawable.ic_exclamation));
                        		
                        		ContentValues values1 = new ContentValues();
                        		values1.put("status", 195);
                                values1.put("control", 0);
                                mContext.getContentResolver().update(ContentUris.withAppendedId(Downloads.CONTENT_URI, id), values1, null, null);
                        	} else {
                        		long totalBytes = mCursor.getLong(mTotalBytesColumnId);
                        		long currentBytes = mCursor.getLong(mCurrentBytesColumnId);
								// The space asked for is what remains: a total of 10,000,000 with
								// 4,000,000 done asks for 6,000,000. When the check fails, this
								// branch does nothing more.
								if(DownloadManager.getInstance(mContext).isHasEnoughSpaceDownload(mContext, (totalBytes - currentBytes))) {
				                    // Counts rows with status 192 that have already received
				                    // bytes. Two or more such rows block this resume.
				                    String queuedWhereClause= "status = '192' AND current_bytes > '0'";
				                    Cursor queuedCursor = mContext.getContentResolver().query(
				                            Downloads.CONTENT_URI, null, queuedWhereClause, null, null);			                    
				                    if(queuedCursor != null && queuedCursor.getCount()>=2) {
				                    	GlobalUtil.shortToast(mContext, R.string.toast_download_two_download_running, mContext.getResources().getDrawable(R.drawable.ic_exclamation));
				                    	queuedCursor.close();
				                    	ContentValues values1 = new ContentValues();
				                		values1.put("status", 198);
				                        values1.put("control", 0);
				                        mContext.getContentResolver().update(ContentUris.withAppendedId(Downloads.CONTENT_URI, id), values1, null, null);
				                        // After the status write, a paused update is set to
				                        // UPDATE_DOWNLOADING and any other state to
				                        // INSTALL_DOWNLOADING, then committed through the
				                        // resolver.
				                        if (packageState != null && packageState.getState() != null) {
				                        	if(packageState.getState() == PackageState.UPDATE_DOWNLOADING_PAUSED) {
				                        		packageState.setState(PackageState.UPDATE_DOWNLOADING);
				                        	} else {
				                        		packageState.setState(PackageState.INSTALL_DOWNLOADING);
				                        	}
                                            packageState.commitChange(mContext.getContentResolver());
                                        }
				                    } else { 
				                    	// The query may return null, so the cursor is closed only
				                    	// when present, before resuming.
				                    	if (queuedCursor != null) {
				                    		queuedCursor.close();
				                    	}
				                    	resumeDownload(id, packageState);
				                    }
                        		}
                        	}
                        } else if (StringUtil.equals(action, ACTION_PAUSE)) {
                            pauseDownload(id, packageState);
                        } else if (StringUtil.equals(action, ACTION_RETRY)) {
                            handleRestartDownload(id, packageState);
                        }
                    }
                }
            }

        }
    };

    /**
     * Routes through the package row when one exists, otherwise straight to DownloadManager.
     * pauseDownload below follows the same rule.
     */
    private void resumeDownload(long id, PackageInfo packageState){
        if (packageState == null) {
            mDownloadManager.resumeDownload(id);
        } else {
            packageState.resumeDownload(mContext, id);
        }
    }

    private void pauseDownload(long id, PackageInfo packageState){
        if (packageState == null) {
            mDownloadManager.pauseDownload(id);
        } else {
            packageState.pauseDownload(mContext, id);
        }
    }

    /**
     * Reason 1006 resumes the transfer instead of restarting it. Every other reason restarts, and
     * any exception from the restart is logged, not thrown.
     */
    private void restartDownload(long id, PackageInfo packageState, int reason){
	    if (reason == 1006) {
            resumeDownload(id, packageState);
        } else {
	        try {
	            if (packageState == null) {
	                mDownloadManager.restartDownload(id);
	            } else {
	                packageState.restartDownload(mContext, id);
	            }
	        } catch (Exception e) {
	            GlobalUtil.logE(e.toString(), e);
	        }
        }
    }

    /**
     * Takes the reason from the row the click listener just moved the cursor to. If that read
     * throws, the retry is silently dropped.
     */
    private void handleRestartDownload(final long id, final PackageInfo packageState) {
	    int reason;
	    try {
	        reason = mCursor.getInt(mReasonColumnId);
        } catch (Exception e){
	        return;
        }

            // reason 1006: failed for lack of space; warn when less than 1 MB is free
            if (reason == 1006
                    && GlobalUtil.isExternalMediaMounted()
                    && Helpers.getAvailableBytes(Environment.getExternalStorageDirectory()) < 1048576L) {
                // Shows the dialog on the parent activity when this one is embedded in another,
                // otherwise on mContext. The dialog path returns without restarting.
                Activity dialogContext = mContext.getParent();
                if (dialogContext == null) {
                    dialogContext = mContext;
                }
                WarnDialog dialog = new WarnDialog(dialogContext);
                dialog.setIcon(R.drawable.ic_dialog_exclamation);
                dialog.setTitle(R.string.dialog_download_title);
                dialog.setMessage(R.string.dialog_download_failure_for_sdcard_no_space);
                dialog.setPositiveButton(R.string.btn_ok, null);
                dialog.show();
                return;
            } else if (StringUtil.equals("sdcard", mSettingManager.getDownloadPath())
                    && !GlobalUtil.isExternalMediaMounted()) {
                GlobalUtil.shortToast(mContext, R.string.toast_download_no_sdcard, mContext.getResources().getDrawable(R.drawable.ic_exclamation));
                restartDownload(id, packageState, reason);

                return;
            } else if (!NetworkUtil.isNetworkAvailable(mContext)) {
                GlobalUtil.shortToast(mContext, R.string.toast_download_no_network, mContext.getResources().getDrawable(R.drawable.ic_exclamation));
            }
            restartDownload(id, packageState, reason);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return newView();
    }

    @Override
    public void bindView(View downloadItem, Context context, Cursor cursor) {
        bindView(downloadItem, cursor.getPosition());
    }

    /**
     * Returns false when the cursor is closed or the position is out of range; otherwise the
     * cursor is left on that row.
     */
    boolean moveCursorToChildPosition(int position) {
        if (mCursor.isClosed()) {
            return false;
        } else {
            return mCursor.moveToPosition(position);
        }
    }
}
