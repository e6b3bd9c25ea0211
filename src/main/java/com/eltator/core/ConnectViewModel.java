/*
 * Drives the SDK's startup and payment network steps on behalf of a TwConnectSDK view. Each public
 * method starts one repository request and, in its callback, passes the result to the view, saves
 * data through SPUtils or updates static state in BaseService and TwBaseInfo. Callbacks that touch
 * the view first call isActive, so work for a gone view is skipped. loadDomainData and
 * loadInitBeforeData share the host list read at construction and fail over by rewriting the
 * static BaseService.HOST_SDKAPI, so a failover in one also changes the host the other starts
 * from. loadInitData chains into loadLoginSwitch.
 */
package com.eltator.core;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.hardy.boom.Boom;
import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.TWUserExtraData;
import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.game.sdk.plugin.SDKPlugin;
import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.data.source.access.AccessRepository;
import com.eltator.gamesdk.data.source.business.BusinessRepository;
import com.eltator.gamesdk.data.source.business.Contract;
import com.eltator.gamesdk.data.source.order.OrderRepository;
import com.eltator.gamesdk.net.model.AnnouncementBean;
import com.eltator.gamesdk.net.model.AntiOauthContent;
import com.eltator.gamesdk.net.model.BackupDomainUrlBean;
import com.eltator.gamesdk.net.model.BaseDataV2;
import com.eltator.gamesdk.net.model.GetOrderResult;
import com.eltator.gamesdk.net.model.InitBean;
import com.eltator.gamesdk.net.model.InitBeforeBean;
import com.eltator.gamesdk.net.model.InviteCodeCheckBean;
import com.eltator.gamesdk.net.model.LoginInfoBean;
import com.eltator.gamesdk.net.model.SwitchPlatformBean;
import com.eltator.gamesdk.net.model.VersionUpdateBean;
import com.eltator.gamesdk.net.service.BaseService;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.statistics.util.Util;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.CommonFunctionUtils;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.versionupdates.VersionUpdateManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ConnectViewModel extends AbsViewModel<TwConnectSDK> {
    /**
     * Preference key under which loadDomainData stores the last fetched backup-domain data as
     * JSON.
     */
    private final String domainTagKey = "localDomaintag";


    /**
     * Java runs the field initializers declared below before this body, so their empty defaults
     * are replaced here by the current static host and the host list from BaseService.
     */
    public ConnectViewModel(TwConnectSDK connectView, Activity activity) {
        super(connectView);
        sdkApiHost = BaseService.HOST_SDKAPI;
        hostList = BaseService.getSdkApiHostList(activity);
    }

    /**
     * Ordered failover list; where HOST_SDKAPI sits in this list decides which host is tried next
     * after a failure.
     */
    private List<String> hostList = new ArrayList<>();
    private String sdkApiHost = "";

    public void checkInviteCode(){
        BusinessRepository.provide().inviteCodeCheck(new Contract.GetInviteCodeCheckCallBack() {
            @Override
            public void onInviteCodeCheckSuccess(InviteCodeCheckBean inviteCodeCheckBean) {
                if (isActive()) {
                    // Only the value 1 asks for an invite code; any other value goes straight on
                    // to SDK initialization.
                    if(inviteCodeCheckBean.getData().getNeedInviteTestCode()==1){
                        //需要邀请码
                        String localData = (String) SPUtils.get(view.get().getActivity(), SPUtils.INVITE_CODE_TOKEN, "");
                        // A token saved by an earlier successful entry is reused: it is added to
                        // the request's extra JSON parameters and initialization goes on without a
                        // dialog. With no saved token the dialog takes over, and initialization
                        // does not start here.
                        if(!TextUtils.isEmpty(localData)){
                            //存在本地邀请码,直接请求参数里面添加参数
                            TWSDK.getInstance().addExtParamToJsonObject("invite_test_token",localData);
                            //进行下一个流程
                            view.get().startInitSDK();
                        }else{
                            //不存在本地邀请码，显示弹窗
                            SDKPlugin.getInstance().showInviteCodeDialog(view.get().getActivity(),inviteCodeCheckBean);
                        }
                    }else{
                        //不用输入邀请码，进行下一个流程
                        view.get().startInitSDK();
                    }
                }
            }

            @Override
            public void onDataNotAvailable(int ret, String message, String requestId) {
                if (isActive()) {
                    // The final false is the same flag that loadInitData and loadLoginSwitch pass;
                    // only loadInitBeforeData passes true.
                    view.get().showInitFailTipsDialog(view.get().getActivity(),ret,message,requestId,false);
                }
            }
        });
    }
    /**
     * Same as the two-argument overload with null extra parameters; failures are dropped and no
     * dialog is shown.
     */
    public void loadAnnouncement(final int showType) {
        BusinessRepository.provide().loadAnnouncementDialog(showType,null,new Contract.GetAnnouncementDialogCallback() {
            @Override
            public void onAnnouncementDialogSuccess(AnnouncementBean announcementBean) {
                if(isActive()){
                    view.get().showAnnouncementDialog(announcementBean);
                }
            }

            @Override
            public void onDataNotAvailable(int ret, String message, String requestId) {
            }
        });
    }
    public void loadAnnouncement(final int showType,Map<String,String> params) {
        BusinessRepository.provide().loadAnnouncementDialog(showType,params,new Contract.GetAnnouncementDialogCallback() {
            @Override
            public void onAnnouncementDialogSuccess(AnnouncementBean announcementBean) {
                if(isActive()){
                    view.get().showAnnouncementDialog(announcementBean);
                }
            }

            @Override
            public void onDataNotAvailable(int ret, String message, String requestId) {
            }
        });
    }


    public void loadInitData(final Activity activity) {

            BusinessRepository.provide().loadInitData(new Contract.GetInitCallBack() {
                @Override
                public void onInitSuccess(InitBean initBean) {
                    try {
                        // The raw init response is cached as JSON under INITLOGINDATA before any
                        // of its fields is read.
                        SPUtils.put(activity, "INITLOGINDATA", JsonUtils.toJson(initBean));
                        if (initBean != null) {
                            // BaseService.XIEYIHTML is overwritten only by a non-empty privacy
                            // URL, so an empty value keeps the previous one.
                            if (!TextUtils.isEmpty(initBean.getData().getUiConfig().getUserPrivacyUrl())) {
                                BaseService.XIEYIHTML = initBean.getData().getUiConfig().getUserPrivacyUrl();
                            }
                        }
                        // Starts the login-switch request before handing the bean to the view.
                        // This success callback does not check isActive, and any exception in
                        // these steps is printed while the remaining steps are skipped.
                        loadLoginSwitch(TwBaseInfo.gChannelId, CommonFunctionUtils.getSiteId(activity));
                        view.get().setInitBean(initBean);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onDataNotAvailable(int ret, String message, String requestId) {
                    if (isActive()) {
                        view.get().showInitFailTipsDialog(activity,ret, message, requestId, false);
                    }
                }
            });

        }

    public void createOrder(Activity activity,String uid,String username,final TWPayParams twPayParams){
        // The loading dialog shown here is dismissed first in each of the three callbacks, before
        // isActive is checked, so it closes even when the view is gone.
        SDKPlugin.getInstance().showLoadingDialog(activity,"创建订单...");
        OrderRepository.provide().loadOrder(uid, username, twPayParams, new com.eltator.gamesdk.data.source.order.Contract.LoadOrderCallback() {
            @Override
            public void onGetOrderSuccess(GetOrderResult orderResult) {
                SDKPlugin.getInstance().dismissLoadingDialog(activity);
                // Records the order outcome with Boom. When the view is gone, isActive also ends
                // the event as failed and the else branch ends it again with a note, so the event
                // can be ended more than once.
                Boom.endEvent("order", true);
                if (isActive()) {
                    view.get().getOrderSuccess(activity,twPayParams,orderResult);
                }else{
                    Boom.endEvent("order", true, "下单成功，但context软引用为空");
                }
            }

            @Override
            public void onDataNotAvailable(int ret, String message, String requestId) {
                SDKPlugin.getInstance().dismissLoadingDialog(activity);
                Boom.endEvent("order", false, ret + message);
                if (isActive()) {
                    view.get().getOrderFail(ret, message, requestId);
                }

            }

            @Override
            public void onGetOrderFailData(GetOrderResult orderResult) {
                SDKPlugin.getInstance().dismissLoadingDialog(activity);
                Boom.endEvent("order", false, orderResult.getErrorMessage());
                if (isActive()) {

                    //获取防沉迷数据
                    if (orderResult.getData() != null && orderResult.getData().getDialogData() != null && orderResult.getData().getDialogData().getPlayero().equals("dialog")) {
                        if (orderResult.getData().getDialogData().getData() != null) {
                            AntiOauthContent button = orderResult.getData().getDialogData().getData().getButton();
                            view.get().getOrderLimit(button, orderResult.getData().getDialogData().getData().getMsge());
                            return;
                        } else {
                            view.get().getOrderFail(orderResult.getErrorCode(), orderResult.getErrorMessage(), orderResult.getRequestId());
                            return;
                        }
                    }
                    view.get().getOrderFail(orderResult.getErrorCode(), orderResult.getErrorMessage(), orderResult.getRequestId());

                }

            }
        });
    }
    /**
     * Same flow as createOrder for channel orders, with the channel user id and radio also passed
     * to the repository, but with no Boom events and no order-limit branch.
     */
    public void createOrderByChannel(Activity activity,String userId,String username,String sdkUserId,String radio,final TWPayParams twPayParams){
        SDKPlugin.getInstance().showLoadingDialog(activity,"创建订单...");
        OrderRepository.provide().loadOrderByChannel(userId, username, sdkUserId, radio, twPayParams, new com.eltator.gamesdk.data.source.order.Contract.LoadOrderCallback() {
            @Override
            public void onGetOrderSuccess(GetOrderResult orderResult) {
                SDKPlugin.getInstance().dismissLoadingDialog(activity);
                if (isActive()) {
                    view.get().getOrderSuccess(activity,twPayParams,orderResult);
                }
            }

            @Override
            public void onDataNotAvailable(int ret, String message, String requestId) {
                SDKPlugin.getInstance().dismissLoadingDialog(activity);
                if (isActive()) {
                    view.get().getOrderFail(ret, message, requestId);
                }

            }

            @Override
            public void onGetOrderFailData(GetOrderResult orderResult) {
                SDKPlugin.getInstance().dismissLoadingDialog(activity);
                if (isActive()) {
                    view.get().getOrderFail(orderResult.getErrorCode(), orderResult.getErrorMessage(), orderResult.getRequestId());
                }

            }
        });
    }

    public void loadDomainData(final Context context) {
            BusinessRepository.provide().loadDomainData(new Contract.GetDomainDataCallBack() {
                @Override
                public void onLoadDomainDataSuccess(BackupDomainUrlBean backupDomainUrlBean) {
                    // On success the backup domains are both applied to BaseService and saved as
                    // JSON under domainTagKey.
                    BaseService.setBackupDomainUrlBean(context, backupDomainUrlBean);
                    SPUtils.put(context, domainTagKey, JsonUtils.toJson(backupDomainUrlBean));
                    if (isActive()) {
                        view.get().requestDomainSuccess();
                    }
                }

                @Override
                public void onDataNotAvailable(int ret, String message, String requestId) {
                    // A failure clears the backup domain data before another host is tried.
                    BaseService.setBackupDomainUrlBean(context, null);
                    if (isActive()) {
                        /**
                         * 1，如果备用列表中包含当前sdkapi的请求地址
                         * 1.1，备用列表的长度为1，则意味着备用列表中只有一个地址，没有其他地址
                         * 1.2，备用列表的长度大于1，则意味着备用列表中有多个地址，该地址为主地址，其他地址为备用地址
                         * 1.2.1，遍历备用列表,从备用列表中再取一个地址，重新进行请求
                         * 2，如果备用列表中不包含当前sdkapi的请求地址，则取备用列表中的第一个地址进行接口请求
                         */
                        if (hostList.contains(BaseService.HOST_SDKAPI)) {
                            // Example: with hostList [A, B, C] and HOST_SDKAPI at A, each failure
                            // moves the host on, to B and then to C, and retries this method. A
                            // failure on C reaches the last index, and the view is still told
                            // requestDomainSuccess, so startup goes on without backup domains.
                            int hostlistSize = hostList.size();
                            int position = hostList.indexOf(BaseService.HOST_SDKAPI);
                            if (position < hostlistSize - 1) {
                                BaseService.HOST_SDKAPI = hostList.get(position + 1);
                                loadDomainData(context);
                            } else {
                                view.get().requestDomainSuccess();
                            }
                        } else {
                            // A host that is not in the list restarts from index 0; an empty list
                            // ends the attempt at once with requestDomainSuccess.
                            if (hostList.size() > 0) {
                                BaseService.HOST_SDKAPI = hostList.get(0);
                                loadDomainData(context);
                            } else {
                                view.get().requestDomainSuccess();
                            }
                        }

                    }
                }
            });
        }

    public void loadLoginInfo(final Context context, String sessionId) {
            AccessRepository.provide().loadLoginInfoData(sessionId, new com.eltator.gamesdk.data.source.access.Contract.LoginCallback() {
                @Override
                public void onLoginSuccess(LoginInfoBean results) {
                    if (isActive()) {
                        // Stores the fresh login info in the global session object; this is
                        // skipped when the view is gone, even though only the context is used.
                        TwBaseInfo.gSessionObj.setInfoBean(context, results);
                    }

                }

                @Override
                public void onLoginFail(int ret, String message, String url, String params, String requestId) {
                    if (isActive()) {
                        // A failure is only reported by a toast showing the error code and
                        // message; the stored session info is left as it was.
                        ToastUtils.toastShow(context, "更新信息失败（错误码：" + ret + "   " + message + "） ");
                    }
                }
            });
        }

    public void loadLoginSwitch(String twChanId, String siteId) {
            BusinessRepository.provide().loadLoginSwitch(twChanId, siteId, new Contract.GetLoginSwitchCallBack() {
                @Override
                public void onLoginSwitch(final SwitchPlatformBean switchPlatformBean) {
                    if (isActive()) {
                        // The platform value is turned into a string by appending an empty string
                        // before the view decides the login type.
                        view.get().loginTypeResult(switchPlatformBean.getData().getPlatform() + "");
                    }
                }

                @Override
                public void onDataNotAvailable(int ret, String message, String requestId) {
                    if (isActive()) {
                        view.get().showInitFailTipsDialog(view.get().getActivity(),ret, message, requestId, false);
                    }
                }
            });

        }
    public void reportRoleData(String uid,String username,final TWUserExtraData extraData){
        // Both outcomes of the role report are ignored.
        BusinessRepository.provide().roleReport(uid, username, extraData, new Contract.GetDataCommonCallBack() {
            @Override
            public void onSuccess(BaseDataV2 dataV2) {

            }

            @Override
            public void onDataNotAvailable(int ret, String message, String requestId) {

            }
        });
    }
    /**
     * Uses the same failover rule and the same static host as loadDomainData. If an earlier
     * failover left the host at the end of the list, a single failure here goes straight to the
     * error dialog.
     */
    public void loadInitBeforeData() {
            BusinessRepository.provide().loadInitBeforeData(new Contract.GetInitBeforeDataCallBack() {
                @Override
                public void onInitBeforeDataLoad(InitBeforeBean initBeforeBean) {
                    if (isActive()) {
                        view.get().requestInitBeforeSuccess(initBeforeBean);
                    }
                }

                @Override
                public void onDataNotAvailable(int ret, String message, String requestId) {
                    if (isActive()) {
                        /**
                         * 1，如果备用列表中包含当前sdkapi的请求地址
                         * 1.1，备用列表的长度为1，则意味着备用列表中只有一个地址，没有其他地址
                         * 1.2，备用列表的长度大于1，则意味着备用列表中有多个地址，该地址为主地址，其他地址为备用地址
                         * 1.2.1，遍历备用列表,从备用列表中再取一个地址，重新进行请求
                         * 2，如果备用列表中不包含当前sdkapi的请求地址，则取备用列表中的第一个地址进行接口请求
                         */
                        if (hostList.contains(BaseService.HOST_SDKAPI)) {
                            int hostlistSize = hostList.size();
                            int position = hostList.indexOf(BaseService.HOST_SDKAPI);
                            if (position < hostlistSize - 1) {
                                BaseService.HOST_SDKAPI = hostList.get(position + 1);
                                loadInitBeforeData();
                            } else {
                                // The error dialog appears only after every later host has failed.
                                // The last host is appended to the message, so "timeout" becomes
                                // "timeout\nHost:" followed by the host, and the flag passed is
                                // true instead of the false used elsewhere.
                                String messageWithHost = message + "\nHost:" + BaseService.HOST_SDKAPI;
                                view.get().showInitFailTipsDialog(view.get().getActivity(),ret, messageWithHost, requestId, true);
                            }
                        } else {
                            // As in loadDomainData, a host that is not in the list restarts from
                            // the first entry, and an empty list shows the error dialog at once.
                            if (hostList.size() > 0) {
                                BaseService.HOST_SDKAPI = hostList.get(0);
                                loadInitBeforeData();
                            } else {
                                String messageWithHost = message + "\nHost:" + BaseService.HOST_SDKAPI;
                                view.get().showInitFailTipsDialog(view.get().getActivity(),ret, messageWithHost, requestId, true);
                            }
                        }

                    }
                }
            });

        }

    public void checkUpdate(final Context context){
        BusinessRepository.provide().loadUpdateData(new Contract.GetUpdateDataCallBack() {
            @Override
            public void onUpdateDataSuccess(VersionUpdateBean bean) {
                // The update decision is left to VersionUpdateManager; no isActive check is made,
                // since only the context is used, and failures are ignored.
                VersionUpdateManager.getInstance().handleUpdate(context,bean);
            }

            @Override
            public void onDataNotAvailable(int ret, String message, String requestId) {

            }
        });
    }

    public void reportInstall(final Context context) {
        // Reports the install at most once per app id: the key is "tanwanflag" plus
        // TwBaseInfo.gAppId, and it is set to "yes" only after a successful report, so a failed or
        // offline attempt is tried again on a later call. Appending an empty string turns the
        // stored value into a string before the comparison.
        if (!"yes".equals(SPUtils.get(context, "tanwanflag" + TwBaseInfo.gAppId, "no") + "") && Util.isNetworkConnected(context)) {
            BusinessRepository.provide().reportInstall(new Contract.GetInstallCallBack() {
                @Override
                public void onInstallSuccess(BaseDataV2 dataV2) {
                    SPUtils.put(context, "tanwanflag" + TwBaseInfo.gAppId, "yes");
                }

                @Override
                public void onDataNotAvailable(int ret, String message, String requestId) {
                }
            });

        }
    }

    public void reportSimulator(final Context context) {
        // Sent only when TwBaseInfo.gDes is non-empty, no earlier report has set the SIMULATOR
        // marker and the device is online; the marker is written only on success.
        if (!TextUtils.isEmpty(TwBaseInfo.gDes) && !(SPUtils.get(context, "SIMULATOR", "") + "").equals("SIMULATOR") && Util.isNetworkConnected(context)) {
            BusinessRepository.provide().reportSimulator(new Contract.GetSimulatorCallBack() {
                @Override
                public void onReportSuccess(BaseDataV2 dataV2) {
                    SPUtils.put(context, "SIMULATOR", "SIMULATOR");
                }

                @Override
                public void onDataNotAvailable(int ret, String message, String requestId) {

                }
            });

        }
    }

    @Override
    protected boolean isActive() {
        // Besides answering whether the view can still be reached, a missing view ends the Boom
        // "order" event as failed on every call, including calls from callbacks that have nothing
        // to do with orders.
        if (view.get() == null) {
            Boom.endEvent("order", false,"context 软引用回收了");
        }
        return view.get() != null;
    }

    /**
     * Values passed as showType to loadAnnouncement. They are not consecutive, so use the
     * constants rather than deriving one from another.
     */
    public static final int SHOW_TYPE_FIRST = 1;
    public static final int SHOW_TYPE_SECOND = 2;
    public static final int SHOW_TYPE_THIRD = 4;
    public static final int SHOW_TYPE_FOURTH = 5;
}
