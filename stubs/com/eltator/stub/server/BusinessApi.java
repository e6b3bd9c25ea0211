package com.eltator.stub.server;

import static com.eltator.stub.server.SdkStubServer.ERR_BAD_INPUT;
import static com.eltator.stub.server.SdkStubServer.ERR_INVITE_CODE;
import static com.eltator.stub.server.SdkStubServer.ERR_NO_PHONE;
import static com.eltator.stub.server.SdkStubServer.ERR_PARAM;
import static com.eltator.stub.server.SdkStubServer.ERR_UNKNOWN_ACCOUNT;
import static com.eltator.stub.server.SdkStubServer.ERR_UNKNOWN_ORDER;
import static com.eltator.stub.server.SdkStubServer.ERR_UNKNOWN_SESSION;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the stand-in for the SDK's API server (see {@link SdkStubServer}): the business
 * endpoints (domains, init, switches, invite codes, announcements, personal centre, VIP, recharge
 * record, update, reports, SMS codes, log uploads).
 */
final class BusinessApi {

    /** Agreement version the server holds; the SDK asks again when it changes. */
    static final String AGREEMENT_DATE = "2024-06-01";

    /** Payments from this amount (yuan) need a bound phone. */
    static final int BIND_PHONE_MONEY = 100;

    /** VIP levels by points (10 points per yuan paid). */
    private static final int[] VIP_POINTS = {0, 100, 500, 2000, 10000, 50000};

    private BusinessApi() {
    }

    static void register(Map<String, SdkStubServer.Api> r) {
        r.put("domain", BusinessApi::domain);
        r.put("init_before", BusinessApi::initBefore);
        r.put("init", BusinessApi::init);
        r.put("login_switch", BusinessApi::loginSwitch);
        r.put("ly_invite_test_check", BusinessApi::inviteCheck);
        r.put("ly_invite_test_token", BusinessApi::inviteToken);
        r.put("announcement_dialog", BusinessApi::announcementDialog);
        r.put("announcement_list", BusinessApi::announcementList);
        r.put("announcement_read_report", BusinessApi::announcementRead);
        r.put("activity_pop", BusinessApi::activityPop);
        r.put("activity_pop_report", BusinessApi::activityPopReport);
        r.put("personal_center_config", BusinessApi::personalCenterConfig);
        r.put("user_overview", BusinessApi::userOverview);
        r.put("vip_info", BusinessApi::vipInfo);
        r.put("vip_rights", BusinessApi::vipRights);
        r.put("recharge_record", BusinessApi::rechargeRecord);
        r.put("update", BusinessApi::update);
        r.put("install", q -> keep(q, q.state.installReports));
        r.put("simulator", q -> keep(q, q.state.simulatorReports));
        r.put("role_report", BusinessApi::roleReport);
        r.put("send_sms_code", BusinessApi::sendSmsCode);
        r.put("check_sms_code", BusinessApi::checkSmsCode);
        r.put("check_bind_phone", BusinessApi::checkBindPhone);
        r.put("close_box_symbol", BusinessApi::boxSymbol);
        r.put("log_report", q -> keep(q, q.state.logReports));
        r.put("auto_test_log", BusinessApi::autoTestLog);
    }

    /** ipv4 / ipv6: the caller's address as plain text (the SDK does not decode this reply). */
    static String address(Req q, boolean v6) {
        String ip = q.remoteAddress;
        if (v6) {
            return ip.contains(":") ? ip : "::ffff:" + ip;
        }
        return ip.contains(":") ? "" : ip;
    }

    // ---------------------------------------------------------------- start-up

    /** The API hosts: the one asked first, then the other loopback name of this server. */
    private static Map<String, Object> domain(Req q) {
        List<String> hosts = new ArrayList<>();
        hosts.add(q.base);
        for (String h : new String[]{"127.0.0.1", "localhost"}) {
            String u = "http://" + h + ":" + SdkStubServer.PORT + "/";
            if (!hosts.contains(u)) {
                hosts.add(u);
            }
        }
        return q.ok(Req.map("domain_list", hosts));
    }

    private static Map<String, Object> initBefore(Req q) {
        if (!q.has("appid")) {
            return q.err(ERR_PARAM, "缺少appid");
        }
        List<Object> keywords = Arrays.asList(
                Req.map("name", "《用户协议》", "url", q.base + "h5/user_agreement.html"),
                Req.map("name", "《隐私政策》", "url", q.base + "h5/privacy.html"));
        Map<String, Object> once = Req.map("win_switch", 1,
                "game_title", "用户协议与隐私政策",
                "game_text", "欢迎使用本游戏。请您阅读并同意《用户协议》和《隐私政策》，",
                "game_text2", "我们将按照《用户协议》和《隐私政策》保护您的个人信息。",
                "update_date", AGREEMENT_DATE,
                "keyword", keywords);
        once.keySet().removeAll(q.state.omittedFields);
        List<Object> permissions = Collections.singletonList(Req.map(
                "name", "存储权限",
                "permission", Collections.singletonList("android.permission.WRITE_EXTERNAL_STORAGE"),
                "win_switch", 1,
                "dialog", Req.map("title", "存储权限申请", "text", "用于保存游戏资源和截图。", "win_switch", 1)));
        return q.ok(Req.map("user_once_detail", once,
                "merge_permission_popup", 1,
                "permissions", permissions,
                "logout_detail", Req.map("win_switch", 1),
                "game_agreement_tips", Req.map("title", "请阅读并同意《用户协议》和《隐私政策》", "keyword", keywords)));
    }

    private static Map<String, Object> init(Req q) {
        if (!q.has("appid")) {
            return q.err(ERR_PARAM, "缺少appid");
        }
        Map<String, Object> payMethods = Req.map("check_up", 0, "pay_channel_mode", 0,
                "pay_methods", Arrays.asList("ali", "wx"), "recommended_pay_method", "ali", "pay_memory_switch", 1);
        payMethods.keySet().removeAll(q.state.omittedFields);
        Map<String, Object> ui = Req.map("passport_check", q.state.passportCheck ? 1 : 0,
                "passport_check_str", q.state.passportCheck ? "请先完成安全验证" : "",
                "scan_switch", 1,
                "recharge_record_display_switch", 1,
                "pay_method_config", payMethods,
                "use_mix_sdk", 0,
                "mix_sdk_url", "",
                "show_buoy", 1,
                "user_privacy_url", q.base + "h5/privacy.html",
                "game_center_url", q.base + "h5/game_center.html");
        return q.ok(Req.map("ui_config", ui,
                "voucher_config", Req.map("use_voucher", 1),
                "pay_config", Req.map("close_tq", 1),
                "customer", Req.map("onkf", q.base + "h5/service.html")));
    }

    /** platform 1 = the SDK's own login (2 would be the XGame login); needs the channel id. */
    private static Map<String, Object> loginSwitch(Req q) {
        if (!q.has("channel_id")) {
            return q.err(ERR_PARAM, "缺少channel_id");
        }
        return q.ok(Req.map("platform", q.state.loginPlatform));
    }

    private static Map<String, Object> inviteCheck(Req q) {
        return q.ok(Req.map("need_invite_test_code", q.state.inviteCodeRequired ? 1 : 0));
    }

    /** Every invite code is refused. */
    private static Map<String, Object> inviteToken(Req q) {
        if (!q.has("invite_code")) {
            return q.err(ERR_PARAM, "请输入邀请码");
        }
        return q.err(ERR_INVITE_CODE, "邀请码无效");
    }

    // ---------------------------------------------------------------- announcements / pops

    /**
     * The notice for a show type: 1 at start (welcome), 2 after login (asks an account without a
     * phone to bind one; none otherwise), 4 and 5 the seeded notices. A notice the user has read
     * is not shown again.
     */
    private static Map<String, Object> announcementDialog(Req q) {
        int showType = q.intParam("show_type", -1);
        StubState.Session s = q.session();
        if (showType == 2) {
            if (s == null || s.account.hasPhone()) {
                return q.err(1, "暂无公告");
            }
            return q.ok(Req.map("pop_info", Req.map("content_title", "绑定手机",
                    "content_body", "您的账号" + s.account.name + "尚未绑定手机，绑定后可用手机找回密码。",
                    "content_buttons", Arrays.asList(
                            Req.map("name", "去绑定", "meaning", "bindPhone", "meaning_ext", ""),
                            Req.map("name", "切换账号", "meaning", "userLogout", "meaning_ext", ""),
                            Req.map("name", "以后再说", "meaning", "userBack", "meaning_ext", "")))));
        }
        synchronized (q.state.announcements) {
            for (StubState.Announcement a : q.state.announcements) {
                if (a.showType == showType && (s == null || !read(q, s.account.uid).contains(a.id))) {
                    List<Object> buttons = new ArrayList<>();
                    if (showType == 4 || showType == 1) {
                        buttons.add(Req.map("name", "复制礼包码", "meaning", "copy", "meaning_ext", "GIFT" + a.id));
                    }
                    if (showType == 5 || showType == 1) {
                        buttons.add(Req.map("name", "联系客服", "meaning", "onFile", "meaning_ext", q.base + "h5/service.html"));
                    }
                    buttons.add(Req.map("name", "我知道了", "meaning", "userBack", "meaning_ext", ""));
                    return q.ok(Req.map("pop_info", Req.map("content_title", a.title, "content_body", a.content,
                            "content_buttons", buttons)));
                }
            }
        }
        return q.err(1, "暂无公告");
    }

    private static Map<String, Object> announcementList(Req q) {
        int page = Math.max(1, q.intParam("page", 1));
        int size = q.intParam("page_size", 10);
        if (size <= 0) {
            size = 10;
        }
        StubState.Session s = q.session();
        List<Integer> read = s == null ? Collections.<Integer>emptyList() : read(q, s.account.uid);
        List<StubState.Announcement> all;
        synchronized (q.state.announcements) {
            all = new ArrayList<>(q.state.announcements);
        }
        List<Object> out = new ArrayList<>();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        for (int i = (page - 1) * size; i < all.size() && i < page * size; i++) {
            StubState.Announcement a = all.get(i);
            out.add(Req.map("id", a.id, "title", a.title, "push_time", f.format(new Date(a.time * 1000)),
                    "read", read.contains(a.id), "url", q.base + "h5/notice.html?id=" + a.id, "content", a.content));
        }
        return q.ok(out);
    }

    private static Map<String, Object> announcementRead(Req q) {
        StubState.Account a = q.state.accountByUid(q.p("uid").trim());
        if (a == null) {
            return q.err(ERR_UNKNOWN_ACCOUNT, "账号不存在");
        }
        List<Integer> read = read(q, a.uid);
        for (String id : q.p("notice_ids").split(",")) {
            try {
                int n = Integer.parseInt(id.trim());
                synchronized (read) {
                    if (!read.contains(n)) {
                        read.add(n);
                    }
                }
            } catch (NumberFormatException ignored) {
                // skip a blank or bad id
            }
        }
        return q.ok(null);
    }

    private static List<Integer> read(Req q, int uid) {
        return q.state.readAnnouncements.computeIfAbsent(uid, k -> Collections.synchronizedList(new ArrayList<Integer>()));
    }

    /** The activity pops for the logged-in user, without those they asked not to see again. */
    private static Map<String, Object> activityPop(Req q) {
        StubState.Session s = q.session();
        List<Object> out = new ArrayList<>();
        List<Integer> muted = s == null ? Collections.<Integer>emptyList()
                : q.state.mutedPops.getOrDefault(s.account.uid, Collections.<Integer>emptyList());
        int[][] pops = {{1, 1, 3}, {2, 10, 5}};
        for (int[] p : pops) {
            if (!muted.contains(p[0])) {
                out.add(Req.map("pop_id", p[0], "min_level", p[1], "trigger_delay", p[2],
                        "trigger_icon_url", q.base + "h5/activity.png?pop_id=" + p[0],
                        "image_url", q.base + "h5/activity_pop.png?pop_id=" + p[0],
                        "jump_url", q.base + "h5/activity.html?pop_id=" + p[0]));
            }
        }
        return q.ok(out);
    }

    private static Map<String, Object> activityPopReport(Req q) {
        int popId = q.intParam("pop_id", -1);
        if (popId < 0) {
            return q.err(ERR_PARAM, "缺少pop_id");
        }
        q.state.popReports.add(StubState.copy(q.params));
        StubState.Session s = q.session();
        if (s != null && "1".equals(q.p("no_remind"))) {
            List<Integer> muted = q.state.mutedPops.computeIfAbsent(s.account.uid,
                    k -> Collections.synchronizedList(new ArrayList<Integer>()));
            if (!muted.contains(popId)) {
                muted.add(popId);
            }
        }
        return q.ok(null);
    }

    // ---------------------------------------------------------------- personal centre

    private static Map<String, Object> personalCenterConfig(Req q) {
        List<Object> items = new ArrayList<>();
        items.add(menu("礼包中心", q.base + "h5/gift.html", true, 0, ""));
        items.add(menu("游戏攻略", q.base + "h5/guide.html", false, 0, ""));
        items.add(menu("官方社区", q.base + "h5/community.html", false, 1, "即将前往第三方页面"));
        return q.ok(Req.map("hd_config", menu("活动", q.base + "h5/activity.html", true, 0, ""),
                "ui_config_list", items));
    }

    private static Map<String, Object> menu(String label, String url, boolean activity, int isThird, String tips) {
        return Req.map("label", label, "icon", url.replace(".html", ".png"), "url", url + "?from=centre",
                "activity", activity, "is_third", isThird, "third_tips", tips);
    }

    private static Map<String, Object> userOverview(Req q) {
        StubState.Session s = q.session();
        if (s == null) {
            return q.err(ERR_UNKNOWN_SESSION, "登录已失效，请重新登录");
        }
        List<Integer> read = read(q, s.account.uid);
        boolean unread = false;
        synchronized (q.state.announcements) {
            for (StubState.Announcement a : q.state.announcements) {
                unread |= !read.contains(a.id);
            }
        }
        return q.ok(Req.map("ui_config", Req.map("notice_has_unread", unread)));
    }

    private static Map<String, Object> vipInfo(Req q) {
        StubState.Session s = q.session();
        if (s == null) {
            return q.err(ERR_UNKNOWN_SESSION, "登录已失效，请重新登录");
        }
        int points = points(q, s.account);
        int level = level(points);
        boolean top = level == VIP_POINTS.length - 1;
        int next = top ? VIP_POINTS[level] : VIP_POINTS[level + 1];
        double bar = top ? 1.0 : (points - VIP_POINTS[level]) / (double) (next - VIP_POINTS[level]);
        return q.ok(Req.map("points", points, "points_desc", q.base + "h5/points_rule.html",
                "vip_name", "VIP" + level, "bar", bar, "vip_up_need", top ? 0 : next - points,
                "vip_next_level", top ? "VIP" + level : "VIP" + (level + 1)));
    }

    private static Map<String, Object> vipRights(Req q) {
        StubState.Session s = q.session();
        if (s == null) {
            return q.err(ERR_UNKNOWN_SESSION, "登录已失效，请重新登录");
        }
        int level = level(points(q, s.account));
        String[][] rights = {{"专属客服", "1"}, {"生日礼包", "2"}, {"每月福利", "3"}, {"专属活动", "4"}, {"线下活动", "5"}};
        List<Object> out = new ArrayList<>();
        for (String[] r : rights) {
            if (level >= Integer.parseInt(r[1])) {
                out.add(Req.map("name", r[0], "icon", q.base + "h5/vip_" + r[1] + ".png", "desc", "VIP" + r[1] + "及以上可享"));
            }
        }
        return q.ok(out);
    }

    private static int points(Req q, StubState.Account a) {
        double paid = 0;
        for (StubState.Order o : q.state.orders.values()) {
            if (o.account == a && o.paid) {
                paid += o.money;
            }
        }
        return (int) Math.round(paid * 10);
    }

    private static int level(int points) {
        int level = 0;
        for (int i = 0; i < VIP_POINTS.length; i++) {
            if (points >= VIP_POINTS[i]) {
                level = i;
            }
        }
        return level;
    }

    /** The user's orders created between start_time and end_time (unix seconds or yyyy-MM-dd). */
    private static Map<String, Object> rechargeRecord(Req q) {
        StubState.Account a = q.has("uid") ? q.state.accountByUid(q.p("uid").trim()) : q.state.account(q.p("user_name"));
        if (a == null) {
            return q.err(ERR_UNKNOWN_ACCOUNT, "账号不存在");
        }
        long from = time(q.p("start_time"), 0);
        long to = time(q.p("end_time"), Long.MAX_VALUE);
        if (to != Long.MAX_VALUE && q.p("end_time").trim().length() == 10 && q.p("end_time").contains("-")) {
            to += 24 * 3600 - 1;
        }
        List<StubState.Order> list = new ArrayList<>();
        for (StubState.Order o : q.state.orders.values()) {
            if (o.account == a && o.createdAt >= from && o.createdAt <= to) {
                list.add(o);
            }
        }
        list.sort((x, y) -> y.orderId.compareTo(x.orderId));
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        List<Object> out = new ArrayList<>();
        for (StubState.Order o : list) {
            out.add(Req.map("order_id", o.orderId, "product_name", o.productName, "money", OrderApi.money(o.money),
                    "pay_time", f.format(new Date(o.createdAt * 1000)), "status", o.paid ? "已支付" : "未支付"));
        }
        return q.ok(out);
    }

    private static long time(String v, long def) {
        String s = v == null ? "" : v.trim();
        if (s.isEmpty()) {
            return def;
        }
        try {
            if (s.matches("\\d+")) {
                long n = Long.parseLong(s);
                return n > 100000000000L ? n / 1000 : n;
            }
            return new SimpleDateFormat(s.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd", Locale.CHINA)
                    .parse(s).getTime() / 1000;
        } catch (Exception e) {
            return def;
        }
    }

    /** An update is offered only when a test set a newer version than the client's sdk_version. */
    private static Map<String, Object> update(Req q) {
        String client = q.p("sdk_version");
        String latest = q.state.latestVersion;
        boolean newer = latest != null && compareVersions(latest, client) > 0;
        return q.ok(Req.map("is_update", newer ? 1 : 0, "force_update", newer && q.state.forceUpdate ? 1 : 0,
                "version", newer ? latest : client, "content", newer ? "新版本 " + latest + " 已发布" : "",
                "url", newer ? q.base + "sandbox/app-" + latest + ".apk" : ""));
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int u = i < x.length ? parse(x[i]) : 0;
            int v = i < y.length ? parse(y[i]) : 0;
            if (u != v) {
                return Integer.compare(u, v);
            }
        }
        return 0;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- reports

    private static Map<String, Object> keep(Req q, List<Map<String, String>> into) {
        into.add(StubState.copy(q.params));
        return q.ok(null);
    }

    private static Map<String, Object> roleReport(Req q) {
        if (!q.has("role_id") || !q.has("server_id")) {
            return q.err(ERR_PARAM, "缺少角色或区服信息");
        }
        q.state.roleReports.add(StubState.copy(q.params));
        return q.ok(null);
    }

    private static Map<String, Object> autoTestLog(Req q) {
        if (!q.has("task_id")) {
            return q.err(ERR_PARAM, "缺少task_id");
        }
        q.state.autoTestLogs.add(StubState.copy(q.params));
        return q.ok(null);
    }

    private static Map<String, Object> boxSymbol(Req q) {
        if (!q.has("cl_data")) {
            return q.err(ERR_PARAM, "缺少cl_data");
        }
        q.state.boxSymbols.put(q.any("device_id", "request_id"), q.p("cl_data"));
        return q.ok(null);
    }

    // ---------------------------------------------------------------- SMS codes

    /**
     * Sends a code: to the "phone" (or "mobile") param when given, else to the phone of the
     * account named by username, else to username when it is a phone number.
     */
    private static Map<String, Object> sendSmsCode(Req q) {
        String target = smsTarget(q);
        if (target == null) {
            return q.err(ERR_UNKNOWN_ACCOUNT, "账号不存在");
        }
        if (target.isEmpty()) {
            return q.err(ERR_NO_PHONE, "该账号未绑定手机");
        }
        if (!AccessApi.isPhone(target)) {
            return q.err(ERR_BAD_INPUT, "请输入正确的手机号码");
        }
        q.state.newSmsCode(target, q.p("type"));
        return q.ok(Req.map("phone", target));
    }

    private static Map<String, Object> checkSmsCode(Req q) {
        String target = smsTarget(q);
        if (target == null || target.isEmpty()) {
            return q.err(ERR_UNKNOWN_ACCOUNT, "未找到验证码对应的手机号");
        }
        Map<String, Object> bad = AccessApi.codeProblem(q, target, q.p("code"));
        if (bad != null) {
            return bad;
        }
        q.state.markPhoneVerified(target);
        return q.ok(Req.map("phone", target));
    }

    /** null = unknown account, "" = account without phone, else the phone number. */
    private static String smsTarget(Req q) {
        String phone = q.any("phone", "mobile", "new_phone");
        if (!phone.isEmpty()) {
            return phone;
        }
        String user = q.any("username", "user_name", "uname");
        if (user.isEmpty()) {
            StubState.Session s = q.session();
            return s == null ? null : s.account.phone;
        }
        StubState.Account a = q.state.account(user);
        if (a != null) {
            return a.phone;
        }
        return AccessApi.isPhone(user) ? user : null;
    }

    /**
     * Before a payment: whether the paying account must bind a phone first (it has none and the
     * amount is {@value #BIND_PHONE_MONEY} yuan or more).
     */
    private static Map<String, Object> checkBindPhone(Req q) {
        StubState.Session s = q.session();
        StubState.Account a = s == null ? null : s.account;
        if (q.has("orderId")) {
            StubState.Order o = q.state.orders.get(q.p("orderId"));
            if (o == null) {
                return q.err(ERR_UNKNOWN_ORDER, "订单不存在");
            }
            a = o.account;
        }
        if (a == null) {
            return q.err(ERR_UNKNOWN_SESSION, "登录已失效，请重新登录");
        }
        double money;
        try {
            money = Double.parseDouble(q.p("money").trim());
        } catch (NumberFormatException e) {
            return q.err(ERR_PARAM, "金额错误");
        }
        return q.ok(Req.map("need_bind_phone", !a.hasPhone() && money >= BIND_PHONE_MONEY ? 1 : 0));
    }
}
