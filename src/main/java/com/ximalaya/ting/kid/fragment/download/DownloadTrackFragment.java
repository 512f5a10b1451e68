/*
 * Shows the completed downloaded tracks, highlights the one the player is on, and lets the user
 * play a track, delete one, or open the delete-all screen. onViewCreated builds the views, wires
 * the listeners, asks PlayerHelper for a player handle and starts the first load. Loading is
 * asynchronous: queryCompleteTracks calls back with the tracks, which go into the adapter while
 * the count and empty state are applied through postTask. Player events only record the scheduled
 * media and post runnables that repaint the highlight. Download completions and database deletions
 * reload the whole list, and onDestroyView unregisters both service callbacks and releases the
 * player handle.
 */
package com.ximalaya.ting.kid.fragment.download;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.download.android.DownloadTask;
import com.ximalaya.ting.kid.BaseAnalyticsFragment;
import com.ximalaya.ting.kid.adapter.DownloadTrackAdapter;
import com.ximalaya.ting.kid.analytics.Event;
import com.ximalaya.ting.kid.domain.model.account.Account;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.domain.model.track.DownloadTrack;
import com.ximalaya.ting.kid.domain.service.listener.DownloadTrackListenerAdapter;
import com.ximalaya.ting.kid.fragment.TrackPlayerFragment;
import com.ximalaya.ting.kid.playerservice.PlayerHandle;
import com.ximalaya.ting.kid.playerservice.PlayerHelper;
import com.ximalaya.ting.kid.playerservice.listener.PlayerListener;
import com.ximalaya.ting.kid.playerservice.model.Barrier;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.PlayerState;
import com.ximalaya.ting.kid.service.download.DownloadTaskListener;
import com.ximalaya.ting.kid.service.download.callback.TrackFilterCallback;
import com.ximalaya.ting.kid.util.FaultLinearLayoutManager;
import com.ximalaya.ting.kid.util.Navigator;
import com.ximalaya.ting.kid.widget.ListBottomSpaceDivider;
import com.ximalaya.ting.kid.widget.GridSpacingDecoration2;
import com.ximalaya.ting.kid.xmplayeradapter.ConcreteTrack;
import com.ximalaya.ting.kid.xmplayeradapter.convert.PlayerControls;
import com.ximalaya.ting.kid.xrecyclerview.XRecyclerView;
import com.miroria.pad.tingkid.R;

import java.util.ArrayList;
import java.util.List;

public class DownloadTrackFragment extends BaseAnalyticsFragment {

    private XRecyclerView recyclerView;
    private DownloadTrackAdapter adapter;
    private View emptyView;
    private FrameLayout headerView;
    private TextView countText;
    private TrackFilterCallback downloadCallback;
    private PlayerHandle playerHandle;
    /**
     * Runs once the player handle exists. It stores the handle, which click handling and
     * PlayerControls.isActive both need. It highlights whatever is already playing, then
     * subscribes to later player changes.
     */
    private PlayerHelper.OnPlayerHandleCreatedListener playerHandleListener = new PlayerHelper.OnPlayerHandleCreatedListener() {
        @Override
        public void onPlayerHandleCreated(PlayerHandle handle) {
            playerHandle = handle;
            if (playerHandle.getCurrentMedia() instanceof ConcreteTrack) {
                ConcreteTrack track = (ConcreteTrack) playerHandle.getCurrentMedia();
                updatePlayingTrack(track);
            }
            // This is subscribed only after the initial highlight, so every later repaint comes
            // from playerStateListener.
            playerHandle.addPlayerStateListener(playerStateListener);
        }
    };
    /**
     * Written by onScheduled and read by both runnables. A null value, or media that is not a
     * ConcreteTrack, leaves the highlight unchanged.
     */
    private Media currentMedia;
    /**
     * Posted on every player state change. It re-reads currentMedia at run time, so it always uses
     * the latest scheduled media rather than the media at the time of posting.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            ConcreteTrack track = currentMedia instanceof ConcreteTrack ? (ConcreteTrack) currentMedia : null;
            updatePlayingTrack(track);
        }
    };
    /**
     * Posted on pause so the row for the current track is redrawn with isActive now reflecting the
     * paused player.
     */
    private Runnable pausedRunnable = new Runnable() {
        @Override
        public void run() {
            ConcreteTrack track = currentMedia instanceof ConcreteTrack ? (ConcreteTrack) currentMedia : null;
            if (track != null) {
                adapter.setPlayingTrack(track.getTrackId(), PlayerControls.isActive(playerHandle));
            }
        }
    };
    /**
     * onScheduled only records the media without repainting. The visible highlight changes only
     * when a state change or a pause posts one of the runnables.
     */
    private PlayerListener playerStateListener = new PlayerListener() {
        @Override
        public void onScheduled(Media media) {
            currentMedia = media;
        }

        @Override
        public void onPlayerStateChanged(PlayerState playerState) {
            postTask(refreshRunnable);
        }

        @Override
        public void onPaused(Media mediaItem, Barrier barrier) {
            postTask(pausedRunnable);
        }
    };
    /**
     * Kept in a field so onDestroyView can unregister exactly this instance.
     */
    private DownloadTrackListenerAdapter trackDbListener;

    /**
     * 根据横竖屏状态构建item的装饰器
     */
    private RecyclerView.ItemDecoration createItemDecoration() {
        // Landscape uses a two-column grid spacing that matches the two-span GridLayoutManager
        // below. Portrait adds bottom space sized to the floating bar height.
        return isLandscape()
                ? new GridSpacingDecoration2(2, getDimensionPixels(R.dimen.grid_space_width), true)
                : new ListBottomSpaceDivider(getContext(), getResources().getDimensionPixelOffset(R.dimen.floating_bar_height));
    }

    /**
     * 根据横竖屏状态创建对应的布局管理器
     */
    private RecyclerView.LayoutManager createLayoutManager() {
        return isLandscape() ? new GridLayoutManager(activity, 2) : new FaultLinearLayoutManager(activity);
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        emptyView = findChild(R.id.empty_view);
        countText = findChild(R.id.tv_download_track_count);
        headerView = findChild(R.id.fl_track_download_head);

        recyclerView = findChild(R.id.recycler_view);
        // The whole list comes from one query, so load-more is marked finished and pull-to-refresh
        // is turned off.
        recyclerView.setNoMore(true);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.addItemDecoration(createItemDecoration());
        recyclerView.setLayoutManager(createLayoutManager());
        // The adapter is created here, and initListeners and loadDownloadedTracks dereference it.
        // initViews must therefore run first.
        recyclerView.setAdapter(adapter = new DownloadTrackAdapter(activity));
    }

    // 前往收听点击
    private void onGoToListenClick(View view) {
        sendClickEvent(new Event.Item().setItem("go-to-listen"));
        Navigator.openMainTab(activity, Navigator.MainTab.Listen);
    }

    // 删除全部点击
    private void onDeleteAllClick(View view) {
        sendClickEvent(new Event.Item().setItem("group-delete"));
        startFragment(new Intent(activity, DownloadDelAllFragment.class));
    }

    /**
     * Returns early when the fragment has no context, because getString needs one. A count of 0
     * shows the empty view and hides the header and list; any other count, such as 3, shows the
     * header text for 3 and the list, and hides the empty view.
     */
    private void updateCount(int count) {
        if (getContext() == null) {
            return;
        }
        countText.setText(getString(R.string.download_tracks_count, count));
        if (count == 0) {
            emptyView.setVisibility(View.VISIBLE);
            headerView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            headerView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public Event.Page getCurPage2() {
        Child child = getAccountService().getSelectedChild();
        // With no selected child, the page id becomes "0-download-track".
        long childId = child == null ? 0 : child.getId();
        return new Event.Page()
                .setPage("me-download-track")
                .setPageId(String.valueOf(childId) + "-download-track");
    }

    /**
     * A null track is ignored. Otherwise the adapter marks the track id, and isActive on the
     * current handle decides whether it shows as actively playing.
     */
    private void updatePlayingTrack(ConcreteTrack track) {
        if (track == null) {
            return;
        }
        adapter.setPlayingTrack(track.getTrackId(), PlayerControls.isActive(playerHandle));
    }

    private void loadDownloadedTracks() {
        // The result arrives later through the listener callback, so the list can change after
        // this method returns.
        getDownloadTrackService().queryCompleteTracks(new DownloadTrackListenerAdapter() {
            @Override
            public void queryTracks(List<DownloadTrack> tracks) {
                updateTrackList(tracks);
            }
        });
    }

    private void updateTrackList(List<DownloadTrack> tracks) {
        // The tracks are copied so the adapter keeps its own list instead of the caller's.
        List<DownloadTrack> target = new ArrayList<>(tracks);
        adapter.setTracks(target);
        postUpdateCount(target.size());
    }

    private void initListeners() {
        adapter.setOnItemClickListener(new DownloadTrackAdapter.SafeItemClickListener() {
            @Override
            public void handleClick(DownloadTrack track) {
                // Clicks do nothing until the player handle has been created.
                if (playerHandle == null) {
                    return;
                }
                Account account = getAccountService().getCurrentAccount();
                String playProgress = null;
                // Reading the position is guarded. On an exception the progress stays null and the
                // click event is still sent.
                try {
                    playProgress = String.valueOf(playerHandle.getPlayingPosition());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A track of type 1 is reported as not free; every other type is reported as free.
                createClickEvent(new Event.Item().setItemId(track.getTrackId()).setItem("track"))
                        .setPlayProgress(playProgress)
                        .setIsFree(track.getType() != 1)
                        .setIsVip(account != null && account.isVip())
                        .send();
                Intent intent = new Intent(activity, TrackPlayerFragment.class);
                // Opens the player screen with entry code 3 and the clicked downloaded track as
                // its arguments.
                intent.putExtra("arg.entry", 3);
                intent.putExtra("arg.download_track", track);
                startFragment(intent);
            }

            @Override
            public void onDelClick(DownloadTrack track) {
                sendClickEvent(new Event.Item()
                        .setItem("delete")
                        .setItemId(track.getTrackId()));
                // After deleting, only the count is refreshed here from a synchronous
                // queryTracks(1) call. The rows are reloaded by trackDbListener when it receives
                // delTrack.
                getDownloadTrackService().delDownloadTrack(track);
                List<DownloadTrack> result = getDownloadTrackService().queryTracks(1);
                postUpdateCount(result.size());
            }
        });

        findChild(R.id.btn_action).setOnClickListener(view -> onGoToListenClick(view));

        findChild(R.id.tv_download_del_all).setOnClickListener(view -> onDeleteAllClick(view));

        // Only download completion is acted on, and it reloads the completed list. The wrapper is
        // kept so it can be unregistered later.
        getDownloadTrackService().registerDownloadCallback(downloadCallback = new TrackFilterCallback(new DownloadTaskListener() {
            @Override
            public void onComplete(DownloadTask task) {
                loadDownloadedTracks();
            }
        }));

        // Both single and batch deletions reload the list from the service rather than editing the
        // adapter in place.
        getDownloadTrackService().registerTrackDbListener(trackDbListener = new DownloadTrackListenerAdapter() {
            @Override
            public void delTrack(DownloadTrack track) {
                loadDownloadedTracks();
            }

            @Override
            public void delTracks(List<DownloadTrack> tracks) {
                loadDownloadedTracks();
            }
        });
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_download_track;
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
    protected boolean isChildFragment() {
        // Embedded as a child screen, so it has no title bar, swipe or loading view of its own.
        return true;
    }

    @Override
    protected boolean isTitleBarEnabled() {
        return false;
    }

    /**
     * The count update is posted rather than applied immediately, which keeps it in the same task
     * queue as the player repaints.
     */
    private void postUpdateCount(int size) {
        postTask(() -> updateCount(size));
    }

    /**
     * Unregisters the download and database callbacks and releases the handle before the base view
     * is torn down, so none of them reach views that are gone.
     */
    @Override
    public void onDestroyView() {
        if (downloadCallback != null) {
            getDownloadTrackService().unregisterDownloadCallback(downloadCallback);
        }

        if (playerHandle != null) {
            playerHandle.release();
        }

        if (trackDbListener != null) {
            getDownloadTrackService().unregisterTrackDbListener(trackDbListener);
        }

        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        initListeners();
        // The handle arrives later through playerHandleListener. Until then, item clicks are
        // ignored.
        getTingApplication().getPlayerHelper().addListener(playerHandleListener);
        // Loading runs last, after the adapter and listeners exist, because its callback writes
        // into the adapter.
        loadDownloadedTracks();
    }
}
