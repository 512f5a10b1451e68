/* Stand-in for the in-house native PCM resampler: linear-interpolation resampling with mono/stereo
   conversion, in plain Java. Without Init it passes the samples through unchanged. */
package com.ximalaya.mediaprocessor;

public class PcmResample {

    private int srcRate;
    private int dstRate;
    private int srcChannels = 1;
    private int dstChannels = 1;

    /** Position of the next output frame, in source frames; -1 is the last frame of the previous call. */
    private double position;
    private short[] previous;
    /** Resampled samples that did not fit into the caller's buffer. */
    private short[] pending = new short[0];
    private int pendingLen;

    public int Init(int srcRate, int dstRate, int srcChannels, int dstChannels) {
        if (srcRate <= 0 || dstRate <= 0 || srcChannels < 1 || srcChannels > 2 || dstChannels < 1 || dstChannels > 2) {
            return Error.kInnerError.getErrNum();
        }
        this.srcRate = srcRate;
        this.dstRate = dstRate;
        this.srcChannels = srcChannels;
        this.dstChannels = dstChannels;
        position = 0;
        previous = null;
        pendingLen = 0;
        return 0;
    }

    /** Resamples inLen input samples; returns the number of samples written to out. */
    public int Resample(short[] in, int inLen, short[] out, int outCapacity) {
        int frames = Math.min(inLen, in.length) / srcChannels;
        short[][] channels = toDestinationChannels(in, frames);
        if (srcRate <= 0 || srcRate == dstRate) {
            appendInterleaved(channels, frames);
        } else {
            resample(channels, frames);
        }
        return drain(out, Math.min(outCapacity, out.length));
    }

    /** Hands out what is still buffered; 0 when nothing is left. */
    public int Flush(short[] out, int outCapacity) {
        return drain(out, Math.min(outCapacity, out.length));
    }

    private short[][] toDestinationChannels(short[] in, int frames) {
        short[][] result = new short[dstChannels][frames];
        for (int f = 0; f < frames; f++) {
            if (srcChannels == dstChannels) {
                for (int c = 0; c < dstChannels; c++) {
                    result[c][f] = in[f * srcChannels + c];
                }
            } else if (srcChannels == 2) {
                result[0][f] = (short) ((in[2 * f] + in[2 * f + 1]) / 2);
            } else {
                result[0][f] = in[f];
                result[1][f] = in[f];
            }
        }
        return result;
    }

    private void resample(short[][] channels, int frames) {
        if (frames == 0) {
            return;
        }
        double step = srcRate / (double) dstRate;
        while (position <= frames - 1) {
            int i0 = (int) Math.floor(position);
            double frac = position - i0;
            ensurePending(dstChannels);
            for (int c = 0; c < dstChannels; c++) {
                double s0 = i0 < 0 ? (previous != null ? previous[c] : channels[c][0]) : channels[c][i0];
                double s1 = channels[c][Math.min(i0 + 1, frames - 1)];
                pending[pendingLen++] = (short) Math.round(s0 + (s1 - s0) * frac);
            }
            position += step;
        }
        position -= frames;
        previous = new short[dstChannels];
        for (int c = 0; c < dstChannels; c++) {
            previous[c] = channels[c][frames - 1];
        }
    }

    private void appendInterleaved(short[][] channels, int frames) {
        ensurePending(frames * dstChannels);
        for (int f = 0; f < frames; f++) {
            for (int c = 0; c < dstChannels; c++) {
                pending[pendingLen++] = channels[c][f];
            }
        }
    }

    private void ensurePending(int extra) {
        if (pendingLen + extra > pending.length) {
            short[] bigger = new short[Math.max(pending.length * 2, pendingLen + extra)];
            System.arraycopy(pending, 0, bigger, 0, pendingLen);
            pending = bigger;
        }
    }

    private int drain(short[] out, int capacity) {
        int n = Math.min(capacity, pendingLen);
        if (n <= 0) {
            return 0;
        }
        System.arraycopy(pending, 0, out, 0, n);
        System.arraycopy(pending, n, pending, 0, pendingLen - n);
        pendingLen -= n;
        return n;
    }
}
