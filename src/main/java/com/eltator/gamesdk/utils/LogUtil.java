/*
 * Gates all SDK logging behind one volatile DEBUG flag. Each level has a default-tag overload that
 * forwards to the tagged version, and the tagged version writes to logcat only while the flag is
 * set.
 */
package com.eltator.gamesdk.utils;

import android.util.Log;

/**
 * SDK 日志工具。默认关闭，发送广播 "com.eltator.LogPrintBroadcastReceiver" 后
 * （LogPrintBroadcastReceiver 把 DEBUG 置为 true）才输出到 logcat。
 */
public class LogUtil {

    public static final String TAG = "eltator";

    /** 为 true 时输出日志。 */
    public static volatile boolean DEBUG = false;

    private LogUtil() {
    }

    public static void v(String msg) {
        v(TAG, msg);
    }

    public static void v(String tag, String msg) {
        if (DEBUG) {
            // String.valueOf prints a null message as "null" instead of passing null to Log.
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (DEBUG) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String msg) {
        w(TAG, msg);
    }

    public static void w(String tag, String msg) {
        if (DEBUG) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (DEBUG) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (DEBUG) {
            Log.e(tag, String.valueOf(msg), tr);
        }
    }
}
