/*
 * Backs a list of ignored app updates with a cursor, turning each row into a list item whose
 * action button shows the package's local download or install state. bindView looks that state up
 * through PackageInfo and picks an install, continue, update or disabled downloading label. It
 * stores the row position and chosen action in the button tag as "position-action", and the click
 * listener parses that tag, moves the shared cursor back to the row, and installs, resumes or
 * queues an update download. The second button removes the row from the ignore table and gives the
 * app back to the application's update list. A ContentObserver on PackageInfo.CONTENT_URI
 * requeries the cursor when package data changes, so registerContentObserver and
 * unregisterContentObserver must be called in pairs.
 */
package com.sohu.gamecenter.ui;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.download.DownloadManager;
import com.sohu.gamecenter.download.Downloads;
import com.sohu.gamecenter.download.Ignores;
import com.sohu.gamecenter.model.App;
import com.sohu.gamecenter.player.PersonalInfo.UserInfoUtil;
import com.sohu.gamecenter.player.model.UserInfo;
import com.sohu.gamecenter.provider.PackageInfo;
import com.sohu.gamecenter.provider.PackageState;
import com.sohu.gamecenter.ui.dialog.WarnDialog;
import com.sohu.gamecenter.util.ApkUtil;
import com.sohu.gamecenter.util.GlobalUtil;
import com.sohu.gamecenter.util.NumberUtil;
import com.sohu.imageloader.core.ImageLoader;

import java.io.File;

/**
 * Keeps one cursor, mCursor, that both CursorAdapter binding and the click handlers move. Any
 * handler must reposition it before reading columns, because a later bind may have moved it since
 * the row was drawn.
 */
public class IgnoreAppListAdapter extends CursorAdapter {

    private Context mContext;

    private Cursor mCursor;

    private ImageLoader imageLoader;

    private Resources mResources;

    private DownloadManager mDownloadManager;

    private Drawable mIconDefaultDrawable;

    /**
     * A single observer instance, so unregisterContentObserver removes the same object that
     * registerContentObserver added.
     */
    private ChangeObserver mChangeObserver;

    /**
     * Column indexes are resolved once in the constructor and reused on every bind and click, so
     * they stay valid only while the cursor keeps the same projection across requery.
     */
    private int mColumnIdIndex;

    private int mColumnUriIndex;
    private int mColumnTitleIndex;
    private int mColumnIconUriIndex;
    private int mColumnGidIndex;
    private int mColumnDetailUrlIndex;
    private int mColumnPackageNameIndex;
    private int mColumnVersionNameIndex;
    private int mColumnVersionCodeIndex;
    private int mColumnStarIndex;
    private int mColumnSizeNameIndex;
    private int mColumnTotalSizeIndex;
    private int mColumnDescription;
    private int mColumnUpdateTime;
    private int mColumnUpdateApkUrl;
    private int mColumnUpdateSize;
    private int mColumnUpdateSizeText;
    private int mColumnUpdateDLScore;
    private int TEXT_COLOR_NORMAL;

    private int TEXT_COLOR_FOCUS;
    private boolean SCROLLING = false;

    /**
     * Each getColumnIndexOrThrow call throws IllegalArgumentException if the cursor lacks that
     * column, so the query feeding this adapter must select all eighteen columns listed below.
     */
    public IgnoreAppListAdapter(Context context, Cursor c, ImageLoader imageLoader) {
        super(context, c);
        mContext = context;
        mCursor = c;
        this.imageLoader = imageLoader;
        mResources = mContext.getResources();
        mDownloadManager = DownloadManager.getInstance(mContext);

        mIconDefaultDrawable = mResources.getDrawable(R.drawable.ic_default);
        mChangeObserver = new ChangeObserver();
        mColumnIdIndex = c.getColumnIndexOrThrow("_id");
        mColumnUriIndex = c.getColumnIndexOrThrow("uri");
        mColumnTitleIndex = c.getColumnIndexOrThrow("title");
        mColumnIconUriIndex = c.getColumnIndexOrThrow("icon_uri");
        mColumnGidIndex = c.getColumnIndexOrThrow("gid");
        mColumnDetailUrlIndex = c.getColumnIndexOrThrow("detail_url");
        mColumnPackageNameIndex = c.getColumnIndexOrThrow("package_name");
        mColumnVersionNameIndex = c.getColumnIndexOrThrow("version_name");
        mColumnVersionCodeIndex = c.getColumnIndexOrThrow("version_code");
        mColumnStarIndex = c.getColumnIndexOrThrow("star");
        mColumnSizeNameIndex = c.getColumnIndexOrThrow("size_name");
        mColumnTotalSizeIndex = c.getColumnIndexOrThrow("total_bytes");
        mColumnDescription = c.getColumnIndexOrThrow("description");
        mColumnUpdateTime = c.getColumnIndexOrThrow("update_time");
        mColumnUpdateApkUrl = c.getColumnIndexOrThrow("update_apk_url");
        mColumnUpdateSize = c.getColumnIndexOrThrow("update_size");
        mColumnUpdateSizeText = c.getColumnIndexOrThrow("update_size_text");
        mColumnUpdateDLScore = c.getColumnIndexOrThrow("update_dlscore");

        // These hold color resource ids, not colors. They are resolved when used.
        TEXT_COLOR_NORMAL = R.color.app_item_status_text_selector;
        TEXT_COLOR_FOCUS = R.color.app_list_item_text_focus;
    }

    public void setScrollState(boolean flag) {
        SCROLLING = flag;
    }

    /**
     * Watches PackageInfo.CONTENT_URI and its descendants, so a state change for any package
     * triggers refreshData. Pair each call with unregisterContentObserver so the observer is not
     * left registered.
     */
    public void registerContentObserver() {
        mContext.getContentResolver().registerContentObserver(PackageInfo.CONTENT_URI, true,
                mChangeObserver);
    }

    public void unregisterContentObserver() {
        mContext.getContentResolver().unregisterContentObserver(mChangeObserver);
    }

    /**
     * The Handler is created on the thread that builds the adapter, so onChange, and with it
     * refreshData, runs on that thread's looper. Self notifications are also delivered, so changes
     * made through the same resolver refresh the list too.
     */
    private class ChangeObserver extends ContentObserver {

        public ChangeObserver() {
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
     * Built on the first bind of an inflated row and stored as the row's tag, so later binds skip
     * findViewById. Both click listeners are attached once, when the holder is created.
     */
    private static class ViewHolder {
        ImageView iconImageView;
        TextView titleTextView;
        TextView sizeTextView;
        Button cancelButton;
        View operateButton;
        ImageView operateIcon;
        TextView operateText;
        TextView versionName;

        LinearLayout operateGold;
        TextView operateScoreText;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder vHolder = (ViewHolder)view.getTag();
        // A null tag means a freshly inflated row from newView; recycled rows reuse their holder
        // and listeners.
        if (vHolder == null) {
            vHolder = new ViewHolder();
            vHolder.iconImageView = (ImageView)view.findViewById(R.id.icon);
            vHolder.titleTextView = (TextView)view.findViewById(R.id.title);
            vHolder.sizeTextView = (TextView)view.findViewById(R.id.size);
            vHolder.versionName = (TextView)view.findViewById(R.id.version);
            vHolder.cancelButton = (Button)view.findViewById(R.id.operation_button2);
            vHolder.cancelButton.setOnClickListener(mOperateButton2ClickListener);
            vHolder.operateButton = view.findViewById(R.id.operation_button);
            vHolder.operateButton.setOnClickListener(mOperateButtonClickListener);
            vHolder.operateIcon = (ImageView)view.findViewById(R.id.operation_status_icon);
            vHolder.operateText = (TextView)view.findViewById(R.id.operation_status_text);
            vHolder.operateGold = (LinearLayout)view.findViewById(R.id.list_item_gold);
            vHolder.operateScoreText = (TextView)view.findViewById(R.id.score_text);
            view.setTag(vHolder);
        }
        String iconUrl = cursor.getString(mColumnIconUriIndex);
        imageLoader.displayImage(iconUrl, vHolder.iconImageView);

        vHolder.titleTextView.setText(mCursor.getString(mColumnTitleIndex));
        vHolder.sizeTextView.setText(mCursor.getString(mColumnSizeNameIndex));
        vHolder.versionName.setText(mCursor.getString(mColumnVersionNameIndex));
        String packageName = mCursor.getString(mColumnPackageNameIndex);
        int dlScore = mCursor.getInt(mColumnUpdateDLScore);
        int versioncode = mCursor.getInt(mColumnVersionCodeIndex);
        // The cursor's current position is the list position being bound. It goes into the view
        // tags so the click handlers can move the cursor back to this row later.
        int pos = mCursor.getPosition();
        int opt = 0;
        vHolder.cancelButton.setTag(Integer.valueOf(pos));

        // A missing state is treated as UNKNOW, which matches none of the first three checks and
        // falls through to the installed check and the update branch.
        PackageState state = PackageInfo.getPackageState(mContext, packageName, versioncode);
        if (state == null) {
            state = PackageState.UNKNOW;
        }
        // Rows are recycled, so visibility, text colour and enabled state are reset on every bind.
        // Only the downloading branch disables the button again.
        vHolder.operateText.setVisibility(View.VISIBLE);
        // The normal case uses a colour state list resource, while the downloading branch below
        // swaps in a single resolved colour.
        vHolder.operateText.setTextColor(mContext.getResources().getColorStateList(TEXT_COLOR_NORMAL));
        vHolder.operateGold.setVisibility(View.GONE);
        vHolder.operateButton.setEnabled(true);
        // Branch order sets priority: downloading wins over installable, which wins over paused,
        // and everything else goes to the update logic.
        if (PackageInfo.isStatusDownloading(state)) {
            vHolder.operateText.setTextColor(mContext.getResources().getColor(TEXT_COLOR_FOCUS));
            setIconStatus(vHolder.operateButton, vHolder.operateIcon, vHolder.operateText,
                        R.drawable.app_item_status_downloading, R.string.btn_downloading, pos);
            vHolder.operateButton.setEnabled(false);
        } else if (PackageInfo.isStatusCanInstall(state)) {
            setIconStatus(vHolder.operateButton, vHolder.operateIcon, vHolder.operateText,
                    R.drawable.app_item_status_install_selector, R.string.btn_install, pos);
            opt = R.id.operate_install;
        } else if (PackageInfo.isStatusDownloadPaused(state)) {
            setIconStatus(vHolder.operateButton, vHolder.operateIcon, vHolder.operateText,
                    R.drawable.app_item_status_continue_selector, R.string.btn_continue, pos);
            opt = R.id.operate_continue;
        } else {
            // Starts by assuming an update. An installed package whose downloaded APK is already
            // at least the row's version is offered install instead: with row version code 12, a
            // downloaded file at 12 shows Install, while a file at 11 stays Update.
            boolean _go_update = true;
            if (state == PackageState.INSTALLED) {
                PackageInfo _item = PackageInfo.getPackageInfo(mContext.getContentResolver(), packageName, versioncode);
                File _file = _item == null ? null : _item.getDownloadedFile(mContext.getContentResolver());
                if (_file != null && _file.exists()) {
                    if (ApkUtil.getApkFileInfo(mContext, _file, false).mVersionCode >= versioncode) {
                        setIconStatus(vHolder.operateButton, vHolder.operateIcon, vHolder.operateText,
                                R.drawable.app_item_status_install_selector, R.string.btn_install, pos);
                        opt = R.id.operate_install;
                        _go_update = false;
                    }
                }
            }
            if (_go_update) {
                // A positive download score hides the plain label and shows the gold layout with
                // the score after a plus sign, so 30 is shown as "+30".
                if (dlScore > 0) {
                    vHolder.operateText.setVisibility(View.GONE);
                    vHolder.operateGold.setVisibility(View.VISIBLE);
                    setIconStatus(vHolder.operateButton, vHolder.operateIcon, vHolder.operateScoreText,
                            R.drawable.app_item_status_update_selector, "+" + String.valueOf(dlScore), pos);
                } else {
                    setIconStatus(vHolder.operateButton, vHolder.operateIcon, vHolder.operateText,
                            R.drawable.app_item_status_update_selector, R.string.btn_update, pos);
                }
                opt = R.id.operate_update;
            }
        }
        // Must run after setIconStatus, which leaves an Integer tag on the button. This line
        // replaces it with the "position-action" string that mOperateButtonClickListener casts to
        // String and splits. Position 4 with the install action gives "4-" followed by that id's
        // int value. The downloading branch leaves opt at 0, giving for example "4-0", which
        // matches no action.
        vHolder.operateButton.setTag(pos+"-"+opt);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        return view;
    }

    /**
     * Sets the icon background and label and tags both views with the row position. The button's
     * tag is replaced again at the end of bindView.
     */
    private void setIconStatus(View operateButton, ImageView operateIcon, TextView operateText,
            int iconDrawable, int stringId, int position) {
        operateIcon.setBackgroundResource(iconDrawable);
        operateText.setText(stringId);
        operateIcon.setTag(Integer.valueOf(position));
        operateButton.setTag(Integer.valueOf(position));
    }

    /**
     * Same as the overload above but takes literal text, which is how the "+score" label is set.
     */
    private void setIconStatus(View operateButton, ImageView operateIcon, TextView operateText,
            int iconDrawable, String stringId, int position) {
        operateIcon.setBackgroundResource(iconDrawable);
        operateText.setText(stringId);
        operateIcon.setTag(Integer.valueOf(position));
        operateButton.setTag(Integer.valueOf(position));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_ignore_app, null);
        return view;
    }

    /**
     * Returns false when the cursor is closed, the position is at or past the count, or
     * moveToPosition throws. Negative positions pass the count check and reach moveToPosition,
     * which returns false for them.
     */
    public boolean moveCursorToPosition(int groupPosition) {
        boolean ret = false;
        if (!mCursor.isClosed() && groupPosition < mCursor.getCount()) {
            try {
                ret = mCursor.moveToPosition(groupPosition);
            } catch (CursorIndexOutOfBoundsException e) {
                // position no longer valid; report as not moved
            }
        }
        return ret;
    }

    @Override
    public Object getItem(int groupPosition) {
        App info = null;
        if (moveCursorToPosition(groupPosition)) {
            info = new App();
            info.mGameId = mCursor.getInt(mColumnGidIndex);
            info.mPackageName = mCursor.getString(mColumnPackageNameIndex);
            info.mVersionCode = mCursor.getInt(mColumnVersionCodeIndex);
            info.mVersionName = mCursor.getString(mColumnVersionNameIndex);
            info.mDetailUrl = mCursor.getString(mColumnDetailUrlIndex);
            info.mSize = mCursor.getLong(mColumnTotalSizeIndex);
            info.mSizeText = mCursor.getString(mColumnSizeNameIndex);
            info.mFileUrl = mCursor.getString(mColumnUriIndex);
            info.mName = mCursor.getString(mColumnTitleIndex);
            info.mUpdateDesc = mCursor.getString(mColumnDescription);
            info.mLastUpdateDate = mCursor.getLong(mColumnUpdateTime);
            info.mUpgradePkgUrl = mCursor.getString(mColumnUpdateApkUrl);
            info.mUpgradePkgSize = mCursor.getInt(mColumnUpdateSize);
            info.mUpgradePkgSizeText = mCursor.getString(mColumnUpdateSizeText);
            info.mDLScore = mCursor.getInt(mColumnUpdateDLScore);

            return info;
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * Unlike moveCursorToPosition, this does no count check and catches nothing, so it relies on
     * moveToPosition returning false for out-of-range positions.
     */
    boolean moveCursorToChildPosition(int childPosition) {
        if (mCursor.isClosed()) {
            return false;
        }
        return mCursor.moveToPosition(childPosition);
    }

    /**
     * Tags that are null or do not split into exactly two parts on "-" are ignored.
     */
    private View.OnClickListener mOperateButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String tag = (String)v.getTag();
            if (tag != null) {
                String[] ss = tag.split("-");
                if (ss.length != 2) {
                    return;
                }
                int position = NumberUtil.toInt(ss[0]);
                int opt = NumberUtil.toInt(ss[1]);
                // Repositions the shared cursor from the tag before reading any column, since
                // other binds may have moved it.
                if (moveCursorToChildPosition(position)) {
                    ContentResolver resolver = v.getContext().getContentResolver();
                    String packageName = mCursor.getString(mColumnPackageNameIndex);
                    int versionCode = mCursor.getInt(mColumnVersionCodeIndex);
                    App item = new App();
                    item.mPackageName = packageName;
                    item.mVersionCode = versionCode;
                    item.mGameId = mCursor.getInt(mColumnGidIndex);
                    item.mFileUrl = mCursor.getString(mColumnUriIndex);
                    item.mName = mCursor.getString(mColumnTitleIndex);
                    item.mUpdateDesc = mCursor.getString(mColumnDescription);
                    item.mIconUrl = mCursor.getString(mColumnIconUriIndex);
                    item.mLastUpdateDate = mCursor.getLong(mColumnUpdateTime);
                    item.mUpgradePkgUrl = mCursor.getString(mColumnUpdateApkUrl);
                    item.mUpgradePkgSize = mCursor.getInt(mColumnUpdateSize);
                    item.mUpgradePkgSizeText = mCursor.getString(mColumnUpdateSizeText);
                    item.mDLScore = mCursor.getInt(mColumnUpdateDLScore);
                    // Local download record for this package and version. Null means there is
                    // none, which makes the install and continue actions do nothing.
                    PackageInfo info = PackageInfo.getPackageInfo(resolver, packageName,
                            versionCode);
                    if (info != null) {
                        PackageState state = info.getState();
                    } else {
                        PackageState state = PackageState.UNKNOW;
                    }
                    long id = -1;
                    switch(opt){
                        // Install needs the PackageInfo record to locate the downloaded file;
                        // without one the click does nothing.
                        case R.id.operate_install: {
                            if (info == null) {
                                break;
                            }
                            File file = info.getDownloadedFile(resolver);
                            GlobalUtil.startApkInstallActivity(mContext, packageName, versionCode,
                                    Uri.fromFile(file));
                        }
                        break;

                        case R.id.operate_update: {
                            downloadFilePromt(item);
                        }
                        break;

                        // Resuming uses the numeric id at the end of the record's download URI.
                        // notifyDataSetChanged then rebinds the rows so the button reflects the
                        // new state.
                        case R.id.operate_continue: {
                            if (info == null) {
                                break;
                            }
                            Uri uri = info.getDownloadUri();
                            id = ContentUris.parseId(uri);
                            resumeDownload(id, info);
                            notifyDataSetChanged();
                        }
                        break;

                        default:
                            break;
                    }
                }
            }
        }
    };

    /**
     * Moves back to the row when the tag is an Integer position and reads the row into an App. It
     * then deletes the ignore entry and hands the app to the application's update list when the
     * context is an AbsEnhanceActivity. Finally it requeries the list.
     */
    private View.OnClickListener mOperateButton2ClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // the button's tag holds the row position set in bindView
            Object tag = v.getTag();
            if (tag instanceof Integer && !moveCursorToChildPosition((Integer) tag)) {
                return;
            }
            ContentResolver resolver = v.getContext().getContentResolver();
            String packageName = mCursor.getString(mColumnPackageNameIndex);
            int versionCode = mCursor.getInt(mColumnVersionCodeIndex);
            App item = new App();
            item.mPackageName = packageName;
            item.mVersionCode = versionCode;
            item.mGameId = mCursor.getInt(mColumnGidIndex);
            item.mFileUrl = mCursor.getString(mColumnUriIndex);
            item.mName = mCursor.getString(mColumnTitleIndex);
            item.mUpdateDesc = mCursor.getString(mColumnDescription);
            item.mIconUrl = mCursor.getString(mColumnIconUriIndex);
            item.mLastUpdateDate = mCursor.getLong(mColumnUpdateTime);
            item.mUpgradePkgUrl = mCursor.getString(mColumnUpdateApkUrl);
            item.mUpgradePkgSize = mCursor.getInt(mColumnUpdateSize);
            item.mUpgradePkgSizeText = mCursor.getString(mColumnUpdateSizeText);
            item.mDLScore = mCursor.getInt(mColumnUpdateDLScore);
            if (v.getId() == R.id.operation_button2) {
                item.mVersionName = mCursor.getString(mColumnVersionNameIndex);
                item.mSize = mCursor.getLong(mColumnTotalSizeIndex);
                item.mSizeText = mCursor.getString(mColumnSizeNameIndex);
                item.mRating = mCursor.getLong(mColumnStarIndex);
                int id = mCursor.getInt(mColumnIdIndex);
                // The row's _id is appended to Ignores.CONTENT_URI, so only this one ignore entry
                // is deleted.
                Uri uri = ContentUris.withAppendedId(Ignores.CONTENT_URI, id);
                resolver.delete(uri, null, null);
                Context ctx = mContext;
                if (ctx instanceof AbsEnhanceActivity) {
                    AbsEnhanceActivity activity = (AbsEnhanceActivity)ctx;
                    activity.getSohuApplication().addUpdateApp(item);
                    activity.getSohuApplication().notifyUpdateAppChanged();

                }
                // The requery also shows the empty-list message once the last ignored app has been
                // removed.
                refreshData();
            }
        }
    };

    /**
     * With no PackageInfo the id goes straight to DownloadManager; otherwise PackageInfo handles
     * the pause with the context.
     */
    private void pauseDownload(long id, PackageInfo info) {
        if (info == null) {
            mDownloadManager.pauseDownload(id);
        } else {
            info.pauseDownload(mContext, id);
        }
    }

    /**
     * Mirrors pauseDownload: with no PackageInfo, DownloadManager resumes by id; otherwise
     * PackageInfo resumes it.
     */
    private void resumeDownload(long id, PackageInfo info) {
        if (info == null) {
            mDownloadManager.resumeDownload(id);
        } else {
            info.resumeDownload(mContext, id);
        }
    }

    /**
     * The queued toast is suppressed only when the app has a positive download score and a user
     * with a positive id is signed in. For example, score 20 with user id 0 still shows the toast.
     */
    private void downloadFilePromt(App item) {
        boolean is_promt_flag = true;
        UserInfo userInfo = UserInfoUtil.getUserInfo(mContext);
        if (item.mDLScore > 0 && userInfo != null && userInfo.mId > 0) {
            is_promt_flag = false;
        }
        downloadUpdateFile(item, is_promt_flag);
    }
    private void downloadUpdateFile(App item, final boolean is_promt) {
        // 判断当前下载队列是否达到了最大值
        String selection = "status = '192' OR status = '198'";
        // This local cursor shadows the adapter's mCursor. It only counts download rows matching
        // either status value and is closed on both branches.
        Cursor mCursor = mContext.getContentResolver().query(Downloads.CONTENT_URI, new String[] {
            "title"},
            selection, null, null);
        int DOWANLOAD_MAX = 50;
        // Fifty or more matching downloads show a warning dialog instead of queuing, while 49
        // still queues.
        if (mCursor.getCount() >= DOWANLOAD_MAX) {
            mCursor.close();
            final WarnDialog dialog = new WarnDialog(mContext);
            dialog.setIcon(R.drawable.ic_dialog_exclamation);
            dialog.setTitle(R.string.dialog_download_title);
            dialog.setMessage(R.string.toast_download_max_number);
            dialog.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            mCursor.close();
            // Requires mContext to be an AbsEnhanceActivity; the cast throws ClassCastException
            // otherwise.
            AbsEnhanceActivity activity = (AbsEnhanceActivity)mContext;
            activity.downloadFile(item, new AbsEnhanceActivity.OnDownloadFileListener() {

                @Override
                public void onDownload(long id, int errorCode) {
                    // The toast appears only for a success result (error code 0 with a
                    // non-negative id) and only when prompting is allowed. The list is rebound in
                    // either case.
                    if (errorCode == 0 && id >= 0 && is_promt) {
                        GlobalUtil.shortToast(mContext, R.string.toast_download_queue, mContext
                                .getResources().getDrawable(R.drawable.ic_yes));
                    }
                    notifyDataSetChanged();
                }
            }, String.valueOf(5), mContext.getString(R.string.menu_manager), String.valueOf(110), mContext.getString(R.string.menu_local_manage), "0", "", 2);
        }
    }

    /**
     * Requery reloads rows in place on the same cursor, so the cached column indexes still apply,
     * and a closed cursor is left alone. Only the empty case touches the activity's full-screen
     * text, and that cast also assumes mContext is an AbsEnhanceActivity.
     */
    public void refreshData(){
        if(!mCursor.isClosed()){
            mCursor.requery();
            if(mCursor.getCount() == 0){
                ((AbsEnhanceActivity)mContext).showFullText(true);
                ((AbsEnhanceActivity)mContext).setFullText(R.string.local_manage_group_no_ignore);
            }
        }
    }
}
