package app.http.scheduler.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Executors for enqueue() callbacks.
 */
public class CallbackExecutorFactory {

    /**
     * Posts every callback to the Android main thread.
     */
    public static Executor create() {
        final Handler handler = new Handler(Looper.getMainLooper());
        return new Executor() {
            @Override
            public void execute(Runnable command) {
                handler.post(command);
            }
        };
    }
}
