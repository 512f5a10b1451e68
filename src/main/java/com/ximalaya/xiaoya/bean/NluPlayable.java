package com.ximalaya.xiaoya.bean;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * One entry of an NLU search result list, an album or a track (see kind). Gson fills the fields,
 * so their names equal the JSON keys.
 */
@Keep
public abstract class NluPlayable implements Serializable {
    private String kind;
    private long id;
    private String title;
    private long artistId;
    private Cover cover;
    private String shortInfo;
    private int payType;
    private long playCount;

    public String getKind() {
        return kind;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public long getArtistId() {
        return artistId;
    }

    public Cover getCover() {
        return cover;
    }

    public String getShortInfo() {
        return shortInfo;
    }

    public int getPayType() {
        return payType;
    }

    public long getPlayCount() {
        return playCount;
    }

    @Keep
    public static class Cover implements Serializable {
        private Image large;

        public Image getLarge() {
            return large;
        }
    }

    @Keep
    public static class Image implements Serializable {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
