package com.eltator.gamesdk.net.model;

import com.google.gson.annotations.SerializedName;

public class CheckAccountHasPhoneBean extends BaseDataV2 {
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    /** Masked phone bound to the account; empty when none. */
    public static class Data {
        @SerializedName("phone")
        private String phone;

        public String getPhone() {
            return phone;
        }
    }
}
