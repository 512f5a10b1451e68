/*
 * Plays the current channel's data source and decides when patches interrupt it. On first entry it
 * loads the media's patch queue into the context's player config, and when starting from position
 * zero it plays the secondary item first. The lowest-priority item's priority sets how many
 * position changes pass before a mid patch plays. After completion the primary item plays before
 * CompleteState. copy() lets a patch state return here with position and count kept, while started
 * stays false so playback restarts.
 */
package com.ximalaya.ting.kid.playerservice.internal.player.state;

import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.playerservice.internal.player.StateMachineContext;
import com.ximalaya.ting.kid.playerservice.model.Channel;
import com.ximalaya.ting.kid.playerservice.model.queue.ItemQueue;
import com.ximalaya.ting.kid.playerservice.model.queue.PriorityItem;
import com.ximalaya.ting.kid.playerservice.model.queue.QueueItem;

class PlayingMediaState extends ActiveState {

    private Channel channel;
    /**
     * Last position reported. Progress updates are compared against it, and copy() restarts
     * playback from it.
     */
    private int position;

    private boolean started = false;
    /**
     * Counts progress updates that carried a new position. It starts at zero and only grows, so a
     * midPatchLimit of -1 is never reached.
     */
    private int playedCount;
    /**
     * Set on each entry from the lowest-priority item; -1 when there is none.
     */
    private int midPatchLimit = -1;

    public PlayingMediaState(Channel channel, int position) {
        this.channel = channel;
        this.position = position;
    }

    private void finishMedia() {
        // Releases the blocking task before leaving, so its waiting thread returns instead of
        // staying parked.
        notifyReady();
        QueueItem patch = context.getPlayerConfig().getPrimaryItem();
        if (patch != null) {
            context.setState(new PlayingPatchState(this, patch));
        } else {
            context.setState(new CompleteState());
        }
    }

    private void fail(Throwable error) {
        notifyReady();
        context.setState(new ErrorState(this, error));
    }

    private void onProgress(int[] progress) {
        context.setPlaybackProgress(progress[0], progress[1]);
        // Repeated positions are not counted. With midPatchLimit 3 and position 0, updates at 0,
        // 1000, 1000, 2000 and 3000 bring playedCount to 0, 1, 1, 2 and 3, so the mid patch starts
        // at 3000.
        if (position != progress[0]) {
            position = progress[0];
            playedCount++;
            if (playedCount == midPatchLimit) {
                Logger2.debug(TAG, "playing MidMediaPatch...");
                playMidPatch();
            }
        }
    }

    private void playMidPatch() {
        QueueItem midPatch = context.getPlayerConfig().getLowestPriorityItem();
        if (midPatch != null) {
            Logger2.debug(TAG, "playing MidMediaPatch..." + midPatch.getName());
            context.setState(new PlayingPatchState(this, midPatch));
        }
    }

    private PlayingMediaState setPlayedCount(int count) {
        this.playedCount = count;
        return this;
    }

    private boolean loadMediaPatches() {
        // The queue is built only when no player config exists yet. A copy returning from a patch
        // therefore keeps the existing queue and skips the pre-roll check below.
        if (context.getPlayerConfig() == null) {
            context.setPlayerConfig(
                    new ItemQueue(
                            context.getSupplier().getMediaPatches(context.getPendingMedia())
                    )
            );
            return true;
        }

        return false;
    }

    protected State copy() {
        // started is not copied, so entering the copy sets the data source again and seeks to the
        // saved position.
        return new PlayingMediaState(channel, position)
                .setPlayedCount(playedCount);
    }

    @Override
    protected void notifyEntered() {
        context.notifyPlayingMedia(context.getPendingMedia());
    }

    @Override
    protected void handleEvent(int eventId, Object data) {
        if (eventId == EVENT_COMPLETE) {
            finishMedia();
        } else if (eventId == EVENT_ERROR) {
            fail((Throwable) data);
        } else if (eventId == EVENT_PLAYING_PROGRESS) {
            onProgress((int[]) data);
        } else if (eventId == EVENT_PREPARING) {
            context.setState(new PreparingState(this));
        } else if (eventId == EVENT_BUFFERING_PROGRESS) {
            context.setBufferingProgress((Integer) data);
        }
    }

    @Override
    public void enter() {
        super.enter();
        // Posted on entry so the context shows this position at once; the second value is taken
        // from the context's current progress.
        postEventWithData(EVENT_PLAYING_PROGRESS, new int[]{position, context.getPlaybackProgress()[1]});

        // The secondary patch plays only when the queue was just built and playback starts from
        // zero. Entering the patch state returns early, before playback starts here.
        if (loadMediaPatches() && position == 0) {
            QueueItem patch = context.getPlayerConfig().getSecondaryItem();
            if (patch != null) {
                context.setState(new PlayingPatchState(this, patch));
                return;
            }
        }

        // The lowest-priority item is treated as a PriorityItem, and its priority becomes the
        // count of position changes before the mid patch.
        PriorityItem midPatch = (PriorityItem) context.getPlayerConfig().getLowestPriorityItem();
        midPatchLimit = midPatch == null ? -1 : midPatch.getPriority();
        // PreparingState may already have called startPlayback, in which case entering here does
        // not start the player a second time.
        if (!started) {
            startPlayback();
        }
    }

    public void startPlayback() {
        // The blocking task is handed over before the player starts. The started flag keeps the
        // source from being set twice when both PreparingState and enter call this.
        finishTask();

        if (!started) {
            player.setDataSource(channel.dataSource);
            player.seekTo(position);
            player.start();

            started = true;
        }
    }

    @Override
    public void seekTo(int position) {
        this.position = position;
        // The position is recorded before seeking so that a later copy() resumes from the new
        // point.
        StateController.seekTo(position);
    }

    @Override
    public int getStateId() {
        return StateMachineContext.STATE_PAUSED;
    }
}
