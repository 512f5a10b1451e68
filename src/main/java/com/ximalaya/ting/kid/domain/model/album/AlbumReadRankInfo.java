/*
 * Immutable bundle for an album's reading leaderboard: ranked readers, a total read count and an
 * action URL, all fixed in the constructor and exposed only through getters.
 */
package com.ximalaya.ting.kid.domain.model.album;

import java.util.List;

public class AlbumReadRankInfo {

    /**
     * Stored as passed, not copied, so later changes to the caller's list show through getRanks.
     */
    private List<ReadRank> ranks;

    private long readCount;

    private String actionUrl;

    public AlbumReadRankInfo(List<ReadRank> ranks, long readCount, String actionUrl) {
        this.ranks = ranks;
        this.readCount = readCount;
        this.actionUrl = actionUrl;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public List<ReadRank> getRanks() {
        return ranks;
    }

    public long getReadCount() {
        return readCount;
    }

    /**
     * One leaderboard entry: the reader's nickname, avatar picture address and rank number, set
     * only through the constructor.
     */
    public static class ReadRank {

        private String nickName;
        private String logoPic;
        private int rank;

        public ReadRank(String nickName, String logoPic, int rank) {
            this.nickName = nickName;
            this.logoPic = logoPic;
            this.rank = rank;
        }

        public String getLogoPic() {
            return logoPic;
        }

        public String getNickName() {
            return nickName;
        }

        public int getRank() {
            return rank;
        }
    }


}
