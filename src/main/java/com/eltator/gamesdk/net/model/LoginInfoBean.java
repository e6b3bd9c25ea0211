/*
 * Maps the login info reply: the signed-in account's uid, name, password, phone, bind state, age,
 * flags and cancel-reset fields under data. Data is the only class here with setters, for
 * bindPhone and fcm. A holder can therefore change those two values in place without a new
 * request, while every other field stays as Gson parsed it.
 */
package com.eltator.gamesdk.net.model;

import com.google.gson.annotations.SerializedName;

public class LoginInfoBean extends BaseDataV2 {
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    /** fcm: the user passed real-name verification as an adult; upgrade: the account is already a full one (upgraded, or never a quick-register one), so the upgrade entry is hidden. */
    public static class Data {
        /**
         * A missing key reads as 0, which looks the same as a uid of 0.
         */
        @SerializedName("uid")
        private int uid;
        @SerializedName("uname")
        private String uname;
        @SerializedName("pwd")
        private String pwd;
        @SerializedName("phone")
        private String phone;
        /**
         * An int taken as sent; setBindPhone overwrites it locally.
         */
        @SerializedName("bind_phone")
        private int bindPhone;
        @SerializedName("age")
        private int age;
        /**
         * A missing key reads as false, and the same holds for upgrade.
         */
        @SerializedName("fcm")
        private boolean fcm;
        @SerializedName("reg")
        private int reg;
        @SerializedName("upgrade")
        private boolean upgrade;
        /**
         * A missing key reads as 0, and a missing cancel_reset_msg reads as null.
         */
        @SerializedName("cancel_reset_login")
        private int cancelResetLogin;
        @SerializedName("cancel_reset_msg")
        private String cancelResetMsg;

        public int getUid() {
            return uid;
        }

        public String getUname() {
            return uname;
        }

        public String getPwd() {
            return pwd;
        }

        public String getPhone() {
            return phone;
        }

        public int getBindPhone() {
            return bindPhone;
        }

        public void setBindPhone(int bindPhone) {
            this.bindPhone = bindPhone;
        }

        public int getAge() {
            return age;
        }

        public boolean isFcm() {
            return fcm;
        }

        public void setFcm(boolean fcm) {
            this.fcm = fcm;
        }

        public int getReg() {
            return reg;
        }

        public boolean isUpgrade() {
            return upgrade;
        }

        public int getCancelResetLogin() {
            return cancelResetLogin;
        }

        public String getCancelResetMsg() {
            return cancelResetMsg;
        }
    }
}
