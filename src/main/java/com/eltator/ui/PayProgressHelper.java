/*
 * Keeps at most one loading dialog at a time, held in a static weak reference. showProgress closes
 * whatever the reference still points to, then builds and shows a new dialog on the activity's UI
 * thread. dismissProgress clears the reference, then closes the dialog on its owner's UI thread.
 * Because the reference is weak, a dialog that has been collected reads as nothing showing.
 */
package com.eltator.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.eltator.gamesdk.utils.TwUtils;

import java.lang.ref.WeakReference;

/**
 * 请求中的加载框（登录、注册、找回密码、支付共用一个）。
 * 同一时间只显示一个；再次显示时先关掉上一个。
 */
public class PayProgressHelper {

    /**
     * Weak, so it does not keep the dialog or its activity alive. showProgress replaces it and
     * dismissProgress clears it.
     */
    private static WeakReference<Dialog> dialogRef;

    private PayProgressHelper() {
    }

    /**
     * 显示加载框
     *
     * @param activity   所在界面
     * @param msg        提示文字，空时用默认文字
     * @param cancelable 能否按返回键关闭
     */
    public static void showProgress(final Activity activity, final String msg, final boolean cancelable) {
        // The activity state is checked once here and again inside the runnable, because the
        // activity can finish between posting and running.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                // Closes the previous dialog first, so two requests in a row never stack two
                // loading dialogs.
                dismissProgress();
                Dialog dialog = new Dialog(activity);
                dialog.setOwnerActivity(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                View view = View.inflate(activity, TwUtils.addRInfo(activity, "layout", "eltator_dialog_progress"), null);
                TextView msgView = view.findViewById(TwUtils.addRInfo(activity, "id", "eltator_tv_progress_msg"));
                // A null or empty msg keeps the layout's default text.
                if (msgView != null && !TextUtils.isEmpty(msg)) {
                    msgView.setText(msg);
                }
                dialog.setContentView(view);
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                dialog.setCancelable(cancelable);
                dialog.setCanceledOnTouchOutside(false);
                // The dialog is stored before show(), so any dismissProgress that runs after this
                // point finds it.
                dialogRef = new WeakReference<>(dialog);
                dialog.show();
            }
        });
    }

    /**
     * 显示默认文字、不可取消的加载框
     */
    public static void showLoading(Activity activity) {
        showProgress(activity, null, false);
    }

    /**
     * 关闭加载框；没有在显示时什么也不做
     */
    public static void dismissProgress() {
        final Dialog dialog = dialogRef == null ? null : dialogRef.get();
        // The reference is cleared before closing, so a second call straight after finds nothing
        // and returns at once.
        dialogRef = null;
        if (dialog == null) {
            return;
        }
        Activity owner = dialog.getOwnerActivity();
        Runnable close = new Runnable() {
            @Override
            public void run() {
                try {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                    // 所在界面已销毁时窗口已不在，忽略
                    e.printStackTrace();
                }
            }
        };
        // The owner is set in showProgress, so this branch is normally taken. Posting to the decor
        // view is the fallback when no owner is set; both run the close on the UI thread.
        if (owner != null) {
            owner.runOnUiThread(close);
        } else {
            dialog.getWindow().getDecorView().post(close);
        }
    }

    /**
     * 同 {@link #dismissProgress()}，登录成功时使用
     */
    public static void hide() {
        dismissProgress();
    }
}
