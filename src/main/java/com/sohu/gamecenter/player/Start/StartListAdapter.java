/*
 * Feeds a ListView with one row per App: name, ranking line, number of people playing, installed
 * icon, a start button and optional gift and guide buttons. setData swaps in the list and triggers
 * a redraw. getView recycles row views through ViewHolder and passes each one to bindData, which
 * fills the texts and rebinds every click listener for that position. The click listeners read
 * appList again when clicked, so they see whatever list is current at that moment.
 */
package com.sohu.gamecenter.player.Start;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Handler;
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
import com.sohu.gamecenter.util.GlobalUtil;
import com.sohu.gamecenter.util.StringUtil;

import java.util.ArrayList;

/**
 * 简述：启动游戏列表适配器<br>
 * 功能详细描述：展示已安装游戏的排名、在玩人数、礼包与攻略入口
 */
public final class StartListAdapter extends BaseAdapter {

    private LayoutInflater listContainer; // 视图容器
	private Handler handler;
	private Context context;
    private ListView listView;
    private ArrayList<App> appList;
   
	
	public StartListAdapter(Context context,ListView listView, Handler handler) {
		this.context = context;
		this.listView=listView;
		listContainer = LayoutInflater.from(context);
		// Starts empty so getCount returns 0 before the first setData.
		if (appList == null) {
		    appList = new ArrayList<App>();
		}
		this.handler = handler;
	}

	/**
	 * A null argument clears the list. Otherwise the caller's list object itself is kept, so later
	 * changes to it appear at the next redraw.
	 */
	public void setData(ArrayList<App> applist) {
        if (applist == null) {
            appList = new ArrayList<App>();
        } else {
            this.appList = (ArrayList<App>) applist;
        }
        this.notifyDataSetChanged();
	}

	/**
	 * ViewHolder holds view to avoid useless 'findViewById' when listView
	 * inflate
	 */
	private static class ViewHolder {
	 
	    public TextView nameTx;
	    public TextView ranking;
	    public TextView playNum;
	    public ImageView iconImageView;
		public ImageView giftImg;
		public ImageView startImg;
		public ImageView strategyImg;
	}

	    
    public View getView(final int position, View convertView, ViewGroup parent) {
        // bindViewData
        ViewHolder vHolder = null;

        // Without a recycled row, a new one is inflated and its child views are looked up once,
        // then cached in a ViewHolder kept as the view's tag.
        if (convertView == null) {
            vHolder = new ViewHolder();
            convertView = listContainer.inflate(R.layout.list_item_startgame, null);

            vHolder.iconImageView = (ImageView) convertView.findViewById(R.id.start_items_game_iv);
            vHolder.nameTx = (TextView) convertView.findViewById(R.id.start_items_name);
            vHolder.ranking = (TextView) convertView.findViewById(R.id.start_items_ranking);
            vHolder.playNum = (TextView) convertView.findViewById(R.id.start_items_paly_num);
            vHolder.startImg = (ImageView) convertView.findViewById(R.id.start_game_start_img);
            vHolder.giftImg = (ImageView) convertView.findViewById(R.id.start_game_start_gift);
            vHolder.strategyImg = (ImageView) convertView.findViewById(R.id.start_game_start_strategy);

            convertView.setTag(vHolder);

        } else {
            vHolder = (ViewHolder) convertView.getTag();
        }
        bindData(position, vHolder);
        return convertView;
	}

	/**
	 * Every view is set on each branch of each check, because the holder may belong to a recycled
	 * row that still shows another game.
	 */
	private void bindData(final int position, ViewHolder vHolder) {
	    final App app = appList.get(position);
	    if (app.mName != null && !app.mName.equals("")) {
	        vHolder.nameTx.setText(app.mName);
	    } else {
	        vHolder.nameTx.setText(ApkUtil.getInstalledAppName(context, app.mPackageName));
	    }
	    // Chosen by mSortGrade: 1500 gives the 1000+ text, 0 gives the not-played-yet text, and 42
	    // gives rank 42. Negative values are also printed as they are.
	    if (app.mSortGrade > 1000) {
	        vHolder.ranking.setText("排名：第1000+名");
	    } else  if(app.mSortGrade==0){
	        vHolder.ranking.setText("尚未玩过");
	    }else{
	        vHolder.ranking.setText("排名：第"+app.mSortGrade+"名");
	    }
	    vHolder.playNum.setText("同时在玩："+app.mPlayNum+"人");
	    vHolder.iconImageView.setImageDrawable(ApkUtil.getInstalledAppIcon(context, app.mPackageName));//App 图标
        //启动图片
        if (position == 0) {
            // Row 0 gets a freshly loaded animation, which is kept in mAd and started. The else
            // branch puts the static selector back, so a recycled view that once held row 0 does
            // not keep the animation.
            mAd = (AnimationDrawable) context.getResources().getDrawable(R.anim.start_game_btn_animation);
            vHolder.startImg.setImageDrawable(mAd);
            mAd.start();
        } else {
            vHolder.startImg.setImageDrawable(context.getResources().getDrawable(R.drawable.btn_start_game_selector));
        }
        // The captured position is looked up in appList at click time. Any exception from the
        // launch is swallowed.
        vHolder.startImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    context.getPackageManager(); 
                    if (position >= 0) {
                        GlobalUtil.launchApp(context, appList.get(position).mPackageName,appList.get(position).mName);
                    }
                } catch (Exception e) {
                }
            }
        });
        // Returning false leaves touches to the list's normal handling.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // Shown for any non-zero giftShowState. A click with 1 opens the gift detail, and with 2
        // opens the package's gift list if the package name is not empty. With any other value the
        // click does nothing.
        if (app.giftInfo != null && app.giftInfo.giftShowState != 0) {
            vHolder.giftImg.setVisibility(View.VISIBLE);
            vHolder.giftImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // 状态1：打开礼包详情
                        if (app.giftInfo != null && app.giftInfo.giftShowState == 1) {
                            GlobalUtil.startGiftDetailActivity(context, app.giftInfo.mId, app.giftInfo.name);
                            // 状态2：打开该游戏的礼包列表
                        } else if (app.giftInfo != null && app.giftInfo.giftShowState == 2
                                && !StringUtil.isEmpty(app.mPackageName)) {
                            GlobalUtil.startGiftListActivity(context, app.mPackageName);
                        }
                    } catch (Exception e) {
                    }
                }
            });
        } else {
            vHolder.giftImg.setVisibility(View.GONE);
        }

        // 攻略
        if (app.mStrategyUrl != null && app.mStrategyUrl.length() > 0) {
            // Shown only for a non-empty mStrategyUrl. A click hands the URL to whatever activity
            // handles a VIEW intent.
            vHolder.strategyImg.setVisibility(View.VISIBLE);
            vHolder.strategyImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(app.mStrategyUrl);
                    intent.setData(content_url);
                    // Lets startActivity work when the stored context is not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });
        } else {
            vHolder.strategyImg.setVisibility(View.GONE);
        }
	}
	
	private AnimationDrawable mAd;
	@Override
	public int getCount() {
		return appList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return appList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
	

}
