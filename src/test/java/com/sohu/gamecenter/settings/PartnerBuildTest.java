package com.sohu.gamecenter.settings;

import static org.junit.Assert.assertFalse;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Intent;
import android.content.res.Resources;

import com.sohu.gamecenter.AppRunner;
import com.sohu.gamecenter.R;
import com.sohu.gamecenter.player.PersonalInfo.DownLoadManageActivity;
import com.sohu.gamecenter.ui.MainActivity;
import com.sohu.gamecenter.util.GlobalUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.sohu.gamecenter.AppTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The partner build: coop_apk_name names a partner's game, which the first start downloads. The
 * build's resources come from src/main/res alone, so the partner's value is set here by a shadow
 * that answers that one string.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = PartnerBuildTest.PartnerBuild.class)
public class PartnerBuildTest {

    static final String PARTNER = "org.example.game.fruitlink";

    @Test
    public void theFirstStartDownloadsThePartnersGame() {
        MainActivity main = AppRunner.startApp();
        AppRunner.until(() -> ShadowToast.showedToast(main.getString(R.string.coop_dl_success, "水果连连看")));
        // three seconds later the download list opens
        AppRunner.until(() -> {
            Intent next = AppRunner.nextStarted();
            return next != null && next.getComponent().getClassName().equals(DownLoadManageActivity.class.getName());
        });
        Screens.awaitDownloadOf(PARTNER, 7);
        assertFalse(GlobalUtil.isFirstStart(main, PARTNER, false));
    }

    /** Resources of the partner build: coop_apk_name is the partner's package. */
    @Implements(Resources.class)
    public static class PartnerBuild extends ShadowResources {
        @RealObject
        private Resources mResources;

        @Implementation
        protected String getString(int id) {
            if (id == R.string.coop_apk_name) {
                return PARTNER;
            }
            return reflector(ResourcesReflector.class, mResources).getString(id);
        }
    }

    @ForType(Resources.class)
    interface ResourcesReflector {
        @Direct
        String getString(int id);
    }
}
