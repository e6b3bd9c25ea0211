/*
 * Runs a startup chain of privacy-agreement and runtime-permission prompts driven by server init
 * data. The constructor turns the init data into PermissionItems and restores each item's stored
 * answer, clearing both stored answers once more than seven days have passed since the last
 * refusal. checkAgreement compares the stored agreement key with one built from the update date,
 * then either shows AgreementDialog or tells the listener. checkPermissions is called again from
 * onResume, from onActivityResult and after every grant or refusal. Each call picks the next
 * unanswered item and prompts for it, so the chain ends only when no item qualifies.
 */
package com.eltator.ui;

import android.Manifest;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.gamesdk.dialog.TwCommomDialog;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.net.model.InitBeforeBean;
import com.eltator.gamesdk.statistics.util.Util;
import com.eltator.gamesdk.twpermissions.Permission;
import com.eltator.gamesdk.twpermissions.Permissions;
import com.eltator.gamesdk.twpermissions.PermissionsObserver;
import com.eltator.gamesdk.utils.LogUtil;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;

import java.util.ArrayList;
import java.util.List;

public class PermissionManager {

    public static final String LOG_KEY = "log";
    public static final String FIRST_KEY = "first";
    public static final int REQUEST_CODE_PERMISSION = 0xC9;
    public static final int REQUEST_CODE_SETTINGS = 0xC8;
    /**
     * 7*24*60*60*1000 = 604,800,000 ms, which still fits in an int. It is compared against the
     * long elapsedSinceCheck.
     */
    public final int expireInterval = 7*24*60*60*1000; // 7天的毫秒数
    private List<PermissionItem> permissionItems;
    private PermissionListener listener;
    /**
     * Set by checkAgreement from the update date. It is compared with the value saveAgreementDate
     * stores under "agreement".
     */
    private String agreementKey = "";
    private final InitBeforeBean initData;
    /**
     * Milliseconds from the last stored refusal time to construction. It is read only inside
     * initPermissions.
     */
    private long elapsedSinceCheck;

    public PermissionManager(InitBeforeBean initData) {
        this.initData = initData;
        initPermissions();
    }

    /**
     * Marks the item denied in memory and in storage, and records the time that starts the
     * seven-day window. Because resultState is no longer -100, the following checkPermissions call
     * skips this item and moves on to the next one instead of looping.
     */
    private void onPermissionRefused(int index) {
        permissionItems.get(index).resultState = PackageManager.PERMISSION_DENIED;
        SPUtils.put(TwConnectSDK.getInstance().getActivity(), permissionItems.get(index).storageKey, PackageManager.PERMISSION_DENIED);
        SPUtils.put(TwConnectSDK.getInstance().getActivity(),SPUtils.PERMISSION_INTERVAL_TIME, System.currentTimeMillis());
        LogUtil.e(permissionItems.get(index).title + "  权限已拒绝");
        checkPermissions();
    }

    /**
     * Returning from the settings screen or the other request code can change grants, so the
     * pending item is picked again.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_SETTINGS ||
                requestCode == 20500) {
            checkPermissions();
        }
    }

    public void setPermissionListener(PermissionListener listener) {
        this.listener = listener;
    }

    public interface PermissionListener {
        void onPermissionManagerSuccess();
    }

    /**
     * For example, update date D gives the key "agreement_D". If the stored value equals it, the
     * listener fires at once; otherwise the agreement dialog is offered.
     */
    public void checkAgreement() {
        String savedAgreement = (String) SPUtils.get(TwConnectSDK.getInstance().getActivity(),"agreement", "");
        if (initData != null && initData.getData() != null && initData.getData().getUserOnceDetail() != null) {
            agreementKey = "agreement_" + initData.getData().getUserOnceDetail().getUpdateDate();
        }

        if (!agreementKey.equals(savedAgreement)) {
            showAgreementDialog();
        } else {
            notifyPermissionSuccess();
        }
    }


    private void initPermissions() {
        try {
            // The default 0L makes the first run's elapsed time the full current epoch time, far
            // beyond the interval, so both stored answers are reset.
            Object lastTime = SPUtils.get(TwConnectSDK.getInstance().getActivity(), SPUtils.PERMISSION_INTERVAL_TIME, 0L);
            if (lastTime != null) {
                long lastTimestamp = (long) lastTime;
                long now = System.currentTimeMillis();
                elapsedSinceCheck = now - lastTimestamp; // 毫秒差
                if (elapsedSinceCheck > expireInterval) {
                    // -100 equals PermissionItem's default resultState, the "unanswered" mark, so
                    // checkPermissions will prompt for these permissions again.
                    SPUtils.put(TwConnectSDK.getInstance().getActivity(), SPUtils.PERMISSION_STORAGE_STATE, -100);
                    SPUtils.put(TwConnectSDK.getInstance().getActivity(), SPUtils.PERMISSION_DEVICE_STATE, -100);
                }
            }
            permissionItems = new ArrayList<>();
            if (initData != null && initData.getData() != null) {
                List<InitBeforeBean.DataDTO.Permissions> permissionsList = initData.getData().getPermissions();
                for (int i = 0; i < permissionsList.size(); i++) {
                    InitBeforeBean.DataDTO.Permissions permission = permissionsList.get(i);
                    PermissionItem item = new PermissionItem();
                    item.title = permission.getDialog().getTitle();
                    item.content = permission.getDialog().getText();
                    // With merged popups every item gets displayMode 0, which skips the
                    // explanation dialog and goes straight to the tips popup and the system
                    // request.
                    if (initData.getData().getMergePermissionPopup() == 1) {
                        item.displayMode = 0;
                    } else {
                        item.displayMode = permission.getDialog().getWinSwitch();
                    }
                    item.permissions = permission.getPermission().toArray(new String[0]);
                    // The storage key and saved answer depend on the permission group. If an entry
                    // holds both phone-state and storage permissions, the storage branch runs
                    // second and wins.
                    if (permission.getPermission().contains(Manifest.permission.READ_PHONE_STATE)) {
                        item.storageKey = SPUtils.PERMISSION_DEVICE_STATE;
                        Object openState = SPUtils.get(TwConnectSDK.getInstance().getActivity(), SPUtils.PERMISSION_DEVICE_STATE, -100);
                        if (openState != null) item.resultState = (int) openState;
                    }
                    if (permission.getPermission().contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        item.storageKey = SPUtils.PERMISSION_STORAGE_STATE;
                        Object storageState = SPUtils.get(TwConnectSDK.getInstance().getActivity(), SPUtils.PERMISSION_STORAGE_STATE, -100);
                        if (storageState != null) item.resultState = (int) storageState;
                    }
                    // showPermissionTips writes "request" under the first permission's name.
                    // Finding it here means the system prompt was already shown, so needRequest is
                    // cleared.
                    String requestMark = (String) SPUtils.get(TwConnectSDK.getInstance().getActivity(), item.permissions[0], "");
                    if (!TextUtils.isEmpty(requestMark)) {
                        item.needRequest = false;
                    }
                    item.winSwitch = permission.getWinSwitch();
                    permissionItems.add(item);
                }
            }
        } catch (Exception e) {
            // The exception is caught, so items built before a failing entry stay in the list and
            // later entries are dropped.
            LogUtil.e("init_before权限信息错误 -> " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * displayMode 1 shows the explanation dialog before the tips popup, and 0 goes straight to the
     * tips. Any other value shows nothing, so the chain waits for the next checkPermissions call.
     */
    private void handlePermission(final PermissionItem item, final int permissionIndex) {
        if (item.displayMode == 1) {
            if (item.permissions[0].contains("READ_PHONE_STATE")) {
                LogReportUtils.getDefault().onIntervalReport("1300");
            } else if (item.permissions[0].contains("WRITE_EXTERNAL_STORAGE") ||
                    item.permissions[0].contains("READ_EXTERNAL_STORAGE")) {
                LogReportUtils.getDefault().onIntervalReport("1370");
            }
            final TwCommomDialog dialog = new TwCommomDialog();
            dialog.setTitle(item.title)
                    .setContent(item.content)
                    .setDiaCancelable(false)
                    .setRightBtnText("同意")
                    .setLeftBtnText("拒绝")
                    .setRightClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (item.permissions[0].contains("READ_PHONE_STATE")) {
                                LogReportUtils.getDefault().onIntervalReport("1310");
                            } else if (item.permissions[0].contains("WRITE_EXTERNAL_STORAGE") ||
                                    item.permissions[0].contains("READ_EXTERNAL_STORAGE")) {
                                LogReportUtils.getDefault().onIntervalReport("1380");
                            }
                            dialog.dismiss();
                            showPermissionTips(item, permissionIndex);
                        }
                    })
                    .setLeftClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (item.permissions[0].contains("READ_PHONE_STATE")) {
                                LogReportUtils.getDefault().onIntervalReport("1320");
                            } else if (item.permissions[0].contains("WRITE_EXTERNAL_STORAGE") ||
                                    item.permissions[0].contains("READ_EXTERNAL_STORAGE")) {
                                LogReportUtils.getDefault().onIntervalReport("1390");
                            }
                            dialog.dismiss(false);
                            onPermissionRefused(permissionIndex);
                        }
                    });

            // The dialog's fragment tag is the item's first permission name.
            dialog.show(TwConnectSDK.getInstance().getActivity().getFragmentManager(), permissionItems.get(permissionIndex).permissions[0]);
        } else if (item.displayMode == 0) {
            showPermissionTips(item, permissionIndex);
        }
    }

    /**
     * Clears needRequest and stores the marker before requesting. That way a later
     * checkPermissions knows the system prompt has already appeared once, even across restarts.
     */
    private void showPermissionTips(final PermissionItem item, final int permissionIndex) {
        permissionItems.get(permissionIndex).needRequest = false;
        SPUtils.put(TwConnectSDK.getInstance().getActivity(), item.permissions[0], "request");
        final PopupWindow popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int layoutRes = TwUtils.addRInfo(TwConnectSDK.getInstance().getActivity(), "layout", "eltator_dialog_popupwindow_permission_tips");
        View dialogView = LayoutInflater.from(TwConnectSDK.getInstance().getActivity()).inflate(layoutRes, null);
        popupWindow.setContentView(dialogView);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setClippingEnabled(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        int tvContentId = TwUtils.addRInfo(TwConnectSDK.getInstance().getActivity(), "id", "eltator_tv_permission_tips");
        TextView tvContent = popupWindow.getContentView().findViewById(tvContentId);
        tvContent.setText(item.content);
        // Pins the tips popup to the top of the decor view, showing the item's text while the
        // system request is in progress.
        popupWindow.showAtLocation(TwConnectSDK.getInstance().getActivity().getWindow().getDecorView(), Gravity.TOP, 0, 0);
        Permissions permissions = new Permissions(TwConnectSDK.getInstance().getActivity());
        // onGranted sets resultState to 1, so the item no longer matches -100 and the next
        // checkPermissions moves on. onDenied goes through onPermissionRefused instead.
        permissions.ensureEach(new PermissionsObserver() {
            @Override
            public void onNext(Permission permission) {
                if (permission.name.contains("READ_PHONE_STATE")) {
                    LogReportUtils.getDefault().onIntervalReport("1340");
                }
            }

            @Override
            public void onComplete(String unGrantedNames) {
            }

            @Override
            public void onGranted() {
                permissionItems.get(permissionIndex).resultState = 1;
                LogUtil.e(permissionItems.get(permissionIndex).title + "  权限允许");
                popupWindow.dismiss();
                if (item.permissions[0].contains("READ_PHONE_STATE")) {
                    Util.setUUID("");
                    LogReportUtils.getDefault().onIntervalReport("1350");
                }
                checkPermissions();
            }

            @Override
            public void onDenied() {
                if (item.permissions[0].contains("READ_PHONE_STATE")) {
                    LogReportUtils.getDefault().onIntervalReport("1360");
                }
                popupWindow.dismiss();
                onPermissionRefused(permissionIndex);
            }
        }, item.permissions);
    }

    /**
     * Picks the first item in list order whose winSwitch is 1, whose first permission is not
     * granted and whose resultState is still -100. Only the first permission of each item is
     * checked.
     */
    private void checkPermissions() {
        PermissionItem currentPermission = null;
        int currentIndex = -1;
        for (int i = 0; i < permissionItems.size(); i++) {
            LogUtil.e("查看权限  =  " + permissionItems.get(i).title);
            if (permissionItems.get(i).winSwitch == 1 &&
                    ActivityCompat.checkSelfPermission(TwConnectSDK.getInstance().getActivity(), permissionItems.get(i).permissions[0]) != PackageManager.PERMISSION_GRANTED &&
                    permissionItems.get(i).resultState == -100) {
                currentPermission = permissionItems.get(i);
                currentIndex = i;
                break;
            }
        }
        if (currentPermission != null) {
            LogUtil.e("当前申请的权限是 = " + currentPermission.title + "   result = " + currentPermission.resultState);
            // needRequest false means the prompt was already shown. If Android also gives no
            // rationale, further requests cannot show the system dialog, so the item is recorded
            // as refused without prompting.
            if (!currentPermission.needRequest && !ActivityCompat.shouldShowRequestPermissionRationale(TwConnectSDK.getInstance().getActivity(), currentPermission.permissions[0])) {
                onPermissionRefused(currentIndex);
            } else {
                handlePermission(currentPermission, currentIndex);
            }
        }
    }

    private void notifyPermissionSuccess() {
        if (listener != null) listener.onPermissionManagerSuccess();
    }

    private void showAgreementDialog() {
        // The dialog is skipped and success reported when the user detail is missing or its
        // winSwitch is not 1.
        if (initData == null || initData.getData() == null || initData.getData().getUserOnceDetail() == null ||
                initData.getData().getUserOnceDetail().getWinSwitch() != 1) {
            notifyPermissionSuccess();
            return;
        }
        Fragment fragment = TwConnectSDK.getInstance().getActivity().getFragmentManager().findFragmentByTag("TwAgreementDialog");
        // Shows a new dialog only when none with this tag is visible, so repeated checks never
        // stack dialogs.
        if (fragment == null || !fragment.isVisible()) {
            AgreementDialog agreementDialog = new AgreementDialog();
            agreementDialog.setInitData(initData);
            agreementDialog.setListener(new AgreementDialog.AgreementListener() {
                @Override
                public void onAccept() {
                    saveAgreementDate(initData.getData().getUserOnceDetail().getUpdateDate());
                }

                @Override
                public void onRefuse() {
                    // Refusing the agreement closes every activity in the task and ends the
                    // process.
                    TwConnectSDK.getInstance().getActivity().finishAffinity();
                    System.exit(0);
                }
            });
            agreementDialog.setCancelable(false);
            agreementDialog.show(TwConnectSDK.getInstance().getActivity().getFragmentManager(), "TwAgreementDialog");
        }
    }

    private void saveAgreementDate(String date) {
        // Stores the same "agreement_" + date form that checkAgreement builds, so the next launch
        // with an unchanged date goes straight to the listener.
        SPUtils.put(TwConnectSDK.getInstance().getActivity(), "agreement", "agreement_" + date);
        notifyPermissionSuccess();
    }

    /**
     * Meant to be called from the host activity's onResume, so the chain continues after system
     * dialogs close or the user returns from elsewhere.
     */
    public void onResume() {
        checkPermissions();
    }

    /**
     * These static helpers forward to private state and methods, letting code that holds an
     * instance drive the flow from outside.
     */
    public static InitBeforeBean getInitData(PermissionManager permissionManager) {
        return permissionManager.initData;
    }
    public static List getPermissionItems(PermissionManager permissionManager) {
        return permissionManager.permissionItems;
    }
    public static void recheckPermissions(PermissionManager permissionManager) {
        permissionManager.checkPermissions();
    }
    public static void refusePermission(PermissionManager permissionManager, int index) {
        permissionManager.onPermissionRefused(index);
    }
    public static void requestPermission(PermissionManager permissionManager, PermissionItem item, int index) {
        permissionManager.showPermissionTips(item, index);
    }
    public static void saveAgreementDate(PermissionManager permissionManager, String date) {
        permissionManager.saveAgreementDate(date);
    }

    /**
     * resultState is -100 while unanswered, PackageManager.PERMISSION_DENIED (-1) after a refusal
     * and 1 after a grant in this session. displayMode 1 adds the explanation dialog, while 0
     * shows only the tips popup.
     */
    public class PermissionItem {
        public String title;
        public String content;
        public String[] permissions;
        public boolean needRequest = true;
        public int resultState = -100;
        public String tag;
        public int displayMode = 1;
        public int winSwitch;
        public String storageKey;
    }
}
