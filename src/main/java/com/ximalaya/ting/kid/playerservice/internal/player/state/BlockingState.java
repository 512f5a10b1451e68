/*
 * Base for states whose background task does no loading of its own and simply parks until the
 * state releases it. The task waits on lock while the state is paused or until notifyReady clears
 * the flag. Subclasses call notifyReady when their playback finishes, fails or is left. Cancelling
 * the task stops the player unless the state has been marked suspended.
 */
package com.ximalaya.ting.kid.playerservice.internal.player.state;

import com.ximalaya.ting.kid.playerservice.model.Media;

/**
 * 后台任务阻塞等待，直到 notifyReady() 被调用
 */
abstract class BlockingState extends LoadingState {

    /**
     * Empty array used only as the monitor that notifyReady and the waiting task synchronize on.
     */
    byte[] lock = new byte[0];
    /**
     * Starts true so the task keeps waiting; notifyReady sets it to false, which lets the task
     * return.
     */
    boolean ready = true;

    public BlockingState() {
        //阻塞异步任务
        setTask(new BlockingTask());
    }

    protected void notifyReady() {
        synchronized (lock) {
            ready = false;
            lock.notifyAll();
        }
    }

    class BlockingTask extends LoadingTask<Object> {

        @Override
        protected Object doInBackground(Media media) throws Throwable {
            synchronized (lock) {

                // Both conditions are checked again after every wake-up, so a notify that arrives
                // while paused does not release the task. An interrupt is caught and the loop
                // simply waits again.
                while (isPaused() || ready) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                    }
                }
                return null;
            }
        }

        @Override
        protected void onCancelled() {
            // When suspended is set, as PlayingPatchState does through setSuspended(true), the
            // player keeps running for the next source; otherwise cancelling stops it. notifyReady
            // then releases the parked task in either case.
            if (!suspended) {
                player.stop();
            }

            notifyReady();
        }

        @Override
        protected void onPaused() {
            player.pause();
        }

        @Override
        protected void onResume() {
            player.resume();
        }
    }
}
