/*
 * Callback for an album tap, passing the album together with its theme item.
 */
package com.ximalaya.ting.kid.adapter.recommend;

import com.ximalaya.ting.kid.domain.model.album.Album;
import com.ximalaya.ting.kid.domain.model.column.ThemeItem;

public interface MoreColumnAlbumAdapter$OnMoreColumnAlbumClick {
        void onAlbumClick(Album album, ThemeItem theme);
    }
