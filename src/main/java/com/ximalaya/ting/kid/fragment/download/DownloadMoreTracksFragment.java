/*
 * Lists tracks from the user's subscriptions so they can be picked for download, without the
 * per-album range selector. refreshData goes through observeAndRefresh, which registers one
 * observer on the view model's subscription data and then restarts loading from the beginning.
 * mergeSubscribeTracks turns subscription entries into download tracks sized for the current audio
 * quality and copies over any stored download state. Confirmed tracks are handed to MainActivity
 * and the selection is cleared.
 */
package com.ximalaya.ting.kid.fragment.download;

import androidx.lifecycle.ViewModelProviders;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.View;

import com.ximalaya.ting.kid.MainActivity;
import com.ximalaya.ting.kid.R;
import com.ximalaya.ting.kid.domain.model.album.AlbumDetail;
import com.ximalaya.ting.kid.domain.model.track.DownloadTrack;
import com.ximalaya.ting.kid.domain.model.track.SubscribeTrack;
import com.ximalaya.ting.kid.viewmodel.common.LiveDataObserver;
import com.ximalaya.ting.kid.viewmodel.search.SubsTrackViewModel;

import java.util.List;

public class DownloadMoreTracksFragment extends BaseDownloadFragment {
    SubsTrackViewModel viewModel;
    int downloadedCount;

    final void observeAndRefresh() {
        // The view model and its observer are created only on the first call, so repeated
        // refreshes don't stack observers; every call resets the loader before loading the next
        // batch.
        if (viewModel == null) {
            viewModel = ViewModelProviders.of(this).get(SubsTrackViewModel.class);
            viewModel.getSubscriptions()
                    .observe(this, new LiveDataObserver<>(new SubsTrackDataListener(this)));
        }
        viewModel.resetLoader();
        viewModel.loadMore();
    }

    @Override
    protected void refreshData() {
        observeAndRefresh();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This list has no page ranges, so the range selector and tag list are hidden.
        selectBox.setVisibility(View.GONE);
        tagList.setVisibility(View.GONE);
        trackList.setLoadingListener(new TracksLoadingListener(this));
    }

    @Override
    protected void onTracksConfirmed(List<DownloadTrack> tracks) {
        if(getActivity()!=null) {((MainActivity)getActivity()).downloadTracks(tracks);}
        trackAdapter.getSelectedTracks().clear();
        trackAdapter.notifyDataSetChanged();
        confirmButton.setSelected(false);

        summaryView.setText(getString(R.string.count_episode, trackAdapter.getItemCount()));
        showTrackCount(trackAdapter.getSelectedTracks().size());
    }

    private void mergeSubscribeTracks(List<DownloadTrack> output, List<SubscribeTrack> input) {
        // Stored download records are read before the merge but only consulted after every input
        // track has been appended.
        List<DownloadTrack> downloadedTracks = getDownloadTrackService().queryTracks(17);
        int currentQuality = getTingApplication().getAppConfig().getQuality();
        for (SubscribeTrack track : input) {
            DownloadTrack downloadTrack = toDownloadTrack(track);
            // Quality 0 takes the aacv224 size, any other the aacv164 size
            if (currentQuality == 0) {
                downloadTrack.setContentLength(track.getRecordAacv224Size());
            } else {
                downloadTrack.setContentLength(track.getRecordAacv164Size());
            }
            output.add(downloadTrack);
        }
        // The count is recomputed on each merge across the whole output list, including any tracks
        // that were already in it before this call.
        downloadedCount = 0;
        // Copy the stored download state onto the matching tracks and count those in state 2
        for (DownloadTrack track : downloadedTracks) {
            // Matching uses indexOf, so it relies on DownloadTrack equality; stored records with
            // no matching track are skipped.
            int index = output.indexOf(track);
            if (index == -1) {
                continue;
            }
            output.get(index).setDownloadState(track.getDownloadState());
            if (track.getDownloadState() == 2) {
                ++downloadedCount;
            }
        }
    }

    @NonNull
    private DownloadTrack toDownloadTrack(SubscribeTrack track) {
        // Each track carries its own minimal album detail built from the subscription's album
        // fields; a vip type of 2 marks that album as authorized.
        AlbumDetail albumDetail = (AlbumDetail) AlbumDetail.createBuilder()
                .setAuthorized(track.getVipType() == 2)
                .setName(track.getTitle())
                .setCoverImageUrl(track.getCoverPath())
                .setUid(track.getAlbumUid())
                .setTags(track.getTags())
                .setType(track.getVipType())
                .setBriefIntro(track.getShortIntro())
                .setId(track.getAlbumId())
                .build();
        return new DownloadTrack()
                .setTrackId(track.getTrackId())
                .setAlbumId(track.getAlbumId())
                .setDuration(track.getRecordDuration())
                .setName(track.getRecordTitle())
                .setType(track.getVipType())
                .setTryOut(track.getRecordIsTryOut())
                .setStatus(track.getRecordStatus())
                .setAlbumDetail(albumDetail);
    }

    @Override
    protected boolean isTopFragment() {
        return true;
    }

    @Override
    protected void onTrackSelected(DownloadTrack track) {
        // Unlike the album screen, selections are applied here without filtering by album.
        trackAdapter.updateTrack(track);
        confirmButton.setEnabled(trackAdapter.hasSelectedTracks());
    }
}
