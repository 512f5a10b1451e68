/*
 * Plays background music and sound effects and shares the same sound with the recording side. A
 * worker thread decodes one music frame and one effect frame, mixes them into one mono PCM frame
 * and writes it to an AudioTrack. Unless the phone is in a call, it also sends the frame to the
 * capturer as the echo-cancellation far-end reference when the mic is open, and outside mode two
 * it queues the frame into FinalMixer's right pool. Other threads send commands through
 * enqueueMessage, and handleQueue applies them on the worker thread before each doWork. Sample
 * buffers come from ShortBufferPool and are recycled after each frame.
 */
package com.ximalaya.ting.android.xmrecorder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.ximalaya.mediaprocessor.AudioMixer;
import com.ximalaya.mediaprocessor.BgmDecoder;
import com.ximalaya.mediaprocessor.Constants;
import com.ximalaya.mediaprocessor.EffectDecoder;
import com.ximalaya.mediaprocessor.Error;
import com.ximalaya.mediaprocessor.Utils;
import com.ximalaya.ting.android.xmrecorder.f.PooledArgs;
import com.ximalaya.ting.android.xmrecorder.f.ShortBufferPool;
import com.ximalaya.ting.android.xmutil.Logger;

import java.nio.Buffer;
import java.nio.ShortBuffer;
import java.util.Random;

public class AudioPlayer extends AudioWorker {
    /**
     * Used both to size the AudioTrack buffer and to build the track, so the two always agree.
     */
    public static final int sampleRate = Constants.sample_rate_in_Hz;

    private FinalMixer mixer;
    private BgmDecoder bgmDecoder;
    private EffectDecoder effectDecoder;
    private AudioMixer audioMixer;
    private AudioCapturer capturer;

    /**
     * Both flags are set only by handleQueue and cleared in releaseResources; doWork decodes a
     * source only when its flag and XmRecorder's matching global state are both true.
     */
    private volatile boolean effectActive = false;
    private volatile boolean bgmActive = false;
    private AudioTrack audioTrack;
    private PlayerListener listener;
    private int minBufferSize;
    /**
     * Supplies the random back-off delays used while FinalMixer's right pool is full.
     */
    private Random random;

    /**
     * The mixer is set up for one channel to match the mono AudioTrack. A failure in
     * initAudioTrack is only logged, and start() runs the worker loop in either case.
     */
    AudioPlayer(FinalMixer mixer, BgmDecoder decoder, AudioCapturer capturer) {
        super("_AudioPlayer");
        this.mixer = mixer;
        this.bgmDecoder = decoder;
        this.capturer = capturer;
        effectDecoder = new EffectDecoder();
        audioMixer = new AudioMixer();
        audioMixer.Init(Constants.nb_channels_single);
        random = new Random();

		try {
			initAudioTrack();
		} catch (IllegalStateException e) {
			Logger.info("XmRecorder", "发生在线程初始化时的异常 initAudioTrack e = " + e.getLocalizedMessage());
		}
		start();
	}

	private void initAudioTrack() throws IllegalStateException {
		// Returned in bytes for mono 16-bit PCM and used directly as the track's buffer size, so
		// the track holds the smallest buffer the platform allows.
		minBufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		Logger.info("XmRecorder", "AudioTrack 需要的最小buf字节大小 minBuffSizeInByteWithAudioTrackMono = " + minBufferSize);

        audioTrack = new AudioTrack(
                AudioManager.STREAM_MUSIC,
                sampleRate,
                AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT,
				minBufferSize,
				AudioTrack.MODE_STREAM
		);
		// Playback starts at once, so the track is already in PLAYSTATE_PLAYING the first time
		// doWork checks its play state.
		audioTrack.play();
	}

	/**
	 * Stops and flushes only an initialized track, then releases it and drops the reference, so
	 * initAudioTrack must run before the next write.
	 */
	private void releaseAudioTrack() {
		if (audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED) {
			if (audioTrack.getPlaybackRate() != AudioTrack.PLAYSTATE_STOPPED) {
				audioTrack.stop();
				audioTrack.flush();
			}
		}
		audioTrack.release();
		audioTrack = null;
	}

    @Override
    protected void handleQueue() {
        // Returns early when no command is waiting, so the loop below is skipped on most passes.
        if (messageQueue.isEmpty()) {
            return;
        }
        PooledArgs args;
        while ((args = messageQueue.poll()) != null) {
            Logger.debug("XmRecorder", "AudioPlayer.handleQueue type:" + args.getPosition());
            int ret;
            switch (args.getPosition()) {
                // The arguments are (mergeAudio, offsetSec). A seek is made only for a positive
                // offset, and an end-of-file result from it is logged and ignored. Any other
                // negative result reports an error, which stops the worker, and returns at once,
                // so any later queued messages stay in the queue.
                case 101: { // start bgm
                    boolean mergeAudio = (boolean) args.getArgs()[0];
                    float bgmStartSecond = (float) args.getArgs()[1];
                    if (bgmStartSecond > 0) {
                        if ((ret = bgmDecoder.SetBgmStartTime(bgmStartSecond)) == Error.AVERROR_EOF.getErrNum()) {
                            Logger.warn("XmRecorder", "SetBgmStartTime 返回 AVERROR_EOF, 不处理. startSec:" + bgmStartSecond);
                        } else if (ret < 0) {
                            String errorMsg = Utils.getErrorStr(ret, "BgmDecoder.SetBgmStartTime：" + bgmStartSecond);
                            reportError(ret, errorMsg, null);
                            return;
                        }
                    }
                    if ((ret = bgmDecoder.SetBgmSwitch(true)) < 0) {
                        reportError(ret, Utils.getErrorStr(ret, "BgmDecoder.SetBgmSwitch true."), null);
                        return;
                    }
                    // Short-circuit: the mic switch is turned on only when mergeAudio is true, and
                    // a failure stops the worker before onBgmStart fires.
                    if (mergeAudio && (ret = bgmDecoder.SetMicSwitch(true)) < 0) {
                        reportError(ret, Utils.getErrorStr(ret, "BgmDecoder.SetMicSwitch true."), null);
                        return;
                    }
                    if (listener != null) {
                        listener.onBgmStart();
                    }
                    // Clearing idle lets the run loop go on into doWork instead of waiting again.
                    bgmActive = true;
                    idle = false;
                    break;
                }
                // With true, music decoding is switched off, and the thread idles only if no
                // effect is still playing. With false, the decoder is left alone, and the thread
                // idles only once XmRecorder reports that music has stopped. bgmActive is not
                // cleared here.
                case 102: { // stop bgm
                    boolean stopEffectActive = (boolean) args.getArgs()[0];
					if (stopEffectActive) {
						if ((ret = bgmDecoder.SetBgmSwitch(false)) < 0) {
							reportError(ret, Utils.getErrorStr(ret, "BgmDecoder.SetBgmSwitch false."), null);
							return;
						}
						if (!XmRecorder.isEffectPlaying()) {
							setIdle();
						}
					} else if (!XmRecorder.isBgmPlaying()) {
						setIdle();
					}
					break;
				}
				case 103: { // set bgm file
					String bgmFile = (String) args.getArgs()[0];
					if ((ret = bgmDecoder.SetBgmFile(bgmFile)) < 0) {
						String errorMsg = Utils.getErrorStr(ret, "BgmDecoder.SetBgmFile：" + bgmFile);
						reportError(ret, errorMsg, null);
						return;
					}
					break;
				}
				case 104: // start effect
					// Each start reinitializes the effect decoder on the new file at the fixed
					// sample rate in mono, replacing any effect already playing.
					String effectFilePath = (String) args.getArgs()[0];
					if ((ret = effectDecoder.Init(effectFilePath, Constants.sample_rate_in_Hz, Constants.nb_channels_single)) < 0) {
						reportError(ret, Utils.getErrorStr(ret, "EffectDecoder.Init"), null);
						return;
					}
					if (listener != null) {
						listener.onEffectStart();
					}
					effectActive = true;
					break;
				default:
					break;
			}
			// Returns the message to its pool; paths that return early above skip this.
			PooledArgs.recycle(args);
		}
	}

	@Override
	protected void doWork() {
		// The global states are read once, so every decision in this frame uses the same snapshot.
		boolean hasBgmActive = XmRecorder.isBgmPlaying(), hasEffectActive = XmRecorder.isEffectPlaying();

		if (!hasBgmActive && !hasEffectActive) {
			return;
		}

		ShortBuffer bgmValue = null;
		ShortBuffer effectValue = null;
		ShortBuffer mixerValue;

		if (hasBgmActive && bgmActive) {
			bgmValue = ShortBufferPool.obtain2048();
			// Music must fill the whole buffer. A short read, for example fewer samples than the
			// capacity, is treated like a negative code and stops the worker.
			int ret = bgmDecoder.GetDecodedFrame(bgmValue.array(), bgmValue.capacity());
			if (ret < 0 || ret != bgmValue.capacity()) {
				String errorMsg = Utils.getErrorStr(ret, "BgmDecoder.GetDecodedFrame");
				reportError(ret, errorMsg, null);
				return;
			} else {
				((Buffer) bgmValue).limit(ret);
			}
			if (listener != null) {
				// Converts seconds to milliseconds, for example 12.5 s gives 12500.
				listener.onBgmPosition((int) (bgmDecoder.GetCurrentTimeInSec() * 1000.0));
			}
		}

		if (hasEffectActive && effectActive) {
			effectValue = ShortBufferPool.obtain2048();
			int ret = effectDecoder.GetDecodedFrame(effectValue.array(), effectValue.capacity());
			// On end of file the listener is told. With no music playing, the thread idles and no
			// frame is produced. Otherwise the effect buffer is dropped and the music is mixed
			// with silence.
			if (ret == Error.AVERROR_EOF.getErrNum()) {
				if (listener != null) {
					listener.onEffectEnd();
				}
				if (!hasBgmActive) {
					ShortBufferPool.recycle(effectValue);
					setIdle();
					return;
				}
				ShortBufferPool.recycle(effectValue);
				effectValue = null;
			} else if (ret < 0) {
				String errorMsg = Utils.getErrorStr(ret, "EffectDecoder.GetDecodedFrame");
				reportError(ret, errorMsg, null);
				return;
			} else {
				((Buffer) effectValue).limit(ret);
				if (listener != null) {
					listener.onEffectPosition(effectDecoder.GetCurrentPosition());
				}
			}
		}

		// A missing source is replaced by the shared silence buffer, so Mix always gets two full
		// inputs.
		ShortBuffer bgmMixVal = bgmValue != null ? bgmValue : ShortBufferPool.getSilenceBuffer();
		ShortBuffer effectMixVal = effectValue != null ? effectValue : ShortBufferPool.getSilenceBuffer();

		if (hasBgmActive) {
			PcmDumper.write(bgmMixVal, PcmDumper.bgmOut);
		}

		mixerValue = ShortBufferPool.obtain2048();
		audioMixer.Mix(bgmMixVal.array(), effectMixVal.array(), mixerValue.array(), ShortBufferPool.getDefaultSize());
		((Buffer) mixerValue).limit(ShortBufferPool.getDefaultSize());

		// Frames are written only while the track is playing. Otherwise the else branch rebuilds
		// the track.
		if (audioTrack.getPlayState() ==AudioTrack.PLAYSTATE_PLAYING) {
			audioTrack.write(mixerValue.array(), 0, mixerValue.limit());
			// Skipped during a call or with the mic closed. A failure is only logged, but it
			// returns before the frame reaches FinalMixer and before the buffers are recycled.
			if (!XmRecorder.isPhoneInCall() && XmRecorder.isMicOpen() && capturer != null) {
				int errCode = capturer.feedFarBuffer(mixerValue.array(), mixerValue.limit());
				if (errCode < 0) {
					Logger.error("XmRecorder", Utils.getErrorStr(errCode, "AudioProcessing_AEC_FillFarBuf"));
					return;
				}
			}

			PcmDumper.write(mixerValue, PcmDumper.playerOut);
			// canWriteRight returns true when the frame would overflow the right pool. The check
			// is retried up to 3 times with a random 0–199 ms sleep, and each check wakes an idle
			// FinalMixer so it drains the pool. If the pool is still full after the third retry,
			// the frame is dropped.
			if (!XmRecorder.isModeTwo()) {
				boolean checkRet = mixer.canWriteRight(mixerValue);
				int count = 0;
				while (checkRet && count < 3) {
					try {
						int rand = random.nextInt(200);
						count ++;
						Thread.sleep(rand);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					checkRet = mixer.canWriteRight(mixerValue);
				}

				if (!checkRet) {
					mixer.writeRight(mixerValue);
				}else{
					Logger.info("ignore", "checkRet = false. 放弃 mix buf!!!!!! count :" + count);
				}
			}

			ShortBufferPool.recycle(bgmMixVal);
			ShortBufferPool.recycle(effectMixVal);
			ShortBufferPool.recycle(mixerValue);
		} else {
			// Rebuilds the track and writes this one frame if the new track is playing. Otherwise
			// it reports an inner error, which stops the worker.
			Logger.warn("XmRecorder", "AudioTrack 播放状态异常，尝试重置后播放。getPlayState:" + audioTrack.getPlayState());
			releaseAudioTrack();
			try {
				initAudioTrack();
			} catch (IllegalStateException e) {
				reportInnerError("AudioPlayer 运行时重置AudioTrack异常 e = " + e.getLocalizedMessage(), e);
			}
			if (audioTrack.getPlayState() ==AudioTrack.PLAYSTATE_PLAYING) {
				Logger.notice("XmRecorder", "AudioTrack 重置成功，继续播放. ");
				audioTrack.write(mixerValue.array(), 0, mixerValue.limit());
			} else {
				Logger.error("XmRecorder", "AudioTrack 重置失败, 暂停播放. getPlayState:" + audioTrack.getPlayState());
				reportInnerError("AudioTrack 重置失败, 暂停播放. getPlayState: " + audioTrack.getPlayState(), null);
			}
		}
    }

    /**
     * Only enqueues the command. The thread is not woken, so the command takes effect on the
     * worker's next pass.
     */
    void stopBgm(boolean stopEffectActive) {
        enqueueMessage(102, stopEffectActive);
    }

    void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    void setBgmFile(String bgm) {
        enqueueMessage(103, bgm);
    }

    /**
     * Unlike the other setters, this one wakes the thread, so music starts even if the worker is
     * idle.
     */
    void startBgm(boolean mergeAudio, float offsetSec) {
        enqueueMessage(101, mergeAudio, offsetSec);
        wake();
    }

    @Override
    void onStart() {
        // Blocks in XmRecorder.awaitDub before the base class marks the worker started and fires
        // its start callback.
        XmRecorder.awaitDub();
        super.onStart();
    }

    @Override
    protected void releaseResources() {
        effectActive = false;
        bgmActive = false;
        effectDecoder = null;
        bgmDecoder = null;
        mixer = null;
        capturer = null;
        releaseAudioTrack();
    }


    /**
     * Every callback is invoked on the player's worker thread.
     */
    public interface PlayerListener {
        void onBgmStart();

        void onEffectStart();

        void onEffectPosition(int position);

        void onBgmPosition(int positionMs);

        void onEffectEnd();
    }
}
