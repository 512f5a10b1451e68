/*
 * Resolves which track the player screen shows and publishes it on liveTrack as a Resource. init
 * stores the player handle and the argument bundle. load then emits a loading state and picks a
 * path from the integer under arg.entry: some paths build the track straight from bundle data,
 * while others fetch album detail through AlbumDetailHelper and then a page of tracks from the
 * content service. Each path ends with a success Resource carrying a ConcreteTrack tagged with a
 * source code, or with an error Resource. refreshCurrentTrack and updateCurrentTrack rebuild the
 * player's current media from fresh album data.
 */
package com.ximalaya.ting.kid.viewmodel.player;

import android.os.Bundle;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.ximalaya.ting.kid.album.viewmodel.AlbumDetailHelper;
import com.ximalaya.ting.kid.domain.exception.network.TimeoutException2;
import com.ximalaya.ting.kid.domain.model.album.AlbumDetail;
import com.ximalaya.ting.kid.domain.model.search.SearchTrack;
import com.ximalaya.ting.kid.domain.model.track.DownloadTrack;
import com.ximalaya.ting.kid.domain.model.track.SubscribeTrack;
import com.ximalaya.ting.kid.domain.model.track.SubscribeTracks;
import com.ximalaya.ting.kid.domain.model.track.Track;
import com.ximalaya.ting.kid.domain.model.track.TrackIndex;
import com.ximalaya.ting.kid.domain.model.track.Tracks;
import com.ximalaya.ting.kid.domain.model.upload.FollowTrack;
import com.ximalaya.ting.kid.domain.model.userdata.PlayRecord;
import com.ximalaya.ting.kid.domain.service.TingService;
import com.ximalaya.ting.kid.domain.service.page.AlbumTrackPage;
import com.ximalaya.ting.kid.playerservice.PlayerHandle;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.viewmodel.common.BaseViewModel;
import com.ximalaya.ting.kid.viewmodel.common.Resource;
import com.ximalaya.ting.kid.xmplayeradapter.ConcreteTrack;
import com.ximalaya.ting.kid.xmplayeradapter.convert.TrackConverter;

import java.util.List;

import kotlin.Unit;

public class TrackPlayerViewModel extends BaseViewModel {

    /**
     * Set by init; read only by refreshCurrentTrack and updateCurrentTrack.
     */
    private PlayerHandle playerHandle;
    /**
     * Paths that finish on the calling thread use setValue, while service callbacks and executor
     * tasks use postValue, which may be called off the main thread.
     */
    private MutableLiveData<Resource<ConcreteTrack>> liveTrack = new MutableLiveData<>();
    /**
     * Set by init and read by load, so init must come first.
     */
    private Bundle arguments;

    /**
     * Re-queries the album page addressed by the track's record id and picks the track by id
     * within it.
     */
    private void loadCurrentTrackDetail(ConcreteTrack track, AlbumDetail baseTrack) {
        queryAlbumTrack(baseTrack, track.getTrackId(), track.getRecordId());
    }

    private void loadFromPlayRecord(PlayRecord record, AlbumDetail baseTrack) {
        ConcreteTrack track = TrackConverter.fromPlayRecord(record, baseTrack);
        track.setSample(true);
        // The track is first marked as a sample; its source then becomes 4 when the record's type
        // is 1000 and 0 otherwise.
        track.setSource(record.type == 1000 ? 4 : 0);
        liveTrack.setValue(new Resource<>(track));
    }

    private void loadFromTrack(Track track, AlbumDetail baseTrack) {
        loadSampleTrack(baseTrack, track);
    }

    private void loadFromFollowTrack(FollowTrack track, AlbumDetail detail) {
        ConcreteTrack concreteTrack = TrackConverter.fromFollowTrack(track, detail);
        concreteTrack.setSource(4);
        liveTrack.setValue(new Resource<>(concreteTrack));
    }

    private void loadSampleTrack(AlbumDetail baseTrack, Track track) {
        // The page number is the episode number divided by 20 and rounded up, with a missing track
        // treated as episode 1. Episode 45 gives 2 + 1 = 3, episode 40 gives 2 + 0 = 2, and
        // episode 1 gives 0 + 1 = 1.
        int episodeNo = track == null ? 1 : track.episodeNo;
        int page = (episodeNo / 20) + (episodeNo % 20 <= 0 ? 0 : 1);
        AlbumTrackPage tracksPage = new AlbumTrackPage(baseTrack.id, baseTrack.uid, page);
        getContentService().getSampleTracks(tracksPage, new TingService.CallbackAdapter<Tracks>() {
            @Override
            protected void handleSuccess(Tracks tracks) {
                // A missing or empty page is reported as a TimeoutException2 error rather than as
                // a success.
                if (tracks == null || tracks.tracks == null || tracks.tracks.size() == 0) {
                    liveTrack.postValue(new Resource<>(new TimeoutException2()));
                    return;
                }
                ConcreteTrack concreteTrack = TrackConverter.fromTrack(
                        findTrackById(tracks.tracks, track == null ? -1 : track.id), baseTrack);
                concreteTrack.setSource(3);
                liveTrack.postValue(new Resource<>(concreteTrack));
            }

            @Override
            protected void handleError(Throwable t) {
                liveTrack.postValue(new Resource<>(t));
            }
        });
    }


    /**
     * Builds the track synchronously from the serialized track and album detail in the bundle,
     * which is why setValue is used.
     */
    private void loadArgTrack(Bundle bundle) {
        Track track = (Track) bundle.getSerializable("arg.track");
        AlbumDetail albumDetail = (AlbumDetail) bundle.getSerializable("arg.album_detail");
        ConcreteTrack concreteTrack = TrackConverter.fromTrack(track, albumDetail);
        concreteTrack.setSource(0);
        liveTrack.setValue(new Resource<>(concreteTrack));
    }

    private void loadDownloadTrack(Bundle bundle) {
        final DownloadTrack downloadTrack = (DownloadTrack) bundle.getSerializable("arg.download_track");
        // Conversion runs on the application executor, hence postValue.
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                ConcreteTrack track = TrackConverter.fromDownloadTrack(downloadTrack);
                track.setSource(1);
                liveTrack.postValue(new Resource<>(track));
            }
        });
    }

    private void loadCachedTrack(Bundle bundle) {
        final DownloadTrack downloadTrack = (DownloadTrack) bundle.getSerializable("arg.download_track");
        // Same conversion as loadDownloadTrack, tagged with source 2 instead of 1.
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                ConcreteTrack track = TrackConverter.fromDownloadTrack(downloadTrack);
                track.setSource(2);
                liveTrack.postValue(new Resource<>(track));
            }
        });
    }

    private void loadSubscribeTrack(Bundle bundle) {
        final SubscribeTrack subscribeTrack = (SubscribeTrack) bundle.getSerializable("arg.favorite_track");
        // The page index is recordNo / 20 + 1 with 20 entries per page: record 45 asks for page 3,
        // record 40 for page 3, and record 19 for page 1.
        getContentService().querySubscribeRecordsByPage(subscribeTrack.getRecordNo() / 20 + 1, 20,
                new TingService.CallbackAdapter<SubscribeTracks>() {

                    @Override
                    protected void handleSuccess(SubscribeTracks subscribeTracks) {
                        if (subscribeTracks == null || subscribeTracks.getContent() == null || subscribeTracks.getContent().size() == 0) {
                            liveTrack.postValue(new Resource<>(new TimeoutException2()));
                            return;
                        }
                        // findSubscribeTrack falls back to the first entry when the id is not on
                        // the page; the emptiness check above guarantees that entry exists.
                        ConcreteTrack concreteTrack = TrackConverter.fromSubscribeTrack(findSubscribeTrack(subscribeTracks, subscribeTrack.getTrackId()));
                        concreteTrack.setSource(6);
                        liveTrack.postValue(new Resource<>(concreteTrack));
                    }

                    @Override
                    protected void handleError(Throwable t) {
                        liveTrack.postValue(new Resource<>(t));
                    }
                });
    }

    /**
     * Order: play record first, then scene track, then the track held by the playing info
     * repository.
     */
    private void loadPlayRecordOrScene(Bundle arguments) {
        if (getPlayRecordArg(arguments) != null) {
            loadPlayRecordArg(arguments);
        } else if (getSceneTrackArg(arguments) != null) {
            liveTrack.setValue(new Resource<>(getSceneTrackArg(arguments)));
        } else {
            // Last fallback: the track currently held by the application's playing info
            // repository, emitted without any network call.
            liveTrack.setValue(new Resource<>(getTingApplication()
                    .getPlayingInfoRepository().getTrack()));
        }
    }

    private void loadPlayRecordArg(Bundle bundle) {
        PlayRecord playRecord = getPlayRecordArg(bundle);
        // Needs a play record in the bundle. Its album id drives the detail lookup, and the record
        // itself is converted once the detail arrives.
        fetchAlbumDetail(playRecord.albumId, detail -> loadFromPlayRecord(playRecord, detail));
    }

    private void loadSearchTrack(Bundle bundle) {
        SearchTrack searchTrack = (SearchTrack) bundle.getSerializable("arg.search_track");
        fetchTrackInAlbum(searchTrack.getTrackId(), searchTrack.getRecordId(), searchTrack.getAlbumId());
    }

    private void loadTrackIndex(Bundle arguments) {
        TrackIndex trackIndex = (TrackIndex) arguments.getSerializable("arg.track_index");
        fetchTrackInAlbum(trackIndex.trackId, trackIndex.recordId, trackIndex.albumId);
    }


    private void loadAlbumTrack(Bundle bundle) {
        long albumId = bundle.getLong("arg.album_id");
        Track track = (Track) bundle.getSerializable("arg.track");
        // The track may be absent from the bundle; loadSampleTrack then targets episode 1.
        fetchAlbumDetail(albumId, detail -> loadFromTrack(track, detail));
    }

    private void loadUgcTrack(Bundle arguments) {
        FollowTrack followTrack = (FollowTrack) arguments.getSerializable("arg.ugc_track");
        // A missing UGC track is reported at once as an error with a bare Throwable, before any
        // lookup.
        if (followTrack == null) {
            liveTrack.setValue(new Resource<>(new Throwable()));
            return;
        }
        // The follow track's set id serves as the album id for the detail lookup.
        fetchAlbumDetail(followTrack.getSetId(), detail -> loadFromFollowTrack(followTrack, detail));
    }

    private void fetchTrackInAlbum(final long trackId, final long recordId, long albumId) {
        fetchAlbumDetail(albumId, detail -> loadTrackInAlbum(trackId, recordId, detail));
    }

    private void fetchAlbumDetail(long albumId, OnGetAlbumDetail onGetAlbumDetail) {
        // The Kotlin callback expects a Unit result, hence the explicit return null.
        AlbumDetailHelper.INSTANCE.queryAlbumDetail(albumId, detail -> {
            dispatchAlbumDetail(onGetAlbumDetail, detail);
            return null;
        });
    }

    private Unit dispatchAlbumDetail(OnGetAlbumDetail onGetAlbumDetail, AlbumDetail detail) {
        // A null detail ends the chain with an error Resource, so callbacks passed to
        // fetchAlbumDetail only ever receive a non-null detail.
        if (detail != null) {
            onGetAlbumDetail.onGetAlbumDetail(detail);
        } else {
            liveTrack.setValue(new Resource<>(new Throwable()));
        }
        return null;
    }

    private void loadTrackInAlbum(long trackId, long recordId, AlbumDetail detail) {
        queryAlbumTrack(detail, trackId, recordId);
    }

    private void queryAlbumTrack(AlbumDetail baseTrack, long trackId, long recordId) {
        // Here the third AlbumTrackPage argument is the record id, whereas loadSampleTrack passes
        // a computed page number.
        AlbumTrackPage tracksPage = new AlbumTrackPage(baseTrack.id, baseTrack.uid, recordId);
        getContentService().getTracks(tracksPage, new TingService.CallbackAdapter<Tracks>() {
            @Override
            protected void handleSuccess(Tracks tracks) {
                if (tracks == null || tracks.tracks == null || tracks.tracks.size() == 0) {
                    liveTrack.postValue(new Resource<>(new TimeoutException2()));
                    return;
                }
                // Falls back to the first track of the page when trackId is not on it; source 0
                // marks this path.
                ConcreteTrack concreteTrack = TrackConverter.fromTrack(findTrackById(tracks.tracks, trackId), baseTrack);
                concreteTrack.setSource(0);
                liveTrack.postValue(new Resource<>(concreteTrack));
            }

            @Override
            protected void handleError(Throwable t) {
                liveTrack.postValue(new Resource<>(t));
            }
        });
    }

    private void updateTrackInfo(ConcreteTrack currentMedia, Track track, AlbumDetail baseTrack) {
        // Builds a new ConcreteTrack from the current media, then overwrites its track fields from
        // the given Track and its album fields (type, cover, uid, name) from the album detail.
        ConcreteTrack concreteTrack = new ConcreteTrack(currentMedia);
        concreteTrack.setSample(track.isSample);
        concreteTrack.setRecordId(track.recordId);
        concreteTrack.setType(baseTrack.type);
        concreteTrack.setAlbumId(track.albumId);
        concreteTrack.setDuration(track.duration);
        concreteTrack.setTrackId(track.id);
        concreteTrack.setCoverUrl(baseTrack.coverImageUrl);
        concreteTrack.setName(track.name);
        concreteTrack.setDisplayName(track.displayName);
        concreteTrack.setEpisodeNo(track.episodeNo);
        concreteTrack.setAlbumUid(baseTrack.uid);
        concreteTrack.setAlbumName(baseTrack.name);
        liveTrack.setValue(new Resource<>(concreteTrack));
    }


    private PlayRecord getPlayRecordArg(Bundle arguments) {
        return (PlayRecord) arguments.getSerializable("arg.play_record");
    }

    private ConcreteTrack getSceneTrackArg(Bundle arguments) {
        return (ConcreteTrack) arguments.getSerializable("arg.scene_player_track");
    }

    private SubscribeTrack findSubscribeTrack(SubscribeTracks subscribeTracks, long trackId) {
        SubscribeTrack musicSubscribeTrack = null;
        for (SubscribeTrack subscribeTrack : subscribeTracks.getContent()) {
            if (subscribeTrack.getTrackId() == trackId) {
                musicSubscribeTrack = subscribeTrack;
                break;
            }
        }
        // Returns the first entry when no id matches; the list must be non-empty, which the only
        // caller checks first.
        return musicSubscribeTrack == null ? subscribeTracks.getContent().get(0) : musicSubscribeTrack;
    }

    private Track findTrackById(List<Track> tracks, long trackId) {
        Track currentTrack = null;
        for (Track track : tracks) {
            if (track.id == trackId) {
                currentTrack = track;
                break;
            }
        }
        // Returns the first track when no id matches; both callers reject an empty list before
        // calling.
        return currentTrack == null ? tracks.get(0) : currentTrack;
    }


    public void init(PlayerHandle playerHandle, Bundle arguments) {
        this.playerHandle = playerHandle;
        this.arguments = arguments;
    }

    public void load() {
        // Emits the loading state before branching, so observers see LOADING even on paths that
        // finish synchronously.
        liveTrack.setValue(new Resource<>(true));
        // Bundle.getInt returns 0 for a missing key, and 0 or any unlisted code matches no case,
        // leaving liveTrack in the loading state.
        switch (arguments.getInt("arg.entry")) {
            case 1:
                loadArgTrack(arguments);
                break;

            case 2:
                loadPlayRecordArg(arguments);
                break;

            case 3:
                loadCachedTrack(arguments);
                break;

            case 4:
                loadPlayRecordOrScene(arguments);
                break;

            case 5:
                loadDownloadTrack(arguments);
                break;

            case 6:
                loadAlbumTrack(arguments);
                break;

            case 7:
                loadUgcTrack(arguments);
                break;

            case 8:
                loadSearchTrack(arguments);
                break;

            case 9:
                loadSubscribeTrack(arguments);
                break;

            case 10:
                loadTrackIndex(arguments);
                break;

        }
    }

    public void refreshCurrentTrack() {
        // Casts without a type check, so the current media must be a ConcreteTrack here;
        // updateCurrentTrack instead skips other media.
        final ConcreteTrack currentMedia = (ConcreteTrack) playerHandle.getCurrentMedia();
        fetchAlbumDetail(currentMedia.getAlbumId(), detail -> loadCurrentTrackDetail(currentMedia, detail));
    }

    public void updateCurrentTrack(Track track) {
        Media currentMedia = playerHandle.getCurrentMedia();
        // Does nothing when nothing is playing or the media is of another type.
        if (currentMedia != null && currentMedia instanceof ConcreteTrack) {
            final ConcreteTrack oldConcrete = (ConcreteTrack) currentMedia;
            fetchAlbumDetail(oldConcrete.getAlbumId(), detail -> updateTrackInfo(oldConcrete, track, detail));
        }
    }

    public LiveData<Resource<ConcreteTrack>> getTrackLiveData() {
        return liveTrack;
    }

    /**
     * Continuation that dispatchAlbumDetail runs once a non-null album detail is available.
     */
    interface OnGetAlbumDetail {
        void onGetAlbumDetail(AlbumDetail baseTrack);
    }
}
