/*
 * Shared base for screens that manage app packages and apk files. It keeps three App comparators
 * chosen by filter code, an optional expandable list whose scroll state is tracked in mInScroll,
 * and a handler that uses that flag to delay adapter refreshes until scrolling stops. The delete
 * helpers show a confirmation dialog, remove the package record or file, and then notify an
 * OnDeleteApkFileListener. showOperateWindow builds a popup whose content subclasses supply
 * through innitPopupContent, and SingleChoiceAdapter renders a checkable string list for such
 * popups.
 */
package com.sohu.gamecenter.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.download.Downloads;
import com.sohu.gamecenter.model.App;
import com.sohu.gamecenter.provider.PackageInfo;
import com.sohu.gamecenter.ui.dialog.WarnDialog;
import com.sohu.gamecenter.ui.util.ComparatorFactory;
import com.sohu.gamecenter.util.GlobalUtil;

import java.io.File;
import java.util.Comparator;

public abstract class AbsManageActivity extends AbsEnhanceActivity{
    protected final int MSG_APK_COMPARATOR = 1002;
    /**
     * These three codes are the filter values getComparator understands.
     */
    protected final int COMPARATOR_NAME = 1;
    protected final int COMPARATOR_SIZE = 2;
    protected final int COMPARATOR_TIME = 3;
    
    protected ExpandableListView mListView;
    protected BaseExpandableListAdapter mAdapter;
    protected BaseAdapter mBaseAdapter;
    protected boolean mInScroll = false;
    protected PopupWindow mOperateWindow;
    
    private Comparator<App> mNameComparator;
    private Comparator<App> mSizeComparator;
    private Comparator<App> mTimeComparator;
    protected Comparator<App> mCurrentComparator;
    
    @Override
    protected View getContentView() {
        return null;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        // The comparators are created here, so getComparator returns null if it is called before
        // onCreate.
        mNameComparator = ComparatorFactory.createNameComparator(1);
        mSizeComparator = ComparatorFactory.createSizeComparator(1);
        mTimeComparator = ComparatorFactory.createTimeComparator(1);

    }
    
    /**
     * Maps a filter code to its comparator, and any unknown code falls back to the name
     * comparator. For example, getComparator(3) returns the time comparator and getComparator(7)
     * returns the name comparator.
     */
    public Comparator<App> getComparator(int filter) {
       
        Comparator<App> comparator = mNameComparator;
        switch(filter) {
        case COMPARATOR_NAME:
            comparator = mNameComparator;
            break;
       
        case COMPARATOR_TIME:
            comparator = mTimeComparator;
            break;
            
        case COMPARATOR_SIZE:
            comparator = mSizeComparator;
            break;
            default:
                comparator = mNameComparator;
                break;
        }
        
        return comparator;
    }
    
    @Override
    protected void setupViews() {
        super.setupViews();
        // The list is optional: layouts without android.R.id.list skip the scroll listener, so
        // mInScroll then stays false.
        mListView = (ExpandableListView) findViewById(android.R.id.list);
        if (mListView != null) {
            mListView.setOnScrollListener(new ListViewOnScrollListener());
        }
    }
    
    /**
     * Asks for confirmation, then removes the apk. The dialog is built on the parent activity when
     * this screen is hosted inside one, and on getActivity() otherwise. The listener runs after
     * either deletion path, but not if an exception is thrown, which is only logged.
     */
    protected void deleteApkFile(final App item, final int position, final OnDeleteApkFileListener listener) {
        Activity parent = null;
        if (getParent() == null) {
            parent = AbsManageActivity.this.getActivity();
        } else {
            parent = AbsManageActivity.this.getParent();
        }
        
        WarnDialog dialog = new WarnDialog(parent);
        dialog.setIcon(R.drawable.ic_dialog_question);
        dialog.setTitle(R.string.dialog_delete_title);
        dialog.setMessage(getString(R.string.dialog_delete_message, 
                item.mName));
        dialog.setPositiveButton(R.string.btn_delete, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    boolean isDeleteOK = false;
                    ContentResolver resolver = getContentResolver();
                    PackageInfo packageInfo = PackageInfo.getPackageInfo(
                            resolver, item.mPackageName, item.mVersionCode);
                    // The package record is deleted only when its downloaded file is the very file
                    // this item points to; a record for the same package and version that points
                    // elsewhere is left alone.
                    if (packageInfo != null) {
                        File file = packageInfo.getDownloadedFile(resolver);
                        if (file != null && TextUtils.equals(file.getAbsolutePath(), item.mFilePath)) {
                            packageInfo.deletePackageInfo(resolver);
                            isDeleteOK = true;
                        }
                    }
                    // Fallback when no matching record was deleted: the file is removed directly,
                    // and the result of delete is not checked.
                    if (!isDeleteOK) {
                        new File(item.mFilePath).delete();
                    }
                    if (listener!= null) {
                        listener.onComplete();
                    }
                } catch (Exception e) {
                    GlobalUtil.logE(e.getMessage(), e);
                }
            }
        });
        
        dialog.setNegativeButton(R.string.btn_cancel, null);
        dialog.show();
    }
    
    
    /**
     * Works like deleteApkFile, but for a download identified by its Downloads row id. The record
     * is found through the row URI, so id 42 gives CONTENT_URI with 42 appended, and deleting that
     * record removes the package info before the listener runs.
     */
    protected void deleteDownloadingApkFile(final String name, final long id, final OnDeleteApkFileListener listener) {
        Activity parent = null;
        if (getParent() == null) {
            parent = AbsManageActivity.this.getActivity();
        } else {
            parent = AbsManageActivity.this.getParent();
        }
        
        WarnDialog dialog = new WarnDialog(parent);
        dialog.setIcon(R.drawable.ic_dialog_question);
        dialog.setTitle(R.string.dialog_delete_title);
        dialog.setMessage(getString(R.string.dialog_delete_message, 
                name));
        dialog.setPositiveButton(R.string.btn_delete, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                PackageInfo packageInfo = PackageInfo.getPackageInfoByDownload(
                        getContentResolver(), ContentUris.withAppendedId(Downloads.CONTENT_URI, id));
                packageInfo.deletePackageInfo(getContentResolver());
                if (listener!= null) {
                    listener.onComplete();
                }
            }
        });
        
        dialog.setNegativeButton(R.string.btn_cancel, null);
        dialog.show();
    }
    
    /**
     * Hook called by showOperateWindow after the popup's background and size are set and before it
     * is shown; subclasses put their views into the given window here.
     */
    protected void innitPopupContent(Context context, PopupWindow mPopupWindow) {
        /*
         * overridden
         */
    }
    
    /**
     * Creates a new popup on each call and stores it in mOperateWindow, replacing the previous
     * reference. The popup is placed one anchor width to the left of the anchor and just below it:
     * an anchor at screen (300, 500) that is 80 wide and 40 high puts the popup's corner at (220,
     * 540).
     */
    protected void showOperateWindow(Context context, View v) {
        mOperateWindow = new PopupWindow(this);
        mOperateWindow.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.apk_manager_popup_bk));
        mOperateWindow.setWidth(context.getResources().getDimensionPixelSize(
                R.dimen.popupwindow_width));
        mOperateWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        innitPopupContent(context, mOperateWindow);
        
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        
        mOperateWindow.setOutsideTouchable(true);
        mOperateWindow.setTouchable(true);
        mOperateWindow.setFocusable(true);
        // Touches outside the focusable popup dismiss it and are consumed; other touches pass
        // through to the popup normally.
        mOperateWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    mOperateWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        mOperateWindow.setAnimationStyle(R.style.PopupWindowAnimation);
      
        mOperateWindow.showAtLocation(v, Gravity.NO_GRAVITY,
                location[0] - v.getWidth(), location[1] + v.getHeight());
    }
 
    /**
     * Feeds mInScroll, which mManageHandler reads to postpone refreshes. It also hides the soft
     * keyboard on every scroll state change, including the return to idle.
     */
    public class ListViewOnScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState != SCROLL_STATE_IDLE) {
                mInScroll = true;
            } else {
                mInScroll = false;
            }

            // 隐藏软键盘
            InputMethodManager imm = (InputMethodManager) getBaseContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // With no focused view there is no window token to hide the keyboard from.
            if (AbsManageActivity.this.getWindow().getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(AbsManageActivity.this.getWindow().getCurrentFocus()
                        .getWindowToken(), 0);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
        }
    }
    
    /**
     * Created during construction, so it is bound to the looper of that thread. Message 1000
     * requests a list refresh.
     */
    protected Handler mManageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    // 滚动中延迟刷新列表
                    if (mInScroll) {
                        // Removing first keeps at most one refresh pending. While scrolling
                        // continues, the request keeps being pushed back 200 ms, so several
                        // requests during a fling collapse into one refresh after scrolling stops.
                        this.removeMessages(1000);
                        this.sendEmptyMessageDelayed(1000, 200);
                    } else {
                        // Both adapters are refreshed because a subclass may use either the
                        // expandable adapter or a plain one.
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                        if (mBaseAdapter != null) {
                            mBaseAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
    
    /**
     * Shows each string with a check mark on exactly one row, mCurrentPosition. It starts at 0, so
     * the first row is checked initially, and a position outside the list checks none.
     */
    protected class SingleChoiceAdapter extends BaseAdapter {
        
        private String[] mList;
        private LayoutInflater mInflater;
        private Context mContext;
        private int mCurrentPosition=0;
        
        public SingleChoiceAdapter(Context context, String[] list) {
            mContext = context;
            mList = list;
            mInflater = LayoutInflater.from(mContext);
        }
        @Override
        public int getCount() {
            return mList.length;
        }

        @Override
        public Object getItem(int position) {
            return mList[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            // Recycled rows are reused, so the check mark's visibility has to be set on every
            // call, as done below.
            if (convertView == null) {
                view = mInflater.inflate(R.layout.list_item_apk_manager_popup, null);
            } else {
                view = convertView;
            }
            TextView tv = (TextView) view.findViewById(R.id.single_text);
            tv.setText(mList[position]);
            ImageView checked = (ImageView) view.findViewById(R.id.single_checked);
            // INVISIBLE rather than GONE keeps the icon's space, so the row text stays aligned
            // whether the row is checked or not.
            if (mCurrentPosition != position) {
                checked.setVisibility(View.INVISIBLE);
            } else {
                checked.setVisibility(View.VISIBLE);
            }
            return view;
        }
        
        /**
         * Only records the position; the caller must call notifyDataSetChanged for the check mark
         * to move.
         */
        public void setCurrentPosition(int position) {
            mCurrentPosition = position;
        }

    }
    
    /**
     * Called once a confirmed delete has finished its work.
     */
    public interface OnDeleteApkFileListener {
        void onComplete();
    }

}
