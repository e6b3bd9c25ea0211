package com.eltator.core;

import android.content.Context;
import android.text.TextUtils;

import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.logreport.Reporter;
import com.eltator.gamesdk.net.http.BaseCallback;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.BaseDataV2;
import com.eltator.gamesdk.net.service.BaseService;
import com.eltator.gamesdk.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Automated test runs, started and ended by broadcasts (LogPrintBroadcastReceiver):
 * {@link #startAutoTest(Context, String, String)} opens a run and, added to LogReportUtils as a
 * reporter, this collects every report the SDK makes; {@link #uploadTestLog()} sends them to the
 * server (api/auto_test_log: task_id, uuid, logs = JSON array of {"event","data"}) and ends the run.
 */
public final class AutoTestManager implements Reporter {

    private static final String TAG = "AutoTest";
    /** Upper bound of kept entries; older ones are dropped first. */
    private static final int MAX_LOGS = 5000;

    private static volatile AutoTestManager sInstance;

    private final List<JSONObject> logs = new ArrayList<>();
    private volatile String taskId;
    private volatile String uuid;
    private volatile boolean running;

    private AutoTestManager() {
    }

    public static AutoTestManager getInstance() {
        if (sInstance == null) {
            synchronized (AutoTestManager.class) {
                if (sInstance == null) {
                    sInstance = new AutoTestManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Opens a test run: earlier entries are dropped and reports are collected from now on.
     */
    public void startAutoTest(Context context, String taskId, String uuid) {
        synchronized (logs) {
            logs.clear();
        }
        this.taskId = taskId == null ? "" : taskId;
        this.uuid = uuid == null ? "" : uuid;
        running = true;
        LogUtil.e(TAG, "auto test started, task " + this.taskId + " uuid " + this.uuid);
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Number of entries collected in the current run.
     */
    public int getLogCount() {
        synchronized (logs) {
            return logs.size();
        }
    }

    @Override
    public void onReport(String event, JSONObject data) {
        if (!running) {
            return;
        }
        JSONObject entry = new JSONObject();
        try {
            entry.put("event", event == null ? "" : event);
            // A copy, so the reporter's object is not shared.
            entry.put("data", data == null ? new JSONObject() : new JSONObject(data.toString()));
        } catch (Exception e) {
            LogUtil.e(TAG, "entry not kept: " + e);
            return;
        }
        synchronized (logs) {
            if (logs.size() >= MAX_LOGS) {
                logs.remove(0);
            }
            logs.add(entry);
        }
    }

    /**
     * Sends the collected entries and ends the run when the server took them; on failure they are
     * kept, so a later call can send them again.
     */
    public void uploadTestLog() {
        if (TextUtils.isEmpty(taskId) && TextUtils.isEmpty(uuid)) {
            LogUtil.e(TAG, "no auto test run to upload");
            return;
        }
        final JSONArray array = new JSONArray();
        synchronized (logs) {
            for (JSONObject entry : logs) {
                array.put(entry);
            }
        }
        final int count = array.length();
        TwHttpUtils.getInstance().postV2().url(BaseService.API_AUTO_TEST_LOG()).setEncrypt(true)
                .addParams("task_id", taskId)
                .addParams("uuid", uuid)
                .addParams("logs", array.toString())
                .build().execute(new BaseCallback<BaseDataV2>(BaseDataV2.class) {
            @Override
            public void onError(int code, String msg, String url, String params) {
                LogUtil.e(TAG, "auto test log upload failed: " + code + " " + msg);
            }

            @Override
            public void onNext(BaseDataV2 result) {
                if (result.getErrorCode() != 0) {
                    LogUtil.e(TAG, "auto test log refused: " + result.getErrorCode() + " " + result.getErrorMessage());
                    return;
                }
                LogUtil.e(TAG, "auto test log uploaded, " + count + " entries");
                synchronized (logs) {
                    // Entries reported while the upload ran stay for the next upload.
                    for (int i = 0; i < count && !logs.isEmpty(); i++) {
                        logs.remove(0);
                    }
                }
                running = false;
                LogReportUtils.getDefault().removeReport(AutoTestManager.this);
            }
        });
    }
}
