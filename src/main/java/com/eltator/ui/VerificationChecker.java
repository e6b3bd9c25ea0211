/*
 * Shows a passport verification dialog when the cached init data turns the check on. checkPassport
 * reads the init JSON saved under INITLOGINDATA, parses it into InitBean and, only when
 * passportCheck equals 1, posts showVerificationDialog to the UI thread. Results reach the caller
 * through VerifyListener.
 */
package com.eltator.ui;

import android.app.Activity;
import android.app.FragmentManager;
import android.text.TextUtils;

import com.eltator.game.sdk.TWSDK;
import com.eltator.gamesdk.net.model.InitBean;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.SPUtils;

public class VerificationChecker {

    private final Activity activity;
    private final VerifyListener listener;
    private final boolean checkEnabled = false;

    public VerificationChecker(Activity activity, VerifyListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    private void showVerificationDialog(InitBean initBean) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        // A dialog already attached under the verificationDialog tag is reused; only a newly built
        // one gets the listener and the check string.
        VerificationDialog fragment = (VerificationDialog) fragmentManager.findFragmentByTag("verificationDialog");
        if (fragment == null) {
            fragment = new VerificationDialog();
            fragment.setListener(listener);
            String verificationCheck = initBean.getData().getUiConfig().getPassportCheckStr();
            fragment.setPassportCheckStr(verificationCheck);
        }
        if (!fragment.isAdded() && !fragment.isVisible() && !fragment.isRemoving()) {
            // 如果状态不是添加的话，直接调用添加方法
            fragmentManager.beginTransaction().add(fragment, "verificationDialog").commitNowAllowingStateLoss();
        }
    }

    public void checkPassport() {
        if (activity == null) {
            return;
        }
        // When no init data is saved the check is skipped.
        String record = (String) SPUtils.get(TWSDK.getInstance().getApplication(), "INITLOGINDATA", "");
        if (TextUtils.isEmpty(record)) {
            return;
        }
        final InitBean initBean = JsonUtils.fromJson(record, InitBean.class);
        if (initBean == null || initBean.getData().getUiConfig().getPassportCheck() != 1) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showVerificationDialog(initBean);
            }
        });
    }


    /**
     * Receives the outcome of the verification dialog.
     */
    public interface VerifyListener{
        void onVerifySuccess();
        void onVerifyFail();
    }

}
