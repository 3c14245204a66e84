package com.sohu.gamecenter.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.util.DeviceUtil;
import com.sohu.gamecenter.util.GlobalUtil;

/**
 * The about screen that the options menu opens: the app's name and its version, read as
 * AboutDialog reads them.
 */
public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_old);

        ((TextView) findViewById(R.id.about_title)).setText(R.string.menu_about);
        ((TextView) findViewById(R.id.name)).setText(R.string.app_name);
        ((TextView) findViewById(R.id.version)).setText(getString(R.string.about_version) + "V"
                + GlobalUtil.getVersionName(getApplicationContext())
                + "_" + String.valueOf(DeviceUtil.getChannelId(this)));
    }
}
