/* Stand-in for iFlytek MSC's SpeechError: an engine error code with its description. */
package com.iflytek.cloud;

public class SpeechError extends Exception {

    public SpeechError(int errorCode, String description) {
        super(description + " (" + errorCode + ")");
    }
}
