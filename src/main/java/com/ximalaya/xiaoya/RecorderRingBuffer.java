/*
 * Streams microphone audio to the ASR socket as a producer and consumer sharing a bounded queue.
 * The write loop reads 512-byte frames from the AudioRecord, queues each as a PcmChunk and copies
 * it into the SDK output buffer. The read loop, started by AsrSocketListener when the socket
 * opens, sends each chunk as binary and, after the chunk flagged last, the end packet. A VAD
 * observer stops the AudioRecord once the first speech ends, making the write loop queue its final
 * chunk.
 */
package com.ximalaya.xiaoya;

import android.media.AudioRecord;

import com.ximalaya.xiaoya.internal.business.asr.AsrSdkProvider;
import com.ximalaya.xiaoya.internal.core.util.XiaoyaLog;
import com.ximalaya.xiaoya.internal.core.websocket.DebugAudioData;
import com.ximalaya.xiaoya.observer.ObserverManager;
import com.ximalaya.xiaoya.observer.VadResultObserver;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class RecorderRingBuffer {

    private AudioRecord audioRecord;
    /**
     * All zeros; copied into the final chunk that tells the read loop to send endPacket.
     */
    private final byte[] silenceBuffer = new byte[512];
    private final String endPacket = "{\"pkg_num\":2,\"code\":2,\"msg\":\"end\"}";

    /**
     * With an unbounded task queue the pool never grows past its two core threads, enough for the
     * write and read loops to run together.
     */
    ExecutorService executor = new ThreadPoolExecutor(2, 10, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    private final int capacity = 1000;
    /**
     * 1000 chunks of 512 bytes hold 512000 bytes, 16 s of 16 kHz 16-bit mono audio; when full, the
     * writer blocks in put.
     */
    private ArrayBlockingQueue<PcmChunk> queue = new ArrayBlockingQueue<>(capacity);

    /**
     * Reset by start and counted per speech start; the observer stops recording only when exactly
     * one start has been seen, so after two starts the end events leave recording on.
     */
    volatile int voiceStartCount;
    volatile boolean running;
    // 标记是否正在录音
    volatile boolean recording;
    volatile Future<?> writeFuture;
    volatile Future<?> readFuture;

    RecorderRingBuffer(AudioRecord audioRecord) {
        this.audioRecord = audioRecord;
        ObserverManager.getInstance().addVADResultObserver(new VadResultObserver() {
            @Override
            public void onVoiceDetectStart(int confidence) {
                voiceStartCount++;
                XiaoyaLog.info("RecorderRingBuffer", "VADResultObserver: onVoiceDetectStart" + confidence);
            }

            @Override
            public void onVoiceDetectEnd() {
                XiaoyaLog.info("RecorderRingBuffer", "VADResultObserver: onVoiceDetectEnd" + running);
                if (voiceStartCount == 1) {
                    final boolean recording = audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED;
                    if (recording) {
                        audioRecord.stop();
                    }
                }
            }

            @Override
            public void onVoiceLongSlienceEnd() {
                XiaoyaLog.info("RecorderRingBuffer", "VADResultObserver: onVoiceLongSlienceEnd" + running);
                if (voiceStartCount == 1) {
                    final boolean recording = audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED;
                    if (recording) {
                        audioRecord.stop();
                    }
                }
            }
        });
    }

    final Runnable writeTask = this::writeLoop;
    final Runnable readTask = this::readLoop;

    void start() {
        voiceStartCount = 0;
        // 开启两个线程, 一个用来采集麦克风音频, 另一个将采集到的音频数据发送给制定服务器
        cancelWriteTask();
        writeFuture = executor.submit(writeTask);
        cancelReadTask();

        // Any earlier socket is dropped before announcing status 0 and connecting, so the new
        // listener's onOpen starts the read loop for this session.
        AsrSdkProvider.getSdk().disconnect();
        ObserverManager.onASRServiceStatusChanged(0, "pending");
        AsrSdkProvider.getSdk().connectWithRequest(new AsrSocketListener(this));
    }

    final synchronized void cancelWriteTask() {
        if (writeFuture != null) {
            // Cancelling with interrupt wakes a loop blocked in queue put or take, which then
            // exits through its InterruptedException handler.
            writeFuture.cancel(true);
            writeFuture = null;
        }
    }
    final synchronized void cancelReadTask() {
        if (readFuture != null) {
            readFuture.cancel(true);
            readFuture = null;
        }
    }

    private void writeLoop() {
        String TAG = "mWriteRunnable[" + android.os.Process.myTid() + "]";
        XiaoyaLog.info(TAG, "===================== mWriteRunnable begin ==================");
        running = true;
        String endMessage;
        // Until the recorder is initialised this loop keeps polling and logging, stopping only
        // once running is cleared.
        while (true) {
            // 只有设备可用的情况用才开始采集
            if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                XiaoyaLog.info(TAG, "AudioRecord 开始录音");
                audioRecord.startRecording();

                recording = true;
                // Discards chunks left from an earlier session before new audio is queued.
                queue.clear();

                int bufferSize = 512;   // pcm数据的单次读取大小
                final byte[] buffer = new byte[bufferSize];
                final byte[] sdkBuffer = XiaoyaSDK.getInstance().getOutputBuffer()[0];
                while (true) {
                    int len = audioRecord.read(buffer, 0, bufferSize);

                    try {
                        if (len > 0) {
                            // obtain copies the frame, so buffer can be reused by the next read.
                            queue.put(PcmChunk.obtain(buffer, len, false));

                            // copy to sdk supplied buffer
                            feedOutput(len, buffer, sdkBuffer);

                            XiaoyaLog.info(TAG, "从AudioRecord获取一帧录音数据，size=" + String.valueOf(len));
                            continue;
                        }
                        // 仍在录音时继续读取
                        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED) {
                            continue;
                        }
                        // A non-positive read on a stopped recorder ends capture: a zero-filled
                        // chunk marked last is queued.
                        queue.put(PcmChunk.obtain(silenceBuffer, silenceBuffer.length, true));
                        recording = false;
                        XiaoyaLog.info(TAG, "AudioRecord 结束录音, 退出");
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        XiaoyaLog.info(TAG, "捕获线程中断，退出");
                    }
                    endMessage = "===================== mWriteRunnable end ==================";
                    break;
                }
                break;
            }

            XiaoyaLog.info(TAG, "等待AudioRecord初始化");

            if (!running) {
                endMessage = "已经结束，不再等待, return";
                break;
            }
        }

        XiaoyaLog.info(TAG, endMessage);
    }

    private void readLoop() {
        String TAG = "mReadRunnable[" + android.os.Process.myTid() + "]";
        XiaoyaLog.info(TAG, "===================== mReadRunnable begin ==================");

        PcmChunk pcm;
        // Opened with the current session id; every chunk sent is also written here, and it is
        // closed on both exit paths.
        DebugAudioData debugAudioData = new DebugAudioData(AsrSdkProvider.getSdk().getSessionId());

        while (true) {
            try {
                pcm = queue.take();
                // false说明还需要将数据发送给服务器; true表示录音结束,数据发送完成,发送尾包通知服务器退出
                byte[] data = pcm.data;
                // A chunk built with a non-positive size has null data and is skipped, though its
                // last flag is still honoured.
                if (data != null && data.length != 0) {
                    AsrSdkProvider.getSdk().sendBinaryMessage(pcm.data);
                    XiaoyaLog.info(TAG, "发送一帧录音数据，size=" + pcm.data.length);

                    debugAudioData.writePcm(pcm.data);
                }
                if (pcm.last) {
                    AsrSdkProvider.getSdk().sendTextMessage(endPacket);
                    pcm.recycle();
                    XiaoyaLog.info(TAG, "发送尾包，退出");

                    break;
                }
                // Recycled only after sending, so the writer can reuse its array.
                pcm.recycle();
            } catch (InterruptedException e) {
                e.printStackTrace();
                XiaoyaLog.info(TAG, "捕获线程中断，退出");

                break;
            }
        }

        debugAudioData.close();
        XiaoyaLog.info(TAG, "===================== mReadRunnable end ==================");
    }

    private static void feedOutput(int readLen, byte[] input, byte[] output) {
        // (readLen + 128) >> 8 rounds readLen to the nearest 256: 512 bytes give two feed calls,
        // 300 give one, and 100 give none.
        for (int i = 0; i < (readLen + 128) >> 8; i++) {
            for (int k = 0; k < output.length; k++) {
                // Each pass copies output.length bytes starting at i * output.length, zero-filling
                // past readLen.
                if (i * output.length + k < readLen) {
                    output[k] = input[i * output.length + k];
                } else {
                    output[k] = 0;
                }
            }
            XiaoyaSDK.getInstance().feed();
        }
    }
}
