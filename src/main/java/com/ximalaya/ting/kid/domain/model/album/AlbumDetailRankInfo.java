/*
 * Serializable bean for an album's place in a ranking: content id, whether it is ranked, rank
 * name, rank type and the ranking as text, plus a getter that trims long rank names for display.
 */
package com.ximalaya.ting.kid.domain.model.album;

import android.text.TextUtils;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class AlbumDetailRankInfo implements Serializable {

    private long contentId;
    private boolean isInRank;
    private String rankName;
    private int rankType;
    private String ranking;

    public long getContentId() {
        return contentId;
    }

    public String getRankName() {
        return rankName;
    }

    /**
     * Null or empty names come back unchanged. Names over 10 characters keep the first 10 plus
     * "...", so a 12-character name becomes 13 characters long; a name of exactly 10 is returned
     * whole.
     */
    public String getRankNameLimit() {
        if (TextUtils.isEmpty(this.rankName)) {
            return this.rankName;
        }
        if (this.rankName.length() > 10) {
            return this.rankName.substring(0, 10) + "...";
        }
        return this.rankName;
    }

    public int getRankType() {
        return rankType;
    }

    public String getRanking() {
        return ranking;
    }

    public boolean isInRank() {
        return isInRank;
    }

    public void setContentId(long contentId) {
        this.contentId = contentId;
    }

    public void setInRank(boolean inRank) {
        isInRank = inRank;
    }

    public void setRankName(String rankName) {
        this.rankName = rankName;
    }

    public void setRankType(int rankType) {
        this.rankType = rankType;
    }

    public void setRanking(String ranking) {
        this.ranking = ranking;
    }
}
