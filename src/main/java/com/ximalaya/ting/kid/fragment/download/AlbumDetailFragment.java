/*
 * Shows one downloaded album, whose id comes from the arg.download_albumid argument read in
 * onCreate, with its cover, intro and list of completed tracks, and lets the user play, delete,
 * reorder and download more. Album data arrives asynchronously: queryAlbum is issued from onRetry
 * and from the download callback, and the answer comes back through trackDbListener, which binds
 * the header, sorts and numbers the tracks and reveals the content. Playback state comes from a
 * PlayerHandle handed over by the app's PlayerHelper; player callbacks keep currentMedia and post
 * runnables that mark the playing row in the adapter. Both service listeners and the handle are
 * released in onDestroyView.
 */
package com.ximalaya.ting.kid.fragment.download;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.ximalaya.download.android.DownloadTask;
import com.ximalaya.ting.kid.adapter.DownloadAlbumTrackAdapter;
import com.ximalaya.ting.kid.analytics.Event;
import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader;
import com.ximalaya.ting.kid.domain.model.account.Account;
import com.ximalaya.ting.kid.domain.model.track.DownloadAlbum;
import com.ximalaya.ting.kid.domain.model.track.DownloadTrack;
import com.ximalaya.ting.kid.domain.service.listener.DownloadTrackListenerAdapter;
import com.ximalaya.ting.kid.fragment.SlideTitleFragment;
import com.ximalaya.ting.kid.fragment.TrackPlayerFragment;
import com.ximalaya.ting.kid.playerservice.PlayerHandle;
import com.ximalaya.ting.kid.playerservice.PlayerHelper;
import com.ximalaya.ting.kid.playerservice.listener.PlayerListener;
import com.ximalaya.ting.kid.playerservice.model.Barrier;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.PlayerState;
import com.ximalaya.ting.kid.service.download.DownloadTaskListener;
import com.ximalaya.ting.kid.service.download.callback.TrackFilterCallback;
import com.ximalaya.ting.kid.widget.AlbumTagImageView;
import com.ximalaya.ting.kid.widget.ListBottomSpaceDivider;
import com.ximalaya.ting.kid.xmplayeradapter.ConcreteTrack;
import com.ximalaya.ting.kid.xmplayeradapter.convert.PlayerControls;
import com.ximalaya.ting.kid.xrecyclerview.XRecyclerView;
import com.miroria.pad.tingkid.R;

import java.util.Collections;
import java.util.List;

/**
 * This class is used for showing details about an album as well as manipulating downloaded tracks included in the album
 * such as playing and deleting
 */

public class AlbumDetailFragment extends SlideTitleFragment {

    private AlbumTagImageView coverImage;
    private TextView nameText;
    private TextView downloadMoreText;
    private TextView albumCountText;
    private TextView deleteText;
    private ToggleButton orderToggle;
    /**
     * Set once in onCreate; filters download callbacks and is passed to the pages opened from
     * here.
     */
    private long albumId;
    private DownloadAlbumTrackAdapter adapter;
    private Account account;
    private PlayerHandle playerHandle;
    /**
     * Last media reported by onScheduled, read by both refresh runnables, which ignore anything
     * that is not a ConcreteTrack.
     */
    private Media currentMedia;

    private DownloadTrackListenerAdapter trackDbListener;
    private TrackFilterCallback downloadCallback;

    /**
     * Posted on every player state change; a null or non-track media leaves the list as it is
     * through updateTrackPlayingState's null check.
     */
    private Runnable refreshTrackRunnable =  new Runnable() {
        @Override
        public void run() {
            // Copied to a local so the type check and the cast see the same value even if a
            // callback replaces currentMedia in between.
            Media media = currentMedia;
            ConcreteTrack currentTrack = media instanceof ConcreteTrack ? (ConcreteTrack) media : null;
            updateTrackPlayingState(currentTrack);
        }
    };


    /**
     * Posted on pause; it has the same effect as refreshTrackRunnable, but checks for a missing
     * track itself.
     */
    private Runnable refreshProgressRunnable = new Runnable() {
        @Override
        public void run() {
            Media media = currentMedia;
            ConcreteTrack currentTrack = media instanceof ConcreteTrack ? (ConcreteTrack) media : null;
            if (currentTrack != null) {
                adapter.setPlayingTrack(currentTrack.getTrackId(), PlayerControls.isActive(playerHandle));
            }
        }
    };

    private TextView briefIntroText;

    /**
     * Added to the handle in playerHandleListener; onScheduled only records the media, and the
     * other two callbacks defer the row refresh through postTask.
     */
    private PlayerListener playerStateListener = new PlayerListener() {

        @Override
        public void onScheduled(Media media) {
            currentMedia = media;
        }

        @Override
        public void onPlayerStateChanged(PlayerState state) {
            postTask(refreshTrackRunnable);
        }

        @Override
        public void onPaused(Media media, Barrier barrier) {
            postTask(refreshProgressRunnable);
        }

    };

    /**
     * Marks the track already playing before subscribing, so the row is right even if no state
     * change follows.
     */
    private PlayerHelper.OnPlayerHandleCreatedListener playerHandleListener = new PlayerHelper.OnPlayerHandleCreatedListener() {
        @Override
        public void onPlayerHandleCreated(PlayerHandle ph) {
            playerHandle = ph;
            if (playerHandle.getCurrentMedia() instanceof ConcreteTrack) {
                ConcreteTrack currentTrack = (ConcreteTrack) playerHandle.getCurrentMedia();
                updateTrackPlayingState(currentTrack);
            }
            playerHandle.addPlayerStateListener(playerStateListener);
        }
    };

    @Override
    protected boolean shouldShowLoading() {
        return true;
    }

    @Override
    protected boolean isDividerVisible() {
        return false;
    }

    /**
     * Unregistering here keeps later service callbacks from reaching this adapter and its views
     * after the view is gone.
     */
    @Override
    public void onDestroyView() {
        if (trackDbListener != null) {
            getDownloadTrackService().unregisterTrackDbListener(trackDbListener);
        }
        if (downloadCallback != null) {
            getDownloadTrackService().unregisterDownloadCallback(downloadCallback);
        }
        if (playerHandle != null) {
            playerHandle.release();
        }
        super.onDestroyView();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_download_album_detail;
    }

    @Override
    protected void onRetry() {
        // The result arrives later in trackDbListener.queryAlbum, which binds the views and calls
        // showContent. shouldShowLoading keeps the loading view until then.
        getDownloadTrackService().queryAlbum(albumId);
    }

    /**
     * The views must exist before registerListeners attaches handlers to them and to the adapter;
     * the player listener goes last because its callback writes to the adapter.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        registerListeners();
        getTingApplication().getPlayerHelper().addListener(playerHandleListener);
    }

    /**
     * Rewrites the count from the adapter's item count; at zero nothing is left to show and the
     * page closes itself after a delay.
     */
    private void updateDownloadedCount() {
        int count = adapter.getItemCount();
        albumCountText.setText(getString(R.string.downloaded_count_in_album, count));
        if (count == 0) {
            finishAfterDelay();
        }
    }

    private void initViews() {
        coverImage = findChild(R.id.img_cover);
        nameText = findChild(R.id.txt_name);
        downloadMoreText = findChild(R.id.txt_download_more);
        albumCountText = findChild(R.id.txt_album_count);
        deleteText = findChild(R.id.txt_del);
        orderToggle = findChild(R.id.tgl_order_by_dec);
        // The unchecked toggle starts with the ascending label, which is parsed as HTML like the
        // labels set on toggle.
        orderToggle.setText(Html.fromHtml(getString(R.string.lbl_order_asc)));

        XRecyclerView recyclerView = findChild(R.id.recycler_view);

        briefIntroText = findChild(R.id.tv_short_info);

        // The list changes only through service callbacks, so load-more and pull to refresh are
        // off; the divider leaves space the height of the floating bar under the list.
        recyclerView.setNoMore(true);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.addItemDecoration(new ListBottomSpaceDivider(getContext(), getResources().getDimensionPixelOffset(R.dimen.floating_bar_height)));
        LinearLayoutManager lm = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(lm);
        adapter = new DownloadAlbumTrackAdapter(activity);
        recyclerView.setAdapter(adapter);
        // Read once; onItemClick reports VIP status from it, and a null account reports as not
        // VIP.
        account = getAccountService().getCurrentAccount();
    }

    @Override
    public int getPlayerGravity() {
        return 1;
    }

    /**
     * Each call posts its own task that runs popBack2 after 1000 ms.
     */
    private void finishAfterDelay() {
        postTaskDelayed(new Runnable() {
            @Override
            public void run() {
                popBack2();
            }
        }, 1000);
    }

    /**
     * Header count comes from the album's complete count here; deletions later overwrite it with
     * the adapter's item count.
     */
    private void bindAlbum(DownloadAlbum album) {
        nameText.setText(album.getName());
        coverImage.setVipType(album.getType());

        GlideImageLoader.GlideBuild builder = GlideImageLoader.forFragment(this);
        builder.setUrl(album.getCoverImageUrl());

        builder.placeholder(R.drawable.bg_place_holder);
        builder.into(coverImage);

        albumCountText.setText(getString(R.string.downloaded_count_in_album, album.getCompleteCount()));

        briefIntroText.setText(album.getBriefIntro());
    }

    /**
     * Passes the track id and whether PlayerControls reports the handle as active; null means
     * nothing is playing from a track and is ignored.
     */
    private void updateTrackPlayingState(ConcreteTrack currentTrack) {
        if (currentTrack == null) {
            return;
        }
        adapter.setPlayingTrack(currentTrack.getTrackId(), PlayerControls.isActive(playerHandle));
    }

    /**
     * Sorts the complete list in place by DownloadTrack's natural order and numbers it from 1 in
     * that order, so three tracks get 1, 2 and 3 before the adapter receives them.
     */
    private void bindCompleteTracks(DownloadAlbum album) {
        List<DownloadTrack> completeList = album.getCompleteList();
        Collections.sort(completeList);
        int i = 0;
        for (DownloadTrack track : completeList) {
            track.setNo(++i);
        }
        adapter.setTracks(completeList);
    }

    private void registerListeners() {

        // Deletions remove rows and refresh the count, which can close the page; queryAlbum
        // rebinds the whole album.
        trackDbListener = new DownloadTrackListenerAdapter() {

            @Override
            public void delTrack(DownloadTrack track) {
                adapter.removeTrack(track);
                updateDownloadedCount();
            }

            @Override
            public void delTracks(List<DownloadTrack> tracks) {
                for (DownloadTrack track : tracks) {
                    adapter.removeTrack(track);
                }
                updateDownloadedCount();
            }

            @Override
            public void queryAlbum(DownloadAlbum album) {
                bindAlbum(album);
                bindCompleteTracks(album);
                showContent();
            }

        };

        getDownloadTrackService().registerTrackDbListener(trackDbListener);

        // Only completions and deletions of tracks in this album trigger a new query; the cast
        // assumes each task is a DownloadTrack.
        downloadCallback = new TrackFilterCallback(new DownloadTaskListener() {

            @Override
            public void onComplete(DownloadTask task) {
                if (((DownloadTrack) task).getAlbumId() == albumId) {
                    getDownloadTrackService().queryAlbum(albumId);
                }
            }

            @Override
            public void onDelete(DownloadTask task) {
                if (((DownloadTrack) task).getAlbumId() == albumId) {
                    getDownloadTrackService().queryAlbum(albumId);
                }
            }

        });

        getDownloadTrackService().registerDownloadCallback(downloadCallback);

        adapter.setItemClickListener(new DownloadAlbumTrackAdapter.OnItemClickListener() {

            // The count is updated right after the request, but this method removes no row; rows
            // leave only in trackDbListener's delete callbacks.
            @Override
            public void onDelClick(DownloadTrack track) {

                sendClickEvent(new Event.Item().setItemId(track.getTrackId()).setItem("delete"));
                getDownloadTrackService().delDownloadTrack(track);
                updateDownloadedCount();
            }

            @Override
            public void onItemClick(DownloadTrack track) {
                // Taps are ignored until a player handle has been delivered.
                if (playerHandle == null) {
                    return;
                }

                // Progress is used only for the analytics event; if reading it throws, the event
                // goes out with a null progress.
                String playProgress = null;
                try {
                    playProgress = String.valueOf(playerHandle.getPlayingPosition());
                } catch (Exception e) {/*ignore*/}

                // A track type of 1 is reported as not free, every other type as free.
                createClickEvent(new Event.Item().setItemId(track.getTrackId()).setItem("track"))
                        .setPlayProgress(playProgress)
                        .setIsFree(track.getType() != 1)
                        .setIsVip(account != null && account.isVip())
                        .send();

                // Opens the player page with the tapped downloaded track and entry code 5 as
                // extras.
                Intent intent = new Intent(activity, TrackPlayerFragment.class);
                intent.putExtra("arg.entry", 5);
                intent.putExtra("arg.download_track", track);
                startFragment(intent);
            }

        });

        // Group delete is handed to DownloadDelAllFragment with this album id.
        deleteText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendClickEvent(new Event.Item().setItem("group-delete"));
                Intent intent = new Intent(activity, DownloadDelAllFragment.class);
                intent.putExtra("arg.album_id", albumId);
                startFragment(intent);
            }

        });

        // Checked means descending: the label switches and the adapter reverses its order, while
        // the numbers set in bindCompleteTracks stay as they were.
        orderToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sendClickEvent(new Event.Item().setItem(isChecked ? "reverse-order" : "moveForward-order"));
                String label = isChecked ? getString(R.string.lbl_order_dec) : getString(R.string.lbl_order_asc);
                orderToggle.setText(Html.fromHtml(label));
                adapter.setReversed(isChecked);

            }

        });

        // Opens AlbumDownloadFragment with the same album id.
        downloadMoreText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendClickEvent(new Event.Item().setItem("download-more"));
                Intent intent = new Intent(activity, AlbumDownloadFragment.class);
                intent.putExtra("arg.album_id", albumId);
                startFragment(intent);
            }

        });

    }

    @Override
    public Event.Page getCurPage2() {
        // Page id is the album id, so events from different albums are kept apart.
        return new Event.Page().setPage("me-download-album-detail").setPageId(albumId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must not be null here; a missing key reads as 0.
        albumId = getArguments().getLong("arg.download_albumid");
    }

}
