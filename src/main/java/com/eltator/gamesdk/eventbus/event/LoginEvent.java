package com.eltator.gamesdk.eventbus.event;

/**
 * Posted on the EventBus by the login screens to move the login dialog to its next step; the
 * login dialog receives it in onEventMainThread(LoginEvent). The type says which step, the data
 * carries what that step needs (an account name, or a JSON string):
 * {@link #TYPE_REGISTER_SUCCESS} (1) a registration finished; {@link #TYPE_ACCOUNT_VERIFIED} (17)
 * the account step of "forgot password" passed, data = JSON with the account and its bound phone;
 * {@link #TYPE_PHONE_VERIFIED} (18) the phone code was accepted, data = JSON for the new-password
 * step; {@link #TYPE_ACCOUNT_WITHOUT_PHONE} (20) the account has no bound phone, data = the account;
 * {@link #TYPE_WECHAT_AUTH_CODE} (30) the WeChat sign-in helper's answer, data = JSON with "wx_appid"
 * and "code".
 */
public class LoginEvent {

    public static final int TYPE_REGISTER_SUCCESS = 1;
    public static final int TYPE_ACCOUNT_VERIFIED = 17;
    public static final int TYPE_PHONE_VERIFIED = 18;
    public static final int TYPE_ACCOUNT_WITHOUT_PHONE = 20;
    public static final int TYPE_WECHAT_AUTH_CODE = 30;

    private final String data;
    private final int type;

    public LoginEvent(String data, int type) {
        this.data = data;
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return "LoginEvent{type=" + type + ", data=" + data + "}";
    }
}
