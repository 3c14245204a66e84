/*
 * Backs a list of gifts the logged-in user can grab, binding each GiftInfo to a reused row and
 * wiring the row's button to a grab flow. Callers fill it through setSources and supply an
 * ImageLoader and a CacheManager. getView inflates or reuses a row, bindData fills in the text and
 * icon, and bindRobData attaches the click handler and lets GiftUtil style the button. A click
 * runs login, network, password and score checks and may ask for confirmation. requestRobAction
 * then sends the grab request through the CacheManager and rebinds the list when the answer
 * arrives.
 */
package com.sohu.gamecenter.gifts;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.api.RequestInfoFactory;
import com.sohu.gamecenter.cache.CacheManager;
import com.sohu.gamecenter.cache.OnCacheListener;
import com.sohu.gamecenter.cache.RequestInfo;
import com.sohu.gamecenter.cache.exception.CacheException;
import com.sohu.gamecenter.model.GiftInfo;
import com.sohu.gamecenter.player.PersonalInfo.UserInfoUtil;
import com.sohu.gamecenter.player.model.UserInfo;
import com.sohu.gamecenter.ui.AbsEnhanceActivity;
import com.sohu.gamecenter.ui.dialog.WaitDialog;
import com.sohu.gamecenter.ui.dialog.WarnDialog;
import com.sohu.gamecenter.util.GlobalUtil;
import com.sohu.gamecenter.util.NetUtil;
import com.sohu.imageloader.core.ImageLoader;

import java.util.ArrayList;

public class MyGiftAdapter extends BaseAdapter {
    /**
     * Backing list, created in the constructor and never replaced, so getCount and getItem use it
     * without null checks; setSources appends to it.
     */
    private ArrayList<GiftInfo> giftList;
    private LayoutInflater listContainer;
    /**
     * Sends grab requests; while it is null, requestRobAction only marks the gift locally and
     * makes no call.
     */
    private CacheManager mCacheManager;
    private ImageLoader imageLoader;
    private AbsEnhanceActivity.AnimateFirstDisplayListener animateFirstDisplayListener;
    /**
     * Notification id passed to register and matched again in onCacheSuccess, so a response with
     * any other id does not run the grab parser.
     */
    private static final int ROB_GIFT_ACTION = 11;
    private Context context;

    public MyGiftAdapter(Context context) {
        listContainer = LayoutInflater.from(context);
        if (giftList == null) {
            giftList = new ArrayList<GiftInfo>();
        }
        this.context = context;
    }

    /**
     * Appends rather than replaces: passing the same list twice shows every gift twice, so call
     * clear first to reload. A null argument is ignored and triggers no refresh.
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
        return giftList;
    }

    /**
     * Empties the list without calling notifyDataSetChanged, so the attached list keeps its rows
     * until the next refresh, such as the one setSources triggers.
     */
    public void clear() {
        if (giftList != null) {
            giftList.clear();
        }
    }

    public void setCacheManager(CacheManager mCacheManager) {
        // A null manager is ignored, so once a manager is set it cannot be cleared through this
        // method.
        if (mCacheManager != null) {
            this.mCacheManager = mCacheManager;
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
        // Ids are positions, so they change whenever the list is cleared or reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vHolder;
        // Rows follow the holder pattern: view lookups happen once per inflated row and are cached
        // in the tag, so a reused row only rebinds its data.
        if (convertView == null) {
            vHolder = new ViewHolder();
            convertView = listContainer.inflate(R.layout.list_item_gifts_bag, null);
            vHolder.mName = (TextView) convertView.findViewById(R.id.gifts_bag_name);
            vHolder.mIcon = (ImageView) convertView.findViewById(R.id.gifts_bag_icon);
            vHolder.mDeclare = (TextView) convertView.findViewById(R.id.gifts_bag_declare);
            vHolder.mButton = (Button) convertView.findViewById(R.id.gifts_bag_rob);
            vHolder.mRobText = (GfitTextView)convertView.findViewById(R.id.gift_rob_tx);
            vHolder.robIV = (ImageView)convertView.findViewById(R.id.gifts_bag_rob_iv);
            vHolder.mSurplus = (TextView) convertView.findViewById(R.id.gifts_bag_surplus);
            vHolder.mEndTime = (TextView) convertView.findViewById(R.id.gifts_bag_endTime);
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
        vHolder.mDeclare.setText(giftInfo.declare);
        vHolder.mSurplus.setText("剩余:" + giftInfo.surplus + "个");
        vHolder.mEndTime.setText("截止:" + giftInfo.endTime);
        // Reset to the default icon before loading, so a reused row does not show the previous
        // gift's picture while the new one loads or when no loader is set.
        vHolder.mIcon.setImageResource(R.drawable.gift_icon_default);
        if (imageLoader != null) {
            imageLoader.displayImage(giftInfo.iconUrl, vHolder.mIcon, animateFirstDisplayListener);
        }
        bindRobData(vHolder, giftInfo);
    }

    private void bindRobData(ViewHolder vHolder, final GiftInfo giftInfo) {
        // The listener is replaced on every bind, so a reused button acts on the gift now shown in
        // its row.
        vHolder.mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfo userInfo = UserInfoUtil.getUserInfo(context);
                if (userInfo != null) {
                    if (NetUtil.checkNet(context)) {
                        // Checks run in a fixed order, and the first one that fails decides the
                        // message: not logged in, no network, mSetpass not 1, then not enough
                        // score. Example: with mScore 50, a gift costing 30 asks for confirmation,
                        // one costing 0 is requested at once, and one costing 60 shows the
                        // not-enough dialog.
                        if (userInfo.mSetpass == 1) {
                            if (userInfo.mScore >= giftInfo.current) {
                                // A current cost of zero skips the confirmation dialog and sends
                                // the request immediately.
                                if (giftInfo.current != 0) {
                                    final WarnDialog warnDialog = new WarnDialog(context);
                                    warnDialog.setIcon(R.drawable.ic_dialog_question);
                                    warnDialog.setTitle(R.string.dialog_score_title);
                                    warnDialog.setMessage(context.getString(R.string.dialog_score_message));
                                    warnDialog.setNegativeButton(R.string.btn_cancel, null);
                                    warnDialog.setPositiveButton(R.string.btn_rob, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            warnDialog.dismiss();
                                            requestRobAction(giftInfo);
                                        }

                                    });
                                    warnDialog.show();
                                } else {
                                    requestRobAction(giftInfo);
                                }
                            } else {
                                GiftUtil.showNotEnoughDialog(context);

                            }
                        } else {
                            GlobalUtil.shortToast(context, R.string.official_user);
                        }
                    } else {
                        Toast.makeText(context, R.string.toast_check_update_latest_no_network, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, R.string.please_login, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // User info is read again at bind time, so each rebind after a grab or a login change lets
        // GiftUtil restyle the button, image and texts from the latest state.
        UserInfo userInfo = UserInfoUtil.getUserInfo(context);
        GiftUtil.checkGiftState(userInfo, vHolder.mButton, vHolder.robIV ,giftInfo, vHolder.mSurplus, vHolder.mEndTime, vHolder.mRobText);
    }

    private void requestRobAction(final GiftInfo giftInfo) {
        // Read at request time; the click handler has already checked that it is non-null before
        // reaching here.
        final UserInfo userInfo = UserInfoUtil.getUserInfo(context);
        final WaitDialog waitDialog = new WaitDialog(context);
        waitDialog.setMessage("正在玩命抢...");
        waitDialog.setProgressVisibility(true);
        // The wait dialog is dismissed on every path below: in both cache callbacks and in the
        // branch with no manager.
        waitDialog.show();
        if (mCacheManager != null) {
            RequestInfo requestInfo = RequestInfoFactory.getCardRob(context, userInfo.mId, giftInfo.mId, userInfo.mKey);
            mCacheManager.register(ROB_GIFT_ACTION, requestInfo, new OnCacheListener() {
                public void onCacheSuccess(int notifyID, RequestInfo requestInfo, Object response) {
                    switch (notifyID) {
                        case ROB_GIFT_ACTION:
                            // GiftUtil interprets the response for this user and gift;
                            // notifyDataSetChanged then rebinds the rows so the button reflects
                            // whatever it changed.
                            GiftUtil.parserCardPass(userInfo, context, response, giftInfo);
                            notifyDataSetChanged();
                            break;
                        default:
                            break;
                    }
                    waitDialog.dismiss();
                }

                public void onCacheFailed(int notifyID, RequestInfo requestInfo, CacheException error) {
                    GlobalUtil.longToast(context, R.string.cards_get_fail_string, context.getResources().getDrawable(R.drawable.ic_no));
                    waitDialog.dismiss();
                }
            });
        } else {
            waitDialog.dismiss();
            // Without a manager, the gift's state is set to 1 locally and the list refreshed, so
            // the row is restyled without a network call.
            giftInfo.state = 1;
            notifyDataSetChanged();
        }
    }

    /**
     * Caches one row's views; stored as the row's tag in getView.
     */
    class ViewHolder {
        public TextView mName;
        public ImageView mIcon;
        public TextView mDeclare;
        public TextView mSurplus;
        public TextView mEndTime;
        public Button mButton;
        public ImageView robIV;
        public GfitTextView mRobText;
    }
}
