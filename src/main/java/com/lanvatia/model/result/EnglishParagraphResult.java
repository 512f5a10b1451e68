/*
 * Holds an English paragraph assessment result: a token id and a Result with integrity, fluency,
 * pron and overall scores. Result also holds a list of Details, each wrapping a list of scored
 * Word entries with index positions. The outer getters read through result and throw
 * NullPointerException when it is null.
 */
package com.lanvatia.model.result;

import java.util.List;

public class EnglishParagraphResult {

    private String tokenId;
    private Result result;

    public int getAccuracyScore() {
        // Accuracy is taken from the pron field.
        return result.pron;
    }

    public List<Details> getDetails() {
        return result.details;
    }

    public int getFluencyScore() {
        // Fluency is a plain int here, so no null check is needed, unlike the nested fluency
        // objects in the other result classes.
        return result.fluency;
    }

    public int getIntegrityScore() {
        return result.integrity;
    }

    public int getOverall() {
        return result.overall;
    }

    public Result getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "EnglishParagraphResult{" +
                "tokenId='" + tokenId + '\'' +
                ", result=" + result +
                '}';
    }

    public static class Word {
        private int beginindex;
        private int endindex;
        private int score;
        private String text;

        public int getBeginIndex() {
            return beginindex;
        }

        public int getEndIndex() {
            return endindex;
        }

        public int getScore() {
            return score;
        }

        public String getText() {
            return text;
        }
    }

    /**
     * Adds one level of nesting: getDetails yields Details objects, and the words sit inside each
     * one.
     */
    public static class Details {
        private List<Word> words;

        public List<Word> getWords() {
            return words;
        }
    }

    public static class Result {

        private int integrity;
        private int fluency;
        private int pron;
        private int overall;
        private List<Details> details;

        @Override
        public String toString() {
            return "Result{" +
                    "integrity=" + integrity +
                    ", fluency=" + fluency +
                    ", pron=" + pron +
                    ", overall=" + overall +
                    '}';
        }
    }
}
