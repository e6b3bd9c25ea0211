/*
 * Builds the account page. On each onCreateView it inflates the layout once and caches it in
 * rootView. It then refreshes the auto-login box, the upgrade row and the config-driven buttons,
 * and asks the view model for VIP data, which is shown through updateVipInfo. Row clicks go
 * through onClick, which mostly replaces the container holding this view with a child page on the
 * back stack. The bind-phone and password rows first pass through viewModel.verifyAccount and
 * continue inside an OnVerifiedListener. onResume can replay one click from the "jump" argument.
 * Session state is read from TwBaseInfo.gSessionObj and settings from SPUtils.
 */
package com.eltator.ui;

import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.game.sdk.plugin.SDKPlugin;
import com.eltator.gamesdk.base.AbsFragmentController;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.net.model.InitBean;
import com.eltator.gamesdk.net.model.InitBeforeBean;
import com.eltator.gamesdk.net.model.VipInfoBean;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.zxing.IQRScanSuccessListener;

/**
 * 账号页
 */
public class AccountFragment extends AbsFragmentController<AccountViewModel>
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    //绑定手机
    public static final String JUMP_BIND_PHONE = "bind_phone";
    /**
     * Like JUMP_BIND_PHONE, this value is compared with the "jump" argument in onResume, where a
     * match replays a click on the delete-account row.
     */
    public static final String JUMP_DELETE_ACCOUNT = "delete_account";

    public static final String TAG = "AccountFragment";
    /**
     * The views below are looked up once, in onCreateView while rootView is null, and are then
     * reused because later calls return the cached rootView.
     */
    private RelativeLayout accountUpgradeLayout;
    private RelativeLayout bindPhoneLayout;
    private RelativeLayout updatePasswordLayout;
    private RelativeLayout lawArticleLayout;
    private RelativeLayout hideFloatLayout;
    private RelativeLayout deleteAccountLayout;
    private RelativeLayout logoutLayout;
    private TextView rechargeRecordText;
    private TextView scanText;
    private TextView checkEquityText;
    private ImageView integralRuleImage;
    private CheckBox autoLoginCheckBox;
    private TextView bindPhoneText;
    private TextView integralText;
    private TextView vipText;
    private ProgressBar vipProgressBar;
    private TextView progressText;
    /**
     * Inflated once and kept when the view is re-created, so returning from a back-stack page
     * reuses the same views, listeners and visibility changes.
     */
    private View rootView;
    /**
     * URL for the points rule page, set by updateVipInfo. When it is null or empty, the rule icon
     * shows a toast instead of opening a page.
     */
    private String pointsDesc;
    /**
     * Last VIP response, stored even when its data is null and passed as is to VipMemberFragment.
     * It stays null until updateVipInfo is first called.
     */
    private VipInfoBean vipInfo;

    /**
     * 刷新按钮显示
     */
    private void refreshButtons() {

        // All toggles share one try block, so an exception thrown by any step skips every later
        // toggle and leaves those views as they were.
        try {
            //修改绑手机-更换绑定  文字
            if (TwBaseInfo.gSessionObj.getBindPhone() == 1) {
                bindPhoneText.setText("换绑手机");
            } else {
                bindPhoneText.setText("绑定手机");
            }

            // INITLOGINDATA holds init JSON saved as a string. An empty string skips parsing and
            // leaves the scan and recharge-record views as the layout set them.
            String initString = (String) SPUtils.get(getActivity(), "INITLOGINDATA", "");
            if (!TextUtils.isEmpty(initString)) {
                InitBean initBean = JsonUtils.fromJson(initString, InitBean.class);
                if (initBean != null && initBean.getData() != null && initBean.getData().getUiConfig() != null) {
                    //扫码登录开关
                    if (initBean.getData().getUiConfig().getScanSwitch() == 1) {
                        // The scan entry is only ever made visible here and never hidden, so a
                        // switch value other than 1 keeps the layout's visibility.
                        scanText.setVisibility(View.VISIBLE);
                    }
                    //根据后台配置判断是否显示充值记录
                    if (initBean.getData().getUiConfig().getRechargeRecordDisplaySwitch() == 0) {
                        // Unlike the scan entry, this view is set both ways: a switch of 0 hides
                        // it and any other value shows it.
                        rechargeRecordText.setVisibility(View.GONE);
                    } else {
                        rechargeRecordText.setVisibility(View.VISIBLE);
                    }
                }
            }
            // The delete-account entry depends on the SDK's pre-init data, not on INITLOGINDATA.
            // Like the scan entry, it is only ever made visible here.
            InitBeforeBean initBeforeBean = TwConnectSDK.getInstance().getInitBeforeBean();
            if (initBeforeBean != null && initBeforeBean.getData() != null) {
                //根据后台配置显示注销入口
                if (initBeforeBean.getData().getLogoutDetail() != null
                        && initBeforeBean.getData().getLogoutDetail().getWinSwitch() == 1) {
                    deleteAccountLayout.setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startQRScan() {
        //找到HomeMenuDialogFragment，没找到就会返回null
        DialogFragment fragment = (DialogFragment) getActivity().getFragmentManager().findFragmentByTag("HomeMenuDialogFragment");
        if (fragment != null) {
            //关闭悬浮弹框
            fragment.dismiss();
        }
        // Each callback only logs. A result of 0 is logged as a scan-login success, and no view on
        // this page changes.
        TwConnectSDK.getInstance().startQRScan(getActivity(), new IQRScanSuccessListener() {
            @Override
            public void onFail(int code, String msg) {
                Log.e("gamesdk", "打开摄像头失败：" + code + "  " + msg);
            }

            @Override
            public void onClose() {
                Log.e("gamesdk", "关闭扫码页面");
            }

            @Override
            public void onScanResult(int result) {
                //0表示扫码登录成功
                Log.e("gamesdk", "扫码result = " + result);
                if (result == 0) {
                    Log.e("gamesdk", "扫码登录成功");
                }
            }
        });
    }

    public void showErrorToast(int code, String message, String requestId) {
        // Example: code 1001, message "timeout" and requestId "r1" show as 错误码：1001
        // timeout[requestId=r1].
        ToastUtils.toastShow(getActivity(), "错误码：" + code + "  " + message + "[requestId=" + requestId + "]");
    }

    public void updateVipInfo(final VipInfoBean vipInfoBean) {
        // Saved before the null check so the VIP page still receives the response when it carries
        // no data.
        vipInfo = vipInfoBean;
        if (vipInfoBean.getData() == null) {
            return;
        }
        pointsDesc = vipInfoBean.getData().getPointsDesc();
        integralText.setText("" + vipInfoBean.getData().getPoints());
        vipText.setText("当前等级" + vipInfoBean.getData().getVipName());
        // Multiplies bar by 100 and truncates the result, so a bar of 0.456 gives progress 45.
        vipProgressBar.setProgress((int) (vipInfoBean.getData().getBar() * 100));
        progressText.setText("还差" + vipInfoBean.getData().getVipUpNeed() + "成长值可升级到" +
                vipInfoBean.getData().getVipNextLevel());
    }


    @Override
    public AccountViewModel provide() {
        // Creates the view model with a reference to this fragment. onClick and onCreateView reach
        // it through viewModel.
        return new AccountViewModel(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Stores the box state under isautologin, the same key onCreateView reads to set the box.
        if (isChecked) {
            SPUtils.put(getActivity(), "isautologin", true);
        } else {
            SPUtils.put(getActivity(), "isautologin", false);
        }
    }


    @Override
    public void onClick(View v) {
        // Every page swap targets the parent of this fragment's view. The child page takes this
        // page's place, and Back brings this page back with the cached rootView.
        final ViewGroup parent = (ViewGroup) getView().getParent();
        // Views are matched by identity against the cached fields, so only the views wired in
        // onCreateView reach a branch. Any other view does nothing.
        if (v == accountUpgradeLayout) {
            //其他-帐号升级点击
            LogReportUtils.getDefault().onIntervalReport("210");
            // Upgrading needs a bound phone. Without one, the user gets a toast and is sent to the
            // bind-phone page instead.
            if (TwBaseInfo.gSessionObj.getBindPhone() == 1) {
                // commitAllowingStateLoss does not throw once the activity has saved its state,
                // but such a transaction can be lost on restore. Every navigation below uses the
                // same pattern.
                getFragmentManager().beginTransaction()
                        .replace(parent.getId(), new AccountUpgradeFragment())
                        .addToBackStack("AccountUpgradeFragment")
                        .commitAllowingStateLoss();
            } else {
                ToastUtils.toastShow(getActivity(), "请先绑定手机再进行账号升级");
                LogReportUtils.getDefault().onIntervalReport("220"); //帐号升级前未绑定
                getFragmentManager().beginTransaction()
                        .replace(parent.getId(), new BindPhoneFragment())
                        .addToBackStack("BindPhoneFragment")
                        .commitAllowingStateLoss();
            }

        } else if (v == bindPhoneLayout) {
            //其他-绑定手机点击，先完成验证再进入绑定页面
            viewModel.verifyAccount(getActivity(), TwBaseInfo.gSessionObj.getSessionid(), new OnVerifiedListener() {
                @Override
                public void onVerified() {
                    // Bind status is read when verification finishes. A bound account goes to the
                    // replace-binding page and an unbound one goes to the bind page.
                    if (TwBaseInfo.gSessionObj.getBindPhone() == 1) {
                        LogReportUtils.getDefault().onIntervalReport("830"); //换绑手机
                        getFragmentManager().beginTransaction()
                                .replace(parent.getId(), new ReplaceBindPhoneFragment())
                                .addToBackStack("ReplaceBindPhoneFragment")
                                .commitAllowingStateLoss();
                    } else {
                        LogReportUtils.getDefault().onIntervalReport("300"); //绑定手机
                        getFragmentManager().beginTransaction()
                                .replace(parent.getId(), new BindPhoneFragment())
                                .addToBackStack("BindPhoneFragment")
                                .commitAllowingStateLoss();
                    }
                }
            });
        } else if (v == updatePasswordLayout) {
            //其他-修改密码点击
            LogReportUtils.getDefault().onIntervalReport("260");
            // The password page opens only from the onVerified callback. If verification never
            // calls back, nothing opens.
            viewModel.verifyAccount(getActivity(), TwBaseInfo.gSessionObj.getSessionid(), new OnVerifiedListener() {
                @Override
                public void onVerified() {
                    getFragmentManager().beginTransaction()
                            .replace(parent.getId(), new ModifyPasswordFragment())
                            .addToBackStack("ModifyPasswordFragment")
                            .commitAllowingStateLoss();
                }
            });

        } else if (v == lawArticleLayout) {
            //其他-法律条款
            getFragmentManager().beginTransaction()
                    .replace(parent.getId(), new LawArticleFragment())
                    .addToBackStack("LawArticleFragment")
                    .commitAllowingStateLoss();
        } else if (v == hideFloatLayout) {
            //其他-隐藏浮窗
            getFragmentManager().beginTransaction()
                    .replace(parent.getId(), new HiddenFloatFragment())
                    .addToBackStack("HiddenFloatFragment")
                    .commitAllowingStateLoss();
        } else if (v == deleteAccountLayout) {
            LogReportUtils.getDefault().onIntervalReport("370");
            getFragmentManager().beginTransaction()
                    .replace(parent.getId(), new DeleteAccountFragment())
                    .addToBackStack("DeleteAccountFragment")
                    .commitAllowingStateLoss();
        } else if (v == logoutLayout) {
            //其他-退出账号
            LogReportUtils.getDefault().onIntervalReport("625");
            logout();
        } else if (v == rechargeRecordText) {
            //其他-充值记录
            LogReportUtils.getDefault().onIntervalReport("170");
            getFragmentManager().beginTransaction()
                    .replace(parent.getId(), new RechargeRecordFragment())
                    .addToBackStack("RechargeRecordFragment")
                    .commitAllowingStateLoss();
        } else if (v == checkEquityText) {
            //其他-查看会员特权
            AbsFragmentController<VipMemberViewModel> controller = new VipMemberFragment();
            Bundle b = new Bundle();
            // vipInfo is null if no VIP response has been set yet, and in that case the page
            // receives a null bean.
            b.putSerializable("VipInfoBean", vipInfo);
            controller.setArguments(b);
            getFragmentManager().beginTransaction()
                    .replace(parent.getId(), controller)
                    .addToBackStack("VipMemberFragment")
                    .commitAllowingStateLoss();
        } else if (v == integralRuleImage) {
            //帐号页-积分规则
            if (!TextUtils.isEmpty(pointsDesc)) {
                // pointsDesc is opened as the web page URL with a fixed title. The report is sent
                // only when a URL is present.
                LogReportUtils.getDefault().onIntervalReport("890");
                ChildPageWebViewFragment controller = new ChildPageWebViewFragment();
                Bundle b = new Bundle();
                b.putString("url", pointsDesc);
                b.putString("title", "积分规则");
                controller.setArguments(b);
                getFragmentManager().beginTransaction()
                        .replace(parent.getId(), controller)
                        .addToBackStack("ChildPageWebViewFragment")
                        .commitAllowingStateLoss();
            } else {
                ToastUtils.toastShow(getActivity(), "积分规则链接没配置");
            }
        } else if (v == scanText) {
            //帐号页-扫码
            startQRScan();
        }
    }

    /**
     * 退出账号
     */
    public void logout() {
        // Logout is only forwarded to the plugin's result listener. This fragment clears no
        // session or view state itself.
        SDKPlugin.getInstance().getPluginResultListener().onLogout();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // Views and listeners are set up only on first creation. When the fragment comes back from
        // the back stack, the cached rootView returns with its listeners still attached.
        if (rootView == null) {
            rootView = inflater.inflate(TwUtils.addRInfo(getActivity(), "layout", "eltator_fragment_account"), container, false);

            accountUpgradeLayout = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_rl_account_upgrade"));
            bindPhoneLayout = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_rl_binding_phone"));
            updatePasswordLayout = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_rl_update_password"));
            lawArticleLayout = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_rl_law_article"));
            hideFloatLayout = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_rl_hide_float_view"));
            deleteAccountLayout = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_rl_account_delete"));
            logoutLayout = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_rl_account_logout"));
            rechargeRecordText = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_recharge_record"));
            scanText = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_scan"));
            checkEquityText = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_check_equity"));
            integralRuleImage = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_iv_integral_rule"));
            autoLoginCheckBox = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_cb_auto_login")); //是否默认登录
            bindPhoneText = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_bind_phone"));
            integralText = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_integral"));
            vipText = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_vip"));
            vipProgressBar = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_pb_vip"));
            progressText = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_progress"));

            accountUpgradeLayout.setOnClickListener(this);
            bindPhoneLayout.setOnClickListener(this);
            updatePasswordLayout.setOnClickListener(this);
            lawArticleLayout.setOnClickListener(this);
            hideFloatLayout.setOnClickListener(this);
            deleteAccountLayout.setOnClickListener(this);
            logoutLayout.setOnClickListener(this);
            checkEquityText.setOnClickListener(this);
            rechargeRecordText.setOnClickListener(this);
            scanText.setOnClickListener(this);
            integralRuleImage.setOnClickListener(this);
            autoLoginCheckBox.setOnCheckedChangeListener(this);
        }
        // Runs on every creation. The listener is already attached, so if this changes the box, it
        // writes the same stored value back to isautologin.
        autoLoginCheckBox.setChecked((Boolean) SPUtils.get(getActivity(), "isautologin", false));

        // Hides the upgrade row for an account that is already upgraded. Nothing in this page
        // shows the row again, so it stays hidden on the reused view.
        if (TwBaseInfo.gSessionObj.getInfoBean() != null && TwBaseInfo.gSessionObj.getInfoBean().getData() != null
                && TwBaseInfo.gSessionObj.getInfoBean().getData().isUpgrade()) {
            accountUpgradeLayout.setVisibility(View.GONE);
        }

        //刷新按钮显示
        refreshButtons();

        //获取用户会员等信息
        viewModel.requestVipInfo();

        addViewInflateFinishReport(rootView, new String[]{"200"});

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e("account", "onDestroyView");
    }

    @Override
    public void onResume() {
        super.onResume();
        //根据传入的jump参数定向跳转到绑定手机或删除账号
        if (getArguments() != null) {
            // callOnClick runs onClick immediately. For delete account, it calls the listener even
            // if refreshButtons left that row hidden.
            String jump = getArguments().getString("jump");
            if (JUMP_BIND_PHONE.equals(jump)) {
                //模拟点击绑定手机按钮
                bindPhoneLayout.callOnClick();
            } else if (JUMP_DELETE_ACCOUNT.equals(jump)) {
                deleteAccountLayout.callOnClick();
            }
            //定向跳转后清空，避免返回该页面再次触发
            getArguments().clear();
        }
    }


    /**
     * Callback passed to viewModel.verifyAccount. onClick opens the bind, replace-binding or
     * password page only from inside onVerified.
     */
    public interface OnVerifiedListener {
        void onVerified();
    }
}
