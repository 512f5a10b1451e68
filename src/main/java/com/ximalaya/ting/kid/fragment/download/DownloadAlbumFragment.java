/*
 * Lists the downloaded albums that have at least one completed track, as a two-column grid in
 * landscape or a single list otherwise, with an empty view and a button that opens the Listen tab.
 * On view creation it builds the list, wires clicks and the download callback, then registers
 * trackDbListener and asks the service for all albums, whose answer arrives in queryAlbums. Each
 * finished download triggers a fresh queryAlbums, while album and track deletions are applied to
 * the adapter in place. Both listeners are unregistered in onDestroyView.
 */
package com.ximalaya.ting.kid.fragment.download;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.download.android.DownloadTask;
import com.ximalaya.ting.kid.adapter.DownloadAlbumAdapter;
import com.ximalaya.ting.kid.analytics.Event;
import com.ximalaya.ting.kid.BaseAnalyticsFragment;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.domain.model.track.DownloadAlbum;
import com.ximalaya.ting.kid.domain.model.track.DownloadTrack;
import com.ximalaya.ting.kid.domain.service.listener.DownloadTrackListenerAdapter;
import com.ximalaya.ting.kid.service.download.DownloadTaskListener;
import com.ximalaya.ting.kid.service.download.callback.TrackFilterCallback;
import com.ximalaya.ting.kid.util.FaultLinearLayoutManager;
import com.ximalaya.ting.kid.util.Navigator;
import com.ximalaya.ting.kid.widget.GridSpacingDecoration2;
import com.ximalaya.ting.kid.widget.ListBottomSpaceDivider;
import com.ximalaya.ting.kid.xrecyclerview.XRecyclerView;
import com.miroria.pad.tingkid.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DownloadAlbumFragment extends BaseAnalyticsFragment {

    private LinearLayout emptyView;
    private DownloadAlbumAdapter adapter;
    private DownloadTrackListenerAdapter trackDbListener;
    private TrackFilterCallback downloadCallback;

    /**
     * With no selected child the id uses 0, giving "0-download-album"; a child with id 42 gives
     * "42-download-album".
     */
    @Override
    public Event.Page getCurPage2() {
        Child child = getAccountService().getSelectedChild();
        long childId = child == null ? 0 : child.getId();
        return new Event.Page().setPage("me-download")
                .setPageId(childId + "-download-album");
    }

    @Override
    public void onDestroyView() {
        if (downloadCallback != null) {
            getDownloadTrackService().unregisterDownloadCallback(downloadCallback);
        }
        if (trackDbListener != null) {
            getDownloadTrackService().unregisterTrackDbListener(trackDbListener);
        }
        super.onDestroyView();
    }


    /**
     * Landscape pairs a two-column spacing decoration with the two-column grid from
     * createLayoutManager, so both span counts must change together.
     */
    private RecyclerView.ItemDecoration createItemDecoration() {
        RecyclerView.ItemDecoration decoration;
        if(isLandscape()) {
            decoration = new GridSpacingDecoration2(2, getDimensionPixels(R.dimen.grid_space_width), true);
        } else {
            decoration = new ListBottomSpaceDivider(getContext(),getResources().getDimensionPixelOffset(R.dimen.floating_bar_height));
        }
        return decoration;
    }

    private RecyclerView.LayoutManager createLayoutManager() {
        RecyclerView.LayoutManager lm;
        if(isLandscape()) {
            lm = new GridLayoutManager(activity, 2);
        } else {
            lm = new FaultLinearLayoutManager(activity);
        }
        return lm;
    }

    private void registerTrackListener() {
        trackDbListener = new DownloadTrackListenerAdapter() {

            @Override
            public void queryAlbums(List<DownloadAlbum> albums) {
                // only albums that have completed tracks are shown
                for (Iterator<DownloadAlbum> it = albums.iterator(); it.hasNext(); ) {
                    DownloadAlbum album = it.next();
                    // A null complete list is treated as empty, so such albums are dropped as
                    // well.
                    if (album.getCompleteList() == null || album.getCompleteList().size() == 0) {
                        it.remove();
                    }
                }
                // A copy: the store posts this one list to every listener, and each album list (one
                // per manager on the stack) removes its deleted albums from the list it holds.
                adapter.setAlbums(new ArrayList<>(albums));
            }

            // The empty view is made visible here once the last album is removed.
            @Override
            public void delAlbum(DownloadAlbum album) {
                adapter.removeAlbum(album);
                if (adapter.getItemCount() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }


            // Single and batch track deletions are both passed to adapter.removeTrack one track at
            // a time.
            @Override
            public void delTrack(DownloadTrack track) {
                adapter.removeTrack(track);
            }

            @Override
            public void delTracks(List<DownloadTrack> tracks) {
                for (DownloadTrack track : tracks) {
                    adapter.removeTrack(track);
                }
            }

        };
        // Registered before queryAlbums so the listener is in place before any answer can arrive.
        getDownloadTrackService().registerTrackDbListener(trackDbListener);
        getDownloadTrackService().queryAlbums();
    }

    /**
     * The list changes only through service callbacks, so pull to refresh and the load-more footer
     * are off.
     */
    private void initRecyclerView() {
        XRecyclerView recyclerView = findChild(R.id.recycler_view);

        emptyView = findChild(R.id.empty_view);

        recyclerView.setEmptyView(emptyView);
        recyclerView.setNoMore(true);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.addItemDecoration(createItemDecoration());
        recyclerView.setLayoutManager(createLayoutManager());
        adapter = new DownloadAlbumAdapter(activity);
        recyclerView.setAdapter(adapter);


    }

    private void onGoToListenClick(View v) {
        sendClickEvent(new Event.Item().setItem("go-to-listen"));
        Navigator.openMainTab(activity, Navigator.MainTab.Listen);
    }

    private void initListeners() {
        findChild(R.id.btn_action).setOnClickListener(v -> onGoToListenClick(v));

        // Opens AlbumDetailFragment under arg.download_albumid, the key its onCreate reads.
        adapter.setItemClickListener(new DownloadAlbumAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(DownloadAlbum album) {
                sendClickEvent(new Event.Item().setItem("album").setItemId(album.getAlbumId()));
                Intent intent = new Intent(activity, AlbumDetailFragment.class);
                intent.putExtra("arg.download_albumid", album.getAlbumId());
                startFragment(intent);
            }


            @Override
            public void onDelClick(DownloadAlbum album) {
                sendClickEvent(new Event.Item().setItem("delete").setItemId(album.getAlbumId()));
                // Only the service is asked here; the row goes when delAlbum reaches
                // trackDbListener.
                getDownloadTrackService().delAlbum(album);
            }

        });

        // Every completed download reloads the whole list, with no album filter, since any album
        // may gain its first completed track.
        downloadCallback = new TrackFilterCallback(new DownloadTaskListener() {

            @Override
            public void onComplete(DownloadTask task) {
                getDownloadTrackService().queryAlbums();
            }

        });

        getDownloadTrackService().registerDownloadCallback(downloadCallback);
    }

    /**
     * The adapter must exist before initListeners sets its click listener, and before
     * registerTrackListener's query can deliver albums to it.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initRecyclerView();
        initListeners();
        registerTrackListener();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_download_album;
    }

    protected boolean hasBackButton() {
        return false;
    }

    @Override
    protected boolean isTitleBarEnabled() {
        return false;
    }

    @Override
    protected boolean shouldShowLoading() {
        return false;
    }

    @Override
    protected boolean isChildFragment() {
        return true;
    }

}
