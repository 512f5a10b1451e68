/*
 * Hosts the app's main screen: it runs the splash video, stacks MainFragment and any fragment a
 * deep link opens, and drives the bottom mini-player bar. The player handle arrives later through
 * a callback. Until it does, work that needs it is either skipped or kept in pendingAutoPlay.
 * Restoring the last played item is gated on privacy consent, the update check and dictionary
 * loading, and it runs at most once per instance. It fills lastPlayingMedia, lastPlayRecord or
 * newerRecommend, and the bar's click and play handlers choose what to open or play from those.
 * Mobile-data and download authorization dialogs, back and exit handling, and optional process
 * shutdown in onDestroy complete the flow.
 */
package com.ximalaya.ting.kid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.jaltalor.platform.http.bean.punch.PunchActivity;
import com.jaltalor.platform.trace.TraceEventId;
import com.jaltalor.platform.trace.TraceReporter;
import com.jaltalor.platform.utils.BaseParamsProvider;
import com.jaltalor.platform.utils.JaltalorLog;
import com.jaltalor.updater.apk.ApkUpdateHelper;
import com.umeng.analytics.MobclickAgent;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;
import com.ximalaya.ting.kid.analytics.Event;
import com.ximalaya.ting.kid.baseutils.DeviceUtils;
import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.baseutils.ProcessUtils;
import com.ximalaya.ting.kid.baseutils.SplashHelper;
import com.ximalaya.ting.kid.baseutils.VoicePlayer;
import com.ximalaya.ting.kid.baseutils.network.NetworkMonitor;
import com.ximalaya.ting.kid.baseutils.network.NetworkStatus;
import com.ximalaya.ting.kid.baseutils.network.NetworkUtils;
import com.ximalaya.ting.kid.baseutils.router.HisenseModuleRouter;
import com.ximalaya.ting.kid.baseutils.router.LenovoModuleRouter;
import com.ximalaya.ting.kid.cache.UserContentCache;
import com.ximalaya.ting.kid.cache.UserRecordCache;
import com.ximalaya.ting.kid.common.FloatingBarController;
import com.ximalaya.ting.kid.data.DataStore;
import com.ximalaya.ting.kid.data.web.AccountManager;
import com.ximalaya.ting.kid.domain.exception.CopyrightException;
import com.ximalaya.ting.kid.domain.model.ResId;
import com.ximalaya.ting.kid.domain.model.account.Account;
import com.ximalaya.ting.kid.domain.model.album.NewerRecommendAlbumInfo;
import com.ximalaya.ting.kid.domain.model.track.DownloadTrack;
import com.ximalaya.ting.kid.domain.model.userdata.PlayRecord;
import com.ximalaya.ting.kid.domain.rx.task.punch.ConditionPunchObserverTask;
import com.ximalaya.ting.kid.domain.rx.recommend.NewerRecommendAlbumUseCase;
import com.ximalaya.ting.kid.domain.service.AccountService;
import com.ximalaya.ting.kid.domain.service.CopyrightService;
import com.ximalaya.ting.kid.domain.service.TingService;
import com.ximalaya.ting.kid.domain.service.UserDataService;
import com.ximalaya.ting.kid.domain.service.listener.AccountChangeListener;
import com.ximalaya.ting.kid.domain.service.listener.CollectionStateListener;
import com.ximalaya.ting.kid.firework.FireworkEngine;
import com.ximalaya.ting.kid.fragment.FloatingBarFragment;
import com.ximalaya.ting.kid.fragment.MainFragment;
import com.ximalaya.ting.kid.fragment.TrackContainerFragment;
import com.ximalaya.ting.kid.fragment.exampleclass.ExampleVideoPlayerFragment;
import com.ximalaya.ting.kid.fragment.picbookcollect.PictureBookPlayingFragment;
import com.ximalaya.ting.kid.fragment.scene.ScenesFragment;
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragment;
import com.ximalaya.ting.kid.fragmentui.BaseFragment;
import com.ximalaya.ting.kid.fragmentui.ResourceWrapper;
import com.ximalaya.ting.kid.fragmentui.swipfragment.SwipeBackLayout;
import com.ximalaya.ting.kid.huawei.support.bloom.service.HuaweiServiceInitRouter;
import com.ximalaya.ting.kid.listener.GuardedClickListener;
import com.ximalaya.ting.kid.network.JumpStrategy;
import com.ximalaya.ting.kid.network.SchemaController;
import com.ximalaya.ting.kid.network.SourceInfo;
import com.ximalaya.ting.kid.playerservice.PlayerHandle;
import com.ximalaya.ting.kid.playerservice.PlayerHelper;
import com.ximalaya.ting.kid.playerservice.listener.PlayerListener;
import com.ximalaya.ting.kid.playerservice.model.Barrier;
import com.ximalaya.ting.kid.playerservice.model.Env;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.PlayerError;
import com.ximalaya.ting.kid.playerservice.model.PlayerState;
import com.ximalaya.ting.kid.playerservice.model.SchedulingType;
import com.ximalaya.ting.kid.playing.PlayingRequest;
import com.ximalaya.ting.kid.playing.PlayingRequestDispatcher;
import com.ximalaya.ting.kid.provider.PlayerActionBroadcastReceiver;
import com.ximalaya.ting.kid.service.ConfigService;
import com.ximalaya.ting.kid.service.PrivacyService;
import com.ximalaya.ting.kid.service.download.DownloadTaskListener;
import com.ximalaya.ting.kid.service.notify.NotifyRecord;
import com.ximalaya.ting.kid.service.notify.NotifyService;
import com.ximalaya.ting.kid.service.notify.TipsWindowManager;
import com.ximalaya.ting.kid.service.play.PlayingInfo;
import com.ximalaya.ting.kid.service.play.PlayingInfoManager;
import com.ximalaya.ting.kid.service.play.PlayingMonitor;
import com.ximalaya.ting.kid.service.config.FallbackValues;
import com.ximalaya.ting.kid.service.scene.SceneInfo;
import com.ximalaya.ting.kid.service.startup.DictConfigTask;
import com.ximalaya.ting.kid.system.test.TestModeConfig;
import com.ximalaya.ting.kid.update.KidNewVersionDialog;
import com.ximalaya.ting.kid.util.DensityUtil;
import com.ximalaya.ting.kid.util.Navigator;
import com.ximalaya.ting.kid.util.TraceUriHelper;
import com.ximalaya.ting.kid.util.taskdispatcher.TaskDispatcher;
import com.ximalaya.ting.kid.viewmodel.album.ContentViewModel;
import com.ximalaya.ting.kid.vipactivity.VipActivityManager;
import com.ximalaya.ting.kid.widget.ObserveRelativeLayout;
import com.ximalaya.ting.kid.widget.PunchTipsView;
import com.ximalaya.ting.kid.widget.dialog.copyright.CopyrightLocationDialog;
import com.ximalaya.ting.kid.widget.dialog.DataUsageAuthDialog;
import com.ximalaya.ting.kid.widget.dialog.ExitAppDialog;
import com.ximalaya.ting.kid.widget.dialog.PunchResultDialog;
import com.ximalaya.ting.kid.widget.play.PlayerLayout;
import com.ximalaya.ting.kid.xmplayeradapter.ConcreteTrack;
import com.ximalaya.ting.kid.xmplayeradapter.media.ExemplaryCourseMedia;
import com.ximalaya.ting.kid.xmplayeradapter.media.PictureBookMedia;
import com.ximalaya.ting.kid.xmplayeradapter.xypunch.XyPunchClient;
import com.ximalaya.ting.kid.xmplayeradapter.xypunch.XyPunchListener;
import com.miroria.pad.tingkid.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The implemented interfaces let the player monitor, playing-info manager, swipe-back layout,
 * punch client, punch tips view and privacy service call back into this activity; onCreate
 * registers each of them and onDestroy removes those that have a remove call.
 */
public class MainActivity extends AnalyticActivity implements FloatingBarController,
        PlayingInfoManager.PlayingInfoListener, PlayingMonitor.Interactor, SwipeBackLayout.SwipeCloseCallback, XyPunchListener, PunchTipsView.PunchTipsContainer, PrivacyService.PrivacyGrantStateListener {

    private static final String TAG = MainActivity.class.getSimpleName();
    private PunchTipsView punchTipsView;

    private ObserveRelativeLayout observeLayout;
    private PlayerLayout playerLayout;
    private Handler handler;
    private TingApplication application;

    private PlayingMonitor playingMonitor;
    private PlayingInfoManager playingInfoManager;

    /**
     * Created lazily by showDownloadDialog and reused; it carries the tracks waiting for
     * authorization so onDialogClick can read them back after the user answers.
     */
    private DataUsageAuthDialog<List<DownloadTrack>> downloadDialog;
    private DataUsageAuthDialog mobileDataAuthDialog;

    private Dialog exitDialog;

    private DataStore dataStore;
    private AccountService accountService;
    private UserDataService userDataService;
    private ContentViewModel albumViewModel;
    /**
     * Time of the last back press that onBackPressed accepted; onBackPressed and enableSwipeClose
     * both compare it with fragmentAnimDelay.
     */
    private long lastBackPressTime = 0;
    /**
     * Set in onCreate to the fragment animation duration plus 500 ms, so back and swipe input is
     * ignored until a page transition has surely finished.
     */
    private long fragmentAnimDelay;

    /**
     * This field and punchObserver are never assigned in this class; they are filled by the
     * component inject call in onCreate, which must run before fetchNewerRecommend or the punch
     * tips setup use them.
     */
    NewerRecommendAlbumUseCase recommendRepository;
    ConditionPunchObserverTask punchObserver;

    /**
     * Reacts to account switches so that cached album, content and record data never leak from one
     * account or child to another.
     */
    private AccountChangeListener accountListener = new AccountChangeListener() {

        @Override
        public void onAccountChanged() {
            // Account callbacks are handed to the UI thread before any cache or listener is
            // touched, matching the thread where the rest of the activity uses these objects.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    albumViewModel.clearCache();
                    UserContentCache.Companion.getInstance().clear();
                    UserRecordCache.Companion.getInstance().clear();

                    // The selected child may have changed, so the collection listener must move to
                    // that child's user data service, or subscription changes would stop reaching
                    // the album view model.
                    refreshCollectionListener();
                }
            });
        }

        @Override
        public void onAccountStateChanged() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    albumViewModel.clearCache();
                    // needsPlayerRestore is a static one-shot flag: the VIP window is shown on the
                    // first state change after it is set, and the flag is then cleared so later
                    // changes do not show it again.
                    if (needsPlayerRestore) {
                        TipsWindowManager.getInstance().showVipWindowIfNeeded(MainActivity.this);
                        needsPlayerRestore = false;
                    }
                }
            });
        }

        @Override
        public void onLoginChanged(boolean isLogin) {
            super.onLoginChanged(isLogin);
            // Keeps the account id sent with base request parameters in line with the login state;
            // it is blanked on logout.
            if (isLogin) {
                BaseParamsProvider.setAccountId(AccountManager.getInstance().getAccountId());
            } else {
                BaseParamsProvider.setAccountId("");
            }
        }
    };


    /**
     * Forwards collect and uncollect events for the selected child to the shared album view model,
     * always on the UI thread.
     */
    private CollectionStateListener collectionListener = new CollectionStateListener() {

        private void applyCollectionState(ResId resId, boolean collected) {
            albumViewModel.updateSubscription(resId, collected);
        }

        @Override
        public void onCollectionStateChanged(boolean collected, ResId resId) {
            runOnUiThread(() -> applyCollectionState(resId, collected));
        }
    };

    private final PlayerListener playerStateListener = new PlayerListener() {
        private void retryPlayback() {
            // The dialog can call back after the handle is gone, so the retry is skipped when no
            // handle exists.
            if (playerHandle != null) {
                playerHandle.retry();
            }
        }

        @Override
        public void onError(Media media, PlayerError error) {
            // Each media type keeps its grouping id differently: tracks use the album id, course
            // media the entry id, and picture books the group id of their second resource id. Any
            // other type leaves 0.
            long albumId = 0;
            if (media instanceof ConcreteTrack) {
                albumId = ((ConcreteTrack) media).getAlbumId();
            } else if (media instanceof ExemplaryCourseMedia) {
                albumId = ((ExemplaryCourseMedia) media).getEntryId();
            } else if (media instanceof PictureBookMedia) {
                albumId = ((PictureBookMedia) media).getMediaId().getResId2().getGroupId();
            }
            if (albumId != 0 && error != null && error.getThrowable() instanceof CopyrightException) {
                CopyrightLocationDialog dialog;
                if (((CopyrightException) error.getThrowable()).getType() == CopyrightService.CheckLevel.IP) {
                    dialog = CopyrightLocationDialog.Companion.newInstance(new ResId(100001, albumId));
                } else {
                    dialog = CopyrightLocationDialog.Companion.newLocationInstance();
                }
                dialog.setCopyRightCheckListener(() -> retryPlayback());
                MainActivity.this.showDialog(dialog, 1133);
            }
        }

        @Override
        public void onScheduling() {

        }

        @Override
        public void onPaused(Media media, Barrier barrier) {

        }
    };
    private PlayerHandle playerHandle;
    private Runnable pendingAutoPlay;
    private PlayerHelper.OnPlayerHandleCreatedListener playerHandleCreatedListener = new PlayerHelper.OnPlayerHandleCreatedListener() {

        private void runPendingAutoPlay() {
            pendingAutoPlay.run();
        }

        @Override
        public void onPlayerHandleCreated(PlayerHandle playerHandle) {

            // The handle is stored before anything else so that click handlers and checkAutoPlay
            // can use it from here on.
            MainActivity.this.playerHandle = playerHandle;
            playerHandle.addPlayerStateListener(playerStateListener);

            // An auto-play request made before the handle existed is posted instead of run inline,
            // so it runs after this callback returns and the handle is fully set up.
            if (pendingAutoPlay != null) {
                handler.post(() -> runPendingAutoPlay());
            }
        }
    };
    /**
     * The bar's open-page click works through a fixed order: a picture book currently in the
     * player, then a record-sourced track, then the current track, and finally the persisted last
     * media, last play record, newer recommendation or fallback track.
     */
    private View.OnClickListener openPlayPageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            prepareOpenPlayPage();
            // Without a handle neither the playing position nor the current media can be read, so
            // the click does nothing.
            if (playerHandle == null) {
                return;
            }
            sendPlayBarEvent("open-play-page");
            TraceReporter.report(TraceEventId.HOME_PLAYER, null);
            ConcreteTrack track = application.getPlayingInfoRepository().getTrack();
            Media playerCurrentMedia = playerHandle.getCurrentMedia();
            // A picture book in the player is reopened through the dispatcher at the current
            // position. The false flag here, against true in onPlay, marks that this click only
            // opens the page.
            if (playerCurrentMedia != null && playerCurrentMedia instanceof PictureBookMedia) {
                //绘本
                PlayingRequestDispatcher.INSTANCE.dispatchRequest(MainActivity.this,
                        new PlayingRequest(((PictureBookMedia.Id) playerCurrentMedia.getMediaId()).getResId2(), false,
                        playerHandle.getPlayingPosition(), true)
                );
            } else if (track != null && playerCurrentMedia != null && playerCurrentMedia instanceof ConcreteTrack &&
                    ((ConcreteTrack) playerCurrentMedia).getSource() == 7) {
                // A track with source 7 opens the record player through a record built from the
                // repository track, so the page gets its album, episode and VIP type without a
                // lookup.
                PlayRecord record = PlayRecord.createBuilder()
                        .setAlbumId(track.getAlbumId())
                        .setCoverImageUrl(track.getCoverUrl())
                        .setRecordId(track.getRecordId())
                        .setDuration((int) track.getDuration())
                        .setEndTime(System.currentTimeMillis())
                        .setAlbumName(track.getAlbumName())
                        .setTrackName(track.getName())
                        .setTrackId(track.getTrackId())
                        .setPaid(track.isTypeOne())
                        .setVipType(track.getType())
                        .setType(1)
                        .setTrackIndex(track.getEpisodeNo())
                        .build();
                Navigator.openPlayRecordPlayer(MainActivity.this, record);

            } else {
                // When the repository has a current track, the standard track player entry can
                // show it directly.
                if (track != null) {
                    Navigator.openTrackPlayerEntry(MainActivity.this);
                } else {
                    // With nothing in the repository, the item saved by onPlayingInfoChanged is
                    // read again, so the bar can reopen what played in an earlier session.
                    lastPlayingMedia = (Media) dataStore.getObject("last_playing_track");
                    if (lastPlayingMedia != null && lastPlayingMedia instanceof PictureBookMedia) {
                        ResId resId = ((PictureBookMedia.Id) lastPlayingMedia.getMediaId()).getResId2();
                        // The resume point comes from the loaded play record; if none has arrived
                        // yet, the picture book starts at 0.
                        int recordBreakSecond = lastPlayRecord == null ? 0 : lastPlayRecord.breakSecond;

                        PlayingRequestDispatcher.INSTANCE.dispatchRequest(MainActivity.this,
                                new PlayingRequest(resId, false, recordBreakSecond, true)
                        );
                    } else if (lastPlayingMedia != null
                            && lastPlayingMedia instanceof ConcreteTrack
                            && ((ConcreteTrack) lastPlayingMedia).getSource() == 5) {
                        // Scene tracks (source 5) need the last saved scene placed in the player
                        // environment before the scene player opens; otherwise it has no scene to
                        // show.
                        if (lastScene != null) {
                            Env env = playerHandle.getEnv();
                            env.setProperty("cur_scene", lastScene);
                            playerHandle.setEnv(env);
                        }
                        Navigator.openScenePlayer(MainActivity.this, (ConcreteTrack) lastPlayingMedia);
                    } else {
                        // The last play record is preferred over the newer recommendation, and
                        // that over the fallback track. If all three are null the click does
                        // nothing.
                        if (lastPlayRecord != null) {
                            Navigator.openPlayRecordPlayer(MainActivity.this, lastPlayRecord);
                        } else if (newerRecommend != null) {
                            Navigator.openTrackWithAlbum(getTopFragment(), newerRecommend.getTrack(), newerRecommend.getAlbumDetail());
                        } else if (fallbackTrack != null) {
                            Navigator.openScenePlayer(MainActivity.this, fallbackTrack);
                        }
                    }
                }
            }

        }
    };

    private void checkAutoPlayRecommend() {
        checkAutoPlay("recommend");
    }

    /**
     * Drives the bar's play and pause buttons. The branch order matters: the checks for a missing
     * current track must come before the completed and resume cases, which assume a track exists.
     */
    private PlayerLayout.OnPlayClickListener playClickListener = new PlayerLayout.OnPlayClickListener() {

        @Override
        public void onPlay() {

            // Every branch below calls the handle, so without it the tap is ignored and no
            // analytics event is sent.
            if (playerHandle == null) {
                return;
            }

            sendPlayBarEvent("play");

            PlayerState playerState = playerHandle.getPlayerState();
            ConcreteTrack track = getApp().getPlayingInfoRepository().getTrack();
            Media playerCurrentMedia = playerHandle.getCurrentMedia();
            if (playerCurrentMedia != null && playerCurrentMedia instanceof PictureBookMedia) {
                // An idle or stopped picture book is started again through the dispatcher at the
                // handle's position. In any other state it is simply resumed.
                if (playerState.isIdle() || playerState.isStopped()) {
                    PlayingRequestDispatcher.INSTANCE.dispatchRequest(MainActivity.this, new PlayingRequest(((PictureBookMedia.Id) playerCurrentMedia.getMediaId()).getResId2(), true,
                            playerHandle.getPlayingPosition(), true));
                } else {
                    playerHandle.resume();
                }
            } else if (track == null && lastPlayingMedia == null && newerRecommend != null) {
                // With no current and no saved media, a track is built from the recommendation's
                // album and track details, so the player has the album id, track id, episode and
                // cover it needs to begin.
                PlayerHandle handle = playerHandle;
                ConcreteTrack recommendTrack = new ConcreteTrack();
                recommendTrack.setAlbumId(newerRecommend.getAlbumDetail().id);
                recommendTrack.setTrackId(newerRecommend.getTrack().id);
                recommendTrack.setTotal(newerRecommend.getAlbumDetail().trackCount);
                recommendTrack.setAlbumUid(newerRecommend.getAlbumDetail().uid);
                recommendTrack.setAlbumName(newerRecommend.getAlbumDetail().name);
                recommendTrack.setName(newerRecommend.getTrack().name);
                recommendTrack.setEpisodeNo(newerRecommend.getTrack().episodeNo);
                recommendTrack.setCoverUrl(newerRecommend.getAlbumDetail().coverImageUrl);
                handle.setSource(recommendTrack);
            } else if (track == null && lastPlayingMedia == null && fallbackTrack != null) {
                // The fallback track is only used when no recommendation exists, because the
                // recommendation branch is checked first.
                playerHandle.setSource(fallbackTrack);
            } else if (track == null && lastPlayingMedia != null && lastPlayingMedia instanceof PictureBookMedia) {
                //绘本
                ResId resId = ((PictureBookMedia.Id) lastPlayingMedia.getMediaId()).getResId2();
                // A saved picture book is requested through the dispatcher from the record's break
                // second, or from 0 if no play record has loaded.
                int recordBreakSecond = lastPlayRecord == null ? 0 : lastPlayRecord.breakSecond;

                PlayingRequestDispatcher.INSTANCE.dispatchRequest(MainActivity.this,
                        new PlayingRequest(resId, true, recordBreakSecond, true)
                );
            } else if (track == null && lastPlayingMedia != null) {
                // Other saved media resume from the play record's break second. For example, a
                // record with breakSecond 125 makes the player start at 125.
                int recordBreakSecond = lastPlayRecord == null ? 0 : lastPlayRecord.breakSecond;
                playerHandle.setSource(lastPlayingMedia, recordBreakSecond);
            } else if (track != null && track.getSource() == 7) {
                // For record-sourced tracks the start point is the bar's own displayed position,
                // and 0 if the layout is missing.
                int recordBreakSecond = playerLayout == null ? 0 : playerLayout.getPosition();
                playerHandle.setSource(playingInfo.getTrack(), recordBreakSecond);
            } else if (playerState.isCompleted() && track != null) {
                // After completion a scene track restarts the scene task. In play mode 1 the
                // current media is set again from its start. Otherwise the queue is scheduled from
                // its head.
                if (track.getSource() == 5) {
                    getApp().getSceneManager().startSceneTask();
                } else if (playerHandle.getConfiguration().getPlayMode().getMode() == 1) {
                    playerHandle.setSource(playerHandle.getCurrentMedia());
                } else {
                    playerHandle.schedule(SchedulingType.HEAD);
                }
            } else {
                // Only when the repository track differs from the player's media is the source
                // replaced, starting from getPlayCount, which the log labels as the initial
                // position; then playback resumes.
                if (track != null && !track.equals(playerHandle.getCurrentMedia())) {
                    Logger2.debug(TAG, "set init position: " + getApp().getPlayingInfoRepository().getPlayCount());
                    playerHandle.setSource(track, getApp().getPlayingInfoRepository().getPlayCount());
                }
                playerHandle.resume();
            }

        }

        @Override
        public void onPause() {
            sendPlayBarEvent("pause");

            playerHandle.pause();
        }
    };
    /**
     * Download preparation failures only surface as a toast; nothing is retried here.
     */
    private DownloadTaskListener downloadCallback = new DownloadTaskListener(){
        @Override
        public void onPrepareError(long trackId) {
            showToast(R.string.download_track_fail);
        }
    };
    /**
     * Leaving mobile data resets the free-flow toast, so the next download on mobile data can show
     * it once more.
     */
    private NetworkMonitor.NetworkListener networkListener = new NetworkMonitor.NetworkListener() {
        @Override
        public void onNetworkChanged(NetworkStatus currentNetworkStatus) {

            if (!currentNetworkStatus.isMobile()) {
                resetFreeFlowTip();
            }

            setNetworkState(currentNetworkStatus);
        }
    };


    /**
     * True until loadLastPlaying has passed its gates once; it keeps the restore from running
     * twice when both onCreate and markUpdateChecked call it.
     */
    private boolean lastPlayingLoadPending = true;
    /**
     * Tag of the fragment a deep link opened, as built by fragmentTag. interceptBackPressed
     * finishes the activity only when the fragment it checks has this tag.
     */
    private String fragmentKey;

    /**
     * Receives the album's play record requested by loadLastPlaying and applies it to the bar on
     * the handler thread.
     */
    private TingService.CallbackAdapter<PlayRecord> playRecordCallback = new TingService.CallbackAdapter<PlayRecord>() {

        @Override
        protected void handleError(Throwable t) {
            Logger2.error(TAG, t);
        }

        // The fetched record first goes into lastPlayRecord. For a source 4 track it is replaced
        // by a record built from the saved track itself, with type 1000, so the bar and the
        // open-page click use the track's own data.
        private void applyPlayRecord(PlayRecord record) {

            lastPlayRecord = record;

            if (lastPlayingMedia instanceof ConcreteTrack) {
                ConcreteTrack track = ((ConcreteTrack) lastPlayingMedia);
                if (track.getSource() == 4) {
                    lastPlayRecord = PlayRecord.createBuilder()
                            .setAlbumId(track.getAlbumId())
                            .setCoverImageUrl(track.getCoverUrl())
                            .setRecordId(track.getRecordId())
                            .setDuration((int) track.getDuration())
                            .setEndTime(System.currentTimeMillis())
                            .setAlbumName(track.getAlbumName())
                            .setTrackName(track.getName())
                            .setTrackId(track.getTrackId())
                            .setPaid(track.isTypeOne())
                            .setVipType(track.getType())
                            .setType(1000)
                            .setTrackIndex(track.getEpisodeNo())
                            .build();
                }

                // Scene tracks fill the bar with cover and names right away. A later branch may
                // replace this info when a record also exists.
                if (track.getSource() == 5) {
                    PlayerLayout.PlayInfo.Builder builder = PlayerLayout.PlayInfo.builder();
                    builder.setCoverUrl(track.getCoverUrl());
                    builder.setTrackName(track.getName());
                    builder.setAlbumName(track.getAlbumName());
                    playerLayout.setPlayInfo(builder.build());
                }
                // With a record the bar is expanded (gravity 3) and shows the record's break
                // second and duration. For example, breakSecond 60 and duration 300 place the
                // progress at 60 of 300.
                if (lastPlayRecord != null) {
                    setPlayerGravity(3);
                    PlayerLayout.PlayInfo.Builder builder = PlayerLayout.PlayInfo.builder();
                    builder.setCoverUrl(lastPlayRecord.coverImageUrl);
                    builder.setTrackName(track.getDisplayTitle());
                    builder.setAlbumName(track.getAlbumName());
                    builder.setPosition(lastPlayRecord.breakSecond);
                    builder.setDuration(lastPlayRecord.duration);
                    playerLayout.setPlayInfo(builder.build());
                    updatePlayerGravity();
                    // firstLaunchPending is static, so the auto-play after restoring a record can
                    // run at most once per process; handleIntent clears it, so a launch by link
                    // never triggers it.
                    if (firstLaunchPending) {
                        firstLaunchPending = false;
                        checkAutoPlay("record");
                    }
                }
            } else if (lastPlayingMedia instanceof PictureBookMedia && record != null) {
                PictureBookMedia media = (PictureBookMedia) lastPlayingMedia;
                PlayerLayout.PlayInfo.Builder builder = PlayerLayout.PlayInfo.builder();
                builder.setCoverUrl(record.coverImageUrl);
                builder.setResId(media.getMediaId().getResId2());
                builder.setTrackName(record.trackName);
                builder.setAlbumName(record.albumName);
                playerLayout.setPlayInfo(builder.build());
            }

        }

        @Override
        protected void handleSuccess(PlayRecord playRecord) {
            // The callback may come back on any thread; posting to the handler made in onCreate
            // applies the record on the main thread where playerLayout lives.
            handler.post(() -> applyPlayRecord(playRecord));
        }
    };


    /**
     * 外部链接解析出的跳转类型；有效时，返回目标页面会直接结束本 Activity
     */
    public int pendingSourceType = 0;
    /**
     * True means a link arrived before a default child existed and is waiting; handlePendingIntent
     * replays it and handleIntent clears the flag.
     */
    private boolean pendingIntentHandled = false;
    private boolean updateChecked = false;
    private MainFragment mainFragment;
    private boolean isKillingProcess = false;
    private PlayingInfo playingInfo;
    private Media lastPlayingMedia;
    /**
     * Static so other screens can request the one-shot VIP window that onAccountStateChanged
     * shows.
     */
    public static boolean needsPlayerRestore = false;
    public ObserveRelativeLayout.FrameObservableListener frameObservableListener;
    private NewerRecommendAlbumInfo newerRecommend;
    private PlayRecord lastPlayRecord;
    private ConcreteTrack fallbackTrack;
    private boolean freeFlowTipShown = false;
    private NetworkStatus networkState;
    /**
     * resetCount and lastResetTime are static, so the restart limit in resetActivity holds across
     * recreated instances in the same process.
     */
    private static int resetCount = 0;
    private static long lastResetTime = 0;
    private static boolean firstLaunchPending = true;
    /**
     * Orientation from the last configuration change still waiting to be checked; 0 means nothing
     * is pending, and checkScreenOrientation returns at once.
     */
    private int lastOrientation = 0;
    private int punchTipsRightMargin;
    private int punchTipsBottomMargin;

    private SceneInfo lastScene;
    /**
     * Computed once per process in onCreate and left null until then.
     */
    public static Boolean isNewUser = null;




    /**
     * Stores the recommendation for later clicks and shows it in the expanded bar. On first launch
     * it marks the tips as shown and starts the welcome voice, with auto-play only after the voice
     * ends.
     */
    private void showNewerRecommend(boolean firstLaunch, NewerRecommendAlbumInfo newerRecommendAlbumInfo) throws Exception {
        this.newerRecommend = newerRecommendAlbumInfo;
        setPlayerGravity(3);
        PlayerLayout.PlayInfo.Builder builder = PlayerLayout.PlayInfo.builder();
        builder.setCoverUrl(newerRecommendAlbumInfo.getAlbumDetail().coverImageUrl);
        builder.setTrackName(newerRecommendAlbumInfo.getTrack().name);
        builder.setAlbumName(newerRecommendAlbumInfo.getAlbumDetail().name);
        playerLayout.setPlayInfo(builder.build());
        if (firstLaunch) {
            getApp().getConfigService().putBoolean("KEY_HAS_SHOW_NEWER_ALBUM_TIPS", true);
            playWelcomeVoice(() -> {
                checkAutoPlayRecommend();
            });
        } else {
            checkAutoPlay("recommend");
        }
        updatePlayerGravity();
    }

    /**
     * Scroll offsets from the observed frame are first passed to any outside listener; the bar
     * then reacts only when the move is larger than 15.
     */
    private void onFrameScroll(float offset) {

        if (frameObservableListener != null) {
            frameObservableListener.onScroll(offset);
        }

        // Scrolling one way restores the gravity chosen by the top fragment, and the other way
        // expands the bar. For example, 20 calls updatePlayerGravity, -20 sets gravity 3, and 10
        // changes nothing.
        if (Math.abs(offset) > 15) {
            if (offset > 0) {
                updatePlayerGravity();
            } else {
                setPlayerGravity(3);
            }
        }
    }

    /**
     * 初始化华为Service
     *
     * @return 始终为 false，空闲回调执行一次后即移除
     */
    private boolean initHuaweiService() {
        HuaweiServiceInitRouter.InitRouterHolder.routeInitByActivity(this);
        return false;
    }

    /**
     * Errors from the recommendation use case are dropped, so the bar simply stays without a
     * recommendation.
     */
    private void fetchNewerRecommend(boolean firstLaunch) {
        recommendRepository.execute(newerRecommendAlbumInfo -> {
                    showNewerRecommend(firstLaunch, newerRecommendAlbumInfo);
                },
                t -> {
                }
        );
    }

    /**
     * Restarts through WelcomeActivity with no transition animation. Restarts must be at least 10
     * seconds apart, and only while resetCount is at most 5. Counts 0 through 5 each pass, so six
     * restarts are allowed; after that, each attempt only logs a warning.
     */
    private void resetActivity(Activity activity) {
        if (resetCount <= 5 && TimeUnit.SECONDS.convert(System.nanoTime() - lastResetTime, TimeUnit.NANOSECONDS) >= 10) {
            resetCount++;
            lastResetTime = System.nanoTime();
            activity.startActivity(new Intent(activity, WelcomeActivity.class));
            activity.finish();
            activity.overridePendingTransition(0, 0);
            return;
        }
        Log.w("TingMajorTag", "MainActivity resetActivity() a lot not normal... " + resetCount);
    }

    private synchronized void resetFreeFlowTip() {
        freeFlowTipShown = false;
    }

    /**
     * Swipe-to-close is refused during the animation window after a back press, and whenever the
     * back stack holds one entry or none, so the root fragment can't be swiped away.
     */
    @Override
    public boolean enableSwipeClose(Fragment fragment) {
        if (System.currentTimeMillis() - lastBackPressTime < fragmentAnimDelay) {
            return false;
        } else {
            return getSupportFragmentManager().getBackStackEntryCount() > 1;
        }
    }

    @Override
    public void setPlayerGravity(int gravity) {
        playerLayout.setPlayerGravity(gravity);
    }

    @Override
    public void showToast(int resId) {
        super.showToast(resId);
    }

    /**
     * 刷新收藏专辑的监听器
     */
    private void refreshCollectionListener() {
        // The listener is taken off the previous service before a new one is fetched, so a child
        // switch does not leave duplicate registrations behind.
        if (userDataService != null) {
            userDataService.removeCollectionStateListener(collectionListener);
        }
        userDataService = accountService.getUserDataService(accountService.getSelectedChild());
        userDataService.addCollectionStateListener(collectionListener);
    }

    /**
     * Builds a play-bar click event. Item id and paid flag come from the current track, or else
     * from the last play record; a failure while reading the position leaves the progress null.
     */
    private void sendPlayBarEvent(String itemPosition) {

        if (playerHandle == null) {
            return;
        }

        Account current = accountService.getCurrentAccount();
        boolean isVip = current != null && current.isVip();
        // Defaults to free with item id 0 when neither a track nor a record is known.
        boolean isFree = true;
        long itemId = 0;
        String position = null;

        ConcreteTrack track = application.getPlayingInfoRepository().getTrack();
        if (track != null) {
            itemId = track.getTrackId();
            // For tracks, only type 1 counts as paid.
            isFree = track.getType() != 1;
        } else if (lastPlayRecord != null) {
            itemId = lastPlayRecord.trackId;
            isFree = !lastPlayRecord.isPaid;
        }

        try {
            position = String.valueOf(playerHandle.getPlayingPosition());
        } catch (Exception e) {
            position = null;
        }

        BaseFragment currentFragment = getTopFragment();
        // Events are created by the top fragment, so nothing is sent when that fragment isn't an
        // analytics fragment.
        if (currentFragment == null || !(currentFragment instanceof BaseAnalyticsFragment)) {
            return;
        }
        BaseAnalyticsFragment fragment = (BaseAnalyticsFragment) currentFragment;
        Event event = fragment.createClickEvent(new Event.Item()
                .setModule("main-play-bar")
                .setItem(itemPosition)
                .setItemId(itemId)
                .setItemType("track")
        )
                .setIsVip(isVip)
                .setPlayProgress(position);
        event.setIsFree(isFree);
        event.send();
    }

    private synchronized void setNetworkState(NetworkStatus networkState) {
        this.networkState = networkState;
    }

    /**
     * The free-flow option is shown in a data dialog only when isUnicomFreeFlowEnabled allows it.
     */
    private void applyDialogFreeFlow(DataUsageAuthDialog dialog) {
        dialog.setFreeflowVisible(isUnicomFreeFlowEnabled());
    }

    /**
     * Reuses one download dialog and swaps in the new tracks. Showing it under id 1002 lets
     * onDialogClick find it by identity.
     */
    private void showDownloadDialog(List<DownloadTrack> tracks) {

        if (downloadDialog == null) {
            DataUsageAuthDialog.DataUsageAuthDialogBuilder builder = new DataUsageAuthDialog.DataUsageAuthDialogBuilder();
            builder.setScene(DataUsageAuthDialog.DataUsageAuthDialogBuilder.AuthScene.DOWNLOAD);
            downloadDialog = builder.build();
        }

        downloadDialog.setData(tracks);
        applyDialogFreeFlow(downloadDialog);

        showDialog(downloadDialog, 1002);
    }

    /**
     * Shows the free-flow toast once per mobile session: after it shows, the flag blocks it until
     * networkListener resets it on a non-mobile network.
     */
    private synchronized void showFreeFlowTip() {
        if (!freeFlowTipShown && isFreeFlowNetwork()) {
            showToast(R.string.tips_in_free_flow);
            freeFlowTipShown = true;
        }
    }

    /**
     * The callback runs when the player reports its result, whatever that result is, so auto-play
     * is not blocked by a playback failure.
     */
    private void playWelcomeVoice(Runnable onCompleted) {
        markLastPlayingLoaded();
        VoicePlayer voicePlayer = new VoicePlayer(MainActivity.this, "assets/launch_welcome.mp3");
        voicePlayer.setPlayListener((player, result) -> {
            onCompleted.run();
        });
        voicePlayer.play();
    }

    /**
     * The top fragment picks the bar's gravity when it is a FloatingBarFragment; any other
     * fragment gets 0.
     */
    private void updatePlayerGravity() {
        BaseFragment fragment = getTopFragment();
        if (fragment instanceof FloatingBarFragment) {
            setPlayerGravity(((FloatingBarFragment) fragment).getPlayerGravity());
        } else {
            setPlayerGravity(0);
        }
    }

    public boolean isUpdateChecked() {
        return updateChecked;
    }

    /**
     * Used by the update check for any activity. Only this activity records the check, and it then
     * retries loadLastPlaying, which waits for the flag.
     */
    public static void markUpdateChecked(Activity activity) {
        if (!(activity instanceof MainActivity)) {
            return;
        }
        MainActivity mainActivity = (MainActivity) activity;
        mainActivity.updateChecked = true;
        mainActivity.loadLastPlaying();
    }

    /**
     * Auto-play on launch needs both the debug mode and the launch auto-play config, plus network
     * type 1, which the log reports as wifi.
     */
    private void checkAutoPlay(String author) {
        ConfigService config = getApp().getConfigService();
        if (!(config.isDebugMode() && config.isLaunchAutoPlay())) {
            return;
        }
        if (NetworkUtils.getNetworkType(this) != 1) {
            Logger2.info(TAG, "checkAutoPlay() not wifi.");
            return;
        }
        Runnable task = () -> autoPlay(author);
        // Runs at once if the handle exists. Otherwise it is stored in pendingAutoPlay for the
        // handle-created callback to post.
        if (playerHandle != null) {
            task.run();
        } else {
            pendingAutoPlay = task;
        }
        Log.i(TAG, "checkAutoPlay() start " + playerHandle);
    }

    /**
     * With check true, downloads on non-wifi networks stop at the authorization dialog unless
     * downloading on data is allowed in config or the network is free-flow; onDialogClick calls
     * back with check false.
     */
    private void downloadTracks(List<DownloadTrack> tracks, boolean check) {

        if (tracks == null || tracks.size() == 0) {
            return;
        }

        // Copies the caller's list, so the list kept by the dialog can't be changed afterwards by
        // the caller.
        tracks = new ArrayList<>(tracks);

        ConfigService config = application.getConfigService();

        if (check && !getNetworkState().isWifi() && !config.isAllowDownloadData() && !isFreeFlowNetwork()) {
            showDownloadDialog(tracks);
            return;
        }

        showFreeFlowTip();

        for (DownloadTrack track : tracks) {
            application.getServiceManager().getDownloadTrackService().startDownloadTrack(track.getAlbumId(), track.getTrackId());
        }
    }

    /**
     * Called from onResume and from onConfigurationChanged while resumed. It compares the stored
     * orientation with what the main fragment reports and restarts the activity when they differ.
     */
    private void checkScreenOrientation() {
        if (this.lastOrientation == 0) {
            return;
        }
        if (this.mainFragment == null || this.mainFragment.isDetached()) {
            return;
        }
        int orientation = this.mainFragment.getRecommendTabType();
        // A different value triggers resetActivity, which is itself rate-limited.
        if (this.lastOrientation != 0 && this.lastOrientation != orientation) {

            Log.w("TingMajorTag", "MainActivity checkScreenOrientation() diff " + this.lastOrientation + ", " + orientation);

            resetActivity(this);

            return;
        }

        Log.i("TingMajorTag", "MainActivity checkScreenOrientation() equal. " + this.lastOrientation);

    }

    private void markLastPlayingLoaded() {
        boolean onMainPage = getTopFragment() instanceof MainFragment;
    }

    /**
     * When the device disallows updates, the check is still marked as done so loadLastPlaying is
     * not blocked. The silent flag is inverted into the helper's second argument.
     */
    public static void checkUpdate(Activity context, boolean silent) {
        if (!DeviceUtils.isUpdateAllowed()) {
            markUpdateChecked(context);
            return;
        }
        if (context == null) {
            return;
        }
        Log.i("UpdateTAG", "checkUpdate" + context);
        ApkUpdateHelper.checkUpdate(context, !silent);
        markUpdateChecked(context);
    }

    /**
     * Runs from onPause: if the activity is left while the splash video is visible, the splash is
     * dropped and the main fragment is started, so returning never shows a half-played splash.
     */
    private void hideSplash() {

        ViewGroup splashContainer = findViewById(R.id.splashLayout);

        if (SplashHelper.isShown() && splashContainer.getVisibility() == View.VISIBLE) {
            splashContainer.setVisibility(View.GONE);
            VideoView videoView = findViewById(R.id.videoView);
            // The video view is removed only once the main thread is idle; returning false removes
            // this idle handler after one run.
            Looper.myQueue().addIdleHandler(() -> {
                splashContainer.removeView(videoView);
                return false;
            });
            startMainFragment();
        }
    }

    /**
     * The identity hash keeps two instances of the same fragment class apart. Null and the two
     * SchemaController markers give null, so no real fragment is matched.
     */
    private String fragmentTag(Fragment fragment) {
        return fragment == null || fragment == SchemaController.unsupportedMarker || fragment == SchemaController.handledMarker ? null : fragment.getClass().getSimpleName() + "_" + System.identityHashCode(fragment);
    }

    /**
     * An explicit mainPageSelectIndex extra wins over the URI. Otherwise /home maps its tab
     * parameter, and two dedicated paths map to Course and Me; anything else gives -1.
     */
    private int getMainPageSelectIndex(Intent intent) {
        int selectIndex = intent.getIntExtra("mainPageSelectIndex", -1);
        if (selectIndex != -1) {
            return selectIndex;
        }
        Uri uri = intent.getData();
        if (uri == null) {
            return -1;
        }
        String path = uri.getPath();
        if ("/home".equals(path)) {
            String tab = uri.getQueryParameter("tab");
            if ("course".equals(tab)) {
                return Navigator.MainTab.Course.code;
            }
            if ("me".equals(tab)) {
                return Navigator.MainTab.Me.code;
            }
            if ("ort".equals(tab)) {
                return Navigator.MainTab.Ort.code;
            }
            if ("bloom".equals(tab)) {
                return Navigator.MainTab.BLOOM.code;
            }
        } else {
            if ("/course_home_page".equals(path)) {
                return Navigator.MainTab.Course.code;
            }
            if ("/me_home_page".equals(path)) {
                return Navigator.MainTab.Me.code;
            }
        }
        return -1;
    }

    private synchronized NetworkStatus getNetworkState() {
        return networkState;
    }

    /**
     * Routes an incoming link. Intents without data are ignored, and without a default child the
     * link waits until handlePendingIntent.
     */
    private void handleIntent(Intent intent) {
        if (intent == null || intent.getData() == null) {
            return;
        }
        if (accountService.getDefaultChild() == null) {
            pendingIntentHandled = true;
            return;
        }
        pendingIntentHandled = false;
        // Any handled link clears the static first-launch flag, so restoring the last record does
        // not auto-play over the linked page.
        firstLaunchPending = false;
        Uri uri = intent.getData();
        // A notification tap opens the page for what is playing, unless a scene or track container
        // page is already on top.
        if ("/notify_to_player".equals(uri.getPath())) {
            BaseFragment fragment = getTopFragment();
            if (fragment instanceof ScenesFragment || fragment instanceof TrackContainerFragment) {
                return;
            }
            if (playerHandle == null || playerHandle.getCurrentMedia() == null || !(playerHandle.getCurrentMedia() instanceof ConcreteTrack)) {
                return;
            }
            ConcreteTrack currentTrack = (ConcreteTrack) playerHandle.getCurrentMedia();
            // Scene tracks open the scenes page single-top, source 7 does nothing, and other
            // tracks reuse the bar's click handler.
            switch (currentTrack.getSource()) {
                case 5:
                    Intent intent1 = new Intent(this, ScenesFragment.class);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    this.startFragment(intent1);
                    break;
                case 7:
                    break;
                default:
                    playerLayout.performClick();
                    break;
            }
        } else if (!"/notify_to_home".equals(uri.getPath())) {
            // Every other path except /notify_to_home is a deep link. It is traced, its jump type
            // is stored, and the two player fragment classes are added to the pending result
            // classes before SchemaController opens the target.
            TraceUriHelper.tracePageFrom(uri);
            pendingSourceType = JumpStrategy.parseJumpType(uri);
            BaseFragment.pendingResultClasses.add(ExampleVideoPlayerFragment.class);
            BaseFragment.pendingResultClasses.add(PictureBookPlayingFragment.class);
            String uriString = uri.toString();
            SourceInfo sourceInfo = new SourceInfo();
            sourceInfo.setSource("home");
            Fragment f = SchemaController.jumpWithHint(this, uriString, sourceInfo);
            // The key is the tag of the fragment the link opened. interceptBackPressed compares against
            // it to know when to finish.
            if (JumpStrategy.isValidType(pendingSourceType)) {
                fragmentKey = fragmentTag(f);
            }
        }
    }

    /**
     * The splash video plays once per process. When SplashHelper already reports it shown, the
     * main fragment starts at once.
     */
    private void playSplashVideo() {
        if (SplashHelper.isShown()) {
            startMainFragment();
            return;
        }
        // Marked shown before playback starts, so a recreated activity during the video goes
        // straight to the main fragment.
        SplashHelper.setShown(true);
        if (playerLayout != null) {
            playerLayout.setVisibility(View.GONE);
        }
        ViewGroup splashContainer = findViewById(R.id.splashLayout);
        VideoView videoView = findViewById(R.id.videoView);
        splashContainer.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.VISIBLE);
        videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/2131755014"));
        //监听视频播放完毕事件
        videoView.setOnCompletionListener(mp -> {
            onSplashFinished(splashContainer, videoView, mp);
        });
        // The view stays white until the first video frame renders; the info listener then clears
        // the background.
        videoView.setBackground(new ColorDrawable(0xffffffff));
        //首帧渲染后再去掉白色背景
        videoView.setOnPreparedListener(mp -> {
            mp.setOnInfoListener(((mediaPlayer, what, extra) -> {
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    videoView.setBackgroundColor(0);
                }
                return false;
            }));
        });
        videoView.start(); // 开始播放视频
    }

    /**
     * Counts as free-flow when the account has that flag and the network is either mobile on the
     * matching operator or absent.
     */
    private boolean isFreeFlowNetwork() {
        NetworkStatus networkStatus = getNetworkState();
        return isUnicomFreeFlowAccount() && ((networkStatus.isMobile() && networkStatus.operator == NetworkStatus.Operator.UNICOM) || networkStatus.isNone());
    }

    private boolean isUnicomFreeFlowAccount() {
        Account account = accountService.getCurrentAccount();
        return account != null && account.isUnicomFreeFlowAccount();
    }

    /**
     * Uses the same logic as a tap on the bar's play button, then records which path (record or
     * recommend) asked for it.
     */
    private void autoPlay(String author) {
        playClickListener.onPlay();
        TraceReporter.report(TraceEventId.GLOBAL_LAUNCH_AUTO_PLAY, author);
    }

    /**
     * Called by SplashFragment once its fixed splash image is done.
     */
    public void onSplashFinished() {
        startMainFragment();
    }

    /**
     * Same cleanup as hideSplash: hide the container, remove the video on idle, then start the
     * main fragment.
     */
    private void onSplashFinished(ViewGroup splashContainer, VideoView videoView, MediaPlayer mediaPlayer) {
        splashContainer.setVisibility(View.GONE);
        Looper.myQueue().addIdleHandler(() -> {
            splashContainer.removeView(videoView);
            return false;
        });
        startMainFragment();
    }

    /**
     * Needs privacy consent, a finished update check and loaded dictionary config. Each caller
     * tries again, and only the first call that passes all three gates does the work.
     */
    public void loadLastPlaying() {
        if (PrivacyService.INSTANCE.isGranted() && updateChecked && DictConfigTask.isDictLoaded()) {
            try {
                // The pending flag is cleared before loading begins, so an exception below still
                // prevents any retry.
                if (!lastPlayingLoadPending) {
                    return;
                }
                PlayerActionBroadcastReceiver.init();
                boolean firstLaunch = false;
                // A saved track or picture book requests its album's play record asynchronously.
                // Without saved media, a newer-user recommendation is fetched instead.
                lastPlayingLoadPending = false;
                lastPlayingMedia = (Media) dataStore.getObject("last_playing_track");
                Log.d(TAG, "loadLastPlaying: mLastPlayingTrack = " + lastPlayingMedia);
                if (lastPlayingMedia != null) {
                    if (lastPlayingMedia instanceof ConcreteTrack) {
                        accountService.getUserDataService(accountService.getSelectedChild())
                                .getPlayRecord(((ConcreteTrack) lastPlayingMedia).getAlbumId(), playRecordCallback);
                    } else if (lastPlayingMedia instanceof PictureBookMedia) {
                        accountService.getUserDataService(accountService.getSelectedChild())
                                .getPlayRecord(((PictureBookMedia) lastPlayingMedia).getMediaId().getResId2().getGroupId(), playRecordCallback);
                    }
                    markLastPlayingLoaded();
                } else {
                    // It counts as a first launch when there is no default child yet or the
                    // recommendation tips were never shown; that path plays the welcome voice.
                    if (accountService.getDefaultChild() == null
                            || !getApp().getConfigService().getBoolean("KEY_HAS_SHOW_NEWER_ALBUM_TIPS", false)) {
                        firstLaunch = true;
                    }
                    fetchNewerRecommend(firstLaunch);
                    if (!firstLaunch) {
                        markLastPlayingLoaded();
                    }
                }
            } catch (Exception e) {
                Logger2.error(TAG, e);
            }
        }
    }

    /**
     * Returns true only when a deferred link was waiting and has now been replayed from the
     * activity's current intent.
     */
    public boolean handlePendingIntent() {
        if (pendingIntentHandled) {
            handleIntent(getIntent());
            return true;
        }
        return false;
    }

    /**
     * Clears any fragments above the main fragment, passes the tab picked from the launch intent,
     * and only then handles the intent's link so the linked page sits on top.
     */
    public void startMainFragment() {
        Intent intent = new Intent(this, MainFragment.class);
        intent.putExtra("mainPageSelectIndex", getMainPageSelectIndex(getIntent()));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        setMainFragment(mainFragment = (MainFragment) startFragment(intent));
        handleIntent(getIntent());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onSaveInstanceState(Bundle outState) {
    }


    /**
     * Setup order matters: the theme is set before super, and injection comes before any injected
     * field is used. The account service must exist before refreshCollectionListener, and views
     * must be found before their listeners are set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Default);
        super.onCreate(savedInstanceState);

        ResourceWrapper.autoAdjustEnabled = true;

        application = getApp();

        application.getAppComponent().inject(this);

        // Created on the main thread, so every post from background callbacks runs where the views
        // live.
        handler = new Handler();

        NetworkMonitor.getInstance(this).addListener(networkListener);

        albumViewModel = ContentViewModel.getInstance();

        // If the handle already exists the callback may fire right away, so playerStateListener
        // must be ready before this call; it is, being a field initializer.
        application.getPlayerHelper().addListener(playerHandleCreatedListener);

        dataStore = application.getDataStore();

        accountService = application.getServiceManager().getAccountService();
        accountService.registerAccountListener(accountListener);
        refreshCollectionListener();

        playingMonitor = application.getPlayingMonitor();
        playingMonitor.setInteractor(this);

        playingInfoManager = application.getPlayingInfoManager();
        playingInfoManager.addListener(this);

        observeLayout = findViewById(R.id.observe_layout);
        playerLayout = findViewById(R.id.ll_bottom_player);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewCompat.setElevation(playerLayout, DensityUtil.dpToPx(this, 8));
        }
        playerLayout.setOnClickListener(new GuardedClickListener(openPlayPageClickListener));
        playerLayout.setPlayClickListener(playClickListener);

        punchTipsView = findViewById(R.id.grpPunchTips);
        punchTipsView.setObserveConditionReachedPunchInfoItems(punchObserver);

        // For example, a 300 ms animation gives an 800 ms window for ignoring back presses.
        fragmentAnimDelay = getResources().getInteger(R.integer.fragment_anim_duration) + 500;

        // This first attempt usually returns early, because the update check has not been marked
        // yet; markUpdateChecked retries it.
        loadLastPlaying();
        lastScene = (SceneInfo) getApp().getDataStore().getObject("last_scene_info");

        application.getServiceManager().getDownloadTrackService().registerDownloadCallback(downloadCallback);
        TipsWindowManager.getInstance().loadPopMsgs(this);

        XyPunchClient.getInstance().setListener(this);

        // Evaluated once per process: a last open more than 300 days ago makes the user count as
        // new. For example, 10 days gives false and 400 days gives true.
        if (isNewUser == null) {
            isNewUser = System.currentTimeMillis() - NotifyRecord.getInstance().getAppLastOpenTime() <= TimeUnit.DAYS.toMillis(300) ? false : true;
        }

        // The open time is updated after isNewUser reads it. Updating first would make every user
        // look like a returning one.
        NotifyRecord.getInstance().updateAppOpenTime();

        NotifyService.startNotifyService(this, false);

        KidNewVersionDialog.reportRecordedUpdate(this);
        // Started after all listeners are registered, because the splash path may start the main
        // fragment and handle the launch link at once.
        playSplashVideo();

        observeLayout.setFrameObservableListener(offset -> {
            onFrameScroll(offset);
        });

        PrivacyService.INSTANCE.addListener(this);
    }


    /**
     * Pending handler work is dropped before release, so no posted runnable touches the released
     * handle or cleared listeners.
     */
    @Override
    protected void onDestroy() {

        handler.removeCallbacksAndMessages(null);
        if (playerHandle != null) {
            playerHandle.release();
        }

        PrivacyService.INSTANCE.removeListener(this);

        punchObserver.terminate();
        NetworkMonitor.getInstance(this).removeListener(networkListener);
        userDataService.removeCollectionStateListener(collectionListener);
        accountService.unregisterAccountListener(accountListener);
        playingInfoManager.removeListener(this);
        playingMonitor.setInteractor(null);
        application.getServiceManager().getDownloadTrackService().unregisterDownloadCallback(downloadCallback);

        super.onDestroy();

        Log.i(TAG, "onDestroy() killProcess " + isKillingProcess);

        // Only the exit dialog or a type-two deep-link back sets this flag. The analytics agent is
        // told first, then the player process is killed, then this process.
        if (isKillingProcess) {
            MobclickAgent.onKillProcess(getApplication());
            ProcessUtils.killProcess(ProcessUtils.getPlayerProcessPid(getApplication()));
            ProcessUtils.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Built once for the playing scene and shown under id 1000, which hideMobileDataAuthDialog
     * uses to dismiss it.
     */
    @Override
    public void showMobileDataAuthDialog() {
        if (mobileDataAuthDialog == null) {
            DataUsageAuthDialog.DataUsageAuthDialogBuilder builder = new DataUsageAuthDialog.DataUsageAuthDialogBuilder();
            builder.setScene(DataUsageAuthDialog.DataUsageAuthDialogBuilder.AuthScene.PLAYING);
            mobileDataAuthDialog = builder.build();
        }
        applyDialogFreeFlow(mobileDataAuthDialog);
        showDialog(mobileDataAuthDialog, 1000);
    }

    /**
     * Margins are in dp and converted to pixels. Repeated calls with the same values skip the
     * relayout, and since both start at 0, an initial call with (0, 0) changes nothing.
     */
    @Override
    public void setPunchTipsLocation(int rightDimen, int bottomDimen) {
        if (punchTipsRightMargin == rightDimen
                && punchTipsBottomMargin == bottomDimen) {
            return;
        }
        punchTipsRightMargin = rightDimen;
        punchTipsBottomMargin = bottomDimen;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) punchTipsView.getLayoutParams();
        params.bottomMargin = DensityUtil.dpToPx(this, bottomDimen);
        params.rightMargin = DensityUtil.dpToPx(this, rightDimen);
        punchTipsView.setLayoutParams(params);
    }

    @Override
    public void setPunchInfoVisibility(boolean isVisible) {
        punchTipsView.setPageVisibility(isVisible);
    }

    @Override
    public void setPunchInfoFilter(PunchTipsView.PunchTipsFilter itemsFilter) {
        punchTipsView.setItemFilter(itemsFilter);
    }

    /**
     * The orientation is checked right away only while resumed, and then cleared. Otherwise it is
     * kept for the check in onResume.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.lastOrientation = newConfig.orientation;
        Log.i("TingMajorTag", "MainActivity onConfigurationChanged() " + this.lastOrientation);

        if (this.isResumed2()) {
            this.checkScreenOrientation();
            this.lastOrientation = 0;
        }
    }


    private void prepareOpenPlayPage() {

    }

    /**
     * The dialog is built once. Confirming marks the process for killing, stops any playback,
     * stores the exit time and finishes, which leads to the kill in onDestroy.
     */
    @Override
    protected void showExitDialog() {

        if (exitDialog == null) {
            exitDialog = new ExitAppDialog(this) {

                @Override
                protected void onExitConfirmed() {

                    // The flag is set before finish() because onDestroy reads it to decide on the
                    // process kill.
                    isKillingProcess = true;
                    if (playerHandle != null && playerHandle.getPlayerState().isPlaying()) {
                        PlayerActionBroadcastReceiver.sendStopNotify(playerHandle);
                        playerHandle.stop();
                    }

                    SharedPreferencesUtil.getInstance(getApplicationContext()).saveLong("key_exit_app_time", System.currentTimeMillis());

                    finish();
                }

                @Override
                protected void onExitCancelled() {
                    Navigator.openRecommendList(MainActivity.this);
                }
            };
        }

        exitDialog.show();
    }

    /**
     * For a deep-link launch, back finishes the activity instead of showing the main page, but
     * only when the fragment being left is the one the link opened.
     */
    @Override
    public boolean interceptBackPressed() {
        if (JumpStrategy.isValidType(pendingSourceType)) {
            BaseFragment f = getFragmentBelow(null);
            // A different fragment means the user went deeper than the linked page, so normal back
            // handling goes on.
            if (fragmentKey != null && !fragmentKey.equals(fragmentTag(f))) {
                Log.i(TAG, "onPopFragment() pass fragment " + f + "， " + fragmentKey);
                return false;
            }
            // Type two also kills the process on destroy; types two and three stop playback before
            // finishing.
            if (JumpStrategy.isTypeTwo(pendingSourceType)) {
                isKillingProcess = true;
            }

            if (JumpStrategy.isTypeTwoOrThree(pendingSourceType)) {
                if (playerHandle != null) {
                    playerHandle.stop();
                }
            }

            finish();
            return true;
        }

        return super.interceptBackPressed();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Analytics and the vendor routers' trace handling run only after privacy consent.
     */
    @Override
    protected void onResume() {
        super.onResume();

        ResourceWrapper.autoAdjustEnabled = true;

        if (PrivacyService.INSTANCE.isGranted()) {
            MobclickAgent.onResume(this); //统计时长
            FireworkEngine.detachActivity(this);
            LenovoModuleRouter router = LenovoModuleRouter.Holder.INSTANCE;
            if (router != null) {
                router.consumeTrace(this);
            }

            HisenseModuleRouter hisenseRouter = HisenseModuleRouter.Holder.INSTANCE;
            if (hisenseRouter != null) {
                hisenseRouter.consumeTrace(this);
            }
        }

        // Picks up an orientation change that arrived while the activity was not resumed.
        checkScreenOrientation();
    }

    /**
     * Besides the analytics pause, leaving the activity ends a running splash and refreshes the
     * stored open time.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (PrivacyService.INSTANCE.isGranted()) {
            MobclickAgent.onPause(this); //统计时长
            FireworkEngine.attachActivity(this);
        }

        hideSplash();

        NotifyRecord.getInstance().updateAppOpenTime();

    }

    /**
     * Manager callbacks are posted to the main thread. Each valid track is saved under
     * last_playing_track, the key loadLastPlaying and the open-page click read back.
     */
    @Override
    public void onPlayingInfoChanged(PlayingInfo info) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                playingInfo = info;
                // Nothing is saved before the handle exists or when the info carries no track.
                if (playingInfo == null || playingInfo.getTrack() == null || playerHandle == null) {
                    return;
                }
                // Source 7 tracks are never saved as the last playing item, so a restart won't
                // restore them.
                if (playingInfo.getTrack().getSource() == 7) {
                    return;
                }
                JaltalorLog.debug(TAG, "KEY_LAST_PLAYING_TRACK run: AlbumName = " + playingInfo.getTrack().getAlbumName());
                dataStore.putObject("last_playing_track", playingInfo.getTrack());
            }
        });
    }

    /**
     * True only while the install activity runs and its VIP reward has not been received.
     */
    public boolean shouldShowVipGuide() {
        VipActivityManager manager = VipActivityManager.INSTANCE;
        return manager.isInstallActivity() && !manager.isVipReceived();
    }

    @Override
    public String toString() {
        return super.toString() + "，topFragment=" + getFragmentBelow(null);
    }

    /**
     * The result dialog is tied to this activity but shown only while the reporting activity is
     * still alive. It can't be cancelled by back or an outside tap.
     */
    @Override
    public void onShowPunchDialog(Activity activityFromUser, PunchActivity.Punch punch) {
        Logger2.debug(TAG, "onShowPunchDialog " + activityFromUser + punch);
        if (punch != null && activityFromUser != null && !activityFromUser.isFinishing() && !activityFromUser.isDestroyed()) {
            PunchResultDialog punchResultDialog = new PunchResultDialog(this, punch);
            punchResultDialog.setCancelable(false);
            punchResultDialog.show();
        }
    }

    /**
     * Once consent is granted on the device family DeviceUtils checks, the service init waits for
     * the next idle moment and runs once, since initHuaweiService returns false.
     */
    @Override
    public void onPrivacyGrantStateChanged(PrivacyService.PrivacyGrantStateListener.PrivacyGrantState privacyGrantState) {
        if (PrivacyService.INSTANCE.isGranted()) {
            if (DeviceUtils.isHuaweiDevice()) {
                Looper.myQueue().addIdleHandler(() -> initHuaweiService());
            }
        }
    }

    /**
     * Permission results are forwarded to the last fragment in the array, so fragments that asked
     * through the activity still get them.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        BaseFragment[] fragments = getFragments();
        if (fragments != null && fragments.length > 0) {

            BaseFragment f = fragments[fragments.length - 1];
            f.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Each time the window gains focus the task dispatcher is triggered, so deferred startup tasks
     * wait for a visible window.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            TaskDispatcher.INSTANCE.trigger("on window focused");
        }
    }

    /**
     * Wraps one track in a list and goes through the same authorization check as a list download.
     */
    public void downloadTrack(long albumId, long trackId) {
        DownloadTrack track = new DownloadTrack();
        track.setAlbumId(albumId);
        track.setTrackId(trackId);

        List<DownloadTrack> tracks = new ArrayList<>();
        tracks.add(track);

        downloadTracks(tracks, true);
    }

    @Override
    public void hideMobileDataAuthDialog() {
        if (mobileDataAuthDialog != null) {
            dismissDialog2(1000);
        }
    }

    public void downloadTrackList(List<DownloadTrack> tracks) {
        downloadTracks(tracks, true);
    }

    /**
     * The free-flow option is offered when the entrance is on through test config or the fallback
     * switch, and hidden while already on a free-flow network.
     */
    public boolean isUnicomFreeFlowEnabled() {
        return (TestModeConfig.getInstance().isUnicomFreeFlowEntranceOn() || FallbackValues.isAllowed("unicomFreeFlowNewSwitch")) && !isFreeFlowNetwork();
    }

    /**
     * Dialogs are told apart by identity. For the playing dialog, positive grants mobile data for
     * this session, neutral opens the usage tips, and any other button grants it for good.
     */
    @Override
    public void onDialogClick(BaseDialogFragment dialogFp, int which) {

        if (dialogFp == mobileDataAuthDialog) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                playingMonitor.grantMobileDataForSession();
            } else if (which == DialogInterface.BUTTON_NEUTRAL) {
                Navigator.openDataUsageTips(this);
            } else {
                playingMonitor.grantMobileData();
            }
        }

        // An empty download dialog does nothing. Positive downloads once without the check, while
        // other non-neutral buttons also save permission to download on data before downloading.
        if (dialogFp == downloadDialog) {
            List<DownloadTrack> tracks = downloadDialog.getData();
            if (tracks == null || tracks.size() == 0) {
                return;
            }
            if (which == DialogInterface.BUTTON_POSITIVE) {
                downloadTracks(tracks, false);
            } else if (which == DialogInterface.BUTTON_NEUTRAL) {
                Navigator.openDataUsageTips(this);
            } else {
                application.getConfigService().setAllowDownloadData(true);
                downloadTracks(tracks, false);
            }
        }
    }

    /**
     * A press within fragmentAnimDelay of the last accepted press is dropped without updating the
     * time. With an 800 ms window, presses at 0, 500 and 900 ms are accepted, ignored and
     * accepted.
     */
    @Override
    public void onBackPressed() {
        //页面切换动画期间忽略返回键
        if (System.currentTimeMillis() - lastBackPressTime < fragmentAnimDelay) {
            return;
        } else {
            lastBackPressTime = System.currentTimeMillis();
        }
        // The firework overlay may consume the press before normal back handling.
        if (FireworkEngine.tryShow(this)) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Links delivered to an existing instance are routed like the launch intent, but without
     * restarting the main fragment.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.handleIntent(intent);
    }
}
