package com.eltator.gamesdk.data.source.payment;

import com.eltator.gamesdk.net.model.QueryOrderResultBean;
import com.eltator.gamesdk.net.model.RechargeWebJavaBean;

/**
 * Callbacks of the payment requests. onDataNotAvailable gets the error code, message and the
 * request id of the failed request.
 */
public interface Contract {

    interface PayCallback {
        /** The pay request was accepted: pay url / QR code / app pay info for the pay type. */
        void onPaySuccess(RechargeWebJavaBean data);

        void onDataNotAvailable(int code, String msg, String requestId);
    }

    interface QueryCallback {
        /** The order's state; data.success tells whether it is paid. */
        void onResultLoaded(QueryOrderResultBean data);

        void onDataNotAvailable(int code, String msg, String requestId);
    }
}
