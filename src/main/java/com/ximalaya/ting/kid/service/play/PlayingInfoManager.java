/*
 * Keeps the current PlayingInfo (track, player state, play count and album detail) and sends each
 * new snapshot to registered listeners. Updates come from updatePlayingInfo for track and state,
 * from the content service's album detail monitor, and from the user data service's collection
 * listener. updatePlayingInfo and updatePlayingAlbum build a new PlayingInfo copying the other
 * fields, then dispatchPlayingInfo replaces the shared one and notifies. start registers the
 * monitors, and an account change moves the collection listener to the new user data service.
 */
package com.ximalaya.ting.kid.service.play;

import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.domain.model.ResId;
import com.ximalaya.ting.kid.domain.model.album.AlbumDetail;
import com.ximalaya.ting.kid.domain.service.AccountService;
import com.ximalaya.ting.kid.domain.service.ContentService;
import com.ximalaya.ting.kid.domain.service.UserDataService;
import com.ximalaya.ting.kid.domain.service.listener.AccountChangeListener;
import com.ximalaya.ting.kid.domain.service.listener.AlbumDetailMonitor;
import com.ximalaya.ting.kid.domain.service.listener.CollectionStateListener;
import com.ximalaya.ting.kid.playerservice.model.PlayerState;
import com.ximalaya.ting.kid.xmplayeradapter.ConcreteTrack;

import java.util.HashSet;
import java.util.Set;

public class PlayingInfoManager {

    private AccountService accountService;
    private UserDataService userDataService;
    private ContentService contentService;
    private Set<PlayingInfoListener> listeners;
    private PlayingInfo playingInfo;
    /**
     * The last received album detail, kept apart from the snapshot so updatePlayingInfo can
     * reapply it when a track from that album arrives.
     */
    private AlbumDetail albumDetail;

    /**
     * Stores every detail, even for other albums; updatePlayingAlbum decides whether it applies.
     */
    private AlbumDetailMonitor albumDetailMonitor = new AlbumDetailMonitor() {
        @Override
        public void onAlbumDetailReceived(AlbumDetail detail) {
            PlayingInfoManager.this.albumDetail = detail;
            PlayingInfoManager.this.updatePlayingAlbum(detail);
        }
    };

    private AccountChangeListener accountListener = new AccountChangeListener() {

        @Override
        public void onAccountChanged() {
            // Moves the collection listener to the user data service of the selected child.
            refreshUserDataService();
        }

        @Override
        public void onAccountStateChanged() {

        }
    };

    private CollectionStateListener collectionListener = new CollectionStateListener() {
        @Override
        public void onCollectionStateChanged(boolean isCollection, ResId resId) {
            // Locks the same monitor as the synchronized methods, so the snapshot cannot change
            // during the rebuild.
            synchronized (PlayingInfoManager.this) {
                // Only a change for the album in the current snapshot is applied.
                AlbumDetail playingAlbum = playingInfo.getAlbumDetail();
                if (playingAlbum == null || playingAlbum.id != resId.getId()) {
                    return;
                }
                // Copies every listed field from the playing album and changes only the subscribed
                // state to isCollection.
                AlbumDetail newDetail = (AlbumDetail) AlbumDetail.createBuilder()
                        .setAuthorized(playingAlbum.isAuthorized)
                        .setRichIntro(playingAlbum.richIntro)
                        .setRichIntroUrl(playingAlbum.richIntroUrl)
                        .setSubscribed(isCollection)
                        .setStatus(playingAlbum.status)
                        .setPunchEnabled(playingAlbum.isPunchEnabled)
                        .setTrackCount(playingAlbum.trackCount)
                        .setBriefIntro(playingAlbum.briefIntro)
                        .setCoverImageUrl(playingAlbum.coverImageUrl)
                        .setCreateTime(playingAlbum.createTime)
                        .setId(playingAlbum.id)
                        .setIsFinished(playingAlbum.isFinished)
                        .setName(playingAlbum.name)
                        .setPlayTimes(playingAlbum.playTimes)
                        .setTags(playingAlbum.tags)
                        .setType(playingAlbum.type)
                        .setUid(playingAlbum.uid)
                        .build();
                // Keeps the cached detail in step, so a later updatePlayingInfo does not restore
                // the old subscribed state.
                if (albumDetail != null && albumDetail.id == newDetail.id) {
                    albumDetail = newDetail;
                }
                updatePlayingAlbum(newDetail);
            }
        }
    };

    public PlayingInfoManager(TingApplication application) {
        accountService = application.getServiceManager().getAccountService();
        contentService = application.getServiceManager().getContentService();

        listeners = new HashSet<>();
        playingInfo = new PlayingInfo();
    }

    /**
     * Removes the listener from the old service first, so the old service stops calling it.
     */
    private synchronized void refreshUserDataService() {
        if (userDataService != null) {
            userDataService.removeCollectionStateListener(collectionListener);
        }
        userDataService = accountService.getUserDataService(accountService.getSelectedChild());
        userDataService.addCollectionStateListener(collectionListener);
    }

    /**
     * Applies the detail only when there is no track or the track is in that album: a track in
     * album 10 ignores a detail with id 12.
     */
    private synchronized void updatePlayingAlbum(AlbumDetail albumDetail) {
        if (albumDetail == null) {
            return;
        }

        ConcreteTrack track = playingInfo.getTrack();
        if (track == null || track.getAlbumId() == albumDetail.id) {
            PlayingInfo newInfo = new PlayingInfo();
            newInfo.setTrack(playingInfo.getTrack());
            newInfo.setPlayerState(playingInfo.getPlayerState());
            newInfo.setPlayCount(playingInfo.getPlayCount());
            newInfo.setAlbumDetail(albumDetail);
            dispatchPlayingInfo(newInfo);
        }
    }

    /**
     * A new listener gets the current snapshot at once, before it is added; adding the same
     * listener twice keeps one copy.
     */
    public void addListener(PlayingInfoListener listener) {
        if (listener == null) {
            return;
        }

        listener.onPlayingInfoChanged(playingInfo);
        listeners.add(listener);
    }

    public synchronized PlayingInfo getPlayingInfo() {
        return playingInfo;
    }

    public void removeListener(PlayingInfoListener listener) {
        if (listener == null) {
            return;
        }
        listeners.remove(listener);
    }

    /**
     * Not synchronized itself; the callers here that hold the lock are updatePlayingAlbum and
     * updatePlayingInfo.
     */
    void dispatchPlayingInfo(PlayingInfo playingInfo) {
        this.playingInfo = playingInfo;
        for (PlayingInfoListener listener : listeners) {
            listener.onPlayingInfoChanged(this.playingInfo);
        }
    }

    /**
     * The first refreshUserDataService runs here, so collection changes are not seen before start.
     */
    void start() {
        contentService.addAlbumDetailMonitor(albumDetailMonitor);
        accountService.registerAccountListener(accountListener);

        refreshUserDataService();
    }

    /**
     * Changes the current snapshot in place and does not notify listeners.
     */
    void setPlayCount(int count) {
        playingInfo.setPlayCount(count);
    }

    /**
     * A track with source 7 never replaces the current one. If the current track exists and is not
     * source 7, listeners get a copy of it with state PAUSED; otherwise nothing happens.
     */
    synchronized void updatePlayingInfo(ConcreteTrack track, PlayerState playerState) {
        if (track == null) {
            return;
        }

        if (track.getSource() == 7) {
            ConcreteTrack currentTrack = playingInfo == null ? null : playingInfo.getTrack();
            if (currentTrack == null || currentTrack.getSource() == 7) {
                return;
            }
            PlayingInfo newInfo = new PlayingInfo();
            newInfo.setTrack(currentTrack);
            newInfo.setPlayerState(PlayerState.PAUSED);
            newInfo.setAlbumDetail(playingInfo.getAlbumDetail());
            newInfo.setPlayCount(playingInfo.getPlayCount());
            dispatchPlayingInfo(newInfo);
            return;
        }

        AlbumDetail detail = playingInfo.getAlbumDetail();
        PlayingInfo newInfo = new PlayingInfo();
        newInfo.setPlayCount(playingInfo.getPlayCount());
        newInfo.setTrack(track);
        newInfo.setPlayerState(playerState);
        // A detail from another album is dropped and left null, to be filled by the
        // updatePlayingAlbum call below.
        if (detail != null && detail.id == track.getAlbumId()) {
            newInfo.setAlbumDetail(detail);
        }

        dispatchPlayingInfo(newInfo);
        // Applies the cached detail when it belongs to the new track's album, for example when the
        // detail arrived before the track.
        updatePlayingAlbum(albumDetail);
    }

    public interface PlayingInfoListener {
        void onPlayingInfoChanged(PlayingInfo newInfo);
    }
}
