/*
 * Binds a mobile number to the logged-in account in three server round trips: send an SMS code,
 * check the code, then bind. The confirm click chains the last two through verifyCode's Runnable,
 * so bindPhone runs only after the check passes. One PayProgressHelper loading dialog stays up
 * across the check, the bind and the session reload, until onBound or showError closes it. The
 * layout name and SMS type are parameters, so subclasses can reuse these views and steps. Each
 * callback checks isAdded before using the Activity or the back stack.
 */
package com.eltator.ui;

import android.app.Activity;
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
import com.eltator.gamesdk.data.source.business.BusinessRepository;
import com.eltator.gamesdk.data.source.business.Contract;
import com.eltator.gamesdk.net.model.BaseDataV2;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.widget.CountDownTimerButton;

import java.util.HashMap;

/**
 * 绑定手机：输入手机号 → 获取短信验证码 → 校验验证码 → 绑定到当前账号。
 * ReplaceBindPhoneFragment 在此之前先校验原手机。
 */
public class BindPhoneFragment extends AbsFragmentController<AbsViewModel> implements View.OnClickListener {

    /** 短信验证码用途：绑定（新）手机。 */
    public static final String SMS_TYPE_BIND_PHONE = "2";
    /** 短信验证码用途：换绑前校验原手机。 */
    public static final String SMS_TYPE_VERIFY_OLD_PHONE = "3";

    protected View rootView;
    protected View backButton;
    protected EditText phoneInput;
    protected EditText codeInput;
    protected CountDownTimerButton sendCodeButton;
    protected Button confirmButton;

    /**
     * No view model is used; every request goes straight to the repositories.
     */
    @Override
    public AbsViewModel provide() {
        return null;
    }

    /**
     * Resolved by name through TwUtils.addRInfo in onCreateView. An overriding layout must still
     * contain every view id looked up there.
     */
    protected String layoutName() {
        return "eltator_fragment_bind_phone";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        rootView = inflater.inflate(TwUtils.addRInfo(activity, "layout", layoutName()), container, false);
        backButton = rootView.findViewById(TwUtils.addRInfo(activity, "id", "eltator_iv_back"));
        phoneInput = rootView.findViewById(TwUtils.addRInfo(activity, "id", "eltator_et_phone"));
        codeInput = rootView.findViewById(TwUtils.addRInfo(activity, "id", "eltator_et_code"));
        sendCodeButton = rootView.findViewById(TwUtils.addRInfo(activity, "id", "eltator_btn_send_code"));
        confirmButton = rootView.findViewById(TwUtils.addRInfo(activity, "id", "eltator_btn_confirm"));
        backButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            getFragmentManager().popBackStack();
        } else if (v == sendCodeButton) {
            sendCode(phoneInput.getText().toString().trim(), SMS_TYPE_BIND_PHONE, sendCodeButton);
        } else if (v == confirmButton) {
            // The number is read again at confirm time rather than taken from the send step.
            // Whatever is in the box now is what gets checked with the code and then bound.
            final String phone = phoneInput.getText().toString().trim();
            if (!TwUtils.isMobileNumber(phone)) {
                ToastUtils.toastShow(getActivity(), "请正确输入手机号码");
                return;
            }
            // bindPhone is reachable only from the verify success path, so a rejected code never
            // leads to a bind request.
            verifyCode(phone, codeInput.getText().toString().trim(), SMS_TYPE_BIND_PHONE, new Runnable() {
                @Override
                public void run() {
                    bindPhone(phone);
                }
            });
        }
    }

    /**
     * 向 phone 发送 type 用途的短信验证码，成功后按钮开始倒计时。
     */
    protected void sendCode(String phone, String type, final CountDownTimerButton button) {
        // Validation fails before any loading dialog is shown, so this path needs no dismiss.
        if (!TwUtils.isMobileNumber(phone)) {
            ToastUtils.toastShow(getActivity(), "请正确输入手机号码");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);
        PayProgressHelper.showLoading(getActivity());
        // The account name comes from the global session, so this assumes a logged-in user while
        // the page is open.
        BusinessRepository.provide().sendVerifyCode(TwBaseInfo.gSessionObj.getUname(), type, params, new Contract.GetDataCommonCallBack() {
            @Override
            public void onSuccess(BaseDataV2 data) {
                PayProgressHelper.dismissProgress();
                // The loading dialog is dismissed even if the fragment has left the screen. The
                // countdown and toast run only while it is still attached to its Activity.
                if (isAdded()) {
                    button.startCountDown();
                    ToastUtils.toastShow(getActivity(), "验证码已发送");
                }
            }

            @Override
            public void onDataNotAvailable(int code, String message, String requestId) {
                showError(code, message, requestId);
            }
        });
    }

    /**
     * 校验 phone 收到的验证码，通过后执行 onPassed（加载框保持显示，由后续步骤关闭）。
     */
    protected void verifyCode(String phone, String code, String type, final Runnable onPassed) {
        // Only the code is checked here, not the phone, so callers validate the number first, as
        // the confirm handler does.
        if (TextUtils.isEmpty(code)) {
            ToastUtils.toastShow(getActivity(), "请输入验证码");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("username", TwBaseInfo.gSessionObj.getUname());
        PayProgressHelper.showLoading(getActivity());
        BusinessRepository.provide().checkVerifyCode(code, type, params, new Contract.GetDataCommonCallBack() {
            @Override
            public void onSuccess(BaseDataV2 data) {
                // If the fragment is detached, onPassed is skipped, so the dialog it would have
                // handed on is closed here instead.
                if (isAdded()) {
                    onPassed.run();
                } else {
                    PayProgressHelper.dismissProgress();
                }
            }

            @Override
            public void onDataNotAvailable(int code, String message, String requestId) {
                showError(code, message, requestId);
            }
        });
    }

    /**
     * 把已校验的手机绑定到当前账号，并同步本地会话的绑定状态。
     */
    protected void bindPhone(String phone) {
        final Activity activity = getActivity();
        AccessRepository.provide().bindPhone(TwBaseInfo.gSessionObj.getUname(), phone,
                new com.eltator.gamesdk.data.source.access.Contract.OnBindPhoneCallback() {
            @Override
            public void onBindPhoneSuccess(BaseDataV2 data) {
                // The local session is marked bound and saved before the reload, so the bound
                // state holds even if the reload below fails.
                TwBaseInfo.gSessionObj.setBindPhone(1);
                TwBaseInfo.gSessionObj.setInfoBean(activity, TwBaseInfo.gSessionObj.getInfoBean());
                // Both reload outcomes end in onBound because the server bind has already
                // succeeded. A failed reload only leaves the locally set values in place.
                AccountViewModel.reloadSession(activity, new AccountViewModel.SessionCallback() {
                    @Override
                    public void onReloaded() {
                        onBound();
                    }

                    @Override
                    public void onFailed(int code, String message, String requestId) {
                        onBound();
                    }
                });
            }

            @Override
            public void onDataNotAvailable(int code, String message, String requestId) {
                showError(code, message, requestId);
            }
        });
    }

    private void onBound() {
        // Closes the dialog opened in verifyCode, which stayed up through the bind and the reload.
        PayProgressHelper.dismissProgress();
        if (isAdded()) {
            ToastUtils.toastShow(getActivity(), "手机绑定成功");
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Shared failure path for all three requests: it closes the loading dialog and shows the
     * server code, message and request id in one toast.
     */
    protected void showError(int code, String message, String requestId) {
        PayProgressHelper.dismissProgress();
        if (isAdded()) {
            ToastUtils.toastShow(getActivity(), "错误码：" + code + " " + message + "[requestId=" + requestId + "]");
        }
    }
}
