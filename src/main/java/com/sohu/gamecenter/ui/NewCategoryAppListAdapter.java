/*
 * Backs a list of apps, one row per item, binding each row's icon, name, size, rating, player
 * count and gift marker, and picking an action button from the package's download or install
 * state. getView reads that state from PackageInfo and the installed version code from GlobalUtil.
 * It then picks a download, continue, install, update, downloading or installed look, and every
 * look stores the row position in the button's tag. The shared click listener reads that tag back,
 * looks the state up again, and starts, resumes or installs the download before refreshing the
 * list. Automatic change notification is off, so callers that change the list must call
 * notifyDataSetChanged themselves.
 */
package com.sohu.gamecenter.ui;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.download.DownloadManager;
import com.sohu.gamecenter.download.Downloads;
import com.sohu.gamecenter.model.App;
import com.sohu.gamecenter.model.IDataItem;
import com.sohu.gamecenter.player.PersonalInfo.UserInfoUtil;
import com.sohu.gamecenter.player.model.UserInfo;
import com.sohu.gamecenter.provider.PackageInfo;
import com.sohu.gamecenter.provider.PackageState;
import com.sohu.gamecenter.ui.dialog.WarnDialog;
import com.sohu.gamecenter.util.GlobalUtil;
import com.sohu.imageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public final class NewCategoryAppListAdapter extends ArrayAdapter<IDataItem> {
    private Context mContext;
    private ArrayList<IDataItem> mItems;
    private DownloadManager mDownloadManager;
    private int TEXT_COLOR_NORMAL;
    private int TEXT_COLOR_FOCUS;
    /**
     * Keeps a row's child views in the row's tag so that a recycled row skips the findViewById
     * lookups.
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
    
    private ImageLoader imageLoader;
    private boolean SCROLLING=false;
    /**
     * Equals 1, so position & Mask keeps only the lowest bit and tells even rows from odd rows.
     */
    private final int Mask= (1<<0);
    
    /**
     * Read once in the constructor, so a login or logout after the adapter is built does not
     * change the toast rule in the click listener.
     */
    private UserInfo userInfo;
    
    public void setScrollState(boolean b){
    	SCROLLING = b;
    }
    
    /**
     * The same list object goes to ArrayAdapter and into mItems, so getItem and getCount read the
     * same data.
     */
    public NewCategoryAppListAdapter(Context context, ArrayList<IDataItem> items,ImageLoader imageLoader) {
        super(context, 0, items);
        mContext = context;
        
        mDownloadManager = DownloadManager.getInstance(mContext);
        
        TEXT_COLOR_NORMAL = context.getResources().getColor(R.color.app_item_status_text_selector);
        TEXT_COLOR_FOCUS =  context.getResources().getColor(R.color.app_list_item_text_focus);
        
        // With this off, ArrayAdapter calls such as add or remove do not refresh the list. The
        // refresh happens only when notifyDataSetChanged is called, as the click handlers do.
        setNotifyOnChange(false);
        mItems = items;
        
        this.imageLoader = imageLoader;
        
        userInfo = UserInfoUtil.getUserInfo(mContext);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty instead of throwing.
        return (mItems == null ? 0 : mItems.size());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder vHolder;
        // A row is built only when there is no view to recycle. The click listener is attached
        // once here and finds its item later through the position tag set on the button.
        if (rowView == null) {
            rowView = new AppListItem(getContext());
            vHolder = new ViewHolder();
            vHolder.iconImageView = (ImageView) rowView.findViewById(R.id.icon);
            vHolder.titleTextView = (TextView) rowView.findViewById(R.id.title);
            vHolder.sizeTextView = (TextView) rowView.findViewById(R.id.size);
            vHolder.scoreRatingBar = (RatingBar) rowView.findViewById(R.id.rating);
            vHolder.operateButton = rowView.findViewById(R.id.operation_button);
            vHolder.operateButton.setOnClickListener(mOperateButtonClickListener);
            vHolder.operateIcon = (ImageView) rowView.findViewById(R.id.operation_status_icon);
            vHolder.operateText = (TextView) rowView.findViewById(R.id.operation_status_text);
            vHolder.operateGold = (LinearLayout)rowView.findViewById(R.id.list_item_gold);
            vHolder.operateScoreText = (TextView) rowView.findViewById(R.id.score_text);
            vHolder.operateFocusText = (TextView) rowView.findViewById(R.id.operation_status_focus_text);
            vHolder.categoryTextView = (TextView) rowView.findViewById(R.id.category);
            vHolder.downlaodcountTextView = (TextView) rowView.findViewById(R.id.downloadcount);
            vHolder.dateTextView = (TextView) rowView.findViewById(R.id.datetext);
            vHolder.giftIcon = (ImageView)rowView.findViewById(R.id.gift_icon);
            rowView.setTag(vHolder);
        } else {
            vHolder = (ViewHolder) rowView.getTag();
        }
        // Example: position 4 gives 4 & 1 = 0 and the even background; position 5 gives 1 and the
        // odd background.
        if ((position & Mask) == 0) {
        	rowView.setBackgroundResource(R.drawable.list_item_bg_event_selector);
        } else {
        	rowView.setBackgroundResource(R.drawable.list_item_bg_odd_selector);
        }
        // The cast assumes every item in the list is an App.
        App app = (App) getItem(position);
        imageLoader.displayImage(app.mIconUrl, vHolder.iconImageView);
        vHolder.titleTextView.setText(app.mName);
        vHolder.sizeTextView.setText(app.mSizeText);
        vHolder.scoreRatingBar.setRating(app.mRating);
        // Category and date are cleared or hidden on every bind, so a recycled row carries neither
        // over from an earlier item.
        vHolder.categoryTextView.setText("");
        vHolder.downlaodcountTextView.setText(app.mDownloadNum+" "+mContext.getString(R.string.player_count));
        vHolder.dateTextView.setVisibility(View.GONE);
        if(app.mGiftState==0){
        	vHolder.giftIcon.setVisibility(View.GONE);
        }else{
        	vHolder.giftIcon.setVisibility(View.VISIBLE);
        }
        PackageState state = PackageInfo.getPackageState(getContext(), app.mPackageName, app.mVersionCode);
        // A missing state is treated as UNKNOW, which falls through to the version checks below.
        if (state == null) {
            state = PackageState.UNKNOW;
        }
        // Reset the shared views before the branches, because a recycled row may still have the
        // disabled button or hidden label of an earlier row. Each branch then changes only what it
        // needs.
        vHolder.operateButton.setEnabled(true);
        vHolder.operateText.setVisibility(View.VISIBLE);
        vHolder.operateFocusText.setVisibility(View.GONE);
        // While downloading, the button is disabled so clicks do nothing, and the focus text
        // replaces the normal label.
        if (PackageInfo.isStatusDownloading(state)) {
            vHolder.operateButton.setEnabled(false);
            vHolder.operateText.setVisibility(View.GONE);
            vHolder.operateGold.setVisibility(View.GONE);
            vHolder.operateFocusText.setVisibility(View.VISIBLE);
            vHolder.operateFocusText.setTextColor(TEXT_COLOR_FOCUS);
            setIconStatus(vHolder.operateButton, vHolder.operateIcon, vHolder.operateFocusText,
                R.drawable.app_item_status_downloading,  R.string.btn_downloading, position);
        } else if (PackageInfo.isStatusCanInstall(state)) {
            vHolder.operateText.setVisibility(View.GONE);
            vHolder.operateGold.setVisibility(View.GONE);
            vHolder.operateFocusText.setVisibility(View.VISIBLE);
            // The install look uses a different focus color and keeps the button enabled, so a
            // click opens the installer.
            vHolder.operateFocusText.setTextColor(mContext.getResources().getColor(R.color.app_list_item_other_text_focus));
            setIconStatus(vHolder.operateButton, vHolder.operateIcon, vHolder.operateFocusText,
                R.drawable.app_item_status_install_selector,  R.string.btn_install, position);
        } else if (PackageInfo.isStatusDownloadPaused(state)) {
        	// A paused download keeps the normal label and an enabled button, so a click resumes
        	// it.
        	vHolder.operateGold.setVisibility(View.GONE);
            setIconStatus(vHolder.operateButton, vHolder.operateIcon, vHolder.operateText,
                    R.drawable.app_item_status_continue_selector, R.string.btn_continue, position);
        } else {

            // A positive installed version code marks the package as installed. Zero or less means
            // not installed and leads to the plain download look.
            int versionCode = GlobalUtil.getVersionCode(getContext(), app.mPackageName);
            if (versionCode > 0) {
                // Example: a listed version of 12 against an installed 10 shows the update look. A
                // listed 10 against an installed 12 shows the download look. Equal versions show a
                // disabled installed look.
                if (app.mVersionCode > versionCode) {
                	vHolder.operateGold.setVisibility(View.GONE);
                    setIconStatus(vHolder.operateButton, vHolder.operateIcon, vHolder.operateText,
                        R.drawable.app_item_status_update_selector,  R.string.btn_can_update, position);
                } else if(app.mVersionCode < versionCode){

                	// With a positive download score, the gold badge shows the score, for example
                	// "+5", in place of the download label.
                	if(app.mDLScore<=0){
                		vHolder.operateText.setVisibility(View.VISIBLE);
                		vHolder.operateGold.setVisibility(View.GONE);
                		setIconStatus(vHolder.operateButton, vHolder.operateIcon, vHolder.operateText,
                                R.drawable.app_item_status_download_selector, R.string.btn_download, position);
                	}else{
                		vHolder.operateText.setVisibility(View.GONE);
                		vHolder.operateGold.setVisibility(View.VISIBLE);
                		setIconStatus(vHolder.operateButton, vHolder.operateIcon, vHolder.operateScoreText,
                                R.drawable.app_item_status_download_selector, "+"+String.valueOf(app.mDLScore), position);
                	}
                	
                	vHolder.operateIcon.setTag(position);
                	vHolder.operateButton.setTag(position);
                } else {
                    vHolder.operateButton.setEnabled(false);
                    vHolder.operateText.setVisibility(View.GONE);
                    vHolder.operateGold.setVisibility(View.GONE);
                    vHolder.operateFocusText.setVisibility(View.VISIBLE);
                    vHolder.operateFocusText.setTextColor(TEXT_COLOR_FOCUS);
                    setIconStatus(vHolder.operateButton, vHolder.operateIcon, vHolder.operateFocusText,
                    R.drawable.app_item_status_installed_pressed,  R.string.btn_installed, position);
                }
            } else {

            	if(app.mDLScore<=0){
            		vHolder.operateText.setVisibility(View.VISIBLE);
            		vHolder.operateGold.setVisibility(View.GONE);
            		setIconStatus(vHolder.operateButton, vHolder.operateIcon, vHolder.operateText,
                            R.drawable.app_item_status_download_selector, R.string.btn_download, position);
            	}else{
            		vHolder.operateText.setVisibility(View.GONE);
            		vHolder.operateGold.setVisibility(View.VISIBLE);
            		setIconStatus(vHolder.operateButton, vHolder.operateIcon, vHolder.operateScoreText,
                            R.drawable.app_item_status_download_selector, "+"+String.valueOf(app.mDLScore), position);
            	}
            	
            	vHolder.operateIcon.setTag(position);
            	vHolder.operateButton.setTag(position);
            }

        }
        return rowView;
    }
    /**
     * Sets the icon and label, and tags both the icon and the button with the row position. The
     * click listener relies on the button tag to find the item.
     */
    private void setIconStatus(View button, ImageView icon, TextView text,
            int iconResId, int textResId, int position) {
        icon.setImageResource(iconResId);
        text.setText(textResId);
        icon.setTag(position);
        button.setTag(position);
    }
    // for gold
    private void setIconStatus(View button, ImageView icon, TextView text,
            int iconResId, String text_str, int position) {
        // Same as the overload above but takes literal text, which is used for the score badge.
        icon.setImageResource(iconResId);
        text.setText(text_str);
        icon.setTag(position);
        button.setTag(position);
    }

    /**
     * One listener serves every row. It finds its row through the Integer in the clicked view's
     * tag and reads the package state again from the content resolver, rather than using the state
     * getView showed.
     */
    private View.OnClickListener  mOperateButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View view) {
            Integer pos = (Integer) view.getTag();
            if (pos != null) {
                App app = (App) getItem(pos);
                if (app != null) {
                    ContentResolver res = view.getContext().getContentResolver();
                    PackageInfo info = PackageInfo.getPackageInfo(res, app.mPackageName,
                            app.mVersionCode);
                    PackageState state;
                    if (info != null) {
                        state = info.getState();
                    } else {
                        state = PackageState.UNKNOW;
                    }

                    if (PackageInfo.isStatusDownloading(state)) {
                        // already downloading, nothing to do
                    } else if (PackageInfo.isStatusCanInstall(state)) {
                        // The downloaded file is handed to the installer as a file URI.
                        File localFile = info.getDownloadedFile(res);
                        GlobalUtil.startApkInstallActivity(getContext(), app.mPackageName, app.mVersionCode,
                                Uri.fromFile(localFile));
                    } else if (PackageInfo.isStatusDownloadPaused(state)) {
                        // The download id is the last path segment of the download URI, which
                        // ContentUris parses.
                        Uri uri = info.getDownloadUri();

                        resumeDownload(ContentUris.parseId(uri), info);
                        notifyDataSetChanged();
                    } else {

                        // Same version rules as getView: a newer listed version starts an update
                        // download through the activity, an older one downloads with the toast,
                        // and equal versions do nothing.
                        int versionCode = GlobalUtil.getVersionCode(getContext(), app.mPackageName);
                        if (versionCode > 0) {
                            if (app.mVersionCode > versionCode) {

                            	((AbsEnhanceActivity)getContext()).downloadFile(app,
                                        new AbsEnhanceActivity.OnDownloadFileListener() {

                                            @Override
                                            public void onDownload(long downloadId, int nResult) {
                                                // The toast appears only for a zero result with a
                                                // non-negative id. The list is refreshed either way
                                                // so the row can show its new state.
                                                if (nResult == 0 && downloadId >= 0) {
                                                    GlobalUtil.shortToast(getContext(), R.string.toast_download_queue, getContext().getResources().getDrawable(R.drawable.ic_yes));
                                                }
                                                notifyDataSetChanged();
                                            }
                                        },String.valueOf(5),mContext.getString(R.string.menu_manager),String.valueOf(110),mContext.getString(R.string.menu_local_manage),
                                        "0","",2);
                            } else if(app.mVersionCode < versionCode){
                            	downloadFile(view, app, true);
                            } 
                        } else {
                        	
                        	// The queued toast is suppressed only for an app with a positive
                        	// download score when a stored user has a positive id. For example, a
                        	// score of 5 with user id 42 gives false, while a score of 0 always
                        	// gives true.
                        	boolean is_promt_flag = true;
                        	if(app.mDLScore>0){
                        		if(userInfo!=null){
                        			if(userInfo.mId > 0){
                        				is_promt_flag = false;
                        			}
                        		}
                        	}
                        	downloadFile(view, app, is_promt_flag);
                        	
                        }

                    }

                }
            }
        }
    };
    private void pauseDownload(long downloadId, PackageInfo info) {
        if (info == null) {
            mDownloadManager.pauseDownload(downloadId);

        } else {
            info.pauseDownload(mContext, downloadId);
        }
    }

    /**
     * Resumes through the package record when there is one, otherwise directly through the
     * download manager by id.
     */
    private void resumeDownload(long downloadId, PackageInfo info) {
        if (info == null) {
            mDownloadManager.resumeDownload(downloadId);
        } else {
            info.resumeDownload(mContext, downloadId);
        }

    }
    
    /**
     * Checks the download queue before starting: it counts download rows whose status matches
     * either of the two listed values, and at 50 or more it shows a warning dialog instead of
     * downloading.
     */
    private void downloadFile(final View view,App app,final boolean is_promt) {
    	String where_string = "status = '192' OR status = '198'";
        String[] projection = new String[] { "title" };
        final Cursor cursor = mContext.getContentResolver().query(Downloads.CONTENT_URI, projection, where_string, null, null);
        // Example: 49 matching rows still let the download start, while 50 block it. The cursor is
        // closed on both paths.
        if(cursor.getCount() >= 50){
        	cursor.close();
        	final WarnDialog warnDialog = new WarnDialog(mContext);
			warnDialog.setIcon(R.drawable.ic_dialog_exclamation);
			warnDialog.setTitle(R.string.dialog_download_title);
			warnDialog.setMessage(R.string.toast_download_max_number);
			warnDialog.setPositiveButton(R.string.btn_ok,
			new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					// The dialog only closes itself; nothing is downloaded from here.
					warnDialog.dismiss();
				}

			});
			warnDialog.show();
        }else{
        	cursor.close();
        	((AbsEnhanceActivity)getContext()).downloadFile(app,
                    new AbsEnhanceActivity.OnDownloadFileListener() {

                        @Override
                        public void onDownload(long downloadId, int nResult) {
                            // is_promt decides only whether the toast shows. notifyDataSetChanged
                            // runs on every callback so the row moves to its downloading look.
                            if (nResult == 0 && downloadId >= 0 && is_promt) {
                                GlobalUtil.shortToast(getContext(), R.string.toast_download_queue, view.getContext().getResources().getDrawable(R.drawable.ic_yes));
                            }
                            notifyDataSetChanged();
                        }
                    }, "1", "1", "2", "2", "3",
            		"3", 2);
        }
    }
}
