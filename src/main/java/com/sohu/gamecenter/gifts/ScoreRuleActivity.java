/*
 * Shows the scoring rules for the logged-in user: current score, expiry date, score limit and a
 * list of ways to earn points. onCreate builds the layout and views, then requestScoreRule
 * registers a request with the inherited mCacheManager, using the activity itself as the listener.
 * On success the parsed rules are drawn as cards grouped by rule type. On failure a full-screen
 * error area appears, and tapping it sends the request again.
 */
package com.sohu.gamecenter.gifts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.api.ApiParser;
import com.sohu.gamecenter.api.RequestInfoFactory;
import com.sohu.gamecenter.cache.RequestInfo;
import com.sohu.gamecenter.cache.exception.CacheException;
import com.sohu.gamecenter.model.ScoreRule;
import com.sohu.gamecenter.model.ScoreRuleInfo;
import com.sohu.gamecenter.player.PersonalInfo.UserInfoUtil;
import com.sohu.gamecenter.player.model.UserInfo;
import com.sohu.gamecenter.ui.AbsEnhanceListActivity;
import com.sohu.gamecenter.ui.FuncGuide;
import com.sohu.gamecenter.ui.view.FrameItem;
import com.sohu.gamecenter.ui.view.FrameLayout;
import com.sohu.gamecenter.util.DensityUtil;
import com.sohu.gamecenter.util.DeviceUtil;

public class ScoreRuleActivity extends AbsEnhanceListActivity {

    private LinearLayout mContentView;
    private LayoutInflater inflater;
    private LinearLayout mErrorView;
    private LinearLayout mGuideView;
    private ScrollView mScrollView;
    private LinearLayout mLinearView;
    private TextView mMyScoreView;
    private TextView mExpiryDateView;
    private TextView mScoreLimit;

    private UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Requested before setContentView below, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        inflater = LayoutInflater.from(this);
        mContentView = (LinearLayout) inflater.inflate(R.layout.activity_score_rule, null);
        setContentView(mContentView);
        userInfo = UserInfoUtil.getUserInfo(this);
        initViews();
        requestScoreRule();
    }

    private void initViews() {

        ((ViewStub) findViewById(R.id.title_bar_viewstub)).inflate();

        ((TextView) findViewById(android.R.id.title)).setText(R.string.score_rule);
        // 显示左上角返回按钮
        View backBtn = findViewById(R.id.title_left_button);
        // The shared title bar was inflated from its stub first, so the back button exists to be
        // found; tapping it just closes the activity.
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mScrollView = (ScrollView) findViewById(R.id.scroll_view);
        mLinearView = (LinearLayout) findViewById(R.id.linear_view);
        mMyScoreView = (TextView) findViewById(R.id.my_score);
        mExpiryDateView = (TextView) findViewById(R.id.expiry_date);
        mScoreLimit = (TextView) findViewById(R.id.score_limit);
        mGuideView = (LinearLayout) findViewById(R.id.func_guide_frame);
        mErrorView = (LinearLayout) findViewById(R.id.fullscreen_error_area);
        // The error area doubles as a retry button and is only made visible after a failed
        // request.
        mErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestScoreRule();
            }
        });
    }

    private void requestScoreRule() {
        // With no user, or a user id of 0, nothing is requested, so the guide frame is never shown
        // and the content stays as laid out.
        if (userInfo != null && userInfo.mId != 0) {
            // The guide frame is shown while the request is pending and hidden again in both
            // callbacks.
            FuncGuide.show(mGuideView);
            RequestInfo requestInfo = RequestInfoFactory.getScoreRule(this, userInfo.mId);
            mCacheManager.register(0, requestInfo, this);
        }
    }

    @Override
    public void onCacheSuccess(int notifyID, RequestInfo requestInfo, Object response) {
        FuncGuide.hide(mGuideView);
        mErrorView.setVisibility(View.GONE);
        // The response is parsed from its string form; a null result leaves the content unchanged.
        ScoreRuleInfo resultInfo = ApiParser.parserScoreRule(response.toString());
        if (resultInfo != null) {
            mScrollView.setVisibility(View.VISIBLE);
            mMyScoreView.setText(getString(R.string.my_score, resultInfo.myScore));
            mExpiryDateView.setText(getString(R.string.expiry_date, resultInfo.expiryDate));
            mScoreLimit.setText(getString(R.string.score_limit, resultInfo.scoreLimit));

            // -1 starts with no open card, so the first rule opens one unless its own type is -1.
            int groupType = -1;
            FrameLayout mViewGroup = null;
            for (int i = 0; i < resultInfo.scoreRuleList.size(); i++) {

                final ScoreRule ruleInfo = resultInfo.scoreRuleList.get(i);
                final int type = ruleInfo.type;
                // Only adjacent rules share a card: types 1, 1, 2, 1 produce three cards holding
                // two, one and one items. Rules are not sorted here, so the grouping follows the
                // order they arrive in.
                if (type != groupType) {
                    mViewGroup = new FrameLayout(this);

                    LinearLayout.LayoutParams groupLayoutParams = new LinearLayout.LayoutParams(
                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT));
                    // 15 dp of space between cards, converted to pixels for this screen.
                    groupLayoutParams.topMargin = DensityUtil.dip2px(this, 15);
                    mViewGroup.setOrientation(LinearLayout.VERTICAL);
                    mViewGroup.setLayoutParams(groupLayoutParams);
                    mViewGroup.setUnclickableBG();
                    // Cards are appended to mLinearView without removing earlier ones, so each
                    // successful response adds its cards after any already shown.
                    mLinearView.addView(mViewGroup);
                    groupType = type;
                }

                final FrameItem mItem = new FrameItem(this);
                LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
                mItem.setLayoutParams(itemLayoutParams);
                mItem.setText(ruleInfo.description);
                // getDimension returns pixels; dividing by the screen density turns the value back
                // into density-independent units for setTextSize.
                mItem.setTextSize(getResources().getDimension(R.dimen.text_size_medium) / DeviceUtil.getScreenDensity(this));
                mItem.setHideMore(true);
                mItem.showGoldIcon();
                // Shown with a plus sign; for example, a score of 5 becomes "+5".
                mItem.setScoreText("+" + String.valueOf(ruleInfo.score));
                // mViewGroup is null only while no card has opened, which happens when the leading
                // rules have type -1; those items are skipped.
                if (mViewGroup != null) {
                    mViewGroup.addView(mItem);
                }

            }

        }

    }

    @Override
    public void onCacheFailed(int notifyID, RequestInfo requestInfo, CacheException error) {
        FuncGuide.hide(mGuideView);
        // Only the error view is shown here; the scroll content keeps whatever visibility it had
        // before.
        mErrorView.setVisibility(View.VISIBLE);
    }

}
