/*
 * Shows the user's collected apps from the Collects content provider in a list and lets them open
 * an app's detail page or remove it from the collection. onCreate runs setupViews to build the
 * title bar, then setupData queries the provider, wraps the cursor in a CollectAppListAdapter and
 * installs the click, long-click and scroll listeners. A resume and a removal both call
 * refreshData on the adapter. A removal and a scroll coming to rest also post message 1000 to the
 * inherited mListHandler. Several overrides only pass through to the superclass.
 */
package com.sohu.gamecenter.ui;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.cache.RequestInfo;
import com.sohu.gamecenter.cache.exception.CacheException;
import com.sohu.gamecenter.download.Collects;
import com.sohu.gamecenter.model.App;
import com.sohu.gamecenter.ui.dialog.SingleChoiceDialog;
import com.sohu.gamecenter.util.GlobalUtil;

/**
 * App collect list activity.
 */
public class CollectedAppListActivity extends AbsEnhanceListActivity
{

    /**
     * A long press opens a two-choice dialog titled with the app name. The labels from
     * R.array.dialog_collect are matched to cmds by position, so the array order must follow the
     * cmds order.
     */
    private AdapterView.OnItemLongClickListener mItemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
        {
            final App app = (App) parent.getAdapter().getItem(position);
            // Nothing is shown when the adapter returns no App for the pressed position.
            if (app != null)
            {
                String[] itemsId = getResources().getStringArray(R.array.dialog_collect);
                // Command codes in the same order as the dialog labels; the dialog's which index
                // selects directly from this array.
                final int[] cmds = { 2130706449, 2130706433 };

                Activity activity = CollectedAppListActivity.this;

                SingleChoiceDialog dialog = new SingleChoiceDialog(activity);
                dialog.setTitle(app.mName);
                dialog.setItems(itemsId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        int cmd = cmds[which];
                        if (cmd == 2130706449)
                        {   //取消收藏
                            // Removal first looks up the row id of the collect entry by package
                            // name, then deletes that row through the id-appended content URI.
                            String where = "package_name = ?";
                            String[] whereArgs = new String[] { String.valueOf(app.mPackageName) };
                            String[] projection = new String[] { "_id" };
                            Cursor cursor = getContentResolver().query(Collects.CONTENT_URI, projection,
                                    where, whereArgs, null);
                            // The delete and the success toast happen only when exactly one row
                            // matches. With zero or several matches the table is left unchanged,
                            // but the list is still refreshed below.
                            if (cursor != null && cursor.getCount() == 1)
                            {
                                cursor.moveToFirst();
                                long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                                getContentResolver().delete(ContentUris.withAppendedId(Collects.CONTENT_URI, id), null, null);
                                GlobalUtil.shortToast(CollectedAppListActivity.this,
                                        R.string.toast_collect_cancel, getResources().getDrawable(R.drawable.ic_dialog_yes));
                            }
                            cursor.close();
                            ((CollectAppListAdapter) mListAdapter).refreshData();
                            // Pending 1000 messages are removed before one is sent, so repeated
                            // requests collapse into a single handling by mListHandler.
                            mListHandler.removeMessages(1000);
                            mListHandler.sendEmptyMessage(1000);
                        }
                        if (cmd == 2130706433)
                        {   //应用详情
                            // Uses the same detail-page call as onItemClick, so both entry points
                            // open the page with identical arguments.
                            GlobalUtil.startAppDetailActivity(CollectedAppListActivity.this, app, 5
                                    , getString(R.string.menu_manager), 110, getString(R.string.menu_local_manage)
                                    , 110, getString(R.string.local_manage_my_collect)
                                    , 2, true, 0);
                        }
                    }
                });
                dialog.show();
            }
            // Returning true reports the long press as consumed.
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because Android rejects window
        // features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_list);
        setupViews();
        setupData();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The adapter is created in setupData during onCreate, so it exists here. Refreshing picks
        // up collect changes made while another screen was in front.
        if (mListAdapter != null)
        {   //刷新数据
            ((CollectAppListAdapter)mListAdapter).refreshData();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void setupViews()
    {
        super.setupViews();

        // The title bar sits in a ViewStub, so android.R.id.title and R.id.title_left_button can
        // only be found after inflate().
        ViewStub vs = (ViewStub) findViewById(R.id.title_bar_viewstub);
        vs.inflate();
        ((TextView)findViewById(android.R.id.title)).setText(R.string.local_manage_my_collect);

        View backBtn = findViewById(R.id.title_left_button);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    @Override
    protected void setupData()
    {
        super.setupData();

        // Queries every collect row with all columns. The cursor is handed to the adapter rather
        // than closed here.
        Cursor cursor = this.getContentResolver().query(Collects.CONTENT_URI, null, null, null, null);
        mListAdapter = new CollectAppListAdapter(this, cursor, imageLoader);
        // An empty table switches to the full-screen message instead of the list.
        if (cursor.getCount() == 0)
        {
            showFullText(true);
            setFullText(R.string.local_manage_group_no_collect);
        }
        // Loading is marked finished at once because all data comes from one local query.
        mListView.onLoadFinish(true);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(mItemLongClickListener);
        mListView.setAdapter(mListAdapter);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // Any non-idle state, such as a touch scroll or a fling, flags the adapter as
                // scrolling. Returning to idle clears the flag and posts message 1000 so
                // mListHandler can act on the list now that it is still.
                if (scrollState != SCROLL_STATE_IDLE)
                {
                    ((CollectAppListAdapter)mListAdapter).setScrollState(true);
                    mInScroll = true;
                }
                else
                {
                    ((CollectAppListAdapter)mListAdapter).setScrollState(false);
                    mInScroll = false;
                    mListHandler.removeMessages(1000);
                    mListHandler.sendEmptyMessage(1000);
                }
                // On every scroll-state change the soft keyboard is hidden, but only if some view
                // in the window holds focus.
                InputMethodManager inputManager = (InputMethodManager) getBaseContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (getWindow().getCurrentFocus() != null)
                {
                    inputManager.hideSoftInputFromWindow(getWindow().getCurrentFocus()
                            .getWindowToken(), 0);
                }
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // A plain tap opens the detail page for the tapped app; a null item is ignored.
        App app = (App) parent.getAdapter().getItem(position);
        if (app != null)
        {
            GlobalUtil.startAppDetailActivity(this, app, 5
                    , getString(R.string.menu_manager), 110, getString(R.string.menu_local_manage)
                    , 110, getString(R.string.local_manage_my_collect)
                    , 2, true, 0);
        }
    }

    /**
     * Cache results are left entirely to the base class.
     */
    @Override
    public void onCacheSuccess(int notifyID, RequestInfo request, Object object)
    {
        super.onCacheSuccess(notifyID, request, object);
    }

    @Override
    public void onCacheFailed(int notifyID, RequestInfo request, CacheException exception)
    {
        super.onCacheFailed(notifyID, request, exception);
    }
}
