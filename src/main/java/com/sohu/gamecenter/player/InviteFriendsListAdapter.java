/*
 * Lists Sina or Tencent Weibo friends and lets the user follow those who have the app or invite
 * those who don't by posting a Weibo status. setData appends users and records which Weibo type
 * they came from. getView recycles rows through a ViewHolder, and bindData fills each row and
 * wires its button. An invite click goes to sendSinaWeibo or sendTencentWeibo, which show the
 * shared WaitDialog. Each outcome passes through cancleDialog, which sends what=0 (success) or
 * what=1 (failure) to the constructor's Handler and dismisses the dialog. setToken must be called
 * before a Tencent invite, because weiboToken is only assigned there.
 */
package com.sohu.gamecenter.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.sohu.gamecenter.player.model.UserInfo;
import com.sohu.gamecenter.ui.dialog.WaitDialog;
import com.sohu.gamecenter.util.AccessTokenKeeperSina;
import com.sohu.gamecenter.util.IconCache;
import com.sohu.gamecenter.util.NetUtil;
import com.sohu.gamecenter.util.WeiboTencentUtil;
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
	
	private ArrayList<UserInfo> friends;
	private LayoutInflater inflater;
	/**
	 * While true, bindData looks icons up with IconCache.getIcon and does not pass the
	 * load-complete listener.
	 */
	private boolean SCROLLING = false;
	private Activity mContext;
	private Drawable mDefaultDrawable;
	private IconCache.OnIconLoadCompleteListener mIconListener;
	public void setScrollState(boolean v) {
		SCROLLING = v;
	}
	/**
	 * Appends rather than replaces, so calling it twice with the same users shows them twice. The
	 * type applies to every row: 0 means Sina, any other value means Tencent.
	 */
	public void setData(ArrayList<UserInfo> users, int mWeiboType){
		this.mWeiboType=mWeiboType;
		friends.addAll(users);
		notifyDataSetChanged();
	}
	/**
	 * The wait dialog is built once here and reused by both send methods. The handler receives the
	 * result codes from cancleDialog.
	 */
	public InviteFriendsListAdapter(Activity context, IconCache.OnIconLoadCompleteListener iconListener, Handler handler){
		mContext = context;
		mIconListener = iconListener;
		mDefaultDrawable = context.getResources().getDrawable(
				R.drawable.ic_default);
		initDialog("邀请中...",mContext);
		this.handler=handler;
		// Ensures friends is non-null before setData or getItem touch it.
		if (friends==null) {
			friends=new ArrayList<UserInfo>();
		}
		weiboUtil =new WeiboTencentUtil();
		inflater=LayoutInflater.from(context);
	}
	public int getCount() {
		return friends==null?0:friends.size();
	}

	public Object getItem(int position) {
		return friends.get(position);
	}

	public long getItemId(int position) {
		// The row position doubles as the item ID.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_invite_friends,
					null);
			vHolder = new ViewHolder();
			vHolder.iconImageView = (ImageView)convertView.findViewById(R.id.friend_icon_imageview);
			vHolder.userNameTextView = (TextView) convertView.findViewById(R.id.friend_name_textview);
			vHolder.sexImageView = (ImageView) convertView.findViewById(R.id.friend_sex_imageview);
			vHolder.signTextView=(TextView)convertView.findViewById(R.id.friend_sign_textview);
			vHolder.selectCheckBox=(CheckBox)convertView.findViewById(R.id.friend_select_checkbox);
			vHolder.attentionView=(ImageView)convertView.findViewById(R.id.user_fans_attention_btn);
			convertView.setTag(vHolder);
		}else{
			vHolder = (ViewHolder) convertView.getTag();
		}
		// Both new and recycled rows are bound here, so every row resets its icon, texts,
		// visibility and click listener.
		bindData(vHolder, position);
		return convertView;
	}
	private class ViewHolder {
		ImageView iconImageView;
		TextView userNameTextView;
		ImageView sexImageView;
		TextView signTextView;
		CheckBox selectCheckBox;
		public ImageView attentionView;
	
	}
	private void bindData(ViewHolder vHolder, final int position) {
		
		final UserInfo info = (UserInfo) getItem(position);
		Drawable icon;
		if (SCROLLING) {
			icon = IconCache.getIcon(mContext.getApplicationContext(), info.mIconUrl, true);
		}else {
			icon = getIconCachedDrawable(info.mIconUrl);
		}
		if (icon == null) {
			vHolder.iconImageView.setImageDrawable(mDefaultDrawable);
			// One default Drawable instance is shared by every row without an icon; its callback
			// is cleared after each assignment.
			mDefaultDrawable.setCallback(null);
		}else {
			vHolder.iconImageView.setImageDrawable(icon);
			icon.setCallback(null);
		}
		vHolder.userNameTextView.setText(info.mNickName);
		vHolder.signTextView.setText(info.mSign);
		// 0 selects the male icon; any other value selects the female icon.
		if (info.mSex==0) {
			vHolder.sexImageView.setImageResource(R.drawable.social_sex_man);
		}else{
			vHolder.sexImageView.setImageResource(R.drawable.social_sex_female);
		}
		
		//选择
		vHolder.selectCheckBox.setVisibility(View.GONE);
		// The check box is hidden and the action button shown on every row, whichever branch
		// follows.
		vHolder.attentionView.setVisibility(View.VISIBLE);
		//是否安装
		if (info.mInstallSoft) {
			// Rows for users with the app installed show mName in place of the sign set above, and
			// their button becomes a follow toggle.
			vHolder.signTextView.setText(info.mName);
			showAttentionView(vHolder.attentionView, info);
		}else {
			// Rows for other users get an invite button. mWeiboType is read when clicked, so the
			// type from the latest setData applies.
			vHolder.attentionView.setImageResource(R.drawable.user_phonebook_invite);
			vHolder.attentionView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mWeiboType==0) {
						Oauth2AccessToken accesstoken = AccessTokenKeeperSina
								.readAccessToken(mContext);
						sendSinaWeibo(accesstoken, (UserInfo)getItem(position));
					}else {
						sendTencentWeibo(weiboUtil, (UserInfo)getItem(position));
					}
				
				}
			});
		}
	
	}
	
	/**
	 * The image for mAtte is set as follows: 0 gives the off icon, 1 the followed icon, and 2 or 3
	 * the n_attens icon. Any other value leaves the image as it was.
	 */
	private void showAttentionView(final ImageView attentionView, final UserInfo userInfo) {
		//用户关注的状态
		switch (userInfo.mAtte) {
		case 0:
			attentionView.setImageResource(R.drawable.user_fans_off_atten);
			break;
		case 1:
			attentionView.setImageResource(R.drawable.user_fans_attens);
			break;
		case 2:
			attentionView.setImageResource(R.drawable.user_fans_n_attens);
			break;
		case 3:
			attentionView.setImageResource(R.drawable.user_fans_n_attens);
			break;
		}
		// Only states 2 and 3 react to a click: 2 becomes 1, and 3 becomes 0. Both post
		// RequestInfoFactory.addAttention from the logged-in user's mId to this row's mId. The
		// state and icon change before the request and are left as set whatever the response.
		attentionView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//用户关注的状态
				switch (userInfo.mAtte) {
				case 3:
					userInfo.mAtte = 0;
					attentionView.setImageResource(R.drawable.user_fans_off_atten);
					RequestInfo requestInfom = RequestInfoFactory
							.addAttention(mContext, UserInfoUtil.userInfo.mId, userInfo.mId);

					HttpClient.getInstance(mContext).post(mContext,
							requestInfom.mUri, requestInfom.mPostValues,
							new AsyncHttpResponseHandler() {
								// A "status" of "ok" shows success. Any other status, or a body
								// that fails to parse, shows the raw response in a long toast.
								public void onSuccess(Object content) {
									try {
										JSONObject json = new JSONObject(content
												.toString());
										String status = json.getString("status");
										if ("ok".equals(status)) {
											Toast.makeText(mContext, "关注成功", Toast.LENGTH_SHORT).show();
										} else {
											Toast.makeText(mContext, "关注失败"+content.toString(), Toast.LENGTH_LONG).show();
										}
									} catch (JSONException e) {
										Toast.makeText(mContext, "关注失败"+content.toString(), Toast.LENGTH_LONG).show();
									}
								};
							});
					break;
				//关注
				case 2:
					userInfo.mAtte = 1;
					attentionView.setImageResource(R.drawable.user_fans_attens);
					RequestInfo requestInfo = RequestInfoFactory.addAttention(mContext,
							UserInfoUtil.userInfo.mId, userInfo.mId);
					// This response handler overrides nothing, so the outcome of this request is
					// not shown.
					HttpClient.getInstance(mContext).post(mContext,
							requestInfo.mUri, requestInfo.mPostValues,
							new AsyncHttpResponseHandler() {
								
							});
					break;
				}
				
			}
		});
		
	}
	/**
	 * A null or empty URL returns null at once, so the caller shows the default icon. Otherwise
	 * IconCache.get may call mIconListener when the image arrives.
	 */
	public Drawable getIconCachedDrawable(String iconUrl) {
		return TextUtils.isEmpty(iconUrl) ? null : IconCache.get(mContext
				.getApplicationContext(), iconUrl, mIconListener, true);
	}
	
	/**
	 * 发送分享内容
	 * @param weiboPref
	 * @param userInfo 选中的好友
	 */
	public void sendSinaWeibo(Oauth2AccessToken weiboPref,  UserInfo userInfo) {
		// When offline, only a toast is shown and no dialog is opened.
		if (!NetUtil.checkNet(mContext)) {
			Toast.makeText(mContext, R.string.toast_check_update_latest_no_network, Toast.LENGTH_LONG).show(); 
		} else {
			if (userInfo != null) {
				mDialog.showProgress();
				// Each of the three listener callbacks ends in cancleDialog, so the progress
				// dialog shown above is dismissed and the handler hears one result per post.
				StatusesAPI api = new StatusesAPI(weiboPref);
				api.update(Constants.getSendText(mContext, userInfo,true), "0", "80.0",
						new RequestListener() {

							public void onIOException(IOException arg0) {
								cancleDialog(false);
							}

							public void onError(WeiboException arg0) {
								cancleDialog(false);
							}

							public void onComplete(String arg0) {
								cancleDialog(true);
							}
						});
			} else {
				Toast.makeText(mContext, "请选择您的好友！", Toast.LENGTH_LONG).show();
			}
		}
	}
	//------------weibo使用-------------------------------
	public WaitDialog mDialog;
	private Handler handler;
	/**
	 * 初始化加载进度条
	 *
	 * @param strMessage
	 *            显示的内容
	 * @param context
	 *            上下文
	 */
	private void initDialog(String strMessage, Context context) {
		mDialog = new WaitDialog(context);
		mDialog.setMessage(strMessage);
		mDialog.setProgressVisibility(true);
	}
	/**
	 * The result message goes to the handler before the dialog is dismissed and cancelled. The
	 * null check covers a dialog that was never created.
	 */
	private void cancleDialog(boolean success) {
		Message msg = new Message();
		if (success) {
			msg.what = 0;
			handler.sendMessage(msg);
		} else {
			msg.what = 1;
			handler.sendMessage(msg);
		}
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog.cancel();
		}
	}

	//------------微博使用-------------------------------
	private WeiboTencentUtil weiboUtil;
	/**
	 * Null until setToken is called, and passed as-is to the Tencent send.
	 */
	private WeiboToken weiboToken;
	public void setToken(WeiboToken weiboToken){
		this.weiboToken=weiboToken;
	}
	/**
	 * Set by setData: 0 routes invites to Sina, any other value to Tencent.
	 */
	private int mWeiboType;
	/**
	 * 分享到腾讯微博
	 */
	public void sendTencentWeibo(WeiboTencentUtil tweiboUtil,  UserInfo userInfo) {
		if (!NetUtil.checkNet(mContext)) {
			Toast.makeText(mContext, R.string.toast_check_update_latest_no_network, Toast.LENGTH_LONG).show(); 
		} else {
			if (userInfo != null) {
				mDialog.showProgress();
				// The outcome arrives on asyncHttpResponseHandler, which reports it through
				// cancleDialog.
				tweiboUtil.sendTencentWeibo(weiboToken, mContext, asyncHttpResponseHandler,
						userInfo);
			} else {
				Toast.makeText(mContext, "请选择您的好友！", Toast.LENGTH_LONG).show();
			}
		}
	}
	/**
	 * 成功/失败回调，修改显示信息
	 */
	AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {
		public void onSuccess(Object content) {
			super.onSuccess(content);
			cancleDialog(true);
		}

		public void onFailure(Throwable error) {
			super.onFailure(error);
			cancleDialog(false);
		}
	};
}
