/*
 * Binds UserInfo rows for a fans or attention list and handles their follow buttons. setData
 * appends pages to userlist, or swaps in an empty list when given null. getView reuses row views
 * through ViewHolder before bindData fills them. bindData shows icon, nickname, signature and
 * gender, and shows a follow button unless this is the attention list or the row is the logged-in
 * user. A tap on that button changes the row's mAtte, sends a request through CacheManager and
 * updates caches and listeners through GlobalUtil. bindData also sets the list's item-click
 * listener, which opens UserInfoActivity for any other user.
 */
package com.sohu.gamecenter.player.PersonalInfo;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.api.RequestInfoFactory;
import com.sohu.gamecenter.cache.CacheManager;
import com.sohu.gamecenter.cache.RequestInfo;
import com.sohu.gamecenter.player.model.UserInfo;
import com.sohu.gamecenter.ui.view.EnhanceListView;
import com.sohu.gamecenter.util.GlobalUtil;
import com.sohu.imageloader.core.ImageLoader;

import java.util.ArrayList;

/*******************************************************************************
 * 粉丝/关注列表Adapter。
 * 
 */
public final class FunListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater listContainer;
    private ImageLoader imageLoader;
    private Drawable defaultImageResource;
    private ArrayList<UserInfo> userlist;
    /**
     * Logged-in user read once at construction, or a placeholder with id 0 when none is stored; id
     * 0 makes follow taps show a login prompt instead of acting.
     */
    private UserInfo user;
    private CacheManager mCacheManager;
    /**
     * Cache name passed to GlobalUtil.changedUserAtten and forwarded to UserInfoActivity as
     * "ranKingName".
     */
    private String rankingName;
    /**
     * View key; the follow button is hidden for every row only when it equals
     * "relation/attention/attelist".
     */
    private String isFansView;
    public int CHECK_ATTENTION = 10;
    private EnhanceListView listView;

    // scrolling object
    private boolean SCROLLING = false;

    /**
     * When true, click positions are shifted down by one before indexing userlist, so position 1
     * opens userlist index 0.
     */
    private boolean searchTag; // 搜索结果对列表的处理

    // - - - - - - - - - - - - - - - - - - - - - - - -
    // Constructor
    // - - - - - - - - - - - - - - - - - - - - - - - -

    public FunListAdapter(final Context context, final String isFansView,
            final EnhanceListView listView, final String rankingName,
            final ImageLoader imageLoader) {
        this.context = context;
        this.listView = listView;
        this.imageLoader = imageLoader;
        this.listContainer = LayoutInflater.from(context);
        if (this.userlist == null) {
            this.userlist = new ArrayList<UserInfo>();
        }
        this.rankingName = rankingName;
        this.isFansView = isFansView;
        this.mCacheManager = CacheManager.getInstance(context);
        this.defaultImageResource = context.getResources().getDrawable(
                R.drawable.user_icon_default);
        this.user = UserInfoUtil.getUserInfo(context);
        if (this.user == null) {
            user = new UserInfo();
            user.mId = 0;
        }
    }

    // - - - - - - - - - - - - - - - - - - - - - - - -
    // Public Steps
    // - - - - - - - - - - - - - - - - - - - - - - - -
    public void setScrollState(final boolean scrolling) {
        SCROLLING = scrolling;
    }

    /**
     * Null swaps in a fresh empty list. A non-null list is appended after the existing rows with
     * no duplicate check, so a page given twice shows twice.
     */
    public void setData(final ArrayList<UserInfo> paramListData) {
        if (paramListData == null) {
            this.userlist = new ArrayList<UserInfo>();
        } else {
            for (UserInfo paramGameHot : paramListData) {
                this.userlist.add(paramGameHot);
            }
        }
        notifyDataSetChanged();
    }

    // - - - - - - - - - - - - - - - - - - - - - - - -
    // Override
    // - - - - - - - - - - - - - - - - - - - - - - - -
    @Override
    public View getView(final int position, View convertView,
            final ViewGroup parent) {
        ViewHolder vHolder;
        if (convertView == null) {
            vHolder = new ViewHolder();
            convertView = listContainer.inflate(R.layout.list_item_user_fans,
                    null);
            vHolder.iconImageView = (ImageView) convertView
                    .findViewById(R.id.user_fans_nick_icon_iv);
            vHolder.nickNameTextView = (TextView) convertView
                    .findViewById(R.id.user_fans_nick_name_tx);
            vHolder.signTextView = (TextView) convertView
                    .findViewById(R.id.user_fans_signature_tx);
            vHolder.operateButton = (ImageView) convertView
                    .findViewById(R.id.user_fans_attention_btn);
            vHolder.sexImageView = (ImageView) convertView
                    .findViewById(R.id.user_fans_gender_iv);
            convertView.setTag(vHolder);
        } else {
            vHolder = (ViewHolder) convertView.getTag();
        }
        bindData(position, vHolder);
        return convertView;
    }

    private static class ViewHolder {
        ImageView iconImageView;
        TextView nickNameTextView;
        TextView signTextView;
        ImageView operateButton;
        ImageView sexImageView;
    }
    
    private void bindData(final int position, final ViewHolder vHolder) {
        // The icon is reset to the default first, so a recycled row does not start with the
        // previous row's icon before displayImage loads this user's.
        UserInfo userInfo = this.userlist.get(position);
        // 设置默认图片
        vHolder.iconImageView.setImageResource(R.drawable.user_icon_default);
        // 获取图片
        imageLoader.displayImage(userlist.get(position).mIconUrl,
                vHolder.iconImageView);

        // For example, in the fans list with viewer id 7, the row with id 7 gets no button and
        // every other row gets one.
        if (!"relation/attention/attelist".equals(isFansView)
                && userInfo.mId != user.mId) {
            vHolder.operateButton.setVisibility(View.VISIBLE);
            // mAtte codes as used here: 0 not followed, 1 followed, 2 fan not followed back, 3
            // mutual. Codes 2 and 3 share one icon, and any other value keeps whatever icon the
            // recycled button already held.
            switch (userInfo.mAtte) {
            case 0:
                // 未关注
                vHolder.operateButton
                        .setImageResource(R.drawable.user_fans_off_atten);

                break;
            case 1:
                // 已关注
                vHolder.operateButton
                        .setImageResource(R.drawable.user_fans_attens);

                break;
            case 2:
                // 粉丝（未关注）
                vHolder.operateButton
                        .setImageResource(R.drawable.user_fans_n_attens);

                break;
            case 3:
                // 互相关注
                vHolder.operateButton
                        .setImageResource(R.drawable.user_fans_n_attens);
                break;

            default:
                break;
            }

            // Set on every bind so a recycled button acts on the row it now shows, reading mAtte
            // from userlist at tap time. Only codes 2 and 3 react, and they change the code to 1
            // or 0, which have no case, so a row responds to one tap until new data is loaded.
            vHolder.operateButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) { // 关注、取消关注
                    switch ((userlist.get(position)).mAtte) {
                    case 2:
                        // 未关注（粉丝）
                        // 判断是否登录
                        if (0 == user.mId) {
                            Toast.makeText(context, R.string.please_login,
                                    Toast.LENGTH_LONG).show();
                        } else {
                            (userlist.get(position)).mAtte = 1;
                            // The icon is set on the held view directly, so the row changes
                            // without notifyDataSetChanged.
                            vHolder.operateButton
                                    .setImageResource(R.drawable.user_fans_attens);
                            // 添加到我的关注，并注册接收器。
                            RequestInfo requestInfo = RequestInfoFactory
                                    .addAttention(context, user.mId,
                                            userlist.get(position).mId);
                            // Notify id 0 with a null listener means no reply is handled; the row
                            // keeps its new state whatever the request's outcome.
                            mCacheManager.register(0, requestInfo, null);
                            // 更新粉丝列表关注状态
                            GlobalUtil.changedUserAtten(context, rankingName,
                                    userlist.get(position));
                            // 更新缓存
                            GlobalUtil.addCacheData(context,
                                    "attion_list_self", userlist.get(position));
                            // Passes the updated mAtte (1 here) so the stored fans list matches
                            // the row.
                            GlobalUtil.changedFansData(context,
                                    "fans_list_self", userlist.get(position),
                                    userlist.get(position).mAtte);
                            // 发送关注成功通知
                            GlobalUtil.broadcastAtteStateChange(context,
                                    userlist.get(position).mId,
                                    userlist.get(position).mAtte);

                        }
                        break;
                    // A tap on this row sets mAtte to 0 and shows the not-followed icon; the same
                    // request, cache and broadcast steps as code 2 then run with that 0.
                    case 3:
                        // 已关注（粉丝）
                        if (0 == user.mId) {
                            // With no logged-in user only the prompt shows, and mAtte stays 3.
                            Toast.makeText(context, R.string.please_login,
                                    Toast.LENGTH_LONG).show();
                        } else {
                            (userlist.get(position)).mAtte = 0;
                            // A fan followed back: the row becomes mutual (0) before the follow
                            // request is sent.
                            vHolder.operateButton
                                    .setImageResource(R.drawable.user_fans_off_atten);
                            // 取消关注
                            RequestInfo cancelAttentionRequest = RequestInfoFactory
                                    .addAttention(context, user.mId,
                                            userlist.get(position).mId);
                            mCacheManager.register(0, cancelAttentionRequest,
                                    null);
                            // 更新粉丝列表
                            GlobalUtil.changedUserAtten(context, rankingName,
                                    userlist.get(position));
                            // 更新缓存
                            GlobalUtil.addCacheData(context,
                                    "attion_list_self", userlist.get(position));
                            // 更新粉丝列表
                            GlobalUtil.changedFansData(context,
                                    "fans_list_self", userlist.get(position),
                                    userlist.get(position).mAtte);

                            // 发送取消关注通知
                            GlobalUtil.broadcastAtteStateChange(context,
                                    userlist.get(position).mId,
                                    userlist.get(position).mAtte);
                        }
                        break;

                    default:
                        break;
                    }

                }
            });

        } else {
            vHolder.operateButton.setVisibility(View.GONE);
        }

        vHolder.nickNameTextView.setText(userInfo.mNickName);
        vHolder.signTextView.setText(userInfo.mSign);

        // 设置性别
        if (userInfo.mSex == 0) {
            // Only mSex 0 picks this icon; any other value gets the female icon.
            vHolder.sexImageView.setImageResource(R.drawable.social_sex_man);
        } else {
            vHolder.sexImageView.setImageResource(R.drawable.social_sex_female);
        }

        // Replaced on every bind. The handler uses its own click position and the current userlist
        // rather than this row's position, so whichever instance was set last behaves the same.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> arg0, final View arg1,
                    final int position, final long arg3) {
                // Ignores positions past the data, such as a footer row: with 5 users and no
                // searchTag, position 5 does nothing.
                if ((searchTag ? position - 1 : position) < userlist.size()) {
                    int positionTag = position;
                    if (searchTag) {
                        positionTag = position - 1;
                    }
                    // Tapping the logged-in user's own row opens nothing.
                    if (userlist.get(positionTag).mId != user.mId) {
                        Intent intent = new Intent(context,
                                UserInfoActivity.class);

                        intent.putExtra("userId",
                                userlist.get(positionTag).mId);
                        intent.putExtra("userName",
                                userlist.get(positionTag).mNickName);
                        intent.putExtra("ranKingName", rankingName);
                        context.startActivity(intent);

                    }
                }
            }
        });
    }

    public int getCount() {
        return userlist.size();
    }

    public Object getItem(final int arg0) {
        return userlist.get(arg0);
    }

    public long getItemId(final int arg0) {
        return arg0;
    }

    /**
     * Empties the rows without notifyDataSetChanged, so the caller must refresh the list; unlike
     * setData(null), it keeps the same list object.
     */
    public void clear() {
        if (userlist != null) {
            userlist.clear();
        }

    }

    public void setSearchTag(final boolean searchTag) {
        this.searchTag = searchTag;
    }

}
