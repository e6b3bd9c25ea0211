/*
 * Real-name dialog. submit checks the name and an 18-character ID number locally, then sends them
 * through AccessRepository.accountFcm. On success, the age taken from the ID's birth date sets a
 * code of 1 or 0. That code is written into the session's fcm field and TwConnectSDK's
 * authentication bean, and the game's AuthenticationCallBack is told. On failure the callback gets
 * the error and a toast shows it. The "later" button just closes the dialog, which cannot be
 * cancelled any other way.
 */
package com.eltator.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.gamesdk.TwAPI;
import com.eltator.gamesdk.base.AbsDialogFragmentViewController;
import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.callback.AuthenticationCallBack;
import com.eltator.gamesdk.data.source.access.AccessRepository;
import com.eltator.gamesdk.data.source.access.Contract;
import com.eltator.gamesdk.net.model.FcmBean;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.TwUtils;

import java.util.Calendar;
import java.util.regex.Pattern;

/**
 * 实名认证框：填姓名和身份证号提交（AccessService.accountFcm）。成功后把会话标为已实名，
 * 按身份证上的出生日期记下年龄，并通知游戏设置的 AuthenticationCallBack。
 * （AuthenticationDialog.create 给出的也是这个框。）
 */
public class AuthenticationDialogFragment extends AbsDialogFragmentViewController<AbsViewModel> implements View.OnClickListener {

    private static final String KEY_MSG = "msg";
    /**
     * Seventeen digits and a final digit or X; submit has already upper-cased the input before
     * this is matched.
     */
    private static final Pattern ID_CARD = Pattern.compile("^\\d{17}[\\dXx]$");
    /**
     * Multiplier for each of the first 17 digits; the weighted sum modulo 11 picks the expected
     * last character from ID_CHECK.
     */
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] ID_CHECK = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    private EditText nameInput;
    private EditText idCardInput;
    private Button submitButton;
    private TextView laterButton;
    /**
     * Set while a request is in flight so repeated taps on submit send only one request; both
     * callbacks clear it.
     */
    private boolean submitting;

    /**
     * @param msg 提示文字，空时用默认提示
     */
    public static AuthenticationDialogFragment newInstance(String msg) {
        AuthenticationDialogFragment fragment = new AuthenticationDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_MSG, msg);
        fragment.setArguments(args);
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public AbsViewModel provide() {
        return null;
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_authentication";
    }

    @Override
    public void initView(View view) {
        Activity activity = getActivity();
        TextView tipsText = view.findViewById(TwUtils.addRInfo(activity, "id", "eltator_tv_auth_tips"));
        nameInput = view.findViewById(TwUtils.addRInfo(activity, "id", "eltator_et_auth_name"));
        idCardInput = view.findViewById(TwUtils.addRInfo(activity, "id", "eltator_et_auth_idcard"));
        submitButton = view.findViewById(TwUtils.addRInfo(activity, "id", "eltator_btn_auth_submit"));
        laterButton = view.findViewById(TwUtils.addRInfo(activity, "id", "eltator_tv_auth_later"));
        submitButton.setOnClickListener(this);
        laterButton.setOnClickListener(this);

        String msg = getArguments() == null ? null : getArguments().getString(KEY_MSG);
        if (!TextUtils.isEmpty(msg)) {
            tipsText.setText(msg);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == submitButton) {
            submit();
        } else if (v == laterButton) {
            dismiss();
        }
    }

    private void submit() {
        if (submitting) {
            return;
        }
        final String name = nameInput.getText().toString().trim();
        // Upper-casing turns a final x into X, which is the form the ID_CHECK comparison expects.
        final String idCard = idCardInput.getText().toString().trim().toUpperCase();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.toastShow(getActivity(), "请输入真实姓名");
            return;
        }
        if (!isValidIdCard(idCard)) {
            ToastUtils.toastShow(getActivity(), "请输入正确的身份证号码");
            return;
        }
        submitting = true;
        final Activity activity = getActivity();
        PayProgressHelper.showLoading(activity);
        AccessRepository.provide().accountFcm(idCard, name, new Contract.OnFcmCallback() {
            @Override
            public void onFcmSuccess(FcmBean fcmBean) {
                submitting = false;
                PayProgressHelper.dismissProgress();
                int age = ageOf(idCard);
                // The code is 1 when the computed age is at least 18, else 0; for example, age 17
                // gives 0.
                int code = age >= 18 ? 1 : 0;
                // 会话标为已实名（成年）并保存
                TwBaseInfo.gSessionObj.setFcm(String.valueOf(code));
                if (activity != null) {
                    // Re-applies the session's info bean with the new fcm value through
                    // setInfoBean. This is skipped if the activity was already gone when submit
                    // ran.
                    TwBaseInfo.gSessionObj.setInfoBean(activity, TwBaseInfo.gSessionObj.getInfoBean());
                }
                TwConnectSDK.getInstance().getAuthenticationBean().setCode(code);
                TwConnectSDK.getInstance().getAuthenticationBean().setAge(age);
                AuthenticationCallBack callBack = TwAPI.getInstance().getAuthenticationCallBack();
                if (callBack != null) {
                    // The game is told success with 1 whatever the age; the age and code are kept
                    // on the authentication bean.
                    callBack.realNameAuthenticatSucc(1, "实名认证成功");
                }
                if (activity != null && !activity.isFinishing()) {
                    ToastUtils.toastShow(activity, "实名认证成功");
                }
                // The dialog is dismissed only while it is added, so a fragment that was already
                // removed is not dismissed again.
                if (isAdded()) {
                    dismiss();
                }
            }

            @Override
            public void onDataNotAvailable(int code, String message, String requestId) {
                submitting = false;
                PayProgressHelper.dismissProgress();
                AuthenticationCallBack callBack = TwAPI.getInstance().getAuthenticationCallBack();
                if (callBack != null) {
                    callBack.realNameAuthenticatError(code, message);
                }
                if (activity != null && !activity.isFinishing()) {
                    ToastUtils.toastShow(activity, "错误码：" + code + " " + message + "[requestId=" + requestId + "]");
                }
            }
        });
    }

    /**
     * 18 位身份证号：格式、出生日期与校验位都要对
     */
    static boolean isValidIdCard(String idCard) {
        // Rejects null input, a wrong length, or a non-digit before the check character.
        if (idCard == null || !ID_CARD.matcher(idCard).matches()) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        // For example, a weighted sum of 189 gives 189 % 11 = 2, so the 18th character must be
        // 'X'.
        if (ID_CHECK[sum % 11] != idCard.charAt(17)) {
            return false;
        }
        // Characters 10-11 are the month and 12-13 the day. The day is only held to 1-31, and
        // ageOf must not be negative, which rejects a birth date after today.
        int month = Integer.parseInt(idCard.substring(10, 12));
        int day = Integer.parseInt(idCard.substring(12, 14));
        return month >= 1 && month <= 12 && day >= 1 && day <= 31 && ageOf(idCard) >= 0;
    }

    /**
     * 按身份证上的出生日期算到今天的周岁
     */
    static int ageOf(String idCard) {
        // Characters 6-9 hold the birth year.
        int year = Integer.parseInt(idCard.substring(6, 10));
        int month = Integer.parseInt(idCard.substring(10, 12));
        int day = Integer.parseInt(idCard.substring(12, 14));
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - year;
        int nowMonth = now.get(Calendar.MONTH) + 1;
        // Subtracts one when this year's birthday has not come yet; for example, a year difference
        // of 18 with the birth month still ahead gives 17.
        if (nowMonth < month || (nowMonth == month && now.get(Calendar.DAY_OF_MONTH) < day)) {
            age--;
        }
        return age;
    }
}
