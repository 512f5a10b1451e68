/*
 * Shows one recorded reading or recitation with its scores, rank, wrongly read words and an audio
 * player for the recording, or an empty prompt that leads to the recording page when there is no
 * sample. onViewCreated reads the arguments packed by newInstance. Only when a sample is present
 * does it create the player and parse the sample's JSON score data. refreshView then picks either
 * the result layout or the empty layout. onRetry fetches the audio URL through the content service
 * and hands it to the player, whose callbacks drive the play icon, time text and progress bar,
 * while seek events from the bar flow back into the player until onDestroyView releases it.
 */
package com.ximalaya.ting.kid.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;

import com.ximalaya.ting.kid.baseutils.CollectionUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.domain.model.record.RecordUgcInfo;
import com.ximalaya.ting.kid.domain.model.record.RecordUgcSampleInfo;
import com.ximalaya.ting.kid.domain.model.record.UgcRankInfo;
import com.ximalaya.ting.kid.domain.model.track.PlayInfo;
import com.ximalaya.ting.kid.domain.model.track.Track;
import com.ximalaya.ting.kid.domain.model.upload.ScoreInfo;
import com.ximalaya.ting.kid.domain.model.upload.WrongWord;
import com.ximalaya.ting.kid.domain.service.TingService;
import com.ximalaya.ting.kid.listener.GuardedClickListener;
import com.ximalaya.ting.kid.util.Navigator;
import com.ximalaya.ting.kid.util.TimeUtils;
import com.ximalaya.ting.kid.widget.TestScoreViewGroup;
import com.ximalaya.ting.kid.widget.WrongWordView;
import com.ximalaya.ting.kid.widget.play.PlayProgressBar;
import com.ximalaya.ting.kid.widget.play.VideoPlayProgressBar;
import com.ximalaya.ting.kid.xmplayeradapter.mediaplayer.SimpleAudioPlayer;
import com.ximalaya.ting.kid.xmplayeradapter.mediaplayer.TrackingMediaPlayer;
import com.miroria.pad.tingkid.R;

import java.util.List;

/**
 * Implements the player listener and registers itself in initAudioPlayer, so every audio callback
 * below updates this fragment's views.
 */
public class RecordPlayerFragment2 extends SlideTitleFragment implements SimpleAudioPlayer.SimpleAudioListener {
    private static final String TAG = RecordPlayerFragment2.class.getSimpleName();
    private VideoPlayProgressBar playProgressBar;
    private TextView timeText;
    private ImageView playImage;
    private TestScoreViewGroup scoreViewGroup;
    private View recordAgainView;
    private ImageView backgroundImage;
    private SimpleAudioPlayer audioPlayer;
    /**
     * Stays null until onRetry's success callback sets it; onPlayClick ignores taps while it is
     * null.
     */
    private String audioUrl;
    private RecordUgcSampleInfo ugcSampleInfo;
    private RecordUgcInfo ugcInfo;
    /**
     * Both parsed results stay null when their source string is empty, the literal text "null", or
     * malformed JSON.
     */
    private ScoreInfo scoreInfo;
    private WrongWord wrongWord;
    private LinearLayout emptyView;
    private TextView noTipsText;
    /**
     * Holds 0 if the fragment has no arguments, which showEmptyView treats the same as mode 2.
     */
    private int recordMode;
    private Group recordGroup;
    private TextView actionButton;
    private TextView recordTitleText;
    private ImageView typeImage;
    private ImageView labImage;
    private WrongWordView wrongWordView;


    /**
     * Kept in a field so both rank-showing branches of showRecordResult hand the same listener to
     * the score group.
     */
    private View.OnClickListener curRankClickListener = v -> openReadRank(v);

    /**
     * The bundle keys must match the ones read back in onViewCreated; both model objects travel as
     * Serializable.
     */
    public static RecordPlayerFragment2 newInstance(int readMode, RecordUgcSampleInfo ugcSampleInfo, RecordUgcInfo ugcInfo) {
        RecordPlayerFragment2 f = new RecordPlayerFragment2();
        Bundle args = new Bundle();
        args.putInt("arg.read_fragment_mode", readMode);
        args.putSerializable("arg.read_fragment_ugc_model", ugcSampleInfo);
        args.putSerializable("arg.read_fragment_ugc_info", ugcInfo);
        f.setArguments(args);
        return f;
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
    protected boolean isSwipeEnabled() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_record_player_land;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        playProgressBar = findChild(R.id.playProgressBar);
        timeText = findChild(R.id.tvReadTime);
        playImage = findChild(R.id.imgReadPlay);
        scoreViewGroup = findChild(R.id.viewScore);
        recordAgainView = findChild(R.id.flRecordAgain);
        backgroundImage = findChild(R.id.imgReadBackground);
        emptyView = findChild(R.id.emptyView);
        noTipsText = findChild(R.id.tvNoTips);
        recordGroup = findChild(R.id.groupRecord);
        actionButton = findChild(R.id.btnAction);
        recordTitleText = findChild(R.id.tvRecordTitle);
        typeImage = findChild(R.id.imgRecordType);
        labImage = findChild(R.id.imgResultLab);
        wrongWordView = view.findViewById(R.id.test_wrong_word);

        Bundle bundle = getArguments();
        if (null != bundle) {
            // Falls back to mode 1 when the bundle lacks the key.
            recordMode = bundle.getInt("arg.read_fragment_mode", 1);
            ugcSampleInfo = (RecordUgcSampleInfo) bundle.getSerializable("arg.read_fragment_ugc_model");
            ugcInfo = (RecordUgcInfo) bundle.getSerializable("arg.read_fragment_ugc_info");
        }
        // mode 2 is recite, mode 1 is read
        if (recordMode == 2) {
            typeImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.bg_record_mark_recite));
            backgroundImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.bg_read_works_recite));
        }
        // Without a sample no player is created and no scores are parsed, and refreshView shows
        // the empty view instead.
        if (ugcSampleInfo != null) {
            initAudioPlayer();
            parseScoreInfo();
        }
        refreshView();
    }

    /**
     * Picks one of three layouts. With both scores and a rank it shows the full score breakdown
     * and the rank. With a rank but no scores it shows only the rank, plus the not-complete state.
     * Without a rank the score group is hidden even when scores exist.
     */
    private void showRecordResult() {
        recordGroup.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        UgcRankInfo rankInfo = null;
        if (ugcSampleInfo != null) {
            rankInfo = ugcSampleInfo.getRankInfo();
        }
        recordTitleText.setText(ugcInfo.getReadTitle());
        if (scoreInfo != null && rankInfo != null) {
            // wrongWord may be null if its JSON was absent; the null list then makes
            // updateWrongWords hide the wrong-word view.
            updateWrongWords(scoreInfo.getIntegrityScore(), ugcInfo.getReadText(), wrongWord != null ? wrongWord.getWrongList() : null);
            scoreViewGroup.setVisibility(View.VISIBLE);
            scoreViewGroup.hideWrongWord();
            scoreViewGroup.setAuthor(ugcInfo.getAuthor());
            scoreViewGroup.showScores(scoreInfo.getOverall(), scoreInfo.getAccuracyScore(),
                    scoreInfo.getFluencyScore(), scoreInfo.getIntegrityScore());
            scoreViewGroup.showCurRank(ugcSampleInfo.getRankInfo().getReadRank());
            scoreViewGroup.setCurRankClickListener(curRankClickListener);
        } else if (scoreInfo == null && rankInfo != null) {
            scoreViewGroup.setVisibility(View.VISIBLE);
            scoreViewGroup.hideWrongWord();
            scoreViewGroup.hideScoreViews();
            scoreViewGroup.showCurRank(ugcSampleInfo.getRankInfo().getReadRank());
            scoreViewGroup.setCurRankClickListener(curRankClickListener);
            wrongWordView.showNoCompleteState();
        } else {
            wrongWordView.showNoCompleteState();
            scoreViewGroup.setVisibility(View.GONE);
        }

        // Practice type 0 hides the lab badge, while 1 and 2 each show their own badge image; any
        // other value leaves the badge as the layout set it.
        if (recordMode == 2) {
            switch (ugcSampleInfo.getPracticeType()) {
                case 0:
                    labImage.setVisibility(View.GONE);
                    break;
                case 1:
                    labImage.setVisibility(View.VISIBLE);
                    labImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.img_lab_encrypt_first));
                    break;
                case 2:
                    labImage.setVisibility(View.VISIBLE);
                    labImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.img_lab_interleave));
                    break;
            }
        }
        // Play, record-again and seek listeners are bound only on this result path; the empty view
        // binds just its action button.
        bindListeners();
    }

    private void initAudioPlayer() {
        audioPlayer = new SimpleAudioPlayer(getContext());
        // Registering this fragment is what routes the start, pause, load, complete and progress
        // events to the methods below.
        audioPlayer.setListener(this);
        audioPlayer.setAutoPlay(false);
    }

    private void parseScoreInfo() {
        Gson gson = new Gson();
        try {
            // One try block covers both parses, so malformed score JSON throws before the
            // wrong-word string is read, leaving wrongWord null even if its own JSON is valid.
            if (!(TextUtils.isEmpty(ugcSampleInfo.getScoreInfo()) || "null".equals(ugcSampleInfo.getScoreInfo())))
                scoreInfo = gson.fromJson(ugcSampleInfo.getScoreInfo(), ScoreInfo.class);
            if (!(TextUtils.isEmpty(ugcSampleInfo.getWrongWord()) || "null".equals(ugcSampleInfo.getWrongWord())))
                wrongWord = gson.fromJson(ugcSampleInfo.getWrongWord(), WrongWord.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    private void refreshView() {
        if (ugcSampleInfo != null) {
            showRecordResult();
        } else {
            showEmptyView();
        }
    }

    private void openReadRank(View view) {
        // The rank page URL is built from the read set id and read record id, and opens only when
        // both the info and the sample exist.
        if (null != ugcInfo && ugcSampleInfo != null)
            Navigator.openWebUrl(activity, TingApplication.getInstance().getServiceManager().getAccountService().getReadRankUrl(ugcInfo.getReadSetId(), ugcInfo.getReadRecordId()));
    }

    private void openRecordPage(View view) {
        if (ugcInfo == null)
            return;
        // Opens the recording page for the same read set and record, passing the current mode
        // through so read or recite is kept.
        Navigator.openFollowTrackWithAlbum(this, ugcInfo.getReadSetId(), ugcInfo.getReadRecordId(), ugcInfo.getCoverUrl(), true, recordMode);
    }

    private void updateProgressText() {
        // The text reads as position/duration, each formatted by TimeUtils.formatDuration.
        int current = audioPlayer.getPosition();
        int duration = audioPlayer.getDuration();
        timeText.setText(TimeUtils.formatDuration(current) + "/" + TimeUtils.formatDuration(duration));
    }

    private void onPlayClick(View view) {
        if (null == audioUrl) {
            Logger2.log(TAG, "can not load empty url");
            return;
        }
        // Maps the player's state to one action. A tap pauses while playing and resumes while
        // paused. It replays after a stop or completion, starts playback once initialized, and
        // loads the URL when idle.
        switch (audioPlayer.getState()) {
            case PAUSED:
                audioPlayer.resumeIfPaused();
                break;
            case STARTED:
                audioPlayer.pause();
                break;
            case STOPPED:
            case COMPLETED:
                // Rewinds to 0 only when the position equals the duration, that is, playback
                // reached the end.
                if (audioPlayer.getPosition() == audioPlayer.getDuration()) {
                    audioPlayer.seekTo(0);
                }
                audioPlayer.replayIfCompleted();
                break;
            case INITIALIZED:
                audioPlayer.play();
                break;
            case IDLE:
                audioPlayer.loadPath(audioUrl);
                break;
            default:
                break;
        }
    }

    private void onRecordAgainClick(View view) {
        // Pauses the recording before the record page opens on top of this fragment.
        audioPlayer.pause();
        if (null != ugcInfo && ugcSampleInfo != null) {
            Log.d(TAG, "setListener: recordMode = " + recordMode);
            Navigator.openFollowTrackWithAlbum(this, ugcInfo.getReadSetId(), ugcInfo.getReadRecordId(), ugcInfo.getCoverUrl(), true, recordMode);
        }
    }

    @Override
    protected void onRetry() {
        // With no sample there is nothing to fetch, so the already chosen layout is simply shown.
        if (ugcSampleInfo == null) {
            showContent();
            return;
        }
        // Identifies the recording by the sample's record id within the info's read set.
        Track track = Track.createBuilder()
                .setId(ugcSampleInfo.getRecordId())
                .setAlbumId(ugcInfo.getReadSetId())
                .build();
        getContentService().getPlayInfo(track, new TingService.CallbackAdapter<PlayInfo>() {
            @Override
            protected void handleError(Throwable t) {
                showNetworkError();
            }

            @Override
            protected void handleSuccess(PlayInfo info) {
                showContent();
                // Stored so onPlayClick can load the same URL again from the IDLE state.
                audioUrl = info.dataSource;
                audioPlayer.loadPath(audioUrl);
            }
        });
    }

    private void showEmptyView() {
        recordGroup.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        // Mode 1 gets the read texts; every other value, including 0 when there are no arguments,
        // gets the recite texts.
        if (recordMode == 1) {
            noTipsText.setText(getString(R.string.not_read_yet));
            actionButton.setText(getString(R.string.go_to_read));
        } else {
            noTipsText.setText(getString(R.string.not_recite_yet));
            actionButton.setText(getString(R.string.go_to_recite));
        }
        actionButton.setOnClickListener(v -> openRecordPage(v));
    }

    private void bindListeners() {
        playImage.setOnClickListener(new GuardedClickListener(this::onPlayClick));
        recordAgainView.setOnClickListener(new GuardedClickListener(this::onRecordAgainClick));
        // On seek the time text is set from the bar's own values at once, and the player then
        // jumps to that position.
        playProgressBar.setOnSeekListener(new PlayProgressBar.OnSeekListener() {
            @Override
            public void onSeek(int current, int max) {
                timeText.setText(TimeUtils.formatDuration(current) + "/" + TimeUtils.formatDuration(max));
                audioPlayer.seekTo(current);
            }

            @Override
            public void onPreSeek(int current, int max) {
            }

            @Override
            public void onSeekStart() {
            }
        });
    }

    /**
     * An empty or null list hides the view whatever the score. Otherwise an integrity score under
     * 50 shows the not-complete state instead of marking words. For example, 49 gives
     * not-complete, while 50 marks the listed words in the read text.
     */
    void updateWrongWords(int integrityScore, String readText, List<Integer> wrongWordList) {
        if (CollectionUtils.isEmpty(wrongWordList)) {
            wrongWordView.setVisibility(View.GONE);
            return;
        }
        if (integrityScore < 50) {
            wrongWordView.showNoCompleteState();
        } else {
            wrongWordView.showWrongWords(readText, wrongWordList);
        }
    }

    @Override
    public void onAudioStart(String url) {
        // The stop icon appears while audio plays; pause, error and completion switch it back to
        // the play icon.
        playImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_read_works_stop));
    }


    @Override
    public void onAudioPause(String url) {
        playImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_read_works_play));
    }

    @Override
    public void onAudioStop(String url) {
    }

    @Override
    public void onAudioError(String url) {
        playImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_read_works_play));
    }

    @Override
    public void onAudioLoad(String url) {
        // The progress text update is posted as a task rather than run inside the load callback.
        postTask(() -> updateProgressText());
    }

    @Override
    public void onAudioComplete(String url) {
        playImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_read_works_play));
    }

    @Override
    public void onDestroyView() {
        // The player exists only when a sample was passed, hence the null check before releasing
        // it.
        if (null != audioPlayer) {
            audioPlayer.release();
        }
        super.onDestroyView();
    }

    @Override
    public void onProgress(TrackingMediaPlayer.PlayerState state2, String url, int current, int max) {
        // Each progress tick resets both the bar's duration and position, so the bar follows the
        // player even if the duration becomes known late.
        timeText.setText(TimeUtils.formatDuration(current) + "/" + TimeUtils.formatDuration(max));
        playProgressBar.setDuration(max);
        playProgressBar.setPosition(current);
    }

}
