/*
 * Watches the player and the account to keep playing info current, gate playback over mobile data
 * and show error tips. The constructor subscribes to player handle creation. When a handle
 * arrives, state and progress listeners are attached and the mobile-data flag is written into the
 * handle's environment. start must be called separately to start the info manager and subscribe to
 * config and account changes. An Interactor shows toasts and the mobile-data dialog, and those
 * prompts are skipped while none is set.
 */
package com.ximalaya.ting.kid.service.play;

import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.domain.exception.ResourceException;
import com.ximalaya.ting.kid.domain.exception.parse.ParserException;
import com.ximalaya.ting.kid.domain.service.AccountService;
import com.ximalaya.ting.kid.domain.service.listener.AccountChangeListener;
import com.ximalaya.ting.kid.playerservice.PlayerHandle;
import com.ximalaya.ting.kid.playerservice.PlayerHelper;
import com.ximalaya.ting.kid.playerservice.listener.PlayerListener;
import com.ximalaya.ting.kid.playerservice.listener.SizeListener;
import com.ximalaya.ting.kid.playerservice.model.Barrier;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.PlayerError;
import com.ximalaya.ting.kid.playerservice.model.PlayerState;
import com.ximalaya.ting.kid.service.ConfigService;
import com.ximalaya.ting.kid.service.notify.TipsWindowManager;
import com.ximalaya.ting.kid.xmplayeradapter.ConcreteTrack;
import com.ximalaya.ting.kid.xmplayeradapter.convert.PlaybackHelper;
import com.ximalaya.ting.kid.xmplayeradapter.exception.AbortException;
import com.ximalaya.ting.kid.xmplayeradapter.exception.DecodeException;
import com.ximalaya.ting.kid.xmplayeradapter.exception.NetworkException;
import com.ximalaya.ting.kid.xmplayeradapter.exception.RetryableException;
import com.ximalaya.ting.kid.xmplayeradapter.exception.SkippableException;
import com.ximalaya.ting.kid.xmplayeradapter.exception.SourceException;
import com.ximalaya.ting.kid.xmplayeradapter.exception.UnsupportedFormatException;
import com.ximalaya.ting.kid.xmplayeradapter.media.PictureBookMedia;
import com.miroria.pad.tingkid.R;

public class PlayingMonitor {

    private static final String TAG = "PlayingMonitor";
    private PlayingInfoManager playingInfoManager;
    private ConfigService configService;
    private TingApplication app;
    private PlayerHandle playerHandle;
    private Interactor interactor;
    private AccountService accountService;
    /**
     * Raised and lowered by callers; while it is non-zero, a mobile-data barrier on picture book
     * media does not open the dialog.
     */
    private int activeCount = 0;
    /**
     * The effective grant pushed to the player; a session grant can make it true while the stored
     * config value is still false.
     */
    private boolean mobileDataGranted;

    public PlayingMonitor(
            TingApplication app,
            PlayingInfoManager playingInfoManager) {
        this.app = app;
        configService = this.app.getConfigService();
        this.playingInfoManager = playingInfoManager;
        this.app.getPlayerHelper().addListener(handleCreatedListener);
        accountService = app.getServiceManager().getAccountService();
        // Both flags start from the stored config setting.
        mobileDataGranted = configMobileDataGranted = configService.isAllowMobileData();
    }

    private AccountChangeListener accountListener = new AccountChangeListener() {
        @Override
        public void onAccountStateChanged() {
        }

        @Override
        public void onAccountChanged() {
            synchronized (PlayingMonitor.this) {
                PlayingInfo playingInfo = app.getPlayingInfoRepository();
                if (playingInfo.getTrack() instanceof ConcreteTrack) {
                    ConcreteTrack ct = playingInfo.getTrack();
                    // Pauses only when a VIP (type 1) track that is not a free sample is active and
                    // the current account is absent or not VIP.
                    if (ct != null && ct.isTypeOne()
                            && !ct.isSample()
                            && playingInfo.isActive()) {
                        if (accountService.getCurrentAccount() == null
                                || !accountService.getCurrentAccount().isVip()) {
                            // The handle stays null until the first handle-created callback, so no
                            // pause can happen before then.
                            if (playerHandle != null) {
                                playerHandle.pause();
                            }
                        }
                    }
                }
            }
        }
    };

    private PlayerHelper.OnPlayerHandleCreatedListener handleCreatedListener = new PlayerHelper.OnPlayerHandleCreatedListener() {
        @Override
        public void onPlayerHandleCreated(PlayerHandle playerHandle) {
            PlayingMonitor.this.playerHandle = playerHandle;
            PlayingMonitor.this.playerHandle.addPlayerStateListener(playerStateListener);
            PlayingMonitor.this.playerHandle.addProgressListener(new SizeListener() {
                @Override
                public void onSizeChanged(int progress, int buffer) {
                    // Play count follows progress only while the scheduled media is a concrete
                    // track.
                    if (trackScheduled) {
                        playingInfoManager.setPlayCount(progress);
                    }
                }
            });
            // The current grant is written as "yes" or "no" so a handle created after a grant
            // already carries it.
            PlayingMonitor.this.playerHandle.putEnv("flg.mobile_data_granted", mobileDataGranted ? "yes" : "no");
            // If a concrete track is already loaded when the handle appears, playing info is
            // filled at once instead of waiting for the next state change.
            Media source = PlayingMonitor.this.playerHandle.getCurrentMedia();
            if (source != null && source instanceof ConcreteTrack) {
                playingInfoManager.updatePlayingInfo(
                        (ConcreteTrack) source,
                        PlayingMonitor.this.playerHandle.getPlayerState()
                );
            }
        }
    };
    private boolean trackScheduled = false;
    private PlayerListener playerStateListener = new PlayerListener() {

        @Override
        public void onPlayerStateChanged(PlayerState playerState) {
            if (playerHandle == null) {
                return;
            }
            Media source = playerHandle.getCurrentMedia();
            if (source instanceof ConcreteTrack) {
                playingInfoManager.updatePlayingInfo(
                        (ConcreteTrack) source,
                        playerState);
            } else {
                // Any other media, or none, dispatches an empty PlayingInfo, so observers see no
                // track.
                playingInfoManager.dispatchPlayingInfo(new PlayingInfo());
            }

            TipsWindowManager.getInstance().onPlayerStateChanged(playerHandle, playerState);
        }

        @Override
        public void onResumed(Media source) {
            if (interactor != null) {
                // Playback resumed, so an open mobile-data dialog is no longer needed.
                interactor.hideMobileDataAuthDialog();
            }
        }

        @Override
        public void onScheduled(Media source) {
            trackScheduled = source instanceof ConcreteTrack;
        }

        @Override
        public void onPausing(Media source, Barrier barrier) {
            Logger2.log(TAG, "onPausing.... media: " + source + ", barrier: " + barrier);

            // Only mobile-data barriers go on. The dialog is then skipped for course tracks
            // (source 7) and for picture book media while activeCount is non-zero.
            if (barrier == null || !(barrier.getType().equals("BARRIER_MOBILE_DATA"))) {
                return;
            }
            if (interactor == null) {
                return;
            }
            if (source != null && source instanceof ConcreteTrack && ((ConcreteTrack) source).getSource() == 7) {
                return;
            }
            if (source != null && source instanceof PictureBookMedia && activeCount != 0) {
                return;
            }
            if (playerHandle == null) {
                return;
            }

            // The check is repeated with the handle's own source, which can be a picture book even
            // when the event's media was something else or null.
            source = playerHandle.getSource();
            if (source != null && source instanceof PictureBookMedia && activeCount != 0) {
                return;
            }
            interactor.showMobileDataAuthDialog();
        }

        @Override
        public void onError(Media source, PlayerError error) {
            if (interactor == null) {
                return;
            }
            // The first matching throwable type picks the tip, and decode and parser failures show
            // the network tip.
            if (error.getThrowable() instanceof DecodeException
                    || error.getThrowable() instanceof ParserException) {
                interactor.showToast(R.string.tips_playing_error_network);
                return;
            }
            if (error.getThrowable() instanceof AbortException
                    || error.getThrowable() instanceof SourceException) {
                // The handle is used without a null check; this listener is only attached after
                // the handle field has been set.
                int tipsResId = playerHandle.hasNextMedia() ?
                        R.string.t_error_data_source_schedule_next : R.string.t_error_data_source;
                interactor.showToast(tipsResId);
                return;
            }
            if (error.getThrowable() instanceof SkippableException) {
                int tipsResId = playerHandle.hasNextMedia() ?
                        R.string.t_error_media_out_of_sale_schedule_next : R.string.t_error_media_out_of_sale;
                interactor.showToast(tipsResId);
                return;
            }
            // These failures show no toast.
            if (error.getThrowable() instanceof UnsupportedFormatException
                    || error.getThrowable() instanceof NetworkException
                    || error.getThrowable() instanceof RetryableException) {
                return;
            }
            if (error.getThrowable() instanceof ResourceException) {
                interactor.showToast(R.string.t_error_media_out_of_sale);
                return;
            }
            // Any other error gets the generic playing-error tip.
            interactor.showToast(R.string.tips_playing_error);
        }
    };

    private ConfigService.OnConfigChangedListener configListener = new ConfigService.OnConfigChangedListener() {
        @Override
        public void onConfigChanged() {
            synchronized (PlayingMonitor.this) {
                boolean currentValue = configService.isAllowMobileData();
                // Only a real change of the stored setting is applied, and it overrides a session
                // grant. For example, after a session grant with config false, a config change to
                // true leaves both true, and a later change back to false sets both false.
                if (configMobileDataGranted == currentValue) {
                    return;
                }
                configMobileDataGranted = currentValue;
                mobileDataGranted = configMobileDataGranted;
                if (playerHandle != null) {
                    playerHandle.putEnv("flg.mobile_data_granted", mobileDataGranted ? "yes" : "no");
                }
            }
        }
    };
    /**
     * Last config value seen, used to detect real changes in the config listener.
     */
    private boolean configMobileDataGranted;

    /**
     * Stores the grant and enables it for this session. If a config-changed notification follows,
     * it sees false becoming true and pushes "yes" again.
     */
    public synchronized void grantMobileData() {
        configService.setAllowMobileData(true);
        this.mobileDataGranted = true;

        if (playerHandle != null) {
            playerHandle.putEnv("flg.mobile_data_granted", "yes");
        }
    }

    /**
     * Uses a separate environment key and changes neither flag; with no handle yet, the grant is
     * not recorded anywhere.
     */
    public synchronized void grantMobileDataForCourse() {
        if (playerHandle != null) {
            playerHandle.putEnv("flg.mobile_data_granted_course", "yes");
        }
    }

    /**
     * Applies to this session only and is not stored, so a later config change can replace it.
     */
    public synchronized void grantMobileDataForSession() {
        mobileDataGranted = true;

        if (playerHandle != null) {
            playerHandle.putEnv("flg.mobile_data_granted", "yes");
        }
    }

    /**
     * Not clamped: unmatched decrements make it negative, which the pausing check treats like any
     * other non-zero value.
     */
    public synchronized void decrementActiveCount() {
        this.activeCount--;
    }

    public synchronized void incrementActiveCount() {
        this.activeCount++;
    }

    public synchronized void setInteractor(Interactor interactor) {
        this.interactor = interactor;
    }

    /**
     * Subscribes to config and account changes; the handle subscription was already made in the
     * constructor.
     */
    public void start() {
        playingInfoManager.start();
        configService.addListener(configListener);
        accountService.registerAccountListener(accountListener);
    }

    /**
     * Supplied by the UI side through setInteractor; every call runs on the player listener's
     * thread.
     */
    public interface Interactor {

        void showToast(int resId);

        void showMobileDataAuthDialog();

        void hideMobileDataAuthDialog();
    }
}
