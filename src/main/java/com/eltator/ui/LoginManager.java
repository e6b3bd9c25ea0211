/*
 * Drives the SDK login flow for a game activity. login picks between the auto-login popup, used
 * when auto-login is on and an account and password are stored, and a login dialog fragment queued
 * through DialogShowManager. loginByAccount sends credentials through AccessRepository and, on
 * success, fills TwBaseInfo.gSessionObj and then calls doLogin. doLogin dismisses the login
 * dialog, saves the credentials, shows a welcome toast, passes a JSON summary of the session to
 * the plugin result listener and, for non-adults, opens an authentication dialog. One shared
 * instance keeps the popup between calls.
 */
package com.eltator.ui;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.game.sdk.plugin.SDKPlugin;
import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.eltator.gamesdk.data.source.access.AccessRepository;
import com.eltator.gamesdk.data.source.access.Contract;
import com.eltator.gamesdk.dialog.DialogShowManager;
import com.eltator.gamesdk.dialog.TwCommomDialog;
import com.eltator.gamesdk.net.model.DialogDataTipsBean;
import com.eltator.gamesdk.net.model.LoginInfoBean;
import com.eltator.gamesdk.net.model.LoginReturn;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.statistics.util.Util;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.CommonFunctionUtils;
import com.eltator.gamesdk.utils.LogUtil;
import com.eltator.gamesdk.utils.LoginInfoUtils;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TWHttpUtils;
import com.eltator.gamesdk.utils.TwUtils;

import org.json.JSONObject;

/**
 * 登录功能的入口
 */
public class LoginManager {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static LoginManager instance;
    private BaseDialogFragment createLoginFragment(FragmentManager fragmentManager, Activity activity) {
        // A login fragment already attached under the logindialog tag is returned as it is and
        // keeps its earlier cancelable setting.
        BaseDialogFragment loginDialog = (BaseDialogFragment) fragmentManager.findFragmentByTag("logindialog");
        if (loginDialog == null) {
            LoginClassConfig config = LoginClassConfig.getInstance();
            //小游戏使用另一套登录方式
            if (TwConnectSDK.getInstance().isUseXGameSDK()) {
                String xGameLoginClassName = config.getXGameClassName();
                LogUtil.e("小游戏clazz = " + xGameLoginClassName);
                if (!TextUtils.isEmpty(xGameLoginClassName)) {
                    //如果反射失败，那么使用默认的登录界面
                    try {
                        // The configured class must be an XGameLoginFragment; an unknown class, a
                        // failed instantiation or a failed cast all land in the catch and fall
                        // back to the default.
                        loginDialog = (XGameLoginFragment) Class.forName(xGameLoginClassName).newInstance();
                    } catch (Exception e) {
                        loginDialog = new XGameLoginFragment();
                    }
                } else {
                    loginDialog = new XGameLoginFragment();
                }
            } else {
                String loginClazz = config.getLoginClassName();
                if (!TextUtils.isEmpty(loginClazz)) {
                    //如果反射失败，那么使用默认的登录界面
                    try {
                        // Same rule for the normal login: the configured class must be a
                        // LoginFragment, and any failure falls back to the default one.
                        loginDialog = (LoginFragment) Class.forName(loginClazz).newInstance();
                    } catch (Exception e) {
                        loginDialog = new LoginFragment();
                    }
                } else {
                    loginDialog = new LoginFragment();
                }
            }

            // Setting the manifest meta-data flag ELTATOR_LOGIN_UNCANCELABLE to true makes a newly
            // built dialog impossible to close by back press or outside touch.
            boolean uncancelable = TWHttpUtils.getBooleanFromMetaData(activity, "ELTATOR_LOGIN_UNCANCELABLE");
            loginDialog.setCancelable(!uncancelable);
        }

        LogUtil.e("login 类 = " + loginDialog.getClass().getName());

        return loginDialog;
    }

    private LoginPopupWindow loginPopup;

    /**
     * 初始化单例模式
     *
     * @return LoginManager对象
     */
    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * 构建玩家登录成功后的json数据
     *
     * @return 登录成功的json数据
     */
    private String buildLoginJson(String userName, String sessionId, String deviceid, String agentId, String siteId) {
        // A failure in put is only logged, so the returned JSON may hold fewer keys; platflag is
        // the fixed string 1.
        JSONObject obj = new JSONObject();
        try {
            obj.put("openid", userName);
            obj.put("sessionid", sessionId);
            obj.put("uuid", deviceid);
            obj.put("agent_id", agentId);
            obj.put("site_id", siteId);
            obj.put("platflag", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    private void showLoginPopup(final Activity activity, final String channelId) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // A popup built for another activity, one that may have finished since, is built again.
        if (loginPopup == null || loginPopup.getContentView().getContext() != activity) {
            loginPopup = new LoginPopupWindow(activity);
        }

        // The listener is replaced only when the popup is about to show, so a popup already on
        // screen keeps its current listener and channel.
        if (!loginPopup.isShowing()) {
            loginPopup.setListener(new LoginPopupListener(this, activity, channelId));
            loginPopup.setOutsideTouchable(false);
            loginPopup.show();
        }
    }

    /**
     * Adds the fragment under the logindialog tag and commits at once, but only when it is not
     * already added, visible or being removed, so repeated calls do not stack duplicates.
     */
    private void showDialogFragment(FragmentManager fm, BaseDialogFragment dialogFragment) {
        if (dialogFragment != null) {
            if (!dialogFragment.isAdded() && !dialogFragment.isVisible() && !dialogFragment.isRemoving()) {
                // 如果状态不是添加的话，直接调用添加方法
                fm.beginTransaction().add(dialogFragment, "logindialog").commitNowAllowingStateLoss();
            }
        }
    }

    /**
     * 显示tips信息用户提示弹窗
     */
    public void showTipsDialog(Activity activity, DialogDataTipsBean dataTips) {
        // One-button dialog whose single left button, labelled from the tips data, just closes it.
        final TwCommomDialog twCommomDialog = new TwCommomDialog();
        twCommomDialog.setShowOneBtn(true);
        twCommomDialog.setDisplayType(1);
        twCommomDialog.setContentTextSize(12);
        twCommomDialog.setContent(dataTips.getMsge());
        twCommomDialog.setLeftBtnText(dataTips.getButton().getUser_back());
        twCommomDialog.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                twCommomDialog.dismiss();
            }
        });
        twCommomDialog.show(activity.getFragmentManager(), "loginCommonDialog");

    }

    public void onLoginReturned(final Activity activity, final String userName, final String password, final boolean isAutoLogin, final String channelId ,final LoginReturn mLoginReturn) {
    }

    public void doLogin(final Activity activity, final String account, String password, boolean autoLogin, String loginType,
                        String channelId, int cancelResetLogin, String cancelResetMsg,
                        boolean isAdult) {
        // A finishing or destroyed activity ends the flow before any state changes.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        // Copies the session's fcm code and age into the authentication bean; an empty fcm counts
        // as 0, and non-numeric text makes Integer.parseInt throw NumberFormatException.
        if (TwBaseInfo.gSessionObj!=null){
            int fcmInt = 0;
            if (!TextUtils.isEmpty(TwBaseInfo.gSessionObj.getFcm())){
                fcmInt = Integer.parseInt(TwBaseInfo.gSessionObj.getFcm());
            }
            TwConnectSDK.getInstance().getAuthenticationBean().setCode(fcmInt);
            TwConnectSDK.getInstance().getAuthenticationBean().setAge(TwBaseInfo.gSessionObj.getAge());
        }


        String agentId = CommonFunctionUtils.getAgentId(activity);
        String siteId = CommonFunctionUtils.getSiteId(activity);

        // Any earlier login state is cleared before the new session is reported.
        LoginStateManager.clearLoginState(activity);
        LogUtil.i("mAgentId = " + agentId);
        LogUtil.i("mSiteId = " + siteId);
        String deviceParams = Util.getDeviceParams(activity);

        // 登陆成功隐藏加载框
        PayProgressHelper.hide();

        //如果是登陆注册界面，登陆成功后关闭登陆注册界面
        BaseDialogFragment loginDialog = (BaseDialogFragment) activity.getFragmentManager().findFragmentByTag("logindialog");
        if (loginDialog != null) {
            loginDialog.dismissAllowingStateLoss();
        }

        // 保存登录的账号信息
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
            LoginInfoUtils.addLoginInfoToSDCard(activity, account, password, loginType, autoLogin);
        }

        // The welcome toast uses a custom layout naming the account and is placed at the top of
        // the screen.
        View view = LayoutInflater.from(activity).inflate(TwUtils.addRInfo(activity, "layout", "eltator_dialog_swiaccountloading"), null);
        ((TextView) view.findViewById(TwUtils.addRInfo(activity, "id", "eltator_tv_loading_text"))).setText("亲爱的" + account + ",欢迎回来");
        Toast loadingToast = new Toast(activity);
        loadingToast.setGravity(Gravity.TOP, 0, 0);
        loadingToast.setView(view);
        loadingToast.setDuration(Toast.LENGTH_SHORT);
        loadingToast.show();

        // Identity fields come from the global session object, which loginByAccount fills before
        // calling here; the device parameters go out as uuid.
        String loginJson = buildLoginJson(TwBaseInfo.gSessionObj.getUname(), TwBaseInfo.gSessionObj.getSessionid(), deviceParams, agentId, siteId);
        SDKPlugin.getInstance().getPluginResultListener().onLoginSuccess(loginJson, channelId);

        //成年验证，独立释放窗口
        if (!isAdult) {
            // The authentication dialog opens after the success callback, so the game already has
            // the session when it appears.
            AuthenticationDialog.create("")
                    .show(activity.getFragmentManager(), "authenticationDialog");
        }
    }

    /**
     * 前往登陆界面
     */
    public void login(Activity activity, String channelId) {
        LogUtil.e("twlogincontrol  login");
        // Any running session tracker is stopped before a new login begins.
        SessionTracker.getInstance().destroy();

        // Auto-login needs the stored flag plus a non-empty saved account and password; if any of
        // these is missing the user gets the login dialog instead.
        Boolean isAutoLogin = (Boolean) SPUtils.get(activity, "isautologin", false);
        String account = TwUtils.getStringKeyForValue(activity, "eltator_account");
        String password = TwUtils.getStringKeyForValue(activity, "eltator_password");

        if (isAutoLogin && !TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
            LogUtil.e("twlogincontrol 自动login");
            showLoginPopup(activity, channelId);
        } else {
            LogUtil.e("twlogincontrol 显示弹窗");
            // The stored login type is reset to empty before the manual login dialog is queued.
            SPUtils.put(TwConnectSDK.getInstance().getActivity(), "login_type", "");

            FragmentManager fm = activity.getFragmentManager();
            BaseDialogFragment dialogFragment = createLoginFragment(fm, activity);
            // The dialog is queued under the logindialog tag, the same tag that
            // createLoginFragment and doLogin look up.
            DialogShowManager.getInstance().enqueue(activity, dialogFragment, "logindialog");
        }
    }

    public void loginByAccount(final Context context, final String account, final String password, final boolean autoLogin, final String channelId) {
        String session = "" + SPUtils.get(TwBaseInfo.gContext, "sessionid", "");
        try {
            AccessRepository.provide().loginByAccount(account, password, new Contract.LoginCallback() {

                @Override
                public void onLoginFail(int code, String message, String url, String params, String requestId) {
                    // A failed login only shows the server message with its request id appended.
                    ToastUtils.toastShow(TwBaseInfo.gContext, message + "[requestId=" + requestId + "]");
                }

                @Override
                public void onLoginSuccess(LoginInfoBean results) {
                    // Auto-login flags are written only when enabled; a false value leaves earlier
                    // stored flags as they were.
                    if (autoLogin) {
                        SPUtils.put(context, "isautologin", true);
                        SPUtils.put(context, "savepsd", true);
                    }
                    LoginStateManager.isAutoLogin = autoLogin;
                    // The session object has to be filled before doLogin, which reads the user
                    // name and session id from it.
                    TwBaseInfo.gSessionObj.setInfoBean(context, results);

                    // context has to be an Activity because of the casts; the fcm flag from the
                    // response is passed as isAdult.
                    doLogin((Activity) context, account, password, autoLogin, "account", channelId,results.getData().getCancelResetLogin(),results.getData().getCancelResetMsg(),results.getData().isFcm());

                    RegisterSuccessDialog.show((Activity) context, account, password, results.getData().getUname(), results.getData().getUid() + "");
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while starting the request are only printed.
            e.printStackTrace();
        }
    }
}
