/*
 * Uploads recorded follow tracks. One process-wide instance, created by init, keeps an in-memory
 * list mirrored in a FollowTrackManager database and submits tracks to UploadManager, where it is
 * registered as a listener. When a track's files finish, the first item's upload id is saved and
 * each audio item goes to ContentService.uploadUgc. A successful UGC upload stores the record id,
 * drops the track from the list and the database, and notifies the registered listeners. Upload
 * state is 0 on add, 1 on progress, and 2 on error or when loaded from the database.
 */
package com.ximalaya.ting.kid.service.upload;

import com.ximalaya.ting.android.upload.UploadManager;
import com.ximalaya.ting.android.upload.callback.ItemListener;
import com.ximalaya.ting.android.upload.common.ImageType;
import com.ximalaya.ting.android.upload.model.IToUploadObject;
import com.ximalaya.ting.android.upload.model.UploadItem;
import com.ximalaya.ting.kid.data.download.FollowTrackManager;
import com.ximalaya.ting.kid.domain.model.upload.FollowTrack;
import com.ximalaya.ting.kid.domain.service.ContentService;
import com.ximalaya.ting.kid.domain.service.TingService;
import com.ximalaya.ting.kid.domain.service.listener.DbFollowListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FollowTrackUploader implements ItemListener {

    /**
     * Null until init runs, so getInstance returns null before then.
     */
    private static FollowTrackUploader instance;
    /**
     * Copy-on-write so listeners can be added or removed while a callback loop iterates them.
     */
    private CopyOnWriteArrayList<ItemListener> listeners;
    private List<FollowTrack> followTracks = new ArrayList<>();
    private UploadManager uploader;
    private FollowTrackManager followDb;
    private final ContentService contentService;

    private DbFollowListener dbListener = new DbFollowListener() {
        @Override
        public void queryFollows(List<FollowTrack> recordings) {
            if (recordings != null && recordings.size() != 0) {
                for (FollowTrack followTrack : recordings) {
                    // Every track read back from the database gets state 2, the same state set
                    // after an error.
                    followTrack.setUploadState(2);
                }
                followTracks.clear();
                followTracks.addAll(recordings);
                // queryTracks removes this listener from the database, so only the first load
                // after attachDb replaces the list.
                queryTracks(dbListener);
            } else {
                followTracks.clear();
                queryTracks(dbListener);
            }

        }
    };

    public static FollowTrackUploader getInstance() {
        return instance;
    }

    /**
     * Double-checked creation: later calls return the first instance and ignore their arguments.
     */
    public static FollowTrackUploader init(UploadManager uploader, ContentService contentService) {
        if (instance == null) {
            synchronized (FollowTrackUploader.class) {
                if (instance == null) {
                    instance = new FollowTrackUploader(uploader, contentService);
                }
            }
        }
        return instance;
    }

    private FollowTrackUploader(UploadManager uploader, ContentService contentService) {
        this.uploader = uploader;
        this.contentService = contentService;
        uploader.addListener(this);
        listeners = new CopyOnWriteArrayList<>();
    }

    public void attachDb(FollowTrackManager followDb) {
        if (this.followDb != null) {
            // The previous database is released before the new one is attached; loadFollowTracks
            // then reports through dbListener.
            this.followDb.release();
        }
        this.followDb = followDb;
        this.followDb.addListener(dbListener);
        this.followDb.loadFollowTracks();
    }

    public void addTrack(FollowTrack track) {
        // Uses equals on FollowTrack; a track already listed is not added again, but it is still
        // inserted and resubmitted below.
        if (!followTracks.contains(track)) {
            track.setUploadState(0);
            followTracks.add(track);
        }
        if (followDb != null) {
            followDb.insert(track);
        }
        uploader.submitUpload(track);
    }

    public void removeTrack(FollowTrack track) {
        followTracks.remove(track);
        if (followDb != null) {
            followDb.delete(track);
        }
    }

    public List<FollowTrack> getTracks() {
        // Returns the live list, so callers see and can change the uploader's own state.
        return followTracks;
    }

    public void submitTrack(FollowTrack track) {
        // An upload id of 0 means the files have no id yet, so the track goes to UploadManager;
        // otherwise the id is copied onto each item, status 100 is reported and the UGC step runs
        // at once.
        if (track.getUploadId() == 0) {
            uploader.submitUpload(track);
        } else {
            for (UploadItem item : track.getUploadItems()) {
                item.setUploadId(track.getUploadId());
            }
            onItemStatus(track, 100);
            uploadTrackItems(track);
        }
    }

    public void addListener(ItemListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ItemListener listener) {
        listeners.remove(listener);
    }

    public void queryTracks(DbFollowListener dbListener) {
        if (followDb != null) {
            followDb.removeListener(dbListener);
        }
    }

    @Override
    public void onItemStatus(IToUploadObject iToUploadObject, int status) {
        // With no listeners this returns before the state change, so the track keeps its previous
        // state.
        if (listeners == null || listeners.size() == 0) {
            return;
        }
        if (iToUploadObject instanceof FollowTrack) {
            FollowTrack track = (FollowTrack) iToUploadObject;
            track.setUploadState(1);
            for (ItemListener listener : listeners) {
                listener.onItemStatus(iToUploadObject, status);
            }
        }
    }

    @Override
    public void onItemSucceeded(IToUploadObject object) {
        if (object instanceof FollowTrack) {
            FollowTrack followTrack = (FollowTrack) object;
            List<UploadItem> items = followTrack.getUploadItems();
            if (items != null && items.size() > 0) {
                // The track's upload id comes from the first item only and is saved to the
                // database; a non-zero id makes submitTrack skip UploadManager.
                followTrack.setUploadId(items.get(0).getUploadId());
                if (followDb != null) {
                    followDb.updateUploadId(followTrack);
                }
            }
            uploadTrackItems(followTrack);
        }
    }

    private void uploadTrackItems(final FollowTrack track) {

        // Without a content service nothing after the file upload happens, and the track stays
        // listed.
        if (contentService == null) {
            return;
        }

        List<UploadItem> items = track.getUploadItems();
        for (UploadItem item : items) {
            uploadAudio(track, item);
        }
    }

    private void uploadAudio(final FollowTrack track, UploadItem item) {
        // Only items whose type equals the audio ImageType name are posted; others are skipped.
        if (!item.getUploadType().equals(ImageType.audio.getName())) {
            return;
        }
        long trackId = item.getUploadId();
        contentService.uploadUgc(track, trackId, new TingService.CallbackAdapter<Long>() {
            @Override
            protected void handleError(Throwable t) {
                onItemError(track, t.getMessage());
            }

            @Override
            protected void handleSuccess(Long recordId) {
                track.setRecordId(recordId);
                // Removal happens before listeners are notified, so they no longer find the track
                // in getTracks or in the database.
                removeTrack(track);
                if (listeners == null || listeners.size() == 0) {
                    return;
                }
                for (ItemListener listener : listeners) {
                    listener.onItemSucceeded(track);
                }
            }
        });
    }

    @Override
    public void onItemError(IToUploadObject item, String errorReason) {
        if (!(item instanceof FollowTrack)) {
            return;
        }
        FollowTrack track = (FollowTrack) item;
        track.setUploadState(2);
        for (ItemListener listener : listeners) {
            listener.onItemError(item, errorReason);
        }
    }
}
