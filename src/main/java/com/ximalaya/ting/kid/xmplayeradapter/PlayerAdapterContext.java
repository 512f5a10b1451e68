/*
 * Supplies the player service with its collaborators: a worker looper, a lazily built media
 * player, a playing controller chosen by process, and a MediaSupplier that maps each Media to a
 * BaseMediaSource handler. The supplier's resolveHandler picks a handler by media type and, for
 * tracks, by source code. It reuses handlers from three five-entry LRU caches and one shared
 * example-audio handler, and invalid() empties all of them. After construction, init(handle) wires
 * forked player handles into the punch services, the controller and the course tracker, and
 * release() tears those down again.
 */
package com.ximalaya.ting.kid.xmplayeradapter;

import android.app.Application;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;

import com.ximalaya.ting.kid.baseutils.ProcessUtils;
import com.ximalaya.ting.kid.domain.model.ResId;
import com.ximalaya.ting.kid.domain.service.ServiceLocator;
import com.ximalaya.ting.kid.playerservice.context.DataSourceTransformer;
import com.ximalaya.ting.kid.playerservice.context.MediaPlayer;
import com.ximalaya.ting.kid.playerservice.context.MediaSupplier;
import com.ximalaya.ting.kid.playerservice.context.PlayerContext;
import com.ximalaya.ting.kid.playerservice.context.PlayerLogger;
import com.ximalaya.ting.kid.playerservice.context.PlayingController;
import com.ximalaya.ting.kid.playerservice.context.PolicyCenter;
import com.ximalaya.ting.kid.playerservice.context.RemoteControllerAdapter;
import com.ximalaya.ting.kid.playerservice.internal.XPlayerHandle;
import com.ximalaya.ting.kid.playerservice.model.Channel;
import com.ximalaya.ting.kid.playerservice.model.DataSources;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.queue.ItemQueue;
import com.ximalaya.ting.kid.playerservice.model.queue.PrimaryItem;
import com.ximalaya.ting.kid.playerservice.model.queue.SecondaryItem;
import com.ximalaya.ting.kid.playerservice.source.MediaSource;
import com.ximalaya.ting.kid.xmplayeradapter.policy.CourseRecordTracker;
import com.ximalaya.ting.kid.xmplayeradapter.policy.MobileDataPolicy;
import com.ximalaya.ting.kid.xmplayeradapter.policy.SimplePolicy;
import com.ximalaya.ting.kid.xmplayeradapter.media.ExampleAudioMedia;
import com.ximalaya.ting.kid.xmplayeradapter.media.ExemplaryCourseMedia;
import com.ximalaya.ting.kid.xmplayeradapter.media.PictureBookMedia;
import com.ximalaya.ting.kid.xmplayeradapter.mediasource.AlbumMediaSource;
import com.ximalaya.ting.kid.xmplayeradapter.mediasource.BaseMediaSource;
import com.ximalaya.ting.kid.xmplayeradapter.mediasource.CourseSupplier;
import com.ximalaya.ting.kid.xmplayeradapter.mediasource.DownloadedAlbumSupplier;
import com.ximalaya.ting.kid.xmplayeradapter.mediasource.DownloadedTracksSupplier;
import com.ximalaya.ting.kid.xmplayeradapter.mediasource.ExampleAudioSupplier;
import com.ximalaya.ting.kid.xmplayeradapter.mediasource.ExemplaryCourseSupplier;
import com.ximalaya.ting.kid.xmplayeradapter.mediasource.PictureBookMediaSource;
import com.ximalaya.ting.kid.xmplayeradapter.mediasource.SampleTrackSource;
import com.ximalaya.ting.kid.xmplayeradapter.mediasource.ScenePlaylistSource;
import com.ximalaya.ting.kid.xmplayeradapter.mediasource.SingleTrackSource;
import com.ximalaya.ting.kid.xmplayeradapter.mediasource.SubscribeMediaSource;
import com.ximalaya.ting.kid.xmplayeradapter.punch300.PunchRecorder;
import com.ximalaya.ting.kid.xmplayeradapter.punch300.PunchService;
import com.ximalaya.ting.kid.xmplayeradapter.xypunch.XyPunchService;

import okhttp3.OkHttpClient;

public class PlayerAdapterContext implements PlayerContext {



    /**
     * Key for trackHandlerCache whose equality depends on type. Type-5 keys compare sourceId and
     * variantId, and type-4 keys equal only the same instance. Keys of any other type equal every
     * key of that type, so for example all source-0 tracks share one AlbumMediaSource while it
     * stays cached.
     */
    private static class CacheKey {

        public int type;
        public long sourceId;
        public long trackId;
        public long albumId;
        public long variantId;

        /**
         * Parameter order differs from field order: trackId comes second and albumId third.
         */
        public CacheKey(int type, long trackId, long albumId, long sourceId, long variantId) {
            this.type = type;
            this.trackId = trackId;
            this.albumId = albumId;
            this.sourceId = sourceId;
            this.variantId = variantId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;

            if (o == null || getClass() != o.getClass()) return false;
            CacheKey cacheKey = (CacheKey) o;
            if (type != cacheKey.type) return false;
            else if(type == 5){
                // For type 5, keys with sourceId 3 and variantId 9 match even when their trackId
                // and albumId differ.
                return sourceId == cacheKey.sourceId && variantId == cacheKey.variantId;
            }else{
                // keys of type 4 only match themselves
                return type != 4;
            }
        }

        @Override
        public int hashCode() {
            // Uses only the fields that equals compares for this type.
            int result = type;
            // Mixing in only sourceId and variantId keeps hashCode consistent with equals; for
            // other types every key of a type hashes to the type itself, e.g. 0 for source 0.
            if (type == 5) {
                result = 31 * result + (int) (sourceId ^ (sourceId >>> 32));
                result = 31 * result + (int) (variantId ^ (variantId >>> 32));
            }
            return result;
        }
    }


    private Application application;
    private DataSourceTransformer dataSourceTransformer;
    /**
     * volatile so the double-checked creation in getMediaPlayer publishes a fully built adapter to
     * other threads.
     */
    private volatile MediaPlayer mediaPlayer;
    private PlayingController playingController;
    private PlayerLogger playerLogger;
    /**
     * Looper of the player_work_thread HandlerThread, handed to the media player adapter and
     * exposed through getWorkLooper.
     */
    private Looper workLooper;
    private RemoteControllerAdapter remoteControllerAdapter;

    private PolicyCenter policyCenter;
    private ServiceLocator serviceManager;
    /**
     * The punch services stay null outside the player process; init and release skip them when
     * null.
     */
    private PunchService punchService;

    private XyPunchService xyPunchService;

    private PunchRecorder punch300Service;

    private OkHttpClient okHttpClient;
    private MediaSupplier mediaSupplier;
    /**
     * Each cache holds up to five handlers, since LruCache counts one per entry by default, and
     * evicts the least recently used.
     */
    private LruCache<CacheKey, BaseMediaSource> trackHandlerCache = new LruCache<>(5);
    private LruCache<Long, BaseMediaSource> pictureBookHandlerCache = new LruCache<>(5);
    private LruCache<ResId, BaseMediaSource> courseHandlerCache = new LruCache<>(5);
    /**
     * Single handler shared by all ExampleAudioMedia, created on first use and cleared by
     * invalid().
     */
    private ExampleAudioSupplier exampleAudioHandler;

    public PlayerAdapterContext(Application application, PlayerAdapterContextProvider provider) {
        this.application = application;
        HandlerThread workThread = new HandlerThread("player_work_thread");
        // The thread must be started before getLooper, which waits until the thread's looper
        // exists.
        workThread.start();
        workLooper = workThread.getLooper();
        serviceManager = provider.provideServiceManager();

        if (ProcessUtils.isPlayerProcess(this.application)) {
            punchService = new PunchService(application, serviceManager);
            xyPunchService = new XyPunchService(application, serviceManager);
            punch300Service = new PunchRecorder(application, serviceManager);
        }

        dataSourceTransformer = provider.provideDataSourceTransformer();
        okHttpClient = provider.provideOkHttpClient();
        playerLogger = provider.providePlayerLogger();
        // always plays the first available channel
        policyCenter = sources -> (Channel) sources.getChannels().iterator().next();
        mediaSupplier = new MediaSupplier() {

            // Synchronized on the supplier object, as invalid() is, so a lookup and a cache wipe
            // never interleave. Two threads asking for the same key also get the same handler.
            private synchronized BaseMediaSource resolveHandler(Media media) {
                if (media instanceof PictureBookMedia) {
                    // Picture books are keyed by the numeric id of getResId2, one handler per
                    // book.
                    Long resId = ((PictureBookMedia) media).getMediaId().getResId2().getId();
                    BaseMediaSource source = pictureBookHandlerCache.get(resId);
                    if (source == null) {
                        source = new PictureBookMediaSource(serviceManager);
                        pictureBookHandlerCache.put(resId, source);
                    }
                    return source;
                } else if (media instanceof ExampleAudioMedia) {
                    if (exampleAudioHandler == null) {
                        exampleAudioHandler = new ExampleAudioSupplier(serviceManager);
                    }
                    return exampleAudioHandler;
                } else if (media instanceof ExemplaryCourseMedia) {
                    ExemplaryCourseMedia courseMedia = (ExemplaryCourseMedia) media;
                    ResId resId = courseMedia.getMediaId().getResId();
                    BaseMediaSource source = courseHandlerCache.get(resId);
                    if (source == null) {
                        source = new ExemplaryCourseSupplier(serviceManager);
                        courseHandlerCache.put(resId, source);
                    }
                    return source;
                } else {
                    // Any media that is not one of the three types above must be a ConcreteTrack,
                    // or this cast throws ClassCastException.
                    ConcreteTrack track = (ConcreteTrack) media;
                    // A source-4 key never equals another instance, so every source-4 lookup
                    // builds a new SingleTrackSource.
                    CacheKey key = createCacheKey(track);
                    BaseMediaSource source = trackHandlerCache.get(key);
                    if (source == null) {
                        // Source code 3 and any unlisted value fall through to SampleTrackSource.
                        switch (track.getSource()) {
                            case 0:
                                source = new AlbumMediaSource(serviceManager);
                                break;
                            case 1:
                                source = new DownloadedAlbumSupplier(serviceManager);
                                break;
                            case 2:
                                source = new DownloadedTracksSupplier(serviceManager);
                                break;
                            case 4:
                                source = new SingleTrackSource(serviceManager);
                                break;
                            case 5:
                                source = new ScenePlaylistSource(serviceManager);
                                break;
                            case 6:
                                source = new SubscribeMediaSource(serviceManager);
                                break;
                            case 7:
                                source = new CourseSupplier(serviceManager);
                                break;
                            default:
                                source = new SampleTrackSource(serviceManager);
                                break;
                        }
                        // A source-4 handler stored here can never be found again; it only
                        // occupies an LRU slot until evicted.
                        trackHandlerCache.put(key, source);
                    }
                    return source;
                }
            }


            @Override
            public DataSources getDataSources(Media media) throws Throwable {
                // getDataSources and getMediaSource resolve through the same caches, so calls for
                // one cached track reach the same handler instance.
                BaseMediaSource handler = resolveHandler(media);
                return handler.getDataSources(media);
            }

            @Override
            public int getDuration(Media media) {
                if (media instanceof ConcreteTrack) {
                    // The track's duration is narrowed to int, while picture books and unknown
                    // media report 0.
                    return (int) ((ConcreteTrack) media).getDuration();
                } else if (media instanceof PictureBookMedia) {
                    return 0;
                } else if (media instanceof ExemplaryCourseMedia) {
                    return ((ExemplaryCourseMedia) media).getDuration();
                } else {
                    return 0;
                }
            }

            @Override
            public ItemQueue getMediaPatches(Media media) {
                // The subtitle is added before the artist name, each only when non-empty;
                // non-track media get an empty queue.
                ItemQueue itemQueue = new ItemQueue();
                if (media instanceof ConcreteTrack) {
                    ConcreteTrack concreteTrack = (ConcreteTrack) media;
                    if (!TextUtils.isEmpty(concreteTrack.getSubtitle())) {
                        itemQueue.addItem(new SecondaryItem(concreteTrack.getSubtitle()));
                    }

                    if (!TextUtils.isEmpty(concreteTrack.getArtistName())) {
                        itemQueue.addItem(new PrimaryItem(concreteTrack.getArtistName()));
                    }

                }
                return itemQueue;
            }

            @Override
            public MediaSource getMediaSource(Media media) {
                BaseMediaSource handler = resolveHandler(media);
                return handler.getMediaSource(media);
            }

            @Override
            public synchronized void invalid() {
                // Dropping every handler forces resolveHandler to build fresh ones on the next
                // request.
                trackHandlerCache.evictAll();
                pictureBookHandlerCache.evictAll();
                courseHandlerCache.evictAll();
                exampleAudioHandler = null;
            }
        };
    }

    /**
     * Album id goes into trackId, album uid into albumId, sub-scene id into sourceId and scene
     * playlist id into variantId. Type-5 keys therefore compare sub-scene and scene playlist ids.
     */
    private CacheKey createCacheKey(ConcreteTrack track) {
        return new CacheKey(track.getSource(), track.getAlbumId(),
            track.getAlbumUid(), track.getSubSceneId(), track.getScenePlaylistId());
    }

    @Override
    public Application getApplication() {
        return application;
    }

    @Override
    public DataSourceTransformer getDataSourceTransformer() {
        return dataSourceTransformer;
    }

    @Override
    public MediaPlayer getMediaPlayer() {
        // The unsynchronized read skips the lock once the adapter exists, and the second check
        // inside the lock stops two threads from each building one.
        if (mediaPlayer == null) {
            synchronized (this) {
                if (mediaPlayer == null) {
                    mediaPlayer = new XimalayaMediaPlayerAdapter(application, workLooper, okHttpClient);
                }
            }
        }
        return mediaPlayer;
    }

    @Override
    public MediaSupplier getMediaSupplier() {
        return mediaSupplier;
    }

    @Override
    public PlayerLogger getPlayerLogger() {
        return playerLogger;
    }

    @Override
    public PlayingController getPlayingController() {
        // Not synchronized; the controller is built on first call: SimplePolicy in the main
        // process, MobileDataPolicy in any other, both sharing policyCenter.
        if (playingController == null) {
            boolean mainProcess = ProcessUtils.isMainProcess(application);
            if (mainProcess) {
                playingController = new SimplePolicy(policyCenter);
            } else {
                playingController = new MobileDataPolicy(application, serviceManager, policyCenter);
            }
        }

        return playingController;
    }

    @Override
    public PolicyCenter getPolicyCenter() {
        return policyCenter;
    }

    @Override
    public RemoteControllerAdapter getRemoteControllerAdapter() {
        // Created on first request and kept for later calls.
        if (remoteControllerAdapter == null) {
            remoteControllerAdapter = new KidRemoteControllerAdapter(application);
        }

        return remoteControllerAdapter;
    }

    @Override
    public Looper getWorkLooper() {
        return workLooper;
    }

    @Override
    public void init(XPlayerHandle handle) {
        //initialize PlayingController
        getPlayingController();

        //initialize punch related service
        if (punchService != null) {
            // Each consumer receives its own fork of the handle rather than sharing one.
            punchService.attach((XPlayerHandle) handle.fork());
        }
        if (xyPunchService != null) {
            xyPunchService.attachPlayer((XPlayerHandle) handle.fork());
        }
        if (punch300Service != null) {
            punch300Service.attach((XPlayerHandle) handle.fork());
        }

        // playingController is non-null here because init called getPlayingController first.
        playingController.setPlayerHandle((XPlayerHandle) handle.fork());
        playingController.start();

        if (ProcessUtils.isPlayerProcess(application)) {
            // The course tracker receives the original handle, not a fork.
            CourseRecordTracker.getInstance().attach(handle, serviceManager);
        }
    }

    @Override
    public void release() {
        // Relies on playingController already existing, through init or an earlier
        // getPlayingController call; otherwise this throws NullPointerException.
        playingController.release();

        if (punchService != null) {
            punchService.release();
        }
        if (xyPunchService != null) {
            xyPunchService.release();
        }
        if (punch300Service != null) {
            punch300Service.release();
        }

        // Mirrors init: the tracker is only released in the process where it was attached.
        if (ProcessUtils.isPlayerProcess(application)) {
            CourseRecordTracker.getInstance().release();
        }
    }
}
