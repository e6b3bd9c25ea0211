/*
 * Routes every payment call through one lazily created, process-wide instance that forwards pay
 * and query unchanged to a PaymentService. Callers therefore get the remote callbacks exactly as
 * the service delivers them.
 */
package com.eltator.gamesdk.data.source.payment;

import com.eltator.game.sdk.TWPayParams;

/**
 * Single access point for payment requests; delegates to the remote {@link PaymentService}.
 */
public final class PaymentRepository implements PaymentDataSource {

    /**
     * Volatile so that the double-checked creation in provide hands other threads a fully
     * constructed instance.
     */
    private static volatile PaymentRepository sInstance;

    private final PaymentDataSource remote;

    private PaymentRepository(PaymentDataSource remote) {
        this.remote = remote;
    }

    public static PaymentRepository provide() {
        if (sInstance == null) {
            synchronized (PaymentRepository.class) {
                if (sInstance == null) {
                    sInstance = new PaymentRepository(new PaymentService());
                }
            }
        }
        return sInstance;
    }

    @Override
    public void pay(String uid, String username, String payType, TWPayParams payParams, Contract.PayCallback callback) {
        remote.pay(uid, username, payType, payParams, callback);
    }

    @Override
    public void query(String orderId, Contract.QueryCallback callback) {
        remote.query(orderId, callback);
    }
}
