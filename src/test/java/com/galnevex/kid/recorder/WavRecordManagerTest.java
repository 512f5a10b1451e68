/*
 * Drives WavRecordManager under Robolectric's ShadowAudioRecord with external storage shadowed as
 * mounted, then reads the written file's 44-byte WAV header. Tests start the shared recorder, wait
 * on getDuration, a counted byte total or isStoppedOrFailed, stop or release it, and poll the file
 * until its header begins with 'R'. The third test starts recording through
 * XMCocosBridgeActivity.startRecord, as the game does, after a fake microphone that only returns
 * errors. All waits are capped at 20 s.
 */
package com.galnevex.kid.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.albera.xmdisney.module.XMCocosBridgeActivity;
import com.ximalaya.ting.kid.fragment.ScreenFixture;
import com.ximalaya.ting.kid.ort.OrtRouter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/** J137: the shared recorder writes 16 kHz mono 16-bit WAV files under kid_ting/record/output. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WavRecordManagerTest {

    /** The recorder's directory is a process-wide singleton; each test's app has its own files. */
    @Before
    public void forgetEarlierTestsDirectory() throws Exception {
        // Sets the private static instance field to null so the next access builds a new
        // CacheDirManager.
        java.lang.reflect.Field instance = com.galnevex.kid.recorder.io.CacheDirManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The file's first 44 bytes once the recorder has written its header there (it starts 'R'). */
    private static byte[] writtenHeader(File file) throws Exception {
        // Re-reads the first 44 bytes every 20 ms until byte 0 is 'R' or 20 s pass, and returns
        // the last read either way, so a timed-out header fails the RIFF assertions instead of
        // hanging.
        long deadline = System.currentTimeMillis() + 20000;
        byte[] header = new byte[44];
        do {
            Thread.sleep(20);
            try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
                raf.readFully(header);
            }
        } while (header[0] != 'R' && System.currentTimeMillis() < deadline);
        return header;
    }

    @Test
    public void recordsAWavFileWithItsHeader() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        WavRecordManager manager = WavRecordManager.getInstance(app);

        manager.start();
        assertTrue(manager.isRecording());
        long deadline = System.currentTimeMillis() + 20000;
        // Waits until getDuration reaches 44 or 20 s pass, so there is something past the header
        // before stopping.
        while (manager.getDuration() < 44 && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        manager.stop();
        String path = manager.getRecordPath();
        byte[] header = writtenHeader(new File(path));
        assertTrue(manager.isStoppedOrFailed());
        manager.release();

        assertTrue(path, path.contains("kid_ting/record/output/x_kid_") && path.endsWith(".wav"));
        assertEquals("RIFF", new String(header, 0, 4, StandardCharsets.US_ASCII));
        assertEquals("WAVE", new String(header, 8, 4, StandardCharsets.US_ASCII));
        // WAV header fields are little-endian.
        ByteBuffer le = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
        // Offset 22 is the channel count (1, mono), 24 the sample rate (16000), 28 the byte rate
        // and 34 the bits per sample (16).
        assertEquals(1, le.getShort(22));
        assertEquals(16000, le.getInt(24));
        // The byte rate follows from the others: 16000 samples/s × 1 channel × 16 bits / 8 = 32000
        // bytes/s.
        assertEquals(32000, le.getInt(28));
        assertEquals(16, le.getShort(34));
    }

    /** All the sound the microphone gave follows the 44-byte header, and the header counts it. */
    @Test
    public void keepsAllTheSoundAfterTheHeader() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AtomicInteger given = new AtomicInteger();
        // A fake microphone fills each requested range with the byte 7, adds its size to given and
        // sleeps 5 ms, so the test knows exactly how many bytes the recorder was handed.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                java.util.Arrays.fill(audioData, offsetInBytes, offsetInBytes + sizeInBytes, (byte) 7);
                given.addAndGet(sizeInBytes);
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return sizeInBytes;
            }
        });
        WavRecordManager manager = WavRecordManager.getInstance(RuntimeEnvironment.getApplication());
        manager.start();
        long deadline = System.currentTimeMillis() + 20000;
        // 3200 bytes is 0.1 s of audio at 32000 bytes/s.
        while (given.get() < 3200 && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        manager.stop();
        File file = new File(manager.getRecordPath());
        byte[] header = writtenHeader(file);
        manager.release();

        // Worked case: if given ends at 3200, the file is 3244 bytes, offset 40 holds the data
        // size 3200 and offset 4 holds 3236, the file length minus the 8-byte RIFF tag and size.
        assertEquals(44 + given.get(), file.length());
        ByteBuffer le = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(given.get(), le.getInt(40));
        assertEquals(36 + given.get(), le.getInt(4));
    }

    /** After a microphone that fails three reads, the game's next start records again. */
    @Test
    public void recordsAgainAfterAMicrophoneError() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        // Gives the router the test's application, so the bridge's startRecord reaches the same
        // WavRecordManager instance as getInstance(app).
        OrtRouter.appContext = app;
        AtomicInteger failedReads = new AtomicInteger();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                failedReads.incrementAndGet();
                // Every read reports ERROR_INVALID_OPERATION, so the recorder ends in the failed
                // state.
                return android.media.AudioRecord.ERROR_INVALID_OPERATION;
            }
        });
        XMCocosBridgeActivity.startRecord();
        long deadline = System.currentTimeMillis() + 20000;
        while (!WavRecordManager.getInstance(app).isStoppedOrFailed() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        // Exactly three reads are attempted before the recorder gives up.
        assertEquals(3, failedReads.get());

        // Switches to a working fake microphone before the second start.
        ShadowAudioRecord.setSource(ScreenFixture.microphone(1000));
        XMCocosBridgeActivity.startRecord();
        WavRecordManager manager = WavRecordManager.getInstance(app);
        deadline = System.currentTimeMillis() + 20000;
        // Made in the same second, the new file can be the failed one's, which holds its 44-byte
        // header until the new recorder starts over: only audio past a header counts.
        while (manager.getDuration() <= 44 && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        manager.release();
        // Releases first, then requires some duration, proving the second start recorded after the
        // failure.
        assertTrue(manager.getDuration() > 0);
    }
}
