/*
 * Presents a registration form that is prefilled with suggested credentials, registers with
 * whatever the fields hold, and then logs straight in with the same name and password. initViews
 * wires the widgets, creates a RegisterPresenter and immediately asks it for a suggested account;
 * fillFastRegister writes such a suggestion into the fields. A register click passes three gates
 * in order: both fields non-empty, the agreement box ticked (or accepted through a dialog that
 * ticks it), and, when the SDK asks for it, a VerificationChecker pass. doRegister then shows a
 * progress indicator, which onRegisterError, showError and handleRegisterResult each dismiss.
 */
package com.eltator.gamesdk.internal.user.view.login;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.gamesdk.dialog.TwCommomDialog;
import com.eltator.gamesdk.eventbus.event.LoginEvent;
import com.eltator.gamesdk.internal.user.TwVerifyAgreementLoginDialog;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.net.model.FastRegisterBean;
import com.eltator.gamesdk.net.model.RegisterBean;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.utils.UserGuidanceUtils;
import com.eltator.gamesdk.widget.CustomEditText;
import de.greenrobot.event.EventBus;
import com.eltator.ui.PayProgressHelper;
import com.eltator.ui.RegisterPresenter;
import com.eltator.ui.LoginManager;
import com.eltator.ui.VerificationChecker;

public class RegisterView extends LoginFrameLayout implements View.OnClickListener {

    private View rootView;
    /**
     * Created in initViews with this view as its target; until then it is null, so nothing may
     * call into it during construction before initViews runs.
     */
    public RegisterPresenter presenter;
    private EditText accountInput;
    private CustomEditText passwordInput;
    private Button registerButton;
    private CheckBox pwdToggle;
    private ImageView refreshImage;
    private RelativeLayout agreementLayout;
    private TextView agreementText;
    private CheckBox agreementCheckBox;

    /**
     * Ticked shows the password as plain text and unticked masks it again; after each switch the
     * cursor is put back at the end so typing continues after the last character.
     */
    private void bindPasswordToggle() {
        pwdToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // For an 8-character password this places the cursor at index 8.
                passwordInput.setSelection(passwordInput.length());
            }
        });
    }

    public RegisterView(Activity context) {
        super(context);
        initViews(context);
    }

    /**
     * Every layout and widget id is resolved from a resource type and a name string through
     * TwUtils.addRInfo, so renaming a resource means changing the string here too.
     */
    private void initViews(Context context) {
        rootView = FrameLayout.inflate(context, TwUtils.addRInfo(context.getApplicationContext(), "layout", "eltator_view_register"), this);
        pwdToggle = (CheckBox) rootView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id", "eltator_account_register_cb_pwd_hide_show"));
        passwordInput = (CustomEditText) rootView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id", "eltator_account_register_password"));
        accountInput = (EditText) rootView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id", "eltator_account_register_ev"));
        registerButton = (Button) rootView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id", "eltator_account_register_btn"));
        registerButton.setOnClickListener(this);
        refreshImage = (ImageView) rootView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id", "eltator_account_register_refresh"));
        refreshImage.setOnClickListener(this);
        presenter = new RegisterPresenter(this);
        // The presenter must exist before this call, which is why it is created just above; the
        // refresh icon repeats the same request later.
        presenter.requestFastRegister();
        agreementLayout = (RelativeLayout) rootView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id", "eltator_rl_accept_agreement"));
        agreementLayout.setOnClickListener(this);
        agreementCheckBox = (CheckBox) rootView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id", "eltator_cb_accept_agreement"));
        agreementText = (TextView) rootView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id", "eltator_tv_agreement_text"));
        UserGuidanceUtils.handlerAgreementOnUserGuidance(getContext(), agreementText);
        // Bound last, once pwdToggle and passwordInput have both been found, because the listener
        // uses both.
        bindPasswordToggle();
    }
    /**
     * When verification is required, the progress indicator and the request only happen inside
     * onVerifySuccess, and the field text is read at that moment; onVerifyFail does nothing, so
     * the form simply stays as it was.
     */
    private void doRegister(){
        if (TwConnectSDK.getInstance().isNeedVerification()){
            new VerificationChecker((Activity) getContext(),new VerificationChecker.VerifyListener() {
                @Override
                public void onVerifySuccess() {
                    PayProgressHelper.showProgress((Activity) getContext(), "请求中...", false);
                    presenter.register(accountInput.getText().toString(), passwordInput.getText().toString());
                }

                @Override
                public void onVerifyFail() {

                }
            }).checkPassport();
        }else{
            PayProgressHelper.showProgress((Activity) getContext(), "请求中...", false);
            presenter.register(accountInput.getText().toString(), passwordInput.getText().toString());
        }
    }
    /**
     * A failed registration only dismisses the indicator and toasts the message, with no dialog,
     * unlike showError.
     */
    @Override
    public void onRegisterError(int ret, String message) {
        PayProgressHelper.dismissProgress();
        ToastUtils.toastShow(getContext(),message);
    }

    @Override
    public void showError(int errorCode, String errorMsg, String requestId) {
        PayProgressHelper.dismissProgress();
        // The dialog is skipped when the activity reference is null or finishing, but the progress
        // indicator is dismissed either way.
        if (getActivityReference() != null && !getActivityReference().isFinishing()) {
            // For error code 1002 with message "timeout" the dialog shows three lines: the fixed
            // notice, the code line ending in 1002, and "timeout".
            final String content = "亲爱的玩家，您好！注册异常，如有需要请联系客服\n错误码：" + errorCode + "\n" + errorMsg;
            final TwCommomDialog dialog = new TwCommomDialog();
            dialog.setContent(content).setRequestId(requestId).setDiaCancelable(true).setShowOneBtn(true).setLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An exception thrown while dismissing is only printed, so a tap on the button
                    // cannot crash the view.
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).show(getActivityReference().getFragmentManager(), "onAuthResult");
        }
    }

    public void fillFastRegister(FastRegisterBean bean) {
        // With no data in the bean the fields keep whatever they already held.
        if(bean.getData() != null) {
            accountInput.setText(bean.getData().getUname());
            passwordInput.setText(bean.getData().getPwd());
        }
    }

    /**
     * Order matters: the session id is saved, the registration is reported, a
     * TYPE_REGISTER_SUCCESS LoginEvent is posted, and then the account login starts. The name
     * comes from the response, but the password is read again from the field rather than from the
     * bean.
     */
    public void handleRegisterResult(RegisterBean bean) {
        PayProgressHelper.dismissProgress();
        SPUtils.put(getContext(), "sessionid", bean.getSessionId());
        LogReportUtils.getDefault().onRegisterReport(bean.getData().getUname(),passwordInput.getText().toString());
        EventBus.getDefault().post(new LoginEvent("", LoginEvent.TYPE_REGISTER_SUCCESS));
        //注册直接登录
        LoginManager.getInstance().loginByAccount(getContext(), bean.getData().getUname(), passwordInput.getText().toString(), true, "1");
    }

    @Override
    public void onClick(View v) {
        if(v == registerButton){
            LogReportUtils.getDefault().onIntervalReport("65");
            // This check runs before the agreement check, so an empty form never opens the
            // agreement dialog and shows the empty-field toast instead.
            if(TextUtils.isEmpty(accountInput.getText()) || TextUtils.isEmpty(passwordInput.getText())){
                ToastUtils.toastShow(getContext(), "账号或密码为空");
                return;
            }
            // The dialog cannot be cancelled; its onAgree ticks the box and continues into
            // doRegister, so the next click skips the dialog.
            if (!agreementCheckBox.isChecked()){
                final TwVerifyAgreementLoginDialog dialog = new TwVerifyAgreementLoginDialog();
                dialog.setText(agreementContent,agreementTitle);
                dialog.setCancelable(false);
                dialog.setOnButtonResultListener(new TwVerifyAgreementLoginDialog.OnButtonResultListener() {
                    @Override
                    public void onAgree() {
                        dialog.dismiss();
                        agreementCheckBox.setChecked(true);
                        doRegister();
                    }
                });
                dialog.show(getActivityReference().getFragmentManager(), "TwVerifyAgreementLoginDialog");
            }else{
                doRegister();
            }
        }else if(refreshImage == v){
            LogReportUtils.getDefault().onIntervalReport("50");
            presenter.requestFastRegister();
        }else if (v == agreementLayout){
            // Tapping anywhere on the agreement row flips the checkbox.
            agreementCheckBox.setChecked(!agreementCheckBox.isChecked());
        }
    }
}
