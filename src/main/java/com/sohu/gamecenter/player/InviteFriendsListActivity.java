/*
 * Shows a paged, checkable list of users from the signed-in user's fun-list request and sends an
 * invite for the game id passed in "extra_cid" to the ticked users. setupData moves entries from a
 * preload buffer into the shown list, then registers a fun-list request with mCacheManager.
 * onCacheSuccess splits each parsed response between the shown list mAppList and the buffer
 * mPreLoadAppList, advances mStartIndex and may set mReachEnd. The adapter wraps mAppList itself
 * and keeps its own list of ticked users, which the invite button sends as a second request; its
 * result either closes the screen or re-enables the button.
 */
package com.sohu.gamecenter.player;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.api.ApiParser;
import com.sohu.gamecenter.api.RequestInfoFactory;
import com.sohu.gamecenter.cache.RequestInfo;
import com.sohu.gamecenter.cache.exception.CacheException;
import com.sohu.gamecenter.download.DownloadManager;
import com.sohu.gamecenter.model.App;
import com.sohu.gamecenter.model.IDataItem;
import com.sohu.gamecenter.player.model.UserInfo;
import com.sohu.gamecenter.ui.AbsEnhanceListActivity;
import com.sohu.gamecenter.ui.dialog.WaitDialog;
import com.sohu.gamecenter.ui.dialog.WarnDialog;
import com.sohu.gamecenter.util.GlobalUtil;
import com.sohu.gamecenter.util.IconCache;
import com.sohu.gamecenter.util.NetworkUtil;

import java.util.ArrayList;

/**
 * mListView, mCacheManager, mIconLoadCompleteListener, getPageSize, changeContentViewState and
 * preLoadIconCachedDrawable come from AbsEnhanceListActivity; both request results come back
 * through onCacheSuccess and onCacheFailed below.
 */
public final class InviteFriendsListActivity extends AbsEnhanceListActivity {

    /**
     * Created in setupViews around mAppList, so it must exist before setupData runs.
     */
    private InviteFriendsListAdapter mInviteFriendsListAdapter;

    /**
     * Rows currently shown; because the adapter has notifyOnChange turned off, additions here
     * appear only after an explicit notifyDataSetChanged.
     */
    private ArrayList<IDataItem> mAppList;
    /**
     * Entries already fetched but not yet shown; a page is taken from here before each new
     * request.
     */
    private ArrayList<IDataItem> mPreLoadAppList;
    /**
     * Buffer size sampled at the start of setupData; onCacheSuccess reads it to work out how many
     * new entries are still needed to fill that page.
     */
    private int mPreLoadSize = 0;

    private boolean mListLoaded;
    /**
     * Once set, setupData and setupAppListData issue no further requests.
     */
    private boolean mReachEnd;
    /**
     * Offset of the next request, equal to shown plus buffered entries after each success; 0 marks
     * the first request.
     */
    private int mStartIndex;

    private int mUserId;
    /**
     * Sent with the invite request and carried across recreation through the saved bundle.
     */
    private int mGameId;

    private WaitDialog mDialog;

    private Button mOkBtn;

    private int mPageSize;

    /**
     * Notify ids that tell the two requests apart in the cache callbacks.
     */
    private static final int CACHE_USER_FUN_LIST = 0;
    private static final int CACHE_SEND_INVITE_MESSAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_invite_fans);
        // On first creation the id comes from the intent (0 if absent); after recreation it comes
        // from the bundle written by onSaveInstanceState.
        if (null == savedInstanceState) {
            mGameId = getIntent().getIntExtra("extra_cid",
                    0);
        } else {
            mGameId = savedInstanceState.getInt("extra_cid");
        }

        mPageSize = getPageSize();

        // Both lists must exist before setupViews, since the adapter is built around mAppList.
        mAppList = new ArrayList<IDataItem>();
        mPreLoadAppList = new ArrayList<IDataItem>();
        setupViews();
        // With mStartIndex still 0, this first request asks for two pages.
        setupData();
        changeContentViewState(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebinds every visible row from the current data and tick list when the screen returns.
        if (mInviteFriendsListAdapter != null) {

            mInviteFriendsListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the game id is kept; list contents and ticks are fetched and chosen again.
        outState.putInt("extra_cid", mGameId);
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        // Built once here; shown while the invite is being sent and dismissed by either cache
        // callback.
        mDialog = new WaitDialog(this);
        mDialog.setMessage(R.string.dialog_sending_message);
        mDialog.setProgressVisibility(true);

        // The title bar lives in a ViewStub, so it must be inflated before the title and back
        // button can be found.
        ViewStub stub = (ViewStub) findViewById(R.id.title_bar_viewstub);
        stub.inflate();
        TextView titleTextView = (TextView) findViewById(android.R.id.title);
        titleTextView.setText("邀请朋友一起玩");
        View backBtn = findViewById(R.id.title_left_button);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InviteFriendsListActivity.this.finish();
            }
        });
        mOkBtn = (Button)findViewById(R.id.invite_btn);
        mOkBtn.setVisibility(View.VISIBLE);
        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInviteFriendsListAdapter != null) {
                    ArrayList<UserInfo> itemList = mInviteFriendsListAdapter.getCheckArrayList();
                    // Sends only when at least one user is ticked; with none, a warning dialog is
                    // shown instead.
                    if (itemList.size() > 0) {
                        mDialog.showProgress();
                        RequestInfo requestInfo = RequestInfoFactory.sendInviteMessage(InviteFriendsListActivity.this,
                                mGameId,
                                itemList);
                        // The outcome arrives in onCacheSuccess or onCacheFailed under
                        // CACHE_SEND_INVITE_MESSAGE.
                        mCacheManager.register(CACHE_SEND_INVITE_MESSAGE,
                                requestInfo,
                                InviteFriendsListActivity.this);
                        // Disabled to block a second send while one is pending; only the failure
                        // path enables it again.
                        mOkBtn.setEnabled(false);
                    } else {
                        final WarnDialog warnDialog = new WarnDialog(InviteFriendsListActivity.this);
                        warnDialog.setIcon(R.drawable.ic_dialog_exclamation);
                        warnDialog.setTitle(R.string.invite_warn_dialog_title);
                        warnDialog.setMessage(R.string.invite_warn_dialog_content);
                        warnDialog.setPositiveButton(R.string.btn_ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        warnDialog.dismiss();
                                    }
                                });
                        warnDialog.show();
                    }
                }
            }
        });
        // The adapter holds mAppList itself, not a copy, so later additions show after a notify.
        mInviteFriendsListAdapter = new InviteFriendsListAdapter(this, mAppList, mIconLoadCompleteListener);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserInfo item = (UserInfo) mInviteFriendsListAdapter.getItem(position);
                // Only positive ids open a profile: the signed-in user's own id opens
                // SelfInfoActivity in a new task, any other id opens UserInfoActivity with the id
                // and nick name as extras.
                if (item.mId > 0) {
                    if (item.mId == UserInfoUtil.userInfo.mId) {
                        Intent activityIntent = new Intent(InviteFriendsListActivity.this,SelfInfoActivity.class);
                        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        InviteFriendsListActivity.this.startActivity(activityIntent);
                    } else {
                        Intent activityIntent = new Intent(InviteFriendsListActivity.this,UserInfoActivity.class);
                        activityIntent.putExtra("userId", item.mId);
                        activityIntent.putExtra("userName", item.mNickName);
                        InviteFriendsListActivity.this.startActivity(activityIntent);
                    }
                }
            }
        });
        mListView.setAdapter(mInviteFriendsListAdapter);
        changeContentViewState(true);
    }

    @Override
    protected void setupData() {
        if (!mReachEnd) {
            mPageSize = getPageSize();
            int start = mAppList.size();
            mPreLoadSize = mPreLoadAppList.size();
            if (mPreLoadSize > 0 && NetworkUtil.isNetworkAvailable(this)) {
                if (mPreLoadSize < mPageSize) {
                    mAppList.addAll(mPreLoadAppList);
                    mPreLoadAppList.clear();
                    mInviteFriendsListAdapter.notifyDataSetChanged();
                } else {
                    // start is the list size before copying, so start + i addresses exactly the
                    // copied entries; each is then removed from the buffer by object, which keeps
                    // the rest in order.
                    for (int i = 0; i < mPageSize; i++) {
                        mAppList.add(mPreLoadAppList.get(i));
                    }
                    for (int i = 0; i < mPageSize; i++) {
                        mPreLoadAppList.remove(mAppList.get(start + i));
                    }
                    mInviteFriendsListAdapter.notifyDataSetChanged();
                }
            }
            setupAppListData();
        }
    }

    /**
     * Requests the next chunk from mStartIndex; the first request asks for twice the page size,
     * for example 20 for a page of 10, so one page can be shown and one buffered. The signed-in
     * user's id is passed for both user arguments.
     */
    protected void setupAppListData() {
        if (!mReachEnd) {
            int request_num = mPageSize;
            if(mStartIndex == 0){
                request_num = mPageSize*2;
            }

            final RequestInfo requestInfo = RequestInfoFactory.getFunListRequest(this,
                    UserInfoUtil.userInfo.mId,UserInfoUtil.userInfo.mId, mStartIndex, request_num);
            mCacheManager.register(CACHE_USER_FUN_LIST, requestInfo, this);
        }
    }

    @Override
    public void onCacheSuccess(int notifyID, RequestInfo requestInfo, Object response) {
        switch (notifyID) {
            case CACHE_USER_FUN_LIST:
                final ArrayList<UserInfo> funsList = ApiParser.getFunList((String) response,this);
                // First response: with a page of 10 and 20 entries, entries 0-9 are shown and
                // 10-19 buffered; with 10 or fewer, all are shown.
                if (mAppList.size() == 0) {
                    changeContentViewState(false);
                    if (funsList.size() <= mPageSize) {
                        mAppList.addAll(funsList);
                    } else {
                        for (int i = 0; i < mPageSize; i++) {
                            mAppList.add(funsList.get(i));
                        }
                        for (int i = mPageSize; i < funsList.size(); i++) {
                            mPreLoadAppList.add(funsList.get(i));
                        }
                    }
                    mInviteFriendsListAdapter.notifyDataSetChanged();
                } else if (funsList != null && funsList.size() > 0) {
                    if (mPreLoadSize >= mPageSize) {
                        mPreLoadAppList.addAll(funsList);
                    } else {
                        if (funsList.size() >= mPageSize - mPreLoadSize) {
                            for (int i = 0; i < mPageSize - mPreLoadSize; i++) {
                                mAppList.add(funsList.get(i));
                            }
                            for (int i = mPageSize - mPreLoadSize; i < funsList.size(); i++) {
                                mPreLoadAppList.add(funsList.get(i));
                            }
                        } else {
                            mAppList.addAll(funsList);
                        }
                    }
                    mInviteFriendsListAdapter.notifyDataSetChanged();
                    mListView.onLoadComplete();
                }

                // A snapshot, so the background loop does not iterate the buffer while the UI
                // thread changes it.
                final ArrayList<IDataItem> preLoadList = new ArrayList<IDataItem>(mPreLoadAppList);
                // Warms the icon cache for buffered entries, casting each to App to read mIconUrl,
                // with a 50 ms pause between entries; the first exception is logged and ends the
                // loop.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            for (int i = 0; i < preLoadList.size(); i++) {
                                App app = (App) preLoadList.get(i);
                                preLoadIconCachedDrawable(app.mIconUrl);
                                Thread.sleep(50);
                            }
                        } catch (Exception e) {
                            Log.e("call onCacheSuccess", e.getMessage());
                        }
                        return null;
                    }
                }.execute();

                // For example, 10 shown plus 10 buffered gives an offset of 20 for the next
                // request.
                mStartIndex = mInviteFriendsListAdapter.getCount()
                        + mPreLoadAppList.size();
                // An empty buffer after this response marks the end, so no further requests are
                // made.
                if (funsList == null || mPreLoadAppList.size() == 0) {
                    mReachEnd = true;
                    mListView.onLoadFinish(true);
                }
                break;
            case CACHE_SEND_INVITE_MESSAGE:
                // On success the wait dialog is dismissed, a toast is shown and the activity
                // finishes 3000 ms later through a main-thread Handler.
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                GlobalUtil.longToast(this,R.string.toast_feedback_success,this.getResources().getDrawable(R.drawable.ic_yes));
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        InviteFriendsListActivity.this.finish();
                    }
                },3000);
                break;
            // Any other notify id is left to the base class.
            default:
                super.onCacheSuccess(notifyID, requestInfo, response);
                break;
        }
    }

    @Override
    public void onCacheFailed(int notifyID, RequestInfo requestInfo,
            CacheException error) {
        changeContentViewState(false);
        if (CACHE_USER_FUN_LIST == notifyID) {
            if (error.getErrorCode() == 30002) {
                if (mPreLoadAppList.size() != 0) {
                    mListView.onLoadComplete();
                } else {
                    mListView.onLoadFinish();
                }
            } else if (mStartIndex > 0) {
                mListView.onLoadError();
            } else {
                super.onCacheFailed(notifyID, requestInfo, error);
            }
        } else if (CACHE_SEND_INVITE_MESSAGE == notifyID) {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            // On invite failure the ticks are kept and the button is enabled again, so the user
            // can retry.
            GlobalUtil.longToast(this,R.string.invite_faild,this.getResources().getDrawable(R.drawable.ic_no));
            mOkBtn.setEnabled(true);
        } else {
            super.onCacheFailed(notifyID, requestInfo, error);
        }
    }

    /**
     * Rows show an icon, nick name, sign, sex icon and a checkbox; ticked users are kept across
     * view recycling in invitedList.
     */
    private class InviteFriendsListAdapter extends ArrayAdapter<IDataItem> {

        private ArrayList<IDataItem> mItems;

        /**
         * When true, bindData takes icons through IconCache.getIcon instead of the listener-based
         * lookup.
         */
        private boolean SCROLLING = false;

        private Context mContext;

        private DownloadManager mDownloadManager;

        private BaseAdapter mGridAdapter;

        private IconCache.OnIconLoadCompleteListener mIconListener;

        private LayoutInflater mLayoutInflater;

        private Drawable mDefaultDrawable;

        /**
         * Ticked users, matched with List.contains and remove, which use UserInfo equality.
         */
        private ArrayList<UserInfo> invitedList = new ArrayList<UserInfo>();

        public InviteFriendsListAdapter(Context context,
                ArrayList<IDataItem> items, IconCache.OnIconLoadCompleteListener listener) {
            super(context, 0, items);
            mContext = context;
            mDownloadManager = DownloadManager.getInstance(mContext);
            // Turned off, so changes to the shared list redraw rows only when notifyDataSetChanged
            // is called.
            setNotifyOnChange(false);
            mItems = items;
            mIconListener = listener;
            mLayoutInflater = LayoutInflater.from(context);
            mDefaultDrawable = context.getResources().getDrawable(
                    R.drawable.ic_default);
        }

        public void setScrollState(boolean scrolling) {
            SCROLLING = scrolling;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        /**
         * Counts the same list passed to the superclass constructor, so it grows with mAppList.
         */
        public int getCount() {
            return mItems == null ? 0 : mItems.size(); // 返回实际的个数
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder vHolder;
            // Inflates a row and caches its child views in a ViewHolder tag only when no recycled
            // view is given.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(
                        R.layout.list_item_invite_friends, null);
                vHolder = new ViewHolder();
                vHolder.iconImageView = (ImageView) convertView
                        .findViewById(R.id.friend_icon_imageview);
                vHolder.userNameTextView = (TextView) convertView
                        .findViewById(R.id.friend_name_textview);
                vHolder.sexImageView = (ImageView)convertView.findViewById(R.id.friend_sex_imageview);
                vHolder.signTextView = (TextView)convertView.findViewById(R.id.friend_sign_textview);
                vHolder.selectCheckBox = (CheckBox) convertView.findViewById(R.id.friend_select_checkbox);
                convertView.setTag(vHolder);
            } else {
                vHolder = (ViewHolder) convertView.getTag();
            }
            bindData(vHolder, position);
            return convertView;
        }

        @SuppressWarnings("unchecked")
        private void bindData(final ViewHolder vHolder, final int position) {
            UserInfo info = (UserInfo) this.getItem(position);
            Drawable icon;
            // While scrolling the icon comes from IconCache.getIcon; otherwise it comes through
            // getIconCachedDrawable with the activity's icon-load listener. A null result shows
            // the default drawable.
            if (SCROLLING) {
                icon = IconCache.getIcon(getContext()
                        .getApplicationContext(), info.mIconUrl, true);
            } else {
                icon = getIconCachedDrawable(info.mIconUrl);
            }
            if (icon == null) {

                vHolder.iconImageView.setImageDrawable(mDefaultDrawable);
                mDefaultDrawable.setCallback(null);
            } else {
                vHolder.iconImageView.setImageDrawable(icon);
                icon.setCallback(null);
            }
            vHolder.userNameTextView.setText(info.mNickName);
            vHolder.signTextView.setText(info.mSign);
            // A sex value of 0 shows the male icon; any other value shows the female one.
            if(info.mSex == 0){
                vHolder.sexImageView.setImageResource(R.drawable.social_sex_man);
            }else{
                vHolder.sexImageView.setImageResource(R.drawable.social_sex_female);
            }
            // The old listener is cleared before setChecked, so restoring a recycled row's state
            // does not fire the previous row's listener and add or remove the wrong user.
            vHolder.selectCheckBox.setOnCheckedChangeListener(null);
            vHolder.selectCheckBox.setChecked(invitedList.contains(info));
            // The new listener captures this row's position and adds or removes that user from
            // invitedList.
            vHolder.selectCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        invitedList.add((UserInfo)getItem(position));
                    } else {
                        invitedList.remove((UserInfo)getItem(position));
                    }
                }
            });
        }

        private class ViewHolder {
            ImageView iconImageView;
            ImageView sexImageView;
            TextView userNameTextView;
            TextView signTextView;
            CheckBox selectCheckBox;
        }

        /**
         * A null or empty url returns null, which bindData turns into the default icon.
         */
        public Drawable getIconCachedDrawable(String url) {
            return TextUtils.isEmpty(url) ? null : IconCache.get(getContext()
                    .getApplicationContext(), url, mIconListener, true);
        }

        /**
         * Returns the live tick list itself; the invite button reads it directly.
         */
        public ArrayList<UserInfo> getCheckArrayList() {
            return invitedList;
        }
    }
}
