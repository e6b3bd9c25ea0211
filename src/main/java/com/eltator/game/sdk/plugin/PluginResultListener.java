package com.eltator.game.sdk.plugin;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.eltator.core.PayRetryThread;
import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.gamesdk.data.source.access.AccessRepository;
import com.eltator.gamesdk.data.source.access.Contract;
import com.eltator.gamesdk.dialog.TwCommomDialog;
import com.eltator.gamesdk.lifecycle.FrameworkLifecycleProxy;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.model.bo.Intention;
import com.eltator.gamesdk.net.model.GetTokenResult;
import com.eltator.gamesdk.net.model.TwUser;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.Constants;
import com.eltator.gamesdk.utils.LogUtil;
import com.eltator.ui.LoginManager;
import com.eltator.ui.LoginStateManager;
import com.eltator.ui.PayProgressHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Where the SDK's flows report their outcome; it finishes them and tells the game:
 * a login is confirmed with the server (login_confirm) and becomes the TwUser of onLoginResult;
 * pay results go to onPayResult; orders whose result is unknown go to the pay retry thread.
 */
public class PluginResultListener {

    private static final String TAG = "PluginResult";

    /**
     * A login (account, phone, WeChat, register, auto login) got a session. loginJson is the
     * LoginManager login JSON (openid = user name, sessionid, uuid, agent_id, site_id, platflag);
     * the session is confirmed with the server, which answers the game's user id and token.
     */
    public void onLoginSuccess(String loginJson, final String channelId) {
        final Activity activity = TwConnectSDK.getInstance().getActivity();
        String userName;
        String sessionId;
        try {
            JSONObject json = new JSONObject(loginJson);
            userName = json.optString("openid");
            sessionId = json.optString("sessionid");
        } catch (JSONException e) {
            LogUtil.e(TAG, "login json unreadable: " + e);
            loginFailed(activity, channelId, -1, "登录数据异常", "");
            return;
        }
        if (TextUtils.isEmpty(sessionId)) {
            loginFailed(activity, channelId, -1, "登录会话为空", "");
            return;
        }
        AccessRepository.provide().loginConfirm(userName, sessionId, new Contract.OnLoginConfirmCallback() {
            @Override
            public void onLoginSuccess(GetTokenResult getTokenResult) {
                int channel = parseChannel(channelId);
                TwUser user = new TwUser(getTokenResult, channel);
                TWSDK.getInstance().setUser(user);
                LoginStateManager.endLogin();
                PayProgressHelper.dismissProgress();
                LogReportUtils.getDefault().onLoginResult(user.getUsername(), String.valueOf(user.getUserID()));
                FrameworkLifecycleProxy.of().onLogin(Intention.of().setExt(channelId).setObj(user).setActivity(activity));
                TwConnectSDK.getInstance().onLoginConfirmed(user);
            }

            @Override
            public void onLoginFail(int code, String message, String url, String params, String requestId) {
                loginFailed(activity, channelId, code, message, requestId);
            }

            @Override
            public void onErrorCodeHandle(GetTokenResult getTokenResult) {
                loginFailed(activity, channelId, getTokenResult.getErrorCode(), getTokenResult.getErrorMessage(),
                        getTokenResult.getRequestId());
            }
        });
    }

    private static int parseChannel(String channelId) {
        String value = TextUtils.isEmpty(channelId) ? TwBaseInfo.gChannelId : channelId;
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The login could not be confirmed: the session is dropped, the player is told why and the
     * login dialog comes back when they close the notice.
     */
    private void loginFailed(final Activity activity, final String channelId, int code, String message, String requestId) {
        LogUtil.e(TAG, "login confirm failed: " + code + " " + message);
        LoginStateManager.endLogin();
        PayProgressHelper.dismissProgress();
        TWSDK.getInstance().setUser(null);
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (TwBaseInfo.gContext != null) {
            TwBaseInfo.gSessionObj.setInfoBean(TwBaseInfo.gContext, null);
        }
        final TwCommomDialog dialog = new TwCommomDialog();
        dialog.setTitle("登录失败")
                .setContent((TextUtils.isEmpty(message) ? "登录验证失败" : message) + "（错误码：" + code + "）")
                .setRequestId(requestId)
                .setShowOneBtn(true)
                .setDiaCancelable(false)
                .setLeftBtnText("重新登录")
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        LoginManager.getInstance().login(activity, channelId);
                    }
                });
        dialog.show(activity, "loginConfirmFailDialog");
    }

    /**
     * The player asked to log out (personal centre).
     */
    public void onLogout() {
        TwConnectSDK.getInstance().sdkLogout(TwConnectSDK.getInstance().getActivity());
    }

    /**
     * The account deletion (personal centre) ended; the game is told, and on success the local
     * session is cleared.
     */
    public void onDeleteAccountResult(boolean success) {
        TwConnectSDK.getInstance().onAccountDeleted(success);
    }

    /**
     * A payment ended: 10 success, 11 failure, 33 cancelled. The game is told.
     */
    public void onResult(int code, String msg) {
        LogUtil.i(TAG, "pay result " + code + " " + msg);
        Constants.ISPAYCALLBACK = true;
        TwConnectSDK.getInstance().onPayResult(code);
    }

    /**
     * The result of the order (id hash = orderIdHash) is not known yet: the retry thread asks the server
     * again a few times and reports a late success.
     */
    public void checkOrderResult(int orderIdHash, String payParams) {
        PayRetryThread thread = TwConnectSDK.getInstance().getPayRetryThread();
        thread.scheduleRetry(orderIdHash, payParams, PayRetryThread.RETRY_DELAY_MILLIS);
    }

    /**
     * The order is settled: its saved copy is removed and the next unsettled one is checked.
     */
    public void deleteDatabaseOrder(TWPayParams payParams) {
        if (payParams == null || TextUtils.isEmpty(payParams.getOrderID())) {
            return;
        }
        TwConnectSDK.getInstance().getPayRetryThread().deleteOrderAndScheduleNext(payParams);
    }
}
