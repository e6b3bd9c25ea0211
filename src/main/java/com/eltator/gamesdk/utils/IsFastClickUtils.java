/*
 * Debounces clicks with one shared timestamp, so an accepted click anywhere causes any following
 * click within the interval to be ignored.
 */
package com.eltator.gamesdk.utils;

import android.os.SystemClock;

/**
 * 防止重复点击。
 */
public class IsFastClickUtils {

    private static long lastClickTime = 0;

    private IsFastClickUtils() {
    }

    /**
     * 距上次有效点击不足 intervalMillis 毫秒时返回 true（本次点击应忽略），
     * 否则记下本次时间并返回 false。
     */
    public static synchronized boolean isFastClick(long intervalMillis) {
        long now = SystemClock.elapsedRealtime();
        // Zero means no click yet. For example, with an interval of 500 and clicks at 1000 and
        // 1300, the second click is ignored and the stored time stays 1000.
        if (lastClickTime != 0 && now - lastClickTime < intervalMillis) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
