package com.eltator.gamesdk.net.model;

import com.google.gson.annotations.SerializedName;

public class FastRegisterBean extends BaseDataV2 {
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("uname")
        private String uname;
        @SerializedName("pwd")
        private String pwd;

        public String getUname() {
            return uname;
        }

        public String getPwd() {
            return pwd;
        }
    }
}
