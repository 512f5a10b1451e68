/*
 * Captures microphone PCM with AudioRecord, turns it into mono 16-bit buffers and sends each one
 * to a dedicated processing thread. That thread runs the buffer through an optional chain: echo
 * cancellation against the far-end data given to feedFarBuffer, noise suppression, beautify,
 * reverb and a vocal effect. It then hands the result to a DataListener and to the FinalMixer's
 * left input. Control requests (rebuild the recorder, stop, change effects) arrive as numbered
 * queue items handled in handleQueue. Pooled ShortBuffers move between stages, and each stage
 * recycles whichever buffer it stops using.
 */
package com.ximalaya.ting.android.xmrecorder;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.ximalaya.mediaprocessor.AecControl;
import com.ximalaya.mediaprocessor.Beautify;
import com.ximalaya.mediaprocessor.Constants;
import com.ximalaya.mediaprocessor.EchoFilter;
import com.ximalaya.mediaprocessor.MorphFilter;
import com.ximalaya.mediaprocessor.Ns;
import com.ximalaya.mediaprocessor.SolaFs;
import com.ximalaya.mediaprocessor.Utils;
import com.ximalaya.ting.android.xmrecorder.config.AudioUtils;
import com.ximalaya.ting.android.xmrecorder.config.StoragePaths;
import com.ximalaya.ting.android.xmrecorder.f.PooledArgs;
import com.ximalaya.ting.android.xmrecorder.f.ShortBufferPool;
import com.ximalaya.ting.android.xmrecorder.f.VoiceBeautify;
import com.ximalaya.ting.android.xmrecorder.f.VoiceEffect;
import com.ximalaya.ting.android.xmutil.Logger;

import java.nio.ShortBuffer;
import java.util.Random;

/**
 * Worker that owns the AudioRecord and the native audio processors; doWork reads one buffer per
 * call and posts it to processHandler.
 */
public class AudioCapturer extends AudioWorker {
    private AudioRecord audioRecord;
    /**
     * Channel layout requested through setChannelMode; it takes effect only when a 103 item
     * rebuilds the AudioRecord.
     */
    private int channelConfig;
    /**
     * Channel layout the current AudioRecord was built with; doWork uses it to pick the buffer
     * size and to decide whether to downmix.
     */
    private int channelType = AudioFormat.CHANNEL_IN_STEREO;
    public final static int SAMPLE_RATE = Constants.sample_rate_in_Hz;
    private final Context context;
    /**
     * Consecutive failed reads or bad recording states; a successful read, pause or stopRecording
     * resets it to 0.
     */
    private int retryCount = 0;
    /**
     * Receives the processed mic data through canWriteLeft/writeLeft; set to null in
     * releaseResources.
     */
    private FinalMixer sink;

    //重试时等待时间 ms
    private Random random;

    //mic 处理后数据的回调监听
    private DataListener dataListener;

    public interface DataListener {
        void onData(ShortBuffer buffer);
    }


    //音效模式， 默认为无音效
    private volatile VoiceBeautify beautifyMode = VoiceBeautify.NONE;    //声音修饰
    /**
     * The three effect fields are volatile because processBuffer reads them on the processing
     * thread, while the setters below change them from the queue handler.
     */
    private volatile VoiceEffect vocalEffect = VoiceEffect.NONE;//人声变调
    private volatile VoiceEffect reverbEffect = VoiceEffect.NONE;//回响特效；直播，KTV

    private volatile boolean nsEnabled = false;

    //AEC 远端数据填充与释放之间的同步
    private final Object lockAec = new byte[0];
    /**
     * Each lock pairs one native processor's mode changes with its process call, so a mode switch
     * cannot happen in the middle of processing a buffer.
     */
    private final Object lockBeautify = new byte[0];
    private final Object lockEcho = new byte[0];
    private final Object lockSola = new byte[0];
    private final Object lockMorph = new byte[0];

    /**
     * Native processors built in initProcessors and freed in releaseResources.
     */
    private Ns noiseSuppressor;
    private AecControl aecControl;
    private Beautify beautifier;

    private EchoFilter echoFilter;   //回响类，包括KTV，直播
    private SolaFs solaFilter;   //萌娃音效
    private MorphFilter morphFilter;
    /**
     * Thread and handler that run processBuffer, off the thread that calls AudioRecord.read.
     */
    private HandlerThread processThread;
    private Handler processHandler;


    /**
     * 设置美化音效
     *
     * @param mode 美化模式
     */
    private void setBeautifyMode(VoiceBeautify mode) {
        beautifyMode = mode;
        // Each named mode passes its own value to the native beautifier, and NONE resets it with
        // 0. processBuffer then skips the beautify stage entirely for NONE.
        switch (beautifyMode) {
            case BASS:
            case LOWER:
            case CLEAN:
            case SOFT:
            case MAGNETIC:
            case PENETRATING:
                synchronized (lockBeautify) {
                    beautifier.BeautifySetMode(mode.getValue());
                }
                break;
            case NONE:
                synchronized (lockBeautify) {
                    beautifier.BeautifySetMode(0);
                }
                break;
        }
    }


    /**
     * 设置回响音效：KTV、直播
     *
     * @param effect effect
     */
    private void setReverbEffect(VoiceEffect effect) {
        reverbEffect = effect;
        // Only KTV and LIVE reconfigure the echo filter; for any other value the filter keeps its
        // last setting, and processBuffer skips the reverb stage.
        switch (reverbEffect) {
            case KTV:
                synchronized (lockEcho) {
                    echoFilter.setAuditoriumEcho();
                }
                break;
            case LIVE:
                synchronized (lockEcho) {
                    echoFilter.setLiveReverb();
                }
                break;
        }
    }

    /**
     * 添加特殊音效
     *
     * @param effect effect
     */
    private void setVocalEffect(VoiceEffect effect) {
        vocalEffect = effect;
        // NONE, MAN_VOICE, ROBOT and WOMAN_VOICE push their gain into the morph filter.
        // CHILDLIKE_VOICE changes nothing here, because the SOLA filter gets its factor on every
        // process call.
        switch (vocalEffect) {
            case NONE:
            case MAN_VOICE:
            case ROBOT:
            case WOMAN_VOICE: {
                synchronized (lockMorph) {
                    morphFilter.VoiceMorph_SetConfig(effect.getGain());
                }
                break;
            }
            case CHILDLIKE_VOICE:
                break;
        }
    }

    /**
     * Order matters: the processors must exist before the processing thread can run processBuffer.
     * A native init failure throws before any thread is started.
     */
    AudioCapturer(FinalMixer sink, Context c) {
        super("_AudioCapturer");
        this.sink = sink;
        this.context = c;
        initProcessors();
        processThread = new HandlerThread("_process_data");
        processThread.start();
        processHandler = new Handler(processThread.getLooper()) {
            @Override
            public void handleMessage(final Message msg) {
                super.handleMessage(msg);
                // Only what == 0 with a ShortBuffer payload is processed, and nothing is processed
                // once the worker is stopped.
                if (msg.what == 0 && msg.obj instanceof ShortBuffer && !stopped) {
                    ShortBuffer shortBuffer = (ShortBuffer) msg.obj;
                    processBuffer(shortBuffer);
                }
            }
        };
        // Starts the worker loop that calls doWork.
        start();
    }

    /**
     * 初始化回声消除，和音频增强各种音效
     */
    private void initProcessors() {
        noiseSuppressor = new Ns();
        noiseSuppressor.Ns_Init(Constants.sample_rate_in_Hz);
        // The beautifier starts in mode 0, matching the default VoiceBeautify.NONE.
        noiseSuppressor.Ns_set_policy(3);

        //首先需要创建实例
        aecControl = new AecControl();
        int retCode = aecControl.AudioProcessing_AEC_Create();
        if (retCode < 0) {
            Logger.error("XmRecorder", Utils.getErrorStr(retCode, "AecControl.AudioProcessing_AEC_Create"));
            throw new RuntimeException(Utils.getErrorStr(retCode, "AecControl.AudioProcessing_AEC_Create"));
        }

        //然后 Init 使模块正式工作
        retCode = aecControl.AudioProcessing_AEC_Init(AudioUtils.getVolumeRatio(context), 0.6F, 0);
        if (retCode < 0) {
            Logger.error("XmRecorder", Utils.getErrorStr(retCode, "AecControl.AudioProcessing_AEC_Init"));
            throw new RuntimeException(Utils.getErrorStr(retCode, "AecControl.AudioProcessing_AEC_Init"));
        }


        echoFilter = new EchoFilter();
        int ret = echoFilter.EchoFilterInit((short) (4096 * 4), (short) 5, (short) 24575, (short) (4096 * 4 - 1), (short) (4096 * 4 - 1), (short) (0.4 * 32767));
        if (ret < 0) {
            Logger.error("XmRecorder", Utils.getErrorStr(ret, "EchoFilter.EchoFilterInit"));
            throw new RuntimeException(Utils.getErrorStr(ret, "EchoFilter.EchoFilterInit"));
        }

        solaFilter = new SolaFs();
        // The 1.75f factor here matches the factor passed on each SOLA process call in
        // processBuffer.
        ret = solaFilter.AudioProcessing_SolaFs_Construct((short) 400, 1.75f);
        if (ret < 0) {
            Logger.error("XmRecorder", Utils.getErrorStr(ret, "SolaFs.AudioProcessing_SolaFs_Construct"));
            throw new RuntimeException(Utils.getErrorStr(ret, "SolaFs.AudioProcessing_SolaFs_Construct"));
        }

        morphFilter = new MorphFilter();
        ret = morphFilter.VoiceMorph_Create(StoragePaths.getInstance().getVoiceMorphFile());
        if (ret < 0) {
            Logger.error("XmRecorder", Utils.getErrorStr(ret, "mMorphFilter.VoiceMorph_Create"));
            throw new RuntimeException(Utils.getErrorStr(ret, "MorphFilter.VoiceMorph_Create"));
        }
        ret = morphFilter.VoiceMorph_Init();
        if (ret < 0) {
            Logger.error("XmRecorder", Utils.getErrorStr(ret, "mMorphFilter.VoiceMorph_Init"));
            throw new RuntimeException(Utils.getErrorStr(ret, "MorphFilter.VoiceMorph_Init"));
        }

        beautifier = new Beautify();
        beautifier.BeautifySetMode(0);

        random = new Random();
    }

    /**
     * Runs on processThread. It takes ownership of shortBuffer and recycles it, or the buffer that
     * replaced it, before returning. Each stage that writes into a new pooled buffer keeps that
     * buffer on success and recycles the old one; on failure it recycles the new one and keeps the
     * old.
     */
    private void processBuffer(ShortBuffer shortBuffer) {
        //录制处理管道
        boolean isPhoneInCall = XmRecorder.isPhoneInCall();
        ShortBuffer audioRecordBuffer = null;

        //[AEC] 先进行 aec 处理
        //播放中，对录制的缓存进行 aec 处理
        if (!isPhoneInCall && null != aecControl && (XmRecorder.isBgmPlaying() || XmRecorder.isEffectPlaying())) {
            audioRecordBuffer = ShortBufferPool.obtain2048();
            ShortBuffer residueBuffer = ShortBufferPool.obtain2048();

            int[] aecOutLen = new int[1];
            int[] residueLen = new int[1];

            /*
             * audioRecordBuffer / aecOutLen: 消除了回声的录音及其字节长度
             * residueBuffer / residueLen: 残余输出及其字节长度
             */
            int audioProcessingNum = aecControl.AudioProcessing_AEC_Process(
                    shortBuffer.array(), shortBuffer.limit(),
                    audioRecordBuffer.array(), aecOutLen,
                    residueBuffer.array(), residueLen,
                    true, true,
                    AudioUtils.hasVolumeChanged(context),
                    AudioUtils.volume, 0.6F
            );

            // If AEC fails, the unprocessed input stays in use and the AEC output buffer goes back
            // to the pool.
            if (audioProcessingNum < 0) {
                Logger.error("XmRecorder", Utils.getErrorStr(audioProcessingNum, "AecControl.AudioProcessing_AEC_Process"));
                ShortBufferPool.recycle(audioRecordBuffer);
                audioRecordBuffer = shortBuffer;
            } else {
                ShortBufferPool.recycle(shortBuffer);
                //字节长度换算为 short 长度
                residueBuffer.limit(residueLen[0] >> 1);
                audioRecordBuffer.limit(aecOutLen[0] >> 1);
                PcmDumper.write(audioRecordBuffer, PcmDumper.aecOut);
            }
            // The residue output is not used downstream, so it is returned to the pool on every
            // path.
            ShortBufferPool.recycle(residueBuffer);
        } else {
            audioRecordBuffer = shortBuffer;
        }

        if (nsEnabled && noiseSuppressor != null) {
            ShortBuffer nsBuffer = ShortBufferPool.obtain2048();
            int nsInNum = audioRecordBuffer.limit();

            // The output capacity is given as the input sample count, so the noise suppressor is
            // expected to produce no more samples than it receives.
            int nsOutNum = noiseSuppressor.NS_Process(audioRecordBuffer.array(), nsInNum, nsBuffer.array(), nsInNum);
            if (nsOutNum < 0) {
                Logger.error("XmRecorder", Utils.getErrorStr(nsOutNum, "Ns.xmly_monoNS_Process"));
                ShortBufferPool.recycle(nsBuffer);
            } else {
                nsBuffer.limit(nsOutNum);
                ShortBufferPool.recycle(audioRecordBuffer);
                PcmDumper.write(nsBuffer, PcmDumper.nsOut);
                audioRecordBuffer = nsBuffer;
            }
        }

        //美化音效处理
        if (beautifyMode != VoiceBeautify.NONE && beautifier != null) {
            int retCode;
            synchronized (lockBeautify) {
                retCode = beautifier.BeautifyProcess(audioRecordBuffer.array(), audioRecordBuffer.limit());
            }
            if (retCode < 0) {
                Logger.error("XmRecorder", Utils.getErrorStr(retCode, "Beautify.BeautifyProcess"));
            } else {
                audioRecordBuffer.limit(retCode);
                PcmDumper.write(audioRecordBuffer, PcmDumper.beautifyOut);
            }
        }

        //回响处理主要是指的是KTV音效和直播音效
        if (reverbEffect == VoiceEffect.KTV || reverbEffect == VoiceEffect.LIVE) {
            ShortBuffer reverbBuffer = ShortBufferPool.obtain2048();

            //接收输出数据的字节长度
            short[] reverbLen = new short[1];

            int audioProcessingNum;
            synchronized (lockEcho) {
                audioProcessingNum = echoFilter.EchoFilterProcess(audioRecordBuffer.array(), audioRecordBuffer.limit(), reverbBuffer.array(), reverbLen);
            }

            //short长度换算
            reverbBuffer.limit(reverbLen[0] >> 1);

            if (audioProcessingNum < 0) {
                Logger.error("XmRecorder", Utils.getErrorStr(audioProcessingNum, "EchoFilter.EchoFilterProcess"));
                ShortBufferPool.recycle(reverbBuffer);
            } else {
                PcmDumper.write(reverbBuffer, PcmDumper.echoOut);
                ShortBufferPool.recycle(audioRecordBuffer);
                audioRecordBuffer = reverbBuffer;
            }
        }

        //其他特殊音效处理
        if (vocalEffect != VoiceEffect.NONE) {
            ShortBuffer specEffBuffer = ShortBufferPool.obtain8192();

            int audioProcessingNum = -1;
            if ((vocalEffect == VoiceEffect.ROBOT || vocalEffect == VoiceEffect.MAN_VOICE || vocalEffect == VoiceEffect.WOMAN_VOICE) && morphFilter != null) {
                //特殊音效为 机器人、男声、女声
                int[] soundMorphLen = new int[1];
                synchronized (lockMorph) {
                    // The last argument is true only for ROBOT, which chooses the robot variant of
                    // the morph.
                    audioProcessingNum = morphFilter.VoiceMorph_Process(audioRecordBuffer.array(), audioRecordBuffer.limit(), specEffBuffer.array(), soundMorphLen, vocalEffect == VoiceEffect.ROBOT);
                }
                // Only a return of exactly 0 sets the output limit from the byte length, halved
                // into shorts.
                if (audioProcessingNum == 0) {
                    specEffBuffer.limit(soundMorphLen[0] >> 1);
                } else {
                    Logger.error("XmRecorder", Utils.getErrorStr(audioProcessingNum, "MorphFilter.VoiceMorph_Processs"));
                }
            } else if (vocalEffect == VoiceEffect.CHILDLIKE_VOICE && solaFilter != null) {
                //特殊音效为：萌娃
                short[] soundSolaLen = new short[1];
                synchronized (lockSola) {
                    audioProcessingNum = solaFilter.AudioProcessing_SolaFs_Process(audioRecordBuffer.array(), audioRecordBuffer.limit(), specEffBuffer.array(), soundSolaLen, 1.75f);
                }
                if (audioProcessingNum == 0) {
                    specEffBuffer.limit(soundSolaLen[0] >> 1);
                } else {
                    Logger.error("XmRecorder", Utils.getErrorStr(audioProcessingNum, "SolaFs.AudioProcessing_SolaFs_Process"));
                }
            } else {
                Logger.info("XmRecorder", "未知的状态 mVocalFilter = " + vocalEffect);
            }
            if (audioProcessingNum < 0) {
                ShortBufferPool.recycle(specEffBuffer);
            } else {
                PcmDumper.write(specEffBuffer, PcmDumper.vocalOut);
                ShortBufferPool.recycle(audioRecordBuffer);
                audioRecordBuffer = specEffBuffer;
            }
        }

        //处理器处理完成后，回调数据
        if (dataListener != null) {
            dataListener.onData(audioRecordBuffer);
        }

        //canWriteLeft 返回 true 时等待随机时长后重试，最多 3 次
        boolean checkRet = sink.canWriteLeft(audioRecordBuffer);
        int count = 0;
        while (checkRet && count < 3) {
            try {
                int waitDuration = random.nextInt(200);
                // count goes up before the sleep, so an interrupted sleep still uses up one of the
                // three attempts.
                count += 1;
                Thread.sleep(waitDuration);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            checkRet = sink.canWriteLeft(audioRecordBuffer);
        }
        if (checkRet) {
            Logger.debug("ignore", "checkRet = false. 放弃 mic buf!!!!!! count :" + count);
        } else {
            sink.writeLeft(audioRecordBuffer);
        }

        // The buffer goes back to the pool whether it was written or dropped, so dataListener and
        // the sink must not keep a reference to it after these calls.
        ShortBufferPool.recycle(audioRecordBuffer);
    }

    /**
     * Frees the current recorder right away and queues 103 to build and start a new one.
     */
    private void restartRecord() {
        if (null != audioRecord) {
            audioRecord.release();
            audioRecord = null;
        }

        //重新初始化 AudioRecord
        enqueueMessage(103);
    }


    void setChannelMode(boolean useStereo) {
        channelConfig = useStereo ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
    }

    void setNsEnabled(boolean nsEnabled) {
        this.nsEnabled = nsEnabled;
    }

    /**
     * Queues a rebuild when there is no usable recorder, or when the requested channel layout
     * differs from the one the recorder uses. It then turns the mixer's mic input on and wakes the
     * worker.
     */
    void startCapture() {
        if (null == audioRecord || audioRecord.getState() != AudioRecord.STATE_INITIALIZED || channelType != channelConfig) {
            enqueueMessage(103);
        }
        if (null != sink) {
            sink.setMicSwitch(true);
        }
        wake();
    }

    @Override
    protected void doWork() {
        // If the recorder is not recording, this counts as a failure: the first eight in a row
        // each trigger restartRecord, and the ninth reports an inner error.
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            retryCount++;
            if (retryCount > 8) {
                reportInnerError("中断录制！非正常的录制状态:" + audioRecord.getRecordingState() + " 已录制时长：" + XmRecorder.getDurationMs() + "ms", null);
            } else {
                restartRecord();
            }
            return;
        }

        //1.【拿到buffer】
        ShortBuffer buffer = null;
        // Stereo reads into a 4096-short buffer, since the downmix halves it; mono reads into a
        // 2048 buffer directly.
        if (channelType == AudioFormat.CHANNEL_IN_STEREO) {
            buffer = ShortBufferPool.obtain4096();
        } else {
            buffer = ShortBufferPool.obtain2048();
        }

        // audioRecord 向缓冲区写入数据过程进行了【延时】
        int readSize = audioRecord.read(buffer.array(), 0, buffer.capacity());
        // AudioRecord 成功read 的 size > 0 , 相当于 byte_length / 2
        if (readSize > 0) {
            //重置 limit，依据 readSize 标定
            buffer.limit(readSize);

            //2.【dump 原始数据】
            ShortBuffer outputBuffer;
            if (channelType == AudioFormat.CHANNEL_IN_STEREO) {
                PcmDumper.write(buffer, PcmDumper.stereoOut);
                ShortBuffer monoBuffer = ShortBufferPool.obtain2048();
                //3.【重采样到单声道】读取左声道数据
                for (int i = 0; i < readSize; i++) {
                    if (i % 2 == 0) {
                        monoBuffer.put(buffer.get(i));
                    }
                }
                // The flip sets the limit to the number of samples put and moves the position back
                // to 0, so downstream code sees exactly the mono data.
                monoBuffer.flip();
                ShortBufferPool.recycle(buffer);
                outputBuffer = monoBuffer;
            } else {
                PcmDumper.write(buffer, PcmDumper.monoOut);
                outputBuffer = buffer;
            }
            PcmDumper.write(outputBuffer, PcmDumper.rawOut);
            //4.【传递数据到 mProcessHandler 进行去噪等处理】
            Message message = processHandler.obtainMessage(0, outputBuffer);
            message.sendToTarget();
            // A good read clears the failure streak.
            retryCount = 0;
        } else if (readSize == 0) {
            retryCount++;
            if (retryCount > 8) {
                reportInnerError("中断录制！read == 0, 已录制时长:" + XmRecorder.getDurationMs() + "ms", null);
                ShortBufferPool.recycle(buffer);
                return;
            } else {
                restartRecord();
            }
            ShortBufferPool.recycle(buffer);
        } else {
            // Only ERROR_INVALID_OPERATION is retried; any other negative code is reported at once
            // without a restart.
            if (readSize == AudioRecord.ERROR_INVALID_OPERATION) {
                retryCount++;
                if (retryCount > 8) {
                    reportInnerError("中断录制！read异常！返回 invalid_opera. 已录制时长：" + XmRecorder.getDurationMs() + "ms", null);
                    ShortBufferPool.recycle(buffer);
                    return;
                } else {
                    restartRecord();
                }
            } else {
                reportInnerError("AudioRecord.read 返回失败! read: " + readSize + " 已录制时长：" + XmRecorder.getDurationMs() + "ms", null);
            }
            ShortBufferPool.recycle(buffer);
        }
    }

    /**
     * Sets the worker idle and mutes the mic input on the mixer; the AudioRecord itself is left
     * running.
     */
    void pause() {
        setIdle();
        if (null != sink) {
            sink.setMicSwitch(false);
        }
        retryCount = 0;
    }

    /**
     * While the worker is started, the stop is queued as 106 so the worker handles it. Otherwise
     * the recorder is stopped directly on the calling thread.
     */
    void stopRecording() {
        if (started) {
            //停止 AudioRecord
            enqueueMessage(106);
            if (null != sink) {
                sink.setMicSwitch(false);
            }
            retryCount = 0;
        } else {
            stopAudioRecord();
        }
    }


    void stopAudioRecord() {
        if (audioRecord != null) {
            audioRecord.stop();
        }
    }

    @Override
    protected void releaseResources() {
        // Pending buffers are dropped and the thread is joined before the native processors are
        // freed, so processBuffer cannot run against a released processor.
        processHandler.removeMessages(0);
        processHandler = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                processThread.quitSafely();
            else
                processThread.quit();
            processThread.join();
            processThread = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        noiseSuppressor.release();
        noiseSuppressor = null;

        // Nulling aecControl under lockAec makes any later feedFarBuffer call return -1 instead of
        // using a released instance.
        synchronized (lockAec) {
            aecControl.release();
            aecControl = null;
        }

        sink = null;
        echoFilter.release();
        echoFilter = null;
        solaFilter.release();
        solaFilter = null;
        morphFilter.release();
        morphFilter = null;
        if (null != audioRecord) {
            audioRecord.release();
            audioRecord = null;
        }
    }

    @Override
    protected void handleQueue() {
        if (messageQueue.isEmpty()) {
            return;
        }

        PooledArgs item;
        while ((item = messageQueue.poll()) != null) {
            Logger.info("XmRecorder", "AudioCapturer.handleQueue type:" + item.getPosition());
            switch (item.getPosition()) {
                //重新初始化 AudioRecord
                case 103:
                    if (audioRecord != null) {
                        audioRecord.release();
                    }

                    // The requested layout becomes the active one before the recorder is built,
                    // and doWork reads it from then on.
                    channelType = channelConfig;

                    try {
                        // The recorder is built with the minimum buffer size the platform reports
                        // for this rate, layout and 16-bit PCM.
                        int minBuffSizeInByte = AudioRecord.getMinBufferSize(SAMPLE_RATE, channelType, AudioFormat.ENCODING_PCM_16BIT);
                        Logger.info("XmRecorder", "AudioRecord 需要的最小buf字节大小 minBuffSizeInByte = " + minBuffSizeInByte + " mCurChannelType:" + channelType);
                        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, channelType, AudioFormat.ENCODING_PCM_16BIT, minBuffSizeInByte);
                    } catch (IllegalArgumentException e) {
                        reportInnerError("AudioRecord实例化异常:", e);
                        // On this and the other early returns below, any items still in the queue
                        // stay there for a later call.
                        return;
                    }
                    if (audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
                        reportInnerError("AudioRecord实例化后，状态异常：mAudioRecord.getState() == AudioRecord.STATE_UNINITIALIZED. \n", null);
                        return;
                    }
                    try {
                        audioRecord.startRecording();
                    } catch (IllegalStateException e) {
                        // A 'permission denied' message is mapped to the specific permission error
                        // code; every other start failure goes out as an inner error.
                        if (e.getLocalizedMessage().equals("permission denied")) {
                            reportError(com.ximalaya.mediaprocessor.Error.kAudioRecordPermissionDenied.getErrNum(), "startRecording失败:\n", null);
                        } else {
                            reportInnerError("startRecording失败:\n", null);
                        }
                        return;
                    }
                    continue;

                //停止 AudioRecord
                case 106:
                    stopAudioRecord();
                    // Stopping also sets the worker idle, so doWork is not called again on a
                    // stopped recorder.
                    setIdle();
                    continue;

                //切换美化音效
                case 105:
                    VoiceBeautify beautify = (VoiceBeautify) item.getArgs()[0];

                    setBeautifyMode(beautify);
                    continue;

                //切换回响或变声音效
                case 104:
                    VoiceEffect effect = (VoiceEffect) item.getArgs()[0];
                    // Reverb and vocal effects are exclusive: choosing KTV or LIVE clears the
                    // vocal effect, and any other choice clears the reverb.
                    if (effect == VoiceEffect.KTV || effect == VoiceEffect.LIVE) {
                        setReverbEffect(effect);
                        setVocalEffect(VoiceEffect.NONE);
                    } else {
                        setReverbEffect(VoiceEffect.NONE);
                        setVocalEffect(effect);
                    }
                    continue;
            }
        }

    }

    /**
     * Passes far-end playback samples to the echo canceller, and returns its result or -1 once the
     * AEC has been released. The lock keeps this from overlapping the release.
     */
    int feedFarBuffer(short[] farEnd, int len) {
        synchronized (lockAec) {
            AecControl aec = aecControl;
            return aec != null ? aec.AudioProcessing_AEC_FillFarBuf(farEnd, len, true, true) : -1;
        }
    }

    @Override
    protected void onStart() {
        // Blocks in XmRecorder.awaitDub before the base class start logic runs.
        XmRecorder.awaitDub();
        super.onStart();
    }

    /**
     * Returns -1 when no recorder has been built yet or after it has been released.
     */
    int getAudioSessionId() {
        if (null != audioRecord) {
            return audioRecord.getAudioSessionId();
        }
        return -1;
    }

    void setDataListener(DataListener dataListener) {
        this.dataListener = dataListener;
    }

    /**
     * True when any beautify, reverb or vocal effect is active; noise suppression and AEC are not
     * counted here.
     */
    boolean needsProcessing() {
        return beautifyMode != VoiceBeautify.NONE
                || reverbEffect != VoiceEffect.NONE
                || vocalEffect != VoiceEffect.NONE;
    }
}
