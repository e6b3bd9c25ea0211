/*
 * Second step of a password reset: shows the bound phone masked and read-only, sends a code,
 * checks it, and posts a TYPE_PHONE_VERIFIED LoginEvent carrying the account and a session as
 * JSON. The send button calls presenter.sendCode(account); onCodeSent stores the returned session
 * id and starts the button countdown. The next button calls verifyCode with the typed code and
 * that stored session id, and onVerifyPassed posts the event. Both requests show a loading
 * indicator that the three callbacks dismiss.
 */
package com.eltator.gamesdk.internal.user.view.password;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.eltator.gamesdk.eventbus.event.LoginEvent;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.net.model.BaseDataV2;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.widget.CountDownTimerButton;
import de.greenrobot.event.EventBus;
import com.eltator.ui.PayProgressHelper;
import com.eltator.ui.PhoneVerifyPresenter;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordPhoneVerifyView extends FrameLayout implements View.OnClickListener, PhoneVerifyPresenter.Callback {
    private View rootView;
    private final WeakReference<Activity> activityRef;
    private PhoneVerifyPresenter presenter;
    private EditText phoneInput;
    private EditText codeInput;
    private CountDownTimerButton sendCodeButton;
    private Button nextButton;
    /**
     * The raw number is kept for validation while the field only shows the masked form.
     */
    private String phone;
    private String account;
    /**
     * Set only by onCodeSent, and each new send overwrites it; if next is pressed before any code
     * was sent, it is still null when passed to verifyCode.
     */
    private String sessionId;

    public ResetPasswordPhoneVerifyView(Activity context, String account, String phone) {
        super(context);
        this.activityRef = new WeakReference<>(context);
        this.presenter = new PhoneVerifyPresenter(this);
        this.account = account;
        this.phone = phone;
        initViews(activityRef.get());
    }

    private void initViews(Activity activity) {
        rootView = FrameLayout.inflate(activity, TwUtils.addRInfo(activity
                , "layout", "eltator_view_reset_password_phone_verify"), this);
        phoneInput = (EditText) rootView.findViewById(TwUtils.addRInfo(activity, "id", "eltator_reset_pwd_phone_verify_ev"));
        codeInput = (EditText) rootView.findViewById(TwUtils.addRInfo(activity, "id", "eltator_reset_pwd_phone_verify_ev_phone_code"));
        sendCodeButton = (CountDownTimerButton) rootView.findViewById(TwUtils.addRInfo(activity, "id", "eltator_reset_pwd_phone_verify_btn_send"));
        sendCodeButton.setOnClickListener(this);
        nextButton = (Button) rootView.findViewById(TwUtils.addRInfo(activity, "id", "eltator_reset_pwd_phone_verify_btn_next"));
        nextButton.setOnClickListener(this);

        // The field shows the masked number and cannot take focus, so the user cannot edit it;
        // validation uses the stored phone, not this text.
        phoneInput.setText(TwUtils.hideNumberForPhone(phone));
        phoneInput.setFocusable(false);
        phoneInput.setFocusableInTouchMode(false);
    }

    @Override
    public void onVerifyError(int code, String message, String requestId) {
        PayProgressHelper.dismissProgress();
        ToastUtils.toastShow(getContext(), message);
    }

    @Override
    public void onCodeSent(BaseDataV2 data) {
        PayProgressHelper.dismissProgress();
        sessionId = data.getSessionId();
        sendCodeButton.startCountDown();
    }

    /**
     * Resets the send button label and clears the code field before posting, so returning to this
     * screen starts clean. The session in the JSON comes from this response, not from the stored
     * sessionId: {"uname":account,"session":s}.
     */
    @Override
    public void onVerifyPassed(BaseDataV2 data) {
        try {
            PayProgressHelper.dismissProgress();
            sendCodeButton.setText("获取验证码");
            codeInput.getText().clear();
            JSONObject jo = new JSONObject();
            jo.put("uname", account);
            jo.put("session", data.getSessionId());
            EventBus.getDefault().post(new LoginEvent(jo.toString(), LoginEvent.TYPE_PHONE_VERIFIED));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == sendCodeButton) {
            LogReportUtils.getDefault().onIntervalReport("122");
            // The check runs on the stored phone, yet the request itself sends only the account.
            if (!TwUtils.isMobileNumber(phone)) {
                ToastUtils.toastShow(getContext(), "请正确输入手机号码");
            } else {
                PayProgressHelper.showLoading((Activity) getContext());
                presenter.sendCode(account);
            }
        } else if (v == nextButton) {
            LogReportUtils.getDefault().onIntervalReport("124");
            // An empty code does nothing, with no toast and no request.
            if (!TextUtils.isEmpty(codeInput.getText())) {
                PayProgressHelper.showLoading((Activity) getContext());
                presenter.verifyCode(codeInput.getText().toString(), sessionId);
            }

        }
    }
}
