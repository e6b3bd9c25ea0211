/*
 * Checks the permissions listed in Constants against those the app currently holds, and builds a
 * Chinese prompt naming the ones that are missing. Each boolean check loops over its array and
 * returns true at the first permission that is not granted, so an empty array gives false. The two
 * checks on PERMISSIONS run the same loop, and the storage check runs it over STORAGE_PERMISSIONS
 * with any Context.
 */
package com.eltator.gamesdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * Overview:检查权限状态
 */
public class CheckNeedPermissionStateUtils {
    /**
     * 检查是否有未授予的权限,返回true则表示存在未授予的权限
     */
    public static boolean checkNeedCheckPermissionState(Activity activity) {
        // Stops at the first permission that is not granted; the remaining ones are not checked.
        for (int i = 0; i < Constants.PERMISSIONS.length; i++) {
            if (ContextCompat.checkSelfPermission(activity, Constants.PERMISSIONS[i]) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检查是否需要权限,返回false则表示不需要权限申请
     */
    public static boolean checkNeedPermissionState(Activity activity) {
        for (int i = 0; i < Constants.PERMISSIONS.length; i++) {
            if (ContextCompat.checkSelfPermission(activity, Constants.PERMISSIONS[i]) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检查文件读写权限,返回true则表示缺少存储权限
     */
    public static boolean checkNeedStoragePermissionState(Context context) {
        // Takes a Context rather than an Activity, so it can be called without an activity at
        // hand.
        for (int i = 0; i < Constants.STORAGE_PERMISSIONS.length; i++) {
            if (ContextCompat.checkSelfPermission(context, Constants.STORAGE_PERMISSIONS[i]) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * 缺少权限Msg
     */
    public static String getNeedPermissionMsg(Activity activity) {
        // Adds one line for each missing permission. A permission that selectPermissionMsg does not
        // know adds an empty line.
        String NeedMsg = "当前游戏缺少以下必要权限:";
        for (int i = 0; i < Constants.PERMISSIONS.length; i++) {
            if (ContextCompat.checkSelfPermission(activity, Constants.PERMISSIONS[i]) != PackageManager.PERMISSION_GRANTED) {
                // Lines follow the order of Constants.PERMISSIONS. If READ_PHONE_STATE and
                // SEND_SMS are missing, the text is the header, "获取手机信息权限", "发送手机短信权限" and the
                // closing line. With nothing missing, only the header and the closing line remain.
                NeedMsg += "\n" + selectPermissionMsg(Constants.PERMISSIONS[i]);
            }
        }
        NeedMsg += "\n请您允许所需要的权限才能正常游戏，请点击【确定】按钮进行权限授权";
        return NeedMsg;
    }

    public static String selectPermissionMsg(String permission) {
        // Only these five names map to a label; any other name gives "". A null argument throws
        // NullPointerException from the string switch.
        switch (permission) {
            case "android.permission.READ_PHONE_STATE":
                return "获取手机信息权限";
            case "android.permission.READ_EXTERNAL_STORAGE":
                return "读取储存卡权限";
            case "android.permission.WRITE_EXTERNAL_STORAGE":
                return "写入储存卡权限";
            case "android.permission.SEND_SMS":
                return "发送手机短信权限";
            case "android.permission.READ_SMS":
                return "读取手机短信权限";
        }
        return "";
    }
}
