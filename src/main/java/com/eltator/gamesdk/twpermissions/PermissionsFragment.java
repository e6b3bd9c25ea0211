/*
 * Headless retained Fragment that makes runtime permission requests and relays the outcome to one
 * observer. Callers record names with addPermission before calling requestPermissions, and
 * containsPermission lets them skip names already in flight. When the system answers, the platform
 * callback collects a rationale flag for each name. The package-level overload then clears each
 * name, reports it with onNext, and ends with onGranted or onDenied, followed by onComplete.
 */
package com.eltator.gamesdk.twpermissions;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 无界面的 Fragment，代 Permissions 向系统申请权限并接收结果。
 * 结果交给当前设置的 PermissionsObserver：每项 onNext，然后 onGranted / onDenied，最后 onComplete。
 */
public class PermissionsFragment extends Fragment {

    private static final String TAG = "eltator";
    /**
     * Results carrying any other request code are ignored by the handler below.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 42;

    /** 已发出申请、尚未得到结果的权限。 */
    private final Set<String> mPendingPermissions = new LinkedHashSet<>();
    private PermissionsObserver mObserver;
    private boolean mLogging;

    public PermissionsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the observer and the pending set across configuration
        // changes such as rotation, so a late result still reaches the caller.
        setRetainInstance(true);
    }

    public void setLogging(boolean logging) {
        mLogging = logging;
    }

    void log(String message) {
        if (mLogging) {
            Log.d(TAG, message);
        }
    }

    public void setOnPermissionCallback(PermissionsObserver observer) {
        mObserver = observer;
    }

    public boolean containsPermission(String permission) {
        return mPendingPermissions.contains(permission);
    }

    public void addPermission(String permission) {
        mPendingPermissions.add(permission);
    }

    @TargetApi(Build.VERSION_CODES.M)
    void requestPermissions(String[] permissions) {
        // Uses the fragment's own request method, so the answer returns to this fragment's
        // onRequestPermissionsResult with this request code.
        requestPermissions(permissions, PERMISSIONS_REQUEST_CODE);
    }

    @TargetApi(Build.VERSION_CODES.M)
    boolean isGranted(String permission) {
        // Throws rather than returning false when detached, so callers may only check while the
        // fragment is attached.
        if (getActivity() == null) {
            throw new IllegalStateException("This fragment must be attached to an activity.");
        }
        return getActivity().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** 权限是否被设备策略撤销（此时申请不会弹框）。 */
    @TargetApi(Build.VERSION_CODES.M)
    boolean isRevoked(String permission) {
        if (getActivity() == null) {
            throw new IllegalStateException("This fragment must be attached to an activity.");
        }
        return getActivity().getPackageManager().isPermissionRevokedByPolicy(permission, getActivity().getPackageName());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSIONS_REQUEST_CODE) {
            return;
        }
        // Rationale flags are read here while the fragment is attached, so the overload below
        // works from plain arrays.
        boolean[] shouldShowRationale = new boolean[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            shouldShowRationale[i] = shouldShowRequestPermissionRationale(permissions[i]);
        }
        onRequestPermissionsResult(permissions, grantResults, shouldShowRationale);
    }

    void onRequestPermissionsResult(String[] permissions, int[] grantResults, boolean[] shouldShowRationale) {
        // The observer is read once, so the whole pass reports to the same observer.
        PermissionsObserver observer = mObserver;
        // It starts true, so an empty permissions array gives onGranted and an empty onComplete
        // list.
        boolean allGranted = true;
        List<String> unGranted = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            String name = permissions[i];
            log("onRequestPermissionsResult " + name);
            // Each answered name leaves the pending set even with no observer, so
            // containsPermission turns false and the name can be requested again.
            mPendingPermissions.remove(name);
            // 申请被打断（如界面重建）时 grantResults 可能为空，按未授予处理
            boolean granted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
            if (!granted) {
                allGranted = false;
                unGranted.add(name);
            }
            if (observer != null) {
                observer.onNext(new Permission(name, granted, shouldShowRationale[i]));
            }
        }
        if (observer == null) {
            Log.e(TAG, "PermissionsFragment.onRequestPermissionsResult no observer to notify");
            return;
        }
        if (allGranted) {
            observer.onGranted();
        } else {
            observer.onDenied();
        }
        // Example: if READ_PHONE_STATE is granted and WRITE_EXTERNAL_STORAGE is denied, onDenied
        // runs, then onComplete receives "android.permission.WRITE_EXTERNAL_STORAGE".
        observer.onComplete(TextUtils.join(",", unGranted));
    }
}
