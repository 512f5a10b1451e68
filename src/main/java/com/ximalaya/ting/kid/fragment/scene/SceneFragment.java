/*
 * Drives one scene page: a decor animation, a row of sub-scenes that each open a playlist popup, a
 * focus area showing the current or suggested track, and play/pause, next, sleep-timer and
 * favorite controls. Playlists come from one ScenePlaylistViewModel per sub-scene, cached in
 * playlistViewModels, and the first track of the selected playlist fills the focus area until a
 * track from this scene is playing. Once the player handle arrives, player-state, timer and
 * playing-info listeners refresh the controls from the player, and the popups receive every
 * playing-info change. Starting playback goes through setPlayerSource, which writes the scene
 * context into the player environment before setting the source. Most player calls sit in
 * try/catch and only log failures.
 */
package com.ximalaya.ting.kid.fragment.scene;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.cardview.widget.CardView;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.ximalaya.download.android.DownloadTask;
import com.ximalaya.ting.kid.BaseAnalyticsFragment;
import com.ximalaya.ting.kid.MainActivity;
import com.ximalaya.ting.kid.analytics.Event;
import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.domain.model.ResId;
import com.ximalaya.ting.kid.domain.model.scene.Scene;
import com.ximalaya.ting.kid.domain.model.scene.ScenePlaylist;
import com.ximalaya.ting.kid.domain.model.scene.SceneTrack;
import com.ximalaya.ting.kid.domain.model.scene.SubScene;
import com.ximalaya.ting.kid.domain.model.track.DownloadTrack;
import com.ximalaya.ting.kid.domain.model.track.PlayInfo;
import com.ximalaya.ting.kid.domain.model.track.Track;
import com.ximalaya.ting.kid.domain.rx.userdata.AddCollectionTask;
import com.ximalaya.ting.kid.domain.rx.userdata.RemoveCollectionTask;
import com.ximalaya.ting.kid.domain.service.TingService;
import com.ximalaya.ting.kid.domain.service.page.ScenePlaylistRequest;
import com.ximalaya.ting.kid.listener.OnItemClickListener;
import com.ximalaya.ting.kid.playerservice.PlayerHandle;
import com.ximalaya.ting.kid.playerservice.PlayerHelper;
import com.ximalaya.ting.kid.playerservice.listener.CountdownListener;
import com.ximalaya.ting.kid.playerservice.listener.PlayerListener;
import com.ximalaya.ting.kid.playerservice.model.Env;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.PlayerState;
import com.ximalaya.ting.kid.playerservice.model.SchedulingType;
import com.ximalaya.ting.kid.playerservice.model.Timer;
import com.ximalaya.ting.kid.playerservice.model.config.Configuration;
import com.ximalaya.ting.kid.playerservice.model.config.PlayMode;
import com.ximalaya.ting.kid.fragment.scene.viewmodel.DownloadTrackViewModel;
import com.ximalaya.ting.kid.fragment.scene.viewmodel.ScenePlaylistViewModel;
import com.ximalaya.ting.kid.service.download.DownloadTaskListener;
import com.ximalaya.ting.kid.service.download.callback.TrackFilterCallback;
import com.ximalaya.ting.kid.service.play.PlayingInfo;
import com.ximalaya.ting.kid.service.play.PlayingInfoManager;
import com.ximalaya.ting.kid.service.scene.SceneInfo;
import com.ximalaya.ting.kid.util.Navigator;
import com.ximalaya.ting.kid.util.TimeUtils;
import com.ximalaya.ting.kid.viewmodel.common.ResultObserver;
import com.ximalaya.ting.kid.widget.AnimationImageView;
import com.ximalaya.ting.kid.widget.popup.LandscapeTimerPopupWindow;
import com.ximalaya.ting.kid.widget.popup.ScenePlaylistPopupWindow;
import com.ximalaya.ting.kid.widget.popup.TimerPopupWindow;
import com.ximalaya.ting.kid.widget.scene.ScenePlaylistView;
import com.ximalaya.ting.kid.widget.scene.SubScenesView;
import com.ximalaya.ting.kid.xmplayeradapter.ConcreteTrack;
import com.ximalaya.ting.kid.xmplayeradapter.convert.PlayerControls;
import com.ximalaya.ting.kid.xmplayeradapter.convert.TrackConverter;
import com.miroria.pad.tingkid.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SceneFragment extends BaseAnalyticsFragment {

    /**
     * Scene shown by this page, read from the "arg.scene" argument in onCreate; scenes holds the
     * full list from "arg.scenes" and is passed on to the player environment.
     */
    private Scene scene;
    private List<Scene> scenes;
    /**
     * One popup per sub-scene, created on the first click and reused; each is destroyed and the
     * map cleared in onDestroyView.
     */
    private Map<SubScene, ScenePlaylistPopupWindow> popupWindows = new HashMap<>();

    private TimerPopupWindow sleepTimerPopup;

    @BindView(R.id.img_decor)
    LottieAnimationView mImgDecor;
    @BindView(R.id.txt_timer)
    TextView mTxtTimer;
    @BindView(R.id.tgl_favor)
    ToggleButton mTglFavorite;
    @BindView(R.id.grp_focus)
    ViewGroup mGrpFocus;
    @BindView(R.id.txt_part)
    TextView mTxtPart;
    @BindView(R.id.img_playing_indicator)
    AnimationImageView mImgPlayingIndicator;
    @BindView(R.id.txt_track_name)
    TextView mTxtTrackName;
    @BindView(R.id.sub_scenes_view)
    SubScenesView mSubScenesView;
    @BindView(R.id.img_buffering)
    ImageView mImgBuffering;
    @BindView(R.id.btn_play_pause)
    View mBtnPlayPause;
    @BindView(R.id.btn_timer)
    View mBtnTimer;
    @BindView(R.id.btn_next_track)
    View mBtnNextTrack;

    /**
     * Currently selected sub-scene, set by initSubScene and by a track click in a popup.
     */
    private SubScene subScene;//当前选择的二级场景
    /**
     * View-model cache keyed by sub-scene; filled only through getPlaylistViewModel, which also
     * starts the first load.
     */
    private Map<SubScene, ScenePlaylistViewModel> playlistViewModels = new HashMap<>();

    /**
     * Feeds the focus area from the selected sub-scene's playlist; refreshPlaylistObservers
     * detaches it from every cached view model once playback is set or a scene track is playing.
     */
    private ResultObserver playlistObserver = new ResultObserver<>(new ResultObserver.Callback2<ScenePlaylist>() {
        @Override
        public void onSuccess(ScenePlaylist scenePlaylist) {
            //无论是否在播放，都要更新当前选择的track信息
            playlist = scenePlaylist;
            // A null or empty track list passes null, which hides the focus group.
            showTrackInfo((scenePlaylist.tracks == null || scenePlaylist.tracks.size() == 0) ? null : scenePlaylist.tracks.get(0));
        }

        @Override
        public void onError(Throwable e) {
            // A failed load also hides the focus group.
            showTrackInfo(null);
        }

        @Override
        public void onLoading() {
        }

        public void onFinish() {
        }
    });
    AddCollectionTask subscribeTrackUseCase;
    RemoveCollectionTask unsubscribeTrackUseCase;
    /**
     * Playlist last shown or clicked; combined with track to build a ConcreteTrack when play is
     * pressed.
     */
    private ScenePlaylist playlist;

    private PlayingInfoManager.PlayingInfoListener playingInfoListener = new PlayingInfoManager.PlayingInfoListener() {
        @Override
        public void onPlayingInfoChanged(final PlayingInfo playingInfo) {
            // Handled through postTask instead of directly, so the playlist reload and the popup
            // updates run outside the listener callback.
            postTask(new Runnable() {
                @Override
                public void run() {
                    Logger2.log(logTag, "on playing info changed...");
                    // Playlists are resynced only when the player has a source; the popups are
                    // updated either way.
                    if (playingInfo.getPlayerState().isSourceSet()) {
                        adjustPlayingInfo();
                    }
                    //修正state之后，再更新弹出播放列表
                    for (ScenePlaylistPopupWindow item : popupWindows.values()) {
                        item.setPlayingInfo(playingInfo);
                    }
                }
            });
        }
    };

    /**
     * Track shown in the focus area or last clicked; null when the playlist was empty or failed,
     * in which case play/pause falls back to playingTrack.
     */
    private SceneTrack track;
    /**
     * Player's current media captured once when the handle is created, and only if it belongs to
     * this scene.
     */
    private ConcreteTrack playingTrack;
    private PlayerHandle playerHandle;
    /**
     * Receives the player handle; until it arrives, every method that reads playerHandle throws,
     * which the callers' try/catch blocks absorb.
     */
    private PlayerHelper.OnPlayerHandleCreatedListener playerHandleListener = new PlayerHelper.OnPlayerHandleCreatedListener() {
        @Override
        public void onPlayerHandleCreated(PlayerHandle playerHandle) {
            SceneFragment.this.playerHandle = playerHandle;
            try {
                //首先在创建播放器后，得到当前正播放的track
                if (isPlayingSceneTrack()) {
                    // Read before the listeners are added, so play/pause has a track to fall back
                    // on even if no state change arrives.
                    playingTrack = (ConcreteTrack) SceneFragment.this.playerHandle.getCurrentMedia();
                }
                SceneFragment.this.playerHandle.addPlayerStateListener(playerStateListener);
                SceneFragment.this.playerHandle.addTimerListener(timerListener);
                updatePlayerUi();
                // Binds the favorite toggle to whatever media the player holds; a null media
                // leaves the toggle as it is.
                bindFavoriteTrack((ConcreteTrack) SceneFragment.this.playerHandle.getCurrentMedia());
            } catch (Exception e) {
                Logger2.logError(logTag, e);
            }
        }
    };

    private PlayerListener playerStateListener = new PlayerListener() {

        @Override
        public void onPlayerStateChanged(PlayerState state) {
            Media currentMedia = playerHandle.getCurrentMedia();
            // A null media still refreshes the UI, so an emptied player resets the controls; other
            // media types are ignored.
            if (currentMedia == null || currentMedia instanceof ConcreteTrack) {
                updatePlayerUi();
            }
        }

        @Override
        public void onScheduled(Media media) {
            // The scheduled media is only type-checked; the favorite is bound to the handle's
            // current media.
            if (!(media instanceof ConcreteTrack)) return;
            bindFavoriteTrack((ConcreteTrack) playerHandle.getCurrentMedia());
        }
    };

    private CountdownListener timerListener = new CountdownListener() {
        @Override
        public void onTimerUpdated(Timer timer) {
            updatePlayerUi();
        }

        @Override
        public void onCountdown(long totalTime) {
            // Shows the remaining countdown time formatted by TimeUtils.
            mTxtTimer.setText(TimeUtils.formatTime(totalTime));
        }
    };

    /**
     * Forwards download progress into downloadViewModel, which the popups receive through
     * bindData; registered in onViewCreated and unregistered in onDestroyView.
     */
    TrackFilterCallback downloadCallback = new TrackFilterCallback(new DownloadTaskListener() {

        @Override
        public void notifyTasksChanged(List<DownloadTask> taskList) {
            // A batch change is converted to DownloadTrack models and published one at a time.
            List<DownloadTrack> tracks = DownloadTrack.convertIModels(taskList);
            for (DownloadTrack item : tracks) {
                downloadViewModel.publishTrack(item);
            }
        }

        @Override
        public void notifyTaskChanged(DownloadTask task) {
            // A single task is cast straight to DownloadTrack instead of converted.
            downloadViewModel.publishTrack((DownloadTrack) task);
        }
    });
    private DownloadTrackViewModel downloadViewModel;

    /**
     * Pair of posted tasks used by showBufferingDelayed; keeping them as fields lets a pending one
     * be removed before the next is posted.
     */
    private Runnable showBufferingRunnable = () -> showBuffering();
    private Runnable hideBufferingRunnable = () -> hideBuffering();
    /**
     * Observer attached after a refresh click; it replaces the player source with the first track
     * of the new playlist, but only when pendingSetSource was raised for the playlist that is
     * playing.
     */
    private ResultObserver<ScenePlaylist> playlistRefreshObserver = new ResultObserver<>(new ResultObserver.Callback2<ScenePlaylist>() {
        @Override
        public void onSuccess(ScenePlaylist playlist) {
            // An empty refreshed playlist leaves the player and the flag untouched.
            if (playlist.tracks.size() == 0) return;
            // The playing-playlist check is repeated on the result, so a refresh that finishes
            // after the user moved to another playlist does not take over playback.
            if (pendingSetSource && isPlayingPlaylist(playlist)) {
                pendingSetSource = false;

                Logger2.log(logTag, "set player source, track:" + playlist.tracks.get(0));
                setPlayerSource(TrackConverter.fromSceneTrack(playlist, playlist.tracks.get(0)));
            }
        }

        @Override
        public void onError(Throwable e) {
            // An error drops the pending request, so a later success for the same view model does
            // not switch the source.
            pendingSetSource = false;
        }

        @Override
        public void onLoading() {
        }

        public void onFinish() {
        }
    });

    /**
     * Raised by onRefreshClick only when the refreshed playlist is the one playing, and cleared
     * once the source is set or the load fails.
     */
    private boolean pendingSetSource = false;
    private ScenePlaylistView.EventListener playlistEventListener = new ScenePlaylistView.EventListener() {

        @Override
        public void onSceneTrackClick(ScenePlaylistRequest request, ScenePlaylist playlist, SceneTrack track) {
            try {
                createClickEvent(new Event.Item().setItem("track").setItemId(track.trackSourceId)
                        .setModule("listen-list").setModuleName(playlist.name).setModuleId(playlist.id)).send();
                SceneFragment.this.playlist = playlist;
                SceneFragment.this.track = track;
                // The clicked popup may belong to another sub-scene, so the selection and focus
                // follow the request's sub-scene id.
                subScene = findSubSceneById(request.subSceneId);
                mSubScenesView.setFocus(subScene);
                setPlayerSource(TrackConverter.fromSceneTrack(playlist, track));
            } catch (Exception e) {
                Logger2.logError(logTag, e);
            }
        }

        @Override
        public void onRefreshClick(ScenePlaylistRequest request, ScenePlaylist playlist) {
            SubScene subScene = new SubScene(request.subSceneId, null, null);

            if (playlist != null) {
                createClickEvent(new Event.Item().setItem("change")
                        .setModule("listen-list").setModuleName(playlist.name).setModuleId(playlist.id)).send();
                pendingSetSource = false;
                // The playlist just viewed is recorded with the scene manager before the reload,
                // and buildPlaylistKey asks that same manager for the next request.
                getTingApplication().getSceneManager().recordPlaylist(playlist);
                if (isPlayingPlaylist(playlist)) {
                    pendingSetSource = true;
                }

                Logger2.log(logTag, "setSource:" + pendingSetSource);
                Logger2.log(logTag, "load play list trigger by clicking refresh button, cur playlist:" + playlist);
            }

            getPlaylistViewModel(subScene).loadScene(buildPlaylistKey(subScene));
            // Observing again with the same observer and owner is accepted by LiveData, so
            // repeated refresh clicks keep a single registration.
            getPlaylistViewModel(subScene).getPlaylistLiveData().observe(SceneFragment.this, playlistRefreshObserver);
        }

        @Override
        public void onCancelClick(ScenePlaylistRequest request, ScenePlaylist playlist) {
            ScenePlaylistPopupWindow popupWindow = findPopupWindow(request);
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
        }

        @Override
        public void onDownloadClick(ScenePlaylistRequest request, ScenePlaylist playlist, SceneTrack track) {
            // Download needs MainActivity; without an attached activity the click is ignored and
            // no event is sent.
            if(getActivity()!=null) {
                createClickEvent(new Event.Item().setItem("download").setItemId(track.trackSourceId)
                        .setModule("listen-list").setModuleName(playlist.name).setModuleId(playlist.id)).send();
                ((MainActivity) getActivity()).downloadTrack(track.albumId, track.trackSourceId);
            }
        }
    };

    /**
     * True when the playing track has source 5 and the same scene id and sub-scene id as the
     * playlist; with no playing track it is false.
     */
    private boolean isPlayingPlaylist(ScenePlaylist playlist) {
        ConcreteTrack track = getTingApplication().getPlayingInfoManager().getPlayingInfo().getTrack();
        return track != null && track.getSource() == 5 &&
                playlist.sceneId == track.getSceneId() && playlist.subSceneId == track.getSubSceneId();
    }

    private void showBuffering() {
        mImgBuffering.setVisibility(View.VISIBLE);
    }

    private void hideBuffering() {
        mImgBuffering.setVisibility(View.INVISIBLE);
    }

    /**
     * Sends an event with the 1-based position of the sub-scene (indexOf + 1, so the first item
     * reports 1), then shows that sub-scene's popup.
     */
    private OnItemClickListener<SubScene> subSceneClickListener = new OnItemClickListener.GuardedItemClickListener<SubScene>() {
        @Override
        public void handleItemClick(SubScene item) {
            createClickEvent(new Event.Item().setItem(item.name).setModule("function-area").setItemId(item.id))
                    .setCurPosition(scene.subScenes.indexOf(item) + 1).send();

            ScenePlaylistPopupWindow popupWindow = popupWindows.get(item);
            if (popupWindow == null) {
                // First click for this sub-scene: the popup is bound to the sub-scene's view model
                // and the shared download view model, and is given the current playing info so it
                // starts in sync.
                popupWindow = new ScenePlaylistPopupWindow(activity);
                popupWindow.setOnDismissListener(new PopupDismissListener(popupWindow));
                popupWindow.bindData(getPlaylistViewModel(item), downloadViewModel, SceneFragment.this);
                popupWindow.setEventListener(playlistEventListener);
                popupWindow.setPlayingInfo(getTingApplication().getPlayingInfoManager().getPlayingInfo());
                popupWindows.put(item, popupWindow);
            }
            // The decor animation pauses while a popup is shown; PopupDismissListener resumes it.
            mImgDecor.pauseAnimation();
            popupWindow.showAtBottom();
        }
    };


    /**
     * Runs on every dismiss, including one made by the cancel button, so each dismiss sends a
     * "cancel" event, with the playlist name and id only when the popup holds a playlist.
     */
    private class PopupDismissListener implements PopupWindow.OnDismissListener {

        private ScenePlaylistPopupWindow popup;

        public PopupDismissListener(ScenePlaylistPopupWindow popup) {
            this.popup = popup;
        }

        @Override
        public void onDismiss() {
            ScenePlaylist playlist = popup.getScenePlaylist();
            Event.Item item = new Event.Item().setItem("cancel").setModule("listen-list");
            if (playlist != null) {
                item.setModuleName(playlist.name).setModuleId(playlist.id);
            }
            createClickEvent(item).send();
            mImgDecor.playAnimation();
        }
    }

    /**
     * Stores a SceneTrack built from the player's track as the toggle tag, so a favorite click and
     * updateFavoriteIfMatch refer to that track, then loads its subscribed state.
     */
    private void bindFavoriteTrack(ConcreteTrack track) {
        if (track == null) return;
        final SceneTrack sceneTrack = SceneTrack.obtainBuilder().setTrackSourceId(track.getTrackId())
                .setAlbumId(track.getAlbumId()).setVipType(track.getType()).build();
        mTglFavorite.setTag(sceneTrack);
        fetchFavoriteState(track.getAlbumId(), track.getTrackId(), track.getType());
    }

    /**
     * Logged out: the toggle is unchecked and re-enabled without a request. Logged in: the
     * subscribed flag is read from the download-info response and applied through postTask; an
     * error leaves the toggle unchanged.
     */
    private void fetchFavoriteState(long albumId, long trackId, int type) {

        if (!getAccountService().hasLogin()) {
            setFavoriteChecked(false);
            return;
        }

        Track track = Track.createBuilder().setAlbumId(albumId).setId(trackId).setType(type).build();
        TingService.CallbackAdapter<PlayInfo> callback = new TingService.CallbackAdapter<PlayInfo>() {
            @Override
            protected void handleSuccess(final PlayInfo playInfo) {
                postTask(()->applyFavorite(playInfo));
            }

            @Override
            protected void handleError(Throwable throwable) {

            }

            private void applyFavorite(PlayInfo playInfo) {
                setFavoriteChecked(playInfo.isSubscribe);
            }

        };
        getContentService().getDownloadInfo(track, callback);
    }

    private void releasePopupWindows() {
        for (ScenePlaylistPopupWindow item : popupWindows.values()) {
            item.destroy();
        }
        popupWindows.clear();
    }

    /**
     * Cancels both pending tasks first so only the latest call takes effect; showing waits 300 ms
     * and hiding runs with no delay, so a call within 300 ms that hides cancels the pending show.
     */
    private void showBufferingDelayed(boolean buffering) {
        removePendingTask(hideBufferingRunnable);
        removePendingTask(showBufferingRunnable);
        postTaskDelayed(buffering ? showBufferingRunnable : hideBufferingRunnable, buffering ? 300L : 0L);
    }

    /**
     * Writes the scene context into the player environment and the configuration before setSource,
     * so the player has them when the new source starts. The sub-scene comes from the target's own
     * sub-scene id and is null when that id is not in this scene.
     */
    private void setPlayerSource(ConcreteTrack target) {
        try {
            Env env = playerHandle.getEnv();
            env.setProperty("cur_scene", new SceneInfo(scenes, scene, findSubSceneById(target.getSubSceneId())));
            playerHandle.setEnv(env);
            Configuration config = playerHandle.getConfiguration();
            config.setPlayMode(new PlayMode(0));
            playerHandle.setConfiguration(config);
            Logger2.log(logTag, "set player source:" + target);
            playerHandle.setSource(target);
            // After a source is set, loaded playlists stop driving the focus area; the player
            // listeners update it instead.
            refreshPlaylistObservers();
        } catch (Exception e) {
            Logger2.logError(logTag, e);
        }
    }

    /**
     * The scenes list is cast to Serializable, so its runtime class must implement Serializable or
     * the cast throws.
     */
    public static SceneFragment newInstance(List<Scene> scenes,Scene scene) {
        Bundle args = new Bundle();
        args.putSerializable("arg.scene", scene);
        args.putSerializable("arg.scenes", (Serializable) scenes);

        SceneFragment fragment = new SceneFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @OnClick
    void onButtonFavoriteClick() {
        // Logged out: the toggle is unchecked again and the login page opens, with no request.
        if (!getAccountService().hasLogin()) {
            setFavoriteChecked(false);
            Navigator.openLogin();
            return;
        }

        if (mTglFavorite.getTag() == null) return;
        final SceneTrack track = (SceneTrack) mTglFavorite.getTag();

        // The toggle's state has already flipped by the time the click reaches this method, so
        // checked means the user asks to subscribe.
        boolean checked = mTglFavorite.isChecked();
        getAccountService().getUserDataService(getAccountService().getSelectedChild());
        // Disabled until the task reports back; setFavoriteChecked in each callback re-enables it.
        mTglFavorite.setEnabled(false);
        createClickEvent(new Event.Item().setItem(checked ? "subscribe-track" : "unsubscribe-track")
                .setItemId(track.trackSourceId).setModule("function-area")).send();
        if (checked) {
            // A fresh copy of the injected task runs each click, so the injected instances stay
            // reusable and are the ones stopped in onDestroy.
            AddCollectionTask task = subscribeTrackUseCase.copy();
            task.setResId(new ResId(6, track.trackSourceId, track.albumId));
            task.execute(result->onSubscribeSuccess(track,result), error->onSubscribeFail(track,error));
        } else {
            RemoveCollectionTask task = unsubscribeTrackUseCase.copy();
            task.setResId(new ResId(6, track.trackSourceId, track.albumId));
            task.execute(result->onUnsubscribeSuccess(track,result), error->onUnsubscribeFail(track,error));
        }
    }

    @OnClick
    void onButtonNextTrackClick() {
        createClickEvent(new Event.Item().setItem("next").setModule("play-area")).send();
        try {
            // With no next media in the player, the scene manager is asked to start a scene task.
            if (playerHandle.hasNextMedia()) {
                playerHandle.schedule(SchedulingType.FORWARD);
            } else {
                getTingApplication().getSceneManager().startSceneTask();
            }
        } catch (Exception e) {
            Logger2.logError(logTag, e);
        }
    }

    @OnClick
    void onButtonPlayPauseClick() {
        try {
            // The clicked or shown track wins; with none, the track captured from the player is
            // used. If both are null this throws, and the click is only logged.
            final long trackId = (track == null ? playingTrack.getTrackId() : track.trackSourceId);
            // Not playing this scene: start playback of the shown track, or of the captured one
            // when none is shown.
            if (!isPlayingSceneTrack()) {
                createClickEvent(new Event.Item().setItem("play").setItemId(trackId)
                        .setModule("play-area")).send();
                setPlayerSource(track == null ? playingTrack : TrackConverter.fromSceneTrack(playlist, track));
                return;
            }
            //当前正播放这个Scene
            createClickEvent(new Event.Item().setItem(mBtnPlayPause.isSelected() ? "play" : "pause")
                    .setItemId(trackId).setModule("play-area")).send();
            PlayerState state = playerHandle.getPlayerState();
            // Completed starts the scene manager's next task, idle sets the shown track again, and
            // any other state toggles playback.
            if (state.isCompleted()) {
                getTingApplication().getSceneManager().startSceneTask();
            } else if (state.isIdle()) {
                setPlayerSource(TrackConverter.fromSceneTrack(playlist, track));
            } else {
                PlayerControls.togglePlayback(playerHandle);
            }
        } catch (Exception e) {
            Logger2.logError(logTag, e);
        }
    }

    @OnClick
    void onButtonTimerClick() {
        createClickEvent(new Event.Item().setItem("sleeptimer").setModule("play-area")).send();
        showSleepTimerPopup();
    }

    /**
     * Each success or failure shows a toast and sets the toggle to the resulting state: failure to
     * subscribe leaves it unchecked, failure to unsubscribe leaves it checked.
     */
    private void onSubscribeSuccess(SceneTrack track, Boolean aBoolean) throws Exception {
        showToastFromRes(R.string.subscribe_track_success);
        updateFavoriteIfMatch(true, track.trackSourceId);
    }

    private void onSubscribeFail(SceneTrack track, Throwable throwable) throws Exception {
        showToastFromRes(R.string.subscribe_track_fail);
        updateFavoriteIfMatch(false, track.trackSourceId);
    }

    private void onUnsubscribeSuccess(SceneTrack track, Boolean aBoolean) throws Exception {
        showToastFromRes(R.string.unsubscribe_track_success);
        updateFavoriteIfMatch(false, track.trackSourceId);
    }

    private void onUnsubscribeFail(SceneTrack track, Throwable throwable) throws Exception {
        showToastFromRes(R.string.unsubscribe_track_fail);
        updateFavoriteIfMatch(true, track.trackSourceId);
    }


    /**
     * Re-enables the toggle as well, since a favorite click disables it while the request runs.
     */
    private void setFavoriteChecked(boolean subscribed) {
        mTglFavorite.setEnabled(true);
        mTglFavorite.setChecked(subscribed);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keys match those written by newInstance; the injection below provides the collection
        // tasks used by the favorite button and stopped in onDestroy.
        scene = (Scene) getArguments().getSerializable("arg.scene");
        scenes = (List<Scene>) getArguments().getSerializable("arg.scenes");
        getTingApplication().getAppComponent().inject(SceneFragment.this);
    }

    @Override
    public void onDestroy() {
        subscribeTrackUseCase.stop();
        unsubscribeTrackUseCase.stop();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Teardown order: stop download callbacks, release the player handle, destroy popups and
        // the timer popup, and detach from playing-info changes.
        if (downloadCallback != null) {
            getDownloadTrackService().unregisterDownloadCallback(downloadCallback);
        }
        try {
            playerHandle.release();
        } catch (Exception e) {
            Logger2.logError(logTag, e);
        }
        releasePopupWindows();
        if (sleepTimerPopup != null) {
            sleepTimerPopup.destroy();
        }
        getTingApplication().getPlayingInfoManager().removeListener(playingInfoListener);
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        mImgDecor.pauseAnimation();
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starting state before the player handle arrives: play/pause selected, timer and next
        // disabled; updatePlayerUi enables them once this scene's track plays.
        getView().setBackgroundColor(scene.color);
        mBtnPlayPause.setSelected(true);
        mBtnTimer.setEnabled(false);
        mBtnNextTrack.setEnabled(false);
        mSubScenesView.setData(scene.subScenes);
        mSubScenesView.setOnItemClickListener(subSceneClickListener);
        loadDecorAnimation();
        initSubScene();
        getDownloadTrackService().registerDownloadCallback(downloadCallback);
        // Scoped to this fragment; every playlist popup shares it through bindData.
        downloadViewModel = ViewModelProviders.of(this).get(DownloadTrackViewModel.class);
        getTingApplication().getPlayerHelper().addListener(playerHandleListener);
        getTingApplication().getPlayingInfoManager().addListener(playingInfoListener);
        // Syncs right away with any scene track already playing, without waiting for the next
        // playing-info change.
        adjustPlayingInfo();
        applyCardBackground();
    }

    /**
     * Created lazily, in the landscape variant when isLandscape holds, with the player's current
     * timer preselected; any exception while reading it leaves nothing selected.
     */
    private void showSleepTimerPopup() {
        if (sleepTimerPopup == null) {
            if(isLandscape()){
                sleepTimerPopup= new LandscapeTimerPopupWindow(activity);
            }else {
                sleepTimerPopup=new TimerPopupWindow(activity);
            }
            sleepTimerPopup.setSelectionEnabled(false);
            sleepTimerPopup.setOnItemClickListener((com.ximalaya.ting.kid.adapter.TimerAdapter.OnItemClickListener) timer -> onSleepTimerSelected(timer));

            try {
                sleepTimerPopup.selectTimer(playerHandle.getTimer());
            } catch (Exception e) {
            }
        }
        sleepTimerPopup.showAtBottom();
    }

    private void onSleepTimerSelected(Timer which) {
        createClickEvent(new Event.Item().setItem(sleepTimerPopup.getTimerText(which)).setModule("sleeptimer-popup")).send();
        try {
            // A null selection clears the timer; the popup closes only when the player call
            // succeeds.
            if (which == null) {
                playerHandle.clearTimer();
            } else {
                playerHandle.setTimer(which);
            }
            sleepTimerPopup.dismiss();
        } catch (Exception e) {
            Logger2.logError(logTag, e);
        }
    }

    /**
     * Stores the track and fills the focus area; the favorite state is fetched here only while the
     * player has no current media, because otherwise bindFavoriteTrack sets it from the player.
     */
    private void showTrackInfo(SceneTrack sceneTrack) {
        track = sceneTrack;
        if (track == null) {
            mGrpFocus.setVisibility(View.INVISIBLE);
        } else {
            mGrpFocus.setVisibility(View.VISIBLE);
            mTxtPart.setText(String.valueOf(track.no));
            mTxtTrackName.setText(track.viewTitle);
            mTglFavorite.setTag(track);
            if (playerHandle != null && playerHandle.getCurrentMedia() == null) {
                fetchFavoriteState(track.albumId, track.trackSourceId, track.vipType);
            }
        }
    }

    //从缓存中获取所保存的二级场景
    //如果没有保存的二级场景，选择第一个二级场景
    private void initSubScene() {
        // Detaches playlistObserver from all cached view models before attaching it to the chosen
        // one, so only that sub-scene's playlist drives the focus area.
        subScene = resolveSubScene();
        mSubScenesView.setFocus(subScene);
        //clear the old observer
        refreshPlaylistObservers();
        //set the new observer
        getPlaylistViewModel(subScene).getPlaylistLiveData().observe(this, playlistObserver);
        getPlaylistViewModel(subScene).loadScene(buildPlaylistKey(subScene));
    }

    /**
     * Not playing this scene: resets to the idle look, with the part number shown, indicator and
     * timer hidden, timer and next disabled, and buffering hidden. Playing: everything is filled
     * from the player's timer, state and current track.
     */
    private void updatePlayerUi() {
        if (!isPlayingSceneTrack()) {
            mTxtPart.setVisibility(View.VISIBLE);
            mImgPlayingIndicator.setVisibility(View.INVISIBLE);
            mTxtTimer.setVisibility(View.INVISIBLE);
            mBtnTimer.setSelected(false);
            mBtnTimer.setEnabled(false);
            mBtnPlayPause.setSelected(true);
            mBtnNextTrack.setEnabled(false);
            showBufferingDelayed(false);
            if (sleepTimerPopup != null) {
                sleepTimerPopup.selectTimer(null);
            }
            return;
        }
        //当前正播放这个Scene
        Timer timer = playerHandle.getTimer();
        PlayerState state = playerHandle.getPlayerState();
        // Safe to cast because isPlayingSceneTrack just confirmed a ConcreteTrack.
        ConcreteTrack track = (ConcreteTrack) playerHandle.getCurrentMedia();
        if (timer == null) {
            mTxtTimer.setText(null);
            mTxtTimer.setVisibility(View.INVISIBLE);
            mBtnTimer.setSelected(false);
        } else {
            mTxtTimer.setVisibility(View.VISIBLE);
            mBtnTimer.setSelected(true);
        }

        if (sleepTimerPopup != null) {
            sleepTimerPopup.selectTimer(timer);
        }

        refreshPlaylistObservers();

        if (mGrpFocus.getVisibility() != View.VISIBLE) {
            mGrpFocus.setVisibility(View.VISIBLE);
        }
        // PlayerControls.hasPlayableState decides whether buffering is shown, subject to the 300
        // ms delay in showBufferingDelayed.
        showBufferingDelayed(PlayerControls.hasPlayableState(playerHandle));
        mImgPlayingIndicator.setPaused(!state.isPlaying());

        mTxtPart.setText(String.valueOf(track.getEpisodeNo()));
        mTxtTrackName.setText(track.getDisplayTitle());
        mBtnPlayPause.setSelected(PlayerControls.isInactive(playerHandle));
        mBtnTimer.setEnabled(true);
        mBtnNextTrack.setEnabled(true);
        mTxtPart.setVisibility(View.INVISIBLE);
        mImgPlayingIndicator.setVisibility(View.VISIBLE);
    }

    /**
     * Only a track with source 5 leads to a reload of its playlist; any other track or none does
     * nothing.
     */
    private void adjustPlayingInfo() {
        Logger2.log(logTag, "adjust playing info...");
        ConcreteTrack track = getTingApplication().getPlayingInfoManager().getPlayingInfo().getTrack();
        if (track == null || track.getSource() != 5) {
            return;
        }
        long subSceneId = track.getSubSceneId();
        long scenePlaylistId = track.getScenePlaylistId();
        loadPlaylistFromPlayingInfo(subSceneId, scenePlaylistId);
    }

    /**
     * Reloads only when the sub-scene belongs to this scene and the view model neither holds this
     * request nor already has a playlist with this id, so repeated playing-info events do not
     * reload the same list.
     */
    private void loadPlaylistFromPlayingInfo(long subSceneId, long scenePlaylistId) {
        Logger2.log(logTag, "load current scene playlist...");
        if (!hasSubScene(subSceneId)) return;

        SubScene subScene = findSubSceneById(subSceneId);
        ScenePlaylistViewModel viewModel = getPlaylistViewModel(subScene);
        ScenePlaylistRequest request = new ScenePlaylistRequest(subSceneId, scenePlaylistId);

        if (!request.equals(viewModel.getScene()) && !hasLoaded(scenePlaylistId, viewModel)) {
            Logger2.log(logTag, "load playlist, trigger by sync playing info, subSceneId:" + subSceneId);
            viewModel.loadScene(request);
        }
    }

    /**
     * False when the LiveData has no value yet or its result has no data.
     */
    private boolean hasLoaded(long scenePlaylistId, ScenePlaylistViewModel viewModel) {
        if (viewModel.getPlaylistLiveData().getValue() == null) return false;
        ScenePlaylist playlist = viewModel.getPlaylistLiveData().getValue().getData();
        return playlist != null && playlist.id == scenePlaylistId;
    }

    /**
     * True only for a ConcreteTrack with source 5 whose scene id equals this scene's id;
     * dereferences playerHandle, so it needs the handle to exist.
     */
    private boolean isPlayingSceneTrack() {
        Media currentTrack = playerHandle.getCurrentMedia();
        if (!(currentTrack instanceof ConcreteTrack)) return false;
        return currentTrack != null && ((ConcreteTrack) currentTrack).getSource() == 5 &&
                ((ConcreteTrack) currentTrack).getSceneId() == scene.id;
    }

    /**
     * Applies the result only when the toggle still refers to that track, or refers to none, so a
     * late reply for a previous track does not overwrite the current one.
     */
    private void updateFavoriteIfMatch(boolean subscribe, long trackId) {
        SceneTrack target = (SceneTrack) mTglFavorite.getTag();
        if (target == null || target.trackSourceId == trackId) {
            setFavoriteChecked(subscribe);
        }
    }

    /**
     * Despite its name, only removes playlistObserver from every cached view model; the observer
     * added by onRefreshClick stays.
     */
    private void refreshPlaylistObservers() {
        for (ScenePlaylistViewModel viewModel : playlistViewModels.values()) {
            viewModel.getPlaylistLiveData().removeObserver(playlistObserver);
        }
    }

    /**
     * Null when the scene manager has no saved info or the saved info belongs to another scene.
     */
    private SubScene getSavedSubScene() {
        SceneInfo savedState = getTingApplication().getSceneManager().getLastSceneInfo();
        if (savedState == null) return null;
        if (!scene.isSameScene(savedState.getCurScene())) return null;
        return savedState.getCurSubScene();
    }

    /**
     * Order: the saved sub-scene if it is still in this scene, then the current selection, then
     * the first sub-scene. For example, a saved sub-scene missing from scene.subScenes falls
     * through to the field or to index 0, so the scene needs at least one sub-scene.
     */
    private SubScene resolveSubScene() {
        SubScene subScene = getSavedSubScene();
        if (subScene != null && scene.subScenes.contains(subScene)) {
            return subScene;
        }
        if (this.subScene != null) return this.subScene;
        return scene.subScenes.get(0);
    }

    /**
     * Created through the fragment's ViewModelProvider with the sub-scene id as key, so the same
     * id maps to the same view model; a new one starts its first load right away.
     */
    private ScenePlaylistViewModel getPlaylistViewModel(SubScene item) {
        ScenePlaylistViewModel result = playlistViewModels.get(item);
        if (result == null) {
            result = ViewModelProviders.of(this).get(String.valueOf(item.id), ScenePlaylistViewModel.class);
            Logger2.log(logTag, "load playlist, trigger by init, sub scene:" + item);
            result.loadScene(buildPlaylistKey(item));
            playlistViewModels.put(item, result);
        }
        return result;
    }

    private ScenePlaylistRequest buildPlaylistKey(SubScene item) {
        return getTingApplication().getSceneManager().buildRequest(item);
    }

    private boolean hasSubScene(long subSceneId) {
        return findSubSceneById(subSceneId) != null;
    }

    private SubScene findSubSceneById(long subSceneId) {
        for (SubScene subScene : scene.subScenes) {
            if (subScene.id == subSceneId) return subScene;
        }
        return null;
    }

    @Override
    protected View getInsetView() {
        return getView();
    }

    /**
     * Same id-only key as onRefreshClick; a null result means that popup was never opened.
     */
    private ScenePlaylistPopupWindow findPopupWindow(ScenePlaylistRequest request) {
        return popupWindows.get(new SubScene(request.subSceneId, null, null));
    }

    /**
     * A name containing "svga" has it replaced by "json" before Lottie loads it, so "rain.svga"
     * becomes "rain.json"; an empty or null name leaves the decor unset.
     */
    private void loadDecorAnimation() {
        String anim=scene.anim;
        if (TextUtils.isEmpty(anim)) {
            return;
        }
        if(anim.contains("svga")){
            anim=anim.replace("svga","json");
        }
        mImgDecor.setAnimation(anim);
        mImgDecor.playAnimation();
    }

    private void applyCardBackground() {
        CardView container = findChild(R.id.img_decor_container);
        if (container != null) {
            container.setCardBackgroundColor(scene.color);
        }
    }

    @Override
    protected boolean isSwipeEnabled() {
        return false;
    }

    @Override
    protected boolean shouldShowLoading() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_scene;
    }

    @Override
    protected boolean isChildFragment() {
        return true;
    }

    @Override
    protected boolean isTitleBarEnabled() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a fragment the user can see resumes the decor animation here; onResumeView covers
        // becoming visible later.
        if (getUserVisibleHint()) {
            mImgDecor.playAnimation();
        }
    }

    @Override
    public void onResumeView() {
        super.onResumeView();
        mImgDecor.playAnimation();
    }

    @Override
    public void onPauseView() {
        mImgDecor.pauseAnimation();
        super.onPauseView();
    }

    /**
     * Page event data for analytics; null while no scene is set.
     */
    @Override
    public Event.Page getCurPage2() {
        if (scene == null) {
            return null;
        } else {
            return new Event.Page().setPage(scene.name).setPageId(scene.id);
        }
    }

}
