/*
 * Lists recordings whose upload has not yet finished, plays them locally and lets the user delete,
 * re-record or re-upload them. The fragment registers as a FollowTrackUploader listener in
 * onViewCreated and removes itself in onDestroyView; upload success removes the track and its
 * file, while errors and progress refresh its row. A single lazily created MediaPlayer plays one
 * track at a time, and currentTrack marks that track for the adapter's play state. Playback stops
 * on pause, on deletion, on audio focus loss and in onStop, with the position saved so the next
 * play resumes there.
 */
package com.ximalaya.ting.kid.fragment.record;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.ting.android.upload.callback.ItemListener;
import com.ximalaya.ting.android.upload.model.IToUploadObject;
import com.ximalaya.ting.android.upload.model.UploadItem;
import com.ximalaya.ting.kid.adapter.RecordDraftAdapter;
import com.ximalaya.ting.kid.analytics.Event;
import com.ximalaya.ting.kid.domain.model.upload.FollowTrack;
import com.ximalaya.ting.kid.fragment.SlideTitleFragment;
import com.ximalaya.ting.kid.fragmentui.BaseActivity;
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragment;
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragmentCallback;
import com.ximalaya.ting.kid.fragmentui.BaseFragment;
import com.ximalaya.ting.kid.service.upload.FollowTrackUploader;
import com.ximalaya.ting.kid.util.Navigator;
import com.ximalaya.ting.kid.widget.GridSpacingDecoration2;
import com.ximalaya.ting.kid.widget.ListBottomSpaceDivider;
import com.ximalaya.ting.kid.widget.dialog.DeleteDialog;
import com.ximalaya.ting.kid.widget.popup.BasePopupWindow;
import com.ximalaya.ting.kid.widget.popup.RecordAgainPopupWindow;
import com.ximalaya.ting.kid.xrecyclerview.XRecyclerView;
import com.miroria.pad.tingkid.R;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class RecordUploadFragment extends SlideTitleFragment
        implements RecordDraftAdapter.OnItemClickListener, ItemListener, BaseDialogFragmentCallback {

    /**
     * Its empty view swaps with this list, and it is set to "no more" whenever items exist.
     */
    private XRecyclerView recyclerView;
    private RecordDraftAdapter draftAdapter;
    private View emptyView;
    /**
     * Reused across deletions; its data holds the track awaiting confirmation.
     */
    private DeleteDialog<FollowTrack> deleteDialog;
    private MediaPlayer mediaPlayer;
    private AudioManager audioManager;
    /**
     * The track shown as playing, or null; stopPlayback returns early while it is null.
     */
    private FollowTrack currentTrack;
    private TextView addRecordView; // 添加录音按钮
    private RecordAgainPopupWindow popupWindow;

    /**
     * Full or transient loss of focus stops playback and clears the playing row; a gain needs no
     * action.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    stopPlayback();
                    setCurrentTrack(null);
                    break;
                default:
                    // Nothing to do
            }
        }
    };

    @Override
    protected int getTitleRes() {
        return R.string.upload_fail_record;
    }

    @Override
    protected boolean shouldShowLoading() {
        return false;
    }

    @Override
    protected boolean isFloatingBarEnabled() {
        return false;
    }

    @Override
    protected boolean isPageViewEnabled() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_record_upload;
    }

    /**
     * With zero items only the empty view shows; otherwise the list shows and its "no more" footer
     * is turned on.
     */
    private void updateEmptyState(int itemCount) {
        if (itemCount == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setNoMore(true);
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void deleteFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Runs after the user confirms in the delete dialog. The playing track is stopped first, then
     * the local file, the uploader's entry and the adapter row are removed in that order before
     * the empty state and previous page are refreshed.
     */
    private void deleteTrack() {
        FollowTrack track = deleteDialog.getData();
        if (track == null) {
            return;
        }
        if (track.equals(currentTrack)) {
            stopPlayback();
        }
        String path = track.getPath();
        deleteFile(path);
        FollowTrackUploader.getInstance().removeTrack(track);
        draftAdapter.removeTrack(track);
        updateEmptyState(draftAdapter.getItemCount());
        refreshParent();
    }

    /**
     * Requests permanent music-stream focus; audioFocusListener then stops playback when another
     * app takes it.
     */
    private void requestAudioFocus() {
        audioManager.requestAudioFocus(audioFocusListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * Landscape uses two-column grid spacing; portrait adds bottom space equal to the floating bar
     * height.
     */
    private RecyclerView.ItemDecoration createItemDecoration() {
        if (isLandscape()) {
            return new GridSpacingDecoration2(2,
                    getDimensionPixels(R.dimen.grid_space_width), true);
        } else {
            return new ListBottomSpaceDivider(getContext(),
                    getResources().getDimensionPixelOffset(R.dimen.floating_bar_height));
        }
    }

    /**
     * Must agree with createItemDecoration: two grid columns in landscape, a vertical list
     * otherwise.
     */
    private RecyclerView.LayoutManager createLayoutManager() {
        if (isLandscape()) {
            return new GridLayoutManager(activity, 2);
        } else {
            return new LinearLayoutManager(activity);
        }
    }

    /**
     * 初始化再录一次弹窗
     */
    private void showRecordPopup() {
        // The popup and its listeners are built only once; later calls just reuse it.
        if (popupWindow != null) {
            return;
        }
        popupWindow = new RecordAgainPopupWindow((BaseActivity) getActivity());
        popupWindow.setClickListener(new RecordAgainPopupWindow.OnRecordPopClickListener() {
            @Override
            public void onDel(FollowTrack track) {
                sendClickEvent(new Event.Item().setModule("finish-share").setItem("delete"));
                showDeleteDialog(track);
            }

            @Override
            public void onReRecord(FollowTrack track) {
                sendClickEvent(new Event.Item().setModule("finish-share").setItem("rerecord"));
                // Re-recording starts a fresh FollowTrack carrying only the set identifiers and
                // cover, with the record id and read type taken from the set-level getters.
                FollowTrack followTrack = new FollowTrack();
                followTrack.setRecordId(track.getSetRecordId());
                followTrack.setSetId(track.getSetId());
                followTrack.setReadType(track.getSetType());
                followTrack.setCoverPath(track.getCoverPath());
                Navigator.openReadRecord(RecordUploadFragment.this, followTrack);
            }
        });

        popupWindow.setOnCloseListener(new BasePopupWindow.OnCloseListener() {
            @Override
            public void onClose() {
                sendClickEvent(new Event.Item().setModule("finish-share").setItem("cancel"));
            }
        });
    }

    /**
     * 通知上一页面刷新数据
     */
    private void refreshParent() {
        // Only a RecordManageFragment directly below this page is refreshed; any other previous
        // page is left as is.
        BaseFragment preFragment = getPreviousFragment();
        if (preFragment instanceof RecordManageFragment) {
            RecordManageFragment fragment = (RecordManageFragment) preFragment;
            fragment.showRecordTab();
        }
    }

    /**
     * The position is saved only while the player is playing, so a paused or finished track keeps
     * its earlier position. Focus is abandoned whenever a current track exists.
     */
    private void stopPlayback() {
        if (currentTrack == null) {
            return;
        }
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            int playPosition = mediaPlayer.getCurrentPosition();
            currentTrack.setPlayPosition(playPosition);
            mediaPlayer.stop();
        }
        audioManager.abandonAudioFocus(audioFocusListener);
    }

    private void startPlayback(FollowTrack track) {
        if (track == null) {
            return;
        }
        // The player is reused across tracks; reset returns it to the idle state that
        // setDataSource needs.
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // On completion the saved position returns to 0, so the next play starts at
                    // the beginning.
                    if (currentTrack != null) {
                        currentTrack.setPlayPosition(0);
                    }
                    audioManager.abandonAudioFocus(audioFocusListener);
                    setCurrentTrack(null);
                }
            });
            mediaPlayer.reset();
            String path = track.getPath();
            mediaPlayer.setDataSource(path);
            // prepare is synchronous, so start can follow at once. An IOException is only logged,
            // and the player is then not playing.
            mediaPlayer.prepare();
            int currentPosition = track.getPlayPosition();
            if (currentPosition != 0) {
                mediaPlayer.seekTo(currentPosition);
            }
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * setData runs even when the dialog is already shown, so the latest track is what a
     * confirmation deletes. 3001 is the request code passed to showDialog2.
     */
    private void showDeleteDialog(FollowTrack data) {
        if (deleteDialog == null) {
            deleteDialog = new DeleteDialog<>();
        }
        deleteDialog.setData(data);
        if (!deleteDialog.isAdded()) {
            showDialog2(deleteDialog, 3001);
        }
    }

    @Override
    public void onDialogClick(BaseDialogFragment dialog, int which) {
        // Any click reported by the delete dialog counts as confirmation, whatever the button
        // index.
        if (dialog == deleteDialog) {
            deleteTrack();
        }
    }

    @Override
    public void onDialogShow(BaseDialogFragment dialog) {
    }

    @Override
    public void onDialogDismiss(BaseDialogFragment dialog) {
    }

    @Override
    public void onDialogCancel(BaseDialogFragment dialog) {
    }

    @Override
    public void onItemPause(FollowTrack track) {
        stopPlayback();
        setCurrentTrack(null);
    }

    /**
     * Stopping the old track first saves its position. Success is judged by isPlaying afterwards:
     * on failure no track is marked, and on success focus is requested and the row updated.
     */
    @Override
    public void onItemPlay(FollowTrack track) {
        if (currentTrack != null) {
            stopPlayback();
        }
        startPlayback(track);
        if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
            setCurrentTrack(null);
            return;
        }
        requestAudioFocus();
        setCurrentTrack(track);
    }

    /**
     * Binds the tapped track to the shared popup each time, so its actions apply to the latest
     * track.
     */
    @Override
    public void onMore(FollowTrack track) {
        showRecordPopup();
        popupWindow.setFollowTrack(track);
        if (!popupWindow.isShowing()) {
            popupWindow.showAtBottom();
        }
    }

    @Override
    public void onReUpload(FollowTrack track) {
        sendClickEvent(new Event.Item().setModule("unuploaded").setItem("reupload"));
        // Playback stops before resubmitting so the track being uploaded is not also playing.
        if (track.equals(currentTrack)) {
            stopPlayback();
            setCurrentTrack(null);
        }
        // Existing upload items are cleared before initUploadItems, so resubmission starts from a
        // new item list.
        List<UploadItem> uploadItems = track.getUploadItems();
        if (uploadItems != null && uploadItems.size() > 0) {
            uploadItems.clear();
        }
        track.initUploadItems();
        FollowTrackUploader.getInstance().submitTrack(track);
    }

    @Override
    public void onStop() {
        super.onStop();
        stopPlayback();
        setCurrentTrack(null);
    }

    @Override
    public void onItemSucceeded(final IToUploadObject object) {
        // Uploader callbacks are posted to run later through postTask, as are error updates below.
        // A succeeded track is done, so its local file and row are removed.
        postTask(new Runnable() {
            @Override
            public void run() {
                FollowTrack track = (FollowTrack) object;
                if (track.equals(currentTrack)) {
                    stopPlayback();
                    setCurrentTrack(null);
                }
                String path = track.getPath();
                deleteFile(path);
                draftAdapter.removeTrack(track);
                updateEmptyState(draftAdapter.getItemCount());
                refreshParent();
            }
        });
    }

    @Override
    public void onItemError(final IToUploadObject object, String errorMsg) {
        postTask(new Runnable() {
            @Override
            public void run() {
                if (object instanceof FollowTrack) {
                    draftAdapter.updateTrack((FollowTrack) object);
                }
            }
        });
    }

    @Override
    public void onItemStatus(IToUploadObject object, int status) {
        if (object instanceof FollowTrack) {
            FollowTrack track = (FollowTrack) object;
            track.setUploadProgress(status);
            draftAdapter.updateTrack(track);
        }
    }

    /**
     * Both the old and new tracks are refreshed so the previous row drops its playing state and
     * the new one gains it.
     */
    private void setCurrentTrack(FollowTrack track) {
        FollowTrack oldPlayingTrack = currentTrack;
        currentTrack = track;
        draftAdapter.setPlayingTrack(track);
        draftAdapter.updateTrack(oldPlayingTrack);
        draftAdapter.updateTrack(currentTrack);
    }

    public void loadDrafts() {
        // The uploader's pending tracks are sorted by their natural ordering, so the element type
        // must be Comparable.
        List unUploadTracks = FollowTrackUploader.getInstance().getTracks();
        Collections.sort(unUploadTracks);
        draftAdapter.setTracks(unUploadTracks);
        updateEmptyState(unUploadTracks.size());
    }

    @Override
    public void onDestroyView() {
        // The listener is removed first so no upload callback arrives after the view is gone; the
        // player is released and nulled so a later startPlayback creates a fresh one.
        FollowTrackUploader.getInstance().removeListener(this);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getContext() == null) {
            return;
        }
        recyclerView = findChild(R.id.recycler_view);
        emptyView = findChild(R.id.empty_view);
        addRecordView = findChild(R.id.tv_add_record);
        recyclerView.setLayoutManager(createLayoutManager());
        recyclerView.addItemDecoration(createItemDecoration());
        recyclerView.setPullRefreshEnabled(false);
        draftAdapter = new RecordDraftAdapter(getContext());
        draftAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(draftAdapter);
        findChild(R.id.tnDraftHint).setVisibility(View.GONE);
        // 添加上传监听
        FollowTrackUploader.getInstance().addListener(this);
        loadDrafts();
        if (getContext() != null) {
            // audioManager is needed by every stop or focus call, so playback must not start
            // before this line runs.
            audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        }
        addRecordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendClickEvent(new Event.Item().setModule("new_user").setItem("NewRecord"));
                Navigator.openReadingColumn(RecordUploadFragment.this);
            }
        });
    }
}
