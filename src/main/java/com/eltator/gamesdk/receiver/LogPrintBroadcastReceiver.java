/*
 * Receives debug broadcasts and dispatches on the intent action. One action turns on debug
 * logging. One reopens the pay dialog's order in a sandbox. One starts an automated test run. One
 * uploads its log. Unmatched actions do nothing beyond the first log line.
 */
package com.eltator.gamesdk.receiver;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.eltator.core.AutoTestManager;
import com.eltator.core.SandboxLoader;
import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.utils.LogUtil;

public class LogPrintBroadcastReceiver extends BroadcastReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("eltator", "intent 广播 = " + intent.getAction());
        
        if ("com.eltator.LogPrintBroadcastReceiver".equals(intent.getAction())) {
            // Flips a static flag, so debug logging stays on for the rest of the process.
            LogUtil.DEBUG = true;
        } else if ("com.eltator.LogSandBoxReceiver".equals(intent.getAction())) {

            // The sandbox path only proceeds while a fragment tagged "twPayDialog" is attached and
            // visible, because its arguments are the only source of the pay params used below.
            Fragment twPayDialog = TwConnectSDK.getInstance().getActivity().getFragmentManager().findFragmentByTag("twPayDialog");
            if (twPayDialog == null || !twPayDialog.isVisible()) {
                Log.e("eltator", "LogPrintBroadcastReceiver fragment is null");
            } else {
                Bundle arguments = twPayDialog.getArguments();
                if (arguments == null) {
                    Log.e("eltator", "LogPrintBroadcastReceiver bundle is null");
                } else {
                    TWPayParams payParams = (TWPayParams) arguments.getSerializable("TWPayParams");
                    String version = intent.getStringExtra("version");
                    // Both the serialized params and a non-empty "version" extra are required;
                    // either missing only logs and launches nothing.
                    if (payParams == null || TextUtils.isEmpty(version)) {
                        Log.e("eltator", "LogPrintBroadcastReceiver payParams is null or version is null");
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("TWPayParams", payParams);
                        // The version extra is passed on under KEY_PLUGIN_INFO, while the pay
                        // params keep the same key they had in the dialog arguments.
                        bundle.putString("KEY_PLUGIN_INFO", version);
                        SandboxLoader.getInstance().launchSandbox(TwConnectSDK.getInstance().getActivity(), bundle);
                    }
                }
            }
        } else if ("com.eltator.LogTestReceiver".equals(intent.getAction())) {
            String taskId = intent.getStringExtra("task_id");
            String uuid = intent.getStringExtra("uuid");
            Log.e("eltator", "开始自动化测试");
            Log.e("eltator", "task_id = " + taskId);
            Log.e("eltator", "uuid = " + uuid);
            
            AutoTestManager autoTestManager = AutoTestManager.getInstance();
            // Starts the test first, then registers the same singleton manager with the report
            // utility so its reports are collected.
            autoTestManager.startAutoTest(context, taskId, uuid);
            LogReportUtils.getDefault().addReport(autoTestManager);

        } else if ("com.eltator.LogAutoTestLogReceiver".equals(intent.getAction())) {
            Log.e("eltator", "结束自动化测试，上报测试日志");

            // Any exception from the upload is caught and printed, so a failed upload cannot
            // escape onReceive.
            try {
                AutoTestManager autoTestManager = AutoTestManager.getInstance();
                autoTestManager.uploadTestLog();
            } catch (Exception e) {
                e.printStackTrace();
            }
            
        }
    }
}
