/*
 * Declares the control surface a client uses to drive a player: setting and retrying the media
 * source, transport calls such as pause, resume, stop and seek, and queries for state, position,
 * duration and cache percent. It also covers configuration, env slots, a countdown timer, channels
 * and scheduling, barriers, snapshots and data sources. Every listener registration returns a
 * boolean, and fork returns another PlayerHandle. PlayerHelper supplies RemotePlayerHandle
 * instances wrapping its bound service proxy as implementations.
 */
package com.ximalaya.ting.kid.playerservice;

import android.view.Surface;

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

import java.util.List;

public interface PlayerHandle {

    void release();

    PlayerHandle fork();

    /* 播放源操作 */
    void setSource(Media source);

    void setSource(Media media, int initialPosition);

    void retry();

    boolean hasPrevMedia();

    boolean hasNextMedia();

    /* 播放状态监听 */
    boolean addPlayerStateListener(PlayerListener listener);

    /* 播放进度监听 */
    boolean addProgressListener(SizeListener listener);

    /* 播放能力监听 */
    boolean addActionAvailabilityListener(FlagListener listener);

    /* 媒体源的缓存进度监听 */
    boolean addMediaCacheListener(IntListener listener);

    PlayerState getPlayerState();

    Media getSource();

    int getPlayingPosition();

    int getMediaDuration();

    int getInitPosition();

    int getMediaCachePercent();

    void pause();

    void resume();

    void stop();

    void seekTo(int position);

    void setConfiguration(Configuration config);

    Configuration getConfiguration();

    boolean addConfigurationListener(ConfigurationListener listener);

    void bindSurface(Surface surface);

    /* 数据源操作 */
    void setEnv(Env env);

    Env getEnv();

    /**
     * Env entries are set per slot with putEnv and cleared by slot alone with removeEnv, alongside
     * setEnv, which takes a whole Env.
     */
    void putEnv(String slot, String name);

    void removeEnv(String slot);

    boolean addEnvListener(EnvListener listener);

    /* 倒计时操作 */
    void setTimer(Timer timer);

    Timer getTimer();

    void clearTimer();

    boolean addTimerListener(CountdownListener listener);

    Channel getCurrentChannel();

    boolean addPlayerChannelListener(ChannelListener listener);

    void switchChannel(Channel channel);

    void schedule(SchedulingType custom);

    Media getCurrentMedia();

    Snapshot getSnapshot();

    /**
     * Barriers are added as objects but removed by name alone; getBarriers returns the current
     * list.
     */
    void putBarrier(Barrier barrier);

    void removeBarrier(String barrierName);

    List<Barrier> getBarriers();

    DataSources getDataSources();
}
