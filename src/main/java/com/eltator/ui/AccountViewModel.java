/*
 * Backs the account page. requestVipInfo loads membership data into AccountFragment. verifyAccount
 * re-fetches the login info with the current session before the listener runs. The fetch itself
 * lives in the static reloadSession, which writes the answer into TwBaseInfo.gSessionObj and
 * reports through SessionCallback; AccountUpgradeFragment also calls it. UI callbacks run only
 * when isActive() holds, and error toasts also need the fragment to still have an activity.
 */
package com.eltator.ui;

import android.app.Activity;
import android.text.TextUtils;

import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.data.source.access.AccessRepository;
import com.eltator.gamesdk.data.source.business.BusinessRepository;
import com.eltator.gamesdk.data.source.business.Contract;
import com.eltator.gamesdk.net.model.LoginInfoBean;
import com.eltator.gamesdk.net.model.VipInfoBean;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.status.TwBaseInfo;

/**
 * 账号页的数据：会员信息，以及进入绑定手机、修改密码前对当前会话的校验。
 */
public class AccountViewModel extends AbsViewModel<AccountFragment> {

    public AccountViewModel(AccountFragment view) {
        super(view);
    }

    /**
     * 拉取会员等级、积分等信息，成功后刷新账号页。
     */
    public void requestVipInfo() {
        BusinessRepository.provide().loadVipInfo(new Contract.GetVipInfoCallBack() {
            @Override
            public void onVipInfoSuccess(VipInfoBean vipInfoBean) {
                if (isActive() && vipInfoBean != null) {
                    view.get().updateVipInfo(vipInfoBean);
                }
            }

            @Override
            public void onDataNotAvailable(int code, String message, String requestId) {
                if (isActive() && view.get().getActivity() != null) {
                    view.get().showErrorToast(code, message, requestId);
                }
            }
        });
    }

    /**
     * 用当前会话向服务端重新取一次账号信息：会话有效才算校验通过。取回的绑定手机状态写回
     * 会话，之后 listener 读到的是最新状态。
     */
    public void verifyAccount(final Activity activity, String sessionId, final AccountFragment.OnVerifiedListener listener) {
        // An empty session id fails at once with a toast: no request is made and the listener is
        // not called.
        if (TextUtils.isEmpty(sessionId)) {
            ToastUtils.toastShow(activity, "登录已失效，请重新登录");
            return;
        }
        PayProgressHelper.showLoading(activity);
        reloadSession(activity, new SessionCallback() {
            @Override
            public void onReloaded() {
                PayProgressHelper.dismissProgress();
                // Besides isActive(), the listener also requires the fragment to still be added.
                if (isActive() && view.get().isAdded()) {
                    listener.onVerified();
                }
            }

            @Override
            public void onFailed(int code, String message, String requestId) {
                PayProgressHelper.dismissProgress();
                if (isActive() && view.get().getActivity() != null) {
                    view.get().showErrorToast(code, message, requestId);
                }
            }
        });
    }

    /**
     * 用当前会话重新取账号信息（绑定手机、升级状态、用户名）并写回 TwBaseInfo.gSessionObj。
     * 账号页和升级、绑定手机等子页面在服务端改动账号后用它同步本地会话。
     */
    static void reloadSession(final Activity activity, final SessionCallback callback) {
        // There is no view or isActive() check here, so the session is written even if the calling
        // page has closed; callers decide what to do with the outcome.
        AccessRepository.provide().loadLoginInfoData(TwBaseInfo.gSessionObj.getSessionid(),
                new com.eltator.gamesdk.data.source.access.Contract.LoginCallback() {
            @Override
            public void onLoginSuccess(LoginInfoBean loginInfoBean) {
                // A null bean or null data changes nothing in the session, yet onReloaded is still
                // called, so callers treat that response as success.
                if (loginInfoBean != null && loginInfoBean.getData() != null) {
                    if (!TextUtils.isEmpty(loginInfoBean.getSessionId())) {
                        TwBaseInfo.gSessionObj.setInfoBean(activity, loginInfoBean);
                    } else {
                        // 回包没带会话时保留原会话，只更新绑定状态
                        TwBaseInfo.gSessionObj.setBindPhone(loginInfoBean.getData().getBindPhone());
                        // Re-applies the session's own info bean through setInfoBean, so the
                        // changed bind-phone value goes through the same path as a full reload.
                        TwBaseInfo.gSessionObj.setInfoBean(activity, TwBaseInfo.gSessionObj.getInfoBean());
                    }
                }
                callback.onReloaded();
            }

            @Override
            public void onLoginFail(int code, String message, String url, String params, String requestId) {
                // The url and params of the failure are dropped; only the code, message and
                // request id reach the caller.
                callback.onFailed(code, message, requestId);
            }
        });
    }

    /**
     * Result of reloadSession: onReloaded after any successful response, and onFailed with the
     * server's code, message and request id.
     */
    interface SessionCallback {
        void onReloaded();

        void onFailed(int code, String message, String requestId);
    }
}
