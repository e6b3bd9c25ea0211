/*
 * Maps the recharge reply: a QR code string, a pay url, an app info string, the amount and a
 * nested TqConfig with two more urls, all under data and all read through getters only.
 */
package com.eltator.gamesdk.net.model;

import com.google.gson.annotations.SerializedName;

public class RechargeWebJavaBean extends BaseDataV2 {
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("qr_code")
        private String qrCode;
        @SerializedName("pay_url")
        private String payUrl;
        @SerializedName("app_info")
        private String appInfo;
        /**
         * A float, so an amount like 0.1 is held as its nearest binary value; format it before
         * display.
         */
        @SerializedName("money")
        private float money;
        /**
         * Null when tq_config is absent, which leaves both of its urls out of reach.
         */
        @SerializedName("tq_config")
        private TqConfig tqConfig;

        public String getQrCode() {
            return qrCode;
        }

        public String getPayUrl() {
            return payUrl;
        }

        public String getAppInfo() {
            return appInfo;
        }

        public float getMoney() {
            return money;
        }

        public TqConfig getTqConfig() {
            return tqConfig;
        }

        public static class TqConfig {
            @SerializedName("notify_url")
            private String notifyUrl;
            @SerializedName("wap_pay_url")
            private String wapPayUrl;

            public String getNotifyUrl() {
                return notifyUrl;
            }

            public String getWapPayUrl() {
                return wapPayUrl;
            }
        }
    }
}
