/*
 * Shows a user agreement dialog built from InitBeforeBean data, with a listener that hears the
 * user's answer. The caller sets the data and listener before the view is built. initView then
 * picks one of two texts, depending on whether a stored "agreement" value matches a key made from
 * the current update date. It can also add permission tip rows and turn keywords into links that
 * open TwCommonWebActivity. Accept and refuse call the listener and dismiss, while the OK button
 * only dismisses. onStart sizes the window from dimension resources, or from screen metrics when
 * those are missing.
 */
package com.eltator.ui;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.gamesdk.activity.TwCommonWebActivity;
import com.eltator.gamesdk.base.AbsDialogFragmentViewController;
import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.net.model.InitBeforeBean;
import com.eltator.gamesdk.net.model.InitBeforeBean.DataDTO.UserOnceDetailDTO.Keyword;
import com.eltator.gamesdk.utils.LogUtil;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;

import java.util.List;

public class AgreementDialog extends AbsDialogFragmentViewController implements View.OnClickListener {

    /**
     * Read only once, in initView, so it must be set before the view is created. If it is null, or
     * has no data or user detail, the dialog keeps its layout defaults.
     */
    private InitBeforeBean initData;
    /**
     * May be null; the buttons then only dismiss the dialog.
     */
    private AgreementListener listener;
    private ViewGroup permissionContainer;
    private TextView titleView;
    private TextView contentView;
    private Button acceptButton;
    private Button refuseButton;
    private Button okButton;

    /**
     * Links only the first occurrence of each keyword, found with indexOf. It adds a ClickableSpan
     * and a colour span over it. For example, "Read Terms and Terms" with keyword "Terms" links
     * only characters 5 to 10. An exception, such as a missing colour resource, stops the loop,
     * but spans already set stay and the string is still returned.
     */
    private SpannableString buildClickableText(String text, List<Keyword> keywordList) {
        SpannableString spannableString = new SpannableString(text);
        //点击关键字事件
        try {
            for (int i = 0; i < keywordList.size(); i++) {
                final int start = text.indexOf(keywordList.get(i).getName());
                // A keyword missing from the text gets no link; the later ones still do.
                if (start == -1) {
                    continue;
                }
                int end = start + keywordList.get(i).getName().length();
                // Copied into a final local so the span can find this keyword's url when it is
                // clicked, long after the loop has ended.
                final int index = i;
                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        LogUtil.e("点击 = ===  ===");
                        getActivity().startActivity(new Intent(getActivity(), TwCommonWebActivity.class).putExtra("url", keywordList.get(index).getUrl()));
                    }
                }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                //设置高亮样式一
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(getActivity().getResources().getString(TwUtils.addRInfo(getActivity(),"color","eltator_forget_password")))), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return spannableString;
    }


    /**
     * Must be called before initView runs, because initView reads this field only once.
     */
    public void setInitData(InitBeforeBean initData) {
        this.initData = initData;
    }

    public void setListener(AgreementListener listener) {
        this.listener = listener;
    }


    /**
     * The OK button shown to users who have already accepted calls neither method.
     */
    public interface AgreementListener {
        void onAccept();

        void onRefuse();
    }

    @Override
    public AbsViewModel provide() {
        // No view model is used by this dialog.
        return null;
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_agreement";
    }

    @Override
    public void initView(View view) {

        titleView = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_title"));
        contentView = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_content"));
        acceptButton = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_btn_accept"));
        refuseButton = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_btn_no_accept"));
        okButton = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_btn_ok"));
        // The OK button gets its listener only in the already-accepted branch below.
        acceptButton.setOnClickListener(this);
        refuseButton.setOnClickListener(this);
        if (initData != null && initData.getData() != null && initData.getData().getUserOnceDetail() != null) {
            titleView.setText(initData.getData().getUserOnceDetail().getGameTitle());
            StringBuilder sb = new StringBuilder();
            // Defaults to an empty string, which never equals the key built next, so a missing
            // value counts as not yet accepted.
            String savedAgreement = (String) SPUtils.get(TwConnectSDK.getInstance().getActivity(), "agreement", "");
            // A new update date gives a new key, so the full text with accept and refuse buttons
            // comes back. Only an exact match shows the second text and the single OK button.
            String agreementKey = "agreement_" + initData.getData().getUserOnceDetail().getUpdateDate();
            if (!agreementKey.equals(savedAgreement)) {
                sb.append(initData.getData().getUserOnceDetail().getGameText());
            } else {
                sb.append(initData.getData().getUserOnceDetail().getGameText2());
                okButton.setVisibility(View.VISIBLE);
                okButton.setOnClickListener(this);
                acceptButton.setVisibility(View.GONE);
                refuseButton.setVisibility(View.GONE);

            }
            // Permission tips are added only when this flag is exactly 1.
            if (initData.getData().getMergePermissionPopup() == 1) {
                permissionContainer = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_ll_agreement_content"));
                int layoutId = TwUtils.addRInfo(getActivity(), "layout", "eltator_include_agreement_permission_tips");
                // Tips are skipped when the container is not in the layout or the tip layout id is
                // 0.
                if (permissionContainer != null && layoutId != 0) {
                    if (initData.getData().getPermissions().size() > 0) {
                        for (int i = 0; i < initData.getData().getPermissions().size(); i++) {
                            InitBeforeBean.DataDTO.Permissions permissions = initData.getData().getPermissions().get(i);
                            // Entries whose permission string contains READ_PHONE_STATE are left
                            // out. Each other entry inflates one row showing its name and dialog
                            // text, appended in list order.
                            if (!permissions.getPermission().contains(Manifest.permission.READ_PHONE_STATE)) {
                                ViewGroup itemViewGroup = (ViewGroup) getActivity().getLayoutInflater().inflate(layoutId, null);
                                TextView itemTitleView = itemViewGroup.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_permission_title"));
                                TextView itemContentView = itemViewGroup.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_permission_content"));
                                itemTitleView.setText(permissions.getName());
                                itemContentView.setText(permissions.getDialog().getText());
                                permissionContainer.addView(itemViewGroup);
                            }
                        }
                    }
                }
            }
            // LinkMovementMethod is what passes taps to the ClickableSpans. Without a keyword list
            // the text stays plain.
            List<Keyword> keywordList = initData.getData().getUserOnceDetail().getKeyword();
            if (keywordList != null) {
                contentView.setText(buildClickableText(sb.toString(), keywordList));
                contentView.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                contentView.setText(sb.toString());
            }
        }

    }


    @Override
    public void onClick(View v) {
        if (v == acceptButton) {
            if (listener != null) {
                listener.onAccept();
            }
            // The listener runs before dismiss, while the dialog is still attached.
            dismiss();
        } else if (v == refuseButton) {
            if (listener != null) {
                listener.onRefuse();
            }
            dismiss();
        }else  if (v == okButton){
            dismiss();
        }
    }

    @Override
    public void onStart() {
        // The fixed dimensions win only when both are positive. A missing resource makes
        // getDimension throw, and the catch lets the fallback below run.
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            try {
                float width = getResources().getDimension(TwUtils.addRInfo(getActivity(), "dimen", "eltator_dialog_agreement_width"));
                float height = getResources().getDimension(TwUtils.addRInfo(getActivity(), "dimen", "eltator_dialog_agreement_height"));
                if (width > 0 && height > 0) {
                    getDialog().getWindow().setLayout((int) width, (int) height);
                    return;
                }
            } catch (Exception e) {
                //ignore
            }
            // In landscape the size comes from screen height: 1080 px gives 1296 × 864. In
            // portrait the width is the tw_dp_300 dimension and the height wraps its content.
            if (mDisplayMetrics.widthPixels > mDisplayMetrics.heightPixels) {
                getDialog().getWindow().setLayout((int) (mDisplayMetrics.heightPixels * 1.2), (int) (mDisplayMetrics.heightPixels * 0.8));
            } else {
                int id = TwUtils.addRInfo(getActivity(), "dimen", "tw_dp_300");
                int width = (int) getActivity().getResources().getDimension(id);
                getDialog().getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
            }
        }
    }
}
