package com.ximalaya.ting.android.firework.model;

import android.text.TextUtils;

/**
 * An ad returned by an ad plan's callback. realLink is its landing link; commonPath is that link
 * with timestamps trimmed, and resMd5 the hash of the resource it shows. Both are the keys of
 * earlier shows.
 */
public class AdModel extends FireworkShowInfo {
    public String realLink;
    public String cover;
    public String videoUrl;
    public String h5Url;
    public String resMd5;
    public String h5MD5;
    public String videoMD5;
    private String commonPath;

    public String getCommonPath() {
        return commonPath;
    }

    public void setCommonPath(String commonPath) {
        this.commonPath = commonPath;
    }

    /**
     * An ad needs an id and something to show.
     */
    public boolean isValidAd() {
        return id > 0 && (!TextUtils.isEmpty(cover) || !TextUtils.isEmpty(videoUrl) || !TextUtils.isEmpty(h5Url));
    }
}
