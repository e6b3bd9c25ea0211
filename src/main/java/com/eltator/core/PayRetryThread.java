/*
 * Runs a dedicated looper thread that works through stored orders one at a time, driven by
 * messages. A message whose what is an order ID's hash queries the payment backend for that order,
 * and retryCounts counts the attempts per hash. Success, or the fifth failed query, reports the
 * result, deletes the order from the local database and schedules the first remaining pay-failed
 * order. MSG_PAY_CHECK instead reports a stored report-failed order as paid, and MSG_CLEAR_COUNT
 * drops a hash's counter. The handler exists only after start() has prepared the looper, so any
 * scheduling before that is silently ignored.
 */
package com.eltator.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.gamesdk.data.source.payment.Contract;
import com.eltator.gamesdk.data.source.payment.PaymentRepository;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.net.model.QueryOrderResultBean;
import com.eltator.gamesdk.sql.dao.Order;
import com.eltator.gamesdk.sql.utils.OrderDbUtils;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.LogUtil;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public final class PayRetryThread extends HandlerThread implements Handler.Callback {
    /**
     * Delay used for every query retry, report check and next-order scheduling.
     */
    public static final long RETRY_DELAY_MILLIS = 5000;
    private final int MSG_CLEAR_COUNT = 1; // 清除该次重试操作
    private final int MSG_PAY_CHECK = 2; // 支付校验
    /**
     * Null until onLooperPrepared runs on this thread, so every schedule method is a no-op before
     * start().
     */
    private Handler handler;
    /**
     * Keys are String.valueOf(orderIdHash), matching msg.what in the default branch. The map is
     * read and written only on this thread, in handleMessage and onLooperPrepared.
     */
    private HashMap<String, AtomicInteger> retryCounts; // 每次请求的标识，存在每次重试的次数
    private final int maxRetries = 5;
    /**
     * Becomes true only after super.start() returns without throwing.
     */
    private volatile boolean running = false;

    public PayRetryThread(String name) {
        super(name);
    }

    /**
     * Drops any pending retry for this order, whose what equals the hash, then posts the counter
     * removal as a message so retryCounts is changed only on the handler thread.
     */
    private void clearRetryCount(int orderIdHash) {
        if (handler != null) {
            handler.removeMessages(orderIdHash);
            Message message = Message.obtain(handler);
            message.what = MSG_CLEAR_COUNT; // 标记用于删除重试次数
            message.arg1 = orderIdHash; // 每点一次重试的标记
            message.sendToTarget();
        }
    }

    /**
     * The report is skipped, and only logged, when no user is signed in.
     */
    private void reportPayResult(TWPayParams params, String paymentChannel, boolean isSuccess) {
        if (TWSDK.getInstance().getUser() != null) {
            LogReportUtils.getDefault().onPayReport(params, paymentChannel, isSuccess);
            LogUtil.e("setCheckout is " + isSuccess);
        } else
            LogUtil.e("TWSDK.getInstance().getUser() == null not onPayReport");
    }

    /**
     * failCount is the attempt number from retryCounts, starting at 1. If either the JSONObject or
     * the TWPayParams parse fails, the method returns without scheduling another attempt, so that
     * order's chain stops here.
     */
    private void queryPayResult(String payParams, int failCount) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(payParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObject == null)
            return;
        TWPayParams params = JsonUtils.fromJson(payParams, TWPayParams.class);
        if (params == null)
            return;
        String paymentChannel = jsonObject.optString("paymentChannel");
        LogUtil.e("第" + (failCount + 1) + " 次失败查询, 订单id: " + params.getOrderID());
        PaymentRepository.provide().query(params.getOrderID(), new Contract.QueryCallback() {
            @Override
            public void onResultLoaded(QueryOrderResultBean data) {
                // On a paid result: toast the server message, notify the SDK with code 10, report
                // success, clear the counter, then delete the order and move on to the next one.
                if (data.getData().isSuccess()) {
                    ToastUtils.toastShow(TWSDK.getInstance().getApplication(), data.getErrorMessage());
                    TWSDK.getInstance().onResult(10, "pay success");
                    reportPayResult(params, paymentChannel, true);
                    clearRetryCount(params.getOrderID().hashCode());
                    deleteOrderAndScheduleNext(params);
                } else {
                    // Attempt 5 is the last. The counter goes 1 through 5 across rescheduled
                    // messages, so the fifth unpaid answer reports failure and deletes the order
                    // instead of retrying.
                    if (failCount == maxRetries) {
                        reportPayResult(params, paymentChannel, false);
                        deleteOrderAndScheduleNext(params);
                    } else {// 判断查单的次数，若超出5次，则不再调用查单接口，并且去支付了订单数据库中的数据
                        scheduleRetry(params.getOrderID().hashCode(), payParams, RETRY_DELAY_MILLIS);
                        // 安排下一次重试
                    }
                }
            }

            @Override
            public void onDataNotAvailable(int code, String msg, String requestId) {
                // A failed request counts the same as an unpaid result: it retries until attempt
                // 5, then gives up and deletes the order.
                if (failCount == maxRetries) {
                    reportPayResult(params, paymentChannel, false);
                    deleteOrderAndScheduleNext(params);
                } else {// 判断查单的次数，若超出5次，则不再调用查单接口，并且去支付了订单数据库中的数据
                    scheduleRetry(params.getOrderID().hashCode(), payParams, RETRY_DELAY_MILLIS);// 安排下一次重试
                }
            }
        });
    }

    /**
     * Uses what MSG_PAY_CHECK with the hash in arg1. The removeMessages call clears a pending
     * retry for that order, not earlier check messages.
     */
    private void scheduleCheck(int orderIdHash, String payParams, long delayMillis) {
        if (handler != null) {
            handler.removeMessages(orderIdHash);
            Message message = Message.obtain(handler);
            message.what = MSG_PAY_CHECK;// 标记用于支付校验
            message.arg1 = orderIdHash;// 订单id的hash
            message.obj = payParams;
            handler.sendMessageDelayed(message, delayMillis);
        }
    }

    /**
     * The hash itself becomes msg.what, which routes the message to the default branch of
     * handleMessage. Removing earlier messages first keeps at most one pending retry per order.
     */
    public void scheduleRetry(int orderIdHash, String payParams, long delayMillis) {
        if (handler != null) {
            handler.removeMessages(orderIdHash);
            Message message = Message.obtain(handler);
            message.what = orderIdHash;// 每点一次重试的标记
            message.obj = payParams;
            handler.sendMessageDelayed(message, delayMillis);
        }
    }

    /**
     * 删除支付或者掉单订单数据库数据,并且进入下一个任务
     *
     * @param twPayParams
     */
    public void deleteOrderAndScheduleNext(TWPayParams twPayParams) {
        // Deletes the finished order first, so the follow-up query cannot return the same order
        // again. Orders are then processed one after another rather than in parallel.
        LogUtil.e("OrderDbUtils---删除订单信息:" + twPayParams.getOrderID());
        OrderDbUtils.getDefault().delOrderInfo(TWSDK.getInstance().getApplication(), twPayParams.getOrderID());
        Order order = OrderDbUtils.getDefault().queryFirstOrderInfoByPayFail(TWSDK.getInstance().getApplication());
        // When no pay-failed order remains, nothing is scheduled and the chain ends.
        if (order != null)
            // 获取正准备服务端校验的下一条数据
            scheduleRetry(order.getOrderId().hashCode(), order.getPayParams(), RETRY_DELAY_MILLIS);
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Schedules only the first report-failed order. The activity from TwConnectSDK is passed as
     * the database context.
     */
    public void resendFailedReports() {
        LogUtil.e("查询... (媒体失败订单)");
        // 获取第一条上报失败的数据
        Order order = OrderDbUtils.getDefault().queryFirstOrderInfoByReportFail(TwConnectSDK.getInstance().getActivity());
        if (order != null) {
            LogUtil.e("查到有媒体失败订单，发起上报");
            // 发送延迟上报消息
            scheduleCheck(order.getOrderId().hashCode(), order.getPayParams(), RETRY_DELAY_MILLIS);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_CLEAR_COUNT:
                // Removes by the same string key that the default branch stores under.
                retryCounts.remove(String.valueOf(msg.arg1));
                break;
            case MSG_PAY_CHECK:
                try {
                    // Parse errors and null payloads are caught and logged, so a bad stored order
                    // is skipped without a report.
                    JSONObject jsonObject = new JSONObject(msg.obj.toString());
                    String paymentChannel = jsonObject.optString("paymentChannel");
                    TWPayParams params = JsonUtils.fromJson(msg.obj.toString(), TWPayParams.class);
                    if (params == null)
                        break;
                    reportPayResult(params, paymentChannel, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                // Messages without a payload are ignored. Trace: the first message for a hash
                // stores 1 and queries with 1; later messages increment to 2, 3, 4, 5 and query
                // with that value.
                if (msg.obj != null) {
                    String key = String.valueOf(msg.what);
                    String payParams = msg.obj.toString();
                    AtomicInteger count = retryCounts.get(key);
                    if (count == null) {
                        retryCounts.put(key, new AtomicInteger(1));
                        queryPayResult(payParams, 1);
                    } else {
                        int cur = count.incrementAndGet();
                        // A count above 5 only clears the counter. This is reached when a retry
                        // arrives after the fifth attempt has already been made.
                        if (cur > maxRetries) {
                            clearRetryCount(msg.what);
                        } else {
                            queryPayResult(payParams, count.get());
                        }
                    }
                }
                break;
        }
        return true;
    }

    @Override
    protected void onLooperPrepared() {
        super.onLooperPrepared();
        if (handler == null)
            handler = new Handler(getLooper(), this);
        if (retryCounts == null)
            retryCounts = new HashMap<>();
    }

    /**
     * Returning false without calling super leaves the looper running, so the thread cannot be
     * stopped through quit().
     */
    @Override
    public boolean quit() {
        //防止主动关闭工作线程
        return false;
    }

    @Override
    public boolean quitSafely() {
        ////防止主动关闭工作线程
        return false;
    }

    /**
     * A second start() throws IllegalThreadStateException in Thread. It is swallowed here, and
     * running keeps its earlier value.
     */
    @Override
    public synchronized void start() {
        try {
            super.start();
            running = true;
            LogUtil.e("TwWorker start");
        } catch (Exception ignored) {
        }
    }
}
