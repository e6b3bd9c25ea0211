/*
 * Keeps one process-wide instance, built on first use by provide() around a BusinessService, and
 * forwards each business request with its arguments and callback unchanged. It adds no checks,
 * caching or thread switching, so when a callback runs, and on which thread, depends on the remote
 * alone. Callers reach it only through provide(), and the remote cannot be replaced after
 * creation.
 */
package com.eltator.gamesdk.data.source.business;

import com.eltator.game.sdk.TWUserExtraData;

import java.util.HashMap;
import java.util.Map;

/**
 * Single access point for business requests; delegates to the remote {@link BusinessService}.
 */
public final class BusinessRepository implements BusinessDataSource {

    /**
     * This is volatile so that the double-checked locking in provide() publishes a fully built
     * instance.
     */
    private static volatile BusinessRepository sInstance;

    /**
     * Every request method forwards to this field, which is set once in the constructor.
     */
    private final BusinessDataSource remote;

    /**
     * The constructor is private, so provide() is the only place a repository is built.
     */
    private BusinessRepository(BusinessDataSource remote) {
        this.remote = remote;
    }

    public static BusinessRepository provide() {
        // The unlocked check avoids taking the lock once the instance exists.
        if (sInstance == null) {
            synchronized (BusinessRepository.class) {
                // The check is repeated under the lock so that racing first callers end up sharing
                // one repository.
                if (sInstance == null) {
                    sInstance = new BusinessRepository(new BusinessService());
                }
            }
        }
        // Returns the same repository on every call.
        return sInstance;
    }

    @Override
    public void checkRequestBindPhone(String money, String orderId, Contract.GetBindPhoneCallBack callBack) {
        // None of the methods below validates anything, so a null or empty money value or order id
        // reaches the remote as given.
        remote.checkRequestBindPhone(money, orderId, callBack);
    }

    @Override
    public void checkVerifyCode(String code, String type, HashMap<String, String> paramsMap, Contract.GetDataCommonCallBack callBack) {
        remote.checkVerifyCode(code, type, paramsMap, callBack);
    }

    @Override
    public void inviteCodeCheck(Contract.GetInviteCodeCheckCallBack callBack) {
        remote.inviteCodeCheck(callBack);
    }

    @Override
    public void inviteCodeToToken(String inviteCode, Contract.GetInviteCodeToTokenCallBack callBack) {
        remote.inviteCodeToToken(inviteCode, callBack);
    }

    @Override
    public void loadActivityPop(Contract.GetActivityPopCallBack callBack) {
        remote.loadActivityPop(callBack);
    }

    @Override
    public void loadAnnouncement(int page, int pageSize, Contract.GetAnnouncementListCallback callback) {
        remote.loadAnnouncement(page, pageSize, callback);
    }

    @Override
    public void loadAnnouncementDialog(int showType, Map<String, String> params, Contract.GetAnnouncementDialogCallback callback) {
        // The caller's params map object itself is handed on; nothing is copied here.
        remote.loadAnnouncementDialog(showType, params, callback);
    }

    @Override
    public void loadDomainData(Contract.GetDomainDataCallBack callBack) {
        remote.loadDomainData(callBack);
    }

    @Override
    public void loadIPV4(Contract.GetDataJsonCallBack callBack) {
        // Both ip look-ups use the same callback type; its onSuccess receives text, not a bean.
        remote.loadIPV4(callBack);
    }

    @Override
    public void loadIPV6(Contract.GetDataJsonCallBack callBack) {
        remote.loadIPV6(callBack);
    }

    @Override
    public void loadInitBeforeData(Contract.GetInitBeforeDataCallBack callBack) {
        remote.loadInitBeforeData(callBack);
    }

    @Override
    public void loadInitData(Contract.GetInitCallBack callBack) {
        remote.loadInitData(callBack);
    }

    @Override
    public void loadLoginSwitch(String channelId, String siteId, Contract.GetLoginSwitchCallBack callBack) {
        remote.loadLoginSwitch(channelId, siteId, callBack);
    }

    @Override
    public void loadPersonalCenterConfig(Contract.GetPersonalCenterConfigCallback callback) {
        remote.loadPersonalCenterConfig(callback);
    }

    @Override
    public void loadRechargeRecord(String username, String uid, String appId, String startTime, String endTime, Contract.GetRechargeRecordCallBack callBack) {
        remote.loadRechargeRecord(username, uid, appId, startTime, endTime, callBack);
    }

    @Override
    public void loadUpdateData(Contract.GetUpdateDataCallBack callBack) {
        remote.loadUpdateData(callBack);
    }

    @Override
    public void loadUserOverview(Contract.GetUserOverviewCallback callback) {
        remote.loadUserOverview(callback);
    }

    @Override
    public void loadVipInfo(Contract.GetVipInfoCallBack callBack) {
        remote.loadVipInfo(callBack);
    }

    @Override
    public void loadVipRights(Contract.GetVipRightsCallBack callBack) {
        remote.loadVipRights(callBack);
    }

    @Override
    public void reportActivityPop(int popId, boolean isNoRemind, Contract.GetDataCommonCallBack callBack) {
        remote.reportActivityPop(popId, isNoRemind, callBack);
    }

    @Override
    public void reportInstall(Contract.GetInstallCallBack callBack) {
        remote.reportInstall(callBack);
    }

    @Override
    public void reportReadAnnouncement(String notice_ids, String uid, Contract.GetDataCommonCallBack callBack) {
        remote.reportReadAnnouncement(notice_ids, uid, callBack);
    }

    @Override
    public void reportSimulator(Contract.GetSimulatorCallBack callBack) {
        remote.reportSimulator(callBack);
    }

    @Override
    public void roleReport(String userid, String username, TWUserExtraData extraData, Contract.GetDataCommonCallBack callBack) {
        // extraData is forwarded as the same object, so the remote reads whatever it holds at that
        // moment.
        remote.roleReport(userid, username, extraData, callBack);
    }

    @Override
    public void sendVerifyCode(String username, String type, HashMap<String, String> paramsMap, Contract.GetDataCommonCallBack callBack) {
        remote.sendVerifyCode(username, type, paramsMap, callBack);
    }

    @Override
    public void uploadCloudBoxSymbol(String symbol, Contract.CloudBoxSymbolCallBack callBack) {
        // Like every other method here, this returns nothing; the result arrives only through the
        // callback.
        remote.uploadCloudBoxSymbol(symbol, callBack);
    }
}
