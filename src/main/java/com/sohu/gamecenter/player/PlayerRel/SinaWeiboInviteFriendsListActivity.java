/*
 * Loads the logged-in Sina Weibo user's friends and shows those returned by the store's friend
 * lookup in an invite list. onCreate checks the stored token, builds the views and starts
 * setupData. setupData uses the cached uid, or first fetches the uid through getUserId and caches
 * it. getUserFriends fetches one page of friends, then checkUserInstallStae posts their ids to the
 * store service and passes the parsed result to InviteFriendsListAdapter. The adapter gets this
 * activity's handler, whose messages 0 and 1 toast an invite result and refresh the list.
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
import com.sohu.gamecenter.Constants;
import com.sohu.gamecenter.R;
import com.sohu.gamecenter.api.ApiParser;
import com.sohu.gamecenter.api.RequestInfoFactory;
import com.sohu.gamecenter.model.UserCursor;
import com.sohu.gamecenter.player.model.UserInfo;
import com.sohu.gamecenter.ui.AbsEnhanceListActivity;
import com.sohu.gamecenter.util.AccessTokenKeeperSina;
import com.sohu.gamecenter.util.LogTag;
import com.sohu.imageloader.core.DisplayImageOptions;
import com.weibo.sdk.android.Oauth2AccessToken;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class SinaWeiboInviteFriendsListActivity extends AbsEnhanceListActivity {

	private Oauth2AccessToken accessToken;
	private HttpClient client;
	private TextView textempty;
	private int pageSize = 200;
	boolean loadEnds = false;
	boolean checkRepeatRequest = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_invite_fans);
		initImageUtil();
		// Without a valid stored token the activity toasts and finishes before any view or request
		// is set up.
		boolean validated = checkSSO();
		if (!validated) {
			Toast.makeText(this, "验证失败", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		setupViews();
		setupData();
		changeContentViewState(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mListAdapter != null) {
			mListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void initImageUtil() {
		// Empty URLs show the app default icon and loading images show the user default icon;
		// images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_app_default).showStubImage(R.drawable.user_icon_default).cacheInMemory(true).cacheOnDisc(true).build();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mListAdapter != null) {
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
		mListAdapter = new InviteFriendsListAdapter(this, imageLoader, handler, options);
		mListView.setAdapter(mListAdapter);
	}

	private void initTopview() {
		((ViewStub) findViewById(R.id.title_bar_viewstub)).inflate();// 顶部标题
		((TextView) findViewById(android.R.id.title)).setText(R.string.sina_invited_friend);
		View backBtn = findViewById(R.id.title_left_button);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button mOkBtn = (Button) findViewById(R.id.invite_btn);
		mOkBtn.setVisibility(View.VISIBLE);
		textempty = (TextView) findViewById(R.id.weibo_friend_empty);
	}

	@Override
	protected void setupData() {
		// A stored uid of 0 means no uid is cached, so it is fetched first; that fetch then calls
		// getUserFriends itself.
		Long uid = AccessTokenKeeperSina.readUid(this);
		if (uid.longValue() != 0L) {
			getUserFriends(uid, pageSize, 1);
		} else {
			getUserId(accessToken.getToken());
		}
	}

	/**
	 * Two flags gate requests. Once one response parses, loadEnds stops all further loads.
	 * checkRepeatRequest is cleared before sending and set again in onFinish, so a call made while
	 * a request is pending does nothing. When loadEnds is set, a call only ends the list's loading
	 * state.
	 */
	private void getUserFriends(Long uid, int pageSize, int begin) {
		if (!loadEnds) {
			if (checkRepeatRequest) {
				checkRepeatRequest = false;
				client = HttpClient.getInstance(getApplicationContext());
				// The single request asks for up to pageSize (200) friends starting at 1.
				String friendsListUrl = Constants.getFriendsUrl(uid, accessToken.getToken(), pageSize, begin);
				client.get(this, friendsListUrl, new AsyncHttpResponseHandler() {
					@Override
					public void onFinish() {
						super.onFinish();
						checkRepeatRequest = true;
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						LogTag.showTAG_e("tag", error.toString() + "---" + content);
						changeContentViewState(false);
						mListView.onLoadFinish(true);
					}

					@Override
					public void onSuccess(Object content) {
						super.onSuccess(content);
						LogTag.showTAG_e(toString(), content.toString());
						UserCursor weiboFriends = ApiParser.getSinaWeiBoFriends(content.toString());
						if (weiboFriends != null) {
							mListView.onLoadFinish(true);
							// true 代表已经加载完全
							loadEnds = true;
							checkUserInstallStae(weiboFriends.userList);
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
	 * Uses the client field set by getUserFriends, so it must run after a friends request. A
	 * non-empty list is posted to the store's getfriend endpoint together with the stored uid. On
	 * success the parsed list replaces the adapter data, and onFinish clears the loading state
	 * whatever the outcome. An empty or null list shows the empty text and hides the list instead.
	 */
	public void checkUserInstallStae(final ArrayList<UserInfo> userList) {
		if (userList != null && userList.size() > 0) {
			String id = AccessTokenKeeperSina.readUid(this).toString();
			String url = getResources().getString(R.string.sohu_store_service_string) + "user/account/getfriend";
			client.post(this, url, RequestInfoFactory.getWeiboFriendIDs(this, userList, id, 1), new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(Object content) {
					final ArrayList<UserInfo> weiBoinstalledFriends = ApiParser.getWeiBoInstallFriends(content.toString(),userList);// 获得已安装的列表
					((InviteFriendsListAdapter) mListAdapter).setData(weiBoinstalledFriends,0);// 更新数据
				}

				@Override
				public void onFinish() {
					changeContentViewState(false);
				}
			});
		}else {
			changeContentViewState(false);
			textempty.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}
	}

	private boolean checkSSO() {
		boolean isSSO = false;
		accessToken = AccessTokenKeeperSina.readAccessToken(this);
		// The result depends only on isSessionValid; the outcome of the class lookup does not
		// change it.
		if (accessToken.isSessionValid()) {
			try {
				Class.forName("com.weibo.sdk.android.api.WeiboAPI");
			} catch (ClassNotFoundException e) {
			}
			isSSO = true;
		}
		return isSSO;
	}

	private void getUserId(String token) {
		String url = Constants.getUidUrl(accessToken);
		// This request uses a local client, so only getUserFriends sets the client field.
		HttpClient client = HttpClient.getInstance(getApplicationContext());
		client.get(this, url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(Object content) {
				try {
					JSONObject jsonObj = new JSONObject(content.toString());
					// getLong throws if "uid" is absent. Then a stack trace is printed, the loading
					// state clears and friends never load.
					Long uid = jsonObj.getLong("uid");
					AccessTokenKeeperSina.keepUid(SinaWeiboInviteFriendsListActivity.this, uid);
					// The uid is stored before the friends request, so a later launch skips this
					// lookup.
					getUserFriends(uid, pageSize, 1);
				} catch (JSONException e) {
					e.printStackTrace();
					changeContentViewState(false);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// A failed uid lookup only clears the loading state; no friends request follows.
				changeContentViewState(false);
			}

		});
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages 0 and 1 differ only in toast text. Both refresh the adapter so any row
			// changes appear.
			switch (msg.what) {
			case 0:
				Toast.makeText(SinaWeiboInviteFriendsListActivity.this, "邀请发送成功！", Toast.LENGTH_LONG).show();
				if (mListAdapter != null) {
					mListAdapter.notifyDataSetChanged();
				}
				break;
			case 1:
				Toast.makeText(SinaWeiboInviteFriendsListActivity.this, "邀请失败！", Toast.LENGTH_LONG).show();
				if (mListAdapter != null) {
					mListAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}

		}
	};
}
