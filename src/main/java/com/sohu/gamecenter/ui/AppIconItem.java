/*
 * Compound view that shows one app's icon and name and can carry an App object for click handlers.
 * Only the single-argument constructor inflates detail_item_app into this layout and looks up the
 * icon and name views that the setters use.
 */
package com.sohu.gamecenter.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.model.App;
import com.sohu.imageloader.core.ImageLoader;

public class AppIconItem extends RelativeLayout{

    private ImageView mAppIcon;
    private TextView mAppName;
    private App mApp;
    public AppIconItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    /**
     * 生成一个表示游戏或应用的单元
     */
    public AppIconItem(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.detail_item_app, this);
        mAppIcon = (ImageView) findViewById(R.id.app_icon);
        mAppName = (TextView) findViewById(R.id.app_name);
        // Centered and clickable, so the whole unit responds as one tap target.
        this.setGravity(Gravity.CENTER);
        setClickable(true);
    }
    
    /**
     * @param url 为App的Icon地址
     * @param imageLoader 用来做异步加载图片
     */
    public void setAppIcon(String url, ImageLoader imageLoader) {
        // A null url is ignored, so the previous icon stays.
        if (url != null) {
            imageLoader.displayImage(url, mAppIcon);
        }
    }
    
    /**
     * 目标图片的资源id
     * @param id
     */
    public void setAppIcon(int id) {
        // Ids of 0 or below are ignored, leaving the current image in place.
        if (id > 0) {
            mAppIcon.setImageResource(id);
        }
    }
    
    /**
     * 这个AppIcon item对的app名字，如果没有App名字，里面传0
     * @param id
     */
    public void setText(int id) {
        if (id > 0) {
            mAppName.setText(id);
        }
    }
    
    public void setText(String text) {
        if (text != null) {
            mAppName.setText(text);
        }
    }
    
    /**
     * Stores the App for later lookup through getApp, for example from a click listener; nothing
     * here reads it otherwise.
     */
    public void setApp(App app) {
        mApp = app;
    }
    public App getApp() {
        return mApp;
    }
}
