/*
 * Sends the register screen's two requests through AccessRepository. The first asks for a
 * server-generated account and password and fills them into the RegisterView. The second submits
 * the registration, and its result goes to handleRegisterResult or showError. A reply reaches the
 * view only while isActive() holds.
 */
package com.eltator.ui;

import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.data.source.access.AccessRepository;
import com.eltator.gamesdk.data.source.access.Contract;
import com.eltator.gamesdk.internal.user.view.login.RegisterView;
import com.eltator.gamesdk.net.model.FastRegisterBean;
import com.eltator.gamesdk.net.model.RegisterBean;

/**
 * 注册页的请求：取服务器生成的账号密码（快速注册），提交注册。
 * 结果只在注册页还在时送回。
 */
public class RegisterPresenter extends AbsViewModel<RegisterView> {

    public RegisterPresenter(RegisterView view) {
        super(view);
    }

    /**
     * 向服务器要一组随机账号密码，填入注册页
     */
    public void requestFastRegister() {
        AccessRepository.provide().loadRandomAccount(new Contract.GetAccessCallback() {
            @Override
            public void onRandomAccessLoaded(FastRegisterBean fastRegisterBean) {
                if (isActive()) {
                    view.get().fillFastRegister(fastRegisterBean);
                }
            }

            @Override
            public void onDataNotAvailable(int code, String message, String requestId) {
                // A fast-register failure passes only the code and message; the request id is
                // dropped. Neither branch of this request dismisses a loading dialog.
                if (isActive()) {
                    view.get().onRegisterError(code, message);
                }
            }
        });
    }

    /**
     * 提交注册
     */
    public void register(String account, String password) {
        AccessRepository.provide().register(account, password, new Contract.RegisterCallback() {
            @Override
            public void onRegistered(RegisterBean registerBean) {
                // When the view is active, the loading dialog is left to the view's handler. When
                // the view is gone, it is closed here, since no view remains to close it.
                if (isActive()) {
                    view.get().handleRegisterResult(registerBean);
                } else {
                    PayProgressHelper.dismissProgress();
                }
            }

            @Override
            public void onDataNotAvailable(int code, String message, String requestId) {
                if (isActive()) {
                    view.get().showError(code, message, requestId);
                } else {
                    PayProgressHelper.dismissProgress();
                }
            }
        });
    }
}
