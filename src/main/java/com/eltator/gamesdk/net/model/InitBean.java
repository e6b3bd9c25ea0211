/*
 * Holds the init reply as Gson fills it from JSON: the data key becomes a Data object that groups
 * display switches, voucher, payment and customer settings in four nested classes. Every class
 * here has getters only, so the values stay as parsed. A key the server leaves out leaves an int
 * at 0 and an object or String at null. Callers therefore reach deep values such as
 * getData().getUiConfig().getPayMethodConfig() through a null check at each step.
 */
package com.eltator.gamesdk.net.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InitBean extends BaseDataV2 {
    /**
     * Null when the reply has no data key or sends it as null.
     */
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * Each of the four parts is null on its own when its key is missing; one absent part does not
     * affect the others.
     */
    public static class Data {
        @SerializedName("ui_config")
        private UiConfig uiConfig;
        @SerializedName("voucher_config")
        private VoucherConfig voucherConfig;
        @SerializedName("pay_config")
        private PayConfig payConfig;
        @SerializedName("customer")
        private Customer customer;

        public UiConfig getUiConfig() {
            return uiConfig;
        }

        public VoucherConfig getVoucherConfig() {
            return voucherConfig;
        }

        public PayConfig getPayConfig() {
            return payConfig;
        }

        public Customer getCustomer() {
            return customer;
        }

        /**
         * The switches are plain ints taken as sent, and this class fixes no meaning for their
         * values; a missing key reads as 0, the same as an explicit 0.
         */
        public static class UiConfig {
            @SerializedName("passport_check")
            private int passportCheck;
            @SerializedName("passport_check_str")
            private String passportCheckStr;
            @SerializedName("scan_switch")
            private int scanSwitch;
            @SerializedName("recharge_record_display_switch")
            private int rechargeRecordDisplaySwitch;
            /**
             * Null when pay_method_config is absent, which hides all five of its settings.
             */
            @SerializedName("pay_method_config")
            private PayMethodConfig payMethodConfig;
            @SerializedName("use_mix_sdk")
            private int useMixSdk;
            /**
             * Kept as a raw string; nothing here checks that it is a valid url or that useMixSdk
             * is set.
             */
            @SerializedName("mix_sdk_url")
            private String mixSdkUrl;
            @SerializedName("show_buoy")
            private int showBuoy;
            @SerializedName("user_privacy_url")
            private String userPrivacyUrl;
            @SerializedName("game_center_url")
            private String gameCenterUrl;

            public int getPassportCheck() {
                return passportCheck;
            }

            public String getPassportCheckStr() {
                return passportCheckStr;
            }

            public int getScanSwitch() {
                return scanSwitch;
            }

            public int getRechargeRecordDisplaySwitch() {
                return rechargeRecordDisplaySwitch;
            }

            public PayMethodConfig getPayMethodConfig() {
                return payMethodConfig;
            }

            public int getUseMixSdk() {
                return useMixSdk;
            }

            public String getMixSdkUrl() {
                return mixSdkUrl;
            }

            public int getShowBuoy() {
                return showBuoy;
            }

            public String getUserPrivacyUrl() {
                return userPrivacyUrl;
            }

            public String getGameCenterUrl() {
                return gameCenterUrl;
            }

            /**
             * recommendedPayMethod is a separate string; nothing here checks that it appears in
             * payMethods.
             */
            public static class PayMethodConfig {
                @SerializedName("check_up")
                private int checkUp;
                @SerializedName("pay_channel_mode")
                private int payChannelMode;
                /**
                 * Keeps the JSON array order; null, not empty, when the key is missing.
                 */
                @SerializedName("pay_methods")
                private List<String> payMethods;
                @SerializedName("recommended_pay_method")
                private String recommendedPayMethod;
                @SerializedName("pay_memory_switch")
                private int payMemorySwitch;

                public int getCheckUp() {
                    return checkUp;
                }

                public int getPayChannelMode() {
                    return payChannelMode;
                }

                public List<String> getPayMethods() {
                    return payMethods;
                }

                public String getRecommendedPayMethod() {
                    return recommendedPayMethod;
                }

                public int getPayMemorySwitch() {
                    return payMemorySwitch;
                }
            }
        }

        /**
         * The field keeps the snake_case name of its key, so its getter is getUse_voucher.
         */
        public static class VoucherConfig {
            @SerializedName("use_voucher")
            private int use_voucher;

            public int getUse_voucher() {
                return use_voucher;
            }
        }

        /**
         * A missing close_tq reads as 0.
         */
        public static class PayConfig {
            @SerializedName("close_tq")
            private int closeTq;

            public int getCloseTq() {
                return closeTq;
            }
        }

        /** onkf: the customer service page. */
        public static class Customer {
            @SerializedName("onkf")
            private String onkf;

            public String getOnkf() {
                return onkf;
            }
        }
    }
}
