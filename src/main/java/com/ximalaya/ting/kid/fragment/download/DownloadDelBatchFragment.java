/*
 * Lets the user pick downloaded tracks and delete them in one step. When an album id is given, the
 * list is limited to that album. onViewCreated builds the views, wires the listeners and loads the
 * tracks synchronously. After that, the adapter's selection listener and the delete handler keep
 * the delete button label, the select-all state and the summary of count and total size in step
 * with the selection. An empty list closes the screen after one second.
 */
package com.ximalaya.ting.kid.fragment.download;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ximalaya.ting.kid.R;
import com.ximalaya.ting.kid.adapter.DownloadDelAllAdapter;
import com.ximalaya.ting.kid.analytics.Event;
import com.ximalaya.ting.kid.domain.model.track.DownloadTrack;
import com.ximalaya.ting.kid.fragment.UpstairsFragment;
import com.ximalaya.ting.kid.util.FileSizeUtils;
import com.ximalaya.ting.kid.widget.CenteredTextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DownloadDelBatchFragment extends UpstairsFragment {

    /**
     * Stays 0 without arguments or without the key, and 0 turns album filtering off.
     */
    private long albumId;

    // views
    private TextView summaryView;
    private CenteredTextView selectAllView;
    private TextView deleteView;

    private DownloadDelAllAdapter trackAdapter;

    @Override
    protected int getTitleResId() {
        return R.string.text_download_batch_del;
    }

    @Override
    protected boolean isTopFragment() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            albumId = getArguments().getLong("arg.album_id");
        }
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.fragment_download_delete_batch;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        bindListeners();
        loadTracks();
    }

    @Override
    public Event.Page scheduleStateUpdate() {
        return new Event.Page().setPage("me-download-group-delete");
    }

    private void initViews() {
        summaryView = (TextView) findViewById(R.id.tv_summary);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        selectAllView = (CenteredTextView) findViewById(R.id.tv_select_all);
        deleteView = (TextView) findViewById(R.id.tv_del);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        recyclerView.setAdapter(trackAdapter = new DownloadDelAllAdapter(activity));
    }

    private void selectAll() {
        trackAdapter.selectAll();
        selectAllView.setSelected(true);
    }

    private void deselectAll() {
        trackAdapter.deselectAll();
        selectAllView.setSelected(false);
    }

    private void bindListeners() {
        selectAllView.setOnClickListener(v -> {
            // The view's selected state doubles as the toggle state: selected means the next click
            // deselects all.
            if (selectAllView.isSelected()) {
                sendClick(new Event.Item().setItem("un-select-all"));
                deselectAll();
                return;
            }
            sendClick(new Event.Item().setItem("select-all"));
            selectAll();
        });
        deleteView.setOnClickListener(v -> {
            sendClick(new Event.Item().setItem("group-delete"));
            // The service gets its own copy of the selection, taken before removeSelected changes
            // the adapter.
            List<DownloadTrack> tmp = new ArrayList<>(trackAdapter.getSelectedTracks());

            // With nothing selected the click is only logged, and nothing is deleted.
            if (tmp.size() == 0) {
                return;
            }

            getDownloadTrackService().delDownloadTracks(tmp);

            // After removal, the button label, the enabled states and the summary are recomputed
            // from what the adapter still holds.
            selectAllView.setSelected(false);

            trackAdapter.removeSelected();

            deleteView.setText(getString(R.string.text_download_ok_btn, trackAdapter.getSelectedTracks().size()));
            deleteView.setEnabled(trackAdapter.getSelectedTracks().size() != 0);
            selectAllView.setEnabled(trackAdapter.getItemCount() != 0);

            updateSummary(trackAdapter.getSelectedTracks());
        });

        // allChecked drives the select-all state, and checkedSize drives the delete label and
        // whether deleting is enabled. Zero selected tracks disables the button.
        trackAdapter.setOnSelectChangedListener((allChecked, checkedSize) -> {
            deleteView.setText(getString(R.string.text_download_ok_btn, checkedSize));
            deleteView.setEnabled(checkedSize != 0);

            if (allChecked) {
                selectAllView.setSelected(true);
            } else {
                selectAllView.setSelected(false);
            }
            updateSummary(trackAdapter.getSelectedTracks());
        });
    }

    private void updateSummary(List<DownloadTrack> tracks) {
        if (tracks == null) {
            // A null list is shown as zero tracks of size "0".
            summaryView.setText(getString(R.string.text_download_summary, 0, "0"));
            return;
        }

        // Sums the byte lengths of the selected tracks and then formats the total. Two tracks of
        // 1000 and 2500 bytes pass 3500 to formatSize.
        String length = FileSizeUtils.formatSize(totalContentLength(tracks));
        summaryView.setText(getString(R.string.text_download_summary, tracks.size(), length));
    }

    private void loadTracks() {

        // Read synchronously, so the list is filled before the view is first shown.
        List<DownloadTrack> tracks = getDownloadTrackService().queryTracks(1);

        summaryView.setText(getString(R.string.text_download_summary, 0, "0"));

        // Filters the same list in place before it is handed to the adapter.
        filterByAlbum(tracks);

        trackAdapter.setData(tracks);

        deleteView.setText(getString(R.string.text_download_ok_btn, trackAdapter.getSelectedTracks().size()));
        deleteView.setEnabled(trackAdapter.getSelectedTracks().size() != 0);
        selectAllView.setEnabled(trackAdapter.getItemCount() != 0);

        // Checks the filtered list, so an album with no downloaded tracks left also closes the
        // screen after 1000 ms.
        checkEmpty(tracks);
    }

    private void filterByAlbum(List<DownloadTrack> tracks) {
        if (tracks == null || tracks.size() == 0) {
            return;
        }

        if (albumId == 0L) {
            return;
        }

        // Removes elements through the iterator, which is the allowed way to delete while
        // iterating. With albumId 7, tracks from albums 7, 9 and 7 leave two entries.
        Iterator<DownloadTrack> iterator = tracks.iterator();

        while (iterator.hasNext()) {
            DownloadTrack downloadTrack = iterator.next();
            if (albumId != downloadTrack.getAlbumId()) {
                iterator.remove();
            }
        }
    }

    private void checkEmpty(List<DownloadTrack> tracks) {
        if (tracks == null || tracks.size() == 0) {
            postTaskDelayed(this::popBack2, 1000L);
        }
    }

    private long totalContentLength(List<DownloadTrack> tracks) {
        // Accumulates in a long, so totals above the int range stay exact.
        long sum = 0L;

        for (DownloadTrack track : tracks) {
            sum += track.getContentLength();
        }
        return sum;
    }
}
