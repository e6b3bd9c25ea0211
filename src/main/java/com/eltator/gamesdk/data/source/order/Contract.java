package com.eltator.gamesdk.data.source.order;

import com.eltator.gamesdk.net.model.GetOrderResult;

/**
 * Callbacks of the order requests.
 */
public interface Contract {

    interface LoadOrderCallback {
        /** The server created the order (error code 0). */
        void onGetOrderSuccess(GetOrderResult orderResult);

        /** Transport, HTTP or parse failure: no reply to look at. */
        void onDataNotAvailable(int code, String message, String requestId);

        /** The server refused the order; the reply may carry dialog data (anti-addiction limit). */
        void onGetOrderFailData(GetOrderResult orderResult);
    }
}
