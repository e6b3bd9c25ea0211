package com.eltator.stub.server;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Part of the stand-in for the SDK's API server (see {@link SdkStubServer}): the small web pages
 * under {@code h5/<name>.html} (privacy, game centre, customer service, the pay page, ...).
 */
final class Pages {

    private Pages() {
    }

    static byte[] page(String name, String rawQuery, String base) {
        Map<String, String> q = SdkStubServer.parseForm(rawQuery);
        String title;
        StringBuilder body = new StringBuilder();
        switch (name) {
            case "privacy":
                title = "隐私政策";
                body.append("<p>本页是测试服务器上的隐私政策页面。</p>");
                break;
            case "user_agreement":
                title = "用户协议";
                body.append("<p>本页是测试服务器上的用户协议页面。</p>");
                break;
            case "game_center":
                title = "游戏中心";
                body.append("<p>本页是测试服务器上的游戏中心页面。</p>");
                break;
            case "service":
                title = "客服中心";
                body.append("<p>本页是测试服务器上的客服页面。</p>");
                break;
            case "pay":
                title = "支付";
                StubState.Order o = q.get("order_id") == null ? null : SdkStubServer.order(q.get("order_id"));
                if (o == null) {
                    body.append("<p>订单不存在</p>");
                } else {
                    body.append("<p>订单号：").append(esc(o.orderId)).append("</p>")
                            .append("<p>商品：").append(esc(o.productName)).append("</p>")
                            .append("<p>金额：").append(OrderApi.money(o.payMoney)).append(" 元</p>")
                            .append("<p>支付方式：").append(esc(q.getOrDefault("method", o.payMethod))).append("</p>")
                            .append("<p id=\"state\">").append(o.paid ? "已支付" : "未支付").append("</p>");
                }
                break;
            case "notice":
                title = "公告";
                StubState.Announcement n = null;
                synchronized (SdkStubServer.state().announcements) {
                    for (StubState.Announcement a : SdkStubServer.state().announcements) {
                        if (String.valueOf(a.id).equals(q.get("id"))) {
                            n = a;
                        }
                    }
                }
                if (n == null) {
                    body.append("<p>公告不存在</p>");
                } else {
                    title = n.title;
                    body.append("<p>").append(esc(n.content)).append("</p>");
                }
                break;
            default:
                title = name;
                break;
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head>"
                + "<body><h1 id=\"page\" data-page=\"" + esc(name) + "\">" + esc(title) + "</h1>" + body
                + "<p><small>" + esc(base + "h5/" + name + ".html") + "</small></p></body></html>";
        return html.getBytes(StandardCharsets.UTF_8);
    }

    private static String esc(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
