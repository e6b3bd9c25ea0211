/*
 * Shows a single third-party login button that is gated by an agreement checkbox. A button click
 * either goes straight to startWeChatLogin when the box is ticked, or opens a non-cancelable
 * agreement dialog whose onAgree ticks the box and then calls startWeChatLogin. startWeChatLogin
 * runs a VerificationChecker first when the SDK requires it, then looks up the helper registered
 * in TwConnectSDK under "tw_third_login_wechat" and calls its login. When no helper is registered
 * under that key, a toast is shown instead.
 */
package com.eltator.gamesdk.internal.user.view.login;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.gamesdk.internal.user.TwVerifyAgreementLoginDialog;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.utils.UserGuidanceUtils;
import com.eltator.ui.VerificationChecker;

public class WeChatLoginView extends LoginFrameLayout implements View.OnClickListener {


    private View rootView;
    private Button wechatButton;
    private RelativeLayout agreementLayout;
    private TextView agreementText;
    private CheckBox agreementCheckBox;

    public WeChatLoginView(Activity activity) {
        super(activity);
        initViews(activity);
    }

    /**
     * Called once from the constructor; because the layout is inflated with this view as its root,
     * calling it again would add a second copy of the layout.
     */
    public void initViews(Context context){
        rootView = FrameLayout.inflate(context, TwUtils.addRInfo(context.getApplicationContext(),"layout","eltator_view_login_wechat"),this);
        wechatButton = (Button) rootView.findViewById(TwUtils.addRInfo(context.getApplicationContext(),"id","eltator_btn_login_wechat"));
        wechatButton.setOnClickListener(this);

        agreementLayout = (RelativeLayout) rootView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id", "eltator_rl_accept_agreement"));
        agreementLayout.setOnClickListener(this);
        agreementText = (TextView) rootView.findViewById(TwUtils.addRInfo(context.getApplicationContext(),"id","eltator_tv_agreement_text"));
        agreementCheckBox = (CheckBox) rootView.findViewById(TwUtils.addRInfo(context.getApplicationContext(),"id","eltator_cb_accept_agreement"));
        // Hands the agreement text view to UserGuidanceUtils, as the registration view does, so
        // both screens set up the agreement text the same way.
        UserGuidanceUtils.handlerAgreementOnUserGuidance(getContext(), agreementText);
    }

    @Override
    public void onClick(View v) {
        // Clicks on any other view fall through both branches and are ignored.
        if(v == wechatButton){
            if (!agreementCheckBox.isChecked()){
                final TwVerifyAgreementLoginDialog dialog = new TwVerifyAgreementLoginDialog();
                dialog.setText(agreementContent,agreementTitle);
                dialog.setCancelable(false);
                dialog.setOnButtonResultListener(new TwVerifyAgreementLoginDialog.OnButtonResultListener() {
                    @Override
                    public void onAgree() {
                        dialog.dismiss();
                        agreementCheckBox.setChecked(true);
                        startWeChatLogin();
                    }
                });
                // The cast holds because the only constructor takes an Activity as the context.
                dialog.show(((Activity) getContext()).getFragmentManager(), "TwVerifyAgreementLoginDialog");
            }else{
                startWeChatLogin();
            }
        }else if (v == agreementLayout){
            // toggle() flips the box, so each tap on the row alternates between accepted and not
            // accepted.
            agreementCheckBox.toggle();
        }
    }

    private void startWeChatLogin(){
        // Same gating as registration: with verification on, login starts only from
        // onVerifySuccess, and onVerifyFail leaves the screen unchanged.
        if (TwConnectSDK.getInstance().isNeedVerification()) {
            new VerificationChecker((Activity) getContext(),new VerificationChecker.VerifyListener() {
                @Override
                public void onVerifySuccess() {
                    // The helper is fetched again for the call, so a missing helper is caught by
                    // this null check and reported by the toast rather than thrown.
                    if(TwConnectSDK.getInstance().getThirdLoginHelper("tw_third_login_wechat") != null){
                        TwConnectSDK.getInstance().getThirdLoginHelper("tw_third_login_wechat").login(getContext());
                    }else{
                        ToastUtils.toastShow(getContext(),"微信插件加载异常");
                    }
                }

                @Override
                public void onVerifyFail() {

                }
            }).checkPassport();
        }else{
            if(TwConnectSDK.getInstance().getThirdLoginHelper("tw_third_login_wechat") != null){
                TwConnectSDK.getInstance().getThirdLoginHelper("tw_third_login_wechat").login(getContext());
            }else{
                ToastUtils.toastShow(getContext(),"微信插件加载异常");
            }
        }
    }

}
