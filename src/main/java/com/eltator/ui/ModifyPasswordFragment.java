/*
 * Changes the logged-in account's password. submit checks the three inputs locally and stops at
 * the first failing check. It then sends the session's user name with the old and new passwords to
 * AccessRepository.modifyPassword. On success it rewrites the saved login record so a remembered
 * login uses the new password. The shared PayProgressHelper loading dialog covers the request and
 * is dismissed in both callbacks. No view model is used, so provide returns null.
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
 * 修改密码：原密码 + 新密码（两次）。成功后把本地保存的登录记录改成新密码，自动登录不会因旧密码失败。
 */
public class ModifyPasswordFragment extends AbsFragmentController<AbsViewModel> implements View.OnClickListener {

    private View backButton;
    private EditText oldPasswordInput;
    private EditText newPasswordInput;
    private EditText confirmInput;
    private Button confirmButton;

    @Override
    public AbsViewModel provide() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        View rootView = inflater.inflate(TwUtils.addRInfo(activity, "layout", "eltator_fragment_modify_password"), container, false);
        backButton = rootView.findViewById(TwUtils.addRInfo(activity, "id", "eltator_iv_back"));
        oldPasswordInput = rootView.findViewById(TwUtils.addRInfo(activity, "id", "eltator_et_old_password"));
        newPasswordInput = rootView.findViewById(TwUtils.addRInfo(activity, "id", "eltator_et_new_password"));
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

    private void submit() {
        String oldPassword = oldPasswordInput.getText().toString();
        final String newPassword = newPasswordInput.getText().toString();
        String confirm = confirmInput.getText().toString();
        // The old password is only checked for being non-empty here; any further check happens in
        // the request.
        if (TextUtils.isEmpty(oldPassword)) {
            ToastUtils.toastShow(getActivity(), "请输入原密码");
            return;
        }
        // The new password must match the same pattern AccountUpgradeFragment uses. The toast
        // describes that pattern as 6 to 32 characters with no spaces.
        if (!newPassword.matches(AccountUpgradeFragment.PASSWORD_PATTERN)) {
            ToastUtils.toastShow(getActivity(), "新密码需为6-32位，不能包含空格");
            return;
        }
        if (!newPassword.equals(confirm)) {
            ToastUtils.toastShow(getActivity(), "两次输入的新密码不一致");
            return;
        }
        // This runs after the confirm check, so it fires only when both new fields agree with each
        // other and also equal the old password.
        if (newPassword.equals(oldPassword)) {
            ToastUtils.toastShow(getActivity(), "新密码不能与原密码相同");
            return;
        }
        final Activity activity = getActivity();
        // The account comes from the current session, not from an input, so this screen needs a
        // logged-in session.
        final String account = TwBaseInfo.gSessionObj.getUname();
        PayProgressHelper.showLoading(activity);
        AccessRepository.provide().modifyPassword(account, oldPassword, newPassword, new Contract.OnCommonCallback() {
            @Override
            public void onRequestSuccess(BaseDataV2 data) {
                PayProgressHelper.dismissProgress();
                // This runs before the isAdded check, so the saved record is updated even if the
                // user left the screen while the request was pending. It uses the activity
                // captured before the request because getActivity() can be null once the fragment
                // is detached.
                updateSavedPassword(activity, account, newPassword);
                // The toast and popBackStack need an attached fragment; when it is detached, both
                // are skipped.
                if (isAdded()) {
                    ToastUtils.toastShow(getActivity(), "密码修改成功");
                    getFragmentManager().popBackStack();
                }
            }

            @Override
            public void onDataNotAvailable(int code, String message, String requestId) {
                PayProgressHelper.dismissProgress();
                if (isAdded()) {
                    ToastUtils.toastShow(getActivity(), "错误码：" + code + " " + message + "[requestId=" + requestId + "]");
                }
            }
        });
    }

    /**
     * 本地有该账号的登录记录时，把记录里的密码换成新密码（登录方式和自动登录设置不变）。
     */
    private static void updateSavedPassword(Context context, String account, String newPassword) {
        // Only an existing record for this account is rewritten; if none matches, nothing is
        // saved. The first match wins, and its login type and auto-login flag are passed through
        // unchanged.
        for (LoginInfoUtils.LoginInfo info : LoginInfoUtils.getLoginInfoList(context)) {
            if (account.equals(info.account)) {
                LoginInfoUtils.addLoginInfoToSDCard(context, account, newPassword, info.loginType, info.autoLogin);
                return;
            }
        }
    }
}
