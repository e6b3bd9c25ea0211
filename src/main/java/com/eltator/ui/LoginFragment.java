/*
 * Runs the SDK login dialog as a stack of pages inside one content frame. The account/password
 * page is the root, and register, WeChat, forgot-password and new-password pages are pushed on top
 * of it; the header title and back arrow follow the top page. Button clicks and LoginEvent
 * messages from the EventBus either push pages or start a login. Account and WeChat logins both
 * first ask LoginStateManager.beginLogin, release it with endLogin on failure, call
 * AccessRepository, store the response in TwBaseInfo.gSessionObj and hand off to
 * LoginManager.doLogin. Failures close the progress indicator and show an error dialog that
 * carries the request id.
 */
package com.eltator.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.gamesdk.base.AbsDialogFragmentViewController;
import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.data.source.access.AccessRepository;
import com.eltator.gamesdk.data.source.access.Contract;
import com.eltator.gamesdk.dialog.TwCommomDialog;
import com.eltator.gamesdk.eventbus.event.LoginEvent;
import com.eltator.gamesdk.internal.user.TwVerifyAgreementLoginDialog;
import com.eltator.gamesdk.internal.user.view.login.LoginFrameLayout;
import com.eltator.gamesdk.internal.user.view.login.RegisterView;
import com.eltator.gamesdk.internal.user.view.login.WeChatLoginView;
import com.eltator.gamesdk.internal.user.view.password.ForgetPasswordServiceTipsView;
import com.eltator.gamesdk.internal.user.view.password.ResetPasswordAccountVerifyView;
import com.eltator.gamesdk.internal.user.view.password.ResetPasswordPhoneVerifyView;
import com.eltator.gamesdk.net.model.BaseDataV2;
import com.eltator.gamesdk.net.model.LoginInfoBean;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.utils.UserGuidanceUtils;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

import java.util.ArrayDeque;

/**
 * 登录框。根页面是账号登录；注册（RegisterView）、微信登录（WeChatLoginView）、
 * 找回密码各步骤作为子页面压栈显示，“返回”出栈。
 * <p>
 * 找回密码各步骤用 LoginEvent 推进：17 有绑定手机 → 手机验证码页；20 未绑定手机 → 联系客服页；
 * 18 验证通过 → 设置新密码页（AccessService.resetPassword）。微信插件拿到授权码后发
 * {@link #TYPE_WECHAT_AUTH_CODE}，这里用它换取登录（AccessService.weChatLogin）。
 */
public class LoginFragment extends AbsDialogFragmentViewController<AbsViewModel> implements View.OnClickListener {

    /**
     * 微信插件发出的授权结果（LoginEvent 的类型），内容为 {"wx_appid":..,"code":..}，code 为空表示用户取消
     */
    public static final int TYPE_WECHAT_AUTH_CODE = 30;

    /**
     * Name under which TwConnectSDK must have a third-party login helper registered before the
     * WeChat entry is shown.
     */
    public static final String WECHAT_HELPER_NAME = "tw_third_login_wechat";

    private TextView backButton;
    private TextView closeButton;
    private TextView titleText;
    private FrameLayout contentLayout;
    private AccountLoginPage accountPage;
    /**
     * Page stack with the top first, because ArrayDeque push and peek work at the head. The root
     * account page stays at the bottom, so after initView the size is at least 1.
     */
    private final ArrayDeque<Page> pages = new ArrayDeque<>();

    /**
     * One stacked page: the header title shown while it is on top, and the view added to
     * contentLayout.
     */
    private static class Page {
        final String title;
        final View view;

        Page(String title, View view) {
            this.title = title;
            this.view = view;
        }
    }

    @Override
    public AbsViewModel provide() {
        // No view model is used; all state lives in the fragment and its page views.
        return null;
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_login";
    }

    @Override
    public void initView(View view) {
        Activity activity = getActivity();
        backButton = view.findViewById(TwUtils.addRInfo(activity, "id", "eltator_tv_login_back"));
        closeButton = view.findViewById(TwUtils.addRInfo(activity, "id", "eltator_tv_login_close"));
        titleText = view.findViewById(TwUtils.addRInfo(activity, "id", "eltator_tv_login_title"));
        contentLayout = view.findViewById(TwUtils.addRInfo(activity, "id", "eltator_fl_login_content"));
        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        // The close button appears only for a cancelable dialog, so a non-cancelable login cannot
        // be dismissed from the header.
        closeButton.setVisibility(isCancelable() ? View.VISIBLE : View.GONE);
        if (getDialog() != null) {
            // 返回键先退回上一页，只剩账号登录页时才按对话框原本的方式处理
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Returning false lets the dialog handle the key itself when the key is not
                    // Back or only the root page is left.
                    if (keyCode != KeyEvent.KEYCODE_BACK || pages.size() <= 1) {
                        return false;
                    }
                    // Both the down and up events are consumed so the dialog never sees them, but
                    // only the up event pops, giving one pop per press.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        popPage();
                    }
                    return true;
                }
            });
        }

        // The stack and frame are reset before the root page is rebuilt, so running initView again
        // starts from a single account page.
        pages.clear();
        contentLayout.removeAllViews();
        accountPage = new AccountLoginPage(activity);
        pushPage(string("eltator_login_title_account"), accountPage);
        // The register page sits on top of the account page, so Back from it lands on account
        // login.
        if (startWithRegister()) {
            showRegisterPage();
        }

        // Guarded because registering an already registered subscriber is an error in EventBus.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        // Stops LoginEvent deliveries to a destroyed fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * @return 是否提供微信登录入口（微信插件存在时）
     */
    protected boolean isWeChatLoginEnabled() {
        return true;
    }

    /**
     * @return 打开时是否直接进入注册页（返回后是账号登录）
     */
    protected boolean startWithRegister() {
        return false;
    }

    /**
     * 登录成功回调给游戏时带的渠道号
     */
    protected String getChannelId() {
        // This channel id, or the fallback "1" when no global id is set, goes to every doLogin
        // call from this dialog.
        return TextUtils.isEmpty(TwBaseInfo.gChannelId) ? "1" : TwBaseInfo.gChannelId;
    }

    // ---------------------------------------------------------------- 页面栈

    private void pushPage(String title, View view) {
        // The previous top is hidden, not removed, so its inputs keep their text when the user
        // comes back to it.
        if (!pages.isEmpty()) {
            pages.peek().view.setVisibility(View.GONE);
        }
        // Each pushed view fills the frame, and only the top one is visible.
        pages.push(new Page(title, view));
        contentLayout.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        updateHeader();
    }

    private void popPage() {
        // The root page can never be popped, so the stack never empties and the peek below always
        // finds a page.
        if (pages.size() <= 1) {
            return;
        }
        Page top = pages.pop();
        // The popped view is removed outright, so a later visit to the same page builds a new
        // view.
        contentLayout.removeView(top.view);
        pages.peek().view.setVisibility(View.VISIBLE);
        updateHeader();
    }

    private void popToRoot() {
        // Each popPage call shrinks the stack by one. For example, account, forgot, phone verify
        // and new password (4 pages) take three pops to reach the account page.
        while (pages.size() > 1) {
            popPage();
        }
    }

    private void updateHeader() {
        titleText.setText(pages.peek().title);
        // INVISIBLE rather than GONE keeps the arrow's space in the header when it is hidden on
        // the root page.
        backButton.setVisibility(pages.size() > 1 ? View.VISIBLE : View.INVISIBLE);
    }

    private void showRegisterPage() {
        pushPage(string("eltator_login_title_register"), new RegisterView(getActivity()));
    }

    private void showWeChatPage() {
        pushPage(string("eltator_login_title_wechat"), new WeChatLoginView(getActivity()));
    }

    private void showForgetPasswordPage(String account) {
        pushPage(string("eltator_login_title_forget"), new ResetPasswordAccountVerifyView(getActivity(), account));
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            popPage();
        } else if (v == closeButton) {
            // Closes any open progress indicator together with the dialog.
            PayProgressHelper.dismissProgress();
            dismiss();
        }
    }

    // ---------------------------------------------------------------- 事件

    /**
     * 找回密码各步骤与微信授权结果（EventBus 在主线程回调）
     */
    public void onEventMainThread(LoginEvent event) {
        // Events can arrive before initView or after the fragment is detached; without an activity
        // or content frame there is nowhere to push a page.
        if (getActivity() == null || contentLayout == null) {
            return;
        }
        String content = event.getData();
        // JSON parse errors from malformed event data are caught below and only printed, leaving
        // the page stack unchanged.
        try {
            switch (event.getType()) {
                // Account found with a bound phone: the payload supplies the account and phone for
                // the phone-code step.
                case LoginEvent.TYPE_ACCOUNT_VERIFIED: {
                    JSONObject jo = new JSONObject(content);
                    pushPage(string("eltator_login_title_forget"), new ResetPasswordPhoneVerifyView(getActivity(),
                            jo.optString("account"), jo.optString("phone")));
                    break;
                }
                case LoginEvent.TYPE_ACCOUNT_WITHOUT_PHONE:
                    pushPage(string("eltator_login_title_forget"), new ForgetPasswordServiceTipsView(getActivity()));
                    break;
                // Phone code accepted: the new-password page keeps the payload's uname and
                // session, and it needs the session to call resetPassword.
                case LoginEvent.TYPE_PHONE_VERIFIED: {
                    JSONObject jo = new JSONObject(content);
                    pushPage(string("eltator_login_title_new_password"), new NewPasswordPage(getActivity(),
                            jo.optString("uname"), jo.optString("session")));
                    break;
                }
                case TYPE_WECHAT_AUTH_CODE: {
                    JSONObject jo = new JSONObject(content);
                    // A missing code or wx_appid key arrives as an empty string, because org.json
                    // optString returns "" for absent keys.
                    loginByWeChatCode(jo.optString("wx_appid"), jo.optString("code"));
                    break;
                }
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---------------------------------------------------------------- 登录

    private void loginByAccount(final String account, final String password) {
        final Activity activity = getActivity();
        // When beginLogin returns false, nothing is shown and no request is made.
        if (activity == null || !LoginStateManager.beginLogin(activity, "account")) {
            return;
        }
        PayProgressHelper.showProgress(activity, string("eltator_login_progress"), false);
        AccessRepository.provide().loginByAccount(account, password, new Contract.LoginCallback() {
            @Override
            public void onLoginSuccess(LoginInfoBean results) {
                // The activity may have closed while the request ran. In that case the login slot
                // and progress are released without storing the session.
                if (activity.isFinishing()) {
                    LoginStateManager.endLogin();
                    PayProgressHelper.dismissProgress();
                    return;
                }
                // 账号密码登录后记住密码，下次自动登录（个人中心可关闭）
                SPUtils.put(activity, "isautologin", true);
                SPUtils.put(activity, "savepsd", true);
                LoginStateManager.isAutoLogin = true;
                // The response is stored as the global session before LoginManager finishes the
                // login with the typed account and password.
                TwBaseInfo.gSessionObj.setInfoBean(activity, results);
                LoginManager.getInstance().doLogin(activity, account, password, true, "account", getChannelId(),
                        results.getData().getCancelResetLogin(), results.getData().getCancelResetMsg(),
                        results.getData().isFcm());
            }

            @Override
            public void onLoginFail(int code, String message, String url, String params, String requestId) {
                // Releasing the slot lets the user retry; showLoginError also closes the progress
                // indicator.
                LoginStateManager.endLogin();
                showLoginError(code, message, requestId);
            }
        });
    }

    private void loginByWeChatCode(String weChatAppId, String code) {
        final Activity activity = getActivity();
        // A cancelled authorisation ends here with a toast, before the login slot is taken, so
        // nothing needs releasing.
        if (TextUtils.isEmpty(code)) {
            ToastUtils.toastShow(activity, string("eltator_wechat_login_cancelled"));
            return;
        }
        if (!LoginStateManager.beginLogin(activity, "wechat")) {
            return;
        }
        PayProgressHelper.showProgress(activity, string("eltator_login_progress"), false);
        AccessRepository.provide().weChatLogin(weChatAppId, code, new Contract.LoginCallback() {
            @Override
            public void onLoginSuccess(LoginInfoBean results) {
                if (activity.isFinishing()) {
                    LoginStateManager.endLogin();
                    PayProgressHelper.dismissProgress();
                    return;
                }
                // Unlike the account path, the stored isautologin and savepsd preferences are left
                // unchanged; only the in-memory flag is cleared.
                LoginStateManager.isAutoLogin = false;
                TwBaseInfo.gSessionObj.setInfoBean(activity, results);
                // 微信登录没有密码，不记住账号密码
                LoginManager.getInstance().doLogin(activity, results.getData().getUname(), "", false, "wechat",
                        getChannelId(), results.getData().getCancelResetLogin(), results.getData().getCancelResetMsg(),
                        results.getData().isFcm());
            }

            @Override
            public void onLoginFail(int errorCode, String message, String url, String params, String requestId) {
                LoginStateManager.endLogin();
                showLoginError(errorCode, message, requestId);
            }
        });
    }

    private void showLoginError(int errorCode, String errorMsg, String requestId) {
        // Always closes progress first, even when no dialog can be shown because the fragment has
        // left its activity.
        PayProgressHelper.dismissProgress();
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing() || !isAdded()) {
            return;
        }
        // Code 1002 with message X yields the greeting line, an error-code line ending in 1002,
        // then X.
        final String content = "亲爱的玩家，您好！登录异常，如有需要请联系客服\n错误码：" + errorCode + "\n" + errorMsg;
        final TwCommomDialog dialog = new TwCommomDialog();
        // Builds a single-button cancelable dialog whose button only dismisses it; the request id
        // travels with the content.
        dialog.setContent(content).setRequestId(requestId).setDiaCancelable(true).setShowOneBtn(true).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from dismissing is only printed, so the button never crashes the
                // host.
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).show(activity.getFragmentManager(), "loginErrorDialog");
    }

    private String string(String name) {
        // Falls back to the global context when the fragment is detached, for example in a
        // callback after the dialog closed. Resource names are turned into ids at run time through
        // TwUtils.addRInfo.
        Context context = getActivity() != null ? getActivity() : TwBaseInfo.gContext;
        return context.getString(TwUtils.addRInfo(context, "string", name));
    }

    // ---------------------------------------------------------------- 账号登录页

    /**
     * 根页面：账号密码登录，带去注册、微信登录、忘记密码的入口
     */
    private class AccountLoginPage extends LoginFrameLayout implements View.OnClickListener {

        private final EditText accountInput;
        private final EditText passwordInput;
        private final CheckBox pwdToggle;
        private final Button loginButton;
        private final TextView forgetText;
        private final TextView registerText;
        private final TextView weChatText;
        /**
         * Tapping anywhere in this row toggles the agreement checkbox.
         */
        private final View agreementLayout;
        private final CheckBox agreementCheckBox;

        AccountLoginPage(Activity activity) {
            super(activity);
            View root = FrameLayout.inflate(activity, TwUtils.addRInfo(activity, "layout", "eltator_view_login_account"), this);
            accountInput = root.findViewById(TwUtils.addRInfo(activity, "id", "eltator_et_login_account"));
            passwordInput = root.findViewById(TwUtils.addRInfo(activity, "id", "eltator_et_login_password"));
            pwdToggle = root.findViewById(TwUtils.addRInfo(activity, "id", "eltator_cb_login_pwd_show"));
            loginButton = root.findViewById(TwUtils.addRInfo(activity, "id", "eltator_btn_login"));
            forgetText = root.findViewById(TwUtils.addRInfo(activity, "id", "eltator_tv_login_forget"));
            registerText = root.findViewById(TwUtils.addRInfo(activity, "id", "eltator_tv_login_register"));
            weChatText = root.findViewById(TwUtils.addRInfo(activity, "id", "eltator_tv_login_wechat"));
            agreementLayout = root.findViewById(TwUtils.addRInfo(activity, "id", "eltator_rl_accept_agreement"));
            agreementCheckBox = root.findViewById(TwUtils.addRInfo(activity, "id", "eltator_cb_accept_agreement"));
            TextView agreementText = root.findViewById(TwUtils.addRInfo(activity, "id", "eltator_tv_agreement_text"));
            UserGuidanceUtils.handlerAgreementOnUserGuidance(activity, agreementText);

            loginButton.setOnClickListener(this);
            forgetText.setOnClickListener(this);
            registerText.setOnClickListener(this);
            weChatText.setOnClickListener(this);
            agreementLayout.setOnClickListener(this);
            // The WeChat link shows only when the hook allows it and the WeChat helper is
            // registered. The hook is called while this page is built in initView, so subclasses
            // can hide the link by overriding isWeChatLoginEnabled.
            boolean weChatAvailable = isWeChatLoginEnabled()
                    && TwConnectSDK.getInstance().getThirdLoginHelper(WECHAT_HELPER_NAME) != null;
            weChatText.setVisibility(weChatAvailable ? View.VISIBLE : View.GONE);

            pwdToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    passwordInput.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance()
                            : PasswordTransformationMethod.getInstance());
                    // After the masking switch, the cursor is put back at the end of the text.
                    passwordInput.setSelection(passwordInput.length());
                }
            });

            // 预填上次登录的账号；记住密码时一并填入密码
            String account = TwUtils.getStringKeyForValue(activity, "eltator_account");
            if (!TextUtils.isEmpty(account)) {
                accountInput.setText(account);
                // SPUtils.get returns an Object, so it is cast. The stored password is filled in
                // only when savepsd is true, which a successful account login sets.
                Boolean savePassword = (Boolean) SPUtils.get(activity, "savepsd", false);
                if (savePassword != null && savePassword) {
                    passwordInput.setText(TwUtils.getStringKeyForValue(activity, "eltator_password"));
                }
            }
        }

        /**
         * Used after a password reset to prefill the new credentials.
         */
        void fill(String account, String password) {
            accountInput.setText(account);
            passwordInput.setText(password);
        }

        @Override
        public void onClick(View v) {
            if (v == loginButton) {
                onLoginClicked();
            } else if (v == registerText) {
                showRegisterPage();
            } else if (v == weChatText) {
                showWeChatPage();
            } else if (v == forgetText) {
                // The trimmed account, which may be empty, is handed to the first recovery step.
                showForgetPasswordPage(accountInput.getText().toString().trim());
            } else if (v == agreementLayout) {
                agreementCheckBox.setChecked(!agreementCheckBox.isChecked());
            }
        }

        private void onLoginClicked() {
            final String account = accountInput.getText().toString().trim();
            // The password is not trimmed, so leading or trailing spaces count as characters.
            final String password = passwordInput.getText().toString();
            if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
                ToastUtils.toastShow(getContext(), "账号或密码为空");
                return;
            }
            // With the agreement already ticked, login proceeds directly; otherwise a
            // non-cancelable dialog asks for agreement first.
            if (agreementCheckBox.isChecked()) {
                checkThenLogin(account, password);
                return;
            }
            final TwVerifyAgreementLoginDialog dialog = new TwVerifyAgreementLoginDialog();
            dialog.setText(agreementContent, agreementTitle);
            dialog.setCancelable(false);
            dialog.setOnButtonResultListener(new TwVerifyAgreementLoginDialog.OnButtonResultListener() {
                @Override
                public void onAgree() {
                    // Agreeing ticks the box so the next attempt skips the dialog. It then
                    // continues with the account and password captured at the click.
                    dialog.dismiss();
                    agreementCheckBox.setChecked(true);
                    checkThenLogin(account, password);
                }
            });
            dialog.show(getActivityReference().getFragmentManager(), "TwVerifyAgreementLoginDialog");
        }

        private void checkThenLogin(final String account, final String password) {
            // 需要人机验证时，验证通过才登录
            if (TwConnectSDK.getInstance().isNeedVerification()) {
                // Verification runs first; loginByAccount is reached only from its success
                // callback.
                new VerificationChecker(getActivityReference(), new VerificationChecker.VerifyListener() {
                    @Override
                    public void onVerifySuccess() {
                        loginByAccount(account, password);
                    }

                    @Override
                    public void onVerifyFail() {
                    }
                }).checkPassport();
            } else {
                loginByAccount(account, password);
            }
        }
    }

    // ---------------------------------------------------------------- 设置新密码页

    /**
     * 找回密码最后一步：手机验证通过后凭会话号设置新密码
     */
    private class NewPasswordPage extends FrameLayout implements View.OnClickListener {

        /**
         * The account is kept only to prefill the login page after success; the session id is what
         * resetPassword receives.
         */
        private final String account;
        private final String sessionId;
        private final EditText passwordInput;
        private final EditText confirmInput;
        private final Button submitButton;

        NewPasswordPage(Activity activity, String account, String sessionId) {
            super(activity);
            this.account = account;
            this.sessionId = sessionId;
            View root = FrameLayout.inflate(activity, TwUtils.addRInfo(activity, "layout", "eltator_view_reset_password_new"), this);
            passwordInput = root.findViewById(TwUtils.addRInfo(activity, "id", "eltator_et_new_password"));
            confirmInput = root.findViewById(TwUtils.addRInfo(activity, "id", "eltator_et_new_password_confirm"));
            submitButton = root.findViewById(TwUtils.addRInfo(activity, "id", "eltator_btn_new_password_submit"));
            submitButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v != submitButton) {
                return;
            }
            final String password = passwordInput.getText().toString();
            // Accepts 6 to 20 characters inclusive: 5 is rejected, 6 and 20 pass, and 21 is
            // rejected.
            if (password.length() < 6 || password.length() > 20) {
                ToastUtils.toastShow(getContext(), string("eltator_new_password_length"));
                return;
            }
            // The comparison is exact, so a trailing space in only one field counts as a mismatch.
            if (!password.equals(confirmInput.getText().toString())) {
                ToastUtils.toastShow(getContext(), string("eltator_new_password_mismatch"));
                return;
            }
            // This is the outer fragment's activity, captured before the request so the callback
            // can check it.
            final Activity activity = getActivity();
            PayProgressHelper.showLoading(activity);
            AccessRepository.provide().resetPassword(sessionId, password, new Contract.OnCommonCallback() {
                @Override
                public void onRequestSuccess(BaseDataV2 data) {
                    PayProgressHelper.dismissProgress();
                    // If the activity or root page is gone, only the progress is closed.
                    if (activity == null || activity.isFinishing() || accountPage == null) {
                        return;
                    }
                    ToastUtils.toastShow(activity, string("eltator_new_password_done"));
                    // 回到账号登录页，填好账号和新密码
                    popToRoot();
                    accountPage.fill(account, password);
                }

                @Override
                public void onDataNotAvailable(int code, String message, String requestId) {
                    PayProgressHelper.dismissProgress();
                    // On failure the page stays open, so the user can resubmit with the same
                    // session.
                    ToastUtils.toastShow(getContext(), "错误码：" + code + "   " + message);
                }
            });
        }
    }
}
