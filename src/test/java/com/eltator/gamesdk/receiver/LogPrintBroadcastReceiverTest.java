/*
 * Sends the three log broadcasts in order: the print broadcast turns LogUtil.DEBUG on, the test
 * broadcast hands over a task id and uuid, and the auto-test broadcast uploads the collected logs
 * to SdkStubServer. The upload must carry those ids and a report made in between.
 */
package com.eltator.gamesdk.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.utils.LogUtil;
import com.eltator.stub.server.SdkStubServer;
import com.eltator.testing.App;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Map;

import launcher.Launcher;

@RunWith(RobolectricTestRunner.class)
public class LogPrintBroadcastReceiverTest {

    @Test
    public void broadcastsSwitchLogsOnAndRunAnAutoTest() throws Exception {
        Activity activity = App.start();
        // Debug starts off, so the assertion below passes only if the broadcast turned it on.
        LogUtil.DEBUG = false;
        activity.sendBroadcast(new Intent("com.eltator.LogPrintBroadcastReceiver"));
        activity.sendBroadcast(new Intent("com.eltator.LogTestReceiver").putExtra("task_id", "t7").putExtra("uuid", "u7"));
        Launcher.settle(Duration.ofMillis(200));
        assertTrue(LogUtil.DEBUG);
        // Sent once logging is on, so it must appear in the uploaded logs as event and data JSON.
        LogReportUtils.getDefault().onReport("150", new JSONObject().put("k", "v"));
        activity.sendBroadcast(new Intent("com.eltator.LogAutoTestLogReceiver"));
        // The upload finishes off the main looper; polls at most 50 times 200 ms, about 10 s.
        for (int i = 0; i < 50 && SdkStubServer.autoTestLogs().isEmpty(); i++) {
            Launcher.settle(Duration.ofMillis(200));
        }
        Map<String, String> upload = SdkStubServer.autoTestLogs().get(0);
        assertEquals("t7 u7", upload.get("task_id") + " " + upload.get("uuid"));
        String logs = upload.get("logs");
        assertTrue(logs, logs.contains("{\"event\":\"150\",\"data\":{\"k\":\"v\""));
    }
}
