/*
 * Keeps one process-wide login session. start records the account and a start time from the
 * monotonic elapsed-realtime clock. destroy reports the elapsed seconds as a session_end event and
 * then clears that state. Both methods are synchronized on the single instance, and start calls
 * destroy first, so starting a new session closes and reports any open one.
 */
package com.eltator.ui;

import android.os.SystemClock;
import android.text.TextUtils;

import com.eltator.gamesdk.logreport.LogReportUtils;

import org.json.JSONObject;

/**
 * 记录一次登录会话：登录成功时 {@link #start} 记下账号与开始时间，
 * 重新登录/切换账号时 {@link #destroy} 结束会话并上报会话时长。
 */
public class SessionTracker {

    /**
     * 会话结束上报的事件名
     */
    public static final String EVENT_SESSION_END = "session_end";

    private static volatile SessionTracker instance;

    private String userName;
    private String uid;
    private long startElapsed;

    public static SessionTracker getInstance() {
        if (instance == null) {
            synchronized (SessionTracker.class) {
                if (instance == null) {
                    instance = new SessionTracker();
                }
            }
        }
        return instance;
    }

    private SessionTracker() {
    }

    /**
     * 开始一次会话；已有会话时先结束它
     */
    public synchronized void start(String userName, String uid) {
        destroy();
        this.userName = userName;
        this.uid = uid;
        this.startElapsed = SystemClock.elapsedRealtime();
    }

    /**
     * 结束当前会话并上报时长（秒）；没有会话时什么也不做
     */
    public synchronized void destroy() {
        // A zero start time marks that no session is open, so a second destroy, or one before any
        // start, reports nothing.
        if (startElapsed <= 0) {
            return;
        }
        // Integer division drops the remainder: 2,999 ms reports 2 seconds.
        long seconds = (SystemClock.elapsedRealtime() - startElapsed) / 1000;
        try {
            JSONObject params = new JSONObject();
            params.put("user_name", TextUtils.isEmpty(userName) ? "" : userName);
            params.put("uid", TextUtils.isEmpty(uid) ? "" : uid);
            params.put("duration", seconds);
            LogReportUtils.getDefault().onReport(EVENT_SESSION_END, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        startElapsed = 0;
        userName = null;
        uid = null;
    }
}
