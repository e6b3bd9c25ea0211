/*
 * Runs an arithmetic challenge in a non-cancelable dialog. initView wires the three buttons and
 * shows the first question. newQuestion stores the expected answer, and onClick compares the typed
 * input with it. A wrong answer shows a toast and replaces the question, and refresh also replaces
 * it. finish dismisses once and reports pass or fail to the listener, which must be set before the
 * user answers.
 */
package com.eltator.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.eltator.gamesdk.base.AbsDialogFragmentViewController;
import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.TwUtils;

import java.security.SecureRandom;

/**
 * 登录/注册前的人机验证：显示一道随机算术题，答对才继续（VerifyListener.onVerifySuccess），
 * 点“取消”为验证失败。题目上方显示初始化配置给的说明文字（passport_check_str）。
 */
public class VerificationDialog extends AbsDialogFragmentViewController<AbsViewModel> implements View.OnClickListener {

    private final SecureRandom random = new SecureRandom();
    private VerificationChecker.VerifyListener listener;
    private String passportCheckStr;
    private TextView questionText;
    private EditText answerInput;
    private TextView refreshButton;
    private Button confirmButton;
    private Button cancelButton;
    /**
     * Expected result of the current question; it lies between 0 and 18 because both operands are
     * 1 to 9.
     */
    private int answer;
    /**
     * Set on the first finish so the listener is told at most once, even if a second click arrives
     * before the dialog is gone.
     */
    private boolean finished;

    public void setListener(VerificationChecker.VerifyListener listener) {
        this.listener = listener;
    }

    public void setPassportCheckStr(String passportCheckStr) {
        this.passportCheckStr = passportCheckStr;
    }

    @Override
    public AbsViewModel provide() {
        return null;
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_verification";
    }

    @Override
    public void initView(View view) {
        Activity activity = getActivity();
        TextView tipsText = view.findViewById(TwUtils.addRInfo(activity, "id", "eltator_tv_verification_tips"));
        questionText = view.findViewById(TwUtils.addRInfo(activity, "id", "eltator_tv_verification_question"));
        answerInput = view.findViewById(TwUtils.addRInfo(activity, "id", "eltator_et_verification_answer"));
        refreshButton = view.findViewById(TwUtils.addRInfo(activity, "id", "eltator_tv_verification_refresh"));
        confirmButton = view.findViewById(TwUtils.addRInfo(activity, "id", "eltator_btn_verification_confirm"));
        cancelButton = view.findViewById(TwUtils.addRInfo(activity, "id", "eltator_btn_verification_cancel"));
        refreshButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Back presses and outside taps can't close the dialog, so the listener hears only from
        // the confirm and cancel buttons.
        setCancelable(false);
        if (!TextUtils.isEmpty(passportCheckStr)) {
            tipsText.setText(passportCheckStr);
        }
        newQuestion();
    }

    private void newQuestion() {
        int a = 1 + random.nextInt(9);
        int b = 1 + random.nextInt(9);
        if (random.nextBoolean()) {
            answer = a + b;
            questionText.setText(a + " + " + b + " = ?");
        } else {
            // The larger operand goes first to keep subtraction results non-negative: a=3, b=7
            // gives 7 - 3 with answer 4.
            int big = Math.max(a, b);
            int small = Math.min(a, b);
            answer = big - small;
            questionText.setText(big + " - " + small + " = ?");
        }
        answerInput.setText("");
    }

    @Override
    public void onClick(View v) {
        if (v == refreshButton) {
            newQuestion();
        } else if (v == confirmButton) {
            String input = answerInput.getText().toString().trim();
            // The 1-to-3-digit pattern keeps parseInt away from signs, non-digits and overflow:
            // "012" passes and parses to 12, while "+5" fails the pattern.
            if (!TextUtils.isEmpty(input) && input.matches("\\d{1,3}") && Integer.parseInt(input) == answer) {
                finish(true);
            } else {
                ToastUtils.toastShow(getActivity(), "验证失败，请重试");
                newQuestion();
            }
        } else if (v == cancelButton) {
            finish(false);
        }
    }

    private void finish(boolean passed) {
        if (finished) {
            return;
        }
        finished = true;
        dismiss();
        if (listener != null) {
            if (passed) {
                listener.onVerifySuccess();
            } else {
                listener.onVerifyFail();
            }
        }
    }
}
