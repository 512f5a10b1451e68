/*
 * Shows a paged list of the user's uploaded recordings above a hint line that summarises drafts
 * still held by FollowTrackUploader. reloadPages builds a fresh UgcPageLoadManager whose callback
 * stores the list and posts refreshRunnable to fill the adapter and toggle the empty view;
 * pull-to-refresh, retry and upload success all lead back to it together with updateDraftHint. A
 * PlayerHelper listener captures the PlayerHandle and registers playerStateListener, which records
 * the scheduled media and posts updates that mark the playing row. Row actions send analytics
 * events, then navigate, ask the parent RecordManageFragment to share, or open a popup whose
 * delete choice goes through a DeleteDialog to deleteRecord.
 */
package com.ximalaya.ting.kid.fragment.record;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ximalaya.ting.android.upload.callback.ItemListener;
import com.ximalaya.ting.android.upload.model.IToUploadObject;
import com.ximalaya.ting.kid.BaseAnalyticsFragment;
import com.ximalaya.ting.kid.ScreenUtils;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.adapter.RecordUploadAdapter;
import com.ximalaya.ting.kid.analytics.Event;
import com.ximalaya.ting.kid.domain.model.upload.FollowTrack;
import com.ximalaya.ting.kid.domain.service.TingService;
import com.ximalaya.ting.kid.fragment.SlideTitleFragment;
import com.ximalaya.ting.kid.fragmentui.BaseActivity;
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragment;
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragmentCallback;
import com.ximalaya.ting.kid.playerservice.PlayerHandle;
import com.ximalaya.ting.kid.playerservice.PlayerHelper;
import com.ximalaya.ting.kid.playerservice.listener.PlayerListener;
import com.ximalaya.ting.kid.playerservice.model.Barrier;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.PlayerState;
import com.ximalaya.ting.kid.service.upload.FollowTrackUploader;
import com.ximalaya.ting.kid.util.Navigator;
import com.ximalaya.ting.kid.util.PageLoadManager;
import com.ximalaya.ting.kid.util.UgcPageLoadManager;
import com.ximalaya.ting.kid.widget.ListDivider;
import com.ximalaya.ting.kid.widget.dialog.DeleteDialog;
import com.ximalaya.ting.kid.widget.popup.BasePopupWindow;
import com.ximalaya.ting.kid.widget.popup.RecordAgainPopupWindow;
import com.ximalaya.ting.kid.xmplayeradapter.ConcreteTrack;
import com.ximalaya.ting.kid.xmplayeradapter.convert.PlayerControls;
import com.ximalaya.ting.kid.xrecyclerview.XRecyclerView;
import com.miroria.pad.tingkid.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 已录制界面tab (兼容上传草稿的功能)
 *
 */
public class RecordUploadFragment2 extends SlideTitleFragment implements
        RecordUploadAdapter.OnItemClickListener, ItemListener, BaseDialogFragmentCallback {
    /**
     * These three ids come from the fragment arguments in onViewCreated and stay 0 when no
     * arguments were set; updateDraftHint matches uploader tracks against them.
     */
    private long recordId;
    private long createTime;
    private long recordSetId;
    private XRecyclerView recyclerView;
    private RecordUploadAdapter uploadAdapter;
    private DeleteDialog<FollowTrack> deleteDialog;
    private View emptyView;
    private RecordAgainPopupWindow recordAgainPopup;
    private TextView draftHintView;


    /**
     * Replaced wholesale by each successful page load and read only by refreshRunnable, which
     * hands it to the adapter.
     */
    private List<FollowTrack> uploadedTracks = new ArrayList<>();

    /**
     * A new loader is built on every reloadPages call, so this always refers to the latest one;
     * load-more calls go to whichever loader is current.
     */
    private UgcPageLoadManager pageLoader;
    private PlayerHandle playerHandle;
    /**
     * Set directly on the player callback thread by onScheduled and read later by the posted
     * runnables, which pick up whatever media was scheduled last.
     */
    private Media currentMedia;

    @Override
    protected void onRetry() {
        updateDraftHint();
        reloadPages();
    }

    /**
     * Stores the handle, marks the row of the media already playing if it is a ConcreteTrack, then
     * subscribes to state changes; the handle is released in onDestroyView.
     */
    private PlayerHelper.OnPlayerHandleCreatedListener playerHandleCreatedListener =
            new PlayerHelper.OnPlayerHandleCreatedListener() {
        @Override
        public void onPlayerHandleCreated(PlayerHandle playerHandle) {
            RecordUploadFragment2.this.playerHandle = playerHandle;
            if (RecordUploadFragment2.this.playerHandle.getCurrentMedia() instanceof ConcreteTrack) {
                ConcreteTrack concreteTrack = (ConcreteTrack) RecordUploadFragment2.this.playerHandle.getCurrentMedia();
                updatePlayingTrack(concreteTrack);
            }
            RecordUploadFragment2.this.playerHandle.addPlayerStateListener(RecordUploadFragment2.this.playerStateListener);
        }
    };

    /**
     * Only onScheduled writes state directly; state-change and pause events defer their adapter
     * work through postTask instead of touching the adapter here.
     */
    private PlayerListener playerStateListener = new PlayerListener() {

        @Override
        public void onScheduled(Media media) {
            RecordUploadFragment2.this.currentMedia = media;
        }

        @Override
        public void onPlayerStateChanged(PlayerState state) {
            postTask(stateChangedRunnable);
        }

        @Override
        public void onPaused(Media media, Barrier barrier) {
            postTask(pausedRunnable);
        }
    };

    /**
     * A current media that is not a ConcreteTrack becomes null here, and updatePlayingTrack
     * ignores null, so the previously marked row keeps its state.
     */
    private Runnable stateChangedRunnable = new Runnable() {

        @Override
        public void run() {
            ConcreteTrack concreteTrack = currentMedia instanceof ConcreteTrack ? (ConcreteTrack) currentMedia : null;
            updatePlayingTrack(concreteTrack);
        }
    };

    /**
     * Same marking as stateChangedRunnable, with the null check done inline; after a pause,
     * PlayerControls.isActive decides whether the row still shows as playing.
     */
    private Runnable pausedRunnable = new Runnable() {

        @Override
        public void run() {
            ConcreteTrack concreteTrack = currentMedia instanceof ConcreteTrack ? (ConcreteTrack) currentMedia : null;
            if (null != concreteTrack) {
                uploadAdapter.setPlayingRecord(concreteTrack.getTrackId(), PlayerControls.isActive(playerHandle));
            }
        }
    };

    /**
     * The adapter is given the track id and whether PlayerControls reports the handle as active,
     * so a paused track keeps its row marked but inactive.
     */
    private void updatePlayingTrack(ConcreteTrack track) {
        if (track == null) return;
        uploadAdapter.setPlayingRecord(track.getTrackId(), PlayerControls.isActive(playerHandle));
    }

    /**
     * Shared by every loader reloadPages creates; reloadPages clears the old loader's callback
     * before attaching this one to the new loader.
     */
    private PageLoadManager.Callback<FollowTrack> pageLoadCallback = new PageLoadManager.Callback<FollowTrack>() {

        private void showError(final Throwable throwable) {
            showErrorFor(throwable);
        }

        @Override
        public void onError(final Throwable throwable) {
            postTask(() -> {
                showError(throwable);
            });
        }

        @Override
        public void onSuccess(List<FollowTrack> list) {
            // pageSize becomes the loader's total count, and reloadPages passes pageSize as the
            // second loader argument, so the next reload starts from the last reported total.
            pageSize = pageLoader.getTotalCount();
            uploadedTracks = list;
            postTask(refreshRunnable);
        }
    };

    /**
     * Ends both the refresh and load-more spinners, re-enables loading more, and sets the no-more
     * footer whenever the loader cannot load a next page; a null list counts as 0 items, which
     * shows the empty view.
     */
    private Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {
            showContent();
            uploadAdapter.setTracks(uploadedTracks);
            recyclerView.refreshComplete();
            recyclerView.loadMoreComplete();
            recyclerView.setLoadingMoreEnabled(true);
            recyclerView.setNoMore(!pageLoader.canLoadNext());
            int count = uploadedTracks == null ? 0 : uploadedTracks.size();
            updateEmptyState(count);
            uploadAdapter.notifyDataSetChanged();

        }
    };

    @Override
    protected boolean isSwipeEnabled() {
        return false;
    }

    @Override
    protected boolean isChildFragment() {
        return true;
    }

    /**
     * Exactly one of the empty view and the list is visible: a count of 0 shows the empty view,
     * and any other count shows the list.
     */
    private void updateEmptyState(int count) {
        if (count == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Deletes the single track held by deleteDialog and does nothing when that dialog has no data.
     * On error, it dismisses the loading dialog and toasts the error message. On success, it
     * refreshes the list and sends two local broadcasts, the second carrying the deleted record
     * id.
     */
    private void deleteRecord() {
        final FollowTrack track = deleteDialog.getData();
        if (track == null) {
            return;
        }
        showLoadingDialog();
        List<Long> ids = new ArrayList<>();
        ids.add(track.getRecordId());
        getContentService().delUgc(ids, 1, new TingService.CallbackAdapter<Void>() {

            @Override
            protected void handleError(Throwable throwable) {
                super.handleError(throwable);
                postTask(() -> {
                    dismissLoadingDialog();
                    Toast.makeText(TingApplication.getAppContext(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            protected void handleSuccess(Void aVoid) {
                postTask(new Runnable() {

                    @Override
                    public void run() {
                        recyclerView.refresh();
                        dismissLoadingDialog();
                        Intent intent = new Intent("com.ximalaya.tind.kid.home_data_refresh_action");
                        LocalBroadcastManager.getInstance(TingApplication.getAppContext()).sendBroadcast(intent);
                        Intent recordDeletedIntent = new Intent("action.record_del_success");
                        recordDeletedIntent.putExtra("key.record_del_success_record_id", track.getRecordId());
                        LocalBroadcastManager.getInstance(TingApplication.getAppContext()).sendBroadcast(recordDeletedIntent);
                    }
                });
            }
        });
    }

    /**
     * Builds the popup only once; later calls return early, so its listeners are set a single time
     * and onMore merely swaps the track it shows. The host activity must be a BaseActivity for the
     * cast to hold.
     */
    private void showMorePopup() {
        if (recordAgainPopup != null) {
            return;
        }
        recordAgainPopup = new RecordAgainPopupWindow((BaseActivity) getActivity());

        recordAgainPopup.setClickListener(new RecordAgainPopupWindow.OnRecordPopClickListener() {

            @Override
            public void onDel(FollowTrack track) {
                sendClickEvent(new Event.Item().setModule("finish-share")
                        .setItem("delete").setItemId(track.getRecordId()));
                showDeleteDialog(track);
            }

            // The new FollowTrack takes its record id, set id and read type from the source
            // track's read-side getters (getReadRecordId, getReadSetId, getSetType), while the
            // source's own read type is passed to the navigator separately.
            @Override
            public void onReRecord(FollowTrack track) {
                sendClickEvent(new Event.Item().setModule("finish-share")
                        .setItem("rerecord").setItemId(track.getRecordId()));
                FollowTrack followTrack = new FollowTrack();
                followTrack.setRecordId(track.getReadRecordId());
                followTrack.setSetId(track.getReadSetId());
                followTrack.setReadType(track.getSetType());
                followTrack.setCoverPath(track.getCoverPath());
                Navigator.openReadRecord(RecordUploadFragment2.this, followTrack, track.getReadType());
            }
        });

        recordAgainPopup.setOnCloseListener(new BasePopupWindow.OnCloseListener() {

            @Override
            public void onClose() {
                sendClickEvent(new Event.Item().setModule("finish-share").setItem("cancel"));
            }
        });
    }

    private void refreshAll() {
        updateDraftHint();
        reloadPages();
    }

    private void onAddRecordClick(View v) {
        sendClickEvent(new Event.Item().setModule("new_user").setItem("NewRecord"));
        Navigator.openReadingColumn(this);
    }

    private void onDraftHintClick(View v) {
        Navigator.openRecordUpload(this);
    }

    /**
     * The three values are stored under the same keys that onViewCreated reads back.
     */
    public static RecordUploadFragment2 newInstance(long recordId, long createTime, long recordSetId) {
        RecordUploadFragment2 fragment = new RecordUploadFragment2();
        Bundle bundle = new Bundle();
        bundle.putLong("arg.recordId", recordId);
        bundle.putLong("arg.createTime", createTime);
        bundle.putLong("arg.recordSetId", recordSetId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Returns before any view lookup when the fragment has no context; otherwise it reads the
     * arguments, wires the list, adapter and click handlers, and registers both listeners.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getContext() == null) {
            return;
        }

        if (getArguments() != null) {
            recordId = getArguments().getLong("arg.recordId");
            recordSetId = getArguments().getLong("arg.recordSetId");
            createTime = getArguments().getLong("arg.createTime");
        }

        draftHintView = findChild(R.id.tnDraftHint);
        recyclerView = findChild(R.id.recycler_view);
        TextView tvAdd = findChild(R.id.tv_add_record);

        emptyView = findChild(R.id.empty_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new ListDivider(getContext()));
        // Load-more continues paging on the current loader, while refresh discards it through
        // reloadPages and also recomputes the draft hint.
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
                pageLoader.loadMore();
            }

            @Override
            public void onRefresh() {
                updateDraftHint();
                reloadPages();
            }

        });
        recyclerView.setNoMorePaddingBottom(ScreenUtils.dpToPx(getContext(), 60.0F));
        uploadAdapter = new RecordUploadAdapter(getContext());
        uploadAdapter.setOnItemClickListener(this);

        recyclerView.setAdapter(uploadAdapter);
        // Registers this fragment for upload progress; onDestroyView removes that registration and
        // releases the player handle.
        FollowTrackUploader.getInstance().addListener(this);
        getTingApplication().getPlayerHelper().addListener(playerHandleCreatedListener);

        tvAdd.setOnClickListener(v -> {
            onAddRecordClick(v);
        });

        draftHintView.setOnClickListener(v -> {
            onDraftHintClick(v);
        });

    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_record_upload;
    }

    @Override
    protected boolean isFloatingBarEnabled() {
        return false;
    }

    @Override
    protected boolean isPageViewEnabled() {
        return false;
    }

    /**
     * Analytics page info comes from the parent, which must be a BaseAnalyticsFragment or the cast
     * throws.
     */
    @Override
    public Event.Page getCurPage2() {
        return ((BaseAnalyticsFragment) getParentFragment()).getCurPage2();
    }

    /**
     * The old loader's callback is cleared before it is replaced, so only the new loader is wired
     * to pageLoadCallback; the new loader starts at page 1.
     */
    public void reloadPages() {
        if (pageLoader != null) {
            pageLoader.setCallback(null);
        }
        pageLoader = new UgcPageLoadManager(getContentService(), pageSize, 10, true);
        pageLoader.setCallback(pageLoadCallback);
        pageLoader.initialize(1);
    }

    /**
     * Starts at 10 and is overwritten with the loader's total count after each successful load.
     */
    private int pageSize = 10;

    @Override
    protected boolean isTitleBarEnabled() {
        return false;
    }

    /**
     * Builds the hint from the uploader's pending list. With an empty list, it hides the hint and,
     * when recordSetId is positive, broadcasts that id as uploaded. Otherwise it picks a title in
     * priority order: the in-progress track matching recordId and createTime, else the first
     * in-progress track, else it shows the failure count.
     */
    public void updateDraftHint() {
        List<FollowTrack> list = FollowTrackUploader.getInstance().getTracks();

        if (list.size() == 0) {
            if (recordSetId > 0) {
                Intent intent = new Intent("action.record_upload_success");
                intent.putExtra("key.record_upload_success_record_id", recordSetId);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }

            draftHintView.setVisibility(View.GONE);
            return;
        }
        int failedCount = 0;

        FollowTrack uploadingTrack = null;
        FollowTrack pendingTrack = null;
        // upload states: 0 and 1 still pending or uploading, 2 failed
        for (FollowTrack track : list) {
            if (track.getUploadState() == 1
                    || track.getUploadState() == 0) {
                // The loop stops at the matching track, so failedCount covers only tracks before
                // it; with [failed, match, failed] the count is 1, but the match's title is shown
                // anyway.
                if (track.getRecordId() == recordId && track.getCreateTime() == createTime) {
                    uploadingTrack = track;
                    break;
                } else if (pendingTrack == null){
                    pendingTrack = track;
                }
            } else if (track.getUploadState() == 2) {
                failedCount++;
            }

            if (track.getRecordId() == recordSetId && track.getCreateTime() == createTime
                    && track.getUploadState() != 1
                    && track.getUploadState() == 0
                    && track.getUploadState() != 2) {
                Intent intent = new Intent("action.record_upload_success");
                intent.putExtra("key.record_upload_success_record_id", recordSetId);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }
        }

        if (uploadingTrack != null) {
            draftHintView.setVisibility(View.VISIBLE);
            // The uploading message is parsed as HTML after formatting in the title, while the
            // failure message below is set as plain text with the count.
            draftHintView.setText(Html.fromHtml(String.format(getString(R.string.upload_draft_uploading), uploadingTrack.getReadTitle())));
        } else if (pendingTrack != null) {
            draftHintView.setVisibility(View.VISIBLE);
            draftHintView.setText(Html.fromHtml(String.format(getString(R.string.upload_draft_uploading), pendingTrack.getReadTitle())));
        } else {
            draftHintView.setVisibility(View.VISIBLE);
            draftHintView.setText(String.format(getString(R.string.upload_draft_upload_fail), failedCount));
        }
    }

    /**
     * Per-item status changes are ignored; only success and error events update this page.
     */
    @Override
    public void onItemStatus(IToUploadObject item, int status) {

    }

    /**
     * A finished upload reloads both the hint and the list so the new recording appears; an error
     * only updates the hint.
     */
    @Override
    public void onItemSucceeded(IToUploadObject item) {
        postTask(() -> {
            refreshAll();
        });
    }

    @Override
    public void onItemError(IToUploadObject item, String errorMsg) {
        postTask(this::updateDraftHint);
    }

    /**
     * Copies the read set id into the clicked track's own set id before opening it, so the
     * adapter's item object is modified.
     */
    @Override
    public void onClick(FollowTrack track) {
        sendClickEvent(new Event.Item().setModule("uploaded").setItem("play").setItemId(track.getRecordId()));
        track.setSetId(track.getReadSetId());
        Navigator.openUgcTrack(activity, track);
    }

    @Override
    public void onDestroyView() {
        FollowTrackUploader.getInstance().removeListener(this);
        if (playerHandle != null) {
            playerHandle.release();
        }
        super.onDestroyView();
    }

    @Override
    public void onDialogShow(BaseDialogFragment dialogFragment) {

    }

    @Override
    public void onDialogDismiss(BaseDialogFragment dialogFragment) {

    }

    @Override
    public void onDialogCancel(BaseDialogFragment dialogFragment) {

    }

    /**
     * Any result code from the delete dialog triggers deletion; clicks from other dialogs are
     * ignored.
     */
    @Override
    public void onDialogClick(BaseDialogFragment dialogFragment, int resultCode) {
        if (dialogFragment == deleteDialog) {
            deleteRecord();
        }
    }


    /**
     * The dialog is created once and reused; its data is replaced on every call, and it is shown
     * with request code 3001 only when it is not already added.
     */
    private void showDeleteDialog(FollowTrack track) {
        if (deleteDialog == null) {
            deleteDialog = new DeleteDialog<>();
        }
        deleteDialog.setData(track);
        if (!deleteDialog.isAdded()) {
            showDialog2(deleteDialog, 3001);
        }
    }

    /**
     * The popup is built lazily on first use, gets the tapped track every time, and is shown only
     * when not already visible.
     */
    @Override
    public void onMore(FollowTrack track) {
        showMorePopup();
        recordAgainPopup.setFollowTrack(track);
        if (!recordAgainPopup.isShowing()) {
            recordAgainPopup.showAtBottom();
        }
    }

    @Override
    public void onScoreClick(FollowTrack track) {
        // Scoring is forwarded to the parent with share type 2; if the parent is not a
        // RecordManageFragment, only the analytics event is sent.
        sendClickEvent(new Event.Item().setModule("score").setItem("score"));
        Fragment fragment = getParentFragment();
        if (fragment instanceof RecordManageFragment) {
            ((RecordManageFragment) fragment).shareTrack(track, 2);
        }
    }

    @Override
    public void onShare(FollowTrack track) {
        // Sharing is forwarded to the parent with share type 1, under the same parent-type
        // condition as onScoreClick.
        sendClickEvent(new Event.Item().setModule("uploaded").setItem("share").setItemId(track.getRecordId()));
        Fragment fragment = getParentFragment();
        if (fragment instanceof RecordManageFragment) {
            ((RecordManageFragment) fragment).shareTrack(track, 1);
        }
    }
}
