/*
 * Base for tabbed screens. onCreate hides the title bar, prepares an inflater, an empty list of
 * tab indicator views, the focused and normal label colors, and a shared image loader with
 * rounded, memory- and disk-cached display options. A subclass then calls setupViews to fetch the
 * TabHost, its widget and its content frame, adds tabs through addTab, and calls setCurrentTab to
 * restyle the labels. mTabViews links the last two: addTab appends indicators in tab order, so
 * list index i is tab i. Back presses go to the hosting activity when there is one.
 */
package com.sohu.gamecenter.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.SohuApplication;
import com.sohu.imageloader.core.DisplayImageOptions;
import com.sohu.imageloader.core.ImageLoader;
import com.sohu.imageloader.core.ImageLoaderConfiguration;
import com.sohu.imageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public abstract class AbsEnhanceTabActivity extends TabActivity {
    protected TabHost mTabHost;
    protected TabWidget mTabWidget;
    protected FrameLayout mTabContent;
    protected LayoutInflater mLayoutInflater;
    protected ArrayList<View> mTabViews;
    private int tabTextColorFocused;
    private int tabTextColorNormal;

    // imageLoader for async loading image
    protected ImageLoader imageLoader;
    protected DisplayImageOptions options; // 设置图片显示相关参数

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before any content is set, so subclasses should set
        // their layout only after this super call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mLayoutInflater = LayoutInflater.from(this);
        mTabViews = new ArrayList<View>();
        tabTextColorFocused = getResources().getColor(
                R.color.tab_title_focused_text);
        tabTextColorNormal = getResources().getColor(
                R.color.tab_title_normal_text);

        initImageLoader();
    }

    private void initImageLoader() {
        imageLoader = ImageLoader.getInstance();
        // The loader is a singleton, so every activity built on this class initializes and shares
        // the same instance.
        imageLoader.init(ImageLoaderConfiguration.createDefault(this),
                (SohuApplication) getApplication()); // 初始化

        // ------> 设置图片下载显示的一些参数
        options = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(200)) // 添加此句，实现圆角
                .cacheInMemory(true).cacheOnDisc(true).build();
    }

    /**
     * Must run before addTab, which uses mTabHost and would otherwise throw a
     * NullPointerException.
     */
    protected void setupViews() {
        mTabHost = getTabHost();
        mTabContent = mTabHost.getTabContentView();
        mTabWidget = mTabHost.getTabWidget();
    }

    protected void addTab(String tagId, String tabText, Intent content) {
        // Each tab gets its own inflated indicator, and keeping it in mTabViews lets setCurrentTab
        // recolor its label later.
        View indicator = mLayoutInflater.inflate(R.layout.tab_indicator, null);
        TextView label = (TextView) indicator.findViewById(R.id.tab_label);
        label.setText(tabText);
        mTabViews.add(indicator);

        TabSpec spec = mTabHost.newTabSpec(tagId);
        spec.setIndicator(indicator);
        spec.setContent(content);
        mTabHost.addTab(spec);
    }

    /**
     * Only restyles the indicators and does not switch the TabHost's tab: the entry at index gets
     * the focused text color and every other entry gets the normal one. With three tabs,
     * setCurrentTab(1) colors tab 1 focused and tabs 0 and 2 normal; an index outside the list
     * leaves every label normal.
     */
    protected void setCurrentTab(int index) {
        View view;
        TextView label;
        int size = mTabViews.size();
        for (int i = 0; i < size; i++) {
            view = mTabViews.get(i);
            if (i == 0) {
                view.setBackgroundResource(R.drawable.title_bar_left);
            } else if (i == (mTabViews.size() - 1)) {
                view.setBackgroundResource(R.drawable.title_bar_left);
            } else {
                view.setBackgroundResource(R.drawable.title_bar_left);
            }

            label = (TextView) view.findViewById(R.id.tab_label);
            if (i == index) {
                label.setTextColor(tabTextColorFocused);
                view.getBackground().setCallback(null);
            } else {
                label.setTextColor(tabTextColorNormal);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When this screen is embedded as a tab of another activity, back is passed to the hosting
        // activity, which then decides what happens, instead of this child handling it alone.
        if (getParent() != null) {
            getParent().onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    protected SohuApplication getSohuApplication() {
        return (SohuApplication) getApplication();
    }
}
