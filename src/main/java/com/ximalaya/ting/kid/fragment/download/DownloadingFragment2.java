/*
 * Lists tracks still in the download queue, loaded once from queryTracks(16) and then kept current
 * by a TrackFilterCallback: added tasks and progress changes go to adapter.updateTrack, and
 * completed or deleted tracks leave the list. While the RecyclerView is computing layout, adapter
 * changes are either skipped or posted to run afterwards. Tapping a row's state pauses or resumes
 * it; when resuming needs permission, the track waits in pendingTrack until the confirm dialog's
 * onDialogClick resumes it. The callback is unregistered in onDestroyView.
 */
package com.ximalaya.ting.kid.fragment.download;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.download.android.DownloadTask;
import com.ximalaya.ting.kid.adapter.DownloadingTrackAdapter;
import com.ximalaya.ting.kid.analytics.Event;
import com.ximalaya.ting.kid.baseutils.network.NetworkUtils;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.domain.model.track.DownloadTrack;
import com.ximalaya.ting.kid.fragment.FloatingBarFragment;
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragmentCallback;
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragment;
import com.ximalaya.ting.kid.service.download.DownloadTaskListener;
import com.ximalaya.ting.kid.service.download.callback.TrackFilterCallback;
import com.ximalaya.ting.kid.util.FaultLinearLayoutManager;
import com.ximalaya.ting.kid.util.Navigator;
import com.ximalaya.ting.kid.widget.GridSpacingDecoration2;
import com.ximalaya.ting.kid.widget.ListBottomSpaceDivider;
import com.ximalaya.ting.kid.widget.dialog.ConfirmDialog;
import com.ximalaya.ting.kid.xrecyclerview.XRecyclerView;
import com.miroria.pad.tingkid.R;

import java.util.List;

public class DownloadingFragment2 extends FloatingBarFragment implements BaseDialogFragmentCallback {

    private XRecyclerView recyclerView;
    private View emptyView;
    private DownloadingTrackAdapter adapter;
    private TrackFilterCallback downloadCallback;

    /**
     * Built once in showMobileDownloadDialog and reused; onDialogClick compares against it to
     * recognise its own dialog.
     */
    private ConfirmDialog confirmDialog;
    /**
     * Track waiting for the dialog; each new request overwrites it.
     */
    private DownloadTrack pendingTrack;

    @Override
    public Event.Page getCurPage2() {
        Child child = getAccountService().getSelectedChild();
        long childId = child == null ? 0 : child.getId();
        return new Event.Page().setPage("me-download-downloading")
                .setPageId(childId + "-download-downloading");
    }

    @Override
    public void onDestroyView() {
        if (downloadCallback != null) {
            getDownloadTrackService().unregisterDownloadCallback(downloadCallback);
        }
        super.onDestroyView();
    }

    @Override
    public void onDialogClick(BaseDialogFragment baseDialogFragment, int which) {
        if (baseDialogFragment == confirmDialog) {
            // any button other than "allow this time" allows mobile downloads from now on
            if (which != DialogInterface.BUTTON_POSITIVE) {
                getConfigService().setAllowDownloadData(true);
            }
            // Resumes for every button; the button only decides whether the allowance is saved.
            getDownloadTrackService().resumeDownloadTrack(pendingTrack);
        }
    }

    /**
     * Toggles the empty view and the list from the adapter count; refreshTrack runs it after each
     * single-track removal.
     */
    private void updateEmptyState() {
        if (adapter.getItemCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Landscape pairs a two-column spacing decoration with the two-column grid from
     * createLayoutManager.
     */
    private RecyclerView.ItemDecoration createItemDecoration() {
        RecyclerView.ItemDecoration decoration;
        if (isLandscape()) {
            decoration = new GridSpacingDecoration2(2, getDimensionPixels(R.dimen.grid_space_width), true);
        } else {
            decoration = new ListBottomSpaceDivider(getContext(),
                    getResources().getDimensionPixelOffset(R.dimen.floating_bar_height));
        }
        return decoration;
    }

    private RecyclerView.LayoutManager createLayoutManager() {
        RecyclerView.LayoutManager lm;
        if (isLandscape()) {
            lm = new GridLayoutManager(activity, 2);
        } else {
            lm = new FaultLinearLayoutManager(activity);
        }
        return lm;
    }

    /**
     * initialize RecyclerView, including setting some properties ,
     * such as layout manager, adapter and so on.
     */
    private void initRecyclerView() {
        emptyView = findChild(R.id.empty_view);
        recyclerView = findChild(R.id.recycler_view);
        recyclerView.setEmptyView(emptyView);
        recyclerView.setNoMore(true);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.addItemDecoration(createItemDecoration());
        recyclerView.setLayoutManager(createLayoutManager());
        adapter = new DownloadingTrackAdapter(activity);
        recyclerView.setAdapter(adapter);
    }

    private void onGoToListenClick(View v) {
        sendClickEvent(new Event.Item().setItem("go-to-listen"));
        Navigator.openMainTab(activity, Navigator.MainTab.Listen);
    }

    /**
     * Used for completed and deleted tracks alike, since both stop being in progress.
     */
    private void refreshTrack(DownloadTrack track) {
        adapter.removeTrack(track);
        updateEmptyState();
    }

    /**
     * register callbacks.
     */
    private void registerCallbacks() {

        // Every callback here casts its tasks to DownloadTrack.
        downloadCallback = new TrackFilterCallback(new DownloadTaskListener() {

            @Override
            public void onAdd(List<DownloadTask> tasks) {
                addTracks(tasks);
            }

            @Override
            public void notifyTaskChanged(DownloadTask task) {
                DownloadTrack track = (DownloadTrack) task;
                // Tracks flagged by onDelClick are ignored, so a delete that is still pending does
                // not bring the row back.
                if (track.isDel()) {
                    return;
                }
                // Updates that arrive during layout are dropped, not deferred.
                if (!recyclerView.isComputingLayout()) {
                    adapter.updateTrack(track);
                }
            }

            @Override
            public void onComplete(DownloadTask task) {
                // RecyclerView rejects adapter changes during layout, so the removal is posted;
                // the posted task checks again.
                if (recyclerView.isComputingLayout()) {
                    recyclerView.post(() -> refreshTrackSafely(task));
                } else {
                    refreshTrack((DownloadTrack) task);
                }
            }

            @Override
            public void onDelete(List<DownloadTask> tasks) {
                // Each track is removed, or posted for removal if layout is running; this path
                // does not call updateEmptyState.
                for (DownloadTrack track : DownloadTrack.convertIModels(tasks)) {
                    if (recyclerView.isComputingLayout()) {
                        recyclerView.post(() -> addTrackSafely(track));
                    } else {
                        adapter.removeTrack(track);
                    }
                }
            }

            @Override
            public void onDelete(DownloadTask task) {
                if (recyclerView.isComputingLayout()) {
                    recyclerView.post(() -> refreshTrackOnDelete(task));
                } else {
                    refreshTrack((DownloadTrack) task);
                }
            }

            // Posted helpers try once; if layout is still running when they run, the change is
            // dropped.
            private void refreshTrackSafely(DownloadTask task) {
                if (!recyclerView.isComputingLayout()) {
                    refreshTrack((DownloadTrack) task);
                }
            }

            private void addTrackSafely(DownloadTrack track) {
                if (!recyclerView.isComputingLayout()) {
                    adapter.removeTrack(track);
                }
            }

            private void refreshTrackOnDelete(DownloadTask task) {
                if (!recyclerView.isComputingLayout()) {
                    refreshTrack((DownloadTrack) task);
                }
            }

        });

        getDownloadTrackService().registerDownloadCallback(downloadCallback);

        findChild(R.id.btn_action).setOnClickListener(v -> onGoToListenClick(v));

        adapter.setOnItemClickListener(new DownloadingTrackAdapter.OnItemClickListener() {

            @Override
            public void onDelClick(DownloadTrack track) {
                sendClickEvent(new Event.Item().setItem("delete").setItemId(track.getTrackId()));
                // Flagged before the service call so notifyTaskChanged stops updating this row.
                track.setDel(true);
                getDownloadTrackService().delDownloadTrack(track);
            }

            @Override
            public void onStateClick(DownloadTrack track) {
                long trackId = track.getTrackId();
                // Only states 0, 1 and 3 act: 0 pauses by id, 1 resumes, and 3 resumes at once
                // when the network type is 1 or config allows data downloads; otherwise it stores
                // the track and shows the dialog. Any other state does nothing.
                switch (track.getDownloadState()) {
                    case 0:
                        getDownloadTrackService().pauseDownloadTrack(trackId);
                        break;
                    case 1:
                        getDownloadTrackService().resumeDownloadTrack(track);
                        break;
                    case 3:
                        if (NetworkUtils.getNetworkType(activity) == 1 ||
                                getConfigService().isAllowDownloadData()) {
                            getDownloadTrackService().resumeDownloadTrack(track);
                        } else {
                            pendingTrack = track;
                            showMobileDownloadDialog();
                        }
                        break;

                }
            }

        });

    }

    /**
     * Cannot be cancelled, so the user must press one of its two buttons, and both lead to a
     * resume in onDialogClick.
     */
    private void showMobileDownloadDialog() {
        if (confirmDialog == null) {
            ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder();
            builder.setMessage(R.string.tips_mobile_download_auth);
            builder.setNegativeButton(R.string.lbl_allow_always);
            builder.setPositiveButton(R.string.lbl_allow_this_time);
            builder.setCancelable(false);
            confirmDialog = builder.create();
        }
        showDialog2(confirmDialog, 0);
    }

    /**
     * Tasks added during layout are skipped, not posted.
     */
    private void addTracks(List<DownloadTask> tasks) {
        for (DownloadTrack track : DownloadTrack.convertIModels(tasks)) {
            if (!recyclerView.isComputingLayout()) {
                adapter.updateTrack(track);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initRecyclerView();
        registerCallbacks();
        // setTracks replaces whatever the adapter held, including anything the callback added
        // after registration.
        adapter.setTracks(getDownloadTrackService().queryTracks(16));
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_download_downloading;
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

    @Override
    protected boolean isFloatingBarEnabled() {
        return false;
    }

    /**
     * Cancel, show and dismiss need no handling, since the dialog cannot be cancelled and only
     * clicks matter.
     */
    @Override
    public void onDialogCancel(BaseDialogFragment baseDialogFragment) {

    }

    @Override
    public void onDialogShow(BaseDialogFragment baseDialogFragment) {

    }

    @Override
    public void onDialogDismiss(BaseDialogFragment baseDialogFragment) {

    }

}
