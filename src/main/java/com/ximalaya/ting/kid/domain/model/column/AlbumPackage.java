package com.ximalaya.ting.kid.domain.model.column;

import com.ximalaya.ting.kid.domain.model.album.Album;
import com.ximalaya.ting.kid.domain.model.common.Name;

import java.io.Serializable;
import java.util.List;

/**
 * 主题包: a named group of albums shown as one column item.
 */
public class AlbumPackage extends Name implements ColumnItem, Serializable {

    public final List<Album> albums;

    public AlbumPackage(long id, String name, List<Album> albums) {
        super(id, name);
        this.albums = albums;
    }
}
