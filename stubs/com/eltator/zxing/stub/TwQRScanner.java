package com.eltator.zxing.stub;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.eltator.gamesdk.zxing.IQRScanSuccessListener;

/**
 * Stand-in for the camera QR scanner library behind TwConnectSDK.startQRScan (scan-to-log-in on
 * another device). The real scanner opens the camera; this stand-in behaves as a device without a
 * camera: every scan reports {@link #ERROR_NO_CAMERA} through onFail, on the main thread.
 */
public final class TwQRScanner {

    /** The scan could not start: no camera on this device. */
    public static final int ERROR_NO_CAMERA = 1001;
    public static final String MSG_NO_CAMERA = "设备没有可用的摄像头，无法扫码";

    private TwQRScanner() {
    }

    public static void startScan(Activity activity, final IQRScanSuccessListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFail(ERROR_NO_CAMERA, MSG_NO_CAMERA);
            }
        });
    }
}
