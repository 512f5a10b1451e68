/*
 * Posts a course media record each time the attached player stops making progress on a course
 * track. It reacts to paused, stopped, error and completed states. The singleton is created lazily
 * by the holder class. attach must run first, because the listener reads the stored handle and
 * service locator. On each qualifying state, the listener takes a snapshot, accepts only a
 * ConcreteTrack whose source is 7, and builds a ResId from the track's ids. It then posts a
 * CourseMediaRecord through the content service, but only when a user is signed in.
 */
package com.ximalaya.ting.kid.xmplayeradapter.policy;

import com.ximalaya.ting.kid.domain.model.ResId;
import com.ximalaya.ting.kid.domain.model.account.UserId;
import com.ximalaya.ting.kid.domain.model.course.CourseMediaRecord;
import com.ximalaya.ting.kid.domain.service.ServiceLocator;
import com.ximalaya.ting.kid.playerservice.internal.XPlayerHandle;
import com.ximalaya.ting.kid.playerservice.listener.PlayerListener;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.PlayerState;
import com.ximalaya.ting.kid.playerservice.model.Snapshot;
import com.ximalaya.ting.kid.xmplayeradapter.ConcreteTrack;

public class CourseRecordTracker {

    private ServiceLocator accountService;
    private XPlayerHandle playerHandle;

    static class InstanceHolder {
        static final CourseRecordTracker INSTANCE = new CourseRecordTracker();
    }

    public static CourseRecordTracker getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The fields are assigned before the listener is registered, so a callback never sees them
     * unset. Calling attach again registers the listener on the new handle too; the old handle
     * keeps its registration.
     */
    public void attach(XPlayerHandle playerHandle, ServiceLocator accountService) {
        this.accountService = accountService;
        this.playerHandle = playerHandle;
        this.playerHandle.addPlayerStateListener(stateListener);
    }

    /**
     * Releases the attached player rather than this tracker. If attach was never called,
     * playerHandle is null and this throws a NullPointerException.
     */
    public void release() {
        playerHandle.release();
    }

    private CourseRecordTracker() {
    }

    private PlayerListener stateListener = new PlayerListener() {
        @Override
        public void onPlayerStateChanged(PlayerState state) {
            if (state.isPaused()
                    || state.isStopped()
                    || state.isError()
                    || state.isCompleted()) {
                // The record uses the snapshot's media and volume rather than getCurrentMedia.
                Snapshot snapshot = playerHandle.getSnapshot();
                Media media = snapshot.media;
                // instanceof is false for null, so a snapshot without media is ignored here as
                // well.
                if (!(media instanceof ConcreteTrack)) {
                    return;
                }

                ConcreteTrack pageTrack = (ConcreteTrack) media;

                // source 7 marks course media
                if (pageTrack != null
                        && pageTrack.getSource() == 7) {
                    UserId userId = accountService.getAccountService().getCurrentUserId();
                    ResId resId = new ResId(
                            100000,
                            pageTrack.getTrackId(),
                            pageTrack.getStartPosition(),
                            pageTrack.getUnitId(),
                            pageTrack.getAlbumId());

                    // The ResId is built before this check, but nothing is posted without a
                    // signed-in user.
                    if (userId == null) {
                        return;
                    }

                    // The last argument is true only for the completed state. Paused, stopped and
                    // error states post the record with false.
                    CourseMediaRecord thiz = new CourseMediaRecord(
                            userId,
                            resId,
                            snapshot.volume,
                            state.isCompleted()
                    );

                    accountService.getContentService().postCourseMediaRecord(thiz);

                }
            }
        }
    };
}
