/*
 * Maps the recharge record reply, where data is a JSON array: each element becomes one Data entry,
 * kept in server order, and data is null when the key is missing.
 */
package com.eltator.gamesdk.net.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PayRecordBean extends BaseDataV2 {
    @SerializedName("data")
    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    /**
     * All five values are Strings, so money and status stay text; nothing here turns them into
     * numbers.
     */
    public static class Data {
        @SerializedName("order_id")
        private String orderId;
        @SerializedName("product_name")
        private String productName;
        @SerializedName("money")
        private String money;
        @SerializedName("pay_time")
        private String payTime;
        @SerializedName("status")
        private String status;

        public String getOrderId() {
            return orderId;
        }

        public String getProductName() {
            return productName;
        }

        public String getMoney() {
            return money;
        }

        public String getPayTime() {
            return payTime;
        }

        public String getStatus() {
            return status;
        }
    }
}
