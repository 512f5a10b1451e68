/* Stand-in for the in-house native pitch/tempo ("childlike voice") filter: passes the samples through unchanged. */
package com.ximalaya.mediaprocessor;

public class SolaFs {

    private boolean ready;

    public int AudioProcessing_SolaFs_Construct(short frameLen, float ratio) {
        ready = true;
        return 0;
    }

    /** Copies the input to out, reports its length in bytes in outLen[0]; returns 0 on success. */
    public int AudioProcessing_SolaFs_Process(short[] in, int inLen, short[] out, short[] outLen, float ratio) {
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
