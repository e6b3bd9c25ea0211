/*
 * Wraps one private SharedPreferences file for the SDK, with a type-dispatching writer and reader
 * that pair up through the type of the value or default passed in. put picks the editor method
 * from the runtime class of the value and removes the key for null; get picks the getter from the
 * class of the default, so callers must pass a default of the same type they wrote. Every write
 * goes through apply, so it is asynchronous to disk but visible at once to later reads. The key
 * constants name the entries other SDK code stores here.
 */
package com.eltator.gamesdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * SDK 的 SharedPreferences 存取工具。值按默认值（get）或传入值（put）的类型读写：
 * String、Integer、Boolean、Float、Long；其他对象按 toString() 存为字符串。
 */
public class SPUtils {

    /** SDK 使用的 SharedPreferences 文件名。 */
    public static final String FILE_NAME = "eltator_sdk_share_data";

    /** 邀请码校验通过后保存的 token（JSON）。 */
    public static final String INVITE_CODE_TOKEN = "invite_code_token";
    /** 上次选择的支付方式。 */
    public static final String LAST_PAY_SELECT_TYPE = "last_pay_select_type";
    /** 上次支付成功的支付方式。 */
    public static final String LAST_PAY_SUCCESS_TYPE = "last_pay_success_type";
    /** 读取手机状态权限的处理结果（-100 未处理）。 */
    public static final String PERMISSION_DEVICE_STATE = "permission_device_state";
    /** 存储权限的处理结果（-100 未处理）。 */
    public static final String PERMISSION_STORAGE_STATE = "permission_storage_state";
    /** 最近一次拒绝权限的时间（毫秒）。 */
    public static final String PERMISSION_INTERVAL_TIME = "permission_interval_time";
    /** 用户是否打开了“摇一摇隐藏悬浮球”。 */
    public static final String SUPPORTSENSOR = "support_sensor";

    private SPUtils() {
    }

    /**
     * Always resolves through the application context, so calls from different activities share
     * the same preferences file.
     */
    public static SharedPreferences sp(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 保存数据，按 object 的类型选择写入方法。
     */
    public static void put(Context context, String key, Object object) {
        if (context == null || key == null) {
            return;
        }
        SharedPreferences.Editor editor = sp(context).edit();
        // A null value deletes the entry instead of storing anything, so a later get returns the
        // caller's default.
        if (object == null) {
            editor.remove(key);
        } else if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // Any other type is stored as its toString text and can only be read back as a String.
            editor.putString(key, object.toString());
        }
        editor.apply();
    }

    /**
     * 读取数据，返回值类型与 defaultObject 相同；defaultObject 为 null 时按字符串读取。
     * 若已存的值类型与默认值不符，返回已存的值本身。
     */
    public static Object get(Context context, String key, Object defaultObject) {
        if (context == null || key == null) {
            return defaultObject;
        }
        SharedPreferences sp = sp(context);
        // An absent key returns the default object itself without touching a getter.
        if (!sp.contains(key)) {
            return defaultObject;
        }
        try {
            // A null default reads the key as a String, with null as the fallback.
            if (defaultObject == null || defaultObject instanceof String) {
                return sp.getString(key, (String) defaultObject);
            } else if (defaultObject instanceof Integer) {
                return sp.getInt(key, (Integer) defaultObject);
            } else if (defaultObject instanceof Boolean) {
                return sp.getBoolean(key, (Boolean) defaultObject);
            } else if (defaultObject instanceof Float) {
                return sp.getFloat(key, (Float) defaultObject);
            } else if (defaultObject instanceof Long) {
                return sp.getLong(key, (Long) defaultObject);
            }
        } catch (ClassCastException e) {
            // A type mismatch hands back the stored object as is; for example, put(ctx, "k", 3)
            // then get(ctx, "k", "") returns the Integer 3 rather than a String.
            return sp.getAll().get(key);
        }
        // Reached only for defaults of some other type, where the value is read as the string that
        // put stored through toString.
        return sp.getString(key, defaultObject.toString());
    }

    /**
     * 移除某个 key 的值。
     */
    public static void remove(Context context, String key) {
        if (context == null || key == null) {
            return;
        }
        sp(context).edit().remove(key).apply();
    }

    /**
     * 清除 SDK 保存的全部数据。
     */
    public static void clear(Context context) {
        if (context == null) {
            return;
        }
        sp(context).edit().clear().apply();
    }

    public static boolean contains(Context context, String key) {
        return context != null && key != null && sp(context).contains(key);
    }

    public static Map<String, ?> getAll(Context context) {
        return sp(context).getAll();
    }
}
