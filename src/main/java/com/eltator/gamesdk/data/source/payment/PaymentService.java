/*
 * Sends the pay and order-query requests as encrypted form posts and turns each reply into exactly
 * one callback. Transport errors and non-zero error codes both end in onDataNotAvailable. pay
 * calls onPaySuccess on code 0, while query calls onResultLoaded only when the code is 0 and the
 * reply also carries data.
 */
package com.eltator.gamesdk.data.source.payment;

import android.text.TextUtils;

import com.eltator.game.sdk.TWPayParams;
import com.eltator.gamesdk.net.http.BaseCallback;
import com.eltator.gamesdk.net.http.PostFormV2Builder;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.QueryOrderResultBean;
import com.eltator.gamesdk.net.model.RechargeWebJavaBean;
import com.eltator.gamesdk.net.service.BaseService;

/**
 * Payment requests on the SDK API. Error code 0 is the only success; any other code goes to
 * onDataNotAvailable with the server's message and request id, like transport errors.
 */
public final class PaymentService implements PaymentDataSource {

    @Override
    public void pay(String uid, String username, String payType, TWPayParams payParams, final Contract.PayCallback callback) {
        // Uid, user name, order id, pay type and the price as text are always sent; the voucher
        // and red-packet fields below are added only when present.
        PostFormV2Builder builder = TwHttpUtils.getInstance().postV2().setEncrypt(true)
                .url(BaseService.API_PAY())
                .addParams("uid", uid)
                .addParams("user_name", username)
                .addParams("order_id", payParams.getOrderID())
                .addParams("pay_type", payType)
                .addParams("money", String.valueOf(payParams.getPrice()));
        // A coupon and the red-packet flag are sent only when the dialog set them.
        if (!TextUtils.isEmpty(payParams.getVoucherCode())) {
            builder.addParams("voucher_code", payParams.getVoucherCode());
        }
        // When isHb is false the parameter is left out entirely rather than sent as 0.
        if (payParams.isHb()) {
            builder.addParams("hb", "1");
        }
        builder.build().execute(new BaseCallback<RechargeWebJavaBean>(RechargeWebJavaBean.class) {
            @Override
            public void onError(int code, String msg, String url, String params) {
                // requestId is inherited from BaseCallback, since a failed transport gives no
                // parsed reply to read it from.
                callback.onDataNotAvailable(code, msg, requestId);
            }

            @Override
            public void onNext(RechargeWebJavaBean data) {
                // Only a zero error code counts as accepted; otherwise the server's own code,
                // message and request id are forwarded so the caller can show them.
                if (data.getErrorCode() == 0) {
                    callback.onPaySuccess(data);
                } else {
                    callback.onDataNotAvailable(data.getErrorCode(), data.getErrorMessage(), data.getRequestId());
                }
            }
        });
    }

    @Override
    public void query(String orderId, final Contract.QueryCallback callback) {
        TwHttpUtils.getInstance().postV2().setEncrypt(true)
                .url(BaseService.API_QUERY_ORDER())
                .addParams("order_id", orderId)
                .build()
                .execute(new BaseCallback<QueryOrderResultBean>(QueryOrderResultBean.class) {
                    @Override
                    public void onError(int code, String msg, String url, String params) {
                        callback.onDataNotAvailable(code, msg, requestId);
                    }

                    @Override
                    public void onNext(QueryOrderResultBean data) {
                        // A reply without data cannot say whether the order is paid.
                        if (data.getErrorCode() == 0 && data.getData() != null) {
                            callback.onResultLoaded(data);
                        } else {
                            // Code 0 with null data becomes code 400 with a fixed empty-result
                            // message. Any non-zero code, say 5, passes through with the server's
                            // message, whatever data holds.
                            callback.onDataNotAvailable(data.getErrorCode() == 0 ? 400 : data.getErrorCode(),
                                    data.getErrorCode() == 0 ? "查询结果为空" : data.getErrorMessage(), data.getRequestId());
                        }
                    }
                });
    }
}
