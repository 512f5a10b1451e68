/* Stand-in for the in-house native acoustic echo canceller: passes the near-end samples through unchanged. */
package com.ximalaya.mediaprocessor;

public class AecControl {

    private boolean created;

    public int AudioProcessing_AEC_Create() {
        created = true;
        return 0;
    }

    public int AudioProcessing_AEC_Init(float volumeRatio, float gain, int mode) {
        return created ? 0 : Error.kInnerError.getErrNum();
    }

    /** Accepts far-end (played) samples; nothing is kept. */
    public int AudioProcessing_AEC_FillFarBuf(short[] farEnd, int len, boolean a, boolean b) {
        return created ? 0 : Error.kInnerError.getErrNum();
    }

    /**
     * Copies the input to out and reports its length in bytes in outLen[0]; the residue output
     * is empty.
     */
    public int AudioProcessing_AEC_Process(short[] in, int inLen, short[] out, int[] outLen,
                                           short[] residue, int[] residueLen,
                                           boolean a, boolean b, boolean volumeChanged,
                                           float volume, float gain) {
        if (!created) {
            return Error.kInnerError.getErrNum();
        }
        int n = Math.min(Math.min(inLen, in.length), out.length);
        System.arraycopy(in, 0, out, 0, n);
        outLen[0] = n * 2;
        residueLen[0] = 0;
        return 0;
    }

    public void release() {
        created = false;
    }
}
