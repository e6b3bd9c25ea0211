/*
 * Shows a non-cancelable anti-addiction notice with the given text, adding an auth button when the
 * content carries a non-empty nameFcm value. show builds the dialog from its arguments. It skips
 * showing when the activity is null or finishing, or already has a fragment under TAG. The auth
 * button closes the notice and opens the real-name dialog.
 */
package com.eltator.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.eltator.gamesdk.base.AbsDialogFragmentViewController;
import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.net.model.AntiOauthContent;
import com.eltator.gamesdk.utils.TwUtils;

/**
 * 防沉迷提示框：显示服务器给的提示（如游戏时段、时长限制）。提示内容要求实名时
 * 多一个“去实名”按钮，打开实名认证框。
 */
public class AntiOauthDialog extends AbsDialogFragmentViewController<AbsViewModel> implements View.OnClickListener {

    public static final String TAG = "antiOauthDialog";
    private static final String KEY_MSG = "msg";
    private static final String KEY_NEED_NAME = "need_name";

    private Button okButton;
    private Button authButton;

    /**
     * 显示防沉迷提示；已在显示时不再显示第二个
     *
     * @param content 防沉迷数据，可为 null
     * @param msg     提示文字，空时用默认文字
     */
    public static void show(Activity activity, AntiOauthContent content, String msg) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The tag check keeps a second notice from stacking on one already shown under the same
        // tag.
        if (activity.getFragmentManager().findFragmentByTag(TAG) != null) {
            return;
        }
        AntiOauthDialog dialog = new AntiOauthDialog();
        Bundle args = new Bundle();
        args.putString(KEY_MSG, msg);
        // Only whether nameFcm is empty is kept; a null content gives false and hides the auth
        // button.
        args.putBoolean(KEY_NEED_NAME, content != null && !TextUtils.isEmpty(content.getNameFcm()));
        dialog.setArguments(args);
        // Not cancelable, so back or an outside tap cannot close it; only the buttons do.
        dialog.setCancelable(false);
        dialog.show(activity.getFragmentManager(), TAG);
    }

    @Override
    public AbsViewModel provide() {
        return null;
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_anti_oauth";
    }

    @Override
    public void initView(View view) {
        Activity activity = getActivity();
        TextView msgText = view.findViewById(TwUtils.addRInfo(activity, "id", "eltator_tv_anti_oauth_msg"));
        okButton = view.findViewById(TwUtils.addRInfo(activity, "id", "eltator_btn_anti_oauth_ok"));
        authButton = view.findViewById(TwUtils.addRInfo(activity, "id", "eltator_btn_anti_oauth_auth"));
        okButton.setOnClickListener(this);
        authButton.setOnClickListener(this);

        Bundle args = getArguments();
        String msg = args == null ? null : args.getString(KEY_MSG);
        // An empty message leaves the layout's own text in place.
        if (!TextUtils.isEmpty(msg)) {
            msgText.setText(msg);
        }
        boolean needName = args != null && args.getBoolean(KEY_NEED_NAME);
        authButton.setVisibility(needName ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v == okButton) {
            dismiss();
        } else if (v == authButton) {
            // The activity is taken before dismiss so the real-name dialog is shown on the same
            // activity. The empty message passed to it keeps that dialog's default tips.
            Activity activity = getActivity();
            dismiss();
            if (activity != null && !activity.isFinishing()) {
                AuthenticationDialogFragment.newInstance("").show(activity.getFragmentManager(), "authenticationDialog");
            }
        }
    }
}
