package com.eltator.gamesdk.dialog;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.eltator.gamesdk.utils.TwUtils;

/**
 * The SDK's general notice dialog: a title, a message (with the request id under it when one is
 * given) and one or two buttons. Set up with the chained setters, then show it.
 * With {@link #setShowOneBtn(boolean)} only the left button is shown. Display type 1 aligns the
 * message to the start (for longer notices); 0 (default) centres it.
 */
public class TwCommomDialog extends BaseDialogFragment {

    private String title;
    private String content;
    private String requestId;
    private String leftBtnText;
    private String rightBtnText;
    private boolean showOneBtn;
    private int displayType;
    private int contentTextSize;
    private View.OnClickListener leftClickListener;
    private View.OnClickListener rightClickListener;

    public TwCommomDialog() {
    }

    public TwCommomDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public TwCommomDialog setContent(String content) {
        this.content = content;
        return this;
    }

    /**
     * The request id of the failed request, shown under the message for support.
     */
    public TwCommomDialog setRequestId(String requestId) {
        this.requestId = requestId;
        return this;
    }

    public TwCommomDialog setLeftBtnText(String leftBtnText) {
        this.leftBtnText = leftBtnText;
        return this;
    }

    public TwCommomDialog setRightBtnText(String rightBtnText) {
        this.rightBtnText = rightBtnText;
        return this;
    }

    public TwCommomDialog setShowOneBtn(boolean showOneBtn) {
        this.showOneBtn = showOneBtn;
        return this;
    }

    public TwCommomDialog setDisplayType(int displayType) {
        this.displayType = displayType;
        return this;
    }

    /**
     * Message text size in sp; 0 keeps the layout's size.
     */
    public TwCommomDialog setContentTextSize(int contentTextSize) {
        this.contentTextSize = contentTextSize;
        return this;
    }

    public TwCommomDialog setDiaCancelable(boolean cancelable) {
        setCancelable(cancelable);
        return this;
    }

    /**
     * Click of the left button ("Lift" is the name the callers use). Without a listener the button
     * just closes the dialog.
     */
    public TwCommomDialog setLeftClickListener(View.OnClickListener listener) {
        this.leftClickListener = listener;
        return this;
    }

    public TwCommomDialog setRightClickListener(View.OnClickListener listener) {
        this.rightClickListener = listener;
        return this;
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_common";
    }

    @Override
    public void initView(View view) {
        TextView titleView = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_common_tv_title"));
        TextView contentView = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_common_tv_content"));
        TextView requestIdView = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_common_tv_request_id"));
        Button leftButton = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_common_btn_left"));
        Button rightButton = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_common_btn_right"));

        if (TextUtils.isEmpty(title)) {
            titleView.setText(TwUtils.addRInfo(getActivity(), "string", "eltator_common_dialog_title"));
        } else {
            titleView.setText(title);
        }
        contentView.setText(content == null ? "" : content);
        contentView.setGravity(displayType == 1 ? (Gravity.START | Gravity.CENTER_VERTICAL) : Gravity.CENTER);
        if (contentTextSize > 0) {
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, contentTextSize);
        }
        if (TextUtils.isEmpty(requestId)) {
            requestIdView.setVisibility(View.GONE);
        } else {
            requestIdView.setVisibility(View.VISIBLE);
            requestIdView.setText("requestId: " + requestId);
        }

        if (!TextUtils.isEmpty(leftBtnText)) {
            leftButton.setText(leftBtnText);
        }
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leftClickListener != null) {
                    leftClickListener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
        if (showOneBtn) {
            rightButton.setVisibility(View.GONE);
        } else {
            rightButton.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(rightBtnText)) {
                rightButton.setText(rightBtnText);
            }
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rightClickListener != null) {
                        rightClickListener.onClick(v);
                    } else {
                        dismiss();
                    }
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A notice is narrower than the login-sized default of BaseDialogFragment: 80% of the
        // shorter screen side, as high as its content.
        if (getDialog() != null && getDialog().getWindow() != null && mDisplayMetrics != null) {
            int side = Math.min(mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels);
            getDialog().getWindow().setLayout((int) (side * 0.8f), android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
