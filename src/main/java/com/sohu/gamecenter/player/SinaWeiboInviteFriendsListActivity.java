/*
 * Lists the user's Weibo friends for inviting. onCreate checks the stored Weibo token and finishes
 * if the session is invalid. setupData uses the stored uid or fetches it with getUserId, then
 * getUserFriends loads one page of friends. A parsed result goes to checkUserInstallStae, which
 * posts the friend ids to the service's getfriend endpoint and hands the merged list to
 * InviteFriendsListAdapter. The adapter reports invite results back through handler, which shows a
 * toast and refreshes the list.
 */
package com.sohu.gamecenter.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.HttpClient;
import com.sohu.gamecenter.Constants;
import com.sohu.gamecenter.R;
import com.sohu.gamecenter.api.ApiParser;
import com.sohu.gamecenter.api.RequestInfoFactory;
import com.sohu.gamecenter.model.UserCursor;
import com.sohu.gamecenter.player.model.UserInfo;
import com.sohu.gamecenter.ui.AbsEnhanceListActivity;
import com.sohu.gamecenter.util.AccessTokenKeeperSina;
import com.sohu.gamecenter.util.LogTag;
import com.weibo.sdk.android.Oauth2AccessToken;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class SinaWeiboInviteFriendsListActivity extends
        AbsEnhanceListActivity {

    /**
     * Read by checkSSO in onCreate; getUserFriends and getUserId depend on it, so it must be set
     * before setupData runs.
     */
    private Oauth2AccessToken accessToken;

    private HttpClient client;

    /**
     * Friends requested per call; only page 1 is ever requested here.
     */
    private int pageSize = 200;

    /**
     * 查询是否已经请求完毕
     */
    boolean loadEnds = false;

    /**
     * False while a friends request is in flight and reset in onFinish, so overlapping calls to
     * getUserFriends are dropped.
     */
    boolean checkRepeatRequest = true;

    private TextView textempty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_invite_fans);
        boolean ifpass = checkSSO();
        // finish() does not return from onCreate, so return explicitly after a failed check.
        if (!ifpass) {
            Toast.makeText(this, "验证失败", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // setupViews creates the adapter before setupData starts any request that fills it. The
        // content state is set to true here and again in setupViews, and to false on every
        // completion path.
        setupViews();
        setupData();
        changeContentViewState(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinds rows each time the activity returns to the foreground.
        if (mListAdapter != null) {
            mListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mListAdapter != null) {
            // Cancels the adapter's dialog if one exists when the activity is destroyed.
            if (((InviteFriendsListAdapter) mListAdapter).mDialog != null) {
                ((InviteFriendsListAdapter) mListAdapter).mDialog.cancel();
            }
        }
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        initTopview();
        changeContentViewState(true);
        // The adapter gets handler so it can post invite results back to this activity.
        mListAdapter = new InviteFriendsListAdapter(this,
                mIconLoadCompleteListener, handler);
        mListView.setAdapter(mListAdapter);
    }

    private void initTopview() {
        ViewStub title_bar_viewstub = (ViewStub) findViewById(R.id.title_bar_viewstub);
        // The title bar stub is inflated first, because android.R.id.title exists only after that.
        title_bar_viewstub.inflate();
        TextView text = (TextView) findViewById(android.R.id.title);
        text.setText(R.string.sina_invited_friend);
        View left = findViewById(R.id.title_left_button);
        left.setVisibility(View.VISIBLE);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Button invite_btn = (Button) findViewById(R.id.invite_btn);
        invite_btn.setVisibility(View.GONE);
        textempty = (TextView) findViewById(R.id.weibo_friend_empty);
    }

    @Override
    protected void setupData() {
        // A stored uid of 0 means no uid is saved, so it is fetched first with getUserId.
        Long uid = AccessTokenKeeperSina.readUid(this);
        if (uid != 0) {
            getUserFriends(uid, pageSize, 1);
        } else {
            getUserId(accessToken.getToken());
        }
    }

    /**
     * 获取我的好友
     */
    private void getUserFriends(final Long uid, int count, int page) {
        // Once a load has succeeded, later calls only end the loading indicator. A call made while
        // a request is in flight returns without doing anything.
        if (!loadEnds) {
            if (checkRepeatRequest) {
                checkRepeatRequest = false;
                // Stored in the field because checkUserInstallStae posts through the same client.
                client = HttpClient
                        .getInstance(getApplicationContext());
                String url = Constants.getFriendsUrl(uid,
                        accessToken.getToken(), count, page);
                client.get(this, url, new AsyncHttpResponseHandler() {

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        checkRepeatRequest = true;
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        LogTag.showTAG_e("tag", error.toString() + "---"
                                + content);
                        changeContentViewState(false);
                        mListView.onLoadFinish(true);
                    }

                    @Override
                    public void onSuccess(Object content) {
                        super.onSuccess(content);
                        LogTag.showTAG_e(toString(), content.toString());
                        UserCursor usercursor = ApiParser
                                .getSinaWeiBoFriends(content.toString());
                        // A parsed result marks loading as ended and moves to the install check; a
                        // null parse or a network failure stops loading and resets the content
                        // state.
                        if (usercursor != null) {
                            mListView.onLoadFinish(true);
                            loadEnds = true;

                            checkUserInstallStae(usercursor.userList);
                        } else {
                            changeContentViewState(false);
                            mListView.onLoadFinish(true);
                        }
                    }
                });
            }

        } else {
            mListView.onLoadFinish(true);
        }
    }

    /**
     * An empty or null list shows the empty-friends text and hides the list. Otherwise the friend
     * ids, the stored uid and 1 are posted; the response is merged with userList and passed to
     * setData. onFinish resets the content state after success or failure.
     */
    public void checkUserInstallStae(final ArrayList<UserInfo> userList) {
        if (userList != null && userList.size() > 0) {
            String id = AccessTokenKeeperSina.readUid(
                    SinaWeiboInviteFriendsListActivity.this).toString();
            // The endpoint is the service base URL from a string resource plus a fixed path.
            String url = getResources().getString(
                    R.string.sohu_store_service_string)+ "user/account/getfriend";
            client.post(SinaWeiboInviteFriendsListActivity.this, url,
                    RequestInfoFactory.getWeiboFriendIDs(
                            SinaWeiboInviteFriendsListActivity.this, userList,
                            id, 1), new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(Object content) {
                            ArrayList<UserInfo> AllFriends = ApiParser
                                    .getWeiBoInstallFriends(content.toString(),
                                            userList);
                            ((InviteFriendsListAdapter) mListAdapter).setData(
                                    AllFriends, 0);
                        }

                        @Override
                        public void onFinish() {
                            changeContentViewState(false);
                        }
                    });
        } else {
            changeContentViewState(false);
            textempty.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }
    }

    private boolean checkSSO() {
        boolean ifpass = false;
        accessToken = AccessTokenKeeperSina.readAccessToken(this);
        // The result depends only on whether the session is valid; a missing class is caught and
        // leaves it unchanged.
        if (accessToken.isSessionValid()) {
            try {
                Class.forName("com.weibo.sdk.android.api.WeiboAPI");
            } catch (ClassNotFoundException e) {
            }
            ifpass = true;
        }
        return ifpass;
    }

    /**
     * Fetches the uid for the stored token and saves it with keepUid, so later visits skip this
     * step; then it loads the friends. A JSON error or a failed request resets the content state.
     */
    private void getUserId(String token) {
        String getUserIdUrl = Constants.getUidUrl(accessToken);
        HttpClient client = HttpClient.getInstance(getApplicationContext());
        client.get(this, getUserIdUrl, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(Object content) {
                try {
                    JSONObject json = new JSONObject(content.toString());
                    Long uid = json.getLong("uid");
                    AccessTokenKeeperSina.keepUid(
                            SinaWeiboInviteFriendsListActivity.this, uid);
                    getUserFriends(uid, pageSize, 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                    changeContentViewState(false);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                changeContentViewState(false);
            }

        });
    }

    /**
     * Receives invite results from the adapter: what 0 means sent and 1 means failed. Both show a
     * toast and refresh the list.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                Toast.makeText(SinaWeiboInviteFriendsListActivity.this, "邀请发送成功！",
                        Toast.LENGTH_LONG).show();
                if (mListAdapter != null) {
                    mListAdapter.notifyDataSetChanged();
                }
                break;
            case 1:
                Toast.makeText(SinaWeiboInviteFriendsListActivity.this, "邀请失败！",
                        Toast.LENGTH_LONG).show();
                if (mListAdapter != null) {
                    mListAdapter.notifyDataSetChanged();
                }
            default:
                break;
            }

        }
    };

}
