/*
 * Holds a sentence assessment result read through Gson: a token id and a Result with overall,
 * accuracy and integrity scores, an optional Fluency, two timing values, and a list of Detail
 * entries, one per scored unit. Callers reach everything through getResult, which returns null if
 * result was never set.
 */
package com.lanvatia.model.result;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EngineSentenceResult {

    private String tokenId;
    private Result result;

    public Result getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "EngineSentenceResult{" +
                "tokenId='" + tokenId + '\'' +
                ", result=" + result +
                '}';
    }

    public static class Detail {
        /**
         * Gson maps the JSON key "char" onto this field, because char is a Java keyword and cannot
         * name a field.
         */
        @SerializedName("char")
        private String word;
        private int score;
        /**
         * beginindex and endindex have no getters and appear only in toString.
         */
        private int beginindex;
        private int endindex;

        public int getScore() {
            return score;
        }

        public String getWord() {
            return word;
        }

        @Override
        public String toString() {
            return "Detail{" +
                    "word='" + word + '\'' +
                    ", score=" + score +
                    ", beginindex=" + beginindex +
                    ", endindex=" + endindex +
                    '}';
        }
    }

    private static class Fluency {
        private int overall;
    }

    public static class Result {
        private int overall;
        private Fluency fluency;
        /**
         * Both timing fields are long, so they can hold values beyond int range.
         */
        private long systime;
        private long delaytime;
        private int accuracy;
        private int integrity;
        private List<Detail> details;

        public int getAccuracy() {
            return accuracy;
        }

        public long getDelaytime() {
            return delaytime;
        }

        public List<Detail> getDetails() {
            return details;
        }

        public int getFluency() {
            // A missing fluency object gives 0, so an absent score and a zero score look the same.
            if (fluency == null) return 0;
            return fluency.overall;
        }

        public int getIntegrity() {
            return integrity;
        }

        public int getOverall() {
            return overall;
        }

        public long getSystime() {
            return systime;
        }

        @Override
        public String toString() {
            // Leaves fluency and integrity out of the printed form.
            return "Result{" +
                    "overall=" + overall +
                    ", accuracy=" + accuracy +
                    ", systime=" + systime +
                    ", delaytime=" + delaytime +
                    ", details=" + details +
                    '}';
        }
    }
}
