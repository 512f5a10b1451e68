/*
 * Runs one stop timer at a time and reports it to listeners held in a RemoteCallbackList. A type 2
 * timer counts seconds down on a Handler bound to the work looper and calls the reach listener at
 * zero. A type 1 timer counts onMediaPlayed calls and builds its countdown from a MediaPreview
 * loaded from the MediaCamera on the given executor. setTimer clears any earlier timer first, and
 * clear broadcasts a null timer and zero countdown. The reach listener is called without a null
 * check, so setReachListener must be called before a timer can fire.
 */
package com.ximalaya.ting.kid.playerservice.internal.timer;

import android.os.Handler;
import android.os.RemoteCallbackList;

import com.ximalaya.ting.kid.baseutils.AsyncTaskBase;
import com.ximalaya.ting.kid.baseutils.Checks;
import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.playerservice.internal.PlayerGlobals;
import com.ximalaya.ting.kid.playerservice.internal.camera.MediaCamera;
import com.ximalaya.ting.kid.playerservice.internal.camera.MediaPreview;
import com.ximalaya.ting.kid.playerservice.listener.ITimerListener;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.Timer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class TimerManager {

    private static final String LOG_TAG = TimerManager.class.getSimpleName();

    public interface OnTimerReachListener {

        void onTimerReach(Timer timer);
    }

    /**
     * Broadcasts on a RemoteCallbackList cannot overlap, which is why both broadcast methods are
     * synchronized.
     */
    private RemoteCallbackList<ITimerListener> listeners;
    // Timer type 2 counts down seconds, type 1 counts played media.
    private Timer timer;

    private ExecutorService executor;
    private PreviewTask previewTask;
    private Handler handler;
    /**
     * For type 2 this holds the seconds left; for type 1 it holds the value computed in setRange.
     */
    private int countdown;

    /**
     * Holds each media counted while a type 1 timer is active, and its size is compared with
     * timer.getValue().
     */
    private List<Media> playedMedia;
    private int startCount;
    private int endCount;

    private MediaCamera camera;
    private MediaPreview preview;
    private OnTimerReachListener reachListener;

    public TimerManager(ExecutorService executor) {
        this.listeners = new RemoteCallbackList<>();
        handler = new Handler(PlayerGlobals.getWorkLooper());
        this.executor = executor;

        playedMedia = new ArrayList<>();
    }

    private void cancelPreviewTask() {
        if (previewTask != null) {
            previewTask.cancel();
        }
    }

    private void tick() {
        // The decrement happens before the test. With a countdown of 3, ticks leave 2 and then 1,
        // and the third tick reaches 0 and fires, about three seconds after startCountdown.
        if (--countdown <= 0) {
            reachListener.onTimerReach(timer);
            clear();
        } else {
            broadcastCountdown();
            scheduleTick();
        }
    }

    private synchronized void broadcastCountdown() {
        int size = listeners.beginBroadcast();
        for (int i = 0; i < size; i++) {
            try {
                ITimerListener listener = listeners.getBroadcastItem(i);
                listener.onCountdownChanged(countdown);
            } catch (Exception e) {

            }
        }
        listeners.finishBroadcast();
    }

    private synchronized void broadcastTimer() {
        int size = listeners.beginBroadcast();
        for (int i = 0; i < size; i++) {
            try {
                ITimerListener listener = listeners.getBroadcastItem(i);
                listener.onTimerChanged(timer);
            } catch (Exception e) {

            }
        }
        listeners.finishBroadcast();
    }

    private void startCountdown() {
        countdown = timer.getValue();
        broadcastCountdown();
        scheduleTick();
    }

    private void loadPreviewIfReady() {
        if (camera == null) {
            return;
        }
        startPreviewTask();
    }

    private void onPreviewLoaded(MediaPreview preview) {
        this.preview = preview;
        setRange(startCount, endCount);
    }

    /**
     * A single Runnable instance is reused so that clear can remove the pending tick with
     * removeCallbacks.
     */
    private Runnable tickRunnable = () -> {
        tick();
    };

    private void scheduleTick() {
        handler.postDelayed(tickRunnable, 1000);
    }

    private class PreviewTask extends AsyncTaskBase<Void, Void, MediaPreview> {

        private int index;
        private MediaCamera camera;

        public PreviewTask(Handler handler, MediaCamera camera, int index) {
            super(handler);
            this.index = index;
            this.camera = camera;
        }

        @Override
        protected MediaPreview doInBackground(Void... params) {
            MediaPreview result;
            try {
                // Index 0 yields MediaPreview.EMPTY without asking the camera, and so does any
                // error; onMediaPlayed treats EMPTY as reaching the timer.
                result = index == 0 ? MediaPreview.EMPTY : camera.getPreview(index);
            } catch (Throwable e) {
                result = MediaPreview.EMPTY;
            }
            return result;
        }

        @Override
        protected void onPostExecute(MediaPreview result) {
            Logger2.log(LOG_TAG, "catch media preview:" + result);
            onPreviewLoaded(result);
        }
    }

    private void startPreviewTask() {
        cancelPreviewTask();
        // The index is getCurrent of the effective timer minus one. For type 1 that timer is built
        // from the value minus the media played so far.
        previewTask = new PreviewTask(handler, camera, getEffectiveTimer().getCurrent() - 1);
        previewTask.executeOnExecutor(executor);
    }

    public void clear() {
        Logger2.log(LOG_TAG, "clear timer...");

        cancelPreviewTask();
        handler.removeCallbacks(tickRunnable);
        playedMedia.clear();

        timer = null;
        countdown = 0;
        broadcastCountdown();
        broadcastTimer();
    }

    /**
     * Returns a new Timer rather than the stored one. Type 2 carries the countdown, and other
     * types carry value minus media played, so a value of 5 with 2 played gives 3.
     */
    public synchronized Timer getEffectiveTimer() {
        if (timer == null) {
            return null;
        }

        return timer.getType() == 2
                ? new Timer(timer, countdown)
                : new Timer(timer, timer.getValue() - playedMedia.size());
    }

    public void reloadPreview() {
        // Countdown timers never use previews, so only other types reload.
        if (timer == null || timer.getType() == 2) {
            return;
        }
        startPreviewTask();
    }

    public void onMediaPlayed(Media media) {
        // Media are counted only with a type 1 timer and a camera; without a camera, plays pass
        // uncounted.
        if (timer == null || timer.getType() != 1 || camera == null) {
            return;
        }

        playedMedia.add(media);
        // The range belonged to the media just finished, so it is reset.
        startCount = 0;
        endCount = 0;

        // The timer fires when the played count equals the value, or when the last loaded preview
        // was EMPTY, which happens at index 0 or after a failed load.
        if (playedMedia.size() == timer.getValue() || MediaPreview.EMPTY == preview) {
            reachListener.onTimerReach(timer);
            clear();
        }
        // Nulled so the next setRange starts a fresh preview load.
        preview = null;
    }

    public synchronized boolean registerListener(ITimerListener listener) {
        Checks.checkNotNull(listener);
        try {
            // A new listener gets the current timer at once, and the countdown only if a timer
            // exists. If this fails, the error is logged and the listener is still registered.
            listener.onTimerChanged(timer);
            if (timer != null) {
                listener.onCountdownChanged(countdown);
            }
        } catch (Exception e) {
            Logger2.logError(LOG_TAG, e);
        }

        return listeners.register(listener);
    }

    public TimerManager setReachListener(OnTimerReachListener listener) {
        this.reachListener = listener;
        return this;
    }

    public void setTimer(Timer timer) {
        Logger2.log(LOG_TAG, "setTimer:" + timer);
        // clear runs before the null check, so setTimer(null) cancels any running timer.
        clear();
        if (timer == null) {
            return;
        }

        this.timer = timer;
        broadcastTimer();

        if (timer.getType() == 2) {
            startCountdown();
        } else {
            // A non-countdown timer loads its preview only once a camera is present; otherwise
            // setMediaCamera starts the load later.
            loadPreviewIfReady();
        }
    }

    public synchronized boolean unregisterListener(ITimerListener listener) {
        Checks.checkNotNull(listener);
        return listeners.unregister(listener);
    }

    public void setMediaCamera(MediaCamera camera) {
        this.camera = camera;
        if (timer != null && timer.getType() != 2) {
            startPreviewTask();
            Logger2.log(LOG_TAG, "updateMediaCamera");
        }
    }

    public void setRange(int startCount, int endCount) {
        this.startCount = startCount;
        this.endCount = endCount;

        if (timer != null && timer.getType() == 1) {
            // With no preview yet, a load starts, and onPreviewLoaded calls setRange again with
            // the stored range, which then computes the countdown.
            if (preview == null) {
                startPreviewTask();
                return;
            }

            // A range of 10 to 40 with a total duration of 100 gives 130; any fraction of the
            // duration is dropped by the int cast.
            countdown = endCount - startCount + (int) preview.getTotalDuration();
            broadcastCountdown();
        }
    }
}
