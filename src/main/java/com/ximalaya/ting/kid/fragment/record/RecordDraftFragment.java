/*
 * Lists saved recording drafts (FollowTrack) from DraftManager, sorted, with an empty view when
 * there are none. A draft can be played and paused through one reused MediaPlayer, re-uploaded,
 * re-recorded through a popup, or deleted after a dialog. While the view exists, the fragment is
 * registered as a DraftManager upload listener. Progress updates refresh a row directly, while
 * finish and error events are posted as tasks. playingTrack marks the row currently playing. Audio
 * focus is requested when playback starts and abandoned on every pause.
 */
package com.ximalaya.ting.kid.fragment.record;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.ximalaya.ting.android.upload.model.IToUploadObject;
import com.ximalaya.ting.android.upload.model.UploadItem;
import com.ximalaya.ting.kid.AnalyticFragment;
import com.ximalaya.ting.kid.R;
import com.ximalaya.ting.kid.adapter.RecordDraftAdapter;
import com.ximalaya.ting.kid.analytics.Event;
import com.ximalaya.ting.kid.domain.model.upload.FollowTrack;
import com.ximalaya.ting.kid.fragment.UpstairsFragment;
import com.ximalaya.ting.kid.fragmentui.BaseActivity;
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragment;
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragmentCallback;
import com.ximalaya.ting.kid.service.draft.DraftManager;
import com.ximalaya.ting.kid.util.DensityUtil;
import com.ximalaya.ting.kid.widget.ListDivider;
import com.ximalaya.ting.kid.widget.dialog.DeleteDialog;
import com.ximalaya.ting.kid.widget.popup.RecordAgainPopupWindow;
import com.ximalaya.ting.kid.xrecyclerview.XRecyclerView;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import upload.sdk.core.base.task.Uploader;

public class RecordDraftFragment extends UpstairsFragment implements RecordDraftAdapter.OnItemClickListener,
        Uploader.UploadListener, BaseDialogFragmentCallback {

    private XRecyclerView recyclerView;
    private View emptyView;
    private TextView recordButton;
    private MediaPlayer mediaPlayer;
    /**
     * The draft whose playback is running, or null; change it only through setPlayingTrack so the
     * adapter stays in step.
     */
    FollowTrack playingTrack;

    RecordDraftAdapter adapter;

    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioFocusListener(this);

    private RecordAgainPopupWindow reRecordPopup;
    private DeleteDialog<FollowTrack> deleteDialog;

    public static RecordDraftFragment newInstance() {
        return new RecordDraftFragment();
    }

    @Override
    protected int getLayoutId2() {
        return 2131493014;
    }

    @Override
    protected boolean hasHeader() {
        return false;
    }

    @Override
    protected boolean isTopFragment() {
        return false;
    }

    @Override
    protected boolean isSwipeEnabled() {
        return false;
    }

    @Override
    public Event.Page scheduleStateUpdate() {
        // The parent fragment must be an AnalyticFragment, otherwise this cast throws
        // ClassCastException.
        return ((AnalyticFragment) getParentFragment()).scheduleStateUpdate();
    }

    @Override
    protected boolean isChildFragment() {
        return true;
    }

    @Override
    protected boolean isFloatingBarEnabled() {
        return false;
    }

    @Override
    protected boolean shouldSendPageView() {
        return false;
    }

    @Override
    public void onDestroyView() {
        // Undoes the addListener from onViewCreated. The player is released and nulled, so the
        // next startPlayback creates a fresh one.
        DraftManager.getInstance().removeListener(this);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = getContext();
        // When detached, nothing is set up: no views, adapter or upload listener.
        if (context == null) return;

        recyclerView = (XRecyclerView) findView(R.id.recycler_view);
        emptyView = findView(R.id.ll_empty_view);
        recordButton = (TextView) findView(R.id.btn_record);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new ListDivider(getContext()));
        // 不需要下拉刷新
        recyclerView.setPullRefreshEnabled(false);
        int paddingBottom = DensityUtil.dpToPx(getContext(), 60f);
        recyclerView.setNoMorePaddingBottom(paddingBottom);

        adapter = new RecordDraftAdapter(getContext());
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);

        DraftManager.getInstance().addListener(this);
        loadDrafts();

        if (getContext() != null) {
            audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        }
        recordButton.setOnClickListener(new RecordButtonClickListener(this));
    }

    /**
     * Sorts the list returned by DraftManager in place by FollowTrack's natural ordering, so that
     * list must be mutable.
     */
    public void loadDrafts() {
        List<FollowTrack> tracks = DraftManager.getInstance().getDrafts();
        Collections.sort(tracks);
        adapter.setTracks(tracks);
        updateEmptyState(tracks.size());
    }

    /**
     * Zero drafts shows the empty view and hides the list. Otherwise the list is marked as having
     * no more items and shown.
     */
    void updateEmptyState(int count) {
        if (count == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setNoMore(true);
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both the old and the new row are refreshed, so one loses its playing state and the other
     * gains it. Either may be null, for example when stopping (track is null) or when nothing was
     * playing before (oldTrack is null).
     */
    void setPlayingTrack(FollowTrack track) {
        FollowTrack oldTrack = playingTrack;
        playingTrack = track;
        adapter.setPlayingTrack(playingTrack);
        adapter.refreshTrack(oldTrack);
        adapter.refreshTrack(playingTrack);
    }

    private void requestAudioFocus() {
        audioManager.requestAudioFocus(
                audioFocusListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * Reuses one MediaPlayer and resets it first, since setDataSource needs the idle state and
     * pausePlayback leaves it stopped. prepare() blocks until ready. A saved non-zero position,
     * for example 5000 ms, is sought to before start.
     */
    private void startPlayback(FollowTrack track) {
        if (track == null) {
            return;
        }
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(this));
            mediaPlayer.reset();
            mediaPlayer.setDataSource(track.getPath());
            mediaPlayer.prepare();
            if (track.getPlayPosition() != 0) {
                mediaPlayer.seekTo(track.getPlayPosition());
            }
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
            // After a failed load the player returns to idle and is not playing, so onItemPlay
            // clears playingTrack.
            mediaPlayer.reset();
        }
    }

    /**
     * Audio focus is abandoned even when nothing is playing. If the player is running, its
     * position is saved on the track and it is stopped rather than paused, so the next play needs
     * the full reset and prepare done in startPlayback.
     */
    final void pausePlayback() {
        if (audioManager != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
        }
        if (playingTrack == null) {
            return;
        }
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            int position = mediaPlayer.getCurrentPosition();
            playingTrack.setPlayPosition(position);
            mediaPlayer.stop();
        }
    }

    @Override
    public void onUploadProgress(IToUploadObject object, int progress) {
        FollowTrack track = null;
        // Objects that are not FollowTrack instances are ignored.
        if (object instanceof FollowTrack) {
            track = (FollowTrack) object;
        }
        if (track != null) {
            track.setUploadProgress(progress);
            adapter.refreshTrack(track);
        }
    }

    @Override
    public void onUploadFinished(IToUploadObject object) {
        // Finish and error events are handled through posted runnables instead of touching the
        // list here.
        postTask(new UploadProgressRunnable(this, object));
    }

    @Override
    public void onUploadError(IToUploadObject object, String errmsg) {
        postTask(new UploadErrorRunnable(this, object));
    }

    /**
     * Example: A is playing and the user taps B. A is stopped with its position saved, then B
     * starts. If B fails to play, no row is marked; otherwise focus is requested and B is marked
     * as playing.
     */
    @Override
    public void onItemPlay(FollowTrack track) {
        if (playingTrack != null) {
            pausePlayback();
        }
        startPlayback(track);
        if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
            setPlayingTrack(null);
            return;
        }
        requestAudioFocus();
        setPlayingTrack(track);
    }

    @Override
    public void onItemPause(FollowTrack track) {
        pausePlayback();
        setPlayingTrack(null);
    }

    @Override
    public void onReUpload(FollowTrack track) {
        sendClick(new Event.Item()
                .setModule("unuploaded")
                .setItem("reupload"));

        // A draft being re-uploaded is stopped and unmarked first.
        if (track.equals(playingTrack)) {
            pausePlayback();
            setPlayingTrack(null);
        }
        // Any old upload items are cleared before initUploadItems builds them again.
        List<UploadItem> uploadItems = track.getUploadItems();
        if (uploadItems != null && uploadItems.size() > 0) {
            uploadItems.clear();
        }
        track.initUploadItems();

        DraftManager.getInstance().reUpload(track);
    }

    @Override
    public void onMore(FollowTrack track) {
        // The popup is built once and reused; its track is replaced on every call, and it is shown
        // only if not already visible.
        showRecordAgainPopup();
        reRecordPopup.setTrack(track);
        if (!reRecordPopup.isShowing()) {
            reRecordPopup.show();
        }
    }

    private void showRecordAgainPopup() {
        if (reRecordPopup != null) {
            return;
        }
        reRecordPopup = new RecordAgainPopupWindow(((BaseActivity) getActivity()));
        reRecordPopup.setOnReUploadListener(new ReUploadListener(this));
        reRecordPopup.setOnReRecordListener(new ReRecordListener(this));
    }

    /**
     * The dialog instance is reused and its data replaced. It is shown with request code 3001 only
     * when not already added, since adding the same fragment twice throws.
     */
    void showDeleteDialog(FollowTrack track) {
        if (deleteDialog == null) {
            deleteDialog = new DeleteDialog<>();
        }
        deleteDialog.setData(track);
        if (!deleteDialog.isAdded()) {
            showDialog2(deleteDialog, 3001);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping the fragment ends playback and clears the playing row.
        pausePlayback();
        setPlayingTrack(null);
    }

    final void deleteFile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
    }

    private void deleteTrack() {
        // The track to delete is read back from the dialog's stored data.
        FollowTrack track = deleteDialog.getCallback();
        if (track == null) {
            return;
        }

        if (track.equals(playingTrack)) {
            pausePlayback();
        }

        // The audio file is deleted before the draft entry and its row are removed; the empty
        // state then follows the adapter's remaining count.
        deleteFile(track.getPath());
        DraftManager.getInstance().removeDraft(track);

        adapter.removeTrack(track);
        updateEmptyState(adapter.getItemCount());
    }

    @Override
    public void onDialogShow(BaseDialogFragment dialog) {

    }

    @Override
    public void onDialogCancel(BaseDialogFragment dialog) {

    }

    @Override
    public void onDialogClick(BaseDialogFragment dialog, int which) {
        // Any button of the delete dialog leads to deletion, because the value of which is not
        // checked.
        if (dialog == deleteDialog) {
            deleteTrack();
        }
    }

    @Override
    public void onDialogDismiss(BaseDialogFragment dialog) {

    }
}
