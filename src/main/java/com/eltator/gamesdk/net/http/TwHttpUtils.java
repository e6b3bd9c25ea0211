package com.eltator.gamesdk.net.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.eltator.gamesdk.status.TwBaseInfo;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Entry point of the SDK API client: {@code postV2()} starts a form POST whose parameters begin
 * with the common parameters (appid, channel_id, device_id, time, request_id, sdk_version and
 * sessionid when a session is held).
 */
public class TwHttpUtils {

    public static final String SDK_VERSION = "1.0.0";

    private static final String META_APP_ID = "ELTATOR_APP_ID";
    private static final String META_CHANNEL_ID = "ELTATOR_GAME_CHANNEL_ID";
    private static final String PREFS = "eltator_net";
    private static final String KEY_DEVICE_ID = "device_id";

    private static volatile TwHttpUtils sInstance;

    private volatile String deviceId;

    private TwHttpUtils() {
    }

    public static TwHttpUtils getInstance() {
        if (sInstance == null) {
            synchronized (TwHttpUtils.class) {
                if (sInstance == null) {
                    sInstance = new TwHttpUtils();
                }
            }
        }
        return sInstance;
    }

    /** A form POST whose callback runs on the main thread. */
    public PostFormV2Builder postV2() {
        return postV2(true);
    }

    /**
     * A form POST. {@code mainThreadCallback} false delivers the callback on the worker thread
     * that ran the request (for requests that are only built for their parameters, or whose
     * result needs no UI thread).
     */
    public PostFormV2Builder postV2(boolean mainThreadCallback) {
        return new PostFormV2Builder(getCommonParams(), mainThreadCallback);
    }

    /** A fresh set of common parameters (new time and request_id on every call). */
    public Map<String, String> getCommonParams() {
        Map<String, String> params = new LinkedHashMap<>();
        Context context = TwBaseInfo.gContext;
        String appId = TwBaseInfo.gAppId;
        if (TextUtils.isEmpty(appId)) {
            appId = readMeta(context, META_APP_ID);
        }
        String channelId = TwBaseInfo.gChannelId;
        if (TextUtils.isEmpty(channelId)) {
            channelId = readMeta(context, META_CHANNEL_ID);
        }
        params.put("appid", appId == null ? "" : appId);
        params.put("channel_id", channelId == null ? "" : channelId);
        params.put("device_id", getDeviceId(context));
        params.put("time", String.valueOf(System.currentTimeMillis() / 1000L));
        params.put("request_id", UUID.randomUUID().toString());
        params.put("sdk_version", SDK_VERSION);
        // Extra parameters the SDK attached for every request (e.g. invite_test_token); they never
        // replace a common parameter.
        for (Map.Entry<String, String> ext : com.eltator.game.sdk.TWSDK.getInstance().getExtParams().entrySet()) {
            if (!params.containsKey(ext.getKey())) {
                params.put(ext.getKey(), ext.getValue());
            }
        }
        String sessionId = currentSessionId();
        if (!TextUtils.isEmpty(sessionId)) {
            params.put("sessionid", sessionId);
        }
        return params;
    }

    private static String currentSessionId() {
        try {
            if (TwBaseInfo.gSessionObj != null) {
                return TwBaseInfo.gSessionObj.getSessionid();
            }
        } catch (Exception e) {
            // No session stored yet.
        }
        return null;
    }

    /** ANDROID_ID when the system gives one, else an id made once and kept in preferences. */
    private String getDeviceId(Context context) {
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        if (context == null) {
            return "";
        }
        String id = null;
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            // fall back to a stored id
        }
        if (TextUtils.isEmpty(id)) {
            SharedPreferences sp = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            id = sp.getString(KEY_DEVICE_ID, "");
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString().replace("-", "");
                sp.edit().putString(KEY_DEVICE_ID, id).apply();
            }
        }
        deviceId = id;
        return id;
    }

    private static String readMeta(Context context, String key) {
        if (context == null) {
            return "";
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = info.metaData;
            if (bundle != null) {
                Object value = bundle.get(key);
                return value == null ? "" : String.valueOf(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
