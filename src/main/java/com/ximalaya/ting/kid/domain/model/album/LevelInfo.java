/*
 * Level bean holding a numeric level, its description lines and a stored link, with a helper that
 * builds an H5 address carrying the level as a query parameter.
 */
package com.ximalaya.ting.kid.domain.model.album;

import android.text.TextUtils;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class LevelInfo {

    private int level;
    private List<String> levelDesc;
    private String link;

    public int getLevel() {
        return level;
    }

    public List<String> getLevelDesc() {
        return levelDesc;
    }

    /**
     * 在地址后拼接levels参数，地址为空时返回空串
     *
     * @param baseURL H5地址
     */
    public String getLink(String baseURL) {
        // A null or empty base gives "" instead of a bare "?levels=" string.
        if (TextUtils.isEmpty(baseURL)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // The separator depends on whether a query already exists: level 3 on "a/b" gives
        // "a/b?levels=3", and on "a/b?x=1" gives "a/b?x=1&levels=3".
        sb.append(baseURL).append(baseURL.contains("?") ? "&" : "?");
        sb.append("levels=").append(this.level);
        return sb.toString();
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLevelDesc(List<String> levelDesc) {
        this.levelDesc = levelDesc;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
