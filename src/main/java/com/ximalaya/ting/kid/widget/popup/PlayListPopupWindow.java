/*
 * Shows the play queue in a popup list and keeps it paged, ordered and scrolled around the playing
 * track. Tracks come from one of two page loaders, album or subscription, picked by
 * mSubscribeMode. Their callbacks store the result in mTracks and post mRefreshListRunnable to the
 * handler. A scene playlist or a download list can instead set the whole list at once. The order
 * toggle and the play mode button both go through setPlayModeAndNotify, and a change of order
 * rebuilds the loader. initContentView must build the views before any setter touches them, and
 * setPlayingTrack does nothing until setAlbum has supplied an album.
 */
package com.ximalaya.ting.kid.widget.popup;

import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.adapter.PlayListAdapter;
import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.domain.model.album.AlbumDetail;
import com.ximalaya.ting.kid.domain.model.scene.ScenePlaylist;
import com.ximalaya.ting.kid.domain.model.scene.SceneTrack;
import com.ximalaya.ting.kid.domain.model.track.DownloadTrack;
import com.ximalaya.ting.kid.domain.model.track.SubscribeTrack;
import com.ximalaya.ting.kid.domain.model.track.Track;
import com.ximalaya.ting.kid.domain.rx.scene.ScenePlaylistTask;
import com.ximalaya.ting.kid.domain.service.page.ScenePlaylistRequest;
import com.ximalaya.ting.kid.fragmentui.BaseActivity;
import com.ximalaya.ting.kid.playerservice.model.config.PlayMode;
import com.ximalaya.ting.kid.service.play.PlayingInfo;
import com.ximalaya.ting.kid.util.AlbumTrackLoadManager;
import com.ximalaya.ting.kid.util.FaultLinearLayoutManager;
import com.ximalaya.ting.kid.util.PageLoadManager;
import com.ximalaya.ting.kid.util.SubscribeTracksLoader;
import com.ximalaya.ting.kid.widget.ListDivider;
import com.ximalaya.ting.kid.xmplayeradapter.ConcreteTrack;
import com.ximalaya.ting.kid.xmplayeradapter.convert.TrackConverter;
import com.ximalaya.ting.kid.xrecyclerview.XRecyclerView;
import com.miroria.pad.tingkid.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

public class PlayListPopupWindow extends BasePopupWindow {
    private static final String TAG = "PlayListPopupWindow";

    private XRecyclerView mRecyclerView;
    private TextView mPlayModeBtn;
    private PlayListAdapter mAdapter;
    private String[] mPlayModeNames;
    private PlayMode mPlayMode;

    private AlbumTrackLoadManager mAlbumTrackLoader;
    private SubscribeTracksLoader mSubscribeTrackLoader;
    /**
     * True until the user touches the list. scrollToPlayingTrack only moves the list while this is
     * true, and dismiss or the order toggle turn it back on.
     */
    private boolean mAutoScroll = true;
    /**
     * Last minus first fully visible row position, measured on the first scroll attempt and then
     * cached. Zero or less means it has not been measured yet.
     */
    private int mVisibleCount;

    private OnPlayModeSetListener mPlayModeSetListener;
    private AlbumDetail mAlbum;
    /**
     * Chooses which loader getCurrentLoader returns; set by setAlbum.
     */
    private boolean mSubscribeMode = false;

    private Track mPlaying;
    private ToggleButton mOrderToggle;

    @Inject
    ScenePlaylistTask playlistUseCase;

    /**
     * The list currently given to the adapter. It is replaced by each loader callback, by
     * setDownloadTracks and by a scene playlist, and for source types 5 and 3 the order toggle
     * reverses it in place.
     */
    private List<Track> mTracks;

    /**
     * Pushes mTracks into the adapter, ends any pull or load-more spinner, and recomputes paging
     * in each direction before re-centring the playing row. With no album, both directions are
     * switched off, so the loader is never queried.
     */
    private Runnable mRefreshListRunnable = new Runnable() {
        @Override
        public void run() {
            mAdapter.setTracks(mTracks);
            mRecyclerView.refreshComplete();
            mRecyclerView.loadMoreComplete();

            boolean isAlbumMissing = isAlbumMissing();
            // Pull-down paging is offered only while the loader reports earlier pages; setNoMore
            // below blocks load-more once it reports no later ones.
            mRecyclerView.setPullRefreshEnabled(!isAlbumMissing && getCurrentLoader().canLoadPrevious());
            mRecyclerView.setNoMore(isAlbumMissing || !getCurrentLoader().canLoadNext());

            scrollToPlayingTrack();
        }
    };

    private PageLoadManager.Callback<Track> mTrackLoadCallback = new PageLoadManager.Callback<Track>() {
        @Override
        public void onSuccess(List<Track> list) {
            // The list replaces mTracks, and the refresh is posted so the adapter and views are
            // updated through the handler rather than directly in the callback.
            mTracks = list;
            handler.post(mRefreshListRunnable);
        }

        @Override
        public void onError(Throwable e) {
            Logger2.error(TAG, e);
            // On failure only the spinners are stopped, so the shown list and paging flags stay as
            // they were.
            handler.post(() -> {
                mRecyclerView.refreshComplete();
                mRecyclerView.loadMoreComplete();
            });
        }
    };

    private PageLoadManager.Callback<SubscribeTrack> mSubscribeTrackLoadCallback = new PageLoadManager.Callback<SubscribeTrack>() {
        @Override
        public void onSuccess(List<SubscribeTrack> subscribeTracks) {
            // Subscribed tracks are converted to plain Track so the same adapter and refresh
            // runnable serve both loaders.
            mTracks = TrackConverter.toTrackList(subscribeTracks);
            handler.post(mRefreshListRunnable);
        }

        @Override
        public void onError(Throwable e) {
            Logger2.error(TAG, e);
            handler.post(() -> {
                mRecyclerView.refreshComplete();
                mRecyclerView.loadMoreComplete();
            });
        }
    };

    public PlayListPopupWindow(BaseActivity activity) {
        super(activity);
        // Injection fills playlistUseCase here, so it is ready before requestScenePlaylist runs.
        TingApplication.getInstance().getAppComponent().inject(this);
    }

    /**
     * Either loader may still be null until reloadLoader has run for that mode, which the loading
     * listener checks before calling it.
     */
    private PageLoadManager getCurrentLoader() {
        return mSubscribeMode ? mSubscribeTrackLoader : mAlbumTrackLoader;
    }

    private boolean isAlbumMissing() {
        return mAlbum == null;
    }

    /**
     * Extra row added to half the visible count when offsetting the scroll target past the playing
     * row.
     */
    private static final int ALIGNED_ITEMS_GAP = 1;

    /**
     * Any exception during conversion is logged and the tracks built so far are returned, so one
     * bad entry shortens the list instead of failing the call.
     */
    private List<Track> convertScenePlaylist(ScenePlaylist scenePlaylist) {
        List<Track> tracks = new ArrayList<>();
        try {
            for (SceneTrack t : scenePlaylist.tracks) {
                tracks.add(Track.createBuilder()
                        .setAlbumId(t.albumId)
                        .setEpisodeNo(t.no)
                        .setDuration(t.duration)
                        .setId(t.trackSourceId)
                        .setName(t.title)
                        .setDisplayName(t.viewTitle)
                        .setSample(t.isTryOut)
                        .setType(t.vipType).build());
            }
        } catch(Exception e) {
            Logger2.error(TAG, e);
        }
        return tracks;
    }

    /**
     * Episode numbers come from list position starting at 1, so the third download gets episode 3
     * whatever its stored number is; duration is narrowed to int.
     */
    private List<Track> convertDownloadTracks(List<DownloadTrack> tracks) {
        List<Track> result = new ArrayList<>();
        for (int i = 0; i < tracks.size(); i++) {
            DownloadTrack t = tracks.get(i);
            result.add(Track.createBuilder()
                    .setId(t.getTrackId())
                    .setSample(t.isTryOut())
                    .setAlbumId(t.getAlbumId())
                    .setName(t.getTitle())
                    .setDuration((int) t.getDuration())
                    .setType(t.getType())
                    .setEpisodeNo(i + 1).build());
        }
        return result;
    }

    public void updateDownloadTrack(DownloadTrack t) {
        mAdapter.onTrackDownloadUpdated(t);
    }

    /**
     * scrollToPosition only brings a row just into view, so the target is pushed past the playing
     * row by half the visible rows plus one, in the direction of travel, which leaves the playing
     * row near the middle.
     */
    protected void scrollToPlayingTrack() {
        if (!mAutoScroll) {
            return;
        }

        if (mRecyclerView == null || mAdapter == null) {
            return;
        }

        int position = mAdapter.findPlayingIndex();
        if (position == -1) {
            return;
        }

        // Measured lazily because the layout manager only knows its visible rows after layout,
        // which is why showAtBottom calls this after showing.
        if (mVisibleCount <= 0) {
            LinearLayoutManager mgr = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            mVisibleCount = mgr.findLastCompletelyVisibleItemPosition() -
                    mgr.findFirstCompletelyVisibleItemPosition();
        }

        // Example: visible count 6, playing row 20 and first visible row 2 give gap 6/2+1 = 4 and
        // target 24. If the first visible row were 30, the target would be 16.
        int gap = mVisibleCount / 2 + ALIGNED_ITEMS_GAP;
        int firstVisible = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        if (firstVisible > position) {
            position -= gap;
        } else {
            position += gap;
        }

        // Clamps the target to the range 0 to the adapter's item count.
        if (position < 0) {
            position = 0;
        } else if (position > mAdapter.getItemCount()) {
            position = mAdapter.getItemCount();
        }

        mRecyclerView.scrollToPosition(position);
    }

    /**
     * Stores the playing track only when an album is set. For paged sources, the loader is rebuilt
     * when its order no longer matches the toggle or it lacks the track. The rebuilt loader then
     * loads the page holding the track's episode number, or episode 1 for a null track.
     */
    public void setPlayingTrack(Track track) {
        if (isAlbumMissing()) {
            return;
        }

        Logger2.debug(TAG, "setPlayingInfo:" + track);

        mPlaying = track;
        if (mSourceType != 5 && mSourceType != 3) {
            boolean reverse = getCurrentLoader().isReverse();
            // A checked toggle means ascending order, so the wanted reverse flag is the toggle's
            // negation.
            if (reverse != !mOrderToggle.isChecked() ||
                    !getCurrentLoader().contains(track)) {
                reloadLoader(!mOrderToggle.isChecked());
                getCurrentLoader().loadPageByItem(mPlaying != null ? mPlaying.episodeNo : 1);
            }
        }
    }

    /**
     * Replaces the current mode's loader with a fresh one in the given order. The old loader's
     * callback is cleared first, so anything it delivers later no longer reaches this window.
     */
    private void reloadLoader(boolean reverse) {
        if (mSubscribeMode) {
            if (mSubscribeTrackLoader != null) {
                mSubscribeTrackLoader.setCallback(null);
            }
            mSubscribeTrackLoader = new SubscribeTracksLoader(
                    TingApplication.getInstance().getServiceManager().getContentService(),
                    20, reverse);
            mSubscribeTrackLoader.setReversed(true);
            mSubscribeTrackLoader.setCallback(mSubscribeTrackLoadCallback);
        } else {
            if (mAlbumTrackLoader != null) {
                mAlbumTrackLoader.setCallback(null);
            }
            mAlbumTrackLoader = new AlbumTrackLoadManager(
                    TingApplication.getInstance().getServiceManager().getContentService(),
                    mAlbum, reverse);
            // The flag stored by setReversed is passed on as the album loader's sample mode.
            mAlbumTrackLoader.setSampleMode(mReversed);
            mAlbumTrackLoader.setReversed(true);
            mAlbumTrackLoader.setCallback(mTrackLoadCallback);
        }
    }

    /**
     * Stores the album and mode and builds a loader whose order matches the toggle, but loads
     * nothing itself. Loading starts from setPlayingTrack or the order toggle.
     */
    public void setAlbum(AlbumDetail album, boolean subscribeMode) {
        mAlbum = album;
        mSubscribeMode = subscribeMode;
        mAdapter.setAlbumDetail(album);
        reloadLoader(!mOrderToggle.isChecked());
    }

    /**
     * Types 5 and 3 hold a whole list that is never paged or reloaded, 9 hides the order toggle,
     * and any other value pages through a loader.
     */
    private int mSourceType;

    /**
     * Touches the list and toggle views, so it must follow initContentView.
     */
    public void setSourceType(int sourceType) {
        mSourceType = sourceType;
        if (sourceType == 5 ||
                sourceType == 3) {
            // these sources hold the whole list, so there is no paging
            mRecyclerView.setPullRefreshEnabled(false);
            mRecyclerView.setLoadingMoreEnabled(false);
        } else if (sourceType == 9) {
            mOrderToggle.setVisibility(View.GONE);
        }
    }

    public void setOnTrackClickListener(PlayListAdapter.OnItemClickListener listener) {
        mAdapter.setOnItemClickListener(listener);
    }

    public void setOnPlayModeSetListener(OnPlayModeSetListener modeSetListener) {
        mPlayModeSetListener = modeSetListener;
    }

    /**
     * Ignores null and unchanged modes, so a listener that echoes the mode back causes no loop.
     * The mode index sets both the drawable level and the label from the play_mode array. The
     * toggle mirrors not-reversed, and setPlayingTrack runs again so a paged loader follows the
     * new order.
     */
    public void setPlayMode(PlayMode playMode) {
        if (playMode == null || playMode.equals(mPlayMode)) {
            return;
        }

        mPlayMode = playMode;
        mPlayModeBtn.getCompoundDrawables()[0].setLevel(mPlayMode.getMode());
        mPlayModeBtn.setText(mPlayModeNames[mPlayMode.getMode()]);
        mOrderToggle.setChecked(!mPlayMode.isReversed());
        updateOrderText();
        setPlayingTrack(mPlaying);
    }

    /**
     * The listener gets mPlayMode, which is still the previous mode when the given one was null or
     * equal to it.
     */
    public void setPlayModeAndNotify(PlayMode playMode) {
        setPlayMode(playMode);
        if (mPlayModeSetListener != null) {
            mPlayModeSetListener.onPlayModeSet(mPlayMode);
        }
    }

    /**
     * When false, the play mode button is disabled and the toggle is hidden while keeping its
     * space.
     */
    public void setControlsEnabled(boolean isTry) {
        mPlayModeBtn.setEnabled(isTry);
        mOrderToggle.setVisibility(isTry ? View.VISIBLE : View.INVISIBLE);
    }

    public void setPlayerState(PlayingInfo playingInfo) {
        mAdapter.setPlayState(playingInfo);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Re-arms auto-scroll so the next show re-centres the playing row.
        mAutoScroll = true;
    }

    @Override
    protected void initContentView(View contentView) {
        mPlayModeNames = hostActivity.getResources().getStringArray(R.array.play_mode);

        mPlayModeBtn = contentView.findViewById(R.id.btn_play_mode);
        // Cycles the mode index through 0 to 3, so 3 wraps to 0, keeping the reversed flag;
        // mPlayMode must be set before the first click.
        mPlayModeBtn.setOnClickListener(v -> setPlayModeAndNotify(
                new PlayMode((mPlayMode.getMode() + 1) % 4, mPlayMode.isReversed())));

        mRecyclerView = contentView.findViewById(R.id.recycler_view);
        // Any touch stops auto-scrolling so later loads don't move the list under the user;
        // returning false lets the list still handle the touch.
        mRecyclerView.setOnTouchListener((v, event) -> {
            mAutoScroll = false;
            return false;
        });

        mOrderToggle = contentView.findViewById(R.id.tgl_order_by_dec);
        updateOrderText();
        // By the time this runs, isChecked already holds the new state. Whole-list sources are
        // reversed locally, while paged sources get a new loader started around the playing
        // episode. The play mode is then flipped, and setPlayMode syncs the toggle from it.
        mOrderToggle.setOnClickListener(view -> {
            mAutoScroll = true;
            updateOrderText();
            if (mSourceType == 5 ||
                    mSourceType == 3) {
                if (mTracks != null) {
                    Collections.reverse(mTracks);
                    mAdapter.setTracks(mTracks);
                }
            } else {
                reloadLoader(!mOrderToggle.isChecked());
                getCurrentLoader().initialize(mPlaying != null ? mPlaying.episodeNo : 1);
            }
            setPlayModeAndNotify(mPlayMode.toggleReversed());
        });

        contentView.findViewById(R.id.btn_cancel).setOnClickListener(v -> dismiss());

        mRecyclerView.addItemDecoration(new ListDivider(hostActivity));
        mAdapter = new PlayListAdapter(hostActivity);
        // Pull-down asks the current loader for the previous page and reaching the end asks for
        // the next; the null check covers a loader not yet built.
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                if (getCurrentLoader() != null) {
                    getCurrentLoader().loadPrevious();
                }
            }

            @Override
            public void onLoadMore() {
                if (getCurrentLoader() != null) {
                    getCurrentLoader().loadMore();
                }
            }
        });
        mRecyclerView.setLayoutManager(new FaultLinearLayoutManager(hostActivity));
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * The playlist key comes from the track's scene id and scene playlist id, and a result is
     * applied through applyScenePlaylist.
     */
    public void requestScenePlaylist(ConcreteTrack track) {
        playlistUseCase.setPlaylistKey(new ScenePlaylistRequest(track.getSceneId(), track.getScenePlaylistId()));
        playlistUseCase.execute(this::applyScenePlaylist, ex -> {

        });
    }

    public void setDownloadTracks(List<DownloadTrack> tracks) {
        mTracks = convertDownloadTracks(tracks);
        mAdapter.setTracks(mTracks);
    }

    /**
     * Runs the refresh directly instead of posting it, so the adapter updates on the thread the
     * use case delivers on.
     */
    private void applyScenePlaylist(ScenePlaylist scenePlaylist) throws Exception {
        mTracks = convertScenePlaylist(scenePlaylist);
        mRefreshListRunnable.run();
    }

    /**
     * A checked toggle shows the descending label; the label text is parsed as HTML.
     */
    private void updateOrderText() {
        String orderText = hostActivity.getString(mOrderToggle.isChecked() ?
                R.string.lbl_order_dec : R.string.lbl_order_asc);
        mOrderToggle.setText(Html.fromHtml(orderText));
    }

    @Override
    public void destroy() {
        // Stops the scene playlist request so no result is applied after the window is destroyed.
        if (playlistUseCase != null) {
            playlistUseCase.stop();
        }
        super.destroy();
    }

    @Override
    public void showAtBottom() {
        super.showAtBottom();
        // Scrolls after showing so the layout manager can measure the visible rows.
        scrollToPlayingTrack();
    }

    private boolean mReversed;

    public void setReversed(boolean reversed) {
        mReversed = reversed;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.popup_playlist;
    }

    public interface OnPlayModeSetListener {

        void onPlayModeSet(PlayMode mode);
    }
}
