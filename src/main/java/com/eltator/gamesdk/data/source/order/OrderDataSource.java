/*
 * Declares the two order-creation requests, which differ only in the account fields they send and
 * both report through the same LoadOrderCallback.
 */
package com.eltator.gamesdk.data.source.order;

import com.eltator.game.sdk.TWPayParams;

/**
 * Order creation requests.
 */
public interface OrderDataSource {

    void loadOrder(String uid, String username, TWPayParams payParams, Contract.LoadOrderCallback callback);

    void loadOrderByChannel(String userId, String username, String sdkUserId, String radio, TWPayParams payParams,
                            Contract.LoadOrderCallback callback);
}
