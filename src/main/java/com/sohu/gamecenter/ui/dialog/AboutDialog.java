/*
 * Dialog showing a title, icon, app name and version line. Each of the first three can be set
 * before the dialog is shown. onCreate inflates the layout, and setupViews fills each view from
 * the stored value, or from a default resource when nothing was set. The version line joins the
 * version name and the channel id.
 */
package com.sohu.gamecenter.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.util.DeviceUtil;
import com.sohu.gamecenter.util.GlobalUtil;

public class AboutDialog extends Dialog {

    private CharSequence mTitle;

    private Context mContext;

    private Drawable mIcon;

    private CharSequence mAppName;

    public AboutDialog(Context context) {
        // Themed with About_Dialog. The context is kept for the version string lookups.
        super(context, R.style.About_Dialog);
        mContext = context;
    }

    /**
     * Stores the title instead of calling super, so setupViews places it in the layout's
     * about_title view rather than the window title.
     */
    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
    }

    @Override
    public void setTitle(int titleId) {
        mTitle = getContext().getResources().getText(titleId);
    }

    public void setAppName(CharSequence name) {
        mAppName = name;
    }

    public void setAppName(int resId) {
        mAppName = getContext().getResources().getText(resId);
    }

    public void setIcon(int iconId) {
        mIcon = getContext().getResources().getDrawable(iconId);
    }

    public void setIcon(Drawable icon) {
        mIcon = icon;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_about);
        setupViews();
    }

    private void setupViews() {
        TextView titleTextView = (TextView) findViewById(R.id.about_title);
        // A null or empty title falls back to the menu_about string.
        if (!TextUtils.isEmpty(mTitle)) {
            titleTextView.setText(mTitle);
        } else {
            titleTextView.setText(R.string.menu_about);
        }

        ImageView imageView = (ImageView) findViewById(R.id.log);
        // A null icon falls back to ic_launcher.
        if (mIcon != null) {
            imageView.setImageDrawable(mIcon);
            mIcon.setCallback(null);
        } else {
            imageView.setImageResource(R.drawable.ic_launcher);
        }

        TextView appTextView = (TextView) findViewById(R.id.name);
        if (!TextUtils.isEmpty(mAppName)) {
            appTextView.setText(mAppName);
        } else {
            appTextView.setText(R.string.app_name);
        }

        TextView versionTextView = (TextView) findViewById(R.id.version);
        // With version name 2.1 and channel 5, the about_version text is followed by V2.1_5.
        versionTextView.setText(mContext.getString(R.string.about_version) + "V"
        + GlobalUtil.getVersionName(mContext.getApplicationContext())
        + "_" + String.valueOf(DeviceUtil.getChannelId(mContext)));
    }
}
