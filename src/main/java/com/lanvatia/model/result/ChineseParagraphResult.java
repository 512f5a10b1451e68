/*
 * Holds a Chinese paragraph assessment result: a token id plus a Result with summary scores, an
 * optional Fluency, and a list of Sentence objects that each list scored Word entries. The outer
 * getters read straight through result, so they throw NullPointerException when result is null.
 * Nothing here assigns the private fields, so they can only be populated by reflection.
 */
package com.lanvatia.model.result;

import java.util.List;

public class ChineseParagraphResult {

    private String tokenId;
    private Result result;

    /**
     * The accuracy score comes from the tone field, not from pron.
     */
    public int getAccuracyScore() {
        return result.tone;
    }

    public int getFluencyScore() {
        // A missing Fluency block yields 0, which cannot be told apart from a real score of 0.
        if (result.fluency == null) return 0;
        return result.fluency.overall;
    }

    /**
     * Integrity here is the overall field.
     */
    public int getIntegrityScore() {
        return result.overall;
    }

    public Result getResult() {
        return result;
    }

    /**
     * Returns the stored details list as is, so the result is null when details was never set.
     */
    public List<Sentence> getSentence() {
        return result.details;
    }

    @Override
    public String toString() {
        return "ChineseParagraphResult{" +
                "tokenId='" + tokenId + '\'' +
                ", result=" + result +
                '}';
    }

    public static class Word {

        private String chn_char;
        private int overall;

        public String getChar() {
            return chn_char;
        }

        public int getOverall() {
            return overall;
        }

        @Override
        public String toString() {
            return "Word{" +
                    "chn_char='" + chn_char + '\'' +
                    ", overall=" + overall +
                    '}';
        }
    }

    public static class Sentence {
        /**
         * Has no getter and shows up only in toString.
         */
        private int is_leak;
        private String chn_text;
        private List<Word> words;

        public String getText() {
            return chn_text;
        }

        public List<Word> getWords() {
            return words;
        }

        @Override
        public String toString() {
            return "Sentence{" +
                    "is_leak=" + is_leak +
                    ", chn_text='" + chn_text + '\'' +
                    ", words=" + words +
                    '}';
        }
    }

    private static class Fluency {
        private int overall;

        @Override
        public String toString() {
            return "Fluency{" +
                    "overall=" + overall +
                    '}';
        }
    }

    public static class Result {
        private int pron;
        private int rank;
        private int tone;
        private int overall;
        private Fluency fluency;
        private int phn;
        private List<Sentence> details;

        /**
         * Omits details, so the printed output lacks per-sentence data.
         */
        @Override
        public String toString() {
            return "Result{" +
                    "pron=" + pron +
                    ", rank=" + rank +
                    ", tone=" + tone +
                    ", overall=" + overall +
                    ", fluency=" + fluency +
                    ", phn=" + phn +
                    '}';
        }
    }
}
