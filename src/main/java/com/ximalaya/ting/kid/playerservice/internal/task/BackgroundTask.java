/*
 * Runs doInBackground once on a caller-supplied executor and delivers the outcome on a looper
 * thread. Pause, resume and cancel control whether and when that outcome is delivered. Status
 * moves from PENDING to RUNNING on execute; pause, resume and cancel only change status and post a
 * message, and never stop the worker itself. Every callback runs in TaskHandler on the looper, the
 * main one by default, while holding the task's monitor. A result or error that arrives while
 * paused is kept and posted again on resume, while one that arrives after cancel is never
 * delivered.
 */
package com.ximalaya.ting.kid.playerservice.internal.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressWarnings("unused")
public abstract class BackgroundTask<P, R> {

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Core size is the CPU count minus one, clamped to 2..4: 8 CPUs give 4, and 2 CPUs give 2.
     */
    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));

    /**
     * With 8 CPUs this allows 17 threads, and threads beyond the core count start only once the
     * 128-slot queue is full.
     */
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    private static final BlockingQueue<Runnable> WORK_QUEUE = new LinkedBlockingQueue<>(128);
    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            // Threads are numbered from 1 in creation order, e.g. BackgroundTask#1.
            return new Thread(r, BackgroundTask.class.getSimpleName() + "#" + threadNumber.getAndIncrement());
        }
    };

    private static final Executor THREAD_POOL_EXECUTOR;

    static {
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, 30, TimeUnit.SECONDS, WORK_QUEUE, THREAD_FACTORY);
        // Core threads also exit after 30 seconds idle, so an idle pool holds no threads.
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        THREAD_POOL_EXECUTOR = threadPoolExecutor;
    }

    private final Handler handler;

    /**
     * Volatile so unsynchronized readers such as isPaused see the latest value; writes go through
     * synchronized setStatus.
     */
    private volatile TaskStatus status;

    public BackgroundTask() {
        this((Looper) null);
    }

    public BackgroundTask(Handler handler) {
        // A null handler, like the no-arg constructor, falls back to the main looper.
        this(handler != null ? handler.getLooper() : null);
    }

    public BackgroundTask(Looper looper) {
        this.getClass().getSimpleName();
        this.status = TaskStatus.PENDING;

        if (looper == null) {
            looper = Looper.getMainLooper();
        }
        // All callbacks run on this looper's thread, not on the thread that called execute.
        this.handler = new TaskHandler(looper);
    }

    /**
     * Runs on an executor thread; anything it throws, including errors, is routed to onError.
     */
    protected abstract R doInBackground(P param) throws Throwable;

    protected void onSuccess(R result) {
    }

    protected void onError(Throwable cause) {
    }

    protected void onCancelled() {
    }

    protected void onPaused() {
    }

    protected void onResume() {
    }

    private synchronized void setStatus(TaskStatus status) {
        this.status = status;
    }

    private synchronized void ensureNotExecuted() {
        // Any status but PENDING throws, so a second execute fails, and so does an execute after
        // cancel on a task that was never started.
        if (this.status != TaskStatus.PENDING) {
            throw new IllegalStateException("a task can be executed only once!");
        }
    }

    private void startOn(Executor executor, P param) {
        // RUNNING is set before submitting, so pause right after execute already takes effect.
        setStatus(TaskStatus.RUNNING);
        executor.execute(() -> runInBackground(param));
    }

    private Handler getHandler() {
        return this.handler;
    }

    private boolean isRunning() {
        return this.status == TaskStatus.RUNNING;
    }

    private void runInBackground(P param) {
        try {
            // Lowers the priority of whichever executor thread runs the work.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            R result = doInBackground(param);
            notifyResult(result);
        } catch (Throwable t) {
            notifyError(t);
        }
    }

    private void sendMessage(int code, Object obj) {
        // Messages are queued, so callbacks happen later on the looper and never inside the
        // calling method.
        getHandler().obtainMessage(code, obj).sendToTarget();
    }

    private void notifyResult(R result) {
        sendMessage(MessageCode.RESULT, result);
    }

    private void notifyError(Throwable t) {
        sendMessage(MessageCode.ERROR, t);
    }

    private void notifyCancelled() {
        sendMessage(MessageCode.CANCEL, null);
    }

    private void notifyPaused() {
        sendMessage(MessageCode.PAUSE, null);
    }

    private void notifyResumed() {
        sendMessage(MessageCode.RESUME, null);
    }

    //-----------------------------------------------------------------------------------------------------
    //                                            public
    //-----------------------------------------------------------------------------------------------------

    public final synchronized void pause() {
        // Only a running task can pause; the background work keeps going and only delivery is
        // withheld.
        if (!isRunning()) {
            return;
        }
        setStatus(TaskStatus.PAUSED);
        notifyPaused();
    }

    public final synchronized void resume() {
        if (!isPaused()) {
            return;
        }
        setStatus(TaskStatus.RUNNING);
        notifyResumed();
    }

    public final synchronized void cancel() {
        // Cancel works from PENDING, RUNNING or PAUSED; after it a result is still stored but
        // never delivered, since resume requires PAUSED.
        if (isCancelled() || isFinished() || isFailed()) {
            return;
        }
        setStatus(TaskStatus.CANCELED);
        notifyCancelled();
    }

    /**
     * Returns this so the call can be chained; the executor decides when the work actually starts.
     */
    public final BackgroundTask<P, R> execute(Executor executor, P param) {
        ensureNotExecuted();
        startOn(executor, param);
        return this;
    }

    public synchronized boolean isCancelled() {
        return this.status == TaskStatus.CANCELED;
    }

    public synchronized boolean isFailed() {
        return this.status == TaskStatus.ERROR;
    }

    public synchronized boolean isFinished() {
        return this.status == TaskStatus.FINISHED;
    }

    // Not synchronized (status is volatile): BlockingState's worker calls it holding its own lock,
    // while the handler holds this task's monitor and waits for that lock in onCancelled.
    public boolean isPaused() {
        return this.status == TaskStatus.PAUSED;
    }

    public synchronized boolean isPending() {
        return this.status == TaskStatus.PENDING;
    }

    //-----------------------------------------------------------------------------------------------------
    //                                            subclass
    //-----------------------------------------------------------------------------------------------------

    private class TaskHandler extends Handler {

        /**
         * Outcome kept for redelivery; these fields are touched only inside handleMessage under
         * the task's monitor.
         */
        private Object result;
        private boolean hasResult;
        private Throwable error;

        @SuppressWarnings("unchecked")
        public TaskHandler(Looper l) {
            super(l);
        }

        @Override
        public void handleMessage(Message msg) {
            // Holding the task's monitor keeps pause, resume and cancel from changing status in
            // the middle of a callback.
            synchronized (BackgroundTask.this) {
                switch (msg.what) {
                    case MessageCode.RESULT:
                        // Stored even when not delivered, so a later resume can post it again,
                        // including a null result.
                        result = msg.obj;
                        hasResult = true;
                        // A paused task keeps status PAUSED here, so the stored result waits for
                        // resume.
                        if (!isCancelled() && !isPaused()) {
                            setStatus(TaskStatus.FINISHED);
                            onSuccess((R) result);
                        }
                        break;
                    case MessageCode.ERROR:
                        // The error is stored before the status check, just as the result is, so
                        // resume can post it again.
                        error = (Throwable) msg.obj;
                        if (!isCancelled() && !isPaused()) {
                            setStatus(TaskStatus.ERROR);
                            onError(error);
                        }
                        break;
                    case MessageCode.CANCEL:
                        onCancelled();
                        break;
                    case MessageCode.PAUSE:
                        onPaused();
                        break;
                    case MessageCode.RESUME:
                        onResume();
                        // deliver the outcome that arrived while the task was paused
                        if (hasResult) {
                            // The re-post passes through the RESULT case again, so a pause issued
                            // before it is handled withholds it once more.
                            notifyResult((R) result);
                        } else if (error != null) {
                            notifyError(error);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Values for Message.what shared by the posting methods and TaskHandler.
     */
    static class MessageCode {
        static final int RESULT = 1;
        static final int ERROR = 2;
        static final int CANCEL = 3;
        static final int PAUSE = 4;
        static final int RESUME = 5;
    }

    /**
     * ERROR and FINISHED are set only by TaskHandler when it delivers an outcome.
     */
    public enum TaskStatus {
        PENDING,
        RUNNING,
        PAUSED,
        CANCELED,
        ERROR,
        FINISHED,
    }

}
