/* Stand-in for the in-house native noise suppressor: passes the samples through unchanged. */
package com.ximalaya.mediaprocessor;

public class Ns {

    private int sampleRate;
    private int policy;

    public void Ns_Init(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void Ns_set_policy(int policy) {
        this.policy = policy;
    }

    /** Copies up to outCapacity samples; returns the number of samples written. */
    public int NS_Process(short[] in, int inLen, short[] out, int outCapacity) {
        int n = Math.min(Math.min(inLen, outCapacity), Math.min(in.length, out.length));
        System.arraycopy(in, 0, out, 0, n);
        return n;
    }

    public void release() {
    }
}
