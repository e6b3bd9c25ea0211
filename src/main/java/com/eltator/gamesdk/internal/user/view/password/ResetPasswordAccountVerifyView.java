/*
 * First step of a password reset: the user enters an account and the presenter checks whether a
 * phone is bound to it. handleAccountCheck turns the answer into a LoginEvent on EventBus, either
 * TYPE_ACCOUNT_VERIFIED carrying the account and phone as JSON or TYPE_ACCOUNT_WITHOUT_PHONE
 * carrying the bare account. The constructor stores a weak activity reference and creates the
 * presenter before initViews, because inflation uses that reference, and it prefills the field
 * when an account is passed.
 */
package com.eltator.gamesdk.internal.user.view.password;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.eltator.gamesdk.eventbus.event.LoginEvent;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.net.model.CheckAccountHasPhoneBean;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.TwUtils;
import de.greenrobot.event.EventBus;
import com.eltator.ui.AccountVerifyPresenter;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class ResetPasswordAccountVerifyView extends FrameLayout implements View.OnClickListener {
    private View rootView;
    private EditText accountInput;
    private Button nextButton;
    private WeakReference<Activity> activityRef;
    private AccountVerifyPresenter presenter;

    public ResetPasswordAccountVerifyView(Activity context, String account) {
        super(context);
        this.activityRef = new WeakReference<>(context);
        this.presenter = new AccountVerifyPresenter(this);
        initViews(context);
        // A null or empty account leaves the field blank for the user to fill.
        if (!TextUtils.isEmpty(account)) {
            accountInput.setText(account);
        }

    }

    private void initViews(Context context) {
        rootView = FrameLayout.inflate(activityRef.get(), TwUtils.addRInfo(context,
                "layout", "eltator_view_reset_password_account_verify"), this);
        accountInput = (EditText) rootView.findViewById(TwUtils.addRInfo(context, "id", "eltator_view_reset_password_account_verify_ev"));
        nextButton = (Button) rootView.findViewById(TwUtils.addRInfo(context, "id", "eltator_view_reset_password_account_verify_ev_btn_next"));
        nextButton.setOnClickListener(this);

    }

    public void showError(int errorCode, String errorMsg, String requestId) {
        ToastUtils.toastShow(getContext(), "错误码：" + errorCode + "   " + errorMsg);
    }

    /**
     * Returns without posting if the field was cleared meanwhile; the account sent on is read from
     * the field at callback time. With account "abc" and a bound phone p, the payload is
     * {"account":"abc","phone":p}; a null bean, null data or empty phone all go to the
     * without-phone branch.
     */
    public void handleAccountCheck(CheckAccountHasPhoneBean bean) {
        if (TextUtils.isEmpty(accountInput.getText()))return;
        if(bean != null && bean.getData() != null && !TextUtils.isEmpty(bean.getData().getPhone())){
            try {
                JSONObject jo = new JSONObject();
                jo.put("account", accountInput.getText().toString());
                jo.put("phone", bean.getData().getPhone());
                EventBus.getDefault().post(new LoginEvent(jo.toString(), LoginEvent.TYPE_ACCOUNT_VERIFIED));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            EventBus.getDefault().post(new LoginEvent(accountInput.getText().toString(), LoginEvent.TYPE_ACCOUNT_WITHOUT_PHONE));
        }
    }

    @Override
    public void onClick(View v) {
        if (v == nextButton) {
            LogReportUtils.getDefault().onIntervalReport("120");
            // An empty account is stopped here with a toast, so the presenter only receives
            // non-empty input.
            if (TextUtils.isEmpty(accountInput.getText().toString())) {
                ToastUtils.toastShow(getContext(), "请输入账号");
            } else {
                presenter.verifyAccount((Activity) getContext(), accountInput.getText().toString());
            }
        }
    }
}
