/* Stand-in for the in-house native voice morph filter (man/woman/robot voice): passes the samples through unchanged. */
package com.ximalaya.mediaprocessor;

public class MorphFilter {

    private boolean created;
    private float gain;

    public int VoiceMorph_Create(String configFile) {
        created = true;
        return 0;
    }

    public int VoiceMorph_Init() {
        return created ? 0 : Error.kInnerError.getErrNum();
    }

    public void VoiceMorph_SetConfig(float gain) {
        this.gain = gain;
    }

    /** Copies the input to out, reports its length in bytes in outLen[0]; returns 0 on success. */
    public int VoiceMorph_Process(short[] in, int inLen, short[] out, int[] outLen, boolean robot) {
        if (!created) {
            return Error.kInnerError.getErrNum();
        }
        int n = Math.min(Math.min(inLen, in.length), out.length);
        System.arraycopy(in, 0, out, 0, n);
        outLen[0] = n * 2;
        return 0;
    }

    public void release() {
        created = false;
    }
}
