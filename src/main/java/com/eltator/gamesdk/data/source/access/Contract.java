/*
 * Groups the callback interfaces that the access requests report to. Most of them extend
 * DataNotAvailable and so share one failure method taking a code, a message and a request id.
 * LoginCallback and OnLoginConfirmCallback do not extend it; they declare their own onLoginFail,
 * which also carries the url and params. GetDeviceAccountCallback adds no success method of its
 * own.
 */
package com.eltator.gamesdk.data.source.access;

import com.eltator.gamesdk.net.model.AccountFilterBean;
import com.eltator.gamesdk.net.model.BaseDataV2;
import com.eltator.gamesdk.net.model.CheckAccountHasPhoneBean;
import com.eltator.gamesdk.net.model.FastRegisterBean;
import com.eltator.gamesdk.net.model.FcmBean;
import com.eltator.gamesdk.net.model.GetTokenResult;
import com.eltator.gamesdk.net.model.LoginInfoBean;
import com.eltator.gamesdk.net.model.RegisterBean;

/**
 * Callbacks of the access (account) requests. onDataNotAvailable carries the error code (HTTP
 * status / 400 for a transport failure, the server's error_code otherwise), the message and the
 * request id.
 */
public interface Contract {

    interface DataNotAvailable {
        /**
         * An implementer has to handle this failure path even when it cares only about success.
         */
        void onDataNotAvailable(int code, String message, String requestId);
    }

    interface GetAccessCallback extends DataNotAvailable {
        /**
         * Receives the generated account returned by loadRandomAccount.
         */
        void onRandomAccessLoaded(FastRegisterBean fastRegisterBean);
    }

    /** Accounts known on this device. */
    interface GetDeviceAccountCallback extends DataNotAvailable {
    }

    /**
     * Used by every login request. It stands apart from DataNotAvailable so that a failure also
     * carries the request url and params.
     */
    interface LoginCallback {
        void onLoginSuccess(LoginInfoBean loginInfoBean);

        void onLoginFail(int code, String message, String url, String params, String requestId);
    }

    interface OnAccountFilterCallback extends DataNotAvailable {
        void onFilterSuccess(AccountFilterBean accountFilterBean);
    }

    interface OnBindPhoneCallback extends DataNotAvailable {
        void onBindPhoneSuccess(BaseDataV2 baseDataV2);
    }

    interface OnCheckAccountHasPhone extends DataNotAvailable {
        void onCheckResult(CheckAccountHasPhoneBean checkAccountHasPhoneBean);
    }

    interface OnCommonCallback extends DataNotAvailable {
        void onRequestSuccess(BaseDataV2 baseDataV2);
    }

    interface OnFcmCallback extends DataNotAvailable {
        void onFcmSuccess(FcmBean fcmBean);
    }

    /**
     * A reply ends in one of three ways: success, ordinary failure, or a special code that needs a
     * further verification step.
     */
    interface OnLoginConfirmCallback {
        void onLoginSuccess(GetTokenResult getTokenResult);

        void onLoginFail(int code, String message, String url, String params, String requestId);

        /** A reply whose error code is one of AccessRepository.getLoginVerifySpecialErrorCode(). */
        void onErrorCodeHandle(GetTokenResult getTokenResult);
    }

    interface RegisterCallback extends DataNotAvailable {
        /**
         * Receives the bean that register produces; failures come through onDataNotAvailable.
         */
        void onRegistered(RegisterBean registerBean);
    }
}
