package com.eltator.stub.server;

import static com.eltator.stub.server.SdkStubServer.ERR_BAD_INPUT;
import static com.eltator.stub.server.SdkStubServer.ERR_PARAM;
import static com.eltator.stub.server.SdkStubServer.ERR_UNKNOWN_ACCOUNT;
import static com.eltator.stub.server.SdkStubServer.ERR_UNKNOWN_ORDER;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the SDK's API server (see {@link SdkStubServer}): orders and payment.
 * An order is created unpaid and stays so: nothing here takes money; only a test's
 * {@link SdkStubServer#markOrderPaid(String)} marks it paid.
 */
final class OrderApi {

    /** Error code of an order refused by the anti-addiction rules (the reply carries dialog_data). */
    static final int ERR_ANTI_ADDICTION = 30050032;
    static final double NEW_USER_VOUCHER = 1.0;

    private static final List<String> PAY_TYPES = Arrays.asList("alipay", "alipay_web", "alipay_qr", "wechat_web", "wechat_qr");

    private OrderApi() {
    }

    static void register(Map<String, SdkStubServer.Api> r) {
        r.put("create_order", q -> createOrder(q, q.p("uid")));
        r.put("create_order_channel", q -> createOrder(q, q.p("user_id")));
        r.put("pay", OrderApi::pay);
        r.put("query_order", OrderApi::queryOrder);
    }

    private static Map<String, Object> createOrder(Req q, String uid) {
        StubState.Account a = q.state.accountByUid(uid.trim());
        if (a == null && q.has("user_name")) {
            a = q.state.account(q.p("user_name"));
        }
        if (a == null) {
            return q.err(ERR_UNKNOWN_ACCOUNT, "账号不存在，请重新登录");
        }
        double price;
        try {
            price = Double.parseDouble(q.p("price").trim());
        } catch (NumberFormatException e) {
            return q.err(ERR_PARAM, "金额错误");
        }
        if (price <= 0 || Double.isNaN(price) || Double.isInfinite(price)) {
            return q.err(ERR_BAD_INPUT, "金额必须大于0");
        }
        if (!q.has("product_id") && !q.has("product_name")) {
            return q.err(ERR_PARAM, "缺少商品信息");
        }
        String limit = antiAddictionLimit(a, price);
        if (limit != null) {
            Map<String, Object> reply = q.err(ERR_ANTI_ADDICTION, limit);
            reply.put("data", Req.map("dialog_data", Req.map("playero", "dialog",
                    "data", Req.map("button", Req.map("user_back", "我知道了"), "msge", limit))));
            return reply;
        }
        StubState.Order o = new StubState.Order(q.state.newOrderId(), a, price, q.p("product_id"),
                q.any("product_name", "product_desc"), q.p("server_id"), q.p("server_name"),
                q.p("role_id"), q.p("role_name"), q.p("extension"));
        q.state.orders.put(o.orderId, o);
        List<Object> vouchers = new ArrayList<>();
        if (!a.voucherUsed && price > NEW_USER_VOUCHER) {
            vouchers.add(Req.map("code", voucherCode(a), "money", NEW_USER_VOUCHER, "checked", true));
        }
        return q.ok(Req.map("order_id", o.orderId, "voucher", vouchers));
    }

    /** Minors (real-named, under 18) may pay only within the usual limits per payment. */
    private static String antiAddictionLimit(StubState.Account a, double price) {
        if (!a.realNamed()) {
            return null;
        }
        int age = IdCard.age(a.idCard);
        if (age >= 18) {
            return null;
        }
        if (age < 8) {
            return "根据防沉迷规定，未满8周岁的用户不能充值";
        }
        if (age < 16 && price > 50) {
            return "根据防沉迷规定，8至16周岁的用户单次充值不能超过50元";
        }
        if (age >= 16 && price > 100) {
            return "根据防沉迷规定，16至18周岁的用户单次充值不能超过100元";
        }
        return null;
    }

    /**
     * The pay request: what the pay dialog needs for the chosen method: a QR content or a pay
     * page on this server, or the app-pay order string for native Alipay. No money moves.
     */
    private static Map<String, Object> pay(Req q) throws Exception {
        StubState.Order o = q.state.orders.get(q.p("order_id"));
        if (o == null) {
            return q.err(ERR_UNKNOWN_ORDER, "订单不存在");
        }
        if (q.has("uid") && !String.valueOf(o.account.uid).equals(q.p("uid").trim())) {
            return q.err(ERR_UNKNOWN_ORDER, "订单不属于当前账号");
        }
        if (o.paid) {
            return q.err(ERR_BAD_INPUT, "订单已支付");
        }
        String type = q.p("pay_type");
        if (!PAY_TYPES.contains(type)) {
            return q.err(ERR_BAD_INPUT, "不支持的支付方式");
        }
        try {
            if (Math.abs(Double.parseDouble(q.p("money").trim()) - o.money) > 0.001) {
                return q.err(ERR_BAD_INPUT, "金额与订单不符");
            }
        } catch (NumberFormatException e) {
            return q.err(ERR_PARAM, "金额错误");
        }
        double money = o.money;
        if (q.has("voucher_code")) {
            if (o.account.voucherUsed || !voucherCode(o.account).equals(q.p("voucher_code").trim())
                    || o.money <= NEW_USER_VOUCHER) {
                return q.err(ERR_BAD_INPUT, "代金券不可用");
            }
            o.voucherCode = voucherCode(o.account);
            money = o.money - NEW_USER_VOUCHER;
        } else {
            o.voucherCode = "";
        }
        o.payMethod = type + ("1".equals(q.p("hb")) ? "_hb" : "");
        o.payMoney = money;
        String payUrl = q.base + "h5/pay.html?order_id=" + enc(o.orderId) + "&method=" + enc(o.payMethod);
        String appInfo = "order_id=" + enc(o.orderId) + "&total_amount=" + money(money)
                + "&subject=" + enc(o.productName) + "&method=" + enc(o.payMethod);
        boolean qr = type.endsWith("_qr");
        boolean web = type.endsWith("_web");
        return q.ok(Req.map("qr_code", qr ? payUrl : "", "pay_url", web ? payUrl : "",
                "app_info", "alipay".equals(type) ? appInfo : "", "money", money,
                "tq_config", Req.map("notify_url", q.base + "h5/pay_notify.html?order_id=" + enc(o.orderId),
                        "wap_pay_url", payUrl)));
    }

    private static Map<String, Object> queryOrder(Req q) {
        StubState.Order o = q.state.orders.get(q.p("order_id"));
        if (o == null) {
            return q.err(ERR_UNKNOWN_ORDER, "订单不存在");
        }
        return q.ok(Req.map("order_id", o.orderId, "success", o.paid));
    }

    static String voucherCode(StubState.Account a) {
        return "NEW" + a.uid;
    }

    static String money(double m) {
        return new BigDecimal(String.valueOf(m)).stripTrailingZeros().toPlainString();
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s == null ? "" : s, "UTF-8");
    }
}
