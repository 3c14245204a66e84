/*
 * Shows a paged list of gift packs for the game package named in the launching intent, and opens a
 * gift's detail screen when a row is tapped. requestGiftBagData registers a page request with the
 * base class's cache manager under tag 10 and advances the giftBagCount offset at once.
 * onCacheSuccess appends the parsed page to GiftBagAdapter and stops paging on a short page, while
 * onCacheFailed moves the offset back. The load-more callback, the error area's click and
 * onNewIntent all go through the same request path, so giftBagCount is the offset they share.
 */
package com.sohu.gamecenter.gifts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.api.ApiParser;
import com.sohu.gamecenter.api.RequestInfoFactory;
import com.sohu.gamecenter.cache.RequestInfo;
import com.sohu.gamecenter.cache.exception.CacheException;
import com.sohu.gamecenter.model.GiftInfo;
import com.sohu.gamecenter.player.PersonalInfo.UserInfoUtil;
import com.sohu.gamecenter.player.model.UserInfo;
import com.sohu.gamecenter.ui.AbsEnhanceListActivity;
import com.sohu.gamecenter.ui.FuncGuide;
import com.sohu.gamecenter.ui.view.ActionListView;
import com.sohu.gamecenter.util.GlobalUtil;
import com.sohu.gamecenter.util.NetUtil;

import java.util.ArrayList;

public class AppDetailListGiftsActivity extends AbsEnhanceListActivity implements AdapterView.OnItemClickListener {
    /**
     * Notify id that marks gift-list responses, so the cache callbacks can tell them from other
     * requests.
     */
    private static final int GIFT_BAG_LIST_TAG = 10;
    private ActionListView mGiftListView;
    private GiftBagAdapter giftBagAdapter;
    /**
     * Offset of the next page to request. It grows by pageSize when a request is sent and shrinks
     * by pageSize when one fails.
     */
    private int giftBagCount = 0;
    private LinearLayout giftProcessView;
    private LinearLayout giftErrorProcessView;

    /**
     * The default 10 is replaced in onCreate by getPageSize().
     */
    private int pageSize = 10;
    /**
     * When true, the next successful page replaces the list instead of being appended. It is reset
     * to false after every gift-list success.
     */
    private boolean giftBagIsclear = false;
    private UserInfo userInfo;
    private String gamePackage;


    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);                
        // The title feature must be requested before setContentView, because Android rejects
        // window features requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_app_detail_gifts);
        userInfo = UserInfoUtil.getUserInfo(this);
        gamePackage = getIntent().getStringExtra("gamePackage");
        // The page size is read before the first request because requestGiftBagData uses it both
        // as the page length and as the offset step.
        pageSize = getPageSize();
        setupViews();
        requestGiftBagData();
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        userInfo = UserInfoUtil.getUserInfo(this);
        gamePackage = intent.getStringExtra("gamePackage");
        FuncGuide.show(giftProcessView);
        // A new intent may name another game, so the old rows are dropped and the offset is reset
        // to 0 before the first page is fetched again.
        giftBagAdapter.clear();
        giftBagAdapter.notifyDataSetChanged();
        giftBagCount = 0;
        requestGiftBagData();
    }

    @Override
    protected void setupViews() {
        initGiftBagView();
    }

    private void initGiftBagView() {
        ((ViewStub) findViewById(R.id.gift_title_bar_viewstub)).inflate();
        ((TextView) findViewById(android.R.id.title)).setText("游戏礼包");
        View backBtn = findViewById(R.id.title_left_button);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mGiftListView = (ActionListView)findViewById(R.id.action_listview);
        mGiftListView.setOnItemClickListener(this);
        // The adapter gets the base class's cache manager and image loader before it is attached,
        // so rows can load icons and send rob requests.
        giftBagAdapter = new GiftBagAdapter(AppDetailListGiftsActivity.this, userInfo);
        giftBagAdapter.setCacheManager(mCacheManager);
        giftBagAdapter.setImageLoader(imageLoader, animateFirstDisplayListener);
        mGiftListView.setAdapter(giftBagAdapter);
            
        mGiftListView.setOnLoadMoreListener(new ActionListView.OnLoadMoreListener() {                
            @Override
            public void onLoadMore() {
                // Without a network the footer is released at once with onLoadComplete and a toast
                // is shown. The offset is not advanced, so a later scroll retries the same page.
                if(NetUtil.checkNet(AppDetailListGiftsActivity.this) == true) {
                    requestGiftBagData();  
                }else {
                    mGiftListView.onLoadComplete();
                    Toast.makeText(AppDetailListGiftsActivity.this,
                            R.string.toast_check_update_latest_no_network, Toast.LENGTH_SHORT).show();
                }
            }
        });

        giftProcessView = (LinearLayout) findViewById(R.id.func_guide_frame);
        giftErrorProcessView = (LinearLayout) findViewById(R.id.fullscreen_error_area);
        giftErrorProcessView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestGiftBagData(); // 繼續加載被出現網路錯誤時，加載中斷的數據
            }
        });

        FuncGuide.show(giftProcessView);
    }


    protected void requestGiftBagData() {
        // The full-screen progress frame is shown only while the list is empty. Later pages show
        // no full-screen progress.
        if(giftBagAdapter.getCount() == 0){
            FuncGuide.show(giftProcessView);
        }
        
        // Clamping keeps a negative offset from reaching the request.
        if (giftBagCount < 0) {
            giftBagCount = 0;
        }
        RequestInfo requestInfo = RequestInfoFactory.getRquestGiftList(
                AppDetailListGiftsActivity.this, giftBagCount, pageSize,gamePackage);
        mCacheManager.register(GIFT_BAG_LIST_TAG, requestInfo, this);
        // The offset moves forward before the response arrives. With pageSize 10, the first call
        // asks for offset 0 and leaves giftBagCount at 10; onCacheFailed subtracts it again.
        giftBagCount += pageSize;
    }
    
    @Override
    public void onCacheSuccess(int notifyID, RequestInfo requestInfo, Object response) {
        switch (notifyID) {
        case GIFT_BAG_LIST_TAG:
            ArrayList<GiftInfo> giftList = ApiParser.parserGiftList(response.toString());
            if (null != giftList) {
                if (giftBagIsclear == true) {
                    giftBagAdapter.clear();
                }
                giftBagAdapter.setSources(giftList);
                // A page shorter than pageSize is treated as the last one. With pageSize 10, a
                // page of 7 gifts calls onLoadFinish(true), while a full page of 10 keeps
                // load-more enabled through onLoadComplete.
                if (giftList.size() < pageSize) {
                    mGiftListView.onLoadFinish(true);
                } else {
                    mGiftListView.onLoadComplete();
                }
            }else {
                     // A response that does not parse into a list also ends paging.
                     mGiftListView.onLoadFinish(true);
            }
            
            
            // Whatever the page held, the clear flag, refresh state, progress frame and error area
            // are all reset.
            giftBagIsclear = false;
            mGiftListView.onRefreshComplete();
            FuncGuide.hide(giftProcessView);  
            giftErrorProcessView.setVisibility(View.GONE);
            break;
        default:
            super.onCacheSuccess(notifyID, requestInfo, response);
            break;
        }
    }
    
    @Override
    public void onCacheFailed(int notifyID, RequestInfo requestInfo, CacheException error) {
        // The base class handles the failure first; the gift-list case below only adjusts this
        // screen.
        super.onCacheFailed(notifyID, requestInfo, error);
        
        switch (notifyID) {
        case GIFT_BAG_LIST_TAG:
            // The network check decides the message. Without a network, an empty list gets the
            // full-screen error area, whose click retries the request, while a non-empty list
            // keeps its rows and only shows a toast.
            if (NetUtil.checkNet(this) == false) {
                if(giftBagAdapter.getCount() == 0){// 如果還沒有数据，全屏幕出现网络错误提示
                    giftErrorProcessView.setVisibility(View.VISIBLE);
                }else{
                    giftErrorProcessView.setVisibility(View.GONE);
                }
                Toast.makeText(this,R.string.toast_check_update_latest_no_network,
                        Toast.LENGTH_SHORT).show();
            }
            FuncGuide.hide(giftProcessView);
            mGiftListView.onLoadComplete();  
            mGiftListView.onRefreshComplete();
            // Undoes the advance made in requestGiftBagData so a retry asks for the same offset.
            // For example, a failed request for offset 20 leaves giftBagCount at 30, and this
            // restores it to 20.
            if (giftBagCount > 0) {
                giftBagCount -= pageSize;
            }
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read from the parent's adapter at the clicked position. Only a non-null gift
        // opens the detail screen, with its id and name.
        GiftInfo gi=(GiftInfo)parent.getAdapter().getItem(position);
        if (gi!=null) {
            GlobalUtil.startGiftDetailActivity(this, gi.mId,gi.name);
        }

    }


}
