/*
 * Keeps one lazily created instance that forwards both order requests, unchanged, to an
 * OrderService and adds no checks of its own.
 */
package com.eltator.gamesdk.data.source.order;

import com.eltator.game.sdk.TWPayParams;

/**
 * Single access point for order requests; delegates to the remote {@link OrderService}.
 */
public final class OrderRepository implements OrderDataSource {

    /**
     * This is volatile so that the double-checked locking in provide() publishes a fully built
     * instance.
     */
    private static volatile OrderRepository sInstance;

    /**
     * Set once in the constructor; both request methods forward to it.
     */
    private final OrderDataSource remote;

    private OrderRepository(OrderDataSource remote) {
        this.remote = remote;
    }

    public static OrderRepository provide() {
        if (sInstance == null) {
            synchronized (OrderRepository.class) {
                // The check is repeated under the lock, so first callers racing each other still
                // end up with one shared repository.
                if (sInstance == null) {
                    sInstance = new OrderRepository(new OrderService());
                }
            }
        }
        return sInstance;
    }

    @Override
    public void loadOrder(String uid, String username, TWPayParams payParams, Contract.LoadOrderCallback callback) {
        remote.loadOrder(uid, username, payParams, callback);
    }

    @Override
    public void loadOrderByChannel(String userId, String username, String sdkUserId, String radio, TWPayParams payParams,
                                   Contract.LoadOrderCallback callback) {
        // sdkUserId and radio are passed on as given, with the same callback.
        remote.loadOrderByChannel(userId, username, sdkUserId, radio, payParams, callback);
    }
}
