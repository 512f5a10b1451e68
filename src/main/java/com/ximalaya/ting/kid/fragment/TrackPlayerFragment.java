/*
 * Runs the full-screen track player. It shows the current track's cover, titles, progress,
 * download and collect state, and it enforces the rules for membership, purchase and removed
 * albums. Nothing reaches the player until the player helper delivers a PlayerHandle. At that
 * point every player, download, account and playing-info listener is registered, the
 * TrackPlayerViewModel is initialised from the arguments and loaded, and trackObserver receives
 * the resolved track. trackObserver binds the track and decides whether to resume or set a new
 * source, and at which start position. After that, the player callbacks drive UI refreshes and
 * dialogs through shared fields such as currentTrack, albumDetail, playMode, position and duration
 * and the switching flags, until onDestroyView unregisters the listeners and releases the handle.
 */
package com.ximalaya.ting.kid.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.jaltalor.platform.trace.TraceEvent;
import com.jaltalor.platform.trace.TraceEventId;
import com.jaltalor.platform.trace.TraceReporter;
import com.jaltalor.platform.utils.AppPreferences;
import com.ximalaya.download.android.DownloadTask;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;
import com.ximalaya.ting.kid.KidActivity;
import com.ximalaya.ting.kid.MainActivity;
import com.ximalaya.ting.kid.adapter.PlayListAdapter;
import com.ximalaya.ting.kid.adapter.TimerAdapter;
import com.ximalaya.ting.kid.analytics.Event;
import com.ximalaya.ting.kid.analytics.PlaySource;
import com.ximalaya.ting.kid.baseutils.ContextUtils;
import com.ximalaya.ting.kid.baseutils.DeviceUtils;
import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader;
import com.ximalaya.ting.kid.container.accompany.AccompanyUtils;
import com.ximalaya.ting.kid.domain.exception.CodedException;
import com.ximalaya.ting.kid.domain.exception.PayloadException;
import com.ximalaya.ting.kid.domain.exception.network.TimeoutException2;
import com.ximalaya.ting.kid.domain.model.ResId;
import com.ximalaya.ting.kid.domain.model.accompany.AccompanyTagBean;
import com.ximalaya.ting.kid.domain.model.album.AlbumDetail;
import com.ximalaya.ting.kid.domain.model.common.Id;
import com.ximalaya.ting.kid.domain.model.track.DownloadTrack;
import com.ximalaya.ting.kid.domain.model.track.PlayInfo;
import com.ximalaya.ting.kid.domain.model.track.Track;
import com.ximalaya.ting.kid.domain.model.userdata.PlayRecord;
import com.ximalaya.ting.kid.domain.rx.userdata.AddCollectionTask;
import com.ximalaya.ting.kid.domain.rx.userdata.RemoveCollectionTask;
import com.ximalaya.ting.kid.domain.service.TingService;
import com.ximalaya.ting.kid.domain.service.UserDataService;
import com.ximalaya.ting.kid.domain.service.listener.AccountChangeListener;
import com.ximalaya.ting.kid.domain.service.listener.DownloadTrackListenerAdapter;
import com.ximalaya.ting.kid.fragment.album.AlbumContainerFragment;
import com.ximalaya.ting.kid.fragmentui.BaseActivity;
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragment;
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragmentCallback;
import com.ximalaya.ting.kid.fragmentui.BaseFragment;
import com.ximalaya.ting.kid.fragmentui.swipfragment.SwipeBackLayout;
import com.ximalaya.ting.kid.network.SchemaController;
import com.ximalaya.ting.kid.network.SourceInfo;
import com.ximalaya.ting.kid.playerservice.PlayerHandle;
import com.ximalaya.ting.kid.playerservice.PlayerHelper;
import com.ximalaya.ting.kid.playerservice.listener.ConfigurationListener;
import com.ximalaya.ting.kid.playerservice.listener.CountdownListener;
import com.ximalaya.ting.kid.playerservice.listener.FlagListener;
import com.ximalaya.ting.kid.playerservice.listener.IntListener;
import com.ximalaya.ting.kid.playerservice.listener.PlayerListener;
import com.ximalaya.ting.kid.playerservice.listener.SizeListener;
import com.ximalaya.ting.kid.playerservice.model.Channel;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.PlayerError;
import com.ximalaya.ting.kid.playerservice.model.PlayerState;
import com.ximalaya.ting.kid.playerservice.model.SchedulingType;
import com.ximalaya.ting.kid.playerservice.model.Snapshot;
import com.ximalaya.ting.kid.playerservice.model.Timer;
import com.ximalaya.ting.kid.playerservice.model.config.Configuration;
import com.ximalaya.ting.kid.playerservice.model.config.PlayMode;
import com.ximalaya.ting.kid.service.ImageUrlProcessor;
import com.ximalaya.ting.kid.service.download.DownloadTaskListener;
import com.ximalaya.ting.kid.service.download.callback.TrackFilterCallback;
import com.ximalaya.ting.kid.service.notify.TipsWindowManager;
import com.ximalaya.ting.kid.service.play.PlayingInfo;
import com.ximalaya.ting.kid.service.play.PlayingInfoManager;
import com.ximalaya.ting.kid.service.play.PlayingStatisticsService;
import com.ximalaya.ting.kid.trace.BoboTracker;
import com.ximalaya.ting.kid.util.Navigator;
import com.ximalaya.ting.kid.util.PassportUtils;
import com.ximalaya.ting.kid.util.PlaybackSpeeds;
import com.ximalaya.ting.kid.util.ShareUtils;
import com.ximalaya.ting.kid.util.TimeUtils;
import com.ximalaya.ting.kid.util.VipTextUtils;
import com.ximalaya.ting.kid.util.CopyrightChecker;
import com.ximalaya.ting.kid.viewmodel.common.ResultObserver;
import com.ximalaya.ting.kid.viewmodel.player.PlayerPageViewModel;
import com.ximalaya.ting.kid.viewmodel.player.TrackPlayerViewModel;
import com.ximalaya.ting.kid.widget.AlbumTagImageView;
import com.ximalaya.ting.kid.widget.CircleProgressBar;
import com.ximalaya.ting.kid.widget.PlayProgressBar;
import com.ximalaya.ting.kid.widget.PunchTipsView;
import com.ximalaya.ting.kid.widget.dialog.AlbumPurchaseDialog;
import com.ximalaya.ting.kid.widget.dialog.AlbumPurchaseDialog2;
import com.ximalaya.ting.kid.widget.dialog.AlertDialog2;
import com.ximalaya.ting.kid.widget.dialog.VipPurchaseDialog;
import com.ximalaya.ting.kid.widget.popup.AlbumPaymentQrCodePopupWindow;
import com.ximalaya.ting.kid.widget.popup.LandscapePlayListPopupWindow;
import com.ximalaya.ting.kid.widget.popup.LandscapeTimerPopupWindow;
import com.ximalaya.ting.kid.widget.popup.LandscapeTrackPlaybackSpeedPopupWindow;
import com.ximalaya.ting.kid.widget.popup.PlayListPopupWindow;
import com.ximalaya.ting.kid.widget.popup.SharePopupWindow;
import com.ximalaya.ting.kid.widget.popup.TimerPopupWindow;
import com.ximalaya.ting.kid.widget.popup.TrackPlaybackSpeedPopupWindow;
import com.ximalaya.ting.kid.xmplayeradapter.ConcreteTrack;
import com.ximalaya.ting.kid.xmplayeradapter.exception.NetworkException;
import com.ximalaya.ting.kid.xmplayeradapter.exception.UnsupportedFormatException;
import com.ximalaya.ting.kid.xmplayeradapter.convert.PlayerControls;
import com.ximalaya.ting.kid.xmplayeradapter.convert.TrackConverter;
import com.miroria.pad.tingkid.R;

import java.util.List;

import javax.inject.Inject;

/**
 * Besides the player screen, this class answers dialog callbacks (onDialogClick dispatches by
 * dialog identity), payment success from the QR popup (which reloads VIP-dependent state) and the
 * punch-tips placement queries.
 */
public class TrackPlayerFragment extends SlideTitleFragment
        implements BaseDialogFragmentCallback, AlbumPaymentQrCodePopupWindow.OnPaymentSuccessListener, PunchTipsView.PunchTipsController {

    /**
     * Argument keys. ARG_ENTRY, ARG_TRACK, ARG_PLAY_RECORD and ARG_SCENE_PLAYER_TRACK are read
     * from this fragment's own arguments, while ARG_URL and ARG_AUTO_LOAD are only written into
     * the arguments of the manuscript child fragment built in showManuscripts.
     */
    private static final String ARG_ENTRY = "arg.entry";
    private static final String ARG_TRACK = "arg.track";
    private static final String ARG_PLAY_RECORD = "arg.play_record";
    private static final String ARG_SCENE_PLAYER_TRACK = "arg.scene_player_track";
    private static final String ARG_URL = "arg.url";
    private static final String ARG_AUTO_LOAD = "arg.auto_load";

    /**
     * Only entry value 1 has a named constant. The other entry values (2, 3, 4, 5, 9) are compared
     * as literals in getCurPage2, canPlayTrack, handleTrackError, createPlayListPopup and
     * trackObserver.
     */
    private static final int ENTRY_TRACK = 1;

    /**
     * Read once in readArguments during onCreate, defaulting to 0 when the key is absent. It then
     * selects the page-id source, the playability rules and the resume-versus-setSource branch.
     */
    private int entryType;

    private ConcreteTrack currentTrack;
    private AlbumDetail albumDetail;
    private PlayMode playMode;

    /**
     * Recomputed in readArguments. When true, the play-mode button, the playlist controls and the
     * sleep-timer selection are all created disabled.
     */
    private boolean isSceneTrackMode = true;

    /**
     * Holds the playback position captured by refreshVipStatus just before the track is reloaded.
     * getStartPosition returns it once, while isSwitchingToVip is still set.
     */
    private int pendingSeekPosition;
    /**
     * Once true, trackObserver skips the entry-4 branch that resumes or restarts at the
     * repository's play count, so a track picked from the list or reloaded after a VIP change goes
     * through setSource with getStartPosition instead.
     */
    private boolean isTrackSelectedFromList = false;
    /**
     * Set by handleNewIntent. The next playlist click destroys and rebuilds the popup so that it
     * reflects the new arguments.
     */
    private boolean isPlayListStale = false;

    /**
     * Read only by handleTrackError for entry type 9, where it decides whether an unplayable track
     * is skipped to the next one instead of prompting. onPlayingMedia also sets it for source-6
     * tracks that pass the playability check.
     */
    private boolean shouldScheduleNext = false;

    /**
     * Lets only the first source-6 track delivered to trackObserver derive shouldScheduleNext from
     * the entry conditions. Later tracks keep whatever value was set before.
     */
    private boolean isFirstTrackCheck = true;

    /**
     * Both fields are written by progressListener and read on click handlers and in
     * refreshVipStatus, hence volatile. They are in whatever unit the progress listener reports,
     * and the 15 buttons move them by 15 of that unit.
     */
    private volatile int duration;
    private volatile int position;

    /**
     * Stays null until onPlayerHandleCreated. Several methods (seekTo, playOrPause, applyPlayMode)
     * guard against null, while others such as refreshPlayerState and attachPlayerStatus assume it
     * is set or catch the failure.
     */
    private PlayerHandle playerHandle;

    private @Nullable
    TimerPopupWindow sleepTimerPopupWindow;
    private @Nullable
    LottieAnimationView boboAnimView;

    @Inject
    AddCollectionTask subscribeUseCase;
    @Inject
    RemoveCollectionTask unsubscribeUseCase;

    /**
     * Receives the track resolved by TrackPlayerViewModel.load or refreshCurrentTrack. A timeout
     * shows a toast and closes the screen, and any other error goes to showErrorFor. On success
     * the track is bound and the UI refreshed, and then the player is started unless the album is
     * already sold out.
     */
    private @NonNull
    ResultObserver<ConcreteTrack> trackObserver = new ResultObserver<>(new ResultObserver.Callback2<ConcreteTrack>() {
        @Override
        public void onError(Throwable e) {
            Logger2.d(logTag, e);
            if (e instanceof TimeoutException2) {
                showToastFromRes(R.string.t_no_tryout_tracks);
                popBack2();
            } else {
                showErrorFor(e);
            }
        }

        @Override
        public void onSuccess(ConcreteTrack track) {
            if (track == null) {
                return;
            }
            bindTrack(track);
            refreshPlayerState();
            showContent();
            // Reads whatever album detail the page view model holds at this moment, which is used
            // for the sold-out check before any playback command is issued.
            AlbumDetail detail = playInfoViewModel.getAlbumDetailLiveData().getValue();
            // 如果专辑已经下架,弹窗引导用户退出
            if (detail != null && detail.isSoldOut()) {
                showNotOnShelfDialog();
            } else {
                // For source-6 tracks, shouldScheduleNext is derived only on the first check. It
                // is true when the entry type is 4, no play record was passed and this is the
                // first source-6 track seen.
                if (track.getSource() == 6) {
                    shouldScheduleNext = (entryType == 4)
                            && (getPlayRecordArg() == null)
                            && isFirstTrackCheck;
                    isFirstTrackCheck = false;
                }
                // This branch covers entry 4 with no play record, no scene track and no list
                // selection. An identical current media is resumed. Otherwise the source is set,
                // passing the repository's play count as the second argument.
                if (!isTrackSelectedFromList
                        && entryType == 4
                        && getPlayRecordArg() == null && getSceneTrackArg() == null) {
                    if (track.equals(playerHandle.getCurrentMedia())) {
                        playerHandle.resume();
                    } else {
                        playerHandle.setSource(track, getTingApplication().getPlayingInfoRepository().getPlayCount());
                    }
                } else if (!track.equals(getTingApplication().getPlayingInfoRepository().getTrack()) || entryType == 4) {
                    playerHandle.setSource(track, getStartPosition(track));
                } else {
                    playerHandle.resume();
                }
            }
        }
    });

    private @Nullable
    TrackPlaybackSpeedPopupWindow playbackSpeedPopupWindow;

    @BindView(R.id.ll_manuscripts)
    View llManuscripts;
    @BindView(R.id.fl_manuscripts)
    View flManuscripts;

    private boolean isManuscriptAuthorized;

    @BindView(R.id.btn_backward_15s)
    View mBtnBackward15s;

    @BindView(R.id.btn_track_backward)
    View mBtnTrackBackward;

    @BindView(R.id.btn_play_pause)
    View mBtnPlayPause;

    @BindView(R.id.btn_track_forward)
    View mBtnTrackForward;

    @BindView(R.id.btn_forward_15s)
    View mBtnForward15s;

    @BindView(R.id.grp_bottom)
    View mGrpBottom;

    @BindView(R.id.img_cover)
    AlbumTagImageView mImgCover;

    @BindView(R.id.cover_decor)
    LottieAnimationView mImgCoverDecor;

    @BindView(R.id.tgl_subscribe)
    ToggleButton mTglSubscribe;

    @BindView(R.id.txt_countdown)
    TextView mTxtCountdown;

    @BindView(R.id.play_progress_bar)
    PlayProgressBar mPlayProgressBar;

    @BindView(R.id.grp_album)
    View mGrpAlbum;

    @BindView(R.id.txt_track_name)
    TextView mTxtTrackName;

    @BindView(R.id.txt_album_name)
    TextView mTxtAlbumName;

    @BindView(R.id.progress_bar)
    CircleProgressBar mProgressBar;

    @BindView(R.id.img_collect)
    ImageView mImgCollect;

    @BindView(R.id.buffering)
    View mBufferingView;

    @BindView(R.id.img_manuscript)
    ImageView mImgManuscript;

    @BindView(R.id.txt_play_mode)
    TextView mTxtPlayMode;

    @BindView(R.id.iv_reading)
    View mIvReading;

    @BindView(R.id.ll_read)
    LinearLayout mLlRead;

    @BindView(R.id.ll_download)
    LinearLayout mLlDownload;

    @BindView(R.id.img_playback_speed)
    ImageView mImgPlaybackSpeed;

    private PlayListPopupWindow playListPopupWindow;
    private VipPurchaseDialog membershipDialog;
    private VipPurchaseDialog tryoutMembershipDialog;
    private AlbumPurchaseDialog nonMemberPurchaseDialog;
    private AlbumPurchaseDialog2 memberPurchaseDialog;
    private AlbumPaymentQrCodePopupWindow paymentQrPopupWindow;
    private AlertDialog2 notOnShelfDialog;

    private String manuscriptUrl;
    private Animation coverScaleAnimation;

    private CookieResetWebFragment manuscriptFragment;
    private SharePopupWindow sharePopupWindow;

    /**
     * Updates the countdown label from the player's sleep timer. A countdown of 0 clears the text
     * and deselects the label, and a null timer does the same. A non-null timer only selects the
     * label, and the popup's highlighted choice is kept in step.
     */
    private CountdownListener timerListener = new CountdownListener() {

        @Override
        public void onCountdown(long millis) {
            mTxtCountdown.setText(TimeUtils.formatTime(millis));
            if (millis == 0) {
                mTxtCountdown.setText("");
                mTxtCountdown.setSelected(false);
            }
        }

        @Override
        public void onTimerUpdated(Timer timer) {
            if (sleepTimerPopupWindow != null) {
                sleepTimerPopupWindow.selectTimer(timer);
            }
            if (timer == null) {
                mTxtCountdown.setText("");
                mTxtCountdown.setSelected(false);
            } else {
                mTxtCountdown.setSelected(true);
            }
        }
    };
    /**
     * The configuration callback is deferred through postTask before touching the speed icon. Only
     * the speed field of the new configuration is applied here.
     */
    private ConfigurationListener configurationListener = new ConfigurationListener() {

        private void applySpeed(Configuration config) {
            updatePlaybackSpeedIcon(config.getSpeed());
        }

        @Override
        public void onConfigurationChanged(final Configuration config) {
            postTask(new Runnable() {
                @Override
                public void run() {
                    applySpeed(config);
                }
            });
        }
    };

    /**
     * Handles taps in the playlist popup. Both actions first send an analytics event with the
     * player status attached.
     */
    private PlayListAdapter.OnItemClickListener playListItemClickListener = new PlayListAdapter.OnItemClickListener() {

        @Override
        public void onDownloadClick(boolean notOnShelf, long albumId, long trackId) {
            Event event = createClickEvent(new Event.Item().setItemId(trackId)
                    .setItem("download").setModule("play-list-popup"));
            attachPlayerStatus(event).send();
            // Downloads for a removed album are refused with a toast. Otherwise the request is
            // forwarded to the hosting activity, cast to MainActivity, with the album and track
            // ids.
            if (notOnShelf) {
                showToastFromRes(R.string.tips_album_not_on_shelf);
            } else {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).downloadTrack(albumId, trackId);
                }
            }
        }

        @Override
        public void onItemClick(Track track) {
            Event event = createClickEvent(new Event.Item().setItem("track")
                    .setModule("play-list-popup").setItemId(track.id));
            attachPlayerStatus(event).send();
            // Sold-out tracks are ignored. Any other track marks the list selection, pauses the
            // player and asks the view model for the new track, which comes back through
            // trackObserver and is then started with setSource.
            if (track.isSoldOut) {
                return;
            }
            isTrackSelectedFromList = true;
            playerHandle.pause();
            trackPlayerViewModel.updateCurrentTrack(track);
        }
    };

    /**
     * The enabled flag from the action-availability listener controls the previous-track button,
     * and the muted flag controls the next-track button.
     */
    private FlagListener actionAvailabilityListener = new FlagListener() {
        @Override
        public void onEnabledChanged(boolean enabled) {
            mBtnTrackBackward.setEnabled(enabled);
        }

        @Override
        public void onMutedChanged(boolean muted) {
            mBtnTrackForward.setEnabled(muted);
        }
    };

    /**
     * The media cache value is shown as the secondary (buffered) percentage on the progress bar.
     */
    private IntListener mediaCacheListener = new IntListener() {
        @Override
        public void onValueChanged(int value) {
            mPlayProgressBar.setBufferingPercent(value);
        }
    };

    /**
     * Set by refreshVipStatus while the current track is reloaded after an account or payment
     * change. While it is true, further VIP refreshes are ignored. getStartPosition clears it
     * after handing back pendingSeekPosition, and a player error also clears it.
     */
    private boolean isSwitchingToVip = false;
    /**
     * Any account switch or account state change goes through refreshVipStatus, which reloads the
     * track only for source-3 tracks.
     */
    private AccountChangeListener accountListener = new AccountChangeListener() {
        @Override
        public void onAccountChanged() {
            refreshVipStatus();
        }

        @Override
        public void onAccountStateChanged() {
            refreshVipStatus();
        }
    };
    /**
     * Makes sure the play record's break second is offered as a start position only once. After
     * the first matching setSource, later sources start from 0 or pendingSeekPosition.
     */
    private boolean isBreakSeekApplied = false;
    /**
     * Reacts to player events for ConcreteTrack media only, and returns early for any other Media
     * type.
     */
    private PlayerListener playerStateListener = new PlayerListener() {
        @Override
        public void onAllComplete() {
            onAllPlaybackComplete();
        }

        @Override
        public void onError(Media media, PlayerError error) {
            if (!(media instanceof ConcreteTrack)) return;
            isSwitchingToVip = false;
            // A NetworkException from the player leads to the purchase dialog (member or
            // non-member variant), while an UnsupportedFormatException goes through
            // handleTrackError. Other errors only clear isSwitchingToVip.
            if (error.getThrowable() instanceof NetworkException) {
                showPurchaseDialog();
            } else if (error.getThrowable() instanceof UnsupportedFormatException) {
                handleTrackError((ConcreteTrack) media);
            }
        }

        @Override
        public void onPlayerStateChanged(PlayerState playerState) {
            if (getContext() == null) return;
            refreshPlayerState();
        }

        @Override
        public void onPlayingMedia(Media media) {
            Logger2.d(logTag, "onStart");
            if (!(media instanceof ConcreteTrack)) return;
            ConcreteTrack track = (ConcreteTrack) media;
            // When the album rules forbid playback, a source-6 track in a play mode other than 1,
            // within a list whose total is not 1, is skipped to the next track. Any other track is
            // paused and the removed-album dialog is shown.
            if (!canPlayTrack()) {
                if (track.getSource() == 6
                        && playMode.getMode() != 1
                        && track.getTotal() != 1) {
                    playerHandle.schedule(SchedulingType.NEXT);
                } else {
                    playerHandle.pause();
                    showNotOnShelfDialog();
                }
            }
            // Runs independently of the album check above. A track that needs membership or
            // purchase is handled through handleTrackError, while a playable source-6 track arms
            // shouldScheduleNext so that a later failure in entry 9 skips ahead.
            if (!isTrackPlayable(track)) {
                handleTrackError(track);
            } else if (track.getSource() == 6) {
                shouldScheduleNext = true;
            }
        }

        // When the player moves to another track on its own, any per-track sleep-timer tip is
        // shown, the new track is bound, and the play source is recorded for statistics using the
        // current root page and item.
        @Override
        public void onScheduled(Media media) {
            if (!(media instanceof ConcreteTrack)) return;
            showTimerTips(playerHandle.getTimer());
            bindTrack((ConcreteTrack) media);
            PlayingStatisticsService.getInstance().setPlaySource(new PlaySource(getRootPage(), getRootItem()));
        }

        // Only scene tracks (source 5) make the playlist popup request a fresh scene playlist.
        // updatePlayListForTrack ignores all other sources and a null popup.
        @Override
        public void onSourceSet(Media source) {
            if (!(source instanceof ConcreteTrack)) return;
            updatePlayListForTrack(playListPopupWindow, (ConcreteTrack) source);
        }
    };

    /**
     * Playing-info changes are posted and forwarded to the playlist popup if it exists, so the
     * list can mark the playing item.
     */
    private PlayingInfoManager.PlayingInfoListener playingInfoListener = new PlayingInfoManager.PlayingInfoListener() {
        @Override
        public void onPlayingInfoChanged(final PlayingInfo playingInfo) {
            postTask(new Runnable() {
                @Override
                public void run() {
                    if (playListPopupWindow != null) {
                        playListPopupWindow.setPlayerState(playingInfo);
                    }
                }
            });
        }
    };

    /**
     * Stores duration and position first, because the skip buttons and refreshVipStatus read these
     * fields, and then pushes both to the progress bar.
     */
    private SizeListener progressListener = new SizeListener() {
        @Override
        public void onSizeChanged(int progress, int duration) {
            TrackPlayerFragment.this.duration = duration;
            position = progress;
            mPlayProgressBar.setDuration(TrackPlayerFragment.this.duration);
            mPlayProgressBar.setPosition(position);
        }
    };

    /**
     * This is the point where the screen becomes live. The download callback and account listener
     * are registered together with every player listener before the view model is initialised and
     * loaded, so the callbacks caused by the setSource call in trackObserver already reach this
     * fragment. The observer is attached before load() is triggered.
     */
    private PlayerHelper.OnPlayerHandleCreatedListener playerHandleCreatedListener = new PlayerHelper.OnPlayerHandleCreatedListener() {

        @Override
        public void onPlayerHandleCreated(PlayerHandle handle) {
            getDownloadTrackService().registerDownloadCallback(downloadCallback);
            playerHandle = handle;
            getAccountService().registerAccountListener(accountListener);
            getTingApplication().getPlayingInfoManager().addListener(playingInfoListener);
            playerHandle.addActionAvailabilityListener(actionAvailabilityListener);
            playerHandle.addPlayerStateListener(playerStateListener);
            playerHandle.addProgressListener(progressListener);
            playerHandle.addMediaCacheListener(mediaCacheListener);
            playerHandle.addTimerListener(timerListener);
            playerHandle.addConfigurationListener(configurationListener);
            trackPlayerViewModel.init(playerHandle, getArguments());
            trackPlayerViewModel.getTrackLiveData().observe(TrackPlayerFragment.this, trackObserver);
            trackPlayerViewModel.load();
        }
    };
    /**
     * Posted by updatePlayButton with a delay, so short playing spells never flash the buffering
     * view.
     */
    private Runnable showBufferingRunnable = new Runnable() {
        @Override
        public void run() {
            showBuffering();
        }
    };
    /**
     * Posted by updatePlayButton with no delay. Any pending show is removed first.
     */
    private Runnable hideBufferingRunnable = new Runnable() {
        @Override
        public void run() {
            hideBuffering();
        }
    };
    /**
     * Guards the one-time loading of the cover scale animation and the Lottie decor asset in
     * updateCoverAnimation.
     */
    private boolean isCoverAnimationStarted = false;

    /**
     * Forwards user drags on the progress bar. Only the new progress value is finally used for the
     * seek.
     */
    private PlayProgressBar.OnSeekListener seekListener = new PlayProgressBar.OnSeekListener() {
        @Override
        public void onSeek(int oldProgress, int newProgress, int max) {
            TrackPlayerFragment.this.onSeek(oldProgress, newProgress, max);
        }
    };
    private UserDataService userDataService;

    /**
     * Wraps the listener in a TrackFilterCallback. It is registered when the player handle arrives
     * and unregistered in onDestroyView, and it routes list and single-task changes to the two
     * download handlers.
     */
    TrackFilterCallback downloadCallback = new TrackFilterCallback(new DownloadTaskListener() {
        @Override
        public void notifyTasksChanged(List<DownloadTask> tasks) {
            onDownloadsChanged(tasks);
        }

        @Override
        public void notifyTaskChanged(DownloadTask task) {
            onDownloadStateChanged(task);
        }
    });
    private TrackPlayerViewModel trackPlayerViewModel;
    private PlayerPageViewModel playInfoViewModel;

    @Override
    protected int getEnterAnimResId() {
        return R.anim.fragment_slide_in_up;
    }

    @Override
    protected int getExitAnimResId() {
        return R.anim.fragment_slide_out_down;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_track_player;
    }

    @Override
    protected boolean shouldShowLoading() {
        return false;
    }

    @Override
    protected int getLeftIconRes() {
        return R.drawable.ic_slide_down;
    }

    /**
     * Picks the analytics page id by entry type. Entry 1 uses the serialized Track argument and
     * entry 2 the play record's track id. Entry 4 tries the scene track, then the play record,
     * then the repository's current track, and falls back to 0. Any other entry type leaves the id
     * unset.
     */
    @Override
    public Event.Page getCurPage2() {
        Event.Page page = new Event.Page().setPage("track");
        if (entryType == ENTRY_TRACK) {
            Track track = (Track) getArguments().getSerializable(ARG_TRACK);
            page.setPageId(track.id);
        } else if (entryType == 2) {
            PlayRecord playRecord = getPlayRecordArg();
            page.setPageId(playRecord.trackId);
        } else if (entryType == 4) {
            long pageId = 0L;
            ConcreteTrack track = getSceneTrackArg();
            PlayRecord playRecord = getPlayRecordArg();
            if (track != null) {
                pageId = track.getTrackId();
            } else if (playRecord != null) {
                pageId = playRecord.trackId;
            } else {
                ConcreteTrack current = getTingApplication().getPlayingInfoRepository().getTrack();
                if (current != null) pageId = current.getTrackId();
            }
            page.setPageId(pageId);
        }
        return page;
    }

    @Override
    protected boolean isDividerVisible() {
        return false;
    }

    @Override
    public void onDialogShow(BaseDialogFragment dialog) {
        // 弹框展示
    }

    @Override
    public void onDialogDismiss(BaseDialogFragment dialog) {
        // 弹框消失
    }

    @Override
    public void onDialogCancel(BaseDialogFragment dialog) {
        // 弹框取消
    }

    @Override
    protected boolean isTitleBarEnabled() {
        return false;
    }

    @Override
    public boolean isPunchTipsEnabled() {
        return true;
    }

    @Override
    public int getPunchTipsMarginRight() {
        return 10;
    }

    @Override
    public int getPunchTipsMarginBottom() {
        return 120;
    }

    /**
     * Despite its name, this toggles the buffering indicator. Both pending runnables are removed
     * first, so only the latest call wins. A playing state shows the view after a delay of 300,
     * while any other state hides it at once. A toggle inside that delay therefore never shows it.
     */
    private void updatePlayButton(boolean playing) {
        removePendingTask(hideBufferingRunnable);
        removePendingTask(showBufferingRunnable);
        postTaskDelayed(playing ? showBufferingRunnable : hideBufferingRunnable, playing ? 300 : 0);
    }

    /**
     * The old progress and the maximum are not used. Only the new position is sent to the player.
     */
    private void onSeek(int oldProgress, int newProgress, int max) {
        seekTo(newProgress);
    }

    private void seekTo(int targetPosition) {
        // The handle is copied to a local before the null check, and a null handle makes the seek
        // a no-op.
        PlayerHandle handle = playerHandle;
        if (handle == null) {
            return;
        }
        handle.seekTo(targetPosition);
    }

    /**
     * Forwards the playing state to the parent fragment only when the parent implements
     * OnTrackPlayerStateSyncListener.
     */
    public void onPlayerStateChanged(boolean playing) {
        if (getParentFragment() instanceof OnTrackPlayerStateSyncListener) {
            ((OnTrackPlayerStateSyncListener) getParentFragment()).onPlayerStateChanged(playing);
        }
    }

    private void updatePlayModeIcon(PlayMode mode) {
        // Null modes and modes equal to the stored one are ignored. Otherwise the stored mode is
        // replaced and its number becomes the level of the label's top compound drawable (index
        // 1), which picks the icon for that mode.
        if (mode == null || mode.equals(playMode)) {
            return;
        }
        playMode = mode;
        mTxtPlayMode.getCompoundDrawables()[1].setLevel(playMode.getMode());
    }

    private void updateReadingIcon(PlayInfo data) {
        // The reading marker is visible only when the play info says the track can be read along.
        if (data.isRead())
            mIvReading.setVisibility(View.VISIBLE);
        else
            mIvReading.setVisibility(View.GONE);
    }

    private void updateReadingState(final PlayInfo data) {
        // Play-info callbacks may arrive off the fragment's posting context, so the reading icon
        // update is deferred through postTask.
        postTask(new Runnable() {
            @Override
            public void run() {
                updateReadingIcon(data);
            }
        });
    }

    private void onPlayInfoLoaded(final PlayInfo data) {
        // The bind is deferred through postTask. bindPlayInfo then drops results that belong to
        // another track or arrive after the fragment has left its context.
        postTask(new Runnable() {
            @Override
            public void run() {
                bindPlayInfo(data);
            }
        });
    }

    private void onDownloadsChanged(List<DownloadTask> tasks) {
        // Each converted task updates the round progress view when it is the current track, and it
        // updates the playlist when the popup exists and the task is in the current album. While
        // albumDetail is still null, every task is passed on.
        for (DownloadTrack downloadTask : DownloadTrack.convertIModels(tasks)) {
            if (currentTrack != null && downloadTask.getTrackId() == currentTrack.getTrackId()) {
                updateDownloadProgress(downloadTask);
            }
            if (playListPopupWindow != null
                    && (albumDetail == null || downloadTask.getAlbumId() == albumDetail.id)) {
                playListPopupWindow.updateDownloadTrack(downloadTask);
            }
        }
    }

    private void onDownloadStateChanged(DownloadTask task) {
        // The single changed task is cast to DownloadTrack. Unlike the list variant, the playlist
        // is updated without an album filter.
        DownloadTrack downloadTask = (DownloadTrack) task;
        if (currentTrack != null && downloadTask.getTrackId() == currentTrack.getTrackId()) {
            updateDownloadProgress(downloadTask);
        }
        if (null != playListPopupWindow) {
            playListPopupWindow.updateDownloadTrack(downloadTask);
        }
    }

    private void updateDownloadProgress(DownloadTrack task) {
        // Shifts the download state by one to get the progress-bar state: states -1, 0, 1, 2 and 3
        // become 0, 1, 2, 3 and 4. For example, state 1 with 40 progress becomes bar state 2 with
        // 40. Any other state leaves the bar unchanged.
        switch (task.getDownloadState()) {
            case -1:
                mProgressBar.setStateAndProgress(0, task.getDownloadProgress());
                break;
            case 0:
                mProgressBar.setStateAndProgress(1, task.getDownloadProgress());
                break;
            case 1:
                mProgressBar.setStateAndProgress(2, task.getDownloadProgress());
                break;
            case 2:
                mProgressBar.setStateAndProgress(3, task.getDownloadProgress());
                break;
            case 3:
                mProgressBar.setStateAndProgress(4, task.getDownloadProgress());
                break;
            default:
                break;
        }
    }

    private void openAlbumFromMain() {
        if (getActivity() != null) {
            ((MainActivity) getActivity()).downloadTrack(currentTrack.getAlbumId(), currentTrack.getTrackId());
        }
    }

    private void subscribeResource(ResId resId) {
        // The request is configured on the instance returned by copy(), not on the injected use
        // case, and the resource id is captured in both callbacks so each result can be matched to
        // its request.
        AddCollectionTask task = subscribeUseCase.copy();
        task.setResId(resId);
        task.execute(value -> onSubscribeSuccess(resId, value),
                (t) -> onSubscribeError(resId, t));
    }

    private void unsubscribeResource(ResId resId) {
        // Same pattern as subscribeResource, using the injected removal use case.
        RemoveCollectionTask task = unsubscribeUseCase.copy();
        task.setResId(resId);
        task.execute(value -> onUnsubscribeSuccess(resId, value),
                (t) -> onUnsubscribeError(resId, t));
    }

    private void onSubscribeSuccess(ResId resId, Boolean value) throws Exception {
        // Resource type 6 is a track and anything else is treated as an album. The toast is always
        // shown, but the control is only updated if the result still matches the current track or
        // album, because the track may have changed while the request ran.
        if (resId.getResType() == 6) {
            showToastFromRes(R.string.subscribe_track_success);
            if (currentTrack.getTrackId() != resId.getId()) {
                return;
            }
            setTrackCollected(true);
        } else {
            showToastFromRes(R.string.subscribe_track_success);
            if (currentTrack.getAlbumId() != resId.getId()) {
                return;
            }
            setAlbumSubscribed(true);
        }
    }

    /**
     * A CodedException shows its own message, and other failures show the generic failure text.
     * The matching control is then reset to not collected or not subscribed, undoing the
     * optimistic state set by the click.
     */
    private void onSubscribeError(ResId resId, Throwable t) throws Exception {
        if (resId.getResType() == 6) {
            if (t instanceof CodedException) {
                showToast2(t.getMessage());
            } else {
                showToastFromRes(R.string.subscribe_track_fail);
            }
            if (currentTrack.getTrackId() != resId.getId()) {
                return;
            }
            setTrackCollected(false);
        } else {
            if (t instanceof CodedException) {
                showToast2(t.getMessage());
            } else {
                showToastFromRes(R.string.subscribe_track_fail);
            }
            if (currentTrack.getAlbumId() != resId.getId()) {
                return;
            }
            setAlbumSubscribed(false);
        }
    }

    /**
     * For tracks the collect icon is cleared only if the id still matches the current track. For
     * albums the toggle is set unchecked without comparing ids.
     */
    private void onUnsubscribeSuccess(ResId resId, Boolean value) throws Exception {
        if (resId.getResType() == 6) {
            showToastFromRes(R.string.unsubscribe_track_success);
            if (currentTrack.getTrackId() != resId.getId()) {
                return;
            }
            setTrackCollected(false);
        } else {
            showToastFromRes(R.string.unsubscribe_track_success);
            setAlbumSubscribed(false);
        }
    }

    /**
     * A failed removal restores the collected or subscribed state. The album branch shows only the
     * generic failure text, without the CodedException message.
     */
    private void onUnsubscribeError(ResId resId, Throwable t) throws Exception {
        if (resId.getResType() == 6) {
            if (t instanceof CodedException) {
                showToast2(t.getMessage());
            } else {
                showToastFromRes(R.string.unsubscribe_track_fail);
            }
            if (currentTrack.getTrackId() != resId.getId()) {
                return;
            }
            setTrackCollected(true);
        } else {
            showToastFromRes(R.string.unsubscribe_track_fail);
            setAlbumSubscribed(true);
        }
    }

    private void openReadingPage() {
        // Opens the read-along page for the current album and record id with the cover URL.
        // onReadingClick only calls this once login is confirmed.
        Navigator.openFollowTrackWithAlbum(this, currentTrack.getAlbumId(), currentTrack.getRecordId(), currentTrack.getCoverUrl(), true, 1);
    }

    private void updatePlaybackSpeedIcon(float speed) {
        // The icon resource for a speed comes from PlaybackSpeeds.
        int iconRes = PlaybackSpeeds.INSTANCE.getSpeedIconRes(speed);
        mImgPlaybackSpeed.setImageResource(iconRes);
    }

    /**
     * Adds VIP status, playing position and free flag to an analytics event. Any exception while
     * reading the position, including a null handle, leaves the position null. currentTrack must
     * already be set, because the free flag is taken as the inverse of isTypeOne.
     */
    private Event attachPlayerStatus(Event event) {
        String position = null;
        try {
            position = String.valueOf(playerHandle.getPlayingPosition());
        } catch (Exception ignored) {
        }
        event.setIsVip(getAccountService().isCurrentAccountVip()).setPlayProcess(position);
        event.setIsFree(!currentTrack.isTypeOne());
        return event;
    }

    /**
     * Copies three snapshot fields onto the progress bar's buffering percentage, duration and
     * position.
     */
    private void updateProgressFromSnapshot(Snapshot snapshot) {
        mPlayProgressBar.setBufferingPercent(snapshot.index);
        mPlayProgressBar.setDuration(snapshot.repeatCount);
        mPlayProgressBar.setPosition(snapshot.volume);
    }

    private void updateCoverAnimation(Snapshot snapshot) {
        // The first call loads the cover scale animation and assigns the Lottie decor asset. Later
        // calls only react to the state: playing resumes the decor, preparing starts the cover
        // scale, and any other state pauses the decor.
        if (!isCoverAnimationStarted) {
            isCoverAnimationStarted = true;
            coverScaleAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.album_cover_scale);
            mImgCoverDecor.setAnimation("player_cover_decor.json");
        }
        if (snapshot.playerState.isPlaying()) {
            mImgCoverDecor.resumeAnimation();
        } else if (snapshot.playerState.isPreparing()) {
            mImgCover.startAnimation(coverScaleAnimation);
        } else {
            mImgCoverDecor.pauseAnimation();
        }
    }

    /**
     * Decides whether the album's shelf status allows playback. With no album detail yet, playback
     * is allowed. Entry 4 allows it when the repository's track is downloaded, and entry 2 when
     * the play record's track is in the download store. Otherwise a sold-out album is refused
     * except for entry types 3 and 5. For example, entry 2 with an undownloaded record track in a
     * sold-out album returns false.
     */
    private boolean canPlayTrack() {
        if (albumDetail == null) {
            return true;
        }
        if (entryType == 4) {
            ConcreteTrack playingTrack = getTingApplication().getPlayingInfoRepository().getTrack();
            if (playingTrack != null && playingTrack.isDownloaded()) {
                return true;
            }
            if (albumDetail.isSoldOut()) {
                return false;
            }
        }
        if (entryType == 2) {
            DownloadTrack dt = getDownloadTrackService().queryDownloadTrack(getPlayRecordArg().trackId);
            if (dt != null && dt.hasDownloaded()) {
                return true;
            }
            if (albumDetail.isSoldOut()) {
                return false;
            }
        }

        if (albumDetail.isSoldOut()) {
            if (entryType == 3
                    || entryType == 5) {
                return true;
            } else {
                return false;
            }
        }

        return true;
    }

    private boolean isTrackPlayable(ConcreteTrack track) {
        // An authorized album always plays. A type-one, non-sample track whose source is neither 3
        // nor 4 needs a VIP account. Every other track is treated as playable.
        if (albumDetail != null && albumDetail.isAuthorized) {
            return true;
        }
        if (track.getSource() != 3 && track.getSource() != 4 && track.isTypeOne() && !track.isSample()) {
            return getAccountService().isCurrentAccountVip();
        }
        if (track.isTypeTwo()) {
        }
        return true;
    }

    private void handleTrackError(ConcreteTrack track) {
        // Every entry type except 9 goes straight to the login, membership or purchase flow. For
        // entry 9, the player skips to the next track when shouldScheduleNext is set, the play
        // mode is not 1 and the current list total is not 1. Otherwise it falls back to the same
        // flow.
        if (entryType != 9) {
            handleUnplayableTrack(track);
        } else if (shouldScheduleNext && playMode.getMode() != 1 && currentTrack.getTotal() != 1) {
            playerHandle.schedule(SchedulingType.NEXT);
        } else {
            handleUnplayableTrack(track);
        }
    }

    private void bindDownloadState() {
        // When the download store has no record for the track, a bare DownloadTrack carrying only
        // the track and album ids is used, and its default state decides what the progress view
        // shows.
        DownloadTrack dt = getDownloadTrackService().queryDownloadTrack(currentTrack.getTrackId());
        if (dt == null) {
            dt = new DownloadTrack().setTrackId(currentTrack.getTrackId()).setAlbumId(currentTrack.getAlbumId());
        }
        updateDownloadProgress(dt);
    }

    private void bindPlayInfoAsync() {
        // Only album id, track id and type are copied into the request Track, which is all that
        // getDownloadInfo receives.
        Track track = Track.createBuilder()
                .setAlbumId(currentTrack.getAlbumId())
                .setId(currentTrack.getTrackId())
                .setType(currentTrack.getType())
                .build();
        getContentService().getDownloadInfo(track, new TingService.CallbackAdapter<PlayInfo>() {
            @Override
            protected void handleError(Throwable t) {
                // An error whose PayloadException payload is a PlayInfo is handled exactly like
                // success, so that the manuscript, share and collect state still bind. Other
                // errors leave the previous UI state in place.
                if (t instanceof PayloadException) {
                    PayloadException pe = (PayloadException) t;
                    if (pe.getPayload() != null && pe.getPayload() instanceof PlayInfo) {
                        PlayInfo playInfo = (PlayInfo) pe.getPayload();
                        onPlayInfoLoaded(playInfo);
                        updateReadingState(playInfo);
                    }
                }
            }

            @Override
            protected void handleSuccess(PlayInfo data) {
                onPlayInfoLoaded(data);
                updateReadingState(data);
            }
        });
    }

    private void bindPlayInfo(final PlayInfo data) {
        // Results for a track other than the current one, or arriving after the fragment lost its
        // context, are dropped. This matters because bindTrack can start several requests as
        // tracks change.
        if (data.trackId != currentTrack.getTrackId()
                || getContext() == null) {
            return;
        }
        // A manuscript counts as available only with a rich intro flag and a non-empty URL.
        // Otherwise manuscriptUrl becomes empty, which onManuscriptClick treats as having no
        // manuscript.
        boolean manuscriptAvailable = data.hasRichIntro() && !TextUtils.isEmpty(data.richIntroUrl);
        manuscriptUrl = manuscriptAvailable ? data.richIntroUrl : "";
        isManuscriptAuthorized = data.isAuthorized;
        mImgManuscript.setImageDrawable(manuscriptAvailable ? ContextCompat.getDrawable(getContext(), R.drawable.ic_manuscript) : ContextCompat.getDrawable(getContext(), R.drawable.ic_manuscript_disable));
        // The share button is shown only for status 0, and the collect icon takes the server's
        // subscribe flag.
        setRightButtonVisible(data.status == 0);
        setTrackCollected(data.isSubscribe);
    }

    private void bindTrack(ConcreteTrack track) {
        // The collect and subscribe controls are reset to false, and enabled, as soon as a track
        // is bound. bindPlayInfo and onAlbumDetailLoaded later overwrite them with the real state.
        currentTrack = track;
        setTrackCollected(false);
        setAlbumSubscribed(false);
        if (DeviceUtils.isSmallScreen()) {
            mTxtTrackName.setEllipsize(TextUtils.TruncateAt.END);
        }
        mTxtTrackName.setText(currentTrack.getDisplayTitle());
        mTxtAlbumName.setText(currentTrack.getAlbumName());
        bindDownloadState();
        bindPlayInfoAsync();
        mImgCover.setVipType(currentTrack.getType());
        if (!TextUtils.isEmpty(currentTrack.getCoverUrl())) {
            GlideImageLoader.GlideBuild b = GlideImageLoader.forContext(ContextUtils.getSafeContext(getActivity()));
            b.setUrl(ImageUrlProcessor.getInstance().resizeImageUrl(currentTrack.getCoverUrl(), 1.0f));
            b.placeholder(R.drawable.bg_place_holder);
            b.into(mImgCover);
        }
        // Source-4 tracks hide the bottom control group. No branch here makes it visible again for
        // later tracks.
        if (currentTrack.getSource() == 4) {
            mGrpBottom.setVisibility(View.INVISIBLE);
        }
        if (playListPopupWindow != null) {
            playListPopupWindow.setPlayingTrack(TrackConverter.toTrack(currentTrack));
        }
        // Requesting the album detail last leads to onAlbumDetailLoaded, which stores albumDetail
        // for the playability checks and refreshes the subscribe toggle.
        playInfoViewModel.queryAlbumDetail(currentTrack.getAlbumId());
    }

    private void onAlbumDetailLoaded(AlbumDetail albumDetail) {
        // A null album detail is treated as a network failure and leaves the previous albumDetail
        // in place. A non-null one is stored and pushed into any membership dialogs that were
        // already built.
        if (albumDetail == null) {
            showNetworkError();
            return;
        }
        this.albumDetail = albumDetail;
        if (membershipDialog != null) {
            membershipDialog.bindAlbum(albumDetail);
        }
        if (tryoutMembershipDialog != null) {
            tryoutMembershipDialog.bindAlbum(this.albumDetail);
        }
        setAlbumSubscribed(this.albumDetail.isSubscribed);
    }

    private void updatePlayListForTrack(final PlayListPopupWindow playListPopup, ConcreteTrack track) {
        // Only scene-source tracks (source 5) refresh the playlist, and only when the popup
        // exists.
        if (track.getSource() != 5 || playListPopup == null) {
            return;
        }
        playListPopup.requestScenePlaylist(track);
    }

    private void bindBackButton() {
        // The back view is optional in the layout. When it is present, it pops this fragment.
        View backBtn = findChild(R.id.iv_back);
        if (backBtn != null) {
            backBtn.setOnClickListener(this::onBackClick);
        }
    }

    private void onBackClick(View view) {
        popBack2();
    }

    private void adjustTopInset() {
        // In landscape, the spacer view is sized to the top inset and the title bar is hidden.
        View space = findChild(R.id.space_top_inset);
        if (space != null) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) space.getLayoutParams();
            params.height = getTopInset2();
            space.setLayoutParams(params);
        }
        hideTitleBar2();
    }

    private void navigateToAlbum(final long albumId) {
        // This screen is popped first, and the album page is then opened from a runnable on the
        // activity's UI thread.
        popBack2();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Navigator.openAlbumDefault(TrackPlayerFragment.this, albumId);
            }
        });
    }

    private void updatePlayMode(PlayMode playMode) {
        // The popup receives the stored playMode, not the argument, so it stays unchanged when
        // updatePlayModeIcon ignored a null or equal mode.
        updatePlayModeIcon(playMode);
        if (playListPopupWindow != null) {
            playListPopupWindow.setPlayMode(this.playMode);
        }
    }

    private void refreshPlayerState() {
        // Requires playerHandle to be set. A null snapshot skips the whole refresh.
        Snapshot snapshot = playerHandle.getSnapshot();
        if (snapshot == null) return;
        mBtnPlayPause.setSelected(PlayerControls.isInactive(playerHandle));
        updatePlayMode(snapshot.playMode);
        // 调速控件
        refreshSpeedIcon();
        updatePlayButton(PlayerControls.hasPlayableState(playerHandle));
        mTxtCountdown.setSelected(snapshot.timer != null);
        updateProgressFromSnapshot(snapshot);
        // The cover animation update is deferred through postTask and uses the snapshot captured
        // above.
        postTask(new Runnable() {
            @Override
            public void run() {
                updateCoverAnimation(snapshot);
            }
        });
    }

    private void refreshSpeedIcon() {
        updatePlaybackSpeedIcon(PlayerControls.getSpeed(playerHandle));
    }

    @Override
    protected int getRightIconRes() {
        // The share icon is requested only when ShareUtils reports the app as active, and -1 is
        // returned otherwise.
        return ShareUtils.isKidAppActive() ? R.drawable.ic_share : -1;
    }

    @Override
    protected void onRetry() {
        // Retries by reloading the track through the view model, which reports again through
        // trackObserver.
        trackPlayerViewModel.load();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before anything uses the collection use cases. readArguments must run
        // before initViews, because isSceneTrackMode decides which controls are enabled.
        getTingApplication().getAppComponent().inject(this);
        readArguments();
        refreshUserDataService();
        trackPlayerViewModel = ViewModelProviders.of(this).get(TrackPlayerViewModel.class);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The page view model must exist before the observers below are attached. The error state
        // shown here stays until trackObserver's success calls showContent.
        playInfoViewModel = new ViewModelProvider(this).get(PlayerPageViewModel.class);
        initViews();
        showErrorState();
        // Playback setup starts only through this listener. Until the helper reports a handle, the
        // listeners and the track load are not set up.
        getTingApplication().getPlayerHelper().addListener(playerHandleCreatedListener);
        playInfoViewModel.getAlbumDetailLiveData().observe(getViewLifecycleOwner(), this::onAlbumDetailLoaded);
        playInfoViewModel.getAccompanyTagLiveData().observe(getViewLifecycleOwner(), this::updateAccompanyAnimation);
    }

    @Override
    public void onResumeView() {
        super.onResumeView();
        // The accompany tag is queried only for logged-in users. Otherwise
        // updateAccompanyAnimation is never driven and the bobo view keeps its layout state.
        if (getAccountService().hasLogin()) {
            playInfoViewModel.queryAccompanyTag();
        }
    }

    /**
     * 播放动画目标元素:波波新人指引动画
     */
    private void playNewbieAnimation() {
        // Bails out when the fragment is detached. It scales the bobo view from 0 to 1 on both
        // axes over 600 with an overshoot, then starts the looping newbie animation and its click
        // handling.
        if (getActivity() == null) {
            return;
        }
        boboAnimView.setVisibility(View.VISIBLE);
        boboAnimView.setAnimation(R.raw.app_bobo_ship_anim);
        AnimatorSet animSet = new AnimatorSet();
        ObjectAnimator animScaleX = ObjectAnimator.ofFloat(boboAnimView, "scaleX", 0f, 1f);
        ObjectAnimator animScaleY = ObjectAnimator.ofFloat(boboAnimView, "scaleY", 0f, 1f);
        animSet.playTogether(animScaleX, animScaleY);
        animSet.setDuration(600);
        animSet.setInterpolator(new OvershootInterpolator());
        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                playAnimation(R.raw.app_bobo_ship_anim, "新人引导动画");
            }
        });
        animSet.start();
    }

    private void postNewbieAnimation() {
        // Waits 1000 milliseconds before the newbie entrance, using the view's own message queue.
        boboAnimView.postDelayed(() -> playNewbieAnimation(), 1000L);
    }

    /**
     * 播放动画
     *
     * @param animResId 动画资源id
     */
    private void playAnimation(int animResId, String text) {
        // Loops the given Lottie resource forever. It binds the click to the accompany page with
        // the same label and records an exposure event for the current album and track under that
        // label.
        boboAnimView.setVisibility(View.VISIBLE);
        boboAnimView.setRepeatMode(ValueAnimator.RESTART);
        boboAnimView.setRepeatCount(ValueAnimator.INFINITE);
        boboAnimView.setAnimation(animResId);
        boboAnimView.playAnimation();
        boboAnimView.setOnClickListener((v) -> onAccompanyClick(text, v));
        BoboTracker.INSTANCE.trackAlbumSlip(albumDetail, getCurrentTrackId(), text);
    }

    /**
     * 内容动画
     *
     * @param tagBean
     */
    private void updateAccompanyAnimation(AccompanyTagBean tagBean) {
        // The animation is chosen in this order: no tag gives the daily ship animation. A
        // non-accompany user gets the newbie entrance once per day, with the date saved before it
        // is posted, and the daily one after that. A receivable gift comes before receivable
        // energy, and the music animation is the fallback.
        if (tagBean == null) {
            playAnimation(R.raw.app_bobo_ship_anim, "波波日常动画");
            return;
        }
        if (!tagBean.getAccUser()) {
            if (AccompanyUtils.INSTANCE.isEnterAnimPlayedToday()) {
                playAnimation(R.raw.app_bobo_ship_anim, "波波日常动画");
            } else {
                AccompanyUtils.INSTANCE.saveEnterAnimDate();
                postNewbieAnimation();
            }
            return;
        }
        if (tagBean.getGiftReceivable()) {
            playAnimation(R.raw.app_bobo_gift_anim, "有礼物动画");
            return;
        }
        if (tagBean.getEnergyReceivable()) {
            playAnimation(R.raw.app_bobo_energy_anim, "有能量动画");
            return;
        }
        playAnimation(R.raw.app_bobo_music_anim, "波波日常动画");
    }

    private void onAccompanyClick(String name, View view) {
        // The scheme jump happens only when the host is a KidActivity, but the entry event is
        // tracked in every case.
        if (this.activity instanceof KidActivity) {
            SchemaController.jump(this.activity, "itingkid://wireless/accompany_page_for_pad?source=2");
        }
        BoboTracker.INSTANCE.trackAlbumEnter(albumDetail, getCurrentTrackId(), name);
    }

    private void readArguments() {
        Bundle args = getArguments();
        // Bundle.getInt returns 0 when the entry key is missing, and 0 matches none of the
        // entry-type branches.
        entryType = args.getInt(ARG_ENTRY);
        isSceneTrackMode = isSceneTrackMode();
    }

    private void initViews() {
        // The bobo view is looked up by id here, and the animation methods use it without null
        // checks.
        boboAnimView = getView().findViewById(R.id.boboAnimView);
        // When the download preference is off, both the download and the read-along entries are
        // hidden.
        if (!AppPreferences.getDefault().isOpenDown()) {
            mLlDownload.setVisibility(View.GONE);
            mLlRead.setVisibility(View.GONE);
        }
        mPlayProgressBar.setOnSeekListener(seekListener);
        // The subscribe and collect controls start disabled. setAlbumSubscribed and
        // setTrackCollected enable them once a track is bound.
        mTglSubscribe.setEnabled(false);
        mImgCollect.setEnabled(false);
        mTxtPlayMode.setEnabled(!isSceneTrackMode);
        setEdgeLevel(SwipeBackLayout.EdgeLevel.MAX);
        if (isLandscape()) {
            adjustTopInset();
        }
        bindBackButton();
        loadAd();
    }

    private String getPlayModeName(PlayMode playMode) {
        // Modes 0, 2 and 3 have their own analytics names, and any other value, mode 1 included,
        // is reported as single-cycle.
        switch (playMode.getMode()) {
            case 0:
                return "moveForward-play";
            case 2:
                return "random-play";
            case 3:
                return "list-cycle";
        }
        return "single-cycle";
    }

    private long getCurrentTrackId() {
        // Returns -1 when no track is bound yet, which is passed on to the bobo tracking calls.
        if (currentTrack == null) {
            return -1L;
        }
        return currentTrack.getTrackId();
    }

    private PlayRecord getPlayRecordArg() {
        Bundle args = getArguments();
        return (PlayRecord) args.getSerializable(ARG_PLAY_RECORD);
    }

    private ConcreteTrack getSceneTrackArg() {
        Bundle args = getArguments();
        return (ConcreteTrack) args.getSerializable(ARG_SCENE_PLAYER_TRACK);
    }

    private boolean isSceneTrackMode() {
        // A scene track argument always means scene mode. Entry 4 without a play record also
        // counts as scene mode when the repository's current track is a scene-source track (source
        // 5).
        if (getSceneTrackArg() != null) return true;
        if (entryType == 4 && getPlayRecordArg() == null) {
            PlayingInfo playingInfo = getTingApplication().getPlayingInfoRepository();
            ConcreteTrack currentTrack = playingInfo.getTrack();
            if (currentTrack != null && currentTrack.getSource() == 5) {
                return true;
            }
        }
        return false;
    }

    private void onSpeedSelected(float speed) {
        // Logs the choice in both analytics systems, labelled with the speed plus "x", before
        // applying it to the player.
        Event event = createClickEvent(new Event.Item().setItem(speed + "x").setModule("speed"));
        attachPlayerStatus(event).send();
        TraceReporter.report(TraceEventId.PLAYER_SPEED,
                null, Pair.create("title", speed + "x"));
        PlayerControls.setSpeed(playerHandle, speed);
    }

    private void loadAd() {
        // The banner image and target link come from two shared-preference keys. With no image the
        // method returns and the view keeps its layout visibility. With an image but no link, the
        // banner is shown without a click action.
        ImageView ad = findChild(R.id.img_ad);
        String img = SharedPreferencesUtil.getInstance(getContext()).getString("dict_app_player_ad_img_url");
        String link = SharedPreferencesUtil.getInstance(getContext()).getString("dict_app_player_ad_link_url");
        if (TextUtils.isEmpty(img)) {
            return;
        }
        ad.setVisibility(View.VISIBLE);
        Glide.with(this).load(img).into(ad);
        if (!TextUtils.isEmpty(link)) {
            ad.setOnClickListener(v -> onAdClick(link, v));
        }
    }

    private void onAdClick(String url, View view) {
        // Opens the banner link through the scheme controller, tagged with the playerAd source,
        // and then reports the click.
        BaseActivity activity = (BaseActivity) getActivity();
        SourceInfo sourceInfo = new SourceInfo();
        sourceInfo.setSource("playerAd");
        SchemaController.jumpWithHint(activity, url, sourceInfo);
        TraceReporter.report(TraceEventId.PLAYER_AD_BANNER, null);
    }

    private void handleUnplayableTrack(ConcreteTrack track) {
        // Pauses playback and closes this screen's popups before prompting. A logged-out user is
        // sent to login, a type-one track gets the membership dialog and a type-two track the
        // purchase dialog. Other tracks stay paused without a prompt.
        playerHandle.pause();
        dismissPopups();
        if (!getAccountService().hasLogin()) {
            Navigator.openLogin();
        } else if (track.isTypeOne()) {
            showMembershipDialog();
        } else if (track.isTypeTwo()) {
            showPurchaseDialog();
        }
    }

    private void onAllPlaybackComplete() {
        // Only a completed source-3 track prompts. A type-two track leads to purchase, and a
        // type-one track leads to the tryout membership dialog for non-VIP accounts.
        Media currentMedia = playerHandle.getCurrentMedia();
        if (currentMedia instanceof ConcreteTrack) {
            ConcreteTrack track = (ConcreteTrack) currentMedia;
            if (track.getSource() == 3) {
                if (track.isTypeTwo()) {
                    showPurchaseDialog();
                } else if (track.isTypeOne() && !getAccountService().isCurrentAccountVip()) {
                    showTryoutMembershipDialog();
                }
            }
        }
    }

    private void dismissPopups() {
        if (sleepTimerPopupWindow != null) {
            sleepTimerPopupWindow.dismiss();
        }
        if (playListPopupWindow != null) {
            playListPopupWindow.dismiss();
        }
        if (playbackSpeedPopupWindow != null) {
            playbackSpeedPopupWindow.dismiss();
        }
    }

    private void showPurchaseDialog() {
        // VIP accounts get the member purchase dialog and everyone else the non-member one. Both
        // need albumDetail and its payment info, or nothing is shown.
        if (getAccountService().isCurrentAccountVip()) {
            showMemberPurchaseDialog();
        } else {
            showNonMemberPurchaseDialog();
        }
    }

    @Override
    protected void onTitleRightClick() {
        // Sharing needs both a handle and a bound track. It also needs a channel with a non-empty
        // name and a ConcreteTrack as current media, or nothing is shown.
        if (playerHandle == null || currentTrack == null) return;
        Event event = createClickEvent("share");
        attachPlayerStatus(event).send();
        Channel channel = playerHandle.getCurrentChannel();
        String albumName = (channel == null) ? null : channel.name;
        Media currentMedia = playerHandle.getCurrentMedia();
        if (!TextUtils.isEmpty(albumName) && currentMedia != null && currentMedia instanceof ConcreteTrack) {
            // The share content is built only when the popup is first created, so later taps reuse
            // the album name, track and cover from that first build.
            if (sharePopupWindow == null) {
                sharePopupWindow = new SharePopupWindow(activity);
                sharePopupWindow.setShareContent(ShareUtils.buildShareInfo(
                        albumName, (ConcreteTrack) currentMedia, mImgCover.getDrawable()));
            }
            sharePopupWindow.showAtBottom();
        }
    }

    public void playOrPause() {
        if (playerHandle == null) {
            return;
        }
        // An idle or completed player that still has a source cannot simply be toggled. Scene
        // tracks restart the scene task and set the UI to the playing look straight away. Play
        // mode 1 re-sets the current media, and the other modes schedule the head of the list. Any
        // other state is toggled, and currentTrack must be bound for the scene check.
        PlayerState playerState = playerHandle.getPlayerState();
        Media media = playerHandle.getSource();
        if ((playerState.isIdle() || playerState.isCompleted()) && media != null) {
            if (currentTrack.getSource() == 5) {
                getTingApplication().getSceneManager().startSceneTask();
                mBtnPlayPause.setSelected(false);
                onPlayerStateChanged(false);
                updatePlayButton(true);
                return;
            }
            if (playerHandle.getConfiguration().getPlayMode().getMode() == 1) {
                playerHandle.setSource(playerHandle.getCurrentMedia());
            } else {
                playerHandle.schedule(SchedulingType.HEAD);
            }
            return;
        }
        PlayerControls.togglePlayback(playerHandle);
    }

    @Override
    public boolean onBackPressed() {
        // Gives the login tips window a chance to appear before the normal back handling runs.
        TipsWindowManager.getInstance().tryShowLoginWindow(getActivity());
        return super.onBackPressed();
    }

    @Override
    public void onPaymentSuccess() {
        // A completed QR payment goes through the same refresh as an account change.
        refreshVipStatus();
    }

    private void refreshVipStatus() {
        // Deferred through postTask and skipped while a switch is in progress. The user data
        // service is always refreshed. For source-3 tracks (source type 6), the playlist is
        // discarded, both flags are set, the current position is kept in pendingSeekPosition, the
        // error state is shown and the track is reloaded. trackObserver then sets the source at
        // getStartPosition, which returns that kept position.
        postTask(new Runnable() {
            @Override
            public void run() {
                if (isSwitchingToVip) return;
                refreshUserDataService();
                if (getSourceTypeFor() == 6) {
                    if (playListPopupWindow != null) {
                        playListPopupWindow.destroy();
                        playListPopupWindow = null;
                    }
                    isSwitchingToVip = true;
                    isTrackSelectedFromList = true;
                    pendingSeekPosition = position;
                    showErrorState();
                    trackPlayerViewModel.refreshCurrentTrack();
                }
            }
        });
    }

    private void refreshUserDataService() {
        // Fetches the user data service for the account's currently selected child.
        userDataService = getAccountService().getUserDataService(getAccountService().getSelectedChild());
    }

    private int getStartPosition(ConcreteTrack track) {
        // The play record's break second is used only on the first setSource for the record's own
        // track, and only when continue-listening is enabled, although the flag is consumed either
        // way. For example, a record for track 42 at 95 gives 95 once and 0 afterwards. Otherwise
        // a pending VIP switch returns the kept position and clears the flag, and everything else
        // starts at 0.
        if (!isBreakSeekApplied
                && getPlayRecordArg() != null && track.getTrackId() == getPlayRecordArg().trackId) {
            isBreakSeekApplied = true;
            if (getConfigService().isContinueBreakingListening()) {
                return getPlayRecordArg().breakSecond;
            }
        } else if (isSwitchingToVip) {
            isSwitchingToVip = false;
            return pendingSeekPosition;
        }
        return 0;
    }

    private void showBuffering() {
        mBufferingView.setVisibility(View.VISIBLE);
    }

    private void hideBuffering() {
        mBufferingView.setVisibility(View.INVISIBLE);
    }

    private void showMembershipDialog() {
        // Needs albumDetail. The dialog is built once, but the button text and album are rebound
        // on every show, and it is shown under request code 1.
        if (albumDetail == null) {
            return;
        }
        dismissPopups();
        if (membershipDialog == null) {
            VipPurchaseDialog.Builder builder = new VipPurchaseDialog.Builder();
            builder.album(albumDetail);
            builder.tips(R.string.hint_open_membership);
            membershipDialog = builder.build();
        }
        membershipDialog.setButtonText(VipTextUtils.getVipPurchaseText());
        membershipDialog.bindAlbum(albumDetail);
        showDialog2(membershipDialog, 1);
    }

    private void showTryoutMembershipDialog() {
        // Same flow as showMembershipDialog, with the tryout tip, shown under request code 2.
        if (albumDetail == null) {
            return;
        }
        dismissPopups();
        if (tryoutMembershipDialog == null) {
            VipPurchaseDialog.Builder builder = new VipPurchaseDialog.Builder();
            builder.album(albumDetail);
            builder.tips(R.string.hint_open_membership_for_tryout);
            tryoutMembershipDialog = builder.build();
        }
        tryoutMembershipDialog.setButtonText(VipTextUtils.getVipPurchaseText());
        tryoutMembershipDialog.bindAlbum(albumDetail);
        showDialog2(tryoutMembershipDialog, 2);
    }

    private void showNonMemberPurchaseDialog() {
        // Needs albumDetail with payment info. The title is chosen at first build (tryout complete
        // for source 3, pay for album otherwise) and reused later. It is shown under request code
        // 5.
        if (albumDetail == null || albumDetail.albumPaymentInfo == null) {
            return;
        }
        if (nonMemberPurchaseDialog == null) {
            AlbumPurchaseDialog.Builder builder = new AlbumPurchaseDialog.Builder();
            builder.album(albumDetail);
            builder.title(currentTrack.getSource() == 3 ?
                    R.string.tips_tryout_complete : R.string.tips_pay_for_album);
            nonMemberPurchaseDialog = builder.build();
        }
        showDialog2(nonMemberPurchaseDialog, 5);
    }

    private void showMemberPurchaseDialog() {
        // Same checks and title rule as the non-member dialog, using the member variant under
        // request code 6.
        if (albumDetail == null || albumDetail.albumPaymentInfo == null) {
            return;
        }
        if (memberPurchaseDialog == null) {
            AlbumPurchaseDialog2.AlbumPurchaseDialogBuilder builder = new AlbumPurchaseDialog2.AlbumPurchaseDialogBuilder();
            builder.setTitle(currentTrack.getSource() == 3 ?
                    R.string.tips_tryout_complete : R.string.tips_pay_for_album);
            builder.setAlbum(albumDetail);
            memberPurchaseDialog = builder.build();
        }
        showDialog2(memberPurchaseDialog, 6);
    }

    private void showNotOnShelfDialog() {
        // A non-cancelable single-button dialog, shown under request code 4. Any click on it
        // closes the player through onDialogClick.
        if (notOnShelfDialog == null) {
            AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder();
            builder.setMessage(R.string.tips_album_not_on_shelf);
            builder.setLayoutId(R.layout.dlg_single_button);
            builder.setPositiveButton(R.string.album_not_on_shelf_confirm);
            builder.setCancelable(false);
            notOnShelfDialog = builder.build();
        }
        showDialog2(notOnShelfDialog, 4);
    }

    private void showPlaybackSpeedPopup() {
        // The popup class is chosen by orientation only on first creation. The current player
        // speed is pushed in before each show.
        if (playbackSpeedPopupWindow == null) {
            if (isLandscape()) {
                playbackSpeedPopupWindow = new LandscapeTrackPlaybackSpeedPopupWindow(activity);
            } else {
                playbackSpeedPopupWindow = new TrackPlaybackSpeedPopupWindow(activity);
            }
            playbackSpeedPopupWindow.setOnItemClickListener((TrackPlaybackSpeedPopupWindow.OnItemClickListener) speed -> onSpeedSelected(speed));
        }
        float speed = PlayerControls.getSpeed(playerHandle);
        playbackSpeedPopupWindow.setPlaybackSpeed(speed);
        playbackSpeedPopupWindow.showAtBottom();
    }

    private void showTimerTips(Timer timer) {
        // Only timers of type 1 produce a tip. A current value of 1 uses the singular string, and
        // any other value is formatted into the plural one.
        if (timer != null && timer.getType() == 1) {
            String tips = (timer.getCurrent() == 1) ? getString(R.string.fmt_timer_tips_by_track_1)
                    : getString(R.string.fmt_timer_tips_by_track_n, timer.getCurrent());
            showToast2(tips);
        }
    }

    private void showManuscripts(String url) {
        // Does nothing when the panel is already visible. Otherwise it fades the frame in over 300
        // and slides the panel in from the right in landscape or from the bottom in portrait,
        // starting from the panel's current size.
        if (flManuscripts.getVisibility() == View.VISIBLE) {
            return;
        }
        AlphaAnimation fadeIn = new AlphaAnimation(0.f, 1.f);
        fadeIn.setDuration(300);
        flManuscripts.startAnimation(fadeIn);

        TranslateAnimation tAnim;
        if (isLandscape()) {
            tAnim = new TranslateAnimation(llManuscripts.getWidth(), 0, 0, 0);
        } else {
            tAnim = new TranslateAnimation(0, 0, llManuscripts.getHeight(), 0);
        }
        tAnim.setDuration(300);
        llManuscripts.startAnimation(tAnim);

        flManuscripts.setVisibility(View.VISIBLE);
        // The web child fragment is created once, with the URL and auto-load flag, and committed
        // allowing state loss. Later openings only pass it the new URL.
        if (manuscriptFragment == null) {
            Bundle args = new Bundle();
            manuscriptFragment = new CookieResetWebFragment();
            args.putSerializable(ARG_URL, url);
            args.putBoolean(ARG_AUTO_LOAD, true);
            manuscriptFragment.setArguments(args);
            FragmentTransaction tx = getChildFragmentManager().beginTransaction();
            tx.replace(R.id.fl_manuscripts_content, manuscriptFragment, manuscriptFragment.getClass().getSimpleName());
            tx.commitAllowingStateLoss();
        } else {
            manuscriptFragment.setIntroUrl(url);
        }
    }

    private void hideManuscripts() {
        // Mirrors showManuscripts. The frame is marked GONE right after its fade-out and slide-out
        // are started.
        if (flManuscripts.getVisibility() == View.GONE) {
            return;
        }
        AlphaAnimation fadeOut = new AlphaAnimation(1.f, 0.f);
        fadeOut.setDuration(300);
        flManuscripts.startAnimation(fadeOut);
        TranslateAnimation tAnim;
        if (isLandscape()) {
            tAnim = new TranslateAnimation(0, flManuscripts.getWidth(), 0, 0);
        } else {
            tAnim = new TranslateAnimation(0, 0, 0, flManuscripts.getHeight());
        }
        tAnim.setDuration(300);
        llManuscripts.startAnimation(tAnim);
        flManuscripts.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the album trace with the VIP status, and adds the album's payment type once
        // albumDetail is known. onPause closes the same trace event.
        boolean isVip = getServiceProvider().getAccountService().isCurrentAccountVip();
        if (albumDetail != null) {
            TraceReporter.reportTraceEventCode(TraceEvent.PLAYER_ALBUM,
                    new Pair<>("vipStatus", isVip ? "会员" : "非会员"),
                    new Pair<>("albumPaymentType", albumDetail.getTracePaymentType()));
        } else {
            TraceReporter.reportTraceEventCode(TraceEvent.PLAYER_ALBUM,
                    new Pair<>("vipStatus", isVip ? "会员" : "非会员"));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        TraceReporter.reportTraceEvent(TraceEvent.PLAYER_ALBUM);
    }

    @OnClick(R.id.btn_track_backward)
    void onTrackBackwardClick() {
        TraceReporter.report(TraceEventId.PLAYER_PREV, null);
        Event event = createClickEvent(new Event.Item().setItem("previous").setModule("play-area"));
        attachPlayerStatus(event).send();
        // Both the trace report and the analytics event are sent even when no handle exists yet.
        if (playerHandle == null) {
            return;
        }
        playerHandle.schedule(SchedulingType.BACKWARD);
    }

    @OnClick(R.id.btn_backward_15s)
    void onBackward15sClick() {
        TraceReporter.report(TraceEventId.PLAYER_BACKWARD15, null);
        Event event = createClickEvent(new Event.Item().setItem("fast-reserve").setModule("function-area"));
        attachPlayerStatus(event).send();
        // Seeks to position minus 15 from the value last reported by progressListener.
        seekTo(position - 15);
    }

    @OnClick(R.id.btn_play_pause)
    void onPlayPauseClick() {
        // 点击播放暂停按钮
        TraceReporter.report(TraceEventId.PLAYER_TOGGLE, null);
        Event event = createClickEvent(new Event.Item()
                .setItem(mBtnPlayPause.isSelected() ? "play" : "pause")
                .setModule("function-area"));
        attachPlayerStatus(event).send();
        playOrPause();
    }

    @OnClick(R.id.btn_track_forward)
    void onTrackForwardClick() {
        TraceReporter.report(TraceEventId.PLAYER_NEXT, null);
        Event event = createClickEvent(new Event.Item()
                .setItem("next").setModule("play-area"));
        attachPlayerStatus(event).send();
        // Scheduling the next track is wrapped in try/catch, so a missing handle or a player
        // failure is only logged.
        try {
            playerHandle.schedule(SchedulingType.FORWARD);
        } catch (Exception e) {
            Logger2.d(logTag, e);
        }
    }

    @OnClick(R.id.btn_forward_15s)
    void onForward15sClick() {
        TraceReporter.report(TraceEventId.PLAYER_FORWARD15, null);
        Event event = createClickEvent(new Event.Item().setItem("fast-moveForward")
                .setModule("function-area"));
        attachPlayerStatus(event).send();
        // Example with duration 300: at 200 the remaining 100 exceeds 25, so it seeks to 215. At
        // 280 the remaining 20 only exceeds 10, so it seeks to 290. At 295 it re-seeks to the same
        // position, and only when the player is paused.
        if (duration - position > 25) {
            seekTo(position + 15);
        } else if (duration - position > 10) {
            seekTo(duration - 10);
        } else if (playerHandle != null) {
            PlayerState s = playerHandle.getPlayerState();
            if (s.isPaused() || s.isPaused()) {
                seekTo(position);
            }
        }
    }

    @OnClick(R.id.grp_album)
    void onAlbumNameClick() {
        TraceReporter.report(TraceEventId.PLAYER_ALBUM_TITLE, null);
        Event event = createClickEvent(new Event.Item().setItem("album")
                .setItemId(currentTrack.getAlbumId()).setModule("album-bar"));
        attachPlayerStatus(event).send();
        // When the previous fragment is the container of this same album, it just pops back.
        // Otherwise it pops and opens the album page.
        BaseFragment preFragment = getPreviousFragment();
        if (preFragment instanceof AlbumContainerFragment) {
            long albumId = ((AlbumContainerFragment) preFragment).getArguments().getLong("albumId");
            if (currentTrack.getAlbumId() == albumId) {
                popBack2();
            } else {
                navigateToAlbum(currentTrack.getAlbumId());
            }
        } else {
            navigateToAlbum(currentTrack.getAlbumId());
        }
    }

    @OnClick(R.id.btn_read_timer)
    void onTimerClick() {
        Event event = createClickEvent(new Event.Item().setItem("sleeptimer")
                .setModule("function-area"));
        attachPlayerStatus(event).send();
        // The timer popup is built on first use and then shown again on later taps.
        if (sleepTimerPopupWindow == null) {
            createSleepTimerPopup();
        }
        sleepTimerPopupWindow.showAtBottom();
    }

    /**
     * 刷新专辑订阅状态
     *
     * @param subscribed 是否订阅
     */
    private void setAlbumSubscribed(boolean subscribed) {
        // Enables the toggle as well, since it starts disabled in initViews.
        mTglSubscribe.setEnabled(true);
        mTglSubscribe.setChecked(subscribed);
    }

    /**
     * 切换专辑订阅状态
     */
    @OnClick(R.id.tgl_subscribe)
    void onSubscribeClick() {
        TraceReporter.report(TraceEventId.PLAYER_SUBSCRIBE, null);
        // By the time the click handler runs, the toggle has already flipped, so isChecked is the
        // state the user wants. A logged-out user has it reset to unchecked and is sent to login.
        // Otherwise it stays disabled until subscribeResource or unsubscribeResource reports back.
        Event event = createClickEvent(new Event.Item()
                .setItem(mTglSubscribe.isChecked() ? "subscribe-album" : "unsubscribe-album")
                .setModule("album-bar")
                .setItemId(String.valueOf(currentTrack.getAlbumId())));
        attachPlayerStatus(event).send();
        if (!getAccountService().hasLogin()) {
            mTglSubscribe.setChecked(false);
            Navigator.openLogin();
            return;
        }
        mTglSubscribe.setEnabled(false);
        if (mTglSubscribe.isChecked()) {
            subscribeResource(new ResId(4, currentTrack.getAlbumId()));
        } else {
            unsubscribeResource(new ResId(4, currentTrack.getAlbumId()));
        }
    }

    /**
     * 设置声音的订阅状态
     *
     * @param collected 是否订阅
     */
    private void setTrackCollected(boolean collected) {
        // Enables the icon as well, since it starts disabled in initViews.
        mImgCollect.setEnabled(true);
        mImgCollect.setSelected(collected);
    }

    @OnClick(R.id.img_collect)
    void onFavoriteClick() {
        // The image does not toggle itself, so the selection is flipped first and then read as the
        // wanted state. The later steps follow onSubscribeClick: a logged-out user is reset and
        // sent to login, and a logged-in user waits with the icon disabled for the request result.
        setTrackCollected(!mImgCollect.isSelected());
        Event event = createClickEvent(new Event.Item()
                .setItem(mImgCollect.isSelected() ? "subscribe-track" : "unsubscribe-track")
                .setModule("function-area")
                .setItemId(String.valueOf(currentTrack.getTrackId())));
        attachPlayerStatus(event).send();
        if (!getAccountService().hasLogin()) {
            mImgCollect.setSelected(false);
            Navigator.openLogin();
            return;
        }
        mImgCollect.setEnabled(false);
        if (mImgCollect.isSelected()) {
            subscribeResource(new ResId(6, currentTrack.getTrackId(), currentTrack.getAlbumId()));
        } else {
            unsubscribeResource(new ResId(6, currentTrack.getTrackId(), currentTrack.getAlbumId()));
        }
    }

    @OnClick(R.id.img_manuscript)
    void onManuscriptClick() {
        TraceReporter.report(TraceEventId.PLAYER_MANUSCRIPTS, null);
        // The checks run in order: no URL gives a toast. A sample track opens without login or
        // purchase. Otherwise login comes first and the authorization flag from the play info
        // second. Only the full path sends the text click event.
        if (TextUtils.isEmpty(manuscriptUrl)) {
            showToastFromRes(R.string.no_manuscript);
            return;
        }
        if (currentTrack != null && currentTrack.isSample()) {
            showManuscripts(manuscriptUrl);
            return;
        }
        if (!getAccountService().hasLogin()) {
            Navigator.openLogin();
            return;
        }
        if (!isManuscriptAuthorized) {
            showToastFromRes(R.string.need_purchase);
            return;
        }
        sendClickEvent(new Event.Item().setModule("function-area").setItem("text"));
        showManuscripts(manuscriptUrl);
    }

    @OnClick(R.id.btn_manuscripts_close)
    void onCloseManuscriptsClick() {
        // Hides the manuscript panel. hideManuscripts returns early when the frame is already
        // gone.
        hideManuscripts();
    }

    @OnClick(R.id.more_settings)
    void onMoreSettingsClick() {
        showPlaybackSpeedPopup();
    }

    @OnClick(R.id.btn_play_mode)
    void onPlayModeClick() {
        if (playMode == null) {
            return;
        }
        TraceReporter.report(TraceEventId.PLAYER_MODE, null);
        // Cycles the mode through 0, 1, 2, 3 and back to 0 while keeping the reversed flag. For
        // example, mode 3 becomes 0.
        applyPlayMode(new PlayMode(
                (playMode.getMode() + 1) % 4,
                playMode.isReversed()));
    }

    @OnClick(R.id.btn_playlist)
    void onPlaylistClick() {
        TraceReporter.report(TraceEventId.PLAYER_LIST, null);
        Event event = createClickEvent(new Event.Item().setItem("play-list")
                .setModule("function-area"));
        attachPlayerStatus(event).send();
        // The event is sent first, and the popup is opened only once both the track and the album
        // detail are known.
        if (currentTrack == null || albumDetail == null) return;
        if (playListPopupWindow == null) {
            createPlayListPopup();
        } else {
            // A popup marked stale by handleNewIntent is destroyed and rebuilt before it is shown.
            if (playListPopupWindow != null && isPlayListStale) {
                playListPopupWindow.destroy();
                isPlayListStale = false;
                createPlayListPopup();
            }
        }
        playListPopupWindow.showAtBottom();
    }

    private void createPlayListPopup() {
        // Builds the playlist popup for the current orientation. Controls are disabled in scene
        // mode, source type 6 lists are shown reversed, and the popup receives the playing info,
        // the current player mode and callbacks for dismiss, mode changes and track taps.
        if (isLandscape()) {
            playListPopupWindow = new LandscapePlayListPopupWindow(activity);
        } else {
            playListPopupWindow = new PlayListPopupWindow(activity);
        }
        playListPopupWindow.setControlsEnabled(!isSceneTrackMode);
        PlayingInfo info = getTingApplication().getPlayingInfoRepository();
        if (getSourceTypeFor() == 6) {
            playListPopupWindow.setReversed(true);
        }
        playListPopupWindow.setPlayerState(info);
        playListPopupWindow.setOnDismissListener(() -> onPlayListDismiss());
        playListPopupWindow.setPlayMode(playerHandle.getConfiguration().getPlayMode());
        playListPopupWindow.setOnPlayModeSetListener((playMode) -> applyPlayMode(playMode));
        playListPopupWindow.setOnTrackClickListener(playListItemClickListener);

        // Scene tracks load a scene playlist. Other sources load the album list, except source
        // types 3 and 5, and the second setAlbum argument is true for entry or source type 9.
        if (currentTrack.getSource() == 5) {
            playListPopupWindow.requestScenePlaylist(currentTrack);
        } else if (getSourceTypeFor() != 3 && getSourceTypeFor() != 5) {
            playListPopupWindow.setAlbum(albumDetail, entryType == 9 || getSourceTypeFor() == 9);
        }
        playListPopupWindow.setPlayingTrack(TrackConverter.toTrack(currentTrack));
        int sourceType = getSourceTypeFor();
        playListPopupWindow.setSourceType(sourceType);
        // 数据库查下载声音
        switch (sourceType) {
            case 5:
                playListPopupWindow.setDownloadTracks(getDownloadTrackService().queryTracks(currentTrack.getAlbumId(), 1));
                break;
            case 3:
                getDownloadTrackService().queryCompleteTracks(new DownloadTrackListenerAdapter() {
                    @Override
                    public void queryTracks(List<DownloadTrack> downloadTracks) {
                        playListPopupWindow.setDownloadTracks(downloadTracks);
                    }
                });
                break;
            default:
                break;
        }
    }

    private void onPlayListDismiss() {
        Event event = createClickEvent(new Event.Item().setItem("close")
                .setModule("play-list-popup"));
        attachPlayerStatus(event).send();
    }

    private void applyPlayMode(PlayMode playMode) {
        if (playerHandle == null) {
            return;
        }
        Event event = null;
        // If the reversed flag is unchanged, the event names the mode. Otherwise it names the new
        // order, sending the moveForward-order label when the new mode is reversed.
        if (playerHandle.getConfiguration().getPlayMode().isReversed() == playMode.isReversed()) {
            event = createClickEvent(new Event.Item()
                    .setItem(getPlayModeName(playMode)).setModule("play-list-popup"));
            attachPlayerStatus(event).send();
        } else {
            event = createClickEvent(new Event.Item()
                    .setItem(playMode.isReversed() ? "moveForward-order" : "reverse-order")
                    .setModule("play-list-popup"));
            attachPlayerStatus(event).send();
        }
        // The configuration is read from the handle, modified and written back, so the player
        // applies the mode. The popup and icon then follow.
        PlayerHandle dynPlayerHandle = playerHandle;
        Configuration config = dynPlayerHandle.getConfiguration();
        config.setPlayMode(playMode);
        dynPlayerHandle.setConfiguration(config);
        if (playListPopupWindow != null) {
            playListPopupWindow.setPlayMode(playMode);
        }
        updatePlayModeIcon(playMode);
    }

    private void createSleepTimerPopup() {
        if (isLandscape()) {
            sleepTimerPopupWindow = new LandscapeTimerPopupWindow(activity);
        } else {
            sleepTimerPopupWindow = new TimerPopupWindow(activity);
        }
        // Selection is disabled in scene mode. Marking the current timer is wrapped in try/catch,
        // so a missing handle leaves nothing selected.
        sleepTimerPopupWindow.setSelectionEnabled(!isSceneTrackMode);
        sleepTimerPopupWindow.setOnItemClickListener(TrackPlayerFragment.this::onSleepTimerSelected);
        sleepTimerPopupWindow.setOnCloseListener(() -> onSleepTimerClosed());
        try {
            sleepTimerPopupWindow.selectTimer(playerHandle.getTimer());
        } catch (Exception e) {
        }
    }

    private void onSleepTimerSelected(Timer timer) {
        try {
            // Reports the choice, then clears the timer for a null choice or sets it and shows the
            // per-track tip. Any failure, such as a missing handle, is only logged.
            Pair<String, String> pair = Pair.create("title", TimerAdapter.describeTimer(getContext(), timer));
            TraceReporter.report(TraceEventId.PLAYER_TIMING_CLOSURE, null, pair);
            Event event = createClickEvent(new Event.Item()
                    .setItem(sleepTimerPopupWindow.getTimerText(timer))
                    .setModule("sleeptimer-popup"));
            attachPlayerStatus(event).send();
            if (timer == null) {
                playerHandle.clearTimer();
            } else {
                playerHandle.setTimer(timer);
                showTimerTips(timer);
            }
        } catch (Exception e) {
            Logger2.d(logTag, e);
        }
    }

    private void onSleepTimerClosed() {
        Event event = createClickEvent(new Event.Item().setItem("close")
                .setModule("sleeptimer-popup"));
        attachPlayerStatus(event).send();
    }

    @OnClick(R.id.ll_download)
    void onDownloadClick() {
        TraceReporter.report(TraceEventId.PLAYER_DOWNLOAD, null);
        Event event = createClickEvent(new Event.Item().setItem("download")
                .setModule("function-area"));
        attachPlayerStatus(event).send();
        if (currentTrack == null) return;
        CopyrightChecker.getInstance()
                .checkResourcePlayNoDialog(new ResId(4, currentTrack.getAlbumId()),
                        TrackPlayerFragment.this::openAlbumFromMain);
    }

    @OnClick(R.id.ll_read)
    void onReadingClick() {
        if (currentTrack == null) return;
        // Opening the read-along page is deferred until the user is logged in.
        PassportUtils.runWhenLoggedIn(this::openReadingPage);
    }

    private int getSourceTypeFor() {
        // Maps the track source to the playlist source type: 1 gives 5, 2 gives 3, 3 gives 6, 6
        // gives 9, and any other source gives 1. For example, source 2 maps to 3, which makes
        // createPlayListPopup load completed downloads.
        switch (currentTrack.getSource()) {
            case 1:
                return 5;
            case 2:
                return 3;
            case 3:
                return 6;
            case 6:
                return 9;
        }
        return 1;
    }

    @Override
    public boolean handleNewIntent(Intent intent) {
        // Always reports the intent as handled. When the base class processed it and a handle
        // exists, the view model is re-initialised with the new extras and reloaded, and the
        // playlist is marked stale. Without a handle, the extras are not applied.
        boolean processed = super.handleNewIntent(intent);
        if (processed) {
            if (playerHandle == null) {
                return true;
            }
            trackPlayerViewModel.init(playerHandle, intent.getExtras());
            trackPlayerViewModel.load();
            isPlayListStale = true;
        }
        return true;
    }

    /**
     * Listeners registered in the handle-created callback are removed here. The handle is released
     * last, after the popups that use it are gone. (The app-wide popup controller this also
     * dismissed is not in the tree; the screen's own popups are closed below.)
     */
    @Override
    public void onDestroyView() {
        CopyrightChecker.getInstance().cancelChecks();
        mImgCoverDecor.cancelAnimation();
        mImgCover.clearAnimation();
        if (sharePopupWindow != null) {
            sharePopupWindow.destroy();
        }
        if (playListPopupWindow != null) {
            playListPopupWindow.destroy();
        }
        if (paymentQrPopupWindow != null) {
            paymentQrPopupWindow.clearPaymentSuccessListener();
        }
        if (sleepTimerPopupWindow != null) {
            sleepTimerPopupWindow.destroy();
        }
        if (playbackSpeedPopupWindow != null) {
            playbackSpeedPopupWindow.dismiss();
        }
        if (downloadCallback != null) {
            getDownloadTrackService().unregisterDownloadCallback(downloadCallback);
        }
        if (accountListener != null) {
            getAccountService().unregisterAccountListener(accountListener);
        }
        getTingApplication().getPlayingInfoManager().removeListener(playingInfoListener);
        if (playerHandle != null) {
            playerHandle.release();
        }
        super.onDestroyView();
    }

    @Override
    public void onDialogClick(BaseDialogFragment dialog, int which) {
        // Both membership dialogs lead to the VIP purchase page on the positive button. The album
        // id comes from the current track when it is positive, then from albumDetail, and stays -1
        // if neither has one. The negative button only sends an event.
        if (dialog == membershipDialog
                || dialog == tryoutMembershipDialog) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                Event event = createClickEvent(new Event.Item()
                        .setItem("vip-purchase")
                        .setModule("purchase-popup"));
                attachPlayerStatus(event).send();
                long albumId = -1;
                if (currentTrack != null && currentTrack.getAlbumId() > 0) {
                    albumId = currentTrack.getAlbumId();
                }
                if (albumId <= 0) {
                    Id album = albumDetail;
                    if (album != null) {
                        albumId = album.id;
                    }
                }
                SourceInfo sourceInfo = new SourceInfo();
                sourceInfo.setSource("player");
                Navigator.openVipPurchase(this, albumId, sourceInfo);
            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                Event event = createClickEvent(new Event.Item()
                        .setItem("cancel")
                        .setModule("purchase-popup"));
                attachPlayerStatus(event).send();
            }
        } else if (dialog == notOnShelfDialog) {
            popBack2();
        } else if (dialog == nonMemberPurchaseDialog) {
            // In the non-member dialog, the positive button goes to the VIP purchase page and any
            // other button starts the single-album QR payment. In the member dialog, the positive
            // button starts the QR payment. The module name depends on whether the track is source
            // 3.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                sendClickEvent(new Event.Item()
                        .setModule((currentTrack.getSource() == 3) ? "purchase-popup-nonMember" : "sp-purchase")
                        .setItem("purchase-vipPrice"));
                long albumId = currentTrack.getAlbumId();
                SourceInfo sourceInfo = new SourceInfo();
                sourceInfo.setSource("player");
                Navigator.openVipPurchase(this, albumId, sourceInfo);
            } else {
                sendClickEvent(new Event.Item()
                        .setModule((currentTrack.getSource() == 3) ? "purchase-popup-nonMember" : "sp-purchase")
                        .setItem("single-purchase"));
                showPaymentQrCode();
            }
        } else if (dialog == memberPurchaseDialog) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                sendClickEvent(new Event.Item()
                        .setModule((currentTrack.getSource() == 3) ? "purchase-popup-member" : "sp-purchase")
                        .setItem("purchase-vipPrice"));
                showPaymentQrCode();
            } else {
                sendClickEvent(new Event.Item()
                        .setModule((currentTrack.getSource() == 3) ? "purchase-popup-member" : "sp-purchase")
                        .setItem("cancel"));
            }
        }
    }

    private void showPaymentQrCode() {
        // Needs albumDetail with payment info. The popup is built once with the payment info
        // available at that time. The listener is set on every call because onDestroyView clears
        // it, and the album is verified before paying.
        if (albumDetail == null || albumDetail.albumPaymentInfo == null) {
            return;
        }
        if (paymentQrPopupWindow == null) {
            paymentQrPopupWindow = new AlbumPaymentQrCodePopupWindow(activity, getServiceProvider(), albumDetail.albumPaymentInfo);
        }
        paymentQrPopupWindow.setPaymentSuccessListener(this);
        paymentQrPopupWindow.verifyAlbumThenPay();
    }
}
