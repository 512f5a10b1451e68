/* Stand-in for the in-house memory-leak watcher: keeps weak references to watched objects and, after a delay and
   a GC, logs those that are still reachable. */
package memory.leak.watch;

import android.util.Log;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class LeakWatcher {

    private static final long CHECK_DELAY_SECONDS = 5;

    private final ReferenceQueue<Object> queue = new ReferenceQueue<>();
    private final ScheduledExecutorService checker = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "leak-watcher");
            t.setDaemon(true);
            return t;
        }
    });

    LeakWatcher() {
    }

    /** Call when the object should become unreachable soon (e.g. a destroyed fragment). */
    public void watch(Object watched) {
        if (watched == null) {
            return;
        }
        final String description = watched.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(watched));
        final WeakReference<Object> ref = new WeakReference<>(watched, queue);
        checker.schedule(new Runnable() {
            @Override
            public void run() {
                if (ref.get() != null) {
                    Runtime.getRuntime().gc();
                    System.runFinalization();
                }
                if (ref.get() != null) {
                    Log.w("LeakWatcher", "possible leak: " + description + " still reachable "
                            + CHECK_DELAY_SECONDS + " s after being released");
                }
                while (queue.poll() != null) {
                    // drop collected references
                }
            }
        }, CHECK_DELAY_SECONDS, TimeUnit.SECONDS);
    }
}
