/*
 * Adds a step before BindPhoneFragment's inherited new-phone binding that proves the user holds
 * the current phone. The old-phone panel shows first. Its send button and next button call the
 * parent's sendCode and verifyCode with SMS_TYPE_VERIFY_OLD_PHONE, and the runnable passed to
 * verifyCode swaps the panels. Clicks on any other view fall through to the parent's onClick.
 */
package com.eltator.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.widget.CountDownTimerButton;

/**
 * 换绑手机：第一步用原手机收到的验证码确认身份，第二步按绑定手机的流程绑定新手机。
 */
public class ReplaceBindPhoneFragment extends BindPhoneFragment {

    private View oldPhoneStep;
    private View newPhoneStep;
    private TextView oldPhoneText;
    private EditText oldCodeInput;
    private CountDownTimerButton oldSendCodeButton;
    private Button nextButton;

    @Override
    protected String layoutName() {
        return "eltator_fragment_replace_bind_phone";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // super.onCreateView inflates the layout named by layoutName, so every id looked up below
        // must exist in that layout.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        oldPhoneStep = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_ll_old_phone"));
        newPhoneStep = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_ll_new_phone"));
        oldPhoneText = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_old_phone"));
        oldCodeInput = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_et_old_code"));
        oldSendCodeButton = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_btn_old_send_code"));
        nextButton = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_btn_next"));
        oldSendCodeButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // Only a masked form of the session phone is displayed; the raw number from the session is
        // what the requests send.
        oldPhoneText.setText(TwUtils.hideNumberForPhone(TwBaseInfo.gSessionObj.getPhone()));
        oldPhoneStep.setVisibility(View.VISIBLE);
        newPhoneStep.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v == oldSendCodeButton) {
            // The old phone always comes from the session, never from an input.
            sendCode(TwBaseInfo.gSessionObj.getPhone(), SMS_TYPE_VERIFY_OLD_PHONE, oldSendCodeButton);
        } else if (v == nextButton) {
            // The typed code is trimmed before it is sent.
            verifyCode(TwBaseInfo.gSessionObj.getPhone(), oldCodeInput.getText().toString().trim(),
                    SMS_TYPE_VERIFY_OLD_PHONE, new Runnable() {
                @Override
                public void run() {
                    // The runnable closes the loading dialog itself, and this is the only place
                    // where the old-phone panel gives way to the new-phone panel.
                    PayProgressHelper.dismissProgress();
                    // 原手机验证通过，进入绑定新手机
                    oldPhoneStep.setVisibility(View.GONE);
                    newPhoneStep.setVisibility(View.VISIBLE);
                }
            });
        } else {
            super.onClick(v);
        }
    }
}
