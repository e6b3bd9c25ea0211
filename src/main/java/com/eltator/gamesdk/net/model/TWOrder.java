/*
 * Holds an order reply as Gson reads it. The class and both nested classes implement Serializable
 * with a fixed serialVersionUID, so an instance can be written out whole when every field it
 * references is serializable too. VoucherBean is the only class with a setter, for its checked
 * flag.
 */
package com.eltator.gamesdk.net.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/** Order created by the server: its id, the vouchers the user may apply, and an anti-addiction dialog when the order is refused. */
public class TWOrder implements Serializable {
    /**
     * Fixed at 1, so Java serialization keeps accepting stored instances after field edits, as
     * long as this number is not changed.
     */
    private static final long serialVersionUID = 1L;

    @SerializedName("order_id")
    private String orderId;
    /**
     * The order follows the JSON array; null when the key is missing.
     */
    @SerializedName("voucher")
    private List<VoucherBean> voucher;
    @SerializedName("dialog_data")
    private DialogData dialogData;

    public String getOrderId() {
        return orderId;
    }

    public List<VoucherBean> getVoucher() {
        return voucher;
    }

    public DialogData getDialogData() {
        return dialogData;
    }

    public static class VoucherBean implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("code")
        private String code;
        @SerializedName("money")
        private float money;
        /**
         * setChecked changes the same object the voucher list holds, so the new state shows
         * through getVoucher().
         */
        @SerializedName("checked")
        private boolean checked;

        public String getCode() {
            return code;
        }

        public float getMoney() {
            return money;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }

    /** playero "dialog" marks an anti-addiction limit; data holds its message and buttons. */
    public static class DialogData implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("playero")
        private String playero;
        @SerializedName("data")
        private DialogDataTipsBean data;

        public String getPlayero() {
            return playero;
        }

        public DialogDataTipsBean getData() {
            return data;
        }
    }
}
