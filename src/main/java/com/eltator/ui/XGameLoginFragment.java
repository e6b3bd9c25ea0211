/*
 * Adjusts the base login screen for mini games. WeChat login is switched off. Registration opens
 * first when an activity is attached and the stored eltator_account string is empty.
 */
package com.eltator.ui;

import android.app.Activity;
import android.text.TextUtils;

import com.eltator.gamesdk.utils.TwUtils;

/**
 * 小游戏用的登录框：没有微信登录；本机没有登录过的账号（新玩家）时直接打开快速注册页，
 * 返回后是账号登录。
 */
public class XGameLoginFragment extends LoginFragment {

    @Override
    protected boolean isWeChatLoginEnabled() {
        return false;
    }

    @Override
    protected boolean startWithRegister() {
        Activity activity = getActivity();
        return activity != null && TextUtils.isEmpty(TwUtils.getStringKeyForValue(activity, "eltator_account"));
    }
}
