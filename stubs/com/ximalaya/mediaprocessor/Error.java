/* Stand-in for the in-house native audio processor's error codes. */
package com.ximalaya.mediaprocessor;

public enum Error {
    /** FFmpeg's end-of-file code, FFERRTAG('E','O','F',' '). */
    AVERROR_EOF(-541478725, "end of file"),
    kInnerError(-1000, "inner error"),
    kAudioRecordPermissionDenied(-1001, "audio record permission denied");

    private final int errNum;
    private final String description;

    Error(int errNum, String description) {
        this.errNum = errNum;
        this.description = description;
    }

    public int getErrNum() {
        return errNum;
    }

    /** Description for a code, or null when the code is unknown. */
    static String describe(int errNum) {
        for (Error e : values()) {
            if (e.errNum == errNum) {
                return e.description;
            }
        }
        return null;
    }
}
