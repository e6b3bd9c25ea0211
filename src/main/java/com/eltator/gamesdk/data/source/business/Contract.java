/*
 * Defines one callback interface for each kind of business reply. Every one extends
 * DataNotAvailable, so failure handling is the same three-argument method throughout. Each
 * interface adds one success method that takes the parsed bean for its request, except
 * GetDataJsonCallBack, whose success method receives a String. Several requests share
 * GetDataCommonCallBack with a BaseDataV2 result, so that callback cannot tell which request it is
 * answering unless the caller uses a separate instance for each request.
 */
package com.eltator.gamesdk.data.source.business;

import com.eltator.gamesdk.net.model.ActivityPopBean;
import com.eltator.gamesdk.net.model.AnnouncementBean;
import com.eltator.gamesdk.net.model.AnnouncementListBean;
import com.eltator.gamesdk.net.model.BackupDomainUrlBean;
import com.eltator.gamesdk.net.model.BaseDataV2;
import com.eltator.gamesdk.net.model.BoxSymbolBean;
import com.eltator.gamesdk.net.model.CheckBindPhoneBean;
import com.eltator.gamesdk.net.model.InitBean;
import com.eltator.gamesdk.net.model.InitBeforeBean;
import com.eltator.gamesdk.net.model.InviteCodeCheckBean;
import com.eltator.gamesdk.net.model.InviteCodeTokenBean;
import com.eltator.gamesdk.net.model.PayRecordBean;
import com.eltator.gamesdk.net.model.PersonalCenterConfig;
import com.eltator.gamesdk.net.model.SwitchPlatformBean;
import com.eltator.gamesdk.net.model.UserOverviewBean;
import com.eltator.gamesdk.net.model.VersionUpdateBean;
import com.eltator.gamesdk.net.model.VipInfoBean;
import com.eltator.gamesdk.net.model.VipRightsBean;

/**
 * Callbacks of the business requests (init, announcements, reports, personal centre). Every
 * failure arrives at onDataNotAvailable(code, message, requestId).
 */
public interface Contract {

    interface DataNotAvailable {
        /**
         * Because every callback here extends this interface, even a listener that only wants
         * success has to implement this method.
         */
        void onDataNotAvailable(int code, String message, String requestId);
    }

    interface CloudBoxSymbolCallBack extends DataNotAvailable {
        /**
         * This is the answer to uploadCloudBoxSymbol.
         */
        void onSuccess(BoxSymbolBean boxSymbolBean);
    }

    interface GetActivityPopCallBack extends DataNotAvailable {
        /**
         * Receives the pop-up data loaded by loadActivityPop.
         */
        void onActivityPopSuccess(ActivityPopBean activityPopBean);
    }

    interface GetAnnouncementDialogCallback extends DataNotAvailable {
        /**
         * The answer to loadAnnouncementDialog, which is called with a show type and a params map.
         */
        void onAnnouncementDialogSuccess(AnnouncementBean announcementBean);
    }

    interface GetAnnouncementListCallback extends DataNotAvailable {
        /**
         * A single page of announcements, as asked for by the page and pageSize arguments of
         * loadAnnouncement.
         */
        void onAnnouncementListLoad(AnnouncementListBean announcementListBean);
    }

    interface GetBindPhoneCallBack extends DataNotAvailable {
        /**
         * The answer to checkRequestBindPhone, which is asked with an amount and an order id.
         */
        void onBindPhoneData(CheckBindPhoneBean checkBindPhoneBean);
    }

    /**
     * This type is shared by five requests: checkVerifyCode, sendVerifyCode, reportActivityPop,
     * reportReadAnnouncement and roleReport.
     */
    interface GetDataCommonCallBack extends DataNotAvailable {
        void onSuccess(BaseDataV2 dataV2);
    }

    /** A raw text reply (the public ip look-ups); called on the worker thread. */
    interface GetDataJsonCallBack extends DataNotAvailable {
        /**
         * It has the same name as GetDataCommonCallBack's onSuccess but takes a String, so a class
         * implementing both needs both overloads.
         */
        void onSuccess(String json);
    }

    interface GetDomainDataCallBack extends DataNotAvailable {
        void onLoadDomainDataSuccess(BackupDomainUrlBean backupDomainUrlBean);
    }

    interface GetInitBeforeDataCallBack extends DataNotAvailable {
        void onInitBeforeDataLoad(InitBeforeBean initBeforeBean);
    }

    interface GetInitCallBack extends DataNotAvailable {
        void onInitSuccess(InitBean initBean);
    }

    interface GetInstallCallBack extends DataNotAvailable {
        /**
         * reportInstall and reportSimulator each have their own interface, even though both
         * receive a BaseDataV2.
         */
        void onInstallSuccess(BaseDataV2 dataV2);
    }

    interface GetInviteCodeCheckCallBack extends DataNotAvailable {
        void onInviteCodeCheckSuccess(InviteCodeCheckBean inviteCodeCheckBean);
    }

    interface GetInviteCodeToTokenCallBack extends DataNotAvailable {
        void onInviteCodeToTokenSuccess(InviteCodeTokenBean inviteCodeTokenBean);
    }

    interface GetLoginSwitchCallBack extends DataNotAvailable {
        /**
         * The answer to loadLoginSwitch for the given channel id and site id.
         */
        void onLoginSwitch(SwitchPlatformBean switchPlatformBean);
    }

    interface GetPersonalCenterConfigCallback extends DataNotAvailable {
        void onPersonalCenterConfigSuccess(PersonalCenterConfig config);
    }

    interface GetRechargeRecordCallBack extends DataNotAvailable {
        /**
         * Recharge records for the user, app and time range passed to loadRechargeRecord.
         */
        void onRechargeRecordLoad(PayRecordBean payRecordBean);
    }

    interface GetSimulatorCallBack extends DataNotAvailable {
        void onReportSuccess(BaseDataV2 dataV2);
    }

    interface GetUpdateDataCallBack extends DataNotAvailable {
        /**
         * The answer to loadUpdateData.
         */
        void onUpdateDataSuccess(VersionUpdateBean bean);
    }

    interface GetUserOverviewCallback extends DataNotAvailable {
        void onUserOverviewSuccess(UserOverviewBean userOverviewBean);
    }

    interface GetVipInfoCallBack extends DataNotAvailable {
        void onVipInfoSuccess(VipInfoBean vipInfoBean);
    }

    interface GetVipRightsCallBack extends DataNotAvailable {
        /**
         * The answer to loadVipRights, which takes no arguments besides the callback.
         */
        void onVipRights(VipRightsBean vipRightsBean);
    }
}
