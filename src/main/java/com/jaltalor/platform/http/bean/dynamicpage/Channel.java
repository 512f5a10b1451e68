/*
 * Describes one channel: display images, colours, name, id and the linked album category with its
 * tags. Identity rests on id alone, because equals and hashCode both use only id. So two channels
 * with the same id but different names count as equal in sets and maps, and two channels with null
 * ids are equal too.
 */
package com.jaltalor.platform.http.bean.dynamicpage;

import java.io.Serializable;
import java.util.Objects;

public class Channel implements Serializable {
    private String showModelList;
    private String channelImg;
    private String headerBg;
    private String horizontalHeaderBg;
    private String themeSelectedColor;
    private String name;
    private String id;

    /**
     * Kept as an int flag; isMain turns it into a boolean.
     */
    private int isMain;
    private int isDisplay;
    private int informationCardSort;
    private String navigationStyle;
    private String linkAlbumCategoryId;
    private String linkAlbumCategoryTitle;
    private String linkAlbumCategoryTag;
    private String language;
    private int linkAlbumCategoryCalcDimension;
    private String appId;
    private String backgroundColor;
    private String fontColor;

    public String getChannelImg() {
        return channelImg;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Tag ids of the album category this channel links to, separated by "|".
     */
    public String getTags() {
        return linkAlbumCategoryTag;
    }

    public String getShowModelList() {
        return showModelList;
    }

    /**
     * True only for the value 1; 0, 2 or any other value gives false.
     */
    public boolean isMain() {
        return isMain == 1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Channel channel = (Channel) o;
        return Objects.equals(id, channel.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
