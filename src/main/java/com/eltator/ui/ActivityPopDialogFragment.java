/*
 * Shows an activity pop-up whose data and callback must be set through setData and setCallback
 * before it is shown. initView loads the image with Glide. Tapping the image opens the jump URL in
 * a NoticeDialog and closes the pop, while the close button just closes it. Every dismissal runs
 * handle, which reports the pop id and the no-remind choice once and then calls the callback.
 */
package com.eltator.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.eltator.gamesdk.base.AbsDialogFragmentViewController;
import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.data.source.business.BusinessRepository;
import com.eltator.gamesdk.data.source.business.Contract;
import com.eltator.gamesdk.net.model.ActivityPopBean;
import com.eltator.gamesdk.net.model.BaseDataV2;
import com.eltator.gamesdk.utils.LogUtil;
import com.eltator.gamesdk.utils.TwUtils;

/**
 * 活动弹窗：显示活动图片，点图片打开活动页，可勾选“不再提醒”。关闭或打开活动后上报一次，
 * 并回调 ActivityPopCallback.onHandled（只回调一次）。
 */
public class ActivityPopDialogFragment extends AbsDialogFragmentViewController<AbsViewModel> implements View.OnClickListener {

    /**
     * Held only in a field, not in the arguments, so it is null after the dialog is recreated.
     */
    private ActivityPopBean.Data data;
    private ActivityPopCallback callback;
    /**
     * Set on the first handle call, so later dismissals neither report again nor call the callback
     * a second time.
     */
    private boolean handled;

    private ImageView popImage;
    private ImageView closeButton;
    private CheckBox noRemindCheckBox;

    public void setData(ActivityPopBean.Data data) {
        this.data = data;
    }

    public void setCallback(ActivityPopCallback callback) {
        this.callback = callback;
    }

    @Override
    public AbsViewModel provide() {
        return null;
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_activity_pop";
    }

    @Override
    public void initView(View view) {
        popImage = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_iv_pop_image"));
        closeButton = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_iv_close"));
        noRemindCheckBox = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_cb_no_remind"));
        popImage.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        // Listeners are set before this check. With no data, the dismissal leads to handle, which
        // returns at once without reporting.
        if (data == null) {
            // 重建后没有活动数据，直接关闭
            dismissAllowingStateLoss();
            return;
        }
        if (!TextUtils.isEmpty(data.getImageUrl())) {
            Glide.with(getActivity()).load(data.getImageUrl()).fitCenter().into(popImage);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == popImage) {
            // With no jump URL, the tap only closes the pop.
            if (data != null && !TextUtils.isEmpty(data.getJumpUrl())) {
                NoticeDialog notice = new NoticeDialog();
                Bundle args = new Bundle();
                args.putString("path", data.getJumpUrl());
                // The NoticeDialog gets the URL as "path" and a fixed aspect ratio of 1.5.
                args.putFloat("aspect_ratio", 1.5f);
                notice.setArguments(args);
                notice.show(getActivity(), "NoticeDialog");
            }
            dismiss();
        } else if (v == closeButton) {
            dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        handle();
    }

    /**
     * 上报本次弹窗（含是否不再提醒）并通知调用方；多次调用只生效一次。
     */
    private void handle() {
        if (handled || data == null) {
            return;
        }
        handled = true;
        // The check box is read at dismissal time; a null box counts as not checked.
        boolean noRemind = noRemindCheckBox != null && noRemindCheckBox.isChecked();
        // The report's outcome does not hold back the callback. Success is ignored, failure is
        // only logged, and onHandled runs right after the request is started.
        BusinessRepository.provide().reportActivityPop(data.getPopId(), noRemind, new Contract.GetDataCommonCallBack() {
            @Override
            public void onSuccess(BaseDataV2 baseDataV2) {
            }

            @Override
            public void onDataNotAvailable(int code, String message, String requestId) {
                LogUtil.e("activity pop report failed: " + code + " " + message + " [requestId=" + requestId + "]");
            }
        });
        if (callback != null) {
            callback.onHandled(data);
        }
    }

    public interface ActivityPopCallback {
        void onHandled(ActivityPopBean.Data data);
    }
}
