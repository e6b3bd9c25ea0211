package com.eltator.stub.server;

import static com.eltator.stub.server.SdkStubServer.ERR_BAD_CODE;
import static com.eltator.stub.server.SdkStubServer.ERR_BAD_ID_CARD;
import static com.eltator.stub.server.SdkStubServer.ERR_BAD_INPUT;
import static com.eltator.stub.server.SdkStubServer.ERR_CODE_EXPIRED;
import static com.eltator.stub.server.SdkStubServer.ERR_NAME_TAKEN;
import static com.eltator.stub.server.SdkStubServer.ERR_NO_PHONE;
import static com.eltator.stub.server.SdkStubServer.ERR_PARAM;
import static com.eltator.stub.server.SdkStubServer.ERR_PHONE_TAKEN;
import static com.eltator.stub.server.SdkStubServer.ERR_UNKNOWN_ACCOUNT;
import static com.eltator.stub.server.SdkStubServer.ERR_UNKNOWN_SESSION;
import static com.eltator.stub.server.SdkStubServer.ERR_WRONG_PASSWORD;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Part of the stand-in for the SDK's API server (see {@link SdkStubServer}): the access endpoints
 * (logins, register, sessions and tokens, passwords, phone binding, real name, account deletion).
 */
final class AccessApi {

    private AccessApi() {
    }

    static void register(Map<String, SdkStubServer.Api> r) {
        r.put("account_login", AccessApi::accountLogin);
        r.put("phone_login", AccessApi::phoneLogin);
        r.put("once_login", AccessApi::onceLogin);
        r.put("third_login", AccessApi::thirdLogin);
        r.put("wechat_login", AccessApi::weChatLogin);
        r.put("register", AccessApi::register);
        r.put("fast_register", AccessApi::fastRegister);
        r.put("get_login_info", AccessApi::loginInfo);
        r.put("login_confirm", AccessApi::loginConfirm);
        r.put("login_confirm_lianyun", AccessApi::channelConfirm);
        r.put("account_logout", AccessApi::logout);
        r.put("modify_password", AccessApi::modifyPassword);
        r.put("reset_password_send_code", AccessApi::resetSendCode);
        r.put("reset_password_verify_code", AccessApi::resetVerifyCode);
        r.put("reset_password", AccessApi::resetPassword);
        r.put("check_account_has_phone", AccessApi::checkAccountHasPhone);
        r.put("bind_phone", AccessApi::bindPhone);
        r.put("account_upgrade", AccessApi::accountUpgrade);
        r.put("user_fcm", AccessApi::userFcm);
        r.put("delete_account", AccessApi::deleteAccount);
        r.put("delete_account_v2", AccessApi::deleteAccountV2);
        r.put("account_filter", AccessApi::accountFilter);
        r.put("login_error_get_verify_code", AccessApi::loginErrorCode);
    }

    // ---------------------------------------------------------------- logins

    private static Map<String, Object> accountLogin(Req q) throws Exception {
        String name = q.p("uname").trim();
        String pwd = q.p("pwd");
        if (name.isEmpty() || pwd.isEmpty()) {
            return q.err(ERR_PARAM, "请输入账号和密码");
        }
        StubState.Account a = q.state.accountByNameOrPhone(name);
        if (a == null) {
            return q.err(ERR_UNKNOWN_ACCOUNT, "账号不存在");
        }
        // type 2: the client sends the 32-char MD5 of the password (a saved login).
        boolean match = "2".equals(q.p("type"))
                ? md5(a.password).equalsIgnoreCase(pwd) || a.password.equals(pwd)
                : a.password.equals(pwd);
        if (!match) {
            return q.err(ERR_WRONG_PASSWORD, "密码错误");
        }
        return loginReply(q, q.state.newSession(a, "account"), 0);
    }

    private static Map<String, Object> phoneLogin(Req q) {
        String phone = q.p("phone").trim();
        if (!isPhone(phone)) {
            return q.err(ERR_BAD_INPUT, "请输入正确的手机号码");
        }
        Map<String, Object> bad = codeProblem(q, phone, q.p("code"));
        if (bad != null) {
            return bad;
        }
        StubState.Account a = q.state.accountByPhone(phone);
        int reg = 0;
        if (a == null) {
            // A first phone login makes the account.
            a = q.state.addAccount(q.state.freeAccountName(), StubState.randomPassword(), phone);
            a.fastReg = 1;
            reg = 1;
        }
        return loginReply(q, q.state.newSession(a, "phone"), reg);
    }

    /**
     * One-tap login: the carrier token is good for one login. The stand-in takes the phone number
     * the token was issued for from authcode when it is a phone number; otherwise the token stands
     * for a device of its own, and the first login with it makes an account.
     */
    private static Map<String, Object> onceLogin(Req q) {
        String token = q.p("token");
        if (!q.has("process_id") || token.isEmpty()) {
            return q.err(ERR_PARAM, "一键登录参数缺失");
        }
        if (q.state.spentCodes.putIfAbsent("once:" + token, Boolean.TRUE) != null) {
            return q.err(ERR_BAD_CODE, "一键登录凭证已失效，请重试");
        }
        String phone = isPhone(q.p("authcode").trim()) ? q.p("authcode").trim() : "";
        StubState.Account a = phone.isEmpty() ? null : q.state.accountByPhone(phone);
        int reg = 0;
        if (a == null) {
            a = q.state.addAccount(q.state.freeAccountName(), StubState.randomPassword(), phone);
            a.fastReg = 1;
            reg = 1;
        }
        return loginReply(q, q.state.newSession(a, "once"), reg);
    }

    /** Third-party login: the user is mtype + its openid (or uid / user_id / code) param. */
    private static Map<String, Object> thirdLogin(Req q) {
        String mtype = q.p("mtype").trim();
        String id = q.any("openid", "open_id", "uid", "user_id", "userid", "code", "token", "access_token");
        if (mtype.isEmpty() || id.isEmpty()) {
            return q.err(ERR_PARAM, "第三方登录参数缺失");
        }
        return externalLogin(q, mtype + ":" + id, "third");
    }

    /**
     * WeChat login: the sign-in stand-in hands the SDK an auth code, which is good for one login.
     * A code of the form "<wechat user>:<nonce>" names the WeChat user, so that user logs in to
     * the same account each time; any other code stands for a user of its own.
     */
    private static Map<String, Object> weChatLogin(Req q) {
        String code = q.p("code").trim();
        if (code.isEmpty() || !q.has("wx_appid")) {
            return q.err(ERR_PARAM, "微信登录参数缺失");
        }
        if (q.state.spentCodes.putIfAbsent("wx:" + code, Boolean.TRUE) != null) {
            return q.err(ERR_BAD_CODE, "微信授权码已使用，请重新授权");
        }
        int colon = code.indexOf(':');
        String user = colon > 0 ? code.substring(0, colon) : code;
        return externalLogin(q, "wechat:" + q.p("wx_appid") + ":" + user, "wechat");
    }

    private static Map<String, Object> externalLogin(Req q, String externalId, String via) {
        StubState.Account a = null;
        for (StubState.Account x : q.state.accountsByName.values()) {
            if (!x.deleted && externalId.equals(x.externalId)) {
                a = x;
                break;
            }
        }
        int reg = 0;
        if (a == null) {
            a = q.state.addAccount(q.state.freeAccountName(), StubState.randomPassword(), "");
            a.externalId = externalId;
            a.fastReg = 1;
            reg = 1;
        }
        return loginReply(q, q.state.newSession(a, via), reg);
    }

    private static Map<String, Object> register(Req q) {
        String name = q.p("uname").trim();
        String pwd = q.p("pwd");
        String bad = nameProblem(name);
        if (bad == null) {
            bad = passwordProblem(pwd);
        }
        if (bad != null) {
            return q.err(ERR_BAD_INPUT, bad);
        }
        if (q.state.account(name) != null) {
            return q.err(ERR_NAME_TAKEN, "该账号已被注册");
        }
        StubState.Account a = q.state.addAccount(name, pwd, "");
        a.fastReg = name.equals(q.state.proposedNames.remove(name)) ? 1 : 0;
        StubState.Session s = q.state.newSession(a, "register");
        return q.ok(Req.map("uid", a.uid, "uname", a.name), s.id);
    }

    /** Proposes a free account name and a password; register then makes the account. */
    private static Map<String, Object> fastRegister(Req q) {
        String name = q.state.freeAccountName();
        q.state.proposedNames.put(name, name);
        return q.ok(Req.map("uname", name, "pwd", StubState.randomPassword()));
    }

    private static Map<String, Object> loginInfo(Req q) {
        StubState.Session s = q.session();
        if (s == null) {
            return q.err(ERR_UNKNOWN_SESSION, "登录已失效，请重新登录");
        }
        return loginReply(q, s, 0);
    }

    // ---------------------------------------------------------------- tokens

    private static Map<String, Object> loginConfirm(Req q) {
        StubState.Session s = q.state.session(q.p("sessionid"));
        if (s == null) {
            return q.err(ERR_UNKNOWN_SESSION, "登录已失效，请重新登录");
        }
        if (q.has("user_name") && !sameUser(s.account, q.p("user_name"))) {
            return q.err(ERR_UNKNOWN_SESSION, "会话与账号不符");
        }
        return tokenReply(q, s);
    }

    /** Channel confirm: openid is the account name, access_token the session (or in extension). */
    private static Map<String, Object> channelConfirm(Req q) {
        String sessionId = q.p("access_token");
        String openid = q.p("openid");
        if (q.state.session(sessionId) == null && q.has("extension")) {
            try {
                JsonObject ext = JsonParser.parseString(q.p("extension")).getAsJsonObject();
                if (ext.has("sessionid")) {
                    sessionId = ext.get("sessionid").getAsString();
                }
                if (openid.isEmpty() && ext.has("openid")) {
                    openid = ext.get("openid").getAsString();
                }
            } catch (Exception ignored) {
                // not JSON: only access_token names the session
            }
        }
        StubState.Session s = q.state.session(sessionId);
        if (s == null) {
            return q.err(ERR_UNKNOWN_SESSION, "登录已失效，请重新登录");
        }
        if (!openid.isEmpty() && !sameUser(s.account, openid)) {
            return q.err(ERR_UNKNOWN_SESSION, "会话与账号不符");
        }
        return tokenReply(q, s);
    }

    private static Map<String, Object> tokenReply(Req q, StubState.Session s) {
        if (!s.confirmed) {
            s.token = UUID.randomUUID().toString().replace("-", "");
            s.confirmed = true;
        }
        StubState.Account a = s.account;
        String extension = q.has("extension") ? q.p("extension")
                : SdkStubServer.GSON.toJson(Req.map("uid", a.uid, "uname", a.name, "sessionid", s.id));
        return q.ok(Req.map("user_id", a.uid, "user_name", a.name, "token", s.token, "extension", extension), s.id);
    }

    private static Map<String, Object> logout(Req q) {
        StubState.Session s = q.state.session(q.p("sessionid"));
        if (s == null) {
            return q.err(ERR_UNKNOWN_SESSION, "登录已失效");
        }
        s.loggedOut = true;
        return q.ok(null);
    }

    // ---------------------------------------------------------------- passwords

    private static Map<String, Object> modifyPassword(Req q) {
        StubState.Account a = q.state.account(q.p("username"));
        if (a == null) {
            return q.err(ERR_UNKNOWN_ACCOUNT, "账号不存在");
        }
        String bad = passwordProblem(q.p("new_password"));
        if (bad != null) {
            return q.err(ERR_BAD_INPUT, bad);
        }
        if (q.params.containsKey("password")) {
            if (!a.password.equals(q.p("password"))) {
                return q.err(ERR_WRONG_PASSWORD, "原密码错误");
            }
        } else {
            // Without the old password the caller must be logged in as that account.
            StubState.Session s = q.session();
            if (s == null || s.account != a) {
                return q.err(ERR_UNKNOWN_SESSION, "登录已失效，请重新登录");
            }
        }
        a.password = q.p("new_password");
        return q.ok(null);
    }

    private static Map<String, Object> resetSendCode(Req q) {
        StubState.Account a = q.state.accountByNameOrPhone(q.p("username").trim());
        if (a == null) {
            return q.err(ERR_UNKNOWN_ACCOUNT, "账号不存在");
        }
        if (!a.hasPhone()) {
            return q.err(ERR_NO_PHONE, "该账号未绑定手机，请联系客服");
        }
        StubState.ResetTicket t = new StubState.ResetTicket(UUID.randomUUID().toString().replace("-", ""), a);
        q.state.resetTickets.put(t.id, t);
        q.state.newSmsCode(a.phone, "reset");
        return q.ok(Req.map("phone", a.phone), t.id);
    }

    private static Map<String, Object> resetVerifyCode(Req q) {
        StubState.ResetTicket t = q.state.resetTickets.get(q.p("sessionid"));
        if (t == null) {
            return q.err(ERR_UNKNOWN_SESSION, "请先获取验证码");
        }
        Map<String, Object> bad = codeProblem(q, t.account.phone, q.p("code"));
        if (bad != null) {
            return bad;
        }
        t.verified = true;
        return q.ok(Req.map("uname", t.account.name), t.id);
    }

    private static Map<String, Object> resetPassword(Req q) {
        StubState.ResetTicket t = q.state.resetTickets.get(q.p("sessionid"));
        if (t == null || !t.verified) {
            return q.err(ERR_UNKNOWN_SESSION, "验证已失效，请重新验证");
        }
        String bad = passwordProblem(q.p("new_password"));
        if (bad != null) {
            return q.err(ERR_BAD_INPUT, bad);
        }
        t.account.password = q.p("new_password");
        q.state.resetTickets.remove(t.id);
        return q.ok(Req.map("uname", t.account.name));
    }

    // ---------------------------------------------------------------- phone

    private static Map<String, Object> checkAccountHasPhone(Req q) {
        StubState.Account a = q.state.accountByNameOrPhone(q.p("user_name").trim());
        if (a == null) {
            return q.err(ERR_UNKNOWN_ACCOUNT, "账号不存在");
        }
        return q.ok(Req.map("phone", a.phone));
    }

    /**
     * Binds a phone. The number must have passed the SMS-code check (api/check_sms_code) shortly
     * before, or the request carries its code.
     */
    private static Map<String, Object> bindPhone(Req q) {
        StubState.Account a = q.state.account(q.p("username"));
        if (a == null) {
            return q.err(ERR_UNKNOWN_ACCOUNT, "账号不存在");
        }
        String phone = q.p("phone").trim();
        if (!isPhone(phone)) {
            return q.err(ERR_BAD_INPUT, "请输入正确的手机号码");
        }
        StubState.Account other = q.state.accountByPhone(phone);
        if (other != null && other != a) {
            return q.err(ERR_PHONE_TAKEN, "该手机号已绑定其他账号");
        }
        if (q.has("code")) {
            Map<String, Object> bad = codeProblem(q, phone, q.p("code"));
            if (bad != null) {
                return bad;
            }
        } else if (!q.state.takeVerifiedPhone(phone)) {
            return q.err(ERR_BAD_CODE, "请先验证手机验证码");
        }
        a.phone = phone;
        return q.ok(Req.map("phone", phone, "bind_phone", 1));
    }

    /** Turns an account (e.g. a fast-registered one) into a chosen name and password. */
    private static Map<String, Object> accountUpgrade(Req q) {
        StubState.Account a = q.state.account(q.p("user_name"));
        if (a == null || (q.has("uid") && !String.valueOf(a.uid).equals(q.p("uid").trim()))) {
            return q.err(ERR_UNKNOWN_ACCOUNT, "账号不存在");
        }
        if (!a.hasPhone()) {
            return q.err(ERR_NO_PHONE, "请先绑定手机后再升级账号");
        }
        String newName = q.p("new_uname").trim();
        String bad = nameProblem(newName);
        if (bad == null) {
            bad = passwordProblem(q.p("new_password"));
        }
        if (bad != null) {
            return q.err(ERR_BAD_INPUT, bad);
        }
        StubState.Account existing = q.state.account(newName);
        if (existing != null && existing != a) {
            return q.err(ERR_NAME_TAKEN, "该账号已被注册");
        }
        q.state.rename(a, newName);
        a.password = q.p("new_password");
        a.fastReg = 0;
        return q.ok(Req.map("uname", a.name, "uid", a.uid));
    }

    // ---------------------------------------------------------------- real name / delete

    /** Real-name check for the logged-in account (session from the common params). */
    private static Map<String, Object> userFcm(Req q) {
        String idCard = q.p("id_card").trim().toUpperCase();
        String name = q.p("truename").trim();
        if (name.isEmpty() || !name.matches("[\\u4e00-\\u9fa5·]{2,20}")) {
            return q.err(ERR_BAD_INPUT, "请输入正确的真实姓名");
        }
        String bad = IdCard.problem(idCard);
        if (bad != null) {
            return q.err(ERR_BAD_ID_CARD, bad);
        }
        StubState.Session s = q.session();
        if (s == null) {
            return q.err(ERR_UNKNOWN_SESSION, "登录已失效，请重新登录");
        }
        s.account.idCard = idCard;
        s.account.realName = name;
        int age = IdCard.age(idCard);
        // code as the login's fcm flag: 1 = real-named adult, 0 = minor (anti-addiction applies).
        return q.ok(Req.map("age", age, "code", age >= 18 ? 1 : 0));
    }

    private static Map<String, Object> deleteAccount(Req q) {
        StubState.Session s = q.state.session(q.p("sessionid"));
        if (s == null) {
            return q.err(ERR_UNKNOWN_SESSION, "登录已失效，请重新登录");
        }
        if (!String.valueOf(s.account.uid).equals(q.p("uid").trim())) {
            return q.err(ERR_UNKNOWN_ACCOUNT, "账号与登录信息不符");
        }
        delete(q, s.account);
        return q.ok(null);
    }

    /** Deletion that also proves the real name: it must match the one on record, if any. */
    private static Map<String, Object> deleteAccountV2(Req q) {
        StubState.Session s = q.state.session(q.p("sessionid"));
        if (s == null) {
            return q.err(ERR_UNKNOWN_SESSION, "登录已失效，请重新登录");
        }
        if (!String.valueOf(s.account.uid).equals(q.p("uid").trim())) {
            return q.err(ERR_UNKNOWN_ACCOUNT, "账号与登录信息不符");
        }
        String idCard = q.p("id_card").trim().toUpperCase();
        String bad = IdCard.problem(idCard);
        if (bad != null) {
            return q.err(ERR_BAD_ID_CARD, bad);
        }
        StubState.Account a = s.account;
        if (a.realNamed() && (!a.idCard.equals(idCard) || !a.realName.equals(q.p("truename").trim()))) {
            return q.err(ERR_BAD_ID_CARD, "身份信息与账号实名信息不一致");
        }
        delete(q, a);
        return q.ok(null);
    }

    private static void delete(Req q, StubState.Account a) {
        a.deleted = true;
        for (StubState.Session x : q.state.sessions.values()) {
            if (x.account == a) {
                x.loggedOut = true;
            }
        }
    }

    /**
     * Keeps the accounts of a list that the server still knows. userList is a JSON array (of
     * names or of objects with a name field) or a comma list of names.
     */
    private static Map<String, Object> accountFilter(Req q) {
        String raw = q.p("userList").trim();
        List<String> names = new ArrayList<>();
        if (raw.startsWith("[")) {
            try {
                JsonArray arr = JsonParser.parseString(raw).getAsJsonArray();
                for (JsonElement e : arr) {
                    if (e.isJsonPrimitive()) {
                        names.add(e.getAsString());
                    } else if (e.isJsonObject()) {
                        JsonObject o = e.getAsJsonObject();
                        for (String k : new String[]{"uname", "user_name", "username", "account", "name"}) {
                            if (o.has(k)) {
                                names.add(o.get(k).getAsString());
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                return q.err(ERR_PARAM, "账号列表格式错误");
            }
        } else if (!raw.isEmpty()) {
            for (String n : raw.split(",")) {
                if (!n.trim().isEmpty()) {
                    names.add(n.trim());
                }
            }
        }
        List<String> kept = new ArrayList<>();
        for (String n : names) {
            if (q.state.account(n) != null) {
                kept.add(n);
            }
        }
        return q.ok(kept);
    }

    /** After login errors: sends a code (type 6) to the account's phone. */
    private static Map<String, Object> loginErrorCode(Req q) {
        StubState.Account a = q.state.accountByNameOrPhone(q.p("username").trim());
        if (a == null) {
            return q.err(ERR_UNKNOWN_ACCOUNT, "账号不存在");
        }
        if (!a.hasPhone()) {
            return q.err(ERR_NO_PHONE, "该账号未绑定手机");
        }
        q.state.newSmsCode(a.phone, q.has("type") ? q.p("type") : "6");
        return q.ok(Req.map("phone", a.phone));
    }

    // ---------------------------------------------------------------- shared

    static Map<String, Object> loginReply(Req q, StubState.Session s, int reg) {
        return q.ok(loginData(s.account, reg), s.id);
    }

    static Map<String, Object> loginData(StubState.Account a, int reg) {
        return Req.map("uid", a.uid, "uname", a.name, "pwd", a.password, "phone", a.phone,
                "bind_phone", a.hasPhone() ? 1 : 0, "age", age(a), "fcm", fcm(a), "reg", reg,
                "upgrade", a.fastReg == 0, "cancel_reset_login", 0, "cancel_reset_msg", "");
    }

    static int age(StubState.Account a) {
        return a.realNamed() ? IdCard.age(a.idCard) : 0;
    }

    /** Real-named and grown up: no real-name dialog after login. */
    static boolean fcm(StubState.Account a) {
        return a.realNamed() && IdCard.age(a.idCard) >= 18;
    }

    /** null when the code is good (and spends it), else the error reply. */
    static Map<String, Object> codeProblem(Req q, String target, String code) {
        if (code == null || code.trim().isEmpty()) {
            return q.err(ERR_BAD_CODE, "请输入验证码");
        }
        int r = q.state.useSmsCode(target, code);
        if (r == 1) {
            return q.err(ERR_BAD_CODE, "验证码错误");
        }
        if (r == 2) {
            return q.err(ERR_CODE_EXPIRED, "验证码已过期，请重新获取");
        }
        return null;
    }

    static boolean isPhone(String s) {
        return s != null && s.matches("1[3-9]\\d{9}");
    }

    private static boolean sameUser(StubState.Account a, String name) {
        return a.name.equalsIgnoreCase(name.trim()) || String.valueOf(a.uid).equals(name.trim())
                || (a.hasPhone() && a.phone.equals(name.trim()));
    }

    private static String nameProblem(String name) {
        if (name == null || name.length() < 4 || name.length() > 20) {
            return "账号长度应为4-20位";
        }
        if (!name.matches("[A-Za-z0-9_]+")) {
            return "账号只能由字母、数字和下划线组成";
        }
        return null;
    }

    private static String passwordProblem(String pwd) {
        if (pwd == null || pwd.length() < 6 || pwd.length() > 32) {
            return "密码长度应为6-32位";
        }
        return null;
    }

    static String md5(String s) throws Exception {
        return SdkStubServer.md5(s.getBytes("UTF-8"));
    }
}
