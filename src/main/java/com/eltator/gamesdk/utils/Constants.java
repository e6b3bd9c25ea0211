/*
 * Holds permission lists and two volatile payment-state flags. The flags are public and mutable,
 * and volatile makes a write on one thread visible to readers on other threads.
 */
package com.eltator.gamesdk.utils;

import android.Manifest;

/**
 * SDK 常量与少量全局状态标记。
 */
public class Constants {

    /** 游戏运行需要检查的权限。 */
    public static final String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /** 存储权限（注册成功截图保存到相册等）。 */
    public static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /** 支付框是否正在显示（显示时回到前台不重复处理支付结果）。 */
    public static volatile boolean TWPAYDIALOGSHOWING = false;

    /** 支付结果是否已回调给游戏。 */
    public static volatile boolean ISPAYCALLBACK = false;

    private Constants() {
    }
}
