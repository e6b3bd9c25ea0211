/*
 * Shows short toasts from any thread. The display step runs directly on the main looper, or is
 * posted to a main-thread Handler when called from elsewhere. One static Toast reference is
 * cancelled before each new toast, so a new message replaces the one on screen instead of queueing
 * behind it.
 */
package com.eltator.gamesdk.statistics.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.eltator.gamesdk.utils.LogUtil;

/**
 * Toast 提示。可在任意线程调用，总在主线程显示；新提示替换仍在显示的旧提示。
 */
public class ToastUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Toast sToast;

    private ToastUtils() {
    }

    public static void toastShow(final Context context, final String msg) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        LogUtil.i("toast: " + msg);
        // The application context is used so that a posted Runnable or the static toast does not
        // keep an Activity alive.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show(appContext, msg);
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    show(appContext, msg);
                }
            });
        }
    }

    private static void show(Context context, String msg) {
        if (sToast != null) {
            sToast.cancel();
        }
        sToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        sToast.show();
    }
}
