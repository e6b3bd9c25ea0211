/*
 * Reads typed values from the application's manifest meta-data bundle, fetching the bundle afresh
 * through PackageManager on each call. The getters use different fallbacks, and they separate "no
 * bundle" from "lookup threw", so callers must know which sentinel each one returns.
 */
package com.eltator.gamesdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class TWHttpUtils {

    /**
     * Returns false when the key is missing, is not a boolean, or the meta-data cannot be read.
     */
    public static boolean getBooleanFromMetaData(Context ctx, String key) {

        PackageManager packageManager = ctx.getPackageManager();

        try {

            Bundle bundle = packageManager.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA).metaData;

            if (bundle != null) {
                return bundle.getBoolean(key, false);
            }

        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Returns 0 for a missing key, -1 when the app has no meta-data bundle, and 1000 when reading
     * the application info throws.
     */
    public static int getIntFromMetaData(Context ctx, String key) {

        PackageManager packageManager = ctx.getPackageManager();

        try {

            Bundle bundle = packageManager.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA).metaData;

            if (bundle != null) {
                return bundle.getInt(key, 0);
            }

            return -1;
        } catch (Exception e) {

        }
        return 1000;
    }

    /**
     * Returns the raw value, or null when the key is absent. Returns Boolean false when there is
     * no bundle or the lookup throws.
     */
    public static Object getObjectFromMetaData(Context ctx, String key) {

        PackageManager packageManager = ctx.getPackageManager();

        try {

            Bundle bundle = packageManager.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA).metaData;

            if (bundle != null) {
                return bundle.get(key);
            }

        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Turns any value type into text with String.valueOf. A missing key or a missing bundle gives
     * "", while a failed lookup gives "1000".
     */
    public static String getStringFromMetaData(Context ctx, String key) {

        PackageManager packageManager = ctx.getPackageManager();

        try {

            Bundle bundle = packageManager.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA).metaData;

            if (bundle != null) {

                Object obj = bundle.get(key);

                return obj == null ? "" : String.valueOf(obj);
            }

            return "";
        } catch (Exception e) {

        }
        return "1000";
    }

}
