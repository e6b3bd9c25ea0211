/*
 * Reads application meta-data from the manifest and checks whether a package is installed.
 * getMetaData backs the agent and site id getters. It turns every failure, a missing bundle or a
 * missing key into an empty string, so callers test with isEmpty rather than for null.
 */
package com.eltator.gamesdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 读取 manifest meta-data 配置、检查应用是否安装等通用功能。
 */
public class CommonFunctionUtils {

    public static final String META_AGENT_ID = "ELTATOR_AGENT_ID";
    public static final String META_SITE_ID = "ELTATOR_SITE_ID";

    private CommonFunctionUtils() {
    }

    /**
     * 读取 application 的 meta-data 值（数字或字符串），去掉首尾空白；不存在时返回空字符串。
     */
    public static String getMetaData(Context context, String key) {
        if (context == null) {
            return "";
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData == null) {
                return "";
            }
            Object value = metaData.get(key);
            // Bundle.get returns the raw value, so numeric meta-data such as 123 arrives as a
            // number and String.valueOf gives "123"; trim strips surrounding whitespace.
            return value == null ? "" : String.valueOf(value).trim();
        } catch (Exception e) {
            LogUtil.e("CommonFunctionUtils read meta-data " + key + " failed: " + e);
            return "";
        }
    }

    /** 推广代理 id（meta-data ELTATOR_AGENT_ID）。 */
    public static String getAgentId(Context context) {
        return getMetaData(context, META_AGENT_ID);
    }

    /** 推广站点 id（meta-data ELTATOR_SITE_ID）。 */
    public static String getSiteId(Context context) {
        return getMetaData(context, META_SITE_ID);
    }

    /**
     * 指定包名的应用是否已安装。
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || packageName == null || packageName.length() == 0) {
            return false;
        }
        try {
            // Flags 0 asks only for basic package info, which is enough to prove the package
            // exists; only NameNotFoundException is caught.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
