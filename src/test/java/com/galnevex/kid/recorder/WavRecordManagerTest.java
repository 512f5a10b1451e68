package com.galnevex.kid.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/** J137: the shared recorder writes 16 kHz mono 16-bit WAV files under kid_ting/record/output. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WavRecordManagerTest {

    @Test
    public void recordsAWavFileWithItsHeader() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        WavRecordManager manager = WavRecordManager.getInstance(app);

        manager.start();
        assertTrue(manager.isRecording());
        long deadline = System.currentTimeMillis() + 20000;
        while (manager.getDuration() < 44 && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        manager.stop();
        String path = manager.getRecordPath();
        deadline = System.currentTimeMillis() + 20000;
        byte[] header = new byte[44];
        File file = new File(path);
        do {
            Thread.sleep(20);
            try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
                raf.readFully(header);
            }
        } while (header[0] != 'R' && System.currentTimeMillis() < deadline);
        assertTrue(manager.isStoppedOrFailed());
        manager.release();

        assertTrue(path, path.contains("kid_ting/record/output/x_kid_") && path.endsWith(".wav"));
        assertEquals("RIFF", new String(header, 0, 4, StandardCharsets.US_ASCII));
        assertEquals("WAVE", new String(header, 8, 4, StandardCharsets.US_ASCII));
        ByteBuffer le = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(1, le.getShort(22));
        assertEquals(16000, le.getInt(24));
        assertEquals(32000, le.getInt(28));
        assertEquals(16, le.getShort(34));
    }
}
