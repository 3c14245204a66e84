/*
 * Shows a list of friends where each row either toggles a follow state (users with the app
 * installed) or posts an invitation to Sina or Tencent Weibo (everyone else). getView reuses rows
 * through ViewHolder, and bindData attaches fresh click listeners to each row. Invitations share
 * one WaitDialog, shown by the send methods. cancleDialog ends every invitation request: it sends
 * what=0 (success) or what=1 (failure) to the caller's Handler and dismisses the dialog. setData
 * supplies rows and the service type; setToken must come before a Tencent invite.
 */
package com.sohu.gamecenter.player.PlayerRel;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.HttpClient;
import com.sohu.gamecenter.Constants;
import com.sohu.gamecenter.R;
import com.sohu.gamecenter.api.RequestInfoFactory;
import com.sohu.gamecenter.cache.RequestInfo;
import com.sohu.gamecenter.player.PersonalInfo.UserInfoUtil;
import com.sohu.gamecenter.player.model.UserInfo;
import com.sohu.gamecenter.ui.dialog.WaitDialog;
import com.sohu.gamecenter.util.AccessTokenKeeperSina;
import com.sohu.gamecenter.util.GlobalUtil;
import com.sohu.gamecenter.util.NetUtil;
import com.sohu.gamecenter.util.WeiboTencentUtil;
import com.sohu.imageloader.core.DisplayImageOptions;
import com.sohu.imageloader.core.ImageLoader;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteFriendsListAdapter extends BaseAdapter{

	private Activity mContext;
	private Drawable mDefaultDrawable;
	private ImageLoader imageLoader;
	private ArrayList<UserInfo> friends;
	public WaitDialog mDialog;
	private WeiboTencentUtil weiboUtil;
	private LayoutInflater inflater;
	private WeiboToken weiboToken;
	private DisplayImageOptions options;
	private UserInfo userInfo;
	/**
	 * 0 sends invitations through Sina, and any other value through Tencent. Set by setData and
	 * read by every row.
	 */
	private int weiboType;
	/**
	 * Receives the result of each invitation from cancleDialog, so it must be non-null before any
	 * invite completes.
	 */
	private Handler handler;
	private boolean SCROLLING = false;
	
	public InviteFriendsListAdapter(Activity ect, ImageLoader imageLoader,
			Handler handler ,DisplayImageOptions options){
		mContext = ect;
		this.imageLoader = imageLoader;
		mDefaultDrawable = ect.getResources().getDrawable(R.drawable.ic_default);
		// Created once here and reused by every invitation, so dismissing it in cancleDialog does
		// not stop later invites from showing it again.
		initDialog("邀请中...", mContext);
		this.handler=handler;
		// friends has no initializer, so this always creates the empty list that setData appends
		// to.
		if(friends == null){
			friends = new ArrayList<UserInfo>();
		}
		// Read only here, so a login that happens after construction is not seen by the follow
		// handlers.
		userInfo = UserInfoUtil.getUserInfo(mContext);
		weiboUtil = new WeiboTencentUtil();
		inflater = LayoutInflater.from(ect);
		this.options = options;
	}
	//滚动状态监听
	public void setScrollState(boolean SOCROLLING) {
		this.SCROLLING = SOCROLLING;
	}

	public void setData(ArrayList<UserInfo> users,int type) {
		weiboType = type;
		// Appends rather than replaces: passing the same list twice shows each user twice. The new
		// type applies to rows added earlier as well.
		this.friends.addAll(users);
		notifyDataSetChanged();
	}
	/**
	 * Only the Tencent path uses this token. The Sina path reads its token from storage on each
	 * click instead.
	 */
	public void setToken(WeiboToken token){
		weiboToken = token;
	}

	@Override
	public int getCount() {
		return friends == null ? 0 : friends.size();
	}

	@Override
	public Object getItem(int position) {
		return friends.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	private class ViewHolder{
		ImageView iconImageView;
		TextView userNameTextView;
		ImageView sexImageView;
		TextView signTextView;
		CheckBox selectCheckBox;
		public ImageView attentionView;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_invite_friends, null);
			vHolder = new ViewHolder();
			vHolder.iconImageView = (ImageView) convertView
					.findViewById(R.id.friend_icon_imageview);
			vHolder.userNameTextView = (TextView) convertView
					.findViewById(R.id.friend_name_textview);
			vHolder.sexImageView = (ImageView) convertView
					.findViewById(R.id.friend_sex_imageview);
			vHolder.signTextView =  (TextView) convertView
					.findViewById(R.id.friend_sign_textview);
			vHolder.selectCheckBox = (CheckBox) convertView
					.findViewById(R.id.friend_select_checkbox);
			vHolder.attentionView = (ImageView) convertView
					.findViewById(R.id.user_fans_attention_btn);
			// Storing the holder on the view lets a recycled convertView skip the findViewById
			// lookups.
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		bindData(vHolder, position);
		return convertView;
	}
	
	private void bindData(ViewHolder vHolder,final int position){
		final UserInfo info = (UserInfo) getItem(position);
		imageLoader.displayImage(info.mIconUrl,
				vHolder.iconImageView,options);
		vHolder.userNameTextView.setText(info.mNickName);
		vHolder.signTextView.setText(info.mSign);
		// 0 shows the male icon. Any other value, including unknown ones, shows the female icon.
		if(info.mSex == 0){
			vHolder.sexImageView.setImageResource(R.drawable.social_sex_man);
		}else{
			vHolder.sexImageView.setImageResource(R.drawable.social_sex_female);
		}
		// Both visibilities are set on every bind because a recycled row may arrive in any earlier
		// state.
		vHolder.selectCheckBox.setVisibility(View.GONE);
		vHolder.attentionView.setVisibility(View.VISIBLE);
		// Installed users show mName in place of their sign text.
		if(info.mInstallSoft){
			vHolder.signTextView.setText(info.mName);
			showAttentionView(vHolder.attentionView,info);
		}else{
			vHolder.attentionView.setImageResource(R.drawable.user_phonebook_invite);
			// A new listener is set on each bind, so a recycled row never acts on the position it
			// showed before.
			vHolder.attentionView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// weiboType is read at click time, so a later setData with another type
					// changes the service used by rows already on screen.
					if (weiboType == 0) {
						Oauth2AccessToken mAccessToken;
						mAccessToken = AccessTokenKeeperSina.readAccessToken(mContext);
						sendSinaWeibo(mAccessToken,(UserInfo)getItem(position));
					} else {
						sendTencentWeibo(weiboUtil,(UserInfo)getItem(position));
					}
				}
			});
		}
	}
	
	private void showAttentionView(final ImageView aV, final UserInfo userInfo) {
		// 2 and 3 share an icon and are the only values a click acts on: 2 becomes 1 and 3 becomes
		// 0. An unknown value sets no image, so a recycled view keeps its old one.
		switch (userInfo.mAtte) {
		case 0:
			aV.setImageResource(R.drawable.user_fans_off_atten);
			break;
		case 1:
			aV.setImageResource(R.drawable.user_fans_attens);
			break;
		case 2:
			aV.setImageResource(R.drawable.user_fans_n_attens);
			break;
		case 3:
			aV.setImageResource(R.drawable.user_fans_n_attens);
			break;
		default:
			break;
		}
		aV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				switch (userInfo.mAtte) {
				case 2:
					// A missing logged-in user, or one with id 0, is treated as not logged in: a toast
					// is shown and the state is left unchanged.
					if(InviteFriendsListAdapter.this.userInfo == null
							|| 0 == InviteFriendsListAdapter.this.userInfo.mId){
						Toast.makeText(
								mContext,
								R.string.please_login,
								Toast.LENGTH_LONG).show();
						break;
					}
					// The model and icon change before the post is sent, and the empty handler
					// ignores the response, so the row shows 1 whatever the server answers.
					userInfo.mAtte = 1;
					aV.setImageResource(R.drawable.user_fans_attens);
					RequestInfo info = RequestInfoFactory.addAttention(mContext,
							InviteFriendsListAdapter.this.userInfo.mId, userInfo.mId);
					HttpClient.getInstance(mContext).post(mContext, info.mUri,
							info.mPostValues, new AsyncHttpResponseHandler() {});
					GlobalUtil.broadcastAtteStateChange(mContext, userInfo.mId, userInfo.mAtte);
					break;
				case 3:
					if(InviteFriendsListAdapter.this.userInfo == null
							|| 0 == InviteFriendsListAdapter.this.userInfo.mId){
						Toast.makeText(
								mContext,
								R.string.please_login,
								Toast.LENGTH_LONG).show();
						break;
					}
					userInfo.mAtte = 0;
					aV.setImageResource(R.drawable.user_fans_off_atten);
					RequestInfo infom = RequestInfoFactory.addAttention(mContext,
							InviteFriendsListAdapter.this.userInfo.mId, userInfo.mId);
					// The state change is broadcast before the post, and toasts appear only once
					// the response arrives. A response that is not JSON with a status field shows
					// the failure toast.
					GlobalUtil.broadcastAtteStateChange(mContext, userInfo.mId, userInfo.mAtte);
					HttpClient.getInstance(mContext).post(mContext, infom.mUri,
							infom.mPostValues, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(Object content) {
							try {
								JSONObject object = new JSONObject(content.toString());
								String status = object.getString("status");
								if("ok".equals(status)){
									Toast.makeText(
											mContext,
											"关注成功",
											Toast.LENGTH_SHORT).show();
								}else{
									Toast.makeText(
											mContext,
											"关注失败"+content.toString(),
											Toast.LENGTH_LONG).show();
								}
							} catch (JSONException e) {
								Toast.makeText(
										mContext,
										"关注失败"+content.toString(),
										Toast.LENGTH_LONG).show();
							}
						}
					});
					break;
				default:
					
					break;
				}
			}
		});
	}
	
	/**
	 * Shared by every Tencent invite; it routes the request's outcome to cancleDialog just as the
	 * Sina listener does.
	 */
	AsyncHttpResponseHandler asyncHttpResponseHandler =  new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(Object content) {
			super.onSuccess(content);
			cancleDialog(true);
		}
		@Override
		public void onFailure(Throwable error) {
			super.onFailure(error);
			cancleDialog(false);
		}
	};
	
	/**
	 * Public, so callers can invite without a row click. With no network, or with a null user,
	 * only a toast is shown: the dialog is not opened and the Handler gets no message.
	 */
	public void sendSinaWeibo(Oauth2AccessToken accessToken,UserInfo userInfo) {
		if (!NetUtil.checkNet(mContext)) {
			// 系统Toast
			Toast.makeText(mContext,R.string.toast_check_update_latest_no_network,
					Toast.LENGTH_LONG).show();
			return;
		}
		if(userInfo != null){
			mDialog.showProgress();
			StatusesAPI mStatusesAPI = new StatusesAPI(accessToken);
			// IO and API errors both count as failure, and completion counts as success.
			mStatusesAPI.update(Constants.getSendText(mContext, userInfo,true), "0", "80.0",
					new RequestListener() {
						@Override
						public void onIOException(IOException arg0) {
							cancleDialog(false);
						}

						@Override
						public void onError(WeiboException arg0) {
							cancleDialog(false);
						}

						@Override
						public void onComplete(String arg0) {
							cancleDialog(true);
						}
					});
		}else{
			Toast.makeText(mContext, "请选择您的好友！",
					Toast.LENGTH_LONG).show();
		}
	}
	
	private void initDialog(String message, Context ctx) {
		mDialog = new WaitDialog(ctx);
		mDialog.setMessage(message);
		mDialog.setProgressVisibility(true);
	}
	
	/**
	 * The Handler is notified first, and then the shared dialog is both dismissed and cancelled.
	 */
	private void cancleDialog(boolean flag){
		Message msg = new Message();
		if(flag){
			msg.what = 0;
			handler.sendMessage(msg);
		}else{
			msg.what = 1;
			handler.sendMessage(msg);
		}
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog.cancel();
		}
	}
	
	
	/**
	 * Passes the token from setToken, which is still null if setToken was never called.
	 */
	public void sendTencentWeibo(WeiboTencentUtil weiboUtil,UserInfo userInfo) {
		if (!NetUtil.checkNet(mContext)) {
			// 系统Toast
			Toast.makeText(mContext, R.string.toast_check_update_latest_no_network,
					Toast.LENGTH_LONG).show();
			return;
		}
		if(userInfo != null){
			mDialog.showProgress();
			weiboUtil.sendTencentWeibo(weiboToken,mContext, asyncHttpResponseHandler, userInfo);
		}else{
			Toast.makeText(mContext, "请选择您的好友！",
					Toast.LENGTH_LONG).show();
		}
	}

}
