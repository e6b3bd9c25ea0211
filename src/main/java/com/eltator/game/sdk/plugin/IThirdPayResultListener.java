package com.eltator.game.sdk.plugin;

import android.graphics.Bitmap;

/**
 * Answer of a third-party pay helper (TwConnectSDK.getThirdPayHelper(..).reqPay): either what to
 * show (a web pay URL or a QR bitmap, by pay type) or why it failed.
 */
public interface IThirdPayResultListener {

    void onPayResultData(String payType, String wapPayUrl, Bitmap qrBitmap);

    void onPayFail(String msg);
}
