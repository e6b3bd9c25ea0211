package com.eltator.gamesdk.zxing;

/**
 * Outcome of a QR scan started with TwConnectSDK.startQRScan (scan-to-log-in on another device).
 */
public interface IQRScanSuccessListener {

    /**
     * The scanner could not start or scan, e.g. no camera.
     */
    void onFail(int code, String msg);

    /**
     * The scan page was closed.
     */
    void onClose();

    /**
     * A code was scanned and handled; 0 means the scan login succeeded.
     */
    void onScanResult(int result);
}
