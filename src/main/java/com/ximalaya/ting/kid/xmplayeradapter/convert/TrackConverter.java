/*
 * Converts scene, download, subscription, album, follow and play-record data into ConcreteTrack
 * objects for the player. It also turns subscription or ConcreteTrack data back into Track models.
 * Each fromX method copies fields one by one onto a new ConcreteTrack, taking album-level fields
 * from the AlbumDetail argument where one is passed. Fields a source lacks keep ConcreteTrack's
 * defaults, and only the scene and follow paths set a source value.
 */
package com.ximalaya.ting.kid.xmplayeradapter.convert;

import com.ximalaya.ting.kid.domain.model.album.AlbumDetail;
import com.ximalaya.ting.kid.domain.model.scene.ScenePlaylist;
import com.ximalaya.ting.kid.domain.model.scene.SceneTrack;
import com.ximalaya.ting.kid.domain.model.track.DownloadTrack;
import com.ximalaya.ting.kid.domain.model.track.SubscribeTrack;
import com.ximalaya.ting.kid.domain.model.track.Track;
import com.ximalaya.ting.kid.domain.model.upload.FollowTrack;
import com.ximalaya.ting.kid.domain.model.userdata.PlayRecord;
import com.ximalaya.ting.kid.xmplayeradapter.ConcreteTrack;

import java.util.ArrayList;
import java.util.List;

public class TrackConverter {

    /**
     * Album name, cover and ids come from the scene track itself, while the scene, sub-scene and
     * playlist ids come from the playlist, so both arguments must be non-null. Source value 5 sets
     * these tracks apart from the follow path's 4 and from paths that leave it unset.
     */
    static public ConcreteTrack fromSceneTrack(ScenePlaylist playlist, SceneTrack sceneTrack) {
        ConcreteTrack track = new ConcreteTrack();
        track.setSource(5);
        track.setAlbumName(sceneTrack.albumTitle);
        track.setCoverUrl(sceneTrack.albumCoverPath);
        track.setAlbumUid(sceneTrack.albumUid);
        track.setAlbumId(sceneTrack.albumId);
        track.setType(sceneTrack.vipType);
        track.setDuration(sceneTrack.duration);
        track.setName(sceneTrack.title);
        track.setEpisodeNo(sceneTrack.no);
        track.setTrackId(sceneTrack.trackSourceId);
        track.setSample(sceneTrack.isTryOut);
        track.setSceneId(playlist.sceneId);
        track.setSubSceneId(playlist.subSceneId);
        track.setScenePlaylistId(playlist.id);
        track.setDisplayName(sceneTrack.viewTitle);
        return track;
    }

    /**
     * Marks the track as downloaded and reads album uid, name and cover from getAlbumDetail(),
     * which must be non-null; no episode number is copied.
     */
    static public ConcreteTrack fromDownloadTrack(DownloadTrack downloadTrack) {
        ConcreteTrack concreteTrack = new ConcreteTrack();
        concreteTrack.setAlbumId(downloadTrack.getAlbumId());
        concreteTrack.setDuration(downloadTrack.getDuration());
        concreteTrack.setTrackId(downloadTrack.getTrackId());
        concreteTrack.setSample(downloadTrack.isTryOut());
        concreteTrack.setType(downloadTrack.getType());
        concreteTrack.setDownloaded(true);
        concreteTrack.setName(downloadTrack.getTitle());
        concreteTrack.setAlbumUid(downloadTrack.getAlbumDetail().uid);
        concreteTrack.setAlbumName(downloadTrack.getAlbumDetail().name);
        concreteTrack.setCoverUrl(downloadTrack.getAlbumDetail().coverImageUrl);
        return concreteTrack;
    }

    /**
     * Duration, title, VIP type and try-out flag come from the subscription's record fields, while
     * getTitle and getCoverPath supply the album name and cover.
     */
    static public ConcreteTrack fromSubscribeTrack(SubscribeTrack subscribeTrack) {
        ConcreteTrack track = new ConcreteTrack();
        track.setAlbumId(subscribeTrack.getAlbumId());
        track.setDuration(subscribeTrack.getRecordDuration());
        track.setTrackId(subscribeTrack.getTrackId());
        track.setSample(subscribeTrack.isRecordIsTryOut());
        track.setRecordId(subscribeTrack.getRecordId());
        track.setType(subscribeTrack.getRecordVipType());
        track.setName(subscribeTrack.getRecordTitle());
        track.setEpisodeNo(subscribeTrack.getRecordNo());
        track.setAlbumUid(subscribeTrack.getAlbumUid());
        track.setAlbumName(subscribeTrack.getTitle());
        track.setCoverUrl(subscribeTrack.getCoverPath());

        return track;
    }

    /**
     * Besides the direct copies, track.playTimes is stored as the sequence and
     * albumDetail.labelType as the index, so punch and label data follow the album rather than the
     * track.
     */
    static public ConcreteTrack fromTrack(Track track, AlbumDetail albumDetail) {
        ConcreteTrack concreteTrack = new ConcreteTrack();
        concreteTrack.setAlbumId(albumDetail.id);
        concreteTrack.setDuration(track.duration);
        concreteTrack.setTrackId(track.id);
        concreteTrack.setSample(track.isSample);
        concreteTrack.setRecordId(track.recordId);
        concreteTrack.setType(track.type);
        concreteTrack.setSequence(track.playTimes);
        concreteTrack.setPunchEnabled(albumDetail.isPunchEnabled);
        concreteTrack.setIndex(albumDetail.labelType);
        concreteTrack.setName(track.name);
        concreteTrack.setEpisodeNo(track.episodeNo);
        concreteTrack.setAlbumUid(albumDetail.uid);
        concreteTrack.setAlbumName(albumDetail.name);
        concreteTrack.setCoverUrl(albumDetail.coverImageUrl);

        return concreteTrack;
    }

    /**
     * The follow track's record id becomes the track id, and the type comes from the album rather
     * than the track; no record id or episode number is set.
     */
    static public ConcreteTrack fromFollowTrack(FollowTrack followTrack, AlbumDetail albumDetail) {
        ConcreteTrack track = new ConcreteTrack();
        track.setSource(4);
        track.setAlbumName(albumDetail.name);
        track.setCoverUrl(albumDetail.coverImageUrl);
        track.setAlbumUid(albumDetail.uid);
        track.setAlbumId(albumDetail.id);
        track.setType(albumDetail.type);
        track.setDuration(followTrack.getDuration());
        track.setPunchEnabled(albumDetail.isPunchEnabled);
        track.setIndex(albumDetail.labelType);
        track.setName(followTrack.getTitle());
        track.setTrackId(followTrack.getRecordId());
        return track;
    }

    /**
     * albumDetail may be null, in which case uid and type fall back to 0, punch to false and index
     * to 0. Name, cover and album id always come from the record, which must be non-null.
     */
    static public ConcreteTrack fromPlayRecord(PlayRecord record, AlbumDetail albumDetail) {
        ConcreteTrack track = new ConcreteTrack();
        track.setAlbumName(record.albumName);
        track.setCoverUrl(record.coverImageUrl);
        track.setRecordId(record.recordId);
        track.setAlbumUid(albumDetail == null ? 0L : albumDetail.uid);
        track.setAlbumId(record.albumId);
        track.setType(albumDetail == null ? 0 : albumDetail.type);
        track.setDuration(record.duration);
        track.setPunchEnabled(albumDetail != null ? albumDetail.isPunchEnabled : false);
        track.setIndex(albumDetail != null ? albumDetail.labelType : 0);
        track.setName(record.trackName);
        track.setTrackId(record.trackId);
        track.setEpisodeNo(record.trackIndex);
        return track;
    }

    /**
     * A record status of 0 marks the Track as sold out, and the record duration is narrowed to
     * int.
     */
    static public Track toTrackFromSubscribe(SubscribeTrack track) {
        return Track.createBuilder()
                .setName(track.getRecordTitle())
                .setType(track.getRecordVipType())
                .setId(track.getTrackId())
                .setHasRichIntro(track.getHasRichIntro())
                .setRecordId(track.getRecordId())
                .setAlbumId(track.getAlbumId())
                .setEpisodeNo(track.getRecordNo())
                .setSample(track.isRecordIsTryOut())
                .setDuration((int) track.getRecordDuration())
                .setPlayTimes(track.getPlayCount())
                .setSoldOut(track.getRecordStatus() == 0)
                .build();
    }

    /**
     * Carries back only the identity, title, type, episode and duration fields; album name, cover,
     * uid, punch and source data on the ConcreteTrack are dropped.
     */
    static public Track toTrack(ConcreteTrack track) {
        return Track.createBuilder().setId(track.getTrackId())
                .setName(track.getName())
                .setSample(track.isSample())
                .setDisplayName(track.getDisplayTitle())
                .setRecordId(track.getRecordId())
                .setType(track.getType())
                .setEpisodeNo(track.getEpisodeNo())
                .setAlbumId(track.getAlbumId())
                .setDuration((int) track.getDuration())
                .build();
    }

    /**
     * Keeps the input order and returns an empty list for an empty input; a null list throws
     * NullPointerException in the for-each.
     */
    static public List<Track> toTrackList(List<SubscribeTrack> subscribeTrackList) {
        List<Track> resultList = new ArrayList<>();
        for(SubscribeTrack st : subscribeTrackList) {
            resultList.add(toTrackFromSubscribe(st));
        }
        return resultList;
    }
}
