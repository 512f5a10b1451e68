package com.ximalaya.ting.kid.xmplayeradapter.mediasource;

import android.util.LruCache;

import com.ximalaya.ting.kid.domain.exception.CopyrightException;
import com.ximalaya.ting.kid.domain.model.ResId;
import com.ximalaya.ting.kid.domain.model.scene.ScenePlaylist;
import com.ximalaya.ting.kid.domain.model.scene.SceneTrack;
import com.ximalaya.ting.kid.domain.model.track.Track;
import com.ximalaya.ting.kid.domain.service.ServiceLocator;
import com.ximalaya.ting.kid.domain.service.page.ScenePlaylistRequest;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.source.MediaList;
import com.ximalaya.ting.kid.playerservice.source.MediaSource;
import com.ximalaya.ting.kid.playerservice.source.MediaSourceException;
import com.ximalaya.ting.kid.xmplayeradapter.ConcreteTrack;
import com.ximalaya.ting.kid.xmplayeradapter.convert.PlaybackHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class ScenePlaylistSource extends BaseMediaSource<ConcreteTrack> {

    private MediaList mediaList;
    /**
     * Package-visible for SceneTrackQueryListener's play-info request.
     */
    ServiceLocator service;
    /**
     * Keeps 20 positions; in a longer playlist the least recently used entries are evicted, and
     * get then refetches them.
     */
    private LruCache<Long, Media> mediaCache;
    /**
     * Set by the first getMediaSource call. The playlist request and the punch flag and index
     * copied into every built track all come from this track.
     */
    private ConcreteTrack currentTrack;

    public ScenePlaylistSource(ServiceLocator service) {
        this.service = service;
        mediaCache = new LruCache<>(20);
    }

    /**
     * The total is the length of the fetched list, so every track from one playlist carries the
     * same count. Album data comes from each scene track and scene ids from the playlist.
     */
    private List<ConcreteTrack> buildTracks(ScenePlaylist scenePlaylist, List<SceneTrack> sceneTracks) {
        List<ConcreteTrack> tracks = new ArrayList<>();
        int total = sceneTracks.size();
        for (SceneTrack track : sceneTracks) {
            ConcreteTrack scenePlaylistTrack = new ConcreteTrack();
            scenePlaylistTrack.setAlbumUid(track.albumUid);
            scenePlaylistTrack.setEpisodeNo(track.no);
            scenePlaylistTrack.setAlbumName(track.albumTitle);
            scenePlaylistTrack.setSource(5);
            scenePlaylistTrack.setSubSceneId(scenePlaylist.subSceneId);
            scenePlaylistTrack.setScenePlaylistId(scenePlaylist.id);
            scenePlaylistTrack.setDuration(track.duration);
            scenePlaylistTrack.setTotal(total);
            scenePlaylistTrack.setSceneId(scenePlaylist.sceneId);
            scenePlaylistTrack.setPunchEnabled(currentTrack.isPunchEnabled());
            scenePlaylistTrack.setIndex(currentTrack.getIndex());
            scenePlaylistTrack.setName(track.title);
            scenePlaylistTrack.setAlbumId(track.albumId);
            scenePlaylistTrack.setTrackId(track.trackSourceId);
            scenePlaylistTrack.setCoverUrl(track.albumCoverPath);
            scenePlaylistTrack.setDisplayName(track.viewTitle);
            scenePlaylistTrack.setType(track.vipType);
            tracks.add(scenePlaylistTrack);
        }
        return tracks;
    }

    @Override
    protected void startLoad(ConcreteTrack concrete, CountDownLatch latch, Object[] output) {
        // Carries only type, album id and track id into the play-info request.
        Track track = Track.createBuilder().setType(concrete.getType()).setAlbumId(concrete.getAlbumId()).setId(concrete.getTrackId()).build();
        try {
            checkCopyright(service, new ResId(100001, concrete.getAlbumId()));
        } catch (CopyrightException e) {
            onError(e, latch, output);
            return;
        }
        service.getDownloadTrackService().queryTrackFromDb(concrete.getTrackId(), new SceneTrackQueryListener(this, concrete, latch, output, track));

    }

    /**
     * Unlike size, this looks for the requested position while filling the cache, and throws
     * MediaSourceException when no track has episode number index + 1. Every failure, that one
     * included, passes through PlaybackHelper.mapError.
     */
    private Media loadMedia(long index) throws Throwable {
        try {
            ScenePlaylistRequest playListRequest = new ScenePlaylistRequest(currentTrack.getSubSceneId(), currentTrack.getScenePlaylistId());
            // A blocking call on the caller's thread, so no latch is needed here.
            ScenePlaylist scenePlaylist = service.getSceneService().getScenePlaylist(playListRequest);
            List<ConcreteTrack> concreteTracks = buildTracks(scenePlaylist, scenePlaylist.tracks);
            synchronized (this) {
                // cached by zero-based position: episode number - 1
                Media media = null;
                for (ConcreteTrack tracks : concreteTracks) {
                    mediaCache.put((long) (tracks.getEpisodeNo() - 1), tracks);
                    if (tracks.getEpisodeNo() - 1 == index) {
                        media = tracks;
                    }
                }
                if (media == null) {
                    throw new MediaSourceException();
                } else {
                    return media;
                }
            }
        } catch (Throwable t) {
            throw PlaybackHelper.mapError(t);
        }
    }

    @Override
    public synchronized MediaSource getMediaSource(ConcreteTrack concrete) {
        if (currentTrack == null) {
            currentTrack = concrete;
        }
        if (mediaList == null) {
            mediaList = new MediaList() {
                @Override
                public void init() throws Throwable {
                    size();
                }

                @Override
                public long size() throws Throwable {
                    // Fetches the full playlist, caches all its tracks and returns how many were
                    // built.
                    try {
                        ScenePlaylistRequest playListRequest = new ScenePlaylistRequest(currentTrack.getSubSceneId(), currentTrack.getScenePlaylistId());
                        ScenePlaylist scenePlaylist = service.getSceneService().getScenePlaylist(playListRequest);
                        List<ConcreteTrack> concreteTracks = buildTracks(scenePlaylist, scenePlaylist.tracks);
                        synchronized (ScenePlaylistSource.this) {
                            for (ConcreteTrack tracks : concreteTracks) {
                                mediaCache.put((long) (tracks.getEpisodeNo() - 1), tracks);
                            }
                        }
                        // Example: 25 tracks with distinct episode numbers returns 25, while only
                        // the last 20 put stay cached.
                        return concreteTracks.size();
                    } catch (Throwable t) {
                        throw PlaybackHelper.mapError(t);
                    }
                }

                @Override
                public Media get(long index) throws Throwable {
                    synchronized (ScenePlaylistSource.this) {
                        // The lock is released before loadMedia, which takes it again only while
                        // updating the cache.
                        Media media = mediaCache.get(index);
                        if (media != null) {
                            return media;
                        }
                    }
                    return loadMedia(index);
                }

                @Override
                public long indexOf(Media media) throws MediaSourceException {
                    // Position is episode number minus one, matching the cache key.
                    return ((ConcreteTrack) media).getEpisodeNo() - 1;
                }
            };
        }
        return mediaList;
    }
}
