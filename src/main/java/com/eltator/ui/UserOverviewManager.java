/*
 * Holds the latest user overview and sends each new value to the registered listeners on the main
 * thread. The listeners list's monitor guards both the list and the stored value. A listener added
 * while an update is running therefore sees the old value in its replay or the new one in the
 * broadcast. Callbacks run inline when the caller is already on the main thread; otherwise they
 * are posted to a main-looper handler.
 */
package com.eltator.ui;

import android.os.Handler;
import android.os.Looper;

import com.eltator.gamesdk.net.model.UserOverviewBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户概览（未读公告等）的持有者：保存最近一次的概览数据，并在数据更新时通知所有监听者
 * （浮球红点、个人中心公告角标）。监听回调总在主线程执行。
 */
public class UserOverviewManager {

    private static volatile UserOverviewManager instance;

    private final List<UserOverviewListener> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private UserOverviewBean userOverview;

    private UserOverviewManager() {
    }

    public static UserOverviewManager getInstance() {
        if (instance == null) {
            synchronized (UserOverviewManager.class) {
                if (instance == null) {
                    instance = new UserOverviewManager();
                }
            }
        }
        return instance;
    }

    /**
     * 注册监听；已有概览数据时立即回调一次，让新界面显示当前状态。同一监听只注册一次。
     */
    public void addListener(final UserOverviewListener listener) {
        if (listener == null) {
            return;
        }
        final UserOverviewBean current;
        synchronized (listeners) {
            // Duplicates are rejected by equals, so a listener added twice still receives one
            // callback per update.
            if (listeners.contains(listener)) {
                return;
            }
            listeners.add(listener);
            current = userOverview;
        }
        if (current != null) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    // The replay may run later when posted, so it re-checks registration and skips
                    // a listener removed in between.
                    boolean stillRegistered;
                    synchronized (listeners) {
                        stillRegistered = listeners.contains(listener);
                    }
                    if (stillRegistered) {
                        listener.onUserOverviewChanged(current);
                    }
                }
            });
        }
    }

    public void removeListener(UserOverviewListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * 保存新的概览数据并通知全部监听者。
     */
    public void setUserOverview(final UserOverviewBean bean) {
        final List<UserOverviewListener> snapshot;
        synchronized (listeners) {
            userOverview = bean;
            // Notifying a copy lets listeners add or remove themselves during the callback without
            // a ConcurrentModificationException; a listener removed after the copy is taken is
            // still called once.
            snapshot = new ArrayList<>(listeners);
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                for (UserOverviewListener listener : snapshot) {
                    listener.onUserOverviewChanged(bean);
                }
            }
        });
    }

    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public interface UserOverviewListener {
        void onUserOverviewChanged(UserOverviewBean bean);
    }
}
