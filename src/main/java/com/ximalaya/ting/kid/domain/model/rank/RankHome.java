package com.ximalaya.ting.kid.domain.model.rank;

import java.io.Serializable;
import java.util.List;

/**
 * 排行榜首页: the total and new rank lists, then the other rank lists.
 */
public class RankHome implements Serializable {

    private Rank totalRankList;
    private Rank newRankList;
    private List<Rank> otherRankList;

    public Rank getTotalRankList() {
        return totalRankList;
    }

    public Rank getNewRankList() {
        return newRankList;
    }

    public List<Rank> getOtherRankList() {
        return otherRankList;
    }
}
