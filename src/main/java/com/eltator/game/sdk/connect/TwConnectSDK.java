package com.eltator.game.sdk.connect;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.eltator.core.ConnectViewModel;
import com.eltator.core.PayRetryThread;
import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.TWUserExtraData;
import com.eltator.game.sdk.TwSDKCallBack;
import com.eltator.game.sdk.plugin.IThirdLoginHelper;
import com.eltator.game.sdk.plugin.IThirdPayHelper;
import com.eltator.gamesdk.callback.AuthenticationCallBack;
import com.eltator.gamesdk.data.source.access.AccessRepository;
import com.eltator.gamesdk.data.source.access.Contract;
import com.eltator.gamesdk.dialog.DialogShowManager;
import com.eltator.gamesdk.dialog.TwCommomDialog;
import com.eltator.gamesdk.lifecycle.FrameworkLifecycleProxy;
import com.eltator.gamesdk.model.bo.Intention;
import com.eltator.gamesdk.net.model.AnnouncementBean;
import com.eltator.gamesdk.net.model.AntiOauthContent;
import com.eltator.gamesdk.net.model.AuthenticationBean;
import com.eltator.gamesdk.net.model.BaseDataV2;
import com.eltator.gamesdk.net.model.GetOrderResult;
import com.eltator.gamesdk.net.model.InitBean;
import com.eltator.gamesdk.net.model.InitBeforeBean;
import com.eltator.gamesdk.net.model.TwUser;
import com.eltator.gamesdk.net.service.BaseService;
import com.eltator.gamesdk.sql.dao.Order;
import com.eltator.gamesdk.sql.utils.OrderDbUtils;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.LogUtil;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TWHttpUtils;
import com.eltator.gamesdk.zxing.IQRScanSuccessListener;
import com.eltator.ui.AccountFragment;
import com.eltator.ui.AnnouncementDialog;
import com.eltator.ui.AntiOauthDialog;
import com.eltator.ui.FloatWindow;
import com.eltator.ui.HomeMenuDialog;
import com.eltator.ui.LoginClassConfig;
import com.eltator.ui.PayDialog;
import com.eltator.ui.PermissionManager;
import com.eltator.ui.SessionTracker;
import com.eltator.zxing.stub.TwQRScanner;
import com.hardy.boom.Boom;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's hub: it runs the start-up flow with ConnectViewModel and holds what the flow yields
 * (init-before data, init data, login platform, real-name state, the game's role data), and it is
 * where the screens go for the current activity, login/logout/pay outcomes and the personal centre.
 * <p>
 * Start: {@link #init} → domains (ConnectViewModel.loadDomainData) → {@link #requestDomainSuccess}
 * → init-before data → {@link #requestInitBeforeSuccess} (agreement and permissions through
 * PermissionManager) → {@link #checkInviteCode} → {@link #startInitSDK} → init data →
 * {@link #setInitBean} → TwSDKCallBack.onInitResult(1), then the install/simulator reports, the
 * update check, the first announcement and the float button. A failing step shows
 * {@link #showInitFailTipsDialog}, whose retry starts the flow again.
 */
public class TwConnectSDK {

    private static final String TAG = "TwConnectSDK";

    /** Login platform the login switch answers for the mini-game ("xgame") login screens. */
    public static final String PLATFORM_XGAME = "2";

    /** Third-party helpers: name → implementation class used when the manifest names none. */
    public static final String THIRD_LOGIN_WECHAT = "tw_third_login_wechat";
    public static final String THIRD_PAY_TIANQIONG = "tw_third_pay_tianqiong";
    private static final Map<String, String> DEFAULT_HELPER_CLASSES = new HashMap<>();

    static {
        DEFAULT_HELPER_CLASSES.put(THIRD_LOGIN_WECHAT, "com.eltator.third.wechat.TwWeChatLoginHelper");
        DEFAULT_HELPER_CLASSES.put(THIRD_PAY_TIANQIONG, "com.eltator.third.tianqiong.TwTianQiongPayHelper");
    }

    private static final String INIT_FAIL_DIALOG_TAG = "TwInitFailTipsDialog";
    private static final String USER_EXTRA_DATA_KEY = "eltator_user_extra_data";

    private static volatile TwConnectSDK sInstance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Activity activity;
    private TwSDKCallBack sdkCallBack;
    private ConnectViewModel viewModel;
    private PermissionManager permissionManager;
    private PayRetryThread payRetryThread;

    private volatile InitBeforeBean initBeforeBean;
    private volatile InitBean initBean;
    private volatile String loginPlatform = "";
    private final AuthenticationBean authenticationBean = new AuthenticationBean();
    private AuthenticationCallBack authenticationCallBack;
    private volatile String userExtraDataString = "";

    private boolean initRunning;
    private boolean initDelivered;

    private final Map<String, Object> thirdHelpers = new HashMap<>();

    private TwConnectSDK() {
    }

    public static TwConnectSDK getInstance() {
        if (sInstance == null) {
            synchronized (TwConnectSDK.class) {
                if (sInstance == null) {
                    sInstance = new TwConnectSDK();
                }
            }
        }
        return sInstance;
    }

    // ------------------------------------------------------------------ start-up flow

    /**
     * Starts the start-up flow for the activity; the outcome goes to callBack.onInitResult. A
     * second call for the same activity while the flow runs or after it succeeded does nothing
     * (after success the callback is told again); a new activity starts the flow anew.
     */
    public void init(Activity activity, TwSDKCallBack callBack) {
        if (activity == this.activity && (initRunning || initDelivered)) {
            if (callBack != null) {
                this.sdkCallBack = callBack;
            }
            if (initDelivered) {
                deliverInitResult(1);
            }
            return;
        }
        this.activity = activity;
        this.sdkCallBack = callBack;
        this.initRunning = true;
        this.initDelivered = false;
        this.viewModel = new ConnectViewModel(this, activity);
        String savedExtraData = (String) SPUtils.get(activity, USER_EXTRA_DATA_KEY, "");
        if (TextUtils.isEmpty(userExtraDataString) && !TextUtils.isEmpty(savedExtraData)) {
            userExtraDataString = savedExtraData;
        }
        getPayRetryThread();
        FrameworkLifecycleProxy.of().onInterceptInit(activity, new Runnable() {
            @Override
            public void run() {
                restartInitFlow();
            }
        });
    }

    private void restartInitFlow() {
        if (viewModel == null || activity == null) {
            return;
        }
        initRunning = true;
        viewModel.loadDomainData(activity);
    }

    /**
     * Domains are known (or the domain step gave up): the init-before data comes next.
     */
    public void requestDomainSuccess() {
        if (viewModel != null) {
            viewModel.loadInitBeforeData();
        }
    }

    /**
     * The init-before data arrived: the agreement (when its date changed) and then the permission
     * requests it lists; init goes on once the agreement is accepted.
     */
    public void requestInitBeforeSuccess(InitBeforeBean initBeforeBean) {
        this.initBeforeBean = initBeforeBean;
        final PermissionManager manager = new PermissionManager(initBeforeBean);
        permissionManager = manager;
        manager.setPermissionListener(new PermissionManager.PermissionListener() {
            @Override
            public void onPermissionManagerSuccess() {
                // The permission prompts run beside the rest of the init.
                PermissionManager.recheckPermissions(manager);
                checkInviteCode();
            }
        });
        manager.checkAgreement();
    }

    /**
     * Asks the server whether an invite code is needed; ConnectViewModel goes on to
     * {@link #startInitSDK()} or shows the invite-code dialog.
     */
    public void checkInviteCode() {
        if (viewModel != null) {
            viewModel.checkInviteCode();
        }
    }

    /**
     * Loads the init data.
     */
    public void startInitSDK() {
        if (viewModel != null && activity != null) {
            viewModel.loadInitData(activity);
        }
    }

    /**
     * The init data arrived: init succeeded. The game is told once, then the after-init work runs.
     */
    public void setInitBean(InitBean initBean) {
        this.initBean = initBean;
        initRunning = false;
        if (initDelivered) {
            return;
        }
        initDelivered = true;
        deliverInitResult(1);
        FrameworkLifecycleProxy.of().onInit(activity);
        if (viewModel != null && activity != null) {
            viewModel.reportInstall(activity);
            viewModel.reportSimulator(activity);
            viewModel.checkUpdate(activity);
            viewModel.loadAnnouncement(ConnectViewModel.SHOW_TYPE_FIRST);
        }
        // After the game has set its content (in onInitResult), so the button has its anchor.
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (activity != null && !activity.isFinishing()) {
                    FloatWindow.getInstance().attach(activity);
                }
            }
        });
    }

    private void deliverInitResult(final int code) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (sdkCallBack != null) {
                    sdkCallBack.onInitResult(code);
                }
            }
        });
    }

    /**
     * The login switch answered the login platform ("2" = mini-game login screens).
     */
    public void loginTypeResult(String platform) {
        loginPlatform = platform == null ? "" : platform;
        LogUtil.i(TAG, "login platform " + loginPlatform);
    }

    /**
     * A start-up step failed: tells the player and offers a retry (which starts the flow again;
     * hostsExhausted = every API host failed, so the retry begins at the first host again) or
     * quitting. After init succeeded only the failed login switch is asked again.
     */
    public void showInitFailTipsDialog(Activity activity, int ret, String message, String requestId, final boolean hostsExhausted) {
        final Activity host = activity != null ? activity : this.activity;
        if (host == null || host.isFinishing()) {
            return;
        }
        initRunning = false;
        Fragment shown = host.getFragmentManager().findFragmentByTag(INIT_FAIL_DIALOG_TAG);
        if (shown != null && shown.isAdded()) {
            return;
        }
        final TwCommomDialog dialog = new TwCommomDialog();
        dialog.setTitle("初始化失败")
                .setContent((TextUtils.isEmpty(message) ? "网络异常，请检查网络后重试" : message) + "\n（错误码：" + ret + "）")
                .setRequestId(requestId)
                .setDiaCancelable(false)
                .setShowOneBtn(false)
                .setLeftBtnText("退出")
                .setRightBtnText("重试")
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        host.finishAffinity();
                    }
                })
                .setRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        retryInit(hostsExhausted);
                    }
                });
        dialog.show(host, INIT_FAIL_DIALOG_TAG);
    }

    private void retryInit(boolean hostsExhausted) {
        if (activity == null || viewModel == null) {
            return;
        }
        if (initDelivered) {
            viewModel.loadLoginSwitch(TwBaseInfo.gChannelId, com.eltator.gamesdk.utils.CommonFunctionUtils.getSiteId(activity));
            return;
        }
        if (hostsExhausted) {
            List<String> hosts = BaseService.getSdkApiHostList(activity);
            if (!hosts.isEmpty()) {
                BaseService.HOST_SDKAPI = hosts.get(0);
            }
        }
        // A new view model takes the current host list and host.
        viewModel = new ConnectViewModel(this, activity);
        restartInitFlow();
    }

    /**
     * Shows an announcement the server has for this moment (after init, after login).
     */
    public void showAnnouncementDialog(AnnouncementBean announcementBean) {
        if (activity == null || activity.isFinishing() || announcementBean == null
                || announcementBean.getData() == null || announcementBean.getData().getPopInfo() == null) {
            return;
        }
        AnnouncementDialog dialog = new AnnouncementDialog();
        Bundle args = new Bundle();
        args.putSerializable(AnnouncementDialog.POP_INFO, announcementBean.getData().getPopInfo());
        dialog.setArguments(args);
        DialogShowManager.getInstance().enqueue(activity, dialog, "AnnouncementDialog");
    }

    // ------------------------------------------------------------------ login / logout

    /**
     * A login was confirmed by the server: the game gets the user, then the float button, the
     * after-login announcement and the check of orders whose result is still unknown.
     */
    public void onLoginConfirmed(final TwUser user) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (sdkCallBack != null) {
                    sdkCallBack.onLoginResult(user);
                }
                if (activity != null && !activity.isFinishing()) {
                    FloatWindow.getInstance().attach(activity);
                }
                if (viewModel != null) {
                    viewModel.loadAnnouncement(ConnectViewModel.SHOW_TYPE_SECOND);
                }
                resumeUnsettledOrders();
            }
        });
    }

    private void resumeUnsettledOrders() {
        if (activity == null) {
            return;
        }
        try {
            PayRetryThread thread = getPayRetryThread();
            thread.resendFailedReports();
            Order order = OrderDbUtils.getDefault().queryFirstOrderInfoByPayFail(activity);
            if (order != null && !TextUtils.isEmpty(order.getOrderId())) {
                thread.scheduleRetry(order.getOrderId().hashCode(), order.getPayParams(), PayRetryThread.RETRY_DELAY_MILLIS);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "unsettled orders not checked: " + e);
        }
    }

    /**
     * Logs the player out: the server session is ended (a failure there does not keep the player
     * logged in), the local session, auto login and the float button are cleared, and the game is
     * told through onLogoutResult(1).
     */
    public void sdkLogout(final Activity activity) {
        String sessionId = TwBaseInfo.gSessionObj.getSessionid();
        if (TextUtils.isEmpty(sessionId)) {
            finishLogout(activity);
            return;
        }
        AccessRepository.provide().sdkLogout(sessionId, new Contract.OnCommonCallback() {
            @Override
            public void onRequestSuccess(BaseDataV2 dataV2) {
                finishLogout(activity);
            }

            @Override
            public void onDataNotAvailable(int code, String message, String requestId) {
                LogUtil.e(TAG, "server logout failed: " + code + " " + message + ", logging out locally");
                finishLogout(activity);
            }
        });
    }

    private void finishLogout(final Activity activity) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                clearLocalSession(activity);
                FrameworkLifecycleProxy.of().onLogout(activity);
                if (sdkCallBack != null) {
                    sdkCallBack.onLogoutResult(1);
                }
            }
        });
    }

    private void clearLocalSession(Activity activity) {
        Activity host = activity != null ? activity : this.activity;
        SessionTracker.getInstance().destroy();
        TWSDK.getInstance().setUser(null);
        authenticationBean.setCode(0);
        authenticationBean.setAge(0);
        // The role belonged to this player; the next one reports its own.
        userExtraDataString = "";
        if (host != null) {
            SPUtils.remove(host, USER_EXTRA_DATA_KEY);
            TwBaseInfo.gSessionObj.setInfoBean(host, null);
            SPUtils.put(host, "isautologin", false);
            SPUtils.remove(host, "sessionid");
            Fragment menu = host.getFragmentManager().findFragmentByTag("HomeMenuDialogFragment");
            if (menu instanceof DialogFragment) {
                ((DialogFragment) menu).dismissAllowingStateLoss();
            }
        }
        FloatWindow.getInstance().destroy();
    }

    /**
     * The account deletion (personal centre) ended; on success the player is logged out locally.
     */
    public void onAccountDeleted(final boolean success) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    clearLocalSession(activity);
                }
                if (sdkCallBack != null) {
                    sdkCallBack.onDeleteAccountResult(success);
                }
            }
        });
    }

    // ------------------------------------------------------------------ pay

    /**
     * Creates the order for the payment; the pay dialog follows in {@link #getOrderSuccess}.
     */
    public void payV2(Activity activity, TWPayParams payParams) {
        if (activity == null || payParams == null) {
            return;
        }
        if (TWSDK.getInstance().getUser() == null || TextUtils.isEmpty(TwBaseInfo.gSessionObj.getSessionid())) {
            ToastUtils.toastShow(activity, "请先登录");
            onPayResult(11);
            return;
        }
        if (viewModel == null) {
            ToastUtils.toastShow(activity, "SDK未初始化");
            onPayResult(11);
            return;
        }
        Boom.startEvent("order");
        Boom.put("order", "product_id", payParams.getProductId());
        FrameworkLifecycleProxy.of().onRequestPurchase(activity, Intention.of().setObj(payParams).setActivity(activity));
        viewModel.createOrder(activity, TwBaseInfo.gSessionObj.getUid(), TwBaseInfo.gSessionObj.getUname(), payParams);
    }

    /**
     * The order exists: the pay dialog opens with the order id and vouchers added to the params.
     */
    public void getOrderSuccess(Activity activity, TWPayParams twPayParams, GetOrderResult orderResult) {
        Activity host = activity != null ? activity : this.activity;
        if (host == null || host.isFinishing()) {
            return;
        }
        if (orderResult == null || orderResult.getData() == null || TextUtils.isEmpty(orderResult.getData().getOrderId())) {
            getOrderFail(-1, "订单号为空", orderResult == null ? "" : orderResult.getRequestId());
            return;
        }
        twPayParams.setOrderID(orderResult.getData().getOrderId());
        twPayParams.setVoucher(orderResult.getData().getVoucher());
        Boom.startEvent("pay");
        Boom.put("pay", "order_id", twPayParams.getOrderID());
        PayDialog dialog = new PayDialog();
        Bundle args = new Bundle();
        args.putSerializable("TWPayParams", twPayParams);
        dialog.setArguments(args);
        dialog.setCancelable(false);
        dialog.show(host, "twPayDialog");
    }

    public void getOrderFail(int code, String message, String requestId) {
        if (activity != null) {
            ToastUtils.toastShow(activity, "下单失败（错误码：" + code + "）" + (message == null ? "" : message)
                    + "[requestId=" + requestId + "]");
        }
        onPayResult(11);
    }

    /**
     * The order was refused by the anti-addiction rules: the player sees the notice.
     */
    public void getOrderLimit(AntiOauthContent button, String msg) {
        if (activity != null && !activity.isFinishing()) {
            AntiOauthDialog.show(activity, button, msg);
        }
        onPayResult(11);
    }

    /**
     * Tells the game a pay result (10 success, 11 failure, 33 cancelled).
     */
    public void onPayResult(final int code) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (sdkCallBack != null) {
                    sdkCallBack.onPayResult(code);
                }
            }
        });
    }

    /**
     * The thread that checks orders whose result is unknown; started on first use.
     */
    public synchronized PayRetryThread getPayRetryThread() {
        if (payRetryThread == null) {
            payRetryThread = new PayRetryThread("TwPayRetryThread");
        }
        if (!payRetryThread.isRunning()) {
            payRetryThread.start();
        }
        return payRetryThread;
    }

    // ------------------------------------------------------------------ role data

    /**
     * The game reported its role (enter game, level up...): kept for the personal centre, pay and
     * notices, and sent to the server.
     */
    public void submitExtendData(Activity activity, TWUserExtraData extraData) {
        if (extraData == null) {
            return;
        }
        userExtraDataString = JsonUtils.toJson(extraData);
        if (activity != null) {
            SPUtils.put(activity, USER_EXTRA_DATA_KEY, userExtraDataString);
        }
        FrameworkLifecycleProxy.of().onGameAction(Intention.of().setExt(String.valueOf(extraData.getDataType())).setObj(extraData).setActivity(activity));
        if (viewModel != null && TWSDK.getInstance().getUser() != null) {
            viewModel.reportRoleData(TwBaseInfo.gSessionObj.getUid(), TwBaseInfo.gSessionObj.getUname(), extraData);
        }
    }

    /**
     * The last role data the game reported, as JSON ("" before any).
     */
    public String getUserExtraDataString() {
        return userExtraDataString;
    }

    // ------------------------------------------------------------------ personal centre

    /**
     * Opens the personal centre (HomeMenuDialog, or the class the manifest names).
     */
    public void showPersonalCenter(Activity activity) {
        showHomeMenu(activity, null);
    }

    /**
     * Opens the personal centre on the bind-phone page.
     */
    public void showBindPhoneView(Activity activity) {
        showHomeMenu(activity, AccountFragment.JUMP_BIND_PHONE);
    }

    /**
     * Opens the personal centre on the delete-account page.
     */
    public void showDeleteAccountView(Activity activity) {
        showHomeMenu(activity, AccountFragment.JUMP_DELETE_ACCOUNT);
    }

    private void showHomeMenu(Activity activity, String jump) {
        Activity host = activity != null ? activity : this.activity;
        if (host == null || host.isFinishing()) {
            return;
        }
        if (TWSDK.getInstance().getUser() == null) {
            ToastUtils.toastShow(host, "请先登录");
            return;
        }
        HomeMenuDialog dialog = null;
        String className = LoginClassConfig.getInstance().getMenuClassName();
        if (!TextUtils.isEmpty(className)) {
            try {
                dialog = (HomeMenuDialog) Class.forName(className).newInstance();
            } catch (Exception e) {
                LogUtil.e(TAG, "menu class " + className + " not usable: " + e);
            }
        }
        if (dialog == null) {
            dialog = new HomeMenuDialog();
        }
        if (!TextUtils.isEmpty(jump)) {
            Bundle args = new Bundle();
            args.putString(HomeMenuDialog.CHILD_JUMP_KEY, jump);
            dialog.setArguments(args);
        }
        dialog.show(host, "HomeMenuDialogFragment");
    }

    /**
     * Starts the QR scan (scan-to-log-in on another device) for the logged-in player.
     */
    public void startQRScan(Activity activity, IQRScanSuccessListener listener) {
        if (listener == null) {
            return;
        }
        if (TWSDK.getInstance().getUser() == null) {
            listener.onFail(-1, "请先登录");
            return;
        }
        TwQRScanner.startScan(activity, listener);
    }

    // ------------------------------------------------------------------ state

    /**
     * The game's activity the SDK runs in.
     */
    public Activity getActivity() {
        return activity;
    }

    public TwSDKCallBack getSDKCallBack() {
        return sdkCallBack;
    }

    public InitBeforeBean getInitBeforeBean() {
        return initBeforeBean;
    }

    public InitBean getInitBean() {
        return initBean;
    }

    public boolean isInitSuccess() {
        return initDelivered;
    }

    public PermissionManager getPermissionManager() {
        return permissionManager;
    }

    /**
     * Real-name state of the logged-in player (code 1 = verified adult).
     */
    public AuthenticationBean getAuthenticationBean() {
        return authenticationBean;
    }

    public void setAuthenticationCallBack(AuthenticationCallBack authenticationCallBack) {
        this.authenticationCallBack = authenticationCallBack;
    }

    public AuthenticationCallBack getAuthenticationCallBack() {
        return authenticationCallBack;
    }

    /**
     * True when the login switch chose the mini-game login screens.
     */
    public boolean isUseXGameSDK() {
        return PLATFORM_XGAME.equals(loginPlatform);
    }

    /**
     * True when the init data asks for the human check before login/register (passport_check 1).
     */
    public boolean isNeedVerification() {
        InitBean bean = initBean;
        return bean != null && bean.getData() != null && bean.getData().getUiConfig() != null
                && bean.getData().getUiConfig().getPassportCheck() == 1;
    }

    /**
     * The game-centre page: from the init data, else the server's default page.
     */
    public String getGameCenterUrl() {
        InitBean bean = initBean;
        if (bean != null && bean.getData() != null && bean.getData().getUiConfig() != null
                && !TextUtils.isEmpty(bean.getData().getUiConfig().getGameCenterUrl())) {
            return bean.getData().getUiConfig().getGameCenterUrl();
        }
        if (TextUtils.isEmpty(BaseService.HOST_SDKAPI)) {
            return "";
        }
        return BaseService.HOST_SDKAPI + "h5/game_center.html";
    }

    // ------------------------------------------------------------------ third-party helpers

    /**
     * The third-party sign-in helper of that name, or null when the app does not carry it.
     */
    public IThirdLoginHelper getThirdLoginHelper(String name) {
        Object helper = findHelper(name);
        return helper instanceof IThirdLoginHelper ? (IThirdLoginHelper) helper : null;
    }

    /**
     * The third-party pay helper of that name, or null when the app does not carry it.
     */
    public IThirdPayHelper getThirdPayHelper(String name) {
        Object helper = findHelper(name);
        return helper instanceof IThirdPayHelper ? (IThirdPayHelper) helper : null;
    }

    /**
     * Installs a helper under a name (replacing what the lookup found).
     */
    public synchronized void registerThirdHelper(String name, Object helper) {
        thirdHelpers.put(name, helper);
    }

    /**
     * Helpers are found once per name: the class named by the manifest meta-data of that name,
     * else the default class for the name; a class that is not there means no helper.
     */
    private synchronized Object findHelper(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        if (thirdHelpers.containsKey(name)) {
            return thirdHelpers.get(name);
        }
        String className = null;
        if (activity != null) {
            className = TWHttpUtils.getStringFromMetaData(activity, name);
        }
        if (TextUtils.isEmpty(className)) {
            className = DEFAULT_HELPER_CLASSES.get(name);
        }
        Object helper = null;
        if (!TextUtils.isEmpty(className)) {
            try {
                helper = Class.forName(className).getDeclaredConstructor().newInstance();
            } catch (ClassNotFoundException e) {
                LogUtil.i(TAG, "no helper " + name + " (" + className + ")");
            } catch (Exception e) {
                LogUtil.e(TAG, "helper " + name + " not usable: " + e);
            }
        }
        thirdHelpers.put(name, helper);
        return helper;
    }

    // ------------------------------------------------------------------ misc

    /**
     * Forwards an activity result to the permission flow (return from the settings page).
     */
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        if (permissionManager != null) {
            permissionManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The activity is going away: its references are dropped.
     */
    public void onDestroy(Activity activity) {
        if (activity != null && activity == this.activity) {
            FloatWindow.getInstance().destroy();
            if (viewModel != null) {
                viewModel.detach();
            }
            this.activity = null;
            initRunning = false;
            initDelivered = false;
        }
    }

    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
