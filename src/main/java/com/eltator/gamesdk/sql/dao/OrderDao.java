/*
 * Declares the local order table operations; delete matches the order id and the queue flag
 * together, so each queue is cleared on its own.
 */
package com.eltator.gamesdk.sql.dao;

import java.util.List;

/**
 * 本地订单表的访问接口（实现：OrderDaoImpl）。
 */
public interface OrderDao {

    void add(Order order);

    /** 删除指定订单号且上报状态为 isReportFail 的记录。 */
    void delete(String orderId, int isReportFail);

    List<Order> query();

    /** 清空表后只保存这一条订单。 */
    void replace(Order order);

    /** 按订单号更新。 */
    void update(Order order);
}
