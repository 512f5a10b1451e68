/* Stand-in for the in-house native voice beautifier: works in place and leaves the samples unchanged. */
package com.ximalaya.mediaprocessor;

public class Beautify {

    private int mode;

    public void BeautifySetMode(int mode) {
        this.mode = mode;
    }

    /** Returns the number of valid samples, which is the input length. */
    public int BeautifyProcess(short[] data, int len) {
        return Math.min(len, data.length);
    }
}
