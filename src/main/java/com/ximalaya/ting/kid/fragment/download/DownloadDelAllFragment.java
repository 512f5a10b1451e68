/*
 * Lets the user delete downloaded tracks in bulk, limited to a single album when an album id is
 * passed in. reload queries the stored tracks, filters them by album, fills the adapter and sets
 * the buttons from its selection. The adapter reports selection changes back through
 * onSelectionChanged, which keeps the delete label and the freed-space text in step. initViews
 * must run before bindListeners and reload, because it creates the adapter that both of them use.
 * When there is nothing to show, the screen closes itself one second later.
 */
package com.ximalaya.ting.kid.fragment.download;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.ting.kid.adapter.DownloadDelAllAdapter;
import com.ximalaya.ting.kid.analytics.Event;
import com.ximalaya.ting.kid.domain.model.track.DownloadTrack;
import com.ximalaya.ting.kid.fragment.SlideTitleFragment;
import com.ximalaya.ting.kid.util.CacheUtils;
import com.ximalaya.ting.kid.widget.CenteredTextView;
import com.miroria.pad.tingkid.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DownloadDelAllFragment extends SlideTitleFragment {

    /**
     * An albumId of 0 means no album filter, so every queried track is listed.
     */
    private long albumId;
    private DownloadDelAllAdapter adapter;

    private TextView spaceTakeView;

    private CenteredTextView selectAllButton;
    private TextView deleteButton;

    private void updateSpaceText(List<DownloadTrack> tracks) {
        // A null list shows zero tracks and a size text of "0" instead of summing anything.
        if(tracks == null) {
            spaceTakeView.setText(getString(R.string.download_del_space_release,0,"0"));
            return;
        }
        String sizeText = CacheUtils.formatSize(sumContentLength(tracks));
        spaceTakeView.setText(getString(R.string.download_del_space_release, tracks.size(), sizeText));
    }

    private void finishIfEmpty(List<DownloadTrack> tracks) {
        if(tracks == null || tracks.size() == 0) {
            // The 1000 ms delay leaves the screen visible for a moment before it pops back.
            postTaskDelayed(this::popBack2, 1000);
        }
    }

    private void filterByAlbum(List<DownloadTrack> tracks) {
        if(tracks == null || tracks.size() == 0) return;
        if(albumId == 0) return;
        // Removing through the iterator filters the caller's list in place and avoids the
        // ConcurrentModificationException that removing from the list inside a for-each loop would
        // raise.
        Iterator<DownloadTrack> iterator = tracks.iterator();
        while(iterator.hasNext()) {
            if(albumId != iterator.next().getAlbumId()) {
                iterator.remove();
            }
        }
    }

    /**
     * The lengths are summed into a long so that large totals do not overflow an int.
     */
    private long sumContentLength(List<DownloadTrack> tracks) {
        long sum = 0;
        for (DownloadTrack track : tracks) {
            sum += track.getContentLength();
        }
        return sum;
    }

    private void reload() {
        List<DownloadTrack> downloadTracks = getDownloadTrackService()
                .queryTracks(1);
        // The freed-space text starts at zero until the adapter reports a selection.
        spaceTakeView.setText(getString(R.string.download_del_space_release, 0,"0"));
        filterByAlbum(downloadTracks);
        adapter.setTracks(downloadTracks);
        deleteButton.setText(getString(R.string.del_all_count, adapter.getSelectedTracks().size()));
        deleteButton.setEnabled(adapter.getSelectedTracks().size() != 0);
        selectAllButton.setEnabled(adapter.getItemCount() != 0);
        // This checks the filtered list, so an album with no downloaded tracks closes the screen.
        finishIfEmpty(downloadTracks);
    }

    private void initViews() {
        spaceTakeView = findChild(R.id.tv_space_take);
        RecyclerView recyclerView = findChild(R.id.recycler_view);
        selectAllButton = findChild(R.id.btn_select_all);
        deleteButton = findChild(R.id.btn_delete);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter = new DownloadDelAllAdapter(activity));
    }

    private void onSelectAllClick(View view) {
        // The button's selected state decides whether this click selects everything or clears the
        // selection.
        if (selectAllButton.isSelected()) {
            sendClickEvent(new Event.Item().setItem("un-select-all"));
            unselectAll();
        } else {
            sendClickEvent(new Event.Item().setItem("select-all"));
            selectAll();
        }
    }

    private void onDeleteClick(View view) {
        sendClickEvent(new Event.Item().setItem("group-delete"));
        // The selection is copied first, and an empty selection returns before any delete event
        // reaches the service.
        List<DownloadTrack> selectedTracks = new ArrayList<>(adapter.getSelectedTracks());
        if (selectedTracks.size() == 0) return;
        // The service gets its own copy, separate from the adapter's selection, which
        // deleteSelected may change.
        getDownloadTrackService().delDownloadTracks(new ArrayList<>(selectedTracks));
        selectAllButton.setSelected(false);
        adapter.deleteSelected();
        deleteButton.setText(getString(R.string.del_all_count, adapter.getSelectedTracks().size()));
        deleteButton.setEnabled(adapter.getSelectedTracks().size() != 0);
        selectAllButton.setEnabled(adapter.getItemCount() != 0);
        // After the delete, the freed-space text is recomputed from whatever is still selected.
        updateSpaceText(adapter.getSelectedTracks());
    }

    /**
     * The adapter calls this with whether every item is selected and how many are selected.
     */
    private void onSelectionChanged(boolean isAllSelected, int size) {
        deleteButton.setText(getString(R.string.del_all_count, size));
        deleteButton.setEnabled(size != 0);
        if (isAllSelected) {
            selectAllButton.setSelected(true);
        } else {
            selectAllButton.setSelected(false);
        }
        updateSpaceText(adapter.getSelectedTracks());
    }

    private void selectAll() {
        adapter.selectAll();
        selectAllButton.setSelected(true);
    }

    private void unselectAll() {
        adapter.clearSelection();
        selectAllButton.setSelected(false);
    }

    private void bindListeners() {
        selectAllButton.setOnClickListener(this::onSelectAllClick);
        deleteButton.setOnClickListener(this::onDeleteClick);
        adapter.setSelectListener(this::onSelectionChanged);
    }

    @Override
    protected boolean shouldShowLoading() {
        return false;
    }

    @Override
    public Event.Page getCurPage2() {
        return new Event.Page().setPage("me-download-group-delete");
    }

    @Override
    protected int getTitleRes() {
        return R.string.del_batch;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_download_del_all;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            albumId = getArguments().getLong("arg.album_id", 0);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        bindListeners();
        reload();
    }

}
