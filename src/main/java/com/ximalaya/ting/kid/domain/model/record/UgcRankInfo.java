/*
 * Wraps a single read-only rank value for a reading, held as a long.
 */
package com.ximalaya.ting.kid.domain.model.record;

import java.io.Serializable;

/**
 * 朗读排名
 */
public class UgcRankInfo implements Serializable {

    private long readRank;

    public long getReadRank() {
        return readRank;
    }
}
