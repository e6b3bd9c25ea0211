/*
 * Static helpers for the SDK's UI and account code: runtime lookup of resources by type and name
 * in the host package, screen size queries that fall back to resource metrics when no Display is
 * available, mainland mobile number checks and masking, and string get/set over SPUtils. Resource
 * lookups can use an explicit context or the global TwBaseInfo.gContext, which must be set before
 * the two-argument form can find anything.
 */
package com.eltator.gamesdk.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.eltator.gamesdk.status.TwBaseInfo;

import java.util.regex.Pattern;

/**
 * SDK 通用工具：按名字查找资源 id、屏幕尺寸、手机号处理、保存的键值。
 */
public class TwUtils {

    /** 中国大陆手机号：1 开头，第二位 3-9，共 11 位。 */
    private static final Pattern MOBILE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");

    private TwUtils() {
    }

    /**
     * 按类型与名字查找资源 id（如 "layout"、"id"、"string"），找不到时返回 0。
     */
    public static int addRInfo(Context context, String type, String name) {
        if (context == null || TextUtils.isEmpty(type) || TextUtils.isEmpty(name)) {
            return 0;
        }
        // The lookup runs in the host app's package, so resources must be merged into that app; 0
        // means not found and is also logged.
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        if (id == 0) {
            LogUtil.e("TwUtils", "resource not found: " + type + "/" + name);
        }
        return id;
    }

    /**
     * 同 {@link #addRInfo(Context, String, String)}，使用 SDK 初始化时保存的 TwBaseInfo.gContext。
     */
    public static int addRInfo(String type, String name) {
        // With TwBaseInfo.gContext still null this returns 0.
        return addRInfo(TwBaseInfo.gContext, type, name);
    }

    /**
     * An Activity's own WindowManager is used where available; any other context goes through the
     * window system service.
     */
    private static Display getDisplay(Context context) {
        if (context instanceof Activity) {
            return ((Activity) context).getWindowManager().getDefaultDisplay();
        }
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm == null ? null : wm.getDefaultDisplay();
    }

    /**
     * 屏幕可用宽度（像素，不含系统装饰）。
     */
    public static float getScreenWidth(Context context) {
        Display display = getDisplay(context);
        if (display == null) {
            return context.getResources().getDisplayMetrics().widthPixels;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        // getMetrics excludes system decorations such as the navigation bar, unlike getRealSize
        // below.
        display.getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * 屏幕可用高度（像素，逻辑高度，不含系统装饰）。
     */
    public static float getScreenHeight(Context context) {
        Display display = getDisplay(context);
        if (display == null) {
            return context.getResources().getDisplayMetrics().heightPixels;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * 屏幕真实宽度（像素，含导航栏等系统装饰）。
     */
    public static float getRealScreenWidth(Context context) {
        Display display = getDisplay(context);
        if (display == null) {
            // Without a Display this falls back to the resource width, which may not include
            // decorations.
            return context.getResources().getDisplayMetrics().widthPixels;
        }
        Point point = new Point();
        display.getRealSize(point);
        return point.x;
    }

    /**
     * 是否为 11 位大陆手机号。
     */
    public static boolean isMobileNumber(String phone) {
        // The input is trimmed before matching, so " 13812345678 " passes, while 12345678901 fails
        // because its second digit is 2.
        return !TextUtils.isEmpty(phone) && MOBILE_PATTERN.matcher(phone.trim()).matches();
    }

    /**
     * 隐藏手机号中间四位，如 13812345678 → 138****5678；长度不足 7 位的原样返回。
     */
    public static String hideNumberForPhone(String phone) {
        if (TextUtils.isEmpty(phone) || phone.length() < 7) {
            // Null becomes "" and strings shorter than seven characters come back unchanged.
            return phone == null ? "" : phone;
        }
        // Only the first three and everything from index 7 are kept; "1234567" becomes "123****".
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /**
     * 读取保存的字符串值（SPUtils 中 key 对应的值），不存在时返回空字符串。
     * 如 "eltator_account" / "eltator_password" 为最近一次登录的账号与密码。
     */
    public static String getStringKeyForValue(Context context, String key) {
        Object value = SPUtils.get(context, key, "");
        // SPUtils.get returns the raw stored object on a type mismatch, so an Integer 5 stored
        // under the key comes back as "5".
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * 保存字符串值，与 {@link #getStringKeyForValue(Context, String)} 对应；value 为 null 时删除。
     */
    public static void setStringKeyForValue(Context context, String key, String value) {
        if (value == null) {
            // Passing null deletes the entry, so a later read returns "".
            SPUtils.remove(context, key);
        } else {
            SPUtils.put(context, key, value);
        }
    }
}
