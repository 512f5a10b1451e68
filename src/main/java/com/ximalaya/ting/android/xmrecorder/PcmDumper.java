/*
 * Dumps intermediate PCM sample streams of the recording pipeline into files under dumpDir, using
 * static state shared by the whole process. A caller sets enabled, then calls reset. reset closes
 * earlier streams, empties the directory, creates it if needed and opens twelve output files
 * through open. write then appends a ShortBuffer's samples as little-endian 16-bit bytes to one of
 * those streams, and does nothing while enabled is false. closeAll flushes, closes and nulls every
 * stream.
 */
package com.ximalaya.ting.android.xmrecorder;

import android.os.Environment;

import com.ximalaya.ting.android.xmutil.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

public class PcmDumper {
    /**
     * Read on every write and by reset. reset sets it back to false when the files cannot be
     * opened, so later writes do nothing.
     */
    public static boolean enabled = false;
    static FileOutputStream stereoOut; // record
    static FileOutputStream monoOut; // record
    static FileOutputStream rawOut;
    static FileOutputStream aecOut;

    static FileOutputStream nsOut; // 降噪后数据流

    static FileOutputStream beautifyOut;

    static FileOutputStream echoOut; // 混响
    static FileOutputStream vocalOut;
    static FileOutputStream playerOut;

    static FileOutputStream bgmOut;
    static FileOutputStream effBgmMixOut;
    static FileOutputStream finalMixOut;

    /**
     * Computed once when the class loads. The trailing slash matters because file names are
     * appended directly, so "_aec_out.pcm" lands inside the pcm directory rather than next to it.
     */
    public static String dumpDir  = Environment.getExternalStorageDirectory().getPath() + "/pcm/";

    /**
     * Each FileOutputStream truncates an existing file. If one constructor throws, the streams
     * assigned before it stay open and the later fields stay null, and reset then calls closeAll
     * on them.
     */
    private static void open() throws FileNotFoundException {
        Logger.info("XmRecorder", "init() 当前日志路径:" + dumpDir);
        stereoOut = new FileOutputStream(dumpDir + "_record_raw_stereo_out.pcm");
        monoOut = new FileOutputStream(dumpDir + "_record_raw_mono_out.pcm");

        rawOut = new FileOutputStream(dumpDir + "_record_raw_out.pcm");

        aecOut = new FileOutputStream(dumpDir + "_aec_out.pcm");

        beautifyOut = new FileOutputStream(dumpDir + "_beautify_out.pcm");

        nsOut = new FileOutputStream(dumpDir + "_ns_out.pcm");

        echoOut = new FileOutputStream(dumpDir + "_echo_out.pcm");

        vocalOut = new FileOutputStream(dumpDir + "_vocal_out.pcm");
        playerOut = new FileOutputStream(dumpDir + "_player_data_to_play.pcm");

        bgmOut = new FileOutputStream(dumpDir + "_bgm_out.pcm");

        effBgmMixOut = new FileOutputStream(dumpDir + "_eff_bgm_mix_out.pcm");
        finalMixOut = new FileOutputStream(dumpDir + "_final_mix_out.pcm");
    }

    /**
     * While enabled is true, the target stream must be non-null, so reset must have succeeded
     * before any write.
     */
    static void write(ShortBuffer buffer, FileOutputStream outputStream) {
        writeIfEnabled(enabled, buffer, outputStream);
    }

    /**
     * Reads shorts from index 0 of the backing array up to limit and ignores position, so the
     * buffer must be array-backed. Example: limit 1024 allocates 2048 bytes, and the sample 0x1234
     * is stored as 0x34 then 0x12.
     */
    private static void writeIfEnabled(boolean enabled, ShortBuffer buffer, FileOutputStream outputStream) {
        if (enabled) {
            ByteBuffer byteBuffer = ByteBuffer.allocate(buffer.limit() << 1).order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.asShortBuffer().put(buffer.array(), 0, buffer.limit());

            try {
                outputStream.write(byteBuffer.array(), 0, byteBuffer.capacity());
                outputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    static void reset() {
        if (enabled) {
            closeAll();
            File dir = new File(dumpDir);
            // Only direct children are deleted. listFiles returns null if the directory cannot be
            // read.
            if (dir.isDirectory() && dir.exists()) {
                File[] files = dir.listFiles();
                if (files != null && files.length != 0) {
                    for (File file : files) {
                        boolean delete = file.delete();
                        Logger.debug("lwb_test", file.getName() + " delete ret = " + delete);
                    }
                }
            }
            if (!dir.exists()) {
                boolean success = dir.mkdirs();
                Logger.debug("lwb_test", dir.getName() + " mkdirs ret = " + success);
            }
            try {
                open();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // Releases the streams that open assigned before it failed. Turning enabled off
                // keeps write away from the null fields.
                closeAll();
                enabled = false;
            }
        }
    }

    /**
     * Each field is null-checked, so closeAll can run when nothing is open. One try covers all
     * streams: an IOException from one skips the streams after it, and those stay non-null.
     */
    static void closeAll() {
        try {
            if (aecOut != null) {
                aecOut.flush();
                aecOut.close();
                aecOut = null;
            }
            if (stereoOut != null) {
                stereoOut.flush();
                stereoOut.close();
                stereoOut = null;
            }
            if (monoOut != null) {
                monoOut.flush();
                monoOut.close();
                monoOut = null;
            }
            if (rawOut != null) {
                rawOut.flush();
                rawOut.close();
                rawOut = null;
            }
            if (bgmOut != null) {
                bgmOut.flush();
                bgmOut.close();
                bgmOut = null;
            }
            if (echoOut != null) {
                echoOut.flush();
                echoOut.close();
                echoOut = null;
            }

            if (effBgmMixOut != null) {
                effBgmMixOut.flush();
                effBgmMixOut.close();
                effBgmMixOut = null;
            }

            if (finalMixOut != null) {
                finalMixOut.flush();
                finalMixOut.close();
                finalMixOut = null;
            }

            if (nsOut != null) {
                nsOut.flush();
                nsOut.close();
                nsOut = null;
            }

            if (beautifyOut != null) {
                beautifyOut.flush();
                beautifyOut.close();
                beautifyOut = null;
            }

            if (vocalOut != null) {
                vocalOut.flush();
                vocalOut.close();
                vocalOut = null;
            }
            if (playerOut != null) {
                playerOut.flush();
                playerOut.close();
                playerOut = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
