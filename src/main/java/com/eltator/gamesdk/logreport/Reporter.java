package com.eltator.gamesdk.logreport;

import org.json.JSONObject;

/**
 * 接收 SDK 每一条上报（LogReportUtils.addReport 添加）。
 * 在发起上报的线程上同步调用，实现应尽快返回。
 */
public interface Reporter {

    /**
     * @param event 事件名（如 "SDK_LOGIN"、"SDK_PURCHASE"，或打点编号如 "150"）
     * @param data  事件数据（从不为 null，含 "time" 毫秒时间戳）；只读，不要修改
     */
    void onReport(String event, JSONObject data);
}
