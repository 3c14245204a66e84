/*
 * Shows the signed-in user's Tencent Weibo friends so they can be invited, using a token kept in
 * shared preferences. onCreate first rebuilds that token and closes the screen if it is missing,
 * then builds the list and asks for the friend list. That answer is parsed, and the friend IDs are
 * posted to the store service to mark which friends have an account; only this second answer fills
 * the adapter. The adapter reports each invite back through handler, which shows a toast and
 * redraws the rows.
 */
package com.sohu.gamecenter.player.PlayerRel;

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
import com.sohu.gamecenter.R;
import com.sohu.gamecenter.api.ApiParser;
import com.sohu.gamecenter.api.RequestInfoFactory;
import com.sohu.gamecenter.model.UserCursor;
import com.sohu.gamecenter.player.model.UserInfo;
import com.sohu.gamecenter.ui.AbsEnhanceListActivity;
import com.sohu.gamecenter.util.LogTag;
import com.sohu.gamecenter.util.WeiboTencentUtil;
import com.sohu.imageloader.core.DisplayImageOptions;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;

import java.util.ArrayList;

public final class TencentWeiboInviteFriendsListActivity extends
		AbsEnhanceListActivity {

	private TextView textempty;
	/**
	 * Paging state for the friend request. setupData creates one only when it is null, and each
	 * successful answer replaces it with the parsed result, which may be null.
	 */
	private UserCursor cursor;
	/**
	 * Built in checkAuthor2 before any view exists. setupViews hands it to the adapter and
	 * setupData sends it with the friend request; its openID is the user ID sent in
	 * checkUserInstallStae.
	 */
	private WeiboToken readAccessToken;
	private WeiboTencentUtil weiboUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_invite_fans);
		initImageUtil();

		weiboUtil = new WeiboTencentUtil();
		// Must run before setupViews, which uses readAccessToken. When it has called finish(), the
		// check below skips building views and starting the request.
		checkAuthor2();
		if (isFinishing()) {
			return;
		}

		setupViews();
	}

	private void checkAuthor2() {
		try {
			// 解析存储的参数
			readAccessToken = new WeiboToken();
			readAccessToken.accessToken = Util.getSharePersistent(this,"ACCESS_TOKEN");
			try{
				// EXPIRES_IN may be stored as a long or as text. If reading a long throws, the
				// text form is parsed, and if that also fails the outer catch closes the screen.
				readAccessToken.expiresIn = Util.getSharePersistentLong(this,"EXPIRES_IN");
			}catch(Exception e){
				readAccessToken.expiresIn = Long.parseLong(Util.getSharePersistent(this,"EXPIRES_IN"));
			}
			readAccessToken.openID = Util.getSharePersistent(this,"OPEN_ID");
			readAccessToken.refreshToken = Util.getSharePersistent(this,"REFRESH_TOKEN");
			readAccessToken.omasKey = Util.getSharePersistent(this,"CLIENT_ID");

			// An empty stored token closes the screen. finish() only schedules the close, so
			// onCreate returns after it.
			if ("".equals(readAccessToken.accessToken)) {
				finish();
			}
		} catch (Exception e) {
			finish();
		}
	}

	@Override
	protected void initImageUtil() {
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_app_default)
				.showStubImage(R.drawable.user_icon_default).cacheInMemory(true)
				.cacheOnDisc(true).build();
	}

	@Override
	protected void setupViews() {
		super.setupViews();

		initTopview();

		// Shows the loading state. It is turned off only by a failed or empty friend answer, or by
		// the end of the install check.
		this.changeContentViewState(true);
		mListAdapter = new InviteFriendsListAdapter(this, imageLoader, handler,
				options);
		mListView.setAdapter(mListAdapter);
		((InviteFriendsListAdapter)mListAdapter).setToken(readAccessToken);
		setupData();
	}

	private void initTopview() {
		((ViewStub) findViewById(R.id.title_bar_viewstub)).inflate();
		((TextView) findViewById(android.R.id.title))
				.setText(R.string.tencent_invited_friend);
		View backBtn = findViewById(R.id.title_left_button);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		((Button) findViewById(R.id.invite_btn)).setVisibility(View.GONE);
		
		// Empty-state text, shown in place of the list when the friend answer fails, parses to no
		// list, or the list is empty.
		textempty = (TextView) findViewById(R.id.weibo_friend_empty);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mListAdapter != null){
			// Cancels a dialog the adapter may still have open, so it does not outlive the
			// activity's window.
			if(((InviteFriendsListAdapter)mListAdapter).mDialog != null){
				((InviteFriendsListAdapter)mListAdapter).mDialog.cancel();
			}
		}
	}

	@Override
	protected void setupData() {
		if (cursor == null) {
			cursor = new UserCursor();
		}
		weiboUtil.getTecentFriendList(readAccessToken, this,asyncHttpResponseHandler, cursor);
	}

	AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(Object content) {
			LogTag.showTAG_e("weibo util", content);
			// The parsed result replaces the cursor. A null cursor or a null user list leads to
			// the empty state below instead of the install check.
			cursor = ApiParser.getTencentWeiBoFriends(content.toString());
			if(cursor != null && cursor.userList != null){
				checkUserInstallStae(cursor.userList);
				// Rows are not set here; they arrive when the install check answers.
				TencentWeiboInviteFriendsListActivity.this.mListView.onLoadComplete();
			}else{
				textempty.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				TencentWeiboInviteFriendsListActivity.this.mListView.onLoadFinish(true);
				TencentWeiboInviteFriendsListActivity.this.changeContentViewState(false);
			}
		}
		@Override
		public void onFailure(Throwable error) {
			super.onFailure(error);
			LogTag.showTAG_e("weibo util", error.toString());
			textempty.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			TencentWeiboInviteFriendsListActivity.this.mListView.onLoadFinish(true);
			TencentWeiboInviteFriendsListActivity.this.changeContentViewState(false);
		}
	};
	
	private void checkUserInstallStae(final ArrayList<UserInfo> userList) {
		// An empty friend list or a missing token skips the post and shows the empty state at
		// once. Loading is turned off here, since no onFinish will run.
		if (userList != null && userList.size()>0 && readAccessToken != null) {
			String readUid = readAccessToken.openID;
			String url = getResources().getString(R.string.sohu_store_service_string)+"user/account/getfriend";
			HttpClient client = HttpClient.getInstance(this);
			// onFinish turns off loading whether the post succeeds or fails. Only onSuccess fills
			// the adapter, with the friends matched against the server answer.
			client.post(this,url, RequestInfoFactory.getWeiboFriendIDs(this,userList, readUid, 2),new AsyncHttpResponseHandler(){
				@Override
				public void onSuccess(Object content) {
					ArrayList<UserInfo> weiboInfos = ApiParser.getWeiBoInstallFriends(
							content.toString(), userList);
					((InviteFriendsListAdapter)mListAdapter).setData(weiboInfos, 1);
				}
				@Override
				public void onFinish() {
					TencentWeiboInviteFriendsListActivity.this.changeContentViewState(false);
				}
			});
		}else{
			changeContentViewState(false);
			textempty.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * what 0 means the invite succeeded and 1 means it failed. Both refresh the list so row state
	 * follows the result.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(TencentWeiboInviteFriendsListActivity.this, "邀请发送成功！", Toast.LENGTH_LONG).show();
				if(mListAdapter != null){
					mListAdapter.notifyDataSetChanged();
				}
				break;
			case 1:
				Toast.makeText(TencentWeiboInviteFriendsListActivity.this, "邀请失败！", Toast.LENGTH_LONG).show();
				if(mListAdapter != null){
					mListAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	};
}
