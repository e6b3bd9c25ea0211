package com.eltator.ui;

/**
 * The price and order id of the payment the pay dialog is showing, readable outside the dialog.
 */
public class PayInfoHolder {
    public static float price;
    public static String orderId;

    private PayInfoHolder() {
    }
}
