/*
 * Shows the user's Tencent Weibo friends so they can be invited. onCreate rebuilds a token from
 * values saved with the SDK's Util and hands it and the Handler to an InviteFriendsListAdapter.
 * setupData then requests the friend list through WeiboTencentUtil. When that list arrives,
 * checkUserInstallStae posts the friend IDs to the store service and gives the parsed reply to the
 * adapter. The adapter reports each invite's result back through the Handler's messages 0 and 1.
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
import com.sohu.gamecenter.R;
import com.sohu.gamecenter.api.ApiParser;
import com.sohu.gamecenter.api.RequestInfoFactory;
import com.sohu.gamecenter.model.UserCursor;
import com.sohu.gamecenter.player.model.UserInfo;
import com.sohu.gamecenter.ui.AbsEnhanceListActivity;
import com.sohu.gamecenter.util.LogTag;
import com.sohu.gamecenter.util.WeiboTencentUtil;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;

import java.util.ArrayList;

public final class TencentWeiboInviteFriendsListActivity extends AbsEnhanceListActivity{

	/**
	 * Built by checkAuthor2 before setupViews runs, because setupViews passes it to the adapter
	 * and setupData uses it for the friend-list request.
	 */
	private WeiboToken readAccessToken;
	
	/**
	 * Created empty on the first setupData call, then replaced by the parsed friend-list reply.
	 */
	private UserCursor cursor;

	private WeiboTencentUtil weiboUtil;
	
	private TextView textempty;
	
	/**
	 * Runs on the main thread, so the toast and the list refresh are safe even when the adapter
	 * posts from elsewhere; what values other than 0 and 1 are simply ignored.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			
			case 0:
				Toast.makeText(TencentWeiboInviteFriendsListActivity.this,"邀请发送成功！",Toast.LENGTH_LONG).show();
				if (mListAdapter != null) {
					mListAdapter.notifyDataSetChanged();
				}
			break;
			case 1:
				Toast.makeText(TencentWeiboInviteFriendsListActivity.this,"邀请失败！",Toast.LENGTH_LONG).show();
				if (mListAdapter != null) {
					mListAdapter.notifyDataSetChanged();
				}
			break;
			
			}
		};
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_invite_fans);
		
		
		weiboUtil= new WeiboTencentUtil();
		checkAuthor2();
		setupViews();
	}
	private void checkAuthor2() {
		try {
			readAccessToken = new WeiboToken();
			// The expiry is read as a long first and, if that throws, parsed from the saved string
			// form, so either storage form works.
			readAccessToken.accessToken = Util.getSharePersistent(this,"ACCESS_TOKEN");
			try {
				readAccessToken.expiresIn = Util.getSharePersistentLong(this,"EXPIRES_IN");
			} catch (Exception e) {
				readAccessToken.expiresIn = Long.parseLong(Util.getSharePersistent(this, "EXPIRES_IN"));
			}
			readAccessToken.openID = Util.getSharePersistent(this, "OPEN_ID");
			readAccessToken.refreshToken = Util.getSharePersistent(this,"REFRESH_TOKEN");
			readAccessToken.omasKey = Util.getSharePersistent(this, "CLIENT_ID");
			long expiresIn_time = Util.getSharePersistentLong(this,"expiresIn_time");
			// Records the first time a non-empty token is seen, only while no timestamp has been
			// saved yet (stored value 0).
			if (0 == expiresIn_time	&& !"".equals(readAccessToken.accessToken)) {
				Util.saveSharePersistent(this, "expiresIn_time",System.currentTimeMillis());
			}
			// An empty token, or any exception above, closes the screen; finish() does not return
			// from onCreate, so setupViews still runs afterwards.
			if ("".equals(readAccessToken.accessToken)) {
				this.finish();
			}
		} catch (Exception e) {
			this.finish();
		}
	}
	
	protected void setupViews() {
		super.setupViews();
		initTopview();
		changeContentViewState(true);
		// The adapter gets the Handler so it can report each invite's outcome back as message 0 or
		// 1.
		mListAdapter = new InviteFriendsListAdapter(this, mIconLoadCompleteListener, handler);
		mListView.setAdapter(mListAdapter);
		((InviteFriendsListAdapter) mListAdapter).setToken(readAccessToken);
		setupData();
	}
	
	private void initTopview(){
		ViewStub viewStub =(ViewStub)this.findViewById(R.id.title_bar_viewstub);
		// The title bar only exists after the stub is inflated, so the findViewById calls below
		// depend on this step.
		viewStub.inflate();
		TextView title = (TextView) findViewById(android.R.id.title);
		title.setText(R.string.tencent_invited_friend	);
		View backBtn = findViewById(R.id.title_left_button);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			     TencentWeiboInviteFriendsListActivity.this.finish();
			}
		});
		Button more = (Button) findViewById(R.id.invite_btn);
		more.setVisibility(View.GONE);
		
		textempty = (TextView)findViewById(R.id.weibo_friend_empty);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mListAdapter != null) {
			// Cancels any dialog the adapter still has open, so it does not outlive the activity.
			if (((InviteFriendsListAdapter) mListAdapter).mDialog != null) {
				((InviteFriendsListAdapter) mListAdapter).mDialog.cancel();
			}
		}
	}
	
	
	AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {

		public void onSuccess(Object content) {
			LogTag.showTAG_e("weibo util", content);
			cursor = ApiParser.getTencentWeiBoFriends(content.toString());
			// A reply that parses to no cursor or to no user list is treated like a failure: the
			// empty text replaces the list.
			if(cursor!=null&&cursor.userList!=null){
				// Stops the list's loading indicator at once, while the install check keeps the
				// content in its loading state until its own onFinish.
				checkUserInstallStae(cursor.userList);
				mListView.onLoadComplete();
			}else{
				textempty.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				mListView.onLoadFinish(true);
				changeContentViewState(false);
			}
			
		}
		public void onFailure(Throwable error) {
			super.onFailure(error);
			LogTag.showTAG_e("weibo util", error.toString());
			textempty.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			TencentWeiboInviteFriendsListActivity.this.mListView.onLoadFinish(true);
			TencentWeiboInviteFriendsListActivity.this.changeContentViewState(false);
		}
		};

	@Override
	protected void setupData() {
		if (cursor == null) {
			cursor = new UserCursor();
		}
		weiboUtil.getTecentFriendList(readAccessToken, this, asyncHttpResponseHandler, cursor);
	}

	private void checkUserInstallStae(final ArrayList<UserInfo> userList) {
		// Also covers an empty list that parsed successfully, which skips the server call.
		if (userList == null||userList.size()<=0||this.readAccessToken==null) {
			changeContentViewState(false);
			textempty.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			return;
		}
		
		final String readUid = readAccessToken.openID;
		String url = getResources().getString(R.string.sohu_store_service_string) + "user/account/getfriend";
		HttpClient client = HttpClient.getInstance(this);
		// Sends the friends' IDs, the user's openID and the constant 2 to the store service, which
		// reports which friends have the app installed.
		client.post(this, url, RequestInfoFactory.getWeiboFriendIDs(this,userList,readUid, 2), new AsyncHttpResponseHandler() {

			public void onSuccess(Object content) {
				// The parse takes the original userList together with the reply to produce the
				// list that is shown, which is handed to the adapter with mode 1.
				final ArrayList<UserInfo> listTemp = ApiParser.getWeiBoInstallFriends(content.toString(),userList);
				((InviteFriendsListAdapter) mListAdapter).setData(listTemp, 1);
			}

			// Runs after success and after failure, so the loading state always ends.
			public void onFinish() {
				changeContentViewState(false);
			}
		});
	}
}
