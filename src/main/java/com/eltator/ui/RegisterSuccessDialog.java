/*
 * Shows the new account name and password after registration in a dialog that cannot be cancelled.
 * It closes either from its button or after a three-second countdown. show() packs the four values
 * into arguments, and initView reads them back, fills in the colored text and starts the timer.
 * When storage permission is not needed, it also saves a screenshot after the first layout.
 * onDestroy stops the timer and sends the login and retention reports, preferring the SDK's
 * current user over the username and uid from the arguments.
 */
package com.eltator.ui;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import com.eltator.game.sdk.TWSDK;
import com.eltator.gamesdk.base.AbsDialogFragmentViewController;
import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.CheckNeedPermissionStateUtils;
import com.eltator.gamesdk.utils.ScreenshotUtils;
import com.eltator.gamesdk.utils.TwUtils;

/**
 * 注册成功提示对话框
 */
public class RegisterSuccessDialog extends AbsDialogFragmentViewController implements View.OnClickListener {
    public static final String TAG_DIALOG = "twRegisterSuccessDialog";
    /**
     * Argument keys written by show and read back in initView. The username and uid keys only feed
     * the reports in onDestroy.
     */
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_UID = "uid";
    private String loginName;
    private String loginUid;
    private TextView tipsText;
    private TextView accountText;
    private TextView passwordText;
    private Button okButton;
    /**
     * Kept so onDestroy can cancel it. It is null until initView starts the countdown.
     */
    private CountDownTimer countDownTimer;

    /**
     * 显示账号密码提示框
     */
    public static void show(Activity activity, String account, String password, String username, String uid) {
        // username and uid are put in the arguments for the login and retention reports.
        // commitAllowingStateLoss keeps show() from throwing after the activity has saved its
        // state.
        Bundle args = new Bundle();
        args.putString(KEY_ACCOUNT, account);
        args.putString(KEY_PASSWORD, password);
        args.putString(KEY_USERNAME, username);
        args.putString(KEY_UID, uid);
        AbsDialogFragmentViewController dialog = new RegisterSuccessDialog();
        dialog.setArguments(args);
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        // Added with a tag and no container view, so the dialog fragment shows as its own window
        // under TAG_DIALOG.
        transaction.add(dialog, TAG_DIALOG);
        transaction.commitAllowingStateLoss();
    }

    private void startCountDown() {
        // Runs for three seconds with one-second ticks. Integer division truncates, so a tick with
        // 2990 ms left shows 2s.
        countDownTimer = new CountDownTimer(1000 * 3, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                int second = (int) (millisUntilFinished / 1000);
                okButton.setText("进入游戏（" + second + "s）");
            }

            @Override
            public void onFinish() {
                dismiss();
            }
        };
        countDownTimer.start();
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_register_success";
    }

    @Override
    public void initView(View view) {

        tipsText = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_tips"));
        accountText = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_account"));
        passwordText = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_password"));
        okButton = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_btn_ok"));

        okButton.setOnClickListener(this);

        // Back presses and outside touches do not close the dialog, which leaves only the button
        // and the timer.
        setCancelable(false);

        // Arguments are required here. show always sets them, and a dialog created without them
        // fails on the next line.
        Bundle args = getArguments();
        String account = args.getString(KEY_ACCOUNT);
        String password = args.getString(KEY_PASSWORD);
        loginName = args.getString(KEY_USERNAME);
        loginUid = args.getString(KEY_UID);

        // The color int becomes "#" and RGB hex for the font tag. For example, 0xFF3A7BD5 gives
        // "#3a7bd5".
        String color = String.format("#%06x", getResources().getColor(TwUtils.addRInfo(getActivity(), "color", "eltator_forget_password")) & 0xFFFFFF);
        // escapeHtml keeps markup characters in the values literal, so an account such as a<b
        // shows as typed inside the font tag.
        accountText.setText(Html.fromHtml(new StringBuilder().append("账号：")
                .append("<font color='" + color + "'>")
                .append(Html.escapeHtml(account))
                .append("</font>")
                .toString()));
        passwordText.setText(Html.fromHtml(new StringBuilder().append("密码：")
                .append("<font color='" + color + "'>")
                .append(Html.escapeHtml(password))
                .append("</font>")
                .toString()));

        startCountDown();

        //不需要申请存储权限时，布局完成后截图保存到相册
        if (!CheckNeedPermissionStateUtils.checkNeedStoragePermissionState(getActivity())) {
            // The listener removes itself on the first layout pass, so the screenshot and toast
            // happen once. The toast shows only if the copy did not throw.
            tipsText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    try {
                        ScreenshotUtils.copytocustompicturelib(getActivity());
                        ToastUtils.toastShow(getActivity(), "截图已存至相册");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    tipsText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        } else {
            // INVISIBLE hides the tip but keeps its space in the layout.
            tipsText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Pressing the button before the timer ends dismisses the dialog early, and onDestroy then
        // cancels the remaining ticks.
        if (v == okButton) {
            dismiss();
        }
    }

    @Override
    public AbsViewModel provide() {
        // Returns no view model, since this dialog works only from its arguments.
        return null;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops later ticks and onFinish from calling dismiss on a destroyed dialog.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        //上报用户登录信息与用户留存数据
        if (TWSDK.getInstance().getUser() != null) {
            LogReportUtils.getDefault().onLoginResult(TWSDK.getInstance().getUser().getUsername(), TWSDK.getInstance().getUser().getUserID() + "");
            LogReportUtils.getDefault().onRetainedReport(TWSDK.getInstance().getUser().getUsername(), TWSDK.getInstance().getUser().getUserID() + "");
        } else {
            LogReportUtils.getDefault().onLoginResult(loginName, loginUid);
            LogReportUtils.getDefault().onRetainedReport(loginName, loginUid);
        }
    }
}
