/*
 * Serializable holder for four integer scores, filled through setters with no range checks, so
 * unset scores read as 0.
 */
package com.ximalaya.ting.kid.domain.model.upload;

import java.io.Serializable;

public class ScoreInfo implements Serializable {
    private int fluencyScore;
    private int accuracyScore;
    private int integrityScore;
    private int overall;

    public int getFluencyScore() {
        return fluencyScore;
    }

    public int getAccuracyScore() {
        return accuracyScore;
    }

    public int getIntegrityScore() {
        return integrityScore;
    }

    public int getOverall() {
        return overall;
    }

    public void setFluencyScore(int fluencyScore) {
        this.fluencyScore = fluencyScore;
    }

    public void setAccuracyScore(int accuracyScore) {
        this.accuracyScore = accuracyScore;
    }

    public void setIntegrityScore(int integrityScore) {
        this.integrityScore = integrityScore;
    }

    public void setOverall(int overall) {
        this.overall = overall;
    }

    /**
     * Prints all four scores on one line, in the order fluency, accuracy, integrity, overall.
     */
    @Override
    public String toString() {
        return "ScoreInfo{" +
                "fluencyScore=" + fluencyScore +
                ", accuracyScore=" + accuracyScore +
                ", integrityScore=" + integrityScore +
                ", overall=" + overall +
                '}';
    }
}
