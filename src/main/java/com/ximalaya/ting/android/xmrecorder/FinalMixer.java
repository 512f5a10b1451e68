/*
 * Mixes the mic frames from the left pool with the player frames from the right pool, AAC-encodes
 * the result, and reports loudness, progress and the duration limit. doWork picks its inputs from
 * the mic, music and effect states, waits until a full frame is available, then mixes, encodes and
 * recycles. Writers call canWriteLeft and canWriteRight to check for space, then writeLeft and
 * writeRight. Each pool is guarded by its own lock, and releaseResources nulls the pools under
 * those locks, so later writes are ignored.
 */
package com.ximalaya.ting.android.xmrecorder;

import com.ximalaya.mediaprocessor.AacEncoder;
import com.ximalaya.mediaprocessor.AudioMixer;
import com.ximalaya.mediaprocessor.BgmDecoder;
import com.ximalaya.mediaprocessor.Constants;
import com.ximalaya.mediaprocessor.Utils;
import com.ximalaya.ting.android.xmrecorder.f.DataPool;
import com.ximalaya.ting.android.xmrecorder.f.PooledArgs;
import com.ximalaya.ting.android.xmrecorder.f.ShortBufferPool;
import com.ximalaya.ting.android.xmrecorder.f.ValueHolder;
import com.ximalaya.ting.android.xmrecorder.config.AudioUtils;
import com.ximalaya.ting.android.xmutil.Logger;

import java.nio.Buffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

public class FinalMixer extends AudioWorker {

	private final Object leftLock = new byte[0];
	private final Object rightLock = new byte[0];
	private DataPool leftBuffer;
	private DataPool rightBuffer;
	private AudioMixer mixer;
	private AacEncoder encoder;
	private BgmDecoder bgmDecoder;
	private List<ValueHolder> frames;
	/**
	 * Set from the pool's default size when the mixer is built. Every pool read and mix uses
	 * exactly this many samples.
	 */
	private static int frameSize;
	private MixerListener listener;
	private final int bitRate;
	/**
	 * Starts at 0, so the first encoded frame triggers a progress report.
	 */
	private long lastReportTime;

	FinalMixer(int bitRate, AacEncoder encoder, BgmDecoder decoder) {
		super("_FinalMixer");
		this.bitRate = bitRate;
		frames = new ArrayList<>();
		mixer = new AudioMixer();
		mixer.Init(Constants.nb_channels_single);
		bgmDecoder = decoder;
		this.encoder = encoder;
		leftBuffer = DataPool.create();
		rightBuffer = DataPool.create();
		frameSize = ShortBufferPool.getDefaultSize();
		start();
	}

	@Override
	protected void doWork() {
		boolean bgmActive = XmRecorder.isBgmPlaying(), micActive = XmRecorder.isMicOpen(), effectActive = XmRecorder.isEffectPlaying();
		XmRecorder recorder = XmRecorder.getInstance();
		ShortBuffer dubBuffer, bgmBuffer;
		int availableLeft = leftBuffer.available();
		int availableRight = rightBuffer.available();
		// In mode two, or with only the mic active, only the left pool is read. Its partner frame
		// is silence in mode two, and otherwise is read straight from bgmDecoder.
		if (XmRecorder.isModeTwo() || (micActive && !bgmActive && !effectActive)) {
			//只有mic
			if (Math.min(frameSize, availableLeft) >= frameSize) {
				dubBuffer = leftBuffer.read(frameSize);
				if (XmRecorder.isModeTwo()) {
					bgmBuffer = ShortBufferPool.getSilenceBuffer();
				} else {
					bgmBuffer = ShortBufferPool.obtain2048();
					int ret = bgmDecoder.GetDecodedFrame(bgmBuffer.array(), bgmBuffer.capacity());
					// A failed or short decode stops the worker, but this frame is still mixed
					// with silence in its place.
					if (ret < 0 || ret != bgmBuffer.capacity()) {
						String errorMsg = Utils.getErrorStr(ret, "BgmDecoder.GetDecodedFrame");
						reportError(ret, errorMsg, null);
						ShortBufferPool.recycle(bgmBuffer);
						bgmBuffer = ShortBufferPool.getSilenceBuffer();
					} else {
						((Buffer) bgmBuffer).limit(ret);
					}
				}
			} else {
				dubBuffer = bgmBuffer = null;
			}
		} else if ((bgmActive || effectActive) && micActive) {
			//bgm 和 mic都在
			int availableDub = Math.min(availableLeft, availableRight);
			if (Math.min(frameSize, availableDub) >= frameSize) {
				dubBuffer = leftBuffer.read(frameSize);
				bgmBuffer = rightBuffer.read(frameSize);
			} else {
				dubBuffer = bgmBuffer = null;
			}
		} else if (!micActive && (bgmActive || effectActive)) {
			//只有bgm
			if (Math.min(frameSize, availableRight) >= frameSize) {
				bgmBuffer = rightBuffer.read(frameSize);
				dubBuffer = ShortBufferPool.getSilenceBuffer();
			} else {
				dubBuffer = bgmBuffer = null;
			}
		} else {
			setIdle();
			return;
		}

		if (dubBuffer != null && bgmBuffer != null) {
			ShortBuffer mixerValue = ShortBufferPool.obtain2048();
			mixer.Mix(dubBuffer.array(), bgmBuffer.array(), mixerValue.array(), frameSize);
			((Buffer) mixerValue).limit(frameSize);

			PcmDumper.write(mixerValue, PcmDumper.finalMixOut);

			// The level, progress and limit checks run only after a successful encode. A failure
			// stops the worker, and the buffers are still recycled.
			int ret = encoder.EncodeAudioFrame(mixerValue.array(), mixerValue.limit());
			if (ret >= 0) {
				int level = AudioUtils.getDecibelLevel(mixerValue.array(), mixerValue.limit(), bitRate);
				boolean isRecording = recorder.isMicRecording();
				ValueHolder frame = new ValueHolder(level, isRecording);
				frames.add(frame);
				if (listener != null) {
					listener.onFrame(frame);
				}
				long now = System.currentTimeMillis();
				// Runs at most once per second of wall-clock time. Progress comes from the encoded
				// duration (3.2 s gives 3200 ms), and onMaxDuration fires once that duration
				// reaches the recorder's remaining time.
				if (now - lastReportTime >= 1000) {
					lastReportTime = now;
					float elapsedSec = encoder.GetAacDurationInSec();
					if (listener != null) {
						listener.onProgress((int) (elapsedSec * 1000));
					}
					if (elapsedSec >= recorder.getRemainingTimeSec()) {
						if (listener != null) {
							listener.onMaxDuration();
						}
					}
				}
			} else {
				String errorMsg = Utils.getErrorStr(ret, "AacEncoder.EncodeAudioFrame");
				reportError(ret, errorMsg, null);
			}
			ShortBufferPool.recycle(dubBuffer);
			ShortBufferPool.recycle(bgmBuffer);
			ShortBufferPool.recycle(mixerValue);
		} else {
			// Not enough data for a frame: any buffer already read is returned, and the mixer
			// idles until a writer wakes it.
			if (dubBuffer != null) {
				ShortBufferPool.recycle(dubBuffer);
			}
			if (bgmBuffer != null) {
				ShortBufferPool.recycle(bgmBuffer);
			}
			setIdle();
		}
	}

	@Override
	protected void releaseResources() {
		// Each pool is cleared and nulled under its own lock, so a concurrent write or check sees
		// null and does nothing.
		synchronized (leftLock) {
			leftBuffer.clear();
			leftBuffer = null;
		}
		synchronized (rightLock) {
			rightBuffer.clear();
			rightBuffer = null;
		}
		frames.clear();
		frames = null;
		mixer = null;
		encoder = null;
		bgmDecoder = null;
		listener = null;
	}

	@Override
	protected void handleQueue() {
		if (messageQueue.isEmpty()) {
			return;
		}
		PooledArgs args;
		while ((args = messageQueue.poll()) != null) {
			Logger.info("XmRecorder", "FinalMixer handleQueue args getType = " + args.getPosition());
			switch (args.getPosition()) {
				// Applies the mic switch on the mixer thread; a failure stops the worker and
				// returns, leaving later messages queued.
				case 103: // mic switch
					boolean needMic = (boolean) args.getArgs()[0];
					int ret = bgmDecoder.SetMicSwitch(needMic);
					if (ret < 0) {
						reportError(ret, Utils.getErrorStr(ret, "BgmDecoder.SetMicSwitch :" + needMic), null);
						return;
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Returns true when writing would overflow the pool, so true means "full". It then wakes an
	 * idle mixer so it drains the pool. It returns false once the pool is released.
	 */
	boolean canWriteLeft(ShortBuffer value) {
		boolean needLock = false;
		synchronized (leftLock) {
			if (leftBuffer != null) {
				needLock = leftBuffer.available() + value.limit() > leftBuffer.capacity();
				if (needLock) {
					if (idle) {
						wake();
					}
				}
			}
		}
		return needLock;
	}

	boolean canWriteRight(ShortBuffer value) {
		boolean needLock = false;
		synchronized (rightLock) {
			if (rightBuffer != null) {
				needLock = rightBuffer.available() + value.limit() > rightBuffer.capacity();
				if (needLock) {
					if (idle) {
						wake();
					}
				}
			}
		}
		return needLock;
	}

	boolean hasRightData() {
		synchronized (rightLock) {
			if (rightBuffer != null) {
				return rightBuffer.available() > 0;
			} else {
				return false;
			}
		}
	}

	/**
	 * Wakes the mixer both before and after taking the lock, so a mixer that went idle while this
	 * thread waited for the lock still sees the new data.
	 */
	void writeRight(ShortBuffer shortBuffer) {
		wake();
		synchronized (rightLock) {
			if (rightBuffer != null) {
				rightBuffer.write(shortBuffer);
			}
		}
		wake();
	}

	void writeLeft(ShortBuffer shortBuffer) {
		wake();
		synchronized (leftLock) {
			if (leftBuffer != null) {
				leftBuffer.write(shortBuffer);
			}
		}
		wake();
	}

	/**
	 * Only enqueues the command and does not wake the thread, so the switch takes effect on the
	 * mixer's next pass.
	 */
	void setMicSwitch(boolean switchOpen) {
		enqueueMessage(103, switchOpen);
	}

	void setListener(MixerListener listener) {
		this.listener = listener;
	}

	public interface MixerListener {
		void onProgress(int position);

		void onMaxDuration();

		void onFrame(ValueHolder frameHolder);
	}

}
