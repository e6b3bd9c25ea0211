package com.eltator.gamesdk.twpermissions;

/**
 * 权限申请结果回调（Permissions.ensureEach）。
 * 每项权限先回调 onNext，全部有结果后回调 onGranted（全部授予）或 onDenied，最后 onComplete。
 */
public interface PermissionsObserver {

    /** 单项权限的结果。 */
    void onNext(Permission permission);

    /** 全部结束；unGrantedNames 为未授予权限的逗号列表，全部授予时为 ""。 */
    void onComplete(String unGrantedNames);

    /** 申请的权限全部授予。 */
    void onGranted();

    /** 至少一项权限未授予。 */
    void onDenied();
}
