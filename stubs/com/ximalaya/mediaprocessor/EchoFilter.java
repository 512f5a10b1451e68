/* Stand-in for the in-house native reverb/echo filter: passes the samples through unchanged. */
package com.ximalaya.mediaprocessor;

public class EchoFilter {

    private boolean ready;

    public int EchoFilterInit(short a, short b, short c, short d, short e, short f) {
        ready = true;
        return 0;
    }

    public void setAuditoriumEcho() {
    }

    public void setLiveReverb() {
    }

    /** Copies the input to out and reports its length in bytes in outLen[0]. */
    public int EchoFilterProcess(short[] in, int inLen, short[] out, short[] outLen) {
        if (!ready) {
            return Error.kInnerError.getErrNum();
        }
        int n = Math.min(Math.min(inLen, in.length), Math.min(out.length, Short.MAX_VALUE / 2));
        System.arraycopy(in, 0, out, 0, n);
        outLen[0] = (short) (n * 2);
        return 0;
    }

    public void release() {
        ready = false;
    }
}
