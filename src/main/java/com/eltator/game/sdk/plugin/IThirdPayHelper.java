package com.eltator.game.sdk.plugin;

import android.app.Activity;

import com.eltator.game.sdk.TWPayParams;

import java.util.Map;

/**
 * A third-party pay helper (name "tw_third_pay_tianqiong"), found by
 * TwConnectSDK.getThirdPayHelper(name). reqPay asks it to prepare a payment of the given type
 * (TwPayType) for the order; params carry "web_pay_url" and "money". The helper answers through
 * the listener with a web pay URL or a QR bitmap, or a failure.
 */
public interface IThirdPayHelper {

    void reqPay(Activity activity, String payType, TWPayParams payParams, Map<String, String> params,
                IThirdPayResultListener listener);
}
