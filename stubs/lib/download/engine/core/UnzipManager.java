/* Stand-in for the reader framework's unzip queue: runs UnzipTasks one after another on a worker thread. */
package lib.download.engine.core;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import lib.download.engine.core.unzip.UnzipTask;

public final class UnzipManager {

    private static final UnzipManager INSTANCE = new UnzipManager();

    private final Map<String, UnzipTask> tasks = new HashMap<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "unzip");
            t.setDaemon(true);
            return t;
        }
    });

    private UnzipManager() {
    }

    public static UnzipManager getInstance() {
        return INSTANCE;
    }

    /** Queues the task under id, replacing (and cancelling) an earlier one with the same id. */
    public void start(String id, UnzipTask task) {
        if (task == null) {
            return;
        }
        synchronized (tasks) {
            UnzipTask old = tasks.put(id, task);
            if (old != null && old != task) {
                old.cancel();
            }
        }
        executor.execute(task);
    }

    /** Cancels the id's task if it has not finished and forgets it. */
    public void cancel(String id) {
        UnzipTask task;
        synchronized (tasks) {
            task = tasks.remove(id);
        }
        if (task != null) {
            task.cancel();
        }
    }
}
