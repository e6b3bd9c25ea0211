/*
 * Writes SDK log lines under one fixed tag, with debug and info levels gated by the LogUtil.DEBUG
 * switch and warnings and errors always written.
 */
package com.eltator.gamesdk.utils;

import android.util.Log;

/**
 * SDK 关键信息日志：警告与错误总是输出（不受 LogUtil.DEBUG 控制），
 * 调试与普通信息只在 LogUtil.DEBUG 打开时输出。
 */
public class TwLogUtils {

    private static final String TAG = "eltator_sdk";

    private TwLogUtils() {
    }

    public static void d(String msg) {
        if (LogUtil.DEBUG) {
            // String.valueOf turns a null message into the text "null" before it reaches Log.
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        if (LogUtil.DEBUG) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, String.valueOf(msg), tr);
    }
}
