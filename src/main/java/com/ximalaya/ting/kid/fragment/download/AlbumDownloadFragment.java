/*
 * Shows an album's tracks so the user can pick which ones to download, loading them one page of 20
 * at a time. Album detail arrives from AlbumDetailViewModel's live data. bindAlbum then builds the
 * page tags for the picker and creates an AlbumTrackLoadManager, whose results flow into
 * trackLoadCallback. That callback wraps each Track as a DownloadTrack, copies the download state
 * over from the stored records, and hands the list to the shared adapter. Scrolling keeps the
 * selected page tag in step with the last visible track, while refresh and load-more ask the
 * loader for the previous or next page.
 */
package com.ximalaya.ting.kid.fragment.download;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.ting.kid.MainActivity;
import com.ximalaya.ting.kid.adapter.TagAdapter;
import com.ximalaya.ting.kid.analytics.Event;
import com.ximalaya.ting.kid.domain.model.album.AlbumDetail;
import com.ximalaya.ting.kid.domain.model.album.PageInfo;
import com.ximalaya.ting.kid.domain.model.track.DownloadTrack;
import com.ximalaya.ting.kid.domain.model.track.Track;
import com.ximalaya.ting.kid.util.AlbumTrackLoadManager;
import com.ximalaya.ting.kid.util.PageLoadManager;
import com.ximalaya.ting.kid.album.viewmodel.AlbumDetailViewModel;
import com.ximalaya.ting.kid.xrecyclerview.XRecyclerView;
import com.miroria.pad.tingkid.R;

import java.util.ArrayList;
import java.util.List;

public class AlbumDownloadFragment extends DownloadMoreFragmentBase {

    /**
     * Read from the fragment arguments and left at 0 when they are missing; used by the
     * updateTrackItem filter and by onRetry.
     */
    private long albumId;
    private AlbumDetail albumDetail;
    /**
     * Rebuilt from scratch on every successful page load; the scroll listener also reads it to map
     * list positions to pages.
     */
    private List<DownloadTrack> tracks = new ArrayList<>();

    private AlbumDetailViewModel viewModel;
    private TagAdapter tagAdapter;

    /**
     * Null until the first album detail is bound, and replaced on every page change by
     * reloadTracks, so the loading listeners check it for null first.
     */
    private AlbumTrackLoadManager trackLoader;

    private PageLoadManager.Callback<Track> trackLoadCallback = new PageLoadManager.Callback<Track>() {

        @Override
        public void onError(Throwable throwable) {
            showNetworkError();
        }

        @Override
        public void onSuccess(List<Track> trackList) {
            // Stored download records for this album, used below to carry each track's download
            // state over.
            List<DownloadTrack> dbTracks = getDownloadTrackService().queryTracks(albumId, 17);

            // A quality of 0 takes the aacv224 size as the expected download length; any other
            // value takes the aacv164 size.
            int quality = getTingApplication().getConfigService().getQuality();
            tracks.clear();
            for (Track track : trackList) {
                DownloadTrack downloadTrack = new DownloadTrack(track);
                if(quality == 0) {
                    downloadTrack.setContentLength(track.aacv224Size);
                } else {
                    downloadTrack.setContentLength(track.aacv164Size);
                }
                downloadTrack.setStatus(albumDetail.status);
                downloadTrack.setAlbumDetail(albumDetail);
                tracks.add(downloadTrack);
            }

            for (DownloadTrack dbTrack : dbTracks) {
                // Matching goes through indexOf, so a stored record lines up with a freshly built
                // track only when DownloadTrack equality treats them as the same; records with no
                // match are skipped.
                int index = tracks.indexOf(dbTrack);
                if(index != -1) {
                    tracks.get(index).setDownloadState(dbTrack.getDownloadState());
                }
            }

            // The view updates are handed to postTask instead of running here; applyLoadedTracks
            // reads the tracks field filled above.
            postTask(() -> applyLoadedTracks(trackList));
        }

        private void applyLoadedTracks(List<Track> trackList) {
            showContent();
            // Any selection from the previous page is dropped, so the download summary is reset to
            // zero selected.
            adapter.getSelectedTracks().clear();
            updateDownloadInfo(adapter.getSelectedTracks().size());
            recyclerView.refreshComplete();
            recyclerView.loadMoreComplete();
            recyclerView.setLoadingMoreEnabled(true);
            // Load-more is enabled again, and the no-more footer shows only when the loader has no
            // next page.
            recyclerView.setNoMore(!trackLoader.canLoadNext());
            adapter.setTracks(tracks);
            selectAllButton.setEnabled(adapter.hasSelectableTrack());
            // The count label uses the size of this load's trackList.
            albumCountView.setText(getString(R.string.download_tracks_count, trackList.size()));
        }
    };

    private void bindListeners() {
        chooseToggle.setOnCheckedChangeListener(this::onDownloadToggled);

        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh loads the previous page when there is one; otherwise the refresh
                // is completed at once so that the indicator ends.
                if (trackLoader != null && trackLoader.canLoadPrevious()) {
                    trackLoader.loadPrevious();
                } else {
                    recyclerView.refreshComplete();
                }
            }

            @Override
            public void onLoadMore() {
                // Load-more fetches the next page when there is one; otherwise it is completed at
                // once.
                if (trackLoader != null && trackLoader.canLoadNext()) {
                    trackLoader.loadMore();
                } else {
                    recyclerView.loadMoreComplete();
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int[] visibleItemPositions = new int[2];
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;

                    // 偏移 1, 是由于存在 head
                    visibleItemPositions[0] = linearLayoutManager.findFirstVisibleItemPosition() - 1;
                    visibleItemPositions[1] = linearLayoutManager.findLastVisibleItemPosition() - 1;

                    // tracks 为空
                    if (tracks == null || tracks.size() == 0) {
                        return;
                    }

                    // 可见 item 在头部
                    if (visibleItemPositions[1] < 0) {
                        return;
                    }
                    // With 20 loaded tracks and a last visible adapter position of 21, the header
                    // offset gives 20, which the check below clamps to 19, the last track.
                    int comparePosition = visibleItemPositions[1];
                    // 可见 item 在尾部, 已经触底, 选择 tracks 最后一个数据
                    if (visibleItemPositions[1] >= tracks.size()) {
                        comparePosition = tracks.size() - 1;
                    }

                    /*
                        compute in which page current tracks should be
                        calculate with page size
                     */
                    int currentPage = (int) Math.ceil((tracks.get(comparePosition).getEpisodeNo() * 1.0f / 20.0f));
                    tagAdapter.selectTag(currentPage - 1);
                }
            }
        });

        // Every album detail emitted from here goes to onAlbumDetailLoaded; a null value shows the
        // network error.
        viewModel.getDetailLiveData().observe(getViewLifecycleOwner(), this::onAlbumDetailLoaded);
    }

    private List<PageInfo> buildPageInfos(int totalCount) {
        // Splits totalCount into pages of 20 tracks, numbered from 1. For example, 45 tracks give
        // 1-20, 21-40 and 41-45, and a count of 0 gives an empty list.
        int totalPages = (int) Math.ceil(totalCount * 1.0f / 20.0f);
        List<PageInfo> pageInfos = new ArrayList<>();
        for (int page = 1; page <= totalPages; page++) {
            PageInfo pageInfo = new PageInfo();
            pageInfo.setPage(page);
            int end = Math.min(totalCount, page * 20);
            int start = (page - 1) * 20 + 1;
            pageInfo.setStart(start);
            pageInfo.setEnd(end);
            pageInfos.add(pageInfo);
        }
        return pageInfos;
    }

    private void onDownloadToggled(CompoundButton checkBox, boolean isChecked) {
        if (isChecked) {
            setsChooseLayout.setVisibility(View.VISIBLE);
            setsChooseLayout.show();
        } else {
            setsChooseLayout.hide();
        }
    }

    private void onAlbumDetailLoaded(AlbumDetail albumDetail) {
        if (albumDetail != null) {
            this.albumDetail = albumDetail;
            bindAlbum(albumDetail);
        } else {
            showNetworkError();
        }
    }

    /**
     * A sold-out album stops here with a dialog, so no tags or loader are created for it.
     */
    private void bindAlbum(AlbumDetail albumDetail) {
        this.albumDetail = albumDetail;
        // 专辑下线
        if (albumDetail.isSoldOut()) {
            showNotOnShelfDialog();
            return;
        }

        List<PageInfo> tags = buildPageInfos(albumDetail.trackCount);
        // With zero tracks there are no tags, so the toggle label keeps its old text.
        if (tags.size() > 0) {
            chooseToggle.setText(getString(R.string.download_sets_choose, tags.get(0).getPageInfo()));
        }
        tagAdapter = new TagAdapter(activity, tags);
        tagAdapter.setOnTagClickListener(new TagAdapter.OnTagClickListener() {
            @Override
            public void onTagClick(PageInfo pageInfo) {
                sendClickEvent(new Event.Item().setModule("select-sets-popup").setItemId(pageInfo.getPageInfo()));
                chooseToggle.setText(getString(R.string.download_sets_choose, pageInfo.getPageInfo()));
                // A tag click drops the current loader and starts a new one at the chosen page.
                // reloadTracks must run first so that initialize is called on the new loader.
                reloadTracks();
                trackLoader.initialize(pageInfo.page);
            }

            @Override
            public void onSelect(PageInfo pageInfo, String label) {
                // Selecting a tag only changes the label; it does not reload the tracks.
                chooseToggle.setText(activity.getString(R.string.download_sets_choose, label));
            }

        });
        setsChooseLayout.setAdapter(tagAdapter);
        reloadTracks();
        trackLoader.initialize(1);
    }

    private void reloadTracks() {
        // Detaching the callback from the old loader stops any late results from it from
        // overwriting the tracks of the new page.
        if (trackLoader != null) {
            trackLoader.setCallback(null);
        }
        trackLoader = new AlbumTrackLoadManager(getContentService(), albumDetail,true);
        trackLoader.setCallback(trackLoadCallback);
    }

    @Override
    protected void doDownload(List<DownloadTrack> tracks) {
        // The tracks go to MainActivity only while the fragment is attached. The selection is
        // cleared in every case.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).downloadTrackList(tracks);
        }
        adapter.getSelectedTracks().clear();
        adapter.notifyDataSetChanged();
        selectAllButton.setSelected(false);
        albumCountView.setText(getString(R.string.download_tracks_count, adapter.getItemCount()));
        updateDownloadInfo(adapter.getSelectedTracks().size());
    }

    @Override
    protected void onRetry() {
        viewModel.loadAlbumDetail(albumId);
    }

    @Override
    protected void updateTrackItem(DownloadTrack track) {
        // Download updates that belong to other albums are ignored.
        if (track.getAlbumId() == albumId) { // update album list
            adapter.updateTrackState(track);
            selectAllButton.setEnabled(adapter.hasSelectableTrack());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            if (getArguments() != null) {
                albumId = getArguments().getLong("arg.album_id", 0);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The view model must exist before bindListeners runs, because bindListeners observes its
        // detail live data.
        viewModel = new ViewModelProvider(this).get(AlbumDetailViewModel.class);

        bindListeners();
        initSpaceInfo();
    }
}
