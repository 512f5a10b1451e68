/*
 * Runs a screen for recording a child reading aloud or reciting a passage. It loads the passage
 * for a follow track and shows it as scrolling lyric lines, records the voice over an optional
 * background track, and then either scores the take with a speech evaluation engine or uploads it
 * directly. A start tap passes through a permission request, a countdown dialog and a start sound
 * before startRecordingRunnable switches the UI and opens the microphone. finishRecording ends a
 * take and sends it to the voice test dialog, the follow-track page or the uploader. The recorder
 * is the shared XmRecorder singleton, created lazily by getRecorder and released by
 * releaseRecorder, and recordState, recordType, hintType and paused decide which branch each of
 * these paths takes.
 */
package com.ximalaya.ting.kid.fragment.record;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lanvatia.model.request.ChineseParagraphRequest;
import com.lanvatia.model.request.EnglishParagraphRequest;
import com.lanvatia.model.result.ChineseParagraphResult;
import com.lanvatia.model.result.EnglishParagraphResult;
import com.jaltalor.platform.trace.TraceEvent;
import com.jaltalor.platform.trace.TraceEventId;
import com.jaltalor.platform.trace.TraceParams;
import com.jaltalor.platform.trace.TraceReporter;
import com.jaltalor.platform.utils.ClickListenerDelegate;
import com.ximalaya.mediaprocessor.Constants;
import com.ximalaya.mediaprocessor.PcmResample;
import com.ximalaya.ting.android.xmrecorder.XmRecorder;
import com.ximalaya.ting.android.xmrecorder.AudioCapturer.DataListener;
import com.ximalaya.ting.android.xmrecorder.listener.RecordListener;
import com.ximalaya.ting.android.xmrecorder.f.ValueHolder;
import com.ximalaya.ting.android.xmrecorder.f.VoiceBeautify;
import com.ximalaya.ting.android.xmrecorder.f.VoiceEffect;
import com.ximalaya.ting.kid.ScreenUtils;
import com.ximalaya.ting.kid.analytics.Event;
import com.ximalaya.ting.kid.baseutils.DeviceUtils;
import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.common.AIEngineHelper;
import com.ximalaya.ting.kid.domain.model.track.DownloadBgm;
import com.ximalaya.ting.kid.domain.model.upload.FollowTrack;
import com.ximalaya.ting.kid.domain.model.upload.ScoreInfo;
import com.ximalaya.ting.kid.domain.service.TingService;
import com.ximalaya.ting.kid.fragment.SlideTitleFragment;
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragment;
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragmentCallback;
import com.ximalaya.ting.kid.fragmentui.hintmanager.HintManager;
import com.ximalaya.ting.kid.fragmentui.hintmanager.HintPosition;
import com.ximalaya.ting.kid.permission.OnPermissionRequestCallback;
import com.ximalaya.ting.kid.permission.PermissionManager;
import com.ximalaya.ting.kid.service.record.RecordBgmManager;
import com.ximalaya.ting.kid.service.startup.RecordInitTask;
import com.ximalaya.ting.kid.service.upload.FollowTrackUploader;
import com.ximalaya.ting.kid.util.FileUtils;
import com.ximalaya.ting.kid.util.Navigator;
import com.ximalaya.ting.kid.util.TimeUtils;
import com.ximalaya.ting.kid.widget.VerticalSeekBar;
import com.ximalaya.ting.kid.widget.WaveView;
import com.ximalaya.ting.kid.widget.WrongWordView;
import com.ximalaya.ting.kid.widget.dialog.AbandonRecordDialog;
import com.ximalaya.ting.kid.widget.dialog.AlertDialog2;
import com.ximalaya.ting.kid.widget.dialog.CountDownDialog;
import com.ximalaya.ting.kid.widget.dialog.RecordChangeReciteDialog;
import com.ximalaya.ting.kid.widget.dialog.VoiceTestDialog;
import com.ximalaya.ting.kid.widget.lyric.LrcLine;
import com.ximalaya.ting.kid.widget.lyric.LrcParser;
import com.ximalaya.ting.kid.widget.lyric.LrcView;
import com.ximalaya.ting.kid.widget.lyric.LyricStyle;
import com.ximalaya.ting.kid.widget.lyric.SingleRowParser;
import com.ximalaya.ting.kid.xmplayeradapter.mediaplayer.SimpleAudioPlayer;
import com.ximalaya.ting.kid.xmplayeradapter.mediaplayer.listener.SilentAudioListener;
import com.miroria.pad.tingkid.R;

import java.io.File;
import java.nio.ShortBuffer;
import java.util.List;

/**
 * The fragment is also the recorder's RecordListener and the dialogs' callback, so recorder events
 * and dialog button presses both arrive here and act on the same state fields.
 */
public class ReadRecordFragment extends SlideTitleFragment implements View.OnClickListener, BaseDialogFragmentCallback, RecordListener {

    private static final String TAG = ReadRecordFragment.class.getSimpleName();

    private FollowTrack readTrack;
    private FollowTrack followTrack;

    /**
     * Recording phase as the code sets it: 0 after resetRecordButton (idle), 1 after
     * showRecordingUi (recording), 2 after finishRecording, 3 after onReset (maximum length
     * reached) and 4 once the user confirms leaving in the give-up dialog; onRecordStateClick and
     * onBackPressed branch on it.
     */
    private int recordState = 0;
    /**
     * 1 means reading with the text shown and 2 means recitation; an incoming 3 is turned into 1
     * in onCreate and handleNewIntent, and selectReadType and selectReciteType overwrite it.
     */
    private int recordType;
    /**
     * Read type of the loaded record: 1 allows reading only, 2 recitation only and 3 lets the user
     * switch between them (see updateRecordTypeView).
     */
    private int trackReadType;
    private PowerManager.WakeLock wakeLock;
    private CountDownDialog countDownDialog;
    private AbandonRecordDialog exitDialog;
    private VoiceTestDialog voiceTestDialog;
    private PcmResample resampler;
    private RadioGroup reciteTypeGroup;
    private LinearLayout hintGroup;
    /**
     * Recitation hint mode: 0 no hint, 1 first-character hint, 2 hint on alternate sentences; set
     * by the three radio handlers and sent with the upload as the practice type.
     */
    private int hintType = 0;
    private HintManager hintManager;
    private RecordBgmManager bgmManager;
    private SimpleAudioPlayer audioPlayer;
    private RecordBgmPopupWindow bgmPopupWindow;
    /**
     * Screen-space bounds of the volume panel and its toggle button, computed once by
     * computeTouchAreas and then reused for every touch check.
     */
    private Rect volumeLayoutRect;
    private Rect volumeButtonRect;
    /**
     * Position of the last ACTION_DOWN, kept so ACTION_UP can decide whether the gesture started
     * outside the volume controls.
     */
    private float toucdwnx;
    private float toucdwny;
    /**
     * Time of the last "auto finish soon" toast, used to show it at most once every 2000 ms.
     */
    private long lastAutoFinishTime;
    private AlertDialog2 mobileDownloadDialog;
    private RecordChangeReciteDialog hintTypeDialog;

    private LrcView lrcView;
    private TextView timeText;
    private ImageView rankImage;
    private TextView stateText;
    private LinearLayout chooseBgLayout;
    private TextView bgNameText;
    private ImageView bgPlayImage;
    private WaveView leftWave;
    private WaveView rightWave;
    private ImageView volumeImage;
    private LinearLayout volumeLayout;
    private VerticalSeekBar volumeSeekBar;
    private TextView startRecordText;
    private TextView readTypeText;
    private TextView reciteTypeText;
    private LinearLayout recordTypeGroup;
    private LinearLayout groupLayout;
    private ImageView topHintImage;
    private ImageView secondHintImage;
    private RadioButton noHintRadio;
    private RadioButton firstHintRadio;
    private RadioButton interleaveHintRadio;
    private TextView changeBgmText;

    /**
     * Posted after the record loads, so the type switch, the background-music hint and the content
     * are all set up on the UI thread after readTrack and the lyrics are in place.
     */
    private Runnable onReadyRunnable = new Runnable() {
        @Override
        public void run() {
            updateRecordTypeView();
            showBgmHint();
            showContent();
        }
    };

    /**
     * Must run before bindListeners and before any use of the view fields; it reads followTrack,
     * so the fragment needs its argument by this point.
     */
    private void bindViews(View root) {
        lrcView = root.findViewById(R.id.view_record);
        timeText = root.findViewById(R.id.tv_record_time);
        stateText = root.findViewById(R.id.tv_record_state);
        chooseBgLayout = root.findViewById(R.id.fl_choose_bg);
        bgPlayImage = root.findViewById(R.id.img_bg_play);
        leftWave = root.findViewById(R.id.view_wave_left);
        leftWave.setOrientation(1);
        rightWave = root.findViewById(R.id.view_wave_right);
        volumeImage = root.findViewById(R.id.img_bg_volume);
        volumeLayout = root.findViewById(R.id.ll_bg_volume);
        volumeSeekBar = root.findViewById(R.id.seek_bar_volume);
        startRecordText = root.findViewById(R.id.tv_start_record);
        readTypeText = root.findViewById(R.id.tv_read_type);
        reciteTypeText = root.findViewById(R.id.tv_recite_type);
        recordTypeGroup = root.findViewById(R.id.ll_record_type_group);
        groupLayout = root.findViewById(R.id.ll_group);
        reciteTypeGroup = root.findViewById(R.id.rg_recite_type);
        hintGroup = root.findViewById(R.id.ll_hint_gp);
        topHintImage = root.findViewById(R.id.img_hint_top);
        secondHintImage = root.findViewById(R.id.img_hint_second);
        noHintRadio = root.findViewById(R.id.rb_no_hint);
        firstHintRadio = root.findViewById(R.id.rb_hint_only_first);
        interleaveHintRadio = root.findViewById(R.id.rb_hint_interleave);
        changeBgmText = root.findViewById(R.id.tvChangeBgm);
        bgNameText = root.findViewById(R.id.tv_bg_name);
        rankImage = root.findViewById(R.id.iv_read_rank);
        applyLrcStyle();
        if (!followTrack.getFromAlbumRecord()) {
            rankImage.setVisibility(View.INVISIBLE);//非专辑下的录制隐藏排行入口
        }
        // The background-music chooser is hidden entirely on devices where DeviceUtils says so;
        // resetRecordButton applies the same rule again.
        findChild(R.id.fl_choose_bg).setVisibility(DeviceUtils.isBgmChooserHidden() ? View.GONE : View.VISIBLE);
    }

    //设置歌词控件的颜色、间距和字号
    private void applyLrcStyle() {
        // Without a context the colours and sizes cannot be resolved, so the view keeps its
        // default style.
        Context context = getContext();
        if (context == null) {
            return;
        }
        LyricStyle style = lrcView.getLrcSetting();
        style.setDimColor(ContextCompat.getColor(context, R.color.gray_white));
        style.setHighlightColor(ContextCompat.getColor(context, R.color.text_highlight));
        style.setSeekingColor(ContextCompat.getColor(context, R.color.gray_white));
        style.setBackgroundColor(ContextCompat.getColor(context, R.color.bg_progress));
        style.setTextColor(ContextCompat.getColor(context, R.color.bg_progress));
        style.setIndicatorColor(ContextCompat.getColor(context, R.color.bg_progress));
        style.setPaddingTop(ScreenUtils.dpToPx(context, 36.0f));
        style.setPaddingBottom(ScreenUtils.dpToPx(context, 12.0f));
        style.setTextSize(ScreenUtils.spToPx(context, 18.0f));
        style.setHintTextSize(ScreenUtils.spToPx(context, 18.0f));
        style.setLineSpacing(ScreenUtils.dpToPx(context, 22.0f));
        style.setHighlightTextSize(ScreenUtils.spToPx(context, 14.0f));
        style.setSeekingTextSize(ScreenUtils.spToPx(context, 22.0f));
        style.setActiveTextSize(ScreenUtils.spToPx(context, 18.0f));
        lrcView.refreshPaints();
    }

    /**
     * Does nothing until onRetry has stored readTrack; the passage text is split into lines with a
     * single-row parser, and title and author go to the lyric view header.
     */
    private void loadLrcData() {
        if (readTrack == null) {
            return;
        }
        String lrcString = readTrack.getReadText();
        List<LrcLine> lines = new LrcParser().parse(lrcString, new SingleRowParser());
        lrcView.setLrcData(lines, readTrack.getReadTitle(), readTrack.getAuthor());
    }

    /**
     * Created once and reused for every later take; it converts the recorder's mono stream at
     * Constants.sample_rate_in_Hz to mono 16000 Hz for the evaluation engine. It must exist before
     * the microphone starts, because feedAudioBuffer calls it on every buffer.
     */
    private void initResampler() {
        if (null == resampler) {
            resampler = new PcmResample();
            int srcSampleRate = Constants.sample_rate_in_Hz;
            int srcChannel = Constants.nb_channels_single;
            int destSampleRate = 16000;
            int destChannel = Constants.nb_channels_single;
            resampler.Init(srcSampleRate, destSampleRate, srcChannel, destChannel);
        }
    }

    /**
     * Type 1 hides the whole type and hint area and forces reading. Type 2 shows only the
     * recitation hints and forces recitation. Type 3 shows the switch and keeps whichever
     * recordType is already set; any other value changes nothing.
     */
    private void updateRecordTypeView() {
        switch (trackReadType) {
            case 1:
                groupLayout.setVisibility(View.GONE);
                selectReadType();
                break;
            case 2:
                groupLayout.setVisibility(View.VISIBLE);
                recordTypeGroup.setVisibility(View.GONE);
                selectReciteType();
                break;
            case 3:
                groupLayout.setVisibility(View.VISIBLE);
                recordTypeGroup.setVisibility(View.VISIBLE);
                if (recordType == 2) {
                    selectReciteType();
                } else {
                    selectReadType();
                }
                break;
        }
    }

    /**
     * Puts the controls back to the idle layout and sets recordState to 0, which re-enables a
     * plain back press; the type switch is shown again only for tracks that allow both types,
     * because showRecordingUi hid it.
     */
    private void resetRecordButton() {
        Drawable drawable = getResources().getDrawable(R.drawable.btn_micro_recording);
        // The height comes from getMinimumHeight, and the bounds are needed because
        // setCompoundDrawables, unlike the intrinsic-bounds variant, draws nothing without them.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getMinimumHeight());
        startRecordText.setCompoundDrawables(drawable, null, null, null);
        startRecordText.setText(getString(R.string.start_record));
        startRecordText.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_bg_start_recording));
        startRecordText.setVisibility(View.VISIBLE);
        volumeImage.setVisibility(View.GONE);
        chooseBgLayout.setVisibility(DeviceUtils.isBgmChooserHidden() ? View.GONE : View.VISIBLE);
        if (followTrack.getFromAlbumRecord()) {//专辑中的录制才显示排行入口
            rankImage.setVisibility(View.VISIBLE);
        }
        timeText.setText("");
        recordState = 0;
        setTitleText(getString(R.string.title_record));
        if (trackReadType == 3) {
            recordTypeGroup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each rect takes the view's drawing size and shifts it to the view's on-screen position, for
     * example a size of 40x200 at screen location (600, 300) gives (600, 300, 640, 500). Both are
     * cached, so layout changes after the first call are not picked up.
     */
    private void computeTouchAreas() {
        if (volumeLayoutRect == null) {
            volumeLayoutRect = new Rect();
            int[] location = new int[2];
            volumeLayout.getDrawingRect(volumeLayoutRect);
            volumeLayout.getLocationOnScreen(location);
            volumeLayoutRect.left = location[0];
            volumeLayoutRect.top = location[1];
            volumeLayoutRect.right += location[0];
            volumeLayoutRect.bottom += location[1];
        }
        if (volumeButtonRect == null) {
            volumeButtonRect = new Rect();
            int[] location = new int[2];
            volumeImage.getDrawingRect(volumeButtonRect);
            volumeImage.getLocationOnScreen(location);
            volumeButtonRect.left = location[0];
            volumeButtonRect.top = location[1];
            volumeButtonRect.right += location[0];
            volumeButtonRect.bottom += location[1];
        }
    }

    @Override
    protected boolean isSwipeEnabled() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_record;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_app_base_read;
    }

    @Override
    protected int getTitleRes() {
        return R.string.title_record;
    }

    @Override
    protected boolean usesHintLayout() {
        return true;
    }

    @Override
    protected boolean isDividerVisible() {
        return false;
    }

    /**
     * Extra "action.recordFromResult" selects the action: 1 discards the take to record again, 2
     * uploads the current readTrack, and anything else treats the intent as a new track, resetting
     * the volume to 50 and reloading the record.
     */
    @Override
    public boolean handleNewIntent(Intent intent) {
        if (super.handleNewIntent(intent)) {
            switch (intent.getIntExtra("action.recordFromResult", 0)) {
                case 1:
                    initState();
                    break;
                case 2:
                    fillTrackBeforeUpload();
                    uploadTrack(readTrack);
                    break;
                default:
                    followTrack = ((FollowTrack) intent.getSerializableExtra("arg.follow_track"));
                    recordType = intent.getIntExtra("arg.recordType", 1);
                    if (recordType == 3) {
                        recordType = 1;
                    }
                    volumeSeekBar.setProgress(50);
                    initState();
                    onRetry();
                    break;
            }
            return true;
        }
        return false;
    }

    /**
     * On success the returned record is turned into a new upload: its own id moves to
     * readRecordId, recordId is cleared to 0 and the related track id points at followTrack.
     * readTrack is assigned before the context check, so it is kept even if the view is already
     * detached.
     */
    @Override
    protected void onRetry() {
        getContentService().queryReadRecord(
                followTrack.getSetId(),
                followTrack.getRecordId(),
                followTrack.getFromAlbumRecord(),
                new TingService.CallbackAdapter<FollowTrack>() {
                    @Override
                    protected void handleError(Throwable t) {
                        showNetworkError();
                    }

                    @Override
                    protected void handleSuccess(FollowTrack readRecord) {
                        readRecord.setReadRecordId(readRecord.getRecordId());
                        readRecord.setRecordId(0L);
                        readRecord.setRelatedTrackId(followTrack.getRecordId());
                        trackReadType = readRecord.getReadType();
                        readTrack = readRecord;
                        Context context = getContext();
                        if (context == null) {
                            return;
                        }
                        // The background list is loaded synchronously before onReadyRunnable is
                        // posted, so showBgmHint and the chooser see the list when they run.
                        bgmManager.loadBgmListSync();
                        loadLrcData();
                        postTask(onReadyRunnable);
                    }
                }
        );
    }

    /**
     * Only a granted permission continues toward recording; any preview of the background track is
     * stopped first so it is not heard during the countdown.
     */
    private void onPermissionResult(boolean granted, List grantedList, List deniedList) {
        if (granted) {
            pauseBgmPlayback();
            showCountDown();
        } else {
            showToastFromRes(R.string.permission_deny_perm_record);
        }
    }

    /**
     * Uses the read record id once the record has loaded, and otherwise falls back to the follow
     * track's record id.
     */
    @Override
    public Event.Page getCurPage2() {
        if (readTrack != null) {
            return new Event.Page().setPage("record").setPageId(readTrack.getReadRecordId());
        }
        return new Event.Page().setPage("record").setPageId(followTrack.getRecordId());
    }

    /**
     * The three radio handlers each store their hint type and report the change, but reporting
     * happens only once readTrack has loaded.
     */
    private void onNoHintChecked(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            hintType = 0;
            if (readTrack != null) {
                TraceReporter.report(TraceEventId.READ_RECORD_PRACTICE_TYPE, getPracticeTypeName());
                sendClickEvent(new Event.Item().setModule("record-process").setItem("changeTips").setItemId(getPracticeTypeName()));
            }
        }
    }

    private void onFirstHintChecked(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            hintType = 1;
            if (readTrack != null) {
                TraceReporter.report(TraceEventId.READ_RECORD_PRACTICE_TYPE, getPracticeTypeName());
                sendClickEvent(new Event.Item().setModule("record-process").setItem("changeTips")
                        .setItemId(getPracticeTypeName()));
            }
        }
    }

    private void onInterleaveHintChecked(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            hintType = 2;
            if (readTrack != null) {
                TraceReporter.report(TraceEventId.READ_RECORD_PRACTICE_TYPE, getPracticeTypeName());
                sendClickEvent(new Event.Item().setModule("record-process").setItem("changeTips").setItemId(getPracticeTypeName()));
            }
        }
    }

    private View.OnClickListener hintClickListener = v -> onHintImageClick(v);

    /**
     * Each hint image's tag holds the hint type it switches to (set in showRecordingUi), so the
     * dialog is opened for that target type.
     */
    private void onHintImageClick(View v) {
        int hintFlagTag = (int) v.getTag();
        showHintTypeDialog(hintFlagTag);
    }

    /**
     * The value from the recorder is passed on as elapsed milliseconds, and the time label is
     * updated on the UI thread through postTask.
     */
    @Override
    public void onVolume(int amplitude) {
        postTask(() -> onRecordTimeChanged(amplitude));
    }

    @Override
    public void onErrorCode(int what, String extra) {
    }

    @Override
    public void onPause2() {
    }

    @Override
    public void onRecordStart() {
    }

    @Override
    public void onRecordStop() {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void onConfig(VoiceBeautify voiceBeautify) {
    }

    @Override
    public void onStatus(int status) {
    }

    @Override
    public void onProgress(int progress) {
    }

    @Override
    public void onFileSaved(String fileFullPath) {
    }

    @Override
    public void onFileError(String fileFullPath) {
    }

    @Override
    public void onStatusChanged(VoiceEffect voiceEffect) {
    }

    /**
     * Called when the recorder reaches its maximum length. A take still in progress is finished
     * first, then recordState 3 makes later start taps only repeat the toast.
     */
    @Override
    public void onReset() {
        if (recordState == 1) {
            finishRecording();
        }
        recordState = 3;
        showToastFromRes(R.string.max_record_arrive);
    }

    /**
     * A null track means no background music is selected: the label reads "无配乐" and the play
     * button is disabled. Otherwise the button is enabled in its ready-to-play state.
     */
    private void onBgmSelected(DownloadBgm bgmTrack) {
        if (getContext() == null) {
            return;
        }
        if (bgmTrack == null) {
            bgNameText.setText("无配乐");
            bgPlayImage.setEnabled(false);
        } else {
            bgNameText.setText(bgmTrack.getTitle());
            bgPlayImage.setEnabled(true);
            bgPlayImage.setSelected(true);
        }
    }

    /**
     * Tapping anywhere outside the open volume panel and its toggle closes the panel; the decision
     * uses the point where the touch went down, and the event is always passed on to the
     * superclass.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                toucdwnx = ev.getX();
                toucdwny = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (volumeLayout.getVisibility() == View.VISIBLE) {
                    computeTouchAreas();
                    if (!volumeLayoutRect.contains((int) toucdwnx, (int) toucdwny)
                            && !volumeButtonRect.contains((int) toucdwnx, (int) toucdwny)) {
                        volumeLayout.setVisibility(View.GONE);

                    }
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
    private DataListener bufferListener = buf -> feedAudioBuffer(buf);

    /**
     * The output buffer has the same length as the input, and only the count returned by Resample
     * is converted to bytes and fed to the engine; a count of zero or below feeds nothing.
     */
    private void feedAudioBuffer(ShortBuffer buffer) {
        short[] buf = buffer.array();
        short[] dest = new short[buf.length];
        int resample_bytes = resampler.Resample(buf, buf.length, dest, dest.length);
        Logger2.debug(TAG, "resample length:" + resample_bytes);
        if (resample_bytes > 0) {
            byte[] bytes = FileUtils.shortsToBytes(dest, resample_bytes);
            AIEngineHelper.getInstance().engineFeed(bytes, bytes.length);
        }
    }

    /**
     * Recording is capped at 300 seconds. At 295000 to 295999 ms, leftSeconds is 5 and a warning
     * toast is shown, throttled to once per 2000 ms because many callbacks fall in that second. At
     * 300 whole seconds, while still recording, the take is finished automatically.
     */
    private void onRecordTimeChanged(int millisSeconds) {
        timeText.setText(TimeUtils.formatTime(millisSeconds / 1000));
        int leftSeconds = 300 - (millisSeconds / 1000); //剩下秒数
        if (leftSeconds == 5) { //剩余5秒
            if (lastAutoFinishTime == 0 || System.currentTimeMillis() - lastAutoFinishTime > 2000) {
                showToastFromRes(R.string.record_auto_finish);
                lastAutoFinishTime = System.currentTimeMillis();
            }
        } else if (millisSeconds / 1000 == 300 && recordState == 1) {
            finishRecording();
        }
    }

    /**
     * While interaction is disabled (between the start sound and recording start) back is
     * swallowed. In the idle state it acts normally; in every other state it opens the give-up
     * dialog unless the fragment is already being removed.
     */
    @Override
    public boolean onBackPressed() {
        if (!interactive) {
            return true;
        }
        if (recordState == 0) {
            return super.onBackPressed();
        }
        if (!isRemoving()) {
            showGiveUpDialog();
        }
        return true;
    }

    /**
     * Cleared by playStartOrStopSound(true) and set again by startRecordingRunnable and initState;
     * onBackPressed reads it.
     */
    private boolean interactive = true;

    @Override
    public void onDialogClick(BaseDialogFragment dialog, int which) {
        // The negative button on the give-up dialog leaves the screen. The record path is read
        // while the recorder instance is still in place, then the recorder is released and the
        // file deleted before popping back.
        if (dialog == exitDialog) {
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                sendClickEvent(new Event.Item().setModule("give-up").setItem("leave"));
                recordState = 4;
                String path = getRecordPath();
                releaseRecorder();
                deleteFile(path);
                popBack2();
            } else {
                sendClickEvent(new Event.Item().setModule("give-up").setItem("stay"));
            }
        } else if (dialog == hintTypeDialog) {
            // Confirming a new hint type checks the matching radio, which also updates hintType
            // and reports it. The current take is then discarded through initState and a new
            // countdown starts, so a take never mixes hint modes.
            dismissDialog(2005);
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // 确定切换提示背诵，重新开始录音
                switch (hintTypeDialog.getHintType()) {
                    case 0:
                        noHintRadio.setChecked(true);
                        break;
                    case 1:
                        firstHintRadio.setChecked(true);
                        break;
                    case 2:
                        interleaveHintRadio.setChecked(true);
                        break;
                }
                if (wakeLock != null && wakeLock.isHeld()) {
                    wakeLock.release();
                }
                initState();
                showCountDown();
            }
        } else if (dialog == mobileDownloadDialog) {
            // The positive button is "allow this time", so redownloadBgm receives true only for
            // the "allow always" choice.
            if (bgmPopupWindow != null) {
                bgmPopupWindow.redownloadBgm(which != DialogInterface.BUTTON_POSITIVE);
            }
        }
    }

    /**
     * Posted 3000 ms after the background-music hint appears, so the hint manager can refresh and
     * take the hint off the screen.
     */
    private Runnable dismissHintRunnable = new Runnable() {
        @Override
        public void run() {
            hintManager.refresh();
        }
    };

    @Override
    public void onDialogDismiss(BaseDialogFragment dialog) {
    }

    @Override
    public void onDialogCancel(BaseDialogFragment dialog) {
    }

    /**
     * The countdown restarts every time its dialog appears. The voice test dialog shows its
     * loading state on a first show, but after a pause it only clears the paused flag, so a result
     * already on screen stays visible.
     */
    @Override
    public void onDialogShow(BaseDialogFragment dialog) {
        if (dialog == countDownDialog) {
            countDownDialog.restartCountdown();
        }
        if (dialog == voiceTestDialog) {
            if (voiceTestDialog.isPaused()) {
                voiceTestDialog.setPaused(false);
            } else {
                voiceTestDialog.showLoadingState();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_start_record:
            case R.id.tv_record_state:
                // The start button and the state text share one handler, and the current
                // recordState decides whether a tap starts or finishes a take.
                onRecordStateClick(recordState);
                break;
            case R.id.iv_read_rank:
                if (followTrack != null) {
                    TraceEventId traceEvent = TraceEventId.READ_RECORD_RANK;
                    TraceParams traceParams = new TraceParams();
                    traceParams.putLong("id", followTrack.getRecordId());
                    traceParams.putString("title", followTrack.getTitle());
                    TraceReporter.report(traceEvent, null, traceParams.toPairArray());
                    Navigator.openReadPreview(this, followTrack.getSetId(), followTrack.getRecordId(), followTrack.getFromAlbumRecord());
                }
                break;
            // The play button's selected state means ready to play: selected starts the preview,
            // and unselected means a preview is playing, so the tap stops it.
            case R.id.img_bg_play:
                if (bgPlayImage.isSelected()) {
                    if (getContext() != null) {
                        playBgmPreview();
                    }
                } else {
                    pauseBgmPlayback();
                }
                break;
            case R.id.tv_read_type:
                TraceEventId traceEvent2 = TraceEventId.READ_RECORD_TYPE;
                TraceParams readTraceParams = new TraceParams();
                readTraceParams.putLong("id", followTrack.getRecordId());
                readTraceParams.putString("title", followTrack.getTitle());
                TraceReporter.report(traceEvent2, "朗读", readTraceParams.toPairArray());
                selectReadType();
                break;
            case R.id.tv_recite_type:
                TraceEventId traceEvent3 = TraceEventId.READ_RECORD_TYPE;
                TraceParams reciteTraceParams = new TraceParams();
                reciteTraceParams.putLong("id", followTrack.getRecordId());
                reciteTraceParams.putString("title", followTrack.getTitle());
                TraceReporter.report(traceEvent3, "背诵", reciteTraceParams.toPairArray());
                selectReciteType();
                break;
            case R.id.img_bg_volume:
                if (volumeLayout.getVisibility() == View.GONE) {
                    volumeLayout.setVisibility(View.VISIBLE);
                } else {
                    volumeLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.fl_choose_bg:
                showBgmPopup();
                break;
            default:
                break;
        }
    }

    /**
     * Arguments are read here because bindViews and onRetry use followTrack. The wake lock is only
     * created now and is acquired when recording starts.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            followTrack = ((FollowTrack) getArguments().getSerializable("arg.follow_track"));
            recordType = getArguments().getInt("arg.recordType", 1);
            if (recordType == 3) {
                recordType = 1;
            }
        }
        PowerManager powerManager = null;
        if (getContext() != null) {
            powerManager = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
        }
        if (powerManager != null) {
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, getContext().getPackageName() + ".cn");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    /**
     * Clears every posted task on the shared handler, so no delayed start, hint dismissal or
     * result handling runs against a destroyed view; the evaluation engine is released only for
     * tracks that use scoring.
     */
    @Override
    public void onDestroyView() {
        lrcView.cancelPendingAnimations();
        if (bgmManager != null) {
            bgmManager.release();
        }
        if (audioPlayer != null) {
            audioPlayer.release();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (bgmPopupWindow != null) {
            bgmPopupWindow.destroy();
        }
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        exitDialog = null;
        countDownDialog = null;
        voiceTestDialog = null;
        if (readTrack != null && !readTrack.isSkipVoiceTest()) {
            AIEngineHelper.getInstance().engineRelease();
        }
        releaseRecorder();
        super.onDestroyView();
    }

    /**
     * Set in onStop and cleared in onResume and initState. While it is true, finishRecording and
     * showResult keep the take but do not leave the screen.
     */
    private boolean paused = false;

    @Override
    public void onResumeView() {
        super.onResumeView();
        TraceReporter.reportTraceEventCode(TraceEvent.PAGE_READ_RECORD);
    }

    @Override
    public void onPauseView() {
        super.onPauseView();
        TraceReporter.reportTraceEvent(TraceEvent.PAGE_READ_RECORD);
    }

    /**
     * Going to the background stops any background preview or start sound and drops the countdown
     * dialog. A take in progress is finished; with paused set, only the start button is shown and
     * no navigation happens.
     */
    @Override
    public void onStop() {
        super.onStop();
        paused = true;
        // An unselected play button means the preview is playing; otherwise the player may be
        // playing the start or stop sound, which is stopped directly.
        if (!bgPlayImage.isSelected()) {
            pauseBgmPlayback();
        } else if (audioPlayer.isPlaying()) {
            audioPlayer.stop();
        }
        if (countDownDialog != null && countDownDialog.isAdded()) {
            dismissDialog(2003);
        }
        if (recordState == 1) {
            finishRecording();
        }
    }

    private RecordBgmManager.BgmSelectListener bgmSelectListener = bgmTrack -> onBgmSelected(bgmTrack);

    /**
     * Creates the player and background manager that many later methods use without null checks,
     * and takes music audio focus with no focus-change listener.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        bindListeners();
        Context context = getContext();
        if (context != null) {
            audioPlayer = new SimpleAudioPlayer(context);
            bgmManager = new RecordBgmManager(context, handler);
            bgmManager.setBgmSelectListener(bgmSelectListener);
            AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            manager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    private void bindListeners() {
        rankImage.setOnClickListener(new ClickListenerDelegate(this));
        bgPlayImage.setOnClickListener(new ClickListenerDelegate(this));
        stateText.setOnClickListener(new ClickListenerDelegate(this));
        startRecordText.setOnClickListener(new ClickListenerDelegate(this));
        volumeImage.setOnClickListener(new ClickListenerDelegate(this));
        readTypeText.setOnClickListener(new ClickListenerDelegate(this));
        reciteTypeText.setOnClickListener(new ClickListenerDelegate(this));
        chooseBgLayout.setOnClickListener(new ClickListenerDelegate(this));
        volumeSeekBar.setOnSeekBarChangeListener(volumeChangeListener);
        noHintRadio.setOnCheckedChangeListener((buttonView, isChecked) -> onNoHintChecked(buttonView, isChecked));
        firstHintRadio.setOnCheckedChangeListener((buttonView, isChecked) -> onFirstHintChecked(buttonView, isChecked));
        interleaveHintRadio.setOnCheckedChangeListener((buttonView, isChecked) -> onInterleaveHintChecked(buttonView, isChecked));
        topHintImage.setOnClickListener(hintClickListener);
        secondHintImage.setOnClickListener(hintClickListener);
    }

    /**
     * The body runs only while playbackIdle is false, then sets it to true, so a reset happens
     * once per such period; in state 2 it also plays the stop sound.
     */
    @Override
    public void onPrepare() {
        if (!playbackIdle) {
            leftWave.reset();
            rightWave.reset();
            if (recordState == 2) {
                playStartOrStopSound(false);
            }
            playbackIdle = true;
        }
    }

    /**
     * The same recorder value feeds both wave views, so the two sides move together.
     */
    @Override
    public void onRecordInfo(ValueHolder valueHolder) {
        leftWave.addValue(valueHolder.getValue());
        rightWave.addValue(valueHolder.getValue());
    }

    /**
     * State 0 reports the start and asks for the microphone permission. States 1 and 2 both finish
     * the take (only 1 reports a pause). State 3 only repeats the maximum-length toast.
     */
    private void onRecordStateClick(int recordState) {
        switch (recordState) {
            case 0:
                TraceEventId traceEvent2 = TraceEventId.READ_RECORD;
                TraceParams traceParams = new TraceParams();
                traceParams.putString("title", followTrack.getTitle());
                traceParams.putLong("id", followTrack.getRecordId());
                TraceReporter.report(traceEvent2, "start", traceParams.toPairArray());
                sendClickEvent(new Event.Item().setModule("record-process").setItem("start").setItemId(getPracticeTypeName()));
                requestRecordPermission();
                break;
            case 1:
                TraceEventId traceEvent = TraceEventId.READ_RECORD;
                TraceParams traceParams2 = new TraceParams();
                traceParams2.putString("title", followTrack.getTitle());
                traceParams2.putLong("id", followTrack.getRecordId());
                TraceReporter.report(traceEvent, "pause", traceParams2.toPairArray());
                sendClickEvent(new Event.Item().setModule("record-process").setItem("pause"));
                finishRecording();
                break;
            case 2:
                finishRecording();
                break;
            case 3:
                showToastFromRes(R.string.max_record_arrive);
                break;
        }
    }

    /**
     * Maps the 0 to 100 seek bar to a 0.0 to 1.0 background volume, for example 50 gives 0.5f;
     * getRecorder applies the current progress again when it creates a recorder.
     */
    private SeekBar.OnSeekBarChangeListener volumeChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (XmRecorder.getInstance() != null) {
                XmRecorder.getInstance().setBgmVolume(seekBar.getProgress() / 100.0f);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Switches the screen into recording layout and sets recordState to 1. Reading mode always
     * auto-scrolls the text, while the recitation modes auto-scroll only when the lyric view can
     * scroll.
     */
    private void showRecordingUi() {
        if (recordType == 1) {
            lrcView.startAutoScroll();
            setTitleText(getString(R.string.read_recording));
            hintGroup.setVisibility(View.GONE);
        } else {
            // 标签记录点击后要切换到的提示类型
            switch (hintType) {
                // In recitation the two hint images offer the two hint types other than the
                // current one, stored as view tags for onHintImageClick; the style flags 8, 16 and
                // 32 go with hint types 0, 1 and 2, and initState clears them together as 56.
                case 0:
                    topHintImage.setTag(1);
                    topHintImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.btn_recite_hint_first));
                    secondHintImage.setTag(2);
                    secondHintImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.btn_recite_hint_interleave));
                    lrcView.setStyleFlags(8);
                    break;

                case 1:
                    topHintImage.setTag(0);
                    topHintImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.btn_recite_no_hint));
                    secondHintImage.setTag(2);
                    secondHintImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.btn_recite_hint_interleave));
                    lrcView.setStyleFlags(16);
                    if (lrcView.canScroll()) {
                        lrcView.startAutoScroll();
                    }
                    break;

                case 2:
                    topHintImage.setTag(0);
                    topHintImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.btn_recite_no_hint));
                    secondHintImage.setTag(1);
                    secondHintImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.btn_recite_hint_first));
                    lrcView.setStyleFlags(32);
                    if (lrcView.canScroll()) {
                        lrcView.startAutoScroll();
                    }
                    break;

                default:
                    break;
            }
            hintGroup.setVisibility(View.VISIBLE);
            setTitleText(getString(R.string.recite_recording));
        }
        startRecordText.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_finish_recording_bg));
        startRecordText.setCompoundDrawables(null, null, null, null);
        startRecordText.setText(getString(R.string.finish_record));
        startRecordText.setVisibility(View.GONE);
        Drawable drawable = getResources().getDrawable(R.drawable.btn_tape_audition_finish);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getMinimumHeight());
        stateText.setCompoundDrawables(null, drawable, null, null);
        stateText.setText(getString(R.string.finish_record));
        stateText.setVisibility(View.VISIBLE);
        rightWave.setVisibility(View.VISIBLE);
        leftWave.setVisibility(View.VISIBLE);
        groupLayout.setVisibility(View.GONE);
        recordTypeGroup.setVisibility(View.GONE);
        chooseBgLayout.setVisibility(View.GONE);
        rankImage.setVisibility(View.INVISIBLE);
        if (hintManager != null) {
            hintManager.setHintsVisibility(View.GONE);
        }
        // The volume toggle is offered only while a background track is selected, because the
        // slider controls only that track.
        if(bgmManager.hasCurrentBgm()){//有无配乐
            volumeImage.setVisibility(View.VISIBLE);
        }else{
            volumeImage.setVisibility(View.GONE);
        }
        recordState = 1;
    }

    /**
     * Stops and releases the singleton if one exists; whether getInstance returns null afterwards
     * decides whether getRecorder builds a fresh recorder next time.
     */
    private void releaseRecorder() {
        XmRecorder xmRecorder = XmRecorder.getInstance();
        if (xmRecorder != null) {
            xmRecorder.stopRecord();
            xmRecorder.release();
        }
    }

    private void deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Discards the current take and returns to the idle screen: the record path is read before the
     * recorder is released so the file can still be deleted afterwards. The engine is released
     * unless the loaded track skips the voice test, and the text scrolls back to its first line.
     */
    private void initState() {
        stateText.setVisibility(View.GONE);
        leftWave.setVisibility(View.GONE);
        rightWave.setVisibility(View.GONE);
        hintGroup.setVisibility(View.GONE);
        paused = false;
        interactive = true;
        playbackIdle = true;
        String resultPath = getRecordPath();
        getRecorder().stopBgMusic();
        releaseRecorder();
        if (readTrack == null || !readTrack.isSkipVoiceTest()) {
            AIEngineHelper.getInstance().engineRelease();
        }
        rankImage.setVisibility(followTrack.getFromAlbumRecord() ? View.VISIBLE : View.INVISIBLE);

        lrcView.clearStyleFlags(56);
        lrcView.scrollToRow(0);
        deleteFile(resultPath);
        // The discarded take's score goes with it, so the next take is evaluated afresh.
        if (readTrack != null) {
            readTrack.setScoreInfo(null);
        }

        resetRecordButton();
        updateRecordTypeView();
    }

    /**
     * Switching off clicks on the state text and play button, together with the interactive flag
     * used by onBackPressed, keeps the user from acting while the start sound plays.
     */
    private void setInteractive(boolean interactive) {
        stateText.setClickable(interactive);
        bgPlayImage.setClickable(interactive);
        this.interactive = interactive;
    }

    /**
     * Reuses a single dialog instance and does not show it again while it is already added.
     */
    private void showGiveUpDialog() {
        if (exitDialog == null) {
            exitDialog = new AbandonRecordDialog();
        }
        if (!exitDialog.isAdded()) {
            showDialog2(exitDialog, 2002);
        }
    }

    /**
     * Shown only until the config flag "tips_use_bg_in_record" is stored, which happens the first
     * time the hint is displayed, so the hint appears once per install of that config.
     */
    private void showBgmHint() {
        if (getConfigService().getBoolean("tips_use_bg_in_record")) {
            return;
        }
        if (hintManager == null) {
            HintPosition.Builder builder = new HintPosition.Builder();
            builder.setAlign(4, 1);
            builder.setXOffset(13);
            builder.setYOffset(-3);
            HintPosition position = builder.build();
            HintManager manager = HintManager.create(activity);
            manager.addHighlight(changeBgmText, R.layout.view_hint_no_music, position);
            manager.setHintCallback(new HintManager.IHintCallback() {
                @Override
                public void hasShow(int index, Object id) {
                    getConfigService().putBoolean("tips_use_bg_in_record", true);
                    postTaskDelayed(dismissHintRunnable, 3000L);
                }

                @Override
                public boolean isShow(int index, Object id) {
                    // Asked at the first layout, before showContent's posted task shows the content: isShown is false there.
                    return chooseBgLayout.getVisibility() == View.VISIBLE;
                }
            });
            manager.setAnchor(getContentView());
            hintManager = manager;
        }
        hintManager.show();
    }

    /**
     * Built on first use with the shared player and background manager. A playing preview is
     * stopped before the picker opens, and the mobile-data dialog is shown when the picker asks
     * for it.
     */
    private void showBgmPopup() {
        if (bgmPopupWindow == null) {
            bgmPopupWindow = new RecordBgmPopupWindow(activity, audioPlayer, bgmManager);
            bgmPopupWindow.setListener(() -> showMobileDownloadDialog());
        }
        if (!bgPlayImage.isSelected()) {
            pauseBgmPlayback();
        }
        bgmPopupWindow.showAtBottom();
    }

    /**
     * One dialog instance is reused; its hint type is set to the tapped image's target before each
     * show.
     */
    private void showHintTypeDialog(int flagTag) {
        if (hintTypeDialog == null) {
            hintTypeDialog = new RecordChangeReciteDialog();
        }
        hintTypeDialog.setHintType(flagTag);
        showDialog2(hintTypeDialog, 2005);
    }

    /**
     * The finish listener is attached once when the dialog is created, and a dialog already on
     * screen is not added a second time.
     */
    private void showCountDown() {
        if (countDownDialog == null) {
            countDownDialog = new CountDownDialog();
            countDownDialog.setCountdownListener(() -> onCountDownFinished());
        }
        if (!countDownDialog.isAdded()) {
            showDialog2(countDownDialog, 2003);
        }
    }

    /**
     * After the countdown the start sound plays; its completion listener then posts the actual
     * recording start.
     */
    private void onCountDownFinished() {
        dismissDialog(2003);
        playStartOrStopSound(true);
        lrcView.scrollToRow(0);
    }

    /**
     * Built once and not cancelable, so the user must choose one of the two buttons, which
     * onDialogClick forwards to the background picker.
     */
    private void showMobileDownloadDialog() {
        if (mobileDownloadDialog == null) {
            AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder();
            builder.setMessage(R.string.tips_mobile_download_auth);
            builder.setNegativeButton(R.string.lbl_allow_always);
            builder.setPositiveButton(R.string.lbl_allow_this_time);
            builder.setCancelable(false);
            mobileDownloadDialog = builder.build();
        }
        showDialog2(mobileDownloadDialog, 2006);
    }

    /**
     * Used after a take is finished while paused, so the screen shows only the start button
     * instead of the recording controls.
     */
    private void showStartButtonOnly() {
        startRecordText.setVisibility(View.VISIBLE);
        stateText.setVisibility(View.GONE);
        rightWave.setVisibility(View.GONE);
        leftWave.setVisibility(View.GONE);
    }

    private void requestRecordPermission() {
        PermissionManager.withFragmentActivity(activity).permissions(Manifest.permission.RECORD_AUDIO).request((OnPermissionRequestCallback) (granted, grantedPermissions, deniedPermissions) -> onPermissionResult(granted, grantedPermissions, deniedPermissions));
    }

    /**
     * setPaused(false) before showing makes onDialogShow put the dialog into its loading state for
     * a new evaluation.
     */
    private void showVoiceTest() {
        if (voiceTestDialog == null) {
            voiceTestDialog = new VoiceTestDialog();
            voiceTestDialog.setListener(voiceTestListener);
        }
        voiceTestDialog.setPaused(false);
        System.currentTimeMillis();
        showDialog2(voiceTestDialog, 2004);
    }

    /**
     * Read mode: the style flags 7 are set on the lyric view and the recitation hint options are
     * hidden.
     */
    private void selectReadType() {
        sendClickEvent(new Event.Item().setModule("record_type").setItem("read"));
        readTypeText.setSelected(true);
        readTypeText.setTextColor(getResources().getColor(R.color.foreground));
        reciteTypeText.setSelected(false);
        reciteTypeText.setTextColor(getResources().getColor(R.color.read_unselected));
        recordType = 1;
        lrcView.setStyleFlags(7);
        reciteTypeGroup.setVisibility(View.GONE);
    }

    /**
     * The order matters: the wake lock and background music start first, then the evaluation
     * engine is started with the passage text and the resampler is made, and only then the
     * microphone opens, so the first mic buffer already has a resampler and a running engine. The
     * result listener is chosen by the track's language flag.
     */
    private void startEvaluation() {
        wakeLock.acquire();
        playSelectedBgm();
        if (!readTrack.isSkipVoiceTest()) {
            if (readTrack.isCnVoiceTest()) {
                AIEngineHelper.getInstance().registerAIEngineResultListener(chineseResultListener);
                AIEngineHelper.getInstance().engineStart(getContext(), new ChineseParagraphRequest(readTrack.getReadText()));
            } else {
                AIEngineHelper.getInstance().registerAIEngineResultListener(englishResultListener);
                AIEngineHelper.getInstance().engineStart(getContext(), new EnglishParagraphRequest(readTrack.getReadText()));
            }
            initResampler();
        }
        getRecorder().startMic();
    }

    /**
     * Recitation mode clears the style flags 7 that selectReadType set and shows the hint-type
     * radios.
     */
    private void selectReciteType() {
        sendClickEvent(new Event.Item().setModule("record_type").setItem("recite"));
        readTypeText.setSelected(false);
        readTypeText.setTextColor(getResources().getColor(R.color.read_unselected));
        reciteTypeText.setSelected(true);
        reciteTypeText.setTextColor(getResources().getColor(R.color.foreground));
        recordType = 2;
        lrcView.clearStyleFlags(7);
        reciteTypeGroup.setVisibility(View.VISIBLE);
    }

    /**
     * When the preview ends by itself, the button goes back to its ready-to-play state.
     */
    private SilentAudioListener bgmPlayedListener = new SilentAudioListener() {
        @Override
        public void onAudioComplete(String path) {
            bgPlayImage.setSelected(true);
        }
    };

    /**
     * Only acts when something is playing, and then resets the play button to ready-to-play.
     */
    private void pauseBgmPlayback() {
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            bgPlayImage.setSelected(true);
            audioPlayer.stop();
        }
    }

    /**
     * Plays the downloaded file of the selected track and marks the button as playing until it
     * completes or is paused.
     */
    private void playBgmPreview() {
        DownloadBgm bgmTrack = bgmManager.getCurrentBgm();
        if (bgmTrack == null) {
            Logger2.error(TAG, "play bgm error. Selected bgm cannot be null.");
            return;
        }
        bgPlayImage.setSelected(false);
        String bgmPath = bgmTrack.getSavedFileToSdcardPath();
        audioPlayer.setListener(bgmPlayedListener);
        audioPlayer.loadPath(bgmPath);
    }

    /**
     * Recording starts 170 ms after the start sound finishes, not at the moment playback ends.
     */
    private SilentAudioListener startSoundDoneListener = new SilentAudioListener() {
        @Override
        public void onAudioComplete(String path) {
            postTaskDelayed(startRecordingRunnable, 170L);
        }
    };

    /**
     * For the start sound, any pending start is removed first so a repeated countdown cannot start
     * recording twice, and interaction is locked until startRecordingRunnable runs. The stop sound
     * gets no completion listener.
     */
    private void playStartOrStopSound(boolean isStart) {
        if (getContext() == null) {
            return;
        }
        if (isStart) {
            removePendingTask(startRecordingRunnable);
            setInteractive(false);
        }
        audioPlayer.setListener(isStart ? startSoundDoneListener : null);
        audioPlayer.loadUri(getContext(), FileUtils.getResourceUri(getContext(), isStart ? R.raw.start_record : R.raw.stop_record));
    }

    /**
     * Final step of the start chain: builds the recording UI, starts the engine and microphone,
     * then unlocks interaction.
     */
    private Runnable startRecordingRunnable = new Runnable() {
        @Override
        public void run() {
            showRecordingUi();
            startEvaluation();
            setInteractive(true);
        }
    };

    /**
     * Mixing into the recording is skipped when no track is selected, the path is empty or the
     * file is missing; each case is only logged, and recording goes ahead without music.
     */
    private void playSelectedBgm() {
        if (!bgmManager.hasCurrentBgm()) {
            return;
        }
        String path = bgmManager.getCurrentBgm().getSavedFileToSdcardPath();
        if (TextUtils.isEmpty(path)) {
            Logger2.error(TAG, "select bgm path is null");
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            Logger2.error(TAG, "select bgm file is not exist");
            return;
        }
        getRecorder().playBgMusic(0L, path, null, true, 0.0f);
    }

    /**
     * For a track from an album record, the read record id becomes the set record id and the
     * follow track's id becomes the record id; otherwise the follow track's id is the set record
     * id. Duration is recorder milliseconds cut to whole seconds, for example 12345 ms gives 12.
     * The recorder and engine are released at the end, so this must run after the take is
     * complete.
     */
    private void fillTrackBeforeUpload() {
        readTrack.setSetId(followTrack.getSetId());
        if (followTrack.getFromAlbumRecord()) {
            readTrack.setSetRecordId(readTrack.getReadRecordId());
            readTrack.setRecordId(followTrack.getRecordId());
        } else {
            readTrack.setSetRecordId(followTrack.getRecordId());
        }
        readTrack.setDuration((long) (XmRecorder.getDurationMs() / 1000f));
        readTrack.setPath(getRecordPath());
        readTrack.setCoverPath(followTrack.getCoverPath());
        Log.d(TAG, "preUpload: curReadType = " + recordType);
        readTrack.setReadType(recordType);
        readTrack.setPracticeType(hintType);
        readTrack.initUploadItems();
        releaseRecorder();
        if (!readTrack.isSkipVoiceTest()) {
            AIEngineHelper.getInstance().engineRelease();
        }
    }

    /**
     * Runs for a manual finish, the 300-second limit, onReset and onStop. The mic is stopped
     * before the resampler is flushed, so no new buffers arrive during the flush. A missing or
     * empty file is treated as a failed take and reset, and recordState becomes 2 only on the
     * paths that keep the take.
     */
    private void finishRecording() {
        sendClickEvent(new Event.Item().setModule("record-process").setItem("finish"));
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        if (XmRecorder.getInstance() != null && XmRecorder.isRecording()) {
            XmRecorder.getInstance().stopRecord();
        }
        // The flush happens only when scoring is enabled and no score exists yet, so a take that
        // already has a result does not stop the engine twice.
        if (!readTrack.isSkipVoiceTest() && readTrack.getScoreInfo() == null) {
            flushResampler();
        }
        if (recordType == 1) {
            lrcView.stopAutoScroll();
        }
        String path = getRecordPath();
        if (TextUtils.isEmpty(path)) {
            showToastFromRes(R.string.record_error);
            initState();
            return;
        }
        File file = new File(path);
        if (!file.exists() || file.length() == 0) {
            showToastFromRes(R.string.record_error);
            initState();
            return;
        }
        if (paused) {
            showStartButtonOnly();
        }
        // Three outcomes: an unscored track that needs scoring opens the voice test dialog; an
        // already scored take goes to the follow-track page; a track that skips the test is
        // uploaded at once. The last two wait while paused.
        if (!readTrack.isSkipVoiceTest() && readTrack.getScoreInfo() == null) {
            showVoiceTest();
        } else if (readTrack.getScoreInfo() != null) {
            if (!paused) {
                bgmManager.cancelPendingDownloads();
                Navigator.openFollowTrack(this, readTrack, recordType, hintType);
            }
        } else {
            if (!paused) {
                fillTrackBeforeUpload();
                uploadTrack(readTrack);
            }
        }
        recordState = 2;
    }

    /**
     * Checks the path stored on the track again before queueing it with the uploader, then stops
     * pending background downloads and opens the record list page.
     */
    private void uploadTrack(FollowTrack track) {
        String path = track.getPath();
        if (TextUtils.isEmpty(path)) {
            showToastFromRes(R.string.record_error);
            initState();
            return;
        }
        File file = new File(path);
        if (!file.exists() || file.length() == 0) {
            showToastFromRes(R.string.record_error);
            initState();
            return;
        }
        FollowTrackUploader.getInstance().addTrack(track);
        bgmManager.cancelPendingDownloads();
        openResultPage();
    }

    /**
     * Drains what the resampler still holds in blocks of 1024 samples until Flush returns zero or
     * less, feeds each block to the engine, then stops the engine so it can produce its result
     * from the complete audio.
     */
    private void flushResampler() {
        while (true) {
            short[] dest = new short[1024];
            int resample_bytes = resampler.Flush(dest, dest.length);
            if (resample_bytes <= 0) {
                break;
            }
            byte[] bytes = FileUtils.shortsToBytes(dest, resample_bytes);
            AIEngineHelper.getInstance().engineFeed(bytes, bytes.length);
        }

        Logger2.info(TAG, "Resample Flush complete ");
        AIEngineHelper.getInstance().engineStop();
    }

    /**
     * Read and reset by onPrepare and set to true again by initState.
     */
    private boolean playbackIdle = true;

    /**
     * The name used in analytics: reading is always "朗读"; recitation uses the hint type, and any
     * value other than 1 or 2 maps to the no-hint name.
     */
    private String getPracticeTypeName() {
        if (recordType == 1) {
            return "朗读";
        }
        switch (hintType) {
            case 1:
                return "首字提示背诵";
            case 2:
                return "隔句提示";
            default:
                return "无提示背诵";
        }
    }

    /**
     * The set record id goes under "arg.recordId" and the record id under "arg.recordSetId". When
     * the record list page is already on top, FLAG_ACTIVITY_CLEAR_TOP is added before the fragment
     * is started.
     */
    private void openResultPage() {
        //跳转到录制列表页
        Intent intent = new Intent(getActivity(), RecordManageFragment.class);
        intent.putExtra("arg.recordId", readTrack.getSetRecordId());
        intent.putExtra("arg.createTime", readTrack.getCreateTime());
        intent.putExtra("arg.recordSetId", readTrack.getRecordId());
        if (activity.getTopFragment() instanceof RecordManageFragment) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        startFragment(intent);
    }

    //获取录制的音频路径
    private String getRecordPath() {
        // Returns null when no recorder instance exists, which callers treat the same way as an
        // empty path.
        if (XmRecorder.getInstance() != null) {
            return XmRecorder.getInstance().getAudioFilePath();
        }
        return null;
    }

    //获取录制单例
    private XmRecorder getRecorder() {
        // Creates the singleton only when none exists, applies the current slider volume and
        // registers this fragment as listener. The mic callback is attached only when the loaded
        // track is scored, so a recorder made before readTrack loads never feeds the engine;
        // returns null when there is no activity and no instance.
        if (XmRecorder.getInstance() == null) {
            if (getActivity() == null) {
                return null;
            }
            XmRecorder.createInstance(RecordInitTask.buildRecordParams());
            XmRecorder.getInstance().setBgmVolume(volumeSeekBar.getProgress() / 100.0f);
            XmRecorder.getInstance().addListener(this);
            if (readTrack != null && !readTrack.isSkipVoiceTest()) {
                XmRecorder.getInstance().setMicCallback(bufferListener);
            }
        }
        return XmRecorder.getInstance();
    }

    /**
     * Callbacks from the voice test dialog. Showing the result opens the follow-track page with
     * the stored score. Retest and close both discard the take through initState. Upload sends the
     * take without waiting for a score. A timeout releases the engine and shows the error state.
     */
    private VoiceTestDialog.VoiceTestListener voiceTestListener = new VoiceTestDialog.VoiceTestListener() {
        @Override
        public void showResult() {
            dismissDialog(2004);
            if (!paused) {
                bgmManager.cancelPendingDownloads();
                Navigator.openFollowTrack(ReadRecordFragment.this, readTrack, recordType, hintType);
            }
        }

        @Override
        public void retest() {
            sendClickEvent(new Event.Item().setModule("voice-test-failed").setItem("retest"));
            dismissDialog(2004);
            initState();
        }

        @Override
        public void upload() {
            sendClickEvent(new Event.Item().setModule("voice-test").setItem("upload"));
            dismissDialog(2004);
            fillTrackBeforeUpload();
            uploadTrack(readTrack);
        }

        @Override
        public void closeVoiceTest() {
            sendClickEvent(new Event.Item().setModule("voice-test").setItem("exit"));
            dismissDialog(2004);
            initState();
        }

        @Override
        public void timeOut() {
            AIEngineHelper.getInstance().engineRelease();
            if (voiceTestDialog != null) {
                voiceTestDialog.showErrorState();
            }
        }
    };

    /**
     * Engine callbacks are moved to the UI thread with postTask before they touch the dialog or
     * readTrack.
     */
    private AIEngineHelper.IAIEngineResultListener<ChineseParagraphResult> chineseResultListener = new AIEngineHelper.IAIEngineResultListener<ChineseParagraphResult>() {
        @Override
        public void onSuccess(ChineseParagraphResult chineseParagraphResult) {
            Logger2.debug(TAG, "" + chineseParagraphResult);
            postTask(() -> handleResult(chineseParagraphResult));
        }

        private void handleError() {
            voiceTestDialog.showErrorState();
        }

        // A score is stored only when the engine returned a result and a record file exists. The
        // overall score is (2 - integrity) × accuracy × integrity × 100 with both taken as
        // fractions and truncated; for example integrity 80 and accuracy 90 give 1.2 × 0.9 × 0.8 ×
        // 100 = 86.4, stored as 86. Fluency is saved but does not enter the overall score.
        private void handleResult(ChineseParagraphResult result) {
            String path = getRecordPath();
            if (result.getResult() != null
                    && !TextUtils.isEmpty(path)) {
                ScoreInfo scoreInfo = new ScoreInfo();
                scoreInfo.setAccuracyScore(result.getAccuracyScore());
                scoreInfo.setFluencyScore(result.getFluencyScore());
                scoreInfo.setIntegrityScore(result.getIntegrityScore());
                float integrityScore = result.getIntegrityScore() / 100f;
                int overall = (int) ((2f - integrityScore) * (result.getAccuracyScore() / 100f) * integrityScore * 100);
                scoreInfo.setOverall(overall);
                Logger2.debug(TAG, scoreInfo.toString());
                readTrack.setScoreInfo(scoreInfo);
                readTrack.setPath(path);
                // Wrong-word positions are computed against the original passage text and kept on
                // readTrack together with the score for the result page.
                List<Integer> wrongWords = WrongWordView.WrongWordFinder.findChineseWrongIndexes(readTrack.getReadText(), result);
                readTrack.setWrongList(wrongWords);
                voiceTestDialog.finishTest();
            } else {
                voiceTestDialog.showErrorState();
            }
        }

        @Override
        public void onError() {
            postTask(() -> handleError());
        }
    };

    private AIEngineHelper.IAIEngineResultListener<EnglishParagraphResult> englishResultListener = new AIEngineHelper.IAIEngineResultListener<EnglishParagraphResult>() {
        @Override
        public void onSuccess(EnglishParagraphResult result) {
            Logger2.debug(TAG, "" + result);
            postTask(() -> handleResult(result));
        }

        private void handleError() {
            voiceTestDialog.showErrorState();
        }

        // The same checks as the Chinese handler, but the overall score is taken directly from the
        // engine result instead of being derived from integrity and accuracy.
        private void handleResult(EnglishParagraphResult result) {
            String path = getRecordPath();
            if (result.getResult() != null
                    && !TextUtils.isEmpty(path)) {
                ScoreInfo scoreInfo = new ScoreInfo();
                scoreInfo.setAccuracyScore(result.getAccuracyScore());
                scoreInfo.setFluencyScore(result.getFluencyScore());
                scoreInfo.setIntegrityScore(result.getIntegrityScore());
                scoreInfo.setOverall(result.getOverall());
                Logger2.debug(TAG, scoreInfo.toString());
                readTrack.setScoreInfo(scoreInfo);
                readTrack.setPath(path);
                List<Integer> wrongWords = WrongWordView.WrongWordFinder.findEnglishWrongIndexes(readTrack.getReadText(), result);
                readTrack.setWrongList(wrongWords);
                voiceTestDialog.finishTest();
            } else {
                voiceTestDialog.showErrorState();
            }
        }

        @Override
        public void onError() {
            postTask(() -> handleError());
        }
    };
}
