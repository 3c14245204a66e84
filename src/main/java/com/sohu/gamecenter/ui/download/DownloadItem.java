package com.sohu.gamecenter.ui.download;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The row of list_item_download. DownloadingAdapter fills its views and tells it which download
 * and list position it shows now, as rows are recycled.
 */
public class DownloadItem extends LinearLayout {

    private long mDownloadId;
    private int mPosition;

    public DownloadItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(long downloadId, int position) {
        mDownloadId = downloadId;
        mPosition = position;
    }
}
