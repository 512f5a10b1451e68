/*
 * Builds a real PlayerService over the app's player adapter, remote-controller adapter and a
 * chosen playing controller, with three local tracks as the media list. The constructor writes one
 * tiny temp file per track, gives the Robolectric MediaPlayer shadow its 5000 ms length, and puts
 * a fresh context into the one shared provider, forcing the PlayerHelper singleton to use that
 * provider. startService then binds the service and wraps its binder as a cross-process client
 * would. The context runs all player work on the main looper, so await, which idles that looper,
 * is how tests let playback move forward.
 */
package com.ximalaya.ting.kid.playerservice.internal;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ximalaya.ting.kid.playerservice.IPlayerManager;
import com.ximalaya.ting.kid.playerservice.PlayerHandle;
import com.ximalaya.ting.kid.playerservice.PlayerHelper;
import com.ximalaya.ting.kid.playerservice.context.DataSourceTransformer;
import com.ximalaya.ting.kid.playerservice.context.MediaPlayer;
import com.ximalaya.ting.kid.playerservice.context.MediaSupplier;
import com.ximalaya.ting.kid.playerservice.context.PlayerContext;
import com.ximalaya.ting.kid.playerservice.context.PlayerContextProvider;
import com.ximalaya.ting.kid.playerservice.context.PlayerLogger;
import com.ximalaya.ting.kid.playerservice.context.PlayingController;
import com.ximalaya.ting.kid.playerservice.context.PolicyCenter;
import com.ximalaya.ting.kid.playerservice.context.RemoteControllerAdapter;
import com.ximalaya.ting.kid.playerservice.internal.proxy.PlayerManagerProxies;
import com.ximalaya.ting.kid.playerservice.model.Channel;
import com.ximalaya.ting.kid.playerservice.model.DataSources;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.config.Configuration;
import com.ximalaya.ting.kid.playerservice.model.config.PlayMode;
import com.ximalaya.ting.kid.playerservice.model.queue.ItemQueue;
import com.ximalaya.ting.kid.playerservice.source.MediaList;
import com.ximalaya.ting.kid.playerservice.source.MediaSource;
import com.ximalaya.ting.kid.xmplayeradapter.ConcreteTrack;
import com.ximalaya.ting.kid.xmplayeradapter.KidRemoteControllerAdapter;
import com.ximalaya.ting.kid.xmplayeradapter.XimalayaMediaPlayerAdapter;
import com.ximalaya.ting.kid.xmplayeradapter.policy.SimplePolicy;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import okhttp3.OkHttpClient;

/**
 * Runs the real PlayerService with the app's player parts (XimalayaMediaPlayerAdapter over
 * HybridPlayer, KidRemoteControllerAdapter, the app's playing controller and its first-channel
 * policy), wired as PlayerAdapterContext wires them; that class is not in the build yet. Only the
 * media list is local: downloaded tracks (source 2) played from temp files whose length the
 * shadow MediaPlayer knows.
 */
public class PlayerServiceFixture {

    /** PlayerHelper keeps the first provider it is given, so every test shares this one. */
    private static final Provider PROVIDER = new Provider();

    /**
     * Holds the context of the latest fixture; each constructor replaces it, so the provider
     * always hands out the newest one.
     */
    private static class Provider implements PlayerContextProvider {
        PlayerContext current;

        @Override
        public PlayerContext getPlayerContext() {
            return current;
        }
    }

    /**
     * Length of every track in milliseconds, as reported by the shadow player.
     */
    public static final int TRACK_MS = 5000;

    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tracks for tests to play; paths holds the file of each track at the same index.
     */
    public final List<ConcreteTrack> tracks = new ArrayList<>();
    private final List<String> paths = new ArrayList<>();
    private ServiceController<PlayerService> service;

    /** Builds three downloaded tracks and the context; controller defaults to SimplePolicy. */
    public PlayerServiceFixture() throws Exception {
        // SimplePolicy's constructor takes the policy center, so it serves as the controller
        // factory.
        this(SimplePolicy::new);
    }

    public PlayerServiceFixture(Function<PolicyCenter, PlayingController> controller) throws Exception {
        // Three tracks, ids 1 to 3, each backed by a 16-byte file; the shadow gets a length of
        // TRACK_MS and a preparation delay of 0.
        for (int i = 0; i < 3; i++) {
            File file = File.createTempFile("track" + i, ".mp3");
            file.deleteOnExit();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[16]);
            }
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                    new ShadowMediaPlayer.MediaInfo(TRACK_MS, 0));
            ConcreteTrack track = new ConcreteTrack().setName("track" + i).setDownloaded(true);
            track.setTrackId(i + 1);
            track.setSource(2);
            tracks.add(track);
            paths.add(file.getAbsolutePath());
        }
        // The context is set before init, so the provider is ready whichever path creates the
        // singleton.
        PROVIDER.current = new Context(controller);
        PlayerHelper.init(app, PROVIDER);
        // Another test class in this sandbox may have created the singleton before any init.
        java.lang.reflect.Field holder = Class.forName(PlayerHelper.class.getName() + "$InstanceHolder")
                .getDeclaredField("instance");
        holder.setAccessible(true);
        // If the existing singleton holds another provider, a new instance built with this
        // provider replaces it in the holder field.
        if (PlayerHelper.getInstance().getContextProvider() != PROVIDER) {
            java.lang.reflect.Constructor<PlayerHelper> constructor = PlayerHelper.class.getDeclaredConstructor(
                    android.content.Context.class, PlayerContextProvider.class);
            constructor.setAccessible(true);
            holder.set(null, constructor.newInstance(app, PROVIDER));
        }
    }

    /** Creates the service and wraps its binder the way PlayerHelper's connection does. */
    public PlayerHandle startService() {
        // The service is created but not started; tests can drive further lifecycle steps through
        // service().
        service = Robolectric.buildService(PlayerService.class).create();
        // The raw binder is turned into the stub interface, then the legacy proxy, then the handle
        // tests call.
        return new RemotePlayerHandle(PlayerManagerProxies.createLegacyProxy(
                IPlayerManager.PlayerManagerStub.asInterface(
                        service.get().onBind(new Intent(app, PlayerService.class)))));
    }

    public ServiceController<PlayerService> service() {
        return service;
    }

    /**
     * Safe to call twice: the controller is cleared after the first destroy.
     */
    public void destroy() {
        if (service != null) {
            service.destroy();
            service = null;
        }
    }

    /** A play-mode change as a client in another process sends it: a fresh configuration. */
    public static Configuration mode(int mode) {
        // Only the play mode is set on the new configuration.
        return new Configuration().setPlayMode(new PlayMode(mode));
    }

    /** Runs the main (player work) looper until the condition holds, for at most 5 s. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        // Checks up to 2000 times, idling the main looper before each check and sleeping 10 ms
        // after a miss; returns false if the condition never holds.
        for (int i = 0; i < 2000; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    private class Context implements PlayerContext {
        // PlayerAdapterContext's policy: the first channel of the data sources.
        private final PolicyCenter policyCenter = sources -> (Channel) sources.getChannels().iterator().next();
        /**
         * Player callbacks run on the main looper, the same one getWorkLooper returns.
         */
        private final MediaPlayer mediaPlayer =
                new XimalayaMediaPlayerAdapter(app, Looper.getMainLooper(), new OkHttpClient());
        private final RemoteControllerAdapter remote = new KidRemoteControllerAdapter(app);
        private final Function<PolicyCenter, PlayingController> controllerFactory;
        private PlayingController controller;
        /**
         * A fixed list over the tracks; indexOf gives -1 for media not in it.
         */
        private final MediaList<Media> list = new MediaList<Media>() {
            @Override
            public void init() {
            }

            @Override
            public long size() {
                return tracks.size();
            }

            @Override
            public Media get(long index) {
                return tracks.get((int) index);
            }

            @Override
            public long indexOf(Media media) {
                return tracks.indexOf(media);
            }
        };
        private final MediaSupplier supplier = new MediaSupplier() {
            @Override
            public DataSources getDataSources(Media media) {
                // Each track plays from one "local" channel pointing at its temp file; media not
                // in the list makes indexOf -1 and paths.get throws.
                return DataSources.builder()
                        .addChannel("local", paths.get(tracks.indexOf(media))).build();
            }

            @Override
            public ItemQueue getMediaPatches(Media media) {
                return new ItemQueue();
            }

            @Override
            public int getDuration(Media media) {
                // Reported in seconds: 5000 / 1000 = 5.
                return TRACK_MS / 1000;
            }

            @Override
            public MediaSource getMediaSource(Media media) {
                // Every track belongs to the same source, the list above.
                return list;
            }

            @Override
            public void invalid() {
            }
        };

        Context(Function<PolicyCenter, PlayingController> controllerFactory) {
            this.controllerFactory = controllerFactory;
        }

        @Override
        public Looper getWorkLooper() {
            return Looper.getMainLooper();
        }

        @Override
        public void init(XPlayerHandle handle) {
            // As in PlayerAdapterContext: the controller is made here, after PlayerGlobals.init.
            getPlayingController();
            // The controller gets a forked handle, not the one passed in.
            controller.setPlayerHandle((XPlayerHandle) handle.fork());
            controller.start();
        }

        @Override
        public void release() {
            controller.release();
        }

        @Override
        public MediaPlayer getMediaPlayer() {
            return mediaPlayer;
        }

        @Override
        public MediaSupplier getMediaSupplier() {
            return supplier;
        }

        @Override
        public PlayingController getPlayingController() {
            // Made once on first use and reused, whether first reached from init or from a caller.
            if (controller == null) {
                controller = controllerFactory.apply(policyCenter);
            }
            return controller;
        }

        @Override
        public PolicyCenter getPolicyCenter() {
            return policyCenter;
        }

        @Override
        public DataSourceTransformer getDataSourceTransformer() {
            // Sources are passed through unchanged.
            return source -> source;
        }

        @Override
        public PlayerLogger getPlayerLogger() {
            // A logger that drops every line.
            return new PlayerLogger() {
                @Override
                protected void write(String tag, String s) {
                }
            };
        }

        @Override
        public Application getApplication() {
            return app;
        }

        @Override
        public RemoteControllerAdapter getRemoteControllerAdapter() {
            return remote;
        }
    }
}
