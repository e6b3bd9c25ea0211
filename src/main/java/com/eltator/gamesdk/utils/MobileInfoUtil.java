/*
 * Reports whether the activity's window has a display cutout by reading its root window insets,
 * falling back to false for a null activity, systems before Android 9, a window not yet attached,
 * or any exception.
 */
package com.eltator.gamesdk.utils;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

/**
 * 设备屏幕信息。
 */
public class MobileInfoUtil {

    private MobileInfoUtil() {
    }

    /**
     * 是否为刘海屏（Android 9 起由系统报告 DisplayCutout；更早的系统按非刘海屏处理）。
     * 需要窗口已附加，否则按非刘海屏处理。
     */
    public static boolean isBangScreen(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        try {
            View decorView = activity.getWindow().getDecorView();
            // Insets are null until the decor view is attached to a window, so an early call
            // reports no cutout.
            WindowInsets insets = decorView.getRootWindowInsets();
            if (insets == null) {
                return false;
            }
            DisplayCutout cutout = insets.getDisplayCutout();
            // A cutout object whose bounding rectangle list is empty still counts as no notch.
            return cutout != null && !cutout.getBoundingRects().isEmpty();
        } catch (Exception e) {
            LogUtil.e("MobileInfoUtil isBangScreen error: " + e);
            return false;
        }
    }
}
