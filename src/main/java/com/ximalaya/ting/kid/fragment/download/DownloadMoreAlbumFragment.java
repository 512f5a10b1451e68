/*
 * Lets the user pick episodes of one album to download. The album id comes from the fragment
 * arguments; refreshData fetches the album detail, and showAlbumDetail either stops at bindActions
 * for a sold-out album or builds 20-track range tags and starts a fresh page loader at page 1.
 * Range selection, paging and scrolling are routed through listener objects that hold this
 * fragment. Confirmed tracks are handed to MainActivity for download before the selection is
 * cleared.
 */
package com.ximalaya.ting.kid.fragment.download;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.View;

import com.ximalaya.ting.kid.MainActivity;
import com.ximalaya.ting.kid.R;
import com.ximalaya.ting.kid.adapter.TagAdapter;
import com.ximalaya.ting.kid.domain.model.album.AlbumDetail;
import com.ximalaya.ting.kid.domain.model.album.PageInfo;
import com.ximalaya.ting.kid.domain.model.track.DownloadTrack;
import com.ximalaya.ting.kid.domain.model.track.Track;
import com.ximalaya.ting.kid.util.AlbumPageLoadManager;
import com.ximalaya.ting.kid.util.PageLoadManager;

import java.util.ArrayList;
import java.util.List;

public class DownloadMoreAlbumFragment extends BaseDownloadFragment {
    long albumId;
    AlbumDetail albumDetail;
    TagAdapter tagAdapter;
    AlbumPageLoadManager pageLoader;
    List<DownloadTrack> selectedTracks = new ArrayList<>();

    private PageLoadManager.Callback<Track> pageLoadCallback = new AlbumPageLoadCallback(this);

    /**
     * Replaces any earlier loader. Its callback is cleared first so a page still loading for the
     * old loader cannot report into this fragment. This must run after albumDetail is set, since
     * the new loader is built from it.
     */
    final void initPageLoader() {
        if (pageLoader != null) {
            pageLoader.setCallback(null);
        }
        pageLoader = new AlbumPageLoadManager(getContentService(), albumDetail, true);
        pageLoader.setCallback(pageLoadCallback);
    }

    private void bindListeners() {
        // Checking the box reveals and expands the range tags; unchecking only collapses them and
        // leaves their visibility as it is.
        selectBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                tagList.setVisibility(View.VISIBLE);
                tagList.expand();
            } else {
                tagList.collapse();
            }
        });
        trackList.setLoadingListener(new AlbumLoadingListener(this));
        trackList.addOnScrollListener(new AlbumScrollListener(this));
    }

    @Override
    protected void refreshData() {
        getContentService()
                .getAlbumDetail(albumId, new AlbumDetailCallback(this));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            albumId = getArguments().getLong("arg.album_id");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindListeners();
        loadTracks();
    }

    // Splits the track count into pages of 20 tracks each, numbered from 1.
    private List<PageInfo> buildPageInfos(int count) {
        // 1F forces float division so a last partial page still counts: 45 tracks give ceil(2.25)
        // = 3 pages, covering 1-20, 21-40 and 41-45. Zero tracks give an empty list.
        int pageCount = (int) (Math.ceil(1F * count / 20F));
        List<PageInfo> pageInfoList = new ArrayList<>();
        for (int i = 1; i <= pageCount; i++) {
            PageInfo pageInfo = new PageInfo();
            pageInfo.setPage(i);
            int end = Math.min(count, i * 20);
            int start = (i - 1) * 20 + 1;
            pageInfo.setStart(start);
            pageInfo.setEnd(end);
            pageInfoList.add(pageInfo);
        }
        return pageInfoList;
    }

    @Override
    protected void onTracksConfirmed(List<DownloadTrack> tracks) {
        if(getActivity()!=null) {((MainActivity)getActivity()).downloadTracks(tracks);}
        trackAdapter.getSelectedTracks().clear();
        trackAdapter.notifyDataSetChanged();
        confirmButton.setSelected(false);
        // After clearing, the summary shows the total episode count and the shown selected count
        // drops to zero.
        summaryView.setText(getString(R.string.count_episode, trackAdapter.getItemCount()));
        showTrackCount(trackAdapter.getSelectedTracks().size());
    }

    @Override
    protected void onTrackSelected(DownloadTrack track) {
        // Selection events for other albums are ignored, so only this album's rows and confirm
        // button change.
        if (track.getAlbumId() == albumId) {
            trackAdapter.updateTrack(track);
            confirmButton.setEnabled(trackAdapter.hasSelectedTracks());
        }
    }

    private void showAlbumDetail(AlbumDetail detail) {
        albumDetail = detail;
        if (albumDetail.isSoldOut()) {
            bindActions();
            return;
        }
        List<PageInfo> pageInfoList = buildPageInfos(detail.trackCount);
        // Guards the label for an album with no tracks, where the page list is empty and the
        // select box keeps its old text.
        if (pageInfoList.size() > 0) {
            selectBox.setText(getString(R.string.select_episode_range, pageInfoList.get(0).getPageInfo()));
        }
        tagAdapter = new TagAdapter(activity, pageInfoList);
        tagAdapter.setListener(new AlbumTagListener(this));
        tagList.setAdapter(tagAdapter);
        initPageLoader();
        pageLoader.loadPage(1);
    }
}
