/*
 * Requests Android runtime permissions through a headless PermissionsFragment, which is attached
 * under a fixed tag to the activity's FragmentManager or to a fragment's child FragmentManager.
 * The fragment is found or created on first use by a synchronized lazy holder and then reused.
 * ensureEach hands the observer to the fragment and walks the given permissions. Granted ones are
 * reported at once and revoked ones are reported as refused. The rest are recorded in the fragment
 * and requested together, unless none are left, in which case the observer gets its final
 * callbacks immediately.
 */
package com.eltator.gamesdk.twpermissions;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class Permissions {
    private static final String TAG = "eltator";
    /**
     * Set by either constructor; every method that reaches the fragment goes through this holder,
     * so the fragment is attached only when first needed.
     */
    Lazy<PermissionsFragment> mPermissionsFragment;

    public Permissions(Activity activity) {
        mPermissionsFragment = getLazySingleton(activity.getFragmentManager());
    }


    /**
     * isJellyBeanMR1 returns true, so the field is always assigned here, using the child
     * FragmentManager so the helper fragment lives under this fragment.
     */
    public Permissions(Fragment fragment) {
        if (isJellyBeanMR1()) {
            mPermissionsFragment = getLazySingleton(fragment.getChildFragmentManager());
        }
    }

    @FunctionalInterface
    public interface Lazy<V> {
        V get();
    }


    private Lazy<PermissionsFragment> getLazySingleton(final FragmentManager fragmentManager) {
        return new Lazy<PermissionsFragment>() {

            private PermissionsFragment permissionsFragment;

            @Override
            public synchronized PermissionsFragment get() {
                // The method is synchronized, so concurrent first calls share one fragment, and
                // logging is switched on only once, when the fragment is obtained.
                if (permissionsFragment == null) {
                    permissionsFragment = getPermissionsFragment(fragmentManager);
                    permissionsFragment.setLogging(true);
                }
                return permissionsFragment;
            }

        };
    }

    private PermissionsFragment getPermissionsFragment(FragmentManager fragmentManager) {
        PermissionsFragment permissionsFragment = null;
        // If the tag is held by a fragment of another type, the ClassCastException is caught and
        // printed, leaving null, so a new fragment is added under the same tag.
        try {
            permissionsFragment = (PermissionsFragment) fragmentManager.findFragmentByTag(TAG);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (permissionsFragment == null) {
            permissionsFragment = new PermissionsFragment();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction().add(permissionsFragment, TAG);
            // Both branches leave the fragment attached before it is returned; isNougat returns
            // true, so commitNowAllowingStateLoss is the path taken.
            if (isNougat()) {
                fragmentTransaction.commitNowAllowingStateLoss();
            } else {
                fragmentTransaction.commitAllowingStateLoss();
                fragmentManager.executePendingTransactions();
            }
        }
        return permissionsFragment;
    }

    private boolean isJellyBeanMR1() {
        return true;
    }


    private boolean isNougat() {
        return true;
    }

    private void requestImplementation(PermissionsObserver observer, final String... permissions) {
        if (!isMarshMallow()) {
            return;
        }
        // A null or empty array returns without calling the observer at all.
        if (permissions == null || permissions.length == 0) {
            return;
        }
        // Example with A granted, B revoked and C never requested: A gets onNext as granted, B as
        // not granted, and C alone is passed to the fragment. If C was already pending, nothing is
        // requested, and the observer gets onDenied and then onComplete("B,C").
        boolean isAllGranted = true;
        mPermissionsFragment.get().setOnPermissionCallback(observer);
        List<String> unrequestedPermissions = new ArrayList<>();
        StringBuilder stringBuilder = new StringBuilder();
        for (String permission : permissions) {
            mPermissionsFragment.get().log("Requesting permission " + permission);
            if (isGranted(permission)) {
                observer.onNext(new Permission(permission, true, false));
                continue;
            }
            if (stringBuilder.length() == 0) {
                stringBuilder.append(permission);
            } else {
                stringBuilder.append(",").append(permission);
            }
            isAllGranted = false;
            if (isRevoked(permission)) {
                mPermissionsFragment.get().log("Requesting permission isRevoked" + permission);
                observer.onNext(new Permission(permission, false, false));
                continue;
            }
            // A permission already recorded in the fragment is not requested again.
            if (!mPermissionsFragment.get().containsPermission(permission)) {
                unrequestedPermissions.add(permission);
                mPermissionsFragment.get().addPermission(permission);
            }
        }
        // Reached when every permission is granted, revoked or already pending; the builder holds
        // only the names that were not granted.
        if (unrequestedPermissions.isEmpty()) {
            if (isAllGranted) {
                observer.onGranted();
            } else {
                observer.onDenied();
            }
            observer.onComplete(stringBuilder.toString());
            return;
        }
        requestPermissionsFromFragment(unrequestedPermissions.toArray(new String[0]));
    }

    private void requestPermissionsFromFragment(String[] permissions) {
        if (!isMarshMallow()) {
            return;
        }
        if (mPermissionsFragment != null) {
            mPermissionsFragment.get().log("requestPermissionsFromFragment " + TextUtils.join(", ", permissions));
            mPermissionsFragment.get().requestPermissions(permissions);
        }
    }

    public void ensureEach(PermissionsObserver observer, final String... permissions) {
        requestImplementation(observer, permissions);
    }

    /**
     * isMarshMallow returns true, so the answer always comes from the fragment.
     */
    public boolean isGranted(String permission) {
        return !isMarshMallow() || mPermissionsFragment.get().isGranted(permission);
    }

    public boolean isRevoked(String permission) {
        return isMarshMallow() && mPermissionsFragment.get().isRevoked(permission);
    }

    boolean isMarshMallow() {
        return true;
    }

}
