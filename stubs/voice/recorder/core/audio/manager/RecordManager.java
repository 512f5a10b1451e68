/* Stand-in for the in-house voice recorder manager: opens the microphone (16 kHz mono PCM) with AudioRecord and
   reads it on a background thread while recording. No consumer of the audio is part of this build. */
package voice.recorder.core.audio.manager;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

public final class RecordManager {

    private static final String TAG = "RecordManager";
    private static final int SAMPLE_RATE = 16000;
    private static final int CHANNEL = AudioFormat.CHANNEL_IN_MONO;
    private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;

    private static final RecordManager INSTANCE = new RecordManager();

    private AudioRecord audioRecord;
    private Thread readThread;
    private volatile boolean recording;

    private RecordManager() {
    }

    public static RecordManager getInstance() {
        return INSTANCE;
    }

    /** True when the device offers a recording configuration and no recording is running. */
    public synchronized boolean isReady() {
        return !recording && AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL, ENCODING) > 0;
    }

    /** Starts recording; false when the microphone cannot be opened (e.g. no permission). */
    public synchronized boolean startRecord() {
        if (recording) {
            return true;
        }
        int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL, ENCODING);
        if (minBuffer <= 0) {
            return false;
        }
        final AudioRecord record;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL, ENCODING, minBuffer * 2);
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                record.release();
                return false;
            }
            record.startRecording();
        } catch (Exception e) {
            Log.w(TAG, "cannot start recording", e);
            return false;
        }
        audioRecord = record;
        recording = true;
        final int bufferSize = minBuffer;
        readThread = new Thread(new Runnable() {
            @Override
            public void run() {
                short[] buffer = new short[bufferSize / 2];
                while (recording) {
                    if (record.read(buffer, 0, buffer.length) < 0) {
                        break;
                    }
                }
            }
        }, "voice-record");
        readThread.start();
        return true;
    }

    public synchronized void stopRecord() {
        if (!recording) {
            return;
        }
        recording = false;
        AudioRecord record = audioRecord;
        audioRecord = null;
        try {
            record.stop();
        } catch (Exception e) {
            Log.w(TAG, "stop failed", e);
        }
        Thread t = readThread;
        readThread = null;
        if (t != null) {
            try {
                t.join(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        record.release();
    }
}
