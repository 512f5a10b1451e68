/* Stand-in for the in-house native PCM mixer: adds the two inputs sample by sample with clipping. */
package com.ximalaya.mediaprocessor;

public class AudioMixer {

    private int channels = 1;

    public int Init(int channels) {
        this.channels = channels;
        return 0;
    }

    /** out[i] = clip(a[i] + b[i]) for the first len samples; returns the number mixed. */
    public int Mix(short[] a, short[] b, short[] out, int len) {
        int n = Math.min(len, Math.min(out.length, Math.min(a.length, b.length)));
        for (int i = 0; i < n; i++) {
            int v = a[i] + b[i];
            if (v > Short.MAX_VALUE) v = Short.MAX_VALUE;
            else if (v < Short.MIN_VALUE) v = Short.MIN_VALUE;
            out[i] = (short) v;
        }
        return n;
    }
}
