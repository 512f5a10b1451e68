/*
 * Keeps one player adapter per name and forwards most of the XPlayerHandle calls to a
 * PlayerManager built for that name. getInstance creates an adapter lazily under the class lock.
 * Each new adapter initialises PlayerGlobals, builds the manager from the globals plus a
 * XimalayaMediaPlayerAdapter, and hands the player context a handle that wraps the manager through
 * a DirectProxy. Media crossing the boundary is wrapped in a MediaWrapper on the way in and
 * unwrapped on the way out. The calls that have no manager counterpart throw
 * UnsupportedOperationException. setOkHttpClient must be called before the first getInstance for a
 * name if that player should use the client.
 */
package com.ximalaya.ting.kid.xmplayeradapter;

import android.view.Surface;

import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.playerservice.PlayerHandle;
import com.ximalaya.ting.kid.playerservice.PlayerHelper;
import com.ximalaya.ting.kid.playerservice.context.PlayerContextProvider;
import com.ximalaya.ting.kid.playerservice.internal.ExtendedRemotePlayerHandle;
import com.ximalaya.ting.kid.playerservice.internal.MediaWrapper;
import com.ximalaya.ting.kid.playerservice.internal.PlayerGlobals;
import com.ximalaya.ting.kid.playerservice.internal.XPlayerHandle;
import com.ximalaya.ting.kid.playerservice.internal.player.PlayerManager;
import com.ximalaya.ting.kid.playerservice.internal.proxy.impl.DirectProxy;
import com.ximalaya.ting.kid.playerservice.listener.ChannelListener;
import com.ximalaya.ting.kid.playerservice.listener.ConfigurationListener;
import com.ximalaya.ting.kid.playerservice.listener.CountdownListener;
import com.ximalaya.ting.kid.playerservice.listener.EnvListener;
import com.ximalaya.ting.kid.playerservice.listener.FlagListener;
import com.ximalaya.ting.kid.playerservice.listener.IntListener;
import com.ximalaya.ting.kid.playerservice.listener.PlayerListener;
import com.ximalaya.ting.kid.playerservice.listener.SizeListener;
import com.ximalaya.ting.kid.playerservice.model.Barrier;
import com.ximalaya.ting.kid.playerservice.model.Channel;
import com.ximalaya.ting.kid.playerservice.model.DataSources;
import com.ximalaya.ting.kid.playerservice.model.Env;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.PlayerState;
import com.ximalaya.ting.kid.playerservice.model.SchedulingType;
import com.ximalaya.ting.kid.playerservice.model.Snapshot;
import com.ximalaya.ting.kid.playerservice.model.Timer;
import com.ximalaya.ting.kid.playerservice.model.config.Configuration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;

public class XPlayerAdapter implements XPlayerHandle {

    private static final String TAG = "e";

    /**
     * Name-to-adapter cache. It is touched only inside getInstance, so the synchronized method is
     * what guards it. No code here removes entries, so release() leaves the adapter in the map,
     * and a later getInstance with the same name returns that released adapter.
     */
    private static Map<String, XPlayerAdapter> instances = new HashMap<>();
    /**
     * Read only when a new adapter is created. Changing it later affects only names not yet
     * requested. If it was never set, null is passed on to XimalayaMediaPlayerAdapter.
     */
    private static OkHttpClient okHttpClient;

    public static void setOkHttpClient(OkHttpClient okHttpClient) {
        XPlayerAdapter.okHttpClient = okHttpClient;
    }

    /**
     * Two threads asking for the same name get one adapter, because the check and the put run
     * under the same lock. For example, getInstance("a") twice returns one object, while
     * getInstance("b") builds a second PlayerManager and runs the whole constructor again. Every
     * adapter is created with serialMode true.
     */
    public static synchronized XPlayerAdapter getInstance(String name) {
        if (!instances.containsKey(name)) {
            instances.put(name, new XPlayerAdapter(name, true, okHttpClient));
        }

        return instances.get(name);
    }

    /**
     * The manager that every supported call is forwarded to. It is built once in the constructor
     * and never replaced.
     */
    private PlayerManager player;

    /**
     * serialMode becomes the builder's autoPlay flag. keepAlive is fixed to false. Each
     * construction also calls init on the player context with this adapter's own handle.
     */
    private XPlayerAdapter(String name, boolean serialMode, OkHttpClient okHttpClient) {
        PlayerHelper playerHelper = PlayerHelper.getInstance();
        PlayerContextProvider contextProvider = playerHelper.getContextProvider();
        // Must run first, because the context, looper, policy center, media supplier and data
        // source transformer passed to the builder below are all read from PlayerGlobals.
        PlayerGlobals.init(contextProvider);

        PlayerManager.Builder builder = PlayerManager.builder();
        // The media player runs on the same work looper that the manager is given below. It
        // receives the adapter's name and the HTTP client captured by getInstance.
        builder.mediaPlayer(
                new XimalayaMediaPlayerAdapter(
                        PlayerGlobals.getContext(),
                        PlayerGlobals.getWorkLooper(),
                        name,
                        okHttpClient
                )
        );
        builder.policyCenter(PlayerGlobals.getPolicyCenter());
        builder.mediaSupplier(PlayerGlobals.getMediaSupplier());
        builder.dataSourceTransformer(PlayerGlobals.getDataSourceTransformer());
        builder.looper(PlayerGlobals.getWorkLooper());
        builder.keepAlive(false);
        builder.autoPlay(serialMode);
        player = builder.build();
        // The context is initialised only after build(), so the handle it receives wraps a fully
        // built manager.
        ExtendedRemotePlayerHandle extendedRemotePlayerHandle
                    = new ExtendedRemotePlayerHandle(new DirectProxy(player));
        contextProvider.getPlayerContext().init(extendedRemotePlayerHandle);
    }

    /**
     * This and the other methods that throw have no counterpart on PlayerManager here. Callers
     * holding this adapter must not use them.
     */
    @Override
    public boolean addActionAvailabilityListener(FlagListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean addConfigurationListener(ConfigurationListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean addEnvListener(EnvListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean addMediaCacheListener(IntListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean addPlayerChannelListener(ChannelListener listener) {
        throw new UnsupportedOperationException();
    }

    /**
     * State listeners are registered as data-source listeners on the manager, and the manager's
     * boolean result is returned. removePlayerStateListener below undoes it the same way.
     */
    @Override
    public boolean addPlayerStateListener(PlayerListener listener) {
        return player.registerDataSourceListener(listener);
    }

    @Override
    public boolean addProgressListener(SizeListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean addTimerListener(CountdownListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void bindSurface(Surface surface) {
        player.bindSurface(surface);
    }

    public boolean removePlayerStateListener(PlayerListener l) {
        return player.unregisterDataSourceListener(l);
    }

    @Override
    public void clearNotification() {
        player.clearNotification();
    }

    @Override
    public void clearTimer() {
        throw new UnsupportedOperationException();
    }

    @Override
    public PlayerHandle fork() {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<Barrier> getBarriers() {
        return player.getBarriers();
    }

    @Override
    public Configuration getConfiguration() {
        return player.getConfiguration();
    }

    @Override
    public Channel getCurrentChannel() {
        return player.getCurrentChannel();
    }

    /**
     * Returns null when the manager has no current media. Otherwise it returns the Media unwrapped
     * from its MediaWrapper, the reverse of what setSource does.
     */
    @Override
    public Media getCurrentMedia() {
        MediaWrapper mediaWrapper = player.getCurrentMedia();
        return mediaWrapper == null ? null : mediaWrapper.getMedia();
    }

    @Override
    public DataSources getDataSources() {
        return player.getDataSources();
    }

    @Override
    public Env getEnv() {
        return player.getEnv();
    }

    @Override
    public int getInitPosition() {
        return player.getInitPosition();
    }

    @Override
    public int getMediaCachePercent() {
        throw new UnsupportedOperationException();
    }

    /**
     * The media duration is whatever the manager reports as the playing duration.
     */
    @Override
    public int getMediaDuration() {
        return player.getPlayingDuration();
    }

    @Override
    public PlayerState getPlayerState() {
        return player.getPlayerState();
    }

    @Override
    public int getPlayingPosition() {
        return player.getPlayingPosition();
    }

    @Override
    public Snapshot getSnapshot() {
        return this.player.getSnapshot();
    }

    /**
     * Like getCurrentMedia, this returns null when no source is set, and otherwise the unwrapped
     * Media.
     */
    @Override
    public Media getSource() {
        MediaWrapper sourceWrapper = player.getSource();
        return sourceWrapper == null ? null : sourceWrapper.getMedia();
    }

    @Override
    public Timer getTimer() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean hasNextMedia() {
        return player.hasNext();
    }

    @Override
    public boolean hasPrevMedia() {
        return player.hasPrev();
    }

    @Override
    public void loadChannel(Channel channel) {
        player.loadChannel(channel);
    }

    @Override
    public void loadDataSources() {
        player.loadDataSources();
    }

    /**
     * The no-argument pause means pause(false). It logs, which the boolean overload at the end of
     * the class does not.
     */
    @Override
    public void pause() {
        Logger2.debug(TAG, "pause");
        player.pause(false);
    }

    @Override
    public void play() {
        player.play();
    }

    @Override
    public void putBarrier(Barrier barrier) {
        player.putBarrier(barrier);
    }

    @Override
    public void putEnv(String key, String value) {
        player.putEnv(key, value);
    }

    @Override
    public void release() {
        player.release();
    }

    @Override
    public void removeBarrier(String barrierType) {
        player.removeBarrier(barrierType);
    }

    @Override
    public void removeEnv(String key) {
        player.removeEnv(key);
    }

    @Override
    public void resume() {
        Logger2.debug(TAG, "resume");
        player.resume();
    }

    @Override
    public void retry() {
        Logger2.debug(TAG, "retry");
        player.retry();
    }

    @Override
    public void schedule(SchedulingType schedulingType) {
        Logger2.debug(TAG, "schedule: " + schedulingType);
        player.schedule(schedulingType);
    }

    @Override
    public void seekTo(int position) {
        player.seekTo(position);
    }

    @Override
    public void setConfiguration(Configuration configuration) {
        player.setConfiguration(configuration);
    }

    @Override
    public void setEnv(Env env) {
        player.setEnv(env);
    }

    /**
     * Starting position 0, so the source plays from the beginning.
     */
    @Override
    public void setSource(Media media) {
        setSource(media, 0);
    }

    /**
     * Each call wraps the media in a new MediaWrapper before passing it and the position to the
     * manager.
     */
    @Override
    public void setSource(Media media, int position) {
        Logger2.debug(TAG, "setSource: " + media + ", " + position);
        player.setSource(new MediaWrapper(media), position);
    }

    @Override
    public void setTimer(Timer timer) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void stop() {
        Logger2.debug(TAG, "stop");
        player.stop();
    }

    @Override
    public void switchChannel(Channel channel) {
        player.switchChannel(channel);
    }

    @Override
    public void pause(boolean keepLoading) {
        player.pause(keepLoading);
    }

}
