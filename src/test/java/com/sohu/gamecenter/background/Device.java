package com.sohu.gamecenter.background;

import android.app.Application;

import com.sohu.gamecenter.AppRunner;
import com.sohu.gamecenter.player.PersonalInfo.UserInfoUtil;
import com.sohu.gamecenter.player.model.UserInfo;

import org.robolectric.RuntimeEnvironment;

/** The phone around the app in these tests: the packages it has and its device account. */
final class Device {

    private Device() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }
    /** The device account, once the app has registered it. */
    static UserInfo awaitUser() {
        AppRunner.until(() -> UserInfoUtil.getUserInfo(app()) != null && UserInfoUtil.getUserInfo(app()).mId > 0);
        return UserInfoUtil.getUserInfo(app());
    }
}
