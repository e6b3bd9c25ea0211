/*
 * Lets a logged-in user replace the current account name with a new name and password.
 * onCreateView wires the back and confirm buttons. submit validates the fields and the session
 * locally, then calls AccessRepository.accountUpgrade with the old name and uid. On success it
 * rewrites any saved login record for the old name, reloads the session through
 * AccountViewModel.reloadSession, and finishWith closes the page with a toast whether or not that
 * reload succeeds. A server error leaves the page open and shows the code, message and request id.
 */
package com.eltator.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.eltator.gamesdk.base.AbsFragmentController;
import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.data.source.access.AccessRepository;
import com.eltator.gamesdk.data.source.access.Contract;
import com.eltator.gamesdk.net.model.BaseDataV2;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.LoginInfoUtils;
import com.eltator.gamesdk.utils.TwUtils;

/**
 * 账号升级：把游客/快速注册账号改成自定义的账号名和密码（需已绑定手机）。
 */
public class AccountUpgradeFragment extends AbsFragmentController<AbsViewModel> implements View.OnClickListener {

    /** 账号名：4-20 位字母、数字或下划线。 */
    static final String ACCOUNT_PATTERN = "^[A-Za-z0-9_]{4,20}$";
    /** 密码：6-32 位，不含空白。 */
    static final String PASSWORD_PATTERN = "^\\S{6,32}$";

    private View backButton;
    private EditText accountInput;
    private EditText passwordInput;
    private EditText confirmInput;
    private Button confirmButton;

    @Override
    public AbsViewModel provide() {
        // No view model is used; requests go straight to AccessRepository from submit.
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        // Layout and view ids are looked up by resource name at runtime through TwUtils.addRInfo,
        // so these names must match the resources shipped with the app.
        View rootView = inflater.inflate(TwUtils.addRInfo(activity, "layout", "eltator_fragment_account_upgrade"), container, false);
        backButton = rootView.findViewById(TwUtils.addRInfo(activity, "id", "eltator_iv_back"));
        accountInput = rootView.findViewById(TwUtils.addRInfo(activity, "id", "eltator_et_new_account"));
        passwordInput = rootView.findViewById(TwUtils.addRInfo(activity, "id", "eltator_et_new_password"));
        confirmInput = rootView.findViewById(TwUtils.addRInfo(activity, "id", "eltator_et_confirm_password"));
        confirmButton = rootView.findViewById(TwUtils.addRInfo(activity, "id", "eltator_btn_confirm"));
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            getFragmentManager().popBackStack();
        } else if (v == confirmButton) {
            submit();
        }
    }

    /**
     * Checks stop at the first failure with a toast, in this order: account format, password
     * format, confirmation match, then a non-empty session id. No request is sent unless all of
     * them pass.
     */
    private void submit() {
        // The account is trimmed but the passwords are not; a password containing whitespace, such
        // as "abc 123", fails PASSWORD_PATTERN anyway.
        final String account = accountInput.getText().toString().trim();
        final String password = passwordInput.getText().toString();
        String confirm = confirmInput.getText().toString();
        if (!account.matches(ACCOUNT_PATTERN)) {
            ToastUtils.toastShow(getActivity(), "账号需为4-20位字母、数字或下划线");
            return;
        }
        if (!password.matches(PASSWORD_PATTERN)) {
            ToastUtils.toastShow(getActivity(), "密码需为6-32位，不能包含空格");
            return;
        }
        if (!password.equals(confirm)) {
            ToastUtils.toastShow(getActivity(), "两次输入的密码不一致");
            return;
        }
        if (TextUtils.isEmpty(TwBaseInfo.gSessionObj.getSessionid())) {
            ToastUtils.toastShow(getActivity(), "登录已失效，请重新登录");
            return;
        }
        // The activity is captured here so the callbacks still have it if the fragment has
        // detached by the time the answer arrives.
        final Activity activity = getActivity();
        // The old name is read before the request, since the session is reloaded after success and
        // may then hold the new name.
        final String oldAccount = TwBaseInfo.gSessionObj.getUname();
        PayProgressHelper.showLoading(activity);
        AccessRepository.provide().accountUpgrade(oldAccount, TwBaseInfo.gSessionObj.getUid(),
                account, password, new Contract.OnCommonCallback() {
            @Override
            public void onRequestSuccess(BaseDataV2 data) {
                renameSavedAccount(activity, oldAccount, account, password);
                // 服务端已改名，重新取一次账号信息，让会话里的用户名和升级状态跟上
                AccountViewModel.reloadSession(activity, new AccountViewModel.SessionCallback() {
                    @Override
                    public void onReloaded() {
                        finishWith("账号升级成功，请使用新账号 " + account + " 登录");
                    }

                    // A failed reload does not undo the upgrade the server already accepted; the
                    // toast only asks for a fresh login with the new name.
                    @Override
                    public void onFailed(int code, String message, String requestId) {
                        finishWith("账号升级成功，请使用新账号 " + account + " 重新登录");
                    }
                });
            }

            @Override
            public void onDataNotAvailable(int code, String message, String requestId) {
                // The loading indicator is dismissed even when the fragment is gone; the toast is
                // shown only while the fragment is still added.
                PayProgressHelper.dismissProgress();
                if (isAdded()) {
                    ToastUtils.toastShow(getActivity(), "错误码：" + code + " " + message + "[requestId=" + requestId + "]");
                }
            }
        });
    }

    /**
     * 本地保存过旧账号的登录记录时，换成新账号名和新密码，下次登录列表和自动登录用新账号。
     */
    private static void renameSavedAccount(Context context, String oldAccount, String newAccount, String newPassword) {
        // Only the first record whose account equals the old name is replaced, keeping its login
        // type and auto-login flag. The method returns right after, and does nothing if no record
        // matches.
        for (LoginInfoUtils.LoginInfo info : LoginInfoUtils.getLoginInfoList(context)) {
            if (oldAccount.equals(info.account)) {
                LoginInfoUtils.removeLoginInfo(context, oldAccount);
                LoginInfoUtils.addLoginInfoToSDCard(context, newAccount, newPassword, info.loginType, info.autoLogin);
                return;
            }
        }
    }

    /**
     * Both reload outcomes end here. The back stack is popped only while the fragment is added, so
     * the fragment manager is not used after removal.
     */
    private void finishWith(String message) {
        PayProgressHelper.dismissProgress();
        if (isAdded()) {
            ToastUtils.toastShow(getActivity(), message);
            getFragmentManager().popBackStack();
        }
    }
}
