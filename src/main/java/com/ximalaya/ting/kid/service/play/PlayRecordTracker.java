/*
 * Turns player events into saved play records and course progress updates. After register, each
 * newly created player handle gets a state listener and a progress listener, which share the
 * current media, played position and duration fields. flushPlayRecord builds a record from those
 * fields and stores it with the selected child's user data service. reportProgress turns position
 * into a percentage and forwards it only for course tracks.
 */
package com.ximalaya.ting.kid.service.play;

import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.channel.CourseProgressViewModel;
import com.ximalaya.ting.kid.domain.model.ResId;
import com.ximalaya.ting.kid.domain.model.userdata.PlayRecord;
import com.ximalaya.ting.kid.domain.model.userdata.PlayRecordSupportable;
import com.ximalaya.ting.kid.domain.service.AccountService;
import com.ximalaya.ting.kid.domain.service.UserDataService;
import com.ximalaya.ting.kid.playerservice.PlayerHandle;
import com.ximalaya.ting.kid.playerservice.PlayerHelper;
import com.ximalaya.ting.kid.playerservice.listener.PlayerListener;
import com.ximalaya.ting.kid.playerservice.listener.SizeListener;
import com.ximalaya.ting.kid.playerservice.model.Barrier;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.PlayerError;
import com.ximalaya.ting.kid.xmplayeradapter.ConcreteTrack;
import com.ximalaya.ting.kid.xmplayeradapter.media.PictureBookMedia;

public class PlayRecordTracker {

    private UserDataService userDataService;
    private PlayerHelper playerHelper;
    private PlayerHandle playerHandle;
    private Media currentMedia;
    private long scheduleTime;

    public PlayRecordTracker(PlayerHelper playerHelper) {
        this.playerHelper = playerHelper;
    }

    private PlayerHelper.OnPlayerHandleCreatedListener handleCreatedListener = new PlayerHelper.OnPlayerHandleCreatedListener() {
        @Override
        public void onPlayerHandleCreated(PlayerHandle playerHandle) {
            // Both listeners are attached to each handle passed in, and the handle field always
            // points to the most recent one.
            PlayRecordTracker.this.playerHandle = playerHandle;
            PlayRecordTracker.this.playerHandle.addPlayerStateListener(playerStateListener);
            PlayRecordTracker.this.playerHandle.addProgressListener(progressListener);
        }
    };

    private PlayerListener playerStateListener = new PlayerListener() {
        @Override
        public void onScheduling() {
            // Clearing the media while the player switches tracks makes any flush in between build
            // no record, because buildPlayRecord returns null without media.
            currentMedia = null;
            playedPosition = 0;
        }

        @Override
        public void onSourceSet(Media source) {
            // Picture book media are taken up as soon as their source is set, with position reset
            // and a record written at once, instead of waiting for onScheduled.
            if (source instanceof PictureBookMedia) {
                currentMedia = source;
                playedPosition = 0;
                flushPlayRecord();
            }
        }

        @Override
        public void onScheduled(Media media) {
            // The media is stored before flushing so the record refers to the newly scheduled
            // media at the position held then, which is 0 if onScheduling ran first.
            currentMedia = media;
            scheduleTime = System.currentTimeMillis();
            flushPlayRecord();
            reportProgress(currentMedia);
        }

        @Override
        public void onComplete(Media source) {
            flushPlayRecord();
            // Completion reports a fixed 100 rather than deriving a percentage from playedPosition
            // and duration.
            saveTrackProgress(source, 100);
        }

        @Override
        public void onPaused(Media source, Barrier barrier) {
            flushPlayRecord();
            reportProgress(source);
        }

        @Override
        public void onError(Media source, PlayerError error) {
            flushPlayRecord();
            reportProgress(source);
        }

        @Override
        public void onStopped(Media source) {
            flushPlayRecord();
            reportProgress(source);
        }

        @Override
        public void onAllComplete() {
            scheduleTime = 0;
        }
    };

    private long playedPosition = 0;
    private long duration = 0;
    private SizeListener progressListener = new SizeListener() {
        @Override
        public void onSizeChanged(int progress, int buffer) {
            // The second callback value is kept as the duration for percentages and records.
            playedPosition = progress;
            duration = buffer;
            // A zero position writes nothing, so the start of playback does not flush or report.
            if (progress == 0) {
                return;
            }
            // At 60 or 120 both checks pass, so the track is flushed and reported; at 70 it is
            // only reported.
            if (progress % 60 == 0) {
                flushPlayRecord();
            }
            if (progress % 10 == 0) {
                reportProgress(currentMedia);
            }
        }
    };

    private PlayRecord buildPlayRecord() {
        // Only media that support play records and provide an injector yield a record; the null
        // returned otherwise means there is nothing to save.
        if (this.currentMedia == null || !(this.currentMedia instanceof PlayRecordSupportable)) {
            return null;
        }
        PlayRecordSupportable promptSource =
                (PlayRecordSupportable) this.currentMedia;
        if (promptSource.getPlayRecordInjector() == null) {
            return null;
        }
        return PlayRecord.from(promptSource.getPlayRecordInjector(),
                (int) playedPosition, duration);
    }

    private void reportProgress(Media source) {
        // Multiplying before dividing keeps the integer percentage: position 45 of duration 180
        // gives 4500 / 180 = 25, where 45 / 180 would give 0. Zero duration yields 0 instead of
        // dividing by zero.
        int progress = (int) (duration == 0 ? 0 : 100 * playedPosition / duration);
        saveTrackProgress(source, progress);
    }

    private void saveTrackProgress(Media source, int progress) {
        if (source == null || !(source instanceof ConcreteTrack)) {
            return;
        }
        ConcreteTrack concreteTrack = (ConcreteTrack) source;
        // Only concrete tracks whose source is 7 update course progress, keyed by a ResId built
        // from the track, start position, unit and album ids.
        if (concreteTrack.getSource() == 7) {
            CourseProgressViewModel.getInstance()
                    .updateProgress(new ResId(100000,
                            concreteTrack.getTrackId(), concreteTrack.getStartPosition(),
                            concreteTrack.getUnitId(), concreteTrack.getAlbumId()), progress);
        }
    }

    public void setUserDataService(UserDataService userDataService) {
        this.userDataService = userDataService;
    }

    public void flushPlayRecord() {
        // The service is resolved from the selected child on every flush, so records go to
        // whichever child is selected at that moment; with no service the flush does nothing.
        AccountService accountService = TingApplication.getInstance()
                .getServiceManager().getAccountService();
        UserDataService userDataService = accountService.getUserDataService(
                accountService.getSelectedChild());
        if (userDataService == null) {
            return;
        }
        PlayRecord record = buildPlayRecord();
        if (record != null) {
            userDataService.addPlayRecord(record);
        }
    }

    /**
     * Nothing is tracked until this runs and a player handle is created afterwards.
     */
    public void register() {
        this.playerHelper.addListener(handleCreatedListener);
    }
}
