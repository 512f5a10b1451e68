package com.ximalaya.ting.kid.util.taskdispatcher;

import android.app.Application;
import android.util.Log;

import com.ximalaya.ting.kid.baseutils.ProcessUtils;
import com.ximalaya.ting.kid.util.taskdispatcher.task.AppTask;
import com.ximalaya.ting.kid.util.taskdispatcher.task.BackgroundTaskPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Runs a set of AppTasks in dependency order: background tasks on BackgroundTaskPool's pool,
 * main-thread tasks on the thread that calls start(). Every dependency a task declares must be
 * added to the same dispatcher.
 */
public class TaskDispatcher {

    private static final String TAG = "TaskDispatcher";

    /**
     * The dispatcher created last in this process.
     */
    public static TaskDispatcher INSTANCE;

    private final Application application;
    private final List<AppTask> tasks = new ArrayList<>();
    private final Map<Class<? extends AppTask>, List<AppTask>> dependents = new HashMap<>();
    private CountDownLatch finishLatch;

    public TaskDispatcher(Application application) {
        this.application = application;
        INSTANCE = this;
    }

    public TaskDispatcher addTask(AppTask task) {
        tasks.add(task);
        return this;
    }

    /**
     * Sorts the tasks, hands the background ones to the pool and then runs the main-thread ones
     * here, one after another. Tasks limited to the main process are skipped elsewhere; their
     * dependents are released at once.
     */
    public void start() {
        List<AppTask> sorted = sort();
        finishLatch = new CountDownLatch(sorted.size());
        boolean mainProcess = ProcessUtils.isMainProcess(application);
        List<AppTask> mainThreadTasks = new ArrayList<>();
        for (AppTask task : sorted) {
            if (task.onlyInMainProcess() && !mainProcess) {
                finish(task);
            } else if (task.runOnMainThread()) {
                mainThreadTasks.add(task);
            } else {
                BackgroundTaskPool.getInstance().getExecutor().execute(() -> execute(task));
            }
        }
        for (AppTask task : mainThreadTasks) {
            execute(task);
        }
    }

    /**
     * Blocks the calling thread until every task added before start() has finished.
     */
    public void await() {
        if (finishLatch == null) {
            return;
        }
        try {
            finishLatch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Marks a launch milestone (for example the first window focus) in the launch timing log.
     */
    public void trigger(String reason) {
        LaunchTimer.INSTANCE.end(reason);
    }

    private void execute(AppTask task) {
        task.waitToSatisfy();
        long begin = System.currentTimeMillis();
        try {
            task.run();
        } finally {
            Log.d(TAG, task.getClass().getSimpleName() + " finished in "
                    + (System.currentTimeMillis() - begin) + "ms on " + Thread.currentThread().getName());
            finish(task);
        }
    }

    private void finish(AppTask task) {
        List<AppTask> children = dependents.get(task.getClass());
        if (children != null) {
            for (AppTask child : children) {
                child.satisfy();
            }
        }
        finishLatch.countDown();
    }

    /**
     * Topological order (Kahn). Among tasks ready at the same time, needRunAsSoon tasks come
     * first, then the order they became ready in.
     */
    private List<AppTask> sort() {
        Map<Class<? extends AppTask>, AppTask> byClass = new HashMap<>();
        for (AppTask task : tasks) {
            byClass.put(task.getClass(), task);
        }
        Map<AppTask, Integer> pending = new HashMap<>();
        for (AppTask task : tasks) {
            List<Class<? extends AppTask>> depends = task.dependsOn();
            int count = 0;
            if (depends != null) {
                for (Class<? extends AppTask> cls : depends) {
                    if (!byClass.containsKey(cls)) {
                        throw new IllegalStateException(task.getClass().getSimpleName()
                                + " depends on " + cls.getSimpleName() + ", which is not in this dispatcher");
                    }
                    List<AppTask> children = dependents.get(cls);
                    if (children == null) {
                        children = new ArrayList<>();
                        dependents.put(cls, children);
                    }
                    children.add(task);
                    count++;
                }
            }
            pending.put(task, count);
        }

        List<AppTask> sorted = new ArrayList<>();
        LinkedList<AppTask> ready = new LinkedList<>();
        for (AppTask task : tasks) {
            if (pending.get(task) == 0) {
                ready.add(task);
            }
        }
        while (!ready.isEmpty()) {
            AppTask next = null;
            for (AppTask task : ready) {
                if (task.needRunAsSoon()) {
                    next = task;
                    break;
                }
            }
            if (next == null) {
                next = ready.getFirst();
            }
            ready.remove(next);
            sorted.add(next);
            List<AppTask> children = dependents.get(next.getClass());
            if (children != null) {
                for (AppTask child : children) {
                    int left = pending.get(child) - 1;
                    pending.put(child, left);
                    if (left == 0) {
                        ready.add(child);
                    }
                }
            }
        }
        if (sorted.size() != tasks.size()) {
            throw new IllegalStateException("circular task dependencies");
        }
        return sorted;
    }
}
