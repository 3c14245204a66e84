/*
 * Sizes a background image and places a 95 dip square icon over it, choosing the background height
 * and the icon's top margin from the display value DensityUtil reports.
 */
package com.sohu.gamecenter.util;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class AdaptiveUtil {

    public static void setUserBgAdaptive(Activity ctx, ImageView bgView, ImageView icon) {
        int display = DensityUtil.getDisplay(ctx);
        int iconMarginTop, viewHeight;
        // Exact matches pick fixed pairs, and 800 and 1080 share 190/220 dip. Any other value
        // falls to default: 960, for example, is not above 1280, so it gets the smallest pair,
        // 156/185.
        switch (display) {
            case 800:
            case 1080:
                iconMarginTop = DensityUtil.dip2px(ctx, 190);
                viewHeight = DensityUtil.dip2px(ctx, 220);
                break;
            case 720:
                iconMarginTop = DensityUtil.dip2px(ctx, 180);
                viewHeight = DensityUtil.dip2px(ctx, 210);
                break;
            case 1280:
                iconMarginTop = DensityUtil.dip2px(ctx, 200);
                viewHeight = DensityUtil.dip2px(ctx, 230);
                break;
            default:
                if (display > 1280) {
                    iconMarginTop = DensityUtil.dip2px(ctx, 200);
                    viewHeight = DensityUtil.dip2px(ctx, 230);
                } else {
                    iconMarginTop = DensityUtil.dip2px(ctx, 156);
                    viewHeight = DensityUtil.dip2px(ctx, 185);
                }
                break;
        }

        // The background spans the full width at the chosen height, and the icon keeps a fixed 13
        // dip left margin.
        RelativeLayout.LayoutParams bgParams = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.FILL_PARENT, viewHeight);
        bgView.setLayoutParams(bgParams);
        int iconMarginleft = DensityUtil.dip2px(ctx, 13);
        // The icon top sits 30 dip above the background's bottom in every branch but the smallest,
        // where the gap is 29.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtil.dip2px(ctx, 95f), DensityUtil.dip2px(ctx, 95f));
        params.topMargin = iconMarginTop;
        params.leftMargin = iconMarginleft;
        icon.setLayoutParams(params);
    }

}
