package com.eltator.gamesdk.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import java.lang.ref.WeakReference;

/**
 * The dialog BaseDialogFragment shows. A plain Dialog keeps its cancel/dismiss/show listeners in
 * Messages that can outlive it on the looper queue, and the listener is usually the fragment, which
 * then leaks with its activity. Here the listeners are held through weak references: the fragment
 * manager keeps the fragment alive while it is shown, and a stale message no longer pins it.
 */
public class WeakDialog extends Dialog {

    public WeakDialog(Context context) {
        super(context);
    }

    public WeakDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        super.setOnCancelListener(listener == null ? null : new WeakOnCancelListener(listener));
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(listener == null ? null : new WeakOnDismissListener(listener));
    }

    @Override
    public void setOnShowListener(DialogInterface.OnShowListener listener) {
        super.setOnShowListener(listener == null ? null : new WeakOnShowListener(listener));
    }

    private static final class WeakOnCancelListener implements DialogInterface.OnCancelListener {
        private final WeakReference<DialogInterface.OnCancelListener> ref;

        WeakOnCancelListener(DialogInterface.OnCancelListener listener) {
            ref = new WeakReference<>(listener);
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            DialogInterface.OnCancelListener listener = ref.get();
            if (listener != null) {
                listener.onCancel(dialog);
            }
        }
    }

    private static final class WeakOnDismissListener implements DialogInterface.OnDismissListener {
        private final WeakReference<DialogInterface.OnDismissListener> ref;

        WeakOnDismissListener(DialogInterface.OnDismissListener listener) {
            ref = new WeakReference<>(listener);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            DialogInterface.OnDismissListener listener = ref.get();
            if (listener != null) {
                listener.onDismiss(dialog);
            }
        }
    }

    private static final class WeakOnShowListener implements DialogInterface.OnShowListener {
        private final WeakReference<DialogInterface.OnShowListener> ref;

        WeakOnShowListener(DialogInterface.OnShowListener listener) {
            ref = new WeakReference<>(listener);
        }

        @Override
        public void onShow(DialogInterface dialog) {
            DialogInterface.OnShowListener listener = ref.get();
            if (listener != null) {
                listener.onShow(dialog);
            }
        }
    }
}
