/*
 * Lazily builds one fixed-size thread pool per process and hands the same executor to every
 * caller. Threads are named TaskDispatcher-1, -2 and so on, so startup logs show which worker ran
 * a task.
 */
package com.ximalaya.ting.kid.util.taskdispatcher.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds the process-wide pool that runs background startup tasks; other components may share it.
 */
public class BackgroundTaskPool {

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Core count minus one, clamped to 2..5: 1 or 2 CPUs give 2 threads, 4 give 3, 8 or more give
     * 5.
     */
    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 5));

    private static volatile BackgroundTaskPool instance;

    private final ExecutorService executor;

    private BackgroundTaskPool() {
        final AtomicInteger count = new AtomicInteger(1);
        ThreadFactory factory = r -> {
            Thread thread = new Thread(r, "TaskDispatcher-" + count.getAndIncrement());
            thread.setPriority(Thread.NORM_PRIORITY);
            return thread;
        };
        // Core and maximum sizes are equal and the queue is unbounded, so at most CORE_POOL_SIZE
        // tasks run at once and extra submissions queue instead of being rejected.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(CORE_POOL_SIZE, CORE_POOL_SIZE,
                30, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), factory);
        // Idle threads end after 30 s, so the pool costs nothing once startup is over.
        pool.allowCoreThreadTimeOut(true);
        executor = pool;
    }

    public static BackgroundTaskPool getInstance() {
        // Double-checked locking: the volatile field lets other threads see the fully built
        // instance, and the second check stops two racing threads from each building a pool.
        if (instance == null) {
            synchronized (BackgroundTaskPool.class) {
                if (instance == null) {
                    instance = new BackgroundTaskPool();
                }
            }
        }
        return instance;
    }

    public ExecutorService getExecutor() {
        return executor;
    }
}
