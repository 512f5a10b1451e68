/*
 * Serializable reading-zone album: id, cover, title and an isRead flag.
 */
package com.ximalaya.ting.kid.domain.model.album;

import java.io.Serializable;

/**
 * 阅读专区专辑
 */
public class ReadAlbum implements Serializable {

    public long id;
    public String coverPath;
    public boolean isRead;
    public String title;
}
