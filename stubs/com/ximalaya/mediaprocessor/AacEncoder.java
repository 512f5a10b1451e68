/* Stand-in for the in-house native AAC encoder. No encoder is bundled: frames are written to the output
   file as raw 16-bit little-endian PCM at the input rate and channel count. */
package com.ximalaya.mediaprocessor;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class AacEncoder {

    private OutputStream out;
    private int sampleRate;
    private int channels;
    private long samplesWritten;

    public int Init(String path, int inSampleRate, int inChannels, int outSampleRate, int outChannels) {
        if (path == null || inSampleRate <= 0 || inChannels <= 0) {
            return Error.kInnerError.getErrNum();
        }
        try {
            File file = new File(path);
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            out = new BufferedOutputStream(new FileOutputStream(file));
        } catch (IOException e) {
            Log.w("AacEncoder", "cannot open " + path, e);
            return Error.kInnerError.getErrNum();
        }
        sampleRate = inSampleRate;
        channels = inChannels;
        samplesWritten = 0;
        return 0;
    }

    /** Writes len samples; returns len, or an error code when not open or on a write failure. */
    public int EncodeAudioFrame(short[] pcm, int len) {
        OutputStream o = out;
        if (o == null) {
            return Error.kInnerError.getErrNum();
        }
        int n = Math.min(len, pcm.length);
        byte[] bytes = new byte[n * 2];
        for (int i = 0; i < n; i++) {
            bytes[2 * i] = (byte) pcm[i];
            bytes[2 * i + 1] = (byte) (pcm[i] >> 8);
        }
        try {
            o.write(bytes);
        } catch (IOException e) {
            Log.w("AacEncoder", "write failed", e);
            return Error.kInnerError.getErrNum();
        }
        samplesWritten += n;
        return n;
    }

    public float GetAacDurationInSec() {
        if (sampleRate <= 0 || channels <= 0) {
            return 0f;
        }
        return samplesWritten / (float) (sampleRate * channels);
    }

    public void release() {
        OutputStream o = out;
        out = null;
        if (o != null) {
            try {
                o.close();
            } catch (IOException e) {
                Log.w("AacEncoder", "close failed", e);
            }
        }
    }
}
