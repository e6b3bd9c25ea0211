/*
 * Holds one row of the local order table as a plain bean that OrderDbUtils fills and hands to the
 * DAO. The isReportFail value splits rows into two queues: PAY_PENDING rows wait for the payment
 * result to be confirmed, and REPORT_FAIL rows wait for the result to be reported again. A new
 * instance starts in the pending queue with an empty type.
 */
package com.eltator.gamesdk.sql.dao;

/**
 * 本地订单记录（表 eltator_order_table 的一行）。
 * payParams 为订单的 TWPayParams JSON（含 paymentChannel）；isReportFail 为 1 表示支付结果上报失败待补报，
 * 0 表示订单待查单确认支付结果。
 */
public class Order {

    /**
     * OrderDbUtils queries and deletes only by these two values, so a row with any other value
     * would be found by neither queue.
     */
    public static final int PAY_PENDING = 0;
    public static final int REPORT_FAIL = 1;

    private int id;
    private String orderId;
    private String payParams;
    private String type = "";
    private int isReportFail = PAY_PENDING;

    public Order() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPayParams() {
        return payParams;
    }

    public void setPayParams(String payParams) {
        this.payParams = payParams;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getIsReportFail() {
        return isReportFail;
    }

    public void setIsReportFail(int isReportFail) {
        this.isReportFail = isReportFail;
    }

    @Override
    public String toString() {
        return "Order{id=" + id + ", orderId='" + orderId + "', type='" + type + "', isReportFail=" + isReportFail + "}";
    }
}
