/*
 * Shows one scene playlist, with its name and tracks, inside a frame that switches between
 * loading, error and content, and forwards user actions to an EventListener. bind connects two
 * LiveData streams to this view. Playlist results drive the frame state and fill the adapter,
 * while download updates refresh single rows. bind must run before reload or any click, and
 * setEventListener before any click, because those paths dereference the model and listener
 * without checks.
 */
package com.ximalaya.ting.kid.widget.scene;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ximalaya.ting.kid.adapter.SceneTracksAdapter;
import com.ximalaya.ting.kid.domain.model.scene.ScenePlaylist;
import com.ximalaya.ting.kid.domain.model.scene.SceneTrack;
import com.ximalaya.ting.kid.domain.model.track.DownloadTrack;
import com.ximalaya.ting.kid.domain.service.page.ScenePlaylistRequest;
import com.ximalaya.ting.kid.fragment.scene.viewmodel.DownloadTrackViewModel;
import com.ximalaya.ting.kid.fragment.scene.viewmodel.ScenePlaylistViewModel;
import com.ximalaya.ting.kid.service.play.PlayingInfo;
import com.ximalaya.ting.kid.viewmodel.common.LiveDataObserver;
import com.ximalaya.ting.kid.viewmodel.common.ResultObserver;
import com.ximalaya.ting.kid.widget.DataLoadFrameLayout;
import com.ximalaya.ting.kid.widget.ListDivider;
import com.ximalaya.ting.kid.xrecyclerview.XRecyclerView;
import com.miroria.pad.tingkid.R;

import java.util.List;

public class ScenePlaylistView extends LinearLayout {

    @BindView(R.id.fl_data_load)
    DataLoadFrameLayout dataLoadFrameLayout;

    @BindView(R.id.txt_name)
    TextView mTxtName;

    @BindView(R.id.recycler_view)
    XRecyclerView mRecyclerView;

    /**
     * Supplies the scene request that is passed to every listener callback and reused by reload.
     */
    private ScenePlaylistViewModel playlistModel;
    private DownloadTrackViewModel sceneModel;
    private LifecycleOwner lifecycleOwner;

    /**
     * Holds the last successfully loaded playlist. It stays null until the first success and is
     * passed as null to callbacks before then.
     */
    private ScenePlaylist playlist;

    private SceneTracksAdapter adapter;

    private ScenePlaylistView.EventListener eventListener;

    public ScenePlaylistView(Context context) {
        this(context, null);
    }

    public ScenePlaylistView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(getContentLayoutId(), this);
        adapter = new SceneTracksAdapter(getContext(), trackListener);
        ButterKnife.bind(this);
        mRecyclerView.addItemDecoration(new ListDivider(getContext()));
        // Pull-to-refresh and load-more are both off, so a new load comes only from reload.
        mRecyclerView.setLoadingMoreEnabled(false);
        mRecyclerView.setPullRefreshEnabled(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(adapter);
        // The frame's retry action calls reload.
        dataLoadFrameLayout.setDataLoadListener(this::reload);
    }

    public void reload(){
        // Shows loading at once, then asks the model to load the same scene again. The result
        // comes back through playlistObserver.
        dataLoadFrameLayout.showLoading();
        playlistModel.loadScene(playlistModel.getScene());
    }

    private int getContentLayoutId() {
        return R.layout.view_scene_playlist;
    }

    public ScenePlaylist getScenePlaylist() {
        return playlist;
    }

    public ScenePlaylistView setEventListener(ScenePlaylistView.EventListener eventListener) {
        this.eventListener = eventListener;
        return this;
    }

    public ScenePlaylistView bind(ScenePlaylistViewModel playlistModel, DownloadTrackViewModel sceneModel, LifecycleOwner lifecycleOwner){
        this.playlistModel = playlistModel;
        this.sceneModel = sceneModel;
        this.lifecycleOwner = lifecycleOwner;
        // Both observers are tied to the owner's lifecycle, so updates stop once that owner is
        // destroyed.
        playlistModel.getPlaylistLiveData().observe(lifecycleOwner, playlistObserver);
        sceneModel.getDownloadTrackLiveData().observe(lifecycleOwner, downloadObserver);
        return this;
    }

    @OnClick(R.id.btn_cancel)
    void onButtonCancelClick(){
        eventListener.onCancelClick(playlistModel.getScene(), playlist);
    }

    @OnClick(R.id.btn_refresh)
    void onButtonRefreshClick(){
        eventListener.onRefreshClick(playlistModel.getScene(), playlist);
    }

    private ResultObserver<ScenePlaylist> playlistObserver = new ResultObserver<>(new ResultObserver.Callback2<ScenePlaylist>() {
        @Override
        public void onInit() {

        }

        @Override
        public void onLoading() {
            dataLoadFrameLayout.showLoading();
        }

        @Override
        public void onError(Throwable throwable) {
            dataLoadFrameLayout.showError(throwable);
        }

        @Override
        public void onSuccess(ScenePlaylist scenePlaylist) {
            // The name and adapter are updated before the empty check. A playlist with no tracks
            // therefore still shows its name, but the frame switches to the error state.
            playlist = scenePlaylist;
            mTxtName.setText(scenePlaylist.name);
            adapter.setPlaylist(scenePlaylist);
            // Returns to the top so a newly loaded playlist does not open at the old scroll
            // position.
            mRecyclerView.scrollToPosition(0);
            List<SceneTrack> tracks = scenePlaylist.tracks;
            if (tracks == null || tracks.isEmpty()){
                dataLoadFrameLayout.showError(new NullPointerException("data is null."));
                return;
            }
            dataLoadFrameLayout.showContent();
        }
    });

    public void setPlayingInfo(PlayingInfo playingInfo) {
        adapter.setPlaybackState(playingInfo);
    }

    private SceneTracksAdapter.EventListener trackListener = new SceneTracksAdapter.EventListener() {
        @Override
        public void onDownloadClick(SceneTrack sceneTrack) {
            eventListener.onDownloadClick(playlistModel.getScene(), playlist, sceneTrack);
        }

        @Override
        public void onSceneTrackClick(SceneTrack sceneTrack) {
            eventListener.onSceneTrackClick(playlistModel.getScene(), playlist, sceneTrack);
        }
    };

    private LiveDataObserver downloadObserver = new LiveDataObserver<>(new LiveDataObserver.OnDataChangeListener<DownloadTrack>() {
        @Override
        public void onDataChange(DownloadTrack downloadTrack) {
            // Row refreshes are serialized on this view's monitor.
            synchronized (ScenePlaylistView.this) {
                adapter.refreshDownloadItem(downloadTrack);
            }
        }

        @Override
        public void onError(Throwable throwable) {
            // A download stream error replaces the whole content with the error state, not just
            // one row.
            dataLoadFrameLayout.showError(throwable);
        }
    });

    /**
     * Each callback receives the current scene request and the last loaded playlist, which may be
     * null before the first success.
     */
    public interface EventListener{
        void onDownloadClick(ScenePlaylistRequest req, ScenePlaylist playlist, SceneTrack track);
        void onSceneTrackClick(ScenePlaylistRequest req, ScenePlaylist scenePlaylist, SceneTrack track);
        void onCancelClick(ScenePlaylistRequest req, ScenePlaylist scenePlaylist);
        void onRefreshClick(ScenePlaylistRequest req, ScenePlaylist scenePlaylist);
    }
}
