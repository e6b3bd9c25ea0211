package com.eltator.ui;

import android.text.TextUtils;

import com.eltator.game.sdk.TWPayParams;
import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.data.source.payment.Contract;
import com.eltator.gamesdk.data.source.payment.PaymentRepository;
import com.eltator.gamesdk.net.model.QueryOrderResultBean;
import com.eltator.gamesdk.net.model.RechargeWebJavaBean;
import com.eltator.gamesdk.utils.LogUtil;

/**
 * The pay dialog's presenter: sends the pay request for the chosen pay type and asks the server
 * for an order's state, handing each answer back to the dialog while it is still there. The
 * dialog decides what to do with them (web page, QR code, native pay, success or failure).
 */
public class PayPresenter extends AbsViewModel<PayDialog> {

    public PayPresenter(PayDialog dialog) {
        super(dialog);
    }

    /**
     * The view, when it is still held and attached to its activity.
     */
    private PayDialog attachedView() {
        PayDialog dialog = view.get();
        if (dialog == null || dialog.getActivity() == null || !dialog.isAdded()) {
            return null;
        }
        return dialog;
    }

    public void requestPay(String uid, String uname, final String payType, TWPayParams payParams) {
        PayDialog dialog = attachedView();
        if (dialog == null) {
            return;
        }
        PayProgressHelper.showLoading(dialog.getActivity());
        LogUtil.i("requestPay order=" + payParams.getOrderID() + " type=" + payType);
        PaymentRepository.provide().pay(uid, uname, payType, payParams, new Contract.PayCallback() {
            @Override
            public void onPaySuccess(RechargeWebJavaBean data) {
                PayProgressHelper.dismissProgress();
                PayDialog current = attachedView();
                if (current != null) {
                    current.pay(payType, data);
                }
            }

            @Override
            public void onDataNotAvailable(int code, String msg, String requestId) {
                PayProgressHelper.dismissProgress();
                PayDialog current = attachedView();
                if (current != null) {
                    current.onPayFailed(code, msg, requestId);
                }
            }
        });
    }

    /**
     * A paid order goes to onQueryResult; an unpaid one or a failed query to onPayQueried.
     *
     * @param needLoading whether a loading dialog covers the query (false while the QR page polls)
     */
    public void queryOrder(final String orderId, final boolean needLoading) {
        PayDialog dialog = attachedView();
        if (dialog == null) {
            return;
        }
        if (needLoading) {
            PayProgressHelper.showLoading(dialog.getActivity());
        }
        PaymentRepository.provide().query(orderId, new Contract.QueryCallback() {
            @Override
            public void onResultLoaded(QueryOrderResultBean data) {
                if (needLoading) {
                    PayProgressHelper.dismissProgress();
                }
                PayDialog current = attachedView();
                if (current == null) {
                    return;
                }
                if (data.getData() != null && data.getData().isSuccess()) {
                    current.onQueryResult(data);
                } else {
                    String msg = TextUtils.isEmpty(data.getErrorMessage()) ? "订单未支付" : data.getErrorMessage();
                    current.onPayQueried(data.getErrorCode(), msg, orderId, data.getRequestId());
                }
            }

            @Override
            public void onDataNotAvailable(int code, String msg, String traceId) {
                if (needLoading) {
                    PayProgressHelper.dismissProgress();
                }
                PayDialog current = attachedView();
                if (current != null) {
                    current.onPayQueried(code, msg, orderId, traceId);
                }
            }
        });
    }
}
