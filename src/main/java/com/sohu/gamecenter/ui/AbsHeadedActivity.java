/*
 * Adds a title bar to the base activity: setupViews looks up the title text and the left image
 * button, and sends button clicks to onTitleLeftButtonClick, which subclasses override. The layout
 * must contain the button, or setOnClickListener fails.
 */
package com.sohu.gamecenter.ui;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sohu.gamecenter.R;

public abstract class AbsHeadedActivity extends AbsEnhanceActivity {

    protected TextView mTitleTextView;
    protected ImageButton mTitleLeftButton;

    @Override
    protected void setupViews() {
        super.setupViews();
        mTitleTextView = (TextView) findViewById(android.R.id.title);

        mTitleLeftButton = (ImageButton) findViewById(R.id.title_left_button);
        mTitleLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTitleLeftButtonClick(v);
            }
        });
    }
    
    /**
     * 标题栏左侧按钮点击回调，默认不做处理
     */
    protected void onTitleLeftButtonClick(View v) {
    }
    
}
