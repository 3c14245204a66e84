/*
 * Fills each list row with an app's icon, title, size, rating and optional extra fields, and shows
 * an operation button whose icon, text and enabled state depend on the app's package state and on
 * the version installed on the device. Items come from the list passed to the constructor and are
 * cast to App. getView stores the row position in the tags of the button and status icon, and the
 * shared click listener reads that position back. On click it looks up the package state again,
 * then installs, resumes or starts a download. Downloads go through AbsEnhanceActivity, so the
 * adapter's context must be one.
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
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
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
import com.sohu.gamecenter.util.DateUtil;
import com.sohu.gamecenter.util.GlobalUtil;
import com.sohu.imageloader.core.DisplayImageOptions;
import com.sohu.imageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

/**
 * Rows are always built as AppListItem views, so the layout resource handed to ArrayAdapter is
 * never used to inflate anything.
 */
public final class AppListAdapter extends ArrayAdapter<IDataItem> {
	private Context mContext;
	/**
	 * This is the same list given to super; getCount and getItem read it directly, so callers'
	 * changes to it appear after notifyDataSetChanged.
	 */
	private ArrayList<IDataItem> mItems;
	private int TEXT_COLOR_NORMAL;
	private int TEXT_COLOR_FOCUS;
	private boolean mIsShowSimpleDesc = false;

	private DownloadManager mDownloadManager;
	private Drawable mDefaultDrawable;
	
	/**
	 * position & Mask is the lowest bit of the position: for example, 3 & 1 = 1 picks the odd
	 * background and 4 & 1 = 0 picks the even one.
	 */
	private final int Mask = 1;
	private boolean SCROLLING = false;
	
	/**
	 * These tab and menu ids and names are only passed on with each download request, with the ids
	 * turned into strings.
	 */
	private int mOneTabId;
	private String mOneTabName;
	private int mTwoTabId;
	private String mTwoTabName;
	private int mMenuId;
	private String mMenuName;
	/**
	 * These flags set whether the download count, update date and category views are shown or
	 * hidden in every row.
	 */
	private boolean mIsShowDLNum;
	private boolean mIsShowDate;
	private boolean mIsShowCategory;
	
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	
	@SuppressWarnings("deprecation")
	public AppListAdapter(Context context, ArrayList<IDataItem> data, ImageLoader imageLoader, 
    		int oneTabId, String oneTabName, int twoTabId, String twoTabName, int menuId, String menuName, 
    		AbsEnhanceActivity.AnimateFirstDisplayListener animateFirstDisplayListener, DisplayImageOptions options) {
        // Resource id 0 is passed because getView creates its own row views instead of letting
        // ArrayAdapter inflate them.
        super(context, 0, data);

        mContext = context;
        mDownloadManager = DownloadManager.getInstance(mContext);
        TEXT_COLOR_NORMAL = context.getResources().getColor(R.color.app_item_status_text_selector);
        
        // With automatic notification off, calling add or remove on the adapter does not refresh
        // the list, so callers must call notifyDataSetChanged themselves.
        setNotifyOnChange(false);
        mItems = data;
        
        this.imageLoader = imageLoader;
		this.options = options;
        
		mOneTabId = oneTabId;
		mOneTabName = oneTabName;
		mTwoTabId = twoTabId;
		mTwoTabName = twoTabName;
		mMenuId = menuId;
		mMenuName = menuName;
		
        mDefaultDrawable = context.getResources().getDrawable(R.drawable.ic_app_default);
        
        // These are the defaults; the constructor that takes flags overwrites them after
        // delegating here.
        mIsShowDLNum = true;
        mIsShowDate = false;
        mIsShowCategory = true;
        
        this.animateFirstDisplayListener = animateFirstDisplayListener;
    }
	
	public AppListAdapter(Context context, ArrayList<IDataItem> data, ImageLoader imageLoader, DisplayImageOptions options, 
    		int oneTabId, String oneTabName, int twoTabId, String twoTabName, int menuId, String menuName, 
    		AbsEnhanceActivity.AnimateFirstDisplayListener animateFirstDisplayListener) {
		// Delegates with options moved to the last argument, then sets the same three display
		// defaults again.
		this(context, data, imageLoader, 
    		oneTabId, oneTabName, twoTabId, twoTabName, menuId, menuName, 
    		animateFirstDisplayListener, options);
		
		mIsShowDLNum = true;
		mIsShowDate = false;
		mIsShowCategory = true;
	}
	
	public AppListAdapter(Context context, ArrayList<IDataItem> data, ImageLoader imageLoader, DisplayImageOptions options, 
    		int oneTabId, String oneTabName, int twoTabId, String twoTabName, int menuId, String menuName,
    		boolean isShowDLNum, boolean isShowDate, boolean isShowCategory, 
    		AbsEnhanceActivity.AnimateFirstDisplayListener animateFirstDisplayListener) {
		this(context, data, imageLoader, 
    		oneTabId, oneTabName, twoTabId, twoTabName, menuId, menuName, 
    		animateFirstDisplayListener, options);
		
		// The caller's flags replace the defaults set in the delegated constructor.
		mIsShowDLNum = isShowDLNum;
		mIsShowDate = isShowDate;
		mIsShowCategory = isShowCategory;
	}
	
    /**
     * Records whether the list is currently scrolling.
     * @param is_scroll
     */
    public void setScrollState(boolean is_scroll){
    	SCROLLING = is_scroll;
    }
	
	/**
	 * 是否显示短描述 is_show = true
	 */
	public void setSimpleDescShow(boolean is_show){
		mIsShowSimpleDesc  = is_show;
	}
    
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
    
    public int getCount() {
        // A null list is treated as empty.
        return (null == mItems) ? 0 : mItems.size();
    }

    public IDataItem getItem(int position) {
        // A position at or past the end returns null instead of throwing.
        return (getCount() > position) ? (IDataItem) mItems.get(position) : null;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder vHolder;
        
    	// Views are recycled: a new row and holder are built only when no old view is supplied,
    	// and later calls reuse the holder from the tag.
    	if( null == convertView ) {
    	    // Inflate a new view。
    		AppListItem listItem = new AppListItem(getContext());
    		convertView = listItem;
    		
    		vHolder = new ViewHolder();
    		vHolder.itemAreaView = (RelativeLayout)convertView.findViewById(R.id.app_area);
			vHolder.iconImageView = (ImageView)convertView.findViewById(R.id.icon);
	        vHolder.titleTextView = (TextView)convertView.findViewById(R.id.title);
	        vHolder.sizeTextView = (TextView)convertView.findViewById(R.id.size);
	        vHolder.scoreRatingBar = (RatingBar)convertView.findViewById(R.id.rating);
	        vHolder.operateButton = convertView.findViewById(R.id.operation_button);
	        // The listener is shared by all rows and finds its row through the button's tag, so a
	        // recycled button always acts on its current position.
	        vHolder.operateButton.setOnClickListener(mOperateButtonClickListener);
	        vHolder.operateIcon = (ImageView)convertView.findViewById(R.id.operation_status_icon);
	        vHolder.operateText = (TextView)convertView.findViewById(R.id.operation_status_text);
	        vHolder.operateGold = (LinearLayout)convertView.findViewById(R.id.list_item_gold);
	        vHolder.operateScoreText = (TextView)convertView.findViewById(R.id.score_text);
	        vHolder.operateFocusText = (TextView)convertView.findViewById(R.id.operation_status_focus_text);
	        
	        vHolder.categoryTextView = (TextView)convertView.findViewById(R.id.category);
	        vHolder.downlaodcountTextView = (TextView)convertView.findViewById(R.id.downloadcount);
	        vHolder.dateTextView = (TextView)convertView.findViewById(R.id.datetext);
			vHolder.giftIcon = (ImageView)convertView.findViewById(R.id.gift_icon);
			vHolder.simpleDescTextView = (TextView)convertView.findViewById(R.id.simple_desc);
			
	        convertView.setTag(vHolder);
    	} else {
    		vHolder = (ViewHolder)convertView.getTag();
    	}
    	
    	// Even and odd rows get different backgrounds.
        if ((position & Mask) == 0) {
        	convertView.setBackgroundResource(R.drawable.list_item_bg_event_selector);
        } else {
        	convertView.setBackgroundResource(R.drawable.list_item_bg_odd_selector);
        }
	        
	    // Every item must be an App and the position must be in range, because the result is
	    // dereferenced without a null check.
	    App app = (App)getItem(position);
	    vHolder.iconImageView.setTag(app.mIconUrl);
		imageLoader.displayImage(app.mIconUrl, vHolder.iconImageView, options, animateFirstDisplayListener);
	    vHolder.titleTextView.setText(app.mName);
	    vHolder.sizeTextView.setText(app.mSizeText);
	    vHolder.scoreRatingBar.setRating(app.mRating);
	    
		if (true == mIsShowDLNum) {
			// The text is cleared first so that a recycled row does not keep the previous app's
			// count when mDownloadNum is null.
			vHolder.downlaodcountTextView.setText("");
			if (null != app.mDownloadNum) {
				vHolder.downlaodcountTextView.setText(app.mDownloadNum + " " + mContext.getString(R.string.player_count));
			}
			vHolder.downlaodcountTextView.setVisibility(View.VISIBLE);
		} else {
			vHolder.downlaodcountTextView.setVisibility(View.GONE);
		}
		
		if (true == mIsShowSimpleDesc) {
			vHolder.simpleDescTextView.setVisibility(View.VISIBLE);
			vHolder.simpleDescTextView.setText(app.mDescription);
		} else {
			vHolder.simpleDescTextView.setVisibility(View.GONE);
		}
		
		if (true == mIsShowDate) {
			vHolder.dateTextView.setText("");
			if (0 != app.mLastUpdateDate) {
				// The stored date is in seconds and is converted to milliseconds; the cast to long
				// comes before the multiply, because for example 2,000,000,000 × 1000 would
				// overflow an int.
				vHolder.dateTextView.setText(DateUtil.format(((long)app.mLastUpdateDate) * 1000L, "yyyy-MM-dd"));
			}
			vHolder.dateTextView.setVisibility(View.VISIBLE);
		} else {
			vHolder.dateTextView.setVisibility(View.GONE);
		}
		
		if (true == mIsShowCategory) {
			vHolder.categoryTextView.setText("");
			if (null != app.mCategoryName) {
				vHolder.categoryTextView.setText(app.mCategoryName);
			}
			vHolder.categoryTextView.setVisibility(View.VISIBLE);
		} else {
			vHolder.categoryTextView.setVisibility(View.GONE);
		}
		
		if (app.mGiftState == 0) {
			vHolder.giftIcon.setVisibility(View.GONE);
		} else {
			vHolder.giftIcon.setVisibility(View.VISIBLE);
		}
	    
	    // A null state becomes UNKNOW so that it fails the three state checks below and falls
	    // through to the installed-version comparison.
	    PackageState itemStatus = PackageInfo.getPackageState(getContext(), app.mPackageName, app.mVersionCode);
	    if (itemStatus == null) {
	    	itemStatus = PackageState.UNKNOW;
		}
	    
	    // Default: can download.
	    vHolder.operateButton.setEnabled(true);
	    vHolder.operateText.setVisibility(View.VISIBLE);
	    vHolder.operateFocusText.setVisibility(View.GONE);
	    
	    // Judge the download item status.
	    if (PackageInfo.isStatusDownloading(itemStatus)) {
    		// While a download is running, the button is disabled and the focus text shows the
    		// downloading label in the downloading colour.
    		vHolder.operateButton.setEnabled(false);
    		vHolder.operateText.setVisibility(View.GONE);
    		vHolder.operateGold.setVisibility(View.GONE);
    		vHolder.operateFocusText.setVisibility(View.VISIBLE);
    		vHolder.operateFocusText.setTextColor(
    				mContext.getResources().getColor(R.color.app_list_item_downloading_text_focus));
    		setIconStatus(vHolder.operateButton, vHolder.operateIcon, vHolder.operateFocusText, 
    				R.drawable.app_item_status_downloading_selector, R.string.btn_downloading, position);
    		    		
	    } else if (PackageInfo.isStatusCanInstall(itemStatus)) {
	    	vHolder.operateText.setVisibility(View.GONE);
	    	vHolder.operateGold.setVisibility(View.GONE);
	    	vHolder.operateFocusText.setVisibility(View.VISIBLE);
	    	vHolder.operateFocusText.setTextColor(
	    			mContext.getResources().getColor(R.color.app_list_item_other_text_focus));
    		setIconStatus(vHolder.operateButton, vHolder.operateIcon, vHolder.operateFocusText, 
    				R.drawable.app_item_status_install_selector, R.string.btn_install, position);
	    } else if (PackageInfo.isStatusDownloadPaused(itemStatus)) {
	    	vHolder.operateGold.setVisibility(View.GONE);
    		// A paused download shows the continue icon in the normal text view; a click then
    		// resumes it.
    		setIconStatus(vHolder.operateButton, vHolder.operateIcon, vHolder.operateText, 
    				R.drawable.app_item_status_continue_selector, R.string.btn_continue, position);
	    } else {
	    	// Check whether has the same package in local.
    		int versionCode = GlobalUtil.getVersionCode(getContext(), app.mPackageName);
		    if (versionCode > 0) {
				if (app.mVersionCode > versionCode) {
					// A newer server version offers an update: with no score it shows the update
					// label, and with a score of, say, 5, the gold view shows "+5".
					if (app.mDLScore <= 0) {
						vHolder.operateText.setVisibility(View.GONE);
						vHolder.operateGold.setVisibility(View.GONE);
						vHolder.operateFocusText.setVisibility(View.VISIBLE);
						vHolder.operateFocusText.setTextColor(
								mContext.getResources().getColor(R.color.app_list_item_other_text_focus));
						setIconStatus(vHolder.operateButton, vHolder.operateIcon, vHolder.operateFocusText, 
								R.drawable.app_item_status_update_selector, R.string.btn_can_update, position);
					} else {
						vHolder.operateText.setVisibility(View.GONE);
						vHolder.operateFocusText.setVisibility(View.GONE);
						vHolder.operateGold.setVisibility(View.VISIBLE);
						setIconStatus(vHolder.operateButton, vHolder.operateIcon, vHolder.operateScoreText, 
								R.drawable.app_item_status_update_selector, "+" + String.valueOf(app.mDLScore), position);
					}
				} else if (app.mVersionCode < versionCode) {
					if (app.mDLScore <= 0) {
						vHolder.operateText.setVisibility(View.VISIBLE);
						vHolder.operateGold.setVisibility(View.GONE);
			    		setIconStatus(vHolder.operateButton, vHolder.operateIcon, vHolder.operateText, 
			    				R.drawable.app_item_status_download_selector, R.string.btn_download, position);
					} else {
						vHolder.operateText.setVisibility(View.GONE);
						vHolder.operateGold.setVisibility(View.VISIBLE);
			    		setIconStatus(vHolder.operateButton, vHolder.operateIcon, vHolder.operateScoreText, 
			    				R.drawable.app_item_status_download_selector, "+" + String.valueOf(app.mDLScore), position);
					}
					vHolder.operateIcon.setTag(Integer.valueOf(position));
		    		vHolder.operateButton.setTag(Integer.valueOf(position));
				} else {
					// When the versions are equal the row shows installed and the button is
					// disabled.
					vHolder.operateButton.setEnabled(false);
					vHolder.operateText.setVisibility(View.GONE);
					vHolder.operateGold.setVisibility(View.GONE);
					vHolder.operateFocusText.setVisibility(View.VISIBLE);
					vHolder.operateFocusText.setTextColor(
							mContext.getResources().getColor(R.color.app_list_item_other_text_focus));
					setIconStatus(vHolder.operateButton, vHolder.operateIcon, vHolder.operateFocusText, 
							R.drawable.app_item_status_installed_selector, R.string.btn_installed, position);
				}
		    } else {
	    		// Download
				if (app.mDLScore <= 0) {
					vHolder.operateText.setVisibility(View.VISIBLE);
					vHolder.operateGold.setVisibility(View.GONE);
		    		setIconStatus(vHolder.operateButton, vHolder.operateIcon, vHolder.operateText, 
		    				R.drawable.app_item_status_download_selector, R.string.btn_download, position);
				} else {
					vHolder.operateText.setVisibility(View.GONE);
					vHolder.operateGold.setVisibility(View.VISIBLE);
		    		setIconStatus(vHolder.operateButton, vHolder.operateIcon, vHolder.operateScoreText, 
		    				R.drawable.app_item_status_download_selector, "+" + String.valueOf(app.mDLScore), position);
				}
	    		vHolder.operateIcon.setTag(Integer.valueOf(position));
	    		vHolder.operateButton.setTag(Integer.valueOf(position));
			}
	    }
        
        return convertView;
    }
    
    /**
     * 设置状态显示
     * @param button
     * @param icon
     * @param text
     * @param iconId
     * @param textO
     * @param position
     */
    private void setIconStatus(View button, ImageView icon, TextView text, int iconId, int textO, int position) {
    	// Besides setting the icon and label, this writes the position into both tags, which the
    	// click listener and later binds depend on.
    	icon.setImageResource(iconId);
		text.setText(textO);
		icon.setTag(Integer.valueOf(position));
		button.setTag(Integer.valueOf(position));
	}
    
    /**
     * 设置状态显示
     * @param button
     * @param icon
     * @param text
     * @param iconId
     * @param textO
     * @param position
     */
    private void setIconStatus(View button, ImageView icon, TextView text, int iconId, String textO, int position) {
    	// This String overload is used for the "+score" label, which is built at run time instead
    	// of coming from a string resource.
    	icon.setImageResource(iconId);
		text.setText(textO);
		icon.setTag(Integer.valueOf(position));
		button.setTag(Integer.valueOf(position));
	}
    
    /**
     * pause download item by id.
     * @param item_id
     */
    @SuppressWarnings("unused")
	private void pauseDownload(long item_id, PackageInfo item) {
    	// Without a PackageInfo the download is paused by id through DownloadManager; otherwise
    	// the PackageInfo handles it.
    	if (null == item) {
    		mDownloadManager.pauseDownload(item_id);
    	} else {
    		item.pauseDownload(mContext, item_id);
		}
	}
    
    /**
     * resume paused download item by id.
     * @param item_id
     */
    private void resumeDownload(long item_id, PackageInfo item) {
    	// Resumes in the same way as pauseDownload: through DownloadManager by id when there is no
    	// PackageInfo, and through the PackageInfo otherwise.
    	if (null == item) {
    		mDownloadManager.resumeDownload(item_id);
    	} else {
    		item.resumeDownload(mContext, item_id);
		}
	}
    
    /**
     * start download file, showing the queued toast unless a logged-in user downloads a scored game.
     * @param item
     */
    private void downloadFilePromt(View view, App item) {
    	// The queued toast is skipped only when the game has a positive score and a user with a
    	// positive id is logged in.
    	boolean is_promt_flag = true;

		UserInfo user = UserInfoUtil.getUserInfo(mContext);
    	if (item.mDLScore > 0 && user != null && user.mId > 0) {
    		is_promt_flag = false;
    	}
		downloadFile(view, item, is_promt_flag);
	}
    
    /**
     * start download file.
     * @param item
     */
    private void downloadFile(final View view, final App item, 
    		final boolean is_promt) {
    	// Counts the provider rows whose status is 192 or 198; only the number of rows is used.
    	String condition = "status = '192' OR status = '198'";
    	Cursor cursor = mContext.getContentResolver().query(
    			Downloads.CONTENT_URI, 
    			new String[] {"title"}, 
    			condition,
    			null, 
    			null);
    	// At 50 or more such rows, a warning dialog is shown and no download starts; the cursor is
    	// closed on both paths.
    	if (cursor.getCount() >= 50) {
    		cursor.close();
			final WarnDialog dialog = new WarnDialog(mContext);
			dialog.setIcon(R.drawable.ic_dialog_exclamation);
			dialog.setTitle(R.string.dialog_download_title);
			dialog.setMessage(R.string.toast_download_max_number);
			dialog.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog1, int arg1) {
					dialog.dismiss();
				}
			});
			dialog.show();
		} else {
			cursor.close();
			
    		// 点击下载
    		((AbsEnhanceActivity)getContext()).downloadFile(
	    		item, 
	    		new AbsEnhanceActivity.OnDownloadFileListener() {
		            @Override
		            public void onDownload(long downloadId, int errorcode) {
		            	// The toast appears only for error code 0, a non-negative id and is_promt
		            	// set; the list is refreshed in every case so the button state updates.
		            	if( 0 == errorcode ) {
			            	if (downloadId >= 0 && is_promt) {
			        			GlobalUtil.shortToast(
			        					getContext(), 
			        					R.string.toast_download_queue, 
			        					view.getContext().getResources().getDrawable(R.drawable.ic_yes));
			        		}
		            	}
		            	notifyDataSetChanged();
		            }
	        }, 
	        String.valueOf(mOneTabId), mOneTabName, 
	        String.valueOf(mTwoTabId), mTwoTabName, 
	        String.valueOf(mMenuId), mMenuName, 
	        2);
		}
    }
    
    private View.OnClickListener mOperateButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
			// The position comes from the tag set by setIconStatus; a view without a tag is
			// ignored.
			Integer buttonPosition = (Integer)view.getTag();
			if (buttonPosition == null) {
				return;
			}
			
			App item = (App)getItem(buttonPosition);
			if (item == null) {
				return;
			}
			
	    	ContentResolver resolver = view.getContext().getContentResolver();
			// The state is looked up again through the content resolver instead of reusing what
			// getView showed, so a click acts on the current state.
			PackageInfo packageInfo = PackageInfo.getPackageInfo(resolver, item.mPackageName, item.mVersionCode);

			PackageState status;
			if (packageInfo != null) {
				status = packageInfo.getState();
			} else {
				status = PackageState.UNKNOW;
			}

			// A running download ignores clicks, matching the disabled button.
			if (PackageInfo.isStatusDownloading(status)) {
				return;
			} else if (PackageInfo.isStatusCanInstall(status)) {
				File installerFile = packageInfo.getDownloadedFile(resolver);
		    	GlobalUtil.startApkInstallActivity(getContext(), item.mPackageName, item.mVersionCode, Uri.fromFile(installerFile));
			} else if (PackageInfo.isStatusDownloadPaused(status)) {
					Uri downloaduri = packageInfo.getDownloadUri();
					// The download id is parsed from the last path segment of the PackageInfo's
					// download URI.
					long id = ContentUris.parseId(downloaduri);
					resumeDownload(id, packageInfo);
					notifyDataSetChanged();
			} else {
				int versionCode = GlobalUtil.getVersionCode(getContext(), item.mPackageName);
		        if (versionCode > 0) {
					// A newer server version goes through downloadFilePromt; an older one always
					// downloads with the toast; an equal version returns before the refresh.
					if (item.mVersionCode > versionCode) {
						downloadFilePromt(view, item);
					} else if (item.mVersionCode < versionCode) {
						downloadFile(view, item, true);
					} else if (versionCode > 0) {
						return;
					}
				} else {
					// 下载。
					downloadFilePromt(view, item);
				}
		        notifyDataSetChanged();
			}
        }
    };
    
    /**
     * Caches the child views found once per row, so later binds skip the findViewById lookups.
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
	    
	    RelativeLayout itemAreaView;
	    TextView downlaodcountTextView;
	    TextView dateTextView;
	    TextView categoryTextView;
	    ImageView giftIcon;
	    TextView simpleDescTextView;
    }
    
	/**
	 * Passed to the image loader with every icon request; it is set in the first constructor.
	 */
	private AbsEnhanceActivity.AnimateFirstDisplayListener animateFirstDisplayListener;
}
