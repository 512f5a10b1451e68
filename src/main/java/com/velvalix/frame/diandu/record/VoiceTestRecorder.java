/*
 * Records a spoken take for each entry of the play data's resource list on a background thread,
 * writing raw 16 kHz mono 16-bit PCM to one cache file per entry and posting each finished take,
 * errors and the end to the listener on the main thread. resume starts the thread at currentIndex;
 * pause and release stop it by clearing the volatile recording flag and waiting up to a second. A
 * take ends when the level has gone above SPEECH_DB and then stayed at or below it for SILENCE_MS,
 * or after MAX_TAKE_MS; a take cut short gives no result, and the same index is recorded again on
 * the next resume. prepare needs the record permission before any AudioRecord exists, and release
 * is final.
 */
package com.velvalix.frame.diandu.record;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.velvalix.frame.common.log.Logger;
import com.velvalix.frame.diandu.bean.PlayData;
import com.velvalix.frame.diandu.bean.VoiceTestResult;
import com.velvalix.frame.diandu.listener.VoiceTestRecordListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records one take from the microphone for each item of the play data, in order. A take ends once
 * the reader has spoken and then stayed quiet for SILENCE_MS, or after MAX_TAKE_MS. Recording runs
 * only between resume and pause; a paused take starts again from the beginning.
 */
public class VoiceTestRecorder {

    private static final String TAG = "VoiceTestRecorder";
    private static final int SAMPLE_RATE = 16000;
    private static final long SILENCE_MS = 1000;
    private static final long MAX_TAKE_MS = 10000;
    /**
     * Average level (dB of 16-bit amplitude) above which a buffer counts as speech.
     */
    private static final double SPEECH_DB = 50;

    private final Context context;
    private final PlayData playData;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private VoiceTestRecordListener listener;
    private AudioRecord audioRecord;
    private int bufferSize;
    /**
     * Set on the caller's thread and read by the recording loop, hence volatile; clearing it ends
     * recordTake's loop after the current read.
     */
    private volatile boolean recording;
    private Thread thread;
    /**
     * Index of the next item to record; it only advances after a take completes, so a take cut
     * short by pause is redone.
     */
    private int currentIndex;
    /**
     * Once set by release, prepare and resume do nothing.
     */
    private boolean released;

    public VoiceTestRecorder(Context context, PlayData playData) {
        this.context = context.getApplicationContext();
        this.playData = playData;
    }

    public void setListener(VoiceTestRecordListener listener) {
        this.listener = listener;
    }

    /**
     * Creates the microphone recorder; without the record permission nothing is created and resume
     * reports an error.
     */
    public void prepare() {
        // Keeps an existing recorder, and after release refuses to build a new one.
        if (audioRecord != null || released) {
            return;
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            Logger.i(TAG, "no record permission");
            return;
        }
        // Uses the platform's minimum buffer for these settings; recordTake reads bufferSize / 2
        // samples per pass because each sample takes two bytes.
        bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize);
    }

    public void resume() {
        // Nothing starts when released, already running or done: with 3 items and currentIndex 3,
        // the test is finished.
        if (released || recording || currentIndex >= playData.getResData().size()) {
            return;
        }
        // The permission may have been granted after onCreate.
        prepare();
        // Covers both a missing permission, which leaves audioRecord null, and a recorder the
        // platform could not set up.
        if (audioRecord == null || audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            postError("录音初始化失败");
            return;
        }
        // Set before the thread starts so the loop in recordTakes sees it as true from its first
        // check.
        recording = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                recordTakes();
            }
        }, TAG);
        thread.start();
    }

    public void pause() {
        stopThread();
    }

    public void release() {
        stopThread();
        released = true;
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
    }

    private void stopThread() {
        // Clearing the flag makes recordTake return null at its next loop check; join waits at
        // most a second, so the thread may still be finishing when this returns.
        recording = false;
        Thread t = thread;
        thread = null;
        if (t != null) {
            try {
                t.join(1000);
            } catch (InterruptedException e) {
                // Restores the interrupt status that join consumed.
                Thread.currentThread().interrupt();
            }
        }
    }

    private void recordTakes() {
        try {
            audioRecord.startRecording();
            // A completed take advances currentIndex before its result is posted; a null take
            // means recording was stopped, and the loop ends without advancing.
            while (recording && currentIndex < playData.getResData().size()) {
                VoiceTestResult result = recordTake(currentIndex);
                if (result == null) {
                    break;
                }
                currentIndex++;
                postResult(result);
            }
        } catch (IOException | IllegalStateException e) {
            // String.valueOf turns a null message into the text "null" rather than passing null
            // on.
            postError(String.valueOf(e.getMessage()));
        } finally {
            // Stops the microphone only while it is recording.
            if (audioRecord != null && audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                audioRecord.stop();
            }
            // Cleared here as well, so resume can start again after the loop ends by itself or
            // through an error.
            recording = false;
        }
        // onFinish is posted only once currentIndex has reached the item count, not after a pause
        // partway.
        if (currentIndex >= playData.getResData().size()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onFinish();
                    }
                }
            });
        }
    }

    /**
     * Returns null when stopped before the take ended.
     */
    private VoiceTestResult recordTake(int index) throws IOException {
        // One file per item index; a retake of the same item overwrites its earlier file.
        File file = new File(context.getCacheDir(), "voice_test_" + index + ".pcm");
        // bufferSize bytes hold bufferSize / 2 16-bit samples, and bytes has room for the same
        // samples as byte pairs.
        short[] buffer = new short[bufferSize / 2];
        byte[] bytes = new byte[buffer.length * 2];
        long start = System.currentTimeMillis();
        long lastSpeech = 0;
        double sumDb = 0;
        int count = 0;
        try (FileOutputStream out = new FileOutputStream(file)) {
            while (recording) {
                int read = audioRecord.read(buffer, 0, buffer.length);
                // A zero or negative read (an error code) writes nothing, and the loop reads again
                // while recording stays true.
                if (read <= 0) {
                    continue;
                }
                for (int i = 0; i < read; i++) {
                    // Little-endian byte order: the sample 0x1234 is written as 0x34 and then
                    // 0x12.
                    bytes[i * 2] = (byte) (buffer[i] & 0xff);
                    bytes[i * 2 + 1] = (byte) ((buffer[i] >> 8) & 0xff);
                }
                out.write(bytes, 0, read * 2);
                double db = level(buffer, read);
                sumDb += db;
                count++;
                long now = System.currentTimeMillis();
                // lastSpeech stays 0 until a buffer goes above SPEECH_DB, so silence before the
                // reader starts never ends the take early.
                if (db > SPEECH_DB) {
                    lastSpeech = now;
                }
                // Ends on silence after speech or on the time cap. If speech was last heard 2300
                // ms after the start and now is 3300 ms, then 1000 >= SILENCE_MS gives a result.
                // The reported score is the mean of the per-buffer levels.
                if ((lastSpeech > 0 && now - lastSpeech >= SILENCE_MS) || now - start >= MAX_TAKE_MS) {
                    return new VoiceTestResult(index, file.getPath(), count == 0 ? 0 : sumDb / count);
                }
            }
        }
        // Reached only when recording was cleared mid-take; the partial file stays on disk, but no
        // result is reported.
        return null;
    }

    /**
     * Mean power in dB, 10 * log10 of the mean squared sample. A steady amplitude of 1000 gives a
     * mean of 1,000,000 and 60 dB, which counts as speech; an amplitude of 100 gives 40 dB, which
     * does not.
     */
    private static double level(short[] buffer, int length) {
        double sum = 0;
        for (int i = 0; i < length; i++) {
            // The product is computed as an int; at most 32768 squared, 1,073,741,824, which fits.
            sum += buffer[i] * buffer[i];
        }
        double mean = sum / length;
        // All-zero samples give a mean of 0, reported as 0 dB instead of the log of zero. length
        // is above zero here because recordTake skips empty reads.
        return mean <= 0 ? 0 : 10 * Math.log10(mean);
    }

    /**
     * The listener is read when the post runs on the main thread, so a listener set or cleared in
     * between is the one used.
     */
    private void postResult(final VoiceTestResult result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        });
    }

    private void postError(final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(message);
                }
            }
        });
    }
}
