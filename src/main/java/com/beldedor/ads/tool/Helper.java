package com.beldedor.ads.tool;

import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The library's threads: a worker pool for requests and one single thread for SDK calls that
 * must run in order.
 */
public class Helper {
    /**
     * Cached pool: starts a thread per concurrent task and reuses idle ones.
     */
    private static final ExecutorService workThreadPool = Executors.newCachedThreadPool();
    private static final ExecutorService singleThread = Executors.newSingleThreadExecutor();

    public static void runInWorkThreadPool(Runnable runnable) {
        workThreadPool.execute(runnable);
    }

    /**
     * One thread, so tasks added here run one at a time, in the order added.
     */
    public static void addToSingleThread(Runnable runnable) {
        singleThread.execute(runnable);
    }

    public static boolean isUIThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
