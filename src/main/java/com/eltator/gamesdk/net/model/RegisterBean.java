/*
 * Maps the register reply: data gives the new account's uid and name, with uid 0 and name null
 * when those keys are missing.
 */
package com.eltator.gamesdk.net.model;

import com.google.gson.annotations.SerializedName;

public class RegisterBean extends BaseDataV2 {
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("uid")
        private int uid;
        @SerializedName("uname")
        private String uname;

        public int getUid() {
            return uid;
        }

        public String getUname() {
            return uname;
        }
    }
}
