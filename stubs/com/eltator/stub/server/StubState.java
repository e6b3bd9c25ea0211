package com.eltator.stub.server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Part of the stand-in for the SDK's API server (see {@link SdkStubServer}): the in-memory state
 * that the endpoints read and change. Everything here is cleared by {@link #clear()}.
 */
final class StubState {

    /** How long a generated SMS code stays valid. */
    static final long CODE_TTL_MS = 5 * 60 * 1000L;

    static final SecureRandom RANDOM = new SecureRandom();

    static final class Account {
        final int uid;
        String name;
        String password;
        String phone = "";
        String idCard = "";
        String realName = "";
        /** Third-party / WeChat identity the account was made for. */
        String externalId = "";
        boolean deleted;
        /** 1 = the server chose the name (fast register, phone/one-tap/WeChat/third login), 0 = chosen or upgraded. */
        int fastReg;
        /** The new-user voucher was spent on a paid order. */
        boolean voucherUsed;
        final long regTime = System.currentTimeMillis() / 1000;

        Account(int uid, String name, String password) {
            this.uid = uid;
            this.name = name;
            this.password = password;
        }

        boolean hasPhone() {
            return phone != null && !phone.isEmpty();
        }

        boolean realNamed() {
            return idCard != null && !idCard.isEmpty();
        }
    }

    static final class Session {
        final String id;
        final Account account;
        /** The login way that made it ("account", "phone", "wechat", "once", "third", "register"). */
        final String via;
        String token = "";
        boolean confirmed;
        boolean loggedOut;

        Session(String id, Account account, String via) {
            this.id = id;
            this.account = account;
            this.via = via;
        }
    }

    /** A generated SMS code, keyed by phone number or account name. */
    static final class SmsCode {
        final String code;
        final String type;
        final long at = System.currentTimeMillis();

        SmsCode(String code, String type) {
            this.code = code;
            this.type = type;
        }

        boolean expired() {
            return System.currentTimeMillis() - at > CODE_TTL_MS;
        }
    }

    /** A password-reset step: made by the send-code step, verified by the verify step. */
    static final class ResetTicket {
        final String id;
        final Account account;
        boolean verified;

        ResetTicket(String id, Account account) {
            this.id = id;
            this.account = account;
        }
    }

    static final class Order {
        final String orderId;
        final Account account;
        final double money;
        final String productId;
        final String productName;
        final String serverId;
        final String serverName;
        final String roleId;
        final String roleName;
        final String extension;
        final long createdAt = System.currentTimeMillis() / 1000;
        String payMethod = "";
        String voucherCode = "";
        double payMoney;
        boolean paid;

        Order(String orderId, Account account, double money, String productId, String productName,
              String serverId, String serverName, String roleId, String roleName, String extension) {
            this.orderId = orderId;
            this.account = account;
            this.money = money;
            this.payMoney = money;
            this.productId = productId;
            this.productName = productName;
            this.serverId = serverId;
            this.serverName = serverName;
            this.roleId = roleId;
            this.roleName = roleName;
            this.extension = extension;
        }
    }

    static final class Announcement {
        final int id;
        final String title;
        final String content;
        final int showType;
        final long time;

        Announcement(int id, String title, String content, int showType, long time) {
            this.id = id;
            this.title = title;
            this.content = content;
            this.showType = showType;
            this.time = time;
        }
    }

    final AtomicInteger nextUid = new AtomicInteger(100001);
    final AtomicInteger nextOrder = new AtomicInteger(1);
    final Map<String, Account> accountsByName = new ConcurrentHashMap<>();
    final Map<String, Session> sessions = new ConcurrentHashMap<>();
    final Map<String, SmsCode> smsCodes = new ConcurrentHashMap<>();
    final Map<String, ResetTicket> resetTickets = new ConcurrentHashMap<>();
    final Map<String, Order> orders = new ConcurrentHashMap<>();
    /** Once-login tokens and third-party / WeChat codes already spent (each can log in once). */
    final Map<String, Boolean> spentCodes = new ConcurrentHashMap<>();
    /** Names the fast register proposed (register marks such an account as a quick one). */
    final Map<String, String> proposedNames = new ConcurrentHashMap<>();
    /** phone -> when it passed api/check_sms_code (bind_phone then takes it). */
    final Map<String, Long> verifiedPhones = new ConcurrentHashMap<>();
    final List<Announcement> announcements = Collections.synchronizedList(new ArrayList<Announcement>());
    /** uid -> announcement ids the user has read. */
    final Map<Integer, List<Integer>> readAnnouncements = new ConcurrentHashMap<>();
    /** uid -> pop ids the user asked not to see again. */
    final Map<Integer, List<Integer>> mutedPops = new ConcurrentHashMap<>();
    final List<Map<String, String>> roleReports = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    final List<Map<String, String>> logReports = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    final List<Map<String, String>> autoTestLogs = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    final List<Map<String, String>> installReports = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    final List<Map<String, String>> simulatorReports = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    final List<Map<String, String>> popReports = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    final Map<String, String> boxSymbols = new ConcurrentHashMap<>();
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    final Map<String, AtomicInteger> requestCounts = new ConcurrentHashMap<>();
    final List<String> failingHosts = Collections.synchronizedList(new ArrayList<String>());
    volatile boolean inviteCodeRequired;
    /** api/login_switch platform: 1 = the SDK's own login, 2 = XGame login. */
    volatile int loginPlatform = 1;
    /** init ui_config passport_check: the human check before login/register. */
    volatile boolean passportCheck;
    /** Newest version api/update offers (null = none newer than the client). */
    volatile String latestVersion;
    volatile boolean forceUpdate;
    /** Fields left out of init-before's agreement and init's pay-method config. */
    final List<String> omittedFields = Collections.synchronizedList(new ArrayList<String>());

    StubState() {
        seedAnnouncements();
    }

    void clear() {
        nextUid.set(100001);
        nextOrder.set(1);
        accountsByName.clear();
        sessions.clear();
        smsCodes.clear();
        resetTickets.clear();
        orders.clear();
        spentCodes.clear();
        proposedNames.clear();
        verifiedPhones.clear();
        announcements.clear();
        readAnnouncements.clear();
        mutedPops.clear();
        roleReports.clear();
        logReports.clear();
        autoTestLogs.clear();
        installReports.clear();
        simulatorReports.clear();
        popReports.clear();
        boxSymbols.clear();
        files.clear();
        requestCounts.clear();
        failingHosts.clear();
        inviteCodeRequired = false;
        loginPlatform = 1;
        passportCheck = false;
        latestVersion = null;
        forceUpdate = false;
        omittedFields.clear();
        seedAnnouncements();
    }

    /** The notices every fresh server holds: one per show type the SDK asks for. */
    private void seedAnnouncements() {
        long now = System.currentTimeMillis() / 1000;
        announcements.add(new Announcement(1, "欢迎公告", "欢迎来到游戏，祝您游戏愉快。", 1, now));
        announcements.add(new Announcement(2, "登录公告", "登录后请绑定手机，保护账号安全。", 2, now));
        announcements.add(new Announcement(3, "活动公告", "新服开启，登录即可领取礼包。", 4, now));
        announcements.add(new Announcement(4, "维护公告", "每周二凌晨例行维护。", 5, now));
    }

    // ---- accounts ----

    synchronized Account addAccount(String name, String password, String phone) {
        Account a = new Account(nextUid.getAndIncrement(), name, password);
        a.phone = phone == null ? "" : phone;
        accountsByName.put(key(name), a);
        return a;
    }

    synchronized void rename(Account a, String newName) {
        accountsByName.remove(key(a.name));
        a.name = newName;
        accountsByName.put(key(newName), a);
    }

    Account account(String name) {
        if (name == null) {
            return null;
        }
        Account a = accountsByName.get(key(name));
        return a == null || a.deleted ? null : a;
    }

    Account accountByUid(String uid) {
        for (Account a : accountsByName.values()) {
            if (!a.deleted && String.valueOf(a.uid).equals(uid)) {
                return a;
            }
        }
        return null;
    }

    Account accountByPhone(String phone) {
        if (phone == null || phone.isEmpty()) {
            return null;
        }
        for (Account a : accountsByName.values()) {
            if (!a.deleted && phone.equals(a.phone)) {
                return a;
            }
        }
        return null;
    }

    /** Finds an account by name, or by phone number when no name matches. */
    Account accountByNameOrPhone(String value) {
        Account a = account(value);
        return a != null ? a : accountByPhone(value);
    }

    synchronized String freeAccountName() {
        String name;
        do {
            name = "tw" + (10000000 + RANDOM.nextInt(90000000));
        } while (accountsByName.containsKey(key(name)));
        return name;
    }

    static String randomPassword() {
        String chars = "abcdefghjkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }

    private static String key(String name) {
        return name.trim().toLowerCase();
    }

    // ---- sessions ----

    Session newSession(Account account, String via) {
        Session s = new Session(UUID.randomUUID().toString().replace("-", ""), account, via);
        sessions.put(s.id, s);
        return s;
    }

    /** A live session (not logged out, account not deleted), or null. */
    Session session(String id) {
        if (id == null || id.isEmpty()) {
            return null;
        }
        Session s = sessions.get(id);
        if (s == null || s.loggedOut || s.account.deleted) {
            return null;
        }
        return s;
    }

    // ---- SMS codes ----

    String newSmsCode(String target, String type) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        smsCodes.put(target, new SmsCode(code, type));
        System.out.println("[SdkStubServer] SMS code for " + target + " (type " + type + "): " + code);
        return code;
    }

    /** 0 = good (and spent), 1 = no such code / wrong code, 2 = expired. */
    int useSmsCode(String target, String code) {
        if (target == null) {
            return 1;
        }
        SmsCode c = smsCodes.get(target);
        if (c == null || code == null || !c.code.equals(code.trim())) {
            return 1;
        }
        if (c.expired()) {
            smsCodes.remove(target);
            return 2;
        }
        smsCodes.remove(target);
        return 0;
    }

    void markPhoneVerified(String phone) {
        verifiedPhones.put(phone, System.currentTimeMillis());
    }

    /** Whether the phone passed the code check within the code lifetime; spends that check. */
    boolean takeVerifiedPhone(String phone) {
        Long at = verifiedPhones.remove(phone);
        return at != null && System.currentTimeMillis() - at <= CODE_TTL_MS;
    }

    // ---- orders ----

    synchronized String newOrderId() {
        return "TW" + (System.currentTimeMillis() / 1000) + String.format("%04d", nextOrder.getAndIncrement());
    }

    void count(String path) {
        requestCounts.computeIfAbsent(path, k -> new AtomicInteger()).incrementAndGet();
    }

    static Map<String, String> copy(Map<String, String> params) {
        return Collections.unmodifiableMap(new LinkedHashMap<>(params));
    }
}
