/*
 * Declares the business requests. Each is a void method reporting through a callback type from the
 * business Contract rather than returning a value. BusinessRepository implements this interface by
 * forwarding each call to another BusinessDataSource, so both have to change together when a
 * request is added.
 */
package com.eltator.gamesdk.data.source.business;

import com.eltator.game.sdk.TWUserExtraData;

import java.util.HashMap;
import java.util.Map;

/**
 * Business requests: domains, init, invite codes, announcements, reports, personal centre.
 */
public interface BusinessDataSource {

    void checkRequestBindPhone(String money, String orderId, Contract.GetBindPhoneCallBack callBack);

    /**
     * checkVerifyCode and sendVerifyCode both take a type string and a map of extra fields. The
     * map is declared as HashMap rather than Map, so callers must pass a HashMap.
     */
    void checkVerifyCode(String code, String type, HashMap<String, String> paramsMap, Contract.GetDataCommonCallBack callBack);

    void inviteCodeCheck(Contract.GetInviteCodeCheckCallBack callBack);

    void inviteCodeToToken(String inviteCode, Contract.GetInviteCodeToTokenCallBack callBack);

    void loadActivityPop(Contract.GetActivityPopCallBack callBack);

    /**
     * page and pageSize are passed through unchanged; no range is enforced at this level.
     */
    void loadAnnouncement(int page, int pageSize, Contract.GetAnnouncementListCallback callback);

    /**
     * Unlike the verify-code methods, this one accepts any Map.
     */
    void loadAnnouncementDialog(int showType, Map<String, String> params, Contract.GetAnnouncementDialogCallback callback);

    void loadDomainData(Contract.GetDomainDataCallBack callBack);

    /**
     * loadIPV4 and loadIPV6 share GetDataJsonCallBack, which hands back raw text rather than a
     * parsed bean.
     */
    void loadIPV4(Contract.GetDataJsonCallBack callBack);

    void loadIPV6(Contract.GetDataJsonCallBack callBack);

    void loadInitBeforeData(Contract.GetInitBeforeDataCallBack callBack);

    void loadInitData(Contract.GetInitCallBack callBack);

    void loadLoginSwitch(String channelId, String siteId, Contract.GetLoginSwitchCallBack callBack);

    void loadPersonalCenterConfig(Contract.GetPersonalCenterConfigCallback callback);

    /**
     * The start and end times are strings, and nothing at this level checks their format.
     */
    void loadRechargeRecord(String username, String uid, String appId, String startTime, String endTime, Contract.GetRechargeRecordCallBack callBack);

    void loadUpdateData(Contract.GetUpdateDataCallBack callBack);

    void loadUserOverview(Contract.GetUserOverviewCallback callback);

    void loadVipInfo(Contract.GetVipInfoCallBack callBack);

    void loadVipRights(Contract.GetVipRightsCallBack callBack);

    void reportActivityPop(int popId, boolean isNoRemind, Contract.GetDataCommonCallBack callBack);

    void reportInstall(Contract.GetInstallCallBack callBack);

    void reportReadAnnouncement(String notice_ids, String uid, Contract.GetDataCommonCallBack callBack);

    void reportSimulator(Contract.GetSimulatorCallBack callBack);

    /**
     * Sends the game's TWUserExtraData together with the user id and user name.
     */
    void roleReport(String userid, String username, TWUserExtraData extraData, Contract.GetDataCommonCallBack callBack);

    void sendVerifyCode(String username, String type, HashMap<String, String> paramsMap, Contract.GetDataCommonCallBack callBack);

    void uploadCloudBoxSymbol(String symbol, Contract.CloudBoxSymbolCallBack callBack);
}
