/*
 * Lists the current user's fun-list entries one page at a time, lets the user tick some of them,
 * and sends them an invite for the game id passed in the intent. Results from both requests come
 * back through onCacheSuccess and onCacheFailed, keyed by the two CACHE_ ids. The fetched users
 * are split into mAppList, which the adapter displays, and mPreLoadAppList, which is held back so
 * the next page can be shown before the network answers. The invite button opens
 * InviteFriendsEditMessageActivity, and its result starts the send request with the checked users
 * and the returned message.
 */
package com.sohu.gamecenter.player.PlayerRel;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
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
import com.sohu.gamecenter.model.IDataItem;
import com.sohu.gamecenter.player.PersonalInfo.SelfInfoActivity;
import com.sohu.gamecenter.player.PersonalInfo.UserInfoActivity;
import com.sohu.gamecenter.player.PersonalInfo.UserInfoUtil;
import com.sohu.gamecenter.player.model.UserInfo;
import com.sohu.gamecenter.ui.AbsEnhanceListActivity;
import com.sohu.gamecenter.ui.dialog.WaitDialog;
import com.sohu.gamecenter.ui.dialog.WarnDialog;
import com.sohu.gamecenter.util.GlobalUtil;
import com.sohu.gamecenter.util.NetworkUtil;
import com.sohu.imageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 邀请我的好友页面
 */
public final class InviteFriendsListActivity extends AbsEnhanceListActivity {
    /**
     * Notify ids passed to mCacheManager.register; the callbacks switch on them to tell the list
     * response from the send response.
     */
    private static final int CACHE_USER_FUN_LIST = 0;
    private static final int CACHE_SEND_INVITE_MESSAGE = 1;
    
    /**
     * Request code for the message editor; onActivityResult only acts on this code with RESULT_OK.
     */
    private static final int REQUEST_INVITE_MESSAGE = 0;
    
    
    /**
     * Set once a list response leaves nothing preloaded; after that setupData and setupAppListData
     * do nothing.
     */
    private boolean mReachEnd;
    private boolean mListLoaded;
    /**
     * Offset for the next list request, equal to the number of users received so far, both shown
     * and preloaded.
     */
    private int mStartIndex;
    private int mPageSize;
    private InviteFriendsListAdapter mInviteFriendsListAdapter;
    /**
     * Shown rows; the adapter keeps this same list, so code here mutates it directly and then
     * calls notifyDataSetChanged.
     */
    private ArrayList<IDataItem> mAppList;
    /**
     * Users already fetched but not yet shown, moved into mAppList by the next setupData call.
     */
    private ArrayList<IDataItem> mPreLoadAppList;
    /**
     * Preload count taken in setupData before moving items; onCacheSuccess reads it to decide how
     * many new users fill the current page.
     */
    private int mPreLoadSize = 0;
    private UserInfo userInfo;
    private Button mOkBtn;
    private int mGameId;
    private WaitDialog mDialog;
    private int mUserId;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_invite_fans);
        
        // The game id comes from the launching intent on first creation and from saved state after
        // recreation, defaulting to 0 when the extra is absent.
        if (savedInstanceState == null) {
            mGameId = getIntent().getIntExtra("extra_cid", 0);
        } else {
            mGameId = savedInstanceState.getInt("extra_cid");
        }
        
        userInfo = UserInfoUtil.getUserInfo(this);
        mPageSize = getPageSize();
        // Both lists must exist before setupViews, because the adapter is built around mAppList,
        // and userInfo must be set before setupData builds a request from its id.
        mAppList = new ArrayList<IDataItem>();
        mPreLoadAppList = new ArrayList<IDataItem>();
        
        setupViews();
        
        setupData();
        
        changeContentViewState(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // Redraws rows on return, for example after coming back from a profile page.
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
        // Keeps the game id across recreation so onCreate can restore it.
        outState.putInt("extra_cid", mGameId);
    }
    
    @Override
    protected void setupViews() {
        super.setupViews();
        mDialog = new WaitDialog(this);
        mDialog.setMessage(R.string.dialog_sending_message);
        mDialog.setProgressVisibility(true);
        
        ViewStub viewstub = (ViewStub) findViewById(R.id.title_bar_viewstub);
        viewstub.inflate();
        
        TextView titleTextView = (TextView)findViewById(android.R.id.title);
        titleTextView.setText("邀请朋友一起玩");
        
        View backBtn = findViewById(R.id.title_left_button);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        mOkBtn = (Button) findViewById(R.id.invite_btn);
        mOkBtn.setVisibility(View.VISIBLE);
        mOkBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // An empty selection only shows a warning dialog; a non-empty one opens the
                // message editor, and the send itself waits for onActivityResult.
                if (mInviteFriendsListAdapter != null) {
                    ArrayList<UserInfo> itemList = mInviteFriendsListAdapter.getCheckArrayList();
                    if (itemList.size() > 0) {
                        Intent intentMessageName = new Intent(InviteFriendsListActivity.this,InviteFriendsEditMessageActivity.class);
                        startActivityForResult(intentMessageName, REQUEST_INVITE_MESSAGE);
                        
                    }else {
                        final WarnDialog warnDialog = new WarnDialog(InviteFriendsListActivity.this);
                        warnDialog.setIcon(R.drawable.ic_dialog_exclamation);
                        warnDialog.setTitle(R.string.invite_warn_dialog_title);
                        warnDialog.setMessage(R.string.invite_warn_dialog_content);
                        warnDialog.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                            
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
        
        mInviteFriendsListAdapter = new InviteFriendsListAdapter(this, mAppList, imageLoader);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows with an id of 0 or less do nothing; the current user's own row opens
                // SelfInfoActivity, any other opens UserInfoActivity with the id and nickname.
                UserInfo item = (UserInfo)mInviteFriendsListAdapter.getItem(position);
                if (item.mId > 0) {
                    if (item.mId == userInfo.mId) {
                        Intent activityIntent = new Intent(InviteFriendsListActivity.this, SelfInfoActivity.class);
                        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(activityIntent);
                    }else {
                        Intent activityIntent = new Intent(InviteFriendsListActivity.this, UserInfoActivity.class);
                        activityIntent.putExtra("userId", item.mId);
                        activityIntent.putExtra("userName", item.mNickName);
                        startActivity(activityIntent);
                    }
                }
            }
        });
        mListView.setAdapter(mInviteFriendsListAdapter);
        changeContentViewState(true);
    }
    
    /**
     * 先把预加载的数据移入列表，再请求下一批数据。
     */
    @Override
    protected void setupData() {
        // Example with a page size of 10 and 10 preloaded: start is 10, the ten preloaded users
        // are appended, each is then removed from the preload list by object, and a new request is
        // sent. With 4 preloaded, all 4 are appended and the request must fill the other 6.
        if (!mReachEnd) {
            mPageSize = getPageSize();
            int start = mAppList.size();
            mPreLoadSize = mPreLoadAppList.size();
            
            // Without a network the preload stays put, so it is not shown while the following
            // request is expected to fail.
            if (mPreLoadSize > 0 && NetworkUtil.isNetworkAvailable(this)) {
                if (mPreLoadSize < mPageSize) {
                    mAppList.addAll(mPreLoadAppList);
                    mPreLoadAppList.clear();
                    mInviteFriendsListAdapter.notifyDataSetChanged();
                } else {
                    for (int i = 0; i < mPageSize; i++) {
                        mAppList.add(mPreLoadAppList.get(i));
                    }
                    
                    for (int j = 0; j < mPageSize; j++) {
                        mPreLoadAppList.remove(mAppList.get(start + j));
                    }
                    
                    mInviteFriendsListAdapter.notifyDataSetChanged();
                }
            }
            
            // A request is sent even when the preload was moved, so a page stays ready ahead of
            // the user.
            setupAppListData();
        }
    }
    
    protected void setupAppListData() {
        if (!mReachEnd) {
            // The first request asks for two pages (20 when the page size is 10): one to show and
            // one to preload; later requests ask for one page.
            int request_num = mPageSize;
            if (mStartIndex == 0) {
                request_num = mPageSize * 2;
            }
            // The current user's id is passed as both user arguments of the request.
            RequestInfo requestInfo = RequestInfoFactory.getFunListRequest(this, userInfo.mId, userInfo.mId, mStartIndex, request_num);
            mCacheManager.register(CACHE_USER_FUN_LIST, requestInfo, this);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case REQUEST_INVITE_MESSAGE:
            if (resultCode == Activity.RESULT_OK) {
                String message = "";
                // The checked users are read from the adapter at this point, so the send uses the
                // selection as it stands when the editor returns.
                ArrayList<UserInfo> itemList = mInviteFriendsListAdapter.getCheckArrayList();
                if (data != null && data.getExtras() != null) {
                    // The message stays an empty string when the editor returns no extras.
                    message = (String) data.getExtras().get("message");
                }
                mDialog.showProgress();
                RequestInfo requestInfoSendMessage = RequestInfoFactory.sendInviteMessage(this, mGameId, itemList, message);
                mCacheManager.register(CACHE_SEND_INVITE_MESSAGE, requestInfoSendMessage, this);
                // Disabled to block a second send while one is in flight; onCacheFailed enables it
                // again.
                mOkBtn.setEnabled(false);
            }
            break;
        }
    }

    @Override
    public void onCacheSuccess(int notifyID, RequestInfo requestInfo, Object response) {
        switch (notifyID) {
        case CACHE_USER_FUN_LIST:
            ArrayList<UserInfo> funsList = ApiParser.getFunList((String) response,this);
            
            // First response: up to one page is shown and any rest goes to the preload list. With
            // a page size of 10 and 20 users, 10 are shown and 10 preloaded; with 7 users all 7
            // are shown and nothing is preloaded, which ends the list below.
            if (mAppList.size() == 0) {
                changeContentViewState(false);
                if (funsList.size() <= mPageSize) {
                    mAppList.addAll(funsList);
                } else {
                    for (int i = 0; i < mPageSize; i++) {
                        mAppList.add(funsList.get(i));
                    }
                    
                    for (int j = mPageSize; j < funsList.size(); j++) {
                        mPreLoadAppList.add(funsList.get(j));
                    }
                }
                
                mInviteFriendsListAdapter.notifyDataSetChanged();
            } else if (funsList != null && funsList.size() > 0){
                // mPreLoadSize is the count setupData moved into the list. If it already filled a
                // page, everything new is preloaded; otherwise the new users first top the page up
                // to the page size and the rest are preloaded, e.g. 4 moved and 10 received gives
                // 6 shown and 4 preloaded.
                if (mPreLoadSize >= mPageSize) {
                    mPreLoadAppList.addAll(funsList);
                } else if (funsList.size() >= (mPageSize - mPreLoadSize)){
                    for (int i = 0; i < (mPageSize - mPreLoadSize); i++) {
                        mAppList.add(funsList.get(i));
                    }
                    
                    for (int j = (mPageSize - mPreLoadSize); j < funsList.size(); j++) {
                        mPreLoadAppList.add(funsList.get(j));
                    }
                } else {
                    mAppList.addAll(funsList);
                }
                
                mInviteFriendsListAdapter.notifyDataSetChanged();
                mListView.onLoadComplete();
            }
            
            // getCount is mAppList's size here, so the offset counts every user received. Example:
            // after the first 20-user response it is 10 + 10 = 20.
            mStartIndex = mInviteFriendsListAdapter.getCount() + mPreLoadAppList.size();
            // An empty preload after a response means the server returned too few users to fill
            // ahead, so no further pages are requested and the list is told it has finished.
            if (funsList == null || mPreLoadAppList.size() == 0) {
                mReachEnd = true;
                mListView.onLoadFinish(true);
            }
            break;
        case CACHE_SEND_INVITE_MESSAGE:
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            GlobalUtil.longToast(this, R.string.toast_feedback_success, getResources().getDrawable(R.drawable.ic_yes));
            // The page closes 3000 ms after the success toast, giving the toast time to be seen
            // first.
            new Handler().postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    finish();
                }
            }, 3000);
            break;
        default:
            super.onCacheSuccess(notifyID, requestInfo, response);
            break;
        }
    }

    @Override
    public void onCacheFailed(int notifyID, RequestInfo requestInfo, CacheException error) {
        // Any failure, for either request, resets the content view state that onCreate set.
        changeContentViewState(false);
        
        if (notifyID == CACHE_USER_FUN_LIST) {
            // For this error code the list completes normally while preloaded users remain and
            // otherwise finishes; other errors show an inline load error once paging has begun,
            // and fall back to the base handling on the first request.
            if (error.getErrorCode() == 30002) {
                if (mPreLoadAppList.size() != 0) {
                    mListView.onLoadComplete();
                }
                else {
                    mListView.onLoadFinish();
                }
            } else {
                if (mStartIndex > 0) {
                    mListView.onLoadError();
                } else {
                    super.onCacheFailed(notifyID, requestInfo, error);
                }
            }
        } else if(notifyID == CACHE_SEND_INVITE_MESSAGE){
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            // The selection is kept and the button re-enabled, so the user can send again without
            // re-checking rows.
            GlobalUtil.longToast(this, R.string.invite_faild, getResources().getDrawable(R.drawable.ic_no));
            mOkBtn.setEnabled(true);
        }  else {
            super.onCacheFailed(notifyID, requestInfo, error);
        }
    }
    
    
    /**
     * Adapter over the shared user list that also holds the set of checked users, independent of
     * which row views are currently bound.
     */
    private class InviteFriendsListAdapter extends ArrayAdapter<IDataItem>  {
        
        private Context mContext;
        private ArrayList<IDataItem> mItems;
        private LayoutInflater mLayoutInflater;
        private BaseAdapter mGridAdapter;
        
        private ImageLoader imageLoader;
        private Drawable mDefaultDrawable;
        private DownloadManager mDownloadManager;
        
        private boolean SCROLLING = false;
        private ArrayList<UserInfo> invitedList = new ArrayList<UserInfo>();
        
        public InviteFriendsListAdapter(
                Context context,
                ArrayList<IDataItem> items,
                ImageLoader imageLoader)
        {
            // Passes the caller's list to ArrayAdapter, so items added to mAppList become visible
            // after a notify without a copy.
            super(context, 0, items);
            mContext = context;
            mDownloadManager = DownloadManager.getInstance(mContext);
            // Auto-notify is off, so every change to the list is followed by an explicit
            // notifyDataSetChanged from the activity.
            setNotifyOnChange(false);
            mItems = items;
            
            this.imageLoader = imageLoader;
            
            mLayoutInflater = LayoutInflater.from(context);
            mDefaultDrawable = context.getResources().getDrawable(R.drawable.ic_default);
        }
        
        public void setScrollState(boolean scroll) {
            SCROLLING = scroll;
        }
        
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
        
        @Override
        public int getCount() {
            
            // Counts mItems, which is mAppList, so the count tracks the activity's list; a null
            // list gives 0.
            return mItems == null ? 0 : mItems.size();
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vHolder;
            // Rows are recycled: a new view is inflated and its children cached in a ViewHolder
            // tag only when no old view is offered.
            if (convertView == null) {
                convertView =  mLayoutInflater.inflate(R.layout.list_item_invite_friends, null);
                vHolder = new ViewHolder();
                vHolder.iconImageView = (ImageView)convertView.findViewById(R.id.friend_icon_imageview);
                vHolder.userNameTextView = (TextView)convertView.findViewById(R.id.friend_name_textview);
                vHolder.sexImageView = (ImageView)convertView.findViewById(R.id.friend_sex_imageview);
                vHolder.signTextView = (TextView)convertView.findViewById(R.id.friend_sign_textview);
                vHolder.selectCheckBox = (CheckBox)convertView.findViewById(R.id.friend_select_checkbox);
                convertView.setTag(vHolder);
            } else
                vHolder = (ViewHolder) convertView.getTag();
            
            bindData(vHolder, position);
            
            return convertView;
        }

        private void bindData(ViewHolder vHolder, final int position) {
            final UserInfo info = (UserInfo)getItem(position);
            
            imageLoader.displayImage(info.mIconUrl, vHolder.iconImageView);
            
            vHolder.userNameTextView.setText(info.mNickName);
            vHolder.signTextView.setText(info.mSign);
            // A sex value of 0 shows the male icon; any other value shows the female icon.
            if(info.mSex == 0) {
                vHolder.sexImageView.setImageResource(R.drawable.social_sex_man);
            } else {
                vHolder.sexImageView.setImageResource(R.drawable.social_sex_female);
            }
            
            // The listener is cleared before setting the checked state, otherwise a recycled row's
            // old listener would fire and add or remove the user it was bound to before.
            vHolder.selectCheckBox.setOnCheckedChangeListener(null);
            // The check state comes from invitedList, matched with the user's equals, so ticks
            // survive scrolling and row reuse.
            vHolder.selectCheckBox.setChecked(invitedList.contains(info));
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
        
        public ArrayList<UserInfo> getCheckArrayList(){
            // Returns the adapter's own list, not a copy, so callers see later check changes.
            return invitedList;
        }
        
        private class ViewHolder {
            ImageView iconImageView;
            TextView userNameTextView;
            ImageView sexImageView;
            TextView signTextView;
            CheckBox selectCheckBox;
        }
        
    }

}
