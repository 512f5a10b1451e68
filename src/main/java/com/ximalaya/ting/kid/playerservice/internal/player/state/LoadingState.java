/*
 * Base for states driven by one background task. The subclass constructor installs the task; it is
 * started on entry through finishTask, paused and resumed with the state, and cancelled on stop.
 * The suspended flag decides what cancellation means: LoadingTask posts EVENT_STOPPED only when
 * the state is not suspended. LoadingTask is built on the context's handler and turns errors,
 * pauses and resumes into events for the state.
 */
package com.ximalaya.ting.kid.playerservice.internal.player.state;

import com.ximalaya.ting.kid.baseutils.Checks;
import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.playerservice.internal.task.BackgroundTask;
import com.ximalaya.ting.kid.playerservice.model.Media;

abstract class LoadingState extends State {

    /**
     * True while the task is being cancelled on behalf of another state that takes over the
     * player; the cancellation callbacks then skip stopping.
     */
    protected boolean suspended;

    private BackgroundTask task;

    private LoadingState pauseTask() {
        if (task != null) {
            task.pause();
        }
        return this;
    }

    private LoadingState resumeTask() {
        if (task != null) {
            task.resume();
        }
        return this;
    }

    protected void setTask(BackgroundTask task) {
        Checks.checkNotNull(task);

        this.task = task;
    }

    protected LoadingState finishTask() {
        // Only a non-null task that still reports isPending is passed to accept. PlayingMediaState
        // reaches this method from both enter and startPlayback.
        if (task != null && task.isPending()) {
            accept(task);
        }
        return this;
    }

    @Override
    protected void onPause() {
        pauseTask();
    }

    @Override
    protected void onResume() {
        resumeTask();
    }

    @Override
    public void enter() {
        super.enter();
        finishTask();
    }

    @Override
    protected void onStop() {
        // Stopping clears suspended and cancels the task, so a stop always takes the unsuspended
        // cancellation path.
        resume2();
    }

    public LoadingState resume2() {
        setSuspended(false);
        return this;
    }

    /**
     * The task is cancelled whichever value is given; the flag only steers what the cancellation
     * callbacks do.
     */
    public LoadingState setSuspended(boolean suspended) {
        this.suspended = suspended;
        if (task != null) {
            task.cancel();
        }
        return this;
    }

    abstract class LoadingTask<R> extends BackgroundTask<Media, R> {
        public LoadingTask() {
            super(context.getHandler());
        }

        @Override
        protected void onCancelled() {
            if (!suspended) {
                postEvent(EVENT_STOPPED);
            }
        }

        @Override
        protected void onError(Throwable error) {
            Logger2.error(TAG, error);
            postEventWithData(EVENT_ERROR, error);
        }

        @Override
        protected void onPaused() {
            postEvent(EVENT_PAUSED);
        }

        @Override
        protected void onResume() {
            postEvent(EVENT_RESUMED);
        }
    }
}
