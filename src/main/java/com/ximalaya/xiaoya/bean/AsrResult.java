package com.ximalaya.xiaoya.bean;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.List;

/**
 * An ASR message of the voice socket. Gson fills the fields, so their names equal the JSON keys.
 */
@Keep
public class AsrResult implements Serializable {
    /**
     * 1 on the final result of an utterance.
     */
    public int end_flag;
    public Result result;

    @Keep
    public static class Result implements Serializable {
        /**
         * Hypotheses, best first.
         */
        public List<String> nbest;
    }
}
