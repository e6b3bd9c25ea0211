/*
 * Base for the pages shown inside the login dialog. It holds its activity weakly and builds the
 * title and text of the agreement notice once, at construction. It also gives default toast
 * handling for request errors, which subclasses can override. The agreement text names the
 * agreements listed in the data fetched before SDK init, or falls back to a fixed string.
 */
package com.eltator.gamesdk.internal.user.view.login;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.gamesdk.net.model.InitBeforeBean;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.TwUtils;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 登录框中各个页面（注册、微信登录……）的基类：持有所在界面的弱引用，
 * 准备好“同意协议”提示框的标题和内容，并给出错误的默认处理（提示文字）。
 */
public class LoginFrameLayout extends FrameLayout {

    /**
     * 未勾选协议时提示框的内容与标题
     */
    protected String agreementContent;
    protected String agreementTitle;

    /**
     * Weak so that a page kept past its activity does not keep that activity alive;
     * getActivityReference returns null once the activity is collected.
     */
    private final WeakReference<Activity> activityReference;

    public LoginFrameLayout(Activity activity) {
        super(activity);
        activityReference = new WeakReference<>(activity);
        agreementTitle = activity.getString(TwUtils.addRInfo(activity, "string", "eltator_agreement_dialog_title"));
        // Built once here, so agreement names that arrive later in the pre-init data are not
        // picked up by an existing page.
        agreementContent = buildAgreementContent(activity);
    }

    /**
     * 协议名称取初始化前数据中的关键字（如《用户服务协议》《隐私政策》），没有时用默认文字
     */
    private String buildAgreementContent(Activity activity) {
        StringBuilder names = new StringBuilder();
        try {
            InitBeforeBean initBeforeBean = TwConnectSDK.getInstance().getInitBeforeBean();
            if (initBeforeBean != null && initBeforeBean.getData() != null) {
                InitBeforeBean.DataDTO.GameAgreementTips tips = initBeforeBean.getData().getGameAgreementTips();
                // Game agreement keywords win; the user-once keywords are used only when the tips
                // or their keyword list are null. A present but empty tips list does not fall back
                // and yields the default text.
                if (tips != null && tips.getKeyword() != null) {
                    List<InitBeforeBean.DataDTO.GameAgreementTips.Keyword> keywords = tips.getKeyword();
                    for (int i = 0; i < keywords.size(); i++) {
                        appendName(names, keywords.get(i).getName());
                    }
                } else if (initBeforeBean.getData().getUserOnceDetail() != null
                        && initBeforeBean.getData().getUserOnceDetail().getKeyword() != null) {
                    List<InitBeforeBean.DataDTO.UserOnceDetailDTO.Keyword> keywords = initBeforeBean.getData().getUserOnceDetail().getKeyword();
                    for (int i = 0; i < keywords.size(); i++) {
                        appendName(names, keywords.get(i).getName());
                    }
                }
            }
        } catch (Exception e) {
            // A failure while reading the data is only printed; any names added before it are
            // still used.
            e.printStackTrace();
        }
        if (names.length() == 0) {
            return activity.getString(TwUtils.addRInfo(activity, "string", "eltator_agreement_dialog_content"));
        }
        // The joined names go in as the format argument: keywords "A", "" and "B" give "A、B".
        return activity.getString(TwUtils.addRInfo(activity, "string", "eltator_agreement_dialog_content_format"), names.toString());
    }

    private static void appendName(StringBuilder names, String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        if (names.length() > 0) {
            names.append("、");
        }
        names.append(name);
    }

    /**
     * @return 所在界面，已回收时为 null
     */
    public Activity getActivityReference() {
        return activityReference.get();
    }

    /**
     * 注册类请求失败（网络或参数），默认给出提示文字
     */
    public void onRegisterError(int ret, String message) {
        ToastUtils.toastShow(getContext(), message);
    }

    /**
     * 服务器返回错误，默认给出带错误码和请求号的提示文字
     */
    public void showError(int errorCode, String errorMsg, String requestId) {
        ToastUtils.toastShow(getContext(), "错误码：" + errorCode + " " + errorMsg + "[requestId=" + requestId + "]");
    }
}
