package com.eltator.game.sdk.connect;

/**
 * The pay ways the pay dialog asks the server for (sent as the pay request's pay type).
 */
public final class TwPayType {

    /** Alipay app pay (native SDK), with the order string from the server. */
    public static final String TYPE_PAY_ALIPAY = "alipay";
    /** Alipay through a web pay page. */
    public static final String TYPE_PAY_ALIPAY_WEB = "alipay_web";
    /** Alipay QR code shown in the dialog (no Alipay app on the device). */
    public static final String TYPE_PAY_ALIPAY_QR = "alipay_qr";
    /** WeChat pay through a web pay page. */
    public static final String TYPE_PAY_WECHAT_WEB = "wechat_web";
    /** WeChat QR code shown in the dialog (no WeChat app on the device). */
    public static final String TYPE_PAY_WECHAT_QR = "wechat_qr";

    private TwPayType() {
    }
}
