/*
 * Builds an encrypted form POST for each order request. It first adds the account fields that
 * belong to the chosen endpoint, then the shared product and role fields, and sends the request
 * with an OrderCallback wrapped around the caller's callback. Both request methods end in the same
 * callback class, so the split between the three outcomes is decided in one place.
 */
package com.eltator.gamesdk.data.source.order;

import com.eltator.game.sdk.TWPayParams;
import com.eltator.gamesdk.net.http.BaseCallback;
import com.eltator.gamesdk.net.http.PostFormV2Builder;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.GetOrderResult;
import com.eltator.gamesdk.net.service.BaseService;

/**
 * Creates orders on the SDK API. A parsed reply with error code 0 goes to onGetOrderSuccess, any
 * other code to onGetOrderFailData (the whole reply, which may carry anti-addiction dialog data);
 * transport failures go to onDataNotAvailable.
 */
public final class OrderService implements OrderDataSource {

    @Override
    public void loadOrder(String uid, String username, TWPayParams payParams, final Contract.LoadOrderCallback callback) {
        // A plain order names the player by uid and user_name before the shared fields are
        // appended.
        PostFormV2Builder builder = TwHttpUtils.getInstance().postV2().setEncrypt(true)
                .url(BaseService.API_CREATE_ORDER())
                .addParams("uid", uid)
                .addParams("user_name", username);
        // The chained return value is not kept, so this relies on addParams changing the builder
        // itself.
        addOrderParams(builder, payParams);
        // A fresh OrderCallback is made for each request, so concurrent orders share no callback
        // state.
        builder.build().execute(new OrderCallback(callback));
    }

    @Override
    public void loadOrderByChannel(String userId, String username, String sdkUserId, String radio, TWPayParams payParams,
                                   final Contract.LoadOrderCallback callback) {
        // A channel order uses a different endpoint and sends user_id, sdk_user_id and radio in
        // place of uid; user_name is common to both.
        PostFormV2Builder builder = TwHttpUtils.getInstance().postV2().setEncrypt(true)
                .url(BaseService.API_CREATE_ORDER_CHANNEL())
                .addParams("user_id", userId)
                .addParams("user_name", username)
                .addParams("sdk_user_id", sdkUserId)
                .addParams("radio", radio);
        addOrderParams(builder, payParams);
        builder.build().execute(new OrderCallback(callback));
    }

    /** The product and role the game passed in. Numbers are sent as their decimal text. */
    private static void addOrderParams(PostFormV2Builder builder, TWPayParams payParams) {
        // payParams must not be null, since every getter is called on it directly. String getters
        // go in exactly as they return, so a null product name reaches addParams as null.
        builder.addParams("product_id", payParams.getProductId())
                .addParams("product_name", payParams.getProductName())
                .addParams("product_desc", payParams.getProductDesc())
                .addParams("price", String.valueOf(payParams.getPrice()))
                .addParams("buy_num", String.valueOf(payParams.getBuyNum()))
                .addParams("coin_num", String.valueOf(payParams.getCoinNum()))
                .addParams("server_id", payParams.getServerId())
                .addParams("server_name", payParams.getServerName())
                .addParams("role_id", payParams.getRoleId())
                .addParams("role_name", payParams.getRoleName())
                .addParams("role_level", String.valueOf(payParams.getRoleLevel()))
                .addParams("vip", payParams.getVip())
                .addParams("extension", payParams.getExtension());
    }

    /**
     * Being a static nested class, it keeps no reference to OrderService, only the caller's
     * callback.
     */
    private static final class OrderCallback extends BaseCallback<GetOrderResult> {
        private final Contract.LoadOrderCallback callback;

        OrderCallback(Contract.LoadOrderCallback callback) {
            // Tells BaseCallback which class to parse the reply into.
            super(GetOrderResult.class);
            this.callback = callback;
        }

        @Override
        public void onError(int code, String msg, String url, String params) {
            // url and params are dropped here. requestId is not declared in this class, so it
            // comes from BaseCallback.
            callback.onDataNotAvailable(code, msg, requestId);
        }

        @Override
        public void onNext(GetOrderResult orderResult) {
            // Only an error code of exactly 0 counts as success. For example, code 0 goes to
            // onGetOrderSuccess, while 1 or -1 goes to onGetOrderFailData.
            if (orderResult.getErrorCode() == 0) {
                callback.onGetOrderSuccess(orderResult);
            } else {
                // The whole parsed result is passed on, not just a code and message, so the caller
                // can read any extra fields of the refusal.
                callback.onGetOrderFailData(orderResult);
            }
        }
    }
}
