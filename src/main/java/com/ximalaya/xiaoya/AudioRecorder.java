/*
 * Configures one Android AudioRecord for 16 kHz mono 16-bit PCM and hands it to a
 * RecorderRingBuffer, which runs capture and upload; start and stop only gate that buffer and log
 * the recorder state before and after each call.
 */
package com.ximalaya.xiaoya;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

public final class AudioRecorder {

    final static int SAMPLE_RATE = 16 * 1000; // 采样率 16khz

    private AudioRecord audioRecord;
    private RecorderRingBuffer ringBuffer;

    AudioRecorder() {
        int channelConfig = AudioFormat.CHANNEL_IN_MONO; // 单声道
        int audioFormat = AudioFormat.ENCODING_PCM_16BIT; // PCM_16BIT
        int bufferSizeInBytes = 2 * AudioRecord.getMinBufferSize(SAMPLE_RATE, channelConfig, audioFormat);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, SAMPLE_RATE, channelConfig, audioFormat, bufferSizeInBytes);

        ringBuffer = new RecorderRingBuffer(audioRecord);
    }

    private void logState(String msg) {
        logMessage(msg, String.format("state=%s, recordingState=%s",
                (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) ? "STATE_INITIALIZED" : "STATE_UNINITIALIZED",
                (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) ? "RECORDSTATE_RECORDING" : "RECORDSTATE_STOPPED"));
    }

    private static void logMessage(String tag, String msg) {
        String currentThread = String.format("%s[%d]: %s",
                tag, Thread.currentThread().getId(), msg);
        Log.d("Recorder", currentThread);
        NativeFuncManager.writeLogToSDK(currentThread);
    }

    public void start() {
        logState(">>>start");
        // Starting only from the stopped state means a start during an active recording is
        // ignored.
        if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
            ringBuffer.start();
        }
        logState("<<<start");
    }

    public void stop() {
        logState(">>>stop");
        if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
            // Stopping the AudioRecord makes the write loop see a stopped recorder, queue its
            // final chunk and end.
            audioRecord.stop();
        }

        // Clearing running also ends the write loop while it is still waiting for the recorder to
        // initialise.
        ringBuffer.running = false;
        logState("<<<stop");
    }

}
