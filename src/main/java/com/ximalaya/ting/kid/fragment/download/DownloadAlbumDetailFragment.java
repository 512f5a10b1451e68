/*
 * Shows one downloaded album: a header with title, cover, count and intro, and its finished tracks
 * in sorted order, with the playing track marked. onViewCreated builds the views, registers a
 * track-database listener and a download callback with the download service, and requests a player
 * handle asynchronously. onBeforeShow asks the service for the album, and the answer arrives in
 * the listener's queryAlbum, which fills the header and list. Player events post tasks that update
 * the playing mark. Deleting the album, or deleting its last track, pops the screen. onDestroyView
 * undoes each registration.
 */
package com.ximalaya.ting.kid.fragment.download;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.squareup.picasso.Picasso;
import com.ximalaya.ting.kid.R;
import com.ximalaya.ting.kid.adapter.DownloadAlbumTrackAdapter;
import com.ximalaya.ting.kid.analytics.Event;
import com.ximalaya.ting.kid.domain.model.account.Account;
import com.ximalaya.ting.kid.domain.model.history.ListenHistoryItem;
import com.ximalaya.ting.kid.domain.model.track.DownloadAlbum;
import com.ximalaya.ting.kid.domain.model.track.DownloadTrack;
import com.ximalaya.ting.kid.domain.service.listener.DownloadTrackListenerAdapter;
import com.ximalaya.ting.kid.fragment.UpstairsFragment;
import com.ximalaya.ting.kid.playerservice.PlayerHandle;
import com.ximalaya.ting.kid.playerservice.PlayerHelper;
import com.ximalaya.ting.kid.playerservice.listener.PlayerEventListener;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.service.download.DownloadCallback;
import com.ximalaya.ting.kid.service.download.DownloadRequest;
import com.ximalaya.ting.kid.widget.AlbumTagImageView;
import com.ximalaya.ting.kid.widget.SpaceItemDecoration;
import com.ximalaya.ting.kid.xmplayeradapter.ConcreteTrack;
import com.ximalaya.ting.kid.xmplayeradapter.util.PlayerUtils;
import com.ximalaya.ting.kid.xrecyclerview.XRecyclerView;

import java.util.Collections;
import java.util.List;

public class DownloadAlbumDetailFragment extends UpstairsFragment {

    /**
     * Read from "arg.download_albumid"; the fragment needs arguments, because getLong on a null
     * Bundle throws.
     */
    long albumId;

    Account account;

    /**
     * Latest media reported by onMediaChanged; updatePlayingTask reads it when it runs, not when
     * it is posted.
     */
    Media currentMedia;
    /**
     * Null until playerHandleListener receives a handle; the item click handler ignores taps until
     * then.
     */
    PlayerHandle playerHandle;

    // views
    private AlbumTagImageView tagImageView;
    private TextView titleView;
    private TextView actionView;
    private TextView countView;
    private TextView favoriteButton;
    private TextView introView;

    ToggleButton checkToggle;

    DownloadAlbumTrackAdapter trackAdapter;

    private DownloadCallback downloadCallback;
    private DownloadTrackListenerAdapter trackDbListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        albumId = getArguments().getLong("arg.download_albumid");
    }

    @Override
    public void onDestroyView() {
        // Each registration made in bindListeners is undone here, so service callbacks no longer
        // touch the views of a destroyed layout.
        if (trackDbListener != null) {
            getDownloadTrackService().unregisterTrackDbListener(trackDbListener);
        }

        if (downloadCallback != null) {
            getDownloadTrackService().unregisterDownloadCallback(downloadCallback);
        }

        if (playerHandle != null) {
            // Releases the handle only if it arrived while the view existed; a late handle is
            // released in playerHandleListener instead.
            playerHandle.release();
        }

        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must come first, because bindListeners uses trackAdapter, favoriteButton,
        // checkToggle and actionView, all created there.
        initViews();
        bindListeners();
        // Asynchronous; the handle comes back through playerHandleListener.
        getTingApplication().getPlayerHelper().createPlayerHandle(playerHandleListener);
    }

    @Override
    protected void onBeforeShow() {
        // The result comes back through trackDbListener.queryAlbum.
        getDownloadTrackService().queryAlbum(albumId);
    }

    @Override
    public Event.Page scheduleStateUpdate() {
        return new Event.Page().setPage("me-download-album-detail").setPageId(albumId);
    }

    @Override
    public int getPlayerGravity() {
        return 1;
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.fragment_download_album_detail;
    }

    @Override
    protected boolean isTopFragment() {
        return true;
    }

    @Override
    protected boolean hasActionButton() {
        return false;
    }

    Runnable updatePlayingTask = new Runnable() {
        @Override
        public void run() {
            // Only a ConcreteTrack is marked as playing; any other media type leaves the list's
            // mark unchanged.
            if (currentMedia instanceof ConcreteTrack) {
                updatePlayingTrack((ConcreteTrack) currentMedia);
            }
        }
    };

    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // Redraws every row so the play state shown for each track follows the player.
            trackAdapter.notifyDataSetChanged();
        }
    };

    private void scheduleEmptyCheck() {
        // Pops the fragment after 1000 ms; once posted, the pop runs whatever the count is by
        // then.
        postTaskDelayed(this::popBack2, 1000L);
    }

    PlayerEventListener playerListener = new PlayerEventListener() {
        @Override
        public void onPlayProgress(int position, int duration) {

        }

        @Override
        public void onMediaChanged(Media media) {
            currentMedia = media;
            // Posted with zero delay instead of called directly, so the list update runs as a
            // separate task.
            postTaskDelayed(updatePlayingTask, 0L);
        }

        @Override
        public void onPlayStateChanged(int oldState, int newState, int errorCode) {
            postTaskDelayed(refreshTask, 0L);
        }
    };

    private PlayerHelper.OnPlayerHandleCreatedListener playerHandleListener = new PlayerHelper.OnPlayerHandleCreatedListener() {
        @Override
        public void onPlayerHandleCreated(PlayerHandle playerHandle) {
            // If the view is already gone, onDestroyView has had no handle to release, so this
            // handle is released at once instead of being kept.
            if (getView() == null) {
                playerHandle.release();
                return;
            }
            DownloadAlbumDetailFragment.this.playerHandle = playerHandle;
            playerHandle.registerPlayerEventListener(DownloadAlbumDetailFragment.this.playerListener);
        }
    };

    private void sortAndShowTracks(DownloadAlbum album) {
        // The list returned by getCompleteList is sorted in place and renumbered from 1 upward.
        // Three tracks get the numbers 1, 2 and 3 in their sorted order.
        List<DownloadTrack> tracks = album.getCompleteList();

        // Uses DownloadTrack's natural ordering.
        Collections.sort(tracks);

        for (int i = 0; i < tracks.size(); ++i) {
            tracks.get(i).setNo(i + 1);
        }

        trackAdapter.setData(tracks);
    }

    private void updatePlayingTrack(ConcreteTrack track) {
        if(track == null)
            return;
        // Passes the track id together with the play state taken from playerHandle.
        trackAdapter.setPlayingTrack(track.getTrackId(), PlayerUtils.getPlayingState(playerHandle));
    }

    private void bindAlbum(DownloadAlbum album) {
        titleView.setText(album.getName());

        tagImageView.setVipType(album.getType());

        Picasso.get().load(album.getCoverImageUrl()).b(R.drawable.default_album).e().into(tagImageView);

        // The first count comes from the album; after deletions, updateCount recomputes it from
        // the adapter.
        countView.setText(getString(R.string.download_suffix, album.getCompleteCount()));

        introView.setText(album.getBriefIntro());
    }

    final void updateCount() {
        int count = trackAdapter.getItemCount();
        countView.setText(getString(R.string.download_suffix, count));

        // An empty list means the album has nothing left to show, so the screen is scheduled to
        // close.
        if (count == 0) {
            scheduleEmptyCheck();
        }
    }

    private void initViews() {
        tagImageView = (AlbumTagImageView) findViewById(R.id.img_cover_tag);
        titleView = (TextView) findViewById(R.id.tv_title);
        actionView = (TextView) findViewById(R.id.tv_action);
        countView = (TextView) findViewById(R.id.tv_download_count);
        favoriteButton = (TextView) findViewById(R.id.tv_favorite);

        checkToggle = (ToggleButton) findViewById(R.id.tb_all_check);
        checkToggle.setText(Html.fromHtml(getString(R.string.html_circle_arrows)));

        XRecyclerView recyclerView = (XRecyclerView) findViewById(R.id.recyclerView);

        introView = (TextView) findViewById(R.id.tv_brief_intro);


        recyclerView.setNoMore(true);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.addItemDecoration(
                new SpaceItemDecoration(
                        getContext(),
                        getResources().getDimensionPixelOffset(R.dimen.common_vertical_space)));
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter is created here, which is why bindListeners has to run after initViews.
        recyclerView.setAdapter(trackAdapter = new DownloadAlbumTrackAdapter(activity));

        // Taken once when the views are built.
        account = getAccountService().getCurrentAccount();
    }

    private void bindListeners() {
        getDownloadTrackService().registerTrackDbListener(trackDbListener = new DownloadTrackListenerAdapter() {
            @Override
            public void queryAlbum(DownloadAlbum album) {
                // Results that are null or belong to a different album id are dropped, so only
                // this album's data reaches the views.
                if (album == null || album.getAlbumId() != DownloadAlbumDetailFragment.this.albumId) {
                    return;
                }
                bindAlbum(album);
                sortAndShowTracks(album);
            }
        });


        getDownloadTrackService().registerDownloadCallback(downloadCallback = new DownloadCallback() {
            @Override
            public void onAlbumDel(long albumId) {
                if (DownloadAlbumDetailFragment.this.albumId == albumId) {
                    Toast.makeText(activity, R.string.toast_album_deleted_already, Toast.LENGTH_SHORT).show();
                    popBack2();
                }
            }

            @Override
            public void onTrackDel(List<DownloadTrack> tracks) {
                // Tracks of other albums are skipped. updateCount still runs afterwards, so an
                // empty or unrelated list still rechecks for zero.
                for (DownloadTrack track : tracks) {
                    if (track.getAlbumId() != DownloadAlbumDetailFragment.this.albumId) {
                        continue;
                    }
                    trackAdapter.removeTrack(track);
                }
                updateCount();
            }

            @Override
            public void onTrackDownloadStartError(DownloadRequest downloadRequest) {

            }

            @Override
            public void onTrackDownloadStart(DownloadRequest request) {

            }

            @Override
            public void onTrackDownloadCancel(DownloadRequest request) {

            }

            @Override
            public void onTrackDownloadRequeued(DownloadRequest request) {

            }

            @Override
            public void onTrackDownloadStatus(DownloadRequest request, long downloadBytes) {

            }

            @Override
            public void onTrackDownloadFinish(DownloadTrack track) {
                if (track.getAlbumId() != albumId) {
                    return;
                }
                // A finished download of this album triggers a full requery, and queryAlbum then
                // rebuilds the header and the sorted list.
                getDownloadTrackService().queryAlbum(albumId);
            }

            @Override
            public void onPermissionDenied() {

            }

            @Override
            public void onLowStorage() {

            }

            @Override
            public void onTrackDownloadStartNetWrong(DownloadRequest request) {

            }
        });

        trackAdapter.setOnItemClickListener((position, track) -> {
            // 播放
            if (playerHandle == null) {
                return;
            }
            // The tapped track and this fragment are passed to the player helper.
            getTingApplication().getPlayerHelper().play(track, this);
        });

        favoriteButton.setOnClickListener(v -> Toast.makeText(activity, "Favoirite", Toast.LENGTH_SHORT).show());

        checkToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Only checking selects everything; unchecking does nothing here. With an empty list
            // the toast is shown, nothing is selected and the toggle stays checked.
            if (isChecked) {
                // 批量选中
                List<DownloadTrack> tracks = trackAdapter.getData();
                if (tracks == null || tracks.size() == 0) {
                    Toast.makeText(activity, R.string.text_all_selected, Toast.LENGTH_SHORT).show();
                    return;
                }
                trackAdapter.selectAll();
            }
        });

        actionView.setOnClickListener(v -> {
            Intent intent = new Intent(activity, DownloadDelBatchFragment.class);
            // DownloadDelBatchFragment reads this id under the same "arg.album_id" key and uses it
            // to filter its list.
            intent.putExtra("arg.album_id", albumId);
            startFragment(intent);
        });
    }
}
