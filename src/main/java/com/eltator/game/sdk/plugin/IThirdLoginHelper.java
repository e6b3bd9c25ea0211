package com.eltator.game.sdk.plugin;

import android.content.Context;

/**
 * A third-party sign-in helper (e.g. the WeChat one, name "tw_third_login_wechat"), found by
 * TwConnectSDK.getThirdLoginHelper(name). login starts the third party's authorisation; the
 * helper hands the outcome back by posting a LoginEvent (type 30, data = JSON with "wx_appid" and
 * "code"), which the login dialog exchanges for a session through AccessService.weChatLogin.
 */
public interface IThirdLoginHelper {

    void login(Context context);
}
