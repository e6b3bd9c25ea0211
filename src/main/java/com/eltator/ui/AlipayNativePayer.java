package com.eltator.ui;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.eltator.gamesdk.eventbus.event.PayResultEvent;
import com.eltator.gamesdk.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.util.Map;

/**
 * Pays an order with Alipay's app-pay SDK, from the order string the pay request returned. The
 * SDK blocks, so it runs on its own thread; its answer is posted as a {@link PayResultEvent}:
 * 9000 paid -> 10, 6001 left by the user -> 33, anything else (failed, still processing, network
 * error) -> 11, after which the pay dialog asks the server for the order's real state.
 */
public class AlipayNativePayer {
    private final Activity activity;

    public AlipayNativePayer(Activity activity) {
        this.activity = activity;
    }

    public void pay(final String orderInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result;
                try {
                    result = new PayTask(activity).payV2(orderInfo, true);
                } catch (RuntimeException e) {
                    LogUtil.e("alipay payV2 failed: " + e);
                    EventBus.getDefault().post(new PayResultEvent(11, "支付失败"));
                    return;
                }
                String status = result == null ? null : result.get("resultStatus");
                String memo = result == null ? null : result.get("memo");
                LogUtil.i("alipay resultStatus=" + status + " memo=" + memo);
                if ("9000".equals(status)) {
                    EventBus.getDefault().post(new PayResultEvent(10, "支付成功"));
                } else if ("6001".equals(status)) {
                    EventBus.getDefault().post(new PayResultEvent(33, "支付取消"));
                } else {
                    EventBus.getDefault().post(new PayResultEvent(11, TextUtils.isEmpty(memo) ? "支付失败" : memo));
                }
            }
        }, "alipay-pay").start();
    }
}
