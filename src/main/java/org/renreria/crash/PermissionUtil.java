/*
 * Checks runtime permissions for the current app. Before API 23 it queries by this process's pid
 * and uid; later it uses checkSelfPermission. A null context counts as not granted. The storage
 * check passes only when both read and write external storage are granted.
 */
package org.renreria.crash;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

/**
 * 权限检查（崩溃日志等文件读写前使用）。
 */
public class PermissionUtil {

    private PermissionUtil() {
    }

    public static boolean checkPermissionGranted(Context context, String permission) {
        if (context == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
        }
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 读、写外部存储权限是否都已授予。
     */
    public static boolean checkStoragePermissionGranted(Context context) {
        return checkPermissionGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && checkPermissionGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE);
    }
}
