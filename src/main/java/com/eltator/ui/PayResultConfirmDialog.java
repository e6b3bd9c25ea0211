package com.eltator.ui;

import android.view.View;
import android.view.ViewGroup;

import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.eltator.gamesdk.utils.TwUtils;

/**
 * Shown when the user returns from the web pay page: asks the user to confirm, then the listener
 * queries the order's state on the server. It cannot be cancelled, so the query always follows.
 */
public class PayResultConfirmDialog extends BaseDialogFragment {

    public interface ConfirmListener {
        void onConfirm();
    }

    private ConfirmListener listener;

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_pay_result_confirm";
    }

    @Override
    public void initView(View view) {
        setCancelable(false);
        View confirmButton = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_pay_result_confirm_btn"));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            int minSide = Math.min(mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels);
            getDialog().getWindow().setLayout((int) (minSide * 0.8f), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
