/*
 * Serializable snapshot of what is playing: album detail, track, player state and a play count,
 * with helpers that compare the track against scene tracks and regular tracks. Setters return this
 * for chaining. All setters except setPlayCount are package-private, so only classes in this
 * package can change the album, track and state.
 */
package com.ximalaya.ting.kid.service.play;

import com.ximalaya.ting.kid.domain.model.album.AlbumDetail;
import com.ximalaya.ting.kid.domain.model.scene.ScenePlaylist;
import com.ximalaya.ting.kid.domain.model.scene.SceneTrack;
import com.ximalaya.ting.kid.domain.model.track.Track;
import com.ximalaya.ting.kid.playerservice.model.PlayerState;
import com.ximalaya.ting.kid.xmplayeradapter.ConcreteTrack;

import java.io.Serializable;

/**
 * 播放信息辅助类并非线程安全
 */
public class PlayingInfo implements Serializable {
    private AlbumDetail albumDetail;
    private ConcreteTrack concreteTrack;
    /**
     * Starts as a fresh state object so isActive and isStateVY have something to query on a new
     * instance.
     */
    private PlayerState playerState = new PlayerState();
    private int playCount;

    public PlayingInfo() {
    }

    public AlbumDetail getAlbumDetail() {
        return albumDetail;
    }

    public ConcreteTrack getTrack() {
        return concreteTrack;
    }

    public PlayerState getPlayerState() {
        return playerState;
    }

    public int getPlayCount() {
        return playCount;
    }

    public boolean isActive() {
        return playerState.isActive();
    }

    public boolean isStateVY() {
        return playerState.isPlaying();
    }


    /**
     * A scene match needs a source of 5 and equal track, playlist, scene and sub-scene ids. The
     * playlist is read without a null check, so it must be non-null whenever both tracks are
     * present.
     */
    public boolean matchesSceneTrack(SceneTrack track, ScenePlaylist playlist) {
        if (track == null || concreteTrack == null) {
            return false;
        }
        if (concreteTrack.getSource() != 5) {
            return false;
        }
        return track.trackSourceId == concreteTrack.getTrackId()
                && playlist.id == concreteTrack.getScenePlaylistId()
                && playlist.sceneId == concreteTrack.getSceneId()
                && playlist.subSceneId == concreteTrack.getSubSceneId();
    }

    /**
     * Only ids are compared here, whatever the source, so a scene track with the same id also
     * matches; matchesNonSceneTrack excludes source 5.
     */
    public boolean matchesTrack(Track track) {
        return track != null && concreteTrack != null
                && track.id == concreteTrack.getTrackId();
    }

    public boolean matchesNonSceneTrack(Track track) {
        if (track == null || concreteTrack == null) {
            return false;
        }
        if (concreteTrack.getSource() == 5) {
            return false;
        }
        return track.id == concreteTrack.getTrackId();
    }

    PlayingInfo setAlbumDetail(AlbumDetail albumDetail) {
        this.albumDetail = albumDetail;
        return this;
    }

    PlayingInfo setTrack(ConcreteTrack concreteTrack) {
        this.concreteTrack = concreteTrack;
        return this;
    }

    PlayingInfo setPlayerState(PlayerState playerState) {
        this.playerState = playerState;
        return this;
    }

    public PlayingInfo setPlayCount(int playCount) {
        this.playCount = playCount;
        return this;
    }

    @Override
    public String toString() {
        // The play count is left out of this text.
        return "PlayingInfo{" +
                "mConcreteTrack=" + concreteTrack +
                ", mPlayerState=" + playerState +
                ", mAlbumDetail=" + albumDetail +
                '}';
    }
}
