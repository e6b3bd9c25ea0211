/*
 * Sends SDK events to a server log endpoint and, synchronously, to in-process listener objects.
 * Every entry point normalises its payload through buildData, which copies the caller's keys and
 * stamps a "time". The payload then goes to each Reporter via dispatch and is posted through post,
 * either at once or, for interval events, later from a single background thread that drains a
 * shared queue. Pay reports attach a result callback that keeps or clears a locally stored record
 * of the order, depending on whether the post was accepted. Login and retained reports keep
 * per-account day stamps in shared preferences.
 */
package com.eltator.gamesdk.logreport;

import android.content.Context;
import android.text.TextUtils;

import com.eltator.game.sdk.TWPayParams;
import com.eltator.gamesdk.net.http.BaseCallback;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.BaseDataV2;
import com.eltator.gamesdk.net.service.BaseService;
import com.eltator.gamesdk.sql.utils.OrderDbUtils;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.LogUtil;
import com.eltator.gamesdk.utils.SPUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * SDK 行为上报。每条上报以参数 event、data（JSON 字符串）POST 到 BaseService.API_LOG_REPORT()，
 * 并交给每个已添加的 Reporter。
 * <ul>
 * <li>onReport：立即发送。</li>
 * <li>onIntervalReport：打点，先进队列，每 INTERVAL_MS 或攒满 MAX_BATCH 条时一起发送。</li>
 * <li>onPayReport：支付结果；支付成功的结果发送失败时订单记入本地库待补报（PayRetryThread 补报），发送成功后删除补报记录。</li>
 * <li>onRegisterReport / onLoginResult / onRetainedReport：注册、登录、留存（同一账号每天一次）。</li>
 * </ul>
 */
public class LogReportUtils {

    public static final String EVENT_PAY = "SDK_PAY_RESULT";
    public static final String EVENT_REGISTER = "SDK_REGISTER";
    public static final String EVENT_LOGIN = "SDK_LOGIN";
    public static final String EVENT_RETAINED = "SDK_RETAINED";

    /**
     * A queued interval event waits about this long, counted from the event that armed the timer,
     * before it is sent.
     */
    static final long INTERVAL_MS = 5000;
    /**
     * When the queue reaches this size, the batch is sent at once instead of waiting for the
     * timer.
     */
    static final int MAX_BATCH = 20;
    /**
     * Shared-preference key prefixes with the uid appended, so each account has its own
     * first-login day and its own last retained-report day, both stored as yyyy-MM-dd text from
     * today().
     */
    private static final String SP_FIRST_LOGIN_DAY = "eltator_first_login_day_";
    private static final String SP_RETAINED_DAY = "eltator_retained_day_";

    private static volatile LogReportUtils sDefault;

    /**
     * Copy-on-write, so reporters can be added or removed while dispatch iterates over them on
     * another thread.
     */
    private final List<Reporter> reporters = new CopyOnWriteArrayList<>();
    /**
     * Guarded by its own monitor together with flushScheduled: every read or write of either
     * happens inside synchronized (intervalQueue).
     */
    private final List<Pending> intervalQueue = new ArrayList<>();
    private final ScheduledExecutorService scheduler;
    /**
     * True while a timed flush is pending, so a burst of events arms only one timer.
     */
    private boolean flushScheduled;

    private LogReportUtils() {
        // One thread runs every timed and batch flush in turn; it is a daemon thread, so it never
        // keeps the JVM alive on its own.
        scheduler = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "eltator-log-report");
                t.setDaemon(true);
                return t;
            }
        });
    }

    public static LogReportUtils getDefault() {
        if (sDefault == null) {
            synchronized (LogReportUtils.class) {
                if (sDefault == null) {
                    sDefault = new LogReportUtils();
                }
            }
        }
        return sDefault;
    }

    /**
     * 添加上报接收者；同一对象只添加一次。
     */
    public void addReport(Reporter reporter) {
        if (reporter != null && !reporters.contains(reporter)) {
            reporters.add(reporter);
        }
    }

    public void removeReport(Reporter reporter) {
        reporters.remove(reporter);
    }

    /**
     * 立即上报一个事件；params 可为 null。
     */
    public void onReport(String action, JSONObject params) {
        if (TextUtils.isEmpty(action)) {
            return;
        }
        // Reporters see the event before the post starts, and they see it even when the network
        // request later fails.
        JSONObject data = buildData(params);
        dispatch(action, data);
        post(action, data, null);
    }

    /**
     * 打点（无参数），按间隔批量发送。
     */
    public void onIntervalReport(String action) {
        onIntervalReport(action, null);
    }

    /**
     * 打点，按间隔批量发送；params 可为 null。
     */
    public void onIntervalReport(String action, JSONObject params) {
        if (TextUtils.isEmpty(action)) {
            return;
        }
        JSONObject data = buildData(params);
        dispatch(action, data);
        boolean flushNow;
        // Example with an idle queue: the first event arms a flush 5000 ms later, events two to
        // nineteen just join the queue, and the twentieth brings the size to 20, so flushNow is
        // set and no new timer is armed.
        synchronized (intervalQueue) {
            intervalQueue.add(new Pending(action, data));
            flushNow = intervalQueue.size() >= MAX_BATCH;
            if (!flushNow && !flushScheduled) {
                flushScheduled = true;
                scheduler.schedule(new Runnable() {
                    @Override
                    public void run() {
                        flush();
                    }
                }, INTERVAL_MS, TimeUnit.MILLISECONDS);
            }
        }
        // The immediate flush runs on the scheduler thread, outside the lock. The timer armed
        // earlier is not cancelled: it still fires and sends whatever arrived since, possibly
        // nothing. Because flush clears flushScheduled, the next event arms another timer
        // alongside it.
        if (flushNow) {
            scheduler.execute(new Runnable() {
                @Override
                public void run() {
                    flush();
                }
            });
        }
    }

    /**
     * 立即发送队列中全部打点。
     */
    public void flush() {
        List<Pending> pending;
        synchronized (intervalQueue) {
            // The queue is copied and cleared under the lock and posted outside it, so callers
            // adding events never wait behind network setup. A post that fails is only logged; the
            // event is not put back.
            pending = new ArrayList<>(intervalQueue);
            intervalQueue.clear();
            flushScheduled = false;
        }
        for (Pending item : pending) {
            post(item.event, item.data, null);
        }
    }

    /**
     * 支付结果上报。订单号取自 params；数据为订单参数加 payment_channel、is_success。
     */
    public void onPayReport(final TWPayParams params, final String paymentChannel, final boolean isSuccess) {
        if (params == null) {
            LogUtil.e("onPayReport params is null");
            return;
        }
        JSONObject data;
        try {
            // Example: if toJson gives an empty string, data starts empty and still gets
            // payment_channel and is_success. If any step throws JSONException, data falls back to
            // an empty object, and only "time" is added below.
            String json = JsonUtils.toJson(params);
            data = TextUtils.isEmpty(json) ? new JSONObject() : new JSONObject(json);
            data.put("payment_channel", paymentChannel == null ? "" : paymentChannel);
            data.put("is_success", isSuccess);
        } catch (JSONException e) {
            data = new JSONObject();
        }
        data = buildData(data);
        dispatch(EVENT_PAY, data);
        // Read before the asynchronous post so the callback can key the local record by it; with
        // no order id the callback does nothing.
        final String orderId = params.getOrderID();
        post(EVENT_PAY, data, new PostResult() {
            @Override
            public void onResult(boolean ok) {
                Context context = TwBaseInfo.gContext;
                if (context == null || TextUtils.isEmpty(orderId)) {
                    return;
                }
                // An accepted post removes any stored record for this order, whether the payment
                // succeeded or not. A record is stored only when the post of a successful payment
                // fails or is refused; a failed payment that cannot be sent is dropped.
                if (ok) {
                    OrderDbUtils.getDefault().delReportFailOrderInfo(context, orderId);
                } else if (isSuccess) {
                    // PayRetryThread 读取 paymentChannel 与订单参数补报（补报按支付成功发送，故只存成功的结果）
                    String stored = JsonUtils.toJson(params);
                    // The stored record uses the key paymentChannel, not the payment_channel sent
                    // to the server. If the JSON cannot be parsed, the raw toJson string is stored
                    // unchanged.
                    try {
                        JSONObject obj = new JSONObject(stored);
                        obj.put("paymentChannel", paymentChannel == null ? "" : paymentChannel);
                        stored = obj.toString();
                    } catch (JSONException ignored) {
                    }
                    OrderDbUtils.getDefault().saveReportFailOrderInfo(context, orderId, stored);
                }
            }
        });
    }

    /**
     * 注册成功上报。密码不上报也不交给 Reporter。
     */
    public void onRegisterReport(String userName, String password) {
        // The event goes through onReport, so it is sent immediately and gains a "time" stamp.
        JSONObject data = new JSONObject();
        try {
            data.put("user_name", userName == null ? "" : userName);
        } catch (JSONException ignored) {
        }
        onReport(EVENT_REGISTER, data);
    }

    /**
     * 登录成功上报；同时记下该账号首次登录的日期（留存计算用）。
     */
    public void onLoginResult(String userName, String uid) {
        JSONObject data = new JSONObject();
        try {
            data.put("user_name", userName == null ? "" : userName);
            data.put("uid", uid == null ? "" : uid);
        } catch (JSONException ignored) {
        }
        Context context = TwBaseInfo.gContext;
        // The first-login day is written only when none is stored, so later logins never move it.
        // Without a context or a uid nothing is recorded, but the event is still sent.
        if (context != null && !TextUtils.isEmpty(uid)
                && TextUtils.isEmpty((String) SPUtils.get(context, SP_FIRST_LOGIN_DAY + uid, ""))) {
            SPUtils.put(context, SP_FIRST_LOGIN_DAY + uid, today());
        }
        onReport(EVENT_LOGIN, data);
    }

    /**
     * 留存上报：同一账号每天只上报一次，数据含首次登录日期与第几天（首日为 0）。
     */
    public void onRetainedReport(String userName, String uid) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        String today = today();
        Context context = TwBaseInfo.gContext;
        String firstDay = today;
        if (context != null) {
            // Example: with a first day stored three calendar days ago, day_index is 3, and a
            // second call on the same day returns here without sending. With no context, nothing
            // is stored, firstDay stays today, day_index is 0 and every call sends.
            if (today.equals(SPUtils.get(context, SP_RETAINED_DAY + uid, ""))) {
                return;
            }
            String saved = (String) SPUtils.get(context, SP_FIRST_LOGIN_DAY + uid, "");
            if (TextUtils.isEmpty(saved)) {
                SPUtils.put(context, SP_FIRST_LOGIN_DAY + uid, today);
            } else {
                firstDay = saved;
            }
            // The retained day is stored before the post, so a post that fails is not retried by a
            // later call on the same day.
            SPUtils.put(context, SP_RETAINED_DAY + uid, today);
        }
        JSONObject data = new JSONObject();
        try {
            data.put("user_name", userName == null ? "" : userName);
            data.put("uid", uid);
            data.put("first_day", firstDay);
            data.put("day_index", daysBetween(firstDay, today));
        } catch (JSONException ignored) {
        }
        onReport(EVENT_RETAINED, data);
    }

    private static class Pending {
        final String event;
        final JSONObject data;

        Pending(String event, JSONObject data) {
            this.event = event;
            this.data = data;
        }
    }

    private interface PostResult {
        void onResult(boolean ok);
    }

    /**
     * Shallow copy: top-level keys go into a new object, so adding "time" never changes the
     * caller's params, but nested JSONObject or JSONArray values stay shared. A "time" supplied by
     * the caller is kept as is.
     */
    private JSONObject buildData(JSONObject params) {
        JSONObject data = new JSONObject();
        if (params != null) {
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    data.put(key, params.opt(key));
                } catch (JSONException ignored) {
                }
            }
        }
        try {
            if (!data.has("time")) {
                data.put("time", System.currentTimeMillis());
            }
        } catch (JSONException ignored) {
        }
        return data;
    }

    private void dispatch(String event, JSONObject data) {
        LogUtil.i("LogReport", "report " + event + " " + data);
        // Runs on the reporting thread before any post; a Reporter that throws is logged and the
        // rest still run. Reporters receive the same data object that is later posted, or queued
        // for interval events.
        for (Reporter reporter : reporters) {
            try {
                reporter.onReport(event, data);
            } catch (Exception e) {
                LogUtil.e("LogReport", "reporter " + reporter.getClass().getName() + " failed: " + e);
            }
        }
    }

    private void post(final String event, JSONObject data, final PostResult result) {
        try {
            // The body is sent with encryption switched on, and the whole payload travels as one
            // JSON string in the "data" parameter.
            TwHttpUtils.getInstance().postV2().setEncrypt(true)
                    .url(BaseService.API_LOG_REPORT())
                    .addParams("event", event)
                    .addParams("data", data.toString())
                    .build()
                    .execute(new BaseCallback<BaseDataV2>(BaseDataV2.class) {
                        @Override
                        public void onError(int errorCode, String msg, String url, String params) {
                            LogUtil.e("LogReport", "post " + event + " failed: " + errorCode + " " + msg);
                            if (result != null) {
                                result.onResult(false);
                            }
                        }

                        @Override
                        public void onNext(BaseDataV2 bean) {
                            // Only a reply with error code 0 counts as success; an empty reply or
                            // a refused reply calls the result with false.
                            boolean ok = bean != null && bean.getErrorCode() == 0;
                            if (!ok) {
                                LogUtil.e("LogReport", "post " + event + " refused: "
                                        + (bean == null ? "no reply" : bean.getErrorCode() + " " + bean.getErrorMessage()));
                            }
                            if (result != null) {
                                result.onResult(ok);
                            }
                        }
                    });
        } catch (Exception e) {
            // An exception while building or starting the request reports false synchronously, on
            // the caller's thread.
            LogUtil.e("LogReport", "post " + event + " error: " + e);
            if (result != null) {
                result.onResult(false);
            }
        }
    }

    private static String today() {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe; it
        // uses the device's default time zone, so the day turns over at local midnight.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    private static int daysBetween(String from, String to) {
        try {
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            long diff = fmt.parse(to).getTime() - fmt.parse(from).getTime();
            // Rounding absorbs days that are 23 or 25 hours long around clock changes: 47 hours
            // gives 1.96, which rounds to 2. A date that fails to parse yields 0, and a from later
            // than to yields a negative count.
            return (int) Math.round(diff / (24d * 60 * 60 * 1000));
        } catch (Exception e) {
            return 0;
        }
    }
}
