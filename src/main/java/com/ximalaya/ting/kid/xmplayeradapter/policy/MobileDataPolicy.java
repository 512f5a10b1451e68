/*
 * Drives the load chain for the player and blocks playback on mobile data unless it is allowed.
 * The chain runs: source set, schedule, load data sources, resolve and load a channel, play, and
 * schedule the next media on completion. Network changes from NetworkMonitor are posted to the
 * work looper and applied there. Env flags switch the permission on or off. After each change,
 * updateMobileDataBarrier either removes both barrier types or puts one back. Errors are handled
 * by skipping, moving on or retrying, with separate counters. Picture-book tryouts are paused once
 * progress reaches the tryout length. onStart must run for any of the listeners to be attached.
 */
package com.ximalaya.ting.kid.xmplayeradapter.policy;

import android.app.Application;
import android.os.Handler;

import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.baseutils.ToastUtils;
import com.ximalaya.ting.kid.baseutils.network.NetworkMonitor;
import com.ximalaya.ting.kid.baseutils.network.NetworkStatus;
import com.ximalaya.ting.kid.domain.model.account.Account;
import com.ximalaya.ting.kid.domain.service.ServiceLocator;
import com.ximalaya.ting.kid.playerservice.context.PlayingController;
import com.ximalaya.ting.kid.playerservice.context.PolicyCenter;
import com.ximalaya.ting.kid.playerservice.internal.PlayerGlobals;
import com.ximalaya.ting.kid.playerservice.listener.EnvListener;
import com.ximalaya.ting.kid.playerservice.listener.SizeListener;
import com.ximalaya.ting.kid.playerservice.model.Barrier;
import com.ximalaya.ting.kid.playerservice.model.Channel;
import com.ximalaya.ting.kid.playerservice.model.DataSources;
import com.ximalaya.ting.kid.playerservice.model.Env;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.PlayerError;
import com.ximalaya.ting.kid.playerservice.model.PlayerState;
import com.ximalaya.ting.kid.playerservice.model.SchedulingType;
import com.ximalaya.ting.kid.playerservice.model.config.Configuration;
import com.ximalaya.ting.kid.playerservice.model.config.PlayMode;
import com.ximalaya.ting.kid.playerservice.model.config.ProgressUnit;
import com.ximalaya.ting.kid.xmplayeradapter.ConcreteTrack;
import com.ximalaya.ting.kid.xmplayeradapter.R;
import com.ximalaya.ting.kid.xmplayeradapter.exception.AbortException;
import com.ximalaya.ting.kid.xmplayeradapter.exception.RetryableException;
import com.ximalaya.ting.kid.xmplayeradapter.exception.SkippableException;
import com.ximalaya.ting.kid.xmplayeradapter.exception.SourceException;
import com.ximalaya.ting.kid.xmplayeradapter.media.PictureBookMedia;
import com.ximalaya.ting.kid.xmplayeradapter.convert.PlaybackHelper;
import com.ximalaya.ting.kid.xmplayeradapter.convert.RetryPolicy;

import java.util.Objects;

public class MobileDataPolicy extends PlayingController {

    private static final String TAG = "c";

    private ServiceLocator accountService;
    private PolicyCenter policyCenter;

    private Application application;
    private NetworkMonitor networkMonitor;
    private Handler handler;

    /**
     * The media that the mobile-data check looks at. It is set in onSettingSource2 and
     * onScheduled2 and cleared in onScheduling2. Between scheduling and scheduled it is null, and
     * the check passes.
     */
    private Media media;

    /**
     * scheduleCount caps skip chains and is reset in onSourceSet2. retryCount caps retries and is
     * reset in onComplete2 and when onScheduled2 gets another media.
     */
    private int scheduleCount = 0;
    private int retryCount = 0;
    /**
     * Set from the env flag "flg.mobile_data_granted". Only the exact value "yes" makes it true;
     * any other value, or none, makes it false.
     */
    private boolean mobileDataAllowed = false;
    private boolean mobileDataAllowedCourse = false;
    /**
     * Makes the free-flow toast show once per mobile session. It is reset whenever the network is
     * not mobile.
     */
    private boolean freeFlowTipShown = false;
    /**
     * Starts as NONE, so until the monitor reports a network the check passes.
     */
    private NetworkStatus networkState = new NetworkStatus(NetworkStatus.NetworkType.NONE);

    /**
     * The two keys are handled independently. In each case the flag is updated and the barrier
     * recomputed before resume, so a barrier that the new permission lifts is removed first. For
     * example, granting the course flag while a non-course track plays on mobile data leaves that
     * track's barrier in place, but resume is still called.
     */
    private EnvListener envListener = new EnvListener() {
        @Override
        public void onEnvChanged(String key, Env env) {
            if ("flg.mobile_data_granted".equals(key)) {
                mobileDataAllowed =
                        "yes".equals(env.getStringProperty(key));
                Logger2.debug(TAG, "allowMobilePlaying: " + mobileDataAllowed);
                updateMobileDataBarrier();
                if (mobileDataAllowed) {
                    playerHandle.resume();
                }
            }

            if ("flg.mobile_data_granted_course".equals(key)) {
                mobileDataAllowedCourse =
                        "yes".equals(env.getStringProperty(key));
                updateMobileDataBarrier();
                if (mobileDataAllowedCourse) {
                    playerHandle.resume();
                }
            }
        }

    };

    /**
     * despSize is compared to the tryout length. For example, with a tryout length of 5, a
     * despSize of 5 or more shows the toast and pauses. Every later progress event at or past that
     * length does both again.
     */
    private SizeListener progressListener = new SizeListener() {
        @Override
        public void onSizeChanged(int despSize, int size) {
            Media media = playerHandle.getCurrentMedia();
            if (media != null && media instanceof PictureBookMedia) {
                if (((PictureBookMedia) media).getPictureBook().getTryoutLength() <= despSize) {
                    ToastUtils.showLongToastById(application, R.string.tryout_complete);
                    playerHandle.pause();
                }
            }
        }

    };

    public MobileDataPolicy(Application application,
                            ServiceLocator accountService,
                            PolicyCenter policyCenter) {
        this.application = application;
        this.accountService = accountService;
        this.policyCenter = policyCenter;

        networkMonitor = NetworkMonitor.getInstance(application);
        // Uses the work looper held by PlayerGlobals, the same one XPlayerAdapter gives the player
        // manager. Network changes are therefore applied on the player's thread.
        handler = new Handler(PlayerGlobals.getWorkLooper());
    }

    /**
     * The monitor callback only posts the status, and the state change happens on the handler's
     * looper.
     */
    private NetworkMonitor.NetworkListener networkListener =
            (networkStatus) -> postNetworkState(networkStatus);

    /**
     * Requires a Unicom free-flow account. Given that, it is true on mobile data with operator
     * UNICOM, or with no network. WiFi, or mobile data on another operator, gives false.
     */
    private boolean isFreeFlowAllowed() {
        if (!isUnicomFreeFlowAccount()) {
            return false;
        }
        return (networkState.isMobile()
                && networkState.operator == NetworkStatus.Operator.UNICOM)
                || networkState.isNone();
    }

    private boolean isUnicomFreeFlowAccount() {
        Account account = accountService.getAccountService().getCurrentAccount();
        return account != null && account.isUnicomFreeFlowAccount();
    }

    private void dispatchNetworkState(NetworkStatus networkStatus) {
        applyNetworkState(networkStatus);
    }

    private void postNetworkState(NetworkStatus networkStatus) {
        handler.post(() -> dispatchNetworkState(networkStatus));
    }

    /**
     * Stores the new status and then recomputes the barrier. Moving to WiFi therefore removes the
     * barriers at once, and moving to mobile data can add one.
     */
    private void applyNetworkState(NetworkStatus networkStatus) {
        networkState = networkStatus;
        if (!networkStatus.isMobile()) {
            freeFlowTipShown = false;
        }
        updateMobileDataBarrier();
    }

    /**
     * @return 是否允许当前数据源播放
     */
    private boolean checkMobileDataAllowed() {
        if (media == null) {
            return true;
        }

        Logger2.debug(TAG, "media:" + media);
        if (media instanceof ConcreteTrack) {
            //wifi 及无网络 不判断
            if (networkState.type == NetworkStatus.NetworkType.WIFI
                    || networkState.type == NetworkStatus.NetworkType.NONE
                    ||
                    //- 非课程
                    ((ConcreteTrack) media).getSource() != 7 && mobileDataAllowed
                    ||
                    //- 课程
                    ((ConcreteTrack) media).getSource() == 7
                            && mobileDataAllowedCourse
                    ||
                    isFreeFlowAllowed()
                    ||
                    //已下载
                    ((ConcreteTrack) media).isDownloaded()) {
                Logger2.debug(TAG, "mobile data check pass.");
                playerHandle.removeBarrier("BARRIER_MOBILE_DATA");
                playerHandle.removeBarrier("BARRIER_MOBILE_DATA_COURSE");
                return true;
            }
        } else {
            // Media that are not ConcreteTrack ignore both the course flag and the downloaded
            // state; only the general grant counts for them.
            if (networkState.type == NetworkStatus.NetworkType.WIFI
                    || networkState.type == NetworkStatus.NetworkType.NONE
                    || mobileDataAllowed
                    || isFreeFlowAllowed()) {
                Logger2.debug(TAG, "mobile data check pass2.");
                playerHandle.removeBarrier("BARRIER_MOBILE_DATA");
                playerHandle.removeBarrier("BARRIER_MOBILE_DATA_COURSE");
                return true;
            }
        }
        return false;
    }


    /**
     * Shows the toast at most once until the network leaves mobile data.
     */
    private void notifyFreeFlowTip() {
        if (!freeFlowTipShown && isFreeFlowAllowed()) {
            ToastUtils.showLongToastById(application, R.string.tips_in_free_flow);
            freeFlowTipShown = true;
        }
    }

    /**
     * Runs only when the check failed, so exactly one barrier type is put. A course track gets
     * BARRIER_MOBILE_DATA_COURSE, and anything else, including null media, gets
     * BARRIER_MOBILE_DATA. The barrier cannot be broken, resumes on break, and has a resume TTL of
     * 30.
     */
    private void updateMobileDataBarrier() {
        if (checkMobileDataAllowed()) {
            return;
        }

        Barrier.Builder builder = Barrier.builder();
        builder.setType(
                media instanceof ConcreteTrack
                        && ((ConcreteTrack) media).getSource() == 7
                        ? "BARRIER_MOBILE_DATA_COURSE"
                        : "BARRIER_MOBILE_DATA");
        builder.setResumeOnBreak(true);
        builder.setResumeTtl(30);
        builder.setBreakable(false);
        playerHandle.putBarrier(builder.build());
    }

    @Override
    protected void onChannelLoaded2(Media media, Channel channel) {
        playerHandle.play();
    }

    /**
     * A completion resets the retry budget. Picture-book media and null media do not advance to
     * the next item.
     */
    @Override
    public void onComplete2(Media media) {
        retryCount = 0;
        if (media != null && !(media instanceof PictureBookMedia)) {
            playerHandle.schedule(SchedulingType.NEXT);
        }
    }

    @Override
    protected void onDataSourcesLoaded2(Media media, DataSources dataSources) {
        playerHandle.loadChannel(policyCenter.resolve(dataSources));
    }

    /**
     * Each branch matches on the error's throwable class. A skippable error increments
     * scheduleCount only when shouldLoadNext is true, because && short-circuits. Starting from 0,
     * the 30th consecutive skip gives ++scheduleCount == 30, so at most 29 skips happen per
     * source. Abort and source errors advance without a cap. A retryable error retries while
     * retryCount is below 3, so there are three retries. Any other error does nothing.
     */
    @Override
    protected void onError3(Media media, PlayerError error) {
        if (error.getThrowable() instanceof SkippableException) {
            if (PlaybackHelper.shouldLoadNext(playerHandle) && ++scheduleCount < 30) {
                playerHandle.schedule(SchedulingType.NEXT);
            }
        } else if (error.getThrowable() instanceof AbortException
                || error.getThrowable() instanceof SourceException){
            if (PlaybackHelper.shouldLoadNext(playerHandle)) {
                playerHandle.schedule(SchedulingType.NEXT);
            }
        } else if (error.getThrowable() instanceof RetryableException) {
            if (retryCount < 3) {
                retryCount++;
                playerHandle.retry();
            }
        }
    }

    /**
     * Re-checks whenever playback starts. Media that began before the network turned mobile is
     * blocked at that point.
     */
    @Override
    protected void onPlayerStateChanged3(PlayerState playerState) {
        if (playerState.isPlaying()) {
            updateMobileDataBarrier();
        }
    }

    /**
     * RetryPolicy is a shared singleton. Retries are on while real media plays and off while a
     * patch plays, and each call overwrites the last.
     */
    @Override
    protected void onPlayingMedia2(Media media) {
        RetryPolicy.getInstance().setRetryEnabled(true);
        notifyFreeFlowTip();
    }

    @Override
    protected void onPlayingPatch2(Media media) {
        RetryPolicy.getInstance().setRetryEnabled(false);
        notifyFreeFlowTip();
    }

    @Override
    protected void onScheduled2(Media media) {
        // Stored before loading, so the barrier check for this media applies from the data-source
        // stage on.
        // A retry schedules the same media again and keeps its count.
        if (!Objects.equals(this.media, media)) {
            retryCount = 0;
        }
        this.media = media;
        playerHandle.loadDataSources();
    }

    /**
     * Clearing the media makes any network change during scheduling pass the check, and that
     * removes the barriers.
     */
    @Override
    protected void onScheduling2() {
        media = null;
    }

    /**
     * A fresh Configuration is built on every source change. Picture books get play mode 0,
     * millisecond progress and speed 1.0. Other media keep the current play mode and get second
     * progress. Only a non-course ConcreteTrack keeps the current speed; course tracks and other
     * media reset to 1.0. The network policy is always carried over.
     */
    @Override
    protected void onSettingSource2(Media source) {

        Configuration configuration = new Configuration();
        Configuration currentConfiguration = playerHandle.getConfiguration();

        if (source instanceof PictureBookMedia) {
            configuration.setPlayMode(new PlayMode(0));
            configuration.setProgressUnit(ProgressUnit.MILLISECOND);
            configuration.setNetworkPolicy(currentConfiguration.getNetworkPolicy());
            configuration.setSpeed(1.0F);
        } else {
            configuration.setPlayMode(currentConfiguration.getPlayMode());
            configuration.setProgressUnit(ProgressUnit.SECOND);
            configuration.setNetworkPolicy(currentConfiguration.getNetworkPolicy());
            configuration.setSpeed(
                    source instanceof ConcreteTrack
                            && ((ConcreteTrack) source).getSource() != 7
                            ? currentConfiguration.getSpeed()
                            : 1.0F);
        }

        playerHandle.setConfiguration(configuration);

        this.media = source;

        // Both barriers are cleared so that a barrier left by the previous source does not block
        // the new one before it is checked again.
        playerHandle.removeBarrier("BARRIER_MOBILE_DATA");
        playerHandle.removeBarrier("BARRIER_MOBILE_DATA_COURSE");
    }

    /**
     * Resetting scheduleCount here makes the skip cap count per source. A picture book schedules
     * its first item only when its id is a trial id; any other media always schedules.
     */
    @Override
    protected void onSourceSet2(Media media) {
        scheduleCount = 0;

        Logger2.debug(TAG, "onSourceSet: " + media);
        if (media instanceof PictureBookMedia) {
            PictureBookMedia.Id mediaId = (PictureBookMedia.Id) media.getMediaId();
            if (mediaId.isTrial()) {
                playerHandle.schedule(SchedulingType.NEXT);
            }
        } else {
            Logger2.debug(TAG, "on none PictureBookMedia set!");
            playerHandle.schedule(SchedulingType.NEXT);
        }
    }

    /**
     * Registers the env and progress listeners and starts the network monitor. Without this call,
     * flag changes, tryout limits and network changes have no effect.
     */
    @Override
    protected void onStart() {
        playerHandle.addEnvListener(envListener);
        playerHandle.addProgressListener(progressListener);
        networkMonitor.start();
        networkMonitor.addListener(networkListener);
    }

    @Override
    protected void onStop() {
        networkMonitor.removeListener(networkListener);
        networkMonitor.stop();
    }

}
