package com.eltator.gamesdk.data.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.eltator.game.sdk.TWPayParams;
import com.eltator.gamesdk.data.source.access.AccessRepository;
import com.eltator.gamesdk.data.source.access.Contract;
import com.eltator.gamesdk.data.source.business.BusinessRepository;
import com.eltator.gamesdk.data.source.order.OrderRepository;
import com.eltator.gamesdk.data.source.payment.PaymentRepository;
import com.eltator.gamesdk.net.model.BaseDataV2;
import com.eltator.gamesdk.net.model.FastRegisterBean;
import com.eltator.gamesdk.net.model.GetOrderResult;
import com.eltator.gamesdk.net.model.GetTokenResult;
import com.eltator.gamesdk.net.model.InitBeforeBean;
import com.eltator.gamesdk.net.model.LoginInfoBean;
import com.eltator.gamesdk.net.model.QueryOrderResultBean;
import com.eltator.gamesdk.sql.dao.Order;
import com.eltator.gamesdk.sql.utils.OrderDbUtils;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.stub.server.SdkStubServer;
import com.eltator.testing.Calls;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The services and repositories as the app calls them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    private final Calls calls = new Calls();

    @Before
    public void setUp() {
        TwBaseInfo.gContext = RuntimeEnvironment.getApplication();
        SdkStubServer.start();
        SdkStubServer.reset();
    }

    private Calls.Call login(String name, String password) throws InterruptedException {
        AccessRepository.provide().loginByAccount(name, password, calls.of(Contract.LoginCallback.class));
        return calls.next();
    }

    @Test
    public void registerThenLoginAndWrongPassword() throws Exception {
        AccessRepository.provide().register("player01", "secret123", calls.of(Contract.RegisterCallback.class));
        assertEquals("onRegistered", calls.next().method);

        Calls.Call ok = login("player01", "secret123");
        assertEquals("onLoginSuccess", ok.method);
        assertEquals("player01", ok.<LoginInfoBean>arg(0).getData().getUname());

        Calls.Call wrong = login("player01", "nope12345");
        assertEquals("onLoginFail", wrong.method);
        assertEquals(SdkStubServer.ERR_WRONG_PASSWORD, (int) wrong.<Integer>arg(0));
        assertNotNull(wrong.arg(1));

        AccessRepository.provide().register("player01", "other123", calls.of(Contract.RegisterCallback.class));
        assertEquals(SdkStubServer.ERR_NAME_TAKEN, (int) calls.next().<Integer>arg(0));
    }

    @Test
    public void fastRegisterProposesAFreeAccount() throws Exception {
        AccessRepository.provide().loadRandomAccount(calls.of(Contract.GetAccessCallback.class));
        Calls.Call call = calls.next();
        assertEquals("onRandomAccessLoaded", call.method);
        FastRegisterBean.Data data = call.<FastRegisterBean>arg(0).getData();
        assertFalse(data.getUname().isEmpty());
        assertFalse(SdkStubServer.hasAccount(data.getUname()));
        assertFalse(data.getPwd().isEmpty());
    }

    @Test
    public void loginConfirmGivesATokenForTheSession() throws Exception {
        SdkStubServer.addAccount("player02", "secret123", "");
        String session = login("player02", "secret123").<LoginInfoBean>arg(0).getSessionId();

        AccessRepository.provide().loginConfirm("player02", session, calls.of(Contract.OnLoginConfirmCallback.class));
        Calls.Call call = calls.next();
        assertEquals("onLoginSuccess", call.method);
        GetTokenResult.Data token = call.<GetTokenResult>arg(0).getData();
        assertEquals("player02", token.getUserName());
        assertFalse(token.getToken().isEmpty());

        AccessRepository.provide().loginConfirm("player02", "no-such-session", calls.of(Contract.OnLoginConfirmCallback.class));
        assertNotEquals("onLoginSuccess", calls.next().method);
    }

    @Test
    public void resetPasswordBySmsCode() throws Exception {
        SdkStubServer.addAccount("player03", "secret123", "13800000003");
        AccessRepository.provide().resetSendCode("player03", calls.of(Contract.OnCommonCallback.class));
        Calls.Call sent = calls.next();
        assertEquals("onRequestSuccess", sent.method);
        String ticket = sent.<BaseDataV2>arg(0).getSessionId();

        String code = SdkStubServer.lastSmsCode("13800000003");
        AccessRepository.provide().resetVerifyCode(code.equals("000000") ? "111111" : "000000", ticket,
                calls.of(Contract.OnCommonCallback.class));
        assertEquals(SdkStubServer.ERR_BAD_CODE, (int) calls.next().<Integer>arg(0));

        AccessRepository.provide().resetVerifyCode(code, ticket, calls.of(Contract.OnCommonCallback.class));
        assertEquals("onRequestSuccess", calls.next().method);
        AccessRepository.provide().resetPassword(ticket, "newpass123", calls.of(Contract.OnCommonCallback.class));
        assertEquals("onRequestSuccess", calls.next().method);

        assertEquals("onLoginSuccess", login("player03", "newpass123").method);
        assertEquals("onLoginFail", login("player03", "secret123").method);
    }

    @Test
    public void initBeforeGoesThroughHttpNative() throws Exception {
        BusinessRepository.provide().loadInitBeforeData(
                calls.of(com.eltator.gamesdk.data.source.business.Contract.GetInitBeforeDataCallBack.class));
        Calls.Call call = calls.next();
        assertEquals("onInitBeforeDataLoad", call.method);
        assertNotNull(call.<InitBeforeBean>arg(0).getData());
        assertEquals(1, SdkStubServer.requestCount("api/init_before"));
    }

    @Test
    public void orderStaysUnpaidUntilMarkedPaid() throws Exception {
        int uid = SdkStubServer.addAccount("player04", "secret123", "");
        TWPayParams params = new TWPayParams();
        params.setProductId("gem60");
        params.setProductName("60 gems");
        params.setPrice(6);
        params.setBuyNum(1);
        params.setServerId("s1");
        params.setRoleId("r1");
        OrderRepository.provide().loadOrder(String.valueOf(uid), "player04", params,
                calls.of(com.eltator.gamesdk.data.source.order.Contract.LoadOrderCallback.class));
        Calls.Call created = calls.next();
        assertEquals("onGetOrderSuccess", created.method);
        String orderId = created.<GetOrderResult>arg(0).getData().getOrderId();

        assertFalse(queryPaid(orderId));
        assertTrue(SdkStubServer.markOrderPaid(orderId));
        assertTrue(queryPaid(orderId));
    }

    private boolean queryPaid(String orderId) throws InterruptedException {
        PaymentRepository.provide().query(orderId,
                calls.of(com.eltator.gamesdk.data.source.payment.Contract.QueryCallback.class));
        Calls.Call call = calls.next();
        assertEquals("onResultLoaded", call.method);
        return call.<QueryOrderResultBean>arg(0).getData().isSuccess();
    }

    @Test
    public void orderTableKeepsPayAndReportFailures() {
        Application app = RuntimeEnvironment.getApplication();
        OrderDbUtils db = OrderDbUtils.getDefault();
        Order order = new Order();
        order.setOrderId("o-1");
        order.setPayParams("{}");
        order.setIsReportFail(Order.PAY_PENDING);
        db.saveOrderInfo(app, order);
        db.saveReportFailOrderInfo(app, "o-2", "{}");

        assertEquals("o-1", db.queryFirstOrderInfoByPayFail(app).getOrderId());
        assertEquals("o-2", db.queryFirstOrderInfoByReportFail(app).getOrderId());
        db.delOrderInfo(app, "o-1");
        assertNull(db.queryFirstOrderInfoByPayFail(app));
        assertEquals("o-2", db.queryFirstOrderInfoByReportFail(app).getOrderId());
    }
}
