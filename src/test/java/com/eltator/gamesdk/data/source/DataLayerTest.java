/*
 * Stores a pending pay order with saveOrderInfo and an unsent report with saveReportFailOrderInfo
 * through the same OrderDbUtils. It then checks that each query returns only its own kind, and
 * that deleting the pay order by id leaves the report row untouched.
 */
package com.eltator.gamesdk.data.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.eltator.gamesdk.sql.dao.Order;
import com.eltator.gamesdk.sql.utils.OrderDbUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The order table as the pay jobs use it: lost payments and unsent pay reports are kept apart. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    @Test
    public void orderTableKeepsPayAndReportFailures() {
        Application app = RuntimeEnvironment.getApplication();
        OrderDbUtils db = OrderDbUtils.getDefault();
        Order order = new Order();
        order.setOrderId("o-1");
        order.setPayParams("{}");
        // PAY_PENDING in this flag is what the pay-fail query is expected to pick up; the report
        // row gets its flag from saveReportFailOrderInfo.
        order.setIsReportFail(Order.PAY_PENDING);
        db.saveOrderInfo(app, order);
        db.saveReportFailOrderInfo(app, "o-2", "{}");

        assertEquals("o-1", db.queryFirstOrderInfoByPayFail(app).getOrderId());
        assertEquals("o-2", db.queryFirstOrderInfoByReportFail(app).getOrderId());
        // Deletes o-1 only; o-2 must still be the first report failure afterwards.
        db.delOrderInfo(app, "o-1");
        assertNull(db.queryFirstOrderInfoByPayFail(app));
        assertEquals("o-2", db.queryFirstOrderInfoByReportFail(app).getOrderId());
    }
}
