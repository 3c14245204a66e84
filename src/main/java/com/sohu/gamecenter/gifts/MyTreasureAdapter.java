/*
 * Lists the gifts the user has already obtained, one reused row per GiftInfo showing its code,
 * time and icon. Type 1 entries get a button that copies the activation code to the clipboard.
 * Other entries get a button that asks the server again for the card details through the
 * CacheManager. After such a request the button greys out, and a one-minute Timer, relayed to the
 * UI thread through a Handler, clears the gift's btnState and refreshes the list. The button's
 * look is derived from btnState at every bind, so the flag on GiftInfo, not the view, carries the
 * waiting state.
 */
package com.sohu.gamecenter.gifts;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.api.ApiParser;
import com.sohu.gamecenter.api.RequestInfoFactory;
import com.sohu.gamecenter.cache.CacheManager;
import com.sohu.gamecenter.cache.OnCacheListener;
import com.sohu.gamecenter.cache.RequestInfo;
import com.sohu.gamecenter.cache.exception.CacheException;
import com.sohu.gamecenter.model.GiftInfo;
import com.sohu.gamecenter.player.PersonalInfo.UserInfoUtil;
import com.sohu.gamecenter.player.model.UserInfo;
import com.sohu.gamecenter.ui.AbsEnhanceActivity;
import com.sohu.gamecenter.util.GlobalUtil;
import com.sohu.imageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MyTreasureAdapter extends BaseAdapter {
    private ArrayList<GiftInfo> giftList;
    private LayoutInflater listContainer;
    private ImageLoader imageLoader;
    private ArrayList<String> btnState;
    private Context cotext;
    private CacheManager mCacheManager;
    /**
     * Captured once in the constructor; reGetCardAndPswd uses its id and key, so a later login or
     * logout is not seen by this adapter.
     */
    private UserInfo userInfo;
    private AbsEnhanceActivity.AnimateFirstDisplayListener animateFirstDisplayListener;
    /**
     * Message code the timer sends to the Handler in startTiming.
     */
    private final int TIMER_BTN_CHANGE = 1;
    /**
     * 60 * 1000 ms, the delay before a greyed-out button becomes usable again.
     */
    private final int TIMER_INTERVAL = 60 * 1000;// 一分钟

    public MyTreasureAdapter(Context context, CacheManager cm) {
        listContainer = LayoutInflater.from(context);
        if (giftList == null) {
            giftList = new ArrayList<GiftInfo>();
        }
        cotext = context;
        mCacheManager = cm;
        userInfo = UserInfoUtil.getUserInfo(context);
    }

    /**
     * Appends to the existing list, so call clear first to replace the contents. A null argument
     * is ignored.
     */
    public void setSources(ArrayList<GiftInfo> giftInfos) {
        if (giftInfos != null) {
            giftList.addAll(giftInfos);
            notifyDataSetChanged();
        }
    }

    public void setImageLoader(ImageLoader imageLoader, AbsEnhanceActivity.AnimateFirstDisplayListener animateFirstDisplayListener) {
        this.imageLoader = imageLoader;
        this.animateFirstDisplayListener = animateFirstDisplayListener;
    }

    public ArrayList<GiftInfo> getSources() {
        if (giftList != null) {
            return giftList;
        }
        return null;
    }

    /**
     * Does not notify the list; the next setSources call refreshes it.
     */
    public void clear() {
        if (giftList != null) {
            giftList.clear();
        }
    }

    @Override
    public int getCount() {
        return giftList.size();
    }

    @Override
    public Object getItem(int position) {
        return giftList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vHolder;
        if (convertView == null) {
            vHolder = new ViewHolder();
            convertView = listContainer.inflate(R.layout.list_item_my_treasure, null);
            vHolder.mName = (TextView) convertView.findViewById(R.id.gifts_bag_name);
            vHolder.mIcon = (ImageView) convertView.findViewById(R.id.gifts_bag_icon);
            vHolder.mNumber = (TextView) convertView.findViewById(R.id.treasure_number);
            vHolder.mButton = (Button) convertView.findViewById(R.id.gifts_bag_rob);
            vHolder.mGotTime = (TextView) convertView.findViewById(R.id.treasure_got_time);
            convertView.setTag(vHolder);
        } else {
            vHolder = (ViewHolder) convertView.getTag();
        }
        bindData(position, vHolder);
        return convertView;
    }

    private void bindData(int position, final ViewHolder vHolder) {
        final GiftInfo giftInfo = giftList.get(position);
        vHolder.mName.setText(giftInfo.name);
        // Type 1 is labelled as an activation code and any other type as a receiving number;
        // setButtonData branches on the same value.
        if (giftInfo.type == 1) {// 激活码
            vHolder.mNumber.setText("激活码：" + giftInfo.number);
        } else {// 卡密
            vHolder.mNumber.setText("接收号码：" + giftInfo.number);
        }
        vHolder.mGotTime.setText("抢到:" + giftInfo.gotTime);
        if (imageLoader != null) {
            imageLoader.displayImage(giftInfo.iconUrl, vHolder.mIcon, animateFirstDisplayListener);
        }
        setButtonData(vHolder, giftInfo);
    }

    private void setButtonData(final ViewHolder vHolder, final GiftInfo giftInfo) {
        if (giftInfo.type == 1) {// 激活码
            vHolder.mButton.setText("复制激活码");
            vHolder.mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager cmb = (ClipboardManager) cotext.getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(giftInfo.number.trim());
                    GlobalUtil.shortToast(cotext, R.string.treasure_copy_activate_code);
                }
            });
        } else {// 卡密
            // Styling comes from btnState on each bind, so a reused row always shows the waiting
            // or ready look of the gift it now holds.
            if(giftInfo.btnState){
                vHolder.mButton.setBackgroundResource(R.drawable.app_detail_strategy_gray_selector);
                vHolder.mButton.setText("稍后获取");
            }else{
                vHolder.mButton.setBackgroundResource(R.drawable.app_detail_strategy_selector);
                vHolder.mButton.setText("重获卡密");
            }
            vHolder.mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks while btnState is true do nothing, which limits each card to one
                    // re-request per minute.
                    if(!giftInfo.btnState){
                        reGetCardAndPswd(giftInfo);
                        // The button is greyed at once rather than waiting for a rebind. btnState
                        // is set before startTiming, so any rebind in between keeps the button
                        // grey.
                        vHolder.mButton.setBackgroundResource(R.drawable.app_detail_strategy_gray_selector);
                        vHolder.mButton.setText("稍后获取");
                        giftInfo.btnState = true;
                        startTiming(vHolder, giftInfo);
                    }
                }
            });
        }
    }

    /**
     * 开启定时任务（用于将按钮恢复到原来状态）
     * 
     * @param vHolder
     * @param giftInfo
     */
    void startTiming(final ViewHolder vHolder, final GiftInfo giftInfo) {
        // 标记按钮为等待状态
        giftInfo.btnState = true;
        // A new Timer is created per click; the task cancels it after firing once, which ends its
        // thread.
        final Timer timer = new Timer();

        // Created on the calling thread (the click's UI thread), so handleMessage runs there. The
        // TimerTask runs on the Timer's own thread and therefore hands off through this Handler
        // instead of touching views or the adapter directly.
        Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                case TIMER_BTN_CHANGE:
                    // 改变按钮背景和内容
                    giftInfo.btnState = false;
                    notifyDataSetChanged();
                    break;

                default:
                    break;
                }

                super.handleMessage(msg);
            }

        };

        TimerTask task = new TimerTask() {

            @Override
            public void run() {

                Message message = new Message();
                message.what = TIMER_BTN_CHANGE;
                handler.sendMessage(message);
                timer.cancel();
            }
        };

        timer.schedule(task, TIMER_INTERVAL);// 一分钟后恢复按钮
    }

    /**
     * 重获卡密
     * 
     * @param giftInfo
     */
    void reGetCardAndPswd(final GiftInfo giftInfo) {
        // Uses the user captured in the constructor, plus the gift's flowId alongside its id.
        RequestInfo requestInfo = RequestInfoFactory.getCardAndPswd(cotext, userInfo.mId, giftInfo.mId, giftInfo.flowId,
                userInfo.mKey);
        // Registered with id 0. On success, a toast shows the message parsed from the response
        // string; on failure nothing is shown, and the button still waits out its minute.
        mCacheManager.register(0, requestInfo, new OnCacheListener() {

            @Override
            public void onCacheSuccess(int notifyID, RequestInfo requestInfo, Object response) {
                GlobalUtil.shortToast(cotext, ApiParser.parserCardAndPassword((String) response).message);

            }

            @Override
            public void onCacheFailed(int notifyID, RequestInfo requestInfo, CacheException error) {

            }
        });

    }

    private class ViewHolder {
        public TextView mName;
        public ImageView mIcon;
        public TextView mNumber;
        public Button mButton;
        public TextView mGotTime;
    }
}
