package com.eltator.gamesdk.net.model;

import com.google.gson.annotations.SerializedName;

public class GetTokenResult extends BaseDataV2 {
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("user_id")
        private int userId;
        @SerializedName("user_name")
        private String userName;
        @SerializedName("token")
        private String token;

        public int getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }

        public String getToken() {
            return token;
        }
    }
}
