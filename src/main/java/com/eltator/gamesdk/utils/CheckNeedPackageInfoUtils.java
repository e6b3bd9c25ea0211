/*
 * Works out which required activities and asset files the host app lacks. Each check starts from a
 * fixed semicolon-terminated list and removes every entry it finds, so an empty string means all
 * are present. The service and provider checks return null.
 */
package com.eltator.gamesdk.utils;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.IOException;

/**
 * Overview: 获取需要检查的包信息相关
 */

public class CheckNeedPackageInfoUtils {

    public CheckNeedPackageInfoUtils() {

    }

    /**
     * Each activity name declared in this package that occurs in the list is removed together with
     * its trailing semicolon. For example, if only TwCommonWebActivity is declared, the result is
     * "com.eltator.gamesdk.activity.TwWebReActivity;". NameNotFoundException leaves the full list.
     */
    public static String checkNeedActivity(Context context) {
        String activity = "com.eltator.gamesdk.activity.TwWebReActivity;"
                + "com.eltator.gamesdk.activity.TwCommonWebActivity;";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            ActivityInfo[] activities = packageInfo.activities;
            for (ActivityInfo activityInfo : activities) {
                String componentName = activityInfo.name;
                if (activity.contains(componentName)) {
                    activity = activity.replace(componentName + ";", "");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return activity;
    }

    /**
     * Returns null rather than an empty string, so callers must tell null apart from "nothing
     * missing".
     */
    public static String checkNeedService(Context context) {
        return null;
    }

    public static String checkNeedProvider(Context context) {
        return null;
    }

    /**
     * Same scheme for files in the assets root, matched as whole entries. An IOException leaves the full list.
     */
    public static String checkNeedAssets(Context context) {
        String assets = "supplierconfig.json;";
        try {
            String[] assetsList = context.getAssets().list("");
            if(assetsList != null) {
                for (String assetsName : assetsList) {
                    // With the leading semicolon, an asset named "config.json" does not match,
                    // because ";config.json;" is not in ";supplierconfig.json;". substring(1)
                    // drops the semicolon that was added.
                    if ((";" + assets).contains(";" + assetsName + ";")) {
                        assets = (";" + assets).replace(";" + assetsName + ";", ";").substring(1);
                    }
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return assets;
    }
}
