/*
 * Looks up optional replacement class names for the login dialog, the mini-game login dialog and
 * the personal-center menu in the SDK's meta-data bundle. A lazily created singleton exposes one
 * getter per key. Each getter goes through a shared read helper that returns an empty string when
 * there is no bundle or no entry, and trims any configured value.
 */
package com.eltator.ui;

import android.os.Bundle;

import com.eltator.game.sdk.TWSDK;

/**
 * 可替换的界面类名配置：游戏可以在 manifest meta-data 中用自己的子类替换默认的登录框、
 * 小游戏登录框和个人中心菜单。没有配置时返回空串，调用方使用默认类。
 * <pre>
 *   ELTATOR_LOGIN_CLASS        LoginFragment 的子类
 *   ELTATOR_XGAME_LOGIN_CLASS  XGameLoginFragment 的子类
 *   ELTATOR_MENU_CLASS         HomeMenuDialog 的子类
 * </pre>
 */
public class LoginClassConfig {

    public static final String KEY_LOGIN_CLASS = "ELTATOR_LOGIN_CLASS";
    public static final String KEY_XGAME_LOGIN_CLASS = "ELTATOR_XGAME_LOGIN_CLASS";
    public static final String KEY_MENU_CLASS = "ELTATOR_MENU_CLASS";

    private static volatile LoginClassConfig instance;

    /**
     * Uses double-checked locking; the volatile field lets other threads see the fully constructed
     * instance.
     */
    public static LoginClassConfig getInstance() {
        if (instance == null) {
            synchronized (LoginClassConfig.class) {
                if (instance == null) {
                    instance = new LoginClassConfig();
                }
            }
        }
        return instance;
    }

    private LoginClassConfig() {
    }

    /**
     * @return 登录框类名，未配置为空串
     */
    public String getLoginClassName() {
        return read(KEY_LOGIN_CLASS);
    }

    /**
     * @return 小游戏登录框类名，未配置为空串
     */
    public String getXGameClassName() {
        return read(KEY_XGAME_LOGIN_CLASS);
    }

    /**
     * @return 个人中心菜单类名，未配置为空串
     */
    public String getMenuClassName() {
        return read(KEY_MENU_CLASS);
    }

    private String read(String key) {
        // 元数据在 SDK 初始化时读出；初始化前没有配置可读
        Bundle metaData = TWSDK.getInstance().getMetaData();
        if (metaData == null) {
            return "";
        }
        String value = metaData.getString(key);
        // Trimming means a value of only spaces also comes back empty, and " com.x.MyLogin "
        // becomes "com.x.MyLogin".
        return value == null ? "" : value.trim();
    }
}
