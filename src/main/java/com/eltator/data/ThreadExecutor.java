package com.eltator.data;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Worker pool for network and disk jobs, plus hand-off back to the main thread.
 */
public final class ThreadExecutor {

    private static final int POOL_SIZE = 4;

    private static volatile ThreadExecutor sInstance;

    private final ExecutorService executor;

    private ThreadExecutor() {
        final AtomicInteger count = new AtomicInteger(1);
        ThreadPoolExecutor pool = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "eltator-worker-" + count.getAndIncrement());
                t.setDaemon(true);
                return t;
            }
        });
        pool.allowCoreThreadTimeOut(true);
        executor = pool;
    }

    public static ThreadExecutor getInstance() {
        if (sInstance == null) {
            synchronized (ThreadExecutor.class) {
                if (sInstance == null) {
                    sInstance = new ThreadExecutor();
                }
            }
        }
        return sInstance;
    }

    /** Runs the job on a worker thread. */
    public void execute(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        executor.execute(runnable);
    }

    /** Posts the job to the main looper (runs it later even when called from the main thread). */
    public void runOnMainThread(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        // The main looper is looked up per call, so a looper replaced by a test environment is
        // still the one posted to.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
