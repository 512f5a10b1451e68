/* Stand-in for the in-house native (FFmpeg) sound-effect decoder. No decoder is bundled: an effect plays as
   already finished (end of file on the first frame). */
package com.ximalaya.mediaprocessor;

import java.io.File;

public class EffectDecoder {

    private String path;

    public int Init(String path, int sampleRate, int channels) {
        if (path == null || !new File(path).isFile()) {
            return Error.kInnerError.getErrNum();
        }
        this.path = path;
        return 0;
    }

    public int GetDecodedFrame(short[] out, int len) {
        return Error.AVERROR_EOF.getErrNum();
    }

    /** Position in milliseconds. */
    public int GetCurrentPosition() {
        return 0;
    }
}
