package com.ximalaya.ting.kid.util.taskdispatcher.task;

import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * One startup step run by a TaskDispatcher. A task runs once all tasks it depends on have finished.
 */
public abstract class AppTask implements Runnable {

    /**
     * Counts down once per finished dependency; sized from dependsOn() when the task is created.
     */
    private final CountDownLatch dependsLatch;

    public AppTask() {
        List<Class<? extends AppTask>> depends = dependsOn();
        dependsLatch = new CountDownLatch(depends == null ? 0 : depends.size());
    }

    /**
     * Tasks that must finish before this one starts; null or empty for none.
     */
    public List<Class<? extends AppTask>> dependsOn() {
        return null;
    }

    /**
     * When true the task runs on the thread that calls TaskDispatcher.start(), otherwise on the
     * dispatcher's thread pool.
     */
    public boolean runOnMainThread() {
        return false;
    }

    /**
     * Marks a task whose result the code after TaskDispatcher.await() relies on. await() waits for
     * every task of its dispatcher, so such a task is always finished by then.
     */
    public boolean needWait() {
        return false;
    }

    /**
     * When false the task also runs in the app's other processes.
     */
    public boolean onlyInMainProcess() {
        return true;
    }

    /**
     * Tasks returning true are started before the other tasks that are ready at the same time.
     */
    public boolean needRunAsSoon() {
        return false;
    }

    /**
     * Blocks until every dependency has called {@link #satisfy()}.
     */
    public void waitToSatisfy() {
        try {
            dependsLatch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Called once by each finished (or skipped) dependency.
     */
    public void satisfy() {
        dependsLatch.countDown();
    }
}
