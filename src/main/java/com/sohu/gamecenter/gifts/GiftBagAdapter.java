/*
 * Backs the gift list with a growing list of GiftInfo rows, each with a rob button. Pages are
 * appended through setSources and removed through clear. getView reuses rows through a ViewHolder,
 * and bindData fills each row while bindRobData attaches the button's click handler. A click
 * checks login, network, that the game is installed, mSetpass and the user's score, and may
 * confirm with a dialog. requestRobAction then sends the request through the CacheManager under
 * tag 11 and applies the result. The userInfo field is shared between the click handler and
 * requestRobAction.
 */
package com.sohu.gamecenter.gifts;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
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
import com.sohu.gamecenter.model.GiftRobResultInfo;
import com.sohu.gamecenter.player.PersonalInfo.UserInfoUtil;
import com.sohu.gamecenter.player.model.UserInfo;
import com.sohu.gamecenter.ui.AbsEnhanceActivity;
import com.sohu.gamecenter.ui.dialog.WaitDialog;
import com.sohu.gamecenter.ui.dialog.WarnDialog;
import com.sohu.gamecenter.util.GlobalUtil;
import com.sohu.gamecenter.util.NetUtil;
import com.sohu.imageloader.core.ImageLoader;

import java.util.ArrayList;

public class GiftBagAdapter extends BaseAdapter {
    
    /**
     * Notify id for rob requests. onCacheSuccess handles this id and dismisses the wait dialog for
     * any id.
     */
    private static final int ROB_GIFT_ACTION = 11;
    /**
     * Inflater for row layouts, built from the context given to the constructor.
     */
    private LayoutInflater listContainer;
    /**
     * Backing list of rows. It is created empty in the constructor, so getCount returns 0 before
     * the first page.
     */
    private ArrayList<GiftInfo> giftList;
    
    private CacheManager mCacheManager;
    
    private ImageLoader imageLoader;
    private AbsEnhanceActivity.AnimateFirstDisplayListener animateFirstDisplayListener;
    
    /**
     * Caches a row's child views so recycled rows skip findViewById. One is stored as the tag of
     * each inflated row.
     */
    class ViewHolder {  
        public TextView mName;
        public ImageView mIcon;
        public TextView mDeclare; 
        public Button mButton;
        public GfitTextView mRobText;  
        public TextView mSurplus;
        public TextView mEndTime;
        public ImageView robIV;
    }   
    /**
     * User used for drawing row state and for rob requests. It is replaced by setUser and by each
     * rob-button click that finds a logged-in user.
     */
    private UserInfo userInfo;
    private Context context;
    
    public GiftBagAdapter(Context ct, UserInfo userInfo) {
        this.listContainer = LayoutInflater.from(ct); 
        if(giftList == null){
            giftList = new ArrayList<GiftInfo>();
        }
        this.userInfo = userInfo;
        this.context = ct;
    }
    
    /**
     * Appends rather than replaces, so callers that reload must call clear first. A null page is
     * ignored and does not refresh the list.
     */
    public void setSources(ArrayList<GiftInfo> data){
        if(data != null){
            this.giftList.addAll(data);
            notifyDataSetChanged();
        }
    }
    
    public void setImageLoader(ImageLoader imgLoader, AbsEnhanceActivity.AnimateFirstDisplayListener animateLisener) {
        this.imageLoader = imgLoader;
        this.animateFirstDisplayListener = animateLisener;
    }
    
    /**
     * Returns the adapter's own list, not a copy.
     */
    public ArrayList<GiftInfo> getSources(){
        return giftList != null ? giftList : giftList;
    }
    
    /**
     * Only empties the list. The caller must call notifyDataSetChanged for the view to update, as
     * onNewIntent in the activity does.
     */
    public void clear() {
        if (giftList != null) {
            giftList.clear();
        }
    }
    
    /**
     * A null manager is ignored, leaving any earlier one in place. Without a manager,
     * requestRobAction sends nothing.
     */
    public void setCacheManager(CacheManager manager) {
        if (manager != null) {
            this.mCacheManager = manager;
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
        // The row id is just the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        ViewHolder vHolder;
        // A new row is inflated and its views are looked up once. A recycled row gets its
        // ViewHolder back from its tag.
        if (convertView == null) {
            vHolder = new ViewHolder();             
            convertView = listContainer.inflate(R.layout.list_item_gifts_bag, null);
            vHolder.mName = (TextView) convertView.findViewById(R.id.gifts_bag_name);  
            vHolder.mIcon = (ImageView) convertView.findViewById(R.id.gifts_bag_icon); 
            vHolder.mDeclare = (TextView) convertView.findViewById(R.id.gifts_bag_declare);
            vHolder.mButton = (Button) convertView.findViewById(R.id.gifts_bag_rob);
            vHolder.mRobText = (GfitTextView) convertView.findViewById(R.id.gift_rob_tx);
            vHolder.robIV= (ImageView)convertView.findViewById(R.id.gifts_bag_rob_iv);
            vHolder.mSurplus = (TextView) convertView.findViewById(R.id.gifts_bag_surplus); 
            vHolder.mEndTime = (TextView) convertView.findViewById(R.id.gifts_bag_endTime);
            convertView.setTag(vHolder);   
            
        }else {  
            vHolder = (ViewHolder) convertView.getTag();     
        }
        bindData(position, vHolder);
        return convertView;  
    }
    
    private void bindData(int position, ViewHolder vHolder) {
        final GiftInfo giftInfo = giftList.get(position);
        vHolder.mName.setText(giftInfo.name);
        vHolder.mDeclare.setText(giftInfo.declare);
        // For example, a surplus of 5 shows as 剩余:5个.
        vHolder.mSurplus.setText("剩余:"+String.valueOf(giftInfo.surplus)+"个");
        vHolder.mEndTime.setText("截止:"+giftInfo.endTime);
        // The default icon is set first so a recycled row does not keep the previous gift's image
        // while the loader fetches this one. With no loader, only the default shows.
        vHolder.mIcon.setImageResource(R.drawable.gift_icon_default);  

        if (imageLoader != null) {
            imageLoader.displayImage(giftInfo.iconUrl, vHolder.mIcon, animateFirstDisplayListener);
        }
        
        bindRobData(vHolder, giftInfo);
    }

    private void bindRobData(final ViewHolder vHolder, final GiftInfo giftInfo) {
        // A new listener is set on every bind, so a recycled button always acts on the gift now
        // bound to it.
        vHolder.mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {        
                // The user is read again at click time, so a login made after the adapter was
                // built is seen. The field is updated because requestRobAction reads it.
                UserInfo userInfo = UserInfoUtil.getUserInfo(context);
                if(userInfo != null){
                    GiftBagAdapter.this.userInfo = userInfo;
                    if(NetUtil.checkNet(context) == false){
                        GlobalUtil.shortToast(context, R.string.toast_check_update_latest_no_network);
                        return;
                    }
                    try { 
                        // getPackageInfo throws NameNotFoundException when the game's package is
                        // not installed. The catch below turns that, and any other exception, into
                        // the please-install toast.
                        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                                giftInfo.gameInfo.mPackageName, 0); 
                        if (packageInfo != null) { 
                            // The checks run in order: mSetpass must be 1, then the score must be
                            // at least the gift's current value. For example, score 50 with
                            // current 30 passes, while score 20 with current 30 shows the
                            // not-enough dialog.
                            if(userInfo.mSetpass == 1){
                                if (userInfo.mScore >= giftInfo.current ) {
                                    // A gift whose current is 0 is robbed without confirmation.
                                    // Any other value goes through the WarnDialog, whose positive
                                    // button dismisses it and sends the request.
                                    if (giftInfo.current != 0) {
                                        final WarnDialog warnDialog = new WarnDialog(context);
                                        warnDialog.setIcon(R.drawable.ic_dialog_question);
                                        warnDialog.setTitle(R.string.dialog_score_title);
                                        warnDialog.setMessage(context.getString(R.string.dialog_score_message));
                                        warnDialog.setNegativeButton(R.string.btn_cancel, null);
                                        warnDialog.setPositiveButton(R.string.btn_rob,
                                                new DialogInterface.OnClickListener() {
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
                                }else{
                                    GiftUtil.showNotEnoughDialog(context);
                                }
                            }else{
                                GlobalUtil.shortToast(context,R.string.official_user);
                            }
                            
                        } else {
                            GlobalUtil.shortToast(context,context.getString(R.string.gifts_please_install_game,giftInfo.gameInfo.mName));
                        }
                    } catch (Exception e) { 
                        GlobalUtil.logE(e.toString(), e);
                        GlobalUtil.shortToast(context,context.getString(R.string.gifts_please_install_game,giftInfo.gameInfo.mName));
                    } 

                }else {
                    GlobalUtil.shortToast(context, R.string.please_login);
                }
                
            }
        });
        // checkGiftState runs on every bind with the adapter's current user, so each recycled row
        // gets its button, icon, surplus, end-time and score views set for the gift now bound to
        // it.
        GiftUtil.checkGiftState(userInfo,vHolder.mButton,vHolder.robIV, giftInfo,vHolder.mSurplus,vHolder.mEndTime,vHolder.mRobText);       
    }

    private void requestRobAction(final GiftInfo giftInfo) {
        // The wait dialog is shown before anything is sent, and every path below dismisses it.
        final WaitDialog waitDialog = new WaitDialog(context);
        waitDialog.setMessage("正在玩命抢...");
        waitDialog.setProgressVisibility(true);
        waitDialog.show();
        if (mCacheManager != null) {
            // The id and key come from the adapter's userInfo field, which the click handler
            // sets to the user it checked.
            RequestInfo requestInfo = RequestInfoFactory.robGift(context,userInfo.mId,giftInfo.mId,userInfo.mKey);
            mCacheManager.register(ROB_GIFT_ACTION, requestInfo, new OnCacheListener() {
                @Override
                public void onCacheSuccess(int notifyID, RequestInfo requestInfo, Object object) {
                    switch (notifyID) {
                        // This case has no break and falls through to default, so the wait dialog
                        // is dismissed after the result is handled. Adding a break here would
                        // leave the dialog open.
                        case ROB_GIFT_ACTION:
                            GiftRobResultInfo robResult = ApiParser.getRobGiftResult(object.toString());
                            // A response that does not parse gives a service-error toast.
                            // Otherwise the result dialog is shown, resultGiftState gets the user,
                            // result and gift, and the list is redrawn.
                            if (robResult == null) {
                                GlobalUtil.longToast(context, R.string.gifts_service_error_string, context.getResources().getDrawable(R.drawable.ic_info));
                            } else {
                                GiftUtil.showRobResultDialog(context,robResult);
                                GiftUtil.resultGiftState(userInfo,context,robResult,giftInfo);                                
                                notifyDataSetChanged();                                
                            }
                        default:
                            waitDialog.dismiss();
                            break;
                    }                        
                }

                @Override
                public void onCacheFailed(int notifyID, RequestInfo requestInfo, CacheException error) {
                    // Any failure, whatever the notify id, gets the fetch-failed toast and closes
                    // the wait dialog.
                    GlobalUtil.longToast(context, R.string.gifts_get_fail_string, context.getResources().getDrawable(R.drawable.ic_no));
                    waitDialog.dismiss();
                }
            });
        } else {
            // With no cache manager nothing is sent. The wait dialog closes and the gift's state
            // is set to 2 locally before the redraw.
            waitDialog.dismiss();
            giftInfo.state = 2;
            notifyDataSetChanged();
        }
    }
    
    /**
     * Replaces the user and redraws, so checkGiftState runs again for the shown rows with the new
     * user.
     */
    public void setUser(UserInfo userInfo2) {
        this.userInfo = userInfo2;
        notifyDataSetChanged();
    }
}
