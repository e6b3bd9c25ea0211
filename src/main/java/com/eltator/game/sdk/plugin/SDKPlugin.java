/*
 * A process-wide singleton that hands the UI one shared PluginResultListener, wraps
 * PayProgressHelper as a loading indicator, and owns the invite-code dialog of the init flow. On
 * confirm, the dialog sends the trimmed code to BusinessRepository.inviteCodeToToken while the
 * loading indicator shows. A returned token is stored in SPUtils and added to TWSDK's ext params,
 * then the dialog closes and TwConnectSDK.startInitSDK runs again. A refusal or a missing token
 * leaves the dialog open with an error line, and quitting finishes the activity's whole task
 * affinity.
 */
package com.eltator.game.sdk.plugin;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.eltator.gamesdk.data.source.business.BusinessRepository;
import com.eltator.gamesdk.data.source.business.Contract;
import com.eltator.gamesdk.net.model.InviteCodeCheckBean;
import com.eltator.gamesdk.net.model.InviteCodeTokenBean;
import com.eltator.gamesdk.utils.LogUtil;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.ui.PayProgressHelper;

/**
 * The SDK's plugin surface for the UI: the result listener every flow reports to, the loading
 * indicator around requests, and the invite-code dialog of the init flow.
 */
public class SDKPlugin {

    /**
     * volatile is needed for the double-checked locking below, so no thread can see a reference to
     * a partly constructed instance.
     */
    private static volatile SDKPlugin sInstance;

    /**
     * Created once with the singleton, so every flow reports to the same listener object.
     */
    private final PluginResultListener pluginResultListener = new PluginResultListener();

    private SDKPlugin() {
    }

    public static SDKPlugin getInstance() {
        // The outer check skips locking once the instance exists; the inner one stops two threads
        // that both saw null from each creating an instance.
        if (sInstance == null) {
            synchronized (SDKPlugin.class) {
                if (sInstance == null) {
                    sInstance = new SDKPlugin();
                }
            }
        }
        return sInstance;
    }

    /**
     * Where login, logout and pay outcomes are reported; it tells the game.
     */
    public PluginResultListener getPluginResultListener() {
        return pluginResultListener;
    }

    /**
     * Shows the (not cancelable) loading indicator with the message.
     */
    public void showLoadingDialog(Activity activity, String msg) {
        // No progress is shown for an absent or finishing activity.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        PayProgressHelper.showProgress(activity, msg, false);
    }

    public void dismissLoadingDialog(Activity activity) {
        PayProgressHelper.dismissProgress();
    }

    /**
     * The server wants an invite code before init goes on: asks the player for one. A code the
     * server accepts is exchanged for a token, which is saved (SP invite_code_token), attached to
     * later requests, and init continues.
     */
    public void showInviteCodeDialog(Activity activity, InviteCodeCheckBean inviteCodeCheckBean) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        InviteCodeDialog dialog = new InviteCodeDialog();
        dialog.setCancelable(false);
        dialog.show(activity, InviteCodeDialog.TAG);
    }

    /**
     * Asks for the invite code; the only ways out are a code the server accepts, or quitting.
     */
    public static class InviteCodeDialog extends BaseDialogFragment implements View.OnClickListener {

        public static final String TAG = "TwInviteCodeDialog";

        private EditText codeInput;
        private TextView errorText;
        private Button confirmButton;
        private Button quitButton;
        /**
         * True while an inviteCodeToToken request is in flight; confirm taps are ignored until a
         * callback resets it, so a double tap sends only one request.
         */
        private boolean requesting;

        public InviteCodeDialog() {
        }

        @Override
        public String getLayoutId() {
            return "eltator_dialog_invite_code";
        }

        @Override
        public void initView(View view) {
            // Views are looked up by resource name at runtime through TwUtils.addRInfo, so the
            // layout must define all four ids.
            codeInput = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_et_invite_code"));
            errorText = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_invite_error"));
            confirmButton = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_btn_invite_confirm"));
            quitButton = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_btn_invite_quit"));
            confirmButton.setOnClickListener(this);
            quitButton.setOnClickListener(this);
            errorText.setVisibility(View.GONE);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Also set here, so back presses and outside taps cannot close the dialog whichever
            // way it was created.
            setCancelable(false);
        }

        @Override
        public void onClick(View v) {
            // Quitting has no way back into init: the dialog closes and every activity in the
            // task's affinity is finished.
            if (v == quitButton) {
                dismiss();
                if (getActivity() != null) {
                    getActivity().finishAffinity();
                }
                return;
            }
            // Clicks from any other view, or while a request is pending, do nothing.
            if (v != confirmButton || requesting) {
                return;
            }
            // Trimmed first, so input of only spaces counts as empty and shows the empty-code
            // message without any request.
            final String code = codeInput.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                showError(getString(TwUtils.addRInfo(getActivity(), "string", "eltator_invite_code_empty")));
                return;
            }
            requesting = true;
            final Activity activity = getActivity();
            SDKPlugin.getInstance().showLoadingDialog(activity, getString(TwUtils.addRInfo(activity, "string", "eltator_invite_code_checking")));
            BusinessRepository.provide().inviteCodeToToken(code, new Contract.GetInviteCodeToTokenCallBack() {
                @Override
                public void onInviteCodeToTokenSuccess(InviteCodeTokenBean tokenBean) {
                    // Cleared before anything else, so the player can try again after any error.
                    requesting = false;
                    SDKPlugin.getInstance().dismissLoadingDialog(activity);
                    // A null data object or a blank token counts as a failure, and the dialog
                    // stays open.
                    String token = tokenBean.getData() == null ? null : tokenBean.getData().getInviteTestToken();
                    if (TextUtils.isEmpty(token)) {
                        showError("邀请码校验失败：服务器未返回凭证");
                        return;
                    }
                    // The token is saved, then attached to later requests, before init restarts;
                    // dismissAllowingStateLoss lets the dialog close even if the callback arrives
                    // after the activity saved its state.
                    SPUtils.put(activity, SPUtils.INVITE_CODE_TOKEN, token);
                    TWSDK.getInstance().addExtParamToJsonObject("invite_test_token", token);
                    dismissAllowingStateLoss();
                    TwConnectSDK.getInstance().startInitSDK();
                }

                @Override
                public void onDataNotAvailable(int ret, String message, String requestId) {
                    requesting = false;
                    SDKPlugin.getInstance().dismissLoadingDialog(activity);
                    LogUtil.e("invite code refused: " + ret + " " + message);
                    // The server message, code and requestId are shown together, e.g. a refusal
                    // with ret 1001 ends with "（错误码：1001）[requestId=…]".
                    showError(message + "（错误码：" + ret + "）[requestId=" + requestId + "]");
                }
            });
        }

        private void showError(String msg) {
            // Nothing is shown if the view has not been set up yet.
            if (errorText == null) {
                return;
            }
            errorText.setText(msg);
            errorText.setVisibility(View.VISIBLE);
        }
    }
}
