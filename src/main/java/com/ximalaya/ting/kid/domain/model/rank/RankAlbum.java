/*
 * Serializable, read-only entry in a ranking list, carrying album ids, cover, position number,
 * intro, title and two int codes that the helper methods turn into flags.
 */
package com.ximalaya.ting.kid.domain.model.rank;

import java.io.Serializable;

public class RankAlbum implements Serializable {

    private long albumId;
    private long albumUid;
    private String coverPath;
    private int no;
    private String shortIntro;
    private int status;
    private String title;
    private int vipType;

    public long getAlbumId() {
        return albumId;
    }

    public long getAlbumUid() {
        return albumUid;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public int getNo() {
        return no;
    }

    public String getShortIntro() {
        return shortIntro;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public int getVipType() {
        return vipType;
    }

    /**
     * Only a status of exactly 0 counts as out of stock; any other value, including negatives,
     * counts as in stock.
     */
    public boolean isOutOfStock() {
        return status == 0;
    }

    /**
     * Only vipType 1 yields true; 0, the default, or any other code counts as non-VIP.
     */
    public boolean isVip() {
        return vipType == 1;
    }
}
