/*
 * Fans every lifecycle and business callback out to a list of registered observers, so the SDK can
 * call one object and reach all of them. Each dispatch method first asks active() for the
 * observers whose onSelf currently answers true. It then calls the same method on each observer
 * inside its own try block, so an exception from one is logged under its class name and the loop
 * moves on. The observer list is shared by all events and may change from any thread while events
 * are being dispatched. onInterceptInit is the one event that wraps its argument, so the
 * continuation runs at most once.
 */
package com.eltator.gamesdk.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.eltator.gamesdk.model.bo.Intention;
import com.eltator.gamesdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Hands every lifecycle and business event to the registered observers (e.g. TwLifecycleListener,
 * registered when the SDK starts), in registration order. An observer that throws is logged and
 * the others still get the event. {@link #of()} is the one instance.
 */
public final class FrameworkLifecycleProxy implements FrameworkLifecycleObserver {

    private static final String TAG = "FrameworkLifecycle";
    /**
     * Volatile so that the double-checked locking in of() never hands another thread a reference
     * to a half-built proxy.
     */
    private static volatile FrameworkLifecycleProxy sInstance;

    /**
     * Copy-on-write list: iteration works on a snapshot, so register or unregister during a
     * dispatch neither throws ConcurrentModificationException nor changes which observers the
     * running event reaches.
     */
    private final List<FrameworkLifecycleObserver> observers = new CopyOnWriteArrayList<>();

    private FrameworkLifecycleProxy() {
    }

    /**
     * Lazily creates the single proxy; the second null check inside the lock stops two threads
     * that both saw null from each building one.
     */
    public static FrameworkLifecycleProxy of() {
        if (sInstance == null) {
            synchronized (FrameworkLifecycleProxy.class) {
                if (sInstance == null) {
                    sInstance = new FrameworkLifecycleProxy();
                }
            }
        }
        return sInstance;
    }

    /**
     * Adds an observer once; adding the same one again does nothing.
     */
    public void register(FrameworkLifecycleObserver observer) {
        // contains compares with equals, so two distinct observers that are equal count as one.
        // Refusing the proxy itself stops it from calling itself from its own dispatch loop, which
        // would recurse without end.
        if (observer != null && observer != this && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void unregister(FrameworkLifecycleObserver observer) {
        // Removing an observer that was never added, or null, leaves the list unchanged.
        observers.remove(observer);
    }

    /**
     * True when an observer of this class is registered.
     */
    public boolean isRegistered(Class<? extends FrameworkLifecycleObserver> type) {
        // Subclasses match too, since isInstance is used, and onSelf is not consulted here; type
        // must not be null, or isInstance throws.
        for (FrameworkLifecycleObserver observer : observers) {
            if (type.isInstance(observer)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Built afresh on every event, so an observer whose onSelf answer changes takes part only in
     * events dispatched while it answers true.
     */
    private List<FrameworkLifecycleObserver> active() {
        List<FrameworkLifecycleObserver> list = new ArrayList<>();
        for (FrameworkLifecycleObserver observer : observers) {
            try {
                if (observer.onSelf()) {
                    list.add(observer);
                }
            } catch (Exception e) {
                // An observer whose onSelf throws is left out of this one event only; it is asked
                // again on the next event.
                LogUtil.e(TAG, "onSelf failed in " + observer.getClass().getName() + ": " + e);
            }
        }
        return list;
    }

    /**
     * The proxy itself always takes part.
     */
    @Override
    public boolean onSelf() {
        return true;
    }

    /**
     * Every observer sees the init first; the runnable (the rest of the init) then runs exactly
     * once, whether or not an observer already ran it.
     */
    @Override
    public void onInterceptInit(Activity activity, final Runnable runnable) {
        // The flag makes the continuation single-use across all observers and the final call
        // below: compareAndSet lets only the first caller through, even if two threads call the
        // wrapper at the same moment.
        final AtomicBoolean done = new AtomicBoolean(false);
        Runnable once = new Runnable() {
            @Override
            public void run() {
                if (runnable != null && done.compareAndSet(false, true)) {
                    runnable.run();
                }
            }
        };
        // Each observer receives the wrapper, never the raw runnable, so an observer running it
        // and the final run below cannot start the rest of init twice.
        for (FrameworkLifecycleObserver observer : active()) {
            try {
                observer.onInterceptInit(activity, once);
            } catch (Exception e) {
                LogUtil.e(TAG, "onInterceptInit failed in " + observer.getClass().getName() + ": " + e);
            }
        }
        // An observer cannot postpone init past the end of this call: if none has run the wrapper
        // yet, it runs here. Example with two observers: if neither calls it, the continuation
        // runs here; if the first calls it, this call finds done already true and does nothing; if
        // an observer hands it to another thread for later, it runs here first and the later call
        // does nothing.
        once.run();
    }

    @Override
    public void onCreate() {
        // Only Exception is caught, in this and every other loop; an Error thrown by an observer
        // leaves the loop, and the observers after it miss the event.
        for (FrameworkLifecycleObserver observer : active()) {
            try {
                observer.onCreate();
            } catch (Exception e) {
                LogUtil.e(TAG, "onCreate failed in " + observer.getClass().getName() + ": " + e);
            }
        }
    }

    @Override
    public void attachBaseContext(Context base) {
        // base is passed through untouched and the proxy keeps no reference to it, so an observer
        // that needs the context later must store it itself.
        for (FrameworkLifecycleObserver observer : active()) {
            try {
                observer.attachBaseContext(base);
            } catch (Exception e) {
                LogUtil.e(TAG, "attachBaseContext failed in " + observer.getClass().getName() + ": " + e);
            }
        }
    }

    @Override
    public void onApp(Application application) {
        for (FrameworkLifecycleObserver observer : active()) {
            try {
                observer.onApp(application);
            } catch (Exception e) {
                LogUtil.e(TAG, "onApp failed in " + observer.getClass().getName() + ": " + e);
            }
        }
    }

    @Override
    public void onInit(Activity activity) {
        for (FrameworkLifecycleObserver observer : active()) {
            try {
                observer.onInit(activity);
            } catch (Exception e) {
                LogUtil.e(TAG, "onInit failed in " + observer.getClass().getName() + ": " + e);
            }
        }
    }

    @Override
    public void onRequestLogin(Activity activity) {
        // Observers get the event one after another on the caller's thread, so a slow observer
        // delays every observer registered after it.
        for (FrameworkLifecycleObserver observer : active()) {
            try {
                observer.onRequestLogin(activity);
            } catch (Exception e) {
                LogUtil.e(TAG, "onRequestLogin failed in " + observer.getClass().getName() + ": " + e);
            }
        }
    }

    @Override
    public void onLogin(Intention loginParam) {
        // The same Intention object goes to every observer. Its setters change it in place, so
        // whatever one observer sets is what the later observers read.
        for (FrameworkLifecycleObserver observer : active()) {
            try {
                observer.onLogin(loginParam);
            } catch (Exception e) {
                LogUtil.e(TAG, "onLogin failed in " + observer.getClass().getName() + ": " + e);
            }
        }
    }

    @Override
    public void onLogout(Activity activity) {
        for (FrameworkLifecycleObserver observer : active()) {
            try {
                observer.onLogout(activity);
            } catch (Exception e) {
                LogUtil.e(TAG, "onLogout failed in " + observer.getClass().getName() + ": " + e);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // The arrays are passed by reference, not copied, so every observer sees the same
        // permissions and grantResults arrays, including any change an earlier observer made.
        for (FrameworkLifecycleObserver observer : active()) {
            try {
                observer.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
            } catch (Exception e) {
                LogUtil.e(TAG, "onRequestPermissionsResult failed in " + observer.getClass().getName() + ": " + e);
            }
        }
    }

    @Override
    public void onRegister(Intention registerParam) {
        for (FrameworkLifecycleObserver observer : active()) {
            try {
                observer.onRegister(registerParam);
            } catch (Exception e) {
                LogUtil.e(TAG, "onRegister failed in " + observer.getClass().getName() + ": " + e);
            }
        }
    }

    @Override
    public void onRequestPurchase(Activity activity, Intention payParam) {
        // payParam may itself carry an activity; both are passed as given, and nothing checks that
        // they match.
        for (FrameworkLifecycleObserver observer : active()) {
            try {
                observer.onRequestPurchase(activity, payParam);
            } catch (Exception e) {
                LogUtil.e(TAG, "onRequestPurchase failed in " + observer.getClass().getName() + ": " + e);
            }
        }
    }

    @Override
    public void onPurchase(Intention payParam) {
        for (FrameworkLifecycleObserver observer : active()) {
            try {
                observer.onPurchase(payParam);
            } catch (Exception e) {
                LogUtil.e(TAG, "onPurchase failed in " + observer.getClass().getName() + ": " + e);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Activity activity) {
        // Only the activity is passed on; an observer reads the new configuration from that
        // activity itself.
        for (FrameworkLifecycleObserver observer : active()) {
            try {
                observer.onConfigurationChanged(activity);
            } catch (Exception e) {
                LogUtil.e(TAG, "onConfigurationChanged failed in " + observer.getClass().getName() + ": " + e);
            }
        }
    }

    @Override
    public void onIntent(Intention intention) {
        for (FrameworkLifecycleObserver observer : active()) {
            try {
                observer.onIntent(intention);
            } catch (Exception e) {
                LogUtil.e(TAG, "onIntent failed in " + observer.getClass().getName() + ": " + e);
            }
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // data may be null when the finished activity set no result Intent; it reaches every
        // observer as is, so each must handle null.
        for (FrameworkLifecycleObserver observer : active()) {
            try {
                observer.onActivityResult(activity, requestCode, resultCode, data);
            } catch (Exception e) {
                LogUtil.e(TAG, "onActivityResult failed in " + observer.getClass().getName() + ": " + e);
            }
        }
    }

    @Override
    public void onCheckout(Intention intention) {
        for (FrameworkLifecycleObserver observer : active()) {
            try {
                observer.onCheckout(intention);
            } catch (Exception e) {
                LogUtil.e(TAG, "onCheckout failed in " + observer.getClass().getName() + ": " + e);
            }
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        for (FrameworkLifecycleObserver observer : active()) {
            try {
                observer.onDestroy(activity);
            } catch (Exception e) {
                LogUtil.e(TAG, "onDestroy failed in " + observer.getClass().getName() + ": " + e);
            }
        }
    }

    @Override
    public void onPause(Activity activity) {
        // Because the active list is rebuilt for each event, an observer whose onSelf answer
        // changes between onResume and onPause can receive one of them without the other.
        for (FrameworkLifecycleObserver observer : active()) {
            try {
                observer.onPause(activity);
            } catch (Exception e) {
                LogUtil.e(TAG, "onPause failed in " + observer.getClass().getName() + ": " + e);
            }
        }
    }

    @Override
    public void onResume(Activity activity) {
        for (FrameworkLifecycleObserver observer : active()) {
            try {
                observer.onResume(activity);
            } catch (Exception e) {
                LogUtil.e(TAG, "onResume failed in " + observer.getClass().getName() + ": " + e);
            }
        }
    }

    @Override
    public void onStart(Activity activity) {
        for (FrameworkLifecycleObserver observer : active()) {
            try {
                observer.onStart(activity);
            } catch (Exception e) {
                LogUtil.e(TAG, "onStart failed in " + observer.getClass().getName() + ": " + e);
            }
        }
    }

    @Override
    public void onStop(Activity activity) {
        for (FrameworkLifecycleObserver observer : active()) {
            try {
                observer.onStop(activity);
            } catch (Exception e) {
                LogUtil.e(TAG, "onStop failed in " + observer.getClass().getName() + ": " + e);
            }
        }
    }

    @Override
    public void onGameAction(Intention intention) {
        for (FrameworkLifecycleObserver observer : active()) {
            try {
                observer.onGameAction(intention);
            } catch (Exception e) {
                LogUtil.e(TAG, "onGameAction failed in " + observer.getClass().getName() + ": " + e);
            }
        }
    }

    @Override
    public void onExit(Activity activity) {
        // Nothing is unregistered here: observers stay in the list and still receive any event
        // dispatched after exit.
        for (FrameworkLifecycleObserver observer : active()) {
            try {
                observer.onExit(activity);
            } catch (Exception e) {
                LogUtil.e(TAG, "onExit failed in " + observer.getClass().getName() + ": " + e);
            }
        }
    }
}
