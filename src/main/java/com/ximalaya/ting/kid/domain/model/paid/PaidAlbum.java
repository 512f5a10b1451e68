/*
 * Holds one album entry from a paid-content listing; its type, status and progress codes are
 * turned into yes/no answers by the boolean helpers. Only type has a setter; the other fields are
 * read through getters or, for isFinished and status, directly as public fields.
 */
package com.ximalaya.ting.kid.domain.model.paid;

public class PaidAlbum {

    /**
     * Values that type can take; isExampleClass tests for ALBUM_TYPE_EXAMPLE_CLASS only.
     */
    public static final int ALBUM_TYPE_ALBUM = 0;
    public static final int ALBUM_TYPE_READ = 1;
    public static final int ALBUM_TYPE_PIC_BOOK = 2;
    public static final int ALBUM_TYPE_EXAMPLE_CLASS = 3;
    public static final int ALBUM_TYPE_CLASS = 4;

    private String contentId;
    private String contentStatus;
    private long albumId;
    private String shortIntro;
    private int type;
    public int isFinished;
    public int status;
    private String title;
    private String coverPath;
    private String itemId;
    private long lastTrackUpAt;
    private String lastUpTrackTitle;
    private String orderId;
    private int vipType;

    public long getAlbumId() {
        return albumId;
    }

    public String getContentId() {
        return contentId;
    }

    public String getContentStatus() {
        return contentStatus;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public String getItemId() {
        return itemId;
    }

    public long getLastTrackUpAt() {
        return lastTrackUpAt;
    }

    public String getLastUpTrackTitle() {
        return lastUpTrackTitle;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getShortIntro() {
        return shortIntro;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isExampleClass() {
        return type == ALBUM_TYPE_EXAMPLE_CLASS;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    /**
     * True only for status 0; any other code, positive or negative, counts as in stock.
     */
    public boolean isOutOfStock() {
        return status == 0;
    }

    /**
     * Finished only when the code is exactly 2; 0, 1 or any other value reads as not finished.
     */
    public boolean isFinish() {
        return isFinished == 2;
    }

    public int getVipType() {
        return vipType;
    }
}
