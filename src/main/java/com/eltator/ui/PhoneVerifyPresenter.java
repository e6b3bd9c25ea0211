/*
 * Runs the two SMS requests of password recovery through AccessRepository and hands each reply to
 * the Callback view. sendCode reports onCodeSent or onVerifyError. verifyCode reports
 * onVerifyPassed or onVerifyError. When the view is no longer active, each callback dismisses the
 * shared PayProgressHelper loading dialog itself, since no view is left to do it.
 */
package com.eltator.ui;

import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.data.source.access.AccessRepository;
import com.eltator.gamesdk.data.source.access.Contract;
import com.eltator.gamesdk.net.model.BaseDataV2;

/**
 * 找回密码第二步：给账号绑定的手机发验证码，再校验验证码。
 * 发码的回复带回会话号，校验时一起提交；校验通过的回复带回重置密码用的会话号。
 */
public class PhoneVerifyPresenter extends AbsViewModel<PhoneVerifyPresenter.Callback> {

    public interface Callback {
        void onVerifyError(int code, String message, String requestId);

        void onCodeSent(BaseDataV2 data);

        void onVerifyPassed(BaseDataV2 data);
    }

    public PhoneVerifyPresenter(Callback callback) {
        super(callback);
    }

    /**
     * 按账号发送验证码
     */
    public void sendCode(String account) {
        // The account is passed as given; checking it is left to the request.
        AccessRepository.provide().resetSendCode(account, new Contract.OnCommonCallback() {
            @Override
            public void onRequestSuccess(BaseDataV2 data) {
                if (isActive()) {
                    view.get().onCodeSent(data);
                } else {
                    PayProgressHelper.dismissProgress();
                }
            }

            @Override
            public void onDataNotAvailable(int code, String message, String requestId) {
                if (isActive()) {
                    view.get().onVerifyError(code, message, requestId);
                } else {
                    PayProgressHelper.dismissProgress();
                }
            }
        });
    }

    /**
     * 校验验证码
     *
     * @param sessionId 发码时服务器返回的会话号
     */
    public void verifyCode(String code, String sessionId) {
        // sessionId must be the one from the sendCode reply. Both requests report failure through
        // onVerifyError, so the view has to tell a send failure from a verify failure by its own
        // state.
        AccessRepository.provide().resetVerifyCode(code, sessionId, new Contract.OnCommonCallback() {
            @Override
            public void onRequestSuccess(BaseDataV2 data) {
                if (isActive()) {
                    view.get().onVerifyPassed(data);
                } else {
                    PayProgressHelper.dismissProgress();
                }
            }

            @Override
            public void onDataNotAvailable(int errorCode, String message, String requestId) {
                if (isActive()) {
                    view.get().onVerifyError(errorCode, message, requestId);
                } else {
                    PayProgressHelper.dismissProgress();
                }
            }
        });
    }
}
