/*
 * Shows a notice asking the user to accept the agreements before logging in or registering. The
 * title and content are set before it is shown, and UserGuidanceUtils fills a line of agreement
 * links. Agree hands control to the listener, which must close the dialog itself; disagree only
 * dismisses.
 */
package com.eltator.gamesdk.internal.user;

import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.utils.UserGuidanceUtils;

/**
 * 登录/注册前未勾选协议时弹出：说明需要同意的协议（可点开协议页），
 * “同意”交给调用方继续登录，“不同意”只关闭提示框。
 */
public class TwVerifyAgreementLoginDialog extends BaseDialogFragment implements View.OnClickListener {

    private String content;
    private String title;
    private OnButtonResultListener listener;
    /**
     * Kept as fields so that onClick can tell the two buttons apart by identity.
     */
    private Button agreeButton;
    private Button disagreeButton;

    public interface OnButtonResultListener {
        void onAgree();
    }

    /**
     * @param content 提示内容
     * @param title   标题
     */
    public void setText(String content, String title) {
        // Read only in initView, so setText must be called before the dialog's view is built;
        // empty values keep the layout's own text.
        this.content = content;
        this.title = title;
    }

    public void setOnButtonResultListener(OnButtonResultListener listener) {
        this.listener = listener;
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_verify_agreement";
    }

    @Override
    public void initView(View view) {
        TextView titleView = (TextView) view.findViewById(TwUtils.addRInfo(mContext, "id", "eltator_tv_agreement_dialog_title"));
        TextView contentView = (TextView) view.findViewById(TwUtils.addRInfo(mContext, "id", "eltator_tv_agreement_dialog_content"));
        TextView linksView = (TextView) view.findViewById(TwUtils.addRInfo(mContext, "id", "eltator_tv_agreement_dialog_links"));
        agreeButton = (Button) view.findViewById(TwUtils.addRInfo(mContext, "id", "eltator_btn_agreement_agree"));
        disagreeButton = (Button) view.findViewById(TwUtils.addRInfo(mContext, "id", "eltator_btn_agreement_disagree"));
        agreeButton.setOnClickListener(this);
        disagreeButton.setOnClickListener(this);

        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        if (!TextUtils.isEmpty(content)) {
            contentView.setText(content);
        }
        // 协议名可点击打开协议页
        UserGuidanceUtils.handlerAgreementOnUserGuidance(mContext, linksView);
        // When the helper puts no text in the view, the view is hidden so that no empty line takes
        // space.
        if (TextUtils.isEmpty(linksView.getText())) {
            linksView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // 提示框比登录框窄，高度随内容
        if (getDialog() != null && getDialog().getWindow() != null && mDisplayMetrics != null) {
            DisplayMetrics dm = mDisplayMetrics;
            // Uses 80% of the shorter screen side, so the width is the same in portrait and
            // landscape: a 1080 by 2340 pixel screen gives 864.
            int width = (int) (Math.min(dm.widthPixels, dm.heightPixels) * 0.8f);
            getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == agreeButton) {
            // 由调用方决定关闭和继续（勾选协议并继续登录）
            if (listener != null) {
                // With a listener the dialog stays open on agree, and the listener decides when to
                // dismiss it. Without a listener, agree just closes the dialog like disagree.
                listener.onAgree();
            } else {
                dismiss();
            }
        } else if (v == disagreeButton) {
            dismiss();
        }
    }
}
