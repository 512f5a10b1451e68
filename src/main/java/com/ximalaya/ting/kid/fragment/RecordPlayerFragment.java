/*
 * Shows one saved reading or recitation recording (its playable audio, score breakdown, rank link,
 * share and record-again actions), or an empty prompt that leads to recording when no sample was
 * passed in. newInstance packs the mode and two serializable models into the arguments.
 * onViewCreated unpacks them, creates the audio player and parses the score JSON only when a
 * sample exists, then refreshView picks the result layout or the empty layout. The audio address
 * comes from onRetry's play-info request and is handed to the player. The player's listener
 * callbacks keep the play icon, time text and progress bar in step. A self-reposting runnable
 * pulses the share button until onDestroyView cancels it and releases the player.
 */
package com.ximalaya.ting.kid.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.domain.model.record.RecordUgcInfo;
import com.ximalaya.ting.kid.domain.model.record.RecordUgcSampleInfo;
import com.ximalaya.ting.kid.domain.model.record.UgcRankInfo;
import com.ximalaya.ting.kid.domain.model.share.RecordShareInfo;
import com.ximalaya.ting.kid.domain.model.track.PlayInfo;
import com.ximalaya.ting.kid.domain.model.track.Track;
import com.ximalaya.ting.kid.domain.model.upload.ScoreInfo;
import com.ximalaya.ting.kid.domain.model.upload.WrongWord;
import com.ximalaya.ting.kid.domain.service.TingService;
import com.ximalaya.ting.kid.listener.GuardedClickListener;
import com.ximalaya.ting.kid.util.Navigator;
import com.ximalaya.ting.kid.util.TimeUtils;
import com.ximalaya.ting.kid.widget.TestScoreViewGroup;
import com.ximalaya.ting.kid.widget.play.PlayProgressBar;
import com.ximalaya.ting.kid.widget.play.VideoPlayProgressBar;
import com.ximalaya.ting.kid.xmplayeradapter.mediaplayer.SimpleAudioPlayer;
import com.ximalaya.ting.kid.xmplayeradapter.mediaplayer.TrackingMediaPlayer.PlayerState;
import com.miroria.pad.tingkid.R;

import java.util.List;

public class RecordPlayerFragment extends SlideTitleFragment
    implements SimpleAudioPlayer.SimpleAudioListener {
    private static final String TAG = RecordPlayerFragment.class.getSimpleName();
    /**
     * Argument keys shared by newInstance and onViewCreated; the mode is an int, and the two
     * models are stored as Serializable and cast back on read.
     */
    private static final String ARG_READ_FRAGMENT_MODE = "arg.read_fragment_mode";
    private static final String ARG_READ_FRAGMENT_UGC_MODEL = "arg.read_fragment_ugc_model";
    private static final String ARG_READ_FRAGMENT_UGC_INFO = "arg.read_fragment_ugc_info";

    /**
     * Delay handed to postTaskDelayed between each scale toggle of the share button.
     */
    private static final int ANIMATION_TIME = 600;

    private VideoPlayProgressBar playProgressBar;
    private ImageView playButton;
    private TextView timeText;
    private TestScoreViewGroup scoreView;
    private View recordAgainView;

    /**
     * Created only when a sample is present, so it is null on the empty view; every path that
     * touches it is reached only from the result view or after the sample check.
     */
    private SimpleAudioPlayer audioPlayer;
    /**
     * Stays null until onRetry's play-info request succeeds, and onPlayClick refuses to act while
     * it is null.
     */
    private String audioUrl;

    /**
     * 1 means read and 2 means recite. It defaults to 1 when the argument is missing, but stays 0
     * if there are no arguments at all, which showEmptyView then treats like recite.
     */
    private int readMode;
    private ImageView backgroundImage;

    private LinearLayout emptyView;
    private TextView actionButton;
    private TextView noTipsText;
    private ViewGroup contentLayout;
    private View buttonLayout;

    private TextView recordTitleText;

    private RecordUgcSampleInfo sampleInfo;
    private RecordUgcInfo ugcInfo;
    private ScoreInfo scoreInfo;
    private WrongWord wrongWordInfo;

    private ImageView recordTypeImage;
    private View shareView;

    private ImageView labResultImage;

    /**
     * The sample and the detail may each be null; a null sample makes the fragment show the empty
     * prompt.
     */
    public static RecordPlayerFragment newInstance(int fragmentMode, RecordUgcSampleInfo readUgcInfo, RecordUgcInfo readUgcDetailInfo) {
        RecordPlayerFragment fragment = new RecordPlayerFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_READ_FRAGMENT_MODE, fragmentMode);
        args.putSerializable(ARG_READ_FRAGMENT_UGC_MODEL, readUgcInfo);
        args.putSerializable(ARG_READ_FRAGMENT_UGC_INFO, readUgcDetailInfo);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected boolean isSwipeEnabled() {
        return false;
    }

    @Override
    protected boolean isTitleBarEnabled() {
        return false;
    }

    @Override
    protected boolean isDividerVisible() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_record_player;
    }

    @Override
    protected void onRetry() {
        // Without a recording or its details there is no audio to fetch, so retry only reveals
        // the content.
        if (sampleInfo == null || ugcInfo == null) {
            showContent();
            return;
        }
        // The track id comes from the sample and the album id from the ugc info.
        Track track = Track.createBuilder()
                .setId(sampleInfo.getRecordId())
                .setAlbumId(ugcInfo.getReadSetId())
                .build();
        // On success the content is revealed before loading; with auto-play off, loadPath prepares
        // the audio, and playback waits for the user's click.
        getContentService().getPlayInfo(track, new TingService.CallbackAdapter<PlayInfo>() {
            @Override
            protected void handleSuccess(PlayInfo item) {
                showContent();
                audioUrl = item.dataSource;
                audioPlayer.loadPath(audioUrl);
            }

            @Override
            protected void handleError(Throwable throwable) {
                showNetworkError();
            }
        });
    }

    @Override
    public void onAudioLoad(String path) {
        // Posted rather than run inline, so the time text is read from the player after this
        // callback returns, formatted as position/duration.
        postTask(() -> updateProgressText());
    }

    @Override
    public void onAudioStart(String path) {
        // The play button doubles as a stop button, so its icon flips with the player state
        // reported in these callbacks.
        playButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_read_works_stop));
    }

    @Override
    public void onAudioPause(String path) {
        playButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_read_works_play));
    }

    @Override
    public void onAudioStop(String path) {
    }

    @Override
    public void onAudioComplete(String path) {
        playButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_read_works_play));
    }

    @Override
    public void onAudioError(String path) {
        playButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_read_works_play));
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        playProgressBar = findChild(R.id.play_progress_bar);
        timeText = findChild(R.id.tv_read_time);
        playButton = findChild(R.id.img_read_play);
        scoreView = findChild(R.id.view_score);
        recordAgainView = findChild(R.id.fl_record_again);
        backgroundImage = findChild(R.id.img_read_background);
        emptyView = findChild(R.id.empty_view);
        noTipsText = findChild(R.id.tv_no_tips);
        contentLayout = findChild(R.id.ll_content);
        actionButton = findChild(R.id.btn_action);
        recordTitleText = findChild(R.id.tv_record_title);
        recordTypeImage = findChild(R.id.img_record_type);
        shareView = findChild(R.id.fl_record_share);
        labResultImage = findChild(R.id.img_result_lab);
        buttonLayout = findChild(R.id.ll_button);

        Bundle args = getArguments();
        if (args != null) {
            // Both models are read back with the same keys used in newInstance; a missing key
            // yields null.
            readMode = args.getInt(ARG_READ_FRAGMENT_MODE, 1);
            sampleInfo = (RecordUgcSampleInfo) args.getSerializable(ARG_READ_FRAGMENT_UGC_MODEL);
            ugcInfo = (RecordUgcInfo) args.getSerializable(ARG_READ_FRAGMENT_UGC_INFO);
        }

        // mode 2: recite
        if (readMode == 2) {
            recordTypeImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.bg_record_mark_recite));
            backgroundImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.bg_read_works_recite));
        }

        // The player and parsed scores are needed only for the result view, so nothing is built
        // for the empty prompt.
        if (sampleInfo != null) {
            initAudioPlayer();
            parseResultJson();
        }
        refreshView();
    }

    private void refreshView() {
        if (sampleInfo != null) {
            refreshResultView();
        } else {
            showEmptyView();
        }
    }

    private void refreshResultView() {
        contentLayout.setVisibility(View.VISIBLE);
        buttonLayout.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        // Null-guarded even though refreshView only calls this with a sample present.
        UgcRankInfo rankInfo = sampleInfo != null ? sampleInfo.getRankInfo() : null;

        recordTitleText.setText(ugcInfo != null ? ugcInfo.getReadTitle() : null);
        // Three cases: scores and rank show everything; rank alone hides the score rows but keeps
        // the rank link; no rank hides the whole score view, even when scores were parsed.
        if (scoreInfo != null && rankInfo != null) {
            scoreView.setVisibility(View.VISIBLE);
            if (ugcInfo != null)
                scoreView.setAuthor(ugcInfo.getAuthor());
            scoreView.showScores(scoreInfo.getOverall(), scoreInfo.getAccuracyScore(), scoreInfo.getFluencyScore(),
                    scoreInfo.getIntegrityScore());
            // The integrity score is passed along with the reading text and the wrong-word list,
            // and either of those may be null.
            scoreView.showWrongWords(scoreInfo.getIntegrityScore(), ugcInfo != null ? ugcInfo.getReadText() : null, wrongWordInfo != null ? wrongWordInfo.getWrongList() : null);
            scoreView.showCurRank(sampleInfo.getRankInfo().getReadRank());
            scoreView.setCurRankClickListener(rankClickListener);
        } else if (scoreInfo == null && rankInfo != null) {
            scoreView.setVisibility(View.VISIBLE);
            scoreView.hideScoreViews();
            scoreView.showCurRank(sampleInfo.getRankInfo().getReadRank());
            scoreView.setCurRankClickListener(rankClickListener);
        } else {
            scoreView.setVisibility(View.GONE);
        }
        if (readMode == 2) {
            // Only in recite mode is a result badge shown; practice types other than 0, 1 or 2
            // leave the badge as laid out.
            switch (sampleInfo.getPracticeType()) {
                case 0:
                    labResultImage.setVisibility(View.GONE);
                    break;
                case 1:
                    labResultImage.setVisibility(View.VISIBLE);
                    labResultImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.img_lab_encrypt_first));
                    break;
                case 2:
                    labResultImage.setVisibility(View.VISIBLE);
                    labResultImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.img_lab_interleave));
                    break;
            }
        }
        // Listeners and the pulse start only for the result view; the empty view wires its own
        // single action button.
        bindListeners();
        playPulseAnimation();
    }

    private void initAudioPlayer() {
        audioPlayer = new SimpleAudioPlayer(getContext());
        audioPlayer.setListener(this);
        // With auto-play off, loading a path only prepares the audio, and onPlayClick drives
        // playback.
        audioPlayer.setAutoPlay(false);
    }

    private void parseResultJson() {
        Gson gson = new Gson();

        try {
            // The server may send an empty string or the literal text "null"; both are skipped,
            // leaving the field null. Parsing is in one try, so a malformed score string stops the
            // wrong-word parse too and only prints the trace.
            if (!TextUtils.isEmpty(sampleInfo.getScoreInfo()) && !sampleInfo.getScoreInfo().equals("null"))
                scoreInfo = gson.fromJson(sampleInfo.getScoreInfo(), ScoreInfo.class);
            if (!TextUtils.isEmpty(sampleInfo.getWrongWord()) && !sampleInfo.getWrongWord().equals("null"))
                wrongWordInfo = gson.fromJson(sampleInfo.getWrongWord(), WrongWord.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    private void openReadRank(View view) {
        if (ugcInfo != null && sampleInfo != null) {
            // Opens the rank web page for this reading set and record, taking the address from the
            // account service.
            Navigator.openWebUrl(activity, TingApplication.getInstance().getServiceManager().getAccountService().getReadRankUrl(ugcInfo.getReadSetId(), ugcInfo.getReadRecordId()));
        }
    }

    /**
     * Kept in a field so the same listener instance is handed to the score view in both rank
     * branches.
     */
    private View.OnClickListener rankClickListener = this::openReadRank;

    private void onGoToReadClick(View view) {
        if (ugcInfo == null)
            return;
        // Reopens the follow-reading screen for this set and record, carrying the current mode so
        // read or recite is kept.
        Navigator.openFollowTrackWithAlbum(this,
                ugcInfo.getReadSetId(),
                ugcInfo.getReadRecordId(),
                ugcInfo.getCoverUrl(),
                true,
                readMode);
    }

    private void updateProgressText() {
        int position = audioPlayer.getPosition();
        int duration = audioPlayer.getDuration();
        timeText.setText(TimeUtils.formatDuration(position) + "/" +
                TimeUtils.formatDuration(duration));
    }

    private void onPlayClick(View view) {

        if (audioUrl == null) {
            Logger2.error(TAG, "can not load empty url");
            return;
        }

        // Click state machine: paused resumes, idle reloads the path, initialized (loaded with
        // auto-play off) starts, started pauses, and completed or stopped replays.
        switch (audioPlayer.getState()) {
            case PAUSED:
                audioPlayer.resumeIfPaused();
                break;
            case IDLE:
                audioPlayer.loadPath(audioUrl);
                break;
            case INITIALIZED:
                audioPlayer.play();
                break;
            case STARTED:
                audioPlayer.pause();
                break;
            case COMPLETED:
            case STOPPED:
                // Rewinds only when playback reached the exact end. For example, at position 30000
                // with duration 30000, it seeks to 0 before replaying; otherwise it replays from
                // where it stopped.
                if (audioPlayer.getPosition() == audioPlayer.getDuration())
                    audioPlayer.seekTo(0);
                audioPlayer.replayIfCompleted();
                break;
            default:

        }
    }

    private void onRecordAgainClick(View view) {
        // Paused before navigating so the old recording does not keep playing over the recording
        // screen.
        audioPlayer.pause();
        if (ugcInfo != null && sampleInfo != null)
            Navigator.openFollowTrackWithAlbum(this, ugcInfo.getReadSetId(), ugcInfo.getReadRecordId(),
                    ugcInfo.getCoverUrl(), true, readMode);
    }

    private void onShareClick(View view) {
        shareResult();
    }

    private void showEmptyView() {
        contentLayout.setVisibility(View.GONE);
        buttonLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);

        // mode 1: read
        if (readMode == 1) {
            noTipsText.setText(getString(R.string.not_read_yet));
            actionButton.setText(getString(R.string.go_to_read));
        } else {
            noTipsText.setText(getString(R.string.not_recite_yet));
            actionButton.setText(getString(R.string.go_to_recite));
        }
        actionButton.setOnClickListener(this::onGoToReadClick);
    }

    private void bindListeners() {
        //播放暂停点击事件
        playButton.setOnClickListener(new GuardedClickListener(this::onPlayClick));

        //重新录制
        recordAgainView.setOnClickListener(new GuardedClickListener(this::onRecordAgainClick));

        playProgressBar.setOnSeekListener(new PlayProgressBar.OnSeekListener() {
            @Override
            public void onSeekStart() {
            }

            @Override
            public void onPreSeek(int duration, int position) {

            }

            // Note the argument order here is position then duration, the reverse of onPreSeek;
            // the text updates at once instead of waiting for onProgress.
            @Override
            public void onSeek(int position, int duration) {
                timeText.setText(TimeUtils.formatDuration(position) + "/" +
                        TimeUtils.formatDuration(duration));
                audioPlayer.seekTo(position);
            }
        });
        shareView.setOnClickListener(this::onShareClick);
    }

    private void shareResult() {
        if (ugcInfo != null && sampleInfo != null) {
            long albumId = ugcInfo.getReadSetId();
            long trackId = sampleInfo.getRecordId();
            // Without parsed scores the share carries a score of 0; the source tag and mode travel
            // with the album and track ids.
            int scores = scoreInfo != null ? scoreInfo.getOverall() : 0;
            RecordShareInfo recordShareInfo = new RecordShareInfo(albumId, trackId, "reading_player", readMode, scores, 0L);
            Navigator.shareRecord(this, recordShareInfo, false);
        }
    }

    private void playPulseAnimation() {
        // Alternates the share button between full size and 0.95 on each call. Any scale other
        // than exactly 1 snaps back to 1, so the exact float compare is enough.
        if(Float.compare(shareView.getScaleX(),1f) == 0 ){
            shareView.setScaleX(0.95f);
            shareView.setScaleY(0.95f);
        }else {
            shareView.setScaleX(1f);
            shareView.setScaleY(1f);
        }
        // Reposts itself through the same Runnable field, which keeps the pulse going until that
        // instance is removed.
        postTaskDelayed(pulseRunnable, ANIMATION_TIME);
    }

    /**
     * The same instance must be posted and removed; a fresh method reference would not match in
     * removePendingTask, and the pulse would outlive the view.
     */
    private Runnable pulseRunnable = this::playPulseAnimation;

    @Override
    public void onDestroyView() {
        // The pulse is cancelled first so no toggle runs on a destroyed view, then the player is
        // released if one was created.
        removePendingTask(pulseRunnable);
        if (audioPlayer != null) {
            audioPlayer.release();
        }
        super.onDestroyView();
    }

    @Override
    public void onProgress(PlayerState state, String url, int position, int duration) {
        timeText.setText(TimeUtils.formatDuration(position) + "/" +
                TimeUtils.formatDuration(duration));
        // Duration is set before position so the bar can place the position within the new length.
        playProgressBar.setDuration(duration);
        playProgressBar.setPosition(position);
    }
}
