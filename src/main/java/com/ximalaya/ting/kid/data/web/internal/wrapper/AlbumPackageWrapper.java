package com.ximalaya.ting.kid.data.web.internal.wrapper;

import com.ximalaya.ting.kid.domain.model.column.AlbumPackage;

import java.util.List;

/**
 * Theme package of a mixed column: its id and name plus the albums it groups.
 */
public class AlbumPackageWrapper implements Convertible<AlbumPackage> {

    public long themeId;
    public String themeName;
    public List<AlbumWrapper> albumList;

    @Override
    public AlbumPackage convert() {
        return new AlbumPackage(themeId, themeName, BaseWrapper.bulkConvert(albumList));
    }
}
