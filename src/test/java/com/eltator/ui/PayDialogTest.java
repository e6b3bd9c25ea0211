/*
 * Robolectric tests that drive the pay dialog through Launcher text steps and check the outcome on
 * screen, in SdkStubServer and in the log. Each test starts the app and logs in a SdkStubServer
 * account with `login` or `signIn`, then places an order with `pay`. It picks a method by clicking
 * its row and reads the callback outcomes back with `results`. State carries between steps through
 * the stub server's accounts and order ids, through the packages registered in the shadow package
 * manager, and through ShadowLog entries under "eltatorLog". Whether WeChat or Alipay counts as
 * installed decides whether a click opens a QR page, a web page or the native route.
 */
package com.eltator.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.eltator.gamesdk.activity.TwWebReActivity;
import com.eltator.gamesdk.sql.dao.Order;
import com.eltator.gamesdk.sql.utils.OrderDbUtils;
import com.eltator.stub.server.SdkStubServer;
import com.eltator.testing.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import launcher.Launcher;

@RunWith(RobolectricTestRunner.class)
public class PayDialogTest {

    /** Starts the app and logs a new account in; a null id card leaves the real name for later. */
    public static Activity login(String idCard) throws Exception {
        // The app has to be started before signIn, because its steps click views the started app
        // shows.
        Activity activity = App.start();
        signIn(idCard);
        return activity;
    }

    static void signIn(String idCard) throws Exception {
        // The account is registered with SdkStubServer before any step runs, so the login request
        // typed below finds "payer" with password "pwd123".
        SdkStubServer.addAccount("payer", "pwd123", "13800000001");
        // The whole flow is one ';'-joined string that `steps` splits. A null id card clicks "auth
        // later". Otherwise a name and the given id card are typed and submitted.
        steps("wait 1;click eltator_iv_close;wait 1;login;wait 1;type eltator_et_login_account payer;"
                + "type eltator_et_login_password pwd123;click eltator_cb_accept_agreement;click eltator_btn_login;"
                + (idCard == null ? "click eltator_tv_auth_later" : "type eltator_et_auth_name 张三;"
                + "type eltator_et_auth_idcard " + idCard + ";click eltator_btn_auth_submit"));
    }

    public static void pay(double price) throws Exception {
        // The price goes in through Java's double-to-string conversion. So pay(6) sends
        // "price":6.0 and pay(6.5) sends 6.5. The JSON contains no ';', so `steps` keeps it as a
        // single "pay" step.
        steps("wait 1;pay {\"userID\":\"1\",\"extension\":\"e\",\"price\":" + price + ",\"productId\":\"p\","
                + "\"productName\":\"60钻石\",\"productDesc\":\"d\",\"roleId\":\"r\",\"roleLevel\":1,\"roleName\":\"勇者\","
                + "\"serverId\":\"s\",\"serverName\":\"一区\",\"vip\":\"0\"}");
    }

    public static void steps(String list) throws Exception {
        // Splitting on ';' means no single step passed here may itself contain a semicolon.
        for (String step : list.split(";")) {
            Launcher.step(step);
        }
    }

    /** The pay results MainActivity's callback logged, in order. */
    public static String results() {
        // For log messages "pay cancel" then "pay fail", the 4-character prefix "pay " is cut from
        // each and the rest joined with spaces, giving "cancel fail". With no such entries the
        // result is "".
        StringBuilder out = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("eltatorLog")) {
            if (item.msg.startsWith("pay ")) {
                out.append(item.msg.substring(4)).append(' ');
            }
        }
        return out.toString().trim();
    }

    public static String lastOrder() {
        // Takes the last entry of the stub's order-id list, so at least one order must have been
        // placed. Otherwise the index is -1.
        return SdkStubServer.orderIds().get(SdkStubServer.orderIds().size() - 1);
    }

    public static Order saved() {
        // `paidCancelledAndRefusedReachTheGame` expects this to be null once an order has been
        // paid and confirmed.
        return OrderDbUtils.getDefault().queryFirstOrderInfoByPayFail(RuntimeEnvironment.getApplication());
    }

    public static void install(String pkg) {
        // Only the package name is filled in; that is enough for the shadow package manager to
        // report the app as present.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Pays by WeChat on its web page and comes back from it; the result dialog shows. */
    public static Intent webPay(Activity activity) throws Exception {
        // Without WeChat installed, a wxpay click shows the QR page (see
        // `wechatQrOrWebPageThenConfirm`). Installing it sends the click to a started activity
        // instead.
        install("com.tencent.mm");
        pay(6);
        steps("click eltator_dialog_pay_ll_wxpay");
        ShadowActivity shadow = shadowOf(activity);
        // The web page is started for a result. Feeding RESULT_OK back through the shadow is what
        // brings the dialog to its result screen.
        Intent web = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(web, Activity.RESULT_OK, null);
        return web;
    }

    private static int alipayMark() {
        // Reads the level of the Alipay state icon's background drawable. The tests expect 1 on a
        // fresh dialog and 2 once Alipay was the method last used.
        return Launcher.find("eltator_view_alipay_icon_state").getBackground().getLevel();
    }

    @Test
    public void orderOpensPayDialogWithVoucher() throws Exception {
        login(null);
        pay(6.5);
        String screen = Launcher.screen();
        // (?s) lets '.' cross line breaks. A 6.5 order with a 1.0 voucher applied shows 6.5 − 1.0
        // = 5.5 as the price.
        assertTrue(screen, screen.matches("(?s).*\\[一区].*勇者.*60钻石.*price=\"5.5\".*-￥1.0.*"));
        assertEquals(1, alipayMark());
        // Choosing "no coupon" drops the voucher, so the full 6.5 shows again.
        steps("click eltator_tv_coupon_price;click eltator_btn_coupon_none");
        assertTrue(Launcher.screen().contains("price=\"6.5\""));
    }

    @Test
    public void refusedOrdersFailAndMinorsSeeTheLimit() throws Exception {
        // The id card's birth-date digits 20150101 make the account a minor.
        login("11010120150101002X");
        // Both orders are refused, 0 and then 60: the screen names a 50 limit, and each order
        // reports "fail" to the game.
        pay(0);
        pay(60);
        String screen = Launcher.screen();
        assertTrue(screen, screen.contains("不能超过50元") && !screen.contains("去实名"));
        assertEquals("fail fail", results());
    }

    @Test
    public void alipayNativeCancelsElseQrPollsTwoMinutes() throws Exception {
        login(null);
        // With the Alipay package present the native route runs. The PayTask stub answers 6001 for
        // a non-empty order, which reaches the game as "cancel".
        install("com.eg.android.AlipayGphone");
        pay(6);
        steps("click eltator_dialog_pay_ll_zfbpay");
        assertEquals("cancel", results());
        // Once the package is removed, the next Alipay click falls back to the QR page, which
        // polls api/query_order.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.eg.android.AlipayGphone");
        pay(6);
        steps("click eltator_dialog_pay_ll_zfbpay");
        assertTrue(Launcher.screen().contains("支付宝 扫码"));
        // Each step lets another half second pass: 0.5 + 21 x 5.5 = 116 s, polls at 0, 5, ... 115 s.
        for (int i = 0; i < 21; i++) {
            Launcher.step("wait 5");
        }
        assertEquals(24, SdkStubServer.requestCount("api/query_order"));
        assertEquals("cancel", results());
        // One more 5.5-second step takes the clock from 116 s to 121.5 s, past two minutes, so the
        // QR order ends and "fail" is appended.
        Launcher.step("wait 5");
        assertEquals("cancel fail", results());
    }

    /** Back on the QR page stops its polling; a pay-method config without a method list keeps the remembered method. */
    @Test
    public void backStopsQrPollingAndNoMethodListHidesNothing() throws Exception {
        // `launch` rather than `start` leaves the agreement to be clicked here. So omitFields is
        // in place before the init request that follows the clicks.
        Activity activity = App.launch();
        SdkStubServer.omitFields("pay_methods");
        steps("click eltator_agreement_tv_agree;click eltator_btn_accept");
        App.await("\"game\"");
        signIn(null);
        pay(6);
        steps("click eltator_dialog_pay_ll_zfbpay");
        // The dialog is fetched by its tag before "back" closes it, so its timer field can still
        // be read afterwards.
        PayDialog dialog = (PayDialog) activity.getFragmentManager().findFragmentByTag("twPayDialog");
        steps("back");
        assertNull(dialog.countDownTimer);
        pay(6);
        // The config carries no pay_methods list, yet both methods stay listed. The remembered
        // Alipay choice gives mark 2.
        assertTrue(Launcher.screen(), Launcher.screen().contains("支付宝支付") && Launcher.screen().contains("微信支付"));
        assertEquals(2, alipayMark());
    }

    @Test
    public void wechatQrOrWebPageThenConfirm() throws Exception {
        Activity activity = login(null);
        pay(6);
        // WeChat is not installed yet, so the click shows the QR page; closing it reports
        // "cancel".
        steps("click eltator_dialog_pay_ll_wxpay");
        assertTrue(Launcher.screen().contains("微信 扫码"));
        steps("click eltator_dialog_pay_img_close");
        Intent web = webPay(activity);
        assertEquals(TwWebReActivity.class.getName(), web.getComponent().getClassName());
        // The web page gets the order's id inside its pay_url extra.
        assertTrue(web.getStringExtra("pay_url").contains(lastOrder()));
        // The order is marked paid before "confirm" is clicked, so the confirmation reports
        // "success".
        SdkStubServer.markOrderPaid(lastOrder());
        steps("click eltator_pay_result_confirm_btn");
        assertEquals("cancel success", results());
    }

    @Test
    public void paidCancelledAndRefusedReachTheGame() throws Exception {
        login(null);
        pay(6);
        // No Alipay app is installed here, so this goes to the QR page. The 5-second wait after
        // marking the order paid lets a poll see it.
        steps("click eltator_dialog_pay_ll_zfbpay");
        SdkStubServer.markOrderPaid(lastOrder());
        steps("wait 5");
        assertNull(saved());
        pay(6);
        assertEquals(2, alipayMark());
        // Backing out of the second dialog reports "cancel" for that order.
        steps("back");
        pay(6);
        SdkStubServer.markOrderPaid(lastOrder());
        steps("click eltator_dialog_pay_ll_wxpay");
        // One result per order, in order: the polled Alipay order, the dismissed dialog, and the
        // last order.
        assertEquals("success cancel fail", results());
    }
}
