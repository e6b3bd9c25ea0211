/*
 * Declares the account requests. Each is a void method that hands its outcome to a callback type
 * from the access Contract rather than returning it, so a caller always has to supply a callback
 * and gets the reply later. AccessRepository implements this interface by forwarding each call to
 * another AccessDataSource, so a request added here has to be added in both places.
 */
package com.eltator.gamesdk.data.source.access;

import java.util.HashMap;

/**
 * Account requests: login, register, password, phone binding, real-name check, logout.
 */
public interface AccessDataSource {

    /**
     * Success comes back as an FcmBean. Failures reach the same callback through
     * onDataNotAvailable.
     */
    void accountFcm(String idCard, String realName, Contract.OnFcmCallback callback);

    void accountUpgrade(String username, String uid, String newUsername, String newPassword, Contract.OnCommonCallback callback);

    void bindPhone(String username, String phone, Contract.OnBindPhoneCallback callback);

    void checkAccountHasPhone(String account, Contract.OnCheckAccountHasPhone callback);

    void deleteAccount(String uid, String sessionId, Contract.OnCommonCallback callback);

    /**
     * This overload of deleteAccount also carries an id card number and a real name. Both
     * overloads report through OnCommonCallback.
     */
    void deleteAccount(String uid, String sessionId, String idCard, String realname, Contract.OnCommonCallback callback);

    void filterAccountList(String userList, Contract.OnAccountFilterCallback callback);

    void loadDeviceAccount(Contract.GetDeviceAccountCallback callback);

    /**
     * The login-style methods take LoginCallback, which does not extend DataNotAvailable. Their
     * failures arrive at onLoginFail, which also gets the url and params.
     */
    void loadLoginInfoData(String sessionid, Contract.LoginCallback callback);

    void loadRandomAccount(Contract.GetAccessCallback callback);

    void loginByAccount(String username, String password, Contract.LoginCallback callback);

    /**
     * This is the same request as the three-argument loginByAccount, plus a map of extra request
     * fields.
     */
    void loginByAccount(String username, String password, HashMap<String, String> otherParams, Contract.LoginCallback callback);

    void loginByOnceLogin(String processId, String token, String authCode, Contract.LoginCallback callback);

    void loginByPhone(String phone, String code, Contract.LoginCallback callback);

    /**
     * Both confirm methods use OnLoginConfirmCallback, so a reply can end in success, in an
     * ordinary failure or in onErrorCodeHandle.
     */
    void loginChannelConfirm(String openid, String accessToken, String extension, Contract.OnLoginConfirmCallback callback);

    void loginConfirm(String username, String sessionId, Contract.OnLoginConfirmCallback callback);

    void loginErrorSendVerifyCode(String username, Contract.OnCommonCallback callback);

    void modifyPassword(String username, String oldPassword, String newPassword, Contract.OnCommonCallback callback);

    void register(String username, String password, Contract.RegisterCallback callback);

    void resetPassword(String sessionId, String password, Contract.OnCommonCallback callback);

    void resetSendCode(String username, Contract.OnCommonCallback callback);

    void resetVerifyCode(String code, String sessionId, Contract.OnCommonCallback callback);

    void sdkLogout(String sessionId, Contract.OnCommonCallback callback);

    /**
     * mtype is passed on as it stands; params holds the fields of that login.
     */
    void thirdLogin(String mtype, HashMap<String, String> params, Contract.LoginCallback callback);

    void weChatLogin(String weChatAppId, String code, Contract.LoginCallback callback);
}
