/*
 * Keeps payment orders in the local database in two queues, told apart by Order.isReportFail. One
 * queue holds orders saved before paying, which are removed once the result is confirmed. The
 * other holds orders whose result report failed and must be sent again. Every public method is
 * synchronized on the singleton and opens a fresh DAO on the application context. Writes delete
 * and then add, which keeps one row per order id in each queue. Database errors are logged and
 * swallowed, so callers never see an exception and queries return null.
 */
package com.eltator.gamesdk.sql.utils;

import android.content.Context;
import android.text.TextUtils;

import com.eltator.gamesdk.sql.MyDatabaseHelper;
import com.eltator.gamesdk.sql.dao.Order;
import com.eltator.gamesdk.sql.dao.OrderDaoImpl;
import com.eltator.gamesdk.utils.LogUtil;

/**
 * 本地订单库操作：发起支付前保存订单，支付结果确认后删除；
 * 支付结果上报失败的订单单独标记，之后补报（PayRetryThread）。
 */
public class OrderDbUtils {

    private static volatile OrderDbUtils sDefault;

    private OrderDbUtils() {
    }

    /**
     * Double-checked lazy singleton; the volatile field makes a fully built instance visible to
     * other threads.
     */
    public static OrderDbUtils getDefault() {
        if (sDefault == null) {
            synchronized (OrderDbUtils.class) {
                if (sDefault == null) {
                    sDefault = new OrderDbUtils();
                }
            }
        }
        return sDefault;
    }

    /**
     * A new DAO is built on each call from the application context, so no Activity passed in is
     * held by it.
     */
    private OrderDaoImpl dao(Context context) {
        return new OrderDaoImpl(context.getApplicationContext());
    }

    /**
     * 保存待确认支付结果的订单；同一订单号已有待确认记录时更新它。
     */
    public synchronized void saveOrderInfo(Context context, Order order) {
        if (context == null || order == null || TextUtils.isEmpty(order.getOrderId())) {
            return;
        }
        try {
            OrderDaoImpl dao = dao(context);
            // The pending flag is forced here, so an order passed in with REPORT_FAIL is still
            // stored in the pending queue.
            order.setIsReportFail(Order.PAY_PENDING);
            if (order.getType() == null) {
                order.setType("");
            }
            // Deleting the old pending row first makes a second save of the same order id replace
            // it rather than duplicate it; a report-fail row for that id is left alone.
            dao.delete(order.getOrderId(), Order.PAY_PENDING);
            dao.add(order);
            LogUtil.e("OrderDbUtils---保存订单信息:" + order.getOrderId());
        } catch (Exception e) {
            LogUtil.e("OrderDbUtils saveOrderInfo error: " + e);
        }
    }

    /**
     * 保存支付结果上报失败的订单（待补报）；同一订单号已有补报记录时替换它。
     */
    public synchronized void saveReportFailOrderInfo(Context context, String orderId, String payParams) {
        // Empty order ids are dropped silently, because deletes and lookups key on the id.
        if (context == null || TextUtils.isEmpty(orderId)) {
            return;
        }
        try {
            OrderDaoImpl dao = dao(context);
            dao.delete(orderId, Order.REPORT_FAIL);
            Order order = new Order();
            order.setOrderId(orderId);
            order.setPayParams(payParams);
            // A fixed type and the REPORT_FAIL flag mark the row for retry; payParams is stored as
            // given and may be null.
            order.setType("report");
            order.setIsReportFail(Order.REPORT_FAIL);
            dao.add(order);
            LogUtil.e("OrderDbUtils---保存上报失败订单:" + orderId);
        } catch (Exception e) {
            LogUtil.e("OrderDbUtils saveReportFailOrderInfo error: " + e);
        }
    }

    /**
     * 删除待确认支付结果的订单。
     */
    public synchronized void delOrderInfo(Context context, String orderId) {
        if (context == null || TextUtils.isEmpty(orderId)) {
            return;
        }
        try {
            dao(context).delete(orderId, Order.PAY_PENDING);
        } catch (Exception e) {
            LogUtil.e("OrderDbUtils delOrderInfo error: " + e);
        }
    }

    /**
     * 删除上报失败待补报的订单（补报成功后）。
     */
    public synchronized void delReportFailOrderInfo(Context context, String orderId) {
        if (context == null || TextUtils.isEmpty(orderId)) {
            return;
        }
        try {
            dao(context).delete(orderId, Order.REPORT_FAIL);
        } catch (Exception e) {
            LogUtil.e("OrderDbUtils delReportFailOrderInfo error: " + e);
        }
    }

    /**
     * 最早保存的一条待确认支付结果的订单，没有时返回 null。
     */
    public synchronized Order queryFirstOrderInfoByPayFail(Context context) {
        return queryFirst(context, Order.PAY_PENDING);
    }

    /**
     * 最早保存的一条上报失败待补报的订单，没有时返回 null。
     */
    public synchronized Order queryFirstOrderInfoByReportFail(Context context) {
        return queryFirst(context, Order.REPORT_FAIL);
    }

    private Order queryFirst(Context context, int isReportFail) {
        if (context == null) {
            return null;
        }
        try {
            // The where clause selects by the flag column with the flag as its only argument, for
            // example "1" for report-fail rows; which matching row comes first is left to the
            // DAO's queryFirst.
            return dao(context).queryFirst(MyDatabaseHelper.ORDER_IS_REPORT_FAIL + "=?",
                    new String[]{String.valueOf(isReportFail)});
        } catch (Exception e) {
            // A failure returns null, the same as an empty queue, so callers cannot tell the two
            // apart.
            LogUtil.e("OrderDbUtils queryFirst error: " + e);
            return null;
        }
    }
}
