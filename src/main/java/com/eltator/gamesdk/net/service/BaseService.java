package com.eltator.gamesdk.net.service;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.eltator.gamesdk.net.model.BackupDomainUrlBean;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * SDK API addresses. The host list comes from the manifest meta-data {@link #META_HOSTS}
 * (a comma separated list, tried in order). {@link #HOST_SDKAPI} is the host in use; callers
 * switch it to the next entry of {@link #getSdkApiHostList(Context)} when a host fails, and every
 * API_X() is computed from the host in use at call time: HOST_SDKAPI + "api/" + lowercase(X).
 */
public class BaseService {

    /** Manifest meta-data naming the SDK API hosts, e.g. "http://a/,http://b/". */
    public static final String META_HOSTS = "ELTATOR_SDK_API_HOSTS";

    /** The host (ending in "/") every API_X() call is built on; failover replaces it. */
    public static volatile String HOST_SDKAPI = "";

    /** Privacy page; init replaces it with the server's url. */
    public static volatile String XIEYIHTML = "";

    /** Public ip look-ups, always on the first configured host. */
    public static volatile String API_IPV4 = "";
    public static volatile String API_IPV6 = "";

    /** Cloud box symbol upload, on the first configured host. */
    public static volatile String CLOSE_BOX_SYMBOL = "";

    /** Hosts from the manifest followed by backup domains from the server, in failover order. */
    private static final List<String> sHostList = new CopyOnWriteArrayList<>();
    private static volatile boolean sLoaded = false;
    private static String sDefaultXieyi = "";

    static {
        ensureHosts(TwBaseInfo.gContext);
    }

    /**
     * The host list read from the manifest (plus any backup domain added since). The same list
     * object is returned on every call, so a holder sees later backup domains too.
     */
    public static List<String> getSdkApiHostList(Context context) {
        ensureHosts(context);
        return sHostList;
    }

    /**
     * Applies the backup domains the domain api returned: each one not yet known is appended to
     * the host list (after the manifest hosts), so failover can reach it. A null bean (domain
     * request failed) keeps the list as it is.
     */
    public static void setBackupDomainUrlBean(Context context, BackupDomainUrlBean bean) {
        ensureHosts(context);
        if (bean == null) {
            LogUtil.e("BaseService: no backup domain data, hosts stay " + sHostList);
            return;
        }
        List<String> domains = null;
        try {
            domains = bean.getData() == null ? null : bean.getData().getDomainList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (domains == null) {
            return;
        }
        synchronized (sHostList) {
            for (String domain : domains) {
                String host = normalizeHost(domain);
                if (host != null && !sHostList.contains(host)) {
                    sHostList.add(host);
                }
            }
        }
        LogUtil.e("BaseService: hosts after backup domains " + sHostList);
    }

    private static String normalizeHost(String host) {
        if (host == null) {
            return null;
        }
        host = host.trim();
        if (host.length() == 0 || !(host.startsWith("http://") || host.startsWith("https://"))) {
            return null;
        }
        return host.endsWith("/") ? host : host + "/";
    }

    /** Reads the manifest host list once a context is at hand and sets the host-derived fields. */
    private static void ensureHosts(Context context) {
        if (sLoaded) {
            return;
        }
        if (context == null) {
            context = TwBaseInfo.gContext;
        }
        if (context == null) {
            return;
        }
        synchronized (sHostList) {
            if (sLoaded) {
                return;
            }
            String value = null;
            try {
                PackageManager pm = context.getPackageManager();
                ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle bundle = info.metaData;
                if (bundle != null) {
                    Object raw = bundle.get(META_HOSTS);
                    value = raw == null ? null : String.valueOf(raw);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            List<String> hosts = new ArrayList<>();
            if (!TextUtils.isEmpty(value)) {
                for (String part : value.split(",")) {
                    String host = normalizeHost(part);
                    if (host != null && !hosts.contains(host)) {
                        hosts.add(host);
                    }
                }
            }
            if (hosts.isEmpty()) {
                LogUtil.e("BaseService: manifest meta-data " + META_HOSTS + " names no host");
                return;
            }
            // Backup domains added before the manifest was read stay behind the manifest hosts.
            for (String old : sHostList) {
                if (!hosts.contains(old)) {
                    hosts.add(old);
                }
            }
            sHostList.clear();
            sHostList.addAll(hosts);
            String first = sHostList.get(0);
            if (TextUtils.isEmpty(HOST_SDKAPI)) {
                HOST_SDKAPI = first;
            }
            API_IPV4 = first + "api/ipv4";
            API_IPV6 = first + "api/ipv6";
            CLOSE_BOX_SYMBOL = first + "api/close_box_symbol";
            String defaultXieyi = first + "h5/privacy.html";
            if (TextUtils.isEmpty(XIEYIHTML) || XIEYIHTML.equals(sDefaultXieyi)) {
                XIEYIHTML = defaultXieyi;
            }
            sDefaultXieyi = defaultXieyi;
            sLoaded = true;
        }
    }

    private static String api(String name) {
        ensureHosts(null);
        return HOST_SDKAPI + "api/" + name;
    }

    // ---- access (account) ----
    public static String API_ACCOUNT_FILTER() { return api("account_filter"); }
    public static String API_ACCOUNT_LOGIN() { return api("account_login"); }
    public static String API_ACCOUNT_LOGOUT() { return api("account_logout"); }
    public static String API_ACCOUNT_UPGRADE() { return api("account_upgrade"); }
    public static String API_BIND_PHONE() { return api("bind_phone"); }
    public static String API_CHECK_ACCOUNT_HAS_PHONE() { return api("check_account_has_phone"); }
    public static String API_DELETE_ACCOUNT() { return api("delete_account"); }
    public static String API_DELETE_ACCOUNT_V2() { return api("delete_account_v2"); }
    public static String API_FAST_REGISTER() { return api("fast_register"); }
    public static String API_GET_LOGIN_INFO() { return api("get_login_info"); }
    public static String API_LOGIN_CONFIRM() { return api("login_confirm"); }
    public static String API_LOGIN_CONFIRM_LIANYUN() { return api("login_confirm_lianyun"); }
    public static String API_LOGIN_ERROR_GET_VERIFY_CODE() { return api("login_error_get_verify_code"); }
    public static String API_MODIFY_PASSWORD() { return api("modify_password"); }
    public static String API_ONCE_LOGIN() { return api("once_login"); }
    public static String API_PHONE_LOGIN() { return api("phone_login"); }
    public static String API_REGISTER() { return api("register"); }
    public static String API_RESET_PASSWORD() { return api("reset_password"); }
    public static String API_RESET_PASSWORD_SEND_CODE() { return api("reset_password_send_code"); }
    public static String API_RESET_PASSWORD_VERIFY_CODE() { return api("reset_password_verify_code"); }
    public static String API_THIRD_LOGIN() { return api("third_login"); }
    public static String API_USER_FCM() { return api("user_fcm"); }
    public static String API_WECHAT_LOGIN() { return api("wechat_login"); }

    // ---- business ----
    public static String API_ACTIVITY_POP() { return api("activity_pop"); }
    public static String API_ACTIVITY_POP_REPORT() { return api("activity_pop_report"); }
    public static String API_ANNOUNCEMENT_DIALOG() { return api("announcement_dialog"); }
    public static String API_ANNOUNCEMENT_LIST() { return api("announcement_list"); }
    public static String API_ANNOUNCEMENT_READ_REPORT() { return api("announcement_read_report"); }
    public static String API_CHECK_BIND_PHONE() { return api("check_bind_phone"); }
    public static String API_CHECK_SMS_CODE() { return api("check_sms_code"); }
    public static String API_DOMAIN() { return api("domain"); }
    public static String API_INIT() { return api("init"); }
    public static String API_INIT_BEFORE() { return api("init_before"); }
    public static String API_INSTALL() { return api("install"); }
    public static String API_LOGIN_SWITCH() { return api("login_switch"); }
    public static String API_LY_INVITE_TEST_CHECK() { return api("ly_invite_test_check"); }
    public static String API_LY_INVITE_TEST_TOKEN() { return api("ly_invite_test_token"); }
    public static String API_PERSONAL_CENTER_CONFIG() { return api("personal_center_config"); }
    public static String API_RECHARGE_RECORD() { return api("recharge_record"); }
    public static String API_ROLE_REPORT() { return api("role_report"); }
    public static String API_SEND_SMS_CODE() { return api("send_sms_code"); }
    public static String API_SIMULATOR() { return api("simulator"); }
    public static String API_UPDATE() { return api("update"); }
    public static String API_USER_OVERVIEW() { return api("user_overview"); }
    public static String API_VIP_INFO() { return api("vip_info"); }
    public static String API_VIP_RIGHTS() { return api("vip_rights"); }

    // ---- order / payment ----
    public static String API_CREATE_ORDER() { return api("create_order"); }
    public static String API_CREATE_ORDER_CHANNEL() { return api("create_order_channel"); }
    public static String API_PAY() { return api("pay"); }
    public static String API_QUERY_ORDER() { return api("query_order"); }

    // ---- reports ----
    public static String API_LOG_REPORT() { return api("log_report"); }
    public static String API_AUTO_TEST_LOG() { return api("auto_test_log"); }
}
