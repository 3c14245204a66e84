/*
 * Shows a centred popup listing share targets for one App: a fixed first row that opens
 * ShareCustomActivity with the App under "extra_app", then each activity PackageManager reports
 * for a text/plain ACTION_SEND intent. getShareAppList builds the ShareAppInfo rows in that order,
 * ShareCustomAdapter draws them, and the item listener maps position 0 to the in-app share and any
 * other position to an explicit SEND intent for that row's package and class. Both launches set
 * FLAG_ACTIVITY_NEW_TASK, so they also work when mContext is not an Activity. Each choice
 * dismisses the popup and clears the reference, so every showDialog call builds a new window.
 */
package com.sohu.gamecenter.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.cache.CacheManager;
import com.sohu.gamecenter.model.App;

import java.util.ArrayList;
import java.util.List;

public final class ShareUtil {
	protected CacheManager mCacheManager;  
	private Context mContext;
	private App mApp;
	private View mView;
	private static final int CACHE_ID_SEND_SHARE_INFO = 6;
	/**
	 * view is only used as the anchor the popup is centred over in showDialog.
	 */
	public ShareUtil(App app,Context context,View view){
		mApp = app;
		mContext = context;
		mView = view;
		mCacheManager = CacheManager.getInstance(mContext);
	}
	/**
	 * Holds the popup from showDialog until an item click dismisses it and sets it back to null.
	 */
	private PopupWindow sharePopupWindow = null;
	public void showDialog(){
		View shareView = LayoutInflater.from(mContext).inflate(R.layout.activity_popshare_list, null);
		sharePopupWindow = new PopupWindow(shareView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		ListView shareList = (ListView)shareView.findViewById(R.id.share_list);
		// Rebuilt on every call, so the list reflects the share targets installed at that moment.
		List<ShareAppInfo> shareAppInfos = getShareAppList();
		final ShareCustomAdapter adapter = new ShareCustomAdapter(mContext,shareAppInfos);
		shareList.setAdapter(adapter);
		shareList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the fixed row because getShareAppList adds it first; position n
				// from 1 up is the n-th resolved activity, e.g. position 1 is resolveInfos.get(0).
				switch(position){
				case 0:
					Intent intent = new Intent(mContext, ShareCustomActivity.class);
					intent.putExtra("extra_app",mApp);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
					break;
				default:
					Intent intent1 = new Intent("android.intent.action.SEND");
					ShareAppInfo appInfo = (ShareAppInfo) adapter.getItem(position);
					// An explicit component sends the intent straight to the chosen activity,
					// without the system chooser.
					intent1.setComponent(new ComponentName(appInfo.getAppPkgName(),appInfo.getAppLauncherClassName()));
					intent1.setType("text/plain");
					// share_message is filled with this program's app_name, the game's name and
					// its detail URL, in that order.
					String str = mContext.getString(R.string.share_message, 
							mContext.getString(R.string.app_name)
							,mApp.mName,mApp.mDetailUrl);
					intent1.putExtra(Intent.EXTRA_TEXT, str);
					intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent1);
					break;
				}
				sharePopupWindow.dismiss();
				sharePopupWindow = null;
				System.gc();
			}
		});
		// Focusable plus outside-touchable with a non-null background drawable lets a tap outside
		// the popup or the back key dismiss it.
		sharePopupWindow.setFocusable(true);
		sharePopupWindow.setOutsideTouchable(true);
		sharePopupWindow.setBackgroundDrawable(new BitmapDrawable());
		sharePopupWindow.showAtLocation(mView, Gravity.CENTER, 0, 0);
	}
	
	private class ShareCustomAdapter extends BaseAdapter{
		private List<ShareAppInfo> shareList;
		private LayoutInflater inflater;
		
		public ShareCustomAdapter(Context context, List<ShareAppInfo> shareAppInfos){
			inflater = LayoutInflater.from(context);
			shareList = shareAppInfos;
			
		}
		/**
		 * Reuses recycled rows: a new row is inflated and its views cached in a ViewHolder tag
		 * only when convertView is null.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			
			if(convertView == null){
				convertView = inflater.inflate(R.layout.list_item_pop_share, null);
				holder = new ViewHolder();
				holder.icon = (ImageView)convertView.findViewById(R.id.share_item_icon);
				holder.name = (TextView)convertView.findViewById(R.id.share_item_name);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			ShareAppInfo info = shareList.get(position);
			holder.name.setText(info.mName);
			// The icon is set as the background, so it is stretched to fill the ImageView's
			// bounds.
			holder.icon.setBackgroundDrawable(info.mIcon);
			return convertView;
		}
		private class ViewHolder{
			ImageView icon;
			TextView name;
		}

		public int getCount() {
			return shareList.size();
		}

		public Object getItem(int position) {
			return shareList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}
		
	}
	/**
	 * Builds the rows shown in the popup: the fixed in-app row first, then one row per resolved
	 * share activity.
	 */
	private List<ShareAppInfo> getShareAppList(){
		List<ShareAppInfo> shareAppInfos = new ArrayList<ShareAppInfo>();
	    PackageManager packageManager = mContext.getPackageManager();
        List<ResolveInfo> resolveInfos = getShareApps(mContext);
        // This row has no package or class name; the listener handles position 0 without reading
        // them.
        ShareAppInfo attentionInfo = new ShareAppInfo();
        attentionInfo.setAppName("分享至动态");
        attentionInfo.setAppIcon(mContext.getResources().getDrawable(R.drawable.share_to_action));
        shareAppInfos.add(attentionInfo);
        // A null result from the query still leaves the list with the fixed row.
        if(resolveInfos != null){
        for (ResolveInfo resolveInfo : resolveInfos) {
        	ShareAppInfo appInfo = new ShareAppInfo();
        	appInfo.setAppPkgName(resolveInfo.activityInfo.packageName);
        	appInfo.setAppLauncherClassName(resolveInfo.activityInfo.name);
        	// Each label is the activity's own label with "分享至" prefixed.
        	appInfo.setAppName("分享至"+resolveInfo.loadLabel(packageManager).toString());
        	appInfo.setAppIcon(resolveInfo.loadIcon(packageManager));
        	shareAppInfos.add(appInfo);
        }
        }
		return shareAppInfos;
	}
	/**
	 * Asks PackageManager for every activity that accepts ACTION_SEND in the DEFAULT category with
	 * text/plain data, using no extra query flags.
	 */
	public List<ResolveInfo> getShareApps(Context context) {
        List<ResolveInfo> mApps = new ArrayList<ResolveInfo>();
        Intent intent = new Intent("android.intent.action.SEND", null);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setType("text/plain");
        PackageManager pManager = context.getPackageManager();
        mApps = pManager.queryIntentActivities(intent, 0);
        return mApps;
    }
	
	/**
	 * Plain holder for one popup row; the adapter reads mName and mIcon directly, while the
	 * listener reads the package and class through the getters.
	 */
	private class ShareAppInfo{
		/**应用程序的包名*/
		public String mPkgName;
		/**应用程序的Launcher Activity*/
		public String mLauncherClassName;
		/**应用程序的名称*/
		public String mName;
		/**应用程序的图标*/
		public Drawable mIcon;
		
		public ShareAppInfo(){}
		
		public void setAppPkgName(String pkg_name){
			this.mPkgName = pkg_name;
		}
		
		public void setAppLauncherClassName(String launcher_class_name){
			this.mLauncherClassName = launcher_class_name;
		}
		
		public void setAppName(String app_name){
			this.mName =app_name;
		}
		
		public void setAppIcon(Drawable icon){
			this.mIcon = icon;
		}
		
		public String getAppPkgName(){
			return mPkgName;
		}
		
		public String getAppLauncherClassName(){
			return mLauncherClassName;
		}
		
		public String getAppName(){
			return mName;
		}
		
		public Drawable setAppIcon(){
			return mIcon;
		}
		
	}
}
