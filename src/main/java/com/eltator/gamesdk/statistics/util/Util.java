/*
 * Supplies a device identifier for statistics and a network check. The identifier is cached in a
 * volatile field and in SharedPreferences. getDeviceParams fills both on first use from ANDROID_ID
 * or from a random UUID, and setUUID overrides or clears them.
 */
package com.eltator.gamesdk.statistics.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;

import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.SPUtils;

import java.util.UUID;

/**
 * 统计相关的设备工具：设备标识（uuid）与网络状态。
 */
public class Util {

    private static final String KEY_DEVICE_UUID = "eltator_device_uuid";

    /**
     * An empty string means not yet resolved; both identifier methods treat it as the unset
     * marker.
     */
    private static volatile String sUUID = "";

    private Util() {
    }

    /**
     * 设置设备标识；传入空字符串时清除已保存的标识，下次 getDeviceParams 重新生成
     * （如获得读取手机状态权限之后）。
     */
    public static void setUUID(String uuid) {
        Context context = TwBaseInfo.gContext;
        // Null becomes empty, which clears the cache and removes the saved entry; without a global
        // context, only memory changes.
        sUUID = uuid == null ? "" : uuid;
        if (context != null) {
            if (TextUtils.isEmpty(sUUID)) {
                SPUtils.remove(context, KEY_DEVICE_UUID);
            } else {
                SPUtils.put(context, KEY_DEVICE_UUID, sUUID);
            }
        }
    }

    /**
     * 设备标识：先取内存与 SP 中保存的值；没有时取系统 ANDROID_ID（与网络请求公共参数 device_id 相同），
     * ANDROID_ID 不可用时生成随机 32 位十六进制串，并保存。
     */
    public static String getDeviceParams(Context context) {
        // Fast path without the lock once the id is resolved; the volatile read sees a value set
        // on another thread.
        if (!TextUtils.isEmpty(sUUID)) {
            return sUUID;
        }
        if (context == null) {
            return "";
        }
        // The id is checked again under the lock, so two threads racing here generate and save
        // only one random id.
        synchronized (Util.class) {
            if (!TextUtils.isEmpty(sUUID)) {
                return sUUID;
            }
            String saved = (String) SPUtils.get(context, KEY_DEVICE_UUID, "");
            if (TextUtils.isEmpty(saved)) {
                try {
                    saved = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                } catch (Exception ignored) {
                    saved = null;
                }
                if (TextUtils.isEmpty(saved)) {
                    // A random UUID with its four dashes removed leaves 32 hex characters.
                    saved = UUID.randomUUID().toString().replace("-", "");
                }
                SPUtils.put(context, KEY_DEVICE_UUID, saved);
            }
            sUUID = saved;
            return sUUID;
        }
    }

    /**
     * 当前是否有可用网络。
     */
    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }
            NetworkInfo info = cm.getActiveNetworkInfo();
            // No active network, or one that is not yet connected, counts as offline.
            return info != null && info.isConnected();
        } catch (Exception e) {
            // 没有 ACCESS_NETWORK_STATE 权限等情况，按有网络处理，由请求本身报告失败
            return true;
        }
    }
}
