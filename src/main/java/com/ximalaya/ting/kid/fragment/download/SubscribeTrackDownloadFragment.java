/*
 * Lists a subscription's tracks as download candidates. The view model emits SubscribeTrack lists.
 * Each item is converted into a DownloadTrack with an album detail and a content size chosen by
 * audio quality, then merged with the download state of locally stored tracks, counting completed
 * ones for the header. Every emission clears the selection before the adapter is filled.
 * doDownload hands the chosen tracks to MainActivity and resets the selection UI, while
 * pull-to-refresh, retry and load-more all go through the view model.
 */
package com.ximalaya.ting.kid.fragment.download;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProviders;

import com.ximalaya.ting.kid.MainActivity;
import com.ximalaya.ting.kid.domain.model.album.AlbumDetail;
import com.ximalaya.ting.kid.domain.model.track.DownloadTrack;
import com.ximalaya.ting.kid.domain.model.track.SubscribeTrack;
import com.ximalaya.ting.kid.search.viewmodel.SubscribeTrackListViewModel;
import com.ximalaya.ting.kid.viewmodel.common.LiveDataObserver;
import com.ximalaya.ting.kid.xrecyclerview.XRecyclerView;
import com.miroria.pad.tingkid.R;

import java.util.ArrayList;
import java.util.List;

public class SubscribeTrackDownloadFragment extends DownloadMoreFragmentBase {

    private SubscribeTrackListViewModel subscribeViewModel;
    /**
     * Recomputed from scratch in every fillDownloadTracks call and shown only in the header text.
     */
    private int completedCount; // 已完成的下载数

    @Override
    protected boolean shouldShowLoading() {
        return true;
    }

    /**
     * A vipType of 2 marks the album as authorized. The same vipType is copied as the type of both
     * the album and the track.
     */
    private DownloadTrack toDownloadTrack(SubscribeTrack subscribeTrack) {

        AlbumDetail albumDetail = (AlbumDetail) AlbumDetail.createBuilder()
                .setAuthorized(subscribeTrack.getVipType() == 2)
                .setName(subscribeTrack.getTitle())
                .setCoverImageUrl(subscribeTrack.getCoverPath())
                .setUid(subscribeTrack.getAlbumUid())
                .setTags(subscribeTrack.getTags())
                .setType(subscribeTrack.getVipType())
                .setBriefIntro(subscribeTrack.getShortIntro())
                .setId(subscribeTrack.getAlbumId())
                .build();

        return new DownloadTrack()
                .setTrackId(subscribeTrack.getTrackId())
                .setAlbumId(subscribeTrack.getAlbumId())
                .setDuration(subscribeTrack.getRecordDuration())
                .setName(subscribeTrack.getRecordTitle())
                .setType(subscribeTrack.getVipType())
                .setTryOut(subscribeTrack.getRecordIsTryOut())
                .setStatus(subscribeTrack.getRecordStatus())
                .setAlbumDetail(albumDetail);
    }

    private void fillDownloadTracks(List<DownloadTrack> out, List<SubscribeTrack> subscribeTracks) {
        // The local tracks are fetched once per fill, before the loop, and are used only to copy
        // download states.
        List<DownloadTrack> tracks = getDownloadTrackService().queryTracks(17);
        int quality = getTingApplication().getConfigService().getQuality();
        for (SubscribeTrack item : subscribeTracks) {
            final DownloadTrack track = toDownloadTrack(item);
            // Quality 0 takes the 224 AAC size; any other quality value takes the 164 size.
            if (quality == 0) {
                track.setContentLength(item.getRecordAacv224Size());
            } else {
                track.setContentLength(item.getRecordAacv164Size());
            }
            out.add(track);
        }
        // Reset so that repeated refreshes do not add to the previous count.
        completedCount = 0;
        for (DownloadTrack item : tracks) {
            // Matching uses DownloadTrack.equals, and local tracks that are not in this list are
            // skipped. For example, 10 listed tracks with 3 local matches in state 2 give a header
            // showing 10 tracks and 3 completed.
            int index = out.indexOf(item);
            if (index == -1) {
                continue;
            }
            DownloadTrack current = out.get(index);
            current.setDownloadState(item.getDownloadState());
            if (item.getDownloadState() == 2) {
                completedCount++;
            }
        }
    }

    private void loadSubscribeTracks() {
        // The view model and its observer are created only on the first call. Later calls just
        // reload.
        if (subscribeViewModel == null) {
            subscribeViewModel = ViewModelProviders.of(this).get(SubscribeTrackListViewModel.class);
            subscribeViewModel.getSubscribeTracks().observe(this, new LiveDataObserver<>(new LiveDataObserver.OnDataChangeListener<List<SubscribeTrack>>() {
                @Override
                public void onDataChange(List<SubscribeTrack> tracks) {
                    List<DownloadTrack> result = new ArrayList<>();
                    fillDownloadTracks(result, tracks);

                    showContent();
                    // 每次刷新给UI设置数据之前，清空已选记录和已选信息。
                    adapter.getSelectedTracks().clear();
                    updateDownloadInfo(adapter.getSelectedTracks().size());
                    recyclerView.refreshComplete();
                    recyclerView.loadMoreComplete();
                    recyclerView.setLoadingMoreEnabled(true);
                    // The footer is marked finished once the view model reports no more pages.
                    recyclerView.setNoMore(!subscribeViewModel.hasMore());
                    adapter.setTracks(result);
                    // Select-all is enabled only when at least one row can still be selected.
                    selectAllButton.setEnabled(adapter.hasSelectableTrack());
                    albumCountView.setText(getString(R.string.download_more_tracks_count, result.size(), completedCount));
                }

                @Override
                public void onError(Throwable e) {
                    showErrorFor(e);
                }
            }));
        }
        // initLoader runs before refresh on every reload, whether the reload comes from first
        // display, retry or pull-to-refresh.
        subscribeViewModel.initLoader();
        subscribeViewModel.refresh();
    }

    @Override
    protected void onRetry() {
        loadSubscribeTracks();
    }

    @Override
    protected void updateTrackItem(DownloadTrack track) {
        adapter.updateTrackState(track);
        selectAllButton.setEnabled(adapter.hasSelectableTrack());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Hides the base screen's set-choosing controls, since this list offers only per-track
        // selection.
        chooseToggle.setVisibility(View.GONE);
        setsChooseLayout.setVisibility(View.GONE);

        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadSubscribeTracks();
            }

            @Override
            public void onLoadMore() {
                // A load-more request fetches the next data only while hasMore is true. Otherwise
                // it just stops the footer spinner.
                if (subscribeViewModel.hasMore()) {
                    subscribeViewModel.refresh();
                } else {
                    recyclerView.loadMoreComplete();
                }
            }
        });
    }

    @Override
    protected void doDownload(List<DownloadTrack> tracks) {
        // Without an activity nothing is downloaded, but the selection is still cleared. The cast
        // requires the host to be MainActivity.
        if (getActivity() != null) {
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.downloadTrackList(tracks);
        }

        adapter.getSelectedTracks().clear();
        adapter.notifyDataSetChanged();
        selectAllButton.setSelected(false);
        // After a download, the header switches to the plain total-count text built from the
        // adapter's item count.
        albumCountView.setText(getString(R.string.download_tracks_count, adapter.getItemCount()));
        updateDownloadInfo(adapter.getSelectedTracks().size());
    }

}
