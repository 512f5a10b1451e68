/*
 * Runs one shared recording engine that wires a microphone capturer and a background-music player
 * into a final mixer, which feeds an AAC encoder writing to one file. createInstance builds the
 * engine once: the constructor starts a background HandlerThread, sets up the native encoder and
 * decoder, then links the worker threads. release tears all of it down and clears the singleton so
 * a new engine can be made. Worker threads and phone, headset and focus events call back into the
 * engine, which turns each event into a numbered Message that the background handler delivers to
 * every registered RecordListener. Music use is logged as timed segments, and a CyclicBarrier with
 * a party counter lets callers of awaitDub wait at the barrier in modes other than 0.
 */
package com.ximalaya.ting.android.xmrecorder;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioRecordingConfiguration;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.ximalaya.mediaprocessor.AacEncoder;
import com.ximalaya.mediaprocessor.BgmDecoder;
import com.ximalaya.mediaprocessor.Constants;
import com.ximalaya.mediaprocessor.GlobalSet;
import com.ximalaya.mediaprocessor.Utils;
import com.ximalaya.ting.android.xmrecorder.audio.PhoneEventReceiver;
import com.ximalaya.ting.android.xmrecorder.config.AudioUtils;
import com.ximalaya.ting.android.xmrecorder.config.StoragePaths;
import com.ximalaya.ting.android.xmrecorder.listener.RecordErrorListener;
import com.ximalaya.ting.android.xmrecorder.listener.RecordListener;
import com.ximalaya.ting.android.xmrecorder.f.BgSoundUsage;
import com.ximalaya.ting.android.xmrecorder.f.ValueHolder;
import com.ximalaya.ting.android.xmrecorder.f.VoiceBeautify;
import com.ximalaya.ting.android.xmrecorder.f.VoiceEffect;
import com.ximalaya.ting.android.xmutil.Logger;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 录音引擎
 */

public class XmRecorder implements PhoneEventReceiver.CallEventListener, FinalMixer.MixerListener,
        RecordErrorListener, AudioPlayer.PlayerListener {
    /**
     * Monitor that guards mHasNotAwaitParties and the barrier null check in awaitDub and stopMic;
     * it is separate from the class lock used by createInstance and release.
     */
    private static final Object lock = new byte[0];
    /**
     * Volatile so the double-checked read in createInstance and the static status getters see
     * either a fully built instance or null.
     */
    private static volatile XmRecorder instance;
    /**
     * Every engine event is posted through this handler, so all RecordListener callbacks run on
     * bgThread rather than on the thread that raised the event.
     */
    private final MessageHandler handler;
    /**
     * Background music usage log, one entry per played run; it is only touched inside the
     * synchronized addSegment and updateLastSegmentDuration.
     */
    private final List<BgSoundUsage> segments = new LinkedList<>();
    private final String audioFilePath;
    private HandlerThread bgThread;
    private AacEncoder aacEncoder;
    private BgmDecoder bgmDecoder;
    private FinalMixer captureThread;
    private AudioCapturer micThread;
    private AudioPlayer bgmThread;
    /**
     * Copy-on-write so the handler can iterate while other threads add listeners; release sets it
     * to null, after which addListener ignores new listeners.
     */
    private Set<RecordListener> listeners = new CopyOnWriteArraySet<>();
    private CyclicBarrier barrier;
    private int mRecordMode;
    private PhoneEventReceiver mPhoneReceiver;
    /**
     * Offset in seconds: getRemainingTimeSec subtracts it from the limit, and progress events are
     * shifted by it times 1000.
     */
    private float mStartOffset = 0.f;
    private volatile boolean mIsMicOpen = false;
    private volatile boolean mIsBgmPlaying = false;
    private volatile boolean mIsEffDecoding = false;
    /**
     * Count of awaitDub calls still allowed to reach the barrier; stopMic refills it to the
     * barrier's party count and each awaitDub call takes one.
     */
    private volatile int mHasNotAwaitParties;

    /**
     * The background thread must be started first because the handler is bound to its looper. A
     * negative status from either native Init throws, so a failed constructor leaves instance null
     * in createInstance.
     */
    private XmRecorder(Params params) {
        Logger.d("XmRecorder", "XmRecorder 开始实例化....");

        mRecordMode = params.recordMode;

        // 初始化后台线程
        bgThread = new HandlerThread("_Bg_Handler_XmRecorder");
        bgThread.start();
        // 初始化后台消息handler
        handler = new MessageHandler(this, bgThread.getLooper());
        Context applicationContext = params.context;

        // 初始化音频文件地址
        audioFilePath = TextUtils.isEmpty(params.audioFilePath) ? generateAudioFilePath(applicationContext) : params.audioFilePath;
        initGlobals(applicationContext, params.enableNativeLog);

        //Init AacEncoder
        initAacEncoder(audioFilePath, params.outAudioChannelNumber, params.outAudioSampleHz);

        //Init BgmDecoder
        bgmDecoder = new BgmDecoder();
        // The decoder works at the library's fixed input rate in mono, the same format the encoder
        // takes as input.
        int ret = bgmDecoder.Init(Constants.sample_rate_in_Hz, Constants.nb_channels_single);
        if (ret < 0) {
            Logger.e("XmRecorder", Utils.getErrorStr(ret, "BgmDecoder.Init"));
            throw new RuntimeException(Utils.getErrorStr(ret, "BgmDecoder Init"));
        }

        // 初始化存储路径
        StoragePaths.init(applicationContext);

        // Prepare worker threads
        applicationContext = applicationContext.getApplicationContext();

        // Creation follows the data path: the mixer is built first because both the mic capturer
        // and the music player take it as their output, and the player also takes the capturer.
        // The mixer receives 60 dp converted to pixels.
        captureThread = new FinalMixer(AudioUtils.dpToPx(applicationContext, 60.0F), aacEncoder, bgmDecoder);
        //设置监听器
        captureThread.setListener(this);

        micThread = new AudioCapturer(captureThread, applicationContext);
        micThread.setCallback(this);
        micThread.setChannelMode(params.channelTypeIsStereo);
        micThread.setNsEnabled(params.enableNoiseSuppression);
        micThread.setPriority(Thread.MAX_PRIORITY);

        bgmThread = new AudioPlayer(captureThread, bgmDecoder, micThread);
        bgmThread.setListener(this);
        bgmThread.setCallback(this);
        bgmThread.setPriority(Thread.MAX_PRIORITY);

        // A Looper is prepared on a non-main thread that has none, so the phone receiver below is
        // built on a thread that has a Looper.
        if (Thread.currentThread() != Looper.getMainLooper().getThread() && Looper.myLooper() == null) {
            Looper.prepare();
        }
        mPhoneReceiver = new PhoneEventReceiver(applicationContext);
        mPhoneReceiver.setListener(this);
    }

    /**
     * Converts the encoder's encoded length from seconds to milliseconds, e.g. 12.5 s gives 12500;
     * returns 0 when no instance or encoder exists.
     */
    public static float getDurationMs() {
        if (instance != null && instance.aacEncoder != null) {
            return instance.aacEncoder.GetAacDurationInSec() * 1000;
        }
        return 0;
    }

    public static XmRecorder getInstance() {
        return instance;
    }

    /**
     * Once an instance exists, the params of later calls are ignored until release clears it.
     */
    public static XmRecorder createInstance(Params params) {
        // Double-checked locking on the class, the same lock release holds, so creation and
        // teardown cannot overlap.
        if (instance == null) {
            synchronized (XmRecorder.class) {
                if (instance == null) {
                    instance = new XmRecorder(params);
                }
            }
        }
        return instance;
    }

    /**
     * Missing parent folders and an empty file are created first; an IOException is only logged
     * and the native Init decides. Input is the library rate in mono, output uses the requested
     * rate and channel count, and a negative result throws.
     */
    private void initAacEncoder(String audioFilePath, int outAudioChannelNumber, int outAudioSampleHz) {
        aacEncoder = new AacEncoder();

        File file = new File(audioFilePath);
        if (!file.exists()) {
            try {
                boolean result;
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                result = file.createNewFile();
                Logger.i("XmRecorder", String.format("创建aac文件路径:%s 结果:%s", audioFilePath, result));
            } catch (IOException e) {
                e.printStackTrace();
                Logger.e("XmRecorder", "创建aac文件路径失败 = " + e.getMessage());
            }
        }

        int ret = aacEncoder.Init(audioFilePath, Constants.sample_rate_in_Hz, Constants.nb_channels_single, outAudioSampleHz, outAudioChannelNumber);
        if (ret < 0) {
            Logger.e("XmRecorder", Utils.getErrorStr(ret, "AacEncoder Init " + audioFilePath));
            throw new RuntimeException(Utils.getErrorStr(ret, "AacEncoder Init " + audioFilePath));
        }
    }

    /**
     * Runs before the encoder and decoder are created: it registers FFmpeg and, when asked, turns
     * on native logging; PCM dumping gets its folder only when PcmDumper is enabled.
     */
    private void initGlobals(Context applicationContext, boolean enableNativeLog) {
        // Init debug PCM dumper
        if (PcmDumper.enabled) {
            PcmDumper.dumpDir = StoragePaths.init(applicationContext).getPcmDir();
            PcmDumper.reset();
        }

        GlobalSet.RegisterFFmpeg();
        if (enableNativeLog) {
            GlobalSet.GSetLogMode(1);
            GlobalSet.GSetLogLevel(0);
        }
    }

    public static boolean isBgmPlaying() {
        return instance != null && instance.mIsBgmPlaying;
    }

    public static boolean isEffectPlaying() {
        return instance != null && instance.mIsEffDecoding;
    }

    /**
     * Returns what the phone receiver reports from isHeadsetPlugged.
     */
    public static boolean isPhoneInCall() {
        return instance != null && instance.mPhoneReceiver != null && instance.mPhoneReceiver.isHeadsetPlugged();
    }

    public static boolean isMicOpen() {
        return instance != null && instance.mIsMicOpen;
    }

    /**
     * True while either the microphone or the background music is active; an effect alone does not
     * count.
     */
    public static boolean isRecording() {
        return isMicOpen() || isBgmPlaying();
    }

    public static boolean isModeTwo() {
        return instance != null && instance.mRecordMode == 2;
    }

    /**
     * 强行释放屏障等待对象们
     */
    private void releaseBarrierWaiters() {
        // Each helper thread adds one arrival at the barrier. If the count reaches the party
        // total, everyone passes; otherwise a helper times out after 3000 ms, which breaks the
        // barrier and frees the other waiters with BrokenBarrierException.
        if (barrier != null && barrier.getNumberWaiting() > 0) {
            int numberWaiting = barrier.getNumberWaiting();
            for (int i = 0; i < numberWaiting; i++) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            barrier.await(3000, TimeUnit.MILLISECONDS);
                        } catch (InterruptedException | BrokenBarrierException | TimeoutException e) {
                            e.printStackTrace();
                        }
                    }
                }, "record_release_CyclicBarrier:" + i).start();
            }
        }
    }

    public int getRemainingTimeSec() {
        // The limit is 90 minutes in seconds: 1000*60*90/1000 = 5400. With mStartOffset 100.7 the
        // cast gives 100, so 5300 remains; the result never drops below 0.
        final int overAllLimit = (int) (1000 * 60 * 90f / 1000.0);
        return Math.max(overAllLimit - (int) mStartOffset, 0);
    }

    /**
     * 发送消息到后台handler
     */
    private void sendEvent(int message) {
        sendEventWithArg(message, 0, null);
    }

    private void sendEventWithArg(int message, int arg, Object obj) {
        // Message.obtain takes a pooled message aimed at the handler; obj is set only when given,
        // and the message runs later on bgThread in posting order.
        Message msg = Message.obtain(handler, message);
        msg.arg1 = arg;
        if (obj != null) {
            msg.obj = obj;
        }
        msg.sendToTarget();
    }

    /**
     * 发送带有携带对象的Message到后台handler
     */
    private void sendEventWithObject(int message, Object obj) {
        sendEventWithArg(message, 0, obj);
    }

    /**
     * 获得存储aac路径
     */
    public String getAudioFilePath() {
        return audioFilePath;
    }

    /**
     * 获取麦克风是否开启录音
     */
    public boolean isMicRecording() {
        return micThread != null && micThread.needsProcessing();
    }

    /**
     * 更新最后一段背景音乐播放片段的时长(即在播放中停止)
     */
    private synchronized void updateLastSegmentDuration() {
        // The last segment's duration becomes the current encoded length minus its start, e.g.
        // start 1000 ms at 4500.6 ms gives 3500. It is called before a new segment is added and
        // when music stops.
        if (segments.isEmpty()) {
            return;
        }
        BgSoundUsage lastUsedSound = segments.get(segments.size() - 1);
        if (lastUsedSound == null) {
            return;
        }
        float durationMs = getDurationMs();
        lastUsedSound.setDuration((int) (durationMs - lastUsedSound.getStartAt()));
    }

    public interface BgmPlayCallback {
        void onPlayPositionSet(float durationMs);
    }

    /**
     * 添加背景音使用段
     */
    private synchronized void addSegment(long bgmId, float durationMs) {
        // A new segment is skipped when the same music resumes less than 300 ms after the end of
        // the last one, e.g. start 1000 + duration 2000 = 3000 and now 3200 gives 200, so the old
        // entry stays. Otherwise a new entry starts at the current position, and its duration is
        // set later by updateLastSegmentDuration.
        if (segments != null && segments.size() > 0) {
            BgSoundUsage lastUsedSound = segments.get(segments.size() - 1);
            if (lastUsedSound.getBgmId() == bgmId
                    && (durationMs - (lastUsedSound.getStartAt() + lastUsedSound.getDuration())) < 300) {
                return;
            }
        }
        BgSoundUsage bgAudio = new BgSoundUsage();
        bgAudio.setBgmId(bgmId);
        bgAudio.setStartAt((int) durationMs);
        segments.add(bgAudio);
    }

    /**
     * 在屏障处等待其他参与方，不能在主线程调用
     */
    public static void awaitDub() {
        // Calling from the main thread throws; with no instance or in mode 0 it returns at once.
        if (Looper.myLooper()!=null && Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException("栅栏不能在主线程等待！——————————");
        }
        if (instance == null || instance.mRecordMode == 0) {
            return;
        }

        // The counter is checked and decremented under lock, so at most the number set by stopMic
        // pass through; a null barrier still uses up one count.
        synchronized (lock){
            if (instance.mHasNotAwaitParties <= 0) {
                return;
            }
            instance.mHasNotAwaitParties--;
            if (instance.barrier == null) {
                return;
            }
        }

        try {
            Logger.i("XmRecorder", "dubAwait 进入等待... mHasNotAwaitParties :" + instance.mHasNotAwaitParties);
            Logger.i("XmRecorder",
                    "当前dubwait的路径:\n" + Log.getStackTraceString(new Throwable()));
            // Waits up to 3000 ms; a timeout, an interruption or a broken barrier is only printed,
            // so the caller continues either way.
            instance.barrier.await(3000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException | BrokenBarrierException | TimeoutException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the class lock so it cannot run alongside createInstance. Barrier waiters are freed
     * first and listeners dropped so no more callbacks reach the app. Workers are then told to
     * stop and joined, after which the looper, decoder, encoder and phone receiver are freed and
     * instance is cleared.
     */
    public void release() {
        Logger.d("XmRecorder", "release() 释放单例");
        synchronized (XmRecorder.class) {
            if (instance == null) {
                return;
            }

            releaseBarrierWaiters();

            if (listeners != null) {
                listeners.clear();
                listeners = null;
            }

            //停止线程并置空
            List<Thread> threadList = new ArrayList<>();
            threadList.add(bgmThread);
            threadList.add(micThread);
            threadList.add(captureThread);

            if (bgmThread != null) {
                bgmThread.stopWorker();
            }
            if (micThread != null) {
                micThread.stopWorker();
            }
            if (captureThread != null) {
                captureThread.stopWorker();
            }

            final long beginTime = System.currentTimeMillis();
            // Each join waits at most 100 ms, so the loop takes about 300 ms at worst and does not
            // confirm that the threads have ended.
            for (Thread thread : threadList) {
                try {
                    thread.join(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Logger.d("XmRecorder", "等待所有线程停止 cost = " + (System.currentTimeMillis() - beginTime) + "ms");
            bgmThread = null;
            micThread = null;
            captureThread = null;

            // 释放线程
            if (bgThread != null) {
                // quitSafely, available from API 18, lets messages already due run before the
                // looper stops; older versions drop them with quit.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    bgThread.quitSafely();
                } else {
                    bgThread.quit();
                }
                try {
                    bgThread.join(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                bgThread = null;
            }

            // 释放背景音乐解码器
            if (bgmDecoder != null) {
                bgmDecoder.release();
                bgmDecoder = null;
            }

            // 释放aac编码器
            if (aacEncoder != null) {
                aacEncoder.release();
                aacEncoder = null;
            }

            // 释放通话接听
            if (mPhoneReceiver != null) {
                mPhoneReceiver.release();
                mPhoneReceiver = null;
            }

            // Clearing the singleton lets the next createInstance build a fresh engine; the static
            // getters return their defaults from here on.
            instance = null;
            PcmDumper.closeAll();
            Logger.i("XmRecorder", "XmRecorder.release end.");
        }
    }

    public void setMicCallback(AudioCapturer.DataListener callback) {
        if (micThread != null) {
            micThread.setDataListener(callback);
        }
    }

    public void setBgmVolume(float volume) {
        if (bgmDecoder != null) {
            bgmDecoder.SetBgmVolume(volume);
        }
    }

    /**
     * 生成音频文件路径
     */
    private String generateAudioFilePath(Context context) {
        // Produces names of the form ximalaya-yyyy-MM-dd_HH-mm-ss.aac inside the AAC folder, so
        // two recordings started within the same second share a name.
        String ts = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(new Date());
        StoragePaths fm = StoragePaths.init(context);
        String aacDir = fm.getAacDir();
        return aacDir + "ximalaya-" + ts + ".aac";
    }


    /**
     * 播放背景音乐。成功开始播放时返回 false
     *
     * @param startSec 开始播放的位置
     */
    public boolean playBgMusic(final long bgmId, final String musicPath, final BgmPlayCallback listener, boolean withMic, float startSec) {
        Logger.d("XmRecorder", "playBgMusic() called with: bgmId = [" + bgmId + "], musicPath = ["
                + (TextUtils.isEmpty(musicPath) ? "null" : musicPath) + "], listener = [" + listener + "], isWithMic = [" + withMic + "], startSec = [" + startSec +"]");

        // Returns true when it cannot start: a missing engine part, an empty path, or a file that
        // does not exist.
        if (aacEncoder == null || bgmDecoder == null || bgmThread == null) {
            return true;
        }

        if (TextUtils.isEmpty(musicPath) || !new File(musicPath).exists()) {
            Logger.e("XmRecorder", "背景音乐不存在!");
            return true;
        }
        // The position is read once, so the closed segment, the new segment and the listener
        // callback all use the same value.
        float durationMs = getDurationMs();

        // Switching music while playing first closes the running segment. addSegment then either
        // opens a new one or keeps the last one when the same music resumes within 300 ms.
        if (mIsBgmPlaying) {
            updateLastSegmentDuration();
        }
        addSegment(bgmId, durationMs);

        mIsBgmPlaying = true;
        String prevPath = bgmDecoder.GetBgmFile();
        // The decoder file is replaced, and the callback fired, only when no file is loaded or the
        // path differs. Replaying the same file keeps the loaded file and skips the callback.
        if (TextUtils.isEmpty(prevPath) || (!TextUtils.isEmpty(musicPath) && !musicPath.equals(prevPath))) {
            bgmThread.setBgmFile(musicPath);
            if (listener != null) {
                listener.onPlayPositionSet(durationMs);
            }
        }
        // Playback starts at startSec whether or not the file changed.
        bgmThread.startBgm(withMic, startSec);
        return false;
    }

    /**
     * 添加事件监听器
     */
    public void addListener(RecordListener listener) {
        if (listeners != null && listener != null) {
            listeners.add(listener);
        }
    }

    @Override
    public void onBgmPosition(int offset) {
        // Each worker callback is forwarded by number to the handler, which maps it to a listener
        // method; 9 carries the music position in arg1.
        sendEventWithArg(9, offset, null);
    }

    @Override
    public void onProgress(int duration) {
        sendEventWithArg(11, duration, null);
    }

    @Override
    public void onMaxDuration() {
        sendEvent(13);
    }

    @Override
    public void onEffectEnd() {
        sendEvent(7);
    }

    @Override
    public void onFrame(ValueHolder value) {
        sendEventWithObject(10, value);
    }

    @Override
    public void onEffectPosition(int offset) {
        sendEventWithArg(8, offset, null);
    }

    /**
     * 麦克风状态回调
     */
    @Override
    public void onRecordingConfigChanged(List<AudioRecordingConfiguration> configs) {
        // Nothing is checked until the capturer has a session id other than -1.
        if (null == micThread || micThread.getAudioSessionId() == -1) {
            return;
        }
        int configSize = configs.size();
        if (configSize == 0) {
            return;
        }
        int sessionId = micThread.getAudioSessionId();
        for (int i = 0; i < configSize; i++) {
            AudioRecordingConfiguration audioRecordingConfiguration = configs.get(i);
            // Stops only when a config for this mic session is silenced and at least one other
            // recording config exists. The pause is followed by event 19, which reaches listeners
            // as onRelease.
            if (audioRecordingConfiguration.getClientAudioSource() == MediaRecorder.AudioSource.MIC
                    && audioRecordingConfiguration.getClientAudioSessionId() == sessionId
                    && audioRecordingConfiguration.isClientSilenced()
                    && configSize > 1) {
                Logger.i("XmRecorder", "这里准备停止录音....");
                stopRecord();
                sendEvent(19);
            }
        }
    }


    /**
     * 停止背景音乐播放。
     */
    public void stopBgMusic() {
        Logger.d("XmRecorder", "stopBgMusic() called");
        // The flag change, the closing of the segment and event 4 happen only when music was
        // playing, but the player is told to stop either way. stopBgm gets true here and false
        // from stopEffect.
        if (mIsBgmPlaying) {
            mIsBgmPlaying = false;
            updateLastSegmentDuration();
            sendEvent(4);
        }
        if (bgmThread != null) {
            bgmThread.stopBgm(true);
        }
    }

    /**
     * 停止置位音效播放。
     */
    public void stopEffect() {
        Logger.d("XmRecorder", "stopEffect() called");
        // Here the flag is cleared at once. The handler's processing of event 7 may still post it
        // again while the mixer has data.
        if (mIsEffDecoding) {
            mIsEffDecoding = false;
            sendEvent(7);
        }
        if (bgmThread != null) {
            bgmThread.stopBgm(false);
        }
    }

    /**
     * 应该说应该叫pauseRecord
     */
    public void stopRecord() {
        // Pauses rather than ends: the mic is stopped with false, so the capturer is paused, and
        // each part is stopped only if its flag says it is active.
        Logger.d("XmRecorder", "stopRecord() called");
        if (isMicOpen()) {
            stopMic(false);
        }
        if (isBgmPlaying()) {
            stopBgMusic();
        }
        if (isEffectPlaying()) {
            stopEffect();
        }
    }


    /**
     * 麦克风线程状态回调
     */
    @Override
    public void onUncaughtError(Thread t, int bizKind) {
        // Only errors from the mic capturer are forwarded. Kind 1 becomes event 1 (onFinish),
        // kinds 0 and 2 become event 2 (onRecordStop), and any other kind is dropped.
        if (!(t instanceof AudioCapturer)) {
            return;
        }
        switch (bizKind) {
            case 1:
                sendEvent(1);
                break;
            case 0:
            case 2:
                sendEvent(2);
                break;
            default:
                break;
        }
    }

    @Override
    public void onUncaughtException(Thread t, int bizKind, String detail, Throwable th) {
        // A missing Throwable is replaced by one built from the detail, so a stack trace is always
        // part of the text sent as event 12, with the kind in arg1.
        if (th == null) {
            th = new Throwable(detail);
        }
        String detailMsg = String.format("\n线程名称：%s\n描述：%s\n堆栈：%s", t.getName(), detail,
                Log.getStackTraceString(th));
        sendEventWithArg(12, bizKind, detailMsg);
    }

    @Override
    public void onEffectStart() {
        // The flag is set before event 5 is posted, so status checks already see the effect as
        // playing when listeners hear onRecordStart.
        mIsEffDecoding = true;
        sendEvent(5);
    }

    // 通话状态
    @Override
    public void onCallState(int status) {
        // Ringing or an answered call pauses recording; the idle state does nothing, so recording
        // does not resume by itself.
        if (status == TelephonyManager.CALL_STATE_RINGING || status == TelephonyManager.CALL_STATE_OFFHOOK) {
            stopRecord();
        }
    }

    @Override
    public void onBgmStart() {
        sendEvent(3);
    }

    /**
     * 耳机监听回调
     */
    @Override
    public void onHeadsetPlug(final boolean isPluggedIn) {
        // Unplugging posts 16 (onPause2); plugging in posts 17 (onPrepare).
        if (!isPluggedIn) {
            sendEvent(16);
        } else {
            sendEvent(17);
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Focus loss is only logged; recording keeps running.
        if (AudioManager.AUDIOFOCUS_LOSS == focusChange || AudioManager.AUDIOFOCUS_LOSS_TRANSIENT == focusChange) {
            Logger.i("XmRecorder", "onAudioFocusChange:" + focusChange);
        }
    }

    /**
     * 停止麦克风
     *
     * @param releaseFocus <code>true</code> 标志终止
     */
    public void stopMic(boolean releaseFocus) {
        Logger.d("XmRecorder", "doMicClose() called" + " releaseFocus " + releaseFocus);
        // The flag drops first, so the status getters report the mic closed at once. Refilling
        // mHasNotAwaitParties to the barrier's party count lets that many later awaitDub calls
        // wait again.
        mIsMicOpen = false;
        if (XmRecorder.getInstance() != null) {
            synchronized (lock){
                if (barrier != null) {
                    mHasNotAwaitParties = barrier.getParties();
                }
            }
        }
        // releaseFocus 为 true 时停止录音，否则仅暂停
        if (micThread != null) {
            if (releaseFocus) {
                micThread.stopRecording();
            } else {
                micThread.pause();
            }
        }
    }

    /**
     * 打开麦克风。可以用于录音。
     */
    public void startMic() {
        Logger.d("XmRecorder", "doMicOpen() called");
        // The flag is set before capture starts, so isRecording is already true while the capturer
        // opens.
        mIsMicOpen = true;
        if (micThread != null) {
            micThread.startCapture();
        }
    }

    private static class MessageHandler extends Handler {
        /**
         * A weak reference lets the recorder be collected even while messages are queued; a
         * message that arrives after that is dropped.
         */
        private final WeakReference<XmRecorder> iWeakReference;

        private MessageHandler(XmRecorder recorder, Looper looper) {
            super(looper);
            iWeakReference = new WeakReference<XmRecorder>(recorder);
        }

        @Override
        public void handleMessage(Message msg2) {
            XmRecorder recorder = iWeakReference.get();
            if (recorder == null) {
                return;
            }
            String detail;
            int bizKind;
            // While the mixer still holds data, the mic is open and no music plays, the effect
            // flag stays set and this message is re-posted every 40 ms. A re-post skips the
            // listener loop below.
            if (msg2.what == 7) {
                // 混音线程仍有数据时，延时轮询后再置位音效解码标志
                if (recorder.captureThread != null && recorder.captureThread.hasRightData() &&
                        !isBgmPlaying() && isMicOpen()) {
                    Logger.d("XmRecorder", "这里延迟置位音效解码标志位. ");
                    sendMessageDelayed(Message.obtain(this, 7), 40);
                    return;
                } else {
                    Logger.d("XmRecorder", "置位音效解码标志位: mIsEffDecoding = false");
                    recorder.mIsEffDecoding = false;
                }
            } else if (msg2.what == 4) {
                // The music segment is closed in stopBgMusic before this stop event is sent.
            }

            // release clears the listener set to null, so it must be checked here.
            if (recorder.listeners != null && recorder.listeners.size() != 0) {
                // Every listener gets the same message, and arg1 and obj are read again for each
                // one.
                int msg = msg2.what;
                for (RecordListener listener : recorder.listeners) {
                    switch (msg) {
                        case 12: // 错误
                            bizKind = msg2.arg1;
                            // A non-String obj gives an empty detail.
                            detail = msg2.obj instanceof String ? (String) msg2.obj : "";
                            Logger.e("XmRecorder", "errCode：" + bizKind + " detail: " + detail);
                            listener.onErrorCode(bizKind, detail);
                            break;
                        case 10: // 录音帧
                            if (msg2.obj instanceof ValueHolder) {
                                listener.onRecordInfo((ValueHolder) msg2.obj);
                            }
                            break;
                        case 5: // 音效开始
                            listener.onRecordStart();
                            break;
                        case 8: // 音效位置
                            listener.onProgress(msg2.arg1);
                            break;
                        case 7: // 音效停止
                            listener.onCancel();
                            break;
                        case 11: // 录音进度
                            int position = msg2.arg1;
                            // Adds the start offset in milliseconds, e.g. 1000 with mStartOffset
                            // 2.5 gives 3500; the compound addition narrows back to int.
                            if (recorder.mStartOffset > 0) {
                                position += recorder.mStartOffset * 1000;
                            }
                            listener.onVolume(position);
                            break;
                        case 3: // 背景音乐开始
                            // Listeners get the decoder's current file path, or an empty string
                            // once the decoder is gone.
                            String path = "";
                            if (recorder.bgmDecoder != null) {
                                path = recorder.bgmDecoder.GetBgmFile();
                            }
                            listener.onFileSaved(path);
                            break;
                        case 9: // 背景音乐位置
                            listener.onStatus(msg2.arg1);
                            break;
                        case 4: // 背景音乐停止
                            String path1 = "";
                            if (recorder.bgmDecoder != null) {
                                path1 = recorder.bgmDecoder.GetBgmFile();
                            }
                            listener.onFileError(path1);
                            break;
                        case 14:
                            if (msg2.obj instanceof VoiceEffect) {
                                listener.onStatusChanged((VoiceEffect) msg2.obj);
                            }
                            break;
                        case 15:
                            if (msg2.obj instanceof VoiceBeautify) {
                                listener.onConfig((VoiceBeautify) msg2.obj);
                            }
                            break;
                        case 1:
                            listener.onFinish();
                            break;
                        case 2:
                            listener.onRecordStop();
                            break;
                        case 16: // 耳机拔出
                            listener.onPause2();
                            break;
                        case 17: // 耳机插入
                            listener.onPrepare();
                            break;
                        case 19: // 被系统停止录音
                            listener.onRelease();
                            break;
                        case 13: // 达到最大时长
                            listener.onReset();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Only the constructors can set context and recordMode. Mode 0 makes awaitDub return at once,
     * and mode 2 makes isModeTwo true.
     */
    public static class Params {
        public String audioFilePath;
        /**
         * Defaults are stereo capture, two output channels and the library sample rate.
         */
        public boolean channelTypeIsStereo = true;
        public int outAudioChannelNumber = Constants.nb_channels_double; // 输出频道
        public int outAudioSampleHz = Constants.sample_rate_in_Hz;
        private Context context;
        private int recordMode;
        public boolean enableNativeLog;
        public boolean enableNoiseSuppression;

        private Params() {
        }

        @Override
        public String
        toString() {
            return "Params{" +
                    "context=" + context +
                    ", recordMode=" + recordMode +
                    ", enableNativeLog=" + enableNativeLog +
                    ", enableNoiseSuppression=" + enableNoiseSuppression +
                    ", audioFilePath='" + audioFilePath + '\'' +
                    ", channelTypeIsStereo=" + channelTypeIsStereo +
                    ", outAudioChannelNumber=" + outAudioChannelNumber +
                    ", outAudioSampleHz=" + outAudioSampleHz +
                    '}';
        }

        public Params(Context context, int recordMode) {
            this.context = context;
            this.recordMode = recordMode;
        }

        /**
         * Sets recordMode to 0.
         */
        public Params(Context context) {
            this(context, 0);
        }
    }


}
