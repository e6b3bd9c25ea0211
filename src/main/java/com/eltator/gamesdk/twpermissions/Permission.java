/*
 * Immutable result for one requested permission name, built by PermissionsFragment and passed to
 * onNext.
 */
package com.eltator.gamesdk.twpermissions;

/**
 * 一项运行时权限的申请结果。
 */
public class Permission {

    /** 权限全名，如 android.permission.READ_PHONE_STATE。 */
    public final String name;
    /** 是否已授予。 */
    public final boolean granted;
    /** 被拒绝后系统是否还会再次弹出申请（false 且未授予表示“不再询问”）。 */
    public final boolean shouldShowRequestPermissionRationale;

    /**
     * Granted false together with rationale false is the state the field comment calls "don't ask
     * again", so callers need to check both flags.
     */
    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }

    @Override
    public String toString() {
        return "Permission{name='" + name + "', granted=" + granted
                + ", shouldShowRequestPermissionRationale=" + shouldShowRequestPermissionRationale + "}";
    }
}
