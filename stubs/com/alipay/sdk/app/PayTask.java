/*
 * Stand-in for Alipay's app-pay SDK class com.alipay.sdk.app.PayTask (alipaySdk jar, not available
 * here). There is no Alipay wallet to hand the order to, so a payment is never made: an empty order
 * string answers resultStatus 4000 (order payment failed), any other order 6001 (the user left the
 * payment). It never answers 9000 (paid). The answer map has the SDK's keys resultStatus, result
 * and memo. payV2 blocks like the real one and must not run on the main thread.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static final String TAG = "PayTask(stand-in)";
    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("payV2 must not be called on the main thread");
        }
        Map<String, String> result = new HashMap<>();
        if (TextUtils.isEmpty(orderInfo)) {
            result.put("resultStatus", "4000");
            result.put("memo", "订单支付失败");
        } else {
            result.put("resultStatus", "6001");
            result.put("memo", "用户中途取消");
        }
        result.put("result", "");
        Log.i(TAG, "payV2 from " + activity.getClass().getSimpleName() + " -> " + result.get("resultStatus"));
        return result;
    }
}
