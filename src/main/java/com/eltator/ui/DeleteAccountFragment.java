/*
 * Deletes the logged-in account after local checks and a confirmation. onClick validates the real
 * name and ID number against the two patterns, and confirmDelete asks in a dialog. deleteAccount
 * then sends the uid, session id, ID number and name in one request. On success, onDeleted removes
 * the saved login entry for the account name captured before the request and reports true to
 * TwConnectSDK. On failure, the server error is shown and false is reported. The result is
 * reported whether or not the fragment is still attached.
 */
package com.eltator.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.gamesdk.base.AbsFragmentController;
import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.data.source.access.AccessRepository;
import com.eltator.gamesdk.data.source.access.Contract;
import com.eltator.gamesdk.dialog.TwCommomDialog;
import com.eltator.gamesdk.net.model.BaseDataV2;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.LoginInfoUtils;
import com.eltator.gamesdk.utils.TwUtils;

/**
 * 注销账号：填写真实姓名和身份证号 → 二次确认 → 服务端注销 → 清除本地账号记录、退出登录，
 * 并把结果通过 TwSDKCallBack.onDeleteAccountResult 告诉游戏（TwConnectSDK.onAccountDeleted）。
 */
public class DeleteAccountFragment extends AbsFragmentController<AbsViewModel> implements View.OnClickListener {

    /**
     * Two to twenty characters, each a CJK unified ideograph or the middle dot. Letters, digits
     * and spaces do not match.
     */
    private static final String REAL_NAME_PATTERN = "^[\\u4e00-\\u9fa5·]{2,20}$";
    /**
     * Seventeen digits followed by a digit or X, e.g. seventeen digits plus x passes because the
     * input is upper-cased first.
     */
    private static final String ID_CARD_PATTERN = "^\\d{17}[\\dXx]$";

    private View backButton;
    private EditText realNameInput;
    private EditText idCardInput;
    private Button confirmButton;

    @Override
    public AbsViewModel provide() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        View rootView = inflater.inflate(TwUtils.addRInfo(activity, "layout", "eltator_fragment_delete_account"), container, false);
        backButton = rootView.findViewById(TwUtils.addRInfo(activity, "id", "eltator_iv_back"));
        realNameInput = rootView.findViewById(TwUtils.addRInfo(activity, "id", "eltator_et_real_name"));
        idCardInput = rootView.findViewById(TwUtils.addRInfo(activity, "id", "eltator_et_id_card"));
        confirmButton = rootView.findViewById(TwUtils.addRInfo(activity, "id", "eltator_btn_confirm"));
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            getFragmentManager().popBackStack();
        } else if (v == confirmButton) {
            final String realName = realNameInput.getText().toString().trim();
            // Upper-casing before both matching and sending means the server receives X, never x.
            final String idCard = idCardInput.getText().toString().trim().toUpperCase();
            if (!realName.matches(REAL_NAME_PATTERN)) {
                ToastUtils.toastShow(getActivity(), "请输入正确的真实姓名");
                return;
            }
            if (!idCard.matches(ID_CARD_PATTERN)) {
                ToastUtils.toastShow(getActivity(), "请输入正确的18位身份证号");
                return;
            }
            confirmDelete(realName, idCard);
        }
    }

    private void confirmDelete(final String realName, final String idCard) {
        final TwCommomDialog dialog = new TwCommomDialog();
        dialog.setTitle("注销账号");
        dialog.setShowOneBtn(false);
        // The account name shown is read from the session when the dialog is built.
        dialog.setContent("注销后账号 " + TwBaseInfo.gSessionObj.getUname() + " 的全部数据将被清除且无法恢复，确定注销吗？");
        dialog.setDiaCancelable(false);
        dialog.setLeftBtnText("取消");
        dialog.setRightBtnText("确定注销");
        dialog.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request starts only from this button; the left button just closes the
                // dialog.
                dialog.dismiss();
                deleteAccount(realName, idCard);
            }
        });
        dialog.show(getActivity(), "DeleteAccountConfirmDialog");
    }

    private void deleteAccount(String realName, String idCard) {
        final Activity activity = getActivity();
        // Captured before the request, so onDeleted removes the entry for the account that was
        // deleted even if the session changes meanwhile.
        final String account = TwBaseInfo.gSessionObj.getUname();
        PayProgressHelper.showLoading(activity);
        // The request identifies the account by uid and session id, while the saved-login removal
        // uses the account name.
        AccessRepository.provide().deleteAccount(TwBaseInfo.gSessionObj.getUid(), TwBaseInfo.gSessionObj.getSessionid(),
                idCard, realName, new Contract.OnCommonCallback() {
            @Override
            public void onRequestSuccess(BaseDataV2 data) {
                PayProgressHelper.dismissProgress();
                // Called with no isAdded check; it uses the Activity captured before the request,
                // not getActivity.
                onDeleted(activity, account);
            }

            @Override
            public void onDataNotAvailable(int code, String message, String requestId) {
                PayProgressHelper.dismissProgress();
                if (isAdded()) {
                    ToastUtils.toastShow(getActivity(), "错误码：" + code + " " + message + "[requestId=" + requestId + "]");
                }
                // Failure is also reported through TwConnectSDK as false, so every confirmed
                // attempt ends with a result either way.
                TwConnectSDK.getInstance().onAccountDeleted(false);
            }
        });
    }

    /**
     * 账号已在服务端注销：去掉本地保存的该账号登录记录（登录列表、自动登录不再出现它），
     * 再由 TwConnectSDK 清除本地会话（关闭个人中心和浮球，即退出登录）并告诉游戏结果。
     */
    private void onDeleted(Activity activity, String account) {
        ToastUtils.toastShow(activity, "账号已注销");
        // Removal comes before onAccountDeleted, so the saved login is gone before the session is
        // cleared and the result reported.
        LoginInfoUtils.removeLoginInfo(activity, account);
        TwConnectSDK.getInstance().onAccountDeleted(true);
    }
}
