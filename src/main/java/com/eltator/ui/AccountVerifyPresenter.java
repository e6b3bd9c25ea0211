/*
 * Asks the server, through AccessRepository.checkAccountHasPhone, whether an account has a bound
 * phone, and hands either the result or the error to ResetPasswordAccountVerifyView. A loading
 * indicator covers the request.
 */
package com.eltator.ui;

import android.app.Activity;

import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.data.source.access.AccessRepository;
import com.eltator.gamesdk.data.source.access.Contract;
import com.eltator.gamesdk.internal.user.view.password.ResetPasswordAccountVerifyView;
import com.eltator.gamesdk.net.model.CheckAccountHasPhoneBean;

/**
 * 找回密码第一步：查询账号是否绑定了手机。
 */
public class AccountVerifyPresenter extends AbsViewModel<ResetPasswordAccountVerifyView> {

    public AccountVerifyPresenter(ResetPasswordAccountVerifyView view) {
        super(view);
    }

    public void verifyAccount(Activity activity, String account) {
        PayProgressHelper.showLoading(activity);
        AccessRepository.provide().checkAccountHasPhone(account, new Contract.OnCheckAccountHasPhone() {
            @Override
            public void onCheckResult(CheckAccountHasPhoneBean checkAccountHasPhoneBean) {
                // The indicator is dismissed in both outcomes before the isActive() check, so it
                // closes even when no view is left to receive the result.
                PayProgressHelper.dismissProgress();
                if (isActive()) {
                    view.get().handleAccountCheck(checkAccountHasPhoneBean);
                }
            }

            @Override
            public void onDataNotAvailable(int code, String message, String requestId) {
                PayProgressHelper.dismissProgress();
                if (isActive()) {
                    view.get().showError(code, message, requestId);
                }
            }
        });
    }
}
