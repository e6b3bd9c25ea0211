package com.eltator.third.wechat;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.eltator.game.sdk.plugin.IThirdLoginHelper;
import com.eltator.gamesdk.eventbus.event.LoginEvent;
import com.eltator.gamesdk.utils.TWHttpUtils;
import com.eltator.ui.LoginFragment;

import org.json.JSONObject;

import java.util.UUID;

import de.greenrobot.event.EventBus;

/**
 * STAND-IN for the WeChat sign-in plugin (the helper found under "tw_third_login_wechat").
 * The real plugin sends an authorisation request through the WeChat app and receives a one-time
 * auth code in its callback activity. This stand-in has no WeChat app: it plays one WeChat user
 * per device (an id kept in its own preferences) who always agrees, and hands the SDK an auth
 * code of the form "&lt;wechat user&gt;:&lt;nonce&gt;", which the SDK exchanges for a session through
 * AccessService.weChatLogin (the stand-in server logs that WeChat user in to the same account
 * each time). The app id comes from manifest meta-data ELTATOR_WECHAT_APPID (the package name
 * when it is not set).
 */
public class TwWeChatLoginHelper implements IThirdLoginHelper {

    private static final String TAG = "eltator_wechat_stub";
    private static final String PREFS = "eltator_wechat_stub";
    private static final String KEY_USER = "wechat_user";
    public static final String META_APP_ID = "ELTATOR_WECHAT_APPID";

    @Override
    public void login(Context context) {
        final Context app = context.getApplicationContext();
        String appId = TWHttpUtils.getStringFromMetaData(app, META_APP_ID);
        if (TextUtils.isEmpty(appId)) {
            appId = app.getPackageName();
        }
        final String code = userOf(app) + ":" + UUID.randomUUID().toString().replace("-", "");
        String data;
        try {
            JSONObject jo = new JSONObject();
            jo.put("wx_appid", appId);
            jo.put("code", code);
            data = jo.toString();
        } catch (Exception e) {
            Log.e(TAG, "build auth result failed", e);
            return;
        }
        Log.i(TAG, "WeChat sign-in stand-in: authorised, code=" + code);
        final String result = data;
        // The real result arrives later, when the WeChat app returns to the game.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new LoginEvent(result, LoginFragment.TYPE_WECHAT_AUTH_CODE));
            }
        });
    }

    private static synchronized String userOf(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String user = sp.getString(KEY_USER, "");
        if (TextUtils.isEmpty(user)) {
            user = "wxuser" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
            sp.edit().putString(KEY_USER, user).apply();
        }
        return user;
    }
}
