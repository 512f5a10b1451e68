/*
 * Runs a loop that calls the subclass's doWork over and over while not paused and waits on a
 * private lock while paused, until stopped. The thread starts paused, so nothing runs before
 * resumeWork. Pause and stop requests are flags the loop reads only between doWork calls, so
 * doWork must return for them to act. After the loop ends, onCleanup runs on this thread.
 */
package com.galnevex.kid.recorder.thread;

import android.util.Log;

public abstract class RecordThread extends Thread {
    protected volatile boolean paused = true;

    volatile boolean working = false;
    volatile boolean stopped = false;
    private final Object lock = new byte[0];

    private boolean needsWait(){
        return false;
    }
    protected RecordThread(String name) {
        super(name);
    }

    private void cleanup() {
        working = false;
        paused = true;
        onCleanup();
    }
    private void setNotWorking() {
        if (working) {
            working = false;
        }
    }

    protected  abstract  void doWork();


    protected abstract void onCleanup();

    /**
     * Request to stop the thread.
     */
    private void requestStop() {
        stopped = true;
        // Wakes a thread waiting on the lock so that it sees stopped and exits.
        resumeWork();
    }

    @SuppressWarnings("SameParameterValue")
    protected void handleError(String action, Throwable e) {
        // The loop ends after the current doWork, whether this comes from an exception caught in
        // run or from a subclass call.
        stopped = true;
        Log.e("RecordThread", action, e);
    }

    void setWorking() {
        if (!working) {
            working = true;
        }
    }

    /**
     * Pause task until request to {@link #resumeWork()}
     */
    protected void pause() {
        paused = true;
    }

    /**
     * Request to stop the thread.
     */
    public void quit() {
        if(isAlive()){
            requestStop();
        }
    }

    protected void resumeWork() {
        paused = false;
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    @Override
    public void run() {
        while (!stopped) {
            if (needsWait() || paused) {
                setNotWorking();
                synchronized (lock) {
                    try {
                        // Rechecked under the lock: resumeWork clears paused before it locks, so a
                        // resume that arrives after the outer check skips this wait instead of
                        // being lost.
                        if (!stopped && (needsWait() || paused)) {
                            lock.wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (stopped) {
                break;
            } else if (paused) {
                continue;
            }

            setWorking();
            try {
                doWork();
            } catch (Exception e) {
                e.printStackTrace();
                handleError("doRealWork", e);
            }
        }
        cleanup();
    }

}
