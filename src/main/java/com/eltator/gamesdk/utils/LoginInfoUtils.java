/*
 * Keeps a most-recent-first history of successful logins as a JSON array in a file. It also stores
 * the last account and password under separate keys for auto-login. Each write reads the whole
 * file, builds a new list and rewrites the file. The public methods are static synchronized, so
 * these cycles do not interleave within the process. Reads skip bad content and entries without an
 * account, so a damaged file reads back as a shorter or empty history.
 */
package com.eltator.gamesdk.utils;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renreria.crash.util.FileIODriver;
import org.renreria.crash.util.FileIOUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录过的账号记录。保存在应用存储目录的文件中（FileIOUtils），内容为 JSON 数组，
 * 最近登录的在前，同一账号只保留一条，最多 MAX_COUNT 条。
 * 最近一次登录的账号、密码同时存为 "eltator_account" / "eltator_password"（TwUtils.getStringKeyForValue），
 * 供自动登录使用。
 */
public class LoginInfoUtils {

    public static final String FILE_NAME = "eltator_login_info.json";
    public static final String KEY_LAST_ACCOUNT = "eltator_account";
    public static final String KEY_LAST_PASSWORD = "eltator_password";
    /**
     * The new entry counts toward the cap, so at most nine older accounts are kept alongside it.
     */
    private static final int MAX_COUNT = 10;

    /**
     * JSON keys for each record; renaming F_ACCOUNT would cause every existing record to be
     * skipped on read.
     */
    private static final String F_ACCOUNT = "account";
    private static final String F_PASSWORD = "password";
    private static final String F_LOGIN_TYPE = "login_type";
    private static final String F_AUTO_LOGIN = "auto_login";
    private static final String F_TIME = "time";

    private LoginInfoUtils() {
    }

    /** 一条登录记录。 */
    public static class LoginInfo {
        public final String account;
        public final String password;
        public final String loginType;
        public final boolean autoLogin;
        /** 登录时间（毫秒）。 */
        public final long time;

        public LoginInfo(String account, String password, String loginType, boolean autoLogin, long time) {
            this.account = account;
            this.password = password;
            this.loginType = loginType;
            this.autoLogin = autoLogin;
            this.time = time;
        }
    }

    /**
     * 记录一次成功登录：放到列表最前（替换同账号的旧记录），并记为最近一次登录的账号。
     */
    public static synchronized void addLoginInfoToSDCard(Context context, String account, String password,
                                                         String loginType, boolean autoLogin) {
        if (context == null || TextUtils.isEmpty(account)) {
            return;
        }
        List<LoginInfo> list = getLoginInfoList(context);
        List<LoginInfo> result = new ArrayList<>();
        // A null password or type is stored as an empty string, so every key is written.
        result.add(new LoginInfo(account, password == null ? "" : password, loginType == null ? "" : loginType,
                autoLogin, System.currentTimeMillis()));
        // Older records are copied after the new one, skipping the same account and stopping at
        // MAX_COUNT. With ten records stored, a new account drops the oldest; logging in again
        // with a stored account moves it to the front.
        for (LoginInfo info : list) {
            if (result.size() >= MAX_COUNT) {
                break;
            }
            if (!account.equals(info.account)) {
                result.add(info);
            }
        }
        save(context, result);
        // The last-login keys are updated even if the file write failed, since save only logs
        // errors.
        TwUtils.setStringKeyForValue(context, KEY_LAST_ACCOUNT, account);
        TwUtils.setStringKeyForValue(context, KEY_LAST_PASSWORD, password == null ? "" : password);
    }

    /**
     * 全部登录记录，最近的在前；没有记录或文件损坏时返回空列表。
     */
    public static synchronized List<LoginInfo> getLoginInfoList(Context context) {
        List<LoginInfo> list = new ArrayList<>();
        if (context == null) {
            return list;
        }
        String content = FileIOUtils.getInstance().read(context, new FileIODriver(FILE_NAME));
        if (TextUtils.isEmpty(content)) {
            return list;
        }
        try {
            // Only this parse can throw, because the loop uses opt getters; malformed text
            // therefore gives an empty list.
            JSONArray array = new JSONArray(content);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                // Elements that are not objects, and records with no account, are skipped so the
                // remaining records survive.
                if (obj == null || TextUtils.isEmpty(obj.optString(F_ACCOUNT))) {
                    continue;
                }
                list.add(new LoginInfo(obj.optString(F_ACCOUNT), obj.optString(F_PASSWORD),
                        obj.optString(F_LOGIN_TYPE), obj.optBoolean(F_AUTO_LOGIN), obj.optLong(F_TIME)));
            }
        } catch (JSONException e) {
            LogUtil.e("LoginInfoUtils read error: " + e);
        }
        return list;
    }

    /**
     * 删除某个账号的记录；删除的是最近一次登录的账号时，一并清除自动登录用的账号密码。
     */
    public static synchronized void removeLoginInfo(Context context, String account) {
        if (context == null || TextUtils.isEmpty(account)) {
            return;
        }
        List<LoginInfo> list = getLoginInfoList(context);
        List<LoginInfo> result = new ArrayList<>();
        for (LoginInfo info : list) {
            if (!account.equals(info.account)) {
                result.add(info);
            }
        }
        save(context, result);
        // Passing null clears the auto-login keys; removing any other account leaves them
        // untouched.
        if (account.equals(TwUtils.getStringKeyForValue(context, KEY_LAST_ACCOUNT))) {
            TwUtils.setStringKeyForValue(context, KEY_LAST_ACCOUNT, null);
            TwUtils.setStringKeyForValue(context, KEY_LAST_PASSWORD, null);
        }
    }

    /**
     * Serialises the list in order; a build error returns before writing, so the old file is left
     * as it was.
     */
    private static void save(Context context, List<LoginInfo> list) {
        JSONArray array = new JSONArray();
        try {
            for (LoginInfo info : list) {
                JSONObject obj = new JSONObject();
                obj.put(F_ACCOUNT, info.account);
                obj.put(F_PASSWORD, info.password);
                obj.put(F_LOGIN_TYPE, info.loginType);
                obj.put(F_AUTO_LOGIN, info.autoLogin);
                obj.put(F_TIME, info.time);
                array.put(obj);
            }
        } catch (JSONException e) {
            LogUtil.e("LoginInfoUtils build error: " + e);
            return;
        }
        // A failed write is only logged, so callers cannot tell that the history was not saved.
        boolean ok = FileIOUtils.getInstance().write(context, new FileIODriver(FILE_NAME).setContent(array.toString()));
        if (!ok) {
            LogUtil.e("LoginInfoUtils write failed");
        }
    }
}
