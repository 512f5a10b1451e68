/*
 * Provides the thread loop shared by the recorder's audio stages. While idle the thread waits on a
 * private lock. When woken or busy it drains the message queue through handleQueue and then calls
 * doWork, repeating until stopped is set. Other threads post commands with enqueueMessage and
 * resume the loop with wake. The callback receives state codes through onUncaughtError (1 on
 * start, 0 on going idle, 2 on finish) and failures through onUncaughtException.
 */
package com.ximalaya.ting.android.xmrecorder;

import android.text.TextUtils;

import com.ximalaya.mediaprocessor.Error;
import com.ximalaya.ting.android.xmrecorder.listener.RecordErrorListener;
import com.ximalaya.ting.android.xmrecorder.f.PooledArgs;
import com.ximalaya.ting.android.xmutil.Logger;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

public abstract class AudioWorker extends Thread {

    protected volatile boolean idle = true;
    volatile boolean started = false;
    volatile boolean stopped = false;
    /**
     * Used only as the monitor for wait and notifyAll between run and wake.
     */
    private final Object lock = new byte[0];
    private RecordErrorListener callback;
    /**
     * Unbounded queue. finish nulls it only when it still holds messages, and after that
     * enqueueMessage silently drops new ones.
     */
    protected BlockingQueue<PooledArgs> messageQueue = new LinkedBlockingDeque<>();

    protected AudioWorker(String name) {
        super(name);
    }

    protected abstract void doWork();

    protected abstract void releaseResources();

    protected abstract void handleQueue();

    /**
     * Runs once, on the worker thread, after the loop exits. It resets the flags, sends code 2,
     * clears the queue and then lets the subclass release its resources.
     */
    private void finish() {
        if (PcmDumper.enabled) {
            Logger.debug("XmRecorder", getName() + " onEnd...");
        }
        started = false;
        idle = true;
        if (callback != null) {
            callback.onUncaughtError(this, 2);
        }
        if (messageQueue != null && !messageQueue.isEmpty()) {
            messageQueue.clear();
            messageQueue = null;
        }
        callback = null;
        releaseResources();
    }

    /**
     * Sends code 0 only on a change from started to not started, so repeated idle passes do not
     * repeat the callback.
     */
    private void notifyIdle() {
        if (started) {
            started = false;
            if (callback != null) {
                callback.onUncaughtError(this, 0);
            }
        }
    }

    private boolean hasPendingWork() {
        return false;
    }

    private void requestStop() {
        stopped = true;
        wake();
    }

    /**
     * Any reported error sets stopped, so the run loop exits at its next check and finish runs.
     */
    protected void reportError(int errNum, String errMsg, Throwable e) {
        stopped = true;
        Logger.exception("XmRecorder", errMsg, e);
        if (callback != null) {
            callback.onUncaughtException(this, errNum, errMsg, e);
        }
    }

    protected void reportInnerError(String errMsg, Throwable e) {
        reportError(Error.kInnerError.getErrNum(), errMsg, e);
    }

    /**
     * Sends code 1 once for each change from not started to started.
     */
    void onStart() {
        if (!started) {
			if (PcmDumper.enabled && !TextUtils.isEmpty(getName()) && !getName().equals("_FinalMixer")) {
				Logger.debug("XmRecorder", getName() + " onStart...");
			}
            started = true;
            if (callback != null) {
                callback.onUncaughtError(this, 1);
            }
        }
    }

    protected void setIdle() {
        idle = true;
    }

    protected void stopWorker() {
        if (isAlive()) {
            requestStop();
        }
    }

    @Override
    public void run() {

        while (true) {
            if (stopped) {
                break;
            }

            // hasPendingWork always returns false, so only idle decides whether the thread waits.
            if (hasPendingWork() || idle) {
                notifyIdle();
                synchronized (lock) {
                    try {
						if (PcmDumper.enabled && !TextUtils.isEmpty(getName()) && !getName().equals("_FinalMixer")) {
							Logger.debug("XmRecorder", getName() + " 进入等待...");
						}
                        // The check is repeated under the lock. wake sets idle to false before it
                        // takes the lock, so a wake that came before this point skips the wait,
                        // and one that comes after it finds the thread already waiting.
                        if (idle && !stopped) {
                            lock.wait();
                        }
						if (PcmDumper.enabled && !TextUtils.isEmpty(getName()) && !getName().equals("_FinalMixer")) {
							Logger.debug("XmRecorder", getName() + " 结束等待，开始工作...");
						}
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Runs on every pass, even after a stop request, so queued commands are still applied
            // before the stop check.
            handleQueue();

            if (stopped) {
                break;
            } else {
                // A command may have set idle, in which case the loop goes back to waiting without
                // calling doWork.
                if (idle) {
                    continue;
                } else {
                    onStart();
                }
            }

            try {
                // An exception from doWork becomes an inner error, which also stops the worker.
                doWork();
            } catch (Exception e) {
                e.printStackTrace();
                reportInnerError("doRealWork", e);
            }
        }

        finish();
    }

    protected void enqueueMessage(int type, Object... args) {
        Logger.debug("XmRecorder", this.getName() + " sendArgs2Queue type:" + type);
        PooledArgs pooledArgs = PooledArgs.obtain();
        pooledArgs.setPosition(type);
        pooledArgs.setArgs(args);
        if (messageQueue != null) {
            messageQueue.offer(pooledArgs);
        }
    }

    void setCallback(RecordErrorListener callback) {
        this.callback = callback;
    }

    /**
     * Clears idle before notifying, so a worker that has not yet reached wait sees the change and
     * does not sleep.
     */
    protected void wake() {
        idle = false;
        synchronized (lock) {
            lock.notifyAll();
        }
    }
}
