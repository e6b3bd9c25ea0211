/*
 * Keeps one process-wide instance, built lazily by provide() around an AccessService, and forwards
 * every account request unchanged to it. Besides forwarding, it owns the fixed set of
 * login-confirm error codes that callers test against to decide whether a reply belongs in
 * onErrorCodeHandle or in onLoginFail. Callers reach it only through provide(), and the remote
 * cannot be replaced after construction. No checks, caching, retries or thread switching are added
 * here, so when a callback runs, and on which thread, is up to the remote.
 */
package com.eltator.gamesdk.data.source.access;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Single access point for account requests; delegates to the remote {@link AccessService}.
 */
public final class AccessRepository implements AccessDataSource {

    /** Login confirm: the account must pass real-name authentication before entering the game. */
    public static final int CODE_LOGIN_NEED_REAL_NAME = 30050031;
    /** Login confirm: anti-addiction limit (minor outside the allowed play time). */
    public static final int CODE_LOGIN_ANTI_ADDICTION = 30050032;

    /**
     * This is volatile so that the double-checked locking in provide() hands other threads a fully
     * constructed repository.
     */
    private static volatile AccessRepository sInstance;

    /**
     * The single target of every request method; it is fixed in the constructor.
     */
    private final AccessDataSource remote;
    /**
     * Read-only after construction, so the set that callers compare against cannot drift at run
     * time.
     */
    private final Set<Integer> loginVerifySpecialErrorCode;

    private AccessRepository(AccessDataSource remote) {
        this.remote = remote;
        // A LinkedHashSet keeps insertion order, so iteration gives CODE_LOGIN_NEED_REAL_NAME
        // before CODE_LOGIN_ANTI_ADDICTION. A code added twice would collapse to one entry.
        Set<Integer> codes = new LinkedHashSet<>();
        codes.add(CODE_LOGIN_NEED_REAL_NAME);
        codes.add(CODE_LOGIN_ANTI_ADDICTION);
        // Once wrapped, any add or remove on the set throws UnsupportedOperationException.
        this.loginVerifySpecialErrorCode = Collections.unmodifiableSet(codes);
    }

    /**
     * The only way to obtain the repository, because the constructor is private.
     */
    public static AccessRepository provide() {
        // The first check runs without the lock, so calls made after the instance exists stay
        // cheap.
        if (sInstance == null) {
            synchronized (AccessRepository.class) {
                // The second check runs under the lock, so two threads that both saw null still
                // create only one repository.
                if (sInstance == null) {
                    sInstance = new AccessRepository(new AccessService());
                }
            }
        }
        // Every caller gets the same instance, and with it the same remote.
        return sInstance;
    }

    /**
     * Error codes of a login confirm that are not a plain failure: the reply goes to
     * Contract.OnLoginConfirmCallback.onErrorCodeHandle so the caller can run the verification
     * step the code asks for.
     */
    public Set<Integer> getLoginVerifySpecialErrorCode() {
        // Returns the same unmodifiable set on every call. For example, contains(30050031) is true
        // and contains(0) is false.
        return loginVerifySpecialErrorCode;
    }

    @Override
    public void accountFcm(String idCard, String realName, Contract.OnFcmCallback callback) {
        // This method and every one below pass their arguments and callback straight to the remote
        // without any check, so null or empty values reach the remote as given.
        remote.accountFcm(idCard, realName, callback);
    }

    @Override
    public void accountUpgrade(String username, String uid, String newUsername, String newPassword, Contract.OnCommonCallback callback) {
        remote.accountUpgrade(username, uid, newUsername, newPassword, callback);
    }

    @Override
    public void bindPhone(String username, String phone, Contract.OnBindPhoneCallback callback) {
        remote.bindPhone(username, phone, callback);
    }

    @Override
    public void checkAccountHasPhone(String account, Contract.OnCheckAccountHasPhone callback) {
        remote.checkAccountHasPhone(account, callback);
    }

    @Override
    public void deleteAccount(String uid, String sessionId, Contract.OnCommonCallback callback) {
        remote.deleteAccount(uid, sessionId, callback);
    }

    @Override
    public void deleteAccount(String uid, String sessionId, String idCard, String realname, Contract.OnCommonCallback callback) {
        // This overload is kept apart so the id card number and real name reach the remote's
        // matching overload.
        remote.deleteAccount(uid, sessionId, idCard, realname, callback);
    }

    @Override
    public void filterAccountList(String userList, Contract.OnAccountFilterCallback callback) {
        remote.filterAccountList(userList, callback);
    }

    @Override
    public void loadDeviceAccount(Contract.GetDeviceAccountCallback callback) {
        remote.loadDeviceAccount(callback);
    }

    @Override
    public void loadLoginInfoData(String sessionid, Contract.LoginCallback callback) {
        remote.loadLoginInfoData(sessionid, callback);
    }

    @Override
    public void loadRandomAccount(Contract.GetAccessCallback callback) {
        remote.loadRandomAccount(callback);
    }

    @Override
    public void loginByAccount(String username, String password, Contract.LoginCallback callback) {
        remote.loginByAccount(username, password, callback);
    }

    @Override
    public void loginByAccount(String username, String password, HashMap<String, String> otherParams, Contract.LoginCallback callback) {
        // The extra params map is handed on as the same object; nothing is copied here.
        remote.loginByAccount(username, password, otherParams, callback);
    }

    @Override
    public void loginByOnceLogin(String processId, String token, String authCode, Contract.LoginCallback callback) {
        remote.loginByOnceLogin(processId, token, authCode, callback);
    }

    @Override
    public void loginByPhone(String phone, String code, Contract.LoginCallback callback) {
        remote.loginByPhone(phone, code, callback);
    }

    @Override
    public void loginChannelConfirm(String openid, String accessToken, String extension, Contract.OnLoginConfirmCallback callback) {
        remote.loginChannelConfirm(openid, accessToken, extension, callback);
    }

    @Override
    public void loginConfirm(String username, String sessionId, Contract.OnLoginConfirmCallback callback) {
        remote.loginConfirm(username, sessionId, callback);
    }

    @Override
    public void loginErrorSendVerifyCode(String username, Contract.OnCommonCallback callback) {
        remote.loginErrorSendVerifyCode(username, callback);
    }

    @Override
    public void modifyPassword(String username, String oldPassword, String newPassword, Contract.OnCommonCallback callback) {
        remote.modifyPassword(username, oldPassword, newPassword, callback);
    }

    @Override
    public void register(String username, String password, Contract.RegisterCallback callback) {
        remote.register(username, password, callback);
    }

    @Override
    public void resetPassword(String sessionId, String password, Contract.OnCommonCallback callback) {
        remote.resetPassword(sessionId, password, callback);
    }

    @Override
    public void resetSendCode(String username, Contract.OnCommonCallback callback) {
        remote.resetSendCode(username, callback);
    }

    @Override
    public void resetVerifyCode(String code, String sessionId, Contract.OnCommonCallback callback) {
        remote.resetVerifyCode(code, sessionId, callback);
    }

    @Override
    public void sdkLogout(String sessionId, Contract.OnCommonCallback callback) {
        // Only the session id is forwarded. No local login state is cleared in this class.
        remote.sdkLogout(sessionId, callback);
    }

    @Override
    public void thirdLogin(String mtype, HashMap<String, String> params, Contract.LoginCallback callback) {
        remote.thirdLogin(mtype, params, callback);
    }

    @Override
    public void weChatLogin(String weChatAppId, String code, Contract.LoginCallback callback) {
        // Like every other method here, this one returns nothing and adds nothing; the outcome
        // comes only through the callback.
        remote.weChatLogin(weChatAppId, code, callback);
    }
}
