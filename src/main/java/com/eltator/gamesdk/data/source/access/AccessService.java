package com.eltator.gamesdk.data.source.access;

import android.text.TextUtils;

import com.eltator.gamesdk.net.http.BaseCallback;
import com.eltator.gamesdk.net.http.PostFormV2Builder;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.AccountFilterBean;
import com.eltator.gamesdk.net.model.BaseDataV2;
import com.eltator.gamesdk.net.model.CheckAccountHasPhoneBean;
import com.eltator.gamesdk.net.model.FastRegisterBean;
import com.eltator.gamesdk.net.model.FcmBean;
import com.eltator.gamesdk.net.model.GetTokenResult;
import com.eltator.gamesdk.net.model.LoginInfoBean;
import com.eltator.gamesdk.net.model.RegisterBean;
import com.eltator.gamesdk.net.service.BaseService;
import com.eltator.gamesdk.status.TwBaseInfo;

import java.util.HashMap;

/**
 * <p>描述：认证服务</p>
 * 功能：用户登录，账号注册等等<br>
 */
public final class AccessService implements AccessDataSource {

    /**
     * Submits real-name data as id_card and truename. onFcmSuccess receives the parsed FcmBean
     * only when its error code is 0.
     */
    @Override
    public void accountFcm(String idCard, String realName, Contract.OnFcmCallback callback) {
        TwHttpUtils.getInstance().postV2().setEncrypt(true)
                .url(BaseService.API_USER_FCM())
                .addParams("id_card", idCard)
                .addParams("truename", realName).build()
                .execute(new BaseCallback<FcmBean>(FcmBean.class) {

                    // Failures reported by the HTTP layer arrive here with no bean. The code and
                    // message come from that layer, and requestId is read from the callback
                    // object, not from a response.
                    @Override
                    public void onError(int errorCode, String msg, String url, String params) {
                        callback.onDataNotAvailable(errorCode, msg, requestId);
                    }

                    @Override
                    public void onNext(FcmBean fcmBean) {
                        // A response that parsed but carries a nonzero code goes to the same
                        // onDataNotAvailable as a request failure. It uses the bean's code,
                        // message and request id instead of the HTTP layer's.
                        if (fcmBean.getErrorCode() == 0) {
                            callback.onFcmSuccess(fcmBean);
                        } else
                            callback.onDataNotAvailable(fcmBean.getErrorCode(), fcmBean.getErrorMessage(), fcmBean.getRequestId());

                    }
                });
    }

    /**
     * Sends the current user_name and uid together with new_uname and new_password in one request.
     * On code 0 the raw BaseDataV2 is handed to onRequestSuccess.
     */
    @Override
    public void accountUpgrade(String username, String uid, String newUsername, String newPassword, Contract.OnCommonCallback callback) {
        TwHttpUtils.getInstance().postV2().setEncrypt(true)
                .url(BaseService.API_ACCOUNT_UPGRADE())
                .addParams("user_name", username)
                .addParams("uid", uid)
                .addParams("new_uname", newUsername)
                .addParams("new_password", newPassword)
                .build()
                .execute(new BaseCallback<BaseDataV2>(BaseDataV2.class) {

                    @Override
                    public void onError(int errorCode, String msg, String url, String params) {
                        callback.onDataNotAvailable(errorCode, msg, requestId);
                    }

                    @Override
                    public void onNext(BaseDataV2 baseDataV2) {
                        if (baseDataV2.getErrorCode() == 0) {
                            callback.onRequestSuccess(baseDataV2);
                        } else
                            callback.onDataNotAvailable(baseDataV2.getErrorCode(), baseDataV2.getErrorMessage(), baseDataV2.getRequestId());

                    }
                });
    }

    /**
     * Binds the phone to the given username. Only a response with code 0 reaches
     * onBindPhoneSuccess; every other code, and any request failure, reaches onDataNotAvailable.
     */
    @Override
    public void bindPhone(String username, String phone, Contract.OnBindPhoneCallback callback) {
        TwHttpUtils.getInstance().postV2().setEncrypt(true)
                .url(BaseService.API_BIND_PHONE())
                .addParams("username", username)
                .addParams("phone", phone)
                .build()
                .execute(new BaseCallback<BaseDataV2>(BaseDataV2.class) {
                    @Override
                    public void onError(int errorCode, String msg, String url, String params) {
                        callback.onDataNotAvailable(errorCode, msg, requestId);
                    }

                    @Override
                    public void onNext(BaseDataV2 baseDataV2) {
                        if (baseDataV2.getErrorCode() == 0) {
                            callback.onBindPhoneSuccess(baseDataV2);
                        } else
                            callback.onDataNotAvailable(baseDataV2.getErrorCode(), baseDataV2.getErrorMessage(), baseDataV2.getRequestId());

                    }
                });
    }

    /**
     * Sends only user_name. The answer is carried in the CheckAccountHasPhoneBean that the
     * listener reads in onCheckResult.
     */
    @Override
    public void checkAccountHasPhone(String account, Contract.OnCheckAccountHasPhone callback) {
        TwHttpUtils.getInstance().postV2().setEncrypt(true)
                .url(BaseService.API_CHECK_ACCOUNT_HAS_PHONE())
                .addParams("user_name", account)
                .build()
                .execute(new BaseCallback<CheckAccountHasPhoneBean>(CheckAccountHasPhoneBean.class) {
                    @Override
                    public void onError(int errorCode, String msg, String url, String params) {
                        callback.onDataNotAvailable(errorCode, msg, requestId);
                    }

                    @Override
                    public void onNext(CheckAccountHasPhoneBean checkAccountHasPhoneBean) {
                        // A nonzero code never reaches onCheckResult. It is reported as a failed
                        // query through onDataNotAvailable, not as an answer about the phone.
                        if (checkAccountHasPhoneBean.getErrorCode() == 0) {
                            callback.onCheckResult(checkAccountHasPhoneBean);
                        } else
                            callback.onDataNotAvailable(checkAccountHasPhoneBean.getErrorCode()
                                    , checkAccountHasPhoneBean.getErrorMessage(), checkAccountHasPhoneBean.getRequestId());

                    }
                });
    }

    /**
     * Deletion by uid and sessionid, sent to API_DELETE_ACCOUNT. The overload below adds identity
     * fields and targets a different endpoint, but it reports results in exactly the same way.
     */
    @Override
    public void deleteAccount(String uid, String sessionId, Contract.OnCommonCallback callback) {
        TwHttpUtils.getInstance().postV2().setEncrypt(true)
                .url(BaseService.API_DELETE_ACCOUNT())
                .addParams("uid", uid)
                .addParams("sessionid", sessionId)
                .build()
                .execute(new BaseCallback<BaseDataV2>(BaseDataV2.class) {

                    @Override
                    public void onError(int errorCode, String msg, String url, String params) {
                        callback.onDataNotAvailable(errorCode, msg, requestId);
                    }

                    @Override
                    public void onNext(BaseDataV2 baseDataV2) {
                        if (baseDataV2.getErrorCode() == 0) {
                            callback.onRequestSuccess(baseDataV2);
                        } else
                            callback.onDataNotAvailable(baseDataV2.getErrorCode(), baseDataV2.getErrorMessage(), baseDataV2.getRequestId());

                    }
                });
    }

    /**
     * Sends the same uid and sessionid plus id_card and truename to API_DELETE_ACCOUNT_V2. The
     * caller picks the overload, and with it the endpoint, by whether identity data is passed.
     */
    @Override
    public void deleteAccount(String uid, String sessionId, String idCard, String realname, Contract.OnCommonCallback callback) {
        TwHttpUtils.getInstance().postV2().setEncrypt(true)
                .url(BaseService.API_DELETE_ACCOUNT_V2())
                .addParams("uid", uid)
                .addParams("sessionid", sessionId)
                .addParams("id_card", idCard)
                .addParams("truename", realname)
                .build()
                .execute(new BaseCallback<BaseDataV2>(BaseDataV2.class) {

                    @Override
                    public void onError(int errorCode, String msg, String url, String params) {
                        callback.onDataNotAvailable(errorCode, msg, requestId);
                    }

                    @Override
                    public void onNext(BaseDataV2 baseDataV2) {
                        if (baseDataV2.getErrorCode() == 0) {
                            callback.onRequestSuccess(baseDataV2);
                        } else
                            callback.onDataNotAvailable(baseDataV2.getErrorCode(), baseDataV2.getErrorMessage(), baseDataV2.getRequestId());

                    }
                });
    }

    /**
     * userList is sent as one form field exactly as the caller formatted it. No splitting or
     * encoding happens in this method.
     */
    @Override
    public void filterAccountList(String userList, Contract.OnAccountFilterCallback callback) {
        TwHttpUtils.getInstance().postV2().url(BaseService.API_ACCOUNT_FILTER())
                .setEncrypt(true)
                .addParams("userList", userList)
                .build()
                .execute(new BaseCallback<AccountFilterBean>(AccountFilterBean.class) {
                    @Override
                    public void onError(int errorCode, String msg, String url, String params) {
                        callback.onDataNotAvailable(errorCode, msg, requestId);
                    }

                    // No error code check is made here. Every parsed AccountFilterBean, including
                    // one with a nonzero code, is passed to onFilterSuccess, so any such check
                    // belongs to the listener.
                    @Override
                    public void onNext(AccountFilterBean accountFilterBean) {
                        callback.onFilterSuccess(accountFilterBean);
                    }
                });
    }

    @Override
    public void loadDeviceAccount(Contract.GetDeviceAccountCallback callback) {
    }

    /**
     * Fetches login info for the current session. The outcome is reported through the
     * LoginCallback pair onLoginSuccess and onLoginFail rather than onDataNotAvailable.
     */
    @Override
    public void loadLoginInfoData(String sessionid, Contract.LoginCallback callback) {
        // The session id sent is read from TwBaseInfo.gSessionObj at the moment the request is
        // built. That object must already be set; a null gSessionObj throws before any request
        // starts.
        TwHttpUtils.getInstance().postV2().setEncrypt(true)
                .url(BaseService.API_GET_LOGIN_INFO())
                .addParams("sessionid", TwBaseInfo.gSessionObj.getSessionid())
                .build()
                .execute(new BaseCallback<LoginInfoBean>(LoginInfoBean.class) {

                    // Login-style callbacks also receive the url and the encoded params of the
                    // failed request, which the listener can log or show.
                    @Override
                    public void onError(int errorCode, String msg, String url, String params) {
                        callback.onLoginFail(errorCode, msg, url, params, requestId);
                    }

                    @Override
                    public void onNext(LoginInfoBean loginInfoBean) {
                        // Server-side failures call onLoginFail with empty strings for url and
                        // params. Only request-level failures carry real values, which is how a
                        // listener can tell the two kinds apart.
                        if (loginInfoBean.getErrorCode() == 0) {
                            callback.onLoginSuccess(loginInfoBean);
                        } else
                            callback.onLoginFail(loginInfoBean.getErrorCode(), loginInfoBean.getErrorMessage(), "", "", loginInfoBean.getRequestId());

                    }
                });
    }

    /**
     * Fast registration adds no form fields of its own. The generated account comes back in the
     * FastRegisterBean handed to onRandomAccessLoaded when the code is 0.
     */
    @Override
    public void loadRandomAccount(Contract.GetAccessCallback callback) {
        TwHttpUtils.getInstance().postV2().setEncrypt(true)
                .url(BaseService.API_FAST_REGISTER()).build()
                .execute(new BaseCallback<FastRegisterBean>(FastRegisterBean.class) {

                    @Override
                    public void onError(int errorCode, String msg, String url, String params) {
                        callback.onDataNotAvailable(errorCode, msg, requestId);
                    }

                    @Override
                    public void onNext(FastRegisterBean fastRegisterBean) {
                        // Any nonzero code is treated as a failure and routed to
                        // onDataNotAvailable with the bean's values.
                        if (fastRegisterBean.getErrorCode() == 0) {
                            callback.onRandomAccessLoaded(fastRegisterBean);
                        } else
                            callback.onDataNotAvailable(fastRegisterBean.getErrorCode(), fastRegisterBean.getErrorMessage(), fastRegisterBean.getRequestId());

                    }
                });
    }

    /**
     * Password login. password must be non-null, because its length() is read while the request is
     * built. The check looks only at length, so any 32-character password is sent as type 2
     * whatever its content. r_p is always "1".
     */
    @Override
    public void loginByAccount(String username, String password, Contract.LoginCallback callback) {
        TwHttpUtils.getInstance().postV2().setEncrypt(true)
                .url(BaseService.API_ACCOUNT_LOGIN())
                .addParams("uname", username)
                .addParams("pwd", password)
                .addParams("type", String.valueOf(password.length() == 32 ? 2 : 1)) // 32位密码传2，否则传1
                .addParams("r_p", "1")
                .build()
                .execute(new BaseCallback<LoginInfoBean>(LoginInfoBean.class) {
                    // Request-level failures keep the real url and params, unlike the server-side
                    // failures below.
                    @Override
                    public void onError(int errorCode, String msg, String url, String params) {
                        callback.onLoginFail(errorCode, msg, url, params, requestId);
                    }

                    // Both accepted codes reach onLoginSuccess with the bean unchanged. A listener
                    // that must tell them apart has to read getErrorCode() itself.
                    @Override
                    public void onNext(LoginInfoBean loginInfoBean) {
                        // 错误码30050020也按成功回调处理
                        if (loginInfoBean.getErrorCode() == 0 || loginInfoBean.getErrorCode() == 30050020) {
                            callback.onLoginSuccess(loginInfoBean);
                        } else {
                            // Every other nonzero code fails, with empty url and params, as in the
                            // other login methods.
                            callback.onLoginFail(loginInfoBean.getErrorCode(), loginInfoBean.getErrorMessage(), "", "", loginInfoBean.getRequestId());

                        }

                    }
                });
    }

    /**
     * Password login with extra form fields. A null or empty map delegates to the three-argument
     * version, so both paths build the same request in that case.
     */
    @Override
    public void loginByAccount(String username, String password, HashMap<String, String> otherParams, Contract.LoginCallback callback) {
        if (otherParams == null || otherParams.size() == 0) {
            // Delegating here keeps the no-extras case identical to the plain overload, including
            // its 30050020 handling.
            loginByAccount(username, password, callback);
        } else {
            // The fixed fields are added first, with the same type rule and r_p value as the
            // three-argument version. Keep the two in step when changing either one.
            PostFormV2Builder builder = TwHttpUtils.getInstance().postV2().setEncrypt(true)
                    .url(BaseService.API_ACCOUNT_LOGIN())
                    .addParams("uname", username)
                    .addParams("pwd", password)
                    .addParams("type", String.valueOf(password.length() == 32 ? 2 : 1)) // 32位密码传2，否则传1
                    .addParams("r_p", "1");
            // HashMap iteration order is unspecified, so the extras are appended in no fixed
            // order. A key such as "pwd" is added again after the fixed field, and the effect of
            // that depends on PostFormV2Builder.
            for (String key : otherParams.keySet()) {
                builder.addParams(key, otherParams.get(key));
            }
            // Response handling matches the three-argument version exactly, including accepting
            // 30050020 as success. Any change to the accepted codes must be made in both places.
            builder.build().execute(new BaseCallback<LoginInfoBean>(LoginInfoBean.class) {
                @Override
                public void onError(int errorCode, String msg, String url, String params) {
                    callback.onLoginFail(errorCode, msg, url, params, requestId);
                }

                @Override
                public void onNext(LoginInfoBean loginInfoBean) {
                    // 错误码30050020也按成功回调处理
                    if (loginInfoBean.getErrorCode() == 0 || loginInfoBean.getErrorCode() == 30050020) {
                        callback.onLoginSuccess(loginInfoBean);
                    } else {
                        // Every other nonzero code ends in onLoginFail, with empty url and params.
                        callback.onLoginFail(loginInfoBean.getErrorCode(), loginInfoBean.getErrorMessage(), "", "", loginInfoBean.getRequestId());
                    }
                }
            });
        }
    }

    /**
     * One-time login sends process_id, token and authcode together. Unlike account login, only
     * code 0 counts as success here.
     */
    @Override
    public void loginByOnceLogin(String processId, String token, String authCode, Contract.LoginCallback callback) {
        TwHttpUtils.getInstance().postV2().url(BaseService.API_ONCE_LOGIN()).setEncrypt(true)
                .addParams("process_id", processId)
                .addParams("token", token)
                .addParams("authcode", authCode)
                .build()
                .execute(new BaseCallback<LoginInfoBean>(LoginInfoBean.class) {
                    @Override
                    public void onError(int errorCode, String msg, String url, String params) {
                        callback.onLoginFail(errorCode, msg, url, params, requestId);
                    }

                    @Override
                    public void onNext(LoginInfoBean loginInfoBean) {
                        // Any nonzero code, 30050020 included, becomes onLoginFail with empty url
                        // and params.
                        if (loginInfoBean.getErrorCode() == 0)
                            callback.onLoginSuccess(loginInfoBean);
                        else
                            callback.onLoginFail(loginInfoBean.getErrorCode(), loginInfoBean.getErrorMessage(), "", "", loginInfoBean.getRequestId());
                    }
                });
    }

    /**
     * Phone login with a verification code. The code is passed through as given, with no format
     * check in this method.
     */
    @Override
    public void loginByPhone(String phone, String code, Contract.LoginCallback callback) {
        TwHttpUtils.getInstance().postV2().setEncrypt(true)
                .url(BaseService.API_PHONE_LOGIN())
                .addParams("phone", phone)
                .addParams("code", code)
                .build()
                .execute(new BaseCallback<LoginInfoBean>(LoginInfoBean.class) {
                    @Override
                    public void onError(int errorCode, String msg, String url, String params) {
                        callback.onLoginFail(errorCode, msg, url, params, requestId);
                    }

                    @Override
                    public void onNext(LoginInfoBean loginInfoBean) {
                        // Only code 0 is success. Other codes fail through onLoginFail with empty
                        // url and params.
                        if (loginInfoBean.getErrorCode() == 0) {
                            callback.onLoginSuccess(loginInfoBean);
                        } else
                            callback.onLoginFail(loginInfoBean.getErrorCode(), loginInfoBean.getErrorMessage(), "", "", loginInfoBean.getRequestId());

                    }
                });
    }

    /**
     * Confirms a channel login by sending openid, access_token and extension. The response is
     * parsed as GetTokenResult, not LoginInfoBean.
     */
    @Override
    public void loginChannelConfirm(String openid, String accessToken, String extension, Contract.OnLoginConfirmCallback callback) {
        TwHttpUtils.getInstance().postV2().setEncrypt(true)
                .url(BaseService.API_LOGIN_CONFIRM_LIANYUN())
                .addParams("openid", openid)
                .addParams("access_token", accessToken)
                .addParams("extension", extension)
                .build()
                .execute(new BaseCallback<GetTokenResult>(GetTokenResult.class) {

                    @Override
                    public void onError(int errorCode, String msg, String url, String params) {
                        callback.onLoginFail(errorCode, msg, url, params, requestId);
                    }

                    @Override
                    public void onNext(GetTokenResult getTokenResult) {
                        // A nonzero code takes one of two routes. If it is in
                        // AccessRepository.provide().getLoginVerifySpecialErrorCode(),
                        // onErrorCodeHandle gets the whole GetTokenResult; otherwise it becomes a
                        // plain onLoginFail.
                        if (getTokenResult.getErrorCode() == 0) {
                            callback.onLoginSuccess(getTokenResult);
                        } else {
                            // The list is read when the response arrives, not when the request is
                            // sent. For example, if it holds 1001 and the server answers 1001,
                            // onErrorCodeHandle fires, while 1002 falls through to onLoginFail.
                            if (AccessRepository.provide().getLoginVerifySpecialErrorCode()
                                    .contains(getTokenResult.getErrorCode())) {
                                callback.onErrorCodeHandle(getTokenResult);
                            } else
                                callback.onLoginFail(getTokenResult.getErrorCode(), getTokenResult.getErrorMessage(),
                                        "", "", getTokenResult.getRequestId());
                        }
                    }
                });
    }

    /**
     * Confirms a login by sending user_name and sessionid to API_LOGIN_CONFIRM. Its error routing
     * is identical to loginChannelConfirm, so change both together.
     */
    @Override
    public void loginConfirm(String username, String sessionId, Contract.OnLoginConfirmCallback callback) {
        TwHttpUtils.getInstance().postV2().setEncrypt(true)
                .url(BaseService.API_LOGIN_CONFIRM())
                .addParams("user_name", username)
                .addParams("sessionid", sessionId)
                .build()
                .execute(new BaseCallback<GetTokenResult>(GetTokenResult.class) {

                    @Override
                    public void onError(int errorCode, String msg, String url, String params) {
                        callback.onLoginFail(errorCode, msg, url, params, requestId);
                    }

                    @Override
                    public void onNext(GetTokenResult getTokenResult) {
                        // Code 0 hands the GetTokenResult straight to onLoginSuccess. Nonzero
                        // codes are split by the special code list below.
                        if (getTokenResult.getErrorCode() == 0) {
                            callback.onLoginSuccess(getTokenResult);
                        } else {
                            // Codes in the special list reach onErrorCodeHandle with the full
                            // result. All others become onLoginFail with empty url and params.
                            if (AccessRepository.provide().getLoginVerifySpecialErrorCode()
                                    .contains(getTokenResult.getErrorCode())) {
                                callback.onErrorCodeHandle(getTokenResult);
                            } else
                                callback.onLoginFail(getTokenResult.getErrorCode(), getTokenResult.getErrorMessage(),
                                        "", "", getTokenResult.getRequestId());
                        }
                    }
                });
    }

    /**
     * Requests a verification code after a login error, keyed only by username.
     */
    @Override
    public void loginErrorSendVerifyCode(String username, Contract.OnCommonCallback callback) {
        TwHttpUtils.getInstance().postV2().url(BaseService.API_LOGIN_ERROR_GET_VERIFY_CODE())
                .setEncrypt(true)
                .addParams("type", "6")     // 固定传值为6
                .addParams("username", username)
                .build()
                .execute(new BaseCallback<BaseDataV2>(BaseDataV2.class) {
                    @Override
                    public void onError(int errorCode, String msg, String url, String params) {
                        callback.onDataNotAvailable(errorCode, msg, requestId);
                    }

                    @Override
                    public void onNext(BaseDataV2 baseDataV2) {
                        // The raw BaseDataV2 goes to onRequestSuccess on code 0. Any other code
                        // goes to onDataNotAvailable.
                        if (baseDataV2.getErrorCode() == 0) {
                            callback.onRequestSuccess(baseDataV2);
                        } else {
                            callback.onDataNotAvailable(baseDataV2.getErrorCode(), baseDataV2.getErrorMessage(), baseDataV2.getRequestId());
                        }

                    }
                });
    }

    /**
     * Always sends username and new_password. The old password is added only when one is given.
     */
    @Override
    public void modifyPassword(String username, String oldPassword, String newPassword, Contract.OnCommonCallback callback) {
        PostFormV2Builder builder = TwHttpUtils.getInstance().postV2().setEncrypt(true)
                .url(BaseService.API_MODIFY_PASSWORD())
                .addParams("username", username)
                .addParams("new_password", newPassword);

        // TextUtils.isEmpty is true for both null and "". Either one leaves out the password
        // field, so the server receives just username and new_password.
        if (!TextUtils.isEmpty(oldPassword)) {
            builder.addParams("password", oldPassword);     // 不需要验证旧密码的，不传原密码
        }
        // The builder is built only after the optional field is added. Adding fields after build()
        // would leave them out of this request.
        builder.build().execute(new BaseCallback<BaseDataV2>(BaseDataV2.class) {

            @Override
            public void onError(int errorCode, String msg, String url, String params) {
                callback.onDataNotAvailable(errorCode, msg, requestId);
            }

            @Override
            public void onNext(BaseDataV2 baseDataV2) {
                if (baseDataV2.getErrorCode() == 0) {
                    callback.onRequestSuccess(baseDataV2);
                } else
                    callback.onDataNotAvailable(baseDataV2.getErrorCode(), baseDataV2.getErrorMessage(), baseDataV2.getRequestId());

            }
        });
    }

    /**
     * Registration always sends email as an empty string and server_id as "1". Only uname and pwd
     * come from the caller.
     */
    @Override
    public void register(String username, String password, Contract.RegisterCallback callback) {
        TwHttpUtils.getInstance().postV2().setEncrypt(true)
                .url(BaseService.API_REGISTER())
                .addParams("uname", username)
                .addParams("pwd", password)
                .addParams("email", "")
                .addParams("server_id", "1")
                .build()
                .execute(new BaseCallback<RegisterBean>(RegisterBean.class) {

                    @Override
                    public void onError(int errorCode, String msg, String url, String params) {
                        callback.onDataNotAvailable(errorCode, msg, requestId);
                    }

                    @Override
                    public void onNext(RegisterBean registerBean) {
                        // The RegisterBean reaches onRegistered only on code 0. Any other code
                        // goes to onDataNotAvailable.
                        if (registerBean.getErrorCode() == 0) {
                            callback.onRegistered(registerBean);
                        } else
                            callback.onDataNotAvailable(registerBean.getErrorCode(), registerBean.getErrorMessage(), registerBean.getRequestId());

                    }
                });
    }

    /**
     * Sets a new password for the account behind sessionId. The old password is not required.
     */
    @Override
    public void resetPassword(String sessionId, String password, Contract.OnCommonCallback callback) {
        // This method does not itself enforce an order between resetSendCode, resetVerifyCode and
        // this call. Any ordering is up to the caller and the server.
        TwHttpUtils.getInstance().postV2().setEncrypt(true)
                .url(BaseService.API_RESET_PASSWORD())
                .addParams("sessionid", sessionId)
                .addParams("new_password", password).build()
                .execute(new BaseCallback<BaseDataV2>(BaseDataV2.class) {

                    @Override
                    public void onError(int errorCode, String msg, String url, String params) {
                        callback.onDataNotAvailable(errorCode, msg, requestId);
                    }

                    @Override
                    public void onNext(BaseDataV2 baseDataV2) {
                        // Success and failure are routed as in the other BaseDataV2 methods.
                        if (baseDataV2.getErrorCode() == 0) {
                            callback.onRequestSuccess(baseDataV2);
                        } else
                            callback.onDataNotAvailable(baseDataV2.getErrorCode(), baseDataV2.getErrorMessage(), baseDataV2.getRequestId());

                    }
                });
    }

    /**
     * Asks for a reset code, sending only username. The result is reported through
     * OnCommonCallback.
     */
    @Override
    public void resetSendCode(String username, Contract.OnCommonCallback callback) {
        TwHttpUtils.getInstance().postV2().setEncrypt(true)
                .url(BaseService.API_RESET_PASSWORD_SEND_CODE())
                .addParams("username", username)
                .build()
                .execute(new BaseCallback<BaseDataV2>(BaseDataV2.class) {

                    @Override
                    public void onError(int errorCode, String msg, String url, String params) {
                        callback.onDataNotAvailable(errorCode, msg, requestId);
                    }

                    @Override
                    public void onNext(BaseDataV2 baseDataV2) {
                        if (baseDataV2.getErrorCode() == 0) {
                            callback.onRequestSuccess(baseDataV2);
                        } else
                            callback.onDataNotAvailable(baseDataV2.getErrorCode(), baseDataV2.getErrorMessage(), baseDataV2.getRequestId());

                    }
                });
    }

    /**
     * Sends the received code with sessionid. Code 0 means the server accepted it.
     */
    @Override
    public void resetVerifyCode(String code, String sessionId, Contract.OnCommonCallback callback) {
        TwHttpUtils.getInstance().postV2().setEncrypt(true)
                .url(BaseService.API_RESET_PASSWORD_VERIFY_CODE())
                .addParams("code", code)
                .addParams("sessionid", sessionId)
                .build()
                .execute(new BaseCallback<BaseDataV2>(BaseDataV2.class) {

                    @Override
                    public void onError(int errorCode, String msg, String url, String params) {
                        callback.onDataNotAvailable(errorCode, msg, requestId);
                    }

                    @Override
                    public void onNext(BaseDataV2 baseDataV2) {
                        // A nonzero code, for example a rejected code, is reported through
                        // onDataNotAvailable with the server's message.
                        if (baseDataV2.getErrorCode() == 0) {
                            callback.onRequestSuccess(baseDataV2);
                        } else
                            callback.onDataNotAvailable(baseDataV2.getErrorCode(), baseDataV2.getErrorMessage(), baseDataV2.getRequestId());

                    }
                });
    }

    /**
     * Logs out the given session. Code 0 reaches onRequestSuccess and anything else reaches
     * onDataNotAvailable.
     */
    @Override
    public void sdkLogout(String sessionId, Contract.OnCommonCallback callback) {
        TwHttpUtils.getInstance().postV2().setEncrypt(true)
                .url(BaseService.API_ACCOUNT_LOGOUT())
                .addParams("sessionid", sessionId)
                .build()
                .execute(new BaseCallback<BaseDataV2>(BaseDataV2.class) {

                    @Override
                    public void onError(int errorCode, String msg, String url, String params) {
                        callback.onDataNotAvailable(errorCode, msg, requestId);
                    }

                    @Override
                    public void onNext(BaseDataV2 baseDataV2) {
                        if (baseDataV2.getErrorCode() == 0) {
                            callback.onRequestSuccess(baseDataV2);
                        } else
                            callback.onDataNotAvailable(baseDataV2.getErrorCode(), baseDataV2.getErrorMessage(), baseDataV2.getRequestId());

                    }
                });
    }

    /**
     * Third-party login. mtype is added first, then every entry of params; a null map sends only
     * mtype.
     */
    @Override
    public void thirdLogin(String mtype, HashMap<String, String> params, Contract.LoginCallback callback) {
        PostFormV2Builder builder = TwHttpUtils.getInstance().postV2()
                .url(BaseService.API_THIRD_LOGIN()).setEncrypt(true)
                .addParams("mtype", mtype);
        // The null check lets callers pass no extras. An empty map has the same effect, because
        // the loop simply does not run.
        if (params != null) {
            for (String key : params.keySet()) {
                builder.addParams(key, params.get(key));
            }
        }
        builder.build().execute(new BaseCallback<LoginInfoBean>(LoginInfoBean.class) {

            // Inside this method, params is the String parameter of onError and hides the HashMap
            // of thirdLogin, so the map cannot be reached by that name here.
            @Override
            public void onError(int errorCode, String msg, String url, String params) {
                callback.onLoginFail(errorCode, msg, url, params, requestId);
            }

            @Override
            public void onNext(LoginInfoBean loginInfoBean) {
                // Only code 0 is success. Other codes fail with empty url and params.
                if (loginInfoBean.getErrorCode() == 0) {
                    callback.onLoginSuccess(loginInfoBean);
                } else
                    callback.onLoginFail(loginInfoBean.getErrorCode(), loginInfoBean.getErrorMessage(), "", "", loginInfoBean.getRequestId());

            }
        });
    }

    /**
     * WeChat login sends wx_appid and the code as received. Results are reported like every other
     * LoginCallback method.
     */
    @Override
    public void weChatLogin(String weChatAppId, String code, Contract.LoginCallback callback) {
        TwHttpUtils.getInstance().postV2().setEncrypt(true)
                .url(BaseService.API_WECHAT_LOGIN())
                .addParams("wx_appid", weChatAppId)
                .addParams("code", code)
                .build()
                .execute(new BaseCallback<LoginInfoBean>(LoginInfoBean.class) {
                    @Override
                    public void onError(int errorCode, String msg, String url, String params) {
                        callback.onLoginFail(errorCode, msg, url, params, requestId);
                    }

                    @Override
                    public void onNext(LoginInfoBean loginInfoBean) {
                        // Code 0 hands the LoginInfoBean to onLoginSuccess. Any other code ends in
                        // onLoginFail.
                        if (loginInfoBean.getErrorCode() == 0) {
                            callback.onLoginSuccess(loginInfoBean);
                        } else
                            callback.onLoginFail(loginInfoBean.getErrorCode(), loginInfoBean.getErrorMessage(), "", "", loginInfoBean.getRequestId());

                    }
                });
    }
}
