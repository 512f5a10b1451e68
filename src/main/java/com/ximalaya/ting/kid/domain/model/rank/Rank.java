/*
 * Read-only model of one ranking list: title, short intro, type code, list count and update texts,
 * plus the ordered RankAlbum entries. No setter or constructor here assigns the fields, so they
 * keep Java defaults (null, 0) until filled from outside this class.
 */
package com.ximalaya.ting.kid.domain.model.rank;

import java.io.Serializable;
import java.util.List;

public class Rank implements Serializable {

    /**
     * May be null when unset; getRank returns this list itself, not a copy, so callers share it.
     */
    private List<RankAlbum> rank;
    private int rankListCount;
    private String rankListTitle;
    private int rankType;
    private String shortIntro;
    private String updateDocuments;
    private String updateTime;

    public List<RankAlbum> getRank() {
        return rank;
    }

    public int getRankListCount() {
        return rankListCount;
    }

    public String getRankListTitle() {
        return rankListTitle;
    }

    public int getRankType() {
        return rankType;
    }

    public String getShortIntro() {
        return shortIntro;
    }

    public String getUpdateDocuments() {
        return updateDocuments;
    }

    public String getUpdateTime() {
        return updateTime;
    }
}
