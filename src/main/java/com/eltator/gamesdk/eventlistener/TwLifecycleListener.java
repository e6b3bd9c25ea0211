/*
 * Observes framework lifecycle callbacks and acts in three of them. onApp registers a
 * LogPrintReporter with the default LogReportUtils. onCreate starts one-login when the SDK
 * metadata holds an app id. onActivityResult passes every result to payActivityResult, which turns
 * a payment activity's extras into a plugin callback and a PayResultEvent posted on EventBus.
 */
package com.eltator.gamesdk.eventlistener;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.game.sdk.plugin.PluginResultListener;
import com.eltator.game.sdk.plugin.SDKPlugin;
import com.eltator.gamesdk.eventbus.event.PayResultEvent;
import com.eltator.gamesdk.lifecycle.FrameworkLifecycleObserver;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.manager.ChannelControlManager;
import com.eltator.gamesdk.model.bo.Intention;
import com.eltator.gamesdk.onelogin.TwOneLoginManager;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.Constants;
import com.eltator.gamesdk.utils.LogUtil;
import de.greenrobot.event.EventBus;
import com.eltator.ui.LogPrintReporter;

public class TwLifecycleListener implements FrameworkLifecycleObserver {

    /**
     * Runs only while Constants.TWPAYDIALOGSHOWING is set and the channel is "1" or "68" or
     * ChannelControlManager.getChannelConfigured() returns 1. Neither requestCode nor the
     * resultCode argument affects the outcome; they are only logged, and the decision rests on the
     * intent extras.
     */
    private void payActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.e("requestCode : " + requestCode);
        LogUtil.e("resultCode : " + resultCode);

        if (!Constants.TWPAYDIALOGSHOWING) {
            return;
        }

        if (TwBaseInfo.gChannelId.equals("1") || TwBaseInfo.gChannelId.equals("68")
                || ChannelControlManager.getChannelConfigured() == 1) {

            if (data == null){
                LogUtil.i("data == null");
                return;
            }

            String respCode = data.getStringExtra("resultCode");
            LogUtil.i("requestCode : " + requestCode);
            LogUtil.i("resultCode : " + resultCode);
            LogUtil.i("respCode : " + respCode);
            // The "resultCode" extra takes precedence, and "pay_result" is read only when it is
            // missing or empty.
            if (TextUtils.isEmpty(respCode)){
                respCode = data.getStringExtra("pay_result");
            }
            //success：支付成功；cancel、NOTPAY或空：支付取消；fail：支付失败
            int stateCode = 0;
            String msg = "";
            // Example: "FAIL" matches the fail branch through equalsIgnoreCase and gives 11, but
            // "notpay" in lower case matches neither "cancel" nor the exact "NOTPAY" and falls
            // through to 10033 with an empty message.
            if (!TextUtils.isEmpty(respCode) && respCode.equalsIgnoreCase("success")) {
                PluginResultListener pluginResultListener = SDKPlugin.getInstance().getPluginResultListener();
                pluginResultListener.onResult(10,"pay success");
                stateCode = 10;
                msg = "支付成功";
            } else if ((!TextUtils.isEmpty(respCode) && respCode.equalsIgnoreCase("cancel"))
                    || TextUtils.isEmpty(respCode) || respCode.equals("NOTPAY")) {
                PluginResultListener pluginResultListener = SDKPlugin.getInstance().getPluginResultListener();
                pluginResultListener.onResult(33,"pay cancel");
                stateCode = 33;
                msg = "支付取消";
            } else if (!TextUtils.isEmpty(respCode) && respCode.equalsIgnoreCase("fail")) {
                stateCode = 11;
                msg = "支付失败";
            } else {
                stateCode = 10033;
            }
            // Posted for every outcome that reaches this point, including the unrecognized 10033
            // case.
            EventBus.getDefault().post(new PayResultEvent(stateCode, msg));
        }
    }

    @Override
    public boolean onSelf() {
        return true;
    }

    @Override
    public void onCreate() {
        // Nothing happens when the metadata is null or has no ELTATOR_ONELOGIN_APPID entry.
        // Otherwise the manager is initialized before its helper, which is given the connect SDK's
        // current activity.
        if (TWSDK.getInstance().getMetaData() != null) {
            String twOneloginAppId = TWSDK.getInstance().getMetaData().getString("ELTATOR_ONELOGIN_APPID");
            if (!TextUtils.isEmpty(twOneloginAppId)) {
                LogReportUtils.getDefault().onIntervalReport("1240");
                TwOneLoginManager.getInstance().init();
                TwOneLoginManager.getInstance().getHelper().init(TwConnectSDK.getInstance().getActivity(), twOneloginAppId);
            }
        }
    }

    /**
     * This and every callback below except onActivityResult are empty in this observer.
     */
    @Override
    public void attachBaseContext(Context base) {
    }

    @Override
    public void onApp(Application application) {
        LogReportUtils.getDefault().addReport(new LogPrintReporter());
    }

    @Override
    public void onInit(Activity activity) {

    }

    @Override
    public void onInterceptInit(Activity activity, Runnable runnable) {

    }


    @Override
    public void onRequestLogin(Activity activity) {

    }

    @Override
    public void onLogin(Intention loginParam) {

    }

    @Override
    public void onLogout(Activity activity) {

    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onRegister(Intention registerParam) {

    }

    @Override
    public void onRequestPurchase(Activity activity, Intention payParam) {

    }

    @Override
    public void onPurchase(Intention payParam) {

    }

    @Override
    public void onConfigurationChanged(Activity activity) {

    }

    @Override
    public void onIntent(Intention intention) {

    }

    /**
     * Every activity result is forwarded, and payActivityResult does all the filtering.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        payActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCheckout(Intention intention) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onGameAction(Intention intention) {

    }

    @Override
    public void onExit(Activity activity) {
    }


}
