/*
 * Guards a login with one static flag. beginLogin claims the flag and stores the login type in
 * SPUtils under "login_type". endLogin releases it after a failure. clearLoginState releases it
 * after a success and starts SessionTracker for the session's user name and uid. Every change to
 * the flag runs under the class lock, so two concurrent beginLogin calls cannot both get true.
 */
package com.eltator.ui;

import android.content.Context;

import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.SPUtils;

/**
 * 登录过程中的状态：是否自动登录、是否有登录请求在进行（防止重复点击重复请求）、
 * 这次登录走的方式。登录成功（LoginManager.doLogin）时清掉进行中的状态并开始会话计时。
 */
public class LoginStateManager {

    /**
     * 本次登录是否为自动登录/记住密码登录
     */
    public static boolean isAutoLogin = false;

    /**
     * Every path that called beginLogin must end with endLogin or clearLoginState; otherwise each
     * later beginLogin returns false.
     */
    private static boolean loginInProgress = false;

    private LoginStateManager() {
    }

    /**
     * 标记一次登录请求开始
     *
     * @param loginType 登录方式（account、wechat）
     * @return false 表示已有请求在进行，本次不应再发
     */
    public static synchronized boolean beginLogin(Context context, String loginType) {
        if (loginInProgress) {
            return false;
        }
        loginInProgress = true;
        if (context != null) {
            // A null login type is stored as an empty string. With a null context the flag is
            // still taken, but nothing is stored.
            SPUtils.put(context, "login_type", loginType == null ? "" : loginType);
        }
        return true;
    }

    /**
     * 登录请求失败结束，允许再次发起
     */
    public static synchronized void endLogin() {
        loginInProgress = false;
    }

    /**
     * 登录成功（会话数据已写入 TwBaseInfo.gSessionObj）后调用：清理进行中的状态，
     * 并为新登录的账号开始会话计时。登录方式保留在 SP "login_type" 中供之后查询。
     */
    public static void clearLoginState(Context context) {
        synchronized (LoginStateManager.class) {
            loginInProgress = false;
        }
        // Reads TwBaseInfo.gSessionObj outside the lock, so the session must already be filled in
        // before this call.
        SessionTracker.getInstance().start(TwBaseInfo.gSessionObj.getUname(), TwBaseInfo.gSessionObj.getUid());
    }
}
