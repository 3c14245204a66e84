/*
 * Shows a list of screenshot URLs full screen in a looping Gallery, with one indicator dot per
 * image. The URLs, the starting index and a URL-to-Boolean map come from the launching intent on
 * first creation or from the saved bundle after recreation; with no URL array the activity
 * finishes at once. The adapter reports an effectively endless count and maps each position back
 * onto the real array by modulo. The selection listener keeps mPosition and the dots in step, and
 * onSaveInstanceState writes mPosition back so a recreated screen reopens on the same image.
 */
package com.sohu.gamecenter.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sohu.gamecenter.R;

import java.util.HashMap;

/**
 * 大图显示
 * <p>
 * <strong>requirement:</strong><br />
 * 1. 根据x个点显示当前的图片所在的位置, 每个点可以是图片<br />
 * </p>
 * 
 */
public final class AppScreenshotActivity extends AbsEnhanceActivity {

    /**
     * These keys name both the intent extras read on first launch and the bundle entries written
     * in onSaveInstanceState.
     */
    public static final String EXTRA_SCREENSHOT_URLS = "extra_screenshot_urls";
    public static final String EXTRA_SHOWED_URLS = "extra_showed_urls";

    public static final String EXTRA_POS = "extra_pos";

    private String[] mScreenshotUrls;
    private Gallery mScreenshotGallery;
    private ScreenshotAdapter mScreenshotAdapter;
    private LinearLayout mIndicatorView;

    /**
     * Index into mScreenshotUrls, always reduced to 0..length-1 by the selection listener.
     */
    private int mPosition;

    private HashMap<String, Boolean> mShowedUrlMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_screenshot);

        // A null bundle means a fresh launch, so the values come from the intent; otherwise the
        // saved copies win.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            mScreenshotUrls = intent.getStringArrayExtra(EXTRA_SCREENSHOT_URLS);
            mPosition = intent.getIntExtra(EXTRA_POS, 0);
            mShowedUrlMap = (HashMap<String, Boolean>) intent.getSerializableExtra(EXTRA_SHOWED_URLS);
        } else {
            mScreenshotUrls = savedInstanceState.getStringArray(EXTRA_SCREENSHOT_URLS);
            mPosition = savedInstanceState.getInt(EXTRA_POS, 0);
            mShowedUrlMap = (HashMap<String, Boolean>) savedInstanceState.getSerializable(EXTRA_SHOWED_URLS);
        }

        // Without URLs there is nothing to page through, so setupViews is skipped, since it reads
        // mScreenshotUrls.length.
        if (mScreenshotUrls == null) {
            finish();
        } else {
            setupViews();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putStringArray(EXTRA_SCREENSHOT_URLS, mScreenshotUrls);
        outState.putInt(EXTRA_POS, mPosition);
        outState.putSerializable(EXTRA_SHOWED_URLS, mShowedUrlMap);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void setupViews() {
        super.setupViews();

        // The dots must exist before the selection listener runs, because it walks
        // mIndicatorView's children.
        setupIndicatorView();

        if (mScreenshotAdapter != null) {
            mScreenshotAdapter = null;
            System.gc();
        }
        mScreenshotAdapter = new ScreenshotAdapter(this, mScreenshotUrls);

        mScreenshotGallery = (Gallery) findViewById(R.id.screenshot_gallery);
        // Selection starts at length*100+mPosition so the user can swipe both ways; with 4 URLs
        // and mPosition 2 that is 402, which maps back to index 2.
        mScreenshotGallery.setAdapter(mScreenshotAdapter);
        // 从中间位置开始, 使图片可以向两个方向循环滑动
        mScreenshotGallery.setSelection(mScreenshotUrls.length * 100 + mPosition);
        /** 选中图片变化时更新指示点 */
        mScreenshotGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Divides by the real URL count rather than getCount; with 4 URLs, gallery
                // position 405 gives index 1, whose dot is checked while all others are set to
                // normal.
                int selectedPosition = position % ((ScreenshotAdapter) mScreenshotGallery.getAdapter()).getItemCount();
                mPosition = selectedPosition;
                int count = mIndicatorView.getChildCount();
                for (int i = 0; i < count; i++) {
                    ImageView view1 = (ImageView) mIndicatorView.getChildAt(i);
                    if (i == selectedPosition) {
                        view1.setImageResource(R.drawable.ic_point_checked);
                    } else {
                        view1.setImageResource(R.drawable.ic_point_normal);
                    }
                    view1.getDrawable().setCallback(null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // A tap on any image closes the viewer.
        mScreenshotGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                finish();
            }
        });
    }

    /**
     * Adds one empty ImageView per URL with equal side margins; the dots get their drawables only
     * when the selection listener first fires.
     */
    private void setupIndicatorView() {
        mIndicatorView = (LinearLayout) findViewById(R.id.screenshot_indicator);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        params.leftMargin = (int) getResources().getDimension(R.dimen.screenshot_indicator_padding);
        params.rightMargin = (int) getResources().getDimension(R.dimen.screenshot_indicator_padding);
        int count = mScreenshotUrls.length;

        for (int i = 0; i < count; i++) {
            ImageView imageView = new ImageView(this);
            mIndicatorView.addView(imageView, params);
        }
    }

    @Override
    protected View getContentView() {
        // Returns null; the layout is set directly with setContentView in onCreate.
        return null;
    }

    @Override
    public void finish() {
        // Drops the adapter reference and asks for a collection before the normal finish.
        if (mScreenshotAdapter != null) {
            mScreenshotAdapter = null;
        }
        System.gc();
        super.finish();
    }

    private class ScreenshotAdapter extends ArrayAdapter<String> {

        private LayoutInflater mInflater;
        private String[] mItems;

        public ScreenshotAdapter(Context context, String[] items) {
            super(context, 0, items);
            mInflater = LayoutInflater.from(context);
            mItems = items;
        }

        /**
         * The real number of URLs, as opposed to the inflated value from getCount; both the
         * adapter and the listener use it for the modulo.
         */
        public int getItemCount() {
            return mItems.length;
        }

        /** 返回极大值以实现循环滑动 */
        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vHolder;
            // Inflates a row only when none is recycled, and keeps the looked-up image view in the
            // tag so reused rows skip findViewById.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item_screenshot, null);
                vHolder = new ViewHolder();
                vHolder.screenshotImageView = (ImageView) convertView.findViewById(R.id.screenshot_image);
                convertView.setTag(vHolder);
            } else {
                vHolder = (ViewHolder) convertView.getTag();
            }

            // Maps the virtual position onto the array; position 7 with 3 URLs loads item 1.
            String url = getItem(position % getItemCount());
            // Resets the default background first, so a recycled view shows the placeholder behind
            // the image passed to imageLoader.
            vHolder.screenshotImageView.setBackgroundResource(R.drawable.recomment_default_big);

            imageLoader.displayImage(url, vHolder.screenshotImageView);
            return convertView;
        }
    }

    /**
     * Per-row cache of child views, stored as the convert view's tag.
     */
    private static class ViewHolder {
        ImageView defaultImageView;
        ImageView screenshotImageView;
    }
}
