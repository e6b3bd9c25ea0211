/*
 * Handles the two outcomes of the auto-login bar. When the countdown ends, it logs in with the
 * remembered account and password. When the user switches account, the credentials are missing or
 * the login fails, it turns auto-login off and asks LoginManager to show the login dialog. It
 * holds the activity weakly, and each entry point stops after closing the bar if that activity is
 * gone or finishing.
 */
package com.eltator.ui;

import android.app.Activity;
import android.text.TextUtils;

import com.eltator.gamesdk.data.source.access.AccessRepository;
import com.eltator.gamesdk.data.source.access.Contract;
import com.eltator.gamesdk.net.model.LoginInfoBean;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.SPUtils;

import java.lang.ref.WeakReference;

/**
 * 自动登录提示条的处理：倒数结束后用记住的账号密码登录；
 * 点“切换账号”或自动登录失败时关闭自动登录并打开登录框。
 */
public class LoginPopupListener {

    private final LoginManager manager;
    /**
     * Held weakly so this listener alone does not keep the activity reachable.
     */
    private final WeakReference<Activity> activityRef;
    private final String channelId;

    public LoginPopupListener(LoginManager manager, Activity activity, String channelId) {
        this.manager = manager;
        this.activityRef = new WeakReference<>(activity);
        this.channelId = channelId;
    }

    /**
     * 倒数结束，用记住的账号密码登录
     */
    public void onAutoLogin(final LoginPopupWindow popup, final String account, final String password) {
        final Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            popup.dismiss();
            return;
        }
        // Missing remembered credentials fall through to the manual login dialog.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            onSwitchAccount(popup);
            return;
        }
        // If beginLogin refuses, no request is made and the bar stays open with its button already
        // disabled.
        if (!LoginStateManager.beginLogin(activity, "account")) {
            return;
        }
        AccessRepository.provide().loginByAccount(account, password, new Contract.LoginCallback() {
            @Override
            public void onLoginSuccess(LoginInfoBean results) {
                // The bar is closed first, on success and on failure, before the activity check.
                popup.dismiss();
                if (activity.isFinishing()) {
                    LoginStateManager.endLogin();
                    return;
                }
                // Success keeps auto-login on and stores the session before LoginManager completes
                // the login with the remembered credentials.
                LoginStateManager.isAutoLogin = true;
                TwBaseInfo.gSessionObj.setInfoBean(activity, results);
                manager.doLogin(activity, account, password, true, "account", channelId,
                        results.getData().getCancelResetLogin(), results.getData().getCancelResetMsg(),
                        results.getData().isFcm());
            }

            @Override
            public void onLoginFail(int code, String message, String url, String params, String requestId) {
                // The login slot is released even when the activity is gone.
                LoginStateManager.endLogin();
                popup.dismiss();
                if (activity.isFinishing()) {
                    return;
                }
                ToastUtils.toastShow(activity, message + "[requestId=" + requestId + "]");
                // 记住的密码已不能用（或网络失败），改为手动登录，账号仍会预填
                openLoginDialog(activity);
            }
        });
    }

    /**
     * 不自动登录，打开登录框
     */
    public void onSwitchAccount(LoginPopupWindow popup) {
        popup.dismiss();
        Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        openLoginDialog(activity);
    }

    private void openLoginDialog(Activity activity) {
        // 关掉自动登录后 LoginManager.login 显示登录框而不是提示条
        SPUtils.put(activity, "isautologin", false);
        // Both the stored preference and the in-memory flag are cleared; then login restarts
        // through the manager with the same channel id.
        LoginStateManager.isAutoLogin = false;
        manager.login(activity, channelId);
    }
}
