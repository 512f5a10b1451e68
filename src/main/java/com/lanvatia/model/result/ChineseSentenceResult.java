/*
 * Holds a Chinese sentence assessment result: a token id and a Result with scores, an optional
 * Fluency, and a list of per-character Word entries. getDetails on the outer class and on Result
 * return the same list. The outer one throws NullPointerException when result is null.
 */
package com.lanvatia.model.result;

import java.util.List;

public class ChineseSentenceResult {

    private String tokenId;
    private Result result;

    public List<Word> getDetails() {
        return result.details;
    }

    public Result getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "ChineseSentenceResult{" +
                "tokenId='" + tokenId + '\'' +
                ", result=" + result +
                '}';
    }

    public static class Word {
        /**
         * These fields are public and are read directly rather than through getters.
         */
        public String chn_char;
        public int score;
    }

    public static class Fluency {
        private int overall;
    }

    public static class Result {

        private int pron;
        private int phn;
        private int tone;
        private int overall;
        private Fluency fluency;
        private int integrity;
        private int accuracy;
        private List<Word> details;

        public int getAccuracy() {
            return accuracy;
        }

        public int getIntegrity() {
            return integrity;
        }

        public List<Word> getDetails() {
            return details;
        }

        public int getFluency() {
            // An absent fluency gives 0, which cannot be told apart from a real score of zero.
            if (fluency == null) return 0;
            return fluency.overall;
        }

        public int getOverAll() {
            return overall;
        }

        /**
         * Prints only pron, phn, tone and overall; fluency, integrity, accuracy and details are
         * left out.
         */
        @Override
        public String toString() {
            return "Result{" +
                    "pron=" + pron +
                    ", phn=" + phn +
                    ", tone=" + tone +
                    ", overall=" + overall +
                    '}';
        }
    }
}
