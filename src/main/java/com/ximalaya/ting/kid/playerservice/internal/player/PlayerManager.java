/*
 * Exposes a media player to other processes as a binder stub. Each client operation is packed into
 * a Message and posted to a handler on the builder's looper, so all player state changes run one
 * at a time on that thread. MessageHandler passes playback commands to the current State of the
 * StateMachineContext and applies configuration, environment, timer and barrier changes directly.
 * MediaPlayer callbacks come back through the same queue as inner events posted to that state. The
 * anonymous context gives states the camera, player, supplier, barrier manager and remote hub, and
 * forwards notify calls to the PlayerLifecycleBroadcaster. Getters and listener registration run
 * on the caller's thread and read the fields directly.
 */
package com.ximalaya.ting.kid.playerservice.internal.player;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.ximalaya.ting.kid.baseutils.Checks;
import com.ximalaya.ting.kid.baseutils.ProcessUtils;
import com.ximalaya.ting.kid.playerservice.IPlayerManager;
import com.ximalaya.ting.kid.playerservice.context.DataSourceTransformer;
import com.ximalaya.ting.kid.playerservice.context.MediaPlayer;
import com.ximalaya.ting.kid.playerservice.context.MediaSupplier;
import com.ximalaya.ting.kid.playerservice.context.PolicyCenter;
import com.ximalaya.ting.kid.playerservice.internal.MediaWrapper;
import com.ximalaya.ting.kid.playerservice.internal.XPlayerHandleSupport;
import com.ximalaya.ting.kid.playerservice.internal.camera.MediaCamera;
import com.ximalaya.ting.kid.playerservice.internal.camera.MediaCameraController;
import com.ximalaya.ting.kid.playerservice.internal.camera.MutableMediaListCamera;
import com.ximalaya.ting.kid.playerservice.internal.PlayerLifecycleBroadcaster;
import com.ximalaya.ting.kid.playerservice.internal.barrier.BarrierManager;
import com.ximalaya.ting.kid.playerservice.internal.player.state.State;
import com.ximalaya.ting.kid.playerservice.internal.remote.RemoteControlHub;
import com.ximalaya.ting.kid.playerservice.internal.timer.TimerManager;
import com.ximalaya.ting.kid.playerservice.listener.IActionAvailabilityListener;
import com.ximalaya.ting.kid.playerservice.listener.IConfigurationListener;
import com.ximalaya.ting.kid.playerservice.listener.IEnvListener;
import com.ximalaya.ting.kid.playerservice.listener.IMediaCacheListener;
import com.ximalaya.ting.kid.playerservice.listener.IPlayerChannelListener;
import com.ximalaya.ting.kid.playerservice.listener.IPlayerStateListener;
import com.ximalaya.ting.kid.playerservice.listener.IProgressListener;
import com.ximalaya.ting.kid.playerservice.listener.ITimerListener;
import com.ximalaya.ting.kid.playerservice.listener.EnvListener;
import com.ximalaya.ting.kid.playerservice.listener.ChannelListener;
import com.ximalaya.ting.kid.playerservice.listener.PlayerListener;
import com.ximalaya.ting.kid.playerservice.listener.SizeListener;
import com.ximalaya.ting.kid.playerservice.model.Barrier;
import com.ximalaya.ting.kid.playerservice.model.Channel;
import com.ximalaya.ting.kid.playerservice.model.DataSources;
import com.ximalaya.ting.kid.playerservice.model.Env;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.PlayerError;
import com.ximalaya.ting.kid.playerservice.model.PlayerState;
import com.ximalaya.ting.kid.playerservice.model.SchedulingType;
import com.ximalaya.ting.kid.playerservice.model.Snapshot;
import com.ximalaya.ting.kid.playerservice.model.Timer;
import com.ximalaya.ting.kid.playerservice.model.config.Configuration;
import com.ximalaya.ting.kid.playerservice.model.config.PlayMode;
import com.ximalaya.ting.kid.playerservice.model.config.ProgressUnit;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 给远程进程提供服务的实现类，{@link IPlayerManager} stub.
 * <p>
 * 作为播放器的核心管理类，除了串起整个播放器，还提供诸如栅栏、
 * 定时器管理等功能，详细的操作请参考 {@link IPlayerManager}.
 * </p>
 * <p>
 * 外部不直接操作 {@code PlayerManager}, 而是通过 {@link IPlayerManager} 来操作, {@code PlayerManager}
 *   内部是一个单独的消息驱动的事件模型，通过消息来模拟外部对象和内部对象方法调用：
 *   <ol>
 *       <li>外部对象依然通过 {@link IPlayerManager} 发起对播放器的操作，调用将封装成消息传递给内部对象</li>
 *       <li>内部对象在有限状态机中定义了各种状态可能的行为，这些方法的调用同样由相应的消息来驱动</li>
 *   </ol>
 * </p>
 */
public class PlayerManager extends IPlayerManager.PlayerManagerStub
        implements TimerManager.OnTimerReachListener, XPlayerHandleSupport {

    /**
     * 播放器内共享的线程池
     */
    public static ExecutorService sharedExecutor;

    // 外部操作消息
    private static final int MSG_SET_SOURCE = 10000;
    /**
     * Command codes in the 10000 range are posted by the client-facing methods below; they only
     * need to differ from each other and from the 20000 range, because the handler switches on
     * them alone.
     */
    private static final int MSG_SCHEDULE_MEDIA = 10001;
    private static final int MSG_LOAD_DATASOURCES = 10002;
    private static final int MSG_LOAD_CHANNEL = 10003;
    private static final int MSG_SEEK_TO_POSITION = 10004;
    private static final int MSG_SWITCH_CHANNEL = 10005;
    private static final int MSG_PLAY = 10006;
    private static final int MSG_PAUSE = 10007;
    private static final int MSG_STOP = 10008;
    private static final int MSG_RESUME = 10009;
    private static final int MSG_RETRY = 10010;
    private static final int MSG_BIND_SURFACE = 10011;
    private static final int MSG_PUT_ENV = 10012;
    private static final int MSG_REMOVE_ENV = 10013;
    private static final int MSG_SET_ENV = 10014;
    private static final int MSG_SET_CONFIGURATION = 10015;
    private static final int MSG_SET_TIMER = 10016;
    private static final int MSG_CLEAR_TIMER = 10017;
    private static final int MSG_CLEAR_NOTIFICATION = 10018;
    private static final int MSG_PUT_BARRIER = 10019;
    private static final int MSG_REMOVE_BARRIER = 10020;

    // 播放器回调消息
    private static final int MSG_PREPARED = 20000;
    /**
     * Codes in the 20000 range are posted only by the bufferingListener and playStatusListener
     * callbacks, so player events reach the state machine through the same queue as client
     * commands and in arrival order.
     */
    private static final int MSG_STARTED = 20001;
    private static final int MSG_RESUMED = 20002;
    private static final int MSG_PLAY_PROGRESS = 20003;
    private static final int MSG_PAUSED = 20004;
    private static final int MSG_STOPPED = 20005;
    private static final int MSG_PLAY_ERROR = 20006;
    private static final int MSG_PLAY_COMPLETE = 20007;
    private static final int MSG_RESOLVE_VIDEO_SIZE = 20008;
    private static final int MSG_BUFFERING_START = 20009;
    private static final int MSG_BUFFERING_STOP = 20010;
    private static final int MSG_BUFFERING_PROGRESS = 20011;

    /**
     * 配置信息，配置信息发生变化会通知注册了 {@link IConfigurationListener} 的对象
     */
    private Configuration configuration;

    /**
     * 环境变量(比如 [album_id]->[300]), 环境变量发生改变会通知注册了 {@link IEnvListener} 的对象
     */
    private Env env;

    /**
     * Built in initContext; holds the current state, the pending and current media and the
     * playback progress, and its overridden methods route notifications and resources back into
     * this manager.
     */
    private StateMachineContext context;

    /**
     * Started at the end of the constructor, and exposed to states through the context's
     * getFocusController.
     */
    private BarrierManager barrierManager;

    /**
     * 内部处理消息
     */
    private MessageHandler handler;

    /**
     * 镜头
     */
    private MediaCamera mediaCamera;

    /**
     * 镜头控制器
     */
    private MediaCameraController cameraFactory;

    /**
     * 定时器
     */
    private TimerManager timerManager;

    /**
     * 事件通知者
     */
    private PlayerLifecycleBroadcaster notifier;

    /**
     * 音频提供者
     */
    private MediaSupplier mediaSupplier;

    /**
     * 播放器
     */
    private MediaPlayer mediaPlayer;

    /**
     * 播放策略中心
     */
    private PolicyCenter policyCenter;

    private DataSourceTransformer dataSourceTransformer;

    /**
     * 播放线程池
     */
    private ExecutorService executor;

    /**
     * 播放进度数组，避免重复创建
     */
    private int[] progress = new int[2];

    /**
     * Most recent non-null media given to setPendingMedia or setLastMedia; getCurrentMedia falls
     * back to it whenever the pending slot is null.
     */
    private Media lastMedia;

    /**
     * Cached copy of the camera's canFocusForward, refreshed only in updateFocusAvailability;
     * hasNext returns this value without asking the camera, and it stays false until the first
     * refresh.
     */
    private boolean forwardAvailable = false;

    /**
     * Cached copy of canFocusBackward, kept in step with forwardAvailable and returned by hasPrev.
     */
    private boolean backwardAvailable = false;

    /**
     * Built in the constructor with the keepAlive and autoPlay flags, started there, and stopped
     * in release.
     */
    private RemoteControlHub remoteController;

    /**
     * 镜头数据源变化
     */
    private MutableMediaListCamera.MediaCameraObserver cameraObserver = new MutableMediaListCamera.MediaCameraObserver() {
        @Override
        public void onDataOutdatedUnexpected() {

        }
    };

    /**
     * 缓冲进度变化
     */
    private MediaPlayer.BufferingListener bufferingListener = new MediaPlayer.BufferingListener() {

        // The buffering callbacks only enqueue a message, so the state handling runs later on the
        // handler's looper rather than on the thread the player calls from.
        @Override
        public void onBufferingStart() {
            sendCommand(MSG_BUFFERING_START);
        }

        @Override
        public void onBufferingStop() {
            sendCommand(MSG_BUFFERING_STOP);
        }

        @Override
        public void onBufferingProgress(int percentage) {
            // The percentage travels in arg1 with arg2 set to 0, and the handler posts it as
            // EVENT_BUFFERING_PROGRESS data.
            sendCommandWithArg(MSG_BUFFERING_PROGRESS, percentage);
        }
    };

    /**
     * 播放器状态监听
     */
    private MediaPlayer.PlayStatusListener playStatusListener = new MediaPlayer.PlayStatusListener() {
        // Each player callback only enqueues a message; the state machine sees them in order of
        // arrival, interleaved with any client commands already in the queue.
        @Override
        public void onPrepared() {
            sendCommand(MSG_PREPARED);
        }

        @Override
        public void onStart() {
            sendCommand(MSG_STARTED);
        }

        @Override
        public void onResume() {
            sendCommand(MSG_RESUMED);
        }

        @Override
        public void onProgress(int currentPosition, int duration) {
            // Position and duration are carried in arg1 and arg2, so a progress tick needs no
            // extra object; the handler copies them into the reused progress array.
            sendCommandWithArgs(MSG_PLAY_PROGRESS, currentPosition, duration);
        }

        @Override
        public void onPause() {
            sendCommand(MSG_PAUSED);
        }

        @Override
        public void onStop() {
            sendCommand(MSG_STOPPED);
        }

        @Override
        public void onError(Throwable throwable) {
            // The throwable rides in obj and reaches the state as EVENT_ERROR data.
            sendCommandWithObject(MSG_PLAY_ERROR, throwable);
        }

        @Override
        public void onComplete() {
            sendCommand(MSG_PLAY_COMPLETE);
        }

        @Override
        public void onVideoSizeResolved(int width, int height) {
            sendCommandWithArgs(MSG_RESOLVE_VIDEO_SIZE, width, height);
        }
    };

    /**
     * Order matters: the handler and context exist before the player listeners are added, and the
     * barrier manager and remote hub are started only after every field they may reach through
     * this has been set.
     */
    private PlayerManager(Builder builder) {
        handler = new MessageHandler(builder.looper);
        mediaSupplier = builder.mediaSupplier;
        mediaPlayer = builder.mediaPlayer;
        policyCenter = builder.policyCenter;
        dataSourceTransformer = builder.dataSourceTransformer;

        // The executor comes from the builder, else the static sharedExecutor, else a new fixed
        // pool of 4 threads. With neither set, each manager built this way gets its own pool.
        executor = builder.executor;

        if (executor == null) {
            executor = sharedExecutor;
        }

        if (executor == null) {
            executor = Executors.newFixedThreadPool(4);
        }

        // Created before the context and listeners, so any notify call routed through the context
        // finds it set.
        notifier = new PlayerLifecycleBroadcaster(this);

        // Must run before the player listeners are added, since their messages are handled by
        // calling context.getState().
        initContext();

        mediaPlayer.addBufferingListener(bufferingListener);
        mediaPlayer.addPlayerStateListener(playStatusListener);

        // The default configuration's play mode seeds the camera controller below. No camera is
        // created here, so mediaCamera stays null until a source is set or a play mode change
        // arrives.
        configuration = new Configuration();

        // Timer work runs on the shared executor. When a timer is reached, onTimerReach posts a
        // pause like a client would.
        timerManager = new TimerManager(executor);
        timerManager.setReachListener(this);

        env = new Env();

        cameraFactory = new MediaCameraController(mediaSupplier, configuration.getPlayMode());

        barrierManager = new BarrierManager(this);

        remoteController = new RemoteControlHub(this, builder.keepAlive, builder.autoPlay);

        // Started last, after the constructor has built everything else.
        barrierManager.start();
        remoteController.start();

    }

    /**
     * Runs on the handler thread via MSG_BIND_SURFACE, so surface changes are ordered with the
     * other player commands.
     */
    private void setSurface(Surface surface) {
        mediaPlayer.setSurface(surface);
    }

    private void clearTimerLocal() {
        timerManager.clear();
    }

    /**
     * Handles configuration in three cases. A null configuration is ignored. Accuracy is set first
     * in every non-null case: 1000 for ProgressUnit.SECOND, otherwise 1. If equals matches the
     * current configuration, only the progress unit is copied and the speed reapplied, with no
     * broadcast. If the speeds differ, this path alone runs: the speed is applied, the
     * configuration replaced and broadcast, and the camera is not rebuilt. Otherwise the camera is
     * rebuilt for the new play mode, then the change is broadcast and focus refreshed.
     */
    private void applyConfiguration(Configuration configuration) {
        if (configuration == null) {
            return;
        }

        context.getPlayer()
                .setAccuracy(configuration.getProgressUnit().equals(ProgressUnit.SECOND) ? 1000 : 1);

        if (this.configuration.equals(configuration)) {
            this.configuration.setProgressUnit(configuration.getProgressUnit());
            context.getPlayer().setPlaybackSpeed(configuration.getSpeed());
            return;
        }

        // Example: current speed 1.0 and new speed 1.5 take this branch, so only the speed and the
        // broadcast happen here.
        if (!this.configuration.isSpeedEqual(configuration)) {
            context.getPlayer().setPlaybackSpeed(configuration.getSpeed());
            this.configuration = configuration;
            // just send the configuration-changed-event
            notifier.broadcastConfigurationChanged(configuration);
            return;
        }
        this.configuration = configuration;
        createCameraForMode(configuration.getPlayMode()); // runs before the configuration-changed-event,
        // so that clients see the camera of the new play mode
        notifier.broadcastConfigurationChanged(configuration);

        // play mode changed, refresh focus availability
        updateFocusAvailability();
    }

    /**
     * The timer is pointed at the current camera. Its range is set only while playing or paused,
     * from the stored progress; for example, position 30000 of 180000 gives range (30000, 180000).
     * In other states the range is left for later setPlaybackProgress calls.
     */
    private void applyTimer(Timer timer) {
        timerManager.setTimer(timer);
        timerManager.setMediaCamera(mediaCamera);
        PlayerState state = getPlayerState();
        if (state.isPlaying() || state.isPaused()) {
            timerManager.setRange(getPlayingPosition(), getPlayingDuration());
        }
    }

    /**
     * Uses the context's pending media, which is null between setSource and the next
     * setPendingMedia with a value.
     */
    private void notifyVideoSize(int width, int height) {
        notifier.notifyVideoSizeResolved(context.getPendingMedia(), width, height);
    }

    /**
     * Only a MutableMediaListCamera accepts an observer; other camera types are left unobserved.
     */
    private void registerCameraObserver() {
        if (mediaCamera instanceof MutableMediaListCamera) {
            ((MutableMediaListCamera) mediaCamera).addObserver(cameraObserver);
        }
    }

    /**
     * Reads both flags from mediaCamera, so a camera must already exist. Both broadcasts are sent
     * on every call, whether or not the values changed.
     */
    private void updateFocusAvailability() {
        forwardAvailable = mediaCamera.canFocusForward();
        backwardAvailable = mediaCamera.canFocusBackward();

        notifier.broadcastForwardAvailabilityChanged(forwardAvailable);
        notifier.broadcastBackwardAvailabilityChanged(backwardAvailable);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Releases the old camera before the controller builds the one for the new play mode, then
     * points the timer at it and registers the observer, so no component keeps the released
     * camera.
     */
    private void createCameraForMode(PlayMode playMode) {
        releaseCamera();

        cameraFactory.setPlayMode(playMode);
        mediaCamera = cameraFactory.getCamera();

        timerManager.setMediaCamera(mediaCamera);

        registerCameraObserver();
    }

    private void releaseCamera() {
        if (mediaCamera != null) {
            mediaCamera.release();
        }
    }

    /**
     * Handler.removeMessages drops every queued message with this code that has not yet been
     * handled.
     */
    private void removePendingMessages(int what) {
        handler.removeMessages(what);
    }

    /**
     * Same steps as createCameraForMode, but the controller is given a media instead of a play
     * mode; called from the context's setSource.
     */
    private void createCameraForMedia(Media media) {
        releaseCamera();

        cameraFactory.setMedia(media);
        mediaCamera = cameraFactory.getCamera();

        timerManager.setMediaCamera(mediaCamera);

        registerCameraObserver();
    }

    /**
     * Posts with a null obj. Message.obtain leaves arg1 and arg2 at 0.
     */
    private void sendCommand(int type) {
        sendCommandWithObject(type, null);
    }

    private void sendCommandWithArg(int type, int arg1) {
        sendCommandWithArgs(type, arg1, 0);
    }

    /**
     * Message.obtain(handler) sets the target, and sendToTarget appends the message to the looper
     * queue and returns at once. The caller never waits for the command to be handled.
     */
    private void sendCommandWithArgs(int type, int arg1, int arg2) {
        Message message = Message.obtain(handler);
        message.what = type;
        message.arg1 = arg1;
        message.arg2 = arg2;
        message.sendToTarget();
    }

    private void sendCommandWithObject(int type, Object obj) {
        Message message = Message.obtain(handler);
        message.what = type;
        message.obj = obj;
        message.sendToTarget();
    }

    /**
     * Builds the state machine's view of this manager. Each resource getter returns the manager's
     * field at call time, so camera swaps are visible to states right away. Every notify call
     * reaches the broadcaster, and a few first update the timer or focus state.
     */
    private void initContext() {
        this.context = new StateMachineContext() {

            // Besides recording the media, this invalidates the media supplier, so setSource
            // leaves the supplier reset before the camera is rebuilt.
            public void setLastMedia(Media media) {
                lastMedia = media;
                mediaSupplier.invalid();
            }

            // A null pending media, as set by setSource, clears only the pending slot. lastMedia
            // keeps the previous value, so getCurrentMedia still has something to return.
            @Override
            public StateMachineContext setPendingMedia(Media media) {
                super.setPendingMedia(media);
                if (media != null) {
                    lastMedia = media;
                }
                return this;
            }

            @Override
            public BarrierManager getFocusController() {
                return barrierManager;
            }

            // Every progress update is also handed to the timer as its range, so the timer follows
            // playback without its own player listener.
            @Override
            public StateMachineContext setPlaybackProgress(int currentPosition, int duration) {
                super.setPlaybackProgress(currentPosition, duration);
                timerManager.setRange(currentPosition, duration);
                return this;
            }

            @Override
            public Handler getHandler() {
                return handler;
            }

            @Override
            public MediaCamera getCamera() {
                return mediaCamera;
            }

            @Override
            public MediaPlayer getPlayer() {
                return mediaPlayer;
            }

            @Override
            public MediaSupplier getSupplier() {
                return mediaSupplier;
            }

            @Override
            public RemoteControlHub getRemoteService() {
                return remoteController;
            }

            // The notify methods from here on pass their arguments unchanged to the broadcaster
            // unless noted.
            @Override
            public void notifyAllComplete() {
                notifier.notifyAllComplete();
            }

            @Override
            public void notifyBufferingProgress(int percent) {
                notifier.notifyBufferingProgress(percent);
            }

            @Override
            public void notifyChannelChanged(Media rawMedia, Channel srcChannel,
                                             Channel dstChannel) {
                notifier.notifyChannelChanged(rawMedia, srcChannel, dstChannel);
            }

            @Override
            public void notifyChannelLoaded(Media rawMedia, Channel channel) {
                notifier.notifyChannelLoaded(rawMedia, channel);
            }

            @Override
            public void notifyChannelPrepared(Media rawMedia, Channel channel) {
                notifier.notifyChannelPrepared(rawMedia, channel);
            }

            // The timer is told the media has played before listeners hear of completion, so its
            // state is updated before any listener reacts.
            @Override
            public void notifyComplete(Media media) {
                timerManager.onMediaPlayed(media);
                notifier.notifyComplete(media);
            }

            @Override
            public void notifyDataSourcesLoaded(Media media, DataSources dataSources) {
                notifier.notifyDataSourcesLoaded(media, dataSources);
            }

            @Override
            public void notifyError(Media media, PlayerError error) {
                notifier.notifyError(media, error);
            }

            @Override
            public void notifyIdle(Media media) {
                notifier.notifyIdle(media);
            }

            @Override
            public void notifyLoadingChannel(Media media, Channel channel) {
                notifier.notifyLoadingChannel(media, channel);
            }

            @Override
            public void notifyLoadingDataSources(Media media) {
                notifier.notifyLoadingDataSources(media);
            }

            @Override
            public void notifyPaused(Media media, Barrier cause) {
                notifier.notifyPaused(media, cause);
            }

            @Override
            public void notifyPausing(Media media, Barrier cause) {
                notifier.notifyPausing(media, cause);
            }

            @Override
            public void notifyPlayingMedia(Media media) {
                notifier.notifyPlayingMedia(media);
            }

            @Override
            public void notifyPlayingPatch(Media media) {
                notifier.notifyPlayingPatch(media);
            }

            @Override
            public void notifyPlayingProgress(int currentPosition, int duration) {
                notifier.notifyPlayingProgress(currentPosition, duration);
            }

            @Override
            public void notifyPrepared(Media media) {
                notifier.notifyPrepared(media);
            }

            @Override
            public void notifyPreparing(Media media) {
                notifier.notifyPreparing(media);
            }

            @Override
            public void notifyPreparingChannel(Media media, Channel channel) {
                notifier.notifyPreparingChannel(media, channel);
            }

            @Override
            public void notifyPreparingChannelCancel(Media media, Channel channel) {
                notifier.notifyPreparingChannelCancel(media, channel);
            }

            @Override
            public void notifyPreparingChannelError(Media media, Channel channel,
                                                    PlayerError error) {
                notifier.notifyPreparingChannelError(media, channel, error);
            }

            @Override
            public void notifyResumed(Media media) {
                notifier.notifyResumed(media);
            }

            @Override
            public void notifyResuming(Media media) {
                notifier.notifyResuming(media);
            }

            // The timer preview and the focus flags are refreshed before the broadcast, so a
            // listener that calls hasNext or hasPrev on this event gets values for the new media.
            @Override
            public void notifyScheduled(Media media) {
                timerManager.reloadPreview();
                updateFocusAvailability();
                notifier.notifyScheduled(media);
            }

            @Override
            public void notifyScheduling() {
                notifier.notifyScheduling();
            }

            @Override
            public void notifySettingSource(Media media) {
                notifier.notifySettingSource(media);
            }

            @Override
            public void notifySourceSet(Media media) {
                notifier.notifySourceSet(media);
            }

            @Override
            public void notifyStopped(Media media) {
                notifier.notifyStopped(media);
            }

            @Override
            public void notifyStopping(Media media) {
                notifier.notifyStopping(media);
            }

            @Override
            public void notifyVideoSizeResolved(Media rawMedia, int width, int height) {
                notifier.notifyVideoSizeResolved(rawMedia, width, height);
            }

            @Override
            public Executor getExecutor() {
                return executor;
            }

            // Ignores the media argument and initializes the current camera, which must already
            // have been built by setSource. Any Throwable from init propagates to the calling
            // state.
            @Override
            public void loadMedia(Media media) throws Throwable {
                mediaCamera.init();
            }

            // Called by states with the new media. Because setPendingMedia(null) keeps lastMedia,
            // getCurrentMedia still returns this media afterwards.
            @Override
            public void setSource(Media media) {
                // 记录当前媒体并清空待播放媒体
                setLastMedia(media);
                setCurrentMedia(media);
                setPendingMedia(null);

                // 为当前媒体重建镜头
                createCameraForMedia(media);
            }
        };
    }

    /**
     * Registration runs on the caller's thread and returns the broadcaster's result; it is not
     * queued like the playback commands.
     */
    public boolean registerPlaybackListener(EnvListener listener) {
        return notifier.addEnvChangeListener(listener);
    }

    public boolean registerChannelListener(ChannelListener listener) {
        return notifier.addChannelPreparationListener(listener);
    }

    public boolean registerDataSourceListener(
            PlayerListener listener) {
        return notifier.addPlayerEventListener(listener);
    }

    public boolean registerConfigListener(SizeListener listener) {
        return notifier.addProgressUpdateListener(listener);
    }

    /**
     * The surface is applied later on the handler thread, in queue order with the other commands.
     */
    @Override
    public void bindSurface(Surface surface) {
        sendCommandWithObject(MSG_BIND_SURFACE, surface);
    }

    @Override
    public void clearNotification() {
        sendCommand(MSG_CLEAR_NOTIFICATION);
    }

    @Override
    public void clearTimer() {
        sendCommand(MSG_CLEAR_TIMER);
    }

    /**
     * Runs right away on the caller's thread, not through the handler. It stops the barrier
     * manager and remote hub, releases the player and drops all broadcaster listeners.
     */
    public void release() {
        barrierManager.release();
        remoteController.stop();

        if (mediaPlayer != null) {
            mediaPlayer.release();
        }

        notifier.clearAllListeners();

    }

    @Override
    public List<Barrier> getBarriers() {
        return barrierManager.getBarriers();
    }

    @Override
    public int getBufferingProgress() {
        return context.getBufferingProgress();
    }

    @Override
    public Configuration getConfiguration() {
        return configuration;
    }

    @Override
    public Channel getCurrentChannel() {
        return context.getChannel();
    }

    /**
     * Prefers the pending media and falls back to lastMedia. Right after setSource(A) the pending
     * slot is null, so this wraps A. After setPendingMedia(B) it wraps B.
     */
    @Override
    public MediaWrapper getCurrentMedia() {
        Media ret = context.getPendingMedia();
        return new MediaWrapper(ret == null ? lastMedia : ret);
    }

    @Override
    public Timer getCurrentTimer() {
        return timerManager.getEffectiveTimer();
    }

    @Override
    public DataSources getDataSources() {
        return context.getDataSources();
    }

    @Override
    public Env getEnv() {
        return env;
    }

    @Override
    public int getInitPosition() {
        return context.getInitPosition();
    }

    @Override
    public PlayerState getPlayerState() {
        return context.getPlayerState();
    }

    @Override
    public int getPlayingDuration() {
        // Progress arrays hold the position at index 0 and the duration at index 1, the same
        // layout the handler fills from arg1 and arg2.
        return context.getPlaybackProgress()[1];
    }

    @Override
    public int getPlayingPosition() {
        return context.getPlaybackProgress()[0];
    }

    /**
     * Collects values from the other getters and the barrier manager's pause cause into one
     * Snapshot, read on the caller's thread.
     */
    @Override
    public Snapshot getSnapshot() {
        Snapshot.Builder builder = Snapshot.builder();
        builder.setIndex(getBufferingProgress());
        builder.setRepeatCount(getPlayingDuration());
        builder.setVolume(getPlayingPosition());
        builder.setPlayerState(getPlayerState());
        builder.setMedia(getCurrentMedia().getMedia());
        builder.setTimer(getCurrentTimer());
        builder.setPlayMode(getConfiguration().getPlayMode());
        builder.setBarrier(barrierManager.getPauseCause());
        return builder.build();
    }

    /**
     * Unlike getCurrentMedia, this returns the context's current media with no fallback, so the
     * wrapped value may be null.
     */
    @Override
    public MediaWrapper getSource() {
        return new MediaWrapper(context.getCurrentMedia());
    }

    /**
     * Returns the cached flag from updateFocusAvailability rather than asking the camera, so it is
     * safe to call before any camera exists.
     */
    @Override
    public boolean hasNext() {
        return forwardAvailable;
    }

    @Override
    public boolean hasPrev() {
        return backwardAvailable;
    }

    public boolean unregisterPlaybackListener(EnvListener listener) {
        return notifier.removeEnvChangeListener(listener);
    }

    public boolean unregisterChannelListener(ChannelListener listener) {
        return notifier.removeChannelPreparationListener(listener);
    }

    public boolean unregisterDataSourceListener(
            PlayerListener listener) {
        return notifier.removePlayerEventListener(listener);
    }

    @Override
    public void loadChannel(Channel channel) {
        sendCommandWithObject(MSG_LOAD_CHANNEL, channel);
    }

    @Override
    public void loadDataSources() {
        sendCommand(MSG_LOAD_DATASOURCES);
    }

    public boolean unregisterConfigListener(SizeListener listener) {
        return notifier.removeProgressUpdateListener(listener);
    }

    /**
     * Goes through the same queue as a client pause, with false as the argument.
     */
    @Override
    public void onTimerReach(Timer timer) {
        pause(false);
    }

    @Override
    public void pause(boolean paused) {
        // The boolean is boxed into obj and unboxed by the handler before it reaches the state.
        sendCommandWithObject(MSG_PAUSE, paused);
    }

    @Override
    public void play() {
        sendCommand(MSG_PLAY);
    }

    @Override
    public void putBarrier(Barrier cause) {
        sendCommandWithObject(MSG_PUT_BARRIER, cause);
    }

    @Override
    public void putEnv(String key, String value) {
        // Key and value travel as a two-element array. The handler casts the value to Serializable
        // and ignores the pair when the key is empty or the value null.
        sendCommandWithObject(MSG_PUT_ENV, new Object[] {key, value});
    }

    @Override
    public boolean registerActionAvailabilityListener(IActionAvailabilityListener listener)
            throws RemoteException {
        // A null listener is refused with false before anything else runs.
        if (listener == null) {
            return false;
        }

        // The camera is read once into a local, and the new listener gets the current backward and
        // then forward availability before it is added. Without a camera both are reported as
        // false.
        MediaCamera camera = mediaCamera;
        listener.onBackwardAvailabilityChanged(camera == null ? false : camera.canFocusBackward());
        listener.onForwardAvailabilityChanged(camera == null ? false : camera.canFocusForward());

        return notifier.registerActionAvailabilityListener(listener);
    }

    @Override
    public boolean registerConfigurationListener(IConfigurationListener listener) {
        return notifier.registerConfigurationListener(listener);
    }

    @Override
    public boolean registerEnvListener(IEnvListener listener) {
        return notifier.registerEnvListener(listener);
    }

    @Override
    public boolean registerMediaCacheListener(IMediaCacheListener listener) {
        return notifier.registerMediaCacheListener(listener);
    }

    @Override
    public boolean registerPlayerChannelListener(IPlayerChannelListener listener) {
        return notifier.registerPlayerChannelListener(listener);
    }

    @Override
    public boolean registerPlayerStateListener(IPlayerStateListener listener) {
        return notifier.registerPlayerStateListener(listener);
    }

    @Override
    public boolean registerProgressListener(IProgressListener listener) {
        return notifier.registerProgressListener(listener);
    }

    /**
     * Timer listeners are kept by the timer manager, not the broadcaster.
     */
    @Override
    public boolean registerTimerListener(ITimerListener listener) {
        return timerManager.registerListener(listener);
    }

    @Override
    public void removeBarrier(String cause) {
        sendCommandWithObject(MSG_REMOVE_BARRIER, cause);
    }

    @Override
    public void removeEnv(String key) {
        sendCommandWithObject(MSG_REMOVE_ENV, key);
    }

    @Override
    public void resume() {
        sendCommand(MSG_RESUME);
    }

    @Override
    public void retry() {
        sendCommand(MSG_RETRY);
    }

    @Override
    public void schedule(SchedulingType type) {
        sendCommandWithObject(MSG_SCHEDULE_MEDIA, type);
    }

    @Override
    public void seekTo(int position) {
        // The position travels in arg1 and is passed unchanged to the state's seekTo.
        sendCommandWithArg(MSG_SEEK_TO_POSITION, position);
    }

    /**
     * Links to the client's binder so that this process kills itself when that binder dies. Any
     * exception, including the NullPointerException from a null binder, is only logged.
     */
    @Override
    public void setAliveBinder(final IBinder binder) {
        Log.w("PlayerManager", "setAliveBinder()" + binder);
        try {
            binder.linkToDeath(new IBinder.DeathRecipient() {
                @Override
                public void binderDied() {
                    Log.w("PlayerManager", "setAliveBinder() binderDied..." + String.valueOf(binder));
                    ProcessUtils.killProcess(android.os.Process.myPid());
                }
            }, 0);
        } catch (Exception e) {
            Log.w("PlayerManager", "setAliveBinder()", e);
        }
    }

    @Override
    public void setConfiguration(Configuration configuration) {
        // Drops any earlier configuration that is still queued, so only the newest is applied. For
        // example, three quick calls before the handler runs lead to a single applyConfiguration
        // with the third.
        removePendingMessages(MSG_SET_CONFIGURATION);
        sendCommandWithObject(MSG_SET_CONFIGURATION, configuration);
    }

    @Override
    public void setEnv(Env env) {
        sendCommandWithObject(MSG_SET_ENV, env);
    }

    @Override
    public void setSource(MediaWrapper media, int seekTo) {
        // The wrapper is unwrapped here, and the seek position is boxed alongside the media in a
        // two-element array.
        sendCommandWithObject(MSG_SET_SOURCE, new Object[] {media.getMedia(), seekTo});
    }

    @Override
    public void setTimer(Timer timer) {
        sendCommandWithObject(MSG_SET_TIMER, timer);
    }

    @Override
    public void stop() {
        sendCommand(MSG_STOP);
    }

    @Override
    public void switchChannel(Channel channel) {
        sendCommandWithObject(MSG_SWITCH_CHANNEL, channel);
    }

    @Override
    public boolean unregisterActionAvailabilityListener(IActionAvailabilityListener listener) {
        return notifier.unregisterActionAvailabilityListener(listener);
    }

    @Override
    public boolean unregisterConfigurationListener(IConfigurationListener listener) {
        return notifier.unregisterConfigurationListener(listener);
    }

    @Override
    public boolean unregisterEnvListener(IEnvListener listener) {
        return notifier.unregisterEnvListener(listener);
    }

    @Override
    public boolean unregisterMediaCacheListener(IMediaCacheListener listener) {
        return notifier.unregisterMediaCacheListener(listener);
    }

    @Override
    public boolean unregisterPlayerChannelListener(IPlayerChannelListener listener) {
        return notifier.unregisterPlayerChannelListener(listener);
    }

    @Override
    public boolean unregisterPlayerStateListener(IPlayerStateListener listener) {
        return notifier.unregisterPlayerStateListener(listener);
    }

    @Override
    public boolean unregisterProgressListener(IProgressListener listener) {
        return notifier.unregisterProgressListener(listener);
    }

    @Override
    public boolean unregisterTimerListener(ITimerListener listener) {
        return timerManager.unregisterListener(listener);
    }

    /**
     * Handles every message on the builder's looper. Playback commands go to whichever State the
     * context holds when the message is handled, so their effect depends on that state.
     */
    private class MessageHandler extends Handler {

        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case MSG_SET_SOURCE: {
                    Object[] objects = (Object[]) msg.obj;
                    Media media = (Media) objects[0];
                    int initPosition = (int) objects[1];
                    // The state gets the source before the initial position is stored.
                    context.getState().setSource(media);
                    context.setInitPosition(initPosition);
                    break;
                }
                case MSG_LOAD_DATASOURCES: {
                    context.getState().loadDataSources();
                    break;
                }
                case MSG_LOAD_CHANNEL: {
                    context.getState().loadChannel((Channel) msg.obj);
                    break;
                }
                case MSG_SCHEDULE_MEDIA: {
                    context.getState().schedule((SchedulingType) msg.obj);
                    break;
                }
                case MSG_SEEK_TO_POSITION: {
                    context.getState().seekTo(msg.arg1);
                    break;
                }
                case MSG_SWITCH_CHANNEL: {
                    context.getState().switchChannel((Channel) msg.obj);
                    break;
                }
                case MSG_PLAY: {
                    context.getState().play();
                    break;
                }
                case MSG_PAUSE: {
                    context.getState().pause((boolean) msg.obj);
                    break;
                }
                case MSG_STOP: {
                    context.getState().stop();
                    break;
                }
                case MSG_RESUME: {
                    context.getState().resume();
                    break;
                }
                case MSG_BIND_SURFACE: {
                    setSurface((Surface) msg.obj);
                    break;
                }
                case MSG_PUT_ENV: {
                    Object[] pair = (Object[]) msg.obj;
                    String key = (String) pair[0];
                    Serializable value = (Serializable) pair[1];
                    if (!TextUtils.isEmpty(key) && value != null) {
                        Object oldValue = env.getProperty(key);
                        // Equal values are skipped, so putting the same value twice broadcasts
                        // once. A change broadcasts the key with the whole env.
                        if (!value.equals(oldValue)) {
                            env.setProperty(key, value);
                            notifier.broadcastEnvChanged(key, env);
                        }
                    }
                    break;
                }
                case MSG_REMOVE_ENV: {
                    String key = (String) msg.obj;
                    // An empty key ends handling at once. Returning here has the same effect as
                    // break, since nothing follows the switch.
                    if (TextUtils.isEmpty(key)) {
                        return;
                    }
                    // Only a key that exists triggers removal and a broadcast.
                    if (env.getProperty(key) != null) {
                        env.removeProperty(key);
                        notifier.broadcastEnvChanged((String) msg.obj, env);
                    }
                    break;
                }
                case MSG_SET_ENV: {
                    // The local shadows the field, which is why the assignment below qualifies it.
                    // A null env is replaced by an empty one, and the broadcast's null key marks a
                    // whole-env replacement.
                    Env env = (Env) msg.obj;
                    if (env == null) {
                        env = new Env();
                    }
                    PlayerManager.this.env = env;
                    notifier.broadcastEnvChanged(null, PlayerManager.this.env);
                    break;
                }
                case MSG_RETRY: {
                    context.getState().retry();
                    break;
                }
                case MSG_SET_CONFIGURATION: {
                    applyConfiguration((Configuration) msg.obj);
                    break;
                }
                case MSG_SET_TIMER: {
                    applyTimer((Timer) msg.obj);
                    break;
                }
                case MSG_CLEAR_TIMER: {
                    clearTimerLocal();
                    break;
                }
                case MSG_CLEAR_NOTIFICATION: {
                    remoteController.releaseHeadset();
                    break;
                }
                case MSG_PUT_BARRIER: {
                    barrierManager.addBarrier((Barrier) msg.obj);
                    break;
                }
                case MSG_REMOVE_BARRIER: {
                    barrierManager.removeBarrier((String) msg.obj);
                    break;
                }
                // inner engine
                case MSG_STARTED: {
                    // A start from the player is reported to the state as EVENT_RESUMED, the same
                    // event as an actual resume.
                    context.getState().postEvent(State.EVENT_RESUMED);
                    break;
                }
                case MSG_RESUMED: {
                    context.getState().postEvent(State.EVENT_RESUMED);
                    break;
                }
                case MSG_PLAY_PROGRESS: {
                    // The same array instance is reused for every progress event. It is written
                    // only on this thread, and the state receives the current values.
                    progress[0] = msg.arg1;
                    progress[1] = msg.arg2;
                    context.getState().postEventWithData(State.EVENT_PLAYING_PROGRESS, progress);
                    break;
                }
                case MSG_PAUSED: {
                    context.getState().postEvent(State.EVENT_PAUSED);
                    break;
                }
                case MSG_STOPPED: {
                    context.getState().postEvent(State.EVENT_STOPPED);
                    break;
                }
                case MSG_PLAY_ERROR: {
                    // The throwable from onError is passed on as the event data.
                    context.getState().postEventWithData(State.EVENT_ERROR, msg.obj);
                    break;
                }
                case MSG_PLAY_COMPLETE: {
                    context.getState().postEvent(State.EVENT_COMPLETE);
                    break;
                }
                case MSG_RESOLVE_VIDEO_SIZE: {
                    // Video size is sent straight to listeners without involving the state.
                    notifyVideoSize(msg.arg1, msg.arg2);
                    break;
                }
                case MSG_BUFFERING_START: {
                    // Buffering start and stop reach the state as EVENT_PREPARING and
                    // EVENT_PREPARED.
                    context.getState().postEvent(State.EVENT_PREPARING);
                    break;
                }
                case MSG_BUFFERING_STOP: {
                    context.getState().postEvent(State.EVENT_PREPARED);
                    break;
                }
                case MSG_BUFFERING_PROGRESS: {
                    // The percentage in arg1 is boxed to an Integer for postEventWithData.
                    context.getState().postEventWithData(State.EVENT_BUFFERING_PROGRESS, msg.arg1);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Collects construction parameters. keepAlive and autoPlay default to true, and executor and
     * dataSourceTransformer may stay null.
     */
    public final static class Builder {

        private MediaSupplier mediaSupplier;
        private MediaPlayer mediaPlayer;
        private PolicyCenter policyCenter;
        private DataSourceTransformer dataSourceTransformer;
        private ExecutorService executor;
        private Looper looper;
        private boolean keepAlive = true;
        public  boolean autoPlay = true;

        private Builder() {

        }

        public Builder autoPlay(boolean autoPlay) {
            this.autoPlay = autoPlay;
            return this;
        }

        public Builder dataSourceTransformer(DataSourceTransformer dataSourceTransformer) {
            this.dataSourceTransformer = dataSourceTransformer;
            return this;
        }

        public Builder mediaPlayer(MediaPlayer mediaPlayer) {
            this.mediaPlayer = mediaPlayer;
            return this;
        }

        public Builder mediaSupplier(MediaSupplier mediaSupplier) {
            this.mediaSupplier = mediaSupplier;
            return this;
        }

        public Builder keepAlive(boolean keepAlive) {
            this.keepAlive = keepAlive;
            return this;
        }

        public Builder policyCenter(PolicyCenter policyCenter) {
            this.policyCenter = policyCenter;
            return this;
        }

        public Builder looper(Looper looper) {
            this.looper = looper;
            return this;
        }

        public PlayerManager build() {
            // The supplier, player, policy center and looper are checked for null before the
            // constructor, which uses the player and looper at once.
            Checks.checkNotNull(mediaSupplier, mediaPlayer, policyCenter, looper);
            return new PlayerManager(this);
        }

    }

}
