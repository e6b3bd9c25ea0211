package com.eltator.gamesdk;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.eltator.core.FileProviderChecker;
import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.TWUserExtraData;
import com.eltator.game.sdk.TwSDKAgreementCallBack;
import com.eltator.game.sdk.TwSDKCallBack;
import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.gamesdk.activity.TwCommonWebActivity;
import com.eltator.gamesdk.callback.AuthenticationCallBack;
import com.eltator.gamesdk.dialog.TwExitDiglogFragment;
import com.eltator.gamesdk.eventlistener.TwLifecycleListener;
import com.eltator.gamesdk.lifecycle.FrameworkLifecycleProxy;
import com.eltator.gamesdk.manager.ChannelControlManager;
import com.eltator.gamesdk.net.model.AuthenticationBean;
import com.eltator.gamesdk.net.service.BaseService;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.CheckNeedPackageInfoUtils;
import com.eltator.gamesdk.utils.CommonFunctionUtils;
import com.eltator.gamesdk.utils.LogUtil;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.ui.AgreementDialog;
import com.eltator.ui.LoginManager;
import com.eltator.ui.PrivacyDialog;

/**
 * The SDK's interface for the game shell (MainActivity / JSBridge): agreement, init, login,
 * logout, pay, role data, personal centre, agreement/game-centre pages, exit, and the activity
 * lifecycle, which is handed to the registered lifecycle observers.
 */
public class TwAPI {

    private static final String TAG = "TwAPI";
    /** SP key set to "install" once the player accepted the privacy agreement (PrivacyDialog). */
    public static final String SP_INSTALL_TREATY = "INSTALL_TREATY";
    private static final String PRIVACY_DIALOG_TAG = "TwPrivacyDialog";
    private static final String EXIT_DIALOG_TAG = "TwExitDialog";

    private static volatile TwAPI sInstance;

    private int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    /** Held here: SharedPreferences keeps its listeners only weakly. */
    private SharedPreferences.OnSharedPreferenceChangeListener agreementListener;

    private TwAPI() {
    }

    public static TwAPI getInstance() {
        if (sInstance == null) {
            synchronized (TwAPI.class) {
                if (sInstance == null) {
                    sInstance = new TwAPI();
                }
            }
        }
        return sInstance;
    }

    /**
     * The orientation the SDK's screens follow (ActivityInfo.SCREEN_ORIENTATION_*), applied to the
     * game's activity at init.
     */
    public void setScreenOrientation(int orientation) {
        this.screenOrientation = orientation;
    }

    public int getScreenOrientation() {
        return screenOrientation;
    }

    private static void bindContext(Activity activity) {
        if (activity != null && TwBaseInfo.gContext == null) {
            TwBaseInfo.gContext = activity.getApplicationContext();
        }
    }

    // ------------------------------------------------------------------ agreement

    /**
     * Shows the privacy agreement once per install (local text with a link to the privacy page):
     * accepting stores SP INSTALL_TREATY and calls onAccept; refusing ends the app. When it was
     * accepted before, onAccept is called at once.
     */
    public void showAgreement(final Activity activity, final TwSDKAgreementCallBack callBack) {
        if (activity == null) {
            return;
        }
        bindContext(activity);
        if ("install".equals(SPUtils.get(activity, SP_INSTALL_TREATY, ""))) {
            if (callBack != null) {
                callBack.onAccept();
            }
            return;
        }
        // Loads the host list, so the privacy page address is known.
        BaseService.getSdkApiHostList(activity);
        final PrivacyDialog dialog = new PrivacyDialog();
        dialog.setContent(activity.getString(TwUtils.addRInfo(activity, "string", "eltator_privacy_title")),
                activity.getString(TwUtils.addRInfo(activity, "string", "eltator_privacy_message")),
                activity.getString(TwUtils.addRInfo(activity, "string", "eltator_privacy_link_text")),
                BaseService.XIEYIHTML);
        // PrivacyDialog stores the answer when it is accepted; that change says so on every Android version.
        SharedPreferences sp = SPUtils.sp(activity);
        agreementListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                if (!SP_INSTALL_TREATY.equals(key) || !"install".equals(prefs.getString(key, ""))) {
                    return;
                }
                prefs.unregisterOnSharedPreferenceChangeListener(this);
                agreementListener = null;
                if (callBack != null) {
                    callBack.onAccept();
                }
            }
        };
        sp.registerOnSharedPreferenceChangeListener(agreementListener);
        dialog.show(activity, PRIVACY_DIALOG_TAG);
    }

    /**
     * The game asks to show the agreement again: the server's agreement (already accepted: with an
     * OK button) when the init-before data has one, else the local privacy agreement.
     */
    public void showAgreementDialog() {
        Activity activity = TwConnectSDK.getInstance().getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (TwConnectSDK.getInstance().getInitBeforeBean() != null
                && TwConnectSDK.getInstance().getInitBeforeBean().getData() != null
                && TwConnectSDK.getInstance().getInitBeforeBean().getData().getUserOnceDetail() != null) {
            AgreementDialog dialog = new AgreementDialog();
            dialog.setInitData(TwConnectSDK.getInstance().getInitBeforeBean());
            dialog.show(activity, "TwAgreementDialog");
            return;
        }
        PrivacyDialog dialog = new PrivacyDialog();
        dialog.setContent(activity.getString(TwUtils.addRInfo(activity, "string", "eltator_privacy_title")),
                activity.getString(TwUtils.addRInfo(activity, "string", "eltator_privacy_message")),
                activity.getString(TwUtils.addRInfo(activity, "string", "eltator_privacy_link_text")),
                BaseService.XIEYIHTML);
        dialog.show(activity, PRIVACY_DIALOG_TAG);
    }

    /**
     * The privacy page address (the server's after init), for the game to open.
     */
    public String getAgreement() {
        if (TextUtils.isEmpty(BaseService.XIEYIHTML) && TwBaseInfo.gContext != null) {
            BaseService.getSdkApiHostList(TwBaseInfo.gContext);
        }
        return BaseService.XIEYIHTML;
    }

    // ------------------------------------------------------------------ init

    /**
     * Initialises the SDK for the game's activity: settings from the manifest, the provider and
     * manifest checks, the lifecycle observers, then the start-up flow (TwConnectSDK); the outcome
     * goes to callBack.onInitResult.
     */
    public void initSDK(Activity activity, Bundle savedInstanceState, TwSDKCallBack callBack) {
        if (activity == null) {
            return;
        }
        bindContext(activity);
        TWSDK.getInstance().init(activity);
        TwBaseInfo.gAppId = CommonFunctionUtils.getMetaData(activity, "ELTATOR_APP_ID");
        TwBaseInfo.gChannelId = CommonFunctionUtils.getMetaData(activity, "ELTATOR_GAME_CHANNEL_ID");
        TwBaseInfo.gEltatorLogo = CommonFunctionUtils.getMetaData(activity, "ELTATOR_LOGO");
        TwBaseInfo.gDes = describeEmulator();
        ChannelControlManager.init(activity);
        if (screenOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED && activity.getRequestedOrientation() != screenOrientation) {
            activity.setRequestedOrientation(screenOrientation);
        }

        // Nothing else runs these checks: a broken provider entry or a missing activity is logged.
        FileProviderChecker.checkProviderConfig(activity);
        String missingActivities = CheckNeedPackageInfoUtils.checkNeedActivity(activity);
        if (!TextUtils.isEmpty(missingActivities)) {
            LogUtil.e(TAG, "activities missing from the manifest: " + missingActivities);
        }
        String missingAssets = CheckNeedPackageInfoUtils.checkNeedAssets(activity);
        if (!TextUtils.isEmpty(missingAssets)) {
            LogUtil.i(TAG, "assets not in the app: " + missingAssets);
        }

        FrameworkLifecycleProxy proxy = FrameworkLifecycleProxy.of();
        boolean firstStart = !proxy.isRegistered(TwLifecycleListener.class);
        if (firstStart) {
            proxy.register(new TwLifecycleListener());
        }
        TwConnectSDK.getInstance().init(activity, callBack);
        if (firstStart) {
            proxy.onApp(activity.getApplication());
            proxy.onCreate();
        }
    }

    /**
     * A short device description when the device looks like an emulator (the simulator report is
     * sent only when it is set), else "".
     */
    private static String describeEmulator() {
        String fingerprint = Build.FINGERPRINT == null ? "" : Build.FINGERPRINT;
        String model = Build.MODEL == null ? "" : Build.MODEL;
        boolean emulator = fingerprint.startsWith("generic")
                || fingerprint.toLowerCase().contains("vbox")
                || fingerprint.toLowerCase().contains("test-keys")
                || model.contains("google_sdk")
                || model.contains("Emulator")
                || model.contains("MuMu")
                || model.contains("virtual")
                || (Build.MANUFACTURER != null && Build.MANUFACTURER.contains("Genymotion"))
                || (Build.BRAND != null && Build.BRAND.startsWith("generic") && Build.DEVICE != null && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT);
        if (!emulator) {
            return "";
        }
        return Build.MANUFACTURER + "|" + model + "|" + fingerprint;
    }

    // ------------------------------------------------------------------ account

    /**
     * Opens the login (the login dialog, or the auto-login bar for a remembered account).
     */
    public void login(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (!TwConnectSDK.getInstance().isInitSuccess()) {
            ToastUtils.toastShow(activity, "SDK未初始化完成，请稍后再试");
            return;
        }
        FrameworkLifecycleProxy.of().onRequestLogin(activity);
        LoginManager.getInstance().login(activity, TwBaseInfo.gChannelId);
    }

    public void logout(Activity activity) {
        TwConnectSDK.getInstance().sdkLogout(activity);
    }

    public void showPersonalCenter(Activity activity) {
        TwConnectSDK.getInstance().showPersonalCenter(activity);
    }

    /**
     * Opens the personal centre on the delete-account page; the outcome goes to
     * onDeleteAccountResult.
     */
    public void deleteAccount(Activity activity) {
        TwConnectSDK.getInstance().showDeleteAccountView(activity);
    }

    public AuthenticationBean getAuthenticationBean() {
        return TwConnectSDK.getInstance().getAuthenticationBean();
    }

    public void setAuthenticationCallBack(AuthenticationCallBack authenticationCallBack) {
        TwConnectSDK.getInstance().setAuthenticationCallBack(authenticationCallBack);
    }

    /**
     * The game's real-name callback; the real-name dialog tells it the outcome.
     */
    public AuthenticationCallBack getAuthenticationCallBack() {
        return TwConnectSDK.getInstance().getAuthenticationCallBack();
    }

    // ------------------------------------------------------------------ pay and role data

    public void payV2(Activity activity, TWPayParams payParams) {
        TwConnectSDK.getInstance().payV2(activity, payParams);
    }

    public void submitExtendData(Activity activity, TWUserExtraData extraData) {
        TwConnectSDK.getInstance().submitExtendData(activity, extraData);
    }

    // ------------------------------------------------------------------ pages

    /**
     * Opens the game centre page (from the init data) in the SDK's web page.
     */
    public void startGameCenter() {
        Activity activity = TwConnectSDK.getInstance().getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        String url = TwConnectSDK.getInstance().getGameCenterUrl();
        if (TextUtils.isEmpty(url)) {
            ToastUtils.toastShow(activity, "游戏中心暂未开放");
            return;
        }
        activity.startActivity(new Intent(activity, TwCommonWebActivity.class).putExtra("url", url));
    }

    // ------------------------------------------------------------------ exit

    /**
     * Asks the player whether to leave the game; leaving tells the game (onExitResult(true)) and
     * closes the activity.
     */
    public void exit(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        FragmentManager fm = activity.getFragmentManager();
        Fragment shown = fm.findFragmentByTag(EXIT_DIALOG_TAG);
        if (shown != null && shown.isAdded()) {
            return;
        }
        bindContext(activity);
        TwExitDiglogFragment dialog = new TwExitDiglogFragment(new TwExitDiglogFragment.TwExitListener() {
            @Override
            public void exitSuccess(int stateCode) {
                FrameworkLifecycleProxy.of().onExit(activity);
                TwSDKCallBack callBack = TwConnectSDK.getInstance().getSDKCallBack();
                if (callBack != null) {
                    callBack.onExitResult(true);
                }
                activity.finish();
            }
        });
        fm.beginTransaction().add(dialog, EXIT_DIALOG_TAG).commitAllowingStateLoss();
    }

    // ------------------------------------------------------------------ lifecycle

    private static Activity current() {
        return TwConnectSDK.getInstance().getActivity();
    }

    public void onStart() {
        FrameworkLifecycleProxy.of().onStart(current());
    }

    public void onRestart() {
        LogUtil.i(TAG, "onRestart");
    }

    public void onResume() {
        FrameworkLifecycleProxy.of().onResume(current());
    }

    public void onPause() {
        FrameworkLifecycleProxy.of().onPause(current());
    }

    public void onStop() {
        FrameworkLifecycleProxy.of().onStop(current());
    }

    /**
     * Only the SDK's own activity going away tears its state down (an extra launch instance that
     * finishes at once also calls this).
     */
    public void onDestroy() {
        Activity activity = current();
        if (activity == null || !(activity.isFinishing() || activity.isDestroyed())) {
            return;
        }
        FrameworkLifecycleProxy.of().onDestroy(activity);
        TwConnectSDK.getInstance().onDestroy(activity);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        LogUtil.i(TAG, "onWindowFocusChanged " + hasFocus);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        TwConnectSDK.getInstance().onActivityResult(requestCode, resultCode, data);
        FrameworkLifecycleProxy.of().onActivityResult(current(), requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        FrameworkLifecycleProxy.of().onRequestPermissionsResult(current(), requestCode, permissions, grantResults);
    }

    public void onSaveInstanceState(Bundle outState) {
        LogUtil.i(TAG, "onSaveInstanceState");
    }

    public void onConfigurationChanged(Configuration newConfig) {
        FrameworkLifecycleProxy.of().onConfigurationChanged(current());
    }
}
