package com.sohu.gamecenter.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.ui.view.HorizonScrollLayout;
import com.sohu.gamecenter.util.GlobalUtil;

/**
 * The first-run guide that WelcomeActivity opens: five pages swiped sideways, the last one with the
 * button that goes on to MainActivity.
 */
public class GuideViewActivity extends Activity {

    private static final int[] PAGES = {
            R.layout.guidview_item01, R.layout.guidview_item02, R.layout.guidview_item03,
            R.layout.guidview_item04, R.layout.guidview_item05
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guidview_main);

        HorizonScrollLayout pages = (HorizonScrollLayout) findViewById(R.id.guidePages);
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int page : PAGES) {
            pages.addView(inflater.inflate(page, pages, false));
        }
        // the layout starts before its first page until told which page shows
        pages.setCurrentIndex(0);
        findViewById(R.id.guidview_item05_start_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GlobalUtil.startActivity(GuideViewActivity.this, MainActivity.class);
                finish();
            }
        });
    }
}
