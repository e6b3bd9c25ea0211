package com.eltator.gamesdk.data.source.payment;

import com.eltator.game.sdk.TWPayParams;

/**
 * Payment requests: start a payment for an order, query an order's state.
 */
public interface PaymentDataSource {

    void pay(String uid, String username, String payType, TWPayParams payParams, Contract.PayCallback callback);

    void query(String orderId, Contract.QueryCallback callback);
}
