/*
 * Binds App entries to list rows showing a name, rank text, player count and an installed icon
 * looked up through ApkUtil. StartActivity supplies rows through setData. A row's "more" icon
 * posts a SHOOT_OFF_WINDOW message to the activity's handler, and its start button launches the
 * installed package. The first row's start button plays an animation.
 */
package com.sohu.gamecenter.player;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.model.App;
import com.sohu.gamecenter.util.ApkUtil;

import java.util.ArrayList;

public final class StartListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<App> appList;
	private LayoutInflater listContainer;
	private Handler handler;
	private ListView listView;
	private AnimationDrawable mAd;
	
	/**
	 * Must equal StartActivity.SHOOT_OFF_WINDOW, because the activity's handler switches on it.
	 */
	public final int SHOOT_OFF_WINDOW = 10033;
	
	/**
	 * @param context
	 *            :得到的context
	 */
	public StartListAdapter(Context context, ListView listView, Handler handler) {
		this.context = context;
		this.listView = listView;
		this.listContainer = LayoutInflater.from(context);
		// appList is always null in a new instance, so the adapter starts empty and getCount
		// returns 0 until setData.
		if(appList == null){
			appList = new ArrayList<App>();
		}
		this.handler = handler;
	}
	
	public void setData(ArrayList<App> applist) {
		if (applist == null) {
			appList = new ArrayList<App>();
		} else {
			// The caller's list is stored, not copied, so StartActivity's allGame and this adapter
			// share one list.
			this.appList = applist;
		}
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		// Rows are inflated only when none can be recycled; recycled rows reuse the holder stored
		// in their tag.
		if (convertView == null) {
			vHolder = new ViewHolder();
		    convertView = listContainer.inflate(R.layout.list_item_startgame,null);
			vHolder.iconImageView = (ImageView) convertView.findViewById(R.id.start_items_game_iv);
			vHolder.nameTx= (TextView)convertView.findViewById(R.id.start_items_name);
			vHolder.ranking = (TextView)convertView.findViewById(R.id.start_items_ranking);
			vHolder.playNum = (TextView)convertView.findViewById(R.id.start_items_paly_num);
			vHolder.moreImageView = (ImageView)convertView.findViewById(R.id.start_game_more_iv);
			vHolder.startImg = (ImageView)convertView.findViewById(R.id.start_game_start_img);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		
		bindData(position,vHolder);
		
		return convertView;
	}
	
	private void bindData(final int position,ViewHolder vHolder){
		App app = appList.get(position);
		// An empty or missing name falls back to the installed app's label for mPackageName.
		if((app.mName != null) && !(app.mName.equals(""))){
			vHolder.nameTx.setText(app.mName);
		}else{
			vHolder.nameTx.setText(ApkUtil.getInstalledAppName(context, app.mPackageName));
		}
		
		// Above 1000 shows a capped rank, 0 means not yet played, and any other value is shown as
		// is; for example, 57 shows rank 57.
		if(app.mSortGrade > 1000){
			vHolder.ranking.setText("排名：第1000+名");
		}else if(app.mSortGrade == 0){
			vHolder.ranking.setText("尚未玩过");
		}else{
			vHolder.ranking.setText("排名：第"+app.mSortGrade+"名");
		}
		
		vHolder.playNum.setText("同时在玩："+app.mPlayNum+"人");
		
		vHolder.iconImageView.setImageDrawable(ApkUtil.getInstalledAppIcon(context, app.mPackageName));
		
		// Only row 0 gets the animated drawable, kept in mAd. Other rows get the plain selector,
		// which also resets a recycled row that was row 0.
		if(position == 0){
			mAd = (AnimationDrawable) context.getResources().getDrawable(R.anim.start_game_btn_animation);
			vHolder.startImg.setBackgroundDrawable(mAd);
			mAd.start();
		}else{
			vHolder.startImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_start_game_selector));
		}
		
		// position is captured per bind; rebinding a recycled row replaces this listener, so a
		// click reads the row currently shown.
		vHolder.moreImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putSerializable("app", appList.get(position));
				message.what = SHOOT_OFF_WINDOW;
				message.setData(bundle);
				handler.sendMessage(message);
			}
		});
		
		vHolder.startImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
				PackageManager pm = context.getPackageManager();
				if (position >= 0) {
					// getLaunchIntentForPackage returns null for a package without a launch
					// activity; the exception from startActivity is swallowed, so the tap does
					// nothing.
					Intent i =  pm.getLaunchIntentForPackage(appList.get(position).mPackageName);
					context.startActivity(i);
				}
				} catch(Exception e){
				}
			}
		});
		
		// Returning false lets every touch continue to the list's normal scroll and click
		// handling; it is set again on each bind.
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

	}
	
	@Override
	public int getCount() {
		return appList.size();
	}

	@Override
	public Object getItem(int position) {
		return appList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	private static class ViewHolder{
		public ImageView iconImageView;
		public TextView nameTx;
		public TextView ranking;
		public TextView playNum;
		public ImageView moreImageView;
		public ImageView startImg;
	}
}
