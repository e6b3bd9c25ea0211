/*
 * Maps the order query reply: data holds one boolean, which reads false both when the key is
 * missing and when the server sends false.
 */
package com.eltator.gamesdk.net.model;

import com.google.gson.annotations.SerializedName;

public class QueryOrderResultBean extends BaseDataV2 {
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    /** success: the order is paid. */
    public static class Data {
        @SerializedName("success")
        private boolean success;

        public boolean isSuccess() {
            return success;
        }
    }
}
