/* Stand-in for the in-house native (FFmpeg) background-music decoder. No decoder is bundled: while the
   music is switched on it yields silent frames and advances its play position, so recording and mixing run on. */
package com.ximalaya.mediaprocessor;

import java.io.File;

public class BgmDecoder {

    private int sampleRate;
    private int channels;
    private String bgmFile;
    private boolean bgmOn;
    private boolean micOn;
    private float volume = 1f;
    /** Samples (all channels) produced since the start time. */
    private long samplesOut;
    private float startSec;

    public int Init(int sampleRate, int channels) {
        if (sampleRate <= 0 || channels <= 0) {
            return Error.kInnerError.getErrNum();
        }
        this.sampleRate = sampleRate;
        this.channels = channels;
        return 0;
    }

    /** Selects the music file; fails when it does not exist. */
    public int SetBgmFile(String path) {
        if (path == null || !new File(path).isFile()) {
            return Error.kInnerError.getErrNum();
        }
        bgmFile = path;
        samplesOut = 0;
        startSec = 0;
        return 0;
    }

    public String GetBgmFile() {
        return bgmFile;
    }

    public int SetBgmStartTime(float seconds) {
        if (bgmFile == null) {
            return Error.kInnerError.getErrNum();
        }
        startSec = Math.max(0f, seconds);
        samplesOut = 0;
        return 0;
    }

    public int SetBgmSwitch(boolean on) {
        bgmOn = on;
        return 0;
    }

    public int SetMicSwitch(boolean on) {
        micOn = on;
        return 0;
    }

    public void SetBgmVolume(float volume) {
        this.volume = volume;
    }

    /** Fills len samples (silence) and returns len; the position advances while music is on. */
    public int GetDecodedFrame(short[] out, int len) {
        if (sampleRate <= 0) {
            return Error.kInnerError.getErrNum();
        }
        int n = Math.min(len, out.length);
        java.util.Arrays.fill(out, 0, n, (short) 0);
        if (bgmOn) {
            samplesOut += n;
        }
        return n;
    }

    public float GetCurrentTimeInSec() {
        if (sampleRate <= 0 || channels <= 0) {
            return 0f;
        }
        return startSec + samplesOut / (float) (sampleRate * channels);
    }

    public void release() {
        bgmFile = null;
        bgmOn = false;
        sampleRate = 0;
    }
}
