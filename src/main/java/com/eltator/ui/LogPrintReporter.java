/*
 * Writes each reported event name and its JSON payload as one debug log line under a fixed tag,
 * printing a null payload as an empty object.
 */
package com.eltator.ui;

import com.eltator.gamesdk.logreport.Reporter;
import com.eltator.gamesdk.utils.LogUtil;

import org.json.JSONObject;

/**
 * 调试用上报接收者：把 SDK 的每条上报打印到日志（LogUtil.DEBUG 打开时可见，
 * 可由 com.eltator.LogPrintBroadcastReceiver 广播打开）。在应用启动时加入 LogReportUtils。
 */
public class LogPrintReporter implements Reporter {

    private static final String TAG = "eltator_report";

    @Override
    public void onReport(String event, JSONObject data) {
        LogUtil.d(TAG, event + " " + (data == null ? "{}" : data.toString()));
    }
}
