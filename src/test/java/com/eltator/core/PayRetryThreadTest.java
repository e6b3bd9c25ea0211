/*
 * Tests the background re-query of a lost web-payment order against a stub server, advancing time
 * with "wait 5" steps through the dialog test's step runner. An order left unpaid is saved for
 * retry. It is then either marked paid on the server and reported as success, or queried five
 * times and dropped. Every test ends with the saved order cleared.
 */
package com.eltator.core;

import static com.eltator.ui.PayDialogTest.lastOrder;
import static com.eltator.ui.PayDialogTest.results;
import static com.eltator.ui.PayDialogTest.saved;
import static com.eltator.ui.PayDialogTest.steps;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eltator.gamesdk.sql.utils.OrderDbUtils;
import com.eltator.stub.server.SdkStubServer;
import com.eltator.ui.PayDialogTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PayRetryThreadTest {

    /** A web payment whose order is still unpaid when the player comes back: the query fails. */
    private static void lostOrder() throws Exception {
        PayDialogTest.webPay(PayDialogTest.login(null));
        steps("click eltator_pay_result_confirm_btn");
        // The order saved for retry must be the one just created.
        assertEquals(lastOrder(), saved().getOrderId());
    }

    @Test
    public void lostOrderPaidLaterSucceeds() throws Exception {
        lostOrder();
        steps("wait 5;wait 5");
        SdkStubServer.markOrderPaid(lastOrder());
        steps("wait 5");
        // The dialog first reported failure, and the later retry then reported success.
        assertEquals("fail success", results());
        assertNull(saved());
    }

    @Test
    public void lostOrderUnpaidIsReportedAfterFiveQueries() throws Exception {
        lostOrder();
        int queries = SdkStubServer.requestCount("api/query_order");
        steps("wait 5;wait 5;wait 5;wait 5;wait 5;wait 5");
        // Exactly five more queries although six waits ran, so the retry stops after its fifth
        // attempt.
        assertEquals(queries + 5, SdkStubServer.requestCount("api/query_order"));
        assertNull(saved());
        String report = SdkStubServer.logReports().get(SdkStubServer.logReports().size() - 1).get("data");
        assertTrue(report, report.contains(lastOrder()) && report.contains("\"is_success\":false"));
    }

    /** The server can't be reached: the failed payment's unsent report is not kept, so it is never replayed as paid. */
    @Test
    public void lostOrderUnpaidWithServerDownIsNotKeptForReplay() throws Exception {
        lostOrder();
        // Both loopback host names are failed so that no request reaches the stub.
        SdkStubServer.failHost("127.0.0.1");
        SdkStubServer.failHost("localhost");
        steps("wait 5;wait 5;wait 5;wait 5;wait 5;wait 5");
        assertNull(saved());
        assertNull(OrderDbUtils.getDefault().queryFirstOrderInfoByReportFail(RuntimeEnvironment.getApplication()));
    }
}
