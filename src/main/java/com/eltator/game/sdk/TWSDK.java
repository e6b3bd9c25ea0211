package com.eltator.game.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.eltator.game.sdk.plugin.SDKPlugin;
import com.eltator.gamesdk.net.model.TwUser;
import com.eltator.gamesdk.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * SDK-wide state the rest of the SDK reads: the application, the manifest meta-data, the
 * signed-in user and the extra parameters the game or the init flow attach to requests
 * (e.g. "invite_test_token"). Filled by TwAPI.initSDK and the login flow.
 */
public class TWSDK {

    private static volatile TWSDK sInstance;

    private Application application;
    private Bundle metaData;
    private volatile TwUser user;
    private final JSONObject extParams = new JSONObject();

    private TWSDK() {
    }

    public static TWSDK getInstance() {
        if (sInstance == null) {
            synchronized (TWSDK.class) {
                if (sInstance == null) {
                    sInstance = new TWSDK();
                }
            }
        }
        return sInstance;
    }

    /**
     * Keeps the application and reads the manifest meta-data; called once by TwAPI.initSDK.
     */
    public void init(Activity activity) {
        if (activity == null) {
            return;
        }
        application = activity.getApplication();
        metaData = readMetaData(activity);
    }

    private static Bundle readMetaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("TWSDK", "meta-data not readable: " + e);
            return null;
        }
    }

    public Application getApplication() {
        return application;
    }

    /**
     * The manifest meta-data (settings such as ELTATOR_APP_ID, ELTATOR_HIDE_FLOAT_VIEW), or null
     * before init / when the app has none.
     */
    public Bundle getMetaData() {
        if (metaData == null && application != null) {
            metaData = readMetaData(application);
        }
        return metaData;
    }

    /**
     * The signed-in user, or null when nobody is logged in.
     */
    public TwUser getUser() {
        return user;
    }

    public void setUser(TwUser user) {
        this.user = user;
    }

    /**
     * Adds (or replaces) an extra parameter sent along with the SDK's requests; an empty value
     * removes the key.
     */
    public void addExtParamToJsonObject(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        synchronized (extParams) {
            try {
                if (TextUtils.isEmpty(value)) {
                    extParams.remove(key);
                } else {
                    extParams.put(key, value);
                }
            } catch (JSONException e) {
                LogUtil.e("TWSDK", "ext param not added: " + e);
            }
        }
    }

    /**
     * The extra parameters as a JSON object string ("{}" when there are none).
     */
    public String getExtParamJson() {
        synchronized (extParams) {
            return extParams.toString();
        }
    }

    /**
     * The extra parameters as a map, in the order they were added.
     */
    public Map<String, String> getExtParams() {
        Map<String, String> map = new LinkedHashMap<>();
        synchronized (extParams) {
            Iterator<String> keys = extParams.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, extParams.optString(key));
            }
        }
        return map;
    }

    /**
     * A pay result reached outside the pay dialog (e.g. a delayed order check): handed to the
     * plugin result listener, which tells the game. Codes: 10 success, 11 failure, 33 cancelled.
     */
    public void onResult(int code, String msg) {
        SDKPlugin.getInstance().getPluginResultListener().onResult(code, msg);
    }
}
